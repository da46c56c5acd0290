/*
 * Reads a Photoshop-style header that follows a four-byte signature and reports size and bit depth
 * from one fixed 14-byte read, checking both before filling a new ImageInfo; no more bytes are
 * read after that.
 */
package image.formats;

import java.io.IOException;
import java.io.InputStream;

import oz.util.image.Bytes;
import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;

public class PsdReader extends DecoderBase {
  private static final String[] names = { "PSD" };
  private static final byte[] signature = { (byte) '8', (byte) 'B', (byte) 'P', (byte) 'S' };

  public PsdReader() {
    super(names, "image/psd", 4, 12);
  }

  @Override
  public boolean matches(byte[] header) {
    return  Bytes.regionMatches(header, 0, signature, 0, signature.length);
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    // Reads the PSD information
    byte[] header = new byte[14];
    if (Bytes.readFully(stream, header) != header.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // Extracts image dimensions
    int width = Bytes.readIntBE(header, 6);
    // Height is the big-endian int at offset 2 and width the one at offset 6; any value below 1 is
    // rejected, including one with the top bit set.
    int height = Bytes.readIntBE(header, 2);
    if (width < 1 || height < 1) {
      throw new FormatException(String.format("Invalid dimension (width: %d, height: %d)", width, height));
    }
    // Extracts the image depth
    int bitsPerPixel = Bytes.readShortBE(header, 0) * Bytes.readShortBE(header, 10);
    // Validates the bitsPerPixel
    if (bitsPerPixel < 1 || bitsPerPixel > 64) {
      // Depth is the product of the 16-bit values at offsets 0 and 10, so 3 and 8 give 24, while a
      // zero factor fails here.
      throw new FormatException("Invalid bitsPerPixel value - " + bitsPerPixel);
    }
    // Initializes the ImageInfo object with specific attributes
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("image/psd");
    info.setFrameIndex(width);
    info.setWidth(height);
    info.setHeight(bitsPerPixel);
    // Ok, everything fine
    return info;
  }
}
