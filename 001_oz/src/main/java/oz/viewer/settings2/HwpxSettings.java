/*
 * Adds hwpx output settings to the HML settings: keeping page breaks, orientation and paper size
 * as text, splitting tables by page, and treat-as-char. It also makes movability depend on the
 * lock flag. copyTo chains to HmlSettings before copying its own five fields.
 */
package oz.viewer.settings2;

public class HwpxSettings extends HmlSettings {

    // values read by SettingsApplier
    /** hwpx.keep_pagebreaks */
    private boolean keepPageBreaks;
    /** hwpx.orientation */
    private String orientation = "";
    /** hwpx.papersize */
    private String paperSize = "";
    /** hwpx.split_table_by_page */
    private boolean splitTableByPage;
    /** hwpx.treataschar */
    private boolean treatAsChar;



    /**
     * Runs resetFlags again after the HmlSettings constructor has already done so; the flags end
     * with the same defaults.
     */
    public HwpxSettings(ViewerContext context) {
        super(context);
        this.resetFlags();
    }

    /**
     * A locked object reports that it cannot move, whatever the stored movable flag says; when
     * unlocked, the stored flag decides. Example: locked true and movable true gives false.
     */
    @Override
    public boolean getMovable() {
        if (this.getLocked()) {
            return false;
        } else {
            return super.getMovable();
        }
    }

    @Override
    public void copyTo(PageSettings dest) {
        super.copyTo(dest);
        // Throws ClassCastException when dest is not an HwpxSettings, after the inherited fields
        // have already been copied.
        HwpxSettings that = (HwpxSettings) dest;
        that.keepPageBreaks = this.keepPageBreaks;
        that.orientation = this.orientation;
        that.paperSize = this.paperSize;
        that.splitTableByPage = this.splitTableByPage;
        that.treatAsChar = this.treatAsChar;
    }

    public void setKeepPageBreaks(boolean value) {
        this.keepPageBreaks = value;
    }

    public boolean isKeepPageBreaks() {
        return keepPageBreaks;
    }

    /**
     * Orientation and paper size are kept as the text given, with no checking here.
     */
    public void setOrientation(String value) {
        this.orientation = value;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setPaperSize(String value) {
        this.paperSize = value;
    }

    public String getPaperSize() {
        return paperSize;
    }

    public void setSplitTableByPage(boolean value) {
        this.splitTableByPage = value;
    }

    public boolean isSplitTableByPage() {
        return splitTableByPage;
    }

    public void setTreatAsChar(boolean value) {
        this.treatAsChar = value;
    }

    public boolean isTreatAsChar() {
        return treatAsChar;
    }

}
