package app.client.shape;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.ObjectList;
import app.core.StringRef;
import game.client.util.ExtentTracker;

/**
 * Lays out the cells of a cross-tab shape block by block.
 */
public class CrossTabCellSizer extends ShapeContext {

    private int valueCount;
    private ObjectList rowBlocksIDsForGroups;
    private ObjectList colBlocksIDsForGroups;
    private ObjectList columnBlocks;
    private int groupCount;
    private int rowCount;
    private int cellCols;
    private ExtentTracker startBounds;
    private ExtentTracker endBounds;
    protected boolean repeatHeaders;
    protected boolean valuesAcrossColumns;
    private double baseOffset;
    private double groupOffset;
    private boolean continuous;
    private boolean isRightToLeft;
    private ObjectList cells;
    private IntList columnSizes;
    private IntList colLayout;
    private int blockCols;
    private int rowCursor;
    private int colCursor;
    private boolean autoSizeRows;
    private boolean autoSizeCols;
    // 0: no borders, 1: outer edges of the whole grid, 2: edges of every block
    private int borderMode;
    // 0: off, 1: last column block only, 2: every column block
    private int fitToRightMargin;
    private int maxBottom;
    private int bottomEdge;
    private double extraY;
    private double colSpacingTotal;

    /**
     * Lays out one block of cells together with its guide cells and adds the placed shapes
     * to {@code shapesOut}.
     */
    private void layoutCells(
        int bx0,
        int by0,
        ObjectList shapesOut,
        int ox,
        int oy,
        ObjectList rowVec,
        ObjectList colVec,
        StringRef errStr)
    {
        // Lays out one block of a cross-tab. bx0 is the block's row-block index and by0 its
        // column-block index; (0, 0) is the top-left block. Blocks must be laid out in order,
        // because rowCursor and colCursor are read here and advanced at the end, so each call
        // continues where the previous one stopped. When fitting to the right margin, errStr.value
        // holds a DoubleArray of column edge positions indexed by logical column. It is created by
        // the first block of a block row and reused by the later blocks of that row.
        int i, j;
        PathUtil.prepare();

        ExtentTracker trackerTmp = new ExtentTracker();
        ObjectList newVec = new ObjectList(ShapeComponent.class);

        // Register a new logical level for the cells of this block.
        int cellLogicalLevel = CellShape.nextId();
        PathUtil.subdataList.levels.register(cellLogicalLevel, getDisplayList());

        double x;
        double y;
        double lastHeight = 0.0;
        double wBlkLast = 0.0;
        double blocksHeight = 0.0;
        double blocksWidth = 0.0;

        // blocksHeight sums the heights of the cells in the first source column over all rowCount
        // rows. When values run down, that column holds valueCount cells per row. Source cells are
        // stored row-major at blockCols * valueCount * row + valueCount * col + k.
        int endOfBlockCellCols = (valuesAcrossColumns ? 1 : valueCount);
        int maxX = 0;

        for (i = 0; i < rowCount; i++) {
            for (j = 0; j < endOfBlockCellCols; j++) {
                blocksHeight += ((ShapeComponent) (cells.elementAt(
                    blockCols * valueCount * i + j))).getHeight();
            }
        }

        // blocksWidth sums the widths along the first source row over cellCols columns. When
        // values run across, each column is valueCount cells wide.
        endOfBlockCellCols = (valuesAcrossColumns ? valueCount : 1);
        for (i = 0; i < cellCols; i++) {
            for (j = 0; j < endOfBlockCellCols; j++) {
                blocksWidth += ((ShapeComponent) (cells.elementAt(valueCount * i + j)))
                    .getWidth();
            }
        }

        // Choose the starting tracker. The first block, or every block in continuous mode, starts
        // from startBounds. Blocks in the first block row keep the start vertical cursor and end
        // but take the horizontal start and limit from endBounds. Blocks in the first block column
        // do the reverse. All other blocks take everything from endBounds.
        if ((bx0 == 0 && by0 == 0) || this.continuous) {
            trackerTmp.setCursor(this.startBounds.getCursor());
            trackerTmp.setEnd(this.startBounds.getEnd());
            trackerTmp.setStart(this.startBounds.getStart());
            trackerTmp.setLimit(this.startBounds.getLimit());
        } else if (bx0 == 0) {
            trackerTmp.setCursor(this.startBounds.getCursor());
            trackerTmp.setEnd(this.startBounds.getEnd());
            trackerTmp.setStart(this.endBounds.getStart());
            trackerTmp.setLimit(this.endBounds.getLimit());
        } else if (by0 == 0) {
            trackerTmp.setCursor(this.endBounds.getCursor());
            trackerTmp.setEnd(this.endBounds.getEnd());
            trackerTmp.setStart(this.startBounds.getStart());
            trackerTmp.setLimit(this.startBounds.getLimit());
        } else {
            trackerTmp.setCursor(this.endBounds.getCursor());
            trackerTmp.setEnd(this.endBounds.getEnd());
            trackerTmp.setStart(this.endBounds.getStart());
            trackerTmp.setLimit(this.endBounds.getLimit());
        }

        x = trackerTmp.getStart();
        y = trackerTmp.getCursor();

        // width is the number of source rows in this block and height the number of source
        // columns, taken from columnSizes and colLayout respectively.
        int width = columnSizes.get(bx0);
        int height = colLayout.get(by0);

        int blockYOffset = 0;
        int blockXOffset = 0;

        // With repeated headers every block is shifted past the header area by ox/oy. Without
        // them, only the blocks in the first row or column leave room for the headers that are
        // drawn once.
        if ( this.repeatHeaders) {
            blockXOffset = ox;
            blockYOffset = oy;
        } else {
            if (by0 == 0) blockXOffset = ox;
            if (bx0 == 0) blockYOffset = oy;
        }

        boolean tracking = false;
        // fitToRightMargin 2 stretches every column block and 1 only the last one. Right-to-left
        // layouts are never stretched.
        if (fitToRightMargin != 0 && !isRightToLeft) {
            if(fitToRightMargin == 2)
                tracking = true;
            else if(fitToRightMargin == 1){
                if(by0 == (colVec.size() - 1))
                    tracking = true;
            }
        }
        // Only blocks with bx0 == 0 record edge positions. Later blocks in the same column block
        // reuse the stretched positions through errStr.value. maxX is the number of logical column
        // edges to track. For example, with cellCols 4, height 3, blockXOffset 2 and by0 > 0, maxX
        // is 4 + 3 + 2 + 1 = 10. When values run across, the column count is multiplied by
        // valueCount first.
        if (tracking && bx0 == 0) {
            if (!valuesAcrossColumns) {
                maxX = (by0 > 0 ? this.cellCols : 0) + height + blockXOffset + 1;
            } else {
                maxX = ((by0 > 0 ? this.cellCols : 0) + height) * valueCount + blockXOffset
                        + 1;
            }
            errStr.value = new DoubleArray();
        }

        // Headers are placed by placeCells only when they repeat, or for the very first block.
        // Other blocks just move past the header space with baseOffset or groupOffset.
        if ((!this.repeatHeaders) && (bx0 != 0 || by0 != 0)) {
            if (by0 == 0) {
                x += baseOffset;
            } else {
                if (bx0 == 0) {
                    y += groupOffset;
                }
            }
        } else {
            placeCells(trackerTmp, newVec, bx0, by0, cellLogicalLevel, ox, oy, tracking && bx0 == 0 ? (DoubleArray)errStr.value : null);
            // After placing headers, the value area starts after them. The width of the header
            // block is added only when by0 > 0, and the height only when bx0 > 0.
            x += baseOffset + (by0 == 0 ? 0 : blocksWidth);
            y += groupOffset + (bx0 == 0 ? 0 : blocksHeight);
        }

        int blockGroupHeight = 0;
        int blockCount, borderID;

        ObjectList guideAdditionAgg = null;
        ObjectList labelAdditionAgg = null;

        ShapeComponent b, c;
        // With repeated headers, the guide cells are copied, because the same guide shapes appear
        // in every block. Each copy gets its own bounds on this block's level.
        if (this.repeatHeaders) {
            ObjectList pRowVec = (ObjectList) rowVec.get(bx0);
            if (this.rowBlocksIDsForGroups.size() > 0)
                guideAdditionAgg = (ObjectList) rowBlocksIDsForGroups
                    .get(
                        bx0);
            ObjectList pColVec = (ObjectList) colVec.get(by0);
            if (this.colBlocksIDsForGroups.size() > 0)
                labelAdditionAgg = (ObjectList) colBlocksIDsForGroups
                    .get(
                        by0);
            blockCount = pRowVec.size();
            // There are guide cells to be laid out.
            if (this.borderMode != 0 && blockCount > 0) {
                borderID = 1;
                ShapeBounds last = ((CellShape) pRowVec.get(
                                blockCount - borderID)).getBounds();
                bottomEdge = last.top + last.bottom;
                // blockGroupHeight is the top of the last row guide cell. It is used below to find
                // the bottom row of the row guide cells that are added.
                blockGroupHeight = last.top;
            }
            for (i = 0; i < blockCount; i++) {
                // Clone the original cell for this block.
                b = (CellShape) pRowVec.get(i);
                c = b.copy();
                c.setContainer(container);
                ShapeBounds ot = ((CellShape) b)
                .getBounds();
                if (ot != null)
                    ((CellShape) c).setBounds(cellLogicalLevel, ot.left, ot.top, ot.right, ot.bottom);
                ShapeBounds t = ((CellShape) c).getBounds();

                c.setY(trackerTmp.getCursor() + c.getY());
                c.setX(trackerTmp.getStart() + c.getX());

                // Apply the border settings
                if (this.borderMode != 0) {
                    CellShape cs = (CellShape)c;
                    if (this.borderMode == 1) {
                        if (t.top == 0 && bx0 == 0) {
                            cs.setTopOffsets(this.getOffsetsA());
                            cs.setTopHandle(this.getHandleA());
                            cs.setTopScale(this.getScaleX());
                            if (t.left == 0 && by0 == 0) {
                                cs.setTopLeftBorder(this.getTopBorder());
                            }
                        }
                        if (t.left == 0 && by0 == 0) {
                            cs.setLeftOffsets(this.getOffsetsB());
                            cs.setLeftHandle(this.getHandleB());
                            cs.setLeftScale(this.getScaleY());
                        }
                        if (t.top + t.bottom == bottomEdge && bx0 == rowVec.size() - 1) {
                            cs.setBottomOffsets(this.getOffsetsC());
                            cs.setBottomHandle(this.getOrigin());
                            cs.setBottomScale(this.getOffsetX());
                            if (t.left == 0 && by0 == 0) {
                                cs.setBottomLeftBorder(this.getRightBorder());
                            }
                        }
                    } else if (this.borderMode == 2) {
                        if (t.top == 0) {
                            cs.setTopOffsets(this.getOffsetsA());
                            cs.setTopHandle(this.getHandleA());
                            cs.setTopScale(this.getScaleX());
                            if (t.left == 0) {
                                cs.setTopLeftBorder(this.getTopBorder());
                            }
                        }
                        if (t.left == 0) {
                            cs.setLeftOffsets(this.getOffsetsB());
                            cs.setLeftHandle(this.getHandleB());
                            cs.setLeftScale(this.getScaleY());
                        }
                        if (t.top + t.bottom == bottomEdge) {
                            cs.setBottomOffsets(this.getOffsetsC());
                            cs.setBottomHandle(this.getOrigin());
                            cs.setBottomScale(this.getOffsetX());
                            if (t.left == 0) {
                                cs.setBottomLeftBorder(this.getRightBorder());
                            }
                        }
                    }
                }
                // Record the left and right edge x positions of the cell under its logical columns
                // t.left and t.left + t.right. These are later used to stretch the block.
                if (tracking && bx0 == 0) {
                    ((DoubleArray)errStr.value).set(t.left,
                            c.getX());
                    ((DoubleArray)errStr.value).set(t.left + t.right,
                            c.getX() + c.getWidth());
                }
                newVec.add(c);
            }
            blockCount = pColVec.size();
            // There are guide cells to be laid out.
            if (this.borderMode != 0 && blockCount > 0) {
                borderID = 1;
                ShapeBounds last = ((CellShape) pColVec.get(
                                blockCount - borderID)).getBounds();
                maxBottom = last.left + last.right;
                int lastColumnLeft = last.left;
            }
            for (i = 0; i < blockCount; i++) {
                // Clone the original cell for this block.
                b = (CellShape) pColVec.get(i);
                c = b.copy();
                c.setContainer(container);
                ShapeBounds ot = ((CellShape) b)
                .getBounds();
                if (ot != null)
                    ((CellShape) c).setBounds(cellLogicalLevel, ot.left, ot.top, ot.right, ot.bottom);
                ShapeBounds t = ((CellShape) c).getBounds();
                c.setY(trackerTmp.getCursor() + c.getY());
                c.setX(trackerTmp.getStart() + c.getX());
                // Apply the border settings
                if (this.borderMode != 0) {
                    CellShape cs = (CellShape)c;
                    if (this.borderMode == 1) {

                        if (t.top == 0 && bx0 == 0) {
                            cs.setTopOffsets(this.getOffsetsA());
                            cs.setTopHandle(this.getHandleA());
                            cs.setTopScale(this.getScaleX());
                            if (t.left == 0 && by0 == 0) {
                                cs.setTopLeftBorder(this.getTopBorder());
                            }
                            if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                cs.setTopRightBorder(this.getBottomBorder());
                            }
                        }
                        if (t.left == 0 && by0 == 0) {
                            cs.setLeftOffsets(this.getOffsetsB());
                            cs.setLeftHandle(this.getHandleB());
                            cs.setLeftScale(this.getScaleY());
                        }
                        if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                            cs.setRightOffsets(this.getOffsetsD());
                            cs.setRightHandle(this.getTarget());
                            cs.setRightScale(this.getOffsetY());
                        }
                    } else if (this.borderMode == 2) {
                        if (t.top == 0) {
                            cs.setTopOffsets(this.getOffsetsA());
                            cs.setTopHandle(this.getHandleA());
                            cs.setTopScale(this.getScaleX());
                            if (t.left == 0) {
                                cs.setTopLeftBorder(this.getTopBorder());
                            }
                            if (t.left + t.right == maxBottom) {
                                cs.setTopRightBorder(this.getBottomBorder());
                            }
                        }
                        if (t.left == 0) {
                            cs.setLeftOffsets(this.getOffsetsB());
                            cs.setLeftHandle(this.getHandleB());
                            cs.setLeftScale(this.getScaleY());
                        }
                        if (t.left + t.right == maxBottom) {
                            cs.setRightOffsets(this.getOffsetsD());
                            cs.setRightHandle(this.getTarget());
                            cs.setRightScale(this.getOffsetY());
                        }
                    }
                }
                if (tracking && bx0 == 0) {
                    ((DoubleArray)errStr.value).set(t.left,
                            c.getX());
                    ((DoubleArray)errStr.value).set(t.left + t.right,
                            c.getX() + c.getWidth());
                }
                newVec.add(c);
            }

            // Row guide cells
            if (by0 != 0) {
                int tv = 0;
                if (guideAdditionAgg != null)
                    tv = guideAdditionAgg.size();
                for (i = 0; i < tv; i++) {
                    c = (ShapeComponent) guideAdditionAgg.get(i);

                    ShapeComponent tmpB = ((CellShape) c).copy();
                    tmpB.setContainer(container);

                    // Copy the original bounds to the clone
                    ShapeBounds ot = ((CellShape) c)
                    .getBounds();
                    if (ot != null)
                        ((CellShape) tmpB).setBounds(cellLogicalLevel, ot.left, ot.top, ot.right, ot.bottom);
                    ShapeBounds t = ((CellShape) tmpB).getBounds();
                    b = tmpB;
                    b.setY(trackerTmp.getCursor() + b.getY());
                    b.setX(trackerTmp.getStart() + b.getX());

                    // Apply the border settings
                    if (this.borderMode != 0) {
                        CellShape cs = (CellShape)b;

                        // Per-cell
                        if (this.borderMode == 1) {
                            if (t.top == 0 && bx0 == 0) {
                                cs.setTopOffsets(this.getOffsetsA());
                                cs.setTopHandle(this.getHandleA());
                                cs.setTopScale(this.getScaleX());
                                if (t.left == 0 && by0 == 0) {
                                    cs.setTopLeftBorder(this.getTopBorder());
                                }
                                if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                    cs.setTopRightBorder(this.getBottomBorder());
                                }
                            }
                            if (t.left == 0 && by0 == 0) {
                                cs.setLeftOffsets(this.getOffsetsB());
                                cs.setLeftHandle(this.getHandleB());
                                cs.setLeftScale(this.getScaleY());
                            }
                            if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                cs.setRightOffsets(this.getOffsetsD());
                                cs.setRightHandle(this.getTarget());
                                cs.setRightScale(this.getOffsetY());
                            }
                            if (t.top == blockGroupHeight && bx0 == rowVec.size() - 1) {
                                cs.setBottomOffsets(this.getOffsetsC());
                                cs.setBottomHandle(this.getOrigin());
                                cs.setBottomScale(this.getOffsetX());
                                if (t.left == 0 && by0 == 0) {
                                    cs.setBottomLeftBorder(this.getRightBorder());
                                }
                                if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                    cs.setBottomRightBorder(this.getCornerBorder());
                                }
                            }
                        } else if (this.borderMode == 2) {
                            if (t.top == 0) {
                                cs.setTopOffsets(this.getOffsetsA());
                                cs.setTopHandle(this.getHandleA());
                                cs.setTopScale(this.getScaleX());
                                if (t.left == 0) {
                                    cs.setTopLeftBorder(this.getTopBorder());
                                }
                                if (t.left + t.right == maxBottom) {
                                    cs.setTopRightBorder(this.getBottomBorder());
                                }
                            }
                            if (t.left == 0) {
                                cs.setLeftOffsets(this.getOffsetsB());
                                cs.setLeftHandle(this.getHandleB());
                                cs.setLeftScale(this.getScaleY());
                            }
                            if (t.left + t.right == maxBottom) {
                                cs.setRightOffsets(this.getOffsetsD());
                                cs.setRightHandle(this.getTarget());
                                cs.setRightScale(this.getOffsetY());
                            }
                            if (t.top + t.bottom == bottomEdge) {
                                cs.setBottomOffsets(this.getOffsetsC());
                                cs.setBottomHandle(this.getOrigin());
                                cs.setBottomScale(this.getOffsetX());
                                if (t.left == 0) {
                                    cs.setBottomLeftBorder(this.getRightBorder());
                                }
                                if (t.left + t.right == maxBottom) {
                                    cs.setBottomRightBorder(this.getCornerBorder());
                                }
                            }
                        }
                    }
                    if (tracking && bx0 == 0) {
                        ((DoubleArray)errStr.value).set(t.left,
                                b.getX());
                        ((DoubleArray)errStr.value).set(t.left + t.right,
                                b.getX() + b.getWidth());
                    }
                    newVec.add(b);
                }
            }

            // Column guide cells
            if (bx0 != 0) {
                int tv = 0;
                if (labelAdditionAgg != null)
                    tv = labelAdditionAgg.size();

                for (i = 0; i < tv; i++) {
                    c = (ShapeComponent) labelAdditionAgg.get(i);

                    ShapeComponent tmpB = ((CellShape) c).copy();
                    tmpB.setContainer(container);

                    // Copy the original bounds to the clone
                    ShapeBounds ot = ((CellShape) c)
                    .getBounds();
                    if (ot != null)
                        ((CellShape) tmpB).setBounds(cellLogicalLevel, ot.left, ot.top, ot.right, ot.bottom);
                    ShapeBounds t = ((CellShape) tmpB).getBounds();
                    b = tmpB;
                    b.setY(trackerTmp.getCursor() + b.getY());
                    b.setX(trackerTmp.getStart() + b.getX());

                    // Apply the border settings
                    if (this.borderMode != 0) {
                        CellShape cs = (CellShape)b;

                        if (this.borderMode == 1) {
                            if (t.top == 0 && bx0 == 0) {
                                cs.setTopOffsets(this.getOffsetsA());
                                cs.setTopHandle(this.getHandleA());
                                cs.setTopScale(this.getScaleX());
                                if (t.left == 0 && by0 == 0) {
                                    cs.setTopLeftBorder(this.getTopBorder());
                                }
                                if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                    cs.setTopRightBorder(this.getBottomBorder());
                                }
                            }
                            if (t.left == 0 && by0 == 0) {
                                cs.setLeftOffsets(this.getOffsetsB());
                                cs.setLeftHandle(this.getHandleB());
                                cs.setLeftScale(this.getScaleY());
                            }
                            if (t.left + t.right == maxBottom && by0 == colVec.size() - 1) {
                                cs.setRightOffsets(this.getOffsetsD());
                                cs.setRightHandle(this.getTarget());
                                cs.setRightScale(this.getOffsetY());
                            }
                        } else if (this.borderMode == 2) {
                            if (t.top == 0) {
                                cs.setTopOffsets(this.getOffsetsA());
                                cs.setTopHandle(this.getHandleA());
                                cs.setTopScale(this.getScaleX());
                                if (t.left == 0) {
                                    cs.setTopLeftBorder(this.getTopBorder());
                                }
                                if (t.left + t.right == maxBottom) {
                                    cs.setTopRightBorder(this.getBottomBorder());
                                }
                            }
                            if (t.left == 0) {
                                cs.setLeftOffsets(this.getOffsetsB());
                                cs.setLeftHandle(this.getHandleB());
                                cs.setLeftScale(this.getScaleY());
                            }
                            if (t.left + t.right == maxBottom) {
                                cs.setRightOffsets(this.getOffsetsD());
                                cs.setRightHandle(this.getTarget());
                                cs.setRightScale(this.getOffsetY());
                            }
                        }
                    }

                    newVec.add(b);
                }
            }

            // Block guide cells
            if (bx0 != 0 && by0 != 0) {
                int tv = 0;
                if (this.columnBlocks != null) tv = this.columnBlocks.size();

                for (i = 0; i < tv; i++) {
                    c = (ShapeComponent) this.columnBlocks.get(
                            i);

                    ShapeComponent tmpB = ((CellShape) c).copy();
                    tmpB.setContainer(container);

                    // Copy the original bounds to the clone
                    ShapeBounds ot = ((CellShape) c)
                    .getBounds();
                    if (ot != null)
                        ((CellShape) tmpB).setBounds(cellLogicalLevel, ot.left, ot.top, ot.right, ot.bottom);
                    ((CellShape) tmpB).getBounds();
                    b = tmpB;
                    b.setY(trackerTmp.getCursor() + b.getY());
                    b.setX(trackerTmp.getStart() + b.getX());

                    newVec.add(b);
                }
            }
        } else {
            // Without repeated headers, the original label shapes are moved and their bounds are
            // edited in place, not copied. This happens only for blocks in the first row or
            // column.
            if (by0 == 0) { // calculate the new grid label outlines
                ObjectList pRowVec = (ObjectList) rowVec.get(bx0);
                blockCount = pRowVec.size();
                // There are guide cells to be laid out.
                if (this.borderMode != 0 && blockCount > 0) {
                    borderID = 1;
                    ShapeBounds last = ((CellShape) pRowVec.get(
                                    blockCount - borderID)).getBounds();
                    bottomEdge = last.top + last.bottom;
                    // For row labels outside the first block row, tops are shifted back by oy.
                    // bottomEdge is reduced by the same amount so the edge comparisons below stay
                    // consistent.
                    if (bx0 != 0) {
                        bottomEdge = bottomEdge - oy;
                    }
                }
                for (i = 0; i < blockCount; i++) {
                    b = (CellShape) pRowVec.get(i);

                    b.setY(trackerTmp.getCursor() + b.getY());
                    b.setX(trackerTmp.getStart() + b.getX());

                    // Move the label bounds to this level and shift them back by the block offset
                    ShapeBounds ot = ((CellShape) b)
                    .getBounds();
                    if (ot != null) {
                        // The bounds' angle field carries the logical level here, in place of the
                        // setBounds call used for copies.
                        ot.angle = cellLogicalLevel;
                        if (bx0 != 0) {
                            ot.top = ot.top - oy;
                        }
                    }

                    // Apply the border settings
                    if (this.borderMode != 0) {
                        CellShape cs = (CellShape)b;

                        if (this.borderMode == 1) {
                            if (ot.top == 0 && bx0 == 0) {
                                cs.setTopOffsets(this.getOffsetsA());
                                cs.setTopHandle(this.getHandleA());
                                cs.setTopScale(this.getScaleX());
                                if (ot.left == 0 && by0 == 0) {
                                    cs.setTopLeftBorder(this.getTopBorder());
                                }
                            }
                            if (ot.left == 0 && by0 == 0) {
                                cs.setLeftOffsets(this.getOffsetsB());
                                cs.setLeftHandle(this.getHandleB());
                                cs.setLeftScale(this.getScaleY());
                            }
                            if (ot.top + ot.bottom == bottomEdge && bx0 == rowVec.size() - 1) {
                                cs.setBottomOffsets(this.getOffsetsC());
                                cs.setBottomHandle(this.getOrigin());
                                cs.setBottomScale(this.getOffsetX());
                                if (ot.left == 0 && by0 == 0) {
                                    cs.setBottomLeftBorder(this.getRightBorder());
                                }
                            }
                        } else if (this.borderMode == 2) {
                            if (ot.top == 0) {
                                cs.setTopOffsets(this.getOffsetsA());
                                cs.setTopHandle(this.getHandleA());
                                cs.setTopScale(this.getScaleX());
                                if (ot.left == 0) {
                                    cs.setTopLeftBorder(this.getTopBorder());
                                }
                            }
                            if (ot.left == 0) {
                                cs.setLeftOffsets(this.getOffsetsB());
                                cs.setLeftHandle(this.getHandleB());
                                cs.setLeftScale(this.getScaleY());
                            }
                            if (ot.top + ot.bottom == bottomEdge) {
                                cs.setBottomOffsets(this.getOffsetsC());
                                cs.setBottomHandle(this.getOrigin());
                                cs.setBottomScale(this.getOffsetX());
                                if (ot.left == 0) {
                                    cs.setBottomLeftBorder(this.getRightBorder());
                                }
                            }
                        }
                    }
                    if (tracking && bx0 == 0) {
                        ((DoubleArray)errStr.value).set(ot.left,
                                b.getX());
                        ((DoubleArray)errStr.value).set(ot.left + ot.right,
                                b.getX() + b.getWidth());
                    }
                    newVec.add(b);
                }
            }
            if (bx0 == 0) { // calculate the new column label outlines
                ObjectList pColVec = (ObjectList) colVec.get(by0);
                blockCount = pColVec.size();
                // There are guide cells to be laid out.
                if (this.borderMode != 0 && blockCount > 0) {
                    borderID = 1;
                    ShapeBounds last = ((CellShape) pColVec.get(
                                    blockCount - borderID)).getBounds();
                    maxBottom = last.left + last.right;
                    // maxBottom and each column label's left are both reduced by ox outside the
                    // first column block, so the right-edge test compares values from the same
                    // origin.
                    if (by0 != 0) {
                        maxBottom = maxBottom - ox;
                    }
                }
                for (i = 0; i < blockCount; i++) {
                    b = (CellShape) pColVec.get(i);

                    b.setY(trackerTmp.getCursor() + b.getY());
                    b.setX(trackerTmp.getStart() + b.getX());

                    // Move the label bounds to this level and shift them back by the block offset
                    ShapeBounds ot = ((CellShape) b)
                    .getBounds();
                    if (ot != null) {
                        ot.angle = cellLogicalLevel;
                        if (by0 != 0) {
                            ot.left = ot.left - ox;
                        }
                    }


                    // Apply the border settings
                    if (this.borderMode != 0) {
                        CellShape cs = (CellShape)b;

                        if (this.borderMode == 1) {
                            if (ot.top == 0 && bx0 == 0) {
                                cs.setTopOffsets(this.getOffsetsA());
                                cs.setTopHandle(this.getHandleA());
                                cs.setTopScale(this.getScaleX());
                                if (ot.left == 0 && by0 == 0) {
                                    cs.setTopLeftBorder(this.getTopBorder());
                                }
                                if (ot.left + ot.right == maxBottom && by0 == colVec.size() - 1) {
                                    cs.setTopRightBorder(this.getBottomBorder());
                                }
                            }
                            if (ot.left == 0 && by0 == 0) {
                                cs.setLeftOffsets(this.getOffsetsB());
                                cs.setLeftHandle(this.getHandleB());
                                cs.setLeftScale(this.getScaleY());
                            }
                            if (ot.left + ot.right == maxBottom && by0 == colVec.size() - 1) {
                                cs.setRightOffsets(this.getOffsetsD());
                                cs.setRightHandle(this.getTarget());
                                cs.setRightScale(this.getOffsetY());
                            }
                        } else if (this.borderMode == 2) {
                            if (ot.top == 0) {
                                cs.setTopOffsets(this.getOffsetsA());
                                cs.setTopHandle(this.getHandleA());
                                cs.setTopScale(this.getScaleX());
                                if (ot.left == 0) {
                                    cs.setTopLeftBorder(this.getTopBorder());
                                }
                                if (ot.left + ot.right == maxBottom) {
                                    cs.setTopRightBorder(this.getBottomBorder());
                                }
                            }
                            if (ot.left == 0) {
                                cs.setLeftOffsets(this.getOffsetsB());
                                cs.setLeftHandle(this.getHandleB());
                                cs.setLeftScale(this.getScaleY());
                            }
                            if (ot.left + ot.right == maxBottom) {
                                cs.setRightOffsets(this.getOffsetsD());
                                cs.setRightHandle(this.getTarget());
                                cs.setRightScale(this.getOffsetY());
                            }
                        }
                    }
                    // This branch records edges with put, where the other branches use set.
                    if (tracking && bx0 == 0) {
                        ((DoubleArray)errStr.value).put(ot.left,
                                b.getX());
                        ((DoubleArray)errStr.value).put(ot.left + ot.right,
                                b.getX() + b.getWidth());
                    }
                    newVec.add(b);
                }
            }
        }

        /**
         * Actual value cells.
         */
        double xStart = x;
        double yStart = y;
        // Values running down: each source column is laid out as a vertical strip. Each row
        // contributes valueCount stacked cells.
        if (!this.valuesAcrossColumns) {
            // Columns outer loop
            for (int i0 = colCursor, i0End = colCursor + height; i0 < i0End; i0++) {
                // Rows next loop in
                for (int j0 = this.rowCursor, j0End = this.rowCursor + width; j0 < j0End; j0++) {
                    // Cells of each row
                    for (int k = 0; k < valueCount; k++) {
                        // Index of the source cell
                        int cell = blockCols * valueCount * (j0) + valueCount * (i0) + k;
                        b = ((ShapeComponent) this.cells.get(
                                    cell));

                        // The extra spacing offsets apply to the first block row or column when
                        // auto-sizing, and to every block with repeated headers.
                        if ((this.autoSizeCols && bx0 == 0) || this.repeatHeaders)
                            b.setY(y + this.colSpacingTotal);
                        else
                            b.setY(y);
                        if ((this.autoSizeRows && by0 == 0) || this.repeatHeaders)
                            b.setX(x + extraY);
                        else
                            b.setX(x);

                        // Logical position inside the block. For example, row offset 2 within the
                        // block with valueCount 3 and k 1 gives 2 * 3 + 1 = 7, plus blockYOffset.
                        int blockXOffset2 = (i0 - colCursor) + blockXOffset;
                        int blockYOffset2 = ((j0 - this.rowCursor) * valueCount + k) + blockYOffset;


                        // With repeated headers, blocks after the first are pushed past the full
                        // header span. The added span is cellCols columns, or rowCount *
                        // valueCount rows.
                        if (this.repeatHeaders && (colCursor + this.rowCursor != 0)) {
                            if (colCursor > 0)
                                blockXOffset2 += cellCols;
                            if (this.rowCursor > 0)
                                blockYOffset2 += rowCount * valueCount;
                        }

                        ((CellShape) b).setBounds(cellLogicalLevel, blockXOffset2, blockYOffset2, 1, 1);

                        ShapeBounds ot = ((CellShape) b)
                        .getBounds();

                        if (this.borderMode != 0) {
                            CellShape cs = (CellShape)b;
                            if (this.borderMode == 1) {
                                if (ot.top == 0 && bx0 == 0) {
                                    cs.setTopOffsets(this.getOffsetsA());
                                    cs.setTopHandle(this.getHandleA());
                                    cs.setTopScale(this.getScaleX());
                                    if (ot.left == 0 && by0 == 0) {
                                        cs.setTopLeftBorder(this.getTopBorder());
                                    }
                                    // i0End - 1 is the last column of this block, so the
                                    // right-edge test needs no bounds comparison.
                                    if (i0 == i0End - 1 && by0 == colVec.size() - 1) {
                                        cs.setTopRightBorder(this.getBottomBorder());
                                    }
                                }
                                if (ot.left == 0 && by0 == 0) {
                                    cs.setLeftOffsets(this.getOffsetsB());
                                    cs.setLeftHandle(this.getHandleB());
                                    cs.setLeftScale(this.getScaleY());
                                }
                                if (i0 == i0End - 1 && by0 == colVec.size() - 1) {
                                    cs.setRightOffsets(this.getOffsetsD());
                                    cs.setRightHandle(this.getTarget());
                                    cs.setRightScale(this.getOffsetY());
                                }
                                if (j0 == j0End - 1 && k == valueCount - 1 && bx0 == rowVec.size() - 1) {
                                    cs.setBottomOffsets(this.getOffsetsC());
                                    cs.setBottomHandle(this.getOrigin());
                                    cs.setBottomScale(this.getOffsetX());
                                    if (ot.left == 0 && by0 == 0) {
                                        cs.setBottomLeftBorder(this.getRightBorder());
                                    }
                                    if (i0 == i0End - 1 && by0 == colVec.size() - 1) {
                                        cs.setBottomRightBorder(this.getCornerBorder());
                                    }
                                }
                            } else if (this.borderMode == 2) {
                                if (ot.top == 0) {
                                    cs.setTopOffsets(this.getOffsetsA());
                                    cs.setTopHandle(this.getHandleA());
                                    cs.setTopScale(this.getScaleX());
                                    if (ot.left == 0) {
                                        cs.setTopLeftBorder(this.getTopBorder());
                                    }
                                    if (i0 == i0End - 1) {
                                        cs.setTopRightBorder(this.getBottomBorder());
                                    }
                                }
                                if (ot.left == 0) {
                                    cs.setLeftOffsets(this.getOffsetsB());
                                    cs.setLeftHandle(this.getHandleB());
                                    cs.setLeftScale(this.getScaleY());
                                }
                                if (i0 == i0End - 1) {
                                    cs.setRightOffsets(this.getOffsetsD());
                                    cs.setRightHandle(this.getTarget());
                                    cs.setRightScale(this.getOffsetY());
                                }
                                if (j0 == j0End - 1 && k == valueCount - 1) {
                                    cs.setBottomOffsets(this.getOffsetsC());
                                    cs.setBottomHandle(this.getOrigin());
                                    cs.setBottomScale(this.getOffsetX());
                                    if (ot.left == 0) {
                                        cs.setBottomLeftBorder(this.getRightBorder());
                                    }
                                    if (i0 == i0End - 1) {
                                        cs.setBottomRightBorder(this.getCornerBorder());
                                    }
                                }
                            }
                        }
                        if (tracking && bx0 == 0) {
                            ((DoubleArray)errStr.value).set(ot.left,
                                    b.getX());
                            ((DoubleArray)errStr.value).set(ot.left + ot.right,
                                    b.getX() + b.getWidth());
                        }
                        newVec.add(b);
                        y += b.getHeight();
                        // lastHeight holds the width of the last cell, and x moves by that width
                        // to the next strip.
                        lastHeight = b.getWidth();
                    }
                }
                x += lastHeight;
                // Reset for the next column
                y = yStart;
            }
            // Advance the cursors so the next block reads the following source rows and columns.
            this.rowCursor += width;
            colCursor += height;
        } else {
            // Rows outer loop
            for (int j0 = this.rowCursor, j0End = this.rowCursor + width; j0 < j0End; j0++) {
                // Columns next loop in
                for (int i0 = colCursor, i0End = colCursor + height; i0 < i0End; i0++) {
                    // Cells of each column
                    for (int k = 0; k < valueCount; k++) {
                        // Index of the source cell
                        int cell = blockCols * valueCount * (j0) + valueCount * (i0) + k;
                        b = ((ShapeComponent) this.cells.get(
                                    cell));

                        if ((this.autoSizeRows && by0 == 0) || this.repeatHeaders)
                            b.setX(x + extraY);
                        else
                            b.setX(x);

                        if ((this.autoSizeCols && bx0 == 0) || this.repeatHeaders)
                            b.setY(y + this.colSpacingTotal);
                        else
                            b.setY(y);

                        // Example: column offset 1 with valueCount 2 and k 1 gives 1 * 2 + 1 = 3,
                        // plus blockXOffset.
                        int blockXOffset2 = ((i0 - colCursor) * valueCount + k) + blockXOffset;
                        int blockYOffset2 = (j0 - this.rowCursor) + blockYOffset;


                        if (this.repeatHeaders && (colCursor + this.rowCursor != 0)) {
                            if (colCursor > 0)
                                blockXOffset2 += cellCols * valueCount;
                            if (this.rowCursor > 0)
                                blockYOffset2 += rowCount;
                        }

                        ((CellShape) b).setBounds(cellLogicalLevel, blockXOffset2, blockYOffset2, 1, 1);

                        ShapeBounds ot = ((CellShape) b)
                        .getBounds();
                        if (this.borderMode != 0) {
                            CellShape cs = (CellShape)b;
                            if (this.borderMode == 1) {
                                if (ot.top == 0 && bx0 == 0) {
                                    cs.setTopOffsets(this.getOffsetsA());
                                    cs.setTopHandle(this.getHandleA());
                                    cs.setTopScale(this.getScaleX());
                                    if (ot.left == 0 && by0 == 0) {
                                        cs.setTopLeftBorder(this.getTopBorder());
                                    }
                                    if (i0 == i0End - 1 && k == valueCount - 1 && by0 == colVec.size() - 1) {
                                        cs.setTopRightBorder(this.getBottomBorder());
                                    }
                                }
                                if (ot.left == 0 && by0 == 0) {
                                    cs.setLeftOffsets(this.getOffsetsB());
                                    cs.setLeftHandle(this.getHandleB());
                                    cs.setLeftScale(this.getScaleY());
                                }
                                if (i0 == i0End - 1 && k == valueCount - 1 && by0 == colVec.size() - 1) {
                                    cs.setRightOffsets(this.getOffsetsD());
                                    cs.setRightHandle(this.getTarget());
                                    cs.setRightScale(this.getOffsetY());
                                }
                                if (j0 == j0End - 1 && bx0 == rowVec.size() - 1) {
                                    cs.setBottomOffsets(this.getOffsetsC());
                                    cs.setBottomHandle(this.getOrigin());
                                    cs.setBottomScale(this.getOffsetX());
                                    if (ot.left == 0 && by0 == 0) {
                                        cs.setBottomLeftBorder(this.getRightBorder());
                                    }
                                    if (i0 == i0End - 1 && k == valueCount - 1 && by0 == colVec.size() - 1) {
                                        cs.setBottomRightBorder(this.getCornerBorder());
                                    }
                                }
                            } else if (this.borderMode == 2) {
                                if (ot.top == 0) {
                                    cs.setTopOffsets(this.getOffsetsA());
                                    cs.setTopHandle(this.getHandleA());
                                    cs.setTopScale(this.getScaleX());
                                    if (ot.left == 0) {
                                        cs.setTopLeftBorder(this.getTopBorder());
                                    }
                                    if (i0 == i0End - 1 && k == valueCount - 1) {
                                        cs.setTopRightBorder(this.getBottomBorder());
                                    }
                                }
                                if (ot.left == 0) {
                                    cs.setLeftOffsets(this.getOffsetsB());
                                    cs.setLeftHandle(this.getHandleB());
                                    cs.setLeftScale(this.getScaleY());
                                }
                                if (i0 == i0End - 1 && k == valueCount - 1) {
                                    cs.setRightOffsets(this.getOffsetsD());
                                    cs.setRightHandle(this.getTarget());
                                    cs.setRightScale(this.getOffsetY());
                                }
                                if (j0 == j0End - 1) {
                                    cs.setBottomOffsets(this.getOffsetsC());
                                    cs.setBottomHandle(this.getOrigin());
                                    cs.setBottomScale(this.getOffsetX());
                                    if (ot.left == 0) {
                                        cs.setBottomLeftBorder(this.getRightBorder());
                                    }
                                    if (i0 == i0End - 1 && k == valueCount - 1) {
                                        cs.setBottomRightBorder(this.getCornerBorder());
                                    }
                                }
                            }
                        }
                        if (tracking && bx0 == 0) {
                            ((DoubleArray)errStr.value).set(ot.left,
                                    b.getX());
                            ((DoubleArray)errStr.value).set(ot.left + ot.right,
                                    b.getX() + b.getWidth());
                        }
                        newVec.add(b);
                        x += b.getWidth();
                        // wBlkLast holds the height of the last cell, and y moves by that height
                        // to the next row.
                        wBlkLast = b.getHeight();
                    }
                }
                y += wBlkLast;
                // Reset for the next row
                x = xStart;
            }
            this.rowCursor += width;
            colCursor += height;

        }

        // Fit to right margin
        if (tracking && errStr.value != null) {
            if (bx0 == 0) {
                // bw2 is the tracked block width and mw the available width. For example, start
                // 100, last edge 300 and limit 500 give bw2 200, mw 400 and a factor of 2.
                double bw2 = ((DoubleArray)errStr.value).get(maxX - 1) - trackerTmp.getStart();
                double mw = trackerTmp.getLimit() - trackerTmp.getStart();
                // The block is not stretched if it already fills the width, or if its width is
                // zero (which also avoids dividing by zero). errStr.value is cleared so later
                // blocks in the row skip fitting too.
                if (mw <= bw2 || bw2 == 0) {
                    errStr.value = null;
                    shapesOut.addAll(newVec);
                    return;
                }
                // Stretch the tracked column positions to the available width
                double factor = mw / bw2;
                double previous = ((DoubleArray)errStr.value).get(0);
                double current = previous;
                // Each gap between adjacent edges is scaled, and the scaled gaps are summed from
                // edge 0. previous must be read before the entry is overwritten, because the next
                // gap is measured from the unscaled value.
                for (int i3 = 1; i3 < maxX; i3++) {
                    current += (((DoubleArray)errStr.value).get(i3) - previous) * factor;
                    previous = ((DoubleArray)errStr.value).get(i3);
                    ((DoubleArray)errStr.value).set(i3, current);
                }
            }
            // Every shape in the block, including guides and block guide cells, is moved to its
            // stretched left edge and resized to the span of its logical columns. This requires
            // each bounds' columns to lie within the recorded edges.
            for (int i3 = 0, it = newVec.size(); i3 < it; i3++) {
                CellShape ibl = (CellShape) newVec.get(i3);

                // Move each shape to its tracked column position and width
                ShapeBounds t = ibl.getBounds();
                ibl.setX(((DoubleArray)errStr.value).get(
                            t.left));
                ibl.setWidth(((DoubleArray)errStr.value).get(
                            t.left + t.right) - ((DoubleArray)errStr.value).get(
                            t.left));
            }
        }
        shapesOut.addAll(newVec);
    }
}
