package app.client.shape.chart;

import app.core.ObjectList;
import app.client.shape.ChartTextShape;

/**
 * A pie label waiting to be placed beside the pie: the label, the points of its leader line from
 * the slice outwards (the label end is added once the label has its place), the slice it belongs
 * to and the colour of the leader.
 */
public class LabelEntry
{
	public final ChartTextShape label;
	/** Points (Point2) of the leader; null once the leader is built. */
	public ObjectList leader;
	/** The slice that draws the leader with itself; null when the leader goes to a layer. */
	public final SliceShape owner;
	/** Colour of the leader line. */
	public final int style;

	public LabelEntry(ChartTextShape label, ObjectList leader, SliceShape owner, int style)
	{
		this.label = label;
		this.leader = leader;
		this.owner = owner;
		this.style = style;
	}
}
