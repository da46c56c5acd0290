package app.client.shape;

/**
 * One cell of a {@link TableLayout}.
 */
public class TableCell extends ShapeBase
{
	public TableCell(ShapeContext context)
	{
		super(context);
	}

	public TableCell(TableCell source, ShapeContext context)
	{
		super(source, context);
	}
}
