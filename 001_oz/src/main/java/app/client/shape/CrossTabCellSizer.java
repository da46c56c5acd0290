package app.client.shape;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import oz.client.data.SortableDataSet;
import game.client.util.Bounds;
import game.client.util.ExtentTracker;

public class CrossTabCellSizer extends ShapeContext {

	private BaseCanvas canvasSource;
	private ObjectList colGroups, colCells, spareCells;
	private int fixedRowCount, colDimCount, valueCount;
	private ObjectList resultRows;
	private ObjectList layoutRows, layoutColumns, layoutCells;
	private ObjectList innerCells;
	private ObjectList cellGrid;
	private boolean gridInitialized;
	private int outerCount, colCellCount;
	private String caption = "";
	private String label = "";
	private SortableDataSet cursor;
	private Bounds dataSource;
	private int columnOffset, innerRowIndex, innerColIndex, rowSpan, spanX, borderWidth, rowCount, cellCols;
	private ExtentTracker startBounds, endBounds;
	protected boolean grouped;
	protected boolean showInnerCells;
	protected boolean innerByColumn;
	private ObjectList cellList;
	private double baseOffset, groupOffset;
	private boolean autoSize, continuous, isRightToLeft;
	private ObjectList cells, rowHeaders, colHeaders;
	private IntList columnSizes, colLayout;
	private DoubleArray basisValues;
	private int blockRows, blockCols, rowCursor, colCursor;
	protected boolean dummyEnabled;
	private boolean editable, dummyChk;
	private int dummyCounter;
	private boolean dirty, converted, autoSizeRows, autoSizeCols, balanceEnds;
	private int layoutMode, borderMode, fitToRightMargin, maxBottom, bottomEdge;
	private DoubleArray colSizes = new DoubleArray();
	private DoubleArray columnWidths = new DoubleArray();
	private double extraY, colSpacingTotal;
	private int modelIndex;
	private String extraText;

	public CrossTabCellSizer(ShapeContext context) {
		super(context);
		this.setFlags(33);
		this.label = "";
		this.fixedRowCount = 0;
		this.colDimCount = 0;
		this.valueCount = 0;
		this.outerCount = 0;
		this.colCellCount = 0;
		this.cellCols = 0;
		this.rowCount = 0;
		this.borderWidth = 0;
		this.spanX = 0;
		this.rowSpan = 0;
		this.innerColIndex = 0;
		this.innerRowIndex = 0;
		this.columnOffset = 0;
		this.gridInitialized = false;
		this.innerByColumn = false;
		this.showInnerCells = false;
		this.grouped = false;
		this.cellList = new ObjectList(ToggleShape.class);
		this.groupOffset = 0.0;
		this.baseOffset = 0.0;
		this.isRightToLeft = false;
		this.continuous = false;
		this.autoSize = false;
		this.colCursor = 0;
		this.rowCursor = 0;
		this.blockCols = 0;
		this.blockRows = 0;
		this.dummyEnabled = false;
		this.dummyChk = true;
		this.editable = true;
		this.dirty = false;
		this.converted = false;
		this.autoSizeRows = false;
		this.autoSizeCols = false;
		this.balanceEnds = false;
		this.layoutMode = 1;
		this.setOffsetsA(new Spacing(0.125));
		this.setOffsetsB(new Spacing(0.125));
		this.setOffsetsC(new Spacing(0.125));
		this.setOffsetsD(new Spacing(0.125));
		this.setHandleA(new NumberSeriesList(""));
		this.setHandleB(new NumberSeriesList(""));
		this.setOrigin(new NumberSeriesList(""));
		this.setTarget(new NumberSeriesList(""));
		this.setScaleX(Double.NaN);
		this.setScaleY(Double.NaN);
		this.setOffsetX(Double.NaN);
		this.setOffsetY(Double.NaN);
		this.setTopBorder(Range.getZero());
		this.setBottomBorder(Range.getZero());
		this.setLeftBorder(Range.getZero());
		this.setRightBorder(Range.getZero());
		this.borderMode = 0;
		this.fitToRightMargin = 0;
		this.dummyCounter = 0;
		this.innerCells = new ObjectList(ObjectList.class);
		this.cellGrid = new ObjectList(ObjectList.class);
		this.basisValues = new DoubleArray();
		this.cursor = null;
		this.extraY = 0.0;
		this.colSpacingTotal = 0.0;
		this.modelIndex = 0;
		this.dataSource = null;
		this.extraText = "";
	}

	public CrossTabCellSizer(CrossTabCellSizer other, ShapeContext copy) {
		super(other, copy);
		this.modelIndex = other.modelIndex;
		this.canvasSource = other.canvasSource;
		this.label = other.label;
		this.caption = other.caption;
		this.fixedRowCount = other.fixedRowCount;
		this.colDimCount = other.colDimCount;
		this.valueCount = other.valueCount;
		this.outerCount = other.outerCount;
		this.colCellCount = other.colCellCount;
		this.columnOffset = other.columnOffset;
		this.innerRowIndex = other.innerRowIndex;
		this.innerColIndex = other.innerColIndex;
		this.rowSpan = other.rowSpan;
		this.spanX = other.spanX;
		this.borderWidth = other.borderWidth;
		this.grouped = other.grouped;
		if (this.grouped) {
			this.rowCount = other.rowCount;
			this.cellCols = other.cellCols;
		} else {
			this.rowCount = 0;
			this.cellCols = 0;
		}

		this.showInnerCells = other.showInnerCells;
		this.innerByColumn = other.innerByColumn;
		this.gridInitialized = other.gridInitialized;
		this.cellList = new ObjectList(ToggleShape.class);

		int i;
		for (i = 0; i < other.cellList.size(); ++i)
			this.cellList.add((ToggleShape) ((ToggleShape) other.cellList.get(i)).copyFor(this));

		this.baseOffset = other.baseOffset;
		this.groupOffset = other.groupOffset;
		this.autoSize = other.autoSize;
		this.continuous = other.continuous;
		this.isRightToLeft = other.isRightToLeft;
		this.blockRows = other.blockRows;
		this.blockCols = other.blockCols;
		this.rowCursor = other.rowCursor;
		this.colCursor = other.colCursor;
		this.dummyEnabled = other.dummyEnabled;
		this.editable = other.editable;
		this.dummyChk = other.dummyChk;
		this.dirty = other.dirty;
		this.converted = other.converted;
		this.autoSizeRows = other.autoSizeRows;
		this.autoSizeCols = other.autoSizeCols;
		this.balanceEnds = other.balanceEnds;
		this.layoutMode = other.layoutMode;
		this.borderMode = other.borderMode;
		this.fitToRightMargin = other.fitToRightMargin;
		this.dummyCounter = other.dummyCounter;
		this.innerCells = new ObjectList(ObjectList.class);
		i = other.innerCells.size();

		int j;
		for (j = 0; j < i; ++j) {
			ObjectList row = new ObjectList(PivotField.class);
			this.innerCells.add(row);
			ObjectList sourceRow = (ObjectList) other.innerCells.get(j);
			int rowSize = sourceRow.size();

			for (int k = 0; k < rowSize; ++k)
				if (sourceRow.getAt(k) != null)
					row.append((PivotField) ((PivotField) sourceRow.getAt(k)).copyFor(this));
				else
					row.append((PivotField) sourceRow.getAt(k));
		}

		this.cellGrid = new ObjectList(ObjectList.class);
		i = other.cellGrid.size();

		for (j = 0; j < i; ++j) {
			ObjectList gridRow = new ObjectList(ObjectList.class);
			this.cellGrid.add(gridRow);
			ObjectList sourceGridRow = (ObjectList) other.cellGrid.get(j);
			int gridRowSize = sourceGridRow.size();

			for (int col = 0; col < gridRowSize; ++col) {
				ObjectList column = new ObjectList(CrossTabCell.class);
				gridRow.add(column);
				ObjectList sourceColumn = (ObjectList) sourceGridRow.get(col);
				int columnSize = sourceColumn.size();

				for (int index = 0; index < columnSize; ++index)
					if (sourceColumn.getAt(index) != null)
						column.append((CrossTabCell) ((CrossTabCell) sourceColumn.getAt(index)).copyFor(this));
					else
						column.append(sourceColumn.getAt(index));
			}
		}

		this.basisValues = new DoubleArray();
		this.resultRows = other.resultRows;
		this.cursor = other.cursor;
		this.cells = other.cells;
		this.colGroups = new ObjectList(ReportGroup.class);

		for (i = 0; i < other.colGroups.length(); ++i)
			if (other.colGroups.getAt(i) == null)
				this.colGroups.append(other.colGroups.getAt(i));
			else
				this.colGroups.append(new ReportGroup((ReportGroup) other.colGroups.getAt(i), this));

		this.colCells = new ObjectList(ReportGroup.class);

		for (i = 0; i < other.colCells.length(); ++i)
			if (other.colCells.getAt(i) == null)
				this.colCells.append(other.colCells.getAt(i));
			else
				this.colCells.append(new ReportGroup((ReportGroup) other.colCells.getAt(i), this));

		this.spareCells = new ObjectList(ReportGroup.class);

		for (i = 0; i < other.spareCells.length(); ++i)
			if (other.spareCells.getAt(i) == null)
				this.spareCells.append(other.spareCells.getAt(i));
			else
				this.spareCells.append(new ReportGroup((ReportGroup) other.spareCells.getAt(i), this));

		this.extraY = 0.0;
		this.colSpacingTotal = 0.0;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String title) {
		this.label = title;
	}

	@Override
	public boolean isAutoSize() {
		return this.autoSize;
	}

	public void setAutoSize(boolean value) {
		this.autoSize = value;
	}

	public boolean getLocked() {
		return this.continuous;
	}

	public void setLocked(boolean value) {
		this.continuous = value;
	}

	public boolean getGrouped() {
		return this.grouped;
	}

	public void setGrouped(boolean value) {
		this.grouped = value;
	}

	public boolean getEditable() {
		return this.editable;
	}

	public void setEditable(boolean value) {
		this.editable = value;
	}

	public boolean getDirty() {
		return this.dirty;
	}

	public void setDirty(boolean value) {
		this.dirty = value;
	}

	public void addItem(ToggleShape item) {
		this.cellList.add(item);
	}

	public String getCaption() {
		return this.caption;
	}

	public SortableDataSet getStyle() {
		return this.cursor;
	}

	public void setX(int value) {
		this.fixedRowCount = value;
	}

	public void setY(int value) {
		this.colDimCount = value;
	}

	@Override
	public ShapeComponent copyFor(ShapeContext owner) {
		return new CrossTabCellSizer(this, owner);
	}

	public void setIndex(int value) {
		this.fitToRightMargin = value;
	}

	public int getIndex() {
		return this.fitToRightMargin;
	}

	public void collectNodes(ObjectList view) {
		int i;
		int j;
		int k;
		for (i = 0; i < this.outerCount; ++i) {
			if (this.innerByColumn) {
				for (j = 0; j < this.colCellCount; ++j)
					for (k = 0; k < this.valueCount; ++k) {
						ShapeComponent node = (ShapeComponent) ((ObjectList) ((ObjectList) this.cellGrid.getAt(i)).getAt(j)).getAt(k);
						if (node != null) {
							view.append(node);
						}
					}
			} else {
				for (j = 0; j < this.valueCount; ++j)
					for (k = 0; k < this.colCellCount; ++k) {
						ShapeComponent node = (ShapeComponent) ((ObjectList) ((ObjectList) this.cellGrid.getAt(i)).getAt(k)).getAt(j);
						if (node != null) {
							view.append(node);
						}
					}
			}
		}

		ShapeContext.orderNodes(view);

		// items whose aggregation starts with "PRE" are collected in both passes
		ReportGroup group;
		for (i = 0; i < this.colGroups.count(); ++i) {
			group = (ReportGroup) this.colGroups.getAt(i);
			if (group != null && !group.isHidden()) {
				for (j = 0; j < group.count; ++j)
					if (OZ.compareIgnoreCase(OZ.safeSubstring((String) group.aggregations.getAt(j), 0, 3), "PRE") == 0) {
						view.append(group.items.getAt(j));
					}
			}
		}

		for (i = this.colGroups.count() - 1; i >= 0; --i) {
			group = (ReportGroup) this.colGroups.getAt(i);
			if (group != null && !group.isHidden()) {
				view.append(group.getSummary());

				for (j = 0; j < group.count; ++j)
					if (OZ.compareIgnoreCase(OZ.safeSubstring((String) group.aggregations.getAt(j), 0, 3), "PRE") == 0) {
						view.append(group.items.getAt(j));
					}
			}
		}

		if (this.showInnerCells && !this.innerByColumn)
			for (i = 0; i < this.outerCount; ++i)
				for (j = 0; j < this.valueCount; ++j) {
					view.append(((ObjectList) this.innerCells.getAt(i)).getAt(j));
				}

		for (i = 0; i < this.colCells.count(); ++i) {
			group = (ReportGroup) this.colCells.getAt(i);
			if (group != null && !group.isHidden()) {
				for (j = 0; j < group.count; ++j)
					if (OZ.compareIgnoreCase(OZ.safeSubstring((String) group.aggregations.getAt(j), 0, 3), "PRE") == 0) {
						view.append(group.items.getAt(j));
					}
			}
		}

		for (i = this.colCells.count() - 1; i >= 0; --i) {
			group = (ReportGroup) this.colCells.getAt(i);
			if (group != null && !group.isHidden()) {
				view.append(group.getSummary());

				for (j = 0; j < group.count; ++j)
					if (OZ.compareIgnoreCase(OZ.safeSubstring((String) group.aggregations.getAt(j), 0, 3), "PRE") == 0) {
						view.append(group.items.getAt(j));
					}
			}
		}

		if (this.showInnerCells && this.innerByColumn)
			for (i = 0; i < this.colCellCount; ++i)
				for (j = 0; j < this.valueCount; ++j) {
					view.append(((ObjectList) this.innerCells.getAt(i)).getAt(j));
				}

		for (i = 0; i < this.cellList.count(); ++i) {
			ShapeComponent item = (ShapeComponent) this.cellList.getAt(i);
			if (item != null) {
				view.append(item);
			}
		}

	}

	@Override
	public void update() {
		ObjectList nodes = new ObjectList(ShapeComponent.class);
		this.collectNodes(nodes);

		for (int i = 0; i < nodes.length(); ++i) {
			ShapeComponent node = (ShapeComponent) nodes.get(i);
			if (node != null) {
				node.update();
			}
		}

	}

	@Override
	public void setDepth2(int mode) {
		this.applyDepth(mode);
		ObjectList nodes = new ObjectList(ShapeComponent.class);
		this.collectNodes(nodes);

		for (int i = 0; i < nodes.length(); ++i) {
			ShapeComponent node = (ShapeComponent) nodes.get(i);
			if (node != null) {
				node.setDepth2(mode);
			}
		}

	}

	@Override
	public void apply() {
		PivotField field;
		CrossTabCell cell;
		IntRef indexRef = new IntRef(this.modelIndex);
		this.cursor = this.openCursor(this.label, this.getCaption(), indexRef);
		this.modelIndex = indexRef.value;

		ReportGroup group;
		int i;
		int j;
		PivotField summary;
		for (i = 0; i < this.colGroups.count(); ++i) {
			group = (ReportGroup) this.colGroups.getAt(i);
			if (group != null && !group.isHidden()) {
				summary = group.getSummary();
				summary.setDepth(depth);
				summary.bindData(this.cursor, this.modelIndex);

				for (j = 0; j < group.count; ++j) {
					field = (PivotField) group.items.getAt(j);
					if (field != null) {
						field.setDepth(depth);
						field.bindData(this.cursor, this.modelIndex);
						field.apply();
					}
				}
			}
		}

		for (i = 0; i < this.colCells.count(); ++i) {
			group = (ReportGroup) this.colCells.getAt(i);
			if (group != null && !group.isHidden()) {
				summary = group.getSummary();
				summary.setDepth(depth);
				summary.bindData(this.cursor, this.modelIndex);

				for (j = 0; j < group.count; ++j) {
					field = (PivotField) group.items.getAt(j);
					if (field != null) {
						field.setDepth(depth);
						field.bindData(this.cursor, this.modelIndex);
						field.apply();
					}
				}
			}
		}

		if (this.showInnerCells) {
			if (this.innerByColumn)
				for (i = 0; i < this.colCellCount; ++i)
					for (j = 0; j < this.valueCount; ++j) {
						field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(j);
						if (field != null) {
							field.setDepth(depth);
							field.bindData(this.cursor, this.modelIndex);
							field.apply();
						}
					}
			else
				for (i = 0; i < this.outerCount; ++i)
					for (j = 0; j < this.valueCount; ++j) {
						field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(j);
						if (field != null) {
							field.setDepth(depth);
							field.bindData(this.cursor, this.modelIndex);
							field.apply();
						}
					}
		}

		for (i = 0; i < this.outerCount; ++i)
			for (j = 0; j < this.colCellCount; ++j)
				for (int k = 0; k < this.valueCount; ++k) {
					cell = (CrossTabCell) ((ObjectList) ((ObjectList) this.cellGrid.get(i)).get(j)).get(k);
					if (cell != null) {
						cell.setDepth(depth);
						cell.bindData(this.cursor, this.modelIndex);
					}
				}

		for (i = 0; i < this.cellList.count(); ++i) {
			ToggleShape item = (ToggleShape) this.cellList.get(i);
			if (item != null) {
				item.setDepth(depth);
				item.bindData(this.cursor, this.modelIndex);
				item.apply();
			}
		}

	}

	public void addPart(ReportGroup node) {
		if (this.columnOffset < this.fixedRowCount) {
			this.colGroups.addItem(node);
		} else {
			this.colCells.addItem(node);
		}

		++this.columnOffset;
	}

	public void addHead(ReportGroup node) {
		this.colGroups.addItem(node);
	}

	public void addTail(ReportGroup node) {
		this.colCells.addItem(node);
	}

	public void addFoot(ReportGroup node) {
		this.spareCells.addItem(node);
	}

	public void addNode(PivotField item) {
		((ObjectList) this.innerCells.get(this.innerRowIndex)).insert(this.innerColIndex++, item);
		if (this.innerColIndex == this.valueCount) {
			++this.innerRowIndex;
			this.innerColIndex = 0;
		}

	}

	public void addLink(CrossTabCell entry) {
		((ObjectList) ((ObjectList) this.cellGrid.get(this.rowSpan)).get(this.spanX)).insert(this.borderWidth++, entry);
		if (this.borderWidth == this.valueCount) {
			++this.spanX;
			this.borderWidth = 0;
			if (this.spanX == this.colCellCount) {
				++this.rowSpan;
				this.spanX = 0;
			}
		}

	}

	public void clearState() {
		int i;
		int j;
		int k;
		ReportGroup group;
		for (i = 0; i < this.colGroups.count(); ++i) {
			group = (ReportGroup) this.colGroups.getAt(i);
			if (group != null && !group.isHidden()) {
				group.getSummary().setDepth(depth);

				for (j = 0; j < group.count; ++j) {
					PivotField field = (PivotField) group.items.getAt(j);
					if (field != null) {
						field.setDepth(depth);
					}
				}
			}
		}

		for (i = 0; i < this.colCells.count(); ++i) {
			group = (ReportGroup) this.colCells.getAt(i);
			if (group != null && !group.isHidden()) {
				group.getSummary().setDepth(depth);

				for (j = 0; j < group.count; ++j) {
					PivotField field = (PivotField) group.items.getAt(j);
					if (field != null) {
						field.setDepth(depth);
					}
				}
			}
		}

		if (this.showInnerCells) {
			if (this.innerByColumn)
				for (i = 0; i < this.colCellCount; ++i)
					for (j = 0; j < this.valueCount; ++j) {
						PivotField field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(j);
						if (field != null) {
							field.setDepth(depth);
						}
					}
			else
				for (i = 0; i < this.outerCount; ++i)
					for (j = 0; j < this.valueCount; ++j) {
						PivotField field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(j);
						if (field != null) {
							field.setDepth(depth);
						}
					}
		}

		for (i = 0; i < this.outerCount; ++i)
			for (j = 0; j < this.colCellCount; ++j)
				for (k = 0; k < this.valueCount; ++k) {
					CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList) this.cellGrid.get(i)).get(j)).get(k);
					if (cell != null) {
						cell.setDepth(depth);
					}
				}

		for (i = 0; i < this.cellList.count(); ++i) {
			ToggleShape item = (ToggleShape) this.cellList.get(i);
			if (item != null) {
				item.setDepth(depth);
			}
		}

	}

	@Override
	public ShapeComponent findChild(String name) {
		ShapeComponent result = null;
		int matchCount = 0;

		for (int j = 0; j < this.colGroups.size(); ++j) {
			ReportGroup group = (ReportGroup) this.colGroups.get(j);
			if (group != null && !group.isHidden()) {
				if (group.getSummary().getTitle().equals(name))
					return group.getSummaryItem();

				for (int k = 0; k < group.count; ++k) {
					PivotField field = (PivotField) group.items.get(k);
					if (field != null && field.getTitle().equals(name))
						return field;
				}
			}
		}

		int i;
		for (i = 0; i < this.colCells.size(); ++i) {
			ReportGroup group = (ReportGroup) this.colCells.get(i);
			if (group != null && !group.isHidden()) {
				if (group.getSummary().getTitle().equals(name))
					return group.getSummaryItem();

				for (int k = 0; k < group.count; ++k) {
					PivotField field = (PivotField) group.items.get(k);
					if (field != null && field.getTitle().equals(name))
						return field;
				}
			}
		}

		if (this.showInnerCells) {
			if (this.innerByColumn)
				for (i = 0; i < this.colCellCount; ++i)
					for (int k = 0; k < this.valueCount; ++k) {
						PivotField field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(k);
						if (field != null && field.getTitle().equals(name))
							return field;
					}
			else
				for (i = 0; i < this.outerCount; ++i)
					for (int k = 0; k < this.valueCount; ++k) {
						PivotField field = (PivotField) ((ObjectList) this.innerCells.get(i)).get(k);
						if (field != null && field.getTitle().equals(name))
							return field;
					}
		}

		for (i = 0; i < this.outerCount; ++i)
			for (int k = 0; k < this.colCellCount; ++k)
				for (int l = 0; l < this.valueCount; ++l) {
					CrossTabCell cell = (CrossTabCell) ((ObjectList) ((ObjectList) this.cellGrid.get(i)).get(k)).get(l);
					if (cell != null && cell.getTitle().equals(name))
						return cell;
				}

		for (i = 0; i < this.cellList.size(); ++i) {
			ToggleShape item = (ToggleShape) this.cellList.get(i);
			if (item != null && item.getTitle().equals(name))
				return item;
		}

		if (matchCount == 0) {
			result = null;
		}

		return result;
	}

	public ObjectList getLayer(int layer) {
		if (layer < this.resultRows.size()) {
			return (ObjectList) this.resultRows.get(layer);
		} else {
			return new ObjectList(ObjectList.class);
		}
	}

	protected void clearLayoutState(ShapeArea bounds, ShapeArea clip) {
		this.rowHeaders = null;
		this.colHeaders = null;
		this.columnSizes = null;
		this.colLayout = null;
		Object first = null;
		Object second = null;
		this.dataSource = null;
	}

}
