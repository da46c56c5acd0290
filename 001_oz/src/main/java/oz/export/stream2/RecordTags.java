package oz.export.stream2;

import oz.export.stream.BaseStream;

/**
 * Control ids of the HWP binary format, made of four characters with the first in the highest
 * byte (so 'secd' is stored little-endian as "dces"), and the string encoding of its records.
 */
public final class RecordTags {
    public static final int TAG_SECTION_DEF = id('s', 'e', 'c', 'd');
    public static final int TAG_TABLE = id('t', 'b', 'l', ' ');
    public static final int TAG_GSO = id('g', 's', 'o', ' ');
    public static final int TAG_AUTO_NUMBER = id('a', 't', 'n', 'o');
    public static final int TAG_HEADER = id('h', 'e', 'a', 'd');
    public static final int TAG_FOOTER = id('f', 'o', 'o', 't');

    private RecordTags() {
    }

    private static int id(char a, char b, char c, char d) {
        return (a << 24) | (b << 16) | (c << 8) | d;
    }

    /**
     * Writes the characters as UTF-16LE code units; the caller writes the length before them.
     */
    public static void writeString(BaseStream stream, String text) {
        for (int i = 0; i < text.length(); i++) {
            stream.writeInt16LE(text.charAt(i));
        }
    }
}
