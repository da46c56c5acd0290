package oz.util;

/**
 * Helpers for HTML text written by the Swing HTML editor.
 */
public final class HtmlUtil
{
	private HtmlUtil()
	{
	}

	/**
	 * Keeps the body content of an editor document on one line: the text between the body tags
	 * (all of it when there are none), with each line's leading indentation and the line breaks the
	 * editor adds for layout removed.
	 */
	public static String normalizeHtml(String html)
	{
		if (html == null)
			return "";
		String lower = html.toLowerCase();
		int body = lower.indexOf("<body");
		if (body >= 0)
		{
			int start = lower.indexOf('>', body) + 1;
			int end = lower.lastIndexOf("</body>");
			html = html.substring(start, end > start ? end : html.length());
		}
		StringBuilder out = new StringBuilder();
		String[] lines = html.split("\r\n|\r|\n");
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].replaceAll("^\\s+", "");
			if (out.length() > 0 && line.length() > 0 && out.charAt(out.length() - 1) != '>' && line.charAt(0) != '<')
				out.append(' ');
			out.append(line);
		}
		return out.toString().trim();
	}
}
