package oz.datamodule.io;

import java.io.IOException;

/**
 * Reads streamed records from a memory buffer or from a file device.
 */
public class Spool extends CellFormat {
	private final RawBuffer buffer;
	private final CellFormat device;

	public Spool(RawBuffer buffer) {
		this.buffer = buffer;
		this.device = null;
	}

	public Spool(CellFormat device) {
		this.buffer = null;
		this.device = device;
	}

	@Override
	public int available() {
		return buffer != null ? buffer.length() : device.available();
	}

	@Override
	protected int readAt(long position, byte[] target, int offset, int len) throws IOException {
		if (buffer != null) {
			return buffer.read((int) position, target, offset, len);
		}
		return device.readAt(position, target, offset, len);
	}

	/** A spool over a file reads through its own copy of the device. */
	@Override
	public CellFormat openCopy() {
		if (device == null) {
			return null;
		}
		CellFormat copy = device.openCopy();
		return copy == null ? null : new Spool(copy);
	}

	@Override
	public void close() {
		if (device != null) {
			device.close();
		}
	}
}
