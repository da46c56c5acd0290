/*
 * Builds the markup.tree element tree as the listener of oz.html.parse.HtmlParser. Each onNode
 * call gets one token and the open-element stack, whose index 0 holds the root. The rest of the
 * state lives in the parser: the getTokens list is the active formatting list, with scope tags
 * acting as markers; getExtraNodes returns a second list; and getPosition/setPosition hold the
 * integer insertion mode. For each token, onNode reopens closed formatting elements, then attaches
 * or closes elements, then rewrites the mode.
 */
package markup.tree;

import java.util.Set;

import app.core.ObjectList;
import app.core.StringMap;
import oz.html.parse.HtmlParser;
import oz.html.parse.ParseListener;
import oz.html.parse.TagNode;
import oz.html.parse.HtmlNode;

class HtmlTreeBuilder implements ParseListener {
	/**
	 * These are sets of upper-case tag names, and only the presence of a key matters. Every helper
	 * upper-cases its argument before the lookup, so the checks ignore case. Scope tags also serve
	 * as markers in the active formatting list.
	 */
	private static StringMap voidTags, formattingTags, scopeTags, specialTags,
			paragraphTags, adoptionAgencyTags, headingTags;

	static {
		voidTags = new StringMap();
		String a[] = { "AREA", "BASE", "BASEFONT", "BR", "COL", "FRAME", "HR",
				"IMG", "INPUT", "ISINDEX", "LINK", "META", "PARAM" };
		for (int i = 0; i < a.length; i += 1)
			voidTags.put(a[i], 0);

		formattingTags = new StringMap();
		String b[] = { "A", "B", "BIG", "CODE", "EM", "FONT", "I", "NOBR", "S",
				"SMALL", "STRIKE", "STRONG", "TT", "U" };
		for (int i = 0; i < b.length; i += 1)
			formattingTags.put(b[i], 0);
		scopeTags = new StringMap();
		String c[] = { "APPLET", "OBJECT", "MARQUEE", "TEMPLATE", "TD", "TH",
				"CAPTION" };
		for (int i = 0; i < c.length; i += 1) {
			scopeTags.put(c[i], 0);
		}
		specialTags = new StringMap();
		String d[] = { "ADDRESS", "APPLET", "AREA", "ARTICLE", "ASIDE",
				"BASE", "BASEFONT", "BGSOUND", "BLOCKQUOTE", "BODY", "BR",
				"BUTTON", "CAPTION", "CENTER", "COL", "COLGROUP", "DD",
				"DETAILS", "DIR", "DIV", "DL", "DT", "EMBED", "FIELDSET",
				"FIGCAPTION", "FIGURE", "FOOTER", "FORM", "FRAME", "FRAMESET",
				"H1", "H2", "H3", "H4", "H5", "H6", "HEAD", "HEADER", "HGROUP",
				"HR", "HTML", "IFRAME", "IMG", "INPUT", "KEYGEN", "LI", "LINK",
				"LISTING", "MAIN", "MARQUEE", "MENU", "META", "NAV", "NOEMBED",
				"NOFRAMES", "NOSCRIPT", "OBJECT", "OL", "P", "PARAM",
				"PLAINTEXT", "PRE", "SCRIPT", "SECTION", "SELECT", "SOURCE",
				"STYLE", "SUMMARY", "TABLE", "TBODY", "TD", "TEMPLATE",
				"TEXTAREA", "TFOOT", "TH", "THEAD", "TITLE", "TR", "TRACK",
				"UL", "WBR", "XMP" };

		for (int i = 0; i < d.length; i += 1) {
			specialTags.put(d[i], 0);
		}
		paragraphTags = new StringMap();
		String e[] = { "ADDRESS", "ARTICLE", "ASIDE", "BLOCKQUOTE", "CENTER",
				"DETAILS", "DIALOG", "DIR", "DIV", "DL", "FIELDSET",
				"FIGCAPTION", "FIGURE", "FOOTER", "HEADER", "HGROUP", "MAIN",
				"MENU", "NAV", "OL", "P", "SECTION", "SUMMARY", "UL", "H1",
				"H2", "H3", "H4", "H5", "H6", "FORM", "LI" };
		for (int i = 0; i < e.length; i += 1) {
			paragraphTags.put(e[i], 0);
		}
		adoptionAgencyTags = new StringMap();
		String f[] = { "A", "B", "BIG", "CODE", "EM", "FONT", "I", "NOBR", "S",
				"SMALL", "STRIKE", "STRONG", "TT", "U" };
		for (int i = 0; i < f.length; i += 1) {
			adoptionAgencyTags.put(f[i], 0);
		}
		headingTags = new StringMap();
		String g[] = { "H1", "H2", "H3", "H4", "H5", "H6" };
		for (int i = 0; i < g.length; i += 1) {
			headingTags.put(g[i], 0);
		}
	}

	public HtmlTreeBuilder() {
	}

	/**
	 * Trims the active formatting list, then may append to it. i counts the entries after the last
	 * scope marker, or the whole list when there is no marker; at three or more, the earliest of
	 * them is deleted. Example: [TD, B, I, U] stops at TD with i = 3 and deletes index 4 - 3 = 1,
	 * which is B. The trim happens even when the element is not added. Only formatting or scope
	 * tags are appended, and the return value reports whether that happened.
	 */
	private boolean addActiveFormatting(HtmlParser parser, ParserRule element) {
		ObjectList openStack = parser.getTokens();
		if (!openStack.isEmpty()) {
			int i = 0;
			for (i = 0; i < openStack.size(); i += 1) {
				ParserRule e = (ParserRule) openStack.get((openStack.size() - 1)
						- i);
				if (isScope(e.getTagName())) {
					break;
				}
			}
			// three or more entries after the last scope marker: drop the earliest one
			if (i >= 3) {
				if (i == openStack.size()) {
					openStack.delete(0);
				} else {
					openStack.delete(openStack.size() - i);
				}
			}
		}
		String name = element.getTagName();
		if (isFormatting(name) || isScope(name)) {
			openStack.append(element);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reopens active entries that are no longer on the open stack. If the last entry is a marker
	 * or is still open, nothing happens. Otherwise the walk back stops at the first entry after
	 * the nearest marker or open entry, or at index 0. Each entry from there on is cloned, nested
	 * under the previous clone (the first one under the current top), pushed, and swapped into the
	 * list. Example: active [B, I] with stack [doc, P] gives P > B' > I'.
	 */
	private void reconstructFormatting(HtmlParser parser, ObjectList openStack) {
		ObjectList active = parser.getTokens();
		if (active.isEmpty())
			return;
		int i = active.size() - 1;
		ParserRule entry = (ParserRule) active.get(i);
		if (isScope(entry.getTagName()) || openStack.indexOf(entry) >= 0)
			return;
		while (i > 0) {
			i -= 1;
			entry = (ParserRule) active.get(i);
			if (isScope(entry.getTagName()) || openStack.indexOf(entry) >= 0) {
				i += 1;
				entry = (ParserRule) active.get(i);
				break;
			}
		}
		ParserRule copy = cloneElement(entry);
		ParserRule top = (ParserRule) openStack.get(openStack.size() - 1);
		copy.setParent(top);
		top.getChildNodes().append(copy);
		openStack.add(copy);
		active.set(i, copy);
		while (i < active.size() - 1) {
			i += 1;
			copy = cloneElement((ParserRule) active.get(i));
			top = (ParserRule) openStack.get(openStack.size() - 1);
			copy.setParent(top);
			top.getChildNodes().append(copy);
			openStack.add(copy);
			active.set(i, copy);
		}
	}

	/**
	 * Removes active entries from the end up to and including the nearest scope marker. Index 0 is
	 * never tested, so when there is no marker the list is emptied. Example: [B, TD, I] leaves
	 * [B].
	 */
	private void clearToScope(HtmlParser parser) {
		ParserRule element = null;

		ObjectList openStack = parser.getTokens();
		if (openStack.isEmpty())
			return;
		int i = openStack.size() - 1;

		while (i > 0) {
			element = (ParserRule) openStack.get(i);
			if (isScope(element.getTagName())) {
				break;
			} else {
				i -= 1;
			}
		}
		while (openStack.size() > i) {
			openStack.removeLast();
		}
	}

	/**
	 * Closes a formatting element from its end tag while keeping elements opened inside it. If the
	 * top element has the tag's name and is not in the active list, it is simply popped. Otherwise
	 * up to eight rounds each find the latest active entry with that name before a marker, along
	 * with its stack index. The rounds stop if that entry is absent, not open, or sits at the root
	 * slot.
	 */
	private void runAdoptionAgency(HtmlParser parser, HtmlNode token,
			ObjectList openStack) {
		ParserRule element = null;
		ParserRule furthestBlock = null;
		ParserRule formatting = null;
		ParserRule node = null;
		ParserRule commonAncestor = null;

		ObjectList active = parser.getTokens();
		String tag = ((TagNode) token).getName().toUpperCase();
		int index = -1;
		int formattingIdx = -1;
		int furthestBlockIdx = -1;
		element = (ParserRule) openStack.get(openStack.size() - 1);
		if (tag.equalsIgnoreCase(element.getTagName())) {
			if (active.indexOf(element) < 0) {
				if (openStack.size() > 1)
					openStack.pop();
				return;
			}
		}

		for (int outerCycles = 0; outerCycles < 8; outerCycles += 1) {
			// find the formatting element
			formatting = null;
			formattingIdx = -1;
			furthestBlock = null;
			furthestBlockIdx = -1;
			for (int i = active.size() - 1; i >= 0; i -= 1) {
				ParserRule e = (ParserRule) active.get(i);

				String name = e.getTagName();
				if (tag.equalsIgnoreCase(name)) {
					formatting = e;
					index = openStack.indexOf(formatting);
					formattingIdx = i;
					break;
				} else if (isScope(name)) {
					break;
				}
			}
			if (formatting == null || index < 1) {
				break;
			}
			// find furthestBlock
			for (int i = openStack.size() - 1; i >= index + 1; i -= 1) {
				ParserRule e = (ParserRule) openStack.get(i);
				String name = e.getTagName();
				if (isSpecial(name)) {
					furthestBlock = e;
					furthestBlockIdx = i;
					break;
				}
			}
			// furthestBlock is the special element nearest the top above the formatting element,
			// because the scan runs downward and keeps the first hit. When there is none, popping
			// through the formatting element ends the rounds.
			if (furthestBlock == null) {
				// pop all elements up to and including the
				// formatting element
				while (openStack.size() > index) {
					openStack.pop();
				}
				active.removeAt(formattingIdx);
				break;
			}

			// The inner loop walks down from the furthest block. Each opener that is still active
			// is replaced in both lists by a clone appended under commonAncestor, and the chain
			// built so far moves into that clone. Openers that are not active are dropped from the
			// stack.
			commonAncestor = (ParserRule) openStack.get(index - 1);
			node = furthestBlock;
			ParserRule lastNode = furthestBlock;
			int innerCycles = 0;
			while (true) {
				innerCycles += 1;
				furthestBlockIdx -= 1;
				ParserRule opener = (ParserRule) openStack
						.get(furthestBlockIdx);
				if (opener == formatting)
					break;

				if (active.indexOf(opener) >= 0) {
					if (innerCycles > 3) {
						active.removeAt(active.indexOf(opener));
					}
					ParserRule foster = cloneElement(opener);
					foster.setParent(commonAncestor);
					commonAncestor.getChildNodes().append(foster);
					int fIdx = active.indexOf(opener);
					active.set(fIdx, foster);
					openStack.set(furthestBlockIdx, foster);
					opener = foster;
					if (lastNode == furthestBlock) {
						active.insert(fIdx + 1, formatting);
						active.removeAt(formattingIdx);
						formattingIdx = active.indexOf(formatting);
					}
					lastNode.getParent().getChildNodes().remove(lastNode);

					opener.getChildNodes().append(lastNode);
					lastNode.setParent(opener);
					lastNode = opener;

				} else {
					openStack.removeAt(openStack.indexOf(opener));
					opener = null;
				}
			}

			lastNode.getParent().getChildNodes().remove(lastNode);
			commonAncestor.getChildNodes().append(lastNode);
			lastNode.setParent(commonAncestor);

			// A new element built from the end token takes all of the furthest block's children
			// and becomes its only child. It then replaces the formatting element in the active
			// list, and on the stack it sits just above the furthest block. Example <b>1<p>2</b>3:
			// the stack is [doc, B, P]; P moves to doc and its text goes into B', giving doc >
			// B(1), P > B'(2) and stack [doc, P, B']. The next round finds no special element
			// above B' and pops it, so 3 lands in P.
			node = createElement(token);
			node.setParent(furthestBlock);
			while (!furthestBlock.getChildNodes().isEmpty()) {
				Object child = furthestBlock.getChildNodes().removeFirst();
				if (child instanceof ParserRule) {
					ParserRule el = (ParserRule) child;
					el.setParent(node);
					node.getChildNodes().append(el);
					continue;
				} else if (child instanceof TextNode) {
					TextNode tn = (TextNode) child;
					tn.setParent(node);
					node.getChildNodes().append(tn);
					continue;
				}
			}

			furthestBlock.getChildNodes().append(node);

			active.set(formattingIdx, node);

			openStack.removeAt(index);
			openStack.insert(openStack.indexOf(furthestBlock) + 1, node);
		}
	}

	// insertion mode numbers as used by HtmlParser
	private void resetInsertionMode(HtmlParser parser, ObjectList openStack) {
		// Walks the stack from the top down to index 1 and takes the mode of the first element
		// that a case names; an unmatched element moves the walk one slot lower. At index 1,
		// anything unmatched, TD and TH included, gives 6, and so does a stack holding only the
		// root. SELECT gives 16 if a TABLE lies below it before any TEMPLATE, and 15 otherwise;
		// TEMPLATE keeps the current mode. Example: [doc, TABLE, TR, TD, B] skips B and yields 14
		// from TD.
		int i = openStack.size() - 1;
		int position = 6;
		boolean done = true;
		while (done) {
			done = false;
			if (i < 1)
				break;
			boolean last = i == 1;
			ParserRule e = (ParserRule) openStack.get(i);
			String name = e.getTagName().toUpperCase();

			if ("SELECT".equalsIgnoreCase(name)) {
				position = 15;
				if (!last) {
					int fIdx = openStack.indexOf(e);
					while (fIdx > 1) {
						fIdx -= 1;
						ParserRule ancestor = (ParserRule) openStack.get(fIdx);
						if ("TEMPLATE".equalsIgnoreCase(ancestor.getTagName())) {
							break;
						}
						if ("TABLE".equalsIgnoreCase(ancestor.getTagName())) {
							position = 16;
							break;
						}
					}
				}

			} else if (!last
					&& ("TD".equalsIgnoreCase(name) || "TH"
							.equalsIgnoreCase(name))) {
				position = 14;
			} else if ("TR".equalsIgnoreCase(name)) {
				position = 13;
			} else if ("TBODY".equalsIgnoreCase(name)
					|| "THEAD".equalsIgnoreCase(name)
					|| "TFOOT".equalsIgnoreCase(name)) {
				position = 12;
			} else if ("CAPTION".equalsIgnoreCase(name)) {
				position = 10;
			} else if ("COLGROUP".equalsIgnoreCase(name)) {
				position = 11;
			} else if ("TABLE".equalsIgnoreCase(name)) {
				position = 8;
			} else if ("TEMPLATE".equalsIgnoreCase(name)) {
				position = parser.getPosition();
			} else if ("HEAD".equalsIgnoreCase(name)) {
				position = 3;
			} else if ("BODY".equalsIgnoreCase(name)) {
				position = 6;
			} else if ("FRAMESET".equalsIgnoreCase(name)) {
				position = 19;
			} else if ("HTML".equalsIgnoreCase(name)) {
				position = 2;
			} else if (last) {
				position = 6;
			} else {
				done = true;
				i -= 1;
			}
		}
		parser.setPosition(position);
	}

	/**
	 * Called only in mode 8. It finds the topmost TEMPLATE and TABLE above the root. A template
	 * newer than any table gets the element appended; with no table the element goes to the root.
	 * Otherwise the element is inserted just before the table in the table's parent, or appended
	 * to the element below the table when the table has no parent. Example: <table><b> gives doc >
	 * B, TABLE. It returns false, leaving normal insertion to the caller, when only the root is
	 * open or the table is missing from its parent's children.
	 */
	private boolean insertInAppropriatePlace(HtmlParser parser,
			ParserRule element, ObjectList openStack) {

		if (openStack.size() < 2)
			return false;
		ParserRule template = null;
		ParserRule table = null;
		ParserRule target = null;
		int posTemplate = -1;
		int posTable = -1;
		int pos = -1;
		for (int i = (openStack.size() - 1); i > 0 && (template == null || table == null); i -= 1) {
			ParserRule current = (ParserRule) openStack.get(i);
			if ("TEMPLATE".equalsIgnoreCase(current.getTagName())) {
				if (template == null) {
					template = current;
					posTemplate = i;
				}
			} else if ("TABLE".equalsIgnoreCase(current.getTagName())) {
				if (table == null) {
					table = current;
					posTable = i;
				}
			}
		}
		pos = -1;
		if (template != null && (table == null || posTable < posTemplate)) {
			target = template;
			pos = target.getChildNodes().size();
		} else if (table == null) {
			target = (ParserRule) openStack.get(0);
			pos = target.getChildNodes().size();
		} else if (table.getParent() != null) {
			target = table.getParent();
			pos = target.getChildNodes().indexOf(table);
		} else {
			target = (ParserRule) openStack.get(posTable - 1);
			pos = target.getChildNodes().size();
		}
		if (target == null || pos == -1)
			return false;
		target.getChildNodes().insertAt(pos, element);
		element.setParent(target);
		if (element.getEndTagged()) {
			// elements with an end tag stay open
			openStack.add(element);
			addActiveFormatting(parser, element);
		}
		return true;
	}

	/**
	 * Pops entries off the end of the getExtraNodes list until one is still on the open stack
	 * (returns true) or the list is empty (returns false). The pops change that list itself.
	 */
	private boolean hasFormattingInStack(HtmlParser parser, ObjectList openStack) {
		ObjectList active = parser.getExtraNodes();
		while (!active.isEmpty()) {
			ParserRule entry = (ParserRule) active.last();
			if (openStack.indexOf(entry) >= 0)
				return true;
			else
				active.pop();
		}
		return false;
	}

	/**
	 * The mode is read once into position, so switching it from 11 to 8 affects only this call. At
	 * the end the stored mode becomes 6 if hasFormattingInStack returned true or a mode-8
	 * insertion succeeded; otherwise it is whatever resetInsertionMode derives. Type 1 tokens are
	 * handled as tags and type 2 as text; any other type only updates the mode.
	 */
	public void onNode(HtmlParser parser, HtmlNode token, Object arg) {
		ObjectList openStack = (ObjectList) arg;

		ParserRule element = null;
		// Runs before every token, text included, so reopened elements become the parent of
		// whatever this token adds.
		reconstructFormatting(parser, openStack);
		int position = parser.getPosition();

		// when set, the insertion mode goes back to 'in body' at the end
		boolean formatting = hasFormattingInStack(parser, openStack);

		switch (token.getType()) {
		case 1:
			TagNode tag = (TagNode) token;
			String tagname = null;
			if (tag.isStartTag()) {
				element = createElement(token);
				// In mode 11 a COL start tag is kept void and attached normally. Any other start
				// tag pops the top and is then handled as in mode 8.
				if (position == 11) {

					if ("COL".equalsIgnoreCase(element.getTagName())) {
						element.setEndTagged(false);
					} else {
						openStack.pop();
						position = 8;
					}
				}
				// In mode 8 the listed tags take the normal path. Any other tag goes to
				// insertInAppropriatePlace, and a successful insert ends the token.
				if (position == 8) {
					tagname = element.getTagName();
					if ("CAPTION".equalsIgnoreCase(tagname)
							|| "COLGROUP".equalsIgnoreCase(tagname)
							|| "COL".equalsIgnoreCase(tagname)
							|| "TBODY".equalsIgnoreCase(tagname)
							|| "TFOOT".equalsIgnoreCase(tagname)
							|| "THEAD".equalsIgnoreCase(tagname)
							|| "TD".equalsIgnoreCase(tagname)
							|| "TH".equalsIgnoreCase(tagname)
							|| "TR".equalsIgnoreCase(tagname)
							|| "TABLE".equalsIgnoreCase(tagname)
							|| "STYLE".equalsIgnoreCase(tagname)
							|| "SCRIPT".equalsIgnoreCase(tagname)
							|| "TEMPLATE".equalsIgnoreCase(tagname)
							|| "INPUT".equalsIgnoreCase(tagname)
							|| "FORM".equalsIgnoreCase(tagname))

					{
						// nothing

					} else {
						boolean inserted = insertInAppropriatePlace(parser,
								element, openStack);
						formatting = formatting || inserted;
						if (inserted)
							break;
					}
				}
				// fix tag sequence
				if (isParagraphTag(element.getTagName())) {
					// Block start tags, P itself included, first close an open P. The search stops
					// at closesParagraph tags, and a P that is found is popped along with
					// everything above it. Example: [doc, P, B] followed by DIV pops to [doc], so
					// DIV becomes a sibling of P.
					int pos = -1;
					for (int i = openStack.count() - 1; i > 0; i -= 1) {
						ParserRule current = (ParserRule) openStack.get(i);
						tagname = current.getTagName();
						if ("P".equalsIgnoreCase(tagname)) {
							pos = i;
							break;
						}
						if (closesParagraph(tagname)) {
							break;
						}
					}
					if (pos > 0) {
						while (openStack.count() > pos) {
							openStack.pop();
						}
					}
				}

				if (isLiPair(
						(ParserRule) openStack.get(openStack.size() - 1), element)) {
					// A new LI replaces the old one as its sibling only when the top itself is an
					// LI. If other elements are open inside that LI, the new one nests instead.
					ParserRule parent = ((ParserRule) openStack.get(openStack
							.size() - 1)).getParent();
					parent.getChildNodes().add(element);
					element.setParent(parent);
					openStack.pop();
					openStack.add(element);
				} else {
					ParserRule target = (ParserRule) openStack.get(openStack
							.size() - 1);
					target.getChildNodes().add(element);
					element.setParent(target);
					openStack.add(element);
				}
				if (!((ParserRule) openStack.get(openStack.size() - 1))
						.getEndTagged()) {
					// Void elements are popped right after being pushed, so they never stay open
					// and never reach the active list.
					if (openStack.size() > 1)
						openStack.pop();
					break;
				} else {
					addActiveFormatting(
							parser,
							(ParserRule) openStack.get(openStack.size() - 1));
				}
				break;
			} else if (tag.isEndTag()) {
				String tag2 = tag.getName().toUpperCase();
				// In mode 14 a TD or TH end tag pops through the nearest open cell with that name,
				// then clears the active list through its last marker.
				if (position == 14
						&& ("TD".equalsIgnoreCase(tag2) || "TH"
								.equalsIgnoreCase(tag2))) {
					// close the cell
					int pos = -1;

					for (int i = openStack.count() - 1; i > 0; i -= 1) {
						ParserRule current = (ParserRule) openStack.get(i);
						if (tag2.equalsIgnoreCase(current.getTagName())) {
							pos = i;
							break;
						}
					}
					if (pos > 0) {
						while (openStack.count() > pos) {
							openStack.pop();
						}
					}
					clearToScope(parser);
					break;
				} else if ("P".equalsIgnoreCase(tag2)) {
					int pos = -1;
					for (int i = openStack.count() - 1; i > 0; i -= 1) {
						ParserRule current = (ParserRule) openStack.get(i);
						tagname = current.getTagName();

						if ("P".equalsIgnoreCase(tagname)) {
							pos = i;
							break;
						}
						if (closesParagraph(tagname)) {
							break;
						}
					}
					if (pos > 0) {
						while (openStack.count() > pos) {
							openStack.pop();
						}
						break;
					} else {
						// no open paragraph: add an element for the stray end tag
						element = createElement(token);
						// The element is attached but not pushed. P is not void, so it prints as
						// <P></P>.
						element.setParent((ParserRule) openStack.get(openStack
								.size() - 1));
						element.getParent().getChildNodes().add(element);
						break;
					}
				} else if ("BR".equalsIgnoreCase(tag2)) {
					element = createElement(token);
					element.setParent((ParserRule) openStack
							.get(openStack.size() - 1));
					element.getParent().getChildNodes().add(element);
					break;
				} else if (isHeading(tag2)) {
					// Any heading end tag closes the nearest open heading of any level; for
					// example, </h2> closes an open H3.
					int pos = -1;
					for (int i = openStack.count() - 1; i > 0; i -= 1) {
						ParserRule current = (ParserRule) openStack.get(i);
						tagname = current.getTagName();
						if (isHeading(tagname)) {
							pos = i;
							break;
						}
					}
					if (pos > 0) {
						while (openStack.count() > pos) {
							openStack.pop();
						}
					}

					break;
				} else if (isAdoptionAgencyTag(tag2)) {
					runAdoptionAgency(parser, token, openStack);
					break;
				}
				// Other end tags pop through the nearest open element with the same name. A
				// non-matching special element ends the search with nothing popped; for example,
				// [doc, SPAN, DIV] with </span> stops at DIV.
				for (int i = openStack.count() - 1; i > 0; i -= 1) {
					ParserRule current = (ParserRule) openStack.get(i);
					tagname = current.getTagName();
					if (tag2.equalsIgnoreCase(tagname)) {
						int pos = i;
						while (openStack.count() > pos) {
							openStack.pop();
						}
						break;
					} else {
						if (isSpecial(tagname)) {
							break;
						}
					}
				}
			}
			break;
		case 2:
			ParserRule current = (ParserRule) openStack.get(openStack.size() - 1);
			String s = token.getText();
			TextNode node = new TextNode(s);
			current.getChildNodes().add(node);
			break;
		}
		if (formatting) {
			parser.setPosition(6);
		} else {
			resetInsertionMode(parser, openStack);
		}
	}

	/**
	 * Compares against upper-case "LI", which matches because createElement and cloneElement
	 * upper-case tag names. A ParserRule built directly with "li" would not pair.
	 */
	public static boolean isLiPair(ParserRule current, ParserRule element) {
		String tagname = current.getTagName();
		return tagname.equals("LI") && element.getTagName().equals("LI");
	}

	private static boolean isNonVoid(String tagname) {
		return !voidTags.containsKey(tagname.toUpperCase());
	}

	private static boolean isFormatting(String tagname) {
		return formattingTags.containsKey(tagname.toUpperCase());
	}

	private static boolean isScope(String tagname) {
		return scopeTags.containsKey(tagname.toUpperCase());
	}

	private static boolean isSpecial(String tagname) {
		return specialTags.containsKey(tagname.toUpperCase());
	}

	private static boolean isParagraphTag(String tagname) {
		return paragraphTags.containsKey(tagname.toUpperCase());
	}

	private static boolean isAdoptionAgencyTag(String tagname) {
		return adoptionAgencyTags.containsKey(tagname.toUpperCase());
	}

	private static boolean isHeading(String tagname) {
		return headingTags.containsKey(tagname.toUpperCase());
	}

	/**
	 * These tags bound the open-P searches: scope tags, OL, LI and BUTTON. As a result, a block
	 * tag inside a table cell or an OL item does not close a P opened outside it.
	 */
	private static boolean closesParagraph(String tagname) {
		if (scopeTags.containsKey(tagname.toUpperCase())) {
			return true;
		}
		if ("OL".equalsIgnoreCase(tagname) || "LI".equalsIgnoreCase(tagname)
				|| "BUTTON".equalsIgnoreCase(tagname)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null unless the token type is 1. Tag names are upper-cased and attribute keys
	 * lower-cased, and the other lookups in this class rely on that.
	 */
	private static ParserRule createElement(HtmlNode token) {
		if (token.getType() != 1)
			return null;
		TagNode tag = (TagNode) token;
		String tagname = tag.getName().toUpperCase();
		ParserRule element = new ParserRule(tagname);
		element.setEndTagged(isNonVoid(tagname));
		String k = "";
		for (String key : (Set<String>) tag.getAttributes().keySet()) {
			element.getAttributes().put(key.toLowerCase(),
					tag.getAttributes().get(key));
		}
		return element;
	}

	/**
	 * Copies only the tag name and the attributes, with keys lower-cased, into a new element.
	 * Children and parent are left unset for the caller to attach, and endTagged is recomputed
	 * from the void set.
	 */
	private static ParserRule cloneElement(ParserRule element) {
		String tagname = element.getTagName().toUpperCase();

		ParserRule newElement = new ParserRule(tagname);
		newElement.setEndTagged(isNonVoid(tagname));

		String k = "";
		for (String key : (Set<String>) element.getAttributes().keySet()) {
			newElement.getAttributes().put(key.toLowerCase(),
					element.getAttributes().get(key));
		}

		return newElement;
	}
}
