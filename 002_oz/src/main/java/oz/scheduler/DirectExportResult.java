/*
 * Holds an export task's outcome for streaming: base DirectTaskResult fields, then file list, page
 * count and page info, read and written in the same order.
 */
package oz.scheduler;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class DirectExportResult extends DirectTaskResult {
	public String exportFileList = "";
	public String exportPageInfo = "";
	public int pageCount = 0;

	public DirectExportResult() {
	}

	public void read(OZDataInputStream istream, int nStandard) throws IOException {
		super.read(istream, nStandard);
		exportFileList = istream.readString();
		pageCount = istream.readInt();
		// Below standard 6556 no page info is on the stream, so exportPageInfo keeps its prior
		// value, empty on a new object.
		if (nStandard >= 6556)
			exportPageInfo = istream.readString();
	}

	public void write(OZDataOutputStream ostream, int nStandard) throws IOException {
		super.write(ostream, nStandard);
		ostream.writeString(exportFileList);
		ostream.writeInt(pageCount);
		if (nStandard >= 6556)
            ostream.writeString(exportPageInfo);
	}

}
