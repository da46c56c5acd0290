package oz.html.render.model;

/**
 * Four mutable edge offsets; clone produces an independent object with the same values.
 */
public class Insets2 {
   public double top;
   public double right;
   public double bottom;
   public double left;

   @Override
   public Insets2 clone() {
      Insets2 clone = new Insets2();
      clone.top = this.top;
      clone.right = this.right;
      clone.bottom = this.bottom;
      clone.left = this.left;
      return clone;
   }
}
