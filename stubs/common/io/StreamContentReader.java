package common.io;

import java.io.IOException;
import java.io.OutputStream;

import app.core.IntRef;

/**
 * Stand-in: the product's cipher of archives, licence values and internal parameters is not part
 * of this code. Every call refuses, so nothing is encrypted or read with it.
 */
public class StreamContentReader extends OutputStream {

	public StreamContentReader(String password, OutputStream out, boolean longPassword) {
		throw new UnsupportedOperationException("the archive cipher is not available");
	}

	public static String readValue(String key, String name, boolean hexKey) {
		throw new UnsupportedOperationException("the licence cipher is not available");
	}

	public static byte[] encode(boolean flag, String key, boolean hexKey, byte[] data, int length, IntRef outLength) {
		throw new UnsupportedOperationException("the template cipher is not available");
	}

	public static String encrypt(String key, String text) throws IOException {
		throw new UnsupportedOperationException("the parameter cipher is not available");
	}

	public void resetState() {
	}

	public void write(int b) {
	}

	public byte[] toByteArray() {
		return new byte[0];
	}
}
