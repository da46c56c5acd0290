package oz.export.sheet;

import oz.export.excel.ExcelWorkbook;
import oz.export.excel.Offset;

/**
 * The drawing list
 */
public class DrawingList extends ObjectList {
	/**
	 * Always returns null, so getImageAt never finds an image.
	 */
	public ImageData findImage(int imageIndex){
		return null;
	}

	/**
	 * Constructor
	 * 
	 * @param path_ the workbook
	 * @param ws_ not used
	 * @param excelDrawing not used
	 */
	public DrawingList(ExcelWorkbook path_, Object ws_,

	Offset excelDrawing) {
		super();
	}
	
	public ImageData getImageAt(int i) {
		return findImage(i);
	}

}
