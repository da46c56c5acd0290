package oz.export.packet2;

import oz.export.excel.ExcelWriter;
import oz.export.sheet.ShapeFormat;

/**
 * Writes the shape position and layout taken from the format under record type 0xF010.
 */
public class ClientAnchorRecord extends BaseRecord {

	private ShapeFormat format;
	private int index;


	public ClientAnchorRecord(int rowIndex, int columnIndex, int index, ShapeFormat format) {
		super(rowIndex, columnIndex);
		this.index = index;
		this.format = format;
	}

	@Override
	public int size() {
		return ClientAnchorBody.size() + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		// Each field is read from the format when write is called, so later changes to the format
		// appear in the output.
		ClientAnchorBody anchor = new ClientAnchorBody();
		anchor.index = index;
		anchor.top = format.getTop();
		anchor.bottom = format.getBottom();
		anchor.left = format.getLeft();
		anchor.right = format.getRight();
		anchor.height = format.getHeight();
		anchor.zOrder = format.getZOrder();
		anchor.width = format.getWidth();
		anchor.rotation = format.getRotation();
		writeHeader(0xF010, totalSize(), writer);
		anchor.write(writer);

	}


}
