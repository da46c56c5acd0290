/*
 * Multiline memo note cell with its own top and bottom margins, charset and three numeric
 * settings. These are reached through accessors and through the NOTETOPMARGIN, NOTEBOTTOMMARGIN
 * and CHARSET properties. When the mode is not 2, resolveReferences, which build also runs,
 * replaces the caption with the content fetched for a one-line path or URL. On any failure the
 * text is kept.
 */
package app.client.shape;

import app.core.OZ;
import oz.script.builtin.DoubleValue;
import oz.util.Tokenizer;

public class MemoNote extends CellShape
{

	public MemoNote(ShapeContext context)
	{
		super(context);
		setTypeCode(45);
		topMargin = 10D;
		bottomMargin = 10D;
		charset = "UTF-8";
		strokeWidth = 0.0D;
		color = 0.0D;
		padding = 0.0D;
		setMultiline(true);
	}

	public MemoNote(MemoNote note, ShapeContext context)
	{
		super(note, context);
		// Only these six fields are copied here, so baseTop and baseHeight start at 0 in the copy.
		topMargin = note.topMargin;
		bottomMargin = note.bottomMargin;
		charset = note.charset;
		strokeWidth = note.strokeWidth;
		color = note.color;
		padding = note.padding;
	}

	@Override
	public ShapeComponent copy(ShapeContext context)
	{
		// The field index is refreshed on the source before it is copied.
		refreshFieldIndex();
		return new MemoNote(this, context);
	}

	/**
	 * Returns strokeWidth and changes nothing.
	 */
	public double initDefaults()
	{
		return strokeWidth;
	}

	public void setStrokeWidth(double value)
	{
		strokeWidth = value;
	}

	/**
	 * Returns color and changes nothing.
	 */
	public double clearLink()
	{
		return color;
	}

	public void setColor(double value)
	{
		color = value;
	}

	public double getPadding2()
	{
		return padding;
	}

	public void setPadding(double value)
	{
		padding = value;
	}

	public double getTopMargin2()
	{
		return topMargin;
	}

	public void setTopMargin(double value)
	{
		topMargin = value;
	}

	public double getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(double value)
	{
		bottomMargin = value;
	}

	public String getCharset2()
	{
		return charset;
	}

	public void setCharset(String value)
	{
		charset = value;
	}

	@Override
	public boolean setProperty(String name, String value)
	{
		if (name.equals("NOTETOPMARGIN"))
		{
			setTopMargin(OZ.parseDoubleLenient(value));
			return true;
		}
		if (name.equals("NOTEBOTTOMMARGIN"))
		{
			setBottomMargin(OZ.parseDoubleLenient(value));
			return true;
		}
		if (name.equals("CHARSET"))
		{
			setCharset(value);
			return true;
		} else
		{
			return super.setProperty(name, value);
		}
	}

	@Override
	public Object getProperty(String name)
	{
		if (name.equals("NOTETOPMARGIN"))
			return new DoubleValue(getTopMargin2());
		if (name.equals("NOTEBOTTOMMARGIN"))
			return new DoubleValue(getBottomMargin());
		if (name.equals("CHARSET"))
		{
			return getCharset2();
		} else
		{
			Object obj = super.getProperty(name);
			if (obj != null && true)
				return obj;
			else
				return null;
		}
	}

	public void resolveReferences()
	{
		if (getMode() != 2)
		{
			String text = getRawText();
			setCaptionText(fetchReference(text));
		}
	}

	// 한 줄짜리 경로나 URL이면 그 내용을 읽어 오고, 실패하면 원래 문자열을 돌려준다
	private String fetchReference(String text)
	{
		String result = text;
		// Texts shorter than 5 characters, or spanning more than one line, are never fetched.
		if(text.length() < 5) return result;
		if(text.indexOf('\n') >= 0) return result;
		String prefix = OZ.safeSubstring(text, 0, 6).toLowerCase();
		if(
				(prefix.startsWith("file:"))
			|| (prefix.startsWith("http:"))
			|| (prefix.startsWith("https:"))
			|| (prefix.startsWith("ozp:"))
			|| (prefix.indexOf('/') >= 0) 
			|| (prefix.indexOf('\\') >= 0)
		){
			try{
				// Any Throwable from fetching or decoding is swallowed, and the original text is
				// returned.
				byte bytes[] = document.getClientContext().getItemBytes(text, false, false);
				result = Tokenizer.decode(bytes, bytes.length);
				return result;
			}catch(Throwable t){}
		}  
		return result;
	}

	private double topMargin;
	private double bottomMargin;
	private String charset;
	private double strokeWidth;
	private double color;
	private double padding;

	/** top and height the note had when built in its band, kept for later passes */
	private double baseTop, baseHeight;
	public void setBaseTop(double v) { baseTop = v; }
	public double getBaseTop() { return baseTop; }
	public void setBaseHeight(double v) { baseHeight = v; }
	public double getBaseHeight() { return baseHeight; }
	/** fills the note's text from its reference (path or URL) */
	public void build() { resolveReferences(); }
	/**
	 * Passes its arguments straight to layout.
	 */
	public app.core.ObjectList layoutLines(oz.client.canvas.BaseCanvas canvas, double firstY, double regularY, double columnSpacing, boolean textOnly) {
		return layout(canvas, firstY, regularY, columnSpacing, textOnly);
	}
}
