package oz.export.docx.writer;

import app.core.ObjectList;
import oz.export.elements.GraphElement;
import oz.export.elements.ShapeModel;
import oz.export.stream.BaseStream;

/**
 * Opens and closes a fixed-layout table. The grid takes one column per sorted vertex, whose
 * column value is the column width in twips.
 */
public class TableWriter extends DrawingWriter {
    public TableWriter(BaseStream stream) {
        super(stream);
    }

    public void write(GraphElement table, int index) {
        write("<w:tbl><w:tblPr><w:tblW w:w=\"0\" w:type=\"auto\"/><w:tblLayout w:type=\"fixed\"/>"
                + "<w:tblCellMar><w:left w:w=\"0\" w:type=\"dxa\"/><w:right w:w=\"0\" w:type=\"dxa\"/></w:tblCellMar>"
                + "<w:tblLook w:val=\"0000\"/></w:tblPr><w:tblGrid>");
        ObjectList columns = table.getSortedVertices();
        for (int i = 0; i < columns.size(); i++) {
            write("<w:gridCol w:w=\"" + ((ShapeModel) columns.get(i)).getColumn() + "\"/>");
        }
        write("</w:tblGrid>");
    }

    public void end(GraphElement table, int index) {
        write("</w:tbl>");
    }
}
