package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartTextShape;

/**
 * A 3D piece built from a box context (a wall, a grid or one series of a surface chart). A surface
 * series also keeps the axis labels and titles laid out with it, which scripts read back.
 */
public class SeriesShape extends PolyShape {
	protected String name;
	protected int fill;
	protected final ObjectList xLabels = new ObjectList(ChartTextShape.class);
	protected final ObjectList yLeftLabels = new ObjectList(ChartTextShape.class);
	protected final ObjectList yRightLabels = new ObjectList(ChartTextShape.class);
	protected final ObjectList zLabels = new ObjectList(ChartTextShape.class);
	/** Titles by place: x bottom, x right, y left, y left top, y right, y right top. */
	protected final ChartTextShape[] titles = new ChartTextShape[6];

	public SeriesShape(String name, int pointCount, BarContext ctx) {
		super(null, pointCount, ctx.options);
		this.name = name;
		this.color = ctx.color;
		setVisibleFlag(ctx.visible);
	}

	@Override
	public String getName() {
		return name == null ? "" : name;
	}

	/** Fills the slab made of the first eight points (see PolyShape.BOX_FACES) in the fill colour. */
	@Override
	public void paint(BaseCanvas g) {
		if (!isShown() || this.count < 8) return;
		int dark = OZ.darkerColor(fill);
		drawFaces(g, BOX_FACES, new int[] { fill, fill, OZ.brighterColor(fill), dark, dark, dark }, this.config.getAlpha(), -1);
	}

	/** Adds the eight corners of the context box, near face first. */
	protected void addBox(BarContext ctx) {
		for (int k = 0; k < 2; k++) {
			double z = -ctx.z - ctx.depth * k;
			addPoint(ctx.x, ctx.y, z);
			addPoint(ctx.x + ctx.width, ctx.y, z);
			addPoint(ctx.x + ctx.width, ctx.y + ctx.height, z);
			addPoint(ctx.x, ctx.y + ctx.height, z);
		}
	}

	public ObjectList labels() { return xLabels; }
	public ObjectList yLeftLabels() { return yLeftLabels; }
	public ObjectList yRightLabels() { return yRightLabels; }
	public ObjectList zLabels() { return zLabels; }

	public void setTitle(int place, ChartTextShape title) { titles[place] = title; }
	public ChartTextShape xBottomTitle() { return titles[0]; }
	public ChartTextShape xRightTitle() { return titles[1]; }
	public ChartTextShape yLeftTitle() { return titles[2]; }
	public ChartTextShape yLeftTopTitle() { return titles[3]; }
	public ChartTextShape yRightTitle() { return titles[4]; }
	public ChartTextShape yRightTopTitle() { return titles[5]; }
}
