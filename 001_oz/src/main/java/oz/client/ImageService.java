package oz.client;

import java.awt.image.BufferedImage;
import java.io.IOException;

import oz.client.cache2.RepositoryAgent;
import app.client.shape.ShapeDocument;
import oz.export.stream.CachedMemoryStream;

/**
 * The service offers functionality to modify
 * raw image bytes.  The service can inspect bytes to see if they contain an
 * image header that indicates an orientation; it can apply that orientation
 * as well as scaling the image.
 */
public interface ImageService {

  /**
   * Returns the shared service instance.
   */
  ImageService self();

  /**
   * Orientation mode: 0 turns handling off, 1 matches every value, any other value matches only
   * itself.
   */
  int getMode();

  /**
   * Pixel-count limit used when a caller passes zero as the size.
   */
  int getDefaultSize();

  // constructor-like methods
  ImageTask createWriter(BufferedImage bufferedImage);
  /**
   * Builds a task from a shape's context and timeout and sets the upload path on it.
   */
  ImageTask createWriterFromShape(
    ShapeDocument shapeDocument,
    String uploadPath,
    int factoryMode);
  /**
   * Builds a task with every option given explicitly and sets the upload path on it.
   */
  ImageTask createWriterWithOptions(
    RepositoryAgent agent,
    int size,
    String uploadPath,
    int mode,
    boolean autoAdd,
    boolean preferLocal,
    int factoryMode);

  /**
   * Returns true if the image service is engaged in processing images
   * in a mode matching the parameter.
   *
   * @param checkMode The mode to check.
   */
  boolean matchesMode(int checkMode);

  /**
   * Accepts the image bytes and returns bytes with the orientation from the
   * image header applied.  Returns the original bytes if the mode does not
   * call for this.
   *
   * @param bytes The original image bytes.
   * @param defaultMode The mode to check against the service's mode.
   * @return The original image bytes or the re-encoded bytes in the case
   * where the orientation has been applied.
   */
  byte[] applyOrientation(byte[] bytes, int defaultMode);

  /**
   * Shrinks the image bytes to the provided pixel size.
   *
   * @param bytes The original image bytes.
   * @param pixelSize The maximum pixel count to retain; zero uses the
   * default size.  If the image is already smaller, the original bytes
   * are returned.
   */
  byte[] shrinkBytes(byte[] bytes, int pixelSize);

  /** Returns the image bytes turned clockwise by the given degrees, or null when nothing is turned. */
  byte[] rotate(byte[] bytes, double degrees);

  /**
   * Sets the dpi of the image, applies the orientation to a copy when the
   * session settings and the service's mode call for it, and limits the
   * pixel count to pixelSize.
   *
   * @param image The original image.
   * @param defaultMode The decode mode; when the session settings don't
   * decide, the orientation is only applied if this is 3.
   * @param defaultDpi The image's actual dpi.
   * @param pixelSize The maximum size to retain in memory.
   * @return The prepared image.
   */
  ScaledImage prepareImage(ScaledImage image, int defaultMode, int defaultDpi,
      int pixelSize);

  /**
   * Encodes bytes after applying the orientation from the image header,
   * if the mode calls for it.
   *
   * @param bytes The original image bytes.
   * @param defaultMode The mode to check against the service's mode.
   * @return The bytes recoded as base64 text.
   */
  String toBase64(byte[] bytes, int defaultMode);

  /**
   * Decodes the image data and, if it exceeds the given bounds, encodes a
   * scaled-down copy as a base64 data uri; otherwise returns an empty string.
   *
   * @param buffer Binary image data.
   * @return Base64 encoded data uri.
   */
  String toDataUrl(CachedMemoryStream buffer, double maxWidth,
      double maxHeight, int fitMode, int quality);

  /**
   * Returns the ScaledImage as an encoded string.
   */
  String toText(ScaledImage image);

  /**
   * Returns the ScaledImage as an array of bytes.
   */
  byte [] toBytes(ScaledImage image);

  /**
   * Decodes the bytes into a ScaledImage, applying the orientation if
   * defaultMode matches the service's mode and limiting the pixel count.
   *
   * @param bytes The image bytes.
   * @param defaultMode The mode to check against the service's mode.
   */
  ScaledImage decodeImage(byte[] bytes, int defaultMode,
      int defaultDpi, int pixelSize) throws IOException;

  /** Loads the image a source (path, URL or data) names for the document, at the given dpi, through the document's image cache. */
  default ImageTask createTask(ShapeDocument document, String source, int dpi) {
    return document.settings.renderer.loadImage(source, false, dpi, 0);
  }

 }
