package oz.framework.cp.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses a data module in frames as the client reads them (common.io.FramedInputStream):
 * each frame the little-endian int length of a GZIP member, then the member. A frame is written
 * when a block is full and on flush; finish() writes the rest and leaves the stream open.
 */
public class CompressedOutputStream extends FilterOutputStream
{
	private final ByteArrayOutputStream block = new ByteArrayOutputStream();
	private final int blockSize = 4096;

	public CompressedOutputStream(OutputStream out)
	{
		super(out);
	}

	public void write(int b) throws IOException
	{
		block.write(b);
		if (block.size() >= blockSize)
			writeFrame();
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		while (len > 0) {
			int n = Math.min(len, blockSize - block.size());
			block.write(b, off, n);
			off += n;
			len -= n;
			if (block.size() >= blockSize)
				writeFrame();
		}
	}

	private void writeFrame() throws IOException
	{
		if (block.size() == 0)
			return;
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(zipped);
		block.writeTo(gz);
		gz.close();
		block.reset();
		int n = zipped.size();
		out.write(new byte[] { (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24) });
		zipped.writeTo(out);
	}

	public void flush() throws IOException
	{
		writeFrame();
		out.flush();
	}

	public void finish() throws IOException
	{
		flush();
	}

	public void close() throws IOException
	{
		finish();
	}
}
