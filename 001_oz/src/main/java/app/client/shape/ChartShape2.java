package app.client.shape;

/**
 * Chart component of a report.
 */
public class ChartShape2 extends ShapeComponent
{
	public ChartShape2(ShapeContext parent)
	{
		super(parent);
	}
}
