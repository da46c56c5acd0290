package oz.export.excel;

import app.core.DoubleArray;
import app.core.DoubleKeyNode;
import app.core.DoubleTreeMap;
import app.core.FloatArray;
import app.core.IntHashMap;
import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.canvas.PageRenderer;
import oz.export.hwpml.ShapeExporter2;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ExcelSettings;

/**
 * Sheet layout that keeps the page geometry: every shape edge closer than the grid size to the
 * previous one is merged into a row or column line, and each cell shape covers (merges) the grid
 * cells between its edges. Pages are stacked below each other on one sheet.
 */
public class PageLayout {
    protected ExcelSettings options;
    protected ReportController viewer;
    protected boolean extendedMode;
    protected boolean enabled;
    protected ObjectList items;
    protected int itemCount;
    protected DoubleArray columnStops;
    protected DoubleArray rowStops;
    protected int columnCount;
    protected int rowCount;
    protected double xGridSize;
    protected double yGridSize;
    /** Lowest bottom edge of the pages stacked so far. */
    protected int offset;
    /** Page size of the sheet; shapes are cut at its right edge. */
    protected Dimensions pageSize;
    /** Fixed column lines (positions) that the grid keeps in addition to the shape edges. */
    public FloatArray columnWidths = new FloatArray();

    public PageLayout(ExcelSettings settings, ReportController controller, boolean extendedMode) {
        this.options = settings;
        this.viewer = controller;
        this.extendedMode = extendedMode;
        this.enabled = true;
        this.items = new ObjectList(ShapeSnapshot.class);
        this.itemCount = 0;
        this.xGridSize = 5.0D;
        this.yGridSize = 5.0D;
        this.offset = 0;
    }

    public void setGridSize(double x, double y) {
        if (x > 0.0D) this.xGridSize = x;
        if (y > 0.0D) this.yGridSize = y;
    }

    public void setCallback(Dimensions size) {
        this.pageSize = size;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    private boolean accepts(ShapeComponent item, double originX, double originY) {
        return (!this.extendedMode && item.isFlag4() || this.extendedMode && item.isFlag524288())
                && !(item.getWidth() < 0.0D) && !(item.getHeight() < 0.0D)
                && !(item.getX() + item.getWidth() - originX < 0.0D)
                && !(item.getY() + item.getHeight() - originY < 0.0D)
                && ValueFormats.isVisibleFor(item, this.options)
                && ShapeExporter2.isShownIn(item, this.options);
    }

    /** Adds the shapes of one page; stacked below the earlier pages when stack is set. */
    private int collect(ReportPage page, double originX, double originY, boolean stack) {
        ObjectList pageItems = page.getItems();
        int added = 0;
        for (int i = 0; i < pageItems.size(); ++i) {
            ShapeComponent item = (ShapeComponent) pageItems.get(i);
            if (!accepts(item, originX, originY)) continue;
            ShapeSnapshot snapshot = new ShapeSnapshot(item, page, i);
            if (snapshot.x < 0.0D) {
                snapshot.width += snapshot.x;
                snapshot.x = 0.0D;
            }
            if (snapshot.y < 0.0D) {
                snapshot.height += snapshot.y;
                snapshot.y = stack ? this.offset : 0.0D;
            } else if (stack) {
                snapshot.y += this.offset;
            }
            this.items.add(snapshot);
            ++this.itemCount;
            ++added;
        }
        return added;
    }

    private void compact(int start, int length, boolean firstPage) {
        if (!this.options.isCompacted()) return;
        if (OZ.compareIgnoreCase(this.options.getPageMode(), "firstpageexcept") == 0) {
            if (!firstPage) dropOverflowItems(start, length);
        } else if (OZ.compareIgnoreCase(this.options.getPageMode(), "firstpageonly") == 0) {
            if (firstPage) dropOverflowItems(start, length);
        } else {
            dropOverflowItems(start, length);
        }
    }

    /** Moves the shapes from start so that their top is the current offset, then lowers it. */
    private void stackFrom(int start) {
        if (start >= this.itemCount) return;
        double minY = ((ShapeSnapshot) this.items.get(start)).y;
        for (int i = start; i < this.itemCount; ++i)
            minY = Math.min(minY, ((ShapeSnapshot) this.items.get(i)).y);
        int top = this.offset;
        for (int i = start; i < this.itemCount; ++i) {
            ShapeSnapshot s = (ShapeSnapshot) this.items.get(i);
            s.y -= (int) minY - top;
            this.offset = Math.max(this.offset, (int) (s.y + s.height));
        }
    }

    /** One page on its own sheet. */
    public void layoutFlow(ReportPage page, double originX, double originY, boolean firstPage) {
        int added = collect(page, originX, originY, false);
        compact(this.itemCount - added, added, firstPage);
    }

    /** The distinct left and right edges of the shapes laid out so far, in ascending order. */
    public FloatArray columnEdges() {
        DoubleTreeMap edges = new DoubleTreeMap();
        for (int i = 0; i < this.itemCount; ++i) {
            ShapeSnapshot s = (ShapeSnapshot) this.items.get(i);
            edges.put(s.x, 0);
            edges.put(s.x + s.width, 0);
        }
        FloatArray result = new FloatArray();
        for (DoubleKeyNode node = edges.firstEntry(); node != null; node = edges.successorEntry(node))
            result.add((float) node.getKey());
        return result;
    }

    /** Appends a page below the pages already laid out on this sheet. */
    public void layoutPage(ReportPage page, double originX, double originY, int xCount, int yCount, boolean firstPage) {
        int added = collect(page, originX, originY, true);
        int start = this.itemCount - added;
        compact(start, added, firstPage);
        stackFrom(start);
    }

    /** Number of distinct top and bottom edges of the shapes a page would add. */
    public int countRowBreaks(ReportPage page, double originX, double originY) {
        ObjectList pageItems = page.getItems();
        IntHashMap edges = new IntHashMap();
        for (int i = 0; i < pageItems.size(); ++i) {
            ShapeComponent item = (ShapeComponent) pageItems.get(i);
            if (!accepts(item, originX, originY)) continue;
            int top = (int) item.getY();
            int bottom = (int) (item.getY() + item.getHeight());
            edges.put(top, top);
            edges.put(bottom, bottom);
        }
        return edges.size();
    }

    /**
     * Removes the shapes lying on the rows the settings list for removal; rows are the distinct
     * tops (closer than the grid size joins) of the shapes from start.
     */
    protected void dropOverflowItems(int start, int length) {
        DoubleArray tops = new DoubleArray(length);
        for (int i = 0; i < length; ++i)
            tops.set(i, ((ShapeSnapshot) this.items.get(start + i)).y);
        OZ.sortDoubles(tops.getData(), 0, length - 1);
        DoubleArray rows = new DoubleArray();
        for (int i = 0; i < length; ++i)
            if (rows.size() == 0 || tops.get(i) > rows.get(rows.size() - 1) + this.yGridSize)
                rows.push(tops.get(i));
        if (rows.size() == 0) return;
        DoubleArray removed = new DoubleArray();
        for (int i = 0; i < this.options.getRemovedRows().size(); ++i)
            if (this.options.getRemovedRows().get(i) < rows.size())
                removed.push(rows.get(this.options.getRemovedRows().get(i)));
        for (int i = start; i < this.itemCount; ++i) {
            double y = ((ShapeSnapshot) this.items.get(i)).y;
            for (int k = 0; k < removed.size(); ++k) {
                if (y >= removed.get(k) && y <= removed.get(k) + this.yGridSize) {
                    this.items.remove(i, 1);
                    --this.itemCount;
                    --i;
                    break;
                }
            }
        }
    }

    private static DoubleArray stops(DoubleTreeMap edges, double grid, int max) {
        DoubleArray result = new DoubleArray();
        double last = -10000.0D;
        int index = -1;
        DoubleKeyNode node = edges.firstEntry();
        while (node != null) {
            double key = node.getKey();
            node = edges.successorEntry(node);
            if (index > max) {
                edges.remove(key);
                continue;
            }
            if (last + grid <= key) {
                last = key;
                ++index;
                result.addIndex(key);
            }
            edges.put(key, index);
        }
        return result;
    }

    /**
     * Builds the row and column lines from the shape edges and gives each shape its first column
     * (gridColumn), end column (gridRow), first row (sortKey) and end row (lineIndex).
     */
    protected void buildGrid(SheetWriter writer) {
        DoubleTreeMap rowsMap = new DoubleTreeMap();
        DoubleTreeMap columnsMap = new DoubleTreeMap();
        for (int i = 0; i < this.itemCount; ++i) {
            ShapeSnapshot s = (ShapeSnapshot) this.items.get(i);
            if (this.pageSize != null && s.x + s.width > this.pageSize.width)
                s.width = Math.max(0.0D, this.pageSize.width - s.x);
            rowsMap.put(s.y, 0);
            rowsMap.put(s.y + s.height, 0);
            columnsMap.put(s.x, 0);
            columnsMap.put(s.x + s.width, 0);
        }
        for (int i = 0; i < this.columnWidths.size(); ++i)
            columnsMap.put(this.columnWidths.get(i), 0);
        this.rowStops = stops(rowsMap, this.yGridSize, this.extendedMode ? 1048575 : 65535);
        this.columnStops = stops(columnsMap, this.xGridSize, this.extendedMode ? 16383 : 255);
        this.columnCount = this.columnStops.size();
        this.rowCount = this.rowStops.size();
        for (int i = 0; i < this.itemCount; ++i) {
            ShapeSnapshot s = (ShapeSnapshot) this.items.get(i);
            if (columnsMap.containsKey(s.x)) s.gridColumn = (Integer) columnsMap.get(s.x);
            if (columnsMap.containsKey(s.x + s.width)) s.gridRow = (Integer) columnsMap.get(s.x + s.width);
            if (rowsMap.containsKey(s.y)) s.sortKey = (Integer) rowsMap.get(s.y);
            if (rowsMap.containsKey(s.y + s.height)) s.lineIndex = (Integer) rowsMap.get(s.y + s.height);
            if (s.gridColumn != -1 && s.gridRow == -1) s.gridRow = this.columnCount - 1;
        }
    }

    /** Writes the cells of all laid out shapes (the other shapes as pictures), then the column widths and row heights. */
    public void writeRows(SheetWriter writer, int baseIndex, ReportPage page, PageManager manager) {
        if (!this.enabled) return;
        buildGrid(writer);
        PageRenderer renderer = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(),
                page.document.settings.styleMask, page.document.settings.getRowHeight());
        int maxRow = this.extendedMode ? 1048575 : 65535;
        for (int i = 0; i < this.itemCount; ++i) {
            ShapeSnapshot s = (ShapeSnapshot) this.items.get(i);
            if (s.gridColumn < 0 || s.sortKey < 0 || s.sortKey > maxRow) continue;
            if (!s.emphasized) {
                // any other shape (an image cell, a line, a rectangle, a circle, a chart) goes to the
                // sheet's pictures, anchored from its first to its end column and row
                ShapeComponent shape = s.resolveShape(manager);
                writer.writeImageRecord(s.gridColumn, s.sortKey, s.gridRow, s.lineIndex, shape.getName(),
                        ShapeExporter2.renderBytes(shape, 96, false, false, false), i);
                continue;
            }
            int lastColumn = Math.max(s.gridColumn, s.gridRow - 1);
            int lastRow = Math.max(s.sortKey, s.lineIndex - 1);
            writeCell(writer, baseIndex, (CellShape) s.resolveShape(manager), s.gridColumn, s.sortKey, renderer);
            if (lastColumn > s.gridColumn || lastRow > s.sortKey)
                writer.writeRange(s.gridColumn, s.sortKey, lastColumn, lastRow);
        }
        // The same unit conversions as the other layouts: tenths of a unit to character widths and
        // twentieths of a point.
        for (int c = 0; c + 1 < this.columnCount; ++c) {
            float width = (float) ((this.columnStops.get(c + 1) - this.columnStops.get(c)) * 10.0D) * 1.7F;
            float units = width < 16.0F ? width / 16.0F : (width - 7.0F) / 9.0F;
            units = Math.min(units, 2550.0F) * 24.685F;
            writer.writeIntPairAlt(c, (int) Math.max(units, 20.0F));
        }
        for (int r = 0; r + 1 < this.rowCount && r <= maxRow; ++r) {
            float height = Math.min((float) ((this.rowStops.get(r + 1) - this.rowStops.get(r)) * 10.0D), 4090.0F);
            writer.writeIntPair(r, Math.max((int) OZ.roundToLong(height * 2.06D), 15));
        }
    }

    /** Writes the text of one cell shape with its font, alignment and wrapping. */
    protected void writeCell(SheetWriter writer, int baseIndex, CellShape shape, int column, int row, PageRenderer renderer) {
        String text = shape.getDisplayText(renderer);
        if (OZ.isNullOrEmptyText(text)) text = ShapeExporter2.getShapeText(shape);
        if (text.length() > 32767) text = text.substring(0, 32767);
        int styleIndex = writer.getRecordCount();
        if (styleIndex == -1) styleIndex = baseIndex;
        writer.writeSheetIndex(styleIndex);
        int cellStyle = styleIndex;
        if (styleIndex != baseIndex) {
            String fontName;
            if (this.options.isCaptionOverride()) {
                fontName = this.options.getCaption();
            } else {
                FontSpec font = shape.getFont();
                String family = font.getFamily();
                if (shape.document.settings.properties != null)
                    family = shape.document.settings.properties.translate(family, true);
                fontName = FontSpec.resolveFontName(family, font.isAntialiased());
            }
            int fontSize = OZ.parseIntOrDefault(this.options.getSaveFontSize()) > 0 ? OZ.parseIntOrDefault(this.options.getSaveFontSize())
                    : shape.getFontSize();
            writer.writeFontIndex(writer.writeDrawingObject(fontName, fontSize, shape.getTextColor(), shape.getFont().isBold(), shape.getFont().isItalic(),
                    shape.isEmphasis(), shape.isSuperscript()));
            writer.writeNameRecord(text.length() > 255 ? "General" : "@");
            if (shape.isSingleLine() || text.indexOf('\n') != -1) writer.setPrintGridlines(true);
            // the vertical (VALIGN) and horizontal (HALIGN) alignment codes
            int[] vertical = { 1, 0, 2, 4, 3 };
            int[] horizontal = { 2, 1, 3, 7, 5 };
            int h = shape.getHorizontalAlignment(), v = shape.getVerticalAlignment();
            if (v >= 0 && v < vertical.length) writer.writeVerticalAlignment(vertical[v]);
            if (h >= 0 && h < horizontal.length) writer.writeHorizontalAlignment(horizontal[h]);
            writeBorders(writer, shape);
            cellStyle = writer.lookupFontCode(styleIndex);
        }
        if (text.length() == 0) writer.writeCellBlank(column, row, cellStyle);
        else writer.writeCellString(column, row, cellStyle, text);
    }

    /**
     * The cell's border as the label draws it: a thin line of the side's colour on each side with a
     * width (1 left, 2 right, 4 top, 8 bottom; 0xffff all four when they are alike).
     */
    protected void writeBorders(SheetWriter writer, CellShape shape) {
        if (shape.isBorderHidden()) return;
        double[] widths = { shape.getLeftSpacing().getSum(), shape.getRightSpacing().getSum(), shape.getTopSpacing().getSum(),
                shape.getBottomSpacing().getSum() };
        int[] colors = { shape.getDiagonalColor(), shape.getHighlightColor(), shape.getOutlineColor(), shape.getShadeColor() };
        boolean alike = true;
        for (int side = 0; side < 4; ++side)
            alike &= widths[side] > 0.0D && colors[side] == colors[0];
        for (int side = 0; side < 4; ++side) {
            if (!(widths[side] > 0.0D)) continue;
            int mask = alike ? 0xffff : 1 << side;
            writer.writeCellFlags(mask, 1);
            writer.writeCellIndex(mask, colors[side]);
            if (alike) break;
        }
    }
}
