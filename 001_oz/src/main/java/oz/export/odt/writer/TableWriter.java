/*
 * Writes a TableFrame as a draw:frame whose draw:text-box wraps a table:table, sized in
 * centimetres. writeTable sets the order: frame and table start tags, then a table-columns block
 * when the frame has texts, with each text's content used as a column style name. Next comes one
 * table-row per Row from getImages, with each cell written as start tag, content and end tag, and
 * finally the closing tags. Cell text comes from Section entries when there are any, else from
 * plain string lines split into space and non-space runs.
 */
package oz.export.odt.writer;

import app.core.OZ;
import app.core.ObjectList;
import oz.export.ExportUtil;
import oz.export.opendoc.model.ExportSettings;
import oz.export.opendoc.model.TableFrame;
import oz.export.opendoc.model.TextSpan;
import oz.export.opendoc.model.Row;
import oz.export.opendoc.model.Section;
import oz.export.opendoc.model.Text;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class TableWriter extends BaseWriter {

	public TableWriter(BaseStream sink) {
		super(sink);
	}
	
	public void writeTable(TableFrame frame) {
		writeTableFrame(frame);
		
		int i = 0;
		
		ObjectList texts = frame.getTexts();
		if (texts.size() > 0) {
			Text text = null;
			
			writeColumnsStart();
			for (i = 0; i < texts.size(); i++) {
				text = (Text)texts.get(i);
				writeColumn(text.getContent());
			}
			writeColumnsEnd();
		}
		
		Row row = null;
		ObjectList images = frame.getImages();
		int j = 0;
		for (i = 0; i < images.size(); i++) {
			// Each element of getImages is cast to Row and each cell to ExportSettings, so those
			// lists must hold only these types or a ClassCastException is thrown.
			row = (Row)images.get(i);
			
			writeRowStart(row.getLabel());
			
			ExportSettings cell = null;
			ObjectList cells = row.getCells();
			for (j = 0; j < cells.size(); j++) {
				cell = (ExportSettings)cells.get(j);
				
				writeCellStart(cell);
				writeCellContent(cell);
				writeCellEnd(cell);
			}
			
			writeRowEnd();
		}
		
		writeTableEnd();		
	}
	
	private void writeTableFrame(TableFrame frame) {
		// Every frame coordinate is multiplied by 2.54 and written with a cm suffix.
		writeString("<draw:frame draw:z-index=\"");
		writeString(NumberUtil.intToString(frame.getZIndex()));
		
		writeString("\" draw:id=\"id0\" draw:style-name=\"");
		writeString(frame.getStyleName());
		
		writeString("\" draw:name=\"Text Box 2\" text:anchor-type=\"paragraph\" svg:x=\"");
		writeString(NumberUtil.doubleToFloatString(frame.getWidth() * 2.54));
		
		writeString("cm\" svg:y=\"");
		writeString(NumberUtil.doubleToFloatString(frame.getHeight() * 2.54));
		
		writeString("cm\" svg:width=\"");
		writeString(NumberUtil.doubleToFloatString(frame.getX() * 2.54)); 
		
		writeString("cm\" svg:height=\"");
		writeString(NumberUtil.doubleToFloatString(frame.getY() * 2.54));
		
		writeString("cm\" style:rel-width=\"scale\" style:rel-height=\"scale\">");
		
		// The frame start tag is left open here; writeTableEnd closes the table, text box and
		// frame in reverse order.
		writeString("<draw:text-box>");
		writeString("<table:table table:style-name=\"");
		writeString(frame.getName());
		
		writeString("\">");
	}
	
	private void writeTableEnd() {		
		writeString("</table:table>");
		writeString("</draw:text-box>");
		writeString("</draw:frame>");
	}
	
	private void writeColumnsStart() {
		writeString("<table:table-columns>");
	}
	
	private void writeColumn(String content) {
		writeString("<table:table-column table:style-name=\"");
		writeString(content);
		writeString("\"/>");
	}
	
	private void writeColumnsEnd() {
		writeString("</table:table-columns>");
	}
	
	private void writeRowStart(String label) {
		writeString("<table:table-row table:style-name=\"");
		writeString(label);
		writeString("\">");		
	}
	
	private void writeRowEnd() {
		writeString("</table:table-row>");		
	}

	/**
	 * When isVisible() is true the cell is written as a covered-table-cell holding an empty styled
	 * paragraph. Otherwise it is a table-cell whose column span comes from getCopies and row span
	 * from getScale, each added only above 1. For example, title A1 with copies 2 and scale 1
	 * gives <table:table-cell table:style-name="A1" table:number-columns-spanned="2">.
	 */
	private void writeCellStart(ExportSettings cell) {		
		if (cell.isVisible()) {
			writeString("<table:covered-table-cell><text:p text:style-name=\"");
			writeString(cell.getTitle());
		
			writeString("\"/>");		
		}
		else {
			String str = "<table:table-cell table:style-name=\"";
			str += cell.getTitle();
			
			// Each span attribute starts by closing the previous attribute's quote, and the final
			// "> closes the last one.
			if (cell.getCopies() > 1) {
				str += "\" table:number-columns-spanned=\"";
				str += NumberUtil.intToString(cell.getCopies());				
			}
			
			if (cell.getScale() > 1) {
				str += "\" table:number-rows-spanned=\"";
				str += NumberUtil.intToString(cell.getScale());				
			}
			
			str += "\">";
			
			writeString(str);
		}
	}	
	
	/**
	 * There are three cases. If the cell has entries, each Section becomes a paragraph with one
	 * escaped span per TextSpan. With no entries and no strings, one empty paragraph styled by
	 * getSubject is written. Otherwise each string line becomes a paragraph styled by getSubject.
	 */
	private void writeCellContent(ExportSettings cell) {
		int j = 0;
		
		String str = "";
		
		ObjectList popupItems = null;
		TextSpan dataItem = null;
		Section paragraph = null;
		
		ObjectList paragraphs = cell.getEntries();
		
		if (paragraphs.size() == 0) {
			ObjectList texts = cell.getStrings();
			if (texts.size() == 0) {
			str = "<text:p text:style-name=\"";
			str += cell.getSubject() + "\">";
			writeString(str);
			writeString("</text:p>");
			}
			else {
				for (int i = 0; i < texts.size(); i++) {
					String line = (String)texts.get(i);
					
					str = "<text:p text:style-name=\"";
					str += cell.getSubject() + "\">";
					writeString(str);
					
					String[] arrStr = null;
					
					int start = 0;
					int idx = 0;
					
					ObjectList nexts = new ObjectList(String.class);
					
					// split the line into runs of spaces and runs of other characters
					if (line.indexOf(" ") != -1){
						// A run ends at the last character or where isSpace changes between
						// neighbours, e.g. "ab  c" yields "ab", "  " and "c". A line without a
						// space stays whole.
						for (idx = 0; idx < line.length(); idx++) {
							if (idx == line.length() - 1 || ExportUtil.isSpace(line.charAt(idx)) != ExportUtil.isSpace(line.charAt(idx+1))) {
							nexts.add(OZ.safeSubstring(line, start, idx-start+1));
							start = idx + 1;
							}
						}
					}
					else {
						nexts.add(line);
					}
					
					// All runs of one line share a single span styled by getKeywords, opened only
					// when there is at least one run.
					if (nexts.count() > 0) {
						str = "<text:span text:style-name=\"";
						str += cell.getKeywords() + "\">";
						writeString(str);
					}
						
					for (int k = 0; k < nexts.count(); k++) {
						str = (String)nexts.get(k);
						
					// a run of spaces is written as a text:s element
					if (str.indexOf(" ") != -1) {
						// A split with limit -1 keeps trailing empty strings, so n spaces give n +
						// 1 pieces and the count is n. For example, three spaces give four pieces
						// and text:c="3".
						arrStr = str.split(" ", -1);
						int effectSpace = arrStr.length - 1;
						str = "<text:s text:c=\"";
						str += NumberUtil.intToString(effectSpace);
						str += "\"/>";
						writeString(str);
					}
					else {
						writeString(escapeXml(str));
					}
						
					}
					
					if (nexts.count() > 0) {
						writeString("</text:span>");
					}
					
					// A non-empty footer adds a bookmark whose name joins CellField1 with the
					// escaped footer twice, each copy preceded by ¡.
					if (!OZ.isNullOrEmptyText(cell.getFooter())) {
						str = "<text:bookmark text:name=\"CellField1";
						str += "¡" + escapeXml(cell.getFooter()) + "¡" + escapeXml(cell.getFooter()) + "\"/>";
						writeString(str);
					}
										
					writeString("</text:p>");
				}
			}
			
			if (texts.size() > 0) {
				texts.clear();
				texts = null;
			}
		}
		else {
		
		for (int i = 0; i < paragraphs.size(); i++) {
			paragraph = (Section)paragraphs.get(i);
			
			str = "<text:p text:style-name=\"";
			str += paragraph.getTitle() + "\">";
			writeString(str);			
			
			popupItems = paragraph.getItems();
			for (j = 0; j < popupItems.size(); j++) {
				dataItem = (TextSpan)popupItems.get(j);
				
				str = "<text:span text:style-name=\"";
				str += dataItem.getSecond() + "\">";
				writeString(str);
				writeString(escapeXml(dataItem.getFirst()));
				writeString("</text:span>");
			}
			
			writeString("</text:p>");
		}
		}			
	}	
	
	/**
	 * A cell spanning n columns is followed by n - 1 covered-table-cell placeholders, e.g.
	 * getCopies() of 3 writes two. Only getCopies is checked here, not the row span.
	 */
	private void writeCellEnd(ExportSettings cell) {
		if (cell.isVisible()) {
			writeString("</table:covered-table-cell>");		
		}
		else {
			writeString("</table:table-cell>");						
		}
		
		if (cell.getCopies() > 1) {
			for (int m = 1; m < cell.getCopies(); m++) {
				writeString("<table:covered-table-cell/>");
			}
		}		}
	
	/**
	 * Each of the four characters becomes its entity, e.g. a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. An apostrophe and all other characters are copied unchanged, and null is
	 * returned as null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int n = 0; n < value.length(); n++) {
			char c = value.charAt(n);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
