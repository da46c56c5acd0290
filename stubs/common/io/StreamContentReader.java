package common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.core.IntRef;

/**
 * The archive cipher of .ozd/.ozp (OzpArchive.saveTo): the writing side of DecryptInputStream, on
 * the same key stream (cipher = plain ^ key, the plain byte mixed into the key).
 * Stand-in for the rest: the product's ciphers of licence values, templates and internal parameters
 * (readValue, encode, encrypt) are not part of this code; those calls refuse.
 */
public class StreamContentReader extends OutputStream {

	private final OutputStream out;
	private final DecryptInputStream key;

	public StreamContentReader(String password, OutputStream out, boolean longPassword) {
		this.out = out;
		this.key = new DecryptInputStream(password, null, longPassword);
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
		key.resetState();
	}

	public void write(int b) throws IOException {
		out.write(b ^ key.nextKey());
		key.mixPlain(b);
	}

	/** All bytes the wrapped stream holds (also those written to it directly). */
	public byte[] toByteArray() {
		return ((ByteArrayOutputStream) out).toByteArray();
	}

	public void close() throws IOException {
		out.close();
	}
}
