/*
 * Encodes bytes as ASCII85 text. write packs each four bytes into five characters, or into 'z' for
 * four zero bytes, and flush encodes a partial group and appends '~>'. Lines wrap whenever column
 * counts down to zero. Flush resets the state, so later writes begin a new block.
 */
package oz.export.filter;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class Ascii85OutputStream extends FilterOutputStream {
	private int column = 72;
	private int lineLength = 72;
	private int count = 0;
	private byte[] group = new byte[4];
	private byte[] encoded = new byte[5];
	private boolean atStart = true;
	private char eod = '~';

	Ascii85OutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Builds the unsigned big-endian 32-bit value of group and splits it into five base-85 digits
	 * offset from '!'; bytes 0,0,0,1 give 1 and the text '!!!!"'.
	 */
	private void encodeGroup() {
		// Encode base 256 to base 85
		long base85word = (((group[0] << 8 | group[1] & 0xFF) << 16) |
				(group[2] & 0xFF) << 8 | group[3] & 0xFF) & 0xFFFFFFFFL;
		if (base85word == 0) {
			encoded[0] = (byte)'z';
			encoded[1] = (byte)0;
			return;
		} else {
			long tmp = base85word / (85 * 85 * 85 * 85);
			encoded[0] = (byte)(tmp + (int)'!');
			base85word -= tmp * 85 * 85 * 85 * 85;
			tmp = base85word / (85 * 85 * 85);
			encoded[1] = (byte)(tmp + (int)'!');
			base85word -= tmp * 85 * 85 * 85;
			tmp = base85word / (85 * 85);
			encoded[2] = (byte)(tmp + (int)'!');
			base85word -= tmp * 85 * 85;
			tmp = base85word / (85);
			encoded[3] = (byte)(tmp + (int)'!');
			base85word -= tmp * 85;
			encoded[4] = (byte)(base85word + (int)'!');
		}
	}

	@Override
	public void write(int b) throws IOException {
		atStart = false;
		group[count++] = (byte)b;
		if (count < 4) {
			return;
		}
		encodeGroup();
		for (int i = 0; i < 5; ++i) {
			// A zero byte ends the encoded group ('z' shortcut)
			if (encoded[i] == 0) {
				break;
			}
			out.write(encoded[i]);
			if (--column == 0) {
				out.write('\n');
				column = lineLength;
			}
		}
		count = 0;
	}

	@Override
	public void flush() throws IOException {
		// With nothing written since the last flush, no marker is emitted, so the flush that
		// super.close() makes after close's own flush writes nothing.
		if (atStart) return;

		if (count > 0) {
			for (int i = count; i < 4; ++i) group[i] = 0;
			encodeGroup();
			// A partial group may not use 'z', so an all-zero padded group is written as '!'
			// digits; two zero bytes give count+1 = 3 characters '!!!'.
			if (encoded[0] == (byte)'z')
			{
				for (int j = 0; j < 5; j++)
					encoded[j] = (byte)'!';
			}
			for (int i = 0; i < count + 1; ++i) {
				out.write(encoded[i]);
				if (--column == 0) {
					out.write('\n');
					column = lineLength;
				}
			}
		}
		// EOD
		if (--column == 0) out.write('\n');
		out.write(eod);
		out.write('>');
		out.write('\n');
		count = 0;
		column = lineLength;
		atStart = true;
		super.flush();
	}

	@Override
	public void close() throws IOException {
		try {
			flush();
			super.close();
		} finally {
			// Release buffers
			encoded = null;
			group = null;
		}
	}
}
