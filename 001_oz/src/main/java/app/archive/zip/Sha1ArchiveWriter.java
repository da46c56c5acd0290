/*
 * Builds an archive from four chunk sections, computes its digests with the platform's SHA-1
 * MessageDigest, and writes a header whose size is computed in advance. Chunks arrive through the
 * appendSection methods. writeInfo joins each section, stores the digests on the inherited header
 * and serializes the header into buffer. readFrom writes that header followed by a zip holding one
 * a, b, c and d entry per B chunk, then drops buffer, so writeInfo must run before each readFrom.
 */
package app.archive.zip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.ByteWriter;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZByteArray;
import app.core.StringMap;
import app.ozd.ArchiveConfig;
import app.ozd.ReportFile;
import oz.viewer.error.ReportableException;

public class Sha1ArchiveWriter extends ReportFile {
    public Sha1ArchiveWriter(String path, String filename, boolean autoSaveInViewer) {
        this.path = path;
        this.fileName = filename;
        this.autoSave = autoSaveInViewer;
        this.header.setConfig(new ArchiveConfig(1, 1, 1, 3));
    }

    @Override
    public void appendSectionA(int len, byte[] bs) {
        // The result of OZ.copyOf(bs, len) goes into bodyNodes, and len goes into blockOneLengths
        // at index countA - 1. The list is created on the first chunk and grown by growList after
        // that, so countA, the lengths and the nodes stay index-aligned.
        byte[] dataBuffer = OZ.copyOf(bs, len);
        this.countA++;
        if (this.countA == 1) {
            this.blockOneLengths = new IntList(this.countA);
            this.blockOneLengths.set(0, len);
        } else {
            this.blockOneLengths = growList(this.blockOneLengths, this.countA);
            this.blockOneLengths.set(this.countA - 1, len);
        }
        this.bodyNodes.add(dataBuffer);
    }

    @Override
    public void appendSectionB(int len, byte[] bs) {
        // Same pattern for B chunks. blockTwoCount also sets how many entry groups readFrom
        // writes.
        byte[] dataBuffer = OZ.copyOf(bs, len);
        this.blockTwoCount++;
        if (this.blockTwoCount == 1) {
            this.blockTwoLengths = new IntList(this.blockTwoCount);
            this.blockTwoLengths.set(0, len);
        } else {
            this.blockTwoLengths = growList(this.blockTwoLengths, this.blockTwoCount);
            this.blockTwoLengths.set(this.blockTwoCount - 1, len);
        }
        this.valueNodes.add(dataBuffer);
    }

    @Override
    public void appendSectionC(int len, byte[] bs) {
        // Same pattern for C chunks. blockThreeLengths stays null until the first one arrives, and
        // readFrom then writes empty c entries.
        byte[] dataBuffer = OZ.copyOf(bs, len);
        this.countC++;
        if (this.countC == 1) {
            this.blockThreeLengths = new IntList(this.countC);
            this.blockThreeLengths.set(0, len);
        } else {
            this.blockThreeLengths = growList(this.blockThreeLengths, this.countC);
            this.blockThreeLengths.set(this.countC - 1, len);
        }
        this.reportNodes.add(dataBuffer);
    }

    @Override
    public void appendSectionD(int len, byte[] bs) {
        // Same pattern for D chunks, which feed digest F and the d entries.
        byte[] dataBuffer = OZ.copyOf(bs, len);
        this.blockFourCount++;
        if (this.blockFourCount == 1) {
            this.blockFourLengths = new IntList(this.blockFourCount);
            this.blockFourLengths.set(0, len);
        } else {
            this.blockFourLengths = growList(this.blockFourLengths, this.blockFourCount);
            this.blockFourLengths.set(this.blockFourCount - 1, len);
        }
        this.flowNodes.add(dataBuffer);
    }

    @Override
    public void setMetadata(StringMap m) {
        // Maps are kept in the order added.
        this.children.add(m);
    }

    @Override
    public void addTag(String k) {
        // Tags are kept in the order added.
        this.tags.add(k);
    }

    @Override
    public void setAuthor(String v) {
    }

    @Override
    public void setComment(String c) {
    }

    @Override
    public void writeInfo() {
        MessageDigest digest = null;
        try {
            // SHA-1 comes from the platform's MessageDigest; if no provider offers it, the failure
            // is rethrown as BarcodeException.
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException err) {
            throw new BarcodeException(err);
        }
        IntRef totalLen = new IntRef(0);
        totalLen.value = this.rLength;
        // totalLen carries the stored length in and the joined length out. The digest covers only
        // the first rLength bytes of joinedB and becomes digest B.
        this.joinedB = buildSection(this.blockTwoCount, this.blockTwoLengths, this.valueNodes, this.joinedB, totalLen);
        this.rLength = totalLen.value;
        digest.update(this.joinedB, 0, this.rLength);
        byte[] paperDigest = digest.digest();
        this.header.setDigestB(paperDigest, paperDigest.length);
        digest.reset();
        totalLen.value = this.sLength;
        // A chunks are joined the same way and give digest C.
        this.joinedA = buildSection(this.countA, this.blockOneLengths, this.bodyNodes, this.joinedA, totalLen);
        this.sLength = totalLen.value;
        digest.update(this.joinedA, 0, this.sLength);
        byte[] bodyDigest = digest.digest();
        this.header.setDigestC(bodyDigest, bodyDigest.length);
        digest.reset();
        if (OZ.isNullOrEmpty(this.fileName)) {
            this.header.setFlagA(false);
        } else {
            this.header.setFlagA(true);
        }
        this.header.setFlagB(this.autoSave);
        // Digest D comes from a fixed string constant and is the same for every output.
        byte[] keyBytes = OZ.toBytes("Sample Works Inc. For OZZ Editor #1");
        digest.update(keyBytes, 0, keyBytes.length);
        byte[] keyDigest = digest.digest();
        this.header.setDigestD(keyDigest, keyDigest.length);
        digest.reset();
        String v = this.autoSave ? "true" : "false";
        byte[] flagBytes = OZ.toBytes(v);
        // The flag text stays in the hasher. Digest E therefore covers "true" or "false" followed
        // by joinedC, or the flag text alone when joinedC is null.
        digest.update(flagBytes, 0, flagBytes.length);
        totalLen.value = this.tLength;
        this.joinedC = buildSection(this.countC, this.blockThreeLengths, this.reportNodes, this.joinedC, totalLen);
        this.tLength = totalLen.value;
        if (this.joinedC != null) {
            digest.update(this.joinedC, 0, this.tLength);
        }
        byte[] reportDigest = digest.digest();
        this.header.setDigestE(reportDigest, reportDigest.length);
        digest.reset();
        totalLen.value = this.uLength;
        // D chunks are joined and give digest F.
        this.joinedD = buildSection(this.blockFourCount, this.blockFourLengths, this.flowNodes, this.joinedD, totalLen);
        this.uLength = totalLen.value;
        digest.update(this.joinedD, 0, this.uLength);
        byte[] textDigest = digest.digest();
        this.header.setDigestF(textDigest, textDigest.length);
        digest.reset();
        // Digest G hashes the 20-byte digest of the file name, then the first 20 bytes of the
        // header's A, B and G arrays, so each of those arrays must hold at least 20 bytes.
        byte[] nameBytes = OZ.toBytes(this.fileName);
        digest.update(nameBytes, 0, nameBytes.length);
        byte[] nameDigest = digest.digest();
        digest.reset();
        digest.update(nameDigest, 0, nameDigest.length);
        digest.update(this.header.getBytesA(), 0, 20);
        digest.update(this.header.getBytesB(), 0, 20);
        digest.update(this.header.getBytesG(), 0, 20);
        byte[] finalDigest = digest.digest();
        this.header.setDigestG(finalDigest, finalDigest.length);
        digest.reset();
        int bodyLen = "OZZ".length();
        // Header size is 3 bytes for "OZZ", 5 for the header word plus the format byte, then the
        // six blocks. flags takes this value, so the lengths the header reports must match the
        // arrays written below.
        int dataLen = bodyLen + 5 + this.header.getLengthD() + this.header.getLengthE() + this.header.getLengthA() + this.header.getLengthB() + this.header.getLengthF() + this.header.getLengthG();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(dataLen);
        try {
            baos.write(OZ.toBytes("OZZ"));
            OZByteArray ba = new OZByteArray();
            ba.setLength(4);
            this.header.getHeaderWriter().writeTo(ba);
            baos.write(ba.array(), 0, ba.length());
            baos.write((byte) this.header.getFormat());
            // Blocks go out in the order D, E, A, B, F, G, which differs from the order the
            // digests were computed in.
            baos.write(this.header.getBytesD());
            baos.write(this.header.getBytesE());
            baos.write(this.header.getBytesA());
            baos.write(this.header.getBytesB());
            baos.write(this.header.getBytesF());
            baos.write(this.header.getBytesG());
            this.flags = dataLen;
            baos.flush();
            this.buffer = new OZByteArray(baos.toByteArray());
        } catch (Throwable err2) {
            // Any write failure becomes BarcodeException. Closing a ByteArrayOutputStream has no
            // effect, so the ignored close is harmless.
            throw new BarcodeException(err2);
        } finally {
            try {
                baos.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean readFrom(ByteWriter ba) throws IOException {
        // The zip is built in memory and written after the header.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(baos);
        try {
            // Writes entries "a<n>", "b<n>", "c<n>" and "d<n>" per B chunk, e.g. "a0" to "d0"; the
            // A and D lists must hold at least blockTwoCount items.
            for (int n = 0; n < this.blockTwoCount; n++) {
                StringBuilder append = new StringBuilder().append("a");
                String key = append.append(String.valueOf(n)).toString();
                out.putNextEntry(new ZipEntry(key));
                out.write((byte[]) this.valueNodes.get(n));
                out.closeEntry();
                StringBuilder append2 = new StringBuilder().append("b");
                String key2 = append2.append(String.valueOf(n)).toString();
                out.putNextEntry(new ZipEntry(key2));
                out.write((byte[]) this.bodyNodes.get(n));
                out.closeEntry();
                StringBuilder append3 = new StringBuilder().append("c");
                String key3 = append3.append(String.valueOf(n)).toString();
                out.putNextEntry(new ZipEntry(key3));
                // With no C chunks, blockThreeLengths is still null, so each c entry is written
                // empty.
                if (this.blockThreeLengths == null) {
                    out.write(new byte[0]);
                } else {
                    out.write((byte[]) this.reportNodes.get(n));
                }
                out.closeEntry();
                StringBuilder append4 = new StringBuilder().append("d");
                String key4 = append4.append(String.valueOf(n)).toString();
                out.putNextEntry(new ZipEntry(key4));
                out.write((byte[]) this.flowNodes.get(n));
                out.closeEntry();
            }
            // finish completes the zip, so baos now holds the full archive.
            out.finish();
            try {
                OZByteArray bufaz = new OZByteArray(baos.toByteArray());
                int baSize = bufaz.length();
                // Writes buffer's first flags bytes, then the zip. buffer is then dropped, so
                // writeInfo must run before every call.
                ba.writeBytes(this.buffer, 0, this.flags);
                ba.writeBytes(bufaz, 0, baSize);
                this.buffer = null;
                return true;
            } catch (Throwable err) {
                // Write errors become ReportableException, and the finally block closes the zip
                // stream either way.
                throw new ReportableException(err, true);
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onResource(String path, String filename, byte[] data) {
    }
}
