/*
 * Holds the formatting of one cell as public mutable fields: four edge offsets, a count, scale and
 * offset factors, weight, bold, italic, alignment, wrapping, border and fill strings, a total
 * label, a number format, a lock flag, indent and rotation. Three of the four constructors form a
 * chain, each shorter one filling the missing fields with fixed defaults and handing off to the
 * full 23-argument one.
 */
package oz.export.hwpml;

public class CellStyle {

	public int left;
	public int top;
	public int right;
	public int bottom;
	public int count;
	public double scaleX;
	public double scaleY;
	public double offsetX;
	public double offsetY;
	public int weight;
	public boolean bold;
	public boolean italic;
	public int align;
	public boolean wrapText;
	public String borderStyle;
	public String borderColor;
	public String fillStyle;
	public String fillColor;
	public String total;
	public String format;
	public boolean locked;
	public int indent;
	public int rotation;

	/**
	 * Sets defaults field by field instead of going through the chain. count, align and wrapText
	 * are not assigned here and keep Java's 0 and false, and all four border and fill strings
	 * start as "Solid".
	 */
	public CellStyle() {
		this.weight = 0;
		this.scaleX = 0.0;
		this.scaleY = 0.0;
		this.offsetX = 0.0;
		this.offsetY = 0.0;
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
		this.bold = false;
		this.italic = false;
		this.borderStyle = "Solid";
		this.borderColor = "Solid";
		this.fillStyle = "Solid";
		this.fillColor = "Solid";
		this.total = "Total";
		this.locked = false;
		this.indent = 0;
		this.rotation = 0;
		this.format = "";
	}

	/**
	 * Short form: italic and locked become false, the four border and fill strings "Solid", align,
	 * indent and rotation 0, total "Total" and format empty, which matches what the no-arg
	 * constructor gives those fields.
	 */
	public CellStyle(int weight, double scaleX, double scaleY, double offsetX, double offsetY, int count, int left, int top, int right, int bottom, boolean bold, boolean wrapText) {
		this(weight, scaleX, scaleY, offsetX, offsetY, count, left, top, right, bottom, bold, wrapText, false, "Solid", "Solid", "Solid", "Solid", 0, "Total", false, 0, 0, "");
	}

	/**
	 * Same as the full constructor with an empty format string.
	 */
	public CellStyle(int weight, double scaleX, double scaleY, double offsetX, double offsetY, int count, int left, int top, int right, int bottom, boolean bold, boolean wrapText, boolean italic, String borderStyle, String borderColor, String fillStyle, String fillColor, int align, String total, boolean locked, int indent, int rotation) {
		this(weight, scaleX, scaleY, offsetX, offsetY, count, left, top, right, bottom, bold, wrapText, italic, borderStyle, borderColor, fillStyle, fillColor, align, total, locked, indent, rotation, "");
	}

	/**
	 * Copies every argument straight into its field, with no range check or conversion, so the
	 * caller's values and strings are kept as given.
	 */
	public CellStyle(int weight, double scaleX, double scaleY, double offsetX, double offsetY, int count, int left, int top, int right, int bottom, boolean bold, boolean wrapText, boolean italic, String borderStyle, String borderColor, String fillStyle, String fillColor, int align, String total, boolean locked, int indent, int rotation, String format) {
		this.weight = weight;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.count = count;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.bold = bold;
		this.wrapText = wrapText;
		this.italic = italic;
		this.align = align;
		this.borderStyle = borderStyle;
		this.borderColor = borderColor;
		this.fillStyle = fillStyle;
		this.fillColor = fillColor;
		this.total = total;
		this.format = format;
		this.locked = locked;
		this.indent = indent;
		this.rotation = rotation;
	}
}
