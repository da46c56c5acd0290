/*
 * Serves a one-row data set of report and system values. The constructor builds sixteen column
 * definitions and a parallel list of string values. These come from the ShapeDocument, or from the
 * current clock and empty defaults when the document is null. String and number getters read that
 * list by their offset argument, date getters return the stored start or end time, and setValue
 * overwrites entries. The cursor field runs from -1 (before the row) to 0 (on the row), driven by
 * nextRow, seekRow and resetCursor.
 */
package oz.client.data;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ShapeDocument;
import oz.util.DateFormatter;
import oz.util.DateValue;

/**
 * Implementation class for OZSystem information.
 * 
 *
 */
public class SystemDataSetCursor extends RowCursor implements SystemDataSet {

	public SystemDataSetCursor(ShapeDocument dl) {
		super(dl, "", "OZSystem");
		values = new ObjectList(Object.class);
		document = dl;
		// Sixteen matches the number of columns buildSortKeys appends; getFieldIndex and setValue
		// bound their index by it.
		fieldCount = 16;
		// -1 places the cursor before the single row, so getRowNumber gives 0 until seekRow or
		// nextRow moves it.
		cursor = -1;
		buildSortKeys();
	}
	
	public int getFieldCount() {
		return fieldCount;
	}
	
	public String getSourceName() {
		return "OZSystem";
	}

	/**
	 * Overrides the RecordSource defaults, so callers get the document creation time (or the
	 * construction time without a document) instead of the current clock.
	 */
	public boolean hasDate() { return true; }

	public long getDate() { return startTime; }
	
	/**
	 * Initialize field information and values of OZSystem.
	 */
	private void buildSortKeys() {
		fieldDefs.append(new NamedColumn("Date", 12));
		fieldDefs.append(new NamedColumn("Time", 12));
		fieldDefs.append(new NamedColumn("Date/Time", 12));
		fieldDefs.append(new NamedColumn("Page_Number", 12));
		fieldDefs.append(new NamedColumn("Total_Page", 12));
		fieldDefs.append(new NamedColumn("Page_Of_Total", 12));
		fieldDefs.append(new NamedColumn("Created_Date", 12));
		fieldDefs.append(new NamedColumn("Created_Time", 12));
		fieldDefs.append(new NamedColumn("Created_Date/Time", 12));
		fieldDefs.append(new NamedColumn("User_Name", 12));
		fieldDefs.append(new NamedColumn("User_ID", 12));
		fieldDefs.append(new NamedColumn("Creator_Name", 12));
		fieldDefs.append(new NamedColumn("Creator_ID", 12));
		fieldDefs.append(new NamedColumn("Location_Address", 12));
		fieldDefs.append(new NamedColumn("Location_Latitude", 8));
		fieldDefs.append(new NamedColumn("Location_Longitude", 8));
	
		String username;
	    String userid;
	    String location_name;
	    String location_latitude;
	    String location_longitude;
	    String prn;
	    String total_page;
	    
		// With a null document, both times take the current clock, the text fields are empty and
		// the last two values are "0".
		if(document != null){
			startTime = document.getCreationTime();
			endTime = document.getModificationTime();
			username = document.getLicense();
			userid = document.getKeywords();
			location_name = document.getCreator();
			location_latitude = document.getProducer();
			location_longitude = document.getSourceName();
			prn = OZ.toStringOf(document.getZoom());
			total_page = OZ.toStringOf(document.getRotation());
		} else {
			startTime = System.currentTimeMillis();
			endTime = startTime;
			username = "";
			userid = "";
			location_name = "";
			location_latitude = "";
			location_longitude = "";
			prn = "0";
			total_page = "0";
		}
		DateValue s1 = new DateValue(startTime);
		DateValue s2 = new DateValue(endTime);
		
		DateFormatter df1 = new DateFormatter();
		DateFormatter df2 = new DateFormatter();
		
		df1.setDate(s1);
		df2.setDate(s2);
		
		values.reserve(13);
		// Values 0-2 format startTime and values 6-8 format endTime; getDateValue pairs the same
		// offsets with the raw times. Values 3-5 hold "1", "?" and "1/?" until setValue replaces
		// them.
		values.set(0, df1.formatDate(1));
		values.set(1, df1.formatTime(1));
		values.set(2, df1.formatDateTime(1, 1));
		values.set(3, "1");
		values.set(4,"?");
		values.set(5, "1/?");
		values.set(6, df2.formatDate(1));
		values.set(7, df2.formatTime(1));
		values.set(8, df2.formatDateTime(1, 1));
		values.set(9, username);
		values.set(10, userid);
		values.set(11, location_name);
		values.set(12, location_latitude);
		values.set(13, location_longitude);
		values.set(14, prn);
		values.set(15, total_page);
	}
	
	/**
	 * Offsets 0-2 give startTime, 6-8 give endTime and anything else gives 0. For example, offset
	 * 7 returns endTime and offset 4 returns 0.
	 */
	public long getDateValue(int r, int offset) {
		if(offset < 0) {
			return 0;
		}
		if(offset < 3) {
			return startTime;
		}
		if(offset > 5 && offset < 9) {
			return endTime;
		}
		return 0;
	}

	public long getDate(int r, int offset) {
		return getDateValue(r, offset);
	}
	
	public String getString(int r, int offset) {
		if(offset < 0) {
			// A negative offset yields a single space rather than an empty string.
			return " ";
		}
		return values.get(offset).toString();
	}
	
	/**
	 * Gets Field Name.
	 */
	public String getFieldName(int index) {
		return ((NullValue)fieldDefs.get(index)).getDisplayText();
	}
	
	/**
	 * Gets Field Type.
	 */
	public int getFieldType(int index) {
		return 12;
	}

	/**
	 * Sets the specified value to Field of the specified index.
	 * 
	 * @param s			value
	 * @param index		index number of field
	 */
	public void setValue(String s, int index) {
		// Negative indexes and indexes of fieldCount or above are ignored; for example,
		// setValue(s, 16) changes nothing.
		if(index < 0) {
			return;
		}
		if(index < fieldCount) {
			values.set(index, s);
		}
	}
	
	public int getFieldIndex(String name) {
		// Runs a linear, case-sensitive scan over the column display texts; a null name throws
		// NullPointerException at equals.
		for(int i = 0; i < fieldCount; ++ i) {
			if(name.equals(((NullValue)fieldDefs.get(i)).getDisplayText())) {
				return i;
			}
		}
		return -1;
	}
	
	public int getRowNumber(int index) {
		return cursor + 1;
	}
	
	public String toString() {
		return "DATASET NAME is " + dataSetName;
	}

	/**
	 * Allows one step: from -1 the cursor moves to 0 and true is returned, and a second call finds
	 * cursor 0 and returns false.
	 */
	public boolean nextRow(int fieldIndex) {
		if(cursor == 0) {
			return false;
		}
		++ cursor;
		return true;
	}

	public void resetCursor(int fieldIndex) {
		cursor = -1;
	}

	public int getFieldPosition(int r, int offset) {
		// Passes r as seekRow's field index and offset as its row count, so offset decides the
		// move.
		return seekRow(r, offset, false);
	}

	/**
	 * Returns the row number from before the move. r <= 0 rewinds, r == 1 positions on the row,
	 * and a larger r leaves the cursor alone. For example, from cursor 0, seekRow(x, 0, false)
	 * returns 1 and leaves the cursor at -1.
	 */
	public int seekRow(int fieldIndex, int r, boolean reverse) {
		int row = getRowNumber(fieldIndex);
		if(r <= 0) {
			resetCursor(fieldIndex);
		} else {
			if(r == 1) {
				cursor = r - 1;
			}
		}
		return row;
	}

	public boolean canAdvance(int index, int r) {
		if(r <= 0) {
			return false;
		} else {
			return true;
		}
	}

	public void reset() {
		cursor = -1;
	}

	public boolean hasNextGroupRow(int fieldIndex) {
		return true;
	}

	/**
	 * True once the cursor sits on the row (0), false before it (-1).
	 */
	public boolean hasMoreRows(int fieldIndex) {
		return cursor >= 0;
	}

	public int getRowSize(int fieldIndex) {
		return 1;
	}

	public int countValues(int fieldIndex) {
		return 1;
	}

	public int getPosition(int fieldIndex) {
		return 0;
	}

	/**
	 * Gets whether the Field value is null.<br>
	 * Always returns false for a valid field index.
	 * 
	 * @param index		row index
	 * @param fieldIndex		field index number
	 */
	public boolean isFieldNull(int index, int fieldIndex) {
		if(fieldIndex < 0) {
			throw new SourceException("OZCSysSource: isFieldNull: illigal field index number: " + fieldIndex, dataSetName, "");
		}
		return false;
	}

	public double getNumber(int fieldIndex, int mode) {
		// A negative mode gives 0; otherwise the string stored at index mode is parsed leniently.
		if(mode < 0) {
			return 0;
		}
		
		double n = OZ.parseDoubleLenient(values.get(mode).toString());
		
		return n;
	}
	private int fieldCount;
	private int cursor;
	private long startTime;
	private long endTime;
	private ObjectList values;
	private ObjectList fieldDefs = new ObjectList(NullValue.class);

	public int getCurrentRow() {
		return 0;
	}

}
