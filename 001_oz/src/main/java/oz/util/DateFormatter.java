/*
 * Turns the time held in the calendar field into text by walking a SimpleDateFormat-style pattern,
 * and turns text back into a DateValue by storing each parsed field into the shared
 * calendarEngine. Both directions first go through resolveLocale, which strips an optional
 * "locale/xxxxx/" prefix and calls applyLocale, so the pattern table, the month, weekday and AM/PM
 * names and the two-digit-year window are reloaded whenever the locale index changes. formatFields
 * groups repeated letters into runs and writes each run once the next character differs. parse
 * groups runs the same way and hands each run to parseField, which reads digits through
 * parseNumber or names through matchName. The instance initializer runs before the constructor
 * body, so calendar, calendarEngine and a cachedLocaleIndex of -1 already exist when the
 * constructor calls applyLocale(0).
 */
package oz.util;

import java.util.Locale;

import app.core.OZ;
import app.core.StringMap;
import app.core.StringRef;
import app.core.TextBuilder;
import game.client.util.CalendarEngine;
import game.client.util.ClientUtil;
import game.client.util.ClientTimeZone;

/**
* DateFormatter formats and parses dates with SimpleDateFormat-style patterns,
* using month, weekday and AM/PM names taken from the locale resources.
*/
public class DateFormatter
{
	/**
	 * Replaces the time of the calendar field, which every format method reads, so call this
	 * before formatDate, formatTime, formatDateTime or formatPattern.
	 */
	public void setDate(DateValue date)
	{
		calendar.setTime (date.getTime());
	}

	/**
	 * Returns a new DateValue built from the calendar's current time, so later setDate or
	 * setDayOfMonth calls do not change the returned object through this class.
	 */
	public DateValue snapshotCalendar()
	{
		return new DateValue (calendar.getTime());
	}

	/**
	 * Works through the shared calendarEngine, so any state a parse left in it is replaced. The
	 * current time is loaded, field 5 (listed in calendarFieldMap as day of month) is set, and the
	 * result is written back into calendar.
	 */
	public void setDayOfMonth(int day)
	{
		calendarEngine.load (calendar.getTime());
		calendarEngine.setField (5, day);
		calendar.setTime (calendarEngine.toState());
	}

	/**
	 * If getField throws an Error, the catch leaves value at 0, so a result of 0 can mean either a
	 * real zero or a failed read.
	 */
	public int getFieldValue(int field)
	{
		int value = 0;
		try
		{
			value = calendar.getField (field);
		}
		catch (Error e)
		{
		}
		return value;
	}

	/**
	* Refresh locale-specific patterns and names. Does nothing if the locale index has not changed.
	*/
	public void applyLocale(int localeIndex)
	{
		if (cachedLocaleIndex == localeIndex)
			return;
		// The index must be stored before any getResourceString call, because that method reads
		// cachedLocaleIndex to pick the resources.
		cachedLocaleIndex = localeIndex;
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals("ko"))
		{
			String[] koPatterns =
			{
				"hh'\uC2DC'mm'\uBD84'ss'\uCD08' a z", // FULL
				"hh'\uC2DC'mm'\uBD84'ss'\uCD08' a", // LONG
				"hh:mm:ss a", // MEDIUM
				"h:mm a", // SHORT
				"yyyy'\uB144'MM'\uC6D4'dd'\uC77C' EEEE", // FULL
				"yyyy'\uB144'MM'\uC6D4'dd'\uC77C' EE", // LONG
				"yyyy/M/d", // MEDIUM
				"yy/M/d", // SHORT
				"{1} {0}", // DATE_TIME
			};
			// Entries 0 to 3 are the time patterns and 4 to 7 are the date patterns, matching the
			// PATTERN_ constants. Entry 8 holds the date-time template.
			for (int i = 0; i < 9; i++)
				patterns[i] = koPatterns[i];
		}
		else
		{
			String[] enPatterns =
			{
				"h:mm:ss 'o''clock' a z", // FULL
				"h:mm:ss a z", // LONG
				"h:mm:ss a", // MEDIUM
				"h:mm a", // SHORT
				"EEEE, MMMM d, yyyy", // FULL
				"MMMM d, yyyy", // LONG
				"dd-MMM-yy", // MEDIUM
				"M/d/yy", // SHORT
				"{1} {0}", // DATE_TIME
			};
			for (int i = 0; i < 9; i++)
				patterns[i] = enPatterns[i];

			// japanese and chinese
			if (lang.equals("ja") || lang.equals("zh"))
			{
				// Only the FULL date pattern is replaced. The time patterns and the other date
				// patterns stay as in the English table.
				patterns[5] = "yyyy'\u5E74'MM'\u6708'dd'\u65E5'";
			}
		}

		String localeCode = "";

		for (int t = 0; t < 12; t++)
		{
			// Month t reads resource 56 + t for its full name and 68 + t for its abbreviation, so
			// January is t = 0. This matches the 0-based month that formatting and parsing use.
			String monthName = getResourceString (56 + t);
			monthNames[t] = monthName;
			standaloneMonthNames[t] = monthName;
			String monthName2 = getResourceString (68 + t);
			monthAbbreviations[t] = monthName2;
			standaloneMonthAbbreviations[t] = monthName2;
		}
		// The standalone arrays have a thirteenth slot because matchName scans 13 names for the
		// month field. An empty entry can never win there, since its length 0 is not greater than
		// the starting best length of 0.
		standaloneMonthNames[12] = "";
		standaloneMonthAbbreviations[12] = "";
		for (int t = 0; t < 7; t++)
		{
			// Array position t reads the t-th entry of this table, so position 0 reads resource 48
			// and positions 1 to 6 read 42 to 47. Formatting indexes these arrays by day-of-week
			// minus 1, and matchName stores index plus 1, so position 0 pairs with day-of-week
			// value 1.
			String weekdayName = getResourceString ((new int[] {48, 42, 43, 44, 45, 46, 47})[t]);
			weekdayNames[t] = weekdayName;
			String weekdayName2 = getResourceString ((new int[] {55, 49, 50, 51, 52, 53, 54})[t]);
			weekdayAbbreviations[t] = weekdayName2;
		}

		String am = getResourceString (40);
		amPmMarkers[0] = am;
		String pm = getResourceString (41);
		amPmMarkers[1] = pm;
		// Each letter's position in this string is the patternIndex that parseField switches on
		// and uses to index calendarFieldMap. For example, 'd' is at position 3, which maps to
		// field 5.
		patternLetters = "GyMdkHmsSEDFwWahKzge";

		// two-digit years are read as falling within the century starting 80 years ago
		CalendarEngine sCalendar = new CalendarEngine();
		sCalendar.load (new DateValue().getTime());
		// The window starts 80 years before the current year, measured by a fresh engine. For a
		// current year of 2024 it starts at 1944, so two-digit years read as 1944 to 2043.
		// setTimeZone recomputes this for the new zone.
		twoDigitYearStart = sCalendar.getField (1) - 80;

		eraNames[0]="BC";
		eraNames[1]="AD";
	}

	/**
	 * Always passes locale index 0. Unless the pattern carries a "locale/xxxxx/" prefix, the
	 * cached locale switches back to index 0 on every call.
	 */
	public String formatPattern(String pattern)
	{
		return formatPatternForLocale (pattern, 0);
	}

	/**
	* Applies the locale named by a leading "locale/xxxxx/" prefix, or the given index, and strips the prefix.
	*/
	private String resolveLocale(String pattern, int l)
	{
		// A prefix is honoured only when the pattern starts with "locale/" and is longer than 13
		// characters. Characters 7 to 11 are the five-character code, character 12 is the
		// separator and the pattern proper starts at 13. For example, "locale/xxxxx/yyyy" gives
		// code "xxxxx" and pattern "yyyy". "locale/xxxxx/" alone is too short, so it is kept whole
		// and index l is used.
		if (pattern.length() <= 13 || pattern.indexOf ("locale/") != 0)
			applyLocale (l);
		else
		{
			l = ClientUtil.localeIndexOf (pattern.substring(7, 12));
			applyLocale (l);
			pattern = pattern.substring (13, pattern.length());
		}
		return pattern;
	}

	public String formatPatternForLocale(String pattern, int l)
	{
		if (pattern.equals (""))
		{
			pattern = patterns[PATTERN_FULL_DATE] + " " + patterns[PATTERN_FULL_DATE];
		}
		pattern = resolveLocale (pattern, l);
		StringRef out = new StringRef ("");
		// formatFields reports failure as a nonzero code rather than an exception. Its only
		// nonzero code is 1, for an era field that is neither 0 nor 1.
		int error = formatFields (out, calendar, pattern);
		if (error != 0)
		{
			String m = "Format Error Code: " + error + "\n";
			throw new FormatException (m);
		}
		return (String) out.value;
	}

	/**
	* Format the date with one of the date patterns.
	* @param timePattern  0 full, 1 long, 2 medium, 3 short
	* @return             the formatted date
	*/
	public String formatDate(int timePattern)
	{
		// Valid arguments are 0 to 3, which select indices 4 to 7. An argument of 4 would reach
		// the date-time template at index 8, and anything higher runs past the nine-entry array
		// and throws.
		return formatPattern (patterns[timePattern + PATTERN_FULL_DATE]);
	}

	/**
	* Format the time with one of the time patterns.
	* @param timePattern  0 full, 1 long, 2 medium, 3 short
	* @return             the formatted time
	*/
	public String formatTime(int timePattern)
	{
		// The time patterns start at index 0, so the argument is the index itself. Values 4 to 7
		// would select date patterns instead.
		return formatPattern (patterns[timePattern + PATTERN_FULL_TIME]);
	}

	public String formatDateTime(int datePattern, int timePattern)
	{
		// Joins the chosen date pattern and time pattern with a single space, date first. For the
		// English MEDIUM pair that gives "dd-MMM-yy h:mm:ss a".
		return formatPattern (patterns[datePattern + PATTERN_FULL_DATE] + " " + patterns[timePattern + PATTERN_FULL_TIME]);
	}

	public void parse(StringRef out, String in, String pattern)
	{
		// Uses locale index 0, no inherited contents, strict literal matching and non-absolute
		// parsing.
		parse (out, in, pattern, 0, false, false);
	}

	public void parse(StringRef out, String in, String pattern, int l, boolean inheritContents)
	{
		parse (out, in, pattern, l, inheritContents, false);
	}

	public void parse(StringRef out, String in, String pattern, int l, boolean inheritContents, boolean isLenient)
	{
		parse (out, in, pattern, l, inheritContents, isLenient, false);
	}

	/**
	* Parses the text into the DateValue held by dateOut; on failure dateOut.value becomes null.
	*/
	public void parse(StringRef dateOut, String in, String pattern, int l, boolean inheritContents, boolean isLenient, boolean isAbsolute)
	{
		if (in.equals (""))
		{
			((DateValue) dateOut.value).setTime (0L);
			return;
		}
		if (pattern.equals (""))
			pattern = patterns[PATTERN_FULL_DATE] + ' ' + patterns[PATTERN_FULL_DATE];
		pattern = resolveLocale (pattern, l);
		// parser state
		IntPair pathological = new IntPair (0);
		// pos is the read position in the input. Every branch below either advances it or returns
		// after setting dateOut.value to null.
		int pos = 0;
		int initialPos = pos;
		// This one-element array lets parseField report back whether a two-digit year landed on
		// the ambiguous cutoff year.
		boolean yearOutsideCutoff[] =
		{
			false,
		};
		// start with clean slate - we're going to build up a calendar out of fields from the text
		calendarEngine.resetPending();
		// if inheriting, start from the existing date
		if (inheritContents)
		{
			// The existing time is loaded into the engine before clear() is called, and commit()
			// at the end runs only on this inheriting path.
			calendarEngine.load (((DateValue) dateOut.value).getTime());
			calendarEngine.clear();
		}
		boolean inQuote = false;
		char lastPatChar = '\0';
		// Inside quotes this counts the literal characters matched. Outside quotes it counts the
		// letters in the current field run.
		int multiplicity = 0;
		// 0 right after a closing quote, so that a following quote is a literal one
		int charsSinceQuote = 1;
		for (int i = 0; i < pattern.length(); i++)
		{
			char patChar = pattern.charAt (i);
			if (inQuote)
			{
				if (patChar == '\'')
				{
					inQuote = false;
					// A quote opened and closed with nothing between, as in "''", stands for one
					// apostrophe, so the input must hold an apostrophe here.
					if (multiplicity == 0)
					{
						if (!isLenient && (pos >= in.length() || patChar != in.charAt (pos)))
						{
							pathological.first = initialPos;
							pathological.second = pos;
							dateOut.value = null;
							return;
						}
						++pos;
					}
					multiplicity = 0;
					// A multiplicity of 0 marks that the next pattern character is read outside
					// any run. A charsSinceQuote of 0 marks that the quote just closed.
					charsSinceQuote = 0;
				}
				else
				{
					if (!isLenient && (pos >= in.length() || patChar != in.charAt (pos)))
					{
						pathological.first = initialPos;
						pathological.second = pos;
						dateOut.value = null;
						return;
					}
					++multiplicity;
					++pos;
				}
			}
			else
			{
				if (patChar == '\'')
				{
					inQuote = true;
					// A pending letter run ends at the quote, so it is parsed before the quoted
					// text is matched.
					if (multiplicity > 0)
					{
						int lastPos = pos;
						pos = parseField (in, pos, lastPatChar, multiplicity, isAbsolute, yearOutsideCutoff);
						if (pos < 0)
						{
							pathological.first = initialPos;
							pathological.second = lastPos;
							dateOut.value = null;
							return;
						}
						multiplicity = 0;
					}
					// Only a quote directly after a closing quote gets here, as in 'o''clock'. It
					// matches one apostrophe in the input, and multiplicity becomes 1 so that the
					// later closing quote does not demand a second apostrophe.
					if (charsSinceQuote == 0)
					{
						int lastPos = pos;
						if (!isLenient && (pos >= in.length() || patChar != in.charAt (pos)))
						{
							pathological.first = initialPos;
							pathological.second = lastPos;
							dateOut.value = null;
							return;
						}
						++pos;
						multiplicity = 1;
					}
				}
				else if ('a' <= patChar && patChar <= 'z' || 'A' <= patChar && patChar <= 'Z')
				{
					// A new letter ends the previous run. That run is parsed with isRequired true,
					// so it reads at most its run length in digits. This lets "yyyyMMdd" split
					// "20240315" into 2024, 03 and 15.
					if (patChar != lastPatChar && multiplicity > 0)
					{
						int lastPos = pos;
						pos = parseField (in, pos, lastPatChar, multiplicity, true, yearOutsideCutoff);
						if (pos < 0)
						{
							pathological.first = initialPos;
							pathological.second = lastPos;
							dateOut.value = null;
							return;
						}
						// an 'e' ends the previous field without starting a new one
						if (patChar == 'e')
						{
							multiplicity = 0;
						}
						else
						{
							lastPatChar = patChar;
							multiplicity = 1;
						}
					}
					else
					{
						// This branch also starts the first run, when multiplicity is 0, so the
						// first letter becomes lastPatChar with a count of 1.
						if (patChar != lastPatChar)
							lastPatChar = patChar;
						++multiplicity;
					}
				}
				else if (multiplicity > 0)
				{
					int lastPos = pos;
					// A non-letter separator ends the run. The run is parsed with isAbsolute, so a
					// field is bounded only by digits when isAbsolute is false.
					pos = parseField (in, pos, lastPatChar, multiplicity, isAbsolute, yearOutsideCutoff);
					if (pos < 0)
					{
						pathological.first = initialPos;
						pathological.second = lastPos;
						dateOut.value = null;
						return;
					}
					// After the field, the separator itself must match the input in strict mode.
					// In lenient mode pos still moves past one character, whatever that character
					// is.
					if (!isLenient && (pos >= in.length() || patChar != in.charAt (pos)))
					{
						pathological.first = initialPos;
						pathological.second = lastPos;
						dateOut.value = null;
						return;
					}
					++pos;
					multiplicity = 0;
					lastPatChar = '\0';
				}
				else
				{
					if (!isLenient && (pos >= in.length() || patChar != in.charAt (pos)))
					{
						pathological.first = initialPos;
						pathological.second = pos;
						dateOut.value = null;
						return;
					}
					// In strict mode the input character has already been checked, so it is always
					// skipped. In lenient mode it is skipped only if it matches, which lets
					// lenient patterns tolerate a missing separator.
					if (!isLenient || pos < in.length() && patChar == in.charAt (pos))
						++pos;
				}
				++charsSinceQuote;
			}
		}
		// parse the field left at the end of the pattern
		if (multiplicity > 0)
		{
			int lastPos = pos;
			// The last run is always read with isRequired true. With isAbsolute set, any input
			// left after it counts as failure.
			pos = parseField (in, pos, lastPatChar, multiplicity, true, yearOutsideCutoff);
			if (pos < 0 || (isAbsolute && pos < in.length()))
			{
				pathological.first = initialPos;
				pathological.second = lastPos;
				dateOut.value = null;
				return;
			}
		}
		// commit() is called only on the inheriting path and only when hasPending() reports true.
		if (inheritContents && calendarEngine.hasPending())
		{
			calendarEngine.commit();
		}
		pathological.first = pos;
		if (yearOutsideCutoff[0])
		{
			// a two-digit year equal to the cutoff year: a date before the cutoff goes to the next century
			CalendarEngine copy = new CalendarEngine (calendarEngine);
			((DateValue) dateOut.value).setTime (calendarEngine.toState());
			if (((DateValue) dateOut.value).getField (1) < twoDigitYearStart)
			{
				copy.setField (1, twoDigitYearStart + 100);
				((DateValue) dateOut.value).setTime (copy.toState());
			}
		}
		else
			((DateValue) dateOut.value).setTime (calendarEngine.toState());
	}

	/**
	 * Nine pattern strings filled by applyLocale, indexed by the PATTERN_ constants.
	 */
	private String patterns[];
	private String amPmMarkers[];
	private String monthNames[];
	private String monthAbbreviations[];
	private String weekdayNames[];
	private String weekdayAbbreviations[];
	private String standaloneMonthNames[];
	private String standaloneMonthAbbreviations[];
	private String patternLetters;
	private String eraNames[];
	/**
	 * First year of the 100-year window used to expand two-digit years, set to the current year
	 * minus 80.
	 */
	private int twoDigitYearStart;

	/**
	* Create a DateFormatter using the locale with index 0.
	*/
	public DateFormatter()
	{
		// Every array must exist before applyLocale fills it. The standalone month arrays have 13
		// slots to match the count matchName uses for months.
		patterns = new String[9];
		monthNames = new String[12];
		monthAbbreviations = new String[12];
		weekdayNames = new String[7];
		weekdayAbbreviations = new String[7];
		amPmMarkers = new String[2];
		eraNames = new String[2];
		standaloneMonthNames = new String[13];
		standaloneMonthAbbreviations = new String[13];

		applyLocale (0);
	}

	public void setTimeZone(ClientTimeZone theContext)
	{
		// The context is compared by reference, and both engines get the new context either way.
		// Each engine is reloaded from its own state only when the reference differs.
		boolean different = calendarEngine.getContext() != theContext;
		calendarEngine.setContext (theContext);
		calendar.engine.setContext (theContext);
		if (different)
		{
			calendarEngine.load (calendarEngine.toState());
			calendar.engine.load (calendar.engine.toState());
		}
		// The window start is recomputed with the new context, so the current year, and with it
		// the two-digit-year window, is measured in that zone.
		CalendarEngine sCalendar = new CalendarEngine (theContext);
		sCalendar.load (new DateValue().getTime());
		twoDigitYearStart = sCalendar.getField (1) - 80;
	}

	// calendar field for each letter of patternLetters
	private static final int[] calendarFieldMap = new int[]
	{
		0, // ERA
		1, // YEAR
		2, // MONTH
		5, // DAY_OF_MONTH
		11, // HOUR_OF_DAY
		11, // HOUR_OF_DAY
		12, // MINUTE
		13, // SECOND
		14, // MILLISECOND
		7, // DAY_OF_WEEK
		6, // DAY_OF_YEAR
		8, // DAY_OF_WEEK_IN_MONTH
		3, // WEEK_OF_YEAR
		4, // WEEK_OF_MONTH
		9, // AM_PM
		10, // HOUR
		10, // HOUR
		15, // ZONE_OFFSET
	};

	/**
	* Formats the date with the pattern into out.value.
	* @return  0, or 1 if the era is neither AD nor BC
	*/
	public int formatFields(StringRef out, DateValue theDate, String pattern)
	{
		// fieldCount holds the length of the current run for each letter, using one slot per
		// letter. count is used only by the quote case.
		int count = 0, fieldCount[] = new int[19];
		int patternLength = pattern.length();
		TextBuilder buffer = new TextBuilder();
		int writePos = 0;
		// A letter run is written only at its last letter, when the next character differs, and
		// its length picks the width or the form. For example, "dd" with day 5 reaches a count of
		// 2, so the format is "%02d" and the output is "05", while "d" gives "%01d" and "5".
		for (int lastPattern = 0; lastPattern < patternLength; lastPattern++)
		{
			char ch = pattern.charAt (lastPattern);
			switch (ch)
			{
				case '\'':
					if (++count > 0)
					{
						int fs, fe;
						fs = lastPattern+1;
						fe = 0;
						// Scans forward to the next quote. fs marks the first quoted character and
						// fe counts the characters. Without a closing quote the text runs to the
						// end of the pattern.
						while (lastPattern < (patternLength-1) && pattern.charAt (lastPattern+1) != '\'')
						{
							++lastPattern;
							++fe;
						}
						if (fe > 0)
						{
							++lastPattern;
							String textToDraw = OZ.safeSubstring (pattern, fs, fe);
							OZ.writeFormatted (buffer, writePos, "%s", textToDraw);
						}
						else
						{
							// An empty quote pair, as in "''", writes one apostrophe. Skipping the
							// second quote keeps it from opening a new quoted section.
							OZ.writeFormatted (buffer, writePos, "'");
							++lastPattern;
						}
						count = 0;
						writePos = buffer.length();
					}
					break;
				case 'D':
					if (++fieldCount[6] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'D')
						{
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[6] + "d", theDate.engine.getField (6));
							fieldCount[6] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'E':
					if (++fieldCount[7] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'E')
						{
							// One to three letters write the abbreviation and four or more write
							// the full name. Day-of-week values start at 1, so 1 selects position
							// 0.
							if (fieldCount[7] > 0 && fieldCount[7] <= 3)
								OZ.writeFormatted (buffer, writePos, "%s", weekdayAbbreviations[theDate.engine.getField (7) - 1]);
							else if (fieldCount[7] > 3)
								OZ.writeFormatted (buffer, writePos, "%s", weekdayNames[theDate.engine.getField (7) - 1]);
							fieldCount[7] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'F':
					if (++fieldCount[8] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'F')
						{
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[8] + "d", theDate.engine.getField (8));
							fieldCount[8] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'G':
					// 'G' keeps no count, so a run of any length writes the era once. An era value
					// other than 0 or 1 returns 1 at once, and out.value is not set.
					if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'G')
					{
						if (theDate.engine.getField (0) == 1)
							OZ.writeFormatted (buffer, writePos, "%s", "AD");
						else if (theDate.engine.getField (0) == 0)
							OZ.writeFormatted (buffer, writePos, "%s", "BC");
						else
							return 1;
						writePos = buffer.length();
					}
					break;
				case 'H':
					if (++fieldCount[4] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'H')
						{
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[4] + "d", theDate.engine.getField (11));
							fieldCount[4] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'K':
					if (++fieldCount[14] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'K')
						{
							// Gives the hour within the half day from 0 to 11, unlike 'h', which
							// turns 0 into 12.
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[14] + "d", theDate.engine.getField (11) % 12);
							fieldCount[14] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'M':
					if (++fieldCount[1] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'M')
						{
							String f = "%0" + fieldCount[1] + "d";
							// One or two letters print the 1-based month number padded to the run
							// length. Three letters print the abbreviation and four or more print
							// the full name. For example, month value 2 with "MM" prints "03".
							if (fieldCount[1] > 0 && fieldCount[1] < 3)
								OZ.writeFormatted (buffer, writePos, f, theDate.engine.getField (2) + 1);
							else if (fieldCount[1] == 3)
								OZ.writeFormatted (buffer, writePos, "%s", monthAbbreviations[theDate.engine.getField (2)]);
							else if (fieldCount[1] > 3)
								OZ.writeFormatted (buffer, writePos, "%s", monthNames[theDate.engine.getField (2)]);
							fieldCount[1] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'S':
					if (++fieldCount[9] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'S')
						{
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[9] + "d", theDate.engine.getField (14));
							fieldCount[9] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'W':
					if (++fieldCount[13] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'W')
						{
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[13] + "d", theDate.engine.getField (4));
							fieldCount[13] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'a':
					if (++fieldCount[15] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'a')
						{
							int index = theDate.engine.getField (11);
							boolean cond = index < 12;
							// Hours 0 to 11 take marker 0 and hours 12 to 23 take marker 1,
							// matching the order applyLocale loads them in.
							OZ.writeFormatted (buffer, writePos, "%s", amPmMarkers[(cond ? 0 : 1)]);
							fieldCount[15] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'd':
					if (++fieldCount[5] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'd')
						{
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[5] + "d", theDate.engine.getField (5));
							fieldCount[5] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'g':
					++fieldCount[0];
					// Only a run of 'g' followed directly by 'e' writes anything. A run of length
					// 2, or one with no 'e' after it, is dropped.
					if (patternLength > (lastPattern+1) && pattern.charAt (lastPattern+1) == 'g')
						break;
					if (patternLength > (lastPattern+1) && pattern.charAt (lastPattern+1) == 'e')
					{
						if (fieldCount[0] == 1 || fieldCount[0] == 3)
						{
							// Japanese era: one letter for "ge", kanji for "ggge"; the date is compared as yyyymmdd
							int y = theDate.engine.getField (1);
							int val = OZ.parseIntLenient (String.format ("%04d%02d%02d", Integer.valueOf (y), Integer.valueOf (theDate.engine.getField (2) + 1), Integer.valueOf (theDate.engine.getField (5))));
							// Each range is an inclusive pair of yyyymmdd bounds, and the year
							// within the era is y minus the era's first year plus 1. For example,
							// 3 May 1990 gives 19900503, which falls in the range starting
							// 19890108, so "ge" prints "H2". Dates before 18680908 print nothing.
							if (val >= 18680908)
							{
								if (val >= 18680908 && val <= 19120729)
								{
									if (fieldCount[0] == 1)
										OZ.writeFormatted (buffer, writePos, "M%d", y - 1868 + 1);
									else
										OZ.writeFormatted (buffer, writePos, "\u660e\u6cbb%d", y - 1868 + 1);
								}
								else if (val >= 19120730 && val <= 19261224)
								{
									if (fieldCount[0] == 1)
										OZ.writeFormatted (buffer, writePos, "T%d", y - 1912 + 1);
									else
										OZ.writeFormatted (buffer, writePos, "\u5927\u6b63%d", y - 1912 + 1);
								}
								else if (val >= 19261225 && val <= 19890107)
								{
									if (fieldCount[0] == 1)
										OZ.writeFormatted (buffer, writePos, "S%d", y - 1926 + 1);
									else
										OZ.writeFormatted (buffer, writePos, "\u662d\u548c%d", y - 1926 + 1);
								}
								else if (val >= 19890108 && val <= 20190430)
								{
									if (fieldCount[0] == 1)
										OZ.writeFormatted (buffer, writePos, "H%d", y - 1989 + 1);
									else
										OZ.writeFormatted (buffer, writePos, "\u5e73\u6210%d", y - 1989 + 1);
								}
								else if (val >= 20190501)
								{
									if (fieldCount[0] == 1)
										OZ.writeFormatted (buffer, writePos, "R%d", y - 2019 + 1);
									else
										OZ.writeFormatted (buffer, writePos, "\u4ee4\u548c%d", y - 2019 + 1);
								}
							}
							writePos = buffer.length();
						}
						fieldCount[0] = 0;
						++lastPattern; // skip the 'e'
						break;
					}
					fieldCount[0] = 0;
					break;
				case 'h':
					if (++fieldCount[3] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'h')
						{
							// The 24-hour value is folded to 1 to 12. For example, hour 0 prints
							// 12 and hour 13 prints 1.
							int index = theDate.engine.getField (11) % 12;
							if (index == 0) index = 12;
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[3] + "d", index);
							fieldCount[3] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'k':
					if (++fieldCount[16] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'k')
						{
							// Hour 0 prints as 24, and hours 1 to 23 print unchanged.
							int index = theDate.engine.getField (11) % 24;
							if (index == 0) index = 24;
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[16] + "d", index);
							fieldCount[16] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'm':
					if (++fieldCount[2] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'm')
						{
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[2] + "d", theDate.engine.getField (12));
							fieldCount[2] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 's':
					if (++fieldCount[10] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 's')
						{
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[10] + "d", theDate.engine.getField (13));
							fieldCount[10] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'w':
					if (++fieldCount[12] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'w')
						{
							OZ.writeFormatted (buffer, writePos, "%0" + fieldCount[12] + "d", theDate.engine.getField (3));
							fieldCount[12] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'y':
					if (++fieldCount[11] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'y')
						{
							// One to three letters print the year modulo 100 with two digits, so
							// 2005 gives "05". Four or more letters print the full year with no
							// padding.
							String f = "%02d";
							if (fieldCount[11] > 0 && fieldCount[11] < 4)
								OZ.writeFormatted (buffer, writePos, f, theDate.engine.getField (1) % 100);
							else if (fieldCount[11] >= 4)
								OZ.writeFormatted (buffer, writePos, "%d", theDate.engine.getField (1));
							fieldCount[11] = 0;
							writePos = buffer.length();
						}
					}
					break;
				case 'z':
					if (++fieldCount[17] > 0)
					{
						if (patternLength <= (lastPattern+1) || pattern.charAt (lastPattern+1) != 'z')
						{
							// Integer division keeps whole hours only, and the minutes are always
							// written as 00. For example, -18,000,000 ms prints "GMT-05:00" and
							// 19,800,000 ms prints "GMT+05:00".
							int zoneHours = theDate.engine.getField (15)/3600000;
							OZ.writeFormatted (buffer, writePos, (zoneHours < 0 ? "GMT-%02d:00" : "GMT+%02d:00"), Math.abs (zoneHours));
							fieldCount[17] = 0;
							writePos = buffer.length();
						}
					}
					break;
				default:
					// any non-pattern character is copied as literal text
					writePos = buffer.length();
					if (writePos >= buffer.length())
						buffer.setLength (writePos + 1);
					buffer.setCharAt (writePos, pattern.charAt (lastPattern));
					++writePos;
					break;
			}
		}
		// The text reaches the caller only through out.value, and only on this path that returns
		// 0.
		out.value = buffer.toString();
		return 0;
	}

	/**
	* Parse one field into the calendar engine.
	*
	* @return  position in the parsed string after the field if successful, otherwise -pos
	*/
	public int parseField(String in, int pos, char lastPattern, int count, boolean isRequired, boolean[] yearOutside)
	{
		// outParsePosition is the moving read cursor, while pos stays at the field's start for
		// failure returns and for matchName.
		int value = 0;
		IntPair outParsePosition = new IntPair (0);
		int patternIndex = patternLetters.indexOf (lastPattern);
		if (patternIndex == -1)
			return -pos;
		outParsePosition.first = pos;
		int field = 0;
		if (calendarFieldMap.length > patternIndex)
			field = calendarFieldMap[patternIndex];
		// Leading spaces and tabs are skipped. Any other character leads to a return, so the loop
		// repeats only over whitespace and returns -pos if the input ends first.
		while (outParsePosition.first < in.length())
		{
			char c = in.charAt (outParsePosition.first);
			if (c != ' ' && c != '\t')
			{
				do
				{
					// k, h, numeric M and y are read as numbers here; other fields are handled in the switch below
					if (patternIndex != 4 && patternIndex != 15 && (patternIndex != 2 || count > 2) && patternIndex != 1)
					{
						if (patternIndex == 18)
						{
							// Japanese era year: a letter (count 1) or kanji (count 3) followed by the year of the era
							int k = -1;
							int n = -1;
							// The marker is searched across the whole input, not from the cursor.
							// The letters are tried in a fixed order, and n records which era
							// matched: 1 to 5 for a letter prefix, 11 to 15 for a two-character
							// prefix.
							if (count == 1)
							{
								k = in.indexOf ("R");
								if (k == -1)
								{
									k = in.indexOf ("H");
									if (k == -1)
									{
										k = in.indexOf ("S");
										if (k == -1)
										{
											k = in.indexOf ("T");
											if (k == -1)
											{
												k = in.indexOf ("M");
												if (k != -1)
													n = 1;
											}
											else
												n = 2;
										}
										else
											n = 3;
									}
									else
										n = 4;
								}
								else
									n = 5;
							}
							else if (count == 3)
							{
								k = in.indexOf ("\u4ee4\u548c");
								if (k == -1)
								{
									k = in.indexOf ("\u5e73\u6210");
									if (k == -1)
									{
										k = in.indexOf ("\u662d\u548c");
										if (k == -1)
										{
											k = in.indexOf ("\u5927\u6b63");
											if (k == -1)
											{
												k = in.indexOf ("\u660e\u6cbb");
												if (k != -1)
													n = 11;
											}
											else
												n = 12;
										}
										else
											n = 13;
									}
									else
										n = 14;
								}
								else
									n = 15;
							}
							if (n != -1)
							{
								int eraYear = 0;
								// Skips the one-character or two-character era prefix and reads
								// the digits after it as the year of the era.
								String msg = in.substring (k + (n < 10 ? 1 : 2));
								int xy = 0;
								while (xy < msg.length() && isDigit (msg.charAt (xy)))
								{
									if (xy == 1)
										eraYear = OZ.parseIntLenient (msg.substring (0, 2));
									xy++;
								}
								if (xy > 0)
									eraYear = OZ.parseIntLenient (msg.substring (0, xy));
								if (eraYear > 0)
								{
									// The cursor is advanced by the prefix length plus one digit
									// for years below 10 and two digits otherwise. For example,
									// "H2" moves it by 2.
									if (eraYear < 10)
										outParsePosition.first += n < 10 ? 2 : 3;
									else
										outParsePosition.first += n < 10 ? 3 : 4;
									// n % 10 gives the same era number for both prefix forms. For
									// example, "H2" gives n = 4, era 4 and year 1989 + 2 - 1 =
									// 1990.
									int era = n % 10;
									if (era == 5)
										value = 2019 + eraYear - 1;
									else if (era == 4)
										value = 1989 + eraYear - 1;
									else if (era == 3)
										value = 1926 + eraYear - 1;
									else if (era == 2)
										value = 1912 + eraYear - 1;
									else if (era == 1)
										value = 1868 + eraYear - 1;
								}
								break;
							}
							// With no era marker the field is read as a plain number, capped at
							// four digits when the field is required.
							int offset;
							if (isRequired)
							{
								if (pos + count > in.length())
									return -pos;
								offset = parseNumber (in, outParsePosition, 4);
							}
							else
								offset = parseNumber (in, outParsePosition);
							if (offset < 0)
								return -pos;
							value = offset;
						}
						else if (patternIndex == 19)
						{
							// 'e' only ends a preceding 'g' run, so it consumes no input and
							// returns the position unchanged.
							return pos;
						}
					}
					else
					{
						int offset;
						if (isRequired)
						{
							if (pos + count > in.length())
								return -pos;
							// A single 'M' or 'h' may read two digits when at least two characters
							// remain from pos, so "M" accepts both "3" and "12". Other letters
							// read at most count digits.
							if (patternIndex != 2 && patternIndex != 15 || count != 1 || pos + count + 1 > in.length())
								offset = parseNumber (in, outParsePosition, count);
							else
								offset = parseNumber (in, outParsePosition, count + 1);
						}
						else
							offset = parseNumber (in, outParsePosition);
						if (offset < 0)
							return -pos;
						value = offset;
					}
				}
				while (false);

				switch (patternIndex)
				{
					case 0:    // G, era
						return matchName (in, pos, 0, eraNames);

					case 1:    // y, year
					case 18:    // g, era year
						// Applies only when exactly two digits were read from pos. The digits are
						// placed in the window: with twoDigitYearStart 1944 the ambiguous value is
						// 44, so 30 becomes 2030, 50 becomes 1950, and 44 becomes 1944 and sets
						// the flag.
						if (count <= 2
						    && (outParsePosition.first-pos) == 2 && isDigit (in.charAt (pos)) && isDigit (in.charAt (pos+1)))
						{
							int ambiguousYear = twoDigitYearStart % 100;
							yearOutside[0] = (value == ambiguousYear);
							value += (twoDigitYearStart/100)*100 + (value < ambiguousYear ? 100 : 0);
						}
						calendarEngine.setField (1, value);
						return outParsePosition.first;

					case 2:    // M, month
						if (count <= 2)
						{
							// The month is stored 0-based, so "03" becomes 2.
							calendarEngine.setField (2, value - 1);
							return outParsePosition.first;
						}
						else
						{
							int i = 0;
							// Full names are tried first. A full name never matches a shorter
							// prefix here, because matchName compares against exactly as many
							// input characters as the name has.
							if ((i = matchName (in, pos, 2, standaloneMonthNames)) > 0)
								return i;
							return matchName (in, pos, 2, standaloneMonthAbbreviations);
						}

					case 4:    // k, hour of day
						// k counts 1 to 24, so reading 24 stores hour 0. Example: "24" becomes 0.
						if (value == 24)
							value = 0;
						// The hour is stored into field 11, the same field 'H' uses.
						calendarEngine.setField (11, value);
						return outParsePosition.first;

					case 9:    // E, day of week
						{
							int i = 0;
							if ((i = matchName (in, pos, 7, weekdayNames)) > 0)
								return i;
							return matchName (in, pos, 7, weekdayAbbreviations);
						}

					case 14:    // a, AM/PM
						return matchName (in, pos, 9, amPmMarkers);

					case 15:    // h, hour
						// h counts 1 to 12, so reading 12 stores hour 0. Example: "12" becomes 0.
						if (value == 12)
							value = 0;
						// The hour is stored into field 10, which calendarFieldMap lists as HOUR,
						// the field 'K' also maps to.
						calendarEngine.setField (10, value);
						return outParsePosition.first;

					case 17:    // z, zone as GMT+hh:mm or GMT+hhmm
						{
							int sign = 0;
							int offset = 0;
							// The "GMT" text is matched case-insensitively. Text with no "GMT"
							// leaves sign at 0 and fails with -pos.
							if (in.length() - pos >= "GMT".length() && in.regionMatches (true, pos, "GMT", 0, "GMT".length()))
							{
								calendarEngine.setField (16, 0);
								outParsePosition.first = pos + "GMT".length();
								if (in.length() >= outParsePosition.first + 1)
								{
									if (in.charAt (outParsePosition.first) == '+')
										sign = 1;
									else if (in.charAt (outParsePosition.first) == '-')
										sign = -1;
								}
								// A bare "GMT" with no sign sets a zero offset and consumes only
								// those three letters.
								if (sign == 0)
								{
									calendarEngine.setField (15, 0);
									return outParsePosition.first;
								}
								++outParsePosition.first;
								int hours = parseNumber (in, outParsePosition);
								if (hours < 0)
									return -pos;
								// The "hh:mm" form gives hours × 60 + minutes. For example,
								// "+05:30" gives 330 minutes.
								if (outParsePosition.first < in.length() && in.charAt (outParsePosition.first) == ':')
								{
									int minutes = hours * 60;
									++outParsePosition.first;
									int rest = parseNumber (in, outParsePosition);
									if (rest < 0)
										return -pos;
									offset = minutes + rest;
								}
								else
								{
									int number = hours;
									// Without a colon, a number below 24 is taken as hours and a
									// larger one as hhmm. For example, "+5" gives 300 minutes and
									// "+0530" reads 530, which gives 30 + 5 × 60 = 330.
									if (number < 24)
										offset = number * 60;
									else
										offset = number % 100 + number / 100 * 60;
								}
							}
							if (sign != 0)
							{
								// Minutes are converted to milliseconds with the sign applied, so
								// 330 minutes east gives 19,800,000. When the context uses
								// daylight time, field 16 is set to one hour and that hour is
								// taken off the zone offset.
								int zoneOffset = offset * (60000 * sign);
								if (calendarEngine.getContext().isUseDaylight())
								{
									calendarEngine.setField (16, 3600000);
									zoneOffset -= 3600000;
								}
								calendarEngine.setField (15, zoneOffset);
								return outParsePosition.first;
							}
							return -pos;
						}

					default:
						{
							int offset;
							if (isRequired)
							{
								if (pos + count > in.length())
									return -pos;
								// A single 'd', 'H', 'm' or 's' may read two digits when room
								// remains. Every other numeric letter reads at most its run length
								// when required. The value is stored into the field mapped from
								// the letter.
								if (patternIndex != 3 && patternIndex != 7 && patternIndex != 5 && patternIndex != 6 || count != 1
								    || pos + count + 1 > in.length())
									offset = parseNumber (in, outParsePosition, count);
								else
									offset = parseNumber (in, outParsePosition, count + 1);
							}
							else
								offset = parseNumber (in, outParsePosition);
							if (offset >= 0)
							{
								calendarEngine.setField (field, offset);
								return outParsePosition.first;
							}
							return -pos;
						}
				}
			}
			++outParsePosition.first;
		}
		return -pos;
	}

	private static final int[] unusedFieldMarker = null;

	public int parseNumber(String in, IntPair outParsePosition)
	{
		return parseNumber (in, outParsePosition, 0);
	}

	/**
	* Parse the first run of digits at outParsePosition.first, reading at most maxDigits digits
	* (no limit when maxDigits < 1), and advance the position past them.
	* @return  the value of the parsed number, or -1 if there are no digits
	*/
	public int parseNumber(String in, IntPair outParsePosition, int maxDigits)
	{
		// Setting the limit above the input length means the countdown never reaches 0, so the run
		// is bounded only by the digits.
		if (maxDigits < 1)
			maxDigits = in.length()+1;
		String msg = OZ.safeSubstring (in, outParsePosition.first, in.length()-outParsePosition.first);
		int scan = -1;
		// Non-digits before the first digit are skipped, not rejected. For example, "ab1234x" read
		// from 0 with a limit of 2 returns 12 and moves the position by 4, and with no limit
		// returns 1234 and moves it by 6.
		for (int xy = 0; xy < msg.length(); xy++)
		{
			char c = msg.charAt (xy);
			if (c >= '0' && c <= '9')
			{
				if (scan < 0)
					scan = xy;
				if (--maxDigits == 0)
				{
					int xyx = OZ.parseIntLenient (msg.substring (scan, xy+1));
					outParsePosition.first += xy+1;
					return xyx;
				}
			}
			else if (scan >= 0)
			{
				int xyx = OZ.parseIntLenient (msg.substring (scan, xy));
				outParsePosition.first += xy;
				return xyx;
			}
		}
		// With no digits the position is left unchanged. Parsed values are never negative, so -1
		// cannot be mistaken for a number.
		if (scan < 0)
			return -1;
		int xy = OZ.parseIntLenient (msg.substring (scan));
		outParsePosition.first += msg.length();
		return xy;
	}

	/**
	* Match the text at pos against the names and set the longest match into the calendar field.
	* @return  pos after the matched name, or -pos if no name matches
	*/
	public int matchName(String in, int pos, int field, String[] stringsCorrespondingToCalendarFieldEnumerationlike)
	{
		int nameCount;
		// The count comes from the field, not from the array length. Fields other than era, month,
		// day of week and AM/PM scan no names and always fail with -pos.
		switch (field)
		{
			case 0:
				nameCount = 2;
				break;
			case 2:
				nameCount = 13;
				break;
			case 7:
				nameCount = 7;
				break;
			case 9:
				nameCount = 2;
				break;
			default:
				nameCount = 0;
				break;
		}
		int bestMatchLen = 0;
		int maxIndex = -1;
		for (int xyx = 0; xyx < nameCount; xyx++)
		{
			int n = stringsCorrespondingToCalendarFieldEnumerationlike[xyx].length();
			// Takes exactly as many input characters as the name has and compares them without
			// regard to case. The strict greater-than keeps the first of two names of equal
			// length.
			String msg = OZ.safeSubstring (in, pos, n).toLowerCase();
			String name = stringsCorrespondingToCalendarFieldEnumerationlike[xyx].toLowerCase();
			if (n > bestMatchLen && msg.indexOf (name) >= 0)
			{
				maxIndex = xyx;
				bestMatchLen = n;
			}
		}
		// day-of-week values in the calendar start at 1
		if (field == 7 && maxIndex != -1)
			++maxIndex;
		if (maxIndex >= 0)
		{
			// The stored value is the position in the array, 0-based except for day of week. For
			// example, "pm" matching marker 1 sets field 9 to 1.
			calendarEngine.setField (field, maxIndex);
			return pos + bestMatchLen;
		}
		return -pos;
	}

	/**
	 * calendar is the date that the format methods read and setDate changes. calendarEngine is
	 * scratch state shared by parse, parseField, matchName and setDayOfMonth.
	 */
	private DateValue calendar;
	private CalendarEngine calendarEngine;

	/**
	 * Indices into patterns: 0 to 3 are times and 4 to 7 are dates from FULL to SHORT, and 8 is
	 * the date-time template, in the order applyLocale fills them.
	 */
	private final int PATTERN_FULL_TIME = 0;
	private final int PATTERN_LONG_TIME = 1;
	private final int PATTERN_MEDIUM_TIME = 2;
	private final int PATTERN_SHORT_TIME = 3;
	private final int PATTERN_FULL_DATE = 4;
	private final int PATTERN_LONG_DATE = 5;
	private final int PATTERN_MEDIUM_DATE = 6;
	private final int PATTERN_SHORT_DATE = 7;
	private final int PATTERN_DATE_TIME = 8;
	private final int PATTERN_AM_PM = 9;
	private final int PATTERN_GMT = 10;

	/**
	* Resolve a resource string in the current locale.
	* @param resourceID  resource index
	* @return            the resource string
	*/
	public String getResourceString(int resourceID)
	{
		// Depends on cachedLocaleIndex, so it returns text for whatever locale applyLocale last
		// loaded.
		return LocaleFormats.localizedSymbol (cachedLocaleIndex, resourceID);
	}

	/**
	* Check if a character is a digit.
	* @param character  character to be tested
	* @return           true if character is a digit, otherwise false
	*/
	public boolean isDigit(char character)
	{
		// Only ASCII '0' to '9' count, which matches what parseNumber accepts.
		if (character >= '0' && character <= '9')
			return true;
		return false;
	}

	private StringMap resourceStore;
	private int cachedLocaleIndex;

	{
		resourceStore = new StringMap();
		calendar = new DateValue();
		calendarEngine = new CalendarEngine();
		// -1 matches no real index, so the constructor's applyLocale(0) is not skipped by the
		// cache check.
		cachedLocaleIndex = -1;
	}
}
