package oz.util.image.formats;

import java.io.IOException;
import java.io.InputStream;

import oz.util.image.ColorType;
import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;

/**
 * Portable arbitrary map ("P7", the netpbm PAM header): keyword lines WIDTH, HEIGHT, DEPTH and
 * MAXVAL up to ENDHDR. P1 to P6 are read by PnmReader.
 */
public class PbmReader extends DecoderBase {
  private static final String[] names = { "PAM" };

  public PbmReader() {
    super(names, "image/x-portable-arbitrarymap", 3, 3);
  }

  @Override
  public boolean matches(byte[] header) {
    return header[0] == 'P' && header[1] == '7' && (header[2] == '\n' || header[2] == '\r' || header[2] == ' ');
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("image/x-portable-arbitrarymap");
    int width = -1, height = -1, depth = -1, maxval = -1;
    String line;
    while ((line = readLine(stream)) != null) {
      line = line.trim();
      if (line.length() < 1) {
        continue;
      }
      if (line.charAt(0) == '#') {
        if (flags.isTransparent() && line.length() > 1) {
          info.addNote(line.substring(1));
        }
        continue;
      }
      if (line.equals("ENDHDR")) {
        break;
      }
      String[] parts = line.split("\\s+", 2);
      if (parts.length < 2) {
        continue;
      }
      try {
        if (parts[0].equals("WIDTH")) width = Integer.parseInt(parts[1].trim());
        else if (parts[0].equals("HEIGHT")) height = Integer.parseInt(parts[1].trim());
        else if (parts[0].equals("DEPTH")) depth = Integer.parseInt(parts[1].trim());
        else if (parts[0].equals("MAXVAL")) maxval = Integer.parseInt(parts[1].trim());
      } catch (NumberFormatException e) {
        throw new FormatException("Invalid header value - " + line);
      }
    }
    if (width < 1 || height < 1) {
      throw new FormatException(String.format("Invalid dimension (width: %d, height: %d)", width, height));
    }
    if (depth < 1 || maxval < 1 || maxval > 65535) {
      throw new FormatException("Invalid DEPTH or MAXVAL");
    }
    int bitsPerSample = maxval > 255 ? 16 : (maxval == 1 ? 1 : 8);
    if (depth <= 2) {
      info.setColorType(maxval == 1 ? ColorType.ctBW : ColorType.ctGRAYSCALE);
    } else {
      info.setColorType(ColorType.ctRGB);
    }
    info.setFrameIndex(width);
    info.setWidth(height);
    info.setHeight(depth * bitsPerSample);
    return info;
  }

  /** One header line without its end, or null at end of stream. */
  private static String readLine(InputStream stream) throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    while ((c = stream.read()) != -1) {
      if (c == '\n') {
        return sb.toString();
      }
      if (c != '\r') {
        sb.append((char) c);
      }
    }
    return sb.length() > 0 ? sb.toString() : null;
  }
}
