package app.client.shape.chart;

/**
 * Label and tooltip style of one chart value.
 */
public class ChartStyle
{
}
