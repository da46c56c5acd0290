package oz.export.ppt.textbox;

import oz.export.PartWriter;
import oz.export.stream.BaseStream;

/**
 * Base of the writers for the fixed parts of a pptx package, with the namespaces and the XML
 * declaration they share. The package holds one slide master with eleven layouts and one theme.
 */
public class PptxPart extends PartWriter {
    static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n";
    static final String NS = "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\""
            + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\""
            + " xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";
    static final String REL = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";
    static final String RELS_OPEN = "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">";
    static final int LAYOUT_COUNT = 11;
    /** The blank layout, used by every slide. */
    static final int BLANK_LAYOUT = 7;
    static final String[] LAYOUT_TYPES = { "title", "obj", "secHead", "twoObj", "twoTxTwoObj", "titleOnly", "blank",
            "objTx", "picTx", "vertTx", "vertTitleAndTx" };
    static final String EMPTY_TREE = "<p:spTree><p:nvGrpSpPr><p:cNvPr id=\"1\" name=\"\"/><p:cNvGrpSpPr/><p:nvPr/></p:nvGrpSpPr>"
            + "<p:grpSpPr><a:xfrm><a:off x=\"0\" y=\"0\"/><a:ext cx=\"0\" cy=\"0\"/><a:chOff x=\"0\" y=\"0\"/><a:chExt cx=\"0\" cy=\"0\"/></a:xfrm></p:grpSpPr>";

    public PptxPart(BaseStream stream) {
        super(stream);
    }

    void relationship(String id, String type, String target) {
        write("<Relationship Id=\"" + id + "\" Type=\"" + REL + type + "\" Target=\"" + target + "\"/>");
    }
}
