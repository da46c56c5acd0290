package oz.util.form;

/**
 * Reads JSON text into a tree of FormNode: objects become AttributeMap, arrays FormArray, and
 * strings, numbers, true/false and null AttributeValue. Malformed text throws
 * IllegalArgumentException naming the position.
 */
public class FormParser {
	private final String text;
	private int pos;

	public FormParser(String text) {
		this.text = text == null ? "" : text;
	}

	/** The tree of the whole text, which must hold one JSON value. */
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
			throw error("unexpected end");
		}
		char c = text.charAt(pos);
		switch (c) {
			case '{' :
				return readObject();
			case '[' :
				return readArray();
			case '"' :
				return new AttributeValue(FormNode.TYPE_STRING, readString());
			case 't' :
				expect("true");
				return new AttributeValue(FormNode.TYPE_BOOLEAN, "true");
			case 'f' :
				expect("false");
				return new AttributeValue(FormNode.TYPE_BOOLEAN, "false");
			case 'n' :
				expect("null");
				return new AttributeValue(FormNode.TYPE_NULL, null);
			default :
				if (c == '-' || (c >= '0' && c <= '9')) {
					return new AttributeValue(FormNode.TYPE_NUMBER, readNumber());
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
				throw error("a name in quotes expected");
			}
			String name = readString();
			skipSpace();
			if (peek() != ':') {
				throw error("':' expected");
			}
			pos++;
			map.put(name, readValue());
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

	private FormArray readArray() {
		FormArray list = new FormArray();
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
		while (true) {
			if (pos >= text.length()) {
				throw error("unterminated string");
			}
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length()) {
				throw error("unterminated string");
			}
			char e = text.charAt(pos++);
			switch (e) {
				case '"' : sb.append('"'); break;
				case '\\' : sb.append('\\'); break;
				case '/' : sb.append('/'); break;
				case 'b' : sb.append('\b'); break;
				case 'f' : sb.append('\f'); break;
				case 'n' : sb.append('\n'); break;
				case 'r' : sb.append('\r'); break;
				case 't' : sb.append('\t'); break;
				case 'u' :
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
				default :
					throw error("bad escape \\" + e);
			}
		}
	}

	private String readNumber() {
		int start = pos;
		if (peek() == '-') {
			pos++;
		}
		while (pos < text.length() && "0123456789.eE+-".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String number = text.substring(start, pos);
		try {
			Double.parseDouble(number);
		} catch (NumberFormatException e) {
			throw error("bad number " + number);
		}
		return number;
	}

	private void expect(String word) {
		if (!text.startsWith(word, pos)) {
			throw error("'" + word + "' expected");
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

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException("JSON: " + message + " at " + pos);
	}
}
