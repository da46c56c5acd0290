package oz.barcode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.OneDReader;

/** 1D barcodes as the report's barcode cells encode them, read back by a barcode reader. */
class LinearBarcodeTest {

	/** The bar pattern ("1" bar, "0" space) with quiet zones, as a scan line. */
	static String scan(OneDReader reader, String pattern) throws Exception {
		String line = "0000000000" + pattern + "0000000000";
		BitArray row = new BitArray(line.length());
		for (int i = 0; i < line.length(); i++)
			if (line.charAt(i) == '1')
				row.set(i);
		return reader.decodeRow(0, row, null).getText();
	}

	@Test
	void code128CWithItsCheckCharacterScans() throws Exception {
		// CODE128C with its check character (flag 0x10000)
		BarcodeEncoder code128 = BarcodeFactory.create(0x10000 | 23);
		code128.setData("12345678");
		assertEquals("12345678", scan(new Code128Reader(), code128.getPatternString(-1)));

		// non-digits are not taken: the symbol keeps its data
		code128.setData("12ab");
		assertEquals("12345678", scan(new Code128Reader(), code128.getPatternString(-1)));
	}

	@Test
	void code128NewDataReplacesTheSymbolWhenFittedToSize() throws Exception {
		// fit to size (quiet zones): the second data drew after the first symbol, which still scanned
		BarcodeEncoder code128C = BarcodeFactory.create(0x10000 | 23);
		code128C.setQuietZones(true);
		code128C.setData("1234");
		code128C.setData("5678");
		assertEquals("5678", scan(new Code128Reader(), code128C.getPatternString(-1)));

		BarcodeEncoder code128A = BarcodeFactory.create(0x10000 | 21);
		code128A.setQuietZones(true);
		code128A.setData("AB\t12");
		code128A.setData("XY");
		assertEquals("XY", scan(new Code128Reader(), code128A.getPatternString(-1)));
	}

	@Test
	void upcAPrintsNumberSystemAndCheckDigitOutsideTheBars() {
		BarcodeEncoder upc = BarcodeFactory.create(10);
		upc.setData("03600029145");
		// one printed character per element of the symbol, '\0' where nothing is printed
		assertEquals("0 36000 29145 2", upc.getText().replaceAll("\0+", " ").trim());
	}
}
