/*
 * Writes little-endian binary records into an in-memory stream, then on save stores that stream as
 * one document inside an OLE2 compound file built with POI. open must run first, with a mode of 16
 * or more, to create the memory stream and the file system. Writes then go to stream unless
 * secondaryOutput is set. Between beginRecord and endRecord, counted writes are split so that no
 * record body exceeds the limit; the overflow goes into follow-on records whose lengths are
 * patched into their headers by seeking back. save rewinds the memory stream and writes the whole
 * file to the named path.
 */
package oz.export.excel;

import common.io.StreamException;
import common.io.vfs.VirtualFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;

import app.core.BarcodeException;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;
import oz.export.stream.StreamInputAdapter;
import oz.org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ExcelWriter {
    public BaseStream stream;
    private int counter;
    /**
     * Body bytes written to the current record so far. writeShort does not add to it, so header
     * writes and length patches stay out of the count.
     */
    private int bytesWritten;
    /**
     * Stream position of the current record's header; the record's two-byte length sits at
     * recordStart + 2.
     */
    private int recordStart;
    private boolean compressed;
    /**
     * Maximum record body size while a record is open, and -1 otherwise. Any positive value routes
     * write through writeWithContinue.
     */
    private int recordLimit;
    private OffsetReader offsetTracker;
    private boolean flushable;
    /**
     * seek and tell move this stream or secondaryOutput, not stream itself, so their positions
     * match the writes only while open has pointed stream at it.
     */
    private BaseStream workbookStream;
    private POIFSFileSystem fileSystem;
    private String documentName;
    private String fileName;
    private BaseStream secondaryOutput;
    private BaseStream sink;

    /**
     * Starts with no open record (limit and start both -1) and with no memory stream or file
     * system.
     */
    public ExcelWriter() {
        counter = 0;
        bytesWritten = 0;
        secondaryOutput = null;
        compressed = false;
        recordLimit = -1;
        recordStart = -1;
        flushable = true;
        workbookStream = null;
        fileSystem = null;
    }

    /**
     * Writes the first maxLength bytes to secondaryOutput when it is set, otherwise to stream. It
     * returns maxLength and leaves bytesWritten unchanged.
     */
    private int writeBytes(byte[] payload, int maxLength) {
        int writtenBytes = 0;
        if (secondaryOutput == null) {
            stream.write(payload, 0, maxLength);
            writtenBytes += maxLength;
        } else {
            secondaryOutput.write(payload, 0, maxLength);
            writtenBytes += maxLength;
        }


        return writtenBytes;
    }

    private int writeBytesAt(byte[] payload, int startIndex, int length) {
        int writtenLength = 0;
        if (secondaryOutput == null) {
            stream.write(payload, startIndex, length);
            writtenLength += length;
        } else {
            secondaryOutput.write(payload, startIndex, length);
            writtenLength += length;
        }

        return writtenLength;
    }

    public void open(String streamName, int mode) {
        // Modes below 16 change nothing, so stream stays as it was. Mode 16 names the document
        // "Book" and any higher mode names it "Workbook".
        if (mode >= 16) {
            if (sink != null) {
                this.fileSystem = new POIFSFileSystem();
                this.fileName = streamName;
            } else {
                this.fileSystem = new POIFSFileSystem();
                this.fileName = streamName;
            }

            if (mode == 16) {
                workbookStream = new CachedMemoryStream();
                documentName = "Book";
            } else {
                workbookStream = new CachedMemoryStream();
                documentName = "Workbook";
            }

            stream = workbookStream;
        }
    }

    /**
     * With a record open, the data is split through writeWithContinue and 0 is returned whatever
     * was written. Otherwise the written length is returned and added to bytesWritten.
     */
    public int write(byte[] payload, int startIndex, int length) {
        int writtenBytes = 0;
        if (recordLimit > 0) {
            writeWithContinue(payload, startIndex, length);

            writtenBytes = 0;
        } else {
            writtenBytes = writeBytesAt(payload, startIndex, length);
            bytesWritten += writtenBytes;
        }

        return writtenBytes;

    }

    public void writeShortPair(int valueA, int valueB) {
        writeShort(valueA);
        writeShort(valueB);
    }

    /**
     * Writes directly to the output instead of going through write, so these bytes are neither
     * counted nor split. This keeps header writes and length patches out of the record body count.
     */
    public void writeShort(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) value);
        byte[] nValue = buffer.array();

        if (secondaryOutput == null) {
            stream.write(nValue, 0, nValue.length);
        } else {
            secondaryOutput.write(nValue, 0, nValue.length);
        }
    }

    public void writeByte(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(1);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) value);
        byte[] nValue = buffer.array();

        this.write(nValue, 0, 1);
    }

    /**
     * Produces the same two bytes as writeShort, but routes them through write, so they count
     * toward the open record and can be split.
     */
    public void writeUnsignedShort(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) value);
        byte[] nValue = buffer.array();

        this.write(nValue, 0, 2);
    }

    public void writeDouble(double payload) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putDouble(payload);
        byte[] nValue = buffer.array();
        this.write(nValue, 0, 8);
    }

    public void writeInt(int payload) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(payload);
        byte[] nValue = buffer.array();
        this.write(nValue, 0, 4);
    }

    /**
     * The character count is taken as (length - 1) / 2 of the encoded bytes; for example, 9 bytes
     * give 4. An empty encoding writes nothing, not even the count.
     */
    public void writeUnicodeString(byte[] payload) {
        byte[] nValue = StreamCodec.encodeBytes(payload);
        if (nValue.length != 0) {
            writeUnsignedShort((nValue.length - 1) / 2);
            write(nValue, 0, nValue.length);
        }
    }

    public void writeCompressedString(byte[] payload) {
        // An empty payload writes only a count of 0.
        if (payload.length <= 0) {
            writeUnsignedShort(0);
        } else {
            int nLength = 1;
            // the first byte is the encoding flag; 1 means two bytes per character
            if (payload[0] == 1) {
                // With flag 1, a 7-byte payload counts 3 characters; with any other flag it counts
                // 6. The flag byte is written together with the characters.
                nLength = (payload.length - 1) / 2;
            } else {
                nLength = payload.length - 1;
            }

            writeUnsignedShort(nLength);
            write(payload, 0, payload.length);
        }
    }

    /**
     * Mode 0 sets an absolute position, 1 moves relative to the current position, and 2 counts
     * back from the end. Other modes leave the position unchanged. The resulting position is
     * returned.
     */
    public int seek(int payload, int mode) {
        if (secondaryOutput == null) {
            switch (mode) {
                case 0:
                    workbookStream.setPosition(payload);
                    break;
                case 1:
                    workbookStream.setPosition((workbookStream.getPosition() + payload));
                    break;
                case 2:
                    workbookStream.setPosition(workbookStream.getSize() - payload);
            }

            return workbookStream.getPosition();
        }


        switch (mode) {
            case 0:
                secondaryOutput.setPosition(payload);
                break;
            case 1:
                secondaryOutput.setPosition((secondaryOutput.getPosition() + payload));
                break;
            case 2:
                secondaryOutput.setPosition(secondaryOutput.getSize() - payload);
        }

        return secondaryOutput.getPosition();
    }

    /**
     * Reads the position by seeking zero bytes from the current one.
     */
    public int tell() {
        return seek(0, 1);
    }

    /**
     * Marks the current position as the record header. Later patches write the length two bytes
     * past this point, so the header must be written from here with uncounted writes such as
     * writeShortPair.
     */
    public void beginRecord(int limit) {
        recordLimit = limit;
        bytesWritten = 0;
        recordStart = tell();
    }

    // data beyond the record limit goes on in CONTINUE records (type 60)
    public void writeWithContinue(byte[] bytes, int offset, int count) {
        // Example with a limit of 10, 6 body bytes already written and 7 more arriving: n1 is 4
        // and the header length is patched to 10. Then 4 bytes finish the body, a type-60 header
        // with length 0 opens the next record, and the remaining 3 bytes recurse into it, leaving
        // bytesWritten at 3.
        if ((count + bytesWritten) > recordLimit) {
            int n1 = 0;
            n1 = recordLimit - bytesWritten;
            // Patching seeks back and then returns to the end, so the body bytes append after all
            // earlier output.
            seek(recordStart + 2, 0);
            writeShort(recordLimit);
            seek(0, 2);
            writeBytesAt(bytes, offset, n1);
            recordStart = tell();
            writeShortPair(60, 0);
            bytesWritten = 0;
            writeWithContinue(bytes, offset + n1, count - n1);
        } else {
            writeBytesAt(bytes, offset, count);
            bytesWritten += count;
        }
    }

    /**
     * The length is patched only when the body holds bytes, so an empty follow-on header keeps the
     * 0 already written. recordLimit goes back to -1, which stops later writes from being split.
     */
    public void endRecord() {
        if (bytesWritten > 0) {
            seek(recordStart + 2, 0);
            writeShort(bytesWritten);
            seek(0, 2);
        }

        recordLimit = -1;
    }

    public void reset() {
    }

    /**
     * The memory stream is rewound so that all of it becomes the document. An IOException while
     * writing is rethrown as StreamException, and errors on close are ignored. Without a memory
     * stream created by open, it throws BarcodeException.
     */
    public void save(Hashtable parameters) throws IOException {
        if (secondaryOutput != null) {
            secondaryOutput = null;
        }

        this.secondaryOutput = null;
        if (workbookStream != null) {
            workbookStream.setPosition(0);
            StreamInputAdapter streamAdapter = new StreamInputAdapter(workbookStream);
            fileSystem.createDocument(streamAdapter, documentName);

            OutputStream outputStream = null;
            try {
                outputStream = new BufferedOutputStream(new VirtualFileOutputStream(fileName, parameters));
                fileSystem.writeFilesystem(outputStream);
            } catch (IOException ex) {
                throw new StreamException(ex);
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                        outputStream = null;
                    }
                } catch (Exception ex) {
                }
            }
        } else {
            throw new BarcodeException("OleStream is null!");
        }
    }

    public void setSink(BaseStream sink) {
        this.sink = sink;
    }

    public void setFlushable(boolean flushable) {
        this.flushable = flushable;
    }

    public void setOffsetTracker(OffsetReader offsetTracker) {
        this.offsetTracker = offsetTracker;
    }
}
