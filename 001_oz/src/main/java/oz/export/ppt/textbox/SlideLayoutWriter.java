package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes slide layout number index (1 to 11) as an empty layout of the matching type.
 */
public class SlideLayoutWriter extends PptxPart {
    public SlideLayoutWriter(BaseStream stream) {
        super(stream);
    }

    public void write(int index) {
        String type = LAYOUT_TYPES[(index - 1) % LAYOUT_TYPES.length];
        write(XML_HEAD);
        write("<p:sldLayout " + NS + " type=\"" + type + "\" preserve=\"1\">");
        write("<p:cSld name=\"" + type + "\">");
        write(EMPTY_TREE);
        write("</p:spTree></p:cSld>");
        write("<p:clrMapOvr><a:masterClrMapping/></p:clrMapOvr>");
        write("</p:sldLayout>");
    }
}
