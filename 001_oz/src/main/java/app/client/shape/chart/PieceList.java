package app.client.shape.chart;

import app.core.ObjectList;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;

/**
 * The pieces of one chart layer, drawn in insertion order and hit-tested from the last one
 * drawn.
 */
public class PieceList extends ObjectList
{
	/** The pieces of this layer by series while a painter builds them (null entries for none). */
	public ObjectList shapes;

	public PieceList()
	{
		super(ChartPiece.class);
	}

	/** A list that also takes other elements (a chart layer holds text shapes too). */
	public PieceList(Class elementType)
	{
		super(elementType);
	}

	public ObjectList getItems()
	{
		return this;
	}

	public ObjectList items()
	{
		return this;
	}

	public ObjectList labels()
	{
		return this;
	}

	public void draw(BaseCanvas g)
	{
		// an angled chart's layer starts with its scene centre, which projects the pieces first
		if (size() > 0 && get(0) instanceof BarCenter)
			((BarCenter) get(0)).arrange(this);
		for (int i = 0; i < size(); i++)
			((ChartPiece) get(i)).draw(g);
	}

	/** The text pass of every piece. */
	public void drawBody(BaseCanvas g)
	{
		for (int i = 0; i < size(); i++)
			((ChartPiece) get(i)).drawText(g);
	}

	public void drawOutline(BaseCanvas g)
	{
		for (int i = 0; i < size(); i++)
			((ChartPiece) get(i)).drawOutline(g);
	}

	public ChartElement pickAt(double x, double y)
	{
		for (int i = size() - 1; i >= 0; i--)
		{
			ChartElement hit = ((ChartPiece) get(i)).hitTest(x, y);
			if (hit != null)
				return hit;
		}
		return null;
	}

	/** The topmost text part at a point. */
	public ChartElement pickFromModel(double x, double y)
	{
		for (int i = size() - 1; i >= 0; i--)
		{
			ChartElement hit = ((ChartPiece) get(i)).hitTestText(x, y);
			if (hit != null)
				return hit;
		}
		return null;
	}

	public boolean intersects(Rect r)
	{
		for (int i = 0; i < size(); i++)
			if (((ChartPiece) get(i)).intersects(r))
				return true;
		return false;
	}
}
