package com.ralreto.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public final class OZStreamUtil {

	private OZStreamUtil() {
	}

	/**
	 * Reads the stream to its end. Returns null when reading fails; the stream is not closed.
	 */
	public static byte[] getBytes(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}
}
