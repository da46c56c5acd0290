package oz.export.excel.sheet;

import oz.export.excel.ExcelWorkbook;
import oz.export.sheet.FontTable;
import oz.export.sheet.ObjectList;
import oz.export.sheet.RowInfo;

/**
 * The cell formats (XF records) of a workbook. Entry 0 is the default cell format; the others
 * are added by the sheet writers and may be removed again when they duplicate an earlier one.
 */
public class RowTable extends ObjectList {
	private final ExcelWorkbook workbook;
	private final FontTable fonts;

	public RowTable(ExcelWorkbook workbook, FontTable fonts) {
		this.workbook = workbook;
		this.fonts = fonts;
	}

	public void init() {
		items.clear();
		addRowInfo();
	}

	public int size() {
		return getCount();
	}

	public RowInfo addRowInfo() {
		return new RowInfo(this);
	}

	public RowInfo get(int index) {
		return (RowInfo) items.get(index);
	}

	public RowInfo getRowInfo(int index) {
		return get(index);
	}

	public void remove(int index) {
		if (index >= 0 && index < getCount())
			removeAt(index);
	}

	public FontTable getFonts() {
		return fonts;
	}

	public ExcelWorkbook getWorkbook() {
		return workbook;
	}
}
