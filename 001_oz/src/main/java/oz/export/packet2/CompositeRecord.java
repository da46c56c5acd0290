/*
 * Container record: writes its own header with recordType, then each added child in the order it
 * was added.
 */
package oz.export.packet2;

import app.core.ObjectList;
import oz.export.excel.ExcelWriter;

public class CompositeRecord extends BaseRecord {

	protected int recordType;

	public CompositeRecord(int rowIndex, int columnIndex, int recordType) {
		super(rowIndex, columnIndex);
		this.recordType = recordType;
	}


	protected ObjectList records = new ObjectList(BaseRecord.class);
	/** Extra length added to the header's length. */
	protected int extraSize = 0;

	@Override
	public int size() {
		// Own header plus each child's full size, including the child's header.
		int size = RecordHeader.recordSize();
		for (int i = 0; i < records.size(); i++) {
			size += ((BaseRecord) records.get(i)).size();
		}
		return size;
	}

	@Override
	public void write(ExcelWriter writer) {
		// The length covers the children plus extraSize; e.g. two 16-byte children with extraSize
		// 0 give 32. extraSize is not counted by size().
		writeHeader(recordType, size() - RecordHeader.recordSize() + extraSize, writer);
		for (int i = 0; i < records.size(); i++) {
			((BaseRecord) records.get(i)).write(writer);
		}
	}

	public void add(BaseRecord record) {
		records.add(record);
	}

	public void setExtraSize(int extraSize) {
		this.extraSize = extraSize;
	}

}
