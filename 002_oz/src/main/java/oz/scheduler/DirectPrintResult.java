/*
 * Holds a print task's outcome for streaming: the base DirectTaskResult fields, then page count,
 * copies, page range, printer name and driver name.
 */
package oz.scheduler;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class DirectPrintResult extends DirectTaskResult {
	public int pageCount = 0;
	public int pageCopy = 0;
	public String pageRange = "";
	public String printerName = "";
	public String printerDriverName = "";

	public DirectPrintResult() {
	}

	/**
	 * Reads fields in exactly the order write emits them; no field here depends on nStandard,
	 * which is only passed on to the base class.
	 */
	public void read(OZDataInputStream istream, int nStandard) throws IOException {
		super.read(istream, nStandard);
		pageCount = istream.readInt();
		pageCopy = istream.readInt();
		pageRange = istream.readString();
		printerName = istream.readString();
		printerDriverName = istream.readString();
	}

	public void write(OZDataOutputStream ostream, int nStandard) throws IOException {
		super.write(ostream, nStandard);
		ostream.writeInt(pageCount);
		ostream.writeInt(pageCopy);
		ostream.writeString(pageRange);
		ostream.writeString(printerName);
		ostream.writeString(printerDriverName);
	}

}
