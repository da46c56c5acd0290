package oz.export.filter;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ASCII85 decoder: groups of 5 characters from '!' to 'u' become 4 bytes, 'z' stands for four
 * zero bytes, white space is skipped and "~>" ends the data. A final partial group of n
 * characters gives n-1 bytes.
 */
final class Ascii85InputStream extends FilterInputStream {
	private final byte[] decoded = new byte[4];
	private int available = 0;
	private int index = 0;
	private boolean eof = false;

	Ascii85InputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		if (index >= available) {
			if (eof || !fill()) {
				return -1;
			}
		}
		return decoded[index++] & 0xFF;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int count = 0;
		while (count < len) {
			int c = read();
			if (c < 0) {
				break;
			}
			b[off + count++] = (byte) c;
		}
		return count == 0 && len > 0 ? -1 : count;
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n && read() >= 0) {
			skipped++;
		}
		return skipped;
	}

	@Override
	public int available() throws IOException {
		return available - index;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	private boolean fill() throws IOException {
		int[] group = new int[5];
		int n = 0;
		while (n < 5) {
			int c = in.read();
			if (c < 0 || c == '~') {
				eof = true;
				break;
			}
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f' || c == 0) {
				continue;
			}
			if (c == 'z' && n == 0) {
				decoded[0] = decoded[1] = decoded[2] = decoded[3] = 0;
				available = 4;
				index = 0;
				return true;
			}
			if (c < '!' || c > 'u') {
				throw new IOException("Invalid ASCII85 character: " + c);
			}
			group[n++] = c - '!';
		}
		if (n == 0) {
			return false;
		}
		if (n == 1) {
			throw new IOException("Invalid ASCII85 final group");
		}
		for (int i = n; i < 5; i++) {
			group[i] = 84;
		}
		long value = 0;
		for (int i = 0; i < 5; i++) {
			value = value * 85 + group[i];
		}
		decoded[0] = (byte) (value >> 24);
		decoded[1] = (byte) (value >> 16);
		decoded[2] = (byte) (value >> 8);
		decoded[3] = (byte) value;
		available = n - 1;
		index = 0;
		return true;
	}
}
