package oz.cell;

import app.core.OZByteArray;
import oz.datamodule.io.CellFormat;

/**
 * Character cell (CHAR, VARCHAR, LONGVARCHAR, CLOB and unknown types). On the stream an empty
 * flag comes first; a value that is not empty follows as its byte length and UTF-8 bytes.
 */
public class ObjectValue extends CellValue {

	private String value = "";

	public ObjectValue(int ref, int type)
	{
		super(ref, type);
	}

	public ObjectValue()
	{
	}

	@Override
	public String getRaw()
	{
		return empty ? "" : value;
	}

	@Override
	public void setFormat(CellFormat r)
	{
		empty = r.readBoolean();
		value = empty ? "" : r.readString();
	}

	@Override
	public void setRaw(String text)
	{
		if (text == null)
		{
			value = "";
			empty = true;
			return;
		}
		value = text;
		empty = false;
	}

	@Override
	public void setEmpty(boolean f)
	{
		super.setEmpty(f);
		if (f)
			value = "";
	}

	@Override
	public void readFrom(OZByteArray data, int len)
	{
		setRaw(new String(data.array(), 0, len, java.nio.charset.StandardCharsets.UTF_8));
	}

	@Override
	public CellValue lookupChild(int ref, int type)
	{
		return new ObjectValue(ref, type);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		ObjectValue c = (ObjectValue) obj;
		if (c == null) return false;
		return this.empty == c.empty && this.value.equals(c.value);
	}

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue) dest).empty = empty;
		((ObjectValue) dest).value = value;
	}
}
