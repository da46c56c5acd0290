package app.core;

/**
 * Switches of the report template parser shared by all parser instances.
 */
public final class ParserFlags
{
	/** Accept every text chunk of an element, also chunks that do not continue the previous one. */
	public static boolean acceptAllChunks = false;

	private ParserFlags()
	{
	}
}
