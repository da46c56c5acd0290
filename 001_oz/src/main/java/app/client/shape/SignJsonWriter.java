package app.client.shape;

import oz.b.writer.PathSink;
import oz.util.TextBuffer;

/**
 * Writes the strokes of a sign pad path as JSON members appended to an open object:
 * ,"thickness":t,"strokes":[[[x,y],...],...]. Each move starts a stroke; curves add their end
 * point. Points are kept inside the sign image (0..width, 0..height).
 */
public class SignJsonWriter extends PathSink
{
	private final TextBuffer out;
	private final float width, height;
	private boolean pretty = true, inStroke, anyStroke;

	public SignJsonWriter(TextBuffer out, float thickness, float width, float height)
	{
		this.out = out;
		this.width = width;
		this.height = height;
		out.append(",\"thickness\":");
		out.appendDouble(thickness);
		out.append(",\"strokes\":[");
	}

	public void setPretty(boolean pretty) { this.pretty = pretty; }

	/** Closes the open stroke and the stroke list. */
	public void finish()
	{
		endStroke();
		if (pretty && anyStroke)
			out.append("\n");
		out.appendChar(']');
	}

	private void endStroke()
	{
		if (inStroke)
			out.appendChar(']');
		inStroke = false;
	}

	private void point(float x, float y)
	{
		if (!inStroke)
		{
			if (anyStroke)
				out.appendChar(',');
			if (pretty)
				out.append("\n  ");
			out.appendChar('[');
			inStroke = anyStroke = true;
		}
		else
			out.appendChar(',');
		out.appendChar('[');
		out.appendDouble(Math.max(0f, width > 0 ? Math.min(x, width) : x));
		out.appendChar(',');
		out.appendDouble(Math.max(0f, height > 0 ? Math.min(y, height) : y));
		out.appendChar(']');
	}

	@Override public void setStyle(int data) { }
	@Override public void close() { endStroke(); }
	@Override public void moveTo(float x, float y, byte[] data) { endStroke(); point(x, y); }
	@Override public void lineTo(float x, float y, byte[] data) { point(x, y); }
	@Override public void quadTo(float cx, float cy, float x, float y, byte[] data) { point(x, y); }
	@Override public void cubicTo(float c1x, float c1y, float c2x, float c2y, float x, float y, byte[] data) { point(x, y); }
	@Override public boolean usesByteData() { return true; }
	@Override public void setFlag(boolean flag) { }
	@Override public void beginPath() { }
}
