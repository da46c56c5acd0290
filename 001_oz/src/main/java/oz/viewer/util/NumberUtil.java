/*
 * Number helpers that use the default locale's grouping and decimal separators. classifyNumber
 * checks where separators and signs sit and returns a layout code. parseValidNumber relies on that
 * code to reject malformed text, and the remaining methods parse booleans and hex colours, convert
 * numbers to strings, and cut text at a marker.
 */
package oz.viewer.util;

import java.util.Locale;

import app.core.IntRef;
import app.core.OZ;
import oz.client.canvas.BaseCanvas;
import oz.util.LocaleFormats;
import oz.viewer.error.ReportableException;

public class NumberUtil {
    /**
     * Read once at class load and only the first character is kept, so a later change of default
     * locale has no effect here.
     */
    public static final char groupingSeparator = LocaleFormats.groupingSeparator(Locale.getDefault()).charAt(0);
    public static final char decimalSeparator = LocaleFormats.decimalSeparator(Locale.getDefault()).charAt(0);

    /**
     * A parsed -1 is returned at once. An exception carrying the trimmed text in parentheses is
     * thrown when the lenient parse gives 0 but the text does not start with '0', or when
     * classifyNumber reports non-numeric text.
     */
    public static int parseValidNumber(String text) {
        String trimmed = OZ.trim2(text);
        if (trimmed.length() == 0) {
        }
        int value = OZ.parseIntLenient(trimmed);
        int zeroIdx = trimmed.indexOf("0");
        if (value == -1) {
            return value;
        }
        if (value == 0 && zeroIdx != 0 || classifyNumber(trimmed) == -1) {
            String prefix = ("" + "(");
            String full = (prefix + trimmed);
            String trimmedFull = (full + ")");
            throw new ReportableException(trimmedFull);
        }
        return value;
    }

    /**
     * The match is case-insensitive, and anything other than "true" or "false", empty text
     * included, yields defaultVal.
     */
    public static boolean parseBooleanOrDefault(String text, boolean defaultVal) {
        if (text.length() == 0) {
            return defaultVal;
        }
        if (OZ.compareIgnoreCase(text, "true") == 0) {
            return true;
        }
        return OZ.compareIgnoreCase(text, "false") == 0 ? false : defaultVal;
    }

    // Returns a format code for the text: -1 if it is not numeric, 0 if the separators are misplaced.
    public static int classifyNumber(String text) {
        int sign = 0;
        int decimalSeen = 0;
        int dotIdx = 0;
        int prefixLen = 0;
        String trimmed = OZ.trim2(text);
        String noZeros = trimmed;
        if (noZeros.length() == 0) {
            return -1;
        }
        // Text made only of zeros gives 5, and zeros with a single '.' give 10; this test uses a
        // literal '.', not the locale separator.
        noZeros = OZ.replaceText(noZeros, "0", "");
        if (noZeros.length() == 0) {
            return 5;
        }
        if (noZeros.equals(".")) {
            return 10;
        }
        String stripped = trimmed;
        // A leading '-' sets sign and is removed together with the spaces after it.
        if (stripped.charAt(0) == '-') {
            sign = 1;
            stripped = OZ.trim2(stripped.substring(1));
        }
        // A leading zero not followed by the decimal separator, as in "012", returns 0.
        if (stripped.charAt(0) == '0' && stripped.charAt(1) != decimalSeparator) {
            return 0;
        }
        // Entered when there is no grouping separator or the first one sits at index 1 to 3; one
        // at index 0 or beyond 3 returns 0.
        if (stripped.indexOf(groupingSeparator, 0) != 0 && stripped.indexOf(groupingSeparator, 0) <= 3) {
            if (stripped.indexOf(groupingSeparator, 0) > 0 && stripped.indexOf(groupingSeparator, 0) <= 3) {
                dotIdx = 1;
                prefixLen = stripped.indexOf(groupingSeparator, 0);
            }
            if (dotIdx == 0) {
                prefixLen = 0;
            }
            // Before the decimal separator, each digit decrements prefixLen, and each grouping
            // separator needs it at 0 and then resets it to 3, so every later group has exactly
            // three digits. Trace "1,234.5" with ',' grouping: prefixLen starts at 1, the '1'
            // takes it to 0, ',' sets 3, "234" takes it back to 0, and '.' is accepted, giving
            // code 7.
            for (int i = 0; i < stripped.length(); i++) {
                char c1 = stripped.charAt(i);
                if (c1 < '0' || c1 > '9') {
                    if (c1 != decimalSeparator) {
                        if (c1 == groupingSeparator) {
                            if (decimalSeen != 0) {
                                return 0;
                            }
                            if (dotIdx != 0) {
                                if (prefixLen != 0) {
                                    return 0;
                                }
                                prefixLen = 3;
                            }
                        } else {
                            // Any character that is not a digit or a separator marks the text as
                            // non-numeric.
                            return -1;
                        }
                    } else if (decimalSeen != 0) {
                        return 0;
                    } else {
                        if (dotIdx != 0 && prefixLen != 0) {
                            return 0;
                        }
                        decimalSeen = 1;
                    }
                } else if (dotIdx != 0 && decimalSeen == 0) {
                    prefixLen--;
                }
            }
            // Digits still owed to the last group, as in "1,23", return 0.
            if (dotIdx != 0 && decimalSeen == 0 && prefixLen != 0) {
                return 0;
            }
            // Codes: 1 plain, 2 grouped, 3 negative, 4 grouped negative; adding a decimal part
            // gives 6, 7, 8 and 9 in the same order.
            if (decimalSeen != 0) {
                if (dotIdx != 0 && sign != 0) {
                    return 9;
                }
                if (dotIdx != 0 && sign == 0) {
                    return 7;
                }
                return (dotIdx != 0 || sign == 0) ? 6 : 8;
            } else if (dotIdx != 0 && sign != 0) {
                return 4;
            } else {
                if (dotIdx != 0 && sign == 0) {
                    return 2;
                }
                return (dotIdx != 0 || sign == 0) ? 1 : 3;
            }
        }
        return 0;
    }

    /**
     * Needs exactly six characters. ok is set to 1 before parsing and back to 0 only if BaseCanvas
     * throws an Error; exceptions propagate.
     */
    public static int parseHexColor(String hex, IntRef ok) {
        if (hex.length() == 0 || hex.length() != 6) {
            ok.value = 0;
            return 0;
        }
        ok.value = 1;
        String color = ("#" + hex);
        try {
            return BaseCanvas.parseHexColor(color);
        } catch (Error e) {
            ok.value = 0;
            return 0;
        }
    }

    public static String intToString(int val) {
        return String.valueOf(val);
    }

    /**
     * The int cast truncates toward zero, so -2.7 gives "-2" and NaN gives "0".
     */
    public static String doubleToIntString(double val) {
        return String.valueOf((int) val);
    }

    public static String floatToString(float val) {
        return String.valueOf(val);
    }

    /**
     * Narrowing to float can drop digits, so the string may differ from the double's own.
     */
    public static String doubleToFloatString(double val) {
        return String.valueOf((float) val);
    }

    /**
     * Only the text is lower-cased, not the marker, so a marker containing capitals can only match
     * if it occurs nowhere. The marker is trimmed, the lower-cased text is cut at its first
     * occurrence, and trailing whitespace is removed: "Total sum" with " sum" gives "total".
     */
    public static String trimAfterMatch(String text, String marker) {
        String lower = text.toLowerCase();
        int idx = lower.indexOf(OZ.trimEnd(OZ.trimStart(marker)));
        if (idx >= 0) {
            lower = OZ.left(lower, idx);
        }
        return OZ.trimEnd(lower);
    }
}
