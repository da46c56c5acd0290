package oz.viewer.settings2;

import app.client.shape.ShapeComponent;

/**
 * Position and kind of a text search over the report pages (ShapeSearcher): the page row and
 * column, the index of the shape last matched on that page and the shape itself, and the search
 * type ("text", "name" or "formid"). After reset the search starts on the first page and also
 * tests the first shape.
 */
public class SearchCursor
{
	private int row;

	private int column;

	private int shapeIndex;

	private ShapeComponent shape;

	private boolean includeCurrent;

	private String type;

	private int startX;

	private int startY;

	public SearchCursor()
	{
		this.type = "text";
		reset();
	}

	public void reset()
	{
		this.row = 0;
		this.column = 0;
		this.shapeIndex = 0;
		this.shape = null;
		this.includeCurrent = true;
		this.startX = 0;
		this.startY = 0;
	}

	public int getRow()
	{
		return row;
	}

	public void setRow(int row)
	{
		this.row = row;
	}

	public int getColumn()
	{
		return column;
	}

	public void setColumn(int column)
	{
		this.column = column;
	}

	public int getShapeIndex()
	{
		return shapeIndex;
	}

	public void setShapeIndex(int shapeIndex)
	{
		this.shapeIndex = shapeIndex;
	}

	/**
	 * The shape found last, left selected on its page; null before the first match.
	 */
	public ShapeComponent getShape()
	{
		return shape;
	}

	public void setShape(ShapeComponent shape)
	{
		this.shape = shape;
	}

	public boolean isIncludeCurrent()
	{
		return includeCurrent;
	}

	public void setIncludeCurrent(boolean includeCurrent)
	{
		this.includeCurrent = includeCurrent;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Scroll offset of the page view when the search was restarted.
	 */
	public void setStartX(int startX)
	{
		this.startX = startX;
	}

	public void setStartY(int startY)
	{
		this.startY = startY;
	}
}
