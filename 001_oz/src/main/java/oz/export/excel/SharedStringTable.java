/*
 * Collects strings for an Excel shared string table and serializes them as one record followed by
 * continuation records. addString and addRichString encode each string and look it up through a
 * hash index keyed on Arrays.hashCode of its bytes. A match is reused; otherwise a new entry is
 * appended, so each distinct byte sequence and type is stored once. write then emits the totals
 * and every entry in order, splitting data across records whose body is bounded by size and
 * back-patching each record's length. size must be set before write, since it starts at 0.
 */
package oz.export.excel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import app.core.BarcodeException;
import app.core.HashIndex;
import app.core.IndexEntry;
import app.core.OZ;
import app.core.ObjectList;
import common.io.StreamException;

public class SharedStringTable {
   /**
    * Entries in insertion order; an entry's position here is the index returned to callers and the
    * order in which write emits it.
    */
   public ObjectList<ImageBlock> records = new ObjectList<ImageBlock>(ImageBlock.class);
   /**
    * Starts true so the first findString builds the index from records; the add methods keep the
    * index current themselves.
    */
   public boolean indexStale = true;
   /**
    * Maps a hash to record positions; several positions may share one hash, and findString walks
    * them with first and next.
    */
   HashIndex index = new HashIndex();
   /**
    * Counts every add call, duplicates included, and is written as the first total; records.size()
    * gives the distinct count.
    */
   public int refCount = 0;
   /**
    * Largest record body that write fills before starting a continuation record.
    */
   public int size=0;

   /**
    * Re-inserts each record's stored hash (x) at its position, so positions stay in step with
    * records.
    */
   public void rebuildIndex() {
      index.clear();

      for (int i=0; i<records.count(); i++) {
         ImageBlock record = records.elementAt(i);
         index.put(record.x, i);
      }

      indexStale = false;
   }

   /**
    * Returns only the text bytes of an entry, or null for an out-of-range index where getRawBytes
    * would throw.
    */
   public byte[] getStringBytes(int index) {
      if (index >= 0 && index < records.size()) {
         byte[] data = getRawBytes(index);
         ImageBlock record = records.get(index);
         // Bit 0 of the type marks two-byte characters, so the text spans width*2 bytes; otherwise
         // the first width bytes are copied, dropping any run or extension bytes stored after the
         // text.
         if ((record.height&1) == 1) {
            return StreamCodec.extractSegment(data, record.width * 2);
         } else {
            byte[] output = new byte[record.width];
            System.arraycopy(data, 0, output, 0, record.width);
            return output;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns the position of an entry with the same hash, byte length, type and bytes, or -1; a
    * hash match alone is not enough because different data can share a hash.
    */
   public int findString(int hashCode, byte[] data, int dataLength, int encoding) {
      if (indexStale) {
         rebuildIndex();
      }

      IndexEntry entry = index.first(hashCode);

      while (entry != null) {
         int idx = (Integer)entry.getValue();
         ImageBlock record = records.get(idx);
         if (record.data.length == dataLength && record.height == encoding && OZ.compareBytes(getRawBytes(idx), data, dataLength) == 0) {
            return idx;
         }

         entry = index.next(entry, hashCode);
      }

      return -1;
   }

   /**
    * Returns the entry's own array, not a copy; any type outside the listed set throws even though
    * the record exists.
    */
   public byte[] getRawBytes(int index) {
      if (index < 0 || index >= records.size()) {
         throw new BarcodeException("SST index out of range");
      }

      ImageBlock record = records.get(index);
      switch (record.height) {
         case 0:
         case 1:
         case 4:
         case 5:
         case 8:
         case 9:
         case 12:
         case 13:
            return record.data;
      }

      throw new BarcodeException("STT: Unhandled string type.");
   }

   // Patches the length of the current record and starts a CONTINUE record (0x3C).
   private void writeBlockHeader(ExcelWriter writer, CellPosition position) {
      // position.row holds the offset of the open record's length field and column the bytes still
      // free, so size - column is the body length written so far.
      writer.seek(position.row, 0);
      position.level = size - position.column;
      writer.writeUnsignedShort(position.level);
      // Returns to the end of output so the new header is appended after the data.
      writer.seek(0, 2);
      writer.writeShortPair(60, 0);
      // The new record's length field sits two bytes before the current end; it is patched when
      // this record fills or write finishes.
      position.row = writer.tell() - 2;
      position.column = size;
   }

   private void writeBytes(ExcelWriter writer, CellPosition position, byte[] data, int offset, int length) {
      // Writes what fits, starts a continuation record and recurses on the rest; for example, with
      // 10 bytes free and 25 to write, 10 go out now and 15 land in the next record.
      if (length > position.column) {
         writer.write(data, offset, position.column);
         int remainder = length - position.column;
         offset += position.column;
         // Zero free bytes makes writeBlockHeader record a full body of size bytes.
         position.column = 0;
         writeBlockHeader(writer, position);
         writeBytes(writer, position, data, offset, remainder);
      } else {
         position.column -= writer.write(data, offset, length);
      }

   }

   // Like writeBytes, but keeps two-byte characters whole and writes the
   // character-width flag at the start of each continuation record.
   private void writeBytesAligned(ExcelWriter writer, CellPosition position, byte[] data, int offset, int length, boolean unicode) {
      if (length > position.column) {
         boolean split = false;
         // An odd remainder means the cut would fall inside a two-byte character, so one byte
         // fewer is written now.
         if (unicode && (length - position.column) % 2 == 1) {
            split = true;
         }

         if (split) {
            --position.column;
         }

         writer.write(data, offset, position.column);
         offset += position.column;
         int remainder = length - position.column;
         // Leaving 1 free makes the patched length size - 1, matching the byte held back.
         position.column = split ? 1 : 0;
         writeBlockHeader(writer, position);
         writer.writeByte(unicode ? 1 : 0);
         // Accounts for the flag byte just written. Example: with 7 free and 20 unicode bytes, the
         // remainder of 13 is odd, so 6 bytes are written and 14 carry over after the flag.
         --position.column;
         writeBytesAligned(writer, position, data, offset, remainder, unicode);
      } else {
         position.column -= writer.write(data, offset, length);
      }

   }

   /**
    * Type 1 marks a plain two-byte string; a repeat of an existing string bumps that entry's count
    * instead of adding a record, and the same position is returned.
    */
   public int addString(String value) {
      ++refCount;
      byte[] data = OZ.toUnicodeLittleBytes(value);
      int hashCode = Arrays.hashCode(data);
      int index = findString(hashCode, data, data.length, 1);
      if (index < 0) {
         CoordinateList record = new CoordinateList();
         record.x = hashCode;
         record.y = 1;
         record.height = 1;
         record.width = value.length();
         record.data = data;
         index = records.size();
         records.add(record);
         // Adding to the index directly keeps it current without touching indexStale.
         this.index.put(hashCode, index);
      } else {
         incrementRefCount(index);
      }

      return index;
   }

   /**
    * Stores the text bytes followed by one little-endian pair of shorts per run (font, then
    * position); positions must have at least fonts.length items. Example: two runs add 8 bytes
    * after the text.
    */
   public int addRichString(String value, int[] fonts, int[] positions) {
      ++refCount;
      byte[] stringBytes = OZ.toUnicodeLittleBytes(value);
      ByteBuffer buffer = ByteBuffer.allocate(stringBytes.length + fonts.length * 4);
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      buffer.put(stringBytes);

      for (int i=0; i<fonts.length; i++) {
         buffer.putShort((short)fonts[i]);
         buffer.putShort((short)positions[i]);
      }

      byte[] data = buffer.array();
      int hashCode = Arrays.hashCode(data);
      int index = findString(hashCode, data, data.length, 9);
      if (index < 0) {
         CellCursor record = new CellCursor();
         record.x = hashCode;
         record.y = 1;
         record.height = 9;
         record.width = value.length();
         record.data = data;
         // rowIndex carries the run count that write emits before the text.
         record.rowIndex = fonts.length;
         index = records.size();
         records.add(record);
         this.index.put(hashCode, index);
      } else {
         incrementRefCount(index);
      }

      return index;
   }

   public void write(ExcelWriter writer) {
      try {
         // the writer declares no IOException; this keeps the handler below valid
         if (false) {
            throw (IOException) null;
         }

         CellPosition position = new CellPosition();
         // Opens the first record with a zero length placeholder; row keeps the offset of that
         // field for the final patch.
         position.column = size;
         writer.writeShortPair(252, 0);
         position.row = writer.tell() - 2;
         writer.writeInt(refCount);
         position.column -= 4;
         writer.writeInt(records.size());
         position.column -= 4;

         for (int i=0; i<records.size(); i++) {
            // Starting a new record when 15 or fewer bytes are free keeps a string header, at most
            // 9 bytes (length 2, type 1, run count 2, extension size 4), inside one record.
            if (position.column <= 15) {
               writeBlockHeader(writer, position);
            }

            ImageBlock record = records.get(i);
            byte[] data = getRawBytes(i);
            // Each entry starts with its character count and type byte; every write is matched by
            // a decrease of position.column.
            writer.writeUnsignedShort(record.width);
            position.column -= 2;
            writer.writeByte(record.height);
            --position.column;
            switch (record.height) {
               case 0:
                  writeBytesAligned(writer, position, data, 0, record.width, false);
                  break;
               case 1:
                  writeBytesAligned(writer, position, data, 0, record.width * 2, true);
                  break;
               case 2:
               case 3:
               default:
                  throw new BarcodeException("STT: Unhandled string type in Write (" + records.get(i).height + ") # " + i);
               case 4:
                  // Type 4 writes an int, then that many bytes following the text.
                  PageMarker pageMarker = (PageMarker)record;
                  writer.writeInt(pageMarker.markerIndex);
                  position.column -= 4;
                  writeBytesAligned(writer, position, data, 0, pageMarker.width, false);
                  writeBytes(writer, position, data, pageMarker.width, pageMarker.markerIndex);
                  break;
               case 5:
                  FormattedStringRecord formattedRecord = (FormattedStringRecord)record;
                  writer.writeInt(formattedRecord.runCount);
                  position.column -= 4;
                  writeBytesAligned(writer, position, data, 0, formattedRecord.width * 2, true);
                  writeBytes(writer, position, data, formattedRecord.width * 2, formattedRecord.runCount);
                  break;
               case 8:
                  // Type 8 writes a count, then count times Defaults.getDefaultMargin() bytes
                  // following the text.
                  PageAnchor pageAnchor = (PageAnchor)record;
                  writer.writeUnsignedShort(pageAnchor.pageIndex);
                  position.column -= 2;
                  writeBytesAligned(writer, position, data, 0, pageAnchor.width, false);
                  writeBytes(writer, position, data, pageAnchor.width, pageAnchor.pageIndex * Defaults.getDefaultMargin());
                  break;
               case 9:
                  CellCursor cellRecord = (CellCursor)record;
                  writer.writeUnsignedShort(cellRecord.rowIndex);
                  position.column -= 2;
                  writeBytesAligned(writer, position, data, 0, cellRecord.width * 2, true);
                  writeBytes(writer, position, data, cellRecord.width * 2, cellRecord.rowIndex * Defaults.getDefaultMargin());
                  break;
               case 12:
                  // Type 12 writes both a count and an int length, then both trailing blocks in
                  // that order after the text.
                  ExportCell exportCell = (ExportCell)record;
                  writer.writeUnsignedShort(exportCell.startRow);
                  position.column -= 2;
                  writer.writeInt(exportCell.startCol);
                  position.column -= 4;
                  writeBytesAligned(writer, position, data, 0, exportCell.width, false);
                  writeBytes(writer, position, data, exportCell.width, exportCell.startRow * Defaults.getDefaultMargin());
                  writeBytes(writer, position, data, exportCell.width + exportCell.startRow * Defaults.getDefaultMargin(), exportCell.startCol);
                  break;
               case 13:
                  PhoneticRichRecord phoneticRecord = (PhoneticRichRecord)record;
                  writer.writeUnsignedShort(phoneticRecord.runCount);
                  position.column -= 2;
                  writer.writeInt(phoneticRecord.phoneticSize);
                  position.column -= 4;
                  writeBytesAligned(writer, position, data, 0, phoneticRecord.width * 2, true);
                  writeBytes(writer, position, data, phoneticRecord.width * 2, phoneticRecord.runCount * Defaults.getDefaultMargin());
                  writeBytes(writer, position, data, phoneticRecord.width * 2 + phoneticRecord.runCount * Defaults.getDefaultMargin(), phoneticRecord.phoneticSize);
            }
         }

         // Patches the length of the last open record, as writeBlockHeader does for earlier ones.
         writer.seek(position.row, 0);
         position.level = size - position.column;
         writer.writeUnsignedShort(position.level);
         writer.seek(0, 2);
      } catch (IOException e) {
         throw new StreamException(e);
      }

   }

   /**
    * Bumps the per-entry count held in y, which starts at 1 when the entry is added.
    */
   public void incrementRefCount(int idx) {
      if (idx >= 0 && idx < records.size()) {
         ImageBlock record = records.get(idx);
         ++record.y;
      } else {
         throw new BarcodeException("SST index out of range");
      }
   }

   /**
    * Gives the same result as getStringBytes.
    */
   public byte[] getBytes(int index) {
      return getStringBytes(index);
   }

   public int getSize() {
      return size;
   }

   public void setSize(int size) {
      this.size = size;
   }

}
