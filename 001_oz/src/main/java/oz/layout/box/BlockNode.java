package oz.layout.box;

import app.html.tree.CellDecoration;
import oz.client.canvas.BaseCanvas;

/**
 * A block of laid-out text: its children (mostly InlineRow lines) are stacked from top to
 * bottom.
 */
public class BlockNode extends ContainerBox {

	public BlockNode() {
		this(null);
	}

	public BlockNode(CellDecoration style) {
		super(style);
	}

	@Override
	public Box copy() {
		BlockNode c = new BlockNode(getStyle());
		c.copyFrom(this);
		return c;
	}

	/** Appends a line. */
	public void addRow(InlineRow row) {
		addChild(row);
	}

	/**
	 * The last child when it is a line that inline boxes can still be added to, else null.
	 */
	public InlineRow findLastTrailingNode() {
		int n = childCount();
		if (n == 0) {
			return null;
		}
		Box last = getChild(n - 1);
		return last instanceof InlineRow ? (InlineRow) last : null;
	}

	/** The height of all children, one below the other, plus the insets. */
	@Override
	public double measureHeight(BaseCanvas g, double fixedW) {
		double height = 0;
		for (int i = 0, total = childCount(); i < total; i++) {
			height += getChild(i).measureHeight(g, fixedW);
		}
		return super.measureHeight(g, fixedW) + height;
	}

	/** The width of the widest child plus the insets. */
	@Override
	public double measureWidth(BaseCanvas g, double fixedW, boolean trim) {
		double width = 0;
		for (int i = 0, total = childCount(); i < total; i++) {
			width = Math.max(width, getChild(i).measureWidth(g, fixedW, trim));
		}
		return super.measureWidth(g, fixedW, trim) + width;
	}

	@Override
	public double measureTextHeight(BaseCanvas g) {
		double height = 0;
		for (int i = 0, total = childCount(); i < total; i++) {
			height = Math.max(height, getChild(i).measureTextHeight(g));
		}
		return height;
	}

	/**
	 * Paints the children one below the other, each as high as it measures.
	 */
	@Override
	protected void paintHorizontal(BaseCanvas g, double x, double y, double w, double h, double contentHeight, double fixedW,
			boolean singleLine, boolean last, int level) {
		double cursorY = y;
		for (int i = 0, total = childCount(); i < total; i++) {
			Box c = getChild(i);
			double ch = c.measureHeight(g, fixedW);
			c.paintInset(g, x, cursorY, w, ch, contentHeight, fixedW, singleLine, last && i == total - 1, level);
			cursorY += ch;
		}
	}

	@Override
	public void appendText(StringBuffer sb) {
		for (int i = 0, total = childCount(); i < total; i++) {
			getChild(i).appendText(sb);
		}
	}

	/** A block attaches its children, not itself. */
	@Override
	public void attachTo(BlockNode parent) {
		for (int i = 0, total = childCount(); i < total; i++) {
			getChild(i).attachTo(parent);
		}
	}
}
