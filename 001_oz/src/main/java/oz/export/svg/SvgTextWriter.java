/*
 * Emits report text as SVG markup. writeText writes the opening <text> element once per instance,
 * guarded by done. It adds a CSS rotation or vertical writing mode according to the text form, and
 * a horizontal-scale transform when the print scale is not 100%. The three span writers each
 * append tspan attributes starting after the tag name, then the escaped span text and a closing
 * </tspan>. For vertical and rotated text they shift the coordinates by amounts taken from the
 * font height.
 */
package oz.export.svg;

import app.core.StringMap;
import oz.client.Point2;
import oz.client.cache2.RepositoryAgent;
import oz.util.TextBuffer;
import oz.b.font.Translations;
import oz.viewer.controller.ReportController;

public class SvgTextWriter extends TextWriter
{

    public SvgTextWriter(int p_parentObj, int p_id, Translations p_trans, TextBuffer p_buffer, double p_contentHeightCm, double p_contentWidthCm, int p_creationContext
            ,ReportController p_reportViewer, StringMap p_cmdMap, int p_deviceDpi, int p_cdpi, int p_pageContentRemoteAddr,RepositoryAgent p_agent)
    {
        super(p_parentObj, p_id, p_trans, p_buffer, p_contentHeightCm, p_contentWidthCm, p_creationContext
                ,p_reportViewer, p_cmdMap, p_deviceDpi, p_cdpi, p_pageContentRemoteAddr,p_agent);
    }

    @Override
    void writeText(double x, double y, double m, double h, int p_form)
    {
        if(done)
        {
            return;
        }

        int scalePercent = m_settings.getPrintScale();
        out.write("<text "+id);
        String style ="";
        switch (p_form)
        {
        case 0:
            if(h != 0)
            {
                // A positive angle h is stored as 360 - h, so 30 becomes 330 degrees. Negative
                // angles are used unchanged, and the rotation pivots on the text anchor (x, y).
                h = h > 0 ? 360 - h : h ;
                style += String.format("transform: rotate(%fdeg);transform-origin: %fpx %fpx;",h,x,y);
            }
            break;
        case 2:
            // Form 2 keeps each glyph upright in a vertical column. Forms 3 and 4 set only
            // vertical-rl, so glyph orientation is left to the renderer's default.
            style += "writing-mode: vertical-rl;text-orientation: upright;";
            break;
        case 3:
            style += "writing-mode: vertical-rl;";
            break;

        case 4:
            style += "writing-mode: vertical-rl;";
            break;

        default:
            break;
        }

        if(!style.isEmpty())
            out.write(" style=\""+style+"\"");

        out.write(" xml:space=\"preserve\"");

        // Scaling x by m and translating by x*(1-m) keeps the anchor fixed. With m = 0.8 and x =
        // 100, the translate is 20 and 20 + 0.8*100 = 100.
        if (scalePercent != 100  && m != 1 )
        {
            out.write(" transform=\"translate(");
            out.write(x * (1 - m));
            out.write(", ");
            out.write(y);
            out.write(") scale(");
            out.write(m);
            out.write(",");
            out.write(1.0);
            out.write(")\" ");

        }

        out.write(">\n");
        // Marking done stops any later call from opening a second <text> element.
        done = true;
    }

    @Override
    Point2 writeVerticalSpan(TextBuffer buffer, String p_span, double p_x, double p_y, double p_factor, double p_spanLength)
    {
        if (p_span.length() > 0)
        {
            // The baseline offset is 75% of the font height, truncated to an int. With a height of
            // 20 it is 15, so y moves up by 15 and x moves right by 7 (integer 15/2).
            int baseline = ((int)getFontHeight()*3)/4; // 75%

            buffer.append("y=\"");
            buffer.appendFloat(p_y - baseline);
            buffer.append("\" x=\"");
            buffer.appendFloat(p_x + (baseline/2));

            // With a known span length, lengthAdjust="spacing" fits the text to that length by
            // changing only the gaps between glyphs.
            if (p_spanLength > 0)
            {
                buffer.append("\" lengthAdjust=\"spacing\" textLength=\"");
                buffer.appendFloat(p_spanLength);
            }

            buffer.append("\">");
            buffer.append(escape(p_span));
            buffer.append("</tspan>\n");

        }
        // The returned point is the unshifted input position, not the coordinates written.
        return new Point2(p_x,p_y);
    }

    @Override
    Point2 writeSpan(TextBuffer buffer, String p_span, double p_x, double p_y, double p_factor, double p_spanLength, int p_word, double p_newlineY)
    {
        if (p_span.length() > 0)
        {

            buffer.append("x=\"");
            buffer.appendFloat(p_x);
            buffer.append("\" y=\"");
            buffer.appendFloat(p_y);
            if (p_spanLength > 0)
            {
                buffer.append("\" lengthAdjust=\"spacing\" textLength=\"");
                buffer.appendFloat(p_spanLength);
            }
            buffer.append("\">");
            buffer.append(escape(p_span));
            buffer.append("</tspan>\n");
        }
        // The input point is returned unchanged, whether or not anything was written.
        return new Point2(p_x,p_y);
    }

    @Override
    Point2 writeRotatedSpan(TextBuffer buffer, String span, double x, double y, double factor, double spanOffset,
            double degree, double spanLength, int word, double newlineY)
    {
        int length = span.length();
        if (length > 0)
        {
            // The degree test below runs after conversion to radians; the sign is the same either
            // way.
            y = y - getHalfHeight();
            degree = degree * Math.PI / 180.0;
            final double cos = Math.cos(degree);
            final double sin = Math.sin(degree);

            if( degree >= 0 )
            {
                // For positive angles, y moves down along the slope by the span length when it is
                // known, or else by an estimate of newlineY + factor*(length - 1). With 90
                // degrees, a half height of 5 and a span length of 40, x moves by +5 and y by -5 +
                // 40 = +35.
                x += getHalfHeight() * sin;
                if( spanLength > 0 )
                    y += spanLength * sin + getHalfHeight() * cos;
                else
                    y += (newlineY + factor * (length - 1)) * sin + getHalfHeight() * cos;
            }
            else
            {
                // For negative angles, the span offset pulls x back along the slope, and y gets
                // only the half-height correction.
                x += (getHalfHeight() - spanOffset) * sin;
                y += getHalfHeight() * cos;
            }

            buffer.append("x=\"");
            buffer.appendFloat(x);
            buffer.append("\" y=\"");
            buffer.appendFloat(y);
            if (spanLength > 0)
            {
                buffer.append("\" lengthAdjust=\"spacing\" textLength=\"");
                buffer.appendFloat(spanLength);
            }
            buffer.append("\">");
            buffer.append(escape(span));
            buffer.append("</tspan>\n");
            // Unlike the other span writers, this one returns the adjusted coordinates it wrote.
            return new Point2(x,y);
        }
        return new Point2(x,y);
    }

    @Override
    public boolean isTextWrapped()
    {
        return false;
    }

}
