package oz.export.sheet;

/**
 * One cell format of the workbook (XF record): font, number format, alignment, wrapping,
 * rotation, borders and fill. Colours are palette indexes; border styles are the BIFF line codes.
 * Its id is its position in the format table, so the writer's cell format number follows it.
 */
public class XfRecord extends Record {
	private int fontIndex;
	private String numberFormat = "General";
	private int horizontalAlignment;
	private int verticalAlignment = 2;
	private int rotation;
	private int flags;
	private int fillColor = -1;
	private final int[] borderStyles = new int[5];
	private final int[] borderColors = { 8, 8, 8, 8, 8 };

	public XfRecord(ObjectList list) {
		super(list);
	}

	@Override
	public int getId() {
		return getSheetIndex();
	}

	@Override
	public void assign(Record source) {
		XfRecord o = (XfRecord) source;
		fontIndex = o.fontIndex;
		numberFormat = o.numberFormat;
		horizontalAlignment = o.horizontalAlignment;
		verticalAlignment = o.verticalAlignment;
		rotation = o.rotation;
		flags = o.flags;
		fillColor = o.fillColor;
		System.arraycopy(o.borderStyles, 0, borderStyles, 0, 5);
		System.arraycopy(o.borderColors, 0, borderColors, 0, 5);
	}

	public void setFontIndex(int value) { fontIndex = value; }
	public int getFontIndex() { return fontIndex; }
	/** The number format code, for example "@" or "#,##0.00". */
	public void setNumberFormat(String value) { numberFormat = value == null || value.length() == 0 ? "General" : value; }
	public String getNumberFormat() { return numberFormat; }
	/** The fill colour (palette index); the cell gets a solid fill. */
	public void setFillColor(int value) { fillColor = value; }
	/** Vertical alignment: 0 top, 1 centre, 2 bottom, 3 justify, 4 distributed. */
	public void setVerticalAlignment(int value) { verticalAlignment = value; }
	/** Horizontal alignment: 0 general, 1 left, 2 centre, 3 right, 4 fill, 5 justify, 7 distributed. */
	public void setHorizontalAlignment(int value) { horizontalAlignment = value; }
	/** Rotation in degrees as given by the layouts: 360 stacked, -90 clockwise, 180 counterclockwise 90. */
	public void setRotation(int value) {
		rotation = value == 360 ? 255 : value == -90 ? 180 : value == 180 ? 90 : (value >= 0 && value <= 180 ? value : 0);
	}
	/** Bit 1 wraps the text, bit 2 shrinks it to fit. */
	public int getFlags() { return flags; }
	public void setFlags(int value) { flags = value; }
	public void setLeftBorderStyle(int v) { borderStyles[0] = v; }
	public void setRightBorderStyle(int v) { borderStyles[1] = v; }
	public void setTopBorderStyle(int v) { borderStyles[2] = v; }
	public void setBottomBorderStyle(int v) { borderStyles[3] = v; }
	public void setDiagonalBorderStyle(int v) { borderStyles[4] = v; }
	public void setLeftBorderColor(int v) { borderColors[0] = v; }
	public void setRightBorderColor(int v) { borderColors[1] = v; }
	public void setTopBorderColor(int v) { borderColors[2] = v; }
	public void setBottomBorderColor(int v) { borderColors[3] = v; }
	public void setDiagonalBorderColor(int v) { borderColors[4] = v; }
	public int getBorderStyle(int side) { return borderStyles[side]; }
	public int getBorderColor(int side) { return borderColors[side]; }

	public int getParentStyle() { return 0; }
	public int getHorizontalAlignment() { return horizontalAlignment; }
	public int getVerticalAlignment() { return verticalAlignment; }
	public int getWrapMode() { return flags & 1; }
	public int getRotation() { return rotation; }
	public int getIndentLevel() { return 0; }
	public int getShrinkToFit() { return (flags >> 1) & 1; }
	public int getMergeState() { return 0; }
	public int getReadingOrder() { return 0; }
	public int getProtection() { return 1; }
	/** The attribute groups (number, font, alignment, border, fill, protection) set apart from the default. */
	public int getUsedAttributes() {
		int used = 0;
		if (!"General".equals(numberFormat)) used |= 1;
		if (fontIndex != 0) used |= 2;
		if (horizontalAlignment != 0 || verticalAlignment != 2 || flags != 0 || rotation != 0) used |= 4;
		for (int s = 0; s < 5; s++)
			if (borderStyles[s] != 0) used |= 8;
		if (fillColor >= 0) used |= 16;
		return used;
	}
	public int getDiagonalFlags() { return borderStyles[4] != 0 ? 2 : 0; }
	public int getFillPattern() { return fillColor >= 0 ? 1 : 0; }
	public int getPatternColor() { return fillColor >= 0 ? fillColor : 64; }
	public int getBackgroundColor() { return 65; }
	public int getTextDirection() { return 0; }
	public int getLockState() { return 1; }
	public int getHiddenState() { return 0; }
	public int getQuotePrefix() { return 0; }
	public int getJustifyLast() { return 0; }
	public int getFontColor() { return fontIndex; }

	/** True when font, number format and borders are also the same. */
	public boolean hasSameFormat(XfRecord other) {
		return fontIndex == other.fontIndex && numberFormat.equals(other.numberFormat) && java.util.Arrays.equals(borderStyles, other.borderStyles)
				&& java.util.Arrays.equals(borderColors, other.borderColors);
	}
}
