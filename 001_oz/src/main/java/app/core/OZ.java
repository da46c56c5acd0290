package app.core;

import common.io.resource.ResourceHandle;
import common.io.StreamException;
import common.io.ExposedByteArrayOutputStream;
import common.io.vfs.VirtualFileInputStream;

import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import oz.api.OZReportAPI;
import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;
import oz.util.Base64Encoder2;
import oz.util.ResourceLoader;
import oz.viewer.form.ViewerUtil;

import ozc.org.mozilla.javascript.NativeArray;
import ozc.org.mozilla.javascript.NativeJavaObject;
import ozc.org.mozilla.javascript.ScriptRuntime;
import ozc.org.mozilla.javascript.Undefined;

public class OZ {

    public static final Object lock = new Object();

    public static Class loadClass(String name) {
        Class returnClass = null;
        try {
            returnClass = Class.forName(name);
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
        return returnClass;
    }

    public static String sqlTypeName(int i) {
        switch (i) {
            case -112:
                return "STRING";
            case -7:
                return "BIT";
            case -6:
                return "TINYINT";
            case 5:
                return "SMALLINT";
            case 4:
                return "INTEGER";
            case -5:
                return "BIGINT";
            case 6:
                return "FLOAT";
            case 7:
                return "REAL";
            case 8:
                return "DOUBLE";
            case 2:
                return "NUMERIC";
            case 3:
                return "DECIMAL";
            case 1:
                return "CHAR";
            case 12:
                return "VARCHAR";
            case -1:
                return "LONGVARCHAR";
            case 91:
                return "DATE";
            case 92:
                return "TIME";
            case 93:
                return "TIMESTAMP";
            case -2:
                return "BINARY";
            case -3:
                return "VARBINARY";
            case -4:
                return "LONGVARBINARY";
            case 2004:
                return "BLOB";
            case 2005:
                return "CLOB";
        }
        return "UNKNOWN";
    }

    public static int sqlTypeCode(String sqltypename) {
        if (compareIgnoreCase(sqltypename, "VARCHAR") == 0) {
            return 12;
        } else if (compareIgnoreCase(sqltypename, "TINYINT") == 0) {
            return -6;
        } else if (compareIgnoreCase(sqltypename, "SMALLINT") == 0) {
            return 5;
        } else if (compareIgnoreCase(sqltypename, "BIGINT") == 0) {
            return -5;
        } else if (compareIgnoreCase(sqltypename, "INTEGER") == 0) {
            return 4;
        } else if (compareIgnoreCase(sqltypename, "REAL") == 0) {
            return 7;
        } else if (compareIgnoreCase(sqltypename, "FLOAT") == 0) {
            return 6;
        } else if (compareIgnoreCase(sqltypename, "DOUBLE") == 0) {
            return 8;
        } else if (compareIgnoreCase(sqltypename, "BIT") == 0) {
            return -7;
        } else if (compareIgnoreCase(sqltypename, "CHAR") == 0) {
            return 1;
        } else if (compareIgnoreCase(sqltypename, "LONGVARCHAR") == 0) {
            return -1;
        } else if (compareIgnoreCase(sqltypename, "REAL") == 0) {
            return 7;
        } else if (compareIgnoreCase(sqltypename, "BINARY") == 0) {
            return -2;
        } else if (compareIgnoreCase(sqltypename, "VARBINARY") == 0) {
            return -3;
        } else if (compareIgnoreCase(sqltypename, "LONGVARBINARY") == 0) {
            return -4;
        } else if (compareIgnoreCase(sqltypename, "NUMERIC") == 0) {
            return 2;
        } else if (compareIgnoreCase(sqltypename, "DECIMAL") == 0) {
            return 3;
        } else if (compareIgnoreCase(sqltypename, "DATE") == 0) {
            return 91;
        } else if (compareIgnoreCase(sqltypename, "TIME") == 0) {
            return 92;
        } else if (compareIgnoreCase(sqltypename, "TIMESTAMP") == 0) {
            return 93;
        } else if (compareIgnoreCase(sqltypename, "STRING") == 0) {
            return -112;
        } else if (compareIgnoreCase(sqltypename, "CLOB") == 0) {
            return 2005;
        } else if (compareIgnoreCase(sqltypename, "BLOB") == 0) {
            return 2004;
        }
        return 12;
    }

    public static boolean isNativeArray(Object o) {
        if (o instanceof NativeArray) {
            return true;
        }
        return false;
    }

    public static boolean isStringLike(Object o) {
        if (o instanceof String || (o != null && o.getClass().getName().equals("ozc.org.mozilla.javascript.NativeString"))) {
            return true;
        }
        return false;
    }

    public static String stringOrDefault(Object o, String defaultVal) {
        String rtn = "";
        if (!isStringLike(o)) {
            return defaultVal;
        }
        if (o == null) {
            return defaultVal;
        }
        return o.toString();
    }

    public static Object selectSecond(Object first, Object second) {
        return second;
    }

    public static final void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    public static final void printTrace() {
        printTrace("", false);
    }

    public static final void printTrace(String s) {
        printTrace(s, false);
    }

    public static final void printTrace(String s, boolean _throw) {
        try {
            throw new Error(s);
        } catch (Error err) {
            if (_throw) {
                throw err;
            }

            StackTraceElement stack[] = err.getStackTrace();

            StringBuilder errMsg = new StringBuilder();
            StackTraceElement se = stack[2];

            errMsg.append("NOT_YET > ");
            errMsg.append(se.getClassName());  // Class名
            errMsg.append(".");
            errMsg.append(se.getMethodName()); // メソッド名
            errMsg.append("(" + se.getFileName() + ":" + se.getLineNumber() + ")"); // ファイル名,行
            errMsg.append(" ");
            errMsg.append(err.getMessage());  // エラー詳細メッセージ
            debugPrint(errMsg.toString());
        }
    }

    public static void debugPrint(Object s) {
        if (!OZReportAPI.isAPI() && isDebugEnabled()) {
            System.out.println(s != null ? s.toString() : "");
        }
    }

    private static boolean debugEnabled = false;
    private static boolean debugInitialized = false;

    /**
     * デバッグモードON
     *
     * @return true:ON
     */
    public static boolean isDebugEnabled() {
        // 初回のみdebugEnabledにon/off格納
        if (!debugInitialized) {
            debugEnabled = "TRUE".equalsIgnoreCase(System.getProperty("_DEBUG"));
            debugInitialized = true;
        }
        return debugEnabled;
    }

    public static void debugPrintf(String pattern, Object... args) {
        if (!OZReportAPI.isAPI() && isDebugEnabled()) {
            System.out.printf(pattern, args);
        }
    }

    public static boolean isHexDigit(char c) {
        if (c >= '0' && c <= '9') {
            return true;
        }
        if (c >= 'a' && c <= 'f') { //小文字
            return true;
        }
        if (c >= 'A' && c <= 'F') { //大文字
            return true;
        }
        return false;
    }

    public static final void writeFormatted(TextBuilder bb, int index, String fmt, Object... args) {
        String inParam = String.format(fmt, args);
        for (int i = 0; i < inParam.length(); i++) {
            int dstIndex = index + i;
            if (dstIndex >= bb.length()) {
                bb.setLength(dstIndex + 1);
            }
            bb.setCharAt(dstIndex, inParam.charAt(i));
        }
    }

    public static final java.io.ByteArrayInputStream byteStream(byte[] bwb) {
        return trimmedStream(bwb, 0, bwb.length);
    }

    public static final java.io.ByteArrayInputStream trimmedStream(byte[] bwb, int start, int length) {
        // nullを除去
        int nullTrimpHead = countLeadingBytes(bwb, (byte) 0, start);
        int nullTrimpTail = Math.min(countTrailingBytes(bwb, (byte) 0, start + length - 1), length - nullTrimpHead);
        return new java.io.ByteArrayInputStream(bwb, start + nullTrimpHead, length - (nullTrimpHead + nullTrimpTail));
    }

    public static final int countLeadingBytes(byte[] bwb, byte trimptx, int offset) {
        int st_count = 0;
        for (int i = offset; i < bwb.length && bwb[i] == trimptx; i++) {
            st_count++;
        }
        return st_count;
    }

    public static final int countTrailingBytes(byte[] bwb, byte trimptx, int offset) {
        int end_count = 0; //null削除
        int end_Index = offset >= bwb.length ? bwb.length - 1 : offset;
        for (int i = end_Index; i >= 0 && bwb[i] == trimptx; i--) {
            end_count++;
        }
        return end_count;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String left(String s, int len) {
        return safeSubstring(s, 0, len);
    }

    public static String right(String s, int len) {
        int start = s.length() - len;
        return safeSubstring(s, start, len);
    }

    public static void SEND_INFO(String msg) {
        if (msg == null) {
            msg = "";
        }
        AppLog.logInfo(msg);
    }

    public static void SEND_DEBUG(String msg) {
        if (msg == null) {
            msg = "";
        }
        AppLog.logDebug(msg);
    }

    // error
    public static void SEND_ERROR(String msg) {
        if (msg == null) {
            msg = "";
        }
        AppLog.logError(msg);
    }

    public static void logDebug(String msg, Throwable t) {
        if (msg == null) {
            msg = "";
        }
        OZ.SEND_DEBUG("[Debug]" + msg + "\r\n" + OZ.stackTraceToString(t));
    }

    public static void SEND_ERROR(String msg, Throwable t) {
        if (msg == null) {
            msg = "";
        }
        OZ.SEND_ERROR("[Error]" + msg + "\r\n" + OZ.stackTraceToString(t));
    }

    public static String stackTraceToString(Throwable t) {
        if (t == null) {
            return "";
        }
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            java.io.PrintStream ps = new java.io.PrintStream(os);

            t.printStackTrace(ps);
            os.flush();
            return new String(os.toByteArray());
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] duplicate(byte[] src) {
        byte[] dst = new byte[src.length];
        System.arraycopy(src, 0, dst, 0, src.length);
        return dst;
    }

    public static byte[] copyOf(byte[] src, int length) {
        byte[] dst = new byte[length];
        if (src.length < length) {
            System.arraycopy(src, 0, dst, 0, src.length);
        } else {
            System.arraycopy(src, 0, dst, 0, length);
        }
        return dst;
    }

    public static void copyArray(IntList src, int srcPos, IntList dst, int dstPos, int length) {
        System.arraycopy(src.array(), srcPos, dst.array(), dstPos, length);
    }

    public static void fill(boolean[] a, boolean val, int fromIndex, int toIndex) {
        toIndex = fromIndex + toIndex;
        for (int i = fromIndex; i < toIndex; i++) {
            a[i] = val;
        }
    }

    public static void fill(byte[] a, byte val) {
        for (int i = 0; i < a.length; i++) {
            a[i] = val;
        }
    }

    public static void fill(byte[] a, byte val, int fromIndex, int toIndex) {
        toIndex = fromIndex + toIndex;
        for (int i = fromIndex; i < toIndex; i++) {
            a[i] = val;
        }
    }

    public static void fill(short[] a, short val) {
        for (int i = 0; i < a.length; i++) {
            a[i] = val;
        }
    }

    public static void fill(int[] a, int val) {
        for (int i = 0; i < a.length; i++) {
            a[i] = val;
        }
    }

    public static void fill(int[] a, int val, int fromIndex, int toIndex) {
        toIndex = fromIndex + toIndex;
        for (int i = fromIndex; i < toIndex; i++) {
            a[i] = val;
        }
    }

    public static void fill(double[] a, double val, int fromIndex, int toIndex) {
        toIndex = fromIndex + toIndex;
        for (int i = fromIndex; i < toIndex; i++) {
            a[i] = val;
        }
    }

    public static void fill(Object[] a, Object val) {
        for (int i = 0; i < a.length; i++) {
            a[i] = val;
        }
    }

    public static void fill(byte[] a, int val, int fromIndex, int toIndex) {
        toIndex = fromIndex + toIndex;
        for (int i = fromIndex; i < toIndex; i++) {
            a[i] = (byte) val;
        }
    }

    public static int indexOfByte(byte[] a, int val) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == val) {
                return i;
            }
        }
        return -1;
    }

    public static void putStringBytes(byte[] binary, String str) {
        byte[] b = str.getBytes();
        ByteBuffer bb = ByteBuffer.wrap(binary);
        bb.put(b, 0, Math.min(binary.length, b.length));
    }

    public static void writeString(ByteArrayOutputStream bos, String val) {
        try {
            bos.write(val.getBytes());
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    public static String prefixToString(byte[] barray, int len) {
        return new String(barray, 0, len);
    }

    public static String prefixToString(OZByteArray oba, int len) {
        return new String(oba.array(), 0, len);
    }

    public static byte[] toBytes(String val) {
        return val.getBytes();
    }

    public static String decodeRange(byte[] barray, int offset, int len) {
        if (barray == null) {
            return "";
        }
        return new String(barray, offset, len);
    }

    public static String decodeRange(OZByteArray oba, int offset, int len) {
        if (oba == null) {
            return "";
        }
        return new String(oba.array(), offset, len);
    }

    public static String decode(byte[] ba) {
        if (ba == null) {
            return "";
        }
        return new String(ba);
    }

    public static String decodeUntilNul(OZByteArray oba) {
        if (oba == null) {
            return "";
        }
        int ix = oba.indexOf(0);
        if (ix >= 0) {
            return new String(oba.array(), 0, ix);
        }
        return new String(oba.array(), 0, oba.size());
    }

    public static byte[] toUnicodeLittleBytes(String val) {
        try {
            return val.getBytes("UnicodeLittleUnmarked");
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    public static byte[] toUnicodeBytes(String val, boolean littleEndian) {
        try {
            return val.getBytes(littleEndian ? "UnicodeLittleUnmarked" : "UnicodeBigUnmarked");
        } catch (UnsupportedEncodingException e) {
            return new byte[0];
        }
    }

    public static String decodeUnicodeLittle(OZByteArray obarray) {
        if (obarray == null) {
            return "";
        }
        try {
            return new String(obarray.array(), 0, obarray.length(), "UnicodeLittleUnmarked");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String decodeUnicodeLittle(byte[] barray) {
        if (barray == null) {
            return "";
        }
        try {
            return new String(barray, 0, barray.length, "UnicodeLittleUnmarked");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String decodeUnicode(byte[] barray, int len, boolean littleEndian) {
        if (barray == null) {
            return "";
        }
        try {
            return new String(barray, len, barray.length - len, littleEndian ? "UnicodeLittleUnmarked" : "UnicodeBigUnmarked");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String decodeUnicodeLittlePrefix(byte[] barray, int length) {
        try {
            return new String(barray, 0, length, "UnicodeLittleUnmarked");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String readUnicodeLittle(OZByteArray obarray, int len) {
        try {
            len *= 2;
            String s = new String(obarray.array(), obarray.position(), len, "UnicodeLittleUnmarked");
            obarray.setPosition(obarray.position() + len);
            return s;
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static void writeUnicodeLittle(ByteArrayOutputStream bos, String val) {
        writeUnicodeLittleFrom(bos, val, 0);
    }

    public static void writeUnicode(ByteArrayOutputStream bos, String val, boolean littleEndian) {
        writeUnicodeFrom(bos, val, 0, littleEndian);
    }

    public static void writeUnicodeLittleFrom(ByteArrayOutputStream bos, String val, int offset) {
        byte[] re = null;
        try {
            re = val.substring(offset).getBytes("UnicodeLittleUnmarked");
            bos.write(re);
        } catch (UnsupportedEncodingException e) {
            throw new BarcodeException(e);
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    public static void writeUnicodeFrom(ByteArrayOutputStream bos, String val, int offset, boolean littleEndian) {
        byte[] re = null;
        try {
            re = val.substring(offset).getBytes(littleEndian ? "UnicodeLittleUnmarked" : "UnicodeBigUnmarked");
            bos.write(re);
        } catch (UnsupportedEncodingException e) {
            throw new BarcodeException(e);
        } catch (IOException e) {
            throw new StreamException(e);
        }
    }

    public static void putUnicodeLittleFrom(byte[] binary, String val, int offset) {
        byte[] b = null;
        try {
            b = val.substring(offset).getBytes("UnicodeLittleUnmarked");
        } catch (UnsupportedEncodingException e) {
        }
        ByteBuffer bb = ByteBuffer.wrap(binary);
        bb.put(b);
    }

    public static boolean arraysEqual(byte[] a1, byte[] a2) {
        if (a1 == null && a2 == null) {
            return true;
        }
        if (a1 != null && a2 != null) {
            if (a1.length != a2.length) {
                return false;
            } else {
                for (int i = 0, c = a1.length; i < c; i++) {
                    if (a1[i] != a2[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public static boolean prefixEqual(byte[] a1, byte[] a2, int length) {
        if (a1 == null && a2 == null) {
            return true;
        }
        if (a1 != null && a2 != null) {
            int len = a1.length > length ? length : a1.length;
            if (len > a2.length) {
                return false;
            }
            for (int i = 0; i < len; i++) {
                if (a1[i] != a2[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static int compareIgnoreCase(String string, String anotherString) {
        if (string == null) {
            return -1;
        }
        return string.compareToIgnoreCase(anotherString);
    }

    public static final String replaceAll2(String src, String searched, String replace) {
        StringBuilder sb = new StringBuilder();
        int len = searched.length();
        if (len == 0) {
            return src;
        }
        int from = 0;
        int last = 0;

        while (true) {
            last = src.indexOf(searched, from);
            if (last <= -1) {
                break;
            }
            sb.append(src.substring(from, last));
            sb.append(replace);
            from = last + len;
        }

        if (last == -1) {
            sb.append(src.substring(from, src.length()));
        }
        return sb.toString();
    }

    public static final String replaceCharsIn(String str, char searched, char replace) {
        int length = str.length();
        char[] chars = new char[length];
        str.getChars(0, length, chars, 0);
        for (int i = 0; i < length; i++) {
            if (chars[i] == searched) {
                chars[i] = replace;
            }
        }
        return new String(chars);
    }

    public static final String replaceText(String src, String searched, String replace) {
        if (0 == searched.length()) {
            return src;
        }
        StringBuilder dst = new StringBuilder();
        int fromIndex = 0;
        int toIndex = 0;
        while (true) {
            toIndex = src.indexOf(searched, fromIndex);
            if (0 > toIndex) {
                break;
            }
            dst.append(src.substring(fromIndex, toIndex));
            fromIndex = toIndex + searched.length();
            dst.append(replace);
        }

        if (fromIndex < src.length()) {
            dst.append(src.substring(fromIndex, src.length()));
        }
        return dst.toString();
    }

    public static final String replaceChars(String src, char searched, char replace) {
        return src.replace(searched, replace);
    }

    public static int alpha(int rgba) {
        return (rgba >>> 24) & 0xff;
    }

    public static int red(int rgb) {
        return (rgb >>> 16) & 0xff;
    }

    public static int green(int rgb) {
        return ((rgb & 0xFFFF) >>> 8) & 0xff;
    }

    public static int blue(int rgb) {
        return rgb & 0xff;
    }

    public static double redRatio(int rgba256) {
        return ((rgba256 >>> 16) & 0xff) / 255.0;
    }

    public static double greenRatio(int rgba256) {
        return (((rgba256 & 0xffff) >>> 8) & 0xFF) / 255.0;
    }

    public static double blueRatio(int rgba256) {
        return (rgba256 & 0xff) / 255.0;
    }

    /** The hue, saturation and brightness of an RGB colour, each scaled to 0..255. */
    public static HsbColor toHsb(int rgb) {
        float[] hsb = java.awt.Color.RGBtoHSB(red(rgb), green(rgb), blue(rgb), null);
        return new HsbColor(Math.round(hsb[0] * 255), Math.round(hsb[1] * 255), Math.round(hsb[2] * 255));
    }

    /** The RGB colour of hue, saturation and brightness given on the 0..255 scale of toHsb. */
    public static int fromHsb(HsbColor color) {
        return java.awt.Color.HSBtoRGB(color.hue / 255f, color.saturation / 255f, color.brightness / 255f) & 0xFFFFFF;
    }

    public static int rgb(int red, int green, int blue) {
        return ((((red & 0xff) << 16) & 0xFFFFFFFF)
                | ((((green & 0xff) << 8) & 0xFFFF)
                | (blue & 0xff)));
    }

    public static int normalizeRgb(int rgb) {
        int r = (rgb >>> 16) & 0xff;
        int g = (rgb >>> 8) & 0xff;
        int b = (rgb >>> 0) & 0xff;
        return rgb(r, g, b);
    }

    public static int toOpaqueRgb(int rgba) {
        int rgb = 0;
        rgb |= (red(rgba) & 0xff) << 16;
        rgb |= (green(rgba) & 0xff) << 8;
        rgb |= (blue(rgba) & 0xff) << 0;
        return rgb;
    }

    public static int identity(int rgba) {
        return rgba;
    }

    public static int unchanged(int rgba) {
        return rgba;
    }

    public static int swapRedBlue(int rgba) {
        return rgb(blue(rgba), green(rgba), red(rgba));
    }

    public static IntTriple toHsv(int rgba) {
        IntTriple triple = new IntTriple();
        int r = red(rgba);
        int g = green(rgba);
        int b = blue(rgba);
        int min = minOfThree(r, g, b);
        int max = maxOfThree(r, g, b);
        int d = max - min;
        if (d == 0) {
            triple.x = -1;
            triple.y = 0;
        } else {
            // 色相は1度=512の固定小数点
            if (r == max) {
                triple.x = (g - b) * 60 * 512 / d;
            } else if (g == max) {
                triple.x = (b - r) * 60 * 512 / d + 120 * 512;
            } else {
                triple.x = (r - g) * 60 * 512 / d + 240 * 512;
            }
            if (triple.x < 0) {
                triple.x += 360 * 512;
            }
            triple.y = (256 * d - 8) / max;
        }
        triple.z = max;
        return triple;
    }

    public static int fromHsv(IntTriple hsvt) {
        int r = 0;
        int g = 0;
        int b = 0;
        if (hsvt.y == 0) {
            r = g = b = hsvt.z;
        } else {
            int hue60 = hsvt.x;
            int satuation256 = hsvt.y;
            int value = hsvt.z;
            int hueFloor60 = hue60 / (512 * 60);
            int clip = (256 * value - satuation256 * value) / 256;
            if ((hueFloor60 & 1) != 0) {
                int f = (7864320 * value - hue60 * satuation256 * value + 30720 * satuation256 * value * hueFloor60) / (512 * 256 * 60);
                switch (hueFloor60) {
                    case 1: {
                        r = f;
                        g = value;
                        b = clip;
                        break;
                    }
                    case 3: {
                        r = clip;
                        g = f;
                        b = value;
                        break;
                    }
                    case 5: {
                        r = value;
                        g = clip;
                        b = f;
                        break;
                    }
                }
            } else {
                int f = (7864320 * value + hue60 * satuation256 * value - 30720 * satuation256 * value * (hueFloor60 + 1)) / (512 * 256 * 60);
                switch (hueFloor60) {
                    case 0: {
                        r = value;
                        g = f;
                        b = clip;
                        break;
                    }
                    case 2: {
                        r = clip;
                        g = value;
                        b = f;
                        break;
                    }
                    case 4: {
                        r = f;
                        g = clip;
                        b = value;
                        break;
                    }
                }
            }
        }
        return rgb(r, g, b);
    }

    public static int adjustBrightness(int rgba, int brightness) {
        int rgb = 0;
        if (brightness > 0) {
            rgb = lighten(rgba, brightness);
        } else if (brightness < 0) {
            rgb = darken(rgba, -1 * brightness);
        } else {
            rgb = rgba;
        }
        return rgb;
    }

    public static int darken(int rgba) {
        return darken(rgba, 1);
    }

    public static int darken(int rgba, int times) {
        if (rgba == 0x000000) {
            return rgba;
        }
        if (times < 1) {
            return rgba;
        }
        int r = red(rgba);
        int g = green(rgba);
        int b = blue(rgba);
        int rgb = OZ.rgb(maxInt((int) (r * 0.82f), 0), maxInt((int) (g * 0.82f), 0), maxInt((int) (b * 0.82f), 0));
        if (times > 1) {
            rgb = darken(rgb, times - 1);
        }
        return rgb;
    }

    private static final int white = OZ.rgb(255, 255, 255);

    public static int lighten(int rgba) {
        return lighten(rgba, 1);
    }

    public static int lighten(int rgba, int times) {
        if (rgba == white) {
            return rgba;
        }
        if (times < 1) {
            return rgba;
        }
        int r = red(rgba);
        int g = green(rgba);
        int b = blue(rgba);
        // 各成分の下限値(黒は下限値のグレーになる)
        int floor = 5;
        if (r == 0 && g == 0 && b == 0) {
            return rgb(floor, floor, floor);
        }

        if (r < floor) {
            r = floor;
        }
        if (g < floor) {
            g = floor;
        }
        if (b < floor) {
            b = floor;
        }

        int rgb = OZ.rgb(minInt((int) (r / 0.82f), 255), minInt((int) (g / 0.82f), 255), minInt((int) (b / 0.82f), 255));
        if (times > 1) {
            rgb = lighten(rgb, times - 1);
        }
        return rgb;
    }

    public static String formatDouble(Object o) {
        return String.valueOf(o);
    }

    public static String longToString(long val) {
        return String.valueOf(val);
    }

    public static String floatToString(float val) {
        return String.valueOf(val);
    }

    public static String doubleToString(double val) {
        if (val == 0) {
            return "0.0";
        }

        String result = String.valueOf(val);

        if (result.indexOf("E") > -1) {
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(java.lang.Integer.MAX_VALUE);
            nf.setGroupingUsed(false);
            result = nf.format(val);
        }

        int separator = result.indexOf(".");

        /*
		 * 小数点6桁以上に9999または0000の列があるならば 浮動小数点計算による派生桁問題と判断
		 */
        if (separator > 0 && result.length() - separator > 6) {
            if (result.indexOf("9999", separator) > 0
                    || result.indexOf("0000", separator) > 0) {
                String tmp = new BigDecimal(String.valueOf(val)).setScale(15, BigDecimal.ROUND_HALF_UP).toPlainString();
                result = Pattern.compile("0*$").matcher(tmp).replaceAll("");
                separator = result.indexOf(".");
            }
        }

        if (separator < 0) {
            result += ".0";
        }

        return result.toUpperCase();
    }

    public static String doubleToCompactString(double val) {
        // 小数点以下が0の場合は整数表示にする
        long wk = (long) val;
        if (wk == val) {
            return String.valueOf(wk);
        } else {
            return doubleToString(val); // doubleToStringは、小数点以下が0のとき".0"がつくようにするメソッド
        }
    }

    public static String booleanToString(boolean val) {
        return val ? "true" : "false";
    }

    // trim ecma5対応
    //  [\s\u00A0\u1680\u2000-\u200A\u2028\u2029\u202F\u205F\u3000]
    //  #xA0         no-break space
    //  #x1680       optional ogham space mark
    //  [#x2000-#x200A] various spaces
    //  #x2028       line separator
    //  #x2029       paragraph separator
    //  #x202F       narrow no-break space
    //  #x205F       medium mathematical space
    //  #x3000       ideographic space
    public static String trim2(String str) {
        if (str == null) {
            return "";
        }
        str = str.replaceAll("^[\\s\\u00A0\\u1680\\u2000-\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]+|[\\s\\u00A0\\u1680\\u2000-\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]+$", "");
        return str;
    }

    public static String trimStart(String str) {
        if (str == null) {
            return "";
        }
        str = str.replaceAll("^[\\s\\u00A0\\u1680\\u2000-\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]+", "");
        return str;
    }

    public static String trimEnd(String str) {
        if (str == null) {
            return "";
        }
        str = str.replaceAll("[\\s\\u00A0\\u1680\\u2000-\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000]+$", "");
        return str;
    }

    public static String stripTrailing(String val, char ch) {
        for (int i = val.length() - 1; i >= 0; i--) {
            if (val.charAt(i) != ch) {
                return val.substring(0, i + 1);
            }
        }
        return "";
    }

    public static int parseIntChecked(String data, boolean isHaltable) {
        data = data.replaceAll(",", "").trim();
        int result;
        try {
            result = Integer.parseInt(data);
        } catch (Exception ex) {
            if (!isHaltable) {
                result = 0;
            } else {
                throw new RuntimeException(ViewerUtil.localize("option.dlg.error.parseint.msg"));
            }
        }
        return result;
    }

    public static Double parseLooseDouble(String data) {
        if (data == null || data.length() == 0) {
            throw new NumberFormatException();
        }
        int idx01 = data.indexOf(".");   //One or Zero char
        int idx02 = data.lastIndexOf("."); //One or None char
        while (idx01 != idx02) {
            data = data.substring(0, idx02);
            idx02 = data.lastIndexOf(".");
        }

        String formatData = normalizeNumber(data);
        if (formatData == null) {
            throw new NumberFormatException();
        }
        return Double.parseDouble(formatData);
    }

    public static Boolean endsWithWhitespace(String str) {

        if (java.lang.Character.isWhitespace(str.charAt(str.length() - 1))) {
            return true;
        } else {
            return false;
        }
    }

    public static int parseInt(String val) {
        return Integer.parseInt(val);
    }

    public static long parseLong(String val) {
        return Long.parseLong(val);
    }

    public static int parseInt(String val, int radix) {
        return Integer.parseInt(val, radix);
    }

    public static double parseDouble(String val) {
        return Double.parseDouble(val);
    }

    public static String normalizeNumber(String data) {
        // 0～9までで始まっている、empty、E or ggg-ggg で終わっていなければ
        // eg: "+0-"
        // 数値ではない
        data = trim2(data);

        if (data.length() > 1) {
            if (!(String.valueOf(data.charAt(0))).matches("^[0-9]*$")
                    && data.charAt(0) != "-".charAt(0) && data.charAt(0) != ".".charAt(0)) {
                return null;
            }
            String longToken[] = null;
            if (data.indexOf("-", 0) == 0) {
                longToken = data.subSequence(1, data.length()).toString().split("-");
            } else {
                longToken = data.split("-");
            }
            if (longToken.length < 2 || longToken[1].toString().length() <= 0) {
                return data;
            }
            String str = data;
            // 空白文字が区切りになっていれば数値ではない
            for (int i = 0; i < str.length(); i++) {
                if (java.lang.Character.isWhitespace(str.charAt(i))) {
                    data = null; // 両端以外の空白文字
                    break;
                }
            }

            if (data != null) {	// 両端は空白と判断してもよい

                if (!(String.valueOf(data.charAt(data.length() - 1))).matches("^[0-9]*$")) {
                    return null;
                }

                if (data.indexOf("E") > 0 || data.indexOf("e") > 0) {

                } else {
                    if (data.indexOf("-", 0) == 0) {
                        if (longToken[0].toString().length() > 0) {
                            data = "-" + longToken[0].toString();
                        } else {
                            data = null;
                        }
                    } else {
                        data = longToken[0].toString();
                    }
                }
            }
        }
        return data;
    }

    public static float parseFloat(String val) {
        return Float.parseFloat(val);
    }

    public static double parseDoubleLenient(String data) {

        double result = 0;
        if (data == null || data.length() == 0) {
            result = 0;
        } else {
            while (data.length() > 0) {
                try {
                    data = trim2(data);
                    result = Double.parseDouble(data);
                    break;
                } catch (Exception ex) {
                    data = data.substring(0, Math.max(data.length() - 1, 0));
                }
            }
        }
        return result;
    }

    public static int parseIntRadixSafe(String p1, int radix) {
        if (p1 == null || p1.length() == 0) {
            return 0;
        } else {
            try {
                p1 = trim2(p1);
                return Integer.parseInt(p1, radix);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static int parseIntLenient(String p) {
        if (p == null || p.length() == 0) {
            return 0;
        }
        int result;
        try {
            p = trim2(p);
            result = Integer.parseInt(p);
        } catch (NumberFormatException e) {
            int endPos;
            try {
                endPos = 0;
                if (p.length() > 0 && (p.charAt(0) == '+' || p.charAt(0) == '-')) {
                    endPos = 1;
                }
                for (int i = endPos; i < p.length(); i++) {
                    if (Character.isDigit(p.charAt(i))) {
                        endPos++;
                    } else {
                        break;
                    }
                }
                if (endPos == 0) {
                    result = 0;
                } else {
                    result = Integer.parseInt(p.substring(0, endPos));
                }
            } catch (NumberFormatException ex) {
                result = 0;
            }
        }
        return result;
    }

    /** Pixels at the given resolution in points (1/72 inch); a resolution of 0 counts as 72. */
    public static double toPoints(int pixels, int dpi) {
        return dpi <= 0 ? pixels : pixels * 72.0 / dpi;
    }

    public static int parseIntStrict(String p) {
        int result;

        if (p == null || p.length() == 0) {
            throw new NumberFormatFailure("OZNumberFormatException: Null String");
        }

        try {
            p = trim2(p);
            result = Integer.parseInt(p);
        } catch (NumberFormatException e) {
            throw new NumberFormatFailure("OZNumberFormatException: illegal type conversion not a number representation: " + p);
        }
        return result;
    }

    public static long parseLongSafe(String p) {
        long result;
        if (p == null || p.length() == 0) {
            return 0;
        }
        try {
            p = trim2(p);
            result = Long.parseLong(p);
        } catch (NumberFormatException e) {
            return 0;
        }
        return result;
    }

    public static int maxInt(int left, int right) {
        return left > right ? left : right;
    }

    public static long maxLong(long left, long right) {
        return left > right ? left : right;
    }

    public static float maxFloat(float left, float right) {
        return left > right ? left : right;
    }

    public static double maxDouble(double left, double right) {
        return left > right ? left : right;
    }

    public static int minInt(int left, int right) {
        return left < right ? left : right;
    }

    public static long minLong(long left, long right) {
        return left < right ? left : right;
    }

    public static int minOfThree(int a, int b, int c) {
        return minInt(a, minInt(b, c));
    }

    public static int maxOfThree(int a, int b, int c) {
        return maxInt(a, maxInt(b, c));
    }

    public static float minFloat(float left, float right) {
        return left < right ? left : right;
    }

    public static double minDouble(double left, double right) {
        return left < right ? left : right;
    }

    public static int roundToInt(float val) {
        return (int) (val < 0 ? val - 0.5f : val + 0.5f);
    }

    public static long roundToLong(double val) {
        return (long) (val < 0 ? val - 0.5 : val + 0.5);
    }

    public static long roundScaled(double val) {
        return roundToLong(val * 11.0 / 3.0);
    }

    public static boolean nearlyEqual(double left, double right) {
        if (roundToLong(left * 11.0 / 3.0) == roundToLong(right * 11.0 / 3.0)) {
            return true;
        }
        if (roundToLong(left * 13.0 / 3.0) == roundToLong(right * 13.0 / 3.0)) {
            return true;
        }
        if (roundToLong(left * 4.0) == roundToLong(right * 4.0)) {
            return true;
        }
        return false;
    }

    public static int absInt(int val) {
        return Math.abs(val);
    }

    public static float absFloat(float val) {
        return Math.abs(val);
    }

    public static double absDouble(double val) {
        return Math.abs(val);
    }

    public static String reverse(String val) {
        String rtn = "";
        for (int i = val.length() - 1; i >= 0; i--) {
            rtn += val.charAt(i);
        }
        return rtn;
    }

    public static String reverseSurrogateAware(String val) {
        String rtn = "";
        int i = val.length() - 1;
        while (i >= 0) {
            if (i > 0 && isSurrogateOrCombining(val.charAt(i - 1), val.charAt(i))) {
                rtn += val.substring(i - 1, i + 1);
                i -= 2;
            } else {
                rtn += val.charAt(i);
                i--;
            }
        }
        return rtn;
    }

    public static boolean equalsIgnoreCase(String src, String val) {
        if (src == null) {
            return false;
        }
        return src.equalsIgnoreCase(val);
    }

    private static String hexDigits = "0123456789ABCDEF";

    public static String toHexByte(int val) {
        return String.valueOf(hexDigits.charAt(val >>> 4 & 0xf))
                + hexDigits.charAt(val & 0xf);
    }

    public static void writeHexByte(byte val, OutputStream os) throws IOException {
        os.write((byte) hexDigits.charAt(val >>> 4 & 0xf));
        os.write((byte) hexDigits.charAt(val & 0xf));
    }

    public static void writeHex(byte[] vals, OutputStream os) throws IOException {
        int val = 0;
        for (int i = 0; i < vals.length; i++) {
            val = vals[i];
            os.write((byte) hexDigits.charAt(val >>> 4 & 0xf));
            os.write((byte) hexDigits.charAt(val & 0xf));
        }
    }

    public static boolean isWhitespaceCode(int val) {
        if (0x09 <= val && val <= 0x0D) {
            return true;
        }
        if (0x20 == val) {
            return true;
        }
        return false;
    }

    private static String specialCharsPattern = "([\\*\\+\\?\\(\\)\\[\\]\\.\\^\\$\\|\\\\])";

    private static String removeCommas(String val) {
        return val.replace(",", "");
    }

    private static String numberPattern = "^[+-]?(\\d{1,3})(\\d+|(,\\d{3})+)?(\\.\\d+)?$";

    public static double parseNumber(String val) {
        // X,XXX,XXX形式のケースのみパースする（必要最小限のパース。）
        if (java.util.regex.Pattern.matches(numberPattern, val)) {
            return parseDoubleLenient(removeCommas(val));
        } else {
            return Double.NaN;
        }
    }

    public static String substringFrom(String src, int offset) {
        int length = src.length() - offset;
        return safeSubstring(src, offset, length);
    }

    public static String safeSubstring(String src, int offset, int length) {
        if (length <= 0) {
            return "";
        }
        if (offset < 0) {
            offset = 0;
        }
        if (offset > src.length()) {
            offset = src.length();
        }
        int end = offset + length;
        if (end < 0) {
            end = 0;
        }
        if (end > src.length()) {
            end = src.length();
        }
        return src.substring(offset, end);
    }

    public static int compareLeftIgnoreCase(String s1, String s2, int len) {
        s1 = safeSubstring(s1, 0, len);
        s2 = safeSubstring(s2, 0, len);
        return s1.toLowerCase().compareTo(s2.toLowerCase());
    }

    public static int compareLeft(String s1, String s2, int len) {
        s1 = safeSubstring(s1, 0, len);
        s2 = safeSubstring(s2, 0, len);
        return s1.compareTo(s2);
    }

    public static boolean startsWithAt(String src, int start, String val) {
        src = safeSubstring(src, start, val.length());
        return src.compareTo(val) == 0;
    }

    public static void debugText(String msg) {
        debugPrint(msg);
    }

    public static OZByteArray readFileBytes(String fileName) throws IOException {
        InputStream is = null;
        try {
            is = new VirtualFileInputStream(fileName);
            int size = is.available();
            OZByteArray oba = new OZByteArray(size);
            is.read(oba.array(), 0, size);
            return oba;
        } catch (IOException e) {
            SEND_ERROR(e.getMessage(), e);
            throw e;
        } finally {
            try {
                is.close();
            } catch (Exception ie) {
            }
        }
    }

    public static OZByteArray readResourceBytes(String fileName) throws IOException, java.net.URISyntaxException {
        ResourceHandle h = ResourceLoader.loadFile(fileName);
        ExposedByteArrayOutputStream bo = new ExposedByteArrayOutputStream();
        h.writeTo(bo);
        return OZByteArray.wrap(bo.getBuffer(), 0, bo.size());
    }

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String formatTimestamp(String timeStamp) {
        return dateFormat.format(new Date(Long.parseLong(timeStamp)));
    }

    public static boolean optBoolean(Object cx, Object json, boolean b) {
        if (json == null || json instanceof Undefined) {
            return b;
        } else {
            return Boolean.parseBoolean(json.toString());
        }
    }

    public static String optString(Object cx, Object json, String s) {
        if (json instanceof NativeJavaObject) {
            return ((NativeJavaObject) json).unwrap().toString();
        }
        if (json == null || json instanceof Undefined) {
            return s;
        } else {
            return json.toString();
        }
    }

    public static int optInt(Object cx, Object json, int i) {
        return toInt(cx, json, i);
    }

    public static int toInt(Object cx, Object json, int i) {
        if (json == null || json instanceof Undefined) {
            return i;
        } else if (json instanceof Integer) {
            return (int) ((Integer) json).intValue();
        } else if (json instanceof Double) {
            return (int) ((Double) json).doubleValue();
        } else {
            return (int) Double.parseDouble(json.toString());
        }
    }

    public static long optLong(Object cx, Object json, long i) {
        if (json == null || json instanceof Undefined) {
            return i;
        } else if (json instanceof Double) {
            return (long) ((Double) json).doubleValue();
        } else {
            return (long) Double.parseDouble(json.toString());
        }
    }

    public static float optFloat(Object cx, Object json, float d) {
        return (float) optDouble(cx, json, d);
    }

    public static double optDouble(Object cx, Object json, double d) {
        if (json == null || json instanceof Undefined) {
            return d;
        } else if (json instanceof Integer) {
            return (double) ((Integer) json).intValue();
        } else if (json instanceof Double) {
            return (double) ((Double) json).doubleValue();
        } else {
            return (double) Double.parseDouble(json.toString());
        }
    }

    public static String numberToString(double d) {
        int i = (int) d;
        if (i == d) {
            return String.valueOf(i);
        } else {
            return String.valueOf(d);
        }
    }

    public static void splitDecimal(StringRef rot, StringRef lot) {
        int totalLen = ((String) rot.value).length();
        int idx = ((String) rot.value).indexOf(".");
        if (idx >= 0) {
            lot.value = safeSubstring(((String) rot.value), idx + 1, totalLen - idx - 1);
            rot.value = safeSubstring(((String) rot.value), 0, idx);
        } else {
            lot.value = rot.value;
            rot.value = "";
        }
    }

    public static void throwError(int errCode, String msg) {
        throw ScriptRuntime.typeError(new StringBuffer("code[").append(errCode).append("] ").append(msg).toString());
    }

    public static BaseStream loadResource(String resourceFile) {
        if (resourceFile.startsWith("/") == false) {
            resourceFile = "/" + resourceFile;
        }

        InputStream ins = null;
        BaseStream cb = new CachedMemoryStream();
        try {
            java.net.URLConnection conn = OZ.class.getResource(resourceFile).openConnection();
            conn.setDefaultUseCaches(true);
            conn.setUseCaches(true);

            ins = conn.getInputStream();

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = ins.read(buffer)) != -1) {
                cb.write(buffer, 0, len);
            }
            cb.setPosition(0);
        } catch (Throwable e) {
            return null;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e2) {
                }
            }
        }
        return cb;
    }

    public static java.awt.Image loadImage(String resourceFile) {

        if (resourceFile.startsWith("/") == false) {
            resourceFile = "/" + resourceFile;
        }

        InputStream ins = null;
        java.awt.Image img = null;
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            java.net.URLConnection conn = OZ.class.getResource(resourceFile).openConnection();
            conn.setDefaultUseCaches(true);
            conn.setUseCaches(true);

            ins = conn.getInputStream();

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = ins.read(buffer)) != -1) {
                bs.write(buffer, 0, len);
            }
            img = java.awt.Toolkit.getDefaultToolkit().createImage(bs.toByteArray());
        } catch (Throwable e) {
            return null;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e2) {
                }
            }
            if (bs != null) {
                try {
                    bs.close();
                } catch (IOException e2) {
                }
            }
        }
        return img;
    }

    public static InputStream openImageStream(String fileName) {
        try {
            java.net.URLConnection conn = OZ.class.getResource("/resource/image/" + fileName).openConnection();
            conn.setDefaultUseCaches(true);
            conn.setUseCaches(true);

            return conn.getInputStream();
        } catch (Throwable e) {
        }
        return null;
    }

    public static java.awt.Image loadImageResource(String fileName) {
        InputStream ins = null;
        java.awt.Image img = null;
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            java.net.URLConnection conn = OZ.class.getResource("/resource/image/" + fileName).openConnection();
            conn.setDefaultUseCaches(true);
            conn.setUseCaches(true);

            ins = conn.getInputStream();

            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = ins.read(buffer)) != -1) {
                bs.write(buffer, 0, len);
            }
            img = java.awt.Toolkit.getDefaultToolkit().createImage(bs.toByteArray());
        } catch (Throwable e) {
            return null;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e2) {
                }
            }
            if (bs != null) {
                try {
                    bs.close();
                } catch (IOException e2) {
                }
            }
        }
        return img;
    }

    public static InputStream openResourceStream(String resourcePath) {
        try {
            java.net.URLConnection conn = OZ.class.getResource(resourcePath).openConnection();
            conn.setDefaultUseCaches(true);
            conn.setUseCaches(true);
            return conn.getInputStream();
        } catch (Throwable e) {
            return null;
        }
    }

    public static int stringWidth2(java.awt.Font ft, String str) {
        java.awt.FontMetrics mt = java.awt.Toolkit.getDefaultToolkit().getFontMetrics(ft);
        return mt.stringWidth(str);
    }

    public static int compareStrings(String src, String dst) {
        return OZ.compareIgnoreCase(src, dst);
    }

    public static final int compareBytes(byte[] src, String valueString, int length) {
        return compareBytes(src, 0, toBytes(valueString), 0, length);
    }

    public static final int compareBytes(byte[] src, int offsetSrc, String dst, int offsetDst, int length) {
        return compareBytes(src, offsetSrc, toBytes(dst), offsetDst, length);
    }

    public static final int compareBytes(byte[] src, int offsetSrc, byte[] dst, int offsetDst, int length) {
        if (src.length < offsetSrc + length || dst.length < offsetDst + length) {
            throw new BarcodeException("argument length");
        }

        for (int i = 0; i < length; i++) {
            if (src[i + offsetSrc] != dst[i + offsetDst]) {
                if (src[i + offsetSrc] > dst[i + offsetDst]) {
                    return -1;
                }
                if (src[i + offsetSrc] < dst[i + offsetDst]) {
                    return 1;
                }
            }
        }
        return 0;
    }

    public static final int compareBytes(byte[] src, byte[] dst, int length) {
        for (int i = 0; i < length; i++) {
            if (src[i] != dst[i]) {
                if (src[i] > dst[i]) {
                    return -1;
                }
                if (src[i] < dst[i]) {
                    return 1;
                }
            }
        }
        return 0;
    }

    public static byte[] readAll(InputStream is) {
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int read = 0;

        byte[] a = new byte[10000];
        try {
            while ((read = bis.read(a)) >= 0) {
                os.write(a, 0, read);
            }
            bis.close();
        } catch (Throwable e) {
            return null;
        }
        return os.toByteArray();
    }

    public static boolean isWhitespaceByte(byte lookAhead) {
        switch ((char) lookAhead) {
            case ' ':
            case '\r':
            case '\n':
            case '\t':
                return true;
            default:
                return false;
        }
    }

    public static boolean isWhitespace(char c) {
        switch (c) {
            case ' ':
            case '\r':
            case '\n':
            case '\t':
                return true;
            default:
                return false;
        }
    }

    public static boolean isAsciiLetter(char c) {
        if (c >= 'a' && c <= 'z') {
            return true;
        }
        if (c >= 'A' && c <= 'Z') {
            return true;
        }
        return false;
    }

    public static boolean isAsciiDigit(char c) {
        if (c >= '0' && c <= '9') {
            return true;
        }
        return false;
    }

    public static void debugLine(String p) {
        debugPrint(p);
    }

    public static void postEvent(java.awt.Container c, int id) {
        if (c == null) {
            return;
        }
        java.awt.EventQueue queue = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
        // id 5: リサイズイベント、id 16: ウィンドウクローズイベントを投入
        switch (id) {
            case 5: {
                queue.postEvent(new ComponentEvent(c, ComponentEvent.COMPONENT_RESIZED));
                break;
            }
            case 16: {
                queue.postEvent(new WindowEvent((java.awt.Window) c, WindowEvent.WINDOW_CLOSING));
                break;
            }
            default: {
                break;
            }
        }
    }

    public static double remainder(double dividend, double divisor) {
        double quotient = dividend / divisor;
        double rounded = Math.round(quotient);
        if (rounded > quotient) {
            rounded = rounded - 1;
        }
        return dividend - divisor * rounded;
    }

    public static boolean isNullOrEmptyText(String str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }
    public static int nanBits = 0xFFC00000;

    /**
     * floatを読み込む（NaNを表す固定値の場合はFloat.NaNを返す）
     */
    public static float readFloatOrNan(DataInputStream strm) throws IOException {
        int bytes = strm.readInt();

        return (bytes == nanBits) ? Float.NaN : Float.intBitsToFloat(bytes);
    }

    public static void writeFloatOrNan(DataOutputStream strm, float f) throws IOException {
        if (Float.isNaN(f)) {
            strm.writeInt(nanBits);
        } else {
            strm.writeFloat(f);
        }
    }

    public static int parseIntOrDefault(String p) {
        try {
            return Integer.parseInt(p);
        } catch (Exception e) {
            return -1;
        }
    }

    public static String normalizePath(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        StringBuffer buff = new StringBuffer();
        StringTokenizer st = null;

        if ((value.charAt(0) == '\\') || value.charAt(0) == '/') {
            buff.append('/');
            st = new StringTokenizer(value.substring(1, value.length()), "/\\");
        } else {
            st = new StringTokenizer(value, "/\\");
        }

        while (st.hasMoreTokens()) {
            buff.append(st.nextToken() + "/");
        }
        // 末尾の/を削除
        if (buff.charAt(buff.length() - 1) == '/') {
            int index = buff.length();
            buff = buff.replace(index - 1, index, "");
        }
        return buff.toString();
    }

    /** Replaces each %NAME% in a path by the system property or environment variable NAME; unknown names stay. */
    public static String expandPath(String path) {
        if (path == null || path.indexOf('%') < 0) {
            return path;
        }
        StringBuffer buff = new StringBuffer();
        int pos = 0;
        int start;
        while ((start = path.indexOf('%', pos)) >= 0) {
            int end = path.indexOf('%', start + 1);
            if (end < 0) {
                break;
            }
            String name = path.substring(start + 1, end);
            String value = System.getProperty(name);
            if (value == null) {
                value = System.getenv(name);
            }
            buff.append(path.substring(pos, start)).append(value != null ? value : path.substring(start, end + 1));
            pos = end + 1;
        }
        return buff.append(path.substring(pos)).toString();
    }

    /**
     * この文字がAscii文字であることを判定する
     *
     * @param c 判定文字
     * @return boolean Ascii文字のときtrue
     */
    public static boolean isAscii(char c) {
        return ('\u0000' <= c && c <= '\u007F');
    }

    public static String stripLeadingChars(String str, String sep) {
        int index = str.indexOf(sep);
        while (index == 0) {
            str = str.substring(1);
            index = str.indexOf(sep);
        }
        return str;
    }

    public static int truncate(double d) {
        return (int) d;
    }

    /** The value cut to an int; defaultValue when it is NaN (a number that did not parse). */
    public static int intOf(int defaultValue, double value) {
        return Double.isNaN(value) ? defaultValue : (int) value;
    }

    public static String[] splitString(String path, String separator) {
        ObjectList pathKey = new ObjectList(String.class);
        int index = path.indexOf(separator);
        boolean split = index != -1;
        while (index != -1) {
            pathKey.add(path.substring(0, index));
            path = path.substring(index + 1);
            index = path.indexOf(separator);
        }
        if (split && path.length() > 0) {
            pathKey.add(path);
        }
        return (String[]) pathKey.toArray();
    }

    public static void sortInts(int[] arr, int left, int right) {
        int[] _stack = new int[1000];
        int sp = -1;
        sp++;
        _stack[sp] = left;
        sp++;
        _stack[sp] = right;
        while (sp > 0) {
            right = _stack[sp--];
            left = _stack[sp--];
            int idx = (left + right) / 2;
            int pivot = arr[idx];
            int pivot2 = arr[idx];
            arr[idx] = arr[right];
            arr[right] = pivot2;
            int i = left - 1;
            int j = right;
            while (true) {
                i++;
                if (arr[i] < pivot) {
                    continue;
                }
                while (j != 0) {
                    j--;
                    if (arr[j] <= pivot) {
                        break;
                    }
                }
                int swap = arr[i];
                arr[i] = arr[j];
                arr[j] = swap;
                if (i >= j) {
                    break;
                }
            }
            int swap = arr[i];
            arr[i] = arr[j];
            arr[j] = swap;
            swap = arr[i];
            arr[i] = arr[right];
            arr[right] = swap;
            if (i - left > 0) {
                sp++;
                _stack[sp] = left;
                sp++;
                _stack[sp] = i - 1;
            }
            if (right - i > 0) {
                sp++;
                _stack[sp] = i + 1;
                sp++;
                _stack[sp] = right;
            }
        }
        insertionSortInts(arr);
    }

    private static void insertionSortInts(final int[] arr) {
        for (int idx = 1; idx < arr.length; idx++) {
            for (int idx2 = idx; idx2 > 0 && arr[idx2] < arr[idx2 - 1]; idx2--) {
                final int tmp = arr[idx2];
                arr[idx2] = arr[idx2 - 1];
                arr[idx2 - 1] = tmp;
            }
        }
    }

    public static void sortDoubles(double[] arr, int left, int right) {
        int[] _stack = new int[1000];
        int sp = -1;
        sp++;
        _stack[sp] = left;
        sp++;
        _stack[sp] = right;
        while (sp > 0) {
            right = _stack[sp--];
            left = _stack[sp--];
            int idx = (left + right) / 2;
            double pivot = arr[idx];
            double pivot2 = arr[idx];
            arr[idx] = arr[right];
            arr[right] = pivot2;
            int i = left - 1;
            int j = right;
            while (true) {
                i++;
                if (arr[i] < pivot) {
                    continue;
                }
                while (j != 0) {
                    j--;
                    if (!(arr[j] > pivot)) {
                        break;
                    }
                }
                double swap = arr[i];
                arr[i] = arr[j];
                arr[j] = swap;
                if (i >= j) {
                    break;
                }
            }
            double swap = arr[i];
            arr[i] = arr[j];
            arr[j] = swap;
            swap = arr[i];
            arr[i] = arr[right];
            arr[right] = swap;
            if (i - left > 0) {
                sp++;
                _stack[sp] = left;
                sp++;
                _stack[sp] = i - 1;
            }
            if (right - i > 0) {
                sp++;
                _stack[sp] = i + 1;
                sp++;
                _stack[sp] = right;
            }
        }
        insertionSortDoubles(arr);
    }

    private static void insertionSortDoubles(final double[] arr) {
        for (int idx = 1; idx < arr.length; idx++) {
            for (int idx2 = idx; idx2 > 0 && arr[idx2] < arr[idx2 - 1]; idx2--) {
                final double tmp = arr[idx2];
                arr[idx2] = arr[idx2 - 1];
                arr[idx2 - 1] = tmp;
            }
        }
    }

    public static void sortObjects(Object[] arr, int left, int right, Comparator c) {
        if (left < 0 || right < 0) {
            return;
        }
        if (arr.length < 2) {
            return;
        }
        final int from = left;
        final int to = right;

        int[] _stack = new int[1000];
        int sp = -1;
        sp++;
        _stack[sp] = left;
        sp++;
        _stack[sp] = right;
        while (sp > 0) {
            right = _stack[sp--];
            left = _stack[sp--];
            int idx = (left + right) / 2;
            Object pivot = arr[idx];
            Object pivot2 = arr[idx];
            arr[idx] = arr[right];
            arr[right] = pivot2;
            int i = left - 1;
            int j = right;
            while (true) {
                while (c.compare(arr[++i], pivot) < 0) {
                } // pivot以上の要素の位置
                while (j != 0) {
                    if (c.compare(arr[--j], pivot) <= 0) {
                        break;
                    }
                } // pivot以下の要素の位置
                Object swap = arr[i];
                arr[i] = arr[j];
                arr[j] = swap;
                if (i >= j) {
                    break;
                }
            }
            Object swap = arr[i];
            arr[i] = arr[j];
            arr[j] = swap;
            swap = arr[i];
            arr[i] = arr[right];
            arr[right] = swap;
            if (i - left > 0) {
                sp++;
                _stack[sp] = left;
                sp++;
                _stack[sp] = i - 1;
            }
            if (right - i > 0) {
                sp++;
                _stack[sp] = i + 1;
                sp++;
                _stack[sp] = right;
            }
        }
        insertionSortObjectsRange(arr, from, to, c);
    }

    private static void insertionSortObjectsRange(final Object[] arr, final int from, final int to, Comparator c) {
        for (int idx = from + 1; idx <= to; idx++) {
            for (int idx2 = idx; idx2 > from && c.compare(arr[idx2], arr[idx2 - 1]) < 0; idx2--) {
                final Object tmp = arr[idx2];
                arr[idx2] = arr[idx2 - 1];
                arr[idx2 - 1] = tmp;
            }
        }
    }

    private static void insertionSortObjects(final Object[] arr, Comparator c) {
        insertionSortObjects(arr, arr.length, c);
    }

    private static void insertionSortObjects(final Object[] arr, final int count, Comparator c) {
        for (int idx = 1; idx < count; idx++) {
            for (int idx2 = idx; idx2 > 0 && c.compare(arr[idx2], arr[idx2 - 1]) < 0; idx2--) {
                final Object tmp = arr[idx2];
                arr[idx2] = arr[idx2 - 1];
                arr[idx2 - 1] = tmp;
            }
        }
    }

    // ======================================================
    // トークンを取得します。トークン位置を示すインデックスは引数として渡されます。
    // 特殊なケースですが、インデックスが負であれば空文字を返します。
    //
    // ======================================================
    public static String nextToken(String src, char delim, IntRef idx) {
        if (idx.value < 0 || isNullOrEmpty(src)) {
            return "";
        }


        String ret = "";

        if (src.indexOf(delim) != -1) {
            int i = idx.value;
            for (; i < src.length(); i++) {
                if (src.charAt(i) != delim) {
                    // トークンの終了を取得
                    int nextTokenStart = src.indexOf(delim, i);

                    // 残りの文字列に delim が無い場合は、残り全体を最後のトークンとする
                    if (nextTokenStart == -1) {
                        ret = src.substring(i);
                        idx.value = i + ret.length() + 1;
                        return ret;
                    }

                    ret = src.substring(i, nextTokenStart);

                    // 次トークンの開始を設定
                    idx.value = nextTokenStart + 1;

                    return ret;
                }
            }
        } else {
            ret = src.substring(idx.value);
        }

        idx.value = -1;
        return ret;
    }

    public static boolean isNaN(double d) {
        return Double.isNaN(d);
    }

    public static String encodeBase64(byte[] content) {
        return new String(Base64Encoder2.encode(content));
    }

    public static boolean containsValue(IntList list, int index) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == index) {
                return true;
            }
        }
        return false;
    }

    public static char charAtOrNul(String value, int idx) {
        char rtn = '\0';
        if (value.length() <= idx) {
            return rtn;
        }
        rtn = value.charAt(idx);
        return rtn;
    }

    /**
     * 文字列型であることを確認します。
     *
     * @param str 文字列型の変数または文字列定数
     * @return 文字列を返す
     */
    public static String requireText(String str) {
        if (str == null) {
            throwError(1003, "InValid Argument Type");
        }

        return str;
    }

    public static byte[] intToBytes(int ix) {
        byte[] rtn = new byte[4];

        rtn[3] = (byte) (ix >> 24);

        rtn[2] = (byte) (ix >> 16);

        rtn[1] = (byte) (ix >> 8);

        rtn[0] = (byte) ix;

        return rtn;
    }

    public static int encodedWidth(String val) {
        int rtn = 0;
        for (int i = 0; i < val.length(); i++) {
            if (isAscii(val.charAt(i))) {
                rtn++;
            } else {
                rtn += 2;
            }
        }
        return rtn;
    }

    /**
     * 文字が、サロゲートペア(上位サロゲート)の範囲内か
     *
     * @param c 判定文字
     * @return 上位サロゲートのときtrue
     */
    public static boolean isHighSurrogate(char c) {
        if ('\uD800' <= c && c <= '\uDBFF') {
            return true;
        }
        return false;
    }

    /**
     * 文字が、サロゲートペア(下位サロゲート)の範囲内か
     *
     * @param c 判定文字
     * @return 下位サロゲートのときtrue
     */
    public static boolean isLowSurrogate(char c) {
        if ('\uDC00' <= c && c <= '\uDFFF') {
            return true;
        }
        return false;
    }

    /**
     * サロゲートペア文字をコード値に変換する
     *
     **/
    public static int toCodePoint(char high, char low) {
        if (!isSurrogatePair(high, low)) {
            // サロゲートペアではない
            return -1;
        }

        // 上位 10ビット
        int highBits = (high - 0xd800) << 10;

        // 下位 10ビット
        int lowBits = low - 0xdc00;

        // 補助面の先頭 0x10000 に加算する
        return 0x10000 + highBits + lowBits;
    }
    /**
     * Determines whether the given 2 {@code char}-values are a valid surrogate
     * pair.
     *
     * @param high the high-surrogate value to check
     * @param low the low-surrogate value to check
     * @return {@code true} if the given 2 {@code char}-values are a valid
     * surrogate pair
     */

    public static boolean isSurrogatePair(char high, char low) {
        return (high >= 0xd800 && high <= 0xdbff)
                && (low >= 0xdc00 && low <= 0xdfff);
    }
    
/**
 * 
 * 結合文字(U+0300～U+036F)にのみ対応
 * 
 */
    public static boolean isCombiningMark(char c1,char c2) {
        if (c2 >= '\u0300' && c2 <= '\u036F') {
            return true;
        }
        else {
            return false;
        }
    }
        

    public static boolean isSurrogateOrCombining(char c1, char c2) {
         return isSurrogatePair(c1, c2) || isCombiningMark(c1, c2);
    }

    // 検査例外を宣言せずにそのまま再送出する
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // ---- names the callers use for the helpers above

    /** Marker returned for a name that is not handled (the same object as lock). */
    public static final Object NO_VALUE = lock;
    public static final Object UNDEFINED = lock;

    public static String toStringOf(int val) {
        return String.valueOf(val);
    }

    public static String toStringOf(long val) {
        return longToString(val);
    }

    public static String toStringOf(float val) {
        return floatToString(val);
    }

    public static String toStringOf(double val) {
        return doubleToString(val);
    }

    public static String toStringOf(Integer val) {
        return String.valueOf(val);
    }

    public static String toStringOf(Float val) {
        return val == null ? "null" : floatToString(val.floatValue());
    }

    public static String toStringOf(Double val) {
        return val == null ? "null" : doubleToString(val.doubleValue());
    }

    public static String toStringOf(Object val) {
        return String.valueOf(val);
    }

    public static String stringOf(Integer val) {
        return String.valueOf(val);
    }

    public static String toText(Integer val) {
        return String.valueOf(val);
    }

    public static String toText(Double val) {
        return toStringOf(val);
    }

    public static String toText(Long val) {
        return String.valueOf(val);
    }

    public static String toText(Object val) {
        return String.valueOf(val);
    }

    public static String valueToString(Integer val) {
        return String.valueOf(val);
    }

    public static String stringRep(int val) {
        return String.valueOf(val);
    }

    public static String stringRep(double val) {
        return doubleToString(val);
    }

    /** A number as text, without a fraction when it is whole. */
    public static String formatNumber(double val) {
        return doubleToCompactString(val);
    }

    public static String formatNumber(Double val) {
        return doubleToCompactString(val.doubleValue());
    }

    public static long round(double val) {
        return roundToLong(val);
    }

    public static int round(float val) {
        return roundToInt(val);
    }

    public static double ceil(double val) {
        return Math.ceil(val);
    }

    public static float toFloat(double val) {
        return (float) val;
    }

    public static int min(int left, int right) {
        return minInt(left, right);
    }

    public static int max(int left, int right) {
        return maxInt(left, right);
    }

    public static float min(float left, float right) {
        return minFloat(left, right);
    }

    public static float max(float left, float right) {
        return maxFloat(left, right);
    }

    public static double min(double left, double right) {
        return minDouble(left, right);
    }

    public static double max(double left, double right) {
        return maxDouble(left, right);
    }

    public static double minOf(double left, double right) {
        return minDouble(left, right);
    }

    /** val, but no more than max. */
    public static int limit(int max, int val) {
        return minInt(max, val);
    }

    /** True for the NaN that marks an unset value. */
    public static boolean isInvalidValue(double val) {
        return isNaN(val);
    }

    public static double toDouble(String val) {
        return parseDouble(val);
    }

    public static int str2int(String val) {
        return parseInt(val);
    }

    public static boolean isEmpty(String s) {
        return isNullOrEmpty(s);
    }

    public static boolean isEmptyText(String s) {
        return isNullOrEmptyText(s);
    }

    /** True when s is null or has only white space. */
    public static boolean isBlank(String s) {
        return s == null || trim2(s).length() == 0;
    }

    public static int compare(String src, String dst) {
        return compareStrings(src, dst);
    }

    public static int compareText(String src, String dst) {
        return compareIgnoreCase(src, dst);
    }

    public static int compareRegion(String s1, String s2, int len) {
        return compareLeft(s1, s2, len);
    }

    public static boolean matchesIgnoreCase(String src, String val) {
        return equalsIgnoreCase(src, val);
    }

    /** The part of src from offset, length characters long (clipped to src). */
    public static String substr(String src, int offset, int length) {
        return safeSubstring(src, offset, length);
    }

    public static String mid(String src, int offset, int length) {
        return safeSubstring(src, offset, length);
    }

    /** The part of src from begin up to (not including) end, clipped to src. */
    public static String substring(String src, int begin, int end) {
        return safeSubstring(src, begin, end - begin);
    }

    public static String substrFrom(String src, int offset) {
        return substringFrom(src, offset);
    }

    public static String tail(String src, int offset) {
        return substringFrom(src, offset);
    }

    public static String trim(String str) {
        return trim2(str);
    }

    /** The text without surrounding blanks; null gives "". */
    public static String normalizeText(String str) {
        return trim2(str);
    }

    public static String strip(String str) {
        return trim2(str);
    }

    public static String safeTrim(String str) {
        return trim2(str);
    }

    public static String trimLeading(String str) {
        return trimStart(str);
    }

    public static String trimTrailing(String str) {
        return trimEnd(str);
    }

    public static String trimTrailing(String str, char ch) {
        return stripTrailing(str, ch);
    }

    public static String replace(String src, String searched, String replace) {
        return replaceText(src, searched, replace);
    }

    public static String substitute(String src, String searched, String replace) {
        return replaceText(src, searched, replace);
    }

    public static String replaceAll(String src, String searched, String replace) {
        return replaceAll2(src, searched, replace);
    }

    public static String removeAll(String src, String searched) {
        return replaceText(src, searched, "");
    }

    public static String replaceChar(String src, char searched, char replace) {
        return replaceChars(src, searched, replace);
    }

    public static boolean isCombiningPair(char c1, char c2) {
        return isSurrogateOrCombining(c1, c2);
    }

    public static void fillBooleans(boolean[] a, boolean val, int fromIndex, int toIndex) {
        fill(a, val, fromIndex, toIndex);
    }

    public static int getRed(int rgb) {
        return red(rgb);
    }

    public static int getGreen(int rgb) {
        return green(rgb);
    }

    public static int getBlue(int rgb) {
        return blue(rgb);
    }

    public static int getAlpha(int rgba) {
        return alpha(rgba);
    }

    public static int getRGB(int red, int green, int blue) {
        return rgb(red, green, blue);
    }

    public static int color(int red, int green, int blue) {
        return rgb(red, green, blue);
    }

    public static int highlightColor(int rgba) {
        return lighten(rgba);
    }

    public static int shadowColor(int rgba) {
        return darken(rgba);
    }

    public static int darkerColor(int rgba) {
        return darken(rgba);
    }

    public static int brighterColor(int rgba) {
        return lighten(rgba);
    }

    /** The rgb part of rgba with the given alpha (0-255). */
    public static int withAlpha(int rgba, int alpha) {
        return (rgba & 0xFFFFFF) | ((alpha & 0xFF) << 24);
    }

    /** A color as stored (its rgb part). */
    public static int encodeColor(int rgba) {
        return toOpaqueRgb(rgba);
    }

    /** A stored color read back (its rgb part). */
    public static int decodeColor(int rgb) {
        return normalizeRgb(rgb);
    }

    /** Reads back a color written with toOpaqueRgb. */
    public static int fromOpaqueRgb(int rgb) {
        return normalizeRgb(rgb);
    }

    /** Reads back a color written unchanged. */
    public static int fromStoredColor(int rgba) {
        return unchanged(rgba);
    }

    public static float readFloat(DataInputStream strm) throws IOException {
        return readFloatOrNan(strm);
    }

    public static void writeFloat(DataOutputStream strm, float f) throws IOException {
        writeFloatOrNan(strm, f);
    }

    public static java.io.ByteArrayInputStream openStream(byte[] bwb) {
        return byteStream(bwb);
    }

    public static java.io.ByteArrayInputStream toInputStream(byte[] bwb, int start, int length) {
        return trimmedStream(bwb, start, length);
    }

    public static byte[] readFully(InputStream is) {
        return readAll(is);
    }

    public static OZByteArray readFile(String fileName) throws IOException {
        return readFileBytes(fileName);
    }

    /** Text of UTF-16LE bytes (as sheet names are kept). */
    public static String quickUniDecode(byte[] barray) {
        return decodeUnicodeLittle(barray);
    }

    public static void logError(String msg) {
        SEND_ERROR(msg);
    }

    public static void printError(String msg) {
        SEND_ERROR(msg);
    }

    public static String replaceString(String src, String searched, String replace) {
        return replaceText(src, searched, replace);
    }

    public static boolean equalsBytes(byte[] a1, byte[] a2) {
        return arraysEqual(a1, a2);
    }

    public static int toRgb(int rgb) {
        return normalizeRgb(rgb);
    }

    public static int toInt(String val) {
        return parseInt(val);
    }
}
