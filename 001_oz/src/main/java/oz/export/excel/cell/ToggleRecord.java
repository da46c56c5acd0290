/*
 * Data record with type code 512 that exposes one boolean active flag.
 */
package oz.export.excel.cell;

public class ToggleRecord extends DataRecord
{
   private boolean active;

   @Override
   public int typeCode()
   {
      return (512);
   }

   public boolean isActive()
   {
      return (active);
   }
}
