package oz.util.image.formats;

import java.io.IOException;
import java.io.InputStream;

import oz.util.image.Bytes;
import oz.util.image.ColorType;
import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;

/**
 * Windows/OS2 bitmap. The 14-byte file header is consumed by the caller, so the stream starts at
 * the DIB header.
 */
public class BmpReader extends DecoderBase {
  private static final String[] names = { "BMP" };
  private static final byte[] signature = { (byte) 'B', (byte) 'M' };

  public BmpReader() {
    super(names, "image/bmp", 2, 14);
  }

  @Override
  public boolean matches(byte[] header) {
    return Bytes.regionMatches(header, 0, signature, 0, signature.length);
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    // Reads the DIB header; the OS/2 core header is 12 bytes, the Windows ones at least 40
    byte[] dib = new byte[40];
    if (Bytes.readFully(stream, dib, 0, 4) != 4) {
      throw new FormatException("Unexpected end of stream");
    }
    int headerSize = Bytes.readIntLE(dib, 0);
    int width;
    int height;
    int bpp;
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("image/bmp");
    if (headerSize == 12) {
      if (Bytes.readFully(stream, dib, 4, 8) != 8) {
        throw new FormatException("Unexpected end of stream");
      }
      width = Bytes.readShortLE(dib, 4);
      height = Bytes.readShortLE(dib, 6);
      bpp = Bytes.readShortLE(dib, 10);
    } else if (headerSize >= 40) {
      if (Bytes.readFully(stream, dib, 4, 36) != 36) {
        throw new FormatException("Unexpected end of stream");
      }
      width = Bytes.readIntLE(dib, 4);
      // a negative height marks a top-down bitmap
      height = Math.abs(Bytes.readIntLE(dib, 8));
      bpp = Bytes.readShortLE(dib, 14);
      // pixels per metre to dots per inch
      int ppmX = Bytes.readIntLE(dib, 24);
      int ppmY = Bytes.readIntLE(dib, 28);
      if (ppmX > 0) info.setDpiX(Math.round(ppmX * 0.0254f));
      if (ppmY > 0) info.setDpiY(Math.round(ppmY * 0.0254f));
    } else {
      throw new FormatException("Invalid DIB header size - " + headerSize);
    }
    if (width < 1 || height < 1) {
      throw new FormatException(String.format("Invalid dimension (width: %d, height: %d)", width, height));
    }
    if (!Bytes.containsValue(bpp, 1L, 4L, 8L, 16L, 24L, 32L)) {
      throw new FormatException("Invalid bitsPerPixel value - " + bpp);
    }
    if (bpp <= 8) {
      info.setColorType(ColorType.ctPALETTE);
    }
    info.setFrameIndex(width);
    info.setWidth(height);
    info.setHeight(bpp);
    return info;
  }
}
