package oz.export.xlsx;

import app.core.ObjectList;
import oz.export.ExportUtil;
import oz.export.PartWriter;
import oz.export.stream.BaseStream;

/**
 * Base of the writers for the parts of an xlsx package.
 */
public class XlsxPart extends PartWriter {
    public XlsxPart(BaseStream stream) {
        super(stream);
    }

    /** Writes the XML declaration every part starts with. */
    protected void writeHeader() {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
    }

    /**
     * Writes a relationships part body: one Relationship element per entry, with the id written
     * as rIdN; hyperlinks (type 0) are marked as external targets.
     */
    protected void writeRelationshipList(RelationshipTable table) {
        write("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        ObjectList list = table.relationships;
        for (int i = 0; i < list.size(); i++) {
            Relationship rel = (Relationship) list.get(i);
            StringBuilder buf = new StringBuilder();
            buf.append("<Relationship Id=\"rId").append(rel.getId());
            buf.append("\" Type=\"").append(Relationship.uriForType(rel.getType()));
            buf.append("\" Target=\"").append(ExportUtil.escapeXml(rel.getTarget())).append('"');
            if (rel.getType() == 0) {
                buf.append(" TargetMode=\"External\"");
            }
            buf.append("/>");
            write(buf.toString());
        }
        write("</Relationships>");
    }

    /** Two upper-case hex digits of the low byte, e.g. 10 gives "0A". */
    protected static String hexByte(int value) {
        String hex = Integer.toHexString(value & 0xFF).toUpperCase();
        return hex.length() < 2 ? "0" + hex : hex;
    }
}
