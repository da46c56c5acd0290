/*
 * Splits an HTML string into a flat sequence of nodes and hands each one to a ParseListener as it
 * is found; the parser itself builds no tree. parse runs parseInput, which scans with a local
 * index and on each pass tries text, then a tag, then a comment, and each matcher fills one shared
 * Match. Accepted tags become type 1 nodes. Text runs and tags that isTagStart rejects become type
 * 2, and comments type 3, all built by createNode. Set the source and options before calling
 * parse.
 */
package oz.html.parse;

import app.core.OZ;
import app.core.ObjectList;
import markup.tree.ParserRule;

public class HtmlParser {

	private String source;
	private boolean trimming;
	private ParseListener listener;
	private boolean decodeEntities;
	private ObjectList tokens;
	private ObjectList extraNodes;
	private int position;

	/**
	 * Worked trace with trimming on: "  <p>Hi</p>" becomes "<p>Hi</p>". Pass one matches the tag
	 * "<p>" (i=3), and pass two matches the text "Hi" (i=5) and then the tag "</p>" (i=9). Pass
	 * three matches nothing, which ends the loop.
	 */
	private void parseInput(Object extra) {
		String afterhtml = source;

		int i = 0;
		Match match = new Match();
		boolean bAtLeastOneMatched = true;

		if (trimming)
			afterhtml = afterhtml.trim();

		// Skip <!DOCTYPE ...> element.
		if (OZ.compareIgnoreCase(OZ.left(afterhtml, 5), "<!DOC") == 0) {
			int offs = afterhtml.indexOf(">");

			if (offs >= 0)
				i = offs + 1;
		}

		// The loop stops after a pass in which no matcher succeeds, either at the end of input or
		// at a position none of them accepts.
		while (bAtLeastOneMatched) {
			bAtLeastOneMatched = false;

			if (matchText(afterhtml, i, match)) {
				bAtLeastOneMatched = true;
				i = match.start + match.length;

				// Decoding only decides whether the run is emitted: a run that is null or empty
				// text after decoding is dropped, and the emitted node keeps the raw text.
				String text = afterhtml.substring(match.start, match.start + match.length);
				String translatedText = text;

				if (decodeEntities)
					translatedText = Entities.decode(translatedText);
				if (OZ.isNullOrEmptyText(translatedText) == false) {
					HtmlNode e = createNode(2, text);
					emit(this, e, extra);
				}
			}

			if (matchTag(afterhtml, i, match)) {
				bAtLeastOneMatched = true;
				i = match.start + match.length;

				String sTagText = afterhtml.substring(match.start, match.start + match.length);

				if (isTagStart(sTagText)) {
					HtmlNode e = createNode(1, sTagText);
					emit(this, e, extra);
				} else {
					HtmlNode e = createNode(2, sTagText);
					emit(this, e, extra);
				}
			}

			if (matchComment(afterhtml, i, match)) {
				String sCommentText;
				// The start is saved because matchCommentEnd resets and reuses the same Match. The
				// text runs from <!-- through -->. With no closing marker, the rest of the input
				// becomes the comment and scanning ends.
				int commentStart = match.start;

				if (matchCommentEnd(afterhtml, match.start + match.length, match)) {
					bAtLeastOneMatched = true;
					i = match.start + match.length;

					sCommentText = afterhtml.substring(commentStart, match.start + match.length);
				} else {
					sCommentText = afterhtml.substring(commentStart);
					i = afterhtml.length();
				}

				// Type 3 maps to a plain HtmlNode in createNode.
				HtmlNode e = createNode(3, sCommentText);
				emit(this, e, extra);
			}
		}

	}

	public static HtmlNode createNode(int type, String text) {
		switch (type) {
		case 1:
			return new TagNode(text);
		case 2:
			return new CommentNode(text);
		case 3:
			return new HtmlNode(text);
		}

		// Unknown types fall back to a plain HtmlNode.
		return new HtmlNode(text);
	}

	public HtmlParser() {
		this("");
	}

	/**
	 * The argument becomes the source. Decoding and trimming start on, and the default
	 * ParserDelegate ignores nodes, so call setListener to receive them.
	 */
	public HtmlParser(String action) {
		setSource(action);

		decodeEntities = true;
		trimming = true;
		listener = new ParserDelegate(this);

		tokens = new ObjectList(ParserRule.class);

		position = 0;
		extraNodes = new ObjectList(ParserRule.class);

	}

	public void setDecodeEntities(boolean value) {
		decodeEntities = value;
	}

	public ObjectList getTokens() {
		return tokens;
	}

	public void setSource(String value) {
		source = value;
	}

	public void setListener(ParseListener value) {
		listener = value;
	}

	public void setTrimming(boolean value) {
		trimming = value;
	}

	public void parse(Object extra) {
		parseInput(extra);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ObjectList getExtraNodes() {
		return extraNodes;
	}

	private void emit(HtmlParser parser, HtmlNode node, Object extra) {
		listener.onNode(parser, node, extra);
	}

	/**
	 * Matches from '<' to the first '>' outside quotes, refusing "<!" so that comments fall to
	 * matchComment. For a quote, i advances by what skipQuoted returns, with the -1 offsetting the
	 * loop increment. An unclosed tag yields false.
	 */
	private static boolean matchTag(String html, int start, Match match) {
		int i = start;
		int end = html.length();

		if (i == end)
			return false;

		match.reset();

		char ch = html.charAt(i);

		if (ch != '<')
			return false;

		match.start = start;

		i++;

		if (i != end && html.charAt(i) == '!')
			return false;

		for (; i < end; i++) {
			ch = html.charAt(i);

			switch (ch) {
			case '\'':
			case '\"':
				i += Entities.skipQuoted(html, i) - 1;
				break;
			case '>':
				match.length = i - start + 1;
				match.found = true;
				return true;
			}

		}

		return false;
	}

	/**
	 * Matches up to, but not including, the next '<' or '>', or up to the end; for "ab<c" at 0 the
	 * length is 2.
	 */
	private static boolean matchText(String html, int start, Match match) {
		int i = start;
		int end = html.length();

		if (i == end)
			return false;

		match.reset();

		char ch = html.charAt(i);

		if (ch == '<' || ch == '>')
			return false;

		match.found = true;
		match.start = start;
		match.length = 1;

		i++;

		for (; i < end; i++) {
			ch = html.charAt(i);

			switch (ch) {
			case '<':
			case '>':
				match.length = i - start;
				return true;
			}

		}

		match.length = end - start;
		return true;
	}

	private static boolean matchComment(String html, int start, Match match) {
		int i = start;
		int end = html.length();

		if (i == end)
			return false;

		match.reset();

		String sCommentStart = OZ.safeSubstring(html, i, 4);

		if (sCommentStart.equals("<!--")) {
			match.start = i;
			match.length = 4;
			match.found = true;

			return true;
		}

		return false;
	}

	private static boolean matchCommentEnd(String html, int start, Match match) {
		int i = start;
		int end = html.length();

		if (i == end)
			return false;

		match.reset();

		int offs = html.indexOf("-->", i);

		if (offs >= 0) {
			match.start = offs;
			match.length = 3;
			match.found = true;

			return true;
		}

		return false;
	}

	/**
	 * Accepts "<?", or '<', optional whitespace, an optional '/', more whitespace and then a
	 * character OZ.isAsciiLetter accepts. "</ div>" passes, while "<3>" fails and is emitted as
	 * type 2.
	 */
	private static Boolean isTagStart(String tag) {
		int i = 0;
		int length = tag.length();
		char ch;

		ch = tag.charAt(i);

		if (tag.charAt(i) != '<')
			return false;

		i++;

		ch = tag.charAt(i);

		// skip whitespaces
		while (i < length && OZ.isWhitespace(ch)) {
			i++;
			ch = tag.charAt(i);
		}

		if (ch == '?') // its a <? directive
			return true;

		if (ch == '/')
			ch = tag.charAt(++i);

		// skip whitespaces
		while (i < length && OZ.isWhitespace(ch)) {
			i++;
			ch = tag.charAt(i);
		}

		if (!OZ.isAsciiLetter(ch))
			return false;

		return true;
	}

}
