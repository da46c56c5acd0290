package oz.html.parse;

import app.core.StringMap;

/**
 * Node of type 1: a tag. The raw text ("&lt;name a='1' b=2 c&gt;", "&lt;/name&gt;",
 * "&lt;name/&gt;") is split into the tag name and its attributes whenever the text is set.
 * Attribute values keep their text as written, without the quotes.
 */
public class TagNode extends HtmlNode {

	private String name;
	private boolean startTag;
	private boolean endTag;
	private StringMap attributes;

	public TagNode() {
		this("");
	}

	public TagNode(String text) {
		super();
		type = 1;
		setText(text);
	}

	@Override
	protected void onTextChanged() {
		super.onTextChanged();
		parseTag();
	}

	public String getName() {
		return name;
	}

	/** True for an opening tag, including a tag closed by itself ("&lt;br/&gt;"). */
	public boolean isStartTag() {
		return startTag;
	}

	/** True for a closing tag ("&lt;/p&gt;") and for a tag closed by itself. */
	public boolean isEndTag() {
		return endTag;
	}

	public StringMap getAttributes() {
		return attributes;
	}

	/** The attribute's value, or null when the tag does not have it. */
	public String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	private void parseTag() {
		name = "";
		startTag = false;
		endTag = false;
		attributes = new StringMap();

		String s = text == null ? "" : text;
		int end = s.length();
		int i = 0;
		if (i < end && s.charAt(i) == '<')
			i++;
		if (end > i && s.charAt(end - 1) == '>')
			end--;
		i = skipWhite(s, i, end);

		if (i < end && s.charAt(i) == '/') {
			endTag = true;
			i = skipWhite(s, i + 1, end);
		} else {
			startTag = true;
		}

		// A directive such as <?xml ... ?> keeps the '?' in its name and drops the closing one.
		if (end > i && s.charAt(end - 1) == '?' && s.charAt(i) == '?')
			end--;

		int st = i;
		while (i < end && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '/')
			i++;
		name = s.substring(st, i);

		while (i < end) {
			i = skipWhite(s, i, end);
			if (i >= end)
				break;
			char ch = s.charAt(i);
			if (ch == '/') {
				// "<br/>": the tag closes itself.
				if (skipWhite(s, i + 1, end) >= end)
					endTag = true;
				i++;
				continue;
			}
			st = i;
			while (i < end && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '=' && s.charAt(i) != '/')
				i++;
			String key = s.substring(st, i);
			String value = "";
			int j = skipWhite(s, i, end);
			if (j < end && s.charAt(j) == '=') {
				j = skipWhite(s, j + 1, end);
				if (j < end && (s.charAt(j) == '"' || s.charAt(j) == '\'')) {
					int len = Entities.skipQuoted(s, j);
					int close = Math.min(j + len - 1, end);
					value = s.substring(j + 1, Math.max(j + 1, close));
					i = Math.min(j + len, end);
				} else {
					st = j;
					while (j < end && !Character.isWhitespace(s.charAt(j)))
						j++;
					// "<a href=x/>": a trailing slash closes the tag, it is not part of the value.
					if (j == end && j > st && s.charAt(j - 1) == '/') {
						j--;
					}
					value = s.substring(st, j);
					i = j;
				}
			}
			if (key.length() > 0)
				attributes.put(key, value);
		}
	}

	private static int skipWhite(String s, int i, int end) {
		while (i < end && Character.isWhitespace(s.charAt(i)))
			i++;
		return i;
	}
}
