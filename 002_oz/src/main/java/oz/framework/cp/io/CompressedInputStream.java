package oz.framework.cp.io;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Reads what CompressedOutputStream writes: frames of a little-endian int length and a GZIP
 * member; the data ends with the stream or a frame length of 0 or less.
 */
public class CompressedInputStream extends InputStream
{
	private final DataInputStream in;
	private InputStream frame = new ByteArrayInputStream(new byte[0]);

	public CompressedInputStream(InputStream in)
	{
		this.in = new DataInputStream(in);
	}

	private boolean nextFrame() throws IOException
	{
		byte[] h = new byte[4];
		if (in.read(h, 0, 1) < 1)
			return false;
		in.readFully(h, 1, 3);
		int n = (h[0] & 0xFF) | (h[1] & 0xFF) << 8 | (h[2] & 0xFF) << 16 | (h[3] & 0xFF) << 24;
		if (n <= 0)
			return false;
		byte[] zipped = new byte[n];
		in.readFully(zipped);
		frame = new GZIPInputStream(new ByteArrayInputStream(zipped));
		return true;
	}

	public int read() throws IOException
	{
		byte[] b = new byte[1];
		return read(b, 0, 1) < 1 ? -1 : b[0] & 0xFF;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
			return 0;
		int n;
		while ((n = frame.read(b, off, len)) < 0)
			if (!nextFrame())
				return -1;
		return n;
	}
}
