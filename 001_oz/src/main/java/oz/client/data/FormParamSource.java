package oz.client.data;

import app.client.shape.ShapeDocument;
import app.core.BarcodeException;
import app.core.OZ;
import app.core.NumberFormatFailure;
import app.core.ObjectList;
import app.core.StringMap;
import game.client.util.ValueFormatter;
import oz.cell.DataItem;
import oz.datamodule.ParamList;
import oz.script.builtin.DoubleValue;
import oz.script.builtin.IntValue;
import oz.script.builtin.Null;
import oz.util.DateValue;

/**
 * A (faked) source data access class of Form / parameters, which is treated as DataSet.
 */

public class FormParamSource extends RowCursor {
	private ObjectList fields = new ObjectList(DataItem.class);
	/**
	 * values holds only the raw parameter strings, so it has entries only for fields read from a
	 * ParamList and none for calculated fields added after them.
	 */
	private ObjectList values; // ObjectList
	private StringMap calcCache;
	private int rowIndex;
	private int fieldCount;

	/**
	 * constructor, loads the fields of the form parameters or the resources.
	 * @param doc document holding the parameters
	 * @param sourceName source name
	 */
	public FormParamSource(ShapeDocument doc, String sourceName) {
		super(doc, "", sourceName);
		values = new ObjectList(String.class);

		int i;
		DataItem item;
		int valIndex = 0;

		// Source names are matched case-sensitively here, so any other spelling leaves the source
		// with no fields.
		if (sourceName.equals("OZFormParam")) {
			ParamList list = doc.getSourceMap();
			StringMap map = doc.getFormData();

			for (i = 0; i < list.size(); i++) {
				String name = list.getEntry(i).name;
				String value = list.getEntry(i).value;

				// Every form parameter must have a type entry in the form data; a name without one
				// aborts construction.
				if (!map.containsKey(name)) {
					throw new BarcodeException(sourceName + " '" + name + "' has no field_type");
				}
				if (values.size() <= valIndex) {
					values.ensureSize(valIndex + 1);
				}
				values.set(valIndex, value);
				valIndex++;
				// The form data entry for the name is read as an Integer holding the SQL type
				// number of the column.
				item = new NamedColumn(name, ((Integer) map.get(name)).intValue());
				fields.add(item);
			}

			// add calculated fields
			ObjectList calcs = doc.getEventHandlers();
			for (i = 0; i < calcs.length(); i++) {
				fields.add(new PropertyValue((PropertyValue) calcs.get(i)));
			}

		} else if (sourceName.equals("OZResource")) {
			ParamList list = doc.getTargetMap();

			for (i = 0; i < list.size(); i++) {
				String name = list.getEntry(i).name;
				String value = list.getEntry(i).value;

				if (values.size() <= valIndex) {
					values.ensureSize(valIndex + 1);
				}
				values.set(valIndex, value);
				valIndex++;
				// Resource entries are always typed 12, and no type lookup is made for them.
				item = new NamedColumn(name, 12);
				fields.add(item);
			}
		}

		// fieldCount is fixed here, so fields added later are not seen by getFieldIndex or
		// setFieldName.
		fieldCount = fields.count();
		// -1 means no row has been read yet; nextRow and hasNextRow test this value.
		rowIndex = -1;
	}

	/**
	 * tell total count.
	 * @return number of fields in this source.
	 */
	public int getTotalRows() {return fieldCount;}

	/** the number of parameters read (calculated fields not counted) */
	public int getParamCount() {return values.size();}

	public String getParamName(int index) {return getFieldName(index);}

	/** the raw value of the parameter at index */
	public void setParamValue(String value, int index) {values.set(index, value);}

	public int getRowCountOf(int groupId) {return -1;}

	/**
	 * get numeric field value as milliseconds by field position.
	 * @param rowNum row number
	 * @param fieldIndex
	 * @return field value as milliseconds.
	 * @throws SourceException if the field index is invalid.
	 */
	public long getDate( int rowNum, int fieldIndex ) {
		long s;
		if ( fieldIndex < 0 || fieldIndex >= fields.length() )
		{
			throw new SourceException( "OZCFormParamSource: getDate: illigal field index number: " + fieldIndex, sourceName, "" );
		}
		else if ( ((DataItem)fields.get(fieldIndex)).getKind() == 2 ) {
			DataItem item = (DataItem)fields.get(fieldIndex);
			try {
				Object val = getFieldValue( rowNum, item );
				if ( val == Null.NULL )
				{
					// With zeroOnNull, a null date becomes 0 milliseconds instead of raising
					// MissingDataException.
					if ( zeroOnNull )
					{
						s = 0;
					}
					else
					{
						throw new MissingDataException( sourceName, getFieldName( fieldIndex ) );
					}
				}
				else
				{
					s = ((DateValue)val).getTime();
				}
			} catch ( BarcodeException e ) {
				throw new SourceException( "getDate: field is not date type.", sourceName, getFieldName( fieldIndex ) );
			}
		}
		else
		{
			// Plain parameters keep only a string, so the date is parsed again on every call.
			s = ValueFormatter.parseDate( ((String)values.getAt(fieldIndex)).toString(), getContext(), false).getTime();
		}
		return s;
	}

	/**
	 * get source field value.
	 * @param rowNum row number
	 * @param fieldIndex
	 * @return field content string
	 * @throws SourceException  if the field index is invalid. (fieldIndex < 0 or fieldIndex >= fieldCount, for example)
	 */
	public String getString( int rowNum, int fieldIndex) {
		String s;
		if (fieldIndex < 0 || fieldIndex >= fields.length()) {
			throw new SourceException("OZCFormParamSource: getString: illigal field index number: " + fieldIndex, sourceName, "");
		} else if (((DataItem)fields.get(fieldIndex)).getKind() == 2) {
			DataItem item = (DataItem)fields.get(fieldIndex);
			try {
				Object val = getFieldValue(rowNum, item);
				if (val==Null.NULL) {
					// Null numeric types give "0" and every other type gives an empty string, so
					// callers that parse the text back get a valid value.
					if (zeroOnNull) {
						switch (item.getSqlType()) {
						case -6:
						case -5:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
							s = "0";
							break;
						default:
							s = "";
							break;
						}
					} else {
						throw new MissingDataException(sourceName, getFieldName(fieldIndex));
					}
				} else {
					switch (item.getSqlType()) {
					// Types 92, 93 and 91 are cast to DateValue and formatted as time, timestamp
					// and date.
					case 92:
						valueStore.setTimeZone(getContext());
						valueStore.setDate((DateValue)val);
						s = valueStore.formatPattern("HH:mm:ss");
						break;
					case 93:
						valueStore.setTimeZone(getContext());
						valueStore.setDate((DateValue)val);
						s = valueStore.formatPattern("yyyy-MM-dd HH:mm:ss:SSS");
						break;
					case 91:
						valueStore.setTimeZone(getContext());
						valueStore.setDate((DateValue)val);
						s = valueStore.formatPattern("yyyy-MM-dd");
						break;
					default:
						if (val instanceof Boolean) {
							s = String.valueOf(val);
						}  else if (val instanceof DoubleValue) {
							s = ((DoubleValue)val).toString();
						}  else if (val instanceof IntValue) {
							s = ((IntValue)val).toString();
						}  else if (val instanceof DateValue) {
							s = ((DateValue)val).toString();
						} else if (val instanceof String) {
							s = (String)val;
						} else {
							throw new MissingDataException(sourceName, getFieldName(fieldIndex));
						}
					}
				}
			} catch(MissingDataException e) {
				throw e;
			} catch(BarcodeException e) {
				throw new SourceException("getString: field is not date type.",sourceName,getFieldName(fieldIndex));
			}
		} else {
			s = ((String)values.getAt(fieldIndex)).toString();
		}
		return s;
	}

	/**
	 * get field name in source
	 * @param fieldIndex
	 * @return the field name
	 */
	public String getFieldName( int fieldIndex ) {
		return ((DataItem)fields.get(fieldIndex)).getName();
	}

	/**
	 * get field data type (SQL data type) number
	 * @param fieldIndex field index; a negative index gives the type 12.
	 * @return the field type number
	 */
	public int getFieldType(int fieldIndex) {
		// A negative index is what getFieldIndex returns for an unknown name, so an unknown name
		// by name reads as type 12.
		if (fieldIndex<0)
			return 12;
		return ((DataItem)fields.get(fieldIndex)).getSqlType();
	}

	/**
	 * get field data type (SQL data type) number
	 * @param name field name
	 * @return the type of the field in SQL type number.
	 */
	public int getFieldTypeByName(String name) {
		return getFieldType(getFieldIndex(name));
	}

	/**
	 * set the value of a field
	 * @param name new value of the field
	 * @param fieldIndex field index
	 */
	public void setFieldName( String name, int fieldIndex ) {
		if (fieldIndex<0) return;

		if (fieldIndex<values.size()) {
			values.set( fieldIndex, name );
		}
	}

	/**
	 * get sql-defined field index number
	 * @param name field name
	 * @return the index number of the field. about this number, see the getFieldType method.
	 */
	public int getFieldIndex( String name ) {
		for ( int i = 0; i < fieldCount; i++ ) {
			if ( name.equals( ((DataItem)fields.get(i)).getName() ) ) {
				return i;
			}
		}
		// -1 means no field has this name. Only the first match is returned when names repeat.
		return (-1);
	}

	public int getRowNumber(int rowNum){
		return rowIndex + 1;
	}

	public String toString() {
		return "DATASET NAME is " + sourceName;
	}

	/**
	 * get the double form of the field value. note: if the field contains string, parsed value is obtained.
	 * @param rowNum row number
	 * @param fieldIndex field index in source.
	 * @return double value of the field content.
	 * @throws SourceException if the field cannot be casted into the double value, couse one from two cases:
	 *   1: field index is illigal
	 *	 2: the field cannot be casted into the double value
	 */
	public double getForcedDouble( int rowNum, int fieldIndex ) {
		if ( fieldIndex < 0 || fieldIndex >= fields.length() )
		{
			throw new SourceException( "OZCFormParamSource: getForcedDouble: illigal field index number: " + fieldIndex, sourceName, "" );
		}
		else if ( ((DataItem)fields.get(fieldIndex)).getKind() == 2 )
		{
			DataItem item = (DataItem)fields.get(fieldIndex);
			try {
				Object val = getFieldValue( rowNum, item );
				double f;
				if ( val instanceof java.lang.String )
					try {
						f = OZ.parseLooseDouble((String)val).doubleValue();
					} catch ( NumberFormatFailure e )
					{
						throw new SourceException( "OZCDataSource: getForcedDouble: CalculatedField: not a number representation: " + getFieldName( fieldIndex ) + ": '" + (String)val + "'", sourceName, getFieldName( fieldIndex ) );
					}
				else if ( val instanceof DateValue )
					f = ((DateValue)val).getTime();
				else if ( val instanceof IntValue )
					f = ((IntValue)val).intValue();
				else if ( val instanceof DoubleValue )
					f = ((DoubleValue)val).doubleValue();
				else if ( val == Null.NULL )
				{
					if ( zeroOnNull )
					{
						// A null value becomes 0.0 when zeroOnNull is set. Any other value type
						// also becomes 0.0, with no error.
						f = 0.0f;
					}
					else
					{
						throw new MissingDataException( sourceName, getFieldName( fieldIndex ) );
					}
				}
				else
					f = 0.0f;
				return f;
			} catch ( MissingDataException e ) {
				throw e;
			} catch ( BarcodeException e ) {
				throw new SourceException( "getForcedDouble: field is not date type.", sourceName, getFieldName( fieldIndex ) );
			}
		}
		else
		{
			// Plain parameters are parsed leniently straight from the stored string.
			return OZ.parseDoubleLenient(((String)values.getAt(fieldIndex)).toString());
		}
	}

	/**
	 * advance to the next row
	 * @return if it could advance, true. otherwise, false
	 */
	public boolean nextRow(int fieldIndex){
		// The cursor moves once, from -1 to 0, and then stays at row 0.
		if (rowIndex==0) return false;
		rowIndex++;
		return true;
	}

	/**
	 * get corresponding, existing value of the specified position and the specified field.
	 * @param pos position
	 * @param fieldIndex field index
	 * @return corresponding, existing value.
	 */
	public int getFieldPosition(int pos,int fieldIndex){
		return seekRow(pos, fieldIndex, false);
	}

	public int seekRow(int pos,int rowDiff, boolean defaultTillEnd) {
		int ret = getRowNumber(pos);

		// A zero or negative step resets the cursor. A step of 1 puts it on row 0. Larger steps
		// leave it unchanged.
		if (rowDiff <= 0) {
			resetRowIndex(pos);
		} else if (rowDiff == 1) {
			rowIndex = rowDiff - 1;
		}
		return ret;
	}

	/**
	 * tell if the source dataset can advance.
	 * @param pos current position
	 * @param rowDiff difference from the current position.
	 * @return boolean value indicates if it can advance or not. if the difference is 0 or less, then false.
	 */
	public boolean canAdvance(int pos,int rowDiff){
		if (rowDiff<=0) return false;
		return true;
	}
	public void reset() {rowIndex=-1;}
	public boolean hasNextGroupRow(int pos) {
		return true;
	}
	public boolean hasNextRow(int pos) {return rowIndex>=0;}

	/**
	 * reset internal cursor.
	 * @param fieldIndex field index
	 */
	public void resetRowIndex(int fieldIndex) {rowIndex = -1;}
	public int getGroupCount(int pos){return 1;}
	public int countValues(int pos) {return 1;}

	/**
	 * get corresponding position value.
	 * @param fieldIndex field index
	 * @return the position value
	 */
	public int getPosition(int fieldIndex) {return 0;}
	public int getCurrentRow() { return 0; }

	// computed values are cached per field name; only the first slot is used
	protected Object getFieldValue(int rowNum, DataItem item) {
		ObjectList cache;
		Object val = null;

		if (calcCache==null) {
			calcCache = new StringMap();
			cache = new ObjectList(Object.class);
			calcCache.put(item.getName(),cache);
		} else if (!calcCache.containsKey(item.getName())) {
			cache = new ObjectList(Object.class);
			calcCache.put(item.getName(),cache);
		} else {
			cache = (ObjectList)calcCache.get(item.getName());
		}

		if (cache.length()>0 && cache.get(0)!=null) {
			return cache.get(0);
		}

		cache.put(0,getCalculatedValue(0,item));
		return cache.get(0);
	}

	/**
	 * tell if the field specified is NULL. value.
	 * @param rowNum row number of record. not only from HEAD row.
	 * @param fieldIndex index of the field
	 * @return boolean value indicates if the field specified is NULL. value.
	 * @throws SourceException would be thrown if the fieldIndex is illegal value (minus < 0, for example.)
	 */
	public boolean isFieldNull(int rowNum, int fieldIndex) {
		// Only negative indexes are checked. An index too large for the field list fails inside
		// the list lookup.
		if (fieldIndex < 0) {
			throw new SourceException("OZCFormParamSource: isFieldNull: illigal field index number: " + fieldIndex, sourceName, "");
		} else if (((DataItem)fields.get(fieldIndex)).getKind() == 2) {
			if (getFieldValue(rowNum,(DataItem)fields.get(fieldIndex))==Null.NULL)
				return true;
		}
		return false;
	}
}
