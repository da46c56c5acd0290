package oz;

/**
 * Builds the server's log messages: an error code followed by the parts telling where and what,
 * e.g. {@code msg(10102002, "a.odi", "SET1", "Fail to get a database connection.")} gives
 * "[10102002] a.odi : SET1 : Fail to get a database connection.".
 */
public final class Helper {

	private Helper() {
	}

	public static String msg(int code, String... parts) {
		StringBuffer sb = new StringBuffer();
		sb.append('[').append(code).append(']');
		for (int i = 0; i < parts.length; i++) {
			sb.append(i == 0 ? " " : " : ").append(parts[i]);
		}
		return sb.toString();
	}
}
