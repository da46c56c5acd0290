/*
 * Binary header of a data module stream: a marker string, a version number, a name and an option
 * word. read and write use the same field order (marker, version, name, options), so a header
 * written by write reads back by read. read throws IOException before the later fields when the
 * marker differs or isSupportedVersion rejects the version. set replaces empty or non-positive
 * inputs with defaults.
 */
package oz.datamodule;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

public class DataModuleHeader {

    private String magic = "OZBINDEDDATAMODULE";

    private int version = 2040;

    private String name = "";

    private int options = 0;

    public String getMagic() {
        return magic;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public int getOptions() {
        return options;
    }

    public void read(CJDataInputStream in) throws IOException {
        magic = in.readUTF2();
        if (!"OZBINDEDDATAMODULE".equals(magic)) {
            throw new IOException("[OZ Error Code : 15010] It's not SDM file.");
        }
        version = in.readInt();
        boolean isSV = isSupportedVersion(version);
        if (!isSV) {
            String errorString = "[OZ Error Code : 15012 ] Invalid version of OZ Data Module Streaming. Expected 2040, but read " + version;

            throw new IOException(errorString);
        }
        name = in.readUTF2();
        options = in.readInt();
    }

    public void write(CJDataOutputStream out) throws IOException {
        out.writeUTF2(magic);
        out.writeInt(version);
        out.writeUTF2(name);
        out.writeInt(options);
    }

    /**
     * An empty magic falls back to the standard marker, and a version of zero or below falls back
     * to 2040; options are stored as given.
     */
    public void set(String magic, int version, String name, int options) {
        if (magic.length() == 0) {
            this.magic = "OZBINDEDDATAMODULE";
        }
        else {
            this.magic = magic;
        }
        if (version <= 0) {
            this.version = 2040;
        }
        else {
            this.version = version;
        }
        if (name.length() == 0) {
            this.name = "";
        }
        else {
            this.name = name;
        }
        this.options = options;
    }

    public boolean matchesVersion(int chk) {
        return chk == version;
    }

    /**
     * Scans the list up to its zero terminator, so zero is never reported as supported; 2030
     * matches at index zero, while 2050 reaches the terminator and gives false.
     */
    public static boolean isSupportedVersion(int chk) {
        int i = 0;
        while (DmVersions.supportedVersions[i] != 0) {
            if (DmVersions.supportedVersions[i] == chk) {
                return true;
            }
            i++;
        }
        return false;
    }
}
