package oz.client.canvas;

import java.awt.image.BufferedImage;

import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.core.ObjectList;

/**
 * Records what one cell draws: a page renderer drawing, in page coordinates, onto a picture of
 * the cell's box, with the fonts and scale of the canvas it stands in for.
 */
public class ExportCanvas extends PageRenderer implements PagedCanvas {
    private final BufferedImage image;
    private final ReportPage page;

    public ExportCanvas(BaseCanvas dc, ReportPage page, CellShape cell) {
        this(dc, page, cell, new BufferedImage(Math.max(1, (int) Math.ceil(cell.getWidth())),
                Math.max(1, (int) Math.ceil(cell.getHeight())), BufferedImage.TYPE_INT_ARGB));
    }

    private ExportCanvas(BaseCanvas dc, ReportPage page, CellShape cell, BufferedImage image) {
        super(image.createGraphics(), dc.translator, false, dc.fontKind, dc.getFlags(), (int) dc.scale);
        this.image = image;
        this.page = page;
        translate(-cell.getLeft(), -cell.getTop());
    }

    public ReportPage getPage() {
        return page;
    }

    /** The drawing recorded so far, as one picture of the cell. */
    public ObjectList getElements() {
        ObjectList list = new ObjectList(BufferedImage.class);
        list.add(image);
        return list;
    }
}
