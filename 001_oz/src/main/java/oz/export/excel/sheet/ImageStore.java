package oz.export.excel.sheet;

import oz.export.excel.ExcelWorkbook;
import oz.export.sheet.ImageInfo;
import oz.export.sheet.ObjectList;

/**
 * The workbook's image store (the BLIPs of the drawing group): every image added to a sheet is
 * kept once here, and the sheets' picture lists belong to it.
 */
public class ImageStore extends ObjectList {

	private ExcelWorkbook workbook;

	public ImageStore(ExcelWorkbook workbook) {
		this.workbook = workbook;
	}

	public ImageInfo addImage() {
		return new ImageInfo(this);
	}

	public ImageInfo get(int index) {
		return (ImageInfo) items.get(index);
	}

	public int size() {
		return getCount();
	}
}
