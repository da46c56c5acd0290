/*
 * Data record with type code 1024 that exposes an integer count.
 */
package oz.export.excel.cell;

public class CountRecord extends DataRecord
{
   private int count;

   @Override
   public int typeCode()
   {
      return (1024);
   }

   public int getCount()
   {
      return (count);
   }
}
