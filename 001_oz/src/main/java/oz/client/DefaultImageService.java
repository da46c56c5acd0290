package oz.client;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import common.io.StreamException;
import app.core.OZ;
import app.core.SessionState;
import app.core.StringRef;
import oz.client.cache2.RepositoryAgent;
import app.client.shape.ShapeDocument;
import oz.export.stream.CachedMemoryStream;
import oz.util.Base64Encoder;
import oz.util.Base64Encoder2;
import oz.util.EmfRenderer;
import oz.util.exif.ExifMetadata;
import oz.imaging.exif.JpegExifReader;

/**
 * Singleton implementation of ImageService; mode and size are per-instance state, so every caller
 * going through getInstance shares one policy.
 */
public class DefaultImageService implements ImageService {

  //----------------------------------------------------------------
  // Singleton
  //----------------------------------------------------------------

  private static ImageService instance;

  /**
   * Lazily creates the shared instance without synchronization, so two threads racing on the first
   * call may each build one.
   */
  public static ImageService getInstance() {
    if (instance == null) {
      instance = new DefaultImageService();
     }
    return instance;
  }

  //----------------------------------------------------------------
  // Private helpers
  //----------------------------------------------------------------

  private static byte[] orientImage(byte[] bytes, int orientation) {
    // rotate bytes according to the given EXIF orientation
    BufferedImage original = null;
    // Default format name used when the stream yields a reader; it is overwritten by the reader's
    // own format so the re-encode matches the input type.
    String formatName = "JPG";
    try {
      ByteArrayInputStream input1 = new ByteArrayInputStream(bytes);
      // Disables the disk cache so the streams are buffered in memory only; this is a global
      // ImageIO setting.
      ImageIO.setUseCache(false);
      ImageInputStream iis = ImageIO.createImageInputStream(input1);
      Iterator<ImageReader> readerIter = ImageIO.getImageReaders(iis);
      if (readerIter.hasNext()) {
        ImageReader reader = readerIter.next();
        formatName = reader.getFormatName();
        reader.setInput(iis, true);
        // Only the first image of the stream (index 0) is read and rotated.
        original = ScaledImage.rotateByOrientation(reader.read(0), orientation);
        reader.dispose();
       }
    }catch(IOException e) { e.printStackTrace(); original = null; }
    // Returns null when no reader recognizes the bytes or reading failed, so callers can keep the
    // original bytes.
    if (original == null) return null;

    byte[] rotated = null;
    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      ImageIO.write(original, formatName, output);
      rotated = output.toByteArray();
    }catch(IOException e) { e.printStackTrace(); rotated = null; }
    return rotated;
   }

  /**
   * Returns null both for a non-positive limit and when the image already fits, so callers treat
   * null as "keep the original".
   */
  private static byte[] scaleDown(byte[] bytes, int maxPixels) {
    // scale bytes down to no more than maxPixels; returns null if no
    // shrinking is needed
    if (maxPixels <= 0) return null;

    BufferedImage original = null;
    double pixelCount = 0.0;
    double factor = 1.0;

    String formatName = "JPG";
    try {
      ByteArrayInputStream input1 = new ByteArrayInputStream(bytes);
      ImageIO.setUseCache(false);
      ImageInputStream iis = ImageIO.createImageInputStream(input1);
      Iterator<ImageReader> readerIter = ImageIO.getImageReaders(iis);
      if (readerIter.hasNext()) {
        ImageReader reader = readerIter.next();
        formatName = reader.getFormatName();
        reader.setInput(iis, true);
        original = reader.read(0);
        reader.dispose();
        // Width times height is computed in int before widening, so very large images could
        // overflow before the comparison.
        pixelCount = original.getWidth() * original.getHeight();
        if (pixelCount > 0.0 && pixelCount > maxPixels) {
          // The factor is applied to both sides, so the area shrinks by its square; 4000x3000 with
          // maxPixels 3000000 gives sqrt(0.25) = 0.5, i.e. 2000x1500.
          factor = Math.sqrt((double)maxPixels / pixelCount);
           original = ScaledImage.scaleImage(original, factor);
         }else {
          // Nulling the image here marks "no shrinking needed" and makes the method return null
          // below.
          original = null;
         }
       }
    }catch(IOException e) { e.printStackTrace(); original = null; }
    if (original == null) return null;

    byte[] shrunk = null;
    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      ImageIO.write(original, formatName, output);
      shrunk = output.toByteArray();
    }catch(IOException e) { e.printStackTrace(); shrunk = null; }
    return shrunk;
   }

  //----------------------------------------------------------------
  // Fields
  //----------------------------------------------------------------

  private int mode = 0;
  /**
   * Default pixel-count limit used by resolveSize when a caller passes zero; zero here means no
   * limit.
   */
  private int size = 0;

  //----------------------------------------------------------------
  // Public methods
  //----------------------------------------------------------------

  public ImageService self() {
    // Returns the shared instance, which may differ from this object if it was constructed
    // directly.
    return getInstance();
   }

  public int getMode() { return mode; }
  public void setMode(int value) { mode = value; }

  public int getDefaultSize() { return size; }
  public void setDefaultSize(int value) { size = value; }

  //----------------------------------------------------------------
  // Task factory
  //----------------------------------------------------------------

  public ImageTask createWriter(BufferedImage image) {
    // 72 is passed as the resolution for tasks created from a plain image.
    return new ImageTask(this, image, 72);
   }

  public ImageTask createWriterFromShape(ShapeDocument shape,
      String uploadUrl, int flags) {
    // Uses a fixed resolution of 72 and portrait and local both false; only the shape's context
    // and timeout are taken over.
    ImageTask task = new ImageTask(this, shape.getClientContext(),
      shape.getTimeout(), false, 72, false, flags);
    task.setUrl(uploadUrl);
    return task;
   }

  public ImageTask createWriterWithOptions(RepositoryAgent agent,
      int timeout, String uploadUrl, int resolution, boolean isPortrait,
      boolean local, int flags) {
    ImageTask task = new ImageTask(this, agent, timeout, isPortrait,
      resolution, local, flags);
    task.setUrl(uploadUrl);
    return task;
   }

  //----------------------------------------------------------------
  // Orientation and size policy
  //----------------------------------------------------------------

  public boolean matchesMode(int value) {
    // returns true if value matches mode setting
    if (mode == 0) return false;
    else if (mode == 1) return true;
    return mode == value;
   }

  public int readOrientation(byte[] inBytes) {
    // read the orientation from the EXIF header; 0 when the mode is off
    // or no valid header is found
    if (mode == 0) return 0;
    ExifMetadata exif = new ExifMetadata();
    JpegExifReader reader = new JpegExifReader(exif);
    try {
      // A missing JPEG structure, an invalid EXIF block or any exception all map to 0, which
      // callers read as "no orientation".
      if (!reader.readJpeg(inBytes)) return 0;
      if (!exif.valid) return 0;
      return exif.orientation;
    }catch(Exception e) { e.printStackTrace(); return 0; }
   }

  private int resolveSize(int override) {
    // return default size if override is zero, but never negative values
    return (override == 0) ? size : Math.max(0, override);
   }

  //----------------------------------------------------------------
  // Image decoding
  //----------------------------------------------------------------

  public ScaledImage decodeImage(byte[] bytes, int orientation, int dpi,
      int size) throws IOException {
    // return a ScaledImage carrying the EXIF orientation, if available,
    // with its pixel count limited by param "size"
    // use ScaledImage.getImage() for the plain BufferedImage
    BufferedImage bufferedImage;
    String formatName = "JPG";
    // first attempt: exactly the bytes given
    {
      IOException first = null;
      try {
        // The reader is picked by content, not by extension; a null image with no exception means
        // no reader was found.
        Object[] result = readImageWithFormat(bytes);
        bufferedImage = (BufferedImage)result[0];
        if (result[1] != null) formatName = (String)result[1];
       }catch(IOException e) { first = e; bufferedImage = null; }
      // second attempt: strip ancillary PNG metadata chunks and retry
      if (bufferedImage == null && first != null) {
         byte[] stripped = stripPngMetadata(bytes);
         if (stripped != null) {
           try {
             Object[] result = readImageWithFormat(stripped);
             bufferedImage = (BufferedImage)result[0];
             if (result[1] != null) formatName = (String)result[1];
             if (bufferedImage != null)
               OZ.SEND_DEBUG("image read recovered after stripping PNG metadata");
           }catch(IOException e) { bufferedImage = null; }
         }
       }
      // If stripping did not help, the original exception is rethrown rather than the retry's.
      if (bufferedImage == null && first != null) throw first;
      // last fallback: let the renderer convert the bytes and decode the result
      if (bufferedImage == null) {
        // Reached only when no reader recognized the bytes; returns null when the renderer cannot
        // handle them either.
        if (!EmfRenderer.canRender(bytes)) return null;
        byte[] png = new EmfRenderer(bytes).renderPng();
        if (png == null) return null;
        bytes = png;
        // Recursive call on the rendered PNG with orientation 1; it is decoded by ImageIO, so this
        // does not recurse again unless rendering yields unreadable output.
        bufferedImage = decodeImage(bytes, 1, dpi, size).getImage();
        if (bufferedImage == null) return null;
       }
    }
    // Orientation is read from the bytes actually decoded, which after the renderer fallback are
    // the PNG ones.
    int recodedOrientation = readOrientation(bytes);
    ScaledImage scaled = new ScaledImage(bufferedImage, recodedOrientation,
      dpi, formatName);
    if (matchesMode(orientation))
      scaled.applyOrientation();
    // The size parameter shadows the size field; resolveSize maps 0 to the field's default.
    int newSize = resolveSize(size);
    if (newSize > 0)
      scaled.limitPixels(newSize);
    return scaled;
  }

  // read image bytes to a BufferedImage and return it along with the
  // image reader's format name (eg "jpeg", "png", "gif"), or null
  // placeholders if no reader is found
  private static Object[] readImageWithFormat(byte[] bytes)
      throws IOException {
    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
    ImageIO.setUseCache(false);
    ImageInputStream iis = ImageIO.createImageInputStream(input);
    try {
      Iterator<ImageReader> readerIter = ImageIO.getImageReaders(iis);
      // A two-element array with both slots null signals that no reader handles the input.
      if (!readerIter.hasNext()) return new Object[] { null, null };
      ImageReader reader = readerIter.next();
      String formatName = reader.getFormatName();
      // Passing true marks the stream as seek-forward-only, which is enough for reading image 0.
      reader.setInput(iis, true);
      try {
        BufferedImage image = reader.read(0);
        return new Object[] { image, formatName };
       }finally {
        reader.dispose();
       }
    }finally {
      if (iis != null) try { iis.close(); }catch(IOException e) {}
    }
  }

  // returns a copy of the PNG bytes that keeps only the critical chunks
  // and tRNS, or null if the bytes are not a PNG or carry no chunks
  // that would need removal
  private static byte[] stripPngMetadata(byte[] bytes) {
    // 20 is the 8-byte signature plus room for at least one 12-byte chunk header.
    if (bytes == null || bytes.length < 20) return null;
    // verify the PNG signature: 89 50 4E 47 0D 0A 1A 0A
    if ((bytes[0] & 0xFF) != 0x89 || bytes[1] != (byte)'P' || bytes[2] != (byte)'N'
      || bytes[3] != (byte)'G' || bytes[4] != 0x0D || bytes[5] != 0x0A
      || bytes[6] != 0x1A || bytes[7] != 0x0A) return null;
    ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
    out.write(bytes, 0, 8);
    int pos = 8;
    boolean stripped = false;
    while (pos + 12 <= bytes.length) {
      int len = ((bytes[pos] & 0xFF) << 24) | ((bytes[pos + 1] & 0xFF) << 16)
        | ((bytes[pos + 2] & 0xFF) << 8) | (bytes[pos + 3] & 0xFF);
      // The length is read as a signed int and checked in long arithmetic, so a negative or
      // oversized value stops parsing instead of overflowing.
      if (len < 0 || pos + 12 + (long)len > bytes.length) break;  // truncated chunk
      int typeOff = pos + 4;
      // Example: a chunk with 13 data bytes occupies 25 bytes in total.
      int chunkLen = 12 + len;  // length, type, data, crc
      // a chunk is critical when the first letter of its type name is
      // uppercase (bit 0x20 clear)
      boolean critical = (bytes[typeOff] & 0x20) == 0;
      // the transparency chunk (tRNS) is kept as well
      boolean tRNS = (bytes[typeOff] == (byte)'t')
        && (bytes[typeOff + 1] == (byte)'R') && (bytes[typeOff + 2] == (byte)'N')
        && (bytes[typeOff + 3] == (byte)'S');
      if (critical || tRNS) {
        out.write(bytes, pos, chunkLen);
       }else {
        stripped = true;
       }
      // Parsing stops after IEND; trailing bytes beyond it are dropped from the copy.
      boolean done = (bytes[typeOff] == (byte)'I') && (bytes[typeOff + 1] == (byte)'E')
        && (bytes[typeOff + 2] == (byte)'N') && (bytes[typeOff + 3] == (byte)'D');
      pos += chunkLen;
      if (done) break;
     }
    // Returns null when every chunk was kept, so the caller does not retry with identical bytes.
    return stripped ? out.toByteArray() : null;
   }

  public byte[] applyOrientation(byte[] bytes, int orientation) {
    // return the bytes re-encoded with the EXIF orientation applied, or
    // the given bytes when nothing is to be done
    if (matchesMode(orientation)) {
      int op = readOrientation(bytes);
      // An orientation of 0 means no EXIF data was found, so the bytes are returned unchanged
      // without re-encoding.
      if (op != 0) {
        // If re-encoding fails the original bytes are kept rather than returning null.
        byte[] rawResult = orientImage(bytes, op);
        if (rawResult != null) {
          bytes = rawResult;
         }
       }
     }
    return bytes;
  }

  public byte[] rotate(byte[] bytes, double degrees) {
    // re-encodes in the input's own format; null when there is no turn or the bytes cannot be read
    if (bytes == null || degrees % 360.0 == 0.0) return null;
    try {
      Object[] read = readImageWithFormat(bytes);
      BufferedImage src = (BufferedImage) read[0];
      if (src == null) return null;
      double r = Math.toRadians(degrees), sin = Math.abs(Math.sin(r)), cos = Math.abs(Math.cos(r));
      int w = src.getWidth(), h = src.getHeight();
      int nw = (int) Math.round(w * cos + h * sin), nh = (int) Math.round(h * cos + w * sin);
      BufferedImage out = new BufferedImage(nw, nh, src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
      Graphics2D g = out.createGraphics();
      g.translate(nw / 2.0, nh / 2.0);
      g.rotate(r);
      g.drawImage(src, -w / 2, -h / 2, null);
      g.dispose();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      ImageIO.write(out, (String) read[1], output);
      return output.toByteArray();
    } catch (IOException e) { return null; }
  }

  public byte[] shrinkBytes(byte[] bytes, int size) {
    // scale down to the resolved pixel count if needed
    int newSize = resolveSize(size);
    if (newSize > 0) {
      byte[] rawResult = scaleDown(bytes, newSize);
      if (rawResult != null) {
        bytes = rawResult;
       }
     }
    return bytes;
  }

  public ScaledImage prepareImage(ScaledImage scaled, int decodeMode,
      int dpi, int size) {
    // sets the dpi, applies the orientation to a copy when the session
    // settings and the mode call for it, and limits the pixel count
    scaled.setDpi(dpi);
    int orientation = 0;
    boolean doIt = false;
    // A sidebar session always selects orientation 2, regardless of the color space.
    if (SessionState.current().hasSidebar) {
      orientation = 2;
      doIt = true;
     }else {
      switch (SessionState.current().exportMode) {
        case 0x100010:
        case 0x201010:
        case 0x401010:
        case 0x401110:
          orientation = 1;
          doIt = true;
          break;
        case 0x402020:
          orientation = 2;
          doIt = true;
          break;
        default:
          orientation = 3;
          // For unlisted color spaces the orientation is applied only when the caller's decode
          // mode is 3.
          doIt = (decodeMode == 3);
          break;
       }
     }
    // The orientation is applied to a new ScaledImage so the caller's instance is left unrotated;
    // already oriented images are skipped.
    if (doIt && matchesMode(orientation) && !scaled.isOrientationApplied()) {
      scaled = new ScaledImage(scaled, dpi);
      scaled.applyOrientation();
     }

    // scale down if necessary
    int newSize = resolveSize(size);
    if (newSize > 0)
      scaled.limitPixels(newSize);

    return scaled;
   }

  public String toBase64(byte[] bytes, int orientation) {
    // apply the EXIF orientation if the mode calls for it, and return the
    // bytes recoded as base64
    bytes = applyOrientation(bytes, orientation);
    // OZ.encodeBase64 is relied on for the base64 recoding described above.
    return OZ.encodeBase64(bytes);
   }

  public String toDataUrl(CachedMemoryStream buffer, double maxWidth,
      double maxHeight, int fitMode, int quality) {
    // Uses no jmap and a fixed 96 dpi.
    return renderDataUrl(buffer, maxWidth, maxHeight, fitMode, quality, null, 96);
   }

  public String renderDataUrl(CachedMemoryStream buffer, double maxWidth,
      double maxHeight, int fitMode, int quality, StringRef jmap, int dpi) {
    // convert the whole buffer to a single data uri, scaled down to the
    // max bounds; returns an empty string unless scaling down is needed
    if (buffer == null || buffer.getSize() == 0) return "";

    String result = "";
    ScaledImage scaled = null;
    try {
      if (fitMode > 0) {
        // -1 disables the pixel limit during decoding, since fitting to bounds happens afterwards.
        scaled = decodeImage(buffer.toByteArray(), 1, dpi, -1);
       }
     }catch(IOException e) { e.printStackTrace(); }
    if (scaled != null && fitMode > 0) {
      Dimensions d = new Dimensions();
      d.width = scaled.getWidth();
      d.height = scaled.getHeight();
      StringRef sref = new StringRef(d);
      boolean shrinking = false;
      shrinking = fitToBounds(scaled.getWidth(), scaled.getHeight(),
        maxWidth, maxHeight, dpi, sref);
      int renderedWidth = (int)((Dimensions)sref.value).width;
      int renderedHeight = (int)((Dimensions)sref.value).height;

      int bits = 0;
      if (shrinking) {
        int type = scaled.getImageType();
        buffer.setPosition(0);
        switch (type) {
          // These numbers are BufferedImage TYPE_ constants: the RGB and BGR layouts without alpha
          // map to 24 bits and are written as JPEG; alpha-bearing types map to 32 and are written
          // as PNG.
          case 1: case 5: case 8: case 9: bits = 24; break;
          case 2: case 3: case 6: case 7: bits = 32; break;
          // 12 is TYPE_BYTE_BINARY and 13 is TYPE_BYTE_INDEXED; both are written as PNG.
          case 12: bits = 1; break;
          case 13: bits = 32; break;
         }
        BufferedImage target = new BufferedImage(renderedWidth, renderedHeight,
          bits == 24 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = target.createGraphics();
        g.setColor(Color.WHITE);
        switch (bits) {
          // Only 1-bit images get a white fill over the rendered area; case 8 is never assigned
          // above.
          case 1: case 8: g.fillRect(0, 0, renderedWidth, renderedHeight); break;
         }
        g.drawImage(scaled.getImage(), 0, 0, renderedWidth, renderedHeight, null);
        g.dispose();
        String formatname2 = "png";
        byte[] imageBytes = null;
        ByteArrayOutputStream outstring = new ByteArrayOutputStream();
        try {
          if (bits == 24) {
            formatname2 = "jpg";
            ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName(formatname2).next();
            ImageWriteParam jpegParams = writer.getDefaultWriteParam();
            jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Quality is a percentage; 85 becomes 0.85f for the JPEG writer.
            jpegParams.setCompressionQuality(quality/100f);
            ImageIO.setUseCache(false);
            ImageOutputStream ios = ImageIO.createImageOutputStream(outstring);
            writer.setOutput(ios);
            writer.write(null, new IIOImage(target, null, null), jpegParams);
            ios.close();
            writer.dispose();
            imageBytes = outstring.toByteArray();
           }else {
            ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName(formatname2).next();
            ImageWriteParam pngParams = writer.getDefaultWriteParam();
            ImageIO.setUseCache(false);
            ImageOutputStream ios = ImageIO.createImageOutputStream(outstring);
            writer.setOutput(ios);
            writer.write(null, new IIOImage(target, null, null), pngParams);
            ios.close();
            writer.dispose();
            imageBytes = outstring.toByteArray();
           }
         }catch(Throwable e) { throw new StreamException(e); }
        finally {
          if (outstring != null) {try {outstring.close();} catch (Exception e) {} }
         }

        if (imageBytes != null && imageBytes.length > 0) {
          result = "data:image/"+formatname2+";base64,";
          try {
            if (jmap != null) result += Base64Encoder2.encodeWithCursor(imageBytes, jmap);
            else {
              Base64Encoder encodeImg = new Base64Encoder();
              result += encodeImg.encode(imageBytes);
             }
           }catch(Error e) {}
         }
       }
     }

    return result;
   }

  /**
   * The dpi parameter converts maxWidth and maxHeight from 72-per-inch units to pixels; a
   * non-positive dpi skips fitting, returns false and leaves the dimensions untouched.
   */
  private boolean fitToBounds(int width, int height, double maxWidth,
      double maxHeight, int dpi, StringRef sref) {
    // return true if width and height overflow the containing bounds,
    // and set the corrected dimensions into the referenced dimensions object
    boolean result = false;
    int curWidth = width;
    int curHeight = height;
    if (dpi > 0) {
      // compare the aspect ratios to decide which side limits the fit
      double diffResult = (double)width*((double)maxHeight*(double)dpi/72.0)
          - (double)height*(((double)maxWidth*(double)dpi/72.0));
      if (diffResult > 0.0) {
        if ((double)maxWidth*(double)dpi/72.0 < (double)width
          && width != 0) {
          result = true;
          // Example at dpi 144 with maxWidth 100: the bound is 200 px, so a 400x300 image becomes
          // 200x150.
          curWidth = (int)OZ.roundToLong((double)maxWidth*(double)dpi/72.0);
          // curWidth*height is an int product and can overflow for large images before the
          // conversion to double.
          curHeight = (int)OZ.roundToLong((double)(curWidth*height)/(double)width);
         }
       }else {
        if ((double)maxHeight*(double)dpi/72.0 < (double)height
          && height != 0) {
          result = true;
          curHeight = (int)OZ.roundToLong((double)maxHeight*(double)dpi/72.0);
          curWidth = (int)OZ.roundToLong((double)(curHeight*width)/(double)height);
         }
       }
      if (sref.value != null) {
        ((Dimensions)sref.value).set(curWidth, curHeight);
       }
     }
    return result;
  }

  public String toText(ScaledImage scaled) {
    return scaled.toDataUri();
  }

  public byte[] toBytes(ScaledImage scaled) {
    return scaled.encodeBytes();
  }

 }
