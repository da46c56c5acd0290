package oz.html.parse;

import java.util.HashMap;
import java.util.Map;

/**
 * HTML character references: decoding of named and numeric references, encoding of the
 * characters markup reserves, and skipping of quoted attribute values.
 */
public class Entities {

	private static final Map<String, Integer> NAMES = new HashMap<String, Integer>();

	// Latin-1 names for the characters 160 to 255, in order.
	private static final String[] LATIN1 = { "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect", "uml", "copy", "ordf",
			"laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2", "sup3", "acute", "micro", "para", "middot", "cedil", "sup1",
			"ordm", "raquo", "frac14", "frac12", "frac34", "iquest", "Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig",
			"Ccedil", "Egrave", "Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute",
			"Ocirc", "Otilde", "Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave",
			"aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute",
			"icirc", "iuml", "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave", "uacute",
			"ucirc", "uuml", "yacute", "thorn", "yuml" };

	static {
		NAMES.put("amp", 38);
		NAMES.put("lt", 60);
		NAMES.put("gt", 62);
		NAMES.put("quot", 34);
		NAMES.put("apos", 39);
		for (int i = 0; i < LATIN1.length; i++)
			NAMES.put(LATIN1[i], 160 + i);
		NAMES.put("OElig", 338);
		NAMES.put("oelig", 339);
		NAMES.put("Scaron", 352);
		NAMES.put("scaron", 353);
		NAMES.put("Yuml", 376);
		NAMES.put("fnof", 402);
		NAMES.put("circ", 710);
		NAMES.put("tilde", 732);
		NAMES.put("ensp", 8194);
		NAMES.put("emsp", 8195);
		NAMES.put("thinsp", 8201);
		NAMES.put("zwnj", 8204);
		NAMES.put("zwj", 8205);
		NAMES.put("lrm", 8206);
		NAMES.put("rlm", 8207);
		NAMES.put("ndash", 8211);
		NAMES.put("mdash", 8212);
		NAMES.put("lsquo", 8216);
		NAMES.put("rsquo", 8217);
		NAMES.put("sbquo", 8218);
		NAMES.put("ldquo", 8220);
		NAMES.put("rdquo", 8221);
		NAMES.put("bdquo", 8222);
		NAMES.put("dagger", 8224);
		NAMES.put("Dagger", 8225);
		NAMES.put("bull", 8226);
		NAMES.put("hellip", 8230);
		NAMES.put("permil", 8240);
		NAMES.put("prime", 8242);
		NAMES.put("Prime", 8243);
		NAMES.put("lsaquo", 8249);
		NAMES.put("rsaquo", 8250);
		NAMES.put("oline", 8254);
		NAMES.put("euro", 8364);
		NAMES.put("trade", 8482);
		NAMES.put("larr", 8592);
		NAMES.put("uarr", 8593);
		NAMES.put("rarr", 8594);
		NAMES.put("darr", 8595);
		NAMES.put("harr", 8596);
		NAMES.put("minus", 8722);
		NAMES.put("le", 8804);
		NAMES.put("ge", 8805);
		NAMES.put("ne", 8800);
		NAMES.put("infin", 8734);
	}

	/**
	 * Replaces character references (&amp;name; &amp;#nn; &amp;#xhh;) with their characters.
	 * References that are unknown or malformed are kept as written.
	 */
	public static String decode(String s) {
		if (s == null || s.indexOf('&') < 0)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		int len = s.length();
		int i = 0;
		while (i < len) {
			char ch = s.charAt(i);
			if (ch == '&') {
				int semi = s.indexOf(';', i + 1);
				// Names are short; a far-off ';' belongs to other text.
				if (semi > i + 1 && semi - i <= 10) {
					int cp = lookup(s.substring(i + 1, semi));
					if (cp >= 0) {
						sb.appendCodePoint(cp);
						i = semi + 1;
						continue;
					}
				}
			}
			sb.append(ch);
			i++;
		}
		return sb.toString();
	}

	private static int lookup(String ref) {
		if (ref.charAt(0) == '#') {
			try {
				int cp;
				if (ref.length() > 1 && (ref.charAt(1) == 'x' || ref.charAt(1) == 'X'))
					cp = Integer.parseInt(ref.substring(2), 16);
				else
					cp = Integer.parseInt(ref.substring(1));
				return Character.isValidCodePoint(cp) ? cp : -1;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		Integer v = NAMES.get(ref);
		return v == null ? -1 : v.intValue();
	}

	/** Replaces the characters markup reserves (&amp; &lt; &gt; and the double quote) with references. */
	public static String encode(String s) {
		if (s == null)
			return s;
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * The length of the quoted run that starts with the quote character at start, both quotes
	 * included; an unclosed quote runs to the end of the text.
	 */
	public static int skipQuoted(String s, int start) {
		char q = s.charAt(start);
		int close = s.indexOf(q, start + 1);
		if (close < 0)
			return s.length() - start;
		return close - start + 1;
	}
}
