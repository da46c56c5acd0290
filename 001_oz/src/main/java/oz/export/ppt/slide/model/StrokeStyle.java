/*
 * Holds fill, border line and dash settings for a stroked shape that ShapeList.createShape builds
 * for kind 2, plus an origin and a corner radius. The constructor sets fill "FFFFFF" with filled
 * false, line color "000000" at alpha 255, width 1 and dash style 0.
 */
package oz.export.ppt.slide.model;

public class StrokeStyle extends Shape {
  private String fillColor;
  private boolean filled;
  private String lineColor;
  private int lineAlpha;
  private int lineWidth;
  private int dashStyle;

  public StrokeStyle() {
    fillColor = "FFFFFF";
    filled = false;
    lineColor = "000000";
    lineAlpha = 255;
    lineWidth = 1;
    dashStyle = 0;
  }

  public void setFillColor(String s) {
    fillColor = s;
  }

  public String getFillColor() {
    return fillColor;
  }

  public void setFilled(boolean flag) {
    filled = flag;
  }

  public boolean isFilled() {
    return filled;
  }

  public void setLineColor(String s) {
    lineColor = s;
  }

  public String getLineColor() {
    return lineColor;
  }

  public void setLineAlpha(int value) {
    lineAlpha = value;
  }

  public int getLineAlpha() {
    return lineAlpha;
  }

  public void setLineWidth(int value) {
    lineWidth = value;
  }

  public int getLineWidth() {
    return lineWidth;
  }

  public void setDashStyle(int ds) {
    dashStyle = ds;
  }

  public int getDashStyle() {
    return dashStyle;
  }

  /**
   * The constructor does not set these fields, so originX and originY start at 0.0 and
   * cornerRadius starts at 0. With a radius of 0, the rule on setCornerRadius gives no rounded
   * rectangle.
   */
  private double originX;
  private double originY;
  private int cornerRadius;

  /** Origin added to the position when the shape is written. */
  public void setOrigin(double x, double y) {
    originX = x;
    originY = y;
  }

  public double getOriginX() {
    return originX;
  }

  public double getOriginY() {
    return originY;
  }

  /** A positive radius makes a rounded rectangle. */
  public void setCornerRadius(int value) {
    cornerRadius = value;
  }

  public int getCornerRadius() {
    return cornerRadius;
  }
}
