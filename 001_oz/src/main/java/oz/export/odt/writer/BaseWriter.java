/*
 * Base for the ODT writers: keeps the shared output stream, runs the onInit hook from the
 * constructor, and writes each string as UTF-8 bytes, returning whatever the sink's write returns.
 */
package oz.export.odt.writer;

import java.io.UnsupportedEncodingException;
import oz.export.stream.BaseStream;

public class BaseWriter {
	protected BaseStream sink = null;
	
	public BaseWriter(BaseStream sink) {
		this.sink = sink;
		onInit(this.sink);
	}
	
	public void onInit(BaseStream sink) {
		
	}
	
	public int writeString(String val) {
		byte writeBuf[] = null;
		try {
			writeBuf = val.getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException ee) {
			return 0;
		}
		
		return sink.write(writeBuf, 0, writeBuf.length);
	}

}
