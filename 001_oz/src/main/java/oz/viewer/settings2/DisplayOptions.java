/*
 * Holds the viewer's on/off display options and the flags that show or hide each entry of the
 * extra menu, with getters, setters and a copyTo that moves them into another instance. Defaults
 * come from two places: some fields are given a value where they are declared, and the rest get
 * theirs in the constructor. Several menu getters are named after a viewer feature rather than the
 * etcmenu key, so the notes on those getters give the setter each one pairs with.
 */
package oz.viewer.settings2;

/**
 * The constructor passes the ViewerContext to SettingsBase; this class stores nothing from it.
 */
public class DisplayOptions extends SettingsBase {
    /**
     * A flag above without an initializer gets its starting value in the constructor instead.
     * Between the two, every flag declared before copyTo has an explicit default.
     */
    private boolean showGrid = true;
    private boolean showRuler = true;
    private boolean showPageNumbers = true;
    private boolean printMargins;
    private boolean printHeaders;
    private boolean autoScroll = true;
    private boolean smoothZoom = true;
    private boolean invertColors = false;
    private boolean showToolbar = true;
    private boolean fitToWidth;
    private boolean wrapText;
    private boolean italic;
    private boolean underline;
    private boolean bold;
    private boolean strikeThrough;
    private boolean shadow;
    private boolean outline;
    private boolean embedFonts;
    private boolean showStatusBar;
    private boolean compactLayout;
    private boolean animate;
    private boolean dimmed;
    private boolean autoSave;
    private boolean confirmExit;
    private boolean readOnly;
    private boolean hiddenMarks;
    private boolean pinned = true;
    private boolean selectAll;
    private boolean multiSelect;
    private boolean allowDrag;
    private boolean allowDrop;

    // extra-menu (etcmenu.*) entries: shown when true
    /** etcmenu.open */
    private boolean menuOpen = true;
    /** etcmenu.close */
    private boolean menuClose = true;
    /** etcmenu.closeall */
    private boolean menuCloseAll = true;
    /** etcmenu.handtool */
    private boolean menuHandTool = true;
    /** etcmenu.edittool */
    private boolean menuEditTool = true;
    /** etcmenu.textselecttool */
    private boolean menuTextSelectTool = false;
    /** etcmenu.pagenavigator */
    private boolean menuPageNavigator = true;
    /** etcmenu.pagesetup */
    private boolean menuPageSetup = true;
    /** etcmenu.showtree */
    private boolean menuShowTree = true;
    /** etcmenu.refresh */
    private boolean menuRefresh = true;
    /** etcmenu.about */
    private boolean menuAbout = true;
    /** etcmenu.save */
    private boolean menuSave = false;
    /** etcmenu.print */
    private boolean menuPrint = false;
    /** etcmenu.addmemo */
    private boolean menuAddMemo = false;
    /** etcmenu.addimage */
    private boolean menuAddImage = false;
    /** etcmenu.savedm */
    private boolean menuSaveDm = false;
    /** etcmenu.inversepaper */
    private boolean menuInversePaper = false;
    /** etcmenu.singlepagecontinuous_fittowidth */
    private boolean menuSinglePageContinuousFitToWidth = false;
    /** etcmenu.singlepage_fittoframe */
    private boolean menuSinglePageFitToFrame = false;
    /** etcmenu.find */
    private boolean menuFind = false;
    /** etcmenu.addline */
    private boolean menuAddLine = false;
    /** etcmenu.addarrow */
    private boolean menuAddArrow = false;
    /** etcmenu.addrectangle */
    private boolean menuAddRectangle = false;
    /** etcmenu.addcircle */
    private boolean menuAddCircle = false;
    /** etcmenu.addcheckmark */
    private boolean menuAddCheckmark = false;
    /** etcmenu.showthumbnail */
    private boolean menuShowThumbnail = true;
    /** etcmenu.copyinputdata_json */
    private boolean menuCopyInputDataJson = false;
    /** etcmenu.copyinputdata_xml */
    private boolean menuCopyInputDataXml = false;
    /** etcmenu.ozdhistory */
    private boolean menuOzdHistory = true;
    /** etcmenu.showconsole */
    private boolean menuShowConsole = true;

    /**
     * Field initializers run after super(context) and before this body, so the values set here are
     * the final defaults. fitToWidth, underline, bold, showStatusBar and allowDrag start true; the
     * other flags set here start false.
     */
    public DisplayOptions(ViewerContext context) {
        super(context);
        this.fitToWidth = true;
        this.underline = true;
        this.bold = true;
        this.showStatusBar = true;
        this.compactLayout = false;
        this.printMargins = false;
        this.printHeaders = false;
        this.wrapText = false;
        this.italic = false;
        this.strikeThrough = false;
        this.shadow = false;
        this.outline = false;
        this.embedFonts = false;
        this.animate = false;
        this.dimmed = false;
        this.autoSave = false;
        this.confirmExit = false;
        this.readOnly = false;
        this.hiddenMarks = false;
        this.selectAll = false;
        this.multiSelect = false;
        this.allowDrag = true;
        this.allowDrop = false;
    }

    /**
     * Each plain setter and getter pair below stores and returns one flag without any checking.
     * Apart from the constructor, copyTo is the only other code in this class that changes the
     * flags.
     */
    public void setShowGrid(boolean enabled) {
        this.showGrid = enabled;
    }

    public boolean getShowGrid() {
        return this.showGrid;
    }

    public void setShowRuler(boolean enabled) {
        this.showRuler = enabled;
    }

    public boolean getShowRuler() {
        return this.showRuler;
    }

    public void setShowPageNumbers(boolean show) {
        this.showPageNumbers = show;
    }

    public boolean getShowPageNumbers() {
        return this.showPageNumbers;
    }

    public void setPrintMargins(boolean allow) {
        this.printMargins = allow;
    }

    public boolean getPrintMargins() {
        return this.printMargins;
    }

    public void setPrintHeaders(boolean allow) {
        this.printHeaders = allow;
    }

    public boolean getPrintHeaders() {
        return this.printHeaders;
    }

    public void setAutoScroll(boolean enabled) {
        this.autoScroll = enabled;
    }

    public boolean getAutoScroll() {
        return this.autoScroll;
    }

    public void setSmoothZoom(boolean enabled) {
        this.smoothZoom = enabled;
    }

    public boolean getSmoothZoom() {
        return this.smoothZoom;
    }

    public void setInvertColors(boolean output) {
        this.invertColors = output;
    }

    public boolean getInvertColors() {
        return this.invertColors;
    }

    public void setShowToolbar(boolean visible) {
        this.showToolbar = visible;
    }

    public boolean getShowToolbar() {
        return this.showToolbar;
    }

    /**
     * This display option is separate from the etcmenu single-page fit-to-width entry that
     * showFitToWidth reads.
     */
    public void setFitToWidth(boolean enabled) {
        this.fitToWidth = enabled;
    }

    public boolean getFitToWidth() {
        return this.fitToWidth;
    }

    public void setWrapText(boolean wrap) {
        this.wrapText = wrap;
    }

    public boolean getWrapText() {
        return this.wrapText;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean getItalic() {
        return this.italic;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean getUnderline() {
        return this.underline;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean getBold() {
        return this.bold;
    }

    public void setStrikeThrough(boolean through) {
        this.strikeThrough = through;
    }

    public boolean getStrikeThrough() {
        return this.strikeThrough;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean getShadow() {
        return this.shadow;
    }

    public void setOutline(boolean outline) {
        this.outline = outline;
    }

    public boolean getOutline() {
        return this.outline;
    }

    public void setEmbedFonts(boolean embed) {
        this.embedFonts = embed;
    }

    public boolean getEmbedFonts() {
        return this.embedFonts;
    }

    /**
     * compactLayout is set only by the constructor (false) and by copyTo.
     */
    public boolean getCompactLayout() {
        return this.compactLayout;
    }

    public void setShowStatusBar(boolean visible) {
        this.showStatusBar = visible;
    }

    public boolean getShowStatusBar() {
        return this.showStatusBar;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public boolean getAnimate() {
        return this.animate;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public boolean getDimmed() {
        return this.dimmed;
    }

    public void setAutoSave(boolean enabled) {
        this.autoSave = enabled;
    }

    public boolean getAutoSave() {
        return this.autoSave;
    }

    public void setConfirmExit(boolean enabled) {
        this.confirmExit = enabled;
    }

    public boolean getConfirmExit() {
        return this.confirmExit;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean getReadOnly() {
        return this.readOnly;
    }

    public void setHiddenMarks(boolean show) {
        this.hiddenMarks = show;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean getPinned() {
        return this.pinned;
    }

    public void setSelectAll(boolean enabled) {
        this.selectAll = enabled;
    }

    public boolean getSelectAll() {
        return this.selectAll;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public boolean getMultiSelect() {
        return this.multiSelect;
    }

    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    public void setAllowDrop(boolean allowDrop) {
        this.allowDrop = allowDrop;
    }

    /**
     * The menu flags below pair a setter named after the etcmenu key with a getter that may carry
     * a different name. Each flag is stored exactly as given.
     */
    public void setOpen(boolean show) {
        this.menuOpen = show;
    }

    public boolean showOpen() {
        return this.menuOpen;
    }

    public void setClose(boolean show) {
        this.menuClose = show;
    }

    public boolean showClose() {
        return this.menuClose;
    }

    public void setCloseAll(boolean show) {
        this.menuCloseAll = show;
    }

    public boolean showCloseAll() {
        return this.menuCloseAll;
    }

    public void setHandTool(boolean show) {
        this.menuHandTool = show;
    }

    /**
     * Returns etcmenu.handtool, set by setHandTool.
     */
    public boolean showHandMode() {
        return this.menuHandTool;
    }

    public void setEditTool(boolean show) {
        this.menuEditTool = show;
    }

    /**
     * Returns etcmenu.edittool, set by setEditTool.
     */
    public boolean showEditMode() {
        return this.menuEditTool;
    }

    public void setTextSelectTool(boolean show) {
        this.menuTextSelectTool = show;
    }

    /**
     * Returns etcmenu.textselecttool, set by setTextSelectTool; it starts off, while the hand and
     * edit tool entries start on.
     */
    public boolean showTextSelectMode() {
        return this.menuTextSelectTool;
    }

    public void setPageNavigator(boolean show) {
        this.menuPageNavigator = show;
    }

    /**
     * Returns etcmenu.pagenavigator, set by setPageNavigator.
     */
    public boolean showPagePanel() {
        return this.menuPageNavigator;
    }

    public void setPageSetup(boolean show) {
        this.menuPageSetup = show;
    }

    /**
     * Returns etcmenu.pagesetup, set by setPageSetup.
     */
    public boolean showPageLabel() {
        return this.menuPageSetup;
    }

    public void setShowTree(boolean show) {
        this.menuShowTree = show;
    }

    public boolean showTree() {
        return this.menuShowTree;
    }

    public void setRefresh(boolean show) {
        this.menuRefresh = show;
    }

    public boolean showRefresh() {
        return this.menuRefresh;
    }

    public void setAbout(boolean show) {
        this.menuAbout = show;
    }

    /**
     * Returns etcmenu.about, set by setAbout; showHelp reads the same flag, so setAbout(false)
     * hides both entries.
     */
    public boolean showInfo() {
        return this.menuAbout;
    }

    /**
     * Help shares the about entry (etcmenu.about).
     */
    public boolean showHelp() {
        return this.menuAbout;
    }

    public void setSave(boolean show) {
        this.menuSave = show;
    }

    public boolean showSave() {
        return this.menuSave;
    }

    public void setPrint(boolean show) {
        this.menuPrint = show;
    }

    public boolean showPrint() {
        return this.menuPrint;
    }

    public void setAddMemo(boolean show) {
        this.menuAddMemo = show;
    }

    /**
     * Returns etcmenu.addmemo, set by setAddMemo.
     */
    public boolean showMemo() {
        return this.menuAddMemo;
    }

    public void setAddImage(boolean show) {
        this.menuAddImage = show;
    }

    public void setSaveDm(boolean show) {
        this.menuSaveDm = show;
    }

    /**
     * Returns etcmenu.savedm, set by setSaveDm.
     */
    public boolean showData() {
        return this.menuSaveDm;
    }

    public void setInversePaper(boolean show) {
        this.menuInversePaper = show;
    }

    /**
     * Returns etcmenu.inversepaper, set by setInversePaper.
     */
    public boolean showHorizontal() {
        return this.menuInversePaper;
    }

    public void setSinglePageContinuousFitToWidth(boolean show) {
        this.menuSinglePageContinuousFitToWidth = show;
    }

    /**
     * Returns etcmenu.singlepagecontinuous_fittowidth, which is separate from the fitToWidth
     * display option behind getFitToWidth.
     */
    public boolean showFitToWidth() {
        return this.menuSinglePageContinuousFitToWidth;
    }

    public void setSinglePageFitToFrame(boolean show) {
        this.menuSinglePageFitToFrame = show;
    }

    /**
     * Returns etcmenu.singlepage_fittoframe, set by setSinglePageFitToFrame.
     */
    public boolean showFitToFrame() {
        return this.menuSinglePageFitToFrame;
    }

    public void setFind(boolean show) {
        this.menuFind = show;
    }

    public boolean showFind() {
        return this.menuFind;
    }

    public void setAddLine(boolean show) {
        this.menuAddLine = show;
    }

    /**
     * Returns etcmenu.addline, set by setAddLine. The arrow, rectangle, circle and checkmark
     * getters below follow the same pattern with shortened names.
     */
    public boolean showLine() {
        return this.menuAddLine;
    }

    public void setAddArrow(boolean show) {
        this.menuAddArrow = show;
    }

    public boolean showArrow() {
        return this.menuAddArrow;
    }

    public void setAddRectangle(boolean show) {
        this.menuAddRectangle = show;
    }

    public boolean showRect() {
        return this.menuAddRectangle;
    }

    public void setAddCircle(boolean show) {
        this.menuAddCircle = show;
    }

    public boolean showCircle() {
        return this.menuAddCircle;
    }

    public void setAddCheckmark(boolean show) {
        this.menuAddCheckmark = show;
    }

    public boolean showCheckmark() {
        return this.menuAddCheckmark;
    }

    public void setShowThumbnail(boolean show) {
        this.menuShowThumbnail = show;
    }

    public boolean showThumbnail() {
        return this.menuShowThumbnail;
    }

    public void setCopyInputDataJson(boolean show) {
        this.menuCopyInputDataJson = show;
    }

    /**
     * Returns etcmenu.copyinputdata_json; the XML entry below is a separate flag, and both start
     * off.
     */
    public boolean showCopyInputJson() {
        return this.menuCopyInputDataJson;
    }

    public void setCopyInputDataXml(boolean show) {
        this.menuCopyInputDataXml = show;
    }

    public boolean showCopyInputXml() {
        return this.menuCopyInputDataXml;
    }

    /**
     * The ozdhistory and console flags both start true and are carried over by copyTo.
     */
    public void setOzdHistory(boolean show) {
        this.menuOzdHistory = show;
    }

    public void setShowConsole(boolean show) {
        this.menuShowConsole = show;
    }

    /**
     * Overwrites each flag declared above this method in dest, one field at a time. The options
     * declared after it (sharedView, splitView, multiView and highlightColor) are not touched and
     * keep dest's own values. A null dest throws NullPointerException on the first assignment.
     */
    public void copyTo(DisplayOptions dest) {
        dest.showGrid = this.showGrid;
        dest.showRuler = this.showRuler;
        dest.showPageNumbers = this.showPageNumbers;
        dest.autoScroll = this.autoScroll;
        dest.smoothZoom = this.smoothZoom;
        dest.invertColors = this.invertColors;
        dest.underline = this.underline;
        dest.bold = this.bold;
        dest.showToolbar = this.showToolbar;
        dest.fitToWidth = this.fitToWidth;
        dest.compactLayout = this.compactLayout;
        dest.showStatusBar = this.showStatusBar;
        dest.printMargins = this.printMargins;
        dest.printHeaders = this.printHeaders;
        dest.wrapText = this.wrapText;
        dest.italic = this.italic;
        dest.strikeThrough = this.strikeThrough;
        dest.shadow = this.shadow;
        dest.outline = this.outline;
        dest.embedFonts = this.embedFonts;
        dest.animate = this.animate;
        dest.dimmed = this.dimmed;
        dest.autoSave = this.autoSave;
        dest.confirmExit = this.confirmExit;
        dest.readOnly = this.readOnly;
        dest.hiddenMarks = this.hiddenMarks;
        // pinned starts true through its initializer, so copying from a new instance turns it back
        // on in dest.
        dest.pinned = this.pinned;
        dest.selectAll = this.selectAll;
        dest.multiSelect = this.multiSelect;
        dest.allowDrag = this.allowDrag;
        dest.allowDrop = this.allowDrop;
        // From here on the menu flags are copied, in the same order they are declared.
        dest.menuOpen = this.menuOpen;
        dest.menuClose = this.menuClose;
        dest.menuCloseAll = this.menuCloseAll;
        dest.menuHandTool = this.menuHandTool;
        dest.menuEditTool = this.menuEditTool;
        dest.menuTextSelectTool = this.menuTextSelectTool;
        dest.menuPageNavigator = this.menuPageNavigator;
        dest.menuPageSetup = this.menuPageSetup;
        dest.menuShowTree = this.menuShowTree;
        dest.menuRefresh = this.menuRefresh;
        dest.menuAbout = this.menuAbout;
        dest.menuSave = this.menuSave;
        dest.menuPrint = this.menuPrint;
        dest.menuAddMemo = this.menuAddMemo;
        dest.menuAddImage = this.menuAddImage;
        dest.menuSaveDm = this.menuSaveDm;
        dest.menuInversePaper = this.menuInversePaper;
        dest.menuSinglePageContinuousFitToWidth = this.menuSinglePageContinuousFitToWidth;
        dest.menuSinglePageFitToFrame = this.menuSinglePageFitToFrame;
        dest.menuFind = this.menuFind;
        dest.menuAddLine = this.menuAddLine;
        dest.menuAddArrow = this.menuAddArrow;
        dest.menuAddRectangle = this.menuAddRectangle;
        dest.menuAddCircle = this.menuAddCircle;
        dest.menuAddCheckmark = this.menuAddCheckmark;
        dest.menuShowThumbnail = this.menuShowThumbnail;
        dest.menuCopyInputDataJson = this.menuCopyInputDataJson;
        dest.menuCopyInputDataXml = this.menuCopyInputDataXml;
        dest.menuOzdHistory = this.menuOzdHistory;
        dest.menuShowConsole = this.menuShowConsole;
    }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean sharedView;
    private boolean splitView;
    public boolean isSharedView() { return sharedView; }
    public boolean isSplitView() { return splitView; }

    // Options the viewer reads and writes by these names.
    private int highlightColor;
    private boolean multiView;
    public boolean isMultiView() { return multiView; }
    public int getHighlightColor() { return highlightColor; }
}
