/*
 * Maps numeric symbol codes and locale codes to localized date names, reads number separators, and
 * packs pairs of ints into bit fields. localizedSymbol reduces its locale code to the low 16 bits
 * and picks a java.util.Locale for five codes, or the JVM default for any other. It passes that
 * locale and the symbol code to formatSymbol, which reads the matching entry from a fresh
 * DateFormatSymbols. The separator helpers read DecimalFormatSymbols for a Locale given by the
 * caller, and the static flag constants are computed from the packing helpers when the class
 * initializes.
 */
package oz.util;

import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class LocaleFormats {
    // 40-41: AM/PM designators, 42-55: weekday names, 56-79: month names
    private static String formatSymbol(Locale locale, int symb) {
        // symb selects both the table and the entry; every branch builds its own DateFormatSymbols
        // for the locale, so nothing is cached between calls.
        switch (symb) {
            // DateFormatSymbols lists AM first and PM second, e.g. "AM" and "PM" for en_US.
            case 40:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getAmPmStrings()[0];
            }
            case 41:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getAmPmStrings()[1];
            }
            // Codes 42-48 give full weekday names from Monday to Sunday. The arrays are indexed by
            // Calendar constants, which run from SUNDAY=1 to SATURDAY=7 with index 0 empty, so the
            // code order differs from the array order.
            case 42:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getWeekdays()[Calendar.MONDAY];
            }
            case 43:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getWeekdays()[Calendar.TUESDAY];
            }
            case 44:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getWeekdays()[Calendar.WEDNESDAY];
            }
            case 45:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getWeekdays()[Calendar.THURSDAY];
            }
            case 46:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getWeekdays()[Calendar.FRIDAY];
            }
            case 47:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getWeekdays()[Calendar.SATURDAY];
            }
            // Code 48 reads Calendar.SUNDAY, index 1, e.g. "Sunday" for en_US.
            case 48:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getWeekdays()[Calendar.SUNDAY];
            }
            // Codes 49-55 repeat the Monday-to-Sunday order with abbreviated names, e.g. "Mon" for
            // en_US.
            case 49:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortWeekdays()[Calendar.MONDAY];
            }
            case 50:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortWeekdays()[Calendar.TUESDAY];
            }
            case 51:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortWeekdays()[Calendar.WEDNESDAY];
            }
            case 52:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortWeekdays()[Calendar.THURSDAY];
            }
            case 53:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortWeekdays()[Calendar.FRIDAY];
            }
            case 54:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortWeekdays()[Calendar.SATURDAY];
            }
            case 55:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortWeekdays()[Calendar.SUNDAY];
            }
            // Codes 56-67 give full month names; Calendar.JANUARY is 0, so 58 reads
            // getMonths()[2], which is "March" for en_US. The array's thirteenth entry is reached
            // by no code.
            case 56:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.JANUARY];
            }
            case 57:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.FEBRUARY];
            }
            case 58:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.MARCH];
            }
            case 59:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.APRIL];
            }
            case 60:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.MAY];
            }
            case 61:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.JUNE];
            }
            case 62:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.JULY];
            }
            case 63:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.AUGUST];
            }
            case 64:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.SEPTEMBER];
            }
            case 65:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.OCTOBER];
            }
            case 66:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.NOVEMBER];
            }
            case 67:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getMonths()[Calendar.DECEMBER];
            }
            // Codes 68-79 give abbreviated month names in the same January-to-December order, e.g.
            // 70 gives "Mar" for en_US.
            case 68:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.JANUARY];
            }
            case 69:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.FEBRUARY];
            }
            case 70:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.MARCH];
            }
            case 71:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.APRIL];
            }
            case 72:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.MAY];
            }
            case 73:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.JUNE];
            }
            case 74:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.JULY];
            }
            case 75:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.AUGUST];
            }
            case 76:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.SEPTEMBER];
            }
            case 77:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.OCTOBER];
            }
            case 78:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.NOVEMBER];
            }
            case 79:
            {
                DateFormatSymbols symbols = new DateFormatSymbols(locale);
                return symbols.getShortMonths()[Calendar.DECEMBER];
            }
            // These two codes, and any code outside 40-79, yield an empty string instead of an
            // error.
            case 4110:
                return "";
            case 4111:
                return "";
            default:
                return "";
        }
    }
    
    /**
     * Combines a locale code and a symbol code; e.g. localizedSymbol(1033, 42) returns "Monday".
     */
    public static String localizedSymbol(int localeId, int symb) {
        // Only the low 16 bits select the locale and higher bits are ignored: 0x10804 reduces to
        // 0x0804, which is 2052, and picks zh_CN.
        switch (lowWord(localeId)) {
            // china simplified
            case 2052:
                return formatSymbol(new Locale("zh", "CN"), symb);
            // taiwan (traditional)
            case 1028:
                return formatSymbol(new Locale("zh", "TW"), symb);
            // usa (english)
            case 1033:
                return formatSymbol(new Locale("en", "US"), symb);
            // japan
            case 1041:
                return formatSymbol(new Locale("ja", "JP"), symb);
            // korea
            case 1042:
                return formatSymbol(new Locale("ko", "KR"), symb);
            // Unlisted codes follow the JVM default locale, so the result can differ between
            // machines.
            default:
                return formatSymbol(Locale.getDefault(), symb);
        }
    }

    /**
     * Returns one character as a String, e.g. "," for Locale.US and "." for Locale.GERMANY.
     */
    public static String groupingSeparator(Locale locale) {
        return String.valueOf(new DecimalFormatSymbols(locale).getGroupingSeparator());
    }
    
    /**
     * e.g. "." for Locale.US and "," for Locale.GERMANY.
     */
    public static String decimalSeparator(Locale locale) {
        return String.valueOf(new DecimalFormatSymbols(locale).getDecimalSeparator());
    }

    /**
     * Keeps bits 0-15, so a negative value becomes non-negative, e.g. -1 gives 65535.
     */
    public static int lowWord(int value) {
        return (value & 0xFFFF);
    }
    
    /**
     * Puts b's low 16 bits above a's low 16 bits, e.g. (3, 2) gives 0x00020003 = 131075. A b of
     * 0x8000 or more makes the result negative.
     */
    public static int packShifted16(int a, int b) {
        return (((b & 0xFFFF) << 16) | (a & 0xFFFF));
    }
    
    /**
     * Shifts b's low 16 bits up by 10 and ORs in a's low 16 bits unshifted, e.g. (0, 2) gives
     * 2048.
     */
    public static int packShifted10(int a, int b) {
        return (((b & 0xFFFF) << 10) | (a & 0xFFFF));
    }

    /**
     * alignFlag is 2 << 10 = 2048 and directionFlag is 1 << 10 = 1024.
     */
    public static final int alignFlag = packShifted10(0, 2);
    public static final int directionFlag = packShifted10(0, 1);
    /**
     * Packing with b = 0 leaves the low 16 bits unchanged, so alignPacked equals 2048 and
     * directionPacked equals 1024.
     */
    public static final int alignPacked = packShifted16(alignFlag, 0);
    public static final int directionPacked = packShifted16(directionFlag, 0);
    
}
