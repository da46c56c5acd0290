package oz.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Joins string arrays and takes repository paths ("/a/b/c") apart.
 */
public class ArrayJoiner
{
	public static String join(String[] values, String delimiter)
	{
		return StringUtil.join(values, delimiter);
	}

	/** "/a/b/c" gives "/a/b"; "/a" gives "/"; a name without a slash gives "". */
	public static String getParentPath(String path)
	{
		int pos = path.lastIndexOf('/');
		if (pos < 0)
			return "";
		if (pos == 0)
			return "/";
		return path.substring(0, pos);
	}

	/** "/a/b/c" gives "c". */
	public static String getLastName(String path)
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String extractName(String path)
	{
		return getLastName(path);
	}

	/** { last name, parent path }: "/a/b/c" gives { "c", "/a/b" }. */
	public static String[] splitPath(String path)
	{
		return new String[] { getLastName(path), getParentPath(path) };
	}

	/** URL-encodes a file name in the given charset, as download headers carry it. */
	public static String encode(String s, String charset) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(s, charset);
	}
}
