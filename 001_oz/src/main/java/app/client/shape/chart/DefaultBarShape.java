/*
 * Bar chart layer that hands all its arguments to ChartLayer, with the five-argument constructor
 * setting grouped to true, and reports layer type 655360.
 */
package app.client.shape.chart;

import app.client.shape.ChartContainer;

public class DefaultBarShape extends ChartLayer
{
	public DefaultBarShape(int type, int flags, ChartContainer source, PieceList layer, StringList fields)
	{
		this(type, flags, source, layer, fields, true);
	}

	public DefaultBarShape(int type, int flags, ChartContainer source, PieceList layer, StringList fields, boolean grouped)
	{
		super(type, flags, source, layer, fields, grouped);
	}

	@Override
	public int getLayerType()
	{
		return 655360;
	}
}
