/*
 * A layout node carrying a string and a list of CellDecorations, measured through its decoration
 * context. copy and copyFrom duplicate the text and append the source's decorations to this node's
 * list, so both nodes share the same decoration objects.
 */
package oz.html.render.model;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import app.html.tree.CellDecoration;

public class TextNode extends LayoutNode {
   private String text;
   private ObjectList children;

   public TextNode() {
      this("", (CellDecoration)null);
   }

   public TextNode(CellDecoration d) {
      this("", d);
   }

   public TextNode(String t, CellDecoration d) {
      super(d);
      this.children = new ObjectList(CellDecoration.class);
      this.text = t;
   }

   /**
    * Requires n to be a TextNode, since it is cast without a check. Decorations are appended, so a
    * node that already has some keeps them as well.
    */
   @Override
   protected void copyFrom(LayoutNode n) {
      super.copyFrom(n);
      this.text = ((TextNode)n).text;
      int len = ((TextNode)n).children.count();

      for(int i = 0; i < len; ++i) {
         this.children.addElement(((TextNode)n).children.elementAt(i));
      }

   }

   @Override
   public LayoutNode copy() {
      TextNode t = new TextNode(this.text, this.getContext());
      t.copyFrom(this);
      return t;
   }

   public String getText() {
      return this.text;
   }

   public void setText(String val) {
      this.text = val;
   }

   /**
    * Mode 0 measures the text with spacing at the given font size, mode 1 returns a fixed 5, and
    * any other mode returns 0.
    */
   @Override
   public double measureWidth(int which, double availWidth, BaseCanvas graphics, boolean full, double fontSize, int baseFontSize) {
      switch(which) {
      case 0:
         return this.getContext().measureSpaced(graphics, fontSize, this.text);
      case 1:
         return 5.0D;
      default:
         return 0.0D;
      }
   }

   /**
    * Height depends only on the text as the context measures it, not on the width or font size
    * arguments.
    */
   @Override
   public double measureHeight(double availWidth, BaseCanvas graphics, boolean full, double fontSize, double baseFontSize, int baseFont) {
      return this.getContext().measureText(graphics, this.text);
   }

   /**
    * Null or empty text counts as resolved.
    */
   @Override
   public boolean isResolved() {
      return this.text == null || OZ.isNullOrEmpty(this.text);
   }

   @Override
   public String toString() {
      return this.text;
   }

   public ObjectList getChildren() {
      return this.children;
   }
}
