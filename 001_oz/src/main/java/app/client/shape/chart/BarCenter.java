package app.client.shape.chart;

/**
 * Centre of the angled (3D) chart scene. The pieces of a layer are built around it; the first
 * piece of a layer being a centre, the layer turns every piece by the chart angles (20 degrees
 * across the width, 10 degrees down the height), moves it to the centre and orders the pieces
 * back to front before drawing.
 */
public class BarCenter extends ChartPiece {
	public double x;
	public double y;
	public double z;
	private final Transform view = new Transform();

	public BarCenter(double x, double y, double z) {
		super(null);
		this.x = x;
		this.y = y;
		this.z = z;
		// the height turns 10 degrees and the width 20 against the depth alone (neither takes a part of the
		// other), as drawBars and drawSpreadBars leave room for them
		view.rotateY(10.0);
		view.rotateX(-20.0);
		view.m10 = 0;
	}

	/** A centre at the same place, for another layer. */
	public BarCenter(BarCenter c) {
		this(c.x, c.y, c.z);
	}

	/** Projects the pieces of the list and sorts those after this one farthest (smallest z) first. */
	public void arrange(PieceList list) {
		Point3D pos = new Point3D(x, y, z);
		int n = list.size();
		for (int i = 0; i < n; i++)
			if (list.get(i) instanceof PolyShape)
				((PolyShape) list.get(i)).applyTransform(view, pos, 1.0);
		int first = list.indexOf(this) + 1;
		// insertion sort keeps pieces of equal depth in the order they were added
		for (int i = first + 1; i < n; i++) {
			Object item = list.get(i);
			double d = depthOf(item);
			int j = i - 1;
			while (j >= first && depthOf(list.get(j)) > d) {
				list.set(j + 1, list.get(j));
				j--;
			}
			list.set(j + 1, item);
		}
	}

	private static double depthOf(Object o) {
		return o instanceof PolyShape ? ((PolyShape) o).getSize() : 0.0;
	}
}
