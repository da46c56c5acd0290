package app.client.shape.chart;

import app.core.ObjectList;

/** The series of a surface chart, in the order they were laid out (an entry may be null). */
public class ChartSurface {
	public final ObjectList series = new ObjectList(SeriesShape.class);
}
