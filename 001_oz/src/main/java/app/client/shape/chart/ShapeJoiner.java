package app.client.shape.chart;

import oz.client.Point2;

/**
 * Joins the two end caps of a cone-like bar into the body between them: the side from the start
 * cap's cut (first, second) to the end cap's cut (third, fourth). A missing cap gives both of its
 * cut points on the apex.
 */
public class ShapeJoiner {
	public static Polygon join(Polygon endCap, Polygon startCap, Point2 first, Point2 second, Point2 third, Point2 fourth) {
		return new Polygon(new Point2[] { new Point2(first.x, first.y), new Point2(third.x, third.y), new Point2(fourth.x, fourth.y),
				new Point2(second.x, second.y) }, 4);
	}
}
