package oz.layout.box;

import app.html.tree.CellDecoration;
import oz.client.canvas.BaseCanvas;

/**
 * The box of a spacer: a text run that always takes a width of 30, whatever its text.
 */
public class SentenceNode extends TextNode {
	private final boolean fixedWidth;

	public SentenceNode(String text, boolean fixedWidth, CellDecoration style) {
		super(text, style, false);
		this.fixedWidth = fixedWidth;
	}

	@Override
	public Box copy() {
		SentenceNode c = new SentenceNode(getText(), fixedWidth, getStyle());
		c.copyFrom(this);
		return c;
	}

	public boolean isFixedWidth() {
		return fixedWidth;
	}

	@Override
	public double measureWidth(BaseCanvas g, double fixedW, boolean trim) {
		return getInsets().left + getInsets().right + 30.0;
	}
}
