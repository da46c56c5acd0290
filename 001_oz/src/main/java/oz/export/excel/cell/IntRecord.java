/*
 * Cell record with type code 4 that exposes an integer value.
 */
package oz.export.excel.cell;

public class IntRecord extends CellRecord
{
   private int value;

   @Override
   public int typeCode()
   {
      return (4);
   }

   public int getValue()
   {
      return (value);
   }
}
