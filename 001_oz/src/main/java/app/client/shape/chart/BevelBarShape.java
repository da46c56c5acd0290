/*
 * Draws one bar as a box seen at an angle: a front rectangle plus top and right faces pushed
 * bevelSize to the right and bevelSize toward smaller y. The constructor builds a six-point
 * outline of that silhouette. hitTest, intersects and drawOutline all use this outline, and moveBy
 * shifts it along with the bar. draw reads config to choose between a wire frame, translucent
 * hidden faces, a gradient shadow fill, plain or patterned faces, and a lighter/darker edge
 * outline. A bar whose colour equals one fixed value is neither drawn nor hit.
 */
package app.client.shape.chart;

import app.core.Brush;
import app.core.OZ;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import oz.util.ChartRenderer;

public class BevelBarShape extends ChartLabel {

	/**
	 * Depth of the top and right faces; every back corner is the matching front corner moved by
	 * (+bevelSize, -bevelSize).
	 */
	protected double bevelSize;
	/**
	 * Passed to config.getIconSet in draw to choose the pattern that fills the faces.
	 */
	protected int seriesIndex;
	/**
	 * Silhouette of the whole box, bevel faces included, fixed at construction and moved only by
	 * moveBy.
	 */
	protected Polygon outline;

	public BevelBarShape(int type, Rect location, double bevelWidth, int positionIndex,
                         int valueIndex, ChartContainer renderer, ChartStyle fill, int flags)
	{
		super(type, location, positionIndex, renderer, fill, flags);

		this.bevelSize = bevelWidth;
		this.seriesIndex = valueIndex;

		// Walks the silhouette from back top-right down the back right edge, then along the front
		// bottom and left edges to the back top-left; e.g. left 10, top 20, right 30, bottom 60,
		// bevel 5 gives (35,15), (35,55), (30,60), (10,60), (10,20), (15,15).
		Point2[] points = new Point2[6];
        points[0] = new Point2(location.right + bevelSize, location.top - bevelSize);
        points[1] = new Point2(location.right + bevelSize, location.bottom - bevelSize);
        points[2] = new Point2(location.right, location.bottom);
        points[3] = new Point2(location.left, location.bottom);
        points[4] = new Point2(location.left, location.top);
        points[5] = new Point2(location.left + bevelSize, location.top - bevelSize);

		outline = new Polygon(points, 6);
	}

	@Override
	public void updatePosition() {
		if (textShape == null) {
			return;
		}

		// Kind 10 labels sit at the centre of the top face rather than where the superclass puts
		// them; with left 10, right 30, top 20 and bevel 5 that is ((10+30+5)/2, 20-2.5) = (22.5,
		// 17.5).
		if (textShape.getKind() == 10) {

			positionAt((bounds.left + bounds.right + bevelSize) / 2D, bounds.top - bevelSize / 2D);

		} else {
			super.updatePosition();
		}
	}

	@Override
	public void draw(BaseCanvas canvas) {
		if (!isShown()) {
			return;
		}

		// A bar with this colour value returns before anything is painted; hitTest and intersects
		// apply the same check.
		if (color == -268435456) {
			return;
		}

		boolean faceDrawn = true;

		if (config.isWireframe()) {
			draw3DBox(canvas, bounds, color, bevelSize);
		} else {

			int opacity = config.getAlpha();
			StrokedColor stroke;

			// With a translucent front on a non-direct canvas, the bottom (darker), left
			// (brighter) and back faces are painted first so that they show through the faces
			// drawn later.
			if (opacity < 255 && !canvas.isDirect()) {
				canvas.drawPoints( new Point2[] {
                        new Point2(bounds.left, bounds.bottom),
                        new Point2(bounds.left + bevelSize, bounds.bottom - bevelSize),
                        new Point2(bounds.right + bevelSize, bounds.bottom - bevelSize), new Point2(bounds.right, bounds.bottom) }, 4,
					OZ.darkerColor(color), opacity);
				canvas.drawPoints( new Point2[] {
                        new Point2(bounds.left + bevelSize, bounds.top - bevelSize),
                        new Point2(bounds.left, bounds.top), new Point2(bounds.left, bounds.bottom),
                        new Point2(bounds.left + bevelSize, bounds.bottom - bevelSize) }, 4,
					OZ.brighterColor(color), opacity);
				canvas.drawPoints( new Point2[] {
                        new Point2(bounds.left + bevelSize, bounds.top - bevelSize),
                        new Point2(bounds.left + bevelSize, bounds.bottom - bevelSize),
                        new Point2(bounds.right + bevelSize, bounds.bottom - bevelSize),
                        new Point2(bounds.right + bevelSize, bounds.top - bevelSize) }, 4,
					color, opacity);
			}

			if (opacity < 255 && config.hasOutline() && !canvas.isDirect())
			{
				draw3DBox(canvas, bounds, color, bevelSize);
			}

			// The shadow fill paints the front face as a gradient between the bar colour and its
			// shadow-alpha copy, so faceDrawn turns false and drawPieceFaces leaves the front face
			// alone.
			if (config.isShadowed() && !canvas.isDirect())
			{
				int shadow = OZ.withAlpha(color, config.getShadowAlpha());

				int styleValue = config.getBorderStyle();

				// Style 0 picks fill type 5 for bars of kind 2 and fill type 6 for all other
				// kinds.
				if (styleValue == 0) {
					canvas.fillShape(bounds.left, bounds.top, bounds.getWidth(),
						bounds.getHeight(), (kind == 2 ? 5 : 6), color,
						shadow, opacity);
				} else {
					// low 16 bits select the fill type, the high bits swap the two colours
					canvas.fillShape(bounds.left, bounds.top, bounds.getWidth(),
						bounds.getHeight(), styleValue & 0xffff,
							(styleValue & ~0xffff) != 0 ? shadow : color,
							(styleValue & ~0xffff) != 0 ? color : shadow, opacity);
				}

				faceDrawn = false;
			}

			// Unfilled bars get flat bevel faces, and the front face as well unless the shadow
			// fill has already covered it.
			if (!config.isFilled() && !canvas.isDirect()) {
				drawBarSide(canvas, bounds, color, opacity, bevelSize);

				if (!config.isShadowed()) {
					canvas.drawPoints( new Point2[] { new Point2(bounds.left, bounds.top),
													  new Point2(bounds.left, bounds.bottom),
													  new Point2(bounds.right, bounds.bottom), new Point2(bounds.right, bounds.top) }, 4,
						color, opacity);
				}
			} else {
				// A direct canvas gets white faces at full alpha, and the outline below is drawn
				// in black.
				drawPieceFaces(canvas, config.getIconSet(seriesIndex), bounds, canvas.isDirect() ? OZ.rgb(255, 255, 255) : color,
						   canvas.isDirect() ? 255 : opacity, config.getIconFlags(), bevelSize, faceDrawn);
			}

			// Outline: the right edge uses a lighter colour, the top edge a darker one, and the
			// front rectangle the plain colour, each taking alpha from getOutlineAlpha.
			if (config.hasOutline() || canvas.isDirect()) {
				int outlineColor;

				if (canvas.isDirect()) {
					outlineColor = OZ.rgb(0, 0, 0);
				} else {
					outlineColor = OZ.withAlpha(OZ.brighterColor(color), config.getOutlineAlpha());
				}

				stroke = canvas.createStrokeNoShadow(1D, outlineColor);
				// The brush is cleared so that drawLines only strokes; it is put back at 162.
				Brush prevBrush = canvas.setBrush(null);
				StrokedColor prevStroke = canvas.setStroke(stroke);
				canvas.drawLines( new Point2[] {
                        new Point2(bounds.right + bevelSize, bounds.top - bevelSize),
                        new Point2(bounds.right, bounds.top), new Point2(bounds.right, bounds.bottom),
                        new Point2(bounds.right + bevelSize, bounds.bottom - bevelSize) }, 4);
				canvas.setStroke(prevStroke);

				if (canvas.isDirect()) {
					outlineColor = OZ.rgb(0, 0, 0);
				} else {
					outlineColor = OZ.withAlpha(OZ.darkerColor(color), config.getOutlineAlpha());
				}

				stroke = canvas.createStrokeNoShadow(1D, outlineColor);
				StrokedColor prevTopStroke = canvas.setStroke(stroke);

				canvas.drawLines( new Point2[] {
                        new Point2(bounds.left, bounds.top),
                        new Point2(bounds.left + bevelSize, bounds.top - bevelSize),
                        new Point2(bounds.right + bevelSize, bounds.top - bevelSize), new Point2(bounds.right, bounds.top) }, 4);
				canvas.setBrush(prevBrush);
				canvas.setStroke(prevTopStroke);

				if (canvas.isDirect()) {
					outlineColor = OZ.rgb(0, 0, 0);
				} else {
					outlineColor = OZ.withAlpha(color, config.getOutlineAlpha());
				}

				fillQuad(canvas, bounds, outlineColor, 1D);
			}
		}
	}


	@Override
	public ChartElement hitTest(double x, double y)
	{
		if (!isShown())
		{
			return null;
		}

		if (color == -268435456)
		{
			return null;
		}

		// The hexagon includes the bevel faces, so clicking the top or right face also hits the
		// bar.
		if (outline.contains(x, y))
		{
			return this;
		}

		return null;
	}



	@Override
	public boolean intersects(Rect searchBounds)
	{
		if (!isShown())
		{
			return false;
		}

		if (color == -268435456)
		{
			return false;
		}

		// Decided by the outline polygon's containsRect against the search rectangle, after the
		// same visibility and colour checks as hitTest.
		return outline.containsRect(searchBounds);
	}

	@Override
	public void drawOutline(BaseCanvas graphics)
	{

		graphics.drawLines(outline.getPoints(), outline.getCount());
	}



	@Override
	public int getLayerType()
	{
		return 256;
	}

	@Override
	public void moveBy(double dx, double dy)
	{
		super.moveBy(dx, dy);

	 	// outline is assigned only at the end of the constructor, so this check covers any call
	 	// made before then.
	 	if (outline != null)
		{
		 	outline.translate(dx, dy);
		}

	}

	/** The box as a wire frame: front face, back face (offset by the bevel) and the edges joining them. */
	protected void draw3DBox(BaseCanvas g, Rect r, int color, double d) {
		fillQuad(g, r, color, 1D);
		fillQuad(g, new Rect(r.left + d, r.top - d, r.right + d, r.bottom - d), color, 1D);
		StrokedColor old = g.setStroke(g.createStrokeNoShadow(1D, color));
		Brush oldBrush = g.setBrush(null);
		// Front corners in the order top-left, top-right, bottom-right, bottom-left; each is
		// joined to its back corner at (+d, -d).
		double[] xs = { r.left, r.right, r.right, r.left }, ys = { r.top, r.top, r.bottom, r.bottom };
		for (int i = 0; i < 4; i++)
			g.drawLines(new Point2[] { new Point2(xs[i], ys[i]), new Point2(xs[i] + d, ys[i] - d) }, 2);
		g.setBrush(oldBrush);
		g.setStroke(old);
	}

	/**
	 * Top face: the front top edge followed by the back top edge in reverse, giving a closed quad.
	 */
	private static Point2[] topFace(Rect r, double d) {
		return new Point2[] { new Point2(r.left, r.top), new Point2(r.left + d, r.top - d), new Point2(r.right + d, r.top - d),
				new Point2(r.right, r.top) };
	}

	/**
	 * Right face: the front right edge and the back right edge, top to bottom.
	 */
	private static Point2[] sideFace(Rect r, double d) {
		return new Point2[] { new Point2(r.right, r.top), new Point2(r.right + d, r.top - d), new Point2(r.right + d, r.bottom - d),
				new Point2(r.right, r.bottom) };
	}

	/** The top bevel lighter and the right bevel darker than the bar colour. */
	protected void drawBarSide(BaseCanvas g, Rect r, int color, int alpha, double d) {
		g.drawPoints(topFace(r, d), 4, OZ.brighterColor(color), alpha);
		g.drawPoints(sideFace(r, d), 4, OZ.darkerColor(color), alpha);
	}

	/** Front (unless already painted), top and right faces filled with the series pattern. */
	protected void drawPieceFaces(BaseCanvas g, double pattern, Rect r, int color, int alpha, int style, double d, boolean front) {
		// front is false when the shadow gradient has already painted the front rectangle.
		if (front)
			ChartRenderer.drawPattern(g, pattern, r.left, r.top, r.getWidth(), r.getHeight(), true, color, alpha, style);
		ChartRenderer.drawPattern(g, pattern, new Polygon(topFace(r, d), 4), true, OZ.brighterColor(color), alpha, style);
		ChartRenderer.drawPattern(g, pattern, new Polygon(sideFace(r, d), 4), true, OZ.darkerColor(color), alpha, style);
	}
}
