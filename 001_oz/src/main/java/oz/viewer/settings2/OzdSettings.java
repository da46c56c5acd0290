/*
 * Holds ozd.* document options on top of PageSettings: display flags, document metadata, copy and
 * quality counts, a password, memo/comment/input export and import bitmasks, a map of per-page
 * PageSettings and a long list of option values. The export and import masks are kept as bits 0x1,
 * 0x2 and 0x4, with 0xFF for all, and are set and read through comma-separated names. copyTo runs
 * the base copy and then writes the fields it lists onto another OzdSettings. getOrCreateEntry
 * fills pageMap lazily, one entry per page label.
 */
package oz.viewer.settings2;

import app.core.OZ;
import app.core.StringMap;

public class OzdSettings extends PageSettings {

    // values read by SettingsApplier
    /** ozd.allowreplaceformparam */
    private boolean allowReplaceFormParam;
    /** ozd.custom_config */
    private String customConfig = "";
    /** ozd.eformdata */
    private String eFormData = "";
    /** ozd.eformdatafile */
    private String eFormDataFile = "";
    /** ozd.ignore_protectedits */
    private String ignoreProtectEdits = "";
    /** ozd.ignoreencrypt */
    private boolean ignoreEncrypt;
    /** ozd.includeedithistory */
    private boolean includeEditHistory;
    /** ozd.includeedits */
    private boolean includeEdits;
    /** ozd.includeimage */
    private boolean includeImage;
    /** ozd.includeinputmeta */
    private boolean includeInputMeta;
    /** ozd.includeinputtime */
    private boolean includeInputTime;
    /** ozd.memoallowed */
    private boolean memoAllowed;
    /** ozd.open_excludeedits */
    private boolean openExcludeEdits;
    /** ozd.open_milestone */
    private int openMilestone;
    /** ozd.open_revision */
    private int openRevision;
    /** ozd.optimizeinputvalue */
    private boolean optimizeInputValue;
    /** ozd.protectedits */
    private String protectEdits = "";
    /** ozd.refresh_dataservice_on_rebind */
    private boolean refreshDataServiceOnRebind;
    /** ozd.revision_formparam */
    private String revisionFormParam = "";
    /** ozd.revision_increment_milestone */
    private boolean revisionIncrementMilestone;
    /** ozd.revision_milestone */
    private int revisionMilestone;
    /** ozd.revision_protectedits */
    private String revisionProtectEdits = "";
    /** ozd.save_dataservice_source */
    private boolean saveDataServiceSource;
    /** ozd.saveall */
    private boolean saveAll;

    public OzdSettings(ViewerContext context) {
        super(context);

        // The ozd.* option fields above are not touched here and keep their initializers (false, 0
        // or empty) until their setters run; the assignments below fix the display and metadata
        // defaults.
        autoFit = true;
        autoRotate = true;
        hideHeader = false;
        hideFooter = false;
        // This literal equals projectDefaultName, so a fresh instance and one given an empty name
        // through setProjectName hold the same project name.
        projectName = "FORCS_OZPROJECT";
        compressed = false;
        encrypted = false;
        outputDir = "";
        showThumbnails = true;
        sorted = false;
        author3 = "";
        title = "";
        watermarked = false;
        subject2 = "";
        visible = true;
        zoomLevel = 0;
        exportFlags = 0;
        importFlags = 0;
        keywords = "";
        copies = 0;
        quality = 0;
        // locked, signed and an empty password are the starting state, so a fresh instance has no
        // password until setPassword runs.
        locked = false;
        password = "";
        fontEmbedded = false;
        textSearchable = false;
        readOnly = false;
        signed = false;
    }

    public boolean isAutoFit() {
        return autoFit;
    }

    public void setAutoFit(boolean b) {
        autoFit = b;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public void setAutoRotate(boolean b) {
        autoRotate = b;
    }

    public boolean isHideHeader() {
        return hideHeader;
    }

    public void setHideHeader(boolean b) {
        hideHeader = b;
    }

    public boolean isHideFooter() {
        return hideFooter;
    }

    public void setHideFooter(boolean b) {
        hideFooter = b;
    }

    public boolean isWatermarked() {
        return watermarked;
    }

    public void setWatermarked(boolean b) {
        watermarked = b;
    }

    public void setProjectName(String name) {
        // An empty name falls back to projectDefaultName, so this setter never leaves projectName
        // empty; any non-empty text is kept as given.
        if (name.length()==0) {
            projectName = projectDefaultName;
        } else {
            projectName = name;
        }
    }

    public String getProjectName() {
        return projectName;
    }

    public void setCopies(int copies) {
        // copies, and quality below, are stored without any range check, so zero or negative
        // values pass straight through.
        this.copies = copies;
    }

    public int getCopies() {
        return copies;
    }

    public void setQuality(int q) {
        quality = q;
    }

    public int getQuality() {
        return quality;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** The open password of a saved document (ozd.password) is the key its archive is written with. */
    public void setPassword(String text) {
        // Storing the password also passes it to setProjectName, so the project name follows the
        // password. An empty password restores the default name, and a setProjectName call made
        // earlier is overwritten.
        password = text;
        setProjectName(text);
    }

    public String getPassword() {
        return password;
    }

    public void setFontEmbedded(boolean b) {
        fontEmbedded = b;
    }

    public boolean isFontEmbedded() {
        return fontEmbedded;
    }

    public boolean isTextSearchable() {
        return textSearchable;
    }

    public void setTextSearchable(boolean b) {
        textSearchable = b;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean b) {
        readOnly = b;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean b) {
        signed = b;
    }

    @Override
    public void copyTo(PageSettings glp) {
        // Base fields are copied before the cast, so glp must be an OzdSettings.
        super.copyTo(glp);

        OzdSettings dp = (OzdSettings) glp;
        dp.autoFit = autoFit;
        dp.autoRotate = autoRotate;
        dp.hideHeader = hideHeader;
        dp.hideFooter = hideFooter;
        dp.projectName = projectName;
        dp.compressed = compressed;
        dp.encrypted = encrypted;
        dp.sorted = sorted;
        dp.author3 = author3;
        dp.title = title;
        dp.watermarked = watermarked;
        dp.subject2 = subject2;
        dp.visible = visible;
        dp.zoomLevel = zoomLevel;
        dp.exportFlags = exportFlags;
        dp.importFlags = importFlags;
        dp.keywords = keywords;
        dp.copies = copies;
        dp.quality = quality;
        dp.locked = locked;
        dp.password = password;
        dp.fontEmbedded = fontEmbedded;
        dp.textSearchable = textSearchable;
        dp.readOnly = readOnly;
        dp.signed = signed;
        dp.allowReplaceFormParam = this.allowReplaceFormParam;
        dp.customConfig = this.customConfig;
        dp.eFormData = this.eFormData;
        dp.eFormDataFile = this.eFormDataFile;
        dp.ignoreProtectEdits = this.ignoreProtectEdits;
        dp.ignoreEncrypt = this.ignoreEncrypt;
        dp.includeEditHistory = this.includeEditHistory;
        dp.includeEdits = this.includeEdits;
        dp.includeImage = this.includeImage;
        dp.includeInputMeta = this.includeInputMeta;
        dp.includeInputTime = this.includeInputTime;
        dp.memoAllowed = this.memoAllowed;
        dp.openExcludeEdits = this.openExcludeEdits;
        dp.openMilestone = this.openMilestone;
        dp.openRevision = this.openRevision;
        dp.optimizeInputValue = this.optimizeInputValue;
        dp.protectEdits = this.protectEdits;
        dp.refreshDataServiceOnRebind = this.refreshDataServiceOnRebind;
        dp.revisionFormParam = this.revisionFormParam;
        dp.revisionIncrementMilestone = this.revisionIncrementMilestone;
        dp.revisionMilestone = this.revisionMilestone;
        dp.revisionProtectEdits = this.revisionProtectEdits;
        dp.saveDataServiceSource = this.saveDataServiceSource;
        dp.saveAll = this.saveAll;
    }

    public void setCompressed(boolean b) {
        compressed = b;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setDuplex2(boolean b) {
        // setDuplex2 and isPrintEnabled both go through the inherited show-footer flag, so they
        // share state with setShowFooter and isShowFooter rather than holding a field of their
        // own.
        setShowFooter(b);
    }

    public boolean isPrintEnabled() {
        return isShowFooter();
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setOutputDir(String value) {
        outputDir = value;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public PageSettings getOrCreateEntry(String pageLabel) {
        // Looks the label up in pageMap and returns the stored entry if there is one. Otherwise it
        // builds a new PageSettings with the inherited owner, stores it under that label and
        // returns it, so repeated calls with one label share a single entry.
        if (pageMap.containsKey(pageLabel)) {
            return (PageSettings) pageMap.get(pageLabel);
        } else {
            // The new entry is a plain PageSettings, not an OzdSettings, even though this class
            // holds it.
            PageSettings entry = new PageSettings(owner);
            pageMap.put(pageLabel, entry);
            return entry;
        }
    }

    public boolean isShowThumbnails() {
        return showThumbnails;
    }

    public void setShowThumbnails(boolean b) {
        showThumbnails = b;
    }

    public boolean isSorted() {
        return sorted;
    }

    public void setSorted(boolean b) {
        sorted = b;
    }

    public String getAuthor2() {
        return author3;
    }

    /**
     * The Author2 accessors read and write the author3 field.
     */
    public void setAuthor2(String text) {
        author3 = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String text) {
        title = text;
    }

    public void setSubject2(String text) {
        subject2 = text;
    }

    public String getSubject2() {
        return subject2;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean b) {
        visible = b;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int level) {
        zoomLevel = level;
    }

    public String getExportFlagNames() {
        // Only a mask of exactly 0xFF reads back as all; any other mask is spelled out bit by bit,
        // so 0x7 gives memo,comment,input rather than all.
        if (exportFlags == 0xFF) {
            return "all";
        }

        // Names are appended in the fixed order memo, comment, input, with a comma before each one
        // after the first, so a mask of 0x5 gives memo,input. Bits above 0x4 are ignored, so 0x8
        // alone gives none.
        String r = "";
        if ((exportFlags & 0x1) != 0) {
            if (!OZ.isNullOrEmptyText(r)) {
                r += ",";
            }
            r += "memo";
        }
        if ((exportFlags & 0x2) != 0) {
            if (!OZ.isNullOrEmptyText(r)) {
                r += ",";
            }
            r += "comment";
        }
        if ((exportFlags & 0x4) != 0) {
            if (!OZ.isNullOrEmptyText(r)) {
                r += ",";
            }
            r += "input";
        }
        if (OZ.isNullOrEmptyText(r)) {
            r = "none";
        }
        return r;
    }

    public void setExportFlagNames(String r) {
        // all and none are checked against the whole text first and return at once; any other text
        // is scanned for substrings instead.
        if (OZ.compareIgnoreCase(r, "all") == 0) {
            exportFlags = 0xFF;
            return;
        } else if (OZ.compareIgnoreCase(r, "none") == 0) {
            exportFlags = 0x00;
            return;
        }

        // The mask is cleared before scanning, so each call replaces the previous flags rather
        // than adding to them.
        exportFlags = 0x0;
        String lower = r.toLowerCase();

        // Matching is by substring in the lower-cased text, so order, separators and extra words
        // do not matter. Input, Memo gives 0x5, comments still sets 0x2, and all,memo gives only
        // 0x1 because all is not matched here.
        int idx = lower.indexOf("memo");
        if (idx >= 0) {
            exportFlags |= (0x1);
        }

        idx = lower.indexOf("comment");
        if (idx >= 0) {
            exportFlags |= (0x2);
        }

        idx = lower.indexOf("input");
        if (idx >= 0) {
            exportFlags |= (0x4);
        }
    }

    public void setImportFlagNames(String r) {
        // Same parsing as setExportFlagNames, but it writes importFlags; the two masks share bit
        // values, which isMemoIncluded and isCommentIncluded compare side by side.
        if (OZ.compareIgnoreCase(r, "all") == 0) {
            importFlags = 0xFF;
            return;
        } else if (OZ.compareIgnoreCase(r, "none") == 0) {
            importFlags = 0x00;
            return;
        }

        importFlags = 0x0;
        // As in the export parser, the mask is cleared first and rebuilt from substring matches,
        // so memo,comment yields 0x3.
        String lower = r.toLowerCase();

        int idx = lower.indexOf("memo");
        if (idx >= 0) {
            importFlags |= (0x1);
        }

        idx = lower.indexOf("comment");
        if (idx >= 0) {
            importFlags |= (0x2);
        }

        idx = lower.indexOf("input");
        if (idx >= 0) {
            importFlags |= (0x4);
        }
    }

    // when imported, an item whose import flag is set is excluded
    public boolean isMemoIncluded(boolean imported) {
        // For imported items a set import bit wins and excludes the item; otherwise the export bit
        // decides. With export 0x1 and import 0x1 the result is false when imported is true and
        // true when it is false.
        if (imported) {
            if ((importFlags & 0x1) != 0) {
                return false;
            }
        }
        return (exportFlags & 0x1) != 0;
    }

    public boolean isCommentIncluded(boolean imported) {
        // Same rule for comments with bit 0x2: with export 0x2 and import 0 the result is true
        // whether or not the item was imported.
        if (imported) {
            if ((importFlags & 0x2) != 0) {
                return false;
            }
        }
        return (exportFlags & 0x2) != 0;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String k) {
        keywords = k;
        // The text is passed through OZ.trim2 and then lower-cased before storing, so getKeywords
        // returns the lower-cased form rather than the caller's text.
        keywords = OZ.trim2(keywords);
        keywords = keywords.toLowerCase();
    }

    //============================================================================
    private boolean autoFit;
    private boolean autoRotate;
    private boolean hideHeader;
    private boolean hideFooter;
    /**
     * These String fields have empty initializers, and the constructor then assigns its own
     * defaults, the default project name for projectName and empty text for the others.
     */
    private String projectName = "";
    private boolean compressed;
    private boolean encrypted;
    private String outputDir = "";
    private boolean showThumbnails;
    private boolean sorted;
    private String author3 = "";
    private String title = "";
    private boolean watermarked;
    private String subject2 = "";
    private boolean visible;
    private int zoomLevel;
    /**
     * Bit masks with 0x1 for memo, 0x2 for comment and 0x4 for input, and 0xFF meaning all; the
     * constructor sets both to 0.
     */
    private int exportFlags;
    private int importFlags;
    private String keywords = "";

    private int copies;
    private int quality;
    private boolean locked;
    private String password = "";
    private boolean fontEmbedded;
    private boolean textSearchable;
    private boolean readOnly;
    private boolean signed;

    /**
     * Public and filled by getOrCreateEntry with PageSettings values keyed by page label.
     */
    public StringMap pageMap = new StringMap();

    /**
     * Fallback that setProjectName uses for an empty name.
     */
    private static final String projectDefaultName = "FORCS_OZPROJECT";


    public void setAllowReplaceFormParam(boolean value) {
        this.allowReplaceFormParam = value;
    }

    public boolean isAllowReplaceFormParam() {
        return allowReplaceFormParam;
    }

    public void setCustomConfig(String value) {
        this.customConfig = value;
    }

    public String getCustomConfig() {
        return customConfig;
    }

    public void setEFormData(String value) {
        this.eFormData = value;
    }

    public String getEFormData() {
        return eFormData;
    }

    public void setEFormDataFile(String value) {
        this.eFormDataFile = value;
    }

    public String getEFormDataFile() {
        return eFormDataFile;
    }

    public void setIgnoreProtectEdits(String value) {
        this.ignoreProtectEdits = value;
    }

    public String getIgnoreProtectEdits() {
        return ignoreProtectEdits;
    }

    public void setIgnoreEncrypt(boolean value) {
        this.ignoreEncrypt = value;
    }

    public boolean isIgnoreEncrypt() {
        return ignoreEncrypt;
    }

    public void setIncludeEditHistory(boolean value) {
        this.includeEditHistory = value;
    }

    public boolean isIncludeEditHistory() {
        return includeEditHistory;
    }

    public void setIncludeEdits(boolean value) {
        this.includeEdits = value;
    }

    public boolean isIncludeEdits() {
        return includeEdits;
    }

    public void setIncludeImage(boolean value) {
        this.includeImage = value;
    }

    public boolean isIncludeImage() {
        return includeImage;
    }

    public void setIncludeInputMeta(boolean value) {
        this.includeInputMeta = value;
    }

    public boolean isIncludeInputMeta() {
        return includeInputMeta;
    }

    public void setIncludeInputTime(boolean value) {
        this.includeInputTime = value;
    }

    public boolean isIncludeInputTime() {
        return includeInputTime;
    }

    public void setMemoAllowed(boolean value) {
        this.memoAllowed = value;
    }

    public boolean isMemoAllowed() {
        return memoAllowed;
    }

    public void setOpenExcludeEdits(boolean value) {
        this.openExcludeEdits = value;
    }

    public boolean isOpenExcludeEdits() {
        return openExcludeEdits;
    }

    public void setOpenMilestone(int value) {
        this.openMilestone = value;
    }

    public int getOpenMilestone() {
        return openMilestone;
    }

    public void setOpenRevision(int value) {
        this.openRevision = value;
    }

    public int getOpenRevision() {
        return openRevision;
    }

    public void setOptimizeInputValue(boolean value) {
        this.optimizeInputValue = value;
    }

    public boolean isOptimizeInputValue() {
        return optimizeInputValue;
    }

    public void setProtectEdits(String value) {
        this.protectEdits = value;
    }

    public String getProtectEdits() {
        return protectEdits;
    }

    public void setRefreshDataServiceOnRebind(boolean value) {
        this.refreshDataServiceOnRebind = value;
    }

    public boolean isRefreshDataServiceOnRebind() {
        return refreshDataServiceOnRebind;
    }

    public void setRevisionFormParam(String value) {
        this.revisionFormParam = value;
    }

    public String getRevisionFormParam() {
        return revisionFormParam;
    }

    public void setRevisionIncrementMilestone(boolean value) {
        this.revisionIncrementMilestone = value;
    }

    public boolean isRevisionIncrementMilestone() {
        return revisionIncrementMilestone;
    }

    public void setRevisionMilestone(int value) {
        this.revisionMilestone = value;
    }

    public int getRevisionMilestone() {
        return revisionMilestone;
    }

    public void setRevisionProtectEdits(String value) {
        this.revisionProtectEdits = value;
    }

    public String getRevisionProtectEdits() {
        return revisionProtectEdits;
    }

    public void setSaveDataServiceSource(boolean value) {
        this.saveDataServiceSource = value;
    }

    public boolean isSaveDataServiceSource() {
        return saveDataServiceSource;
    }

    public void setSaveAll(boolean value) {
        this.saveAll = value;
    }

    public boolean isSaveAll() {
        return saveAll;
    }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private String projectId = "";
    private boolean saveLink;
    private boolean singleFile;
    public String getProjectId() { return projectId; }
    public boolean isSaveLink() { return saveLink; }
    public void setSingleFile(boolean value) { singleFile = value; }
}
