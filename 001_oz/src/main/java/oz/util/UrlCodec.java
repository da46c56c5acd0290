package oz.util;

import java.io.UnsupportedEncodingException;

import app.core.IntList;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.StringMap;

public class UrlCodec {

	private static final byte[] UNSAFE_PATH_CHARS = OZ.toBytes("\"<>%\\^`+$,@:;/!#?");
	/**
	 * Unlike paths, queries also escape '=', '&', '[' and ']', so they cannot be read as
	 * separators.
	 */
	private static final byte[] UNSAFE_QUERY_CHARS = OZ.toBytes("\"<>%\\^[]`+$,@:;/!#?=&");
	private static final byte[] HEX_DIGITS = OZ.toBytes("0123456789ABCDEF");

	private static boolean isUnsafePath(int b) {
		int n = 0;

		n = OZ.indexOfByte(UNSAFE_PATH_CHARS, b);
		if (n >= 0) {
			return true;
		}

		// Bytes arrive sign-extended, so every byte of 0x80 or above is negative and falls outside
		// this range. Those bytes, together with space and control bytes, are escaped.
		if (b > 0x20 && b < 0x7b) {
			return false;
		} //other chars in this range are written as they are

		return true;
	}

	private static boolean isUnsafeQuery(int b) {
		int n = 0;

		n = OZ.indexOfByte(UNSAFE_QUERY_CHARS, b);
		if (n >= 0) {
			return true;
		}

		if (b > 0x20 && b < 0x7b) {
			return false;
		} //other chars in this range are written as they are

		return true;
	}

	private static void writeEscape(int b, byte[] vals) {
		vals[0] = 0x25;

		// The masks keep only the low byte's nibbles even for negative input. For example, 0xC3
		// gives "%C3".
		int hexVal = b >>> 4 & 0xF;
		vals[1] = HEX_DIGITS[hexVal];
		hexVal = b & 0xF;
		vals[2] = HEX_DIGITS[hexVal];
	}

	/**
	 * Escapes each unsafe byte of the string's bytes on its own as %XX.
	 */
	public static String encodePath(String s) {
		OZByteArray rv = new OZByteArray();

		OZByteArray b = new OZByteArray(OZ.toBytes(s));
		int max = b.length();

		byte[] val = new byte[3];

		int i = 0;
		byte c = 0;
		for (i = 0; i < max; i++) {
			c = b.get(i);
			if (isUnsafePath(c)) //set escape string
			{
				writeEscape((int) c, val);
				rv.writeBytes(val, 0, 3);
			} else //write non escaped
			{
				rv.writeByte((int) c);
			}
		}
		return OZ.decode(rv.toArray());
	}

	/**
	 * Same as encodePath, but uses the query set.
	 */
	public static String encodeQuery(String s) {
		OZByteArray rv = new OZByteArray();

		OZByteArray b = new OZByteArray(OZ.toBytes(s));
		int max = b.length();

		byte[] val = new byte[3];

		int i = 0;
		byte c = 0;
		for (i = 0; i < max; i++) {
			c = b.get(i);
			if (isUnsafeQuery(c)) //set escape string
			{
				writeEscape((int) c, val);
				rv.writeBytes(val, 0, 3);
			} else //write non escaped
			{
				rv.writeByte((int) c);
			}
		}
		return OZ.decode(rv.toArray());
	}

	// chars that are written without escaping

	private static final StringMap SAFE_CHAR_MAP = new StringMap();
	private static final IntList HEX_VALUES = new IntList();

	static {
		// Letters, digits, space, '-', '.' and '*' pass through; everything else is
		// percent-encoded in toCharset.
		int flag = 0;
		int i;
		for (i = 'a'; i <= 'z'; ++i) {
			SAFE_CHAR_MAP.put((char) i, flag);
		}
		for (i = 'A'; i <= 'Z'; ++i) {
			SAFE_CHAR_MAP.put((char) i, flag);
		}
		for (i = '0'; i <= '9'; ++i) {
			SAFE_CHAR_MAP.put((char) i, flag);
		}
		SAFE_CHAR_MAP.put(' ', flag);
		SAFE_CHAR_MAP.put('-', flag);
		SAFE_CHAR_MAP.put(' ', flag);
		SAFE_CHAR_MAP.put('.', flag);
		SAFE_CHAR_MAP.put('*', flag);

		// Maps 0..15 to the character codes of the uppercase hex digits.
		HEX_VALUES.setSize(16);
		for (i = '0'; i <= '9'; ++i) {
			HEX_VALUES.put(i - '0', i);
		}
		for (i = 'A'; i <= 'F'; ++i) {
			HEX_VALUES.put(i - 'A' + 10, i);
		}
	}

	/*!
	 Unicode to URL encoding.
	
	 The toCharset identifies which character set we
	 are transferring to. Runs of characters that may not be written
	 as they are get encoded to that character set and the
	 resulting bytes are written as %-prefixed hex digits.
	 Spaces are written as '+'.
	
	 If the charset string has a prefix of "base64/", the string
	 is first converted to bytes of the character set named after
	 the prefix and Base64 encoded.
	 */

	public static String encodeWithCharset(String strURL, String toCharset) {
		if (toCharset.length() > 0) {
			// The prefix test ignores case. If no charset follows the prefix, or the charset is
			// unsupported, the platform default charset is used. Base64 output still goes through
			// the loop below, so '+', '/' and '=' get escaped.
			if (OZ.compareLeftIgnoreCase(toCharset, "base64/", 7) == 0) {
				byte[] bytes;
				if (toCharset.length() > 7) {
					toCharset = toCharset.substring(7);
					try {
						bytes = strURL.getBytes(toCharset);
					} catch (UnsupportedEncodingException ue) {
						bytes = strURL.getBytes();

					}
				} else {
					bytes = strURL.getBytes();
				}
				strURL = Base64Encoder2.encode(bytes);
			}
		}
		boolean hasEncoded = false;


		TextBuffer sb = new TextBuffer();
		TextBuffer sbESC = new TextBuffer();
		char cc = ' ';
		int max = 0;
		max = strURL.length();

		int i = 0;
		while (i < max) {
			cc = strURL.charAt(i);

			if (SAFE_CHAR_MAP.containsKey(cc)) {
				//Spaces build into +
				if (cc == ' ') {
					cc = '+';
					hasEncoded = true;
				}
				sb.append(String.valueOf(cc));
				i++;
				continue;
			}

			// collect the run of chars that need escaping, keeping surrogate pairs together
			do {
				sbESC.append(String.valueOf(cc));
				if (cc >= 0xD800 && cc <= 0xDBFF && i + 1 < max) {
					char low = strURL.charAt(i + 1);
					if (low >= 0xDC00 && low <= 0xDFFF) {
						sbESC.appendChar((char) low);
						++i;
					}
				}
				if (++i < max) {
					cc = strURL.charAt(i);
				}
			} while (i < max && !SAFE_CHAR_MAP.containsKey(cc));

			int curCharVal;
			String input = sbESC.toString();
			OZByteArray bytes = new OZByteArray();
			// The whole run is encoded in one call, so a multi-byte character is never split.
			bytes.writeMultiByte(input, toCharset);
			bytes.setPosition(0);
			int byteCount = bytes.length();
			for (int n = 0; n < byteCount; n++) {
				sb.append(String.valueOf('%'));
				// get may return a negative byte; the nibble masks below still give the correct
				// two hex digits.
				curCharVal = bytes.get(n);
				sb.appendChar((char) HEX_VALUES.get(curCharVal >>> 4 & 0xF));
				sb.appendChar((char) HEX_VALUES.get(curCharVal & 0xF));
			}
			sbESC.reset();
			hasEncoded = true;
		}
		// If every char passed through unchanged, the input string itself is returned.
		if (hasEncoded) {
			strURL = sb.toString();
		}

		return strURL;
	}

}
