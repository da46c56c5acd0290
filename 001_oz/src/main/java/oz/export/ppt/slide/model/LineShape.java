/*
 * Describes a line or arrow shape built by ShapeList.createShape for kind 4: the stroke settings
 * plus head and tail arrow codes, with the head settings turned into names.
 */
package oz.export.ppt.slide.model;

public class LineShape extends Shape {
  private int lineWidth;
  private int arrowLength;
  private String lineColor;
  private int lineAlpha;
  private int headWidth;
  private int headType;
  private int headLength;
  private int tailType;

  public LineShape() {
    lineWidth = 1;
    arrowLength = 4;
    lineColor = "000000";
    lineAlpha = 255;
    headWidth = 1;
    headType = 1;
    headLength = 1;
    tailType = 1;
  }

  public void setLineWidth(int value) {
    lineWidth = value;
  }

  public int getLineWidth() {
    return lineWidth;
  }

  public void setArrowLength(int value) {
    arrowLength = value;
  }

  public int getArrowLength() {
    return arrowLength;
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

  public void setHeadWidth(int value) {
    headWidth = value;
  }

  public int getHeadWidth() {
    return headWidth;
  }

  public void setTailType(int type) {
    tailType = type;
  }

  public int getTailType() {
    return tailType;
  }

  public void setHeadType(int type) {
    headType = type;
  }

  /**
   * Types 1 to 4 map to distinct names and types 5 and 6 both map to "oval"; any other value, 0
   * included, falls back to "triangle", the same as type 1.
   */
  public String getHeadTypeName() {
    if (headType == 1)
      return "triangle";
    if (headType == 2)
      return "stealth";
    if (headType == 3)
      return "arrow";
    if (headType == 4)
      return "diamond";
    return ((headType == 5) || (headType == 6)) ? "oval" : "triangle";
  }

  public void setHeadLength(int value) {
    headLength = value;
  }

  /**
   * Line width selects a band with its own head-length thresholds. Below 10, a head length above
   * 10 gives "lg" and above 6 gives "med". Below 20, 40 or more gives "lg" and 25 or more gives
   * "med". From 20 up, only a length above 40 gives "med", and "lg" never results. Example: width
   * 12 with head length 30 yields "med", and the defaults of 1 and 1 yield "sm".
   */
  public String getSizeName() {
    String sz = "sm";
    if (lineWidth < 10)
      if (headLength > 10)
        sz = "lg";
      else if (headLength > 6)
        sz = "med";
      else
        sz = "sm";
    else if (lineWidth < 20)
      if (headLength >= 40)
        sz = "lg";
      else if (headLength >= 25)
        sz = "med";
      else
        sz = "sm";
    else if (headLength > 40)
      sz = "med";
    else
      sz = "sm";
    return sz;
  }
}
