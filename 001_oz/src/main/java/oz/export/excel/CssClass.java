package oz.export.excel;

import oz.client.Rect;

/**
 * One CSS class of the spreadsheet HTML: font, colours ("r,g,b" strings), alignment, border
 * colours, widths and line styles, number format and text direction. Cells whose style key is
 * equal share one instance; the class name is given when it is first registered.
 */
public class CssClass {
	public String className = "";
	public String backgroundColor;
	public String fontName;
	public int fontSize;
	public boolean bold;
	public boolean italic;
	public boolean strikeout;
	public boolean underline;
	public String fontColor;
	public String verticalAlign;
	public String horizontalAlign;
	/** "True" or "False". */
	public String wrapText;
	public int topBorderColor;
	public int rightBorderColor;
	public int bottomBorderColor;
	public int leftBorderColor;
	/** Border widths per side. */
	public Rect borderWidths;
	public String numberFormat;
	public String topBorderStyle;
	public String rightBorderStyle;
	public String bottomBorderStyle;
	public String leftBorderStyle;
	public boolean shrinkToFit;
	public int textDirection;

	public CssClass(String backgroundColor, String fontName, int fontSize, boolean bold, boolean italic,
			boolean strikeout, boolean underline, String fontColor, String verticalAlign, String horizontalAlign,
			String wrapText, int topBorderColor, int rightBorderColor, int bottomBorderColor, int leftBorderColor,
			Rect borderWidths, String numberFormat, String topBorderStyle, String rightBorderStyle,
			String bottomBorderStyle, String leftBorderStyle, boolean shrinkToFit, int textDirection) {
		this.backgroundColor = backgroundColor;
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.bold = bold;
		this.italic = italic;
		this.strikeout = strikeout;
		this.underline = underline;
		this.fontColor = fontColor;
		this.verticalAlign = verticalAlign;
		this.horizontalAlign = horizontalAlign;
		this.wrapText = wrapText;
		this.topBorderColor = topBorderColor;
		this.rightBorderColor = rightBorderColor;
		this.bottomBorderColor = bottomBorderColor;
		this.leftBorderColor = leftBorderColor;
		this.borderWidths = borderWidths;
		this.numberFormat = numberFormat;
		this.topBorderStyle = topBorderStyle;
		this.rightBorderStyle = rightBorderStyle;
		this.bottomBorderStyle = bottomBorderStyle;
		this.leftBorderStyle = leftBorderStyle;
		this.shrinkToFit = shrinkToFit;
		this.textDirection = textDirection;
	}
}
