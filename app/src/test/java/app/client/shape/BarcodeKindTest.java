package app.client.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code39Reader;

import oz.api.OZReportAPI;

/**
 * reports/barcodes.ozr exported to png through the export command line, each label read back:
 * the Code 128 (MOD103) kinds, UPC-E with a two-digit add-on (also turned 270 degrees), extended Code 39 (MOD43) and a
 * PDF417 label of the default image style.
 */
class BarcodeKindTest {

	static BufferedImage page;

	@BeforeAll
	static void export(@TempDir Path dir) throws Exception {
		File ozr = new File(BarcodeKindTest.class.getResource("/reports/barcodes.ozr").toURI());
		System.setProperty("oz.wlist.allow", ozr.getParent() + "," + dir);
		Path params = dir.resolve("params.txt");
		Files.write(params, List.of("connection.reportname=" + ozr, "repository_agent.local.root_path=/", "applet.isframe=false",
				"viewer.isframe=false", "viewer.mode=export", "export.mode=silent", "viewer.errorcommand=true",
				"export.format=png", "export.path=" + dir, "export.filename=out"));
		OZReportAPI.main(new String[] { params.toString() });
		page = ImageIO.read(dir.resolve("out.png").toFile());
	}

	/** Reads the label whose top is at top points in the band, height points high. */
	static Result read(Reader reader, int top, int height) throws Exception {
		double s = page.getWidth() / 595.0;
		BufferedImage label = page.getSubimage((int) (25 * s), (int) ((15 + top) * s), (int) (410 * s), (int) ((height + 10) * s));
		int w = label.getWidth(), h = label.getHeight();
		int[] pixels = label.getRGB(0, 0, w, h, null, 0, w);
		return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
				Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
	}

	@Test
	void code128Mod103KindsAreDrawn() throws Exception {
		assertEquals("PIER-17", read(new MultiFormatReader(), 5, 70).getText());
		assertEquals("Crate88", read(new MultiFormatReader(), 85, 70).getText());
		assertEquals("12345678", read(new MultiFormatReader(), 165, 70).getText());
	}

	@Test
	void upcEAddOnTakesItsOwnDigits() throws Exception {
		Result r = read(new MultiFormatReader(), 245, 70);
		assertEquals("04252614", r.getText());
		assertEquals("33", r.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
	}

	/** the same UPC-E turned 270 degrees (BARCODE_ROTATION 2): its add-on bars follow the symbol up the label */
	@Test
	void upcEAddOnFollowsATurnedSymbol() throws Exception {
		double s = page.getWidth() / 595.0;
		BufferedImage label = page.getSubimage((int) (455 * s), (int) (20 * s), (int) (80 * s), (int) (410 * s));
		int w = label.getWidth(), h = label.getHeight();
		int[] pixels = new int[w * h]; // turned back a quarter, h wide and w high
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				pixels[(w - 1 - x) * h + y] = label.getRGB(x, y);
		Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(h, w, pixels))),
				Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
		assertEquals("04252614", r.getText());
		assertEquals("33", r.getResultMetadata().get(ResultMetadataType.UPC_EAN_EXTENSION));
	}

	@Test
	void extendedCode39Mod43TakesLowerCase() throws Exception {
		// the reader checks the MOD43 character, then decodes the full ASCII pairs
		assertEquals("Skua7", read(new Code39Reader(true, true), 325, 70).getText());
	}

	@Test
	void pdf417FillsItsCellAtTheDefaultImageStyle() throws Exception {
		assertEquals("Crate 88 / Quay 3", read(new MultiFormatReader(), 405, 120).getText());
	}
}
