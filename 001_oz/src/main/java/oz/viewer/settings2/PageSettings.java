package oz.viewer.settings2;

import java.io.File;
import java.util.StringTokenizer;
import app.core.OZ;
import app.core.SessionState;
import oz.util.StringSplitter;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.ConsoleUtil;
import oz.viewer.util.NumberUtil;

/**
 * Stores settings related to the page
 */
public class PageSettings extends FileSettings {

   protected int dpi;
   protected boolean active;
   protected boolean textViewStyles;
   protected boolean pdfAsImage;
   protected boolean toolbarVisible;
   protected boolean buildAnnotations;
   protected boolean parseAnnotations;
   protected boolean resizeImage;
   protected String label = "";
   protected boolean compact;
   protected boolean dpiSet;
   protected boolean wrapText;
   protected boolean wrapTextSet;
   protected int screenMask;
   protected int flags;
   protected boolean saveComment;
   protected boolean saveMemo;

   /**
    * Default constructor
    * @param owner the viewer context
    */
   public PageSettings(ViewerContext owner) {
      super(owner);
      active = true;
      textViewStyles = false;
      pdfAsImage = false;
      toolbarVisible = false;
      buildAnnotations = false;
      pageName = "";
      folder = "";
      parseAnnotations = false;
      resizeImage = false;
      dpi = 96;
      dpiSet = false;
      compact = false;
      wrapTextSet = false;
      wrapText = false;
      screenMask = 0;
      flags = 255;
   }

   /**
    * Takes the output chosen in the export options as this format's target: the directory in
    * directory output, else the path (split by setPageName into folder and file name).
    */
   public void apply() {
      ExportOptions options = owner.getExportOptions();
      if (options.isDirectoryOutput())
         setFolder(options.getDirectory());
      else if (!OZ.isNullOrEmptyText(options.getPath()))
         setPageName(options.getPath());
   }

   /** The export format chosen in the export options (e.g. "xls", "pdfhwp"). */
   public String getExportFormat() {
      return owner.getExportOptions().getFormat();
   }

   public void setTextViewStyles(boolean state) {
      this.textViewStyles = state;
   }

   public boolean isTextViewStyles() {
      return this.textViewStyles;
   }

   public void setPdfAsImage(boolean state) {
      this.pdfAsImage = state;
   }

   public boolean isPdfAsImage() {
      return this.pdfAsImage;
   }

   public void setToolbarVisible(boolean state) {
      this.toolbarVisible = state;
   }

   public boolean isToolbarVisible() {
      return this.toolbarVisible;
   }

   /**
    * Sets the custom label
    * @param text
    */
   public void setLabel(String text) {
      this.label = text;
   }

   /**
    * Returns the custom label
    * @return
    */
   public String getLabel() {
      return this.label;
   }

   public void setBuildAnnotations(boolean state) {
      this.buildAnnotations = state;
   }

   public boolean isBuildAnnotations() {
      return this.buildAnnotations;
   }

   public void setParseAnnotations(boolean state) {
      this.parseAnnotations = state;
   }

   public boolean isParseAnnotations() {
      return this.parseAnnotations;
   }

   /**
    * Sets whether to resize image
    * @param state
    */
   public void setResizeImage(boolean state) {
      this.resizeImage = state;
   }

   /**
    *  Returns whether to resize image
    * @return
    */
   public boolean isResizeImage() {
      return this.resizeImage;
   }

   /**
    * Sets the dots per inch (resolution) of the image
    * @param dpi the resolution dots per inch
    */
   public void setDpi(int dpi) {
      this.dpi = dpi;
      dpiSet = true;
   }

   /**
    * Returns the dots per inch; falls back to the global value unless set here.
    * @return
    */
   public int getDpi() {
      // A global default of -1 means none is set, and then the local dpi (96 unless set) is used.
      if (!dpiSet && owner.getGlobalSettings().getDefaultDpi() != -1)
         return owner.getGlobalSettings().getDefaultDpi();
      return dpi;
   }

   /**
    * Sets the print scale
    * @param scale the print scale
    */
   public void setPrintScale(int scale) {
      // The print scale lives in the global settings, so it is shared by every settings object of
      // the owner.
      owner.getGlobalSettings().setPrintScale(scale);
   }

   /**
    * Returns the print scale of the image
    * @return
    */
   public int getPrintScale() {
      return owner.getGlobalSettings().getPrintScale();
   }

   /**
    * Sets the page range
    * @param text page range
    */
   public void setPageRange(String text) {
      if (text.length() == 0)
         return;
      StringTokenizer tokenizer =
         new StringTokenizer(text,",");
      try {
         String start = "";
         String stop = "";
         String result = "";
         // Only the first two comma-separated numbers are used. For example, "3,7,9" becomes
         // "3-7", and "3" alone becomes "3-".
         if (tokenizer.hasMoreTokens()) {
            start =
               NumberUtil.intToString(
                  NumberUtil.parseValidNumber(tokenizer.nextToken()));
            if (tokenizer.hasMoreTokens()) {
               stop =
                  NumberUtil.intToString(
                     NumberUtil.parseValidNumber(tokenizer.nextToken()));
            }
            result = start + "-" + stop;
         } else if (tokenizer.hasMoreTokens())  {
            start =
               NumberUtil.intToString(
                  NumberUtil.parseValidNumber(tokenizer.nextToken()));
            result = start + "-" + stop;
         }
         owner.getGlobalSettings().setRangeText(result);
         // A range that parses always sets print scale 4. On a parse error, neither the range nor
         // the scale changes.
         setPrintScale(4);
      } catch (ReportableException ex ) {
         ErrorReporter.reportNamed(
                  ErrorReporter.translate("61125"),
                  1020010005,
                  ErrorReporter.translate("61130"),ErrorReporter.describe(ex));
      }
   }

   /**
    * Sets the page range
    * @param text the range text (e.g. "2-4")
    */
   public void setRangeText(String text) {
      owner.getGlobalSettings().setRangeText(text);
   }

   /**
    * Returns the page range
    * @return
    */
   public String getRangeText() {
      return owner.getGlobalSettings().getRangeText();
   }

   @Override
   public void setFolder(String folder) {
      if (folder.length() == 0)
         return;
      // Forward slashes become backslashes and a trailing backslash is ensured. For example,
      // "c:/out" becomes "c:\out\".
      String temp = OZ.replaceText(folder,"/","\\");
      if (temp.lastIndexOf('\\') != (temp.length() -1))
         temp = temp + "\\";
      this.folder = temp;
   }

   @Override
   public String getFolder() {
      SessionState g = SessionState.current();
      // The folder rules below apply only in the normal run mode outside the scheduler. In any
      // other mode the export folder (html5svgviewer.exportpath) plus a separator is returned.
      if (g.exportMode == 0 && !g.schedulerMode) {
         if (!OZ.isNullOrEmptyText(owner.getSettingsFileName())) {
            if (owner.getGlobalSettings().isSaveParsedFile()) {
               // A parser type of 2 skips the parsed-file folder and uses the plain folder logic.
               if (owner.getGlobalSettings().getParserType() != 2) {
                  String temp = owner.getGlobalSettings().getParsedFileFolder();
                  if (OZ.isNullOrEmptyText(temp)) {
                     if (OZ.isNullOrEmptyText(folder))
                        return owner.getGlobalSettings().getDefaultFolder();
                     else
                        return folder;
                  }
                  else
                     return temp;
               }
            }
         }
         if (folder.length() == 0)
            return owner.getGlobalSettings().getDefaultFolder();
         else
            return folder;
      }
      return SessionState.current().exportDir + File.separator;
   }

   @Override
   public void setPageName(String pageName) {
      if (pageName.length() == 0)
         return;
      int index = -1;
      // Only names that contain a dot are split at the last separator. The else branch splits the
      // same way, so both paths give the same result.
      if (pageName.lastIndexOf('.') != -1)
         index = ConsoleUtil.lastSeparator(pageName);
      if (index != -1) {
         setFolder(pageName.substring(0,index));
         this.pageName = pageName.substring(index+1,pageName.length());
      }
      else {
         index = ConsoleUtil.lastSeparator(pageName);
         if (index != -1) {
            setFolder(pageName.substring(0,index));
            this.pageName =
                     pageName.substring(index + 1,pageName.length());
         }
         else
            this.pageName = pageName;
      }
   }

   @Override
   public String getPageName() {
      String filename;
      // In the 0x1010 run mode the name is fixed by the export format, and the stored page name is
      // ignored.
      if ((SessionState.current().exportMode & 0x1010) == 0x1010) {
         if (OZ.compareIgnoreCase(SessionState.current().exportFormat, "mht") == 0)
            filename = "tmp.html";
         else if (OZ.compareIgnoreCase(SessionState.current().exportFormat, "pdf") == 0)
            filename = "tmp.pdf";
         else
            filename = "tmp.svg";
      }
      else {
         if (pageName.length() == 0) {
            filename = owner.getGlobalSettings().getDefaultPageName();
         } else
            filename = pageName;
      }
      return filename;
   }

   @Override
   public String getFullPath() {
      String fullPath;
      String folderPath = getFolder();
      // This must give the same names as getPageName, so a change to one needs the same change to
      // the other.
      if ((SessionState.current().exportMode & 0x1010) == 0x1010) {
         if (OZ.compareIgnoreCase(SessionState.current().exportFormat, "mht") == 0)
            fullPath = folderPath + "tmp.html";
         else if (OZ.compareIgnoreCase(SessionState.current().exportFormat, "pdf") == 0)
            fullPath = folderPath + "tmp.pdf";
         else
            fullPath = folderPath + "tmp.svg";
      }
      else {
         if (pageName.length() == 0)
            fullPath = folderPath + owner.getGlobalSettings().getDefaultPageName();
         else
            fullPath = folderPath + pageName;
      }
      return fullPath;
   }

   /**
    * Returns whether the header should be printed
    * @return
    */
   public boolean isShowHeader() {
      return owner.getGlobalSettings().isShowHeader();
   }

   /**
    * Sets whether the header should be printed
    * @param state
    */
   public void setShowHeader(boolean state) {
      owner.getGlobalSettings().setShowHeader(state);
   }

   /**
    * Returns whether the footer should be printed
    * @return
    */
   public boolean isShowFooter() {
      return owner.getGlobalSettings().isShowFooter();
   }

   /**
    * Sets whether the footer should be printed
    * @param state
    */
   public void setShowFooter(boolean state) {
      owner.getGlobalSettings().setShowFooter(state);
   }

   /**
    * Returns true if the borders should be printed.
    * @return
    */
   public boolean isShowBorders() {
      return owner.getGlobalSettings().isShowBorders();
   }

   /**
    * Sets the state whether to print the borders or not.
    * @param state if true, the borders are printed
    */
   public void setShowBorders(boolean state) {
      owner.getGlobalSettings().setShowBorders(state);
   }

   /**
    * Returns true if the grid should be printed.
    * @return if the grid should be printed
    */
   public boolean isShowGrid() {
      return owner.getGlobalSettings().isShowGrid();
   }

   /**
    * Sets the state whether to print the grid or not.
    * @param state if true, the grid is printed
    */
   public void setShowGrid(boolean state) {
      owner.getGlobalSettings().setShowGrid(state);
   }

   /**
    * Returns whether smoothing should be used for printing.
    * @return if smoothing is applied for printing
    */
   public boolean isSmoothing() {
      return owner.getGlobalSettings().isSmoothing();
   }

   /**
    * Sets the state whether to print with smoothing.
    * @param state if true, smoothing is applied for printing
    */
   public void setSmoothing(boolean state) {
      owner.getGlobalSettings().setSmoothing(state);
   }

   /**
    * Returns whether color printing should be used.
    * @return
    */
   public boolean isColorMode() {
      return owner.getGlobalSettings().isColorMode();
   }

   /**
    * Sets the state whether to print in color or not.
    * @param state printing in color if true
    */
   public void setColorMode(boolean state) {
      owner.getGlobalSettings().setColorMode(state);
   }

   /**
    * Returns whether duplex printing should be used.
    * @return
    */
   public boolean isDuplex() {
      return owner.getGlobalSettings().isDuplex();
   }

   /**
    * Sets the state whether to use duplex printing or not.
    * @param state printing in duplex if true
    */
   public void setDuplex(boolean state) {
      owner.getGlobalSettings().setDuplex(state);
   }

   /**
    * Returns whether image should be fit to the page.
    * @return
    */
   public boolean isFitToPage() {
      return owner.getGlobalSettings().isFitToPage();
   }

   /**
    * Sets the state whether to fit the image to the page.
    * @param state fit to page if true
    */
   public void setFitToPage(boolean state) {
      owner.getGlobalSettings().setFitToPage(state);
   }

   /**
    * Returns whether image should be rotated.
    * @return
    */
   public boolean isLandscape() {
      return owner.getGlobalSettings().isLandscape();
   }

   /**
    * Sets the state whether to rotate the image.
    * @param state landscape if true
    */
   public void setLandscape(boolean state) {
      owner.getGlobalSettings().setLandscape(state);
   }

   /**
    * Returns whether the pages should be collated for printing.
    * @return
    */
   public boolean isCollate() {
      return owner.getGlobalSettings().isCollate();
   }

   /**
    * Sets the state whether the pages should be collated.
    * @param state if true the pages are collated
    */
   public void setCollate(boolean state) {
      owner.getGlobalSettings().setCollate(state);
   }

   /**
    * Returns whether PDF fonts should be embedded.
    * @return
    */
   public boolean isEmbedFonts() {
      return owner.getGlobalSettings().isEmbedFonts();
   }

   /**
    * Sets the state, whether to embed PDF fonts.
    * @param state if true, the fonts are embedded
    */
   public void setEmbedFonts(boolean state) {
      owner.getGlobalSettings().setEmbedFonts(state);
   }

   /**
    * Returns whether PDF images should be compressed.
    * @return
    */
   public boolean isCompressImages() {
      return owner.getGlobalSettings().isCompressImages();
   }

   /**
    * Sets the state, whether to compress the PDF images.
    * @param state if true, the images are compressed
    */
   public void setCompressImages(boolean state) {
      owner.getGlobalSettings().setCompressImages(state);
   }

   /**
    * Returns whether the printer names should be reset.
    * @return
    */
   public boolean isResetPrinterNames() {
      return owner.getGlobalSettings().isResetPrinterNames();
   }

   /**
    * Does nothing here.
    */
   public void setEnabled(boolean state) {
   }

   /**
    * Always false here.
    */
   public boolean isEnabled() {
      return false;
   }

   /** a format without its own switch follows the general export switch */
   public boolean isExportable() {
      return getOwner().getExportOptions().isExportEnabled();
   }

   /**
    * Does nothing here.
    */
   public void setVisible(boolean state) {
   }

   /**
    * Always false here.
    */
   public boolean isVisible() {
      return false;
   }

   /**
    * Sets the compact flag.
    * @param compact
    */
   public void setCompact(boolean compact) {
      this.compact = compact;
   }

   /**
    * Returns the compact flag.
    * @return
    */
   public boolean isCompact() {
      return this.compact;
   }

   /**
    * Returns the flag for wrap text; falls back to the global value unless set here.
    * @return
    */
   public boolean isWrapText() {
      if (wrapTextSet)
         return wrapText;
      return owner.getGlobalSettings().isWrapText();
   }

   /**
    * Sets the flag for wrap text.
    * @param wrapText
    */
   public void setWrapText(boolean wrapText) {
      this.wrapText = wrapText;
      wrapTextSet = true;
   }

   /**
    * Returns whether wrapText is set.
    * @return
    */
   public boolean isWrapTextSet() {
      return this.wrapTextSet;
   }

   /**
    * Sets the screen mask
    * @param text
    */
   public void setScreenMask(String text) {
      if (text.length() == 0)
         return;
      // The comparison ignores case. "true" and "all" set every bit from 16 to 23. An empty or
      // unparsable text keeps the current mask.
      if (OZ.compareIgnoreCase(text,"true") == 0
          || OZ.compareIgnoreCase(text,"all") == 0)
         this.screenMask = 0xff0000;
      else if (OZ.compareIgnoreCase(text,"false") == 0
               || OZ.compareIgnoreCase(text,"none") == 0)
         this.screenMask = 0;
      else if (OZ.compareIgnoreCase(text,"mainscreenonly") == 0)
         this.screenMask = 65536;
      else if (OZ.compareIgnoreCase(text,"subscreenonly") == 0)
         this.screenMask = 131072;
      else {
         // a numeric value is placed into bits 16-23
         try {
            // A number is shifted into bits 16 to 23 and masked. For example, 3 gives 0x030000,
            // and 256 gives 0.
            this.screenMask = (NumberUtil.parseValidNumber(text) << 16)
               & 0xff0000;
         } catch (ReportableException ex) {
         }
      }
   }

   /**
    * Sets the flags; "nothing" clears them, bit 0x1000 is always set
    * @param text
    */
   public void setNothingFlag(String text) {
      // "nothing" clears the flags first. Any other text keeps them, and bit 0x1000 is then added,
      // so the starting 255 becomes 0x10FF.
      if (OZ.compareIgnoreCase(text,"nothing") == 0)
         this.flags = 0;
      this.flags |= 4096;
   }

   /**
    * Returns the flags
    * @return
    */
   public int getFlags() {
      return this.flags;
   }

   /**
    * Returns the screen mask
    * @return
    */
   public int getScreenMask() {
      return screenMask;
   }

   /**
    * Returns whether the file has been saved.
    */
   public boolean isSaved() {
      return owner.getGlobalSettings().isSaved();
   }

   /**
    * Sets whether the file has been saved.
    * @param flag
    */
   public void setSaved(boolean flag) {
      owner.getGlobalSettings().setSaved(flag);
   }

   /**
    * Returns the printer name.
    */
   public String getPrinterName() {
      return owner.getGlobalSettings().getPrinterName();
   }

   /**
    * Sets the printer name.
    * @param printerName
    */
   public void setPrinterName(String printerName) {
      owner.getGlobalSettings().setPrinterName(printerName);
   }

   /**
    * Returns whether the given page range is valid.
    * @param pages
    * @param lastPage
    * @return
    */
   public static boolean isValidPageRange(String pages, int lastPage) {
      if (OZ.isNullOrEmpty(pages))
         return false;

      int pagesLength = pages.length();
      for (int i = 0; i < pagesLength; i++) {
         char currentChar = pages.charAt(i);
         // Only digits, commas and hyphens are allowed. Spaces make the range invalid.
         if (currentChar < '0' || currentChar > '9' ) {
            if (currentChar != ',' && currentChar != '-')
               return false;
         }
      }

      // test pages
      String[] pagesArray = StringSplitter.split(",", pages);
      int lastAvailablePage = -1;
      for (int i = 0, iCount = pagesArray.length; i < iCount; i++) {
         int indexMinus = pagesArray[i].indexOf('-');
         if (indexMinus != -1) {
            // is range
            int first = OZ.parseIntLenient(pagesArray[i].substring(0, indexMinus));
            int last = OZ.parseIntLenient(pagesArray[i].substring(indexMinus + 1, pagesArray[i].length()));
            // Both ends are read leniently, so "-" alone is invalid. For example, "-5" means 1 to
            // 5 and "3-" means 3 to lastPage.
            if (first == 0 && last == 0)
               return false;

            // a missing start means the first page, a missing end the last page
            if (first == 0)
               first = 1;
            if (last == 0)
               last = lastPage;

            int maxLast = (first > last) ? first : last;
            // Only the larger end is checked against lastPage. A reversed range such as "5-2"
            // passes as long as 5 is no more than lastPage.
            if (first < 1 || last < 1 || maxLast < 1 || maxLast > lastPage)
               return false;
         }
         else {
            // is single page
            if (OZ.parseIntLenient(pagesArray[i]) < 1
                || OZ.parseIntLenient(pagesArray[i]) > lastPage)
               return false;
         }
      }
      return true;
   }

   /**
    * Whether the export also writes the comments; the text is the option value ("true"/"false").
    */
   public void setSaveComment(String text) {
      this.saveComment = NumberUtil.parseBooleanOrDefault(text, false);
   }

   public boolean isSaveComment() {
      return saveComment;
   }

   /**
    * Whether the export also writes the memo shapes; the text is the option value.
    */
   public void setSaveMemo(String text) {
      this.saveMemo = NumberUtil.parseBooleanOrDefault(text, false);
   }

   public boolean isSaveMemo() {
      return saveMemo;
   }

   /**
    * Copies the settings of PageSettings to the given PageSettings.
    * @param other a PageSettings object to copy the settings to
    */
   public void copyTo(PageSettings other) {
      // The print, range and display options held in the global settings are shared and are not
      // copied here.
      other.pageName = this.pageName;
      other.folder = this.folder;
      other.active = this.active;
      other.textViewStyles = this.textViewStyles;
      other.pdfAsImage = this.pdfAsImage;
      other.toolbarVisible = this.toolbarVisible;
      other.label = this.label;
      other.buildAnnotations = this.buildAnnotations;
      other.parseAnnotations = this.parseAnnotations;
      other.resizeImage = this.resizeImage;
      other.dpi = this.dpi;
      other.dpiSet = this.dpiSet;
      other.compact = this.compact;
      other.wrapText = this.wrapText;
      other.wrapTextSet = this.wrapTextSet;
      other.screenMask = this.screenMask;
      other.flags = this.flags;
      other.saveComment = this.saveComment;
      other.saveMemo = this.saveMemo;
   }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean allowPrint;
    private boolean annotationsFlag;
    private boolean attachmentsFlag;
    private boolean bookmarksFlag;
    private boolean commentsFlag;
    private boolean compress;
    private boolean compressSupported;
    private boolean directoryOutput;
    private boolean encrypt;
    private boolean exportByPage;
    private boolean fontsFlag;
    private String format = "";
    private boolean formsFlag;
    private boolean hyperlinksFlag;
    private boolean imagesFlag;
    private boolean layersFlag;
    private boolean linkToc;
    private boolean linkUrl;
    private boolean metadataFlag;
    private boolean notesFlag;
    private boolean optionOneChecked;
    private boolean optionTwoChecked;
    private boolean optionsLocked;
    private boolean outlinesFlag;
    private boolean ownRange;
    private String pageRange = "";
    private int pageRangeType;
    private boolean rangeFixed;
    private boolean saveOneFile;
    private boolean thumbnailsFlag;
    private boolean zipEnabled;
    private String zipPassword = "";
    public boolean getAnnotationsFlag() { return annotationsFlag; }
    public boolean getAttachmentsFlag() { return attachmentsFlag; }
    public boolean getBookmarksFlag() { return bookmarksFlag; }
    public boolean getCommentsFlag() { return commentsFlag; }
    public boolean getFontsFlag() { return fontsFlag; }
    public boolean getFormsFlag() { return formsFlag; }
    public boolean getHyperlinksFlag() { return hyperlinksFlag; }
    public boolean getImagesFlag() { return imagesFlag; }
    public boolean getLayersFlag() { return layersFlag; }
    public boolean getMetadataFlag() { return metadataFlag; }
    public boolean getNotesFlag() { return notesFlag; }
    public boolean getOutlinesFlag() { return outlinesFlag; }
    public String getPageRange() { return pageRange; }
    public int getPageRangeType() { return pageRangeType; }
    public boolean getThumbnailsFlag() { return thumbnailsFlag; }
    public String getZipPassword() { return zipPassword; }
    public boolean isCompress() { return compress; }
    public boolean isCompressSupported() { return compressSupported; }
    public boolean isEncrypt() { return encrypt; }
    public boolean isExportByPage() { return exportByPage; }
    public boolean isLinkToc() { return linkToc; }
    public boolean isLinkUrl() { return linkUrl; }
    public boolean isOptionOneChecked() { return optionOneChecked; }
    public boolean isOptionTwoChecked() { return optionTwoChecked; }
    public boolean isOptionsLocked() { return optionsLocked; }
    public boolean isRangeFixed() { return rangeFixed; }
    public boolean isSaveOneFile() { return saveOneFile; }
    /** the memo check marks an export keeps (export.savecheckmark) */
    public boolean isShowComponents() { return owner.getExportOptions().isSaveCheckMark(); }
    public boolean isZipEnabled() { return zipEnabled; }
    public void setAllowPrint(boolean value) { allowPrint = value; }
    public void setAnnotationsFlag(boolean value) { annotationsFlag = value; }
    public void setAttachmentsFlag(boolean value) { attachmentsFlag = value; }
    public void setBookmarksFlag(boolean value) { bookmarksFlag = value; }
    public void setCommentsFlag(boolean value) { commentsFlag = value; }
    public void setCompress(boolean value) { compress = value; }
    public void setDirectoryOutput(boolean value) { directoryOutput = value; }
    public void setEncrypt(boolean value) { encrypt = value; }
    public void setFontsFlag(boolean value) { fontsFlag = value; }
    public void setFormat(String value) { format = value; }
    public void setFormsFlag(boolean value) { formsFlag = value; }
    public void setHyperlinksFlag(boolean value) { hyperlinksFlag = value; }
    public void setImagesFlag(boolean value) { imagesFlag = value; }
    public void setLayersFlag(boolean value) { layersFlag = value; }
    public void setLinkToc(boolean value) { linkToc = value; }
    public void setLinkUrl(boolean value) { linkUrl = value; }
    public void setMetadataFlag(boolean value) { metadataFlag = value; }
    public void setNotesFlag(boolean value) { notesFlag = value; }
    public void setOptionOneChecked(boolean value) { optionOneChecked = value; }
    public void setOptionTwoChecked(boolean value) { optionTwoChecked = value; }
    public void setOutlinesFlag(boolean value) { outlinesFlag = value; }
    public void setPageRangeType(int value) { pageRangeType = value; }
    public void setThumbnailsFlag(boolean value) { thumbnailsFlag = value; }
    public void setZipEnabled(boolean value) { zipEnabled = value; }
    public void setZipPassword(String value) { zipPassword = value; }
    public boolean usesOwnRange() { return ownRange; }

    // Options the viewer reads and writes by these names.
    private boolean mergeExport;
    private String pageOption = "";
    private boolean pathOptional;
    public boolean isPathOptional() { return pathOptional; }
    public void setPathOptional(boolean value) { pathOptional = value; }
    public String getPageOption() { return pageOption; }
    public void setPageOption(String value) { pageOption = value; }
    public boolean isMergeExport() { return mergeExport; }
    public void setMergeExport(boolean value) { mergeExport = value; }
    private String saveOption = "";
    /** the viewer's hosting mode (ReportController.getMode); not the format's own getMode */
    private int viewerMode;
    public String getSaveOption() { return saveOption; }
    public void setSaveOption(String value) { saveOption = value; }
    public int getViewerMode() { return viewerMode; }
    public void setViewerMode(int value) { viewerMode = value; }

    // Options the viewer reads and writes by these names.
    private String pageOrder = "";
    private int rangeEnd = -100;
    private int rangeStart = -100;
    public int getRangeStart() { return rangeStart; }
    public void setRangeStart(int value) { rangeStart = value; }
    public int getRangeEnd() { return rangeEnd; }
    public void setRangeEnd(int value) { rangeEnd = value; }
    public String getPageOrder() { return pageOrder; }
    public void setPageOrder(String value) { pageOrder = value; }
}
