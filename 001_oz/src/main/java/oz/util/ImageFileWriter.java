/*
 * Encodes a BufferedImage as JPEG or PNG through ImageIO, either into a caller's OutputStream or
 * into a path opened as a VirtualFileOutputStream with the given options. The save methods open a
 * buffered stream, pass it to the matching write method and close it in a finally block. The JPEG
 * path first redraws images with alpha or a non-RGB type onto a white TYPE_INT_RGB canvas and sets
 * an explicit compression quality. JPEG failures leave as the original throwable without being
 * declared, while a PNG encoding IOException is printed and turned into false.
 */
package oz.util;

import common.io.vfs.VirtualFileOutputStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import app.core.OZ;

public class ImageFileWriter {
	/**
	 * Writes the image as JPEG to the given path.
	 * 
	 * @param quality
	 *            0 to 100
	 */
	public static void saveJpeg(String path, Hashtable options, BufferedImage image, int quality, int dpiResolution) {
		try {
			// Input is checked before the stream is opened; the Exception thrown here is rethrown
			// unchanged by the catch below.
			if ((quality < 0) || (quality > 100) || (image == null) || (OZ.isNullOrEmpty(path))) {
				throw new Exception("Invalid input data");
			}
			BufferedOutputStream outputStream = null;

			try {
				outputStream = new BufferedOutputStream(new VirtualFileOutputStream(path, options));
				writeJpegQuality(outputStream, image, quality, dpiResolution);
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		} catch (Throwable t) {
			// Failures from opening, writing or closing the stream propagate with their original
			// type although the method declares no exceptions.
			throw sneakyThrow(t);
		}
	}

	public static void writeJpeg(OutputStream outputStream, BufferedImage image, int quality) {
		writeJpegQuality(outputStream, image, quality, 0);
	}

	/**
	 * Writes the image as JPEG to the given stream.
	 * 
	 * @param quality
	 *            0 to 100
	 */
	public static void writeJpegQuality(OutputStream outputStream, BufferedImage image, int quality, int dpiResolution) {
		try {
			if ((quality < 0) || (quality > 100) || (image == null) || (outputStream == null)) {
				throw new Exception("Invalid input data");
			}

			// JPEG has no alpha: draw onto a white RGB image
			if (image.getColorModel().hasAlpha() || image.getType() != BufferedImage.TYPE_INT_RGB) {
				// Drawing over a white fill means transparent areas come out white in the JPEG.
				BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(),
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = newImage.createGraphics();
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, image.getWidth(), image.getHeight());
				g2.drawImage(image, 0, 0, null);
				image = newImage;
			}

			// gets the jpg writer and default param
			Iterator writeiterator = ImageIO.getImageWritersByFormatName("jpg");
			// With no JPEG writer registered, next() throws NoSuchElementException, which the
			// catch rethrows.
			ImageWriter imagewriter = (ImageWriter) writeiterator.next();
			ImageWriteParam parameters = imagewriter.getDefaultWriteParam();

			parameters.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// Quality 0 to 100 becomes 0.0 to 1.0; 75 gives 0.75.
			parameters.setCompressionQuality(quality / (float) 100);

			// This ImageIO setting is global, so it also affects other ImageIO use in the process.
			ImageIO.setUseCache(false);

			imagewriter.setOutput(ImageIO.createImageOutputStream(outputStream));
			imagewriter.write(null, new IIOImage(image, null, null), parameters);

		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns false only when writePng reports failure; an IOException from opening or closing the
	 * stream propagates.
	 */
	public static boolean savePng(String path, Hashtable options, BufferedImage image) throws IOException {
		BufferedOutputStream outputStream = null;
		try {
			outputStream = new BufferedOutputStream(new VirtualFileOutputStream(path, options));
			if (!writePng(outputStream, image)) {
				return false;
			}
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}

		return true;
	}

	public static boolean writePng(OutputStream outputStream, BufferedImage image) {
		Iterator writerIterator = ImageIO.getImageWritersByFormatName("png");
		ImageWriter imageWriter = (ImageWriter) writerIterator.next();
		ImageWriteParam param = imageWriter.getDefaultWriteParam();

		ImageIO.setUseCache(false);
		try {
			imageWriter.setOutput(ImageIO.createImageOutputStream(outputStream));
			imageWriter.write(null, new IIOImage(image, null, null), param);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
