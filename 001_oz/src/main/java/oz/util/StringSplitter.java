/*
 * Splits strings on a string or single-char delimiter and joins pieces back together with a
 * delimiter. Empty pieces are kept, so split(",", "a,,b,") gives a, empty, b, empty, while empty
 * input gives no pieces.
 */
package oz.util;

import java.util.HashSet;
import java.util.Set;

import app.core.ObjectList;

/**
 * utility class to split Strings
 */
public class StringSplitter {

	/** Appends the pieces split(splitter, input) gives to out. */
	public static void split(String splitter, String input, ObjectList out) {
		String[] pieces = split(splitter, input);
		for (int i = 0; i < pieces.length; i++) {
			out.add(pieces[i]);
		}
	}

	public static String[] split(String splitter, String input) {

		// An empty splitter cannot be searched for, so the whole input is the only piece, even
		// when the input is empty.
		if (splitter.length() < 1) {
			return new String[]{input};
		}
		if (splitter.length() < 2) {
			return splitOnChar(splitter.charAt(0), input);
		}

		ObjectList rv = new ObjectList(String.class);
		if (input.length() < 1) {
			return new String[0];
		}
		String s = input;
		int ind2, ind1 = 0, len = 0;
		// Each match ends one piece and the search resumes just past the delimiter, so "a::b"
		// split on "::" gives a and b.
		while ((ind2 = s.indexOf(splitter, ind1)) > -1) {
			rv.add(s.substring(ind1, ind2));
			ind1 = ind2 + splitter.length();
		}
		// The tail after the last match is always added, giving a trailing empty piece when the
		// input ends with the splitter.
		if (ind1 <= s.length()) {
			rv.add(s.substring(ind1, s.length()));
		}
		return (String[]) rv.toArray();
	}

	/**
	 * Splits on the char with the given code, as splitOnChar.
	 */
	public static String[] split(int splitChar, String input) {
		return splitOnChar(splitChar, input);
	}

	public static void splitInto(String splitter, String input, ObjectList intoArray) {
		intoArray.addAll(split(splitter, input));
	}

	public static String[] splitOnChar(int splitChar, String input) {
		ObjectList rv = new ObjectList(String.class);
		if (input.length() < 1) {
			return new String[0];
		}
		String s = input;
		int ind2, ind1 = 0, len = 0;
		while ((ind2 = s.indexOf(splitChar, ind1)) > -1) {
			rv.add(s.substring(ind1, ind2));
			ind1 = ind2 + 1;
		}
		if (ind1 <= s.length()) {
			rv.add(s.substring(ind1, s.length()));
		}
		return (String[]) rv.toArray();
	}

	/**
	 * splits a string into a set of distinct values
	 */
	public static String[] splitDistinct(String splitter, String input) {
		String[] arr = split(splitter, input);
		// The set drops repeats while the list keeps first-seen order: "a,b,a" gives a, b.
		Set h = new HashSet();
		ObjectList list = new ObjectList(String.class);

		for (int i = 0; i < arr.length; i++) {
			if (!h.contains(arr[i])) {
				h.add(arr[i]);
				list.add(arr[i]);
			}
		}
		return (String[]) list.toArray();
	}

	public static String join(String delim, ObjectList list) {

		// The early return for an empty list keeps arr[max] from being read at index -1.
		if (list.size() == 0) {
			return "";
		}

		String[] arr = (String[]) list.asArray();
		StringBuffer rv = new StringBuffer();

		int max = list.count() - 1;
		for (int i = 0; i < max; i++) {
			rv.append(arr[i]);
			rv.append(delim);
		}
		rv.append(arr[max]);
		return rv.toString();
	}

	public static String join(String delim, String[] arr) {

		StringBuffer rv = new StringBuffer();

		int max = arr.length - 1;
		for (int i = 0; i < max; i++) {
			rv.append(arr[i]);
			rv.append(delim);
		}
		// An empty array leaves max at -1, so the result is the empty string.
		if (max >= 0) {
			rv.append(arr[max]);
		}
		return rv.toString();
	}
}
