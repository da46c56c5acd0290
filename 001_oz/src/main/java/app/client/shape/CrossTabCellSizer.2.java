package app.client.shape;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.data.SortableDataSet;
import game.client.util.ExtentTracker;

public class CrossTabCellSizer extends ComponentContainer
{
	private int rowFieldCount;
	private int columnFieldCount;
	private int dataFieldCount;
	private SortableDataSet dataSet;
	private int layoutFlags;
	private int fixedRowCount;
	private int fixedColumnCount;
	private ExtentTracker firstPageExtent;
	private ExtentTracker nextPageExtent;
	protected boolean useFixedCells;
	protected boolean showDataFieldHeader;
	protected boolean dataFieldsInColumns;
	private ObjectList templateShapes;
	private double columnStartOffset;
	private double rowStartOffset;
	private boolean sameExtentOnAllPages;
	private boolean forExport;
	private ObjectList cells;
	private ObjectList rowHeaderNodes;
	private ObjectList columnHeaderNodes;
	private IntList rowIndexes;
	private IntList columnIndexes;
	private int rowCellCount;
	private int columnCellCount;
	private int rowCursor;
	private int columnCursor;
	protected boolean mergeHeaders;
	private boolean mergeColumnsFirst;
	private boolean mergeRowHeaders;
	private boolean adjustColumnWidths;
	private boolean adjustRowHeights;
	private int expandMode;
	private int borderMode;
	private int maxColumnIndex;
	private int maxRowIndex;
	private DoubleArray columnWidthDeltas = new DoubleArray();
	private DoubleArray rowHeightDeltas = new DoubleArray();
	private double columnWidthDelta;
	private double rowHeightDelta;
	private int modelIndex;
	
	public void layoutCells(ExtentTracker firstExtent, ExtentTracker nextExtent, boolean exportMode) {
		rowHeaderNodes = new ObjectList(ShapeNode.class);
		columnHeaderNodes = new ObjectList(ShapeNode.class);
		rowIndexes = new IntList();
		columnIndexes = new IntList();
		firstPageExtent = firstExtent;
		nextPageExtent = nextExtent;
		forExport = exportMode;
		ShapeTree rowTree = new ShapeTree();
		ShapeTree columnTree = new ShapeTree();
		if (!layoutPair(rowTree, columnTree)) {
			disposeTrees(rowTree, columnTree);
			return;
		}
		if (useFixedCells) {
			// fixed counts are given in top-level headers; turn them into leaf counts
			if (fixedRowCount > 0) {
				// This sums the leaves under the first fixedRowCount top-level row headers. For
				// example, two fixed headers with 3 and 2 leaves give fixedRowCount = 5.
				int leafCount = 0;
				for (int dim_cnt = 0; dim_cnt < fixedRowCount; dim_cnt++) {
					leafCount += countLeaves((ShapeNode)rowTree.getRoot().getChildren()
																				.elementAt(dim_cnt));
				}
				fixedRowCount = leafCount;
			}
			if (fixedColumnCount > 0) {
				int leafCount = 0;
				for (int dim_cnt = 0; dim_cnt < fixedColumnCount; dim_cnt++) {
					leafCount += countLeaves((ShapeNode)columnTree.getRoot().getChildren()
																				.elementAt(dim_cnt));
				}
				fixedColumnCount = leafCount;
			}
		}
		fillGrid(rowTree, columnTree);
		int rowDepth = 0;
		for (int n = 0; n < rowHeaderNodes.size(); n++) {
			rowDepth = OZ.maxInt(rowDepth,
															(((ShapeNode)rowHeaderNodes.get(n)).getDepth() + 1));
		}
		int rowLevelCount = rowDepth;
		int columnDepth = 0;
		for (int n = 0; n < columnHeaderNodes.size(); n++) {
			columnDepth = OZ.maxInt(columnDepth,
															(((ShapeNode)columnHeaderNodes.get(n)).getDepth() + 1));
		}
		int columnLevelCount = columnDepth;
		// The data field header adds one header level on the side that holds the data fields.
		// rowLevelCount and columnLevelCount keep the depth measured before that extra level.
		if (showDataFieldHeader) {
			if (dataFieldsInColumns) {
				columnDepth++;
			} else {
				rowDepth++;
			}
		}
		if (adjustColumnWidths) {
			int count = rowDepth;
			// Column width deltas get one extra slot when the first row header node is ignored, so
			// the number of deltas matches the levels that still produce cells. This line assumes
			// at least one row header node exists.
			if (((ShapeNode)rowHeaderNodes.get(0)).isIgnored()) {
				count++;
			}
			columnWidthDeltas.reserve(count);
			for (int n = 0; n < count; n++)
				columnWidthDeltas.set(n, 0.0);
			columnWidthDelta = 0.0;
		}
		if (adjustRowHeights) {
			int count = columnDepth;
			// Row height deltas get one extra slot when the first column header node is ignored,
			// mirroring the column width case. This line assumes columnHeaderNodes is not empty.
			if (((ShapeNode)columnHeaderNodes.get(0)).isIgnored())
				count++;
			rowHeightDeltas.reserve(count);
			for (int n = 0; n < count; n++)
				rowHeightDeltas.set(n, 0.0);
			rowHeightDelta = 0.0;
		}
		if (!sizeCellsToFit(rowDepth, columnDepth, rowTree, columnTree)) {
			disposeTrees(rowTree, columnTree);
			return;
		}
		if (useFixedCells && ((fixedRowCount != 0)
														|| (fixedColumnCount != 0)))
			computeSpans(rowTree, columnTree);
		ObjectList rowItems = buildLayout(rowTree, rowDepth, columnDepth,
																					rowLevelCount);
		ObjectList columnItems = layoutSegments(columnTree, rowDepth, columnDepth,
																						columnLevelCount);
		buildGrid(rowDepth, columnDepth);
		buildRows(rowDepth, columnDepth, rowItems, columnItems);
		disposeTrees(rowTree, columnTree);
		// Once the rows are built, the links from each cell back to its tree nodes are cleared
		// before the list is emptied, so no cell keeps the disposed trees alive.
		for (int n = 0, cell_cnt = cells.count();
					n < cell_cnt; n++) {
			CrossTabCell ctab_cell
				= (CrossTabCell)cells.elementAt(n);
			ctab_cell.rowNode = null;
			ctab_cell.columnNode = null;
		}
		cells.clear();
	}
	
	// Checks that the fixed row and column cells leave room for the other cells on every page.
	public void computeSpans(ShapeTree rowTree, ShapeTree columnTree) {
		columnCursor = 0;
		rowCursor = 0;
		int perRow = 0;
		int stride = 0;
		int fitted = 0;
		ExtentTracker extent = new ExtentTracker();
		double fixedWidth = 0.0D;
		// When data fields run along the columns, each fixed column holds dataFieldCount cells
		// side by side, and all of their widths are added.
		int fieldsPerColumn = dataFieldsInColumns ? dataFieldCount : 1;
		for (int col = 0; col < fixedColumnCount; col++)
			for (int field = 0; field < fieldsPerColumn; field++)
				fixedWidth += ((CrossTabCell)cells
										.elementAt(
												dataFieldCount * col
												+ field))
										.getWidth();
		// This walks the columns page by page. The first page starts at columnStartOffset, and
		// later pages start after the repeated fixed columns. A page that fits no column turns off
		// fixed columns and stops the walk.
		for (; (fixedColumnCount > 0) && (columnCursor < columnCellCount); columnCursor += fitted) {
			if (columnCursor == 0) {
				extent.setCursor(firstPageExtent.getCursor());
				extent.setEnd(firstPageExtent.getEnd());
				extent.setStart(columnStartOffset);
				extent.setLimit(firstPageExtent.getLimit());
			} else if (sameExtentOnAllPages) {
				extent.setCursor(firstPageExtent.getCursor());
				extent.setEnd(firstPageExtent.getEnd());
				if (useFixedCells)
					extent.setStart(nextPageExtent.getStart()
																+ columnStartOffset + fixedWidth);
				else
					extent.setStart(nextPageExtent.getStart());
				extent.setLimit(firstPageExtent.getLimit());
			} else {
				extent.setCursor(nextPageExtent.getCursor());
				extent.setEnd(nextPageExtent.getEnd());
				if (useFixedCells)
					extent.setStart(nextPageExtent.getStart()
																+ columnStartOffset + fixedWidth);
				else
					extent.setStart(nextPageExtent.getStart());
				extent.setLimit(nextPageExtent.getLimit());
			}
			// On the first page, or when every page uses the first page's extent, the width is
			// measured relative to the first page's start. Other pages use the full extent as
			// given.
			if ((columnCursor == 0) || sameExtentOnAllPages)
				fitted = countFittingBackward(columnCursor, extent.getExtent()
																						- firstPageExtent.getStart());
			else {
				fitted = countFittingBackward(columnCursor, extent.getExtent());
			}
			if (fitted < 1) {
				fixedColumnCount = 0;
				OZ.SEND_ERROR(
										"CrossTab Error: Can't display column cells because Fixed column cell size is too big!!");
				break;
			}
		}
		double fixedHeight = 0.0D;
		if (dataFieldsInColumns) {
			perRow = 1;
			stride = dataFieldCount;
		} else {
			perRow = dataFieldCount;
			stride = 1;
		}
		// Cells are stored row by row, so the cell at the top of a row sits columnCellCount *
		// stride entries after the one above it. For example, with 4 column cells, 2 data fields
		// in rows and stride 1, fixed row 1 with field 0 is at index 4 * 1 * (1*2+0) = 8.
		for (int row = 0; row < fixedRowCount; row++)
			for (int field = 0; field < perRow; field++)
				fixedHeight += ((CrossTabCell)cells
										.elementAt(
												columnCellCount * stride
												* (row * perRow
														+ field)))
										.getHeight();
		for (; (fixedRowCount > 0) && (rowCursor < rowCellCount); rowCursor += fitted) {
			if (rowCursor == 0) {
				extent.setStart(firstPageExtent.getStart());
				extent.setLimit(firstPageExtent.getLimit());
				extent.setCursor(rowStartOffset);
				extent.setEnd(firstPageExtent.getEnd());
			} else if (sameExtentOnAllPages) {
				extent.setStart(firstPageExtent.getStart());
				extent.setLimit(firstPageExtent.getLimit());
				if (useFixedCells)
					extent.setCursor(rowStartOffset + fixedHeight);
				else {
					extent.setCursor(0.0D);
				}
				extent.setEnd(firstPageExtent.getEnd());
			} else {
				extent.setStart(nextPageExtent.getStart());
				extent.setLimit(nextPageExtent.getLimit());
				if (useFixedCells)
					extent.setCursor(rowStartOffset + fixedHeight);
				else {
					extent.setCursor(0.0D);
				}
				extent.setEnd(nextPageExtent.getEnd());
			}
			// A zero page end means there is no vertical room to fill, so the row walk stops
			// without an error.
			if (extent.getEnd() == 0.0D)
				break;
			if ((rowCursor == 0) || sameExtentOnAllPages)
				fitted = countFittingForward(rowCursor, extent.getSpan()
																					- firstPageExtent.getCursor());
			else {
				fitted = countFittingForward(rowCursor, extent.getSpan()
																					- nextPageExtent.getCursor());
			}
			// If not even one row fits beside the fixed rows, fixed rows are turned off so the
			// body can still be shown.
			if (fitted < 1) {
				fixedRowCount = 0;
				OZ.SEND_ERROR(
										"CrossTab Error: Can't display row cells because fixed row cell size is too big!!");
				break;
			}
		}
		// Both cursors are reset so that later layout passes start from the first row and column
		// again.
		columnCursor = 0;
		rowCursor = 0;
	}
	
	// Copies the template shapes into the given list, moved into the extent and placed on the grid.
	private void placeCells(ExtentTracker extent, ObjectList placedShapes,
													int rowIndex, int columnIndex, int gridIndex, int columnSpan,
													int rowSpan, DoubleArray columnEdges) {
		// These maximums are reset on every call and are not updated anywhere in this method.
		maxRowIndex = Integer.MIN_VALUE;
		maxColumnIndex = Integer.MIN_VALUE;
		for (int n = 0; n < templateShapes.size(); n++) {
			CrossTabShape shape = (CrossTabShape)((CrossTabShape)templateShapes.get(n))
																							.duplicate();
			shape.setOwner(owner);
			if (adjustRowHeights) {
				// In mode 3 each template shape gets its own row height delta, so a shape is moved
				// down by the sum of the deltas of the shapes before it. For example, deltas of 2
				// and 3 move the third shape down by 5.
				if (expandMode == 3) {
					double offset = 0.0D;
					for (int m = 0; m < n; m++)
						offset += rowHeightDeltas.get(m);
					shape.setY(shape.getY() + extent.getCursor() + offset);
				} else {
					shape.setY(shape.getY() + extent.getCursor());
				}
				switch (expandMode) {
					case 1:
					case 2:
						shape.setHeight(shape.getHeight() + rowHeightDelta);
						break;
					case 3:
						shape.setHeight(shape.getHeight() + rowHeightDeltas.get(n));
						break;
					default:
						break;
				}
			} else
				shape.setY(shape.getY() + extent.getCursor());
			if (adjustColumnWidths) {
				// Mode 2 does the same along x, using the column width deltas.
				if (expandMode == 2) {
					double offset = 0.0D;
					for (int m = 0; m < n; m++) {
						offset += columnWidthDeltas.get(m);
					}
					shape.setX(shape.getX() + extent.getStart() + offset);
				} else {
					shape.setX(shape.getX() + extent.getStart());
				}
				switch (expandMode) {
					case 1:
					case 3:
						shape.setWidth(shape.getWidth() + columnWidthDelta);
						break;
					case 2:
						shape.setWidth(shape.getWidth() + columnWidthDeltas.get(n));
						break;
					default:
						break;
				}
			} else
				shape.setX(shape.getX() + extent.getStart());
			shape.updateBounds();
			// The grid position depends on the mode. Mode 1 gives the whole span to every shape,
			// mode 2 lays the shapes out as one column each, and mode 3 lays them out as one row
			// each. Any other mode leaves the grid position unset.
			switch (expandMode) {
				case 1:
					shape.setGridPosition(gridIndex, 0, 0, columnSpan, rowSpan);
					break;
				case 2:
					shape.setGridPosition(gridIndex, n, 0, 1, rowSpan);
					break;
				case 3:
					shape.setGridPosition(gridIndex, 0, n, columnSpan, 1);
					break;
				default:
					break;
			}
			CrossTabShape placed = shape;
			// Mode 1 copies the container's top and left edge styling only onto cells on the outer
			// edge of the table. Mode 2 copies it onto the top and left edge of every cell block.
			if (borderMode != 0) {
				if (borderMode == 1) {
					// only the outer edge of the whole table
					if ((shape.getGridBounds().top == 0) && (rowIndex == 0)) {
						shape.setOffsetsA(getOffsetsA());
						shape.setHandleA(getHandleA());
						shape.setScaleX(getScaleX());
						if ((shape.getGridBounds().left == 0)
								&& (columnIndex == 0))
							shape.setTopBorder(getTopBorder());
					}
					if ((shape.getGridBounds().left == 0) && (columnIndex == 0)) {
						shape.setOffsetsB(getOffsetsB());
						shape.setHandleB(getHandleB());
						shape.setScaleY(getScaleY());
					}
				} else if (borderMode == 2) {
					if (shape.getGridBounds().top == 0) {
						shape.setOffsetsA(getOffsetsA());
						shape.setHandleA(getHandleA());
						shape.setScaleX(getScaleX());
						if (shape.getGridBounds().left == 0)
							shape.setTopBorder(getTopBorder());
					}
					if (shape.getGridBounds().left == 0) {
						shape.setOffsetsB(getOffsetsB());
						shape.setHandleB(getHandleB());
						shape.setScaleY(getScaleY());
					}
				}
			}
			// The left and right x of each placed shape are recorded by grid column, so callers
			// can line up columns across blocks.
			if (columnEdges != null) {
				ShapeBounds bounds = shape.getGridBounds();
				columnEdges.setAtGrowing(bounds.left,
																shape.getX());
				columnEdges.setAtGrowing(bounds.left + bounds.right,
																shape.getX() + shape.getWidth());
			}
			placedShapes.add(placed);
		}
	}
	
	private int getSpanCount() {
		if (!mergeHeaders)
			return rowFieldCount + columnFieldCount;
		// Both branches return the same counts. When headers are merged, a single merged level
		// stands in for the fields on the side that is not kept separate.
		if (mergeColumnsFirst) {
			if (mergeRowHeaders)
				return rowFieldCount + 1;
			else
				return columnFieldCount + 1;
		}
		if (mergeRowHeaders)
			return rowFieldCount + 1;
		else
			return columnFieldCount + 1;
	}
	
	public void setModelIndex(SortableDataSet ds, int idx) {
		// The index only applies to the data set this sizer holds. For any other data set it falls
		// back to 0.
		if (dataSet == ds)
			modelIndex = idx;
		else {
			modelIndex = 0;
		}
	}
	
	@Override
	public SortableDataSet getModel(IntRef ds) {
		ds.value = modelIndex;
		return dataSet;
	}
}
