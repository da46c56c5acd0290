package oz.export.hwpml;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.util.TextBuffer;
import oz.layout.box.InlineRow;
import oz.layout.box.SpacedBox;
import oz.layout.box.TextNode;
import oz.client.FontSpec;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.CellShape;
import app.client.shape.CheckBox;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.ShapeBounds;
import app.client.shape.ShapeBounds2;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeTypes;
import app.client.shape.TextUtil;
import oz.viewer.layout.PageItem;
import oz.viewer.settings2.PageSettings;
import oz.viewer.settings2.ShapeItem;
import oz.viewer.util.NumberUtil;

public class ShapeExporter2
{
    private PageItem canvas;
    private ShapeItem exportOptions;

    private Counters counters;

    private ObjectList shapes;

    private StringMap document;
    private TextBuffer out;

    private TextBuffer buffer = new TextBuffer();
    private IdTable context;

    private boolean fontsEnabled;

    private StringMap borderFillIds;
    private ObjectList lines;

    private double pageTop;
    private double originX;
    private double originY;

    private double footerHeight;


    /**
     * Writes one BORDERFILL per entry in lines, in list order. The Id written is the entry's
     * weight plus one, which is why cells refer to a fill as borderFillIndex + 1.
     */
    private void writeBorderFills(TextBuffer text)
    {
        int count = lines.size();

        // The Count attribute is taken from the list size before any entry is written, so it
        // matches the number of BORDERFILL elements that follow.
        text.append2("<BORDERFILLLIST Count=\"" + OZ.toStringOf(Integer.valueOf(count)) + "\">");

        int fillCount = 1;

        for (int row = 0; row < lines.count(); row++)
        {
            CellStyle style = (CellStyle)lines.elementAt(row);

            // Slash and BackSlash stay 0 unless the style asks for a diagonal. The value 2 is
            // written for whichever direction is set, and both can be set at once.
            int slash = 0;
            int backSlash = 0;

            if (style.bold)
            {
                slash = 2;
            }

            if (style.italic)
            {
                backSlash = 2;
            }

            text.append2("<BORDERFILL Id=\"" + OZ.toStringOf(Integer.valueOf(style.weight + 1)) +
                                 "\" ThreeD=\"false\" Shadow=\"false\" Slash=\"" + OZ.toStringOf(Integer.valueOf(slash)) +
                                 "\" BackSlash=\"" + OZ.toStringOf(Integer.valueOf(backSlash)) +
                                 "\" CrookedSlash=\"0\" Color=\"" + OZ.toStringOf(Integer.valueOf(style.left)) + "\">");

            // An entry with weight 0 is closed straight away with no borders or brush. Entries
            // with a non-zero weight always get all four borders plus a DIAGONAL element.
            if (style.weight == 0)
            {
                text.append2("</BORDERFILL>");
            }
            else
            {
                text.append2("<LEFTBORDER Type=\"" + style.borderStyle + "\" Width=\"" + formatWidth(style.scaleX) +
                                     "mm\" Color=\"" + OZ.toStringOf(Integer.valueOf(style.left)) + "\" />");

                text.append2("<RIGHTBORDER Type=\"" + style.fillStyle + "\" Width=\"" + formatWidth(style.offsetX) +
                                     "mm\" Color=\"" + OZ.toStringOf(Integer.valueOf(style.right)) + "\" />");

                text.append2("<TOPBORDER Type=\"" + style.borderColor + "\" Width=\"" + formatWidth(style.scaleY) +
                                     "mm\"  Color=\"" + OZ.toStringOf(Integer.valueOf(style.top)) + "\" />");

                String bottomBorder = "<BOTTOMBORDER Type=\"" + style.fillColor + "\" Width=\"" + formatWidth(style.offsetY) +
                                              "mm\"  Color=\"" + OZ.toStringOf(Integer.valueOf(style.bottom)) + "\" />";
                text.append2(bottomBorder);

                // The diagonal takes the left border colour only when a slash or back slash is
                // set. Otherwise it is written without a Color attribute.
                if (style.bold || style.italic)
                {
                    bottomBorder = "<DIAGONAL Type=\"Solid\" Width=\"0.1mm\" Color=\"" + OZ.toStringOf(Integer.valueOf(style.left)) + "\" />";
                    text.append2(bottomBorder);
                }
                else
                {
                    text.append2("<DIAGONAL Type=\"Solid\" Width=\"0.1mm\" />");
                }

                String gradation = "";

                // A gradient is built only for locked styles. For any other style, gradation stays
                // empty.
                if (style.locked)
                {
                    // Defaults are a Linear gradient at 90 degrees, centred at 0,0, with count as
                    // the first colour and rotation as the second. A fill type the switch does not
                    // list keeps these defaults.
                    int fillType = style.indent;

                    int centerX = 0;
                    int centerY = 0;

                    int angle = 90;
                    int faceColor = style.count;
                    int hatchColor = style.rotation;

                    String gradType = "Linear";

                    String brushXml = gradation + "<FILLBRUSH>";

                    // The cases above 65536 mirror the low ones. The low cases with a centred or
                    // corner start swap the two colours, while most of the high ones keep the
                    // default order. For example, type 4 and type 65540 give the same centre
                    // 100,100 and angle 135, but with the colours reversed.
                    switch (fillType)
                    {
                        case 1:
                        {
                            angle = 0;

                            break;
                        }
                        // Radial types place the centre on one edge: type 3 at CenterY 100, and
                        // type 65539 at CenterX 100.
                        case 3:
                        {
                            centerY = 100;

                            angle = 0;
                            gradType = "Radial";

                            break;
                        }
                        case 4:
                        {
                            faceColor = style.rotation;
                            hatchColor = style.count;

                            centerX = 100;
                            centerY = 100;

                            angle = 135;

                            break;
                        }
                        case 5:
                        {
                            faceColor = style.rotation;
                            hatchColor = style.count;

                            centerX = 50;
                            centerY = 50;

                            angle = 0;

                            break;
                        }
                        // Type 6 leaves the angle at the 90 degree default.
                        case 6:
                        {
                            centerX = 50;
                            centerY = 0;

                            faceColor = style.rotation;
                            hatchColor = style.count;

                            break;
                        }
                        case 7:
                        {
                            faceColor = style.rotation;
                            hatchColor = style.count;

                            centerX = 50;
                            centerY = 50;

                            angle = 45;

                            break;
                        }
                        case 8:
                        {
                            faceColor = style.rotation;
                            hatchColor = style.count;

                            centerX = 50;
                            centerY = 50;

                            angle = 135;

                            break;
                        }
                        case 65537:
                        {
                            faceColor = style.rotation;
                            hatchColor = style.count;

                            angle = 0;

                            break;
                        }
                        // Type 65538 keeps the 90 degree default angle and only moves CenterX.
                        case 65538:
                        {
                            centerX = 100;

                            break;
                        }
                        case 65539:
                        {
                            centerX = 100;

                            angle = 0;
                            gradType = "Radial";

                            break;
                        }
                        case 65540:
                        {
                            centerX = 100;
                            centerY = 100;

                            angle = 135;

                            break;
                        }
                        case 65541:
                        {
                            centerX = 50;
                            centerY = 50;

                            angle = 0;

                            break;
                        }
                        case 65542:
                        {
                            centerX = 50;
                            centerY = 50;

                            faceColor = style.count;
                            hatchColor = style.rotation;

                            break;
                        }
                        case 65543:
                        {
                            centerX = 50;
                            centerY = 50;

                            angle = 45;

                            break;
                        }
                        case 65544:
                        {
                            centerX = 50;
                            centerY = 50;

                            angle = 135;

                            break;
                        }
                        default:
                            break;
                    }

                    // The gradient starts with the opening FILLBRUSH tag. Every path that uses
                    // gradation therefore has to close FILLBRUSH itself.
                    gradation = brushXml + "<GRADATION Alpha=\"0\" Angle=\"";
                    gradation += NumberUtil.intToString(angle);
                    gradation += "\" CenterX=\"";
                    gradation += NumberUtil.intToString(centerX);
                    gradation += "\" CenterY=\"";
                    gradation += NumberUtil.intToString(centerY);
                    gradation += "\" ColorNum=\"2\" Step=\"255\" StepCenter=\"50\" Type=\"";
                    gradation += gradType;
                    gradation += "\">";
                    gradation += "<COLOR Value=\"";
                    gradation += NumberUtil.intToString(faceColor);
                    gradation += "\"/>";
                    gradation += "<COLOR Value=\"";
                    gradation += NumberUtil.intToString(hatchColor);
                    gradation += "\"/>";
                    gradation += "</GRADATION>";
                }

                // An align value other than -1 is used as the BinItem id of an image, so the fill
                // gets an image brush inside the same FILLBRUSH.
                if (style.align != -1)
                {
                    if (style.locked)
                    {
                        text.append(bottomBorder + gradation);
                    }
                    else
                    {
                        // An unlocked style gets a solid window brush in the count colour, with
                        // HatchColor fixed at 0.
                        text.append("<FILLBRUSH><WINDOWBRUSH FaceColor=\"" +
                                            OZ.toStringOf(Integer.valueOf(style.count)) + "\" HatchColor=\"0\" />");
                    }

                    text.append2("<IMAGEBRUSH Mode=\"" + OZ.toStringOf((Object)style.total) + "\">");
                    text.append2("<IMAGE Bright=\"0\" Contrast=\"0\" Effect=\"RealPic\" BinItem=\"" + OZ.toStringOf(Integer.valueOf(style.align)) + "\"/></IMAGEBRUSH>");
                    text.append2("</FILLBRUSH></BORDERFILL>");

                    fillCount++;
                }
                else
                {
                    // With wrapText set and no image, the fill has borders only and no brush at
                    // all.
                    if (style.wrapText)
                    {
                        text.append2("</BORDERFILL>");
                    }
                    else
                    {
                        String brushEnd;

                        if (style.locked)
                        {
                            brushEnd = gradation + "</FILLBRUSH></BORDERFILL>";
                        }
                        else
                        {
                            brushEnd = "<FILLBRUSH><WINDOWBRUSH FaceColor=\"" +
                                               OZ.toStringOf(Integer.valueOf(style.count)) + "\" HatchColor=\"0\" /></FILLBRUSH></BORDERFILL>";
                        }

                        text.append2(brushEnd);
                    }
                }
            }
        }

        text.append2("</BORDERFILLLIST>");
    }

    /**
     * Decides from the export settings whether a shape is written. Anything not matched below
     * returns false, so a new shape type or kind is left out until it is added here.
     */
    public static boolean isShownIn(ShapeComponent shape, PageSettings exportSettings)
    {
        int shapeType = shape.getShapeType();

        if (ShapeTypes.isPageControl(shapeType))
        {
            // For page controls, page flag 4096 on the settings hides them outright. If the
            // settings flags are anything but 4351, the container page's own flag value of 4096
            // also hides them.
            int exportPageFlags = exportSettings.getFlags();

            if (exportPageFlags == 4096)
            {
                return false;
            }

            if ((exportPageFlags != 4351) &&
                (shape.owner.getDocument().getPageSpec().getContainer().getPageFlags() == 4096))
            {
                return false;
            }
        }

        if (shape instanceof CellShape)
        {
            // Types 82 and 57 that carry a non-empty label follow the footer setting, whatever
            // their kind. This check runs before the switch on kind.
            if (
                    ((shapeType == 82) || (shapeType == 57)) &&
                    0 != ((ShapeControl)(CellShape)shape).getLabel2().length())
            {
                return exportSettings.isShowFooter();
            }

            switch (((CellShape)shape).getKind())
            {
                // Kinds 1 and 5 share the header setting.
                case 1:
                case 5:

                    return exportSettings.isShowHeader();

                case 2:

                    return exportSettings.isShowFooter();

                case 3:

                    return exportSettings.isShowBorders();

                case 7:

                    return exportSettings.isShowGrid();

                case 8:

                    return exportSettings.isDuplex();

                case 9:

                    return exportSettings.isSmoothing();

                case 10:

                    return exportSettings.isColorMode();

                // Kind 11 is always shown.
                case 11:

                    return true;

                default:

                    break;
            }
        }
        else
        {
            // Shapes that are not cells are matched by shape type, where several pairs of types
            // share one setting.
            if (shapeType == 34)
            {
                return exportSettings.isFitToPage();

            }
            else if ((shapeType == 25) || (shapeType == 85))
            {
                return exportSettings.isLandscape();

            }
            else if ((shapeType == 49) || (shapeType == 86))
            {
                return exportSettings.isCollate();

            }
            else if ((shapeType == 24) || (shapeType == 84))
            {
                return exportSettings.isEmbedFonts();

            }
            else if ((shapeType == 23) || (shapeType == 83))
            {
                return exportSettings.isCompressImages();

            }
            else if (shapeType == 90)
            {
                return exportSettings.isShowComponents();

            }
        }

        return false;
    }

    /**
     * Compares cells by their y position rounded to hundredths, so positions that differ only by
     * rounding noise count as equal. For example, y = 10.001 and y = 10.004 both round to 1000 and
     * compare as 0.
     */
    private int compareByPosition(CellShape cell1, CellShape cell2)
    {
        double y1 = cell1.getY();
        double y2 = cell2.getY();

        double l1 = OZ.roundToLong(y1 * 100);
        double l2 = OZ.roundToLong(y2 * 100);

        if (l1 < l2)
        {
            return -1;
        }
        else if (l1 > l2)
        {
            return 1;
        }

        return 0;
    }

    // Bubble-sorts a row of cells by their vertical position, swapping their column addresses along with them.
    private void sortCells(ObjectList shapes, ShapeBounds2 annotations)
    {
        int count = shapes.size();

        boolean sorted = false;

        while (false == sorted)
        {
            sorted = true;

            for (int i = 1; i < count; i++)
            {
                if ((null == shapes.get((i - 1))) || (null == shapes.get(i)))
                {
                    continue;
                }

                if (compareByPosition((CellShape)shapes.get((i - 1)),
                                              (CellShape)shapes.get(i)) > 0)
                {
                    // A cell with no entry in textInfo gets a fresh ShapeBounds. After the swap it
                    // is stored under that cell, so the map always gains an entry for every cell
                    // that moves.
                    ShapeBounds bounds2 = null;
                    ShapeBounds bounds1 = null;

                    if (annotations.textInfo.containsKey(shapes.get((i - 1))))
                    {
                        bounds1 = (ShapeBounds)annotations.textInfo.get(shapes.get((i - 1)));
                    }
                    else
                    {
                        bounds1 = new ShapeBounds();
                    }

                    if (annotations.textInfo.containsKey(shapes.get(i)))
                    {
                        bounds2 = (ShapeBounds)annotations.textInfo.get(shapes.get(i));
                    }
                    else
                    {
                        bounds2 = new ShapeBounds();
                    }

                    CellShape shape = (CellShape)shapes.get((i - 1));
                    shapes.set(i - 1, shapes.get(i));
                    shapes.set(i, shape);

                    // Only the column address (left) is exchanged. Top, spans and other fields
                    // stay with their bounds object, and that object follows its cell to the new
                    // slot.
                    int temp = bounds1.left;
                    bounds1.left = bounds2.left;
                    bounds2.left = temp;

                    // The entries are stored again under the cells now at each index, so bounds1,
                    // taken from the cell that was at i - 1, goes to the cell now at i, and
                    // bounds2 goes to the cell now at i - 1.
                    annotations.textInfo.put(
                            (CellShape)shapes.get(i),
                            bounds1);
                    annotations.textInfo.put(
                            (CellShape)shapes.get((i - 1)),
                            bounds2);

                    sorted = false;
                }
            }
        }
    }

    /**
     * Writes one TABLE element. The grid size comes from annotations, where startY gives the
     * column count and startX gives the row count. Cells are emitted row by row, and overlay
     * controls are drawn after the table is closed.
     */
    private void writeTable(BaseCanvas canvas, ShapeBounds2 annotations, ReportPage containerPage)
    {
        annotations.layoutCells();

        Rect bounds = new Rect();
        // A null result means there is nothing to lay out, so no TABLE element is written and the
        // rest of the state is left unchanged.
        ObjectList shapes = layoutShapesFlagged(annotations, bounds, !exportOptions.isFixedLayout());

        if (shapes == null)
        {
            return;
        }

        int cols = annotations.startY;
        int rows = annotations.startX;

        int weight = 0;

        // the table itself uses a plain border fill shared by all tables
        String fill = "13,13,13,13,0,0";

        // The shared plain fill is registered only once. Its weight is the map size at the time of
        // insertion, which keeps weights equal to their position in lines.
        if (borderFillIds.containsKey(fill))
        {
            weight = ((Integer)borderFillIds.get(fill)).intValue();
        }
        else
        {
            weight = borderFillIds.size();
            borderFillIds.put(fill, weight);
            lines.addElement(new CellStyle(weight, 13.0, 13.0, 13.0, 13.0, 0, 0, 0, 0, 0, false, false));
        }

        out.append2("<TABLE PageBreak=\"Cell\" RepeatHeader=\"true\" RowCount=\"" +
                            OZ.toStringOf(Integer.valueOf(rows)) + "\" ColCount=\"" +
                            OZ.toStringOf(Integer.valueOf(cols)) + "\" CellSpacing=\"0\" BorderFill=\"0\">");

        // Positions are relative to the current origin and written in hundredths of a unit. For
        // example, left = 12.34 with originX = 2 gives 1034.
        int x = (int)OZ.roundToLong((bounds.left - originX) * 100);
        int y = (int)OZ.roundToLong((bounds.top - originY) * 100);
        int width = (int)OZ.roundToLong(bounds.getWidth() * 100);
        int height = (int)OZ.roundToLong(bounds.getHeight() * 100);

        out.append2(positionXml(x, y, width, height, 1001));
        out.append2("<INSIDEMARGIN Left=\"0\" Right=\"0\" Top=\"0\" Bottom=\"0\"/>");

        // The next content is placed below the table, using the table's bottom edge in the same
        // hundredth units.
        this.pageTop = y + height;

        DoubleArray widths = null;
        DoubleArray heights = null;

        ObjectList topLevelShapes = new ObjectList(CellShape.class);

        for (int row = 0; row < rows; row++)
        {
            out.append2("<ROW>");

            // Cells of the row are put in vertical order before columns are read. This also
            // renumbers their column addresses in annotations.
            sortCells((ObjectList)shapes.get(row), annotations);

            for (int col = 0; col < cols; col++)
            {
                Point2 point = new Point2();
                int borderFillIndex = 0;
                int fontId = 0;

                CellShape shape = (CellShape)((ObjectList)shapes.elementAt(row)).get(col);

                if (shape == null)
                {
                    // Grid step sizes are worked out only once, and only if the table has at least
                    // one empty slot. Empty slots take their size from those steps, while real
                    // cells use their own scale.
                    if (widths == null)
                    {
                        widths = new DoubleArray();
                        heights = new DoubleArray();

                        emitGridSteps(annotations, shapes, widths, heights);
                    }

                    // An empty slot is written as a single 1 by 1 cell with border fill 0 and one
                    // empty paragraph.
                    String cell = "<CELL ColAddr=\"" + OZ.toStringOf(Integer.valueOf(col)) + "\" RowAddr=\"" + OZ.toStringOf(Integer.valueOf(row)) + "\" ColSpan=\"1\" RowSpan=\"1\" Width=\"" + OZ.roundToLong(widths.getAt(col) * 100) + "\" Height=\"" + OZ.roundToLong(heights.getAt(row) * 100) + "\"" +
                                  " Header=\"false\" HasMargin=\"false\" Protect=\"false\" Editable=\"false\" Dirty=\"false\" BorderFill=\"0\"><PARALIST TextDirection=\"0\" LineWrap=\"Break\" VertAlign=\"Center\"><P ParaShape=\"12\"></P></PARALIST></CELL>";
                    out.append2(cell);
                }
                else
                {
                    ShapeBounds cellAnnotations = null;

                    if (annotations.textInfo.containsKey(shape))
                    {
                        cellAnnotations = (ShapeBounds)annotations.textInfo.get(shape);
                    }
                    else
                    {
                        cellAnnotations = new ShapeBounds();
                    }

                    // a merged cell is written only once, at its own address
                    if ((cellAnnotations.left < col) || (cellAnnotations.top < row))
                    {
                        continue;
                    }

                    boolean hasText = false;

                    // These kinds are always exported through an image, via registerImage. Only
                    // kinds that fail this test can use a font-based fill.
                    if (shape.getKind() == 3 ||
                        shape.getKind() == 7 ||
                        shape.getKind() == 9 ||
                        shape.getKind() == 11 ||
                        shape.getKind() == 10 ||
                        shape.getKind() == 5)
                    {
                        hasText = true;
                    }
                    else if (shape.getShapeType() == 82 ||
                             shape.getShapeType() == 57)
                    {
                        hasText = ((ShapeControl)shape).getLabel2().length() != 0;

                        if (!hasText)
                        {
                            borderFillIndex = registerBorderFill(shape, -1, -1);
                        }
                    }
                    else if (shape.getKind() == 2)
                    {
                        if (exportOptions.isCaptionAsImage())
                        {
                            hasText = true;
                        }
                        else
                        {
                            // A findFontId result of -1 means no font is available, so the caption
                            // falls back to an image the same way the text kinds do.
                            fontId = findFontId(shape);

                            if (fontId == -1)
                            {
                                hasText = true;
                            }
                            else
                            {
                                borderFillIndex = registerBorderFill(shape, 0, fontId);
                            }
                        }
                    }
                    else
                    {
                        borderFillIndex = registerBorderFill(shape, -1, -1);
                    }

                    if (hasText)
                    {
                        borderFillIndex = registerBorderFill(shape, 0, registerImage((ShapeComponent)shape));
                    }

                    point.x = cellAnnotations.left;
                    point.y = cellAnnotations.top;

                    // The cell size is the shape scale in hundredths. It is rounded first and then
                    // truncated to int, so the written value is the rounded one.
                    double cellWidth = OZ.roundToLong(shape.getScaleX() * 100);
                    double cellHeight = OZ.roundToLong(shape.getScaleY() * 100);

                    String cell = "<CELL ColAddr=\"" + OZ.toStringOf(Integer.valueOf(col)) +
                                  "\" RowAddr=\"" +
                                  OZ.toStringOf(Integer.valueOf(row)) +
                                  "\" ColSpan=\"" +
                                  OZ.toStringOf(Integer.valueOf(cellAnnotations.right)) +
                                  "\" RowSpan=\"" +
                                  OZ.toStringOf(Integer.valueOf(cellAnnotations.bottom)) +
                                  "\" Width=\"" +
                                  NumberUtil.intToString((int)cellWidth) +
                                  "\" Height=\"" +
                                  NumberUtil.intToString((int)cellHeight) +
                                  "\" ";
                    out.append2(cell);

                    boolean hasMargin = false;

                    if (ShapeTypes.isOverlayControl(shape.getShapeType()))
                    {
                        // drawn over the table once it is closed
                        topLevelShapes.add(shape);

                        hasMargin = true;
                    }
                    else
                    {
                        // The margin block is skipped only for the exact default of corner 2,2
                        // with zero line width and height. Any other value, or any overlay
                        // control, writes a margin.
                        hasMargin =
                                !((shape.getCornerX() == 2) && (shape.getCornerY() == 2) && (shape.getLineWidth2() == 0) && (shape.getLineHeight() == 0));
                    }

                    cell = "Header=\"false\" HasMargin=\"" + (hasMargin ? "true" : "false") +
                           "\" Protect=\"false\" Editable=\"false\" Dirty=\"false\" BorderFill=\"" +
                           OZ.toStringOf(Integer.valueOf(borderFillIndex + 1)) + "\" Name=\"" +
                           shape.getCellFieldName() + "\">";

                    out.append2(cell);

                    if (hasMargin)
                    {
                        out.append2(marginXml(shape, true));
                    }

                    // Only kind 8 with visible text is laid out line by line here. All other cells
                    // go through writeText, which leaves PARALIST open for the caller to close.
                    if (isTextVisible(shape) && (shape.getKind() == 8))
                    {
                        SpacedBox container = shape.layoutLine(canvas);

                        if (container != null)
                        {
                            int segmentCount = container.getChildCount();

                            out.append2(paraListXml(shape));

                            boolean continuation = false;

                            // In continuation mode all layout rows go into one paragraph. It is
                            // opened on the first row and closed only after the last row, instead
                            // of one paragraph per row.
                            if ((shape.getTextFlow() != 1) &&
                                (shape.getTextFlow() != 3) &&
                                (shape.getBlockMode() == 4))
                            {
                                continuation = true;
                            }

                            for (int i = 0; i < segmentCount; i++)
                            {
                                if (container.getChild(i) instanceof InlineRow)
                                {
                                    InlineRow segment =
                                            (InlineRow)container.getChild(i);
                                    int align = segment.getAlign();

                                    String indent = "";

                                    // Each 30 units of left margin becomes one level of four
                                    // spaces. For example, a margin of 75 gives 2 levels and 8
                                    // spaces.
                                    int indentLevel = (int)(segment.getMargin().left / 30.0);

                                    for (int k = 0; k < indentLevel; k++)
                                    {
                                        indent += "    ";
                                    }

                                    int nodeCount = segment.getChildCount();
                                    boolean s = false;

                                    for (int j = 0; j < nodeCount; j++)
                                    {
                                        if (segment.getChild(j).isText())
                                        {
                                            TextNode chunk =
                                                    (TextNode)segment.getChild(j);
                                            String begin = chunk.getText();
                                            float fontSize =
                                                    chunk.getStyle().getFontSize();

                                            // The paragraph is opened before the first text run of
                                            // a row. In continuation mode only row 0 opens it.
                                            if ((s == false) &&
                                                ((i == 0) ||
                                                 (continuation == false)))
                                            {
                                                out.append2(paraShapeXml(shape, align,
                                                        fontSize));

                                                s = true;
                                            }

                                            String fontName = chunk.getStyle().getFontName();
                                            int fontSizd = chunk.getStyle().getFontStyle();
                                            boolean bold = chunk.getStyle().isBold();
                                            boolean italic = chunk.getStyle().isItalic();
                                            boolean underline =
                                                    chunk.getStyle().isUnderline();
                                            boolean strikethrough =
                                                    chunk.getStyle().isStrikeout();

                                            boolean underlineR = false;
                                            boolean overline = false;

                                            // The first line mark selects the kind of line: true
                                            // gives underlineR and false gives an overline.
                                            if (chunk.getStyle().getLineMarks().size() > 0)
                                            {
                                                if ((Boolean)chunk.getStyle().getLineMarks().get(0))
                                                {
                                                    underlineR = true;
                                                }
                                                else
                                                {
                                                    overline = true;
                                                }
                                            }

                                            double spacing = shape.getLetterSpacing();

                                            // Letter spacing is spread over the gaps between
                                            // characters relative to the measured width. For
                                            // example, spacing 2 on a 5-character run 40 wide
                                            // gives 2 * 4 / 40 = 0.2. A run of fewer than 2
                                            // characters has no gaps, so spacing becomes 0.
                                            if (spacing != 0)
                                            {
                                                if (begin.length() < 2)
                                                {
                                                    spacing = 0;
                                                }
                                                else
                                                {
                                                    // The canvas style is switched only to measure the
                                                    // string and is then restored, so later drawing is
                                                    // not affected.
                                                    FontSpec old =
                                                            canvas.setStyle(shape.getFont());
                                                    spacing =
                                                            spacing * (begin.length() -
                                                            1) /
                                                            canvas.measureString(begin);
                                                    canvas.setStyle(old);
                                                }
                                            }

                                            String charShape;

                                            // The indent run uses the same style but never
                                            // underline and has no spacing, so the leading spaces
                                            // are not underlined.
                                            if ((j == 0) && (indent.length() != 0))
                                            {
                                                // the indent goes out as a run of spaces
                                                int charShapeId =
                                                        styleId((int)fontSize,
                                                        fontName, fontSizd,
                                                        bold, italic, false,
                                                        underlineR, overline,
                                                        strikethrough, 0.0, 0,
                                                        shape);
                                                charShape =
                                                        "<TEXT CharShape=\"";

                                                // A style id of -1 means no char shape was found, so
                                                // shape 1 is used instead.
                                                if (-1 == charShapeId)
                                                {
                                                    charShapeId = 1;
                                                }

                                                charShape +=
                                                        NumberUtil.intToString(charShapeId);
                                                charShape += "\">";

                                                charShape += "<CHAR>" + indent;
                                                charShape += "</CHAR></TEXT>\n";

                                                out.append2(charShape);
                                            }

                                            int charShapeId =
                                                    styleId((int)fontSize,
                                                    fontName, fontSizd,
                                                    bold, italic, underline,
                                                    underlineR, overline,
                                                    strikethrough, spacing, 100,
                                                    shape);
                                            boolean hyperlink =
                                                    addHyperlink(shape, begin);

                                            charShape =
                                                    "<TEXT CharShape=\"";

                                            if (-1 == charShapeId)
                                            {
                                                charShapeId = 1;
                                            }

                                            charShape +=
                                                    NumberUtil.intToString(charShapeId);
                                            charShape += "\">";

                                            out.append2(charShape);

                                            boolean bookmark =
                                                    addBookmark(shape, containerPage);

                                            // Tabs are replaced only after XML escaping, so the
                                            // TAB element is not escaped itself.
                                            begin =
                                                    TextUtil.escapeXml(begin).replace("\t",
                                                    "<TAB/>");

                                            paraShapeXml(shape, align, fontSize);

                                            out.append2("<CHAR>" + begin);
                                            out.append2("</CHAR>\n");

                                            // A bookmark field is closed inside the same TEXT
                                            // element that started it. A hyperlink field is closed
                                            // in a TEXT element of its own after it.
                                            if (bookmark)
                                            {
                                                out.append2("<FIELDEND Type=\"Bookmark\" Editable=\"false\" Property=\"2\"/>\n");
                                            }

                                            out.append2("</TEXT>\n");

                                            if (hyperlink)
                                            {
                                                out.append2("<TEXT><FIELDEND Type=\"Hyperlink\" Editable=\"false\" Property=\"0\"/><CHAR/></TEXT>\n");
                                            }
                                        }
                                        else if ((s == false) &&
                                                 (j == (nodeCount - 1)))
                                        {
                                            int fontSize =
                                                    shape.getFontSize();

                                            if ((i == 0) ||
                                                (continuation ==
                                                false))
                                            {
                                                out.append(blankParaShapeXml(shape, align,
                                                        (double)fontSize));
                                                out.append("</P>");
                                            }
                                        }
                                    }

                                    // A continuation paragraph whose first row is empty still has
                                    // to be opened, because the closing tag is written after the
                                    // last row.
                                    if ((i == 0) &&
                                        continuation &&
                                        nodeCount == 0)
                                    {
                                        int fontSize =
                                                shape.getFontSize();

                                        out.append(blankParaShapeXml(shape, align,
                                                (double)fontSize));
                                    }

                                    if ((s && (continuation == false)) ||
                                        ((i == (segmentCount - 1)) && continuation))
                                    {
                                        out.append("</P>");
                                    }

                                    // An empty row outside continuation mode becomes its own empty
                                    // paragraph. Align 1 uses the short P form, and any other
                                    // alignment keeps a para shape.
                                    if ((nodeCount == 0) &&
                                        (continuation == false))
                                    {
                                        if (align == 1)
                                        {
                                            out.append("<P/>");
                                        }
                                        else
                                        {
                                            float fontSize =
                                                    shape.getFontSize();

                                            out.append(paraShapeXml(shape, align,
                                                    fontSize));
                                            out.append("</P>");
                                        }
                                    }
                                }
                            }

                            // A layout with no rows still needs at least one paragraph inside
                            // PARALIST.
                            if (segmentCount == 0)
                            {
                                out.append("<P></P>");
                            }

                            out.append2("</PARALIST>\n");
                        }
                        else
                        {
                            out.append2("<PARALIST><P></P></PARALIST>\n");
                        }

                        out.append2("</CELL>\n");
                    }
                    else
                    {
                        writeText(canvas, shape, containerPage, false, true);

                        out.append("</PARALIST></CELL>\n");
                    }
                }
            }

            out.append2("</ROW>");
        }

        out.append2("</TABLE>");

        // Overlay controls go after the TABLE element so they are drawn on top of the cells. Check
        // boxes and radio buttons in style or mode 2 are drawn as an ellipse, and only when
        // checked or selected. Anything else becomes a picture.
        int shapeCount = topLevelShapes.size();

        for (int i = 0; i < shapeCount; i++)
        {
            CellShape shape = (CellShape)topLevelShapes.get(i);
            int type = shape.getShapeType();

            if ((53 == type) && (((CheckBox)shape).getStyle() == 2))
            {
                if (((CheckBox)shape).initDefaults())
                {
                    writeEllipse(shape, type);
                }
            }
            else if ((52 == type) && (((RadioButton)shape).getLayoutMode() == 2))
            {
                if (((RadioButton)shape).isSelected())
                {
                    writeEllipse(shape, type);
                }
            }
            else
            {
                writePictureTag((ShapeComponent)shape);
            }
        }

        if (shapes != null)
        {
            shapes.size();
            shapes.clear();
            shapes = null;
        }

        // Set after every table that is written, including tables that have no cells.
        fontsEnabled = true;
    }
}
