/*
 * Interpolates a cardinal spline through a fixed list of knots and either draws it on a BaseCanvas
 * or samples it into a point list. The constructors copy the first acount knot coordinates into xs
 * and ys, and tension shapes every segment. The drawing and sampling methods each walk the
 * segments between consecutive knots. For each segment they build a cubic from its two knots and
 * their outer neighbours, pick a step count from the knot distance, and evaluate the cubic at
 * evenly spaced t. strokeCurve and strokeCurveDashed wrap drawCurve or strokeDashes in canvas
 * state changes they undo afterwards, while sampleCurve and sampleClosedCurve append points to a
 * caller's list instead of drawing.
 */
package oz.util;

import app.core.Brush;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;

public class SplineCurve {
    /**
     * x and y of each knot, both of length count.
     */
    protected double[] xs;
    protected double[] ys;
    protected int count;
    /**
     * The tangent at each knot is tension times the vector between its two neighbours; the list
     * constructors default it to 0.5.
     */
    protected double tension;
    
    public SplineCurve(ObjectList sknots, int acount) {
        this((Point2[]) sknots.toArray(), acount, 0.5);
    }

    public SplineCurve(ObjectList sknots, int acount, double atension) {
        this((Point2[]) sknots.toArray(), acount, atension);
    }

    /**
     * Reads the first acount entries of sknots, so an acount above the array length throws
     * ArrayIndexOutOfBoundsException. An acount of 0 or 1 gives a curve that draws nothing.
     */
    public SplineCurve(Point2[] sknots, int acount, double atension) {
        count = acount;
        tension = atension;
        xs = new double[count];
        ys = new double[count];
        for (int i = 0; i < count; i++) {
            xs[i] = sknots[i].x;
            ys[i] = sknots[i].y;
        }
    }

    /**
     * Swaps in a stroke built from fg and alinewidth with no brush, and draws inside
     * saveState/restoreState. It then puts back the brush and stroked color the setters returned.
     */
    public void strokeCurve(BaseCanvas paint, int fg, double alinewidth) {
        StrokedColor ncolor = paint.createStrokeSet(alinewidth, fg, 0, 1);
        
        Brush pbrush = paint.setBrush(null);
        StrokedColor whatColor = paint.setStrokedColor(ncolor);
        
        paint.saveState();
        drawCurve(paint);
        paint.restoreState();
        
        paint.setBrush(pbrush);
        paint.setStrokedColor(whatColor);
    }

    /**
     * Same sequence as strokeCurve, drawing through strokeDashes with adivWidth-long dashes and
     * agapWidth-long gaps.
     */
    public void strokeCurveDashed(BaseCanvas paint, int fg, double alinewidth, double adivWidth, double agapWidth) {
        StrokedColor ncolor = paint.createStrokeSet(alinewidth, fg, 0, 1);
        
        Brush pbrush = paint.setBrush(null);
        StrokedColor whatColor = paint.setStrokedColor(ncolor);
        
        paint.saveState();
        strokeDashes(paint, adivWidth, agapWidth);
        paint.restoreState();
        
        paint.setBrush(pbrush);
        paint.setStrokedColor(whatColor);
    }
    
    /**
     * Open curve: count - 1 segments, each drawn with lineTo from t = 0 to t = 1, where the t = 0
     * point repeats the pen position.
     */
    protected void drawCurve(BaseCanvas paint) {
        if (count > 1) paint.moveTo(xs[0], ys[0]);
        for (int k = 0; k < count - 1; k++) {
            double xbb0;
            double ybb0;
            // The first segment has no knot before it, so its own start knot stands in and the
            // tangent there becomes tension times the step to the next knot. The last segment does
            // the same with its end knot below.
            if (k > 0) {
                xbb0 = xs[k - 1];
                ybb0 = ys[k - 1];
            }
            else {
                xbb0 = xs[k];
                ybb0 = ys[k];
            }
            double xbb1;
            double ybb1;
            if (k < count - 2) {
                xbb1 = xs[k + 2];
                ybb1 = ys[k + 2];
            }
            else {
                xbb1 = xs[k + 1];
                ybb1 = ys[k + 1];
            }
            double xb1 = xs[k + 1];
            double yb1 = ys[k + 1];
            double xb0 = xs[k];
            double yb0 = ys[k];
            // one sample per half unit of the larger axis distance
            int steps = (int) OZ.roundToLong(
                OZ.maxDouble(
                    OZ.absDouble(xb1 - xb0),
                    OZ.absDouble(yb1 - yb0)
                ) / 0.5
            );
            // Coincident knots round to 0 steps, and 1.0/0 would make t NaN at i = 0, so one step
            // is forced. Example: knots 10 apart in x and 3 in y give round(10 / 0.5) = 20 steps.
            if (steps == 0) steps = 1;
            // cubic coefficients of the segment between xb0 and xb1
            double ax = -tension * xbb0 + (2 - tension) * xb0 + (tension - 2) * xb1 + tension * xbb1;
            double bx = 2 * tension * xbb0 + (tension - 3) * xb0 + (3 - 2 * tension) * xb1 - tension * xbb1;
            double cx = -tension * xbb0 + tension * xb1;
            // At t = 0 the cubic equals the start knot, and at t = 1 the coefficients sum to the
            // end knot, so every segment passes through both knots.
            double dx = xb0;
            double ay = -tension * ybb0 + (2 - tension) * yb0 + (tension - 2) * yb1 + tension * ybb1;
            double by = 2 * tension * ybb0 + (tension - 3) * yb0 + (3 - 2 * tension) * yb1 - tension * ybb1;
            double cy = -tension * ybb0 + tension * yb1;
            double dy = yb0;
            for (int i = 0; i <= steps; i++) {
                // t runs 0, 1/steps, ..., 1 inclusive.
                double t = (1.0/steps * (double) i);
                double xt = ax * (t * t * t) + bx * (t * t) + cx * t + dx;
                double yt = ay * (t * t * t) + by * (t * t) + cy * t + dy;
                paint.lineTo(xt, yt);
            }
        }
    }

    /**
     * Uses the same segments and sampling as drawCurve, but measures the straight-line distance
     * between successive samples to switch between drawing and skipping.
     */
    protected void strokeDashes(BaseCanvas paint, double divWidth, double gapWidth) {
        if (divWidth == 0 || gapWidth == 0) {
            drawCurve(paint);
            return;
        }
        // Travelled length and the dash or gap mode carry over between segments, so dashes continue
        // across knots instead of restarting at each one.
        double divIncr = 0;
        // alternates between drawn dashes and skipped gaps by travelled length
        boolean divMode = true;
        if (count > 1) paint.moveTo(xs[0], ys[0]);
        for (int k = 0; k < count - 1; k++) {
            double xbb0;
            double ybb0;
            if (k > 0) {
                xbb0 = xs[k - 1];
                ybb0 = ys[k - 1];
            }
            else {
                xbb0 = xs[k];
                ybb0 = ys[k];
            }
            double xbb1;
            double ybb1;
            if (k < count - 2) {
                xbb1 = xs[k + 2];
                ybb1 = ys[k + 2];
            }
            else {
                xbb1 = xs[k + 1];
                ybb1 = ys[k + 1];
            }
            double xb1 = xs[k + 1];
            double yb1 = ys[k + 1];
            double xb0 = xs[k];
            double yb0 = ys[k];
            int steps = (int) OZ.roundToLong(
                OZ.maxDouble(
                    OZ.absDouble(xb1 - xb0),
                    OZ.absDouble(yb1 - yb0)
                ) / 0.5
            );
            if (steps == 0) steps = 1;
            double ax = -tension * xbb0 + (2 - tension) * xb0 + (tension - 2) * xb1 + tension * xbb1;
            double bx = 2 * tension * xbb0 + (tension - 3) * xb0 + (3 - 2 * tension) * xb1 - tension * xbb1;
            double cx = -tension * xbb0 + tension * xb1;
            double dx = xb0;
            double ay = -tension * ybb0 + (2 - tension) * yb0 + (tension - 2) * yb1 + tension * ybb1;
            double by = 2 * tension * ybb0 + (tension - 3) * yb0 + (3 - 2 * tension) * yb1 - tension * ybb1;
            double cy = -tension * ybb0 + tension * yb1;
            double dy = yb0;
            // A segment's first sample sits on its start knot, so its first step adds no length.
            double xtl = xb0;
            double ytl = yb0;

            for (int i = 0; i <= steps; i++) {
                double t = (1.0/steps * (double) i);
                double xt = ax * (t * t * t) + bx * (t * t) + cx * t + dx;
                double yt = ay * (t * t * t) + by * (t * t) + cy * t + dy;
                divIncr += Math.sqrt(((yt - ytl) * (yt - ytl)) + ((xt - xtl) * (xt - xtl)));
                if (divMode) {
                    paint.lineTo(xt, yt);
                    // Once the travelled length reaches divWidth, the counter resets and a gap
                    // starts. E.g. with samples 0.5 apart, divWidth 4 and gapWidth 2, dashes cover
                    // 8 steps and gaps 4.
                    if (!(divIncr < divWidth)) {
                        divIncr = 0;
                        divMode = false;
                    }
                }
                else {
                    if (!(divIncr < gapWidth)) {
                        divIncr = 0;
                        divMode = true;
                        // Moves the pen to the sample where the gap ends, so the next dash does
                        // not connect back across the gap.
                        paint.moveTo(xt, yt);
                    }
                }
                xtl = xt;
                ytl = yt;
            }
        }
    }

    /**
     * Closed curve: count segments, the last one joining xs[count-1] back to xs[0]. Neighbours
     * wrap around the ends, so tangents match where the loop closes.
     */
    public void sampleClosedCurve(ObjectList points) {
        if (count > 1) points.add(new Point2(xs[0], ys[0]));
        for (int k = 0; k < count; k++) {
            double xbb0;
            double ybb0;
            if (k > 0) {
                xbb0 = xs[k - 1];
                ybb0 = ys[k - 1];
            }
            else {
                // Wraps to the last knot. A single knot uses itself for every neighbour, so a
                // count of 1 yields two copies of that knot.
                if (count > 1) {
                    xbb0 = xs[count - 1];
                    ybb0 = ys[count - 1];
                }
                else {
                    xbb0 = xs[0];
                    ybb0 = ys[0];
                }
            }
            double xbb1;
            double ybb1;
            double xb1;
            double yb1;
            if (k < count - 1) {
                if (k < count - 2) {
                    xbb1 = xs[k + 2];
                    ybb1 = ys[k + 2];
                }
                else {
                    // The segment into the last knot uses xs[0] as the knot after it, and the
                    // closing segment below uses xs[1].
                    xbb1 = xs[0];
                    ybb1 = ys[0];
                }
                xb1 = xs[k + 1];
                yb1 = ys[k + 1];
            }
            else {
                if (count > 1) {
                    xbb1 = xs[1];
                    ybb1 = ys[1];
                }
                else {
                    xbb1 = xs[0];
                    ybb1 = ys[0];
                }
                xb1 = xs[0];
                yb1 = ys[0];
            }
            double xb0 = xs[k];
            double yb0 = ys[k];
            int steps = (int) OZ.roundToLong(
                OZ.maxDouble(
                    OZ.absDouble(xb1 - xb0),
                    OZ.absDouble(yb1 - yb0)
                ) / 0.5
            );
            if (steps == 0) steps = 1;
            double ax = -tension * xbb0 + (2 - tension) * xb0 + (tension - 2) * xb1 + tension * xbb1;
            double bx = 2 * tension * xbb0 + (tension - 3) * xb0 + (3 - 2 * tension) * xb1 - tension * xbb1;
            double cx = -tension * xbb0 + tension * xb1;
            double dx = xb0;
            double ay = -tension * ybb0 + (2 - tension) * yb0 + (tension - 2) * yb1 + tension * ybb1;
            double by = 2 * tension * ybb0 + (tension - 3) * yb0 + (3 - 2 * tension) * yb1 - tension * ybb1;
            double cy = -tension * ybb0 + tension * yb1;
            double dy = yb0;
            
            // Each segment adds its start knot and then samples t = 1/steps up to 1, ending on the
            // next knot.
            points.add(new Point2(xb0, yb0));
            
            for (int i = 1; i <= steps; i++) {
                double t = (1.0/steps * (double) i);
                double xt = ax * (t * t * t) + bx * (t * t) + cx * t + dx;
                double yt = ay * (t * t * t) + by * (t * t) + cy * t + dy;
                
                points.add(new Point2(xt, yt));
            }
        }
    }
    
    /**
     * Open-curve counterpart of sampleClosedCurve with drawCurve's end handling: count - 1
     * segments, and nothing is added when count is below 2.
     */
    public void sampleCurve(ObjectList points) {
        if (count > 1) points.add(new Point2(xs[0], ys[0]));
        for (int k = 0; k < count - 1; k++) {
            double xbb0;
            double ybb0;
            if (k > 0) {
                xbb0 = xs[k - 1];
                ybb0 = ys[k - 1];
            }
            else {
                xbb0 = xs[k];
                ybb0 = ys[k];
            }
            double xbb1;
            double ybb1;
            if (k < count - 2) {
                xbb1 = xs[k + 2];
                ybb1 = ys[k + 2];
            }
            else {
                xbb1 = xs[k + 1];
                ybb1 = ys[k + 1];
            }
            double xb1 = xs[k + 1];
            double yb1 = ys[k + 1];
            double xb0 = xs[k];
            double yb0 = ys[k];
            int steps = (int) OZ.roundToLong(
                OZ.maxDouble(
                    OZ.absDouble(xb1 - xb0),
                    OZ.absDouble(yb1 - yb0)
                ) / 0.5
            );
            if (steps == 0) steps = 1;
            double ax = -tension * xbb0 + (2 - tension) * xb0 + (tension - 2) * xb1 + tension * xbb1;
            double bx = 2 * tension * xbb0 + (tension - 3) * xb0 + (3 - 2 * tension) * xb1 - tension * xbb1;
            double cx = -tension * xbb0 + tension * xb1;
            double dx = xb0;
            double ay = -tension * ybb0 + (2 - tension) * yb0 + (tension - 2) * yb1 + tension * ybb1;
            double by = 2 * tension * ybb0 + (tension - 3) * yb0 + (3 - 2 * tension) * yb1 - tension * ybb1;
            double cy = -tension * ybb0 + tension * yb1;
            double dy = yb0;
            
            points.add(new Point2(xb0, yb0));
            
            for (int i = 1; i <= steps; i++) {
                double t = (1.0/steps * (double) i);
                double xt = ax * (t * t * t) + bx * (t * t) + cx * t + dx;
                double yt = ay * (t * t * t) + by * (t * t) + cy * t + dy;
                
                points.add(new Point2(xt, yt));
            }
        }
    }
}
