package oz.export.document;

import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBase;
import app.client.shape.ShapeComponent;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.Spacing;
import oz.export.elements.DefaultTextStyle;
import oz.export.elements.ElementRegistry;
import oz.export.elements.EntryGroup;
import oz.export.elements.Frame;
import oz.export.elements.ImageElement;
import oz.export.hwpml.Counters;
import oz.export.hwpml.IdTable;
import oz.export.hwpml.ShapeExporter2;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.DocxSettings;

/**
 * Turns the printable shapes of one report page into docx elements of the writer's current
 * registry: cells with text, fill or border become text frames, every other shape a picture
 * rendered at 96 dpi. Page coordinates are points; elements take EMU (1 pt = 12700).
 * In duplex documents the shapes above the top margin and below the bottom margin are page
 * furniture: drawPageNumbers writes them to the header/footer parts (first page: slots 3/4,
 * second page: slots 1/2) and the body leaves them out.
 */
public class DocxPageExporter {
    private static final int EMU = 12700;
    private static final int IMAGE_DPI = 96;

    private final DocumentExporter writer;
    private final ReportPage page;
    private final DocxSettings settings;
    private final Counters counters;
    private final boolean isFirst;
    private final boolean redraw;
    private final double offsetX;
    private final double offsetY;
    private final ObjectList body = new ObjectList(ShapeComponent.class);
    private final ObjectList header = new ObjectList(ShapeComponent.class);
    private final ObjectList footer = new ObjectList(ShapeComponent.class);
    private double topMargin;
    private double bottomMargin;
    private boolean fitToWidth;

    public DocxPageExporter(DocumentExporter writer, ReportPage page, DocxSettings settings, ObjectList fileList, StringMap names,
            StringMap sharedStyles, StringMap sharedFonts, IdTable relations, Counters counters, ReportController viewerState,
            StringMap drawBuffer, StringMap scratch, PageItem placement, boolean rotated, boolean continued, boolean isFirst,
            boolean isLast, int pageIndex, boolean redraw, double offsetX, double offsetY) {
        this.writer = writer;
        this.page = page;
        this.settings = settings;
        this.counters = counters;
        this.isFirst = isFirst;
        this.redraw = redraw;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.topMargin = page.getLayout().getMargins().top;
        this.bottomMargin = page.getLayout().getMargins().bottom;
    }

    /** Height of the header area (from the page top to the lowest header shape). */
    public double getTopMargin() {
        return this.topMargin;
    }

    /** Height of the footer area (from the highest footer shape to the page bottom). */
    public double getBottomMargin() {
        return this.bottomMargin;
    }

    public void setFitToWidth(boolean fit) {
        this.fitToWidth = fit;
    }

    /** Sorts the printable shapes into body, header and footer and measures the two areas. */
    public void collectShapes() {
        double marginTop = page.getLayout().getMargins().top;
        double marginBottom = page.getLayout().getMargins().bottom;
        double height = page.getLayout().getPositionCopy().height;
        ObjectList items = page.getItems();
        for (int i = 0; i < items.size(); i++) {
            ShapeComponent shape = (ShapeComponent) items.get(i);
            if (shape.isHidden() || shape.isNoPrint()) {
                continue;
            }
            if (shape.getTop() + shape.getHeight() <= marginTop) {
                header.add(shape);
                topMargin = Math.max(topMargin, shape.getTop() + shape.getHeight());
            } else if (shape.getTop() >= height - marginBottom) {
                footer.add(shape);
                bottomMargin = Math.max(bottomMargin, height - shape.getTop());
            } else {
                body.add(shape);
            }
        }
    }

    public void renderPage() {
        ElementRegistry registry = writer.getTable();
        addShapes(registry, body, 0);
        if (!settings.isDuplex()) {
            addShapes(registry, header, 0);
            addShapes(registry, footer, 0);
        }
    }

    /** Writes the page furniture of the first (or second duplex) page into header/footer parts. */
    public void drawPageNumbers() {
        ElementRegistry registry = writer.getTable();
        int headerSlot = isFirst ? 3 : 1;
        int footerSlot = isFirst ? 4 : 2;
        if (header.size() > 0) {
            addShapes(registry, header, headerSlot);
            registry.setSlotValues(headerSlot, header.size(), (int) (topMargin * 20));
        }
        if (footer.size() > 0) {
            addShapes(registry, footer, footerSlot);
            registry.setSlotValues(footerSlot, footer.size(), (int) (bottomMargin * 20));
        }
    }

    private void addShapes(ElementRegistry registry, ObjectList shapes, int category) {
        for (int i = 0; i < shapes.size(); i++) {
            ShapeComponent shape = (ShapeComponent) shapes.get(i);
            if (shape instanceof CellShape && ((CellShape) shape).getImage() == null) {
                addFrame(registry, (CellShape) shape, category);
            } else {
                addPicture(registry, shape, category);
            }
            counters.cells++;
        }
    }

    private void addFrame(ElementRegistry registry, CellShape cell, int category) {
        Frame frame = registry.addFrame();
        frame.setType(1);
        frame.setCategory(category);
        frame.setColumnIndex(emu(cell.getLeft()));
        frame.setRowIndex(emu(cell.getTop()));
        frame.setWidth(emu(cell.getWidth()));
        frame.setHeight(emu(cell.getHeight()));
        frame.setEnabled(!cell.isTransparent());
        frame.setBackgroundColor(hex(cell.getFillColor()));
        double border = width(cell.getTopBorder());
        frame.setVisible(border > 0);
        frame.setTopBorderWidth(border);
        frame.setTopBorderColor(hex(cell.getTopBorderColor()));
        frame.setMarginLeft(cell.getPaddingLeft());
        frame.setMarginTop(cell.getPaddingTop());
        frame.setMarginRight(cell.getPaddingRight());
        frame.setMarginBottom(cell.getPaddingBottom());
        frame.setLetterSpacing(cell.getCharacterSpacing());
        frame.setLineSpacing(cell.getLineSpacing());
        frame.setIndent(cell.getVerticalAlignment());
        frame.setRotation((int) cell.getRotation());
        String text = cell.getDisplayText();
        if (text == null) {
            return;
        }
        String[] lines = text.replace("\r\n", "\n").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            EntryGroup paragraph = frame.addParagraph();
            paragraph.setPosition(cell.getHorizontalAlignment());
            DefaultTextStyle run = paragraph.addEntry();
            run.setText(lines[i]);
            run.setFontName(cell.getFontName());
            run.setFontSize(cell.getFontSize());
            run.setTextColor(hex(cell.getTextColor()));
            run.setBold(cell.getFont().isBold());
            run.setItalic(cell.getFont().isItalic());
            run.setUnderline(cell.isEmphasis());
            run.setStrikethrough(cell.isSuperscript());
        }
    }

    private void addPicture(ElementRegistry registry, ShapeComponent shape, int category) {
        byte[] data = ShapeExporter2.renderBytes(shape, IMAGE_DPI, false, false, false);
        if (data == null || data.length == 0) {
            return;
        }
        ImageElement img = registry.createImage(emu(shape.getWidth()), emu(shape.getHeight()), emu(shape.getLeft()),
                emu(shape.getTop()), "image/jpeg", data, true, shape.getName());
        img.setType(6);
        img.setCategory(category);
    }

    private static int emu(double points) {
        return (int) Math.round(points * EMU);
    }

    private static double width(Spacing spacing) {
        return spacing == null ? 0 : spacing.getSum();
    }

    private static String hex(int rgb) {
        String s = Integer.toHexString(rgb & 0xFFFFFF).toUpperCase();
        return "000000".substring(s.length()) + s;
    }
}
