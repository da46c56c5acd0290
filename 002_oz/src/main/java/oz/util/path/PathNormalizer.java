package oz.util.path;

import java.util.ArrayList;

/**
 * Cleans a path given by a client or a setting: backslashes become slashes, repeated slashes
 * fold into one, "." steps go and ".." steps take back the step before them (never above the
 * start), so the result cannot climb out of the folder it is put under. A leading slash is
 * kept, a trailing one goes: "/a/b/" gives "/a/b", as File.getParent() names a folder.
 */
public class PathNormalizer
{
	public static String normalize(String path)
	{
		if (path == null || path.length() == 0)
			return path;
		String p = path.replace('\\', '/');
		boolean leading = p.startsWith("/");
		String[] steps = p.split("/");
		ArrayList<String> kept = new ArrayList<String>();
		for (int i = 0; i < steps.length; i++)
		{
			String step = steps[i];
			if (step.length() == 0 || step.equals("."))
				continue;
			if (step.equals(".."))
			{
				if (!kept.isEmpty())
					kept.remove(kept.size() - 1);
				continue;
			}
			kept.add(step);
		}
		StringBuilder sb = new StringBuilder();
		if (leading)
			sb.append('/');
		for (int i = 0; i < kept.size(); i++)
		{
			if (i > 0)
				sb.append('/');
			sb.append(kept.get(i));
		}
		return sb.toString();
	}
}
