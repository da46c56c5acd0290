package app.client.shape;

import app.core.BarcodeException;
import app.core.DoubleArray;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.canvas.BaseCanvas;
import oz.client.data.MissingDataException;
import oz.client.data.SortableDataSet;
import oz.client.data.SourceException;
import game.client.util.Bounds;
import game.client.util.DelimitedStringList;
import game.client.util.ExtentTracker;
import game.client.util.SentinelIntArray;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;
import oz.script.builtin.DoubleValue;
import oz.script.builtin.IntValue;

public class CrossTabCellSizer extends ShapeContext
{
	private BaseCanvas canvas;
	private ObjectList colGroups;
	private ObjectList colCells;
	private ObjectList spareCells;
	private int fixedRowCount;
	private int colDimCount;
	private int valueCount;
	private ObjectList extraCells;
	private ObjectList innerCells;
	private ObjectList cellGrid;
	private boolean gridInitialized;
	private int outerCount;
	private int colCellCount;
	private String caption = "";
	private SortableDataSet cursor;
	private Bounds dataSource;
	private int blockIndex;
	private ExtentTracker extentTracker;
	protected boolean flagA;
	protected boolean flagB;
	protected boolean flagC;
	private double baseOffset;
	private double groupOffset;
	private boolean autoSize;
	private boolean continuous;
	private ObjectList rowHeaders;
	private DoubleArray basisValues;
	private int blockRows;
	protected boolean hasDummy;
	private boolean editable;
	private boolean dummyChk;
	private int dummyCounter;
	private boolean autoSize2;
	private boolean converted;
	private boolean autoSizeRows;
	private boolean autoSizeCols;
	private int layoutMode;
	private int borderMode;
	private int fitToRightMargin;
	private int modelIndex;

	public boolean buildCrossTab(BaseCanvas canvasIn, SortableDataSet dataModel, int subPageTotal)
	{
		canvas = canvasIn;
		String legendText = "#&ozcount%^";
		int rowGroupCount = fixedRowCount;
		if (cursor == null)
		{
			return false;
		}
		else if (cursor == dataModel)
		{
			cursor.resetRowIndex(modelIndex);
		}
		else if (cursor.getPosition(modelIndex) < 0)
		{
			cursor.setRow(modelIndex, 0, 0);
		}
		else
		{
			cursor.resetRowIndex(modelIndex);
		}
		// A data set with no group row builds nothing.
		if (!cursor.hasNextGroupRow(modelIndex)) return false;
		boolean tmp = true;
		// Strict mode is turned off for converted data and is put back only at the end of a full
		// build.
		if (converted)
		{
			tmp = cursor.isStrict();
			cursor.setStrict(false);
		}
		// a hidden dummy dimension is added on the row or the column side
		if (hasDummy && editable)
		{
			if (dummyChk)
			{
				ReportGroup g = new ReportGroup();
				g.setHidden(true);
				g.setIgnoreFlag(true);
				addHead(g);
				fixedRowCount++;
				rowGroupCount++;
			}
			else
			{
				ReportGroup g = new ReportGroup();
				g.setHidden(true);
				g.setIgnoreFlag(true);
				addTail(g);
				colDimCount++;
			}
		}
		IntList valueTypes = new IntList();
		try
		{
			for (int i = 0; i < valueCount; i++)
			{
				ReportGroup g = (ReportGroup) spareCells.getAt(i);
				// Numeric field types using one of the listed aggregations are typed 2. Every
				// other combination, including all non-numeric fields, is typed 3.
				int aggType = 2;
				switch (cursor.getFieldType(g.getFieldName()))
				{
					case -6:
					case -5:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						if (
								!g.getAggregation().equals("SUM") &&
								!g.getAggregation().equals("H_ACC") &&
								!g.getAggregation().equals("H_PER") &&
								!g.getAggregation().equals("V_ACC") &&
								!g.getAggregation().equals("V_PER") &&
								!g.getAggregation().equals("AVG") &&
								!g.getAggregation().equals("MAX") &&
								!g.getAggregation().equals("MIN") &&
								!g.getAggregation().equals("CNT")
							)
							aggType = 3;
						break;
					default:
						aggType = 3;
				}
				valueTypes.add(aggType);
			}
		}
		catch (SourceException e)
		{
			OZ.SEND_ERROR("CrossTab Error : " + e.GetErrorCode());
			// Remaining rows are consumed before returning, so the cursor always ends past its
			// last row on failure. The same applies to every drain loop below.
			while (cursor.next(modelIndex))
				;
			return false;
		}
		IntList rowGroupKeyTypes = new IntList();
		for (int tmpI = 0; tmpI < colGroups.size(); tmpI++)
		{
			ReportGroup aTmp = (ReportGroup) colGroups.getAt(tmpI);
			rowGroupKeyTypes.add(aTmp.getSortType());
		}
		IntList colGroupKeyTypes = new IntList();
		for (int tmpI = 0; tmpI < colCells.size(); tmpI++)
		{
			ReportGroup aTmp = (ReportGroup) colCells.getAt(tmpI);
			colGroupKeyTypes.add(aTmp.getSortType());
		}
		// This trailing entry is the type of the row-key slot written at index valueCount when a
		// new cell is opened.
		valueTypes.add(2);
		int valuesCount = getKeyColumnCount();
		// The extra value type added above belongs to the slot at index valueCount, which holds
		// the source row key of the record that opened each cell.
		dataSource = new Bounds(-1, cursor.getRowCountOf(modelIndex), rowGroupKeyTypes, colGroupKeyTypes, valueTypes, valuesCount, rowGroupCount);
		StringMap accumulatedVals = new StringMap();
		StringMap avgDenom = new StringMap();
		while (cursor.next(modelIndex))
		{
			DelimitedStringList row = new DelimitedStringList(valuesCount);
			try
			{
				if (!hasDummy)
				{
					// A missing key field leaves that key position unset instead of aborting the
					// record.
					for (int i = 0; i < fixedRowCount; i++) try
					{
						String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colGroups.get(i)).getFieldName()));
						row.setItem(fieldName, i);
					}
					catch (MissingDataException e)
					{}
					for (int i = 0; i < colDimCount; i++) try
					{
						String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colCells.get(i)).getFieldName()));
						row.setItem(fieldName, i + fixedRowCount);
					}
					catch (MissingDataException e)
					{}
				}
				else
				{
					if (editable)
					{
						if (dummyChk)
						{
							// The last row position is reserved for the dummy counter, so only
							// fixedRowCount-1 real row fields are read.
							for (int i = 0; i < fixedRowCount - 1; i++) try
							{
								String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colGroups.get(i)).getFieldName()));
								row.setItem(fieldName, i);
							}
							catch (MissingDataException e)
							{}
							// The running counter makes every record's key unique, so with a
							// list-style dummy each record opens its own cell and nothing is
							// aggregated.
							row.setItem(OZ.toStringOf(Integer.valueOf(dummyCounter++)), fixedRowCount - 1);
							row.setItem("dummy", fixedRowCount);
						}
						else
						{
							row.setItem("dummy", 0);
							for (int i = 0; i < colDimCount - 1; i++) try
							{
								String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colCells.get(i)).getFieldName()));
								row.setItem(fieldName, i + fixedRowCount);
							}
							catch (MissingDataException e)
							{}
							row.setItem(OZ.toStringOf(Integer.valueOf(dummyCounter++)), colDimCount - 1 + fixedRowCount);
						}
					}
					else
					{
						if (dummyChk)
						{
							for (int i = 0; i < fixedRowCount; i++) try
							{
								String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colGroups.get(i)).getFieldName()));
								row.setItem(fieldName, i);
							}
							catch (MissingDataException e)
							{}
							row.setItem("dummy", fixedRowCount);
						}
						else
						{
							row.setItem("dummy", 0);
							for (int i = 0; i < colDimCount; i++) try
							{
								String fieldName = cursor.getString(modelIndex, cursor.getFieldIndex((( ReportGroup ) colCells.get(i)).getFieldName()));
								row.setItem(fieldName, i + fixedRowCount);
							}
							catch (MissingDataException e)
							{}
						}
					}
				}
			}
			catch (SourceException e)
			{
				OZ.SEND_ERROR("CrossTab Error : " + e.GetErrorMessageSuper());
				while (cursor.next(modelIndex))
					;
				dataSource = null;
				return false;
			}
			boolean pass;
			try
			{
				// A record with no key items stops the whole build.
				if (row.size() == 0)
				{
					while (cursor.next(modelIndex))
						;
					dataSource = null;
					return false;
				}
				// mergeRow reports whether the key already maps to a cell: true sends the record
				// into the aggregation branch, false opens a new cell with the record's own
				// values.
				pass = dataSource.mergeRow(row, cursor.getRowKey(modelIndex));
			}
			catch (ExportCanceledException xc)
			{
				throw xc;
			}
			catch (ExportException e)
			{
				throw e;
			}
			catch (BarcodeException x)
			{
				while (cursor.next(modelIndex))
					;
				dataSource = null;
				return false;
			}
			// the row falls into an existing cell: aggregate into its current values
			if (pass)
			{
				for (int i = 0; i < valueCount; i++)
				{
					ReportGroup g = (ReportGroup) spareCells.get(i);
					String fieldName = g.getFieldName();
					String o = dataSource.getValue(i);
					if (
							g.getAggregation().equals("SUM") ||
							g.getAggregation().equals("H_ACC") ||
							g.getAggregation().equals("H_PER") ||
							g.getAggregation().equals("V_ACC") ||
							g.getAggregation().equals("V_PER")
						)
					{
						try
						{
							if (o.equals("^%OZ_VIRTUAL_NULL$#"))
							{
								o = OZ.doubleToString(OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName))));
							}
							else
							{
								o = OZ.doubleToString(OZ.parseDoubleLenient(o) + OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName))));
							}
						}
						catch (MissingDataException e)
						{
							// A skipped value leaves the cell's stored string unchanged, because
							// setValue is not reached.
							continue;
						}
						catch (BarcodeException x)
						{
							// If the stored value cannot be parsed, the sum restarts from the
							// current record's value.
							try
							{
								o = OZ.doubleToString(OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName))));
							}
							catch (BarcodeException x2)
							{
								BarcodeException.printStackTrace_Debug(x);
								continue;
							}
						}
					}
					else if (g.getAggregation().equals("AVG"))
					{
						// running sum and count are kept per cell key and value index
						String infoKey = row.join() + fieldName + OZ.toStringOf(Integer.valueOf(i));
						// Worked example: values 4, 6, 8 for one key. The first record opens the
						// cell with "4". The second finds no entry, so the sum is 6+4=10, the
						// count is 2 and the average is 5. The third adds the stored 10 for 18,
						// the count is 1+2=3 and the average is 6.
						int denominator = 1;
						try
						{
							double tmp2 = OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName)));
							if (!accumulatedVals.containsKey(infoKey))
							{
								try
								{
									double tmpD = OZ.parseDoubleLenient(o);
									tmp2 += tmpD;
								}
								catch (BarcodeException x2)
								{
									BarcodeException.printStackTrace_Debug(x2);
								}
							}
							else
							{
								tmp2 += ((Double) accumulatedVals.get(infoKey)).doubleValue();
							}
							accumulatedVals.put(infoKey, tmp2);
							if (!avgDenom.containsKey(infoKey))
							{
								// When the cell holds the null marker, only converted mode counts
								// the opening record in the denominator.
								if (converted || !o.equals("^%OZ_VIRTUAL_NULL$#"))
								{
									denominator++;
								}
							}
							else
							{
								denominator += ((Double) avgDenom.get(infoKey)).intValue();
							}
							avgDenom.put(infoKey, (double) denominator);
							o = OZ.doubleToString(tmp2 / denominator);
						}
						catch (BarcodeException x)
						{
							// An unparsable value adds nothing to the sum, but in converted mode
							// it still counts toward the denominator.
							if (converted)
							{
								if (!avgDenom.containsKey(infoKey))
								{
									denominator++;
								}
								else
								{
									denominator += ((Double) avgDenom.get(infoKey)).intValue();
								}
								avgDenom.put(infoKey, (double) denominator);
							}
							continue;
						}
					}
					else if (g.getAggregation().equals("MAX"))
					{
						try
						{
							if (o.equals("^%OZ_VIRTUAL_NULL$#"))
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							else if (OZ.parseDoubleLenient(o) < OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName))))
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
						}
						catch (MissingDataException e)
						{
							continue;
						}
						catch (BarcodeException x)
						{
							// If either side cannot be parsed, the current record's raw string
							// replaces the stored value. MIN below follows the same rule.
							try
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							catch (MissingDataException e)
							{
								continue;
							}
						}
					}
					else if (g.getAggregation().equals("MIN"))
					{
						try
						{
							if (o.equals("^%OZ_VIRTUAL_NULL$#"))
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							else if (OZ.parseDoubleLenient(o) > OZ.parseDoubleLenient(cursor.getString(modelIndex, cursor.getFieldIndex(fieldName))))
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
						}
						catch (MissingDataException e)
						{
							continue;
						}
						catch (BarcodeException x)
						{
							try
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							catch (MissingDataException e)
							{
								continue;
							}
						}
					}
					else if (g.getAggregation().equals("CNT"))
					{
						try
						{
							// In converted mode the field is not read, so a missing field does not
							// stop the count.
							if (!converted)
							{
								cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							if (o.equals("^%OZ_VIRTUAL_NULL$#"))
								o = "1";
							else
								o = OZ.toStringOf(Integer.valueOf(OZ.parseIntLenient(o) + 1));
						}
						catch (MissingDataException e)
						{
							continue;
						}
						catch (BarcodeException x)
						{
							try
							{
								cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							catch (MissingDataException e)
							{
								continue;
							}
						}
					}
					else
					{
						try
						{
							if (o.equals("^%OZ_VIRTUAL_NULL$#"))
							{
								o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
							else
							{
								// Aggregations not named above keep every value, joined by
								// newlines.
								o += "\n" + cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
							}
						}
						catch (MissingDataException e)
						{
							continue;
						}
					}
					dataSource.setValue(i, o);
				}
			}
			else
			{
				for (int i = 0; i < valueCount; i++)
				{
					ReportGroup g = (ReportGroup) spareCells.get(i);
					String fieldName = g.getFieldName();
					String o;
					if (g.getAggregation().equals("CNT"))
					{
						o = "1";
						if (!converted) try
						{
							cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
						}
						catch (SourceException e)
						{
							while (cursor.next(modelIndex))
								;
							dataSource = null;
							return false;
						}
						catch (BarcodeException x)
						{
							// A first value that cannot be read starts the count at 0 instead of
							// 1.
							o = "0";
						}
					}
					else try
					{
						o = cursor.getString(modelIndex, cursor.getFieldIndex(fieldName));
					}
					catch (SourceException e)
					{
						while (cursor.next(modelIndex))
							;
						dataSource = null;
						return false;
					}
					catch (BarcodeException x)
					{
						// A value that cannot be read is stored as the null marker, which the
						// merge branch later treats as an empty cell.
						o = "^%OZ_VIRTUAL_NULL$#";
					}
					dataSource.setValue(i, o);
				}
				dataSource.setValue(valueCount, cursor.getRowKey(modelIndex));
			}
			row = null;
		}
		// Accumulations and percentages need every cell to be filled first, so they run only after
		// all records are merged.
		for (int i = 0; i < valueCount; i++)
		{
			ReportGroup g = (ReportGroup) spareCells.get(i);
			if (g.getAggregation().equals("H_ACC"))
			{
				dataSource.accumulateHorizontal(i);
			}
			else if (g.getAggregation().equals("V_ACC"))
			{
				dataSource.accumulateVertical(i);
			}
			else if (g.getAggregation().equals("H_PER"))
			{
				dataSource.percentHorizontal(i);
			}
			else if (g.getAggregation().equals("V_PER"))
			{
				dataSource.percentVertical(i);
			}
		}
		if (converted)
		{
			cursor.setStrict(tmp);
		}
		// The cursor is released, so a second call returns false until a new cursor is set.
		cursor = null;
		return true;
	}

	/**
	 * Returns the basis at index i and drops the whole array once the last index has been read. No
	 * further calls may follow until the array is assigned again.
	 */
	public double nextBasis(int i)
	{
		double result = basisValues.get(i);
		if (i + 1 >= basisValues.size()) basisValues = null;
		return result;
	}

	@Override
	public boolean setProperty(String keyIn, String val)
	{
		// Keys handled by the superclass take precedence over the keys below.
		if (super.setProperty(keyIn, val)) return true;
		if (OZ.compareIgnoreCase(keyIn, "DATASET") == 0)
		{
			caption = val;
		}
		else if (keyIn.equals("ODINAME"))
		{
			setLabel(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "FIXEDTITLE") == 0)
		{
			flagA = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "AUTOSIZE") == 0)
		{
			autoSize = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWCNT") == 0)
		{
			setRowCount(OZ.parseIntLenient(val));
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLCNT") == 0)
		{
			setColumnCount(OZ.parseIntLenient(val));
		}
		else if (OZ.compareIgnoreCase(keyIn, "VALUECNT") == 0)
		{
			valueCount = OZ.parseIntLenient(val);
			// Setting the value count replaces the value field list with a new, empty one.
			spareCells = new ObjectList(ReportGroup.class);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWCELLCNT") == 0)
		{
			outerCount = OZ.parseIntLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLCELLCNT") == 0)
		{
			colCellCount = OZ.parseIntLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "LEFTBASIS") == 0)
		{
			baseOffset = OZ.parseDoubleLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "TOPBASIS") == 0)
		{
			groupOffset = OZ.parseDoubleLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ISLIST") == 0)
		{
			editable = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "DUMMYCHK") == 0)
		{
			dummyChk = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "FIXEDPOSITION") == 0)
		{
			continuous = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "MERGECELL") == 0)
		{
			autoSize2 = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "CONVERTED") == 0)
		{
			converted = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "TitleType") == 0)
		{
			layoutMode = OZ.parseIntLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "OUTER_LINE_TYPE") == 0)
		{
			borderMode = OZ.parseIntLenient(val);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWPIVOTHEXTEND") == 0)
		{
			autoSizeRows = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLUMNPIVOTVEXTEND") == 0)
		{
			autoSizeCols = OZ.compareIgnoreCase(val, "true") == 0;
		}
		else if (OZ.compareIgnoreCase(keyIn, "FITTORIGHTMARGIN") == 0)
		{
			fitToRightMargin = OZ.parseIntLenient(val);
		}
		else
		{
			return false;
		}
		return true;
	}

	@Override
	public Object getProperty(String keyIn)
	{
		Object retVal = super.getProperty(keyIn);
		if (retVal != null) return retVal;

		if (OZ.compareIgnoreCase(keyIn, "DATASET") == 0)
		{
			return caption;
		}
		else if (keyIn.equals("ODINAME"))
		{
			return getLabel();
		}
		else if (OZ.compareIgnoreCase(keyIn, "FIXEDTITLE") == 0)
		{
			return Boolean.valueOf(flagA);
		}
		else if (OZ.compareIgnoreCase(keyIn, "AUTOSIZE") == 0)
		{
			return Boolean.valueOf(autoSize);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWCNT") == 0)
		{
			return new IntValue(fixedRowCount);
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLCNT") == 0)
		{
			return new IntValue(colDimCount);
		}
		else if (OZ.compareIgnoreCase(keyIn, "VALUECNT") == 0)
		{
			return new IntValue(valueCount);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWCELLCNT") == 0)
		{
			return new IntValue(outerCount);
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLCELLCNT") == 0)
		{
			return new IntValue(colCellCount);
		}
		else if (OZ.compareIgnoreCase(keyIn, "LEFTBASIS") == 0)
		{
			return new DoubleValue(baseOffset);
		}
		else if (OZ.compareIgnoreCase(keyIn, "TOPBASIS") == 0)
		{
			return new DoubleValue(groupOffset);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ISLIST") == 0)
		{
			return Boolean.valueOf(editable);
		}
		else if (OZ.compareIgnoreCase(keyIn, "DUMMYCHK") == 0)
		{
			return Boolean.valueOf(dummyChk);
		}
		else if (OZ.compareIgnoreCase(keyIn, "FIXEDPOSITION") == 0)
		{
			return Boolean.valueOf(continuous);
		}
		else if (OZ.compareIgnoreCase(keyIn, "MERGECELL") == 0)
		{
			return Boolean.valueOf(autoSize2);
		}
		else if (OZ.compareIgnoreCase(keyIn, "ROWPIVOTHEXTEND") == 0)
		{
			return Boolean.valueOf(autoSizeRows);
		}
		else if (OZ.compareIgnoreCase(keyIn, "COLUMNPIVOTVEXTEND") == 0)
		{
			return Boolean.valueOf(autoSizeCols);
		}
		else if (OZ.compareIgnoreCase(keyIn, "FITTORIGHTMARGIN") == 0)
		{
			return new IntValue(fitToRightMargin);
		}
		else
		{
			return null;
		}
	}

	public void initCells()
	{
		colGroups = new ObjectList(ReportGroup.class);
		colCells = new ObjectList(ReportGroup.class);
	}

	/**
	 * The cell grid is created once, on the first call, and is sized from outerCount, colCellCount
	 * and valueCount. Those properties must therefore be set before any option is applied.
	 */
	public void applyOption(String type, String option)
	{
		if (!gridInitialized)
		{
			cellGrid = new ObjectList(ObjectList.class, outerCount);
			for (int i = 0; i < cellGrid.capacity(); i++)
			{
				ObjectList list = new ObjectList(ObjectList.class, colCellCount);
				cellGrid.set(i, list);
				ObjectList items = (ObjectList) cellGrid.get(i);
				for (int ii = 0; ii < items.capacity(); ii++)
				{
					ObjectList list2 = new ObjectList(CrossTabCell.class, valueCount);
					items.set(ii, list2);
				}
			}
			gridInitialized = true;
		}
		if (OZ.compareIgnoreCase(type, "LAYOUT") == 0)
		{
			// Layout "2" sizes the title cells by column cells and sets flagC. Layout "1" sizes
			// them by row cells. Any other value leaves both unchanged.
			if (option.equals("2"))
			{
				flagC = true;
				innerCells = new ObjectList(ObjectList.class, colCellCount);
				for (int i = 0; i < innerCells.capacity(); i++)
				{
					ObjectList list = new ObjectList(PivotField.class, valueCount);
					innerCells.set(i, list);
				}
			}
			else if (option.equals("1"))
			{
				flagC = false;
				innerCells = new ObjectList(ObjectList.class, outerCount);
				for (int i = 0; i < innerCells.capacity(); i++)
				{
					ObjectList list = new ObjectList(PivotField.class, valueCount);
					innerCells.set(i, list);
				}
			}
		}
		else if (OZ.compareIgnoreCase(type, "SHOWTITLE") == 0)
		{
			flagB = OZ.compareIgnoreCase(option, "true") == 0;
		}
	}

	/**
	 * The rows must be built before the columns, because both builds fill the same shared
	 * key-column array.
	 */
	private boolean layoutPair(ShapeTree rowDim, ShapeTree colDim)
	{
		SentinelIntArray rowCols = new SentinelIntArray(getKeyColumnCount());
		if (!buildRows(rowDim, -1, fixedRowCount - 1, rowCols, rowDim.getCurrent()))
		{
			return false;
		}
		if (!buildColumns(colDim, -1, colDimCount - 1, rowCols, colDim.getCurrent()))
		{
			return false;
		}
		// Placement always starts again from the root's direct children.
		rowDim.setCurrent(rowDim.getRoot());
		ShapeNode tmp = rowDim.getCurrent();
		rowDim.setCurrent(tmp);
		ObjectList kids = tmp.getChildren();
		int size = tmp.getChildCount();
		for (int i = 0; i < size; i++)
		{
			ShapeNode kid = (ShapeNode) kids.get(i);
			placeNode(rowDim, kid, kid.getIndex());
		}
		colDim.setCurrent(colDim.getRoot());
		tmp = colDim.getCurrent();
		colDim.setCurrent(tmp);
		kids = tmp.getChildren();
		size = tmp.getChildCount();
		for (int i = 0; i < size; i++)
		{
			ShapeNode kid = (ShapeNode) kids.get(i);
			layoutSpans(colDim, kid, kid.getIndex());
		}
		return true;
	}

	/**
	 * A leaf node counts itself, and each childless child adds one. For a root with two childless
	 * children this gives 2.
	 */
	private int countLeaves(ShapeNode node)
	{
		int count = 0;
		ObjectList list = new ObjectList(ShapeNode.class);
		if (node.isLeaf()) count++;
		ObjectList addTo = node.getChildren();
		for (int i = 0; i < node.getChildCount(); i++)
		{
			if (((ShapeNode) addTo.getAt(i)).getChildCount() != 0)
			{
				count += countLeaves((ShapeNode) addTo.getAt(i));
			}
			else
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Leaves receive consecutive indices in depth-first order, and each parent spans from its
	 * first child's start to its last child's end. Leaves 0, 1 and 2 under one parent give that
	 * parent the range 0..2.
	 */
	private void placeNode(ShapeTree dim, ShapeNode node, int index)
	{
		dim.setCurrent(node);
		if (dim.getCurrent().isLeaf())
		{
			blockRows++;
			node.setRange(blockRows - 1, blockRows - 1);
			rowHeaders.add(dim.getCurrent());
			// one title node per value field
			if (flagB && !flagC)
			{
				for (int z = 0; z < valueCount; z++)
				{
					ShapeNode fake = new ShapeNode("", -1, dim.getCurrent().getLevel());
					fake.setParent(node);
					fake.setKind(3);
					PivotField field = (PivotField) ((ObjectList) innerCells.get(index)).get(z);
					ShapeComponent fake2 = field.cloneShape();
					fake2.setOwner(owner);
					fake.setField((PivotField) fake2);
					dim.addNode(fake);
				}
			}
		}
		else
		{
			ObjectList addTo = node.getChildren();
			int siz = node.getChildCount();
			for (int i = 0; i < siz; i++)
			{
				ShapeNode arg = (ShapeNode) addTo.get(i);
				placeNode(dim, arg, arg.getIndex());
			}
			// A node without children keeps whatever range it already had.
			if (siz > 0)
			{
				ShapeNode tmp = (ShapeNode) addTo.getAt(0);
				ShapeNode tmp2 = (ShapeNode) addTo.getAt(siz - 1);
				node.setRange(tmp.getStart(), tmp2.getEnd());
			}
		}
	}
}
