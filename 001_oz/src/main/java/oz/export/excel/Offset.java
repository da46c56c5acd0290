/*
 * Holds one private offset value that can be set but is not read here.
 */
package oz.export.excel;

public class Offset {
   private int offset;

   public void setOffset(int offset) {
      this.offset = offset;
   }
}
