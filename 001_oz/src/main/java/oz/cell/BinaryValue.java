package oz.cell;

import java.util.Base64;

import app.core.OZByteArray;
import oz.datamodule.io.CellFormat;

/**
 * BINARY, VARBINARY, LONGVARBINARY and BLOB cell. On the stream an empty flag comes first; a value
 * that is not empty follows as its length and bytes. Its text form is Base64.
 */
public class BinaryValue extends CellValue {

	private byte[] value;

	public BinaryValue(int ref, int type)
	{
		super(ref, type);
	}

	public BinaryValue()
	{
	}

	@Override
	public byte[] getBytes()
	{
		return empty ? null : value;
	}

	@Override
	public String getRaw()
	{
		return empty || value == null ? "" : Base64.getEncoder().encodeToString(value);
	}

	@Override
	public void setFormat(CellFormat r)
	{
		empty = r.readBoolean();
		value = empty ? null : r.readBytes(r.readInt());
	}

	@Override
	public void setRaw(String text)
	{
		try
		{
			value = Base64.getDecoder().decode(text);
			empty = false;
		} catch (Exception ex)
		{
			value = null;
			empty = true;
		}
	}

	@Override
	public void readFrom(OZByteArray data, int len)
	{
		value = new byte[len];
		System.arraycopy(data.array(), 0, value, 0, len);
		empty = false;
	}

	@Override
	public void setEmpty(boolean f)
	{
		super.setEmpty(f);
		if (f)
			value = null;
	}

	@Override
	public CellValue lookupChild(int ref, int type)
	{
		return new BinaryValue(ref, type);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		BinaryValue c = (BinaryValue) obj;
		if (c == null) return false;
		return this.empty == c.empty && java.util.Arrays.equals(this.value, c.value);
	}

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue) dest).empty = empty;
		((BinaryValue) dest).value = value;
	}
}
