package oz.client;

/**
 * Holds the four edge values of a rectangle.
 */
public class Quad {

  /**
   * The constructor takes left, top, right, bottom in that order, which differs from the field
   * declaration order.
   */
  public NumberSeriesList left, right, top, bottom;

  public Quad(NumberSeriesList aLeft, NumberSeriesList aTop,
      NumberSeriesList aRight, NumberSeriesList aBottom) {
    this.left = aLeft;
    this.top = aTop;
    this.right = aRight;
    this.bottom = aBottom;
   }

  public Quad() { }

  public boolean equals(Object o) {
    if (! (o instanceof Quad)) return false;
    Quad q = (Quad)o;
    // Null edges, as with the no-argument constructor, compare equal only to null edges.
    return java.util.Objects.equals(this.left, q.left)
        && java.util.Objects.equals(this.top, q.top)
        && java.util.Objects.equals(this.right, q.right)
        && java.util.Objects.equals(this.bottom, q.bottom);
   }

 }
