package oz.client.data;

import app.core.ObjectList;
import oz.cell.DataItem;

/**
 * Interface to define the operation model of records.
 * 
 *
 */
public interface RecordSource {
	
	/**
	 * Initializes the record read position.
	 */
	void resetCursor(int position);

	/**
	 * Field-level methods take a zero-based field index. getFieldIndex signals an unknown name by
	 * its return value, which SystemDataSetCursor gives as -1.
	 */
	boolean isReadOnly(int fieldIndex) throws java.io.IOException;

	int advanceBy(int rowCount, int mode);

	int moveTo(boolean forward, int rowCount);

	int getRowIndex();

	void setPosition(int rowCount);

	int getRowSize(int rowCount);

	int getFieldCount();

	int getFieldIndex(String fieldName);

	String getSourceName();

	String getTitle();

	boolean isModified();

	void setEnabled(boolean enabled);

	boolean applyFilter(boolean forward, ObjectList content);

	boolean applyFilterAt(boolean forward, int transaction, ObjectList content);

	boolean isAtEnd();

	int advanceWith(int rowCount, int mode, boolean forward);

	/**
	 * In SystemDataSetCursor the first argument of the value getters is ignored, and the second selects
	 * the stored value.
	 */
	double getNumber(int fieldIndex, int offset);

	int getFieldType(int fieldIndex);

	String getString(int fieldIndex, int offset);

	int getFieldOffset(int fieldIndex);

	long getDateValue(int fieldIndex, int offset);

	int getFieldScale(int fieldIndex);

	boolean isFieldNull(int fieldIndex, int offset);

	boolean isEmpty();

	boolean readInto(boolean forward, int fieldIndex, int mode, DataItem result);

	String getDataName();

	String getCurrentName();

	boolean hasMoreRows(int rowCount);

	boolean isValidAt(int fieldIndex, int rowCount);

	/** Puts the cursor of a group before its first row. */
	void resetRowIndex(int group);

	/** Whether the source carries a date of its own (the system data set's report date). */
	default boolean hasDate() { return false; }

	default long getDate() { return System.currentTimeMillis(); }

	/** Number of the field at the current row. */
	default double getValue(int fieldIndex) { return getNumber(fieldIndex, 0); }
}
