/*
 * Computes a zone's offset from UTC in milliseconds for a given local date, adding a daylight
 * saving amount between a start rule and an end rule. Every constructor ends in the widest one,
 * which stores the fields and validates the rules. Validation throws BarcodeException for bad
 * months, times, days or weekdays, and normalizes negative encodings into a rule type. It turns
 * daylight saving on only when both rules have a nonzero day. getOffsetForDate then places the
 * date against each rule through computeTransition and returns either the raw offset or the raw
 * offset plus the saving.
 */
package game.client.util;

import app.core.BarcodeException;

public class ClientTimeZone  {

	public ClientTimeZone(int rawOffset, String id) {
		// Both rule days are zero here, so daylight saving stays off. The 3600000, one hour in
		// milliseconds, is only stored as the saving amount.
		this(rawOffset, id, 0, 0, 0, 0, 0, 0, 0, 0, 3600000, 0,0);
		
	}

	public ClientTimeZone(int rawOffset, String id, int startMonth, int startDay, int startDayOfWeek,
			int startTime, int endMonth, int endDay, int endDayOfWeek, int endTime, int dstSavings) {
		// Time modes left out default to 0. For the end rule, mode 0 means the saving is added to
		// the date before comparing.
		this(rawOffset, id, startMonth, startDay, startDayOfWeek, startTime, endMonth, endDay, endDayOfWeek, endTime, dstSavings, 0);
	
	}

	public ClientTimeZone(int rawOffset, String id, int startMonth, int startDay, int startDayOfWeek,
			int startTime, int endMonth, int endDay, int endDayOfWeek, int endTime, int dstSavings,
			int startTimeMode) {
		this(rawOffset, id, startMonth, startDay, startDayOfWeek, startTime, endMonth, endDay, endDayOfWeek, endTime, dstSavings, startTimeMode,0);

	}

	

	public ClientTimeZone(int rawOffset, String id, int startMonth, int startDay, int startDayOfWeek,
			int startTime, int endMonth, int endDay, int endDayOfWeek, int endTime, int dstSavings,
			int startTimeMode, int endTimeMode) {
		this.id = id;
		this.rawOffset = rawOffset;
		this.startMonth = startMonth;
		this.startDay = startDay;
		this.startDayOfWeek = startDayOfWeek;
		this.startTime = startTime;
		this.endMonth = endMonth;
		this.endDay = endDay;
		this.endDayOfWeek = endDayOfWeek;
		this.endTime = endTime;
		this.startTimeMode = startTimeMode;
		this.endTimeMode = endTimeMode;
		this.firstYear = 0;
		this.startRuleType = 0;
		this.endRuleType = 0;
		this.useDaylight = false;
		this.dstSavings = dstSavings;
		this.validate();
	}

	/**
	 * A zero end day means there is no end rule, and nothing is checked. Rule type 1 is a fixed
	 * day of month (day of week 0). Type 2 is the nth weekday, counted from the month's start when
	 * the day is positive and from its end when negative. Type 3 is the given weekday on or after
	 * the day, and type 4 the given weekday on or before it. The signs of the inputs are stripped
	 * while type 3 or 4 is chosen.
	 */
	private void validateEndRule() {
		this.useDaylight = this.startDay != 0 && this.endDay != 0;
		if (this.endDay != 0) {
			if (this.endMonth >= 0 && this.endMonth <= 11) {
				if (this.endTime >= 0 && this.endTime < 86400000) {
					if (this.endDayOfWeek == 0) {
						this.endRuleType = 1;
					} else {
						if (this.endDayOfWeek > 0) {
							this.endRuleType = 2;
						} else {
							this.endDayOfWeek = -this.endDayOfWeek;
							if (this.endDay > 0) {
								this.endRuleType = 3;
							} else {
								this.endDay = -this.endDay;
								this.endRuleType = 4;
							}
						}

						if (this.endDayOfWeek > 7) {
							throw new BarcodeException(
									"Illegal end day of week " + this.endDayOfWeek);
						}
					}

					// Type 2 days are week counts in -5..5. Every other type needs a real day of
					// the month, checked against the non-leap table, so month 1 accepts at most
					// 28.
					if (this.endRuleType == 2) {
						if (this.endDay < -5 || this.endDay > 5) {
							throw new BarcodeException(
									"Illegal end day of week in month "
											+ this.endDay);
						}
					} else if (this.endDay < 1
							|| this.endDay > daysInMonth[this.endMonth]) {
						throw new BarcodeException("Illegal end day "
								+ this.endDay);
					}
				} else {
					throw new BarcodeException("Illegal end time "
							+ this.endTime);
				}
			} else {
				throw new BarcodeException("Illegal end month " + this.endMonth);
			}
		}
	}

	private void validateStartRule() {
		// Runs the same checks as the end rule. useDaylight is set before the signs are stripped,
		// and stripping a sign never changes whether a day is zero.
		this.useDaylight = this.startDay != 0 && this.endDay != 0;
		if (this.startDay != 0) {
			if (this.startMonth >= 0 && this.startMonth <= 11) {
				if (this.startTime >= 0 && this.startTime < 86400000) {
					if (this.startDayOfWeek == 0) {
						this.startRuleType = 1;
					} else {
						if (this.startDayOfWeek > 0) {
							this.startRuleType = 2;
						} else {
							this.startDayOfWeek = -this.startDayOfWeek;
							if (this.startDay > 0) {
								this.startRuleType = 3;
							} else {
								this.startDay = -this.startDay;
								this.startRuleType = 4;
							}
						}

						if (this.startDayOfWeek > 7) {
							throw new BarcodeException(
									"Illegal start day of week "
											+ this.startDayOfWeek);
						}
					}

					if (this.startRuleType == 2) {
						if (this.startDay < -5 || this.startDay > 5) {
							throw new BarcodeException(
									"Illegal start day of week in month "
											+ this.startDay);
						}
					} else if (this.startDay < 1
							|| this.startDay > daysInMonth[this.startMonth]) {
						throw new BarcodeException("Illegal start day "
								+ this.startDay);
					}
				} else {
					throw new BarcodeException("Illegal start time "
							+ this.startTime);
				}
			} else {
				throw new BarcodeException("Illegal start month "
						+ this.startMonth);
			}
		}
	}

	private void validate() {
		// An exception from either check escapes the constructor.
		this.validateStartRule();
		this.validateEndRule();
	}

	// Compares the given date and time with a transition rule: -1 before, 0 at, 1 after.
	private int computeTransition(int month, int monthLength, int prevMonthLength, int day,
			int dayOfWeek, int millis, int millisDelta, int ruleType, int ruleMonth, int ruleDayOfWeek,
			int ruleDay, int ruleMillis) {
		// Shifts the time by the delta and carries whole days into the day, weekday and month.
		// Weekdays cycle through 1..7, so 7 becomes 1 going forward and 1 becomes 7 going back.
		// Month may leave 0..11; it then simply compares as before or after any rule month.
		for (millis += millisDelta; millis >= 86400000;) {
			millis -= 86400000;
			++day;
			dayOfWeek = dayOfWeek % 7 + 1;
			if (day > monthLength) {
				day = 1;
				++month;
			}
		}

		while (millis < 0) {
			millis += 86400000;
			--day;
			dayOfWeek = (dayOfWeek + 5) % 7 + 1;
			if (day < 1) {
				day = prevMonthLength;
				--month;
			}
		}

		if (month < ruleMonth) {
			return -1;
		} else if (month > ruleMonth) {
			return 1;
		} else {
			int ruleDayOfMonth = 0;
			switch (ruleType) {
			case 1:
				ruleDayOfMonth = ruleDay;
				break;
			case 2:
				if (ruleDay > 0) {
					// Example: day 10 falls on weekday 4, so day 1 is weekday 2. For the second
					// weekday 1, (7 + 1 + 5) % 7 = 6, giving 1 + 7 + 6 = 14.
					ruleDayOfMonth = 1 + (ruleDay - 1) * 7 + (7 + ruleDayOfWeek - (dayOfWeek - day + 1)) % 7;
				} else {
					// Example: in a 31-day month where day 10 is weekday 4, for the last weekday 1
					// the result is 31 - (31 % 7) = 28. Day 28 is indeed weekday 1.
					ruleDayOfMonth = monthLength + (ruleDay + 1) * 7 - ((7 + (dayOfWeek + monthLength - day) - ruleDayOfWeek) % 7);
				}
               break;
			case 3:
				// Example: day 10 is weekday 4, rule day 15 and weekday 1. This gives 15 + (41 %
				// 7) = 21, the first weekday 1 on or after day 15.
				ruleDayOfMonth = ruleDay + (49 + ruleDayOfWeek - (ruleDay) - dayOfWeek + day) % 7;
				break;
			case 4:
				// Example: with the same inputs, 15 - (57 % 7) = 14, the last weekday 1 on or
				// before day 15.
				ruleDayOfMonth = ruleDay - (49 - ruleDayOfWeek + ruleDay + dayOfWeek - day) % 7;
			}

			// On the rule's day the time of day decides. An exact match returns 0, which the
			// caller counts as at or after the transition.
			if (day < ruleDayOfMonth) {
				return -1;
			} else if (day > ruleDayOfMonth) {
				return 1;
			} else if (millis < ruleMillis) {
				return -1;
			} else {
				return millis > ruleMillis ? 1 : 0;
			}
		}
	}

	public boolean isUseDaylight() {
		return this.useDaylight;
	}

	public int getRawOffset() {
		return this.rawOffset;
	}

	public int getOffset(int era, int year, int month, int day, int dayOfWeek,
			int millis, int monthLength, int prevMonthLength) {
		return this.getOffsetForDate(era, year, month, day, dayOfWeek, millis, monthLength,
				prevMonthLength);
	}

	public int getOffsetForDate(int era, int year, int month, int day,
			 int dayOfWeek, int millis, int monthLength, int prevMonthLength) {
		
		// Arguments outside these ranges throw BarcodeException with no message. Era 0 passes this
		// check but always gets the raw offset.
		if ((era == 1 || era == 0) && month >= 0 && month <= 11
				&& day >= 1 && day <= monthLength && dayOfWeek >= 1 && dayOfWeek <= 7
				&& millis >= 0 && millis < 86400000 && monthLength >= 28
				&& monthLength <= 31 && prevMonthLength >=28&& prevMonthLength<=31 ) {
			int offset = this.rawOffset;

			if (this.useDaylight && year >= this.firstYear && era == 1) {
				// daylight time spans the turn of the year
				boolean inverted = this.startMonth > this.endMonth;
				// With start mode 2 the raw offset is subtracted before comparing. Any other start
				// mode compares the time unchanged.
				int startCompare = this.computeTransition(month, monthLength, prevMonthLength, day, dayOfWeek,
						millis, this.startTimeMode == 2 ? -this.rawOffset : 0,
						this.startRuleType, this.startMonth, this.startDayOfWeek,
						this.startDay, this.startTime);
				int endCompare = 0;
				// The end rule is compared only when its result can matter: after start in a
				// normal year, or before start in an inverted year. Otherwise endCompare stays 0.
				if (inverted != startCompare >= 0) {
					// For the end rule, mode 0 adds the saving, mode 2 subtracts the raw offset,
					// and any other mode adds nothing.
					endCompare = this.computeTransition(month, monthLength, prevMonthLength, day,
							dayOfWeek, millis, this.endTimeMode == 0 ? this.dstSavings
									: (this.endTimeMode == 2 ? -this.rawOffset
											: 0), this.endRuleType,
							this.endMonth, this.endDayOfWeek, this.endDay,
							this.endTime);
				}

				// Daylight applies in a normal year when the date is at or after start and before
				// end. In an inverted year it applies when the date is at or after start, or
				// before end. Every other case keeps the raw offset.
				if ((inverted || startCompare < 0 || endCompare >= 0)
						&& (!inverted || startCompare < 0 && endCompare >= 0)) {
					;
				} else {
					offset += this.dstSavings;
				}

				return offset;
			} else {
				return offset;
			}
		} else {
			throw new BarcodeException();
		}
	}

	public String getId() {
		return this.id;
	}

	/**
	 * Used by validation to bound fixed rule days; month 1 is taken as 28 days.
	 */
	private static int[] daysInMonth = new int[] { 31, 28, 31, 30, 31, 30, 31,
			31, 30, 31, 30, 31 };
	private static int[] daysInMonthLeap = new int[] { 31, 29, 31, 30, 31, 30,
			31, 31, 30, 31, 30, 31 };
	private int startMonth;
	private int startDay;
	private int startDayOfWeek;
	private int startTime;
	private int startTimeMode;
	private int endMonth;
	private int endDay;
	private int endDayOfWeek;
	private int endTime;
	private int endTimeMode;
	private int firstYear;
	private int rawOffset;
	private int startRuleType;
	private int endRuleType;
	private int dstSavings;
	private boolean useDaylight;
	private String id;
	
	private static final game.client.util.CalendarEngine nullHandler =null;
}
