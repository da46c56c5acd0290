/*
 * Radar grid shape names as strings: Polygon and Circle.
 */
package oz.client.shape.cmd;

public class RadarGridTypeConst {
	public static final String Polygon = "Polygon";
	public static final String Circle = "Circle";
}
