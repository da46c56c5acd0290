/*
 * Writes a request that carries one RecordGroup, in a layout chosen from the negotiated protocol
 * version. From 20110224 onward a compression flag comes first and, when it is set, a type marker
 * and the records are gzipped into one length-prefixed block. From 20060614 onward a 0 or 1 type
 * marker picks format 3 or format 4. Older versions write format 3, 2 or 1 with no marker. A null
 * group writes no records, though any marker and flag are still written.
 */
package oz.cframework.cp.message;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import common.io.ExposedByteArrayOutputStream;

import common.io.codec.Gzip;

import java.io.IOException;

import oz.cframework.records.RecordGroup;

public class FrameworkRequestDAC extends OZCPRequestAbstract {

	protected RecordGroup dt;

	protected boolean doCompress;
	
	public boolean bIgnoreType;
	
	/**
	 * Constructor
	 */
	public FrameworkRequestDAC() {
		setClassName("oz.framework.cp.message.FrameworkRequestDAC");
		dt = null;
		// By default the type is ignored, which means marker 0 and format 3.
		bIgnoreType = true;
		
		doCompress = false;
	}

	public void setTransaction(RecordGroup transaction) {
		this.dt = transaction;
	}

	public RecordGroup getTransaction() {
		return dt;
	}
	
	public void setCompress(boolean compress) {
		doCompress = compress;
	}

	/**
	 * read FrameworkRequestDAC stream
	 * @param reader
	 * @throws IOException
	 */
	@Override
	public void read(CJDataInputStream reader) throws IOException {
		super.read(reader);
	}

	/**
	 * write the FrameworkRequestDAC into the stream.
	 * @param writer
	 * @throws IOException
	 */
	@Override
	public void write(CJDataOutputStream writer) throws IOException {
		super.write(writer);
		
		// The version checks run from newest to oldest, so the first threshold the negotiated
		// version reaches decides the layout.
		if (env.getCPYourVersion() >= 20110224) {
			writer.writeBoolean(doCompress);
			if (doCompress) {
				ExposedByteArrayOutputStream bos = new ExposedByteArrayOutputStream(4096);
				CJDataOutputStream ns = new CJDataOutputStream(bos);
				if (bIgnoreType) {
					ns.writeInt(0);
					if (dt != null) {
						dt.writeFormat3(ns);
					}
					
				} else {
					ns.writeInt(1);
					if (dt != null)
						dt.writeFormat4(ns);
				}
				
				// Only the first bos.size() bytes of the buffer are valid data, and the compressed
				// block is written with its length first so the reader knows how many bytes to
				// inflate.
				byte[] compressed = Gzip.compress(bos.getBuffer(), 0, bos.size());
						
				writer.writeInt(compressed.length);
				writer.write(compressed, 0, compressed.length);
				
			} else {
				if (bIgnoreType) {
					writer.writeInt(0);
					if (dt != null)
						dt.writeFormat3(writer);
				} else {
					writer.writeInt(1);
					if (dt != null)
						dt.writeFormat4(writer);
				}
			}

		} else if (env.getCPYourVersion() >= 20060614) {
			if (bIgnoreType) {
				writer.writeInt(0);
				if (dt != null)
					dt.writeFormat3(writer);
			} else {
				writer.writeInt(1);
				if (dt != null)
					dt.writeFormat4(writer);
			}
		}
		else if (env.getCPYourVersion() >= 20051223) {
			// Versions from 20051223 up to the day before 20060614 always get format 3 with no
			// type marker, whatever bIgnoreType says.
			if (dt != null)
				dt.writeFormat3(writer);
		}
		else if (env.getCPYourVersion() >= 20050407) {
			if (dt != null)
				dt.writeFormat2(writer);
		}
		else {
			if (dt != null)
				dt.writeFormat1(writer);
		}
	}

	public void _printOut() {
	}
}
