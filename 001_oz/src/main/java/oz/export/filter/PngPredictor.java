package oz.export.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Config: Predictor, Colors, BitsPerComponent, Columns
 * Predictor 2 is the TIFF predictor. For predictors of 10 and above each row
 * starts with a PNG filter type byte, handled as 10 + type:
 * - 10 for none
 * - 11 for a PNG sub
 * - 12 for a PNG up
 * - 13 for a PNG average
 * - 14 for a PNG Paeth
 */
public final class PngPredictor
{
	private PngPredictor()
	{
	}

	/**
	 * Undoes the row predictor one row at a time and writes each decoded row. Predictor 1 returns
	 * without writing; FlateFilter calls this only for values above 1.
	 */
	static void applyPredictor(int predictor, int colors, int bitsPerComponent, int columns,
	                            InputStream in, OutputStream out) throws IOException
	{
		// No prediction
		if (predictor == 1) return;

		if (colors < 1 || columns < 1 || !isValidBitsPerComponent(bitsPerComponent)) {
			throw new IOException("Invalid predictor parameters");
		}
		// Computed as a long to catch overflow. Example: 100 columns, 3 colors and 8 bits give
		// 2400 bits, a lineLength of 300 and a bpp of 3.
		long rowBits = (long)columns * colors * bitsPerComponent;
		if (rowBits > Integer.MAX_VALUE - 7) {
			throw new IOException("Invalid predictor parameters");
		}

		int bitsPerPixel = colors * bitsPerComponent;
		// Bytes per pixel, rounded up, so a 1-bit gray pixel still counts as 1 byte.
		int bpp = (bitsPerPixel + 7) / 8;
		int lineLength = (int)((rowBits + 7) / 8);
		byte[] actLine = new byte[lineLength];
		byte[] lastLine = new byte[lineLength];

		// Predictors of 10 and above carry a filter type byte per row
		int nextLine = predictor;
		// With the in-memory stream from FlateFilter, available() reaching 0 means the end of the
		// data.
		while (in.available() > 0) {
			if (predictor >= 10) {
				// read identity of actual predictor
				nextLine = in.read();
				if (nextLine == -1) break;
				// Type bytes 0 to 4 map to cases 10 to 14. Type 10, and any value without a case,
				// leave the row unchanged.
				nextLine += 10;
			}
			int used;
			for (int i = 0; i < lineLength; ) {
				if ((used = in.read(actLine, i, lineLength - i)) == -1) {
					break;
				}
				i += used;
			}
			switch (nextLine) {
				case 0:
					break;
				case 2: {
					// TIFF predictor: add the corresponding sample to the left
					if (bitsPerComponent == 8) {
						// Starts at bpp because the first pixel has no left neighbour. Sums wrap
						// modulo 256.
						for (int i = bpp; i < lineLength; i++) {
							actLine[i] = (byte)(((int)actLine[i] & 0xff) +
									((int)actLine[i - bpp] & 0xff));
						}
					} else if (bitsPerComponent == 16) {
						// 16-bit samples are added as big-endian pairs, wrapping modulo 65536.
						for (int i = bpp; i < lineLength; i += 2) {
							int high = ((((int)actLine[i] & 0xff) << 8) + ((int)actLine[i + 1] & 0xff));
							int prevHigh = ((((int)actLine[i - bpp] & 0xff) << 8) + ((int)actLine[i - bpp + 1] & 0xff));
							actLine[i] = (byte)(((high + prevHigh) >> 8) & 0xff);
							actLine[i + 1] = (byte)((high + prevHigh) & 0xff);
						}
					} else if (bitsPerComponent == 1 && colors == 1) {
						for (int i = 0; i < lineLength; i++) {
							for (int j = 7; j >= 0; --j) {
								int bit = (actLine[i] >> j) & 0x1;
								// For 1-bit gray, adding modulo 2 is an XOR with the preceding bit
								// (right), which has already been decoded.
								if (i == 0 && j == 7) {
									// do nothing, first bit of first byte unaffected
								} else {
									int right = 0;
									if (j == 7) {
										right = (actLine[i - 1]) & 0x1;
									} else {
										right = (actLine[i] >> (j + 1)) & 0x1;
									}
									int newBit = bit + right;
									if ((newBit & 0x1) == 0) {
										actLine[i] &= ~(1 << j);
									} else {
										actLine[i] |= 1 << j;
									}
								}
							}

						}
					} else {
						// Other bit depths
						int maxBits = columns * colors;
						// Each sample adds the same component of the previous pixel, colors
						// samples back. Example at 4 bits: sample 3 lies in byte 1 with shift 0.
						for (int col = colors; col < maxBits; col++)
						{
							int n = (col * bitsPerComponent) / 8;
							int shift = 8 - ((col * bitsPerComponent) % 8) - bitsPerComponent;
							int n2 = ((col - colors) * bitsPerComponent) / 8;
							int shift2 = 8 - (((col - colors) * bitsPerComponent) % 8) - bitsPerComponent;
							int bits = getBits(actLine[n], shift, bitsPerComponent);
							int bits2 = getBits(actLine[n2], shift2, bitsPerComponent);
							actLine[n] = (byte)setBits(actLine[n], shift, bitsPerComponent, bits + bits2);
						}
					}
					break;
				}
				case 11: // PNG Sub
					for (int i = bpp; i < lineLength; i++) {
						// The compound assignment casts back to byte, so the sum wraps modulo 256.
						actLine[i] += actLine[i - bpp];
					}
					break;
				case 12: // PNG Up
					for (int i = 0; i < lineLength; i++) {
						// lastLine is all zeros for the first row, so Up leaves that row
						// unchanged.
						actLine[i] = (byte)((((int)actLine[i] & 0xff) + ((int)lastLine[i] & 0xff)) & 0xff);
					}
					break;
				case 13: // PNG Average
					for (int i = 0; i < lineLength; i++) {
						int left = ((int)actLine[i]) & 0xff;
						int leftPrevious = (i - bpp >= 0) ? ((int)actLine[i - bpp]) & 0xff : 0;
						int upPrevious = ((int)lastLine[i]) & 0xff;
						// Neighbours outside the row count as 0. Example: left 10 and up 21 give
						// an average of 15.
						int average = (upPrevious + leftPrevious) / 2;
						int sum = left + average;
						actLine[i] = (byte)(sum & 0xff);
					}
					break;
				case 14: // PNG Paeth
					for (int i = 0; i < lineLength; i++) {
						// actual
						int a = ((int)actLine[i]) & 0xff;
						// left
						int b = (i - bpp >= 0) ? ((int)actLine[i - bpp]) & 0xff : 0;
						// upper
						int c = ((int)lastLine[i]) & 0xff;
						// upper left
						int d = (i - bpp >= 0) ? ((int)lastLine[i - bpp]) & 0xff : 0;
						// PaethPredictor
						int p = b + c - d;
						// Example: left 50, up 60 and upper-left 40 give p = 70 and distances 20,
						// 10 and 30, so up (60) is chosen.
						int pa = Math.abs(p - b);
						int pb = Math.abs(p - c);
						int pc = Math.abs(p - d);
						int ret;
						// return nearest of left, upper, upper left,
						// breaking ties in that order.
						if (pa <= pb && pa <= pc) {
							ret = b;
						} else if (pb <= pc) {
							ret = c;
						} else {
							ret = d;
						}
						actLine[i] = (byte)((a + ret) & 0xff);
					}
					break;
				default:
					break;
			}
			// The decoded row becomes the reference row for Up, Average and Paeth on the next row.
			System.arraycopy(actLine, 0, lastLine, 0, lineLength);
			out.write(actLine);
		}
	}

	private static boolean isValidBitsPerComponent(int bitsPerComponent)
	{
		return bitsPerComponent == 1 || bitsPerComponent == 2 || bitsPerComponent == 4 ||
				bitsPerComponent == 8 || bitsPerComponent == 16;
	}

	/**
	 * Returns count bits taken shift bits above the low end.
	 */
	private static int getBits(int data, int shift, int count)
	{
		int mask = (1 << count) - 1;
		data >>>= shift;
		return (data & mask);
	}

	/**
	 * Replaces those bits with the low count bits of data, so a sum wraps within the sample width.
	 */
	private static int setBits(int orig, int shift, int count, int data)
	{
		int mask = (1 << count) - 1;
		int filt = ~(mask << shift);
		orig &= filt;
		return (orig | ((data & mask) << shift));
	}
}
