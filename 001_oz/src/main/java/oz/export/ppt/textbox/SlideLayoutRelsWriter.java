package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes the relationships of a slide layout: its slide master.
 */
public class SlideLayoutRelsWriter extends PptxPart {
    public SlideLayoutRelsWriter(BaseStream stream) {
        super(stream);
    }

    public void write(int index) {
        write(XML_HEAD);
        write(RELS_OPEN);
        relationship("rId1", "slideMaster", "../slideMasters/slideMaster1.xml");
        write("</Relationships>");
    }
}
