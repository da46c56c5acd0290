/*
 * Cell shape with one extra boolean, kept as a flag bit in props. When the bit is set, paint first
 * draws the cell and then draws a pie in the font color over the cell's box. If the border is
 * shown and some side range is positive, clipToShape is applied before the pie and undone after
 * it. writeTo writes the bit after the cell data.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.StringRef;
import oz.client.Range;
import oz.client.canvas.BaseCanvas;

public class ToggleShape extends CellShape {
    public ToggleShape(ShapeContext sc)
    {
        super(sc);
        setTypeCode(61);
        setFlagBit(false);
    }

    /**
     * Copy constructor
     */
    public ToggleShape(ToggleShape other, ShapeContext holder)
    {
    	super(other, holder);
    }

	public ToggleShape(ShapeContext context, CJDataInputStream in, int version) throws IOException
	{
		this(context, in, version, null);
	}

	public ToggleShape(ShapeContext context, CJDataInputStream in, int version, IntObjectMap fields) throws IOException
	{
		super(context, in, version, fields);
		// The trailing boolean is read only when no field map is given; otherwise the bit stays as
		// the base constructor left it.
		if (fields == null)
			setFlagBit(in.readBoolean());
	}

	@Override
	public ShapeComponent copy(ShapeContext targetHolder)
	{
		refreshFieldIndex();
		return new ToggleShape(this, targetHolder);
	}

	public void setFlagBit(boolean b)
	{
		props = props.withFlag(2229601, b);
	}

	/**
	 * Return whether the mark is drawn
	 */
	public boolean isFlagBit()
	{
		return props.hasFlag(2229601);
	}

	/**
	 * Draw shape
	 */
	@Override
    public void paint(BaseCanvas canvas, double x1, double y1)
    {
		super.paint(canvas, x1, y1);

		if (isFlagBit()) {
			Object clip = null;
			boolean isOK = false;

			if (!isBorderHidden()) {
				Range left   = getLeftRange();
				Range top    = getTopRange();
				Range right  = getRightRange();
				Range bottom = getBottomRange();
				// Clipping is tried only if at least one side has a range whose min and max are
				// both above 0, for example a left range from 0.5 to 1.0. If every range has a
				// zero or negative end, no clip is set.
				if ( (left.getMin() > 0.0 && left.getMax() > 0.0) ||
				     (top.getMin() > 0.0 && top.getMax() > 0.0) ||
				     (right.getMin() > 0.0 && right.getMax() > 0.0) ||
				     (bottom.getMin() > 0.0 && bottom.getMax() > 0.0)) {
					StringRef ref = new StringRef(null);
					isOK = canvas.clipToShape(ref, getVerticalAlign(), x1, y1, width, height,
									getDiagonalColor(),
									getOutlineColor(),
									getHighlightColor(),
									getShadeColor(),
									getLeftSpacing(), getTopSpacing(), getRightSpacing(), getBottomSpacing(), left, top, right, bottom);
					clip = ref.value;
				}
			}

			canvas.drawPie(x1, y1, x1 + width, y1 + height, 0.125, 0.0, 0.0, getFontColor());
			// The clip is restored only when clipToShape reported success, using the value it
			// returned through the StringRef.
			if (isOK)
				canvas.restoreClip(clip);
		}
	}

	@Override
	public void writeTo(CJDataOutputStream out, int version) throws IOException
	{
		super.writeTo(out, version);
		out.writeBoolean(isFlagBit());
	}
}
