/*
 * Turns Rect segments or point lists into spline curves and a chart polygon. buildSplines takes
 * each Rect's right-bottom corner as a knot and wraps runs of distinct knots in SplineCurve or
 * ClosedSpline objects. toChartSeries fits a tension 1.0 SplineCurve through points, samples it as
 * a closed loop and copies the samples into a Polygon. Both methods are static and share no state.
 */
package oz.util;

import app.core.ObjectList;
import oz.client.Point2;
import oz.client.Rect;
import app.client.shape.chart.Polygon;

public class CurveUtil {
    /**
     * Builds curves from the right-bottom corners of the Rect segments. When chained, a segment
     * whose top-left corner is not the previous end starts a new curve, and only curves with at
     * least two points are kept. An empty segment list yields an empty list in both paths.
     */
    public static ObjectList buildSplines(ObjectList segments, boolean chained, boolean closed) {
        ObjectList curves = new ObjectList(SplineCurve.class);
        SplineCurve curve = null;
        // Knot buffer, cleared and reused after each curve is built; the SplineCurve constructor
        // copies the coordinates into its own arrays.
        ObjectList spoints = new ObjectList(Point2.class);
        if (chained) {
            if (segments.size() < 1) return curves;
            Rect s = (Rect) segments.get(0);               
            double oldx = s.right;
            double oldy = s.bottom;
            spoints.add(new Point2(oldx, oldy));
            for (int i = 1; i < segments.size(); i++) {
                s = (Rect) segments.get(i);
                // a segment starting where the previous one ended continues the current curve
                if (oldx == s.left && oldy == s.top) {
                    // A zero-length segment only overwrites the last knot with an equal point, so
                    // no duplicate knot is added.
                    if (oldx == s.right && oldy == s.bottom) {
                        spoints.set(spoints.size() - 1, new Point2(s.right, s.bottom));
                    }
                    else spoints.add(new Point2(s.right, s.bottom));
                }
                else {
                    // Example: segments (0,0)-(1,1), (1,1)-(2,2), (3,3)-(4,4) give knots
                    // (1,1),(2,2). The third segment starts away from (2,2), so that curve is
                    // emitted and a run begins at (4,4), which is later dropped for having one
                    // knot.
                    if (spoints.size() > 1) {
                        if (closed) curve = new ClosedSpline(spoints, spoints.size());
                        else curve = new SplineCurve(spoints, spoints.size());
                        curves.add(curve);
                    }
                    spoints.clear();
                    spoints.add(new Point2(s.right, s.bottom));
                }
                oldx = s.right;
                oldy = s.bottom;
            }
            if (spoints.size() > 1) {
                if (closed) curve = new ClosedSpline(spoints, spoints.size());
                else curve = new SplineCurve(spoints, spoints.size());
                curves.add(curve);
            }
        }
        else {
            if (segments.size() < 1) return curves;
            // point is a mutable cursor on the last knot added, so copies of it go into the list.
            Point2 point = new Point2((
                (Rect) segments.elementAt(0)).right, ((Rect) segments.elementAt(0)).bottom
            );
            spoints.add(new Point2(point));
            for (int i = 1; i < segments.size(); i++) {
                // Only a changed corner adds a knot: ends (0,0),(0,0),(5,5) give two knots, and
                // this path makes at most one curve.
                if (point.x != ((Rect) segments.elementAt(i)).right ||
                    point.y != ((Rect) segments.elementAt(i)).bottom
                ) {
                    point.x = ((Rect) segments.elementAt(i)).right;
                    point.y = ((Rect) segments.elementAt(i)).bottom;
                    spoints.add(new Point2(point));
                }
            }
            if (spoints.size() > 1) {
                if (closed) curve = new ClosedSpline(spoints, spoints.size());
                else curve = new SplineCurve(spoints, spoints.size());
                curves.add(curve);
            }
        }
        return curves;
    }
    
    public static Polygon toChartSeries(ObjectList segments)
    {
        SplineCurve splineCurve = new SplineCurve(segments, segments.size(), 1.0);
        ObjectList strings = new ObjectList(Point2.class);
        // Sampling wraps from the last knot back to the first, so the polygon outlines the closed
        // curve.
        splineCurve.sampleClosedCurve(strings);
        Point2[] sknots = null;
        int sknotCount = strings.size();
        sknots = new Point2[sknotCount];
        for (int index = 0; index < sknotCount; ++index) {
            sknots[index] = (Point2) strings.get(index);
        }
        return new Polygon(sknots, sknots.length);
    }
}
