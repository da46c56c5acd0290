package oz.export.hwpx;

import oz.export.cache.entries.BaseElement;
import oz.export.cache.entries.ItemSet;
import oz.export.cache.entries.TextBox;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

/**
 * Writes the paragraph (hp:p) and run (hp:run) frame of the section XML. A row is a paragraph; the
 * first row of a page carries the section definition (paper size and margins of the item set).
 * Set values 1 to 4 are the left, right, top and bottom margins.
 */
public class RowWriter extends HwpxWriter {
    public RowWriter(final BaseStream stream) {
        super(stream);
    }

    public void startRow(ItemSet set, BaseElement element, boolean single) {
        int paraShape = (element instanceof TextBox) ? ((TextBox) element).getParaShapeId() : 0;
        writeParagraph(paraShape, !single);
        if (single) {
            writeText("<hp:run charPrIDRef=\"0\"><hp:secPr id=\"\" textDirection=\"HORIZONTAL\" spaceColumns=\"1134\" tabStop=\"8000\" tabStopVal=\"4000\" tabStopUnit=\"HWPUNIT\" outlineShapeIDRef=\"1\" memoShapeIDRef=\"0\" textVerticalWidthHead=\"0\" masterPageCnt=\"0\">");
            writeText("<hp:grid lineGrid=\"0\" charGrid=\"0\" wonggojiFormat=\"0\"/>");
            writeText("<hp:startNum pageStartsOn=\"BOTH\" page=\"0\" pic=\"0\" tbl=\"0\" equation=\"0\"/>");
            writeText("<hp:visibility hideFirstHeader=\"0\" hideFirstFooter=\"0\" hideFirstMasterPage=\"0\" border=\"SHOW_ALL\" fill=\"SHOW_ALL\" hideFirstPageNum=\"0\" hideFirstEmptyLine=\"0\" showLineNumber=\"0\"/>");
            writeText("<hp:pagePr landscape=\"" + set.getLabel() + "\" width=\"" + NumberUtil.intToString(set.getWidth())
                    + "\" height=\"" + NumberUtil.intToString(set.getHeight()) + "\" gutterType=\"LEFT_ONLY\">");
            writeText("<hp:margin header=\"0\" footer=\"0\" gutter=\"0\" left=\"" + NumberUtil.intToString(set.getValue(1))
                    + "\" right=\"" + NumberUtil.intToString(set.getValue(2)) + "\" top=\"" + NumberUtil.intToString(set.getValue(3))
                    + "\" bottom=\"" + NumberUtil.intToString(set.getValue(4)) + "\"/>");
            writeText("</hp:pagePr></hp:secPr>");
            writeText("<hp:ctrl><hp:colPr id=\"\" type=\"NEWSPAPER\" layout=\"LEFT\" colCount=\"1\" sameSz=\"1\" sameGap=\"0\"/></hp:ctrl>");
            // a row of grouped shapes (no first element) writes them into this run; otherwise the
            // first element opens its own
            if (element != null) writeText("</hp:run>");
        }
    }

    /** Closes the open run and the paragraph. */
    public void endRow(ItemSet set) {
        writeText("</hp:run>");
        writeText("<hp:linesegarray><hp:lineseg textpos=\"0\" vertpos=\"0\" vertsize=\"1000\" textheight=\"1000\" baseline=\"850\" spacing=\"600\" horzpos=\"0\" horzsize=\"" + NumberUtil.intToString(set.getWidth() - set.getValue(1) - set.getValue(2)) + "\" flags=\"393216\"/></hp:linesegarray>");
        writeText("</hp:p>");
    }

    /** Opens a run with the box's character shape, or the default one without a box. */
    public void startTextCell(TextBox box, boolean overlay) {
        writeText("<hp:run charPrIDRef=\"" + NumberUtil.intToString(box != null ? box.getCharShapeId() : 0) + "\">");
    }

    /** Opens a following paragraph of the same page. */
    public void startCell() {
        writeParagraph(0, false);
    }

    /** Ends the current run and continues with a default one. */
    public void endCell() {
        writeText("</hp:run><hp:run charPrIDRef=\"0\">");
    }

    private void writeParagraph(int paraShape, boolean pageBreak) {
        writeText("<hp:p id=\"0\" paraPrIDRef=\"" + NumberUtil.intToString(paraShape) + "\" styleIDRef=\"0\" pageBreak=\""
                + (pageBreak ? "1" : "0") + "\" columnBreak=\"0\" merged=\"0\">");
    }
}
