/*
 * Holds one viewer's export settings: the format, file and directory, progress and dialog
 * behavior, page scope, delivery, include and save flags, and a long run of named options stored
 * as given. Name setters turn strings into int codes, and path setters split and normalize paths.
 * Several getters read SessionState.current() and let its exportMode, scheduler mode or request
 * flags override the stored value. The static FORMAT_EXTENSIONS table drives setFormat, isHdmOnly
 * and getOutputFormat. resetDefaults, which the constructor runs, restores the first group of
 * fields, and copyTo carries most fields to another instance by direct assignment.
 */
package oz.viewer.settings2;

import app.core.SessionState;
import app.core.IntIterator;
import app.core.IntObjectMap;
import app.core.OZ;
import oz.viewer.format.ContentFilter;
import oz.viewer.util.ConsoleUtil;

/**
 * Export settings. Several getters ignore the stored value unless the session (SessionState) reports exportMode 0
 * without batch mode.
 */
public class ExportOptions extends SettingsBase {

    /**
     * Lowercased name stored by setFormat, "ozd" after resetDefaults; it may name several formats
     * at once, as "pdfhwp", and then needsConversion is set as well.
     */
    private String format;

    /**
     * Text after the last separator, set by setFileName; getFullFilePath appends it to directory
     * with nothing in between.
     */
    private String fileName;

    /**
     * Normalized by setDirectory unless it was given empty, in which case the empty string is kept
     * as is.
     */
    private String directory;

    private String author;

    private String ownerName;

    private String headerText;

    /**
     * Ends with a backslash once setBasePath has run; getFullPath joins it directly with leafName.
     */
    private String basePath;

    private String leafName;

    private String suffix;

    private String labelPrefix;

    /**
     * Set only through extraArgs and copyTo; resetDefaults puts it back to 0.
     */
    private int nameMode;

    private String nameTemplate;

    /**
     * Replaces basePath or directory in getFullPath and getFullFilePath only when nonempty and the
     * other conditions there hold; resetDefaults clears it and copyTo carries it.
     */
    private String rootPath;

    /**
     * Takes effect only together with a document path on the owner, a nonempty rootPath and a
     * progress mode other than 2.
     */
    private boolean useBasePath;

    private boolean forceExport;

    /**
     * Read by isHdmOnly; setOnlyData writes it too.
     */
    private boolean hdmMode;

    private boolean promptEnabled;

    private String outputMode;

    /**
     * Set by setFormat when two or more formats match; setFormat never clears it, so only
     * resetDefaults or copyTo turn it off again.
     */
    private boolean needsConversion;

    private boolean showDialog;

    private boolean overwrite;

    /**
     * 1 normal, 2 silent, 3 showprogress, as setProgressModeName maps the names.
     */
    private int progressMode;

    private boolean embedFonts;

    private boolean withMetadata;

    private boolean withImages;

    private boolean compress;

    private boolean allowPrint;

    private boolean sendMail;

    private boolean protect;

    private boolean ignoreErrors;

    private boolean hideToolbar;

    /**
     * 1 all, 2 current, 3 selected, 4 range, as setPageScopeName maps the names.
     */
    private int pageScope;

    private String recipient;

    /**
     * 0 for disk and 2 for email or ozmail through setDeliveryModeName; setDeliveryMode stores any
     * int unchecked.
     */
    private int deliveryMode;

    private String extraInfo;

    private String subject;

    private int copyCount;

    /**
     * 1 default, 2 true, 3 false, as setPrintNoticeModeName maps the names.
     */
    private int printNoticeMode;

    /**
     * 255 after resetDefaults; setEncodingFlagsName may clear the low bits and always ORs in 4096.
     */
    private int encodingFlags;

    /**
     * Holds "all", "pdf" or the empty default; setFileTypeFilter turns every other name away.
     */
    private String fileTypeFilter;

    private String comment;

    private boolean watermarked;

    private boolean includeHeader;

    private boolean includeFooter;

    private boolean includeGrid;

    private boolean includeBorder;

    private boolean includeNotes;

    private boolean includeComments;

    private boolean includeHidden;

    private boolean includeCharts;

    private boolean includeImages;

    private boolean includeLinks;

    private boolean includeText;

    private boolean includeForms;

    private boolean includeShapes;

    private boolean includeOutline;

    private boolean includeBookmarks;

    private boolean includeSignatures;

    private boolean includeAnnotations;

    private boolean enabled;

    /**
     * Static and shared by every instance: labels keyed by the same format numbers as
     * FORMAT_EXTENSIONS, filled once in the static block.
     */
    public static final IntObjectMap FORMAT_DESCRIPTIONS = new IntObjectMap();

    /**
     * Format number to lowercase extension. setFormat and isHdmOnly walk all its keys and
     * getOutputFormat reads keys 3, 6 and 8, so adding or removing an entry changes how format
     * names match.
     */
    public static final IntObjectMap FORMAT_EXTENSIONS = new IntObjectMap();

    // values read by SettingsApplier
    /** export.applyformat */
    private String applyFormat = "";
    /** export.command */
    private boolean command;
    /** export.confirmsave */
    private boolean confirmSave;
    /** export.convertedimagedpi, -1 while none is set */
    private int convertedImageDpi = -1;
    /** export.displaynames */
    private String displayNames = "";
    /** export.displaytargets */
    private String displayTargets = "";
    /** export.enablegul_ignorelocale */
    private boolean enableGulIgnoreLocale;
    /** export.enablehwp_ignorelocale */
    private boolean enableHwpIgnoreLocale;
    /** export.executefile */
    private boolean executeFile;
    /** export.exportbypage */
    private boolean exportByPage;
    /** export.externalmodule */
    private String externalModule = "";
    /** export.hidecontrols */
    private String hideControls = "";
    /** export.keeplastpath */
    private boolean keepLastPath;
    /** export.largebundle */
    private boolean largeBundle;
    /** export.lockcontrols */
    private String lockControls = "";
    /** export.mode */
    private String mode = "";
    /** export.page_export_filename_rule */
    private String pageExportFileNameRule = "";
    /** export.pagerange */
    private String pageRange = "";
    /** export.pages */
    private String pages = "";
    /** export.path */
    private String path = "";
    /** export.savearrow */
    private boolean saveArrow;
    /** export.saveattachedpage */
    private boolean saveAttachedPage;
    /** export.savebarcode */
    private boolean saveBarcode;
    /** export.savechart */
    private boolean saveChart;
    /** export.savecheckmark */
    private boolean saveCheckMark;
    /** export.savecircle */
    private boolean saveCircle;
    /** export.savedatamatrixbarcode */
    private boolean saveDataMatrixBarcode;
    /** export.savehtml */
    private boolean saveHtml;
    /** export.saveimage */
    private boolean saveImage;
    /** export.savelabel */
    private boolean saveLabel;
    /** export.saveline */
    private boolean saveLine;
    /** export.savememo */
    private String saveMemo = "";
    /** export.savemultidoc */
    private boolean saveMultiDoc;
    /** export.saveonefile */
    private boolean saveOneFile;
    /** export.savepdf417 */
    private boolean savePdf417;
    /** export.saveqrbarcode */
    private boolean saveQrBarcode;
    /** export.saverect */
    private boolean saveRect;
    /** export.showoverwritemessage */
    private boolean showOverwriteMessage;
    /** export.silentexecute */
    private boolean silentExecute;
    /** export.skip */
    private boolean skip;
    /** export.target */
    private String target = "";
    /** export.uac */
    private boolean uac;
    /** export.usedialogopt */
    private boolean useDialogOption;
    /** export.useprogressbar */
    private String useProgressBar = "";
    /** export.zip */
    private boolean zip;
    /** export.zipfilename */
    private String zipFileName = "";
    /** export.zipfilename_postfix */
    private String zipFileNamePostfix = "";
    /** export.zipfilename_prefix */
    private String zipFileNamePrefix = "";
    /** export.zippassword */
    private String zipPassword = "";
    /** export.zippath */
    private String zipPath = "";


    /**
     * subject is set here because resetDefaults does not touch it; the named options declared
     * further up keep their initializers, since resetDefaults resets only the thirteen save shape
     * flags among them.
     */
    public ExportOptions(ViewerContext viewerContext) {
        super(viewerContext);
        this.subject = "";
        resetDefaults();
    }

    /** the report settings of the given report name in the owning context */
    public ReportSettings lookup(String name) {
        return owner.getReportSettings(name);
    }

    /**
     * Compares the lowercased name: "silent" gives 2, "normal" 1 and "showprogress" 3, so "Silent"
     * also gives 2. An empty or unknown name leaves progressMode as it was.
     */
    public void setProgressModeName(String str) {
        if (str.length() == 0) {
            return;
        }
        String lowerCase = str.toLowerCase();
        if (lowerCase.equals("silent")) {
            this.progressMode = 2;
        }
        if (lowerCase.equals("normal")) {
            this.progressMode = 1;
        }
        if (lowerCase.equals("showprogress")) {
            this.progressMode = 3;
        }
    }

    /**
     * Restores the first group of fields plus the save shape flags. subject, saveAttachedPage,
     * saveMemo, saveMultiDoc, saveOneFile and the other named options keep their values, so reset,
     * which calls this, leaves them alone as well.
     */
    public void resetDefaults() {
        this.outputMode = "";
        this.promptEnabled = true;
        this.fileName = "";
        this.directory = "";
        // setFormat ignores an empty name, so this default stays until a nonempty format arrives.
        this.format = "ozd";
        this.hdmMode = false;
        this.needsConversion = false;
        // 1 is the "normal" code of setProgressModeName.
        this.progressMode = 1;
        this.overwrite = false;
        this.author = "";
        this.showDialog = false;
        this.allowPrint = false;
        this.sendMail = false;
        // The chained assignment sets each listed flag true; the next line does the same for the
        // shape flags.
        this.saveLabel = this.saveImage = this.saveBarcode = this.savePdf417 = this.saveHtml = this.saveQrBarcode = this.saveDataMatrixBarcode = true;
        this.saveChart = this.saveLine = this.saveArrow = this.saveCircle = this.saveRect = this.saveCheckMark = true;
        this.protect = false;
        this.ownerName = "";
        this.embedFonts = false;
        this.withMetadata = false;
        this.withImages = false;
        this.compress = false;
        this.ignoreErrors = false;
        this.hideToolbar = false;
        // 1 is the "all" page scope.
        this.pageScope = 1;
        this.recipient = "";
        this.copyCount = -1;
        this.deliveryMode = 0;
        this.extraInfo = "";
        // 1 is the "default" print-notice code.
        this.printNoticeMode = 1;
        this.includeHeader = true;
        this.includeFooter = true;
        this.includeGrid = true;
        this.includeBorder = true;
        this.includeNotes = true;
        this.includeComments = true;
        this.includeHidden = true;
        this.includeCharts = true;
        this.includeImages = true;
        this.includeLinks = true;
        this.includeText = true;
        this.includeForms = true;
        this.includeShapes = true;
        // Annotations, outline, bookmarks and signatures start off, unlike the other include
        // flags.
        this.includeAnnotations = false;
        this.includeOutline = false;
        this.includeBookmarks = false;
        this.includeSignatures = false;
        this.forceExport = false;
        this.headerText = "";
        this.basePath = "";
        this.leafName = "";
        this.suffix = "";
        this.labelPrefix = "";
        this.nameMode = 0;
        this.nameTemplate = "";
        this.useBasePath = false;
        this.rootPath = "";
        // 255 keeps the low eight bits set until setEncodingFlagsName clears them.
        this.encodingFlags = 255;
        this.fileTypeFilter = "";
        this.comment = "";
        this.watermarked = false;
        this.enabled = true;
    }

    public void setPromptEnabled(boolean value) {
        this.promptEnabled = value;
    }

    /**
     * Outside exportMode 0, or in batch mode, prompting is always off, whatever was set.
     */
    public boolean isPromptEnabled() {
        if (SessionState.current().exportMode == 0 && !SessionState.current().schedulerMode) {
            return this.promptEnabled;
        }
        return false;
    }

    /**
     * Runs the text through OZ.normalizePath, then OZ.replaceAll with "/" and "\", prefixes a
     * backslash when ConsoleUtil.checkLeadingSeparator returns nonzero, and normalizes again. An
     * empty string skips all of this and is stored as is, so getFullFilePath then gives the file
     * name alone.
     */
    public void setDirectory(String str) {
        if (str.length() == 0) {
            this.directory = str;
            return;
        }
        String path = OZ.replaceAll(OZ.normalizePath(str), "/", "\\");
        // The prefix goes on before the second normalizePath, so the added backslash is normalized
        // along with the rest of the path.
        if (ConsoleUtil.checkLeadingSeparator(path) != 0) {
            path = "\\" + path;
        }
        this.directory = OZ.normalizePath(path);
    }

    public String getDirectory() {
        return this.directory;
    }

    /**
     * Delegates with clearDirectory false, so an empty path clears the file name but keeps the
     * directory.
     */
    public void setFullPath(String str) {
        setFileName(str, false);
    }

    /**
     * Splits the text at the last separator found by ConsoleUtil.lastSeparatorIndex: the text
     * after it becomes fileName and the text before it goes to setDirectory. The '.' test (char
     * 46) only chooses the branch; both branches split at the same index, so a name with or
     * without an extension is handled alike. Example: with a separator before "r.pdf", fileName
     * becomes "r.pdf" and the part in front becomes the directory.
     */
    public void setFileName(String str, boolean clearDirectory) {
        // Empty input clears fileName; with clearDirectory the directory is cleared too, otherwise
        // it stays.
        if (str.length() == 0) {
            this.fileName = "";
            if (clearDirectory) {
                this.directory = "";
                this.fileName = "";
                return;
            }
            return;
        }
        int index = -1;
        if (str.lastIndexOf(46) != -1) {
            index = ConsoleUtil.lastSeparatorIndex(str);
        }
        if (index != -1) {
            String dir = str.substring(0, index);
            // setDirectory runs only when OZ.isNullOrEmptyText is false for the part before the
            // separator; otherwise the directory set earlier stays.
            if (!OZ.isNullOrEmptyText(dir)) {
                setDirectory(dir);
            }
            // index + 1 leaves the separator itself out of the stored name.
            this.fileName = str.substring(index + 1, str.length());
            return;
        }
        int separatorIndex = ConsoleUtil.lastSeparatorIndex(str);
        if (separatorIndex != -1) {
            String dir = str.substring(0, separatorIndex);
            if (!OZ.isNullOrEmptyText(dir)) {
                setDirectory(dir);
            }
            this.fileName = str.substring(separatorIndex + 1, str.length());
            return;
        }
        // No separator: the whole text is the name and the directory is left unchanged.
        this.fileName = str;
    }

    /**
     * Outside exportMode 0, or in scheduler mode, this reports 2, the "silent" code, whatever was
     * stored. getFullPath and getFullFilePath depend on this through their getProgressMode() != 2
     * test.
     */
    public int getProgressMode() {
        if (SessionState.current().exportMode == 0 && !SessionState.current().schedulerMode) {
            return this.progressMode;
        }
        return 2;
    }

    public String getFileName() {
        return this.fileName;
    }

    /**
     * Counts the known formats the name asks for (ContentFilter: an extension inside a longer one,
     * as "xls" in "xlsx", counts only as the longer one). The key-14 entry ("hml") is not counted
     * when the name is exactly the key-16 entry ("han97"). Two or more matches, as in "pdfhwp",
     * mark needsConversion, and any "hml" becomes "hwp". An empty name is ignored.
     */
    public void setFormat(String str) {
        if (str.length() == 0) {
            return;
        }
        // Lowercasing first makes the matching case-insensitive, and the lowercased text is what
        // gets stored: "PDF" is kept as "pdf".
        String lowerCase = str.toLowerCase();
        int num = 0;
        ContentFilter filter = new ContentFilter(lowerCase);
        IntObjectMap extensions = FORMAT_EXTENSIONS;
        // Each key of FORMAT_EXTENSIONS is offered to the filter; accepts receives the int key,
        // not the extension text.
        IntIterator keys = extensions.keys().iterator();
        while (keys.hasNext()) {
            int key = keys.next();
            if (filter.accepts(key)) {
                num++;
            }
        }
        // With two or more matches, every "hml" inside the name is replaced and needsConversion is
        // set. With fewer, only a name equal to "hml" becomes "hwp", and any other name is stored
        // lowercased as it stands.
        if (num >= 2) {
            if (lowerCase.indexOf("hml") != -1) {
                lowerCase = lowerCase.replace("hml", "hwp");
            }
            this.needsConversion = true;
        } else if (lowerCase.equals("hml")) {
            lowerCase = "hwp";
        }
        this.format = lowerCase;
    }

    /**
     * When both 4112 bits of exportMode are set, the stored format is ignored. Target "mht" gives the
     * key-8 entry (html), "pdf" gives pdf, and anything else gives svg.
     */
    public String getFormat() {
        // Returns the stored, lowercased format with no session check; getOutputFormat is the
        // variant that consults exportMode.
        return this.format;
    }

    /**
     * Example: exportMode 4112 (0x1010) with exportFormat "mht" returns "html" even if setFormat
     * stored "ozd"; exportMode 16 carries only one of the two bits and returns the stored format.
     * The three answers come from FORMAT_EXTENSIONS keys 8, 3 and 6.
     */
    public String getOutputFormat() {
        if ((SessionState.current().exportMode & 4112) == 4112) {
            if (OZ.compareIgnoreCase(SessionState.current().exportFormat, "mht") == 0) {
                return (String) FORMAT_EXTENSIONS.get(8);
            }
            if (OZ.compareIgnoreCase(SessionState.current().exportFormat, "pdf") == 0) {
                return (String) FORMAT_EXTENSIONS.get(3);
            }
            return (String) FORMAT_EXTENSIONS.get(6);
        }
        return this.format;
    }

    /**
     * Stores a lowercased copy; empty input keeps the previous value instead of clearing it.
     */
    public void outputMode(String str) {
        if (str.length() == 0) {
            return;
        }
        this.outputMode = str.toLowerCase();
    }

    public String getOutputMode() {
        return this.outputMode;
    }

    public void hdmMode(boolean value) {
        this.hdmMode = value;
    }

    // true when hdm mode is on and the format names hdm and no other known extension
    public boolean isHdmOnly() {
        // Example: with hdmMode on, format "hdm" leaves an empty remainder that contains no
        // extension, so the result is true; "hdmpdf" leaves "pdf", found under key 3, so the
        // result is false.
        IntObjectMap extensions = FORMAT_EXTENSIONS;
        if (!this.hdmMode || this.format.indexOf("hdm") == -1) {
            return false;
        }
        String rest = OZ.replaceAll(this.format, "hdm", "");
        IntIterator keys = extensions.keys().iterator();
        while (keys.hasNext()) {
            // The test is containment, not equality: a remainder of "svgz" also contains "svg",
            // and the first hit returns false at once.
            if (rest.indexOf((String) extensions.get(keys.next()), 0) != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * rootPath wins over basePath only when the owner has a document path, useBasePath is on,
     * rootPath is nonempty and getProgressMode is not 2. Because getProgressMode reports 2 outside
     * an interactive session, batch and export runs take basePath + leafName. Nothing is inserted
     * between the parts; basePath carries its own trailing backslash.
     */
    public String getFullPath() {
        if (!OZ.isNullOrEmptyText(this.owner.getDocumentPath()) && isUseBasePath() && !OZ.isNullOrEmptyText(getRootPath()) && getProgressMode() != 2) {
            return getRootPath() + getLeafName();
        }
        return getBasePath() + getLeafName();
    }

    /**
     * Same test as getFullPath, but the fallback joins directory and fileName exactly as stored,
     * with nothing placed between the two strings.
     */
    public String getFullFilePath() {
        if (!OZ.isNullOrEmptyText(this.owner.getDocumentPath()) && isUseBasePath() && !OZ.isNullOrEmptyText(getRootPath()) && getProgressMode() != 2) {
            return getRootPath() + this.fileName;
        }
        return this.directory + this.fileName;
    }

    public boolean needsConversionFlag() {
        return this.needsConversion;
    }

    public void overwrite(boolean value) {
        this.overwrite = value;
    }

    public boolean isOverwrite() {
        return this.overwrite;
    }

    /**
     * Text that OZ.normalizeText reduces to an empty string is ignored, so a blank value does not
     * erase an earlier author.
     */
    public void setAuthor(String str) {
        String text = OZ.normalizeText(str);
        if (text.length() == 0) {
            return;
        }
        this.author = text;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setEmbedFonts(boolean value) {
        this.embedFonts = value;
    }

    public boolean isEmbedFonts() {
        return this.embedFonts;
    }

    public void setWithImages(boolean value) {
        this.withImages = value;
    }

    public boolean isWithImages() {
        return this.withImages;
    }

    public void setWithMetadata(boolean value) {
        this.withMetadata = value;
    }

    public boolean isWithMetadata() {
        return this.withMetadata;
    }

    public void compress(boolean value) {
        this.compress = value;
    }

    public boolean isCompress() {
        return this.compress;
    }

    public void setShowDialog(boolean value) {
        this.showDialog = value;
    }

    /**
     * Same gate as isPromptEnabled: the stored flag counts only with exportMode 0 outside
     * scheduler mode.
     */
    public boolean shouldShowDialog() {
        if (SessionState.current().exportMode == 0 && !SessionState.current().schedulerMode) {
            return this.showDialog;
        }
        return false;
    }

    public void setAllowPrint(boolean value) {
        this.allowPrint = value;
    }

    /**
     * Printing counts as requested when the print options have it enabled or requested. A request
     * wins outright with printRequested, in the two listed exportModes, or in batch mode. Otherwise
     * the stored flag decides.
     */
    public boolean shouldAllowPrint() {
        // Example: print options with neither flag set skip both early returns, so even in
        // scheduler mode the stored allowPrint decides. With a request present, the session's
        // printRequested is checked before the exportMode values.
        int requested = !getOwner().getPrintOptions().isPrintEnabled() && !getOwner().getPrintOptions().isPrintRequested() ? 0 : 1;
        if (requested != 0 && SessionState.current().printRequested) {
            return true;
        }
        if (requested != 0) {
            if (SessionState.current().exportMode == 4202512 || SessionState.current().exportMode == 4202528 || SessionState.current().schedulerMode) {
                return true;
            }
        }
        return this.allowPrint;
    }

    public void setSendMail(boolean value) {
        this.sendMail = value;
    }

    public boolean isSendMail() {
        return this.sendMail;
    }

    public void setProtect(boolean value) {
        this.protect = value;
    }

    public boolean isProtect() {
        return this.protect;
    }

    public void setOwnerName(String str) {
        this.ownerName = str;
    }

    public String getOwnerName() {
        return this.ownerName;
    }

    /**
     * Maps the names to the codes of pageScope; a name that matches none of the four leaves the
     * scope unchanged.
     */
    public void setPageScopeName(String str) {
        if (OZ.compareIgnoreCase(str, "all") == 0) {
            this.pageScope = 1;
            return;
        }
        if (OZ.compareIgnoreCase(str, "current") == 0) {
            this.pageScope = 2;
        } else if (OZ.compareIgnoreCase(str, "range") == 0) {
            this.pageScope = 4;
        } else if (OZ.compareIgnoreCase(str, "selected") == 0) {
            this.pageScope = 3;
        }
    }

    /**
     * Stores any int unchecked, so codes outside 1 to 4 are possible; getPageScope still overrides
     * with 2 when both 4112 bits are set.
     */
    public void setPageScope(int value) {
        this.pageScope = value;
    }

    /**
     * When both 4112 bits of exportMode are set, the scope is always 2, the code that "current" sets.
     */
    public int getPageScope() {
        if ((SessionState.current().exportMode & 4112) == 4112) {
            return 2;
        }
        return this.pageScope;
    }

    public void setRecipient(String str) {
        this.recipient = str;
    }

    public String getRecipient() {
        return this.recipient;
    }

    public int getDeliveryMode() {
        return this.deliveryMode;
    }

    /**
     * "email" and "ozmail" share code 2; any other name, such as an unrelated target passed in by
     * setTarget, leaves deliveryMode as it was.
     */
    public void setDeliveryModeName(String str) {
        if (OZ.compareIgnoreCase(str, "email") == 0 || OZ.compareIgnoreCase(str, "ozmail") == 0) {
            this.deliveryMode = 2;
        } else if (OZ.compareIgnoreCase(str, "disk") == 0) {
            this.deliveryMode = 0;
        }
    }

    public void setSubject(String str) {
        this.subject = str;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setIgnoreErrors(boolean value) {
        this.ignoreErrors = value;
    }

    public boolean isIgnoreErrors() {
        return this.ignoreErrors;
    }

    public void setCopyCount(int value) {
        this.copyCount = value;
    }

    public int getCopyCount() {
        return this.copyCount;
    }

    public void hideToolbar(boolean value) {
        this.hideToolbar = value;
    }

    public boolean isHideToolbar() {
        return this.hideToolbar;
    }

    /**
     * Maps "default", "true" and "false" to 1, 2 and 3; any other text keeps the current code,
     * which getPrintNoticeMode still replaces with 3 whenever exportMode is nonzero.
     */
    public void setPrintNoticeModeName(String str) {
        if (OZ.compareIgnoreCase(str, "default") == 0) {
            this.printNoticeMode = 1;
        } else if (OZ.compareIgnoreCase(str, "true") == 0) {
            this.printNoticeMode = 2;
        } else if (OZ.compareIgnoreCase(str, "false") == 0) {
            this.printNoticeMode = 3;
        }
    }

    /**
     * Any nonzero exportMode forces 3, the code for "false".
     */
    public int getPrintNoticeMode() {
        if (SessionState.current().exportMode != 0) {
            return 3;
        }
        return this.printNoticeMode;
    }

    public boolean isIncludeHeader() {
        return this.includeHeader;
    }

    public void includeHeader(boolean value) {
        this.includeHeader = value;
    }

    public boolean isIncludeFooter() {
        return this.includeFooter;
    }

    public void includeFooter(boolean value) {
        this.includeFooter = value;
    }

    public boolean isIncludeGrid() {
        return this.includeGrid;
    }

    public void includeGrid(boolean value) {
        this.includeGrid = value;
    }

    public boolean isIncludeBorder() {
        return this.includeBorder;
    }

    public void includeBorder(boolean value) {
        this.includeBorder = value;
    }

    public boolean isIncludeHidden() {
        return this.includeHidden;
    }

    public boolean isIncludeNotes() {
        return this.includeNotes;
    }

    public void includeNotes(boolean value) {
        this.includeNotes = value;
    }

    public boolean isIncludeComments() {
        return this.includeComments;
    }

    public void includeComments(boolean value) {
        this.includeComments = value;
    }

    public void includeHidden(boolean value) {
        this.includeHidden = value;
    }

    public boolean isIncludeCharts() {
        return this.includeCharts;
    }

    public void includeCharts(boolean value) {
        this.includeCharts = value;
    }

    public boolean isIncludeImages() {
        return this.includeImages;
    }

    public void includeImages(boolean value) {
        this.includeImages = value;
    }

    public boolean isIncludeLinks() {
        return this.includeLinks;
    }

    public void includeLinks(boolean value) {
        this.includeLinks = value;
    }

    public boolean isIncludeText() {
        return this.includeText;
    }

    public void includeText(boolean value) {
        this.includeText = value;
    }

    public boolean isIncludeForms() {
        return this.includeForms;
    }

    public void includeForms(boolean value) {
        this.includeForms = value;
    }

    public boolean isIncludeShapes() {
        return this.includeShapes;
    }

    public void includeShapes(boolean value) {
        this.includeShapes = value;
    }

    public void setDeliveryMode(int value) {
        this.deliveryMode = value;
    }

    public boolean isIncludeAnnotations() {
        return this.includeAnnotations;
    }

    public void includeAnnotations(boolean value) {
        this.includeAnnotations = value;
    }

    public boolean isIncludeOutline() {
        return this.includeOutline;
    }

    public void includeOutline(boolean value) {
        this.includeOutline = value;
    }

    public void includeBookmarks(boolean value) {
        this.includeBookmarks = value;
    }

    public boolean isIncludeBookmarks() {
        return this.includeBookmarks;
    }

    public void includeSignatures(boolean value) {
        this.includeSignatures = value;
    }

    public boolean isIncludeSignatures() {
        return this.includeSignatures;
    }

    /**
     * In the listed run modes, or in batch mode, forcing is off unless exportRequested is set.
     */
    public boolean isForceExport() {
        // Example: exportMode 0 outside scheduler mode gives the stored flag; exportMode 4112
        // without exportRequested gives false; once exportRequested is set, every mode gives the
        // stored flag.
        if (!SessionState.current().exportRequested && ((SessionState.current().exportMode & 4112) == 4112 || SessionState.current().exportMode == 4202528 || SessionState.current().exportMode == 402410 || SessionState.current().schedulerMode)) {
            return false;
        }
        return this.forceExport;
    }

    public void setForceExport(boolean value) {
        this.forceExport = value;
    }

    public String getHeaderText() {
        return this.headerText;
    }

    public void headerText(String str) {
        this.headerText = str;
    }

    // stores the path with a trailing backslash
    public void setBasePath(String str) {
        this.basePath = str;
        // Adds a backslash unless the last character already is one: "out" becomes "out\", while
        // "out\" stays as it is. The argument must be nonempty, since substring(length - 1,
        // length) on an empty string throws StringIndexOutOfBoundsException.
        if (OZ.compareIgnoreCase(this.basePath.substring(this.basePath.length() - 1, this.basePath.length()), "\\") != 0) {
            this.basePath += "\\";
        }
    }

    public String getBasePath() {
        return this.basePath;
    }

    /**
     * The part before the last separator goes through setBasePath, gaining a trailing backslash,
     * and the rest becomes leafName. Without a separator only leafName changes and basePath keeps
     * its old value. A separator at index 0 hands setBasePath an empty string, which makes it
     * throw.
     */
    public void setLeafPath(String str) {
        int index = ConsoleUtil.lastSeparatorIndex(str);
        if (index != -1) {
            setBasePath(str.substring(0, index));
            this.leafName = str.substring(index + 1, str.length());
        } else {
            this.leafName = str;
        }
    }

    public String getLeafName() {
        return this.leafName;
    }

    public void setSuffix(String str) {
        this.suffix = str;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public void setLabelPrefix(String str) {
        this.labelPrefix = str;
    }

    public String getLabelPrefix() {
        return this.labelPrefix;
    }

    public void setExtraInfo(String str) {
        this.extraInfo = str;
    }

    /**
     * "ALL" gives nameMode 0 and "PREFIXONLY" gives 1; any other text leaves nameMode unchanged.
     */
    public void extraArgs(String str) {
        if (OZ.compareIgnoreCase(str, "ALL") == 0) {
            this.nameMode = 0;
        } else if (OZ.compareIgnoreCase(str, "PREFIXONLY") == 0) {
            this.nameMode = 1;
        }
    }

    public int getNameMode() {
        return this.nameMode;
    }

    public String getNameTemplate() {
        return this.nameTemplate;
    }

    public void setNameTemplate(String str) {
        this.nameTemplate = str;
    }

    public void setUseBasePath(boolean value) {
        this.useBasePath = value;
    }

    public boolean isUseBasePath() {
        return this.useBasePath;
    }

    public String getRootPath() {
        return this.rootPath;
    }

    // "nothing" clears the flags; bit 0x1000 is always set
    public void setEncodingFlagsName(String str) {
        // Example: from the default 255, "nothing" gives 0 | 4096 = 4096, and any other name gives
        // 255 | 4096 = 4351.
        if (OZ.compareIgnoreCase(str, "nothing") == 0) {
            this.encodingFlags = 0;
        }
        this.encodingFlags |= 4096;
    }

    public int getEncodingFlags() {
        return this.encodingFlags;
    }

    /**
     * Stores the canonical lowercase word for either accepted name; this setter cannot set the
     * filter back to empty, only resetDefaults or copyTo can.
     */
    public void setFileTypeFilter(String str) {
        if (OZ.compareIgnoreCase(str, "all") == 0) {
            this.fileTypeFilter = "all";
        } else if (OZ.compareIgnoreCase(str, "pdf") == 0) {
            this.fileTypeFilter = "pdf";
        }
    }

    public String getFileTypeFilterValue() {
        return this.fileTypeFilter;
    }

    public void setComment(String str) {
        this.comment = str;
    }

    public String getComment() {
        return this.comment;
    }

    public void setWatermarked(boolean value) {
        this.watermarked = value;
    }

    public boolean isWatermarked() {
        return this.watermarked;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Assigns field by field into the given instance, bypassing its setters, so no name parsing or
     * path normalization runs again; the session checks in the target's getters still apply on
     * read. Not copied: the block from autoExport through useSelection, fixed, incrementalExport,
     * barcodeModule and entries, which keep the target's own values.
     */
    public void copyTo(ExportOptions exportOptions) {
        exportOptions.outputMode = this.outputMode;
        exportOptions.promptEnabled = this.promptEnabled;
        exportOptions.fileName = this.fileName;
        exportOptions.directory = this.directory;
        exportOptions.progressMode = this.progressMode;
        exportOptions.format = this.format;
        exportOptions.hdmMode = this.hdmMode;
        exportOptions.needsConversion = this.needsConversion;
        exportOptions.author = this.author;
        exportOptions.overwrite = this.overwrite;
        exportOptions.embedFonts = this.embedFonts;
        exportOptions.withMetadata = this.withMetadata;
        exportOptions.withImages = this.withImages;
        exportOptions.compress = this.compress;
        exportOptions.showDialog = this.showDialog;
        exportOptions.allowPrint = this.allowPrint;
        exportOptions.sendMail = this.sendMail;
        exportOptions.protect = this.protect;
        exportOptions.ownerName = this.ownerName;
        exportOptions.pageScope = this.pageScope;
        exportOptions.recipient = this.recipient;
        exportOptions.deliveryMode = this.deliveryMode;
        exportOptions.subject = this.subject;
        exportOptions.ignoreErrors = this.ignoreErrors;
        exportOptions.copyCount = this.copyCount;
        exportOptions.hideToolbar = this.hideToolbar;
        exportOptions.printNoticeMode = this.printNoticeMode;
        exportOptions.includeHeader = this.includeHeader;
        exportOptions.includeFooter = this.includeFooter;
        exportOptions.includeGrid = this.includeGrid;
        exportOptions.includeBorder = this.includeBorder;
        exportOptions.includeNotes = this.includeNotes;
        exportOptions.includeComments = this.includeComments;
        exportOptions.includeHidden = this.includeHidden;
        exportOptions.includeCharts = this.includeCharts;
        exportOptions.includeImages = this.includeImages;
        exportOptions.includeLinks = this.includeLinks;
        exportOptions.includeText = this.includeText;
        exportOptions.includeForms = this.includeForms;
        exportOptions.includeShapes = this.includeShapes;
        exportOptions.includeAnnotations = this.includeAnnotations;
        exportOptions.includeOutline = this.includeOutline;
        exportOptions.includeBookmarks = this.includeBookmarks;
        exportOptions.includeSignatures = this.includeSignatures;
        exportOptions.forceExport = this.forceExport;
        exportOptions.headerText = this.headerText;
        exportOptions.basePath = this.basePath;
        exportOptions.leafName = this.leafName;
        exportOptions.suffix = this.suffix;
        exportOptions.labelPrefix = this.labelPrefix;
        exportOptions.extraInfo = this.extraInfo;
        exportOptions.nameMode = this.nameMode;
        exportOptions.nameTemplate = this.nameTemplate;
        exportOptions.useBasePath = this.useBasePath;
        exportOptions.rootPath = this.rootPath;
        exportOptions.encodingFlags = this.encodingFlags;
        exportOptions.fileTypeFilter = this.fileTypeFilter;
        exportOptions.comment = this.comment;
        exportOptions.watermarked = this.watermarked;
        exportOptions.enabled = this.enabled;
        exportOptions.applyFormat = this.applyFormat;
        exportOptions.command = this.command;
        exportOptions.confirmSave = this.confirmSave;
        exportOptions.convertedImageDpi = this.convertedImageDpi;
        exportOptions.displayNames = this.displayNames;
        exportOptions.displayTargets = this.displayTargets;
        exportOptions.enableGulIgnoreLocale = this.enableGulIgnoreLocale;
        exportOptions.enableHwpIgnoreLocale = this.enableHwpIgnoreLocale;
        exportOptions.executeFile = this.executeFile;
        exportOptions.exportByPage = this.exportByPage;
        exportOptions.externalModule = this.externalModule;
        exportOptions.hideControls = this.hideControls;
        exportOptions.keepLastPath = this.keepLastPath;
        exportOptions.largeBundle = this.largeBundle;
        exportOptions.lockControls = this.lockControls;
        exportOptions.mode = this.mode;
        exportOptions.pageExportFileNameRule = this.pageExportFileNameRule;
        exportOptions.pageRange = this.pageRange;
        exportOptions.pages = this.pages;
        exportOptions.path = this.path;
        exportOptions.saveArrow = this.saveArrow;
        exportOptions.saveAttachedPage = this.saveAttachedPage;
        exportOptions.saveBarcode = this.saveBarcode;
        exportOptions.saveChart = this.saveChart;
        exportOptions.saveCheckMark = this.saveCheckMark;
        exportOptions.saveCircle = this.saveCircle;
        exportOptions.saveDataMatrixBarcode = this.saveDataMatrixBarcode;
        exportOptions.saveHtml = this.saveHtml;
        exportOptions.saveImage = this.saveImage;
        exportOptions.saveLabel = this.saveLabel;
        exportOptions.saveLine = this.saveLine;
        exportOptions.saveMemo = this.saveMemo;
        exportOptions.saveMultiDoc = this.saveMultiDoc;
        exportOptions.saveOneFile = this.saveOneFile;
        exportOptions.savePdf417 = this.savePdf417;
        exportOptions.saveQrBarcode = this.saveQrBarcode;
        exportOptions.saveRect = this.saveRect;
        exportOptions.showOverwriteMessage = this.showOverwriteMessage;
        exportOptions.silentExecute = this.silentExecute;
        exportOptions.skip = this.skip;
        exportOptions.target = this.target;
        exportOptions.uac = this.uac;
        exportOptions.useDialogOption = this.useDialogOption;
        exportOptions.useProgressBar = this.useProgressBar;
        exportOptions.zip = this.zip;
        exportOptions.zipFileName = this.zipFileName;
        exportOptions.zipFileNamePostfix = this.zipFileNamePostfix;
        exportOptions.zipFileNamePrefix = this.zipFileNamePrefix;
        exportOptions.zipPassword = this.zipPassword;
        exportOptions.zipPath = this.zipPath;
        exportOptions.saveOption = this.saveOption;
        exportOptions.exportDisposable = this.exportDisposable;
    }

    /** whether the export controller and its popup are released after each export */
    private boolean exportDisposable;
    public boolean isExportDisposable() { return exportDisposable; }
    public void setExportDisposable(boolean value) { exportDisposable = value; }

    /** the save option the save dialog starts with */
    private String saveOption = "";
    public String getSaveOption() { return saveOption; }
    /**
     * A null value is stored as an empty string, so this setter never leaves saveOption null.
     */
    public void setSaveOption(String value) { saveOption = value == null ? "" : value; }

    static {
        // Runs once when the class loads. Both tables use the same format numbers, but key 18 has
        // only an extension, and keys 21 and 27 appear in neither table.
        FORMAT_DESCRIPTIONS.put(0, "Microsoft Excel 97-2003 File(*.xls)");
        FORMAT_DESCRIPTIONS.put(1, "Microsoft 97-2003 Presentation File(*.ppt)");
        FORMAT_DESCRIPTIONS.put(2, "Microsoft Word 97-2003 Document(*.doc)");
        FORMAT_DESCRIPTIONS.put(3, "Adobe PDF File(*.pdf)");
        FORMAT_DESCRIPTIONS.put(4, "Tab Separated(*.txt)");
        FORMAT_DESCRIPTIONS.put(5, "Comma Separated Values File(*.csv)");
        FORMAT_DESCRIPTIONS.put(6, "Scalable Vector Graphics(*.svg)");
        FORMAT_DESCRIPTIONS.put(7, "SVGZ");
        FORMAT_DESCRIPTIONS.put(8, "Web Page(*.html)");
        FORMAT_DESCRIPTIONS.put(9, "JPEG Image(*.jpg)");
        FORMAT_DESCRIPTIONS.put(24, "PNG Image(*.png)");
        FORMAT_DESCRIPTIONS.put(25, "GIF Image(*.gif)");
        FORMAT_DESCRIPTIONS.put(10, "TIFF Image(*.tif)");
        FORMAT_DESCRIPTIONS.put(11, "OZ Report Data File(*.ozd)");
        FORMAT_DESCRIPTIONS.put(12, "ALL");
        FORMAT_DESCRIPTIONS.put(13, "HDM");
        FORMAT_DESCRIPTIONS.put(14, "Hangul File(*.hml)");
        FORMAT_DESCRIPTIONS.put(15, "Hangul File(*.hwp)");
        FORMAT_DESCRIPTIONS.put(16, "Hangul97 File(*.hml)");
        FORMAT_DESCRIPTIONS.put(17, "Haansoft Nexcel File(*.nxl)");
        FORMAT_DESCRIPTIONS.put(29, "Haansoft Cell File(*.cell)");
        FORMAT_DESCRIPTIONS.put(19, "Web Page Save File(*.mht)");
        FORMAT_DESCRIPTIONS.put(22, "EForm XML Document(*.xml)");
        FORMAT_DESCRIPTIONS.put(23, "Microsoft Excel File(*.xlsx)");
        FORMAT_DESCRIPTIONS.put(20, "ZIP File(*.zip)");
        FORMAT_DESCRIPTIONS.put(26, "OZ Page File(*.opz)");
        FORMAT_DESCRIPTIONS.put(28, "Component Info XML Document(*xml)");
        FORMAT_DESCRIPTIONS.put(29, "Haansoft Cell File(*.cell)");
        FORMAT_DESCRIPTIONS.put(30, "BRL");
        FORMAT_DESCRIPTIONS.put(31, "Microsoft Word Document(*.docx)");
        FORMAT_DESCRIPTIONS.put(32, "Hangul Standard File(*.hwpx)");
        FORMAT_DESCRIPTIONS.put(33, "Open Document Text(*.odt)");
        FORMAT_DESCRIPTIONS.put(34, "Microsoft Presentation File(*.pptx)");
        // setFormat hands these keys to ContentFilter, and isHdmOnly searches for the text by
        // substring, so a short entry such as "svg" or "xls" also occurs inside "svgz" and "xlsx".
        FORMAT_EXTENSIONS.put(0, "xls");
        FORMAT_EXTENSIONS.put(1, "ppt");
        FORMAT_EXTENSIONS.put(2, "doc");
        FORMAT_EXTENSIONS.put(3, "pdf");
        FORMAT_EXTENSIONS.put(4, "txt");
        FORMAT_EXTENSIONS.put(5, "csv");
        FORMAT_EXTENSIONS.put(6, "svg");
        FORMAT_EXTENSIONS.put(7, "svgz");
        FORMAT_EXTENSIONS.put(8, "html");
        FORMAT_EXTENSIONS.put(9, "jpg");
        FORMAT_EXTENSIONS.put(24, "png");
        FORMAT_EXTENSIONS.put(25, "gif");
        FORMAT_EXTENSIONS.put(10, "tif");
        FORMAT_EXTENSIONS.put(11, "ozd");
        FORMAT_EXTENSIONS.put(12, "all");
        FORMAT_EXTENSIONS.put(13, "hdm");
        FORMAT_EXTENSIONS.put(14, "hml");
        FORMAT_EXTENSIONS.put(15, "hwp");
        FORMAT_EXTENSIONS.put(16, "han97");
        FORMAT_EXTENSIONS.put(17, "nxl");
        FORMAT_EXTENSIONS.put(18, "bankbookprint");
        FORMAT_EXTENSIONS.put(19, "mht");
        FORMAT_EXTENSIONS.put(20, "zip");
        FORMAT_EXTENSIONS.put(22, "xml");
        FORMAT_EXTENSIONS.put(23, "xlsx");
        FORMAT_EXTENSIONS.put(26, "opz");
        FORMAT_EXTENSIONS.put(28, "component_info_xml");
        FORMAT_EXTENSIONS.put(29, "cell");
        FORMAT_EXTENSIONS.put(30, "brl");
        FORMAT_EXTENSIONS.put(31, "docx");
        FORMAT_EXTENSIONS.put(32, "hwpx");
        FORMAT_EXTENSIONS.put(33, "odt");
        FORMAT_EXTENSIONS.put(34, "pptx");
    }

    public void setApplyFormat(String value) {
        this.applyFormat = value;
    }

    public String getApplyFormat() {
        return applyFormat;
    }

    public void setCommand(boolean value) {
        this.command = value;
    }

    public boolean isCommand() {
        return command;
    }

    public void setConfirmSave(boolean value) {
        this.confirmSave = value;
    }

    public boolean isConfirmSave() {
        return confirmSave;
    }

    public void setConvertedImageDpi(int value) {
        this.convertedImageDpi = value;
    }

    public int getConvertedImageDpi() {
        return convertedImageDpi;
    }

    public void setDisplayNames(String value) {
        this.displayNames = value;
    }

    public String getDisplayNames() {
        return displayNames;
    }

    public void setDisplayTargets(String value) {
        this.displayTargets = value;
    }

    public String getDisplayTargets() {
        return displayTargets;
    }

    /** export.donot_export_at_invalid_image ("all", "pdf"): the filter an image error is checked against */
    public void setDoNotExportAtInvalidImage(String value) {
        setFileTypeFilter(value);
    }

    public String getDoNotExportAtInvalidImage() {
        return getFileTypeFilterValue();
    }

    /** export.donot_export_at_invalid_script ("all"): the comment a script error is checked against */
    public void setDoNotExportAtInvalidScript(String value) {
        setComment(value);
    }

    public void setEnableGulIgnoreLocale(boolean value) {
        this.enableGulIgnoreLocale = value;
    }

    public boolean isEnableGulIgnoreLocale() {
        return enableGulIgnoreLocale;
    }

    public void setEnableHwpIgnoreLocale(boolean value) {
        this.enableHwpIgnoreLocale = value;
    }

    public boolean isEnableHwpIgnoreLocale() {
        return enableHwpIgnoreLocale;
    }

    public void setExecuteFile(boolean value) {
        this.executeFile = value;
    }

    public boolean isExecuteFile() {
        return executeFile;
    }

    public void setExportByPage(boolean value) {
        this.exportByPage = value;
    }

    public boolean isExportByPage() {
        return exportByPage;
    }

    public void setExternalModule(String value) {
        this.externalModule = value;
    }

    public String getExternalModule() {
        return externalModule;
    }

    public void setHideControls(String value) {
        this.hideControls = value;
    }

    public String getHideControls() {
        return hideControls;
    }

    public void setKeepLastPath(boolean value) {
        this.keepLastPath = value;
    }

    public boolean isKeepLastPath() {
        return keepLastPath;
    }

    public void setLargeBundle(boolean value) {
        this.largeBundle = value;
    }

    public boolean isLargeBundle() {
        return largeBundle;
    }

    public void setLockControls(String value) {
        this.lockControls = value;
    }

    public String getLockControls() {
        return lockControls;
    }

    /** export.mode (and the callers' "silent"): also the progress mode of that name */
    public void setMode(String value) {
        this.mode = value;
        // The raw value is kept in mode either way; an empty or unrecognized mode leaves
        // progressMode unchanged.
        setProgressModeName(value);
    }

    public String getMode() {
        return mode;
    }

    /** export.onlydata: the hdm (data) mode isHdmOnly asks */
    public void setOnlyData(boolean value) {
        hdmMode(value);
    }

    public void setPageExportFileNameRule(String value) {
        this.pageExportFileNameRule = value;
    }

    public String getPageExportFileNameRule() {
        return pageExportFileNameRule;
    }

    public void setPageRange(String value) {
        this.pageRange = value;
    }

    public String getPageRange() {
        return pageRange;
    }

    public void setPages(String value) {
        this.pages = value;
    }

    public String getPages() {
        return pages;
    }

    public void setPath(String value) {
        this.path = value;
    }

    public String getPath() {
        return path;
    }

    public void setSaveArrow(boolean value) {
        this.saveArrow = value;
    }

    public boolean isSaveArrow() {
        return saveArrow;
    }

    public void setSaveAttachedPage(boolean value) {
        this.saveAttachedPage = value;
    }

    public boolean isSaveAttachedPage() {
        return saveAttachedPage;
    }

    public void setSaveBarcode(boolean value) {
        this.saveBarcode = value;
    }

    public boolean isSaveBarcode() {
        return saveBarcode;
    }

    public void setSaveChart(boolean value) {
        this.saveChart = value;
    }

    public boolean isSaveChart() {
        return saveChart;
    }

    public void setSaveCheckMark(boolean value) {
        this.saveCheckMark = value;
    }

    public boolean isSaveCheckMark() {
        return saveCheckMark;
    }

    public void setSaveCircle(boolean value) {
        this.saveCircle = value;
    }

    public boolean isSaveCircle() {
        return saveCircle;
    }

    public void setSaveDataMatrixBarcode(boolean value) {
        this.saveDataMatrixBarcode = value;
    }

    public boolean isSaveDataMatrixBarcode() {
        return saveDataMatrixBarcode;
    }

    public void setSaveHtml(boolean value) {
        this.saveHtml = value;
    }

    public boolean isSaveHtml() {
        return saveHtml;
    }

    public void setSaveImage(boolean value) {
        this.saveImage = value;
    }

    public boolean isSaveImage() {
        return saveImage;
    }

    public void setSaveLabel(boolean value) {
        this.saveLabel = value;
    }

    public boolean isSaveLabel() {
        return saveLabel;
    }

    public void setSaveLine(boolean value) {
        this.saveLine = value;
    }

    public boolean isSaveLine() {
        return saveLine;
    }

    public void setSaveMemo(String value) {
        this.saveMemo = value;
    }

    public String getSaveMemo() {
        return saveMemo;
    }

    public void setSaveMultiDoc(boolean value) {
        this.saveMultiDoc = value;
    }

    public boolean isSaveMultiDoc() {
        return saveMultiDoc;
    }

    public void setSaveOneFile(boolean value) {
        this.saveOneFile = value;
    }

    public boolean isSaveOneFile() {
        return saveOneFile;
    }

    // Several reports saved into one file: the export task stays open and later reports are appended.
    public boolean isAppend() { return isSaveOneFile(); }

    // Each report of a multi-document saved as its own file, so the target is a directory.
    public boolean isDirectoryOutput() { return isSaveMultiDoc(); }

    /**
     * Asks the owner's run options on each call; this is a separate source from the SessionState
     * schedulerMode that the gated getters use.
     */
    public boolean isBatch() { return getOwner().getRunOptions().isBatch(); }

    public void setSavePdf417(boolean value) {
        this.savePdf417 = value;
    }

    public boolean isSavePdf417() {
        return savePdf417;
    }

    public void setSaveQrBarcode(boolean value) {
        this.saveQrBarcode = value;
    }

    public boolean isSaveQrBarcode() {
        return saveQrBarcode;
    }

    public void setSaveRect(boolean value) {
        this.saveRect = value;
    }

    public boolean isSaveRect() {
        return saveRect;
    }

    public void setShowOverwriteMessage(boolean value) {
        this.showOverwriteMessage = value;
    }

    public boolean isShowOverwriteMessage() {
        return showOverwriteMessage;
    }

    public void setSilentExecute(boolean value) {
        this.silentExecute = value;
    }

    public boolean isSilentExecute() {
        return silentExecute;
    }

    public void setSkip(boolean value) {
        this.skip = value;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setTarget(String value) {
        this.target = value;
        // Each target string also passes through setDeliveryModeName; the raw string is kept in
        // target whether or not it names a delivery mode.
        setDeliveryModeName(value);
    }

    public String getTarget() {
        return target;
    }

    public void setUac(boolean value) {
        this.uac = value;
    }

    public boolean isUac() {
        return uac;
    }

    public void setUseDialogOption(boolean value) {
        this.useDialogOption = value;
    }

    public boolean isUseDialogOption() {
        return useDialogOption;
    }

    public void setUseProgressBar(String value) {
        this.useProgressBar = value;
    }

    public String getUseProgressBar() {
        return useProgressBar;
    }

    public void setZip(boolean value) {
        this.zip = value;
    }

    public boolean isZip() {
        return zip;
    }

    public void setZipFileName(String value) {
        this.zipFileName = value;
    }

    public String getZipFileName() {
        return zipFileName;
    }

    public void setZipFileNamePostfix(String value) {
        this.zipFileNamePostfix = value;
    }

    public String getZipFileNamePostfix() {
        return zipFileNamePostfix;
    }

    public void setZipFileNamePrefix(String value) {
        this.zipFileNamePrefix = value;
    }

    public String getZipFileNamePrefix() {
        return zipFileNamePrefix;
    }

    public void setZipPassword(String value) {
        this.zipPassword = value;
    }

    public String getZipPassword() {
        return zipPassword;
    }

    public void setZipPath(String value) {
        this.zipPath = value;
    }

    public String getZipPath() {
        return zipPath;
    }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean autoExport;
    private boolean autoFileName;
    private boolean commandNotify;
    private boolean directExport;
    private boolean directPrint;
    private int direction;
    private boolean exportEnabled;
    private boolean exportMode;
    private boolean exportShapes;
    private boolean extended;
    private boolean extendedFormatEnabled;
    private String extensionClass = "";
    private boolean failed;
    private boolean fileSave;
    private boolean frameset;
    private boolean interactive;
    private String libraryPath = "";
    private String mainDir = "";
    private boolean mergeExport;
    private boolean pathOptional;
    private boolean printEnabled;
    private int progressType;
    /**
     * -100 marks the value as unset; getRangeEnd and getRangeStart then fall back to the
     * html5svgviewer position values.
     */
    private int rangeEnd = -100;
    private int rangeStart = -100;
    private boolean saveAllowed;
    private boolean saveEnabled;
    private int saveMode;
    private boolean separateFiles;
    private boolean silentSave;
    private boolean singlePage;
    private boolean sourceFolder;
    private int storageMode;
    private String summary = "";
    private int targetType;
    private boolean useSelection;
    /**
     * Copies from this instance into target: the target is overwritten with every field that
     * copyTo carries, and keeps its own values for the rest.
     */
    public void applyTo(ExportOptions target) { copyTo(target); }
    // a script error blocks the export when export.donot_export_at_invalid_script is "all"
    public String getApplyScope() { return getComment(); }
    /**
     * Returns the same comment field as getApplyScope, the field that
     * setDoNotExportAtInvalidScript fills.
     */
    public String getBlockedFormats() { return getComment(); }
    public String getDefaultPath() { return getPath(); }
    public String getDefaultZipFileName() { return getZipFileName(); }
    public String getDefaultZipPath() { return getZipPath(); }
    public int getDirection() { return direction; }
    public String getDisabledControls() { return getLockControls(); }
    // the export folder of an html5svgviewer run is its export path
    public String getExportDir() { return getDirectory().length() != 0 ? getDirectory() : getOwner().getHtml5SvgViewerOptions().getOutputName(); }
    // the export kind is export.mode's progress mode: normal (1) opens the export dialog
    public int getExportKind() { return getProgressMode(); }
    public String getExportTarget() { return getTarget(); }
    public String getExtensionClass() { return extensionClass; }
    // the export dialog's formats: export.displaynames ("[ext,label]...") before export.applyformat ("pdf,xls")
    public String getFormatLabels() { return getDisplayNames(); }
    public String getFormatList() { return getApplyFormat(); }
    public String getFormatName() { return getFormat(); }
    public String getHiddenControls() { return getHideControls(); }
    public String getLibraryPath() { return libraryPath; }
    // the main directory is the html5svgviewer root path
    public String getMainDir() { return mainDir.length() != 0 ? mainDir : getOwner().getHtml5SvgViewerOptions().getTarget(); }
    public String getOutputName() { return getFileName(); }
    /**
     * Resolves through getFullFilePath, so it follows the same rootPath rule and progress-mode
     * check.
     */
    public String getOutputPath() { return getFullFilePath(); }
    public int getProgressType() { return progressType; }
    // the range is the html5svgviewer docindex (start) and pageindex (end) of a page request
    public int getRangeEnd() { return rangeEnd != -100 ? rangeEnd : getOwner().getHtml5SvgViewerOptions().getPositionY(); }
    public int getRangeStart() { return rangeStart != -100 ? rangeStart : getOwner().getHtml5SvgViewerOptions().getPositionX(); }
    // an image error blocks the export (a pdf one only) when export.donot_export_at_invalid_image is "all" ("pdf")
    public String getRestrictedFormats() { return getFileTypeFilterValue(); }
    public int getSaveMode() { return saveMode; }
    public int getStorageMode() { return storageMode; }
    public String getSummary() { return summary; }
    public String getTargetName() { return getTarget(); }
    public int getTargetType() { return targetType; }
    public boolean hasFailed() { return failed; }
    public boolean isAutoExport() { return autoExport; }
    public boolean isAutoFileName() { return autoFileName; }
    /**
     * Another alias of isSaveOneFile, like isAppend.
     */
    public boolean isCombined() { return isSaveOneFile(); }
    /**
     * Neither copyTo nor resetDefaults touches this flag, so it survives both.
     */
    private boolean fixed;
    /** fixed options keep their values when settings are loaded again (SettingsApplier) */
    public boolean isFixed() { return fixed; }
    public void setFixed(boolean value) { fixed = value; }
    public boolean isCommandNotify() { return commandNotify; }
    public boolean isConfirmEnabled() { return isConfirmSave(); }
    /**
     * True when the directExport field is set or isExportMode reports the export bit, which is bit
     * 1 of the viewer's output flags: flags 2 or 3 give true, flags 1 give false.
     */
    public boolean isDirectExport() { return directExport || isExportMode(); }
    public boolean isDirectPrint() { return directPrint; }
    public boolean isExportEnabled() { return exportEnabled; }
    // export mode is the export bit of the viewer mode (viewer.mode=export), the bit PrintDispatcher exports by
    public boolean isExportMode() { return exportMode || (getOwner().getViewerOptions().getOutputFlags() >>> 1 & 1) == 1; }
    public boolean isExportShapes() { return exportShapes; }
    public boolean isExtended() { return extended; }
    /**
     * Reads the enableHwpIgnoreLocale field directly, while isExtendedOptionEnabled goes through
     * the getter for the gul flag.
     */
    public boolean isExtendedFormatEnabled() { return enableHwpIgnoreLocale; }
    public boolean isExtendedOptionEnabled() { return isEnableGulIgnoreLocale(); }
    public boolean isFileSave() { return fileSave; }
    public boolean isFrameset() { return frameset; }
    public boolean isMergeExport() { return mergeExport; }
    public boolean isMultiFile() { return isSaveMultiDoc(); }
    public boolean isOpenFile() { return isExecuteFile(); }
    public boolean isOverwriteConfirm() { return isShowOverwriteMessage(); }
    public boolean isPathOptional() { return pathOptional; }
    public boolean isSaveAllowed() { return saveAllowed; }
    /**
     * Any nonzero saveMode counts, negative values included.
     */
    public boolean isSaveMode() { return saveMode != 0; }
    public boolean isSeparateFiles() { return separateFiles; }
    /**
     * Goes through shouldShowDialog, so the exportMode 0 and scheduler-mode gate applies.
     */
    public boolean isShowDialog() { return shouldShowDialog(); }
    public boolean isSilent() { return isSilentExecute(); }
    public boolean isSilentSave() { return silentSave; }
    public boolean isSinglePage() { return singlePage; }
    public boolean isSplitPages() { return isExportByPage(); }
    public boolean isUseSelection() { return useSelection; }
    /**
     * the reset of a report opened for viewing (ReportController.sendReport): back to the defaults,
     * but the output the parameters named (export.format, export.filename) stays, as the viewer's
     * export reads it (the dialog's preset, the dialog-less save), and so do the image and script
     * error filters the parameters set
     */
    public void reset() { String f = format, d = directory, n = fileName, t = fileTypeFilter, m = comment; boolean c = needsConversion; resetDefaults(); format = f; directory = d; fileName = n; needsConversion = c; fileTypeFilter = t; comment = m; }
    /**
     * Delegates to setFileName with the same rules for empty names and separators.
     */
    public void restoreFileName(String name, boolean clearDirectory) { setFileName(name, clearDirectory); }
    public void setCommandNotify(boolean value) { commandNotify = value; }
    public void setDirection(int value) { direction = value; }
    public void setInteractive(boolean value) { interactive = value; }
    public void setOverwriteConfirm(boolean value) { setShowOverwriteMessage(value); }
    public void setPrintEnabled(boolean value) { printEnabled = value; }
    public void setSaveEnabled(boolean value) { saveEnabled = value; }
    public boolean useSourceFolder() { return sourceFolder; }

    // Options the viewer reads and writes by these names.
    private boolean incrementalExport;
    public boolean isIncrementalExport() { return incrementalExport; }
    public boolean isZipExport() { return isZip(); }
    public int getNamingMode() { return getNameMode(); }

    // Options the viewer reads and writes by these names.
    private String barcodeModule = "";
    public String getBarcodeModule() { return barcodeModule; }

    // Zip output path.
    /** Splits a zip output path at its last separator into the zip directory and the zip file name. */
    public void splitZipPath(String path) {
        int index = ConsoleUtil.lastSeparatorIndex(path);
        // No separator: only zipFileName changes, and zipPath keeps its previous value.
        if (index == -1) {
            setZipFileName(path);
            return;
        }
        // The separator itself goes to neither part, so zipPath has no trailing separator.
        // Example: with a separator before "a.zip", zipFileName becomes "a.zip" and the text in
        // front becomes zipPath.
        setZipPath(path.substring(0, index));
        setZipFileName(path.substring(index + 1));
    }

    // Options the viewer reads and writes by these names.
    public boolean isExportCommandEnabled() { return isCommand(); }
    /** input-option item lists (ItemList) keyed by name */
    public final app.core.StringMap entries = new app.core.StringMap();
}
