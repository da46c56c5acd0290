/*
 * Holds text formatting for a tab element: font id, style, size and weight, italic, alignment,
 * padding, color, line spacing, tab size, indent, wrap width and maximum length. Each value is a
 * plain field behind a setter and getter pair. The field names do not match the accessors:
 * setFontSize writes m_fontColorIndex, setItalic writes m_underline and setLineSpacing writes
 * m_align, so go by the accessor pairs. Only the font color is changed on the way in, through
 * OZ.replaceText with "#" and "", as in BorderStyle.
 */
package oz.export.elements;

import app.core.OZ;

public class TabElement extends Element {
   private int m_fontIndex = 0;
   private int m_fontSizeIndex = 0;
   private int m_fontColorIndex = 0;
   private int m_styleBits = 0;
   private boolean m_underline = false;
   /**
    * Alignment defaults to 1, padding to 4, tab size to 10 and indent to 1.
    */
   private int m_boldThreshold = 1;
   private int m_lineThickness = 4;
   private String m_textColor = "000000";
   private int m_align;
   private int m_valign = 10;
   private int m_tabStops = 1;
   private int m_spaceLeft;
   private int m_spaceRight;

   /**
    * The constructor sets line spacing to 1, wrap width to 0 and maximum length to -1.
    */
   public TabElement() {
      this.m_align = 1;
      this.m_spaceLeft = 0;
      this.m_spaceRight = -1;
   }

   public void setFontId(int value) {
      this.m_fontIndex = value;
   }

   public int getFontId() {
      return this.m_fontIndex;
   }

   public void setFontStyle(int value) {
      this.m_fontSizeIndex = value;
   }

   public int getFontStyle() {
      return this.m_fontSizeIndex;
   }

   public void setFontSize(int value) {
      this.m_fontColorIndex = value;
   }

   public int getFontSize() {
      return this.m_fontColorIndex;
   }

   public void setFontWeight(int value) {
      this.m_styleBits = value;
   }

   public int getFontWeight() {
      return this.m_styleBits;
   }

   public void setItalic(boolean italic) {
      this.m_underline = italic;
   }

   public boolean isItalic() {
      return this.m_underline;
   }

   public void setAlignment(int value) {
      this.m_boldThreshold = value;
   }

   public int getAlignment() {
      return this.m_boldThreshold;
   }

   public void setPadding(int value) {
      this.m_lineThickness = value;
   }

   public int getPadding() {
      return this.m_lineThickness;
   }

   /**
    * A color such as "#336699" is stored through replaceText with "#" and "", so the getter
    * returns it in the same form as the default "000000".
    */
   public void setFontColor(String color) {
      this.m_textColor = OZ.replaceText(color, "#", "");
   }

   public String getFontColor() {
      return this.m_textColor;
   }

   public void setLineSpacing(int value) {
      this.m_align = value;
   }

   public int getLineSpacing() {
      return this.m_align;
   }

   public void setTabSize(int value) {
      this.m_valign = value;
   }

   public int getTabSize() {
      return this.m_valign;
   }

   public void setIndent(int value) {
      this.m_tabStops = value;
   }

   public int getIndent() {
      return this.m_tabStops;
   }

   public void setWrapWidth(int value) {
      this.m_spaceLeft = value;
   }

   public int getWrapWidth() {
      return this.m_spaceLeft;
   }

   public void setMaxLength(int value) {
      this.m_spaceRight = value;
   }

   public int getMaxLength() {
      return this.m_spaceRight;
   }
}
