package oz.html.render.model;

import oz.client.canvas.BaseCanvas;
import app.html.tree.CellDecoration;

/**
 * A node of the laid-out HTML tree: it carries the text style it was made with, its tag name, its
 * display level (1 for inline content) and the container that holds it. Subclasses measure
 * themselves on a canvas.
 */
public class LayoutNode {
   private CellDecoration context;
   private String tagName;
   private int displayLevel;
   private ContainerNode parent;
   /** The element's inline CSS (the style attribute it is written out with). */
   private String label;
   private Insets padding;

   public LayoutNode() {
      this((CellDecoration)null);
   }

   public LayoutNode(CellDecoration context) {
      this.context = context;
      this.tagName = "";
      this.displayLevel = 0;
      this.parent = null;
      this.label = "";
   }

   /**
    * Copies the tag name, display level and style of n; the parent is not copied.
    */
   protected void copyFrom(LayoutNode n) {
      this.context = n.context;
      this.tagName = n.tagName;
      this.displayLevel = n.displayLevel;
      this.label = n.label;
      this.padding = n.padding == null ? null : n.padding.clone();
   }

   public LayoutNode copy() {
      LayoutNode n = new LayoutNode(this.context);
      n.copyFrom(this);
      return n;
   }

   public CellDecoration getContext() {
      return this.context;
   }

   public void setContext(CellDecoration context) {
      this.context = context;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String label) {
      this.label = label == null ? "" : label;
   }

   public String getTagName() {
      return this.tagName;
   }

   public void setTagName(String tagName) {
      this.tagName = tagName;
   }

   public int getDisplayLevel() {
      return this.displayLevel;
   }

   public void setDisplayLevel(int displayLevel) {
      this.displayLevel = displayLevel;
   }

   /** Block padding (left/right margins of the element); made on first use. */
   public Insets getPadding() {
      if (this.padding == null) {
         this.padding = new Insets();
      }
      return this.padding;
   }

   public void setPadding(int top, int right, int bottom, int left) {
      Insets p = getPadding();
      p.top = top;
      p.right = right;
      p.bottom = bottom;
      p.left = left;
   }

   public ContainerNode getParent() {
      return this.parent;
   }

   public void setParent(ContainerNode parent) {
      this.parent = parent;
   }

   /**
    * Width of the node; which is 0 for the preferred width, 1 for the minimum width.
    */
   public double measureWidth(int which, double availWidth, BaseCanvas graphics, boolean full, double fontSize, int baseFontSize) {
      return 0.0D;
   }

   public double measureHeight(double availWidth, BaseCanvas graphics, boolean full, double fontSize, double baseFontSize, int baseFont) {
      return 0.0D;
   }

   /**
    * A node is resolved when it has nothing left to lay out.
    */
   public boolean isResolved() {
      return true;
   }
}
