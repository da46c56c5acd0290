/*
 * Reads an archive holding a single record, whose zip entries are named just a, b and c in any
 * letter case. readEntries copies the input into rawData and stores each entry's bytes as a whole
 * section. writeEntries reopens the zip and builds one ReportData from the same entries. The
 * loaded flag limits output to one record: it starts true, isComplete reports it, and the first
 * writeEntries call clears it.
 */
package app.archive.zip;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core.ByteInput;
import app.core.BarcodeException;
import app.core.OZ;
import app.core.ObjectList;
import app.core.OZByteArray;
import app.core.StringMap;
import app.ozd.ArchiveFormat;
import app.ozd.ReportData;
import oz.viewer.error.ReportableException;

public class ZipStreamReader extends ArchiveFormat {
    /**
     * True until writeEntries runs.
     */
    private boolean loaded;

    public ZipStreamReader(String path) {
        this.path = path;
        this.loaded = true;
    }

    @Override
    public void appendSectionA(int len, byte[] bs) {
        // Unlike the list-based loaders, each call replaces the section, putting the length and
        // bytes straight into sLength and joinedA, so a second chunk overwrites the first. The
        // other three sections behave the same way.
        this.sLength = len;
        this.joinedA = OZ.copyOf(bs, len);
    }

    @Override
    public void appendSectionB(int len, byte[] bs) {
        this.rLength = len;
        this.joinedB = OZ.copyOf(bs, len);
    }

    @Override
    public void appendSectionC(int len, byte[] bs) {
        this.tLength = len;
        this.joinedC = OZ.copyOf(bs, len);
    }

    @Override
    public void appendSectionD(int len, byte[] bs) {
        this.uLength = len;
        this.joinedD = OZ.copyOf(bs, len);
    }

    @Override
    public void setMetadata(StringMap m) {
        this.children.add(m);
    }

    @Override
    public void addTag(String k) {
        this.tags.add(k);
    }

    @Override
    public void setAuthor(String v) {
    }

    @Override
    public void setComment(String c) {
    }

    @Override
    public void readEntries(ByteInput stream) {
        int offset = stream.available();
        this.rawData = new byte[offset];
        stream.readBytes(this.rawData, 0, offset);
        ZipInputStream zipStream = openZipStream();
        OZByteArray baos = new OZByteArray();
        try {
            ZipEntry entry = zipStream.getNextEntry();
            while (entry != null) {
                if (entry == null) {
                    throw new ReportableException("OZZ ZIP Error", true);
                }
                try {
                    // Names must equal a, b or c, ignoring case. An "a" entry goes to section B
                    // and a "b" entry to section A, the same letter mapping the writers use; any
                    // other entry is skipped.
                    if (entry.getName().equalsIgnoreCase("a")) {
                        baos.position(0);
                        int rlen = readEntryData(zipStream, baos);
                        appendSectionB(rlen, baos.array());
                    } else if (entry.getName().equalsIgnoreCase("b")) {
                        baos.position(0);
                        int rlen2 = readEntryData(zipStream, baos);
                        appendSectionA(rlen2, baos.array());
                    } else if (entry.getName().equalsIgnoreCase("c")) {
                        baos.position(0);
                        int rlen3 = readEntryData(zipStream, baos);
                        appendSectionC(rlen3, baos.array());
                    }
                } catch (Throwable th) {
                    // A failure inside an entry becomes ReportableException, which the outer catch
                    // wraps again in BarcodeException, as it does any other error.
                    throw new ReportableException(th, true);
                }
                entry = zipStream.getNextEntry();
            }
        } catch (Throwable th2) {
            throw new BarcodeException(th2);
        } finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public boolean isComplete() {
        return this.loaded;
    }

    @Override
    public void writeEntries(ObjectList list, int offset, int length, boolean includeRes, String workPath) {
        int readLen;
        ReportData rdata = new ReportData();
        if (!this.loaded) {
            return;
        }
        // loaded is cleared before the zip is read, so a failed call is not repeated and
        // isComplete returns false from then on.
        this.loaded = false;
        // The zip is reopened from the start. The entries read here feed the record directly
        // rather than the sections filled by readEntries.
        ZipInputStream zipStream = openZipStream();
        OZByteArray baos = new OZByteArray();
        try {
            ZipEntry entry = zipStream.getNextEntry();
            while (entry != null) {
                if (entry == null) {
                    throw new ReportableException("OZZ ZIP Error", true);
                }
                try {
                    // Uses the same name match as readEntries: a sets the startup data, b the
                    // custom data and c the header.
                    if (entry.getName().equalsIgnoreCase("a")) {
                        baos.position(0);
                        readLen = readEntryData(zipStream, baos);
                        rdata.setStartupData(baos.array(), readLen);
                    } else if (entry.getName().equalsIgnoreCase("b")) {
                        baos.position(0);
                        readLen = readEntryData(zipStream, baos);
                        rdata.setCustomData(baos.array(), readLen);
                    } else if (entry.getName().equalsIgnoreCase("c")) {
                        baos.position(0);
                        readLen = readEntryData(zipStream, baos);
                        rdata.header.writeHeader(baos.array(), readLen);
                    }
                } catch (Throwable th) {
                    throw new ReportableException(th, true);
                }
                entry = zipStream.getNextEntry();
            }
        } catch (Throwable th2) {
            throw new BarcodeException(th2);
        } finally {
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (IOException e) {
                }
            }
        }
        // The record is added only if the whole scan completed without throwing.
        list.add(rdata);
    }

    @Override
    public void onResource(String path, String filename, byte[] data) {
    }
}
