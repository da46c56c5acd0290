/*
 * Draws straight dashed, dotted, outlined and phase-continued lines onto a BaseCanvas, choosing a
 * diagonal, vertical or horizontal helper for each call by comparing the endpoint coordinates.
 * drawStyledLine builds thick bands from rectangles, polygons or circles; drawShadowedLine and
 * dashAlongLine emit moveTo/lineTo pieces; drawDashedLine emits arcTo/quadTo pieces and strokes
 * them itself; drawCappedLine emits rectangles and polygons centered on the line; drawArrow draws
 * an outline that returns to its start. The dashing helpers walk a distance j from the start in
 * steps of dash+gap (dot helpers step gap+width), then either fit one last full dash or draw the
 * partial remainder. The class holds no state: callers pass all geometry and style, and the canvas
 * carries any path, clip or pen state between calls.
 */
package oz.util;

import app.core.Brush;
import app.core.OZ;
import app.core.StrokedColor;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;

public class LineRenderer {

    /**
     * Picks a helper from the endpoint geometry and linestyle, where 0 means dashes and 1 means
     * dots. A diagonal whose horizontal extent is no more than width is drawn as a vertical line
     * at x1 from y1 to y2, with x2 dropped. One whose vertical extent is no more than width is
     * drawn as a horizontal line at y1. For example, (0,0)-(3,100) with width 5 becomes a vertical
     * line at x 0 from y 0 to 100. In those two narrow cases any linestyle other than 0 gives
     * dots. For axis-aligned lines a linestyle other than 0 or 1 draws nothing. Coincident
     * endpoints take the vertical branch.
     */
    public static void drawStyledLine( BaseCanvas g, double x1, double y1, double x2, double y2, double dash, double gap, double width, 
									   int color, int opacity, int linestyle ) {
        // Diagonal lines
        if( x1 != x2 && y1 != y2 ) {
            // not wider than the line: drawn as a vertical line
            if( width >= OZ.absDouble( x2 - x1 ) ) {
                if( linestyle == 0 ) {
                    fillDashedVerticalLine( g, x1, y1, y2, dash, gap, width, color, opacity );
                } else {
                    drawDottedVerticalLine( g, x1, y1, y2, dash, gap, width, color, opacity );
                }
            } else if( width >= OZ.absDouble( y2 - y1 ) ) { // drawn as a horizontal line
                if( linestyle == 0 ) {
                    fillDashedHorizontalLine( g, x1, x2, y1, dash, gap, width, color, opacity );
                } else {
                    drawDottedHorizontalLine( g, x1, x2, y1, dash, gap, width, color, opacity );
                }
            } else {
                // Wide diagonal: the helper adds its pieces between pushClip/beginPath here and
                // setMode/popClip below, so one setMode call with the packed color follows all of
                // them. A linestyle other than 0 or 1 adds no pieces.
                g.pushClip();
                g.beginPath();
                if( linestyle == 0 ) {
                    strokeThickDashes( g, x1, y1, x2, y2, dash, gap, width );
                } else if( linestyle == 1 ) {
                    strokeThickDots( g, x1, y1, x2, y2, dash, gap, width );
                }
                // Packs opacity into the top byte and the RGB of color into the low 24 bits. <<
                // binds tighter than &, so only the low 8 bits of opacity survive. For example,
                // opacity 128 with color 0x112233 gives 0x80112233, and opacity 300 (0x12C) gives
                // top byte 0x2C.
                g.setMode( (opacity << 24 & 0xff000000 ) | (color & 0xffffff) );
                g.popClip();
            }
        }
        // Horizontal and vertical lines
        else if( x1 == x2 ) { // vertical
            if( linestyle == 0 ) {
                fillDashedVerticalLine( g, x1, y1, y2, dash, gap, width, color, opacity );
            } else if( linestyle == 1 ) {
                drawDottedVerticalLine( g, x1, y1, y2, dash, gap, width, color, opacity );
            }
        } else if( y1 == y2 ) { // horizontal
            if( linestyle == 0 ) {
                fillDashedHorizontalLine( g, x1, x2, y1, dash, gap, width, color, opacity );
            } else if( linestyle == 1 ) {
                drawDottedHorizontalLine( g, x1, x2, y1, dash, gap, width, color, opacity );
            }
        }
    }

    /**
     * <pre>
     * 
     *       2-------3
     *      /   k   /|
     *     0-------1 |
     *     |       | |
     *     | /  k  | |
     *     |/      |/
     *     /-------/
     *    | |     | |
     *    | | k   | |----&gt;(G)
     *    | |     | |
     *    | /-----| /
     *    |/      |/
     *   (B)------+----&gt; (A)
     * 
     * </pre>
     */
    private static void strokeThickDashes( BaseCanvas g, final double x1, final double y1, final double x2, final double y2, 
    									   final double dash, final double gap, final double width ) {
        double ax, ay, gx, gy;
        // a is the left end, g the right end
        if( x1 > x2 ) {
            ax = x2; ay = y2;
            gx = x1; gy = y1;
        } else {
            ax = x1; ay = y1;
            gx = x2; gy = y2;
        }

        double dx = Math.abs( x2 - x1 );
        double dy = Math.abs( y2 - y1 );
        double hyp = Math.sqrt( dx * dx + dy * dy );
        // theta is -1 when y falls as x rises from the left end (the signed deltas have opposite
        // signs) and +1 otherwise. It restores the sign that the absolute dy and ky below drop.
        int theta = ((x2 - x1) * (y2 - y1) < 0) ? -1 : 1;
        double k0x = ax, k0y = ay;
        // xf and yf split width in proportion to the line's extents. With a=(0,0), g=(30,40) and
        // width 5, hyp is 50, xf is 3 and yf is 4.
        double xf = width * dx / hyp;
        double yf = width * dy / hyp;
        double p0x, p0y, p1x, p1y, p2x, p2y, p3x, p3y;
        // Builds the band's corners: p0 and p2 at the left end, p1 and p3 at the right end, each
        // offset along one axis by xf or yf. For either theta, the edges p0-p1 and p2-p3 come out
        // equal as vectors, so one step along p0-p1 moves both sides alike. In the example above,
        // theta +1 gives p0=(4,0), p1=(30,37), p2=(0,3) and p3=(26,40).
        if( theta < 0 ) {
            p0x = ax; p0y = ay - xf;
            p1x = gx - yf; p1y = gy;
            p2x = ax + yf; p2y = ay;
            p3x = gx; p3y = gy + xf;
        } else {
            p0x = ax + yf; p0y = ay;
            p1x = gx; p1y = gy - xf;
            p2x = ax; p2y = ay + xf;
            p3x = gx - yf; p3y = gy;
        }
        // kx and ky are the extents of edge p0-p1 and kh is its length. A walk distance j maps to
        // a point as p + (kx, theta*ky) * j / kh. In the example, kh is about 45.2.
        double kx = p1x - p0x;
        double ky = Math.abs( p1y - p0y );
        double kh = Math.sqrt( kx * kx + ky * ky );

        double j = 0;
        Point2 kp[] = new Point2[4];
        // With a positive dash and gap, each pass adds one quadrilateral from distance j to j+dash
        // on both edges, then skips gap. If a full dash still fits after the loop, p1 and p3 are
        // pulled back to that dash's end, so the closing polygon below is exactly one dash long
        // and the tail, shorter than gap, stays blank. With dash or gap not positive, j stays 0
        // and the closing polygon spans the whole band.
        if( gap > 0 && dash > 0 ) {
            while( j <= (kh - gap - dash) ) {
                kp[0] = new Point2( p0x + kx * j / kh, p0y + theta * ky * j / kh );
                kp[1] = new Point2( p2x + kx * j / kh, p2y + theta * ky * j / kh );
                double end = j + dash;
                kp[2] = new Point2( p2x + kx * end / kh, p2y + theta * ky * end / kh );
                kp[3] = new Point2( p0x + kx * end / kh, p0y + theta * ky * end / kh );
                g.drawPolygon( kp, 4 );
                j = end + gap;
            }
            if( j <= (kh - dash) ) { // room for one last full dash
                double end = j + dash;
                p3x = p2x + kx * end / kh;
                p3y = p2y + theta * ky * end / kh;
                p1x = p0x + kx * end / kh;
                p1y = p0y + theta * ky * end / kh;
                j = end - dash;
            }
        }

        // The closing polygon runs from distance j on both edges to p3 and p1, which are the
        // band's far corners unless moved above.
        kp[0] = new Point2( p0x + kx * j / kh, p0y + theta * ky * j / kh );
        kp[1] = new Point2( p2x + kx * j / kh, p2y + theta * ky * j / kh );
        kp[2] = new Point2( p3x, p3y );
        kp[3] = new Point2( p1x, p1y );

        // Skips the closing polygon when its start on edge p0-p1 already coincides with p1
        // (kp[3]), that is, when the walk ended exactly at the far end.
        if( kp[0].x != kp[3].x || kp[0].y != kp[3].y ) {
            g.drawPolygon( kp, 4 );
        }
    }

    /**
     * Places circles of diameter width along the diagonal from the left endpoint a, stepping
     * gap+width. The walk direction is (kx, theta*ky)/kh, where kx and ky are the extents
     * shortened by width; each circle's center sits half a width from the walk point in x, and
     * half a width in y in theta's direction. Example: a=(0,0), g=(40,30), width 10 and gap 5 give
     * kx 30, ky 20 and kh about 36.06. The loop runs while j <= 21.06, placing dots at j 0 and 15,
     * and the final dot lands at j 30.
     */
    private static void strokeThickDots( BaseCanvas g, final double x1, final double y1, final double x2, final double y2, 
    									 final double dash, final double gap, final double width ) {
        double ax, ay, gx, gy;
        // a is the left end, g the right end
        if( x1 > x2 ) {
            ax = x2; ay = y2;
            gx = x1; gy = y1;
        } else {
            ax = x1; ay = y1;
            gx = x2; gy = y2;
        }
        int theta = ((x2 - x1) * (y2 - y1) < 0) ? -1 : 1;
        double kx = gx - ax - width;
        double ky = Math.abs( gy - ay ) - width;
        double kh = Math.sqrt( kx * kx + ky * ky );
        double j = 0;
        Point2 kp = new Point2();
        if( width > 0 ) {
            while( j <= kh - gap - width ) {
                kp.x = ax + j * kx / kh;
                kp.y = ay + theta * j * ky / kh;
                // Each dot is its own subpath: arcTo to the circle's rightmost point, a full 2*PI
                // sweep, then endPath.
                if( theta < 0 ) {
                    g.arcTo( kp.x + width, kp.y - width / 2 );
                    g.drawArcSweep( kp.x + width / 2, kp.y - (width / 2), width / 2, 0, 2 * Math.PI, false );
                    g.endPath();
                } else {
                    g.arcTo( kp.x + width, kp.y + width / 2 );
                    g.drawArcSweep( kp.x + width / 2, kp.y + width / 2, width / 2, 0, 2 * Math.PI, false );
                    g.endPath();
                }
                j += gap + width;
            }
        }
        // One more dot is added at the last j every time. When width is not positive the loop is
        // skipped and this dot sits at a itself.
        kp.x = ax + j * kx / kh;
        kp.y = ay + theta * j * ky / kh;
        if( theta < 0 ) {
            g.arcTo( kp.x + width, kp.y - width / 2 );
            g.drawArcSweep( kp.x + width / 2, kp.y - width / 2, width / 2, 0, 2 * Math.PI, false );
            g.endPath();
        } else {
            g.arcTo( kp.x + width, kp.y + width / 2 );
            g.drawArcSweep( kp.x + width / 2, kp.y + width / 2, width / 2, 0, 2 * Math.PI, false );
            g.endPath();
        }
    }

    /**
     * Draws a dashed vertical band as strokeRect calls between pushClip/beginPath and
     * setMode/popClip. The rectangles start at x1, are width wide, and run from the smaller to the
     * larger y. Example with y 0 to 25, dash 6 and gap 4: the loop runs while j <= 15 and adds
     * dashes at 0-6 and 10-16. j then becomes 20, a full dash no longer fits (20 > 19), and the
     * final rectangle is the partial piece 20-25.
     */
    private static void fillDashedVerticalLine( BaseCanvas g, double x1, double y1, double y2, double dash, double gap, double width, 
    										    int color, int opacity ) {
        double ay1 = y1, at1 = y2;
        if( y1 > y2 ) {
            ay1 = y2;
            at1 = y1;
        }
        double j = ay1;
        g.pushClip();
        g.beginPath();
        if( (gap > 0) && (dash > 0) ) {
            while( j <= at1 - dash - gap ) { // room for a dash and the gap after it
                g.strokeRect( x1, j, width, dash );
                j += dash + gap;
            }
            // Pulling at1 back to the end of a full last dash makes the unconditional rectangle
            // below exactly one dash long and leaves the tail, shorter than gap, blank.
            if( j <= at1 - dash ) { // room for one last full dash
                at1 = j + dash;
            }
        }
        // This call always runs, so when the walk ends exactly at at1 it gets height 0; for
        // example, y 0 to 30 with dash 6 and gap 4 ends with j at 30. With dash or gap not
        // positive, j stays at the start and this one rectangle covers the whole line.
        g.strokeRect( x1, j, width, at1 - j );
        g.setMode( (opacity << 24 & 0xff000000 ) | (color & 0xffffff) );
        g.popClip();
    }

    /**
     * Horizontal counterpart of fillDashedVerticalLine: rectangles start at y1, are width tall,
     * and run from the smaller to the larger x with the same dash, gap and last-dash rules.
     */
    private static void fillDashedHorizontalLine( BaseCanvas g, double x1, double x2, double y1, double dash, double gap, double width, 
    											  int color, int opacity ) {
        double ax1 = x1, ax2 = x2;
        if( x1 > x2 ) {
            ax1 = x2;
            ax2 = x1;
        }
        double j = ax1;
        g.pushClip();
        g.beginPath();
        if( (gap > 0) && (dash > 0) ) {
            while( j <= ax2 - gap - dash ) { // room for a dash and the gap after it
                g.strokeRect( j, y1, dash, width );
                j += dash + gap;
            }
            if( j <= ax2 - dash ) { // room for one last full dash
                ax2 = j + dash;
            }            
        }
        g.strokeRect( j, y1, ax2 - j, width );
        g.setMode( (opacity << 24 & 0xff000000 ) | (color & 0xffffff) );
        g.popClip();
    }

    /**
     * Draws dots of diameter width down a vertical line, each circle centered at x1+width/2 and
     * stepping gap+width from the smaller y. Each dot is its own arcTo/sweep/endPath subpath.
     * Example with y 0 to 50, width 10 and gap 5: the loop places dots at 0, 15 and 30 (while j <=
     * 35) and j becomes 45. Since 45 > 40, no final dot fits.
     */
    private static void drawDottedVerticalLine( BaseCanvas g, double x1, double y1, double y2, double dash, double gap, double width, 
    										    int color, int opacity ) {
        double ay1 = y1, at1 = y2;
        if( y1 > y2 ) {
            ay1 = y2;
            at1 = y1;
        }
        double j = ay1;
        g.pushClip();
        g.beginPath();
        if( width > 0 ) {
            while( j <= at1 - gap - width ) {
                g.arcTo( x1 + width, j + width / 2 );
                g.drawArcSweep( x1 + width / 2, j + width / 2, width / 2, 0, Math.PI * 2, false );
                j += gap + width;
                g.endPath();
            }
            if( j <= at1 - width ) {
                at1 = j + width;
            }
        }
        // A final dot is drawn exactly when at least width remains after j. The at1 adjustment
        // above does not change the outcome of this test.
        if( j <= at1 - width ) {
            g.arcTo( x1 + width, j + width / 2 );
            g.drawArcSweep( x1 + width / 2, j + width / 2, width / 2, 0, Math.PI * 2, false );
            g.endPath();
        }
        g.setMode( (opacity << 24 & 0xff000000 ) | (color & 0xffffff) );
        g.popClip();
    }

    /**
     * Horizontal counterpart of drawDottedVerticalLine: circles are centered at y1+width/2 and
     * step gap+width from the smaller x, with the same final-dot rule.
     */
    private static void drawDottedHorizontalLine( BaseCanvas g, double x1, double x2, double y1, double dash, double gap, double width, 
    											  int color, int opacity ) {
        double ax1 = x1, ax2 = x2;
        if( x1 > x2 ) {
            ax1 = x2;
            ax2 = x1;
        }
        double j = ax1;
        g.pushClip();
        g.beginPath();
        if( width > 0 ) {
            while( j <= ax2 - gap - width ) {
                g.arcTo( j + width, y1 + width / 2 );
                g.drawArcSweep( j + width / 2, y1 + width / 2, width / 2, 0, Math.PI * 2, false );
                j += gap + width;
                g.endPath();
            }
            if( j <= ax2 - width ) {
                ax2 = j + width;
            }
        }
        if( j <= ax2 - width ) {
            g.arcTo( j + width, y1 + width / 2 );
            g.drawArcSweep( j + width / 2, y1 + width / 2, width / 2, 0, Math.PI * 2, false );
            g.endPath();
        }
        g.setMode( (opacity << 24 & 0xff000000 ) | (color & 0xffffff) );
        g.popClip();
    }

    /**
     * <PRE>
     *                 /
     *         y1-----/--
     *               /   |
     *              /    |
     *            /0     |
     *        1---/      |
     *      / |  /       |
     *     /  | /        |
     *   2    |/         |
     *  /  |  /          |
     * /   | /       
     * ----x2
     * |     
     * |
     * x1
     * </PRE>
     */
    public static void drawShadowedLine( BaseCanvas g, double x1, double y1, double x2, double y2, double dash, double gap, 
    									 double lw, int lc ) {
    	// stogo and stn keep the brush and stroke in place before the swap, so they can be put
    	// back once the path is built. Both stay null when lw is negative and nothing is swapped.
    	Brush stogo = null;
    	StrokedColor stn = null;
        // A negative lw leaves the canvas brush and stroke as they are. Otherwise a stroke of
        // width lw and color lc is applied and the brush is swapped for null.
        if( lw >= 0 ) {
            StrokedColor st = g.createStrokeNoShadow( lw, lc );
            stogo = g.swapBrush( null );
            stn = g.applyStroke( st );
        }
        // saveState/restoreState bracket only the path building. The stroke and brush are restored
        // after restoreState, in the reverse of the order they were set.
        g.saveState();
        // Diagonal line
        if( x1 != x2 && y1 != y2 ) {
            strokeDashedPath( g, x1, y1, x2, y2, dash, gap );
        } else if( x1 == x2 ) {
            strokeDashedVertical( g, x1, y1, y2, dash, gap );
        } else if( y1 == y2 ) {
            strokeDashedHorizontal( g, x1, x2, y1, dash, gap );
        }        
        g.restoreState();
        if( lw >= 0 ) {
            g.applyStroke( stn );
            g.swapBrush( stogo );
        }
    }
    
    /**
     * Adds moveTo/lineTo pieces of length dash along a diagonal, starting from the left endpoint
     * a. k0 holds the start of the next piece, and theta gives the y direction as in
     * strokeThickDashes. Example with a=(0,0), g=(30,40) (hyp 50), dash 10 and gap 10: pieces
     * cover distances 0-10 and 20-30, and the walk stops at j 40. A full dash fits (40 <= 40), so
     * g is set to distance 50 and the piece from 40 to 50 is drawn.
     */
    private static void strokeDashedPath( BaseCanvas g, double x1, double y1, double x2, double y2, double dash, double gap ) {
        // swap so that a is the left end
        double ax = x1, ay = y1, gx = x2, gy = y2; 
        if( x1 > x2 ) {
            ax = x2; ay = y2;
            gx = x1; gy = y1;
        }
        double k0x = ax, k0y = ay;
        double dx = Math.abs( x2 - x1 );
        double dy = Math.abs( y2 - y1 );
        double hyp = Math.sqrt( dx * dx + dy * dy );
        int theta = ((x2 - x1) * (y2 - y1) < 0) ? -1 : 1;
        double j = 0;
        if( gap > 0 && dash > 0 ) {
            while( j <= hyp - gap - dash ) {
                g.moveTo( k0x, k0y );
                g.lineTo( ax + dx * (j + dash) / hyp, ay + theta * dy * (j + dash) / hyp  );
                k0x = ax + dx * (j + dash + gap) / hyp;
                k0y = ay + theta * dy * (j + dash + gap) / hyp;
                j = j + dash + gap;
            }           
            // Moves the end to the close of one last full dash, so the tail after it, shorter than
            // gap, stays empty.
            if( j <= hyp - dash ) {
                gx = ax + dx * (j + dash) / hyp;
                gy = ay + theta * dy * (j + dash) / hyp;
            }
        }
        // Skips a zero-length piece when the walk ends exactly at g. With dash or gap not
        // positive, this draws the whole line from a to g.
        if( k0x != gx || k0y != gy ) { // draw what is left
            g.moveTo( k0x, k0y );
            g.lineTo( gx, gy );
        }
    }

    /**
     * Vertical counterpart of strokeDashedPath: pieces run at x1 from the smaller y, with the same
     * last-dash and zero-length rules.
     */
    private static void strokeDashedVertical( BaseCanvas g, double x1, double y1, double y2, double dash, double gap ) {
        double ay1 = y1, at1 = y2;
        if( y1 > y2 ) {
            ay1 = y2;
            at1 = y1;
        }
        double j = ay1;
        if( gap > 0 && dash > 0 ) {
            while( j <= at1 - dash - gap ) { // room for a dash and the gap after it
                g.moveTo( x1, j );
                g.lineTo( x1, j + dash );
                j += dash + gap;
            }
            if( j <= at1 - dash ) { // room for one last full dash
                at1 = j + dash;
            }
        }
        if( j != at1 ) { // draw what is left
            g.moveTo( x1, j );
            g.lineTo( x1, at1 );
        }
    }

    /**
     * Horizontal counterpart of strokeDashedPath: pieces run at y1 from the smaller x, with the
     * same last-dash and zero-length rules.
     */
    private static void strokeDashedHorizontal( BaseCanvas g, double x1, double x2, double y1, double dash, double gap ) {
        double ax1 = x1, ax2 = x2;
        if( x1 > x2 ) {
            ax1 = x2;
            ax2 = x1;
        }
        double j = ax1;
        if( gap > 0 && dash > 0 ) {
            while( j <= ax2 - gap - dash ) { // room for a dash and the gap after it
                g.moveTo( j, y1 );
                g.lineTo( j + dash, y1 );
                j += dash + gap;
            }
            if( j <= ax2 - dash ) { // room for one last full dash
                ax2 = j + dash;
            }
        }
        if( j != ax2 ) { // draw what is left
            g.moveTo( j, y1 );
            g.lineTo( ax2, y1 );
        }
    }

    /**
     * <PRE>
     *                 /
     *         y1-----/--
     *               /   |
     *              /    |
     *            /0     |
     *        1---/      |
     *      / |  /       |
     *     /  | /        |
     *   2    |/         |
     *  /  |  /          |
     * /   | /       
     * ----x2
     * |     
     * |
     * x1
     * </PRE>
     */
    public static void drawDashedLine( BaseCanvas g, double x1, double y1, double x2, double y2, double dash, double gap, double lw, 
    								   int lc, int lo ) {
        // The helpers only add pieces to the path opened here. strokePath then sets a stroke of
        // width lw and the packed color, ends the path and restores the pen, all before popClip.
        g.pushClip();
        g.beginPath();
        // Diagonal line
        if( x1 != x2 && y1 != y2 ) {
            strokeDashedPolyline( g, x1, y1, x2, y2, dash, gap );
        } else if( x1 == x2 ) { // Vertical line
            fillVerticalBars( g, x1, y1, y2, dash, gap );
        } else if( y1 == y2 ) {
            fillHorizontalBars( g, x1, x2, y1, dash, gap );
        }

        // Same packing as in drawStyledLine: the low 8 bits of lo become the top byte and lc gives
        // the low 24 bits.
        int color = (lo << 24 & 0xff000000 ) | (lc & 0xffffff); 
        strokePath( g, color, lw );
        g.popClip();
    }

    /**
     * Same walk as strokeDashedPath, but each piece starts with arcTo at its first point and ends
     * with quadTo at its second, each given a single point.
     */
    private static void strokeDashedPolyline( BaseCanvas g, double x1, double y1, double x2, double y2, 
    										  double dash, double gap ) {
        // swap so that a is the left end
        double ax = x1, ay = y1, gx = x2, gy = y2; 
        if( x1 > x2 ) {
            ax = x2; ay = y2;
            gx = x1; gy = y1;
        }
        double k0x = ax, k0y = ay;
        double dx = Math.abs( x2 - x1 );
        double dy = Math.abs( y2 - y1 );
        double hyp = Math.sqrt( dx * dx + dy * dy );
        int theta = ((x2 - x1) * (y2 - y1) < 0) ? -1 : 1;
        double j = 0;
        if( gap > 0 && dash > 0 ) {
            while( j <= hyp - gap - dash ) {
                g.arcTo( k0x, k0y );
                g.quadTo( ax + dx * (j + dash) / hyp, ay + theta * dy * (j + dash) / hyp );
                k0x = ax + dx * (j + dash + gap) / hyp;
                k0y = ay + theta * dy * (j + dash + gap) / hyp;
                j = j + dash + gap;
            }           
            if( j <= hyp - dash ) {
                gx = ax + dx * (j + dash) / hyp;
                gy = ay + theta * dy * (j + dash) / hyp;
            }
        }
        if( k0x != gx || k0y != gy ) { // draw what is left
            g.arcTo( k0x, k0y );
            g.quadTo( gx, gy );
        }
    }
    
    /**
     * Vertical counterpart of strokeDashedPolyline: arcTo/quadTo pieces run at x1 from the smaller
     * y, with the same last-dash and zero-length rules.
     */
    private static void fillVerticalBars( BaseCanvas g, double x1, double y1, double y2, double dash, double gap ) {
        double ay1 = y1, at1 = y2;
        if( y1 > y2 ) {
            ay1 = y2;
            at1 = y1;
        }
        double j = ay1;
        if( gap > 0 && dash > 0 ) {
            while( j <= at1 - dash - gap ) { // room for a dash and the gap after it
                g.arcTo( x1, j );
                g.quadTo( x1, j + dash );
                j += dash + gap;
            }
            if( j <= at1 - dash ) { // room for one last full dash
                at1 = j + dash;
            }
        }
        if( j != at1 ) { // draw what is left
            g.arcTo( x1, j );
            g.quadTo( x1, at1 );
        }
    }

    /**
     * Horizontal counterpart of strokeDashedPolyline: arcTo/quadTo pieces run at y1 from the
     * smaller x, with the same last-dash and zero-length rules.
     */
    private static void fillHorizontalBars( BaseCanvas g, double x1, double x2, double y1, double dash, double gap ) {
        double ax1 = x1, ax2 = x2;
        if( x1 > x2 ) {
            ax1 = x2;
            ax2 = x1;
        }
        double j = ax1;
        if( gap > 0 && dash > 0 ) {
            while( j <= ax2 - gap - dash ) { // room for a dash and the gap after it
                g.arcTo( j, y1 );
                g.quadTo( j + dash, y1 );
                j += dash + gap;
            }            
            if( j <= ax2 - dash ) { // room for one last full dash
                ax2 = j + dash;
            }
        }
        if( j != ax2 ) { // draw what is left
            g.arcTo( j, y1 );
            g.quadTo( ax2, y1 );
        }
    }
    
    /**
     * <PRE>
     *                 /
     *         y1-----/--
     *               ///|
     *             ///  |
     *           /0/   |
     *        1/// |   |
     *      //  |///   |
     *     /   | // 4  |
     *   2     |//     |
     *  /  |  / |//    |
     * /   | /  5\|    |
     * -----x2---3|    |
     * |     |    |    |
     * |     |    |    |
     * x1    ------Y
     * </PRE>
     */
    public static void drawCappedLine( BaseCanvas g, double x1, double y1, double x2, double y2, double dash, double gap, double width ) {
        
        // Diagonal line
        if( x1 != x2 && y1 != y2 ) {
            // Unlike drawStyledLine, a diagonal here always goes to the diagonal helper, however
            // wide. None of the three helpers sets a clip or color.
            fillCappedLine( g, x1, y1, x2, y2, dash, gap, width );
        } else if( x1 == x2 ) { // Vertical line
            fillVerticalBar( g, x1, y1, y2, dash, gap, width );
        } else if( y1 == y2 ) {
            fillHorizontalBar( g, x1, x2, y1, dash, gap, width );
        }
    }

    /**
     * Builds a band of total width width centered on the diagonal. xf and yf use width/2, so each
     * corner lies half a width from its endpoint, perpendicular to the line. Example with a=(0,0),
     * g=(30,40) and width 10: xf is 3 and yf is 4, and theta +1 gives p0=(4,-3) and p2=(-4,3),
     * each 5 from a.
     */
    private static void fillCappedLine( BaseCanvas g, double x1, double y1, double x2, double y2, 
    									double dash, double gap, double width ) {
        // swap so that a is the left end
        double ax, ay, gx, gy;
        if( x1 > x2 ) {
            ax = x2; ay = y2;
            gx = x1; gy = y1;
        } else {
            ax = x1; ay = y1;
            gx = x2; gy = y2;
        }

        double dx = Math.abs( x2 - x1 );
        double dy = Math.abs( y2 - y1 );
        double hyp = Math.sqrt( dx * dx + dy * dy );
        int theta = ((x2 - x1) * (y2 - y1) < 0) ? -1 : 1;
        double k0x = ax, k0y = ay;
        double xf = width / 2 * dx / hyp;
        double yf = width / 2 * dy / hyp;
        double p0x, p0y, p1x, p1y, p2x, p2y, p3x, p3y;
        if( theta < 0 ) {
            p0x = ax - yf; p0y = ay - xf;
            p1x = gx - yf; p1y = gy - xf;
            p2x = ax + yf; p2y = ay + xf;
            p3x = gx + yf; p3y = gy + xf;
        } else {
            p0x = ax + yf; p0y = ay - xf;
            p1x = gx + yf; p1y = gy - xf;
            p2x = ax - yf; p2y = ay + xf;
            p3x = gx - yf; p3y = gy + xf;
        }
        // For either theta, p1-p0 equals g-a, so kh equals hyp and j is a true distance along the
        // line.
        double kx = p1x - p0x;
        double ky = Math.abs( p1y - p0y );
        double kh = Math.sqrt( kx * kx + ky * ky );

        double j = 0;
        Point2 kp[] = new Point2[4];
        // Vertices run p0-side start, p0-side end, p2-side end, p2-side start, so kp[1] and kp[2]
        // are each dash's far corners. The loop and last-dash rule match strokeThickDashes.
        if( gap > 0 && dash > 0 ) {
            while( j <= (kh - gap - dash) ) {
                kp[0] = new Point2( p0x + kx * j / kh, p0y + theta * ky * j / kh );
                kp[3] = new Point2( p2x + kx * j / kh, p2y + theta * ky * j / kh );
                double end = j + dash;
                kp[2] = new Point2( p2x + kx * end / kh, p2y + theta * ky * end / kh );
                kp[1] = new Point2( p0x + kx * end / kh, p0y + theta * ky * end / kh );
                g.drawPolygon( kp, 4 );
                j = end + gap;
            }
            if( j <= (kh - dash) ) { // room for one last full dash
                double end = j + dash;
                p3x = p2x + kx * end / kh;
                p3y = p2y + theta * ky * end / kh;
                p1x = p0x + kx * end / kh;
                p1y = p0y + theta * ky * end / kh;
                j = end - dash;
            }
        }

        kp[0] = new Point2( p0x + kx * j / kh, p0y + theta * ky * j / kh );
        kp[3] = new Point2( p2x + kx * j / kh, p2y + theta * ky * j / kh );
        kp[2] = new Point2( p3x, p3y );
        kp[1] = new Point2( p1x, p1y );

        // The closing polygon is skipped when its p0-side start coincides with p1, meaning nothing
        // is left to cover.
        if( kp[0].x != kp[1].x || kp[0].y != kp[1].y ) {
            g.drawPolygon( kp, 4 );
        }
    }
    
    /**
     * Rectangles start at x1 - width/2, so they are centered on x1, and run from the smaller y
     * with the usual dash, gap and last-dash rules. Unlike fillDashedVerticalLine, a zero-height
     * final rectangle is skipped.
     */
    private static void fillVerticalBar( BaseCanvas g, double x1, double y1, double y2, double dash, double gap, double width ) {
        double ay1 = y1, at1 = y2;
        if( y1 > y2 ) {
            ay1 = y2;
            at1 = y1;
        }
        double j = ay1;
        if( gap > 0 && dash > 0 ) {
            while( j <= at1 - dash - gap ) { // room for a dash and the gap after it
                g.strokeRect( x1 - width / 2, j, width, dash );
                j += dash + gap;
            }
            if( j <= at1 - dash ) { // room for one last full dash
                at1 = j + dash;
            }
        }
        if( j != at1 ) { // draw what is left
            g.strokeRect( x1 - width / 2, j, width, at1 - j );
        }
    }

    /**
     * Horizontal counterpart of fillVerticalBar: rectangles start at y1 - width/2, so they are
     * centered on y1, and run from the smaller x.
     */
    private static void fillHorizontalBar( BaseCanvas g, double x1, double x2, double y1, double dash, double gap, double width ) {
        double ax1 = x1, ax2 = x2;
        if( x1 > x2 ) {
            ax1 = x2;
            ax2 = x1;
        }
        double j = ax1;
        if( gap > 0 && dash > 0 ) {
            while( j <= ax2 - gap - dash ) { // room for a dash and the gap after it
                g.strokeRect( j, y1 - width / 2, dash, width );
                j += dash + gap;
            }            
            if( j <= ax2 - dash ) { // room for one last full dash
                ax2 = j + dash;
            }
        }
        if( j != ax2 ) { // draw what is left
            g.strokeRect( j, y1 - width / 2, ax2 - j, width );
        }
    }

    /**
     * Continues a dashed line (0 &lt;= j &lt;= dash+gap) j is where the last bar of the previous
     * line ended or: j ended beyond (x1,y1)-(x2,y2)  
     * <PRE>
     *                 /
     *         y1-----/--
     *               /   |
     *              /    |
     *            /0     |
     *        1---/      |
     *      / |  /       |
     *     /  | /        |
     *   2    |/         |
     *  /  |  /          |
     * /   | /       
     * ----x2
     * |     
     * |
     * x1
     * </PRE>
     */
    public static double dashAlongLine( BaseCanvas g, double x1, double y1, double x2, double y2, double dash, double gap, double j ) {
        
        // Diagonal line
        if( x1 != x2 && y1 != y2 ) {
            // Returns the phase that the chosen helper computes for the next segment; coincident
            // endpoints take the vertical branch. These helpers keep the given endpoint order and
            // walk from (x1, y1) toward (x2, y2), so the phase carries over in the order segments
            // are passed.
            j =  dashDiagonalPhase( g, x1, y1, x2, y2, dash, gap, j );
        } else if( x1 == x2 ) { // Vertical line
            j = dashVerticalPhase( g, x1, y1, y2, dash, gap, j );
        } else if( y1 == y2 ) {
            j = dashHorizontalPhase( g, x1, x2, y1, dash, gap, j );
        }
        return j;
    }

    /**
     * Walks from (x1, y1) toward (x2, y2). x is -1 for a leftward line, and theta, the sign
     * product times x, works out to the sign of y2 - y1, so (x*dx, theta*dy)/hyp is the unit step
     * toward (x2, y2). Example with (0,0)-(30,40), dash 10, gap 10 and kprev 0: pieces cover 0-10
     * and 20-30, and the last full dash covers 40-50. The returned phase is 10 - 50 + 50 = 10, so
     * the next call starts its first dash 10 along.
     */
    private static double dashDiagonalPhase(BaseCanvas g, double x1, double y1, double x2, double y2, double d, double gap, double kprev ) {
        double ax = x1, ay = y1, gx = x2, gy = y2; 
        double k0x = ax, k0y = ay;
        double dx = Math.abs( x2 - x1 );
        double dy = Math.abs( y2 - y1 );
        double hyp = Math.sqrt( dx * dx + dy * dy );
        int x = ((x1 > x2) ? -1 : 1);
        int theta = x * (((x2 - x1) * (y2 - y1) < 0) ? -1 : 1);
        double j = kprev;
        double k0 = 0; // the returned value, a new kprev
        double kx = ax + x * j * dx / hyp;
        double kn = ay + theta * j * dy / hyp;
        if( gap > 0 && d > 0 ) {
            if( j <= hyp - gap - d ) { // room for a dash and the gap after it
                // With kprev 0 there is no moveTo, so this lineTo starts from whatever point the
                // path is already at.
                if( kprev >0 ) {
                    g.moveTo( kx, kn );
                }
                g.lineTo( ax + x * (j + d) * dx / hyp, ay + theta * (j + d) * dy / hyp );
                kx = ax + x * (j + d + gap) * dx / hyp;
                kn = ay + theta * (j + d + gap) * dy / hyp;
                j = j + d + gap;
            }
            while( j <= hyp - gap - d ) { // room for a dash and the gap after it
                g.moveTo( kx, kn );                    
                g.lineTo( ax + x * (j + d) * dx / hyp, ay + theta * (j + d) * dy / hyp );
                kx = ax + x * (j + d + gap) * dx / hyp;
                kn = ay + theta * (j + d + gap) * dy / hyp;
                j = j + d + gap;
            }
            if( j <= hyp - d ) { // room for one last full dash
                g.moveTo( kx, kn );                    
                g.lineTo( ax + x * (j + d) * dx / hyp, ay + theta * (j + d) * dy / hyp );
                // k0 = (j + d + gap) - hyp, how far into the next segment the gap after this dash
                // reaches.
                k0 = gap - hyp + (j + d);
            } else if( j == kprev ) { // no dash added
                g.lineTo( gx, gy );
            } else {
                // Here j has moved but no full dash fits. The partial piece from j to g is drawn
                // and k0 = j - hyp is returned. For example, hyp 50 with dash 10, gap 5 and kprev
                // 0 ends with j 45, draws 45-50 and returns -5.
                if( kx != gx || kn != gy ) { // draw what is left
                    g.moveTo( kx, kn );
                    g.lineTo( gx, gy );
                }
                k0 = j - hyp; // containing j = (number of line-drawn portions in (gap+d)) * (gap+d) + lenth between G and nextDash 
            }
        } else {
            // With dash or gap not positive, the segment is one solid piece, preceded by a moveTo
            // only when kprev is positive, and the phase resets to 0.
            if( kprev > 0 ) {
                g.moveTo( kx, kn );
            }
            g.lineTo( gx, gy );
        }
        return k0;
    }
    
    /**
     * Horizontal phase walk, handled separately per direction: leftward it starts at x1 - kprev
     * and steps down by d+gap, rightward it starts at x1 + kprev and steps up. Example leftward
     * with x1 50, x2 0, d 10, gap 10 and kprev 0: pieces cover 50-40 and 30-20, then the last full
     * dash covers 10-0. It returns 20 + 0 - 10 = 10, the same phase a rightward walk of that
     * length returns.
     */
    private static double dashHorizontalPhase( BaseCanvas g, double x1, double x2, double y1, double d, double gap, double kprev ) {
        double j, k0;
        if( x1 > x2 ) {
            j = x1 - kprev;
            if( gap > 0 && d > 0 ) {
                if( j >= x2 + gap + d ) { // room for a dash and the gap after it
                    if( kprev >0 ) {
                        g.moveTo( j, y1 );
                    }
                    g.lineTo( j - d, y1 );
                    j -= (d + gap);
                }
                while( j >= x2 + gap + d ) { // room for a dash and the gap after it
                    g.moveTo( j, y1 );                    
                    g.lineTo( j - d, y1 );
                    j -= (d + gap);
                }
                if( j >= x2 + d ) { // room for one last full dash
                    g.moveTo( j, y1 );                    
                    g.lineTo( j - d, y1 );
                    // Mirror of the rightward spill: d + gap + x2 - j is how far the gap after
                    // this dash reaches past x2.
                    k0 = d + gap + x2 - j;
                } else {
                    if( j == x2 - kprev ) {
                        g.lineTo( x2, y1 );
                    } else if( j != x2 ) { // draw what is left
                        g.moveTo( j, y1 );
                        g.lineTo( x2, y1 );
                    } 
                    k0 = x2 - j; // containing j = (number of line-drawn portions in (gap+d)) * (gap+d) + lenth between G and nextDash
                }
            } else {
                if( kprev > 0 ) {
                    g.moveTo( j, y1 );
                }
                g.lineTo( x2, y1 );
                k0 = 0;
            }
        } else {
            j = x1 + kprev;
            if( gap > 0 && d > 0 ) {
                if( j <= x2 - gap - d ) { // room for a dash and the gap after it
                    if( kprev > 0 ) {
                        g.moveTo( j, y1 );
                    }
                    g.lineTo( j + d, y1 );
                    j += (d + gap);
                }
                while( j <= x2 - gap - d ) { // room for a dash and the gap after it
                    g.moveTo( j, y1 );                    
                    g.lineTo( j + d, y1 );
                    j += (d + gap);
                }
                if( j <= x2 - d ) { // room for one last full dash
                    g.moveTo( j, y1 );                    
                    g.lineTo( j + d, y1 );
                    // k0 = (j + d + gap) - x2, the part of the gap after this dash that spills
                    // past x2.
                    k0 = d + gap - x2 + j;
                } else {
                    // When j never moved from x1 + kprev, the path simply extends to x2. Otherwise
                    // a partial piece from j to x2 is drawn, unless j is exactly x2.
                    if( j == x1 + kprev ) { // no dash added
                        g.lineTo( x2, y1 );
                    } else if( j != x2 ) { // draw what is left
                        g.moveTo( j, y1 );
                        g.lineTo( x2, y1 );
                    } 
                    k0 = j - x2; // containing j = (number of line-drawn portions in (gap+d)) * (gap+d) + lenth between G and nextDash
                }
            } else {
                if( kprev > 0 ) {
                    g.moveTo( j, y1 );
                }
                g.lineTo( x2, y1 );
                k0 = 0;
            }
        }
        return k0;
    }
    
    /**
     * <PRE>
     *                 /
     *         y1-----/--
     *               /   |
     *              /    |
     *            /0     |
     *        1---/      |
     *      / |  /       |
     *     /  | /        |
     *   2    |/         |
     *  /  |  /          |
     * /   | /       
     * ----x2
     * |     
     * |
     * x1
     * </PRE>
     */
    private static double dashVerticalPhase( BaseCanvas g, double x, double y1, double y2, double dash, double gap, double kprev ) {
        // Vertical phase walk mirroring dashHorizontalPhase. It runs downward in y from y1 - kprev
        // when y1 > y2 and upward from y1 + kprev otherwise, forming k0 the same way.
        double j, k0;
        if( y1 > y2 ) {
            j = y1 - kprev;
            if( gap > 0 && dash > 0 ) {
                if( j >= y2 + dash + gap ) { // room for a dash and the gap after it
                    if( kprev > 0 ) {
                        g.moveTo( x, j );
                    }
                    g.lineTo( x, j - dash );
                    j -= (dash + gap);
                }
                while( j >= y2 + dash + gap ) { // room for a dash and the gap after it
                    g.moveTo( x, j );                    
                    g.lineTo( x, j - dash );
                    j -= (dash + gap);
                }            
                if( j >= y2 + dash ) { // room for one last full dash
                    g.moveTo( x, j );                    
                    g.lineTo( x, j - dash );
                    k0 = dash + gap + y2 - j;
                } else {
                    if( j == y2 - kprev ) {
                        g.lineTo( x, y2 );
                    } else if( j != y2 ) { // draw what is left
                        g.moveTo( x, j );
                        g.lineTo( x, y2 );
                    }
                    k0 = y2 - j; // containing j = (number of line-drawn portions in (gap+dash)) * (gap+dash) + lenth between Y and nextDash
                }
            } else {
                if( kprev > 0 ) {
                    g.moveTo( x, j );
                }
                g.lineTo( x, y2 );
                k0 = 0;
            }
        } else {
            j = y1 + kprev;
            if( gap > 0 && dash > 0 ) {
                if( j <= y2 - dash - gap ) { // room for a dash and the gap after it
                    if( kprev > 0 ) {
                        g.moveTo( x, j );
                    }
                    g.lineTo( x, j + dash );
                    j += (dash + gap);
                }
                while( j <= y2 - dash - gap ) { // room for a dash and the gap after it
                    g.moveTo( x, j );                    
                    g.lineTo( x, j + dash );
                    j += (dash + gap);
                }
                if( j <= y2 - dash ) { // room for one last full dash
                    g.moveTo( x, j );                    
                    g.lineTo( x, j + dash );
                    k0 = dash + gap - y2 + j;
                } else if( j == y1 + kprev ){
                    // no dash added
                    g.lineTo( x, y2 );
                    // In the upward walk, when j never moved from y1 + kprev, no dash was added;
                    // the path runs on to y2 and the phase restarts at 0.
                    k0 = 0;
                } else {
                    if( j != y2 ) { // draw what is left
                        g.moveTo( x, j );
                        g.lineTo( x, y2 );
                    } 
                    k0 = j - y2; // containing j = (number of line-drawn portions in (gap+dash)) * (gap+dash) + lenth between Y and nextDash
                }
            } else {
                if( kprev > 0 ) {
                    g.moveTo( x, j );
                }
                g.lineTo( x, y2 );
                k0 = 0;
            }
        }
        return k0;
    }    

    /** Strokes the path built since beginPath with color (alpha in the top byte), width wide. */
    private static void strokePath( BaseCanvas g, int color, double width ) {
        // The new pen is set before endPath, and the pen that setPen returned is set back
        // afterwards, so the caller's pen is left as it was.
        StrokedColor old = g.setPen( g.createStrokeNoShadow( width, color ) );
        g.endPath();
        g.setPen( old );
    }

    /**
     * Outline of the parallelogram with the edge (x1, y1)-(x2, y2) and the side (dx, -dy), as a 3D
     * bar face is drawn when outlined; alpha 0-255.
     */
    public static void drawArrow( BaseCanvas g, double x1, double y1, double x2, double y2, int color, int alpha,
                                  double dx, double dy ) {
        // Five points, the last repeating the first, close the outline. For example, (0,0)-(10,0)
        // with dx 3 and dy 2 gives (0,0), (10,0), (13,-2), (3,-2), (0,0).
        Point2[] p = { new Point2( x1, y1 ), new Point2( x2, y2 ), new Point2( x2 + dx, y2 - dy ),
                       new Point2( x1 + dx, y1 - dy ), new Point2( x1, y1 ) };
        // The brush is cleared while the 1.0-wide pen draws, and both are restored afterwards in
        // reverse order. alpha is packed into the top byte as in drawStyledLine.
        Brush oldBrush = g.setBrush( null );
        StrokedColor old = g.setPen( g.createStrokeNoShadow( 1.0, (alpha << 24 & 0xff000000) | (color & 0xffffff) ) );
        g.drawLines( p, p.length );
        g.setPen( old );
        g.setBrush( oldBrush );
    }
}
