package oz.layout.box;

import oz.client.Rect;
import oz.html.render.model.ContainerNode;

/**
 * One laid-out cell of a TableElement page: the cell's content box, its per-side border data
 * (width, colour and line style, sides 0 top, 1 right, 2 bottom, 3 left), its spans and the
 * values taken over from the model cell. Integer values of -1 mean "not set".
 */
public class Style {

	/** An empty grid position. */
	public static final Style NONE = null;

	private Box container;
	private ContainerNode owner;
	private Rect bounds;

	private final double[] widths = new double[4];
	private final int[] colors = new int[4];
	private final int[] gaps = new int[4];

	private int indent = -1;
	private int margin = -1;
	private int fontSize;
	private boolean fontSizeSet;
	private int lineHeight;
	private boolean bold;
	private int weight = 1;
	private int spacing = 1;
	private int textColor;
	private int borderColor;
	private int outlineColor;
	private String fontFamily;

	public Style() {
		bounds = new Rect();
	}

	public Box getContainer() {
		return container;
	}

	public void setContainer(Box container) {
		this.container = container;
	}

	public ContainerNode getOwner() {
		return owner;
	}

	public void setOwner(ContainerNode owner) {
		this.owner = owner;
	}

	/** The cell padding, one value per side. */
	public Rect getBounds() {
		return bounds;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds == null ? new Rect() : bounds;
	}

	/** Border width of a side. */
	public double getScale(int side) {
		return widths[side];
	}

	public void setScale(int side, double width) {
		widths[side] = width;
	}

	/** Border colour of a side. */
	public int getOffset(int side) {
		return colors[side];
	}

	public void setOffset(int side, int color) {
		colors[side] = color;
	}

	/** Border line style of a side (0 none, 9 hidden). */
	public int getGap(int side) {
		return gaps[side];
	}

	public void setGap(int side, int style) {
		gaps[side] = style;
	}

	/** Vertical alignment of the content (0 middle, 2 bottom). */
	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getMargin() {
		return margin;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	/** The background colour; isFontSizeSet tells whether one was given. */
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		this.fontSizeSet = true;
	}

	public boolean isFontSizeSet() {
		return fontSizeSet;
	}

	/** Index of the model row the cell came from. */
	public int getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	/** Columns spanned. */
	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/** Rows spanned. */
	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getOutlineColor() {
		return outlineColor;
	}

	public void setOutlineColor(int outlineColor) {
		this.outlineColor = outlineColor;
	}

	/** The model cell's style text. */
	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}
}
