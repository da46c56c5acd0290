package oz.webconsole.util;

/**
 * Closes streams, readers, writers, statements and result sets in finally blocks; a null is
 * skipped and a failure while closing is swallowed.
 */
public class StreamCloser
{
	public static void close(AutoCloseable c)
	{
		closeQuietly(c);
	}

	public static void closeQuietly(AutoCloseable c)
	{
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	public static void closeStatement(java.sql.Statement stmt)
	{
		closeQuietly(stmt);
	}

	public static void closeResultSet(java.sql.ResultSet rs)
	{
		closeQuietly(rs);
	}
}
