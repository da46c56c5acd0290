package oz.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import common.io.vfs.VirtualFileOutputStream;

/**
 * Writes images as a GIF89a file: each frame is reduced to a 256-colour palette by
 * ColorQuantizer and its indexed pixels are LZW-coded by LzwEncoder. The first frame's palette is
 * the global colour table; later frames carry their own.
 */
public class GifEncoder {
	private OutputStream out;
	private boolean ownStream = false;
	private boolean started = false;
	private boolean firstFrame = true;
	private int width;
	private int height;
	/** quantizer sampling factor: 1 is best quality, 10 the usual trade-off */
	private int sample = 10;

	/**
	 * Starts a GIF on os; the stream stays open after finish.
	 */
	public boolean start(OutputStream os) {
		if (os == null) {
			return false;
		}
		out = os;
		firstFrame = true;
		try {
			writeString("GIF89a");
			started = true;
		} catch (IOException e) {
			started = false;
		}
		return started;
	}

	/**
	 * Starts a GIF in the file at path (through the virtual file layer, with its digest table).
	 */
	public boolean open(String path, Hashtable digestTable) throws IOException {
		ownStream = true;
		return start(new BufferedOutputStream(new VirtualFileOutputStream(path, digestTable)));
	}

	public boolean write(BufferedImage image) {
		return addFrame(image);
	}

	public boolean addFrame(BufferedImage image) {
		if (image == null || !started) {
			return false;
		}
		try {
			if (firstFrame) {
				width = image.getWidth();
				height = image.getHeight();
			}
			byte[] pixels = bgrPixels(image);
			int count = pixels.length / 3;
			ColorQuantizer nq = new ColorQuantizer(pixels, pixels.length, sample);
			byte[] colorTab = nq.process();
			// the quantizer works in BGR order; the GIF colour table is RGB
			for (int i = 0; i < colorTab.length; i += 3) {
				byte t = colorTab[i];
				colorTab[i] = colorTab[i + 2];
				colorTab[i + 2] = t;
			}
			byte[] indexed = new byte[count];
			for (int i = 0, k = 0; i < count; i++) {
				int b = pixels[k++] & 0xff;
				int g = pixels[k++] & 0xff;
				int r = pixels[k++] & 0xff;
				indexed[i] = (byte) nq.nearest(b, g, r);
			}
			if (firstFrame) {
				writeLogicalScreen();
				out.write(colorTab, 0, colorTab.length);
				writePad(colorTab.length);
			}
			writeGraphicControl();
			writeImageDescriptor();
			if (!firstFrame) {
				out.write(colorTab, 0, colorTab.length);
				writePad(colorTab.length);
			}
			new LzwEncoder(width, height, indexed, 8).writeHeader(out);
			firstFrame = false;
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes the trailer and flushes; a stream opened by open is also closed.
	 */
	public boolean finish() {
		if (!started) {
			return false;
		}
		started = false;
		boolean ok = true;
		try {
			out.write(0x3b);
			out.flush();
			if (ownStream) {
				out.close();
			}
		} catch (IOException e) {
			ok = false;
		}
		out = null;
		firstFrame = true;
		return ok;
	}

	public void close() {
		if (started) {
			finish();
		} else if (ownStream && out != null) {
			try { out.close(); } catch (IOException ignore) { }
			out = null;
		}
	}

	/** The frame's pixels as BGR bytes, scaled or padded to the GIF's size. */
	private byte[] bgrPixels(BufferedImage image) {
		if (image.getWidth() != width || image.getHeight() != height
				|| image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
			BufferedImage temp = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = temp.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
			image = temp;
		}
		return ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
	}

	private void writeLogicalScreen() throws IOException {
		writeShort(width);
		writeShort(height);
		// global colour table present, 8 bits colour resolution, 256 entries
		out.write(0x80 | 0x70 | 7);
		out.write(0); // background colour index
		out.write(0); // pixel aspect ratio
	}

	private void writeGraphicControl() throws IOException {
		out.write(0x21);
		out.write(0xf9);
		out.write(4);
		out.write(0); // no disposal method, no transparency
		writeShort(0); // delay
		out.write(0); // transparent colour index
		out.write(0);
	}

	private void writeImageDescriptor() throws IOException {
		out.write(0x2c);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		// the first frame uses the global table, later ones a local table of 256 entries
		out.write(firstFrame ? 0 : 0x80 | 7);
	}

	private void writePad(int written) throws IOException {
		for (int i = written; i < 3 * 256; i++) {
			out.write(0);
		}
	}

	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	private void writeString(String s) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			out.write((byte) s.charAt(i));
		}
	}
}
