/*
 * process runs the steps in a fixed order. learn pulls the winning node and its neighbours toward
 * stepped samples of the pixels, in values scaled up by 16. unbias scales the nodes back to 0..255
 * and stamps each with its number. buildIndex then sorts the nodes by their second component and
 * fills netIndex, and getColormap writes the palette in node-number order. The network, bias, freq
 * and radPower arrays are state shared and changed across these calls, and nearest relies on the
 * table that buildIndex leaves.
 */
package oz.util;

/**
 * Builds a 256-colour palette from packed 3-byte pixel data by training a
 * set of colour nodes on sampled pixels.
 */
class ColorQuantizer
{
	protected int alpha;
	protected byte[] pixels;
	protected int pixelLength;
	protected int sampleFactor;
	protected int[][] network;
	/**
	 * Maps a second-component value 0..255 to the sorted position where nearest starts searching.
	 */
	protected int[] netIndex = new int[256];
	protected int[] bias = new int[256];
	protected int[] freq = new int[256];
	protected int[] radPower = new int[32];

	public ColorQuantizer(byte[] pixels, int pixelLength, int sampleFactor)
	{
		this.pixels = pixels;
		this.pixelLength = pixelLength;
		this.sampleFactor = sampleFactor;

		network = new int[256][];

		for (int i = 0; i < 256; i++)
		{
			network[i] = new int[4];

			int[] node = network[i];
			// Spreads start values along the grey diagonal in the scaled range: node i gets i*16,
			// so node 255 starts at 4080.
			int x = (i << 12) / 256;
			node[0] = node[1] = node[2] = x;

			freq[i] = 256;
			bias[i] = 0;
		}
	}

	public byte[] getColormap()
	{
		byte[] map = new byte[3 * 256];
		int[] index = new int[256];

		for (int i = 0; i < 256; i++)
		{
			// After sorting, the node numbered n sits at position index[n], so palette entry n
			// comes from that node, matching the numbers nearest returns.
			index[network[i][3]] = i;
		}

		int k = 0;

		for (int i = 0; i < 256; i++)
		{
			int j = index[i];
			map[k++] = (byte) network[j][0];
			map[k++] = (byte) network[j][1];
			map[k++] = (byte) network[j][2];
		}

		return map;
	}

	// Sorts the nodes by their second component and records where each value starts
	public void buildIndex()
	{
		int previous = 0;
		int start = 0;

		for (int i = 0; i < 256; i++)
		{
			int[] p = network[i];
			int smallest = i;
			int y = p[1];

			for (int j = i + 1; j < 256; j++)
			{
				int[] q = network[j];

				if (q[1] < y)
				{
					smallest = j;
					y = q[1];
				}
			}

			int[] q = network[smallest];

			if (i != smallest)
			{
				int t = q[0];
				q[0] = p[0];
				p[0] = t;
				t = q[1];
				q[1] = p[1];
				p[1] = t;
				t = q[2];
				q[2] = p[2];
				p[2] = t;
				t = q[3];
				q[3] = p[3];
				p[3] = t;
			}

			if (y != previous)
			{
				// Precedence gives (start + i) >> 1, the middle of the run just ended; e.g. sorted
				// values 0,0,5 give netIndex[0] = 1 and netIndex[1..4] = 2 at i = 2.
				netIndex[previous] = start + i >> 1;

				for (int j = previous + 1; j < y; j++)
				{
					netIndex[j] = i;
				}

				previous = y;
				start = i;
			}
		}

		netIndex[previous] = start + 255 >> 1;

		for (int j = previous + 1; j < 256; j++)
		{
			netIndex[j] = 255;
		}
	}

	// Trains the nodes on a stepped sample of the pixels with a shrinking learning rate and radius
	public void learn()
	{
		// Small inputs are visited pixel by pixel: sampleFactor becomes 1 and the byte step chosen
		// below is 3.
		if (pixelLength < 1509)
		{
			sampleFactor = 1;
		}

		alpha = 30 + (sampleFactor - 1) / 3;
		byte[] p = pixels;

		int j = 0;
		int lengthcount = pixelLength;
		final int samplepixels = pixelLength / (3 * sampleFactor);
		int delta = samplepixels / 100;
		int b = 0;
		int g = 0;
		int r = 0;

		int step = 1024;
		int step2 = 2048;
		int rad = step2 >> 6;

		if (rad <= 1)
		{
			rad = 0;
		}

		for (int i = 0; i < rad; i++)
		{
			// At distance 0 the weight is step*256, 262144 at the start, which matches the divisor
			// in alterNeighbors; with rad 32, distance 1 gets 255*1024.
			radPower[i] = step * ((rad * rad - i * i) * 256 / (rad * rad));
		}

		int rec3;

		if (pixelLength < 1509)
		{
			rec3 = 3;
		}
		else if (pixelLength % 499 != 0)
		{
			rec3 = 1497;
		}
		else if (pixelLength % 491 != 0)
		{
			rec3 = 1473;
		}
		else if (pixelLength % 487 != 0)
		{
			rec3 = 1461;
		}
		else
		{
			rec3 = 1509;
		}

		int i = 0;
		int step4 = -1;

		while (i < samplepixels)
		{
			b = (p[j + 0] & 0xff) << 4;
			g = (p[j + 1] & 0xff) << 4;
			r = (p[j + 2] & 0xff) << 4;
			step4 = contest(b, g, r);
			alterSingle(step, step4, b, g, r);

			if (rad != 0)
			{
				alterNeighbors(rad, step4, b, g, r);
			}

			j += rec3;

			if (j >= lengthcount)
			{
				j -= pixelLength;
			}

			i++;

			if (delta == 0)
			{
				delta = 1;
			}

			if (i % delta == 0)
			{
				step -= step / alpha;
				step2 -= step2 / 30;
				rad = step2 / 64;

				if (rad <= 1)
				{
					rad = 0;
				}

				for (int j2 = 0; j2 < rad; j2++)
				{
					radPower[j2] = step * ((rad * rad - j2 * j2) * 256 / (rad * rad));
				}
			}
		}
	}

	// Searches outward from the index entry of g for the closest node
	public int nearest(int b, int g, int r)
	{
		int dist = 1000;
		int a = -1;
		int i = netIndex[g];
		int j = i - 1;

		while ((i < 256) || (j >= 0))
		{
			if (i < 256)
			{
				int[] p = network[i];
				int dist2 = p[1] - g;

				// The second-component gap alone is a lower bound on the distance, and nodes
				// further up are sorted higher, so once it reaches the best sum that direction
				// stops.
				if (dist2 >= dist)
				{
					i = 256;
				}
				else
				{
					i++;

					if (dist2 < 0)
					{
						dist2 = -dist2;
					}

					int b2 = p[0] - b;

					if (b2 < 0)
					{
						b2 = -b2;
					}

					dist2 += b2;

					if (dist2 < dist)
					{
						int r2 = p[2] - r;

						if (r2 < 0)
						{
							r2 = -r2;
						}

						dist2 += r2;

						if (dist2 < dist)
						{
							dist = dist2;
							a = p[3];
						}
					}
				}
			}

			if (j >= 0)
			{
				int[] p = network[j];
				int dist2 = g - p[1];

				if (dist2 >= dist)
				{
					j = -1;
				}
				else
				{
					j--;

					if (dist2 < 0)
					{
						dist2 = -dist2;
					}

					int b2 = p[0] - b;

					if (b2 < 0)
					{
						b2 = -b2;
					}

					dist2 += b2;

					if (dist2 < dist)
					{
						int r2 = p[2] - r;

						if (r2 < 0)
						{
							r2 = -r2;
						}

						dist2 += r2;

						if (dist2 < dist)
						{
							dist = dist2;
							a = p[3];
						}
					}
				}
			}
		}

		return a;
	}

	public byte[] process()
	{
		learn();
		unbias();
		buildIndex();

		return getColormap();
	}

	public void unbias()
	{
		for (int i = 0; i < 256; i++)
		{
			network[i][0] >>= 4;
			network[i][1] >>= 4;
			network[i][2] >>= 4;
			network[i][3] = i;
		}
	}

	protected void alterNeighbors(int rad, int i, int b, int g, int r)
	{
		int lo = i - rad;

		if (lo < -1)
		{
			lo = -1;
		}

		int hi = i + rad;

		if (hi > 256)
		{
			hi = 256;
		}

		int j = i + 1;
		int k = i - 1;
		int m = 1;

		while ((j < hi) || (k > lo))
		{
			int a = radPower[m++];

			if (j < hi)
			{
				int[] p = network[j++];

				try
				{
					// Divides by 262144, the full weight at distance zero, so a neighbour moves
					// radPower[m]/262144 of its gap toward the pixel.
					p[0] -= a * (p[0] - b) / 262144;
					p[1] -= a * (p[1] - g) / 262144;
					p[2] -= a * (p[2] - r) / 262144;
				}
				catch (Exception e)
				{
				}
			}

			if (k > lo)
			{
				int[] p = network[k--];

				try
				{
					p[0] -= a * (p[0] - b) / 262144;
					p[1] -= a * (p[1] - g) / 262144;
					p[2] -= a * (p[2] - r) / 262144;
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	protected void alterSingle(int alpha2, int i, int b, int g, int r)
	{
		int[] n = network[i];
		n[0] -= alpha2 * (n[0] - b) / 1024;
		n[1] -= alpha2 * (n[1] - g) / 1024;
		n[2] -= alpha2 * (n[2] - r) / 1024;
	}

	// Picks the node to train, favouring rarely chosen nodes through the bias table
	protected int contest(int b, int g, int r)
	{
		int bestd = Integer.MAX_VALUE;
		int bestbiasd = bestd;
		int bestpos = -1;
		int bestbiaspos = bestpos;

		for (int i = 0; i < 256; i++)
		{
			int[] n = network[i];
			int dist = n[0] - b;

			if (dist < 0)
			{
				dist = -dist;
			}

			int a = n[1] - g;

			if (a < 0)
			{
				a = -a;
			}

			dist += a;
			a = n[2] - r;

			if (a < 0)
			{
				a = -a;
			}

			dist += a;

			if (dist < bestd)
			{
				bestd = dist;
				bestpos = i;
			}

			// Subtracting bias >> 12 lets a node with a large bias win from further away, while
			// bestpos tracks the raw distance.
			int biasdist = dist - (bias[i] >> 12);

			if (biasdist < bestbiasd)
			{
				bestbiasd = biasdist;
				bestbiaspos = i;
			}

			// Each node's freq decays by a 1024th and that amount times 1024 is added to its bias;
			// at the starting freq of 256 the shift gives 0, so nothing changes yet.
			int betafreq = freq[i] >> 10;
			freq[i] -= betafreq;
			bias[i] += betafreq << 10;
		}

		// Only the raw nearest node is charged: freq rises by 64 and bias falls by 65536, which is
		// 16 after the >> 12 shift.
		freq[bestpos] += 64;
		bias[bestpos] -= 65536;

		return bestbiaspos;
	}
}
