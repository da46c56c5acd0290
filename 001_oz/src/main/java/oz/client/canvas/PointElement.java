/*
 * Path element that, when written by a PdfWriter, adds a straight line to its stored point.
 */
package oz.client.canvas;

import oz.export.pdf.PdfWriter;

/**
 * A point within a path.
 */

class PointElement implements PathElement {
    private double pointX;
    private double pointY;

    PointElement(double x, double y) {
        this.pointX = x;
        this.pointY = y;
    }

    public void accept(PdfWriter writer) {
        writer.lineTo(pointX, pointY);

    }
}
