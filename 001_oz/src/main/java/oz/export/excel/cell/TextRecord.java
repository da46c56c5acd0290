/*
 * Data record with type code 256 that exposes its text bytes.
 */
package oz.export.excel.cell;

public class TextRecord extends DataRecord
{
   private byte[] text;

   @Override
   public int typeCode()
   {
      return (256);
   }

   public byte[] getText()
   {
      return (text);
   }
}
