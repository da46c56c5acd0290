package common.io;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import common.io.codec.Gzip;
import app.core.HexUtil;
import app.core.OZ;
import app.core.OZByteArray;

public class DecryptInputStream extends FilterInputStream {
	public DecryptInputStream(String key, InputStream input, boolean hexKey) {
		this(key, input, hexKey, false);
	}

	public DecryptInputStream(String key, InputStream input, boolean hexKey, boolean flag) {
		super(input);

		byte[] bytes = OZ.toBytes(key);

		if (hexKey) {
			int keyIndex = 0;
			int keyLen = bytes.length;
			int nibble1 = -1;

			for (int loop = 0; (loop < keyLen) && (keyIndex < 16);) {
				nibble1 = HexUtil.toNibble(bytes[loop++]);
				int nibble2 = HexUtil.toNibble(bytes[loop++]);
				keyBytes[keyIndex++] = (byte) (nibble1 * 16 + nibble2);
			}

		} else {
			System.arraycopy(bytes, 0, keyBytes, 0, OZ.minInt(bytes.length, 16));
		}

		keyBytes[16] = '\0';

		resetState();
	}

	public void resetState() {
		prevLow = '\u0000';
		multiplier = '\u0000';
		offset = '\u0000';
		sum = '\u0000';
		previousValue = '\u0000';
		scratch = '\u0000';
		seed = '\u0000';
		output = '\u0000';
		index = '\u0000';
		keyWord = '\u0000';
		highByte = '\u0000';
		lowByte = '\u0000';
		round = '\u0000';

		for (int i=0; i<8;i++) {
			state[i]= (char)('\u0000');
		}

	}

	public int read() throws IOException {
		int v = this.in.read();
		if (v == -1) {
			return -1;
		} else {
			refreshKey();
			highByte = (char) (keyWord >>> 8);
			lowByte = (char) (keyWord & 0xFF);

			char key = (char) (highByte ^ lowByte);

			int b = key ^ v;

			// the decrypted byte is mixed back into the key
			round = '\u0000';
			while (round <= '\u000f') {
				keyBytes[round] = (byte) (keyBytes[round] ^ b);
				this.round = (char) (this.round + 1);
			}

			return b;
		}
	}

	public int read(byte[] b, int offset, int length) throws IOException {
		int read = this.in.read(b, offset, length);

		for (int loop = 0; loop < read; loop++) {
			refreshKey();

			highByte = (char) (keyWord >>> 8);

			lowByte = (char) (keyWord & 0xFF);
			char key = (char) (highByte ^ lowByte);

			byte log4 = (byte) (b[loop + offset] ^ key);

			// the decrypted byte is mixed back into the key
			round = '\u0000';
			while (round <= '\u000f') {
				keyBytes[round] = (byte) (keyBytes[round] ^ log4);
				this.round = (char) (this.round + 1);
			}

			b[loop + offset] = (byte) log4;
		}
		return read;
	}

	/** The next key byte of the stream (StreamContentReader writes with it: cipher = plain ^ key). */
	int nextKey() {
		refreshKey();
		return (keyWord >>> 8) ^ (keyWord & 0xFF);
	}

	/** Mixes a plain byte into the key, as read() does after each byte. */
	void mixPlain(int b) {
		for (round = '\u0000'; round <= '\u000f'; round++) {
			keyBytes[round] = (byte) (keyBytes[round] ^ b);
		}
	}

	private void advance() {
		sum = (char) (seed + index);
		prevLow = (char) (state[index]);
		offset = '\u015a';
		multiplier = '\u4e35';

		scratch = prevLow;
		prevLow = previousValue;
		previousValue = scratch;

		scratch = prevLow;
		prevLow = sum;
		sum = scratch;

		if (prevLow != '\u0000') {
			prevLow = (char) (prevLow * multiplier);
		}

		scratch = prevLow;
		prevLow = offset;
		offset = scratch;

		if (prevLow != '\u0000') {
			prevLow = (char) (prevLow * previousValue);
			offset = (char) (prevLow + offset);
		}

		scratch = prevLow;
		prevLow = previousValue;
		previousValue = scratch;

		prevLow = (char) (prevLow * multiplier);

		sum = (char) (offset + sum);

		prevLow = (char) (prevLow + '\u0001');

		seed = sum;

		state[index] = (char) prevLow;

		output = (char) (prevLow ^ sum);

		index = (char) (index + '\u0001');
	}

	private void refreshKey() {
		state[0] = (char) (keyBytes[0] << 8 & (2 * 32767 + 1) | keyBytes[1] & 0xFF);

		advance();

		keyWord = output;

		state[1] = (char) (state[0] ^ (keyBytes[2] << 8 & (2 * (32767) + 1) | keyBytes[3] & 0xFF));

		advance();

		keyWord = (char) (keyWord ^ output);

		state[2] = (char) (state[1] ^ (keyBytes[4] << 8 & (2 * (32767) + 1) | keyBytes[5] & 0xFF));

		advance();

		keyWord = (char) (keyWord ^ output);

		state[3] = (char) (state[2] ^ (keyBytes[6] << 8 & (2 * (32767) + 1) | keyBytes[7] & 0xFF));

		advance();

		keyWord = (char) (keyWord ^ output);

		state[4] = (char) (state[3] ^ (keyBytes[8] << 8 & (2 * (32767) + 1) | keyBytes[9] & 0xFF));

		advance();

		keyWord = (char) (keyWord ^ output);

		state[5] = (char) (state[4] ^ (keyBytes[10] << 8 & (2 * (32767) + 1) | keyBytes[11] & 0xFF));

		advance();

		keyWord = (char) (keyWord ^ output);

		state[6] = (char) (state[5] ^ (keyBytes[12] << 8 & (2 * (32767) + 1) | keyBytes[13] & 0xFF));

		advance();

		keyWord = (char) (keyWord ^ output);

		state[7] = (char) (state[6] ^ (keyBytes[14] << 8 & (2 * (32767) + 1) | keyBytes[15] & 0xFF));

		advance();

		keyWord = (char) (keyWord ^ output);

		index = '\u0000';
	}

	public static byte[] decryptBytes(boolean flag, String key, boolean param, byte[] source, int start, int length) {
		OZByteArray temp = new OZByteArray();

		ByteArrayInputStream byteInput = new ByteArrayInputStream(source, start, length);

		DecryptInputStream stream = new DecryptInputStream(key, byteInput, param);

		byte[] buff = new byte[1024];

		int read = -1;
		try {
			while ((read = stream.read(buff, 0, 1024)) > 0) {
				temp.writeBytes(buff, 0, read);
			}

			temp.setSize(temp.array().length);

			stream.close();
			byteInput.close();

			stream = null;
			byteInput = null;
		} catch (Throwable t) {
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
					stream = null;
				} catch (IOException ioe) {
				}
			}

			if (byteInput != null) {
				try {
					byteInput.close();
					byteInput = null;
				} catch (IOException ioe) {
				}
			}
		}

		if (flag) {
			return Gzip.decompress(temp.array(), 0, temp.size());

		} else {
			return temp.toArray();
		}
	}

	public static String decryptString(String key, String encryptedStr) throws IOException {
		return decryptStringWithOptions(key, encryptedStr, false);
	}

	public static String decryptStringWithOptions(String key, String encryptedStr, boolean hexKey)
			throws IOException {
		String cipherText = encryptedStr;

		cipherText = OZ.trim2(cipherText);

		boolean isUtf8 = false;

		int utf8tag = cipherText.indexOf("[utf-8].");
		if (utf8tag != -1) {
			cipherText = cipherText.substring(utf8tag + "[utf-8].".length(), cipherText.length());
			isUtf8 = true;
		}

		if (cipherText.length() % 2 != 0) {
			return new String("");
		}

		int byteLen = cipherText.length() / 2;
		byte[] cipherBytes = new byte[byteLen];

		for (int loop = 0; loop < byteLen; loop++) {
			String temp2 = OZ.safeSubstring(cipherText, loop * 2, 2).toUpperCase();

			int topNib = temp2.charAt(0) - '0';
			if (topNib > 9) {
				topNib = topNib - 7;
			}

			int bottomNib = temp2.charAt(1) - '0';
			if (bottomNib > 9) {
				bottomNib = bottomNib - 7;
			}

			cipherBytes[loop] = (byte) (topNib * 16 + bottomNib);
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(cipherBytes, 0, cipherBytes.length);
		DecryptInputStream decryptStream = new DecryptInputStream(key, byteStream, hexKey);

		byte[] tempByteBuff = new byte[byteLen];

		OZ.fill(tempByteBuff, (byte) 0);
		decryptStream.read(tempByteBuff, 0, byteLen);

		byteStream.close();

		DecryptInputStream input = null;
		byte[] buf = null;

		if (byteStream != null) {
			byteStream = null;
			buf = null;
		}

		if (isUtf8) {
			return new String(tempByteBuff, "UTF8");
		} else {
			return OZ.decode(tempByteBuff);
		}
	}

	char prevLow;
	char multiplier;
	char offset;
	char sum;
	char previousValue;
	char scratch;
	char seed;
	char output;
	char index;
	char keyWord;
	char lowByte;
	char highByte;
	char round;

	char[] state;
	byte[] keyBytes;

	{
		state = new char[8];
		keyBytes = new byte[16 + 1];
	}
}
