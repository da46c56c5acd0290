/*
 * Cell record with type code 16 holding an int value, with code, style and value all set at
 * construction.
 */
package oz.export.excel.cell;

public class ReferenceRecord extends CellRecord
{
   public int value;

   public ReferenceRecord(int code, int style, int value)
   {
      this.code = code;
      this.style = style;
      this.value = value;
   }

   @Override
   public int typeCode()
   {
      return (16);
   }

   public int getValue()
   {
      return (value);
   }
}
