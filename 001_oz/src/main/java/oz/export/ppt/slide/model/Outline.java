/*
 * Holds the fill and border settings of an outline shape that ShapeList.createShape builds for
 * kind 1. The fill color is stored apart from the filled flag, so it defaults to "FFFFFF" while
 * filled starts false. The other defaults are line color "000000", alpha 255 and width 1.
 */
package oz.export.ppt.slide.model;

public class Outline extends Shape {
  private String fillColor;
  private boolean filled;
  private String lineColor;
  private int lineAlpha;
  private int lineWidth;

  public Outline() {
    fillColor = "FFFFFF";
    filled = false;
    lineColor = "000000";
    lineAlpha = 255;
    lineWidth = 1;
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
}
