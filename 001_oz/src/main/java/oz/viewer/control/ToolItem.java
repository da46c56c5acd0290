/*
 * Base of a toolbar item. It holds display texts, a shortcut, an index, and a binding to a report
 * field with a current value. Subclasses supply the widget through createComponent, which
 * getComponent calls on first use and then caches.
 */
package oz.viewer.control;

import javax.swing.JComponent;

public abstract class ToolItem
{
	//===============================================================
	private int index = 0;
	private String label = "";
	private String tooltip = "";
	private String helpText = "";
	private String shortcut = "";
	// the report field the item is bound to: shape, data set and field name
	private String shapeName = "";
	private String dataSetName = "";
	private String fieldName = "";
	private String value = "";

	/**
	 * The three names are always set together; null names are not checked.
	 */
	public void bindField(String shape, String dataSet, String field) { shapeName = shape; dataSetName = dataSet; fieldName = field; }
	public String getShapeName() { return shapeName; }
	public String getDataSetName() { return dataSetName; }
	public String getFieldName() { return fieldName; }
	/**
	 * A null value is stored as the empty string, so getValue never returns null.
	 */
	public void setValue(String value) { this.value = value == null ? "" : value; }
	public String getValue() { return value; }

	//===============================================================

	public void setIndex(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public void setTooltip(String tooltip)
	{
		this.tooltip = tooltip;
	}

	public String getTooltip()
	{
		return tooltip;
	}

	public void setHelpText(String helpText)
	{
		this.helpText = helpText;
	}

	public String getHelpText()
	{
		return helpText;
	}

	public void setShortcut(String shortcut)
	{
		this.shortcut = shortcut;
	}

	public String getShortcut()
	{
		return shortcut;
	}

	/**
	 * Called by getComponent, which keeps the result; a direct call builds a widget that
	 * getComponent does not keep.
	 */
	public abstract JComponent createComponent();

	private JComponent component;

	/** The item's widget, created on first use and kept. */
	public JComponent getComponent()
	{
		// createComponent runs on the first call, and its widget is reused afterwards; if it
		// returns null, it is called again on the next call.
		if (component == null)
			component = createComponent();
		return component;
	}

	//===============================================================
}
