package oz.export.excel.cell;

/**
 * Cell record with type code 1, built from a code and a style.
 */
public class LineRecord extends CellRecord
{
   public LineRecord(int code, int style)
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
