/*
 * Holds one report's viewer settings: the connection target, document, save, export and template
 * paths, a time and year, parameter lists, header and footer texts, form field data and many
 * connection options, with many option setters routing into existing members. setPathWithDirectory
 * and the save, export and template path setters split their input into a name and a directory,
 * rename ".xml" to ".ozr" and consult normalizePaths, so that flag must be set before them.
 * Several setters also record in the flags bitmask that their option was given. copyTo clones an
 * instance member by member, and readState and writeState stream a fixed subset in matching order.
 */
package oz.viewer.settings2;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.util.Set;

import app.system.DesktopUtil;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.client.cache2.RepositoryAgent;
import app.client.shape.DataBlock;
import oz.datamodule.ParamList;
import oz.util.StringSplitter;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.ConsoleUtil;
import oz.viewer.util.NumberUtil;

/**
 * Every instance bumps the session-wide report counter while it is constructed, so its temporary
 * file names and its fallback display name differ from those of earlier instances in the same
 * session.
 */
public class ReportSettings extends SettingsBase {

    private boolean keepAll;
    private String host;
    private String url;
    /**
     * Starts at -1. setPort ignores 0 while clearPort stores 0, so the value is -1, 0 or the last
     * nonzero port given, and buildKey appends it after the host.
     */
    private int port;
    private String path;
    private String fileName;
    private String folder;
    /**
     * The text last passed to setFilePath, kept with its original separators; fileName and folder
     * hold the split, slash-converted parts of it.
     */
    private String rawPath;
    private String label;
    private int hour;
    private int minute;
    private int second;
    private boolean enabled;
    private boolean visible;
    private boolean locked;
    private boolean readOnly;
    private boolean normalizePaths;
    private boolean expanded;
    /**
     * -1 when unset or when setYear received a value outside validYears; getYear then reports 2007
     * instead.
     */
    private int year;
    private String reportName;
    private String reportAlias;
    /**
     * Resolved against the desktop directory path by RepositoryAgent.resolveRelativePath in
     * setEncodedTitle, the same way setPath fills encodedPath.
     */
    private String encodedTitle;
    private boolean cached;
    private int maxRows;
    private boolean loaded;
    private boolean dirty;
    private String user;
    private String owner2;
    /**
     * setPath stores its argument in path and the resolved form here; getDisplayName prefers this
     * over path, and writeState streams it.
     */
    private String encodedPath;
    private boolean paused;
    private boolean busy;
    /**
     * Text of the session counter plus a per-slot suffix, fixed in initDefaults; copyTo hands all
     * five names to the target, so a copy shares the source's temporary file names.
     */
    private String tempFileA;
    private String tempFileB;
    private String tempFileC;
    private String tempFileD;
    private String tempFileE;
    private String notes;
    private int revision;
    private OZByteArray buffer;
    private int bufferOffset;
    private ParamList parameters;
    private ParamList filters;
    private ParamList sortKeys;
    private int offsetX;
    private int offsetY;
    /**
     * 17 or 16, as setRunMode stores for "batch" or "concurrent"; initDefaults starts it at 17.
     */
    private int runMode;
    /**
     * 1, 2 or 3 for "normal", "memory" or "file" in setCacheMode; initDefaults starts it at 2.
     */
    private int cacheMode;
    /**
     * 33 for "file" and 32 for "memory" in setStorageFlag; initDefaults starts it at 32.
     */
    private int storageFlag;
    private String sortBy;
    private String basePath;
    /**
     * Field name to value map. copyShapes and clearShapes treat each value as a DataBlock, while
     * getField renders whatever is stored with String.valueOf.
     */
    private StringMap shapes;
    private boolean sealed;
    private String storageType;
    private int copies;
    private String headerLeft;
    private String headerCenter;
    private String headerRight;
    private String footerLeft;
    private String footerCenter;
    private String footerRight;
    private String footerExtra;
    private String paperSize;
    /**
     * Values collected by setValues in arrival order; clearValues empties it, and copyTo appends
     * to the target's list rather than replacing it.
     */
    private ObjectList valueList;
    private String outputTemplate;
    private String pageNumberFormat;
    private String printerName;
    private int pageWidth;
    private boolean duplex;
    private boolean landscape;
    private String derivedName;
    private String savePath;
    private String exportPath;
    private String templatePath;
    private String saveDirectory;
    private String exportDirectory;
    private String templateDirectory;
    /**
     * Bitmask of which optional settings were given: 0x1 save path, 0x2 export path, 0x4 offset X,
     * 0x8 offset Y, 0x10 template path, 0x20 category text, 0x40 watermark, 0x80 footnote. Those
     * setters only OR bits in; setFlags replaces the whole mask.
     */
    private int flags;
    private boolean autoSave;
    private int jpegQuality;
    private boolean printHeaders;
    private boolean printFooters;
    private boolean replaceParams;
    private String startTime;
    private String endTime;
    private String includeFilter = "";
    private String excludeFilter = "";
    private String searchText = "";
    private boolean showPageNumbers;
    private String description;
    /**
     * Bit 0x1 is set when the category text mentions "band" and 0x2 when it mentions "report";
     * getCategoryText turns the bits back into text.
     */
    private int categoryFlags;
    private boolean showBorders;
    private String watermark;
    private String footnote;
    private boolean archived;
    private boolean approved;
    /**
     * Positional parameter values that mergeParameters pairs by index with the names of a given
     * list; while this is null, mergeParameters does nothing.
     */
    private ObjectList excludedValues;
    /**
     * setYear keeps a year only when it equals one of these entries; getYear's fallback 2007 is
     * the last of them.
     */
    public static final int[] validYears = {2003, 2005, 2007};

    // values read by SettingsApplier (the setters of the others store into the members above
    // that the report loader reads, e.g. connection.headerreportname into the save path)
    /** compressedform */
    private boolean compressedForm;
    /** connection.2dbarcodeurl */
    private String barcode2DUrl = "";
    /** connection.autopageque */
    private boolean autoPageQue;
    /** connection.clientdmtype */
    private String clientDmType = "";
    /** connection.clientformcacheversion */
    private int clientFormCacheVersion;
    /** connection.enableclientformcache */
    private boolean enableClientFormCache;
    /** connection.extraparam */
    private String extraParam = "";
    /** connection.fetchtype */
    private String fetchType = "";
    /** connection.memorypercent */
    private int memoryPercent;
    /** connection.pageque */
    private String pageQue = "";
    /** connection.pagequebundle */
    private String pageQueBundle = "";
    /** connection.serverdmtype */
    private String serverDmType = "";
    /** connection.timezone */
    private String timeZone = "";
    /** connection.useWinHttp */
    private boolean useWinHttp;
    /** connection.useencryptedreturnvalue */
    private boolean useEncryptedReturnValue;
    /** connection.usesecurity */
    private boolean useSecurity;
    /** connection.verify_ssl_certificate */
    private boolean verifySslCertificate;
    /** connection.verifyclientformcache */
    private boolean verifyClientFormCache;
    /** dataFromServer */
    private boolean dataFromServer;
    /** formFromServer */
    private boolean formFromServer;
    /** openfile: the saved document (.ozd/.ozp) to open, read as document path and report URL */
    private String openFile = "";
    /** presavedata */
    private boolean preSaveData;
    /** presavedata */
    private String displayName = "";
    /** protocol */
    private int protocol;
    /** refreshperiod */
    private String refreshPeriod = "";
    /** repository_agent.local.root_path */
    private String localRootPath = "";
    /** repository_agent.ozp.file_path */
    private String ozpFilePath = "";
    /** repository_agent.pass_encrypted */
    private String encryptedPassword = "";
    /** repository_agent.server_baseline_datetime */
    private String memoData = "";
    /** repository_agent.server_baseline_datetime */
    private String eFormData = "";
    /** repository_agent.server_baseline_datetime */
    private String eFormDataFile = "";
    /** repository_agent.try_license_count_check */
    private boolean tryLicenseCountCheck;
    /** repository_agent.type */
    private String repositoryAgentType = "";
    /** repository_agent.user_encrypted */
    private String encryptedUser = "";
    /** repository_agent.webserver.root_path */
    private String webServerRootPath = "";
    /** viewer.namespace */
    private String viewerNamespace = "";


    /**
     * Sets the members initDefaults does not reset (value list, replaceParams, autoSave and
     * jpegQuality 90) and then runs initDefaults for all the rest.
     */
    public ReportSettings(ViewerContext ctx) {
        super(ctx);
        this.valueList = new ObjectList(String.class);
        this.replaceParams = true;
        this.autoSave = false;
        this.jpegQuality = 90;
        this.initDefaults();
    }
    
    private void initDefaults() {
        this.cached = false;
        this.loaded = false;
        this.dirty = false;
        this.enabled = false;
        this.visible = false;
        this.locked = false;
        this.readOnly = false;
        this.normalizePaths = true;
        this.expanded = true;
        this.paused = false;
        this.busy = false;
        this.path = "";
        this.fileName = "";
        this.folder = "";
        this.rawPath = "";
        this.startTime = "";
        this.description = "";
        this.encodedPath = "";
        this.derivedName = "";
        // setUser ignores empty text, so "guest" remains until a nonempty user is given; owner2
        // has no such guard in setOwner.
        this.user = "guest";
        this.owner2 = "guest";
        this.host = "";
        this.url = "";
        this.label = "";
        this.reportName = "";
        this.maxRows = -1;
        // With no port ever given, buildKey yields the host followed by ":-1".
        this.port = -1;
        this.minute = 0;
        this.second = 0;
        this.hour = 0;
        this.year = -1;
        // The counter is incremented before it is read, so the names below use the new value: if
        // it was 4, every name starts with the text of 5 and the five differ only in their .~ozza
        // to .~ozze suffix.
        SessionState.current().reportCounter++;
        this.revision = 0;
        // temporary file names are derived from the session-wide report counter
        final String stringOf = OZ.toStringOf(Integer.valueOf(SessionState.current().reportCounter));
        this.tempFileA = stringOf + ".~ozza";
        this.tempFileB = stringOf + ".~ozzb";
        this.tempFileC = stringOf + ".~ozzc";
        this.tempFileD = stringOf + ".~ozzd";
        this.tempFileE = stringOf + ".~ozze";
        this.buffer = null;
        this.bufferOffset = 0;
        this.parameters = null;
        this.filters = null;
        this.sortKeys = null;
        this.notes = "";
        this.sortBy = "";
        this.offsetY = (this.offsetX = 0);
        // These three defaults equal what setRunMode("batch"), setCacheMode("memory") and
        // setStorageFlag("memory") store.
        this.runMode = 17;
        this.cacheMode = 2;
        this.storageFlag = 32;
        this.basePath = "/";
        this.shapes = null;
        this.sealed = false;
        this.storageType = "memory";
        this.encodedTitle = "";
        this.copies = 0;
        this.keepAll = false;
        this.headerRight = (this.headerCenter = (this.headerLeft = ""));
        this.footerRight = (this.footerCenter = (this.footerLeft = ""));
        this.paperSize = "";
        this.footerExtra = "";
        this.reportAlias = "";
        this.outputTemplate = "";
        this.pageNumberFormat = "";
        this.duplex = (this.landscape = false);
        this.pageWidth = 0;
        this.printerName = "";
        this.exportPath = "";
        this.savePath = "";
        this.templatePath = "";
        this.templateDirectory = "";
        this.exportDirectory = "";
        this.saveDirectory = "";
        this.excludedValues = null;
        this.flags = 0;
        this.printFooters = (this.printHeaders = false);
        this.endTime = "";
        this.includeFilter = "";
        this.excludeFilter = "";
        this.searchText = "";
        this.showPageNumbers = false;
        this.categoryFlags = 0;
        this.showBorders = false;
        this.watermark = "";
        this.footnote = "";
        this.archived = false;
        this.approved = false;
    }
    
    public void setDirty(final boolean b) {
        this.dirty = b;
    }
    
    public boolean isDirty() {
        return this.dirty;
    }
    
    /**
     * Empty text is ignored, so the current user, "guest" by default, is kept; the argument must
     * be non-null because isEmpty is called on it. setUserName and setUserId route here.
     */
    public void setUser(final String s) {
        if (s.isEmpty()) {
            return;
        }
        this.user = s;
    }
    
    public String getUser() {
        return this.user;
    }

    /** the user name kept with the document state (the same value as getUser) */
    public String getUserName() { return getUser(); }
    public void setUserName(final String s) { setUser(s); }
    
    /**
     * Stores any value, empty included; setPassword and getPassword route through this member.
     */
    public void setOwner(final String owner) {
        this.owner2 = owner;
    }
    
    public String getOwner2() {
        return this.owner2;
    }
    
    public void setLocked(final boolean locked) {
        this.locked = locked;
    }
    
    public boolean isLocked() {
        return this.locked;
    }
    
    public void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
    }
    
    public boolean isReadOnly() {
        return this.readOnly;
    }
    
    /**
     * Empty text is ignored, so clearHost is the way to blank the host. buildKey prefers a
     * nonempty host over the URL.
     */
    public void setHost(final String host) {
        if (host.isEmpty()) {
            return;
        }
        this.host = host;
    }
    
    public void clearHost() {
        this.host = "";
    }
    
    public String getHost() {
        return this.host;
    }
    
    /**
     * Empty text is ignored, as in setHost; buildKey uses the URL only while the host is empty.
     */
    public void setUrl(final String url) {
        if (url.isEmpty()) {
            return;
        }
        this.url = url;
    }
    
    public void clearUrl() {
        this.url = "";
    }
    
    public String getUrl() {
        return this.url;
    }
    
    /**
     * Zero is ignored, so only clearPort stores 0; negative ports pass through unchanged.
     */
    public void setPort(final int port) {
        if (port == 0) {
            return;
        }
        this.port = port;
    }
    
    public void clearPort() {
        this.port = 0;
    }
    
    public int getPort() {
        return this.port;
    }
    
    /**
     * Splits a file path into folder and name after turning backslashes into '/'. For C:\rep\a.ozr
     * the converted text is C:/rep/a.ozr, the last '/' is at index 6, fileName becomes "a.ozr" and
     * folder "/C:/rep". Empty input is ignored; setUseScheduledData routes here.
     */
    public void setFilePath(final String s) {
        if (s.isEmpty()) {
            return;
        }
        final String rawPath = s;
        this.rawPath = rawPath;
        final String replaceCharsIn = OZ.replaceCharsIn(rawPath, '\\', '/');
        // 47 is '/'. When it sits at index 0, as in "/a.ozr", only the name is stored; in that
        // case and when no '/' exists at all, folder keeps whatever it held before.
        final int lastIndexOf = replaceCharsIn.lastIndexOf(47);
        if (lastIndexOf > -1) {
            this.fileName = replaceCharsIn.substring(lastIndexOf + 1);
            if (lastIndexOf == 0) {
                return;
            }
            this.folder = replaceCharsIn.substring(0, lastIndexOf);
            // A folder that is not rooted gets a leading '/', so every folder this method stores
            // starts with '/'.
            if (this.folder.charAt(0) != '/') {
                this.folder = "/" + this.folder;
            }
        }
        else {
            this.fileName = replaceCharsIn;
        }
    }
    
    public String getRawPath() {
        return this.rawPath;
    }
    
    public String getFileName() {
        return this.fileName;
    }
    
    public String getFolder() {
        return this.folder;
    }
    
    /**
     * Blanks all three parts set by setFilePath, which cannot blank them itself because it ignores
     * empty input.
     */
    public void clearFilePath() {
        this.folder = "";
        this.fileName = "";
        this.rawPath = "";
    }
    
    /**
     * Keeps the argument unchanged in path and its resolved form in encodedPath; unlike
     * setPathWithDirectory it neither splits off a directory nor renames ".xml", and a later
     * setPathWithDirectory changes path but leaves encodedPath.
     */
    public void setPath(final String s) {
        this.encodedPath = RepositoryAgent.resolveRelativePath(s, DesktopUtil.getDirPath(false));
        this.path = s;
    }
    
    public String getEncodedPath() {
        return this.encodedPath;
    }
    
    public void setLabel(final String label) {
        this.label = label;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    /**
     * Stores the three parts as given, with no range check; getTotalSeconds combines them.
     */
    public void setTime(final int hour, final int minute, final int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
    
    /**
     * Reads parts split on ':': "12:30" sets hour 12 and minute 30 and leaves second untouched. An
     * empty part leaves its member unchanged, and a ReportableException from parseValidNumber is
     * not caught here, so parts before the bad one stay stored.
     */
    public void setTimeFromString(final String s) {
        final String[] parts = StringSplitter.split(":", s);
        final String s1 = parts[0];
        if (!s1.isEmpty()) {
            this.hour = NumberUtil.parseValidNumber(s1);
        }
        if (parts.length <= 1) {
            return;
        }
        final String s2 = parts[1];
        if (!s2.isEmpty()) {
            this.minute = NumberUtil.parseValidNumber(s2);
        }
        if (parts.length <= 2) {
            return;
        }
        final String s3 = parts[2];
        if (!s3.isEmpty()) {
            this.second = NumberUtil.parseValidNumber(s3);
        }
    }
    
    public int getHour() {
        return this.hour;
    }
    
    public int getMinute() {
        return this.minute;
    }
    
    public int getSecond() {
        return this.second;
    }
    
    public int getTotalSeconds() {
        // For 1:30:15 this gives 3600 + 1800 + 15 = 5415; with no range check, a minute value of
        // 75 simply adds 4500.
        return this.hour * 3600 + this.minute * 60 + this.second;
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }
    
    public boolean isVisible() {
        return this.visible;
    }
    
    public void setNormalizePaths(final boolean normalizePaths) {
        this.normalizePaths = normalizePaths;
    }
    
    public boolean isNormalizePaths() {
        return this.normalizePaths;
    }
    
    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }
    
    public boolean isExpanded() {
        return this.expanded;
    }
    
    /**
     * Both flags default to true, so this answers false until one of them is changed.
     */
    public boolean hasExpansionChanged() {
        return this.expanded != this.normalizePaths;
    }
    
    public void setYear(final int year) {
        // Unlisted years such as 2004 are stored as -1, so getYear then answers 2007.
        this.year = (this.isValidYear(year) ? year : -1);
    }
    
    private boolean isValidYear(final int n) {
        for (int i = 0; i < ReportSettings.validYears.length;) {
            if (ReportSettings.validYears[i] == n) {
                return true;
            }
            ++i;
        }
        return false;
    }
    
    public int getYear() {
        // Any positive stored year is returned; the -1 marker, set by default or by a rejected
        // year, maps to 2007. copyTo reads through this getter, so the copy of an unset year
        // stores 2007.
        if (this.year > 0) {
            return this.year;
        }
        return 2007;
    }
    
    public void setReportName(final String s) {
        this.setReportName(s, false);
    }
    
    /**
     * Stores the name and passes it to setPathWithDirectory, so path and basePath follow it. An
     * empty name still clears reportName but leaves path untouched, because setPathWithDirectory
     * ignores empty text; the one-argument form calls this one.
     */
    public void setReportName(final String reportName, final boolean b) {
        this.reportName = reportName;
        // the report name is the template path the report loader reads (getPath)
        this.setPathWithDirectory(reportName);
    }
    
    public void setDerivedName(final String derivedName) {
        this.derivedName = derivedName;
    }
    
    /**
     * Picks the first nonempty of reportName, derivedName, or a name taken from encodedPath or
     * else path; with neither path it answers "REPORT " plus the current session counter. For
     * "/reports/sales.ozd", where lastSeparator points at the last '/', it strips the directory
     * and the four-character extension to give "sales".
     */
    public String getDisplayName() {
        if (!this.reportName.isEmpty()) {
            return this.reportName;
        }
        if (!this.derivedName.isEmpty()) {
            return this.derivedName;
        }
        final String s5 = "";
        String s2;
        if (!this.encodedPath.isEmpty()) {
            s2 = this.encodedPath;
        }
        else {
            s2 = this.path;
        }
        if (s2.isEmpty()) {
            return "REPORT " + SessionState.current().reportCounter;
        }
        // A separator index of 0 keeps the whole text, so only a separator after the first
        // character splits the name off.
        final int c = ConsoleUtil.lastSeparator(s2);
        String substring;
        if (c != 0) {
            substring = s2.substring(c + 1);
        }
        else {
            substring = s2;
        }
        // 46 is '.'; only the text from the last dot on is compared, so "a.ozd.bak" keeps its full
        // name while "a.xml" becomes "a".
        final int lastIndexOf = substring.lastIndexOf(46);
        if (lastIndexOf != -1) {
            final String substring2 = substring.substring(lastIndexOf);
            if (substring2.equals(".xml") || substring2.equals(".ozd")) {
                substring = substring.substring(0, substring.length() - 4);
            }
        }
        // The computed name is cached in derivedName, so later calls return it even after the
        // paths change, until setDerivedName replaces it.
        return this.derivedName = substring;
    }
    
    public String getReportName() {
        return this.reportName;
    }
    
    public void setBusy(final boolean busy) {
        this.busy = busy;
    }
    
    public boolean isBusy() {
        return this.busy;
    }
    
    public String getTempFileA() {
        return this.tempFileA;
    }
    
    public String getTempFileB() {
        return this.tempFileB;
    }
    
    public String getTempFileC() {
        return this.tempFileC;
    }
    
    public String getTempFileD() {
        return this.tempFileD;
    }
    
    public void setRevision(final int revision) {
        this.revision = revision;
    }
    
    public int getRevision() {
        return this.revision;
    }
    
    public void setCached(final boolean cached) {
        this.cached = cached;
    }
    
    public boolean isCached() {
        return this.cached;
    }
    
    public void setMaxRows(final int maxRows) {
        this.maxRows = maxRows;
    }
    
    public int getMaxRows() {
        return this.maxRows;
    }
    
    public void setPaused(final boolean paused) {
        this.paused = paused;
    }
    
    public boolean isPaused() {
        return this.paused;
    }
    
    public void setLoaded(final boolean loaded) {
        this.loaded = loaded;
    }
    
    public boolean isLoaded() {
        return this.loaded;
    }
    
    /**
     * Builds a file name from path: the part after the last separator (the whole text when the
     * index is 0), with ';' mapped to '_' by OZ.replaceChar and ".ozr" appended when no dot
     * remains. "sales" gives "sales.ozr", while "sales.ozr" comes back as it is.
     */
    public String getOutputFileName() {
        final int c = ConsoleUtil.lastSeparator(this.path);
        String path2;
        if (c != 0) {
            path2 = this.path.substring(c + 1);
        }
        else {
            path2 = this.path;
        }
        final String replaceCharsIn = OZ.replaceChar(path2, ';', '_');
        if (replaceCharsIn.lastIndexOf(46) == -1) {
            return replaceCharsIn + ".ozr";
        }
        return replaceCharsIn;
    }
    
    public String getPath() {
        return this.path;
    }
    
    /**
     * Splits a report path into basePath and a file name kept in path: reports\sales.xml becomes
     * reports/sales.xml, then basePath "/reports" and path "sales.ozr". Empty input is ignored;
     * with normalizePaths off the text is stored as given, with no splitting or renaming.
     */
    public void setPathWithDirectory(final String path) {
        if (path.isEmpty()) {
            return;
        }
        if (!this.normalizePaths) {
            this.path = path;
            return;
        }
        this.path = path;
        // The doubled backslash is replaced first, so a pair of backslashes yields one '/' rather
        // than two.
        this.path = this.path.replace("\\\\", "/");
        this.path = this.path.replace('\\', '/');
        // The slash index is taken from the converted path, so backslash separators split too.
        final int lastIndexOf = this.path.lastIndexOf(47);
        if (lastIndexOf > -1) {
            // For "/a.xml" the '/' is at index 0: path becomes "a.ozr" and basePath keeps its
            // earlier value, "/" by default.
            if (lastIndexOf > 0) {
                this.basePath = this.path.substring(0, lastIndexOf);
            }
            this.path = this.path.substring(lastIndexOf + 1);
            if (this.basePath.charAt(0) != '/' && this.basePath.indexOf("http://") == -1) {
                this.basePath = "/" + this.basePath;
            }
        }
        else {
            this.path = path;
        }
        // The ".xml" text is replaced with ".ozr" through OZ.replaceText, so readers of path see
        // the ".ozr" name.
        if (this.path.indexOf(".xml") != -1) {
            this.path = OZ.replaceText(this.path, ".xml", ".ozr");
        }
    }
    
    /**
     * Restores the values initDefaults gives path and basePath.
     */
    public void clearPath() {
        this.path = "";
        this.basePath = "/";
    }
    
    public ParamList getParameters() {
        return this.parameters;
    }
    
    public ParamList getFilters() {
        return this.filters;
    }
    
    public void setParameters(final ParamList parameters) {
        this.parameters = parameters;
    }
    
    public void setFilters(final ParamList filters) {
        this.filters = filters;
    }
    
    public void setSortKeys(final ParamList sortKeys) {
        this.sortKeys = sortKeys;
    }
    
    public ParamList getSortKeys() {
        return this.sortKeys;
    }
    
    public String getKey() {
        return this.buildKey();
    }
    
    /**
     * Identifies the connection: "host:port" when a host is set, otherwise the URL, otherwise "".
     * Host "srv" with port 8080 gives "srv:8080"; with no port given it gives "srv:-1".
     */
    private String buildKey() {
        String s;
        if (!this.host.isEmpty()) {
            s = this.host + ":" + this.port;
        }
        else {
            if (this.url.isEmpty()) {
                return "";
            }
            s = this.url;
        }
        return s;
    }
    
    /**
     * Case-insensitive match through OZ.compareIgnoreCase; any other text leaves runMode as it
     * was. setFetchType routes here.
     */
    public void setRunMode(final String s) {
        if (OZ.compareIgnoreCase(s, "batch") == 0) {
            this.runMode = 17;
            return;
        }
        if (OZ.compareIgnoreCase(s, "concurrent") == 0) {
            this.runMode = 16;
        }
    }
    
    /**
     * Same matching rules as setRunMode, and unknown text keeps the current mode; setClientDmType
     * routes here.
     */
    public void setCacheMode(final String s) {
        if (OZ.compareIgnoreCase(s, "normal") == 0) {
            this.cacheMode = 1;
            return;
        }
        if (OZ.compareIgnoreCase(s, "file") == 0) {
            this.cacheMode = 3;
            return;
        }
        if (OZ.compareIgnoreCase(s, "memory") == 0) {
            this.cacheMode = 2;
        }
    }
    
    /**
     * Unknown text keeps the current flag; setServerDmType routes here.
     */
    public void setStorageFlag(final String s) {
        if (OZ.compareIgnoreCase(s, "file") == 0) {
            this.storageFlag = 33;
            return;
        }
        if (OZ.compareIgnoreCase(s, "memory") == 0) {
            this.storageFlag = 32;
        }
    }
    
    public int getRunMode() {
        return this.runMode;
    }
    
    public int getCacheMode() {
        return this.cacheMode;
    }
    
    public int getStorageFlag() {
        return this.storageFlag;
    }
    
    /**
     * Parses a horizontal offset: "12" stores 12 and sets bit 0x4 in flags. Empty text is ignored;
     * text that parseValidNumber rejects is reported through ErrorReporter with the translated
     * message codes, and then neither the offset nor the flag changes.
     */
    public void setOffsetX(final String s) {
        if (s.isEmpty()) {
            return;
        }
        int validNumber = 0;
        try {
            validNumber = NumberUtil.parseValidNumber(s);
        }
        catch (ReportableException ex) {
            ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010019, ErrorReporter.translate("61139"), ErrorReporter.describe(ex));
            return;
        }
        // The bit is set only after a successful parse, so flags records that an offset was given
        // even when its value is 0.
        this.flags |= 0x4;
        this.offsetX = validNumber;
    }
    
    public int getOffsetX() {
        return this.offsetX;
    }
    
    /**
     * Same handling as setOffsetX, recording bit 0x8 instead.
     */
    public void setOffsetY(final String s) {
        if (s.isEmpty()) {
            return;
        }
        int validNumber = 0;
        try {
            validNumber = NumberUtil.parseValidNumber(s);
        }
        catch (ReportableException ex) {
            ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010019, ErrorReporter.translate("61139"), ErrorReporter.describe(ex));
            return;
        }
        this.flags |= 0x8;
        this.offsetY = validNumber;
    }
    
    public int getOffsetY() {
        return this.offsetY;
    }
    
    public void validateNonEmpty(final String s) {
        if (s.isEmpty()) {}
    }
    
    /**
     * Empty text is ignored; unlike setPathWithDirectory, the value is stored verbatim with no
     * leading '/' added.
     */
    public void setBasePath(final String s) {
        if (s.isEmpty()) {
            return;
        }
        this.basePath = s;
    }
    
    public String getBasePath() {
        return this.basePath;
    }
    
    public void setShapes(final StringMap shapes) {
        this.shapes = shapes;
    }
    
    /** names of the form fields (input shapes) whose values the report holds */
    public app.core.ObjectList getFieldNames() {
        // A fresh list on each call, empty while no shapes are set; its order follows the map's
        // key set iteration.
        app.core.ObjectList names = new app.core.ObjectList(String.class);
        if (shapes != null)
            for (Object key : shapes.keySet())
                names.add(key);
        return names;
    }

    /** the form field of that name with its value ("" when none) */
    public oz.datamodule.NameValue getField(String name) {
        // A new NameValue is built on each call, so changing it does not change the stored shapes.
        oz.datamodule.NameValue field = new oz.datamodule.NameValue();
        field.name = name;
        Object value = shapes == null ? null : shapes.get(name);
        field.value = value == null ? "" : String.valueOf(value);
        return field;
    }

    public StringMap getShapes() {
        return this.shapes;
    }
    
    /**
     * Appends values split on ';' by default; a leading bracket pair names another separator, so
     * "[|]a|b" adds "a" and "b". Text that starts with "data:;base64," and holds it nowhere else
     * is added whole, since its ';' would otherwise split it. setOpenPageFiles routes here.
     */
    public void setValues(String substring) {
        String s = ";";
        final int indexOf = substring.indexOf("[");
        final int index = substring.indexOf("]");
        // a leading "[x]" overrides the default ';' separator
        if (indexOf == 0 && index > 0) {
            // The separator is the text between the brackets, and only the rest after ']' gets
            // split.
            s = substring.substring(1, index);
            substring = substring.substring(index + 1);
        }
        else if (substring.lastIndexOf("data:;base64,") == 0) {
            this.valueList.add(substring);
            return;
        }
        final String[] parts = StringSplitter.split(s, substring);
        for (int i = 0; i < parts.length; ++i) {
            this.valueList.add(parts[i]);
        }
    }
    
    /**
     * Appends every collected value to the given list and answers whether there were any; the
     * stored list is left as it is.
     */
    public boolean copyValuesTo(final ObjectList objectList) {
        if (this.valueList.isEmpty()) {
            return false;
        }
        objectList.addAll(this.valueList);
        return true;
    }
    
    public void setOutputTemplate(final String outputTemplate) {
        this.outputTemplate = outputTemplate;
    }
    
    public String getOutputTemplate() {
        return this.outputTemplate;
    }
    
    /**
     * Replaces this object's shapes with the non-null entries of the given map, each rebuilt as a
     * new DataBlock from getData() and getLength(). A null map leaves the current shapes alone,
     * and values that are not DataBlock raise ClassCastException. copyTo copies shapes through
     * this.
     */
    public void copyShapes(final StringMap shapes) {
        if (shapes == null) {
            return;
        }
        if (this.shapes != null) {
            this.clearShapes();
        }
        if (this.shapes == null) {
            this.shapes = new StringMap();
        }
        String substring = "";
        for (final String key : (Set<String>) shapes.keySet()) {
            final DataBlock dataBlock = (DataBlock) shapes.get(key);
            if (dataBlock == null) {
                continue;
            }
            final DataBlock dataBlock2 = new DataBlock(dataBlock.getData(), dataBlock.getLength());
            this.shapes.put(key, dataBlock2);
        }
    }
    
    /**
     * Ends with shapes null, so afterwards getShapes returns null and getFieldNames an empty list.
     */
    public void clearShapes() {
        if (this.shapes == null) {
            return;
        }
        String substring = "";
        final Set<String> keySet = (Set<String>) this.shapes.keySet();
        DataBlock dataBlock = null;
        for (final String s : keySet) {
            final DataBlock dataBlock2 = (DataBlock) this.shapes.get(s);
            if (dataBlock2 != null) {
                dataBlock = null;
            }
        }
        this.shapes = null;
    }
    
    public void setSealed(final boolean sealed) {
        this.sealed = sealed;
    }
    
    public boolean isSealed() {
        return this.sealed;
    }
    
    public void setHeaderLeft(final String headerLeft) {
        this.headerLeft = headerLeft;
    }
    
    public String getHeaderLeft() {
        return this.headerLeft;
    }
    
    public void setHeaderCenter(final String headerCenter) {
        this.headerCenter = headerCenter;
    }
    
    public String getHeaderCenter() {
        return this.headerCenter;
    }
    
    public void setHeaderRight(final String headerRight) {
        this.headerRight = headerRight;
    }
    
    public String getHeaderRight() {
        return this.headerRight;
    }
    
    public void setFooterLeft(final String footerLeft) {
        this.footerLeft = footerLeft;
    }
    
    public String getFooterLeft() {
        return this.footerLeft;
    }
    
    public void setFooterCenter(final String footerCenter) {
        this.footerCenter = footerCenter;
    }
    
    public String getFooterCenter() {
        return this.footerCenter;
    }
    
    public void setFooterRight(final String footerRight) {
        this.footerRight = footerRight;
    }
    
    public String getFooterRight() {
        return this.footerRight;
    }
    
    public void setFooterExtra(final String footerExtra) {
        this.footerExtra = footerExtra;
    }
    
    public String getFooterExtra() {
        return this.footerExtra;
    }
    
    public void setStorageType(final String storageType) {
        this.storageType = storageType;
    }
    
    public String getStorageType() {
        return this.storageType;
    }
    
    /**
     * Treats each line as one entry for parseKeyValues, replacing any existing parameters.
     */
    public void setTextLines(final String s) {
        this.parseKeyValues(s, "\n", true, "");
    }
    
    /**
     * Same as setTextLines with a caller-chosen separator.
     */
    public void setKeyValues(final String s, final String s2) {
        this.parseKeyValues(s, s2, true, "");
    }
    
    /**
     * Builds a new parameter list from entries joined by s2. The first entry holds the count after
     * its '=', and each following entry is "key=name=value": with s2 "&", "n=2&p=a=1&p=b=2" yields
     * a=1 and b=2. Existing parameters are then merged as the branches below decide, and the
     * result replaces the parameters.
     */
    public void parseKeyValues(final String s, final String s2, final boolean replaceParams, final String s3) {
        // Stored so isReplaceParams and copyTo reflect the mode of the last parse.
        this.replaceParams = replaceParams;
        String[] array;
        int intLenient;
        String s5;
        final String s4 = s5 = OZ.trimStart(s);
        // the first entry holds the number of following "key=value" entries
        if (!OZ.isNullOrEmpty(s5)) {
            array = StringSplitter.split(s2, s4);
            final String s6 = array[0];
            // OZ.parseIntLenient reads the count; a count larger than the entries present pads the
            // list with empty name/value pairs, while entries past the count are ignored.
            intLenient = OZ.parseIntLenient(s6.substring(s6.indexOf("=") + 1));
        }
        else {
            intLenient = 0;
            array = new String[0];
        }
        final ParamList list = new ParamList();
        for (int i = 0; i < intLenient; ++i) {
            if (i > array.length - 2) {
                list.addEntry("", "");
            }
            else {
                final String s7 = array[i + 1];
                // Everything up to the first '=' is dropped and the rest splits at its next '=';
                // with no further '=' the value is the whole remainder.
                final String substring = s7.substring(s7.indexOf("=") + 1);
                final int index = substring.indexOf("=");
                list.addEntry(OZ.safeSubstring(substring, 0, index), substring.substring(index + 1));
            }
        }
        final ParamList parameters = this.getParameters();
        // Old values win here: updateEntry overwrites a parsed entry of the same name, and old
        // names that were not parsed are added to the new list.
        if (parameters != null && !replaceParams) {
            for (int j = 0; j < parameters.size(); ++j) {
                if (!list.updateEntry(parameters.getEntry(j).name, parameters.getEntry(j).value)) {
                    list.addEntry(parameters.getEntry(j).name, parameters.getEntry(j).value);
                }
            }
        }
        else if (parameters != null && !OZ.isNullOrEmptyText(s3)) {
            // Only reached with replaceParams true: each trimmed name in the comma list s3 is
            // looked up in the old parameters and, when found, overrides or is added to the new
            // list, so "a, b" keeps the old a and b.
            final String[] names = StringSplitter.split(",", s3);
            if (names.length > 0) {
                for (int k = 0; k < names.length; ++k) {
                    final String s8 = names[k];
                    if (!OZ.isNullOrEmptyText(s8)) {
                        final String s9 = OZ.trim2(s8);
                        if (!OZ.isNullOrEmptyText(s9)) {
                            final StringRef ref = new StringRef("");
                            if (parameters.lookup(s9, ref) && !list.updateEntry(s9, (String) ref.value)) {
                                list.addEntry(s9, (String) ref.value);
                            }
                        }
                    }
                }
            }
        }
        this.setParameters(list);
    }
    
    /**
     * Resolved the same way setPath resolves encodedPath; setOpenPageFile routes here.
     */
    public void setEncodedTitle(final String s) {
        this.encodedTitle = RepositoryAgent.resolveRelativePath(s, DesktopUtil.getDirPath(false));
    }
    
    public String getEncodedTitle() {
        return this.encodedTitle;
    }
    
    public void setCopies(final int copies) {
        this.copies = copies;
    }
    
    public void setKeepAll(final boolean keepAll) {
        this.keepAll = keepAll;
    }
    
    public int getCopies() {
        return this.copies;
    }
    
    public void setPaperSize(final String paperSize) {
        this.paperSize = paperSize;
    }
    
    public String getPaperSize() {
        return this.paperSize;
    }
    
    public String getReportAlias() {
        return this.reportAlias;
    }
    
    public void setReportAlias(final String reportAlias) {
        this.reportAlias = reportAlias;
    }
    
    public void setPageNumberFormat(final String pageNumberFormat) {
        this.pageNumberFormat = pageNumberFormat;
    }
    
    public String getPageNumberFormat() {
        return this.pageNumberFormat;
    }
    
    public void setPrinterName(final String printerName) {
        this.printerName = printerName;
    }
    
    public String getPrinterName() {
        return this.printerName;
    }
    
    public void setPageWidth(final int pageWidth) {
        this.pageWidth = pageWidth;
    }
    
    public int getPageWidth() {
        return this.pageWidth;
    }
    
    public void setDuplex(final boolean duplex) {
        this.duplex = duplex;
    }
    
    public boolean isDuplex() {
        return this.duplex;
    }
    
    public void setLandscape(final boolean landscape) {
        this.landscape = landscape;
    }
    
    public void clearValues() {
        this.valueList.clear();
    }
    
    public void setSavePath(final String s) {
        this.setSavePath(s, false);
    }
    
    /**
     * Splits a save path on '/' into savePath and saveDirectory and renames ".xml" to ".ozr":
     * "out/r.xml" gives "r.ozr" and "/out". Empty text is ignored unless b is true, in which case
     * savePath becomes "". Bit 0x1 is set before the normalizePaths check, so it is recorded even
     * when the text is stored unsplit.
     */
    public void setSavePath(final String savePath, final boolean b) {
        if (savePath.isEmpty() && !b) {
            return;
        }
        this.flags |= 0x1;
        if (!this.normalizePaths) {
            this.savePath = savePath;
            return;
        }
        // Only '/' splits here; backslashes are not converted as they are in setPathWithDirectory.
        // A '/' at index 0 stores the name and keeps the previous directory.
        final int lastIndexOf = savePath.lastIndexOf(47);
        if (lastIndexOf > -1) {
            this.savePath = OZ.substringFrom(savePath, lastIndexOf + 1);
            if (lastIndexOf == 0) {
                return;
            }
            this.saveDirectory = OZ.safeSubstring(savePath, 0, lastIndexOf);
            if (this.saveDirectory.charAt(0) != '/' && this.saveDirectory.indexOf("http://") == -1) {
                this.saveDirectory = "/" + this.saveDirectory;
            }
        }
        else {
            this.savePath = savePath;
        }
        if (this.savePath.indexOf(".xml") != -1) {
            this.savePath = OZ.replaceText(this.savePath, ".xml", ".ozr");
        }
    }
    
    /**
     * The save name after the last separator, with ".ozr" added when it has no dot: "report" gives
     * "report.ozr".
     */
    public String getSaveFileName() {
        final int c = ConsoleUtil.lastSeparator(this.savePath);
        String substringFrom;
        if (c != 0) {
            substringFrom = OZ.substringFrom(this.savePath, c + 1);
        }
        else {
            substringFrom = this.savePath;
        }
        if (substringFrom.lastIndexOf(46) == -1) {
            substringFrom += ".ozr";
        }
        return substringFrom;
    }
    
    public String getSavePath() {
        return this.savePath;
    }
    
    public String getSaveDirectory() {
        return this.saveDirectory;
    }
    
    public void setExportPath(final String s) {
        this.setExportPath(s, false);
    }
    
    /**
     * Same rules as setSavePath, applied to exportPath and exportDirectory and recording bit 0x2;
     * setFooterReportName routes here.
     */
    public void setExportPath(final String exportPath, final boolean b) {
        if (exportPath.isEmpty() && !b) {
            return;
        }
        this.flags |= 0x2;
        if (!this.normalizePaths) {
            this.exportPath = exportPath;
            return;
        }
        final int lastIndexOf = exportPath.lastIndexOf(47);
        if (lastIndexOf > -1) {
            this.exportPath = OZ.substringFrom(exportPath, lastIndexOf + 1);
            if (lastIndexOf == 0) {
                return;
            }
            this.exportDirectory = OZ.safeSubstring(exportPath, 0, lastIndexOf);
            if (this.exportDirectory.charAt(0) != '/' && this.exportDirectory.indexOf("http://") == -1) {
                this.exportDirectory = "/" + this.exportDirectory;
            }
        }
        else {
            this.exportPath = exportPath;
        }
        if (this.exportPath.indexOf(".xml") != -1) {
            this.exportPath = OZ.replaceText(this.exportPath, ".xml", ".ozr");
        }
    }
    
    /**
     * Same derivation as getSaveFileName, applied to exportPath.
     */
    public String getExportFileName() {
        final int c = ConsoleUtil.lastSeparator(this.exportPath);
        String substringFrom;
        if (c != 0) {
            substringFrom = OZ.substringFrom(this.exportPath, c + 1);
        }
        else {
            substringFrom = this.exportPath;
        }
        if (substringFrom.lastIndexOf(46) == -1) {
            substringFrom += ".ozr";
        }
        return substringFrom;
    }
    
    public String getExportPath() {
        return this.exportPath;
    }
    
    public String getExportDirectory() {
        return this.exportDirectory;
    }
    
    public void setTemplatePath(final String s) {
        this.setTemplatePath(s, false);
    }
    
    /**
     * Same rules as setSavePath, applied to templatePath and templateDirectory and recording bit
     * 0x10; setAlternativeReportName routes here.
     */
    public void setTemplatePath(final String templatePath, final boolean b) {
        if (templatePath.isEmpty() && !b) {
            return;
        }
        this.flags |= 0x10;
        if (!this.normalizePaths) {
            this.templatePath = templatePath;
            return;
        }
        final int lastIndexOf = templatePath.lastIndexOf(47);
        if (lastIndexOf > -1) {
            this.templatePath = OZ.substringFrom(templatePath, lastIndexOf + 1);
            if (lastIndexOf == 0) {
                return;
            }
            this.templateDirectory = OZ.safeSubstring(templatePath, 0, lastIndexOf);
            if (this.templateDirectory.charAt(0) != '/' && this.templateDirectory.indexOf("http://") == -1) {
                this.templateDirectory = "/" + this.templateDirectory;
            }
        }
        else {
            this.templatePath = templatePath;
        }
        if (this.templatePath.indexOf(".xml") != -1) {
            this.templatePath = OZ.replaceText(this.templatePath, ".xml", ".ozr");
        }
    }
    
    /**
     * Same derivation as getSaveFileName, applied to templatePath.
     */
    public String getTemplateFileName() {
        final int c = ConsoleUtil.lastSeparator(this.templatePath);
        String substringFrom;
        if (c != 0) {
            substringFrom = OZ.substringFrom(this.templatePath, c + 1);
        }
        else {
            substringFrom = this.templatePath;
        }
        if (substringFrom.lastIndexOf(46) == -1) {
            substringFrom += ".ozr";
        }
        return substringFrom;
    }
    
    public String getTemplatePath() {
        return this.templatePath;
    }
    
    public String getTemplateDirectory() {
        return this.templateDirectory;
    }
    
    public int getFlags() {
        return this.flags;
    }
    
    /**
     * Replaces the whole mask, dropping any bits the path, offset, category, watermark and
     * footnote setters recorded.
     */
    public void setFlags(final int flags) {
        this.flags = flags;
    }
    
    public void setAutoSave(final boolean autoSave) {
        this.autoSave = autoSave;
    }
    
    public boolean isAutoSave() {
        return this.autoSave;
    }
    
    public void setJpegQuality(final int jpegQuality) {
        this.jpegQuality = jpegQuality;
    }
    
    public int getJpegQuality() {
        return this.jpegQuality;
    }
    
    public void setPrintHeaders(final boolean printHeaders) {
        this.printHeaders = printHeaders;
    }
    
    public boolean isPrintHeaders() {
        return this.printHeaders;
    }
    
    public void setPrintFooters(final boolean printFooters) {
        this.printFooters = printFooters;
    }
    
    public boolean isPrintFooters() {
        return this.printFooters;
    }
    
    /**
     * Does nothing until parameters exist; otherwise hands the list to the stored ParamList's
     * translateNames.
     */
    public void addParameters(final ParamList list) {
        if (this.parameters == null) {
            return;
        }
        this.parameters.translateNames(list);
    }
    
    /**
     * A failed check is reported through ErrorReporter with the translated message codes and
     * leaves startTime unchanged; empty text passes every check and sets startTime to "".
     * setServerBaselineDatetime routes here.
     */
    public void setStartTime(final String s) {
        final String s2 = s;
        boolean b = true;
        String s3 = "";
        String s4 = "";
        // accepts "yyyy-MM-dd[ HH[:mm[:ss]]]" and pads the missing time parts
        try {
            if (!s2.isEmpty()) {
                OZ.trim2(s);
                final int length = s2.length();
                // The length is taken from the text as given, so any other length, including one
                // caused by surrounding spaces, fails at once.
                if (length != 10 && length != 13 && length != 16 && length != 19) {
                    b = false;
                }
                else {
                    // Checks run from the longest part down, each gated by b, so the first bad
                    // separator skips the rest; the parsed numbers only serve as checks and are
                    // discarded.
                    if (length > 16) {
                        if (s2.charAt(16) != ':') {
                            b = false;
                        }
                        else {
                            NumberUtil.parseValidNumber(s2.substring(17, 19));
                        }
                    }
                    if (b && length > 13) {
                        if (s2.charAt(13) != ':') {
                            b = false;
                        }
                        else {
                            NumberUtil.parseValidNumber(s2.substring(14, 16));
                            // Each pad completes the text to 19 characters: a 16-character value
                            // gets ":00", a 13-character one ":00:00" and a 10-character one "
                            // 00:00:00".
                            if (length == 16) {
                                s4 = ":00";
                            }
                        }
                    }
                    if (b && length > 10) {
                        if (s2.charAt(10) != ' ') {
                            b = false;
                        }
                        else {
                            NumberUtil.parseValidNumber(s2.substring(11, 13));
                            if (length == 13) {
                                s4 = ":00:00";
                            }
                        }
                    }
                    if (b && length > 9) {
                        // The date needs '-' at indexes 4 and 7; year, month and day are parsed as
                        // numbers, and this method makes no month or day range check.
                        if (s2.charAt(4) == '-' && s2.charAt(7) == '-') {
                            NumberUtil.parseValidNumber(s2.substring(0, 4));
                            NumberUtil.parseValidNumber(s2.substring(5, 7));
                            NumberUtil.parseValidNumber(s2.substring(8, 10));
                            if (length == 10) {
                                s4 = " 00:00:00";
                            }
                        }
                        else {
                            b = false;
                        }
                    }
                }
            }
        }
        catch (ReportableException ex) {
            // A number that parseValidNumber rejects ends on the same failure path, with the
            // exception's description passed on to the report.
            b = false;
            s3 = ErrorReporter.describe(ex);
        }
        if (!b) {
            ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010019, ErrorReporter.translate("61183"), s3);
            return;
        }
        this.startTime = s2 + s4;
    }
    
    public String getStartTime() {
        return this.startTime;
    }
    
    public void setEndTime(final String endTime) {
        this.endTime = endTime;
    }
    
    public String getEndTime() {
        return this.endTime;
    }
    
    public String getIncludeFilter() {
        return this.includeFilter;
    }
    
    public void setIncludeFilter(final String includeFilter) {
        this.includeFilter = includeFilter;
    }
    
    public String getExcludeFilter() {
        return this.excludeFilter;
    }
    
    public void setExcludeFilter(final String excludeFilter) {
        this.excludeFilter = excludeFilter;
    }
    
    public String getSearchText() {
        return this.searchText;
    }
    
    public void setSearchText(final String searchText) {
        this.searchText = searchText;
    }
    
    public void setShowPageNumbers(final boolean showPageNumbers) {
        this.showPageNumbers = showPageNumbers;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(final String description) {
        this.description = description;
    }
    
    /**
     * Sets bit 0x20 in flags, then adds category bits by a case-insensitive substring match:
     * "Band,Report" adds 0x1 and 0x2 for 3. Bits are only ORed in, so earlier ones stay; empty
     * text first resets them to 0. setAlternativeReportOption routes here.
     */
    public void setCategoryText(final String s) {
        this.flags |= 0x20;
        if (OZ.isNullOrEmptyText(s)) {
            this.categoryFlags = 0;
        }
        final String lowerCase = s.toLowerCase();
        if (lowerCase.indexOf("band") != -1) {
            this.categoryFlags |= 0x1;
        }
        if (lowerCase.indexOf("report") != -1) {
            this.categoryFlags |= 0x2;
        }
    }
    
    public int getCategoryFlags() {
        return this.categoryFlags;
    }
    
    /**
     * Rebuilds comma-separated text from the bits: 3 gives "band,report", 2 gives "report" and 0
     * gives "".
     */
    public String getCategoryText() {
        String s = "";
        if ((this.categoryFlags >>> 0 & 0x1) == 0x1) {
            if (!OZ.isNullOrEmptyText(s)) {
                s += ",";
            }
            s += "band";
        }
        if ((this.categoryFlags >>> 1 & 0x1) == 0x1) {
            if (!OZ.isNullOrEmptyText(s)) {
                s += ",";
            }
            s += "report";
        }
        return s;
    }
    
    public void setShowBorders(final boolean showBorders) {
        this.showBorders = showBorders;
    }
    
    public boolean isShowBorders() {
        return this.showBorders;
    }
    
    /**
     * Also records bit 0x40 in flags; setAlternativeReportJson routes here.
     */
    public void setWatermark(final String watermark) {
        this.flags |= 0x40;
        this.watermark = watermark;
    }
    
    public String getWatermark() {
        return this.watermark;
    }
    
    /**
     * Also records bit 0x80 in flags; setAppendSubReportJson routes here.
     */
    public void setFootnote(final String footnote) {
        this.flags |= 0x80;
        this.footnote = footnote;
    }
    
    public String getFootnote() {
        return this.footnote;
    }
    
    public void setArchived(final boolean archived) {
        this.archived = archived;
    }
    
    public boolean isArchived() {
        return this.archived;
    }
    
    public boolean isApproved() {
        return this.approved;
    }
    
    public void setApproved(final boolean approved) {
        this.approved = approved;
    }
    
    /**
     * Copies this object's settings into another instance, using setters where a member is derived
     * or guarded and direct assignment elsewhere. The guarded setters skip an empty host, URL or
     * user and a zero port, so those keep the target's values.
     */
    public void copyTo(final ReportSettings reportSettings) {
        reportSettings.setCached(this.isCached());
        reportSettings.setMaxRows(this.getMaxRows());
        // getYear maps an unset year to 2007, so the target receives 2007 instead of -1.
        reportSettings.setYear(this.getYear());
        reportSettings.setLocked(this.isLocked());
        reportSettings.setReadOnly(this.isReadOnly());
        reportSettings.setVisible(this.isVisible());
        reportSettings.setExpanded(this.isExpanded());
        reportSettings.setLabel(this.getLabel());
        // This runs before setNormalizePaths, so the name is split with the target's current flag;
        // path and basePath are overwritten again below.
        reportSettings.setReportName(this.getReportName());
        reportSettings.setNormalizePaths(this.isNormalizePaths());
        reportSettings.setPaused(this.isPaused());
        // The source's resolved path becomes the target's path and is resolved once more for its
        // encodedPath.
        reportSettings.setPath(this.getEncodedPath());
        reportSettings.setBusy(this.isBusy());
        reportSettings.setEnabled(this.isEnabled());
        reportSettings.setTime(this.hour, this.minute, this.second);
        // Skipped when the source path is empty, so the target then keeps the path setPath gave it
        // just above; basePath is assigned directly further down.
        reportSettings.setPathWithDirectory(this.getPath());
        reportSettings.setRevision(this.getRevision());
        reportSettings.setHost(this.getHost());
        reportSettings.setPort(this.getPort());
        reportSettings.setUrl(this.getUrl());
        reportSettings.setUser(this.getUser());
        reportSettings.setOwner(this.getOwner2());
        reportSettings.fileName = this.fileName;
        reportSettings.folder = this.folder;
        reportSettings.rawPath = this.rawPath;
        reportSettings.setDirty(this.isDirty());
        reportSettings.setLoaded(this.isLoaded());
        reportSettings.notes = this.notes;
        reportSettings.runMode = this.runMode;
        reportSettings.cacheMode = this.cacheMode;
        reportSettings.storageFlag = this.storageFlag;
        reportSettings.offsetX = this.offsetX;
        reportSettings.offsetY = this.offsetY;
        reportSettings.sortBy = this.sortBy;
        reportSettings.basePath = this.basePath;
        reportSettings.startTime = this.startTime;
        reportSettings.description = this.description;
        reportSettings.categoryFlags = this.categoryFlags;
        reportSettings.showBorders = this.showBorders;
        reportSettings.watermark = this.watermark;
        reportSettings.approved = this.approved;
        reportSettings.footnote = this.footnote;
        // Each list goes into a ParamList built by its copy constructor, so the target holds its
        // own list object; a null list clears the target's.
        if (this.parameters != null) {
            reportSettings.setParameters(new ParamList(this.parameters));
        }
        else {
            reportSettings.parameters = null;
        }
        if (this.filters != null) {
            reportSettings.setFilters(new ParamList(this.filters));
        }
        else {
            reportSettings.filters = null;
        }
        if (this.sortKeys != null) {
            reportSettings.setSortKeys(new ParamList(this.sortKeys));
        }
        else {
            reportSettings.sortKeys = null;
        }
        // A new ObjectList receives the values, so the target gets its own list object.
        if (this.excludedValues != null) {
            final ObjectList list = new ObjectList(String.class);
            list.addAll(this.excludedValues);
            reportSettings.setExcludedValues(list);
        }
        else {
            reportSettings.excludedValues = null;
        }
        // A null source map leaves the target's shapes unchanged, since copyShapes ignores null.
        reportSettings.copyShapes(this.shapes);
        reportSettings.sealed = this.sealed;
        reportSettings.tempFileB = this.tempFileB;
        reportSettings.tempFileA = this.tempFileA;
        reportSettings.tempFileC = this.tempFileC;
        reportSettings.tempFileD = this.tempFileD;
        reportSettings.tempFileE = this.tempFileE;
        reportSettings.storageType = this.storageType;
        reportSettings.encodedTitle = this.encodedTitle;
        reportSettings.copies = this.copies;
        reportSettings.keepAll = this.keepAll;
        reportSettings.headerLeft = this.headerLeft;
        reportSettings.headerCenter = this.headerCenter;
        reportSettings.headerRight = this.headerRight;
        reportSettings.footerLeft = this.footerLeft;
        reportSettings.footerCenter = this.footerCenter;
        reportSettings.footerRight = this.footerRight;
        reportSettings.footerExtra = this.footerExtra;
        reportSettings.paperSize = this.paperSize;
        // Appended, so values the target already held stay in front of the copied ones.
        reportSettings.valueList.addAll(this.valueList);
        reportSettings.outputTemplate = this.outputTemplate;
        reportSettings.reportAlias = this.reportAlias;
        reportSettings.pageNumberFormat = this.pageNumberFormat;
        reportSettings.printerName = this.printerName;
        reportSettings.pageWidth = this.pageWidth;
        reportSettings.duplex = this.duplex;
        reportSettings.landscape = this.landscape;
        reportSettings.derivedName = this.derivedName;
        // These run with b false, so empty source paths leave the target's. Their flag bits are
        // overwritten by the flags copy below, and the directories are assigned after them, so the
        // source's directories win.
        reportSettings.setSavePath(this.getSavePath());
        reportSettings.setExportPath(this.getExportPath());
        reportSettings.setTemplatePath(this.getTemplatePath());
        reportSettings.exportDirectory = this.exportDirectory;
        reportSettings.saveDirectory = this.saveDirectory;
        reportSettings.templateDirectory = this.templateDirectory;
        reportSettings.flags = this.flags;
        reportSettings.autoSave = this.autoSave;
        reportSettings.jpegQuality = this.jpegQuality;
        reportSettings.printHeaders = this.printHeaders;
        reportSettings.printFooters = this.printFooters;
        reportSettings.replaceParams = this.replaceParams;
        reportSettings.endTime = this.endTime;
        reportSettings.includeFilter = this.includeFilter;
        reportSettings.excludeFilter = this.excludeFilter;
        reportSettings.searchText = this.searchText;
        reportSettings.showPageNumbers = this.showPageNumbers;
        reportSettings.archived = this.archived;
        reportSettings.compressedForm = this.compressedForm;
        reportSettings.barcode2DUrl = this.barcode2DUrl;
        reportSettings.autoPageQue = this.autoPageQue;
        reportSettings.clientDmType = this.clientDmType;
        reportSettings.clientFormCacheVersion = this.clientFormCacheVersion;
        reportSettings.enableClientFormCache = this.enableClientFormCache;
        reportSettings.extraParam = this.extraParam;
        reportSettings.fetchType = this.fetchType;
        reportSettings.memoryPercent = this.memoryPercent;
        reportSettings.pageQue = this.pageQue;
        reportSettings.pageQueBundle = this.pageQueBundle;
        reportSettings.serverDmType = this.serverDmType;
        reportSettings.timeZone = this.timeZone;
        reportSettings.useWinHttp = this.useWinHttp;
        reportSettings.useEncryptedReturnValue = this.useEncryptedReturnValue;
        reportSettings.useSecurity = this.useSecurity;
        reportSettings.verifySslCertificate = this.verifySslCertificate;
        reportSettings.verifyClientFormCache = this.verifyClientFormCache;
        reportSettings.dataFromServer = this.dataFromServer;
        reportSettings.formFromServer = this.formFromServer;
        reportSettings.openFile = this.openFile;
        reportSettings.preSaveData = this.preSaveData;
        reportSettings.displayName = this.displayName;
        reportSettings.protocol = this.protocol;
        reportSettings.refreshPeriod = this.refreshPeriod;
        reportSettings.localRootPath = this.localRootPath;
        reportSettings.ozpFilePath = this.ozpFilePath;
        reportSettings.encryptedPassword = this.encryptedPassword;
        reportSettings.memoData = this.memoData;
        reportSettings.eFormData = this.eFormData;
        reportSettings.eFormDataFile = this.eFormDataFile;
        reportSettings.tryLicenseCountCheck = this.tryLicenseCountCheck;
        reportSettings.repositoryAgentType = this.repositoryAgentType;
        reportSettings.encryptedUser = this.encryptedUser;
        reportSettings.webServerRootPath = this.webServerRootPath;
        reportSettings.viewerNamespace = this.viewerNamespace;
    }
    
    public void setExcludedValues(final ObjectList excludedValues) {
        this.excludedValues = excludedValues;
    }
    
    /**
     * Rebuilds parameters by pairing the i-th name of the given list with the i-th excluded value,
     * up to the shorter length: names a, b, c with values x, y give a=x and b=y. An existing
     * ParamList is cleared in place rather than replaced.
     */
    public void mergeParameters(final ParamList list) {
        if (this.excludedValues == null) {
            return;
        }
        if (this.parameters != null) {
            this.parameters.clear();
        }
        else {
            this.parameters = new ParamList();
        }
        for (int minInt = OZ.minInt(list.size(), this.excludedValues.size()), i = 0; i < minInt;) {
            this.parameters.addEntry(list.getEntry(i).name, (String)this.excludedValues.get(i));
            ++i;
        }
    }
    
    public boolean isReplaceParams() {
        return this.replaceParams;
    }
    
    /**
     * Reads the twelve members writeState writes, in the same order, so the two methods must
     * change together; members outside this set keep their current values.
     */
    public void readState(final CJDataInputStream cjDataInputStream, final int n) throws IOException {
        this.expanded = cjDataInputStream.readBoolean();
        this.normalizePaths = cjDataInputStream.readBoolean();
        this.encodedPath = cjDataInputStream.readUTF2();
        this.host = cjDataInputStream.readUTF2();
        this.url = cjDataInputStream.readUTF2();
        this.port = cjDataInputStream.readInt();
        this.path = cjDataInputStream.readUTF2();
        this.basePath = cjDataInputStream.readUTF2();
        this.copies = cjDataInputStream.readInt();
        this.runMode = cjDataInputStream.readInt();
        this.cacheMode = cjDataInputStream.readInt();
        this.storageFlag = cjDataInputStream.readInt();
    }
    
    /**
     * Streams only the connection, path and mode members; everything else, parameters and shapes
     * included, is not written by this pair.
     */
    public void writeState(final CJDataOutputStream cjDataOutputStream, final int n) throws IOException {
        cjDataOutputStream.writeBoolean(this.expanded);
        cjDataOutputStream.writeBoolean(this.normalizePaths);
        cjDataOutputStream.writeUTF2(this.encodedPath);
        cjDataOutputStream.writeUTF2(this.host);
        cjDataOutputStream.writeUTF2(this.url);
        cjDataOutputStream.writeInt(this.port);
        cjDataOutputStream.writeUTF2(this.path);
        cjDataOutputStream.writeUTF2(this.basePath);
        cjDataOutputStream.writeInt(this.copies);
        cjDataOutputStream.writeInt(this.runMode);
        cjDataOutputStream.writeInt(this.cacheMode);
        cjDataOutputStream.writeInt(this.storageFlag);
    }

    public void setAppendSubReportJson(String value) { setFootnote(value); }

    public void setCompressedForm(boolean value) {
        this.compressedForm = value;
    }

    public boolean isCompressedForm() {
        return compressedForm;
    }

    public void setBarcode2DUrl(String value) {
        this.barcode2DUrl = value;
    }

    public String getBarcode2DUrl() {
        return barcode2DUrl;
    }

    public void setAlternativeReportOption(String value) { setCategoryText(value); }

    public void setArgsKeyIgnoreCase(boolean value) { setPrintFooters(value); }

    public void setAutoPageQue(boolean value) {
        this.autoPageQue = value;
    }

    public boolean isAutoPageQue() {
        return autoPageQue;
    }

    /**
     * Also maps the text through setCacheMode, so "file" both stores the name and sets cacheMode
     * 3.
     */
    public void setClientDmType(String value) {
        this.clientDmType = value;
        setCacheMode(value);
    }

    public String getClientDmType() {
        return clientDmType;
    }

    public void setClientFormCacheVersion(int value) {
        this.clientFormCacheVersion = value;
    }

    public int getClientFormCacheVersion() {
        return clientFormCacheVersion;
    }

    public void setCompressedDataModule(boolean value) { setLocked(value); }

    public boolean isCompressedDataModule() { return isLocked(); }

    public void setEnableClientFormCache(boolean value) {
        this.enableClientFormCache = value;
    }

    public boolean isEnableClientFormCache() {
        return enableClientFormCache;
    }

    public void setEncryptOzParamValue(boolean value) { setShowBorders(value); }

    public void setAlternativeReportJson(String value) { setWatermark(value); }

    public void setExtraParam(String value) {
        this.extraParam = value;
    }

    public String getExtraParam() {
        return extraParam;
    }

    /**
     * Also maps the text through setRunMode, so "concurrent" sets runMode 16.
     */
    public void setFetchType(String value) {
        this.fetchType = value;
        setRunMode(value);
    }

    public String getFetchType() {
        return fetchType;
    }

    public void setMemoryPercent(int value) {
        this.memoryPercent = value;
    }

    public int getMemoryPercent() {
        return memoryPercent;
    }

    public void setOpenMultiPageFiles(String value) { setDescription(value); }

    public void setOpenPageFile(String value) { setEncodedTitle(value); }

    public void setOpenPageFiles(String value) { setValues(value); }

    public void setPageQue(String value) {
        this.pageQue = value;
    }

    public String getPageQue() {
        return pageQue;
    }

    public void setPageQueBundle(String value) {
        this.pageQueBundle = value;
    }

    public String getPageQueBundle() {
        return pageQueBundle;
    }

    /**
     * Also maps the text through setStorageFlag, so "file" sets storageFlag 33.
     */
    public void setServerDmType(String value) {
        this.serverDmType = value;
        setStorageFlag(value);
    }

    public String getServerDmType() {
        return serverDmType;
    }

    public void setTimeZone(String value) {
        this.timeZone = value;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setUseWinHttp(boolean value) {
        this.useWinHttp = value;
    }

    public boolean isUseWinHttp() {
        return useWinHttp;
    }

    public void setUseBareServer(boolean value) { setReadOnly(value); }

    public boolean isUseBareServer() { return isReadOnly(); }

    public void setUseEncryptedReturnValue(boolean value) {
        this.useEncryptedReturnValue = value;
    }

    public boolean isUseEncryptedReturnValue() {
        return useEncryptedReturnValue;
    }

    /**
     * Routes to setFilePath, so the text is split into folder and name and read back unsplit
     * through getRawPath.
     */
    public void setUseScheduledData(String value) { setFilePath(value); }

    public String getUseScheduledData() { return getRawPath(); }

    public void setUseSecurity(boolean value) {
        this.useSecurity = value;
    }

    public boolean isUseSecurity() {
        return useSecurity;
    }

    public void setVerifySslCertificate(boolean value) {
        this.verifySslCertificate = value;
    }

    public boolean isVerifySslCertificate() {
        return verifySslCertificate;
    }

    public void setInputJson(String value) { setSearchText(value); }

    public void setVerifyClientFormCache(boolean value) {
        this.verifyClientFormCache = value;
    }

    public boolean isVerifyClientFormCache() {
        return verifyClientFormCache;
    }

    public void setDataFromServer(boolean value) {
        this.dataFromServer = value;
    }

    public boolean isDataFromServer() {
        return dataFromServer;
    }

    public void setFormFromServer(boolean value) {
        this.formFromServer = value;
    }

    public boolean isFormFromServer() {
        return formFromServer;
    }

    public void setDisconnectCache(boolean value) { setPrintHeaders(value); }

    public void setFrameworkUrl(String value) { setReportAlias(value); }

    public String getFrameworkUrl() { return getReportAlias(); }

    public void setOdiPort(int value) { setPageWidth(value); }

    public void setOdiServer(String value) { setPrinterName(value); }

    public void setOdiServlet(String value) { setPageNumberFormat(value); }

    public void setOpenFile(String value) {
        this.openFile = value;
    }

    public String getOpenFile() {
        return openFile;
    }

    public void setPreSaveData(boolean value) {
        this.preSaveData = value;
    }

    public boolean isPreSaveData() {
        return preSaveData;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setProtocol(int value) {
        this.protocol = value;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setRefreshCache(boolean value) { setEnabled(value); }

    public void setRefreshPeriod(String value) {
        this.refreshPeriod = value;
    }

    public String getRefreshPeriod() {
        return refreshPeriod;
    }

    public void setClientCacheType(String value) { setStorageType(value); }

    public void setLocalRootPath(String value) {
        this.headerCenter = value; // the loader reads the local root path as headerCenter
    }

    public String getLocalRootPath() {
        return headerCenter;
    }

    public void setOzpFilePath(String value) {
        this.ozpFilePath = value;
    }

    public String getOzpFilePath() {
        return ozpFilePath;
    }

    public void setServer(String value) { setHost(value); }

    public String getServer() { return getHost(); }

    public void setServlet(String value) { setUrl(value); }

    public String getServlet() { return getUrl(); }

    /**
     * Stored in owner2 through setOwner, which accepts empty text, unlike setUser.
     */
    public void setPassword(String value) { setOwner(value); }

    public String getPassword() { return getOwner2(); }

    public void setEncryptedPassword(String value) {
        this.encryptedPassword = value;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    /**
     * The value must pass setStartTime's format check; otherwise it is reported and startTime
     * keeps its value.
     */
    public void setServerBaselineDatetime(String value) { setStartTime(value); }

    public void setMemoData(String value) {
        this.memoData = value;
    }

    public String getMemoData() {
        return memoData;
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

    public void setTryLicenseCheck(boolean value) { setDuplex(value); }

    public void setTryLicenseCountCheck(boolean value) {
        this.tryLicenseCountCheck = value;
    }

    public boolean isTryLicenseCountCheck() {
        return tryLicenseCountCheck;
    }

    public void setTryServerLicenseCheck(boolean value) { setArchived(value); }

    public void setTryUslCheck(boolean value) { setSealed(value); }

    public void setRepositoryAgentType(String value) {
        this.headerLeft = value; // the loader reads the agent type as headerLeft
    }

    public String getRepositoryAgentType() {
        return headerLeft;
    }

    /**
     * Empty ids are ignored by setUser, so the previous user stays.
     */
    public void setUserId(String value) { setUser(value); }

    public void setEncryptedUser(String value) {
        this.encryptedUser = value;
    }

    public String getEncryptedUser() {
        return encryptedUser;
    }

    public void setWebServerRootPath(String value) {
        this.headerRight = value; // the loader reads the web server root as headerRight
    }

    public String getWebServerRootPath() {
        return headerRight;
    }

    public void setViewerNamespace(String value) {
        this.viewerNamespace = value;
    }

    public String getViewerNamespace() {
        return viewerNamespace;
    }

    /**
     * The fixed flag lets empty text clear the name; each of these three records its bit in the
     * mask getFixedFlags returns.
     */
    public void setHeaderReportName(String name, boolean fixed) { setSavePath(name, fixed); }

    public void setFooterReportName(String name, boolean fixed) { setExportPath(name, fixed); }

    public void setAlternativeReportName(String name, boolean fixed) { setTemplatePath(name, fixed); }

    public int getFixedFlags() { return getFlags(); }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private String barcodeCommand = "";
    /**
     * copyTo ends at viewerNamespace, so the members from here to the end keep their defaults on a
     * copy.
     */
    private String charsetName = "";
    private String dataName = "";
    private String docName = "";
    private boolean exportMode;
    private int extraCount;
    private boolean fitWindow;
    private String formPath = "";
    private String formText = "";
    private String formatName = "";
    private int infoCount;
    private int inputMode;
    private boolean merged;
    private boolean notifyRequired;
    private int pageIndex;
    private String postCommand = "";
    private String presetData = "";
    private String presetImages = "";
    private String presetUrl = "";
    private boolean printMode;
    private String reportPath = "";
    private String serverUrl = "";
    private String title = "";
    private int type;
    public String getBarcodeCommand() { return barcodeCommand; }
    public String getCharsetName() { return charsetName; }
    public String getDataName() { return dataName; }
    public String getDocName() { return docName; }
    public String getDocumentPath() { return openFile; }
    public int getExtraCount() { return extraCount; }
    public String getFormPath() { return formPath; }
    public String getFormText() { return formText; }
    public String getFormatName() { return formatName; }
    public int getInfoCount() { return infoCount; }
    public int getInputMode() { return inputMode; }
    public String getName() { return getReportName(); }
    public String getPostCommand() { return postCommand; }
    public String getPresetData() { return presetData; }
    public String getPresetImages() { return presetImages; }
    public String getPresetUrl() { return presetUrl; }
    /**
     * Returns the report name as given, not the split name that setReportName leaves in path;
     * getName answers the same value.
     */
    public String getReportPath() { return reportName; }
    public String getReportUrl() { return openFile; }
    public String getServerUrl() { return serverUrl; }
    public String getTitle() { return title; }
    public int getType() { return type; }
    public boolean isExportMode() { return exportMode; }
    public boolean isFitWindow() { return fitWindow; }
    public boolean isMerged() { return merged; }
    public boolean isNotifyRequired() { return notifyRequired; }
    public boolean isPrintMode() { return printMode; }
    /**
     * setDocumentPath and setReportUrl both write openFile, so the later of the two calls decides
     * what both getters return.
     */
    public void setDocumentPath(String value) { openFile = value; }
    public void setPageIndex(int value) { pageIndex = value; }
    public void setPresetData(String value) { presetData = value; }
    public void setPresetImages(String value) { presetImages = value; }
    public void setPresetUrl(String value) { presetUrl = value; }
    public void setReportUrl(String value) { openFile = value; }
    public void setTitle(String value) { title = value; }

    // Options the viewer reads and writes by these names.
    private String dataSource = "";
    private ParamList defaultParams;
    private boolean defaultParamsEnabled;
    private String docClass = "";
    private ParamList formParams;
    private String formSource = "";
    private ParamList initialParams;
    private boolean rebindable;
    public ParamList getFormParams() { return formParams; }
    public void setFormParams(ParamList value) { formParams = value; }
    public String getFormSource() { return formSource; }
    public boolean isDefaultParamsEnabled() { return defaultParamsEnabled; }
    public void setDefaultParams(ParamList value) { defaultParams = value; }
    public void setInitialParams(ParamList value) { initialParams = value; }
    public String getDataSource() { return dataSource; }
    public boolean isRebindable() { return rebindable; }
    public String getDocClass() { return docClass; }
    public void setDocClass(String value) { docClass = value; }

    // Options the viewer reads and writes by these names.
    private String securityToken = "";
    public String getSecurityToken() { return securityToken; }

    // Options the viewer reads and writes by these names.
    private int reportCount;
    private int reportId;
    public int getReportCount() { return reportCount; }
    public void setReportCount(int value) { reportCount = value; }
    public int getReportId() { return reportId; }

    // Argument lists read by SettingsApplier: connection args by name (the parameters) or by
    // position (the values mergeParameters pairs with the form parameters), item fetch source
    // args (the filters), USL params (the sort keys).
    public void setArgs(ParamList value) { setParameters(value); }
    public void setNamelessArgs(ObjectList value) { setExcludedValues(value); }
    /**
     * Each list entry must be a String or null; toParamList drops the ones without a name.
     */
    public void setItemFetchSrcArgs(ObjectList value) { setFilters(toParamList(value)); }
    public void setUslParams(ObjectList value) { setSortKeys(toParamList(value)); }

    /** "name=value" texts as a list; an entry without a name is skipped */
    private static ParamList toParamList(ObjectList args) {
        ParamList list = new ParamList();
        for (int i = 0; i < args.size(); ++i) {
            // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c"; null entries,
            // entries starting with '=' and entries lacking it are skipped.
            String arg = (String) args.get(i);
            int eq = arg == null ? -1 : arg.indexOf('=');
            if (eq > 0) list.addEntry(arg.substring(0, eq), arg.substring(eq + 1));
        }
        return list;
    }

    // Locale and schema version the document state is written with; the raw user parameter text
    // ("$oz$" between lines); the save state of the template file (1 writing, 2 saved, -1 failed).
    private String locale = "";
    private int schemaVersion;
    private String sourceText = "";
    private int saveState;
    public String getLocale() { return locale; }
    /**
     * null is stored as "", so getLocale never returns null.
     */
    public void setLocale(String value) { locale = value == null ? "" : value; }
    public int getSchemaVersion() { return schemaVersion; }
    public void setSchemaVersion(int value) { schemaVersion = value; }
    public String getSourceText() { return sourceText; }
    /**
     * As with the locale, null becomes "", so getSourceText never returns null.
     */
    public void setSourceText(String value) { sourceText = value == null ? "" : value; }
    public int getSaveState() { return saveState; }
    public void setSaveState(int value) { saveState = value; }

    // Package (ozp) paths of the report's data infos in store order; whether the properties
    // request is sent after a load.
    private final ObjectList dataInfoPaths = new ObjectList(String.class);
    private boolean requestProperties;
    /**
     * Entries are appended in call order, and nothing in this class removes them.
     */
    public void addDataInfoPath(String path) { dataInfoPaths.add(path); }
    /**
     * Out-of-range indexes, negative ones included, answer "" instead of throwing.
     */
    public String getDataInfoPath(int index) { return index >= 0 && index < dataInfoPaths.size() ? (String) dataInfoPaths.get(index) : ""; }
    public boolean isRequestProperties() { return requestProperties; }
    public void setRequestProperties(boolean value) { requestProperties = value; }
}
