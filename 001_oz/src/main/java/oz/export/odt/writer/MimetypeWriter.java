/*
 * Writes the ODF text-document media type as a bare string, with no XML wrapper or newline.
 */
package oz.export.odt.writer;

import oz.export.stream.BaseStream;

public class MimetypeWriter extends BaseWriter {

	public MimetypeWriter(BaseStream sink) {
		super(sink);
	}
	
	public void write() {
		writeMimetype();
	}
	
	private void writeMimetype() {
		String str = "";
		
		str = "application/vnd.oasis.opendocument.text";
		writeString(str);
	}
}
