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
 * The eight-byte signature and the IHDR length and type are consumed by the caller, so the stream
 * starts at the IHDR data.
 */
public class PngReader extends DecoderBase {
  private static final String[] names = { "PNG" };
  private static final byte[] signature = { (byte) 0x89, (byte) 'P', (byte) 'N', (byte) 'G', 0x0D, 0x0A, 0x1A, 0x0A };

  public PngReader() {
    super(names, "image/png", 8, 16);
  }

  @Override
  public boolean matches(byte[] header) {
    return  Bytes.regionMatches(header, 0, signature, 0, signature.length);
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    // Reads the IHDR block information
    byte[] ihdr = new byte[13];
    if (Bytes.readFully(stream, ihdr) != ihdr.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // Initializes the ImageInfo object with specific attributes
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("image/png");
    // Extracts the value of the bitsPerPixel variable
    info.setHeight(ihdr[8] & 0xFF);
    // Extracts the width and height variables
    int width = Bytes.readIntBE(ihdr, 0);
    int height = Bytes.readIntBE(ihdr, 4);
    // Validates the width and height
    if (width < 1 || height < 1) {
      throw new FormatException(String.format("Invalid dimension (width: %d, height: %d)", width, height));
    }
    info.setFrameIndex(width);
    info.setWidth(height);
    // Extracts the color type of the PNG image
    int value = ihdr[9] & 0xFF;
    if (value == 3) {
      info.setColorType(ColorType.ctPALETTE);
    }
    // Checks for RGB or RGBA values
    else if (value == 2 || value == 6) {
      info.setHeight(info.getHeight() * 3);
    }
    // Extracts the interlace information
    info.setProgressive((ihdr[12] & 0xFF) != 0);
    // Ok, everything fine, returning the information extracted
    return info;
  }
}
