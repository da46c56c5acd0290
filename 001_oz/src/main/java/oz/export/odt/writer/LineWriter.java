/*
 * Writes a LineShape as paragraph-anchored ODF drawing XML. When acrobat is true it writes a
 * draw:line in centimetres wrapped in a text:span; otherwise it writes a draw:connector of type
 * line in inches. In both forms the end point comes from getWidth and getHeight, the z-index from
 * getZIndex and the style name from getText.
 */
package oz.export.odt.writer;

import oz.export.opendoc.model.LineShape;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class LineWriter extends BaseWriter {

	public LineWriter(BaseStream sink) {
		super(sink);
	}
	
	public void writeLine(LineShape line, boolean acrobat) {
		writeLineXml(line, acrobat);
	}
	
	private void writeLineXml(LineShape line, boolean acrobat) {
		if (acrobat) {
			writeString("<text:span>");
			
			writeString("<draw:line svg:x1=\"");
			// Inches become centimetres by multiplying by 2.54, e.g. an x of 2 gives 5.08 before
			// the cm suffix.
			writeString(NumberUtil.doubleToFloatString(line.getX() * 2.54));
			
			writeString("cm\" svg:y1=\"");
			writeString(NumberUtil.doubleToFloatString(line.getY() * 2.54));
			
			writeString("cm\" svg:x2=\"");
			writeString(NumberUtil.doubleToFloatString(line.getWidth() * 2.54));
			
			writeString("cm\" svg:y2=\"");
			writeString(NumberUtil.doubleToFloatString(line.getHeight() * 2.54));
			
			writeString("cm\" draw:z-index=\"");
			writeString(NumberUtil.intToString(line.getZIndex()));
			
			writeString("\" draw:style-name=\"");
			writeString(line.getText());
			
			writeString("\" text:anchor-type=\"paragraph\">"); 
			writeString("<text:p />");
			writeString("</draw:line>");
			
			writeString("</text:span>");		
		}
		else {
			// Here values are written unconverted, with an in suffix.
			writeString("<draw:connector draw:type=\"line\" svg:x1=\"");
			writeString(NumberUtil.doubleToFloatString(line.getX()));
			
			writeString("in\" svg:y1=\"");
			writeString(NumberUtil.doubleToFloatString(line.getY()));
			
			writeString("in\" svg:x2=\"");
			writeString(NumberUtil.doubleToFloatString(line.getWidth()));
			
			writeString("in\" svg:y2=\"");
			writeString(NumberUtil.doubleToFloatString(line.getHeight()));
			
			writeString("in\" draw:z-index=\"");
			writeString(NumberUtil.intToString(line.getZIndex()));
			
			// The id and name are fixed literals, so every connector written here has draw:id id1
			// and the same draw:name.
			writeString("\" draw:id=\"id1\"");
			
			writeString(" draw:style-name=\"");
			writeString(line.getText());
			
			writeString("\" draw:name=\"Line 5\"");
			writeString(" text:anchor-type=\"paragraph\"");
			writeString("><svg:title/><svg:desc/>");
			writeString("</draw:connector>");
		}
	}
}
