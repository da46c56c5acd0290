/*
 * Holds a picture that ShapeList.createShape builds for kind 5, as a text shape that also carries
 * an image name and the image either as bytes or as a URL.
 */
package oz.export.ppt.slide.model;

public class PictureShape extends TextShape {
  private String imageName;
  private String altText;
  private String imageUrl;
  private byte[] imageBytes;

  public PictureShape() {
    imageName = "";
    altText = "";
    imageUrl = "";
    imageBytes = null;
  }

  public void setImageName(String s) {
    imageName = s;
  }

  public String getImageName() {
    return imageName;
  }

  public void setImageBytes(byte data[]) {
    imageBytes = data;
  }

  /**
   * Returns the stored array itself, which is null until set.
   */
  public byte[] getImageBytes() {
    return imageBytes;
  }

  public void setImageUrl(String url) {
    imageUrl = url;
  }

  public String getImageUrl() {
    return imageUrl;
  }
}
