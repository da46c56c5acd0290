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
 * Truevision TGA. The format has no magic number, so a header is accepted by its colour map type
 * (0 or 1) and image type (1-3 plain, 9-11 run-length encoded).
 */
public class TgaReader extends DecoderBase {
  private static final String[] names = { "TGA" };

  public TgaReader() {
    super(names, "image/x-tga", 3, 0);
  }

  @Override
  public boolean matches(byte[] header) {
    return (header[1] == 0 || header[1] == 1)
        && Bytes.containsValue(header[2], 1L, 2L, 3L, 9L, 10L, 11L);
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    byte[] header = new byte[18];
    if (Bytes.readFully(stream, header) != header.length) {
      throw new FormatException("Unexpected end of stream");
    }
    int width = Bytes.readShortLE(header, 12);
    int height = Bytes.readShortLE(header, 14);
    if (width < 1 || height < 1) {
      throw new FormatException(String.format("Invalid dimension (width: %d, height: %d)", width, height));
    }
    int bpp = header[16] & 0xFF;
    if (!Bytes.containsValue(bpp, 8L, 15L, 16L, 24L, 32L)) {
      throw new FormatException("Invalid bitsPerPixel value - " + bpp);
    }
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("image/x-tga");
    int imageType = header[2] & 0x07;
    if (imageType == 1) {
      info.setColorType(ColorType.ctPALETTE);
    } else if (imageType == 3) {
      info.setColorType(ColorType.ctGRAYSCALE);
    } else {
      info.setColorType(ColorType.ctRGB);
    }
    info.setFrameIndex(width);
    info.setWidth(height);
    info.setHeight(bpp);
    return info;
  }
}
