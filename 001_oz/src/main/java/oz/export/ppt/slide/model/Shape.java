/*
 * Base of the shape classes that ShapeList.createShape builds: a kind code plus position, size and
 * transform values, all zero by default. createShape sets the kind to the type it was asked for,
 * and ShapeList.getPictures relies on that code to find pictures. DataSeries compares getLeft
 * values to keep the leftmost point of each series.
 */
package oz.export.ppt.slide.model;

public class Shape {
  private int kind;
  private double left;
  private double top;
  private double width;
  private double height;
  private double rotation;
  private double opacity;
  private double zIndex;
  private double scale;

  public Shape() {
    kind = 0;
    left = 0.0D;
    top = 0.0D;
    width = 0.0D;
    height = 0.0D;
    rotation = 0.0D;
    opacity = 0.0D;
    zIndex = 0.0D;
    scale = 0.0D;
  }

  public void setKind(int value) {
    kind = value;
  }

  public int getKind() {
    return kind;
  }

  public void setLeft(double value) {
    left = value;
  }

  public double getLeft() {
    return left;
  }

  public void setTop(double value) {
    top = value;
  }

  public double getTop() {
    return top;
  }

  public void setWidth(double value) {
    width = value;
  }

  public double getWidth() {
    return width;
  }

  public void setHeight(double value) {
    height = value;
  }

  public double getHeight() {
    return height;
  }

  public double getRotation() {
    return rotation;
  }

  public double getOpacity() {
    return opacity;
  }
}
