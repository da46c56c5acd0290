package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Opens and closes a slide around its shapes: write starts the slide and its shape tree,
 * writeEnd closes them.
 */
public class SlideFrameWriter extends PptxPart {
    public SlideFrameWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write(XML_HEAD);
        write("<p:sld " + NS + "><p:cSld>");
        write(EMPTY_TREE);
    }

    public void writeEnd() {
        write("</p:spTree></p:cSld><p:clrMapOvr><a:masterClrMapping/></p:clrMapOvr></p:sld>");
    }
}
