/*
 * Builds text in a growable char array. Appends grow the array when needed and write past length,
 * toString copies out the used part, and reset, setLength and deleteFirst trim it. Only chars[0,
 * length) is content.
 */
package oz.util;

import app.core.OZ;

public class TextBuffer {
    /**
     * Starts with room for 32 chars. Each growth takes the larger of double the capacity and the
     * needed length, e.g. length 10 plus 40 chars gives max(64, 50) = 64.
     */
    private char[] chars = new char[32];
    private int length;
    
    public TextBuffer() {
    }

    /**
     * Negative lengths are ignored. Growing pads with '\0', while shrinking only moves length and
     * leaves the old chars in the array.
     */
    public void setLength(int len) {
        if (len < 0) return;
        if (len > chars.length) {
            char[] nchars = new char[OZ.maxInt(chars.length << 1, len)];
            System.arraycopy(chars, 0, nchars, 0, length);
            chars = nchars;
        }
        if (length < len) {
            while (length < len) {
                chars[length] = '\0';
                length++;
            }
        }
        length = len;
    }

    public int getLength() {
        return length;
    }

    public int length() {
        return length;
    }
    
    public void append(String what) {
        appendRange(what, 0, what.length());
    }

    public void append(char ch) {
        appendChar(ch);
    }

    public void append2(String what) {
        appendRange(what, 0, what.length());
    }

    /**
     * Returns early only for a zero count. An invalid range reaches String.getChars, which throws
     * IndexOutOfBoundsException before length changes, though the array may already have grown.
     */
    public void appendRange(String what, int from, int count) {
        if (from >= 0 && count >= 0 && from + count >= 0 && count == 0) return;
        int nlen = length + count;
        if (nlen > chars.length) {
            char[] nchars = new char[OZ.maxInt(chars.length << 1, nlen)];
            System.arraycopy(chars, 0, nchars, 0, length);
            chars = nchars;
        }
        what.getChars(from, from + count, chars, length);
        length = nlen;
    }

    public void appendChars(char[] what, int from, int count) {
        if (from >= 0 && count >= 0 && from + count >= 0 && count == 0) return;
        int nlen = length + count;
        if (nlen > chars.length) {
            char[] nchars = new char[OZ.maxInt(chars.length << 1, nlen)];
            System.arraycopy(chars, 0, nchars, 0, length);
            chars = nchars;
        }
        System.arraycopy(what, from, chars, length, count);
        length = nlen;
    }
    
    @Override
    public String toString() {
        return new String(chars, 0, length);
    }

    public void reset() {
        length = 0;
    }

    public void appendChar(char ch) {
        int nlen = length + 1;
        if (nlen > chars.length) {
            char[] nchars = new char[OZ.maxInt(chars.length << 1, nlen)];
            System.arraycopy(chars, 0, nchars, 0, length);
            chars = nchars;
        }
        chars[length] = ch;
        length = nlen;
    }
    
    /**
     * Only the array bound is checked, so callers must keep index below length.
     */
    public char charAt(int index) {
        return chars[index];
    }

    public void setCharAt(int index, char ch) {
        chars[index] = ch;
    }

    public void appendInt(int value) {
        append(OZ.toStringOf(Integer.valueOf(value)));
    }

    public void appendFloat(double value) {
        // The value is narrowed to float before formatting, so digits beyond float precision are
        // lost.
        append(OZ.toStringOf(Float.valueOf((float) value)));
    }

    public void appendDouble(double value) {
        append(OZ.toStringOf(Double.valueOf(value)));
    }
    
    public String substring(int from, int to) {
        // Returns "" when to passes length or does not exceed from; e.g. with length 5, (2, 4)
        // gives two chars and (3, 3) gives "".
        if (to <= length && to > from) return new String(chars, from, to - from);
        else return "";
    }

    /**
     * count is clamped to length. Removing everything only resets length; otherwise the rest moves
     * to the front of a new array of the same capacity.
     */
    public void deleteFirst(int count) {
        int dl = count;
        if (dl > length) dl = length;
        if (dl == length) {
            length = 0;
            return;
        }
        char[] nchars = new char[chars.length];
        System.arraycopy(chars, dl, nchars, 0, length - dl);
        chars = nchars;
        length -= dl;
    }
}
