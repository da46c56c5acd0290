package app.client.shape.chart;

import app.client.shape.ChartContainer;

/**
 * A chart piece standing for one data item: its index (series or category) and its colour.
 */
public class ChartItem extends ChartPiece
{
	public int color;

	public ChartItem(int index, int color, ChartContainer config)
	{
		super(config);
		this.index = index;
		this.color = color;
	}

	public int getColor()
	{
		return color;
	}
}
