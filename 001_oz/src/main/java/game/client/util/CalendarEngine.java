package game.client.util;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The Gregorian calendar of the client: the JDK calendar whose time zone is a ClientTimeZone (a
 * raw offset with optional daylight rules). Field changes made through setField are pending until
 * commit computes the time from them.
 */
public class CalendarEngine extends GregorianCalendar {
	private static final long serialVersionUID = 6133427351390225843L;

	private ClientTimeZone context;
	private boolean pending;

	/**
	 * The JDK time zone view of a ClientTimeZone.
	 */
	private static final class ContextZone extends TimeZone {
		private static final long serialVersionUID = -2203962713815337470L;
		private final ClientTimeZone context;

		ContextZone(ClientTimeZone context) {
			this.context = context;
			setID(context.getId());
		}

		@Override
		public int getOffset(int era, int year, int month, int day, int dayOfWeek, int millis) {
			int monthLength = monthLength(year, month);
			int prevMonthLength = month == 0 ? 31 : monthLength(year, month - 1);
			return context.getOffset(era, year, month, day, dayOfWeek, millis, monthLength, prevMonthLength);
		}

		private static int monthLength(int year, int month) {
			return new GregorianCalendar(year, month, 1).getActualMaximum(DAY_OF_MONTH);
		}

		@Override
		public void setRawOffset(int offsetMillis) {
			throw new UnsupportedOperationException("ClientTimeZone offsets are fixed");
		}

		@Override
		public int getRawOffset() {
			return context.getRawOffset();
		}

		@Override
		public boolean useDaylightTime() {
			return context.isUseDaylight();
		}

		@Override
		public boolean inDaylightTime(Date date) {
			GregorianCalendar c = new GregorianCalendar(new SimpleTimeZone(getRawOffset(), "raw"));
			c.setTime(date);
			return getOffset(c.get(ERA), c.get(YEAR), c.get(MONTH), c.get(DAY_OF_MONTH), c.get(DAY_OF_WEEK),
					c.get(MILLISECOND) + 1000 * (c.get(SECOND) + 60 * (c.get(MINUTE) + 60 * c.get(HOUR_OF_DAY)))) != getRawOffset();
		}
	}

	/** A calendar in the default time zone and locale, set to now. */
	public CalendarEngine() {
		super();
		this.context = null;
		this.pending = false;
	}

	public CalendarEngine(Locale locale) {
		super(locale);
		this.context = null;
		this.pending = false;
	}

	public CalendarEngine(TimeZone zone) {
		super(zone);
		this.context = null;
		this.pending = false;
	}

	/** A calendar in the time zone of the context, set to now. */
	public CalendarEngine(ClientTimeZone context) {
		super();
		setContext(context);
		this.pending = false;
	}

	/** A copy of another calendar: the same zone, week rules and time. */
	public CalendarEngine(CalendarEngine other) {
		super(other.getTimeZone());
		this.context = other.context;
		setFirstDayOfWeek(other.getFirstDayOfWeek());
		setMinimalDaysInFirstWeek(other.getMinimalDaysInFirstWeek());
		setTimeInMillis(other.getTimeInMillis());
		this.pending = false;
	}

	public ClientTimeZone getContext() {
		return context;
	}

	/**
	 * Uses the context as time zone; the instant is kept, the fields follow the new zone. A null
	 * context returns to the default time zone.
	 */
	public void setContext(ClientTimeZone context) {
		this.context = context;
		setTimeZone(context == null ? TimeZone.getDefault() : new ContextZone(context));
	}

	public void setTime(long millis) {
		setTimeInMillis(millis);
	}

	/** Sets date and time of day; the month is zero based and milliseconds become 0. */
	public void setDateTime(int year, int month, int day, int hour, int minute, int second) {
		clear();
		set(year, month, day, hour, minute, second);
		pending = false;
	}

	/** The instant in epoch milliseconds. */
	public long getTimestamp() {
		return getTimeInMillis();
	}

	public int getField(int field) {
		return get(field);
	}

	/** Sets one calendar field; the time is computed from the fields on commit or the next read. */
	public void setField(int field, int value) {
		set(field, value);
		pending = true;
	}

	public boolean hasPending() {
		return pending;
	}

	public void resetPending() {
		pending = false;
	}

	/** Computes the time from the fields set since the last commit. */
	public void commit() {
		getTimeInMillis();
		pending = false;
	}

	/** The state to keep or hand over: the instant in epoch milliseconds. */
	public long toState() {
		return getTimeInMillis();
	}

	/** Restores a state from toState. */
	public void load(long state) {
		setTimeInMillis(state);
		pending = false;
	}

	/** The current instant as a value of a time axis (epoch milliseconds). */
	public double nextValue() {
		return (double) getTimeInMillis();
	}

	/** Moves the calendar on by count steps of the calendar field given as unit. */
	public void advance(int unit, int count) {
		add(unit, count);
	}
}
