package oz.viewer.settings2;

import app.system.DesktopUtil;
import app.core.OZ;
import app.core.SessionState;
import oz.client.cache2.RepositoryAgent;

/**
 * Stores settings related to the document
 */
public class DocumentSettings extends SettingsBase {

   private String accessId;
   private boolean appliedFlag = false;
   private boolean commentsEnabled = false;
   private boolean htmlResource;
   private boolean wmfParsing;
   private boolean loadIntoMemory;
   private boolean parallelReading;
   private int resolution = -1;
   private boolean ignoreTempPaths;
   private int unit;
   private boolean cacheFiles;
   private boolean ignoreTempWordFiles;
   private String prefix;
   private String suffix;
   private boolean useBfo;
   private String parseFolder;
   private int compression;
   private String password;
   private int tracking;
   private String token;
   private String debugMode;
   private boolean resetPdfTextRenderer;
   private String accessIdDefault;

    // values read by SettingsApplier
    /** global.about_producticon */
    private String aboutProductIcon = "";
    /** global.about_productname */
    private String aboutProductName = "";
    /** global.concatpreview */
    private boolean concatPreview;
    /** global.concatthumbnail */
    private boolean concatThumbnail;
    /** global.continuouspagenumber_at_concatthumbnail */
    private boolean continuousPageNumberAtConcatThumbnail;
    /** global.donot_run_binding_script */
    private boolean donotRunBindingScript;
    /** global.eachpagenumberatconcatpage */
    private boolean eachPageNumberAtConcatPage;
    /** global.eformdatafile */
    private String eformDataFile = "";
    /** global.inheritparameter */
    private boolean inheritParameter;
    /** global.processorid */
    private String processorId = "";
    /** global.resourcefile */
    private String resourceFile = "";
    /** global.showerroronce */
    private boolean showErrorOnce;
    /** global.stopchildwhenerror */
    private boolean stopChildWhenError;
    /** global.use_preview_progressbar */
    private boolean usePreviewProgressBar;
    /** global.useeachprintopt_at_concatpage */
    private boolean useEachPrintOptAtConcatPage;


   /**
    * Constructor
    * @param owner the viewer context
    */
   public DocumentSettings(ViewerContext owner) {
      super(owner);
      accessId = "";
      wmfParsing = false;
      loadIntoMemory = false;
      ignoreTempPaths = false;
      unit = 2;
      cacheFiles = false;
      htmlResource = false;
      ignoreTempWordFiles = false;
      prefix = "";
      suffix = "";
      useBfo = false;
      parseFolder = "";
      parallelReading = false;
      compression = 0;
      tracking = 0;
      password = "";
      token = "";
      debugMode = "";
      resetPdfTextRenderer = false;
      accessIdDefault = "OZ_DEFAULT_ACCESS_ID";
   }

   /**
    * Sets the access ID; slashes are replaced by underscores.
    * @param text the access ID
    */
   public void setAccessId(String text) {
      // An empty text is ignored, so an ID that was set cannot be cleared. For example, "a/b" is
      // stored as "a_b".
      if (text.length() == 0)
         return;
      this.accessId = OZ.replaceText(text,"/","_");
   }

   /**
    * Returns the access ID.
    * @return the access ID
    */
   public String getAccessId() {
      return this.accessId;
   }

   /**
    * Sets the applied flag
    * @param state
    */
   public void setAppliedFlag(boolean state) {
      this.appliedFlag = state;
      // Setting the flag makes the global settings non-overridable. Clearing it later does not
      // undo that.
      if (state)
         owner.getGlobalSettings().setOverridable(false);
   }

   /**
    * Returns the applied flag.
    * @return the applied flag
    */
   public boolean isAppliedFlag() {
      return this.appliedFlag;
   }

   public void setIgnoreTempPaths(boolean state) {
      this.ignoreTempPaths = state;
   }

   public boolean isIgnoreTempPaths() {
      return this.ignoreTempPaths;
   }

   public void setWmfParsing(boolean state) {
      this.wmfParsing = state;
   }

   public boolean isWmfParsing() {
      return this.wmfParsing;
   }

   public void setLoadIntoMemory(boolean state) {
      this.loadIntoMemory = state;
   }

   public boolean isLoadIntoMemory() {
      return this.loadIntoMemory;
   }

   public void setHtmlResource(boolean state) {
      this.htmlResource = state;
   }

   public boolean isHtmlResource() {
      return this.htmlResource;
   }

   /**
    * Sets the resolution
    * @param resolution
    */
   public void setResolution(int resolution) {
      this.resolution = resolution;
   }

   /**
    * Returns the resolution
    * @return
    */
   public int getResolution() {
      return this.resolution;
   }

   /**
    * Sets the unit type
    * @param unitType
    */
   public void setUnitType(String unitType) {
      // The comparison ignores case. "pt" and "pixel" both map to 0. Unknown text keeps the
      // current unit, which defaults to 2 (cm).
      if (OZ.compareIgnoreCase(unitType,"cm") == 0)
         setUnit(2);
      else if (OZ.compareIgnoreCase(unitType,"pt") == 0
         || OZ.compareIgnoreCase(unitType,"pixel") == 0)
         setUnit(0);
      else if (OZ.compareIgnoreCase(unitType,"inch") == 0)
         setUnit(1);
   }

   /**
    * Sets the unit
    * @param unit
    */
   public void setUnit(int unit) {
      this.unit = unit;
   }

   /**
    * Returns the unit
    * @return
    */
   public int getUnit() {
      return this.unit;
   }

   public void setCacheFiles(boolean state) {
      this.cacheFiles = state;
   }

   public boolean isCacheFiles() {
      return this.cacheFiles;
   }

   /**
    * Sets the prefix
    * @param prefix
    */
   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   /**
    * Returns the prefix
    * @return
    */
   public String getPrefix() {
      return prefix;
   }

   /**
    * Sets the suffix
    * @param suffix
    */
   public void setSuffix(String suffix) {
      this.suffix = suffix;
   }

   /**
    * Returns the suffix
    * @return
    */
   public String getSuffix() {
      return this.suffix;
   }

   /**
    * Sets the parse folder, resolved against the directory path
    * @param folder
    */
   public void setParseFolder(String folder) {
      // A relative folder is resolved against the desktop directory path when the value is set,
      // not when it is read.
      this.parseFolder = RepositoryAgent.resolveRelativePath(folder,DesktopUtil.getDirPath(false));
   }

   /**
    * Returns the parse folder
    * @return
    */
   public String getParseFolder() {
      return this.parseFolder;
   }

   /**
    * Sets the compression type
    * @param name the type of compression
    */
   public void setCompression(String name) {
      // Only "none" and "odi" are recognised, ignoring case. Other text keeps the current value.
      if (OZ.compareIgnoreCase(name,"none") == 0)
         compression = 0;
      else if (OZ.compareIgnoreCase(name,"odi") == 0)
         compression = 1;
   }

   /**
    * Returns the compression type
    * @return the type of compression
    */
   public int getCompression() {
      return compression;
   }

   public void setIgnoreTempWordFiles(boolean state) {
      this.ignoreTempWordFiles = state;
   }

   public boolean isIgnoreTempWordFiles() {
      return this.ignoreTempWordFiles;
   }

   /**
    * Sets the tracking type
    * @param name the type of tracking
    */
   public void setTracking(String name) {
      // Unknown text keeps the current tracking value, which starts at 0.
      if (OZ.compareIgnoreCase(name,"none") == 0)
         this.tracking = 0;
      else if (OZ.compareIgnoreCase(name,"once") == 0)
         this.tracking = 1;
      else if (OZ.compareIgnoreCase(name,"tracking") == 0)
         this.tracking = 2;
   }

   public void setPassword(String text) {
      this.password = text;
   }

   public String getPassword() {
      return this.password;
   }

   public void setUseBfo(boolean state) {
      this.useBfo = state;
   }

   /**
    * Returns the flag; always false outside the normal run mode or in scheduler mode.
    * @return
    */
   public boolean isUseBfo() {
      SessionState g = SessionState.current();
      // Any non-zero exportMode or scheduler mode forces false, whatever was stored.
      if (g.exportMode != 0 || g.schedulerMode )
         return false;
      else
         return this.useBfo;
   }

   public void setToken(String text) {
      this.token = text;
   }

   public String getToken() {
      return this.token;
   }

   public void setParallelReading(boolean state) {
      this.parallelReading = state;
   }

   public boolean isParallelReading() {
      return this.parallelReading;
   }

   /**
    * Sets the debug mode; only "forcedebug" is accepted.
    * @param text
    */
   public void setDebugMode(String text) {
      // The match is exact and case-sensitive. Other text is ignored, so the mode cannot be
      // cleared once set.
      if (text.equals("forcedebug"))
         this.debugMode = text;
   }

   /**
    * Returns the debug mode.
    * @return
    */
   public String getDebugMode() {
      return this.debugMode;
   }

   public void setCommentsEnabled(boolean state) {
      this.commentsEnabled = state;
   }

   /**
    * Returns the flag only when not applied and the view options allow it.
    * @return
    */
   public boolean isCommentsEnabled() {
      // Comments are reported only when the flag is not applied and the view options allow them.
      // Otherwise the result is false whatever was set.
      if (!appliedFlag ) {
         if (owner.getViewOptions().isCommentsAllowed())
            return this.commentsEnabled;
      }
      return false;
   }

   /**
    * Sets the accessIdDefault string.
    * @param accessIdDefault
    */
   public void setAccessIdDefault(String accessIdDefault) {
      this.accessIdDefault = accessIdDefault;
   }

   /**
    * Returns the accessIdDefault string.
    * @return
    */
   public String getAccessIdDefault() {
      return this.accessIdDefault;
   }

   public void setResetPdfTextRenderer(boolean state) {
      this.resetPdfTextRenderer = state;
   }

   public boolean isResetPdfTextRenderer() {
      return this.resetPdfTextRenderer;
   }

   /**
    * Copies all settings to another DocumentSettings object.
    * @param other the DocumentSettings object to copy the settings to
    */
   public void copyTo(DocumentSettings other)  {
      // The access ID goes through its setter, so an empty source ID leaves the target's ID
      // unchanged instead of clearing it.
      other.setAccessId(getAccessId());
      // The flag is assigned directly, which skips the global non-overridable side effect of
      // setAppliedFlag.
      other.appliedFlag = this.appliedFlag;
      other.commentsEnabled = this.commentsEnabled;
      other.loadIntoMemory = this.loadIntoMemory;
      other.wmfParsing = this.wmfParsing;
      other.resolution = this.resolution;
      other.ignoreTempPaths = this.ignoreTempPaths;
      other.unit = this.unit;
      other.cacheFiles = this.cacheFiles;
      other.htmlResource = this.htmlResource;
      other.ignoreTempWordFiles = this.ignoreTempWordFiles;
      other.suffix = this.suffix;
      other.prefix = this.prefix;
      other.useBfo = this.useBfo;
      other.parseFolder = this.parseFolder;
      other.parallelReading = this.parallelReading;
      other.compression = this.compression;
      other.tracking = this.tracking;
      other.password = this.password;
      other.token = this.token;
      other.debugMode = this.debugMode;
      other.resetPdfTextRenderer = this.resetPdfTextRenderer;
      other.accessIdDefault = this.accessIdDefault;
        other.aboutProductIcon = this.aboutProductIcon;
        other.aboutProductName = this.aboutProductName;
        other.concatPreview = this.concatPreview;
        other.concatThumbnail = this.concatThumbnail;
        other.continuousPageNumberAtConcatThumbnail = this.continuousPageNumberAtConcatThumbnail;
        other.donotRunBindingScript = this.donotRunBindingScript;
        other.eachPageNumberAtConcatPage = this.eachPageNumberAtConcatPage;
        other.eformDataFile = this.eformDataFile;
        other.inheritParameter = this.inheritParameter;
        other.processorId = this.processorId;
        other.resourceFile = this.resourceFile;
        other.showErrorOnce = this.showErrorOnce;
        other.stopChildWhenError = this.stopChildWhenError;
        other.usePreviewProgressBar = this.usePreviewProgressBar;
        other.useEachPrintOptAtConcatPage = this.useEachPrintOptAtConcatPage;
   }

    public void setAboutProductIcon(String value) {
        this.aboutProductIcon = value;
    }

    public String getAboutProductIcon() {
        return aboutProductIcon;
    }

    public void setAboutProductName(String value) {
        this.aboutProductName = value;
    }

    public String getAboutProductName() {
        return aboutProductName;
    }

    public void setConcatPreview(boolean value) {
        this.concatPreview = value;
    }

    public boolean isConcatPreview() {
        return concatPreview;
    }

    public void setConcatThumbnail(boolean value) {
        this.concatThumbnail = value;
    }

    public boolean isConcatThumbnail() {
        return concatThumbnail;
    }

    public void setContinuousPageNumberAtConcatThumbnail(boolean value) {
        this.continuousPageNumberAtConcatThumbnail = value;
    }

    public boolean isContinuousPageNumberAtConcatThumbnail() {
        return continuousPageNumberAtConcatThumbnail;
    }

    public void setDonotRunBindingScript(boolean value) {
        this.donotRunBindingScript = value;
    }

    public boolean isDonotRunBindingScript() {
        return donotRunBindingScript;
    }

    public void setEachPageNumberAtConcatPage(boolean value) {
        this.eachPageNumberAtConcatPage = value;
    }

    public boolean isEachPageNumberAtConcatPage() {
        return eachPageNumberAtConcatPage;
    }

    public void setEformDataFile(String value) {
        this.eformDataFile = value;
    }

    public String getEformDataFile() {
        return eformDataFile;
    }

    public void setInheritParameter(boolean value) {
        this.inheritParameter = value;
    }

    public boolean isInheritParameter() {
        return inheritParameter;
    }

    public void setProcessorId(String value) {
        this.processorId = value;
    }

    public String getProcessorId() {
        return processorId;
    }

    public void setResourceFile(String value) {
        this.resourceFile = value;
    }

    // Names the viewer code reads these global.* options by.
    /** global.language */
    public String getLanguage() { return getAccessId(); }
    /** global.concatpage */
    public boolean isBatch() { return isAppliedFlag(); }
    /** global.resourcefile */
    public String getCacheName() { return getResourceFile(); }
    /** global.inheritparameter */
    public boolean isChildSettingsAllowed() { return isInheritParameter(); }

    public String getResourceFile() {
        return resourceFile;
    }

    public void setShowErrorOnce(boolean value) {
        this.showErrorOnce = value;
    }

    public boolean isShowErrorOnce() {
        return showErrorOnce;
    }

    public void setStopChildWhenError(boolean value) {
        this.stopChildWhenError = value;
    }

    public boolean isStopChildWhenError() {
        return stopChildWhenError;
    }

    public void setUsePreviewProgressBar(boolean value) {
        this.usePreviewProgressBar = value;
    }

    public boolean isUsePreviewProgressBar() {
        return usePreviewProgressBar;
    }

    public void setUseEachPrintOptAtConcatPage(boolean value) {
        this.useEachPrintOptAtConcatPage = value;
    }

    public boolean isUseEachPrintOptAtConcatPage() {
        return useEachPrintOptAtConcatPage;
    }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean concurrent;
    private String exportFormat = "";
    private int exportMode;
    private int mode;
    private boolean overlay;
    private String recordPath = "";
    private boolean silentSaveDefault;
    private boolean split;
    private int timeout;
    private int traceLevel;
    // the export mode is the action of the html5svgviewer command (newframe, getpage, ...)
    public int getExportMode() { return exportMode != 0 ? exportMode : getOwner().getHtml5SvgViewerOptions().getAction(); }
    public int getMode() { return mode; }
    /** how the viewer is hosted (AppConfig.mode), set when the launcher takes the context */
    public void setMode(int mode) { this.mode = mode; }
    public String getRecordPath() { return recordPath; }
    public int getTimeout() { return timeout; }
    public int getTraceLevel() { return traceLevel; }
    public boolean isConcurrent() { return concurrent; }
    public boolean isOverlay() { return overlay; }
    public boolean isSilentSaveDefault() { return silentSaveDefault; }
    public boolean isSplit() { return split; }
    public void setExportFormat(String value) { exportFormat = value; }

    // Options the viewer reads and writes by these names.
    private boolean author;
    private boolean batchExport;
    private String contextId = "";
    private boolean linkedReports;
    private int navigationCode = -1;
    private boolean notifyEnabled;
    private boolean ozdSaveBlocked;
    private boolean ozdSaveHidden;
    private int page;
    private String pageOption = "";
    private String portalContextId = "";
    private boolean queryCheck;
    private boolean singleDocument;
    private boolean singleMode;
    private String statePath = "";
    private boolean stopOnError;
    private String targetPage = "";
    private boolean useReportSet;
    public boolean isOzdSaveBlocked() { return ozdSaveBlocked; }
    public boolean isOzdSaveHidden() { return ozdSaveHidden; }
    public boolean hasLinkedReports() { return linkedReports; }
    public boolean isSingleMode() { return singleMode; }
    public boolean getAuthor() { return author; }
    public boolean isSingleDocument() { return singleDocument; }
    public String getPageOption() { return pageOption; }
    public boolean isBatchExport() { return batchExport; }
    public int getPage() { return page; }
    public int getNavigationCode() { return navigationCode; }
    public String getContextId() { return contextId; }
    public String getPortalContextId() { return portalContextId; }
    public String getStatePath() { return statePath; }
    public boolean stopOnError() { return stopOnError; }
    public boolean isQueryCheck() { return queryCheck; }
    public boolean isUseReportSet() { return useReportSet; }
    public boolean isNotifyEnabled() { return notifyEnabled; }
    public String getTargetPage() { return targetPage; }
    public ViewerContext getGlobalContext() { return owner; }

    // Options the viewer reads and writes by these names.
    private String annotationData = "";
    private String annotationUrl = "";
    private boolean backgroundMode;
    private String serialClassName = "";
    private int splitCount;
    public int getSplitCount() { return splitCount; }
    public String getSerialClassName() { return serialClassName; }
    public boolean isBackgroundMode() { return backgroundMode; }
    public String getAnnotationUrl() { return annotationUrl; }
    public String getAnnotationData() { return annotationData; }

    // Options the viewer reads and writes by these names.
    private String bindingsFlag;
    private boolean flatFileNames;
    public String getBindingsFlag() { return bindingsFlag; }
    /** viewer.postinitialize_eventscript, which the report loader makes OnPostInitializeEventScript of */
    public String getPostInitScript() { return owner.getViewerOptions().getPageSizeName(); }
    /** viewer.postinitializeshim, which the report loader makes OnPostInitializeShim of */
    public String getPostInitShim() { return owner.getViewerOptions().getPdfFormat(); }
    public boolean usesFlatFileNames() { return flatFileNames; }

    // Options the viewer reads and writes by these names.
    private boolean flagName;
    public boolean isFlagName() { return flagName; }
    public void setFlagName(boolean value) { flagName = value; }
    private boolean flagNumber;
    public boolean isFlagNumber() { return flagNumber; }
    public void setFlagNumber(boolean value) { flagNumber = value; }

    // viewer.printcommand and viewer.exportcommand (stored as the viewer options' canEdit and
    // canSave): a failed print or export is reported to the host as print.command or
    // export.command would.
    public boolean isPrintCommandForced() { return owner.getViewerOptions().canEdit(); }
    public boolean isExportCommandForced() { return owner.getViewerOptions().canSave(); }

    /** back to the values a new group starts with */
    public void reset() { new DocumentSettings(owner).copyTo(this); }
}
