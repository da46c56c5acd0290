package oz.util;

import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;

/**
 * Spline through the knots taken as a loop: the last knot joins back to the first, and the
 * neighbours of the end knots wrap around, as in SplineCurve.sampleClosedCurve.
 */
public class ClosedSpline extends SplineCurve {

    public ClosedSpline(ObjectList sknots, int acount) {
        super(sknots, acount);
    }

    @Override
    protected void drawCurve(BaseCanvas paint) {
        ObjectList points = new ObjectList(oz.client.Point2.class);
        sampleClosedCurve(points);
        for (int i = 0; i < points.size(); i++) {
            oz.client.Point2 p = (oz.client.Point2) points.get(i);
            if (i == 0) paint.moveTo(p.x, p.y);
            else paint.lineTo(p.x, p.y);
        }
    }

    @Override
    public void sampleCurve(ObjectList points) {
        sampleClosedCurve(points);
    }
}
