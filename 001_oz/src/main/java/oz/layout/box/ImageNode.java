package oz.layout.box;

import app.html.tree.CellDecoration;
import oz.client.ImageTask;
import oz.client.canvas.BaseCanvas;

/**
 * The box of an inline image (IMG): it takes the given width and height and draws the image
 * scaled into them.
 */
public class ImageNode extends Box {
	private final ImageTask image;
	private final int width;
	private final int height;

	public ImageNode(ImageTask image, int width, int height, CellDecoration style) {
		super(style, true);
		this.image = image;
		this.width = width;
		this.height = height;
	}

	@Override
	public Box copy() {
		ImageNode c = new ImageNode(image, width, height, getStyle());
		c.copyFrom(this);
		return c;
	}

	public ImageTask getImage() {
		return image;
	}

	@Override
	public double measureWidth(BaseCanvas g, double fixedW, boolean trim) {
		return super.measureWidth(g, fixedW, trim) + width;
	}

	@Override
	public double measureHeight(BaseCanvas g, double fixedW) {
		return super.measureHeight(g, fixedW) + height;
	}

	@Override
	public double measureTextHeight(BaseCanvas g) {
		return height;
	}

	@Override
	public double paintAligned(BaseCanvas g, double x, double y, double w, double h, double contentHeight, double fixedW, boolean singleLine,
			boolean last, int level, double align) {
		double boxWidth = measureWidth(g, fixedW, true);
		paintInset(g, x, y, boxWidth, h, contentHeight, fixedW, singleLine, last, level);
		return boxWidth;
	}

	@Override
	protected void paintHorizontal(BaseCanvas g, double x, double y, double w, double h, double contentHeight, double fixedW,
			boolean singleLine, boolean last, int level) {
		// The image sits on the line's baseline: its bottom meets the bottom of the line.
		double top = y + Math.max(0, h - height);
		g.drawImageAt(image, x, top, width, height, 0);
	}

	@Override
	public boolean isInline() {
		return true;
	}
}
