/*
 * Adapts ASCII85 coding to the StreamFilter interface. decode pipes the input through
 * Ascii85InputStream into out, and encode pushes the input through Ascii85OutputStream. Both
 * directions use a 4096-byte copy loop.
 */
package oz.export.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oz.export.pdf.cos.CosDict;

final class Ascii85Filter extends StreamFilter
{
	@Override
	public FilterParams decode(InputStream in, OutputStream out, CosDict params, int index)
		throws IOException
	{
		try {
			copyStream(new Ascii85InputStream(in), out);
		} catch (IOException e) { }
		out.flush();
		return new FilterParams(params);
	}

	@Override
	public void encode(InputStream in, OutputStream out, CosDict params)
		throws IOException
	{
		try {
			Ascii85OutputStream encoder = new Ascii85OutputStream(out);
			copyStream(in, encoder);
			// Writes the last partial group and the end-of-data marker
			encoder.flush();
		} catch (IOException e) { }
		out.flush();
	}

	/**
	 * Copies until read returns -1 and returns the total byte count, which neither caller uses.
	 */
	private long copyStream(InputStream is, OutputStream os) throws IOException
	{
		byte[] readBuffer = new byte[4096];
		long numread = 0;
		int n;
		while (-1 != (n = is.read(readBuffer))) {
			os.write(readBuffer, 0, n);
			numread += n;
		}
		return numread;
	}
}
