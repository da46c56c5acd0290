/*
 * Extends DataOutput with bulk writes taken from OZByteArray or byte-array ranges.
 */
package app.core;

import java.io.DataOutput;

public interface ByteWriter extends DataOutput {
   void writeBytes(OZByteArray buffer, int offset, int length);

   void writeBytes(byte[] buffer, int offset, int length);

   void writeBytes(OZByteArray buffer, int length);
}
