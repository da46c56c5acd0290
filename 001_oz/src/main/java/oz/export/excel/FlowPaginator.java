/*
 * Lays shapes from successive report pages into one growing sheet and derives grid rows and
 * columns from their edges. layoutPage appends each page's qualifying shapes below the content
 * placed so far, tracked by cursorY. collectCells gathers a page's shapes at their own positions.
 * Both may call splitPage when compaction applies, then call shiftShapes, which closes the
 * vertical gap and advances cursorY. buildGrid merges nearby edges into row and column indices and
 * stores them on every collected ShapeInfo, using the inherited cells, cellCount, options and gap
 * values.
 */
package oz.export.excel;

import app.core.DoubleArray;
import app.core.DoubleKeyNode;
import app.core.DoubleTreeMap;
import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import oz.export.hwpml.ShapeExporter2;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.ExcelSettings;

public class FlowPaginator extends HtmlSheetExporter {

    public FlowPaginator(ExcelSettings printSettings, ReportController reportController, String path, String fileName) {
        super(printSettings, reportController, path, fileName);
    }

    @Override
    public void layoutPage(ReportPage reportPage, double offsetX, double offsetY, int rangeStart, int rangeEnd, boolean inRange) {
        // Counts this page's shapes, so cellCount - addedShapes is the index of the page's first
        // shape in cells.
        int addedShapes = 0;
        ShapeInfo shapeInfo;
        // Every kept shape is moved 20 units left.
        double gapBetweenTables = 20;
        ObjectList shapes = reportPage.getItems();
        int shapeCount = shapes.size();

        for (int shapeIdx = 0; shapeIdx < shapeCount; shapeIdx++) {
            ShapeComponent shapeComponent = (ShapeComponent) shapes.get(shapeIdx);
            // A shape qualifies when it is visible, has non-negative size, has right and bottom
            // edges not before the offsets, and passes both the format filter and the shape
            // filter.
            if (shapeComponent.isVisible() && (shapeComponent.getWidth() >= 0) && (shapeComponent.getHeight() >= 0) &&
                    (((shapeComponent.getX() + shapeComponent.getWidth()) - offsetX) >= 0) &&
                    (((shapeComponent.getY() + shapeComponent.getHeight()) - offsetY) >= 0) &&
                    ValueFormats.isVisibleFor(shapeComponent, options) &&
                    ShapeExporter2.isShownIn(shapeComponent, options)) {

                shapeInfo = new ShapeInfo(shapeComponent, reportPage, shapeIdx);

                // A shape starting left of the sheet is cut at 0; for example, posX -5 with width
                // 30 becomes posX 0 with width 25.
                if (shapeInfo.posX < 0) {
                    shapeInfo.width += shapeInfo.posX;
                    shapeInfo.posX = 0;
                }

                // pages are stacked vertically below the previous content
                if (shapeInfo.posY < 0) {
                    // A shape above the page top loses the part above and starts at the cursor.
                    // Other shapes move down by the cursor; for example, posY 40 with cursorY 300
                    // becomes 340.
                    shapeInfo.height += shapeInfo.posY;
                    shapeInfo.posY = cursorY;
                } else {
                    shapeInfo.posY += cursorY;
                }

                // This shift comes after clamping, so a shape clamped to 0 ends at -20.
                shapeInfo.posX -= gapBetweenTables;
                cells.add(shapeInfo);
                addedShapes++;
                cellCount++;
            }
        }

        // Index of this page's first shape; shiftShapes adjusts cells only from here on.
        int stabilizedPos = cellCount - addedShapes;

        // With compaction on, pageMode "firstpageexcept" splits only pages outside the range,
        // "firstpageonly" splits only pages inside it, and any other mode splits every page. Mode
        // names are compared ignoring case.
        if (options.isCompacted()) {
            if (OZ.compareIgnoreCase(options.getPageMode(), "firstpageexcept") == 0) {
                if (!inRange) {
                    splitPage(cellCount - addedShapes, addedShapes);
                }
            } else if (OZ.compareIgnoreCase(options.getPageMode(), "firstpageonly") == 0) {
                if (inRange) {
                    splitPage(cellCount - addedShapes, addedShapes);
                }
            } else {
                splitPage(cellCount - addedShapes, addedShapes);
            }
        }

        shiftShapes(stabilizedPos);
    }

    @Override
    public void collectCells(ReportPage reportPage, double offsetX, double offsetY, boolean inRange) {
        ObjectList shapes = reportPage.getItems();
        int shapeCount = shapes.size();

        for (int shapeIndex = 0; shapeIndex < shapeCount; shapeIndex++) {
            ShapeComponent shapeComponent = (ShapeComponent) shapes.get(shapeIndex);

            if (shapeComponent.isVisible() && (shapeComponent.getWidth() >= 0) && (shapeComponent.getHeight() >= 0) &&
                    (((shapeComponent.getX() + shapeComponent.getWidth()) - offsetX) >= 0) &&
                    (((shapeComponent.getY() + shapeComponent.getHeight()) - offsetY) >= 0) &&
                    ValueFormats.isVisibleFor(shapeComponent, options) &&
                    ShapeExporter2.isShownIn(shapeComponent, options)) {

                ShapeInfo shapeInfo = new ShapeInfo(shapeComponent, reportPage, shapeIndex);
                cells.add(shapeInfo);

                if (shapeInfo.posX < 0) {
                    shapeInfo.width += shapeInfo.posX;
                    shapeInfo.posX = 0;
                }

                if (shapeInfo.posY < 0) {
                    shapeInfo.height += shapeInfo.posY;
                    shapeInfo.posY = 0;
                }

                cellCount++;
            }
        }

        if (options.isCompacted()) {
            if (OZ.compareIgnoreCase(options.getPageMode(), "firstpageexcept") == 0) {
                if (!inRange) {
                    splitPage(0, cellCount);
                }
            } else if (OZ.compareIgnoreCase(options.getPageMode(), "firstpageonly") == 0) {
                if (inRange) {
                    splitPage(0, cellCount);
                }
            } else {
                splitPage(0, cellCount);
            }
        }

        // With startIndex 0, shiftShapes moves no shapes and only raises cursorY to the lowest
        // bottom edge.
        shiftShapes(0);
    }

    @Override
    protected void buildGrid() {
        // The tree maps keep edge keys sorted and unique; their placeholder 0 values are later
        // replaced by indices.
        DoubleTreeMap yPositions = new DoubleTreeMap();
        DoubleTreeMap xPositions = new DoubleTreeMap();

        for (int idx = 0; idx < cellCount; idx++) {
            ShapeInfo shapeInfo = (ShapeInfo) cells.get(idx);
            yPositions.put(shapeInfo.posY, 0);
            yPositions.put(shapeInfo.posY + shapeInfo.height, 0);
            xPositions.put(shapeInfo.posX, 0);
            xPositions.put(shapeInfo.posX + shapeInfo.width, 0);
        }

        columnEdges = new DoubleArray();
        rowEdges = new DoubleArray();

        // Starting at -10000 makes the first key open index 0, unless that key lies below -10000
        // plus the gap.
        int sparseIndex = -1;
        double lastSparse = -10000;

        // edges closer than the gap share one row; the next entry is taken before the current one is rewritten
        DoubleKeyNode doubleKeyNode = yPositions.firstEntry();
        while (doubleKeyNode != null) {
            double sparseValue = doubleKeyNode.getKey();
            doubleKeyNode = yPositions.successorEntry(doubleKeyNode);

            // Keys are compared with the last opened edge, not with the previous key. With
            // verticalGap 5 and keys 0, 3, 10: 0 opens row 0, 3 maps to row 0, and 10 opens row 1,
            // so rowEdges holds 0 and 10.
            if (lastSparse + verticalGap <= sparseValue) {
                lastSparse = sparseValue;
                sparseIndex++;
                rowEdges.addIndex(sparseValue);
            }

            yPositions.put(sparseValue, sparseIndex);
        }

        int denseIndex = -1;
        double lastDense = -10000;

        // columns beyond the sheet's limit are dropped
        double denseValue;
        DoubleKeyNode denseNode = xPositions.firstEntry();
        while (denseNode != null) {
            denseValue = denseNode.getKey();
            denseNode = xPositions.successorEntry(denseNode);

            // The check runs before a new index can open, so index 256 can still open. Every key
            // after that is removed, and edgeIndex later returns -1 for it.
            if (denseIndex > 255) {
                xPositions.remove(denseValue);
            } else {
                if (lastDense + horizontalGap <= denseValue) {
                    lastDense = denseValue;
                    denseIndex++;
                    columnEdges.addIndex(denseValue);
                }

                xPositions.put(denseValue, denseIndex);
            }

        }

        columnCount = columnEdges.size();
        rowCount = rowEdges.size();

        int idx;
        ShapeInfo shapeInfo;

        for (idx = 0; idx < cellCount; idx++) {
            shapeInfo = (ShapeInfo) cells.get(idx);
            // anchorRow takes the x index of the left edge and anchorCol that of the right edge.
            // endRow and endCol take the y indices of the top and bottom edges; y keys are never
            // removed, so those lookups always find an index.
            shapeInfo.anchorRow = edgeIndex(xPositions, shapeInfo.posX);
            shapeInfo.anchorCol = edgeIndex(xPositions, shapeInfo.posX + shapeInfo.width);
            shapeInfo.endRow = ((Integer) yPositions.get(shapeInfo.posY));
            shapeInfo.endCol = ((Integer) yPositions.get(shapeInfo.posY + shapeInfo.height));

            // When only the right edge fell past the column limit, anchorCol is set to the last
            // column.
            if ((shapeInfo.anchorRow != -1) && (shapeInfo.anchorCol == -1)) {
                shapeInfo.anchorCol = (columnCount - 1);
            }
        }
    }

    /**
     * Moves the shapes from startIndex on so the topmost one starts at the cursor recorded at
     * entry, then raises cursorY to the lowest bottom edge among them. Positions are truncated to
     * int here.
     */
    private void shiftShapes(int startIndex) {
        ShapeInfo shapeInfo;
        int minimalPosition = 0;

        previousCursor = cursorY;

        // With no shapes from startIndex on, the minimum stays 0 and the loops do nothing.
        if (startIndex < cellCount) {
            shapeInfo = (ShapeInfo) cells.get(startIndex);
            minimalPosition = (int) shapeInfo.posY;
        }

        int i;
        ShapeInfo target;
        for (i = startIndex; i < cellCount; i++) {
            target = (ShapeInfo) cells.get(i);

            if (minimalPosition > target.posY) {
                target = (ShapeInfo) cells.get(i);
                minimalPosition = (int) target.posY;
            }
        }

        // Example: with cursorY 100 and new tops at 130 and 150, the shapes shift by 30 to 100 and
        // 120. A page whose top lies above the cursor shifts down instead.
        if (startIndex > 0) {
            for (i = startIndex; i < cellCount; i++) {
                target = (ShapeInfo) cells.get(i);
                target.posY = (target.posY - (minimalPosition - previousCursor));
            }
        }

        // cursorY only grows; for example, a bottom edge of 180.6 sets it to 180.
        for (i = startIndex; i < cellCount; i++) {
            target = (ShapeInfo) cells.get(i);
            if (cursorY < (target.posY + target.height)) {
                target = (ShapeInfo) cells.get(i);
                cursorY = (int) (target.posY + target.height);
            }
        }

    }

    /**
     * Returns the index stored for the key, or -1 when the key is absent, as it is for x edges
     * removed past the column limit.
     */
    private static int edgeIndex(DoubleTreeMap positions, double key) {
        Object value = positions.get(key);
        return (value == null) ? -1 : ((Integer) value);
    }

    /**
     * Bottom of all content placed so far, in whole units. previousCursor holds the value cursorY
     * had when the last shiftShapes call began.
     */
    private int cursorY = 0;
    private int previousCursor = 0;
}
