/*
 * Lays out and paints a grid of cells, where each cell is a Style holding an optional content box
 * and per-side border settings. Column widths and row heights live in two DoubleArrays; spanWidth
 * and spanHeight sum them for spanned cells, adding the separator between tracks, and measureWidth
 * and measureHeight total them with the outer border insets. paintHorizontal walks the grid
 * forward to place cells, draw fills and content and record each side's Metrics through
 * setCellBorders, then walks the recorded rows backwards to draw cell borders. paintVertical first
 * scans cell contents to set the complex flag, then sends every cell to a PrintCanvas through
 * paintCell. attachTo flattens cell content into a parent block as inline rows.
 */
package oz.layout.box;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PrintCanvas;
import app.html.tree.CellDecoration;
import app.html.tree.Grid;

/**
 * Row and column counts reported by getRowCount and getColumnCount come from rowHeights and
 * columnWidths, while painting iterates the Grid's own counts; setSize resizes all of them
 * together so they agree.
 */
public class TableElement extends Box {
    /**
     * Sums the heights of rows row through row+numrows-1, clipped at the last stored row, plus one
     * separator per internal boundary of margin.height plus one unit for each present top or
     * bottom inset. Example: margin.height 1, both insets present, numrows 3 over heights 10, 12,
     * 14 gives (1+1+1)*2 + 36 = 42. The separator term uses the requested numrows even when the
     * sum is clipped.
     */
    public double spanHeight(int row, int numrows) {
        // A span below 1 counts as a single row, so a zero span still returns that row's height.
        if (numrows < 1) {
            numrows = 1;
        }
        Rect rct = getBorderInsets();
        double result = ((rct.top > 0 ? 1.0 : 0.0) + (rct.bottom > 0 ? 1.0 : 0.0) + margin.height) * (numrows - 1);
        int end = Math.min(row + numrows, rowHeights.count());
        for (int i = row;i < end;i++) {
            result += rowHeights.get(i);
        }
        return result;

    }

    /**
     * Column counterpart of spanHeight, using margin.width and the left and right insets. Instead
     * of clipping, it grows columnWidths with zero entries for indexes past the end, so a span
     * reaching beyond the last column lengthens the array and raises getColumnCount.
     */
    public double spanWidth(int col, int numcols) {
        if (numcols < 1) {
            numcols = 1;
        }
        Rect rct = getBorderInsets();
        double result = ((rct.left > 0 ? 1.0 : 0.0) + (rct.right > 0 ? 1.0 : 0.0) + margin.width) * (numcols - 1);
        numcols += col;
        for (int i = col;i < numcols;i++) {
            if (i >= columnWidths.count()) {
                columnWidths.setAtGrowing(i, (0));
            }
            result += columnWidths.get(i);
        }
        return result;

    }

    /**
     * Stores the cell's grid position in lb.top and lb.left and appends four Metrics, one per
     * side, whose descent holds the side index (the painters treat 0 as top, 1 right, 2 bottom, 3
     * left), leading the side's scale and ascent its offset. In orientation 2, a neighbour's
     * facing side replaces this side when this side's scale is positive but smaller than the
     * neighbour's and the neighbour's gap on that side is neither 0 nor 9.
     */
    public void setCellBorders(int baseRow, int baseCol, int endRow, int endCol, LayoutBox lb, Style style, Style asc, Style nicen, Style desc, Style angular) {
        int p = this.getOrientation();

        lb.top = baseRow;
        lb.left = baseCol;
        Metrics mc = new Metrics();
        mc.descent = 3;
        mc.leading = style.getScale(3);
        mc.ascent = style.getOffset(3);
        // nicen is the cell to the left, so its side 1 faces this cell's side 3. Example: own
        // scale 1, neighbour scale 2 with gap 1 gives leading 2 and the neighbour's offset.
        if (nicen != null && p == 2) {
            int gap = nicen.getGap(1);
            if ((mc.leading > 0) && (mc.leading < nicen.getScale(1))) {
                if (gap != 0 && gap != 9) {
                    mc.leading = nicen.getScale(1);
                    mc.ascent = nicen.getOffset(1);
                }
            }
        }
        lb.items.add(mc);

        mc = new Metrics();
        mc.descent = 1;
        mc.leading = style.getScale(1);
        mc.ascent = style.getOffset(1);
        // desc is the cell to the right; its side 3 faces this cell's side 1.
        if (desc != null && p == 2) {
            int gap = desc.getGap(3);
            if ((mc.leading > 0) && (mc.leading < desc.getScale(3))) {
                if (gap != 0 && gap != 9) {
                    mc.leading = desc.getScale(3);
                    mc.ascent = desc.getOffset(3);
                }
            }
        }
        lb.items.append(mc);

        mc = new Metrics();
        mc.descent = 0;
        mc.leading = style.getScale(0);
        mc.ascent = style.getOffset(0);
        // asc is the cell above; its side 2 faces this cell's top.
        if (asc != null && p == 2) {
            int gap = asc.getGap(2);
            if ((mc.leading > 0) && (mc.leading < asc.getScale(2))) {
                if ((gap != 0) && (gap != 9)) {
                    mc.leading = asc.getScale(2);
                    mc.ascent = asc.getOffset(2);
                }
            }
        }
        lb.items.append(mc);

        mc = new Metrics();
        mc.descent = 2;
        mc.leading = style.getScale(2);
        mc.ascent = style.getOffset(2);
        // angular is the cell below; its side 0 faces this cell's bottom.
        if (angular != null && p == 2) {
            int gap = angular.getGap(0);
            if ((mc.leading > 0) && (mc.leading < angular.getScale(0))) {
                if ((gap != 0) && (gap != 9)) {
                    mc.leading = angular.getScale(0);
                    mc.ascent = angular.getOffset(0);
                }
            }
        }
        lb.items.append(mc);
    }

    /**
     * Each edgeMask bit turns on one side's inset, equal to spacing: bit 1 left, 2 top, 4 right, 8
     * bottom. Example: mask 5 with spacing 4 gives left 4, right 4, top and bottom 0. With spacing
     * 0 every inset is 0 whatever the mask.
     */
    protected Rect getBorderInsets() {
        double top = (this.edgeMask & 2) != 0 ? this.spacing : 0;
        double left = (this.edgeMask & 1) != 0 ? this.spacing : 0;
        double bottom = (this.edgeMask & 8) != 0 ? this.spacing : 0;
        double right = (this.edgeMask & 4) != 0 ? this.spacing : 0;
        return new Rect(left, top, right, bottom);
    }

    /**
     * Draws the table's outer frame as a type-1 series chart over the given box, each side three
     * quarters of its inset, with empty label lists, NaN placeholders and zero ranges; sideBorder
     * is passed for the first two side values and topBorder for the last two.
     */
    protected void drawBorder(BaseCanvas c, double x, double y, double w, double h) {
        Rect pos = new Rect(x, y, x + w, y + h);
        Rect spc = getBorderInsets();
        NumberSeriesList rect = new NumberSeriesList("");
        c.drawSeriesChart(1, pos.left, pos.top, pos.right - pos.left, pos.bottom - pos.top, new Spacing(0.75 * spc.left), new Spacing(0.75 * spc.top),
                new Spacing(0.75 * spc.right), new Spacing(0.75 * spc.bottom), (rect), (rect), (rect), (rect), (Double.NaN),
                (Double.NaN), (Double.NaN), (Double.NaN), this.sideBorder, this.sideBorder, this.topBorder, this.topBorder, Range.getZero(),
                Range.getZero(), Range.getZero(), Range.getZero());
    }

    /**
     * Paints the cell's content box, if any, inside the cell's bounds insets, aligning it
     * vertically by the cell's indent: 0 centres, 2 bottom-aligns, any other value keeps it at the
     * top. Example: h 50, insets top 2 and bottom 3, content height 25 leave 20 spare, so indent 0
     * gives an offset of 2 + 10 = 12. The full h is still passed as height.
     */
    protected void drawCell(Style style, BaseCanvas c, double x, double y, double w, double h, double fontHeight, double leading, boolean paint, boolean list, int oldrow) {
        Box contained = style.getContainer();
        if (contained != null) {
            Rect spac = style.getBounds();
            double th = contained.measureHeight(c, fontHeight);
            double delta = spac.top;
            // Clamped at zero so content taller than the space is never shifted upward.
            double znv = Math.max(0, h - (spac.top + spac.bottom) - th);
            switch (style.getIndent()) {
                case 0:
                    delta += znv / 2;
                    break;
                case 2:
                    delta += znv;
                    break;
                default:
                    break;
            }
            contained.paintInset(c, x + spac.left, y + delta, w - (spac.left + spac.right), h, fontHeight, leading, paint, list, oldrow);
        }
    }

    /**
     * Draws one cell on a PrintCanvas. When the content holds only text nodes, the text is
     * flattened into one string and drawn by the canvas with the cell's border settings; when any
     * inline row has another kind of child, the content box is painted directly and the cell box
     * is not drawn.
     */
    private void paintCell(PrintCanvas c, Style style, Rect draw, int row, int col, double fontHeight, double leading, boolean paint, boolean list, int oldrow) {
        Box contained = style.getContainer();
        // Background order: the style's font-size value if set, otherwise the table fill colour if
        // one was set; only when neither applies does this start value stay, and then ibg is false
        // so the canvas gets alpha 0x00.
        int bg = list ? oldrow : 16777215;
        boolean ibg = true;
        if (style.isFontSizeSet()) {
            bg = style.getFontSize();
        } else if (hasFill) {
            bg = fillColor;
        } else {
            ibg = false;
        }
        CellDecoration enclosed = null;
        String text = "";
        int contrast = 1;
        int shift = 0;
        // contrast and shift default to 1 and 0, take the cell's margin and indent unless these
        // are -1, and can be overridden again by each text-only inline row below, the last such
        // row winning.
        int fix = style.getMargin();

        if (fix != -1) {
            contrast = fix;
        }
        fix = style.getIndent();
        if (fix != -1) {
            shift = fix;
        }
        if (contained != null) {
            boolean alt = false;
            BlockNode root = (BlockNode) contained;
            int c2 = root.childCount();
            for (int i = 0;i < c2;i++) {
                Box obj = root.getChild(i);
                if (obj instanceof InlineRow) {
                    InlineRow inl = (InlineRow) obj;
                    int c3 = inl.childCount();
                    for (int j = 0;j < c3;j++) {
                        obj = inl.getChild(j);
                        if (!(obj instanceof TextNode)) {
                            alt = true;
                            break;
                        }
                        TextNode tn = (TextNode) obj;
                        // The first text piece starts the string; later pieces are appended on a
                        // new line.
                        if (OZ.isNullOrEmpty(text)) {
                            text = tn.getText();
                        } else {
                            String txt = tn.getText();
                            // texts carrying the marker are joined without a line break
                            if (txt.indexOf("%$#OZNL#%^") == -1) {
                                text += "\n";
                                text += tn.getText();
                            } else {
                                text += OZ.replaceText(txt, "%$#OZNL#%^", "");
                            }
                        }
                        // Only the first text node's style is kept; it is laid out before the cell
                        // box is drawn and drawn after it.
                        if (enclosed == null) {
                            enclosed = tn.getStyle();
                        }
                    }
                    if (alt) {
                        break;
                    } else {
                        fix = inl.getWeightValue();
                        if (fix != -1) {
                            contrast = fix;
                        }
                        fix = inl.getStyleValue();
                        if (fix != -1) {
                            shift = fix;
                        }
                    }
                }
            }
            // Mixed content uses the same indent alignment as drawCell but measured against the
            // whole draw rectangle, and the height passed shrinks by the offset.
            if (alt) {
                double th = contained.measureHeight(c, fontHeight);
                double delta = 0;
                switch (style.getIndent()) {
                    case 0:
                        delta = (draw.getHeight() - th) / 2;
                        break;
                    case 2:
                        delta = draw.getHeight() - th;
                        break;
                    default:
                        break;
                }
                contained.paintInset(c, draw.left, draw.top + delta, draw.getWidth(), draw.getHeight() - delta, fontHeight, leading, paint, list, oldrow);
                return;
            }
        }
        // Scales read in side order 3, 0, 1, 2 so the Rect's left, top, right and bottom line up
        // with the left, top, right and bottom sides.
        Rect dim = new Rect(style.getScale(3), style.getScale(0), style.getScale(1), style.getScale(2));
        Spacing lft = makeLength(style.getGap(3), dim.left);
        Spacing tp = makeLength(style.getGap(0), dim.top);
        Spacing rgt = makeLength(style.getGap(1), dim.right);
        Spacing btm = makeLength(style.getGap(2), dim.bottom);
        NumberSeriesList elft = makeLabel(style.getGap(3), dim.left);
        NumberSeriesList etp = makeLabel(style.getGap(0), dim.top);
        NumberSeriesList eotr = makeLabel(style.getGap(1), dim.right);
        NumberSeriesList ebtm = makeLabel(style.getGap(2), dim.bottom);
        int olft = style.getOffset(3);
        int otp = style.getOffset(0);
        int otr = style.getOffset(1);
        int obtm = style.getOffset(2);
        FontSpec ps = null;
        if (enclosed != null) {
            ps = enclosed.layoutBox(c);
        }
        Rect nil = new Rect(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        // Once complex is set, cells are drawn as standalone boxes; otherwise they go to the open
        // table by column, row and the cell's column span (weight) and row span (spacing),
        // together with the cell's bounds.
        if (this.complex) {
            c.drawCellBox(draw, lft, tp, rgt, btm, elft, etp, eotr, ebtm, nil, olft, otp, otr, obtm, bg, ibg ? 0xff : 0x00, text, contrast, shift);
        } else {
            c.drawCellBoxAt(col, row, style.getWeight(), style.getSpacing(), draw, lft, tp, rgt, btm, elft, etp, eotr, ebtm, nil, olft, otp, otr, obtm, bg, ibg ? 0xff : 0x00, text, contrast, shift, style.getBounds());
        }
        if (enclosed != null) {
            enclosed.drawBox(c, ps);
        }
    }

    /**
     * Draws the table in two passes. The forward pass positions every cell, fills its background
     * and paints its content while recording a LayoutBox of bounds and side Metrics per cell;
     * after the outer frame, the reverse pass draws each cell's four borders from those records.
     */
    @Override
    protected void paintHorizontal(BaseCanvas b, double x, double y, double width, double height, double fontHeight, double leading, boolean paint, boolean list, int color) {
        BaseCanvas canvas = b;
        double w = measureWidth(canvas, leading, false);
        double h = measureHeight(canvas, leading);
        int p = this.getOrientation();
        double xofs = 0;
        double yofs = 0;
        // Margins act as gaps between cells except in orientation 2, where cells are packed with
        // no gap.
        if (!(p == 2)) {
            xofs = margin.width;
            yofs = margin.height;
        }
        Rect spc = getBorderInsets();
        // Number of present left and right insets (0 to 2), added per column step; yy does the
        // same for top and bottom per row, matching the separators in spanWidth and spanHeight.
        double xx = (spc.left > 0 ? 1.0 : 0.0) + ((spc.right > 0 ? 1.0 : 0.0));
        double yy = ((spc.top > 0 ? 1.0 : 0.0) + (spc.bottom > 0 ? 1.0 : 0.0));
        if (this.hasFill) {
            canvas.drawBorder(x, y, w, h, this.fillColor);
        }
        int rowCount = cells.getRowCount();
        int colCount = cells.getColumnCount();
        ObjectList rws = new ObjectList(ObjectList.class);
        ObjectList rw = null;
        LayoutBox lb = null;
        // First row starts below three quarters of the top inset, the gap and one unit for a
        // present top border. Example: spacing 4, top bit set, margin.height 1, orientation 0: y +
        // 3 + 1 + 1 = y + 5.
        double tc = y + spc.top * 0.75;
        tc += yofs;
        tc += (spc.top > 0 ? 1 : 0);
        for (int row = 0;row < rowCount;row++) {
            rw = new ObjectList(LayoutBox.class);
            double bc = x + spc.left * 0.75;
            bc += xofs;
            bc += (spc.left > 0 ? 1 : 0);
            for (int col = 0;col < colCount;col++) {
                // Absent cells draw nothing and get no LayoutBox, but the x cursor still advances
                // past their column.
                if (cells.has(row, col)) {
                    lb = new LayoutBox();
                    Style custom = (Style) cells.get(row, col);
                    Style asc = null;
                    Style nicen = null;
                    Style desc = null;
                    Style angular = null;
                    // Weight is the cell's column span and spacing its row span.
                    double ww = spanWidth(col, custom.getWeight());
                    double hh = spanHeight(row, custom.getSpacing());
                    if (row > 0) {
                        asc = (Style) cells.get(row - 1, col);
                    }
                    if (col > 0) {
                        nicen = (Style) cells.get(row, col - 1);
                    }
                    if (row + 1 < rowCount) {
                        angular = (Style) cells.get(row + 1, col);
                    }
                    if (col + 1 < colCount) {
                        desc = (Style) cells.get(row, col + 1);
                    }
                    Rect dim = new Rect(bc, tc, bc + ww, tc + hh);
                    // Bounds are widened by one unit on each bordered side and recorded that way
                    // for the border pass; content is drawn after shrinking them back and then
                    // shrinking by scale on every side.
                    dim.inflateSides(spc.left > 0 ? 1.0 : 0.0, spc.top > 0 ? 1.0 : 0.0, spc.right > 0 ? 1.0 : 0.0, spc.bottom > 0 ? 1.0 : 0.0);
                    if (custom.isFontSizeSet()) {
                        canvas.drawBorder(dim.left, dim.top, dim.getWidth(), dim.getHeight(), custom.getFontSize());
                    }

                    lb.bounds = new Rect(dim);
                    // isBold decides in the border pass whether each side's offset replaces the
                    // table's default border value.
                    lb.dirty = custom.isBold();

                    setCellBorders(row, col, rowCount, colCount, lb, custom, asc, nicen, desc, angular);
                    dim.deflateSides(spc.left > 0 ? 1.0 : 0.0, spc.top > 0 ? 1.0 : 0.0, spc.right > 0 ? 1.0 : 0.0, spc.bottom > 0 ? 1.0 : 0.0);
                    dim.deflateSides(this.scale, this.scale, this.scale, this.scale);
                    drawCell(custom, canvas, dim.left, dim.top, dim.getWidth(), dim.getHeight(), fontHeight, leading, paint, list, color);
                    rw.add(lb);
                }
                // The cursor steps by a single column width even for spanned cells, so following
                // cells keep their grid positions.
                bc += columnWidths.get(col) + xofs + xx;
            }
            tc += rowHeights.get(row) + yofs + yy;
            rws.add((Object) rw);
        }
        // The outer frame is drawn after cell backgrounds and content but before cell borders, so
        // cell borders land on top.
        if (this.spacing > 0) {
            drawBorder(canvas, x, y, w, h);
        }
        double sp = this.spacing;
        // Rows run last to first and cells right to left, so when a cell is handled, v and last
        // describe the cell to its right in the same row.
        for (int r = rws.size() - 1;r >= 0;r--) {
            rw = (ObjectList) rws.get(r);
            Rect v = null;
            LayoutBox last = null;
            for (int c = rw.size() - 1;c >= 0;c--) {
                lb = (LayoutBox) rw.get(c);
                Style custom = getCell(lb.top, lb.left);
                int lw = 0;
                int lh = 0;
                // lw is the row span minus one and lh the column span minus one; Style.NONE cells
                // are treated as single cells.
                if (custom != Style.NONE) {
                    lw = custom.getSpacing() - 1;
                    lh = custom.getWeight() - 1;
                }
                Rect draw = lb.bounds;
                // In orientation 2, cell edges on the table's outer edge extend outward by half of
                // three quarters of spacing, top for the first row, bottom for cells ending at the
                // last row, left for column 0 and right for cells ending at the last column.
                if (p == 2) {
                    if (r == 0) {
                        draw.top -= (sp * 0.75) / 2;
                    } else if (r + lw == rws.size() - 1) {
                        draw.bottom += (sp * 0.75) / 2;
                    }

                    if (lb.left == 0) {
                        draw.left -= (sp * 0.75) / 2;
                    } else if (lb.left + lh == colCount - 1) {
                        draw.right += (sp * 0.75) / 2;
                    }
                    // If the cell to the right starts right after this cell's span, this cell's
                    // right edge snaps to that cell's left edge. Example: a cell at column 1 with
                    // column span 2 and the next recorded cell at column 3: 3 - 1 = 1 + 1, so they
                    // meet.
                    if (v != null && last != null) {
                        if (last.left - lb.left == 1 + lh) {
                            draw.right = v.left;
                        }
                    }

                }
                Rect asc = new Rect();
                Rect desc = new Rect();
                // Default side values: topBorder for left and top, sideBorder for right and
                // bottom; they change only for sides whose Metrics apply and whose cell is bold.
                desc.left = this.topBorder;
                desc.top = this.topBorder;
                desc.right = this.sideBorder;
                desc.bottom = this.sideBorder;
                for (int i = 0;i < lb.items.size();i++) {
                    Metrics mc = (Metrics) lb.items.get(i);
                    double d = mc.leading;
                    int gap = custom.getGap(mc.descent);
                    // Sides with gap 0 or 9 keep width 0 and the default side value.
                    if (gap == 0 || gap == 9) {
                        continue;
                    }
                    if (mc.descent == 0) {
                        // In orientation 2, a first-row top side is dropped when the table spacing
                        // is at least as wide as the side, because the outer frame already covers
                        // that edge; bottom, left and right sides follow the same rule at their
                        // own outer edges.
                        if (!((p == 2) && (r == 0) && (sp >= d))) {
                            asc.top = d;
                            if (lb.dirty) {
                                desc.top = mc.ascent;
                            }
                        }
                    } else if (mc.descent == 2) {
                        // Bottom and left sides are applied only for real cells, while top and
                        // right sides do not check for Style.NONE.
                        if (custom != Style.NONE) {
                            if (!((p == 2) && (r + lw == rws.size() - 1) && (sp >= d))) {
                                asc.bottom = d;
                                if (lb.dirty) {
                                    desc.bottom = mc.ascent;
                                }
                            }
                        }
                    } else if (mc.descent == 3) {
                        if (custom != Style.NONE) {
                            if (!((p == 2) && (lb.left == 0) && (sp >= d))) {
                                asc.left = d;
                                if (lb.dirty) {
                                    desc.left = mc.ascent;
                                }
                            }
                        }
                    } else if (mc.descent == 1) {
                        if (!((p == 2) && (lb.left + lh == colCount - 1) && (sp >= d))) {
                            asc.right = d;
                            if (lb.dirty) {
                                desc.right = mc.ascent;
                            }
                        }
                    }
                }

                // Series chart mode 1 in general, mode 2 in orientation 2, where the edge
                // adjustments above were made.
                int mode = 1;
                if (p == 2) {
                    mode = 2;
                }
                canvas.drawSeriesChart(mode, draw.left, draw.top, draw.right - draw.left, draw.bottom - draw.top, makeLength(custom.getGap(3), asc.left),
                        makeLength(custom.getGap(0), asc.top),
                        makeLength(custom.getGap(1), asc.right),
                        makeLength(custom.getGap(2), asc.bottom), makeLabel(custom.getGap(3), asc.left),
                        makeLabel(custom.getGap(0), asc.top), makeLabel(custom.getGap(1), asc.right),
                        makeLabel(custom.getGap(2), asc.bottom), (Double.NaN), (Double.NaN), (Double.NaN),
                        (Double.NaN), (int) desc.left, (int) desc.top, (int) desc.right, (int) desc.bottom, Range.getZero(),
                        Range.getZero(), Range.getZero(), Range.getZero());
                // Kept for the next cell to the left, which may snap its right edge to this one.
                v = draw;
                last = lb;
            }
            rw.clear();
            rw = null;
            lb = null;
        }
        rws.clear();
    }

    /**
     * Requires a PrintCanvas; the cast fails for any other canvas. The scan sets complex as soon
     * as any cell's inline row holds a non-text child, and every loop condition stops on it. The
     * flag is a field and nothing in this class sets it back to false after construction, so later
     * calls skip the scan and keep drawing standalone boxes.
     */
    @Override
    protected void paintVertical(BaseCanvas b, double x, double y, double width, double height, double fontHeight, double leading, boolean paint, boolean list, int color) {
        BaseCanvas canvas = b;
        int rowCount = cells.getRowCount();
        int colCount = cells.getColumnCount();
        for (int row = 0;!complex && row < rowCount;row++) {
            for (int col = 0;!complex && col < colCount;col++) {
                if (cells.has(row, col)) {
                    Style custom = (Style) cells.get(row, col);
                    Box contained = custom.getContainer();
                    if (contained != null) {
                        BlockNode root = (BlockNode) contained;
                        int c2 = root.childCount();
                        for (int i = 0;!complex && i < c2;i++) {
                            Box obj = root.getChild(i);
                            if (obj instanceof InlineRow) {
                                InlineRow inl = (InlineRow) obj;
                                int c3 = inl.childCount();
                                for (int j = 0;!complex && j < c3;j++) {
                                    if (!(inl.getChild(j) instanceof TextNode)) {
                                        complex = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        PrintCanvas table = (PrintCanvas) canvas;
        // beginTable and endTable bracket the cells only in the simple case, matching the
        // grid-positioned drawing chosen in paintCell.
        if (!this.complex) {
            table.beginTable();
        }
        int direction = getOrientation();
        boolean vertical = false;
        if (direction == 2) {
            vertical = true;
        }
        // Outside orientation 2, each vertical step adds twice margin.height and each horizontal
        // step twice margin.width, both also used as the starting offsets; in orientation 2 cells
        // sit edge to edge.
        double xofs = vertical ? 0 : margin.height * 2.0;
        double yofs = vertical ? 0 : margin.width * 2.0;
        Rect spc = getBorderInsets();
        double xx = (spc.left > 0 ? 1.0 : 0.0) + ((spc.right > 0 ? 1.0 : 0.0));
        double yy = ((spc.top > 0 ? 1.0 : 0.0) + (spc.bottom > 0 ? 1.0 : 0.0));

        double tc = y + xofs;
        for (int row = 0;row < rowCount;row++) {
            double bc = x + yofs;
            for (int col = 0;col < colCount;col++) {
                if (cells.has(row, col)) {
                    Style custom = (Style) cells.get(row, col);
                    double ww = spanWidth(col, custom.getWeight());
                    double hh = spanHeight(row, custom.getSpacing());
                    // The cell rectangle adds the border-unit counts xx and yy to the spanned
                    // size, so adjacent rectangles share their separator lines.
                    Rect draw = new Rect(bc, tc, bc + ww + xx, tc + hh + yy);
                    paintCell(table, custom, draw, row, col, fontHeight, leading, paint, list, color);
                }
                bc += columnWidths.get(col) + yofs + xx;
            }
            tc += rowHeights.get(row) + xofs + yy;
        }
        if (!this.complex) {
            table.endTable();
        }

    }

    /**
     * Converts a side width n to a Spacing at three quarters scale. For gap 4 it builds a
     * three-value string of outer part, middle part, outer part: offs = floor(n/3), outer =
     * 0.75*(n-offs)/2, middle = 0.75*offs. Example: n 9 gives offs 3 and "2.25 2.25 2.25".
     */
    private Spacing makeLength(int gap, double n) {
        switch (gap) {
            case 4: {
                // splits the width into three parts
                double offs = (int) Math.floor(n / 3.0);
                // When n is below 3, offs is 0 and the single value below is used instead, for
                // example 1.5 for n 2.
                if (offs > 0) {
                    double take = 0.75 * (n - offs) / 2.0;
                    String str = take + " " + 0.75 * offs + " " + take;
                    return new Spacing(str);
                }
                break;
            }
            default:
                break;
        }
        return new Spacing(n * 0.75);
    }

    /**
     * For gap 2, returns a two-entry series of twice the width rounded up, for example n 1.5 gives
     * "4 4"; every other gap gets an empty series.
     */
    private NumberSeriesList makeLabel(int gap, double n) {
        switch (gap) {
            case 2:
                int skip = ((int) Math.ceil(n)) * 2;
                return new NumberSeriesList(skip + " " + skip);
            default:
                break;
        }
        return new NumberSeriesList("");
    }

    /**
     * Width of each outer border side enabled in edgeMask; the border pass also compares it with
     * side widths in orientation 2.
     */
    private double spacing;

    /**
     * Gap added between rows (height) and columns (width); setMargin stores the caller's object,
     * not a copy.
     */
    private Dimensions margin;

    /**
     * Amount every side of a cell's content area is shrunk by in paintHorizontal.
     */
    private double scale;

    private int fillColor;

    private int alignment;

    /**
     * One int per row, resized with the rows and read or written through getSpan and setSpan.
     */
    private IntList spans;

    /**
     * Default value for a cell's right and bottom sides in the border pass, and for the outer
     * frame.
     */
    private int sideBorder;

    /**
     * Default value for a cell's left and top sides in the border pass, and for the outer frame.
     */
    private int topBorder;

    /**
     * Set only by setFillColor; decides whether the table background and cell fallbacks use
     * fillColor.
     */
    private boolean hasFill;

    private DoubleArray columnWidths;

    private DoubleArray rowHeights;

    /**
     * Row-by-column store of Style objects; a cleared cell holds Style.NONE.
     */
    private Grid cells;

    private int edgeMask;

    private int cellPadding;

    private int orientation;

    /**
     * Set by paintVertical once any cell holds non-text inline content; chooses standalone cell
     * boxes over a bracketed table.
     */
    private boolean complex;

    public TableElement() {
        this(null);
    }

    /**
     * Starts with an empty grid, margins of 1, scale 1, all four edge bits on and a white fill
     * colour that stays unused until hasFill is set. Because spacing starts at 0, no border insets
     * appear until setSpacing is called.
     */
    public TableElement(CellDecoration decoration) {
        super(decoration, false);
        this.cells = new Grid();
        this.columnWidths = new DoubleArray();
        this.rowHeights = new DoubleArray();
        this.spans = new IntList();
        this.hasFill = false;
        this.spacing = 0;
        this.margin = new Dimensions();
        this.margin.width = 1.0;
        this.margin.height = 1.0;
        this.scale = 1.0;
        this.fillColor = OZ.getRGB(255, 255, 255);
        this.edgeMask = 15;
        this.cellPadding = 5;
        this.orientation = 0;
        this.complex = false;
    }

    /**
     * The copy starts from the constructor's defaults for everything not assigned here, including
     * empty widths, heights and spans, orientation 0 and complex false.
     */
    @Override
    public Box copy() {
        TableElement tbl = new TableElement(getStyle());
        tbl.hasFill = this.hasFill;
        tbl.spacing = this.spacing;
        tbl.margin = this.margin;
        tbl.scale = this.scale;
        tbl.fillColor = this.fillColor;
        tbl.edgeMask = this.edgeMask;
        tbl.cellPadding = this.cellPadding;
        tbl.orientation = 0;
        // This clears the copy's cells, not the source table's. The copy also shares the same
        // margin object.
        tbl.clearCells();
        return tbl;
    }

    public void clearCells() {
        this.cells.resize(0, 0);
    }

    /**
     * Total height: three quarters of the top and bottom insets, plus per row the gap and one unit
     * for each present top or bottom border, plus one more gap and the sum of row heights.
     * Example: spacing 4 on all sides, margin.height 1, two rows of 10: 6 + 3*2 + 1 + 20 = 33.
     */
    @Override
    public double measureHeight(BaseCanvas canvas, double fontHeight) {
        Rect rct = getBorderInsets();
        int rowCount = this.rowHeights.length();
        double extra = margin.height;
        double result = ((rct.top + rct.bottom) * 0.75 + (extra + ((rct.top > 0 ? 1.0 : 0.0) + (rct.bottom > 0 ? 1.0 : 0.0))) * rowCount + extra);
        for (int row = 0;row < rowCount;row++) {
            result += rowHeights.get(row);
        }

        return result;
    }

    @Override
    public double measureWidth(BaseCanvas canvas, double fontHeight, boolean prefer) {
        Rect rect = getBorderInsets();
        int colCount = columnWidths.length();
        double extra = margin.width;
        double result = (rect.left + rect.right) * 0.75 + (extra + ((rect.left > 0 ? 1.0 : 0.0) + (rect.right > 0 ? 1.0 : 0.0))) * colCount + extra;

        for (int i = 0;i < colCount;i++) {
            result += columnWidths.get(i);
        }
        return result;
    }

    @Override
    public void appendText(StringBuffer buffer) {
        for (int row = 0;row < getRowCount();row++) {
            for (int col = 0;col < getColumnCount();col++) {
                Style custom = getCell(row, col);
                if (custom != Style.NONE) {
                    Box cont = custom.getContainer();
                    if (cont != null) {
                        cont.appendText(buffer);
                        buffer.append(" ");
                    }
                }
            }
            buffer.append("\n");
        }
    }

    /**
     * Truncates to the first row rows, so the given row and every row after it are removed from
     * heights, spans and the grid.
     */
    public void removeRow(int row) {
        rowHeights.setLength(row);
        spans.setLength(row);
        cells.resize(row, cells.getColumnCount());
    }

    /**
     * Keeps column widths, row heights, per-row spans and the grid in step; painting relies on the
     * width and height arrays covering every grid row and column.
     */
    public void setSize(int rows, int cols) {
        columnWidths.setLength(cols);
        rowHeights.setLength(rows);
        spans.setLength(rows);
        cells.resize(rows, cols);
    }

    public int getRowCount() {
        // Counts come from the height and width arrays, not from the grid.
        return rowHeights.length();
    }

    public int getColumnCount() {
        return columnWidths.length();
    }

    public double getColumnWidth(int col) {
        return columnWidths.get(col);
    }

    public void setColumnWidth(int col, double width) {
        columnWidths.set(col, width);
    }

    public double getRowHeight(int row) {
        return this.rowHeights.get(row);
    }

    public void setRowHeight(int row, double height) {
        rowHeights.set(row, height);
    }

    public int getSpan(int n) {
        return spans.get(n);
    }

    public void setSpan(int row, int span) {
        spans.set(row, span);
    }

    public boolean hasCell(int row, int col) {
        return cells.has(row, col);
    }

    /**
     * Creates a cell with no content box, replacing whatever was there, and returns its Style for
     * the caller to configure.
     */
    public Style createCell(int row, int col) {
        return setCell(row, col, null);
    }

    public Style setCell(int row, int col, Box cont) {
        Style custom = new Style();
        custom.setContainer(cont);
        cells.set(row, col, custom);
        return custom;
    }

    public Style getCell(int row, int col) {
        return (Style) cells.get(row, col);
    }

    public void clearCell(int row, int col) {
        // Only cells that exist are replaced with Style.NONE, so clearing an empty slot leaves it
        // as it was.
        if (hasCell(row, col)) {
            cells.set(row, col, Style.NONE);
        }
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public double getSpacing() {
        return this.spacing;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return this.scale;
    }

    public void setMargin(Dimensions margin) {
        this.margin = margin;
    }

    /**
     * Also sets hasFill, so once a colour is set the table background is always painted.
     */
    public void setFillColor(int col) {
        this.fillColor = col;
        this.hasFill = true;
    }

    public void setSideBorder(int side) {
        this.sideBorder = side;
    }

    public void setTopBorder(int col) {
        this.topBorder = col;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setAlignment(int align) {
        this.alignment = align;
    }

    public void setEdgeMask(int mask) {
        this.edgeMask = mask;
    }

    public void setCellPadding(int mask) {
        this.cellPadding = mask;
    }

    @Override
    public void attachTo(BlockNode parent) {
        for (int row = 0;row < getRowCount();row++) {
            if (row != 0 || getParent() instanceof SpacedBox) {
                parent.addChild(new InlineRow(getParent().getStyle()));
            }
            for (int col = 0;col < getColumnCount();col++) {
                Style custom = getCell(row, col);
                if (custom != Style.NONE) {
                    Box cont = custom.getContainer();
                    boolean first = true;
                    if (cont == null) {
                        continue;
                    }
                    BlockNode cur = (BlockNode) cont;
                    for (int i = 0;i < cur.childCount();i++) {
                        if (cur.getChild(i) instanceof InlineRow) {
                            InlineRow inl = (InlineRow) cur.getChild(i);
                            if (inl == null) {
                                continue;
                            }
                            // The first inline row of a cell adds its children one by one onto the
                            // current line; later inline rows attach as whole rows.
                            if (first) {
                                for (int j = 0;j < inl.childCount();j++) {
                                    inl.getChild(j).attachTo(parent);
                                }
                            } else {
                                inl.attachTo(parent);
                            }
                            first = false;
                            // The trailing line takes font size from the cell's indent, then from
                            // the row's style value, and line height from the cell's margin, then
                            // from the row's weight value; -1 means not set, and the row value
                            // wins when both are set.
                            InlineRow next = parent.findLastTrailingNode();
                            if (custom.getIndent() != -1) {
                                next.setFontSize(custom.getIndent());
                            }
                            if (inl.getStyleValue() != -1) {
                                next.setFontSize(inl.getStyleValue());
                            }
                            if (custom.getMargin() != -1) {
                                next.setLineHeight(custom.getMargin());
                            }
                            if (inl.getWeightValue() != -1) {
                                next.setLineHeight(inl.getWeightValue());
                            }
                        }
                    }
                    // Appends a space to the last text node so this cell's text is separated from
                    // the next cell's.
                    InlineRow inl = parent.findLastTrailingNode();
                    if (inl != null) {
                        if (inl.childCount() > 0) {
                            Box b = inl.getChild(inl.childCount() - 1);
                            if (b instanceof TextNode) {
                                TextNode tn = (TextNode) b;
                                tn.setText(tn.getText() + " ");
                            }
                        }
                    }
                }

            }

        }

    }

}
