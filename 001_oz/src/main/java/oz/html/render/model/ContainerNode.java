package oz.html.render.model;

import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import app.html.tree.CellDecoration;

/**
 * An element node holding child nodes (a block, span, list item, table cell …). Adding a child
 * makes this node its parent; a copy holds copies of the children.
 */
public class ContainerNode extends LayoutNode {
   private ObjectList children;
   /** Text alignment as parsed by HtmlValues.parseTextAlign (0 center, 1 left, 2 right, 4 justify), -1 unset. */
   private int alignment = -1;
   private int backgroundColor = -1;
   private boolean implicit;
   /** First-line indent (CSS text-indent). */
   public double weight;
   /** List item number, and the value attribute written back on export (-1 none). */
   public int ordinal;
   public int index = -1;

   public ContainerNode() {
      this((CellDecoration)null);
   }

   public ContainerNode(CellDecoration d) {
      super(d);
      this.children = new ObjectList(LayoutNode.class);
   }

   @Override
   protected void copyFrom(LayoutNode n) {
      super.copyFrom(n);
      ContainerNode c = (ContainerNode)n;
      this.alignment = c.alignment;
      this.backgroundColor = c.backgroundColor;
      this.implicit = c.implicit;
      this.weight = c.weight;
      this.ordinal = c.ordinal;
      this.index = c.index;
      int len = c.children.count();
      for (int i = 0; i < len; ++i) {
         this.addChild(((LayoutNode)c.children.elementAt(i)).copy());
      }
   }

   @Override
   public LayoutNode copy() {
      ContainerNode c = new ContainerNode(this.getContext());
      c.copyFrom(this);
      return c;
   }

   public int getAlignment() {
      return this.alignment;
   }

   public void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   public int getBackgroundColor() {
      return this.backgroundColor;
   }

   public void setBackgroundColor(int color) {
      this.backgroundColor = color;
   }

   public boolean isImplicit() {
      return this.implicit;
   }

   public void setImplicit(boolean implicit) {
      this.implicit = implicit;
   }

   public boolean isParagraph() {
      return "P".equals(getTagName());
   }

   public void addChild(LayoutNode child) {
      this.children.addElement(child);
      child.setParent(this);
   }

   public LayoutNode getChild(int i) {
      return i >= 0 && i < this.children.count() ? (LayoutNode)this.children.elementAt(i) : null;
   }

   public int getChildCount() {
      return this.children.count();
   }

   public int indexOf(LayoutNode child) {
      return this.children.indexOf(child);
   }

   public void removeChild(LayoutNode child) {
      if (this.children.remove((Object)child) && child.getParent() == this) {
         child.setParent(null);
      }
   }

   public void removeAllChildren() {
      this.children.removeAllElements();
   }

   /**
    * Drops the children and detaches them from this node.
    */
   public void clearChildren() {
      int len = this.children.count();
      for (int i = 0; i < len; ++i) {
         LayoutNode child = (LayoutNode)this.children.elementAt(i);
         if (child.getParent() == this) {
            child.setParent(null);
         }
      }
      this.children.removeAllElements();
   }

   @Override
   public double measureWidth(int which, double availWidth, BaseCanvas graphics, boolean full, double fontSize, int baseFontSize) {
      double w = 0.0D;
      int len = this.children.count();
      for (int i = 0; i < len; ++i) {
         double cw = ((LayoutNode)this.children.elementAt(i)).measureWidth(which, availWidth, graphics, full, fontSize, baseFontSize);
         w = which == 1 ? Math.max(w, cw) : w + cw;
      }
      return w;
   }

   @Override
   public double measureHeight(double availWidth, BaseCanvas graphics, boolean full, double fontSize, double baseFontSize, int baseFont) {
      double h = 0.0D;
      int len = this.children.count();
      for (int i = 0; i < len; ++i) {
         h = Math.max(h, ((LayoutNode)this.children.elementAt(i)).measureHeight(availWidth, graphics, full, fontSize, baseFontSize, baseFont));
      }
      return h;
   }

   @Override
   public boolean isResolved() {
      int len = this.children.count();
      for (int i = 0; i < len; ++i) {
         if (!((LayoutNode)this.children.elementAt(i)).isResolved()) {
            return false;
         }
      }
      return true;
   }
}
