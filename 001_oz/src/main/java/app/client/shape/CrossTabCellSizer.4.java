package app.client.shape;

import java.util.StringTokenizer;

import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import game.client.util.Bounds;
import game.client.util.ExtentTracker;
import game.client.util.IntValues;
import game.client.util.SentinelIntArray;

// Builds the row and column header trees of a cross-tab and fills its data and summary cells.
public class CrossTabCellSizer extends ShapeContext {

	private ObjectList colGroups;

	private ObjectList colCells;

	private int fixedRowCount;

	private int colDimCount;
	private int valueCount;

	private ObjectList innerCells;
	private ObjectList cellGrid;
	private Bounds dataSource;

	private ExtentTracker endBounds;

	protected boolean flagA;
	protected boolean flagB;
	protected boolean flagC;

	private ObjectList cells;
	private ObjectList rowHeaders;
	private ObjectList colHeaders;

	private int blockRows;
	private int blockCols;

	private int rowCursor;
	private int colCursor;

	protected boolean dummyEnabled;
	private boolean autoSize2;
	private boolean autoSizeRows;

	// Walk the column-header tree, numbering each leaf as a column and giving
	// each parent the span of its first and last child.
	private void layoutSpans(ShapeTree tree, ShapeNode node, int index) {
		// The tree cursor must sit on the node before insertChild adds value headers beneath it.
		tree.setCurrent(node);

		if (tree.getCurrent().hasNoChildren()) {
			blockCols++;
			// Leaves take consecutive column numbers in depth-first order. A leaf's start and end
			// are both its own number.
			node.setRange(blockCols - 1, blockCols - 1);
			colHeaders.append(tree.getCurrent());

			// When the leaf flags permit it, append one header per inner value
			// slot, with a matching PivotField view resolved from the inner
			// cell matrix.
			if (flagB && flagC) {
				for (int childIndex = 0; childIndex < valueCount; childIndex++) {
					ShapeNode header = new ShapeNode("", -1, tree.getCurrent().getRank());
					header.setParent(node);
					header.setLevel(3);

					// The child's priority is used as the row of innerCells, and the value slot is
					// used as the column.
					ShapeComponent component = ((PivotField) ((ObjectList) innerCells.get(index)).get(childIndex)).duplicate();
					component.setContext(ownerContext);
					header.setView((PivotField) component);
					tree.insertChild(header);
				}
			}
		}
		else {
			ObjectList children = node.getChildren();
			int childCount = node.getChildCount();

			for (int childIndex = 0; childIndex < childCount; childIndex++) {
				ShapeNode child = (ShapeNode) children.get(childIndex);
				layoutSpans(tree, child, child.getPriority());
			}

			// Parent nodes inherit their span from the first and last children.
			if (childCount > 0) {
				// This relies on children being numbered left to right. A parent spans from its
				// first child's start to its last child's end.
				node.setRange(((ShapeNode) children.elementAt(0)).getStart(), ((ShapeNode) children.elementAt(childCount - 1)).getEnd());
			}
		}
	}

	// Add the group's summary nodes under the node: with show set, those whose
	// aggregation starts with PRE, otherwise the others.
	private void addSummaryRow(ShapeTree tree, ReportGroup group, ShapeNode node, boolean show) {
		int count = group.getCount();

		for (int i = 0; i < count; i++) {
			// The result of the PRE comparison is matched against show. With show true, only
			// PRE-prefixed aggregations pass, for the leading summaries. With show false, only the
			// others pass, for the trailing summaries.
			if (OZ.compareIgnoreCase(OZ.safeSubstring(group.getAggregation(), 0, 3), "PRE") == 0 == show) {
				ShapeNode summary = new ShapeNode("%^summary^%", -1, node.getRank());
				summary.setParent(node);
				summary.setLevel(2);
				summary.setText(group.getAggregation());
				summary.setPriority(group.getSummaryId());

				ShapeComponent component = group.getItem().duplicate();
				component.setContext(ownerContext);
				summary.setView((PivotField) component);

				summary.setSelected(group.isForceNewPage());
				summary.setIgnored(group.isHidden());
				summary.setCollapsed(group.isForceNewPageByPivot());
				tree.addChild(summary);
			}

			// The group advances for every index, including skipped ones, so its aggregation and
			// item track i.
			group.nextIndex();
		}
	}

	// Recursively build the row-header tree below the node, one level per row
	// group, down to maxDepth. Returns false when the first level has no
	// values or when all row and column groups are hidden.
	private boolean buildRows(ShapeTree tree, int depth, int maxDepth, SentinelIntArray path, ShapeNode node) {
		report.checkCanceled();

		depth++;

		Object source = null;
		IntList ids;
		ObjectList columns = new ObjectList(String.class);

		ids = new IntList();

		if (depth < 1) {
			dataSource.loadLevel(0, columns, ids);

			if (columns.size() == 0) {
				return false;
			}
		}
		else {
			dataSource.loadChildLevel(depth, columns, ids, path);
		}

		ReportGroup group = (ReportGroup) colGroups.get(depth);
		boolean summaryOnly = false;

		// A single value that repeats the parent's name, or a group that omits
		// its sums, gets no summary nodes.
		int columnCount = columns.size();

		if (columnCount == 1) {
			// With one value at this level, the summaries are skipped when the group omits sums.
			// They are also skipped when that value repeats the name of an unfinished parent and
			// autoSize2 is set.
			if (group.isOmitSum() || !node.isFinished() && node.getName().compareTo((String) columns.get(0)) == 0 && autoSize2) {
				summaryOnly = true;
			}
		}

		tree.setCurrent(node);

		// Leading summary nodes are added before the members, and trailing ones after them. Both
		// are suppressed by "non", by the ignore flag, or by summaryOnly.
		if (OZ.compareIgnoreCase(group.getAggregation(), "non") != 0 && group.isIgnoreFlag() == false && summaryOnly == false) {
			addSummaryRow(tree, group, node, true);
		}

		for (int i = 0; i < columnCount; i++) {
			tree.setCurrent(node);
			ShapeNode child = new ShapeNode((String) columns.get(i), i, ids.get(i));
			child.setParent(node);
			child.setPriority(group.getGroupId());

			if (!group.isHidden()) {
				// Visible group: bind its own summary view to the child.
				ShapeComponent component = group.getSummary().duplicate();
				component.setContext(ownerContext);
				child.setView((PivotField) component);
			}
			else {
				// Hidden group: fall back to the last visible row group, then
				// to the last visible column group; if all are hidden, fail.
				int searchA;
				int searchB = fixedRowCount - 1;

				// searchB steps down with searchA, so it always ends equal to it. It names the
				// last visible row group, or -1 when none is visible.
				for (searchA = fixedRowCount - 1; searchA >= 0 && ((ReportGroup) colGroups.get(searchA)).isHidden(); searchA--) {
					searchB--;
				}

				if (searchA >= 0) {
					ShapeComponent component = ((ReportGroup) colGroups.get(searchB)).getSummary().duplicate();
					component.setContext(ownerContext);
					child.setView((PivotField) component);
				}
				else {
					// This is reached only when all fixedRowCount row groups are hidden.
					int searchC = colDimCount - 1;

					for (searchA = colDimCount - 1; searchA >= 0 && ((ReportGroup) colCells.get(searchA)).isHidden(); searchA--) {
						searchC--;
					}

					// searchC reaches -1 only when every column group is hidden too. In that case
					// no summary view can be bound, and the whole build fails.
					if (searchC < 0) {
						OZ.SEND_ERROR("ERROR: Row and Column Pivots are all INVISIBLE !!");
						return false;
					}
					else {
						ShapeComponent component = ((ReportGroup) colCells.get(searchC)).getSummary().duplicate();
						component.setContext(ownerContext);
						child.setView((PivotField) component);
					}
				}
			}

			child.setSelected(group.isForceNewPage());
			child.setIgnored(group.isHidden());
			child.setCollapsed(group.isForceNewPageByPivot());
			tree.addChild(child);
			tree.setCurrent(child);

			if (depth < maxDepth) {
				// At the top level the path is cleared, so no key from an earlier sibling subtree
				// leaks into this one.
				if (depth < 1) {
					path.clearAll();
				}

				// The path records the chosen child index at this depth, so loadChildLevel can
				// filter the next level. After the recursion, resetAt removes it before the next
				// sibling is processed.
				path.put(i, depth);

				buildRows(tree, depth, maxDepth, path, child);

				path.resetAt(depth);
			}
		}

		tree.setCurrent(node);

		if (OZ.compareIgnoreCase(group.getAggregation(), "non") != 0 && group.isIgnoreFlag() == false && summaryOnly == false) {
			addSummaryRow(tree, group, node, false);
		}

		return true;
	}

	// Recursively build the column-header tree below the node, like buildRows
	// but for the column groups, whose levels follow the row levels in the
	// data source.
	private boolean buildColumns(ShapeTree tree, int depth, int maxDepth, SentinelIntArray path, ShapeNode node) {
		report.checkCanceled();

		depth++;

		Object source = null;
		IntList ids;
		ObjectList columns = new ObjectList(String.class);

		ids = new IntList();

		if (depth < 1) {
			// Column levels sit after the fixedRowCount row levels in the data source. So the
			// level and path keys here are offset by fixedRowCount.
			dataSource.loadLevel(fixedRowCount, columns, ids);

			if (columns.size() == 0) {
				return false;
			}
		}
		else {
			dataSource.loadChildLevel(fixedRowCount + depth, columns, ids, path);
		}

		ReportGroup group = (ReportGroup) colCells.get(depth);
		boolean summaryOnly = false;

		// A single value that repeats the parent's name, or a group that omits
		// its sums, gets no summary nodes.
		int columnCount = columns.size();

		if (columnCount == 1) {
			if (group.isOmitSum() || !node.isFinished() && node.getName().compareTo((String) columns.get(0)) == 0 && autoSize2) {
				summaryOnly = true;
			}
		}

		tree.setCurrent(node);

		if (OZ.compareIgnoreCase(group.getAggregation(), "non") != 0 && group.isIgnoreFlag() == false && summaryOnly == false) {
			addSummaryRow(tree, group, node, true);
		}

		for (int i = 0; i < columnCount; i++) {
			tree.setCurrent(node);
			ShapeNode child = new ShapeNode((String) columns.get(i), i, ids.get(i));
			child.setParent(node);
			child.setPriority(group.getGroupId());

			if (!group.isHidden()) {
				// Visible group: bind its own summary view to the child.
				ShapeComponent component = group.getSummary().duplicate();
				component.setContext(ownerContext);
				child.setView((PivotField) component);
			}
			else {
				// Hidden group: fall back to the last visible column group, then
				// to the last visible row group; if all are hidden, fail.
				int searchA;
				int searchB = colDimCount - 1;

				for (searchA = colDimCount - 1; searchA >= 0 && ((ReportGroup) colCells.get(searchA)).isHidden(); searchA--) {
					searchB--;
				}

				if (searchA >= 0) {
					ShapeComponent component = ((ReportGroup) colCells.get(searchB)).getSummary().duplicate();
					component.setContext(ownerContext);
					child.setView((PivotField) component);
				}
				else {
					int searchC = fixedRowCount - 1;

					for (searchA = fixedRowCount - 1; searchA >= 0 && ((ReportGroup) colGroups.get(searchA)).isHidden(); searchA--) {
						searchC--;
					}

					if (searchC < 0) {
						OZ.SEND_ERROR("ERROR: Row and Column Pivots are all INVISIBLE !!");
						return false;
					}
					else {
						ShapeComponent component = ((ReportGroup) colGroups.get(searchC)).getSummary().duplicate();
						component.setContext(ownerContext);
						child.setView((PivotField) component);
					}
				}
			}

			child.setSelected(group.isForceNewPage());
			child.setIgnored(group.isHidden());
			child.setCollapsed(group.isForceNewPageByPivot());
			tree.addChild(child);
			tree.setCurrent(child);

			if (depth < maxDepth) {
				if (depth == 0) {
					path.clearAll();
				}

				path.put(i, fixedRowCount + depth);

				buildColumns(tree, depth, maxDepth, path, child);

				// The offset must match the put above, or a stale column key would remain for
				// later siblings.
				path.resetAt(fixedRowCount + depth);
			}
		}

		tree.setCurrent(node);

		if (OZ.compareIgnoreCase(group.getAggregation(), "non") != 0 && group.isIgnoreFlag() == false && summaryOnly == false) {
			addSummaryRow(tree, group, node, false);
		}

		return true;
	}

	// Create the cells of the grid by walking the row tree against the
	// column tree, one row per leaf of the row tree.
	private void fillGrid(ShapeTree tree, ShapeTree outTree) {
		// The capacity assumes every leaf of the row tree and the column tree has already been
		// counted into blockRows and blockCols. The cursors below index into this list directly.
		cells = new ObjectList(CrossTabCell.class, blockRows * blockCols * valueCount);

		rowCursor = 0;
		colCursor = 0;

		IntValues values = new IntValues(getFlowNodes());
		SentinelIntArray path = new SentinelIntArray(getFlowNodes());

		tree.setCurrent(tree.getRoot());
		ShapeNode root = tree.getCurrent();
		int rowIndex = 0;

		ObjectList children = tree.getChildren();
		int childCount = tree.getCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			path.clearAll();
			tree.setCurrent(root);
			ShapeNode child = (ShapeNode) children.get(childIndex);
			// The values entry at this row level is overwritten for each sibling. Deeper levels
			// set their own entries before any cell is filled.
			values.setValue(child.getIndex(), rowIndex);

			if (!child.hasNoChildren()) {
				path.put(child.getIndex(), rowIndex);

				// Only leaves advance rowCursor. Inner nodes just recurse, so rowCursor counts
				// leaf rows in the same order as rowHeaders.
				fillNestedRowGroup(tree, outTree, rowIndex, values, path, child);
			}
			else {
				if (child.getLevel() == 1) {
					// Member row.
					path.put(child.getIndex(), rowIndex);

					fillRowGroup(outTree, values, path, child.getPriority());
				}
				else {
					// Summary row.
					addSummaryRows(outTree, path, child.getPriority(), child.getText());
				}

				// Each finished leaf row starts the next row at column 0. colCursor was advanced
				// once per column leaf by the fill methods.
				rowCursor++;
				colCursor = 0;
			}
		}
	}

	// Fill one member row against every column of the column tree.
	private void fillRowGroup(ShapeTree tree, IntValues values, SentinelIntArray path, int rowIndex) {
		tree.setCurrent(tree.getRoot());
		ShapeNode root = tree.getCurrent();
		int colIndex = 0;
		ObjectList children = tree.getChildren();
		int childCount = tree.getCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			// Each column sibling gets its own copy of the path. Keys added for one subtree
			// therefore never reach the next.
			SentinelIntArray childPath = path.copy();
			tree.setCurrent(root);
			ShapeNode child = (ShapeNode) children.get(childIndex);
			// Column levels are keyed after the row levels, at fixedRowCount plus the column
			// depth.
			values.setValue(child.getIndex(), fixedRowCount + colIndex);

			if (!child.hasNoChildren()) {
				childPath.put(child.getIndex(), fixedRowCount + colIndex);

				fillNestedColumnGroup(tree, colIndex, values, childPath, child, rowIndex);
			}
			else {
				if (child.getLevel() == 1) {
					// Member column.
					fillDataCells(values, rowIndex, child.getPriority());
				}
				else {
					// Summary column.
					fillSummaryCells(childPath, rowIndex, child.getPriority(), "nor", child.getText());
				}

				colCursor++;
			}
		}
	}

	// Fill the grid positions at the current row and column cursors with the
	// data at the given position, one position per inner value.
	private void fillDataCells(IntValues values, int rowIndex, int colIndex) {
		// When locate fails, every value slot still gets a cell, so the grid has no gaps. Data
		// type 6 shows "0", type 7 shows "-", and any other type shows "".
		if (!dataSource.locate(values)) {
			// No data at this position: fill each value's cell with an empty value.
			for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
				ShapeComponent component = ((CrossTabCell) ((ObjectList) ((ObjectList) cellGrid.get(rowIndex)).get(colIndex)).get(valueIndex)).duplicate();
				component.setContext(ownerContext);
				((CrossTabCell) component).rowHeader = (ShapeNode) rowHeaders.elementAt(rowCursor);
				((CrossTabCell) component).colHeader = (ShapeNode) colHeaders.elementAt(colCursor);
				((CrossTabCell) component).bindValues(values, fixedRowCount);
				((CrossTabCell) component).setSpan(0);
				((CrossTabCell) component).setValueIndex(valueIndex);
				((CrossTabCell) component).setFlowCount(getFlowNodes());
				((CrossTabCell) component).bindBounds(dataSource);
				((CrossTabCell) component).setNullValue(true);

				if (((CrossTabCell) component).getDataType() == 6) {
					((CrossTabCell) component).setText("0");
				}
				else if (((CrossTabCell) component).getDataType() == 7) {
					((CrossTabCell) component).setText("-");
				}
				else {
					((CrossTabCell) component).setText("");
				}

				((CrossTabCell) component).setSummary(true);
				// Each row of cells holds blockCols * valueCount slots, and each column holds
				// valueCount slots. For example, with blockCols 4 and valueCount 2, row 1, column
				// 3, value 1 lands at 8 + 6 + 1 = 15. The array was sized blockRows * blockCols *
				// valueCount in fillGrid, so the cursors must stay below those counts.
				cells.set(blockCols * valueCount * rowCursor + valueCount * colCursor + valueIndex, (CrossTabCell) component);
			}

			return;
		}

		// Data found: bind each inner value's cell, using the NULL sentinel's
		// placeholder text or the newline-split display parts of the value.
		for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
			ShapeComponent component = ((CrossTabCell) ((ObjectList) ((ObjectList) cellGrid.get(rowIndex)).get(colIndex)).get(valueIndex)).duplicate();
			component.setContext(ownerContext);
			((CrossTabCell) component).rowHeader = (ShapeNode) rowHeaders.elementAt(rowCursor);
			((CrossTabCell) component).colHeader = (ShapeNode) colHeaders.elementAt(colCursor);
			((CrossTabCell) component).bindValues(values, fixedRowCount);
			((CrossTabCell) component).setSpan((int) dataSource.getSpan(valueCount));

			String value = dataSource.getValue(valueIndex);

			// This marker string from the data source is treated as a null value rather than as
			// text to parse.
			if (value.equals("^%OZ_VIRTUAL_NULL$#")) {
				((CrossTabCell) component).setValueIndex(valueIndex);
				((CrossTabCell) component).setFlowCount(getFlowNodes());
				((CrossTabCell) component).bindBounds(dataSource);
				((CrossTabCell) component).setSummary(true);

				if (((CrossTabCell) component).getFontStyleMode() == 1) {
					((CrossTabCell) component).setText("null data");
				}
				else if (((CrossTabCell) component).getFontStyleMode() == 6) {
					((CrossTabCell) component).setText("0");
				}
				else if (((CrossTabCell) component).getFontStyleMode() == 7) {
					((CrossTabCell) component).setText("-");
				}
				else {
					((CrossTabCell) component).setText("");
				}
			}
			else {
				ObjectList dispValues = new ObjectList(String.class);
				// Multi-line values are split on newlines. Each part is passed through
				// acceptUserInput, and the results are rejoined with newlines.
				StringTokenizer tokenizer = new StringTokenizer(value, "\n");

				while (tokenizer.hasMoreTokens()) {
					dispValues.add(tokenizer.nextToken());
				}

				String expr = "";
				String tmp;

				// A value with no tokens, such as an empty string or newlines only, is passed
				// through whole once.
				if (dispValues.count() == 0) {
					((CrossTabCell) component).acceptUserInput(value);
					tmp = ((CrossTabCell) component).getFontFamily();
					expr += tmp;
				}
				else {
					for (int i = 0; i < dispValues.count(); i++) {
						String dispValue = (String) dispValues.get(i);
						((CrossTabCell) component).acceptUserInput(dispValue);
						tmp = ((CrossTabCell) component).getFontFamily();
						expr += tmp;

						if (i + 1 < dispValues.count()) {
							expr += "\n";
						}
					}
				}

				((CrossTabCell) component).setValueIndex(valueIndex);
				((CrossTabCell) component).setFlowCount(getFlowNodes());
				((CrossTabCell) component).bindBounds(dataSource);
				((CrossTabCell) component).setTextLines(expr, dispValues.count() == 1);
			}

			cells.set(blockCols * valueCount * rowCursor + valueCount * colCursor + valueIndex, (CrossTabCell) component);
		}
	}

	// Walk the deeper levels of the row tree, filling a row for each leaf.
	private void fillNestedRowGroup(ShapeTree tree, ShapeTree outTree, int rowIndex, IntValues values, SentinelIntArray path, ShapeNode node) {
		// The nested walk is one level deeper than its caller. The index is raised before the
		// children are keyed.
		rowIndex++;

		ObjectList children = node.getChildren();
		int childCount = node.getChildCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			SentinelIntArray childPath = path.copy();
			tree.setCurrent(node);
			ShapeNode child = (ShapeNode) children.get(childIndex);
			values.setValue(child.getIndex(), rowIndex);

			if (!child.hasNoChildren()) {
				childPath.put(child.getIndex(), rowIndex);

				fillNestedRowGroup(tree, outTree, rowIndex, values, childPath, child);
			}
			else {
				if (child.getLevel() == 1) {
					// Member row.
					childPath.put(child.getIndex(), rowIndex);

					fillRowGroup(outTree, values, childPath, child.getPriority());
				}
				else {
					// Summary row.
					addSummaryRows(outTree, childPath, child.getPriority(), child.getText());
				}

				rowCursor++;
				colCursor = 0;
			}
		}
	}

	// Walk the deeper levels of the column tree for one member row, filling
	// a cell block for each leaf.
	private void fillNestedColumnGroup(ShapeTree tree, int colIndex, IntValues values, SentinelIntArray path, ShapeNode node, int rowIndex) {
		// The column depth grows by one per nested level. Keys therefore follow the same offset as
		// in fillRowGroup.
		colIndex++;

		ObjectList children = node.getChildren();
		int childCount = node.getChildCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			SentinelIntArray childPath = path.copy();
			tree.setCurrent(node);
			ShapeNode child = (ShapeNode) children.get(childIndex);
			values.setValue(child.getIndex(), fixedRowCount + colIndex);

			if (!child.hasNoChildren()) {
				childPath.put(child.getIndex(), fixedRowCount + colIndex);
				fillNestedColumnGroup(tree, colIndex, values, childPath, child, rowIndex);
			}
			else {
				if (child.getLevel() == 1) {
					// Member column.
					fillDataCells(values, rowIndex, child.getPriority());
				}
				else {
					// Summary column.
					fillSummaryCells(childPath, rowIndex, child.getPriority(), "nor", child.getText());
				}

				colCursor++;
			}
		}
	}

	// Fill one summary row against every column of the column tree.
	private void addSummaryRows(ShapeTree tree, SentinelIntArray path, int rowIndex, String summary) {
		tree.setCurrent(tree.getRoot());
		ShapeNode root = tree.getCurrent();
		int colIndex = 0;
		ObjectList children = tree.getChildren();
		int childCount = tree.getCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			SentinelIntArray childPath = path.copy();
			tree.setCurrent(root);
			ShapeNode child = (ShapeNode) children.get(childIndex);

			// Summary rows do not set values. Only the path selects what the aggregation covers.
			if (!child.hasNoChildren()) {
				childPath.put(child.getIndex(), fixedRowCount + colIndex);

				addSummaryGroup(tree, colIndex, childPath, child, rowIndex, summary);
			}
			else {
				if (child.getLevel() == 1) {
					// Member column.
					childPath.put(child.getIndex(), fixedRowCount + colIndex);
					fillSummaryCells(childPath, rowIndex, child.getPriority(), summary, "nor");
				}
				else {
					// Summary column.
					fillSummaryCells(childPath, rowIndex, child.getPriority(), summary, child.getText());
				}

				colCursor++;
			}
		}
	}

	// Walk the deeper levels of the column tree for one summary row.
	private void addSummaryGroup(ShapeTree tree, int colIndex, SentinelIntArray path, ShapeNode node, int rowIndex, String summary) {
		colIndex++;

		ObjectList children = node.getChildren();
		int childCount = node.getChildCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			SentinelIntArray childPath = path.copy();
			tree.setCurrent(node);
			ShapeNode child = (ShapeNode) children.get(childIndex);

			if (!child.hasNoChildren()) {
				childPath.put(child.getIndex(), fixedRowCount + colIndex);

				addSummaryGroup(tree, colIndex, childPath, child, rowIndex, summary);
			}
			else {
				if (child.getLevel() == 1) {
					// Member column.
					childPath.put(child.getIndex(), fixedRowCount + colIndex);
					fillSummaryCells(childPath, rowIndex, child.getPriority(), summary, "nor");
				}
				else {
					// Summary column.
					fillSummaryCells(childPath, rowIndex, child.getPriority(), summary,
						child.getText());
				}

				colCursor++;
			}
		}
	}

	// Fill the summary cells at the current cursors, one per inner value,
	// each computed with the cell's own function or else with the row or
	// column aggregation.
	private void fillSummaryCells(SentinelIntArray path, int rowIndex, int colIndex, String summ_row_agg, String summ_col_agg) {
		String expr = "";
		IntRef span;

		// A PRE-prefixed aggregation keeps only its last three letters.
		if (OZ.compareIgnoreCase(OZ.safeSubstring(summ_row_agg, 0, 3), "PRE") == 0) {
			// This keeps the last three characters. For example, "PREsum" becomes "sum", so the
			// comparisons below see a plain aggregation name.
			summ_row_agg = OZ.safeSubstring(summ_row_agg, summ_row_agg.length() - 3, 3);
		}

		if (OZ.compareIgnoreCase(OZ.safeSubstring(summ_col_agg, 0, 3), "PRE") == 0) {
			summ_col_agg = OZ.safeSubstring(summ_col_agg, summ_col_agg.length() - 3, 3);
		}

		for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
			ShapeComponent component = (CrossTabCell) ((CrossTabCell) ((ObjectList) ((ObjectList) cellGrid
				.get(rowIndex)).get(colIndex)).get(valueIndex)).duplicate();
			component.setContext(ownerContext);

			((CrossTabCell) component).rowHeader = (ShapeNode) rowHeaders.elementAt(rowCursor);
			((CrossTabCell) component).colHeader = (ShapeNode) colHeaders.elementAt(colCursor);

			((CrossTabCell) component).bindPath(path, fixedRowCount);
			((CrossTabCell) component).bindBounds(dataSource);
			// The span starts at the MIN_VALUE sentinel so that a function kind outside 0..4,
			// which assigns nothing, ends up as a null cell.
			span = new IntRef(Integer.MIN_VALUE);

			switch (((CrossTabCell) component).getFunctionKind()) {
				case 0: {
					// No function of its own: a summary cell prefers the row
					// aggregation, falling back to the column one when the row is "nor".
					if (((CrossTabCell) component).isSummary()) {
						if (OZ.compareIgnoreCase(summ_row_agg, "sum") == 0) {
							expr = dataSource.sum(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "avg") == 0) {
							expr = dataSource.average(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "max") == 0) {
							expr = dataSource.max(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "min") == 0) {
							expr = dataSource.min(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "nor") == 0) {
							if (OZ.compareIgnoreCase(summ_col_agg, "sum") == 0) {
								expr = dataSource.sum(valueIndex, path, span);
							}
							else if (OZ.compareIgnoreCase(summ_col_agg, "avg") == 0) {
								expr = dataSource.average(valueIndex, path, span);
							}
							else if (OZ.compareIgnoreCase(summ_col_agg, "max") == 0) {
								expr = dataSource.max(valueIndex, path, span);
							}
							else if (OZ.compareIgnoreCase(summ_col_agg, "min") == 0) {
								expr = dataSource.min(valueIndex, path, span);
							}
							else {
								expr = "";
							}
						}
						else {
							expr = "";
						}
					}

					// Other cells prefer the column aggregation, falling back to
					// the row one when the column is "nor".
					else if (OZ.compareIgnoreCase(summ_col_agg, "sum") == 0) {
						expr = dataSource.sum(valueIndex, path, span);
					}
					else if (OZ.compareIgnoreCase(summ_col_agg, "avg") == 0) {
						expr = dataSource.average(valueIndex, path, span);
					}
					else if (OZ.compareIgnoreCase(summ_col_agg, "max") == 0) {
						expr = dataSource.max(valueIndex, path, span);
					}
					else if (OZ.compareIgnoreCase(summ_col_agg, "min") == 0) {
						expr = dataSource.min(valueIndex, path, span);
					}
					else if (OZ.compareIgnoreCase(summ_col_agg, "nor") == 0) {
						if (OZ.compareIgnoreCase(summ_row_agg, "sum") == 0) {
							expr = dataSource.sum(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "avg") == 0) {
							expr = dataSource.average(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "max") == 0) {
							expr = dataSource.max(valueIndex, path, span);
						}
						else if (OZ.compareIgnoreCase(summ_row_agg, "min") == 0) {
							expr = dataSource.min(valueIndex, path, span);
						}
						else {
							expr = "";
						}
					}
					else {
						// No aggregation applies.
						expr = "";
					}
					break;
				}

				case 1: {
					expr = dataSource.sum(valueIndex, path, span);
					break;
				}

				case 2: {
					expr = dataSource.max(valueIndex, path, span);
					break;
				}

				case 3: {
					expr = dataSource.min(valueIndex, path, span);
					break;
				}

				case 4: {
					expr = dataSource.average(valueIndex, path, span);
					break;
				}
			}

			// Distinguish a genuine null/zero result from the sentinel span values.
			if (span.value == Integer.MAX_VALUE || span.value == Integer.MIN_VALUE) {
				span.value = 0;

				// Only an empty result becomes a null cell. A non-empty expr under a sentinel span
				// keeps its text.
				if (OZ.isNullOrEmptyText(expr)) {
					((CrossTabCell) component).setNullValue(true);

					if (((CrossTabCell) component).getDataType() == 6) {
						expr = "0";
					}
					else if (((CrossTabCell) component).getDataType() == 7) {
						expr = "-";
					}
				}
			}
			else if (expr.length() == 0) {
				((CrossTabCell) component).setSummary(true);

				if (((CrossTabCell) component).getFontStyleMode() == 1) {
					expr = "null data";
				}
				else if (((CrossTabCell) component).getFontStyleMode() == 6) {
					expr = "0";
				}
				else if (((CrossTabCell) component).getFontStyleMode() == 7) {
					expr = "-";
				}
			}

			((CrossTabCell) component).setSpan(span.value);
			((CrossTabCell) component).setValueIndex(valueIndex);
			((CrossTabCell) component).setFlowCount(getFlowNodes());
			((CrossTabCell) component).bindBounds(dataSource);
			((CrossTabCell) component).setText(expr);
			cells.set(blockCols * valueCount * rowCursor + valueCount * colCursor + valueIndex, (CrossTabCell) component);
		}
	}

	// Recursively collect the non-ignored nodes below the node into the list
	// for their level; only such nodes open a new level. A node is added when
	// this shape or the node's view is visible.
	private void markVisibleRows(ObjectList nodes, ShapeNode node, int rowIndex) {
		ShapeNode child;
		ObjectList children = node.getChildren();
		int childCount = node.getChildCount();

		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			boolean visible = false;
			child = (ShapeNode) children.get(childIndex);

			// Ignored nodes are never listed, and their children stay on the same level.
			// Non-ignored nodes push their children one level down, even when they themselves were
			// not added for lack of visibility.
			if (!child.isIgnored()) {
				if (isVisible() || child.getView().isVisible()) {
					((ObjectList) nodes.get(rowIndex)).addItem(child);
				}

				visible = true;
			}

			markVisibleRows(nodes, child, visible ? rowIndex + 1 : rowIndex);
		}
	}

}
