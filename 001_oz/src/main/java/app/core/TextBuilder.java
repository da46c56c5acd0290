package app.core;

/**
 * Growable text buffer (a StringBuilder with the names its callers use).
 */
public final class TextBuilder {
	private final StringBuilder sb;

	public TextBuilder() {
		sb = new StringBuilder();
	}

	public TextBuilder(int capacity) {
		sb = new StringBuilder(capacity);
	}

	public TextBuilder append(String s) {
		sb.append(s);
		return this;
	}

	public TextBuilder append(Object o) {
		sb.append(o);
		return this;
	}

	public TextBuilder append(char c) {
		sb.append(c);
		return this;
	}

	public TextBuilder appendChar(char c) {
		sb.append(c);
		return this;
	}

	public TextBuilder appendInt(int i) {
		sb.append(i);
		return this;
	}

	public int length() {
		return sb.length();
	}

	public char charAt(int index) {
		return sb.charAt(index);
	}

	public void setCharAt(int index, char c) {
		sb.setCharAt(index, c);
	}

	/** Shortens the text, or lengthens it with NUL characters. */
	public void setLength(int length) {
		sb.setLength(length);
	}

	public String toString() {
		return sb.toString();
	}
}
