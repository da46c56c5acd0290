/*
 * Keeps an archive of named entries in memory: a list of FileEntry records plus one contiguous
 * data blob that each record points into by offset and size. load reads an OZP tag block, decrypts
 * an 11-byte magic and hands the body to parseData, which splits it into header, records and blob;
 * saveTo writes the same layout back, tagged and encrypted. putEntry and putEntryRaw append to the
 * blob, removeEntry cuts bytes out and shifts later offsets, and readEntry and getEntryBytes
 * gunzip entries located by findEntry. findEntry first reloads the blob from the disk copy that
 * writeHeader spills, and openResource resolves names through an entry called ra.conf.
 */
package oz.cache.shared;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.DecryptInputStream;
import common.io.OZByteArrayInputStream;
import common.io.StreamContentReader;
import common.io.StreamException;
import common.io.codec.Gzip;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import common.io.vfs.VirtualFileOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import app.license.TaggedBlock;
import app.license.TagHeader;
import app.core.BarcodeException;
import app.core.ByteWriter;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.util.CryptoUtil;
import oz.client.cache2.ResourcePath;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;

public class OzpArchive {

    private void resetHeader(ArchiveHeader h) {
    	h.indexSize = 0;
    	h.entryCount = 0;
    }

    private void resetEntry(FileEntry e) {
    	e.nameLength = 0;
    	e.dataOffset = 0;
    	e.dataSize = 0;
    	e.name = "";
    }

    /**
     * Bytes taken by the serialized index: the 8-byte header plus 532 per entry, e.g. three
     * entries give 8 + 1596 = 1604.
     */
    private int indexSize() {
    	int count = entries.size();
    	return ArchiveHeader.sizeInBytes() + (FileEntry.sizeInBytes() * count);
    }

    /**
     * The blob length is not stored; it is recomputed as the sum of entry sizes, which matches the
     * blob only while entries tile it back to back.
     */
    private int totalDataSize() {
    	int total = 0;
    	for (int i = 0; i < entries.size(); i++) {
    		FileEntry e = (FileEntry) entries.get(i);
    		total += e.dataSize;
    	}
    	return total;
    }

    /**
     * New entries are placed at the current end of the blob, so this must run before appendData
     * grows the blob and before the entry joins entries; nameLength is stored in bytes, two per
     * UTF-16 char.
     */
    private void fillEntry(String name, int dataSize, FileEntry e) {
    	if (dataSize > 0) {
    		int offset = this.totalDataSize();
    		e.nameLength = name.length() * 2;
    		e.name = name;
    		e.dataOffset = offset;
    		e.dataSize = dataSize;
    	} else {
    		e.nameLength = name.length() * 2;
    		e.name = name;
    		e.dataOffset = 0;
    		e.dataSize = 0;
    	}
    }

    /**
     * Builds a buffer of old total plus new length and copies the old blob, then the new bytes;
     * because the total comes from totalDataSize, the new entry must not be in entries yet or its
     * size would be counted twice.
     */
    private void appendData(byte[] newData) {
    	int currentTotal = this.totalDataSize();
    	OZByteArray newBlob = new OZByteArray();
    	newBlob.setLength(currentTotal + newData.length);

    	if (this.data != null) {
    		newBlob.writeBytes(this.data, 0, currentTotal);
    	}

    	newBlob.writeBytes(newData, 0, newData.length);
    	if (this.data != null) {
    		this.data = null;
    	}
    	this.data = newBlob;
    }

    /**
     * Copies the bytes before offset and after offset+length into a shorter buffer, e.g. total
     * 100, offset 30, length 20 keeps 0..29 and 50..99 in 80 bytes; the removed entry must still
     * be listed so the total includes it.
     */
    private void removeData(int offset, int length) {
    	int currentTotal = this.totalDataSize();
    	OZByteArray newBlob = new OZByteArray();
    	newBlob.setLength(currentTotal - length);
    	newBlob.writeBytes(this.data, 0, offset);
    	newBlob.writeBytes(this.data, offset + length, (currentTotal - offset) - length);
    	if (this.data != null) {
    		this.data = null;
    	}
    	this.data = newBlob;
    }

    public OzpArchive(String name) {
    	this.entries = new ObjectList(FileEntry.class);
    	// Draws the next value of the session's scale counter as this archive's id; if the draw
    	// yields -1 the counter is reset to 1 and drawn again, so the id becomes 1 and the counter
    	// 2.
    	this.archiveId = SessionState.current().scale++;
    	if (this.archiveId == -1) {
    		SessionState.current().scale = 1;
    		this.archiveId = SessionState.current().scale++;
    	}
    	this.pathCache = new StringMap();
    	this.data = null;
    	// Starts with the built-in default password string, which saveTo treats as the no-password
    	// case.
    	this.password = "EXAMPLE_OZPROJECT";
    	this.longPassword = false;
    	this.path = name;
    	this.alternateMagic = false;
    	this.modified = false;
    }

    public OzpArchive() {
    	this("");
    }

    /**
     * Reloads the blob from the disk copy only when it is null and the session exportMode is
     * neither 0 nor 1048592.
     */
    void ensureLoaded() {
    	if (this.data == null) {
    		int flags = SessionState.current().exportMode;
    		if (flags != 0 && flags != 1048592) {
    			loadFromDisk();
    		}
    	}
    }

    /**
     * Writes the fields needed to recreate this archive (id, password, long-password flag, path,
     * magic flag), then spills the entries and blob to the disk copy.
     */
    public void writeHeader(CJDataOutputStream out, int version) throws IOException {
    	out.writeInt(this.archiveId);
    	out.writeUTF2(this.password);
    	out.writeBoolean(this.longPassword);
    	out.writeUTF2(this.path);
    	out.writeBoolean(this.alternateMagic);
    	saveToDisk();
    }

    /**
     * The copy lives at mainDir/ozps/ozp_<id>.data; when that file already exists nothing is
     * written, so the first spill for an id is the one kept.
     */
    private void saveToDisk() {
    	VirtualFile dir = new VirtualFile(SessionState.current().mainDir + "/ozps");
    	dir.mkdir();
    	String filePath = SessionState.current().mainDir + "/ozps/ozp_" + this.archiveId + ".data";
    	File f = new File(filePath);
    	if (f.exists()) {
    		return;
    	}

    	CJDataOutputStream out = null;
    	try {
	    	out = new CJDataOutputStream(new BufferedOutputStream(new VirtualFileOutputStream(filePath)));

	    	// A leading int that loadFromDisk reads back but does not act on.
	    	out.writeInt(1001);

	    	int indexSize = this.indexSize();
	    	int dataSize = this.totalDataSize();
	    	OZByteArray indexBuf = new OZByteArray();
	    	indexBuf.setLength(indexSize);

	    	this.writeIndex(indexBuf, indexSize);
	    	// The length prefix covers index plus blob, so loadFromDisk can read the whole body in
	    	// one call and hand it to parseData unchanged.
	    	out.writeInt(indexSize + dataSize);
	    	out.write(indexBuf.array(), 0, indexSize);

	    	if (this.data != null) {
	    		out.write(this.data.array(), 0, dataSize);
	    	}
    	} catch (Throwable t) {
    		// Failures while opening or writing surface as StreamException; errors while closing
    		// in the finally block are swallowed.
    		throw new StreamException(t);
    	} finally {
    		try {
	    		if (out != null) {
	    			out.close();
	    		}
    		} catch (Throwable e) {
    		}
    	}
    }

    /**
     * Mirrors saveToDisk: skips the leading int, reads the length, reads that many bytes and
     * parses them as index plus blob; a missing file leaves the archive as it was.
     */
    private void loadFromDisk() {
    	CJDataInputStream in = null;
    	try {
	    	String filePath = SessionState.current().mainDir + "/ozps/ozp_" + this.archiveId + ".data";
	    	File f = new File(filePath);
	    	if (!f.exists()) {
	    		return;
	    	}

	    	in = new CJDataInputStream(new BufferedInputStream(new VirtualFileInputStream(filePath)));
	    	int version = in.readInt();

	    	int totalSize = in.readInt();
	    	OZByteArray buffer = new OZByteArray(totalSize);

	    	in.read(buffer.array(), 0, totalSize);
	    	this.parseData(buffer);
    	} catch (Throwable t) {
    		throw new ReportableException(t);
    	} finally {
	    	try {
	    		if (in != null) {
	    			in.close();
	    		}
    		} catch (Throwable e) {
    		}
    	}
    }

    /**
     * True when the OZP tag block carries either user-password tag, compared without case; false
     * when no block can be read or the tag is anything else, such as the no-password tag saveTo
     * writes.
     */
    public boolean checkPassword(OZByteArray rawData) {
    	TaggedBlock block = new TaggedBlock("OZP");
    	if (block.read(rawData) == 0) {
    		return false;
    	}
    	String tag = OZ.decode(block.getData());
    	return OZ.equalsIgnoreCase("Long_UserPassword_Entered".toUpperCase(), tag.toUpperCase()) || OZ.equalsIgnoreCase("UserPassword_Entered".toUpperCase(), tag.toUpperCase());
    }

    public void setPassword(String password, boolean longPassword) {
    	this.password = password;
    	this.longPassword = longPassword;
    }

    /**
     * A password of 16 chars or fewer is used as given; a longer one is replaced by
     * CryptoUtil.toHex of CryptoUtil.md5 of its bytes only when the tag reads
     * Long_UserPassword_Entered, the same key saveTo derives. rawData is rewound so the tag is
     * read from its start.
     */
    public void resolvePassword(OZByteArray rawData, String password) {
    	this.password = password;
    	this.longPassword = false;
    	if (this.password.length() > 16) {
	    	TaggedBlock block = new TaggedBlock("OZP");
	    	rawData.setPosition(0);
	    	if (block.read(rawData) != 0) {
	    		String tag = OZ.decode(block.getData());
	    		if (OZ.equalsIgnoreCase("Long_UserPassword_Entered".toUpperCase(), tag.toUpperCase())) {
	    			this.longPassword = true;
	    			String raw = this.password;
	    			this.password = "";
	    			this.password = CryptoUtil.toHex(CryptoUtil.md5(raw.getBytes()));
	    		}
	    	}
    	}
    }

    public String getPassword() {
    	return this.password;
    }

    public boolean isAlternateMagic() {
    	return this.alternateMagic;
    }

    public void setAlternateMagic(boolean v) {
    	this.alternateMagic = v;
    }

    /**
     * Decrypts the first 11 bytes of body with the current password and flag and accepts either
     * magic that load accepts; with a null body nothing is decrypted and the zero-filled buffer is
     * compared as is.
     */
    public boolean isValidHeader(OZByteArray body) {
    	byte[] magic = new byte[12];
    	if (body != null) {
	    	DecryptInputStream in = null;
	    	ByteArrayInputStream bais = new ByteArrayInputStream(body.array(), body.position(), body.length());
	    	try {
	    		in = new DecryptInputStream(this.password, bais, this.longPassword);
	    		in.resetState();
	    		in.read(magic, 0, 11);
	    	} catch (IOException ioe) {
	    		throw new StreamException(ioe);
	    	} finally {
	    		if (in != null) {
	    			try {
	    				in.close();
	    			} catch (IOException ce) {
	    				ce.printStackTrace();
	    			}
	    		}
	    	}
    	}

    	if (OZ.compareBytes(magic, "dkanehahffk", 11) == 0) {
    		return true;
    	} else {
    		return OZ.compareBytes(magic, "dkanehahffz", 11) == 0;
    	}
    }

    /**
     * Returns false, leaving entries and blob untouched, when no tag block can be read or the
     * decrypted magic matches neither string. The first magic means the body is encrypted too; the
     * second sets alternateMagic and the body is read from the underlying stream without
     * decryption.
     */
    public boolean load(OZByteArray rawData) throws IOException {
    	DecryptInputStream in = null;
    	// Little-endian order is set before the tag block is read, matching the order writeIndex
    	// uses for the index.
    	rawData.setEndian(ByteOrder.LITTLE_ENDIAN);

    	TaggedBlock tagged = new TaggedBlock("OZP");
    	if (tagged.read(rawData) == 0) {
    		return false;
    	}

    	OZByteArrayInputStream bais = new OZByteArrayInputStream(rawData);
    	in = new DecryptInputStream(this.password, bais, this.longPassword);

    	String expected = "dkanehahffk";
    	byte[] magic = new byte[11];
    	in.resetState();
    	in.read(magic, 0, 11);
    	this.alternateMagic = false;

    	if (!OZ.decode(magic).equals(expected)) {
    		if (!OZ.decode(magic).equals("dkanehahffz")) {
    			in = null;
    			return false;
    		}
    		this.alternateMagic = true;
    	}

    	// remaining is taken from rawData's position after the tag and magic reads, and the body
    	// buffer is sized to exactly that many bytes.
    	int remaining = rawData.length() - rawData.position();
    	OZByteArray body = new OZByteArray(remaining);
    	if (this.alternateMagic) {
	    	bais.read(body.array(), 0, remaining);
    	} else {
	    	// Reset again so the body decrypts from a fresh cipher state, matching the reset
	    	// saveTo makes before writing the index.
	    	in.resetState();
    		in.read(body.array(), 0, remaining);
    	}

    	this.parseData(body);

		bais = null;
		in = null;
		return true;
    }

    /**
     * Body layout: 8-byte header, entryCount records of 532 bytes each, then the blob. Parsed
     * records are appended to entries, and the blob replaces any previous one.
     */
    private void parseData(OZByteArray body) {
    	body.setPosition(0);
    	body.setEndian(ByteOrder.LITTLE_ENDIAN);

    	ArchiveHeader header = new ArchiveHeader();
    	this.resetHeader(header);
    	header.read(body);

    	int num = header.entryCount;
    	// The count is bounded by how many records fit before any is read, e.g. a 1000-byte body
    	// allows (1000 - 8) / 532 = 1, so a bad count fails with BarcodeException instead of
    	// reading past the end.
    	if (num < 0 || num > (body.length() - ArchiveHeader.sizeInBytes()) / FileEntry.sizeInBytes()) {
    		throw new BarcodeException(ErrorReporter.getMessage(1020040002));
    	}
    	for (int i = 0; i < num; i++) {
    		FileEntry e = new FileEntry();
    		this.resetEntry(e);
    		e.read(body);
    		this.entries.add(e);
    	}

    	// The blob is taken to start right after the index size computed from the entry list, not
    	// from the indexSize stored in the header.
    	int index = this.indexSize();
    	int dataSize = this.totalDataSize();
    	if (this.data != null) {
    		this.data = null;
    	}

    	for (int i = 0; i < this.entries.size(); i++) {
    		FileEntry e = (FileEntry) this.entries.get(i);
    		// Each entry must lie inside the blob; the sum is widened to long so a large offset
    		// plus size cannot wrap negative and slip past the check.
    		if (e.dataOffset < 0 || e.dataSize < 0 || (long) e.dataOffset + e.dataSize > dataSize) {
    			throw new BarcodeException(ErrorReporter.getMessage(1020040002));
    		}
    	}

    	// The body must hold index plus blob, e.g. one record (index 540) and a 100-byte blob need
    	// at least 640 bytes; anything after that is ignored.
    	if (dataSize < 0 || body.length() < (long) index + dataSize) {
    		throw new BarcodeException(ErrorReporter.getMessage(1020040002));
    	}

    	this.data = new OZByteArray(dataSize);
    	this.data.setPosition(0);
    	this.data.writeBytes(body, index, dataSize);
    }

    /**
     * Looks up the entry, copies its stored slice and gunzips it into out; false on a miss, a
     * failed decompression or empty output. This is the only synchronized reader here.
     */
    public synchronized boolean readEntry(String path, String name, OZByteArray out) {
    	int index = this.findEntry(path, name);
    	if (index == -1) {
    		// Only one leading slash is stripped on retry: "/a" retries as "a", "//a" as "/a".
    		if (path.length() > 0 && path.charAt(0) == '/') {
    			path = OZ.substringFrom(path, 1);
    			index = this.findEntry(path, name);
    			if (index == -1) {
    				return false;
    			}
    		} else {
    			return false;
    		}
    	}

    	FileEntry e = (FileEntry) this.entries.elementAt(index);
    	int offset = e.dataOffset;
    	int size = e.dataSize;
    	byte[] compressed = new byte[size];

    	// Offset and size of parsed entries were range-checked against the blob in parseData; the
    	// slice is copied so Gzip works on its own array.
    	System.arraycopy(this.data.array(), offset, compressed, 0, size);

    	byte[] uncompressed = Gzip.decompress(compressed);
    	if (uncompressed == null || uncompressed.length <= 0) {
    		return false;
    	}

    	out.writeBytes(uncompressed, 0, uncompressed.length);
    	uncompressed = null;
    	return true;
    }

    /**
     * Same lookup and gunzip as readEntry, but returns the bytes, with an empty array standing for
     * a miss or a failed or empty decompression.
     */
    public byte[] getEntryBytes(String path, String name) {
    	int index = this.findEntry(path, name);
    	if (index == -1) {
    		if (path.length() > 0 && path.charAt(0) == '/') {
    			path = OZ.substringFrom(path, 1);
    			index = this.findEntry(path, name);
    			if (index == -1) {
    				return new byte[0];
    			}
    		} else {
    			return new byte[0];
    		}
    	}

    	FileEntry e = (FileEntry) this.entries.get(index);
    	int offset = e.dataOffset;
    	int size = e.dataSize;
    	byte[] compressed = new byte[size];
    	System.arraycopy(this.data.array(), offset, compressed, 0, size);

    	byte[] uncompressed = Gzip.decompress(compressed);
    	if (uncompressed == null || uncompressed.length <= 0) {
    		return new byte[0];
    	}

    	return uncompressed;
    }

    /**
     * Returns the stored slice without gunzip, the counterpart of putEntryRaw; a miss gives an
     * empty array.
     */
    public byte[] getRawEntryBytes(String path, String name) {
    	int index = this.findEntry(path, name);
    	if (index == -1) {
    		if (path.length() > 0 && path.charAt(0) == '/') {
    			path = OZ.substringFrom(path, 1);
    			index = this.findEntry(path, name);
    			if (index == -1) {
    				return new byte[0];
    			}
    		} else {
    			return new byte[0];
    		}
    	}

    	FileEntry e = (FileEntry) this.entries.get(index);
    	int offset = e.dataOffset;
    	int size = e.dataSize;
    	byte[] buf = new byte[size];
    	System.arraycopy(this.data.array(), offset, buf, 0, size);
    	return buf;
    }

    /**
     * Joins path and name with exactly one slash unless name is empty, e.g. ("dir", "a.txt") and
     * ("dir/", "a.txt") both give "dir/a.txt". Names are not checked for duplicates, so findEntry
     * returns the first match.
     */
    public void putEntry(String path, String name, OZByteArray data) {
    	if (data == null || data.length() == 0) {
    		return;
    	}

    	String fullPath;
    	if (OZ.isNullOrEmpty(name)) {
    		fullPath = path;
    	} else if (path.length() > 0 && path.charAt(path.length() - 1) == '/') {
    		fullPath = path + name;
    	} else {
    		fullPath = path + "/" + name;
    	}

    	FileEntry entry = new FileEntry();
    	this.resetEntry(entry);

    	int originalSize = data.length();
    	if (originalSize == 0) {
    		return;
    	}

    	byte[] raw = new byte[originalSize];
    	data.readBytes(raw, 0, raw.length);
    	byte[] compressed = Gzip.compress(raw);
    	if (compressed != null) {
    		// fillEntry runs before appendData because both read totalDataSize and the offset must
    		// be the blob's old end; when compression returns null nothing is added.
    		this.fillEntry(fullPath, compressed.length, entry);
    		this.appendData(compressed);
    		this.entries.add(entry);
    		compressed = null;
    	}
    }

    /**
     * Same as putEntry but stores the bytes uncompressed, so readEntry and getEntryBytes would try
     * to gunzip them; read them back with getRawEntryBytes.
     */
    public void putEntryRaw(String path, String name, OZByteArray data) {
    	if (data == null || data.length() == 0) {
    		return;
    	}

    	String fullPath;
    	if (OZ.isNullOrEmpty(name)) {
    		fullPath = path;
    	} else if (path.length() > 0 && path.charAt(path.length() - 1) == '/') {
    		fullPath = path + name;
    	} else {
    		fullPath = path + "/" + name;
    	}

    	FileEntry entry = new FileEntry();
    	this.resetEntry(entry);

    	int originalSize = data.length();
    	if (originalSize == 0) {
    		return;
    	}

    	byte[] raw = new byte[originalSize];
    	data.readBytes(raw, 0, raw.length);
    	byte[] payload = raw;
    	if (payload != null) {
    		this.fillEntry(fullPath, payload.length, entry);
    		this.appendData(payload);
    		this.entries.add(entry);
    		payload = null;
    	}
    }

    /**
     * Cuts the entry's bytes out while it is still listed, then drops the record and moves every
     * later record's offset back by the removed size, e.g. records 0(10), 10(20), 30(5) become
     * 0(10), 10(5) when the middle one goes.
     */
    public void removeEntry(String path, String name) {
    	int index = this.findEntry(path, name);
    	if (index == -1) {
    		if (path.length() > 0 && path.charAt(0) == '/') {
    			path = OZ.substringFrom(path, 1);
    			index = this.findEntry(path, name);
    			if (index == -1) {
    				return;
    			}
    		} else {
    			return;
    		}
    	}

    	FileEntry entry = (FileEntry) this.entries.get(index);
    	int offset = entry.dataOffset;
    	int size = entry.dataSize;

    	this.removeData(offset, size);
    	this.entries.remove(index, 1);

    	int start = index;
    	int count = this.entries.getCount();
    	for (int i = start; i < count; i++) {
    		FileEntry e = (FileEntry) this.entries.get(i);
    		e.dataOffset -= size;
    		this.entries.set(i, e);
    	}
    }

    /**
     * Returns the first index whose name equals one of four spellings tried in order, else -1; for
     * path "a" or "a/" and name "b" these are "a/b", "/a/b", "a//b" and "/a//b". An empty path or
     * "/" stops after the first try, which is "/b".
     */
    public int findEntry(String path, String name) {
    	String search;
        this.ensureLoaded();
    	if (path.length() > 0 && path.charAt(path.length() - 1) == '/') {
    		search = path + name;
    	} else {
    		search = path + "/" + name;
    	}

    	int count = this.entries.getCount();
    	for (int i = 0; i < count; i++) {
    		FileEntry entry = (FileEntry) this.entries.get(i);
    		if (search.equals(entry.name)) {
                entry = null;
    			return i;
    		}
    	}

    	if (path.length() == 0 || path.equals("/")) {
    		return -1;
    	}

    	search = "/" + search;
    	count = this.entries.getCount();
    	for (int i = 0; i < count; i++) {
    		FileEntry entry = (FileEntry) this.entries.get(i);
    		if (search.equals(entry.name)) {
                entry = null;
    			return i;
    		}
    	}

    	if (path.length() > 0 && path.charAt(path.length() - 1) == '/') {
    		search = path + "/" + name;
    	} else {
    		search = path + "//" + name;
    	}

    	count = this.entries.getCount();
    	for (int i = 0; i < count; i++) {
    		FileEntry entry = (FileEntry) this.entries.get(i);
    		if (search.equals(entry.name)) {
    			return i;
    		}
    	}

    	search = "/" + search;
    	count = this.entries.getCount();
    	for (int i = 0; i < count; i++) {
    		FileEntry entry = (FileEntry) this.entries.get(i);
    		if (search.equals(entry.name)) {
    			return i;
    		}
    	}

    	return -1;
    }

    /**
     * The ra.conf entry under zipPath is read once per zipPath, decoded and cached in pathCache;
     * later calls reuse the cached text even if entries change.
     */
    public boolean openResource(String zipPath, String entryName, ResourcePath outPath, StringRef outRef, boolean preciseCompare) {
    	if (OZ.isNullOrEmpty(entryName)) {
    		return false;
    	}

    	String rootData;
    	if (!this.pathCache.containsKey(zipPath)) {
    		OZByteArray rawData = new OZByteArray();
    		if (!this.readEntry(zipPath, "ra.conf", rawData)) {
    			return false;
    		}

    		rawData.writeShort(0);
    		OZByteArray buf = rawData;
    		buf.setPosition(0);
    		buf.setEndian(ByteOrder.LITTLE_ENDIAN);
    		String u = OZ.readUnicodeLittle(buf, buf.length() / 2);
    		String normalized = OZ.replaceText(u, "ozp:///", "ozp://");
    		rootData = normalized;
    		this.pathCache.put(zipPath, rootData);
    	} else {
    		rootData = (String) this.pathCache.get(zipPath);
    	}

    	return resolveResource(rootData, entryName, outRef, preciseCompare);
    }

    /**
     * Searches rootData for entryName under up to five spellings and, on a match, stores the text
     * after the separator "@#$=" up to the next newline in outRef; false when no spelling leads to
     * a usable separator.
     */
    public static boolean resolveResource(String rootData, String entryName, StringRef outRef, boolean preciseCompare) {
    	String finalEntry;
    	String prefix = null;
    	TextCursor cursor;
    	int idx;

    	// With preciseCompare the suffix "_obj_stream" is appended first; the last try strips it
    	// again.
    	if (preciseCompare) {
    		entryName = entryName + "_obj_stream";
    	}
    	String fullEntry = entryName;

    	finalEntry = OZ.replaceText(fullEntry, "ozp:///", "ozp://");
    	cursor = TextCursor.find(rootData, finalEntry);
    	if (cursor == null) {
    		idx = fullEntry.indexOf("://ozp");
    		if (idx == -1) {
    			prefix = entryName;
    		} else {
    			prefix = OZ.safeSubstring(entryName, 0, idx);
    		}

    		if (!OZ.isNullOrEmpty(prefix)) {
    			finalEntry = OZ.replaceText(prefix, "ozp:///", "ozp://");
    			cursor = TextCursor.find(rootData, finalEntry);
    		}
    	}

    	if (cursor == null) {
    		// Third try: a name ending in ".odi" is looked up as name + ".xml"; otherwise the
    		// second try's prefix is searched once more.
    		if (OZ.substringFrom(fullEntry, fullEntry.length() - 4).equals(".odi")) {
    			prefix = fullEntry + ".xml";
    		}

    		if (prefix.length() > 0) {
    			finalEntry = OZ.replaceText(prefix, "ozp:///", "ozp://");
    			cursor = TextCursor.find(rootData, finalEntry);
    		}
    	}

    	if (cursor == null) {
    		idx = fullEntry.indexOf("://ozp");
    		if (idx == -1) {
    			prefix = entryName;
    		} else {
    			prefix = entryName.substring(0, idx);
    		}

    		finalEntry = OZ.replaceText(prefix, "ozp:///", "ozp:/");
    		finalEntry = OZ.replaceText(finalEntry, "//", "/");
    		finalEntry = OZ.replaceText(finalEntry, "ozp:/", "ozp://");
    		cursor = TextCursor.find(rootData, finalEntry);
    	}

    	if (cursor == null) {
    		// Without preciseCompare there is no suffix to strip, so a miss ends the search here.
    		if (!preciseCompare) {
    			return false;
    		}
    		// retry without the "_obj_stream" suffix
    		finalEntry = fullEntry.substring(0, fullEntry.length() - "_obj_stream".length());
    		finalEntry = OZ.replaceText(finalEntry, "ozp:///", "ozp://");
    		cursor = TextCursor.find(rootData, finalEntry);
    	}

    	if (cursor == null) {
    		return false;
    	}

    	// A match counts only if the separator sits right after the name or "://" follows it;
    	// otherwise the search resumes at the separator. E.g. for "a" in "ab@#$=1\na@#$=2" the hit
    	// at 0 is skipped and the one at 8 yields "2".
    	while (true) {
    		int cut = "@#$=".length();
    		TextCursor cursorCut = TextCursor.find(cursor, "@#$=");
    		if (cursorCut == null) {
    			return false;
    		}

    		int len = finalEntry.length();
    		TextCursor prefixCursor = cursor.advance(len);

    		if (TextCursor.compare(cursorCut, prefixCursor) == 0 || TextCursor.compareLimit(prefixCursor, new TextCursor("://"), 3) == 0) {
    			TextCursor prefixCut = cursorCut.advance(cut);
    			TextCursor line = TextCursor.find(prefixCut, "\n");
    			int from = prefixCut.position;
    			// The value runs to the next newline, or to the end of the text when there is
    			// none.
    			int to = (line == null) ? prefixCut.text.length() : line.position;
    			String content = OZ.safeSubstring(prefixCut.text, from, to - from);
    			outRef.value = content;
    			return true;
    		}

    		cursor = TextCursor.find(cursorCut, finalEntry);
    		if (cursor == null) {
    			return false;
    		}
    	}
    }

    /**
     * Writes the OZP tag block to dest, then the cipher output: the encrypted magic and, in the
     * normal layout, the encrypted index and blob. Passwords over 16 chars become CryptoUtil.toHex
     * of CryptoUtil.md5 and are tagged as long, the same rule resolvePassword applies when
     * reading; the password field itself is left unchanged.
     */
    public void saveTo(ByteWriter dest, String explicitPass) throws IOException {
    	int indexSize = this.indexSize();
    	int dataSize = this.totalDataSize();
    	int totalSize = indexSize + dataSize;
    	OZByteArray indexBuf = new OZByteArray();
    	indexBuf.setLength(indexSize);

    	this.writeIndex(indexBuf, indexSize);

    	String password = explicitPass;
    	// The plain-body layout survives only with the default password; any other password clears
    	// alternateMagic on this archive and forces full encryption.
    	if (this.alternateMagic && !password.equals("EXAMPLE_OZPROJECT")) {
    		this.alternateMagic = false;
    	}

    	String magicStr = this.alternateMagic ? "dkanehahffz" : "dkanehahffk";
    	int magicLen = magicStr.length();

    	boolean longPassword = false;
    	String pw = password;
    	if (pw.length() > 16) {
    		longPassword = true;
    		String raw = pw;
    		pw = "";
    		pw = CryptoUtil.toHex(CryptoUtil.md5(raw.getBytes()));
    	}

        ByteArrayOutputStream memOut = new ByteArrayOutputStream(totalSize + magicLen);
    	StreamContentReader cin = new StreamContentReader(pw, memOut, longPassword);
    	// The cipher state is reset before the magic and again before the index, matching the two
    	// resets load makes when decrypting.
    	cin.resetState();
    	cin.write(OZ.toBytes(magicStr), 0, 11);

    	if (this.alternateMagic) {
    		// In the plain-body layout, index and blob go straight to memOut without passing
    		// through the cipher.
    		memOut.write(indexBuf.array(), 0, indexSize);
    		if (this.data != null) {
    			memOut.write(this.data.array(), 0, dataSize);
    		}
    	} else {
    		cin.resetState();
    		cin.write(indexBuf.array(), 0, indexSize);
    		if (this.data != null) {
    			cin.write(this.data.array(), 0, dataSize);
    		}
    	}

    	memOut.flush();

    	TaggedBlock tagged = new TaggedBlock("OZP");
    	TagHeader header = new TagHeader();
    	header.type = 3;
    	header.revision = 0;
    	header.flags = 0;
    	header.reserved = 1;
    	tagged.setHeader(header);

    	// The tag tells readers how to derive the key: checkPassword and resolvePassword look for
    	// the two user-password tags.
    	if (pw.equals("EXAMPLE_OZPROJECT")) {
    		tagged.setTag("NoPassword_Entered");
    	} else if (longPassword) {
    		tagged.setTag("Long_UserPassword_Entered");
    	} else {
    		tagged.setTag("UserPassword_Entered");
    	}

    	tagged.write(dest);
    	byte[] buf = cin.toByteArray();
    	cin.close();

    	dest.writeBytes(buf, 0, buf.length);

    	header = null;
    	tagged = null;
    	memOut = null;
    	cin = null;
    }

    /**
     * Fills a buffer the caller has already sized with indexSize(): a header with that size and
     * the list's count, then each record in list order, little-endian.
     */
    private void writeIndex(OZByteArray index, int indexSize) {
    	index.setEndian(ByteOrder.LITTLE_ENDIAN);

    	ArchiveHeader header = new ArchiveHeader();
    	this.resetHeader(header);
    	header.indexSize = indexSize;
    	header.entryCount = this.entries.getCount();
    	header.write(index);

    	for (int i = 0; i < this.entries.getCount(); i++) {
    		FileEntry e = (FileEntry) this.entries.get(i);
    		e.write(index);
    	}
    }

    private String path;
    /**
     * True when the body after the magic is stored unencrypted; set by load, cleared by saveTo for
     * a non-default password.
     */
    private boolean alternateMagic;
    /**
     * Index records in list order; offsets point into data, and their sizes add up to the blob
     * length.
     */
    public ObjectList entries;
    private boolean modified;
    /**
     * Drawn from the session counter in the constructor; names the disk copy file ozp_<id>.data.
     */
    public int archiveId;
    /**
     * Decoded ra.conf text keyed by zipPath, filled by openResource.
     */
    private StringMap pathCache;
    /**
     * Concatenated entry bytes, gzip-compressed unless added raw; null until parsed, loaded from
     * disk or first appended to.
     */
    private OZByteArray data;
    /**
     * Key for the cipher streams; resolvePassword may replace it with its hashed hex form.
     */
    private String password;
    private boolean longPassword;

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}
}
