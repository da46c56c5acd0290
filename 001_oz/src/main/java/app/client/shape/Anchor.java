package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;
import game.client.util.ExtentTracker;
import oz.client.canvas.BaseCanvas;
import oz.client.data.SortableDataSet;

/**
 * Gantt chart component (type 46). Its children are the table cells of a row; the bar template,
 * the column headers, the period titles and the start/end label templates are kept apart. Laying
 * it out over a data set is done by a {@link GanttChartShape} engine.
 */
public class Anchor extends ShapeContext
{
	public ShapeDocument report;
	private ObjectList barHeaders = new ObjectList(ShapeComponent.class);
	private ObjectList titles = new ObjectList(ShapeComponent.class);
	private ObjectList indentFields = new ObjectList(String.class);
	private ShapeComponent barTemplate, startLabel, endLabel;
	private boolean headerRepeated, tableRepeated, startLabelVisible, endLabelVisible, todayMarked,
			sundayMarked, saturdayMarked, indentEnabled;
	private int layoutType = 1, barColumnCount, phaseColumnCount, timeType, weekStart, weekTitleType,
			fromType, toType, barAlignment, startLabelPosition, endLabelPosition, indentSize, fitMode,
			seriesType, seriesStyle;
	private int todayColor = OZ.rgb(255, 0, 0), sundayColor = OZ.rgb(255, 0, 0), saturdayColor = OZ.rgb(0, 0, 255);
	// the engine takes a critical or level field only when one is set (not null)
	private String criticalField, levelField;
	private String startLabelField = "", endLabelField = "", fromDateText = "", toDateText = "";
	private GanttChartShape engine;
	private SortableDataSet source;
	private int sourceRow, sourceCursor;
	private double savedStart, savedEnd, savedCursor;

	public Anchor(ShapeContext parent)
	{
		super(parent);
		setTypeCode(46);
		report = document;
	}

	public Anchor(Anchor src, ShapeContext parent)
	{
		super(src, parent);
		report = document;
		for (int i = 0; i < src.children.size(); i++)
			super.addChild(((ShapeComponent) src.children.get(i)).copy(this));
		barHeaders = copyAll(src.barHeaders);
		titles = copyAll(src.titles);
		indentFields = src.indentFields;
		barTemplate = src.barTemplate == null ? null : src.barTemplate.copy(this);
		startLabel = src.startLabel == null ? null : src.startLabel.copy(this);
		endLabel = src.endLabel == null ? null : src.endLabel.copy(this);
		headerRepeated = src.headerRepeated; tableRepeated = src.tableRepeated;
		startLabelVisible = src.startLabelVisible; endLabelVisible = src.endLabelVisible;
		todayMarked = src.todayMarked; sundayMarked = src.sundayMarked; saturdayMarked = src.saturdayMarked;
		indentEnabled = src.indentEnabled; layoutType = src.layoutType;
		barColumnCount = src.barColumnCount; phaseColumnCount = src.phaseColumnCount;
		timeType = src.timeType; weekStart = src.weekStart; weekTitleType = src.weekTitleType;
		fromType = src.fromType; toType = src.toType; barAlignment = src.barAlignment;
		startLabelPosition = src.startLabelPosition; endLabelPosition = src.endLabelPosition;
		indentSize = src.indentSize; fitMode = src.fitMode; seriesType = src.seriesType; seriesStyle = src.seriesStyle;
		todayColor = src.todayColor; sundayColor = src.sundayColor; saturdayColor = src.saturdayColor;
		criticalField = src.criticalField; levelField = src.levelField; startLabelField = src.startLabelField;
		endLabelField = src.endLabelField; fromDateText = src.fromDateText; toDateText = src.toDateText;
	}

	private ObjectList copyAll(ObjectList list)
	{
		ObjectList out = new ObjectList(ShapeComponent.class);
		for (int i = 0; i < list.size(); i++)
			out.add(((ShapeComponent) list.get(i)).copy(this));
		return out;
	}

	@Override
	public ShapeComponent copy(ShapeContext parent)
	{
		return new Anchor(this, parent);
	}

	/** The bar template (a BarShape) and the start label template come in as children of the template. */
	@Override
	public void addChild(ShapeComponent c)
	{
		if (c instanceof BarShape)
			barTemplate = c;
		else if (c instanceof ChartLabelShape)
			startLabel = c;
		else
			super.addChild(c);
	}

	/** A column header cell. */
	public void addSeriesLabel(ShapeComponent c) { barHeaders.add(c); }

	/** A period title cell, or the end label template. */
	public void addAxisEntry(ShapeComponent c)
	{
		if (c instanceof ChartLabelShape)
			endLabel = c;
		else
			titles.add(c);
	}

	@Override
	public boolean setProperty(String name, String value)
	{
		if (super.setProperty(name, value))
			return true;
		String n = name == null ? "" : name.toUpperCase();
		boolean b = "TRUE".equalsIgnoreCase(value);
		switch (n)
		{
		case "FIXTITLE": headerRepeated = b; break;
		case "FIXROWPIVOT": tableRepeated = b; break;
		case "SHOWSTARTLABEL": startLabelVisible = b; break;
		case "SHOWENDLABEL": endLabelVisible = b; break;
		case "MARKTODAY": todayMarked = b; break;
		case "MARKSUNDAY": sundayMarked = b; break;
		case "MARKSATURDAY": saturdayMarked = b; break;
		case "USEINDENT": indentEnabled = b; break;
		case "LAYOUTTYPE": layoutType = OZ.parseIntLenient(value); break;
		case "BARCOLUMNCOUNT": barColumnCount = OZ.parseIntLenient(value); break;
		case "PHASECOLUMNCOUNT": phaseColumnCount = OZ.parseIntLenient(value); break;
		case "TIMETYPE": timeType = OZ.parseIntLenient(value); break;
		case "WEEKSTART": weekStart = OZ.parseIntLenient(value); break;
		case "WEEKTITLETYPE": weekTitleType = OZ.parseIntLenient(value); break;
		case "FROMTYPE": fromType = OZ.parseIntLenient(value); break;
		case "TOTYPE": toType = OZ.parseIntLenient(value); break;
		case "BARALIGN": barAlignment = OZ.parseIntLenient(value); break;
		case "STARTLABELPOSITION": startLabelPosition = OZ.parseIntLenient(value); break;
		case "ENDLABELPOSITION": endLabelPosition = OZ.parseIntLenient(value); break;
		case "INDENTSIZE": indentSize = OZ.parseIntLenient(value); break;
		case "FITTORIGHTMARGIN": fitMode = OZ.parseIntLenient(value); break;
		case "SERIESTYPE": seriesType = OZ.parseIntLenient(value); break;
		case "SERIESSTYLE": seriesStyle = OZ.parseIntLenient(value); break;
		case "TODAYCOLOR": todayColor = OZ.normalizeRgb(OZ.parseIntLenient(value)); break;
		case "SUNDAYCOLOR": sundayColor = OZ.normalizeRgb(OZ.parseIntLenient(value)); break;
		case "SATURDAYCOLOR": saturdayColor = OZ.normalizeRgb(OZ.parseIntLenient(value)); break;
		case "CRITICALFIELD": criticalField = value; break;
		case "LEVELFIELD": levelField = value; break;
		case "STARTLABELFIELD": startLabelField = value; break;
		case "ENDLABELFIELD": endLabelField = value; break;
		case "FROMDATE": fromDateText = value; break;
		case "TODATE": toDateText = value; break;
		case "INDENTFIELDS":
			indentFields = new ObjectList(String.class);
			for (String f : value.split(","))
				if (f.trim().length() > 0)
					indentFields.add(f.trim());
			break;
		default: return false;
		}
		return true;
	}

	public boolean isFixTitle() { return headerRepeated; }
	public void setFixTitle(boolean v) { headerRepeated = v; }
	public boolean isFixRowPivot() { return tableRepeated; }
	public void setFixRowPivot(boolean v) { tableRepeated = v; }
	public boolean isHeaderRepeated() { return headerRepeated; }
	public boolean isTableRepeated() { return tableRepeated; }
	public String getODIName() { return props.getString(2162695); }
	public void setODIName(String v) { props = props.setString(2162695, v); }
	public String getDataSetName() { return props.getString(2162694); }
	public void setDataSetName(String v) { props = props.setString(2162694, v); }
	public String getFormId() { return props.getString(2229776); }
	public int getFitMode() { return fitMode; }
	public void setFitMode(int v) { fitMode = v; }
	public int getSeriesType() { return seriesType; }
	public int getSeriesStyle() { return seriesStyle; }
	public ShapeContext getContainer() { return getParent(); }
	public int getChildCount() { return children.size(); }
	public ShapeComponent getChild(int i) { return (ShapeComponent) children.get(i); }
	public ObjectList getBarHeaderShapes() { return barHeaders; }
	public ObjectList getTitleShapes() { return titles; }
	public ObjectList getIndentFields() { return indentFields; }
	public ShapeComponent getBarTemplate() { return barTemplate; }
	public ShapeComponent getStartLabelTemplate() { return startLabel; }
	public ShapeComponent getEndLabelTemplate() { return endLabel; }
	public int getLayoutType() { return layoutType; }
	public int getBarColumnCount() { return barColumnCount; }
	public int getPhaseColumnCount() { return phaseColumnCount; }
	public int getTimeType() { return timeType; }
	public int getWeekStart() { return weekStart; }
	public int getWeekTitleType() { return weekTitleType; }
	public int getFromType() { return fromType; }
	public int getToType() { return toType; }
	public String getFromDateText() { return fromDateText; }
	public String getToDateText() { return toDateText; }
	public int getBarAlignment() { return barAlignment; }
	public int getStartLabelPosition() { return startLabelPosition; }
	public int getEndLabelPosition() { return endLabelPosition; }
	public boolean isStartLabelVisible() { return startLabelVisible; }
	public boolean isEndLabelVisible() { return endLabelVisible; }
	public String getStartLabelField() { return startLabelField; }
	public String getEndLabelField() { return endLabelField; }
	public boolean isTodayMarked() { return todayMarked; }
	public boolean isSundayMarked() { return sundayMarked; }
	public boolean isSaturdayMarked() { return saturdayMarked; }
	public int getTodayColor() { return todayColor; }
	public int getSundayColor() { return sundayColor; }
	public int getSaturdayColor() { return saturdayColor; }
	public boolean isIndentEnabled() { return indentEnabled; }
	public int getIndentSize() { return indentSize; }
	public String getCriticalField() { return criticalField; }
	public String getLevelField() { return levelField; }

	/** Binds the data set rows the chart is laid out over. */
	public void bind(SortableDataSet dataSet, int row)
	{
		source = dataSet;
		sourceRow = row;
	}

	/** Binds and prepares a layout engine over all the rows; false when the engine refuses them. */
	public boolean bind(BaseCanvas canvas, SortableDataSet dataSet, int row)
	{
		bind(dataSet, row);
		// the engine's first pass reads from the first row, as its later passes rewind to it (a
		// header band leaves the cursor on that row); split puts the band's cursor back
		sourceCursor = dataSet.seekRow(row, 0, false);
		engine = new GanttChartShape(this);
		return engine.prepare(canvas, dataSet, row);
	}

	public SortableDataSet getSource() { return source; }
	public int getSourceRow() { return sourceRow; }

	/**
	 * The pages of the chart (each a list of rows of components); the right edge and the bottom of
	 * the laid out chart are kept for {@link #getSavedStart} and {@link #getSavedEnd}.
	 */
	public ObjectList split(ExtentTracker group, ExtentTracker band)
	{
		if (engine == null)
			return null;
		savedCursor = group.getCursor();
		ObjectList pages = engine.buildPages(group, band);
		source.seekRow(sourceRow, sourceCursor, false); // the engine walks the set to its end
		if (pages != null && pages.size() > 0)
		{
			savedStart = engine.getAngle();
			savedEnd = engine.getHeight();
		}
		else
		{
			savedStart = group.getStart();
			savedEnd = group.getCursor();
		}
		return pages;
	}

	public double getSavedStart() { return savedStart; }
	public double getSavedEnd() { return savedEnd; }
	public double getSavedCursor() { return savedCursor; }

	/** Drops the engine of the last layout; the next bind starts afresh. */
	public void restoreState() { engine = null; }
}
