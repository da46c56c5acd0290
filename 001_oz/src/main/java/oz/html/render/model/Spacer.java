/*
 * A TextNode, empty by default, whose width is fixed at 30 whatever text, font or canvas is given,
 * with a fixed-width flag that copy carries over.
 */
package oz.html.render.model;

import oz.client.canvas.BaseCanvas;
import app.html.tree.CellDecoration;

public class Spacer extends TextNode {
   private boolean fixedWidth;

   public Spacer() {
      this("", false, (CellDecoration)null);
   }

   public Spacer(CellDecoration d) {
      this("", false, d);
   }

   public Spacer(String t, boolean f, CellDecoration d) {
      super(t, d);
      this.fixedWidth = f;
   }

   @Override
   public LayoutNode copy() {
      Spacer s = new Spacer(this.getText(), this.isFixedWidth(), this.getContext());
      s.copyFrom(this);
      return s;
   }

   @Override
   public double measureWidth(int which, double availWidth, BaseCanvas graphics, boolean full, double fontSize, int baseFontSize) {
      return 30.0D;
   }

   public boolean isFixedWidth() {
      return this.fixedWidth;
   }
}
