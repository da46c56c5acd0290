package common.io.resource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import common.io.vfs.VirtualFileInputStream;

/**
 * An open file resource, read through the virtual file layer. With decompression asked for, a
 * gzip-compressed file is inflated while it is read.
 */
public class ResourceHandle {
	private InputStream in = null;

	/**
	 * Opens the file at path; a file that does not start with the gzip magic is read as it is.
	 */
	public void open(String path, boolean bDecompress) throws IOException {
		close();
		InputStream raw = new BufferedInputStream(new VirtualFileInputStream(path));
		if (bDecompress) {
			raw.mark(2);
			int b1 = raw.read();
			int b2 = raw.read();
			raw.reset();
			if (b1 == 0x1f && b2 == 0x8b) {
				raw = new GZIPInputStream(raw);
			}
		}
		in = raw;
	}

	public InputStream getInputStream() {
		return in;
	}

	/**
	 * Copies the rest of the resource to out.
	 */
	public void writeTo(OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * Closing twice, or a handle never opened, does nothing.
	 */
	public void close() {
		if (in != null) {
			try { in.close(); } catch (IOException ignore) { }
			in = null;
		}
	}
}
