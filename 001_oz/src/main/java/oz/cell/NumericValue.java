package oz.cell;

import java.math.BigDecimal;

import oz.datamodule.io.CellFormat;

/**
 * NUMERIC and DECIMAL cell (and, in the createValue mapping, every number, date and time type).
 * The value is kept as its decimal text so no precision is lost: on the stream an empty flag
 * comes first, then the text as its byte length and UTF-8 bytes.
 */
public class NumericValue extends CellValue {

	private String value = "";

	public NumericValue(int ref, int type)
	{
		super(ref, type);
	}

	public NumericValue()
	{
	}

	@Override
	public String getRaw()
	{
		return empty ? "" : value;
	}

	@Override
	public int getInt()
	{
		return empty ? 0 : new BigDecimal(value).intValue();
	}

	@Override
	public double getDouble()
	{
		return empty ? 0 : new BigDecimal(value).doubleValue();
	}

	@Override
	public void setFormat(CellFormat r)
	{
		empty = r.readBoolean();
		value = empty ? "" : r.readString();
	}

	/**
	 * Text that is not a number leaves the cell empty.
	 */
	@Override
	public void setRaw(String text)
	{
		try
		{
			value = new BigDecimal(text.trim()).toPlainString();
			empty = false;
		} catch (Exception ex)
		{
			value = "";
			empty = true;
		}
	}

	@Override
	public void setEmpty(boolean f)
	{
		super.setEmpty(f);
		if (f)
			value = "";
	}

	@Override
	public CellValue lookupChild(int ref, int type)
	{
		return new NumericValue(ref, type);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		NumericValue c = (NumericValue) obj;
		if (c == null) return false;
		return this.empty == c.empty && this.value.equals(c.value);
	}

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue) dest).empty = empty;
		((NumericValue) dest).value = value;
	}
}
