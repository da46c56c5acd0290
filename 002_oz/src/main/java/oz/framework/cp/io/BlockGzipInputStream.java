/*
 * Reads the framed format that BlockGzipOutputStream writes. Each frame is a 4-byte little-endian
 * length followed by that many bytes of a gzip stream, and a length of -1 marks the end.
 * CheckBlock decodes whole frames into the shared BlockBuffer until enough bytes are buffered. The
 * read methods then copy out of that buffer.
 */
package oz.framework.cp.io;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class BlockGzipInputStream extends FilterInputStream
{
	protected BlockBuffer m_pBuffer = new BlockBuffer(this);
	protected int m_nBlockSize;

	public BlockGzipInputStream(InputStream in) throws IOException
	{
		this(in, 4096);
	}

	public BlockGzipInputStream(InputStream in, int blockSize) throws IOException
	{
		super(in);
		this.m_nBlockSize = blockSize;
	}

	@Override
	public int read() throws IOException
	{
		byte b[] = new byte[1];

			// CheckBlock returns the buffered count, or -1 at the end marker, so anything below 1
			// means end of data.
			if(CheckBlock(1) < 1)
				return -1;

			m_pBuffer.readInto(b, 0, b.length);

		return ((int)b[0]) & 0xff;
	}

	@Override
	public int read(byte b[], int off, int len) throws IOException
	{
		if(b == null)
			throw new NullPointerException();
		else if((off < 0) || (off > b.length) || (len < 0) ||
			((off + len) > b.length) || ((off + len) < 0))
			throw new IndexOutOfBoundsException();

			// Fills toward the whole array length b.length, not len, then copies at most what is
			// buffered.
			CheckBlock(b.length);
			int size = m_pBuffer.available();

			if(size < 1)
				return -1;

			if(size < len)
				len = size;

			m_pBuffer.readInto(b, off, len);
		return len;
	}

	@Override
	public int read(byte b[]) throws IOException
	{
		return read(b, 0, b.length);
	}

	protected int CheckBlock(int size) throws IOException
	{

		int n = 0;
		// Returns the buffered count once at least size bytes are held, or fewer if the underlying
		// stream ran out, or -1 when the end marker is read.
		while((n = m_pBuffer.available()) < size)
		{
			byte compressed[] = new byte[4];
			int got = 0, r;
			while(got < compressed.length && (r = in.read(compressed, got, compressed.length - got)) > 0)
				got += r;
			// A header shorter than 4 bytes counts as end of input and leaves the loop.
			if(got < compressed.length)
				break;


			// Little-endian: bytes 10 00 00 00 give 16, and FF FF FF FF give -1, the end marker.
			int compressSize = (compressed[0] & 0xFF) << 0;
			compressSize |= (compressed[1] & 0xFF) << 8;
			compressSize |= (compressed[2] & 0xFF) << 16;
			compressSize |= (compressed[3] & 0xFF) << 24;

			if(compressSize == -1)
				return compressSize;

			compressed = new byte[compressSize];

			int read = 0;
			while(read < compressed.length)
				read += in.read(compressed, read, compressed.length - read);

			ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
			GZIPInputStream zis = new GZIPInputStream(bis);

			// tmp only sets the copy chunk size; each frame is decompressed in full before the
			// loop checks again.
			byte tmp[] = new byte[m_nBlockSize];
			while((n = zis.read(tmp)) > 0)

				m_pBuffer.write(tmp, 0, n);
		}
		return n;
	}
}
