/*
 * Writes one ImageFrame as a paragraph-anchored ODF draw:frame that holds an embedded draw:image
 * pointing at the frame's href, followed by a title and description.
 */
package oz.export.odt.writer;

import oz.export.opendoc.model.ImageFrame;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class ImageWriter extends BaseWriter {

	public ImageWriter(BaseStream sink) {
		super(sink);
	}
	
	public void writeImage(ImageFrame image) {
		writeImageXml(image);
	}
	
	private void writeImageXml(ImageFrame image) {
		String str = "";
		
		// The frame's start tag is built as one string. Position and size carry an in suffix, so
		// ImageFrame coordinates are taken as inches.
		str = "<draw:frame draw:z-index=\"";		
		str += NumberUtil.intToString(image.getZIndex());
		
		str += "\" draw:style-name=\"";
		str += image.getStyleName() + "\" ";
		
		// The frame name is a fixed literal, so every frame written here has the same draw:name.
		str += "draw:name=\"" + "그림 2" + "\" ";
		
		str += "text:anchor-type=\"paragraph\" ";
		
		str += "svg:x=\"";
		str += NumberUtil.doubleToFloatString(image.getX()) + "in\" ";
		
		str += "svg:y=\"";
		str += NumberUtil.doubleToFloatString(image.getY()) + "in\" ";
		
		str += "svg:width=\"";
		str += NumberUtil.doubleToFloatString(image.getWidth()) + "in\" ";
		
		str += "svg:height=\"";
		str += NumberUtil.doubleToFloatString(image.getHeight()) + "in\" ";
		
		str += "style:rel-width=\"scale\" ";
		
		str += "style:rel-height=\"scale\">";
		
		writeString(str);
		
		str = "<draw:image xlink:href=\"";
		str += image.getHref() + "\" xlink:type=\"simple\" xlink:show=\"embed\" xlink:actuate=\"onLoad\"/>";
		
		writeString(str);
		
		// Title and description are fixed literals, not taken from the ImageFrame.
		writeString("<svg:title/>");
		writeString("<svg:desc>");
		writeString("wordml://");
		writeString("image_2_1.jpg");
		writeString("</svg:desc>");
		
		
		writeString("</draw:frame>");
	}
}
