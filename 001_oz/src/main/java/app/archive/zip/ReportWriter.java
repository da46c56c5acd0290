/*
 * Builds an archive to be saved. The constructor creates an empty OzpArchive and sets config codes
 * 3, 1, 1, 1, the combination ReportFactory maps to this class. The append methods record sections
 * with the same count, offset and data bookkeeping used by the loader, while addCategory and
 * setCustomConfig collect settings. writeInfo turns those settings into the startup config entry,
 * and the custom config entry when one is set; it must run before readFrom saves the archive for
 * those entries to be included. The startup text it writes is the text ReportLoader.readPages
 * parses in archive mode.
 */
package app.archive.zip;

import java.io.IOException;

import app.ozd.ArchiveConfig;
import app.ozd.ReportFile;
import app.core.ByteWriter;
import app.core.StringMap;
import app.core.IntList;
import app.core.OZ;
import app.core.OZByteArray;
import oz.cache.shared.OzpArchive;
import oz.viewer.error.ReportableException;

public class ReportWriter extends ReportFile {
    
    /**
     * Category names joined with ';'; ReportData.setCategory splits them back into report folders
     * on load.
     */
    private String categories;
    private String customConfig;

    public ReportWriter(String path, String fileName, boolean autoSave) {
        categories = "";
        customConfig = "";
        this.path =  path;
        this.fileName = fileName;
        this.autoSave = autoSave;
        archive = new OzpArchive();
        fileInfo.setConfig(new ArchiveConfig(3, 1, 1, 1));
    }

    @Override
    public void appendSectionA(int type, byte[] data) {
        // The type argument serves as the byte count: copyOf takes that many bytes, and the same
        // value is recorded in offsetsA.
        byte[] dataBuffer = OZ.copyOf(data, type);
        countA++;
        if (countA == 1) {
            offsetsA = new IntList(countA);
            offsetsA.set(0, type);
        } else {
            offsetsA = growIntList(offsetsA, countA);
            offsetsA.set(countA - 1, type);
        }
        dataA.append(dataBuffer);
    }

    @Override
    public void appendSectionB(int type, byte[] data) {
        byte[] dataBuffer = OZ.copyOf(data, type);
        countB++;
        if (countB == 1) {
            offsetsB = new IntList(countB);
            offsetsB.set(0, type);
        } else {
            offsetsB = growIntList(offsetsB, countB);
            offsetsB.set(countB - 1, type);
        }
        dataB.append(dataBuffer);
    }

    @Override
    public void appendSectionC(int type, byte[] data) {
        byte[] dataBuffer = OZ.copyOf(data, type);
        countC++;
        if (countC == 1) {
            offsetsC = new IntList(countC);
            offsetsC.set(0, type);
        } else {
            offsetsC = growIntList(offsetsC, countC);
            offsetsC.set(countC - 1, type);
        }
        dataC.append(dataBuffer);
    }

    @Override
    public void appendSectionD(int type, byte[] data) {
        byte[] dataBuffer = OZ.copyOf(data, type);
        countD++;
        if (countD == 1) {
            offsetsD = new IntList(countD);
            offsetsD.set(0, type);
        } else {
            offsetsD = growIntList(offsetsD, countD);
            offsetsD.set(countD - 1,type);
        }
        dataD.append(dataBuffer);
    }
    
    @Override
    public void addHeaderMap(StringMap st) {
    	metadataMaps.append(st);
    }
    
    @Override
    public void addTag(String text) {
        tags.append(text);
    }

    @Override
    public void addCategory(String category) {
        // Adding "x" then "y" gives "x;y"; while the string is still empty, the next category
        // becomes the value without a leading ';'.
        if (OZ.isNullOrEmpty(categories)) {
            categories = category;
        } else {
            categories += ";";
            categories += category;
        }
    }

    @Override
    public void setCustomConfig(String customConfig) {
        // The first non-empty value wins; once customConfig is set, later calls leave it
        // unchanged.
        if (OZ.isNullOrEmpty(this.customConfig) && !OZ.isNullOrEmpty(customConfig)) {
            this.customConfig = customConfig;
        }
    }

    public void writeEntry(String folderName, String entryName, OZByteArray data) {
        // The buffer is rewound to position 0 before it is handed to putEntry.
        data.setPosition(0);
        archive.putEntry(folderName, entryName, data);
    }

   
    @Override
    public void writeInfo() {
        String str = null;
        OZByteArray startupBytes = new OZByteArray();
        try {
            // The INI text uses CRLF line ends and is encoded as little-endian Unicode, matching
            // how readPages decodes startup.confw. HasPassword is 0 for one reserved file name,
            // compared case-insensitively, and 1 for every other name; UseMemo follows autoSave.
            str = "[REPORTINFO]\r\nCategory=" + categories + "\r\n";
            str += "HasPassword=";

            if (fileName.toUpperCase().equals("FORCS_OZPROJECT".toUpperCase())) {
                str += "0\r\n";
            } else {
                str += "1\r\n";
            }
            str += "UseMemo=";
            if (autoSave) {
                str += "1\r\n";
            } else {
                str += "0\r\n";
            }
            OZByteArray ba = new OZByteArray(OZ.toUnicodeLittleBytes(str));
            startupBytes.writeBytes(ba, 0, ba.length());
        } catch (Throwable e) {
            // Any failure while building the text is rethrown as a ReportableException, and no
            // entry is written.
            throw new ReportableException(e, true);
        }
        writeEntry("/@oz_system/ozreport3.0",  "startup.confw", startupBytes);
        if (!OZ.isNullOrEmpty(customConfig)) {
            // custom.confw is added only when findEntry reports no existing entry with that name,
            // so an existing custom config is kept.
            if(archive.findEntry("/@oz_system/ozreport3.0", "custom.confw") == -1) {
                archive.putEntry("/@oz_system/ozreport3.0", "custom.confw", new OZByteArray(OZ.toUnicodeLittleBytes(customConfig)));
            }
        }
    }
    
    @Override
    public boolean readFrom(ByteWriter writer) throws IOException {
        // Always returns true; failures surface as an IOException from saveTo.
        archive.saveTo(writer, fileName);
        return true;
    }

	@Override
	public void writeRawEntry(String name, String title, byte[] data) {
		archive.putEntry(name, title, new OZByteArray(data));
	}
}
