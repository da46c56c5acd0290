/*
 * Holds a header and a body byte array, each with its own length, exposed through getters; nothing
 * here assigns them.
 */
package oz.export.excel;

public class EncodedBlock {
   private byte[] header;
   private int headerLength;
   private byte[] body;
   private int bodyLength;

   public int getBodyLength() {
      return this.bodyLength;
   }

   public byte[] getBody() {
      return this.body;
   }

   public byte[] getHeader() {
      return this.header;
   }

   public int getHeaderLength() {
      return this.headerLength;
   }
}
