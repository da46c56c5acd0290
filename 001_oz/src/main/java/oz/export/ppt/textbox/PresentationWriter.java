package oz.export.ppt.textbox;

import oz.export.ppt.slide.model.ShapeList;
import oz.export.stream.BaseStream;

/**
 * Writes ppt/presentation.xml: the slide master, the slide list and the slide size, taken from
 * the given slide in points (12700 EMU per point).
 */
public class PresentationWriter extends PptxPart {
    public PresentationWriter(BaseStream stream) {
        super(stream);
    }

    public void write(ShapeList list, int slideCount) {
        long cx = Math.round(list.getWidth() * 12700.0);
        long cy = Math.round(list.getHeight() * 12700.0);
        write(XML_HEAD);
        write("<p:presentation " + NS + " saveSubsetFonts=\"1\">");
        write("<p:sldMasterIdLst><p:sldMasterId id=\"2147483648\" r:id=\"rId1\"/></p:sldMasterIdLst>");
        write("<p:sldIdLst>");
        for (int i = 0; i < slideCount; i++) {
            write("<p:sldId id=\"" + (256 + i) + "\" r:id=\"rId" + (i + 2) + "\"/>");
        }
        write("</p:sldIdLst>");
        write("<p:sldSz cx=\"" + cx + "\" cy=\"" + cy + "\"/>");
        write("<p:notesSz cx=\"" + cy + "\" cy=\"" + cx + "\"/>");
        write("<p:defaultTextStyle><a:defPPr><a:defRPr lang=\"en-US\"/></a:defPPr></p:defaultTextStyle>");
        write("</p:presentation>");
    }
}
