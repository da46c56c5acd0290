/*
 * Holds the frame settings of a shape: line width, line style and a fill flag, each with a setter
 * and a getter. The shadow fields start at false and 0, are protected, and have no accessors in
 * this class. The line style is stored in m_frameColor, so that field holds a style value despite
 * its name.
 */
package oz.export.elements;

public class ShapeStyle extends Element {
   protected int m_frameThickness = 0;
   protected int m_frameColor = 0;
   protected boolean m_filled = false;
   protected int m_shadowStyle = 0;
   protected boolean m_shadow = false;

   public void setLineWidth(int value) {
      this.m_frameThickness = value;
   }

   public int getLineWidth() {
      return this.m_frameThickness;
   }

   public void setLineStyle(int value) {
      this.m_frameColor = value;
   }

   public int getLineStyle() {
      return this.m_frameColor;
   }

   public void setFilled(boolean filled) {
      this.m_filled = filled;
   }

   public boolean isFilled() {
      return this.m_filled;
   }
}
