package image.formats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oz.util.image.Bytes;
import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;
import oz.media.image.stream.SeekableByteArrayStream;

/**
 * Reads only the header and the first IFD, filling an ImageInfo with dimensions, sample bits,
 * description and resolution.
 */
public class TiffReader extends DecoderBase {
  private static final String[] names = { "TIFF" };

  public TiffReader() {
    super(names, "image/tiff", 2, 0);
  }

  @Override
  public boolean matches(byte[] header) {
    // Accepts either byte order mark; header must hold at least two bytes, matching the length
    // passed to the base constructor.
    return  header[0] == 0x49 && header[1] == 0x49 || header[0] == 0x4D && header[1] == 0x4D;
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    // The whole input is buffered in memory because IFD and value offsets require seeking anywhere
    // in the file.
    SeekableByteArrayStream bytes = bufferStream(stream);
    // Read and validate the signature
    byte[] header = new byte[4];
    if (bytes.read(header) != header.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // The "II" byte order mark means little-endian
    boolean le = Bytes.readShortLE(header, 0) == 0x4949;
    // Checks the TIFF magic number (42)
    if (Bytes.readShort(le, header, 2) != 42) {
      throw new FormatException("Invalid TIFF header");
    }
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("image/tiff");
    // Reads the next 4-byte to calculate the first IFD offset
    if (bytes.read(header, 0, header.length) != header.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // Jumps to the first IFD
    bytes.seek(Bytes.readInt(le, header, 0));
    // Read the number of fields in the first IFD
    if (bytes.read(header, 0, 2) != 2) {
      throw new FormatException("Unexpected end of stream");
    }
    // Only the first IFD is read; later IFDs in the chain are ignored.
    int entries = Bytes.readShort(le, header, 0);
    // Loops each fields, reading basic information
    for (int i = 0; i < entries; i++) {
      byte[] entry = new byte[12];
      if (bytes.read(entry) != entry.length) {
        throw new FormatException("Unexpected end of stream");
      }
      int id = Bytes.readShort(le, entry, 0);
      // Bytes 2-3 of each 12-byte entry hold the field type; the count is read as a 32-bit integer,
      // and the value as a 16-bit one for inline SHORT fields, else as a 32-bit one (or offset).
      int type = Bytes.readShort(le, entry, 2);
      int length = Bytes.readInt(le, entry, 4);
      int value = type == 3 && length <= 2 ? Bytes.readShort(le, entry, 8) : Bytes.readInt(le, entry, 8);
      switch (id) {
        case 0x0100:
          info.setFrameIndex(value);
          break;

        case 0x0101:
          info.setWidth(value);
          break;

        // Sums the three BitsPerSample values
        case 0x0102:
          if (length == 1) {
            // A single sample value is stored inline in the entry.
            info.setHeight(value);
            break;
          }
          // Reads exactly 6 bytes at the value offset, so three 16-bit samples are expected; the
          // shorts are summed, e.g. 8+8+8 gives 24.
          byte[] bits = readBytes(bytes, value, 6);
          info.setHeight(Bytes.readShort(le, bits, 0)
            + Bytes.readShort(le, bits, 2) + Bytes.readShort(le, bits, 4));
          break;

        case 0x010E:
          // The entry count is used as the byte length of the string, so a trailing terminator
          // byte stays in the note.
          info.addNote(readString(bytes, value, length));
          break;

        case 0x011A:
          info.setDpiY(readRational(bytes, value, le));
          break;

        case 0x011B:
          info.setDpiX(readRational(bytes, value, le));
          break;
      }
    }
    return info;
  }

  /**
   * Copies in 4096-byte chunks until end of stream; memory use grows with the input size.
   */
  private SeekableByteArrayStream bufferStream(InputStream stream) throws IOException {
    var buffer = new ByteArrayOutputStream(4096);
    byte[] bytes = new byte[4096];
    int n;
    while ((n = stream.read(bytes)) != -1) {
      buffer.write(bytes, 0, n);
    }
    return new SeekableByteArrayStream(buffer.toByteArray());
  }

  /**
   * Saves the current position and restores it afterwards, so the IFD loop resumes at the next
   * entry after an out-of-line read.
   */
  private byte[] readBytes(SeekableByteArrayStream bytes, int offset, int size) throws IOException, FormatException {
    if (size < 0) {
      throw new FormatException("Invalid field length - " + size);
    }
    bytes.mark(0);
    bytes.seek(offset);
    // Buffers are capped at 4096 bytes so a huge declared size does not allocate up front; the
    // data must still exist or the read fails.
    var buffer = new ByteArrayOutputStream(Math.min(size, 4096));
    byte[] chunk = new byte[Math.min(size, 4096)];
    int remaining = size;
    while (remaining > 0) {
      int n = bytes.read(chunk, 0, Math.min(chunk.length, remaining));
      if (n <= 0) {
        throw new FormatException("Unexpected end of stream");
      }
      buffer.write(chunk, 0, n);
      remaining -= n;
    }
    bytes.reset();
    return buffer.toByteArray();
  }

  private float readRational(SeekableByteArrayStream bytes, int offset, boolean le) throws IOException, FormatException {
    byte[] result = readBytes(bytes, offset, 8);
    // Integer division runs before conversion to float, so 300/1 gives 300 but 1/2 gives 0; a zero
    // denominator throws ArithmeticException.
    return Bytes.readInt(le, result, 0) / Bytes.readInt(le, result, 4);
  }

  private String readString(SeekableByteArrayStream bytes, int offset, int size) throws IOException, FormatException {
    // Uses the platform default charset.
    return new String(readBytes(bytes, offset, size));
  }
}
