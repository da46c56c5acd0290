/*
 * Holds decompressed bytes for its owning BlockGzipInputStream and hands them out in order through
 * readPos, a cursor that only moves forward.
 */
package oz.framework.cp.io;

import java.io.ByteArrayOutputStream;

class BlockBuffer extends ByteArrayOutputStream
{
	private int readPos = 0;
	final BlockGzipInputStream owner;

	BlockBuffer(BlockGzipInputStream gzipinputstream)
	{
		super();
		owner = gzipinputstream;
	}

	public int available()
	{
		// owner.m_pBuffer is this same buffer, so this is bytes written minus bytes already taken.
		return owner.m_pBuffer.size() - readPos;
	}

	synchronized void readInto(byte buffer[], int off, int len)
	{
		// No bounds check: callers must pass a len no larger than available().
		System.arraycopy(buf, readPos, buffer, off, len);
		readPos += len;
	}
}
