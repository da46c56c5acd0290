/*
 * Writes table rows and cells as XML: openRow and closeRow bracket a row, and writeCell writes one
 * complete hp:tc between them. Cell content takes one of two paths. When the cell's border list is
 * empty, each string from getTitles becomes its own paragraph with a single run, or one empty
 * paragraph is written when there are none. Otherwise each SegmentList group becomes a paragraph
 * whose Segment entries become runs through writeRun. After writing plain text, writeCell clears
 * the title list, so that text is written only once.
 */
package oz.export.hwpx;

import app.core.ObjectList;
import oz.export.cache.entries.TableCell;
import oz.export.cache.entries.Segment;
import oz.export.cache.entries.SegmentList;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

public class TableCellWriter extends HwpxWriter {
    public TableCellWriter(final BaseStream stream) {
        super(stream);
    }

    /**
     * Opens hp:tr. Each call must be matched by closeRow after that row's cells have been written.
     */
    public void openRow(final TableCell frame) {
        writeText("<hp:tr>");
    }

    public void closeRow() {
        writeText("</hp:tr>");
    }

    /**
     * Attributes come from TableCell getters whose names differ from the attributes they fill. The
     * name attribute comes from getCaption, textDirection from getName and vertAlign from
     * getTitle.
     */
    public void writeCell(final TableCell frame, final int row) {
        writeText("<hp:tc name=\"");
        writeText(frame.getCaption());
        writeText("\" header=\"0\" hasMargin=\"");
        writeText((frame.hasMargin())?"1":"0");
        writeText("\" protect=\"0\" editable=\"0\" dirty=\"0\" borderFillIDRef=\"");
        writeText(NumberUtil.intToString(frame.getBorderFillId()));
        writeText("\">");

        writeText("<hp:subList id=\"\" textDirection=\"");
        writeText(frame.getName());
        writeText("\" lineWrap=\"BREAK\" vertAlign=\"");
        writeText(frame.getTitle());
        writeText("\" linkListIDRef=\"0\" linkListNextIDRef=\"0\" textWidth=\"0\" textHeight=\"0\" hasTextRef=\"0\" hasNumRef=\"0\">");

        // Entries of the border list must be SegmentList, or the cast in the loop below throws
        // ClassCastException.
        final ObjectList groups = frame.getBorderList();

        if (groups.size() == 0) {
            // no segment groups: one paragraph per plain text line
            final ObjectList texts = frame.getTitles();

            // An empty title list still produces one paragraph through writeEmptyParagraph. With
            // the segment path also writing one paragraph per group, a subList with content always
            // holds at least one hp:p.
            if (texts.size() == 0) {
                writeEmptyParagraph(frame);
            }
            else {
                for (int i = 0; i < texts.size(); i++) {
                    // Each title entry is cast to String and written as the paragraph's only text.
                    final String text = (String) texts.get(i);

                    writeText("<hp:p id=\"0\" paraPrIDRef=\"");
                    writeText(NumberUtil.intToString(frame.getParaPrId()));
                    writeText("\" styleIDRef=\"0\" pageBreak=\"0\" columnBreak=\"0\" merged=\"0\">");
                    writeText("<hp:run charPrIDRef=\"");
                    writeText(NumberUtil.intToString(frame.getCharPrId()));
                    writeText("\">");
                    writeText("<hp:t>");
                    writeText(text);
                    writeText("</hp:t>");
                    writeText("</hp:run><hp:linesegarray><hp:lineseg textpos=\"0\" vertpos=\"0\" vertsize=\"1000\" textheight=\"1000\" baseline=\"850\" spacing=\"300\" horzpos=\"200\" horzsize=\"28980\" flags=\"393216\"/>");
                    writeText("</hp:linesegarray>");
                    writeText("</hp:p>");
                }
            }

            // Because the list is cleared here, a second writeCell on the same cell would emit
            // only an empty paragraph.
            if (texts != null) {
                texts.clear();
            }
        }
        else {
            for (int i = 0; i < groups.size(); i++) {
                final SegmentList segment = (SegmentList) groups.get(i);

                writeText("<hp:p id=\"0\" paraPrIDRef=\"");
                // On this path the paragraph's paraPrIDRef is the group's getCount, not the cell's
                // getParaPrId.
                writeText(NumberUtil.intToString(segment.getCount()));
                writeText("\" styleIDRef=\"0\" pageBreak=\"0\" columnBreak=\"0\" merged=\"0\">");

                final ObjectList items = segment.getSegments();

                for (int j = 0; j < items.size(); j++) {
                    // Entries must be Segment; each becomes its own run inside the same paragraph.
                    writeRun(frame, (Segment) items.get(j));
                }

                // This lineseg differs from the plain-text path, with vertsize 1200 and horzsize
                // 13496 against 1000 and 28980.
                writeText("<hp:linesegarray>");
                writeText("<hp:lineseg textpos=\"0\" vertpos=\"0\" vertsize=\"1200\" textheight=\"1200\" baseline=\"1020\" spacing=\"300\" horzpos=\"200\" horzsize=\"13496\" flags=\"393216\"/>");
                writeText("</hp:linesegarray>");
                writeText("</hp:p>");
            }
        }

        writeText("</hp:subList>");

        // The address comes from getBottom and getRight, the span from getMargin and getPadding,
        // and the size from getLeft and getTop.
        writeText("<hp:cellAddr colAddr=\"");
        writeText(NumberUtil.intToString(frame.getBottom()));
        writeText("\" rowAddr=\"");
        writeText(NumberUtil.intToString(frame.getRight()));
        writeText("\"/>");

        writeText("<hp:cellSpan colSpan=\"");
        writeText(NumberUtil.intToString(frame.getMargin()));
        writeText("\" rowSpan=\"");
        writeText(NumberUtil.intToString(frame.getPadding()));
        writeText("\"/>");

        writeText("<hp:cellSz width=\"");
        writeText(NumberUtil.intToString(frame.getLeft()));
        writeText("\" height=\"");
        writeText(NumberUtil.intToString(frame.getTop()));
        writeText("\"/>");

        writeText("<hp:cellMargin left=\"");
        // The (int) casts drop any fractional part toward zero, so 141.7 becomes 141.
        writeText(NumberUtil.intToString((int) frame.getStartRatio()));
        writeText("\" right=\"");
        writeText(NumberUtil.intToString((int) frame.getInnerRatio()));
        writeText("\" top=\"");
        writeText(NumberUtil.intToString((int) frame.getEndRatio()));
        writeText("\" bottom=\"");
        writeText(NumberUtil.intToString((int) frame.getOuterRatio()));
        writeText("\"/>");
        writeText("</hp:tc>");
    }

    /**
     * Writes a paragraph whose single run has no hp:t element, using the cell's paragraph and
     * character ids. writeCell calls it when a plain-text cell has no lines.
     */
    public void writeEmptyParagraph(final TableCell frame) {
        writeText("<hp:p id=\"0\" paraPrIDRef=\"");
        writeText(NumberUtil.intToString(frame.getParaPrId()));
        writeText("\" styleIDRef=\"0\" pageBreak=\"0\" columnBreak=\"0\" merged=\"0\">");
        writeText("<hp:run charPrIDRef=\"");
        writeText(NumberUtil.intToString(frame.getCharPrId()));
        writeText("\">");

        writeText("</hp:run><hp:linesegarray><hp:lineseg textpos=\"0\" vertpos=\"0\" vertsize=\"1000\" textheight=\"1000\" baseline=\"850\" spacing=\"300\" horzpos=\"200\" horzsize=\"28980\" flags=\"393216\"/>");
        writeText("</hp:linesegarray>");
        writeText("</hp:p>");
    }

    /**
     * The run's charPrIDRef is the segment's getLabelWidth, and its text goes into a single hp:t
     * element.
     */
    public void writeRun(final TableCell frame, final Segment label) {
        writeText("<hp:run charPrIDRef=\"");
        writeText(NumberUtil.intToString(label.getLabelWidth()));
        writeText("\">");
        writeText("<hp:t>");

        writeText(label.getText());

        writeText("</hp:t>");
        writeText("</hp:run>");
    }
}
