package app.client.shape;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import oz.client.canvas.BaseCanvas;

/**
 * Base of the input controls (text field, check box, choice, list, date field, numeric up-down,
 * image and audio inputs).
 */
public abstract class ShapeControl extends CellShape
{
	public ShapeControl(ShapeContext context)
	{
		super(context);
	}

	public ShapeControl(ShapeControl source, ShapeContext context)
	{
		super(source, context);
	}

	public ShapeControl(ShapeContext context, CJDataInputStream in, int version, IntObjectMap map) throws IOException
	{
		super(context, in, version, map);
	}

	/**
	 * Draws the control at x, y as active or selected; mode tells which part is drawn. The plain
	 * control draws its content; each control overrides this with its own look.
	 */
	public void renderWith(BaseCanvas canvas, boolean active, boolean selected, double x, double y, int mode)
	{
		paint2(canvas, x, y);
	}
}
