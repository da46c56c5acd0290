/*
 * Always reports zero size and count, and ignores its constructor arguments.
 */
package oz.export.sheet;

import oz.export.excel.Offset;

public class EmptySheet extends ObjectList {

	public EmptySheet(SheetWriter sheet, Offset offset, byte[] data) {
	}

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public int getCount() {
		return getSize();
	}

}
