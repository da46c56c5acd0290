package oz.datamodule.io;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends streamed bytes to a file, which a FileDevice reads.
 */
public class StreamFile implements ByteSink {
	private final String path;
	private OutputStream out;

	public StreamFile(String path) {
		this.path = path;
		this.out = null;
	}

	public String getPath() {
		return path;
	}

	private OutputStream out() throws IOException {
		if (out == null) {
			out = new BufferedOutputStream(new FileOutputStream(path, true));
		}
		return out;
	}

	public synchronized void write(byte[] bytes, int offset, int len) throws IOException {
		out().write(bytes, offset, len);
		// Readers look at the file length, so written bytes go to the file at once.
		out.flush();
	}

	public synchronized void flush() throws IOException {
		if (out != null) {
			out.flush();
		}
	}

	public synchronized void close() throws IOException {
		if (out != null) {
			out.close();
			out = null;
		}
	}
}
