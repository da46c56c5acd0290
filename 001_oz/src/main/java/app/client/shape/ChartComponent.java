package app.client.shape;

import app.core.ObjectList;
import oz.client.data.SortableDataSet;
import app.client.shape.chart.ChartDataBuilder;

/**
 * Chart component of a report: the chart element of the template. Its options and label
 * templates are kept in {@link #attributes}; laying it out over a data set gives one placed
 * chart shape per page of series or categories (see {@link ChartDataBuilder}).
 */
public class ChartComponent extends ShapeComponent
{
	public ChartContainer attributes;
	private SortableDataSet boundSet;
	private int boundRow;
	private ObjectList charts;

	public ChartComponent(ShapeContext parent)
	{
		super(parent);
		attributes = new ChartContainer(document);
		// the colours the placed charts take over (BGCOLOR, FGCOLOR of the template)
		setFillColor(app.core.OZ.rgb(255, 255, 255));
		setTextColor(app.core.OZ.rgb(0, 0, 0));
		setTypeCode(34);
		// the thirteen label templates the painters read by type (titles, axis and value labels)
		for (int i = 0; i < 13; i++)
			createLabel(i);
	}

	/** A copy for a band clone; the options and label templates are copied with it. */
	public ChartComponent(ChartComponent source, ShapeContext parent)
	{
		super(source, parent);
		attributes = source.attributes.copy(parent);
	}

	@Override
	public ShapeComponent copy(ShapeContext parent)
	{
		return new ChartComponent(this, parent);
	}

	/**
	 * Template attributes that the component itself does not know are chart options.
	 */
	@Override
	public boolean setProperty(String name, String value)
	{
		if (super.setProperty(name, value))
			return true;
		return attributes.setProperty(name, value);
	}

	/** A new label template of the given type, in the chart's labels at the index of its type. */
	public ChartLabelShape createLabel(int labelType)
	{
		ChartLabelShape label = new ChartLabelShape(getParent(), attributes);
		label.setLabelType(labelType);
		attributes.labels.set(labelType, label);
		return label;
	}

	/** The label template with the given name, or null. */
	public ChartLabelShape findLabel(String name)
	{
		for (int i = 0; i < attributes.labels.size(); i++)
		{
			Object label = attributes.labels.get(i);
			if (label instanceof ChartLabelShape && name.equals(((ChartLabelShape) label).getName()))
				return (ChartLabelShape) label;
		}
		return null;
	}

	/** The chart's children are its labels. */
	public ShapeComponent findChild(String name)
	{
		return findLabel(name);
	}

	/** Empty pages are kept (a chart without data still takes its place). */
	public boolean allowsEmpty()
	{
		return attributes.getBoolean("ALLOW_EMPTY");
	}

	public int getLayoutType()
	{
		return attributes.getLayoutType();
	}

	public int getHorizontalGap()
	{
		return attributes.getHorizontalGap();
	}

	public int getVerticalGap()
	{
		return attributes.getVerticalGap();
	}

	public boolean keepsIndent()
	{
		return attributes.keepsIndent();
	}

	/**
	 * The placed charts for the rows of the data set from row on, one per page; null when the
	 * chart's columns do not fit the data set.
	 */
	public ObjectList loadData(SortableDataSet dataSet, int row)
	{
		// the chart reads the rows from the first one on; the band's cursor is put back after
		int at = dataSet.seekRow(row, 0, false);
		try
		{
			return new ChartDataBuilder(this, attributes).build(dataSet, row);
		}
		finally
		{
			dataSet.seekRow(row, at, false);
		}
	}

	public void bind(SortableDataSet dataSet, int row)
	{
		boundSet = dataSet;
		boundRow = row;
	}

	/** Builds the placed charts from the bound data set. */
	public void layoutChart()
	{
		charts = boundSet == null ? null : loadData(boundSet, boundRow);
	}

	/** The charts of the last layout, or null. */
	public ObjectList getCharts()
	{
		return charts;
	}

	// formats and filter of the placed charts, kept under the same property ids the placed chart
	// shape uses
	private String propertyText(int id)
	{
		return props.has(id) ? props.getString(id) : "";
	}

	public String getValueFormat()
	{
		return propertyText(2229764);
	}

	public String getKeyFilter()
	{
		return propertyText(2229765);
	}

	public String getAxisFormat()
	{
		return propertyText(2229769);
	}

	public String getSeriesFormat()
	{
		return propertyText(2229770);
	}

	public String getLabelFormat()
	{
		return propertyText(2229773);
	}

	public String getHeader()
	{
		return propertyText(2162695);
	}

	public String getFooter()
	{
		return propertyText(2162694);
	}

	public int getBorderColor()
	{
		return attributes.hasProperty("BORDER_COLOR") ? attributes.getInt("BORDER_COLOR") : app.core.OZ.rgb(255, 255, 255);
	}

	public int getBorderWidth()
	{
		return attributes.hasProperty("BORDER_WIDTH") ? attributes.getInt("BORDER_WIDTH") : 6;
	}

	public int getBorderStyle()
	{
		return attributes.getBorderStyle();
	}

	public String getFont()
	{
		return propertyText(1179661);
	}

	public int getAlignment()
	{
		return props.has(1245445) ? props.getInt(1245445) : 0;
	}

	public String getTooltipScript()
	{
		return attributes.getString("TOOLTIP_SCRIPT");
	}

	public String getCellScript()
	{
		return attributes.getString("CELL_SCRIPT");
	}

	public String getHyperlink()
	{
		return attributes.getString("HYPERLINK");
	}

	public String getDescription()
	{
		return attributes.getString("DESCRIPTION");
	}

	/** Runs the chart's handler script for the event unless scripting blocks it. */
	public void dispatchEvent(int event)
	{
		if (!isEventBlocked(event))
			fireEvent(event);
	}
}
