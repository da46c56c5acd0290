package app.client.shape;

import app.core.OZ;

/**
 * Holds column name to bind to the shape, memo string, etc.
 */
public class FieldBinding {
	private String fieldName ="";
	private String sourceName = "";
	private boolean leftAligned = true;
	private String description = "";

	public String getFieldName()
	{
		return fieldName;
	}

	/**
	 * Returns the name of the data source to bind to the shape
	 */
	public String getSourceName()
	{
		return sourceName;
	}

	/**
	 * Return left alignment of automatic insertion of column name
	 */
	public boolean isLeftAligned()
	{
		return leftAligned;
	}

	/**
	 * Return description of shape
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Set attribute value
	 * @param name Attribute name
	 * @param value Value of the attribute
	 * @return false if recognized as an unknown attribute
	 */
	public boolean setProperty(String name, String value)
	{
		// Names match without regard to case. ISLEFT is true only for the text "TRUE" in any case;
		// any other value sets false.
		if (OZ.compareIgnoreCase(name, "FIELDNAME") == 0)
			this.fieldName = value;
		else if (OZ.compareIgnoreCase(name, "SOURCENAME") == 0)
			sourceName = value;
		else if (OZ.compareIgnoreCase(name, "ISLEFT") == 0)
			leftAligned = OZ.compareIgnoreCase(value, "TRUE") == 0;
		else if (OZ.compareIgnoreCase(name, "DESCRIPTION") == 0)
			description = value;
		else
			return false;
		// Returns true for all four recognized names; unknown names leave the state unchanged.
		return true;
	}
}
