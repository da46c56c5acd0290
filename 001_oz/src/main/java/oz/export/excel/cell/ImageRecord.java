/*
 * Data record with type code 2048 that exposes a pixel byte array and a separate length.
 */
package oz.export.excel.cell;

public class ImageRecord extends DataRecord
{
   private byte[] pixels;
   private int length;

   @Override
   public int typeCode()
   {
      return (2048);
   }

   public byte[] getPixels()
   {
      return (pixels);
   }

   public int getLength()
   {
      return (length);
   }
}
