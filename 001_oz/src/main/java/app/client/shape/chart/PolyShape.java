package app.client.shape.chart;

import app.core.OZ;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartContainer;
import app.client.shape.ChartTextShape;

/**
 * Polygonal chart primitive with transformation support and default hit-testing helpers.
 */
public class PolyShape extends ChartPiece implements HitTarget {
	protected double[] coords;
	protected int count;
	public int color;
	protected double[] transformed;
	protected int bufferSize;
	protected int capacity;
	private Transform transform;
	private boolean dirty;
	protected boolean ready;
	protected int mode;
	protected Point2[] points;
	protected boolean visibleFlag;
	protected ChartStyle theme;

	/**
	 * Creates a polygon shape with storage for the given point capacity.
	 */
	public PolyShape(ChartStyle style, int pointCapacity, ChartContainer c) {
		super(c);
		// Each point takes three slots (x, y, z), so a capacity of 8 points gives 24 doubles.
		this.capacity = (pointCapacity * 3);
		this.coords = new double[this.capacity];
		this.transformed = null;
		this.bufferSize = 0;
		this.count = 0;
		this.color = OZ.rgb(0, 0, 0);
		this.ready = true;
		this.dirty = false;
		this.transform = new Transform();
		this.mode = 1;
		this.visibleFlag = false;
		this.theme = style;

		// Four reusable corner points are held here so drawing a face does not allocate.
		this.points = new Point2[4];
		for (int i = 0; i < 4; i++) this.points[i] = new Point2();
	}

	/** Sets cached corner points of the transformed coordinates. */
	protected void loadCorners(int c1, int c2, int c3, int c4) {
		// Corner indices are point indices, so slot c*3 is x and c*3+1 is y. The transformed
		// buffer must already be built.
		this.points[0].x = this.transformed[(c1 * 3)];
		this.points[1].x = this.transformed[(c2 * 3)];
		this.points[2].x = this.transformed[(c3 * 3)];
		this.points[3].x = this.transformed[(c4 * 3)];
		this.points[0].y = this.transformed[(c1 * 3 + 1)];
		this.points[1].y = this.transformed[(c2 * 3 + 1)];
		this.points[2].y = this.transformed[(c3 * 3 + 1)];
		this.points[3].y = this.transformed[(c4 * 3 + 1)];
	}

	/** Set when the piece reaches below the value-axis base. */
	protected boolean negative;
	/** Number format of the piece's value. */
	protected String format;

	public void setFlipped(boolean negative) {
		this.negative = negative;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/** The faces of a box over points 0-3 (front) and 4-7 (back): front, back, top, bottom, start, end. */
	protected static final int[][] BOX_FACES = { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 0, 1, 5, 4 }, { 3, 2, 6, 7 }, { 0, 3, 7, 4 }, { 1, 2, 6, 5 } };

	/**
	 * Fills the given faces (null entries skipped) of the transformed points farthest first, so
	 * nearer faces cover the farther ones; a face is outlined in edge unless edge is -1.
	 */
	protected void drawFaces(BaseCanvas g, int[][] faces, int[] colors, int alpha, int edge) {
		rebuild();
		if (this.transformed == null) return;
		int n = faces.length;
		double[] depth = new double[n];
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
			if (faces[i] == null) continue;
			for (int k = 0; k < 4; k++) depth[i] += this.transformed[faces[i][k] * 3 + 2];
		}
		java.util.Arrays.sort(order, (a, b) -> Double.compare(depth[a], depth[b]));
		for (int i = 0; i < n; i++) {
			int[] f = faces[order[i]];
			if (f == null) continue;
			loadCorners(f[0], f[1], f[2], f[3]);
			g.drawPoints(this.points, 4, colors[order[i]], alpha);
			if (edge != -1) fillPolygonLit(g, this.points, 4, edge);
		}
	}

	/** Sets the visibility flag. */
	public void setVisibleFlag(boolean visible) {
		this.visibleFlag = visible;
	}

	/**
	 * Human-readable name derived from theme text when available.
	 */
	@Override
	public String getName() {
		if (this.theme != null) return this.theme.toText();
		return "";
	}

	/** Draws nothing by default. */
	@Override
	public void drawText(BaseCanvas g) {}

	/**
	 * Default size value.
	 */
	public double getSize() {
		return 0.0D;
	}

	/** Refresh hook for subclasses. */
	public void refresh() {}

	/** Paints the piece; a plain polygon paints nothing. */
	@Override
	public void draw(BaseCanvas g) { paint(g); }

	/** Default hit test that never reports a hit. */
	@Override
	public ChartElement hitTest(double x, double y) {
		return null;
	}

	/** Default intersection test that never reports an intersection. */
	@Override
	public boolean intersects(Rect r) {
		return false;
	}

	/** Delegates to hitTest. */
	public ChartElement pickSelf(double x, double y) {
		return hitTest(x, y);
	}

	/** Checks if a point lies within the hit-testable area. */
	public boolean contains(double x, double y) {
		ChartElement hit = hitTest(x, y);
		if (hit != null) return true;
		return false;
	}

	/** Rectangle-based overlap helper. */
	public boolean overlaps(Rect r) {
		return intersects(r);
	}

	/** Adds a new 3D point and returns its index. */
	public int addPoint(double x, double y, double z) {
		int offset = this.count * 3;
		// Capacity is not checked. Adding more points than the constructor allowed throws
		// ArrayIndexOutOfBoundsException.
		this.coords[offset] = x;
		this.coords[(offset + 1)] = y;
		this.coords[(offset + 2)] = z;
		return this.count++;
	}

	/** Updates the drawing color. */
	public void setColor(int c) {
		this.color = c;
	}

	/** Applies an external transform plus scaling and translation. */
	public void applyTransform(Transform parent, Point3D pos, double scale) {
		this.transform.identity();
		this.transform.multiply(parent);
		this.transform.scale(scale, scale, scale);
		this.transform.translate(pos.x, pos.y, pos.z);
		// Clearing the flag lets the next rebuild recompute; here "dirty" actually means
		// "transformed is current".
		this.dirty = false;
		refresh();
	}

	/** Rebuilds transformed coordinates when the transform has changed. */
	public void rebuild() {
		// The method skips work when the buffer is already current or there are no points.
		if ((this.dirty) || (this.count <= 0)) return;
		// The buffer only grows. Example: 8 points need 24 slots; a later 6-point shape reuses
		// those same 24.
		if ((this.bufferSize == 0) || (this.bufferSize < this.count * 3)) {
			this.bufferSize = (this.count * 3);
			this.transformed = new double[this.bufferSize];
		}
		this.transform.transformPoints(this.coords, this.transformed, this.count);
		this.dirty = true;
	}

	/** Sets the rendering mode (shape-specific semantics). */
	public void setMode(int m) {
		this.mode = m;
	}

	/** Returns the label shape; none by default. */
	public ChartTextShape getAnchor() {
		return null;
	}

	/** Returns the associated style. */
	public ChartStyle getTheme() {
		return this.theme;
	}

	/** Only a piece standing for a data item can be picked when highlighting is on. */
	public boolean isSelectable() {
		return this.theme != null;
	}

	/** Shifts all stored coordinates by the provided deltas. */
	public void shift(double dx, double dy) {
		if (this.coords == null) return;
		// The loop walks the whole capacity, so unused slots shift too. The z value is left
		// unchanged.
		for (int i = 0; i < this.capacity; i += 3) {
			this.coords[i] += dx;
			this.coords[(i + 1)] += dy;
		}
	}

	@Override
	protected String getCommandName() {
		return "RowTypeR3DCmd";
	}
}
