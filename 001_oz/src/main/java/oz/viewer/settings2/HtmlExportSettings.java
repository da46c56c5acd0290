/*
 * Holds the HTML export options of one format on top of the page settings this class extends.
 * Margins arrive as text and pass through parseMargin, which reports a bad number through
 * ErrorReporter and leaves the margin unchanged. The mode, encoding and HTML version setters
 * silently ignore values outside a fixed set. getEncoding and isVisible consult the shared
 * SessionState export mode with the same 0x1010 test that PageSettings uses for its temporary file
 * names, so they can return something other than what was stored. copyTo extends the inherited
 * copy with the HTML fields.
 */
package oz.viewer.settings2;

import app.core.IntRef;
import app.core.SessionState;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.resource.Messages;
import oz.viewer.util.NumberUtil;

public class HtmlExportSettings extends PageSettings {

   private int mode = -1;
   private String header;
   private boolean embedImages = false;
   private int leftMargin = 0;
   private int topMargin = 0;
   /**
    * scale, columns and rows have no setter here and change only through copyTo, so they stay 1
    * unless they are copied from another instance.
    */
   private int scale = 1;
   private int columns = 1;
   private int rows = 1;
   private int bottomMargin = 0;
   private int rightMargin = 0;
   private String encoding;
   /**
    * enabled and visible start true in the constructor, unlike the inherited versions, which
    * always report false.
    */
   private boolean enabled;
   private boolean visible;
   private String generator;
   private String htmlVersion;
   private String headerHtml;
   private String footerHtml;
   private String script;
   private String styleSheet;
   private boolean hideTitles;
   private boolean singleFile;

    // values read by SettingsApplier
    /** html.largebundle */
    private boolean largeBundle;


   /**
    * Constructor.
    * @param settingsClient the viewer context
    */
   public HtmlExportSettings(ViewerContext settingsClient) {
      super(settingsClient);
      header = "";
      encoding = "ansi";
      enabled = true;
      visible = true;
      generator = "OZ HTML";
      htmlVersion = "none";
      headerHtml = "";
      footerHtml = "";
      script = "";
      styleSheet = "";
      hideTitles = false;
      singleFile = false;
   }

   /**
    * Sets the mode; any value other than the accepted ones resets it to -1.
    * @param mode the mode
    */
   public void setMode(int mode) {
      // Only 9, 10, 12, 14 and 20 are kept; for example, setMode(11) stores -1, the same value a
      // new instance starts with.
      if ( mode == 9
         ||  mode == 10
         ||  mode == 12
         ||  mode == 14
         ||  mode == 20)
         this.mode = mode;
      else
         this.mode = -1;
   }

   public int getMode() {
      return this.mode;
   }

   public void setHeader(String header) {
      this.header = header;
   }

   public String getHeader() {
      return this.header;
   }

   public void setEmbedImages(boolean state) {
      this.embedImages = state;
   }

   public boolean isEmbedImages() {
      return this.embedImages;
   }

   /**
    * Empty text, or a number that parseValidNumber rejects, leaves the current left margin as it
    * is. A parsed value goes through setLeftMarginValue, which stores it without a range check.
    * The top, bottom and right setters below follow the same steps.
    */
   public void setLeftMargin(String text) {
      // IntRef serves as an out parameter, so parseMargin can return both its success and the
      // parsed value.
      IntRef result =
         new IntRef(0);
      if (!parseMargin(text,result))
         return;
      setLeftMarginValue(result.value);
   }

   public void setLeftMarginValue(int value) {
      this.leftMargin = value;
   }

   public int getLeftMargin() {
      return this.leftMargin;
   }

   public void setTopMargin(String text) {
      IntRef result =
         new IntRef(0);
      if (!parseMargin(text,result))
         return;
      setTopMarginValue(result.value);
   }

   public void setTopMarginValue(int value) {
      this.topMargin = value;
   }

   public int getTopMargin() {
      return this.topMargin;
   }

   public void setBottomMargin(String text) {
      IntRef result =
         new IntRef(0);
      if (!parseMargin(text,result))
         return;
      setBottomMarginValue(result.value);
   }

   public void setBottomMarginValue(int value) {
      this.bottomMargin = value;
   }

   public int getBottomMargin() {
      return this.bottomMargin;
   }

   public void setRightMargin(String text) {
      IntRef result =
         new IntRef(0);
      if (!parseMargin(text,result))
         return;
      setRightMarginValue(result.value);
   }

   public void setRightMarginValue(int value) {
      this.rightMargin = value;
   }

   public int getRightMargin() {
      return this.rightMargin;
   }

   /**
    * Parses a margin value into the given reference; reports invalid numbers.
    * @param text the margin text
    * @param result receives the parsed value
    * @return true if the text was parsed
    */
   public boolean parseMargin(String text, IntRef result) {
      // Throws NullPointerException on null text, while empty text returns false without any
      // report.
      if (text.length() == 0)
         return false;
      try {
         result.value =  NumberUtil.parseValidNumber(text);
         return true;
      } catch (ReportableException ex) {
         // Reports under code 1020010019 with two translated message keys and the exception's
         // description, then falls through to return false. result.value keeps whatever it held
         // before, because the assignment never ran.
         ErrorReporter.reportNamed(
                  ErrorReporter.translate("61125"),
                  1020010019,
                  ErrorReporter.translate("61139"),
                  ErrorReporter.describe(ex));
      }
      return false;
   }

   /**
    * For example, exportMode 0x1010 or 0x3011 gives "utf-8", while 0x0010 alone gives the stored
    * encoding, which is "ansi" on a new instance.
    */
   public String getEncoding() {
      // When both bits of 0x1010 are set in exportMode, the getter returns "utf-8" whatever encoding
      // was stored. Both bits must be set; one alone does not count.
      if ((SessionState.current().exportMode & 0x1010) == 0x1010)
         return "utf-8";
      return this.encoding;
   }

   public void setEncoding(String encoding) {
      if (encoding.length() == 0)
         return;
      // The match is case-sensitive, so "UTF-8" is ignored and the previous encoding stays.
      if ("utf-8".compareTo(encoding) == 0
          || "ansi".compareTo(encoding) == 0
          || "unicode".compareTo(encoding) == 0)
         this.encoding = encoding;
   }

   public void setGenerator(String text) {
      this.generator = text;
   }

   public String getGenerator() {
      return this.generator;
   }

   public void setHtmlVersion(String text) {
      // Any other text is ignored, leaving "none" on a new instance; the second accepted value is
      // whatever text message 1312 yields.
      if (text.equals("4.01")
         || text.equals(Messages.getMessage("1312")))
         this.htmlVersion = text;
   }

   public String getHtmlVersion() {
      return this.htmlVersion;
   }

   public void setHeaderHtml(String text) {
      this.headerHtml = text;
   }

   public String getHeaderHtml() {
      return this.headerHtml;
   }

   public void setFooterHtml(String text) {
      this.footerHtml = text;
   }

   public String getFooterHtml() {
      return this.footerHtml;
   }

   public void setScript(String text) {
      this.script = text;
   }

   public String getScript() {
      return this.script;
   }

   public void setStyleSheet(String text) {
      this.styleSheet = text;
   }

   public String getStyleSheet() {
      return this.styleSheet;
   }

   public void setHideTitles(boolean state) {
      this.hideTitles = state;
   }

   public boolean isHideTitles() {
      return this.hideTitles;
   }

   public void setSingleFile(boolean state) {
      this.singleFile = state;
   }

   public boolean isSingleFile() {
      return this.singleFile;
   }

   @Override
   public void copyTo(PageSettings other) {
      super.copyTo(other);
      // The cast throws ClassCastException when other is not an HtmlExportSettings, after the
      // inherited page and file fields have already been copied.
      HtmlExportSettings  exportSettings =
         (HtmlExportSettings)other;
      exportSettings.mode = this.mode;
      exportSettings.embedImages = this.embedImages;
      exportSettings.leftMargin = this.leftMargin;
      exportSettings.topMargin = this.topMargin;
      exportSettings.scale = this.scale;
      exportSettings.columns = this.columns;
      exportSettings.rows = this.rows;
      exportSettings.bottomMargin = this.bottomMargin;
      exportSettings.rightMargin = this.rightMargin;
      exportSettings.header = this.header;
      exportSettings.encoding = this.encoding;
      exportSettings.enabled = this.enabled;
      exportSettings.visible = this.visible;
      exportSettings.generator = this.generator;
      exportSettings.htmlVersion = this.htmlVersion;
      exportSettings.headerHtml = this.headerHtml;
      exportSettings.footerHtml = this.footerHtml;
      exportSettings.script = this.script;
      exportSettings.styleSheet = this.styleSheet;
      exportSettings.hideTitles = this.hideTitles;
      exportSettings.singleFile = this.singleFile;
        exportSettings.largeBundle = this.largeBundle;
   }

   /**
    * Overrides the inherited no-op setter, so the flag is actually stored.
    */
   @Override
   public void setEnabled(boolean state) {
      this.enabled = state;
   }

   @Override
   public boolean isEnabled() {
      return this.enabled;
   }

   @Override
   public void setVisible(boolean state) {
      this.visible = state;
   }

   /**
    * The inherited isVisible always reports false; this one reports the stored flag unless the
    * export-mode test below hides it.
    */
   @Override
   public boolean isVisible() {
      // When both bits of 0x1010 are set in exportMode, this reports hidden even if visible was set
      // to true.
      if ((SessionState.current().exportMode & 0x1010) == 0x1010)
         return false;
      return this.visible;
   }

    public void setLargeBundle(boolean value) {
        this.largeBundle = value;
    }

    public boolean isLargeBundle() {
        return largeBundle;
    }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean exportable;
    public int getColumns() { return columns; }
    /**
     * Unlike the inherited isExportable, which follows the general export switch, this returns the
     * field, which has no setter here, so a new instance reports false whatever the general switch
     * says.
     */
    public boolean isExportable() { return exportable; }
}
