package oz.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import app.core.ObjectList;

/**
 * Splits delimited text into rows and cells: rows end at a line break, cells at the delimiter
 * (default ","). A cell in double quotes may hold delimiters and line breaks, and a doubled quote
 * inside it stands for one quote.
 */
public class Tokenizer {
	private String text;
	private InputStream input;
	private String charset;
	private int pos = 0;
	private String delimiter = ",";
	private boolean trim = false;
	private boolean ignoreEmptyRow = false;

	public Tokenizer(String text) {
		this.text = text == null ? "" : text;
	}

	/**
	 * The stream is read whole, in the charset set by setCharset (else as decode does), on the
	 * first row asked for.
	 */
	public Tokenizer(InputStream input) {
		this.input = input;
	}

	/** Closes the input stream, if any, and drops the text read. */
	public void dispose() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
			input = null;
		}
		text = "";
		pos = 0;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	private boolean quoteHandling = true;

	/** Whether a cell in double quotes may hold delimiters (on by default). */
	public void setQuoteHandling(boolean on) {
		this.quoteHandling = on;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}

	public void setIgnoreEmptyRow(boolean ignore) {
		this.ignoreEmptyRow = ignore;
	}

	private String rowSeparator = "\n";
	private String errorMark = "";

	/** Rows end at a line break, and also at this text when it is not a line break. */
	public void setRowSeparator(String separator) {
		rowSeparator = separator == null || separator.length() == 0 || separator.equals("LINEFEED") ? "\n" : unescape(separator);
	}

	public String getRowSeparator() {
		return rowSeparator;
	}

	public void setErrorMark(String mark) {
		errorMark = mark == null ? "" : mark;
	}

	public String getErrorMark() {
		return errorMark;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * Appends the cells of the next row to row. false when no row is left.
	 */
	public boolean nextRow(ObjectList row) throws IOException {
		if (text == null) {
			byte[] bytes = readAll(input);
			text = charset == null ? decode(bytes, bytes.length) : decodeString(bytes, bytes.length, charset);
		}
		while (pos < text.length()) {
			int before = row.size();
			boolean empty = readRow(row);
			if (!(empty && ignoreEmptyRow)) {
				return true;
			}
			row.setSize(before);
		}
		return false;
	}

	/** Reads one row into row; true when the row was an empty line. */
	private boolean readRow(ObjectList row) {
		int len = text.length();
		if (text.charAt(pos) == '\n' || text.startsWith("\r\n", pos)) {
			pos += text.charAt(pos) == '\n' ? 1 : 2;
			row.add("");
			return true;
		}
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		boolean wasQuoted = false;
		quotedLength = -1;
		while (pos < len) {
			char c = text.charAt(pos);
			if (quoted) {
				if (c == '"') {
					if (pos + 1 < len && text.charAt(pos + 1) == '"') {
						cell.append('"');
						pos += 2;
					} else {
						quoted = false;
						quotedLength = cell.length();
						pos++;
					}
				} else {
					cell.append(c);
					pos++;
				}
			} else if (quoteHandling && c == '"' && cell.toString().trim().length() == 0 && !wasQuoted) {
				cell.setLength(0);
				quoted = true;
				wasQuoted = true;
				pos++;
			} else if (delimiter.length() > 0 && text.startsWith(delimiter, pos)) {
				row.add(finish(cell, wasQuoted));
				cell.setLength(0);
				wasQuoted = false;
				quotedLength = -1;
				pos += delimiter.length();
			} else if (c == '\n' || c == '\r') {
				pos += text.startsWith("\r\n", pos) ? 2 : 1;
				break;
			} else if (!rowSeparator.equals("\n") && !rowSeparator.equals("\r\n") && text.startsWith(rowSeparator, pos)) {
				pos += rowSeparator.length();
				break;
			} else {
				cell.append(c);
				pos++;
			}
		}
		row.add(finish(cell, wasQuoted));
		return false;
	}

	/** Length of the cell when its closing quote was read, -1 for an unquoted cell. */
	private int quotedLength = -1;

	private String finish(StringBuilder cell, boolean wasQuoted) {
		String s = cell.toString();
		if (!trim) {
			return s;
		}
		if (wasQuoted && quotedLength >= 0) {
			// white space after the closing quote is dropped; the quoted text stays as written
			return s.substring(0, quotedLength) + s.substring(quotedLength).trim();
		}
		return s.trim();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Turns the escapes \t, \n, \r, \\ and \\uXXXX in s into the characters they stand for.
	 */
	public static String unescape(String s) {
		if (s == null || s.indexOf('\\') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				sb.append(c);
				continue;
			}
			char e = s.charAt(++i);
			switch (e) {
			case 't': sb.append('\t'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case '\\': sb.append('\\'); break;
			case 'u':
				if (i + 4 < s.length()) {
					try {
						sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					} catch (NumberFormatException ex) {
						// not an escape: kept as written
					}
				}
				sb.append('\\').append(e);
				break;
			default:
				sb.append('\\').append(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Text of the first len bytes: a byte order mark selects UTF-8 or UTF-16, else the platform
	 * charset is used.
	 */
	public static String decode(byte[] bytes, int len) {
		return decodeString(bytes, len);
	}

	public static String decodeString(byte[] bytes, int len) {
		if (len >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			return new String(bytes, 3, len - 3, Charset.forName("UTF-8"));
		}
		if (len >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
			return new String(bytes, 2, len - 2, Charset.forName("UTF-16BE"));
		}
		if (len >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
			return new String(bytes, 2, len - 2, Charset.forName("UTF-16LE"));
		}
		return new String(bytes, 0, len);
	}

	/**
	 * Text of the first len bytes in the named charset; a UTF-8 byte order mark is skipped.
	 */
	public static String decodeString(byte[] bytes, int len, String charset) throws UnsupportedEncodingException {
		if (charset == null || charset.length() == 0) {
			return decodeString(bytes, len);
		}
		int start = 0;
		if (len >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			start = 3;
		}
		return new String(bytes, start, len - start, charset);
	}
}
