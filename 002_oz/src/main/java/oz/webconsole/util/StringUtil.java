/*
 * Static string helpers for the web console: splitting and joining, parsing numbers and flags with
 * fallbacks, hex decoding, name checks, and cutting text by EUC-KR byte positions. Each method
 * works on its arguments alone, with no shared state.
 */
package oz.webconsole.util;

import java.util.ArrayList;

import oz.webconsole.exception.WebConsoleException;

public class StringUtil {
    public StringUtil() {
    }


    public static boolean isEmpty(String s) {
        if (null == s || s.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Joins the elements from index pos to the end: ({"a","b","c"}, ",", 1) gives "b,c", and a pos
     * at or past the length gives an empty result.
     */
    public static String join(String[] ids, String deli, int pos) {
        StringBuilder buffer = new StringBuilder();
        int length = ids.length;
        for (int i = pos; i < length; ++i) {
            if (i > pos) {
                buffer.append(deli);
            }
            buffer.append(ids[i]);
        }
        return buffer.toString();
    }

    public static String stripComment(String s) {
        if (isEmpty(s)) {
            return s;
        }

        // Only n > 0 cuts, so a "//" at index 0 is left in place, while "a//b" gives "a".
        int n = s.indexOf("//");
        if (n > 0) {
            return s.substring(0, n);
        }

        return s;
    }

    /**
     * An empty delimiter gives an empty array, and a one-char delimiter goes to splitByChar, so
     * empty input yields {""} only for longer delimiters.
     */
    public static String[] split(String s, String delimeter) {
        if (s == null) {
            return new String[0];
        }
        if (delimeter.length() < 1) {
            return new String[0];
        }
        if (delimeter.length() < 2) {
            return splitByChar(delimeter.charAt(0), s);
        }

        ArrayList<String> list = new ArrayList<String>();

        if (s.length() < 1) {
            return new String[] { "" };
        }

        int i1 = 0;
        for (int i2 = s.indexOf(delimeter, i1); i2 > -1; i2 = s.indexOf(delimeter, i1)) {
            String pice = s.substring(i1, i2);
            list.add(pice);
            i1 = i2 + delimeter.length();
        }

        // i1 never passes the length, so the last piece is always added, even when empty:
        // ("a::b::", "::") gives {"a","b",""}.
        if (i1 <= s.length()) {
            String lastPice = s.substring(i1, s.length());
            list.add(lastPice);
        }

        return list.toArray(new String[0]);
    }

    public static String[] splitByChar(int delimeter, String s) {

        ArrayList<String> list = new ArrayList<String>();

        // Unlike split with a longer delimiter, empty input gives no elements; ("a,,b", ',') keeps
        // the empty middle piece.
        if (s.length() < 1) {
            return new String[0];
        }

        int i1 = 0;
        for (int i2 = s.indexOf(delimeter, i1); i2 > -1; i2 = s.indexOf(delimeter, i1)) {
            String pice = s.substring(i1, i2);
            list.add(pice);
            i1 = i2 + 1;
        }

        if (i1 <= s.length()) {
            String lastPice = s.substring(i1, s.length());
            list.add(lastPice);
        }

        return list.toArray(new String[0]);
    }

    /**
     * Expects an even number of hex digits, since an odd length throws on the last pair. A non-hex
     * char is not rejected: Character.digit returns -1 for it and that value enters the sum.
     * "0aFf" gives {10, -1}.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {
            data[i / 2] =
                    (byte)((Character.digit(hexString.charAt(i), 16) << 4) +
                            Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Null, empty or unparseable input, such as "12x" or a value beyond int range, gives 0.
     */
    public static int parseIntOrZero(String sVal) {
        int rVal = 0;
        if (isEmpty(sVal)) {
            return rVal;
        }
        try {
            rVal = Integer.parseInt(sVal);
        } catch (Exception ex) {
        }

        return rVal;
    }

    /** Only "true" (any case) is true; null is false. */
    public static boolean parseBoolean(String sVal) {
        return "true".equalsIgnoreCase(sVal);
    }

    public static int parseIntOrDefault(String sVal, int defaultValue) {
        if (isEmpty(sVal)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(sVal);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Only null or empty takes the default; any other text that is not "true" gives false, so
     * ("yes", true) returns false.
     */
    public static boolean parseBooleanOrDefault(String sVal, boolean defaultValue) {
        if (isEmpty(sVal)) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(sVal);
    }

    public static String lastPathSegment(String path) {
        String sResult = "";
        // Because the test is pos > 0, a path whose only slash is at the start is returned whole:
        // "/abc" gives "/abc", "a/b" gives "b", and "a/" gives an empty string.
        int pos = path.lastIndexOf("/");
        if (pos > 0) {
            sResult = path.substring(pos + 1);
        } else {
            sResult = path;
        }
        return sResult;
    }

    public static String validateName(String n, String dn_label, String type	, int ReturnCodeNull
            , int ReturnCodeEmpty, int ReturnCodeReserved)
            throws WebConsoleException {


        if ( n == null )
            throw new WebConsoleException(ReturnCodeNull, dn_label + ": " + type + " name is null");
        // The checks run on the trimmed name, and the trimmed form is what is returned.
        n = n.trim();

        if  ( n.length() == 0 )
            throw new WebConsoleException(ReturnCodeEmpty, dn_label + ": " + type + " name is empty");

        // Scanning from the end reports the last reserved character, so "a:b@c" fails on '@'.
        for ( int i = n.length() - 1;  i >= 0 ;  i--) {
            switch ( n.charAt(i) ) {
                case '@':
                case '\\':
                case '/':
                case '\"':
                case '*':
                case '|':
                case '?':
                case '<':
                case '>':
                case ':':
                case ';':
                case '\t':
                    throw new WebConsoleException(ReturnCodeReserved, "Reserved character is used: '"
                            + n.charAt(i) + "'\n following characters are reserved characters: \n   '\\', '/', '\"', '*', ';', ':', '<', '>', '|', '?', '@', '\t'" );
            }
        }
        return n;
    }
    /**
     * @param text 입력 SOURCE 문자열
     * @param pos 은 시작 위치
     * @param size 은 추출할 길이를 말한다.
     */
    public static String substringByBytes (String text, int pos, int size) {
        // pos and size are byte counts in EUC-KR, where a byte outside 0..127 starts a two-byte
        // character; startPos and endPos count characters.
        int startPos = 0;
        int endPos = 0;
        try {
            byte b[] = text.getBytes("EUC-KR"); // start와 size를 byte만큼 적용 하도록 한다.
            int l = b.length;
            // Converts the byte offset pos to a character index: for "가나abc" with pos 2, the first
            // Hangul character covers bytes 0 and 1, so startPos ends at 1.
            for (int i = 0; i < l && pos > i; i++) {
                byte cur = b[i];
                if (0 <= cur && cur <= 127) //7bit
                    startPos++;
                else //나머지
                {
                    startPos++;
                    i++;
                }
            }

            endPos = startPos;
            // startByte re-measures the prefix, so a pos that falls inside a two-byte character
            // moves up to that character's end.
            int startByte = text.substring(0, startPos).getBytes("EUC-KR").length;

            int end = startByte + size;
            // This loop indexes b by startByte, the byte offset of the character at startPos.
            for (int i = startByte; i < end; i++) {
                byte cur = b[i];
                if (0 <= cur && cur <= 127) // 7bit
                {
                    endPos ++;
                }else {
                    // A two-byte character that starts before end is taken whole: size 3 from byte
                    // 2 of "가나abc" counts "나" and "a", giving "나a".
                    endPos ++;      // 나머지
                    i++;
                }
            }

        } catch(Exception ex) {
            //ignore
        }
        // If the byte scan runs past the end of b, the exception is ignored and the characters
        // counted so far are returned.
        return text.substring(startPos, endPos);

    }

}
