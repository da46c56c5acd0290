/*
 * Draws a text segment turned by -90 degrees. paint marks the chosen character range with a
 * four-point shape and then draws the characters one by one. Each step moves along y by the
 * inherited cumulative widths.
 */
package oz.client.canvas;

import app.core.OZ;
import oz.client.FontSpec;
import oz.client.Point2;

/**
 *  Text segment rotated by -90 degrees, drawn one character at a time
 */
public class VerticalText extends TextSegment {
    @Override
    public double getAngle() {
        return (-90);
    }

    public VerticalText(FontSpec font, int orientation, String text, double x, double y, double[] glyphWidths, double ascent, double height) {
        super(font, orientation, text, x, y, glyphWidths, ascent, height);
    }

    @Override
    public void paint(PageRenderer s, int start, int end) {
        int numChars = this.text.length();

        if (numChars < 1) {
            //Nothing to render
            return;
        }

        // Same range rules as AngledText: a negative end means the last character, and a range
        // outside the text draws nothing.
        if (end < 0) {
            end = numChars - 1;
        }

        if (start > end || start < 0 || (start >= numChars) || (end >= numChars)) {
            return;
        }


        // With the text turned, ascent and height run along x. This fixed value, x + ascent -
        // height, is passed as the initialY argument of drawChar for every character.
        int initialY = s.toPixelsRound(x - (-ascent + height));
        int startY;
        double startYPush;

        // Starting after the first character shifts the first draw position by widths[start-1],
        // the cumulative width before start.
        if (start > 0) {
            startY = s.toPixelsFloor(y - (-ascent + s.getLineHeightValue() / 8.0) + widths[start - 1]);
            startYPush = y + widths[start - 1];
        } else {
            startY = s.toPixelsFloor(y - (-ascent + s.getLineHeightValue() / 8.0));
            startYPush = y;

        }


        Point2[] points = {new Point2(
                                         ((x - (-ascent + height))),
                                         startYPush
                                     ),
                          new Point2(
                                     ((x - (-ascent - 1))),
                                     startYPush

                                     ),
                          new Point2(
                                     ((x - (-ascent - 1))),
                                     (y + (widths[end]+1))
                                     ),
                          new Point2(
                                     ((x - (-ascent + height))),
                                     (y + (widths[end]+1))
                                    )
                          };



        s.drawPoints(points, 4, OZ.rgb(51, 153, 255), 255);
        FontSpec savedFont = s.setStyle(this.font);
        int c = s.colorWithAlpha(OZ.rgb(255, 255, 255), 255);


        s.setDynamicText(this.text);
        char[] ch = new char[1];

        for (int i = start; i <= end; i++) {
            ch[0] = this.text.charAt(i);
            s.glyphs.drawChar(s.graphics, ch, 0, initialY, startY);
            // After character i is drawn, startY moves to where widths[i] ends, so the next
            // character starts there.
            startY = s.toPixelsFloor(y - (-ascent + s.getLineHeightValue() / 8.0) + widths[(i)]);
        }

        s.setColor(c);
        s.setStyle(savedFont);
    }

}
