package oz.datamodule.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import common.io.StreamException;

/**
 * Reads streamed records from a file that is written at the same time (by a StreamFile).
 */
public class FileDevice extends CellFormat {
	private final String path;
	private RandomAccessFile file;

	public FileDevice(String path) {
		this.path = path;
		this.file = null;
	}

	private RandomAccessFile file() throws IOException {
		if (file == null) {
			file = new RandomAccessFile(path, "r");
		}
		return file;
	}

	@Override
	public int available() {
		return (int) new File(path).length();
	}

	@Override
	protected synchronized int readAt(long position, byte[] target, int offset, int len) throws IOException {
		RandomAccessFile f = file();
		f.seek(position);
		return f.read(target, offset, len);
	}

	/** A reader of its own over the same file. */
	@Override
	public CellFormat openCopy() {
		return new FileDevice(path);
	}

	@Override
	public synchronized void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				throw new StreamException(e);
			} finally {
				file = null;
			}
		}
	}
}
