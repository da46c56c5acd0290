package app.client.shape;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import game.client.util.ExtentTracker;

/**
 * Cross-tab shape. Sizes its cells and header cells so that they fit the page.
 */
public class CrossTabCellSizer extends ShapeContext {
    private ObjectList colGroups;
    private ObjectList rowGroups;
    private int valueCount;
    private ExtentTracker endBounds;
    protected boolean layoutOption;
    protected boolean valueHeadersShown;
    protected boolean valuesInColumns;
    private ObjectList cells;
    private ObjectList rowHeaders;
    private ObjectList colHeaders;
    private int rowHeaderCount;
    private int colHeaderCount;
    private int rowcounter;
    private int colcounter;
    protected boolean dummyEnabled;
    private boolean autoSizeRows;
    private boolean autoSizeCols;
    private DoubleArray columnWidths = new DoubleArray();
    private DoubleArray colSizes = new DoubleArray();
    private double extraY;
    private double colSpacingTotal;

    private boolean sizeCellsToFit(int blockRows, int blockCols, ShapeTree shapeTreeRows,
        ShapeTree shapeTreeCols) {
        rowcounter = 0;
        colcounter = 0;

        CrossTabCell ctc = null;

        // A cell bigger than the page is clipped to the page size and reported
        for (int v = 0; v < rowHeaderCount; v++)
            for (int i = 0; i < colHeaderCount; i++)
                for (int j = 0; j < valueCount; j++) {
                    // The cells list is flat and row-major: row header v, then column header i,
                    // then value j, so the index is (colHeaderCount*valueCount)*v + valueCount*i +
                    // j. With 3 column headers and 2 values, row 1, column 2, value 1 is 6 + 4 + 1
                    // = 11. Every loop below uses this same formula, so the list must hold
                    // rowHeaderCount*colHeaderCount*valueCount cells in this order.
                    ctc = (CrossTabCell) cells.get(colHeaderCount * valueCount * v + valueCount * i + j);
                    // The cell is styled before its size is read, so the page-size check sees the
                    // styled size.
                    styleItem(ctc);
                    // Only this pass clips a cell to the page and keeps going; the later checks on
                    // header sums and levels return false instead.
                    if ((ctc.getHeight() > endBounds.getSpan()) || (ctc.getWidth() > endBounds.getExtent())) {
                        if (ctc.getHeight() > endBounds.getSpan())
                            ctc.setHeight(endBounds.getSpan());
                        if (ctc.getWidth() > endBounds.getExtent())
                            ctc.setWidth(endBounds.getExtent());
                        OZ.SEND_ERROR("CrossTab Error: Cell size is bigger than page size!! - autosize is not supported.");
                    }
                }

        ShapeNode topLevelRowNode = null;
        // After the loop, topLevelRowNode is the first header whose level is not 2, or the last
        // header if all are level 2. An empty rowHeaders leaves it null, and the getNestingLevel
        // call below then throws.
        int count = rowHeaders.count();

        for (int i=0; i < count; i++) {
            topLevelRowNode = (ShapeNode)rowHeaders.elementAt(i);
            if (topLevelRowNode.getLevel() != 2) break;
        }

        // an ignored header counts one level deeper
        int topLevelRow = topLevelRowNode.getNestingLevel();
        // An ignored header counts as one level deeper only when dummyEnabled is set or the shape
        // is not editable.
        if (topLevelRowNode.isIgnored() && (dummyEnabled || !getEditable()))
            topLevelRow += 1;

        // A negative top level skips autosizing. The branch then distributes row widths from the
        // tree as they are and only equalises cell heights.
        if (autoSizeRows && (topLevelRow >= 0)) {
            // Ignored (grand total) headers take part in sizing only while at least one row group
            // is visible. If every row group is hidden, skipGrandTotal stays true and they are
            // left out.
            boolean skipGrandTotal = true;

            for (int i = 0; i < rowGroups.count(); i++) {
                ReportGroup rg = (ReportGroup) rowGroups.elementAt(i);
                if (!rg.isHidden()) {
                    skipGrandTotal = false;
                    break;
                }
            }

            // One bucket per nesting level, 0 through topLevelRow, which markVisibleRows fills
            // with the visible nodes of that level.
            ObjectList widthShapeLevels = new ObjectList(ObjectList.class);
            for (int i=0; i < topLevelRow+1; i++) {
                widthShapeLevels.add(new ObjectList(ShapeNode.class));
            }
            markVisibleRows(widthShapeLevels, shapeTreeRows.getRoot(), 0);

            // Stores the width each level had before autosizing, taken from its first node whose
            // level is not 2. After distributeWidths this entry is turned into the growth of that
            // level.
            for (int i=0; i < topLevelRow; i++) {
                ObjectList al3 = (ObjectList) widthShapeLevels.get(i);
                int len3 = al3.size();
                double width = 0;
                for (int k=0; k < len3; k++) {
                    ShapeNode sn = (ShapeNode) al3.get(k);
                    PivotField pf = sn.getView();
                    if (sn.getLevel() != 2) {
                        width = pf.getWidth();     //use the first node in the level
                        break;
                    }
                }
                // An empty level, or one holding only level-2 nodes, stores 0 as its starting
                // width.
                columnWidths.set(i, width);
            }

            double width = 0;
            // When value headers are shown down the rows, the value headers form one more column.
            // So the entry after topLevelRow records the starting width of the first value child.
            if (!valuesInColumns && valueHeadersShown) {
                double extraShift = 0;
                for (int i = 0; i < rowHeaderCount; i++) {
                    ShapeNode top = (ShapeNode)rowHeaders.get(i);
                    ObjectList rc = top.getChildren();
                    // A header counts only when the shape or its own view is fixed size, and it is
                    // either not ignored or grand totals are not skipped. This same test picks the
                    // headers in every later pass.
                    if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                        PivotField pf   = top.getView();
                        ShapeNode top2 = top;
                        // An ignored header takes its size from its nearest ancestor that is not
                        // ignored.
                        if (top.isIgnored()) {
                            top2 = top.findNonIgnoredAncestor();
                            pf = top2.getView();
                        }
                        if (top2.getLevel() != 2) {
                            width = pf.getWidth();
                            // rc.get(0) assumes each row header has at least one value child
                            // whenever valueCount > 0.
                            if (valueCount > 0){
                                ShapeNode child = (ShapeNode) rc.get(0);
                                extraShift = child.getView().getWidth();
                            }
                            break;
                        }
                    }
                }

                columnWidths.set(topLevelRow, width);
                columnWidths.set(topLevelRow + 1, extraShift);
            } else {
                for (int i = 0; i < rowHeaderCount; i++) {
                    ShapeNode top = (ShapeNode)rowHeaders.get(i);
                    if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                        PivotField pf   = top.getView();
                        ShapeNode top2 = top;
                        if (top.isIgnored()) {
                            top2 = top.findNonIgnoredAncestor();
                            pf = top2.getView();
                        }
                        if (top2.getLevel() != 2) {
                            width = pf.getWidth();
                            break;
                        }
                    }
                }
                columnWidths.set(topLevelRow, width);
            }

            // distributeWidths runs after the starting widths are recorded, so the subtraction
            // below gives how much each level grew.
            distributeWidths(shapeTreeRows.getRoot(), 0.0, true);

            for (int i=0; i < topLevelRow; i++) {
                double subsize = 0;
                ObjectList al2 = (ObjectList) widthShapeLevels.get(i);
                int len2 = al2.size();

                for (int j=0; j < len2; j++) {
                    ShapeNode sn = (ShapeNode) al2.get(j);
                    PivotField pf = sn.getView();
                    // Every node in a level gets the widest width in that level, so header columns
                    // line up. Example: widths 40, 55 and 48 all become 55.
                    if (sn.getLevel() != 2)
                        subsize = OZ.maxDouble(subsize, pf.getWidth());
                }

                //adjust it to equal size in the current rectangle
                for (int j=0; j < len2; j++) {
                    ShapeNode sn = (ShapeNode) al2.get(j);
                    if (sn.getLevel() != 2)
                        sn.getView().setWidth(subsize);
                }

                // The entry now holds the growth. Example: a start of 40 and a subsize of 55 store
                // 15.
                columnWidths.set(i, subsize - columnWidths.get(i));

                if (subsize > endBounds.getExtent()) {
                    OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                    return false;
                }
            }

            // headerWidth ends as the widest counted top-level header, and every counted header is
            // set to it below.
            double headerWidth = 0;
            if (!valuesInColumns) {
                if (valueHeadersShown) {
                    double valueWidth = 0;
                    for (int i = 0; i < rowHeaderCount; i++) {
                        double hsum = 0;
                        ShapeNode top = (ShapeNode) rowHeaders.get(i);
                        ObjectList rc = top.getChildren();
                        if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                            PivotField pf = top.getView();
                            ShapeNode top2 = top;
                            if (top.isIgnored()) {
                                top2 = top.findNonIgnoredAncestor();
                                pf = top2.getView();
                            }
                            if (top2.getLevel() != 2) {
                                headerWidth = OZ.maxDouble(headerWidth, pf.getWidth());
                            }
                        }

                        // Each value row takes the tallest of the value header, if fixed size, and
                        // all its cells across the columns, and all of them are set to that
                        // height. The row header's total is then the sum over values.
                        for (int j=0; j < valueCount; j++){
                            double h = 0;
                            ShapeNode child = (ShapeNode) rc.get(j);
                            // A value header that is not fixed size starts from 0, so only its
                            // cells set the height.
                            if (isFixedSize() || child.getView().isFixedSize())
                                h = child.getView().getHeight();

                            valueWidth = OZ.maxDouble(valueWidth, child.getView().getWidth());

                            for (int c = 0; c < colHeaderCount; c++) {
                                double cellHeight = ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + j)).getHeight();
                                h = h > cellHeight ? h : cellHeight;
                            }

                            child.getView().setHeight(h);

                            for (int c = 0; c < colHeaderCount; c++) {
                                ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + j)).setHeight(h);
                            }

                            hsum = hsum + h;
                        }

                        // The summed value heights of one row header must fit the page height, or
                        // sizing fails.
                        if (hsum > endBounds.getSpan()) {
                            OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                            return false;
                        }
                        // setLeft holds the row header's total height here, not a position.
                        top.setLeft(hsum);
                    }
                    if (headerWidth > endBounds.getExtent()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }
                    if (valueWidth > endBounds.getExtent()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }

                    //adjust width in columnWidths
                    if (columnWidths.get(topLevelRow) > 0)
                        columnWidths.set(topLevelRow, headerWidth - columnWidths.get(topLevelRow));
                    if (columnWidths.get(topLevelRow + 1) > 0)
                        columnWidths.set(topLevelRow + 1, valueWidth - columnWidths.get(topLevelRow + 1));

                    //adjust width in tree nodes
                    for (int i = 0; i < rowHeaderCount; i++) {
                        ShapeNode top = (ShapeNode) rowHeaders.get(i);

                        if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                            ShapeNode top2 = top;
                            if (top.isIgnored()) {
                                top2 = top.findNonIgnoredAncestor();
                            }
                            if (top2.getLevel() != 2) {
                                top2.getView().setWidth(headerWidth);
                            }
                        }

                        ObjectList rc = top.getChildren();
                        for (int j=0; j < valueCount; j++){
                            ((ShapeNode) rc.get(j)).getView().setWidth(valueWidth);
                        }
                    }
                } else {
                    for (int i = 0; i < rowHeaderCount; i++) {
                        double hsum = 0;
                        double h = 0;
                        ShapeNode top = (ShapeNode) rowHeaders.get(i);

                        if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                            PivotField pf = top.getView();
                            ShapeNode top2 = top;
                            if (top.isIgnored()) {
                                top2 = top.findNonIgnoredAncestor();
                                pf = top2.getView();
                            }
                            if (top2.getLevel() != 2) {
                                headerWidth = OZ.maxDouble(headerWidth, pf.getWidth());
                            }
                            h = pf.getHeight();
                        }

                        for (int j=0; j < valueCount; j++) {
                            // With several values, the row header's stored height from getLeft()
                            // is shared evenly among them: 60 across 3 values starts each at 20,
                            // and a taller cell still wins. A "dummy" header contributes 0. With
                            // one value, h stays at the header view's height.
                            if (valueCount > 1){                                        //spread the height to each measure/value
                                if (top.getName().equals("dummy"))
                                    h = 0;
                                else
                                    h = top.getLeft()/valueCount;
                            }
                            for (int c = 0; c < colHeaderCount; c++) {
                                double cellHeight = ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + j)).getHeight();
                                h = h > cellHeight ? h : cellHeight;
                            }
                            for (int c = 0; c < colHeaderCount; c++) {
                                ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + j)).setHeight(h);
                            }
                            hsum = hsum + h;
                        }
                        if (hsum > endBounds.getSpan()) {
                            OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                            return false;
                        }
                        top.setLeft(hsum);
                    }
                    if (headerWidth > endBounds.getExtent()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }
                    //adjust width in columnWidths
                    columnWidths.set(topLevelRow, headerWidth - columnWidths.get(topLevelRow));

                    //adjust width in tree nodes
                    for (int i = 0; i < rowHeaderCount; i++) {
                        ShapeNode top = (ShapeNode) rowHeaders.get(i);
                        if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                            ShapeNode top2 = top;
                            if (top.isIgnored()) {
                                top2 = top.findNonIgnoredAncestor();
                            }
                            if (top2.getLevel() != 2) {
                                top2.getView().setWidth(headerWidth);
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < rowHeaderCount; i++) {
                    double h = 0;
                    ShapeNode top = (ShapeNode) rowHeaders.get(i);
                    if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                        PivotField pf = top.getView();
                        ShapeNode top2 = top;
                        if (top.isIgnored()) {
                            top2 = top.findNonIgnoredAncestor();
                            pf = top2.getView();
                        }
                        if (top2.getLevel() != 2) {
                            headerWidth = OZ.maxDouble(headerWidth, pf.getWidth());
                        }
                        h = pf.getHeight();
                    }
                    for (int c = 0; c < colHeaderCount; c++) {
                        for (int j=0; j < valueCount; j++) {
                            double cellHeight = ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + j)).getHeight();
                            h = h > cellHeight ? h : cellHeight;
                        }
                    }
                    // With values in columns, a row is one band. Its height is the tallest of the
                    // header and every cell in that row across all columns and values.
                    top.setLeft(h);
                    for (int c = 0; c < colHeaderCount; c++) {
                        for (int j=0; j < valueCount; j++) {
                            ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + j)).setHeight(h);
                        }
                    }
                }
                if (headerWidth > endBounds.getExtent()) {
                    OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                    return false;
                }
                columnWidths.set(topLevelRow, headerWidth - columnWidths.get(topLevelRow));
                for (int i = 0; i < rowHeaderCount; i++) {
                    ShapeNode top = (ShapeNode) rowHeaders.get(i);
                    if ((isFixedSize() || top.getView().isFixedSize()) && (!top.isIgnored() || (top.isIgnored() && !skipGrandTotal))) {
                        ShapeNode top2 = top;
                        if (top.isIgnored()) {
                            top2 = top.findNonIgnoredAncestor();
                        }
                        if (top2.getLevel() != 2) {
                            top2.getView().setWidth(headerWidth);
                        }
                    }
                }
            }

            // extraY is the total width the row header columns grew, including the value header
            // column when there is one.
            extraY = 0;
            for (int i=0; i < columnWidths.size(); i++) {
                extraY = extraY + columnWidths.get(i);
            }
        } else {
            // Without row autosizing, header sizes are kept and only cell heights are evened per
            // row. The page-height check still applies when values run down the rows.
            distributeWidths(shapeTreeRows.getRoot(), 0.0, false);

            if (!valuesInColumns) {
                if (valueHeadersShown) {
                    for (int i = 0; i < rowHeaderCount; i++) {
                        double hsum = 0;
                        ShapeNode top = (ShapeNode) rowHeaders.get(i);
                        ObjectList rc = top.getChildren();
                        for (int j=0; j < valueCount; j++) {
                            ShapeNode child = (ShapeNode) rc.get(j);
                            double h = child.getView().getHeight();
                            for (int c = 0; c < colHeaderCount; c++) {
                                double cellHeight = ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + j)).getHeight();
                                h = h > cellHeight ? h : cellHeight;
                            }
                            child.getView().setHeight(h);
                            for (int c = 0; c < colHeaderCount; c++) {
                                ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + j)).setHeight(h);
                            }
                            hsum = hsum + h;
                        }
                        if (hsum > endBounds.getSpan()) {
                            OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                            return false;
                        }
                        top.setLeft(hsum);
                    }
                } else {
                    for (int i = 0; i < rowHeaderCount; i++) {
                        double hsum = 0;
                        ShapeNode rowHeader = (ShapeNode) rowHeaders.get(i);
                        double r;
                        // A header named "dummy" starts at 0 height, so only its cells decide it.
                        if (rowHeader.getName().equals("dummy"))
                            r = 0;
                        else
                            r = rowHeader.getLeft();

                        for (int z=0; z < valueCount; z++) {
                            if (valueCount > 1){                                        //spread the height to each measure/value
                                if (rowHeader.getName().equals("dummy"))
                                    r = 0;
                                else
                                    r = rowHeader.getLeft()/valueCount;
                            }

                            for (int c = 0; c < colHeaderCount; c++) {
                                double cellHeight = ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + z)).getHeight();
                                r = r > cellHeight ? r : cellHeight;
                            }

                            for (int c = 0; c < colHeaderCount; c++) {
                                ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + z)).setHeight(r);
                            }

                            hsum = hsum + r;
                        }

                        if (hsum > endBounds.getSpan()) {
                            OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                            return false;
                        }

                        rowHeader.setLeft(hsum);
                    }
                }
            } else {
                for (int i = 0; i < rowHeaderCount; i++) {
                    ShapeNode rowHeader = (ShapeNode) rowHeaders.get(i);
                    double h;
                    if (rowHeader.getName().equals("dummy"))
                        h = 0;
                    else
                        h = rowHeader.getLeft();

                    for (int c = 0; c < colHeaderCount; c++) {
                        for (int j=0; j < valueCount; j++) {
                            double cellHeight = ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + j)).getHeight();
                            h = h > cellHeight ? h : cellHeight;
                        }
                    }

                    rowHeader.setLeft(h);
                    for (int c = 0; c < colHeaderCount; c++) {
                        for (int j=0; j < valueCount; j++) {
                            ((SizedCell) cells.get(colHeaderCount * valueCount * i + valueCount * c + j)).setHeight(h);
                        }
                    }
                }
            }
        }

        // Autofit COLUMN sizes

        ShapeNode topLevelColNode = null;
        // The column pass mirrors the row pass with width and height swapped. getTop() holds a
        // column header's total width, and colSizes holds the growth in height of each header
        // level.
        count = colHeaders.count();

        for (int i=0; i < count; i++) {
            topLevelColNode = (ShapeNode)colHeaders.elementAt(i);
            if (topLevelColNode.getLevel() != 2) break;
        }

        // an ignored header counts one level deeper
        int topLevelColsLevel = topLevelColNode.getNestingLevel();
        // An ignored column header counts as one level deeper only when dummyEnabled is set or the
        // shape is not editable.
        if (topLevelColNode.isIgnored() && (dummyEnabled || !getEditable()))
            topLevelColsLevel += 1;

        if (autoSizeCols && (topLevelColsLevel >= 0)) {
            boolean skipGrandTotal = true;

            for (int i = 0; i < colGroups.count(); i++) {
                ReportGroup rg = (ReportGroup) colGroups.elementAt(i);
                if (!rg.isHidden()) {
                    skipGrandTotal = false;
                    break;
                }
            }

            ObjectList heightShapeLevels = new ObjectList(ObjectList.class);
            for (int i=0; i < topLevelColsLevel+1; i++) {
                heightShapeLevels.add(new ObjectList(ShapeNode.class));
            }
            markVisibleRows(heightShapeLevels, shapeTreeCols.getRoot(), 0);

            for (int i=0; i < topLevelColsLevel; i++) {
                ObjectList al3 = (ObjectList) heightShapeLevels.elementAt(i);
                int len3 = al3.count();
                double hTop = 0;
                for (int k=0; k < len3; k++) {
                    ShapeNode sn = (ShapeNode) al3.elementAt(k);
                    PivotField pf = sn.getView();
                    if (sn.getLevel() != 2) {
                        hTop = pf.getHeight();
                        break;
                    }
                }
                // Stores the height each column level had before autosizing, taken from its first
                // node whose level is not 2.
                colSizes.set(i, hTop);
            }

            double hTop = 0;
            if (valuesInColumns && valueHeadersShown) {
                double extraShift = 0;
                for (int i = 0; i < colHeaderCount; i++) {
                    ShapeNode col = (ShapeNode)colHeaders.elementAt(i);
                    ObjectList rc = col.getChildren();
                    if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                        PivotField pf   = col.getView();
                        ShapeNode col2 = col;
                        if (col.isIgnored()) {
                            col2 = col.findNonIgnoredAncestor();
                            pf = col2.getView();
                        }
                        if (col2.getLevel() != 2) {
                            hTop = pf.getHeight();
                            if (valueCount > 0){
                                ShapeNode child = (ShapeNode) rc.elementAt(0);
                                extraShift = child.getView().getHeight();
                            }
                            break;
                        }
                    }
                }
                colSizes.set(topLevelColsLevel, hTop);
                colSizes.set(topLevelColsLevel + 1, extraShift);
            } else {
                for (int i = 0; i < colHeaderCount; i++) {
                    ShapeNode col = (ShapeNode)colHeaders.elementAt(i);
                    if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                        PivotField pf   = col.getView();
                        ShapeNode col2 = col;
                        if (col.isIgnored()) {
                            col2 = col.findNonIgnoredAncestor();
                            pf = col2.getView();
                        }
                        if (col2.getLevel() != 2) {
                            hTop = pf.getHeight();
                            break;
                        }
                    }
                }
                colSizes.set(topLevelColsLevel, hTop);
            }

            distributeHeights(shapeTreeCols.getRoot(), 0.0, true);

            for (int i=0; i < topLevelColsLevel; i++) {
                double subsize = 0;
                ObjectList al2 = (ObjectList) heightShapeLevels.elementAt(i);
                int len2 = al2.count();

                for (int j=0; j < len2; j++) {
                    ShapeNode sn = (ShapeNode) al2.elementAt(j);
                    PivotField pf = sn.getView();
                    if (sn.getLevel() != 2)
                        subsize = OZ.maxDouble(subsize, pf.getHeight());
                }

                //adjust it to equal size in the current rectangle
                for (int j=0; j < len2; j++) {
                    ShapeNode sn = (ShapeNode) al2.elementAt(j);
                    if (sn.getLevel() != 2)
                        sn.getView().setHeight(subsize);
                }

                // The entry now holds the height growth. A level taller than the page fails
                // sizing.
                colSizes.set(i, subsize - colSizes.get(i));

                if (subsize > endBounds.getSpan()) {
                    OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                    return false;
                }
            }

            double headerHeight = 0;
            if (!valuesInColumns) {
                for (int i = 0; i < colHeaderCount; i++) {
                    double w = 0;
                    ShapeNode col = (ShapeNode) colHeaders.elementAt(i);
                    if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                        PivotField pf = col.getView();
                        ShapeNode col2 = col;
                        if (col.isIgnored()) {
                            col2 = col.findNonIgnoredAncestor();
                            pf = col2.getView();
                        }
                        if (col2.getLevel() != 2) {
                            headerHeight = OZ.maxDouble(headerHeight, pf.getHeight());
                        }
                        // With values in rows, a column is one band. Its width is the tallest of
                        // the header width and every cell in the column across all rows and
                        // values.
                        w = pf.getWidth();
                    }
                    for (int r = 0; r < rowHeaderCount; r++) {
                        for (int j=0; j < valueCount; j++) {
                            double cellWidth = ((SizedCell) cells.elementAt(colHeaderCount * valueCount * r + valueCount * i + j)).getWidth();
                            w = w > cellWidth ? w : cellWidth;
                        }
                    }
                    col.setTop(w);
                    for (int r = 0; r < rowHeaderCount; r++) {
                        for (int j=0; j < valueCount; j++) {
                            ((SizedCell) cells.elementAt(colHeaderCount * valueCount * r + valueCount * i + j)).setWidth(w);
                        }
                    }
                }
                if (headerHeight > endBounds.getSpan()) {
                    OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                    return false;
                }
                colSizes.set(topLevelColsLevel, headerHeight - colSizes.get(topLevelColsLevel));
                for (int i = 0; i < colHeaderCount; i++) {
                    ShapeNode col = (ShapeNode) colHeaders.elementAt(i);
                    if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                        ShapeNode col2 = col;
                        if (col.isIgnored()) {
                            col2 = col.findNonIgnoredAncestor();
                        }
                        if (col2.getLevel() != 2) {
                            col2.getView().setHeight(headerHeight);
                        }
                    }
                }
            } else {
                if (valueHeadersShown) {
                    double valueHeight = 0;
                    for (int i = 0; i < colHeaderCount; i++) {
                        double wsum = 0;
                        ShapeNode col = (ShapeNode)colHeaders.elementAt(i);
                        ObjectList rc = col.getChildren();

                        if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                            PivotField pf = col.getView();
                            ShapeNode col2 = col;
                            if (col.isIgnored()) {
                                col2 = col.findNonIgnoredAncestor();
                                pf = col2.getView();
                            }
                            if (col2.getLevel() != 2) {
                                headerHeight = OZ.maxDouble(headerHeight, pf.getHeight());
                            }
                        }

                        for (int j=0; j < valueCount; j++) {
                            double w = 0;
                            ShapeNode child = (ShapeNode) rc.elementAt(j);
                            if (isFixedSize() || child.getView().isFixedSize())
                                w = child.getView().getWidth();

                            valueHeight = OZ.maxDouble(valueHeight, child.getView().getHeight());

                            for (int r = 0; r < rowHeaderCount; r++) {
                                double cellWidth = ((SizedCell) cells.elementAt(colHeaderCount * valueCount * r + valueCount * i + j)).getWidth();
                                w = w > cellWidth ? w : cellWidth;
                            }

                            child.getView().setWidth(w);

                            for (int r = 0; r < rowHeaderCount; r++) {
                                ((SizedCell) cells.elementAt(colHeaderCount * valueCount * r + valueCount * i + j)).setWidth(w);
                            }

                            wsum = wsum + w;
                        }

                        // An overwide column is clipped to the page width only when neither the
                        // shape nor the header view is fixed size, and it is reported but does not
                        // fail. A fixed-size header keeps the full sum.
                        if (wsum > endBounds.getExtent()) {
                            PivotField pf = col.getView();
                            if (!isFixedSize() && !pf.isFixedSize())
                                col.setTop(endBounds.getExtent());
                            else
                                col.setTop(wsum);
                            OZ.SEND_ERROR("CrossTab Error: Cell size is bigger than page size!! - autosize is limited.");
                        } else
                            col.setTop(wsum);
                    }
                    if (headerHeight > endBounds.getSpan()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }
                    if (valueHeight > endBounds.getSpan()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }

                    //adjust height in colSizes
                    if (colSizes.get(topLevelColsLevel) > 0)
                        colSizes.set(topLevelColsLevel, headerHeight - colSizes.get(topLevelColsLevel));
                    if (colSizes.get(topLevelColsLevel + 1) > 0)
                        colSizes.set(topLevelColsLevel + 1, valueHeight - colSizes.get(topLevelColsLevel + 1));

                    //adjust height in tree nodes
                    for (int i = 0; i < colHeaderCount; i++) {
                        ShapeNode col = (ShapeNode) colHeaders.elementAt(i);
                        if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                            ShapeNode col2 = col;
                            if (col.isIgnored()) {
                                col2 = col.findNonIgnoredAncestor();
                            }
                            if (col2.getLevel() != 2) {
                                col2.getView().setHeight(headerHeight);
                            }
                        }

                        ObjectList rc = col.getChildren();
                        for (int j=0; j < valueCount; j++){
                            ((ShapeNode) rc.elementAt(j)).getView().setHeight(valueHeight);
                        }
                    }
                } else {
                    for (int i = 0; i < colHeaderCount; i++) {
                        double wsum = 0;
                        double w = 0;
                        ShapeNode col = (ShapeNode) colHeaders.elementAt(i);

                        if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                            PivotField pf = col.getView();
                            ShapeNode col2 = col;
                            if (col.isIgnored()) {
                                col2 = col.findNonIgnoredAncestor();
                                pf = col2.getView();
                            }
                            if (col2.getLevel() != 2) {
                                headerHeight = OZ.maxDouble(headerHeight, pf.getHeight());
                            }
                            w = pf.getWidth();
                        }

                        for (int j=0; j < valueCount; j++) {
                            // With several values, the column's stored width from getTop() is
                            // shared evenly among them, and the widest cell still wins. A "dummy"
                            // header starts at 0.
                            if (valueCount > 1){                                        // spread the width to each measure/value
                                if (col.getName().equals("dummy"))
                                    w = 0;
                                else
                                    w = col.getTop()/valueCount;
                            }

                            for (int r = 0; r < rowHeaderCount; r++) {
                                double cellWidth = ((SizedCell) cells.elementAt(colHeaderCount * valueCount * r + valueCount * i + j)).getWidth();
                                w = w > cellWidth ? w : cellWidth;
                            }

                            for (int r = 0; r < rowHeaderCount; r++) {
                                ((SizedCell) cells.elementAt(colHeaderCount * valueCount * r + valueCount * i + j)).setWidth(w);
                            }

                            wsum = wsum + w;
                        }

                        if (wsum > endBounds.getExtent()) {
                            PivotField pf = col.getView();
                            if (!isFixedSize() && !pf.isFixedSize())
                                col.setTop(endBounds.getExtent());
                            else
                                col.setTop(wsum);
                            OZ.SEND_ERROR("CrossTab Error: Cell size is bigger than page size!! - autosize is limited.");
                        } else
                            col.setTop(wsum);
                    }
                    if (headerHeight > endBounds.getSpan()) {
                        OZ.SEND_ERROR("Error: Cell size is bigger than page size!!");
                        return false;
                    }
                    //adjust height in colSizes
                    colSizes.set(topLevelColsLevel, headerHeight - colSizes.get(topLevelColsLevel));
                }
                for (int i = 0; i < colHeaderCount; i++) {
                    ShapeNode col = (ShapeNode) colHeaders.elementAt(i);
                    if ((isFixedSize() || col.getView().isFixedSize()) && (!col.isIgnored() || (col.isIgnored() && !skipGrandTotal))) {
                        ShapeNode col2 = col;
                        if (col.isIgnored()) {
                            col2 = col.findNonIgnoredAncestor();
                        }
                        if (col2.getLevel() != 2) {
                            col2.getView().setHeight(headerHeight);
                        }
                    }
                }
            }

            // colSpacingTotal is the total height the column header levels grew. The autosize path
            // returns true here and skips the plain width pass below.
            colSpacingTotal = 0;
            for (int i=0; i < colSizes.count(); i++) {
                colSpacingTotal = colSpacingTotal + colSizes.get(i);
            }
            return true;
        }

        // Without column autosizing, header heights stay as they are and only cell widths are
        // evened per column. Overwide columns are clipped or kept by the same fixed-size rule and
        // do not fail.
        distributeHeights(shapeTreeCols.getRoot(), 0.0, false);

        if (!valuesInColumns) {
            for (int c = 0; c < colHeaderCount; c++) {
                ShapeNode colHeader = (ShapeNode) colHeaders.get(c);
                double w;
                if (colHeader.getName().equals("dummy"))
                    w = 0;
                else
                    w = colHeader.getTop();

                for (int r = 0; r < rowHeaderCount; r++) {
                    for (int j=0; j < valueCount; j++) {
                        double cellWidth = ((SizedCell) cells.get(colHeaderCount * valueCount * r + valueCount * c + j)).getWidth();
                        w = w > cellWidth ? w : cellWidth;
                    }
                }

                colHeader.setTop(w);
                for (int r = 0; r < rowHeaderCount; r++) {
                    for (int j=0; j < valueCount; j++) {
                        ((SizedCell) cells.get(colHeaderCount * valueCount * r + valueCount * c + j)).setWidth(w);
                    }
                }
            }
        } else if (valueHeadersShown) {
            for (int c = 0; c < colHeaderCount; c++) {
                double widthSum = 0;
                ShapeNode parent = (ShapeNode) colHeaders.get(c);
                ObjectList rc = parent.getChildren();
                for (int j=0; j < valueCount; j++) {
                    ShapeNode child = (ShapeNode) rc.get(j);
                    double w = child.getView().getWidth();
                    for (int r = 0; r < rowHeaderCount; r++) {
                        double cellWidth = ((SizedCell) cells.get(colHeaderCount * valueCount * r + valueCount * c + j)).getWidth();
                        w = w > cellWidth ? w : cellWidth;
                    }

                    child.getView().setWidth(w);

                    for (int r = 0; r < rowHeaderCount; r++) {
                        ((SizedCell) cells.get(colHeaderCount * valueCount * r + valueCount * c + j)).setWidth(w);
                    }

                    widthSum = widthSum + w;
                }

                if (widthSum > endBounds.getExtent()) {
                    CellShape pf = parent.getView();
                    if (!isFixedSize() && !pf.isFixedSize())
                        parent.setTop(endBounds.getExtent());
                    else
                        parent.setTop(widthSum);
                    OZ.SEND_ERROR("CrossTab Error: Cell size is bigger than page size!! - autosize is limited.");
                } else
                    parent.setTop(widthSum);
            }
        } else {
            for (int c = 0; c < colHeaderCount; c++) {
                double wsum = 0;
                ShapeNode colHeader = (ShapeNode) colHeaders.get(c);
                double w;
                if (colHeader.getName().equals("dummy"))
                    w = 0;
                else
                    w = colHeader.getTop();

                for (int i = 0; i < valueCount; i++) {
                    if (valueCount > 1){
                        if (colHeader.getName().equals("dummy"))
                            w = 0;
                        else
                            w = colHeader.getTop()/valueCount;
                    }

                    for (int r = 0; r < rowHeaderCount; r++) {
                        double cellWidth = ((SizedCell) cells.get(colHeaderCount * valueCount * r + valueCount * c + i)).getWidth();
                        w = w > cellWidth ? w : cellWidth;
                    }

                    for (int r = 0; r < rowHeaderCount; r++) {
                        ((SizedCell) cells.get(colHeaderCount * valueCount * r + valueCount * c + i)).setWidth(w);
                    }

                    wsum = wsum + w;
                }

                if (wsum > endBounds.getExtent()) {
                    CellShape pf = colHeader.getView();
                    if (!isFixedSize() && !pf.isFixedSize())
                        colHeader.setTop(endBounds.getExtent());
                    else
                        colHeader.setTop(wsum);
                    OZ.SEND_ERROR("CrossTab Error: Cell size is bigger than page size!! - autosize is limited.");
                } else
                    colHeader.setTop(wsum);
            }
        }

        return true;
    }
}
