/*
 * Holds eleven drawing attributes, from mode and line width to a label and timestamp, as plain get
 * and set pairs with no checks; copyFrom overwrites every one of them from another instance, so a
 * state can be saved or restored as a whole.
 */
package oz.b.writer;

public class GraphicsState {
  private int mode;
  private float lineWidth;
  private float miterLimit;
  private String fontName;
  private String fontFamily;
  private String fontStyle;
  private double dashOffset;
  private double scale;
  private boolean visible;
  private String label;
  private long timestamp;

  /**
   * Strings start empty rather than null, numbers at zero and the flag at false, so no getter
   * returns null before a setter is called.
   */
  public GraphicsState() {
    this.mode = 0;
    this.lineWidth = 0;
    this.miterLimit = 0;
    this.fontName = "";
    this.fontFamily = "";
    this.fontStyle = "";
    this.dashOffset = 0;
    this.scale = 0;
    this.visible = false;
    this.label = "";
    this.timestamp = 0;
  }

  public int getMode() {
    return this.mode;
  }

  public void setMode(int i) {
    this.mode = i;
  }

  public float getLineWidth() {
    return this.lineWidth;
  }

  public void setLineWidth(float f1) {
    this.lineWidth = f1;
  }
  
  public float getMiterLimit() {
    return this.miterLimit;
  }
  
  public void setMiterLimit(float f1) {
    this.miterLimit = f1;
  }
  
  public String getFontName() {
    return this.fontName;
  }
  
  public void setFontName(String s1) {
    this.fontName = s1;
  }
  
  public String getFontFamily() {
    return this.fontFamily;
  }
  
  public void setFontFamily(String s1) {
    this.fontFamily = s1;
  }
  
  public String getFontStyle() {
    return this.fontStyle;
  }
  
  public void setFontStyle(String s1) {
    this.fontStyle = s1;
  }
  
  public double getDashOffset() {
    return this.dashOffset;
  }
  
  public void setDashOffset(double d1) {
    this.dashOffset = d1;
  }
  
  public double getScale() {
    return this.scale;
  }
  
  public void setScale(double d1) {
    this.scale = d1;
  }
  
  public boolean isVisible() {
    return this.visible;
  }
  
  public void setVisible(boolean f1) {
    this.visible = f1;
  }
  
  public String getLabel() {
    return this.label;
  }
  
  public void setLabel(String s1) {
    this.label = s1;
  }
  
  public long getTimestamp() {
    return this.timestamp;
  }
  
  public void setTimestamp(long v1) {
    this.timestamp = v1;
  }
  
  /**
   * Copies all eleven fields, strings by reference; later set calls on h1 don't reach this
   * instance, and a null argument throws NullPointerException.
   */
  public void copyFrom(GraphicsState h1) {
    this.mode = h1.mode;
    this.lineWidth = h1.lineWidth;
    this.fontName = h1.fontName;
    this.miterLimit = h1.miterLimit;
    this.fontFamily = h1.fontFamily;
    this.fontStyle = h1.fontStyle;
    this.dashOffset = h1.dashOffset;
    this.scale = h1.scale;
    this.visible = h1.visible;
    this.label = h1.label;
    this.timestamp = h1.timestamp;
  }
}
