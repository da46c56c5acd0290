package app.client.shape;

/**
 * Style model and options of a chart.
 */
public class ChartContainer
{
}
