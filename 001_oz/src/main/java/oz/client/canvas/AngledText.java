/*
 * Draws a text segment rotated by an angle in degrees. paint marks a character range with a
 * four-point shape and then draws those characters along the rotated baseline. The inherited
 * widths array is cumulative: widths[i] is the distance from the segment origin to the end of
 * character i, and every position below is derived from it.
 */
package oz.client.canvas;

import app.core.OZ;
import oz.client.FontSpec;
import oz.client.Point2;

/**
 *  Text segment drawn at an arbitrary angle
 */
public class AngledText extends TextSegment {
    private double angle;
    private boolean flipped;

    /**
     * {@inheritDoc}
     */
    @Override
    public double getAngle() {
        return angle;
    }

    public AngledText(FontSpec font, int orientation, String text, double x, double y, double[] glyphWidths, double ascent, double height, boolean flipped, double angle) {
        super(font, orientation, text, x, y, glyphWidths, ascent, height);
        this.flipped = flipped;
        this.angle = angle;
    }

    @Override
    public void paint(PageRenderer s, int start, int end) {
        int numChars = this.text.length();

        if (numChars < 1) {
            //no rendering
            return;
        }

        // A negative end means through the last character, and a range outside the text draws
        // nothing. For example, text "abc" with start 1 and end -1 paints "bc".
        if (end < 0) {
            end = numChars - 1;
        }

        if (start > end || start < 0 || (start >= numChars) || (end >= numChars)) {
            return;
        }

        int[] widths = new int[end - start + 1];

        int currentWidth = 0;

        if (start > 0) {

            currentWidth = s.toPixels(this.widths[start - 1]);
        }

        int j = 0;

        // Pixel widths per character are differences of rounded cumulative widths, so rounding
        // errors do not add up along the run.
        for (int i = start; i <= end; i++) {
            int newWidth = s.toPixels(this.widths[i]);
            widths[i - start] = newWidth - currentWidth;
            currentWidth = newWidth;
        }

        double pi = Math.PI;
        double rAngle = (angle * pi)/180;
        double angleCos = Math.cos(rAngle);
        double angleSin = Math.sin(rAngle);

        // The start point moves along the baseline direction. y is subtracted because screen y
        // grows downward, so at angle 90 drawX stays x and drawY becomes y minus widths[start-1].
        double drawX = x + (start > 0 ? this.widths[start - 1] * angleCos : 0);
        double drawY = y + (start > 0 ? -this.widths[start - 1] * angleSin : 0);


        // The corners lie up by ascent and down by height minus ascent, perpendicular to the
        // baseline. They run from the range start to one unit past widths[end].
        Point2[] points = {new Point2(
                                     (drawX - angleSin * ascent),
                                     (drawY - angleCos * ascent)
                                     ),
                          new Point2(
                                     (x - angleSin * ascent+(this.widths[end]+1) * angleCos),
                                     (y - angleCos * ascent-(this.widths[end]+1) * angleSin)
                                     ),
                          new Point2(
                                     (x + (height - ascent) * angleSin)+(this.widths[end]+1) * angleCos,
                                     (y + (height - ascent) * angleCos)-(this.widths[end]+1) * angleSin
                                    ),
                          new Point2(
                                     (drawX + ((height - ascent) * angleSin)),
                                     (drawY + ((height - ascent) * angleCos))
                                     )
                          };

        s.drawPoints(points, 4, OZ.rgb(51, 153, 255), 255);

        // setStyle returns the previous font, which is set back at the end.
        FontSpec savedFont = s.setStyle(this.font);

        int c = s.colorWithAlpha(OZ.rgb(255, 255, 255), 255);

        s.setDynamicText(this.text.substring(start, end + 1));

        boolean rotateRight = (angle>=0 ? true : false);
        s.glyphs.drawString(false, s.graphics, text.substring(start, end + 1), s.toPixelsRound(drawX), s.toPixelsFloor(drawY), widths, flipped, 2, -1 * rAngle, rotateRight);

        s.setColor(c);
        s.setStyle(savedFont);
    }



}
