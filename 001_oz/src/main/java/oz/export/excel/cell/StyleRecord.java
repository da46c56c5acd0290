/*
 * Cell record with type code 64 that exposes an integer index.
 */
package oz.export.excel.cell;

public class StyleRecord extends CellRecord
{
   private int index;

   @Override
   public int typeCode()
   {
      return (64);
   }

   public int getIndex()
   {
      return (index);
   }
}
