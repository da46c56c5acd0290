package app.core;

/**
 * Switches of the report template parser shared by all parser instances.
 */
public final class ParserFlags
{
	/**
	 * Accept every text chunk of an element, also chunks that do not continue the previous one: the
	 * SAX parsers hand an entity's character (&amp;amp;, &amp;lt;) as a chunk of its own, after which
	 * the rest of the text never continues it.
	 */
	public static boolean acceptAllChunks = true;

	private ParserFlags()
	{
	}
}
