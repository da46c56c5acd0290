package oz.export.ppt.textbox;

import oz.export.stream.BaseStream;

/**
 * Writes _rels/.rels: the presentation and the three property parts.
 */
public class RelsWriter extends PptxPart {
    public RelsWriter(BaseStream stream) {
        super(stream);
    }

    public void write() {
        write(XML_HEAD);
        write(RELS_OPEN);
        relationship("rId1", "officeDocument", "ppt/presentation.xml");
        write("<Relationship Id=\"rId2\" Type=\"http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties\" Target=\"docProps/core.xml\"/>");
        relationship("rId3", "extended-properties", "docProps/app.xml");
        relationship("rId4", "custom-properties", "docProps/custom.xml");
        write("</Relationships>");
    }
}
