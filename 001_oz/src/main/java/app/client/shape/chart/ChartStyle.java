package app.client.shape.chart;

import app.client.shape.ShapeProperties;

/**
 * Label and tooltip style of one chart value: the names of its item (category) and series, its
 * value and the text shown for it.
 */
public class ChartStyle
{
	private final StringList itemNames;
	private final StringList seriesNames;
	/** The value as text (formatted), shown as the tooltip. */
	private String valueText;
	/** The text of the value label; null when the value has no label. */
	private final String content;
	private final double value;
	/** Which label template styles the value label. */
	public final int labelStyle;
	/** The content is HTML rather than plain text. */
	public final boolean html;
	/** The caption of the value label; scripts may change it. */
	private String label;
	/** Set once the data script has run for this value, with its result. */
	public boolean evaluated;
	public ShapeProperties properties;

	public ChartStyle(StringList itemNames, StringList seriesNames, String valueText, String content, double value)
	{
		this(itemNames, seriesNames, valueText, content, value, 0, false);
	}

	public ChartStyle(StringList itemNames, StringList seriesNames, String valueText, String content, double value,
	                  int labelStyle)
	{
		this(itemNames, seriesNames, valueText, content, value, labelStyle, false);
	}

	public ChartStyle(StringList itemNames, StringList seriesNames, String valueText, String content, double value,
	                  int labelStyle, boolean html)
	{
		this.itemNames = itemNames;
		this.seriesNames = seriesNames;
		this.valueText = valueText == null ? "" : valueText;
		this.content = content;
		this.value = value;
		this.labelStyle = labelStyle;
		this.html = html;
		this.label = this.valueText;
	}

	/**
	 * The same value styled with another label template; the HTML flag is given anew.
	 */
	public ChartStyle(ChartStyle other, boolean html, int labelStyle)
	{
		this.itemNames = other.itemNames;
		this.seriesNames = other.seriesNames;
		this.valueText = other.valueText;
		this.content = other.content;
		this.value = other.value;
		this.labelStyle = labelStyle;
		this.html = html;
		this.label = other.label;
	}

	public StringList itemNames()
	{
		return itemNames;
	}

	public StringList seriesNames()
	{
		return seriesNames;
	}

	public double value()
	{
		return value;
	}

	public String getContent()
	{
		return content;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getTooltipText()
	{
		return valueText;
	}

	public String tooltipText()
	{
		return getTooltipText();
	}

	public void setTooltipText(String text)
	{
		valueText = text;
	}

	/** The text shown for the value: its label content, else its caption. */
	public String toText()
	{
		return content != null ? content : label;
	}
}
