package oz.viewer.settings2;

import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.util.StringSplitter;
import oz.viewer.util.NumberUtil;

/**
 * Markup (comment) pen settings (comment.* options) read by the pen toolbar: which tools are
 * offered, the selected tool (pen mode 0 pen, 1 highlight pen, 2 eraser), the stroke sizes, the
 * highlight transparency in percent, the toolbar color and the colors offered for pen and highlight
 * pen, each a comma separated list of six-digit hex colors.
 */
public class CommentProps extends SettingsBase {
    private boolean allEnabled = false;
    private boolean clearEnabled = true;
    private boolean penEnabled = true;
    private boolean highlightPenEnabled = true;
    private boolean eraserEnabled = true;
    private int penMode = 0;
    private int penThickness = 1;
    private int highlightPenThickness = 10;
    private String penColor = "";
    private String highlightPenColor = "";
    private int highlightPenTransparency = 50;
    private boolean hideAtInputMode = false;
    private String mode = "";
    private boolean autoHide = true;
    private int backgroundColor = OZ.rgb(255, 255, 255);
    private int backgroundTransparency = 0;
    private boolean confirmClear = false;
    private boolean sizeButtonsVisible = true;
    private boolean colorButtonsVisible = true;
    private int triggerCommandInterval = 0;
    private ObjectList penColors = new ObjectList(String.class);
    private ObjectList highlightPenColors = new ObjectList(String.class);

    public CommentProps(ViewerContext context) {
        super(context);
        // The toolbar's six color buttons start with these colors.
        setPenColors("000000,FF0000,0000FF,0000FF,0000FF,0000FF");
        setHighlightPenColors("0FFF26,FF9AE9,8CF9F9,8CF9F9,8CF9F9,8CF9F9");
    }

    public void setAllEnabled(boolean enabled) {
        this.allEnabled = enabled;
    }

    public boolean isCommentEnabled() {
        return allEnabled;
    }

    public void setClearEnabled(boolean enabled) {
        this.clearEnabled = enabled;
    }

    public boolean isClearVisible() {
        return clearEnabled;
    }

    public void setPenEnabled(boolean enabled) {
        this.penEnabled = enabled;
    }

    public boolean isPenVisible() {
        return penEnabled;
    }

    public void setHighlightPenEnabled(boolean enabled) {
        this.highlightPenEnabled = enabled;
    }

    public boolean isHighlighterVisible() {
        return highlightPenEnabled;
    }

    public void setEraserEnabled(boolean enabled) {
        this.eraserEnabled = enabled;
    }

    public boolean isEraserVisible() {
        return eraserEnabled;
    }

    /**
     * "pen", "highlightpen" or "eraser", in any case; other text keeps the current tool.
     */
    public void setSelectedPen(String name) {
        if (OZ.compareIgnoreCase(name, "pen") == 0) {
            this.penMode = 0;
        } else if (OZ.compareIgnoreCase(name, "highlightpen") == 0) {
            this.penMode = 1;
        } else if (OZ.compareIgnoreCase(name, "eraser") == 0) {
            this.penMode = 2;
        }
    }

    public int getPenMode() {
        return penMode;
    }

    public boolean isPenSelected() {
        return penMode == 0;
    }

    public boolean isHighlighterSelected() {
        return penMode == 1;
    }

    public boolean isEraserSelected() {
        return penMode == 2;
    }

    public void setPenThickness(int thickness) {
        this.penThickness = thickness;
    }

    public int getPenSize() {
        return penThickness;
    }

    public void setHighlightPenThickness(int thickness) {
        this.highlightPenThickness = thickness;
    }

    public int getHighlighterSize() {
        return highlightPenThickness;
    }

    public void setPenColor(String color) {
        this.penColor = color;
    }

    public void setHighlightPenColor(String color) {
        this.highlightPenColor = color;
    }

    /**
     * The pen color (comment.pen_color); without a valid six-digit hex color, the first color
     * offered for the pen.
     */
    public int getPenColor() {
        return colorOf(penColor, penColors);
    }

    /**
     * The highlight pen color (comment.highlightpen_color); without a valid six-digit hex color,
     * the first color offered for the highlight pen.
     */
    public int getHighlightColor() {
        return colorOf(highlightPenColor, highlightPenColors);
    }

    private static int colorOf(String color, ObjectList offered) {
        IntRef ok = new IntRef(1);
        int parsed = NumberUtil.parseHexColor(color, ok);
        if (ok.value == 0 && offered.size() > 0) {
            ok.value = 1;
            parsed = NumberUtil.parseHexColor((String) offered.get(0), ok);
        }
        return ok.value != 0 ? parsed : 0;
    }

    public void setHighlightPenTransparency(int transparency) {
        this.highlightPenTransparency = transparency;
    }

    public int getTransparency() {
        return highlightPenTransparency;
    }

    public void setHideAtInputMode(boolean hide) {
        this.hideAtInputMode = hide;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * The comment bar is shown while comment.mode is "comment" (in any case); "input" and other modes
     * keep the report in input mode with the bar hidden.
     */
    public boolean isCommentBarShown() {
        return OZ.compareIgnoreCase(mode, "comment") == 0;
    }

    /**
     * Input mode is any comment.mode other than "comment".
     */
    public boolean isInputMode() {
        return !isCommentBarShown();
    }

    /**
     * Comments stay drawn unless comment.hideatinputmode hides them while inputting.
     */
    public boolean isCommentLayerShown() {
        return !(hideAtInputMode && isInputMode());
    }

    /**
     * Read-only when none of the drawing tools (pen, highlight pen, eraser) is offered.
     */
    public boolean isReadOnly() {
        return !(penEnabled || highlightPenEnabled || eraserEnabled);
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    /**
     * Empty or unparsable text keeps the current color.
     */
    public void setBackgroundColor(String color) {
        IntRef ok = new IntRef(1);
        int parsed = NumberUtil.parseHexColor(color, ok);
        if (ok.value != 0) {
            this.backgroundColor = parsed;
        }
    }

    public int getToolbarColor() {
        return backgroundColor;
    }

    public void setBackgroundTransparency(int transparency) {
        this.backgroundTransparency = transparency;
    }

    public void setConfirmClear(boolean confirm) {
        this.confirmClear = confirm;
    }

    public void setSizeButtonsVisible(boolean visible) {
        this.sizeButtonsVisible = visible;
    }

    public boolean isSizeVisible() {
        return sizeButtonsVisible;
    }

    public void setColorButtonsVisible(boolean visible) {
        this.colorButtonsVisible = visible;
    }

    public boolean isColorVisible() {
        return colorButtonsVisible;
    }

    public void setTriggerCommandInterval(int interval) {
        this.triggerCommandInterval = interval;
    }

    public int getTriggerCommandInterval() {
        return triggerCommandInterval;
    }

    public void setPenColors(String colors) {
        this.penColors = new ObjectList(String.class, StringSplitter.split(",", colors));
    }

    public ObjectList getPenColors() {
        return penColors;
    }

    public void setHighlightPenColors(String colors) {
        this.highlightPenColors = new ObjectList(String.class, StringSplitter.split(",", colors));
    }

    public ObjectList getHighlighterColors() {
        return highlightPenColors;
    }

    /**
     * Number of colors offered for the selected tool.
     */
    public int getColorCount() {
        return penMode == 0 ? penColors.size() : highlightPenColors.size();
    }

    /** Number of highlight pen colors offered; none while the highlight pen is off. */
    public int getCount() {
        return highlightPenEnabled ? highlightPenColors.size() : 0;
    }

    public void copyFrom(CommentProps other) {
        other.copyTo(this);
    }

    public void copyTo(CommentProps other) {
        other.allEnabled = allEnabled;
        other.clearEnabled = clearEnabled;
        other.penEnabled = penEnabled;
        other.highlightPenEnabled = highlightPenEnabled;
        other.eraserEnabled = eraserEnabled;
        other.penMode = penMode;
        other.penThickness = penThickness;
        other.highlightPenThickness = highlightPenThickness;
        other.penColor = penColor;
        other.highlightPenColor = highlightPenColor;
        other.highlightPenTransparency = highlightPenTransparency;
        other.hideAtInputMode = hideAtInputMode;
        other.mode = mode;
        other.autoHide = autoHide;
        other.backgroundColor = backgroundColor;
        other.backgroundTransparency = backgroundTransparency;
        other.confirmClear = confirmClear;
        other.sizeButtonsVisible = sizeButtonsVisible;
        other.colorButtonsVisible = colorButtonsVisible;
        other.triggerCommandInterval = triggerCommandInterval;
        other.penColors = new ObjectList(String.class, penColors);
        other.highlightPenColors = new ObjectList(String.class, highlightPenColors);
    }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean defaultCursor;
    private boolean modified;
    public void setModified(boolean value) { modified = value; }
    public boolean useDefaultCursor() { return defaultCursor; }

    // Comment input as the toolbar asks for it.
    public boolean isEnabled() { return isCommentEnabled(); }
    public boolean isCommentMode() { return isCommentBarShown(); }
}
