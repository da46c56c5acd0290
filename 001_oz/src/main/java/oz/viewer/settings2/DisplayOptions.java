package oz.viewer.settings2;

/**
 * A flat set of boolean display options. Some have initializers and the rest are set in the
 * constructor; fields assigned nowhere default to false.
 */
public class DisplayOptions extends SettingsBase {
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

    public DisplayOptions(ViewerContext context) {
        super(context);
        // Fit-to-width, underline, bold, the status bar and dragging start on; the remaining flags
        // listed here start off.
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
     * Compact layout has no setter, so it stays false unless copied from another instance.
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

    /**
     * Hidden marks can be set but has no getter here; it is still carried over by copyTo.
     */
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

    /**
     * Drag and drop have setters but no getters; copyTo still copies them.
     */
    public void setAllowDrag(boolean allowDrag) {
        this.allowDrag = allowDrag;
    }

    public void setAllowDrop(boolean allowDrop) {
        this.allowDrop = allowDrop;
    }

    /**
     * Copies every field one by one, so a new field must be added here as well or copies will
     * silently drop it.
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
        dest.pinned = this.pinned;
        dest.selectAll = this.selectAll;
        dest.multiSelect = this.multiSelect;
        dest.allowDrag = this.allowDrag;
        dest.allowDrop = this.allowDrop;
    }
}
