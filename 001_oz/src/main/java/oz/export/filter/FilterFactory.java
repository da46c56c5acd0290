/*
 * Maps a PDF filter name or its abbreviation to a new FlateFilter or Ascii85Filter; any other name
 * throws IOException.
 */
package oz.export.filter;

import java.io.IOException;

public final class FilterFactory
{
	public static StreamFilter create(String name) throws IOException
	{
		if (name.equals("FlateDecode") || name.equals("Fl")) {
			return new FlateFilter();
		} else if (name.equals("ASCII85Decode") || name.equals("A85")) {
			return new Ascii85Filter();
		}
		throw new IOException("Invalid filter: " + name);
	}
}
