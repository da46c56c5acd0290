package oz.export.pdf;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import oz.b.font.Translations;
import oz.client.canvas.PageRenderer;
import oz.viewer.controller.ReportController;

/**
 * The canvas reports are drawn on for a PDF export: the Java2D page renderer drawing through a
 * PdfGraphics2D into the pages of a PdfCanvas, so shapes, text and pictures are written as PDF
 * vector content. Page coordinates are points from the top left corner.
 */
public class PdfGraphics extends PageRenderer {

    private final PdfCanvas pdf;
    private final PdfGraphics2D device;
    private final String path;
    private final int pdfMode;
    private final ReportController context;
    private Translations fontMapper;
    private Object fontCache;
    private Object fontTable;
    private Object charsetInfo;
    private final boolean embedFonts;
    private final boolean screenReader;
    private final int zoomPercent;
    private final int imageQuality;

    private boolean boxRecording;
    private boolean autoBookmark;
    private boolean tagged;
    private boolean linkAnnotations = true;
    private int imageMode = 3;
    private boolean firstPage = true;
    private boolean pageOpen;
    private boolean strict;

    /**
     * @param fontMapper   font name translations of the report
     * @param path         the file written
     * @param pdfMode      2 printing, 3 export, 4 server export
     * @param pdfLib       the PDF writer (a PdfCanvas)
     * @param context      the report controller
     * @param fontCache    the report's font cache
     * @param fontTable    the report's font table
     * @param charsetInfo  the report's charset information
     * @param embedFonts   whether fonts for non-Western text are embedded
     * @param screenReader whether the document is marked for screen readers
     * @param zoomPercent  the view's zoom
     * @param imageQuality JPEG quality of pictures, 1 to 100
     */
    public PdfGraphics(Translations fontMapper, String path, int pdfMode, PdfWriter pdfLib, ReportController context, Object fontCache,
            Object fontTable, Object charsetInfo, boolean embedFonts, boolean screenReader, int zoomPercent, int imageQuality) {
        this(new PdfGraphics2D((PdfCanvas) pdfLib), fontMapper, path, pdfMode, context, fontCache, fontTable, charsetInfo, embedFonts,
                screenReader, zoomPercent, imageQuality);
    }

    private PdfGraphics(PdfGraphics2D device, Translations fontMapper, String path, int pdfMode, ReportController context, Object fontCache,
            Object fontTable, Object charsetInfo, boolean embedFonts, boolean screenReader, int zoomPercent, int imageQuality) {
        super(device, fontMapper, pdfMode == 2, 0, 0, 0, 72, 1.0, null, 3);
        this.device = device;
        this.pdf = device.getCanvas();
        this.path = path;
        this.pdfMode = pdfMode;
        this.context = context;
        this.fontMapper = fontMapper;
        this.fontCache = fontCache;
        this.fontTable = fontTable;
        this.charsetInfo = charsetInfo;
        this.embedFonts = embedFonts;
        this.screenReader = screenReader;
        this.zoomPercent = zoomPercent;
        this.imageQuality = imageQuality;
        setExporting(true);
    }

    public PdfCanvas getPdfCanvas() {
        return pdf;
    }

    public String getPath() {
        return path;
    }

    public int getPdfMode() {
        return pdfMode;
    }

    // ---- settings ----

    public void setBoxRecording(boolean value) { boxRecording = value; }
    public boolean isBoxRecording() { return boxRecording; }
    public void setAutoBookmark(boolean value) { autoBookmark = value; }
    public boolean isAutoBookmark() { return autoBookmark; }
    public void setTagged(boolean value) { tagged = value; }
    public boolean isTagged() { return tagged; }
    public void setLinkAnnotations(boolean value) { linkAnnotations = value; }
    public void setImageMode(int mode) { imageMode = mode; }
    @Override
    public int getImageMode() { return imageMode; }
    public void setFirstPage(boolean value) { firstPage = value; }
    public boolean isFirstPage() { return firstPage; }
    /** True when drawing errors are to stop the export. */
    public boolean isStrict() { return strict; }
    public void setStrict(boolean value) { strict = value; }

    /** The fonts of the report whose page is drawn next. */
    public void setFontContext(Translations fontMapper, Object fontCache, Object fontTable, Object charsetInfo) {
        this.fontMapper = fontMapper;
        this.fontCache = fontCache;
        this.fontTable = fontTable;
        this.charsetInfo = charsetInfo;
    }

    // ---- pages ----

    /**
     * Starts a page of the given size in points; style is the report's page style (not needed by
     * the writer).
     */
    public void beginPage(double width, double height, Object style) {
        if (pageOpen) {
            endPage();
        }
        pdf.beginPage(width, height);
        device.pageStarted();
        device.setClip(null);
        pageOpen = true;
    }

    public void endPage() {
        if (!pageOpen) {
            return;
        }
        device.pageEnding();
        pdf.flushPage();
        pageOpen = false;
        firstPage = false;
    }

    public boolean isPageOpen() {
        return pageOpen;
    }

    // ---- coordinates ----

    /** A page x coordinate in points on the PDF page (the same units). */
    public double toDeviceX(double x) {
        return device.getTransform().transform(new java.awt.geom.Point2D.Double(x, 0), null).getX();
    }

    public double toDeviceY(double y) {
        return device.getTransform().transform(new java.awt.geom.Point2D.Double(0, y), null).getY();
    }

    // ---- drawing the exporter asks for directly ----

    /** Draws a picture into the box. */
    public void drawImage(BufferedImage image, double x, double y, double w, double h) {
        if (image == null || !pageOpen) {
            return;
        }
        device.drawImage(image, new java.awt.geom.AffineTransform(w / image.getWidth(), 0, 0, h / image.getHeight(), x, y), null);
    }

    /**
     * Fills the box from x1, y1 to x2, y2 with the colour at the given alpha (0 to 255); the
     * three factors scale the box's size from its corner.
     */
    public void drawMarker(double x1, double y1, double x2, double y2, double scaleX, double scaleY, double lineWidth, int color, int alpha) {
        if (!pageOpen) {
            return;
        }
        Color saved = device.getColor();
        device.setColor(new Color((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, Math.max(0, Math.min(255, alpha))));
        device.fill(new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) * scaleX, Math.abs(y2 - y1) * scaleY));
        device.setColor(saved);
    }

    /** A link from the box (corner to corner) to a page (index) at a top offset. */
    public void addGoToLink(int x1, int y1, int x2, int y2, int pageIndex, int top) {
        if (linkAnnotations && pageOpen) {
            pdf.addGoToLink((int) toDeviceX(x1), (int) toDeviceY(y1), (int) toDeviceX(x2), (int) toDeviceY(y2), pageIndex, top);
        }
    }

    /** A link from the box (corner to corner) to a web address. */
    public void addUrlLink(int x1, int y1, int x2, int y2, String url) {
        if (linkAnnotations && pageOpen) {
            pdf.addUrlLink((int) toDeviceX(x1), (int) toDeviceY(y1), (int) toDeviceX(x2), (int) toDeviceY(y2), url);
        }
    }

    @Override
    public void dispose() {
        endPage();
        super.dispose();
    }
}
