/*
 * Holds a table's two lists of CellValue objects, primary and secondary, and moves them through
 * data streams as a count followed by that many values for each list. readValue rebuilds each
 * value with a factory chosen by the protocol id from protocolIdOf. Id 2 selects createValue,
 * which groups types coarsely, and other ids select createByType, which uses a class per type.
 * Once the lists are loaded, later reads under the same protocol consume the stream but keep the
 * lists already held. A protocol change or clear() makes the next read rebuild them.
 */
package oz.cell;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.sql.Types;

import app.core.ObjectList;
import app.core.BarcodeException;

public class ValueBuffers {

	private ObjectList primaryRows;
	private ObjectList secondaryRows;
	private boolean loaded;
	private int protocol;

	public ValueBuffers()
	{
		loaded = false;
		protocol = 0;
	}

	public void clearPrimary()
	{
		// The list object itself is emptied, so any other holder of it sees it empty too.
		if (primaryRows != null)
		{
			primaryRows.clear();
			primaryRows = null;
		}
	}

	public void clearSecondary()
	{
		if (secondaryRows != null)
		{
			secondaryRows.clear();
			secondaryRows = null;
		}
	}

	public void clear()
	{
		clearPrimary();
		clearSecondary();
		// Resetting loaded makes the next readValues build fresh lists.
		loaded = false;
	}

	public void setPrimary(ObjectList rows)
	{
		// Passing the list already held empties it, because the old list is cleared before the
		// assignment.
		clearPrimary();
		primaryRows = rows;
	}

	public void setSecondary(ObjectList rows)
	{
		clearSecondary();
		secondaryRows = rows;
	}

	public ObjectList getPrimary()
	{
		return primaryRows;
	}

	public ObjectList getSecondary()
	{
		return secondaryRows;
	}

	public int getProtocol()
	{
		return protocol;
	}

	/**
	 * The number of primary values (the columns).
	 */
	public int count()
	{
		return primaryRows == null ? 0 : primaryRows.size();
	}

	public CellValue readValue(CJDataInputStream in, int protocol) throws IOException
	{
		boolean empty;
		String raw;
		CellValue result;
		// Field order read here: ref, type, text and the empty flag, then one more string only
		// when ref is 2.
		int ref = in.readInt();
		int type = in.readInt();
		String text = in.readUTF2();
		empty = in.readBoolean();

		if (ref == 2)
		{
			raw = in.readUTF2();
			StringValue vstring = new StringValue(type);
			vstring.setText2(raw);
			vstring.setText(text);
			vstring.setFlag(empty);
			return vstring;
		}
		else
		{
			if (protocol == 2)
				result = createValue(ref, type);

			else
				result = createByType(ref, type);

			result.setText(text);
			result.setFlag(empty);
		}
		return result;
	}

	public void readValues(CJDataInputStream in, int prot) throws IOException
	{
		// A protocol change forces the lists to be rebuilt.
		if (protocol != prot)
			loaded = false;
		protocol = prot;
		int count = in.readInt();

		// A zero count leaves the held list untouched, even on a first load.
		if (count != 0)
		{
			if (!loaded)
			{
				clearPrimary();
				primaryRows = new ObjectList(CellValue.class);
			}
			for (int i = 0; i < count; i++)
			{
				CellValue value = readValue(in, protocol);
				// When the lists are already loaded, the value is still read so the stream stays
				// in step, and then it is dropped.
				if (!loaded)
					primaryRows.add(value);

			}
		}

		count = in.readInt();

		if (count != 0)
		{
			if (!loaded)
			{
				clearSecondary();
				secondaryRows = new ObjectList(CellValue.class);
			}
			for (int i = 0; i < count; i++)
			{
				CellValue value = readValue(in, protocol);
				if (!loaded)
					secondaryRows.add(value);

			}
		}
		loaded = true;
	}

	public void writeValues(CJDataOutputStream out) throws IOException
	{
		// A null list is written as count 0, which readValues reads as leaving that list
		// unchanged.
		if (primaryRows != null)
		{
			int vectorSize = primaryRows.size();
			out.writeInt(vectorSize);
			for (int i = 0; i < vectorSize; i++)
			{
				CellValue value = (CellValue) primaryRows.elementAt(i);
				value.writeTo(out);
			}
		}
		else
		{
			out.writeInt(0);
		}
		if (secondaryRows != null)
		{
			int vectorSize = secondaryRows.size();
			out.writeInt(vectorSize);
			for (int i = 0; i < vectorSize; i++)
			{
				CellValue value = (CellValue) secondaryRows.elementAt(i);
				value.writeTo(out);
			}
		}
		else
		{
			out.writeInt(0);
		}
	}

	public static DataItem createFromText(String text)
	{
		// Example: the text becomes an ObjectValue of type VARCHAR with ref 1, marked not empty.
		DataItem c = createByType(1, Types.VARCHAR);
		c.setEmpty(false);
		c.setString(text);
		return c;
	}

	public static CellValue createValue(int ref, int type)
	{
		CellValue result = null;
		// Example: Types.DATE gives a NumericValue here but a DateValue from createByType.
		switch (type)
		{
			case Types.BINARY:
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BLOB:
				result = new BinaryValue(ref, type);
				break;
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
				result = new ObjectValue(ref, type);
				break;
			case Types.BIT:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				result = new NumericValue(ref, type);
				break;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				result = new NumericValue(ref, type);
				break;
			default:
				result = new ObjectValue(ref, type);
				break;
		}
		return result;
	}

	public static CellValue createByType(int ref, int type)
	{
		CellValue result = null;
		// Unlisted type codes fall back to ObjectValue.
		switch (type)
		{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
				result = new ObjectValue(ref, type);
				break;
			case Types.BIT:
				result = new BooleanValue(ref, type);
				break;
			case Types.TINYINT:
				result = new IntValue(ref, type);
				break;
			case Types.SMALLINT:
				result = new IntValue(ref, type);
				break;
			case Types.INTEGER:
				result = new IntCell(ref, type);
				break;
			case Types.BIGINT:
				result = new LongValue(ref, type);
				break;
			case Types.REAL:
				result = new FloatValue(ref, type);
				break;
			case Types.FLOAT:
			case Types.DOUBLE:
				result = new DoubleValue(ref, type);
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				result = new NumericValue(ref, type);
				break;
			case Types.DATE:
				result = new DateValue(ref, type);
				break;
			case Types.TIME:
				result = new TimeValue(ref, type);
				break;
			case Types.TIMESTAMP:
				result = new TimestampValue(ref, type);
				break;
			case Types.BINARY:
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
				result = new BinaryValue(ref, type);
				break;
			case Types.BLOB:
				result = new BinaryValue(ref, type);
				break;
			default:
				result = new ObjectValue(ref, type);
				break;
		}
		return result;
	}

	public static int protocolIdOf(String protocol)
	{
		// Only these two names are accepted; any other name throws BarcodeException.
		if (protocol.equals("ByteArraySet"))
			return 1;
		if (protocol.equals("UTFSet"))
			return 2;
		throw new BarcodeException("unknown dataset protocol name: '" + protocol + "'");
	}

}
