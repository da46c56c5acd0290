/*
 * Writes a complete standalone meta XML document: the declaration, an office:document-meta root
 * with its namespaces, and one office:meta block. It takes no input. Generator, creator,
 * timestamps, template, editing figures and statistics are all literals, so every call writes the
 * same text.
 */
package oz.export.odt.writer;

import oz.export.stream.BaseStream;

public class MetaWriter extends BaseWriter {

	public MetaWriter(BaseStream sink) {
		super(sink);
	}
	
	/**
	 * A second call on the same stream appends a second root element, which leaves the XML
	 * ill-formed.
	 */
	public void write() {
		writeMetadata();
	}
	
	private void writeMetadata() {
		writeString("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		writeString("<office:document-meta xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\" xmlns:meta=\"urn:oasis:names:tc:opendocument:xmlns:meta:1.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" office:version=\"1.2\">");
		
		writeString("<office:meta>");
		writeString("<meta:generator>OZ REPORTVIEWER</meta:generator>");
		
		// Title, description and subject are written as empty elements.
		writeString("<dc:title>");
		writeString("</dc:title>");
		
		writeString("<dc:description></dc:description>");
		
		writeString("<dc:subject>");
		writeString("</dc:subject>");
		
		writeString("<meta:initial-creator>EXAMPLECORP</meta:initial-creator>");
		
		writeString("<dc:creator>EXAMPLECORP</dc:creator>");
		
		writeString("<meta:creation-date>2022-08-30T07:55:00Z</meta:creation-date>");
		
		writeString("<dc:date>2022-08-30T07:55:00Z</dc:date>");
		
		writeString("<meta:template xlink:href=\"Normal.dotm\" xlink:type=\"simple\"/>");
		
		writeString("<meta:editing-cycles>2</meta:editing-cycles>");
		
		writeString("<meta:editing-duration>PT60S</meta:editing-duration>");
		
		writeString("<meta:user-defined meta:name=\"OZ_ODT_UI_LASTSTATE\">{}</meta:user-defined>");
		
		// The statistics are fixed at one page, one paragraph, one row and one character with zero
		// words, whatever the exported content holds.
		writeString("<meta:document-statistic meta:page-count=\"1\"");
		writeString(" meta:paragraph-count=\"1\" meta:word-count=\"0\" meta:character-count=\"1\" meta:row-count=\"1\" meta:non-whitespace-character-count=\"1\"/>");
		
		writeString("</office:meta>");
		writeString("</office:document-meta>");
	}
}
