package oz.cell;

import java.util.Calendar;

import app.core.OZ;
import game.client.util.CalendarEngine;
import oz.datamodule.io.CellFormat;

/**
 * TIMESTAMP cell stored as milliseconds, read like DateValue: a long on the stream,
 * Long.MIN_VALUE marking an empty value. Its text form is "yyyy-MM-dd HH:mm:ss.SSS".
 */
public class TimestampValue extends CellValue {

	private long millis = Long.MIN_VALUE;

	public TimestampValue(int ref, int type)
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
		return String.format("%04d-%02d-%02d %02d:%02d:%02d.%03d", c.getField(Calendar.YEAR), c.getField(Calendar.MONTH) + 1,
				c.getField(Calendar.DAY_OF_MONTH), c.getField(Calendar.HOUR_OF_DAY), c.getField(Calendar.MINUTE),
				c.getField(Calendar.SECOND), c.getField(Calendar.MILLISECOND));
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
	 * Reads "y-M-d[ H:m:s[.S]]"; text without a date empties the cell.
	 */
	@Override
	public void setRaw(String text)
	{
		if (text == null)
		{
			setEmpty(true);
			return;
		}
		text = text.trim();
		int sp = text.indexOf(' ');
		String datePart = sp < 0 ? text : text.substring(0, sp);
		String timePart = sp < 0 ? "" : text.substring(sp + 1);
		int d1 = datePart.indexOf('-');
		int d2 = datePart.lastIndexOf('-');
		if (d1 == -1 || d1 == d2)
		{
			setEmpty(true);
			return;
		}
		int hour = 0, minute = 0, second = 0, milli = 0;
		int dot = timePart.indexOf('.');
		if (dot >= 0)
		{
			// the fraction is a decimal fraction of a second
			String frac = (timePart.substring(dot + 1) + "000").substring(0, 3);
			milli = OZ.parseIntLenient(frac);
			timePart = timePart.substring(0, dot);
		}
		int t1 = timePart.indexOf(':');
		int t2 = timePart.lastIndexOf(':');
		if (t1 != -1)
		{
			hour = OZ.parseIntLenient(timePart.substring(0, t1));
			if (t2 == t1)
				minute = OZ.parseIntLenient(timePart.substring(t1 + 1));
			else
			{
				minute = OZ.parseIntLenient(timePart.substring(t1 + 1, t2));
				second = OZ.parseIntLenient(timePart.substring(t2 + 1));
			}
		}
		CalendarEngine c = new CalendarEngine();
		c.setDateTime(OZ.parseIntLenient(datePart.substring(0, d1)), OZ.parseIntLenient(datePart.substring(d1 + 1, d2)) - 1,
				OZ.parseIntLenient(datePart.substring(d2 + 1)), hour, minute, second);
		c.setField(Calendar.MILLISECOND, milli);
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
		return new TimestampValue(ref, type);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		TimestampValue c = (TimestampValue) obj;
		if (c == null) return false;
		return this.empty == c.empty && this.millis == c.millis;
	}

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue) dest).empty = empty;
		((TimestampValue) dest).millis = millis;
	}
}
