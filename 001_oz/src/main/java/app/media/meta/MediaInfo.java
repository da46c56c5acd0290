/*
 * Base media item whose getters return null or zero, plus static helpers shared by the subclasses.
 * The helpers cover header matching that maps bytes to a type index, the index-to-extension table,
 * data URI decoding and PageSizes construction. describe masks the caller's flags and delegates to
 * flagsText, which subclasses override.
 */
package app.media.meta;

import common.io.codec.Gzip;
import app.core.OZ;
import app.core.StringRef;
import oz.util.Base64Encoder2;

public class MediaInfo extends EvalResult {

    private String title = null;

    // Match binary file formats
    public static int matchMagic(byte[] data, int length) {
        // Each header row starts with the count of bytes to compare, followed by those bytes. The
        // row index is the returned type and matches the cases in extension. Rows needing more
        // bytes than length are skipped, and -1 means no row matched.
        byte[] jpg = { 0x03, (byte) 0xff, (byte) 0xd8, (byte) 0xff };
        byte[] gif = { 0x03, 'G', 'I', 'F' };
        byte[] png = { 0x08, (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n' };
        byte[] pdf = { 0x05, '%', 'P', 'D', 'F', '-' };
        byte[][] header = { jpg, gif, png, pdf };
        int magicNumber, magicLength, headerCount = header.length, result = -1, i, j;
        boolean matching;

        for (i = 0; i < headerCount; ++i) {
            magicLength = header[i][0];
            if (length >= magicLength) {
                matching = true;
                for (j = 0; j < magicLength; ++j) {
                    // The XOR of the expected byte and the actual byte is zero only when they are
                    // equal.
                    magicNumber = (int) header[i][1 + j] ^ (int) data[j];
                    if (magicNumber != 0) {
                        matching = false;
                        break;
                    }
                }
                if (matching) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    public static String extension(int fileType) {
        String fileExt = "";

        switch (fileType) {
            case 0: {
                fileExt = "jpg";
                break;
            }
            case 1: {
                fileExt = "gif";
                break;
            }
            case 2: {
                fileExt = "png";
                break;
            }
            case 3: {
                fileExt = "pdf";
                break;
            }
        }

        return fileExt;
    }

    /**
     * Returns null rather than an empty list when no pages are found, so callers treat null as
     * meaning no page data.
     */
    public static PageSizes fromBytes(byte[] data) {
        PageSizes result = new ParsedPageSizes(data);

        if (result.pageCount() <= 0) {
            result = null;
        }

        return result;
    }

    public static PageSizes fromString(String json) {
        PageSizes result = new ParsedPageSizes(json);

        if (result.pageCount() <= 0) {
            result = null;
        }

        return result;
    }

    public static byte[] decodeDataUri(String source, StringRef actualLength) {
        byte[] data = null;
        boolean hasPrefix = false;
        boolean isZipped = false;

        // source must be non-null. Only sources starting with data: (case-insensitive) that
        // contain a base64, marker are decoded; all others return null. The 42-character prefix
        // check marks gzip payloads, which are decompressed after base64 decoding. Callers read
        // the value of actualLength as the byte count.
        hasPrefix = source.length() > 5 && OZ.compareIgnoreCase(OZ.left(source, 5), "data:") == 0;
        isZipped = hasPrefix && source.length() > 42
                && OZ.compareIgnoreCase(OZ.left(source, 42), "data:application/x-gzip-compressed;base64,") == 0;
        if (hasPrefix) {
            int encodedOffset = source.indexOf("base64,");
            if (encodedOffset >= 0) {
                data = Base64Encoder2.decodeWithCursor(OZ.substringFrom(source, encodedOffset + 7), actualLength);

                if (isZipped) {
                    data = Gzip.decompress(data);
                }
            }
        }

        return data;
    }

    @Override
    public String describe(int flags) {
        // 0xFFFF - 1 clears bit 0 and every bit above 15, so src is never emitted through
        // describe; describe(0xFFFF) passes 0xFFFE.
        flags = flags & (0xFFFF - 1);
        return this.flagsText(flags);
    }

    protected String flagsText(int flags) {
        return "";
    }

    @Override
    public int getFileSize() {
        return 0;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public String getFileType() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public double getLatitude() {
        return 0.0;
    }

    @Override
    public double getLongitude() {
        return 0.0;
    }

    public long getTime() {
        return 0;
    }

    @Override
    public PageSizes getPageList() {
        return null;
    }

    public boolean hasSource() {
        return false;
    }
}
