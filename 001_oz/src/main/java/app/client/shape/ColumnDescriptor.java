/*
 * Holds one column's settings as given to the constructor: name, title, sort order, format, width,
 * size, alignment, and two raw key strings that are also split into label and value lists. The
 * getters return the stored values. setLabels and setValues replace the lists but leave the key
 * strings as they were, so after either call the lists no longer have to match getLabelKey or
 * getValueKey.
 */
package app.client.shape;

import app.core.ObjectList;
import oz.util.StringSplitter;

/**
 * Describes a column with its labels and values
 */
public class ColumnDescriptor {
	private String name;
	private String title;
	private int    sortOrder;
	private String format;
	private String labelKey;
	private String valueKey;
	private ObjectList labels;
	private ObjectList values;
	private int    width;
	private int    size;
	private int	   alignment;

	public ColumnDescriptor(String n1, String n2, int n3, String n4, String n5, String n6,
			int n7, int n8, int n9)
	{
		name = n1;
		title = n2;

		sortOrder = n3;
		format = n4;
		labelKey = n5;
		valueKey = n6;
		// Both keys are split on the "$OZ$" separator string, each on its own, so the label list
		// and the value list need not be the same length.
		labels   = new ObjectList(String.class, StringSplitter.split("$OZ$", n5));
		values   = new ObjectList(String.class, StringSplitter.split("$OZ$", n6));
		width    = n7;
		size     = n8;
		alignment = n9;
	}

	public String getName()
	{
		return name;
	}

	public String getTitle()
	{
		return title;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	/**
	 * Return column width
	 * @return Column width
	 */
	public int getWidth()
	{
		return width;
	}

	public String getFormat()
	{
		return format;
	}

	public ObjectList getLabels()
	{
		return labels;
	}

	public void setLabels(ObjectList n9)
	{
		labels = n9;
	}

	public ObjectList getValues()
	{
		return values;
	}

	public void setValues(ObjectList n9)
	{
	    values = n9;
	}

	public int getSize()
	{
		return size;
	}

	public int getAlignment()
	{
		return alignment;
	}

	public String getLabelKey()
	{
		return labelKey;
	}

	public String getValueKey()
	{
		return valueKey;
	}

}
