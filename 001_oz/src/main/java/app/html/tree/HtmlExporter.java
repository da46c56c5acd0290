/*
 * Converts a laid-out node tree back into markup elements. toHtml starts a fragment, and
 * appendElements walks each container's children recursively. Where a child's style differs from
 * its parent, it emits font, b, i, u, s, sup and sub wrappers, followed by the child's own
 * element, image, text or line break. Tables go to appendTable, which writes table, row and cell
 * attributes and tracks column slots so it can patch rowspans in rows that come out short. With
 * useCss, every style comparison reports a difference, so every child other than tables and
 * spacers gets a font wrapper.
 */
package app.html.tree;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import markup.tree.ParserRule;
import markup.tree.ElementFragment;
import oz.html.parse.Entities;
import oz.html.render.model.BorderStyle;
import oz.html.render.model.ContainerNode;
import oz.html.render.model.LineBreakElement;
import oz.html.render.model.LayoutNode;
import oz.html.render.model.ReplacedNode;
import oz.html.render.model.Spacer;
import oz.html.render.model.Table;
import oz.html.render.model.TableRow;
import oz.html.render.model.TextNode;

public class HtmlExporter {
	/**
	 * The root is both the first parent and the reference size for relative font sizes in every
	 * nested call.
	 */
	public static ParserRule toHtml(ContainerNode r, boolean useCss, boolean useAttribs) {
		ElementFragment p = new ElementFragment();
		appendElements(r, r, p, useCss, useAttribs);
		return p;
	}

	/**
	 * p tracks the innermost element built for the current child and is reset to grandpa at the
	 * start of each child.
	 */
	private static void appendElements(ContainerNode parent, ContainerNode root, ParserRule grandpa, boolean useCss, boolean useAttribs) {
		ParserRule p = grandpa;
		String tagname = parent.getTagName();
		// For a DIV, the alignment goes on the element passed in, which is the one the caller
		// built for this DIV. Codes 0, 1, 2 and 4 map to center, left, right and justify; any
		// other code adds nothing.
		if (tagname.equals("DIV")) {
			switch (parent.getAlignment()) {
				case 0:	p.getAttributes().put("align", "center");break;
				case 1:	p.getAttributes().put("align", "left");break;
				case 2:	p.getAttributes().put("align", "right");break;
				case 4:	p.getAttributes().put("align", "justify");break;
			}
		}

    	for (int i = 0; i < parent.getChildCount(); i++) {
			LayoutNode children = parent.getChild(i);
			// Tables and spacers get no style wrappers: a table goes straight under grandpa, and a
			// spacer produces nothing.
			if (children instanceof Table) {
				ParserRule table = new ParserRule("table");
				grandpa.getChildNodes().append(table);
				appendTable((Table)children, root, table, useCss);
				continue;
			} else if (children instanceof Spacer) continue;

			p = grandpa;

			// Style codes 1, 2, 3, 8 and 9 are the values emitted below as face, size, color, line
			// height and background; a difference in any one of them creates the font wrapper.
			if (!isSameAsParent(parent, children, 1, useCss)
			|| !isSameAsParent(parent, children, 2, useCss)
			|| !isSameAsParent(parent, children, 3, useCss)
			|| !isSameAsParent(parent, children, 8, useCss)
			|| !isSameAsParent(parent, children, 9, useCss)
			) {
				ParserRule e2 = new ParserRule("font");
				p.getChildNodes().append(e2);
				p = e2;
				String style = "";

				// color
				if (!isSameAsParent(parent, children, 3, useCss)) {
					// Colour is written into the style string when the context is fixed, and
					// otherwise as a lowercase color attribute.
					if (children.getContext().isFixed()) {
						style += "color:" + HtmlValues.toHexColor(children.getContext().getMax()) + ";";
					} else {
						e2.getAttributes().put("color", HtmlValues.toHexColor(children.getContext().getMax()).toLowerCase());
					}
				}

				// background
				if (!isSameAsParent(parent, children, 9, useCss)) {
					// Background is only ever written as CSS, and only when the context has an
					// extra value.
					if (children.getContext().hasExtra()) {
						style += "background-color:" + HtmlValues.toHexColor(children.getContext().getExtra()) + ";";
					}
				}

				// face
				if (!isSameAsParent(parent, children, 1, useCss)) {
					e2.getAttributes().put("face", children.getContext().getText());
				}

				// size
				if (!isSameAsParent(parent, children, 2, useCss)) {
					// Any superscript or subscript flag shrinks CSS point sizes to 80%, truncated,
					// so 10pt becomes 8pt.
					boolean script = false;
					if (children.getContext().getFlags().count() > 0) {
						script = true;
					}
					if (useCss) {
						int value = children.getContext().getSize();
						if (script) value = (int)((double)value * 0.8);
						style += "font-size:" + value + "pt;";
					// FONT SIZE ATTRIBUTE
					} else if (useAttribs) {
						// Sizes are relative on a scale where the root's size is 3, rounded half
						// up: a 16pt child under a 12pt root gives 16/12*3 + 0.5 = 4.5, which
						// becomes size 4.
						int size = (int)(0.5 + children.getContext().getSize() / (float)root.getContext().getSize() * 3f);
						e2.getAttributes().put("size", Integer.toString(size));
					// size hint
					} else if (children.getContext().getLineHeightValue() >= 0) {
						int value = children.getContext().getLineHeightValue();
						if (script) value = (int)((double)value * 0.8);
						style += "font-size:" + Integer.toString(value) +"pt;";
					// map to the size attribute 1..7
					} else {
						// Sizes that match one of seven fractions of the root's default size map
						// to sizes 1 to 7; with a default of 16, those sizes are 9, 13, 16, 18,
						// 24, 32 and 48. Any other size falls back to a point size in the style
						// string.
						int value = children.getContext().getSize();
						if (OZ.roundToLong(root.getContext().getDefaultSize() * 9d / 16d) == value) {
							e2.getAttributes().put("size", String.valueOf(1));
						} else if (OZ.roundToLong(root.getContext().getDefaultSize() * 13d / 16d) == value) {
							e2.getAttributes().put("size", String.valueOf(2));
						} else if (OZ.roundToLong(root.getContext().getDefaultSize() *  1d) == value) {
							e2.getAttributes().put("size", String.valueOf(3));
						} else if (OZ.roundToLong(root.getContext().getDefaultSize() *  9d /  8d) == value) {
							e2.getAttributes().put("size", String.valueOf(4));
						} else if (OZ.roundToLong(root.getContext().getDefaultSize() *  3d /  2d) == value) {
							e2.getAttributes().put("size", String.valueOf(5));
						} else if (OZ.roundToLong(root.getContext().getDefaultSize() *  2d /  1d) == value) {
							e2.getAttributes().put("size", String.valueOf(6));
						} else if (OZ.roundToLong(root.getContext().getDefaultSize() *  3d /  1d) == value) {
							e2.getAttributes().put("size", String.valueOf(7));
						} else {
							style += "font-size:" + value + "pt;";
						}
					}
				}

				// line height
				if (!isSameAsParent(parent, children, 8, useCss)) {
					// Line height is written only for children whose context text, the value
					// emitted as face, is non-empty.
					if (!OZ.isNullOrEmptyText(children.getContext().getText())) {
						float top = 0f;
						float faceHeight = (float)BaseCanvas.toAlphaValue(children.getContext().getSize());
						if (children.getContext().getSpacing() != 0) {
							// When spacing is set and the scaled size is -1, the face height is
							// added as top, which lifts the result away from the -1 sentinel.
							if (children.getContext().getScaledSize() == -1) {
								top = faceHeight;
							}
						}
						int value = (int)(children.getContext().getScaledSize()
							+ (useCss ? children.getContext().getSpacing() : 0)
							+ top);

						// A value of -1 means no line height and is left out; any other value is
						// raised to at least the face height.
						if (value != -1 && value < faceHeight) {
							value = (int)faceHeight;
						}
						if (value != -1) style += "line-height:" + value + "pt;";

					}
				}

				// Colour, background, size and line height all collect in one style string, which
				// is set only if something was written.
				if (!OZ.isNullOrEmptyText(style)) e2.getAttributes().put("style", style);
			}

			// Each wrapper nests inside the previous one, giving font > b > i > u > s around the
			// content; wrapTag returns p unchanged when no element is needed.
			p = wrapTag(p, parent, children, 4,	"b", useCss);
			p = wrapTag(p, parent, children, 5,	"i", useCss);
			p = wrapTag(p, parent, children, 6,	"u", useCss);
			p = wrapTag(p, parent, children, 7,	"s", useCss);

			// Each script flag adds one more nested level in list order: true adds sup and false
			// adds sub.
			if (!parent.getContext().sameFlags(children.getContext())) {
				ObjectList scripts = children.getContext().getFlags();
				for (int s=0; s<scripts.count();s++) {
					if (((Boolean)scripts.get(s)).booleanValue()) {
						ParserRule e2 = new ParserRule("sup");
						p.getChildNodes().add(e2);
						p = e2;
					} else {
						ParserRule e2 = new ParserRule("sub");
						p.getChildNodes().add(e2);
						p = e2;
					}
				}
			}

    		if (children instanceof ContainerNode) {
    			final ContainerNode node = (ContainerNode)children;
    			// A container with an empty tag name adds no element of its own, so its children
    			// are appended to the current wrapper.
    			if (node.getTagName().length() > 0) {
    				String name = node.getTagName().toLowerCase();
					ParserRule e2 = new ParserRule(name);
					if (name.equals("li")) {
						if (node.index != -1) e2.getAttributes().put("value", String.valueOf(node.index));
						// When the last child is an implicit list item, it is dropped together
						// with its content.
						if (i == parent.getChildCount()-1 && node.isImplicit()) {
							// skip the trailing list item
							continue;
						}
					}
					if (node.getAlignment() != -1) {
						String align = "";
						switch (node.getAlignment()) {
							case 0: align = "center"; break;
							case 1: align = "left"; break;
							case 2: align = "right"; break;
							case 4: align = "justify"; break;
						}
						e2.getAttributes().put("align", align);
					}
    				if (children.getLabel().length() > 0)
	    				e2.getAttributes().put("style", children.getLabel());

					p.getChildNodes().append(e2);
					p = e2;
    			}
    			appendElements(node, root, p, useCss, useAttribs);
    		}
    		else if (children instanceof ReplacedNode) {
    			ReplacedNode image = (ReplacedNode)children;
    			ParserRule e2 = new ParserRule("img");
    			e2.setEndTagged(false);
    			e2.getAttributes().put("src", image.getSource());
    			// Images are added under grandpa rather than p, so they sit outside the wrappers
    			// built for this child. Width and height are formatted with unit code 2.
    			int width = image.getWidth(), height = image.getHeight();
				e2.getAttributes().put("width", HtmlValues.formatLength(2, width));
				e2.getAttributes().put("height", HtmlValues.formatLength(2, height));
				if (children.getLabel().length() > 0)
					e2.getAttributes().put("style", children.getLabel());
    			grandpa.getChildNodes().add(e2);
    		}
    		else if (children instanceof TextNode) {
				appendText((TextNode)children, p);
    		} else if (children instanceof LineBreakElement) {
				// A line break becomes br only when isBreakAllowed is false; an allowed break
				// leaves no markup.
				if (!((LineBreakElement)children).isBreakAllowed()) {
					ParserRule e2 = new ParserRule("br");
					e2.setEndTagged(false);
					p.getChildNodes().append(e2);
				}
    		}

			if ("font".equalsIgnoreCase(p.getTagName()) && p.getChildNodes().isEmpty()) {
				grandpa.getChildNodes().add(p);
			}
    	}// element loop

    }// appendElements

	/**
	 * The text is passed through Entities.encode before it becomes a text node under e.
	 */
	private static void appendText(TextNode t, ParserRule e) {
		String text = t.getText();
		text = Entities.encode(text);
		e.getChildNodes().append(new markup.tree.TextNode(text));
	}

	/**
	 * Maps a style code to the value that is compared between parent and child; primitives come
	 * back boxed so that equals compares values, and codes outside 1 to 9 return null.
	 */
	public static Object getStyleValue(LayoutNode children, int style) {
		switch (style) {
			case 1: return children.getContext().getText();
			case 2: return children.getContext().getSize();
			case 3: return children.getContext().getMax();
			case 4: return children.getContext().isBold();
			case 5: return children.getContext().isItalic();
			case 6: return children.getContext().isUnderline();
			case 7: return children.getContext().isStrike();
			case 8: return children.getContext().getScaledSize();
			case 9: return children.getContext().getExtra();
		}
		return null;
	}

	/**
	 * With useCss this is always false, so every style is written out in full for every child.
	 */
	public static boolean isSameAsParent(ContainerNode parent, LayoutNode children, int style, boolean useCss) {
		return (!useCss && getStyleValue(parent, style).equals(getStyleValue(children, style)));
	}

	/**
	 * Adds the element only when the style differs and the child's value is not false, so a child
	 * that turns bold off gets no b element.
	 */
	public static ParserRule wrapTag(ParserRule p, ContainerNode parent, LayoutNode children, int style, String name, boolean useCss) {
		if (!isSameAsParent(parent, children, style, useCss)) {
			if (getStyleValue(children, style).toString().equals("false")) return p;
			ParserRule e2 = new ParserRule(name);
			p.getChildNodes().append(e2);
			p = e2;
		}
		return p;
	}

	/**
	 * Writes the table attributes, then one tr per row. gridOfElements holds one entry per column
	 * slot, fixed by the first row, with emptyTd filling the extra slots of a colspan.
	 * cellRowspans counts how many more rows each slot stays occupied.
	 */
	public static void appendTable(Table t, ContainerNode root, ParserRule grandpa, boolean useCss) {
		ParserRule p = grandpa;
		if (t.getLabel().length() > 0)
			p.getAttributes().put("style", t.getLabel());
		// Table, row and cell widths and heights are written only when their unit is not 1.
		if (t.getWidthUnit() != 1)
			p.getAttributes().put("width", HtmlValues.formatLength(t.getWidthUnit(), t.getWidth()));
		if (t.getHeightUnit() != 1)
			p.getAttributes().put("height", HtmlValues.formatLength(t.getHeightUnit(), t.getHeight()));
		if (t.isBorderWidthSet())
			p.getAttributes().put("bgcolor", HtmlValues.toHexColor(t.getBorderWidth()));
		if (t.getCellSpacing() > 0)
			p.getAttributes().put("border", HtmlValues.formatNumber(t.getCellSpacing()));
		// Border colours are written only when they differ from black, or, for light and dark,
		// from the main border colour; cellpadding and cellspacing are always written.
		if (t.getBorderStyle() != OZ.rgb(0,0,0))
			p.getAttributes().put("bordercolor", HtmlValues.toHexColor(t.getBorderStyle()));
		if (t.getLayer() != t.getBorderStyle())
			p.getAttributes().put("bordercolorlight", HtmlValues.toHexColor(t.getLayer()));
		if (t.getColumns() != t.getBorderStyle())
			p.getAttributes().put("bordercolordark", HtmlValues.toHexColor(t.getColumns()));
		p.getAttributes().put("cellpadding", HtmlValues.formatNumber(t.getScale()));
		p.getAttributes().put("cellspacing", HtmlValues.formatNumber(t.getSize().width));
		if (t.getDepth() != 0)
			p.getAttributes().put("rules", HtmlValues.rulesName(t.getDepth()));
		// frame is written only when the value differs from the fixed default 15790095.
		if (t.getBackgroundColor() != 15790095)
			p.getAttributes().put("frame", HtmlValues.frameName(t.getBackgroundColor()));

		ObjectList gridOfElements = new ObjectList(ParserRule.class);
		ObjectList cellRowspans = new ObjectList(Integer.class);
		ParserRule emptyTd = new ParserRule("td");

		for (int j = 0; j < t.getRowCount(); j++) {
			TableRow r = t.getRow(j);
			ParserRule tr = new ParserRule("tr");
			if (r.getCssClass().length() > 0)
				tr.getAttributes().put("style", r.getCssClass());
			if (r.getWidthUnit() != 1)
				tr.getAttributes().put("height", HtmlValues.formatLength(r.getWidthUnit(), r.getWidth()));
			if (r.isBorderWidthSet())
				tr.getAttributes().put("bgcolor", HtmlValues.toHexColor(r.getBorderWidth()));

			p.getChildNodes().add(tr);

			// For later rows, count the columns this row covers: the sum of its colspans plus the
			// slots still held by rowspans from above.
			if (j != 0) {
				int colspans = 0;
				for (int k = 0; k < r.getCellCount(); k++) {
					colspans += r.getCell(k).getColSpan();
				}

				for (int m = 0; m < cellRowspans.size(); m++) {
					if (((Integer)cellRowspans.getAt(m)).intValue() > 0) {
						colspans++;
					}
				}

				// this row has shorter empty space than above one
				// this means rowspan(s) must have been added
				if (colspans < gridOfElements.size()) {
					int x = 0;
					// Walk the free slots against this row's cells. Matching colspans advance
					// both; a mismatch extends the cell above by one row and counts that slot as
					// covered. Example: if the cell above spans 2 columns and this row's next cell
					// spans 1, the rowspan goes from 1 (absent) to 2, and its slot is held for one
					// more row.
					for (int i=0; colspans < gridOfElements.size() && x < r.getCellCount() && i < cellRowspans.size(); ) {
						if (((Integer)cellRowspans.getAt(i)).intValue() > 0) {
							i++;
							continue;
						}

						ParserRule orig = (ParserRule)gridOfElements.getAt(i);
						// Placeholder slots of a colspan are skipped, so only the cell that owns
						// them is compared.
						if (orig == emptyTd) {
							i++;
							continue;
						}

						BorderStyle c = r.getCell(x);

						String tmpColspan = (String)orig.getAttributes().get("colspan");
						int colspan = OZ.isNullOrEmpty(tmpColspan) ?
							1 : (int)OZ.parseDoubleLenient(tmpColspan);

						String tmpRowspan = (String)orig.getAttributes().get("rowspan");
						int rowspan = OZ.isNullOrEmpty(tmpRowspan) ?
							1 : (int)OZ.parseDoubleLenient(tmpRowspan);

						if (colspan == c.getColSpan()) {
							i++;
							x++;
						} else {
							orig.getAttributes().remove("rowspan");
							orig.getAttributes().put("rowspan",
								HtmlValues.formatNumber(rowspan+1d));
							cellRowspans.setAt(i, Integer.valueOf(1));
							colspans++;
						}
					}
				} else if (colspans > gridOfElements.size()) {
				}
			}

			// i is the slot cursor for this row and carries over from one cell to the next.
			int i = 0;

			for (int k = 0; k < r.getCellCount(); k++) {
				BorderStyle c = r.getCell(k);
				ParserRule td = new ParserRule("td");

				// Cells flagged hidden become th; the header-cell handler sets that flag.
				if (c.isHidden()) {
					td.setTagName("th");
				}

				if (c.getStyleText().length() > 0)
					td.getAttributes().put("style", c.getStyleText());

				if (!c.isVisible())
					td.getAttributes().put("nowrap", "true");

				if (c.getWidthUnit() != 1)
					td.getAttributes().put("width", HtmlValues.formatLength(c.getWidthUnit(), c.getWidth()));

				if (c.getHeightUnit() != 1)
					td.getAttributes().put("height", HtmlValues.formatLength(c.getHeightUnit(), c.getHeight()));

				if (c.getColSpan() > 1)
					td.getAttributes().put("colspan", HtmlValues.formatNumber((double)c.getColSpan()));

				if (c.getRowSpan() > 1)
	    			td.getAttributes().put("rowspan", HtmlValues.formatNumber((double)c.getRowSpan()));

	    		if (c.isSet())
	    			td.getAttributes().put("bgcolor", HtmlValues.toHexColor(c.getZIndex()));

				if (c.getOffset() != -1)
					td.getAttributes().put("align", HtmlValues.textAlignName(c.getOffset()));

				if (c.getIndent() != 0)
					td.getAttributes().put("valign", HtmlValues.verticalAlignName(c.getIndent()));

	    		// Cell content is exported into its own fragment with useAttribs turned off.
	    		if (c.getElement() != null) {
	    			ElementFragment p2 = new ElementFragment();
					appendElements(c.getElement(), root, p2, useCss, false);
					td.getChildNodes().add(p2);
	    		}

	    		tr.getChildNodes().add(td);

				// Slots still held from above are skipped, each using up one of its remaining
				// rows; the cell then takes the next free slot plus colspan-1 placeholders.
				// Example: a first row of A (rowspan 2) and B gives counters [1, 0]. A second row
				// with one cell C skips slot 0, dropping its counter to 0, and lands in slot 1.
				if (j != 0) {
					for (;i < gridOfElements.size();) {
						int span = ((Integer)cellRowspans.getAt(i)).intValue();
						if (span > 0) {
							// is empty space, now occupied by prev row
							cellRowspans.setAt(i, Integer.valueOf(span-1));
							i++;
						} else {
							gridOfElements.setAt(i, td);

							int rowspan = c.getRowSpan() - 1;
							cellRowspans.setAt(i, Integer.valueOf(rowspan));

							i++;
							for (int m=0; m < c.getColSpan()-1;m++) {
								gridOfElements.setAt(i, emptyTd);
								cellRowspans.setAt(i, Integer.valueOf(rowspan));
								i++;
							}

							// After the last cell, slots to its right that are still held from
							// above also use up this row.
							if (k == r.getCellCount()-1) {
								for (int m=i;m<gridOfElements.count();m++) {
									span = ((Integer)cellRowspans.getAt(m)).intValue();
									if (span > 0) {
										cellRowspans.setAt(m, Integer.valueOf(span-1));
									}
								}
							}
							break;
						}
					}
				// first row
				} else {
					// The first row builds the slot list: each td, then colspan-1 placeholders,
					// all sharing the cell's remaining rowspan.
					gridOfElements.add(td);
					int rowspan = c.getRowSpan() - 1;
					cellRowspans.add(Integer.valueOf(rowspan));
					// add this td.colspan=n times
					for (int m=0; m < c.getColSpan()-1; m++) {
						gridOfElements.add(emptyTd);
						cellRowspans.add(Integer.valueOf(rowspan));
					}
				}

			}// cell loop
		}// row loop
	}// table

}
