package oz.export.docx.writer;

import oz.export.stream.BaseStream;

/**
 * Writes a relationship part of the document or of a header or footer. begin writes the fixed
 * relationships of word/document.xml (rId1 styles, rId2 settings, rId3 webSettings, rId4
 * fontTable, rId5 theme; rId8 to rId11 are kept for the headers and footers); the add methods
 * append entries and write closes the part.
 */
public class RelationshipsWriter extends DrawingWriter {
    private static final String BASE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";

    public RelationshipsWriter(BaseStream stream) {
        super(stream);
    }

    public void begin() {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        write("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        add("rId1", "styles", "styles.xml");
        add("rId2", "settings", "settings.xml");
        add("rId3", "webSettings", "webSettings.xml");
        add("rId4", "fontTable", "fontTable.xml");
        add("rId5", "theme", "theme/theme1.xml");
    }

    private void add(String id, String type, String target) {
        write("<Relationship Id=\"" + id + "\" Type=\"" + BASE + type + "\" Target=\"" + target + "\"/>");
    }

    public void addImage(String id, String target) {
        add(id, "image", target);
    }

    public void addHeader(String id, String target) {
        add(id, "header", target);
    }

    public void addFooter(String id, String target) {
        add(id, "footer", target);
    }

    public void write() {
        write("</Relationships>");
    }
}
