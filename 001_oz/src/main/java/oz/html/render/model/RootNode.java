package oz.html.render.model;

import app.html.tree.CellDecoration;

/**
 * The top node of a laid-out HTML document. depth is the nesting level the document was laid
 * out at (-1 for a document that is not nested in another).
 */
public class RootNode extends ContainerNode {
   private int depth;

   public RootNode(CellDecoration d) {
      super(d);
      this.depth = -1;
   }

   @Override
   public LayoutNode copy() {
      RootNode r = new RootNode(this.getContext());
      r.copyFrom(this);
      r.depth = this.depth;
      return r;
   }

   public int getDepth() {
      return this.depth;
   }

   public void setDepth(int depth) {
      this.depth = depth;
   }
}
