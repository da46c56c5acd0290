/*
 * Scanner over text and pos that reads primitive tokens for subclasses: numbers, quoted or
 * id-referenced strings, hex colors and hex byte runs. Malformed input raises BarcodeException,
 * and most throw sites restore pos first. skipSpace is the driving loop: it feeds each next
 * character to the subclass's matchChar until one is rejected, and turns any exception into a
 * false result with pos restored to where the call began.
 */
package oz.b.writer;

import app.core.OZ;
import app.core.StringRef;
import oz.util.ByteStringBuilder;
import app.core.BarcodeException;

// @id refers to a token by id
// "...." text string
public abstract class TokenParser extends TextScanner {

    protected abstract boolean matchChar(char ch);

    /**
     * Hook for '@' references; the base version ignores the id, and subclasses can override it.
     */
    protected String readToken(int id) {
        return "";
    }

    protected float readFloat() {
        // p is the restore point; start marks where the number's text begins, including any sign.
        int start = this.pos, p = this.pos;
        boolean dfound = false;
        int state = 0;

        int i = this.pos;
        StringRef o = new StringRef('\0');
        // The first character decides the state: a digit enters state 2, a sign requires a digit
        // next (state 1), and anything else is rejected, so ".5" fails.
        if (this.nextChar(o)) {
            char ch = (Character) o.value;
            if (isDigit(ch)) {
                state = 2;
            }
            else if (ch == '-' || ch == '+') {
                state = 1;
            }
            else {
                this.pos = p;
                throw new BarcodeException();
            }

            start = this.pos - 1;
        }

        // State 2 is inside digits, and state 3 follows a '.' and needs a digit. For "-12.5,3":
        // '-' gives state 1, '1' state 2, '.' state 3, '5' state 2, and ',' ends the number, so
        // "-12.5" is parsed and pos stays on ','.
        for (i = this.pos; i < this.text.length(); i++) {
            char ch = this.text.charAt(i);
            switch (state) {
                case 1: { // first
                    if (! isDigit(ch)) {
                        this.pos = p;
                        throw new BarcodeException();
                    }
                    state = 2;
                    break;
                }
                case 2: {
                    if (isDigit(ch)) {
                        break;
                    }
                    else if (ch == '.') {
                        // A second '.' in one number is an error, so "1.2.3" throws.
                        if (dfound) {
                            this.pos = p;
                            throw new BarcodeException();
                        }
                        dfound = true;
                        state = 3;
                        break;
                    }
                    float result = (float) OZ.parseDoubleLenient(this.text.substring(start, i));
                    this.pos = i;
                    return result;
                }
                case 3: {
                    if (! isDigit(ch)) {
                        this.pos = p;
                        throw new BarcodeException();
                    }
                    state = 2;
                    break;
                }
            }
        }

        // Reached when the text ends inside the number; state 3 is not checked here, so a trailing
        // "3." goes to the lenient parser.
        float result = (float) OZ.parseDoubleLenient(this.text.substring(start, i));
        this.pos = i;
        return result;
    }

    protected String readString() {
        StringRef o = new StringRef('\0');
        if (this.nextChar(o)) {
            char ch = (Character) o.value;
            if (ch == '@') {
                int id = (int) this.readFloat();
                return this.readToken(id);
            }
            else if (ch == '"') {
                int start = this.pos;
                // A backslash skips the next char, so an escaped quote does not close the string.
                for (int i = this.pos; i < this.text.length(); i++) {
                    ch = this.text.charAt(i);
                    switch (ch) {
                        case '\\': {
                            i++;
                            break;
                        }
                        case '"': {
                            this.pos = i + 1;
                            // pos moves past the closing quote, and the regex turns a backslash
                            // followed by a backslash or quote into that second char, so the
                            // source text a\"b yields a"b.
                            return this.text.substring(start, i).replaceAll("\\\\([\\\\\"])", "$1");
                        }
                    }
                }
            }
        }

        // Reached for any other lead char or a missing closing quote.
        throw new BarcodeException();
    }

    protected int readColor() {
        int p = this.pos;

        StringRef o = new StringRef('\0');
        if (! this.nextChar(o)) {
            this.pos = p;
            throw new BarcodeException();
        }

        char ch = (Character) o.value;

        if (ch != '#') {
            this.pos = p;
            throw new BarcodeException();
        }

        int start = this.pos;
        // Scanning stops at the first non-hex character or at the end of the text.
        while(this.pos < this.text.length() && isHexDigit(this.text.charAt(this.pos))) {
            this.pos++;
        }

        // The digit count picks the layout: 1 or 2 give an opaque gray, 3 and 6 give opaque RGB,
        // and 4 and 8 add a leading alpha; other counts are rejected.
        switch (this.pos - start) {
            case 1: {
                int a = hexValue(this.text.charAt(start));
                // A single nibble is doubled into a byte, so a gives 0xaa.
                int v = a | (a << 4);
                return (0xff000000) | OZ.rgb(v, v, v);
            }
            case 2: {
                int a = hexValue(this.text.charAt(start)) << 4;
                int b = hexValue(this.text.charAt(start + 1));
                int v = a | b;
                return (0xff000000) | OZ.rgb(v, v, v);
            }
            case 3: {
                // Example #f80 gives channels 0xff, 0x88 and 0x00 with alpha 0xff.
                int a = hexValue(this.text.charAt(start));
                int v = a | (a << 4);
                a = hexValue(this.text.charAt(start + 1));
                int v1 = a | (a << 4);
                a = hexValue(this.text.charAt(start + 2));
                int v2 = a | (a << 4);
                return (0xff000000) | OZ.rgb(v, v1, v2);
            }
            case 4: {
                int a = hexValue(this.text.charAt(start));
                int alpha = a | (a << 4);
                a = hexValue(this.text.charAt(start + 1));
                int v = a | (a << 4);
                a = hexValue(this.text.charAt(start + 2));
                int v1 = a | (a << 4);
                a = hexValue(this.text.charAt(start + 3));
                int v2 = a | (a << 4);
                return (alpha << 24) | OZ.rgb(v, v1, v2);
            }
            case 6: {
                int a = hexValue(this.text.charAt(start)) << 4, b = hexValue(this.text.charAt(start + 1));
                int v = a | b;
                a = hexValue(this.text.charAt(start + 2)) << 4;
                b = hexValue(this.text.charAt(start + 3));
                int v1 = a | b;
                a = hexValue(this.text.charAt(start + 4)) << 4;
                b = hexValue(this.text.charAt(start + 5));
                int v2 = a | b;
                return (0xff000000) | OZ.rgb(v, v1, v2);
            }
            case 8: {
                int a = hexValue(this.text.charAt(start)) << 4, b = hexValue(this.text.charAt(start + 1));
                int alpha = a | b;
                a = hexValue(this.text.charAt(start + 2)) << 4;
                b = hexValue(this.text.charAt(start + 3));
                int v = a | b;
                a = hexValue(this.text.charAt(start + 4)) << 4;
                b = hexValue(this.text.charAt(start + 5));
                int v1 = a | b;
                a = hexValue(this.text.charAt(start + 6)) << 4;
                b = hexValue(this.text.charAt(start + 7));
                int v2 = a | b;
                return (alpha << 24) | OZ.rgb(v, v1, v2);
            }
            default: {
                this.pos = p;
                throw new BarcodeException();
            }
        }
    }

    protected int readBytes(byte[] bytes, int maxLength) {
        int p = this.pos;
        StringRef o = new StringRef('\0');
        // The byte run is optional: when the next char is not ':', pos is rewound and -1 reports
        // that nothing was read.
        if (this.nextChar(o) && (Character) o.value != ':') {
            this.pos = p;
            return -1;
        }

        char ch;
        int start = this.pos;
        int i;

        // The run ends at a separator or at the end of text; any other non-hex char rewinds and
        // throws.
        for (i = this.pos; i < this.text.length(); i++) {
            ch = this.text.charAt(i);
            if (isSeparator(ch)) break;
            else if (ByteStringBuilder.isHexDigit(ch)) continue;
            else {
                this.pos = p;
                throw new BarcodeException();
            }
        }

        ByteStringBuilder builder = new ByteStringBuilder(this.text.substring(start, i));
        // At most maxLength bytes are copied, but the full decoded length is returned, so a result
        // above maxLength means bytes were dropped.
        int count = OZ.minInt(builder.length(), maxLength);
        for (int j = 0; j < count; j++) {
            bytes[j] = (byte) builder.byteAt(j);
        }

        this.pos = i;
        return builder.length();
    }

    /**
     * The flag is not read in this base version; CommandParser's override uses it.
     */
    public boolean skipSpace(boolean bad) {
        int length = this.text.length();
        if (length == this.pos) return true;

        int prev = this.pos;
        int a = -1;

        try {
            StringRef o = new StringRef('\0');
            int p;
            do {
                if (this.pos >= length) return true;
                p = this.pos;
                if (! this.nextChar(o)) return true;
                a = (Character) o.value;
            } while (this.matchChar((char) a));

            // Rewinds to the rejected char so the caller sees it next.
            this.pos = p;
            return true;
        }
        catch (Throwable e) {
            // Any exception from a reader inside matchChar undoes everything this call consumed.
            this.pos = prev;
            return false;
        }
    }

}
