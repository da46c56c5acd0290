package oz.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * String helpers shared by the server, the scheduler and the repository.
 */
public class StringUtil
{
	/** Letters and digits only, as accepted for access ids. */
	public static final Pattern ALPHANUMERIC_PATTERN = Pattern.compile("^[a-zA-Z0-9]+$");
	public static final Pattern alphanumericPattern = ALPHANUMERIC_PATTERN;

	/** Characters a file or folder name may not hold. */
	private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s)
	{
		return isEmpty(s);
	}

	public static boolean isBlank(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	public static boolean hasText(String s)
	{
		return !isBlank(s);
	}

	/** null reads as "". */
	public static String nvl(String s)
	{
		return s == null ? "" : s;
	}

	public static String asString(String s)
	{
		return nvl(s);
	}

	public static String toSafeString(String s)
	{
		return nvl(s);
	}

	/** The route key of the current thread's name: the name itself, "" when none is set. */
	public static String toRouteKey(String s)
	{
		return nvl(s);
	}

	/** A thread runs in normal mode when no force-debug name is set for it. */
	public static boolean isNormalMode(String threadName)
	{
		return isEmpty(threadName);
	}

	public static boolean isSame(String a, String b)
	{
		if (a == null)
			return b == null;
		return a.equals(b);
	}

	public static boolean isEqual(String a, String b)
	{
		return isSame(a, b);
	}

	public static boolean startsWith(String s, String prefix)
	{
		if (s == null || prefix == null)
			return false;
		return s.startsWith(prefix);
	}

	public static int toInt(String s)
	{
		return toInt(s, 0);
	}

	/** A value that is empty or no integer gives the default. */
	public static int toInt(String s, int defaultValue)
	{
		if (isEmpty(s))
			return defaultValue;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int toIntOrDefault(String s, int defaultValue)
	{
		return toInt(s, defaultValue);
	}

	public static int parseInt(String s)
	{
		return toInt(s, 0);
	}

	public static int parseInt(String s, int defaultValue)
	{
		return toInt(s, defaultValue);
	}

	public static int parseIntOrDefault(String s, int defaultValue)
	{
		return toInt(s, defaultValue);
	}

	public static int parseIntOrZero(String s)
	{
		return toInt(s, 0);
	}

	/** Only "true" (any case) is true. */
	public static boolean toBoolean(String s)
	{
		return s != null && "true".equalsIgnoreCase(s.trim());
	}

	public static boolean parseBoolean(String s)
	{
		return toBoolean(s);
	}

	public static boolean parseBooleanOrDefault(String s, boolean defaultValue)
	{
		if (isEmpty(s))
			return defaultValue;
		return toBoolean(s);
	}

	/** Splits on each delimiter string; empty pieces are kept. null gives an empty array. */
	public static String[] split(String s, String delimiter)
	{
		if (s == null)
			return new String[0];
		if (isEmpty(delimiter))
			return new String[] { s };
		ArrayList list = new ArrayList();
		int from = 0;
		for (int to = s.indexOf(delimiter); to > -1; to = s.indexOf(delimiter, from)) {
			list.add(s.substring(from, to));
			from = to + delimiter.length();
		}
		list.add(s.substring(from));
		return (String[]) list.toArray(new String[list.size()]);
	}

	public static String[] splitString(String s, String delimiter)
	{
		return split(s, delimiter);
	}

	public static int[] toIntArray(String s, String delimiter)
	{
		String[] parts = split(s, delimiter);
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = Integer.parseInt(parts[i].trim());
		return result;
	}

	public static String join(String[] values, String delimiter)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(delimiter);
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/** Replaces every occurrence of from (plain text, no pattern). */
	public static String replace(String s, String from, String to)
	{
		if (s == null || isEmpty(from))
			return s;
		StringBuffer sb = new StringBuffer();
		int start = 0;
		for (int i = s.indexOf(from); i > -1; i = s.indexOf(from, start)) {
			sb.append(s, start, i).append(to);
			start = i + from.length();
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	public static String replaceAll(String s, String from, String to)
	{
		return replace(s, from, to);
	}

	/** Cuts the text after the first "//" that is not at the start. */
	public static String stripComment(String s)
	{
		if (isEmpty(s))
			return s;
		int n = s.indexOf("//");
		if (n > 0)
			return s.substring(0, n);
		return s;
	}

	/** True when s holds any of the characters in chars. */
	public static boolean containsAnyChar(String chars, String s)
	{
		if (s == null || chars == null)
			return false;
		for (int i = 0; i < chars.length(); i++) {
			if (s.indexOf(chars.charAt(i)) >= 0)
				return true;
		}
		return false;
	}

	public static boolean containsAny(String chars, String s)
	{
		return containsAnyChar(chars, s);
	}

	/** True when a name holds a path: a separator or a parent step. */
	public static boolean containsPath(String name)
	{
		if (name == null)
			return false;
		return name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf("..") >= 0;
	}

	/** A file name is invalid when empty, or when it climbs out of its folder. */
	public static boolean isInvalidFileName(String name)
	{
		if (isEmpty(name))
			return true;
		return isInvalidPath(name);
	}

	/** A path is invalid when one of its steps is "..". */
	public static boolean isInvalidPath(String path)
	{
		if (path == null)
			return false;
		String[] steps = path.replace('\\', '/').split("/");
		for (int i = 0; i < steps.length; i++) {
			if ("..".equals(steps[i].trim()))
				return true;
		}
		return false;
	}

	/** Refuses a child path that leads outside the root folder. */
	public static void checkPath(String root, String child)
	{
		if (child == null)
			return;
		try {
			String rootPath = new File(root).getCanonicalPath();
			String childPath = new File(root, child).getCanonicalPath();
			if (!childPath.equals(rootPath) && !childPath.startsWith(rootPath + File.separator))
				throw new IllegalArgumentException("Invalid path : " + child);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid path : " + child);
		}
	}

	/** True when path is the folder base itself or lies inside it. */
	public static boolean isUnderPath(String path, String base)
	{
		try {
			String target = new File(path).getCanonicalPath();
			String basePath = new File(base).getCanonicalPath();
			return target.equals(basePath) || target.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/** Turns the separators of a file path into those of this system. */
	public static String resolveFilePath(String path)
	{
		if (path == null)
			return null;
		return path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
	}

	/** Item keys are compared trimmed, in upper case and without the percent signs of a key format's %ITEM%. */
	public static String normalizeKey(String key)
	{
		if (key == null)
			return null;
		key = key.trim();
		if (key.length() > 1 && key.startsWith("%") && key.endsWith("%"))
			key = key.substring(1, key.length() - 1);
		return key.toUpperCase();
	}

	/** Re-reads the text's bytes in one charset as another; an unknown charset keeps the text. */
	public static String convertCharset(String s, String from, String to)
	{
		if (s == null || isEmpty(from) || isEmpty(to))
			return s;
		try {
			return new String(s.getBytes(from), to);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** The file suffix of an image format code (fm): 1 png, 2 jpg, 3 svg. */
	public static String fmSuffix(int fm)
	{
		switch (fm) {
			case 1 : return ".png";
			case 2 : return ".jpg";
			case 3 : return ".svg";
			default : return "";
		}
	}

	public static String suffixOf(int fm)
	{
		return fmSuffix(fm);
	}

	/** "10MB", "500KB", "1GB" or a plain byte count; a value that cannot be read takes the default. */
	public static int parseSize(String value, String defaultValue)
	{
		long size = toSize(value);
		if (size < 0)
			size = toSize(defaultValue);
		return (int) Math.min(Math.max(size, 0), Integer.MAX_VALUE);
	}

	public static int parseFileSize(String value, String defaultValue)
	{
		return parseSize(value, defaultValue);
	}

	private static long toSize(String value)
	{
		if (isBlank(value))
			return -1;
		String s = value.trim().toUpperCase();
		long multiplier = 1;
		if (s.endsWith("KB")) {
			multiplier = 1024L;
			s = s.substring(0, s.length() - 2);
		} else if (s.endsWith("MB")) {
			multiplier = 1024L * 1024;
			s = s.substring(0, s.length() - 2);
		} else if (s.endsWith("GB")) {
			multiplier = 1024L * 1024 * 1024;
			s = s.substring(0, s.length() - 2);
		}
		try {
			return Long.parseLong(s.trim()) * multiplier;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Allowed addresses, "a.b.c.d" or "a.b.c.d-e.f.g.h", separated by commas or semicolons. */
	public static long[][] parseIpRanges(String allows)
	{
		if (isBlank(allows))
			return new long[0][];
		ArrayList list = new ArrayList();
		String[] parts = allows.split("[,;]");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() == 0)
				continue;
			int dash = part.indexOf('-');
			long from = ipToLong(dash < 0 ? part : part.substring(0, dash).trim());
			long to = dash < 0 ? from : ipToLong(part.substring(dash + 1).trim());
			list.add(new long[] { Math.min(from, to), Math.max(from, to) });
		}
		return (long[][]) list.toArray(new long[list.size()][]);
	}

	public static boolean isIpInRange(long from, long to, String ip)
	{
		try {
			long value = ipToLong(ip);
			return value >= from && value <= to;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private static long ipToLong(String ip)
	{
		String[] octets = ip.trim().split("\\.");
		if (octets.length != 4)
			throw new IllegalArgumentException("Invalid ip : " + ip);
		long value = 0;
		for (int i = 0; i < 4; i++) {
			int n = Integer.parseInt(octets[i].trim());
			if (n < 0 || n > 255)
				throw new IllegalArgumentException("Invalid ip : " + ip);
			value = (value << 8) | n;
		}
		return value;
	}

	public static String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	public static String stackTraceToString(Throwable t)
	{
		return getStackTrace(t);
	}

	public static String getStackTraceString(Throwable t)
	{
		return getStackTrace(t);
	}

	public static String stackTraceOf(Throwable t)
	{
		return getStackTrace(t);
	}

	/** The stacks of all live threads, as text. */
	public static String getThreadDump()
	{
		StringBuffer sb = new StringBuffer();
		ThreadInfo[] infos = ManagementFactory.getThreadMXBean().dumpAllThreads(true, true);
		for (int i = 0; i < infos.length; i++) {
			ThreadInfo info = infos[i];
			sb.append('"').append(info.getThreadName()).append("\" Id=").append(info.getThreadId())
				.append(' ').append(info.getThreadState()).append('\n');
			StackTraceElement[] stack = info.getStackTrace();
			for (int k = 0; k < stack.length; k++)
				sb.append("\tat ").append(stack[k]).append('\n');
			sb.append('\n');
		}
		return sb.toString();
	}

	public static String dumpThreads()
	{
		return getThreadDump();
	}
}
