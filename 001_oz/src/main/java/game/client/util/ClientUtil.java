package game.client.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Client-wide date settings: the time zone (global.timezone) as a ClientTimeZone and the date-time
 * locale (global.datetime_locale) as an index into the JVM's available locales.
 */
public class ClientUtil {
	private static final Locale[] LOCALES = Locale.getAvailableLocales();
	private static ClientTimeZone timeZone = toContext(TimeZone.getDefault());
	private static int locale = indexOf(Locale.getDefault());

	private static ClientTimeZone toContext(TimeZone tz) {
		return new ClientTimeZone(tz.getRawOffset(), tz.getID());
	}

	private static int indexOf(Locale l) {
		for (int i = 0; i < LOCALES.length; i++)
			if (LOCALES[i].equals(l))
				return i;
		return -1;
	}

	/** Index of a locale code such as "ko_KR" or "en-US"; an unknown or empty code gives the current locale. */
	public static int localeIndexOf(String code) {
		if (code == null || code.trim().length() == 0)
			return locale;
		String name = code.trim().replace('-', '_');
		for (int i = 0; i < LOCALES.length; i++)
			if (LOCALES[i].toString().equalsIgnoreCase(name))
				return i;
		return locale;
	}

	/** The current date-time locale index. */
	public static int getLocale() {
		return locale;
	}

	/** The locale index again: ViewSettings keeps it as zoneOffset and passes it as the formatter's locale. */
	public static int defaultZoneOffset() {
		return locale;
	}

	public static void setDateTimeLocale(String code) {
		locale = localeIndexOf(code);
	}

	/** The current time zone. */
	public static ClientTimeZone getTimeZone() {
		return timeZone;
	}

	public static ClientTimeZone defaultTimeZone() {
		return timeZone;
	}

	/**
	 * The time zone with the given id; an empty id gives the current zone. An unknown id gives the
	 * current zone when useDefault is set, GMT otherwise (as TimeZone.getTimeZone does).
	 */
	public static ClientTimeZone getTimeZone(String id, boolean useDefault) {
		if (id == null || id.trim().length() == 0)
			return timeZone;
		TimeZone tz = TimeZone.getTimeZone(id.trim());
		if (useDefault && !tz.getID().equals(id.trim()))
			return timeZone;
		return toContext(tz);
	}

	public static void setTimeZone(String id) {
		timeZone = getTimeZone(id, true);
	}

	public static int getScreenDpi() {
		return GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
	}
}
