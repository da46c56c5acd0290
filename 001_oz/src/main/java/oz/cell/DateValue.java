/*
 * A date cell value stored as milliseconds, where Long.MIN_VALUE marks an empty cell both in
 * memory and on the stream. setRaw parses year-month-day text and getRaw formats it back. The
 * numeric getters return the milliseconds, or 0 when the cell is empty.
 */
package oz.cell;

import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import app.core.OZ;
import game.client.util.CalendarEngine;
import oz.datamodule.io.CellFormat;

public class DateValue extends CellValue {

	public DateValue(int ref, int type)
	{
		super(ref, type);
	}

	@Override
	public String getRaw()
	{
		if (empty)
			return "";
		// Example of the padding below: year Y, month 3 and day 7 build Y-3-7. The first pattern
		// turns -3- into -03-, and the second turns a trailing -7 into -07, giving Y-03-07.
		// Two-digit fields match neither pattern.
		oz.util.DateValue ds = new oz.util.DateValue(millis);
		int year = ds.getField(1);
		int month = ds.getField(2);
		int day = ds.getField(3);
		// pad single-digit month and day with a leading zero
		return (year + "-" + month + "-" + day).replaceAll("-(\\d{1})-", "-0$1-").replaceAll("-(\\d{1}$)", "-0$1");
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
		// A stored Long.MIN_VALUE is read back as empty, and writeExtra writes that same value for
		// an empty cell, so emptiness survives a round trip.
		if (millis == Long.MIN_VALUE)
			empty = true;
		else
			empty = false;
	}

	@Override
	public void setRaw(String text)
	{
		if (text == null || text.equals(""))
		{ 
			millis = Long.MIN_VALUE;
			empty = true;
			return;
		}
		Calendar aValue = Calendar.getInstance();
		Date nowTime = aValue.getTime();
		if (nowTime == null)
		{
			millis = Long.MIN_VALUE;
			empty = true;
			return;
		} 
		// Text with no dash gives an empty cell. Otherwise the year is the text before the first
		// dash, the month is the text between the dashes, and the day is the text after the last
		// dash.
		int i1 = text.indexOf('-');
		int i2 = text.lastIndexOf('-');
		if (i1 == -1 || i2 == -1)
		{
			millis = Long.MIN_VALUE;
			empty = true;
			return;
		}
		int year = OZ.parseIntLenient(OZ.safeSubstring(text,0,i1));
		int month = OZ.parseIntLenient(OZ.safeSubstring(text,i1+1,i2-(i1+1))) - 1;
		int day = OZ.parseIntLenient(OZ.substringFrom(text,i2+1));
		CalendarEngine time1 = new CalendarEngine();
		time1.set(year,month,day,0,0,0);
		millis = time1.getTimeInMillis();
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
	public void writeExtra(CJDataOutputStream out) throws IOException
	{
		out.writeLong(millis);
	}

	@Override
	public CellValue lookupChild(int ref, int type)
	{
		return new DateValue(ref, type);
	}

	private long millis;


	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(this==obj) return true;
		// Null and other types are never equal.
		if(!(obj instanceof DateValue)) return false;
		DateValue c = (DateValue)obj;
		return this.empty==c.empty && this.millis==c.millis;
	}

	@Override
	public void copyTo(DataItem dest)
	{
		((CellValue)dest).empty = empty;
		((DateValue)dest).millis=millis;
	}
	
}
