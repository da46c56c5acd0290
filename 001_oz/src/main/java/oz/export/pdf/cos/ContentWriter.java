package oz.export.pdf.cos;

import oz.export.pdf.PdfUtil;
import oz.export.stream.BaseStream;

/**
 * Appends content-stream operators to a page's content buffer.
 */
public class ContentWriter {
    private final BaseStream out;

    public ContentWriter(BaseStream out) {
        this.out = out;
    }

    public void write(String text) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        out.write(bytes, 0, bytes.length);
    }

    public void writeNumber(double value) {
        write(PdfUtil.doubleToString(value));
    }

    /**
     * Paints the named XObject into the rectangle x, y, width, height (PDF units, origin at the
     * bottom left), keeping the graphics state around it: "q w 0 0 h x y cm /Name Do Q".
     */
    public void drawXObject(String name, double x, double y, double width, double height) {
        write("\nq\n");
        writeNumber(width);
        write(" 0 0 ");
        writeNumber(height);
        write(" ");
        writeNumber(x);
        write(" ");
        writeNumber(y);
        write(" cm\n/");
        write(PdfUtil.escapeName(name));
        write(" Do\nQ\n");
    }
}
