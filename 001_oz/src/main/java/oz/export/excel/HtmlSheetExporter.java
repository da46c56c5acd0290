package oz.export.excel;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.core.Disposable;
import app.core.DoubleArray;
import app.core.DoubleKeyNode;
import app.core.DoubleTreeMap;
import app.core.IntHashMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeTypes;
import oz.client.Dimensions;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.export.hwpml.ShapeExporter2;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageManager;
import oz.viewer.settings2.ExcelSettings;

/**
 * Sheet of the MHTML workbook that keeps the page geometry: shape edges closer than the gap join
 * into one row or column line and every cell spans the grid cells between its edges. Pages are
 * stacked below each other on one sheet.
 */
public class HtmlSheetExporter implements Disposable {
    protected ExcelSettings options;
    protected ReportController viewer;
    protected boolean enabled;
    protected ObjectList cells;
    protected int cellCount;
    protected DoubleArray columnEdges;
    protected DoubleArray rowEdges;
    protected int columnCount;
    protected int rowCount;
    protected double horizontalGap;
    protected double verticalGap;
    protected String pageName;
    /** Folder of the sheet files. */
    public String pageBreaks;
    protected Dimensions sizeMetrics;
    private int stackBottom;

    public HtmlSheetExporter(ExcelSettings printSettings, ReportController reportController, String path, String fileName) {
        this.options = printSettings;
        this.viewer = reportController;
        this.enabled = true;
        this.cells = new ObjectList(ShapeInfo.class);
        this.cellCount = 0;
        this.horizontalGap = 5.0D;
        this.verticalGap = 5.0D;
        this.pageBreaks = path;
        this.pageName = fileName;
    }

    public void dispose() {
        this.cells = null;
        this.columnEdges = null;
        this.rowEdges = null;
        this.options = null;
        this.viewer = null;
    }

    public void setGap(double x, double y) {
        if (x > 0.0D) this.horizontalGap = x;
        if (y > 0.0D) this.verticalGap = y;
    }

    public void setSizeMetrics(Dimensions size) {
        this.sizeMetrics = size;
    }

    public boolean hasContent() {
        return this.enabled;
    }

    private boolean accepts(ShapeComponent shape, double offsetX, double offsetY) {
        return shape.isVisible() && shape.getWidth() >= 0 && shape.getHeight() >= 0 && shape.getX() + shape.getWidth() - offsetX >= 0
                && shape.getY() + shape.getHeight() - offsetY >= 0 && ValueFormats.isVisibleFor(shape, this.options)
                && ShapeExporter2.isShownIn(shape, this.options);
    }

    private int collect(ReportPage page, double offsetX, double offsetY, boolean stack) {
        ObjectList shapes = page.getItems();
        int added = 0;
        for (int i = 0; i < shapes.size(); i++) {
            ShapeComponent shape = (ShapeComponent) shapes.get(i);
            if (!accepts(shape, offsetX, offsetY)) continue;
            ShapeInfo info = new ShapeInfo(shape, page, i);
            if (info.posX < 0) {
                info.width += info.posX;
                info.posX = 0;
            }
            if (info.posY < 0) {
                info.height += info.posY;
                info.posY = stack ? this.stackBottom : 0;
            } else if (stack) {
                info.posY += this.stackBottom;
            }
            this.cells.add(info);
            this.cellCount++;
            added++;
        }
        return added;
    }

    private void compact(int start, int length, boolean inRange) {
        if (!this.options.isCompacted()) return;
        if (OZ.compareIgnoreCase(this.options.getPageMode(), "firstpageexcept") == 0) {
            if (!inRange) splitPage(start, length);
        } else if (OZ.compareIgnoreCase(this.options.getPageMode(), "firstpageonly") == 0) {
            if (inRange) splitPage(start, length);
        } else {
            splitPage(start, length);
        }
    }

    /** One page on its own sheet. */
    public void collectCells(ReportPage reportPage, double offsetX, double offsetY, boolean inRange) {
        int added = collect(reportPage, offsetX, offsetY, false);
        compact(this.cellCount - added, added, inRange);
    }

    /** Appends a page below the pages already on this sheet. */
    public void layoutPage(ReportPage reportPage, double offsetX, double offsetY, int rangeStart, int rangeEnd, boolean inRange) {
        int added = collect(reportPage, offsetX, offsetY, true);
        int start = this.cellCount - added;
        compact(start, added, inRange);
        if (start >= this.cellCount) return;
        double minY = ((ShapeInfo) this.cells.get(start)).posY;
        for (int i = start; i < this.cellCount; i++)
            minY = Math.min(minY, ((ShapeInfo) this.cells.get(i)).posY);
        int top = this.stackBottom;
        for (int i = start; i < this.cellCount; i++) {
            ShapeInfo info = (ShapeInfo) this.cells.get(i);
            info.posY -= (int) minY - top;
            this.stackBottom = Math.max(this.stackBottom, (int) (info.posY + info.height));
        }
    }

    /** Number of distinct top and bottom edges of the shapes a page would add. */
    public int countRowBreaks(ReportPage page, double offsetX, double offsetY) {
        ObjectList shapes = page.getItems();
        IntHashMap edges = new IntHashMap();
        for (int i = 0; i < shapes.size(); i++) {
            ShapeComponent shape = (ShapeComponent) shapes.get(i);
            if (!accepts(shape, offsetX, offsetY)) continue;
            edges.put((int) shape.getY(), 0);
            edges.put((int) (shape.getY() + shape.getHeight()), 0);
        }
        return edges.size();
    }

    /** Removes the cells lying on the rows the settings list for removal. */
    protected void splitPage(int start, int length) {
        DoubleArray tops = new DoubleArray(length);
        for (int i = 0; i < length; i++)
            tops.set(i, ((ShapeInfo) this.cells.get(start + i)).posY);
        OZ.sortDoubles(tops.getData(), 0, length - 1);
        DoubleArray rows = new DoubleArray();
        for (int i = 0; i < length; i++)
            if (rows.size() == 0 || tops.get(i) > rows.get(rows.size() - 1) + this.verticalGap)
                rows.push(tops.get(i));
        if (rows.size() == 0) return;
        DoubleArray removed = new DoubleArray();
        for (int i = 0; i < this.options.getRemovedRows().size(); i++)
            if (this.options.getRemovedRows().get(i) < rows.size())
                removed.push(rows.get(this.options.getRemovedRows().get(i)));
        for (int i = start; i < this.cellCount; i++) {
            double y = ((ShapeInfo) this.cells.get(i)).posY;
            for (int k = 0; k < removed.size(); k++) {
                if (y >= removed.get(k) && y <= removed.get(k) + this.verticalGap) {
                    this.cells.remove(i, 1);
                    this.cellCount--;
                    i--;
                    break;
                }
            }
        }
    }

    private static DoubleArray edges(DoubleTreeMap map, double gap, int max) {
        DoubleArray result = new DoubleArray();
        double last = -10000.0D;
        int index = -1;
        DoubleKeyNode node = map.firstEntry();
        while (node != null) {
            double key = node.getKey();
            node = map.successorEntry(node);
            if (index > max) {
                map.remove(key);
                continue;
            }
            if (last + gap <= key) {
                last = key;
                index++;
                result.addIndex(key);
            }
            map.put(key, index);
        }
        return result;
    }

    /**
     * Builds the row and column lines; each cell gets its first column (anchorRow), end column
     * (anchorCol), first row (endRow) and end row (endCol).
     */
    protected void buildGrid() {
        DoubleTreeMap yPositions = new DoubleTreeMap();
        DoubleTreeMap xPositions = new DoubleTreeMap();
        for (int i = 0; i < this.cellCount; i++) {
            ShapeInfo info = (ShapeInfo) this.cells.get(i);
            if (this.sizeMetrics != null && info.posX + info.width > this.sizeMetrics.width)
                info.width = Math.max(0.0D, this.sizeMetrics.width - info.posX);
            yPositions.put(info.posY, 0);
            yPositions.put(info.posY + info.height, 0);
            xPositions.put(info.posX, 0);
            xPositions.put(info.posX + info.width, 0);
        }
        this.rowEdges = edges(yPositions, this.verticalGap, 65535);
        this.columnEdges = edges(xPositions, this.horizontalGap, 255);
        this.columnCount = this.columnEdges.size();
        this.rowCount = this.rowEdges.size();
        for (int i = 0; i < this.cellCount; i++) {
            ShapeInfo info = (ShapeInfo) this.cells.get(i);
            if (xPositions.containsKey(info.posX)) info.anchorRow = (Integer) xPositions.get(info.posX);
            if (xPositions.containsKey(info.posX + info.width)) info.anchorCol = (Integer) xPositions.get(info.posX + info.width);
            if (yPositions.containsKey(info.posY)) info.endRow = (Integer) yPositions.get(info.posY);
            if (yPositions.containsKey(info.posY + info.height)) info.endCol = (Integer) yPositions.get(info.posY + info.height);
            if (info.anchorRow != -1 && info.anchorCol == -1) info.anchorCol = this.columnCount - 1;
        }
    }

    /**
     * Writes the sheet as an HTML part of the workbook (into fileMap, keyed by its file) and
     * records its print titles.
     */
    public void write(StringMap styles, StringMap fileMap, StringMap images, StringMap pages, StringMap htmlParts, ReportPage page,
            PageManager manager, ObjectList pageNames, String titleRows, String titleColumns, boolean overThenDown) {
        if (!this.enabled) return;
        buildGrid();
        PageRenderer canvas = new PageRenderer(null, page.document.settings.properties, false, page.document.settings.getLayoutMode(),
                page.document.settings.styleMask, page.document.settings.getRowHeight());
        SheetExporter styler = new SheetExporter(this.options, this.viewer, this.pageBreaks, this.pageName);
        ShapeInfo[] origin = new ShapeInfo[Math.max(1, this.rowCount * this.columnCount)];
        boolean[] covered = new boolean[origin.length];
        for (int i = 0; i < this.cellCount; i++) {
            ShapeInfo info = (ShapeInfo) this.cells.get(i);
            if (info.anchorRow < 0 || info.endRow < 0 || info.anchorRow >= this.columnCount - 1 || info.endRow >= this.rowCount - 1) continue;
            int lastCol = Math.min(Math.max(info.anchorRow, info.anchorCol - 1), this.columnCount - 2);
            int lastRow = Math.min(Math.max(info.endRow, info.endCol - 1), this.rowCount - 2);
            boolean free = true;
            for (int r = info.endRow; r <= lastRow && free; r++)
                for (int c = info.anchorRow; c <= lastCol; c++)
                    if (covered[r * this.columnCount + c]) free = false;
            if (!free) continue;
            for (int r = info.endRow; r <= lastRow; r++)
                for (int c = info.anchorRow; c <= lastCol; c++)
                    covered[r * this.columnCount + c] = true;
            info.anchorCol = lastCol;
            info.endCol = lastRow;
            origin[info.endRow * this.columnCount + info.anchorRow] = info;
        }
        StringBuffer body = new StringBuffer();
        double totalWidth = 0.0D;
        for (int c = 0; c + 1 < this.columnCount; c++) {
            double w = this.columnEdges.get(c + 1) - this.columnEdges.get(c);
            totalWidth += w;
            body.append("<col class=3Dxl24 width=3D" + (int) OZ.roundToLong(w * 1.27D) + " style=3D'mso-width-source:userset'>\n");
        }
        for (int r = 0; r + 1 < this.rowCount; r++) {
            double h = this.rowEdges.get(r + 1) - this.rowEdges.get(r);
            body.append("<tr height=3D" + (int) OZ.roundToLong(h * 1.3333333333333333D) + " style=3D'mso-height-source:userset'>\n");
            for (int c = 0; c + 1 < this.columnCount; c++) {
                int slot = r * this.columnCount + c;
                ShapeInfo info = origin[slot];
                if (info == null) {
                    if (!covered[slot]) body.append("<td class=3Dxl24></td>\n");
                    continue;
                }
                ShapeComponent shape = info.resolveShape(manager);
                String span = (info.anchorCol > c ? " colspan=3D" + (info.anchorCol - c + 1) : "")
                        + (info.endCol > r ? " rowspan=3D" + (info.endCol - r + 1) : "");
                if (!(shape instanceof CellShape) || ShapeTypes.classifyPrimary(shape.getTypeCode()) != 7) {
                    body.append("<td class=3Dxl24" + span + "></td>\n");
                    continue;
                }
                body.append(cellHtml(styler, canvas, styles, (CellShape) shape, span));
            }
            body.append("</tr>\n");
        }
        StringBuffer sheet = new StringBuffer();
        sheet.append("<html xmlns:o=3D\"urn:schemas-microsoft-com:office:office\"\nxmlns:x=3D\"urn:schemas-microsoft-com:office:excel\"\n"
                + "xmlns=3D\"http://www.w3.org/TR/REC-html40\">\n\n<head>\n");
        sheet.append("<meta http-equiv=Content-Type content=3D\"text/html; charset=3Dutf-8\">\n<meta name=3DProgId content=3DExcel.Sheet>\n");
        sheet.append("<link id=3DMain-File rel=3DMain-File href=3D\"../" + this.options.getPageName() + "\">\n");
        sheet.append("<link rel=3DFile-List href=3Dfilelist.xml>\n<style>\n<!--table\n{mso-displayed-decimal-separator:\"\\.\";\n"
                + "mso-displayed-thousand-separator:\"\\,\";}\n@page\n{margin:0in 0in 0in 0in;\nmso-header-margin:0in;\nmso-footer-margin:0in;");
        if (!page.getLayout().isPortrait()) sheet.append("mso-page-orientation:landscape;");
        sheet.append("}\nbr\n	{mso-data-placement:same-cell;}\ntd\n	{padding-top:1px;\n	padding-right:1px;\n	padding-left:1px;\n"
                + "	mso-ignore:padding;\n	font-size:10.0pt;\n	font-family:Arial, sans-serif;\n	mso-number-format:General;\n"
                + "	vertical-align:bottom;\n	border:none;\n	white-space:nowrap;}\n.xl24\n	{border:none;}\n");
        for (Object key : styles.keySet()) {
            CssClass band = (CssClass) styles.get(key);
            sheet.append(styleCss(band));
        }
        sheet.append("-->\n</style>\n<!--[if gte mso 9]><xml>\n<x:WorksheetOptions>\n");
        if (!this.options.isPrintHeadings()) sheet.append("<x:DoNotDisplayGridlines/>\n");
        if (overThenDown) sheet.append("<x:Print>\n<x:LeftToRight/>\n</x:Print>\n");
        sheet.append("</x:WorksheetOptions>\n</xml><![endif]-->\n</head>\n\n<body link=blue vlink=purple>\n\n");
        sheet.append("<table x:str border=3D0 cellpadding=3D0 cellspacing=3D0 width=3D" + (int) OZ.roundToLong(totalWidth * 1.27D)
                + " style=3D'border-collapse: collapse;table-layout:fixed'>\n");
        sheet.append(body).append("\n</table>\n\n</body>\n\n</html>\n\n");
        fileMap.put(this.pageBreaks + "\\" + this.pageName + ".htm", sheet.toString());
        saveWorkbook(pageNames, titleRows, titleColumns, fileMap.size());
    }

    private String cellHtml(SheetExporter styler, BaseCanvas canvas, StringMap styles, CellShape shape, String span) {
        String key = styler.registerStyle(canvas, styles, shape);
        CssClass band = (CssClass) styles.get(key);
        String cls = band != null ? band.className : "xl24";
        String dir = band != null && (band.textDirection == 1 || band.textDirection == 3) ? " dir=3DRTL" : "";
        String prefix = shape.getPrefix(canvas);
        StringRef value = new StringRef("");
        StringRef isNum = new StringRef(false);
        String text;
        if (OZ.isNullOrEmptyText(prefix) && (formatCell(this.options, shape, value, isNum) || formatValue(this.options, shape, value))) {
            text = (String) value.value;
            return "<td class=3D" + cls + span + dir + " x:num=3D\"" + text + "\">" + text + "</td>\n";
        }
        text = ValueFormats.escapeEquals(OZ.isNullOrEmptyText(prefix) ? ShapeExporter2.getShapeText(shape) : prefix);
        if (text.length() > 32767) text = text.substring(0, 32767);
        text = OZ.replaceText(OZ.replaceText(text, " ", "&nbsp;"), "\n", "<br>");
        return "<td class=3D" + cls + span + dir + ">" + text + "</td>\n";
    }

    private static String hex(int rgb) {
        return "#" + OZ.toHexByte(OZ.red(rgb)) + OZ.toHexByte(OZ.green(rgb)) + OZ.toHexByte(OZ.blue(rgb));
    }

    private static String styleCss(CssClass band) {
        StringBuffer s = new StringBuffer("." + band.className + "\n	{color:" + hex(BaseCanvas.parseColorString(band.fontColor)) + ";\n	");
        if (band.bold) s.append("font-weight:700;\n	");
        if (band.italic) s.append("font-style:italic;\n	");
        if (band.strikeout) s.append("text-decoration:line-through;\n	");
        if (band.underline) s.append("text-decoration:underline;\n	");
        s.append("font-size:" + band.fontSize + ".0pt;\n	font-family:" + band.fontName + ", monospace;\n	");
        s.append(OZ.isNullOrEmptyText(band.numberFormat) ? "mso-number-format:\"\\@\";\n	" : "mso-number-format:\"" + band.numberFormat + "\";\n	");
        String h = band.horizontalAlign, v = band.verticalAlign;
        s.append("text-align:" + (h.indexOf("Left") != -1 ? "left" : h.indexOf("Right") != -1 ? "right" : h.indexOf("justify") != -1 ? "justify" : "center") + ";\n	");
        s.append("vertical-align:" + (v.indexOf("Top") != -1 ? "top" : v.indexOf("Bottom") != -1 ? "bottom" : v.indexOf("justify") != -1 ? "justify" : "middle") + ";\n	");
        s.append("border-top:" + (int) (band.borderWidths.top * 5.0D) / 10.0D + "pt " + band.topBorderStyle + " " + hex(band.topBorderColor) + ";\n	");
        s.append("border-right:" + (int) (band.borderWidths.right * 5.0D) / 10.0D + "pt " + band.rightBorderStyle + " " + hex(band.rightBorderColor) + ";\n	");
        s.append("border-bottom:" + (int) (band.borderWidths.bottom * 5.0D) / 10.0D + "pt " + band.bottomBorderStyle + " " + hex(band.bottomBorderColor) + ";\n	");
        s.append("border-left:" + (int) (band.borderWidths.left * 5.0D) / 10.0D + "pt " + band.leftBorderStyle + " " + hex(band.leftBorderColor) + ";\n	");
        s.append("background:" + hex(BaseCanvas.parseColorString(band.backgroundColor)) + ";\n	");
        s.append(OZ.compareIgnoreCase(band.wrapText, "true") == 0 ? "white-space:normal;" : "white-space:nowrap;");
        if (band.shrinkToFit) s.append("\n	mso-text-control:shrinktofit;");
        if (band.textDirection == 1 || band.textDirection == 3) s.append("\n	layout-flow:vertical-ideographic;");
        else if (band.textDirection == 4) s.append("\n	mso-rotate:-90;");
        else if (band.textDirection == 5) s.append("\n	mso-rotate:90;");
        return s.append("}\n").toString();
    }

    // ------------------------------------------------------------ values shared with the other sheet writers

    /**
     * The number a cell text stands for, by the text's number kind (ValueFormats.formatCode), or
     * null: kinds 1-4 are whole and 6-9 decimal numbers with a comma as the point, 3, 4, 8 and 9
     * are negative, 2, 4, 7 and 9 carry thousand separators, 5 and 10 are zero.
     */
    private static Double parseNumber(String text) {
        int code = ValueFormats.formatCode(text);
        if (code <= 0 || code > 10) return null;
        if (code == 5 || code == 10) return Double.valueOf(0.0D);
        String t = text;
        boolean negative = code == 3 || code == 4 || code == 8 || code == 9;
        if (negative) t = OZ.replaceText(t, "-", "");
        if (code == 2 || code == 4 || code == 7 || code == 9)
            t = OZ.replaceText(t, String.valueOf(ValueFormats.thousandSeparator.charAt(0)), "");
        t = OZ.trim2(t);
        if (code >= 6) t = OZ.replaceChars(t, ',', '.');
        double v = OZ.parseDoubleLenient(t);
        return Double.valueOf(negative ? -v : v);
    }

    private static String plain(double v) {
        return java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    /** A number cell: value gets the number as written in the sheet and isNumber is set. */
    public static boolean formatCell(ExcelSettings settings, CellShape shape, StringRef value, StringRef isNumber) {
        if (settings.isSaveToGeneral() || !settings.isSaveNumberType()) return false;
        if (settings.isUseShapeFormat() && ValueFormats.isDateFormat(shape.getFormatPattern())) return false;
        Double number = parseNumber(ShapeExporter2.getShapeText(shape));
        if (number == null) return false;
        value.value = plain(number.doubleValue());
        isNumber.value = Boolean.TRUE;
        return true;
    }

    /** A date cell: value gets the date as a serial day number. */
    public static boolean formatValue(ExcelSettings settings, CellShape shape, StringRef value) {
        if (!settings.isSaveDateType() || !ValueFormats.isDateFormat(shape.getFormatPattern())) return false;
        try {
            SimpleDateFormat format = new SimpleDateFormat(shape.getFormatPattern());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String text = OZ.trim2(ShapeExporter2.getShapeText(shape));
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(text, pos);
            if (date == null || pos.getIndex() != text.length()) return false;
            value.value = plain(date.getTime() / 86400000.0D + 25569.0D);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean formatNumber(ExcelSettings settings, CellShape shape, StringRef value, StringRef isNumber, StringRef decimalSeparator) {
        if (!formatCell(settings, shape, value, isNumber)) return false;
        decimalSeparator.value = ((String) value.value).indexOf('.') != -1 ? "." : "";
        return true;
    }

    public static boolean formatDate(ExcelSettings settings, CellShape shape, StringRef value, StringRef decimalSeparator) {
        if (!formatValue(settings, shape, value)) return false;
        decimalSeparator.value = "";
        return true;
    }

    /**
     * Adds the print titles of a sheet (rows like "1:2", columns like "A:B") as a workbook name; the
     * sheet name is put in later for the placeholder.
     */
    public static void saveWorkbook(ObjectList pageNames, String titleRows, String titleColumns, int sheetIndex) {
        String rows = absolute(titleRows), cols = absolute(titleColumns);
        if (rows.length() == 0 && cols.length() == 0) return;
        String sheet = "%$#@!~SheetName~!@#$%!";
        String formula = rows.length() == 0 ? sheet + cols : cols.length() == 0 ? sheet + rows : sheet + cols + "," + sheet + rows;
        pageNames.add("<x:ExcelName>\n<x:Name>Print_Titles</x:Name>\n<x:SheetIndex>" + sheetIndex + "</x:SheetIndex>\n<x:Formula>=3D"
                + formula + "</x:Formula>\n</x:ExcelName>\n");
    }

    private static String absolute(String range) {
        if (OZ.isNullOrEmptyText(range)) return "";
        StringBuffer b = new StringBuffer();
        for (String part : range.trim().split(":")) {
            if (b.length() > 0) b.append(':');
            b.append(part.startsWith("$") ? part : "$" + part);
        }
        return b.toString();
    }
}
