package oz.export.pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import common.io.vfs.VirtualFileOutputStream;

/**
 * Writes a page image as a 24-bit Windows bitmap (BMP) file; the streams table, when given,
 * receives the file instead of the file system (as VirtualFileOutputStream keeps it).
 */
public class BmpWriter {

	public void write(BufferedImage image, String path, Hashtable streams) throws IOException {
		OutputStream out = new BufferedOutputStream(streams != null ? new VirtualFileOutputStream(path, streams) : new VirtualFileOutputStream(path));
		try {
			write(image, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the image to the stream; transparent or non-RGB images are drawn on white first,
	 * since BMP files have no alpha here.
	 */
	public void write(BufferedImage image, OutputStream out) throws IOException {
		BufferedImage rgb = image;
		if (image.getType() != BufferedImage.TYPE_INT_RGB && image.getType() != BufferedImage.TYPE_3BYTE_BGR) {
			rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		if (!ImageIO.write(rgb, "bmp", out)) {
			throw new IOException("No BMP writer");
		}
	}
}
