package oz.viewer.layout;

/**
 * Four outer edges and three inner edges, all stored as doubles.
 */
public class Geometry
{
	public double left;
	public double top;
	public double right;
	public double bottom;
	public double innerLeft;
	public double innerTop;
	public double innerRight;
	/** a point: for a location lookup the coordinates found */
	public double x;
	public double y;
}
