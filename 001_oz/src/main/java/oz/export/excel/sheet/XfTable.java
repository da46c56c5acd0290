package oz.export.excel.sheet;

import oz.export.excel.ExcelWorkbook;
import oz.export.sheet.FontTable;
import oz.export.sheet.ObjectList;
import oz.export.sheet.XfRecord;

/**
 * The cell formats (XF records) of a workbook. Entry 0 is the default cell format; the others
 * are added by the sheet writers and may be removed again when they duplicate an earlier one.
 */
public class XfTable extends ObjectList {
	private final ExcelWorkbook workbook;
	private final FontTable fonts;

	public XfTable(ExcelWorkbook workbook, FontTable fonts) {
		this.workbook = workbook;
		this.fonts = fonts;
	}

	public void init() {
		items.clear();
		addXf();
	}

	public int size() {
		return getCount();
	}

	public XfRecord addXf() {
		return new XfRecord(this);
	}

	public XfRecord get(int index) {
		return (XfRecord) items.get(index);
	}

	public XfRecord getXf(int index) {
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
