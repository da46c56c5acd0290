/*
 * Reads an archive whose zip entries are named with a letter and a record number, and hands out
 * one ReportData per record. readEntries copies all input bytes into rawData, sorts each entry
 * into section A, B or C by the letter in its name, and joins each section. Because it adds one B
 * chunk per "a" entry, blockTwoCount becomes the record count. writeEntries then reads the a, b
 * and c entries for the current entryCounter by name and advances it, and isComplete compares the
 * two, so callers run readEntries first and then alternate isComplete and writeEntries.
 */
package app.archive.zip;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.core.ByteInput;
import app.core.BarcodeException;
import app.core.OZ;
import app.core.IntList;
import app.core.IntRef;
import app.core.ObjectList;
import app.core.OZByteArray;
import app.core.StringMap;
import app.ozd.ArchiveFormat;
import app.ozd.ReportData;
import oz.viewer.error.ReportableException;

public class ZipLoader extends ArchiveFormat {
    /**
     * Index of the next record writeEntries reads. It starts at 0 and rises by one per successful
     * call.
     */
    private int entryCounter;

    public ZipLoader(String path) {
        this.path = path;
        this.entryCounter = 0;
    }

    @Override
    public boolean isComplete() {
        // True while a record is left: one per "a" entry counted by readEntries.
        return this.entryCounter < this.blockTwoCount;
    }

    @Override
    public void appendSectionA(int len, byte[] bs) {
        // The result of OZ.copyOf(bs, len) goes into bodyNodes, and len goes into blockOneLengths
        // at index countA - 1. The list is created on the first chunk and grown by growList after
        // that, keeping the three aligned.
        byte[] data = OZ.copyOf(bs, len);
        this.countA++;
        if (this.countA == 1) {
            this.blockOneLengths = new IntList(this.countA);
            this.blockOneLengths.set(0, len);
        } else {
            this.blockOneLengths = growList(this.blockOneLengths, this.countA);
            this.blockOneLengths.set(this.countA - 1, len);
        }
        this.bodyNodes.add(data);
    }

    @Override
    public void appendSectionB(int len, byte[] bs) {
        // Same pattern as appendSectionA: blockTwoCount counts the chunks, blockTwoLengths holds
        // their lengths and valueNodes holds the copies, all in one order.
        byte[] data = OZ.copyOf(bs, len);
        this.blockTwoCount++;
        if (this.blockTwoCount == 1) {
            this.blockTwoLengths = new IntList(this.blockTwoCount);
            this.blockTwoLengths.set(0, len);
        } else {
            this.blockTwoLengths = growList(this.blockTwoLengths, this.blockTwoCount);
            this.blockTwoLengths.set(this.blockTwoCount - 1, len);
        }
        this.valueNodes.add(data);
    }

    @Override
    public void appendSectionC(int len, byte[] bs) {
        // Same pattern for section C: countC, blockThreeLengths and reportNodes stay index-aligned.
        byte[] data = OZ.copyOf(bs, len);
        this.countC++;
        if (this.countC == 1) {
            this.blockThreeLengths = new IntList(this.countC);
            this.blockThreeLengths.set(0, len);
        } else {
            this.blockThreeLengths = growList(this.blockThreeLengths, this.countC);
            this.blockThreeLengths.set(this.countC - 1, len);
        }
        this.reportNodes.add(data);
    }

    @Override
    public void appendSectionD(int len, byte[] bs) {
        // Same pattern for section D: blockFourCount, blockFourLengths and flowNodes stay index-aligned.
        byte[] data = OZ.copyOf(bs, len);
        this.blockFourCount++;
        if (this.blockFourCount == 1) {
            this.blockFourLengths = new IntList(this.blockFourCount);
            this.blockFourLengths.set(0, len);
        } else {
            this.blockFourLengths = growList(this.blockFourLengths, this.blockFourCount);
            this.blockFourLengths.set(this.blockFourCount - 1, len);
        }
        this.flowNodes.add(data);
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
    public void writeEntries(ObjectList list, int offset, int length, boolean includeRes, String workPath) {
        ReportData rdata = new ReportData();
        try {
            // Record n is spread over entries "a<n>", "b<n>" and "c<n>", for example "a0", "b0"
            // and "c0" on the first call. A read result of -1 or below is treated as a zip error.
            String key = "a" + String.valueOf(this.entryCounter);
            OZByteArray ba = new OZByteArray();
            // ba is emptied before each read so that it holds only that entry's bytes.
            ba.setSize(0);
            int readLen = readNamedEntry(key, ba);
            if (readLen <= -1) {
                throw new ReportableException("Zip Error", true);
            }
            rdata.setStartupData(ba.array(), readLen);
            String key2 = "b" + String.valueOf(this.entryCounter);
            ba.setSize(0);
            int readLen2 = readNamedEntry(key2, ba);
            if (readLen2 <= -1) {
                throw new ReportableException("Zip Error", true);
            }
            rdata.setCustomData(ba.array(), readLen2);
            String key3 = "c" + String.valueOf(this.entryCounter);
            ba.setSize(0);
            int readLen3 = readNamedEntry(key3, ba);
            if (readLen3 <= -1) {
                throw new ReportableException("Zip Error", true);
            }
            // The c entry feeds the record's header. entryCounter advances only after all three
            // reads succeed, so a failed call leaves it on the same record.
            rdata.header.writeHeader(ba.array(), readLen3);
            this.entryCounter++;
            list.add(rdata);
        } catch (IOException e2) {
            // Read failures surface as BarcodeException.
            throw new BarcodeException(e2);
        }
    }

    @Override
    public void readEntries(ByteInput stream) {
        // All available bytes are copied into rawData before openZipStream is called.
        int offset = stream.available();
        this.rawData = new byte[offset];
        stream.readBytes(this.rawData, 0, offset);
        ZipInputStream zipStream = openZipStream();
        // One buffer is reused for every entry. Its position is reset to 0 before each read, and
        // readEntryData returns the entry's length, so only that many bytes are appended.
        OZByteArray baos = new OZByteArray();
        try {
            ZipEntry entry = zipStream.getNextEntry();
            while (entry != null) {
                if (entry == null) {
                    throw new ReportableException("Zip Error", true);
                }
                // Names are matched on whether they contain a letter, checked in the order a, b,
                // c, so a name holding several letters takes the first match. An "a" entry becomes
                // a B chunk and a "b" entry an A chunk, matching the writers, which store B chunks
                // under a and A chunks under b. Names containing none of the three, such as "d0",
                // are skipped.
                if (entry.getName().indexOf("a") != -1) {
                    baos.position(0);
                    int rlen = readEntryData(zipStream, baos);
                    appendSectionB(rlen, baos.array());
                } else if (entry.getName().indexOf("b") != -1) {
                    baos.position(0);
                    int rlen2 = readEntryData(zipStream, baos);
                    appendSectionA(rlen2, baos.array());
                } else if (entry.getName().indexOf("c") != -1) {
                    baos.position(0);
                    int rlen3 = readEntryData(zipStream, baos);
                    appendSectionC(rlen3, baos.array());
                }
                entry = zipStream.getNextEntry();
            }
            // After the scan each section is joined once, with ref carrying the stored length in
            // and the joined length out.
            IntRef ref = new IntRef(0);
            ref.value = this.rLength;
            this.joinedB = buildSection(this.blockTwoCount, this.blockTwoLengths, this.valueNodes, this.joinedB, ref);
            this.rLength = ref.value;
            ref.value = this.sLength;
            this.joinedA = buildSection(this.countA, this.blockOneLengths, this.bodyNodes, this.joinedA, ref);
            this.sLength = ref.value;
            ref.value = this.tLength;
            this.joinedC = buildSection(this.countC, this.blockThreeLengths, this.reportNodes, this.joinedC, ref);
            this.tLength = ref.value;
        } catch (IOException e2) {
            throw new BarcodeException(e2);
        } finally {
            if (zipStream != null) {
                try {
                    // Errors while closing are ignored.
                    zipStream.close();
                } catch (IOException e3) {
                }
            }
        }
    }

    @Override
    public void onResource(String path, String filename, byte[] data) {
    }
}
