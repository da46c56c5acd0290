package oz.framework.cp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers of the framework's protocol and log transfer.
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	/**
	 * Reads exactly len bytes into b from off on; the stream ending before throws EOFException.
	 */
	public static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int count = in.read(b, off + n, len - n);
			if (count < 0)
				throw new EOFException("Unexpected end of stream after " + n + " of " + len + " bytes");
			n += count;
		}
	}
}
