package oz.framework.db;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Fills a vendor's formats with a pool's item values.
 */
public class VendorUtil {

	private VendorUtil() {
	}

	/**
	 * Replaces each %ITEM% of the format by the item's value, matching names without regard to
	 * case; item names may be given with or without the percent signs. Example: format
	 * "jdbc:hsqldb:hsql://%HOST%:%PORT%/%DB%" with host=localhost, port=9001, db=oz gives
	 * "jdbc:hsqldb:hsql://localhost:9001/oz".
	 */
	public static String replaceKey(String format, Map items) {
		if (format == null)
			return null;
		String result = format;
		for (Iterator it = items.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String name = String.valueOf(e.getKey()).trim();
			if (name.startsWith("%") && name.endsWith("%") && name.length() > 1)
				name = name.substring(1, name.length() - 1);
			String value = e.getValue() == null ? "" : String.valueOf(e.getValue());
			result = replaceIgnoreCase(result, "%" + name + "%", value);
		}
		return result;
	}

	private static String replaceIgnoreCase(String text, String token, String value) {
		StringBuffer sb = new StringBuffer();
		String upper = text.toUpperCase();
		String upperToken = token.toUpperCase();
		int from = 0;
		int at;
		while ((at = upper.indexOf(upperToken, from)) >= 0) {
			sb.append(text.substring(from, at)).append(value);
			from = at + token.length();
		}
		sb.append(text.substring(from));
		return sb.toString();
	}

	/**
	 * The JDBC connection properties: the user and password, and the items the vendor marks as
	 * "property".
	 */
	public static Properties makeProperties(Map vendorItems, Map items) {
		Properties props = new Properties();
		Object user = items.get("user");
		Object password = items.get("password");
		props.setProperty("user", user == null ? "" : String.valueOf(user));
		props.setProperty("password", password == null ? "" : String.valueOf(password));
		for (Iterator it = vendorItems.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if ("property".equalsIgnoreCase(String.valueOf(e.getValue()))) {
				Object value = items.get(e.getKey());
				if (value != null)
					props.setProperty(String.valueOf(e.getKey()), String.valueOf(value));
			}
		}
		return props;
	}
}
