package oz.util;

public class CommonUtil
{
	public static boolean isEmpty(String s)
	{
		return StringUtil.isEmpty(s);
	}

	/** True when s holds any of the characters in chars. */
	public static boolean containsAnyChar(String chars, String s)
	{
		return StringUtil.containsAnyChar(chars, s);
	}

	public static String getStackTraceString(Throwable t)
	{
		return StringUtil.getStackTrace(t);
	}
}
