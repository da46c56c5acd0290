package oz.cell;

import java.util.Calendar;

import app.core.OZ;
import game.client.util.CalendarEngine;
import oz.datamodule.io.CellFormat;

/**
 * TIME cell stored as milliseconds, read like DateValue: a long on the stream, Long.MIN_VALUE
 * marking an empty value. Its text form is "HH:mm:ss".
 */
public class TimeValue extends CellValue {

	private long millis = Long.MIN_VALUE;

	public TimeValue(int ref, int type)
	{
		super(ref, type);
	}

	@Override
	public String getRaw()
	{
		if (empty)
			return "";
		CalendarEngine c = new CalendarEngine();
		c.setTime(millis);
		return String.format("%02d:%02d:%02d", c.getField(Calendar.HOUR_OF_DAY), c.getField(Calendar.MINUTE), c.getField(Calendar.SECOND));
	}

	@Override
	public long parseTime()
	{
		return empty ? 0 : millis;
	}

	@Override
	public long parseDate()
	{
		return empty ? 0 : millis;
	}

	@Override
	public long parseDateTime()
	{
		return empty ? 0 : millis;
	}

	@Override
	public double getDouble()
	{
		return empty ? 0 : millis;
	}

	@Override
	public void setFormat(CellFormat r)
	{
		millis = r.readLong();
		empty = (millis == Long.MIN_VALUE);
	}

	/**
	 * Reads "H:m:s" as a time of today; text without two colons empties the cell.
	 */
	@Override
	public void setRaw(String text)
	{
		int i1 = text == null ? -1 : text.indexOf(':');
		int i2 = text == null ? -1 : text.lastIndexOf(':');
		if (i1 == -1 || i1 == i2)
		{
			millis = Long.MIN_VALUE;
			empty = true;
			return;
		}
		CalendarEngine c = new CalendarEngine();
		c.setField(Calendar.HOUR_OF_DAY, OZ.parseIntLenient(OZ.safeSubstring(text, 0, i1)));
		c.setField(Calendar.MINUTE, OZ.parseIntLenient(OZ.safeSubstring(text, i1 + 1, i2 - (i1 + 1))));
		c.setField(Calendar.SECOND, OZ.parseIntLenient(OZ.substringFrom(text, i2 + 1)));
		c.setField(Calendar.MILLISECOND, 0);
		millis = c.getTimestamp();
		empty = false;
	}

	@Override
	public void setEmpty(boolean f)
	{
		super.setEmpty(f);
		if (f)
			millis = Long.MIN_VALUE;
	}

	@Override
	public void setLong(long time)
	{
		millis = time;
		empty = (time == Long.MIN_VALUE);
	}

	@Override
	public void setTimestamp(long t)
	{
		millis = t;
		empty = false;
	}

	@Override
	public CellValue lookupChild(int ref, int type)
	{
		return new TimeValue(ref, type);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		TimeValue c = (TimeValue) obj;
		if (c == null) return false;
		return this.empty == c.empty && this.millis == c.millis;
	}

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue) dest).empty = empty;
		((TimeValue) dest).millis = millis;
	}
}
