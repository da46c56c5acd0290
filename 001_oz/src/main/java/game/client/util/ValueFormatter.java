/*
 * Turns raw cell values into display strings under a format code, and parses some of those strings
 * back into numbers. The start of the code picks the handling: "date_", "D_" and "d_" select date
 * patterns, "mask_" selects a text mask, "@" selects a typed number rule that formatNumber
 * applies, and anything else is a number pattern. formatValue and formatWithTime read their inputs
 * from a ShapeStyle and pass them to formatString, which reports problems through the caller's
 * failed flag and error holder and returns the fallback text. parseDate is the shared last-resort
 * date reader. All methods are static and keep no state between calls.
 */
package game.client.util;

import app.core.BarcodeException;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.StringRef;
import app.client.shape.ShapeStyle;
import oz.util.DateFormatter;
import oz.util.DateValue;
import oz.util.PatternNumberFormat;

public class ValueFormatter {

  /**
   * Maps the style's getters onto formatString's parameters by position: the display format is the
   * code, getText is the fallback returned on blank codes or failure, getSuffixText is the value
   * actually formatted, getFormat is the time zone context, getRenderMode is the locale and
   * getRenderFlags is the pattern options.
   */
  public static String formatValue(ShapeStyle text, MutableBoolean failed,
      StringRef error) {
    return formatString(text.getDisplayFormat(), text.getText(),
        text.getSuffixText(), text.getFormat(), text.getRenderMode(),
        text.getRenderFlags(), failed, error);
  }

  /**
   * Returns suffix as the fallback whenever formatting cannot go on, with failed set to true and
   * error holding the cause when one is known. On success failed stays false and error stays null.
   * Both out-parameters must be non-null, because they are written first.
   */
  public static String formatString(String prefix, String suffix, String value,
      ClientTimeZone context, int locale, int options, MutableBoolean failed,
      StringRef error) {
    failed.value = false;
    error.value = null;
    // A missing or plain-text code means no formatting: the fallback text is returned as is and
    // failed stays false.
    if (prefix == null || prefix.equals("") || prefix.equals("STRING")
        || prefix.equals("@"))
      return suffix;
    // An empty fallback or the literal "null data" gives an empty string before the value is
    // looked at.
    if (suffix.length() == 0 || suffix.equals("null data"))
      return "";
    // Only the "date_" and "mask_" checks use this lower-cased copy, so "DATE_" and "Mask_" also
    // match. The "D_" and "d_" checks below compare the original case, which is how they tell
    // seconds from milliseconds.
    String formatType = prefix.toLowerCase();

    try {

      // This check comes before "D_" and "d_". A code such as "date_yyyy" lowercases to something
      // starting with "date_". "D_yyyy" lowercases to "d_yyyy", which fails this test and reaches
      // the case-sensitive branches.
      if (formatType.indexOf("date_") == 0) {
        String backendFormat = prefix.substring(5);
        DateValue dateTime = null;
        DateFormatter dc = new DateFormatter();
        dc.setTimeZone(context);
        // Names registered in DateValue's known-times map resolve directly to their stored
        // millisecond time, and no parsing is done.
        if (DateValue.getKnownTimes().containsKey(value)) {
          long time = ((Long) DateValue.getKnownTimes().get(value)).longValue();
          dateTime = new DateValue(time);
          dc.setDate(dateTime);
          return dc.formatPatternForLocale(backendFormat, locale);
        } else {
          // UTC time
          try {
            // A numeric value is taken as milliseconds. The long cast drops any fraction, so
            // "1500.9" becomes 1500.
            long time = (long) OZ.parseDouble(value);
            dateTime = new DateValue(time);
          } catch (NumberFormatException e) {

            // Non-numeric text is parsed with the code's own pattern first. The holder starts with
            // a fresh DateValue and the result is read back from it. Any error from this parse is
            // swallowed, so the generic layouts can still be tried.
            StringRef dateRef = new StringRef(new DateValue());
            try {
              dc.parse(dateRef, value, backendFormat, locale, false, false,
                  true);
              dateTime = (DateValue) dateRef.value;
            } catch (Throwable e1) {
            }

            // When the code's pattern gives no date, this falls back to parseDate's fixed layouts
            // in non-strict mode.
            if (dateTime == null) {
              dateTime = parseDate(value, context, false);
            }
          }

          // The value is neither numeric nor parsable, so the fallback text is returned with
          // failed set and no error object.
          if (dateTime == null) {
            failed.value = true;
            error.value = null;
            return suffix;
          }
          dc.setDate(dateTime);
          return dc.formatPatternForLocale(backendFormat, locale);
        }
      } else if (prefix.indexOf("D_") == 0) {
        // Same flow as the "date_" branch, except that a numeric value is read as seconds. The
        // prefix is two characters long, so substring(2) gives the pattern.
        String backendFormat = prefix.substring(2);
        DateValue dateTime = null;
        DateFormatter dc = new DateFormatter();
        dc.setTimeZone(context);
        if (DateValue.getKnownTimes().containsKey(value)) {
          long time = ((Long) DateValue.getKnownTimes().get(value)).longValue();
          dateTime = new DateValue(time);
          dc.setDate(dateTime);
          return dc.formatPatternForLocale(backendFormat, locale);
        } else {
          // seconds time
          long msec = 0;
          try {
            msec = (long) OZ.parseDouble(value);
          } catch (NumberFormatException e) {
            StringRef dateRef = new StringRef(new DateValue());
            try {
              dc.parse(dateRef, value, backendFormat, locale, false, false,
                  true);
              dateTime = (DateValue) dateRef.value;
            } catch (Throwable e1) {
            }

            if (dateTime != null) {
              dc.setDate(dateTime);
              return dc.formatPatternForLocale(backendFormat, locale);
            } else {
              dateTime = parseDate(value, context, false);
              if (dateTime != null) {
                dc.setDate(dateTime);
                return dc.formatPatternForLocale(backendFormat, locale);
              }
              failed.value = true;
              error.value = null;
              return suffix;
            }
          }

          // Converts seconds to milliseconds: a value of "90" becomes 90000 ms. The pattern-parse
          // paths above return early, so only numeric input reaches this line.
          dateTime = new DateValue(msec * 1000);
          dc.setDate(dateTime);
          return dc.formatPatternForLocale(backendFormat, locale);
        }
      } else if (prefix.indexOf("d_") == 0) {
        // Same as the "D_" branch, but a numeric value is already in milliseconds and is used
        // without scaling.
        String backendFormat = prefix.substring(2);
        DateValue dateTime = null;
        DateFormatter dc = new DateFormatter();
        dc.setTimeZone(context);
        if (DateValue.getKnownTimes().containsKey(value)) {
          long time = ((Long) DateValue.getKnownTimes().get(value)).longValue();
          dateTime = new DateValue(time);
          dc.setDate(dateTime);
          return dc.formatPatternForLocale(backendFormat, locale);
        } else {
          // milli seconds time
          long msec = 0;
          try {
            msec = (long) OZ.parseDouble(value);
          } catch (NumberFormatException e) {
            StringRef dateRef = new StringRef(new DateValue());
            try {
              dc.parse(dateRef, value, backendFormat, locale, false, false,
                  true);
              dateTime = (DateValue) dateRef.value;
            } catch (Throwable e1) {
            }

            if (dateTime != null) {
              dc.setDate(dateTime);
              return dc.formatPatternForLocale(backendFormat, locale);
            } else {
              dateTime = parseDate(value, context, false);
              if (dateTime != null) {
                dc.setDate(dateTime);
                return dc.formatPatternForLocale(backendFormat, locale);
              }

              failed.value = true;
              error.value = null;
              return suffix;
            }
          }

          dateTime = new DateValue(msec);
          dc.setDate(dateTime);
          return dc.formatPatternForLocale(backendFormat, locale);
        }
      } else if (formatType.indexOf("mask_") == 0) {
        // The text after "mask_" is the mask. If TextPatternFormatter rejects it, the value is not
        // formatted at all.
        String mask = prefix.substring(5);
        TextPatternFormatter formatter = new TextPatternFormatter();
        if (!formatter.parse(mask)) {
          failed.value = true;
          error.value = null;
          return suffix;
        }
        return formatter.format(value);
      } else {
        // Anything not matched above is treated as a number code. The value is first read loosely
        // as a double, and the code's own pattern is used to parse it only if that fails.
        double sValue = 0;
        // 데이터가 숫자가 아닌 데이터가 들어오기 때문에, exception발생.

        try {
          sValue = OZ.parseLooseDouble(value);
        } catch (NumberFormatException e) {
          // A typed "@" code has no pattern to parse with, so an unreadable number fails here and
          // the NumberFormatException is kept as the error.
          if (prefix.indexOf("@") == 0) {
            failed.value = true;
            error.value = e;
            return suffix;
          }

          // The pattern is parsed with the caller's options. If the value still does not fit, the
          // error reported is the original loose-parse exception, not one from the pattern.
          PatternNumberFormat pf = new PatternNumberFormat();
          try {
            pf.parsePattern(prefix, options);
          } catch (Throwable e1) {
            failed.value = true;
            error.value = e1;
            return suffix;
          }
          MutableBoolean ok = new MutableBoolean(true);
          double pValue = pf.parseNumber(value, ok);
          if (!ok.value) {
            failed.value = true;
            error.value = e;
            return suffix;
          }

          sValue = pValue;
        }
        // An "@" code carries three type characters right after the sign, and the number pattern
        // starts at index 5. For example, "@121_#,##0.0" gives type "121" and pattern "#,##0.0",
        // which formatNumber uses for metric scaling.
        if (prefix.indexOf("@") == 0) {
          // When safeSubstring yields anything other than three characters, the result is an empty
          // string, not the fallback, and failed stays false.
          String typeStr = OZ.safeSubstring(prefix, 1, 3);
          if (typeStr.length() != 3)
            return "";

          String backendFormat = prefix.substring(5);

          return formatNumber(typeStr, backendFormat, sValue);

        } else {
          // Handles plain pattern codes. A pattern that fails to parse is logged through the debug
          // printer and reported without an error object.
          PatternNumberFormat pf = new PatternNumberFormat();
          try {
            pf.parsePattern(prefix, options);
          } catch (Throwable e1) {
            BarcodeException.printStackTrace_Debug(e1);
            failed.value = true;
            error.value = null;
            return suffix;
          }

          return pf.formatDouble(sValue);
        }
      }
    } catch (Throwable e) {
      // Catch-all for the whole dispatch. Any throwable from a formatter or from cutting a short
      // code becomes a failed result, and the throwable is kept as the error.
      BarcodeException.printStackTrace_Debug(e);
      failed.value = true;
      error.value = e;
      return suffix;
    }
  }

  /**
   * Formats a value that is already numeric, using the same code families but with no fallback or
   * error reporting: exceptions from the formatters reach the caller. Unlike formatString, it
   * matches "date_" case-sensitively and does not recognise "mask_" codes, which fall through to
   * the number pattern.
   */
  public static String formatDouble(String format, double value,
      ClientTimeZone rc, int locale) {
    String backendFormat;
    if (format.indexOf("date_") == 0) {
      backendFormat = format.substring(5);
      DateValue dateTime = new DateValue((long) value);
      DateFormatter dc = new DateFormatter();
      dc.setTimeZone(rc);
      dc.setDate(dateTime);
      return dc.formatPatternForLocale(backendFormat, locale);
    } else if (format.indexOf("D_") == 0) {

      backendFormat = format.substring(2);
      // The cast applies before the multiply, so the fraction of a second is dropped first: 1.5
      // becomes 1000 ms, not 1500.
      DateValue dateTime = new DateValue((long) value * 1000);
      DateFormatter dc = new DateFormatter();
      dc.setTimeZone(rc);
      dc.setDate(dateTime);
      return dc.formatPatternForLocale(backendFormat, locale);
    } else if (format.indexOf("d_") == 0) {
      backendFormat = format.substring(2);
      DateValue dateTime = new DateValue((long) value);
      DateFormatter dc = new DateFormatter();
      dc.setTimeZone(rc);
      dc.setDate(dateTime);
      return dc.formatPatternForLocale(backendFormat, locale);
    } else if (format.indexOf("@") == 0) {
      // Same "@" layout as in formatString: three type characters after the sign, then the number
      // pattern from index 5.
      String typeStr = OZ.safeSubstring(format, 1, 3);
      if (typeStr.length() != 3)
        return "";

      backendFormat = format.substring(5);

      return formatNumber(typeStr, backendFormat, value);
    } else {
      // Uses applyPattern with no options, whereas formatString uses parsePattern with the
      // caller's options.
      PatternNumberFormat pf = new PatternNumberFormat();
      pf.applyPattern(format);

      return pf.formatDouble(value);
    }
  }

  /**
   * Parses a date value with a date_, D_ or d_ format into its numeric time;
   * NaN when the format is not a date format or parsing fails.
   */
  public static double parseNumber(String prefix, String value,
      ClientTimeZone rc, int locale) {
    // Holds the result, which stays NaN unless a date branch parses successfully.
    double ok = Double.NaN;
    StringRef dateRef = new StringRef(null);
    String backendFormat;
    if (prefix.indexOf("date_") == 0) {
      backendFormat = prefix.substring(5);

      DateValue dateTime = new DateValue();
      dateRef.value = dateTime;
      DateFormatter dc = new DateFormatter();
      dc.setTimeZone(rc);
      // Uses the five-argument parse in non-strict mode. Errors it throws are not caught and reach
      // the caller. A holder left null means the text did not match, which gives NaN.
      dc.parse(dateRef, value, backendFormat, locale, false);
      if (dateRef.value != null) {
        dateTime = (DateValue) dateRef.value;
        ok = dateTime.getTime();
      } else
        ok = Double.NaN;
    } else if (prefix.indexOf("D_") == 0) {

      backendFormat = prefix.substring(2);

      DateValue dateTime = new DateValue();
      dateRef.value = dateTime;
      DateFormatter dc = new DateFormatter();
      dc.setTimeZone(rc);

      dc.parse(dateRef, value, backendFormat, locale, false);
      if (dateRef.value != null) {
        dateTime = (DateValue) dateRef.value;
        // The parsed time in milliseconds is divided by 1000 so the result is in seconds, matching
        // the "D_" formatting path.
        ok = dateTime.getTime() / 1000;
      } else
        ok = Double.NaN;
    } else if (prefix.indexOf("d_") == 0) {
      backendFormat = prefix.substring(2);

      DateValue dateTime = new DateValue();
      dateRef.value = dateTime;
      DateFormatter dc = new DateFormatter();
      dc.setTimeZone(rc);
      dc.parse(dateRef, value, backendFormat, locale, false);
      if (dateRef.value != null) {
        dateTime = (DateValue) dateRef.value;
        ok = dateTime.getTime();
      } else
        ok = Double.NaN;
    } else {
      // Number, mask and "@" codes are not parsed back, and the caller gets NaN.
      ok = Double.NaN;
    }

    return ok;
  }

  /**
   * Formats an explicit millisecond time with the style's "date_" pattern. A zero time, or any
   * other kind of code, falls back to formatValue on the style's own value, and value is then
   * ignored.
   */
  public static String formatWithTime(ShapeStyle entityProperty, long value,
      MutableBoolean failed, StringRef error) {
    failed.value = false;
    if (value == 0)
      return formatValue(entityProperty, failed, error);
    String prefix = entityProperty.getDisplayFormat();
    if (prefix != null && prefix.toLowerCase().indexOf("date_") == 0) {
      try {
        String backendFormat = prefix.substring(5);
        DateValue dateTime = new DateValue(value);
        DateFormatter dc = new DateFormatter();
        // The style's format and render-mode getters supply the time zone context and the locale,
        // matching formatValue's argument mapping.
        dc.setTimeZone(entityProperty.getFormat());
        dc.setDate(dateTime);
        return dc.formatPatternForLocale(backendFormat,
            entityProperty.getRenderMode());
      } catch (BarcodeException e) {
        // Only BarcodeException is caught here. The style's text is returned as the fallback, the
        // same getter formatValue uses for that role.
        failed.value = true;
        error.value = e;
        return entityProperty.getText();
      }
    } else {
      return formatValue(entityProperty, failed, error);
    }
  }

  /**
   * Applies an "@" type code to a number. The first type character must be '1' for any special
   * handling, the second picks the rule and the third picks its variant. Every combination not
   * handled returns through the plain pattern at the end, with "#,###.###" used in place of an
   * empty pattern.
   */
  public static String formatNumber(String typeStr, String function,
      double value) {
    String cvtStr = null;
    double cvtValue;
    if (typeStr.charAt(0) == '1') {
      // Blank-when-zero: with variant '1', zero gives an empty string. Nonzero values, and
      // variants other than '1', continue to the plain pattern at the end.
      if (typeStr.charAt(1) == '1') { // blank when zero
        if (typeStr.charAt(2) == '1') {
          if (value == 0d)
            return "";
        }
      } else if (typeStr.charAt(1) == '2') { // metric suffixes
        // Metric scaling divides the value by the largest power of 1000 that does not exceed its
        // magnitude and attaches the matching letter: 1500000 gives 1.5 with "M". Magnitudes below
        // 1000 are formatted with no suffix. Unlike the fallthrough path, this branch applies an
        // empty pattern as is.
        if (typeStr.charAt(2) == '1' || typeStr.charAt(2) == '2') {
          PatternNumberFormat pf = new PatternNumberFormat();
          pf.applyPattern(function);

          double absValue = Math.abs(value);
          int isFirstSpace = -1;

          // Variant '2' passes 0 instead of -1 as formatWithSuffix's last argument. Variant '1'
          // keeps -1.
          if (typeStr.charAt(2) == '2') {
            isFirstSpace = 0;
          }

          // The tests run from the largest unit down, so the first match is the largest unit that
          // fits. Comparing the absolute value lets negative numbers scale the same way, and they
          // keep their sign.
          if (absValue >= 1E24d) {
            cvtValue = value / 1E24d;
            cvtStr = "Y";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E21d) {
            cvtValue = value / 1E21d;
            cvtStr = "Z";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E18d) {
            cvtValue = value / 1E18d;
            cvtStr = "E";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E15d) {
            cvtValue = value / 1E15d;
            cvtStr = "P";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E12d) {
            cvtValue = value / 1E12d;
            cvtStr = "T";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E9d) {
            cvtValue = value / 1E9d;
            cvtStr = "G";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E6d) {
            cvtValue = value / 1E6d;
            cvtStr = "M";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E3d) {
            cvtValue = value / 1E3d;
            cvtStr = "K";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          }
          return pf.formatDouble(value);
        }
      } else if (typeStr.charAt(1) == '3') { // Korean numeric units
        // Same scheme as the metric branch, but it steps by powers of 10000 and uses the unit
        // characters below: 35000 becomes 3.5 with the 1E4 suffix.
        if (typeStr.charAt(2) == '1' || typeStr.charAt(2) == '2') {
          PatternNumberFormat pf = new PatternNumberFormat();
          pf.applyPattern(function);

          double absValue = Math.abs(value);
          int isFirstSpace = -1;

          if (typeStr.charAt(2) == '2') {
            isFirstSpace = 0;
          }

          if (absValue >= 1E24d) {
            cvtValue = value / 1E24d;
            cvtStr = "\uc790";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E20d) {
            cvtValue = value / 1E20d;
            cvtStr = "\ud574";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E16d) {
            cvtValue = value / 1E16d;
            cvtStr = "\uacbd";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E12d) {
            cvtValue = value / 1E12d;
            cvtStr = "\uc870";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E8d) {
            cvtValue = value / 1E8d;
            cvtStr = "\uc5b5";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          } else if (absValue >= 1E4d) {
            cvtValue = value / 1E4d;
            cvtStr = "\ub9cc";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace)
                .toString();
          }
          return pf.formatDouble(value);
        }
      } else if (typeStr.charAt(1) == '4') { // number
        if (typeStr.charAt(2) == '1') {
          // Variant '1' returns OZ's own string form of the number and ignores the pattern. Other
          // variants fall through to the plain pattern.
          return OZ.toStringOf(value);
        }
      } else if (typeStr.charAt(1) == '5') { // byte
        // Byte scaling by powers of 1024: 3072 becomes 3 with "KB", and 1048576 becomes 1 with
        // "MB".
        if (typeStr.charAt(2) == '1' || typeStr.charAt(2) == '2') {
          PatternNumberFormat pf = new PatternNumberFormat();
          pf.applyPattern(function);

          double absValue = Math.abs(value);
          int isFirstSpace = -1;

          if (typeStr.charAt(2) == '2') {
            isFirstSpace = 0;
          }

          if (absValue >= 1208925819614629174706176d) {
            cvtValue = value / 1208925819614629174706176d;
            cvtStr = "YB";

            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace);
          } else if (absValue >= 1180591620717411303424d) {
            cvtValue = value / 1180591620717411303424d;
            cvtStr = "ZB";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace);
          } else if (absValue >= 1152921504606846976d) {
            cvtValue = value / 1152921504606846976d;
            cvtStr = "EB";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace);
          } else if (absValue >= 1125899906842624d) {
            cvtValue = value / 1125899906842624d;
            cvtStr = "PB";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace);
          } else if (absValue >= 1099511627776d) {
            cvtValue = value / 1099511627776d;
            cvtStr = "TB";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace);
          } else if (absValue >= 1073741824d) {
            cvtValue = value / 1073741824d;
            cvtStr = "GB";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace);
          } else if (absValue >= 1048576d) {
            cvtValue = value / 1048576d;
            cvtStr = "MB";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace);
          } else if (absValue >= 1024d) {
            cvtValue = value / 1024d;
            cvtStr = "KB";
            return pf.formatWithSuffix(cvtValue, cvtStr, isFirstSpace);
          } else {
            // Below 1024 the "B" suffix is attached with -1 as the last argument, whatever the
            // variant.
            cvtValue = value;
            cvtStr = "B";
            return pf.formatWithSuffix(cvtValue, cvtStr, -1);
          }
        }
      }
    }

    // Reached by any unhandled type combination. An empty pattern is replaced with the default
    // grouping pattern, so the number is still shown.
    if (function.length() == 0)
      function = "#,###.###";

    PatternNumberFormat pf = new PatternNumberFormat();
    pf.applyPattern(function);

    return pf.formatDouble(value);
  }

  // Tries common date and time layouts in turn.
  public static DateValue parseDate(String s, ClientTimeZone rc,
      boolean strictParsing) {
    // Returns the result of the first layout that parses, and the shape of the text decides which
    // group of layouts is tried.
    DateFormatter dc = new DateFormatter();
    StringRef d = new StringRef(null);
    dc.setTimeZone(rc);

    // The text counts as having a time part only if a space appears after the first character and
    // a colon appears after that space.
    int firstSpacePosition = s.indexOf(' ');
    if (firstSpacePosition > 0 && s.indexOf(':', firstSpacePosition) > 0) {
      // Date contains a time part.
      try {
        // The holder gets a fresh DateValue only when an earlier attempt left it null, so each
        // parse has a DateValue to fill.
        if (d.value == null)
          d.value = new DateValue();
        // Layouts are tried from the most to the least detailed, and the first one that leaves the
        // holder filled wins, so this order decides how a string is read. Every attempt passes
        // locale 0.
        dc.parse(d, s, "yyyy-MM-dd HH:mm:ss:SSS", 0, strictParsing);
        if (d.value != null)
          return (DateValue) d.value;
      } catch (Throwable e) {
      }

      try {
        if (d.value == null)
          d.value = new DateValue();
        dc.parse(d, s, "yyyy-MM-dd HH:mm:ss.SSS", 0, strictParsing);
        if (d.value != null)
          return (DateValue) d.value;
      } catch (Throwable e) {
      }

      try {
        if (d.value == null)
          d.value = new DateValue();
        dc.parse(d, s, "yyyy-MM-dd HH:mm:ss.S", 0, strictParsing);
        if (d.value != null)
          return (DateValue) d.value;
      } catch (Throwable e) {
      }

      try {
        if (d.value == null)
          d.value = new DateValue();
        dc.parse(d, s, "yyyy-MM-dd HH:mm:ss", 0, strictParsing);
        if (d.value != null)
          return (DateValue) d.value;
      } catch (Throwable e) {
      }

      try {
        if (d.value == null)
          d.value = new DateValue();
        dc.parse(d, s, "yyyy-MM-dd HH:mm", 0, strictParsing);
        if (d.value != null)
          return (DateValue) d.value;
      } catch (Throwable e) {
      }

    } else {
      // Date does not contains a time part.

      try {
        if (d.value == null)
          d.value = new DateValue();
        // Date-only text tries the dashed year-first layout, then the slashed month-first layout,
        // then the slashed year-first layout.
        dc.parse(d, s, "yyyy-MM-dd", 0, strictParsing);
        if (d.value != null)
          return (DateValue) d.value;
      } catch (Throwable e) {
      }

      try {
        if (d.value == null)
          d.value = new DateValue();
        dc.parse(d, s, "MM/dd/yyyy", 0, strictParsing);
        if (d.value != null)
          return (DateValue) d.value;
      } catch (Throwable e) {
      }

      try {
        if (d.value == null)
          d.value = new DateValue();
        dc.parse(d, s, "yyyy/MM/dd", 0, strictParsing);
        if (d.value != null)
          return (DateValue) d.value;
      } catch (Throwable e) {
      }

      // Text that has a colon but fails the space-then-colon test, such as "10:15:00", gets one
      // last try as a bare time.
      if (s.indexOf(':') > 0) {
        // Time only.

        try {
          if (d.value == null)
            d.value = new DateValue();
          dc.parse(d, s, "HH:mm:ss", 0, strictParsing);
          if (d.value != null)
            return (DateValue) d.value;
        } catch (Throwable e) {
        }
      }
    }
    // Reached when no attempt returned early. The holder's current content is returned, which is
    // null if the last parse left it null.
    return (DateValue) d.value;
  }
}
