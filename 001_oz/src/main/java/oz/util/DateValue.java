/*
 * Holds one instant in a calendar engine and exposes it as milliseconds, as numbered fields and as
 * formatted text. Fields are addressed by indices 0 to 8, from era to millisecond. Equality and
 * ordering compare only the millisecond times.
 */
package oz.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import app.core.BarcodeException;
import app.core.SessionState;
import game.client.util.CalendarEngine;

/**
 * A date value backed by a calendar engine
 */
public class DateValue
{
	public CalendarEngine engine;
	
	/**
	 * Returns the current session's settings table, not anything stored in this value.
	 */
	public static Hashtable getKnownTimes()
	{
		return SessionState.current().settings;
	}
	
	public DateValue()
	{
		engine = new CalendarEngine();
		setTime((new Date()).getTime());
	}

	public DateValue(long time)
	{
		engine = new CalendarEngine();
		setTime(time);
	}

	public void setTime(long time)
	{
		if (engine.getTimeInMillis() != time)
			engine.setTimeInMillis(time);
	}

	public boolean equals(Object other)
	{
		if (other instanceof DateValue)
		{
			return (getTime() == ((DateValue) other).getTime());
		}

		return false;
	}

	public boolean isAfter(DateValue when)
	{
		// Both comparisons are strict, so equal times make isAfter and isBefore both false.
		return (getTime() > when.getTime());
	}

	public boolean isBefore(DateValue when)
	{
		return (getTime() < when.getTime());
	}

	/**
	 * The value reaches the engine unchanged, while getField(2) adds one to the month, so the two
	 * methods number months differently.
	 */
	public void setField(int field, int value)
	{
		switch (field)
		{
		case 0:
			engine.set(Calendar.ERA, value);
			break;
		case 1:
			engine.set(Calendar.YEAR, value);
			break;
		case 2:
			engine.set(Calendar.MONTH, value);
			break;
		case 3:
			engine.set(Calendar.DAY_OF_MONTH, value);
			break;
		case 4:
			engine.set(Calendar.DAY_OF_WEEK, value);
			break;
		case 5:
			engine.set(Calendar.HOUR_OF_DAY, value);
			break;
		case 6:
			engine.set(Calendar.MINUTE, value);
			break;
		case 7:
			engine.set(Calendar.SECOND, value);
			break;
		case 8:
			engine.set(Calendar.MILLISECOND, value);
			break;
		default:
			// No throws clause is declared, so BarcodeException is unchecked and reaches callers
			// as a runtime failure.
			throw new BarcodeException("OZDate.set: Unknonw field index");
		}
	}

	public int getField(int field)
	{
		switch (field)
		{
		case 0:
			return engine.get(Calendar.ERA);
		case 1:
			return engine.get(Calendar.YEAR);
		case 2:
			return engine.get(Calendar.MONTH) + 1;
		case 3:
			return engine.get(Calendar.DAY_OF_MONTH);
		case 4:
			return engine.get(Calendar.DAY_OF_WEEK);
		case 5:
			return engine.get(Calendar.HOUR_OF_DAY);
		case 6:
			return engine.get(Calendar.MINUTE);
		case 7:
			return engine.get(Calendar.SECOND);
		case 8:
			return engine.get(Calendar.MILLISECOND);
		}

		throw new BarcodeException("OZDate:get: Unknonw field index");
	}

	public long getTime()
	{
		return engine.getTimeInMillis();
	}

	public String toString()
	{
			// Builds a new formatter on every call and uses a fixed pattern and locale code.
			DateFormatter formatter = new DateFormatter();
			formatter.setDate(this);
			return formatter.formatPatternForLocale("EEE MMM dd HH:mm:ss zzz yyyy", 1033);
	}
}
