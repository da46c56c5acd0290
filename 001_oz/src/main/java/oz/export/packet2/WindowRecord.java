package oz.export.packet2;

import oz.export.excel.ExcelWriter;
import oz.export.sheet.ShapeFormat;

/**
 * Writes the shape position and layout taken from the format under record type 0xF010.
 */
public class WindowRecord extends BaseRecord {

	private ShapeFormat format;
	private int index;


	public WindowRecord(int rowIndex, int columnIndex, int index, ShapeFormat format) {
		super(rowIndex, columnIndex);
		this.index = index;
		this.format = format;
	}

	@Override
	public int size() {
		return children.size() + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		// Each field is read from the format when write is called, so later changes to the format
		// appear in the output.
		children windowChildren = new children();
		windowChildren.index = index;
		windowChildren.top = format.getTop();
		windowChildren.bottom = format.getBottom();
		windowChildren.left = format.getLeft();
		windowChildren.right = format.getRight();
		windowChildren.height = format.getHeight();
		windowChildren.zOrder = format.getZOrder();
		windowChildren.width = format.getWidth();
		windowChildren.rotation = format.getRotation();
		writeHeader(0xF010, totalSize(), writer);
		windowChildren.write(writer);

	}


}
