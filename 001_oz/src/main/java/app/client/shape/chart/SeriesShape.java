package app.client.shape.chart;

import app.core.ObjectList;
import app.client.shape.TextShape2;

/**
 * A 3D piece built from a box context (a wall, a grid or one series of a surface chart). A surface
 * series also keeps the axis labels and titles laid out with it, which scripts read back.
 */
public class SeriesShape extends PolyShape {
	protected String name;
	protected int fill;
	protected final ObjectList xLabels = new ObjectList(TextShape2.class);
	protected final ObjectList yLeftLabels = new ObjectList(TextShape2.class);
	protected final ObjectList yRightLabels = new ObjectList(TextShape2.class);
	protected final ObjectList zLabels = new ObjectList(TextShape2.class);
	/** Titles by place: x bottom, x right, y left, y left top, y right, y right top. */
	protected final TextShape2[] titles = new TextShape2[6];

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

	public ObjectList labels() { return xLabels; }
	public ObjectList yLeftLabels() { return yLeftLabels; }
	public ObjectList yRightLabels() { return yRightLabels; }
	public ObjectList zLabels() { return zLabels; }

	public void setTitle(int place, TextShape2 title) { titles[place] = title; }
	public TextShape2 xBottomTitle() { return titles[0]; }
	public TextShape2 xRightTitle() { return titles[1]; }
	public TextShape2 yLeftTitle() { return titles[2]; }
	public TextShape2 yLeftTopTitle() { return titles[3]; }
	public TextShape2 yRightTitle() { return titles[4]; }
	public TextShape2 yRightTopTitle() { return titles[5]; }
}
