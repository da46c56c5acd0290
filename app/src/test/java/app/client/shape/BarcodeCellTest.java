package app.client.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import oz.client.canvas.PageRenderer;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.viewer.settings2.ViewerContext;

/** Barcode cells (PAINTTYPE 3: 1D, 7: PDF417, 9: QR, 10: DataMatrix) drawn by their own paint on a Java2D page canvas, read back by a barcode reader. */
class BarcodeCellTest {

	/** Draws a 1D barcode cell of 300x100 points, two points a module, with the template attributes name, value, ... */
	static String drawAndScan(String caption, String... attributes) throws Exception {
		return drawAndScan(3, 300, 100, caption, attributes, "SCALE", "2");
	}

	/** Draws a barcode cell with the template attributes name, value, ... and reads the image. */
	static String drawAndScan(int paintType, int width, int height, String caption, String[] attributes, String... more) throws Exception {
		DocumentView view = new DocumentView(new PageView());
		view.setPendingResult(new ViewerContext());
		ShapeState state = new ShapeState(view, 0, "t", "", "");
		CellShape cell = new CellShape(new ShapeDocument(view, state, "t", 0));
		cell.setProperty("PAINTTYPE", String.valueOf(paintType));
		for (int i = 0; i < attributes.length; i += 2)
			cell.setProperty(attributes[i], attributes[i + 1]);
		for (int i = 0; i < more.length; i += 2)
			cell.setProperty(more[i], more[i + 1]);
		cell.setProperty("WIDTH", String.valueOf(width));
		cell.setProperty("HEIGHT", String.valueOf(height));
		cell.setCaptionText(caption);

		int w = width + 20, h = height + 60;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		cell.paint(new PageRenderer(g, state.properties, false, state.getLayoutMode(), state.styleMask, state.getRowHeight()), 10, 10);
		g.dispose();

		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
	}

	@Test
	void anEan13CellScansWithItsCheckDigit() throws Exception {
		assertEquals("5901234123457", drawAndScan("590123412345", "STYLE", "6"));
	}

	@Test
	void checkCharactersAndRefusedInput() throws Exception {
		// UPC-A: the digit text under the bars reads the cell's export flags
		assertEquals("036000291452", drawAndScan("03600029145", "STYLE", "10"));
		// CODE 39 (MOD43): A+B+C = 10+11+12 = 33, check character 'X'
		assertEquals("ABCX", drawAndScan("ABC", "STYLE", "65538"));
		// an EAN-13 with a wrong check digit is not drawn
		assertThrows(NotFoundException.class, () -> drawAndScan("5901234123458", "STYLE", "6"));
	}

	@Test
	void twoDimensionalCellsScan() throws Exception {
		String text = "Order 2026-0042 / 3 items";
		assertEquals(text, drawAndScan(9, 150, 150, text, new String[0]));
		assertEquals(text, drawAndScan(10, 300, 300, text, new String[0]));
		// PDF417 with the default 0 columns (encoder's choice), stretched over the cell
		assertEquals(text, drawAndScan(7, 300, 100, text, new String[] { "IMGSTYLE", "Fit" }));
	}
}
