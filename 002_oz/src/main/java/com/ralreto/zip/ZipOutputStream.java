package com.ralreto.zip;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipException;

/**
 * Writes a zip file, like java.util.zip.ZipOutputStream, with two things more: the entry names
 * can be written in a character set of the caller's choice (for unzip tools that expect the
 * platform's one), and the entries can be encrypted with a password (the traditional PKWARE
 * encryption that common unzip tools read).
 */
public class ZipOutputStream extends FilterOutputStream {

	public static final int STORED = java.util.zip.ZipEntry.STORED;
	public static final int DEFLATED = java.util.zip.ZipEntry.DEFLATED;

	private static final int FLAG_ENCRYPTED = 1;
	private static final int FLAG_DATA_DESCRIPTOR = 1 << 3;
	private static final int FLAG_UTF8 = 1 << 11;

	private final Charset charset;
	private byte[] password = null;
	private int level = Deflater.DEFAULT_COMPRESSION;
	private int defaultMethod = DEFLATED;

	private final List entries = new ArrayList();
	private long written = 0;
	private boolean finished = false;

	// the entry being written
	private Entry current = null;
	private Deflater deflater = null;
	private final CRC32 crc = new CRC32();
	private ByteArrayOutputStream stored = null;
	private ZipCrypto crypto = null;

	/** Entry names in UTF-8. */
	public ZipOutputStream(OutputStream out) {
		this(out, Charset.forName("UTF-8"));
	}

	/** Entry names in the given character set (e.g. "MS949"). */
	public ZipOutputStream(OutputStream out, String encoding) throws UnsupportedEncodingException {
		this(out, toCharset(encoding));
	}

	private ZipOutputStream(OutputStream out, Charset charset) {
		super(out);
		this.charset = charset;
	}

	private static Charset toCharset(String encoding) throws UnsupportedEncodingException {
		try {
			return Charset.forName(encoding);
		} catch (RuntimeException e) {
			throw new UnsupportedEncodingException(encoding);
		}
	}

	/** Encrypts the entries begun from now on with this password; null or empty for none. */
	public void setPassword(byte[] password) {
		this.password = password == null || password.length == 0 ? null : password.clone();
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setMethod(int method) {
		this.defaultMethod = method;
	}

	public void putNextEntry(java.util.zip.ZipEntry e) throws IOException {
		if (finished) {
			throw new IOException("zip already finished");
		}
		if (current != null) {
			closeEntry();
		}
		Entry entry = new Entry();
		entry.name = e.getName().getBytes(charset);
		entry.method = e.getMethod() == -1 ? defaultMethod : e.getMethod();
		long time = e.getTime() == -1 ? System.currentTimeMillis() : e.getTime();
		entry.dosTime = toDosTime(time);
		entry.flags = 0;
		if (charset.name().equals("UTF-8")) {
			entry.flags |= FLAG_UTF8;
		}
		if (password != null) {
			entry.flags |= FLAG_ENCRYPTED;
		}
		entry.offset = written;
		crc.reset();
		if (entry.method == DEFLATED) {
			// sizes and CRC follow the data
			entry.flags |= FLAG_DATA_DESCRIPTOR;
			writeLocalHeader(entry);
			if (password != null) {
				crypto = new ZipCrypto(password);
				writeRaw(crypto.header((int) (entry.dosTime >>> 8) & 0xff));
			}
			if (deflater == null) {
				deflater = new Deflater(level, true);
			} else {
				deflater.reset();
				deflater.setLevel(level);
			}
		} else if (entry.method == STORED) {
			// sizes and CRC are needed before the data: kept until closeEntry
			stored = new ByteArrayOutputStream();
		} else {
			throw new ZipException("invalid compression method " + entry.method);
		}
		current = entry;
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		if (current == null) {
			throw new ZipException("no current zip entry");
		}
		if (len == 0) {
			return;
		}
		crc.update(b, off, len);
		current.size += len;
		if (current.method == STORED) {
			stored.write(b, off, len);
			return;
		}
		deflater.setInput(b, off, len);
		while (!deflater.needsInput()) {
			deflate();
		}
	}

	private final byte[] buf = new byte[8192];

	private void deflate() throws IOException {
		int n = deflater.deflate(buf, 0, buf.length);
		if (n > 0) {
			writeData(buf, 0, n);
		}
	}

	private void writeData(byte[] b, int off, int len) throws IOException {
		if (crypto != null) {
			byte[] enc = new byte[len];
			for (int i = 0; i < len; i++) {
				enc[i] = crypto.encrypt(b[off + i]);
			}
			writeRaw(enc);
		} else {
			out.write(b, off, len);
			written += len;
		}
	}

	public void closeEntry() throws IOException {
		Entry entry = current;
		if (entry == null) {
			return;
		}
		entry.crc = crc.getValue();
		if (entry.method == DEFLATED) {
			deflater.finish();
			while (!deflater.finished()) {
				deflate();
			}
			entry.compressedSize = deflater.getBytesWritten() + (crypto != null ? ZipCrypto.HEADER_SIZE : 0);
			writeInt(0x08074b50L);
			writeInt(entry.crc);
			writeInt(entry.compressedSize);
			writeInt(entry.size);
		} else {
			byte[] data = stored.toByteArray();
			stored = null;
			entry.compressedSize = data.length + (password != null ? ZipCrypto.HEADER_SIZE : 0);
			writeLocalHeader(entry);
			if (password != null) {
				crypto = new ZipCrypto(password);
				writeRaw(crypto.header((int) (entry.crc >>> 24) & 0xff));
			}
			writeData(data, 0, data.length);
		}
		crypto = null;
		entries.add(entry);
		current = null;
	}

	/** Writes the central directory; the stream stays open. */
	public void finish() throws IOException {
		if (finished) {
			return;
		}
		if (current != null) {
			closeEntry();
		}
		long start = written;
		for (int i = 0; i < entries.size(); i++) {
			Entry e = (Entry) entries.get(i);
			writeInt(0x02014b50L);
			writeShort(20); // made by
			writeShort(20); // needed
			writeShort(e.flags);
			writeShort(e.method);
			writeInt(e.dosTime);
			writeInt(e.crc);
			writeInt(e.compressedSize);
			writeInt(e.size);
			writeShort(e.name.length);
			writeShort(0); // extra
			writeShort(0); // comment
			writeShort(0); // disk
			writeShort(0); // internal attributes
			writeInt(0); // external attributes
			writeInt(e.offset);
			writeRaw(e.name);
		}
		long size = written - start;
		writeInt(0x06054b50L);
		writeShort(0);
		writeShort(0);
		writeShort(entries.size());
		writeShort(entries.size());
		writeInt(size);
		writeInt(start);
		writeShort(0);
		out.flush();
		finished = true;
		if (deflater != null) {
			deflater.end();
		}
	}

	public void close() throws IOException {
		finish();
		out.close();
	}

	private void writeLocalHeader(Entry e) throws IOException {
		boolean descriptor = (e.flags & FLAG_DATA_DESCRIPTOR) != 0;
		writeInt(0x04034b50L);
		writeShort(20);
		writeShort(e.flags);
		writeShort(e.method);
		writeInt(e.dosTime);
		writeInt(descriptor ? 0 : e.crc);
		writeInt(descriptor ? 0 : e.compressedSize);
		writeInt(descriptor ? 0 : e.size);
		writeShort(e.name.length);
		writeShort(0);
		writeRaw(e.name);
	}

	private void writeShort(int v) throws IOException {
		out.write(v & 0xff);
		out.write((v >>> 8) & 0xff);
		written += 2;
	}

	private void writeInt(long v) throws IOException {
		out.write((int) (v & 0xff));
		out.write((int) ((v >>> 8) & 0xff));
		out.write((int) ((v >>> 16) & 0xff));
		out.write((int) ((v >>> 24) & 0xff));
		written += 4;
	}

	private void writeRaw(byte[] b) throws IOException {
		out.write(b, 0, b.length);
		written += b.length;
	}

	/** MS-DOS date (high 16 bits) and time (low 16 bits). */
	private static long toDosTime(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int year = c.get(Calendar.YEAR);
		if (year < 1980) {
			return (1 << 21) | (1 << 16);
		}
		return ((long) (year - 1980) << 25) | ((long) (c.get(Calendar.MONTH) + 1) << 21)
				| ((long) c.get(Calendar.DAY_OF_MONTH) << 16) | ((long) c.get(Calendar.HOUR_OF_DAY) << 11)
				| ((long) c.get(Calendar.MINUTE) << 5) | ((long) c.get(Calendar.SECOND) >> 1);
	}

	private static class Entry {
		byte[] name;
		int method;
		int flags;
		long dosTime;
		long crc;
		long size;
		long compressedSize;
		long offset;
	}

	/** The traditional PKWARE encryption of zip entries. */
	static class ZipCrypto {

		static final int HEADER_SIZE = 12;

		private static final int[] CRC_TABLE = new int[256];
		static {
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				CRC_TABLE[n] = c;
			}
		}

		private static final SecureRandom random = new SecureRandom();

		private int key0 = 0x12345678;
		private int key1 = 0x23456789;
		private int key2 = 0x34567890;

		ZipCrypto(byte[] password) {
			for (int i = 0; i < password.length; i++) {
				updateKeys(password[i]);
			}
		}

		private static int crc32(int crc, byte b) {
			return CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
		}

		private void updateKeys(byte b) {
			key0 = crc32(key0, b);
			key1 = (key1 + (key0 & 0xff)) * 134775813 + 1;
			key2 = crc32(key2, (byte) (key1 >>> 24));
		}

		private int streamByte() {
			int temp = (key2 | 2) & 0xffff;
			return ((temp * (temp ^ 1)) >>> 8) & 0xff;
		}

		byte encrypt(byte plain) {
			byte c = (byte) (streamByte() ^ plain);
			updateKeys(plain);
			return c;
		}

		/** The encrypted 12-byte header that starts the entry's data; its last byte is the check byte. */
		byte[] header(int check) {
			byte[] h = new byte[HEADER_SIZE];
			random.nextBytes(h);
			h[HEADER_SIZE - 1] = (byte) check;
			for (int i = 0; i < HEADER_SIZE; i++) {
				h[i] = encrypt(h[i]);
			}
			return h;
		}
	}
}
