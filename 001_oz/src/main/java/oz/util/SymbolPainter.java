/*
 * Draws one marker symbol centred on (cx, cy) in two passes: the first switch picks a brush and
 * pen for the type, and the second switch draws that type's geometry. Each selectBrush or
 * selectPen call returns the brush or pen it replaces, which is kept so the final lines can put it
 * back. Types outside the listed cases select nothing and draw nothing. Filled and outline
 * variants share geometry, e.g. 1 and 18 both draw a square.
 */
package oz.util;

import app.core.Brush;
import app.core.OZ;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;

/**
 * Paints one symbol shape onto a canvas. A brush and pen are selected
 * for the symbol type and the previously selected ones are restored
 * afterwards. Inputs:
 *
 *   g            target canvas
 *   annotType    symbol type
 *   cx, cy       shape center in canvas coordinates
 *   size         shape diameter / total dimension
 *   hasFill      true if the shape gets a fill brush
 *   fillRgb      fill color, also used for the pens of some types
 *   alpha        color of the default pen
 *   arrowSize    inner rectangle inset (type 26 only)
 */
public class SymbolPainter {

    public static void paint(BaseCanvas g,
                             int annotType,
                             double cx, double cy, double size,
                             boolean hasFill, int fillRgb, int alpha,
                             double arrowSize) {
        // The saved previous brush or pen may itself be null, so these flags, not a null check,
        // decide whether anything is restored at the end.
        Brush prevB = null;
        StrokedColor prevP = null;
        boolean hasPrevB = false;
        boolean hasPrevP = false;
        switch (annotType) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 16:
            case 17:
            case 24:
                if (hasFill) {
                    prevB = g.selectBrush(g.createColor(fillRgb));
                    hasPrevB = true;
                } else {
                    prevB = g.selectBrush((Brush) null);
                    hasPrevB = true;
                }
                prevP = g.selectPen(g.createStroke(1.0, alpha));
                hasPrevP = true;
                break;
            // If no pen can be made, this returns before anything is selected, so there is nothing
            // to restore.
            case 2:
            case 7:
            case 9:
                {
                    StrokedColor pc = g.createStroke(1.0, alpha);
                    if (pc == null) return;
                    prevB = g.selectBrush((Brush) null);
                    hasPrevB = true;
                    prevP = g.selectPen(pc);
                    hasPrevP = true;
                    break;
                }
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 25:
                // Outline only.
                prevB = g.selectBrush((Brush) null);
                hasPrevB = true;
                prevP = g.selectPen(g.createStroke(1.0, alpha));
                hasPrevP = true;
                break;
            case 23:
                // White outer square; the inner square is filled below.
                prevB = g.selectBrush(g.createOpaqueColor(OZ.rgb(255, 255, 255)));
                hasPrevB = true;
                prevP = g.selectPen(g.createStroke(1.0, alpha));
                hasPrevP = true;
                break;
            // Unlike the other cases, the brush is selected before the pen is built, so a null pen
            // must put the old brush back before returning.
            case 26:
                {
                    prevB = g.selectBrush(g.createOpaqueColor(fillRgb));
                    hasPrevB = true;
                    StrokedColor pc = g.createStroke(1.0, fillRgb);
                    if (pc == null) {
                        if (hasPrevB) g.selectBrush(prevB);
                        return;
                    }
                    prevP = g.selectPen(pc);
                    hasPrevP = true;
                    break;
                }
            // These two chevrons are stroked in the fill colour rather than the alpha pen colour.
            case 27:
            case 28:
                {
                    StrokedColor pc = g.createStroke(1.0, fillRgb);
                    if (pc == null) return;
                    prevB = g.selectBrush((Brush) null);
                    hasPrevB = true;
                    prevP = g.selectPen(pc);
                    hasPrevP = true;
                    break;
                }
            // Unknown types leave both flags false, so the canvas is left untouched.
            default:
                break;
        }
        // Shape geometry for the type.
        switch (annotType) {
            case 1:
            case 18:
                // The four arguments are the opposite corners, so a size of 6 at cx = 10 spans x
                // from 7 to 13.
                g.drawRect(cx - size/2, cy - size/2, cx + size/2, cy + size/2);
                break;

            case 2:
            case 7: {
                // Diagonal cross; type 2 adds a vertical stroke.
                g.beginPath();
                g.moveTo(cx - size/2, cy - size/2);
                g.lineTo(cx + size/2, cy + size/2);
                g.moveTo(cx - size/2, cy + size/2);
                g.lineTo(cx + size/2, cy - size/2);
                if (annotType == 2) {
                    g.moveTo(cx, cy - size/2);
                    g.lineTo(cx, cy + size/2);
                }
                g.endPath();
                break;
            }

            case 3:
            case 19:
                g.drawEllipse(cx - size/2, cy - size/2, cx + size/2, cy + size/2);
                break;

            case 4:
            // Equilateral triangle of side size whose centroid sits at cy: for size 6 the base
            // lies about 1.73 below cy and the apex about 3.46 above it.
            case 20: {
                // Upward-pointing triangle.
                Point2 pts[] = new Point2[] {
                    new Point2(cx - size/2, cy + size / (2.0 * Math.sqrt(3.0))),
                    new Point2(cx + size/2, cy + size / (2.0 * Math.sqrt(3.0))),
                    new Point2(cx,          cy - size / Math.sqrt(3.0)),
                };
                g.drawPolygon(pts, 3);
                break;
            }

            case 5:
            case 21: {
                // Diamond.
                Point2 pts[] = new Point2[] {
                    new Point2(cx,          cy - size/2),
                    new Point2(cx - size/2, cy),
                    new Point2(cx,          cy + size/2),
                    new Point2(cx + size/2, cy),
                };
                g.drawPolygon(pts, 4);
                break;
            }

            // A flat ellipse the full width of size and only 2 units tall.
            case 6:
                g.drawEllipse(cx - size/2, cy - 1.0, cx + size/2, cy + 1.0);
                break;

            // Same flat ellipse narrowed to 70% of size.
            case 8:
                g.drawEllipse(cx - size/2 * 0.7, cy - 1.0, cx + size/2 * 0.7, cy + 1.0);
                break;

            case 9: {
                // Plus shape.
                g.beginPath();
                g.moveTo(cx - size/2, cy);
                g.lineTo(cx + size/2, cy);
                g.moveTo(cx, cy + size/2);
                g.lineTo(cx, cy - size/2);
                g.endPath();
                break;
            }

            case 17:
            case 22: {
                // Downward-pointing triangle.
                Point2 pts[] = new Point2[] {
                    new Point2(cx - size/2, cy - size / (2.0 * Math.sqrt(3.0))),
                    new Point2(cx + size/2, cy - size / (2.0 * Math.sqrt(3.0))),
                    new Point2(cx,          cy + size / Math.sqrt(3.0)),
                };
                g.drawPolygon(pts, 3);
                break;
            }

            case 23:
                // The outer square has half-side 2/3 of size, so size 9 spans ±6 around the centre
                // and the inner square spans ±3.
                g.drawRect(cx - size*2.0/3.0, cy - size*2.0/3.0,
                    cx + size*2.0/3.0, cy + size*2.0/3.0);
                // Reselecting the saved brush first makes the next selectBrush return that same
                // saved brush, so the restore at the end still gets the caller's brush.
                if (hasPrevB) g.selectBrush(prevB);
                Brush tmpB = g.createColor(fillRgb);
                if (tmpB == null) return;
                prevB = g.selectBrush(tmpB);
                hasPrevB = true;
                g.drawRect(cx - size/3.0, cy - size/3.0,
                    cx + size/3.0, cy + size/3.0);
                break;

            case 24:
            case 25: {
                // Five-point star: alternate between outer and inner radius.
                g.beginPath();
                g.moveTo(cx, cy - size/2);
                // The step is a tenth of a turn (36 degrees), giving ten points that alternate
                // between the outer and inner radius.
                double step = 0.6283185307179586;
                double outer = size/2;
                // The inner radius is outer × sin(18°)/sin(54°), about 0.382 of the outer radius,
                // which puts inner points on the lines between outer tips.
                double inner = size/2 * (Math.sin(0.3141592653589793) / Math.sin(0.9424777960769379));
                for (int v=1;v<10;v++) {
                    double r = (v%2 == 0) ? outer : inner;
                    double angle = step*v;
                    // Angles are measured clockwise from straight up, so sine gives x and the
                    // negated cosine gives y in canvas coordinates.
                    g.lineTo(cx + r*Math.sin(angle), cy - r*Math.cos(angle));
                }
                // The last point is the top tip where the path started, which closes the outline.
                g.lineTo(cx, cy - outer);
                g.closePath();
                g.endPath();
                break;
            }

            case 26:
                // Filled outer square with a white inner square inset by arrowSize.
                g.drawRect(cx - size*2.0/3.0, cy - size*2.0/3.0,
                    cx + size*2.0/3.0, cy + size*2.0/3.0);
                // Same restore-then-select order as type 23, so the saved brush survives for the
                // final restore.
                if (hasPrevB) g.selectBrush(prevB);
                Brush t5Resource = g.createOpaqueColor(OZ.rgb(255, 255, 255));
                if (t5Resource == null) return;
                prevB = g.selectBrush(t5Resource);
                hasPrevB = true;
                // The inner square is drawn only while arrowSize < size/2 + 1; for size 6 the
                // outer half-side is 4, so arrowSize 3.9 leaves an inner half-side of 0.1 and
                // arrowSize 4 skips it.
                if (arrowSize - 1.0 < size/2.0)
                    g.drawRect(cx - size*2.0/3.0 + arrowSize,
                                   cy - size*2.0/3.0 + arrowSize,
                                   cx + size*2.0/3.0 - arrowSize,
                                   cy + size*2.0/3.0 - arrowSize);
                break;

            case 27:
            case 28: {
                // Chevron pointing left (27) or right (28).
                g.beginPath();
                // x = size × (1 − √3/2), about 0.134 × size; for size 10 it is about 1.34, and xl
                // of about 0.67 pulls the tips in from the bounding square's edges.
                double x = size - Math.sqrt(Math.pow(size, 2) - Math.pow(size/2, 2));
                double xl  = x / 2.0;
                if (annotType == 27) {
                    g.moveTo(cx + size/2 - xl, cy - size/2);
                    g.lineTo(cx - size/2 + xl, cy);
                    g.lineTo(cx + size/2 - xl, cy + size/2);
                } else {
                    g.moveTo(cx - size/2 + xl, cy - size/2);
                    g.lineTo(cx + size/2 - xl, cy);
                    g.lineTo(cx - size/2 + xl, cy + size/2);
                }
                g.endPath();
                break;
            }

            default:
                break;
        }

        // Restores run after every drawn type, including the ones that swapped brushes mid-draw.
        if (hasPrevB) g.selectBrush(prevB);
        if (hasPrevP) g.selectPen(prevP);
    }

}
