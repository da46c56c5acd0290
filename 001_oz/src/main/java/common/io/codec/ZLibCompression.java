package common.io.codec;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) or gzip decompression of a whole byte array, as sent for compressed data modules.
 */
public class ZLibCompression {
	/** Inflates zlib-wrapped data; malformed data is rethrown as DataFormatException. **/
	public static final byte[] uncompress(byte[] compressed) throws DataFormatException {
		if (compressed.length > 1 && (compressed[0] & 0xFF) == 0x1f && (compressed[1] & 0xFF) == 0x8b)
			return Gzip.decompress(compressed);	// the server's compressed modules are gzip members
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
