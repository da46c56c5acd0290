package oz.util.image.formats;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;

/**
 * Any other format an installed javax.imageio reader recognises by its leading bytes. Formats
 * with their own decoder in the registry (and WBMP, which has no signature) are left to those.
 */
public class GenericImageReader extends DecoderBase {
  private static final String[] names = { "IMAGEIO" };
  private static final List ownDecoders = Arrays.asList(new String[] { "jpeg", "gif", "png", "tiff", "bmp", "wbmp" });

  public GenericImageReader() {
    super(names, "application/octet-stream", 0, 0);
  }

  @Override
  public boolean matches(byte[] header) {
    return findReader(header) != null;
  }

  private static ImageReader findReader(byte[] header) {
    try {
      ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(header));
      if (iis == null) {
        return null;
      }
      try {
        for (Iterator it = ImageIO.getImageReaders(iis); it.hasNext();) {
          ImageReader reader = (ImageReader) it.next();
          String format = reader.getOriginatingProvider() == null ? null
              : reader.getOriginatingProvider().getFormatNames()[0].toLowerCase();
          if (format != null && !ownDecoders.contains(format)) {
            return reader;
          }
          reader.dispose();
        }
      } finally {
        iis.close();
      }
    } catch (IOException e) {
      // an unreadable header is simply not recognised
    }
    return null;
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    ImageInputStream iis = ImageIO.createImageInputStream(stream);
    if (iis == null) {
      throw new FormatException("Unreadable stream");
    }
    try {
      Iterator it = ImageIO.getImageReaders(iis);
      ImageReader reader = null;
      while (it.hasNext()) {
        ImageReader r = (ImageReader) it.next();
        String format = r.getOriginatingProvider() == null ? null
            : r.getOriginatingProvider().getFormatNames()[0].toLowerCase();
        if (format != null && !ownDecoders.contains(format)) {
          reader = r;
          break;
        }
      }
      if (reader == null) {
        throw new FormatException("No reader for this format");
      }
      try {
        reader.setInput(iis, true, true);
        int width = reader.getWidth(0);
        int height = reader.getHeight(0);
        if (width < 1 || height < 1) {
          throw new FormatException(String.format("Invalid dimension (width: %d, height: %d)", width, height));
        }
        ImageInfo info = new ImageInfo();
        String[] mimeTypes = reader.getOriginatingProvider().getMIMETypes();
        info.setComment(reader.getFormatName().toUpperCase());
        info.setProfile(mimeTypes != null && mimeTypes.length > 0 ? mimeTypes[0] : "application/octet-stream");
        info.setFrameIndex(width);
        info.setWidth(height);
        ImageTypeSpecifier type = reader.getRawImageType(0);
        if (type != null) {
          info.setHeight(type.getColorModel().getPixelSize());
        }
        return info;
      } finally {
        reader.dispose();
      }
    } finally {
      iis.close();
    }
  }
}
