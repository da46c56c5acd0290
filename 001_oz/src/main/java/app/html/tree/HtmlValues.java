/*
 * Converts between HTML attribute or CSS text and the numeric codes and units used by the tree:
 * colours, lengths, and the table frame, rules and alignment keywords. Parsers and name functions
 * come in pairs, so a code from parseFrame, parseRules, parseTextAlign or parseVerticalAlign maps
 * back to its keyword. sizeKind picks the column type that formatLength expects. Absolute lengths
 * come back in points, with one pixel taken as three quarters of a point. Colour names resolve
 * through a fixed table of sixteen names plus transparent, both when reading and when writing.
 */
package app.html.tree;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.OZ;
import app.core.StringMap;

public class HtmlValues {
    /** compatibility option html_widespace_51: white space in html text laid out as in 5.1 */
    public static boolean wideSpace51;
    /**
     * Only sets the flag; nothing in this class resets it.
     */
    public static void useWideSpace51() { wideSpace51 = true; }

    /**
     * Reads digits most significant first, in either case, so "ff" is 15*16 + 15 = 255. A
     * character that is not a hex digit adds nothing but still counts as a position. An empty
     * string gives 0.
     */
    public static int parseHex(final String n) {
        int i = 0;
        int acc = 0;
        final String ns = n.toLowerCase();
        while (i < ns.length()) {
            int j = 0;
            while (j < HtmlValues.hexCodes.length()) {
                if (ns.charAt(i) == HtmlValues.hexCodes.charAt(j)) {
                    acc += (int)(Math.pow(16.0, ns.length() - i - 1) * j);
                    break;
                }
                ++j;
            }
            ++i;
        }
        return acc;
    }

    private static String toHexByte(int r) {
        return HtmlValues.toHexPadded(r, 2);
    }
    
    /**
     * Builds lowercase digits from the lowest up, then left-pads with '0' to width. So 10 gives
     * "0a", and 0 gives "00" because the loop never runs.
     */
    private static String toHexPadded(int col, int width) {
        String acc = "";
        int iColor = col;
        while (iColor > 0) {
            final int hi = iColor % 16;
            acc = HtmlValues.hexCodes.charAt(hi) + acc;
            iColor /= 16;
        }
        if (acc.length() < width) {
            for (int i = acc.length(); i < width; ++i) {
                acc = HtmlValues.hexCodes.charAt(0) + acc;
            }
        }
        return acc;
    }
    
    private static StringMap buildColorNames() {
        final StringMap m = new StringMap();
        m.put("BLACK", "#000000");
        m.put("GREEN", "#008000");
        m.put("SILVER", "#C0C0C0");
        m.put("LIME", "#00FF00");
        m.put("GRAY", "#808080");
        m.put("OLIVE", "#808000");
        m.put("WHITE", "#FFFFFF");
        m.put("YELLOW", "#FFFF00");
        m.put("MAROON", "#800000");
        m.put("NAVY", "#000080");
        m.put("RED", "#FF0000");
        m.put("BLUE", "#0000FF");
        m.put("PURPLE", "#800080");
        m.put("TEAL", "#008080");
        m.put("FUCHSIA", "#FF00FF");
        m.put("AQUA", "#00FFFF");
        m.put("TRANSPARENT", "transparent");
        return m;
    }
    
    /**
     * Looks the name up in the table regardless of case. An unknown value such as "#336699" is
     * returned as given.
     */
    public static String resolveColor(final String name) {
        final String s = name.toUpperCase();
        if (HtmlValues.colorNames.containsKey(s)) {
            return (String)HtmlValues.colorNames.get(s);
        }
        return name;
    }
    
    /**
     * Transparent is drawn as white. Anything that fails the six-hex-digit pattern gives black,
     * since every component stays 0.
     */
    public static int parseColor(final String color) {
        final String c = HtmlValues.resolveColor(color);
        if (c.equals("transparent")) {
            return OZ.rgb(255, 255, 255);
        }
        int red = 0;
        int green = 0;
        int blue = 0;
        // matches() needs the whole string to fit, so surrounding spaces or a short form like
        // "#fff" fail. The trailing lookahead holds at any position and adds no restriction.
        final Matcher m = HtmlValues.hexValue.matcher(c);
        if (m.matches()) {
            String rgb = m.group();
            if (rgb.startsWith("#")) {
                rgb = OZ.substringFrom(rgb, 1);
            }
            red = HtmlValues.parseHex(OZ.safeSubstring(rgb, 0, 2));
            green = HtmlValues.parseHex(OZ.safeSubstring(rgb, 2, 2));
            blue = HtmlValues.parseHex(OZ.safeSubstring(rgb, 4, 2));
        }
        return OZ.rgb(red, green, blue);
    }
    
    public static boolean isColor(final String color) {
        final String c = HtmlValues.resolveColor(color);
        if (c.equals("transparent")) {
            return true;
        }
        final Matcher m = HtmlValues.hexValue.matcher(c);
        if (m.matches()) {
            return true;
        }
        return false;
    }
    
    /**
     * Uppercases before comparing because the table holds uppercase hex. With no match the input
     * comes back unchanged, lowercase included.
     */
    private static String nameOfColor(final String hex) {
        final String h = hex.toUpperCase();
        for (final String key : (Set<String>)HtmlValues.colorNames.keySet()) {
            final String hk = (String)HtmlValues.colorNames.get(key);
            if (hk.equals(h)) {
                return key;
            }
        }
        return hex;
    }
    
    /**
     * Example: a colour whose red, green and blue parts are 255, 0, 0 becomes "#ff0000", which
     * nameOfColor turns into "RED". A colour outside the table keeps its lowercase "#rrggbb" form.
     */
    public static String toHexColor(final int col) {
        final String r = "#" + toHexByte(OZ.red(col));
        final String g = r + toHexByte(OZ.green(col));
        final String b = g + toHexByte(OZ.blue(col));
        return nameOfColor(b);
    }
    
    /**
     * Prints a whole number without a decimal point when the value is less than 0.001 above its
     * truncation. So 3.0004 gives "3" and 2.5 gives "2.5".
     */
    public static String formatNumber(final double n) {
        if (Math.abs(n - (int)n) < 0.001) {
            return String.valueOf((int)n);
        }
        return String.valueOf(n);
    }
    
    /**
     * colType uses sizeKind's codes: 0 relative ("*"), 2 absolute, 3 percent. Any other code,
     * including 1 for auto, gives "". The 4/3 factor undoes the 0.75 applied when parsing, so 9
     * points gives "12" and, with type 0, "12*". Percentages are truncated.
     */
    public static String formatLength(final int colType, final double value) {
        switch (colType) {
            case 0: {
                return String.valueOf(Math.round(value * 1.3333333333333333)) + "*";
            }
            case 3: {
                return String.valueOf((int)value) + "%";
            }
            case 2: {
                return String.valueOf(Math.round(value * 1.3333333333333333));
            }
            default: {
                return "";
            }
        }
    }
    
    public static String rulesName(final int rules) {
        switch (rules) {
            case 2: {
                return "cols";
            }
            case 1: {
                return "none";
            }
            case 3: {
                return "rows";
            }
            case 4: {
                return "groups";
            }
            case 5: {
                return "all";
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * The named codes combine bits lhs 1, above 2, rhs 4 and below 8. So vsides 5 is lhs plus rhs,
     * hsides 10 is above plus below, and border 15 is all four. Unknown codes give "".
     */
    public static String frameName(final int frame) {
        switch (frame) {
            case 2: {
                return "above";
            }
            case 4: {
                return "rhs";
            }
            case 8: {
                return "below";
            }
            case 0: {
                return "void";
            }
            case 1: {
                return "lhs";
            }
            case 5: {
                return "vsides";
            }
            case 10: {
                return "hsides";
            }
            case 15: {
                return "border";
            }
            case 61455: {
                return "box";
            }
            default: {
                return "";
            }
        }
    }
    
    public static String textAlignName(final int a) {
        switch (a) {
            case 0: {
                return "center";
            }
            case 1: {
                return "left";
            }
            case 2: {
                return "right";
            }
            case 4: {
                return "justify";
            }
            default: {
                return "";
            }
        }
    }
    
    public static String verticalAlignName(final int a) {
        switch (a) {
            case 0: {
                return "middle";
            }
            case 1: {
                return "top";
            }
            case 2: {
                return "bottom";
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * Case-insensitive. Unknown values give -1, whereas parseVerticalAlign falls back to middle
     * (0).
     */
    public static int parseTextAlign(final String value) {
        final String v = value.toLowerCase();
        if (v.equals("left")) {
            return 1;
        }
        if (v.equals("right")) {
            return 2;
        }
        if (v.equals("center")) {
            return 0;
        }
        if (v.equals("justify")) {
            return 4;
        }
        return -1;
    }
    
    public static int parseVerticalAlign(final String value) {
        final String v = value.toLowerCase();
        if (v.equals("top")) {
            return 1;
        }
        if (v.equals("middle")) {
            return 0;
        }
        if (v.equals("bottom")) {
            return 2;
        }
        return 0;
    }
    
    /**
     * Case-sensitive; null or an unknown value gives 0, which rulesName turns into "".
     */
    public static int parseRules(final String value) {
        if (value != null) {
            if (value.equals("all")) {
                return 5;
            }
            if (value.equals("none")) {
                return 1;
            }
            if (value.equals("cols")) {
                return 2;
            }
            if (value.equals("rows")) {
                return 3;
            }
            if (value.equals("groups")) {
                return 4;
            }
        }
        return 0;
    }
    
    /**
     * Case-sensitive; null or an unknown value gives 15790095, a code that frameName has no name
     * for.
     */
    public static int parseFrame(final String value) {
        if (value != null) {
            if (value.equals("void")) {
                return 0;
            }
            if (value.equals("above")) {
                return 2;
            }
            if (value.equals("below")) {
                return 8;
            }
            if (value.equals("border")) {
                return 15;
            }
            if (value.equals("box")) {
                return 61455;
            }
            if (value.equals("lhs")) {
                return 1;
            }
            if (value.equals("rhs")) {
                return 4;
            }
            if (value.equals("hsides")) {
                return 10;
            }
            if (value.equals("vsides")) {
                return 5;
            }
        }
        return 15790095;
    }
    
    /**
     * value must be non-empty. A trailing % returns the bare number ("50%" gives 50), and a
     * trailing * returns three quarters of it. Anything else is read as a length in points.
     */
    public static double parseLength(final String value) {
        switch (value.charAt(value.length() - 1)) {
            case '%': {
                return OZ.parseDoubleLenient(OZ.safeSubstring(value, 0, value.length() - 1));
            }
            case '*': {
                return OZ.parseDoubleLenient(OZ.safeSubstring(value, 0, value.length() - 1)) * 0.75;
            }
            default: {
                return HtmlValues.parsePoints(value);
            }
        }
    }
    
    public static double parsePoints(final String value) {
        return HtmlValues.parseLengthValue(value, false);
    }
    
    /**
     * Converts to points: pt as is, px and unitless numbers times 0.75, cm times 72/2.54, in times
     * 72. So "12px" gives 9.0 and "2in" gives 144.0. A percentage gives 0. Without allowFractional
     * the number goes through the lenient int parser.
     */
    public static double parseLengthValue(final String value, final boolean allowFractional) {
        final String v = OZ.trim2(value);
        if (v.length() > 2 && OZ.compareIgnoreCase(v.substring(v.length() - 2, v.length()), "pt") == 0) {
            return HtmlValues.parseNumber(allowFractional, v, 2);
        }
        if (v.length() > 2 && OZ.compareIgnoreCase(v.substring(v.length() - 2, v.length()), "px") == 0) {
            return HtmlValues.parseNumber(allowFractional, v, 2) * 0.75;
        }
        if (v.length() > 2 && OZ.compareIgnoreCase(v.substring(v.length() - 2, v.length()), "cm") == 0) {
            return HtmlValues.parseNumber(allowFractional, v, 2) * 28.346456692913385;
        }
        if (v.length() > 2 && OZ.compareIgnoreCase(v.substring(v.length() - 2, v.length()), "in") == 0) {
            return HtmlValues.parseNumber(allowFractional, v, 2) * 72.0;
        }
        if (v.length() > 1 && OZ.compareIgnoreCase(v.substring(v.length() - 1, v.length()), "%") == 0) {
            return 0.0;
        }
        return HtmlValues.parseNumber(allowFractional, v, 0) * 0.75;
    }
    
    /**
     * Strips unitCharacters from the end before parsing; callers check first that the string is
     * longer than the unit.
     */
    public static double parseNumber(final boolean doubleValue, final String value, final int unitCharacters) {
        if (!doubleValue) {
            return OZ.parseIntLenient(value.substring(0, value.length() - unitCharacters));
        }
        return OZ.parseDoubleLenient(value.substring(0, value.length() - unitCharacters));
    }
    
    /**
     * isNullOrEmpty input or "auto" in any case gives 1, a trailing % gives 3, a trailing * gives
     * 0, and anything else gives 2; these are the column types that formatLength takes.
     */
    public static int sizeKind(final String val) {
        if (OZ.isNullOrEmpty(val) || OZ.equalsIgnoreCase(val, "auto")) {
            return 1;
        }
        final String lastChar = OZ.substringFrom(val, val.length() - 1);
        if (lastChar.equals("%")) {
            return 3;
        }
        if (lastChar.equals("*")) {
            return 0;
        }
        return 2;
    }
    
    private static final String hexCodes = "0123456789abcdef";
    private static final StringMap colorNames;
    private static final Pattern hexValue;
    
    static {
        colorNames = buildColorNames();
        hexValue = Pattern.compile("\\#?[0-9A-Fa-f]{6}(?=\\s*)");
    }
}
