package oz.util.path;

/**
 * Path forms used by the repository helpers: separators become '/', repeated separators fold
 * into one and a trailing separator goes, so that "a/b/" and "a\\b" compare and cut alike.
 */
public class PathUtil
{
	/** "C:\\rep\\a\\" → "C:/rep/a"; "/" → "". */
	public static String normalizePath(String path)
	{
		if (path == null)
			return null;
		String p = path.replace('\\', '/');
		StringBuilder sb = new StringBuilder(p.length());
		for (int i = 0; i < p.length(); i++)
		{
			char c = p.charAt(i);
			if (c == '/' && sb.length() > 0 && sb.charAt(sb.length() - 1) == '/')
				continue;
			sb.append(c);
		}
		while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '/')
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	/** The folder a file lies in, in the same form; a root folder becomes "". */
	public static String normalizeParentPath(String parentPath)
	{
		if (parentPath == null)
			return "";
		return normalizePath(parentPath);
	}
}
