package app.client.shape.chart;

import app.core.OZ;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.ChartRenderer;

/**
 * Rectangular chart primitive that renders patterns, highlights, and provides hit testing.
 */
public class ChartRect extends ChartLabel {
	protected boolean active;
	protected boolean transparent;
	/** Pattern index used to look up the icon set. */
	protected int radius;

	/** Creates a chart rectangle for the given kind and bounds. */
	public ChartRect(int kind, Rect bounds, int color, int pattern, ChartContainer container, ChartStyle entry, int flag) {
		super(kind, bounds, color, container, entry, flag);
		this.radius = pattern;
		this.active = true;
	}

	/**
	 * Draws the rectangle, optional pattern, and highlight fill.
	 */
	@Override
	public void draw(BaseCanvas g) {
		if (!isShown()) return;
		if (this.color == -268435456) return;
		if (!this.active || this.transparent) return;
		if (this.kind == 1) {
			// Kind 1 requires a positive vertical extent, and other kinds require a positive
			// horizontal one. Empty rectangles are not drawn.
			if (this.bounds.top >= this.bounds.bottom) return;
		}
		else if (this.bounds.left >= this.bounds.right) return;
		boolean showBorder = true;
		if (this.config.isGradient()) {
			g.fillShape(this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight(), 6, this.color, OZ.adjustBrightness(this.color, this.config.getGradientShade()), 255);
		}
		else {
			int alpha = this.config.getLineAlpha();
			// The shadow fill applies only off direct canvases. It also suppresses the plain
			// border below.
			if ((this.config.isShadowed()) && (!g.isDirect())) {
				int border = OZ.adjustBrightness(this.color, this.config.getShadowColor());
				int fill = this.config.getBorderStyle();
				// The low 16 bits of the border style pick the fill shape. Any high bit swaps the
				// border and fill colours.
				if (fill == 0) g.fillShape(this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight(), this.kind == 2 ? 5 : 6, this.color, border, alpha); else g.fillShape(this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight(), fill & 0xFFFF, (fill & 0xFFFF0000) != 0 ? border : this.color, (fill & 0xFFFF0000) != 0 ? this.color : border, alpha);
				showBorder = false;
			}
			// Direct canvases always get the pattern, in white at full alpha.
			if ((this.config.isFilled()) || (g.isDirect())) ChartRenderer.drawPattern(g, this.config.getIconSet(this.radius), this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight(), showBorder, g.isDirect() ? OZ.rgb(255, 255, 255) : this.color, g.isDirect() ? 255 : alpha, this.config.getIconFlags());
			else if (showBorder) g.drawImage(this.bounds, this.color, alpha, true);
			if ((this.config.hasLabels()) || (g.isDirect())) {
				int highlight;
				// Direct canvases get a black highlight, and other canvases get a
				// brightness-adjusted one.
				if (g.isDirect()) highlight = OZ.rgb(0, 0, 0); else highlight = OZ.adjustBrightness(this.color, this.config.getHighlightColor());
				if (this.bounds.top != this.bounds.bottom) fillQuad(g, this.bounds, highlight, 1.0D);
			}
		}
		// the value label (ChartLabel.paint; an error bar's whiskers with it), which this override of draw would skip
		paint(g);
	}

	/**
	 * Performs hit testing against the rectangle extents.
	 */
	@Override
	public ChartElement hitTest(double x, double y) {
		if (!isShown()) return null;
		if (this.color == -268435456) return null;
		Point2 point = new Point2();
		point.x = x;
		point.y = y;
		if (this.bounds.containsPointInclusive(point)) return this;
		return null;
	}

	/**
	 * Checks the rectangle against the provided bounds.
	 */
	@Override
	public boolean intersects(Rect r) {
		if (!isShown()) return false;
		if (this.color == -268435456) return false;
		// Despite the name, the result comes from the bounds' containsRect test on r.
		return this.bounds.containsRect(r);
	}

	/** A transparent rectangle paints nothing, not even its outline; it only takes hits. */
	public void setTransparent() {
		this.transparent = true;
	}

	/** Draws the rectangle outline. */
	@Override
	public void drawOutline(BaseCanvas g) {
		if (this.transparent) return;
		g.outlineRect(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
	}

	/**
	 * Returns the kind flag for rectangles.
	 */
	@Override
	public int getLayerType() {
		return 512;
	}

	/**
	 * Toggles whether the rectangle is drawn.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
}
