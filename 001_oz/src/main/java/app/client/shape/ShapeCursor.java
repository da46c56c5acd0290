/*
 * Current-cell marker with row, column, owning shape and flags; reset sets both indexes to -1 and
 * restores the marker key.
 */
package app.client.shape;

public class ShapeCursor {
	public String key = "";
	public boolean dirty;
	public int rowIndex;
	public ShapeComponent parent;
	public int colIndex;
	public String text = "";
	public String name = "";
	public boolean enabled;

	public ShapeCursor()
	{
		reset();
	}

	public void reset()
	{
		parent = null;
		key = "#$OZ$%";
		dirty = false;
		rowIndex = -1;
		enabled = false;
		colIndex = -1;
	}
}
