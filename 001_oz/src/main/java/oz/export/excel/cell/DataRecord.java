/*
 * Cell record base that carries a public byte array and its size.
 */
package oz.export.excel.cell;

public class DataRecord extends CellRecord
{
   public byte[] bytes;
   public int size;

   public DataRecord()
   {
   }

   public byte[] getBytes()
   {
      return (bytes);
   }

   public int getSize()
   {
      return (size);
   }
}
