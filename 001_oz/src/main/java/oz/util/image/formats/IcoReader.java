package oz.util.image.formats;

import java.io.IOException;
import java.io.InputStream;

import oz.util.image.Bytes;
import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;

/**
 * Windows icon. The 6-byte ICONDIR is consumed by the caller; the first directory entry gives the
 * reported size and depth.
 */
public class IcoReader extends DecoderBase {
  private static final String[] names = { "ICO" };
  private static final byte[] signature = { 0, 0, 1, 0 };

  public IcoReader() {
    super(names, "image/x-icon", 6, 6);
  }

  @Override
  public boolean matches(byte[] header) {
    // reserved 0, type 1 (icon), and at least one image
    return Bytes.regionMatches(header, 0, signature, 0, signature.length)
        && Bytes.readShortLE(header, 4) > 0;
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    byte[] entry = new byte[16];
    if (Bytes.readFully(stream, entry) != entry.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // a stored 0 means 256 pixels
    int width = entry[0] == 0 ? 256 : entry[0] & 0xFF;
    int height = entry[1] == 0 ? 256 : entry[1] & 0xFF;
    int bpp = Bytes.readShortLE(entry, 6);
    if (bpp == 0) {
      // older files leave the depth out and give the palette size instead
      int colors = entry[2] & 0xFF;
      bpp = colors == 0 ? 8 : 32 - Integer.numberOfLeadingZeros(colors - 1);
    }
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("image/x-icon");
    info.setFrameIndex(width);
    info.setWidth(height);
    info.setHeight(bpp);
    return info;
  }
}
