/*
 * Reads an OZD archive in stages: readPages parses a fixed header of a four-byte tag, an option
 * byte and six 20-byte digests, and readSections unzips the remaining bytes. readSections routes
 * each entry by the letter in its name into one of four node lists and joins each list into a flat
 * buffer. verify recomputes SHA digests over the password and those buffers and throws on the
 * first mismatch, so it only means something after both reads have run. readPage then walks pages
 * by a counter, pulling entries a<n>, b<n>, c<n> and d<n> into one ReportData, and hasMorePages
 * stops once the counter reaches the number of "a" entries.
 */
package app.archive.zip;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.ozd.ArchiveFormat;
import app.ozd.OzdMessages;
import app.ozd.ReportData;
import app.core.BarcodeException;
import app.core.ByteInput;
import app.core.IntList;
import app.core.IntRef;
import app.core.ObjectList;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.StringMap;
import oz.viewer.error.ReportableException;

/**
 * Reader for the OZD archive layout.
 */
public class OzdReader extends ArchiveFormat {

    /**
     * Index of the next page readPage will load; it starts at 0 and is advanced only by readPage
     * after all four of a page's entries were read.
     */
    private int pageCounter;

    /*****************************************************************************************
     *  Constructor
     * **************************************************************************************/

    public OzdReader(String source) {
        this.source = source;
        this.pageCounter = 0;
    }

    @Override
    public boolean hasMorePages() {
        // countB is the number of entries routed to addValue, that is names containing "a", so
        // with three such entries pages 0, 1 and 2 are read and the fourth call returns false.
        if (this.pageCounter >= countB) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean verify(String password) {
        return verify(password, null);
    }

    /**
     * Checks whether the generated SHA1 hash is the same as the one inside the
     * loaded file
     */
    @Override
    public boolean verify(String password, OZByteArray fileData) {
        // A null or empty password is digested as the empty string, so both cases are treated
        // alike.
        if (OZ.isNullOrEmpty(password)) {
            password = "";
        }

        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("SHA");

        } catch (NoSuchAlgorithmException noSuchAlgEx) {
            // A missing digest algorithm is rethrown unchecked, so callers never see a
            // NoSuchAlgorithmException.
            throw new BarcodeException(noSuchAlgEx);
        }

        // Digest the supplied password from user
        messageDigest.update(OZ.toBytes(password));
        // The stored password digest must equal SHA(SHA(password) followed by the value, body and
        // flow digests), which ties the password check to the section digests; a wrong password or
        // any changed section digest in the header fails here with code 1.
        byte[] passwordDigest = messageDigest.digest();
        messageDigest.reset();
        messageDigest.update(passwordDigest);

        messageDigest.update(getHeader().getValueDigest(), 0, getHeader().getValueDigestLength());
        messageDigest.update(getHeader().getBodyDigest(), 0, getHeader().getBodyDigestLength());
        messageDigest.update(getHeader().getFlowDigest(), 0, getHeader().getFlowDigestLength());
        byte[] tDigest = messageDigest.digest();
        // verify never returns false: each mismatch throws a ReportableException whose number (1,
        // 3, 4 or 5) tells which check failed.
        if (!MessageDigest.isEqual(getHeader().getPasswordDigest(), tDigest)) {
            throw new ReportableException(OzdMessages.format("The OZD file has been changed or is invalid to open", 1));
        }

        messageDigest.reset();
        // bufferB is the joined "a" entries, so it is checked against the value digest (code 3).
        messageDigest.update(super.bufferB, 0, super.bufferBLength);
        byte[] bufferBDigest = new byte[20];
        bufferBDigest = messageDigest.digest();
        if (!MessageDigest.isEqual(getHeader().getValueDigest(), bufferBDigest)) {
            throw new ReportableException(OzdMessages.format("The OZD file has been changed or is invalid to open", 3));
        }

        messageDigest.reset();
        // bufferA, the joined "b" entries, must match the body digest (code 4).
        messageDigest.update(this.bufferA, 0, this.bufferALength);
        byte[] bufferADigest = messageDigest.digest();
        if (!MessageDigest.isEqual(getHeader().getBodyDigest(), bufferADigest)) {
            throw new ReportableException(OzdMessages.format("The OZD file has been changed or is invalid to open", 4));
        }

        messageDigest.reset();
        // The report digest covers the option flag as the text "true" or "false" ahead of bufferC,
        // so a change to that flag alone breaks this check (code 5).
        String string = getHeader().isOptionEnabled() ? "true" : "false";
        messageDigest.update(OZ.toBytes(string));
        messageDigest.update(super.bufferC, 0, super.bufferCLength);
        byte[] bufferCDigest = messageDigest.digest();

        if (!MessageDigest.isEqual(getHeader().getReportDigest(), bufferCDigest)) {
            throw new ReportableException(OzdMessages.format("The OZD file has been changed or is invalid to open", 5));
        }

        messageDigest.reset();

        // The flow section is checked only when bufferD exists; its mismatch reuses code 5, so the
        // number alone does not tell the report and flow checks apart.
        if (super.bufferD != null) {
            messageDigest.update(super.bufferD, 0, super.bufferDLength);
            byte[] bufferDDigest = messageDigest.digest();

            if (!MessageDigest.isEqual(getHeader().getFlowDigest(), bufferDDigest)) {
                throw new ReportableException(OzdMessages.format("The OZD file has been changed or is invalid to open", 5));
            }

            messageDigest.reset();
        }
        return true;
    }

    /**
     * Insert a body node into bodyNodes
     */
    @Override
    public void addBodyNode(int len, byte[] data) {
        // Only the first len bytes are copied, since the shared read buffer may still hold bytes
        // of a longer earlier entry. The list holds each node's length in arrival order: lengths
        // 10 then 7 give [10, 7] with countA 2.
        byte[] tmp = OZ.copyOf(data, len);
        countA++;

        // The first node creates a one-slot list; later nodes grow it to countA before writing the
        // last slot.
        if (countA == 1) {
            offsetsA = new IntList(countA);
            offsetsA.set(0, len);
        } else {
            offsetsA = grow(offsetsA, countA);
            offsetsA.set(countA - 1, len);
        }

        bodyNodes.append(tmp);
    }

    /**
     * Insert value to valueNodes
     */
    @Override
    public void addValue(int len, byte[] data) {
        // Same pattern as addBodyNode, for "a" entries; countB also sets the page count that
        // hasMorePages uses.
        byte[] tmp = OZ.copyOf(data, len);
        countB++;

        if (countB == 1) {
            offsetsB = new IntList(countB);
            offsetsB.set(0, len);
        } else {
            offsetsB = grow(offsetsB, countB);
            offsetsB.set(countB - 1, len);
        }

        valueNodes.append(tmp);
    }

    /**
     * Insert flow to reportNodes
     */
    @Override
    public void addReport(int len, byte[] data) {
        // Same pattern for "c" entries, whose lengths go to offsetsC and which readSections joins
        // into bufferC.
        byte[] tmp = OZ.copyOf(data, len);
        countC++;

        if (countC == 1) {
            offsetsC = new IntList(countC);
            offsetsC.set(0, len);
        } else {
            offsetsC = grow(offsetsC, countC);
            offsetsC.set(countC - 1, len);
        }

        reportNodes.add(tmp);
    }

    /**
     * Insert a flow node into flowNodes
     */
    @Override
    public void addFlowNode(int len, byte[] data) {
        // Same pattern for "d" entries; readSections joins them into bufferD.
        byte[] tmp = OZ.copyOf(data, len);
        countD++;

        if (countD == 1) {
            offsetsD = new IntList(countD);
            offsetsD.set(0, len);
        } else {
            offsetsD = grow(offsetsD, countD);
            offsetsD.set(countD - 1, len);
        }

        flowNodes.append(tmp);
    }

    /**
     * Add a StringMap to children
     */
    @Override
    public void addChildren(StringMap children) {
        this.children.add(children);
    }

    /**
     * Add a name to names
     */
    @Override
    public void addName(String name) {
        names.add(name);
    }

    @Override
    public void exportTo(String source) {

    }

    @Override
    public void cleanUp(String filename) {

    }

    /**
     * Read the sections of the next page into a ReportData and add it to the list
     */
    @Override
    public void readPage(ObjectList layerReport, int len, int reportToRead, boolean moreFlows, String infoBufferName) {
        try {
            ReportData rd = new ReportData();

            OZByteArray buffer = null;


            // Entry names are a section letter followed by the page number, so page 2 reads a2,
            // b2, c2 and d2 in that order.
            String ts = "a" + String.valueOf(pageCounter);
            int x = 0;
            buffer = new OZByteArray();
            // One buffer is reused for all four entries and emptied before each read.
            buffer.setSize(0);

            int dataLen = readNamedEntry(ts, buffer);
            // A negative length means the named entry was not found, which aborts the page with a
            // Zip Error before the counter moves.
            if (dataLen > -1) {
                rd.setStartupData(buffer.array(), dataLen);
            } else {
                rd = null;

                throw new ReportableException("Zip Error", true);
            }

            ts = "b" + String.valueOf(pageCounter);
            buffer.setSize(0);
            dataLen = readNamedEntry(ts, buffer);
            if (dataLen > -1) {
                rd.setCustomData(buffer.array(), dataLen);
            } else {
                rd = null;

                throw new ReportableException("Zip Error", true);
            }

            ts = "c" + String.valueOf(pageCounter);
            buffer.setSize(0);
            dataLen = readNamedEntry(ts, buffer);
            if (dataLen > -1) {
                // The c entry fills the page's header rather than a data field.
                rd.header.writeHeader(buffer.array(), dataLen);
            } else {
                throw new ReportableException("Zip Error", true);
            }

            ts = "d" + String.valueOf(pageCounter);
            buffer.setSize(0);
            dataLen = readNamedEntry(ts, buffer);
            if (dataLen > -1) {
                rd.setParamData(buffer.array(), dataLen);
            } else {
                rd = null;

                throw new ReportableException("Zip Error", true);
            }

            // Advanced only after all four entries succeeded, so a failed page is neither counted
            // nor added and a later call asks for the same entry names.
            pageCounter++;
            layerReport.add(rd);
        } catch (IOException ex) {
            // I/O failures while reading entries are rethrown unchecked.
            throw new BarcodeException(ex);
        }
    }

    /**
     * Read the zip sections out of an input
     */
    @Override
    public void readSections(ByteInput inputData) {
        // Takes every byte still available from the input, which after readPages are the bytes
        // following the header.
        this.rawData = new byte[inputData.available()];

        inputData.readBytes(this.rawData, 0, inputData.available());

        ZipInputStream zipInputStream = openZipStream();

        ZipEntry fileEntry = null;

        OZByteArray buffer = new OZByteArray();

        int len = -1;

        try {
            fileEntry = zipInputStream.getNextEntry();

            while (fileEntry != null) {
                if (fileEntry == null) {
                    throw new ReportableException("Zip Error", true);
                }

                // Routing is by substring, tested in the order a, b, c, d: a name containing
                // several of these letters goes to the first match, and a name with none is
                // skipped. "a" entries feed the value list and "b" entries the body list.
                if (fileEntry.getName().indexOf("a") != -1) {
                    // Writing restarts at position 0 for each entry; the add methods copy only len
                    // bytes, so leftovers from an earlier entry are not carried over.
                    buffer.setPosition(0);
                    len = readEntry(zipInputStream, buffer);
                    addValue(len, buffer.array());
                } else if (fileEntry.getName().indexOf("b") != -1) {
                    buffer.setPosition(0);
                    len = readEntry(zipInputStream, buffer);
                    addBodyNode(len, buffer.array());
                } else if (fileEntry.getName().indexOf("c") != -1) {
                    buffer.setPosition(0);
                    len = readEntry(zipInputStream, buffer);
                    addReport(len, buffer.array());
                } else if (fileEntry.getName().indexOf("d") != -1) {
                    buffer.setPosition(0);
                    len = readEntry(zipInputStream, buffer);
                    addFlowNode(len, buffer.array());
                }

                fileEntry = zipInputStream.getNextEntry();
            } // end loop
        } catch (IOException ex) {
            throw new BarcodeException(ex);
        } finally {
            // The stream is closed whether or not reading failed, and an error from close itself
            // is ignored.
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                    zipInputStream = null;
                } catch (IOException ex) {
                }
            }
        }

        // Each list is joined onto its buffer: the current length goes in through startPos and the
        // updated length comes back in it, becoming the buffer length that verify digests.
        IntRef startPos = new IntRef(0);
        startPos.value = this.bufferBLength;
        this.bufferB = concatSections(this.countB, offsetsB, this.valueNodes, this.bufferB, startPos);
        this.bufferBLength = startPos.value;

        startPos.value = this.bufferALength;
        this.bufferA = concatSections(this.countA, offsetsA, this.bodyNodes, this.bufferA, startPos);
        this.bufferALength = startPos.value;

        startPos.value = this.bufferCLength;
        this.bufferC = concatSections(this.countC, offsetsC, this.reportNodes, this.bufferC, startPos);
        this.bufferCLength = startPos.value;

        startPos.value = this.bufferDLength;
        this.bufferD = concatSections(this.countD, offsetsD, this.flowNodes, this.bufferD, startPos);
        this.bufferDLength = startPos.value;
    }

    /**
     * Read the header and the digests from an input
     */
    @Override
    public void readPages(ByteInput inputData) {
        OZByteArray buffer = new OZByteArray();
        // The header layout is fixed: a 4-byte tag, one option byte, then six 20-byte digests in
        // the order password, value, body, report, data, flow, 125 bytes in all, so the fields
        // must be read in exactly this order.
        buffer.setLength(4);
        inputData.readBytes(buffer, 0, 4);

        getHeader().getFileTag().first = buffer.get(0);
        getHeader().getFileTag().second = buffer.get(1);
        getHeader().getFileTag().third = buffer.get(2);
        getHeader().getFileTag().fourth = buffer.get(3);

        byte b = inputData.readByte();
        getHeader().setOptionByte(b);

        buffer.setLength(20);
        inputData.readBytes(buffer, 0, 20);
        getHeader().setPasswordDigest(buffer.array(), 20);

        buffer.setLength(20);
        inputData.readBytes(buffer, 0, 20);
        getHeader().setValueDigest(buffer.array(), 20);

        buffer.setLength(20);
        inputData.readBytes(buffer, 0, 20);
        getHeader().setBodyDigest(buffer.array(), 20);

        buffer.setLength(20);
        inputData.readBytes(buffer, 0, 20);
        getHeader().setReportDigest(buffer.array(), 20);

        buffer.setLength(20);
        inputData.readBytes(buffer, 0, 20);
        getHeader().setDataDigest(buffer.array(), 20);

        buffer.setLength(20);
        inputData.readBytes(buffer, 0, 20);
        getHeader().setFlowDigest(buffer.array(), 20);
        buffer = null;
    }

    @Override
    public void extract(String zipFile, String outputRoot, byte[] password) {
    }

}
