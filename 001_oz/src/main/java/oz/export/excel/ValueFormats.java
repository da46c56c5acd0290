/*
 * Classifies text and format strings for the spreadsheet export. formatCode inspects a cell's text
 * and returns a small code for its numeric layout, using the default locale's grouping and decimal
 * separators. The remaining helpers test format-name prefixes, convert column letters and decode
 * Base64 text. They also remove decimal placeholders from number formats and decide whether a
 * component's section shows under the configured header mode.
 */
package oz.export.excel;

import java.util.Locale;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ShapeComponent;
import app.client.shape.TextUtil;
import oz.util.Base64Encoder;
import oz.util.LocaleFormats;
import oz.util.StringSplitter;
import oz.viewer.settings2.ExcelSettings;

public class ValueFormats {
   
  // static fields
  // public
  final public static String thousandSeparator = LocaleFormats.groupingSeparator(Locale.getDefault());
  final public static String decimalSeparator = LocaleFormats.decimalSeparator(Locale.getDefault());
 
    
  /**
   * Returns 0 when the text is not a plain number. Otherwise it returns 5 for only zeros, 10 for
   * zeros around a lone decimal separator, and 1 plain integer, 2 grouped integer, 3 negative
   * integer, 4 negative grouped integer. Decimals give 6 plain, 7 grouped, 8 negative and 9
   * negative grouped. With ',' grouping and '.' decimal, "1,234.5" gives 7, "-12" gives 3 and
   * "0.00" gives 10.
   */
  public static int formatCode(String raw) {
    String cleanValue = null;
    boolean deccerz = false;
    boolean neg = false;
    boolean hasThousandSeps = false;
    int exp = 0;
    cleanValue = OZ.trim2(raw);
    int length = cleanValue.length();
    if (length == 0) {
      return 0;
    }
    String buf0 = OZ.replaceText(cleanValue, "0", "");
    if (buf0.length() == 0) {
      return 5;
    }
    if (buf0.equals(decimalSeparator)) {
      return 10;
    }

    String buf1 = cleanValue;
    if (buf1.charAt(0) == '-') {
      neg = true;
      buf1 = OZ.substringFrom(buf1, 1);
      buf1 = OZ.trimStart(buf1);
      length = buf1.length();
      if (length == 0) {
        return 0;
      }
    }
    // A leading zero is allowed only right before the decimal separator, so "012" gives 0 while
    // "0.5" continues.
    if (buf1.charAt(0) == '0'
            && (length < 2 || !String.valueOf(buf1.charAt(1)).equals(decimalSeparator)))
    {
      return 0;
    }
    int offset0 = 0;
    // The first grouping separator must sit 1 to 3 characters in, so "12345,6" or ",5" give 0.
    if (buf1.indexOf(thousandSeparator, offset0) == 0
            || buf1.indexOf(thousandSeparator, offset0) > 3)
    {
      return 0;
    }
    if (buf1.indexOf(thousandSeparator, offset0) > 0
            && buf1.indexOf(thousandSeparator, offset0) <= 3)
    {
      hasThousandSeps = true;
      offset0 = buf1.indexOf(thousandSeparator, offset0);
      String buf3 = buf1;
      String[] sz0 = OZ.substitute(buf3, thousandSeparator, thousandSeparator).split(thousandSeparator);
      if (sz0.length + 1 == 1) {

        // validate locale grouping
        int xsep0 = buf3.indexOf(decimalSeparator);
        if (xsep0 > 0) {
          buf3 = buf3.substring(0, xsep0);
        }
        String buf4 = buf3.substring(offset0 + 1, buf3.length());
        int lint = buf4.length();
        if (lint != 3
                || buf4.charAt(0) < '0' || buf4.charAt(0) > '9'
                || buf4.charAt(1) < '0' || buf4.charAt(1) > '9') {
          return 0;
        }
      }
    }
    if (!hasThousandSeps) {
      offset0 = 0;
    }

    // parser
    length = buf1.length();
    exp = 0;

    // offset0 counts the digits still owed to the current group. It starts at the number of digits
    // before the first separator, each integer digit lowers it, and each further separator needs
    // it at 0 before resetting it to 3. For "1,234" it runs 1, 0, 3, 2, 1, 0.
    for (int i1 = 0; i1 < length; i1++) {
      char ch = buf1.charAt(i1);
      if (ch >= '0' && ch <= '9') {
        if (hasThousandSeps && !deccerz) {
          offset0--;
        }

      } else if (ch == decimalSeparator.charAt(0)) {
        if (deccerz || exp != 0) {
          return 0;
        }
        // A decimal separator inside a group, as in "1,23.5", gives 0.
        if (hasThousandSeps && offset0 != 0) {
          return 0;
        }
        deccerz = true;
        continue;
      } else if (ch == thousandSeparator.charAt(0)) {
        if (deccerz || exp != 0) {
          return 0;
        }
        if (!hasThousandSeps) {
          continue;
        }
        if (offset0 != 0) {
          return 0;
        }
        offset0 = 3;
        continue;
      } else {
        // An uppercase E counts only after the first character and a lowercase e anywhere. The
        // next character must be a sign or a digit, and then the whole text is parsed to check the
        // magnitude.
        if ((i1 != 0 && ch == 'E') || ch == 'e') {
          if (exp != 0) {
            return 0;
          }
          ++i1;
          if (i1 >= buf1.length()) {
            return 0;
          }
          char xch = buf1.charAt(i1);
          if (xch != '+' && xch != '-' && (xch < '0' || xch > '9')) {
            return 0;
          }

          // validate scientific notation range
          double number = OZ.parseDoubleLenient(cleanValue);
          // Non-negative values must lie between 2.229E-308 and 9.99999999999999E+307, and
          // negative ones between -9.99999999999999E+307 and -2.2251E-308, else 0 is returned.
          if ((!neg || !(number <= -2.2251E-308D) || !(number >= -9.99999999999999E+307D))
                  && (neg || !(number <= 9.99999999999999E+307D) || !(number >= 2.229E-308D))) {
            return 0;
          }
          exp = 1;
          continue;
        }
        return 0;
      }
    }
    // A last group shorter than three digits, as in "1,23", leaves offset0 above 0 and gives 0.
    if (hasThousandSeps) {
      if (offset0 > 0) {
        return 0;
      }
    }

    // detect format
    if (deccerz) {
      if (hasThousandSeps && neg)
       {
        return 9;
      } else if (hasThousandSeps && !neg)
       {
        return 7;
      } else if (!hasThousandSeps && neg)
       {
        return 8;
      }
      return 6;
    } else {
      if (hasThousandSeps && neg)
       {
        return 4;
      } else if (hasThousandSeps && !neg)
       {
        return 2;
      } else if (!hasThousandSeps && neg) {
        return 3;
      }
    }
    return 1;
  }
   
  /**
   * True for a "date_" prefix in any case, a "D_" or "d_" prefix, or exactly "@"; empty text and
   * "STRING" are false.
   */
  public static boolean isDateFormat(String fmt) {
    if (fmt.length() == 0 || fmt.equals("STRING")) {
      return false;
    }
    if (fmt.toLowerCase().indexOf("date_") == 0) {
      return true;
    }
    if (fmt.indexOf("D_") == 0) {
      return true;
    }
    if (fmt.indexOf("d_") == 0) {
      return true;
    }
    if (fmt.equals("@")) {
      return true;
    }
    return false;
  }
   
  /**
   * Any non-empty name other than "STRING" that lacks every listed prefix counts as a number
   * format, unknown names included.
   */
  public static boolean isNumberFormat(String fmt) {
    if (fmt.length() == 0 || fmt.equals("STRING")) {
      return false;
    }
    if (fmt.toLowerCase().indexOf("date_") == 0) {
      return false;
    }
    if (fmt.indexOf("D_") == 0) {
      return false;
    }
    if (fmt.indexOf("d_") == 0) {
      return false;
    }
    if (fmt.indexOf("@") == 0) {
      return false;
    }
    if (fmt.indexOf("ceil_") == 0) {
      return false;
    }
    if (fmt.indexOf("floor_") == 0) {
      return false;
    }
    if (fmt.indexOf("mask_") == 0) {
      return false;
    }
    if (fmt.indexOf("thousand/") == 0) {
      return false;
    }
    if (fmt.indexOf("decimal/") == 0) {
      return false;
    }
    return true;
  }

  /**
   * XML escaping runs first, then each '=' left in the result becomes "=3D".
   */
  public static String escapeEquals(String raw) {
    return OZ.replaceText(TextUtil.escapeXml(raw), "=", "=3D");
  }
   
  /**
   * The decoded bytes become a String in the platform default charset.
   */
  public static String decodeText(byte[] data)
  {
    Base64Encoder dec = new Base64Encoder();
    return new String(dec.decode(data));
  }
   
  /**
   * Same letter arithmetic as StreamCodec.columnIndex, but empty text gives 0 while text that is
   * too long or holds a non-letter gives -1, so callers can tell bad input from empty; "ZZ" is
   * 26*26 + 26 = 702.
   */
  public static int columnLetterToIndex(String col) {
    int sz = 0;
    int length = col.length();
    if (length == 0) {
      return 0;
    }
    if (length > 3) {
      return -1;
    }
    try {
      String buf = col.toUpperCase();
      for (int i2 = length; i2 > 0; i2--) {
        char c = buf.charAt(i2 - 1);
        if (c < 'A' || c > 'Z') {
          return -1;
        }
        int num = c - '@';
        sz += (int)(num * Math.pow(26, length - i2));
      }
      return sz;
    } catch (Exception e) {
      return sz;
    }
  }
  
 /**
  * Every element must be an Integer; another type throws ClassCastException and a null element
  * throws NullPointerException.
  */
 public static int[] toIntArray(ObjectList src) {
    int[] tmp = new int[src.size()];
    
    for (int i = 0; i < tmp.length; i++) {
      tmp[i] = ((Integer)src.get(i)).intValue();
    }
    return tmp;
  }
   
  /**
   * Unlike isDateFormat, a lone "@" is not treated as a date format.
   */
  public static boolean isDateFormatCode(String format)
  {
    if (OZ.isNullOrEmpty(format) || format == "STRING") {
      return false;
    }
      
    String fmt = format.toLowerCase();
    return fmt.startsWith("date_")
            ||
            format.startsWith("D_") ||
            format.startsWith("d_");
  }
   
  /**
   * Removes from each ';' section the first '.' together with the run of '#', '0' and '?' after
   * it, so "#,##0.00;(#,##0.00)" becomes "#,##0;(#,##0)". A '.' with no placeholder after it
   * stays, and text without '.' is returned unchanged.
   */
  public static String stripDecimalPlaceholders(String format) {
    if (format.indexOf(".") < 0 || OZ.isNullOrEmptyText(format)) {
      return format;
    }
    String tmp = format;
    String[] sequences = StringSplitter.split(";", tmp);
    if (sequences.length == 0) {
      sequences[0] = tmp;
    }
    for (int i0 = 0; i0 < sequences.length; i0++) {
      String seq = sequences[i0];
      int offset = seq.indexOf(".");
      if (offset >= 0) {

        // decimal place-holders
        int lastOffset = offset + 1;
        while (lastOffset < seq.length()) {
          if (seq.charAt(lastOffset) == '#'
                  || seq.charAt(lastOffset) == '0'
                  || seq.charAt(lastOffset) == '?') {
            lastOffset++;
          } else {
            break;
          }
        }
        if (lastOffset > offset + 1) {
          String zero = seq.substring(0, offset);
          String one = seq.substring(lastOffset, seq.length());
          sequences[i0] = zero + one;
        }
      }
    }
    String buf = "";
    for (int i1 = 0; i1 < sequences.length; i1++) {
      String seq = sequences[i1];
      if (!OZ.isNullOrEmptyText(buf)) {
        buf += ";";
      }
      buf += seq;
    }
    return buf;
  }
   
  /**
   * Header mode 1 hides section kind 9, mode 2 hides kind 1 and mode 3 hides both; any other mode
   * shows every component.
   */
  public static boolean isVisibleFor(ShapeComponent entry, ExcelSettings printFormat) {
    int zero = 0;
    zero = printFormat.getHeaderModeCode();
    int xref = entry.getSectionKind();
    switch (zero) {
      case 1 :
        return xref != 9;
      
      case 2 :
        return xref != 1;
      
      case 3 :
        return xref != 1
                && xref != 9;
    }
    
    return true;
  }
   
}
