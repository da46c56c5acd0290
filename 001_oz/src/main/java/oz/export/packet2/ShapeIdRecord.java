/*
 * Writes a header of type 0xF00A, then the two constructor values as an IndexPairRecord.
 */
package oz.export.packet2;

import oz.export.excel.ExcelWriter;

public class ShapeIdRecord extends BaseRecord {

	private int first, second;


	public ShapeIdRecord(int rowIndex, int columnIndex, int first, int second) {
		super(rowIndex, columnIndex);
		this.first = first;
		this.second = second;
	}

	@Override
	public int size() {
		// 8-byte pair plus 8-byte header gives 16, so totalSize() yields 8 as the header length.
		return IndexPairRecord.recordSize() + RecordHeader.recordSize();
	}

	@Override
	public void write(ExcelWriter writer) {
		IndexPairRecord indexPair = new IndexPairRecord();
		indexPair.first = first;
		indexPair.second = second;
		writeHeader(0xF00A, totalSize(), writer);
		indexPair.write(writer);
	}

}
