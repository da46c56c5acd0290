/*
 * Emits the office:body wrapper and the text:p paragraph tags of an ODT content stream; paragraph
 * calls belong between writeBodyStart and writeBodyEnd.
 */
package oz.export.odt.writer;

import oz.export.opendoc.model.Page;
import oz.export.stream.BaseStream;

public class BodyWriter extends BaseWriter {

	public BodyWriter(BaseStream sink) {
		super(sink);
	}
	
	public void writeBodyStart() {
		writeString("<office:body>");
		writeString("<office:text text:use-soft-page-breaks=\"true\">");
	}
	
	public void writeBodyEnd() {
		writeString("</office:text>");
		writeString("</office:body>");
	}
	
	public void writeParagraphStart(Page page, int mode) {
		writeParagraphStartXml(page, mode);
	}

	public void writeParagraphEnd() {
		writeParagraphEndXml();
	}
	
	/**
	 * Mode 0 opens a paragraph styled with the page name and mode 1 opens one styled Standard. Any
	 * other mode writes a self-closed empty paragraph, which must not be followed by
	 * writeParagraphEnd.
	 */
	private void writeParagraphStartXml(Page page, int mode) {
		writeString("<text:p text:style-name=\"");
		if (mode == 0) {
			writeString(page.getName());
			writeString("\">");
		}
		else if (mode == 1) {
			writeString("Standard");
			writeString("\">");
		}
		else {
			writeString(page.getName());
			writeString("\"/>");
		}
	}
	
	private void writeParagraphEndXml() {
		writeString("</text:p>"); 
	}
}
