/*
 * Reads an OZD archive in two phases: readPages parses a fixed header (four tag bytes, one option
 * byte, six 20-byte digests, then a count-prefixed list of names), and readSections unzips the raw
 * data and sorts each entry by a letter in its name into value, body, report or flow groups. The
 * add methods store each entry and record its length in the matching offsets list. readSections
 * then concatenates the groups into bufferB, bufferA and bufferC and appends the grouped flow
 * blocks to bufferPages. verify hashes those buffers against the header digests, so both phases
 * must run first.
 */
package app.archive.zip;

import common.io.CJDataInputStream;

import app.ozd.ArchiveFormat;
import app.ozd.OzdMessages;
import app.core.BarcodeException;
import app.core.ByteInput;
import app.core.IntList;
import app.core.IntRef;
import app.core.ObjectList;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.StringMap;
import app.client.shape.DataBlock;
import oz.viewer.error.ReportableException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reader for the legacy OZD archive layout.
 */
public class OzdLegacyReader extends ArchiveFormat {

    /**
     * Counts readPage calls; hasMorePages reports pages left while this stays below countB, the
     * number of value entries seen by readSections.
     */
    private int pageCounter;

    /**
     * Create a new instance with given input source
     */
    public OzdLegacyReader(String source) {
        this.source = source;
        pageCounter = 0;
    }

    /**
     * Determine if there are pages left to read
     */
    @Override
    public boolean hasMorePages() {
        // Example: after three value entries countB is 3, so the third readPage call raises
        // pageCounter to 3 and this returns false.
        if (pageCounter >= countB) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Read the header, the digests and the names from an input stream
     */
    @Override
    public void readPages(ByteInput inputData) throws IOException {

        // The whole remaining input is read at once, with available() taken as its full length.
        int len = inputData.available();
        byte[] data = new byte[len];

        // data was allocated with len bytes, so actualLen always equals len.
        int actualLen = Math.min(data.length, len);
        inputData.readBytes(data, 0, len);

        ByteArrayInputStream closeableByteArrayInputStream = new ByteArrayInputStream(data, 0, actualLen);
        CJDataInputStream closeableCJDataInputStream = new CJDataInputStream(closeableByteArrayInputStream);

        try {
            // The header order is fixed: tag, option byte, then the password, value, body, report,
            // data and page digests, a four-byte count and that many names. That is 129 bytes
            // before the names.
            getHeader().getFileTag().first = closeableCJDataInputStream.readByte();
            getHeader().getFileTag().second = closeableCJDataInputStream.readByte();
            getHeader().getFileTag().third = closeableCJDataInputStream.readByte();
            getHeader().getFileTag().fourth = closeableCJDataInputStream.readByte();

            getHeader().setOptionByte(closeableCJDataInputStream.readByte());

            OZByteArray buffer = new OZByteArray();
            buffer.setLength(20);
            // The same buffer is refilled for each digest, so the six reads must stay in this
            // order to match the header layout.
            closeableCJDataInputStream.read(buffer, 0, 20);
            getHeader().setPasswordDigest(buffer.array(), 20);

            buffer.setLength(20);
            closeableCJDataInputStream.read(buffer, 0, 20);
            getHeader().setValueDigest(buffer.array(), 20);

            buffer.setLength(20);
            closeableCJDataInputStream.read(buffer, 0, 20);
            getHeader().setBodyDigest(buffer.array(), 20);

            buffer.setLength(20);
            closeableCJDataInputStream.read(buffer, 0, 20);
            getHeader().setReportDigest(buffer.array(), 20);

            buffer.setLength(20);
            closeableCJDataInputStream.read(buffer, 0, 20);
            getHeader().setDataDigest(buffer.array(), 20);

            buffer.setLength(20);
            closeableCJDataInputStream.read(buffer, 0, 20);
            getHeader().setPageDigest(buffer.array(), 20);

            buffer = null;

            // One name is read per count; a count of zero or less adds no names.
            int pageCount = closeableCJDataInputStream.readInt();

            for (int idx = 0; idx < pageCount; ++idx) {
                addName(closeableCJDataInputStream.readUTF2());
            }
        } finally {

            // Close failures are swallowed here, so any exception thrown while parsing is the one
            // that propagates.
            try {
                if (closeableCJDataInputStream != null) {
                    closeableCJDataInputStream.close();
                    closeableCJDataInputStream = null;
                }

                if (closeableByteArrayInputStream != null) {
                    closeableByteArrayInputStream.close();
                    closeableByteArrayInputStream = null;
                }
            } catch (Exception ex) {
            }

            data = null;
        }
    }

    /**
     * Checks whether the generated SHA1 hash is the same as the one inside the
     * loaded file
     */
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
        // A null password and an empty one are hashed identically as the empty string.
        if (OZ.isNullOrEmpty(password)) {
            password = "";
        }

        // The stored password digest must equal the hash of hash(password) followed by the value,
        // body and page digests. A wrong password or an edited digest therefore fails with code 1.
        Sha1Hasher messageDigest2 = new Sha1Hasher();
        OZByteArray buffer = new OZByteArray(OZ.toBytes(password));
        messageDigest2.updateFromArray(buffer, buffer.length());
        byte[] passwordDigest = new byte[20];
        messageDigest2.digest(passwordDigest);
        messageDigest2.reset();
        messageDigest2.update(passwordDigest, 20);
        messageDigest2.update(getHeader().getValueDigest(), getHeader().getValueDigestLength());
        messageDigest2.update(getHeader().getBodyDigest(), getHeader().getBodyDigestLength());
        messageDigest2.update(getHeader().getPageDigest(), getHeader().getPageDigestLength());
        byte[] tDigest = new byte[20];
        messageDigest2.digest(tDigest);
        // digestsMatch returns false on differing lengths, so a stored digest length other than 20
        // fails this check.
        if (!Sha1Hasher.digestsMatch(getHeader().getPasswordDigest(), getHeader().getPasswordDigestLength(), tDigest, 20)) {
            messageDigest2 = null;
            throw new ReportableException(OzdMessages.format("The OZD file has been changed or is invalid to open.", 1));
        }

        // Each later check hashes one buffer built by readSections and compares it with its header
        // digest: bufferB against the value digest (code 3), bufferA against the body digest (4),
        // bufferC against the report digest (5), and bufferPages against the page digest.
        messageDigest2.reset();
        messageDigest2.update(super.bufferB, super.bufferBLength);
        byte[] bufferBDigest = new byte[20];
        messageDigest2.digest(bufferBDigest);
        if (!Sha1Hasher.digestsMatch(getHeader().getValueDigest(), getHeader().getValueDigestLength(), bufferBDigest, 20)) {
            messageDigest2 = null;
            throw new ReportableException(OzdMessages.format("Invalid SDM information in OZD file", 3));
        }

        messageDigest2.reset();
        messageDigest2.update(this.bufferA, this.bufferALength);
        byte[] bufferADigest = new byte[20];
        messageDigest2.digest(bufferADigest);
        if (!Sha1Hasher.digestsMatch(getHeader().getBodyDigest(), getHeader().getBodyDigestLength(), bufferADigest, 20)) {
            messageDigest2 = null;
            throw new ReportableException(OzdMessages.format("Invalid SDM information in OZD file", 4));
        }

        messageDigest2.reset();
        // The report digest covers the text "true" or "false" for the option flag ahead of
        // bufferC, so changing the option byte alone breaks this check.
        String string = getHeader().isOptionEnabled() ? "true" : "false";
        buffer = new OZByteArray(OZ.toBytes(string));
        messageDigest2.updateFromArray(buffer, buffer.length());
        messageDigest2.update(bufferC, bufferCLength);
        byte[] bufferCDigest = new byte[20];
        messageDigest2.digest(bufferCDigest);
        if (!Sha1Hasher.digestsMatch(getHeader().getReportDigest(), getHeader().getReportDigestLength(), bufferCDigest, 20)) {
            messageDigest2 = null;
            throw new ReportableException(OzdMessages.format("Invalid SDM information in OZD file", 5));
        }

        messageDigest2.reset();
        messageDigest2.update(this.bufferPages, this.pagesLength);
        byte[] bufferPagesDigest = new byte[20];
        messageDigest2.digest(bufferPagesDigest);
        if (!Sha1Hasher.digestsMatch(getHeader().getPageDigest(), getHeader().getPageDigestLength(), bufferPagesDigest, 20)) {
            messageDigest2 = null;
            throw new ReportableException(OzdMessages.format("Invalid Page information in OZD file", 5));
        }

        messageDigest2.reset();

        // Every mismatch throws, so this method either throws or returns true.
        return true;
    }

    /**
     * Insert a body node into bodyNodes
     */
    @Override
    public void addBodyNode(int len, byte[] data) {
        // countA, offsetsA and bodyNodes stay in step: the k-th node's length is stored at
        // offsetsA index k - 1.
        byte[] tmp = OZ.copyOf(data, len);
        countA++;

        // The first call creates the list; later calls grow it to countA before writing. For
        // example, the third body node grows it to 3 and stores its length at index 2.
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
        // Same pattern as addBodyNode, for countB, offsetsB and valueNodes; countB also bounds
        // hasMorePages.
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
        // Same pattern as addBodyNode, for countC, offsetsC and reportNodes.
        byte[] tmp = OZ.copyOf(data, len);
        countC++;

        if (countC == 1) {
            offsetsC = new IntList(countC);
            offsetsC.set(0, len);
        } else {
            offsetsC = grow(offsetsC, countC);
            offsetsC.set(countC - 1, len);
        }

        reportNodes.append(tmp);
    }

    /**
     * Insert a flow node into flowNodes
     */
    @Override
    public void addFlowNode(int len, byte[] data) {
        // Same pattern as addBodyNode, for countD, offsetsD and flowNodes.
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
    public void exportTo(String filename) {
    }

    @Override
    public void cleanUp(String filename) {
    }

    @Override
    public void readPage(ObjectList nodeList, int len, int pageNum, boolean allPages, String reportName) {
        // Only the counter moves; the arguments are not read.
        pageCounter++;
    }

    /**
     * Read the zip sections out of an input
     */
    @Override
    public void readSections(ByteInput inputData) {
        this.rawData = new byte[inputData.available()];

        inputData.readBytes(this.rawData, 0, inputData.available());

        ZipInputStream zipInputStream = openZipStream();

        ZipEntry fileEntry = null;

        OZByteArray buffer = new OZByteArray();

        int valueIndex = 0;
        int flowIndex = 0;
        // These names track value entries. Flow entries go into the current flowTree while both
        // names are equal, and a new group starts once a new value entry has been seen.
        String lastNodeName = "";
        String thisNodeName = "";
        boolean firstNode = true;
        StringMap flowTree = new StringMap();

        int len = -1;

        try {
            fileEntry = zipInputStream.getNextEntry();

            while (fileEntry != null) {
                if (fileEntry == null) {
                    throw new ReportableException("ZIP Error", true);
                }

                // Each entry is read from position 0 of the shared buffer; readEntry returns the
                // length used for the add calls and DataBlocks.
                buffer.setPosition(0);
                len = readEntry(zipInputStream, buffer);

                String idxStr = String.valueOf(valueIndex);

                // Tests run in order, so a name containing "a" is a value entry even if it also
                // contains "b" or "c". Names with none of the three letters are flow entries.
                if (fileEntry.getName().indexOf("a") != -1) {
                    addValue(len, buffer.array());

                    if (firstNode) {
                        lastNodeName = fileEntry.getName();
                        firstNode = false;
                    }

                    thisNodeName = fileEntry.getName();
                } else if (fileEntry.getName().indexOf("b") != -1) {
                    addBodyNode(len, buffer.array());
                } else if (fileEntry.getName().indexOf("c") != -1) {
                    addReport(len, buffer.array());
                } else {
                    // Example: entries a1, x, y, a2, z. Here x and y land in the first tree under
                    // "0" and "1". After a2, z pushes that tree to children and starts a new tree
                    // at key "0". A flow entry before any value entry also matches, since both
                    // names are "".
                    if (lastNodeName.equals(thisNodeName)) {
                        flowTree.put(idxStr, new DataBlock(buffer.array(), len));
                    } else {
                        addChildren(flowTree);
                        valueIndex = 0;
                        idxStr = String.valueOf(valueIndex);
                        flowTree = new StringMap();
                        flowTree.put(idxStr, new DataBlock(buffer.array(), len));
                        lastNodeName = thisNodeName;
                    }

                    valueIndex++;
                }

                fileEntry = zipInputStream.getNextEntry();
            } // end loop
        } catch (IOException ex) {
            // I/O errors surface as BarcodeException, while failures closing the zip stream are
            // ignored.
            throw new BarcodeException(ex, "Zip Error");

        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                    zipInputStream = null;
                } catch (Exception ex) {
                }
            }
        }

        // The last group never reaches the else branch, so it is added here. When there are no
        // flow entries, this adds an empty tree.
        addChildren(flowTree);

        // startPos passes each buffer's current length into concatSections and is read back as the
        // new length.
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

        String filename = "";
        @SuppressWarnings("unchecked") StringMap pages = null;
        DataBlock tempData = null;

        // Blocks are appended to bufferPages group by group, in each map's key iteration order,
        // and the page digest in verify is computed over that order.
        for (int x = 0; x < children.size(); x++) {
            pages = (StringMap) children.get(x);

            Set keys = pages.keySet();

            Iterator iter = keys.iterator();

            while (iter.hasNext()) {
                filename = (String) iter.next();
                tempData = (DataBlock) pages.get(filename);

                // Keys whose value is null add nothing to bufferPages.
                if (tempData != null) {
                    startPos.value = pagesLength;
                    bufferPages = appendData(tempData.getLength(), startPos, tempData.getData(), bufferPages);
                    pagesLength = startPos.value;
                }
            } // end while
        } // end for pages
    }

    @Override
    public void extract(String path, String name, byte[] buffer) {
    }
}
