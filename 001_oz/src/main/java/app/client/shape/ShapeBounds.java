/*
 * Rectangle plus an angle, kept as public int fields that any caller may change. The default
 * constructor sets all five to -1, and the copy constructor duplicates another instance. The
 * stream constructor and writeTo read and write the five values as ints in the order left, top,
 * right, bottom, angle.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class ShapeBounds {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int angle;

	public ShapeBounds()
	{
		left = -1;
		top = -1;
		right = -1;
		bottom = -1;
		angle = -1;
	}

	/**
	 * Copy information of rectangle
	 * @param bond Rectangle
	 */
	public ShapeBounds(ShapeBounds bond)
	{
		left = bond.left;
		top = bond.top;
		right = bond.right;
		bottom = bond.bottom;
		angle = bond.angle;
	}

	/**
	 * The read order must match writeTo exactly, or the values come back in the wrong fields.
	 */
	public ShapeBounds(CJDataInputStream in, int group) throws IOException
	{
		left = in.readInt();
		top = in.readInt();
		right = in.readInt();
		bottom = in.readInt();
		angle = in.readInt();
	}

	public void writeTo(CJDataOutputStream out, int group) throws IOException
	{
		out.writeInt(left);
		out.writeInt(top);
		out.writeInt(right);
		out.writeInt(bottom);
		out.writeInt(angle);
	}
}
