/*
 * A row of child boxes laid left to right; it measures itself from its children and places its
 * start by textAlign. 0 centres, 2 right-aligns, 3 derives the gap between children from the text
 * length, and 4 paints trimmed through each child's paintAligned. Before the children paint, it
 * draws backgrounds for inline text children whose style has extra data. When the stroke colour is
 * positive it also draws one rectangle around all children, and a sized row draws a single border
 * instead.
 */
package oz.layout.box;

import app.core.ObjectList;
import app.html.tree.CellDecoration;
import oz.client.canvas.BaseCanvas;

public class InlineRow extends ContainerBox {

	private boolean sized = false;
	private int fixedSize = 0;
	// Values a table cell hands to its rows; -1 means not set.
	private int styleValue = -1;
	private int weightValue = -1;

	@Override
	protected void paintHorizontal(BaseCanvas g, double x, double y, double w, double h, double contentHeight, double fixedW,
							boolean singleLine, boolean last, int level) {
		double spaceX = fixedW;
		double startX = x;

		boolean shouldTrimSpaces = (getTextAlign() == 4);

		switch (getTextAlign()) {
		case 0: // centrado
			// Centring: with w=100 and a measured width of 60, lineW is 40 and the row starts at
			// x+20; the int division drops half pixels.
			int lineW = (int) (w - measureWidth(g, fixedW, shouldTrimSpaces));
			startX = x + ((lineW) / 2);
			break;
		case 2: // derecha
			startX = w - measureWidth(g, fixedW, shouldTrimSpaces) + x + getInsets().left + getInsets().right;
			break;
		case 3: // justificado
			StringBuffer sb = new StringBuffer();
			appendText(sb);
			String wholeText = sb.toString();
			if (wholeText.length() > 1) {
				// Spreads the free width over length-1 gaps, so w=100, a natural width of 80 and
				// five characters give spaceX 5. A gap below fixedW, or text of one character or
				// fewer, falls back to fixedW and centring.
				spaceX = (double) (w - measureWidth(g, 0, shouldTrimSpaces)) / (double) (wholeText.length() - 1);
				if (spaceX < fixedW) {
					spaceX = fixedW;
					lineW = (int) (w - measureWidth(g, fixedW, shouldTrimSpaces));
					startX = x + ((lineW) / 2);
				}
			} else {
				lineW = (int) (w - measureWidth(g, fixedW, shouldTrimSpaces));
				startX = x + ((lineW) / 2);
			}

			break;
		}

		// Encuentra los nodos texto que pertenecen a un mismo tag (inline) y les pinta
		// un fondo
		int total = childCount();
		double currientX = startX;

		// A sized row draws only a border with its fixed size and skips both the backgrounds and
		// the enclosing rectangle.
		if (isSized()) {
			g.drawBorder(x, y, w, h, getFixedSize());
		} else {
			double textHeight = measureTextHeight(g);

			for (int i = 0; i < total; i++) {
				Box bx = getChild(i);
				double boxWidth = bx.measureWidth(g, spaceX, shouldTrimSpaces);

				if (bx.isInline() && bx.isText() && bx.getStyle().hasExtra()) {
					String text = ((TextNode) bx).getText();
					double boxHeight = bx.measureHeight(g, contentHeight);
					double boxY = y - textHeight + bx.getInsets().top;

					// pinto el rect calculado
					g.drawBorder(currientX, boxY + h - bx.getStyle().measureBaseline(g), boxWidth, boxHeight,
							bx.getStyle().getExtra());

					// pinto tambien un rect por cada estilo de contexto del texto
					ObjectList contexts = ((TextNode) bx).getContexts();

					for (int q = 0; q < contexts.count(); q++) {

						double m1 = bx.measureHeight(g, contentHeight);
						double m2 = bx.getStyle().measureText(g, text);
						double m3 = ((CellDecoration) contexts.item(q)).measureText(g, text);

						// Each context rectangle keeps the box height but swaps the text height of
						// the box's own style for that of the context style.
						boxHeight = m1 - m2 + m3;
						g.drawBorder(currientX, boxY + h - ((CellDecoration) contexts.item(q)).measureBaseline(g), boxWidth, boxHeight,
								((CellDecoration) contexts.item(q)).getExtra());
					}
				}

				// The cursor advances by the width plus spaceX, matching the painted content.
				currientX = currientX + boxWidth + spaceX;
			}

			// Busca el area que abarcan los nodos del row
			double rectY = 0;
			double rectW = 0;
			double rectH = 0;

			if (g.getStrokeColor() > 0) {

				for (int i = 0; i < total; i++) {
					Box bx = getChild(i);
					double boxWidth = bx.measureWidth(g, spaceX, shouldTrimSpaces);
					double boxHeight = bx.measureHeight(g, contentHeight);
					double boxY = y - textHeight + bx.getInsets().top + h - bx.getStyle().measureBaseline(g);

					// rectY of 0 marks the first child. rectW sums the child widths without
					// spaceX, and rectH is the tallest child.
					if (rectY == 0)
						rectY = boxY;

					rectY = Math.min(rectY, boxY);
					rectH = Math.max(rectH, boxHeight);

					rectW = rectW + boxWidth;
				}

				g.drawWithHandler(startX, rectY, rectW, rectH, g.getFillColor(), g.getStrokeColor(), null);

			}
		}

		// Unless textAlign is 4, each child paints through paintInset with zero width and the
		// cursor steps by its width plus spaceX.
		if (shouldTrimSpaces == false) {
			// pinta el contenido del row
			for (int i = 0; i < total; i++) {
				Box bx = getChild(i);
				double boxWidth = bx.measureWidth(g, spaceX, false);
				bx.paintInset(g, startX, y, 0, h, contentHeight, spaceX, singleLine, last, level);

				startX = startX + boxWidth + spaceX;
			}
		} else { // No pinta espacios
			double justifiedSpace = 0;

			boolean lowercase = false;

			for (int i = 0; i < total; i++) {
				Box b = getChild(i);

				if (b.isText()) {
					if (((TextNode) b).lowercase) {
						lowercase = true;
						break;
					}
				}
			}

			// If any text child has lowercase set, the free width is shared among the spaces of
			// the joined, right-trimmed text: w=200, a total width of 170 and 3 spaces give 10.
			// With no spaces it stays 0.
			if (lowercase == true) {
				String s = "";
				double totalWidth = 0;

				for (int i = 0; i < total; i++) {
					Box b = getChild(i);

					if (b.isText()) {
						s += ((TextNode) b).getText();
					}

					totalWidth += b.measureWidth(g, spaceX, true);
				}

				s = s.replaceAll("\\s+$", ""); // right trim
				int spaces = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ')
						spaces++;
				}

				if (spaces > 0) {
					justifiedSpace = (w - totalWidth) / (double) spaces;
				}
			}

			for (int i = 0; i < total; i++) {
				Box b = getChild(i);
				// Each child gets the width left between startX and the row's right edge, and the
				// cursor advances by what paintAligned returns plus spaceX.
				double boxW = w - startX + x;
				double boxWidth = b.paintAligned(g, startX, y, boxW, h, contentHeight, spaceX, singleLine, last, level,
						justifiedSpace);
				startX += boxWidth + spaceX;
			}
		}

	}

	public InlineRow() {
		this(null);
	}

	public InlineRow(CellDecoration style) {
		super(style);
	}

	@Override
	protected void copyFrom(Box b) {
		super.copyFrom(b);

		sized = ((InlineRow) b).sized;
		fixedSize = ((InlineRow) b).fixedSize;
		styleValue = ((InlineRow) b).styleValue;
		weightValue = ((InlineRow) b).weightValue;
	}

	@Override
	public Box copy() {
		InlineRow c = new InlineRow();
		c.copyFrom(this);
		return c;
	}

	/**
	 * Starts from the height of one space in the row's style, so an empty row still has one line,
	 * and adds the vertical insets.
	 */
	@Override
	public double measureHeight(BaseCanvas g, double fixedW) {
		// Determine greatest node height
		double nodeHeight = getStyle().measureText(g, " ");

		for (int i = 0, total = childCount(); i < total; i++) {
			Box c = getChild(i);
			nodeHeight = Math.max(c.measureHeight(g, fixedW), nodeHeight);
		}

		return super.measureHeight(g, fixedW) + nodeHeight;
	}

	@Override
	public double measureTextHeight(BaseCanvas g) {
		// Determine greatest node text height
		double nodeHeight = 0;

		for (int i = 0, total = childCount(); i < total; i++) {
			Box c = getChild(i);
			nodeHeight = Math.max(c.measureTextHeight(g),nodeHeight);
		}

		return nodeHeight;
	}

	/**
	 * The trim argument is replaced by textAlign == 4. fixedW goes between neighbours, so widths
	 * 10, 20 and 30 with fixedW 5 give 70, plus the horizontal insets.
	 */
	@Override
	public double measureWidth(BaseCanvas g, double fixedW, boolean trim) {
		trim = (getTextAlign() == 4);

		double width = 0;

		for (int i = 0, total = childCount(); i < total; i++) {
			Box c = getChild(i);
			width += c.measureWidth(g, fixedW, trim);
			width = i > 0 ? width + fixedW : width;
		}

		return super.measureWidth(g, fixedW, trim) + width;
	}

	@Override
	public void appendText(StringBuffer sb) {
		for (int i = 0, total = childCount(); i < total; i++) {
			getChild(i).appendText(sb);
		}
	}

	/**
	 * Inside a SpacedBox the row first adds a childless copy of itself, with its sized and value
	 * settings, to the block. Then each child attaches itself to that block.
	 */
	@Override
	public void attachTo(BlockNode parent) {
		if ((getParent() instanceof SpacedBox) == true) {
			InlineRow c = (InlineRow) copy();
			parent.addRow(c);
		}

		// Add child nodes
		for (int i = 0, total = childCount(); i < total; i++) {
			Box c = getChild(i);
			c.attachTo(parent);
		}
	}

	public boolean isSized() {
		return sized;
	}

	/**
	 * Setting a fixed size also marks the row as sized; nothing in this class clears that flag.
	 */
	public void setFixedSize(int fixedSize) {
		this.sized = true;
		this.fixedSize = fixedSize;
	}

	public int getFixedSize() {
		return fixedSize;
	}

	/** The vertical alignment the row's cell gives it. */
	public int getStyleValue() {
		return styleValue;
	}

	public void setFontSize(int value) {
		this.styleValue = value;
	}

	/** The offset value the row's cell gives it. */
	public int getWeightValue() {
		return weightValue;
	}

	public void setLineHeight(int value) {
		this.weightValue = value;
	}

}
