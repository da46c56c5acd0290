package app.client.shape.chart;

/** A point in the 3D space of the angled charts. */
public class Point3D {
	public double x, y, z;

	public Point3D() {
	}

	public Point3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
