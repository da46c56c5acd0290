package oz.export.docx.writer;

import oz.export.elements.ShapeModel;
import oz.export.stream.BaseStream;

/**
 * Writes table rows and cells. A cell's column value is its width and its row value its height,
 * both in twips; line width is in eighths of a point, colours are bare hex.
 */
public class CellGroupWriter extends DrawingWriter {
    private static final String[] ALIGN = {"center", "left", "right", "distribute", "both"};
    private static final String[] VALIGN = {"center", "top", "bottom"};

    public CellGroupWriter(BaseStream stream) {
        super(stream);
    }

    public void start(ShapeModel row) {
        write("<w:tr><w:trPr><w:trHeight w:val=\"" + row.getRow() + "\" w:hRule=\"exact\"/></w:trPr>");
    }

    public void write(ShapeModel cell, int index) {
        write("<w:tc><w:tcPr><w:tcW w:w=\"" + cell.getColumn() + "\" w:type=\"dxa\"/><w:tcBorders>");
        String border = cell.getLineWidth() > 0 ? "w:val=\"single\" w:sz=\"" + cell.getLineWidth() + "\" w:space=\"0\" w:color=\""
                + color(cell.getBorderColor()) + "\"/>" : "w:val=\"nil\"/>";
        write("<w:top " + border + "<w:left " + border + "<w:bottom " + border + "<w:right " + border + "</w:tcBorders>");
        if (cell.isVisible()) {
            write("<w:shd w:val=\"clear\" w:color=\"auto\" w:fill=\"" + color(cell.getFillColor()) + "\"/>");
        }
        int valign = cell.getValign();
        write("<w:tcMar><w:top w:w=\"" + (int) (cell.getMarginTop() * 20) + "\" w:type=\"dxa\"/><w:left w:w=\""
                + (int) (cell.getMarginLeft() * 20) + "\" w:type=\"dxa\"/><w:right w:w=\"" + (int) (cell.getMarginRight() * 20)
                + "\" w:type=\"dxa\"/></w:tcMar><w:vAlign w:val=\"" + VALIGN[valign < 0 || valign > 2 ? 0 : valign] + "\"/></w:tcPr>");
        int align = cell.getAlign();
        write("<w:p><w:pPr><w:spacing w:before=\"0\" w:after=\"0\"/><w:jc w:val=\"" + ALIGN[align < 0 || align > 4 ? 0 : align]
                + "\"/></w:pPr><w:r><w:rPr><w:rFonts w:ascii=\"" + escape(cell.getFontName()) + "\" w:eastAsia=\""
                + escape(cell.getFontName()) + "\" w:hAnsi=\"" + escape(cell.getFontName()) + "\"/>");
        if (cell.isBold()) write("<w:b/>");
        if (cell.isItalic()) write("<w:i/>");
        write("<w:color w:val=\"" + color(cell.getTextColor()) + "\"/><w:sz w:val=\"" + cell.getFontSize() * 2 + "\"/>");
        if (cell.isUnderline()) write("<w:u w:val=\"single\"/>");
        write("</w:rPr><w:t xml:space=\"preserve\">" + escape(cell.getCaption()) + "</w:t></w:r></w:p></w:tc>");
    }

    public void close() {
        write("</w:tr>");
    }
}
