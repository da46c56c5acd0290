package oz.export.html;

import app.core.Bounds;

/**
 * One CSS class of the HTML sheet: the text, border and background settings shared by all cells
 * whose style key is equal. The class name is given when the style is first registered.
 */
public class CellStyle {
	public String className = "";
	public String backgroundColor;
	public String fontFamily;
	public int fontSize;
	public boolean bold;
	public boolean italic;
	public String fontColor;
	public String verticalAlign;
	public String horizontalAlign;
	/** "True" or "False". */
	public String wrapText;
	public int borderTopColor;
	public int borderRightColor;
	public int borderBottomColor;
	public int borderLeftColor;
	/** Border widths in pixels per side. */
	public Bounds borders;
	/** Inner padding in pixels per side. */
	public Bounds padding;
	public String text;
	/** The element index: 1 and 2 are overlays placed absolutely at shapeLeft/shapeTop. */
	public int kind;
	public float shapeLeft;
	public float shapeTop;
	public double opacity;
	public double rotation;
	public int styleIndex;

	public CellStyle(String backgroundColor, String fontFamily, int fontSize, boolean bold, boolean italic,
			String fontColor, String verticalAlign, String horizontalAlign, String wrapText,
			int borderTopColor, int borderRightColor, int borderBottomColor, int borderLeftColor,
			Bounds borders, Bounds padding, String text, int kind, float shapeLeft, float shapeTop,
			double opacity, double rotation, int styleIndex) {
		this.backgroundColor = backgroundColor;
		this.fontFamily = fontFamily;
		this.fontSize = fontSize;
		this.bold = bold;
		this.italic = italic;
		this.fontColor = fontColor;
		this.verticalAlign = verticalAlign;
		this.horizontalAlign = horizontalAlign;
		this.wrapText = wrapText;
		this.borderTopColor = borderTopColor;
		this.borderRightColor = borderRightColor;
		this.borderBottomColor = borderBottomColor;
		this.borderLeftColor = borderLeftColor;
		this.borders = borders;
		this.padding = padding;
		this.text = text;
		this.kind = kind;
		this.shapeLeft = shapeLeft;
		this.shapeTop = shapeTop;
		this.opacity = opacity;
		this.rotation = rotation;
		this.styleIndex = styleIndex;
	}
}
