/*
 * Writes a Cell as a paragraph-anchored draw:frame with a draw:text-box, followed by one
 * draw:connector per LineShape in getShapes. The text box content follows the same three cases as
 * table cells: Section paragraphs with TextSpan runs, plain text lines split into space and
 * non-space runs, or a single empty paragraph. Position and size are written in inches, and the
 * z-index is taken from getColumnIndex.
 */
package oz.export.odt.writer;

import app.core.OZ;
import app.core.ObjectList;
import oz.export.ExportUtil;
import oz.export.opendoc.model.Cell;
import oz.export.opendoc.model.TextSpan;
import oz.export.opendoc.model.Section;
import oz.export.opendoc.model.LineShape;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class TextBoxWriter extends BaseWriter {

	public TextBoxWriter(BaseStream sink) {
		super(sink);
	}
	
	public void writeTextBox(Cell cell, boolean acrobat) {
		writeTextBoxXml(cell, acrobat);
	}
	
	private void writeTextBoxXml(Cell cell, boolean acrobat) {
		int j = 0;
		
		String str = "";
		
		str = "<draw:frame draw:z-index=\"";
		str += NumberUtil.intToString(cell.getColumnIndex());
		
		str += "\" draw:id=\"id0\" draw:style-name=\"";
		str += cell.getName();
		
		str += "\" draw:name=\"Text Box 2\" ";
		str += "text:anchor-type=\"paragraph\" ";
		
		str += "svg:x=\"";
		str += NumberUtil.doubleToFloatString(cell.getWidth());
		
		str += "in\" ";
		str += "svg:y=\"";
		str += NumberUtil.doubleToFloatString(cell.getHeight());
		
		str += "in\" ";
		str += "svg:width=\"";
		str += NumberUtil.doubleToFloatString(cell.getX()); 
		
		str += "in\" ";
		str += "svg:height=\"";
		str += NumberUtil.doubleToFloatString(cell.getY());
		
		str += "in\" ";
		str += "style:rel-width=\"scale\" style:rel-height=\"scale\">";
		
		writeString(str);
		
		writeString("<draw:text-box>");
		
		TextSpan dataItem = null;
		int i = 0;
		int k = 0;
		ObjectList popupItems = null;
		j = 0;
		Section paragraph = null;
		ObjectList paragraphs = cell.getParagraphs();
		// With no paragraphs, the lines from getTextLines are used, each becoming a paragraph
		// styled by getStyleName. If there are no lines either, one empty paragraph is still
		// written so the text box has content.
		if (paragraphs.size() == 0) {
			ObjectList texts = cell.getTextLines();
			if (texts.size() == 0) {
			str = "<text:p text:style-name=\"";
			str += cell.getStyleName() + "\">";
			writeString(str);
			writeString("</text:p>");
			}
			else {
				for (i = 0; i < texts.size(); i++) {
					String line = (String)texts.get(i);
					
					str = "<text:p text:style-name=\"";
					str += cell.getStyleName() + "\">";
					writeString(str);					
					
					String[] arrStr = null;
					
					int start = 0;
					int idx = 0;
					
					ObjectList nexts = new ObjectList(String.class);
					
					// split the line into runs of spaces and runs of other characters
					if (line.indexOf(" ") != -1){
						// A run closes at the last character or where isSpace flips between
						// neighbours, e.g. "a  b" gives "a", "  " and "b". A line with no space is
						// kept whole.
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
					
					for (k = 0; k < nexts.count(); k++) {
						String segment = (String)nexts.get(k);
						
						// Each run gets its own span styled by getFormula, so one line can produce
						// several spans.
						str = "<text:span text:style-name=\"";
						str += cell.getFormula() + "\">";
						writeString(str);
						
						// a run of spaces is written as a text:s element
						if (segment.indexOf(" ") != -1) {
							// Replacing each space with "a " and splitting on spaces gives one
							// element per space, so the count is the run length.
							arrStr = OZ.replaceAll2(segment, " ", "a ").split(" ");
							// For two spaces the replacement gives "a a ", and split drops the
							// trailing empty piece, leaving two pieces and text:c="2".
							int effectSpace = arrStr.length;
							str = "<text:s text:c=\"";
							str += NumberUtil.intToString(effectSpace);
							str += "\"/>";
							writeString(str);
						}
						else {
							writeString(escapeXml(segment));
						}
						
					writeString("</text:span>");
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
		
		// Structured paragraphs take precedence. Each Section becomes a paragraph styled by its
		// getTitle, holding one escaped span per TextSpan, with getSecond as the style and
		// getFirst as the text.
		for (i = 0; i < paragraphs.size(); i++) {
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
		
		// The text box is closed before the frame's title and description, which sit beside it
		// inside the frame.
		writeString("</draw:text-box>");
		
		writeString("<svg:title/>");
		writeString("<svg:desc/>");
		writeString("</draw:frame>");
		
		LineShape shape = null;
		ObjectList shapes = cell.getShapes();
		// Connectors are written after the frame closes, so they are siblings of the frame rather
		// than part of the text box. Each one has the fixed id id1.
		for (j = 0; j < shapes.size(); j++) {
			shape = (LineShape)shapes.get(j);
			
			str = "<draw:connector draw:type=\"line\" svg:x1=\"";
			str += NumberUtil.doubleToFloatString(shape.getX());
			
			str += "in\" svg:y1=\"";
			str += NumberUtil.doubleToFloatString(shape.getY());
			
			str += "in\" svg:x2=\"";
			str += NumberUtil.doubleToFloatString(shape.getWidth());
			
			str += "in\" svg:y2=\"";
			str += NumberUtil.doubleToFloatString(shape.getHeight());
			
			str += "in\" draw:z-index=\"";
			str += NumberUtil.intToString(shape.getZIndex());
			
			str += "\" draw:id=\"id1\" draw:style-name=\"";
			str += shape.getText();
			
			str += "\" draw:name=\"Line 5\"";
			str += " text:anchor-type=\"paragraph\"";
			str += "><svg:title/><svg:desc/>";
			str += "</draw:connector>";
			
			writeString(str);
		}	
	}
	
	/**
	 * Uses the same escaping as the table writer: &, <, > and the double quote become entities,
	 * and everything else, including apostrophes, is copied. Null comes back as null.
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
