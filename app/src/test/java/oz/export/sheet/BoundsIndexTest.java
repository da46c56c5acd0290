package oz.export.sheet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The index of merged areas finds the area that covers a cell. */
class BoundsIndexTest {

	@Test
	void findsTheAreaCoveringACellBeforeItsLastColumn() {
		// B2:D3 (columns 1 to 3, rows 1 to 2) and A5:B5
		MergedCell wide = new MergedCell(null);
		wide.setLeft(1);
		wide.setRight(4);
		wide.setTop(1);
		wide.setBottom(3);
		MergedCell low = new MergedCell(null);
		low.setLeft(0);
		low.setRight(2);
		low.setTop(4);
		low.setBottom(5);
		BoundsIndex index = new BoundsIndex();
		index.addRegion(wide);
		index.addRegion(low);
		assertEquals(0, index.indexAt(2, 1));
		assertEquals(0, index.indexAt(1, 3));
		assertEquals(1, index.indexAt(4, 0));
		assertEquals(-1, index.indexAt(4, 3));
	}
}
