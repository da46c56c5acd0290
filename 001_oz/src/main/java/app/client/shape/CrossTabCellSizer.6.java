package app.client.shape;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.IntRef;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import game.client.util.ExtentTracker;

public class CrossTabCellSizer extends ShapeContext {
    private BaseCanvas canvasSource;
    private int valueCount;
    private ObjectList leadingItems;
    private ObjectList innerCells;
    private int columnOffset;
    private int rowCount;
    private int cellCols;
    private ExtentTracker startBounds;
    private ExtentTracker endBounds;
    protected boolean repeatHeader;
    protected boolean showValueLabels;
    protected boolean valuesAcross;
    private double groupOffset;
    private boolean continuous;
    private boolean isRightToLeft;
    private ObjectList cells;
    private ObjectList rowHeaders;
    private IntList columnSizes;
    private DoubleArray basisValues;
    private int blockRows;
    private int blockCols;
    private int rowCursor;
    private int colCursor;
    private boolean mergeRepeated;
    private boolean autoSizeRows;
    private boolean autoSizeCols;
    private DoubleArray columnWidths = new DoubleArray();
    private double extraY;
    private double colSpacingTotal;

    // Measures the child headers of a node and spreads the given size over them, then recurses into each child.
    private void distributeWidths(ShapeNode parent, double total, boolean fixedSize) {
        ObjectList children = parent.getChildren();
        int childCount = children.size();
        Object current = null;
        double measured = 0.0D;
        int measuredCount = 0;

        for(int index = 0; index < childCount; ++index) {
            ShapeNode child = (ShapeNode)children.get(index);
            PivotField field = child.getView();
            double savedWidth = child.getRight();
            boolean restore = false;
            field.setHeight(0.0D);
            // Only auto-sized, non-ignored children are measured. Every other child keeps the
            // weight already stored on it.
            if ((this.isAutoSize() || field.isAutoSize()) && !child.isIgnored()) {
                field.setHeight(0.0D);
                if (this.mergeRepeated) {
                    ObjectList grandChildren = child.getChildren();
                    if (grandChildren.length() > 0) {
                        // A child whose first grandchild has the same name is a repeated value
                        // that will be merged. The continue skips measuring it and also skips the
                        // restore below.
                        if (((ShapeNode)grandChildren.get(0)).getName().compareTo(child.getName()) == 0) {
                            if (this.autoSizeRows) {
                                field.setWidth(0.0D);
                            }
                            continue;
                        }

                        // The field is widened to the summed width of the merged chain so the
                        // measurement sees the full merged span. The saved width is put back below
                        // unless autoSizeRows is set.
                        IntRef chainSpan = new IntRef(0);
                        double chained = ShapeNode.sumChainLeft(child, child.getRight(), chainSpan);
                        restore = true;
                        field.setWidth(chained);
                    } else if (child.getName().compareTo(parent.getName()) == 0) {
                        IntRef chainSpan = new IntRef(0);
                        double chained = ShapeNode.sumChainLeft(child, child.getRight(), chainSpan);
                        restore = true;
                        field.setWidth(chained);
                    }
                }

                if (!fixedSize) {
                    field.prepareFit(true, true);
                }

                if (child.getLevel() == 1) {
                    field.setDisplayText(child.getName());
                }

                if (this.isAutoSize()) {
                    field.setAutoSize(true);
                }

                // "dummy" nodes are never measured, and neither are level-2 nodes when fixedSize
                // is set. They add nothing to the measured total, so in the second loop they fall
                // into the equal-share branch.
                if (!child.getName().equals("dummy") && (!fixedSize || child.getLevel() != 2)) {
                    // The measure flags depend on fixedSize and rotation. The fixed-size value is
                    // the same one styleItem uses.
                    field.measure(this.canvasSource, fixedSize ? (field.isRotated() ? 51 : 3) : (field.isRotated() ? 34 : 2));
                    child.setWeight(field.getHeight());
                    measured += field.getHeight();
                    ++measuredCount;
                }
            }

            if (restore && !this.autoSizeRows) {
                field.setWidth(savedWidth);
            }
        }

        for(int index = 0; index < childCount; ++index) {
            ShapeNode child = (ShapeNode)children.get(index);
            PivotField field = child.getView();
            double weight = child.getWeight();
            // Sizes are stretched only when a positive total exceeds what the children measured.
            // Otherwise each child keeps its measured weight and nothing is set here.
            if (total > 0.0D && total > measured) {
                if (weight > 0.0D) {
                    // Measured children take a share of the surplus in proportion to their own
                    // size. For example, with total 100, measured 60 and a child of 20, the child
                    // gets 20 + 40 * 20 / 60 ≈ 33.3.
                    weight += (total - measured) * weight / measured;
                } else if (childCount != measuredCount) {
                    // Children that were not measured split the surplus equally. For example, with
                    // total 100, measured 60 and 2 of 4 children unmeasured, each gets 20.
                    weight = (total - measured) / (childCount - measuredCount);
                } else if (childCount == 1 && weight == 0.0D) {
                    // A single child with no measured weight takes the whole total.
                    weight = total;
                }

                field.setHeight(weight);
            }

            // The adjusted weight becomes the total for this child's own children, so the surplus
            // cascades down the tree.
            this.distributeWidths(child, weight, fixedSize);
        }

    }

    // Counterpart of distributeWidths for the other axis.
    private void distributeHeights(ShapeNode parent, double total, boolean fixedSize) {
        ObjectList children = parent.getChildren();
        int childCount = children.size();
        Object current = null;
        double measured = 0.0D;
        int measuredCount = 0;

        for(int index = 0; index < childCount; ++index) {
            ShapeNode child = (ShapeNode)children.get(index);
            PivotField field = child.getView();
            double savedHeight = child.getLeft();
            boolean restore = false;
            if (!fixedSize) {
                field.setWidth(0.0D);
            }

            if ((this.isAutoSize() || field.isAutoSize()) && !child.isIgnored()) {
                if (this.mergeRepeated) {
                    ObjectList grandChildren = child.getChildren();
                    if (grandChildren.length() > 0) {
                        // Repeated names are skipped here for the same reason as in
                        // distributeWidths. The height is reset only when autoSizeCols is set.
                        if (((ShapeNode)grandChildren.get(0)).getName().compareTo(child.getName()) == 0) {
                            if (this.autoSizeCols) {
                                field.setHeight(0.0D);
                            }
                            continue;
                        }

                        // The height is temporarily set to the merged chain's summed height for
                        // measuring. It is restored afterwards unless autoSizeCols is set.
                        IntRef chainSpan = new IntRef(0);
                        double chained = ShapeNode.sumChainRight(child, child.getLeft(), chainSpan);
                        restore = true;
                        field.setHeight(chained);
                    } else if (child.getName().compareTo(parent.getName()) == 0) {
                        IntRef chainSpan = new IntRef(0);
                        double chained = ShapeNode.sumChainRight(child, child.getLeft(), chainSpan);
                        restore = true;
                        field.setHeight(chained);
                    }
                }

                if (!fixedSize) {
                    field.prepareFit(false, true);
                }

                if (child.getLevel() == 1) {
                    field.setDisplayText(child.getName());
                }

                if (this.isAutoSize()) {
                    field.setAutoSize(true);
                }

                if (!child.getName().equals("dummy") && (!fixedSize || child.getLevel() != 2)) {
                    field.measure(this.canvasSource, fixedSize ? (field.isRotated() ? 51 : 3) : (field.isRotated() ? 17 : 1));
                    child.setWeight(field.getWidth());
                    measured += field.getWidth();
                    ++measuredCount;
                }
            }

            if (restore && !this.autoSizeCols) {
                field.setHeight(savedHeight);
            }
        }

        for(int index = 0; index < childCount; ++index) {
            ShapeNode child = (ShapeNode)children.get(index);
            PivotField field = child.getView();
            double weight = child.getWeight();
            // As in distributeWidths, sizes change only when a positive total exceeds the measured
            // sum. Measured children get a proportional share and unmeasured ones an equal share.
            if (total > 0.0D && total > measured) {
                if (weight > 0.0D) {
                    weight += (total - measured) * weight / measured;
                } else if (childCount != measuredCount) {
                    weight = (total - measured) / (childCount - measuredCount);
                } else if (childCount == 1 && weight == 0.0D) {
                    weight = total;
                }

                field.setWidth(weight);
            }

            // The adjusted width is passed down as the total for the grandchildren.
            this.distributeHeights(child, weight, fixedSize);
        }

    }

    /**
     * Measures a cell only when this shape or the cell itself is auto-sized. It forces auto-size
     * onto the cell if this shape is auto-sized.
     */
    private void styleItem(ShapeComponent item) {
        CellShape cell = (CellShape)item;
        if (this.isAutoSize() || cell.isAutoSize()) {
            if (this.isAutoSize()) {
                cell.setAutoSize(true);
            }

            cell.measure(this.canvasSource, cell.isRotated() ? 51 : 3);
            cell.setFlagMask(61440);
        }

    }

    // Splits the row headers into pages and lays out the header, label and data cells of each page.
    private ObjectList buildLayout(ShapeTree tree, int dataColumn, int startRow, int headerDepth) {
        this.rowCursor = 0;
        ObjectList pages = new ObjectList(ObjectList.class);
        ObjectList repeatedItems = new ObjectList(ShapeComponent.class);
        this.leadingItems = new ObjectList(ObjectList.class);
        int pageIndex = 0;
        int firstPass = 1;
        boolean firstPage = true;
        boolean headerOverflow = false;
        int rowSpan = 1;
        if (!this.valuesAcross) {
            rowSpan = this.valueCount;
        }

        // rowHeaders must hold at least one node, because the first header's nesting is read
        // before any bounds check.
        int firstNesting = ((ShapeNode)this.rowHeaders.elementAt(this.rowCursor)).getNestingLevel();
        ExtentTracker extent = new ExtentTracker();
        double headerHeight = 0.0D;
        int perRow = this.valuesAcross ? 1 : this.valueCount;

        // Sums the header height over all rowCount header rows, reading the first perRow cells of
        // each row. Row r starts at index blockCols * valueCount * r. For example, with blockCols
        // 3 and valueCount 2, row 1 starts at index 6.
        for(int row = 0; row < this.rowCount; ++row) {
            for(int value = 0; value < perRow; ++value) {
                headerHeight += ((ShapeComponent)this.cells.get(this.blockCols * this.valueCount * row + value)).getHeight();
            }
        }

        // This loop builds one page per pass and leaves only through the return below.
        while(true) {
            // The first page starts at groupOffset inside startBounds. A continuous layout keeps
            // startBounds for later pages, and otherwise later pages use endBounds. With
            // repeatHeader set, later pages start below the repeated header height.
            if (this.rowCursor == 0 && !headerOverflow) {
                extent.setStart(this.startBounds.getStart());
                extent.setLimit(this.startBounds.getLimit());
                extent.setCursor(this.groupOffset);
                extent.setEnd(this.startBounds.getEnd());
            } else if (this.continuous && !headerOverflow) {
                extent.setStart(this.startBounds.getStart());
                extent.setLimit(this.startBounds.getLimit());
                if (this.repeatHeader) {
                    extent.setCursor(this.groupOffset + headerHeight);
                } else {
                    extent.setCursor(0.0D);
                }

                extent.setEnd(this.startBounds.getEnd());
            } else {
                extent.setStart(this.endBounds.getStart());
                extent.setLimit(this.endBounds.getLimit());
                if (this.repeatHeader) {
                    extent.setCursor(this.groupOffset + headerHeight);
                } else {
                    extent.setCursor(0.0D);
                }

                extent.setEnd(this.endBounds.getEnd());
            }

            // Layout stops once every block row or column has been consumed, or when the chosen
            // bounds have no end.
            if (this.colCursor >= this.blockCols || this.rowCursor >= this.blockRows || extent.getEnd() == 0.0D) {
                return pages;
            }

            int pageStart = this.rowCursor;
            ObjectList pageItems = new ObjectList(ShapeComponent.class);
            ObjectList dataItems = new ObjectList(ShapeComponent.class);
            ShapeNode node = tree.getRoot();
            this.clearLeftPositions(node);
            double bottom = extent.getCursor();
            int fitCount;
            // Pages after the first in a non-continuous layout, and pages following a header
            // overflow, are fitted against endBounds. Everything else is fitted against
            // startBounds.
            if (this.rowCursor != 0 && !this.continuous || headerOverflow) {
                fitCount = this.countFittingForward(this.rowCursor, extent.getSpan() - this.endBounds.getCursor());
            } else {
                fitCount = this.fitForward(this.rowCursor, extent.getSpan() - this.startBounds.getCursor(), false);
            }

            boolean forceOverflow = false;
            // A page always takes at least one row so the cursor advances. When nothing fits on
            // the very first page, that row is forced into a header overflow instead.
            if (fitCount == 0) {
                if (this.rowCursor == 0 && !headerOverflow) {
                    forceOverflow = true;
                }

                fitCount = 1;
            }

            boolean repeatPending = true;

            for(int step = 0; step < fitCount; ++step) {
                PathUtil.checkCanceled();
                double indent = 0.0D;
                boolean stop = false;
                node = (ShapeNode)this.rowHeaders.elementAt(this.rowCursor);
                bottom += node.getLeft();
                // When the first row is taller than the space left after groupOffset, the page is
                // closed early without advancing rowCursor. The row is then retried on the next
                // pass with endBounds, and a 0 is pushed to columnSizes for the empty page.
                if (forceOverflow || !headerOverflow && this.rowCursor == 0 && node.getLeft() > this.startBounds.getSpan() - this.groupOffset) {
                    headerOverflow = true;
                    this.columnSizes.push(0);
                    break;
                }

                headerOverflow = false;
                // Header row positions count rowSpan grid rows per header. rowSpan is valueCount
                // when values run down, otherwise 1.
                node.growParentWidth(node.getLeft(), (this.rowCursor - pageStart) * rowSpan + startRow, rowSpan);
                if (this.autoSizeRows) {
                    this.accumulateDown(node);
                }

                ShapeComponent item = node.getView().copy();
                item.setOwner(this.owner);
                // On later pages the saved header items from the first page are prepended once,
                // before the first row.
                if (this.repeatHeader && pageStart > 0 && repeatPending && repeatedItems.count() > 0) {
                    pageItems.append(repeatedItems);
                    repeatPending = false;
                }

                if (!node.isIgnored()) {
                    // The first page under autoSizeCols, and every page with repeatHeader, is
                    // shifted down by colSpacingTotal. The same rule recurs for layoutLeftward,
                    // placeLeftward and the value labels.
                    if (this.autoSizeCols && pages.count() == 0 || this.repeatHeader) {
                        item.setY(bottom - item.getHeight() + this.colSpacingTotal);
                    } else {
                        item.setY(bottom - item.getHeight());
                    }

                    if (this.autoSizeRows) {
                        int level = node.getNestingLevel();

                        // The indent is the summed width of every column left of this node's
                        // nesting level.
                        for(int column = 0; column < level; ++column) {
                            indent += this.columnWidths.get(column);
                        }

                        item.setX(item.getX() + indent);
                        if (node.getLevel() == 2) {
                            double levelWidth = 0.0D;

                            for(int column = 0; column < node.getNestingLevel(); ++column) {
                                levelWidth += this.columnWidths.get(column);
                            }

                            if (!this.valuesAcross && this.showValueLabels) {
                                int lastColumn = this.columnWidths.count() - 1;
                                levelWidth += this.columnWidths.get(lastColumn);
                            }

                            // Level-2 items are widened to fill the space up to extraY beyond the
                            // preceding columns. When values run down and their labels are shown,
                            // the label column is also excluded.
                            item.setWidth(item.getWidth() + (this.extraY - levelWidth));
                        }
                    }

                    if (node.getLevel() == 1) {
                        ((PivotField)item).setBandName(node.getName());
                        // On later pages, grid rows are offset by rowCount * rows per header so
                        // they sit below the repeated header rows.
                        if (pageStart > 0) {
                            ((CellShape)item).setBorderParams(0, node.getNestingLevel(), (this.rowCursor - pageStart) * rowSpan + startRow + this.rowCount * (this.valuesAcross ? 1 : this.valueCount), 1, rowSpan);
                        } else {
                            ((CellShape)item).setBorderParams(0, node.getNestingLevel(), (this.rowCursor - pageStart) * rowSpan + startRow, 1, rowSpan);
                        }
                    } else {
                        ((CellShape)item).updateCaption();
                        int level = node.getNestingLevel();
                        if (pageStart > 0) {
                            ((CellShape)item).setBorderParams(0, level, (this.rowCursor - pageStart) * rowSpan + startRow + this.rowCount * (this.valuesAcross ? 1 : this.valueCount), headerDepth - level, rowSpan);
                        } else {
                            ((CellShape)item).setBorderParams(0, level, (this.rowCursor - pageStart) * rowSpan + startRow, headerDepth - level, rowSpan);
                        }
                    }

                    if (this.mergeRepeated) {
                        IntRef chainSpan = new IntRef(0);
                        double chained = ShapeNode.sumChainLeft(node, node.getRight(), chainSpan);
                        // When a merged chain is wider than the node, the item grows leftward by
                        // the extra width and its cell range's start and span take in the chained
                        // cells.
                        if (chained > node.getRight()) {
                            item.setX(item.getX() - chained + node.getRight());
                            item.setWidth(chained);
                            ((CellShape)item).getCellRange().start -= chainSpan.value;
                            ((CellShape)item).getCellRange().span += chainSpan.value;
                        }
                    }

                    pageItems.add(item);
                    // The first page's items are captured for repetition once step reaches
                    // rowCount - 1.
                    if (this.repeatHeader && pageStart == 0 && this.rowCount - 1 == step && pageItems.count() > 0) {
                        repeatedItems.append(pageItems);
                    }
                }

                if (this.repeatHeader) {
                    double nextX = 0.0D;
                    double nextY = bottom - item.getHeight();

                    for(int column = 0; column < this.cellCols; ++column) {
                        int lastValue = this.valuesAcross ? this.valueCount : 1;

                        for(int value = 0; value < this.valueCount; ++value) {
                            // Cell index is blockCols * valueCount * row + valueCount * column +
                            // value. For example, with blockCols 3, valueCount 2, row 1, column 2
                            // and value 1, the index is 6 + 4 + 1 = 11.
                            ShapeComponent cell = ((CrossTabCell)this.cells.get(this.blockCols * this.valueCount * this.rowCursor + this.valueCount * column + value)).copy();
                            cell.setOwner(this.owner);
                            if (this.valuesAcross) {
                                if (column > 0) {
                                    cell.setX(nextX);
                                }

                                nextX = cell.getX() + cell.getWidth();
                                cell.setY(nextY);
                                // With values across, y advances only after the last value of the
                                // last column, so a whole row of cells shares one y.
                                if (value == lastValue - 1 && column == this.cellCols - 1) {
                                    nextY += cell.getHeight();
                                }

                                if (pageStart > 0) {
                                    ((CellShape)cell).setBorderParams(0, column * this.valueCount + dataColumn + value, this.rowCursor - pageStart + startRow + this.rowCount, 1, 1);
                                } else {
                                    ((CellShape)cell).setBorderParams(0, column * this.valueCount + dataColumn + value, this.rowCursor - pageStart + startRow, 1, 1);
                                }
                            } else {
                                cell.setY(nextY);
                                nextY = cell.getY() + cell.getHeight();
                                if (column > 0) {
                                    cell.setX(nextX);
                                }

                                // With values down, each value stacks below the previous one.
                                // After the last value, y resets to the row top and x moves to the
                                // next column.
                                if (value == this.valueCount - 1) {
                                    nextY = bottom - item.getHeight();
                                    nextX = cell.getX() + cell.getWidth();
                                }

                                if (pageStart > 0) {
                                    ((CellShape)cell).setBorderParams(0, column + dataColumn, (this.rowCursor - pageStart) * this.valueCount + startRow + this.rowCount * this.valueCount + value, 1, 1);
                                } else {
                                    ((CellShape)cell).setBorderParams(0, column + dataColumn, (this.rowCursor - pageStart) * this.valueCount + startRow + value, 1, 1);
                                }
                            }

                            dataItems.append(cell);
                        }
                    }
                }

                ++this.rowCursor;
                // Parent headers are laid out when the last child of a group is placed, unless it
                // is the page's final step, which placeLeftward handles after the loop. A true
                // result ends the page early.
                if (node.isLastChild() && step < fitCount - 1) {
                    if (this.autoSizeCols && pages.count() == 0 || this.repeatHeader) {
                        stop = node.layoutLeftward(extent, bottom + this.colSpacingTotal, pageItems, this.isRightToLeft, this.mergeRepeated, this.valuesAcross ? 1 : this.valueCount, pageStart > 0 ? this.rowCount : 0);
                        if (this.repeatHeader && this.rowCount > 0 && this.rowCount >= this.rowCursor) {
                            stop = node.layoutLeftward(extent, bottom + this.colSpacingTotal, repeatedItems, this.isRightToLeft, this.mergeRepeated);
                        }
                    } else {
                        stop = node.layoutLeftward(extent, bottom, pageItems, this.isRightToLeft, this.mergeRepeated);
                    }

                    boolean advanced = true;
                } else {
                    boolean advanced = false;
                }

                if (stop) {
                    break;
                }
            }

            // An overflow page is stored as it is, with its basis at startBounds' cursor plus
            // groupOffset.
            if (headerOverflow) {
                pages.add(pageItems);
                this.basisValues.addIndex(this.startBounds.getCursor() + this.groupOffset);
            } else {
                if (this.autoSizeCols && pages.count() == 0 || this.repeatHeader) {
                    node.placeLeftward(extent, bottom + this.colSpacingTotal, pageItems, this.mergeRepeated, this.valuesAcross ? 1 : this.valueCount, pageStart > 0 ? this.cellCols : 0);
                } else {
                    node.placeLeftward(extent, bottom, pageItems, this.mergeRepeated, this.valuesAcross ? 1 : this.valueCount, pageStart > 0 ? this.rowCount : 0);
                }

                // Records how many header rows this page consumed.
                this.columnSizes.add(this.rowCursor - pageStart);
                // Only the first page, or any page in a continuous layout, takes its basis from
                // startBounds. Later pages use endBounds.
                if (!firstPage && !this.continuous) {
                    this.basisValues.addIndex(this.endBounds.getCursor() + bottom);
                } else {
                    this.basisValues.addIndex(this.startBounds.getCursor() + bottom);
                    firstPage = false;
                }

                if (this.showValueLabels && !this.valuesAcross) {
                    int labelRow = startRow;
                    double labelY = extent.getCursor();
                    int pageStartRow = pageStart;

                    // pageStart serves as the loop index here, so after this loop it equals
                    // rowCursor.
                    for(; pageStart < this.rowCursor; ++pageStart) {
                        ObjectList valueNodes = ((ShapeNode)this.rowHeaders.elementAt(pageStart)).getChildren();

                        for(int value = 0; value < this.valueCount; ++value) {
                            ShapeNode valueNode = (ShapeNode)valueNodes.elementAt(value);
                            ShapeComponent label = valueNode.getView().copy();
                            label.setOwner(this.owner);
                            ((CellShape)label).updateCaption();
                            // The check uses pageStartRow because pageStart now moves during the
                            // loop.
                            if (this.repeatHeader && pageStartRow > 0) {
                                ((CellShape)label).setBorderParams(0, firstNesting + 1, labelRow + this.rowCount * (this.valuesAcross ? 1 : this.valueCount), 1, 1);
                            } else {
                                ((CellShape)label).setBorderParams(0, firstNesting + 1, labelRow, 1, 1);
                            }

                            ++labelRow;
                            if (this.autoSizeCols && pages.count() == 0 || this.repeatHeader) {
                                label.setY(labelY + this.colSpacingTotal);
                            } else {
                                label.setY(labelY);
                            }

                            if (this.autoSizeRows) {
                                int lastColumn = this.columnWidths.size() - 1;
                                label.setX(label.getX() + this.extraY - this.columnWidths.get(lastColumn));
                            }

                            pageItems.add(label);
                            // Only labels of rows below rowCount are copied into the repeated
                            // header set.
                            if (this.repeatHeader && pageStart < this.rowCount) {
                                repeatedItems.add(label.copy());
                            }

                            labelY += valueNode.getView().getHeight();
                        }
                    }
                }

                pages.add(pageItems);
                // Data cells are produced only when repeatHeader is set, so leadingItems otherwise
                // stays empty.
                if (dataItems.count() > 0) {
                    this.leadingItems.add(dataItems);
                }
            }
        }
    }

}
