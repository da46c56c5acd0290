package oz.export.pdf.cos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads PDF objects from a byte buffer. References are bound to the document being read, so
 * they resolve lazily.
 */
public class CosParser {
    private final byte[] data;
    private int pos;
    private final CosPage document;

    public CosParser(byte[] data, int pos, CosPage document) {
        this.data = data;
        this.pos = pos;
        this.document = document;
    }

    public int getPosition() {
        return pos;
    }

    public void setPosition(int pos) {
        this.pos = pos;
    }

    static boolean isWhitespace(int c) {
        return c == 0 || c == 9 || c == 10 || c == 12 || c == 13 || c == 32;
    }

    static boolean isDelimiter(int c) {
        return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}' || c == '/' || c == '%';
    }

    private int peek() {
        return pos < data.length ? data[pos] & 0xff : -1;
    }

    /**
     * Skips white space and comments.
     */
    public void skipSpace() {
        while (pos < data.length) {
            int c = data[pos] & 0xff;
            if (isWhitespace(c)) {
                pos++;
            } else if (c == '%') {
                while (pos < data.length && data[pos] != '\n' && data[pos] != '\r') {
                    pos++;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Reads a regular token (keyword or number) without consuming what follows it.
     */
    public String readKeyword() {
        skipSpace();
        int start = pos;
        while (pos < data.length) {
            int c = data[pos] & 0xff;
            if (isWhitespace(c) || isDelimiter(c)) {
                break;
            }
            pos++;
        }
        return new String(data, start, pos - start, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static boolean isNumber(String token) {
        if (token.length() == 0) {
            return false;
        }
        boolean digit = false;
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if (!(c == '.' || ((c == '-' || c == '+') && i == 0))) {
                return false;
            }
        }
        return digit;
    }

    private static boolean isInteger(String token) {
        return isNumber(token) && token.indexOf('.') < 0;
    }

    /**
     * Reads one object; "n g R" becomes a reference and a dictionary followed by "stream" becomes
     * a stream. Returns null at the end of the data or at a closing delimiter.
     */
    public CosObject readObject() throws IOException {
        skipSpace();
        int c = peek();
        if (c < 0) {
            return null;
        }
        switch (c) {
        case '/':
            pos++;
            return CosName.of(readNameText());
        case '(':
            pos++;
            return new CosString(readLiteral());
        case '[': {
            pos++;
            CosArray array = new CosArray();
            while (true) {
                skipSpace();
                if (peek() == ']') {
                    pos++;
                    break;
                }
                if (peek() < 0) {
                    break;
                }
                CosObject item = readObject();
                if (item == null) {
                    pos++;
                    continue;
                }
                array.add(item);
            }
            return array;
        }
        case '<':
            if (pos + 1 < data.length && data[pos + 1] == '<') {
                pos += 2;
                CosDict dict = readDictBody();
                int save = pos;
                String keyword = readKeyword();
                if (keyword.equals("stream")) {
                    return readStream(dict);
                }
                pos = save;
                return dict;
            }
            pos++;
            return new CosString(readHex(), true);
        case ']':
        case '>':
        case ')':
        case '}':
        case '{':
            return null;
        default:
            break;
        }
        String token = readKeyword();
        if (token.length() == 0) {
            pos++;
            return null;
        }
        if (isInteger(token)) {
            int save = pos;
            String second = readKeyword();
            if (isInteger(second)) {
                String third = readKeyword();
                if (third.equals("R")) {
                    try {
                        return new CosRef(Integer.parseInt(token), Integer.parseInt(second), document);
                    } catch (NumberFormatException e) {
                        return CosNull.NULL;
                    }
                }
            }
            pos = save;
            try {
                return new CosNumber(Long.parseLong(token.startsWith("+") ? token.substring(1) : token));
            } catch (NumberFormatException e) {
                // Too large for a long: read it as a real below.
            }
        }
        if (isNumber(token)) {
            try {
                return new CosReal(Double.parseDouble(token));
            } catch (NumberFormatException e) {
                return new CosReal(0.0);
            }
        }
        if (token.equals("true")) {
            return CosBoolean.TRUE;
        }
        if (token.equals("false")) {
            return CosBoolean.FALSE;
        }
        if (token.equals("null")) {
            return CosNull.NULL;
        }
        // An unknown keyword (such as endobj) ends the object.
        pos -= token.length();
        return null;
    }

    private CosDict readDictBody() throws IOException {
        CosDict dict = new CosDict();
        while (true) {
            skipSpace();
            int c = peek();
            if (c < 0) {
                break;
            }
            if (c == '>') {
                pos += (pos + 1 < data.length && data[pos + 1] == '>') ? 2 : 1;
                break;
            }
            if (c != '/') {
                // Malformed entry: skip one token.
                if (readObject() == null) {
                    pos++;
                }
                continue;
            }
            pos++;
            CosName key = CosName.of(readNameText());
            CosObject value = readObject();
            if (value != null) {
                dict.put(key, value);
            }
        }
        return dict;
    }

    private CosStream readStream(CosDict dict) throws IOException {
        // The keyword is followed by CRLF or LF.
        if (peek() == '\r') {
            pos++;
        }
        if (peek() == '\n') {
            pos++;
        }
        int start = pos;
        int length = -1;
        CosObject lengthObject = dict.get(CosName.LENGTH);
        if (lengthObject instanceof CosNumber) {
            length = ((CosNumber) lengthObject).intValue();
        }
        if (length < 0 || start + length > data.length || !endsStream(start + length)) {
            length = findEndStream(start) - start;
        }
        byte[] raw = new byte[Math.max(0, length)];
        System.arraycopy(data, start, raw, 0, raw.length);
        pos = start + raw.length;
        skipSpace();
        String keyword = readKeyword();
        if (!keyword.equals("endstream")) {
            pos -= keyword.length();
        }
        CosStream stream = new CosStream();
        for (java.util.Iterator it = dict.keySet().iterator(); it.hasNext();) {
            CosName key = (CosName) it.next();
            stream.put(key, dict.getRaw(key));
        }
        stream.setRawData(raw, true);
        return stream;
    }

    private boolean endsStream(int at) {
        int p = at;
        while (p < data.length && isWhitespace(data[p] & 0xff)) {
            p++;
        }
        return matches(p, "endstream");
    }

    private boolean matches(int at, String text) {
        if (at + text.length() > data.length) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (data[at + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private int findEndStream(int start) {
        for (int p = start; p < data.length; p++) {
            if (data[p] == 'e' && matches(p, "endstream")) {
                int end = p;
                if (end > start && data[end - 1] == '\n') {
                    end--;
                }
                if (end > start && data[end - 1] == '\r') {
                    end--;
                }
                return end;
            }
        }
        return data.length;
    }

    private String readNameText() {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (pos < data.length) {
            int c = data[pos] & 0xff;
            if (isWhitespace(c) || isDelimiter(c)) {
                break;
            }
            if (c == '#' && pos + 2 < data.length) {
                int h = Character.digit(data[pos + 1], 16);
                int l = Character.digit(data[pos + 2], 16);
                if (h >= 0 && l >= 0) {
                    bytes.write(h * 16 + l);
                    pos += 3;
                    continue;
                }
            }
            bytes.write(c);
            pos++;
        }
        byte[] b = bytes.toByteArray();
        String text = new String(b, java.nio.charset.StandardCharsets.UTF_8);
        if (text.indexOf('\uFFFD') >= 0) {
            text = new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        sb.append(text);
        return sb.toString();
    }

    private byte[] readLiteral() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int depth = 1;
        while (pos < data.length) {
            int c = data[pos++] & 0xff;
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (--depth == 0) {
                    break;
                }
            } else if (c == '\\') {
                if (pos >= data.length) {
                    break;
                }
                c = data[pos++] & 0xff;
                switch (c) {
                case 'n': c = '\n'; break;
                case 'r': c = '\r'; break;
                case 't': c = '\t'; break;
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                case '\r':
                    if (pos < data.length && data[pos] == '\n') {
                        pos++;
                    }
                    continue;
                case '\n':
                    continue;
                default:
                    if (c >= '0' && c <= '7') {
                        int value = c - '0';
                        for (int i = 0; i < 2 && pos < data.length && data[pos] >= '0' && data[pos] <= '7'; i++) {
                            value = value * 8 + (data[pos++] - '0');
                        }
                        c = value & 0xff;
                    }
                }
            }
            out.write(c);
        }
        return out.toByteArray();
    }

    private byte[] readHex() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int high = -1;
        while (pos < data.length) {
            int c = data[pos++] & 0xff;
            if (c == '>') {
                break;
            }
            int d = Character.digit(c, 16);
            if (d < 0) {
                continue;
            }
            if (high < 0) {
                high = d;
            } else {
                out.write(high * 16 + d);
                high = -1;
            }
        }
        if (high >= 0) {
            out.write(high * 16);
        }
        return out.toByteArray();
    }
}
