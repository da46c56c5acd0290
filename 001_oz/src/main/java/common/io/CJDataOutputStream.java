/*
 * Writes the two string formats that CJDataInputStream reads back. writeString emits an int char
 * count, then each char as two big-endian bytes. writeUTF2 emits a length prefix followed by
 * modified UTF-8, with each surrogate pair encoded as one 4-byte sequence. writeUTFCnt predicts
 * the total bytes writeUTF2 produces, prefix included, using the same counting loop, so the two
 * must change together.
 */
package common.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

import app.core.OZByteArray;

public class CJDataOutputStream extends DataOutputStream {
	public CJDataOutputStream(OutputStream stream) {
		super(stream);
	}

	public void writeString(String value) throws IOException {
		int codePoint;
		int len = value.length();
		// This is a char count, not a byte count: "Hi" becomes 00 00 00 02, then 00 48 00 69.
		writeInt(len);
		for (int loop = 0; loop < len; loop++) {
			codePoint = value.charAt(loop);
			this.writeByte((codePoint >>> 8) & 0xFF);
			this.writeByte((codePoint >>> 0) & 0xFF);
		}
	}

	public static int writeUTFCnt(String value) {

		int ret = 0;

		int strlen = value.length();

		int utflen = 0;
		int c;

		for (int i = 0; i < strlen; i++) {
			c = value.charAt(i);
			if (c <= 0x007F) {
				utflen++;
			} else if (c <= 0x07FF) {
				utflen += 2;
			} else if (c > 0xD7FF && 0xE000 > c) { // 0xE000 - 0xD800

				if (c <= 0xdbff) { // check high surrogate code

					// A high surrogate also consumes the following char, and the pair is counted
					// as 4 bytes; charAt throws if the high surrogate is the last char.
					i++;

					value.charAt(i);

					utflen += 4;
				}
				// a lone low surrogate is not counted

			} else {

				utflen += 3;
			}
		}

		// Lengths of 65535 and above need the 65535 escape plus a 4-byte int, so the prefix is 6
		// bytes; for example, "é" counts 2 bytes of data and 4 bytes in total.
		if (utflen >= 65535) {
			ret += 2 + 4;
		} else {
			ret += 2;
		}

		ret += utflen;

		return ret;
	}

	public final void writeUTF2(String value) throws IOException {
		int c;

		int strlen = value.length();
		int utflen = 0;
		for (int i = 0; i < strlen; i++) {
			c = value.charAt(i);
			if (c <= 0x007F) {
				utflen++;
			} else if (c <= 0x07FF) {
				utflen += 2;
			} else if (c > 0xD7FF && 0xE000 > c) {
				if (c <= 0xdbff) {
					i++;
					value.charAt(i);

					utflen += 4;
				}
			} else {

				utflen += 3;
			}
		}

		// The check is >= because 65535 itself is reserved as the escape and cannot be sent as a
		// plain length.
		if (utflen >= 65535) {
			writeShort(65535);
			writeInt(utflen);
		} else {
			// These two bytes are the big-endian short, the same as writeShort(utflen).
			writeByte((utflen >>> 8) & 0xFF);
			writeByte((utflen >>> 0) & 0xFF);
		}

		for (int i = 0; i < strlen; i++) {
			c = value.charAt(i);
			if (c <= 0x007F) {
				write(c);
			} else if (c <= 0x07FF) {
				write(0xC0 | ((c >> 6) & 0x1F));
				write(0x80 | ((c >> 0) & 0x3F));
			} else if (c > 0xD7FF && 0xE000 > c) {
				// Only a high surrogate produces output; a lone low surrogate writes nothing,
				// which agrees with the zero bytes counted for it.
				if (c <= 0xdbff) {
					if ((i) == strlen - 1)
						throw new UTFDataFormatException(
								"UTFDataFormatException. A malformed UTF-8 string has been read in a data input stream.");

					char lowSurrogate = value.charAt(i + 1);
					if (0xDC00 > lowSurrogate || lowSurrogate > 0xDFFF)
						throw new UTFDataFormatException(
								"UTFDataFormatException. Invalid UTF-16 sequence. Missing low-surrogate code.");

					// Example: 0xD83D followed by 0xDE00 gives 0x3D * 1024 + 0x200 + 0x10000 =
					// 0x1F600, written as F0 9F 98 80.
					int codePoint = (c - 0xD800) * 1024 + (lowSurrogate - 0xDC00) + 0x10000;

					write(0xF0 | ((codePoint >> 18) & 0x7));
					write(0x80 | ((codePoint >> 12) & 0x3F));
					write(0x80 | ((codePoint >> 6) & 0x3F));
					write(0x80 | ((codePoint >> 0) & 0x3F));

					// Skips the low surrogate, which is already encoded.
					i++;
				}
			} else {
				write(0xE0 | ((c >> 12) & 0x0F));
				write(0x80 | ((c >> 6) & 0x3F));
				write(0x80 | ((c >> 0) & 0x3F));
			}

		}

	}

	/**
	 * offset and length index the backing array directly and are not checked against the buffer's
	 * logical size.
	 */
	public void write(OZByteArray buffer, int offset, int length) throws IOException {
		this.write(buffer.array(), offset, length);
	}

}
