/*
 * Reads a GIMP XCF header by checking one of three four-byte tags at the start of a 17-byte block,
 * then walks the property list that follows until it hits the terminator or the resolution
 * property. Dimensions come from the header, resolution from that property, and bit depth is
 * always 24.
 */
package image.formats;

import java.io.IOException;
import java.io.InputStream;

import oz.util.image.Bytes;
import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;

public class XcfReader extends DecoderBase {
  private static final String[] names = { "XCF" };
  private static final byte[] signature = { (byte) 'g', (byte) 'i', (byte) 'm', (byte) 'p', (byte) ' ', (byte) 'x', (byte) 'c', (byte) 'f', (byte) ' ' };
  private static final byte[] fileTag = { (byte) 'f', (byte) 'i', (byte) 'l', (byte) 'e' };
  private static final byte[] version001 = { (byte) 'v', (byte) '0', (byte) '0', (byte) '1' };
  private static final byte[] version002 = { (byte) 'v', (byte) '0', (byte) '0', (byte) '2' };

  public XcfReader() {
    super(names, "application/x-xcf", 9, 9);
  }

  @Override
  public boolean matches(byte[] header) {
    return Bytes.regionMatches(header, 0, signature, 0, signature.length);
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    // Reads the information from the XCF signature
    byte[] header = new byte[17];
    if (Bytes.readFully(stream, header) != header.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // The header passes when it starts with any one of the three tags, and only these first four
    // bytes are compared.
    if (!Bytes.regionMatches(header, 0, fileTag, 0, fileTag.length)
        && !Bytes.regionMatches(header, 0, version001, 0, version001.length)
        && !Bytes.regionMatches(header, 0, version002, 0, version002.length)) {
      throw new FormatException("Invalid signature");
    }
    // Extracts image dimensions
    int width = Bytes.readIntBE(header, 5);
    // Width and height are big-endian ints at offsets 5 and 9, and values below 1 are rejected
    // before any property is read.
    int height = Bytes.readIntBE(header, 9);
    if (width < 1 || height < 1) {
      throw new FormatException(String.format("Invalid dimension (width: %d, height: %d)", width, height));
    }
    // Both resolutions stay 0 when the list ends without property 19.
    float hres = 0;
    float vres = 0;
    do {
      // Reads the property information
      byte[] buffer = new byte[8];
      if (Bytes.readFully(stream, buffer) != buffer.length) {
        throw new FormatException("Unexpected end of stream");
      }
      // Checks if it is the last property, image resolution property
      int type = Bytes.readIntBE(buffer, 0);
      int value = Bytes.readIntBE(buffer, 4);
      if (type == 0 && value == 0) {
        break;
      }
      else if (type == 19) {
        // Reads the image properties information
        buffer = new byte[8];
        if (Bytes.readFully(stream, buffer) != buffer.length) {
          throw new FormatException("Unexpected end of stream");
        }
        // Decodes the resolution information
        hres = Float.intBitsToFloat(Bytes.readIntBE(buffer, 0));
        vres = Float.intBitsToFloat(Bytes.readIntBE(buffer, 4));
        break;
      }
      else {
        // Any other property's payload is skipped by its length so that the next read starts at
        // the following property header.
        stream.skip(value);
      }
    }
    while (true);
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("application/x-xcf");
    info.setFrameIndex(width);
    info.setWidth(height);
    info.setDpiY(hres);
    info.setDpiX(vres);
    info.setHeight(24);
    // Ok, everything fine
    return info;
  }
}
