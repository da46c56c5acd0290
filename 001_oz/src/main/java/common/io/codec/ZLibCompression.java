package common.io.codec;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) decompression of a whole byte array, as sent for compressed data modules.
 */
public class ZLibCompression {
	/** Inflates zlib-wrapped data; malformed data is rethrown as DataFormatException. **/
	public static final byte[] uncompress(byte[] compressed) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(compressed, 0, compressed.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length * 2 + 16);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					throw new DataFormatException("truncated zlib data");
				out.write(buf, 0, n);
			}
		}
		finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
