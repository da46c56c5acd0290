package image.formats;

import java.io.IOException;
import java.io.InputStream;

import app.core.OZ;
import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;

/**
 * Handles P1 to P6; ASCII and binary variants of the same kind share an index (value - 1) % 3.
 */
public class PnmReader extends DecoderBase {
  private static final String[] names = { "PBM", "PGM", "PPM" };
  private static final String[] mimeTypes = { "image/x-portable-bitmap", "image/x-portable-graymap", "image/x-portable-pixmap" };

  public PnmReader() {
    super(names, "image/x-portable-anymap", 2, 1);
  }

  @Override
  public boolean matches(byte[] header) {
    return header[0] == 0x50
        && header[1] >= 0x31 && header[1] <= 0x36;
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    // The 'P' byte is consumed by the caller; -1 at end of stream fails the range check.
    int value = stream.read();
    // Converts the ASCII digit to the image type
    value -= 0x30;
    // Validates the image type
    if (value < 1 || value > 6) {
      throw new FormatException("Unknown image type - " + value);
    }
    // Allocates the ImageInfo object
    ImageInfo info = new ImageInfo();
    int imageType = (value - 1) % 3;
    info.setComment(names[imageType]);
    info.setProfile(mimeTypes[imageType]);
    // Loops the information to extract basic and important attributes
    String data;
    boolean sizeFound = false;
    while ((data = readLine(stream)) != null) {
      // Removes any unwanted whitespace from the beginning and the end of the line
      data = data.trim();
      // Checks if the line is empty
      if (data.length() < 1) {
        continue;
      }
      // Checks if the line is a comment
      if (data.charAt(0) == '#') {
        // Adds the comment to the ImageInfo object
        if (flags.isTransparent() && data.length() > 1) {
          info.addNote(data.substring(1));
        }
        continue;
      }
      if (!sizeFound) {
        // Gets the indexes of the first whitespace character
        int index1 = data.indexOf(' ');
        if (index1 == -1) {
          throw new FormatException();
        }
        // Gets the width of the image
        String str = data.substring(0, index1);
        int index2 = data.lastIndexOf(' ');
        if (index2 == -1) {
          throw new FormatException();
        }
        // Gets the height of the image
        String width = data.substring(index2 + 1);
        try {
          info.setFrameIndex(OZ.parseInt(str));
          info.setWidth(OZ.parseInt(width));
        }
        catch (NumberFormatException e) {
          throw new FormatException();
        }
        // Validates the width and height
        if (info.getFrameIndex() < 1 || info.getWidth() < 1) {
          throw new FormatException();
        }
        // A bitmap has no maxval line, so it uses a single bit per pixel
        if (imageType == 0) {
          info.setHeight(1);
          return info;
        }
        // Otherwise, the maxval line follows
        sizeFound = true;
        continue;
      }
      // Parses the maxvalue (max bitsPerPixel value)
      try {
        value = OZ.parseInt(data);
      }
      catch (NumberFormatException e) {
        throw new FormatException();
      }
      // Validates "maxval"
      if (value < 0) {
        throw new FormatException();
      }
      // Calculates the number of bits needed to hold "maxval"
      for (int i = 0; i < 25; i++) {
        if (value < 1 << (i + 1)) {
          int bitsPerPixel = i + 1;
          // Checks if this file is a RGB file
          if (imageType == 2) {
            bitsPerPixel *= 3;
          }
          info.setHeight(bitsPerPixel);
          // Returns the ImageInfo object
          return info;
        }
      }
      throw new FormatException();
    }
    throw new FormatException("Unexpected end of data");
  }

  public String readLine(InputStream stream) throws IOException {
    return readLineTo(stream, new StringBuilder());
  }

  public String readLineTo(InputStream stream, Appendable appendable) throws IOException {
    int c;
    int count = 0;
    // Lines end at LF only; a CR stays in the text, and trim() removes it.
    while ((c = stream.read()) != -1 && c != 10) {
      appendable.append((char) c);
      count++;
    }
    // Signals the end of the stream when nothing more could be read
    if (c == -1 && count == 0) {
      return null;
    }
    return appendable.toString();
  }
}
