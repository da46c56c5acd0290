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
    // Throws NullPointerException if this Quad has a null edge, as with the no-argument
    // constructor.
    return this.left.equals(q.left)
        && this.top.equals(q.top)
        && this.right.equals(q.right)
        && this.bottom.equals(q.bottom);
   }

 }
