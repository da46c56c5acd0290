package oz.framework.cp.io;

import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Compresses a data module in the zlib format the client unpacks with an Inflater
 * (common.io.codec.ZLibCompression); finish() ends the data and leaves the stream open.
 */
public class CompressedOutputStream extends DeflaterOutputStream
{
	public CompressedOutputStream(OutputStream out)
	{
		super(out);
	}
}
