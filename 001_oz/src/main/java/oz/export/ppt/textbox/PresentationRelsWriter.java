package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes ppt/_rels/presentation.xml.rels: rId1 the slide master, rId2 on the slides in order,
 * then the properties, the theme and the table styles.
 */
public class PresentationRelsWriter extends PptxPart {
    public PresentationRelsWriter(BaseStream stream) {
        super(stream);
    }

    public void write(int slides) {
        write(XML_HEAD);
        write(RELS_OPEN);
        relationship("rId1", "slideMaster", "slideMasters/slideMaster1.xml");
        for (int i = 1; i <= slides; i++) {
            relationship("rId" + (i + 1), "slide", "slides/slide" + i + ".xml");
        }
        relationship("rId" + (slides + 2), "presProps", "presProps.xml");
        relationship("rId" + (slides + 3), "viewProps", "viewProps.xml");
        relationship("rId" + (slides + 4), "theme", "theme/theme1.xml");
        relationship("rId" + (slides + 5), "tableStyles", "tableStyles.xml");
        write("</Relationships>");
    }
}
