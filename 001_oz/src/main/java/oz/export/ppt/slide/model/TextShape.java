/*
 * Holds the text and formatting of a text box: font, colors, alignment, margins, border color and
 * width for each side, text-effect flags, and descriptive strings such as name, title, note,
 * caption and footer. It is the base of DataPoint, Hyperlink and PictureShape, and
 * ShapeList.createShape builds it for kind 0. The constructor gives every string field a non-null
 * default, so the getters return "" rather than null until a caller passes null, and tags and
 * annotations start as empty lists. Fields declared after the constructor take Java defaults
 * instead: false for the flags and 0.0 for the offsets.
 */
package oz.export.ppt.slide.model;

import app.core.OZ;
import app.core.ObjectList;

public class TextShape extends Shape {
  private int fontSize;
  private String fontName;
  private String fontColor;
  private String fillColor;
  private boolean bold;
  /**
   * Exposed through setAlpha and getAlpha; it starts at 255.
   */
  private int fillAlpha;
  private boolean underline;
  private int alignment;
  private int verticalAlignment;
  private int spacing;
  private int lineSpacing;
  /**
   * Margins default to 2 on the left and right and to 0 on the top and bottom.
   */
  private double marginLeft;
  private double marginTop;
  private double marginRight;
  private double marginBottom;
  private String borderTopColor;
  private String borderLeftColor;
  private String borderRightColor;
  private String borderBottomColor;
  /**
   * All four border widths default to 0.125, and all four border colors default to "000000".
   */
  private double borderTopWidth;
  private double borderLeftWidth;
  private double borderRightWidth;
  private double borderBottomWidth;
  /**
   * Word wrap is the only formatting flag that starts true.
   */
  private boolean wordWrap;
  private String text;
  private String tooltip;
  private String name;
  private String title;
  private String note;
  private String comment;
  private String caption;
  private String footer;
  /**
   * Tags can be reached only through addTag and through the copy that getTags returns, while
   * getAnnotations returns its live list.
   */
  private ObjectList tags;
  private boolean shadow;
  private boolean italic;
  private boolean superscript;
  private boolean subscript;
  private boolean smallCaps;
  private boolean allCaps;
  private boolean autoFit;
  private ObjectList annotations;
  private double offsetX;
  private double offsetY;

  public TextShape() {
    tags = new ObjectList(String.class);
    fontSize = 10;
    // This is the same name that setFontName stores in place of "Dialog".
    fontName = "Gulim";
    fontColor = "000000";
    fillColor = "FFFFFF";
    bold = false;
    fillAlpha = 255;
    underline = false;
    verticalAlignment = 0;
    alignment = 0;
    lineSpacing = 0;
    marginLeft = 2D;
    marginTop = 0.0D;
    marginRight = 2D;
    marginBottom = 0.0D;
    borderTopColor = "000000";
    borderLeftColor = "000000";
    borderRightColor = "000000";
    borderBottomColor = "000000";
    borderTopWidth = 0.125D;
    borderLeftWidth = 0.125D;
    borderRightWidth = 0.125D;
    borderBottomWidth = 0.125D;
    wordWrap = true;
    note = "";
    comment = "";
    caption = "";
    footer = "";
    text = "";
    tooltip = "";
    name = "";
    title = "";
    spacing = 0;
    shadow = false;
    italic = false;
    superscript = false;
    subscript = false;
    smallCaps = false;
    allCaps = false;
    autoFit = false;
    annotations = new ObjectList(Annotation.class);
  }

  public void setFontSize(int value) {
    fontSize = value;
  }

  public int getFontSize() {
    return fontSize;
  }

  /**
   * When OZ.compareIgnoreCase on s and "Dialog" returns 0, "Gulim" is stored instead, the same
   * name the constructor uses. Any other value is stored as given.
   */
  public void setFontName(String s) {
    if (OZ.compareIgnoreCase(s, "Dialog") == 0)
      s = "Gulim";
    fontName = s;
  }

  public String getFontName() {
    return fontName;
  }

  public void setFontColor(String s) {
    fontColor = s;
  }

  public String getFontColor() {
    return fontColor;
  }

  public void setFillColor(String s) {
    fillColor = s;
  }

  public String getFillColor() {
    return fillColor;
  }

  public void setBold(boolean flag) {
    bold = flag;
  }

  public boolean isBold() {
    return bold;
  }

  /**
   * Sets the fill alpha; this class keeps no separate alpha for the text.
   */
  public void setAlpha(int value) {
    fillAlpha = value;
  }

  public int getAlpha() {
    return fillAlpha;
  }

  public void setUnderline(boolean flag) {
    underline = flag;
  }

  public boolean isUnderline() {
    return underline;
  }

  public void setAlignment(int value) {
    alignment = value;
  }

  public int getAlignment() {
    return alignment;
  }

  public void setVerticalAlignment(int value) {
    verticalAlignment = value;
  }

  public int getVerticalAlignment() {
    return verticalAlignment;
  }

  public void setMarginLeft(double value) {
    marginLeft = value;
  }

  public double getMarginLeft() {
    return marginLeft;
  }

  public void setMarginTop(double value) {
    marginTop = value;
  }

  public double getMarginTop() {
    return marginTop;
  }

  public void setMarginRight(double value) {
    marginRight = value;
  }

  public double getMarginRight() {
    return marginRight;
  }

  public void setMarginBottom(double value) {
    marginBottom = value;
  }

  public double getMarginBottom() {
    return marginBottom;
  }

  public void setBorderTopColor(String s) {
    borderTopColor = s;
  }

  public String getBorderTopColor() {
    return borderTopColor;
  }

  public void setBorderLeftColor(String s) {
    borderLeftColor = s;
  }

  public String getBorderLeftColor() {
    return borderLeftColor;
  }

  public void setBorderRightColor(String s) {
    borderRightColor = s;
  }

  public String getBorderRightColor() {
    return borderRightColor;
  }

  public void setBorderBottomColor(String s) {
    borderBottomColor = s;
  }

  public String getBorderBottomColor() {
    return borderBottomColor;
  }

  public void setBorderTopWidth(double value) {
    borderTopWidth = value;
  }

  public double getBorderTopWidth() {
    return borderTopWidth;
  }

  public void setBorderLeftWidth(double value) {
    borderLeftWidth = value;
  }

  public double getBorderLeftWidth() {
    return borderLeftWidth;
  }

  public void setBorderRightWidth(double value) {
    borderBottomWidth = value;
  }

  public double getBorderRightWidth() {
    return borderBottomWidth;
  }

  public void setBorderBottomWidth(double value) {
    borderRightWidth = value;
  }

  public double getBorderBottomWidth() {
    return borderRightWidth;
  }

  public void setWordWrap(boolean flag) {
    wordWrap = flag;
  }

  public boolean isWordWrap() {
    return wordWrap;
  }

  /**
   * Text defaults to ""; a null passed here is stored and returned by getText unchanged.
   */
  public void setText(String s) {
    text = s;
  }

  public String getText() {
    return text;
  }

  /**
   * Tooltip, name, title, note, comment, caption and footer are plain strings stored without
   * checks, and each is "" by default.
   */
  public void setTooltip(String s) {
    tooltip = s;
  }

  public String getTooltip() {
    return tooltip;
  }

  public void setName(String s) {
    name = s;
  }

  public String getName() {
    return name;
  }

  public void setTitle(String s) {
    title = s;
  }

  public String getTitle() {
    return title;
  }

  public void setNote(String s) {
    note = s;
  }

  public String getNote() {
    return note;
  }

  public void setComment(String s) {
    comment = s;
  }

  public String getComment() {
    return comment;
  }

  public void setCaption(String s) {
    caption = s;
  }

  public String getCaption() {
    return caption;
  }

  public void setFooter(String s) {
    footer = s;
  }

  public String getFooter() {
    return footer;
  }

  public void setSpacing(int value) {
    spacing = value;
  }

  public void setLineSpacing(int value) {
    lineSpacing = value;
  }

  public int getLineSpacing() {
    return lineSpacing;
  }

  public void addTag(String s) {
    tags.append(s);
  }

  /**
   * Builds a new list and fills it from the tags, so a caller can change the result without
   * touching this shape's tags. Each call allocates a fresh list.
   */
  public ObjectList getTags() {
    ObjectList objectlist = new ObjectList(String.class);
    objectlist.addAll(tags);
    return objectlist;
  }

  /**
   * This flag is separate from the Shadow class, which ShapeList builds as its own shape for kind
   * 3.
   */
  public void setShadow(boolean flag) {
    shadow = flag;
  }

  public boolean isShadow() {
    return shadow;
  }

  public void setItalic(boolean flag) {
    italic = flag;
  }

  public boolean isItalic() {
    return italic;
  }

  /**
   * Superscript, subscript, small caps and all caps are independent flags. Nothing here keeps them
   * mutually exclusive, so both flags of a pair can be true at once.
   */
  public void setSuperscript(boolean flag) {
    superscript = flag;
  }

  public boolean isSuperscript() {
    return superscript;
  }

  public void setSubscript(boolean flag) {
    subscript = flag;
  }

  public boolean isSubscript() {
    return subscript;
  }

  public void setSmallCaps(boolean flag) {
    smallCaps = flag;
  }

  public boolean isSmallCaps() {
    return smallCaps;
  }

  public void setAllCaps(boolean flag) {
    allCaps = flag;
  }

  public boolean isAllCaps() {
    return allCaps;
  }

  public void setAutoFit(boolean flag) {
    autoFit = flag;
  }

  public boolean isAutoFit() {
    return autoFit;
  }

  /**
   * Appends a new Annotation with alpha 250 and layer 0 and returns it, so the caller can add
   * hyperlinks to it.
   */
  public Annotation addAnnotation() {
    Annotation annotation = new Annotation();
    annotations.add(annotation);
    return annotation;
  }

  /**
   * Returns the live list, so changes the caller makes reach this shape.
   */
  public ObjectList getAnnotations() {
    return annotations;
  }

  /**
   * Offset of the text from the shape, set by the exporter and read back by TextBoxWriter.
   */
  public void setOffsetX(double value) {
    offsetX = value;
  }

  public double getOffsetX() {
    return offsetX;
  }

  public void setOffsetY(double value) {
    offsetY = value;
  }

  public double getOffsetY() {
    return offsetY;
  }

  private boolean strikeout;
  private boolean borderHidden;
  private boolean lineHidden;
  private boolean noFill;

  public void setStrikeout(boolean flag) {
    strikeout = flag;
  }

  public boolean isStrikeout() {
    return strikeout;
  }

  public void setBorderHidden(boolean flag) {
    borderHidden = flag;
  }

  public boolean isBorderHidden() {
    return borderHidden;
  }

  public void setLineHidden(boolean flag) {
    lineHidden = flag;
  }

  public boolean isLineHidden() {
    return lineHidden;
  }

  public void setNoFill(boolean flag) {
    noFill = flag;
  }

  public boolean isNoFill() {
    return noFill;
  }
}
