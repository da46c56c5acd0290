/*
 * Common base of the shapes in this package, built on ShapeComponent and holding an optional AWT
 * peer component. Painting draws nothing at this level, and a visibility change only asks the
 * peer, when one is set, to repaint.
 */
package oz.client.shape.barcode;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;

public class FormatShape extends ShapeComponent
{
	/** The on-screen component showing the shape, when there is one. */
	protected java.awt.Component peer;

	public FormatShape(ShapeContext shapeContext)
	{
		super(shapeContext);
	}

	public FormatShape(ShapeContext shapeContext, CJDataInputStream scriptStream, int version, IntObjectMap libraryCache) throws IOException
	{
		super(shapeContext, scriptStream, version, libraryCache);
	}

//--------------------------- ShapeComponent ---------------------------

	@Override
	public ShapeComponent copy(ShapeContext shapeContext)
	{
		return null;
	}

	@Override
	public void paint(BaseCanvas canvas, double offsetX, double offsetY)
	{
	}

	@Override
	public void updateVisibility(boolean isCurrentLayer, int visibleResult)
	{
		// The peer is optional, so the null check lets shapes without an on-screen component take
		// visibility changes; neither argument is used here.
		if (peer != null)
			peer.repaint();
	}
}
