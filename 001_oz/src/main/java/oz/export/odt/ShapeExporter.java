/*
 * Converts the shapes of one report page into ODF text boxes, lines, rectangles, images and tables
 * through an OdtWriter, and collects every style those elements use into caches and lists supplied
 * by the caller. collectElements must run first: it drops non-printing and hidden shapes and fills
 * the paragraphs list, which exportDocument and exportShapes then walk, sending each shape by its
 * type code to one of the write methods. Each write method asks the register methods for style
 * indexes. A register method builds a key string and returns the stored index on a hit; otherwise
 * it appends a new entry whose index is the cache size before insertion. writeStyles later emits
 * all registered entries under prefixed names such as PARAS, GS, TS and LS, so it has to come
 * after every shape that shares these registries has been exported. Object ids come from nextId,
 * and counters supplies the running numbers used for picture paths.
 */
package oz.export.odt;

import app.core.BarcodeException;
import app.core.DoubleArray;
import app.core.DoubleBox;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.FontSpec;
import oz.client.NumberSeriesList;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import app.client.shape.ArcShape;
import app.client.shape.ArrowLine;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.LineShape;
import app.client.shape.ShapeBounds;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBase;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeTypes;
import app.client.shape.ShapeRegion;
import app.client.shape.TextUtil;
import game.client.util.CellValue;
import oz.export.ExportUtil;
import oz.export.hwpml.IconPlacement;
import oz.export.hwpml.ShapeExporter2;
import oz.export.word.GeometryUtil;
import oz.layout.box.InlineRow;
import oz.layout.box.TextNode;
import oz.layout.box.SpacedBox;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.OdtSettings;
import oz.viewer.util.NumberUtil;

/**
 * Keeps per-page offsets, a running object id and references to the caller's style caches and
 * lists; exporters built with the same caches and lists share one numbering, so a given PARAS, GS,
 * TS or LS number means the same style for all of them.
 */
public class ShapeExporter
{
    /**
     * Output target: each write method pairs a start or draw call with its matching end call on
     * this writer, with style references set in between.
     */
    private OdtWriter         writer;
    private PageItem          pageSetup;

    private StringMap         elementCache;
    private OdtSettings    renderContext;
    /**
     * Counters shared with the caller and advanced here: cellCount once per exported shape,
     * columnCount once per text box written from a kind 1 or kind 8 branch, and imageCount once
     * per picture path built.
     */
    private GridSize          counters;

    private ObjectList        shapeList;
    private StringMap         imageCache;
    private ReportController  viewer;
    private PageManager       metrics;
    private int               pageIndex;
    private boolean           rowOpen;
    private int               colIndex;
    private int               rowIndex;
    private boolean           keepAspect;
    private boolean           hideBorders;

    private boolean           joined;
    /**
     * Each cache below maps a key string to an index, and its paired list holds the entry at that
     * index; the index is the cache size at insertion, so cache and list must grow together and
     * only through the register methods.
     */
    private StringMap         pathCache;
    private ObjectList        pathList;
    private StringMap         textCache;
    private ObjectList        textList;
    private StringMap         lineCache;
    private ObjectList        lineList;

    private StringMap         fillCache;
    private ObjectList        fillList;
    private StringMap         stringCache;
    private ObjectList        stringList;
    private StringMap         shapeCache;
    private ObjectList        shapeList2;
    private StringMap         dashCache;
    private ObjectList        dashList;
    private StringMap         tableTextCache;
    private ObjectList        tableTextList;
    private StringMap         imageRefCache;
    private ObjectList        imageRefList;
    private StringMap         tabCache;
    private ObjectList        tabList;
    private StringMap         widthCache;
    private ObjectList        widthList;
    private StringMap         heightCache;
    private ObjectList        heightList;
    private StringMap         cellCache;
    private ObjectList        cellList;

    private Table             shapeOptions;
    /**
     * Starts as the page-setup top margin rounded by OZ.roundToInt; writeTable replaces it with
     * the bottom edge of the table it writes, in inches.
     */
    private double            bodyHeight;
    private double            columnWidth;
    /**
     * Left edge of the page layout bounds, clamped at zero; every x position written is the
     * shape's left minus this value, while y positions are written without a shift.
     */
    private double            originX;
    private double            marginLeft;
    private double            marginTop;
    private double            marginRight;
    private double            offsetX;
    private double            offsetY;
    private boolean           inTable;
    private boolean           hasLines;
    private boolean           hasFills;
    /**
     * Page whose items collectElements filters and exportDocument exports.
     */
    private ReportPage        bodyShapes;
    private boolean           hasTextFrame;
    private int               frameFlags;
    private ObjectList        elements     = new ObjectList(ShapeComponent.class);
    /**
     * Shapes kept by collectElements, in item order; it is only created there, so collectElements
     * has to run before exportShapes reads it.
     */
    private ObjectList        paragraphs;
    private ObjectList        charShapes;
    private ObjectList        lineShapes;
    private ObjectList        fillShapes;
    /**
     * Passed with paragraphs to ShapeExporter2.addItem and ShapeExporter2.layoutBoxes, which work
     * on both together.
     */
    private StringMap         elementIndex = new StringMap();
    private boolean           written;
    private boolean           done;

    /**
     * Last object id handed out; it starts at 100 and nextId adds 10 before returning, so the
     * first element gets id 110, the second 120.
     */
    private int               idCounter;
    private int               pageNumber;

    //*******************************************************************************
    public ShapeExporter(OdtWriter writer, ReportPage page, OdtSettings renderContext, ObjectList shapeList, StringMap imageCache,
            ReportController viewer, GridSize counters, StringMap pathCache, ObjectList pathList, StringMap textCache, ObjectList textList,
            StringMap lineCache, ObjectList lineList, StringMap fillCache, ObjectList fillList, StringMap stringCache, ObjectList stringList,
            StringMap shapeCache, ObjectList shapeList2, StringMap dashCache, ObjectList dashList, StringMap tableTextCache,
            ObjectList tableTextList, StringMap imageRefCache, ObjectList imageRefList, StringMap tabCache, ObjectList tabList,
            StringMap widthCache, ObjectList widthList, StringMap heightCache, ObjectList heightList, StringMap cellCache,
            ObjectList cellList, Table shapeOptions, PageItem pageSetup, boolean joined, boolean hasTextFrame, boolean keepAspect,
            boolean hideBorders, int frameFlags, int pageNumber)
    {
        // The caches and lists are stored by reference, so entries registered through this
        // exporter are seen by the caller and by any other exporter given the same objects.
        this.renderContext      = renderContext;
        this.shapeList          = shapeList;
        this.imageCache         = imageCache;
        this.viewer             = viewer;
        this.counters           = counters;
        this.pathCache          = pathCache;
        this.pathList           = pathList;
        this.textCache          = textCache;
        this.textList           = textList;
        this.lineCache          = lineCache;
        this.lineList           = lineList;
        this.fillCache          = fillCache;
        this.fillList           = fillList;
        this.stringCache        = stringCache;
        this.stringList         = stringList;
        this.shapeCache         = shapeCache;
        this.shapeList2         = shapeList2;
        this.dashCache          = dashCache;
        this.dashList           = dashList;
        this.tableTextCache     = tableTextCache;
        this.tableTextList      = tableTextList;
        this.imageRefCache      = imageRefCache;
        this.imageRefList       = imageRefList;
        this.tabCache           = tabCache;
        this.tabList            = tabList;
        this.widthCache         = widthCache;
        this.widthList          = widthList;
        this.heightCache        = heightCache;
        this.heightList         = heightList;
        this.cellCache          = cellCache;
        this.cellList           = cellList;
        this.shapeOptions       = shapeOptions;
        this.pageSetup          = pageSetup;
        this.joined             = joined;
        pageIndex               = 0;
        this.writer             = writer;
        this.keepAspect         = keepAspect;
        this.hideBorders        = hideBorders;
        offsetX                 = 0.0;
        offsetY                 = 0.0;
        done                    = false;
        this.pageNumber         = pageNumber;

        // The viewer must already have a current page when the exporter is built, because its page
        // manager is read here.
        metrics                 = this.viewer.getCurrentPage().getPageManager();
        // bodyHeight and columnWidth both start from the same rounded top margin of the page
        // setup.
        bodyHeight              = OZ.roundToInt((float) this.pageSetup.getMargins().top);
        columnWidth             = bodyHeight;
        originX                 = page.getLayout().getBounds().left;
        marginLeft              = page.getLayout().getMargins().left;
        marginTop               = page.getLayout().getMargins().top;
        marginRight             = page.getLayout().getMargins().right;
        // Negative origin and margins become zero, so subtracting originX later can never move a
        // shape to the right.
        if (originX < 0.0)
            originX = 0.0;
        if (marginLeft < 0.0)
            marginLeft = 0.0;
        if (marginTop < 0.0)
            marginTop = 0.0;
        elementCache            = new StringMap();
        bodyShapes              = page;
        this.hasTextFrame       = hasTextFrame;
        this.frameFlags         = frameFlags;
        written                 = false;
        // nextId adds 10 before returning, so ids handed out by this exporter begin at 110.
        idCounter               = 100;
    }

    //*******************************************************************************
    public void collectElements()
    {
        // Holds the border style of the current cell shape; a non-null value routes the cell
        // through ShapeExporter2.addItem instead of a plain append.
        ShapeBounds       ar = null;
        int             elementCount = -1;
        // New lists on every call, so a second call discards the earlier result; of the four, only
        // paragraphs is filled by this method.
        paragraphs      = new ObjectList(ShapeComponent.class);
        charShapes      = new ObjectList(ShapeComponent.class);
        lineShapes      = new ObjectList(ShapeComponent.class);
        fillShapes      = new ObjectList(ShapeComponent.class);
        renderContext.isEnabled();
        elements        = bodyShapes.getItems();
        elementCount    = elements.size();
        hasLines        = false;
        hasFills        = false;
        double          pageWidth    = bodyShapes.getLayout().getPositionCopy().width;
        boolean         noOffset     = false;
        if (offsetX == 0.0 && offsetY == 0.0)
            noOffset = true;
        for (int i = 0; i < elementCount; ++i)
        {
            // A shape is kept only when it is printable and ShapeExporter2.isShownIn accepts it
            // for the current render context; rejected shapes are simply not added.
            ShapeComponent  shape        = (ShapeComponent) elements.get(i);
            boolean         visibleShape = true;
            if (shape.isNoPrint())                                           //Not printable
                visibleShape = false;
            else if (!ShapeExporter2.isShownIn(shape, renderContext))
                visibleShape = false;
            else
            {
                shape.getVisibles();

                // A cell shape that reports a border style is handed to ShapeExporter2.addItem
                // together with elementIndex, paragraphs and the page; a cell without one, and
                // every other shape type, is appended directly.
                if (shape instanceof CellShape)
                {
                    ar = ((CellShape) shape).getBorderStyle();
                    if (ar != null)
                        ShapeExporter2.addItem(elementIndex, paragraphs, bodyShapes, ar, (CellShape) shape);
                    else
                        paragraphs.add(shape);
                }
                else
                    paragraphs.add(shape);
            }
        }
    }

    //*******************************************************************************
    public void exportDocument()
    {
        // Exports the page passed to the constructor, using the text-frame flag and frame flags
        // given there.
        exportShapes(bodyShapes, hasTextFrame, frameFlags);
    }

    //*******************************************************************************
    public void exportShapes(ReportPage page, boolean textFrame, int flags)
    {
        // Resets the row and column bookkeeping before a new pass over the page.
        rowOpen                 = false;
        colIndex                = 0;
        rowIndex                = -1;

        // layoutBoxes runs before the size is read, so any entries it adds to or removes from
        // paragraphs are part of this walk.
        ShapeExporter2.layoutBoxes(elementIndex, paragraphs);
        int             keyIndex    = paragraphs.size();
        for (int i = 0; i < keyIndex; ++i)
        {
            // cellCount is advanced before the export call, so it also counts shapes whose type
            // writes nothing, such as codes 24 and 84.
            ++counters.cellCount;
            exportShape((ShapeComponent) paragraphs.get(i), page, i);
        }
    }

    //*******************************************************************************
    public void exportShape(ShapeComponent shape, ReportPage page, int index)
    {
        // A new PageRenderer is built from the document settings for every shape and passed to the
        // text layout and line-splitting calls below.
        PageRenderer pageRenderer = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(), page.document.settings.styleMask, page.document.settings.getRowHeight());
        // Besides the class 7 and 8 branches, the type code alone decides the output: 23 and 83
        // become rectangles, 25 and 85 dashed lines, 49 and 86 arrow lines, 24 and 84 are skipped,
        // 56 becomes a table, and any other code is written as a rendered picture.
        int             value = shape.getTypeCode();
        // Only the secondary classes 7 and 8 are treated as cell shapes; for every other class
        // cellShape stays null and only the type-code branches apply.
        int             st = ShapeTypes.classifySecondary(value);
        CellShape       cellShape;
        if (st == 7)
            cellShape = (CellShape) shape;
        else if (st == 8)
            cellShape = (CellShape) shape;
        else
            cellShape = null;
        // inTable is true only for visibility values 1 and 9 and gates the page-number check
        // below.
        int visibility = shape.getVisibles();
        if (visibility != 1 && visibility != 9)
            inTable = false;
        else
            inTable = true;
        // Set only for mode-3 cells in table visibility whose field name is one of the three page
        // literals; writeTextShape then skips the split lines and writes the full text it fetched.
        boolean pageNumberField = false;
        // The variable name is compared by value against these literals.
        if (inTable && cellShape != null && cellShape.getMode() == 3 &&
                ("Total_Page".equals(cellShape.getFieldName()) ||
                "Page_Of_Total".equals(cellShape.getFieldName()) ||
                "Page_Number".equals(cellShape.getFieldName())))
            pageNumberField = true;
        // Kind 1 is written as a plain text box from split lines, kind 8 as a text box built from
        // laid-out runs, kind 2 as an image, and any other kind as a rendered picture.
        if (st == 7)
        {
            int             mi          = cellShape.getKind();
            if (1 == mi)
            {
                ++counters.columnCount;
                writeTextShape(pageRenderer, cellShape, page, pageNumberField);
            }
            else if (8 == mi)
            {
                ++counters.columnCount;
                writeTextShapeBordered(pageRenderer, cellShape, page);
            }
            else if (2 == mi)                                                   //Image
                writeImageShape((ShapeComponent) cellShape);
            else                                                                //Fall-back
                writeFallbackShape(shape);
        }
        else if (st == 8)                                                       //Controls
        {
            // hasText is set only for type 82 with a non-empty label; it later sends such controls
            // to writeImageShape.
            boolean hasText = false;
            if (value == 82 && !OZ.isNullOrEmptyText(((ShapeControl) cellShape).getLabel()))
                hasText = true;
            // Three groups follow: types 82 and 57 with an empty label, and 58, 89, 51, 54, 87 and
            // 88, go to the last else branch; all other controls enter this one. Example: type 82
            // labelled "OK" enters here, while type 57 with an empty label goes to the last
            // branch.
            if ((82 != value && 57 != value || !OZ.isNullOrEmptyText(((ShapeControl) cellShape).getLabel())) &&
                    58 != value && 89 != value && 51 != value && 54 != value && 87 != value && 88 != value)
            {
                // Types 52, 53, 59 and 60 skip this block and take the kind dispatch plus an icon
                // below; the rest split into type 55, labelled type 82, and the picture fallback.
                if (52 != value && 53 != value && 59 != value && 60 != value)
                {
                    // Type 55 of kind 2 becomes an image plus a 12-point icon; any other kind of
                    // type 55 goes to writeFramedShape. A labelled type 82 is written as an image
                    // only, and every remaining control as a rendered picture.
                    if (55 == value)
                    {
                        if (2 == cellShape.getKind())
                        {
                            writeImageShape((ShapeComponent) cellShape);
                            writeRasterizedShape(shape);
                        }
                        else
                            writeFramedShape(pageRenderer, shape, page);
                    }
                    else if (hasText)
                        writeImageShape((ShapeComponent) cellShape);
                    else
                        writeFallbackShape(shape);
                }
                else
                {
                    // Same kind dispatch as for class 7 shapes, followed by a rasterized icon
                    // unless the check box or radio button uses display style 2.
                    int             mi          = cellShape.getKind();
                    if (1 == mi)
                    {
                        ++counters.columnCount;
                        writeTextShape(pageRenderer, cellShape, page, pageNumberField);
                    }
                    else if (8 == mi)
                    {
                        ++counters.columnCount;
                        writeTextShapeBordered(pageRenderer, cellShape, page);
                    }
                    else if (2 == mi)                                           //Image
                        writeImageShape((ShapeComponent) cellShape);
                    else                                                        //Fall-back
                        writeFallbackShape(shape);
                    // check boxes and radio buttons of display style 2 are not rasterized
                    if ((53 != value || ((CheckBox) cellShape).getStyle() != 2) &&
                            (52 != value || ((RadioButton) cellShape).getLayoutMode() != 2))
                        writeRasterizedShape(shape);
                }
            }
            else
            {
                // Reached by types 82 and 57 without a label and by 58, 89, 51, 54, 87 and 88;
                // these get the kind dispatch and an icon only when the control has a positive
                // extra width.
                int             mi          = cellShape.getKind();
                if (1 == mi)
                {
                    ++counters.columnCount;
                    writeTextShape(pageRenderer, cellShape, page, pageNumberField);
                }
                else if (8 == mi)
                {
                    ++counters.columnCount;
                    writeTextShapeBordered(pageRenderer, cellShape, page);
                }
                else if (2 == mi)                                               //Image
                    writeImageShape((ShapeComponent) cellShape);
                else                                                            //Fall-back
                    writeFallbackShape(shape);
                if (((ShapeControl) cellShape).getExtraWidth() > 0.0)          //Frame
                    writeRasterizedShape(shape);
            }
        }
        else if (23 == value || 83 == value)
            writeRectangle((ArcShape) shape);
        else if (25 == value || 85 == value)
            writeDashedLine((LineShape) shape);
        else if (49 == value || 86 == value)
            writeLineShape((ArrowLine) shape);
        else if (24 == value || 84 == value)
            ;                                                                   //Not exported
        else if (56 == value)
            writeTable(pageRenderer, (ShapeRegion) shape, page);
        else                                                                    //Fall-back for other shape types
            writeFallbackShape(shape);
    }

    //*******************************************************************************
    public int  registerTextStyle(ShapeComponent shapeComponent, MutableBoolean hasSpacing)
    {
        // The shorter overloads fill the missing flags with false.
        return registerTextStyle(shapeComponent, hasSpacing, false);
    }
    public int  registerTextStyle(ShapeComponent shapeComponent, MutableBoolean hasSpacing, boolean generic)
    {
        return registerTextStyle(shapeComponent, hasSpacing, generic, false);
    }
    public int  registerTextStyle(ShapeComponent shapeComponent, MutableBoolean hasSpacing, boolean generic, boolean hyperlink)
    {
        return registerTextStyle(shapeComponent, hasSpacing, generic, hyperlink, false);
    }
    /**
     * Returns the GS index of a frame's graphic style. generic selects one fixed style, hyperlink
     * forces the per-side border path, and whiteColor zeroes the paddings.
     */
    public int  registerTextStyle(ShapeComponent shapeComponent, MutableBoolean hasSpacing, boolean generic, boolean hyperlink, boolean whiteColor)
    {
        int             index = -1;
        String          group = "";

        // The generic key never depends on the shape, so the first call adds one entry at the
        // current cache size and every later generic call gets that same index back.
        if (generic)
        {
            String value = group + "1,";
            value += NumberUtil.doubleToFloatString(0.0) + ",";
            value += "#000000,";
            value += NumberUtil.doubleToFloatString(0.0) + ",";
            value += NumberUtil.doubleToFloatString(0.0) + ",";
            value += NumberUtil.doubleToFloatString(0.0) + ",";
            value += NumberUtil.doubleToFloatString(0.0) + ",";
            value += "#FFFFFF,";
            value += "0,";
            value += ",";
            value += ",";
            value += NumberUtil.intToString(0);
            if (fillCache.containsKey(value))
                return (Integer) fillCache.get(value);
            index = fillCache.size();
            fillCache.put(value, index);
            fillList.addElement(new GraphicStyleEntry(index, true, 0.0, "#000000", 0.0, 0.0, 0.0, 0.0, "#FFFFFF", false, "", "", 0, 0.0, 0.0, 0.0, 0.0));
            return index;
        }
        // Outside the generic case the shape must be a CellShape, or this cast throws.
        CellShape shape    = (CellShape) shapeComponent;
        // isPrintable becomes the first key field; resolveBorderStyleChecked and the border blocks
        // of the text writers use the same flag to suppress borders.
        boolean   bold     = shape.isPrintable();
        String    fontFamily = "";
        double    measuredLocalSpacing;

        // With a uniform border and no hyperlink flag, the frame itself carries the stroke: width
        // from the top border sum, color from the diagonal color. Otherwise the stroke width is 0
        // and hasSpacing is set, which tells the text writers to draw each side as a separate
        // line. Callers pass a fresh false flag, because this method only ever sets it to true.
        if (GeometryUtil.hasUniformBorder(shape) && !hyperlink)
        {
            measuredLocalSpacing        = ExportUtil.pointsToInches(shape.getTopSpacing().getSum());
            fontFamily                  = ExportUtil.toHexColor(shape.getDiagonalColor());
        }
        else
        {
            measuredLocalSpacing        = 0.0;
            hasSpacing.value            = true;
        }
        double          leftInset       = ExportUtil.pointsToInches(shape.getPaddingLeft());
        double          xmlValue        = ExportUtil.pointsToInches(shape.getPaddingRight());
        double          y               = ExportUtil.pointsToInches(shape.getPaddingTop());
        double          maxWidth        = ExportUtil.pointsToInches(shape.getPaddingBottom());
        // writeImageShape passes true here, so image frames register zero paddings on all four
        // sides.
        if (whiteColor)
        {
            leftInset = 0.0;
            xmlValue  = 0.0;
            y         = 0.0;
            maxWidth  = 0.0;
        }
        int             alignment       = (int) shape.getWidth();
        int             valign          = (int) shape.getHeight();
        double          customDepth     = 0.0;
        double          xmlDepth        = 0.0;
        double          columnLeft      = 0.0;
        double          columnTop       = 0.0;

        String          fillColor       = ExportUtil.toHexColor(shape.getFillColor());
        boolean         bulletFlag      = shape.isTransparent();

        String          fontStyle       = ShapeBase.toVerticalPosName(shape.getVerticalAlignment()).toLowerCase();
        String          fontStyle2      = ShapeBase.toHorizontalAlignName(shape.getHorizontalAlignment()).toLowerCase();
        // The left offset is scaled by 0.392 and rounded: 255 gives 99.96 and 128 gives 50.176
        // before OZ.round.
        int             textScriptType  = (int) OZ.round(shape.getLeftOffset() * 0.392);

        // The key fields follow the order of the entry's constructor arguments, so two calls with
        // equal values share one entry and one GS number.
        String value = group + (bold ? "1" : "0") + ",";
        value += NumberUtil.doubleToFloatString(measuredLocalSpacing) + ",";
        value += fontFamily + ",";
        value += NumberUtil.doubleToFloatString(leftInset) + ",";
        value += NumberUtil.doubleToFloatString(xmlValue) + ",";
        value += NumberUtil.doubleToFloatString(y) + ",";
        value += NumberUtil.doubleToFloatString(maxWidth) + ",";
        value += fillColor + ",";
        value += (bulletFlag ? "1" : "0") + ",";
        value += fontStyle + ",";
        value += fontStyle2 + ",";
        value += NumberUtil.intToString(textScriptType) + ",";
        value += customDepth + ",";
        value += xmlDepth + ",";
        value += columnLeft + ",";
        value += columnTop;
        // A hit returns the stored index and adds nothing to fillList.
        if (fillCache.containsKey(value))
            return (Integer) fillCache.get(value);

        // A new style takes the current cache size as its index; with three styles already stored
        // it becomes GS3.
        index = fillCache.size();
        fillCache.put(value, index);
        fillList.addElement(new GraphicStyleEntry(index, bold, measuredLocalSpacing, fontFamily, leftInset, xmlValue, y, maxWidth, fillColor,
                bulletFlag, fontStyle, fontStyle2, textScriptType, customDepth, xmlDepth, columnLeft, columnTop));
        return index;
    }

    //*******************************************************************************
    public int registerParagraphStyle(CellShape shapeComponent)
    {
        return registerParagraphStyle(shapeComponent, false);
    }

    public int registerParagraphStyle(CellShape shapeComponent, boolean insideTable)
    {
        int             index = -1;
        String          group       = "";
        // The alignment name is lower-cased before it goes into both the key and the entry.
        String          groupType   = ShapeBase.toHorizontalAlignName(shapeComponent.getHorizontalAlignment()).toLowerCase();
        double          where       = shapeComponent.document.toPoints(shapeComponent.getLineSpacing());
        double          lineSpacing = shapeComponent.getFontSize();
        // Line spacing of 10 points or more is reduced: by 0.9 when the font is under 10 points,
        // otherwise by 0.85. Example: spacing 12 with font size 10 gives 12 × 0.85 = 10.2, and the
        // sum below is 10.2 + 10 + 2.5 = 22.7 points.
        if (where >= 10.0)
        {
            if (lineSpacing < 10.0)
                where *= 0.9;
            else
                where *= 0.85;
        }
        // The sum is kept at 1 point or more before conversion to inches.
        double          newLineSpacing = where + lineSpacing + 2.5;
        if (newLineSpacing < 1.0)
            newLineSpacing = 1.0;
        double          top            = ExportUtil.pointsToInches(newLineSpacing);
        // The bottom value starts as the cell indent converted to inches.
        double          bottom         = ExportUtil.pointsToInches(shapeComponent.getIndent());
        int             shapeType      = shapeComponent.getTypeCode();
        // For check boxes not in style 2 and radio buttons not in layout mode 2, a zero indent is
        // replaced by the box size. Example: a check box with style 1, indent 0 and box size 12
        // gets 12 points, converted, as its bottom value.
        if (53 == shapeType && ((CheckBox) shapeComponent).getStyle() != 2 ||
            52 == shapeType && ((RadioButton) shapeComponent).getLayoutMode() != 2)
        {
            double      num = 0.0;
            if (53 == shapeType && ((CheckBox) shapeComponent).getStyle() != 2)
                num = ((CheckBox) shapeComponent).getBoxSize();
            else if (52 == shapeType && ((RadioButton) shapeComponent).getLayoutMode() != 2)
                num = ((RadioButton)shapeComponent).getBoxSize();
            else if (ShapeTypes.isControlType(shapeType))
            {
                double      tempValue = ((ShapeControl) shapeComponent).getExtraWidth();
                if (tempValue > 0.0)
                    num = tempValue;
            }
            if (shapeComponent.getIndent() == 0.0)
                bottom = ExportUtil.pointsToInches(num);
        }
        // Only alignment, top and bottom form the key; insideTable is not part of it, so a table
        // cell and a text box with equal values share one PARAS style.
        String value = group + groupType + ",";
        value += NumberUtil.doubleToFloatString(top) + ",";
        value += NumberUtil.doubleToFloatString(bottom);
        if (lineCache.containsKey(value))
            return (Integer) lineCache.get(value);

        index = lineCache.size();
        lineCache.put(value, index);
        lineList.addElement(new ParagraphStyle(index, groupType, top, bottom));
        return index;
    }

    //*******************************************************************************
    public int registerCharStyle(CellShape shapeComponent)
    {
        int             index = -1;
        String          group      = "";
        FontSpec        odf        = shapeComponent.getFont();
        String          fontFamily = odf.getFamily();
        // When the document has font properties, the family is translated first, so the key and
        // the entry carry the translated name.
        if (shapeComponent.document.settings.properties != null)
            fontFamily = shapeComponent.document.settings.properties.translate(odf.getFamily(), true);
        // The font key combines the family with the font style through FontSpec.composeName.
        String          key        = FontSpec.composeName(fontFamily, odf.getStyle());

        int             size       = shapeComponent.getFontSize();
        String          color      = ExportUtil.toHexColor(shapeComponent.getTextColor());
        // Character spacing is converted from points to inches before it enters the key.
        double          position   = ExportUtil.pointsToInches(shapeComponent.getCharacterSpacing());
        int             spacing    = shapeComponent.getFontStyle();
        boolean         bold       = shapeComponent.getFont().isBold();
        boolean         italic     = shapeComponent.getFont().isItalic();
        boolean         shadow     = shapeComponent.isShadow();
        boolean         strike     = shapeComponent.isSuperscript();
        boolean         allCaps    = shapeComponent.isAllCaps();
        int             shadowStyle = 0;
        // Only effects (shadow styles, property "effect") 2 and 3 are carried over; others export as 0.
        if (shapeComponent.getOrientation() == 2 || shapeComponent.getOrientation() == 3)
            shadowStyle = shapeComponent.getOrientation();

        // Shares stringCache and stringList with registerFrameStyle, so TS numbers are unique
        // across whole-shape styles and run styles.
        String value = group + key + ",";
        value += NumberUtil.intToString(size) + ",";
        value += color + ",";
        value += NumberUtil.doubleToFloatString(position) + ",";
        value += NumberUtil.intToString(spacing) + ",";
        value += (bold ? "1" : "0") + ",";
        value += (italic ? "1" : "0") + ",";
        value += (shadow ? "1" : "0") + ",";
        value += (strike ? "1" : "0") + ",";
        value += (allCaps ? "1" : "0") + ",";
        value += NumberUtil.intToString(shadowStyle);
        if (stringCache.containsKey(value))
            return (Integer) stringCache.get(value);

        index = stringCache.size();
        stringCache.put(value, index);
        // Whole-shape styles register subscript and superscript as false; only run styles from
        // registerFrameStyle can set them.
        stringList.addElement(new FontStyleEntry(index, key, size, color, position, spacing, bold, italic, shadow, strike, allCaps, false, false, shadowStyle));
        return index;
    }

    //*******************************************************************************
    public int registerFrameStyle(String style, int x, String source, double top, int y, boolean bold, boolean italic,
            boolean shadow, boolean blank, boolean allcaps, boolean subscript, boolean superscript, int order)
    {
        // Run-level TS entry; the run writers pass the font name, size, color, 0.0 and 100, then
        // the run flags and a final 0, and all thirteen values form the key.
        int             index = -1;
        String value = "" + style + ",";
        value += NumberUtil.intToString(x) + ",";
        value += source + ",";
        value += NumberUtil.doubleToFloatString(top) + ",";
        value += NumberUtil.intToString(y) + ",";
        value += (bold ? "1" : "0") + ",";
        value += (italic ? "1" : "0") + ",";
        value += (shadow ? "1" : "0") + ",";
        value += (blank ? "1" : "0") + ",";
        value += (allcaps ? "1" : "0") + ",";
        value += (subscript ? "1" : "0") + ",";
        value += (superscript ? "1" : "0") + ",";
        value += NumberUtil.intToString(order);
        if (stringCache.containsKey(value))
            return (Integer) stringCache.get(value);

        index = stringCache.size();
        stringCache.put(value, index);
        stringList.addElement(new FontStyleEntry(index, style, x, source, top, y, bold, italic, shadow, blank, allcaps, subscript, superscript, order));
        return index;
    }

    //*******************************************************************************
    public int registerDash(String name)
    {
        // The key is the name alone. Callers build the name from the list length once per border
        // set, so every dashed side of one frame gets the same index.
        int                 index = -1;
        String key   = name;
        if (tableTextCache.containsKey(key))
            return (Integer) tableTextCache.get(key);

        index = tableTextCache.size();
        tableTextCache.put(key, index);
        tableTextList.addElement(new DashStyle(name));
        return index;
    }

    //*******************************************************************************
    public int registerDashPattern(String style, String description, double h, double d)
    {
        // The key includes the style name; the same pattern registered under a different name is
        // stored as a new entry.
        String value = "" + style + ",";
        value += description + ",";
        value += NumberUtil.doubleToFloatString(h) + ",";
        value += NumberUtil.doubleToFloatString(d);
        if (tableTextCache.containsKey(value))
            return (Integer) tableTextCache.get(value);

        int             index = tableTextCache.size();
        tableTextCache.put(value, index);
        tableTextList.addElement(new DashStyle(style, description, h, d));
        return index;
    }

    //*******************************************************************************
    public int registerImageRef(String source, int height)
    {
        // Marker entries keyed by name and type; writeLineShape passes "MS" plus the current list
        // length and the start-arrow value.
        int                 index = -1;
        String value = "" + source + ",";
        value += NumberUtil.intToString(height);
        if (imageRefCache.containsKey(value))
            return (Integer) imageRefCache.get(value);

        index = imageRefCache.size();
        imageRefCache.put(value, index);
        imageRefList.addElement(new ImageRef(source, height));
        return index;
    }

    //*******************************************************************************
    public int registerBorder(double top, String style, String width, String color, String fill)
    {
        // Callers pass thickness, color, line style, dash name and cap in that order; all five
        // form the key, and writeStyles emits the entry as an LS style.
        int             index = -1;
        String value = "" + NumberUtil.doubleToFloatString(top) + ",";
        value += style + ",";
        value += width + ",";
        value += color + ",";
        value += fill;
        if (shapeCache.containsKey(value))
            return (Integer) shapeCache.get(value);

        index = shapeCache.size();
        shapeCache.put(value, index);
        shapeList2.addElement(new BorderEntry(index, width, top, style, color, fill));
        return index;
    }

    //*******************************************************************************
    public int registerBorderFull(double thickness, String style, String color, String style2, String color2, String arc, String arc2)
    {
        // Like registerBorder with start and end marker names added: callers pass thickness,
        // color, line style, dash name, cap, start marker and end marker.
        int             index = -1;
        String value = "" + NumberUtil.doubleToFloatString(thickness) + ",";
        value += style + ",";
        value += color + ",";
        value += style2 + ",";
        value += color2 + ",";
        value += arc + ",";
        value += arc2;
        if (shapeCache.containsKey(value))
            return (Integer) shapeCache.get(value);

        index = shapeCache.size();
        shapeCache.put(value, index);
        shapeList2.addElement(new BorderEntry(index, color, thickness, style, style2, color2, arc, arc2));
        return index;
    }

    //*******************************************************************************
    public int registerPen(String fillColor, String color, double width, boolean transparent)
    {
        // RS styles for rectangles: fill color, stroke color, stroke width in inches and the
        // transparency flag.
        int             index = -1;
        String value = "" + fillColor + ",";
        value += color + ",";
        value += NumberUtil.doubleToFloatString(width) + ",";
        value += (transparent ? "1" : "0");
        if (dashCache.containsKey(value))
            return (Integer) dashCache.get(value);

        index = dashCache.size();
        dashCache.put(value, index);
        dashList.addElement(new PenEntry(index, fillColor, color, width, transparent));
        return index;
    }

    //*******************************************************************************
    public int registerFont(CellShape shapeComponent)
    {
        // Font faces keyed by composed name; registerFontName uses the same cache, so a face
        // reached through either method is declared once.
        int             index = -1;
        FontSpec        odf        = shapeComponent.getFont();
        String          fontFamily = odf.getFamily();
        if (shapeComponent.document.settings.properties != null)
            fontFamily = shapeComponent.document.settings.properties.translate(odf.getFamily(), true);
        String          key        = FontSpec.composeName(fontFamily, odf.getStyle());
        if (pathCache.containsKey(key))
            return (Integer) pathCache.get(key);

        index = pathCache.size();
        pathCache.put(key, index);
        pathList.addElement(new FontNameEntry(index, key));
        return index;
    }

    //*******************************************************************************
    public int registerFontName(String fontName)
    {
        // Takes a ready composed name from the run writers and shares the key space with
        // registerFont.
        int                 index = -1;
        String key   = fontName;
        if (pathCache.containsKey(key))
            return (Integer) pathCache.get(key);

        index = pathCache.size();
        pathCache.put(key, index);
        pathList.addElement(new FontNameEntry(index, fontName));
        return index;
    }

    //*******************************************************************************
    public int registerTableTextStyle(String name, double width)
    {
        // TableS styles; writeTable passes an empty name, so tables differ only by their formatted
        // width.
        int                 index = -1;
        String value = "" + name + ",";
        value += NumberUtil.doubleToFloatString(width);
        if (tabCache.containsKey(value))
            return (Integer) tabCache.get(value);

        index = tabCache.size();
        tabCache.put(value, index);
        tabList.addElement(new TableStyle(index, name, width));
        return index;
    }

    //*******************************************************************************
    public int registerWidth(double distance)
    {
        // Column styles keyed by the NumberUtil.doubleToFloatString text, so widths that format
        // identically share one TableCS style.
        int                 index = -1;
        String value    = NumberUtil.doubleToFloatString(distance);
        if (widthCache.containsKey(value))
            return (Integer) widthCache.get(value);

        index = widthCache.size();
        widthCache.put(value, index);
        widthList.addElement(new WidthEntry(index, distance));
        return index;
    }

    //*******************************************************************************
    public int registerHeight(double locationX)
    {
        // Row styles keyed the same way by formatted height, emitted as TableRS styles.
        int                 index = -1;
        String value = NumberUtil.doubleToFloatString(locationX);
        if (heightCache.containsKey(value))
            return (Integer) heightCache.get(value);

        index = heightCache.size();
        heightCache.put(value, index);
        heightList.addElement(new HeightEntry(index, locationX));
        return index;
    }

    //*******************************************************************************
    public int registerCellStyle(boolean bullet, double left, double right, double top, double bottom, String leftLine, String rightLine, String topLine,
                                 String bottomLine, String bkgndColor, String color, double allignment, double lineSpacing, double inset, double y, boolean shrinkToFit,
                                 int rotation, String text, String diagonal, String skew, String twisting)
    {
        // writeTable passes, in order: the printable flag, the four border widths, the four border
        // colors, the fill color, the vertical alignment name, the four paddings, the transparency
        // flag, the scaled opacity and the four border line styles; all 21 values form the key.
        int             index = -1;
        String value = "" + (bullet ? "1" : "0") + ",";
        value += NumberUtil.doubleToFloatString(left) + ",";
        value += NumberUtil.doubleToFloatString(right) + ",";
        value += NumberUtil.doubleToFloatString(top) + ",";
        value += NumberUtil.doubleToFloatString(bottom) + ",";
        value += leftLine + ",";
        value += rightLine + ",";
        value += topLine + ",";
        value += bottomLine + ",";
        value += bkgndColor + ",";
        value += color + ",";
        value += NumberUtil.doubleToFloatString(allignment) + ",";
        value += NumberUtil.doubleToFloatString(lineSpacing) + ",";
        value += NumberUtil.doubleToFloatString(inset) + ",";
        value += NumberUtil.doubleToFloatString(y) + ",";
        value += (shrinkToFit ? "1" : "0") + ",";
        value += NumberUtil.intToString(rotation) + ",";
        value += text + ",";
        value += diagonal + ",";
        value += skew + ",";
        value += twisting;

        if (cellCache.containsKey(value))
            return (Integer) cellCache.get(value);

        index = cellCache.size();
        cellCache.put(value, index);
        cellList.addElement(new CellStyleEntry(index, bullet, left, right, top, bottom, allignment, lineSpacing, inset, y, leftLine, rightLine, topLine, bottomLine,
            bkgndColor, color, shrinkToFit, rotation, text, diagonal, skew, twisting));
        return index;
    }

    //*******************************************************************************
    public void writeStyles(int pageCount, boolean standardFirst)
    {
        // One page style per page. With standardFirst and two pages: PS1 uses master page Standard
        // and PS2 uses MP1; without it: PS1/MP0 and PS2/MP1. Entries registered after this call
        // are not written by it.
        for (int i = 0; i < pageCount; ++i)
        {
            writer.startPageStyle();
            writer.writePageStyleName("PS" + NumberUtil.intToString(i + 1));
            if (standardFirst && i == 0)
                writer.writeMasterPageName("Standard");
            else
                writer.writeMasterPageName("MP" + NumberUtil.intToString(i));
            writer.endPageStyle();
        }

        // Paragraph styles are written as PARAS plus index, the same names the text writers set on
        // frames, paragraphs and cells.
        for (int i = 0; i < lineList.getCount(); ++i)
        {
            ParagraphStyle cis = (ParagraphStyle) lineList.elementAt(i);
            writer.startParagraphStyle();
            writer.writeParagraphStyleName("PARAS" + NumberUtil.intToString(cis.index));
            writer.writeTextAlign(cis.textAlign);
            writer.writeMarginTop(cis.marginTop);
            writer.writeMarginBottom(cis.marginBottom);
            writer.endParagraphStyle();
        }

        // Graphic styles become GS plus index, matching setFrameGraphicStyle and setImageStyle
        // calls.
        for (int i = 0; i < fillList.getCount(); ++i)
        {
            GraphicStyleEntry cos = (GraphicStyleEntry) fillList.elementAt(i);
            writer.startGraphicStyle();
            writer.writeGraphicStyleName("GS" + NumberUtil.intToString(cos.index));
            writer.writeStrokeHidden(cos.borderHidden);
            writer.writeStrokeWidth(cos.strokeWidth);
            writer.writeStrokeColor(cos.strokeColor);
            writer.writePadding(1, cos.leftPadding);
            writer.writePadding(2, cos.rightPadding);
            writer.writePadding(3, cos.topPadding);
            writer.writePadding(4, cos.bottomPadding);
            writer.writeMargin(1, cos.leftMargin);
            writer.writeMargin(2, cos.rightMargin);
            writer.writeMargin(3, cos.topMargin);
            writer.writeMargin(4, cos.bottomMargin);
            writer.writeFillColor(cos.fillColor);
            writer.writeFillTransparent(cos.transparent);
            writer.writeVerticalAlign(cos.verticalAlign);
            writer.writeHorizontalAlign(cos.horizontalAlign);
            writer.writeOpacity(cos.opacity);
            writer.endGraphicStyle();
        }

        // Text styles from both registerCharStyle and registerFrameStyle, named TS plus index.
        for (int i = 0; i < stringList.getCount(); ++i)
        {
            FontStyleEntry para = (FontStyleEntry) stringList.elementAt(i);
            writer.startTextStyle();
            writer.writeTextStyleName("TS" + NumberUtil.intToString(para.index));
            writer.writeFontName(para.fontName);
            writer.writeFontSize(para.fontSize);
            writer.writeFontColor(para.fontColor);
            writer.writeLetterSpacing(para.letterSpacing);
            writer.writeTextScale(para.textScale);
            writer.writeBold(para.bold);
            writer.writeItalic(para.italic);
            writer.writeShadow(para.shadow);
            writer.writeStrikeout(para.strikeout);
            writer.writeAllCaps(para.allCaps);
            writer.writeSubscript(para.subscript);
            writer.writeSuperscript(para.superscript);
            writer.writeTextEffect(para.effect);
            writer.endTextStyle();
        }

        // One font face per registered name, without an index-based name.
        for (int i = 0; i < pathList.getCount(); ++i)
        {
            FontNameEntry chars = (FontNameEntry) pathList.elementAt(i);
            writer.startFontFace();
            writer.writeFontFaceName(chars.name);
            writer.endFontFace();
        }

        // Line styles LS plus index for borders and lines, including dash name, cap and marker
        // references.
        for (int i = 0; i < shapeList2.getCount(); ++i)
        {
            BorderEntry gs = (BorderEntry) shapeList2.elementAt(i);
            writer.startLineStyle();
            writer.writeLineStyleName("LS" + NumberUtil.intToString(gs.index));
            writer.writeStroke(gs.stroke);
            writer.writeLineColor(gs.color);
            writer.writeLineWidth(gs.width);
            writer.writeDashName(gs.dash);
            writer.writeLineCap(gs.cap);
            writer.writeMarkerStart(gs.markerStart);
            writer.writeMarkerEnd(gs.markerEnd);
            writer.endLineStyle();
        }

        // Rectangle styles RS plus index, used by writeRectangle.
        for (int i = 0; i < dashList.getCount(); ++i)
        {
            PenEntry ti = (PenEntry) dashList.elementAt(i);
            writer.startRectStyle();
            writer.writeRectStyleName("RS" + NumberUtil.intToString(ti.index));
            writer.writeRectFillColor(ti.fillColor);
            writer.writeRectStrokeColor(ti.strokeColor);
            writer.writeRectStrokeWidth(ti.strokeWidth);
            writer.writeRectTransparent(ti.transparent);
            writer.endRectStyle();
        }

        // Dash and marker entries are written under the names given at registration, not as prefix
        // plus index.
        for (int i = 0; i < tableTextList.getCount(); ++i)
        {
            DashStyle dash = (DashStyle) tableTextList.elementAt(i);
            writer.writeDashStyleName(dash.name);
            writer.writeDashDisplayName(dash.displayName);
            writer.writeDashLength(dash.length);
            writer.writeDashDistance(dash.distance);
            writer.endDashStyle();
        }

        for (int i = 0; i < imageRefList.getCount(); ++i)
        {
            ImageRef img = (ImageRef) imageRefList.elementAt(i);
            writer.writeMarker(img.name, img.type);
            writer.endMarker();
        }

        // Table, column, row and cell styles use the TableS, TableCS, TableRS and TableCellS names
        // that writeTable sets.
        for (int i = 0; i < tabList.getCount(); ++i)
        {
            TableStyle cct = (TableStyle) tabList.elementAt(i);
            writer.writeTableStyle("TableS" + NumberUtil.intToString(cct.index), cct.name, cct.width);
            writer.endTable();
        }

        for (int i = 0; i < widthList.getCount(); ++i)
        {
            WidthEntry cw = (WidthEntry) widthList.elementAt(i);
            writer.writeColumnStyle("TableCS" + NumberUtil.intToString(cw.index), cw.width);
            writer.endColumnStyle();
        }

        for (int i = 0; i < heightList.getCount(); ++i)
        {
            HeightEntry ch = (HeightEntry) heightList.elementAt(i);
            writer.writeRowStyle("TableRS" + NumberUtil.intToString(ch.index), ch.height);
            writer.endRowStyle();
        }

        for (int i = 0; i < cellList.getCount(); ++i)
        {
            CellStyleEntry ci = (CellStyleEntry) cellList.elementAt(i);
            writer.startCellStyle("TableCellS" + NumberUtil.intToString(ci.index));
            writer.writeCellBorderWidth(1, ci.leftBorderWidth);
            writer.writeCellBorderWidth(2, ci.rightBorderWidth);
            writer.writeCellBorderWidth(3, ci.topBorderWidth);
            writer.writeCellBorderWidth(4, ci.bottomBorderWidth);
            writer.writeCellPadding(1, ci.leftPadding);
            writer.writeCellPadding(2, ci.rightPadding);
            writer.writeCellPadding(3, ci.topPadding);
            writer.writeCellPadding(4, ci.bottomPadding);
            writer.writeCellBorderColor(1, ci.leftBorderColor);
            writer.writeCellBorderColor(2, ci.rightBorderColor);
            writer.writeCellBorderColor(3, ci.topBorderColor);
            writer.writeCellBorderColor(4, ci.bottomBorderColor);
            writer.writeCellBackground(ci.background);
            writer.writeCellOpacity(ci.opacity);
            writer.writeCellTransparent(ci.transparent);
            writer.writeCellVerticalAlign(ci.verticalAlign);
            writer.writeCellBorderStyle(1, ci.leftBorderStyle);
            writer.writeCellBorderStyle(2, ci.rightBorderStyle);
            writer.writeCellBorderStyle(3, ci.topBorderStyle);
            writer.writeCellBorderStyle(4, ci.bottomBorderStyle);
            writer.endCellStyle();
        }
    }

    //*******************************************************************************
    public void writeTextShapeBordered(BaseCanvas pageRenderer, CellShape shapeComponent, ReportPage page)
    {
        MutableBoolean  hasSpacing         = new MutableBoolean(false);

        // x is shifted by the page origin while y is not. Example: left 100 points with originX 20
        // gives 80 points, then converted to inches.
        double          x1                 = ExportUtil.pointsToInches(shapeComponent.getLeft() - originX);
        double          y1                 = ExportUtil.pointsToInches(shapeComponent.getTop());
        double          width              = ExportUtil.pointsToInches(shapeComponent.getWidth());
        double          height             = ExportUtil.pointsToInches(shapeComponent.getHeight());

        // As in the other writers, the position is shifted by the page origin.
        writer.startTextBox(width, height, x1, y1, nextId());

        // Styles are registered in this order: paragraph, graphic, character, font; the graphic
        // registration may set hasSpacing, which the border block below reads.
        int             msIndex            = registerParagraphStyle(shapeComponent);
        writer.setFrameParagraphStyle("PARAS" + NumberUtil.intToString(msIndex));
        int             gsIndex            = registerTextStyle(shapeComponent, hasSpacing);
        writer.setFrameGraphicStyle("GS" + NumberUtil.intToString(gsIndex));
        int             tsIndex            = registerCharStyle(shapeComponent);
        writer.setFrameTextStyle("TS" + NumberUtil.intToString(tsIndex));

        registerFont(shapeComponent);
        // layoutLine lays the shape out into rows of runs; a null result leaves the text box
        // empty.
        SpacedBox spacedBox = shapeComponent.layoutLine(pageRenderer);
        double shapeBullet  = shapeComponent.getIndent();
        if (spacedBox != null)
        {
            int rows = spacedBox.childCount();
            for (int j = 0; j < rows; ++j)
            {
                // Children that are not InlineRow are skipped, and every InlineRow becomes one
                // paragraph with the shape's paragraph style.
                InlineRow       element         = spacedBox.getChild(j) instanceof InlineRow ? (InlineRow) spacedBox.getChild(j) : null;

                if (element != null)
                {
                    writer.startParagraph();
                    writer.setParagraphStyle("PARAS" + NumberUtil.intToString(msIndex));
                    int columns = element.childCount();
                    for (int k = 0; k < columns; ++k)
                    {
                        // Only text children become spans; other inline children are skipped.
                        if (element.getChild(k).isText())
                        {
                            TextNode        chars           = (TextNode) element.getChild(k);
                            String          str             = chars.getText();
                            FontSpec        odf             = shapeComponent.getFont();
                            int             size            = chars.getStyle().getSize();
                            String          fontFamily      = chars.getStyle().getFontName();
                            // When font properties exist, the shape's translated family replaces
                            // the run's font name; the style part always comes from the shape's
                            // font.
                            if (shapeComponent.document.settings.properties != null)
                                fontFamily = shapeComponent.document.settings.properties.translate(odf.getFamily(), true);
                            String fontName
                                = FontSpec.composeName(fontFamily, odf.getStyle());
                            registerFontName(fontName);
                            String          color           = ExportUtil.toHexColor(chars.getStyle().getColor());
                            boolean         strikeout       = chars.getStyle().isStrike();
                            boolean         allCaps         = chars.getStyle().isAllCaps();
                            boolean         bold            = chars.getStyle().isBold();
                            boolean         italic          = chars.getStyle().isItalic();
                            boolean         shadow          = chars.getStyle().isShadow();
                            boolean         subscript       = false;
                            boolean         superscript     = false;
                            // An empty flag list leaves both flags false; otherwise the first
                            // element picks subscript when true and superscript when false.
                            if (chars.getStyle().getFlags().length() > 0)
                            {
                                if ((Boolean) chars.getStyle().getFlags().elementAt(0))
                                    subscript = true;
                                else
                                    superscript = true;
                            }
                            // Each run gets its own TS style, with letter spacing 0.0 and scale
                            // 100.
                            int tsId = registerFrameStyle(fontName, size, color, 0.0, 100, bold, italic, shadow, strikeout, allCaps, subscript, superscript, 0);
                            // Escaping runs before the tab replacement here, so the TAB tag is
                            // passed to the writer unescaped.
                            str = OZ.replaceText(TextUtil.escapeXml(str), "\t", "<TAB/>");
                            writer.startSpan();
                            writer.setSpanStyle("TS" + NumberUtil.intToString(tsId));
                            writer.writeSpanText(str);
                            writer.endSpan();
                        }
                    }
                    writer.endParagraph();
                }
            }
        }

        // Separate border lines are drawn only when the graphic style did not carry a uniform
        // stroke and the shape is not marked printable.
        if (hasSpacing.value && !shapeComponent.isPrintable())
        {
            double          leftBorder      = ExportUtil.pointsToInches(shapeComponent.getLeftSpacing().getSum());
            double          rightBorder     = ExportUtil.pointsToInches(shapeComponent.getRightSpacing().getSum());
            double          topBorder       = ExportUtil.pointsToInches(shapeComponent.getTopSpacing().getSum());
            double          bottomBorder    = ExportUtil.pointsToInches(shapeComponent.getBottomSpacing().getSum());
            String          leftColor       = ExportUtil.toHexColor(shapeComponent.getDiagonalColor());
            String          rightColor      = ExportUtil.toHexColor(shapeComponent.getHighlightColor());
            String          topColor        = ExportUtil.toHexColor(shapeComponent.getOutlineColor());
            String          bottomColor     = ExportUtil.toHexColor(shapeComponent.getShadeColor());
            // Left and top pass true and right and bottom pass false; resolveBorderStyle uses the
            // flag only to choose which outer value of a three-value border it compares.
            String          leftWidth       = resolveBorderStyle(shapeComponent.getLeftSpacing(), shapeComponent.getLeftSeries(), true);
            String          topWidth        = resolveBorderStyle(shapeComponent.getTopSpacing(), shapeComponent.getTopSeries(), true);
            String          rightWidth      = resolveBorderStyle(shapeComponent.getRightSpacing(), shapeComponent.getRightSeries(), false);
            String          bottomWidth     = resolveBorderStyle(shapeComponent.getBottomSpacing(), shapeComponent.getBottomSeries(), false);
            String          style           = "";
            String          topRadius       = "";
            String          rightRadius     = "";
            String          bottomRadius    = "";
            String          leftDash        = "";
            String          topDash         = "";
            String          rightDash       = "";
            String          bottomDash      = "";
            // The dash name is computed once, so every dashed side registers "DS" plus the same
            // number and receives the same index.
            int             nextLine        = tableTextList.length();
            if (OZ.compare(leftWidth, "dash") == 0)
            {
                int     tabIndex    = registerDash("DS" + NumberUtil.intToString(nextLine));
                leftDash            = "DS" + NumberUtil.intToString(tabIndex);
                // The round cap is collected in style, and only the left side passes it to
                // registerBorder; the other sides pass their empty radius strings.
                style               = "round";
            }
            if (OZ.compare(topWidth, "dash") == 0)
            {
                int     tabIndex    = registerDash("DS" + NumberUtil.intToString(nextLine));
                topDash             = "DS" + NumberUtil.intToString(tabIndex);
                style               = "round";
            }
            if (OZ.compare(rightWidth, "dash") == 0)
            {
                int     tabIndex    = registerDash("DS" + NumberUtil.intToString(nextLine));
                rightDash           = "DS" + NumberUtil.intToString(tabIndex);
                style               = "round";
            }
            if (OZ.compare(bottomWidth, "dash") == 0)
            {
                int     tabIndex    = registerDash("DS" + NumberUtil.intToString(nextLine));
                bottomDash          = "DS" + NumberUtil.intToString(tabIndex);
                style               = "round";
            }

            // Arguments go in registerBorder order: thickness, color, line style, dash name, cap.
            int   bsIndex   = registerBorder(leftBorder, leftColor, leftWidth, leftDash, style);
            int   rs2Index  = registerBorder(rightBorder, rightColor, rightWidth, rightDash, rightRadius);
            int   rs3Index  = registerBorder(topBorder, topColor, topWidth, topDash, topRadius);
            int   rs4Index  = registerBorder(bottomBorder, bottomColor, bottomWidth, bottomDash, bottomRadius);

            // Lines are written only for sides thicker than zero: left at x1 and right at x1 +
            // width, top at y1 and bottom at y1 + height.
            if (leftBorder > 0.0)
            {
                writer.drawLine(x1, y1, x1, y1 + height, nextId(), false);
                writer.setLineStyle("LS" + NumberUtil.intToString(bsIndex));
                writer.endLine();
            }

            if (rightBorder > 0.0)
            {
                writer.drawLine(x1 + width, y1, x1 + width, y1 + height, nextId(), false);
                writer.setLineStyle("LS" + NumberUtil.intToString(rs2Index));
                writer.endLine();
            }

            if (topBorder > 0.0)
            {
                writer.drawLine(x1, y1, x1 + width, y1, nextId(), false);
                writer.setLineStyle("LS" + NumberUtil.intToString(rs3Index));
                writer.endLine();
            }

            if (bottomBorder > 0.0)
            {
                writer.drawLine(x1, y1 + height, x1 + width, y1 + height, nextId(), false);
                writer.setLineStyle("LS" + NumberUtil.intToString(rs4Index));
                writer.endLine();
            }
        }
        // The text box is closed after the border lines, so they are written before its end call.
        writer.endTextBox();
    }

    //*******************************************************************************
    public void writeTextShape(BaseCanvas pageRenderer, CellShape shapeComponent, ReportPage page, boolean replaceOn)
    {
        // Starts false; registerTextStyle sets it when the frame cannot carry a uniform border.
        MutableBoolean  hasSpacing         = new MutableBoolean(false);

        // Positions are made relative to the page origin, as in the bordered variant above.
        double          x1                 = ExportUtil.pointsToInches(shapeComponent.getLeft() - originX);
        double          y1                 = ExportUtil.pointsToInches(shapeComponent.getTop());
        double          width              = ExportUtil.pointsToInches(shapeComponent.getWidth());
        double          height             = ExportUtil.pointsToInches(shapeComponent.getHeight());

        writer.startTextBox(width, height, x1, y1, nextId());

        // Same registration order as the bordered variant: paragraph, graphic, character, font.
        int             msIndex            = registerParagraphStyle(shapeComponent);
        writer.setFrameParagraphStyle("PARAS" + NumberUtil.intToString(msIndex));
        int             gsIndex            = registerTextStyle(shapeComponent, hasSpacing);
        writer.setFrameGraphicStyle("GS" + NumberUtil.intToString(gsIndex));
        int             tsIndex            = registerCharStyle(shapeComponent);
        writer.setFrameTextStyle("TS" + NumberUtil.intToString(tsIndex));

        registerFont(shapeComponent);
        double shapeBullet  = shapeComponent.getIndent();

        // With the defaults, a failed or empty lookup still leads to one writeText call, with
        // whatever str holds.
        String          str             = "";
        int             lineCount       = 1;
        ObjectList      values          = null;
        try
        {
            // A non-empty prefix selects the split text and its decoration lines; otherwise the
            // normal text and getLines are used.
            String splitText = shapeComponent.getPrefix(pageRenderer);
            if (OZ.isNullOrEmptyText(splitText))
            {
                // Justified text (horizontal alignment 4) outside fit modes 1 and 3 reads its text
                // from ShapeExporter2.getShapeText instead of getText.
                if (shapeComponent.getMappedFitMode() != 1 && shapeComponent.getMappedFitMode() != 3 && shapeComponent.getHorizontalAlignment() == 4)
                    str = ShapeExporter2.getShapeText(shapeComponent);
                else
                    str = shapeComponent.getText(pageRenderer);
                values = shapeComponent.getLines(pageRenderer);
            }
            else
            {
                if (shapeComponent.getMappedFitMode() != 1 && shapeComponent.getMappedFitMode() != 3 && shapeComponent.getHorizontalAlignment() == 4)
                    str = shapeComponent.getSuffix2();
                else
                    str = splitText;
                values = shapeComponent.getDecoration(pageRenderer);
            }

            // lineCount becomes the number of lines only when a line list was returned; an
            // exception thrown above leaves str and values as they were at that point.
            if (values != null)
            {
                lineCount = values.length();
            }
        }
        catch (Exception  ex)
        {
        }
        for (int h = 0; h < lineCount; ++h)
        {
            // With replaceOn set, the line list is not read, so each pass writes the full text
            // fetched above.
            if (values != null && !replaceOn)
            {
                int lineIndex = h;
                // reversed text direction walks the lines backwards
                if (shapeComponent.getMappedFitMode() == 1 || shapeComponent.getMappedFitMode() == 3)
                    lineIndex = lineCount - (h + 1);
                str = ((CellValue) values.elementAt(lineIndex)).text;
                double temp = shapeComponent.getIndent();
                // For justified text a wrapped line absorbs the lines after it. Example: lines A
                // and B flagged as wrapped and C not give "ABC" in one write, and h ends at 2.
                if (shapeComponent.getMappedFitMode() != 1 && shapeComponent.getMappedFitMode() != 3 && shapeComponent.getHorizontalAlignment() == 4)
                {
                    // justified lines are joined with the lines wrapped after them
                    while (((CellValue) values.elementAt(h)).wrap && (h + 1) < lineCount)
                    {
                        str += ((CellValue) values.elementAt(h + 1)).text;
                        h = h + 1;
                    }
                }
                else
                {
                    boolean mirror = h > 0 ? ((CellValue) values.elementAt(h - 1)).wrap : false;
                    if ((temp > 0.0 && !mirror) || (temp < 0.0 && mirror))
                    {
                        if (temp < 0.0)
                            temp *= -1.0;
                    }
                    else
                        temp = 0.0;
                }
            }

            // Tabs become placeholders before escaping; the writer turns the escaped placeholder
            // into a tab. Line breaks are removed because each line is written on its own.
            str = TextUtil.escapeXml(OZ.replaceText(OZ.replaceText(OZ.replaceText(str, "\t", "<TAB/>"), "\r", ""), "\n", ""));
            writer.writeText(str);
        }

        // Same border block as in writeTextShapeBordered, drawn inside this text box before it is
        // closed.
        if (hasSpacing.value && !shapeComponent.isPrintable())
        {
            double          leftBorder      = ExportUtil.pointsToInches(shapeComponent.getLeftSpacing().getSum());
            double          rightBorder     = ExportUtil.pointsToInches(shapeComponent.getRightSpacing().getSum());
            double          topBorder       = ExportUtil.pointsToInches(shapeComponent.getTopSpacing().getSum());
            double          bottomBorder    = ExportUtil.pointsToInches(shapeComponent.getBottomSpacing().getSum());
            String          leftColor       = ExportUtil.toHexColor(shapeComponent.getDiagonalColor());
            String          rightColor      = ExportUtil.toHexColor(shapeComponent.getHighlightColor());
            String          topColor        = ExportUtil.toHexColor(shapeComponent.getOutlineColor());
            String          bottomColor     = ExportUtil.toHexColor(shapeComponent.getShadeColor());
            String          leftWidth       = resolveBorderStyle(shapeComponent.getLeftSpacing(), shapeComponent.getLeftSeries(), true);
            String          topWidth        = resolveBorderStyle(shapeComponent.getTopSpacing(), shapeComponent.getTopSeries(), true);
            String          rightWidth      = resolveBorderStyle(shapeComponent.getRightSpacing(), shapeComponent.getRightSeries(), false);
            String          bottomWidth     = resolveBorderStyle(shapeComponent.getBottomSpacing(), shapeComponent.getBottomSeries(), false);
            String          style           = "";
            String          topRadius       = "";
            String          rightRadius     = "";
            String          bottomRadius    = "";
            String          leftDash        = "";
            String          topDash         = "";
            String          rightDash       = "";
            String          bottomDash      = "";
            int             nextLine        = tableTextList.length();
            if (OZ.compare(leftWidth, "dash") == 0)
            {
                int     tabIndex    = registerDash("DS" + NumberUtil.intToString(nextLine));
                leftDash            = "DS" + NumberUtil.intToString(tabIndex);
                style               = "round";
            }
            if (OZ.compare(topWidth, "dash") == 0)
            {
                int     tabIndex    = registerDash("DS" + NumberUtil.intToString(nextLine));
                topDash             = "DS" + NumberUtil.intToString(tabIndex);
                style               = "round";
            }
            if (OZ.compare(rightWidth, "dash") == 0)
            {
                int     tabIndex    = registerDash("DS" + NumberUtil.intToString(nextLine));
                rightDash           = "DS" + NumberUtil.intToString(tabIndex);
                style               = "round";
            }
            if (OZ.compare(bottomWidth, "dash") == 0)
            {
                int     tabIndex    = registerDash("DS" + NumberUtil.intToString(nextLine));
                bottomDash          = "DS" + NumberUtil.intToString(tabIndex);
                style               = "round";
            }

            int   bsIndex   = registerBorder(leftBorder, leftColor, leftWidth, leftDash, style);
            int   rs2Index  = registerBorder(rightBorder, rightColor, rightWidth, rightDash, rightRadius);
            int   rs3Index  = registerBorder(topBorder, topColor, topWidth, topDash, topRadius);
            int   rs4Index  = registerBorder(bottomBorder, bottomColor, bottomWidth, bottomDash, bottomRadius);

            if (leftBorder > 0.0)
            {
                writer.drawLine(x1, y1, x1, y1 + height, nextId(), false);
                writer.setLineStyle("LS" + NumberUtil.intToString(bsIndex));
                writer.endLine();
            }

            if (rightBorder > 0.0)
            {
                writer.drawLine(x1 + width, y1, x1 + width, y1 + height, nextId(), false);
                writer.setLineStyle("LS" + NumberUtil.intToString(rs2Index));
                writer.endLine();
            }

            if (topBorder > 0.0)
            {
                writer.drawLine(x1, y1, x1 + width, y1, nextId(), false);
                writer.setLineStyle("LS" + NumberUtil.intToString(rs3Index));
                writer.endLine();
            }

            if (bottomBorder > 0.0)
            {
                writer.drawLine(x1, y1 + height, x1 + width, y1 + height, nextId(), false);
                writer.setLineStyle("LS" + NumberUtil.intToString(rs4Index));
                writer.endLine();
            }
        }
        writer.endTextBox();
    }

    //*******************************************************************************
    public void writeImageShape(ShapeComponent shapeComponent)
    {
        CellShape       gi                 = (CellShape) shapeComponent;
        // Rendering comes first; a null result writes nothing for this shape.
        byte[]          bi                 = renderShapeImage(shapeComponent);
        double          x1                 = ExportUtil.pointsToInches(shapeComponent.getLeft() - originX);
        double          y1                 = ExportUtil.pointsToInches(shapeComponent.getTop());
        double          width              = ExportUtil.pointsToInches(shapeComponent.getWidth());
        double          height             = ExportUtil.pointsToInches(shapeComponent.getHeight());
        if (bi != null)
        {
            writer.drawImage(width, height, x1, y1, nextId(), "", bi);
            // whiteColor is true, so the image frame's graphic style has zero paddings.
            int             gsIndex            = registerTextStyle(shapeComponent, new MutableBoolean(false), false, false, true);
            writer.setImageStyle("GS" + NumberUtil.intToString(gsIndex));
            writer.endImage();
        }
    }
    //*******************************************************************************
    public byte[] renderShapeImage(ShapeComponent shapeComponent)
    {
        // imageOnly is set for type 57 when it is transparent or has a zero left offset, and it is
        // printable or has a uniform border; it is passed on to ShapeExporter2.renderBytes.
        boolean         imageOnly = shapeComponent.getTypeCode() == 57
                && (shapeComponent.isTransparent() || ((CellShape) shapeComponent).getLeftOffset() == 0)
                && (((CellShape) shapeComponent).isPrintable() || GeometryUtil.hasUniformBorder((CellShape) shapeComponent));
        boolean         arrowOnly       = false;
        // arrowOnly is set only for primary class 7 shapes of kind 11.
        if (ShapeTypes.classifyPrimary(shapeComponent.getTypeCode()) == 7)
            arrowOnly = ((CellShape) shapeComponent).getKind() == 11;
        try
        {
            // Renders at the render context's DPI; all failures, including errors, are caught
            // below.
            return ShapeExporter2.renderBytes(shapeComponent, renderContext.getDpi(), false, false, imageOnly, arrowOnly);
        }
        catch (Throwable er)
        {
            // When the export option for invalid images is "all", ignoring case, the failure
            // becomes a BarcodeException with the same message; otherwise the shape gets no image.
            if (OZ.compareIgnoreCase(shapeComponent.document.getViewer().peekPendingResult().getExportOptions().getDoNotExportAtInvalidImage(), "all") == 0)
                throw new BarcodeException(er.getMessage());
            return null;
        }
    }

    //*******************************************************************************
    public void writeLineShape(ArrowLine shape)
    {
        double          x1                  = ExportUtil.pointsToInches(shape.getLeft() - originX);
        double          y1                  = ExportUtil.pointsToInches(shape.getTop());
        double          width               = ExportUtil.pointsToInches(shape.getWidth());
        double          height              = ExportUtil.pointsToInches(shape.getHeight());
        double          thickness           = ExportUtil.pointsToInches(shape.getLineWidth());
        String          color               = ExportUtil.toHexColor(shape.getLineColor());
        int             markerCount         = imageRefList.length();
        // A marker entry is registered for every arrow line, named from the current list length
        // and typed by the start-arrow value.
        int             index               = registerImageRef("MS" + NumberUtil.intToString(markerCount), shape.getStartArrow());
        String          arcStyle            = "MS" + NumberUtil.intToString(index);
        String          startArc            = "";
        String          endArc              = "";
        // End arrow 1 puts the marker at the end only, 2 at the start only, and any other value at
        // both ends.
        if (shape.getEndArrow() == 1)
            endArc = arcStyle;
        else if (shape.getEndArrow() == 2)
            startArc = arcStyle;
        else
        {
            startArc = arcStyle;
            endArc = arcStyle;
        }
        String          style               = "solid";
        // The line is dashed only when both the offset and the length are positive.
        if (shape.getOffset() > 0.0 && shape.getLength() > 0.0)
            style = "dash";
        String          dash                = "";
        String          arc                 = "";
        if (OZ.compare(style, "dash") == 0)
        {
            int dashCount   = tableTextList.length();
            // The pattern name embeds the current list length, which is the index a new entry
            // gets, so the DS reference below matches the stored name.
            int dashIndex   = registerDashPattern("DS" + NumberUtil.intToString(dashCount), "Dashed", shape.getLength(), shape.getOffset());
            dash            = "DS" + NumberUtil.intToString(dashIndex);
            arc             = "round";
        }
        // The style is registered before the thickness check, so a zero-width line still adds a
        // style entry.
        int             nsIndex  = registerBorderFull(thickness, color, style, dash, arc, startArc, endArc);
        if (thickness > 0.0)
        {
            // Type 1 runs along the top edge, 2 down the left edge, 3 from bottom-left to
            // top-right and 4 from top-left to bottom-right; any other type starts no line.
            switch (shape.getLineType())
            {
                case 1:
                    writer.drawLine(x1, y1, x1 + width, y1, nextId(), true);
                    break;
                case 2:
                    writer.drawLine(x1, y1, x1, y1 + height, nextId(), true);
                    break;
                case 3:
                    writer.drawLine(x1, y1 + height, x1 + width, y1, nextId(), true);
                    break;
                case 4:
                    writer.drawLine(x1, y1, x1 + width, y1 + height, nextId(), true);
                    break;
                default:
                    break;
            }
            writer.setLineStyle("LS" + NumberUtil.intToString(nsIndex));
            writer.endLine();
        }
    }
    //*******************************************************************************
    public void writeDashedLine(LineShape shape)
    {
        double          x1                  = ExportUtil.pointsToInches(shape.getLeft() - originX);
        double          y1                  = ExportUtil.pointsToInches(shape.getTop());
        double          width               = ExportUtil.pointsToInches(shape.getWidth());
        double          height              = ExportUtil.pointsToInches(shape.getHeight());
        double          thickness           = ExportUtil.pointsToInches(shape.getLineWidth());
        String          color               = ExportUtil.toHexColor(shape.getLineColor());
        String          style               = "solid";
        // Style index 1 forces a dash even without offset and length.
        if (shape.getOffset() > 0.0 && shape.getLength() > 0.0 || shape.getStyleIndex() == 1)
            style = "dash";
        String          dash                = "";
        String          radius              = "";
        // Style index 1 uses the name "Fine Dotted" with dash length 0.5; other styles use "Dashed
        // (var)" with the shape's own length.
        String          dashName            = shape.getStyleIndex() == 1 ? "Fine Dotted" : "Dashed (var)";
        double          uwv                 = shape.getStyleIndex() == 1 ? 0.5 : shape.getLength();
        if (OZ.compare(style, "dash") == 0)
        {
            int dashCount   = tableTextList.length();
            // The gap adds thickness × 74 to the offset. Example: offset 2 and thickness 0.01 give
            // 2 + 0.74 = 2.74.
            int value       = registerDashPattern("DS" + NumberUtil.intToString(dashCount), dashName, uwv, shape.getOffset() + thickness * 74.0);
            dash            = "DS" + NumberUtil.intToString(value);
            radius          = "round";
        }
        // Uses registerBorder, so these lines carry no markers.
        int             nsIndex    = registerBorder(thickness, color, style, dash, radius);
        if (thickness > 0.0)
        {
            switch (shape.getLineType())
            {
                case 1:
                    writer.drawLine(x1, y1, x1 + width, y1, nextId(), true);
                    break;
                case 2:
                    writer.drawLine(x1, y1, x1, y1 + height, nextId(), true);
                    break;
                case 3:
                    writer.drawLine(x1, y1 + height, x1 + width, y1, nextId(), true);
                    break;
                case 4:
                    writer.drawLine(x1, y1, x1 + width, y1 + height, nextId(), true);
                    break;
                default:
                    break;
            }
            writer.setLineStyle("LS" + NumberUtil.intToString(nsIndex));
            writer.endLine();
        }
    }
    //*******************************************************************************
    public void writeRectangle(ArcShape shape)
    {
        double          leftMargin      = ExportUtil.pointsToInches(shape.getLeft() - originX);
        double          topMargin       = ExportUtil.pointsToInches(shape.getTop());
        double          rsWidth         = ExportUtil.pointsToInches(shape.getWidth());
        double          rsHeight        = ExportUtil.pointsToInches(shape.getHeight());
        // The pen key is fill color, line color, line width in inches and the transparency flag.
        int rsIndex = registerPen(ExportUtil.toHexColor(shape.getFillColor()), ExportUtil.toHexColor(shape.getLineColor()),
                ExportUtil.pointsToInches(shape.getLineWidth()), shape.isTransparent());
        writer.drawRect(rsWidth, rsHeight, leftMargin, topMargin, nextId());
        writer.setRectStyle("RS" + NumberUtil.intToString(rsIndex));
        writer.endRect();
    }
    //*******************************************************************************
    public void writeFramedShape(BaseCanvas pageRenderer, ShapeComponent shape, ReportPage page)
    {
        double              origHeight          = ((CellShape) shape).getHeight();
        // When bit 1 of the settings flags is clear, the text box height is set to the font size
        // plus 4 points, for example 10 gives 14, just for this write.
        if ((shape.document.settings.flags & 1) == 0)
        {
            double newHeight = ((CellShape) shape).getFontSize() + 4.0;
            ((CellShape) shape).setHeight(newHeight);
        }

        // The original height is restored right after writing, then a rasterized icon is added on
        // top.
        writeTextShape(pageRenderer, (CellShape) shape, page, false);
        ((CellShape) shape).setHeight(origHeight);
        writeRasterizedShape(shape);
    }
    //*******************************************************************************
    public void writeFallbackShape(ShapeComponent shape)
    {
        // Rendering failures reach writeImageBytes as null bytes, unless renderShapeImage throws
        // because of the export option.
        writeImageBytes(shape, renderShapeImage(shape));
    }
    //*******************************************************************************
    public void writeImageBytes(ShapeComponent shape, byte[] bytes)
    {
        double              x1          = ExportUtil.pointsToInches(shape.getLeft() - originX);
        double              y1          = ExportUtil.pointsToInches(shape.getTop());
        double              width       = ExportUtil.pointsToInches(shape.getWidth());
        double              height      = ExportUtil.pointsToInches(shape.getHeight());
        // Each call consumes a new number. Example: with imageCount 4 the path is the work
        // directory plus "/odt/5.jpg".
        String              path        = viewer.getAppModel().getWorkDirectory() + "/odt/";
        path                            = path + NumberUtil.intToString(++counters.imageCount);
        path                            += ".jpg";
        String              href        = path;
        if (!OZ.isNullOrEmptyText(href))
        {
            writer.drawImage(width, height, x1, y1, nextId(), href, bytes);
            MutableBoolean  hasSpacing         = new MutableBoolean(false);
            // Fallback pictures use the single generic graphic style, so they all share one GS
            // number.
            int             gsIndex            = registerTextStyle(shape, hasSpacing, true);
            writer.setImageStyle("GS" + NumberUtil.intToString(gsIndex));
            writer.endImage();
        }
    }
    //*******************************************************************************
    public void writeRasterizedShape(ShapeComponent shape)
    {
        shape.getTypeCode();
        double         x1          = 0.0;
        double         y1          = 0.0;
        int            height      = 12;
        int            width       = 12;

        String         path        = viewer.getAppModel().getWorkDirectory() + "/odt/";
        path                       = path + NumberUtil.intToString(++counters.imageCount);
        path                       += ".jpg";
        String         href        = path;
        // The shape is rendered into a 12 by 12 icon placement at the render context's DPI.
        byte[]         img         = ShapeExporter2.renderBytes(shape, new IconPlacement(0.0, 0.0, 12, 12), renderContext.getDpi());

        if (!OZ.isNullOrEmptyText(href))
        {
            // The icon sits at the shape's top-left corner and is written 11 points square, one
            // less than the placement.
            double left         = ExportUtil.pointsToInches(shape.getLeft() + x1 - originX);
            double top          = ExportUtil.pointsToInches(shape.getTop() + y1);
            double imageWidth   = ExportUtil.pointsToInches((double) (width - 1));
            double imageHeight  = ExportUtil.pointsToInches((double) (height - 1));

            if (href.length() > 0)
            {
                writer.drawImage(imageWidth, imageHeight, left, top, nextId(), href, img);
                // The hyperlink flag forces the per-side path in registerTextStyle, so the icon's
                // graphic style has stroke width 0 and an empty stroke color.
                int             gsIndex            = registerTextStyle(shape, new MutableBoolean(false), false, true);
                writer.setImageStyle("GS" + NumberUtil.intToString(gsIndex));
                writer.endImage();
            }
        }
        else
            counters.imageCount--;
    }
    //*******************************************************************************
    public boolean isMergedCell(ShapeRegion table, ObjectList gridShapes, int i, DoubleBox mergedWidth)
    {
        boolean         rv      = false;
        if (gridShapes == null) return false;
        // startX is used as the number of grid rows, matching writeTable.
        int             rowCount     = table.startX;
        for (int j = 0; j < rowCount; ++j)
        {
            CellShape target = (CellShape) ((ObjectList) gridShapes.get(j)).elementAt(i);
            if (target != null)
            {
                ShapeBounds ci;
                if (table.textInfo.containsKey(target))
                    ci = (ShapeBounds) table.textInfo.get(target);
                else
                    ci = new ShapeBounds();
                // Returns true at the first row whose cell in column i has a right value of 1,
                // which writeTable uses as a column span of one, and hands back that cell's width
                // in points; empty cells are skipped.
                if (ci.right == 1)
                {
                    mergedWidth.value = target.getWidth();
                    return true;
                }
            }
        }
        return rv;
    }

    //*******************************************************************************
    public void writeTable(BaseCanvas pageRenderer, ShapeRegion shapeComponent, ReportPage page)
    {
        shapeComponent.getChildren();
        Rect            bounds          = new Rect();
        // layoutShapes fills bounds and returns the grid as a list of rows, each an ObjectList of
        // cells; a null grid writes nothing.
        ObjectList      tableData       = ShapeExporter2.layoutShapes(shapeComponent, bounds);
        if (tableData == null) return;
        double          x1              = ExportUtil.pointsToInches(bounds.left - originX);
        double          y1              = ExportUtil.pointsToInches(bounds.top);
        double          width           = ExportUtil.pointsToInches(bounds.getWidth());
        double          height          = ExportUtil.pointsToInches(bounds.getHeight());
        // bodyHeight now holds the table's bottom edge in inches.
        bodyHeight                      = y1 + height;
        int             tsIndex         = registerTableTextStyle("", width);

        writer.startTable(width, height, x1, y1, nextId(), "TableS" + NumberUtil.intToString(tsIndex));

        CellShape       shape           = null;
        ShapeBounds       insets          = null;
        int             parLim          = 0;
        ObjectList      cellsWithCaption = new ObjectList(CellShape.class);
        ObjectList      cellsWithText   = new ObjectList(CellShape.class);
        // startY gives the number of columns and startX the number of rows.
        int             columnCount     = shapeComponent.startY;
        int             rowCount        = shapeComponent.startX;

        for (int r = 0; r < columnCount; r++)
        {
            DoubleBox mWidth = new DoubleBox(0.0);
            // A column takes its width from a single-span cell when one exists; otherwise from the
            // row-0 cell divided by its span. Example: a 120-point row-0 cell spanning 2 gives 60
            // points. With neither, no column element is written.
            if (isMergedCell(shapeComponent, tableData, r, mWidth))
            {
                double cellWidth = ExportUtil.pointsToInches(mWidth.value);
                writer.startColumn();
                int ci = registerWidth(cellWidth);
                writer.setColumnStyle("TableCS" + NumberUtil.intToString(ci));
                writer.endColumn();
            }
            else
            {
                shape = (CellShape) ((ObjectList) tableData.get(0)).elementAt(r);
                if (shape != null)
                {
                    if (shapeComponent.textInfo.containsKey(shape))
                        insets = (ShapeBounds) shapeComponent.textInfo.get(shape);
                    else
                        insets = new ShapeBounds();
                    double cellWidth = ExportUtil.pointsToInches(shape.getWidth() / insets.right);
                    writer.startColumn();
                    int ci = registerWidth(cellWidth);
                    writer.setColumnStyle("TableCS" + NumberUtil.intToString(ci));
                    writer.endColumn();
                }
            }
        }
        // A row's height comes from cells anchored at or beyond this position; a cell's height is
        // divided by its row span, so 40 points over 2 rows gives 20, and the last positive value
        // found wins.
        for (int j = 0; j < rowCount; j++)
        {
            double cellHeight = 0.0;
            for (int r = 0; r < columnCount; r++)
            {
                shape = (CellShape) ((ObjectList) tableData.get(j)).elementAt(r);
                if (shapeComponent.textInfo.containsKey(shape))
                    insets = (ShapeBounds) shapeComponent.textInfo.get(shape);
                else
                    insets = new ShapeBounds();
                if (insets.left >= r && insets.top >= j)
                {
                    double tempHeight = ExportUtil.pointsToInches(shape.getHeight());
                    if (insets.bottom > 1)
                        tempHeight /= (double) insets.bottom;
                    if (tempHeight > 0.0)
                        cellHeight = tempHeight;
                }
            }
            writer.startRow();
            parLim = registerHeight(cellHeight);
            writer.setRowStyle("TableRS" + NumberUtil.intToString(parLim));
            for (int r = 0; r < columnCount; r++)
            {
                new Point2();
                shape = (CellShape) ((ObjectList) tableData.get(j)).elementAt(r);
                if (shapeComponent.textInfo.containsKey(shape))
                    insets = (ShapeBounds) shapeComponent.textInfo.get(shape);
                else
                    insets = new ShapeBounds();
                // cells covered from the left by a merged cell are skipped
                if (insets.left >= r)
                {
                    // Cells that get an image after the table: kinds 3 and 11, modes 5, 7, 9 and
                    // 10, types 82 and 57, and any other cell of kind 2.
                    if (shape.getKind() != 3 && shape.getMode() != 7 && shape.getMode() != 9
                            && shape.getKind() != 11 && shape.getMode() != 10 && shape.getMode() != 5)
                    {
                        if (shape.getTypeCode() != 82 && shape.getTypeCode() != 57)
                        {
                            if (shape.getKind() == 2)
                                cellsWithText.append(shape);
                        }
                        else
                        {
                            boolean hasCaption = ((ShapeControl) shape).getLabel().length() != 0;
                            cellsWithText.append(shape);
                        }
                    }
                    else
                        cellsWithText.append(shape);
                    // Control cells are collected for their rasterized icons, drawn after the
                    // table is closed.
                    if (ShapeTypes.isControlType(shape.getTypeCode()))
                        cellsWithCaption.append(shape);
                    ExportUtil.pointsToInches(shape.getWidth());
                    ExportUtil.pointsToInches(shape.getHeight());
                    writer.startCell();
                    // A span of 1 or less writes no span attribute.
                    if (insets.right > 1)
                        writer.setColumnSpan(insets.right);
                    if (insets.bottom > 1)
                        writer.setRowSpan(insets.bottom);
                    // A cell whose anchor row lies above this row is marked as covered.
                    if (insets.top < j)
                        writer.setCovered(true);

                    if (renderContext.isEnabled())
                        writer.setCellName(shape.getName());

                    double          leftBorder      = ExportUtil.pointsToInches(shape.getLeftSpacing().getSum());
                    double          rightBorder     = ExportUtil.pointsToInches(shape.getRightSpacing().getSum());
                    double          topBorder       = ExportUtil.pointsToInches(shape.getTopSpacing().getSum());
                    double          bottomBorder    = ExportUtil.pointsToInches(shape.getBottomSpacing().getSum());
                    String          leftColor       = ExportUtil.toHexColor(shape.getDiagonalColor());
                    String          rightColor      = ExportUtil.toHexColor(shape.getHighlightColor());
                    String          topColor        = ExportUtil.toHexColor(shape.getOutlineColor());
                    String          bottomColor     = ExportUtil.toHexColor(shape.getShadeColor());
                    String          brushColor      = ExportUtil.toHexColor(shape.getFillColor());
                    double          msValue         = shape.getPaddingLeft();
                    // A cell in the first column with zero left padding gets 1 point instead.
                    if (r == 0 && msValue == 0.0)
                        msValue = 1.0;
                    double          msWidth         = ExportUtil.pointsToInches(msValue);
                    double          msColor         = ExportUtil.pointsToInches(shape.getPaddingRight());
                    double          msStyle         = ExportUtil.pointsToInches(shape.getPaddingTop());
                    double          gsWidth         = ExportUtil.pointsToInches(shape.getPaddingBottom());
                    String          gsColor         = ShapeBase.toVerticalPosName(shape.getVerticalAlignment()).toLowerCase();
                    boolean         cellInsets      = shape.isTransparent();
                    int             opacity         = (int) OZ.round(shape.getLeftOffset() * 0.392);
                    boolean         borderHidden    = shape.isPrintable();
                    // A printable cell gets "none" on every side; otherwise each side is resolved
                    // from its spacing and width series.
                    String          leftOutline     = resolveBorderStyleChecked(shape.getLeftSpacing(), shape.getLeftSeries(), true, borderHidden);
                    String          topInset        = resolveBorderStyleChecked(shape.getTopSpacing(), shape.getTopSeries(), true, borderHidden);
                    String          rightOutline    = resolveBorderStyleChecked(shape.getRightSpacing(), shape.getRightSeries(), false, borderHidden);
                    String          bottomInset     = resolveBorderStyleChecked(shape.getBottomSpacing(), shape.getBottomSeries(), false, borderHidden);
                    // Table cells show a dashed side as dotted instead of registering a dash
                    // style.
                    if (OZ.compare(leftOutline, "dash") == 0)
                        leftOutline = "dotted";
                    if (OZ.compare(topInset, "dash") == 0)
                        topInset = "dotted";
                    if (OZ.compare(rightOutline, "dash") == 0)
                        rightOutline = "dotted";
                    if (OZ.compare(bottomInset, "dash") == 0)
                        bottomInset = "dotted";
                    int cellStyleIndex = registerCellStyle(borderHidden, leftBorder, rightBorder, topBorder, bottomBorder,
                            leftColor, rightColor, topColor, bottomColor, brushColor, gsColor, msWidth, msColor, msStyle,
                            gsWidth, cellInsets, opacity, leftOutline, rightOutline, topInset, bottomInset);

                    writer.setCellStyle("TableCellS" + NumberUtil.intToString(cellStyleIndex));
                    int paraIndex = registerParagraphStyle(shape, true);
                    writer.setCellParagraphStyle("PARAS" + NumberUtil.intToString(paraIndex));
                    int charIndex = registerCharStyle(shape);
                    writer.setCellTextStyle("TS" + NumberUtil.intToString(charIndex));
                    registerFont(shape);

                    // Kind 8 cells with visible text are written from laid-out runs, like
                    // writeTextShapeBordered; all others take the split-line path.
                    if (ShapeExporter2.isTextVisible(shape) && shape.getKind() == 8)
                    {
                        SpacedBox spacedBox = shape.layoutLine(pageRenderer);
                        double shapeBullet  = shape.getIndent();
                        if (spacedBox != null)
                        {
                            int rows = spacedBox.childCount();
                            for (int j2 = 0; j2 < rows; ++j2)
                            {
                                InlineRow       element         = spacedBox.getChild(j2) instanceof InlineRow ? (InlineRow) spacedBox.getChild(j2) : null;

                                if (element != null)
                                {
                                    writer.startCellParagraph();
                                    writer.setParagraphStyle("PARAS" + NumberUtil.intToString(paraIndex));
                                    int columns = element.childCount();
                                    for (int k = 0; k < columns; ++k)
                                    {
                                        if (element.getChild(k).isText())
                                        {
                                            TextNode        chars           = (TextNode) element.getChild(k);
                                            String          str             = chars.getText();
                                            FontSpec        odf             = shape.getFont();
                                            int             size            = chars.getStyle().getSize();
                                            String          fontFamily      = chars.getStyle().getFontName();
                                            if (shape.document.settings.properties != null)
                                                fontFamily = shape.document.settings.properties.translate(odf.getFamily(), true);
                                            String fontName
                                                = FontSpec.composeName(fontFamily, odf.getStyle());
                                            registerFontName(fontName);
                                            String          color           = ExportUtil.toHexColor(chars.getStyle().getColor());
                                            boolean         strikeout       = chars.getStyle().isStrike();
                                            boolean         allCaps         = chars.getStyle().isAllCaps();
                                            boolean         bold            = chars.getStyle().isBold();
                                            boolean         italic          = chars.getStyle().isItalic();
                                            boolean         shadow          = chars.getStyle().isShadow();
                                            boolean         subscript       = false;
                                            boolean         superscript     = false;
                                            if (chars.getStyle().getFlags().length() > 0)
                                            {
                                                if ((Boolean) chars.getStyle().getFlags().elementAt(0))
                                                    subscript = true;
                                                else
                                                    superscript = true;
                                            }
                                            int tsId = registerFrameStyle(fontName, size, color, 0.0, 100, bold, italic, shadow, strikeout, allCaps, subscript, superscript, 0);
                                            // As in the bordered text box, escaping comes before
                                            // the tab replacement, so the TAB tag stays unescaped.
                                            str = OZ.replaceText(TextUtil.escapeXml(str), "\t", "<TAB/>");
                                            writer.startSpan();
                                            writer.setSpanStyle("TS" + NumberUtil.intToString(tsId));
                                            writer.writeSpanText(str);
                                            writer.endSpan();
                                        }
                                    }
                                    writer.endParagraph();
                                }
                            }
                        }
                    }
                    else
                    {
                        String          str             = "";
                        int             lineCount       = 1;
                        double          lineSpacing     = shape.getFontSize();
                        ObjectList      values          = null;
                        shape.getFontColor();
                        try
                        {
                            String splitText = shape.getPrefix(pageRenderer);
                            if (OZ.isNullOrEmptyText(splitText))
                            {
                                if (shape.getMappedFitMode() != 1 && shape.getMappedFitMode() != 3 && shape.getHorizontalAlignment() == 4)
                                {
                                    str = ShapeExporter2.getShapeText(shape);
                                    str = OZ.replaceText(str, "\n", "");
                                }
                                else
                                    str = shape.getText(pageRenderer);
                                values = shape.getLines(pageRenderer);
                            }
                            else
                            {
                                // The split flag is set on the cell before the split lines are
                                // requested, so getDecoration below sees the cell as split.
                                shape.setTextSplit(true);
                                // Justified text outside fit modes 1 and 3 has its newlines
                                // removed before use.
                                if (shape.getMappedFitMode() != 1 && shape.getMappedFitMode() != 3 && shape.getHorizontalAlignment() == 4)
                                {
                                    str = shape.getSuffix2();
                                    str = OZ.replaceText(str, "\n", "");
                                }
                                else
                                    str = splitText;
                                values = shape.getDecoration(pageRenderer);
                            }

                            if (values != null)
                            {
                                lineCount = values.length();
                            }
                            // fitText runs only when no text and no line list were found.
                            if (OZ.isNullOrEmptyText(str) && values == null)
                                shape.fitText(pageRenderer, shape.getFontSize(), 2, "TEST");
                        }
                        catch (Exception  ex)
                        {
                        }
                        double          temp = shape.getIndent();
                        for (int h = 0; h < lineCount; ++h)
                        {
                            // Unlike writeTextShape, there is no replaceOn check here: when a line
                            // list exists, its lines are always used.
                            if (values != null)
                            {
                                int lineIndex = h;
                                // reversed text direction walks the lines backwards
                                if (shape.getMappedFitMode() == 1 || shape.getMappedFitMode() == 3)
                                    lineIndex = lineCount - (h + 1);
                                str = ((CellValue) values.elementAt(lineIndex)).text;
                                if (shape.getMappedFitMode() != 1 && shape.getMappedFitMode() != 3 && shape.getHorizontalAlignment() == 4)
                                {
                                    // justified lines are joined with the lines wrapped after them
                                    while (((CellValue) values.elementAt(h)).wrap && (h + 1) < lineCount)
                                    {
                                        str += ((CellValue) values.elementAt(h + 1)).text;
                                        h = h + 1;
                                    }
                                }
                                else
                                {
                                    boolean mirror = h > 0 ? ((CellValue) values.elementAt(h - 1)).wrap : false;
                                    if ((temp > 0.0 && !mirror) || (temp < 0.0 && mirror))
                                    {
                                        if (temp < 0.0)
                                            temp *= -1.0;
                                    }
                                    else
                                        temp = 0.0;
                                }
                            }

                            str = TextUtil.escapeXml(OZ.replaceText(OZ.replaceText(OZ.replaceText(str, "\t", "<TAB/>"), "\r", ""), "\n", ""));
                            writer.writeCellText(str);
                        }
                    }

                    writer.endCell();
                }
            }
            writer.endRow();
        }
        writer.endTable();
        // Icons for control cells, skipping check boxes in style 2 and radio buttons in layout
        // mode 2.
        parLim = cellsWithCaption.length();
        for (int j = 0; j < parLim; j++)
        {
            shape = (CellShape) cellsWithCaption.elementAt(j);

            int shapeType = shape.getTypeCode();
            // check boxes and radio buttons of display style 2 are not rasterized
            if ((53 != shapeType || ((CheckBox) shape).getStyle() != 2) &&
                (52 != shapeType || ((RadioButton) shape).getLayoutMode() != 2))
                writeRasterizedShape(shape);
        }

        // Collected cells are rendered as images after the table, as separate frames at the cells'
        // own positions.
        parLim = cellsWithText.length();
        for (int j = 0; j < parLim; j++)
        {
            shape = (CellShape) cellsWithText.elementAt(j);
            writeImageShape((ShapeComponent) shape);
        }

        if (tableData != null)
        {
            tableData.clear();
        }

        // done is set once the table and its extra images have been written.
        done = true;
    }

    //*******************************************************************************
    public int nextId()
    {
        // Adds 10 before returning, so consecutive ids differ by 10.
        idCounter += 10;
        return idCounter;
    }

    //*******************************************************************************
    public void setId(int id)
    {
        // Replaces the counter; the next nextId call returns id + 10.
        idCounter = id;
    }

    //*******************************************************************************
    private String resolveBorderStyleChecked(Spacing borderSpacing, NumberSeriesList widthSeries, boolean hasAdjacentFrame, boolean isImage)
    {
        // The isImage argument receives each cell's printable flag in writeTable, so printable
        // cells get no border lines.
        if (isImage)
            return "none";
        return resolveBorderStyle(borderSpacing, widthSeries, hasAdjacentFrame);
    }
    //*******************************************************************************
    private String resolveBorderStyle(Spacing pageGap, NumberSeriesList lineGap, boolean hasAdjacentFrame)
    {
        String          key;
        // A zero spacing sum starts as "none" and anything else as "solid"; the checks below never
        // change "none".
        if (pageGap.getSum() == 0.0)
            key = "none";
        else
            key = "solid";
        DoubleArray     list        = pageGap.getValues();
        DoubleArray     list1       = lineGap.getVector(0);
        if (list != null)
        {
            int          size             = list.size();
            // Three spacing values always give "double", whichever outer value is larger; other
            // counts keep "solid".
            if (size == 3)
            {
                double      first;
                double      second;
                if (hasAdjacentFrame)
                {
                    first = list.get(0);
                    second = list.get(2);
                }
                else
                {
                    first = list.get(2);
                    second = list.get(0);
                }
                if (first > second)
                    key = "double";
                else if (first < second)
                    key = "double";
                else
                    key = "double";
            }
            else if (size >= 5)
                key = "solid";
            else
                key = "solid";
        }
        // Any non-null first width vector turns "solid" into "dash", whatever its size or first
        // value; "double" is kept. Example: a 1.5-point single border with a width series comes
        // back as "dash".
        if (list1 != null && key.equals("solid"))
        {
            double      half            = list1.size() / 2;
            double      first           = list1.get(0);
            if (half >= 3.0)
                key = "dash";
            else if (half == 2.0)
                key = "dash";
            else if (first > 15.0)
                key = "dash";
            else if (first > 5.0 && first <= 15.0)
                key = "dash";
            else
                key = "dash";
        }
        return key;
    }
}
