/*
 * Cell record with type code 32 that exposes one boolean flag.
 */
package oz.export.excel.cell;

public class BooleanRecord extends CellRecord
{
   private boolean enabled;

   @Override
   public int typeCode()
   {
      return (32);
   }

   public boolean isEnabled()
   {
      return (enabled);
   }
}
