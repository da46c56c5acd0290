package oz.viewer.settings2;

/**
 * GlobalSettings
 * Page and file settings shared by every export and print group of one ViewerContext: the default
 * folder and file name used when a group has none, the page range and print scale, and the page
 * flags (header, footer, borders, grid, orientation ...) that PageSettings reads and writes here.
 */
public class GlobalSettings extends SettingsBase {
   // the per-kind export flags (label, image, barcode, PDF417, HTML, QR, DataMatrix, chart, line,
   // arrow, circle, rectangle) are export.save* of ExportOptions

   private String defaultFolder = "";
   private String defaultPageName = "";
   private String printerName = "";
   private String parsedFileFolder = "";
   private int parserType = 0;
   private boolean saved = false;
   private boolean wrapText = false;
   private boolean saveParsedFile = false;
   private boolean resetPrinterNames = false;
   private boolean overridable = true;

   public GlobalSettings(ViewerContext owner) {
      super(owner);
   }

   public String getDefaultFolder() {
      // none set here: the export folder (export.path), ending in a separator like a group folder
      if (defaultFolder.length() == 0) {
         String path = getOwner().getExportOptions().getPath();
         return path == null || path.length() == 0 || path.endsWith("/") || path.endsWith("\\") ? (path == null ? "" : path) : path + "/";
      }
      return defaultFolder;
   }

   public void setDefaultFolder(String folder) {
      this.defaultFolder = folder;
   }

   public String getDefaultPageName() {
      // none set here: the export file name (export.filename)
      return defaultPageName.length() == 0 ? getOwner().getExportOptions().getFileName() : defaultPageName;
   }

   public void setDefaultPageName(String pageName) {
      this.defaultPageName = pageName;
   }

   /** the page range of scope 4, the export's (ExportOptions) */
   public String getRangeText() {
      return getOwner().getExportOptions().getRecipient();
   }

   public void setRangeText(String text) {
      getOwner().getExportOptions().setRecipient(text);
   }

   public String getPrinterName() {
      return printerName;
   }

   public void setPrinterName(String printerName) {
      this.printerName = printerName;
   }

   /** the export's page scope: 1 all, 2 current, 3 selected, 4 the range */
   public int getPrintScale() {
      return getOwner().getExportOptions().getPageScope();
   }

   public void setPrintScale(int scale) {
      getOwner().getExportOptions().setPageScope(scale);
   }

   /**
    * The export's image dpi (export.convertedimagedpi), -1 while none is set; PageSettings then
    * keeps its own dpi.
    */
   public int getDefaultDpi() {
      return getOwner().getExportOptions().getConvertedImageDpi();
   }

   public int getParserType() {
      return parserType;
   }

   public String getParsedFileFolder() {
      return parsedFileFolder;
   }

   public boolean isSaveParsedFile() {
      return saveParsedFile;
   }

   public boolean isResetPrinterNames() {
      return resetPrinterNames;
   }

   public boolean isWrapText() {
      return wrapText;
   }

   public boolean isShowHeader() {
      return getOwner().getExportOptions().isSaveLabel();
   }

   public void setShowHeader(boolean state) {
      getOwner().getExportOptions().setSaveLabel(state);
   }

   public boolean isShowFooter() {
      return getOwner().getExportOptions().isSaveImage();
   }

   public void setShowFooter(boolean state) {
      getOwner().getExportOptions().setSaveImage(state);
   }

   public boolean isShowBorders() {
      return getOwner().getExportOptions().isSaveBarcode();
   }

   public void setShowBorders(boolean state) {
      getOwner().getExportOptions().setSaveBarcode(state);
   }

   public boolean isShowGrid() {
      return getOwner().getExportOptions().isSavePdf417();
   }

   public void setShowGrid(boolean state) {
      getOwner().getExportOptions().setSavePdf417(state);
   }

   public boolean isSmoothing() {
      return getOwner().getExportOptions().isSaveQrBarcode();
   }

   public void setSmoothing(boolean state) {
      getOwner().getExportOptions().setSaveQrBarcode(state);
   }

   public boolean isColorMode() {
      return getOwner().getExportOptions().isSaveDataMatrixBarcode();
   }

   public void setColorMode(boolean state) {
      getOwner().getExportOptions().setSaveDataMatrixBarcode(state);
   }

   public boolean isDuplex() {
      return getOwner().getExportOptions().isSaveHtml();
   }

   public void setDuplex(boolean state) {
      getOwner().getExportOptions().setSaveHtml(state);
   }

   public boolean isFitToPage() {
      return getOwner().getExportOptions().isSaveChart();
   }

   public void setFitToPage(boolean state) {
      getOwner().getExportOptions().setSaveChart(state);
   }

   public boolean isLandscape() {
      return getOwner().getExportOptions().isSaveLine();
   }

   public void setLandscape(boolean state) {
      getOwner().getExportOptions().setSaveLine(state);
   }

   public boolean isCollate() {
      return getOwner().getExportOptions().isSaveArrow();
   }

   public void setCollate(boolean state) {
      getOwner().getExportOptions().setSaveArrow(state);
   }

   public boolean isEmbedFonts() {
      return getOwner().getExportOptions().isSaveCircle();
   }

   public void setEmbedFonts(boolean state) {
      getOwner().getExportOptions().setSaveCircle(state);
   }

   public boolean isCompressImages() {
      return getOwner().getExportOptions().isSaveRect();
   }

   public void setCompressImages(boolean state) {
      getOwner().getExportOptions().setSaveRect(state);
   }

   public boolean isSaved() {
      return saved;
   }

   public void setSaved(boolean flag) {
      this.saved = flag;
   }

   /**
    * Cleared once the document settings have been applied (DocumentSettings.setAppliedFlag).
    */
   public void setOverridable(boolean overridable) {
      this.overridable = overridable;
   }

   public void copyTo(GlobalSettings other) {
      other.defaultFolder = defaultFolder;
      other.defaultPageName = defaultPageName;
      other.printerName = printerName;
      other.parsedFileFolder = parsedFileFolder;
      other.parserType = parserType;
      other.saved = saved;
      other.wrapText = wrapText;
      other.saveParsedFile = saveParsedFile;
      other.resetPrinterNames = resetPrinterNames;
      other.overridable = overridable;
   }
}
