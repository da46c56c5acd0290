/*
 * Cell record with type code 8 holding a double value, with code and style set at construction.
 */
package oz.export.excel.cell;

public class DoubleRecord extends CellRecord
{
   private double value;

   public DoubleRecord(int code, int style, double value)
   {
      this.code = code;
      this.style = style;
      this.value = value;
   }

   @Override
   public int typeCode()
   {
      return (8);
   }

   public double getValue()
   {
      return (value);
   }
}
