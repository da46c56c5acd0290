/*
 * Stores one shape's grid placement, size and layer together with its colors, texts, alignment,
 * margins and assorted flags, and extends TextStyle. The constructor fixes placement, size and
 * layer, and no setter changes them later. Every other field starts from a constructor default and
 * changes only through plain setters that do no checks. addItem creates EntryGroup children and
 * keeps them in a list that getItems returns.
 */
package oz.export.elements;

import app.core.ObjectList;

public class ShapeModel extends TextStyle {
   /**
    * Column, row, data, sheet, width, height and layer are assigned only in the constructor and
    * have no setters.
    */
   private int m_column;
   private int m_row;
   private int m_data;
   private int m_sheet;
   private int m_width;
   private int m_height;
   private int m_layer;
   private String m_colorA;
   private String m_colorB;
   private String m_colorC;
   private String m_colorD;
   private String m_colorE;
   /**
    * The lettered fields are reached only through the accessors below. For example, m_flagA is
    * read and written by setVisible and isVisible, m_flagE by the line width pair and m_flagH by
    * the opacity pair.
    */
   private boolean m_flagA;
   private int m_flagB;
   private boolean m_flagC;
   private int m_flagD;
   private int m_flagE;
   private int m_flagF;
   private int m_flagG;
   private int m_flagH;
   private int m_flagI;
   private int m_flagJ;
   private double m_valA;
   private double m_valB;
   private double m_valC;
   private double m_valD;
   private String m_textA;
   private String m_textB;
   private String m_textC;
   private String m_textD;
   private int m_alignA;
   private int m_alignB;
   private boolean m_flagL;
   private int m_flagM;
   private double m_valE;
   private double m_valF;
   private double m_valG;
   private double m_valH;
   private int m_flagN;
   /**
    * The child list is typed to EntryGroup and only grows through addItem.
    */
   private ObjectList m_children = new ObjectList(EntryGroup.class);

   /**
    * The parameter order differs from the field order, with data and sheet first and then column
    * and row. So new ShapeModel(1, 2, 3, 4, 50, 20, 0) gives column 3, row 4, width 50 and height
    * 20.
    */
   public ShapeModel(int data, int sheet, int column, int row, int width, int height, int layer) {
      this.m_column = column;
      this.m_row = row;
      this.m_data = data;
      this.m_sheet = sheet;
      this.m_width = width;
      this.m_height = height;
      this.m_layer = layer;
      // The fill color starts as "FFFFFF", and the border, shadow, text and highlight colors start
      // as "000000". Unlike BorderStyle, these setters store a color exactly as given, keeping any
      // "#".
      this.m_colorA = "FFFFFF";
      // Visibility starts false, so a new shape reports isVisible() false until setVisible(true)
      // is called.
      this.m_flagA = false;
      this.m_flagB = 0;
      this.m_flagC = false;
      this.m_flagD = 0;
      this.m_flagE = 0;
      this.m_flagF = 0;
      // The link id starts at -1 and the opacity at 100, while the other int settings start at 0.
      this.m_flagG = -1;
      this.m_flagH = 100;
      this.m_flagI = 0;
      this.m_flagJ = 0;
      this.m_colorB = "000000";
      this.m_colorC = "000000";
      this.m_colorD = "000000";
      this.m_colorE = "000000";
      this.m_valA = (double)0.0F;
      this.m_valB = (double)0.0F;
      this.m_valC = (double)0.0F;
      this.m_valD = (double)0.0F;
      // The text fields start as empty strings, not null, so each getter returns "" until its
      // setter runs.
      this.m_textA = "";
      this.m_textB = "";
      this.m_textC = "";
      this.m_textD = "";
      this.m_alignA = 0;
      this.m_alignB = 0;
      this.m_flagL = false;
      this.m_flagM = 0;
      this.m_valE = (double)0.0F;
      this.m_valF = (double)0.0F;
      this.m_valG = (double)0.0F;
      this.m_valH = (double)0.0F;
   }

   public int getColumn() {
      return this.m_column;
   }

   /**
    * Returns the layer given as the constructor's last argument.
    */
   public int getLayer2() {
      return this.m_layer;
   }

   public int getRow() {
      return this.m_row;
   }

   public int getWidth() {
      return this.m_width;
   }

   public int getHeight() {
      return this.m_height;
   }

   public void setFillColor(String color) {
      this.m_colorA = color;
   }

   public String getFillColor() {
      return this.m_colorA;
   }

   public void setVisible(boolean visible) {
      this.m_flagA = visible;
   }

   public boolean isVisible() {
      return this.m_flagA;
   }

   public void setLineWidth(int value) {
      this.m_flagE = value;
   }

   public int getLineWidth() {
      return this.m_flagE;
   }

   public void setRotation(int value) {
      this.m_flagF = value;
   }

   public int getRotation() {
      return this.m_flagF;
   }

   public void setLinkId(int value) {
      this.m_flagG = value;
   }

   public int getLinkId() {
      return this.m_flagG;
   }

   public void setOpacity(int value) {
      this.m_flagH = value;
   }

   public int getOpacity() {
      return this.m_flagH;
   }

   public void setTabOrder(int value) {
      this.m_flagI = value;
   }

   public int getTabOrder() {
      return this.m_flagI;
   }

   public void setLockState(int value) {
      this.m_flagJ = value;
   }

   public int getLockState() {
      return this.m_flagJ;
   }

   public void setBorderColor(String color) {
      this.m_colorB = color;
   }

   public String getBorderColor() {
      return this.m_colorB;
   }

   public void setShadowColor(String color) {
      this.m_colorC = color;
   }

   public String getShadowColor() {
      return this.m_colorC;
   }

   /**
    * setTextColor2 and getTextColor4 share m_colorD, so a color set through the first reads back
    * through the second.
    */
   public void setTextColor2(String color) {
      this.m_colorD = color;
   }

   public String getTextColor4() {
      return this.m_colorD;
   }

   public void setHighlightColor(String color) {
      this.m_colorE = color;
   }

   public String getHighlightColor() {
      return this.m_colorE;
   }

   public void setOffsetX(double value) {
      this.m_valA = value;
   }

   public double getOffsetX() {
      return this.m_valA;
   }

   public void setOffsetY(double value) {
      this.m_valB = value;
   }

   public double getOffsetY() {
      return this.m_valB;
   }

   public void setScaleX(double value) {
      this.m_valC = value;
   }

   public double getScaleX() {
      return this.m_valC;
   }

   public void setScaleY(double value) {
      this.m_valD = value;
   }

   public double getScaleY() {
      return this.m_valD;
   }

   public void setCaption(String text) {
      this.m_textA = text;
   }

   public String getCaption() {
      return this.m_textA;
   }

   public void setTooltip(String text) {
      this.m_textB = text;
   }

   public String getTooltip() {
      return this.m_textB;
   }

   public void setHyperlink(String text) {
      this.m_textC = text;
   }

   public String getHyperlink() {
      return this.m_textC;
   }

   public void setFormula(String text) {
      this.m_textD = text;
   }

   public String getFormula() {
      return this.m_textD;
   }

   public void setAlign(int value) {
      this.m_alignA = value;
   }

   public int getAlign() {
      return this.m_alignA;
   }

   public void setValign(int value) {
      this.m_alignB = value;
   }

   public int getValign() {
      return this.m_alignB;
   }

   public void setLocked(boolean locked) {
      this.m_flagL = locked;
   }

   public boolean isLocked() {
      return this.m_flagL;
   }

   public void setStyle(int value) {
      this.m_flagM = value;
   }

   public int getStyle() {
      return this.m_flagM;
   }

   public void setMarginLeft(double value) {
      this.m_valE = value;
   }

   public double getMarginLeft() {
      return this.m_valE;
   }

   public void setMarginTop(double value) {
      this.m_valF = value;
   }

   public double getMarginTop() {
      return this.m_valF;
   }

   public void setMarginRight(double value) {
      this.m_valG = value;
   }

   public double getMarginRight() {
      return this.m_valG;
   }

   /**
    * The bottom margin is written here, and this class has no matching getter for it.
    */
   public void setMarginBottom(double value) {
      this.m_valH = value;
   }

   public void setGroupId(int value) {
      this.m_flagN = value;
   }

   public int getGroupId() {
      return this.m_flagN;
   }

   /**
    * Returns the instance it just appended, so the caller fills in the new group directly.
    */
   public EntryGroup addItem() {
      EntryGroup item = new EntryGroup();
      this.m_children.add(item);
      return item;
   }

   public ObjectList getItems() {
      return this.m_children;
   }
}
