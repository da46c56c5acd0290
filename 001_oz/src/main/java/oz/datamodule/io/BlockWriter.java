package oz.datamodule.io;

import java.io.OutputStream;

/**
 * An output stream appending to a RawBuffer.
 */
public class BlockWriter extends OutputStream {
	private final RawBuffer buffer;

	public BlockWriter(RawBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public void write(int b) {
		buffer.append(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		buffer.append(b, off, len);
	}
}
