package oz.export.docx.writer;

import oz.export.elements.ImageElement;
import oz.export.stream.BaseStream;

/**
 * Writes an anchored picture whose relationship id is the image name (given by the relationship
 * pass). Position and size are in EMU; crops are fractions of the picture.
 */
public class PictureWriter extends DrawingWriter {
    public PictureWriter(BaseStream stream) {
        super(stream);
    }

    public void write(ImageElement img, int index) {
        int z = img.getZIndex() < 0 ? index : img.getZIndex();
        beginAnchor(img.getLeft(), img.getTop(), img.getImageWidth(), img.getImageHeight(), z, "Picture");
        write("<a:graphic xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\">"
                + "<a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/picture\"><pic:pic>"
                + "<pic:nvPicPr><pic:cNvPr id=\"" + getDrawingId() + "\" name=\"" + escape(img.getAltText()) + "\"/><pic:cNvPicPr/></pic:nvPicPr>"
                + "<pic:blipFill><a:blip r:embed=\"" + img.getName() + "\"/>");
        if (img.getCropLeft() != 0 || img.getCropTop() != 0 || img.getCropRight() != 0 || img.getCropBottom() != 0) {
            write("<a:srcRect l=\"" + (int) (img.getCropLeft() * 100000) + "\" t=\"" + (int) (img.getCropTop() * 100000)
                    + "\" r=\"" + (int) (img.getCropRight() * 100000) + "\" b=\"" + (int) (img.getCropBottom() * 100000) + "\"/>");
        }
        write("<a:stretch><a:fillRect/></a:stretch></pic:blipFill><pic:spPr><a:xfrm");
        if (img.getRotation() != 0) {
            write(" rot=\"" + img.getRotation() * 60000 + "\"");
        }
        write("><a:off x=\"0\" y=\"0\"/><a:ext cx=\"" + img.getImageWidth() + "\" cy=\"" + img.getImageHeight()
                + "\"/></a:xfrm><a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom>");
        writeLine((int) (img.getBorderWidth() * 12700), img.getBorderColor(), false);
        write("</pic:spPr></pic:pic></a:graphicData></a:graphic>");
        endAnchor();
    }

    /** Ends the current run and starts a new one in the same paragraph. */
    public void close() {
        write("</w:r><w:r>");
    }
}
