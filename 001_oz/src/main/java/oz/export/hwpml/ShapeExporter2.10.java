package oz.export.hwpml;

import app.core.OZ;
import app.core.ObjectList;
import oz.util.TextBuffer;

public class ShapeExporter2 {
    private ObjectList footnoteList;
    private boolean enabled;
    private Counters counters;
    private IdTable context;

    /**
     * Writes count identical numbering definitions with Ids 1..count, each defining seven heading
     * levels; a count of 0 or less writes an empty list with Count="0" or a negative Count.
     */
    private void writeNumberingList(TextBuffer out, int count) {
        String alignName = "";
        out.append(String.format("<NUMBERINGLIST Count=\"%d\">", Integer.valueOf(count)));
        for (int index = 0; index < count; index++) {
            // Numbering Ids start at 1, not 0, so index 0 is written as Id="1".
            out.append(String.format("<NUMBERING Id=\"%d\" Start=\"0\">", Integer.valueOf(index + 1)));
            // Levels cycle between Digit and HangulSyllable formats and end with CircledDigit at
            // level 7; ^n in the text is the placeholder for the number of level n.
            out.append("<PARAHEAD Level=\"1\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"Digit\">^1.</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"2\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"HangulSyllable\">^2.</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"3\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"Digit\">^3)</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"4\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"HangulSyllable\">^4)</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"5\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"Digit\">(^5)</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"6\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"HangulSyllable\">(^6)</PARAHEAD>\n");
            out.append("<PARAHEAD Level=\"7\" Alignment=\"Left\" UseInstWidth=\"false\" AutoIndent=\"true\" WidthAdjust=\"0\" TextOffsetType=\"percent\" TextOffset=\"50\" NumFormat=\"CircledDigit\">^7</PARAHEAD>\n");
            out.append("</NUMBERING>\n");
        }
        out.append("</NUMBERINGLIST>\n");
    }

    /**
     * Writes the paragraph shape list: eleven fixed shapes that the styles in writeStyleList point
     * to by Id, followed by one shape per entry of footnoteList.
     */
    private void writeParaShapeList(TextBuffer out) {
        int count = this.footnoteList.count();
        // The declared Count is the 11 fixed shapes (Ids 0 to 10) plus one per entry in
        // footnoteList; any fixed shape added or removed below must change this 11 and the offset
        // in the Id of the loop as well.
        out.write("<PARASHAPELIST Count=\"" + OZ.toStringOf(Integer.valueOf(count + 11)) + "\">");
        out.write("<PARASHAPE Id=\"0\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" Level=\"0\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        // Shape 1 has a negative indent and 130 percent spacing; it is used by the Footnote style
        // (Id 11).
        out.write("<PARASHAPE Id=\"1\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" Level=\"0\" TabDef=\"1\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"-2624\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"130\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        // Shapes 2 through 8 are the outline shapes for levels 0 to 6 and are referenced by the
        // Outline 1 to Outline 7 styles.
        out.write("<PARASHAPE Id=\"2\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"0\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"20\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        out.write("<PARASHAPE Id=\"3\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"1\" TabDef=\"1\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        out.write("<PARASHAPE Id=\"4\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"2\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        out.write("<PARASHAPE Id=\"5\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"3\" TabDef=\"1\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        out.write("<PARASHAPE Id=\"6\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"4\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        out.write("<PARASHAPE Id=\"7\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"5\" TabDef=\"1\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        out.write("<PARASHAPE Id=\"8\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"Outline\" Heading=\"0\" Level=\"6\" TabDef=\"1\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        // Shape 9 is indented by 3000 on the left and is used by the Body style.
        out.write("<PARASHAPE Id=\"9\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" Level=\"0\" TabDef=\"0\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"true\" Condense=\"20\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"3000\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"160\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        // Shape 10 is used by the Header style.
        out.write("<PARASHAPE Id=\"10\" Align=\"Justify\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" Level=\"0\" TabDef=\"2\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"false\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\"><PARAMARGIN Indent=\"0\" Left=\"0\" Right=\"0\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Percent\" LineSpacing=\"150\"/>\n");
        out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
        out.write("</PARASHAPE>\n");
        // The Count above comes from count() while this loop runs to size(); both must report the
        // same number of entries or the declared Count and the written shapes disagree.
        for (int i = 0; i < this.footnoteList.size(); i++) {
            ParaShape shape = (ParaShape) this.footnoteList.get(i);
            // An align code outside 0 to 4 leaves alignName empty, which is written as Align=""
            // rather than falling back to a default.
            String alignName = "";
            // The mapping is 0 Center, 1 Left, 2 Right, 3 Distribute, 4 Justify; code 0 is Center
            // here, not Left.
            if (shape.align == 1) {
                alignName = "Left";
            } else if (shape.align == 0) {
                alignName = "Center";
            } else if (shape.align == 2) {
                alignName = "Right";
            } else if (shape.align == 3) {
                alignName = "Distribute";
            } else if (shape.align == 4) {
                alignName = "Justify";
            }
            // Dynamic shapes take Ids after the fixed block, so shape.id 0 becomes Id 11, 1
            // becomes 12, and so on; this assumes the shape ids run 0..count-1 without gaps or
            // duplicates, or the Ids will not match the declared Count.
            out.append("<PARASHAPE Id=\"" + (shape.id + 11) + "\" Align=\"" + alignName + "\" VerAlign=\"Baseline\" HeadingType=\"None\" Heading=\"0\" Level=\"0\" TabDef=\"3\" BreakLatinWord=\"KeepWord\" BreakNonLatinWord=\"false\" Condense=\"0\" WidowOrphan=\"false\" KeepWithNext=\"false\" KeepLines=\"false\" PageBreakBefore=\"false\" FontLineHeight=\"false\" SnapToGrid=\"true\">");
            // Unlike the fixed shapes, which use percent line spacing, dynamic shapes use Fixed
            // spacing, so shape.lineSpacing is written as an absolute value, not a percentage.
            out.append("<PARAMARGIN Indent=\"" + shape.indent + "\" Left=\"" + shape.left + "\" Right=\"" + shape.right + "\" Prev=\"0\" Next=\"0\" LineSpacingType=\"Fixed\" LineSpacing=\"" + shape.lineSpacing + "\"/>\n");
            out.write("<PARABORDER BorderFill=\"0\" OffsetLeft=\"0\" OffsetRight=\"0\" OffsetTop=\"0\" OffsetBottom=\"0\" Connect=\"false\" IgnoreMargin=\"false\"/>\n");
            out.write("</PARASHAPE>\n");
        }
        out.write("</PARASHAPELIST>\n");
    }

    /**
     * Writes the twelve fixed styles; each ParaShape attribute must name an Id written by
     * writeParaShapeList, so renumbering the fixed shapes there means updating these references.
     */
    private void writeStyleList(TextBuffer out) {
        // Count must equal the number of STYLE elements written below, Ids 0 to 11.
        out.write("<STYLELIST Count=\"12\"><STYLE Id=\"0\" Type=\"Para\" Name=\"바탕글\" EngName=\"Normal\" ParaShape=\"0\" CharShape=\"0\" NextStyle=\"0\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"1\" Type=\"Para\" Name=\"본문\" EngName=\"Body\" ParaShape=\"9\" CharShape=\"0\" NextStyle=\"1\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"2\" Type=\"Para\" Name=\"개요 1\" EngName=\"Outline 1\" ParaShape=\"2\" CharShape=\"0\" NextStyle=\"2\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"3\" Type=\"Para\" Name=\"개요 2\" EngName=\"Outline 2\" ParaShape=\"3\" CharShape=\"0\" NextStyle=\"3\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"4\" Type=\"Para\" Name=\"개요 3\" EngName=\"Outline 3\" ParaShape=\"4\" CharShape=\"0\" NextStyle=\"4\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"5\" Type=\"Para\" Name=\"개요 4\" EngName=\"Outline 4\" ParaShape=\"5\" CharShape=\"0\" NextStyle=\"5\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"6\" Type=\"Para\" Name=\"개요 5\" EngName=\"Outline 5\" ParaShape=\"6\" CharShape=\"0\" NextStyle=\"6\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"7\" Type=\"Para\" Name=\"개요 6\" EngName=\"Outline 6\" ParaShape=\"7\" CharShape=\"0\" NextStyle=\"7\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"8\" Type=\"Para\" Name=\"개요 7\" EngName=\"Outline 7\" ParaShape=\"8\" CharShape=\"0\" NextStyle=\"8\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"9\" Type=\"Para\" Name=\"쪽 번호\" EngName=\"Page Number\" ParaShape=\"0\" CharShape=\"1\" NextStyle=\"9\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"10\" Type=\"Para\" Name=\"머리말\" EngName=\"Header\" ParaShape=\"10\" CharShape=\"3\" NextStyle=\"10\" LangId=\"1042\"/>\n");
        out.write("<STYLE Id=\"11\" Type=\"Para\" Name=\"각주\" EngName=\"Footnote\" ParaShape=\"1\" CharShape=\"2\" NextStyle=\"11\" LangId=\"1042\"/>\n");
        out.write("</STYLELIST>\n");
        // This method also closes MAPPINGTABLE and HEAD, so it has to be the last writer of the
        // head section and is called after every other list has been written.
        out.write("</MAPPINGTABLE>\n");
        out.write("</HEAD>\n");
    }
}
