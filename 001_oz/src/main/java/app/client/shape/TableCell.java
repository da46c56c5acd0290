package app.client.shape;

/**
 * One cell of a {@link TableLayout}.
 */
public class TableCell extends ControlShape
{
	public TableCell(ShapeContext context)
	{
		super(context);
	}

	public TableCell(TableCell source, ShapeContext context)
	{
		super(source, context);
	}

	@Override
	public ShapeComponent copy(ShapeContext context)
	{
		return new TableCell(this, context);
	}

	/**
	 * Sets the cell's place in the table grid (kept with its style id in the border style
	 * bounds): style id, column, row, column span and row span (right and bottom).
	 */
	public void setBounds(int styleId, int left, int top, int right, int bottom)
	{
		ShapeBounds b = new ShapeBounds();
		b.angle = styleId;
		b.left = left;
		b.top = top;
		b.right = right;
		b.bottom = bottom;
		setBorderStyle(b);
	}
}
