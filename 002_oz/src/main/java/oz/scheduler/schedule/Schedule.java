package oz.scheduler.schedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * When a task runs, read from the scheduling keys of its task properties.<br>
 * launch_type: immediately (also when not given) / once (execution_year, _month, _day, _hour, _min) / periodically.<br>
 * A periodic schedule runs between start_year/_month/_day and end_year/_month/_day (both
 * optional) on the days chosen by periodically_execution_day_type:
 * <ul>
 * <li>daily: every daily_every_days days counted from the start day; daily_type "weekday" runs on
 * Monday to Friday only.</li>
 * <li>weekly: every weekly_every_weeks weeks on the days whose weekly_xxx_check is "check".</li>
 * <li>monthly: every monthly_every_months months; monthly_type "which_week" runs on the
 * monthly_which_week-th (1-5, or "last") monthly_which_week_day (1 Sunday - 7 Saturday); otherwise
 * on the days listed in monthly_days (or monthly_user_defined_days for "user_defined"),
 * separated by ';' or ',', "L" or "last" standing for the last day of the month.</li>
 * </ul>
 * and at the times chosen by periodically_execution_time_type: once (once_hour, once_min), repeat
 * (every repeat_every_hours/repeat_every_minutes from repeat_start_hour:repeat_start_minute to
 * repeat_end_hour:repeat_end_minute) or user_defined (user_defined_time, "HH:mm" separated by ';'
 * or ',').
 */
public class Schedule
{
	public static final int IMMEDIATELY = 0;
	public static final int ONCE = 1;
	public static final int PERIODICALLY = 2;

	/** Descriptions of the launch types, by launch type. */
	public static final String[] LAUNCH_TYPES = new String[] { "Immediately", "Once at specific time", "Periodically" };

	/** Searching for the next run stops after this many days. */
	private static final int MAX_SEARCH_DAYS = 366 * 10;

	private int launchType = IMMEDIATELY;
	private Calendar onceTime = null;
	private Calendar startDay = null;
	private Calendar endDay = null;
	/** The day the periodic keys were read, counted from when no start day is given. */
	private Calendar readDay = null;

	private String dayType = "daily";
	private String dailyType = "";
	private int everyDays = 1;
	private int everyWeeks = 1;
	private boolean[] weekDays = new boolean[8];
	private int everyMonths = 1;
	private String monthlyType = "";
	private String monthDays = "";
	private String whichWeek = "1";
	private int whichWeekDay = Calendar.SUNDAY;

	/** Minutes of the day at which the schedule runs, in ascending order. */
	private List<Integer> times = new ArrayList<Integer>();

	/** Set once a one-time schedule has reported its result. */
	private boolean finished = false;
	private Boolean lastResult = null;

	/**
	 * A schedule that runs once, at the time given to getNextRunTime.
	 */
	public Schedule()
	{
		times.add(Integer.valueOf(0));
	}

	/**
	 * Reads the scheduling keys of task properties.
	 *
	 * @throws SchedulerException when launch_type or a required time is missing or invalid
	 */
	public static Schedule fromProperties(SortProperties props) throws SchedulerException
	{
		Schedule s = new Schedule();
		String launch = props.getProperty("launch_type", "").trim();
		// A task given without launch_type (a direct export or print) runs straight away.
		if (launch.length() == 0 || launch.equalsIgnoreCase("immediately"))
		{
			s.launchType = IMMEDIATELY;
		}
		else if (launch.equalsIgnoreCase("once"))
		{
			s.launchType = ONCE;
			s.onceTime = parseTime(required(props, "execution_year") + "-" + required(props, "execution_month") + "-"
					+ required(props, "execution_day") + "/" + required(props, "execution_hour") + ":"
					+ required(props, "execution_min"), "execution_...");
		}
		else if (launch.equalsIgnoreCase("periodically"))
		{
			s.launchType = PERIODICALLY;
			s.readPeriodic(props);
		}
		else
		{
			throw new SchedulerException("The value (" + launch
					+ ") of 'launch_type' is invalid. Should be 'immediately' or 'once' or 'periodically'");
		}
		return s;
	}

	private void readPeriodic(SortProperties props) throws SchedulerException
	{
		readDay = new GregorianCalendar();
		String sy = props.getProperty("start_year", "").trim();
		if (sy.length() > 0)
			startDay = parseTime(sy + "-" + required(props, "start_month") + "-" + required(props, "start_day") + "/00:00", "start_...");
		String ey = props.getProperty("end_year", "").trim();
		if (ey.length() > 0)
			endDay = parseTime(ey + "-" + required(props, "end_month") + "-" + required(props, "end_day") + "/23:59", "end_...");

		dayType = props.getProperty("periodically_execution_day_type", "daily").trim();
		dailyType = props.getProperty("daily_type", "").trim();
		everyDays = Math.max(1, toInt(props.getProperty("daily_every_days"), 1));
		everyWeeks = Math.max(1, toInt(props.getProperty("weekly_every_weeks"), 1));
		String[] dayKeys = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };
		for (int i = 0; i < dayKeys.length; i++)
			weekDays[Calendar.SUNDAY + i] = "check".equalsIgnoreCase(props.getProperty("weekly_" + dayKeys[i] + "_check", "").trim());
		everyMonths = Math.max(1, toInt(props.getProperty("monthly_every_months"), 1));
		monthlyType = props.getProperty("monthly_type", "").trim();
		monthDays = monthlyType.equalsIgnoreCase("user_defined") ? props.getProperty("monthly_user_defined_days", "")
				: props.getProperty("monthly_days", "");
		whichWeek = props.getProperty("monthly_which_week", "1").trim();
		whichWeekDay = toInt(props.getProperty("monthly_which_week_day"), Calendar.SUNDAY);

		times.clear();
		String timeType = props.getProperty("periodically_execution_time_type", "once").trim();
		if (timeType.equalsIgnoreCase("repeat"))
		{
			int every = toInt(props.getProperty("repeat_every_hours"), 0) * 60 + toInt(props.getProperty("repeat_every_minutes"), 0);
			int from = toInt(props.getProperty("repeat_start_hour"), 0) * 60 + toInt(props.getProperty("repeat_start_minute"), 0);
			int to = toInt(props.getProperty("repeat_end_hour"), 23) * 60 + toInt(props.getProperty("repeat_end_minute"), 59);
			if (every <= 0)
				throw new SchedulerException("The repeat interval of a periodic schedule must be more than 0 minute.");
			for (int m = from; m <= to && m < 24 * 60; m += every)
				times.add(Integer.valueOf(m));
		}
		else if (timeType.equalsIgnoreCase("user_defined"))
		{
			StringTokenizer st = new StringTokenizer(props.getProperty("user_defined_time", ""), ";, ");
			while (st.hasMoreTokens())
			{
				String t = st.nextToken();
				int idx = t.indexOf(':');
				if (idx < 0)
					throw new SchedulerException("The value (" + t + ") of 'user_defined_time' is invalid. Should be 'HH:mm'.");
				int m = toInt(t.substring(0, idx), -1) * 60 + toInt(t.substring(idx + 1), -1);
				if (m < 0 || m >= 24 * 60)
					throw new SchedulerException("The value (" + t + ") of 'user_defined_time' is invalid. Should be 'HH:mm'.");
				if (!times.contains(Integer.valueOf(m)))
					times.add(Integer.valueOf(m));
			}
			Collections.sort(times);
		}
		else
		{
			times.add(Integer.valueOf(toInt(props.getProperty("once_hour"), 0) * 60 + toInt(props.getProperty("once_min"), 0)));
		}
		if (times.isEmpty())
			throw new SchedulerException("A periodic schedule has no execution time.");
	}

	public int getLaunchType()
	{
		return launchType;
	}

	/**
	 * The first run time at or after from (to the minute), or null when the schedule has no more
	 * runs. An immediate schedule runs at from; a one-time schedule runs at its time until it has
	 * reported a result.
	 */
	public Calendar next(Calendar from)
	{
		Calendar base = (Calendar) from.clone();
		base.set(Calendar.SECOND, 0);
		base.set(Calendar.MILLISECOND, 0);
		if (launchType == IMMEDIATELY)
			return finished ? null : base;
		if (launchType == ONCE)
			return finished ? null : (Calendar) onceTime.clone();

		Calendar day = (Calendar) base.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		if (startDay != null && day.before(startDay))
			day = (Calendar) startDay.clone();
		for (int n = 0; n < MAX_SEARCH_DAYS; n++, day.add(Calendar.DATE, 1))
		{
			if (endDay != null && day.after(endDay))
				return null;
			if (!isRunDay(day))
				continue;
			for (int i = 0; i < times.size(); i++)
			{
				Calendar c = (Calendar) day.clone();
				int m = times.get(i).intValue();
				c.set(Calendar.HOUR_OF_DAY, m / 60);
				c.set(Calendar.MINUTE, m % 60);
				if (!c.before(base) && (endDay == null || !c.after(endDay)))
					return c;
			}
		}
		return null;
	}

	private boolean isRunDay(Calendar day)
	{
		Calendar origin = startDay != null ? startDay : readDay;
		int weekDay = day.get(Calendar.DAY_OF_WEEK);
		if (dayType.equalsIgnoreCase("weekly"))
		{
			if (!weekDays[weekDay])
				return false;
			long weeks = (daysBetween(weekStart(origin), weekStart(day))) / 7;
			return weeks % everyWeeks == 0;
		}
		if (dayType.equalsIgnoreCase("monthly"))
		{
			int months = (day.get(Calendar.YEAR) - origin.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - origin.get(Calendar.MONTH);
			if (months % everyMonths != 0)
				return false;
			if (monthlyType.equalsIgnoreCase("which_week"))
			{
				if (weekDay != whichWeekDay)
					return false;
				int dom = day.get(Calendar.DAY_OF_MONTH);
				if (whichWeek.equalsIgnoreCase("last") || whichWeek.equalsIgnoreCase("L"))
					return dom + 7 > day.getActualMaximum(Calendar.DAY_OF_MONTH);
				return (dom - 1) / 7 + 1 == toInt(whichWeek, 1);
			}
			return matchesMonthDay(day);
		}
		if (dailyType.equalsIgnoreCase("weekday"))
			return weekDay != Calendar.SATURDAY && weekDay != Calendar.SUNDAY;
		return daysBetween(origin, day) % everyDays == 0;
	}

	private boolean matchesMonthDay(Calendar day)
	{
		int dom = day.get(Calendar.DAY_OF_MONTH);
		int last = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		StringTokenizer st = new StringTokenizer(monthDays, ";, ");
		while (st.hasMoreTokens())
		{
			String t = st.nextToken();
			if (t.equalsIgnoreCase("L") || t.equalsIgnoreCase("last"))
			{
				if (dom == last)
					return true;
			}
			else if (toInt(t, -1) == dom)
			{
				return true;
			}
		}
		return false;
	}

	private static Calendar weekStart(Calendar c)
	{
		Calendar w = (Calendar) c.clone();
		w.add(Calendar.DATE, Calendar.SUNDAY - w.get(Calendar.DAY_OF_WEEK));
		return w;
	}

	private static long daysBetween(Calendar from, Calendar to)
	{
		return epochDay(to) - epochDay(from);
	}

	private static long epochDay(Calendar c)
	{
		return java.time.LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).toEpochDay();
	}

	/**
	 * The next run at or after from as "yyyy-MM-dd HH:mm", or "" when there is none.
	 */
	public String getNextRunTime(Calendar from)
	{
		Calendar c = next(from);
		return c == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	/**
	 * Records the result of a run; a schedule that is not periodic has no run after it.
	 */
	public void applyResult(boolean successFlag)
	{
		lastResult = Boolean.valueOf(successFlag);
		if (launchType != PERIODICALLY)
			finished = true;
	}

	/**
	 * Forgets the recorded result, so a one-time schedule runs again.
	 */
	public void reset()
	{
		finished = false;
		lastResult = null;
	}

	/** The result given to the last applyResult, or null. */
	public Boolean getLastResult()
	{
		return lastResult;
	}

	public String getDescription()
	{
		StringBuffer sb = new StringBuffer(LAUNCH_TYPES[launchType]);
		if (launchType == ONCE)
		{
			sb.append(" : ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(onceTime.getTime()));
		}
		else if (launchType == PERIODICALLY)
		{
			sb.append(" : ").append(dayType);
			if (dayType.equalsIgnoreCase("weekly"))
				sb.append(" every ").append(everyWeeks).append(" week(s)");
			else if (dayType.equalsIgnoreCase("monthly"))
				sb.append(" every ").append(everyMonths).append(" month(s)");
			else if (!dailyType.equalsIgnoreCase("weekday"))
				sb.append(" every ").append(everyDays).append(" day(s)");
			sb.append(", ").append(times.size()).append(" time(s) a day");
		}
		return sb.toString();
	}

	private static String required(SortProperties props, String key) throws SchedulerException
	{
		String value = props.getProperty(key);
		if (value == null)
			throw new SchedulerException("There is no '" + key + "' field at properties.");
		value = value.trim();
		if (value.length() == 0)
			throw new SchedulerException("There is no value in '" + key + "' field at properties.");
		return value;
	}

	private static Calendar parseTime(String value, String fieldName) throws SchedulerException
	{
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd/HH:mm");
			formatter.setLenient(false);
			Calendar cal = new GregorianCalendar();
			cal.setTime(formatter.parse(value));
			return cal;
		}
		catch (ParseException e)
		{
			throw new SchedulerException("The value (" + value + ") of '" + fieldName + "' is invalid.");
		}
	}

	private static int toInt(String value, int defaultValue)
	{
		if (value == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
