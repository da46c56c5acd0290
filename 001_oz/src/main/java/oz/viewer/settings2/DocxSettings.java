/*
 * Holds the DOCX-specific options that SettingsApplier reads, on top of the Word settings this
 * class extends, and carries them over when a settings object is copied: copyTo first runs the
 * inherited copy, then copies the five fields declared here.
 */
package oz.viewer.settings2;

public class DocxSettings extends WordSettings {

    // values read by SettingsApplier
    /** docx.headerfooter_options */
    private String headerFooterOptions = "";
    /** docx.movewithtext */
    private boolean moveWithText;
    /** docx.savetoheaderfooter */
    private boolean saveToHeaderFooter;
    /** docx.tablerowheight */
    private String tableRowHeight = "";
    /** docx.text_wrapping_style */
    private String textWrappingStyle = "";


   /**
    * Constructor.
    * @param client the viewer context
    */
   public DocxSettings(ViewerContext client) {
      super(client);
      // Runs in the constructor body, after the field initializers have run, so nothing it sets on
      // this object is overwritten by them.
      resetDefaults();
   }

   @Override
   public void copyTo(PageSettings other) {
      super.copyTo(  other);
        // The cast throws ClassCastException when other is not a DocxSettings, and by then the
        // inherited fields have already been copied into other.
        DocxSettings that = (DocxSettings) other;
        that.headerFooterOptions = this.headerFooterOptions;
        that.moveWithText = this.moveWithText;
        that.saveToHeaderFooter = this.saveToHeaderFooter;
        that.tableRowHeight = this.tableRowHeight;
        that.textWrappingStyle = this.textWrappingStyle;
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
