package oz.media.image.stream;

import java.io.ByteArrayInputStream;

/**
 * An in-memory input stream that can jump to any absolute offset, for formats (such as TIFF)
 * whose headers point at data elsewhere in the file.
 */
public class SeekableByteArrayStream extends ByteArrayInputStream {

	public SeekableByteArrayStream(byte[] buf) {
		super(buf);
	}

	/**
	 * Moves the read position to offset, clamped to 0..length.
	 */
	public void seek(int offset) {
		pos = Math.max(0, Math.min(offset, count));
	}

	public int getPosition() {
		return pos;
	}
}
