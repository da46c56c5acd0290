/*
 * Inflates and deflates zlib data. decode reads the decode parameters, and when Predictor is above
 * 1 it first buffers all inflated bytes in memory. It then undoes the prediction with
 * PngPredictor, using Colors capped at 32, BitsPerComponent and Columns. encode wraps the output
 * in a DeflaterOutputStream.
 */
package oz.export.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import oz.export.pdf.cos.CosDict;
import oz.export.pdf.cos.CosName;

final class FlateFilter extends StreamFilter
{
	@Override
	public FilterParams decode(InputStream in, OutputStream out, CosDict params, int index)
		throws IOException
	{
		CosDict decodeParams = getDecodeParams(params, index);
		// A missing Predictor reads as -1, which, like 1, means plain inflation.
		int predictor = (decodeParams != null) ?
			decodeParams.getInt(CosName.PREDICTOR, -1) : -1;
		try {
			if (predictor > 1) {
				int colors = Math.min(decodeParams.getInt(CosName.COLORS, 1), 32);
				int bitsPerComponent = decodeParams.getInt(CosName.BITS_PER_COMPONENT, 8);
				int columns = decodeParams.getInt(CosName.COLUMNS, 1);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				inflate(in, baos);
				ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
				PngPredictor.applyPredictor(predictor, colors, bitsPerComponent, columns, bais, out);
				out.flush();
				baos.reset();
				bais.reset();
			} else {
				inflate(in, out);
			}
		} catch (DataFormatException e) {
			throw new IOException(e.getMessage());
		}

		return new FilterParams(params);
	}

	private void inflate(InputStream in, OutputStream out)
		throws IOException, DataFormatException
	{
		byte[] arr = new byte[2048];
		// Skip the 2-byte zlib header
		in.read(arr, 0, 2);
		int inLen = in.read(arr);
		if (inLen > 0) {
			// The raw (nowrap) inflater expects bare deflate data, which is why the two header
			// bytes were consumed first. It stops at the end of that data and leaves any trailing
			// checksum unread.
			Inflater infl = new Inflater(true);
			infl.setInput(arr, 0, inLen);
			byte[] outArr = new byte[1024];
			// At least decoded once?
			boolean allRead = false;
			boolean done = false;
			while (!done) {
				int haveRead = 0;
				try {
					haveRead = infl.inflate(outArr);
				} catch (DataFormatException e) {
					// Corrupt data after some output ends decoding with what was produced so far;
					// corrupt data before any output is rethrown.
					if (allRead) break;
					throw e;
				}
				if (haveRead != 0) {
					allRead = true;
					out.write(outArr, 0, haveRead);
				} else if (infl.finished() || infl.needsDictionary()) {
					done = true;
				} else {
					inLen = in.read(arr);
					if (inLen == -1) {
						done = true;
					} else {
						infl.setInput(arr, 0, inLen);
					}
				}
			}
			infl.end();
		}
		out.flush();
	}

	@Override
	public void encode(InputStream in, OutputStream out, CosDict params)
		throws IOException
	{
		DeflaterOutputStream dos = new DeflaterOutputStream(out);

		// The input is read until the end of the stream.
		byte[] arr = new byte[16348];
		int len = 0;
		while (-1 !=
		       (len = in.read(arr, 0, arr.length))) {
			dos.write(arr, 0, len);
		}
		// Closing finishes the zlib data and also closes out.
		dos.close();
		out.flush();
  }
}
