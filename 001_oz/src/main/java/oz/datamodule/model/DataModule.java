package oz.datamodule.model;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.StreamException;

import java.io.IOException;

import app.core.ObjectList;
import app.core.StringMap;
import common.io.ExposedByteArrayOutputStream;
import oz.datamodule.DataModuleHeader;
import oz.datamodule.io.ByteSink;

/**
 * A data module as a store writes it (BaseDataStore.writeTo): header, data sets with
 * their columns and sections, the size of the row data, the ranges of every section, then the row
 * data. A module of type 1 reads the row data with the rest and writes it to the store it is bound
 * to, section by section; other types leave the row data on the stream, where a FixedLengthReader
 * reads it (getBlockSize bytes) and hands it on through onData to the bound store as it comes.
 */
public class DataModule {
	protected final int type;
	protected DataModuleHeader header = new DataModuleHeader();
	protected ObjectList dataSets = new ObjectList(DataSetDefinition.class);
	protected int pageSize;
	protected byte[] data;
	protected CJDataOutputStream writer;
	protected ByteSink output;
	protected int received;

	public DataModule(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public DataModuleHeader getHeader() {
		return header;
	}

	/** The size in bytes of the row data. */
	public int getPageSize() {
		return pageSize;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public DataSetDefinition getDataSet(int i) {
		return (DataSetDefinition) dataSets.get(i);
	}

	public void readFrom(CJDataInputStream in) throws IOException {
		header.read(in);
		int count = in.readInt();
		dataSets = new ObjectList(DataSetDefinition.class);
		for (int i = 0; i < count; i++) {
			DataSetDefinition set = new DataSetDefinition();
			set.readFrom(in);
			dataSets.add(set);
		}
		pageSize = in.readInt();
		for (int i = 0; i < count; i++) {
			DataSetDefinition set = getDataSet(i);
			for (int j = 0; j < set.getCellDataCount(); j++) {
				set.getCellData(j).readRanges(in);
			}
		}
		if (type == 1) {
			data = new byte[pageSize];
			in.readFully(data);
			// the rows are written out again section by section: each section starts where the
			// one before it ends
			int pos = 0;
			for (int i = 0; i < count; i++) {
				DataSetDefinition set = getDataSet(i);
				for (int j = 0; j < set.getCellDataCount(); j++) {
					CellData cd = set.getCellData(j);
					cd.setData(data);
					cd.setOffset(pos);
					pos += cd.getByteLength();
				}
			}
		}
		else {
			for (int i = 0; i < count; i++) {
				DataSetDefinition set = getDataSet(i);
				for (int j = 0; j < set.getCellDataCount(); j++) {
					set.getCellData(j).kind = 16;
				}
			}
		}
	}

	/** The number of row data bytes still on the stream after readFrom. */
	public int getBlockSize() {
		return data != null ? 0 : pageSize;
	}

	/** The store's writer, which takes the row data. */
	public void setWriter(CJDataOutputStream out) {
		writer = out;
	}

	/** The store's file, which takes the row data. */
	public void bindOutput(ByteSink sink) {
		output = sink;
	}

	public void startRead(CJDataInputStream in, int mode) {
		received = 0;
	}

	/** Passes on len bytes of row data read from the stream. */
	public void onData(byte[] buffer, int len) {
		try {
			if (writer != null) {
				writer.write(buffer, 0, len);
				writer.flush();
			}
			else if (output != null) {
				output.write(buffer, 0, len);
			}
		} catch (IOException e) {
			throw new StreamException(e);
		}
		received += len;
	}

	public void close() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		if (output != null) {
			output.flush();
		}
	}

	private RowBuffer buffer;
	private final StringMap sections = new StringMap();

	public void setConnection(String magic, int version, String name, int options) {
		header.set(magic, version, name, options);
	}

	public int getVersion() {
		return header.getVersion();
	}

	public void readHeader(CJDataInputStream in) throws IOException {
		header.read(in);
	}

	public void addDefinition(DataSetDefinition set) {
		dataSets.add(set);
		publish();
	}

	public DataSetDefinition findDefinition(String name) {
		for (int i = 0; i < dataSets.size(); i++) {
			if (getDataSet(i).getName().equals(name)) {
				return getDataSet(i);
			}
		}
		return null;
	}

	/** The sections of a streamed module by their node id. */
	public StringMap getSections() {
		return sections;
	}

	/** The row data a module built in memory is written to; each flush hands it to the sections. */
	public CJDataOutputStream getBuffer() {
		if (buffer == null) {
			buffer = new RowBuffer(new ExposedByteArrayOutputStream());
		}
		return buffer;
	}

	public void setTotalLength(int length) {
		publish();
		pageSize = length;
	}

	/** Lays the built sections out as readFrom does: each starts where the one before it ends. */
	private void publish() {
		if (buffer == null) {
			return;
		}
		data = buffer.bytes.getBuffer();
		pageSize = buffer.bytes.size();
		int pos = 0;
		for (int i = 0; i < dataSets.size(); i++) {
			DataSetDefinition set = getDataSet(i);
			for (int j = 0; j < set.getCellDataCount(); j++) {
				CellData cd = set.getCellData(j);
				cd.setData(data);
				if (cd.kind != 16) {
					cd.setOffset(pos);
					pos += cd.getByteLength();
				}
			}
		}
	}

	private class RowBuffer extends CJDataOutputStream {
		final ExposedByteArrayOutputStream bytes;

		RowBuffer(ExposedByteArrayOutputStream bytes) {
			super(bytes);
			this.bytes = bytes;
		}

		public void flush() throws IOException {
			super.flush();
			publish();
		}
	}
}
