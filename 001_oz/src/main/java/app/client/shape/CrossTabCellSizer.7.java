package app.client.shape;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.canvas.BaseCanvas;
import game.client.util.ExtentTracker;

// Layout helpers of a cross-tab cell sizer: they place the column headers and the data cells,
// fit row heights and column widths, and stretch cells to cover the sums of their groups.
public class CrossTabCellSizer extends ShapeContext {
	private BaseCanvas canvasSource;
	private int fixedRowCount;
	private int valueCount;
	private ObjectList resultRows;
	private ObjectList extraBlocks;
	private ObjectList columnBlocks;
	private int columnOffset;
	private int rowCount;
	private int cellCols;
	private ExtentTracker startBounds;
	private ExtentTracker endBounds;
	protected boolean withFixedCells;
	protected boolean valueHeaders;
	protected boolean valuesAcross;
	private double baseOffset;
	private double groupOffset;
	private boolean continuous;
	private boolean isRightToLeft;
	private ObjectList cells;
	private ObjectList rowHeaders;
	private ObjectList colHeaders;
	private IntList colLayout;
	private int blockRows;
	private int blockCols;
	private int rowCursor;
	private int colCursor;
	protected boolean dummyEnabled;
	private boolean dummyChk;
	private boolean autoSize2;
	private boolean autoSizeRows;
	private boolean autoSizeCols;
	private boolean balanceEnds;
	private DoubleArray colSizes = new DoubleArray();
	private double extraY;
	private double colSpacingTotal;

	/** Lays out the column headers in segments that fit the available width, one list of shapes per segment. */
	private ObjectList layoutSegments (
			final ShapeTree structure,
			final int xIndex,
			final int ySize,
			final int structDepth) {
		colCursor = 0;
		final var tree = new ObjectList(ObjectList.class);
		var spanFinished = new ObjectList(ShapeComponent.class);
		this.extraBlocks = new ObjectList(ObjectList.class);
		var headerLevel = 0;
		var valueSpan = 1;
		var valueOffset = 0;
		var valueStep = 1;
		if (this.valuesAcross) {
			valueStep = this.valueCount;
		}
		var columnDepth = ((ShapeNode) this.colHeaders.get(this.colCursor)).getNestingLevel();

		var outerTracker = new ExtentTracker();
		// Width taken by the fixed cell columns
		double bandWidth = 0;
		// Number of value columns per header column. It is valueCount when the values run across,
		// otherwise 1.
		var dataSizeHorizontal = this.valuesAcross ? this.valueCount : 1;
		// bandWidth adds up the widths of the fixed columns in the first cell row. Continuation
		// segments start after this band, because the fixed cells are repeated in front of them.
		for (var i = 0; i < this.cellCols; i++) {
			for (var j = 0; j < dataSizeHorizontal; j++) {
				bandWidth += ((ShapeComponent) this.cells.item(this.valueCount * i + j)).getWidth();
			}
		}

		do {
			// The first segment starts at baseOffset within startBounds. Later segments start
			// after endBounds, moved past the fixed band when there is one. In continuous mode
			// they also keep the start cursor and start limit.
			if ((this.colCursor == 0) && (valueOffset == 0)) {
				outerTracker.setCursor(this.startBounds.getCursor());
				outerTracker.setEnd(this.startBounds.getEnd());
				outerTracker.setStart(this.baseOffset);
				outerTracker.setLimit(this.startBounds.getLimit());
			} else if (this.continuous && (valueOffset == 0)) {
				outerTracker.setCursor(this.startBounds.getCursor());
				outerTracker.setEnd(this.startBounds.getEnd());
				if (this.withFixedCells) {
					outerTracker.setStart(this.endBounds.getStart() + this.baseOffset + bandWidth);
				} else {
					outerTracker.setStart(this.endBounds.getStart());
				}
				outerTracker.setLimit(this.startBounds.getLimit());
			} else {
				outerTracker.setCursor(this.endBounds.getCursor());
				outerTracker.setEnd(this.endBounds.getEnd());
				if (this.withFixedCells) {
					outerTracker.setStart(this.endBounds.getStart() + this.baseOffset + bandWidth);
				} else {
					outerTracker.setStart(this.endBounds.getStart());
				}
				outerTracker.setLimit(this.endBounds.getLimit());
			}
			if (this.colCursor >= this.blockCols) return tree;

			var k = this.colCursor;
			var arrNew = new ObjectList(ShapeComponent.class);
			var arrNew2 = new ObjectList(ShapeComponent.class);
			ShapeNode item = structure.getRoot();
			clearRightPositions(item);
			// =============== Compute forward
			var largest = outerTracker.getStart();
			int columns;
			// A segment that starts a new block is fitted without pilot. The others are only
			// counted, so their headers keep their sizes.
			if (((this.colCursor == 0) || this.continuous) && (valueOffset == 0)) {
				columns = fitBackward(this.colCursor, outerTracker.getExtent() - this.startBounds.getStart(), false);
			} else {
				columns = countFittingBackward(this.colCursor, outerTracker.getExtent());
			}
			var notEnough = false;
			// Forcing at least one column makes sure colCursor always moves forward and the loop
			// ends. When nothing fits even on the very first segment, notEnough makes the loop
			// below stop at once.
			if (columns == 0)
				if ((this.colCursor == 0) && (valueOffset == 0)) {
					notEnough = true; // We don't fit at all, to not wrap infinitely we stop.
					columns = 1;
				} else {
					columns = 1;
				}

			// =============== Place forward iteratively
			boolean flag3 = true;
			for (var i = 0; i < columns; i++) {
				this.monitor.checkCanceled();
				var headerOffset = 0.0D;
				var breakRow = false;
				item = (ShapeNode) this.colHeaders.get(this.colCursor);
				largest = largest + item.getRight();

				// If there is no room left for that level stop laying out further
				if (notEnough
					|| ((valueOffset == 0) && (this.colCursor == 0) && (item.getRight() > this.startBounds.getExtent() - this.baseOffset))) {
					valueOffset = 1;
					this.colLayout.add(0);
					break;
				}
				valueOffset = 0;

				// Update the parents, we might only get a part of the parent each step
				item.growParentHeight(
					item.getRight(), (this.colCursor - k) * valueStep + xIndex, valueStep
				);

				// Automatic size column groups to fit their sub-labels
				if (this.autoSizeCols) accumulateRight(item);

				// Layout the header
				var comp = item.getView().copy();
				comp.setOwner(this.owner);
				// From the second segment on, the header copies saved from the fixed columns are
				// added once at the front of the segment.
				if (this.withFixedCells && (k > 0) && flag3 && (spanFinished.size() > 0)) {
					arrNew.addAll(spanFinished);
					flag3 = false;
				}

				if (!item.isHidden()) {
					if ((this.autoSizeRows && (tree.size() == 0)) || this.withFixedCells) {
						comp.setX(largest - comp.getWidth() + this.extraY);
					} else {
						comp.setX(largest - comp.getWidth());
					}
					if (this.autoSizeCols) {
						var nestingLevel = item.getNestingLevel();
						for (var n = 0; n < nestingLevel; ++n) {
							headerOffset += this.colSizes.get(n);
						}
						comp.setY(comp.getY() + headerOffset);
						// Autosize header children to fill the column header area
						if (item.getLevel() == 2) {
							double levelSum = 0;
							for (var n = 0; n < item.getNestingLevel(); n++) {
								levelSum += this.colSizes.get(n);
							}
							if (!this.valuesAcross && this.valueHeaders) {
								var idx = this.colSizes.count() - 1;
								levelSum += this.colSizes.get(idx);
							}
							comp.setHeight(comp.getHeight() + (this.colSpacingTotal - levelSum));
						}
					}
					if (item.getLevel() == 1) {
						((PivotField) comp).setBandName(item.getName());
						// From the second segment on, the column index moves right by cellCols *
						// dataSizeHorizontal, because the fixed columns come first.
						if (k > 0) {
							((CellShape) comp).setBorderParams(
								0,
								(this.colCursor - k) * valueStep + xIndex + (this.cellCols * dataSizeHorizontal),
								item.getNestingLevel(), valueStep, 1
							);
						} else {
							((CellShape) comp).setBorderParams(
								0,
								(this.colCursor - k) * valueStep + xIndex,
								item.getNestingLevel(), valueStep, 1
							);
						}
					} else {
						((CellShape) comp).updateCaption();
						final var level = item.getNestingLevel();
						if (k > 0) {
							((CellShape) comp).setBorderParams(
								0,
								(this.colCursor - k) * valueStep + xIndex + (this.cellCols * dataSizeHorizontal),
								level, valueStep, structDepth - level
							);
						} else {
							((CellShape) comp).setBorderParams(
								0,
								(this.colCursor - k) * valueStep + xIndex,
								level, valueStep, structDepth - level
							);
						}
					}

					if (this.autoSize2) {
						var lcb = new IntRef(0);
						var x = ShapeNode.sumChainRight(item, item.getLeft(), lcb);
						// When the chain of sums is taller than this header, the header grows
						// upward. Its span starts lcb rows earlier and covers lcb more rows.
						if (x > item.getLeft()) {
							// Stretch the header over the rows its chain spans
							comp.setY(comp.getY() - x + item.getLeft());
							comp.setHeight(x);
							((CellShape) comp).getSpan().row -= lcb.value;
							((CellShape) comp).getSpan().rowSpan += lcb.value;
						}
					}
					arrNew.add(comp);

					// Factor out the last column
					if (this.withFixedCells) if (
						(k == 0) && (this.cellCols - 1 == i) &&
						(arrNew.size() > 0)
					) spanFinished.addAll(arrNew);
				}

				// Layout the cells
				if (this.withFixedCells) {
					var nextY = 0.0D;
					for (var j = 0; j < this.rowCount; ++j) {
						var p = largest - comp.getWidth();
						for (var l = 0; l < this.valueCount; ++l) {
							// The cell for row j, column colCursor and value l. It is shifted by
							// the same fixed-column offset as the headers when k > 0.
							final var cap = (ShapeItem) this.cells.item(this.blockCols * this.valueCount * j + this.valueCount * this.colCursor + l);
							final var view = cap.copy();
							view.setOwner(this.owner);
							if (this.valuesAcross) {
								view.setX(p);
								p += view.getWidth();
								// The first row starts at groupOffset, and each later row starts
								// below the bottom of the last value cell of the row before it.
								if (j > 0) {
									view.setY(nextY);
								} else {
									view.setY(this.groupOffset);
								}
								if (l == this.valueCount - 1) {
									nextY = view.getY() + view.getHeight();
								}

								// Again as we have multiple value columns
								if (k > 0) {
									((CellShape) view).setBorderParams(0,
										xIndex + (this.colCursor - k) * this.valueCount + (this.cellCols * this.valueCount) + l,
										j + ySize, 1, 1
									);
								} else {
									((CellShape) view).setBorderParams(0,
										xIndex + (this.colCursor - k) * this.valueCount + l,
										j + ySize, 1, 1
									);
								}
							} else {
								view.setX(p);
								if (j > 0) {
									view.setY(nextY);
								}
								nextY = view.getY() + view.getHeight();

								// Again as we have multiple value rows
								if (k > 0) {
									((CellShape) view).setBorderParams(0,
										xIndex + (this.colCursor - k) + (this.cellCols * dataSizeHorizontal),
										j * this.valueCount + ySize + l, 1, 1
									);
								} else {
									((CellShape) view).setBorderParams(0,
										xIndex + (this.colCursor - k) * dataSizeHorizontal,
										j * this.valueCount + ySize + l, 1, 1
									);
								}
							}
							arrNew2.add(view);
						}
					}
				}
				++this.colCursor;

				// If instructed we start a new row
				if ((item.isBreakAfter()) && (i < columns - 1)) {
					if ((this.autoSizeRows && (tree.size() == 0)) || this.withFixedCells) {
						breakRow = item.layoutRightward(outerTracker, largest + this.extraY, arrNew, this.isRightToLeft, this.autoSize2, dataSizeHorizontal, (k > 0) ? this.cellCols : 0);
						if (this.withFixedCells && this.cellCols > 0 && this.cellCols >= this.colCursor) {
							breakRow = item.layoutRightward(outerTracker, largest + this.extraY, spanFinished, this.isRightToLeft, this.autoSize2);
						}
					} else {
						breakRow = item.layoutRightward(outerTracker, largest, arrNew, this.isRightToLeft, this.autoSize2);
					}
				}
				if (breakRow) {
					break;
				}
			}

			// Column header labels and measures
			if (valueOffset != 0) {
				tree.add(arrNew);
			} else {
				// Column group header
				if ((this.autoSizeRows && (tree.size() == 0)) || this.withFixedCells) {
					item.placeRightward(outerTracker, largest + this.extraY, arrNew, this.autoSize2, dataSizeHorizontal, (k > 0) ? this.cellCols : 0);
				} else {
					item.placeRightward(outerTracker, largest, arrNew, this.autoSize2, dataSizeHorizontal, (k > 0) ? this.cellCols : 0);
				}

				// After the number of columns placed adjust the following
				this.colLayout.add(this.colCursor - k);
				// When the values run across and have headers, one value header is placed under
				// each column group, side by side from the segment start.
				if ((this.valueHeaders) && this.valuesAcross) {
					var nextX = outerTracker.getStart();
					var j = xIndex;
					for (var l = k; l < this.colCursor; ++l) {
						final var childA = ((ShapeNode) this.colHeaders.get(l)).getChildren();
						for (var l2 = 0; l2 < this.valueCount; ++l2) {
							final var child = (ShapeNode) childA.get(l2);
							final var view = child.getView();
							final var comp2 = view.copy();
							comp2.setOwner(this.owner);

							// Layout the headers
							((CellShape) comp2).updateCaption();

							// Label each measure header for each column group
							if (this.withFixedCells && (l > this.cellCols) && (l > columns)) {
								((CellShape) comp2).setBorderParams(0,
									j + (this.cellCols * dataSizeHorizontal),
									columnDepth + 1, 1, 1
								);
							} else {
								((CellShape) comp2).setBorderParams(0, j, columnDepth + 1, 1, 1);
							}
							++j;
							if ((this.autoSizeRows && (tree.size() == 0)) || this.withFixedCells) {
								comp2.setX(nextX + this.extraY);
							} else {
								comp2.setX(nextX);
							}

							// Broaden measures to fill the table
							if (this.autoSizeCols) {
								final var idx = this.colSizes.count() - 1;
								comp2.setY(comp2.getY() + this.colSpacingTotal - this.colSizes.get(idx));
							}
							arrNew.add(comp2);
							// Value headers of the fixed columns are copied for the repeated band.
							if (this.withFixedCells) {
								if (l < this.cellCols) {
									spanFinished.add(comp2.copy());
								}
							}
							nextX += child.getView().getWidth();
						}
					}
				}
				tree.add(arrNew);
				if (arrNew2.size() > 0) {
					this.extraBlocks.add(arrNew2);
				}
			}
		} while (true);
	}

	/** Given the row and column band layout the fixed cells. */
	private void buildGrid (final int columnDepth, final int row) {
		if ((this.withFixedCells)
			&& ((this.rowCount != 0) || (this.cellCols != 0))) {

			this.columnBlocks = new ObjectList(ShapeComponent.class);
			double nextY;
			nextY = this.groupOffset;
			for (var j = 0; j < this.rowCount; ++j) {
				var p = 0.0D;
				var rowOffset = 0.0D;
				for (var k = 0; k < this.cellCols; ++k) {
					rowOffset = 0.0D;
					for (var l = 0; l < this.valueCount; ++l) {
						var cell
							= (ShapeItem) this.cells.item(this.blockCols * this.valueCount * j + this.valueCount * k + l);
						var view = cell.copy();
						view.setOwner(this.owner);
						if (this.valuesAcross) {
							if (k > 0) {
								view.setX(p);
							}
							p = view.getX() + view.getWidth();

							// Last value column defines the next row offset
							if (j > 0) {
								view.setY(nextY);
							}
							// Only the last value cell of the last fixed column moves nextY down
							// to the next row.
							if ((k == this.cellCols - 1) && (l == this.valueCount - 1)) {
								nextY = view.getY() + view.getHeight();
							}

							((CellShape) view).setBorderParams(0, k * this.valueCount + columnDepth + l, j + row, 1, 1);
						} else {
							if (k > 0) {
								view.setX(p);
							}
							if (l == this.valueCount - 1) {
								p = view.getX() + view.getWidth();
							}

							// Value rows stack below each other
							if (j > 0) {
								view.setY(rowOffset + nextY);
								rowOffset += view.getHeight();
							}
							if ((k == this.cellCols - 1) && (l == this.valueCount - 1)) {
								nextY = view.getY() + view.getHeight();
							}

							// Again as we have multiple value rows
							((CellShape) view).setBorderParams(0, k + columnDepth, j * this.valueCount + row + l, 1, 1);
						}
						this.columnBlocks.add(view);
					}
				}
			}
		}
	}

	/**
	 * Clears the fitted heights and row spans of all inner nodes, so a new fit starts from zero.
	 * Leaves are skipped. An index of -1 marks a span as not placed.
	 */
	private void clearLeftPositions (final ShapeNode tree) {
		final var arr = tree.getChildren();
		for (var i = 0; i < arr.size(); ++i) {
			final ShapeNode child = (ShapeNode) arr.get(i);
			if (child.hasNoChildren()) {
			} else {
				child.setLeft(0.0);
				final var shapeView = child.getView();
				final var bs = shapeView.getSpan();
				if (bs != null) {
					bs.index = -1;
					bs.row = 0;
					bs.rowSpan = 0;
				}
				clearLeftPositions(child);
			}
		}
	}

	/**
	 * Clears widths and column spans in the same way as clearLeftPositions.
	 */
	private void clearRightPositions (final ShapeNode tree) {
		final var arr = tree.getChildren();
		for (var i = 0; i < arr.size(); ++i) {
			final ShapeNode child = (ShapeNode) arr.get(i);
			if (child.hasNoChildren()) {
			} else {
				child.setRight(0.0);
				final var shapeView = child.getView();
				final var bs = shapeView.getSpan();
				if (bs != null) {
					bs.index = -1;
					bs.column = 0;
					bs.columnSpan = 0;
				}
				clearRightPositions(child);
			}
		}
	}

	private int countFittingForward (final int startIndex, final double sizeRemaining) {
		return fitForward(startIndex, sizeRemaining, true);
	}

	/**
	 * The vertical counterpart of fitBackward. It fits row headers into a height, uses left
	 * instead of right and colSpacingTotal instead of extraY, and scales cell heights.
	 */
	private int fitForward (final int startIndex, double sizeRemaining, final boolean pilot) {
		if ((this.autoSizeCols && (startIndex == 0)) || this.withFixedCells) {
			sizeRemaining -= this.colSpacingTotal;
		}
		var i = startIndex;
		var fittingCount = 0;
		var numPlaced = 0;
		ShapeNode lastParent = null;

		// Predict how much fits
		while (i < this.blockRows) {
			// With dummyEnabled set and dummyChk clear, one row is counted and the fit stops.
			if ((!this.dummyEnabled) || this.dummyChk) {} else {
				++fittingCount;
				break;
			}

			final var itemStart = (ShapeNode) this.rowHeaders.get(i);
			final var sview = itemStart.getView();
			var cb = sview.getHeight();

			// Compute forward, we might look ahead and pull a levels final field
			var span = 1;
			var currentLevel = -1;
			ShapeNode item2 = itemStart;
			for (; ; item2 = item2.getParent()) {
				if (item2.isCollapsed()) {
					currentLevel = item2.getNestingLevel();
					break;
				} else if (item2.isFinished()) {
					break;
				}
			}
			double shiftSourceWidth = cb;
			while ((currentLevel > -1) && (this.rowHeaders.length() > i + span)) {
				final var next = (ShapeNode) this.rowHeaders.item(i + span);
				final var nsview = next.getView();
				var lcb = nsview.getHeight();
				var next2 = next;
				while (next2.getNestingLevel() != currentLevel) {
					if (next2.isFinished()) break; else next2 = next2.getParent();
				}
				if (next2 != item2) break;
				shiftSourceWidth += lcb;

				// The first one doesn't fit
				if ((shiftSourceWidth > sizeRemaining) && (numPlaced == 0)) {
					if (pilot) return span;
					return 0;
				}
				++span;
			}
			if (cb < shiftSourceWidth) cb = shiftSourceWidth;
			// Honor the sum length on the level
			var shiftDestWidth = cb;
			final var parentStart = itemStart.getParent();
			// Same ancestor sum test as for columns, using the heights already placed, which are
			// stored through setLeft.
			if (!this.balanceEnds || (lastParent == parentStart))
				{}
			else {
				lastParent = parentStart;
				for (var iter = parentStart; !iter.isFinished(); iter = iter.getParent()) {
					shiftSourceWidth = iter.getWeight();
					if (shiftSourceWidth > shiftDestWidth) {
						for (var j = OZ.maxInt(iter.getStart(), startIndex); j < i; ++j) {
							final var item_horz_child = (ShapeNode) this.rowHeaders.item(j);
							shiftSourceWidth = shiftSourceWidth - item_horz_child.getLeft();
						}
						if (shiftSourceWidth > shiftDestWidth) { shiftDestWidth = shiftSourceWidth; }
					}
				}
				if (shiftDestWidth > sizeRemaining) { return fittingCount; }
			}
			if (cb > sizeRemaining) { return fittingCount; }

			// See if an entire sum length fits, do so even if we have too less here
			if (!this.balanceEnds || (numPlaced != 0)) {} else {
				final var left = cb;
				cb = left;
				for (var iter = itemStart.getParent(); !iter.isFinished(); iter = iter.getParent()) {
					shiftDestWidth = iter.getWeight();
					if (shiftDestWidth > cb) {
						var start2 = OZ.maxInt(iter.getStart(), startIndex);
						var endDefine = iter.getEnd();

						// See how much we actually can get
						var shiftWidth = 0.0D;
						var backwards = start2 + 1;
						while (backwards <= endDefine) {
							final var item_horz_child = (ShapeNode) this.rowHeaders.item(backwards);
							shiftWidth += item_horz_child.getLeft();
							if (shiftWidth + left > sizeRemaining) {
								shiftWidth = shiftWidth - item_horz_child.getLeft();
								break;
							}
							++backwards;
						}
						shiftDestWidth = shiftDestWidth - shiftWidth;
						if (shiftDestWidth > cb) { cb = shiftDestWidth; }
					}
				}
				if (cb > left) {
					// Fix the cell heights to fit the sub level
					if (!this.valuesAcross) {
						// A leaf cell for each measure and column
						var im = 0.0;
						if (this.valueHeaders) {
							final var isHeaders = itemStart.getChildren();
							for (var im_0 = 0; im_0 < this.valueCount; ++im_0) {
								final var item_horz_child = (ShapeNode) isHeaders.item(im_0);
								final CellShape shapeView = item_horz_child.getView();
								im += shapeView.getHeight();
							}
							// Heights keep their ratio. For example, 20 and 20 with cb 60 become
							// 30 and 30. A zero total skips the scaling.
							if (im > 0.0) {
								for (var im_0 = 0; im_0 < this.valueCount; ++im_0) {
									final var item_horz_child = (ShapeNode) isHeaders.item(im_0);
									final CellShape headerView = item_horz_child.getView();
									var idp_0 = headerView.getHeight() * cb / im;
									headerView.setHeight(idp_0);
									for (var im_1 = 0; im_1 < this.blockCols; ++im_1) {
										final var avl = (ShapeItem) this.cells.item(this.blockCols * this.valueCount * i + this.valueCount * im_1 + im_0);
										avl.setHeight(idp_0);
									}
								}
							}
						} else {
							if (this.blockRows > 0) {
								// Every group has data cells for every leaf node, this is one row
								for (var im_0 = 0; im_0 < this.valueCount; ++im_0) {
									final var avl = (ShapeItem) this.cells.item(this.blockCols * this.valueCount * i + im_0);
									im += avl.getHeight();
								}
								if (im > 0.0) {
									// Either extend or shrink the fields
									for (var im_0 = 0; im_0 < this.valueCount; ++im_0) {
										final var avl = (ShapeItem) this.cells.item(this.blockCols * this.valueCount * i + im_0);
										var idp_0 = avl.getHeight() * cb / im;
										for (var im_1 = 0; im_1 < this.blockCols; ++im_1) {
											final var avl2 = (ShapeItem) this.cells.item(this.blockCols * this.valueCount * i + this.valueCount * im_1 + im_0);
											avl2.setHeight(idp_0);
										}
									}
								}
							}
						}
					} else {
						for (var im_0 = 0; im_0 < this.valueCount; ++im_0) {
							for (var im_1 = 0; im_1 < this.blockCols; ++im_1) {
								final var avl = (ShapeItem) this.cells.item(this.blockCols * this.valueCount * i + this.valueCount * im_1 + im_0);
								avl.setHeight(cb);
							}
						}
					}

					// Stores the grown height on the header so later sum checks use it.
					itemStart.setLeft(cb);
				}
			}

			// Subtract the placed height from what is left
			final var bn = 10000.0D;
			sizeRemaining = (sizeRemaining - cb) * bn / bn;

			// Go for the next one
			fittingCount = fittingCount + span;
			i = i + span;
			++numPlaced;
		}
		return fittingCount;
	}

	private int countFittingBackward(int startIndex, double sizeRemaining) {
		return fitBackward(startIndex, sizeRemaining, true);
	}

	/**
	 * Decides how many column headers, counted from startIndex, fit into sizeRemaining, and
	 * returns that count. The count can be larger than the number of loop passes because a
	 * collapsed level is taken as one group. When pilot is false the caller gets 0 if the first
	 * group does not fit; when pilot is true it gets that group's length, so a layout pass can
	 * still move on. Unless pilot is set, widths are written to the headers and cells along the
	 * way.
	 */
	private int fitBackward (final int startIndex, double sizeRemaining, final boolean pilot) {
		// Room taken by the row header area (extraY) is only left out on the first segment, or in
		// every segment when fixed cells are repeated in front of each one.
		if ((this.autoSizeRows && (startIndex == 0)) || this.withFixedCells) {
			sizeRemaining -= this.extraY;
		}
		var i = startIndex;
		var fittingCount = 0;
		var numPlaced = 0;
		ShapeNode lastParent = null;
		while (i < this.blockCols) {
			// With dummyEnabled and dummyChk both set, one column is counted and the fit stops.
			// fitForward uses the opposite dummyChk test.
			if ((!this.dummyEnabled) || (!this.dummyChk)) {} else {
				++fittingCount;
				break;
			}
			final var itemStart = (ShapeNode) this.colHeaders.get(i);
			final var sview = itemStart.getView();
			var cb = sview.getWidth();
			var span = 1;
			var currentLevel = -1;

			// Find the level for which we look for the width
			ShapeNode item2 = itemStart;
			// Walks up to the first collapsed ancestor. Its nesting level marks the group whose
			// following headers must stay together with this one. If a finished node is reached
			// first, currentLevel stays -1 and the group is a single column.
			for (; ; item2 = item2.getParent()) {
				if (item2.isCollapsed()) {
					currentLevel = item2.getNestingLevel();
					break;
				} else if (item2.isFinished()) {
					break;
				}
			}

			// Compute forward for this level, we might look ahead and pull one levels final field
			var shiftSourceWidth = cb;
			// Adds the widths of the following headers that share the same collapsed ancestor. The
			// loop stops at the first header under a different ancestor.
			while ((currentLevel > -1) && (this.colHeaders.length() > i + span)) {
				final var next2 = (ShapeNode) this.colHeaders.item(i + span);
				final var nsview = next2.getView();
				var lcb = nsview.getWidth();
				var next = next2;
				while (next.getNestingLevel() != currentLevel)
					if (next.isFinished()) break; else next = next.getParent();
				if (next != item2) break;
				shiftSourceWidth += lcb;

				// The first one doesn't fit
				if ((shiftSourceWidth > sizeRemaining) && (numPlaced == 0)) {
					if (pilot) return span;
					return 0;
				}
				++span;
			}

			// Head level maximum width
			if (cb < shiftSourceWidth) cb = shiftSourceWidth;
			// Honor the sum length on the level
			var shiftDestWidth = cb;
			final var parentStart = itemStart.getParent();
			// For each new parent, the widest sum an ancestor still needs is its weight less the
			// widths already placed since startIndex. For example, a weight of 120 with 50 already
			// placed leaves 70. If that does not fit, the segment ends here, so a sum is not split
			// with too little room.
			if (!this.balanceEnds || (lastParent == parentStart))
				{}
			else {
				lastParent = parentStart;
				for (var iter = parentStart; !iter.isFinished(); iter = iter.getParent()) {
					shiftSourceWidth = iter.getWeight();
					if (shiftSourceWidth > shiftDestWidth) {
						var start2 = OZ.maxInt(iter.getStart(), startIndex);
						for (var j = start2; j < i; ++j) {
							final var child2Item_horz = (ShapeNode) this.colHeaders.item(j);
							shiftSourceWidth = shiftSourceWidth - child2Item_horz.getRight();
						}
						if (shiftSourceWidth > shiftDestWidth) { shiftDestWidth = shiftSourceWidth; }
					}
				}

				// Stop if the sum line does not fit
				if (shiftDestWidth > sizeRemaining) { return fittingCount; }
			}

			// Leave if we run out of space
			if (cb > sizeRemaining) { return fittingCount; }

			// See if an entire sum length fits, do so even if we have no more space here to place
			if (!this.balanceEnds || (numPlaced != 0)) {} else {
				final var left = cb;
				cb = left;

				// From nearest parent up to the top element
				for (var iter = itemStart.getParent(); !iter.isFinished(); iter = iter.getParent()) {
					shiftDestWidth = iter.getWeight();
					if (shiftDestWidth > cb) {
						var start2 = OZ.maxInt(iter.getStart(), startIndex);
						var endDefine = iter.getEnd();

						// See how much of the sum width we can get
						var shiftWidth = 0.0D;
						var backwards = start2 + 1;
						while (backwards <= endDefine) {
							final var child2Item_horz = (ShapeNode) this.colHeaders.item(backwards);
							shiftWidth += child2Item_horz.getRight();
							if (shiftWidth + left > sizeRemaining) {
								shiftWidth -= child2Item_horz.getRight();
								break;
							}
							++backwards;
						}
						shiftDestWidth -= shiftWidth;
						if (shiftDestWidth > cb) {
							cb = shiftDestWidth;
						}
					}
				}
				// The extra width is spread over the value cells. Each cell in cells is found at
				// blockCols * valueCount * row + valueCount * column + value.
				if (cb > left) {
					// Fix the field widths to fit the sub level
					if (!this.valuesAcross) {
						for (var im = 0; im < this.valueCount; ++im) {
							for (var im_1 = 0; im_1 < this.blockRows; ++im_1) {
								final var avl = (ShapeItem) this.cells.item(this.blockCols * this.valueCount * im_1 + this.valueCount * i + im);
								avl.setWidth(cb);
							}
						}
					} else {
						// Match the parent columns to the width
						var im = 0.0D;
						if (this.valueHeaders) {
							var childX = itemStart.getChildren();
							for (var im_2 = 0; im_2 < this.valueCount; ++im_2) {
								final var child2Item_horz = (ShapeNode) childX.item(im_2);
								final CellShape child2View_horz = child2Item_horz.getView();
								im += child2View_horz.getWidth();
							}
							if (im > 0.0D) {
								// Keeps the ratio of the value widths. For example, widths 30 and
								// 10 with cb 80 become 60 and 20. When the total is 0 nothing is
								// scaled, so there is no division by zero.
								for (var im_2 = 0; im_2 < this.valueCount; ++im_2) {
									final var child2Item_horz = (ShapeNode) childX.item(im_2);
									final CellShape cellcmp = child2Item_horz.getView();
									final var ws = cellcmp.getWidth();
									var idp_0 = ws * cb / im;
									cellcmp.setWidth(idp_0);
									for (var rowIndex = 0; rowIndex < this.blockRows; ++rowIndex) {
										final var fff = (ShapeItem) this.cells.item(this.blockCols * this.valueCount * rowIndex + this.valueCount * i + im_2);
										fff.setWidth(idp_0);
									}
								}
							}
						} else {
							// Every group has data cells for every leaf node, this is one column
							if (this.blockRows > 0) {
								// Without value headers, the first row of cells gives the current
								// widths, and every row is given the same scaled widths.
								for (var im_2 = 0; im_2 < this.valueCount; ++im_2) {
									final var avl = (ShapeItem) this.cells.item(this.valueCount * i + im_2);
									final var ws = avl.getWidth();
									im += ws;
								}
								if (im > 0.0D) {
									for (var im_2 = 0; im_2 < this.valueCount; ++im_2) {
										final var avl = (ShapeItem) this.cells.item(this.valueCount * i + im_2);
										final var as = avl.getWidth();
										var idp_0 = as * cb / im;
										for (var im_3 = 0; im_3 < this.blockRows; ++im_3) {
											final var avl2 = (ShapeItem) this.cells.item(this.blockCols * this.valueCount * im_3 + this.valueCount * i + im_2);
											avl2.setWidth(idp_0);
										}
									}
								}
							}
						}
					}

					// Stores the fitted width, so the next pass over the same column and the
					// balance sums see it.
					itemStart.setRight(cb);
				}
			}

			// Scale back the width left after the layout
			final var bn = 10000.0D;
			sizeRemaining = (sizeRemaining - cb) * bn / bn;

			// Go for the next horizontally
			fittingCount = fittingCount + span;
			i = i + span;
			++numPlaced;
		}
		return fittingCount;
	}

	/** Lays out the cells for every row group and column group. */
	private void buildRows (
			final int columnDepth, final int row,
			final ObjectList idx_row1, final ObjectList idx_columnGroupNode) {
		var rowgem = 0;
		this.resultRows = new ObjectList(ObjectList.class);
		this.rowCursor = 0;
		final var sizeHolder = new StringRef(new DoubleArray());

		var mx = new ObjectList(DoubleArray.class, idx_columnGroupNode.size());
		for (var y = 0; y < idx_row1.size(); ++y) {
			var cellsRow = new ObjectList(ObjectList.class);

			this.colCursor = 0;
			for (var x = 0; x < idx_columnGroupNode.size(); ++x) {
				// We need to restore where we were if we wrap
				this.rowCursor = rowgem;
				// The first row gets no sizes. Later rows get back the sizes that the same column
				// group stored in mx for the row before.
				if (y == 0) {
					sizeHolder.value = null;
				} else {
					sizeHolder.value = mx.get(x);
				}
				layoutCells(
					y, x, cellsRow,
					columnDepth, row, idx_row1, idx_columnGroupNode, sizeHolder
				);
				mx.set(x, sizeHolder.value);
			}

			rowgem = this.rowCursor;
			this.resultRows.add(cellsRow);
		}
	}
}
