/*
 * Holds shadow settings for a shape that ShapeList.createShape builds for kind 3: scale, blur
 * radius, color, alpha and distance. They default to 1.0, 4, "000000", 255 and 0.
 */
package oz.export.ppt.slide.model;

public class Shadow extends Shape {
  private double scale;
  private int blurRadius;
  private String color;
  private int alpha;
  private int distance;

  public Shadow() {
    scale = 1.0D;
    blurRadius = 4;
    color = "000000";
    alpha = 255;
    distance = 0;
  }

  public void setScale(double value) {
    scale = value;
  }

  public double getScale() {
    return scale;
  }

  public void setBlurRadius(int value) {
    blurRadius = value;
  }

  public int getBlurRadius() {
    return blurRadius;
  }

  public void setColor(String s) {
    color = s;
  }

  public String getColor() {
    return color;
  }

  public void setAlpha(int value) {
    alpha = value;
  }

  public int getAlpha() {
    return alpha;
  }

  public void setDistance(int value) {
    distance = value;
  }

  public int getDistance() {
    return distance;
  }
}
