package app.client.shape;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.NumberSeriesList;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;

public class CrossTabCellSizer extends ShapeContext {

    private BaseCanvas canvasSource;
    private ObjectList colGroups;
    private ObjectList colCells;
    private int fixedRowCount;
    private int colDimCount;
    private int valueCount;
    private ObjectList innerCells;
    private ObjectList cellGrid;
    private int outerCount;
    private int colCellCount;
    private String caption = "";
    private int spanX;
    private int borderWidth;
    protected boolean flagA;
    protected boolean flagB;
    protected boolean flagC;
    private ObjectList cellList;
    private double baseOffset;
    private double groupOffset;
    protected boolean dummyEnabled;
    private boolean autoSizeRows;
    private boolean dummyChk; // true when the dummy group is on the left side
    private boolean editable;
    private int layoutMode;

    private DoubleArray columnWidths = new DoubleArray();
    private DoubleArray colSizes = new DoubleArray();


    public void clearPivots() {
        buildCrossTab(getDataSet(), null, 0);
    }


    /**
     * Swaps two pivot levels.
     * @param pivotType1 top = 0, left = 1
     * @param depth1 depth of first pivot
     * @param pivotType2 top = 0, left = 1
     * @param depth2 depth of second pivot
     */
    public void pivot(int pivotType1, int depth1, int pivotType2, int depth2) {

        if (pivotType1 < 0 || pivotType2 < 0 || depth1 < 0 || depth2 < 0) {
            OZ.SEND_ERROR("Error: Pivot: depth < 0");
            return;
        }
        if (pivotType1 == pivotType2) {
            if (depth1 == depth2 ) return; // do nothing
        }
        if (pivotType1 == 0) { //top
            if (depth1 >= colGroups.size()) {
                OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                return;
            }
            if (pivotType2 == 0) { //top
                if (depth2 >= colGroups.size()) {
                    OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                    return;
                }
                swapPivots((ReportGroup) colGroups.get(depth1), (ReportGroup) colGroups.get(depth2));
            } else { //left
                if (depth2 >= colCells.size()) {
                    OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                    return;
                }
                swapPivots((ReportGroup) colGroups.get(depth1), (ReportGroup) colCells.get(depth2));
            }
        } else { //left
            if (depth1 >= colCells.size()) {
                OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                return;
            }
            if (pivotType2 == 0) { //top
                if (depth2 >= colGroups.size()) {
                    OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                    return;
                }
                swapPivots((ReportGroup) colCells.get(depth1), (ReportGroup) colGroups.get(depth2));
            } else { //left
                if (depth2 >= colCells.size()) {
                    OZ.SEND_ERROR("Error: Pivot: depth > pivot length");
                    return;
                }
                swapPivots((ReportGroup) colCells.get(depth1), (ReportGroup) colCells.get(depth2));
            }
        }
    }

    /**
     * Remove pivot group.
     * @param pivotType top = 0; left = 1
     * @param depth depth of the pivot - 0 based
     */
    public void removePivot(int pivotType, int depth) {
        if (depth < 0) {
            OZ.SEND_ERROR("Error: removePivot: depth < 0");
            return;
        }
        double totalOffsetY = 0;
        double totalTop = 0;
        if (pivotType == 0) { //top
            // depth is 0 relative
            if (depth >= colGroups.size()) {
                OZ.SEND_ERROR("Error: removePivot: depth > pivot length");
                return;
            }
            if (dummyEnabled && !dummyChk) {
                OZ.SEND_ERROR("Error: removePivot: no pivot to remove");
                return;
            }
            if (dummyEnabled && dummyChk && fixedRowCount == 1) {
                OZ.SEND_ERROR("Error: removePivot: no pivot to remove");
                return;
            }

            ReportGroup group = (ReportGroup) colGroups.get(depth);
            if (group.isHidden()) {
                totalTop = 0;
            } else {
                totalTop = group.getSummary().getOffsetX();
            }
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                totalOffsetY = 0;
            } else {
                for (int i = 0; i < group.getCount(); i++) {
                    totalOffsetY += ((PivotField) group.items.get(i)).getOffsetY();
                }
            }
            ObjectList subCells;
            int msubs;
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                // setup a new empty grid
                msubs = outerCount;
                subCells = new ObjectList(ObjectList.class, outerCount);
                for (int i = 0; i < outerCount; i++) {
                    subCells.set(i, new ObjectList(ObjectList.class, colCellCount));
                    for (int j = 0; j < colCellCount; j++) {
                        ObjectList lCells = new ObjectList(CrossTabCell.class, valueCount);
                        ((ObjectList) subCells.get(i)).set(j, lCells);
                    }
                }
            } else {
                msubs = sumPivotSizes(colGroups, depth); // subtotal entries of the deeper pivots, plus one
                // setup a new empty grid
                subCells = new ObjectList(ObjectList.class, outerCount - group.getCount());
                for (int i = 0; i < outerCount - group.getCount(); i++) {
                    subCells.set(i, new ObjectList(ObjectList.class, colCellCount));
                    for (int j = 0; j < colCellCount; j++) {
                        ObjectList lCells = new ObjectList(CrossTabCell.class, valueCount);
                        ((ObjectList) subCells.get(i)).set(j, lCells);
                    }
                }
            }
            // Grid rows below msubs are the deeper pivots' subtotal rows and are kept. Rows msubs
            // through subStart belong to the removed group and are skipped. Rows after subStart
            // are kept but must also move up by the removed height. Example: msubs 3, group count
            // 2 gives subStart 4, so rows 3 and 4 are dropped.
            int subStart = msubs + group.getCount() - 1;
            int ttltrk = 0;
            int ttltrk2 = 0;
            int subtrk = 0;
            for (int i = 0; i < outerCount; i++) {
                // Subtotal rows sit above the removed group, so they only move left by the removed
                // summary width.
                if (i < msubs) {
                    int subTrk2 = 0;
                    // fill in the cells
                    for (int j = 0; j < colCellCount; j++) {
                        int subTrk3 = 0;
                        // fill in the value cells
                        for (int k = 0; k < valueCount; k++) {
                            CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList)
                                    cellGrid.get(i)).get(j)).get(k);
                            cell.setLeft(cell.getLeft() - totalTop);
                            ((ObjectList) ((ObjectList) subCells.get(subtrk)).get(subTrk2)).set(subTrk3, cell);
                            subTrk3++;
                        } // next value cell
                        subTrk2++;
                    } // next column
                    subtrk++;
                } else if (i > subStart) {
                    int subTrk2 = 0;
                    // fill in the cells
                    for (int j = 0; j < colCellCount; j++) {
                        int subTrk3 = 0;
                        // fill in the value cells
                        for (int k = 0; k < valueCount; k++) {
                            CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList)
                                    cellGrid.get(i)).get(j)).get(k);
                            cell.setLeft(cell.getLeft() - totalTop);
                            cell.setTop(cell.getTop() - totalOffsetY);
                            ((ObjectList) ((ObjectList) subCells.get(subtrk)).get(subTrk2)).set(subTrk3, cell);
                            subTrk3++;
                        } // next value cell
                        subTrk2++;
                    } // next column
                    subtrk++;
                }
            }
            // A "NON" group adds no grid rows, so outerCount stays the same. The new grid was
            // sized at the full outerCount for that case.
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                // do nothing
            } else {
                outerCount -= group.getCount();
            }
            // set the new grid
            cellGrid = subCells;


            // Outer groups enclose the removed level, so their summary offset and item offsets
            // shrink by the removed size instead of moving.
            for (int i = 0; i < depth; i++) {
                ReportGroup group2 = (ReportGroup) colGroups.get(i);
                if (group2.isHidden()) continue;
                group2.getSummary().setOffsetY(group2.getSummary().getOffsetY() - totalOffsetY);
                if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                    if (totalTop != 0) {
                        for (int j = 0; j < group2.getCount(); j++) {
                            PivotField pivotField = (PivotField) group2.items.get(j);
                            pivotField.setOffsetX(pivotField.getOffsetX() - totalTop);
                        }
                    }
                }
            }
            // Inner groups, the left pivot and the inner value fields are positioned after the
            // removed summary, so each one moves left by its width. This is skipped when the
            // summary was hidden, because then the width is zero.
            if (totalTop != 0) {
                for (int i = depth + 1; i < colGroups.size(); i++) {
                    ReportGroup group2 = (ReportGroup) colGroups.get(i);
                    if (group2 == null) continue;
                    if (group2.isHidden()) continue;
                    group2.getSummary().setLeft(group2.getSummary().getLeft() - totalTop);
                    if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                        for (int j = 0; j < group2.getCount(); j++) {
                            PivotField pivotField = (PivotField) group2.items.get(j);
                            pivotField.setLeft(pivotField.getLeft() - totalTop);
                        }
                    }
                }
                // With the dummy group on top, the left groups do not share the top axis, so they
                // are not shifted.
                if (!dummyEnabled || (dummyEnabled && !dummyChk)) {
                    for (int i = 0; i < colCells.size(); i++) {
                        ReportGroup group2 = (ReportGroup) colCells.get(i);
                        if (group2.isHidden()) continue;
                        group2.getSummary().setLeft(group2.getSummary().getLeft() - totalTop);
                        if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                            for (int j = 0; j < group2.getCount(); j++) {
                                PivotField pivotField = (PivotField) group2.items.get(j);
                                pivotField.setLeft(pivotField.getLeft() - totalTop);
                            }
                        }
                    }
                }
                if (flagB && !flagC) {
                    for (int i = 0; i < outerCount; i++) {
                        for (int j = 0; j < valueCount; j++) {
                            PivotField pvtField = (PivotField) ((ObjectList) innerCells.get(i)).get(j);
                            pvtField.setLeft(pvtField.getLeft() - totalTop);
                        }
                    }
                }
            }
            // The top-axis base offset must follow the removed width so that later layout starts
            // at the same place as the shifted cells.
            baseOffset -= totalTop;
            // This runs before colGroups is rebuilt, so the depth and size still refer to the old
            // group list.
            applyRemoveOffsets(true, depth, colGroups.size(), totalTop, totalOffsetY);
            // adjust the group structure for a removed level
            if (fixedRowCount == 1) { // removed the last field in pivot
                // no pivot left: the remaining group becomes a dummy
                ObjectList oldValueNames = new ObjectList(String.class);
                oldValueNames.add("NON");
                ((ReportGroup) colGroups.get(0)).aggregations = oldValueNames;
                ((ReportGroup) colGroups.get(0)).count = 1;
                ((ReportGroup) colGroups.get(0)).setGroupId(0);
                ((ReportGroup) colGroups.get(0)).setSummaryId(-1);

                // removed the last pivot
                ((ReportGroup) colGroups.get(0)).setFieldName("#%$oz*&amp;^");
                dummyEnabled = true;
                dummyChk = false;
                // This reallocates colCells with one spare slot past colDimCount, and that slot is
                // left empty.
                if (autoSizeRows) {
                    ObjectList newGroupCells = new ObjectList(ReportGroup.class, colDimCount + 1);
                    for (int i = 0; i < colDimCount; i++) {
                        newGroupCells.set(i, colCells.get(i));
                    }
                    colCells = newGroupCells;
                }
            } else {
                fixedRowCount--;
                ObjectList newGroups = new ObjectList(ReportGroup.class, fixedRowCount);
                int trk = 0;
                // fixedRowCount has already been decremented, so fixedRowCount + 1 walks every old
                // group and skips the one at depth.
                for (int i = 0; i < fixedRowCount + 1; i++) {
                    ReportGroup group2 = (ReportGroup) colGroups.get(i);
                    if (i < depth) {
                        // Summary ids of outer groups index subtotal rows. Rows after the removed
                        // group move back by its count. Negative results mean the id was before
                        // the removed rows, so it is left unchanged.
                        for (int j = 0; j < group2.aggregations.size(); j++) {
                            int val = group2.summaryIds[j] - group.getCount();
                            if (val >= 0) {
                                group2.summaryIds[j] = val;
                            }
                        }
                        newGroups.set(trk++, group2);
                    } else if (i > depth) {
                        newGroups.set(trk++, group2);
                    }
                }
                ((ReportGroup) newGroups.get(fixedRowCount - 1)).setGroupId(0);
                colGroups = newGroups;
            }
        } else {
            // depth is 0 relative
            if (depth >= colCells.size()) {
                OZ.SEND_ERROR("Error: removePivot: depth > pivot length");
                return;
            }
            // The left axis mirrors the top branch: dummyChk true means the left side holds only
            // the dummy group, so there is nothing to remove.
            if (dummyEnabled && dummyChk) {
                OZ.SEND_ERROR("Error: removePivot: no pivot to remove");
                return;
            }
            if (dummyEnabled && !dummyChk && colDimCount == 1) {
                OZ.SEND_ERROR("Error: removePivot: no pivot to remove");
                return;
            }
            ReportGroup group = (ReportGroup) colCells.get(depth);
            if (group.isHidden()) {
                totalTop = 0;
            } else {
                // For the left axis the removed extent is vertical. The summary's offsetY becomes
                // totalTop, and the items' offsetX sum becomes totalOffsetY.
                totalTop = group.getSummary().getOffsetY();
            }
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                totalOffsetY = 0;
            } else {
                for (int i = 0; i < group.getCount(); i++) {
                    totalOffsetY += ((PivotField) group.items.get(i)).getOffsetX();
                }
            }
            ObjectList subCells;
            int msubs;
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                // setup a new empty grid
                msubs = colCellCount;
                subCells = new ObjectList(ObjectList.class, outerCount);
                for (int i = 0; i < outerCount; i++) {
                    subCells.set(i, new ObjectList(ObjectList.class, colCellCount));
                    for (int j = 0; j < colCellCount; j++) {
                        ObjectList lCells = new ObjectList(CrossTabCell.class, valueCount);
                        ((ObjectList) subCells.get(i)).set(j, lCells);
                    }
                }
            } else {
                msubs = sumPivotSizes(colCells, depth); // subtotal entries of the deeper pivots, plus one
                // setup a new empty grid
                subCells = new ObjectList(ObjectList.class, outerCount);
                for (int i = 0; i < outerCount; i++) {
                    subCells.set(i, new ObjectList(ObjectList.class, colCellCount - group.getCount()));
                    for (int j = 0; j < colCellCount - group.getCount(); j++) {
                        ObjectList lCells = new ObjectList(CrossTabCell.class, valueCount);
                        ((ObjectList) subCells.get(i)).set(j, lCells);
                    }
                }
            }
            // Same partition as the top case, but applied to columns: below msubs are kept
            // subtotals, msubs through subStart are dropped, and after subStart the columns are
            // shifted.
            int subStart = msubs + group.getCount() - 1;
            int ttltrk = 0;
            int ttltrk2 = 0;
            int subtrk = 0;
            // The outer loop walks columns and the inner loop walks rows. The write keeps the
            // [row][column] order by using subTrk2 for rows and subtrk for columns.
            for (int i = 0; i < colCellCount; i++) {
                if (i < msubs) {
                    int subTrk2 = 0;
                    // fill in the cells
                    for (int j = 0; j < outerCount; j++) {
                        int subTrk3 = 0;
                        // fill in the value cells
                        for (int k = 0; k < valueCount; k++) {
                            CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList)
                                    cellGrid.get(j)).get(i)).get(k);
                            cell.setTop(cell.getTop() - totalTop);
                            ((ObjectList) ((ObjectList) subCells.get(subTrk2)).get(subtrk)).set(subTrk3, cell);
                            subTrk3++;
                        } // next value cell
                        subTrk2++;
                    }
                    subtrk++;
                } else if (i > subStart) {
                    int subTrk2 = 0;
                    // fill in the cells
                    for (int j = 0; j < outerCount; j++) {
                        int subTrk3 = 0;
                        // fill in the value cells
                        for (int k = 0; k < valueCount; k++) {
                            CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList)
                                    cellGrid.get(j)).get(i)).get(k);
                            cell.setLeft(cell.getLeft() - totalOffsetY);
                            cell.setTop(cell.getTop() - totalTop);
                            ((ObjectList) ((ObjectList) subCells.get(subTrk2)).get(subtrk)).set(subTrk3, cell);
                            subTrk3++;
                        } // next value cell
                        subTrk2++;
                    }
                    subtrk++;
                }
            } // next column
            if (OZ.compareIgnoreCase((String) group.aggregations.get(0), "NON") == 0) {
                // do nothing
            } else {
                colCellCount -= group.getCount();
            }
            // set the new grid
            cellGrid = subCells;

            for (int i = 0; i < depth; i++) {
                ReportGroup group2 = (ReportGroup) colCells.get(i);
                if (group2.isHidden()) continue;
                group2.getSummary().setOffsetX(group2.getSummary().getOffsetX() - totalOffsetY);
                if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                    if (totalTop != 0) {
                        for (int j = 0; j < group2.getCount(); j++) {
                            PivotField pivotField = (PivotField) group2.items.get(j);
                            pivotField.setOffsetY(pivotField.getOffsetY() - totalTop);
                        }
                    }
                }
            }
            if (totalTop != 0) {
                for (int i = depth + 1; i < colCells.size(); i++) {
                    ReportGroup group2 = (ReportGroup) colCells.get(i);
                    if (group2 == null) continue;
                    if (group2.isHidden()) continue;
                    group2.getSummary().setTop(group2.getSummary().getTop() - totalTop);
                    if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                        for (int j = 0; j < group2.getCount(); j++) {
                            PivotField pivotField = (PivotField) group2.items.get(j);
                            pivotField.setTop(pivotField.getTop() - totalTop);
                        }
                    }
                }
                // Top groups share the vertical axis unless the dummy sits on top, which is when
                // dummyChk is false.
                if (!dummyEnabled || (dummyEnabled && dummyChk)) {
                    for (int i = 0; i < colGroups.size(); i++) {
                        ReportGroup group2 = (ReportGroup) colGroups.get(i);
                        if (group2.isHidden()) continue;
                        group2.getSummary().setTop(group2.getSummary().getTop() - totalTop);
                        if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
                            for (int j = 0; j < group2.getCount(); j++) {
                                PivotField pivotField = (PivotField) group2.items.get(j);
                                pivotField.setTop(pivotField.getTop() - totalTop);
                            }
                        }
                    }
                }
                // Inner value fields are only shifted when flagC is set. This mirrors the top
                // branch, which uses !flagC.
                if (flagB && flagC) {
                    for (int i = 0; i < colCellCount; i++) {
                        for (int j = 0; j < valueCount; j++) {
                            PivotField pvtField = (PivotField) ((ObjectList) innerCells.get(i)).get(j);
                            pvtField.setTop(pvtField.getTop() - totalTop);
                        }
                    }
                }
            }
            groupOffset -= totalTop;
            // The offsets are passed in X, Y order: the item widths go in as X and the summary
            // height as Y.
            applyRemoveOffsets(false, depth, colCells.size(), totalOffsetY, totalTop);
            // adjust the group structure for a removed level
            if (colDimCount == 1) { // removed the last field in pivot
                // no pivot left: the remaining group becomes a dummy
                ObjectList oldValueNames = new ObjectList(String.class);
                oldValueNames.add("NON");
                ((ReportGroup) colCells.get(0)).aggregations = oldValueNames;
                ((ReportGroup) colCells.get(0)).count = 1;
                ((ReportGroup) colCells.get(0)).setGroupId(0);
                ((ReportGroup) colCells.get(0)).setSummaryId(-1);

                // removed the last pivot
                ((ReportGroup) colCells.get(0)).setFieldName("#%$oz*&amp;^");
                dummyEnabled = true;
                dummyChk = true;
                // The mirror of the top case: colGroups gets one empty slot past fixedRowCount.
                if (autoSizeRows) {
                    ObjectList newGroupCells = new ObjectList(ReportGroup.class, fixedRowCount + 1);
                    for (int i = 0; i < fixedRowCount; i++) {
                        newGroupCells.set(i, colGroups.get(i));
                    }
                    colGroups = newGroupCells;
                }
            } else {
                colDimCount--;
                ObjectList newGroups = new ObjectList(ReportGroup.class, colDimCount);
                int trk = 0;
                for (int i = 0; i < colDimCount + 1; i++) {
                    ReportGroup group2 = (ReportGroup) colCells.get(i);
                    if (i < depth) {
                        for (int j = 0; j < group2.aggregations.size(); j++) {
                            int val = group2.summaryIds[j] - group.getCount();
                            if (val >= 0) {
                                group2.summaryIds[j] = val;
                            }
                        }
                        newGroups.set(trk++, group2);
                    } else if (i > depth) {
                        newGroups.set(trk++, group2);
                    }
                }
                ((ReportGroup) newGroups.get(colDimCount - 1)).setGroupId(0);
                colCells = newGroups;
            }
        }
    }

    /**
     * Swap pivot groups.  Swap the formatting of the groups.
     */
    private void swapPivots(ReportGroup group1, ReportGroup group2) {
        if (group1.isHidden() != group2.isHidden()) {
            OZ.SEND_ERROR("Error: Pivot: can't pivot");
            return;
        }
        if (group1.getCount() != group2.getCount()) {
            OZ.SEND_ERROR("Error: Pivot: can't pivot");
            return;
        }

        // a group without summary can only be swapped with another group without summary
        if (OZ.compareIgnoreCase((String) group1.aggregations.get(0), "NON") == 0 &&
            OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") != 0) {
            OZ.SEND_ERROR("Error: Pivot: can't pivot");
            return;
        }
        if (OZ.compareIgnoreCase((String) group2.aggregations.get(0), "NON") == 0 &&
            OZ.compareIgnoreCase((String) group1.aggregations.get(0), "NON") != 0) {
            OZ.SEND_ERROR("Error: Pivot: can't pivot");
            return;
        }

        ObjectList tmpAggregations = group1.aggregations;
        group1.aggregations = group2.aggregations;
        group2.aggregations = tmpAggregations;
        int tmpSortType = group1.getSortType();
        group1.setSortType(group2.getSortType());
        group2.setSortType(tmpSortType);
        String tmpFieldName = group1.getFieldName();
        group1.setFieldName(group2.getFieldName());
        group2.setFieldName(tmpFieldName);
        boolean tmpForceNewPage = group1.isForceNewPage();
        group1.setForceNewPage(group2.isForceNewPage());
        group2.setForceNewPage(tmpForceNewPage);
        boolean tmpForceNewPageByPivot = group1.isForceNewPageByPivot();
        group1.setForceNewPageByPivot(group2.isForceNewPageByPivot());
        group2.setForceNewPageByPivot(tmpForceNewPageByPivot);
        boolean tmpOmitSum = group1.isOmitSum();
        group1.setOmitSum(group2.isOmitSum());
        group2.setOmitSum(tmpOmitSum);
    }

    /**
     * Returns 1 plus the item counts of all groups deeper than pivot that have a summary. Example:
     * deeper counts 2 and "NON" give 3. This is the index where the removed group's subtotal rows
     * begin.
     */
    private int sumPivotSizes(ObjectList pgroups, int pivot) {
        int msub = 1;
        // Walks from the innermost group outward and stops just before pivot itself.
        for (int i = pgroups.size() - 1; i > pivot; i--) {
            if (OZ.compareIgnoreCase((String) ((ReportGroup) pgroups.get(i)).aggregations.get(0), "NON") != 0) {
                msub += ((ReportGroup) pgroups.get(i)).getCount();
            }
        }
        return msub;
    }

    /**
     * Adjusts the toggle shapes according to layoutMode. A mode that lines shapes up along the
     * changed axis drops the shape at index group and shifts the ones after it. The other modes
     * only shift offsets. Other layoutMode values leave cellList unchanged.
     */
    private void applyRemoveOffsets(boolean rows, int group, int groupsSize, double offsetX, double offsetY) {
        int lCellListSize = cellList.size();
        if (lCellListSize > 0) {
            if (rows) {
                switch (layoutMode) {

                case 1:
                    ((ToggleShape) cellList.get(0)).setOffsetX(((ToggleShape) cellList.get(0)).getOffsetX() - offsetX);
                    break;
                case 2:
                    for (int i = group + 1; i < lCellListSize; i++) {
                        ((ToggleShape) cellList.get(i)).setLeft(((ToggleShape) cellList.get(i)).getLeft() - offsetX);
                    }
                    // Only removes when a shape exists at that index. Removing it after the shifts
                    // leaves the later shapes at index group and up.
                    if (lCellListSize > group) {
                        cellList.remove(group);
                    }
                    break;
                case 3:
                    for (int i = 0; i < cellList.size(); i++) {
                        ((ToggleShape) cellList.get(i)).setOffsetX(((ToggleShape) cellList.get(i)).getOffsetX() - offsetX);
                    }
                }
            } else {
                switch (layoutMode) {

                case 1:
                    ((ToggleShape) cellList.get(0)).setOffsetY(((ToggleShape) cellList.get(0)).getOffsetY() - offsetY);
                    break;
                case 2:
                    for (int i = 0; i < cellList.size(); i++) {
                        ((ToggleShape) cellList.get(i)).setOffsetY(((ToggleShape) cellList.get(i)).getOffsetY() - offsetY);
                    }
                    break;
                case 3:
                    for (int i = group + 1; i < lCellListSize; i++) {
                        ((ToggleShape) cellList.get(i)).setTop(((ToggleShape) cellList.get(i)).getTop() - offsetY);
                    }
                    if (lCellListSize > group) {
                        cellList.remove(group);
                    }
                }
            }
        }

    }


    /**
     * Walks up the ancestors, growing each unpinned one's bottom by the sum of the first
     * nestingLevel column widths. Pinning makes each ancestor grow only once. The walk stops at
     * the first ancestor that is finished or pinned, or whose parent is finished.
     */
    private void accumulateDown(PivotNode parentNode) {
        int ix;
        int maxIx = 0;
        double accum = 0;
        PivotNode grandParent = parentNode.getParent();
        // A finished grandparent or great-grandparent ends the walk. Both are read through
        // getParent, so both must exist up to a finished node.
        if (grandParent.isFinished()) {
            return;
        }
        PivotNode greatGrandParent = grandParent.getParent();
        if (greatGrandParent.isFinished()) {
            return;
        }
        if (!grandParent.isPinned()) {
            maxIx = grandParent.getNestingLevel();
            for (ix = 0; ix < maxIx; ix++) {
                accum += (columnWidths.get(ix));
            }
            grandParent.setBottom(grandParent.getBottom() + accum);
            grandParent.setPinned(true);
            accumulateDown(grandParent);
        }
    }

    /**
     * The same walk as accumulateDown, but it grows each ancestor's top by the sums in colSizes.
     */
    private void accumulateRight(PivotNode parentNode) {
        int ix;
        int maxIx = 0;
        double accum = 0;
        PivotNode grandParent = parentNode.getParent();
        if (grandParent.isFinished()) {
            return;
        }
        PivotNode greatGrandParent = grandParent.getParent();
        if (greatGrandParent.isFinished()) {
            return;
        }
        if (!grandParent.isPinned()) {
            maxIx = grandParent.getNestingLevel();
            for (ix = 0; ix < maxIx; ix++) {
                accum += (colSizes.get(ix));
            }
            grandParent.setTop(grandParent.getTop() + accum);
            grandParent.setPinned(true);
            accumulateRight(grandParent);
        }
    }

    /**
     * Offsets are stored in the shared props map under fixed integer keys. The getters return null
     * when a key was never set. props.put returns the map to keep, so its result is assigned back.
     */
    public void setOffsetsA(Spacing offsets) {
        props = props.put(1179650, offsets);
    }

    public Spacing getOffsetsA() {
        return (Spacing)props.get(1179650);
    }

    public void setOffsetsB(Spacing offsets) {
        props = props.put(1179649, offsets);
    }

    public Spacing getOffsetsB() {
        return (Spacing)props.get(1179649);
    }

    public void setOffsetsC(Spacing offsets) {
        props = props.put(1179652, offsets);
    }

    public Spacing getOffsetsC() {
        return (Spacing)props.get(1179652);
    }

    public void setOffsetsD(Spacing offsets) {
        props = props.put(1179651, offsets);
    }

    public Spacing getOffsetsD() {
        return (Spacing)props.get(1179651);
    }

    public void setHandleA(NumberSeriesList handles) {
        props = props.put(1179666, handles);
    }

    public NumberSeriesList getHandleA() {
        return (NumberSeriesList)props.get(1179666);
    }

    public void setHandleB(NumberSeriesList handles) {
        props = props.put(1179665, handles);
    }

    public NumberSeriesList getHandleB() {
        return (NumberSeriesList)props.get(1179665);
    }

}
