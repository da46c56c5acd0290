package oz.html.render.model;

import app.html.tree.CellDecoration;
import oz.client.ImageTask;
import oz.client.canvas.BaseCanvas;

/**
 * An image element (IMG). Width and height are the sizes the tag gives (-1 when it gives none);
 * the overrides come from CSS or from fitting the image to the page and win over them.
 */
public class ReplacedNode extends LayoutNode {
   private int width;
   private int height;
   private int widthOverride;
   private int heightOverride;
   private String source;
   private ImageTask image;

   public ReplacedNode(CellDecoration d) {
      super(d);
      this.width = -1;
      this.height = -1;
      this.widthOverride = -1;
      this.heightOverride = -1;
      this.source = "";
      this.image = null;
   }

   @Override
   protected void copyFrom(LayoutNode n) {
      super.copyFrom(n);
      ReplacedNode r = (ReplacedNode)n;
      this.width = r.width;
      this.height = r.height;
      this.widthOverride = r.widthOverride;
      this.heightOverride = r.heightOverride;
      this.source = r.source;
      this.image = r.image;
   }

   @Override
   public LayoutNode copy() {
      ReplacedNode r = new ReplacedNode(this.getContext());
      r.copyFrom(this);
      return r;
   }

   /** The width in use: the override when set, else the tag's width. */
   public int getWidth() {
      return this.widthOverride != -1 ? this.widthOverride : this.width;
   }

   public void setWidth(int width) {
      this.width = width;
   }

   /** The height in use: the override when set, else the tag's height. */
   public int getHeight() {
      return this.heightOverride != -1 ? this.heightOverride : this.height;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   public int getWidthOverride() {
      return this.widthOverride;
   }

   public void setWidthOverride(int width) {
      this.widthOverride = width;
   }

   public int getHeightOverride() {
      return this.heightOverride;
   }

   public void setHeightOverride(int height) {
      this.heightOverride = height;
   }

   public String getSource() {
      return this.source;
   }

   public void setSource(String source) {
      this.source = source;
   }

   public ImageTask getImage() {
      return this.image;
   }

   public void setImage(ImageTask image) {
      this.image = image;
   }

   @Override
   public double measureWidth(int which, double availWidth, BaseCanvas graphics, boolean full, double fontSize, int baseFontSize) {
      return Math.max(0, this.getWidth());
   }

   @Override
   public double measureHeight(double availWidth, BaseCanvas graphics, boolean full, double fontSize, double baseFontSize, int baseFont) {
      return Math.max(0, this.getHeight());
   }
}
