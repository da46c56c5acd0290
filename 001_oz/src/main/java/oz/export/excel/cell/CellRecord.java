/*
 * Base cell record holding a code and a style; the type code is -1 here, and subclasses override
 * it.
 */
package oz.export.excel.cell;

public class CellRecord
{
   protected int style;
   protected int code;

   public int typeCode()
   {
      return (-1);
   }

   public int getCode()
   {
      return (code);
   }

   public int getStyle()
   {
      return (style);
   }

   public void setStyle(int style)
   {
      this.style = style;
   }
}
