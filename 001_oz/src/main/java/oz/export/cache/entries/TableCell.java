/*
 * Holds one table cell: integer bounds given at construction, text fields, four double ratios,
 * flags, a list of titles, a list of SegmentList borders, and the ids of the properties its text
 * refers to. Several accessors read or write a field other than the one their name matches, so
 * trace the field before changing any of them. Values are stored as given, with no checks.
 */
package oz.export.cache.entries;

import app.core.ObjectList;

public class TableCell extends BaseElement {
    /**
     * Filled by createBorder, which appends a fresh SegmentList and returns it for the caller to
     * fill.
     */
    private ObjectList borderList= new ObjectList(SegmentList.class);
    private int left;
    private int top;
    private int width;
    private int height;
    private int right;
    private int bottom;
    private boolean enabled;
    private boolean frameVisible;
    /**
     * titles holds the strings passed to addTitle; title is a separate single string.
     */
    private ObjectList titles = new ObjectList(String.class);
    private String title;
    private String caption;
    private String name;
    private int padding;
    private int margin;
    private double startRatio;
    private double endRatio;
    private double innerRatio;
    private double outerRatio;
    private int minWidth;
    private int minHeight;
    private int maxWidth;
    private String note;
    private int spacing;

    /**
     * The constructor takes width and height first and then left, top, right and bottom, so new
     * TableCell(100, 50, 0, 0, 100, 50) is a 100 by 50 cell at the origin.
     */
    public TableCell(int width, int height, int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.right = right;
        this.bottom = bottom;
        this.title = "";
        this.name = "HORIZONTAL";
        this.padding = 1;
        this.margin = 1;
        this.startRatio = 0.0;
        this.endRatio = 0.0;
        this.innerRatio = 0.0;
        this.outerRatio = 0.0;
        this.enabled = false;
        this.frameVisible = false;
        // The minimum and maximum sizes start at -1, so a 0 set by a caller stays distinct from
        // the default.
        this.minWidth = -1;
        this.minHeight = -1;
        this.maxWidth = -1;
        // note stays null, and the two property ids stay 0, until their setters run.
        this.caption = "";
    }

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public int getRight() {
        return this.right;
    }

    public int getBottom() {
        return this.bottom;
    }

    public void addTitle(String title) {
        (this.titles).append(title);
    }

    public ObjectList getTitles() {
        // Returns a fresh ObjectList filled from titles rather than the field itself, so adding to
        // the result leaves the cell's titles as they were.
        ObjectList list = new ObjectList(String.class);
        (list).addAll(this.titles);
        return list;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getName() {
        return this.name;
    }

    public void setPadding(int value) {
        this.padding = value;
    }

    public int getPadding() {
        return this.padding;
    }

    public void setMargin(int value) {
        this.margin = value;
    }

    public int getMargin() {
        return this.margin;
    }

    public void setStartRatio(double value) {
        this.startRatio = value;
    }

    public double getStartRatio() {
        return this.startRatio;
    }

    public void setEndRatio(double value) {
        this.endRatio = value;
    }

    public double getEndRatio() {
        return this.endRatio;
    }

    public void setInnerRatio(double value) {
        this.innerRatio = value;
    }

    public double getInnerRatio() {
        return this.innerRatio;
    }

    public void setOuterRatio(double value) {
        this.outerRatio = value;
    }

    public double getOuterRatio() {
        return this.outerRatio;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setFrameVisible(boolean value) {
        this.frameVisible = value;
    }

    public boolean isFrameVisible() {
        return this.frameVisible;
    }

    public void setMinWidth(int value) {
        this.minWidth = value;
    }

    public int getMinWidth() {
        return this.minWidth;
    }

    public void setMinHeight(int value) {
        this.minHeight = value;
    }

    public int getMinHeight() {
        return this.minHeight;
    }

    public void setMaxWidth(int value) {
        this.maxWidth = value;
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    public SegmentList createBorder() {
        SegmentList list = new SegmentList();
        (this.borderList).add(list);
        return list;
    }

    public ObjectList getBorderList() {
        return this.borderList;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    public String getCaption() {
        return this.caption;
    }

    /**
     * The cell margins: left, top, right and bottom are kept in the start, end, inner and outer
     * ratios.
     */
    public void setLeft(double value) {
        // The double overload does not touch the int left from the constructor: setLeft(2.5)
        // leaves getLeft() as it was and makes getStartRatio() return 2.5.
        this.startRatio = value;
    }

    public void setTop(double value) {
        this.endRatio = value;
    }

    public void setRight(double value) {
        this.innerRatio = value;
    }

    public void setBottom(double value) {
        this.outerRatio = value;
    }

    /**
     * Only the size changes here; right and bottom keep their constructor values and are not
     * recomputed from left plus width.
     */
    public void setWidth(int value) {
        this.width = value;
    }

    public void setHeight(int value) {
        this.height = value;
    }

    public void setNote(String value) {
        this.note = value;
    }

    public void setSpacing(int value) {
        this.spacing = value;
    }

    /**
     * A pinned frame starts a new list row; isBreak reads the same flag.
     */
    public void setPinned(boolean value) {
        // setPinned(true) and setFrameVisible(true) have the same effect, and either one makes
        // both isFrameVisible and isBreak true.
        this.frameVisible = value;
    }

    public boolean isBreak() {
        return this.frameVisible;
    }
    /** Whether the cell uses its own margins (the enabled flag). */
    public boolean hasMargin() {
        // So setEnabled(true) makes hasMargin() return true.
        return this.enabled;
    }
    /** Id of the header borderFill the cell refers to (kept in spacing). */
    public int getBorderFillId() {
        // So setSpacing(3) makes getBorderFillId() return 3.
        return this.spacing;
    }

    /** Ids of the character and paragraph properties (header charPr/paraPr) the text refers to. */
    private int charPrId;
    private int paraPrId;

    public void setCharPrId(int id) {
        this.charPrId = id;
    }

    public int getCharPrId() {
        return this.charPrId;
    }

    public void setParaPrId(int id) {
        this.paraPrId = id;
    }

    public int getParaPrId() {
        return this.paraPrId;
    }
}
