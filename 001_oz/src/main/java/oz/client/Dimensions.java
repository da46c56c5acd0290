/*
 * Mutable holder for a double width and height, filled by its constructors, by set or through its
 * public fields; the copy constructor takes both values from another instance.
 */
package oz.client;

public final class Dimensions {

  public double width = 0, height = 0;

  public Dimensions() {
   }

  public Dimensions(Dimensions d) {
    this.width = d.width;
    this.height = d.height;
   }

  public Dimensions(double w, double h) {
    this.width = w;
    this.height = h;
   }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Non-Dimensions arguments are never equal; hashCode is not overridden to match.
    if (!(o instanceof Dimensions)) return false;
    final Dimensions other = (Dimensions) o;
    // Plain == on doubles, so a NaN side never equals itself.
    return (width == other.width && height == other.height);
   }

  public void set(double w, double h) {
    this.width = w;
    this.height = h;
   }

 }
