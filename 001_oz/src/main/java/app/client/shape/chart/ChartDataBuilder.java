/*
 * Aggregates the rows of one data-set group into a PageTable, then walks its key levels to emit
 * ChartShape objects, each wrapping a ChartView over one series object. build calls loadRows
 * first, which fills the accumulator and the column lists held in fields, and then buildSimple in
 * summary mode or buildRoot otherwise; both pick one of the recursive expand methods. The
 * expanders write the current key into keyPath and into a StringRow prefix at each level. At their
 * last level they hand plain key lists or NamedTreeNode page trees to a build method, which reads
 * values back with selectExisting. Pages are cut by the config's page height and width, either as
 * fixed slices or as trees from collectTree and collectTreeSimple, and all working state sits in
 * instance fields that every build call reassigns.
 */
package app.client.shape.chart;

import app.core.DoubleArray;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.data.SortableDataSet;
import app.client.shape.ChartContainer;
import app.client.shape.ChartComponent;
import oz.client.shape.ChartShape;
import app.client.shape.ChartLabelShape;
import app.client.shape.ShapeComponent;
import game.client.util.RunIterator;
import game.client.util.ChartSeriesData;
import game.client.util.StackedSeries;
import game.client.util.MatrixData;
import game.client.util.PageTable;
import game.client.util.ChartSeries;
import app.client.shape.chart.StringList;
import game.client.util.StringRow;
import game.client.util.DelimitedStringList;
import game.client.util.NestedSeries;
import game.client.util.NamedTreeNode;
import game.client.util.FlatSeries;

/**
 * Turns grouped data-set rows into chart shapes. Rows are first aggregated into a PageTable keyed
 * by the column-dimension values, then the row-dimension values, then (in summary mode) the second
 * value column. The key path is walked recursively, and one ChartShape is emitted per page of
 * series or categories.
 */
public class ChartDataBuilder {
	private int currentRow = 0;
	/**
	 * True when the config lists any label columns. Each accumulator record then stores one label
	 * string per label column from labelOffset on, and every builder collects a label row beside
	 * each value row.
	 */
	private boolean hasGroups = false;
	/**
	 * True when aux columns are configured. Their aggregated doubles sit after the label columns,
	 * and only buildCrossRows appends them to its value rows.
	 */
	private boolean hasAuxValues = false;
	/**
	 * Resolved in buildRoot from the config's compact flag, its isCompactAllowed check and a
	 * minimum of two row dimensions. When true it sets paginated before the later checks, and it
	 * makes the compact builders pick RunIterator or ChartSeriesData over StackedSeries or
	 * NestedSeries.
	 */
	private boolean useCompact = false;
	/**
	 * Copied from the config by build before loadRows runs, because loadRows reads it to add a key
	 * level taken from value column 1 and to require at least two value columns.
	 */
	private boolean summaryMode = false;
	/**
	 * Chooses tree-paged row expansion (the Compact...WithValues and Compact...ByLabel expanders)
	 * over fixed slices. buildRoot clears it for non-custom layouts and when there are no row
	 * dimensions.
	 */
	private boolean paginated = false;
	/**
	 * Kept only when the config allows it and at least one column dimension exists; buildRoot then
	 * takes the tree-paged column expanders.
	 */
	private boolean sorted = false;
	/**
	 * Count of trailing row dimensions that the compact row expanders fold into one NamedTreeNode
	 * per page instead of recursing over them. buildRoot caps it at the row dimension count, so
	 * with 2 row dimensions a configured 3 becomes 2.
	 */
	private int groupSize = 1;
	/**
	 * Count of trailing column dimensions folded into a series tree by the compact column
	 * expanders. In the leaf-ordered case with several value columns it may reach the column
	 * dimension count plus one, the extra level holding the value columns.
	 */
	private int levelCount = 1;
	/**
	 * Supplies every setting and is also changed during a build: buildRoot switches its static
	 * flag and limit, and emptyRow hides its legend, grid and axes.
	 */
	private ChartContainer config;
	/**
	 * Keyed table with one aggregated record per distinct key. Record columns: value columns at
	 * 0..v-1, the row count at v, label strings from v+1, aux values after the labels, then
	 * series-A and series-B values; its width is fixed in loadRows.
	 */
	private PageTable accumulator;
	/**
	 * Owner used as the parent of every emitted ChartShape, and asked through allowsEmpty whether
	 * an empty result becomes a single emptyRow chart.
	 */
	private ChartComponent context;
	/**
	 * Value column names. The index of a name is also its accumulator column, and keyColumns is
	 * read at the same indexes for series names, captions and axis labels.
	 */
	private ObjectList valueColumns;
	private ObjectList keyColumns;
	/**
	 * Field names whose values form the trailing key levels; the keys of the last one are the
	 * chart categories.
	 */
	private ObjectList rowDimensions;
	/**
	 * Field names whose values form the leading key levels; the keys of the last one (or of the
	 * last levelCount ones) become the series inside a chart.
	 */
	private ObjectList columnDimensions;
	private ObjectList labelColumns;
	private ObjectList auxColumns;
	/**
	 * Full key of the record being read: one slot per column dimension, then per row dimension,
	 * then in summary mode one more. Expanders write each level's key before recursing, builders
	 * fill the last slots before each selectExisting, and every build sets it to null when done.
	 */
	private DelimitedStringList keyPath;
	/**
	 * Running leaf count for the tree collectTree or collectTreeSimple is building; a new page
	 * tree starts each time it reaches a multiple of the page size. Callers reset it to 0 before
	 * each top-level call.
	 */
	private int leafCount;
	/**
	 * Depth, counted from the top of the folded column levels, at which the value column names sit
	 * in the trees of collectTreeSimple and the labeled builders. The constructor sets it to 0 and
	 * no method here assigns it, so the value names form the top folded level.
	 */
	private int currentLevel;
	/**
	 * Static flag captured from the config at the start of buildRoot and written back after
	 * expansion, because non-custom layouts switch static on for the duration of the build.
	 */
	private boolean savedFlag;
	/**
	 * Page width read at the start of buildRoot and passed back to setLimit afterwards, replacing
	 * the Integer.MAX_VALUE limit set for non-custom layouts.
	 */
	private int savedMode;
	/**
	 * Set in loadRows when series-A columns are configured; each builder then collects one point
	 * array per category beside its value row.
	 */
	private boolean hasSeriesA = false;
	private boolean hasSeriesB = false;
	/**
	 * Accumulator column of the first label string, one past the row count column, so value count
	 * plus one: with 3 value columns the labels start at column 4.
	 */
	private int labelOffset;
	/**
	 * These are the accumulator column offsets of the two optional point series. They are fixed in
	 * loadRows from the value, label, aux and series-A column counts. Each loadRows sets them
	 * afresh, so a second loadRows on the same instance gives the same offsets.
	 */
	private int seriesAOffset;
	private int seriesBOffset;
	
	/**
	 * Stores the owner and config only; column lists, offsets and the accumulator stay unset until
	 * build runs loadRows.
	 */
	public ChartDataBuilder(ChartComponent context, ChartContainer config) {
		this.config = config;
		this.accumulator = null;
		this.context = context;
		this.leafCount = 0;
		this.currentLevel = 0;
		this.savedFlag = false;
		this.savedMode = 0;
		this.labelOffset = 1;
		this.seriesAOffset = 1;
		this.seriesBOffset = 1;
	}
		
	/**
	 * Runs loadRows to aggregate the group's rows, then dispatches on summaryMode. The result is a
	 * list of lists whose inner entries are chart shapes, or null when loadRows or buildRoot
	 * rejects the configuration. All fields are rewritten per call, so calls on one instance must
	 * not overlap.
	 */
	public ObjectList build(SortableDataSet data, int row) {
		this.summaryMode = this.config.isSummaryMode();
		if (!this.loadRows(data, row)) {
			return null;
		} else if (this.summaryMode) {
			return this.buildSimple();
		} else {
			return this.buildRoot();
		}
	}
	
	// shell sort of the points by the numeric value of their categories
	public static void sortSeries(ObjectList values, ObjectList categories, ObjectList labels, ObjectList pointsA, ObjectList pointsB) {
		int gap = 1;
		int count = categories.size();
		ObjectList label = null;
		DoubleArray pointA = null;
		DoubleArray pointB = null;
		// Climbs the gap sequence 1, 4, 13, 40 and stops at the first gap above count / 3. For 20
		// categories count / 3 is 6, so the gap goes 1, 4, 13 and the sort starts at 13.
		for (; gap <= count / 3; gap = gap * 3 + 1) {}
		// (gap - 1) / 3 walks the same sequence down, here 13, 4, 1, and 0 ends the sort; the last
		// pass with gap 1 is a plain insertion sort.
		for (; gap > 0; gap = (gap - 1) / 3) {
			for (int i = gap; i < count; i++) {
				// The element at i is lifted out once, with its parsed key and all its parallel
				// entries, so the shifts below may overwrite slot i.
				double key = OZ.toDouble((String) categories.at(i));
				DoubleArray value = (DoubleArray) values.at(i);
				if (labels != null) {
					label = (ObjectList) labels.at(i);
				}
				if (pointsA != null) {
					pointA = (DoubleArray) pointsA.at(i);
				}
				if (pointsB != null) {
					pointB = (DoubleArray) pointsB.at(i);
				}
				int j;
				// Shifts each element whose key is above the lifted key gap places right; an equal
				// key stops the shift.
				for (j = i; j > gap - 1 && OZ.toDouble((String) categories.at(j - gap)) > key; j -= gap) {
					categories.set(j, categories.at(j - gap));
					values.set(j, values.at(j - gap));
					if (labels != null) {
						labels.set(j, labels.at(j - gap));
					}
					if (pointsA != null) {
						pointsA.set(j, pointsA.at(j - gap));
					}
					if (pointsB != null) {
						pointsB.set(j, pointsB.at(j - gap));
					}
				}
				// The lifted category is stored back as OZ.doubleToString of its parsed key, while
				// shifted categories keep their strings unchanged.
				categories.set(j, OZ.doubleToString(key));
				values.set(j, value);
				if (labels != null) {
					labels.set(j, label);
				}
				if (pointsA != null) {
					pointsA.set(j, pointA);
				}
				if (pointsB != null) {
					pointsB.set(j, pointB);
				}
			}
		}
	}
	
	/**
	 * Reads the column lists from the config, fixes the accumulator layout, then streams every row
	 * of the group into the accumulator, merging rows with the same key. Returns false before
	 * creating a new accumulator when summary mode has under two value columns, or otherwise when
	 * both dimension lists or the value list are empty.
	 */
	private boolean loadRows(SortableDataSet data, int row) {
		this.columnDimensions = this.config.getColumnDimensions(); 
		this.rowDimensions = this.config.getRowDimensions(); 
		this.valueColumns = this.config.getValueColumns();
		this.keyColumns = this.config.getKeyColumns();
		this.labelColumns = this.config.getLabelColumns();
		// hasGroups and hasAuxValues depend only on the configured column counts, never on the
		// data.
		this.hasGroups = this.labelColumns.size() > 0;
		this.auxColumns = this.config.getAuxColumns();
		this.hasAuxValues = this.auxColumns.size() > 0;
		// The label block starts after the value columns and the count column: for 2 value columns
		// the first label is column 3.
		this.labelOffset = this.valueColumns.size() + 1;
		ObjectList seriesA = this.config.getSeriesAColumns();		
		ObjectList seriesB = this.config.getSeriesBColumns();		
		hasSeriesA = seriesA.size() > 0;
		hasSeriesB = seriesB.size() > 0;

		// With label columns present, the series offsets sit after the value columns, the count
		// column, the labels and the aux columns. Without them, the offsets sit directly after the
		// value columns, the count column and the aux columns.
		if (this.hasGroups) {
			this.seriesAOffset = this.valueColumns.size() + this.labelColumns.size() + this.auxColumns.size() + 1;
			this.seriesBOffset = this.valueColumns.size() + this.labelColumns.size() + this.auxColumns.size() + 1;
		} else {
			this.seriesAOffset = this.valueColumns.size() + this.auxColumns.size() + 1;
			this.seriesBOffset = this.valueColumns.size() + this.auxColumns.size() + 1;
		}
		// Series-B values follow all series-A columns. With 2 value, 1 label, 1 aux and 2 series-A
		// columns, seriesAOffset is 2+1+1+1 = 5 and seriesBOffset ends at 7.
		if (hasSeriesA) {
			this.seriesBOffset += seriesA.size();
		}
			
		// scatter makes the last row dimension's key a number read with getForcedDouble and
		// formatted through OZ.doubleToString, instead of the field's string.
		boolean scatter = this.config.getLayoutType() == 3;		
		
		this.currentRow = data.getRowCountOf(row);
		// Summary mode needs value column 1 for its extra key level; other modes need at least one
		// dimension and one value column.
		if (this.summaryMode) {
			if (this.valueColumns.size() < 2) {
				return false;
			}
		} else if ((this.rowDimensions.size() == 0 && this.columnDimensions.size() == 0) || this.valueColumns.size() == 0) {
			return false;
		}
		
		// Record width is value + label + aux + series-A + series-B columns, plus one for the row
		// count. With 2, 1, 1, 2 and 1 columns it is 8: values 0-1, count 2, label 3, aux 4,
		// series A 5-6, series B 7.
		this.accumulator = new PageTable(this.valueColumns.size() + this.labelColumns.size() + this.auxColumns.size() + seriesA.size() + seriesB.size() + 1);
		// Running totals and counts for avg value columns, keyed by the joined row key plus column
		// name and index, so two avg columns of one record never share an entry. Both maps live
		// only for this call.
		StringMap sums = new StringMap();
		StringMap counts = new StringMap();
		
		// myRange marks the three chart types whose category keys get a row-number prefix;
		// stripMarker tests the same three types when removing it.
		boolean myRange = this.config.getChartType() == 612 || this.config.getChartType() == 610 || this.config.getChartType() == 615;
		String randvar = "";
		int rowNumber = 0;
		
		// Each pass builds the current row's key, then either merges the row into the selected
		// record or fills it as a first row.
		while (data.nextRow(row)) {
			// Key slots: column dimensions first, then row dimensions, then in summary mode one
			// slot for value column 1.
			DelimitedStringList names = new DelimitedStringList(this.columnDimensions.size() + this.rowDimensions.size() + (this.summaryMode ? 1 : 0));
			try {
				for (int i = 0; i < this.columnDimensions.size(); i++) {
					names.setItem(data.getString(row, data.getFieldIndex((String) this.columnDimensions.get(i))), i);
				}
				int i;
				// Stops one short of the last row dimension, whose key is written below with the
				// range prefix or scatter formatting; with no row dimensions i stays 0 and the
				// check below skips the write.
				for (i = 0; i < this.rowDimensions.size() - 1; i++) {
					names.setItem(data.getString(row, data.getFieldIndex((String) this.rowDimensions.get(i))), i + this.columnDimensions.size());
				}
				if (i < this.rowDimensions.length()) {
					// range charts tag each category with its row number so equal categories stay apart
					if (myRange) {
						// The counter advances once for every row reaching this point, merged or
						// not, so the third such row gets prefix 2 followed by the marker string.
						randvar = rowNumber++ + "#%$oz*&^";
					}
					if (scatter) {
						names.setItem(randvar + OZ.doubleToString(data.getForcedDouble(row, data.getFieldIndex((String) this.rowDimensions.get(i)))), i + this.columnDimensions.size());
					} else {
						names.setItem(randvar + data.getString(row, data.getFieldIndex((String) this.rowDimensions.get(i))), i + this.columnDimensions.size());
					}
				}
				// Value column 1's string becomes the deepest key level, giving each distinct
				// value of that column its own record under the dimension keys.
				if (this.summaryMode) {
					names.setItem(data.getString(row, data.getFieldIndex((String) this.valueColumns.get(1))), this.rowDimensions.size() + this.columnDimensions.size());
				}
			} catch (Error e) {
				names = null;
				continue;
			}
			
			// A true result from select is handled as an existing record: the row is merged into
			// its running values. On false the code falls through and writes this row's values as
			// the record's first.
			if (this.accumulator.select(names)) {
				// recCount is the number of rows in the record including this one; aux averages
				// use it and it is written back to the count column when the merge ends.
				int recCount = (int) this.accumulator.getDouble(this.valueColumns.size());
				recCount++;
				
				// update accumulator for main series values
				for (int i = 0; i < this.valueColumns.size(); i++) {
					double d;
					// A value that cannot be read for this row is skipped, leaving that column's
					// aggregate as it was while the row still counts in recCount.
					try {
						d = data.getForcedDouble(row, data.getFieldIndex((String) this.valueColumns.get(i)));
					} catch (Error e) {
						continue;
					}		
					double val = this.accumulator.getDouble(i);
					// getFormat2(i) names the aggregation of value column i: sum, avg, max or min.
					// Any other string keeps the stored value, unless it reads as NaN, in which
					// case this row's value replaces it.
					String aggMode = this.config.getFormat2(i);
					if (!Double.isNaN(val)) { 
						if (aggMode.equals("sum")) {
							val += d;
						} else if (aggMode.equals("avg")) {
							String key = names.join() + (String) this.valueColumns.get(i) + String.valueOf(i);
							double total;
							if (!sums.containsKey(key)) {
								total = val + d;
							} else {
								total = (Double) sums.get(key) + d;
							}
							sums.put(key, total);
							int count;
							if (!counts.containsKey(key)) {
								count = 2;
							} else {
								count = ((Integer) counts.get(key)).intValue() + 1;
							}
							counts.put(key, count);
							val = total / count;
						} else if (aggMode.equals("max")) {
							if (val < d) {
								val = d;
							}
						} else if (aggMode.equals("min") && val > d) {
							val = d;
						}
					} else if (aggMode.equals("avg")) {
						String key = names.join() + (String) this.valueColumns.get(i) + String.valueOf(i);
						double total;
						if (!sums.containsKey(key)) {
							total = d;
						} else {
							total = (Double) sums.get(key) + d;
						}
						sums.put(key, total);
						int count;
						if (!counts.containsKey(key)) {
							count = 1;
						} else {
							count = ((Integer) counts.get(key)).intValue() + 1;
						}
						counts.put(key, count);
						val = total / count;
					} else {
						val = d;
					}
					this.accumulator.setDouble(i, val);
				}
				// Aux columns aggregate without sums or counts; avg rebuilds the previous total
				// from recCount. A third row of 8 on a stored average of 5 gives (5 * 2 + 8) / 3 =
				// 6.
				if (this.hasAuxValues) {
					for (int i = 0; i < this.auxColumns.size(); i++) {
						double d;
						try {
							d = data.getForcedDouble(row, data.getFieldIndex((String) this.auxColumns.get(i)));
						} catch (Error e) {
							continue;
						}
						// Aux column i is at value count + label count + 1 + i, the same slot the
						// first-row branch writes.
						double val = this.accumulator.getDouble(this.valueColumns.size() + this.labelColumns.size() + i + 1);
						if (!Double.isNaN(val)) {
							String aggMode = this.config.getAuxAggregate(i);
							if (aggMode.equals("sum")) {
								val += d;
							} else if (aggMode.equals("avg")) {
								val = (val * (recCount - 1) + d) / recCount;
							} else if (aggMode.equals("max")) {
								if (val < d) {
									val = d;
								}
							} else if (aggMode.equals("min") && val > d) {
								val = d;
							}
						} else {
							val = d;
						}
						this.accumulator.setDouble(this.valueColumns.size() + this.labelColumns.size() + i + 1, val);
					}
				}

				// set recCount
				this.accumulator.setDouble(this.valueColumns.size(), recCount);
				// continue skips the first-row writes below, which would otherwise overwrite the
				// merged values and set the count back to 1.
				names = null;
				continue;
			}
				
			// First row for this key: each value column is stored as read, or as a null string
			// when reading throws.
			for (int i = 0; i < this.valueColumns.size(); i++) {
				try {
					double d = data.getForcedDouble(row, data.getFieldIndex((String) this.valueColumns.get(i)));
					this.accumulator.setDouble(i, d);
				} catch (Throwable e1) {
					this.accumulator.setString(i, (String) null);
				}
			}
			// Labels are kept from the first row only; the merge branch never touches them.
			if (this.hasGroups) {
				for (int i = 0; i < this.labelColumns.size(); i++) {
					try {
						String s = data.getString(row, data.getFieldIndex((String) this.labelColumns.get(i)));
						this.accumulator.setString(this.labelOffset + i, s);
					} catch (Throwable e1) {
						this.accumulator.setString(this.labelOffset + i, (String) null);
					}
				}
			}
			// First aux values; a read that throws Error leaves a null string in the slot.
			if (this.hasAuxValues) {
				for (int i = 0; i < this.auxColumns.size(); i++) {
					try {
						double d = data.getForcedDouble(row, data.getFieldIndex((String) this.auxColumns.get(i)));
						this.accumulator.setDouble(this.valueColumns.size() + this.labelColumns.size() + i + 1, d);
					} catch (Error e) {
						this.accumulator.setString(this.valueColumns.size() + this.labelColumns.size() + i + 1, (String) null);
					}
				}
			}
			
			// Series-A and series-B values, like labels, come from the first row only. An empty
			// column name stores a null string; other names are read by field name through
			// getDoubleByName.
			if (this.hasSeriesA) {
				for (int i = 0; i < seriesA.size(); i++) {
					if (((String) seriesA.get(i)).length() == 0) {
						this.accumulator.setString(this.seriesAOffset + i, (String) null);
					} else {
						try {
							double d = data.getDoubleByName(row, (String) seriesA.get(i));
							this.accumulator.setDouble(this.seriesAOffset + i, d);
						} catch (Error e) {
							this.accumulator.setString(this.seriesAOffset + i, (String) null);
						}
					}
				}
			}
			
			if (this.hasSeriesB) {
				for (int i = 0; i < seriesB.size(); i++) {
					if (((String) seriesB.get(i)).length() == 0) {
						this.accumulator.setString(this.seriesBOffset + i, (String) null);
					} else {
						try {
							double d = data.getDoubleByName(row, (String) seriesB.get(i));
							this.accumulator.setDouble(this.seriesBOffset + i, d);
						} catch (Error e) {
							this.accumulator.setString(this.seriesBOffset + i, (String) null);
						}
					}
				}
			}
			
			// A new record starts with a count of 1, which each merge then increments.
			this.accumulator.setDouble(this.valueColumns.size(), 1.0);
		}

		// Also returns true when the group has no rows, leaving an empty accumulator.
		return true;
	}
		
	/**
	 * Resolves paging, compact and sort flags against the config, then picks an expander by the
	 * shape of the data: column dimensions present, several value columns without column
	 * dimensions, or one value column with row dimensions only. Each path after the flag changes
	 * restores the static flag and limit saved here.
	 */
	private ObjectList buildRoot() {
		this.savedFlag = this.config.isSavedFlag();
		this.savedMode = this.config.getPageWidth();
		if (this.valueColumns.size() == 0) {
			return null;
		}
		
		// custom (layout type 1) decides two things: other layouts get fixed range and domain,
		// static on and an unlimited limit, and lose pagination further down.
		boolean custom = this.config.getLayoutType() == 1;
		
		if (!custom) {
			this.config.setFixedRange(true);
			this.config.setFixedDomain(true);
			this.config.setStatic(true);
			this.config.setLimit(Integer.MAX_VALUE);
		}
		// Compact is settled first because it can switch pagination on and raise groupSize; the
		// checks after it can still switch pagination off.
		this.useCompact = this.config.isCompact();
		if (this.useCompact) {
			this.useCompact = this.config.isCompactAllowed();
		}
		if (this.rowDimensions.size() < 2) {
			this.useCompact = false;
		}
		this.paginated = this.config.isPaginated();
		this.groupSize = this.config.getGroupSize();
		if (this.paginated) {
			this.paginated = this.config.isPaginatedAllowed();
		}
		if (this.useCompact) {
			this.paginated = true;
			this.groupSize = OZ.maxInt(this.groupSize, 2);
		}
		if (this.rowDimensions.size() < 1) {
			this.paginated = false;
		}
		if (!custom) {
			this.paginated = false;
		}
		// Applied after the compact minimum; compact needs at least two row dimensions, so that
		// minimum always fits within the cap.
		if (this.groupSize > this.rowDimensions.size()) {
			this.groupSize = this.rowDimensions.size();
		}
		this.sorted = this.config.isSorted();
		this.levelCount = this.config.getLevelCount();
		if (this.sorted) {
			this.sorted = this.config.isSortedAllowed();
		}
		if (this.columnDimensions.size() < 1) {
			this.sorted = false;
		}
		
		// Leaf-ordered with several value columns, the value columns add one tree level, so
		// levelCount may end one above the column dimension count. With 2 column dimensions a
		// configured 5 becomes 3 here and 2 in the other case.
		if (this.columnDimensions.size() > 0 && this.valueColumns.size() > 1 && this.config.isLeafOrdered()) {
			if (this.levelCount > this.columnDimensions.size()) {
				this.levelCount = this.columnDimensions.size() + 1;
			}
		} else {
			if (this.levelCount > this.columnDimensions.size()) {
				this.levelCount = this.columnDimensions.size();
			}
		}
		
		// keyPath has one slot per dimension. rowBuilder holds the keys chosen so far and is
		// passed to the accumulator's section queries as their prefix.
		this.keyPath = new DelimitedStringList(this.columnDimensions.size() + this.rowDimensions.size());
		StringRow rowBuilder = new StringRow(this.columnDimensions.size() + this.rowDimensions.size());

		// With column dimensions the result has one inner list per key path reaching the
		// expander's last column level.
		if (this.columnDimensions.size() > 0) {
			ObjectList seriesRows;
			// Leaf-ordered with row dimensions and several value columns: one group per column key
			// with value columns as series (expandColumns), or, when sorted, page trees with value
			// names as an extra level (expandColumnsCompact).
			if (this.rowDimensions.length() > 0 && this.valueColumns.size() > 1 && this.config.isLeafOrdered()) {
				if (this.sorted) {
					seriesRows = this.expandColumnsCompact(null, rowBuilder, "^%OZ_VIRTUAL_NULL$#", 0);
				} else {
					seriesRows = this.expandColumns(null, rowBuilder, "^%OZ_VIRTUAL_NULL$#", 0);
				}
			} else if (this.sorted && !this.summaryMode) {
				seriesRows = this.expandCompactRows(null, rowBuilder, "^%OZ_VIRTUAL_NULL$#", 0);
			} else {
				seriesRows = this.expandRows(null, rowBuilder, "^%OZ_VIRTUAL_NULL$#", 0);
			}
			
			// keyPath is released and the config restored before the empty check, so emptyRow
			// copies the restored config.
			this.keyPath = null;
			this.config.setStatic(this.savedFlag);
			this.config.setLimit(this.savedMode);
			
			// When the owner allows empty output, an empty result (null, no groups, or one group
			// with no charts) becomes one group holding a single emptyRow chart.
			if (this.context.allowsEmpty() && (seriesRows == null || seriesRows.size() < 1 || (seriesRows.size() == 1 && ((ObjectList) seriesRows.at(0)).size() < 1))) {
				if (seriesRows != null) {
					if (seriesRows.size() > 0) {
						for (int i = 0; i < seriesRows.size(); i++) {
							ObjectList rowList = (ObjectList) seriesRows.at(i);
							rowList = null;
						}
					}
					seriesRows = null;
				}
				seriesRows = new ObjectList(ObjectList.class);
				ObjectList row = new ObjectList(ShapeComponent.class);
				seriesRows.add(row);
				row.add(this.emptyRow());
			}
			return seriesRows;
		} else if (this.valueColumns.size() > 1) {
			ObjectList seriesList = new ObjectList(ObjectList.class);
			ObjectList seriesRows = new ObjectList(ShapeComponent.class);
			
			double tmp = ((double) this.valueColumns.size()) / this.config.getPageHeight();
			int across = (int) tmp;
			if (tmp - across > 0.0) {
				across++;
			}

			// Paginated mode pages the categories as trees and passes one value page; otherwise
			// the values are sliced into across pages.
			if (this.paginated) {
				seriesRows = this.expandCompactRowsByLabel(seriesRows, rowBuilder, "^%OZ_VIRTUAL_NULL$#", "^%OZ_VIRTUAL_NULL$#", 0, 1);
			} else {
				seriesRows = this.expandRowsByLabel(seriesRows, rowBuilder, "^%OZ_VIRTUAL_NULL$#", "^%OZ_VIRTUAL_NULL$#", 0, across);
			}

			this.keyPath = null;
			this.config.setStatic(this.savedFlag);
			this.config.setLimit(this.savedMode);

			if (this.context.allowsEmpty() && (seriesRows == null || seriesRows.size() < 1)) {
				seriesRows = new ObjectList(ShapeComponent.class);
				seriesRows.add(this.emptyRow());
			}
			seriesList.add(seriesRows);
			
			return seriesList;
		} else if (this.rowDimensions.size() == 0) {
			this.keyPath = null;
			this.config.setStatic(this.savedFlag);
			this.config.setLimit(this.savedMode);
			return null;
		} else {
			ObjectList seriesList = new ObjectList(ObjectList.class);
			ObjectList seriesRows = new ObjectList(ShapeComponent.class);
			ObjectList vals = new ObjectList(ObjectList.class);
			ObjectList vals2 = new ObjectList(String.class);
			vals2.add("");
			vals.add(vals2);
			
			if (this.paginated) {
				seriesRows = this.expandCompactRowsWithValues(seriesRows, rowBuilder, "^%OZ_VIRTUAL_NULL$#", vals, null, 0, 1);
			} else {
				seriesRows = this.expandRowsWithValues(seriesRows, rowBuilder, "^%OZ_VIRTUAL_NULL$#", vals, null, 0, 1);
			}
			this.keyPath = null;
			this.config.setStatic(this.savedFlag);
			this.config.setLimit(this.savedMode);

			if (this.context.allowsEmpty() && (seriesRows == null || seriesRows.size() < 1)) {
				seriesRows = new ObjectList(ShapeComponent.class);
				seriesRows.add(this.emptyRow());
			}
			seriesList.add(seriesRows);

			return seriesList;
		}
	}
	
	/**
	 * Summary-mode counterpart of buildRoot: paging, compact and sort modes are switched off and
	 * every chart is a MatrixData built by buildCrossRows. Returns null with fewer than two value
	 * columns, and the config's static flag and limit are left untouched.
	 */
	private ObjectList buildSimple() {
		if (this.valueColumns.size() < 2) {
			return null;
		}
		
		this.useCompact = false;
		this.paginated = false;
		this.sorted = false;
		// The extra key slot holds the summary level taken from value column 1.
		this.keyPath = new DelimitedStringList(this.columnDimensions.size() + this.rowDimensions.size() + 1);
		StringRow rowBuilder = new StringRow(this.columnDimensions.size() + this.rowDimensions.size() + 1);
		
		// With column dimensions, expandRows recurses and, since summaryMode is set, reaches
		// expandRowsAcross at its last column level.
		if (this.columnDimensions.size() > 0) {
			ObjectList seriesRows = this.expandRows(null, rowBuilder, "^%OZ_VIRTUAL_NULL$#", 0);
			this.keyPath = null;
			return seriesRows;
		}

		// Without column dimensions one group is built directly; the empty key list and across 1
		// give buildCrossRows a single pass with one blank column entry.
		ObjectList seriesList = new ObjectList(ObjectList.class);
		seriesList.add(this.expandRowsAcross(new ObjectList(ShapeComponent.class), rowBuilder, "^%OZ_VIRTUAL_NULL$#", new ObjectList(String.class), 0, 1));
		this.keyPath = null;

		return seriesList;
	}
	
	/**
	 * Recurses over the column dimension levels; at the last one it pages that level's keys by
	 * page height and hands each page to a row expander. Each call writes its parent key (rowKey)
	 * into slot level - 1 of rowBuilder itself, while the caller records the key in keyPath. One
	 * inner list is added per parent key path.
	 */
	private ObjectList expandRows(ObjectList seriesList, StringRow rowBuilder, String rowKey, int level) {
		if (level + 1 == this.columnDimensions.size()) {
			ObjectList rowKeys;
			// With a single column dimension there is no parent key, so the whole first section is
			// read without a prefix.
			if (level == 0) {
				seriesList = new ObjectList(ObjectList.class);
				rowKeys = this.accumulator.getSection(level);
			} else {
				rowBuilder.setItem(rowKey, level - 1);
				rowKeys = this.accumulator.getSectionWith(level, rowBuilder);
			}
			
			// pagination calculating
			double tmp = ((double) rowKeys.size()) / this.config.getPageHeight();
			// across is the page count, rounded up: 7 keys with page height 3 give pages holding
			// keys 0-2, 3-5 and 6.
			int across = (int) tmp;
			if (tmp > across) {
				across++;
			}
			ObjectList currentRow = new ObjectList(ShapeComponent.class);
			// Without the row-index option the row expansion gets a cleared copy of the prefix, so
			// its queries ignore the column keys while the original keeps them for the outer
			// recursion. With it the prefix stays, and the row slots are cleared after expansion.
			if (!this.config.usesRowIndex()) {
				rowBuilder = rowBuilder.copy();
				rowBuilder.clearAll();
			}
			ObjectList result;
			// Summary mode hands all keys to expandRowsAcross, whose buildCrossRows calls cut the
			// pages themselves.
			if (this.summaryMode) {
				result = this.expandRowsAcross(currentRow, rowBuilder, "^%OZ_VIRTUAL_NULL$#", rowKeys, 0, across);
			} else {
				// dynKeys holds one list of column keys per page; each page becomes the series set
				// of its charts.
				ObjectList dynKeys = new ObjectList(ObjectList.class);
				for (int i = 0; i < across; i++) {
					int offset = this.config.getPageHeight() * i;
					int endOffset = OZ.minInt(rowKeys.size(), this.config.getPageHeight() * (i + 1));
					// A page with no keys still gets an empty list, keeping page indexes aligned
					// with across.
					if (endOffset - offset < 1) {
						dynKeys.add(ObjectList.ofType(String.class));
					} else {
						ObjectList pageList = ObjectList.ofType(String.class);
						for (int j = offset; j < endOffset; j++) {
							pageList.add(rowKeys.at(j));
						}
						dynKeys.add(pageList);
					}
				}
				
				if (this.paginated) {
					result = this.expandCompactRowsWithValues(currentRow, rowBuilder, "^%OZ_VIRTUAL_NULL$#", dynKeys, null, 0, across);
				} else {
					result = this.expandRowsWithValues(currentRow, rowBuilder, "^%OZ_VIRTUAL_NULL$#", dynKeys, null, 0, across);
				}
				dynKeys = null;
			}
			if (this.config.usesRowIndex()) {
				for (int i = 0; i < this.rowDimensions.size(); i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + i);
				}
			}
			seriesList.add(result);
			return seriesList;
		} else {
			ObjectList metaKeys;
			// The top call starts the result list and a cleared prefix; deeper calls clear their
			// own and lower slots before writing the parent key, so keys left by an earlier
			// sibling branch do not narrow this query.
			if (level < 1) {
				rowBuilder.clearAll();
				metaKeys = this.accumulator.getSection(level);
				seriesList = new ObjectList(ObjectList.class);
			} else {
				for (int i = level; i < rowBuilder.size(); i++) {
					rowBuilder.clearAt(i);
				}
				rowBuilder.setItem(rowKey, level - 1);
				metaKeys = this.accumulator.getSectionWith(level, rowBuilder);
			}
			// keyPath slot level is set before each recursive call because the builders read the
			// chosen column keys from keyPath, not from rowBuilder.
			for (int i = 0; i < metaKeys.size(); i++) {
				this.keyPath.setItem((String) metaKeys.at(i), level);
				seriesList = this.expandRows(seriesList, rowBuilder, (String) metaKeys.at(i), level + 1);
			}
			metaKeys = null;
			return seriesList;
		}
	}
	
	/**
	 * Like expandRows, but the recursion stops levelCount levels early and the remaining column
	 * levels are folded by collectTree into page trees of at most page height leaves each. With 3
	 * column dimensions and levelCount 2 the recursion stops at level 1.
	 */
	private ObjectList expandCompactRows(ObjectList seriesList, StringRow rowBuilder, String rowKey, int level) {
		if (level + this.levelCount == this.columnDimensions.size()) {
			// flush level details and expand rows
			if (level == 0) {
				seriesList = new ObjectList(ObjectList.class);
			} else {
				rowBuilder.setItem(rowKey, level - 1);
			}
			
			ObjectList rowCount = ObjectList.ofType(NamedTreeNode.class);
			NamedTreeNode rowLevel = new NamedTreeNode();
			rowCount.add(rowLevel);
			this.leafCount = 0;

			// collectTree gets base slot 0, all column levels and the page height, with start =
			// level so it begins at the first folded level; the trees land in rowCount, whose
			// first entry is rowLevel.
			this.collectTree(rowCount, rowLevel, rowBuilder, null, 0, this.columnDimensions.size(), this.config.getPageHeight(), level);
			
			// Each tree in rowCount is one page of series, so the tree count is the page count.
			int across = rowCount.size();

			// The folded column slots are cleared, so the row queries are narrowed only by the
			// keys above the folded levels.
			for (int i = 0; i < this.columnDimensions.size() - level; i++) {
				rowBuilder.clearAt(level + i);
			}
			
			ObjectList currentRow = new ObjectList(ShapeComponent.class);
			if (!this.config.usesRowIndex()) {
				rowBuilder = rowBuilder.copy();
				rowBuilder.clearAll();
			}
			ObjectList axisVals;
			// For grouped rows, each page tree's leaf names become that page's key list, which the
			// row expanders pass to loadSection. A tree whose nodesAtDepth call returns null adds
			// no entry.
			if (this.config.usesGroupedRows()) {
				axisVals = new ObjectList(ObjectList.class);
				for (int i = 0; i < across; i++) {
					NamedTreeNode node = (NamedTreeNode) rowCount.at(i);
					ObjectList endNodes = node.nodesAtDepth(node.height() - 1);
					if (endNodes != null) {
						ObjectList vals = new ObjectList(String.class);
						for (int ii = 0; ii < endNodes.size(); ii++) {
							vals.add(((NamedTreeNode) endNodes.at(ii)).getName());
						}
						axisVals.add(vals);
						vals = null;
					}
				}
			} else {
				axisVals = null;
			}
			ObjectList result;
			// rowCount is passed down so each page's charts take their series from that page
			// tree's leaves.
			if (this.paginated) {
				result = this.expandCompactRowsWithValues(currentRow, rowBuilder, "^%OZ_VIRTUAL_NULL$#", axisVals, rowCount, 0, across);
			} else {
				result = this.expandRowsWithValues(currentRow, rowBuilder, "^%OZ_VIRTUAL_NULL$#", axisVals, rowCount, 0, across);
			}
			if (axisVals != null) {
				axisVals = null;
			}
			
			if (this.config.usesRowIndex()) {
				for (int i = 0; i < this.rowDimensions.size(); i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + i);
				}
			}
			seriesList.add(result);
			
			if (rowCount != null) {
				rowCount = null;
			}
			return seriesList;
		} else {
			ObjectList metaKeys;
			if (level < 1) {
				rowBuilder.clearAll();
				metaKeys = this.accumulator.getSection(level);
				seriesList = new ObjectList(ShapeComponent.class);
			} else {
				for (int i = level; i < rowBuilder.size(); i++) {
					rowBuilder.clearAt(i);
				}
				rowBuilder.setItem(rowKey, level - 1);
				metaKeys = this.accumulator.getSectionWith(level, rowBuilder);
			}
			for (int i = 0; i < metaKeys.size(); i++) {
				this.keyPath.setItem((String) metaKeys.at(i), level);
				seriesList = this.expandCompactRows(seriesList, rowBuilder, (String) metaKeys.at(i), level + 1);
			}
			metaKeys = null;
			return seriesList;
		}
	}
	
	/**
	 * Leaf-ordered column recursion: at the last column level each key gets its own inner list of
	 * charts whose series are the value columns, sliced into across pages by page height. Levels
	 * above it work as in expandRows.
	 */
	private ObjectList expandColumns(ObjectList seriesList, StringRow rowBuilder, String rowKey, int level) {
		if (level + 1 == this.columnDimensions.size()) {
			ObjectList leafKeys;
			if (level == 0) {
				seriesList = new ObjectList(ObjectList.class);
				leafKeys = this.accumulator.getSection(level);
			} else {
				rowBuilder.setItem(rowKey, level - 1);
				leafKeys = this.accumulator.getSectionWith(level, rowBuilder);
			}
			
			// across pages the value columns, not the keys: 4 value columns with page height 3
			// give 2 pages.
			double tmp = ((double) this.valueColumns.size()) / this.config.getPageHeight();
			int across = (int) tmp;
			if (tmp - across > 0.0) {
				across++;
			}
			if (!this.config.usesRowIndex()) {
				rowBuilder = rowBuilder.copy();
				rowBuilder.clearAll();
			}
			// The leaf key is passed as the label, which becomes caption and legend of its charts.
			// With row-index on it is also written into slot level for the row queries and cleared
			// after.
			for (int i = 0; i < leafKeys.size(); i++) {
				ObjectList currentRow = new ObjectList(ShapeComponent.class);
				if (!this.config.usesRowIndex()) {
					rowBuilder.clearAll();
				} else {
					rowBuilder.setItem((String) leafKeys.at(i), level);
				}
				this.keyPath.setItem((String) leafKeys.at(i), level);
				ObjectList result;
				if (this.paginated) {
					result = this.expandCompactRowsByLabel(currentRow, rowBuilder, "^%OZ_VIRTUAL_NULL$#", (String) leafKeys.at(i), 0, 1);
				} else {
					result = this.expandRowsByLabel(currentRow, rowBuilder, "^%OZ_VIRTUAL_NULL$#", (String) leafKeys.at(i), 0, across);
				}
				if (this.config.usesRowIndex()) {
					rowBuilder.clearAt(level);
				}
				seriesList.add(result);
			}
			if (this.config.usesRowIndex()) {
				for (int i = 0; i < this.rowDimensions.size(); i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + i);
				}
			}
			leafKeys = null;
			return seriesList;
		} else {
			ObjectList metaKeys;
			if (level < 1) {
				rowBuilder.clearAll();
				metaKeys = this.accumulator.getSection(level);
				seriesList = new ObjectList(ObjectList.class);
			} else {
				for (int i = level; i < rowBuilder.size(); i++) {
					rowBuilder.clearAt(i);
				}
				rowBuilder.setItem(rowKey, level - 1);
				metaKeys = this.accumulator.getSectionWith(level, rowBuilder);
			}
			for (int i = 0; i < metaKeys.size(); i++) {
				this.keyPath.setItem((String) metaKeys.at(i), level);
				seriesList = this.expandColumns(seriesList, rowBuilder, (String) metaKeys.at(i), level + 1);
			}
			metaKeys = null;
			return seriesList;
		}
	}
	
	/**
	 * Stops levelCount - 1 levels before the end because the value names fill one more tree level:
	 * with 2 column dimensions and levelCount 3 the trees start at level 0. collectTreeSimple
	 * builds the page trees with that extra level.
	 */
	private ObjectList expandColumnsCompact(ObjectList seriesList, StringRow rowBuilder, String rowKey, int level) {
		if (level + this.levelCount - 1 == this.columnDimensions.size()) {
			// flush level details and expand rows
			if (level == 0) {
				seriesList = new ObjectList(ObjectList.class);
			} else {
				rowBuilder.setItem(rowKey, level - 1);
			}
			
			ObjectList rowCount = new ObjectList(NamedTreeNode.class);
			NamedTreeNode rowLevel = new NamedTreeNode();
			rowCount.add(rowLevel);
			this.leafCount = 0;
			this.collectTreeSimple(rowCount, rowLevel, rowBuilder, 0, this.columnDimensions.size(), this.config.getPageHeight(), level);
			
			int across = rowCount.size();

			// Only levelCount - 1 column slots were folded; the remaining folded level is the
			// value names.
			for (int i = 0; i < this.levelCount - 1; i++) {
				rowBuilder.clearAt(level + i);
			}
			
			ObjectList currentRow = new ObjectList(ShapeComponent.class);
			if (!this.config.usesRowIndex()) {
				rowBuilder = rowBuilder.copy();
				rowBuilder.clearAll();
			}
			ObjectList axisVals;
			if (this.config.usesGroupedRows()) {
				axisVals = new ObjectList(ObjectList.class);
				for (int i = 0; i < across; i++) {
					NamedTreeNode node = (NamedTreeNode) rowCount.at(i);
					ObjectList endNodes = node.nodesAtDepth(node.height() - 1);
					if (endNodes != null) {
						ObjectList vals = new ObjectList(String.class);
						for (int ii = 0; ii < endNodes.size(); ii++) {
							vals.add(((NamedTreeNode) endNodes.at(ii)).getName());
						}
						axisVals.add(vals);
						vals = null;
					}
				}
			} else {
				axisVals = null;
			}
			ObjectList result;
			if (this.paginated) {
				// rowKey, the key of the parent column level, becomes the label of these charts.
				result = this.expandCompactColumnsByLabel(currentRow, rowBuilder, "^%OZ_VIRTUAL_NULL$#", axisVals, rowCount, rowKey, 0, across);
			} else {
				result = this.expandColumnsByLabel(currentRow, rowBuilder, "^%OZ_VIRTUAL_NULL$#", axisVals, rowCount, rowKey, 0, across);
			}
			if (axisVals != null) {
				axisVals = null;
			}
			
			if (this.config.usesRowIndex()) {
				for (int i = 0; i < this.rowDimensions.size(); i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + i);
				}
			}
			seriesList.add(result);
			
			if (rowCount != null) {
				rowCount = null;
			}
			return seriesList;
		} else {
			ObjectList metaKeys;
			if (level < 1) {
				rowBuilder.clearAll();
				metaKeys = this.accumulator.getSection(level);
				seriesList = new ObjectList(ObjectList.class);
			} else {
				for (int i = level; i < rowBuilder.size(); i++) {
					rowBuilder.clearAt(i);
				}
				rowBuilder.setItem(rowKey, level - 1);
				metaKeys = this.accumulator.getSectionWith(level, rowBuilder);
			}
			for (int i = 0; i < metaKeys.size(); i++) {
				this.keyPath.setItem((String) metaKeys.at(i), level);
				seriesList = this.expandColumnsCompact(seriesList, rowBuilder, (String) metaKeys.at(i), level + 1);
			}
			metaKeys = null;
			return seriesList;
		}
	}
	
	/**
	 * Recurses over the row levels, whose slots follow the column slots in rowBuilder and keyPath.
	 * At the last row level it builds charts through buildSeries per value column, column page and
	 * category page; with no row dimensions the value columns become the categories through
	 * buildSeriesFlat.
	 */
	private ObjectList expandRowsWithValues(ObjectList seriesList, StringRow rowBuilder, String rowKey, ObjectList groupedKeys, ObjectList rowCount, int level, int across) {
		if (this.rowDimensions.size() < 1) {
			ObjectList names = new ObjectList(String.class);
			// names are the key column names of the value columns, paged by page width into
			// across2 pages.
			for (int i = 0; i < this.valueColumns.length(); i++) {
				names.append(this.keyColumns.at(i));
			}
			double tmp = ((double) names.length()) / this.config.getPageWidth();
			int across2 = (int) tmp;
			if (tmp > across2) {
				across2++;
			}
			for (int i = 0; i < across; i++) {
				seriesList = this.buildSeriesFlat(seriesList, groupedKeys == null ? null : (ObjectList) groupedKeys.at(i), rowCount == null ? null : (NamedTreeNode) rowCount.at(i), names, across2);
			}
			names = null;
			return seriesList;
		} else if (level + 1 == this.rowDimensions.size()) {
			// flush level details and expand rows
			ObjectList leafKeys = null;
			int across2 = 0;
			if (level != 0) {
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
			}
			// Without grouped rows the category keys are the same for every page, so they and
			// their page count are computed once.
			if (!this.config.usesGroupedRows()) {
				leafKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
				double tmp1 = ((double) leafKeys.size()) / this.config.getPageWidth();
				across2 = (int) tmp1;
				if (tmp1 > across2) {
					across2++;
				}
			}

			// Charts come out value column first, then column page: for 2 value columns and 3
			// pages the order is v0p0, v0p1, v0p2, v1p0, v1p1, v1p2.
			for (int i = 0; i < this.valueColumns.size(); i++) {
				for (int ii = 0; ii < across; ii++) {
					if (this.config.usesGroupedRows()) {
						// Grouped rows without any key lists produce no charts for this value
						// column. A page with an empty key list reads the categories under the
						// prefix alone; otherwise loadSection gets the page's keys and the last
						// column slot.
						if (groupedKeys == null || groupedKeys.size() < 1) {
							break;
						} else if (this.columnDimensions.size() < 1 || ((ObjectList) groupedKeys.get(ii)).size() < 1) {
							leafKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
						} else {
							leafKeys = this.accumulator.loadSection(this.columnDimensions.size() + level, rowBuilder, (ObjectList) groupedKeys.get(ii), this.columnDimensions.size() - 1);
						}
						double tmp2 = ((double) leafKeys.size()) / this.config.getPageWidth();
						across2 = (int) tmp2;
						if (tmp2 > across2) {
							across2++;
						}
					}
					// groupOffset is the value column index i, which buildSeries uses as the
					// accumulator column to read.
					seriesList = this.buildSeries(seriesList, groupedKeys == null ? null : (ObjectList) groupedKeys.at(ii), rowCount == null ? null : (NamedTreeNode) rowCount.at(ii), leafKeys, across, across2, i);
					if (this.config.usesGroupedRows()) {
						leafKeys = null;
					}
				}
			}
			return seriesList;
		} else {
			ObjectList metaKeys;
			// Level 0 clears every row slot and keeps the column prefix; deeper levels clear their
			// own and deeper row slots before writing the parent key.
			if (level < 1) {
				for (int i = 0; i < this.rowDimensions.size(); i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + i);
				}
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			} else {
				for (int i = level; i < this.rowDimensions.length(); i++) {
					rowBuilder.clearAt(this.columnDimensions.length() + i);
				}
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			}
			for (int i = 0; i < metaKeys.size(); i++) {
				this.keyPath.setItem((String) metaKeys.at(i), this.columnDimensions.size() + level);
				seriesList = this.expandRowsWithValues(seriesList, rowBuilder, (String) metaKeys.at(i), groupedKeys, rowCount, level + 1, across);
			}
			metaKeys = null;
			return seriesList;
		}
	}
	
	/**
	 * Row counterpart of expandCompactRows: recursion stops when groupSize row levels remain,
	 * collectTree folds them into page trees of at most page width leaves, and buildCompactSeries
	 * draws one chart per tree. With 3 row dimensions and groupSize 2 the recursion stops at level
	 * 1.
	 */
	private ObjectList expandCompactRowsWithValues(ObjectList seriesList, StringRow rowBuilder, String rowKey, ObjectList groupedKeys, ObjectList rowCount, int level, int across) {
		if (level + this.groupSize == this.rowDimensions.size()) {
			// flush level details and expand rows
			int across2 = 0;
			if (level != 0) {
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
			}
			
			ObjectList leafKeys = null;
			if (!this.config.usesGroupedRows()) {
				leafKeys = new ObjectList(NamedTreeNode.class);
				NamedTreeNode rowLevel = new NamedTreeNode();
				leafKeys.add(rowLevel);
				this.leafCount = 0;
				// Base slot colDims places the tree levels on the row slots, and start = level
				// begins at the first folded row level.
				this.collectTree(leafKeys, rowLevel, rowBuilder, null, this.columnDimensions.size(), this.rowDimensions.size(), this.config.getPageWidth(), level);
				across2 = leafKeys.size();
				for (int i = 0; i < this.rowDimensions.size() - level; i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + level + i);
				}
			}
			for (int i = 0; i < this.valueColumns.size(); i++) {
				for (int ii = 0; ii < across; ii++) {
					// With grouped rows the trees are rebuilt for every column page from that
					// page's keys, so each column page gets its own category trees.
					if (this.config.usesGroupedRows()) {
						leafKeys = new ObjectList(NamedTreeNode.class);
						NamedTreeNode rowLevel = new NamedTreeNode();
						leafKeys.add(rowLevel);
						this.leafCount = 0;
						this.collectTree(leafKeys, rowLevel, rowBuilder, (ObjectList) groupedKeys.at(ii), this.columnDimensions.size(), this.rowDimensions.size(), this.config.getPageWidth(), level);
						across2 = leafKeys.size();
						for (int h = 0; h < this.rowDimensions.size() - level; h++) {
							rowBuilder.clearAt(this.columnDimensions.size() + level + h);
						}
					}
					// across2, the tree count, is the number of charts buildCompactSeries draws
					// for this value column and page.
					seriesList = this.buildCompactSeries(seriesList, groupedKeys == null ? null : (ObjectList) groupedKeys.at(ii), rowCount == null ? null : (NamedTreeNode) rowCount.at(ii), leafKeys, across, across2, i);
					if (this.config.usesGroupedRows()) {
						leafKeys = null;
					}
				}
			}
			return seriesList;
		} else {
			ObjectList metaKeys;
			if (level < 1) {
				for (int i = 0; i < this.rowDimensions.size(); i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + i);
				}
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			} else {
				for (int i = level; i < this.rowDimensions.length(); i++) {
					rowBuilder.clearAt(this.columnDimensions.length() + i);
				}
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			}
			for (int i = 0; i < metaKeys.size(); i++) {
				this.keyPath.setItem((String) metaKeys.at(i), this.columnDimensions.size() + level);
				seriesList = this.expandCompactRowsWithValues(seriesList, rowBuilder, (String) metaKeys.at(i), groupedKeys, rowCount, level + 1, across);
			}
			metaKeys = null;
			return seriesList;
		}
	}
	
	/**
	 * Summary-mode driver: for each value column and each page of column keys it calls
	 * buildCrossRows, then clears the last key slot and the last column slot so the next call
	 * starts without them.
	 */
	private ObjectList expandRowsAcross(ObjectList seriesList, StringRow rowBuilder, String rowKey, ObjectList groupedKeys, int level, int across) {
		new ObjectList(String.class);
		for (int i = 0; i < this.valueColumns.size(); i++) {
			for (int in = 0; in < across; in++) {
				seriesList = this.buildCrossRows(seriesList, groupedKeys, rowBuilder, across, in);
				if (this.columnDimensions.size() + this.rowDimensions.size() > 0) {
					rowBuilder.clearAt(this.columnDimensions.size() + this.rowDimensions.size() - 1);
				}
				if (this.columnDimensions.size() > 0) {
					rowBuilder.clearAt(this.columnDimensions.size() - 1);
				}
			}
		}
		return seriesList;
	}
	
	/**
	 * Row recursion for charts whose series are value columns. At the last row level the
	 * categories are paged by page width and the value columns by page height, giving across ×
	 * across2 charts through buildLabeled; with no row dimensions each chart has one category.
	 */
	private ObjectList expandRowsByLabel(ObjectList seriesList, StringRow rowBuilder, String rowKey, String label, int level, int across) {
		if (this.rowDimensions.size() < 1) {
			ObjectList keys = new ObjectList(String.class);
			// Value page i covers indexes from pageHeight * i to endOffset; with 5 value columns
			// and page height 2 the pages hold [0,1], [2,3] and [4].
			for (int i = 0; i < across; i++) {
				int offset = this.config.getPageHeight() * i;
				int endOffset = OZ.minInt(this.valueColumns.size(), this.config.getPageHeight() * (i + 1));
				IntList intervals;
				if (endOffset - offset < 1) {
					intervals = new IntList();
				} else {
					intervals = new IntList();
					for (int j = offset; j < endOffset; j++) {
						intervals.add(j);
					}
				}
				// offset goes into buildLabeled's across2 parameter as the first value column of
				// the page, which buildLabeled adds to each position to find the accumulator
				// column.
				seriesList = this.buildLabeled(seriesList, label, keys, intervals, 1, offset);
				intervals = null;
			}
			keys = null;
			return seriesList;
		} else if (level + 1 == this.rowDimensions.size()) {
			// flush level details and expand rows
			if (level != 0) {
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
			}
			
			// pagination calculating
			ObjectList leafKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			// across2 is the category page count, rounded up: 11 keys with page width 5 give 3
			// pages.
			double tmp = ((double) leafKeys.size()) / this.config.getPageWidth();
			int across2 = (int) tmp;
			if (tmp > across2) {
				across2++;
			}

			for (int ii = 0; ii < across; ii++) {
				int offset = this.config.getPageHeight() * ii;
				int endOffset = OZ.minInt(this.valueColumns.size(), this.config.getPageHeight() * (ii + 1));
				IntList intervals;
				if (endOffset - offset < 1) {
					intervals = new IntList();
				} else {
					intervals = new IntList();
					for (int j = offset; j < endOffset; j++) {
						intervals.add(j);
					}
				}
				seriesList = this.buildLabeled(seriesList, label, leafKeys, intervals, across2, offset);
				intervals = null;
			}

			leafKeys = null;
			return seriesList;
		} else {
			ObjectList metaKeys;
			if (level < 1) {
				for (int i = 0; i < this.rowDimensions.size(); i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + i);
				}
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			} else {
				for (int i = level; i < this.rowDimensions.length(); i++) {
					rowBuilder.clearAt(this.columnDimensions.length() + i);
				}
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			}
			for (int i = 0; i < metaKeys.size(); i++) {
				this.keyPath.setItem((String) metaKeys.at(i), this.columnDimensions.size() + level);
				seriesList = this.expandRowsByLabel(seriesList, rowBuilder, (String) metaKeys.at(i), label, level + 1, across);
			}
			metaKeys = null;
			return seriesList;
		}
	}

	/**
	 * Row recursion for leaf-ordered, sorted, non-paginated charts: at the last row level each
	 * page tree in rowCount becomes charts through buildLabeledSeries, with categories read from
	 * the accumulator and paged by page width.
	 */
	private ObjectList expandColumnsByLabel(ObjectList seriesList, StringRow rowBuilder, String rowKey, ObjectList groupedKeys, ObjectList rowCount, String label, int level, int across) {
		ObjectList leafKeys = null;
		if (this.rowDimensions.size() < 1) {
			ObjectList keys = new ObjectList(String.class);
			for (int i = 0; i < across; i++) {
				seriesList = this.buildLabeledSeries(seriesList, rowCount == null ? null : (NamedTreeNode) rowCount.at(i), label, keys, 1);
			}
			keys = null;
			return seriesList;
		} else if (level + 1 == this.rowDimensions.size()) {
			// flush level details and expand rows
			int across2 = 0;
			if (level != 0) {
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
			}
			
			// pagination calculating
			if (!this.config.usesGroupedRows()) {
				leafKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
				double tmp = ((double) leafKeys.size()) / this.config.getPageWidth();
				across2 = (int) tmp;
				if (tmp > across2) {
					across2++;
				}
			}

			for (int ii = 0; ii < across; ii++) {
				if (this.config.usesGroupedRows()) {
					if (groupedKeys == null || groupedKeys.size() < 1) {
						break;
					} else if (this.columnDimensions.size() < 1 || ((ObjectList) groupedKeys.get(ii)).size() < 1) {
						leafKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
					} else if (this.currentLevel == this.levelCount - 1) {
						NamedTreeNode page = (NamedTreeNode) rowCount.at(ii);
						ObjectList endNodes = page.nodesAtDepth(page.height() - 2);
						if (endNodes != null) {
							ObjectList vals = new ObjectList(String.class);
							for (int i = 0; i < endNodes.size(); i++) {
								vals.append(((NamedTreeNode) endNodes.at(i)).getName());
							}
							leafKeys = this.accumulator.loadSection(this.columnDimensions.size() + level, rowBuilder, vals, this.columnDimensions.size() - 2);
							vals = null;
						}
					} else {
						leafKeys = this.accumulator.loadSection(this.columnDimensions.size() + level, rowBuilder, (ObjectList) groupedKeys.get(ii), this.columnDimensions.size() - 1);
					}
					double tmp2 = ((double) leafKeys.size()) / this.config.getPageWidth();
					across2 = (int) tmp2;
					if (tmp2 > across2) {
						across2++;
					}
				}
				// rowCount.at(ii) supplies the series tree of column page ii; its categories are
				// drawn in across2 pages.
				seriesList = this.buildLabeledSeries(seriesList, rowCount == null ? null : (NamedTreeNode) rowCount.at(ii), label, leafKeys, across2);
				if (this.config.usesGroupedRows()) {
					leafKeys = null;
				}
			}
			return seriesList;
		} else {
			ObjectList metaKeys;
			if (level < 1) {
				for (int i = 0; i < this.rowDimensions.size(); i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + i);
				}
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			} else {
				for (int i = level; i < this.rowDimensions.length(); i++) {
					rowBuilder.clearAt(this.columnDimensions.length() + i);
				}
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			}
			for (int i = 0; i < metaKeys.size(); i++) {
				this.keyPath.setItem((String) metaKeys.at(i), this.columnDimensions.size() + level);
				seriesList = this.expandColumnsByLabel(seriesList, rowBuilder, (String) metaKeys.at(i), groupedKeys, rowCount, label, level + 1, across);
			}
			metaKeys = null;
			return seriesList;
		}
	}

	/**
	 * Only the level where groupSize levels remain is expanded as compact trees. Higher levels
	 * recurse through this method until that level is reached.
	 */
	private ObjectList expandCompactRowsByLabel(ObjectList seriesList, StringRow rowBuilder, String rowKey, String label, int level, int across) {
		if (level + this.groupSize == this.rowDimensions.size()) {
			// flush level details and expand rows
			if (level != 0) {
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
			}
			ObjectList leafKeys = new ObjectList(NamedTreeNode.class);
			NamedTreeNode rowLevel = new NamedTreeNode();
			leafKeys.add(rowLevel);
			this.leafCount = 0;
			// Trees are built over the row slots with page width as the leaf limit; across2 is
			// their count.
			this.collectTree(leafKeys, rowLevel, rowBuilder, null, this.columnDimensions.size(), this.rowDimensions.size(), this.config.getPageWidth(), level);
			int across2 = leafKeys.size();
			for (int i = 0; i < this.rowDimensions.size() - level; i++) {
				rowBuilder.clearAt(this.columnDimensions.size() + level + i);
			}
			
			// Value pages are sliced as in expandRowsByLabel, and each is drawn against all
			// category trees.
			for (int ii = 0; ii < across; ii++) {
				int offset = this.config.getPageHeight() * ii;
				int endOffset = OZ.minInt(this.valueColumns.size(), this.config.getPageHeight() * (ii + 1));
				IntList intervals;
				if (endOffset - offset < 1) {
					intervals = new IntList();
				} else {
					intervals = new IntList();
					for (int j = offset; j < endOffset; j++) {
						intervals.add(j);
					}
				}
				// buildCompactLabeled walks the across2 trees; offset is the first value column of
				// this value page.
				seriesList = this.buildCompactLabeled(seriesList, label, leafKeys, intervals, across2, offset);
				intervals = null;
			}

			leafKeys = null;
			return seriesList;
		} else {
			ObjectList metaKeys;
			if (level < 1) {
				for (int i = 0; i < this.rowDimensions.size(); i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + i);
				}
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			} else {
				for (int i = level; i < this.rowDimensions.length(); i++) {
					rowBuilder.clearAt(this.columnDimensions.length() + i);
				}
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			}
			for (int i = 0; i < metaKeys.size(); i++) {
				this.keyPath.setItem((String) metaKeys.at(i), this.columnDimensions.size() + level);
				seriesList = this.expandCompactRowsByLabel(seriesList, rowBuilder, (String) metaKeys.at(i), label, level + 1, across);
			}
			metaKeys = null;
			return seriesList;
		}
	}
	
	/**
	 * Paginated counterpart of expandColumnsByLabel: the last groupSize row levels become page
	 * trees from collectTree, and buildCompactLabeledSeries draws one chart per category tree for
	 * each column page.
	 */
	private ObjectList expandCompactColumnsByLabel(ObjectList seriesList, StringRow rowBuilder, String rowKey, ObjectList groupedKeys, ObjectList rowCount, String label, int level, int across) {
		if (level + this.groupSize == this.rowDimensions.size()) {
			// flush level details and expand rows
			int across2 = 0;
			if (level != 0) {
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
			}
			
			ObjectList leafKeys = null;
			if (!this.config.usesGroupedRows()) {
				leafKeys = new ObjectList(NamedTreeNode.class);
				NamedTreeNode rowLevel = new NamedTreeNode();
				leafKeys.add(rowLevel);
				this.leafCount = 0;
				this.collectTree(leafKeys, rowLevel, rowBuilder, null, this.columnDimensions.size(), this.rowDimensions.size(), this.config.getPageWidth(), level);
				across2 = leafKeys.size();
				for (int i = 0; i < this.rowDimensions.size() - level; i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + level + i);
				}
			}
			for (int ii = 0; ii < across; ii++) {
				if (this.config.usesGroupedRows()) {
					leafKeys = new ObjectList(NamedTreeNode.class);
					NamedTreeNode rowLevel = new NamedTreeNode();
					leafKeys.add(rowLevel);
					this.leafCount = 0;
					ObjectList keys = null;
						
					// The key list for the rebuilt trees comes from the page tree's nodes one
					// level above its leaves when the value names sit at the deepest folded level,
					// and from groupedKeys otherwise.
					if (this.currentLevel == this.levelCount - 1) {
						NamedTreeNode page = (NamedTreeNode) rowCount.at(ii);
						ObjectList endNodes = page.nodesAtDepth(page.height() - 2);
						if (endNodes != null) {
							keys = new ObjectList(String.class);
							for (int i = 0; i < endNodes.size(); i++) {
								keys.add(((NamedTreeNode) endNodes.at(i)).getName());
							}
						}
					} else {
						keys = (ObjectList) groupedKeys.at(ii);
					}

					// Trees are rebuilt per column page, which is why leafCount is reset just
					// above before each call.
					this.collectTree(leafKeys, rowLevel, rowBuilder, keys, this.columnDimensions.size(), this.rowDimensions.size(), this.config.getPageWidth(), level);
					across2 = leafKeys.size();
					
					for (int i = 0; i < this.rowDimensions.size() - level; i++) {
						rowBuilder.clearAt(this.columnDimensions.size() + level + i);
					}
				}
				seriesList = this.buildCompactLabeledSeries(seriesList, rowCount == null ? null : (NamedTreeNode) rowCount.at(ii), label, leafKeys, across2);
				if (this.config.usesGroupedRows()) {
					leafKeys = null;
				}
			}
			return seriesList;
		} else {
			ObjectList metaKeys;
			if (level < 1) {
				for (int i = 0; i < this.rowDimensions.size(); i++) {
					rowBuilder.clearAt(this.columnDimensions.size() + i);
				}
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			} else {
				for (int i = level; i < this.rowDimensions.length(); i++) {
					rowBuilder.clearAt(this.columnDimensions.length() + i);
				}
				rowBuilder.setItem(rowKey, this.columnDimensions.size() + level - 1);
				metaKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + level, rowBuilder);
			}
			for (int i = 0; i < metaKeys.size(); i++) {
				this.keyPath.setItem((String) metaKeys.at(i), this.columnDimensions.size() + level);
				seriesList = this.expandCompactColumnsByLabel(seriesList, rowBuilder, (String) metaKeys.at(i), groupedKeys, rowCount, label, level + 1, across);
			}
			metaKeys = null;
			return seriesList;
		}
	}

	/**
	 * Builds one MatrixData chart for column-key page groupOffset in summary mode. Matrix rows
	 * follow the summary keys (the deepest key level) by position; each holds one value row per
	 * column key of the page.
	 */
	private ObjectList buildCrossRows(ObjectList seriesList, ObjectList groupedKeys, StringRow rowBuilder, int max, int groupOffset) {
		ObjectList vM = new ObjectList(ObjectList.class);
		ObjectList vF = new ObjectList(String.class);
		ObjectList vF2 = new ObjectList(String.class);
		ObjectList vF3 = null;
		if (this.hasGroups) {
			vF3 = new ObjectList(ObjectList.class);
		}
		// vF4 gets the row keys above the last row level and vF5 the column keys above the last
		// column level, both copied from keyPath.
		StringList vF4 = new StringList(this.rowDimensions.size());
		StringList vF5 = new StringList(this.columnDimensions.size());
		for (int ii = 0; ii < this.rowDimensions.size() - 1; ii++) {
			vF4.setItem(this.keyPath.getItem(this.columnDimensions.size() + ii), ii);
		}
		for (int ii = 0; ii < this.columnDimensions.size() - 1; ii++) {
			vF5.setItem(this.keyPath.getItem(ii), ii);
		}

		ObjectList valRows = new ObjectList(ObjectList.class);
		ObjectList valRows3 = null;
		if (this.hasGroups) {
			valRows3 = new ObjectList(ObjectList.class);
		}

		// The page covers column keys from pageHeight * groupOffset, stopping at the page end or
		// the last key. Without column dimensions only one pass runs, with one blank column entry.
		for (int i = this.config.getPageHeight() * groupOffset; i < this.config.getPageHeight() * (groupOffset + 1); i++) {
			if (this.columnDimensions.size() > 0) {
				if (i + 1 > groupedKeys.size()) {
					break;
				}
				vF.add(groupedKeys.at(i));
				this.keyPath.setItem((String) groupedKeys.at(i), this.columnDimensions.size() - 1);
				// The column key goes into both keyPath and rowBuilder so the section query and
				// the record lookups use the same key.
				rowBuilder.setItem((String) groupedKeys.at(i), this.columnDimensions.size() - 1);
			} else {
				if (i > 0) {
					break;
				}
				vF.add("");
			}
			// Summary keys under the current prefix; this queries the slot after all dimension
			// slots.
			ObjectList leafKeys = this.accumulator.getSectionWith(this.columnDimensions.size() + this.rowDimensions.size(), rowBuilder);
			for (int ii = 0; ii < leafKeys.size(); ii++) {
				ObjectList vals;
				// valRows grows on demand: the ii-th summary key of every column key appends to
				// the same list.
				if (valRows.size() <= ii) {
					vals = new ObjectList(DoubleArray.class);
					valRows.add(vals);
				} else {
					vals = (ObjectList) valRows.at(ii);
				}
				this.keyPath.setItem((String) leafKeys.at(ii), this.columnDimensions.size() + this.rowDimensions.size());
				DoubleArray workingRow = new DoubleArray();
				// A missing record gives Double.MAX_VALUE for each value column, the value every
				// builder here stores for a missing point.
				if (this.accumulator.selectExisting(this.keyPath)) {
					for (int v = 0; v < this.valueColumns.size(); v++) {
						workingRow.add(this.accumulator.getDouble(v));
					}
				} else {
					for (int v = 0; v < this.valueColumns.length(); v++) {
						workingRow.add(Double.MAX_VALUE);
					}
				}
				boolean found = false;
				// vF2 collects each distinct string of accumulator column 1, value column 1, once
				// and in first-seen order.
				String currentSubValue = this.accumulator.getString(1);
				for (int z = 0; z < vF2.size(); z++) {
					if (((String) vF2.at(z)).equals(currentSubValue)) {
						found = true;
					}
				}
				if (!found) {
					vF2.add(currentSubValue);
				}
				if (this.hasGroups) {
					ObjectList vals5;
					if (valRows3.size() <= ii) {
						vals5 = new ObjectList(String.class);
						valRows3.add(vals5);
					} else {
						vals5 = (ObjectList) valRows3.at(ii);
					}
					vals5.add(this.accumulator.getString(this.labelOffset));
				}
				// Aux values follow the value columns in each row, so a row has v + aux entries,
				// the first number passed to setIds.
				if (this.hasAuxValues) {
					for (int z = 0; z < this.auxColumns.size(); z++) {
						workingRow.add(this.accumulator.getDouble(this.valueColumns.size() + this.labelColumns.size() + z + 1));
					}
				}
				vals.add(workingRow);
			}
			leafKeys = null;
		}
		for (int i = 0; i < valRows.size(); i++) {
			vM.append(valRows.at(i));
		}
		valRows = null;
		if (this.hasGroups) {
			for (int i = 0; i < valRows3.size(); i++) {
				vF3.append(valRows3.at(i));
			}
			valRows3 = null;
		}
		
		MatrixData m3 = new MatrixData(vM, vF, vF2, vF3, vF4, vF5);
		m3.setIds(this.hasAuxValues ? this.valueColumns.size() + this.auxColumns.size() : this.valueColumns.size(), this.valueColumns.size());
		m3.setVisible(this.config.isShowLegend());
				
		// Empty titles fall back to value column 1's name, and empty row and column labels to
		// value column 0's name.
		String title = this.config.getTitle();
		if (title.length() == 0) {
			m3.setTitle((String) this.valueColumns.at(1));
		} else {
			m3.setTitle(title);
		}
		
		String subtitle = this.config.getSubtitle();
		if (subtitle.length() == 0) {
			m3.setSubtitle((String) this.valueColumns.at(1));
		} else {
			m3.setSubtitle(subtitle);
		}
		
		// The X label is taken from keyPath at size - 2 only when there are at least two row
		// dimensions.
		String header = this.config.getHeaderText();
		if (header.length() == 0) {
			if (this.rowDimensions.size() > 1) {
				int keySize = this.keyPath.size();
				m3.setXLabel(this.keyPath.getItem(keySize - 2));
			}
		} else {
			m3.setXLabel(header);
		}
		
		// The caption defaults to the parent column key in keyPath with several column dimensions,
		// or to the dimension's name with one.
		String footer = this.config.getFooterText();
		if (footer.length() != 0) {
			m3.setCaption(footer);
		} else if (this.columnDimensions.size() > 1) {
			m3.setCaption(this.keyPath.getItem(this.columnDimensions.size() - 2));
		} else if (this.columnDimensions.size() == 1) {
			m3.setCaption((String) this.columnDimensions.at(this.columnDimensions.size() - 1));
		}
		
		String rowLabel = this.config.getRowLabel();
		if (rowLabel.length() == 0) {
			m3.setYLabel((String) this.valueColumns.at(0));
		} else {
			m3.setYLabel(rowLabel);
		}
		
		String colLabel = this.config.getColumnLabel();
		if (colLabel.length() == 0) {
			m3.setFooter((String) this.valueColumns.at(0));
		} else {
			m3.setFooter(colLabel);
		}
		
		ChartView chartShape = new ChartView(this.config.copy(this.context.getParent()), m3, true);
		ChartShape cs2 = new ChartShape(chartShape, this.context, this.context.getParent(), true);
		seriesList.add(cs2);
		return seriesList;
	}

	/**
	 * Draws across2 charts for value column groupOffset, one per page of category keys. Series
	 * come from the grouped column keys or, when rowCount is given, from the leaves of that page
	 * tree; each point is read from the record addressed by keyPath.
	 */
	private ObjectList buildSeries(ObjectList seriesList, ObjectList groupedKeys, NamedTreeNode rowCount, ObjectList keys, int across, int across2, int groupOffset) {
		for (int page = 0; page < across2; page++) {
			ObjectList leaves = null;
			// With a tree, a null from nodesAtDepth skips the page entirely.
			if (rowCount == null || (leaves = rowCount.nodesAtDepth(rowCount.height() - 1)) != null) {
				ObjectList values = new ObjectList(DoubleArray.class);
				ObjectList categories = new ObjectList(String.class);
				ObjectList labels = null;
				ObjectList labelRow = null;
				ObjectList pointsA = null;
				DoubleArray pointA = null;
				ObjectList pointsB = null;
				DoubleArray pointB = null;
				if (this.hasGroups) {
					labels = new ObjectList(ObjectList.class);
				}
				if (this.hasSeriesA) {
					pointsA = new ObjectList(DoubleArray.class);
				}
				if (this.hasSeriesB) {
					pointsB = new ObjectList(DoubleArray.class);
				}
				// vF4 takes the row keys above the category level, vF5 the column keys above the
				// folded levels.
				StringList vF4 = new StringList(this.rowDimensions.size());
				StringList vF5 = new StringList(this.columnDimensions.size());
				for (int ii = 0; ii < this.rowDimensions.size() - 1; ii++) {
					vF4.setItem(this.keyPath.getItem(this.columnDimensions.size() + ii), ii);
				}
				for (int ii = 0; ii < this.columnDimensions.size() - this.levelCount; ii++) {
					vF5.setItem(this.keyPath.getItem(ii), ii);
				}
				// A category page covers keys from pageWidth * page to the page end or the list
				// end; without row dimensions each page gets one empty category and stops.
				for (int i = this.config.getPageWidth() * page; i < this.config.getPageWidth() * (page + 1); i++) {
					if (this.rowDimensions.size() > 0) {
						if (i + 1 > keys.size()) {
							break;
						}
						categories.append(keys.at(i));
						// The category key fills the last row slot of keyPath before the series
						// loop selects records.
						this.keyPath.setItem((String) keys.at(i), this.columnDimensions.size() + this.rowDimensions.size() - 1);
					} else {
						if (i > this.config.getPageWidth() * page) {
							break;
						}
						categories.add("");
					}
					DoubleArray workingRow = new DoubleArray();
					if (this.hasGroups) {
						labelRow = new ObjectList(String.class);
					}
					if (this.hasSeriesA) {
						pointA = new DoubleArray();
					}
					if (this.hasSeriesB) {
						pointB = new DoubleArray();
					}
					if (rowCount == null) {
						for (int k = 0; k < groupedKeys.size(); k++) {
							if (this.columnDimensions.size() > 0) {
								this.keyPath.setItem((String) groupedKeys.at(k), this.columnDimensions.size() - 1);
							}
							// Reads accumulator column groupOffset; labels and points read the
							// same offset from their own base columns.
							if (this.accumulator.selectExisting(this.keyPath)) {
								workingRow.add(this.accumulator.getDouble(groupOffset));
							} else {
								workingRow.add(Double.MAX_VALUE);
							}
							if (this.hasGroups) {
								labelRow.append(this.accumulator.getString(this.labelOffset + groupOffset));
							}
							if (this.hasSeriesA) {
								pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + groupOffset));
							}
							if (this.hasSeriesB) {
								pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + groupOffset));
							}
						}
					} else {
						for (int k = 0; k < leaves.size(); k++) {
							NamedTreeNode node = (NamedTreeNode) leaves.get(k);
							// Walks up levelCount ancestors, writing names into the column slots
							// from the last backwards: with 3 column dimensions and levelCount 2
							// the leaf goes to slot 2 and its parent to slot 1.
							for (int l = 0; l < this.levelCount; l++) {
								this.keyPath.setItem(node.getName(), this.columnDimensions.size() - 1 - l);
								node = node.getParent();
							}
							if (this.accumulator.selectExisting(this.keyPath)) {
								workingRow.add(this.accumulator.getDouble(groupOffset));
							} else {
								workingRow.add(Double.MAX_VALUE);
							}
							if (this.hasGroups) {
								labelRow.append(this.accumulator.getString(this.labelOffset + groupOffset));
							}
							if (this.hasSeriesA) {
								pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + groupOffset));
							}
							if (this.hasSeriesB) {
								pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + groupOffset));
							}
						}
					}
					values.add(workingRow);
					if (this.hasGroups) {
						labels.append(labelRow);
					}
					if (this.hasSeriesA) {
						pointsA.append(pointA);
					}
					if (this.hasSeriesB) {
						pointsB.append(pointB);
					}
				}
				// stripMarker runs only for non-custom layouts because of the short-circuit; when
				// it runs for a range chart it removes the row-number prefixes and the numeric
				// sort is skipped, keeping data order.
				if (this.config.getLayoutType() != 1 && !this.stripMarker(categories)) {
					sortSeries(values, categories, labels, pointsA, pointsB);
				}
				ChartSeries series;
				if (rowCount == null) {
					ObjectList seriesNames = new ObjectList(String.class, groupedKeys);
					IntList axisSides = new IntList();
					ObjectList secondary = this.config.getSecondaryAxisColumns();
					// With any secondary-axis columns configured, every series of this chart gets
					// the same side, -1 when value column groupOffset is listed and 1 otherwise;
					// with none configured axisSides stays empty and null is passed.
					if (secondary.size() > 0) {
						String valueName = (String) this.valueColumns.at(groupOffset);
						boolean onSecondary = false;
						for (int k = 0; k < secondary.length(); k++) {
							if (valueName.equals(secondary.at(k))) {
								onSecondary = true;
								break;
							}
						}
						for (int k = 0; k < seriesNames.length(); k++) {
							axisSides.append(onSecondary ? -1 : 1);
						}
					}
					series = new ChartSeries(values, seriesNames, categories, labels, pointsA, pointsB, vF4, vF5, true);
					if (axisSides.size() < 1) {
						axisSides = null;
					}
					series.setCategories(axisSides);
				} else {
					IntList axisSides = new IntList();
					ObjectList secondary = this.config.getSecondaryAxisColumns();
					if (secondary.size() > 0) {
						String valueName = (String) this.valueColumns.at(groupOffset);
						boolean onSecondary = false;
						for (int k = 0; k < secondary.length(); k++) {
							if (valueName.equals(secondary.at(k))) {
								onSecondary = true;
								break;
							}
						}
						for (int k = 0; k < leaves.length(); k++) {
							axisSides.append(onSecondary ? -1 : 1);
						}
					}
					series = new FlatSeries(values, new NamedTreeNode(rowCount), categories, labels, pointsA, pointsB, vF4, vF5, true);
					if (axisSides.size() < 1) {
						axisSides = null;
					}
					series.setCategories(axisSides);
				}
				// For layout type 3 the format comes from config label 6: STRING becomes
				// yyyy-MM-dd, a format starting with D_ or d_ goes through OZ.substringFrom at 2,
				// one starting with date_ at 5, and any other stays as read.
				if (this.config.getLayoutType() == 3) {
					series.cipherLabel = ((ChartLabelShape) this.config.labels.get(6)).getDisplayFormat();
					if (series.cipherLabel.equals("STRING")) {
						series.cipherLabel = "yyyy-MM-dd";
					} else if (series.cipherLabel.indexOf("D_") != 0 && series.cipherLabel.indexOf("d_") != 0) {
						if (series.cipherLabel.indexOf("date_") == 0) {
							series.cipherLabel = OZ.substringFrom(series.cipherLabel, 5);
						}
					} else {
						series.cipherLabel = OZ.substringFrom(series.cipherLabel, 2);
					}
				}
				series.setVisible(this.config.isShowLegend());
				// Title and subtitle fall back to the last row dimension's name; with no row
				// dimensions the config text is used even when empty.
				String title = this.config.getTitle();
				if (title.length() == 0 && this.rowDimensions.size() > 0) {
					series.setTitle((String) this.rowDimensions.at(this.rowDimensions.size() - 1));
				} else {
					series.setTitle(title);
				}
				String subtitle = this.config.getSubtitle();
				if (subtitle.length() == 0 && this.rowDimensions.size() > 0) {
					series.setSubtitle((String) this.rowDimensions.at(this.rowDimensions.size() - 1));
				} else {
					series.setSubtitle(subtitle);
				}
				// The X label defaults to keyPath at size - 2 only with at least two row
				// dimensions; otherwise it stays unset.
				String header = this.config.getHeaderText();
				if (header.length() == 0) {
					if (this.rowDimensions.size() > 1) {
						int keySize = this.keyPath.size();
						series.setXLabel(this.keyPath.getItem(keySize - 2));
					}
				} else {
					series.setXLabel(header);
				}
				String footer = this.config.getFooterText();
				if (footer.length() != 0) {
					series.setCaption(footer);
					series.setLegend(footer);
				} else if (this.columnDimensions.size() > this.levelCount) {
					series.setCaption(this.keyPath.getItem(this.columnDimensions.size() - this.levelCount - 1));
				} else if (this.columnDimensions.size() == this.levelCount) {
					if (this.valueColumns.size() > 1) {
						series.setCaption((String) this.keyColumns.at(groupOffset));
					} else if (this.columnDimensions.size() > 0) {
						series.setCaption((String) this.columnDimensions.at(this.columnDimensions.size() - this.levelCount));
					}
				}
				// Without footer text the legend is the value column's key name with several value
				// columns, or else the last row dimension's name.
				if (footer.length() == 0) {
					if (this.valueColumns.size() > 1) {
						series.setLegend((String) this.keyColumns.at(groupOffset));
					} else if (this.rowDimensions.size() > 0) {
						series.setLegend((String) this.rowDimensions.at(this.rowDimensions.size() - 1));
					}
				}
				// Each empty axis, unit or format label defaults to the value column's key name.
				String rowLabel = this.config.getRowLabel();
				if (rowLabel.length() == 0) {
					series.setYLabel((String) this.keyColumns.at(groupOffset));
				} else {
					series.setYLabel(rowLabel);
				}
				String colLabel = this.config.getColumnLabel();
				if (colLabel.length() == 0) {
					series.setFooter((String) this.keyColumns.at(groupOffset));
				} else {
					series.setFooter(colLabel);
				}
				String rowSubLabel = this.config.getRowSubLabel();
				if (rowSubLabel.length() == 0) {
					series.setUnit((String) this.keyColumns.at(groupOffset));
				} else {
					series.setUnit(rowSubLabel);
				}
				String colSubLabel = this.config.getColumnSubLabel();
				if (colSubLabel.length() == 0) {
					series.setFormat((String) this.keyColumns.at(groupOffset));
				} else {
					series.setFormat(colSubLabel);
				}
				// Each chart wraps the series in a ChartView over config.copy with the owner's
				// parent, and a ChartShape owned by the context is appended to seriesList.
				ChartView chartShape = new ChartView(this.config.copy(this.context.getParent()), series, true);
				ChartShape cs2 = new ChartShape(chartShape, this.context, this.context.getParent(), true);
				seriesList.add(cs2);
			}
		}
		return seriesList;
	}
	
	/**
	 * Tree-paged counterpart of buildSeries: tree keys.at(page) supplies the categories, and each
	 * of its leaves fills the last groupSize row slots from itself and its ancestors. Picks
	 * RunIterator or ChartSeriesData when useCompact is set, StackedSeries or NestedSeries
	 * otherwise.
	 */
	private ObjectList buildCompactSeries(ObjectList seriesList, ObjectList groupedKeys, NamedTreeNode rowCount, ObjectList keys, int across, int across2, int groupOffset) {
		for (int page = 0; page < across2; page++) {
			ObjectList leaves = null;
			if (rowCount == null || (leaves = rowCount.nodesAtDepth(rowCount.height() - 1)) != null) {
				// A tree whose nodesAtDepth call returns null produces no chart for this page.
				NamedTreeNode rowTree = new NamedTreeNode((NamedTreeNode) keys.at(page));
				ObjectList rowLeaves = rowTree.nodesAtDepth(rowTree.height() - 1);
				if (rowLeaves != null) {
					ObjectList values = new ObjectList(DoubleArray.class);
					ObjectList labels = null;
					ObjectList labelRow = null;
					ObjectList pointsA = null;
					DoubleArray pointA = null;
					ObjectList pointsB = null;
					DoubleArray pointB = null;
					if (this.hasGroups) {
						labels = new ObjectList(ObjectList.class);
					}
					if (this.hasSeriesA) {
						pointsA = new ObjectList(DoubleArray.class);
					}
					if (this.hasSeriesB) {
						pointsB = new ObjectList(DoubleArray.class);
					}
					StringList vF4 = new StringList(this.rowDimensions.size());
					StringList vF5 = new StringList(this.columnDimensions.size());
					// Only the row keys above the folded groupSize levels go into vF4.
					for (int ii = 0; ii < this.rowDimensions.size() - this.groupSize; ii++) {
						vF4.setItem(this.keyPath.getItem(this.columnDimensions.size() + ii), ii);
					}
					for (int ii = 0; ii < this.columnDimensions.size() - this.levelCount; ii++) {
						vF5.setItem(this.keyPath.getItem(ii), ii);
					}
					for (int i = 0; i < rowLeaves.size(); i++) {
						NamedTreeNode rowNode = (NamedTreeNode) rowLeaves.get(i);
						// With 1 column dimension, 3 row dimensions and groupSize 2, a leaf writes
						// slot 3 and its parent slot 2.
						for (int l = 0; l < this.groupSize; l++) {
							this.keyPath.setItem(rowNode.getName(), this.columnDimensions.size() + this.rowDimensions.size() - 1 - l);
							rowNode = rowNode.getParent();
						}
						DoubleArray workingRow = new DoubleArray();
						if (this.hasGroups) {
							labelRow = new ObjectList(String.class);
						}
						if (this.hasSeriesA) {
							pointA = new DoubleArray();
						}
						if (this.hasSeriesB) {
							pointB = new DoubleArray();
						}
						if (rowCount == null) {
							for (int k = 0; k < groupedKeys.size(); k++) {
								if (this.columnDimensions.size() > 0) {
									this.keyPath.setItem((String) groupedKeys.at(k), this.columnDimensions.size() - 1);
								}
								if (this.accumulator.selectExisting(this.keyPath)) {
									workingRow.add(this.accumulator.getDouble(groupOffset));
								} else {
									workingRow.add(Double.MAX_VALUE);
								}
								if (this.hasGroups) {
									labelRow.append(this.accumulator.getString(this.labelOffset + groupOffset));
								}
								if (this.hasSeriesA) {
									pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + groupOffset));
								}
								if (this.hasSeriesB) {
									pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + groupOffset));
								}
							}
						} else {
							for (int k = 0; k < leaves.size(); k++) {
								NamedTreeNode node = (NamedTreeNode) leaves.get(k);
								for (int l = 0; l < this.levelCount; l++) {
									this.keyPath.setItem(node.getName(), this.columnDimensions.size() - 1 - l);
									node = node.getParent();
								}
								if (this.accumulator.selectExisting(this.keyPath)) {
									workingRow.add(this.accumulator.getDouble(groupOffset));
								} else {
									workingRow.add(Double.MAX_VALUE);
								}
								if (this.hasGroups) {
									labelRow.append(this.accumulator.getString(this.labelOffset + groupOffset));
								}
								if (this.hasSeriesA) {
									pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + groupOffset));
								}
								if (this.hasSeriesB) {
									pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + groupOffset));
								}
							}
						}
						values.add(workingRow);
						if (this.hasGroups) {
							labels.append(labelRow);
						}
						if (this.hasSeriesA) {
							pointsA.append(pointA);
						}
						if (this.hasSeriesB) {
							pointsB.append(pointB);
						}
					}
					IntList axisSides = new IntList();
					ObjectList secondary = this.config.getSecondaryAxisColumns();
					StackedSeries series;
					if (rowCount == null) {
						ObjectList seriesNames = new ObjectList(String.class, groupedKeys);
						if (secondary.size() > 0) {
							String valueName = (String) this.valueColumns.at(groupOffset);
							boolean onSecondary = false;
							for (int k = 0; k < secondary.length(); k++) {
								if (valueName.equals(secondary.at(k))) {
									onSecondary = true;
									break;
								}
							}
							for (int k = 0; k < seriesNames.length(); k++) {
								axisSides.append(onSecondary ? -1 : 1);
							}
						}
						if (this.useCompact) {
							series = new RunIterator(values, seriesNames, rowTree, labels, pointsA, pointsB, vF4, vF5, true);
						} else {
							series = new StackedSeries(values, seriesNames, rowTree, labels, pointsA, pointsB, vF4, vF5, true);
						}
						if (axisSides.size() < 1) {
							axisSides = null;
						}
						series.setCategories(axisSides);
					} else {
						if (secondary.size() > 0) {
							String valueName = (String) this.valueColumns.at(groupOffset);
							boolean onSecondary = false;
							for (int k = 0; k < secondary.length(); k++) {
								if (valueName.equals(secondary.at(k))) {
									onSecondary = true;
									break;
								}
							}
							for (int k = 0; k < leaves.length(); k++) {
								axisSides.append(onSecondary ? -1 : 1);
							}
						}
						if (this.useCompact) {
							series = new ChartSeriesData(values, new NamedTreeNode(rowCount), rowTree, labels, pointsA, pointsB, vF4, vF5, true);
						} else {
							series = new NestedSeries(values, new NamedTreeNode(rowCount), rowTree, labels, pointsA, pointsB, vF4, vF5, true);
						}
						if (axisSides.size() < 1) {
							axisSides = null;
						}
						series.setCategories(axisSides);
					}
					series.setVisible(this.config.isShowLegend());
					String title = this.config.getTitle();
					// Title and subtitle fall back to the row dimension just above the folded
					// ones, dimension 0 for 3 row dimensions and groupSize 2; without such a
					// dimension the config text is used even when empty.
					if (title.length() == 0 && this.rowDimensions.size() > this.groupSize) {
						series.setTitle((String) this.rowDimensions.at(this.rowDimensions.size() - this.groupSize - 1));
					} else {
						series.setTitle(title);
					}
					String subtitle = this.config.getSubtitle();
					if (subtitle.length() == 0 && this.rowDimensions.size() > this.groupSize) {
						series.setSubtitle((String) this.rowDimensions.at(this.rowDimensions.size() - this.groupSize - 1));
					} else {
						series.setSubtitle(subtitle);
					}
					String header = this.config.getHeaderText();
					if (header.length() == 0) {
						// The X label defaults to that dimension's current key in keyPath, at size
						// - groupSize - 1.
						if (this.rowDimensions.size() > this.groupSize) {
							int keySize = this.keyPath.size();
							series.setXLabel(this.keyPath.getItem(keySize - this.groupSize - 1));
						}
					} else {
						series.setXLabel(header);
					}
					String footer = this.config.getFooterText();
					if (footer.length() != 0) {
						series.setCaption(footer);
						series.setLegend(footer);
					} else if (this.columnDimensions.size() > this.levelCount) {
						series.setCaption(this.keyPath.getItem(this.columnDimensions.size() - this.levelCount - 1));
					} else if (this.columnDimensions.size() == this.levelCount) {
						if (this.valueColumns.size() > 1) {
							series.setCaption((String) this.keyColumns.at(groupOffset));
						} else if (this.columnDimensions.size() > 0) {
							series.setCaption((String) this.columnDimensions.at(this.columnDimensions.size() - this.levelCount));
						}
					}
					// Without footer text the legend is that same row dimension's name, when one
					// exists.
					if (footer.length() == 0 && this.rowDimensions.size() > this.groupSize) {
						series.setLegend((String) this.rowDimensions.at(this.rowDimensions.size() - this.groupSize - 1));
					}
					String rowLabel = this.config.getRowLabel();
					if (rowLabel.length() == 0) {
						series.setYLabel((String) this.keyColumns.at(groupOffset));
					} else {
						series.setYLabel(rowLabel);
					}
					String colLabel = this.config.getColumnLabel();
					if (colLabel.length() == 0) {
						series.setFooter((String) this.keyColumns.at(groupOffset));
					} else {
						series.setFooter(colLabel);
					}
					String rowSubLabel = this.config.getRowSubLabel();
					if (rowSubLabel.length() == 0) {
						series.setUnit((String) this.keyColumns.at(groupOffset));
					} else {
						series.setUnit(rowSubLabel);
					}
					String colSubLabel = this.config.getColumnSubLabel();
					if (colSubLabel.length() == 0) {
						series.setFormat((String) this.keyColumns.at(groupOffset));
					} else {
						series.setFormat(colSubLabel);
					}
					ChartView chartShape = new ChartView(this.config.copy(this.context.getParent()), series, true);
					ChartShape cs2 = new ChartShape(chartShape, this.context, this.context.getParent(), true);
					seriesList.add(cs2);
				}
			}
		}
		return seriesList;
	}
	
	/**
	 * Draws across charts, one per category page, whose series are the value columns listed in
	 * offsets. across2 is the first listed value column, so position v reads accumulator column
	 * across2 + v; label is the column key from expandColumns or the literal the callers pass
	 * otherwise.
	 */
	private ObjectList buildLabeled(ObjectList seriesList, String label, ObjectList groupedKeys, IntList offsets, int across, int across2) {
		for (int page = 0; page < across; page++) {
			ObjectList values = new ObjectList(DoubleArray.class);
			ObjectList seriesNames = new ObjectList(String.class);
			// Series names are the key column names at the listed value indexes.
			for (int i = 0; i < offsets.length(); i++) {
				seriesNames.append(this.keyColumns.at(offsets.at(i)));
			}
			ObjectList categories = new ObjectList(String.class);
			ObjectList labels = null;
			ObjectList labelRow = null;
			ObjectList pointsA = null;
			DoubleArray pointA = null;
			ObjectList pointsB = null;
			DoubleArray pointB = null;
			if (this.hasGroups) {
				labels = new ObjectList(ObjectList.class);
			}
			if (this.hasSeriesA) {
				pointsA = new ObjectList(DoubleArray.class);
			}
			if (this.hasSeriesB) {
				pointsB = new ObjectList(DoubleArray.class);
			}
			StringList vF4 = new StringList(this.rowDimensions.size());
			// vF5 has one slot more than there are column dimensions and receives every column
			// key, the leaf key included.
			StringList vF5 = new StringList(this.columnDimensions.size() + 1);
			for (int ii = 0; ii < this.rowDimensions.size() - 1; ii++) {
				vF4.setItem(this.keyPath.getItem(this.columnDimensions.size() + ii), ii);
			}
			for (int ii = 0; ii < this.columnDimensions.size(); ii++) {
				vF5.setItem(this.keyPath.getItem(ii), ii);
			}
			for (int i = this.config.getPageWidth() * page; i < this.config.getPageWidth() * (page + 1); i++) {
				if (this.rowDimensions.size() > 0) {
					if (i + 1 > groupedKeys.size()) {
						break;
					}
					categories.add(groupedKeys.at(i));
					this.keyPath.setItem((String) groupedKeys.at(i), this.columnDimensions.size() + this.rowDimensions.size() - 1);
				} else {
					if (i > this.config.getPageWidth() * page) {
						break;
					}
					categories.add("");
				}
				DoubleArray workingRow = new DoubleArray();
				if (this.hasGroups) {
					labelRow = new ObjectList(String.class);
				}
				if (this.hasSeriesA) {
					pointA = new DoubleArray();
				}
				if (this.hasSeriesB) {
					pointB = new DoubleArray();
				}
				// A missing record gives Double.MAX_VALUE for every listed value column.
				if (this.accumulator.selectExisting(this.keyPath)) {
					for (int v = 0; v < offsets.size(); v++) {
						workingRow.add(this.accumulator.getDouble(across2 + v));
						if (this.hasGroups) {
							labelRow.append(this.accumulator.getString(this.labelOffset + across2 + v));
						}
						if (this.hasSeriesA) {
							pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + across2 + v));
						}
						if (this.hasSeriesB) {
							pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + across2 + v));
						}
					}
				} else {
					for (int v = 0; v < offsets.size(); v++) {
						workingRow.add(Double.MAX_VALUE);
						if (this.hasGroups) {
							labelRow.append(this.accumulator.getString(this.labelOffset + across2 + v));
						}
						if (this.hasSeriesA) {
							pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + across2 + v));
						}
						if (this.hasSeriesB) {
							pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + across2 + v));
						}
					}
				}
				values.add(workingRow);
				if (this.hasGroups) {
					labels.append(labelRow);
				}
				if (this.hasSeriesA) {
					pointsA.append(pointA);
				}
				if (this.hasSeriesB) {
					pointsB.append(pointB);
				}
			}
			// Same sorting rule as in buildSeries: sort only outside custom layouts and only when
			// stripMarker finds no range chart.
			if (this.config.getLayoutType() != 1 && !this.stripMarker(categories)) {
				sortSeries(values, categories, labels, pointsA, pointsB);
			}
			ChartSeries series = new ChartSeries(values, seriesNames, categories, labels, pointsA, pointsB, vF4, vF5, true);
			if (this.config.getLayoutType() == 3) {
				series.cipherLabel = ((ChartLabelShape) this.config.labels.get(6)).getDisplayFormat();
				if (series.cipherLabel.equals("STRING")) {
					series.cipherLabel = "yyyy-MM-dd";
				} else if (series.cipherLabel.indexOf("D_") != 0 && series.cipherLabel.indexOf("d_") != 0) {
					if (series.cipherLabel.indexOf("date_") == 0) {
						series.cipherLabel = OZ.substringFrom(series.cipherLabel, 5);
					}
				} else {
					series.cipherLabel = OZ.substringFrom(series.cipherLabel, 2);
				}
			}
			series.setVisible(this.config.isShowLegend());
			String title = this.config.getTitle();
			if (title.length() == 0 && this.rowDimensions.size() > 0) {
				series.setTitle((String) this.rowDimensions.at(this.rowDimensions.size() - 1));
			} else {
				series.setTitle(title);
			}
			String subtitle = this.config.getSubtitle();
			if (subtitle.length() == 0 && this.rowDimensions.size() > 0) {
				series.setSubtitle((String) this.rowDimensions.at(this.rowDimensions.size() - 1));
			} else {
				series.setSubtitle(subtitle);
			}
			String header = this.config.getHeaderText();
			if (header.length() == 0) {
				if (this.rowDimensions.size() > 1) {
					int keySize = this.keyPath.size();
					series.setXLabel(this.keyPath.getItem(keySize - 2));
				}
			} else {
				series.setXLabel(header);
			}
			// Caption and legend come from footer text first, then from label when it differs from
			// the callers' literal; otherwise only the legend is set, to the last row dimension's
			// name.
			String footer = this.config.getFooterText();
			if (footer.length() != 0) {
				series.setCaption(footer);
				series.setLegend(footer);
			} else if (!label.equals("^%OZ_VIRTUAL_NULL$#")) {
				series.setCaption(label);
				series.setLegend(label);
			} else if (this.rowDimensions.size() > 0) {
				series.setLegend((String) this.rowDimensions.at(this.rowDimensions.size() - 1));
			}
			String rowLabel = this.config.getRowLabel();
			// Row, column and sub labels fall back to the parent column key (keyPath slot colDims
			// - 2) with at least two column dimensions; otherwise the config text is used as
			// given.
			if (rowLabel.length() == 0 && this.columnDimensions.size() > 1) {
				series.setYLabel(this.keyPath.getItem(this.columnDimensions.size() - 2));
			} else {
				series.setYLabel(rowLabel);
			}
			String colLabel = this.config.getColumnLabel();
			if (colLabel.length() == 0 && this.columnDimensions.size() > 1) {
				series.setFooter(this.keyPath.getItem(this.columnDimensions.size() - 2));
			} else {
				series.setFooter(colLabel);
			}
			String rowSubLabel = this.config.getRowSubLabel();
			if (rowSubLabel.length() == 0 && this.columnDimensions.size() > 1) {
				series.setUnit(this.keyPath.getItem(this.columnDimensions.size() - 2));
			} else {
				series.setUnit(rowSubLabel);
			}
			String colSubLabel = this.config.getColumnSubLabel();
			if (colSubLabel.length() == 0 && this.columnDimensions.size() > 1) {
				series.setFormat(this.keyPath.getItem(this.columnDimensions.size() - 2));
			} else {
				series.setFormat(colSubLabel);
			}
			// Axis side per series: -1 when that value column is in the secondary-axis list, 1
			// otherwise. With offsets [2, 3] and only column 3 listed, the sides are [1, -1].
			ObjectList secondary = this.config.getSecondaryAxisColumns();
			IntList axisSides = new IntList();
			for (int i = 0; i < offsets.size(); i++) {
				String valueName = (String) this.valueColumns.at(offsets.at(i));
				boolean onSecondary = false;
				for (int k = 0; k < secondary.size(); k++) {
					if (valueName.equals(secondary.at(k))) {
						onSecondary = true;
						break;
					}
				}
				axisSides.add(onSecondary ? -1 : 1);
			}
			if (axisSides.size() < 1) {
				axisSides = null;
			}
			series.setCategories(axisSides);
			ChartView chartShape = new ChartView(this.config.copy(this.context.getParent()), series, true);
			ChartShape cs2 = new ChartShape(chartShape, this.context, this.context.getParent(), true);
			seriesList.add(cs2);
		}
		return seriesList;
	}

	/**
	 * Used when there are no row dimensions: categories are key column names, so category i reads
	 * accumulator column i, and series come from grouped column keys or from the leaves of the
	 * rowCount tree. The labelOffset parameter is the page count; this.labelOffset still reads the
	 * field.
	 */
	private ObjectList buildSeriesFlat(ObjectList seriesList, ObjectList groupedKeys, NamedTreeNode rowCount, ObjectList keys, int labelOffset) {
		for (int page = 0; page < labelOffset; page++) {
			ObjectList leaves = null;
			if (rowCount == null || (leaves = rowCount.nodesAtDepth(rowCount.height() - 1)) != null) {
				ObjectList values = new ObjectList(DoubleArray.class);
				ObjectList categories = new ObjectList(String.class);
				ObjectList labels = null;
				ObjectList labelRow = null;
				ObjectList pointsA = null;
				DoubleArray pointA = null;
				ObjectList pointsB = null;
				DoubleArray pointB = null;
				if (this.hasGroups) {
					labels = new ObjectList(ObjectList.class);
				}
				if (this.hasSeriesA) {
					pointsA = new ObjectList(DoubleArray.class);
				}
				if (this.hasSeriesB) {
					pointsB = new ObjectList(DoubleArray.class);
				}
				// vF4 has a single slot since there are no row keys.
				StringList vF4 = new StringList(1);
				StringList vF5 = new StringList(this.columnDimensions.length());
				for (int ii = 0; ii < this.columnDimensions.length() - this.levelCount; ii++) {
					vF5.setItem(this.keyPath.getItem(ii), ii);
				}
				// Page p covers category indexes from pageWidth * p to the page end or the last
				// name: 3 names with page width 2 give [0, 1] and [2].
				for (int i = this.config.getPageWidth() * page; i < this.config.getPageWidth() * (page + 1) && i + 1 <= keys.length(); i++) {
					categories.append(keys.at(i));
					DoubleArray workingRow = new DoubleArray();
					if (this.hasGroups) {
						labelRow = new ObjectList(String.class);
					}
					if (this.hasSeriesA) {
						pointA = new DoubleArray();
					}
					if (this.hasSeriesB) {
						pointB = new DoubleArray();
					}
					// Series loop as in buildSeries, except that the accumulator column is the
					// category index i instead of a fixed value column.
					if (rowCount == null) {
						for (int k = 0; k < groupedKeys.length(); k++) {
							if (this.columnDimensions.length() > 0) {
								this.keyPath.setItem((String) groupedKeys.at(k), this.columnDimensions.length() - 1);
							}
							if (this.accumulator.selectExisting(this.keyPath)) {
								workingRow.addValue(this.accumulator.getDouble(i));
							} else {
								workingRow.addValue(Double.MAX_VALUE);
							}
							if (this.hasGroups) {
								labelRow.append(this.accumulator.getString(this.labelOffset + i));
							}
							if (this.hasSeriesA) {
								pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + i));
							}
							if (this.hasSeriesB) {
								pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + i));
							}
						}
					} else {
						for (int k = 0; k < leaves.length(); k++) {
							NamedTreeNode node = (NamedTreeNode) leaves.get(k);
							for (int l = 0; l < this.levelCount; l++) {
								this.keyPath.setItem(node.getName(), this.columnDimensions.length() - 1 - l);
								node = node.getParent();
							}
							if (this.accumulator.selectExisting(this.keyPath)) {
								workingRow.addValue(this.accumulator.getDouble(i));
							} else {
								workingRow.addValue(Double.MAX_VALUE);
							}
							if (this.hasGroups) {
								labelRow.append(this.accumulator.getString(this.labelOffset + i));
							}
							if (this.hasSeriesA) {
								pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + i));
							}
							if (this.hasSeriesB) {
								pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + i));
							}
						}
					}
					values.append(workingRow);
					if (this.hasGroups) {
						labels.append(labelRow);
					}
					if (this.hasSeriesA) {
						pointsA.append(pointA);
					}
					if (this.hasSeriesB) {
						pointsB.append(pointB);
					}
				}
				ChartSeries series;
				if (rowCount == null) {
					ObjectList seriesNames = new ObjectList(String.class, groupedKeys);
					series = new ChartSeries(values, seriesNames, categories, labels, pointsA, pointsB, vF4, vF5, true);
				} else {
					leaves.clear();
					series = new FlatSeries(values, new NamedTreeNode(rowCount), categories, labels, pointsA, pointsB, vF4, vF5, true);
				}
				series.setVisible(this.config.isShowLegend());
				// Titles and axis labels use the config text directly, without falling back to
				// dimension names.
				series.setTitle(this.config.getTitle());
				series.setSubtitle(this.config.getSubtitle());
				series.setXLabel(this.config.getHeaderText());
				String footer = this.config.getFooterText();
				if (footer.length() != 0) {
					series.setCaption(footer);
					series.setLegend(footer);
				} else if (this.columnDimensions.length() > this.levelCount) {
					series.setCaption(this.keyPath.getItem(this.columnDimensions.length() - this.levelCount - 1));
				}
				series.setYLabel(this.config.getRowLabel());
				series.setFooter(this.config.getColumnLabel());
				ChartView chartShape = new ChartView(this.config.copy(this.context.getParent()), series, true);
				ChartShape cs2 = new ChartShape(chartShape, this.context, this.context.getParent(), true);
				seriesList.append(cs2);
			}
		}
		return seriesList;
	}

	/**
	 * Draws one chart per tree in groupedKeys; the tree leaves are the categories and fill the
	 * last groupSize row slots, and the series are the value columns listed in offsets, read at
	 * across2 + position.
	 */
	private ObjectList buildCompactLabeled(ObjectList seriesList, String label, ObjectList groupedKeys, IntList offsets, int across, int across2) {
		for (int page = 0; page < across; page++) {
			// A tree whose nodesAtDepth call returns null produces no chart.
			NamedTreeNode rowTree = new NamedTreeNode((NamedTreeNode) groupedKeys.at(page));
			ObjectList rowLeaves = rowTree.nodesAtDepth(rowTree.height() - 1);
			if (rowLeaves != null) {
				ObjectList values = new ObjectList(DoubleArray.class);
				ObjectList seriesNames = new ObjectList(String.class);
				for (int i = 0; i < offsets.length(); i++) {
					seriesNames.append(this.keyColumns.at(offsets.at(i)));
				}
				ObjectList labels = null;
				ObjectList labelRow = null;
				ObjectList pointsA = null;
				DoubleArray pointA = null;
				ObjectList pointsB = null;
				DoubleArray pointB = null;
				if (this.hasGroups) {
					labels = new ObjectList(ObjectList.class);
				}
				if (this.hasSeriesA) {
					pointsA = new ObjectList(DoubleArray.class);
				}
				if (this.hasSeriesB) {
					pointsB = new ObjectList(DoubleArray.class);
				}
				StringList vF4 = new StringList(this.rowDimensions.size());
				StringList vF5 = new StringList(this.columnDimensions.size() + 1);
				for (int ii = 0; ii < this.rowDimensions.size() - this.groupSize; ii++) {
					vF4.setItem(this.keyPath.getItem(this.columnDimensions.size() + ii), ii);
				}
				for (int ii = 0; ii < this.columnDimensions.size(); ii++) {
					vF5.setItem(this.keyPath.getItem(ii), ii);
				}
				for (int i = 0; i < rowLeaves.size(); i++) {
					NamedTreeNode rowNode = (NamedTreeNode) rowLeaves.get(i);
					for (int l = 0; l < this.groupSize; l++) {
						this.keyPath.setItem(rowNode.getName(), this.columnDimensions.size() + this.rowDimensions.size() - 1 - l);
						rowNode = rowNode.getParent();
					}
					DoubleArray workingRow = new DoubleArray();
					if (this.hasGroups) {
						labelRow = new ObjectList(String.class);
					}
					if (this.hasSeriesA) {
						pointA = new DoubleArray();
					}
					if (this.hasSeriesB) {
						pointB = new DoubleArray();
					}
					if (this.accumulator.selectExisting(this.keyPath)) {
						for (int v = 0; v < offsets.size(); v++) {
							workingRow.add(this.accumulator.getDouble(across2 + v));
							if (this.hasGroups) {
								labelRow.append(this.accumulator.getString(this.labelOffset + across2 + v));
							}
							if (this.hasSeriesA) {
								pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + across2 + v));
							}
							if (this.hasSeriesB) {
								pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + across2 + v));
							}
						}
					} else {
						for (int v = 0; v < offsets.size(); v++) {
							workingRow.add(Double.MAX_VALUE);
							if (this.hasGroups) {
								labelRow.append(this.accumulator.getString(this.labelOffset + across2 + v));
							}
							if (this.hasSeriesA) {
								pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + across2 + v));
							}
							if (this.hasSeriesB) {
								pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + across2 + v));
							}
						}
					}
					values.add(workingRow);
					if (this.hasGroups) {
						labels.append(labelRow);
					}
					if (this.hasSeriesA) {
						pointsA.append(pointA);
					}
					if (this.hasSeriesB) {
						pointsB.append(pointB);
					}
				}
				StackedSeries series;
				// RunIterator when useCompact is set, StackedSeries otherwise; both receive the
				// category tree in place of a category list.
				if (this.useCompact) {
					series = new RunIterator(values, seriesNames, rowTree, labels, pointsA, pointsB, vF4, vF5, true);
				} else {
					series = new StackedSeries(values, seriesNames, rowTree, labels, pointsA, pointsB, vF4, vF5, true);
				}
				series.setVisible(this.config.isShowLegend());
				String title = this.config.getTitle();
				if (title.length() == 0 && this.rowDimensions.size() > this.groupSize) {
					series.setTitle((String) this.rowDimensions.at(this.rowDimensions.size() - this.groupSize - 1));
				} else {
					series.setTitle(title);
				}
				String subtitle = this.config.getSubtitle();
				if (subtitle.length() == 0 && this.rowDimensions.size() > this.groupSize) {
					series.setSubtitle((String) this.rowDimensions.at(this.rowDimensions.size() - this.groupSize - 1));
				} else {
					series.setSubtitle(subtitle);
				}
				String header = this.config.getHeaderText();
				if (header.length() == 0) {
					if (this.rowDimensions.size() > this.groupSize) {
						int keySize = this.keyPath.size();
						series.setXLabel(this.keyPath.getItem(keySize - this.groupSize - 1));
					}
				} else {
					series.setXLabel(header);
				}
				String footer = this.config.getFooterText();
				if (footer.length() != 0) {
					series.setCaption(footer);
					series.setLegend(footer);
				} else if (!label.equals("^%OZ_VIRTUAL_NULL$#")) {
					series.setCaption(label);
					series.setLegend(label);
				} else if (this.rowDimensions.size() > this.groupSize) {
					series.setLegend((String) this.rowDimensions.at(this.rowDimensions.size() - this.groupSize - 1));
				}
				// Row, column and sub labels are taken from the config as given.
				series.setYLabel(this.config.getRowLabel());
				series.setFooter(this.config.getColumnLabel());
				series.setUnit(this.config.getRowSubLabel());
				series.setFormat(this.config.getColumnSubLabel());
				ObjectList secondary = this.config.getSecondaryAxisColumns();
				IntList axisSides = new IntList();
				for (int i = 0; i < offsets.size(); i++) {
					String valueName = (String) this.valueColumns.at(offsets.at(i));
					boolean onSecondary = false;
					for (int k = 0; k < secondary.size(); k++) {
						if (valueName.equals(secondary.at(k))) {
							onSecondary = true;
							break;
						}
					}
					axisSides.add(onSecondary ? -1 : 1);
				}
				if (axisSides.size() < 1) {
					axisSides = null;
				}
				series.setCategories(axisSides);
				ChartView chartShape = new ChartView(this.config.copy(this.context.getParent()), series, true);
				ChartShape cs2 = new ChartShape(chartShape, this.context, this.context.getParent(), true);
				seriesList.add(cs2);
			}
		}
		return seriesList;
	}
	
	/**
	 * Builds page trees of keys for levels start to last - 1, counted from base slot level.
	 * Interior levels recurse per key; at the last level keys become leaves, and every offset
	 * leaves a new page tree starts in rowCount. Returns the node at the current depth, which may
	 * sit in a newer page tree than the one passed in.
	 */
	private NamedTreeNode collectTree(ObjectList rowCount, NamedTreeNode rowLevel, StringRow rowBuilder, ObjectList keys, int level, int last, int offset, int start) {
		// Interior level: each key is written into rowBuilder so the next level's query is
		// narrowed to it, then cleared again.
		if (start < last - 1) {
			ObjectList rowKeys;
			// Query choice: no prefix reads the whole section; a non-empty key list with column
			// dimensions present uses loadSection matched at slot level - 1; otherwise the prefix
			// alone is used.
			if (rowBuilder == null) {
				rowKeys = this.accumulator.getSection(level + start);
			} else if (this.columnDimensions.size() >= 1 && keys != null && keys.size() >= 1) {
				rowKeys = this.accumulator.loadSection(level + start, rowBuilder, keys, level - 1);
			} else {
				rowKeys = this.accumulator.getSectionWith(level + start, rowBuilder);
			}
			for (int i = 0; i < rowKeys.size(); i++) {
				if (rowBuilder != null) {
					rowBuilder.setItem((String) rowKeys.at(i), level + start);
				}
				// The parent of the returned node is taken, not that of the child added here, so
				// the walk continues in the new page tree after a break inside the subtree.
				rowLevel = this.collectTree(rowCount, rowLevel.addNamedChild((String) rowKeys.at(i)), rowBuilder, keys, level, last, offset, start + 1).getParent();
				if (rowBuilder != null) {
					rowBuilder.clearAt(level + start);
				}
			}
			rowKeys = null;
			return rowLevel;
		}
		ObjectList rowKeys;
		if (rowBuilder == null) {
			rowKeys = this.accumulator.getSection(level + start);
		} else if (this.columnDimensions.size() >= 1 && keys != null && keys.size() >= 1) {
			rowKeys = this.accumulator.loadSection(level + start, rowBuilder, keys, level - 1);
		} else {
			rowKeys = this.accumulator.getSectionWith(level + start, rowBuilder);
		}
		for (int i = 0; i < rowKeys.size(); i++) {
			// a full page starts a new tree that carries over the current branch
			if (this.leafCount > 0 && this.leafCount % offset == 0) {
				// The copy from copyPath is climbed to its top node and hung under the new page
				// root, and adding continues at the copy's first leaf.
				NamedTreeNode page = new NamedTreeNode();
				rowCount.add(page);
				NamedTreeNode emptied = rowLevel;
				NamedTreeNode branch = rowLevel.copyPath();
				if (branch == null) {
					branch = page;
				} else {
					for (; branch.getParent() != null; branch = branch.getParent()) {}
					page.addChild(branch);
				}
				rowLevel = branch.firstLeaf();
				NamedTreeNode parent;
				// Prunes nodes left without children from the old tree, so a parent that received
				// no leaves before the break does not appear on the old page.
				for (; emptied.isLeaf() && emptied.getParent() != null; emptied = parent) {
					parent = emptied.getParent();
					emptied.removeFromParent();
				}
			}
			// With page size 3 and 7 leaves under one parent, breaks happen before leaves 4 and 7,
			// giving pages of 3, 3 and 1 leaves, each under its own copy of the parent path.
			rowLevel.addNamedChild((String) rowKeys.at(i));
			this.leafCount++;
		}
		rowKeys = null;
		return rowLevel;
	}

	/**
	 * Draws charts for a page tree mixing column keys and value names: each tree leaf is a series,
	 * its ancestor at the value-name level picks the accumulator column, and the other ancestors
	 * fill the column slots. Categories come from keys, paged by page width into across charts.
	 */
	private ObjectList buildLabeledSeries(ObjectList seriesList, NamedTreeNode rowCount, String label, ObjectList keys, int across) {
		for (int page = 0; page < across; page++) {
			ObjectList leaves = null;
			if (rowCount == null || (leaves = rowCount.nodesAtDepth(rowCount.height() - 1)) != null) {
				ObjectList values = new ObjectList(DoubleArray.class);
				ObjectList categories = new ObjectList(String.class);
				ObjectList labels = null;
				ObjectList labelRow = null;
				ObjectList pointsA = null;
				DoubleArray pointA = null;
				ObjectList pointsB = null;
				DoubleArray pointB = null;
				if (this.hasGroups) {
					labels = new ObjectList(ObjectList.class);
				}
				if (this.hasSeriesA) {
					pointsA = new ObjectList(DoubleArray.class);
				}
				if (this.hasSeriesB) {
					pointsB = new ObjectList(DoubleArray.class);
				}
				StringList vF4 = new StringList(this.rowDimensions.size());
				StringList vF5 = new StringList(this.columnDimensions.size() + 1);
				for (int ii = 0; ii < this.rowDimensions.size() - 1; ii++) {
					vF4.setItem(this.keyPath.getItem(this.columnDimensions.size() + ii), ii);
				}
				// vF5 takes one column key more than in buildSeries, since one folded level holds
				// value names instead of a column key.
				for (int ii = 0; ii < this.columnDimensions.size() - this.levelCount + 1; ii++) {
					vF5.setItem(this.keyPath.getItem(ii), ii);
				}
				IntList valueIndexes = new IntList(leaves.size());
				for (int i = leaves.size() - 1; i >= 0; i--) {
					valueIndexes.set(i, 0);
				}
				ObjectList secondary = this.config.getSecondaryAxisColumns();
				IntList axisSides = new IntList();
				// Each leaf's value column is found by climbing to its ancestor at the value-name
				// level and matching that name against keyColumns; a leaf with no match keeps
				// index 0.
				for (int i = 0; i < leaves.size(); i++) {
					NamedTreeNode node = (NamedTreeNode) leaves.get(i);
					for (int l = 0; l < this.levelCount; l++) {
						if (this.currentLevel == this.levelCount - l - 1) {
							String valueName = "";
							for (int v = 0; v < this.valueColumns.size(); v++) {
								if (((String) this.keyColumns.at(v)).equals(node.getName())) {
									valueIndexes.set(i, v);
									valueName = (String) this.valueColumns.at(v);
									break;
								}
							}
							boolean onSecondary = false;
							for (int k = 0; k < secondary.size(); k++) {
								if (((String) secondary.get(k)).equals(valueName)) {
									onSecondary = true;
									break;
								}
							}
							axisSides.add(onSecondary ? -1 : 1);
							break;
						}
						node = node.getParent();
					}
				}
				for (int i = this.config.getPageWidth() * page; i < this.config.getPageWidth() * (page + 1); i++) {
					if (this.rowDimensions.size() > 0) {
						if (i + 1 > keys.size()) {
							break;
						}
						categories.add(keys.at(i));
						this.keyPath.setItem((String) keys.at(i), this.columnDimensions.size() + this.rowDimensions.size() - 1);
					} else {
						if (i > this.config.getPageWidth() * page) {
							break;
						}
						categories.add("");
					}
					DoubleArray workingRow = new DoubleArray();
					if (this.hasGroups) {
						labelRow = new ObjectList(String.class);
					}
					if (this.hasSeriesA) {
						pointA = new DoubleArray();
					}
					if (this.hasSeriesB) {
						pointB = new DoubleArray();
					}
					for (int k = 0; k < leaves.size(); k++) {
						NamedTreeNode node = (NamedTreeNode) leaves.get(k);
						for (int l = 0; l < this.levelCount; l++) {
							// Ancestors below the value-name level write to colDims - 1 - l, those
							// above it to colDims - l, so column slots stay contiguous. With 2
							// column dimensions, levelCount 3 and currentLevel 0, the leaf goes to
							// slot 1, its parent to slot 0, and the top ancestor is skipped.
							if (this.currentLevel != this.levelCount - l - 1) {
								if (this.currentLevel > this.levelCount - l - 1) {
									this.keyPath.setItem(node.getName(), this.columnDimensions.size() - l);
								} else {
									this.keyPath.setItem(node.getName(), this.columnDimensions.size() - 1 - l);
								}
							}
							node = node.getParent();
						}
						if (this.accumulator.selectExisting(this.keyPath)) {
							// Reads the value column found for this leaf; labels and points use
							// the same index from their base columns.
							workingRow.add(this.accumulator.getDouble(valueIndexes.get(k)));
						} else {
							workingRow.add(Double.MAX_VALUE);
						}
						if (this.hasGroups) {
							labelRow.append(this.accumulator.getString(this.labelOffset + valueIndexes.get(k)));
						}
						if (this.hasSeriesA) {
							pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + valueIndexes.get(k)));
						}
						if (this.hasSeriesB) {
							pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + valueIndexes.get(k)));
						}
					}
					values.add(workingRow);
					if (this.hasGroups) {
						labels.append(labelRow);
					}
					if (this.hasSeriesA) {
						pointsA.append(pointA);
					}
					if (this.hasSeriesB) {
						pointsB.append(pointB);
					}
				}
				if (this.config.getLayoutType() != 1 && !this.stripMarker(categories)) {
					sortSeries(values, categories, labels, pointsA, pointsB);
				}
				ChartSeries series = new FlatSeries(values, new NamedTreeNode(rowCount), categories, labels, pointsA, pointsB, vF4, vF5, true);
				if (this.config.getLayoutType() == 3) {
					series.cipherLabel = ((ChartLabelShape) this.config.labels.get(6)).getDisplayFormat();
					if (series.cipherLabel.equals("STRING")) {
						series.cipherLabel = "yyyy-MM-dd";
					} else if (series.cipherLabel.indexOf("D_") != 0 && series.cipherLabel.indexOf("d_") != 0) {
						if (series.cipherLabel.indexOf("date_") == 0) {
							series.cipherLabel = OZ.substringFrom(series.cipherLabel, 5);
						}
					} else {
						series.cipherLabel = OZ.substringFrom(series.cipherLabel, 2);
					}
				}
				series.setVisible(this.config.isShowLegend());
				String title = this.config.getTitle();
				if (title.length() == 0 && this.rowDimensions.size() > 0) {
					series.setTitle((String) this.rowDimensions.at(this.rowDimensions.size() - 1));
				} else {
					series.setTitle(title);
				}
				String subtitle = this.config.getSubtitle();
				if (subtitle.length() == 0 && this.rowDimensions.size() > 0) {
					series.setSubtitle((String) this.rowDimensions.at(this.rowDimensions.size() - 1));
				} else {
					series.setSubtitle(subtitle);
				}
				String header = this.config.getHeaderText();
				if (header.length() == 0) {
					if (this.rowDimensions.size() > 1) {
						int keySize = this.keyPath.size();
						series.setXLabel(this.keyPath.getItem(keySize - 2));
					}
				} else {
					series.setXLabel(header);
				}
				String footer = this.config.getFooterText();
				if (footer.length() != 0) {
					series.setCaption(footer);
					series.setLegend(footer);
				} else if (!label.equals("^%OZ_VIRTUAL_NULL$#")) {
					series.setCaption(label);
					series.setLegend(label);
				} else if (this.rowDimensions.size() > 0) {
					series.setLegend((String) this.rowDimensions.at(this.rowDimensions.size() - 1));
				}
				series.setYLabel(this.config.getRowLabel());
				series.setFooter(this.config.getColumnLabel());
				series.setUnit(this.config.getRowSubLabel());
				series.setFormat(this.config.getColumnSubLabel());
				if (axisSides.length() < 1) {
					axisSides = null;
				}
				series.setCategories(axisSides);
				ChartView chartShape = new ChartView(this.config.copy(this.context.getParent()), series, true);
				ChartShape cs2 = new ChartShape(chartShape, this.context, this.context.getParent(), true);
				seriesList.add(cs2);
			}
		}
		return seriesList;
	}
	
	/**
	 * Paginated form of buildLabeledSeries: categories come from tree keys.at(page) and fill the
	 * last groupSize row slots, while series come from the leaves of rowCount as there. Nothing is
	 * drawn when rowCount is null.
	 */
	private ObjectList buildCompactLabeledSeries(ObjectList seriesList, NamedTreeNode rowCount, String label, ObjectList keys, int across) {
		for (int page = 0; page < across; page++) {
			if (rowCount != null) {
				ObjectList leaves = rowCount.nodesAtDepth(rowCount.height() - 1);
				if (leaves != null) {
					NamedTreeNode rowTree = new NamedTreeNode((NamedTreeNode) keys.at(page));
					ObjectList rowLeaves = rowTree.nodesAtDepth(rowTree.height() - 1);
					if (rowLeaves != null) {
						ObjectList values = new ObjectList(DoubleArray.class);
						ObjectList labels = null;
						ObjectList labelRow = null;
						ObjectList pointsA = null;
						DoubleArray pointA = null;
						ObjectList pointsB = null;
						DoubleArray pointB = null;
						if (this.hasGroups) {
							labels = new ObjectList(ObjectList.class);
						}
						if (this.hasSeriesA) {
							pointsA = new ObjectList(DoubleArray.class);
						}
						if (this.hasSeriesB) {
							pointsB = new ObjectList(DoubleArray.class);
						}
						StringList vF4 = new StringList(this.rowDimensions.size());
						StringList vF5 = new StringList(this.columnDimensions.size() + 1);
						for (int ii = 0; ii < this.rowDimensions.size() - this.groupSize; ii++) {
							vF4.setItem(this.keyPath.getItem(this.columnDimensions.size() + ii), ii);
						}
						for (int ii = 0; ii < this.columnDimensions.size() - this.levelCount + 1; ii++) {
							vF5.setItem(this.keyPath.getItem(ii), ii);
						}
						// A Java int array starts at 0, so a leaf whose value-name ancestor
						// matches no key column reads value column 0.
						int[] valueIndexes = new int[leaves.size()];
						ObjectList secondary = this.config.getSecondaryAxisColumns();
						IntList axisSides = new IntList();
						for (int i = 0; i < leaves.size(); i++) {
							NamedTreeNode node = (NamedTreeNode) leaves.get(i);
							for (int l = 0; l < this.levelCount; l++) {
								if (this.currentLevel == this.levelCount - l - 1) {
									String valueName = "";
									for (int v = 0; v < this.valueColumns.size(); v++) {
										if (((String) this.keyColumns.get(v)).equals(node.getName())) {
											valueIndexes[i] = v;
											valueName = (String) this.valueColumns.at(v);
											break;
										}
									}
									boolean onSecondary = false;
									for (int k = 0; k < secondary.size(); k++) {
										if (((String) secondary.get(k)).equals(valueName)) {
											onSecondary = true;
											break;
										}
									}
									axisSides.add(onSecondary ? -1 : 1);
									break;
								}
								node = node.getParent();
							}
						}
						for (int i = 0; i < rowLeaves.size(); i++) {
							NamedTreeNode rowNode = (NamedTreeNode) rowLeaves.get(i);
							for (int l = 0; l < this.groupSize; l++) {
								this.keyPath.setItem(rowNode.getName(), this.columnDimensions.size() + this.rowDimensions.size() - 1 - l);
								rowNode = rowNode.getParent();
							}
							DoubleArray workingRow = new DoubleArray();
							if (this.hasGroups) {
								labelRow = new ObjectList(String.class);
							}
							if (this.hasSeriesA) {
								pointA = new DoubleArray();
							}
							if (this.hasSeriesB) {
								pointB = new DoubleArray();
							}
							// Same slot placement as in buildLabeledSeries, repeated for every
							// category leaf.
							for (int k = 0; k < leaves.size(); k++) {
								NamedTreeNode node = (NamedTreeNode) leaves.get(k);
								for (int l = 0; l < this.levelCount; l++) {
									if (this.currentLevel != this.levelCount - l - 1) {
										if (this.currentLevel > this.levelCount - l - 1) {
											this.keyPath.setItem(node.getName(), this.columnDimensions.size() - l);
										} else {
											this.keyPath.setItem(node.getName(), this.columnDimensions.size() - 1 - l);
										}
									}
									node = node.getParent();
								}
								if (this.accumulator.selectExisting(this.keyPath)) {
									workingRow.add(this.accumulator.getDouble(valueIndexes[k]));
								} else {
									workingRow.add(Double.MAX_VALUE);
								}
								if (this.hasGroups) {
									labelRow.append(this.accumulator.getString(this.labelOffset + valueIndexes[k]));
								}
								if (this.hasSeriesA) {
									pointA.addValue(this.accumulator.getDouble(this.seriesAOffset + valueIndexes[k]));
								}
								if (this.hasSeriesB) {
									pointB.addValue(this.accumulator.getDouble(this.seriesBOffset + valueIndexes[k]));
								}
							}
							values.add(workingRow);
							if (this.hasGroups) {
								labels.append(labelRow);
							}
							if (this.hasSeriesA) {
								pointsA.append(pointA);
							}
							if (this.hasSeriesB) {
								pointsB.append(pointB);
							}
						}
						ChartSeries series;
						if (this.useCompact) {
							series = new ChartSeriesData(values, new NamedTreeNode(rowCount), rowTree, labels, pointsA, pointsB, vF4, vF5, true);
						} else {
							series = new NestedSeries(values, new NamedTreeNode(rowCount), rowTree, labels, pointsA, pointsB, vF4, vF5, true);
						}
						series.setVisible(this.config.isShowLegend());
						String title = this.config.getTitle();
						if (title.length() == 0 && this.rowDimensions.size() > this.groupSize) {
							series.setTitle((String) this.rowDimensions.at(this.rowDimensions.size() - this.groupSize - 1));
						} else {
							series.setTitle(title);
						}
						String subtitle = this.config.getSubtitle();
						if (subtitle.length() == 0 && this.rowDimensions.size() > this.groupSize) {
							series.setSubtitle((String) this.rowDimensions.at(this.rowDimensions.size() - this.groupSize - 1));
						} else {
							series.setSubtitle(subtitle);
						}
						String header = this.config.getHeaderText();
						if (header.length() == 0) {
							if (this.rowDimensions.size() > this.groupSize) {
								int keySize = this.keyPath.size();
								series.setXLabel(this.keyPath.getItem(keySize - this.groupSize - 1));
							}
						} else {
							series.setXLabel(header);
						}
						String footer = this.config.getFooterText();
						if (footer.length() != 0) {
							series.setCaption(footer);
							series.setLegend(footer);
						} else if (!label.equals("^%OZ_VIRTUAL_NULL$#")) {
							series.setCaption(label);
							series.setLegend(label);
						} else if (this.rowDimensions.size() > this.groupSize) {
							series.setLegend((String) this.rowDimensions.at(this.rowDimensions.size() - this.groupSize - 1));
						}
						series.setYLabel(this.config.getRowLabel());
						series.setFooter(this.config.getColumnLabel());
						series.setUnit(this.config.getRowSubLabel());
						series.setFormat(this.config.getColumnSubLabel());
						if (axisSides.size() < 1) {
							axisSides = null;
						}
						series.setCategories(axisSides);
						ChartView chartShape = new ChartView(this.config.copy(this.context.getParent()), series, true);
						ChartShape cs2 = new ChartShape(chartShape, this.context, this.context.getParent(), true);
						seriesList.add(cs2);
					}
				}
			}
		}
		return seriesList;
	}

	/**
	 * Variant of collectTree without key lists that inserts the value names from keyColumns as one
	 * tree level. That level has no accumulator slot, so below it the recursion passes level - 1,
	 * keeping level + start on the same dimension slot.
	 */
	private NamedTreeNode collectTreeSimple(ObjectList rowCount, NamedTreeNode rowLevel, StringRow rowBuilder, int level, int last, int offset, int start) {
		// the value columns form one extra tree level at the current level position
		if (this.currentLevel == start - last + this.levelCount - 1) {
			// Value names as an interior level: each name becomes a child and the walk continues
			// below it.
			if (start < last) {
				for (int i = 0; i < this.valueColumns.size(); i++) {
					// With 2 column dimensions and levelCount 2, the first call has start 1 and
					// level 0 and matches here; children recurse with level -1 and start 2, whose
					// leaf query reads slot -1 + 2 = 1, the second column dimension.
					rowLevel = this.collectTreeSimple(rowCount, rowLevel.addNamedChild((String) this.keyColumns.at(i)), rowBuilder, level - 1, last, offset, start + 1).getParent();
				}
				return rowLevel;
			}
			// Value names as the leaf level, paged like any other leaves.
			for (int i = 0; i < this.valueColumns.size(); i++) {
				if (this.leafCount > 0 && this.leafCount % offset == 0) {
					NamedTreeNode page = new NamedTreeNode();
					rowCount.append(page);
					NamedTreeNode emptied = rowLevel;
					NamedTreeNode branch = rowLevel.copyPath();
					if (branch == null) {
						branch = page;
					} else {
						for (; branch.getParent() != null; branch = branch.getParent()) {}
						page.addChild(branch);
					}
					rowLevel = branch.firstLeaf();
					NamedTreeNode parent;
					for (; emptied.isLeaf() && emptied.getParent() != null; emptied = parent) {
						parent = emptied.getParent();
						emptied.removeFromParent();
					}
				}
				rowLevel.addNamedChild((String) this.keyColumns.at(i));
				this.leafCount++;
			}
			return rowLevel;
		}
		// Ordinary interior level as in collectTree, always narrowed by the prefix alone.
		if (start < last) {
			ObjectList metaKeys;
			if (rowBuilder == null) {
				metaKeys = this.accumulator.getSection(level + start);
			} else {
				metaKeys = this.accumulator.getSectionWith(level + start, rowBuilder);
			}
			for (int i = 0; i < metaKeys.size(); i++) {
				if (rowBuilder != null) {
					rowBuilder.setItem((String) metaKeys.at(i), level + start);
				}
				rowLevel = this.collectTreeSimple(rowCount, rowLevel.addNamedChild((String) metaKeys.at(i)), rowBuilder, level, last, offset, start + 1).getParent();
				if (rowBuilder != null) {
					rowBuilder.clearAt(level + start);
				}
			}
			metaKeys = null;
			return rowLevel;
		}
		// Ordinary leaf level with the same page breaking as collectTree.
		ObjectList metaKeys;
		if (rowBuilder == null) {
			metaKeys = this.accumulator.getSection(level + start);
		} else {
			metaKeys = this.accumulator.getSectionWith(level + start, rowBuilder);
		}
		for (int i = 0; i < metaKeys.size(); i++) {
			if (this.leafCount > 0 && this.leafCount % offset == 0) {
				NamedTreeNode page = new NamedTreeNode();
				rowCount.append(page);
				NamedTreeNode emptied = rowLevel;
				NamedTreeNode branch = rowLevel.copyPath();
				if (branch == null) {
					branch = page;
				} else {
					for (; branch.getParent() != null; branch = branch.getParent()) {}
					page.addChild(branch);
				}
				rowLevel = branch.firstLeaf();
				NamedTreeNode parent;
				for (; emptied.isLeaf() && emptied.getParent() != null; emptied = parent) {
					parent = emptied.getParent();
					emptied.removeFromParent();
				}
			}
			rowLevel.addNamedChild((String) metaKeys.at(i));
			this.leafCount++;
		}
		metaKeys = null;
		return rowLevel;
	}
	
	/**
	 * Builds the chart shown when nothing was aggregated: one series with one category and a NaN
	 * value, titles and labels taken straight from the config.
	 */
	private ShapeComponent emptyRow() {
		StringList vF4 = new StringList(1);
		StringList vF5 = new StringList(1);
		ObjectList seriesNames = new ObjectList(String.class);
		seriesNames.add("");
		ObjectList categories = new ObjectList(String.class);
		categories.add("");
		ObjectList values = new ObjectList(DoubleArray.class);
		DoubleArray workingRow = new DoubleArray();
		workingRow.add(Double.NaN);
		values.add(workingRow);
		ChartSeries series = new ChartSeries(values, seriesNames, categories, null, null, null, vF4, vF5, true);
		series.setVisible(this.config.isShowLegend());
		series.setTitle(this.config.getTitle());
		series.setSubtitle(this.config.getSubtitle());
		series.setXLabel(this.config.getHeaderText());
		series.setCaption(this.config.getFooterText());
		series.setLegend(this.config.getFooterText());
		series.setYLabel(this.config.getRowLabel());
		series.setFooter(this.config.getColumnLabel());
		// These setters act on this.config before config.copy is called at the end, so the copy is
		// taken with them applied.
		this.config.setLegendVisible(false);
		this.config.setGridVisible(false);
		this.config.setAxisVisible(false);
		this.config.setTickVisible(false);
		this.config.setValueVisible(false);
		this.config.setAxisMinimum(0.0);
		this.config.setSeriesCount(1);
		return new ChartShape(new ChartView(this.config.copy(this.context.getParent()), series, true), this.context, this.context.getParent(), true);
	}
	
	// removes the row number tags added for range charts; false when the chart type uses none
	private boolean stripMarker(ObjectList input) {
		// Only the three range chart types carry row-number prefixes; for other types nothing
		// changes and false lets the caller sort.
		if (this.config.getChartType() != 612 && this.config.getChartType() != 610 && this.config.getChartType() != 615) {
			return false;
		}
		String marker = "#%$oz*&^"; 
		int markerSize = marker.length();
		int length = input.length();
		for (int i = 0; i < length; i++) {
			String currentValue = (String) input.at(i);
			// For an entry starting with 12 and the marker, pos is 2 and OZ.substringFrom starts
			// at 2 + markerSize; entries without the marker are kept.
			int pos = currentValue.indexOf(marker);
			if (pos != -1) {
				input.set(i, OZ.substringFrom(currentValue, pos + markerSize));
			}
		}
		// Returns true for the range types even when no entry carried the marker, so sorting is
		// skipped for them.
		return true;
	}
}
