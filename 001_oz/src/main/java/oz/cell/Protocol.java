/*
 * Declares the operations of a table store. ProtocolFactory picks the implementation by type code.
 * Tables are added and then looked up by index or name. prepare or initView sets up the storage,
 * and writeTo, readFrom and the versioned pair move the contents through data streams.
 */
package oz.cell;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;
import oz.datamodule.DataModuleHeader;
import oz.datamodule.io.CellFormat;
import oz.datamodule.model.DataModule;
import app.core.BarcodeException;

public interface Protocol {
	/**
	 * Returns the code that ProtocolFactory.create maps to this implementation; ProtocolEncoder
	 * returns 2.
	 */
	public int getType();

	public void setConnection(String id, int vint, String vstring, int vint2);

	public DataTable getTable(int i);

	public DataModuleHeader getSettings();

	public void readFrom(CJDataInputStream in) throws IOException;

	public void setPageSize(int size);

	public void addTable(DataTable table);

	public void propagateListener(BarcodeException renderException);

	public CellFormat getReader();

	public void writeBytes(byte[] data, int offset, int len);

	/**
	 * The number of bytes written so far through writeBytes: where the next bytes begin.
	 */
	public int getOffset();

	public boolean writeTo(CJDataOutputStream out) throws IOException;

	public void setRows(ObjectList vList);

	public DataTable findTable(String vstring);

	public void reset();

	public void setReadOnly(boolean state);

	public void setColumns(ObjectList vCols);

	public void finish();

	public void setActive(boolean state);

	public void commit();
	
	public void writeVersioned(CJDataOutputStream out, int version) throws IOException;
	
	public void readVersioned(CJDataInputStream in, int version) throws IOException;

	public boolean isComplete();

	public void close();

	/**
	 * ProtocolEncoder's prepare throws IOException when its buffers cannot be built.
	 */
	public void prepare() throws IOException;
	
	public void initView(DataModule w) throws IOException;

}
