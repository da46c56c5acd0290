package oz.scheduler.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/** The run times a task's scheduling keys give. */
class ScheduleTest {

	private static Calendar at(String time) throws Exception {
		Calendar c = new GregorianCalendar();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
		return c;
	}

	private static String fmt(Calendar c) {
		return c == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	/** The first n run times from the given time on. */
	private static String runs(Schedule s, String from, int n) throws Exception {
		StringBuilder sb = new StringBuilder();
		Calendar c = at(from);
		for (int i = 0; i < n; i++) {
			Calendar next = s.next(c);
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(fmt(next));
			if (next == null)
				break;
			c = (Calendar) next.clone();
			c.add(Calendar.MINUTE, 1);
		}
		return sb.toString();
	}

	@Test
	void onceRunsAtItsTimeUntilItHasRun() throws Exception {
		SortProperties p = new SortProperties();
		p.setProperty("launch_type", "once");
		p.setProperty("execution_year", "2026");
		p.setProperty("execution_month", "12");
		p.setProperty("execution_day", "24");
		p.setProperty("execution_hour", "8");
		p.setProperty("execution_min", "5");
		Schedule s = Schedule.fromProperties(p);
		assertEquals(Schedule.ONCE, s.getLaunchType());
		assertEquals("2026-12-24 08:05", s.getNextRunTime(at("2026-12-12 13:00")));
		s.applyResult(true);
		assertEquals("", s.getNextRunTime(at("2026-12-12 13:00")));
		s.reset();
		assertEquals("2026-12-24 08:05", s.getNextRunTime(at("2026-12-12 13:00")));
	}

	@Test
	void immediatelyRunsNow() throws Exception {
		SortProperties p = new SortProperties();
		p.setProperty("launch_type", "immediately");
		Schedule s = Schedule.fromProperties(p);
		assertEquals("2026-12-12 13:07", s.getNextRunTime(at("2026-12-12 13:07")));
		s.applyResult(false);
		assertNull(s.next(at("2026-12-12 13:07")));
	}

	@Test
	void weeklyWithRepeatedTimes() throws Exception {
		SortProperties p = new SortProperties();
		p.setProperty("launch_type", "periodically");
		p.setProperty("start_year", "2026");
		p.setProperty("start_month", "12");
		p.setProperty("start_day", "1");
		p.setProperty("periodically_execution_day_type", "weekly");
		p.setProperty("weekly_monday_check", "check");
		p.setProperty("weekly_friday_check", "check");
		p.setProperty("periodically_execution_time_type", "repeat");
		p.setProperty("repeat_every_hours", "2");
		p.setProperty("repeat_start_hour", "9");
		p.setProperty("repeat_end_hour", "13");
		p.setProperty("repeat_end_minute", "0");
		assertEquals("2026-12-14 09:00, 2026-12-14 11:00, 2026-12-14 13:00, 2026-12-18 09:00",
				runs(Schedule.fromProperties(p), "2026-12-12 13:07", 4));
	}

	@Test
	void dailyEveryThirdDayUntilTheEndDay() throws Exception {
		SortProperties p = new SortProperties();
		p.setProperty("launch_type", "periodically");
		p.setProperty("start_year", "2026");
		p.setProperty("start_month", "12");
		p.setProperty("start_day", "10");
		p.setProperty("end_year", "2026");
		p.setProperty("end_month", "12");
		p.setProperty("end_day", "17");
		p.setProperty("daily_every_days", "3");
		p.setProperty("periodically_execution_time_type", "user_defined");
		p.setProperty("user_defined_time", "08:00;18:30");
		assertEquals("2026-12-13 08:00, 2026-12-13 18:30, 2026-12-16 08:00, 2026-12-16 18:30, null",
				runs(Schedule.fromProperties(p), "2026-12-12 13:07", 6));
	}

	@Test
	void monthlyOnTheLastFriday() throws Exception {
		SortProperties p = new SortProperties();
		p.setProperty("launch_type", "periodically");
		p.setProperty("periodically_execution_day_type", "monthly");
		p.setProperty("monthly_type", "which_week");
		p.setProperty("monthly_which_week", "last");
		p.setProperty("monthly_which_week_day", "6");
		p.setProperty("once_hour", "23");
		p.setProperty("once_min", "30");
		assertEquals("2026-12-25 23:30, 2027-01-29 23:30, 2027-02-26 23:30",
				runs(Schedule.fromProperties(p), "2026-12-12 13:07", 3));
	}

	@Test
	void monthlyOnListedDays() throws Exception {
		SortProperties p = new SortProperties();
		p.setProperty("launch_type", "periodically");
		p.setProperty("periodically_execution_day_type", "monthly");
		p.setProperty("monthly_days", "1;L");
		p.setProperty("once_hour", "6");
		p.setProperty("once_min", "0");
		assertEquals("2026-12-31 06:00, 2027-01-01 06:00, 2027-01-31 06:00, 2027-02-01 06:00, 2027-02-28 06:00",
				runs(Schedule.fromProperties(p), "2026-12-12 13:07", 5));
	}

	/** Without a start day an every-N interval still counts: every second week, not every week. */
	@Test
	void weeklyEverySecondWeekWithoutAStartDay() throws Exception {
		SortProperties p = new SortProperties();
		p.setProperty("launch_type", "periodically");
		p.setProperty("periodically_execution_day_type", "weekly");
		p.setProperty("weekly_every_weeks", "2");
		p.setProperty("weekly_monday_check", "check");
		p.setProperty("once_hour", "9");
		Schedule s = Schedule.fromProperties(p);
		Calendar first = s.next(at("2026-12-12 13:07"));
		Calendar from = (Calendar) first.clone();
		from.add(Calendar.MINUTE, 1);
		Calendar second = s.next(from);
		first.add(Calendar.DATE, 14);
		assertEquals(fmt(first), fmt(second));
	}

	@Test
	void badLaunchTypeIsRefused() {
		SortProperties p = new SortProperties();
		p.setProperty("launch_type", "sometimes");
		assertThrows(SchedulerException.class, () -> Schedule.fromProperties(p));
	}
}
