package oz.util;

import app.core.StringRef;

/**
 * Base64 codec.
 * <p/>
 * This class provides the ability to perform Base64 encoding and decoding.
 */
public final class Base64Encoder2 {

	/**
	 * Indexed by char, with -1 marking chars outside the alphabet. isDecodable checks the bound
	 * first, so chars from 255 up are never decodable.
	 */
	private static final byte[] DECODE_TABLE;
	private static final char[] ENCODE_TABLE;


	protected static boolean isPadding(char c) {
		return (c == '=');
	}

	protected static boolean isDecodable(char c) {
		return c < DECODE_TABLE.length && DECODE_TABLE[c] != -1;
	}

	public static String encode(byte[] content) {
		return encodeWithCursor(content, new StringRef(0));
	}

	/**
	 * Encode a byte[] to a base64 string.
	 *
	 * @param content byte array to encode
	 * @param nread receives the number of bytes read from content
	 * @return base64 encoded string
	 */
	public static String encodeWithCursor(byte[] content, StringRef nread) {
		
		// Reset before the null check, so null input reports 0 bytes read.
		nread.value = 0;
		if (content == null) {
			return null;
		}

		byte[] bin = content;
		// optimize payload size allocation
		int[] len = new int[]{bin.length * 8};
		if (len[0] == 0) {
			return "";
		}
		// Bits left after the full 3-byte chunks: 0, 8 or 16 means 0, 1 or 2 leftover bytes. For
		// example, 5 bytes make 40 bits: div 1, pad 16, chunks 2, 8 chars out.
		int[] pad = new int[]{len[0] % 24};
		int div = len[0] / 24;
		int chunks = pad[0] != 0 ? div + 1 : div;

		int bins = chunks - 1;
		// The outer loop covers 19 * ((chunks - 1) / 19) full chunks, which never exceeds div; the
		// second loop finishes the rest. For example, 60 bytes: one block of 19, then 1 more.
		int blocks = (bins) / 19 + 1;
		int block, chunk;
		// number of full 3 byte chunks encoded so far
		int done = 0;
		int [] idx = new int[]{0};

		// init vars
		char[] buf = new char[chunks * 4];
		int pos = 0;

		byte b1, b2, b3, foo, bar, bat, fiz, baz;
		char c1, c2, c3, c4;

		// encode block chunks (blocks are 19 chunks of 4 chars)
		for (block = 0; block < blocks - 1; block++) {
			for (chunk = 0; chunk < 19; chunk++) {
				b1 = bin[idx[0]++];
				b2 = bin[idx[0]++];
				b3 = bin[idx[0]++];

				// encode 3 bytes into 4 base64 chars
				foo = (byte) (b2 & 0x0f);
				bar = (byte) (b1 & 0x03);
				// Bytes are signed, so >>> leaves the sign bits set; the XOR clears them. For
				// example, 0xFF gives 63 and 0x80 gives 32.
				bat = (b1 & 0x80) == 0 ? (byte) (b1 >>> 2) : (byte) ((b1 >>> 2) ^ 0xC0);
				fiz = (b2 & 0x80) == 0 ? (byte) (b2 >>> 4) : (byte) ((b2 >>> 4) ^ 0xF0);
				baz = (b3 & 0x80) == 0 ? (byte) (b3 >>> 6) : (byte) ((b3 >>> 6) ^ 0xFC);

				c1 = ENCODE_TABLE[bat];
				// c2 takes the low 2 bits of b1 then the high 4 of b2; c3 takes the low 4 of b2
				// then the high 2 of b3.
				c2 = ENCODE_TABLE[fiz | (bar << 4)];
				c3 = ENCODE_TABLE[(foo << 2) | baz];
				c4 = ENCODE_TABLE[(b3 & 0x3f)];

				// add to buffer

				buf[pos++] = c1;
				buf[pos++] = c2;
				buf[pos++] = c3;
				buf[pos++] = c4;
				done++;
			}
		}

		// encode the remaining full chunks
		for (; done < div; done++) {
			b1 = bin[idx[0]++];
			b2 = bin[idx[0]++];
			b3 = bin[idx[0]++];

			// encode 3 bytes into 4 base64 chars
			foo = (byte) (b2 & 0x0f);
			bar = (byte) (b1 & 0x03);
			bat = (b1 & 0x80) == 0 ? (byte) (b1 >>> 2) : (byte) ((b1 >>> 2) ^ 0xC0);
			fiz = (b2 & 0x80) == 0 ? (byte) (b2 >>> 4) : (byte) ((b2 >>> 4) ^ 0xF0);
			baz = (b3 & 0x80) == 0 ? (byte) (b3 >>> 6) : (byte) ((b3 >>> 6) ^ 0xFC);

			c1 = ENCODE_TABLE[bat];
			c2 = ENCODE_TABLE[fiz | (bar << 4)];
			c3 = ENCODE_TABLE[(foo << 2) | baz];
			c4 = ENCODE_TABLE[(b3 & 0x3f)];

			// add to buffer

			buf[pos++] = c1;
			buf[pos++] = c2;
			buf[pos++] = c3;
			buf[pos++] = c4;
		}

		// encode padding bytes
		if (pad[0] == 8) {
			// one remaining byte, two padding chars
			b1 = bin[idx[0]++];
			bar = (byte) (b1 & 0x03);
			bat = (b1 & 0x80) == 0 ? (byte) (b1 >>> 2) : (byte) ((b1 >>> 2) ^ 0xC0);

			c1 = ENCODE_TABLE[bat];
			// A single leftover byte puts its low 2 bits at the top of the second char, with zeros
			// below.
			c2 = ENCODE_TABLE[(bar << 4)];
			c3 = '=';
			c4 = '=';

			// write padded bytes chars
			buf[pos++] = c1;
			buf[pos++] = c2;
			buf[pos++] = c3;
			buf[pos++] = c4;
		} else if (pad[0] == 16) {
			// two remaining bytes, one padding char
			b1 = bin[idx[0]++];
			b2 = bin[idx[0]++];

			// encode 2 bytes into 3 base64 chars
			foo = (byte) (b2 & 0x0f);
			bar = (byte) (b1 & 0x03);
			bat = (b1 & 0x80) == 0 ? (byte) (b1 >>> 2) : (byte) ((b1 >>> 2) ^ 0xC0);
			fiz = (b2 & 0x80) == 0 ? (byte) (b2 >>> 4) : (byte) ((b2 >>> 4) ^ 0xF0);

			c1 = ENCODE_TABLE[bat];
			c2 = ENCODE_TABLE[fiz | (bar << 4)];
			c3 = ENCODE_TABLE[foo << 2];
			c4 = '=';

			// write padded bytes chars
			buf[pos++] = c1;
			buf[pos++] = c2;
			buf[pos++] = c3;
			buf[pos++] = c4;
		}

		// Always the full input length once encoding finishes.
		nread.value = idx[0];
		return new String(buf);
	}

	public static byte[] decode(String content) {
		return decodeWithCursor(content, new StringRef(0));

	}

	public static byte[] decodeWithCursor(String content, StringRef nread) {
		nread.value = 0;
		if (content == null) {
			return null;
		}
		int nokay = 0;
		// Two spare slots let stripInvalid append up to two '=' without overflow.
		char[] udocstr = new char[content.length() + 2];
		content.getChars(0, content.length(), udocstr, 0);

		// first strip all invalid chars
		int limit = stripInvalid(udocstr, udocstr.length);

		if (limit % 4 != 0) {
			// invalid length!
			return null;
		}

		int chunks = limit / 4;
		// Input with no alphabet chars decodes to an empty array.
		if (chunks == 0) {
			return new byte[]{};
		}

		int block;
		int pos = 0;
		byte[] bytes = null;
		char c0, c1, c2, c3;
		byte d0, d1, d2, d3;
		byte b0, b1, b2;
		bytes = new byte[chunks * 3];
		for (block = 0; block < chunks - 1; block++) {
			// get source chars
			c0 = udocstr[nokay++];
			c1 = udocstr[nokay++];
			c2 = udocstr[nokay++];
			c3 = udocstr[nokay++];
			if (!(isDecodable(c0) && isDecodable(c1) && isDecodable(c2) && isDecodable(c3))) {
				// contains padding inside chunk
				// => take it as invalid
				return null;
			}
			// decode to 6 bit values
			d0 = DECODE_TABLE[c0];
			d1 = DECODE_TABLE[c1];
			d2 = DECODE_TABLE[c2];
			d3 = DECODE_TABLE[c3];
			b0 = ((byte) ((d0 << 2) | (d1 >>> 4)));
			// The high nibble is the low 4 bits of d1 and the low nibble is the high 4 of d2. b2
			// keeps only the low 2 bits of d2, followed by d3.
			b1 = ((byte) ((d1 & 0x0F) << 4 | (d2 >>> 2) & 0x0F));
			b2 = ((byte) ((d2 << 6) | d3));

			bytes[pos++] = b0;
			bytes[pos++] = b1;
			bytes[pos++] = b2;
		}
		// finish block and check for padding
		c0 = udocstr[nokay++];
		c1 = udocstr[nokay++];
		if (isDecodable(c0) && isDecodable(c1)) {
			d0 = DECODE_TABLE[c0];
			d1 = DECODE_TABLE[c1];
		} else {
			// this is a problem, there must be at least 2 decodable chars!
			return null;
		}
		char c2Temp = udocstr[nokay++];
		char c3Temp = udocstr[nokay++];
		if (isDecodable(c2Temp) && isDecodable(c3Temp)) {
			// last block has no padding
			d2 = DECODE_TABLE[c2Temp];
			d3 = DECODE_TABLE[c3Temp];
			b0 = ((byte) ((d0 << 2) | (d1 >>> 4)));
			b1 = ((byte) ((d1 & 0x0F) << 4 | (d2 >>> 2) & 0x0F));
			b2 = ((byte) ((d2 << 6) | d3));
			bytes[pos++] = b0;
			bytes[pos++] = b1;
			bytes[pos++] = b2;

		} else if (isPadding(c2Temp) && isPadding(c3Temp)) {
			// last block has 2 padding chars
			// keep only 1 byte
			byte[] arr = new byte[block * 3 + 1];
			System.arraycopy(bytes, 0, arr, 0, block * 3);
			bytes = arr;
			b0 = ((byte) ((d0 << 2) | (d1 >>> 4)));
			bytes[pos++] = b0;
		} else if (!isPadding(c2Temp) && isPadding(c3Temp)) {
			// last block has 1 padding char
			// keep only 2 bytes
			d2 = DECODE_TABLE[c2Temp];
			byte[] arr = new byte[block * 3 + 2];
			System.arraycopy(bytes, 0, arr, 0, block * 3);
			bytes = arr;
			b0 = ((byte) ((d0 << 2) | (d1 >>> 4)));
			b1 = ((byte) ((d1 & 0x0F) << 4 | (d2 >>> 2) & 0x0F));
			bytes[pos++] = b0;
			bytes[pos++] = b1;
		} else {
			// invalid padding defined
			return null;
		}
		// Reports decoded bytes written, not chars consumed.
		nread.value = pos;
		return bytes;
	}

	/**
	 * Compacts str in place and returns the new length; null gives 0.
	 */
	protected static int stripInvalid(char[] str, int limit) {
		if (str == null) {
			return 0;
		}
		int i;
		int k = 0;
		for (i = 0; i < limit; i++) {
			if (isDecodable(str[i])) {
				str[k++] = str[i];
			}
		}
		int pad = k % 4;
		switch (pad) {
			case 0:
			case 1:
				break;
			case 2:
				// add 2 "=" to make valid decodable value
				str[k++] = '=';
				str[k++] = '=';
				break;
			case 3:
				// add 1 "=" to make valid decodable value
				str[k++] = '=';
				break;
			default:
				// cannot occur
				break;
		}
		return k; // length
	}

	static {
		// Standard alphabet: A-Z are 0-25, a-z are 26-51, 0-9 are 52-61, '+' is 62 and '/' is 63.
		// ENCODE_TABLE below is its inverse.
		DECODE_TABLE = new byte[255];
		int i, k;
		for (i = 0; i < 255; i++) {
			DECODE_TABLE[i] = -1;
		}
		for (i = 'Z'; i >= 'A'; i--) {
			DECODE_TABLE[i] = ((byte) (i - 'A'));
		}
		for (i = 'z'; i >= 'a'; i--) {
			DECODE_TABLE[i] = ((byte) (i - 'a' + 26));
		}
		for (i = '9'; i >= '0'; i--) {
			DECODE_TABLE[i] = ((byte) (i - '0' + 52));
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
		// init encode table
		ENCODE_TABLE = new char[64];
		for (i = 0; i <= 25; i++) {
			ENCODE_TABLE[i] = (char) ('A' + i);
		}
		for (i = 26, k = 0; i <= 51; i++, k++) {
			ENCODE_TABLE[i] = (char) ('a' + k);
		}
		for (i = 52, k = 0; i <= 61; i++, k++) {
			ENCODE_TABLE[i] = (char) ('0' + k);
		}
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}
}
