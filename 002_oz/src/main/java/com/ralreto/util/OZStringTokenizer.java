package com.ralreto.util;

/**
 * Splits a string at each occurrence of a delimiter string (the whole delimiter, not a set of
 * characters as java.util.StringTokenizer does). Empty tokens between two delimiters are kept.
 */
public class OZStringTokenizer {

	private final String str;
	private final String delimiter;
	private int position = 0;
	private boolean done;

	public OZStringTokenizer(String str, String delimiter) {
		this.str = str == null ? "" : str;
		this.delimiter = delimiter;
		this.done = this.str.length() == 0;
	}

	public boolean hasMoreTokens() {
		return !done;
	}

	public String nextToken() {
		if (done) {
			throw new java.util.NoSuchElementException();
		}
		int end = delimiter == null || delimiter.length() == 0 ? -1 : str.indexOf(delimiter, position);
		String token;
		if (end < 0) {
			token = str.substring(position);
			done = true;
		} else {
			token = str.substring(position, end);
			position = end + delimiter.length();
		}
		return token;
	}

	public int countTokens() {
		if (done) {
			return 0;
		}
		if (delimiter == null || delimiter.length() == 0) {
			return 1;
		}
		int count = 1;
		for (int i = str.indexOf(delimiter, position); i >= 0; i = str.indexOf(delimiter, i + delimiter.length())) {
			count++;
		}
		return count;
	}
}
