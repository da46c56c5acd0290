package app.client.shape.chart;

/**
 * A drawable element of a chart.
 */
public interface ChartElement
{
}
