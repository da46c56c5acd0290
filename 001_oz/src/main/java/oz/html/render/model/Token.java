/*
 * An immutable pair of type code and value; ChildBuffer reads the type to flag head and foot
 * tokens.
 */
package oz.html.render.model;

public class Token {
   private final int type;
   private final double value;

   public Token(int type, double value) {
      this.type = type;
      this.value = value;
   }

   public int getType() {
      return this.type;
   }

   public double getValue() {
      return this.value;
   }
}
