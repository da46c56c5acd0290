/*
 * Holds a cross tabulation: a row axis and a column axis, each a tree of offsets over levels of
 * grouping keys, plus one cell grid per value series. The first splitIndex key levels form rows
 * and the rest form columns. advance inserts an input row into both axes, grows every series grid
 * where new rows or columns appear, and leaves rowIndex and colIndex on the matching cell. The
 * get/set text and value methods read or write that cell, and locate selects it without inserting.
 * The remaining methods build labels over located ranges, or rewrite a series in place as running
 * totals or ratios within axis groups.
 */
package game.client.util;

import app.core.BarcodeException;
import app.core.IntList;
import app.core.IntPoint;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;

public class CrossTabData {

	/**
	 * Level counts come from splitIndex and totalCount, not from the sort lists. A level beyond
	 * its list's size, or with a sort type other than 1 to 4, keeps whatever comparator AxisLevel
	 * gives it. Each level also holds its side's list through its levels field.
	 */
	public CrossTabData(int kind, int precision, IntList rowSortTypes, IntList colSortTypes, IntList seriesTypes,
			int totalCount, int splitIndex) {
		this.precision = precision;
		this.seriesCount = seriesTypes.size();
		this.totalCount = totalCount;
		this.splitIndex = splitIndex;
		for (int index = 0; index < splitIndex; index++) {
			AxisLevel level = new AxisLevel(index, 0, splitIndex);
			level.levels = this.rowCells;
			this.rowCells.add(level);
			if(index<rowSortTypes.size()){
				switch (rowSortTypes.get(index)) {
				case 1: {
					level.comparator = new game.client.util.StringComparator();
					break;
				}
				case 2: {
					level.comparator = new game.client.util.ReverseStringComparator();
					break;
				}
				case 3:{
					level.comparator =  new game.client.util.NumericStringComparator();
					break;
				}
				case 4: {
					level.comparator = new game.client.util.ReverseNumericStringComparator();
					break;
				}
				}	
			}
			
		}
		for (int index = 0; index < totalCount - splitIndex; index++) {
			AxisLevel level = new AxisLevel(index, splitIndex, totalCount - splitIndex);
			level.levels = this.colCells;
			this.colCells.add(level);
			if(index<colSortTypes.size()){
				switch (colSortTypes.get(index)) {
				case 1: {
					level.comparator = new game.client.util.StringComparator();
					break;
				}
				case 2: {
					level.comparator = new game.client.util.ReverseStringComparator();
					break;
				}
				case 3:{
					level.comparator =  new game.client.util.NumericStringComparator();
					break;
				}
				case 4: {
					level.comparator = new game.client.util.ReverseNumericStringComparator();
					break;
				}
				}
			}
		}
		// Each axis root is built on the first level of its side, so at least one row level and
		// one column level are assumed.
		this.rowAxis = new OffsetNode(null, (AxisLevel) this.rowCells
				.get(0), 0);
		this.colAxis = new OffsetNode(null, (AxisLevel) this.colCells
				.get(0), 0);
		this.cellSeries = new ObjectList(LabelRendererBase.class);
		this.cellSeries.ensureCapacity(seriesTypes.size());
		// Series type 1 gets a DoubleMatrix, type 2 a SpreadsheetTable, and any other value a
		// StringAggregator, all with the same precision. The list order matches seriesTypes, so a
		// series index used elsewhere addresses the grid at that position.
		for (int series = 0; series < seriesTypes.size(); series++) {
			Object renderer;
			if (seriesTypes.get(series) == 1) {
				renderer = new DoubleMatrix(this.precision);
			} else if (seriesTypes.get(series) == 2) {
				renderer = new SpreadsheetTable(this.precision);
			} else {
				renderer =  new StringAggregator(this.precision);
			}

			this.cellSeries.set(series, (LabelRendererBase)renderer);
		}

		// -1 marks that no cell has been selected yet.
		this.rowIndex = -1;
		this.colIndex = -1;
	}

	/**
	 * Returns false whenever the input added a new row or column to the grids. Otherwise the cell
	 * already existed, and the result is the negation of the last series' isLabelVisible at that
	 * cell.
	 */
	public boolean advance(DelimitedStringList row, int rowNumber) {
		IntRef count = new IntRef(0);
		IntRef offset = new IntRef(0);
		// insert reports through offset and count where the new rows start relative to rowIndex
		// and how many were added. Each series then opens that many rows at rowIndex + offset.
		this.rowIndex = this.rowAxis.insert(row, rowNumber, offset, count);
		if (count.value > 0) {
			for (int series = 0; series < this.seriesCount; series++) {
				((LabelRendererBase) this.cellSeries.get(series)).layoutBegin(
						this.rowIndex + offset.value, count.value);
			}
			// Cleared so that the column insert reports only its own additions.
			count.value = 0;
			offset.value = 0;
			this.colIndex = this.colAxis.insert(row, rowNumber, offset, count);
			if (count.value > 0) {
				for (int series = 0; series < this.seriesCount; series++) {
					((LabelRendererBase) this.cellSeries.get(series)).layoutEnd(
							this.colIndex + offset.value, count.value);
				}
			}
			return false;
		} else {
			count.value = 0;
			offset.value = 0;
			this.colIndex = this.colAxis.insert(row, rowNumber, offset, count);
			if (count.value > 0) {
				for (int series = 0; series < this.seriesCount; series++) {
					((LabelRendererBase) this.cellSeries.get(series)).layoutEnd(
							this.colIndex + offset.value, count.value);
				}
				return false;
			} else {
				return !((LabelRendererBase) this.cellSeries
						.elementAt(this.seriesCount - 1)).isLabelVisible(this.rowIndex,
						this.colIndex);
			}
		}
	}

	// Turns each row's values into running totals within each column group.
	public void accumulateRows(int series) {
		// Cells holding this marker keep their text and do not reset the running total.
		String nullMarker = "^%OZ_VIRTUAL_NULL$#";
		IntList groupSizes = new IntList();
		// resetCounts fills groupSizes with the width of each column group, in order. The inner
		// loops walk the columns in that same order, so the sizes are expected to add up to the
		// grid's column count.
		this.colAxis.resetCounts(groupSizes);
		LabelRendererBase renderer = (LabelRendererBase) this.cellSeries.elementAt(series);
		for (int row = 0; row < renderer.getOffsetY(); row++) {
			int column = 0;
			for (int group = 0; group < groupSizes.count(); group++) {
				int groupSize = groupSizes.elementAt(group);
				double total = 0.0D;
				// Example: a group of three cells holding 1, 2 and 3 becomes 1, 3 and 6. The total
				// restarts at 0 for every group and every row.
				for (int k = 0; k < groupSize; k++) {
					String text = renderer.getLabelText(row, column);
					if (text.equals(nullMarker) == false) {
						try {
							double value = OZ.parseDoubleLenient(text);
							total += value;
						} catch (Error ex) {
							BarcodeException
									.printStackTrace_Debug(ex);
							++column;
							continue;
						}
						renderer.setLabelText(row, column, OZ.doubleToString(total));
					}
					++column;
				}
			}
		}
	}

	// Turns each column's values into running totals within each row group.
	public void accumulateColumns(int series) {
		String nullMarker = "^%OZ_VIRTUAL_NULL$#";
		IntList groupSizes = new IntList();
		this.rowAxis.resetCounts(groupSizes);
		LabelRendererBase renderer = (LabelRendererBase) this.cellSeries.elementAt(series);
		for (int column = 0; column < renderer.getOffsetX(); column++) {
			int row = 0;
			for (int group = 0; group < groupSizes.count(); group++) {
				int groupSize = groupSizes.elementAt(group);
				double total = 0.0D;
				for (int k = 0; k < groupSize; k++) {
					String text = renderer.getLabelText(row, column);
					if (text.equals(nullMarker) == false) {
						try {
							double value = OZ.parseDoubleLenient(text);
							total += value;
						} catch (Error ex) {
							++row;
							continue;
						}
						renderer.setLabelText(row, column, OZ.doubleToString(total));
					}
					++row;
				}
			}
		}
	}

	/**
	 * A negative offset from either axis means the values matched no cell. rowIndex and colIndex
	 * are still overwritten with those offsets.
	 */
	public boolean locate(IntValues values) {
		this.rowIndex = this.rowAxis.findOffset(values);
		this.colIndex = this.colAxis.findOffset(values);
		return this.rowIndex < 0 || this.colIndex < 0 ? false : !((LabelRendererBase) this.cellSeries
				.elementAt(this.seriesCount - 1)).isLabelVisible(this.rowIndex,this.colIndex);
	}

	/**
	 * An Error while reading yields null instead of propagating.
	 */
	public String getText(int series) {
		try {
		return ((LabelRendererBase) this.cellSeries.elementAt(series)).getLabelText(this.rowIndex, this.colIndex);
		} catch(Error ex) {
			BarcodeException.printStackTrace_Debug(ex);
			return null;
		}
	}

	public void setText(int series, String text) {
		((LabelRendererBase) this.cellSeries.elementAt(series)).setLabelText(
				this.rowIndex, this.colIndex, text);
	}

	/**
	 * Uses the same lenient parse as the running-total methods, on whichever cell advance or
	 * locate last selected.
	 */
	public double getValue(int series) {
		return OZ.parseDoubleLenient(((LabelRendererBase) this.cellSeries
				.elementAt(series)).getLabelText(this.rowIndex, this.colIndex));
	}

	public void setValue(int series, double value) {
		((LabelRendererBase) this.cellSeries.elementAt(series)).setLabelText(
				this.rowIndex, this.colIndex, OZ.doubleToString(value));
	}

	/**
	 * Levels below splitIndex belong to the row axis and the others to the column axis. The level
	 * number is passed through unchanged to either side.
	 */
	public void fillRange(int level, ObjectList keys, StringRow row) {
		if (level < this.splitIndex) {
			this.rowAxis.collectKeys(row.getValues(), level, keys);
		} else {
			this.colAxis.collectKeys(row.getValues(), level, keys);
		}

	}

	/**
	 * Here level only chooses the side. Collection starts at level 0 for rows and at splitIndex
	 * for columns, with no key values to match.
	 */
	public void fillOffsets(int level, ObjectList keys, IntList indexes) {
		if (level < this.splitIndex) {
			this.rowAxis
					.collectKeysAndIndexes((ObjectList) null, 0, keys, indexes);
		} else {
			this.colAxis.collectKeysAndIndexes((ObjectList) null,
					this.splitIndex, keys, indexes);
		}

	}

	public void fillAligned(int level, ObjectList keys, IntList indexes,
			SentinelIntArray key) {
		if (level < this.splitIndex) {
			this.rowAxis.collectByIndex(key.getValues(), level, keys,
					indexes);
		} else {
			this.colAxis.collectByIndex(key.getValues(), level, keys,
					indexes);
		}

	}

	/**
	 * Returns the number of row levels, not the total number of levels.
	 */
	public int getSize() {
		return this.splitIndex;
	}

	public String getAxisLabel(int level, IntList path) {
		return level < this.splitIndex ? this.rowAxis.valueAt(path, level)
				: this.colAxis.valueAt(path, level);
	}

	/**
	 * Builder arguments are row start, row count, column start and column count, as normalizeRows
	 * shows. A null row covers the whole grid, using getOffsetY rows and getOffsetX columns.
	 */
	public String getFormattedCell(int series, StringRow row) {
		IntRef status = new IntRef(Integer.MIN_VALUE);
		if (row == null) {
			return ((LabelRendererBase) this.cellSeries.elementAt(series))
					.buildHorizontalLabel(0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetY(),0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetX(),(LabelRendererBase) null,status);
		} else {
			IntPoint rowRange = this.rowAxis.locate(row.getValues());
			IntPoint colRange = this.colAxis.locate(row.getValues());
			return ((LabelRendererBase) this.cellSeries.elementAt(series))
				   .buildHorizontalLabel(rowRange.x,rowRange.y,colRange.x,colRange.y,(LabelRendererBase) null,status);
		}
	}

	public String getFormattedSum(int series, StringRow row) {
		IntRef status = new IntRef(Integer.MIN_VALUE);
		if (row == null) {
			return ((LabelRendererBase) this.cellSeries.elementAt(series))
			   .buildVerticalLabel(0,
					((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetY(),
					0, ((LabelRendererBase) this.cellSeries.elementAt(series))
							.getOffsetX(), (LabelRendererBase) null, status);
		} else {
			IntPoint rowRange = this.rowAxis.locate(row.getValues());
			IntPoint colRange = this.colAxis.locate(row.getValues());
			// When either axis finds no range, the empty string is returned without calling the
			// builder.
			String v = "";
			if(rowRange!=null && colRange!=null)
			v = ((LabelRendererBase) this.cellSeries.elementAt(series)).buildVerticalLabel(rowRange.x, rowRange.y, colRange.x,colRange.y, (LabelRendererBase) null, status);
			return v;
		}
	}

	public String getFormattedAverage(int series, StringRow row) {
		IntRef status = new IntRef(Integer.MIN_VALUE);
		if (row == null) {
			return ((LabelRendererBase) this.cellSeries.elementAt(series)).buildTickLabel(
					0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetY(),0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetX(),
					(LabelRendererBase) null,status);
		} else {
			IntPoint rowRange = this.rowAxis.locate(row.getValues());
			IntPoint colRange = this.colAxis.locate(row.getValues());
			String v = "";
			if(rowRange!=null && colRange!=null)
			  v = ((LabelRendererBase) this.cellSeries.elementAt(series)).buildTickLabel(rowRange.x, rowRange.y,colRange.x, colRange.y, (LabelRendererBase) null, status);
			return v;
		}
	}

	public String getFormattedDelta(int series, StringRow row) {
		IntRef status = new IntRef(Integer.MIN_VALUE);
		if (row == null) {
			return ((LabelRendererBase) this.cellSeries.elementAt(series)).buildGridLabel(
					0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetY(),0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetX(),
					(LabelRendererBase) null,status);
		} else {
			IntPoint rowRange = this.rowAxis.locate(row.getValues());
			IntPoint colRange = this.colAxis.locate(row.getValues());
			String v = "";
			if(rowRange!=null && colRange!=null)
			v = ((LabelRendererBase) this.cellSeries.elementAt(series)).buildGridLabel(
					rowRange.x, rowRange.y, colRange.x, colRange.y, (LabelRendererBase) null,
					status);
			return v;
		}
	}

	public String sum(int series, SentinelIntArray key, IntRef status) {
		// The caller's status is reset first. These key forms (sum, max, min, average) pass the last series to the label
		// builder as an extra argument.
		status.value = Integer.MIN_VALUE;
		if (key == null) {
			return ((LabelRendererBase) this.cellSeries.elementAt(series))
					.buildHorizontalLabel(0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetY(),0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetX(),
					(LabelRendererBase) this.cellSeries.get(this.cellSeries.size() - 1),status);
		} else {
			// The key's values are matched through locateByIndex, while the StringRow forms above
			// match values through locate.
			IntPoint rowRange = this.rowAxis.locateByIndex(key.getValues());
			IntPoint colRange = this.colAxis.locateByIndex(key.getValues());
			return ((LabelRendererBase) this.cellSeries.elementAt(series))
					.buildHorizontalLabel(rowRange.x, rowRange.y, colRange.x, colRange.y,
							(LabelRendererBase) this.cellSeries.get(this.cellSeries
									.size() - 1), status);
		}
	}

	public String max(int series, SentinelIntArray key, IntRef status) {
		status.value = Integer.MIN_VALUE;
		if (key == null) {
			return ((LabelRendererBase) this.cellSeries.elementAt(series))
			.buildVerticalLabel(0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetY(),0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetX(),
					(LabelRendererBase) this.cellSeries.get(this.cellSeries.size() - 1),status);
		} else {
			IntPoint rowRange = this.rowAxis.locateByIndex(key.getValues());
			IntPoint colRange = this.colAxis.locateByIndex(key.getValues());
			// As in the StringRow forms, a missing range on either axis gives the empty string,
			// and status keeps the reset value.
			String v = "";
			if(rowRange!=null && colRange!=null)
			v = ((LabelRendererBase) this.cellSeries.elementAt(series))
					.buildVerticalLabel(rowRange.x, rowRange.y, colRange.x, colRange.y,
							(LabelRendererBase) this.cellSeries.get(this.cellSeries
									.size() - 1), status);
			return v;
		}
	}

	public String min(int series, SentinelIntArray key, IntRef status) {
		status.value = Integer.MIN_VALUE;
		if (key == null) {
			return ((LabelRendererBase) this.cellSeries.elementAt(series)).buildTickLabel(
					0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetY(),0,((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetX(),
					(LabelRendererBase) this.cellSeries.get(this.cellSeries.size() - 1),
					status);
		} else {
			IntPoint rowRange = this.rowAxis.locateByIndex(key.getValues());
			IntPoint colRange = this.colAxis.locateByIndex(key.getValues());
			String v = "";
			if(rowRange!=null && colRange!=null)
			v = ((LabelRendererBase) this.cellSeries.elementAt(series)).buildTickLabel(rowRange.x, rowRange.y, colRange.x, colRange.y,(LabelRendererBase) this.cellSeries.get(this.cellSeries.size() - 1), status);
			return v;
		}
	}

	public String average(int series, SentinelIntArray key, IntRef status) {
		status.value = Integer.MIN_VALUE;
		if (key == null) {
			return ((LabelRendererBase) this.cellSeries.elementAt(series)).buildGridLabel(
					0,
					((LabelRendererBase) this.cellSeries.elementAt(series)).getOffsetY(),
					0, ((LabelRendererBase) this.cellSeries.elementAt(series))
							.getOffsetX(), (LabelRendererBase) this.cellSeries.get(this.cellSeries.size() - 1),
					status);
		} else {
			IntPoint rowRange = this.rowAxis.locateByIndex(key.getValues());
			IntPoint colRange = this.colAxis.locateByIndex(key.getValues());
			String v = "";
			if(rowRange!=null && colRange!=null)
			v = ((LabelRendererBase) this.cellSeries.elementAt(series)).buildGridLabel(rowRange.x, rowRange.y, colRange.x, colRange.y,(LabelRendererBase) this.cellSeries.get(this.cellSeries.size() - 1), status);
			return v;
		}
	}

	// Divides each value by the total of its column group within the row.
	public void normalizeRows(int series) {
		// Reassigned for each group before any cell of that group is divided.
		double total = 0.0D;
		String nullMarker = "^%OZ_VIRTUAL_NULL$#";
		IntList groupSizes = new IntList();
		this.colAxis.resetCounts(groupSizes);
		LabelRendererBase renderer = (LabelRendererBase) this.cellSeries.elementAt(series);
		// One status object is passed to every group's builder call in turn. It starts at
		// Integer.MAX_VALUE, not the MIN_VALUE used by the other builder calls.
		IntRef status = new IntRef(Integer.MAX_VALUE);
		for (int row = 0; row < renderer.getOffsetY(); row++) {
			int column = 0;
			for (int group = 0; group < groupSizes.count(); group++) {
				int groupSize = groupSizes.elementAt(group);
				try {
					// The builder spans one row and the group's columns, and its text is parsed as
					// the divisor. An Error here skips the whole group by moving the column past
					// it, leaving those cells unchanged.
					String sumText = renderer.buildHorizontalLabel(row, 1, column, groupSize, (LabelRendererBase) null, status);
					total = OZ.parseDoubleLenient(sumText);
				} catch (Error ex) {
					   BarcodeException.printStackTrace_Debug(ex);
					column += groupSize;
					continue;
				}
				for (int k = 0; k < groupSize; k++) {
					String text = renderer.getLabelText(row, column);
					if (text.equals(nullMarker) == false) {
						double ratio;
						try {
							ratio = OZ.parseDoubleLenient(text);
							// A zero total follows double arithmetic and gives infinity or NaN
							// text, not an Error. Example: if the builder returns 10 for cells 2,
							// 3 and 5, they become 0.2, 0.3 and 0.5.
							ratio /= total;
						} catch (Error ex ) {
							BarcodeException.printStackTrace_Debug(ex);
							++column;
							continue;
						}
						renderer.setLabelText(row, column, OZ.doubleToString(ratio));
					}
					++column;
				}
			}
		}
	}

	// Divides each value by the total of its row group within the column.
	public void normalizeColumns(int series) {
		double total = 0.0D;
		String nullMarker = "^%OZ_VIRTUAL_NULL$#";
		IntList groupSizes = new IntList();
		this.rowAxis.resetCounts(groupSizes);
		LabelRendererBase renderer = (LabelRendererBase) this.cellSeries.elementAt(series);
		IntRef status = new IntRef(Integer.MAX_VALUE);
		for (int column = 0; column < renderer.getOffsetX(); column++) {
			int row = 0;
			for (int group = 0; group < groupSizes.count(); group++) {
				int groupSize = groupSizes.elementAt(group);
				try {
					// Mirrors normalizeRows with rows and columns swapped: the builder spans the
					// group's rows within one column.
					String sumText = renderer.buildHorizontalLabel(row, groupSize, column, 1, (LabelRendererBase) null, status);
					total = OZ.parseDoubleLenient(sumText);
				} catch (Error ex ) {
					    BarcodeException.printStackTrace_Debug(ex);
					row += groupSize;
					continue;
				}
				for (int k = 0; k < groupSize; k++) {
					String text = renderer.getLabelText(row, column);
					if (text.equals(nullMarker) == false) {
						double ratio;
						try {
							ratio = OZ.parseDoubleLenient(text);
							ratio /= total;
						} catch (Error ex ) {
							BarcodeException.printStackTrace_Debug(ex);
							++row;
							continue;
						}
						renderer.setLabelText(row, column, OZ.doubleToString(ratio));
					}
					++row;
				}
			}
		}
	}

	private int precision = 0;
	/**
	 * Key levels of each side, in order, filled once by the constructor. The axis roots are built
	 * on their first entries.
	 */
	private ObjectList rowCells = new ObjectList(AxisLevel.class);
	private ObjectList colCells = new ObjectList(AxisLevel.class);
	private OffsetNode rowAxis = null;
	private OffsetNode colAxis = null;
	/**
	 * The current cell, set by advance and locate and used by getText, setText, getValue and
	 * setValue.
	 */
	private int rowIndex;
	private int colIndex;
	private ObjectList cellSeries = null;
	/**
	 * Number of series grids. The last grid, at seriesCount - 1, is the one whose isLabelVisible
	 * decides the results of advance and locate.
	 */
	private int seriesCount;
	private int totalCount;
	/**
	 * Number of leading key levels that form rows; the levels from here up to totalCount form
	 * columns.
	 */
	private int splitIndex;

}
