package oz.util.image.formats;

import java.io.IOException;
import java.io.InputStream;

import oz.util.image.Bytes;
import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;

/**
 * WebP (RIFF container). The 12-byte "RIFF" size "WEBP" header is consumed by the caller; the
 * first chunk (VP8, VP8L or VP8X) gives the size.
 */
public class WebpReader extends DecoderBase {
  private static final String[] names = { "WEBP" };
  private static final byte[] riff = { (byte) 'R', (byte) 'I', (byte) 'F', (byte) 'F' };
  private static final byte[] webp = { (byte) 'W', (byte) 'E', (byte) 'B', (byte) 'P' };

  public WebpReader() {
    super(names, "image/webp", 12, 12);
  }

  @Override
  public boolean matches(byte[] header) {
    return Bytes.regionMatches(header, 0, riff, 0, riff.length)
        && Bytes.regionMatches(header, 8, webp, 0, webp.length);
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    byte[] chunk = new byte[30];
    if (Bytes.readFully(stream, chunk) != chunk.length) {
      throw new FormatException("Unexpected end of stream");
    }
    String type = new String(chunk, 0, 4, "US-ASCII");
    int width;
    int height;
    int bpp = 24;
    if (type.equals("VP8X")) {
      // flags byte, 3 reserved, then canvas width-1 and height-1 as 24-bit little-endian values
      if ((chunk[8] & 0x10) != 0) bpp = 32;
      width = ((chunk[12] & 0xFF) | (chunk[13] & 0xFF) << 8 | (chunk[14] & 0xFF) << 16) + 1;
      height = ((chunk[15] & 0xFF) | (chunk[16] & 0xFF) << 8 | (chunk[17] & 0xFF) << 16) + 1;
    } else if (type.equals("VP8L")) {
      if ((chunk[8] & 0xFF) != 0x2F) {
        throw new FormatException("Invalid VP8L signature");
      }
      int bits = Bytes.readIntLE(chunk, 9);
      width = (bits & 0x3FFF) + 1;
      height = ((bits >>> 14) & 0x3FFF) + 1;
      if (((bits >>> 28) & 1) != 0) bpp = 32;
    } else if (type.equals("VP8 ")) {
      // 3-byte frame tag, then the key frame start code 9D 01 2A
      if ((chunk[11] & 0xFF) != 0x9D || (chunk[12] & 0xFF) != 0x01 || (chunk[13] & 0xFF) != 0x2A) {
        throw new FormatException("Invalid VP8 start code");
      }
      width = Bytes.readShortLE(chunk, 14) & 0x3FFF;
      height = Bytes.readShortLE(chunk, 16) & 0x3FFF;
    } else {
      throw new FormatException("Unknown WebP chunk - " + type);
    }
    if (width < 1 || height < 1) {
      throw new FormatException(String.format("Invalid dimension (width: %d, height: %d)", width, height));
    }
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("image/webp");
    info.setFrameIndex(width);
    info.setWidth(height);
    info.setHeight(bpp);
    return info;
  }
}
