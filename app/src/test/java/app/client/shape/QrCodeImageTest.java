package app.client.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/** The QR code image of a report cell, read back by a QR reader, at single and double module size. */
class QrCodeImageTest {

	static String read(BufferedImage image) throws Exception {
		int w = image.getWidth(), h = image.getHeight();
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		// the image holds the symbol alone, one or two pixels a module
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	@Test
	void theCellsQrImageScans() throws Exception {
		String text = "OZ report 2026-12-12 \uc548\ub155";
		assertEquals(text, read(CellShape.createQrImage(false, text, 0, 0, 1, 1, 4)));
		BufferedImage doubled = CellShape.createQrImage(true, text, 0, 0, 1, 3, 4);
		assertEquals(text, read(doubled));
	}
}
