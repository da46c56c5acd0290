package oz.util.json;

/**
 * Reads JSON text (RFC 8259) into a FormNode tree. Malformed text raises
 * IllegalArgumentException with the position.
 */
public class FormParser {
	private final String text;
	private int pos;

	public FormParser(String text) {
		this.text = text == null ? "" : text;
	}

	/**
	 * The value in the text; only white space may follow it.
	 */
	public FormNode parse() {
		pos = 0;
		FormNode node = readValue();
		skipSpace();
		if (pos < text.length()) {
			throw error("unexpected text after the value");
		}
		return node;
	}

	private FormNode readValue() {
		skipSpace();
		if (pos >= text.length()) {
			throw error("unexpected end of text");
		}
		char c = text.charAt(pos);
		switch (c) {
		case '{': return readObject();
		case '[': return readArray();
		case '"': return new AttributeValue(readString());
		case 't': readWord("true"); return new AttrValue("true", FormNode.TYPE_BOOLEAN);
		case 'f': readWord("false"); return new AttrValue("false", FormNode.TYPE_BOOLEAN);
		case 'n': readWord("null"); return new AttrValue("null", FormNode.TYPE_NULL);
		default:
			if (c == '-' || (c >= '0' && c <= '9')) {
				return new AttrValue(readNumber());
			}
			throw error("unexpected character '" + c + "'");
		}
	}

	private AttributeMap readObject() {
		AttributeMap map = new AttributeMap();
		pos++; // {
		skipSpace();
		if (peek() == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (peek() != '"') {
				throw error("object key expected");
			}
			String key = readString();
			skipSpace();
			if (peek() != ':') {
				throw error("':' expected");
			}
			pos++;
			map.put(key, readValue());
			skipSpace();
			char c = peek();
			pos++;
			if (c == '}') {
				return map;
			}
			if (c != ',') {
				throw error("',' or '}' expected");
			}
		}
	}

	private NodeList2 readArray() {
		NodeList2 list = new NodeList2();
		pos++; // [
		skipSpace();
		if (peek() == ']') {
			pos++;
			return list;
		}
		while (true) {
			list.add(readValue());
			skipSpace();
			char c = peek();
			pos++;
			if (c == ']') {
				return list;
			}
			if (c != ',') {
				throw error("',' or ']' expected");
			}
		}
	}

	private String readString() {
		pos++; // opening quote
		StringBuilder sb = new StringBuilder();
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length()) {
				break;
			}
			char e = text.charAt(pos++);
			switch (e) {
			case '"': sb.append('"'); break;
			case '\\': sb.append('\\'); break;
			case '/': sb.append('/'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				if (pos + 4 > text.length()) {
					throw error("bad \\u escape");
				}
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (NumberFormatException ex) {
					throw error("bad \\u escape");
				}
				pos += 4;
				break;
			default:
				throw error("bad escape '\\" + e + "'");
			}
		}
		throw error("unterminated string");
	}

	private String readNumber() {
		int start = pos;
		if (peek() == '-') pos++;
		while (pos < text.length() && "0123456789.eE+-".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String num = text.substring(start, pos);
		try {
			Double.parseDouble(num);
		} catch (NumberFormatException ex) {
			throw error("bad number '" + num + "'");
		}
		return num;
	}

	private void readWord(String word) {
		if (!text.startsWith(word, pos)) {
			throw error("unexpected text");
		}
		pos += word.length();
	}

	private char peek() {
		return pos < text.length() ? text.charAt(pos) : '\0';
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private IllegalArgumentException error(String msg) {
		return new IllegalArgumentException("JSON: " + msg + " at " + pos);
	}
}
