/*
 * Draws a straight line inside the shape's width-by-height box with an arrow head at one or both
 * ends, and works out the box those heads reach into. The line endpoints come from the inherited
 * line type. getStartArrow picks one of six head shapes. getEndArrow picks whether the head goes
 * at the far end (1), the near end (2) or both (3), and getArrowSize sets the head length. paint
 * and getBounds repeat the same geometry: one draws on a BaseCanvas at a shift, the other grows a
 * Rect placed at the origin, so a change to a head shape must be made in both. The three arrow
 * values live in the inherited props map and follow the LineShape fields in the stream.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.util.LineRenderer;

public class ArrowLine extends LineShape
{
    /**
     * New arrows start with a triangle head (startArrow 1) at the far end only (endArrow 1) and
     * size 10; line type, length and offset defaults come from the LineShape constructor first.
     */
    public ArrowLine(ShapeContext context) {
        super(context);
        setStartArrow(1);
        setEndArrow(1);
        setArrowSize(10);
        setTypeCode(49);
    }
    
    /**
     * No arrow value is set here; the copy's arrow settings are whatever the LineShape copy
     * constructor leaves in props.
     */
    public ArrowLine(ArrowLine other, ShapeContext context) {
        super(other, context);
    }
    
    public ArrowLine(ShapeContext context, CJDataInputStream dataInputStream, final int n) throws IOException {
        this(context, dataInputStream, n, null);
    }
    
    /**
     * Reads the LineShape fields first through super. Only when intObjectMap is null does it then
     * read the start arrow int, the end arrow int and the arrow size float, in the order writeTo
     * emits them; with a map, nothing more is read from dis here.
     */
    public ArrowLine(ShapeContext context, final CJDataInputStream dis, final int n, final IntObjectMap intObjectMap) throws IOException {
        super(context, dis, n, intObjectMap);
        if (intObjectMap == null) {
            setStartArrow(dis.readInt());
            setEndArrow(dis.readInt());
            setArrowSize(OZ.readFloat(dis));
        }
    }
    
    @Override
    public ShapeComponent copy(ShapeContext context) {
        return new ArrowLine(this, context);
    }

    @Override
    public void paint(final BaseCanvas curlayer, final double shiftX, final double shiftY) {
        // Zero or negative opacity returns before pushClip, so nothing at all touches the canvas.
        if (getOpacity() <= 0.0) {
            return;
        }
        double p1;
        double p2;
        double p3;
        double p4;
        // line endpoints; a slash runs from the bottom-left to the top-right corner
        switch (getLineType()) {
            case 1: {
                p1 = shiftX;
                p2 = shiftY;
                p3 = shiftX + width;
                p4 = shiftY;
                break;
            }
            case 2: {
                p1 = shiftX;
                p2 = shiftY;
                p3 = shiftX;
                p4 = shiftY + height;
                break;
            }
            case 3: {
                p1 = shiftX;
                p4 = shiftY;
                p3 = p1 + width;
                p2 = p4 + height;
                break;
            }
            case 4: {
                p1 = shiftX;
                p2 = shiftY;
                p3 = shiftX + width;
                p4 = shiftY + height;
                break;
            }
            // Any other line type puts both ends at 0,0 and ignores the shift, so the direction
            // computed below is zero divided by zero.
            default: {
                p1 = 0.0;
                p2 = 0.0;
                p3 = 0.0;
                p4 = 0.0;
                break;
            }
        }
        // These zeros only seed n7..n10, which stay 0 for any end the endArrow switch does not
        // shorten.
        final double n = 0.0;
        final double n2 = 0.0;
        final double n3 = 0.0;
        final double n4 = 0.0;
        // Unit direction from start to end: for a 100-wide horizontal line at shift 0,0, sqrt is
        // 100, giving n5 = 1 and n6 = 0. A zero-length line makes both components NaN, and every
        // point derived from them NaN as well.
        final double sqrt = Math.sqrt((p3 - p1) * (p3 - p1) + (p4 - p2) * (p4 - p2));
        final double n5 = (p3 - p1) / sqrt;
        final double n6 = (p4 - p2) / sqrt;
        final int startArrow = getStartArrow();
        final int endArrow = getEndArrow();
        final double arrowSize = getArrowSize();
        // pushClip is paired with popClip at the end, and no path after this point returns early,
        // so the two always match.
        curlayer.pushClip();
        curlayer.beginPath();
        double n7 = n;
        double n8 = n2;
        double n9 = n3;
        double n10 = n4;
        // shorten the line by the arrow size at the ends that carry a head
        switch (endArrow) {
            // endArrow 1 pulls the far end back by arrowSize: with size 10 the example line runs
            // from 0,0 to 90,0, leaving 10 units for the head. A value outside 1..3 matches no
            // case, so neither the line nor any head below is drawn.
            case 1: {
                n7 = p3 - arrowSize * n5;
                n8 = p4 - arrowSize * n6;
                LineRenderer.drawCappedLine(curlayer, p1, p2, n7, n8, getLength(), getOffset(), getOpacity());
                break;
            }
            // endArrow 2 moves the near end forward instead, and n9,n10 becomes the base point of
            // the near head.
            case 2: {
                n9 = p1 + arrowSize * n5;
                n10 = p2 + arrowSize * n6;
                LineRenderer.drawCappedLine(curlayer, n9, n10, p3, p4, getLength(), getOffset(), getOpacity());
                break;
            }
            case 3: {
                n7 = p3 - arrowSize * n5;
                n8 = p4 - arrowSize * n6;
                n9 = p1 + arrowSize * n5;
                n10 = p2 + arrowSize * n6;
                LineRenderer.drawCappedLine(curlayer, n9, n10, n7, n8, getLength(), getOffset(), getOpacity());
                break;
            }
        }
        // arrow head shape
        switch (startArrow) {
            // Triangle head: n11 is the half-width, arrowSize / (2 sin 60°), about 5.77 for size
            // 10. The base corners sit off the line along the normal (-n6, n5), so the example far
            // head is 100,0, 90,5.77 and 90,-5.77.
            case 1: {
                final double n11 = arrowSize / (2.0 * Math.sin(3.141592653589793 / 3));
                // The far head uses tip p3,p4 and base n7,n8, so it is drawn only when the
                // endArrow switch shortened that end (1 or 3); the near head mirrors this with
                // p1,p2 and n9,n10.
                if (endArrow == 3 || endArrow == 1) {
                    curlayer.drawPolygon(new Point2[] { new Point2(p3, p4), new Point2(n7 - n11 * n6, n8 + n11 * n5), new Point2(n7 + n11 * n6, n8 - n11 * n5) }, 3);
                }
                if (endArrow == 3 || endArrow == 2) {
                    curlayer.drawPolygon(new Point2[] { new Point2(p1, p2), new Point2(n9 + n11 * n6, n10 - n11 * n5), new Point2(n9 - n11 * n6, n10 + n11 * n5) }, 3);
                    break;
                }
                break;
            }
            // Four-point head: n12 = arrowSize / sin 60° is the barb half-width, set twice
            // arrowSize back from the tip, and the fourth point is the shortened line end. Example
            // far head: 100,0, 80,11.55, 90,0, 80,-11.55.
            case 2: {
                final double n12 = arrowSize / Math.sin(3.141592653589793 / 3);
                if (endArrow == 3 || endArrow == 1) {
                    final double n13 = p3 - arrowSize * n5 * 2.0;
                    final double n14 = p4 - arrowSize * n6 * 2.0;
                    curlayer.drawPolygon(new Point2[] { new Point2(p3, p4), new Point2(n13 - n12 * n6, n14 + n12 * n5), new Point2(n7, n8), new Point2(n13 + n12 * n6, n14 - n12 * n5) }, 4);
                }
                if (endArrow == 3 || endArrow == 2) {
                    final double n15 = p1 + arrowSize * n5 * 2.0;
                    final double n16 = p2 + arrowSize * n6 * 2.0;
                    curlayer.drawPolygon(new Point2[] { new Point2(p1, p2), new Point2(n15 + n12 * n6, n16 - n12 * n5), new Point2(n9, n10), new Point2(n15 - n12 * n6, n16 + n12 * n5) }, 4);
                    break;
                }
                break;
            }
            // Six-point head: n17 = arrowSize (1 + sin 60°) / 2, about 9.33 for size 10. The outer
            // barbs sit about 16.16 back from the tip; the inner points sit about 8.66 behind
            // n7,n8, half of arrowSize off the line. Example far head: 100,0, 83.84,9.33, 81.34,5,
            // 90,0, 81.34,-5, 83.84,-9.33.
            case 3: {
                final double n17 = arrowSize * (1.0 + Math.sin(3.141592653589793 / 3)) / 2.0;
                if (endArrow == 3 || endArrow == 1) {
                    final double n18 = n7 - arrowSize * n5 * Math.sin(3.141592653589793 / 3);
                    final double n19 = n8 - arrowSize * n6 * Math.sin(3.141592653589793 / 3);
                    final double n20 = p3 - n17 * 2.0 * n5 * Math.sin(3.141592653589793 / 3);
                    final double n21 = p4 - n17 * 2.0 * n6 * Math.sin(3.141592653589793 / 3);
                    curlayer.drawPolygon(new Point2[] { new Point2(p3, p4), new Point2(n20 - n17 * n6, n21 + n17 * n5), new Point2(n18 - arrowSize * n6 / 2.0, n19 + arrowSize * n5 / 2.0), new Point2(n7, n8), new Point2(n18 + arrowSize * n6 / 2.0, n19 - arrowSize * n5 / 2.0), new Point2(n20 + n17 * n6, n21 - n17 * n5) }, 6);
                }
                if (endArrow == 3 || endArrow == 2) {
                    final double n22 = n9 + arrowSize * n5 * Math.sin(3.141592653589793 / 3);
                    final double n23 = n10 + arrowSize * n6 * Math.sin(3.141592653589793 / 3);
                    final double n24 = p1 + n17 * 2.0 * n5 * Math.sin(3.141592653589793 / 3);
                    final double n25 = p2 + n17 * 2.0 * n6 * Math.sin(3.141592653589793 / 3);
                    curlayer.drawPolygon(new Point2[] { new Point2(p1, p2), new Point2(n24 + n17 * n6, n25 - n17 * n5), new Point2(n22 + arrowSize * n6 / 2.0, n23 - arrowSize * n5 / 2.0), new Point2(n9, n10), new Point2(n22 - arrowSize * n6 / 2.0, n23 + arrowSize * n5 / 2.0), new Point2(n24 - n17 * n6, n25 + n17 * n5) }, 6);
                    break;
                }
                break;
            }
            // Four-point head with the triangle's half-width and a back point twice arrowSize from
            // the tip; example far head 100,0, 90,5.77, 80,0, 90,-5.77.
            case 4: {
                final double n26 = arrowSize / (2.0 * Math.sin(3.141592653589793 / 3));
                if (endArrow == 3 || endArrow == 1) {
                    curlayer.drawPolygon(new Point2[] { new Point2(p3, p4), new Point2(n7 - n26 * n6, n8 + n26 * n5), new Point2(p3 - arrowSize * n5 * 2.0, p4 - arrowSize * n6 * 2.0), new Point2(n7 + n26 * n6, n8 - n26 * n5) }, 4);
                }
                if (endArrow == 3 || endArrow == 2) {
                    curlayer.drawPolygon(new Point2[] { new Point2(p1, p2), new Point2(n9 + n26 * n6, n10 - n26 * n5), new Point2(p1 + arrowSize * n5 * 2.0, p2 + arrowSize * n6 * 2.0), new Point2(n9 - n26 * n6, n10 + n26 * n5) }, 4);
                    break;
                }
                break;
            }
            // Full circle of radius arrowSize centred on the shortened end, so it reaches exactly
            // to the line's real endpoint; arcTo is first given the circle's angle-0 point, 100,0
            // in the example.
            case 5: {
                if (endArrow == 3 || endArrow == 1) {
                    curlayer.arcTo(n7 + arrowSize, n8);
                    curlayer.drawArcSweep(n7, n8, arrowSize, 0.0, 6.283185307179586, false);
                    curlayer.endPath();
                }
                if (endArrow == 3 || endArrow == 2) {
                    curlayer.arcTo(n9 + arrowSize, n10);
                    curlayer.drawArcSweep(n9, n10, arrowSize, 0.0, 6.283185307179586, false);
                    curlayer.endPath();
                    break;
                }
                break;
            }
            case 6: {
                if (endArrow == 3 || endArrow == 1) {
                    // Half circle on the shortened end, with its angle taken from acos of the y
                    // component n6, which lies in 0..π. In the horizontal example acos(0) = π/2,
                    // the path starts at 90,10, sweeps, then quadTo goes to the centre 90,0 before
                    // endPath.
                    final double acos = Math.acos(n6);
                    curlayer.arcTo(n7 + Math.cos(acos + 3.141592653589793) * arrowSize, n8 - Math.sin(acos + 3.141592653589793) * arrowSize);
                    curlayer.drawArcSweep(n7, n8, arrowSize, -acos - 3.141592653589793, -acos, true);
                    curlayer.quadTo(n7, n8);
                    curlayer.endPath();
                }
                if (endArrow == 3 || endArrow == 2) {
                    final double acos2 = Math.acos(n6);
                    // The near half circle starts at acos2 instead of acos2 + π and sweeps the
                    // opposite way, mirroring the far one.
                    curlayer.arcTo(n9 + Math.cos(acos2) * arrowSize, n10 - Math.sin(acos2) * arrowSize);
                    curlayer.drawArcSweep(n9, n10, arrowSize, -acos2, -acos2 - 3.141592653589793, true);
                    curlayer.quadTo(n9, n10);
                    curlayer.endPath();
                    break;
                }
                break;
            }
        }
        final int offsetY = getOffsetY();
        // color in the low 24 bits, alpha in the top byte
        curlayer.setMode((getLineColor() & 0xFFFFFF) | (offsetY << 24 & ~0xFFFFFF));
        curlayer.popClip();
    }
    
    @Override
    public void writeTo(final CJDataOutputStream cjDataOutputStream, final int n) throws IOException {
        // LineShape fields go first, then the three arrow values, matching the reader. The size is
        // narrowed to float, so a double such as 10.1 comes back as the nearest float.
        super.writeTo(cjDataOutputStream, n);
        cjDataOutputStream.writeInt(getStartArrow());
        cjDataOutputStream.writeInt(getEndArrow());
        OZ.writeFloatOrNan(cjDataOutputStream, (float)getArrowSize());
    }
    
    /**
     * Box from 0,0 of width by height, grown to take in the head vertices through clamp. The
     * points use the n12..n15 base values, placed one arrow size in from each endpoint as in
     * paint.
     */
    public Rect getBounds() {
        // Works in local coordinates with no shift; the Rect already covers both line endpoints,
        // so only head points that stick out past the box need clamping.
        final double n3 = 0.0;
        final double n5 = 0.0;
        final Rect rect = new Rect(n3, n5, width, height);
        double p2;
        double p3;
        double n2;
        double n;
        switch (getLineType()) {
            case 1: {
                p2 = n3;
                p3 = n5;
                n2 = p2 + width;
                n = p3;
                break;
            }
            case 2: {
                p2 = n3;
                p3 = n5;
                n2 = p2;
                n = p3 + height;
                break;
            }
            case 3: {
                p2 = n3;
                n = n5;
                n2 = p2 + width;
                p3 = n + height;
                break;
            }
            case 4: {
                p2 = n3;
                p3 = n5;
                n2 = p2 + width;
                n = p3 + height;
                break;
            }
            default: {
                p2 = 0.0;
                p3 = 0.0;
                n2 = 0.0;
                n = 0.0;
                break;
            }
        }
        final double n6 = 0.0;
        final double n7 = 0.0;
        final double n8 = 0.0;
        final double n9 = 0.0;
        final double sqrt = Math.sqrt((n2 - p2) * (n2 - p2) + (n - p3) * (n - p3));
        final double n10 = (n2 - p2) / sqrt;
        final double n11 = (n - p3) / sqrt;
        final int startArrow = getStartArrow();
        final int endArrow = getEndArrow();
        final double arrowSize = getArrowSize();
        // Both shortened ends are computed whatever endArrow is, but each is used only under the
        // same endArrow tests as in paint.
        double n12 = n2 - arrowSize * n10;
        double n13 = n - arrowSize * n11;
        double n14 = p2 + arrowSize * n10;
        double n15 = p3 + arrowSize * n11;
        switch (startArrow) {
            // Only the two base corners are clamped, since the tip is a line endpoint already in
            // the box; a 100-wide horizontal line at size 10 grows the box to y from -5.77 to
            // 5.77.
            case 1: {
                final double n16 = arrowSize / (2.0 * Math.sin(3.141592653589793 / 3));
                if (endArrow == 3 || endArrow == 1) {
                    rect.clamp(n12 - n16 * n11, n13 + n16 * n10);
                    rect.clamp(n12 + n16 * n11, n13 - n16 * n10);
                }
                if (endArrow == 3 || endArrow == 2) {
                    rect.clamp(n14 - n16 * n11, n15 + n16 * n10);
                    rect.clamp(n14 + n16 * n11, n15 - n16 * n10);
                    break;
                }
                break;
            }
            // Clamps both barbs and the inner point; in the example the far head extends the box
            // to y ±11.55.
            case 2: {
                final double n17 = arrowSize / Math.sin(3.141592653589793 / 3);
                if (endArrow == 3 || endArrow == 1) {
                    final double n18 = n2 - arrowSize * n10 * 2.0;
                    final double n19 = n - arrowSize * n11 * 2.0;
                    rect.clamp(n18 - n17 * n11, n19 + n17 * n10);
                    rect.clamp(n12, n13);
                    rect.clamp(n18 + n17 * n11, n19 - n17 * n10);
                }
                if (endArrow == 3 || endArrow == 2) {
                    final double n20 = p2 + arrowSize * n10 * 2.0;
                    final double n21 = p3 + arrowSize * n11 * 2.0;
                    rect.clamp(n20 - n17 * n11, n21 + n17 * n10);
                    rect.clamp(n14, n15);
                    rect.clamp(n20 + n17 * n11, n21 - n17 * n10);
                    break;
                }
                break;
            }
            // Clamps the five non-tip vertices of the six-point head with the same formulas paint
            // uses.
            case 3: {
                final double n22 = arrowSize * (1.0 + Math.sin(3.141592653589793 / 3)) / 2.0;
                if (endArrow == 3 || endArrow == 1) {
                    final double n23 = n12 - arrowSize * n10 * Math.sin(3.141592653589793 / 3);
                    final double n24 = n13 - arrowSize * n11 * Math.sin(3.141592653589793 / 3);
                    final double n25 = n2 - n22 * 2.0 * n10 * Math.sin(3.141592653589793 / 3);
                    final double n26 = n - n22 * 2.0 * n11 * Math.sin(3.141592653589793 / 3);
                    rect.clamp(n25 - n22 * n11, n26 + n22 * n10);
                    rect.clamp(n23 - arrowSize * n11 / 2.0, n24 + arrowSize * n10 / 2.0);
                    rect.clamp(n12, n13);
                    rect.clamp(n23 + arrowSize * n11 / 2.0, n24 - arrowSize * n10 / 2.0);
                    rect.clamp(n25 + n22 * n11, n26 - n22 * n10);
                }
                if (endArrow == 3 || endArrow == 2) {
                    final double n27 = n14 + arrowSize * n10 * Math.sin(3.141592653589793 / 3);
                    final double n28 = n15 + arrowSize * n11 * Math.sin(3.141592653589793 / 3);
                    final double n29 = p2 + n22 * 2.0 * n10 * Math.sin(3.141592653589793 / 3);
                    final double n30 = p3 + n22 * 2.0 * n11 * Math.sin(3.141592653589793 / 3);
                    rect.clamp(n29 - n22 * n11, n30 + n22 * n10);
                    rect.clamp(n27 - arrowSize * n11 / 2.0, n28 + arrowSize * n10 / 2.0);
                    rect.clamp(n14, n15);
                    rect.clamp(n27 + arrowSize * n11 / 2.0, n28 - arrowSize * n10 / 2.0);
                    rect.clamp(n29 + n22 * n11, n30 - n22 * n10);
                    break;
                }
                break;
            }
            // Clamps the two side points and the back point at twice arrowSize from the tip.
            case 4: {
                final double n31 = arrowSize / (2.0 * Math.sin(3.141592653589793 / 3));
                if (endArrow == 3 || endArrow == 1) {
                    final double n32 = n2 - arrowSize * n10 * 2.0;
                    final double n33 = n - arrowSize * n11 * 2.0;
                    rect.clamp(n12 - n31 * n11, n13 + n31 * n10);
                    rect.clamp(n32, n33);
                    rect.clamp(n12 + n31 * n11, n13 - n31 * n10);
                }
                if (endArrow == 3 || endArrow == 2) {
                    final double n34 = p2 + arrowSize * n10 * 2.0;
                    final double n35 = p3 + arrowSize * n11 * 2.0;
                    rect.clamp(n14 - n31 * n11, n15 + n31 * n10);
                    rect.clamp(n34, n35);
                    rect.clamp(n14 + n31 * n11, n15 - n31 * n10);
                    break;
                }
                break;
            }
            // Circle and half circle are both bounded by the full circle's square of half-side
            // arrowSize around the shortened end; for the example far head that is x 80..100 by y
            // -10..10.
            case 5:
            case 6: {
                if (endArrow == 3 || endArrow == 1) {
                    rect.clamp(n12, n13 - arrowSize);
                    rect.clamp(n12, n13 + arrowSize);
                    rect.clamp(n12 - arrowSize, n13);
                    rect.clamp(n12 + arrowSize, n13);
                }
                if (endArrow == 3 || endArrow == 2) {
                    rect.clamp(n14, n15 - arrowSize);
                    rect.clamp(n14, n15 + arrowSize);
                    rect.clamp(n14 - arrowSize, n15);
                    rect.clamp(n14 + arrowSize, n15);
                    break;
                }
                break;
            }
        }
        // Any other startArrow, or an endArrow outside 1..3, returns the plain width-by-height
        // box.
        return rect;
    }
    
    /**
     * Head shape; 1..6 are handled by paint and getBounds. The value returned by with replaces
     * props.
     */
    public void setStartArrow(final int n) {
        this.props = this.props.with(2228481, n);
    }
    
    public int getStartArrow() {
        return this.props.getInt(2228481);
    }
    
    /**
     * Which ends carry a head: 1 far end, 2 near end, 3 both; any other value leaves paint drawing
     * neither line nor head.
     */
    public void setEndArrow(final int n) {
        this.props = this.props.with(2228482, n);
    }
    
    public int getEndArrow() {
        return this.props.getInt(2228482);
    }
    
    /**
     * Head length in the line's units; paint shortens each headed end by this much before drawing
     * the line.
     */
    public void setArrowSize(final double n) {
        this.props = this.props.with(2228483, n);
    }
    
    public double getArrowSize() {
        return this.props.getDouble(2228483);
    }
}
