/*
 * Writes one TextShape as text-box markup for a slide, appending each fragment in order to the
 * BaseStream held by the ShapeWriter base. writeShape delegates to writeTextBoxXml, which writes
 * the shape properties (position, fill and outline), then the text body, then, when needed, up to
 * four separate line shapes that draw the borders. Geometry and widths are multiplied by 12700,
 * the EMU-per-point factor of Office Open XML, and font sizes and line spacing by 100 for
 * hundredths of a point. The text body comes from one of three sources, checked in order: the
 * shape's tag strings, its annotation paragraphs with hyperlink runs, or a single empty paragraph.
 */
package oz.export.ppt.textbox;

import app.core.OZ;
import app.core.ObjectList;
import oz.export.ExportUtil;
import oz.export.stream.BaseStream;
import oz.export.ppt.slide.model.Annotation;
import oz.export.ppt.slide.model.Hyperlink;
import oz.export.ppt.slide.model.TextShape;
import oz.viewer.util.NumberUtil;

/**
 * Declares no fields, so the markup depends only on the TextShape passed in and on the stream
 * handed to the constructor.
 */
public class TextBoxWriter extends ShapeWriter
{
    /**
     * The stream is passed up to ShapeWriter; this class adds no setup of its own.
     */
    public TextBoxWriter(BaseStream stream) {
        super(stream);
    }

    /**
     * Writes the complete markup for the shape in one call: one p:sp for the text box followed by
     * zero to four p:sp line shapes, so the stream must be at a point where sibling shapes may
     * appear.
     */
    public void writeShape(TextShape shape) {
        writeTextBoxXml(shape);
    }

    /**
     * TextBox Xml
     */
    private void writeTextBoxXml(TextShape shape) {
        // checkDraw records whether the borders must be drawn as separate line shapes after the
        // text box closes; it can become true only in the last outline branch below.
        boolean checkDraw = false;
        // Each write appends a raw fragment, and start and end tags are split across calls, so any
        // edit must keep the tag pairs balanced in this same order.
        this.write("<p:sp>");
        this.write("<p:nvSpPr>");
        // The id and name are fixed literals; the border line shapes written later all use id 3.
        this.write("<p:cNvPr id=\"2\" name=\"Text Box -1023\"/>\n");
        this.write("<p:cNvSpPr txBox=\"1\"><a:spLocks/></p:cNvSpPr><p:nvPr/></p:nvSpPr>\n");
        this.write("<p:spPr bwMode=\"auto\">\n");
        // The offset adds left to offsetX (and top to offsetY) and scales by 12700 EMU per point;
        // for example left 72 and offsetX 0 give 72 * 12700 = 914400.
        this.write("<a:xfrm><a:off x=\"");
        this.write(NumberUtil.doubleToIntString((shape.getLeft() + shape.getOffsetX()) * 12700.0));
        this.write("\" y=\"");
        this.write(NumberUtil.doubleToIntString((shape.getTop() + shape.getOffsetY()) * 12700.0));
        this.write("\"/><a:ext cx=\"");
        // Width and height use the same scale, so a width of 100 gives cx 1270000.
        this.write(NumberUtil.doubleToIntString(shape.getWidth() * 12700.0));
        this.write("\" cy=\"");
        this.write(NumberUtil.doubleToIntString(shape.getHeight() * 12700.0));
        this.write("\"/></a:xfrm>\n");
        this.write("<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom>\n");
        //채우지 않기
        if (shape.isBold()) {
            this.write("<a:noFill/>\n");
        }
        //채우기
        else {
            // When isBold() is false, the fill color string is written verbatim, so it must
            // already be the hex RGB form that srgbClr accepts.
            this.write("<a:solidFill>\n");
            this.write("<a:srgbClr val=\"");
            this.write(shape.getFillColor());
            this.write("\">\n");
            this.write("<a:alpha val=\"");
            // Alpha is mapped from 0..255 onto the 0..100000 range with integer arithmetic: 255
            // gives 100000, and 128 gives 12800000 / 255 = 50196 after truncation.
            this.write(NumberUtil.intToString((shape.getAlpha() * 100000 / 255)));
            this.write("\"/></a:srgbClr></a:solidFill>\n");
        }
        //외곽선 없음
        if (shape.isUnderline()) {
            // isUnderline() is checked first, so when it is true isWordWrap() has no effect on the
            // outline.
            this.write("<a:ln><a:noFill/></a:ln>\n");
        }
        else if (shape.isWordWrap()) {
            // With isWordWrap() the outline is drawn on the box itself, and only the top border's
            // width and color are used for it; a top width of 1 gives w 12700.
            this.write("<a:ln w=\"");
            this.write(NumberUtil.doubleToIntString(shape.getBorderTopWidth() * 12700.0));
            this.write("\"");
            // A non-empty note becomes the compound line type; both branches end the a:ln start
            // tag, so the solidFill that follows is always its child.
            if (!OZ.isNullOrEmpty(shape.getNote())) {
                this.write(" cmpd=\"");
                this.write(shape.getNote());
                this.write("\">\n");
            }
            else {
                this.write(">\n");
            }
            this.write("<a:solidFill>\n");
            this.write("<a:srgbClr val=\"");
            this.write(shape.getBorderTopColor());
            this.write("\"/>\n");
            this.write("</a:solidFill>\n");
            this.write("<a:prstDash val=\"");
            // The text string serves as the dash preset, and a null or empty value falls back to
            // solid.
            if (OZ.isNullOrEmpty(shape.getText())) {
                this.write("solid");
            }
            else {
                this.write(shape.getText());
            }
            this.write("\"/>\n");
            this.write("<a:miter lim=\"800000\"/><a:headEnd/><a:tailEnd/></a:ln>\n");
        }
        else {
            // With neither flag set, the box itself gets no outline and its borders are drawn
            // later as line shapes, unless all four widths are zero.
            this.write("<a:ln><a:noFill/></a:ln>\n");
            checkDraw = true;
            // The widths are compared exactly to zero; a negative width still leaves checkDraw
            // true, but the later greater-than-zero tests skip that side.
            if (shape.getBorderTopWidth() == 0 && shape.getBorderLeftWidth() == 0 && shape.getBorderBottomWidth() == 0
                    && shape.getBorderRightWidth() == 0)
                checkDraw = false;
        }

        // The effect list and its extension block are written identically for every text box,
        // whatever the shape's properties.
        this.write("<a:effectLst/>\n");
        this.write("<a:extLst><a:ext uri=\"{AF507438-7753-43E0-B8FC-AC1667EBCBE1}\"><a14:hiddenEffects xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\"><a:effectLst>\n");
        this.write("<a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"ctr\" rotWithShape=\"0\"><a:schemeClr val=\"bg2\"/></a:outerShdw>\n");
        this.write("</a:effectLst>\n");
        this.write("</a14:hiddenEffects>\n");
        this.write("</a:ext>\n");
        this.write("</a:extLst>\n");
        this.write("</p:spPr>\n");
        this.write("<p:txBody>\n");
        this.write("<a:bodyPr wrap=\"");
        // isSmallCaps() picks the wrap mode: square wraps text at the box edges, none leaves each
        // line unwrapped.
        if (shape.isSmallCaps())
            this.write("square");
        else
            this.write("none");

        this.write("\" lIns=\"");
        // Insets use the same point-to-EMU factor; a margin of 2 gives 25400.
        this.write(NumberUtil.doubleToIntString(shape.getMarginLeft() * 12700.0));
        this.write("\" tIns=\"");
        this.write(NumberUtil.doubleToIntString(shape.getMarginTop() * 12700.0));
        this.write("\" rIns=\"");
        this.write(NumberUtil.doubleToIntString(shape.getMarginRight() * 12700.0));
        this.write("\" bIns=\"");
        this.write(NumberUtil.doubleToIntString(shape.getMarginBottom() * 12700.0));

        // The bodyPr start tag is left open here and closed by whichever anchor branch follows.
        this.write("\"");

        // getAlignment() 0 anchors the text to the vertical center and 2 to the bottom; any other
        // value writes no anchor and leaves the format's default of top.
        if (shape.getAlignment() == 0)
            this.write(" anchor=\"ctr\"/>");
        else if (shape.getAlignment() == 2)
            this.write(" anchor=\"b\"/>");
        else
            this.write("/>");

        // The branches below choose the text source: tag strings when any exist (annotations are
        // then ignored), otherwise annotation paragraphs, otherwise one empty paragraph.
        this.write("<a:lstStyle/>\n");
        //글자
        ObjectList tags = shape.getTags();
        if (tags.size() == 0) {
            //문단정보가 없다면 빈 문단을 쓴다
            if (shape.getAnnotations().size() == 0) {
                // With neither tags nor annotations, an empty paragraph is still written, because
                // a text body must hold at least one paragraph; it carries only end-of-paragraph
                // run properties.
                this.write("<a:p>\n");
                //문단 정렬
                if (shape.getVerticalAlignment() == 0)
                    this.write("<a:pPr algn=\"ctr\"/>");
                else if (shape.getVerticalAlignment() == 2)
                    this.write("<a:pPr algn=\"r\"/>");
                else if (shape.getVerticalAlignment() == 1)
                    this.write("<a:pPr algn=\"l\"/>");
                else if (shape.getVerticalAlignment() == 4)
                    this.write("<a:pPr algn=\"just\"/>");
                else
                    this.write("<a:pPr algn=\"ctr\"/>");

                // sz 1000 is 10 pt in hundredths of a point; the typeface here is fixed rather
                // than taken from the shape, while the color is the shape's font color.
                this.write("<a:endParaRPr lang=\"en-US\" altLang=\"ko-KR\" sz=\"1000\">\n");
                this.write("<a:solidFill>\n");
                this.write("<a:srgbClr val=\"");
                this.write(shape.getFontColor());
                this.write("\"/>\n");
                this.write("</a:solidFill>\n");
                this.write("<a:latin typeface=\"굴림\" pitchFamily=\"50\" charset=\"-127\"/><a:ea typeface=\"굴림\" pitchFamily=\"50\" charset=\"-127\"/>\n");
                this.write("</a:endParaRPr></a:p>\n");
            }
            else {

                // One paragraph per annotation, in list order; each Annotation gives the paragraph
                // alignment through getLayer(), with the same value mapping as the shape
                // alignment, and gives its runs through getHyperlinks().
                for (int k = 0; k < shape.getAnnotations().size(); k++) {
                    // Entries are cast to Annotation, so any other element type fails with
                    // ClassCastException.
                    Annotation paragraph = (Annotation) shape.getAnnotations().get(k);
                    this.write("<a:p>");
                    //문단 정렬
                    if (paragraph.getLayer() == 0)
                        this.write("<a:pPr algn=\"ctr\">");
                    else if (paragraph.getLayer() == 2)
                        this.write("<a:pPr algn=\"r\">");
                    else if (paragraph.getLayer() == 1)
                        this.write("<a:pPr algn=\"l\">");
                    else if (paragraph.getLayer() == 4)
                        this.write("<a:pPr algn=\"just\">");
                    else
                        this.write("<a:pPr algn=\"ctr\">");

                    // Line spacing is switched on by the paragraph's getAlpha() but takes its
                    // value from the shape's getLineSpacing(); spacing 14 gives spcPts 1400, that
                    // is 14 pt.
                    if (paragraph.getAlpha() > 0) {
                        this.write("<a:lnSpc><a:spcPts val=\"");
                        this.write(NumberUtil.intToString(shape.getLineSpacing() * 100));
                        this.write("\" /></a:lnSpc>");
                    }

                    // pPr was opened without self-closing so that the optional lnSpc could sit
                    // inside it; this write closes it.
                    this.write("</a:pPr>\n");
                    //문단 안의 조각
                    ObjectList hyperLinks = paragraph.getHyperlinks();
                    // Each hyperlink is one styled piece of the paragraph; its address holds the
                    // visible text, which is split into runs below.
                    for (int i = 0; i < hyperLinks.size(); i++) {
                        Hyperlink link = (Hyperlink) hyperLinks.get(i);
                        int index = 0;
                        ObjectList tokens = new ObjectList(String.class);
                        // A null address throws NullPointerException at indexOf below; an empty
                        // one contains no space and becomes a single empty run.
                        String content = link.getAddress();
                        //공백이 있는 문자열은 나누어 저장한다
                        if (content.indexOf(" ") != -1) {
                            // A cut is made after position l when l is the last index or when
                            // ExportUtil.isSpace differs between l and l + 1; testing for the end
                            // first keeps charAt(l + 1) in range. For "ab  c" the cuts fall at 1,
                            // 3 and 4, giving "ab", "  " and "c".
                            for (int l = 0; l < content.length(); l++) {
                                //문자열의 끝이거나 공백 여부가 바뀌는 곳에서 나누어준다
                                if (l == content.length() - 1 || ExportUtil.isSpace(content.charAt(l)) != ExportUtil.isSpace(content.charAt(l + 1))) {
                                    // The count l - index + 1 covers the span from index through
                                    // l, and index then moves past it, so the tokens join back
                                    // into the full address.
                                    tokens.add(OZ.safeSubstring(content, index, l - index + 1));
                                    index = l + 1;
                                }
                            }
                        }
                        //모두 문자
                        else {
                            // Only a plain space character starts splitting; without one, the
                            // whole address becomes a single run.
                            tokens.add(content);
                        }

                        // Every token becomes its own run with the same formatting from the
                        // hyperlink, so runs of spaces end up separate from the words.
                        for (int j = 0; j < tokens.count(); j++) {
                            String token = (String) tokens.get(j);
                            this.write("<a:r><a:rPr lang=\"en-US\" altLang=\"ko-KR\" sz=\"");
                            // Font size in hundredths of a point: size 12 gives sz 1200.
                            this.write(NumberUtil.intToString(link.getFontSize() * 100));
                            this.write("\"");
                            //진하게
                            if (link.isBold())
                                this.write(" b=\"1\"");
                            //기울기
                            if (link.isItalic())
                                this.write(" i=\"1\"");
                            //밑줄
                            if (link.isUnderline())
                                this.write(" u=\"sng\"");
                            //취소선
                            if (link.isStrikeout())
                                this.write(" strike=\"sngStrike\"");
                            //위 첨자
                            if (link.isSuperscript())
                                this.write(" baseline=\"30000\"");
                            //아래 첨자
                            if (link.isSubscript())
                                this.write(" baseline=\"-25000\"");

                            // The run property start tag closes here, after all the optional
                            // attributes; baseline 30000 and -25000 mean 30% up and 25% down in
                            // thousandths of a percent.
                            this.write(">\n");
                            this.write("<a:solidFill>");
                            this.write("<a:srgbClr val=\"");
                            this.write(link.getFontColor());
                            this.write("\"/>\n");
                            this.write("</a:solidFill>\n");
                            // The same font name is written for both the latin and the east-asian
                            // slots, so one face serves both scripts.
                            this.write("<a:latin typeface=\"");
                            this.write(link.getFontName());
                            this.write("\" pitchFamily=\"50\" charset=\"-127\" />\n");
                            this.write("<a:ea typeface=\"");
                            this.write(link.getFontName());
                            this.write("\" pitchFamily=\"50\" charset=\"-127\" />\n");
                            this.write("</a:rPr><a:t>");
                            // The token is written as is between the a:t tags.
                            this.write(token);
                            this.write("</a:t>");
                            this.write("</a:r>");
                        }
                    }
                    // Closes the paragraph after all its hyperlink runs; an annotation without
                    // hyperlinks yields a paragraph holding only pPr.
                    this.write("</a:p>");
                }
            }
        }
        else {
            // Tags branch: one paragraph per tag string, each holding a single run whose style
            // comes entirely from the shape.
            for (int cursor = 0; cursor < tags.size(); cursor++) {
                this.write("<a:p>\n");
                //문단 정렬
                if (shape.getVerticalAlignment() == 0)
                    this.write("<a:pPr algn=\"ctr\">");
                else if (shape.getVerticalAlignment() == 2)
                    this.write("<a:pPr algn=\"r\">");
                else if (shape.getVerticalAlignment() == 1)
                    this.write("<a:pPr algn=\"l\">");
                else if (shape.getVerticalAlignment() == 4)
                    this.write("<a:pPr algn=\"just\">");
                else
                    this.write("<a:pPr algn=\"ctr\">");

                // Here spacing is written only when the shape's own getLineSpacing() is positive;
                // 12 gives spcPts 1200.
                if (shape.getLineSpacing() > 0) {
                    this.write("<a:lnSpc><a:spcPts val=\"");
                    this.write(NumberUtil.intToString(shape.getLineSpacing() * 100));
                    this.write("\" /></a:lnSpc>");
                }

                this.write("</a:pPr>");

                this.write("<a:r>\n");
                this.write("<a:rPr lang=\"en-US\" altLang=\"ko-KR\" sz=\"");
                // For example a font size of 10 gives sz 1000.
                this.write(NumberUtil.intToString(shape.getFontSize() * 100));
                // The run flags come from the shape: isShadow() writes bold, isItalic() italic,
                // isSuperscript() underline and isSubscript() strike, as the labels below show.
                this.write("\"");
                //진하게
                if (shape.isShadow())
                    this.write(" b = \"1\"");
                //기울기
                if (shape.isItalic())
                    this.write(" i = \"1\"");
                //밑줄
                if (shape.isSuperscript())
                    this.write(" u = \"sng\"");
                //취소선
                if (shape.isSubscript())
                    this.write(" strike = \"sngStrike\"");

                this.write(">\n");
                this.write("<a:solidFill>\n");
                this.write("<a:srgbClr val=\"");
                this.write(shape.getFontColor());
                this.write("\"/>\n");
                this.write("</a:solidFill>\n");
                this.write("<a:latin typeface=\"");
                this.write(shape.getFontName());
                this.write("\" pitchFamily=\"50\" charset=\"-127\"/><a:ea typeface=\"");
                this.write(shape.getFontName());
                this.write("\" pitchFamily=\"50\" charset=\"-127\"/>\n");
                this.write("</a:rPr>\n");
                this.write("<a:t>");
                // Tag entries are cast to String and written as the run text.
                this.write((String) tags.get(cursor));
                this.write("</a:t>\n");
                this.write("</a:r>\n");
                this.write("</a:p>\n");
            }
        }
        // The list obtained from shape.getTags() is cleared once written, on every path, including
        // when it was already empty.
        tags.clear();
        this.write("</p:txBody>\n");
        this.write("</p:sp>\n");

        // The borders are written as extra p:sp siblings after the text box closes, each a line
        // preset with zero width or zero height, in the order top, bottom, left and right width.
        if (checkDraw) {
            //왼쪽 세로선
            if (shape.getBorderTopWidth() > 0) {
                // Written when the top width is positive: a vertical line at (offsetX, offsetY)
                // with cx 0 and the shape's height, styled from the note (compound), the top color
                // and the text (dash); its position comes from the offsets alone.
                this.write("<p:sp xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"><p:nvSpPr><p:cNvPr id=\"3\" name=\"Line -1021\" /><p:cNvSpPr>");
                this.write("<a:spLocks noChangeShapeType=\"1\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("</p:cNvSpPr><p:nvPr /></p:nvSpPr><p:spPr bwMode=\"auto\"><a:xfrm xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">\n");
                this.write("<a:off x=\"");
                // For example offsetX 10 gives x = 10 * 12700 = 127000 EMU.
                this.write(NumberUtil.doubleToIntString(shape.getOffsetX() * 12700.0));
                this.write("\" y=\"");
                this.write(NumberUtil.doubleToIntString(shape.getOffsetY() * 12700.0));
                this.write("\" /><a:ext cx=\"0\" cy=\"");
                this.write(NumberUtil.doubleToIntString(shape.getHeight() * 12700.0));
                this.write("\" />");
                this.write("</a:xfrm><a:prstGeom prst=\"line\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:avLst /></a:prstGeom>\n");
                this.write("<a:noFill xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("<a:ln w=\"");
                this.write(NumberUtil.doubleToIntString(shape.getBorderTopWidth() * 12700.0));
                this.write("\"");
                // Same fallback as the outline branch: a null or empty string writes no cmpd
                // attribute, and the dash falls back to solid below.
                if (!OZ.isNullOrEmpty(shape.getNote())) {
                    this.write(" cmpd=\"");
                    this.write(shape.getNote());
                    this.write("\">\n");
                }
                else {
                    this.write(">\n");
                }
                this.write("<a:solidFill>");
                this.write("<a:srgbClr val=\"");
                this.write(shape.getBorderTopColor());
                this.write("\" /></a:solidFill>");
                this.write("<a:prstDash val=\"");

                //테두리 형식
                if (OZ.isNullOrEmpty(shape.getText())) {
                    this.write("solid");
                }
                else {
                    this.write(shape.getText());
                }

                this.write("\" />\n");
                // Line joins are round here, while the box outline above uses a miter limit.
                this.write("<a:round /><a:headEnd /><a:tailEnd /></a:ln>\n");
                this.write("<a:effectLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /><a:extLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
                this.write("<a:ext uri=\"{909E8E84-426E-40DD-AFC4-6F175D3DCCD1}\">\n");
                this.write("<a14:hiddenFill xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\"><a:noFill /></a14:hiddenFill></a:ext><a:ext uri=\"{AF507438-7753-43E0-B8FC-AC1667EBCBE1}\">\n");
                this.write("<a14:hiddenEffects xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\"><a:effectLst><a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"ctr\" rotWithShape=\"0\">\n");
                // Each line shape carries an empty text body holding one empty paragraph, and
                // declares the a namespace inline on each element.
                this.write("<a:schemeClr val=\"bg2\" /></a:outerShdw></a:effectLst></a14:hiddenEffects></a:ext></a:extLst></p:spPr><p:txBody><a:bodyPr xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("<a:lstStyle xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /><a:p xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
                this.write("<a:endParaRPr lang=\"ko-KR\" altLang=\"en-US\" /></a:p></p:txBody></p:sp>\n");
            }

            //위쪽 가로선
            if (shape.getBorderBottomWidth() > 0) {
                // Written when the bottom width is positive: a horizontal line at (offsetX,
                // offsetY) spanning the width, styled from the caption (compound), the right color
                // and the name (dash).
                this.write("<p:sp xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"><p:nvSpPr><p:cNvPr id=\"3\" name=\"Line -1021\" /><p:cNvSpPr>");
                this.write("<a:spLocks noChangeShapeType=\"1\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("</p:cNvSpPr><p:nvPr /></p:nvSpPr><p:spPr bwMode=\"auto\"><a:xfrm xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">\n");
                this.write("<a:off x=\"");
                this.write(NumberUtil.doubleToIntString(shape.getOffsetX() * 12700.0));
                this.write("\" y=\"");
                this.write(NumberUtil.doubleToIntString(shape.getOffsetY() * 12700.0));
                this.write("\" /><a:ext cx=\"");
                this.write(NumberUtil.doubleToIntString(shape.getWidth() * 12700.0));
                this.write("\" cy=\"");
                // cy is zero, which makes the line horizontal.
                this.write(NumberUtil.intToString(0));
                this.write("\" />");
                this.write("</a:xfrm><a:prstGeom prst=\"line\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:avLst /></a:prstGeom>\n");
                this.write("<a:noFill xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("<a:ln w=\"");
                this.write(NumberUtil.doubleToIntString(shape.getBorderBottomWidth() * 12700.0));
                this.write("\"");
                if (!OZ.isNullOrEmpty(shape.getCaption())) {
                    this.write(" cmpd=\"");
                    this.write(shape.getCaption());
                    this.write("\">\n");
                }
                else {
                    this.write(">\n");
                }
                this.write("<a:solidFill>");
                this.write("<a:srgbClr val=\"");
                this.write(shape.getBorderRightColor());
                this.write("\" /></a:solidFill>");
                this.write("<a:prstDash val=\"");

                //테두리 형식
                if (OZ.isNullOrEmpty(shape.getName())) {
                    this.write("solid");
                }
                else {
                    this.write(shape.getName());
                }

                this.write("\" />\n");
                this.write("<a:round /><a:headEnd /><a:tailEnd /></a:ln>\n");
                this.write("<a:effectLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /><a:extLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
                this.write("<a:ext uri=\"{909E8E84-426E-40DD-AFC4-6F175D3DCCD1}\">\n");
                this.write("<a14:hiddenFill xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\"><a:noFill /></a14:hiddenFill></a:ext><a:ext uri=\"{AF507438-7753-43E0-B8FC-AC1667EBCBE1}\">\n");
                this.write("<a14:hiddenEffects xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\"><a:effectLst><a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"ctr\" rotWithShape=\"0\">\n");
                this.write("<a:schemeClr val=\"bg2\" /></a:outerShdw></a:effectLst></a14:hiddenEffects></a:ext></a:extLst></p:spPr><p:txBody><a:bodyPr xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("<a:lstStyle xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /><a:p xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
                this.write("<a:endParaRPr lang=\"ko-KR\" altLang=\"en-US\" /></a:p></p:txBody></p:sp>\n");
            }

            //오른쪽 세로선
            if (shape.getBorderLeftWidth() > 0) {
                // Written when the left width is positive: a vertical line at offsetX + width
                // running the full height, styled from the comment (compound), the left color and
                // the tooltip (dash).
                this.write("<p:sp xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"><p:nvSpPr><p:cNvPr id=\"3\" name=\"Line -1021\" /><p:cNvSpPr>");
                this.write("<a:spLocks noChangeShapeType=\"1\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("</p:cNvSpPr><p:nvPr /></p:nvSpPr><p:spPr bwMode=\"auto\"><a:xfrm xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">\n");
                this.write("<a:off x=\"");
                // For example offsetX 10 and width 100 give x = 110 * 12700 = 1397000.
                this.write(NumberUtil.doubleToIntString((shape.getOffsetX() + shape.getWidth()) * 12700.0));
                this.write("\" y=\"");
                this.write(NumberUtil.doubleToIntString(shape.getOffsetY() * 12700.0));
                this.write("\" /><a:ext cx=\"");
                this.write(NumberUtil.intToString(0));
                this.write("\" cy=\"");
                this.write(NumberUtil.doubleToIntString(shape.getHeight() * 12700.0));
                this.write("\" />");
                this.write("</a:xfrm><a:prstGeom prst=\"line\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:avLst /></a:prstGeom>\n");
                this.write("<a:noFill xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("<a:ln w=\"");
                this.write(NumberUtil.doubleToIntString(shape.getBorderLeftWidth() * 12700.0));
                this.write("\"");
                if (!OZ.isNullOrEmpty(shape.getComment())) {
                    this.write(" cmpd=\"");
                    this.write(shape.getComment());
                    this.write("\">\n");
                }
                else {
                    this.write(">\n");
                }
                this.write("<a:solidFill>");
                this.write("<a:srgbClr val=\"");
                this.write(shape.getBorderLeftColor());
                this.write("\" /></a:solidFill>");
                this.write("<a:prstDash val=\"");

                //테두리 형식
                if (OZ.isNullOrEmpty(shape.getTooltip())) {
                    this.write("solid");
                }
                else {
                    this.write(shape.getTooltip());
                }

                this.write("\" />\n");
                this.write("<a:round /><a:headEnd /><a:tailEnd /></a:ln>\n");
                this.write("<a:effectLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /><a:extLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
                this.write("<a:ext uri=\"{909E8E84-426E-40DD-AFC4-6F175D3DCCD1}\">\n");
                this.write("<a14:hiddenFill xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\"><a:noFill /></a14:hiddenFill></a:ext><a:ext uri=\"{AF507438-7753-43E0-B8FC-AC1667EBCBE1}\">\n");
                this.write("<a14:hiddenEffects xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\"><a:effectLst><a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"ctr\" rotWithShape=\"0\">\n");
                this.write("<a:schemeClr val=\"bg2\" /></a:outerShdw></a:effectLst></a14:hiddenEffects></a:ext></a:extLst></p:spPr><p:txBody><a:bodyPr xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("<a:lstStyle xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /><a:p xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
                this.write("<a:endParaRPr lang=\"ko-KR\" altLang=\"en-US\" /></a:p></p:txBody></p:sp>\n");
            }

            //아래쪽 가로선
            if (shape.getBorderRightWidth() > 0) {
                // Written when the right width is positive: a horizontal line at offsetY + height
                // across the width, styled from the footer (compound), the bottom color and the
                // title (dash).
                this.write("<p:sp xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"><p:nvSpPr><p:cNvPr id=\"3\" name=\"Line -1021\" /><p:cNvSpPr>");
                this.write("<a:spLocks noChangeShapeType=\"1\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("</p:cNvSpPr><p:nvPr /></p:nvSpPr><p:spPr bwMode=\"auto\"><a:xfrm xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">\n");
                this.write("<a:off x=\"");
                this.write(NumberUtil.doubleToIntString(shape.getOffsetX() * 12700.0));
                this.write("\" y=\"");
                // For example offsetY 5 and height 20 give y = 25 * 12700 = 317500.
                this.write(NumberUtil.doubleToIntString((shape.getOffsetY() + shape.getHeight()) * 12700.0));
                this.write("\" /><a:ext cx=\"");
                this.write(NumberUtil.doubleToIntString(shape.getWidth() * 12700.0));
                this.write("\" cy=\"");
                this.write(NumberUtil.intToString(0));
                this.write("\" />");
                this.write("</a:xfrm><a:prstGeom prst=\"line\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\"><a:avLst /></a:prstGeom>\n");
                this.write("<a:noFill xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("<a:ln w=\"");
                this.write(NumberUtil.doubleToIntString(shape.getBorderRightWidth() * 12700.0));
                this.write("\"");
                if (!OZ.isNullOrEmpty(shape.getFooter())) {
                    this.write(" cmpd=\"");
                    this.write(shape.getFooter());
                    this.write("\">\n");
                }
                else {
                    this.write(">\n");
                }
                this.write("<a:solidFill>");
                this.write("<a:srgbClr val=\"");
                this.write(shape.getBorderBottomColor());
                this.write("\" /></a:solidFill>");
                this.write("<a:prstDash val=\"");

                //테두리 형식
                if (OZ.isNullOrEmpty(shape.getTitle())) {
                    this.write("solid");
                }
                else {
                    this.write(shape.getTitle());
                }

                this.write("\" />\n");
                this.write("<a:round /><a:headEnd /><a:tailEnd /></a:ln>\n");
                this.write("<a:effectLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /><a:extLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
                this.write("<a:ext uri=\"{909E8E84-426E-40DD-AFC4-6F175D3DCCD1}\">\n");
                this.write("<a14:hiddenFill xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\"><a:noFill /></a14:hiddenFill></a:ext><a:ext uri=\"{AF507438-7753-43E0-B8FC-AC1667EBCBE1}\">\n");
                this.write("<a14:hiddenEffects xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\"><a:effectLst><a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"ctr\" rotWithShape=\"0\">\n");
                this.write("<a:schemeClr val=\"bg2\" /></a:outerShdw></a:effectLst></a14:hiddenEffects></a:ext></a:extLst></p:spPr><p:txBody><a:bodyPr xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" />\n");
                this.write("<a:lstStyle xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" /><a:p xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">");
                this.write("<a:endParaRPr lang=\"ko-KR\" altLang=\"en-US\" /></a:p></p:txBody></p:sp>\n");
            }
        }
    }
}
