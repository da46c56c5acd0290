/*
 * Holds the border and fill settings of an exported element as plain fields with no validation or
 * cross-field logic. The settings are four side widths, a line style, a dashed flag, line and fill
 * colors, a corner radius, a shadow size and a level. Only the two color setters change their
 * input: each passes the color through OZ.replaceText with "#" and "" before storing it. A caller
 * can therefore pass "#FF0000" or "FF0000" and read back the same form.
 */
package oz.export.elements;

import app.core.OZ;

public class BorderStyle extends Element {
   private int m_leftWidth = 0;
   private int m_topWidth = 0;
   private int m_rightWidth = 0;
   private int m_bottomWidth = 0;
   /**
    * The line style starts at 1 while the widths, corner radius and shadow size start at 0. A new
    * instance therefore has a style but zero-width sides.
    */
   private int m_lineStyle = 1;
   private boolean m_dashed = false;
   /**
    * The defaults are black lines on a white fill, kept in the same hash-free form that the color
    * setters store.
    */
   private String m_lineColor = "000000";
   private String m_fillColor = "FFFFFF";
   private int m_cornerRadius = 0;
   private int m_shadowSize = 0;
   /**
    * The level stays -1 until setLevel is called.
    */
   private int m_level = -1;

   public void setLeftWidth(int value) {
      this.m_leftWidth = value;
   }

   public int getLeftWidth() {
      return this.m_leftWidth;
   }

   public void setTopWidth(int value) {
      this.m_topWidth = value;
   }

   public int getTopWidth() {
      return this.m_topWidth;
   }

   public void setRightWidth(int value) {
      this.m_rightWidth = value;
   }

   public int getRightWidth() {
      return this.m_rightWidth;
   }

   public void setBottomWidth(int value) {
      this.m_bottomWidth = value;
   }

   public int getBottomWidth() {
      return this.m_bottomWidth;
   }

   public void setLineStyle(int value) {
      this.m_lineStyle = value;
   }

   public int getLineStyle() {
      return this.m_lineStyle;
   }

   public void setDashed(boolean dashed) {
      this.m_dashed = dashed;
   }

   public boolean isDashed() {
      return this.m_dashed;
   }

   /**
    * A color passed as "#00FF00" goes through replaceText with "#" and "" before it is stored, so
    * getLineColor returns it in the same form as the default "000000".
    */
   public void setLineColor(String color) {
      this.m_lineColor = OZ.replaceText(color, "#", "");
   }

   public String getLineColor() {
      return this.m_lineColor;
   }

   public void setFillColor(String color) {
      this.m_fillColor = OZ.replaceText(color, "#", "");
   }

   public String getFillColor() {
      return this.m_fillColor;
   }

   public void setCornerRadius(int value) {
      this.m_cornerRadius = value;
   }

   public int getCornerRadius() {
      return this.m_cornerRadius;
   }

   public void setShadowSize(int value) {
      this.m_shadowSize = value;
   }

   public int getShadowSize() {
      return this.m_shadowSize;
   }

   public void setLevel(int value) {
      this.m_level = value;
   }

   public int getLevel() {
      return this.m_level;
   }
}
