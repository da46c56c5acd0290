package common.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import common.io.codec.Gzip;
import app.core.OZByteArray;

/**
 * Reads a stream of frames, each a 4-byte little-endian length followed by that many
 * gzip-compressed bytes, and serves the decompressed bytes as a plain InputStream. Reads call
 * readBlock until enough bytes are buffered or the input ends, then copy from one OZByteArray
 * whose position marks the next unread byte. readBlock appends each frame after the existing data
 * and compacts the buffer once the read position passes 10 MiB. close does nothing, so the wrapped
 * stream stays open.
 */
public class FramedInputStream extends FilterInputStream {
	public FramedInputStream(InputStream stream) {
		this(stream, false, 4096);
	}

	public FramedInputStream(InputStream stream, boolean sizePrefixed) {
		this(stream, sizePrefixed, 4096);
	}

	public FramedInputStream(InputStream stream, boolean sizePrefixed, int blockSize) {
		super(stream);

		this.blockSize = blockSize;
	}

	private byte[] singleByte = new byte[1];

	@Override
	public int read() throws IOException {
		if (read(singleByte, 0, 1) == -1) {
			return -1;
		}
		return singleByte[0] & 0xff;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return readInto(b, 0, b.length, -1);
	}

	@Override
	public int read(byte[] buf, int offset, int length) throws IOException {
		return readInto(buf, offset, length, -1);
	}

	public int readInto(byte[] bytes, int offset, int length, int maxLen) throws IOException {
		if (bytes == null)
			throw new IOException("byte[] is Null point exception");

		// Loads frames until length bytes are buffered. When a frame cannot be read, whatever is
		// still buffered is returned as a partial read; -1 is returned only if nothing remains.
		while (checkAvailable(length) != 0) {
			if (readBlock() >= 0) {
				continue;
			}

			if (!(buffer.position() >= buffer.length()))

				break;
			return -1;
		}

		// Returns 0 when nothing has ever been buffered.
		if (buffer.length() < 1)
			return 0;

		int readTotal = 0;

		try {
			if (length > 0) {
				readTotal = buffer.position();

				// Copies the smaller of the requested and the buffered bytes; the count returned
				// is the distance the position moved.
				buffer.readBytes(bytes, offset, Math.min(length, buffer.length() - buffer.position()));
				readTotal = buffer.position() - readTotal;
			}
		} catch (Error e) {
		}

		return readTotal;
	}

	public void close() {
	}

	public int available() throws IOException {
		if (buffer.length() > buffer.position()) {
			// A return of 1 means only that buffered bytes exist, not how many there are.
			return 1;
		}

		return super.available();
	}

	/**
	 * Return 1, if the bytes in the buffer will less than arg.
	 *
	 * @param param the number of bytes needed
	 * @return 0 if enough bytes are buffered, otherwise 1
	 */
	protected int checkAvailable(int param) {
		int cur = buffer.position();
		if (buffer.length() - cur >= param) { // At Least.
			return 0;
		}

		return 1;
	}

	/**
	 * extract and uncompress the framed block.
	 * 
	 * @return length of block
	 * @throws IOException in any of the IO methods throw it.
	 */
	protected int readBlock() throws IOException {
		byte[] header = new byte[4];
		int blockSize = 0;
		int nread = 0;
		// in.read may return fewer than 4 bytes, so the header is read in a loop.
		while (nread < 4) {
			int nh = in.read(header, nread, 4 - nread);
			if (nh < 0) {
				return -1;
			}
			nread += nh;
		}

		// Example: the header bytes 10 00 00 00 give a block size of 16.
		blockSize = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt();
		// A zero or negative size is treated like end of input.
		if (blockSize <= 0)
			return -1;

		// Chunked reading keeps a large declared size from allocating the whole block before its
		// bytes arrive.
		byte[] chunk = new byte[Math.min(blockSize, 8192)];
		ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk.length);

		nread = 0;
		while (nread < blockSize) {
			int nr = in.read(chunk, 0, Math.min(chunk.length, blockSize - nread));
			if (nr < 0) {
				return -1;
			}
			collected.write(chunk, 0, nr);
			nread += nr;
		}

		byte[] decompressed = Gzip.decompress(collected.toByteArray());

		int curPosition = buffer.position();
		int curLength = buffer.length();

		int max_size = 10 * 1024 * 1024;

		// Compaction copies the unread tail to a temporary array, clears the buffer and writes the
		// tail back at 0; with position 11 MiB and length 12 MiB, 1 MiB is kept.
		if (curPosition > max_size) { // reduce memory limit
			OZByteArray tmparray = null;
			if (curLength - curPosition != 0) {
				tmparray = new OZByteArray();
				tmparray.length(curLength - curPosition);
				buffer.readBytes(tmparray, 0, curLength - curPosition);
			}
			buffer.position(0);
			buffer.setLength(0);

			if (curLength - curPosition != 0) {
				buffer.writeBytes(tmparray, 0, curLength - curPosition);
				tmparray = null;
			}
			curPosition = 0;
		}

		// New data is appended at the end and the read position restored, so unread bytes keep
		// their order.
		buffer.position(buffer.length());
		buffer.writeBytes(decompressed, 0, decompressed.length);
		buffer.position(curPosition); // reset position

		return decompressed.length;
	}

	private OZByteArray buffer = new OZByteArray();
	private int blockSize;
}
