/*
 * Holds four edge values, and clone copies each one into a new independent instance.
 */
package oz.html.render.model;

public class Insets {
   public double top;
   public double right;
   public double bottom;
   public double left;

   @Override
   public Insets clone() {
      Insets clone = new Insets();
      clone.top = this.top;
      clone.right = this.right;
      clone.bottom = this.bottom;
      clone.left = this.left;
      return clone;
   }
}
