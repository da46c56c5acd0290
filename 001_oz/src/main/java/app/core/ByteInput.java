/*
 * Reads single bytes or byte runs into plain or OZByteArray buffers.
 */
package app.core;

public interface ByteInput {
   byte readByte();

   int readBytes(byte[] buffer);

   int readBytes(byte[] buffer, int offset, int length);

   int readBytes(OZByteArray buffer, int offset, int length);

   int available();
}
