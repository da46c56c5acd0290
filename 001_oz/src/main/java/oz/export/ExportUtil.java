/*
 * Static helpers for the export code: building hex and XML-escaped text, packing two ints into a
 * long, parsing spreadsheet-style column and row references, blending and formatting colors,
 * classing characters and converting units. Two static counters hand out relationship ids and
 * image paths. Nothing in this class resets them, so each call gets a new number across all
 * exports while the class is loaded. Column parsing depends on the weight table set in the static
 * block.
 */
package oz.export;

import app.core.OZ;
import oz.client.canvas.BaseCanvas;
import oz.util.TextBuffer;
import oz.viewer.util.NumberUtil;

public class ExportUtil {
    /**
     * Rotates the bits left by shift. With shift 0, Java takes the right shift of 32 modulo 32, so
     * the value comes back unchanged.
     */
    public static int rotateLeft(int value, int shift) {
        return (value << shift | value >>> 32 - shift);
    }

    /**
     * The first nextRelId call returns "rId2", and later calls count up from there.
     */
    private static int rIdCounter = 2;
    private static int imageCounter = 1;
    private static int counter;
    private static int[] columnWeights;

    /**
     * b >>> 4 works on the sign-extended int, and the 0xF mask keeps only the high nibble, so the
     * byte 0xE9 gives "E9" with upper-case digits.
     */
    public static void writeHexByte(TextBuffer ozStringBuffer, byte b) {
        ozStringBuffer.append("0123456789ABCDEF".charAt(b >>> 4 & 0xF));
        ozStringBuffer.append("0123456789ABCDEF".charAt(b & 0xF));
    }

    /**
     * A char is written as four hex digits with the high byte first, so 'A' becomes "0041".
     */
    public static void writeHexChar(TextBuffer ozStringBuffer, char c) {
        writeHexByte(ozStringBuffer, (byte)(c >>> 8 & 0xFF));
        writeHexByte(ozStringBuffer, (byte)(c & 0xFF));
    }

    // Control and Latin-1 characters become _xHHHH_ escapes; '&', '<' and '>' become entities.
    public static String escapeXml(final String s) {
        final TextBuffer ozStringBuffer = new TextBuffer();
        for (int length = s.length(), i = 0; i < length; ++i) {
            final char char1 = s.charAt(i);
            // Class 1 is escaped as _xHHHH_, class 2 is printable ASCII that may become an entity,
            // and class 3 is copied unchanged. Newline and characters from U+0100 up are copied as
            // they are, while DEL (U+007F) falls into class 1. For example 'é' becomes "_x00E9_".
            int n = 0;
            if (char1 == '\n') {
                n = 3;
            }
            else if (char1 < ' ') {
                n = 1;
            }
            else if (char1 < '\u007f') {
                n = 2;
            }
            else if (char1 < '\u0100') {
                n = 1;
            }
            else {
                n = 3;
            }
            switch (n) {
                case 1: {
                    ozStringBuffer.append("_x");
                    writeHexChar(ozStringBuffer, char1);
                    ozStringBuffer.append("_");
                    continue;
                }
                case 3: {
                    ozStringBuffer.append(char1);
                    continue;
                }
                case 2: {
                    switch (char1) {
                        default: {
                            ozStringBuffer.append(char1);
                            continue;
                        }
                        case 60: {
                            ozStringBuffer.append("&lt;");
                            continue;
                        }
                        case 62: {
                            ozStringBuffer.append("&gt;");
                            continue;
                        }
                        case 38: {
                            ozStringBuffer.append("&amp;");
                            continue;
                        }
                    }
                }
            }
        }
        return ozStringBuffer.toString();
    }

    public static long packLong(final int n, final int n2) {
        // The low int is masked to 32 bits before the OR, so a negative n2 keeps the high half.
        return (long)n << 32 | ((long)n2 & 0xFFFFFFFFL);
    }

    /**
     * getHigh and getLow undo packLong: getHigh(packLong(a, b)) is a and getLow of it is b.
     */
    public static int getHigh(final long n) {
        return (int)(n >>> 32);
    }

    public static int getLow(final long n) {
        return (int)(n & 0xFFFFFFFFL);
    }

    // Letters are read from the reversed string so each position gets its base-26 weight.
    public static int parseColumn(final String s) {
        final String reverse = OZ.reverse(s.toUpperCase());
        final int length = reverse.length();
        int n = 0;
        // Four or more letters return -1, so the largest column accepted is "ZZZ" = 26*676 + 26*26
        // + 26 = 18278.
        if (length >= 4) {
            return -1;
        }
        int n2 = 0;
        for (int i = 0; i < length; ++i) {
            final char char1 = reverse.charAt(i);
            if (char1 < 'A' || char1 > 'Z') {
                return -1;
            }
            // Subtracting '@' makes 'A' 1 and 'Z' 26. "AB" reversed is "BA", which gives 2*1 +
            // 1*26 = 28. An empty string gives 0.
            n2 += (char1 - '@') * ExportUtil.columnWeights[i + 1];
        }
        n = n2;
        return n;
    }

    /**
     * Returns -1 if any character is not an ASCII digit. An empty string has nothing to reject, so
     * it goes straight to parseIntLenient.
     */
    public static int parseRow(final String s) {
        final int length = s.length();
        for (int i = 0; i < length; ++i) {
            final char char1 = s.charAt(i);
            if (char1 < '0' || char1 > '9') {
                return -1;
            }
        }
        return OZ.parseIntLenient(s);
    }

    /**
     * Removes '$' on both sides of the ':' and requires each side to parse as a column from 1 to
     * 16383. "$A:$C" gives 1 and 3, so the result is true; text without ':' gives false.
     */
    public static boolean isValidColumnRange(final String s) {
        final int index = s.indexOf(58);
        if (index == -1) {
            return false;
        }
        final int parseColumn = parseColumn(OZ.replaceText(s.substring(0, index), "$", ""));
        final int parseColumn2 = parseColumn(OZ.replaceText(s.substring(index + 1, s.length()), "$", ""));
        return 1 <= parseColumn && parseColumn <= 16383 && 1 <= parseColumn2 && parseColumn2 <= 16383;
    }

    /**
     * The same check for row references, each side bounded to 1..1048575.
     */
    public static boolean isValidRowRange(final String s) {
        final int index = s.indexOf(58);
        if (index == -1) {
            return false;
        }
        final int row = parseRow(OZ.replaceText(s.substring(0, index), "$", ""));
        final int row2 = parseRow(OZ.replaceText(s.substring(index + 1, s.length()), "$", ""));
        return 1 <= row && row <= 1048575 && 1 <= row2 && row2 <= 1048575;
    }

    public static boolean isSpace(final char c) {
        boolean b = false;
        if (c == ' ') {
            b = true;
        }
        return b;
    }

    /**
     * Blends two hex colors by adding their channels. A percent over 100, or a null or empty
     * color, gives white "FFFFFF". The factor is 1 - n/100, so 25 gives 0.75. Mode 0 adds the
     * channels unscaled. Modes 1 and 2 scale the red or green channel of both colors. Mode 3
     * scales the first color's blue and every channel of the second. Mode 4 scales every channel
     * of both. Other modes give toHexColor(0), which is "000000". The result is toHexColor's text
     * without the '#'.
     */
    public static String blendColors(final String s, final String s2, float n, final int n2) {
        if (n > 100.0f) {
            return "FFFFFF";
        }
        if (OZ.isNullOrEmptyText(s) || OZ.isNullOrEmptyText(s2)) {
            return "FFFFFF";
        }
        final String replace = "";
        final String s3 = s;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        final String s4 = s2;
        int n7 = 0;
        int n8 = 0;
        int n9 = 0;
        int n10 = 0;
        int n11 = 0;
        final double n12 = 1.0 - n * 0.01;
        final int parseHexColor = BaseCanvas.parseHexColor(s3);
        final int parseHexColor2 = BaseCanvas.parseHexColor(s4);
        switch (n2) {
            default: {
                return OZ.replaceText(toHexColor(n11), "#", "");
            }
            case 0: {
                n10 = ((parseHexColor & 0xFF0000) >> 16);
                n4 = ((parseHexColor & 0xFF00) >> 8);
                n3 = (parseHexColor & 0xFF);
                OZ.rgb(n10, n4, n3);
                n11 = OZ.rgb(n10 + ((parseHexColor2 & 0xFF0000) >> 16), n4 + ((parseHexColor2 & 0xFF00) >> 8), n3 + (parseHexColor2 & 0xFF));
                return OZ.replaceText(toHexColor(n11), "#", "");
            }
            case 1: {
                n = (float)n12;
                n10 = (int)(n * ((parseHexColor & 0xFF0000) >> 16));
                n4 = ((parseHexColor & 0xFF00) >> 8);
                n3 = (parseHexColor & 0xFF);
                OZ.rgb(n10, n4, n3);
                n11 = OZ.rgb((int)(n * ((parseHexColor2 & 0xFF0000) >> 16)) + n10, ((parseHexColor2 & 0xFF00) >> 8) + n4, (parseHexColor2 & 0xFF) + n3);
                return OZ.replaceText(toHexColor(n11), "#", "");
            }
            case 2: {
                final float n13 = (float)n12;
                n10 = ((parseHexColor & 0xFF0000) >> 16);
                n4 = (int)(n13 * ((parseHexColor & 0xFF00) >> 8));
                n3 = (parseHexColor & 0xFF);
                OZ.rgb(n10, n4, n3);
                n11 = OZ.rgb(n10 + ((parseHexColor2 & 0xFF0000) >> 16), (int)(n13 * ((parseHexColor2 & 0xFF00) >> 8)) + n4, (parseHexColor2 & 0xFF) + n3);
                return OZ.replaceText(toHexColor(n11), "#", "");
            }
            case 3: {
                final float n14 = (float)n12;
                n10 = ((parseHexColor & 0xFF0000) >> 16);
                n4 = ((parseHexColor & 0xFF00) >> 8);
                n3 = (int)(n14 * (parseHexColor & 0xFF));
                OZ.rgb(n10, n4, n3);
                n11 = OZ.rgb(n10 + (int)(n14 * ((parseHexColor2 & 0xFF0000) >> 16)), n4 + (int)(n14 * ((parseHexColor2 & 0xFF00) >> 8)), n3 + (int)(n14 * (parseHexColor2 & 0xFF)));
                return OZ.replaceText(toHexColor(n11), "#", "");
            }
            case 4: {
                final float n15 = (float)n12;
                final int n16 = (int)(n15 * ((parseHexColor & 0xFF0000) >> 16));
                n6 = (int)(n15 * ((parseHexColor & 0xFF00) >> 8));
                n5 = (int)(n15 * (parseHexColor & 0xFF));
                OZ.rgb(n16, n6, n5);
                final int n17 = n16 + (int)(n15 * ((parseHexColor2 & 0xFF0000) >> 16));
                n9 = (int)(n15 * ((parseHexColor2 & 0xFF00) >> 8));
                n7 = (int)(n15 * (parseHexColor2 & 0xFF));
                n11 = OZ.rgb(n17, n6 + n9, n5 + n7);
                return OZ.replaceText(toHexColor(n11), "#", "");
            }
        }
    }

    public static String toHexColor(final int n) {
        return toHexString(n, false);
    }

    /**
     * Passing b as true drops the '#'. Each channel is lower-case hex padded to two digits, so red
     * 10, green 255 and blue 0 give "#0aff00". toRgbHex differs: it gives upper case with no '#'.
     */
    public static String toHexString(final int n, final boolean b) {
        String s = "#";
        if (b) {
            s = "";
        }
        final int red = OZ.red(n);
        String s2;
        if ((s2 = String.format("%x", red)).length() < 2) {
            s2 = "0" + s2;
        }
        String string = s + s2;
        final int green = OZ.green(n);
        String s3;
        if ((s3 = String.format("%x", green)).length() < 2) {
            s3 = "0" + s3;
        }
        final String string2 = string + s3;
        final int blue = OZ.blue(n);
        String s4;
        if ((s4 = String.format("%x", blue)).length() < 2) {
            s4 = "0" + s4;
        }
        string = string2 + s4;
        return string;
    }

    /**
     * Clamps to 50..200: 30 becomes 50, 250 becomes 200, and values in between are unchanged.
     */
    public static int clampPercent(final int n) {
        int n2 = n;
        if (n < 50) {
            n2 = 50;
        }
        int n3 = n2;
        if (n2 > 200) {
            n3 = 200;
        }
        return n3;
    }

    /**
     * Swaps red and blue into a 0x00BBGGRR int: red 0x12, green 0x34 and blue 0x56 give 0x563412.
     */
    public static int toBgr(final int n) {
        return 0x0 | ((OZ.blue(n) & 0xFF) << 16) | ((OZ.green(n) & 0xFF) << 8) | ((OZ.red(n) & 0xFF) << 0);
    }

    /** Script class of a character: 0 white space, 1 ASCII, 2 Hangul or CJK, 3 any other. */
    public static int getCharType(final char c) {
        if (Character.isWhitespace(c)) {
            return 0;
        }
        if (c < 0x80) {
            return 1;
        }
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        if (block == Character.UnicodeBlock.HANGUL_SYLLABLES || block == Character.UnicodeBlock.HANGUL_JAMO
                || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return 2;
        }
        return 3;
    }

    /**
     * 0.0138... is 1/72, with 72 points to the inch, so 144 points is 2 inches.
     */
    public static double pointsToInches(final double n) {
        return n * 0.013888888888888888;
    }

    public static String nextRelId() {
        return "rId" + NumberUtil.intToString(ExportUtil.rIdCounter++);
    }

    /**
     * Image numbers start at 1, so the first path is "../media/image1.png", and each call adds
     * one.
     */
    public static String nextImagePath() {
        return "../media/image" + NumberUtil.intToString(ExportUtil.imageCounter++) + ".png";
    }

    public static String toRgbHex(final int n) {
        return String.format("%02X%02X%02X", OZ.red(n), OZ.green(n), OZ.blue(n));
    }

    static {
        ExportUtil.counter = 1;
        // Indexed by i + 1 for the i-th letter counted from the right, so the weights used are 1,
        // 26 and 676; parseColumn never reads index 0.
        ExportUtil.columnWeights = new int[] { 0, 1, 26, 676 };
    }
}
