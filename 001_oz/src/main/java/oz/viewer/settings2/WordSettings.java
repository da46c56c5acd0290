/*
 * Extends PageSettings with paragraph and page flags plus string and boolean options read by
 * SettingsApplier. Three static StringMaps translate names to ints for wrap mode, spacing mode and
 * page layout; the ByName setters lower-case the name and fall back to 0 on a miss. The inherited
 * setEnabled/isEnabled and setVisible/isVisible are overridden to store widow control and
 * line-number suppression. copyTo first runs the PageSettings copy, then copies each field of this
 * class.
 */
package oz.viewer.settings2;

import app.core.StringMap;

/**
 * WordSettings
 * Paragraph and page layout options on top of PageSettings, with
 * name-to-value tables for wrap mode, spacing mode and page layout.
 */
public class WordSettings extends PageSettings {

    private boolean keepTogether;
    private boolean keepWithNext;
    private boolean widowControl;
    private boolean suppressLineNumbers;
    private boolean mirrorIndents;
    private int wrapMode;
    private boolean hasTitlePage;
    private int spacingMode;
    private int pageLayout;
    /**
     * Shared by all instances and filled once in the static block; the ByName setters cast the
     * stored values back to Integer.
     */
    public static final StringMap spacingModes = new StringMap();
    public static final StringMap wrapModes = new StringMap();
    public static final StringMap pageLayouts = new StringMap();

    static {
        // Each table holds two names; any other name, such as "square", maps to 0 through the
        // fallback in the setters.
        wrapModes.put("in_front_of_text", 0);
        wrapModes.put("behind_text", 1);
        spacingModes.put("exactly", 0);
        spacingModes.put("at_least", 1);
        pageLayouts.put("default", 0);
        pageLayouts.put("different_first_page", 1);
    }

    // values read by SettingsApplier
    /** word.headerfooter_options */
    private String headerFooterOptions = "";
    /** word.movewithtext */
    private boolean moveWithText;
    /** word.saveastable */
    private boolean saveAsTable;
    /** word.saveasxml */
    private boolean saveAsXml;
    /** word.savelinktoc */
    private boolean saveLinkToc;
    /** word.savelinkurl */
    private boolean saveLinkUrl;
    /** word.savetoheaderfooter */
    private boolean saveToHeaderFooter;
    /** word.tablerowheight */
    private String tableRowHeight = "";
    /** word.text_wrapping_style */
    private String textWrappingStyle = "";


    /**
     * A new instance starts with keepTogether, widowControl and suppressLineNumbers on and all
     * three modes at 0. The string options start empty and the other booleans false.
     */
    public WordSettings(ViewerContext owner) {
        super(owner);
        resetDefaults();
    }

    /**
     * Resets only the paragraph flags and modes; the SettingsApplier options keep their current
     * values.
     */
    public void resetDefaults() {
        keepWithNext = false;
        keepTogether = true;
        widowControl = true;
        suppressLineNumbers = true;
        mirrorIndents = false;
        mirrorIndents = false;
        wrapMode = 0;
        hasTitlePage = false;
        spacingMode = 0;
        pageLayout = 0;
    }

    public void setKeepTogether(boolean v) {
        keepTogether = v;
    }

    public boolean isKeepTogether() {
        return keepTogether;
    }

    public void setKeepWithNext(boolean v) {
        keepWithNext = v;
    }

    public boolean isKeepWithNext() {
        return keepWithNext;
    }

    public void setMirrorIndents(boolean v) {
        mirrorIndents = v;
    }

    public boolean isMirrorIndents() {
        return mirrorIndents;
    }

    /**
     * The name is lower-cased before lookup. An unknown name falls back to 0 ("in_front_of_text").
     * A null name throws.
     */
    public void setWrapModeByName(String name) {
        String n = name.toLowerCase();
        if (wrapModes.containsKey(n)) {
            wrapMode = (Integer) wrapModes.get(n);
        } else {
            wrapMode = 0;
        }
    }

    public void setWrapMode(int v) {
        wrapMode = v;
    }

    public int getWrapMode() {
        return wrapMode;
    }

    /**
     * Uses the same lookup as setWrapModeByName: "AT_LEAST" gives 1, an unknown name gives 0, and
     * null throws.
     */
    public void setSpacingModeByName(String name) {
        String n = name.toLowerCase();
        if (spacingModes.containsKey(n)) {
            spacingMode = (Integer) spacingModes.get(n);
        } else {
            spacingMode = 0;
        }
    }

    public void setSpacingMode(int v) {
        spacingMode = v;
    }

    public int getSpacingMode() {
        return spacingMode;
    }

    public void setHasTitlePage(boolean v) {
        hasTitlePage = v;
    }

    public boolean hasTitlePage() {
        return hasTitlePage;
    }

    /**
     * Example: "Different_First_Page" is lower-cased to "different_first_page" and gives 1.
     */
    public void setPageLayoutByName(String name) {
        String n = name.toLowerCase();
        if (pageLayouts.containsKey(n)) {
            pageLayout = (Integer) pageLayouts.get(n);
        } else {
            pageLayout = 0;
        }
    }

    public void setPageLayout(int v) {
        pageLayout = v;
    }

    public int getPageLayout() {
        return pageLayout;
    }

    /**
     * The cast throws ClassCastException when other is a plain PageSettings. Only
     * WordSettings targets work here.
     */
    @Override
    public void copyTo(PageSettings other) {
        super.copyTo(other);
        WordSettings target = (WordSettings)(WordSettings)other;
        target.setKeepWithNext(keepWithNext);
        target.setKeepTogether(keepTogether);
        // widowControl and suppressLineNumbers travel through the overridden setEnabled and
        // setVisible, which store them in the target's own fields.
        target.setEnabled(widowControl);
        target.setVisible(suppressLineNumbers);
        target.setMirrorIndents(mirrorIndents);
        target.setWrapMode(wrapMode);
        target.setHasTitlePage(hasTitlePage);
        target.setSpacingMode(spacingMode);
        target.setPageLayout(pageLayout);
        // The SettingsApplier options are assigned field by field, bypassing their setters.
        WordSettings that = (WordSettings) other;
        that.headerFooterOptions = this.headerFooterOptions;
        that.moveWithText = this.moveWithText;
        that.saveAsTable = this.saveAsTable;
        that.saveAsXml = this.saveAsXml;
        that.saveLinkToc = this.saveLinkToc;
        that.saveLinkUrl = this.saveLinkUrl;
        that.saveToHeaderFooter = this.saveToHeaderFooter;
        that.tableRowHeight = this.tableRowHeight;
        that.textWrappingStyle = this.textWrappingStyle;
    }

    /**
     * On this class the enabled flag is widow control; the value lands in widowControl.
     */
    @Override
    public void setEnabled(boolean v) {
        widowControl = v;
    }

    @Override
    public boolean isEnabled() {
        return widowControl;
    }

    /**
     * On this class the visible flag is suppressLineNumbers, which resetDefaults turns on.
     */
    @Override
    public void setVisible(boolean v) {
        suppressLineNumbers = v;
    }

    @Override
    public boolean isVisible() {
        return suppressLineNumbers;
    }

    public void setHeaderFooterOptions(String value) {
        this.headerFooterOptions = value;
    }

    public String getHeaderFooterOptions() {
        return headerFooterOptions;
    }

    public void setMoveWithText(boolean value) {
        this.moveWithText = value;
    }

    public boolean isMoveWithText() {
        return moveWithText;
    }

    public void setSaveAsTable(boolean value) {
        this.saveAsTable = value;
    }

    public boolean isSaveAsTable() {
        return saveAsTable;
    }

    public void setSaveAsXml(boolean value) {
        this.saveAsXml = value;
    }

    public boolean isSaveAsXml() {
        return saveAsXml;
    }

    public void setSaveLinkToc(boolean value) {
        this.saveLinkToc = value;
    }

    public boolean isSaveLinkToc() {
        return saveLinkToc;
    }

    public void setSaveLinkUrl(boolean value) {
        this.saveLinkUrl = value;
    }

    public boolean isSaveLinkUrl() {
        return saveLinkUrl;
    }

    public void setSaveToHeaderFooter(boolean value) {
        this.saveToHeaderFooter = value;
    }

    public boolean isSaveToHeaderFooter() {
        return saveToHeaderFooter;
    }

    public void setTableRowHeight(String value) {
        this.tableRowHeight = value;
    }

    public String getTableRowHeight() {
        return tableRowHeight;
    }

    public void setTextWrappingStyle(String value) {
        this.textWrappingStyle = value;
    }

    public String getTextWrappingStyle() {
        return textWrappingStyle;
    }
}
