package oz.export.pdf;

/**
 * Number, string and name formatting for the tokens of a PDF file.
 */
public class PdfUtil {

    private PdfUtil() {
    }

    public static String intToString(int value) {
        return Integer.toString(value);
    }

    public static String formatInt(int value) {
        return Integer.toString(value);
    }

    /**
     * PDF has no exponent notation, so the value is written in plain decimal with at most five
     * fraction digits and no trailing zeros; for example 0.5 gives "0.5", 2.0 gives "2" and
     * 1.0E-7 gives "0".
     */
    public static String doubleToString(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        long scaled = Math.round(Math.abs(value) * 100000.0);
        if (scaled == 0) {
            return "0";
        }
        StringBuilder sb = new StringBuilder(16);
        if (value < 0) {
            sb.append('-');
        }
        sb.append(scaled / 100000);
        long fraction = scaled % 100000;
        if (fraction != 0) {
            String digits = Long.toString(fraction + 100000).substring(1);
            int end = digits.length();
            while (digits.charAt(end - 1) == '0') {
                end--;
            }
            sb.append('.').append(digits, 0, end);
        }
        return sb.toString();
    }

    public static String formatNumber(double value) {
        return doubleToString(value);
    }

    /**
     * Escapes the bytes for a literal string: backslash, both parentheses and the line break
     * characters get a backslash escape. The result holds one char per byte (0..255) and has no
     * enclosing parentheses.
     */
    public static String escapeString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length + 8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            switch (b) {
            case '(':
            case ')':
            case '\\':
                sb.append('\\').append((char) b);
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\n':
                sb.append("\\n");
                break;
            default:
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    public static String escapeString(String text) {
        if (text == null) {
            return "";
        }
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        return escapeString(bytes);
    }

    /**
     * Escapes a name token (without the leading slash): characters outside '!'..'~' and the
     * delimiters are written as #xx of their UTF-8 bytes.
     */
    public static String escapeName(String name) {
        if (name == null) {
            return "";
        }
        byte[] bytes;
        try {
            bytes = name.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = name.getBytes();
        }
        StringBuilder sb = new StringBuilder(bytes.length + 8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if (b < 0x21 || b > 0x7e || "#()<>[]{}/%".indexOf(b) >= 0) {
                sb.append('#');
                sb.append(Character.toUpperCase(Character.forDigit(b >> 4, 16)));
                sb.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    /**
     * A PDF text string: the UTF-16BE byte order mark followed by the UTF-16BE code units.
     */
    public static byte[] toUnicodeBytes(String text) {
        if (text == null) {
            text = "";
        }
        byte[] bytes = new byte[2 + text.length() * 2];
        bytes[0] = (byte) 0xfe;
        bytes[1] = (byte) 0xff;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            bytes[2 + i * 2] = (byte) (c >> 8);
            bytes[3 + i * 2] = (byte) c;
        }
        return bytes;
    }

    /**
     * Whether a registered font entry serves the asked style: the bold and italic bits must be
     * the same.
     */
    public static boolean fontStyleMatches(String fontName, int metrics, int style, boolean embedded, EmbeddedFont descriptor, int fontFlags) {
        return (metrics & 3) == (style & 3);
    }
}
