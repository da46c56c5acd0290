package oz.framework.cp.io;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads what CompressedOutputStream writes: zlib-compressed data module records.
 */
public class CompressedInputStream extends InflaterInputStream
{
	public CompressedInputStream(InputStream in)
	{
		super(in);
	}
}
