package oz.layout.box;

import app.core.ObjectList;
import app.html.tree.CellDecoration;
import oz.client.canvas.BaseCanvas;

/**
 * An inline run of text in one style. contexts holds the styles of the enclosing inline elements
 * (their backgrounds are painted behind the text); lowercase and uppercase are the case flags the
 * line breaker hands on from line to line.
 */
public class TextNode extends Box {
	private String text;
	private final boolean fontTag;
	private ObjectList contexts;
	public boolean lowercase;
	public boolean uppercase;

	public TextNode(String text, CellDecoration style, boolean fontTag) {
		super(style, true);
		this.text = text == null ? "" : text;
		this.fontTag = fontTag;
		this.contexts = new ObjectList(CellDecoration.class);
		this.lowercase = false;
		this.uppercase = false;
	}

	@Override
	protected void copyFrom(Box b) {
		super.copyFrom(b);
		TextNode t = (TextNode) b;
		this.text = t.text;
		this.contexts = new ObjectList(CellDecoration.class, t.contexts);
		this.lowercase = t.lowercase;
		this.uppercase = t.uppercase;
	}

	@Override
	public Box copy() {
		TextNode c = new TextNode(text, getStyle(), fontTag);
		c.copyFrom(this);
		return c;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	/** True when the run came from a FONT element. */
	public boolean isFontTag() {
		return fontTag;
	}

	public ObjectList getContexts() {
		return contexts;
	}

	private String visibleText(boolean trim) {
		return trim ? text.replaceAll("\\s+$", "") : text;
	}

	/** The text width with fixedW between characters; trim leaves out trailing spaces. */
	@Override
	public double measureWidth(BaseCanvas g, double fixedW, boolean trim) {
		String t = visibleText(trim);
		double width = t.length() == 0 ? 0 : getStyle().measureSpaced(g, fixedW, t);
		return super.measureWidth(g, fixedW, trim) + width;
	}

	@Override
	public double measureHeight(BaseCanvas g, double fixedW) {
		return super.measureHeight(g, fixedW) + getStyle().measureText(g, text);
	}

	@Override
	public double measureTextHeight(BaseCanvas g) {
		return getStyle().measureText(g, text);
	}

	/**
	 * Draws the text with fixedW between characters, extra space (align) after each blank.
	 */
	@Override
	public double paintAligned(BaseCanvas g, double x, double y, double w, double h, double contentHeight, double fixedW, boolean singleLine,
			boolean last, int level, double align) {
		double width = measureWidth(g, fixedW, true);
		if (align > 0) {
			double cursorX = x + getInsets().left;
			String[] words = text.split(" ", -1);
			for (int i = 0; i < words.length; i++) {
				String word = i < words.length - 1 ? words[i] + " " : words[i];
				if (word.length() > 0) {
					getStyle().drawText(g, fixedW, false, false, 0, cursorX, y + getInsets().top, 0.0, word, -1);
					cursorX += getStyle().measureSpaced(g, fixedW, word) + fixedW;
				}
				if (i < words.length - 1) {
					cursorX += align;
				}
			}
			return cursorX - x;
		}
		paintInset(g, x, y, width, h, contentHeight, fixedW, singleLine, last, level);
		return width;
	}

	@Override
	protected void paintHorizontal(BaseCanvas g, double x, double y, double w, double h, double contentHeight, double fixedW,
			boolean singleLine, boolean last, int level) {
		if (text.length() > 0) {
			getStyle().drawText(g, fixedW, false, false, 0, x, y, 0.0, text, -1);
		}
	}

	@Override
	public void appendText(StringBuffer sb) {
		sb.append(text);
	}

	@Override
	public boolean isInline() {
		return true;
	}

	@Override
	public boolean isText() {
		return true;
	}
}
