package oz.export.excel.cell;

/**
 * Record with type code 1: a formatted cell without a value, built from code and style.
 */
public class BlankRecord extends CellRecord
{
   public BlankRecord(int code, int style)
   {
      this.code = code;
      this.style = style;
   }

   @Override
   public int typeCode()
   {
      return (1);
   }
}
