package app.client.shape.chart;

import app.core.OZ;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartTextShape;
import oz.util.LineRenderer;

/**
 * Bar shape with optional value label.
 */
public class LabeledBar extends PolyShape {
	/** Optional text label displayed on the bar. */
	protected ChartTextShape label;
	/** Set when the given height was negative; such bars skip their face. */
	protected boolean flipped;
	/** Set when the bar's extent is positive. */
	protected boolean filled;
	/** Depth value passed at construction. */
	protected double depth;

	/**
	 * Creates a bar definition with label resolution.
	 */
	public LabeledBar(ChartStyle chartStyle, BarContext barContext, double height, double client, double angle) {
		super(chartStyle, 8, barContext.options);
		this.depth = angle;

		// A negative height is clamped to 0 and marks the bar flipped, and drawFace then skips it.
		if (height < 0.0D) {this.flipped = true; height = 0.0D;} else this.flipped = false;
		// Record whether the bar has a positive extent
		this.filled = (client - height > 0.0D);
		// Points 0 to 3 form the front face at -z, and points 4 to 7 form the back face one
		// context depth further back. Point 1 sits at y + height - client.
		addPoint(barContext.x, barContext.y, -barContext.z);
		addPoint(barContext.x + barContext.width, barContext.y + height - client, -barContext.z);
		addPoint(barContext.x + barContext.width, barContext.y + height, -barContext.z);
		addPoint(barContext.x, barContext.y + height, -barContext.z);
		addPoint(barContext.x, barContext.y, -barContext.z - barContext.depth);
		addPoint(barContext.x + barContext.width, barContext.y + height - client, -barContext.z - barContext.depth);
		addPoint(barContext.x + barContext.width, barContext.y + height, -barContext.z - barContext.depth);
		addPoint(barContext.x, barContext.y + height, -barContext.z - barContext.depth);
		setVisibleFlag(barContext.visible);
		this.color = barContext.color;
		// There is no label when labels are off chart-wide, when there is no style, or when the
		// style has no label text.
		if ((!this.config.isLabelsEnabled()) || (chartStyle == null) || (chartStyle.getContent() == null)) this.label = null;
		else {
			// Template slot 9 is duplicated, so each bar edits its own copy.
			this.label = ((ChartTextShape) this.config.labels.get(9)).duplicate();
			if (chartStyle.html) this.label.setRichText(chartStyle.getContent()); else this.label.setText(chartStyle.getContent());
			this.label.setColorAlpha(barContext.color, 51);
		}
	}

	/**
	 * Returns the label associated with the bar.
	 */
	@Override
	public ChartTextShape getAnchor() {
		return this.label;
	}

	/**
	 * Positions and draws the label according to the active mode.
	 */
	@Override
	public void drawText(BaseCanvas g) {
		if (!isShown()) return;
		if (!this.config.isLabelsEnabled()) return;
		if (!this.ready) return;
		if ((this.label == null) || (!this.label.isVisible())) return;
		switch (this.mode) {
			case 2:
			case 5:
			case 8:
				// Points 1 and 5 (slots 3,4 and 15,16) are the front and back of the same corner.
				// Their midpoint anchors the label. Modes 2, 5 and 8 centre the label vertically
				// on it.
				this.label.setX((this.transformed[3] + this.transformed[15]) / 2.0D);
				this.label.setY((this.transformed[4] + this.transformed[16]) / 2.0D - this.label.getHeight() / 2.0D);
				break;
			case 3:
			case 6:
			case 9:
				this.label.setX((this.transformed[3] + this.transformed[15]) / 2.0D);
				this.label.setY((this.transformed[4] + this.transformed[16]) / 2.0D);
				break;
			// This mode lifts the label by gap plus padding and draws a connector line across that
			// gap.
			case 10:
				double margin = this.config.getLabelGap();
				double offset = this.config.getLabelPadding();
				double alpha = (this.transformed[3] + this.transformed[15]) / 2.0D;
				double lineColor = (this.transformed[4] + this.transformed[16]) / 2.0D;
				this.label.setX(alpha);
				this.label.setY(lineColor - this.label.getHeight() - margin - offset);
				int color = OZ.rgb(0, 0, 0);
				if (this.config.isCustomColor()) color = this.color; else color = this.config.getDefaultColor();
				new Connector(new Rect(alpha, lineColor, alpha, lineColor - margin - offset), color, this.config, this.config.getConnectorStyle()).drawOverlay(g);
				break;
			case 1:
			case 4:
			case 7:
			default:
				this.label.setX((this.transformed[3] + this.transformed[15]) / 2.0D);
				this.label.setY((this.transformed[4] + this.transformed[16]) / 2.0D - this.label.getHeight());
			}
		this.label.drawText(g);
	}

	/**
	 * Hit-tests the bar label when present.
	 */
	@Override
	public ChartElement hitTestText(double x, double y) {
		if (!isShown()) return null;
		if (!this.config.isLabelsEnabled()) return null;
		if (!this.ready) return null;
		if (this.label == null) return null;
		// The positioning mirrors drawText without drawing the connector, so the label is hit
		// where it was drawn. Keep the two switches in step.
		switch (this.mode) {
			case 2:
			case 5:
			case 8:
				this.label.setX((this.transformed[3] + this.transformed[15]) / 2.0D);
				this.label.setY((this.transformed[4] + this.transformed[16]) / 2.0D - this.label.getHeight() / 2.0D);
				break;
			case 3:
			case 6:
			case 9:
				this.label.setX((this.transformed[3] + this.transformed[15]) / 2.0D);
				this.label.setY((this.transformed[4] + this.transformed[16]) / 2.0D);
				break;
			case 10:
				double margin = this.config.getLabelGap();
				double offset = this.config.getLabelPadding();
				double alpha = (this.transformed[3] + this.transformed[15]) / 2.0D;
				double lineColor = (this.transformed[4] + this.transformed[16]) / 2.0D;
				this.label.setX(alpha);
				this.label.setY(lineColor - this.label.getHeight() - margin - offset);
				break;
			case 1:
			case 4:
			case 7:
			default:
				this.label.setX((this.transformed[3] + this.transformed[15]) / 2.0D);
				this.label.setY((this.transformed[4] + this.transformed[16]) / 2.0D - this.label.getHeight());
			}
		return this.label.hitTest(x, y);
	}

	/**
	 * Returns the average depth of four transformed corner points.
	 */
	@Override
	public double getSize() {
		double sum = 0.0D;
		// Slots 8, 11, 20 and 23 are the z values of points 2, 3, 6 and 7.
		sum += this.transformed[8];
		sum += this.transformed[11];
		sum += this.transformed[20];
		sum += this.transformed[23];
		return sum / 4.0D;
	}

	/**
	 * Rebuilds transformed coordinates and marks the bar ready.
	 */
	@Override
	public void refresh() {
		// The ready flag is set true unconditionally after rebuild, so clearing it here has no
		// lasting effect.
		if ((this.coords == null) || (this.count <= 7)) this.ready = false;
		rebuild();
		this.ready = true;
	}

	/**
	 * Fills the bar face using the configured color and style.
	 */
	@Override
	public void draw(BaseCanvas g) {
		if (!isShown()) return;
		if (this.color == -268435456) return;
		if (!this.ready) return;
		// Points 1, 0, 4 and 5 form the face spanning front to back.
		drawFace(g, 1, 0, 4, 5, this.color);
	}

	/**
	 * Draws the marker outline.
	 */
	@Override
	public void drawOutline(BaseCanvas g) {
		double s = this.config.getMarkerRadius();
		double x = (this.transformed[3] + this.transformed[15]) / 2.0D - s;
		double color = (this.transformed[4] + this.transformed[16]) / 2.0D - s;
		g.drawLine(x - s, color - s, x + s, color + s);
	}

	/**
	 * Hit-tests the marker square.
	 */
	@Override
	public ChartElement hitTest(double x, double y) {
		if (!isShown()) return null;
		if (this.color == -268435456) return null;
		double s = this.config.getMarkerRadius();
		double w = s * 2.0D;
		double h = s * 2.0D;
		double color = (this.transformed[3] + this.transformed[15]) / 2.0D - s;
		double alpha = (this.transformed[4] + this.transformed[16]) / 2.0D - s;
		// RectHit takes a centre and half-extents. The square is 2s wide, centred s beyond the
		// midpoint offset.
		RectHit area = new RectHit(color + w / 2.0D, alpha + h / 2.0D, w / 2.0D, h / 2.0D);
		if (area.contains(x, y)) return this;
		return null;
	}

	/**
	 * Checks the marker bounds against the provided rectangle.
	 */
	@Override
	public boolean intersects(Rect r) {
		if (!isShown()) return false;
		if (this.color == -268435456) return false;
		double s = this.config.getMarkerRadius();
		double w = s * 2.0D;
		double h = s * 2.0D;
		double color = (this.transformed[3] + this.transformed[15]) / 2.0D - s;
		double alpha = (this.transformed[4] + this.transformed[16]) / 2.0D - s;
		RectHit area = new RectHit(color + w / 2.0D, alpha + h / 2.0D, w / 2.0D, h / 2.0D);
		if (area.intersects(r)) return true;
		return false;
	}

	/**
	 * Returns the kind flag for this element.
	 */
	@Override
	public int getLayerType() {
		return 4096;
	}

	/**
	 * Draws a quad face using the configured style.
	 */
	protected void drawFace(BaseCanvas g, int c1, int c2, int c3, int c4, int color) {
		super.loadCorners(c1, c2, c3, c4);
		// Corners are loaded before the flipped check, so points stay current even when nothing is
		// drawn.
		if (this.flipped) return;
		int alpha = this.config.getLineAlpha();
		if (this.config.isOutlined()) {
			double x2 = this.points[1].x;
			double y2 = this.points[1].y;
			double x1 = this.points[0].x;
			double y1 = this.points[0].y;
			double dx = this.points[2].x - this.points[1].x;
			double dy = this.points[1].y - this.points[2].y;
			// With gradients on, the outlined path gets alpha 0.
			if (this.config.isGradient()) alpha = 0;
			LineRenderer.drawArrow(g, x2, y2, x1, y1, color, alpha, dx, dy);
		}
		else if (this.config.isGradient()) {
			fillPolygonLit(g, this.points, 4, color);
		}
		else {
			g.drawPoints(this.points, 4, color, alpha);
			fillPolygonLit(g, this.points, 4, OZ.darken(color));
		}
	}
}
