/*
 * Writes a RectangleShape as paragraph-anchored ODF drawing XML. With acrobat set it writes a
 * draw:rect in centimetres; otherwise it writes a draw:custom-shape in inches whose enhanced
 * geometry traces a rectangle. Both forms take position, size, z-index and style name from the
 * shape.
 */
package oz.export.odt.writer;

import oz.export.opendoc.model.RectangleShape;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class ShapeWriter extends BaseWriter {

	public ShapeWriter(BaseStream sink) {
		super(sink);
	}
	
	public void writeShape(RectangleShape shape, boolean acrobat) {
		writeShapeXml(shape, acrobat);
	}
	
	private void writeShapeXml(RectangleShape shape, boolean acrobat) {
		if (acrobat) {
			writeString("<draw:rect svg:x=\"");
			// Inch values are multiplied by 2.54 to give centimetres, e.g. a width of 3 becomes
			// 7.62 before the cm suffix.
			writeString(NumberUtil.doubleToFloatString(shape.getX() * 2.54));
			
			writeString("cm\" svg:y=\"");
			writeString(NumberUtil.doubleToFloatString(shape.getY() *  2.54));
			
			writeString("cm\" svg:width=\"");
			writeString(NumberUtil.doubleToFloatString(shape.getWidth() * 2.54));
			
			writeString("cm\" svg:height=\"");
			writeString(NumberUtil.doubleToFloatString(shape.getHeight() * 2.54));
			
			writeString("cm\" draw:z-index=\"");
			writeString(NumberUtil.intToString(shape.getZIndex()));
			
			writeString("\" draw:style-name=\"");
			writeString(shape.getStyleName());
			
			writeString("\" text:anchor-type=\"paragraph\">"); 
			writeString("<text:p />");
			writeString("</draw:rect>");
		}
		else {			
			writeString("<draw:custom-shape svg:x=\"");
			writeString(NumberUtil.doubleToFloatString(shape.getX()));
			
			writeString("in\" svg:y=\"");
			writeString(NumberUtil.doubleToFloatString(shape.getY()));
			
			writeString("in\" svg:width=\"");
			writeString(NumberUtil.doubleToFloatString(shape.getWidth()));
			
			writeString("in\" svg:height=\"");
			writeString(NumberUtil.doubleToFloatString(shape.getHeight()));
			
			writeString("in\" draw:z-index=\"");
			writeString(NumberUtil.intToString(shape.getZIndex()));
			
			// The id and name are fixed literals, so every custom shape written here has draw:id
			// id0.
			writeString("\" draw:id=\"id0\"");
			
			writeString(" draw:style-name=\"");
			writeString(shape.getStyleName());
			
			writeString("\" draw:name=\"Rectangle 2\"");
			writeString(" text:anchor-type=\"paragraph\"");
			writeString("><svg:title/><svg:desc/>");
			// The path runs over the 21600 by 21600 view box. M moves to 0 0, L draws through the
			// other three corners, Z closes the outline and N ends the path, so the shape fills
			// its svg width and height.
			writeString("<draw:enhanced-geometry draw:type=\"non-primitive\" svg:viewBox=\"0 0 21600 21600\"");
			writeString(" draw:enhanced-path=\"M 0 0 L 21600 0 21600 21600 0 21600 Z N\"/>");
			writeString("</draw:custom-shape>");
		}
	}
}
