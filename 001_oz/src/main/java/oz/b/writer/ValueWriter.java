/*
 * Builds compact text from numbers, colors, tokens, symbols and quoted strings, appending them to
 * out. state remembers the kind of the last value written, so that a comma separates consecutive
 * numeric or color values and a space precedes a token that follows anything else. The float
 * writers return the value as it was written, after rounding.
 */
package oz.b.writer;

import java.util.Locale;

import app.core.OZ;
import oz.client.Point2;
import oz.util.TextBuffer;

public final class ValueWriter {

	public ValueWriter() {
		this.state = 0x0;
		this.primary = new Point2();
		this.secondary = new Point2();
		this.opacity = 0.0f;
		this.label = "";
		this.weight = 0.0f;
		this.bold = false;
		this.italic = false;
		this.count = 0;
		this.offset = 0;
		this.index = 0;
		this.spacing = 0.0f;
		out = new TextBuffer();
	}

	public void writeNumber(final int value) {
		// A comma is added only after an INTEGER, REAL or COLOR value; after a token, symbol or
		// string, or at the start, none is added. Example: writeNumber(3) then writeNumber(4)
		// gives "3,4".
		switch(this.state) {
			case INTEGER:
			case REAL:
			case COLOR:
				this.out.appendChar(',');
				break;
		}
		this.out.appendInt(value);
		this.state = INTEGER;
	}

	public void writeToken(final int token) {
		// state is 0 only before anything has been written, so every token except a leading one is
		// preceded by a space.
		if(this.state > 0) {
			this.out.appendChar(' ');
		}
		this.out.appendChar((char)token);
		this.state = Token;
	}

	public void writeSymbol(final char symbol) {
		// No separator goes before a symbol, and a number that follows a symbol gets no comma
		// either.
		this.out.appendChar(symbol);
		this.state = Symbol;
	}

	public void writeString( final String value ) {
		// Backslashes and double quotes are escaped with a backslash, as the reader takes them back.
		final String data = OZ.replaceText(OZ.replaceText(value, "\\", "\\\\"), "\"","\\\"");
		this.out.appendChar('"');
		this.out.append(data);
		this.out.appendChar('"');
		this.state = STRING;
	}

	public float writeFloat(final float value) {
		float actual;
		String text;
		switch(this.state) {
			case INTEGER:
			case REAL:
			case COLOR:
				this.out.appendChar(',');
				break;
		}
		int whole = (int)value;
		// Whole values are printed without decimals. Other values are rounded to 4 places and
		// their trailing zeros and point are removed; for example, 1.25 prints "1.2500" and is
		// then trimmed to "1.25".
		if(value == (float)whole) {
			text = String.format("%d", whole);
			actual = value;
		}
		else {
			actual = BoundedCommand.roundTo(value, 4);
			text = String.format(Locale.ROOT, "%.4f", actual);
			text = OZ.stripTrailing(text,'0');
			text = OZ.stripTrailing(text,'.');
		}
		this.out.append(text);
		this.state = REAL;
		return actual;
	}

	public float writeShortFloat(final float value) {
		float actual;
		String text;
		switch(this.state) {
			case INTEGER:
			case REAL:
			case COLOR:
				this.out.appendChar(',');
				break;
		}
		int whole = (int)value;
		// Same as writeFloat but with 2 places; for example, 0.5 formats as "0.50" and is trimmed
		// to "0.5".
		if(value == (float)whole) {
			text = String.format("%d", (int)value);
			actual = value;
		}
		else {
			actual = BoundedCommand.roundTo(value, 2);
			text = String.format(Locale.ROOT, "%.2f", actual );
			text = OZ.stripTrailing(text,'0');
			text = OZ.stripTrailing(text,'.');
		}
		this.out.append(text);
		this.state = REAL;
		return actual;
	}

	private static boolean isPairedHex(final int value) {
		// true if both hex digits of the byte are equal
		return (value % 16) == (value / 16);
	}

	public void writeColor(final int value) {
		switch(this.state) {
			case INTEGER:
			case REAL:
			case COLOR:
				this.out.appendChar(',');
				break;
		}
		String text;
		int alpha = OZ.getAlpha(value);
		int red = OZ.getRed(value);
		int green = OZ.getGreen(value);
		int blue = OZ.getBlue(value);
		// Opaque colors take the shortest form: a grey with paired digits becomes one digit
		// (0x333333 gives "#3"), other greys become two digits ("#12"), all-paired colors become
		// three digits ("#abc"), and the rest become six. Non-opaque colors become eight digits,
		// with alpha first.
		if(alpha == 0xFF) {
			if(red == green && red == blue) {
				if(isPairedHex(red)) {
					text = String.format("#%x", red / 16);
				}
				else {
					text = String.format("#%02x", red);
				}
			}
			else if(isPairedHex(red) && isPairedHex(green) && isPairedHex(blue)) {
				text = String.format("#%x%x%x", red / 16, green / 16, blue / 16);
			}
			else {
				text = String.format("#%02x%02x%02x", red, green, blue);
			}
		}
		else {
			text = String.format("#%02x%02x%02x%02x", alpha, red, green, blue );
		}
		this.out.append(text);
		this.state = COLOR;
	}

	public TextBuffer out;

	/**
	 * 0 means nothing written yet; 1 to 3 are the token, symbol and string kinds, which suppress
	 * the comma; 4 to 6 are the numeric and color kinds, which require one.
	 */
	private int state ;
	private static final int INTEGER = 0x4;
	private static final int REAL = 0x5;
	private static final int COLOR = 0x6;
	private static final int Token = 0x1;
	private static final int Symbol = 0x2;
	private static final int STRING = 0x3;
	public Point2 primary;
	public Point2 secondary;
	public float opacity;
	public String label;
	public float weight;
	public boolean bold;
	public boolean italic;
	public float ratio;
	public int count;
	public int offset;
	public int index;
	public float spacing;
}
