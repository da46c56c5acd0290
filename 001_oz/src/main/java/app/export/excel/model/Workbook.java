/*
 * In-memory model of a spreadsheet that export code fills in before XlsxWriter turns it into
 * package parts. It keeps ordered lists of sheets, font formats, cell styles, pictures, charts and
 * defined names, plus StringMap caches that map a key to one shared object, so equal formats,
 * strings, chart series and images are stored once. Several add methods also move an index (active
 * sheet, current cell style, picture, chart) to the entry they append, and the getCurrent methods
 * read through those indices, so addSheet must run before anything that uses the current sheet.
 * reset clears everything so the instance can be reused.
 */
package app.export.excel.model;

import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.export.ExportUtil;
import oz.util.TextBuffer;

public class Workbook {
    private boolean gridlinesPrinted;
    private boolean rightToLeft;
    private boolean visible;
    private String description;
    private String application;
    private String company;


    /**
     * Sheets in tab order; a sheet's position plus one becomes N in xl/worksheets/sheetN.xml when
     * XlsxWriter writes it.
     */
    private ObjectList sheets = new ObjectList(SheetModel.class);
    private ObjectList formats = new ObjectList(FontFormat.class);
    private ObjectList cellStyles = new ObjectList(CellKey.class);
    private ObjectList pictureAnchors = new ObjectList(Picture.class);
    private ObjectList imageRelations = new ObjectList(Picture.class);
    private ObjectList chartAnchors = new ObjectList(Shape.class);
    private ObjectList definedNames = new ObjectList(PrintTitlesName.class);

    /**
     * Shared by getOrAddSharedString and addChartSeries, which mark their keys with an "a" or a
     * "b" suffix after the text.
     */
    private StringMap textCache = new StringMap();
    private StringMap formatCache = new StringMap();
    private StringMap cellStyleCache = new StringMap();
    private StringMap fillCache = new StringMap();
    private StringMap borderCache = new StringMap();
    /**
     * Keyed by image file name, with each value's text holding the generated media name;
     * getFormatCache returns this map, and XlsxWriter.writeMedia walks it.
     */
    private StringMap imageCache = new StringMap();
    private StringMap fontCache = new StringMap();
    /**
     * Image bytes keyed by the same file names as imageCache; a later storeImage call for the same
     * name replaces the bytes.
     */
    public StringMap imageData = new StringMap();

    /**
     * Indices into the lists above that the getCurrent methods read; each add method points its
     * index at the entry it has just appended.
     */
    private int activeSheetIndex;
    private int formatIndex;
    private int cellStyleIndex;
    private int pictureIndex;
    private int chartIndex;

    public Workbook() {
        gridlinesPrinted = false;
        rightToLeft = false;
        visible = false;
        activeSheetIndex = 0;
        formatIndex = 0;
        cellStyleIndex = 0;
        pictureIndex = 0;
        chartIndex = 0;
        description = "";
        application = "";
        company = "";
    }

    public boolean isGridlinesPrinted() {
        return gridlinesPrinted;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getDescription() {
        return description;
    }

    public String getApplication() {
        return application;
    }

    public String getCompany() {
        return company;
    }

    public int getSheetCount() {
        return sheets.size();
    }

    public int getFormatCount() {
        return formats.size();
    }

    public int getCellStyleCount() {
        return cellStyles.size();
    }

    public int getDefinedNameCount() {
        return definedNames.size();
    }

    public StringMap getDefaultSheetCount() {
        return textCache;
    }

    public StringMap getFillList() {
        return formatCache;
    }

    public StringMap getCellFormatList() {
        return cellStyleCache;
    }

    public StringMap getCellFormatCache() {
        return fillCache;
    }

    public StringMap getTextCache() {
        return borderCache;
    }

    public StringMap getFormatCache() {
        return imageCache;
    }

    public StringMap getImageCache() {
        return fontCache;
    }

    public void setCellStyleIndex(int index) {
        cellStyleIndex = index;
    }

    public void setPictureIndex(int index) {
        pictureIndex = index;
    }

    private static final FontFormat defaultFormat = new FontFormat();
    /**
     * Serves only as the lookup key in addCellStyle; the value stored under it is a separate new
     * CellKey.
     */
    private static final CellKey defaultCellStyle = new CellKey();

    /**
     * The name match here is exact and case-sensitive. On a duplicate it returns -1 and the active
     * sheet stays as it was; a new sheet becomes the active one, so later current-sheet calls act
     * on it.
     */
    public int addSheet(String sheetName) {
        for (int index = 0; index < sheets.size(); index++) {
            if (((SheetModel) sheets.get(index)).getName().equals(sheetName)) {
                return -1;
            }
        }
        SheetModel out = new SheetModel(sheetName);
        sheets.add(out);
        activeSheetIndex = sheets.size() - 1;
        return sheets.size() - 1;
    }

    /**
     * On a new key it stores the caller's object put as the value, where the helpers below store a
     * freshly built default object instead.
     */
    private static FontFormat findOrAddFormat(StringMap cache, FontFormat defaultFormat1, FontFormat put) {
        FontFormat existing;
        if (cache.containsKey(defaultFormat1)) {
            existing = (FontFormat) cache.get(defaultFormat1);
        } else {
            cache.put(defaultFormat1, put);
            existing = put;
        }
        return existing;
    }

    /**
     * This helper and the next three store a newly constructed object on a miss, not the key, so
     * the returned value is a different object from the key it is filed under.
     */
    private static CellKey findOrAddCellStyle(StringMap fillCache, CellKey defaultFill) {
        CellKey existing;
        if (fillCache.containsKey(defaultFill)) {
            existing = (CellKey) fillCache.get(defaultFill);
        } else {
            existing = new CellKey();
            fillCache.put(defaultFill, existing);
        }
        return existing;
    }

    private static FillFormat findOrAddFill(StringMap fontCache, FillFormat key) {
        FillFormat existing;
        if (fontCache.containsKey(key)) {
            existing = (FillFormat) fontCache.get(key);
        } else {
            existing = new FillFormat();
            fontCache.put(key, existing);
        }
        return existing;
    }

    private static CellBorders findOrAddBorder(StringMap borderCache, CellBorders defaultBorder1) {
        CellBorders existing;
        if (borderCache.containsKey(defaultBorder1)) {
            existing = (CellBorders) borderCache.get(defaultBorder1);
        } else {
            existing = new CellBorders();
            borderCache.put(defaultBorder1, existing);
        }
        return existing;
    }

    /**
     * Serves every DataSeries cache in this class: shared strings, chart series, images and fonts.
     */
    private static DataSeries findOrAddImage(StringMap imageCache, String s) {
        DataSeries existing;
        if (imageCache.containsKey(s)) {
            existing = (DataSeries) imageCache.get(s);
        } else {
            existing = new DataSeries();
            imageCache.put(s, existing);
        }
        return existing;
    }

    /**
     * Each call appends the CellKey cached under defaultCellStyle, so slots added this way hold
     * the same object until replaceCurrentCellStyle puts another one in. The new slot becomes the
     * current cell style.
     */
    public int addCellStyle() {
        CellKey existing = findOrAddCellStyle(cellStyleCache, defaultCellStyle);
        cellStyles.add(existing);
        cellStyleIndex = cellStyles.size() - 1;
        return cellStyleIndex;
    }

    /**
     * Stores the image as the current sheet's background (storeImage with true) and adds an image
     * reference by its media name. The returned index points into imageRelations, not
     * pictureAnchors.
     */
    public int addPicture(String fileName, byte[] imageBytes) {
        DataSeries image = storeImage(fileName, imageBytes, true);
        Picture relation = getCurrentSheet().addImageRef(image.getText());
        imageRelations.add(relation);
        return imageRelations.size() - 1;
    }

    /**
     * Stores the image without touching the background, anchors it on the current sheet at the
     * given cell and offsets, and makes it the current picture.
     */
    public int addPictureAnchor(int column, int row, int columnOffset, int rowOffset, String key, byte[] data, int index) {
        DataSeries imageInfo = addImage(key, data);
        Picture imageAnchor = getCurrentSheet().addPicture(column, row, columnOffset, rowOffset, imageInfo.getText(), index);
        pictureAnchors.add(imageAnchor);
        pictureIndex = pictureAnchors.size() - 1;
        return pictureIndex;
    }

    /**
     * Arguments reach addShape in the order received (row, then rowOffset, then columnOffset), and
     * the new shape becomes the current chart.
     */
    public int addChartAnchor(int column, int row, int rowOffset, int columnOffset, int width, int height) {
        Shape chart = getCurrentSheet().addShape(column, row, rowOffset, columnOffset, width, height);
        chartAnchors.add(chart);
        chartIndex = chartAnchors.size() - 1;
        return chartIndex;
    }

    public FontFormat getFormat(int index) {
        return (FontFormat) formats.get(index);
    }

    public CellKey getCellStyle(int index) {
        return (CellKey) cellStyles.get(index);
    }

    public SheetModel getSheet(int index) {
        return (SheetModel) sheets.get(index);
    }

    public String getSheetName(int index) {
        return ((SheetModel) sheets.get(index)).getName();
    }

    public PrintTitlesName getDefinedName(int index) {
        return (PrintTitlesName) definedNames.get(index);
    }

    /**
     * Builds a FontFormat from the arguments (font name, size, colour, bold, italic, underline as
     * 1 or 0, strike) and returns its position in formats. A format not seen before is cached and
     * appended, so on an empty workbook two calls with identical arguments both return 0 and leave
     * a single entry.
     */
    public int addCellFormat(String nullableAttribute, int left, int right, boolean alignOption, boolean top, boolean bottom, boolean selectedUnlocked) {
        FontFormat newFormat = new FontFormat();
        newFormat.setFontName(nullableAttribute);
        newFormat.setFontSize(left);
        newFormat.setColor(right);
        newFormat.setBold(alignOption);
        newFormat.setItalic(top);
        newFormat.setUnderline(bottom ? 1 : 0);
        newFormat.setStrike(selectedUnlocked);
        if (formatCache.containsKey(newFormat) == false) {
            FontFormat existing = findOrAddFormat(formatCache, newFormat, newFormat);
            formats.add(existing);
            formatIndex = formats.size() - 1;
            return formatIndex;
        }
        FontFormat existing = (FontFormat) formatCache.get(newFormat);
        // return the index of the equal format already registered
        for (int index = 0; index < formats.size(); index++) {
            if (getFormat(index).equals(existing)) {
                return index;
            }
        }
        // Reached only when no list entry equals the cached format.
        return -1;
    }

    /**
     * Looks up the active sheet's _xlnm.Print_Titles entry by name and sheet index, and on the
     * first call for that sheet creates a PrintTitlesName2 and appends it, so later calls return
     * the same entry.
     */
    public PrintTitlesName getPrintTitles() {
        int count = definedNames.size();
        for (int index = 0; index < count; index++) {
            PrintTitlesName currentRegion = (PrintTitlesName) definedNames.get(index);
            if (currentRegion.getName().equals("_xlnm.Print_Titles") && (currentRegion.getIndex() == activeSheetIndex)) {
                return currentRegion;
            }
        }
        PrintTitlesName region = new PrintTitlesName2();
        region.setIndex(activeSheetIndex);
        definedNames.add(region);
        return region;
    }

    /**
     * The range is checked with ExportUtil.isValidColumnRange, and on failure nothing is created
     * and false is returned. On success the entry from getPrintTitles is cast to PrintTitlesName2,
     * which matches the type that method creates, and it gets the active sheet's name and the row
     * range.
     */
    public boolean setPrintRows(String rows) {
        if (ExportUtil.isValidColumnRange(rows)) {
            PrintTitlesName2 region = (PrintTitlesName2) getPrintTitles();
            region.setSheetName(getSheet(activeSheetIndex).getName());
            region.setRowRange(rows);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirrors setPrintRows, using ExportUtil.isValidRowRange and the column range. Rows and
     * columns can be set in either order on the same entry, and buildReference joins them.
     */
    public boolean setPrintColumns(String column) {
        if (ExportUtil.isValidRowRange(column)) {
            PrintTitlesName2 region = (PrintTitlesName2) getPrintTitles();
            region.setSheetName(getSheet(activeSheetIndex).getName());
            region.setColumnRange(column);
            return true;
        } else {
            return false;
        }
    }

    public SheetModel getCurrentSheet() {
        return (SheetModel) sheets.get(activeSheetIndex);
    }

    public CellKey getCurrentCellStyle() {
        return (CellKey) cellStyles.get(cellStyleIndex);
    }

    public Picture getCurrentPicture() {
        return (Picture) pictureAnchors.get(pictureIndex);
    }

    public Shape getCurrentChart() {
        return (Shape) chartAnchors.get(chartIndex);
    }

    /**
     * Overwrites only the slot at cellStyleIndex, giving that slot its own object while slots
     * filled by addCellStyle keep the shared one.
     */
    public void replaceCurrentCellStyle(CellKey cellStyle) {
        cellStyles.set(cellStyleIndex, cellStyle);
    }

    public DataSeries getOrAddSharedString(String name) {
        // The key is the text plus "a", so calling twice with "Total" uses the key "Totala" and
        // returns the same DataSeries both times.
        DataSeries out = findOrAddImage(textCache, name + "a");
        out.setText(name);
        // The index counts references to the string, one per call.
        out.setIndex(out.getIndex() + 1);
        return out;
    }

    /**
     * The key is the reference, then "b", then every x and y value in pair order, so the same
     * reference with different points gets its own series. The fields are filled only while the
     * cached series has count 0, so a pointCount of 0 leaves it unfilled. Both arrays need at
     * least pointCount entries.
     */
    public DataSeries addChartSeries(String valuesCellReference, int[] xPoints, int[] yPoints, int pointCount) {
        TextBuffer cellReferenceKey = new TextBuffer();
        cellReferenceKey.append(valuesCellReference + "b");
        for (int index = 0; index < pointCount; index++) {
            cellReferenceKey.appendInt(xPoints[index]);
            cellReferenceKey.appendInt(yPoints[index]);
        }
        DataSeries descriptor = findOrAddImage(textCache, cellReferenceKey.toString());
        if (descriptor.getCount() == 0) {
            descriptor.setText(valuesCellReference);
            descriptor.setCount(pointCount);
            descriptor.setValues(xPoints);
            descriptor.setCategories(yPoints);
            descriptor.setReady(true);
        }
        return descriptor;
    }

    public DataSeries addImage(String fileName, byte[] imageBytes) {
        return storeImage(fileName, imageBytes, false);
    }

    public DataSeries storeImage(String fileName, byte[] s, Boolean isSelected) {
        String back = "";
        // The SessionState counter advances on every call, even when the file name is already
        // cached. With the counter at 3, a first call names the image image3.jpeg; a second call
        // for the same file name moves the counter to 5 and keeps image3.jpeg.
        back = String.format("image%d.jpeg", SessionState.current().imageCounter++);
        DataSeries newImage = findOrAddImage(imageCache, fileName);
        if (!newImage.isSet()) {
            newImage.setText(back);
        }
        if (isSelected) {
            getCurrentSheet().setBackgroundImageName(newImage.getText());
        }
        // Bytes are stored even when the name was already cached, replacing the earlier ones;
        // writeMedia later writes them under the media name.
        imageData.put(fileName, s);
        return newImage;
    }

    private static final FillFormat defaultFill = new FillFormat();

    /**
     * A style's own fill wins; otherwise it returns the workbook's one shared default fill, so a
     * change to that object reaches every style without a fill of its own.
     */
    public FillFormat getFill(CellKey cellStyle) {
        if (cellStyle.getFill() != null) {
            return cellStyle.getFill();
        }
        FillFormat fill = findOrAddFill(fillCache, defaultFill);
        return fill;
    }

    private static final CellBorders defaultBorder = new CellBorders();

    /**
     * Same rule as getFill: the style's own border if set, otherwise the single shared default
     * border from borderCache.
     */
    public CellBorders getBorder(CellKey cellstyle) {
        if (cellstyle.getBorder() != null) {
            return cellstyle.getBorder();
        }
        CellBorders out = findOrAddBorder(borderCache, defaultBorder);
        return out;
    }

    private static final DataSeries defaultFont = new DataSeries();

    /**
     * Same rule as getFill, with the shared default font filed in fontCache under defaultFont's
     * key.
     */
    public DataSeries getFont(CellKey cellstyle) {
        if (cellstyle.getFont() != null) {
            return cellstyle.getFont();
        }
        DataSeries out = findOrAddImage(fontCache, defaultFont.getKey());
        return out;
    }

    /**
     * Resets each sheet but keeps the list; reset calls this before clearing the list so the
     * sheets are still reachable.
     */
    public void finishSheets() {
        for (int index = 0; index < getSheetCount(); index++) {
            getSheet(index).reset();
        }
    }

    /**
     * SessionState's image counter is not reset here, so media names keep counting up across
     * workbooks.
     */
    public void reset() {
        gridlinesPrinted = false;
        rightToLeft = false;
        visible = false;
        activeSheetIndex = 0;
        formatIndex = 0;
        cellStyleIndex = 0;
        pictureIndex = 0;
        chartIndex = 0;
        finishSheets();
        sheets.clear();
        formats.clear();
        cellStyles.clear();
        pictureAnchors.clear();
        imageRelations.clear();
        chartAnchors.clear();
        definedNames.clear();
        textCache.clear();
        formatCache.clear();
        cellStyleCache.clear();
        fillCache.clear();
        borderCache.clear();
        imageCache.clear();
        fontCache.clear();
        imageData.clear();
        description = "";
        application = "";
        company = "";
    }

    /**
     * The text is stored before the check; if it is over 255 characters it is cleared to empty and
     * false is returned. XlsxWriter.save passes this value to EncryptedOutputStream.
     */
    public boolean setDescription(String desc) {
        description = desc;
        if (description.length() > 255) {
            description = "";
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both values are stored first. An application over 15 characters is cleared and false is
     * returned, with the company kept; an empty company also returns false but keeps both values.
     */
    public boolean setApplicationAndCompany(String application, String company) {
        this.application = application;
        this.company = company;
        if (this.application.length() > 15) {
            this.application = "";
            return false;
        }
        if (this.company.compareTo("") == 0) {
            return false;
        } else {
            return true;
        }
    }

    /** True when a defined name of that name (case ignored, as Excel does) exists. */
    public boolean hasDefinedName(String name) {
        for (int index = 0; index < definedNames.size(); index++) {
            if (((PrintTitlesName) definedNames.get(index)).getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** Built-in names ("_xlnm." prefix, Print_Area, Print_Titles) are reserved. */
    public boolean isReservedName(String name) {
        String lower = name.toLowerCase();
        return lower.startsWith("_xlnm.") || lower.equals("print_area") || lower.equals("print_titles");
    }

    /**
     * Excel's sheet name rules: 1 to 31 characters, none of : \ / ? * [ ], not starting or ending
     * with an apostrophe, and not already used by another sheet.
     */
    public boolean isValidSheetName(String name) {
        if (name == null || name.length() == 0 || name.length() > 31) {
            return false;
        }
        if (name.charAt(0) == '\'' || name.charAt(name.length() - 1) == '\'') {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            // Each character is tested against the seven forbidden characters in the string.
            if (":\\/?*[]".indexOf(name.charAt(i)) >= 0) {
                return false;
            }
        }
        // Ignores case, unlike the exact match in addSheet, so checking here first also rejects
        // Sheet1 when sheet1 exists.
        for (int index = 0; index < sheets.size(); index++) {
            if (((SheetModel) sheets.get(index)).getName().equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }
}
