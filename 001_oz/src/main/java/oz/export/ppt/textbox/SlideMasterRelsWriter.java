package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes the relationships of the slide master: the eleven layouts and the theme.
 */
public class SlideMasterRelsWriter extends PptxPart {
    public SlideMasterRelsWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write(XML_HEAD);
        write(RELS_OPEN);
        for (int i = 1; i <= LAYOUT_COUNT; i++) {
            relationship("rId" + i, "slideLayout", "../slideLayouts/slideLayout" + i + ".xml");
        }
        relationship("rId" + (LAYOUT_COUNT + 1), "theme", "../theme/theme1.xml");
        write("</Relationships>");
    }
}
