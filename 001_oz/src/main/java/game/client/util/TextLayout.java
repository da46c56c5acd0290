package game.client.util;

import app.core.Brush;
import app.core.DoubleArray;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StrokedColor;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.SegmentVisitor;
import app.client.shape.ShapeStyle;
import oz.util.StringSplitter;

/**
 * Every member is static, so the two character sets below are shared by all callers and all
 * threads; only wrapLineIndented reads them, and only while it breaks a paragraph, never while
 * measuring or drawing.
 */
public class TextLayout
{
    // characters that may not start a wrapped line
    private static String noStartChars = "";
    // characters that may not end a wrapped line
    private static String noEndChars = "";

    /**
     * Takes effect for every later wrap in any caller, because the field is static; lines already
     * in a list are not rewrapped. A null value makes wrapLineIndented throw as soon as it reaches
     * a no-start check with a non-empty piece.
     */
    public static void setNoStartChars(String chars)
    {
        noStartChars = chars;
    }

    /**
     * Same reach as setNoStartChars: static and global, read by the no-end checks of every later
     * wrap, with no effect on lines that were already split.
     */
    public static void setNoEndChars(String chars)
    {
        noEndChars = chars;
    }

    /**
     * Passes render and drawOutside as true, so every non-empty line goes through drawStyledText
     * and no line is culled or replaced.
     */
    public static void drawShapeText(BaseCanvas canvas, double x, double y, ShapeStyle style, ObjectList lines, boolean fitLines, double padLeft, double padTop, double padRight, double padBottom)
    {
        drawShapeTextAligned(canvas, x, y, style, lines, fitLines, padLeft, padTop, padRight, padBottom, true, true);
    }

    /**
     * Expects lines to hold CellValue items built by splitLinesWithWrapOption with this same
     * style, because the loops cast each item and walk the list in the order the split chose. With
     * render false it only passes each line's box to drawRotatedString or canvas.drawWithHandler,
     * without drawing glyphs. With drawOutside false it draws nothing for a line that falls
     * outside the area and instead replaces that cell in lines with a new CellValue whose third
     * argument is true. It also writes measured widths into each cell's sortOrder.
     */
    public static void drawShapeTextAligned(BaseCanvas canvas, double x, double y, ShapeStyle style, ObjectList lines, boolean fitLines, double padLeft, double padTop, double padRight, double padBottom, boolean render, boolean drawOutside)
    {
        double textX = 0.0D;
        double textY = 0.0D;
        double unusedOffset = 0.0D;
        int lineCount = lines.size();

        // An empty list draws nothing. Returning here also keeps visibleLineCount, which would
        // return 0 for such a list, from ever being used with zero lines below.
        if (lineCount < 1)
        {
            return;
        }

        double lineHeight = canvas.getLineHeightValue();
        double ascent = canvas.getAscent();
        double left = x + padLeft;
        double top = y + padTop;
        // The usable area is the style's scale values minus the paddings. Example: getScaleX() 200
        // with padLeft 10 and padRight 5 leaves areaWidth 185, starting at left = x + 10.
        double areaWidth = style.getScaleX() - padLeft - padRight;
        double areaHeight = style.getScaleY() - padTop - padBottom;
        // The extra space placed between each pair of characters comes from getOpacity(), but only
        // when canvas.isClipped() is true; otherwise it is 0. charSpacing starts equal to it and
        // is widened per line by the justifying cases.
        double baseSpacing = canvas.isClipped() ? style.getOpacity() : 0.0D;
        double charSpacing = baseSpacing;
        boolean italic = style.isItalic();
        // vAlign and hAlign pick the cases below: in general 0 centres, 1 starts at the top or
        // left, 2 at the bottom or right, and 3 and 4 spread the text, with 4 treating a
        // paragraph's last line differently. effect picks a case in drawStyledText.
        int vAlign = style.getBorderWidth();
        int hAlign = style.getCharset();
        int effect = style.getFillMode();
        // Passed as drawStyledText's width argument in writing mode 2, where a column has no
        // single measured width.
        double noWidth = -1.0D;

        if (fitLines)
        {
            // With fitLines only the first visibleLineCount entries in reading order are drawn;
            // because the loops index from the end of the list when the order is reversed, the
            // lines dropped are always the ones the walk would reach last.
            lineCount = visibleLineCount(canvas, style, lines, padLeft, padTop, padRight, padBottom);
        }

        // getRotation() is added as a gap between lines (between columns, for the vertical modes);
        // isStrikeout() and isUnderline() say which end of the list is read first along each axis.
        double lineGap = style.getRotation();
        boolean leftToRight = style.isStrikeout();
        boolean topToBottom = style.isUnderline();
        double indent = style.getOffset();
        // isContinued() says whether the first line drawn continues text from before this block,
        // which decides how the indent applies to it; after each line it is replaced by that
        // line's wrap flag.
        boolean continued = style.isContinued();
        int direction = 1;
        double spareX = 0.0D;
        double spareY = 0.0D;
        int spareCount = 0;
        int angle = style.getLayoutMode();
        int writingMode = style.getStyleIndex();
        boolean trim = false;

        // Blank trimming applies only to wrapped text (isBold() here is the wrap switch, as
        // splitLinesWithWrapOption shows). It is on whenever bit 2 of getPattern() is set;
        // otherwise only for unrotated text whose alignment along the line is 4, which is hAlign
        // for modes 1 and 6 and vAlign for modes 2 to 5.
        if (style.isBold())
        {
            if ((style.getPattern() & 2) != 0)
            {
                trim = true;
            }
            else if (angle == 0)
            {
                switch (writingMode)
                {
                    case 1:
                    case 6:
                        if (hAlign == 4)
                        {
                            trim = true;
                        }

                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        if (vAlign == 4)
                        {
                            trim = true;
                        }

                        break;
                }
            }
        }

        // Rotated text: every line runs along a baseline tilted by angle degrees, and successive
        // lines are offset sideways by lineStep.
        if (angle != 0)
        {
            double sin = Math.sin((angle * 3.141592653589793D) / 180.0D);
            double cos = Math.cos((angle * 3.141592653589793D) / 180.0D);
            double absSin = Math.abs(sin);
            // lineStep is the horizontal distance between neighbouring rotated baselines, the
            // perpendicular pitch divided by sin. Example: angle 30 (sin 0.5), lineHeight 20 and
            // lineGap 0 give 40; for a negative angle sin and lineStep are negative.
            double lineStep = (lineGap + lineHeight) / sin;
            // The longest baseline that fits vertically: the area height left after the line's own
            // thickness projected by cos, divided by the absolute sine. Example: areaHeight 100,
            // angle 30, lineHeight 20 gives (100 - 17.32) / 0.5 = 165.36.
            double usableLength = (areaHeight - canvas.getLineHeightValue() * cos) / absSin;
            // The indent keeps its sign but its size is clamped to usableLength. Example: indent
            // 200 becomes 165.36 with the numbers above, while indent -50 stays -50.
            double indentLength = (indent > 0.0D) ? OZ.min(usableLength, indent) : (-OZ.min(usableLength, -indent));
            // blockHeight is the tallest projected line among the lineCount lines drawn, so
            // vertical placement uses the same measure as the size calculations.
            double blockHeight = textHeightOfLines(canvas, style, lines, padTop, padBottom, lineCount);
            // shallow decides which alignment sets direction: for angles up to 45 degrees either
            // way the hAlign switch sets it, for steeper angles this vAlign switch does.
            boolean shallow = Math.abs(angle) <= 45;

            // Vertical placement of the whole rotated block: 0 centres it, 1 puts it at the top, 2
            // at the bottom, and 3 or 4 use the bottom for positive angles and the top for
            // negative ones.
            switch (vAlign)
            {
                case 0:
                    if (!shallow)
                    {
                        direction = 0;
                    }

                    textY = top + (areaHeight - blockHeight) / 2.0D;
                    break;

                case 1:
                    if (!shallow)
                    {
                        if (angle > 0)
                        {
                            direction = -1;
                        }
                        else
                        {
                            direction = 1;
                        }
                    }

                    textY = top;
                    break;

                case 2:
                    if (!shallow)
                    {
                        if (angle > 0)
                        {
                            direction = 1;
                        }
                        else
                        {
                            direction = -1;
                        }
                    }

                    textY = top + (areaHeight - blockHeight);
                    break;

                case 3:
                case 4:
                    if (!shallow)
                    {
                        direction = 1;
                    }

                    if (angle > 0)
                    {
                        textY = top + (areaHeight - blockHeight);
                    }
                    else
                    {
                        textY = top;
                    }

                    break;
            }

            // Baselines sit one ascent below the block's top edge.
            double baseY = textY + ascent;

            // The spread alignments have no rotated form and are mapped to a plain edge, 1 for
            // positive angles and 2 for negative ones. textWidthOfLines applies the same mapping,
            // so the block width used for centring matches the placement here.
            switch (hAlign)
            {
                case 3:
                case 4:
                    if (angle > 0)
                    {
                        hAlign = 1;
                    }
                    else
                    {
                        hAlign = 2;
                    }

                    break;
            }

            double lineLength = 0.0D;

            switch (hAlign)
            {
                case 0:
                    if (shallow)
                    {
                        direction = 0;
                    }

                    // lineLength is the baseline length whose projection fills blockHeight:
                    // (blockHeight - lineHeight * cos) / absSin. Each line is later centred on it.
                    lineLength = (blockHeight - lineHeight * cos) / absSin;
                    // textX is the right edge of the centred block (left plus half of areaWidth
                    // plus the block width from textWidthOfLines) minus the block's own horizontal
                    // span: the baseline's cos projection, the line thickness projected by absSin,
                    // and lineCount - 1 steps of (lineHeight + gap) / absSin.
                    textX = left + (areaWidth + textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D - (lineLength * cos + lineHeight * absSin + ((lineCount - 1) * (lineHeight + style.getRotation())) / absSin);
                    break;

                case 1:
                    if (shallow)
                    {
                        direction = 1;
                    }

                    textX = left;
                    break;

                case 2:
                    if (shallow)
                    {
                        direction = -1;
                    }

                    lineLength = (blockHeight - lineHeight * cos) / absSin;
                    // Right alignment: the block's full horizontal span is taken off the area's
                    // right edge, using the same span terms as the centred case.
                    textX = left + (areaWidth - (lineLength * cos + lineHeight * absSin + ((lineCount - 1) * (lineHeight + style.getRotation())) / absSin));
                    break;
            }

            // In every combination the lines occupy textX to textX + |lineStep| * (lineCount - 1).
            // This shift moves the start to the right end when the walk below moves leftwards,
            // which is for a positive angle read in reverse or a negative angle read in list
            // order.
            if (angle > 0)
            {
                if (!topToBottom)
                {
                    textX += lineStep * (lineCount - 1);
                }
            }
            else if (topToBottom)
            {
                textX -= lineStep * (lineCount - 1);
            }

            for (int i = 0; i < lineCount; ++i)
            {
                CellValue cell;

                // The list is read from the front when isUnderline() is set and from the back
                // otherwise, matching where splitLinesWithWrapOption put the first line.
                if (topToBottom)
                {
                    cell = (CellValue)lines.getAt(i);
                }
                else
                {
                    cell = (CellValue)lines.getAt(lines.size() - 1 - i);
                }

                String text = cell.text;
                double dx = 0.0D;
                double dy = 0.0D;

                // A continuation line gets both trim calls, a paragraph's first line only the one
                // for its far end; leftToRight decides whether trimLeading or trimTrailing handles
                // the start.
                if (trim)
                {
                    if (continued)
                    {
                        if (leftToRight)
                        {
                            text = OZ.trimLeading(text);
                        }
                        else
                        {
                            text = OZ.trimTrailing(text);
                        }
                    }

                    if (leftToRight)
                    {
                        text = OZ.trimTrailing(text);
                    }
                    else
                    {
                        text = OZ.trimLeading(text);
                    }
                }

                int length = text.length();
                // the cell caches its measured width
                double width = (cell.sortOrder >= 0.0D) ? cell.sortOrder : canvas.measureString(text);
                // A negative sortOrder means the width is not yet known; once stored, later draws
                // of the same cell reuse it and skip measureString. The width stored is that of
                // the trimmed text.
                cell.sortOrder = width;
                // The line's run length is the measured width plus spacing for each gap between
                // characters. Example: width 60, 5 characters and spacing 2 give 68.
                double extent = width + baseSpacing * (length - 1);

                // A negative indent lengthens continuation lines (a hanging indent) and a positive
                // one lengthens a paragraph's first line; the other combinations leave the extent
                // alone. Example: indent 20 on a first line turns extent 68 into 88.
                if (continued && indentLength < 0.0D)
                {
                    extent -= indentLength;
                }
                else if (!continued && indentLength > 0.0D)
                {
                    extent += indentLength;
                }

                // Alignment along the baseline: the slack (lineLength - extent), halved for
                // centring, is split into an x part by cos and a y part by -sin, so the line
                // slides along its own tilted direction.
                switch (hAlign)
                {
                    case 0:
                        dx += (lineLength - extent) / 2.0D * cos;
                        dy -= (lineLength - extent) / 2.0D * sin;
                        break;

                    case 2:
                        dx += (lineLength - extent) * cos;
                        dy -= (lineLength - extent) * sin;
                        break;
                }

                // For positive angles the line starts low and rises to the right, so its start is
                // moved down by the block height less the line's own projected height. Example:
                // blockHeight 100, extent 68, angle 30, lineHeight 20: dy grows by 100 - (34 +
                // 17.32) = 48.68.
                if (angle > 0)
                {
                    dy += blockHeight - (extent * absSin + lineHeight * cos);

                    if (continued && indentLength < 0.0D)
                    {
                        dx -= indentLength * cos;
                    }
                    else if (!continued && indentLength > 0.0D)
                    {
                        dx += indentLength * cos;
                    }
                }
                else if (continued && indentLength < 0.0D)
                {
                    dx -= indentLength * cos;
                    dy += indentLength * sin;
                }
                else if (!continued && indentLength > 0.0D)
                {
                    dx += indentLength * cos;
                    dy -= indentLength * sin;
                }

                // Empty lines (for example blank paragraphs) draw nothing but still take a line
                // step and pass on their wrap flag.
                if (length > 0)
                {
                    // Highlight pass: the line's tilted box is handed to drawRotatedString instead
                    // of drawing glyphs.
                    if (!render)
                    {
                        drawRotatedString(canvas, text, textX + dx, baseY + dy, lineHeight, charSpacing, angle, leftToRight);
                    }
                    else
                    {
                        // Writing mode 1 is passed for every rotated line, because
                        // splitLinesWithWrapOption also wraps rotated text as mode 1.
                        drawStyledText(canvas, angle, textX + dx, baseY + dy, style, effect, text, charSpacing, 1, italic, lineHeight, 0.0D, direction, width);
                    }
                }

                // The walk moves by lineStep in the direction chosen together with the start shift
                // above, so the last line lands at the other end of the block.
                if (topToBottom)
                {
                    textX += lineStep;
                }
                else
                {
                    textX -= lineStep;
                }

                // The line just drawn decides whether the next is a continuation: wrapLineIndented
                // marks each broken line true and a paragraph's last line false.
                continued = cell.wrap;
            }
        }
        else
        {
            // Bit 0x40 of canvas.getFlags() keeps fractional positions; when it is clear, centring
            // offsets are truncated to whole units.
            boolean fractional = (canvas.getFlags() & 0x40) != 0;
            double spare = 0.0D;

            switch (writingMode)
            {
                case 1:
                case 6:
                {
                    // In the horizontal modes a line advances by its height plus the gap; the
                    // spread alignments may widen this below.
                    double lineStep = lineGap + lineHeight;
                    // The indent keeps its sign but is clamped to the area width, as the rotated
                    // case clamps it to the baseline length.
                    double indentLength = (indent > 0.0D) ? OZ.min(areaWidth, indent) : (-OZ.min(areaWidth, -indent));

                    switch (vAlign)
                    {
                        case 0:
                            if (fractional)
                            {
                                textY = top + (areaHeight - textHeightOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D;
                            }
                            else
                            {
                                // With whole-unit positioning, half the descent and the centring
                                // offset are truncated separately. Example: descent 5 and slack 31
                                // give top + 2 + 15.
                                textY = top + (int)(canvas.getDescent() / 2.0D) + (int)((areaHeight - textHeightOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D);
                            }

                            break;

                        case 1:
                            textY = top;
                            break;

                        case 2:
                            textY = top + (areaHeight - textHeightOfLines(canvas, style, lines, padTop, padBottom, lineCount));
                            break;

                        case 3:
                        case 4:
                            // Spreading needs at least two lines; the gap is the free height split
                            // over lineCount - 1 gaps. Example: areaHeight 100, three lines of 20
                            // and lineGap 0 give lineStep (100 - 60) / 2 + 20 = 40, so the
                            // baselines sit 40 apart and the last line touches the bottom.
                            if (lineCount > 1)
                            {
                                textY = top;
                                lineStep = (areaHeight - textHeightOfLines(canvas, style, lines, padTop, padBottom, lineCount) + lineGap * (lineCount - 1)) / (lineCount - 1) + lineHeight;

                                // When the text is taller than the area the spread step would be
                                // smaller than normal; then the normal step is kept and the block
                                // is centred instead. Example: areaHeight 50 with the lines above
                                // gives 15, which is below 20.
                                if (lineStep >= lineGap + lineHeight)
                                {
                                    break;
                                }

                                lineStep = lineGap + lineHeight;
                            }

                            if (fractional)
                            {
                                textY = top + (areaHeight - textHeightOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D;
                            }
                            else
                            {
                                textY = top + (int)(canvas.getDescent() / 2.0D) + (int)((areaHeight - textHeightOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D);
                            }

                            break;
                    }

                    double baseY = textY + ascent;

                    // When lines are read from the back, the walk starts at the last baseline and
                    // moves up, so the block still fills the same span.
                    if (!topToBottom)
                    {
                        baseY += lineStep * (lineCount - 1);
                    }

                    for (int i = 0; i < lineCount; ++i)
                    {
                        CellValue cell;

                        if (topToBottom)
                        {
                            cell = (CellValue)lines.getAt(i);
                        }
                        else
                        {
                            cell = (CellValue)lines.getAt(lines.size() - 1 - i);
                        }

                        String text = cell.text;
                        double available;

                        // A line's usable width shrinks by the indent that applies to it: a
                        // positive indent for a paragraph's first line, a negative one for
                        // continuation lines. Example: areaWidth 200 and indent 20 leave 180 on a
                        // first line.
                        if (continued && indentLength < 0.0D)
                        {
                            available = areaWidth + indentLength;
                        }
                        else if (!continued && indentLength > 0.0D)
                        {
                            available = areaWidth - indentLength;
                        }
                        else
                        {
                            available = areaWidth;
                        }

                        if (trim)
                        {
                            if (continued)
                            {
                                if (leftToRight)
                                {
                                    text = OZ.trimLeading(text);
                                }
                                else
                                {
                                    text = OZ.trimTrailing(text);
                                }
                            }

                            if (leftToRight)
                            {
                                text = OZ.trimTrailing(text);
                            }
                            else
                            {
                                text = OZ.trimLeading(text);
                            }
                        }

                        int length = text.length();
                        double width = (cell.sortOrder >= 0.0D) ? cell.sortOrder : canvas.measureString(text);
                        cell.sortOrder = width;

                        // direction follows the horizontal alignment: 0 for centred or spread, 1
                        // when the start is fixed, -1 when the end is.
                        switch (hAlign)
                        {
                            case 0:
                            {
                                direction = 0;
                                double lineWidth = width + baseSpacing * (length - 1);

                                if (fractional)
                                {
                                    textX = left + (available - lineWidth) / 2.0D;
                                }
                                else
                                {
                                    textX = left + (int)((available - lineWidth) / 2.0D);
                                }

                                break;
                            }

                            case 1:
                                direction = 1;
                                textX = left + 0.0D;
                                break;

                            case 2:
                                direction = -1;
                                textX = left + available - (width + baseSpacing * (length - 1)) - 0.0D;
                                break;

                            case 3:
                            {
                                direction = 0;

                                // Character justification needs two or more characters: the
                                // leftover width is shared by the gaps. Example: available 100,
                                // width 70, 4 characters give charSpacing 10. When that would be
                                // below the normal spacing, the normal spacing is kept and the
                                // line is centred.
                                if (length > 1)
                                {
                                    textX = left + 0.0D;
                                    charSpacing = (available - width - 0.0D) / (length - 1);

                                    if (charSpacing >= baseSpacing)
                                    {
                                        break;
                                    }

                                    charSpacing = baseSpacing;
                                }

                                double lineWidth = width + baseSpacing * (length - 1);

                                if (fractional)
                                {
                                    textX = left + (available - lineWidth) / 2.0D;
                                }
                                else
                                {
                                    textX = left + (int)((available - lineWidth) / 2.0D);
                                }

                                break;
                            }

                            case 4:
                                // Alignment 4 keeps wrapped lines at the start; only a paragraph's
                                // last line in right-to-left text goes to the right edge.
                                if (!leftToRight && !cell.wrap)
                                {
                                    direction = -1;
                                    textX = left + available - (width + baseSpacing * (length - 1)) - 0.0D;
                                }
                                else
                                {
                                    direction = 1;
                                    textX = left + 0.0D;
                                }

                                break;
                        }

                        // The indent moves the start only for left-to-right text. For
                        // right-to-left text only the reduced available width applies, which moves
                        // centred or right-aligned lines but not lines placed at left.
                        if (leftToRight)
                        {
                            if (continued && indentLength < 0.0D)
                            {
                                textX -= indentLength;
                            }
                            else if (!continued && indentLength > 0.0D)
                            {
                                textX += indentLength;
                            }
                        }

                        if (length > 0)
                        {
                            if (!render)
                            {
                                // For wrapped lines under alignment 4 the highlight box spans the
                                // whole available width; otherwise it covers the text plus the
                                // current character spacing.
                                double fullWidth = cell.wrap && hAlign == 4 ? available : 0.0D;
                                double boxWidth = fullWidth > 0.0D ? fullWidth : width + charSpacing * (length - 1);
                                canvas.drawWithHandler(textX, baseY - canvas.getAscent(), boxWidth, lineHeight, canvas.getRgb(), canvas.getAlpha(), style);
                            }
                            else if (!drawOutside && (!(baseY <= top + areaHeight) || !(baseY - ascent >= top)))
                            {
                                lines.set(topToBottom ? i : lines.size() - 1 - i, new CellValue(cell.text, cell.wrap, true));
                            }
                            else
                            {
                                // For wrapped lines under alignment 4 the available width is
                                // passed as the full extent to fill; other lines pass 0.
                                drawStyledText(canvas, 0, textX, baseY, style, effect, text, charSpacing, writingMode, italic, lineHeight, cell.wrap && hAlign == 4 ? available : 0.0D, direction, width);
                            }
                        }

                        // The walk moves down when reading from the front and up when reading from
                        // the back, mirroring the start chosen before the loop.
                        if (topToBottom)
                        {
                            baseY += lineStep;
                        }
                        else
                        {
                            baseY -= lineStep;
                        }

                        continued = cell.wrap;
                    }

                    break;
                }

                case 2:
                {
                    // In mode 2 lines are columns whose text runs down the area, so the indent is
                    // clamped to the area height.
                    double indentLength = (indent > 0.0D) ? OZ.min(areaHeight, indent) : (-OZ.min(areaHeight, -indent));
                    double totalWidth = 0.0D;
                    DoubleArray columnWidths = new DoubleArray();

                    for (int i = 0; i < lineCount; ++i)
                    {
                        // Each column is as wide as its widest character, measured in list order.
                        columnWidths.setAtGrowing(i, canvas.maxCharWidth(((CellValue)lines.get(i)).text));
                        totalWidth += columnWidths.get(i);
                    }

                    // Neighbouring columns are separated by the line gap plus 10.
                    double columnStep = lineGap + 10.0D;
                    // The block spans all column widths plus the separations between them.
                    double blockWidth = totalWidth + columnStep * (lineCount - 1);

                    switch (hAlign)
                    {
                        case 0:
                            direction = 0;

                            if (fractional)
                            {
                                textX = left + (areaWidth - blockWidth) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - blockWidth) / 2.0D);
                            }

                            break;

                        case 1:
                            direction = 1;
                            textX = left;
                            break;

                        case 2:
                            direction = -1;
                            textX = left + (areaWidth - blockWidth);
                            break;

                        case 3:
                        case 4:
                            direction = 0;

                            if (lineCount > 1)
                            {
                                textX = left;
                                // Spreading columns: the free width is shared by the lineCount - 1
                                // separations. Example: areaWidth 200, three columns of 40 and
                                // lineGap 0 give blockWidth 140 and columnStep (200 - 140 + 20) /
                                // 2 = 40, so the columns end at the right edge.
                                columnStep = (areaWidth - blockWidth + (lineGap + 10.0D) * (lineCount - 1)) / (lineCount - 1);

                                // When the columns are wider than the area the spread step would
                                // shrink, so the normal separation is kept and the block is
                                // centred.
                                if (columnStep >= lineGap + 10.0D)
                                {
                                    break;
                                }

                                columnStep = lineGap + 10.0D;
                            }

                            if (fractional)
                            {
                                textX = left + (areaWidth - blockWidth) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - blockWidth) / 2.0D);
                            }

                            break;
                    }

                    // For right-to-left reading the walk starts from the far column, so textX is
                    // first moved right past every column after the first.
                    if (!leftToRight)
                    {
                        for (int i = 1; i < lineCount; ++i)
                        {
                            textX += columnStep + columnWidths.get(i);
                        }
                    }

                    for (int i = 0; i < lineCount; ++i)
                    {
                        CellValue cell;

                        if (leftToRight)
                        {
                            cell = (CellValue)lines.get(i);
                        }
                        else
                        {
                            cell = (CellValue)lines.get(lines.size() - 1 - i);
                        }

                        String text = cell.text;
                        text.length();
                        // Each column starts one ascent below the area's top; the vertical
                        // alignment below then moves it down.
                        double columnY = top + ascent;
                        double available;

                        if (continued && indentLength < 0.0D)
                        {
                            available = areaHeight + indentLength;
                        }
                        else if (!continued && indentLength > 0.0D)
                        {
                            available = areaHeight - indentLength;
                        }
                        else
                        {
                            available = areaHeight;
                        }

                        // Columns trim along their own axis, so topToBottom, not leftToRight,
                        // decides which end each trim call handles.
                        if (trim)
                        {
                            if (continued)
                            {
                                if (topToBottom)
                                {
                                    text = OZ.trimLeading(text);
                                }
                                else
                                {
                                    text = OZ.trimTrailing(text);
                                }
                            }

                            if (topToBottom)
                            {
                                text = OZ.trimTrailing(text);
                            }
                            else
                            {
                                text = OZ.trimLeading(text);
                            }
                        }

                        int glyphCount = text.length();

                        // combined character pairs take a single cell
                        for (int j = 1; j < text.length(); ++j)
                        {
                            // Example: a five-character column containing one such pair counts 4
                            // cells, and its height below is computed for 4.
                            if (OZ.isCombiningPair(text.charAt(j - 1), text.charAt(j)))
                            {
                                --glyphCount;
                            }
                        }

                        switch (vAlign)
                        {
                            case 0:
                            {
                                // A mode 2 column is three quarters of the line height per cell,
                                // with truncating integer arithmetic, plus spacing between cells
                                // plus a quarter height at the end. Example: lineHeight 16, 3
                                // cells, spacing 2 give 12 * 3 + 4 + 4 = 44.
                                double columnHeight = (int)lineHeight * 3 / 4 * glyphCount + baseSpacing * (glyphCount - 1) + (int)lineHeight / 4;

                                if (fractional)
                                {
                                    columnY += (available - columnHeight) / 2.0D;
                                }
                                else
                                {
                                    columnY += (double)((int)((available - columnHeight) / 2.0D));
                                }

                                break;
                            }

                            case 2:
                                columnY += available - ((int)lineHeight * 3 / 4 * glyphCount + baseSpacing * (glyphCount - 1) + (int)lineHeight / 4);
                                break;

                            case 3:
                            {
                                if (glyphCount > 1)
                                {
                                    // Justifying a column shares the free height among the gaps
                                    // between cells. Example: available 100, lineHeight 16, 4
                                    // cells give (100 - 48 - 4) / 3 = 16.
                                    charSpacing = (available - (int)lineHeight * 3 / 4 * glyphCount - (int)lineHeight / 4) / (glyphCount - 1);

                                    if (charSpacing >= baseSpacing)
                                    {
                                        break;
                                    }

                                    charSpacing = baseSpacing;
                                }

                                double columnHeight = (int)lineHeight * 3 / 4 * glyphCount + baseSpacing * (glyphCount - 1) + (int)lineHeight / 4;

                                if (fractional)
                                {
                                    columnY += (available - columnHeight) / 2.0D;
                                }
                                else
                                {
                                    columnY += (double)((int)((available - columnHeight) / 2.0D));
                                }

                                break;
                            }

                            case 4:
                                // Under alignment 4 only a paragraph's last column in
                                // bottom-to-top reading goes to the bottom; wrapped columns stay
                                // at the top.
                                if (!topToBottom && !cell.wrap)
                                {
                                    columnY += available - ((int)lineHeight * 3 / 4 * glyphCount + baseSpacing * (glyphCount - 1) + (int)lineHeight / 4);
                                }

                                break;
                        }

                        // The indent moves a column's start down only for top-to-bottom reading.
                        if (topToBottom)
                        {
                            if (continued && indentLength < 0.0D)
                            {
                                columnY -= indentLength;
                            }
                            else if (!continued && indentLength > 0.0D)
                            {
                                columnY += indentLength;
                            }
                        }

                        if (glyphCount > 0)
                        {
                            if (!render)
                            {
                                double fullHeight = cell.wrap && vAlign == 4 ? available : 0.0D;
                                // The highlight box is the column's cell height with the current
                                // spacing, or the whole available height for wrapped columns under
                                // alignment 4.
                                double boxHeight = fullHeight > 0.0D ? fullHeight : canvas.getLineHeightValue() * 3.0D / 4.0D * glyphCount + charSpacing * (glyphCount - 1) + (int)lineHeight / 4;
                                // The box width is the column width for the line being drawn,
                                // taken from the front or the back of columnWidths to match the
                                // reading order.
                                canvas.drawWithHandler(textX, columnY - canvas.getAscent(), leftToRight ? columnWidths.get(i) : columnWidths.get(lineCount - 1 - i), boxHeight, canvas.getRgb(), canvas.getAlpha(), style);
                            }
                            else if (!drawOutside && (!(textX >= left) || !(textX <= areaWidth + left - ascent)))
                            {
                                lines.set(leftToRight ? i : lines.size() - 1 - i, new CellValue(cell.text, cell.wrap, true));
                            }
                            else
                            {
                                // In this mode the column width is passed where the other modes
                                // pass lineHeight, and noWidth is passed as the width.
                                drawStyledText(canvas, 0, textX, columnY, style, effect, text, charSpacing, writingMode, italic, leftToRight ? columnWidths.get(i) : columnWidths.get(lineCount - 1 - i), cell.wrap && vAlign == 4 ? available : 0.0D, direction, noWidth);
                            }
                        }

                        // The walk moves by the separation plus the width of the column just
                        // drawn, rightwards or leftwards with the reading order.
                        if (leftToRight)
                        {
                            textX += columnStep + columnWidths.get(i);
                        }
                        else
                        {
                            textX -= columnStep + columnWidths.get(lineCount - 1 - i);
                        }

                        continued = cell.wrap;
                    }

                    Object released = null;
                    break;
                }

                case 3:
                case 4:
                {
                    // In modes 3 and 4 text runs down each column, so the indent is clamped to the
                    // area height and columns are lineHeight wide.
                    double indentLength = (indent > 0.0D) ? OZ.min(areaHeight, indent) : (-OZ.min(areaHeight, -indent));
                    double columnStep = lineGap + lineHeight;

                    switch (hAlign)
                    {
                        case 0:
                            if (fractional)
                            {
                                textX = left + (areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D);
                            }

                            break;

                        case 1:
                            textX = left;
                            break;

                        case 2:
                            textX = left + (areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount));
                            break;

                        case 3:
                        case 4:
                            if (lineCount > 1)
                            {
                                textX = left;
                                // Spreading columns works as in the horizontal case with the axes
                                // swapped: the free width goes to the lineCount - 1 separations,
                                // falling back to the normal step and centring when it would
                                // shrink.
                                columnStep = (areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount) + lineGap * (lineCount - 1)) / (lineCount - 1) + lineHeight;

                                if (columnStep >= lineGap + lineHeight)
                                {
                                    break;
                                }

                                columnStep = lineGap + lineHeight;
                            }

                            if (fractional)
                            {
                                textX = left + (areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D);
                            }

                            break;
                    }

                    // For right-to-left reading the walk begins at the last column and moves left.
                    if (!leftToRight)
                    {
                        textX += columnStep * (lineCount - 1);
                    }

                    for (int i = 0; i < lineCount; ++i)
                    {
                        CellValue cell;

                        if (leftToRight)
                        {
                            cell = (CellValue)lines.get(i);
                        }
                        else
                        {
                            cell = (CellValue)lines.get(lines.size() - 1 - i);
                        }

                        String text = cell.text;
                        double columnY = top + ascent;
                        double available;

                        if (continued && indentLength < 0.0D)
                        {
                            available = areaHeight + indentLength;
                        }
                        else if (!continued && indentLength > 0.0D)
                        {
                            available = areaHeight - indentLength;
                        }
                        else
                        {
                            available = areaHeight;
                        }

                        if (trim)
                        {
                            if (continued)
                            {
                                if (topToBottom)
                                {
                                    text = OZ.trimLeading(text);
                                }
                                else
                                {
                                    text = OZ.trimTrailing(text);
                                }
                            }

                            if (topToBottom)
                            {
                                text = OZ.trimTrailing(text);
                            }
                            else
                            {
                                text = OZ.trimLeading(text);
                            }
                        }

                        int length = text.length();
                        // Along a column the run is measured like a horizontal line, and the width
                        // is cached in sortOrder the same way.
                        double width = (cell.sortOrder >= 0.0D) ? cell.sortOrder : canvas.measureString(text);
                        cell.sortOrder = width;

                        // direction follows the vertical alignment here: 0 centred or spread, 1
                        // for the top, -1 for the bottom.
                        switch (vAlign)
                        {
                            case 0:
                            {
                                direction = 0;
                                double lineWidth = width + baseSpacing * (length - 1);

                                if (fractional)
                                {
                                    columnY += (available - lineWidth) / 2.0D;
                                }
                                else
                                {
                                    columnY += (double)((int)((available - lineWidth) / 2.0D));
                                }

                                break;
                            }

                            case 1:
                                direction = 1;
                                break;

                            case 2:
                                direction = -1;
                                columnY += available - (width + baseSpacing * (length - 1));
                                break;

                            case 3:
                            {
                                direction = 0;

                                if (length > 1)
                                {
                                    // Column justification: leftover height shared by the
                                    // character gaps. Example: available 100, width 70, 4
                                    // characters give 10; a result below the normal spacing falls
                                    // back to centring.
                                    charSpacing = (available - width) / (length - 1);

                                    if (charSpacing >= baseSpacing)
                                    {
                                        break;
                                    }

                                    charSpacing = baseSpacing;
                                }

                                double lineWidth = width + baseSpacing * (length - 1);

                                if (fractional)
                                {
                                    columnY += (available - lineWidth) / 2.0D;
                                }
                                else
                                {
                                    columnY += (double)((int)((available - lineWidth) / 2.0D));
                                }

                                break;
                            }

                            // Alignment 4 puts only a paragraph's last column at the bottom, and
                            // only in bottom-to-top reading; the others start at the top.
                            case 4:
                                if (!topToBottom && !cell.wrap)
                                {
                                    direction = -1;
                                    columnY += available - (width + baseSpacing * (length - 1));
                                }
                                else
                                {
                                    direction = 1;
                                }

                                break;
                        }

                        if (topToBottom)
                        {
                            if (continued && indentLength < 0.0D)
                            {
                                columnY -= indentLength;
                            }
                            else if (!continued && indentLength > 0.0D)
                            {
                                columnY += indentLength;
                            }
                        }

                        if (length > 0)
                        {
                            if (!render)
                            {
                                double fullHeight = cell.wrap && vAlign == 4 ? available : 0.0D;
                                // The highlight box is lineHeight wide and as long as the run with
                                // spacing, or the whole available height for wrapped columns under
                                // alignment 4.
                                double boxHeight = fullHeight > 0.0D ? fullHeight : width + charSpacing * (length - 1);
                                canvas.drawWithHandler(textX, columnY - canvas.getAscent(), lineHeight, boxHeight, canvas.getRgb(), canvas.getAlpha(), style);
                            }
                            else if (!drawOutside && (!(textX >= left) || !(textX <= areaWidth + left - ascent)))
                            {
                                lines.set(leftToRight ? i : lines.size() - 1 - i, new CellValue(cell.text, cell.wrap, true));
                            }
                            else
                            {
                                drawStyledText(canvas, 0, textX, columnY, style, effect, text, charSpacing, writingMode, italic, lineHeight, cell.wrap && vAlign == 4 ? available : 0.0D, direction, width);
                            }
                        }

                        if (leftToRight)
                        {
                            textX += columnStep;
                        }
                        else
                        {
                            textX -= columnStep;
                        }

                        continued = cell.wrap;
                    }

                    break;
                }

                case 5:
                {
                    // Mode 5 repeats the layout of modes 3 and 4, but measures the text passed
                    // through OZ.reverse and flips the direction values for the top and bottom
                    // alignments.
                    double indentLength = (indent > 0.0D) ? OZ.min(areaHeight, indent) : (-OZ.min(areaHeight, -indent));
                    double columnStep = lineGap + lineHeight;

                    switch (hAlign)
                    {
                        case 0:
                            if (fractional)
                            {
                                textX = left + (areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D);
                            }

                            break;

                        case 1:
                            textX = left;
                            break;

                        case 2:
                            textX = left + (areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount));
                            break;

                        case 3:
                        case 4:
                            if (lineCount > 1)
                            {
                                textX = left;
                                columnStep = (areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount) + lineGap * (lineCount - 1)) / (lineCount - 1) + lineHeight;

                                if (columnStep >= lineGap + lineHeight)
                                {
                                    break;
                                }

                                columnStep = lineGap + lineHeight;
                            }

                            if (fractional)
                            {
                                textX = left + (areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - textWidthOfLines(canvas, style, lines, padTop, padBottom, lineCount)) / 2.0D);
                            }

                            break;
                    }

                    if (!leftToRight)
                    {
                        textX += columnStep * (lineCount - 1);
                    }

                    for (int i = 0; i < lineCount; ++i)
                    {
                        CellValue cell;

                        if (leftToRight)
                        {
                            cell = (CellValue)lines.get(i);
                        }
                        else
                        {
                            cell = (CellValue)lines.get(lines.size() - 1 - i);
                        }

                        String text = cell.text;
                        double columnY = top + ascent;
                        double available;

                        if (continued && indentLength < 0.0D)
                        {
                            available = areaHeight + indentLength;
                        }
                        else if (!continued && indentLength > 0.0D)
                        {
                            available = areaHeight - indentLength;
                        }
                        else
                        {
                            available = areaHeight;
                        }

                        if (trim)
                        {
                            if (continued)
                            {
                                if (topToBottom)
                                {
                                    text = OZ.trimLeading(text);
                                }
                                else
                                {
                                    text = OZ.trimTrailing(text);
                                }
                            }

                            if (topToBottom)
                            {
                                text = OZ.trimTrailing(text);
                            }
                            else
                            {
                                text = OZ.trimLeading(text);
                            }
                        }

                        int length = text.length();
                        String reversed = OZ.reverse(text);
                        // The width comes from the text passed through OZ.reverse, the same form
                        // textHeightOfLines measures for this mode, so size and placement agree.
                        double width = (cell.sortOrder >= 0.0D) ? cell.sortOrder : canvas.measureString(reversed);
                        cell.sortOrder = width;

                        switch (vAlign)
                        {
                            case 0:
                            {
                                direction = 0;
                                double lineWidth = width + baseSpacing * (length - 1);

                                if (fractional)
                                {
                                    columnY += (available - lineWidth) / 2.0D;
                                }
                                else
                                {
                                    columnY += (double)((int)((available - lineWidth) / 2.0D));
                                }

                                break;
                            }

                            // Directions are the mirror of modes 3 and 4: the top alignment gives
                            // -1 and the bottom alignment 1.
                            case 1:
                                direction = -1;
                                break;

                            case 2:
                                direction = 1;
                                columnY += available - (width + baseSpacing * (length - 1));
                                break;

                            case 3:
                            {
                                direction = 0;

                                if (length > 1)
                                {
                                    charSpacing = (available - width) / (length - 1);

                                    if (charSpacing >= baseSpacing)
                                    {
                                        break;
                                    }

                                    charSpacing = baseSpacing;
                                }

                                double lineWidth = width + baseSpacing * (length - 1);

                                if (fractional)
                                {
                                    columnY += (available - lineWidth) / 2.0D;
                                }
                                else
                                {
                                    columnY += (double)((int)((available - lineWidth) / 2.0D));
                                }

                                break;
                            }

                            case 4:
                                // Alignment 4 places a last column at the bottom when reading
                                // bottom-to-top, with direction 1 in this mirrored mode.
                                if (!topToBottom && !cell.wrap)
                                {
                                    direction = 1;
                                    columnY += available - (width + baseSpacing * (length - 1));
                                }
                                else
                                {
                                    direction = -1;
                                }

                                break;
                        }

                        if (topToBottom)
                        {
                            if (continued && indentLength < 0.0D)
                            {
                                columnY -= indentLength;
                            }
                            else if (!continued && indentLength > 0.0D)
                            {
                                columnY += indentLength;
                            }
                        }

                        if (length > 0)
                        {
                            if (!render)
                            {
                                double fullHeight = cell.wrap && vAlign == 4 ? available : 0.0D;
                                double boxHeight = fullHeight > 0.0D ? fullHeight : width + charSpacing * (length - 1);
                                canvas.drawWithHandler(textX, columnY - canvas.getAscent(), lineHeight, boxHeight, canvas.getRgb(), canvas.getAlpha(), style);
                            }
                            else if (!drawOutside && (!(textX >= left) || !(textX <= areaWidth + left - ascent)))
                            {
                                lines.set(leftToRight ? i : lines.size() - 1 - i, new CellValue(cell.text, cell.wrap, true));
                            }
                            else
                            {
                                drawStyledText(canvas, 0, textX, columnY, style, effect, text, charSpacing, writingMode, italic, lineHeight, cell.wrap && vAlign == 4 ? available : 0.0D, direction, width);
                            }
                        }

                        if (leftToRight)
                        {
                            textX += columnStep;
                        }
                        else
                        {
                            textX -= columnStep;
                        }

                        continued = cell.wrap;
                    }

                    break;
                }
            }
        }
    }

    // fills the rotated bounding box of a text line
    public static void drawRotatedString(BaseCanvas canvas, String text, double x, double y, double lineHeight, double charSpacing, int angle, boolean reverseOrder)
    {
        // Every coordinate below is built from the ascent and line height of the canvas's current
        // font, so the caller must set that font before calling.
        int unusedIndex = 0;
        double radians = angle * 3.141592653589793D / 180.0D;
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        IntRef count = new IntRef(0);
        ObjectList runs = new ObjectList(String.class);
        // The runs from splitGlyphRuns are measured and summed below; the two other outputs (count
        // and the IntList) are not read.
        canvas.splitGlyphRuns(text, count, runs, new IntList(), reverseOrder);
        Object released = null;
        int length = text.length();

        // Empty text draws no box, although splitGlyphRuns has already been called.
        if (length <= 0)
        {
            return;
        }

        double top = y - canvas.getAscent();
        double width = 0.0D;

        // The run length is the sum of the measured runs; spacing is added for each gap between
        // characters further down.
        for (int i = 0; i < runs.size(); ++i)
        {
            width += canvas.measureString((String)runs.get(i));
        }

        double originX;

        // The origin moves across by the ascent (or, for negative angles, by ascent minus line
        // height) projected through the sine, so the box's edge sits where the glyphs of a tilted
        // line would start.
        if (angle >= 0)
        {
            originX = x + canvas.getAscent() * Math.sin(radians);
        }
        else
        {
            originX = x + (canvas.getAscent() - lineHeight) * Math.sin(radians);
        }

        double originY;

        // For positive angles the origin drops by the run's vertical projection, because the line
        // rises from its lower-left end; the trailing charSpacing term removes one gap.
        if (angle >= 0)
        {
            originY = top + ((width + charSpacing * (length - 1)) * Math.sin(radians) + canvas.getAscent() * Math.cos(radians) - charSpacing);
        }
        else
        {
            originY = top + canvas.getAscent() * Math.cos(radians);
        }

        // The box adds one unit past the run's end. The four corners run from the origin along the
        // baseline direction (cos, -sin) and across the line thickness (sin, cos).
        double extent = width + charSpacing * (length - 1);
        canvas.fillPolygon(new Point2[] {new Point2(originX - canvas.getAscent() * sin, originY - canvas.getAscent() * cos),
                new Point2(originX - canvas.getAscent() * sin + (extent + 1.0D) * cos, originY - canvas.getAscent() * cos - (extent + 1.0D) * sin),
                new Point2(originX + (canvas.getLineHeightValue() - canvas.getAscent()) * sin + (extent + 1.0D) * cos,
                        originY + (canvas.getLineHeightValue() - canvas.getAscent()) * cos - (extent + 1.0D) * sin),
                new Point2(originX + (canvas.getLineHeightValue() - canvas.getAscent()) * sin, originY + (canvas.getLineHeightValue() - canvas.getAscent()) * cos)}, 4, canvas.getRgb(), canvas.getAlpha());
    }

    public static void drawShapeString(BaseCanvas canvas, double x, double y, ShapeStyle style, String text, double padLeft, double padTop, double padRight, double padBottom, boolean render)
    {
        // Single-string version of drawShapeTextAligned: no splitting, trimming, indents or
        // culling, and every measure comes from measureRun.
        double textX = 0.0D;
        double textY = 0.0D;
        double lineHeight = canvas.getLineHeightValue();
        double ascent = canvas.getAscent();
        double left = x + padLeft;
        double top = y + padTop;
        double areaWidth = style.getScaleX() - padLeft - padRight;
        double areaHeight = style.getScaleY() - padTop - padBottom;
        // Unlike drawShapeTextAligned, the spacing here is getOpacity() regardless of
        // canvas.isClipped().
        double baseSpacing = style.getOpacity();
        double charSpacing = baseSpacing;
        int vAlign = style.getBorderWidth();
        int hAlign = style.getCharset();
        int effect = style.getFillMode();
        boolean italic = style.isItalic();
        boolean leftToRight = style.isStrikeout();
        boolean topToBottom = style.isUnderline();
        int angle = style.getLayoutMode();

        if (angle != 0)
        {
            double sin = Math.sin(angle * 3.141592653589793D / 180.0D);
            double cos = Math.cos(angle * 3.141592653589793D / 180.0D);
            double absSin = Math.abs(sin);
            // The block height is the projected height of the one string, from stringHeight.
            double blockHeight = stringHeight(canvas, style, text);

            switch (vAlign)
            {
                case 0:
                    textY = top + (areaHeight - blockHeight) / 2.0D;
                    break;

                case 1:
                    textY = top;
                    break;

                case 2:
                    textY = top + (areaHeight - blockHeight);
                    break;

                case 3:
                case 4:
                    if (angle > 0)
                    {
                        textY = top + (areaHeight - blockHeight);
                    }
                    else
                    {
                        textY = top;
                    }

                    break;
            }

            double baseY = textY + ascent;

            // Spread alignments are mapped to a plain edge, as for multi-line rotated text.
            switch (hAlign)
            {
                case 3:
                case 4:
                    if (angle > 0)
                    {
                        hAlign = 1;
                    }
                    else
                    {
                        hAlign = 2;
                    }

                    break;
            }

            double lineLength = 0.0D;

            switch (hAlign)
            {
                case 0:
                    // The baseline length that fills the block height; for a single string the
                    // centring offset then subtracts only one line's span.
                    lineLength = (blockHeight - lineHeight * cos) / absSin;
                    textX = left + (areaWidth + stringWidth(canvas, style, text)) / 2.0D - (lineLength * cos + lineHeight * absSin);
                    break;

                case 1:
                    textX = left;
                    break;

                case 2:
                    lineLength = (blockHeight - lineHeight * cos) / absSin;
                    textX = left + (areaWidth - (lineLength * cos + lineHeight * absSin));
                    break;
            }

            double dx = 0.0D;
            double dy = 0.0D;
            IntRef count = new IntRef(0);
            // measureRun reads the text in the order opposite to leftToRight and fills
            // count.value, which sets how many spacing gaps are added. Example: run 60, count 5,
            // spacing 2 give 68.
            double extent = canvas.measureRun(text, !leftToRight, count) + baseSpacing * (count.value - 1);

            switch (hAlign)
            {
                case 0:
                    dx += (lineLength - extent) / 2.0D * cos;
                    dy -= (lineLength - extent) / 2.0D * sin;
                    break;

                case 2:
                    dx += (lineLength - extent) * cos;
                    dy -= (lineLength - extent) * sin;
                    break;
            }

            // Positive angles start low and rise, so the start drops by the block height less the
            // string's own projected height.
            if (angle > 0)
            {
                dy += blockHeight - (extent * absSin + lineHeight * cos);
            }

            // Highlight pass draws the tilted box; the reversal flag is !leftToRight, matching the
            // measuring call.
            if (!render)
            {
                drawRotatedString(canvas, text, textX + dx, baseY + dy, lineHeight, charSpacing, angle, !leftToRight);
            }
            else
            {
                drawStyledString(canvas, angle, textX + dx, baseY + dy, style, effect, text, !leftToRight, charSpacing, 1, italic, lineHeight);
            }
        }
        else
        {
            int writingMode = style.getStyleIndex();
            boolean fractional = (canvas.getFlags() & 0x40) != 0;

            switch (writingMode)
            {
                case 1:
                case 6:
                {
                    // Alignments 3 and 4 centre a single line, since there is nothing to spread.
                    switch (vAlign)
                    {
                        case 0:
                        case 3:
                        case 4:
                            if (fractional)
                            {
                                textY = top + (areaHeight - stringHeight(canvas, style, text)) / 2.0D;
                            }
                            else
                            {
                                textY = top + (int)(canvas.getDescent() / 2.0D) + (int)((areaHeight - stringHeight(canvas, style, text)) / 2.0D);
                            }

                            break;

                        case 1:
                            textY = top;
                            break;

                        case 2:
                            textY = top + (areaHeight - stringHeight(canvas, style, text));
                            break;
                    }

                    double baseY = textY + ascent;
                    double spare = 0.0D;

                    switch (hAlign)
                    {
                        case 0:
                        {
                            IntRef count = new IntRef(0);
                            double lineWidth = canvas.measureRun(text, !leftToRight, count) + baseSpacing * (count.value - 1);

                            if (fractional)
                            {
                                textX = left + (areaWidth - lineWidth) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - lineWidth) / 2.0D);
                            }

                            break;
                        }

                        // Alignment 4 is plain start alignment for a single string.
                        case 1:
                        case 4:
                            textX = left + 0.0D;
                            break;

                        case 2:
                        {
                            IntRef count = new IntRef(0);
                            textX = left + areaWidth - (canvas.measureRun(text, !leftToRight, count) + baseSpacing * (count.value - 1)) - 0.0D;
                            break;
                        }

                        case 3:
                        {
                            IntRef count = new IntRef(0);
                            double width = canvas.measureRun(text, !leftToRight, count);
                            int runCount = count.value;

                            // Justification needs at least two runs from measureRun; the leftover
                            // width is shared by the gaps, falling back to centring when that
                            // would be below the normal spacing.
                            if (runCount > 1)
                            {
                                textX = left + 0.0D;
                                charSpacing = (areaWidth - width - 0.0D) / (runCount - 1);

                                if (charSpacing >= baseSpacing)
                                {
                                    break;
                                }

                                charSpacing = baseSpacing;
                            }

                            double lineWidth = width + baseSpacing * (runCount - 1);

                            if (fractional)
                            {
                                textX = left + (areaWidth - lineWidth) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - lineWidth) / 2.0D);
                            }

                            break;
                        }
                    }

                    // The highlight box width uses the possibly widened charSpacing, so it covers
                    // a justified string too.
                    if (!render)
                    {
                        IntRef count = new IntRef(0);
                        double lineWidth = canvas.measureRun(text, !leftToRight, count) + charSpacing * (count.value - 1);
                        canvas.drawWithHandler(textX, baseY - canvas.getAscent(), lineWidth, lineHeight, canvas.getRgb(), canvas.getAlpha(), style);
                        break;
                    }

                    drawStyledString(canvas, 0, textX, baseY, style, effect, text, !leftToRight, charSpacing, writingMode, italic, lineHeight);
                    break;
                }

                case 2:
                {
                    double spareX = 0.0D;
                    // A mode 2 string is one column as wide as its widest character.
                    double columnWidth = canvas.maxCharWidth(text);

                    switch (hAlign)
                    {
                        case 0:
                            if (fractional)
                            {
                                textX = left + (areaWidth - columnWidth) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - columnWidth) / 2.0D);
                            }

                            break;

                        // Alignments 1 and 2 both put the single column at the right edge of the
                        // area.
                        case 1:
                        case 2:
                            textX = left + (areaWidth - columnWidth);
                            break;

                        case 3:
                        case 4:
                            if (fractional)
                            {
                                textX = left + (areaWidth - columnWidth) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - columnWidth) / 2.0D);
                            }

                            break;
                    }

                    double spareY = 0.0D;
                    // countChars gives the number of cells for the column-height formula below.
                    int glyphCount = canvas.countChars(text);
                    double columnY = top + ascent;

                    switch (vAlign)
                    {
                        case 0:
                        {
                            // Column height: three quarters of the truncated line height per cell,
                            // plus spacing, plus a quarter height, as in drawShapeTextAligned.
                            double columnHeight = (int)lineHeight * 3 / 4 * glyphCount + baseSpacing * (glyphCount - 1) + (int)lineHeight / 4;

                            if (fractional)
                            {
                                columnY += (areaHeight - columnHeight) / 2.0D;
                            }
                            else
                            {
                                columnY += (double)((int)((areaHeight - columnHeight) / 2.0D));
                            }

                            break;
                        }

                        case 2:
                            columnY += areaHeight - ((int)lineHeight * 3 / 4 * glyphCount + baseSpacing * (glyphCount - 1) + (int)lineHeight / 4);
                            break;

                        case 3:
                        {
                            if (glyphCount > 1)
                            {
                                charSpacing = (areaHeight - (int)lineHeight * 3 / 4 * glyphCount - (int)lineHeight / 4) / (glyphCount - 1);

                                if (charSpacing >= baseSpacing)
                                {
                                    break;
                                }

                                charSpacing = baseSpacing;
                            }

                            double columnHeight = (int)lineHeight * 3 / 4 * glyphCount + baseSpacing * (glyphCount - 1) + (int)lineHeight / 4;

                            if (fractional)
                            {
                                columnY += (areaHeight - columnHeight) / 2.0D;
                            }
                            else
                            {
                                columnY += (double)((int)((areaHeight - columnHeight) / 2.0D));
                            }

                            break;
                        }
                    }

                    if (!render)
                    {
                        double columnHeight = (int)lineHeight * 3 / 4 * glyphCount + charSpacing * (glyphCount - 1) + (int)lineHeight / 4;
                        canvas.drawWithHandler(textX, columnY - canvas.getAscent(), columnWidth, columnHeight, canvas.getRgb(), canvas.getAlpha(), style);
                        break;
                    }

                    // The reversal flag is !topToBottom and the column width goes where the other
                    // modes pass lineHeight.
                    drawStyledString(canvas, 0, textX, columnY, style, effect, text, !topToBottom, charSpacing, writingMode, italic, columnWidth);
                    break;
                }

                case 3:
                case 4:
                {
                    switch (hAlign)
                    {
                        case 0:
                            if (fractional)
                            {
                                textX = left + (areaWidth - stringWidth(canvas, style, text)) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - stringWidth(canvas, style, text)) / 2.0D);
                            }

                            break;

                        case 1:
                            textX = left;
                            break;

                        case 2:
                            textX = left + (areaWidth - stringWidth(canvas, style, text));
                            break;

                        case 3:
                        case 4:
                            if (fractional)
                            {
                                textX = left + (areaWidth - stringWidth(canvas, style, text)) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - stringWidth(canvas, style, text)) / 2.0D);
                            }

                            break;
                    }

                    double columnY = top + ascent;
                    double spare = 0.0D;

                    switch (vAlign)
                    {
                        case 0:
                        {
                            IntRef count = new IntRef(0);
                            // Along the column the string is measured with measureRun reading in
                            // the order opposite to topToBottom, and the centring uses that length
                            // plus spacing.
                            double columnHeight = canvas.measureRun(text, !topToBottom, count) + baseSpacing * (count.value - 1);

                            if (fractional)
                            {
                                columnY += (areaHeight - columnHeight) / 2.0D;
                            }
                            else
                            {
                                columnY += (double)((int)((areaHeight - columnHeight) / 2.0D));
                            }

                            break;
                        }

                        case 2:
                        {
                            IntRef count = new IntRef(0);
                            columnY += areaHeight - (canvas.measureRun(text, !topToBottom, count) + baseSpacing * (count.value - 1));
                            break;
                        }

                        case 3:
                        {
                            IntRef count = new IntRef(0);
                            double width = canvas.measureRun(text, !topToBottom, count);
                            int runCount = count.value;

                            if (runCount > 1)
                            {
                                charSpacing = (areaHeight - width) / (runCount - 1);

                                if (charSpacing >= baseSpacing)
                                {
                                    break;
                                }

                                charSpacing = baseSpacing;
                            }

                            double columnHeight = width + baseSpacing * (runCount - 1);

                            if (fractional)
                            {
                                columnY += (areaHeight - columnHeight) / 2.0D;
                            }
                            else
                            {
                                columnY += (double)((int)((areaHeight - columnHeight) / 2.0D));
                            }

                            break;
                        }
                    }

                    if (!render)
                    {
                        IntRef count = new IntRef(0);
                        double columnHeight = canvas.measureRun(text, !topToBottom, count) + charSpacing * (count.value - 1);
                        canvas.drawWithHandler(textX, columnY - canvas.getAscent(), lineHeight, columnHeight, canvas.getRgb(), canvas.getAlpha(), style);
                        break;
                    }

                    drawStyledString(canvas, 0, textX, columnY, style, effect, text, !topToBottom, charSpacing, writingMode, italic, lineHeight);
                    break;
                }

                case 5:
                {
                    switch (hAlign)
                    {
                        case 0:
                            if (fractional)
                            {
                                textX = left + (areaWidth - stringWidth(canvas, style, text)) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - stringWidth(canvas, style, text)) / 2.0D);
                            }

                            break;

                        case 1:
                            textX = left;
                            break;

                        case 2:
                            textX = left + (areaWidth - stringWidth(canvas, style, text));
                            break;

                        case 3:
                        case 4:
                            if (fractional)
                            {
                                textX = left + (areaWidth - stringWidth(canvas, style, text)) / 2.0D;
                            }
                            else
                            {
                                textX = left + (int)((areaWidth - stringWidth(canvas, style, text)) / 2.0D);
                            }

                            break;
                    }

                    double columnY = top + ascent;
                    double spare = 0.0D;

                    switch (vAlign)
                    {
                        case 0:
                        {
                            IntRef count = new IntRef(0);
                            // Mode 5 passes topToBottom itself, not its negation, to measureRun
                            // and to drawStyledString, mirroring modes 3 and 4.
                            double columnHeight = canvas.measureRun(text, topToBottom, count) + baseSpacing * (count.value - 1);

                            if (fractional)
                            {
                                columnY += (areaHeight - columnHeight) / 2.0D;
                            }
                            else
                            {
                                columnY += (double)((int)((areaHeight - columnHeight) / 2.0D));
                            }

                            break;
                        }

                        case 2:
                        {
                            IntRef count = new IntRef(0);
                            columnY += areaHeight - (canvas.measureRun(text, topToBottom, count) + baseSpacing * (count.value - 1));
                            break;
                        }

                        case 3:
                        {
                            IntRef count = new IntRef(0);
                            double width = canvas.measureRun(text, topToBottom, count);
                            int runCount = count.value;

                            if (runCount > 1)
                            {
                                charSpacing = (areaHeight - width) / (runCount - 1);

                                if (charSpacing >= baseSpacing)
                                {
                                    break;
                                }

                                charSpacing = baseSpacing;
                            }

                            double columnHeight = width + baseSpacing * (runCount - 1);

                            if (fractional)
                            {
                                columnY += (areaHeight - columnHeight) / 2.0D;
                            }
                            else
                            {
                                columnY += (double)((int)((areaHeight - columnHeight) / 2.0D));
                            }

                            break;
                        }
                    }

                    if (!render)
                    {
                        IntRef count = new IntRef(0);
                        // The highlight length here uses the base spacing, not the justified
                        // charSpacing.
                        double columnHeight = canvas.measureRun(text, topToBottom, count) + baseSpacing * (count.value - 1);
                        canvas.drawWithHandler(textX, columnY - canvas.getAscent(), lineHeight, columnHeight, canvas.getRgb(), canvas.getAlpha(), style);
                        break;
                    }

                    drawStyledString(canvas, 0, textX, columnY, style, effect, text, topToBottom, charSpacing, writingMode, italic, lineHeight);
                    break;
                }
            }
        }
    }

    // draws a line of text with the shape's text effect (shadow, outline, underline hatch, emboss)
    public static void drawStyledText(BaseCanvas canvas, int angle, double x, double y, ShapeStyle style, int effect, String text, double charSpacing, int writingMode, boolean italic, double lineHeight, double fullExtent, int direction, double width)
    {
        // Every effect other than 1 draws extra copies first and the real text last, so the real
        // text ends up on top.
        switch (effect)
        {
            case 1:
            {
                canvas.drawCellText(angle, x, y, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                break;
            }

            case 2:
            {
                // Shadow: the stroke colour is read for restoring later, and colorWithAlpha is
                // given a dark grey with the canvas alpha; the value it returns is handed to
                // setColor before the top copy is drawn.
                int strokeColor = canvas.getStrokeColor();
                int savedColor = canvas.colorWithAlpha(OZ.rgb(50, 50, 50), canvas.getAlpha());
                // The segment visitor is set to null while the offset copy is drawn and set back
                // afterwards, so whatever it receives sees only the final text.
                SegmentVisitor visitor = canvas.setSegmentVisitor((SegmentVisitor)null);
                // The offset is 4 percent of the brush size, at least 0.5. Example: size 20 gives
                // 0.8, size 10 gives 0.4, raised to 0.5.
                float shift = style.getBrush().getSize() * 0.04F;

                if (shift < 0.5F)
                {
                    shift = 0.5F;
                }

                canvas.drawCellText(angle, x + shift, y + shift, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.setSegmentVisitor(visitor);
                canvas.setSegmentVisitor(visitor);
                canvas.setColor(savedColor);
                canvas.setStrokeColor(strokeColor);
                canvas.drawCellText(angle, x, y, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                break;
            }

            case 3:
            {
                int strokeColor = canvas.getStrokeColor();
                // Same as case 2 but with a light grey copy behind the text.
                int savedColor = canvas.colorWithAlpha(OZ.rgb(220, 220, 220), canvas.getAlpha());
                SegmentVisitor visitor = canvas.setSegmentVisitor((SegmentVisitor)null);
                float shift = style.getBrush().getSize() * 0.04F;

                if (shift < 0.5F)
                {
                    shift = 0.5F;
                }

                canvas.drawCellText(angle, x + shift, y + shift, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.setSegmentVisitor(visitor);
                canvas.setColor(savedColor);
                canvas.setStrokeColor(strokeColor);
                canvas.drawCellText(angle, x, y, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                break;
            }

            case 4:
            {
                int strokeColor = canvas.getStrokeColor();
                int color = canvas.getRgb();
                // Outline: the four copies use the inverse of the current fill and stroke colours,
                // each component taken from 255. Example: fill (200, 30, 0) gives (55, 225, 255).
                int savedColor = canvas.colorWithAlpha(OZ.rgb(255 - OZ.red(color), 255 - OZ.green(color), 255 - OZ.blue(color)), canvas.getAlpha());
                canvas.setStrokeColor(OZ.rgb(255 - OZ.red(strokeColor), 255 - OZ.green(strokeColor), 255 - OZ.blue(strokeColor)));
                SegmentVisitor visitor = canvas.setSegmentVisitor((SegmentVisitor)null);
                // The four copies sit one unit off diagonally in every direction, framing the text
                // drawn last at x, y.
                canvas.drawCellText(angle, x - 1.0D, y - 1.0D, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.drawCellText(angle, x - 1.0D, y + 1.0D, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.drawCellText(angle, x + 1.0D, y - 1.0D, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.drawCellText(angle, x + 1.0D, y + 1.0D, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.setSegmentVisitor(visitor);
                canvas.setColor(savedColor);
                canvas.setStrokeColor(strokeColor);
                canvas.drawCellText(angle, x, y, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                break;
            }

            case 5:
            {
                int strokeColor = canvas.getStrokeColor();
                SegmentVisitor visitor = canvas.setSegmentVisitor((SegmentVisitor)null);
                // Same four diagonal copies as case 4 but in the current colours; the top copy is
                // drawn after colorWithAlpha is given the style's font colour, and the returned
                // value is handed to setColor only afterwards.
                canvas.drawCellText(angle, x - 1.0D, y - 1.0D, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.drawCellText(angle, x - 1.0D, y + 1.0D, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.drawCellText(angle, x + 1.0D, y - 1.0D, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.drawCellText(angle, x + 1.0D, y + 1.0D, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.setSegmentVisitor(visitor);
                int savedColor = canvas.colorWithAlpha(style.getFontColor(), canvas.getAlpha());
                canvas.drawCellText(angle, x, y, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                canvas.setColor(savedColor);
                canvas.setStrokeColor(strokeColor);
                break;
            }

            case 6:
            {
                // Hatch: the text is drawn first, then a path of lines spaced 3 apart covering the
                // line's height. A null pen from createStrokedColor ends the call with only the
                // plain text drawn.
                canvas.drawCellText(angle, x, y, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                StrokedColor pen = canvas.createStrokedColor(1.0D, style.getFontColor());

                if (pen == null)
                {
                    return;
                }

                // The brush is set to null and the pen replaced while the hatch path is built;
                // both are set back after endPath.
                Brush brush = canvas.setBrush((Brush)null);
                StrokedColor oldPen = canvas.setPen(pen);
                canvas.beginPath();

                if (angle != 0)
                {
                    double size = canvas.getLineHeightValue();
                    double ascent = canvas.getAscent();
                    double absSin = Math.abs(Math.sin(angle * 3.141592653589793D / 180.0D));
                    double cos = Math.cos(angle * 3.141592653589793D / 180.0D);
                    // Hatch length is the text run plus spacing between characters, using the
                    // width passed in.
                    double extent = width + charSpacing * (text.length() - 1);

                    if (angle > 0)
                    {
                        // For tilted text the strokes run parallel to the baseline, one every 3
                        // units across the line height. Example: height 20 gives strokes at 0, 3,
                        // 6, 9, 12, 15 and 18, seven in all.
                        for (int i = 0; i < size; i += 3)
                        {
                            canvas.moveTo(x + size * absSin - i * absSin, y - ascent + extent * absSin + size * cos - i * cos);
                            canvas.lineTo(x + extent * cos + size * absSin - i * absSin, y - ascent + size * cos - i * cos);
                        }
                    }
                    else
                    {
                        for (int i = 0; i < size; i += 3)
                        {
                            canvas.moveTo(x + i * absSin, y - ascent + size * cos - i * cos);
                            canvas.lineTo(x + extent * cos + i * absSin, y - ascent + size * cos + extent * absSin - i * cos);
                        }
                    }
                }
                else
                {
                    switch (writingMode)
                    {
                        case 1:
                        case 6:
                        {
                            double size = canvas.getLineHeightValue();
                            double descent = canvas.getDescent();
                            double extent = width + charSpacing * (text.length() - 1);

                            // Horizontal strokes under the baseline region, from the descent
                            // upwards, one every 3 units.
                            for (int i = 0; i < size; i += 3)
                            {
                                canvas.moveTo(x, y + descent - i);
                                canvas.lineTo(x + extent, y + descent - i);
                            }

                            break;
                        }

                        case 2:
                        {
                            double size = canvas.getLineHeightValue();
                            double descent = canvas.getDescent();
                            // In mode 2 each cell gets its own block of strokes, as wide as that
                            // character, and rows advance by three quarters of the truncated
                            // height plus spacing.
                            double step = (int)size * 3 / 4 + charSpacing;
                            double spare = 0.0D;
                            double rowY = y;

                            for (int i = 0; i < text.length(); ++i)
                            {
                                double charWidth = canvas.measureString(OZ.substr(text, i, 1));

                                for (int j = 0; j < size; j += 3)
                                {
                                    canvas.moveTo(x, rowY + descent - j);
                                    canvas.lineTo(x + charWidth, rowY + descent - j);
                                }

                                rowY += step;
                            }

                            break;
                        }

                        case 3:
                        case 4:
                        {
                            double size = canvas.getLineHeightValue();
                            double extent = width + charSpacing * (text.length() - 1);
                            double columnTop = y - canvas.getAscent();

                            // Columns get vertical strokes across the lineHeight width, each
                            // running the column's full length from its top.
                            for (int i = 0; i < size; i += 3)
                            {
                                canvas.moveTo(x + i, columnTop);
                                canvas.lineTo(x + i, columnTop + extent);
                            }

                            break;
                        }

                        case 5:
                        {
                            double size = canvas.getLineHeightValue();
                            double extent = width + charSpacing * (text.length() - 1);
                            double columnTop = y - canvas.getAscent();

                            for (int i = 0; i < size; i += 3)
                            {
                                canvas.moveTo(x + i, columnTop);
                                canvas.lineTo(x + i, columnTop + extent);
                            }

                            break;
                        }
                    }
                }

                canvas.endPath();
                canvas.setBrush(brush);
                canvas.setPen(oldPen);
                break;
            }

            case 7:
            {
                int strokeColor = canvas.getStrokeColor();
                int color = canvas.getRgb();
                // Emboss: light and dark shades of both the fill and stroke colours, from
                // highlightColor and shadowColor.
                int light = OZ.highlightColor(color);
                int lightStroke = OZ.highlightColor(strokeColor);
                int dark = OZ.shadowColor(color);
                int darkStroke = OZ.shadowColor(strokeColor);
                int savedColor = canvas.colorWithAlpha(light, canvas.getAlpha());
                SegmentVisitor visitor = canvas.setSegmentVisitor((SegmentVisitor)null);

                // Five layers, each one unit further down and right, with a light copy above-right
                // and a dark copy below-left of each step; the real text is then drawn at +5, on
                // the last layer.
                for (int i = 0; i < 5; ++i)
                {
                    // colorWithAlpha results inside the loop are not kept. Only savedColor from before
                    // the loop is restored.
                    canvas.colorWithAlpha(light, canvas.getAlpha());
                    canvas.setStrokeColor(lightStroke);
                    canvas.drawCellText(angle, x + i, y + i - 1.0D, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                    canvas.colorWithAlpha(dark, canvas.getAlpha());
                    canvas.setStrokeColor(darkStroke);
                    canvas.drawCellText(angle, x + i - 1.0D, y + i, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                }

                canvas.setSegmentVisitor(visitor);
                canvas.setColor(savedColor);
                canvas.setStrokeColor(strokeColor);
                canvas.drawCellText(angle, x + 5.0D, y + 5.0D, text, charSpacing, writingMode, italic, lineHeight, fullExtent, direction, width);
                break;
            }
        }
    }

    public static void drawStyledString(BaseCanvas canvas, int angle, double x, double y, ShapeStyle style, int effect, String text, boolean reversed, double charSpacing, int writingMode, boolean italic, double lineHeight)
    {
        // Counterpart of drawStyledText for one unsplit string: the same effects, through
        // drawTextBoxed with a reversal flag instead of a width, full extent and direction.
        switch (effect)
        {
            case 1:
            {
                canvas.drawTextBoxed(angle, x, y, text, reversed, charSpacing, writingMode, italic, lineHeight);
                break;
            }

            case 2:
            {
                int strokeColor = canvas.getStrokeColor();
                int savedColor = canvas.colorWithAlpha(OZ.rgb(50, 50, 50), canvas.getAlpha());
                SegmentVisitor visitor = canvas.setSegmentVisitor((SegmentVisitor)null);
                // Shadow offset: 4 percent of the brush size, at least 0.5, as in drawStyledText.
                float shift = style.getBrush().getSize() * 0.04F;

                if (shift < 0.5F)
                {
                    shift = 0.5F;
                }

                canvas.drawTextBoxed(angle, x + shift, y + shift, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.setSegmentVisitor(visitor);
                canvas.setColor(savedColor);
                canvas.setStrokeColor(strokeColor);
                canvas.drawTextBoxed(angle, x, y, text, reversed, charSpacing, writingMode, italic, lineHeight);
                break;
            }

            case 3:
            {
                int strokeColor = canvas.getStrokeColor();
                int savedColor = canvas.colorWithAlpha(OZ.rgb(220, 220, 220), canvas.getAlpha());
                SegmentVisitor visitor = canvas.setSegmentVisitor((SegmentVisitor)null);
                float shift = style.getBrush().getSize() * 0.04F;

                if (shift < 0.5F)
                {
                    shift = 0.5F;
                }

                canvas.drawTextBoxed(angle, x + shift, y + shift, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.setSegmentVisitor(visitor);
                canvas.setColor(savedColor);
                canvas.setStrokeColor(strokeColor);
                canvas.drawTextBoxed(angle, x, y, text, reversed, charSpacing, writingMode, italic, lineHeight);
                break;
            }

            case 4:
            {
                int strokeColor = canvas.getStrokeColor();
                int color = canvas.getRgb();
                // Outline colours: each component of fill and stroke inverted as 255 minus the
                // component.
                int savedColor = canvas.colorWithAlpha(OZ.rgb(255 - OZ.red(color), 255 - OZ.green(color), 255 - OZ.blue(color)), canvas.getAlpha());
                canvas.setStrokeColor(OZ.rgb(255 - OZ.red(strokeColor), 255 - OZ.green(strokeColor), 255 - OZ.blue(strokeColor)));
                SegmentVisitor visitor = canvas.setSegmentVisitor((SegmentVisitor)null);
                canvas.drawTextBoxed(angle, x - 1.0D, y - 1.0D, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.drawTextBoxed(angle, x - 1.0D, y + 1.0D, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.drawTextBoxed(angle, x + 1.0D, y - 1.0D, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.drawTextBoxed(angle, x + 1.0D, y + 1.0D, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.setSegmentVisitor(visitor);
                canvas.setColor(savedColor);
                canvas.setStrokeColor(strokeColor);
                canvas.drawTextBoxed(angle, x, y, text, reversed, charSpacing, writingMode, italic, lineHeight);
                break;
            }

            case 5:
            {
                int strokeColor = canvas.getStrokeColor();
                SegmentVisitor visitor = canvas.setSegmentVisitor((SegmentVisitor)null);
                canvas.drawTextBoxed(angle, x - 1.0D, y - 1.0D, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.drawTextBoxed(angle, x - 1.0D, y + 1.0D, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.drawTextBoxed(angle, x + 1.0D, y - 1.0D, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.drawTextBoxed(angle, x + 1.0D, y + 1.0D, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.setSegmentVisitor(visitor);
                int savedColor = canvas.colorWithAlpha(style.getFontColor(), canvas.getAlpha());
                canvas.drawTextBoxed(angle, x, y, text, reversed, charSpacing, writingMode, italic, lineHeight);
                canvas.setColor(savedColor);
                canvas.setStrokeColor(strokeColor);
                break;
            }

            case 6:
            {
                canvas.drawTextBoxed(angle, x, y, text, reversed, charSpacing, writingMode, italic, lineHeight);
                StrokedColor pen = canvas.createStrokedColor(1.0D, style.getFontColor());

                if (pen == null)
                {
                    return;
                }

                Brush brush = canvas.setBrush((Brush)null);
                StrokedColor oldPen = canvas.setPen(pen);
                canvas.beginPath();

                if (angle != 0)
                {
                    double size = canvas.getLineHeightValue();
                    double ascent = canvas.getAscent();
                    double absSin = Math.abs(Math.sin(angle * 3.141592653589793D / 180.0D));
                    double cos = Math.cos(angle * 3.141592653589793D / 180.0D);
                    IntRef count = new IntRef(0);
                    // Without a given width, the hatch length is measured with measureRun and
                    // spacing for each counted gap.
                    double extent = canvas.measureRun(text, false, count) + charSpacing * (count.value - 1);

                    if (angle > 0)
                    {
                        for (int i = 0; i < size; i += 3)
                        {
                            canvas.moveTo(x + size * absSin - i * absSin, y - ascent + extent * absSin + size * cos - i * cos);
                            canvas.lineTo(x + extent * cos + size * absSin - i * absSin, y - ascent + size * cos - i * cos);
                        }
                    }
                    else
                    {
                        for (int i = 0; i < size; i += 3)
                        {
                            canvas.moveTo(x + i * absSin, y - ascent + size * cos - i * cos);
                            canvas.lineTo(x + extent * cos + i * absSin, y - ascent + size * cos + extent * absSin - i * cos);
                        }
                    }
                }
                else
                {
                    switch (writingMode)
                    {
                        case 1:
                        case 6:
                        {
                            double size = canvas.getLineHeightValue();
                            double descent = canvas.getDescent();
                            IntRef count = new IntRef(0);
                            double extent = canvas.measureRun(text, false, count) + charSpacing * (count.value - 1);

                            for (int i = 0; i < size; i += 3)
                            {
                                canvas.moveTo(x, y + descent - i);
                                canvas.lineTo(x + extent, y + descent - i);
                            }

                            break;
                        }

                        case 2:
                        {
                            double size = canvas.getLineHeightValue();
                            double descent = canvas.getDescent();
                            double step = (int)size * 3 / 4 + charSpacing;
                            double spare = 0.0D;
                            double rowY = y;

                            for (int i = 0; i < text.length(); ++i)
                            {
                                double charWidth = canvas.measureString(OZ.substr(text, i, 1));

                                for (int j = 0; j < size; j += 3)
                                {
                                    canvas.moveTo(x, rowY + descent - j);
                                    canvas.lineTo(x + charWidth, rowY + descent - j);
                                }

                                rowY += step;
                            }

                            break;
                        }

                        case 3:
                        case 4:
                        {
                            double size = canvas.getLineHeightValue();
                            IntRef count = new IntRef(0);
                            double extent = canvas.measureRun(text, false, count) + charSpacing * (count.value - 1);
                            double columnTop = y - canvas.getAscent();

                            for (int i = 0; i < size; i += 3)
                            {
                                canvas.moveTo(x + i, columnTop);
                                canvas.lineTo(x + i, columnTop + extent);
                            }

                            break;
                        }

                        case 5:
                        {
                            double size = canvas.getLineHeightValue();
                            IntRef count = new IntRef(0);
                            // Mode 5 measures with the reversal flag true, where modes 1, 3 and 4
                            // pass false.
                            double extent = canvas.measureRun(text, true, count) + charSpacing * (count.value - 1);
                            double columnTop = y - canvas.getAscent();

                            for (int i = 0; i < size; i += 3)
                            {
                                canvas.moveTo(x + i, columnTop);
                                canvas.lineTo(x + i, columnTop + extent);
                            }

                            break;
                        }
                    }
                }

                canvas.endPath();
                canvas.setBrush(brush);
                canvas.setPen(oldPen);
                break;
            }

            case 7:
            {
                int strokeColor = canvas.getStrokeColor();
                int color = canvas.getRgb();
                int light = OZ.highlightColor(color);
                int lightStroke = OZ.highlightColor(strokeColor);
                int dark = OZ.shadowColor(color);
                int darkStroke = OZ.shadowColor(strokeColor);
                int savedColor = canvas.colorWithAlpha(light, canvas.getAlpha());
                SegmentVisitor visitor = canvas.setSegmentVisitor((SegmentVisitor)null);

                for (int i = 0; i < 5; ++i)
                {
                    // Each of the five layers draws a light copy and then a dark one offset by one
                    // unit; the final copy at +5 uses the colour restored with setColor.
                    canvas.colorWithAlpha(light, canvas.getAlpha());
                    canvas.setStrokeColor(lightStroke);
                    canvas.drawTextBoxed(angle, x + i, y + i - 1.0D, text, reversed, charSpacing, writingMode, italic, lineHeight);
                    canvas.colorWithAlpha(dark, canvas.getAlpha());
                    canvas.setStrokeColor(darkStroke);
                    canvas.drawTextBoxed(angle, x + i - 1.0D, y + i, text, reversed, charSpacing, writingMode, italic, lineHeight);
                }

                canvas.setSegmentVisitor(visitor);
                canvas.setColor(savedColor);
                canvas.setStrokeColor(strokeColor);
                canvas.drawTextBoxed(angle, x + 5.0D, y + 5.0D, text, reversed, charSpacing, writingMode, italic, lineHeight);
                break;
            }
        }
    }

    // flags: 1 = grow width, 2 = grow height, 0x10 / 0x20 = also allow shrinking
    public static Dimensions computeLinesSize(BaseCanvas canvas, ShapeStyle style, ObjectList lines, int flags, double padLeft, double padTop, double padRight, double padBottom)
    {
        // The result starts at the style's size; each dimension is replaced only when its flag bit
        // is set.
        Dimensions size = new Dimensions(style.getScaleX(), style.getScaleY());
        int writingMode = style.getStyleIndex();
        // isBold() is the wrap switch here too: the dimension that wrapping fills is never grown,
        // since splitLinesWithWrapOption already fitted the lines to it.
        boolean wrap = style.isBold();

        // For unrotated horizontal modes, wrapping fixes the width; for rotated and column modes
        // it fixes the height, handled in the else branch.
        if (style.getLayoutMode() == 0 && (writingMode == 1 || writingMode == 6))
        {
            if (!wrap && (flags & 1) != 0)
            {
                // Needed width is the widest line plus the left and right paddings.
                double width = textWidth(canvas, style, lines, padTop, padBottom) + padLeft + padRight;
                double excess = width - style.getScaleX();

                // Without bit 0x10 the width only grows: measured 160 against getScaleX() 120
                // gives 160, against 200 it stays 200. With the bit the measured 160 is used
                // either way.
                if ((flags & 0x10) == 0)
                {
                    if (excess > 0.0D)
                    {
                        size.width = width;
                    }
                    else
                    {
                        size.width = style.getScaleX();
                    }
                }
                else
                {
                    size.width = width;
                }
            }

            if ((flags & 2) != 0)
            {
                // Needed height is the text height plus the top and bottom paddings; bit 0x20 lets
                // it shrink as well as grow.
                double height = textHeight(canvas, style, lines, padTop, padBottom) + padTop + padBottom;
                double excess = height - style.getScaleY();

                if ((flags & 0x20) == 0)
                {
                    if (excess > 0.0D)
                    {
                        size.height = height;
                    }
                    else
                    {
                        size.height = style.getScaleY();
                    }
                }
                else
                {
                    size.height = height;
                }
            }
        }
        else
        {
            // Rotated and column layouts wrap along the height, so the width may still grow under
            // bit 1.
            if ((flags & 1) != 0)
            {
                double width = textWidth(canvas, style, lines, padTop, padBottom) + padLeft + padRight;
                double excess = width - style.getScaleX();

                if ((flags & 0x10) == 0)
                {
                    if (excess > 0.0D)
                    {
                        size.width = width;
                    }
                    else
                    {
                        size.width = style.getScaleX();
                    }
                }
                else
                {
                    size.width = width;
                }
            }

            if (!wrap && (flags & 2) != 0)
            {
                double height = textHeight(canvas, style, lines, padTop, padBottom) + padTop + padBottom;
                double excess = height - style.getScaleY();

                if ((flags & 0x20) == 0)
                {
                    if (excess > 0.0D)
                    {
                        size.height = height;
                    }
                    else
                    {
                        size.height = style.getScaleY();
                    }
                }
                else
                {
                    size.height = height;
                }
            }
        }

        return size;
    }

    public static Dimensions computeStringSize(BaseCanvas canvas, ShapeStyle style, String text, int flags, double padLeft, double padTop, double padRight, double padBottom)
    {
        // Same sizing rule as computeLinesSize for one string, with no exception for wrapping.
        Dimensions size = new Dimensions(style.getScaleX(), style.getScaleY());

        if ((flags & 1) != 0)
        {
            double width = stringWidth(canvas, style, text) + padLeft + padRight;
            double excess = width - style.getScaleX();

            if ((flags & 0x10) == 0)
            {
                if (excess > 0.0D)
                {
                    size.width = width;
                }
                else
                {
                    size.width = style.getScaleX();
                }
            }
            else
            {
                size.width = width;
            }
        }

        if ((flags & 2) != 0)
        {
            double height = stringHeight(canvas, style, text) + padTop + padBottom;
            double excess = height - style.getScaleY();

            if ((flags & 0x20) == 0)
            {
                if (excess > 0.0D)
                {
                    size.height = height;
                }
                else
                {
                    size.height = style.getScaleY();
                }
            }
            else
            {
                size.height = height;
            }
        }

        return size;
    }

    public static void splitLines(BaseCanvas canvas, ShapeStyle style, ObjectList lines, int tabSize, double padLeft, double padTop, double padRight, double padBottom)
    {
        // Wrapping follows the style's isBold() setting, since disableWrap is false.
        splitLinesWithWrapOption(canvas, style, lines, tabSize, padLeft, padTop, padRight, padBottom, false);
    }

    public static void splitLinesWithWrapOption(BaseCanvas canvas, ShapeStyle style, ObjectList lines, int tabSize, double padLeft, double padTop, double padRight, double padBottom, boolean disableWrap)
    {
        // Appends to lines and never clears it, so callers pass the list they want filled.
        double baseSpacing = style.getOpacity();
        boolean leftToRight = style.isStrikeout();
        // Paragraphs are the pieces returned by StringSplitter.split for "\n"; each becomes one or
        // more cells.
        String[] paragraphs = StringSplitter.split("\n", style.getText());
        int writingMode = style.getStyleIndex();
        int angle = style.getLayoutMode();

        // Rotated text is always split as writing mode 1, whatever getStyleIndex() returns,
        // matching the drawing code.
        if (angle != 0)
        {
            writingMode = 1;
        }

        boolean wrap = style.isBold();

        // disableWrap turns wrapping off even when the style asks for it, so each paragraph
        // becomes exactly one line.
        if (wrap && disableWrap)
        {
            wrap = false;
        }

        boolean topToBottom = style.isUnderline();

        if (!wrap)
        {
            switch (writingMode)
            {
                case 1:
                case 6:
                    for (int i = 0; i < paragraphs.length; ++i)
                    {
                        String paragraph = paragraphs[i];

                        // Unwrapped horizontal lines: each paragraph goes through OZ.reverse for
                        // right-to-left text, tabs are expanded, and bottom-to-top order inserts
                        // at the front so that readers walking the list backwards meet the first
                        // paragraph first.
                        if (!leftToRight)
                        {
                            paragraph = OZ.reverse(paragraph);
                        }

                        String expanded = expandTabs(canvas, paragraph, writingMode, tabSize, baseSpacing);

                        if (topToBottom)
                        {
                            lines.add(new CellValue(expanded));
                        }
                        else
                        {
                            lines.insert(0, new CellValue(expanded));
                        }
                    }

                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                    for (int i = 0; i < paragraphs.length; ++i)
                    {
                        String paragraph = paragraphs[i];

                        // For the column modes the axes swap: reversal follows topToBottom and
                        // list order follows leftToRight.
                        if (!topToBottom)
                        {
                            paragraph = OZ.reverse(paragraph);
                        }

                        String expanded = expandTabs(canvas, paragraph, writingMode, tabSize, baseSpacing);

                        if (leftToRight)
                        {
                            lines.add(new CellValue(expanded));
                        }
                        else
                        {
                            lines.insert(0, new CellValue(expanded));
                        }
                    }

                    break;
            }
        }
        else
        {
            // Bit 2 of getPattern() lets blanks hang past the edge and bit 4 turns on word
            // breaking inside wrapLineIndented.
            int wrapFlags = style.getPattern();
            double indent = style.getOffset();
            boolean continued = style.isContinued();

            switch (writingMode)
            {
                case 1:
                case 6:
                {
                    double available;

                    // For rotated text the wrap length is the longest baseline that fits the area
                    // height, the same formula the drawing uses. Example: height 100, angle 30,
                    // lineHeight 20 give 165.36.
                    if (angle != 0)
                    {
                        double height = style.getScaleY() - padTop - padBottom;
                        double absSin = Math.abs(Math.sin(angle * 3.141592653589793D / 180.0D));
                        double cos = Math.cos(angle * 3.141592653589793D / 180.0D);
                        available = (height - canvas.getLineHeightValue() * cos) / absSin;
                    }
                    else
                    {
                        available = style.getScaleX() - padLeft - padRight;
                    }

                    // The indent is clamped to the wrap length but keeps its sign, as when
                    // drawing.
                    double indentLength = indent > 0.0D ? OZ.min(available, indent) : -OZ.min(available, -indent);

                    for (int i = 0; i < paragraphs.length; ++i)
                    {
                        String paragraph = paragraphs[i];
                        String source = paragraph;

                        // An empty paragraph becomes one empty cell built with the one-argument
                        // constructor, and the next paragraph starts fresh rather than continued.
                        if (source.length() == 0)
                        {
                            if (topToBottom)
                            {
                                lines.add(new CellValue(paragraph));
                            }
                            else
                            {
                                lines.insert(0, new CellValue(paragraph));
                            }

                            continued = false;
                        }
                        else
                        {
                            // isContinued() applies only to the first paragraph; every later
                            // paragraph starts with continued false.
                            wrapLine(canvas, source, lines, available, tabSize, topToBottom, !leftToRight, writingMode, baseSpacing, wrapFlags, indentLength, continued);
                            continued = false;
                        }
                    }

                    break;
                }

                case 2:
                {
                    // Column modes wrap to the area height, since each line runs down the box.
                    double available = style.getScaleY() - padTop - padBottom;
                    double indentLength = indent > 0.0D ? OZ.min(available, indent) : -OZ.min(available, -indent);
                    int glyphSize = (int)canvas.getLineHeightValue();

                    for (int i = 0; i < paragraphs.length; ++i)
                    {
                        String paragraph = paragraphs[i];
                        String source = paragraph;

                        if (source.length() == 0)
                        {
                            if (leftToRight)
                            {
                                lines.add(new CellValue(paragraph));
                            }
                            else
                            {
                                lines.insert(0, new CellValue(paragraph));
                            }

                            continued = false;
                        }
                        else
                        {
                            // The list order follows leftToRight and the reversal follows
                            // !topToBottom, the column form of the horizontal arguments.
                            wrapLine(canvas, source, lines, available, tabSize, leftToRight, !topToBottom, writingMode, baseSpacing, wrapFlags, indentLength, continued);
                            continued = false;
                        }
                    }

                    break;
                }

                case 3:
                case 4:
                case 5:
                {
                    double available = style.getScaleY() - padTop - padBottom;
                    double indentLength = indent > 0.0D ? OZ.min(available, indent) : -OZ.min(available, -indent);

                    for (int i = 0; i < paragraphs.length; ++i)
                    {
                        String paragraph = paragraphs[i];
                        String source = paragraph;

                        if (source.length() == 0)
                        {
                            if (leftToRight)
                            {
                                lines.add(new CellValue(paragraph));
                            }
                            else
                            {
                                lines.insert(0, new CellValue(paragraph));
                            }

                            continued = false;
                        }
                        else
                        {
                            wrapLine(canvas, source, lines, available, tabSize, leftToRight, !topToBottom, writingMode, baseSpacing, wrapFlags, indentLength, continued);
                            continued = false;
                        }
                    }

                    break;
                }
            }
        }
    }

    public static double textHeight(BaseCanvas canvas, ShapeStyle style, ObjectList lines, double padTop, double padBottom)
    {
        // A limit of -1 makes textHeightOfLines measure every line.
        return textHeightOfLines(canvas, style, lines, padTop, padBottom, -1);
    }

    // a negative limit measures all lines
    public static double textHeightOfLines(BaseCanvas canvas, ShapeStyle style, ObjectList lines, double padTop, double padBottom, int limit)
    {
        // Lines are visited in the reading order set by the style's direction flags, so with a
        // limit the lines measured are the first ones read.
        double lineHeight = canvas.getLineHeightValue();
        int lineCount = lines.size();

        if (limit >= 0)
        {
            lineCount = limit;
        }

        double height = 0.0D;
        int angle = style.getLayoutMode();

        if (angle != 0)
        {
            boolean trim = false;

            // The same trimming rule the drawing applies to rotated text: only bit 2 of
            // getPattern(), and only when wrapping.
            if (style.isBold() && (style.getPattern() & 2) != 0)
            {
                trim = true;
            }

            double absSin = Math.abs(Math.sin(angle * 3.141592653589793D / 180.0D));
            double cos = Math.cos(angle * 3.141592653589793D / 180.0D);
            double baseSpacing = style.getOpacity();
            boolean leftToRight = style.isStrikeout();
            boolean topToBottom = style.isUnderline();
            boolean continued = style.isContinued();
            double indent = style.getOffset();

            for (int i = 0; i < lineCount; ++i)
            {
                CellValue cell;

                if (topToBottom)
                {
                    cell = (CellValue)lines.get(i);
                }
                else
                {
                    cell = (CellValue)lines.get(lines.size() - 1 - i);
                }

                String text = cell.text;

                if (trim)
                {
                    if (continued)
                    {
                        if (leftToRight)
                        {
                            text = OZ.trimLeading(text);
                        }
                        else
                        {
                            text = OZ.trimTrailing(text);
                        }
                    }

                    if (leftToRight)
                    {
                        text = OZ.trimTrailing(text);
                    }
                    else
                    {
                        text = OZ.trimLeading(text);
                    }
                }

                // The indent here is getOffset() as it stands, without the clamp applied while
                // drawing.
                double extent = canvas.measureString(text) + baseSpacing * (text.length() - 1);

                if (continued && indent < 0.0D)
                {
                    extent -= indent;
                }
                else if (!continued && indent > 0.0D)
                {
                    extent += indent;
                }

                // The height is the tallest single line, projected: its run times the absolute
                // sine plus its thickness times cos. Example: extent 100, angle 30, lineHeight 20
                // give 50 + 17.32 = 67.32.
                height = OZ.max(height, extent * absSin + lineHeight * cos);
                continued = cell.wrap;
            }
        }
        else
        {
            int writingMode = style.getStyleIndex();

            switch (writingMode)
            {
                case 1:
                case 6:
                    // Horizontal lines stack: three lines of 20 with a gap of 5 give 70.
                    height = lineHeight * lineCount + style.getRotation() * (lineCount - 1);
                    break;

                case 2:
                {
                    boolean trim = false;

                    // Mode 2 trims under the same rule the drawing uses: bit 2 of getPattern(), or
                    // vertical alignment 4, and only when wrapping.
                    if (style.isBold())
                    {
                        if ((style.getPattern() & 2) != 0)
                        {
                            trim = true;
                        }
                        else if (style.getBorderWidth() == 4)
                        {
                            trim = true;
                        }
                    }

                    int glyphSize = (int)lineHeight;
                    double baseSpacing = style.getOpacity();
                    boolean leftToRight = style.isStrikeout();
                    boolean topToBottom = style.isUnderline();
                    boolean continued = style.isContinued();
                    double indent = style.getOffset();
                    double available = style.getScaleY() - padTop - padBottom;
                    double indentLength = indent > 0.0D ? OZ.min(available, indent) : -OZ.min(available, -indent);

                    for (int i = 0; i < lineCount; ++i)
                    {
                        CellValue cell;

                        if (leftToRight)
                        {
                            cell = (CellValue)lines.get(i);
                        }
                        else
                        {
                            cell = (CellValue)lines.get(lines.size() - 1 - i);
                        }

                        String text = cell.text;

                        if (trim)
                        {
                            if (continued)
                            {
                                if (topToBottom)
                                {
                                    text = OZ.trimLeading(text);
                                }
                                else
                                {
                                    text = OZ.trimTrailing(text);
                                }
                            }

                            if (topToBottom)
                            {
                                text = OZ.trimTrailing(text);
                            }
                            else
                            {
                                text = OZ.trimLeading(text);
                            }
                        }

                        int length = text.length();
                        // A mode 2 column is three quarters of the truncated line height per
                        // character plus spacing plus a quarter height, with the clamped indent
                        // added or taken off. Example: 16, 3 characters, spacing 2 give 44.
                        // Combining pairs are not merged here.
                        double extent = glyphSize * 3 / 4 * length + baseSpacing * (length - 1) + glyphSize / 4;

                        if (continued && indentLength < 0.0D)
                        {
                            extent -= indentLength;
                        }
                        else if (!continued && indentLength > 0.0D)
                        {
                            extent += indentLength;
                        }

                        // The block height is that of the tallest column.
                        height = OZ.max(height, extent);
                        continued = cell.wrap;
                    }

                    break;
                }

                case 3:
                case 4:
                case 5:
                {
                    boolean trim = false;

                    if (style.isBold())
                    {
                        if ((style.getPattern() & 2) != 0)
                        {
                            trim = true;
                        }
                        else if (style.getBorderWidth() == 4)
                        {
                            trim = true;
                        }
                    }

                    double baseSpacing = style.getOpacity();
                    boolean leftToRight = style.isStrikeout();
                    boolean topToBottom = style.isUnderline();
                    boolean continued = style.isContinued();
                    double indent = style.getOffset();

                    for (int i = 0; i < lineCount; ++i)
                    {
                        CellValue cell;

                        if (leftToRight)
                        {
                            cell = (CellValue)lines.get(i);
                        }
                        else
                        {
                            cell = (CellValue)lines.get(lines.size() - 1 - i);
                        }

                        String text = cell.text;

                        if (trim)
                        {
                            if (continued)
                            {
                                if (topToBottom)
                                {
                                    text = OZ.trimLeading(text);
                                }
                                else
                                {
                                    text = OZ.trimTrailing(text);
                                }
                            }

                            if (topToBottom)
                            {
                                text = OZ.trimTrailing(text);
                            }
                            else
                            {
                                text = OZ.trimLeading(text);
                            }
                        }

                        // Mode 5 measures the text passed through OZ.reverse, as the drawing does.
                        if (writingMode == 5)
                        {
                            text = OZ.reverse(text);
                        }

                        // The column length is the measured run plus spacing, with the unclamped
                        // indent applied by the same first-line and continuation rule.
                        double extent = canvas.measureString(text) + baseSpacing * (text.length() - 1);

                        if (continued && indent < 0.0D)
                        {
                            extent -= indent;
                        }
                        else if (!continued && indent > 0.0D)
                        {
                            extent += indent;
                        }

                        height = OZ.max(height, extent);
                        continued = cell.wrap;
                    }

                    break;
                }
            }
        }

        return height;
    }

    public static double textWidth(BaseCanvas canvas, ShapeStyle style, ObjectList lines, double padTop, double padBottom)
    {
        // A limit of -1 measures all lines.
        return textWidthOfLines(canvas, style, lines, padTop, padBottom, -1);
    }

    // a negative limit measures all lines
    public static double textWidthOfLines(BaseCanvas canvas, ShapeStyle style, ObjectList lines, double padTop, double padBottom, int limit)
    {
        // With a limit, the lines measured are the first ones in reading order, walked by the same
        // flags as drawing.
        double lineHeight = canvas.getLineHeightValue();
        int lineCount = lines.size();

        if (limit >= 0)
        {
            lineCount = limit;
        }

        double width = 0.0D;
        int angle = style.getLayoutMode();

        if (angle != 0)
        {
            boolean trim = false;

            if (style.isBold() && (style.getPattern() & 2) != 0)
            {
                trim = true;
            }

            double absSin = Math.abs(Math.sin(angle * 3.141592653589793D / 180.0D));
            double cos = Math.cos(angle * 3.141592653589793D / 180.0D);
            double baseSpacing = style.getOpacity();
            boolean leftToRight = style.isStrikeout();
            boolean topToBottom = style.isUnderline();
            boolean continued = style.isContinued();
            double indent = style.getOffset();
            // lineLength starts negative so it is computed only once, on the first line that needs
            // it, from the block height of the same lines.
            double lineLength = -1.0D;
            // minOffset tracks the smallest left offset among lines; if it is still
            // Double.MAX_VALUE after the loop there were no lines and the width becomes 0.
            double minOffset = Double.MAX_VALUE;
            int hAlign = style.getCharset();

            // Spread alignments are mapped to 1 or 2 by the sign of angle, exactly as
            // drawShapeTextAligned does, so the width matches the drawn placement.
            switch (hAlign)
            {
                case 3:
                case 4:
                    if (angle > 0)
                    {
                        hAlign = 1;
                    }
                    else
                    {
                        hAlign = 2;
                    }

                    break;
            }

            for (int i = 0; i < lineCount; ++i)
            {
                CellValue cell;

                if (topToBottom)
                {
                    cell = (CellValue)lines.get(i);
                }
                else
                {
                    cell = (CellValue)lines.get(lines.size() - 1 - i);
                }

                String text = cell.text;

                if (trim)
                {
                    if (continued)
                    {
                        if (leftToRight)
                        {
                            text = OZ.trimLeading(text);
                        }
                        else
                        {
                            text = OZ.trimTrailing(text);
                        }
                    }

                    if (leftToRight)
                    {
                        text = OZ.trimTrailing(text);
                    }
                    else
                    {
                        text = OZ.trimLeading(text);
                    }
                }

                double extent = canvas.measureString(text) + baseSpacing * (text.length() - 1);

                if (continued && indent < 0.0D)
                {
                    extent -= indent;
                }
                else if (!continued && indent > 0.0D)
                {
                    extent += indent;
                }

                switch (hAlign)
                {
                    case 0:
                    {
                        if (lineLength < 0.0D)
                        {
                            lineLength = (textHeightOfLines(canvas, style, lines, padTop, padBottom, limit) - lineHeight * cos) / absSin;
                        }

                        double right;

                        if (angle > 0)
                        {
                            // For centred lines the right edge is half the run plus half the
                            // baseline length projected by cos, plus the line thickness, plus the
                            // line's sideways offset of i steps of (lineHeight + gap) / absSin, or
                            // counted from the other end for negative angles.
                            right = (lineLength + extent) / 2.0D * cos + lineHeight * absSin + i * (lineHeight + style.getRotation()) / absSin;
                        }
                        else
                        {
                            right = (lineLength + extent) / 2.0D * cos + lineHeight * absSin + (lineCount - i - 1) * (lineHeight + style.getRotation()) / absSin;
                        }

                        width = OZ.max(width, right);
                        double offset;

                        if (angle > 0)
                        {
                            offset = (lineLength - extent) / 2.0D * cos + i * (lineHeight + style.getRotation()) / absSin;
                        }
                        else
                        {
                            offset = (lineLength - extent) / 2.0D * cos + (lineCount - i - 1) * (lineHeight + style.getRotation()) / absSin;
                        }

                        minOffset = OZ.min(minOffset, offset);
                        break;
                    }

                    case 1:
                    {
                        double right;

                        if (angle > 0)
                        {
                            // For start-aligned lines the right edge is the run projected by cos
                            // plus the thickness plus the sideways offset. Example: angle 30,
                            // extent 100, lineHeight 20, lineGap 0, first line: 86.6 + 10 = 96.6,
                            // and the next line adds 40.
                            right = extent * cos + lineHeight * absSin + i * (lineHeight + style.getRotation()) / absSin;
                        }
                        else
                        {
                            right = extent * cos + lineHeight * absSin + (lineCount - i - 1) * (lineHeight + style.getRotation()) / absSin;
                        }

                        width = OZ.max(width, right);
                        break;
                    }

                    case 2:
                    {
                        if (lineLength < 0.0D)
                        {
                            lineLength = (textHeightOfLines(canvas, style, lines, padTop, padBottom, limit) - lineHeight * cos) / absSin;
                        }

                        double offset;

                        if (angle > 0)
                        {
                            // For end-aligned lines only the left offset matters: the slack before
                            // the run, projected by cos, plus the sideways offset.
                            offset = (lineLength - extent) * cos + i * (lineHeight + style.getRotation()) / absSin;
                        }
                        else
                        {
                            offset = (lineLength - extent) * cos + (lineCount - i - 1) * (lineHeight + style.getRotation()) / absSin;
                        }

                        minOffset = OZ.min(minOffset, offset);
                        break;
                    }
                }

                continued = cell.wrap;
            }

            switch (hAlign)
            {
                case 0:
                    if (minOffset == Double.MAX_VALUE)
                    {
                        width = 0.0D;
                    }
                    else
                    {
                        // Centred width is the farthest right edge minus the nearest left offset.
                        width -= minOffset;
                    }

                    break;

                case 2:
                    if (minOffset == Double.MAX_VALUE)
                    {
                        width = 0.0D;
                    }
                    else
                    {
                        // End-aligned width is the whole block span, the same span the drawing
                        // subtracts from the right edge, minus the nearest left offset.
                        width = lineLength * cos + lineHeight * absSin + (lineCount - 1) * (lineHeight + style.getRotation()) / absSin - minOffset;
                    }

                    break;
            }
        }
        else
        {
            switch (style.getStyleIndex())
            {
                case 1:
                case 6:
                {
                    boolean trim = false;

                    // Horizontal trimming: bit 2 of getPattern(), or horizontal alignment 4, and
                    // only when wrapping, matching the drawing.
                    if (style.isBold())
                    {
                        if ((style.getPattern() & 2) != 0)
                        {
                            trim = true;
                        }
                        else if (style.getCharset() == 4)
                        {
                            trim = true;
                        }
                    }

                    double baseSpacing = style.getOpacity();
                    boolean leftToRight = style.isStrikeout();
                    boolean topToBottom = style.isUnderline();
                    boolean continued = style.isContinued();
                    double indent = style.getOffset();

                    for (int i = 0; i < lineCount; ++i)
                    {
                        CellValue cell;

                        if (topToBottom)
                        {
                            cell = (CellValue)lines.get(i);
                        }
                        else
                        {
                            cell = (CellValue)lines.get(lines.size() - 1 - i);
                        }

                        String text = cell.text;

                        if (trim)
                        {
                            if (continued)
                            {
                                if (leftToRight)
                                {
                                    text = OZ.trimLeading(text);
                                }
                                else
                                {
                                    text = OZ.trimTrailing(text);
                                }
                            }

                            if (leftToRight)
                            {
                                text = OZ.trimTrailing(text);
                            }
                            else
                            {
                                text = OZ.trimLeading(text);
                            }
                        }

                        // The width is the widest line's run plus spacing, with the unclamped
                        // indent added for a first line or removed for a continuation line.
                        double extent = canvas.measureString(text) + baseSpacing * (text.length() - 1);

                        if (continued && indent < 0.0D)
                        {
                            extent -= indent;
                        }
                        else if (!continued && indent > 0.0D)
                        {
                            extent += indent;
                        }

                        width = OZ.max(width, extent);
                        continued = cell.wrap;
                    }

                    break;
                }

                case 2:
                    for (int i = 0; i < lineCount; ++i)
                    {
                        // Mode 2 width is every column's widest character summed, plus the line
                        // gap plus 10 between columns. Example: widths 40, 40, 40 and lineGap 0
                        // give 140.
                        width += canvas.maxCharWidth(((CellValue)lines.get(i)).text);
                    }

                    width += (style.getRotation() + 10.0D) * (lineCount - 1);
                    break;

                case 3:
                case 4:
                case 5:
                    // Columns in modes 3 to 5 are lineHeight wide with the line gap between them:
                    // three columns of 20 with gap 5 give 70.
                    width = lineHeight * lineCount + style.getRotation() * (lineCount - 1);
                    break;
            }
        }

        return width;
    }

    public static double stringHeight(BaseCanvas canvas, ShapeStyle style, String text)
    {
        // Single-string form of textHeightOfLines: no trimming or indent, and runs come from
        // measureRun.
        double height = 0.0D;
        double lineHeight = canvas.getLineHeightValue();
        int angle = style.getLayoutMode();

        if (angle != 0)
        {
            double absSin = Math.abs(Math.sin(angle * 3.141592653589793D / 180.0D));
            double cos = Math.cos(angle * 3.141592653589793D / 180.0D);
            double baseSpacing = style.getOpacity();
            boolean leftToRight = style.isStrikeout();
            IntRef count = new IntRef(0);
            // Rotated height is the run with spacing projected by the absolute sine plus the
            // thickness projected by cos.
            height = (canvas.measureRun(text, !leftToRight, count) + baseSpacing * (count.value - 1)) * absSin + lineHeight * cos;
        }
        else
        {
            switch (style.getStyleIndex())
            {
                case 1:
                case 6:
                    height = lineHeight;
                    break;

                case 2:
                {
                    int glyphSize = (int)lineHeight;
                    double baseSpacing = style.getOpacity();
                    int glyphCount = canvas.countChars(text);
                    // Mode 2 height uses countChars for the number of cells in the same
                    // three-quarter formula.
                    height = glyphSize * 3 / 4 * glyphCount + baseSpacing * (glyphCount - 1) + glyphSize / 4;
                    break;
                }

                case 3:
                case 4:
                {
                    double baseSpacing = style.getOpacity();
                    boolean topToBottom = style.isUnderline();
                    IntRef count = new IntRef(0);
                    height = canvas.measureRun(text, !topToBottom, count) + baseSpacing * (count.value - 1);
                    break;
                }

                case 5:
                {
                    double baseSpacing = style.getOpacity();
                    boolean topToBottom = style.isUnderline();
                    IntRef count = new IntRef(0);
                    // Mode 5 passes topToBottom itself to measureRun, modes 3 and 4 pass its
                    // negation.
                    height = canvas.measureRun(text, topToBottom, count) + baseSpacing * (count.value - 1);
                    break;
                }
            }
        }

        return height;
    }

    public static double stringWidth(BaseCanvas canvas, ShapeStyle style, String text)
    {
        // Single-string form of textWidthOfLines; rotated width is the run projected by cos plus
        // the thickness projected by the absolute sine.
        double lineHeight = canvas.getLineHeightValue();
        double width = 0.0D;
        int angle = style.getLayoutMode();

        if (angle != 0)
        {
            double absSin = Math.abs(Math.sin(angle * 3.141592653589793D / 180.0D));
            double cos = Math.cos(angle * 3.141592653589793D / 180.0D);
            double baseSpacing = style.getOpacity();
            boolean leftToRight = style.isStrikeout();
            IntRef count = new IntRef(0);
            width = (canvas.measureRun(text, !leftToRight, count) + baseSpacing * (count.value - 1)) * cos + lineHeight * absSin;
        }
        else
        {
            switch (style.getStyleIndex())
            {
                case 1:
                case 6:
                {
                    double baseSpacing = style.getOpacity();
                    boolean leftToRight = style.isStrikeout();
                    IntRef count = new IntRef(0);
                    width = canvas.measureRun(text, !leftToRight, count) + baseSpacing * (count.value - 1);
                    break;
                }

                case 2:
                    width = canvas.maxCharWidth(text);
                    break;

                case 3:
                case 4:
                case 5:
                    width = lineHeight;
                    break;
            }
        }

        return width;
    }

    // number of lines from the given start index that fit into the given extent
    public static int countFittingLines(BaseCanvas canvas, int start, double extent, ShapeStyle style, ObjectList lines)
    {
        // Returns how many lines fit in extent along the axis the lines stack on; only mode 2 uses
        // start and the actual line texts.
        double lineHeight = canvas.getLineHeightValue();
        int count = 0;
        double lineGap = style.getRotation();
        int angle = style.getLayoutMode();

        if (angle != 0)
        {
            double absSin = Math.abs(Math.sin(angle * 3.141592653589793D / 180.0D));

            // A zero line pitch would divide by zero, so every line counts as fitting.
            if (lineHeight + lineGap == 0.0D)
            {
                count = lines.size();
            }
            else
            {
                // Rotated count: the extent less one line's thickness, projected by the absolute
                // sine, divided by the pitch and truncated. Example: extent 200, angle 30,
                // lineHeight 20, gap 0 gives (200 - 10) * 0.5 / 20 = 4.75, so 4.
                count = (int)((extent - lineHeight * absSin) * absSin / (lineHeight + lineGap));
            }
        }
        else
        {
            switch (style.getStyleIndex())
            {
                case 1:
                case 6:
                    if (lineHeight + lineGap == 0.0D)
                    {
                        count = lines.size();
                        break;
                    }

                    // n lines need n * lineHeight + (n - 1) * gap, so adding one gap to the extent
                    // lets plain division count them. Example: extent 100, lineHeight 20, gap 5
                    // gives 105 / 25 = 4.2, so 4, which take 95.
                    count = (int)((extent + lineGap) / (lineHeight + lineGap));
                    break;

                case 2:
                {
                    // A start past the list leaves no columns to count.
                    if (start >= lines.size())
                    {
                        return 0;
                    }

                    double used = 0.0D;

                    // Columns are added from start forwards when isStrikeout() is set, otherwise
                    // from the end of the list backwards; the loop stops once the used width
                    // reaches extent or the list runs out.
                    if (style.isStrikeout())
                    {
                        do
                        {
                            if (!(used < extent))
                            {
                                break;
                            }

                            if (used != 0.0D)
                            {
                                used += lineGap + 10.0D;
                            }

                            used += canvas.maxCharWidth(((CellValue)lines.get(start + count)).text);
                            ++count;
                        }
                        while (start + count != lines.size());
                    }
                    else
                    {
                        while (used < extent)
                        {
                            if (used != 0.0D)
                            {
                                used += lineGap + 10.0D;
                            }

                            used += canvas.maxCharWidth(((CellValue)lines.get(lines.size() - start - count - 1)).text);
                            ++count;

                            if (start + count == lines.size())
                            {
                                break;
                            }
                        }
                    }

                    // The last column added may overshoot; then it is not counted. Example: extent
                    // 100, three columns of 40, gap 0: used reaches 40, 90, then 140, count 3, so
                    // 2 is returned.
                    if (used > extent)
                    {
                        return count - 1;
                    }

                    break;
                }

                case 3:
                case 4:
                case 5:
                    if (lineHeight + lineGap == 0.0D)
                    {
                        count = lines.size();
                        break;
                    }

                    count = (int)((extent + lineGap) / (lineHeight + lineGap));
                    break;
            }
        }

        return count;
    }

    public static int visibleLineCount(BaseCanvas canvas, ShapeStyle style, ObjectList lines, double padLeft, double padTop, double padRight, double padBottom)
    {
        // Unlike countFittingLines this rounds up, counting a partly visible line, and always
        // returns between 1 and lines.size() for a non-empty list.
        double areaWidth = style.getScaleX() - padLeft - padRight;
        double areaHeight = style.getScaleY() - padTop - padBottom;
        double lineHeight = canvas.getLineHeightValue();
        double lineGap = style.getRotation();
        int lineCount = lines.size();

        if (lineCount < 1)
        {
            // An empty list gives 0 rather than the minimum of 1 applied below.
            return 0;
        }

        int angle = style.getLayoutMode();

        if (angle != 0)
        {
            double absSin = Math.abs(Math.sin(angle * 3.141592653589793D / 180.0D));

            if (lineHeight + lineGap == 0.0D)
            {
                lineCount = lines.size();
            }
            else
            {
                // Rotated lines are counted across the area width, with ceil. Example: areaWidth
                // 200, angle 30, lineHeight 20, gap 0 gives ceil(4.75) = 5.
                lineCount = (int)Math.ceil((areaWidth - lineHeight * absSin) * absSin / (lineHeight + lineGap));
            }
        }
        else
        {
            switch (style.getStyleIndex())
            {
                case 1:
                case 6:
                    if (lineHeight + lineGap == 0.0D)
                    {
                        lineCount = lines.size();
                        break;
                    }

                    // Example: areaHeight 100, lineHeight 20, gap 5 gives ceil(105 / 25) = 5, so a
                    // fifth, partly visible line is included.
                    lineCount = (int)Math.ceil((areaHeight + lineGap) / (lineHeight + lineGap));
                    break;

                case 2:
                {
                    double used = 0.0D;
                    boolean leftToRight = style.isStrikeout();

                    for (int i = 0; i < lineCount; ++i)
                    {
                        CellValue cell;

                        if (leftToRight)
                        {
                            cell = (CellValue)lines.get(i);
                        }
                        else
                        {
                            cell = (CellValue)lines.get(lines.size() - 1 - i);
                        }

                        double end = used + canvas.maxCharWidth(cell.text);

                        // The first column whose right edge reaches the area width is still
                        // counted, and the walk stops there.
                        if (end >= areaWidth)
                        {
                            lineCount = i + 1;
                            break;
                        }

                        used = end + (lineGap + 10.0D);
                    }

                    break;
                }

                case 3:
                case 4:
                case 5:
                    if (lineHeight + lineGap == 0.0D)
                    {
                        lineCount = lines.size();
                        break;
                    }

                    lineCount = (int)Math.ceil((areaWidth + lineGap) / (lineHeight + lineGap));
                    break;
            }
        }

        // Even when no line fits, one line is reported, so drawing always shows at least the
        // first.
        if (lineCount < 1)
        {
            return 1;
        }

        // The count cannot exceed the lines present.
        return OZ.minInt(lineCount, lines.size());
    }

    private static void wrapLine(BaseCanvas canvas, String text, ObjectList lines, double maxExtent, int tabSize, boolean append, boolean reversed, int writingMode, double spacing, int wrapFlags, double indentLength, boolean continued)
    {
        // No first-line offset, so every firstOffset branch in wrapLineIndented stays inactive and
        // charBreakFirst has no effect.
        wrapLineIndented(canvas, text, lines, maxExtent, 0.0D, tabSize, append, reversed, writingMode, spacing, wrapFlags, true, indentLength, continued);
    }

    // breaks one paragraph into lines that fit into maxExtent, honouring the no-start and no-end characters
    public static void wrapLineIndented(BaseCanvas canvas, String text, ObjectList lines, double maxExtent, double firstOffset, int tabSize, boolean append, boolean reversed, int writingMode, double spacing, int wrapFlags, boolean charBreakFirst, double indentLength, boolean continued)
    {
        // A non-empty paragraph under 50 characters that fits (with any applying indent) skips the
        // loop and falls through to the single unwrapped cell at the end; 50 characters or more
        // always go through the loop. The indent term is the hanging indent size for continued
        // text, otherwise any positive first-line indent.
        if (text.length() != 0 && (text.length() >= 50
                || !(measureExpanded(canvas, text, writingMode, tabSize, spacing, reversed) + firstOffset + (continued ? -1.0D * OZ.min(indentLength, 0.0D) : OZ.max(indentLength, 0.0D)) < maxExtent)))
        {
            // Lines already in the list belong to earlier paragraphs; startCount lets the checks
            // below count only lines this paragraph added.
            int startCount = lines.size();
            double extent = 0.0D;
            int breakAt = 0;
            int lineStart = 0;
            int pos = 0;
            String previous = "";
            String unusedText = "";
            boolean overflowSpaces = false;

            // Bit 2 of wrapFlags lets blanks run past the edge instead of forcing a break.
            if ((wrapFlags & 2) != 0)
            {
                overflowSpaces = true;
            }

            boolean wordWrap = false;

            // Bit 4 of wrapFlags breaks only at blanks, keeping words whole.
            if ((wrapFlags & 4) != 0)
            {
                wordWrap = true;
            }

            int unusedCount = 0;
            // Bit 2 of the canvas flags makes a line whose extent equals maxExtent break; without
            // it an exact fit stays on the line.
            boolean breakOnEqual = (canvas.getFlags() & 2) != 0;
            // prepareChars decides whether charSpan can be used for ranges of this text;
            // clearChars is called when the paragraph is finished.
            boolean rangeMeasure = canvas.prepareChars(text);
            // Bit 0x40000 of the canvas flags applies word breaking to characters whose high byte
            // is zero (codes below 256) even without bit 4.
            boolean latinWords = (canvas.getFlags() & 0x40000) != 0;

            // The loop ends only through the return after the last line is placed; each pass looks
            // at the character at pos.
            while (true)
            {
                boolean moved = false;
                char current = text.charAt(pos);

                if (rangeMeasure)
                {
                    // Each step measures the whole candidate line from lineStart through pos, with
                    // tabs expanded.
                    String piece = OZ.substr(text, lineStart, pos - lineStart + 1);
                    String expanded = expandTabs(canvas, piece, writingMode, tabSize, spacing);

                    switch (writingMode)
                    {
                        case 1:
                        case 3:
                        case 4:
                        case 6:
                            if (reversed)
                            {
                                expanded = OZ.reverse(expanded);
                            }

                            // When expanding tabs and any reversal left the piece equal to the raw
                            // text, the prepared span from charSpan is used; otherwise the
                            // expanded text is measured directly.
                            if (piece.equals(expanded))
                            {
                                extent = canvas.charSpan(lineStart, pos - lineStart + 1) + spacing * (expanded.length() - 1);
                                break;
                            }

                            extent = canvas.measureString(expanded) + spacing * (expanded.length() - 1);
                            break;

                        case 2:
                        {
                            int glyphSize = (int)canvas.getLineHeightValue();
                            // Mode 2 lines use the cell formula instead of measuring: three
                            // quarters of the truncated height per character plus spacing plus a
                            // quarter height.
                            extent = glyphSize * 3 / 4 * expanded.length() + spacing * (expanded.length() - 1) + glyphSize / 4;
                            break;
                        }

                        case 5:
                            if (!reversed)
                            {
                                expanded = OZ.reverse(expanded);
                            }

                            if (piece.equals(expanded))
                            {
                                extent = canvas.charSpan(lineStart, pos - lineStart + 1) + spacing * (expanded.length() - 1);
                                break;
                            }

                            extent = canvas.measureString(expanded) + spacing * (expanded.length() - 1);
                            break;
                    }
                }
                else
                {
                    extent = measureExpanded(canvas, OZ.substr(text, lineStart, pos - lineStart + 1), writingMode, tabSize, spacing, reversed);
                }

                // firstOffset applies only while the list is still empty, which is to the first
                // line of all.
                if (lines.size() == 0)
                {
                    // If even the first character overflows once the offset is added, an empty
                    // continued cell is emitted and the same position is tried again, now without
                    // the offset.
                    if (firstOffset > 0.0D && pos == 0 && extent + firstOffset > maxExtent)
                    {
                        lines.add(new CellValue("", true));
                        continue;
                    }

                    extent += firstOffset;
                }

                // A positive indent widens only this paragraph's first line, unless the paragraph
                // continues earlier text; a negative indent widens every later line, and the first
                // too when continued.
                if (indentLength > 0.0D)
                {
                    if (lines.size() == startCount && !continued)
                    {
                        extent += indentLength;
                    }
                }
                else if (indentLength < 0.0D && (lines.size() > startCount || continued))
                {
                    extent -= indentLength;
                }

                // breakAt records where a break may fall: at every character when breaking by
                // characters, and at blanks otherwise. Example: with word breaking on "ab cd",
                // breakAt becomes 2 at the blank.
                if (!wordWrap && (!latinWords || (current & 0xff00) != 0) || " \t\n\r\f".indexOf(text.charAt(pos)) > -1)
                {
                    breakAt = pos;
                }

                // The line grows while it fits, or while the character is a blank and blanks may
                // hang past the edge.
                if (!(extent > maxExtent) && (!breakOnEqual || extent != maxExtent) || overflowSpaces && " \t\n\r\f".indexOf(text.charAt(pos)) >= 0)
                {
                    ++pos;
                }
                else
                {
                    // Word break: used when word breaking applies to this character, a break point
                    // is known before the overflowing character, and the line has content before
                    // it. For a first line with firstOffset, charBreakFirst decides instead.
                    if ((wordWrap || latinWords && (current & 0xff00) == 0) && breakAt != pos
                            && (firstOffset > 0.0D && lines.size() == 0 ? !charBreakFirst : lineStart < breakAt))
                    {
                        String piece;

                        // On a first line with an offset and no content before the break point, an
                        // empty line is emitted and pos stays at breakAt.
                        if (firstOffset > 0.0D && lines.size() == 0)
                        {
                            if (lineStart < breakAt)
                            {
                                // The emitted piece includes the blank at breakAt and the next
                                // line starts after it.
                                piece = OZ.substr(text, lineStart, breakAt + 1 - lineStart);
                                pos = breakAt + 1;
                            }
                            else
                            {
                                piece = "";
                                pos = breakAt;
                            }
                        }
                        else
                        {
                            piece = OZ.substr(text, lineStart, breakAt + 1 - lineStart);
                            pos = breakAt + 1;
                        }

                        // Lines are appended or inserted at the front according to append; the
                        // stored text is tab-expanded (and reversed when reversed is set), and
                        // piece passes through OZ.reverse too so the checks below work in the same
                        // orientation as the stored line.
                        if (append)
                        {
                            if (reversed)
                            {
                                lines.add(new CellValue(OZ.reverse(expandTabs(canvas, piece, writingMode, tabSize, spacing)), true));
                                piece = OZ.reverse(piece);
                            }
                            else
                            {
                                lines.add(new CellValue(expandTabs(canvas, piece, writingMode, tabSize, spacing), true));
                            }
                        }
                        else if (reversed)
                        {
                            lines.insert(0, new CellValue(OZ.reverse(expandTabs(canvas, piece, writingMode, tabSize, spacing)), true));
                            piece = OZ.reverse(piece);
                        }
                        else
                        {
                            lines.insert(0, new CellValue(expandTabs(canvas, piece, writingMode, tabSize, spacing), true));
                        }

                        // No-start rule: the check needs a previous line longer than two
                        // characters.
                        if (piece.length() > 0
                                && (reversed ? noStartChars.indexOf(piece.charAt(piece.length() - 1)) > -1 : noStartChars.indexOf(piece.charAt(0)) > -1)
                                && previous.length() > 2)
                        {
                            moved = false;

                            // At least two lines from this paragraph must exist, so only a line
                            // this paragraph made gives up characters.
                            if (lines.size() > 1 + startCount)
                            {
                                if (append)
                                {
                                    lines.remove(lines.size() - 1);
                                }
                                else
                                {
                                    lines.remove(0);
                                }

                                // Takes characters off the previous line's end (its front when
                                // reversed) and stores the shortened line. Each character moved
                                // rewinds pos by one.
                                while (true)
                                {
                                    String moving;

                                    if (!reversed)
                                    {
                                        moving = OZ.substr(previous, previous.length() - 1, 1);
                                        previous = OZ.substr(previous, 0, previous.length() - 1);
                                    }
                                    else
                                    {
                                        moving = OZ.substr(previous, 0, 1);
                                        previous = OZ.substr(previous, 1, previous.length() - 1);
                                    }

                                    if (append)
                                    {
                                        lines.remove(lines.size() - 1);
                                        lines.add(new CellValue(previous, true));
                                    }
                                    else
                                    {
                                        lines.remove(0);
                                        lines.insert(0, new CellValue(previous, true));
                                    }

                                    --pos;

                                    // The move stops after the first moved character that is not
                                    // itself a no-start character, or when the previous line would
                                    // drop below four characters; pos then also rewinds over the
                                    // whole new piece so the next line starts at the moved
                                    // characters.
                                    if ((reversed ? noStartChars.indexOf(moving.charAt(moving.length() - 1)) < 0 : noStartChars.indexOf(moving.charAt(0)) < 0)
                                            || previous.length() < 4)
                                    {
                                        pos -= piece.length();
                                        moved = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // No-end rule: a previous line of three or more characters ending with a
                        // no-end character gives it up, but only if this paragraph has at least
                        // two lines.
                        if (previous.length() > 0
                                && (reversed ? noEndChars.indexOf(previous.charAt(0)) > -1 : noEndChars.indexOf(previous.charAt(previous.length() - 1)) > -1)
                                && previous.length() > 2 && lines.size() > 1 + startCount)
                        {
                            // If the no-start step already removed the new line, it is not removed
                            // again.
                            if (!moved)
                            {
                                if (append)
                                {
                                    lines.remove(lines.size() - 1);
                                }
                                else
                                {
                                    lines.remove(0);
                                }
                            }

                            String moving;

                            // Each pass drops the previous line's last character and looks at the
                            // one that becomes its new end; the loop repeats while that one is
                            // also a no-end character and the line keeps at least four characters.
                            // Example: if "(" were a no-end character, "abcd(" would become "abcd"
                            // and "(" would start the next line.
                            do
                            {
                                if (!reversed)
                                {
                                    moving = OZ.substr(previous, previous.length() - 2, 1);
                                    previous = OZ.substr(previous, 0, previous.length() - 1);
                                }
                                else
                                {
                                    moving = OZ.substr(previous, 1, 1);
                                    previous = OZ.substr(previous, 1, previous.length() - 1);
                                }

                                if (append)
                                {
                                    lines.remove(lines.size() - 1);
                                    lines.add(new CellValue(previous, true));
                                }
                                else
                                {
                                    lines.remove(0);
                                    lines.insert(0, new CellValue(previous, true));
                                }

                                --pos;
                            }
                            while ((reversed ? noEndChars.indexOf(moving.charAt(0)) >= 0 : noEndChars.indexOf(moving.charAt(moving.length() - 1)) >= 0)
                                    && previous.length() >= 4);

                            // Unless the no-start step already rewound over the piece, pos rewinds
                            // over it here so the dropped characters and the piece are laid out
                            // again.
                            if (!moved)
                            {
                                pos -= piece.length();
                            }
                        }
                    }
                    else
                    {
                        // Character break: the line ends just before the overflowing character and
                        // pos stays on it for the next line.
                        String piece;

                        if (lineStart < pos)
                        {
                            piece = OZ.substr(text, lineStart, pos - lineStart);

                            if (append)
                            {
                                if (reversed)
                                {
                                    lines.add(new CellValue(OZ.reverse(expandTabs(canvas, piece, writingMode, tabSize, spacing)), true));
                                    piece = OZ.reverse(piece);
                                }
                                else
                                {
                                    lines.add(new CellValue(expandTabs(canvas, piece, writingMode, tabSize, spacing), true));
                                }
                            }
                            else if (reversed)
                            {
                                lines.insert(0, new CellValue(OZ.reverse(expandTabs(canvas, piece, writingMode, tabSize, spacing)), true));
                                piece = OZ.reverse(piece);
                            }
                            else
                            {
                                lines.insert(0, new CellValue(expandTabs(canvas, piece, writingMode, tabSize, spacing), true));
                            }
                        }
                        else
                        {
                            // When even one character overflows an empty line, it is emitted alone
                            // and pos moves past it, so the loop always makes progress.
                            piece = OZ.substr(text, pos, 1);

                            if (append)
                            {
                                if (reversed)
                                {
                                    lines.add(new CellValue(OZ.reverse(expandTabs(canvas, piece, writingMode, tabSize, spacing)), true));
                                    piece = OZ.reverse(piece);
                                }
                                else
                                {
                                    lines.add(new CellValue(expandTabs(canvas, piece, writingMode, tabSize, spacing), true));
                                }
                            }
                            else if (reversed)
                            {
                                lines.insert(0, new CellValue(OZ.reverse(expandTabs(canvas, piece, writingMode, tabSize, spacing)), true));
                                piece = OZ.reverse(piece);
                            }
                            else
                            {
                                lines.insert(0, new CellValue(expandTabs(canvas, piece, writingMode, tabSize, spacing), true));
                            }

                            ++pos;
                        }

                        // Same no-start rule as in the word-break branch, applied to a line cut at
                        // a character boundary.
                        if (piece.length() > 0
                                && (reversed ? noStartChars.indexOf(piece.charAt(piece.length() - 1)) > -1 : noStartChars.indexOf(piece.charAt(0)) > -1)
                                && previous.length() > 2)
                        {
                            moved = false;

                            if (lines.size() > 1 + startCount)
                            {
                                if (append)
                                {
                                    lines.remove(lines.size() - 1);
                                }
                                else
                                {
                                    lines.remove(0);
                                }

                                while (true)
                                {
                                    String moving;

                                    if (!reversed)
                                    {
                                        moving = OZ.substr(previous, previous.length() - 1, 1);
                                        previous = OZ.substr(previous, 0, previous.length() - 1);
                                    }
                                    else
                                    {
                                        moving = OZ.substr(previous, 0, 1);
                                        previous = OZ.substr(previous, 1, previous.length() - 1);
                                    }

                                    if (append)
                                    {
                                        lines.remove(lines.size() - 1);
                                        lines.add(new CellValue(previous, true));
                                    }
                                    else
                                    {
                                        lines.remove(0);
                                        lines.insert(0, new CellValue(previous, true));
                                    }

                                    --pos;

                                    if ((reversed ? noStartChars.indexOf(moving.charAt(moving.length() - 1)) < 0 : noStartChars.indexOf(moving.charAt(0)) < 0)
                                            || previous.length() < 4)
                                    {
                                        pos -= piece.length();
                                        moved = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Same no-end rule as in the word-break branch: trailing no-end characters
                        // of the previous line are pushed forward and pos rewound.
                        if (previous.length() > 0
                                && (reversed ? noEndChars.indexOf(previous.charAt(0)) > -1 : noEndChars.indexOf(previous.charAt(previous.length() - 1)) > -1)
                                && previous.length() > 2 && lines.size() > 1 + startCount)
                        {
                            if (!moved)
                            {
                                if (append)
                                {
                                    lines.remove(lines.size() - 1);
                                }
                                else
                                {
                                    lines.remove(0);
                                }
                            }

                            String moving;

                            do
                            {
                                if (!reversed)
                                {
                                    moving = OZ.substr(previous, previous.length() - 2, 1);
                                    previous = OZ.substr(previous, 0, previous.length() - 1);
                                }
                                else
                                {
                                    moving = OZ.substr(previous, 1, 1);
                                    previous = OZ.substr(previous, 1, previous.length() - 1);
                                }

                                if (append)
                                {
                                    lines.remove(lines.size() - 1);
                                    lines.add(new CellValue(previous, true));
                                }
                                else
                                {
                                    lines.remove(0);
                                    lines.insert(0, new CellValue(previous, true));
                                }

                                --pos;
                            }
                            while ((reversed ? noEndChars.indexOf(moving.charAt(0)) >= 0 : noEndChars.indexOf(moving.charAt(moving.length() - 1)) >= 0)
                                    && previous.length() >= 4);

                            if (!moved)
                            {
                                pos -= piece.length();
                            }
                        }
                    }

                    // previous becomes the stored text of the line just placed, which is what the
                    // kinsoku checks on the next break look at.
                    if (append)
                    {
                        previous = ((CellValue)lines.get(lines.size() - 1)).text;
                    }
                    else
                    {
                        previous = ((CellValue)lines.get(0)).text;
                    }

                    // The next line starts where pos ended, after any rewinding.
                    lineStart = pos;
                }

                // At the end of the text the rest of the current line is emitted, and the same
                // kinsoku rules may still rewind pos.
                if (pos == text.length())
                {
                    if (lineStart < pos)
                    {
                        // Since pos equals the text length here, the start index works out to
                        // lineStart.
                        String piece = OZ.substr(text, text.length() - pos + lineStart, pos - lineStart);

                        if (append)
                        {
                            if (reversed)
                            {
                                lines.add(new CellValue(OZ.reverse(expandTabs(canvas, piece, writingMode, tabSize, spacing)), true));
                                piece = OZ.reverse(piece);
                            }
                            else
                            {
                                lines.add(new CellValue(expandTabs(canvas, piece, writingMode, tabSize, spacing), true));
                            }
                        }
                        else if (reversed)
                        {
                            lines.insert(0, new CellValue(OZ.reverse(expandTabs(canvas, piece, writingMode, tabSize, spacing)), true));
                            piece = OZ.reverse(piece);
                        }
                        else
                        {
                            lines.insert(0, new CellValue(expandTabs(canvas, piece, writingMode, tabSize, spacing), true));
                        }

                        // A final piece starting with a no-start character pulls characters from
                        // the previous line as in the loop; pos then moves back and the outer loop
                        // continues.
                        if (piece.length() > 0
                                && (reversed ? noStartChars.indexOf(piece.charAt(piece.length() - 1)) > -1 : noStartChars.indexOf(piece.charAt(0)) > -1)
                                && previous.length() > 2)
                        {
                            moved = false;

                            if (lines.size() > 1 + startCount)
                            {
                                if (append)
                                {
                                    lines.remove(lines.size() - 1);
                                }
                                else
                                {
                                    lines.remove(0);
                                }

                                while (true)
                                {
                                    String moving;

                                    if (!reversed)
                                    {
                                        moving = OZ.substr(previous, previous.length() - 1, 1);
                                        previous = OZ.substr(previous, 0, previous.length() - 1);
                                    }
                                    else
                                    {
                                        moving = OZ.substr(previous, 0, 1);
                                        previous = OZ.substr(previous, 1, previous.length() - 1);
                                    }

                                    if (append)
                                    {
                                        lines.remove(lines.size() - 1);
                                        lines.add(new CellValue(previous, true));
                                    }
                                    else
                                    {
                                        lines.remove(0);
                                        lines.insert(0, new CellValue(previous, true));
                                    }

                                    --pos;

                                    if ((reversed ? noStartChars.indexOf(moving.charAt(moving.length() - 1)) < 0 : noStartChars.indexOf(moving.charAt(0)) < 0)
                                            || previous.length() < 4)
                                    {
                                        pos -= piece.length();
                                        moved = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // A previous line ending with a no-end character gives it to the final
                        // piece, again rewinding pos for another pass.
                        if (previous.length() > 0
                                && (reversed ? noEndChars.indexOf(previous.charAt(0)) > -1 : noEndChars.indexOf(previous.charAt(previous.length() - 1)) > -1)
                                && previous.length() > 2 && lines.size() > 1 + startCount)
                        {
                            if (!moved)
                            {
                                if (append)
                                {
                                    lines.remove(lines.size() - 1);
                                }
                                else
                                {
                                    lines.remove(0);
                                }
                            }

                            String moving;

                            do
                            {
                                if (!reversed)
                                {
                                    moving = OZ.substr(previous, previous.length() - 2, 1);
                                    previous = OZ.substr(previous, 0, previous.length() - 1);
                                }
                                else
                                {
                                    moving = OZ.substr(previous, 1, 1);
                                    previous = OZ.substr(previous, 1, previous.length() - 1);
                                }

                                if (append)
                                {
                                    lines.remove(lines.size() - 1);
                                    lines.add(new CellValue(previous, true));
                                }
                                else
                                {
                                    lines.remove(0);
                                    lines.insert(0, new CellValue(previous, true));
                                }

                                --pos;
                            }
                            while ((reversed ? noEndChars.indexOf(moving.charAt(0)) >= 0 : noEndChars.indexOf(moving.charAt(moving.length() - 1)) >= 0)
                                    && previous.length() >= 4);

                            if (!moved)
                            {
                                pos -= piece.length();
                            }
                        }
                    }

                    if (append)
                    {
                        previous = ((CellValue)lines.get(lines.size() - 1)).text;
                    }
                    else
                    {
                        previous = ((CellValue)lines.get(0)).text;
                    }

                    lineStart = pos;

                    // pos is still at the end only if no kinsoku move rewound it; otherwise the
                    // loop lays out the moved characters once more.
                    if (pos == text.length())
                    {
                        canvas.clearChars();

                        // the last line of the paragraph does not continue
                        if (lines.size() > startCount)
                        {
                            // If this paragraph added no line, the guard leaves earlier
                            // paragraphs' cells untouched.
                            if (append)
                            {
                                lines.set(lines.size() - 1, new CellValue(((CellValue)lines.get(lines.size() - 1)).text, false));
                            }
                            else
                            {
                                lines.set(0, new CellValue(((CellValue)lines.get(0)).text, false));
                            }
                        }

                        return;
                    }
                }
            }
        }

        // Reached for empty text and for short paragraphs that fit: one cell built with the
        // one-argument constructor, so it carries no continuation mark from this method.
        if (append)
        {
            if (reversed)
            {
                lines.add(new CellValue(OZ.reverse(expandTabs(canvas, text, writingMode, tabSize, spacing))));
            }
            else
            {
                lines.add(new CellValue(expandTabs(canvas, text, writingMode, tabSize, spacing)));
            }
        }
        else if (reversed)
        {
            lines.insert(0, new CellValue(OZ.reverse(expandTabs(canvas, text, writingMode, tabSize, spacing))));
        }
        else
        {
            lines.insert(0, new CellValue(expandTabs(canvas, text, writingMode, tabSize, spacing)));
        }
    }

    private static double measureExpanded(BaseCanvas canvas, String text, int writingMode, int tabSize, double spacing, boolean reversed)
    {
        // Measures a piece the way the wrapping loop does: tabs expanded, OZ.reverse applied for
        // modes 1, 3, 4 and 6 when reversed is set and for mode 5 when it is not, then measured
        // with spacing for each gap. Modes outside 1 to 6 return -1.
        String expanded = expandTabs(canvas, text, writingMode, tabSize, spacing);

        switch (writingMode)
        {
            case 1:
            case 3:
            case 4:
            case 6:
                if (reversed)
                {
                    expanded = OZ.reverse(expanded);
                }

                return canvas.measureString(expanded) + spacing * (expanded.length() - 1);

            case 2:
            {
                int glyphSize = (int)canvas.getLineHeightValue();
                // Mode 2 uses the cell formula rather than font metrics. Example: truncated height
                // 16, 3 characters, spacing 2 give 12 * 3 + 4 + 4 = 44.
                return glyphSize * 3 / 4 * expanded.length() + spacing * (expanded.length() - 1) + glyphSize / 4;
            }

            case 5:
                if (!reversed)
                {
                    expanded = OZ.reverse(expanded);
                }

                return canvas.measureString(expanded) + spacing * (expanded.length() - 1);

            default:
                return -1.0D;
        }
    }

    // replaces tab characters (code 9) with spaces up to the next tab stop
    private static String expandTabs(BaseCanvas canvas, String text, int writingMode, int tabSize, double spacing)
    {
        // Text without a tab is returned as it is, without any reversing.
        int tab = text.indexOf(9, 0);

        if (tab < 0)
        {
            return text;
        }

        // Mode 5 expands the text after OZ.reverse and applies OZ.reverse again at the end, so its
        // tab stops are counted from the other end.
        if (writingMode == 5)
        {
            text = OZ.reverse(text);
            tab = text.indexOf(9, 0);
        }

        int start = 0;
        StringBuffer buffer = new StringBuffer();
        buffer.append(OZ.substr(text, start, tab - start));

        switch (writingMode)
        {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            {
                // A tab stop is tabSize spaces wide, each space being a measured space plus the
                // spacing.
                double spaceWidth = canvas.measureString(" ") + spacing;
                double width = canvas.measureString(buffer.toString()) + spacing * (buffer.length() - 1);
                // Pads from the text so far to the next stop, then adds one more space. Example:
                // space 4, spacing 0, tabSize 4 give a stop every 16; text width 10 gives (16 -
                // 10) / 4 = 1.5, truncated to 1, plus 1, so 2 spaces.
                int spaces = (int)((((int)(width / (spaceWidth * tabSize)) + 1) * (spaceWidth * tabSize) - width) / spaceWidth) + 1;

                for (int i = 0; i < spaces; ++i)
                {
                    buffer.append(' ');
                }

                int next;

                // Each later tab measures the whole buffer so far, so every stop is counted from
                // the start of the line.
                for (start = tab + 1; (next = text.indexOf(9, start)) >= 0; start = next + 1)
                {
                    buffer.append(OZ.substr(text, start, next - start));
                    double segmentWidth = canvas.measureString(buffer.toString()) + spacing * (buffer.length() - 1);
                    int padding = (int)((((int)(segmentWidth / (spaceWidth * tabSize)) + 1) * (spaceWidth * tabSize) - segmentWidth) / spaceWidth) + 1;

                    for (int i = 0; i < padding; ++i)
                    {
                        buffer.append(' ');
                    }
                }

                break;
            }

            case 2:
            {
                int glyphSize = (int)canvas.getLineHeightValue();
                // Mode 2 tab stops use the cell advance of three quarters of the truncated height
                // plus spacing instead of a measured space.
                double advance = glyphSize * 3 / 4 + spacing;
                double width = glyphSize * 3 / 4 * buffer.length() + spacing * (buffer.length() - 1) + glyphSize / 4;
                int spaces = (int)((((int)(width / (advance * tabSize)) + 1) * (advance * tabSize) - width) / advance) + 1;

                for (int i = 0; i < spaces; ++i)
                {
                    buffer.append(' ');
                }

                int next;

                for (start = tab + 1; (next = text.indexOf(9, start)) >= 0; start = next + 1)
                {
                    buffer.append(OZ.substr(text, start, next - start));
                    double segmentWidth = glyphSize * 3 / 4 * buffer.length() + spacing * (buffer.length() - 1) + glyphSize / 4;
                    int padding = (int)((((int)(segmentWidth / (advance * tabSize)) + 1) * (advance * tabSize) - segmentWidth) / advance) + 1;

                    for (int i = 0; i < padding; ++i)
                    {
                        buffer.append(' ');
                    }
                }

                break;
            }
        }

        // Whatever follows the last tab is appended unchanged.
        buffer.append(OZ.substrFrom(text, start));

        if (writingMode == 5)
        {
            return OZ.reverse(buffer.toString());
        }

        return buffer.toString();
    }
}
