package common.io.codec;

import common.io.StreamException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.core.ConversionException;
import app.core.OZByteArray;

/**
 * Gzip compression and decompression of byte ranges; IO failures are rethrown as unchecked
 * exceptions.
 */
public class Gzip {
	/** Compress an array of bytes via Gzip.  Throws an error if the length
		of the data is zero. **/
	public static final byte[] compress(byte[] data)
		{ return compress(data, 0, data.length); }

	public static final byte[]
	compress(byte[] data, int offset, int length)
	{
		// Only the whole array's length is checked, so a zero length range of a non-empty array
		// still passes.
		if (data.length == 0)
			throw new Error("Can't compress: data length instanceof zero");

		GZIPOutputStream o_gz = null;
		ByteArrayOutputStream o_bs = new ByteArrayOutputStream();
		try {
			o_gz = new GZIPOutputStream(o_bs);
			o_gz.write(data, offset, length);
		}
		catch (IOException x)
			{ throw new ConversionException(x); }
		finally {
			// Closing writes the gzip trailer, so the output bytes are only complete after this
			// runs, before toByteArray.
			try { if (o_gz != null) o_gz.close(); o_gz = null; }
			catch (IOException e) { }
		}
		return o_bs.toByteArray();
	}

	/** Decompress an array of bytes via Gzip.  There is no guarantee that
		the decompressed data has the same length. **/
	public static final byte[]
	decompress(byte[] compressed)
		{ return decompress(compressed, 0, compressed.length); }

	public static final byte[]
	decompress(byte[] compressed, int offset, int length)
	{
		GZIPInputStream o_gz = null;
		// The buffer starts at the compressed size and grows by 1024 bytes after every read that
		// returns data.
		OZByteArray o_ww = new OZByteArray(compressed.length);
		// Holds the last read count; a tolerated trailer error sets it to end the loop.
		int i_cc = 1;
		try {
			o_gz = new GZIPInputStream(
				new ByteArrayInputStream(compressed, offset, length));
			int i_read = 0;
			// available() on a gzip stream reports 1 until end of stream is reached, so this loops
			// until the stream is drained.
			while (o_gz.available() > 0) {
				int has = o_ww.available();
				try {
					// Reads into the free space after i_read; the setPosition and setSize below
					// keep that space above zero.
					i_cc = o_gz.read(
						o_ww.array(), i_read, has);
				}
				catch (IOException e) {
					// a corrupt trailer is tolerated and treated as end of data
					if (!e.getMessage().equals("Corrupt GZIP trailer"))
						{ throw new StreamException(e); }
					i_cc = -1;
				}
				if (i_cc <= 0)
					break;
				i_read += i_cc;
				o_ww.setPosition(i_read);
				o_ww.setSize(o_ww.size() + 1024);
			}
			// Cuts the padding added by the growth step, so only bytes actually read are returned.
			o_ww.setLength(i_read);
		}
		catch (IOException x)
			{ throw new StreamException(x); }
		finally {
			try { if (o_gz != null) o_gz.close(); o_gz = null; }
			catch (IOException e) { }
		}
		return o_ww.toArray();
	}

}
