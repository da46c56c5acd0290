package app.core;

/**
 * Hexadecimal digit helpers.
 */
public final class HexUtil {

	private HexUtil() {
	}

	/**
	 * The value 0 to 15 of a hex digit ('0'-'9', 'a'-'f', 'A'-'F'); -1 for any other byte.
	 */
	public static int hexValue(byte b) {
		if (b >= '0' && b <= '9') {
			return b - '0';
		}
		if (b >= 'a' && b <= 'f') {
			return b - 'a' + 10;
		}
		if (b >= 'A' && b <= 'F') {
			return b - 'A' + 10;
		}
		return -1;
	}

	public static int toNibble(byte b) {
		return hexValue(b);
	}
}
