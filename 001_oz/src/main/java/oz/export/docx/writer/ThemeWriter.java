package oz.export.docx.writer;

import oz.export.stream.BaseStream;

/**
 * Writes word/theme/theme1.xml: the Office colour, font and format schemes the default styles
 * refer to through their theme fonts.
 */
public class ThemeWriter extends DrawingWriter {
    public ThemeWriter(BaseStream stream) {
        super(stream);
    }

    private void srgb(String name, String value) {
        write("<a:" + name + "><a:srgbClr val=\"" + value + "\"/></a:" + name + ">");
    }

    public void write() {
        write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        write("<a:theme xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" name=\"Office Theme\"><a:themeElements>");
        write("<a:clrScheme name=\"Office\">");
        write("<a:dk1><a:sysClr val=\"windowText\" lastClr=\"000000\"/></a:dk1>");
        write("<a:lt1><a:sysClr val=\"window\" lastClr=\"FFFFFF\"/></a:lt1>");
        srgb("dk2", "44546A");
        srgb("lt2", "E7E6E6");
        srgb("accent1", "4472C4");
        srgb("accent2", "ED7D31");
        srgb("accent3", "A5A5A5");
        srgb("accent4", "FFC000");
        srgb("accent5", "5B9BD5");
        srgb("accent6", "70AD47");
        srgb("hlink", "0563C1");
        srgb("folHlink", "954F72");
        write("</a:clrScheme>");
        write("<a:fontScheme name=\"Office\">");
        write("<a:majorFont><a:latin typeface=\"Calibri Light\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/><a:font script=\"Hang\" typeface=\"Malgun Gothic\"/></a:majorFont>");
        write("<a:minorFont><a:latin typeface=\"Calibri\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/><a:font script=\"Hang\" typeface=\"Malgun Gothic\"/></a:minorFont>");
        write("</a:fontScheme>");
        write("<a:fmtScheme name=\"Office\"><a:fillStyleLst>");
        for (int i = 0; i < 3; i++) {
            write("<a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>");
        }
        write("</a:fillStyleLst><a:lnStyleLst>");
        String[] widths = { "6350", "12700", "19050" };
        for (int i = 0; i < 3; i++) {
            write("<a:ln w=\"" + widths[i] + "\" cap=\"flat\" cmpd=\"sng\" algn=\"ctr\"><a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill><a:prstDash val=\"solid\"/><a:miter lim=\"800000\"/></a:ln>");
        }
        write("</a:lnStyleLst><a:effectStyleLst>");
        for (int i = 0; i < 3; i++) {
            write("<a:effectStyle><a:effectLst/></a:effectStyle>");
        }
        write("</a:effectStyleLst><a:bgFillStyleLst>");
        for (int i = 0; i < 3; i++) {
            write("<a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>");
        }
        write("</a:bgFillStyleLst></a:fmtScheme>");
        write("</a:themeElements><a:objectDefaults/><a:extraClrSchemeLst/></a:theme>");
    }
}
