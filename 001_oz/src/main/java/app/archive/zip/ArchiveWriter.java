/*
 * Collects four kinds of byte chunks, plus metadata maps and tags, and turns them into a
 * digest-bearing header followed by a zip body written to a ByteWriter. The appendSection methods
 * record each chunk and its length in parallel lists, and setMetadata and addTag queue maps and
 * strings. writeInfo folds all of these into digests stored on the inherited header, then lays the
 * header out into buffer, with flags as its written length. readFrom writes buffer's first flags
 * bytes followed by a zip of the chunks, then clears buffer, so writeInfo must run before each
 * readFrom. The comment and author setters and onResource ignore their input.
 */
package app.archive.zip;

import common.io.CJDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.OZ;
import app.core.ByteWriter;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZByteArray;
import app.core.StringMap;
import app.ozd.ArchiveConfig;
import app.ozd.ReportFile;
import app.client.shape.DataBlock;
import oz.viewer.error.ReportableException;

public class ArchiveWriter extends ReportFile {
    public ArchiveWriter(String path, String filename, boolean autoSaveInViewer) {
        this.path = path;
        this.fileName = filename;
        this.autoSave = autoSaveInViewer;
        this.header.setConfig(new ArchiveConfig(2, 1, 2, 2));
    }

    @Override
    public void appendSectionA(int len, byte[] bs) {
        // countA is both the chunk count and the size blockOneLengths must reach. On the first
        // chunk the list is created with one slot; later chunks grow it to countA with growList
        // before the length goes into the last slot, so the third chunk's length lands at index 2.
        // bodyNodes receives the chunk in the same order, keeping it index-aligned with those
        // lengths.
        this.countA++;
        if (this.countA == 1) {
            this.blockOneLengths = new IntList(this.countA);
            this.blockOneLengths.set(0, len);
        } else {
            this.blockOneLengths = growList(this.blockOneLengths, this.countA);
            this.blockOneLengths.set(this.countA - 1, len);
        }
        this.bodyNodes.add(bs);
    }

    @Override
    public void appendSectionB(int len, byte[] bs) {
        // Same pattern for B chunks: blockTwoCount, blockTwoLengths and valueNodes stay
        // index-aligned, and blockTwoCount also sets how many entry groups readFrom writes.
        this.blockTwoCount++;
        if (this.blockTwoCount == 1) {
            this.blockTwoLengths = new IntList(this.blockTwoCount);
            this.blockTwoLengths.set(0, len);
        } else {
            this.blockTwoLengths = growList(this.blockTwoLengths, this.blockTwoCount);
            this.blockTwoLengths.set(this.blockTwoCount - 1, len);
        }
        this.valueNodes.add(bs);
    }

    @Override
    public void appendSectionC(int len, byte[] bs) {
        // Same pattern for C chunks. blockThreeLengths stays null until the first C chunk arrives,
        // which readFrom tests.
        this.countC++;
        if (this.countC == 1) {
            this.blockThreeLengths = new IntList(this.countC);
            this.blockThreeLengths.set(0, len);
        } else {
            this.blockThreeLengths = growList(this.blockThreeLengths, this.countC);
            this.blockThreeLengths.set(this.countC - 1, len);
        }
        this.reportNodes.add(bs);
    }

    @Override
    public void appendSectionD(int len, byte[] bs) {
        // Same pattern for D chunks: blockFourCount, blockFourLengths and flowNodes stay
        // index-aligned.
        this.blockFourCount++;
        if (this.blockFourCount == 1) {
            this.blockFourLengths = new IntList(this.blockFourCount);
            this.blockFourLengths.set(0, len);
        } else {
            this.blockFourLengths = growList(this.blockFourLengths, this.blockFourCount);
            this.blockFourLengths.set(this.blockFourCount - 1, len);
        }
        this.flowNodes.add(bs);
    }

    @Override
    public void setMetadata(StringMap m) {
        // Maps are kept in the order added. writeInfo hashes them, and readFrom reads map n to
        // write the extra entries of group n.
        this.children.add(m);
    }

    @Override
    public void addTag(String k) {
        // Tags are written after the header in writeInfo, in the order added.
        this.tags.add(k);
    }

    @Override
    public void setComment(String c) {
    }

    @Override
    public void setAuthor(String v) {
    }

    @Override
    public void writeInfo() {
        // totalLen carries a length into hashSection and buildSection, and they report the new
        // length back through it. For that reason each call below loads the stored length first
        // and saves totalLen.value back afterwards.
        IntRef totalLen = new IntRef(0);
        // Every non-null DataBlock in every metadata map is folded into hashData, and pagesLength
        // carries its running length between calls.
        for (int i = 0; i < this.children.size(); i++) {
            StringMap child = (StringMap) this.children.get(i);
            for (String k : (Set<String>) child.keySet()) {
                DataBlock block = (DataBlock) child.get(k);
                if (block != null) {
                    totalLen.value = this.pagesLength;
                    this.hashData = hashSection(block.getLength(), totalLen, block.getData(), this.hashData);
                    this.pagesLength = totalLen.value;
                }
            }
        }
        // Digest A covers the hashData bytes gathered above. Each later digest goes into a fresh
        // 20-byte array, and reset clears the hasher between digests.
        Sha1Hasher digest = new Sha1Hasher();
        digest.update(this.hashData, this.pagesLength);
        byte[] buffer = new byte[20];
        digest.digest(buffer);
        this.header.setDigestA(buffer, buffer.length);
        digest.reset();
        totalLen.value = this.rLength;
        // B chunks are joined into joinedB, with rLength as its length, and digest B is taken over
        // those bytes.
        this.joinedB = buildSection(this.blockTwoCount, this.blockTwoLengths, this.valueNodes, this.joinedB, totalLen);
        this.rLength = totalLen.value;
        digest.update(this.joinedB, this.rLength);
        byte[] buffer2 = new byte[20];
        digest.digest(buffer2);
        this.header.setDigestB(buffer2, buffer2.length);
        digest.reset();
        totalLen.value = this.sLength;
        // A chunks are joined the same way, and their digest is stored as digest C.
        this.joinedA = buildSection(this.countA, this.blockOneLengths, this.bodyNodes, this.joinedA, totalLen);
        this.sLength = totalLen.value;
        digest.update(this.joinedA, this.sLength);
        byte[] buffer3 = new byte[20];
        digest.digest(buffer3);
        this.header.setDigestC(buffer3, buffer3.length);
        digest.reset();
        // Flag A records whether a file name was given.
        if (OZ.isNullOrEmpty(this.fileName)) {
            this.header.setFlagA(false);
        } else {
            this.header.setFlagA(true);
        }
        this.header.setFlagB(this.autoSave);
        // Digest D is taken over a fixed string constant, so it is the same for every output.
        OZByteArray buffer4 = new OZByteArray(OZ.toBytes("Sample Works Inc. For OZZ Editor #1"));
        digest.updateFromArray(buffer4, buffer4.length());
        byte[] buffer5 = new byte[20];
        digest.digest(buffer5);
        this.header.setDigestD(buffer5, buffer5.length);
        digest.reset();
        // The hasher is not reset between the flag text and the C chunks, so digest E covers the
        // bytes of "true" or "false" followed by joinedC.
        String v = this.autoSave ? "true" : "false";
        OZByteArray baos = new OZByteArray(OZ.toBytes(v));
        digest.updateFromArray(baos, baos.length());
        totalLen.value = this.tLength;
        this.joinedC = buildSection(this.countC, this.blockThreeLengths, this.reportNodes, this.joinedC, totalLen);
        this.tLength = totalLen.value;
        digest.update(this.joinedC, this.tLength);
        byte[] buffer6 = new byte[20];
        digest.digest(buffer6);
        this.header.setDigestE(buffer6, buffer6.length);
        digest.reset();
        // Digest G chains its inputs: the file name's digest comes first, then the bytes the
        // header returns for A, B and C, so a change in any of them changes G.
        OZByteArray baos2 = new OZByteArray(OZ.toBytes(this.fileName));
        digest.updateFromArray(baos2, baos2.length());
        byte[] nameDigest = new byte[20];
        digest.digest(nameDigest);
        digest.reset();
        digest.update(nameDigest, nameDigest.length);
        digest.update(this.header.getBytesA(), this.header.getLengthA());
        digest.update(this.header.getBytesB(), this.header.getLengthB());
        digest.update(this.header.getBytesC(), this.header.getLengthC());
        byte[] buffer7 = new byte[20];
        digest.digest(buffer7);
        this.header.setDigestG(buffer7, buffer7.length);
        digest.reset();
        int bodyLen = "OZZ".length();
        // Output size is 3 bytes for "OZZ", 5 for the 4-byte header word plus the format byte, the
        // six header blocks, and 4 for the tag count. The tags themselves are appended later by
        // growing the buffer.
        int dataLen = bodyLen + 5 + this.header.getLengthD() + this.header.getLengthE() + this.header.getLengthA() + this.header.getLengthB() + this.header.getLengthC() + this.header.getLengthF() + 4;
        this.buffer = new OZByteArray();
        this.buffer.setLength(dataLen);
        this.buffer.writeBytes(OZ.toBytes("OZZ"), 0, bodyLen);
        // flags tracks the write position. It ends as the number of valid bytes in buffer, which
        // is what readFrom copies.
        this.flags = bodyLen;
        OZByteArray ba = new OZByteArray();
        ba.setLength(4);
        // The header writer fills a 4-byte array, which is placed right after "OZZ".
        this.header.getHeaderWriter().writeTo(ba);
        this.buffer.setPosition(this.flags);
        this.buffer.writeBytes(ba, 0, 4);
        this.flags += 4;
        this.buffer.writeByte(this.header.getFormat());
        this.flags++;
        this.buffer.setPosition(this.flags);
        // Blocks go out in the order D, E, A, B, F, C, which differs from the order the digests
        // were computed in; a reader must follow this layout.
        this.buffer.writeBytes(this.header.getBytesD(), 0, this.header.getLengthD());
        this.flags += this.header.getLengthD();
        this.buffer.setPosition(this.flags);
        this.buffer.writeBytes(this.header.getBytesE(), 0, this.header.getLengthE());
        this.flags += this.header.getLengthE();
        this.buffer.setPosition(this.flags);
        this.buffer.writeBytes(this.header.getBytesA(), 0, this.header.getLengthA());
        this.flags += this.header.getLengthA();
        this.buffer.setPosition(this.flags);
        this.buffer.writeBytes(this.header.getBytesB(), 0, this.header.getLengthB());
        this.flags += this.header.getLengthB();
        this.buffer.setPosition(this.flags);
        this.buffer.writeBytes(this.header.getBytesF(), 0, this.header.getLengthF());
        this.flags += this.header.getLengthF();
        this.buffer.setPosition(this.flags);
        this.buffer.writeBytes(this.header.getBytesC(), 0, this.header.getLengthC());
        this.flags += this.header.getLengthC();
        int count = this.tags.size();
        OZByteArray voff = new OZByteArray();
        voff.setLength(4);
        voff.writeInt(count);
        // the tag count is stored with its byte order reversed
        ba = new OZByteArray();
        ba.setLength(4);
        // ba[a] takes voff[3 - a], so ba[0] gets voff[3] and ba[3] gets voff[0].
        for (int a = 0; a < 4; a++) {
            ba.set(a, voff.get(4 - (a + 1)));
        }
        this.buffer.setPosition(this.flags);
        this.buffer.writeBytes(ba, 0, 4);
        this.flags += 4;
        // Each tag is encoded with writeUTF2. It is appended by copying buffer's first flags bytes
        // into a new array that is longer by the tag's size, then writing the tag after them.
        for (int n = 0; n < count; n++) {
            byte[] arr = null;
            ByteArrayOutputStream baos3 = new ByteArrayOutputStream();
            CJDataOutputStream out2 = new CJDataOutputStream(baos3);
            try {
                out2.writeUTF2((String) this.tags.get(n));
                out2.close();
                arr = baos3.toByteArray();
                baos3.close();
            } catch (Throwable th) {
                // If encoding a tag fails, writeInfo returns early; buffer and flags still
                // describe the tags written up to that point.
                return;
            }
            OZByteArray baos4 = new OZByteArray();
            baos4.setLength(this.flags + arr.length);
            baos4.writeBytes(this.buffer, 0, this.flags);
            baos4.setPosition(this.flags);
            baos4.writeBytes(arr, 0, arr.length);
            this.flags += arr.length;
            this.buffer = baos4;
        }
    }

    @Override
    public boolean readFrom(ByteWriter ba) throws IOException {
        // The zip is built in memory so that it can be written after the header bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(baos);
        // One group of entries per B chunk, named "n/a<n>", "n/b<n>" and "n/c<n>", e.g. "0/a0";
        // the A, C and metadata lists must hold at least blockTwoCount items.
        for (int n = 0; n < this.blockTwoCount; n++) {
            String colon = String.valueOf(n) + "/";
            StringBuilder append = new StringBuilder().append(String.valueOf(n)).append("/");
            String key = append.append("a").append(String.valueOf(n)).toString();
            out.putNextEntry(new ZipEntry(key));
            out.write((byte[]) this.valueNodes.get(n));
            out.closeEntry();
            StringBuilder append2 = new StringBuilder().append(String.valueOf(n)).append("/");
            String key2 = append2.append("b").append(String.valueOf(n)).toString();
            out.putNextEntry(new ZipEntry(key2));
            out.write((byte[]) this.bodyNodes.get(n));
            out.closeEntry();
            StringBuilder append3 = new StringBuilder().append(String.valueOf(n)).append("/");
            String key3 = append3.append("c").append(String.valueOf(n)).toString();
            out.putNextEntry(new ZipEntry(key3));
            out.write((byte[]) this.reportNodes.get(n));
            out.closeEntry();
            StringMap sm = (StringMap) this.children.get(n);
            // Metadata entries in group n are numbered from 1, one per non-null DataBlock, for
            // example "0/1" and "0/2". Null values are skipped and use up no number.
            int col = 1;
            for (String k : (Set<String>) sm.keySet()) {
                if (((DataBlock) sm.get(k)) != null) {
                    String fileName = colon + String.valueOf(col);
                    out.putNextEntry(new ZipEntry(fileName));
                    if (this.blockThreeLengths == null) {
                        out.write((byte[]) this.bodyNodes.get(n));
                    } else {
                        out.write(((DataBlock) sm.get(k)).getData());
                    }
                    out.closeEntry();
                    col++;
                }
            }
        }
        // finish completes the zip, including its central directory, so baos now holds the full
        // archive.
        out.finish();
        try {
            OZByteArray bufaz = new OZByteArray(baos.toByteArray());
            int baSize = bufaz.length();
            // Output is buffer's first flags bytes followed by the zip bytes. buffer is dropped
            // afterwards, so a second call needs writeInfo to run again first.
            ba.writeBytes(this.buffer, 0, this.flags);
            ba.writeBytes(bufaz, 0, baSize);
            this.buffer = null;
            return true;
        } catch (Error err) {
            this.buffer = null;
            throw new ReportableException(err, true);
        }
    }

    @Override
    public void onResource(String path, String filename, byte[] data) {
    }
}
