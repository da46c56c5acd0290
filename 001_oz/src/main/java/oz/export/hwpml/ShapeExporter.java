package oz.export.hwpml;

import app.client.shape.CellShape;
import app.client.shape.LineShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeRegion;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.Spacing;
import oz.export.ExportUtil;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.HwpxSettings;

/**
 * Turns the printable shapes of one report page into entries of the document exporter's current
 * element factory: cells become text rectangles with one paragraph per text line, their drawn
 * sides and line shapes become lines, every other shape a picture rendered at 96 dpi. Units are
 * HWPUNIT (1/100 pt), measured from the paper's top left corner. Fonts, char shapes, para shapes
 * and border fills are collected in maps shared by all pages and written by writeStyles.
 */
public class ShapeExporter {
    private static final int BUILTIN_CHAR_SHAPES = 5;
    private static final int BUILTIN_PARA_SHAPES = 11;
    private static final String[] LANGUAGES = { "HANGUL", "LATIN", "HANJA", "JAPANESE", "OTHER", "SYMBOL", "USER" };

    private DocumentExporter writer;
    private ReportPage page;
    private HwpxSettings context;
    private IdTable paperState;
    private StringMap fontIds;
    private StringMap charShapeIds;
    private ObjectList charShapes;
    private StringMap cellStyleMap;
    private ObjectList cellStyles;
    private StringMap paraShapeMap;
    private ObjectList paraShapes;
    private Counters counters;
    private ObjectList shapes = new ObjectList(ShapeComponent.class);
    private int sequence;

    public ShapeExporter(DocumentExporter writer, ReportPage page, HwpxSettings context, ObjectList outputFiles, StringMap entries,
            StringMap elementIdMap, StringMap elementKeyMap, IdTable paperState, ObjectList elementList, Counters counters,
            ReportController document, StringMap cellStyleMap, ObjectList cellStyles, StringMap paraShapeMap, ObjectList paraShapes,
            PageItem layout, boolean rotated, boolean continued, boolean firstPage, boolean lastPage, int pageNumber) {
        this.writer = writer;
        this.page = page;
        this.context = context;
        this.paperState = paperState;
        this.fontIds = elementIdMap;
        this.charShapeIds = elementKeyMap;
        this.charShapes = elementList;
        this.counters = counters;
        this.cellStyleMap = cellStyleMap;
        this.cellStyles = cellStyles;
        this.paraShapeMap = paraShapeMap;
        this.paraShapes = paraShapes;
    }

    /**
     * Keeps the printable shapes in page order. Cells that belong to a bordered table are taken
     * from the given border regions (merged across pages by the caller); when there are none the
     * regions are built here.
     */
    public void collectShapes(ObjectList borders) {
        StringMap index = new StringMap();
        ObjectList regions = new ObjectList(ShapeComponent.class);
        ObjectList items = this.page.getItems();
        for (int i = 0; i < items.size(); i++) {
            ShapeComponent shape = (ShapeComponent) items.get(i);
            if (shape.isNoPrint() || !ShapeExporter2.isShownIn(shape, this.context)) {
                continue;
            }
            ShapeBounds bounds = shape instanceof CellShape ? ((CellShape) shape).getBorderStyle() : null;
            if (bounds == null) {
                this.shapes.add(shape);
            } else if (borders == null || borders.isEmpty()) {
                ShapeExporter2.addItem(index, regions, this.page, bounds, (CellShape) shape);
            }
        }
        if (borders != null && !borders.isEmpty()) {
            regions = borders;
        } else {
            ShapeExporter2.layoutBoxes(index, regions);
        }
        for (int i = 0; i < regions.size(); i++) {
            this.shapes.add(regions.get(i));
        }
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void renderAll() {
        for (int i = 0; i < this.shapes.size(); i++) {
            render((ShapeComponent) this.shapes.get(i));
        }
    }

    private void render(ShapeComponent shape) {
        if (shape instanceof ShapeRegion) {
            ObjectList cells = ((ShapeRegion) shape).getChildren();
            for (int i = 0; i < cells.size(); i++) {
                render((ShapeComponent) cells.get(i));
            }
            this.counters.tables++;
        } else if (shape instanceof LineShape) {
            LineShape line = (LineShape) shape;
            if (line.getLineWidth() > 0) {
                writeLine(shape.getLeft(), shape.getTop(), shape.getWidth(), shape.getHeight(), line.getLineType(),
                        line.getLineWidth(), line.getLineColor(), line.getOffset() > 0 && line.getLength() > 0);
            }
        } else if (shape instanceof CellShape && ((CellShape) shape).getImage() == null) {
            writeCell((CellShape) shape);
        } else {
            writePicture(shape);
        }
    }

    private void writeCell(CellShape cell) {
        this.counters.cells++;
        double x = cell.getLeft(), y = cell.getTop(), w = cell.getWidth(), h = cell.getHeight();
        this.writer.newTextBox();
        this.writer.setTextFontSize(hwp(w));
        this.writer.setTextLineSpacing(hwp(h));
        this.writer.setTextLeftIndent(hwp(x));
        this.writer.setTextRightIndent(hwp(y));
        this.writer.setTextTabStop(this.sequence++);
        this.writer.setTextColor(ExportUtil.toHexColor(cell.getFillColor()));
        // a set underline flag leaves the rectangle without a fill brush
        this.writer.setTextUnderlined(cell.isTransparent());
        this.writer.setTextBorderWidths(width(cell.getTopBorder()), width(cell.getBottomBorder()), width(cell.getLeftBorder()),
                width(cell.getRightBorder()));
        this.writer.setTextTopColor(ExportUtil.toHexColor(cell.getTopBorderColor()));
        this.writer.setTextBottomColor(ExportUtil.toHexColor(cell.getBottomBorderColor()));
        this.writer.setTextLeftColor(ExportUtil.toHexColor(cell.getLeftBorderColor()));
        this.writer.setTextRightColor(ExportUtil.toHexColor(cell.getRightBorderColor()));
        this.writer.setTextMarginLeft(cell.getPaddingLeft() * 100);
        this.writer.setTextMarginRight(cell.getPaddingRight() * 100);
        this.writer.setTextMarginTop(cell.getPaddingTop() * 100);
        this.writer.setTextMarginBottom(cell.getPaddingBottom() * 100);
        int charShape = charShapeId(cell);
        int paraShape = paraShapeId(cell);
        String text = cell.getDisplayText();
        String[] lines = (text == null ? "" : text).replace("\r\n", "\n").split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            this.writer.newHyperlink();
            this.writer.setSegmentCount(paraShape);
            this.writer.newTable();
            this.writer.setLabelText(ExportUtil.escapeXml(lines[i]));
            this.writer.setLabelWidth(charShape);
            this.writer.pop();
            this.writer.pop();
        }
        this.writer.pop();
    }

    private static double width(Spacing side) {
        return side == null ? 0 : side.getSum();
    }

    /** direction: 1 horizontal, 2 vertical, 3 bottom-left to top-right, 4 top-left to bottom-right. */
    private void writeLine(double x, double y, double w, double h, int direction, double width, int color, boolean dashed) {
        this.writer.newPicture();
        this.writer.setBoxType(hwp(w));
        this.writer.setBoxLeft(hwp(h));
        this.writer.setBoxLineStyle(direction);
        this.writer.setBoxWidth(hwp(y));
        this.writer.setBoxTop(hwp(x));
        this.writer.setBoxFillColor(ExportUtil.toHexColor(color));
        this.writer.setBoxStrokeColor(dashed ? "DASH" : "SOLID");
        this.writer.setBoxLineWidth(Math.max(1, (int) OZ.roundToLong(width)));
        this.writer.endPicture();
    }

    private void writePicture(ShapeComponent shape) {
        byte[] data = ShapeExporter2.renderBytes(shape, 96);
        if (data == null || data.length == 0) {
            return;
        }
        int id = this.paperState.counter + 1;
        this.paperState.addEntry("BinData/image" + id + ".jpg", "image/jpg");
        this.writer.newImage(hwp(shape.getLeft()), hwp(shape.getTop()), hwp(shape.getWidth()), hwp(shape.getHeight()),
                shape.getName(), data, false, 0, id);
        this.writer.setImageLocked(true);
        this.writer.endImage();
        this.sequence++;
    }

    private int charShapeId(CellShape cell) {
        String font = cell.getFontName() == null ? "" : cell.getFontName();
        Integer fontId = (Integer) this.fontIds.get(font);
        if (fontId == null) {
            fontId = this.fontIds.size();
            this.fontIds.put(font, fontId);
        }
        String key = font + "," + cell.getFontSize() + "," + cell.getTextColor() + "," + cell.getFont().isBold() + "," + cell.getFont().isItalic() + ","
                + cell.isEmphasis() + "," + cell.isSuperscript();
        Integer id = (Integer) this.charShapeIds.get(key);
        if (id == null) {
            id = BUILTIN_CHAR_SHAPES + this.charShapes.size();
            CharShape element = new CharShape(id, fontId, font, cell.getFontSize(), cell.getTextColor(), cell.getFont().isBold(), cell.getFont().isItalic());
            element.underline = cell.isEmphasis();
            element.strikeout = cell.isSuperscript();
            this.charShapes.add(element);
            this.charShapeIds.put(key, id);
        }
        return id;
    }

    private int paraShapeId(CellShape cell) {
        int align = cell.getHorizontalAlignment();
        int spacing = hwp(cell.getLineSpacing());
        int lineSpacing = hwp(cell.getFontSize() + cell.getLineSpacing());
        String key = align + "," + spacing + "," + lineSpacing;
        Integer id = (Integer) this.paraShapeMap.get(key);
        if (id == null) {
            id = BUILTIN_PARA_SHAPES + this.paraShapes.size();
            this.paraShapes.add(new ParaShape(id, 0, align, 0, spacing, lineSpacing));
            this.paraShapeMap.put(key, id);
        }
        return id;
    }

    /**
     * Writes the fonts (the same list for every language group, so one font id fits all), the
     * default border fill 1 and the collected char and para shapes into the document header.
     */
    public void writeStyles(int sectionCount) {
        String[] faces = new String[this.fontIds.size()];
        for (Object face : this.fontIds.keySet()) {
            faces[((Integer) this.fontIds.get(face)).intValue()] = (String) face;
        }
        for (int l = 0; l < LANGUAGES.length; l++) {
            this.writer.newRow();
            this.writer.setSectionTitle(LANGUAGES[l]);
            for (int i = 0; i < faces.length; i++) {
                this.writer.newCell();
                this.writer.setSizeValue(i);
                this.writer.setSizeLabel(ExportUtil.escapeXml(faces[i]));
                this.writer.endCell();
            }
            this.writer.endRow();
        }
        if (this.cellStyleMap.get("default") == null) {
            this.cellStyleMap.put("default", 1);
            this.cellStyles.add(new CellStyle());
        }
        for (int i = 0; i < this.cellStyles.size(); i++) {
            this.writer.newFont();
            this.writer.setChartIndex(i + 1);
            this.writer.setChartLabel("NONE");
            this.writer.setChartScale("0.1");
            this.writer.setChartPrimaryColor("#000000");
            this.writer.setChartSecondaryLabel("NONE");
            this.writer.setChartSecondaryScale("0.1");
            this.writer.setChartSecondaryColor("#000000");
            this.writer.setChartTertiaryLabel("NONE");
            this.writer.setChartTertiaryScale("0.1");
            this.writer.setChartTertiaryColor("#000000");
            this.writer.setChartQuaternaryLabel("NONE");
            this.writer.setChartQuaternaryScale("0.1");
            this.writer.setChartQuaternaryColor("#000000");
            this.writer.setChartAccentColor("#000000");
            this.writer.setChartNote("");
            this.writer.getFontSize();
        }
        for (int i = 0; i < this.charShapes.size(); i++) {
            CharShape e = (CharShape) this.charShapes.get(i);
            this.writer.newBorder();
            this.writer.setShapeX(e.id);
            this.writer.setShapeY(e.size * 100);
            this.writer.setShapeColor(ExportUtil.toHexColor(e.color));
            this.writer.setShapeWidth(1);
            this.writer.setShapeHeight(e.fontId);
            this.writer.setShapeRadius(e.fontId);
            this.writer.setShapeStrokeWidth(e.fontId);
            this.writer.setShapeRotation(e.fontId);
            this.writer.setShapeSkew(e.fontId);
            this.writer.setShapeShadowWidth(e.fontId);
            this.writer.setShapePadding(e.fontId);
            this.writer.setShapeOpacity(e.widthScale);
            this.writer.setShapeBorderWidth(e.widthScale);
            this.writer.setShapeMarginTop(e.widthScale);
            this.writer.setShapeMarginBottom(e.widthScale);
            this.writer.setShapeOffsetX(e.widthScale);
            this.writer.setShapeOffsetY(e.widthScale);
            this.writer.setShapeScaleX(e.widthScale);
            int spacing = (int) e.spacing;
            this.writer.setShapeScaleY(spacing);
            this.writer.setShapeSkewX(spacing);
            this.writer.setShapeSkewY(spacing);
            this.writer.setShapeGap(spacing);
            this.writer.setShapeSpacing(spacing);
            this.writer.setShapeZOrder(spacing);
            this.writer.setShapeLineSpacing(spacing);
            this.writer.setShapeTransparency(0);
            this.writer.setShapeFilled(e.italic);
            this.writer.setShapeDashed(e.bold);
            this.writer.setShapeShadowed(e.underline);
            this.writer.setShapeRounded(e.strikeout);
            this.writer.getBorderWidth();
        }
        for (int i = 0; i < this.paraShapes.size(); i++) {
            ParaShape p = (ParaShape) this.paraShapes.get(i);
            this.writer.newFill();
            this.writer.setParaId(p.id);
            this.writer.setParaAlign(p.align);
            this.writer.setParaLeftMargin(p.left);
            this.writer.setParaRightMargin(p.right);
            this.writer.setParaLineSpacing(p.lineSpacing);
            this.writer.setParaSpacingAfter(p.spacing);
            this.writer.getFillWidth();
        }
    }

    private static int hwp(double points) {
        return (int) OZ.roundToLong(points * 100.0);
    }
}
