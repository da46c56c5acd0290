package app.ozd;

import app.core.OZByteArray;

/**
 * The four code bytes of an OZD archive (format, zip, compress and structure type); they follow
 * the "OZZ" mark and pick the reader or writer (see ReportFactory).
 */
public class ArchiveConfig {
    public int formatType = 0;
    public int zipType = 0;
    public int compressType = 0;
    public int structureType = 0;

    public ArchiveConfig() {
    }

    public ArchiveConfig(int formatType, int zipType, int compressType, int structureType) {
        this.formatType = formatType;
        this.zipType = zipType;
        this.compressType = compressType;
        this.structureType = structureType;
    }

    /**
     * Writes the four code bytes at positions 0 to 3 of out.
     */
    public void writeTo(OZByteArray out) {
        if (out.length() < 4) {
            out.setLength(4);
        }
        out.set(0, (byte) formatType);
        out.set(1, (byte) zipType);
        out.set(2, (byte) compressType);
        out.set(3, (byte) structureType);
    }

    /**
     * The code mark as ReportFactory builds it, e.g. "O1Z1Z1S3".
     */
    public String getCodeMark() {
        return "O" + formatType + "Z" + zipType + "Z" + compressType + "S" + structureType;
    }
}
