package oz.export.docx.writer;

import java.util.concurrent.atomic.AtomicInteger;

import oz.export.PartWriter;
import oz.export.stream.BaseStream;

/**
 * Base of the writers for the parts and drawing elements of a docx package. A writer draws one
 * element; its drawing id (the wp:docPr id and name number) is taken from a shared counter on
 * first use, so ids stay unique across the document.
 */
public class DrawingWriter extends PartWriter {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private int drawingId;

    public DrawingWriter(BaseStream stream) {
        super(stream);
    }

    protected int getDrawingId() {
        if (drawingId == 0) {
            drawingId = NEXT_ID.getAndIncrement();
        }
        return drawingId;
    }

    /** Escapes text for XML content and attribute values. */
    protected static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: if (c >= 0x20 || c == '\t') sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Opens a page-anchored wp:anchor drawing; values in EMU, name is the docPr name prefix. */
    protected void beginAnchor(int x, int y, int cx, int cy, int z, String name) {
        write("<w:drawing><wp:anchor distT=\"0\" distB=\"0\" distL=\"0\" distR=\"0\" simplePos=\"0\" relativeHeight=\""
                + Math.max(0, z) + "\" behindDoc=\"0\" locked=\"0\" layoutInCell=\"1\" allowOverlap=\"1\">");
        write("<wp:simplePos x=\"0\" y=\"0\"/><wp:positionH relativeFrom=\"page\"><wp:posOffset>" + x
                + "</wp:posOffset></wp:positionH><wp:positionV relativeFrom=\"page\"><wp:posOffset>" + y
                + "</wp:posOffset></wp:positionV>");
        write("<wp:extent cx=\"" + Math.max(0, cx) + "\" cy=\"" + Math.max(0, cy) + "\"/><wp:effectExtent l=\"0\" t=\"0\" r=\"0\" b=\"0\"/><wp:wrapNone/>");
        write("<wp:docPr id=\"" + getDrawingId() + "\" name=\"" + name + " " + getDrawingId() + "\"/><wp:cNvGraphicFramePr/>");
    }

    protected void endAnchor() {
        write("</wp:anchor></w:drawing>");
    }

    /** a:ln with a solid colour, or no line when width is 0. */
    protected void writeLine(int width, String color, boolean dashed) {
        if (width <= 0) {
            write("<a:ln><a:noFill/></a:ln>");
            return;
        }
        write("<a:ln w=\"" + width + "\"><a:solidFill><a:srgbClr val=\"" + color(color) + "\"/></a:solidFill>");
        if (dashed) {
            write("<a:prstDash val=\"dash\"/>");
        }
        write("</a:ln>");
    }

    /** Colour without leading '#', six hex digits. */
    protected static String color(String c) {
        if (c == null || c.length() == 0) {
            return "000000";
        }
        return c.charAt(0) == '#' ? c.substring(1) : c;
    }
}
