/*
 * Encodes a byte array with one of the inherited ByteTransform modes and puts the "OZ" magic and a
 * ten-byte block in front of it. encode writes this into an in-memory array, and writeTo writes it
 * onto a caller's stream. Both paths set source and sourceLength first, then write the header,
 * then the transformed body, so the header's length field reflects what was set just before. The
 * block is a size byte of 10 that counts itself, four version bytes, the mode byte and a
 * big-endian length. This matches the block OzParser reads, where the mode sits at index 5.
 */
package app.archive.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.core.OZ;

/**
 * 데이터를 변환하고 OZ 헤더를 붙여 기록한다.
 * 
 */
public class OzWriter extends ByteTransform {

	public OzWriter(int mode) {
		super();
		header = new VersionHeader(1, 1, 1, 1);
		setMode(mode);
	}

	/**
	 * Values above 2 are ignored, which leaves the inherited default of 2. Negative values are
	 * kept and fall into the default branch of applyEncoding.
	 */
	private void setMode(int m) {
		if (m <= 0x02) {
			mode = m;
		}
	}

	private byte[] source = null;
	private int sourceLength = 0;
	private ByteArrayOutputStream buffer;

	public byte[] encode(byte[] datafile) {
		source = datafile;
		sourceLength = datafile.length;
		buffer = new ByteArrayOutputStream();
		writeHeaderToBuffer();
		transformToBuffer();
		return buffer.toByteArray();
	}
	
	private OutputStream out;

	/**
	 * length is written only into the header. The body is built from all of f, using
	 * source.length.
	 */
	public void writeTo(byte[] f, int length, OutputStream o) throws IOException {
		out = o;
		sourceLength = length;
		source = f;
		writeHeaderTo(true);
		transformToStream(true);
	}

	private void writeHeaderTo(boolean strStream) throws IOException {

		if (!strStream) {
			writeHeaderToBuffer();
		} else {
			// OZ 매직.
			byte[] magic = OZ.toBytes("OZ");
			out.write(magic, 0, magic.length);

			// 버전 헤더 크기.
			out.write((byte) 0x0a);
			// 버전(major).
			out.write((byte) header.major);
			// 버전(minor).
			out.write((byte) header.minor);
			// 버전(revision).
			out.write((byte) header.revision);
			// 버전(build).
			out.write((byte) header.build);
			// Mode(파일 변환 방식).
			out.write((byte) mode);

			// 데이터 길이 (big-endian)
			int size3 = ((int) (sourceLength >>> 24)) & 0xFF;
			// For example, a length of 300 (0x12C) is written as 00 00 01 2C.
			out.write((byte) size3);
			int size2 = ((int) (sourceLength >>> 16)) & 0xFF;
			out.write((byte) size2);
			int size1 = ((int) (sourceLength >>> 8)) & 0xFF;
			out.write((byte) size1);
			int size0 = ((int) (sourceLength >>> 0)) & 0xFF;
			out.write((byte) size0);

		}
	}

	private void writeHeaderToBuffer() {
		// OZ 매직.
		byte[] magic = OZ.toBytes("OZ");
		buffer.write(magic, 0, magic.length);

		// 버전 헤더 크기.
		buffer.write((byte) 0x0a);
		// 버전(major).
		buffer.write((byte) header.major);
		// 버전(minor).
		buffer.write((byte) header.minor);
		// 버전(revision).
		buffer.write((byte) header.revision);
		// 버전(build).
		buffer.write((byte) header.build);
		
		// Mode(파일 변환 방식).
		buffer.write((byte) mode);
		
		// 데이터 길이 (big-endian)
		int size3 = ((int) (sourceLength >>> 24)) & 0xFF;
		buffer.write((byte) size3);
		int size2 = ((int) (sourceLength >>> 16)) & 0xFF;
		buffer.write((byte) size2);
		int size1 = ((int) (sourceLength >>> 8)) & 0xFF;
		buffer.write((byte) size1);
		int size0 = ((int) (sourceLength >>> 0)) & 0xFF;
		buffer.write((byte) size0);
	}

	private void transformToBuffer() {
		byte[] buf = new byte[source.length];
		applyEncoding(buf, source, source.length);
		buffer.write(buf, 0, buf.length);
	}

	private void transformToStream(boolean strStream) throws IOException {
		if (!strStream) {
			transformToBuffer();
		} else {
			byte[] buf = new byte[source.length];
			applyEncoding(buf, source, source.length);
			out.write(buf, 0, buf.length);
		}
	}
	
	private void applyEncoding(byte[] destination, byte[] source, int length) {
		switch (mode) {
			case 0:
				transformPlain(destination, source, length);
				break;
			case 1:
				transformNegated(destination, source, length);
				break;
			case 2:
				transformReversedNegated(destination, source, length);
				break;
			default:
				// Any other mode can only be a negative value from the constructor. It is encoded
				// like mode 2, while the header still records the original mode byte.
				transformReversedNegated(destination, source, length);
				break;
		}
	}

}
