/*
 * Pairs a string with a position so a search can resume after an earlier match; resolveResource
 * walks the ra.conf text with these cursors and compares what follows a match.
 */
package oz.cache.shared;

import app.core.OZ;

class TextCursor {
    public TextCursor() {
        this.text = "";
        this.position = 0;
    }

    public TextCursor(String s) {
        this.text = "";
        this.position = 0;
        this.text = s;
        this.position = 0;
    }

    public TextCursor(String s, int pos) {
        this.text = "";
        this.position = 0;
        this.text = s;
        this.position = pos;
    }

    /**
     * Returns a new cursor and leaves this one unchanged; the position is not clamped, so it may
     * pass the end of text.
     */
    public TextCursor advance(int n) {
        TextCursor cursor = new TextCursor(this.text);
        cursor.position = this.position + n;
        return cursor;
    }

    /**
     * input may be a String, searched from index 0, or a TextCursor, searched from its position;
     * returns null when needle is absent, else a cursor at the match.
     */
    public static TextCursor find(Object input, String needle) {
        TextCursor base = null;
        if (input instanceof String) {
            base = new TextCursor((String) input, 0);
        } else {
            base = (TextCursor) input;
        }

        int idx = base.text.indexOf(needle, base.position);
        if (idx == -1) {
            return null;
        }
        return new TextCursor(base.text, idx);
    }

    public static int compare(TextCursor a, TextCursor b) {
        return compareLimit(a, b, Integer.MAX_VALUE);
    }

    public static int compareLimit(TextCursor a, TextCursor b, int limit) {
        int aRemaining = a.text.length() - a.position;
        int bRemaining = b.text.length() - b.position;
        int len = Math.min(aRemaining, bRemaining);

        String aText = OZ.safeSubstring(a.text, a.position, len);
        String bText = OZ.safeSubstring(b.text, b.position, len);

        return OZ.compareIgnoreCase(aText, bText);
    }

    public String text;
    public int position;
}
