package oz.util;

/**
 * A byte string written as hexadecimal text: two digits per byte. Read from text, an odd last
 * digit stands for the high half of a byte whose low half is 0.
 */
public class ByteStringBuilder {
	private final byte[] bytes;

	/** length zero bytes */
	public ByteStringBuilder(int length) {
		bytes = new byte[length];
	}

	/**
	 * The bytes written as hex digits in text; other characters are skipped.
	 */
	public ByteStringBuilder(String text) {
		int digits = 0;
		for (int i = 0; i < text.length(); i++) {
			if (isHexDigit(text.charAt(i))) digits++;
		}
		bytes = new byte[(digits + 1) / 2];
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!isHexDigit(c)) continue;
			int v = Character.digit(c, 16);
			if ((n & 1) == 0) bytes[n >> 1] = (byte) (v << 4);
			else bytes[n >> 1] |= (byte) v;
			n++;
		}
	}

	public static boolean isHexDigit(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	public int length() {
		return bytes.length;
	}

	public void setByte(int index, byte value) {
		bytes[index] = value;
	}

	/** the byte at index, 0..255 */
	public int byteAt(int index) {
		return bytes[index] & 0xFF;
	}

	/** the bytes as upper case hex digits */
	public String toString() {
		final String hex = "0123456789ABCDEF";
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(hex.charAt((bytes[i] >> 4) & 0x0F)).append(hex.charAt(bytes[i] & 0x0F));
		}
		return sb.toString();
	}
}
