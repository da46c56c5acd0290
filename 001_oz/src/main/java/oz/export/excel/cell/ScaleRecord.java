/*
 * Data record with type code 128 that adds a second, double-valued size.
 */
package oz.export.excel.cell;

public class ScaleRecord extends DataRecord
{
   private double size2;

   @Override
   public int typeCode()
   {
      return (128);
   }

   public double getSize2()
   {
      return (size2);
   }
}
