package image.formats;

import java.io.IOException;
import java.io.InputStream;

import oz.util.image.Bytes;
import oz.util.image.ColorType;
import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;

/**
 * Walks the segment markers up to the first start-of-frame, collecting resolution, colour type and
 * optionally comments.
 */
public class JpegReader extends DecoderBase {
  private static final String[] names = { "JPEG" };

  private static final byte[] soiMarker = { (byte) 0xFF, (byte) 0xD8 };
  private static final byte[] jfifId = { (byte) 'J', (byte) 'F', (byte) 'I', (byte) 'F', 0x00 };
  private static final byte[] adobeId = { (byte) 'A', (byte) 'd', (byte) 'o', (byte) 'b', (byte) 'e' };

  public JpegReader() {
    super(names, "image/jpeg", 2, 2);
  }

  @Override
  public boolean matches(byte[] header) {
    // Only the two-byte start-of-image marker is checked.
    return Bytes.regionMatches(header, 0, soiMarker, 0, soiMarker.length);
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    int marker;
    byte[] header = new byte[4];
    // Initializes the ImageInfo object with specific attributes
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("image/jpeg");
    // Defines if needs to read the comment
    boolean readComment = flags.isTransparent();
    do {
      // Reads a segment header (marker and length)
      if (Bytes.readFully(stream, header) != header.length) {
        throw new FormatException("Unexpected end of stream");
      }
      // The high byte of a marker is always 0xFF
      marker = Bytes.readShortBE(header, 0);
      if ((marker & 0xFF00) != 0xFF00) {
        throw new FormatException("Invalid marker - " + marker);
      }
      // Reads the segment length
      int length = Bytes.readShortBE(header, 2);
      if (marker == 0xFFE0) {
        readApp0Segment(stream, info, length);
      }
      else if (marker == 0xFFEE) {
        readApp14Segment(stream, info, length);
      }
      else if (readComment && length > 2 && marker == 0xFFFE) {
        readComment(stream, info, length);
      }
      else {
        // A SOFn marker (other than DHT and JPG) holds the frame header and ends the search
        if (marker >= 0xFFC0 && marker <= 0xFFCF && marker != 0xFFC4 && marker != 0xFFC8) {
          readFrameHeader(stream, info, marker);
          break;
        }
        // Skips the segment contents
        if (skipFully(stream, length - 2) != length - 2) {
          throw new FormatException("Unexpected end of stream");
        }
      }
    }
    while (true);
    // Ok, everything fine, returning the information extracted
    return info;
  }

  private static long skipFully(InputStream stream, long count) throws IOException {
    long total = 0;
    while (total < count) {
      long skipped = stream.skip(count - total);
      if (skipped <= 0) {
        if (stream.read() < 0) {
          break;
        }
        skipped = 1;
      }
      total += skipped;
    }
    return total;
  }

  /**
   * Consumes exactly length - 2 bytes after the length field: 12 read here plus length - 14
   * skipped.
   */
  private static void readApp0Segment(InputStream stream, ImageInfo info, int length) throws IOException, FormatException {
    // Validates the length (a APP0 segment must have a length of at least 14 bytes)
    if (length < 14) {
      throw new FormatException("Invalid header size - " + length);
    }
    // Reads the segment bytes
    byte[] appString = new byte[12];
    if (Bytes.readFully(stream, appString) != appString.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // Looks for the "JFIF" string followed by a zero byte at the start of the segment data
    if (Bytes.regionMatches(jfifId, 0, appString, 0, jfifId.length)) {
      // Extract image resolution information
      int dpiX = Bytes.readShortBE(appString, 8);
      int dpiY = Bytes.readShortBE(appString, 10);
      // Checks for the dots per centimeter unit
      if (appString[7] == 2) {
        // Converts the value to DPI (dots per inches)
        dpiX *= 2.54F;
        dpiY *= 2.54F;
      }
      // Sets the resolution attributes
      info.setDpiY(dpiX);
      info.setDpiX(dpiY);
    }
    // Skips the next length - 14 bytes
    int segmentLength = length - 14;
    if (skipFully(stream, segmentLength) != segmentLength) {
      throw new FormatException("Unexpected end of stream");
    }
  }

  /**
   * Like APP0, consumes length - 2 bytes in total, so the caller's loop stays aligned with the
   * next marker.
   */
  private static void readApp14Segment(InputStream stream, ImageInfo info, int length) throws IOException, FormatException {
    // Validates the length (a APP14 segment must have a length of at least 14 bytes)
    if (length < 14) {
      throw new FormatException("Invalid header size - " + length);
    }
    // Reads the segment bytes
    byte[] readBuffer = new byte[12];
    if (Bytes.readFully(stream, readBuffer) != readBuffer.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // Looks for the "Adobe" string at the start of the segment data
    ColorType colorType = ColorType.ctUNKNOWN;
    if (Bytes.regionMatches(readBuffer, 0, adobeId, 0, adobeId.length)) {
      // Gets the colorType flag
      int flag = 0xFF & readBuffer[11];
      // Checks for the colorType flag
      switch (flag) {
        case 1:
          colorType = ColorType.ctYCbCr;
          break;

        case 2:
          colorType = ColorType.ctYCCK;
          break;
      }
      info.setColorType(colorType);
    }
    // Skips the next length - 14 bytes
    int segmentLength = length - 14;
    if (skipFully(stream, segmentLength) != segmentLength) {
      throw new FormatException("Unexpected end of stream");
    }
  }

  private static void readComment(InputStream stream, ImageInfo info, int length) throws IOException, FormatException {
    // Allocates the buffer used to read the comment
    byte[] bytes = new byte[length - 2];
    // Reads the comment bytes
    if (Bytes.readFully(stream, bytes) != bytes.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // Adds the comment to the information
    String note = new String(bytes, "iso-8859-1").trim();
    info.addNote(note);
  }

  /**
   * Only the first six frame header bytes are read; the stream is left inside the segment because
   * decoding stops here.
   */
  private static void readFrameHeader(InputStream stream, ImageInfo info, int marker) throws IOException, FormatException {
    // Allocates the buffer used to read SOF using 6 bytes
    byte[] readBuffer = new byte[6];
    // Reads the first six (6) bytes
    if (Bytes.readFully(stream, readBuffer) != readBuffer.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // Extract image information
    info.setHeight((readBuffer[0] & 0xFF) * (readBuffer[5] & 0xFF));
    // Checks for progressive flag
    info.setProgressive(Bytes.containsValue(marker, 0xFFC2L, 0xFFC6L, 0xFFCAL, 0xFFCEL));
    // Extracts the remaining information
    info.setFrameIndex(Bytes.readShortBE(readBuffer, 3));
    info.setWidth(Bytes.readShortBE(readBuffer, 1));
  }
}
