/*
 * Holds a viewer's print options as typed fields and converts them to and from a text form made of
 * key=value entries joined by "$oz$". loadSettings cuts that text into pairs and keeps each
 * non-empty value in the settings map. It then passes each known print.* key to a setter, which
 * turns words such as "vertical" or "silent" into int codes and keeps the current value when the
 * input is empty or not recognised. toSettingsString goes the other way, writing the same keys
 * with the codes turned back into words, and sets the orientation from a page item when none was
 * chosen. copyTo duplicates the stored fields into another instance, and a long run of alias
 * accessors exposes those fields, plus state for the running print job, under the names the rest
 * of the viewer uses.
 */
package oz.viewer.settings2;

import java.util.Set;

import app.system.DesktopUtil;
import app.core.OZ;
import app.core.Point2;
import app.core.StringMap;
import oz.client.cache2.RepositoryAgent;
import oz.util.TextBuffer;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageItem;
import oz.viewer.util.NumberUtil;

/**
 * An instance starts from the constructor defaults and changes through typed setters, through the
 * word-parsing setters that loadSettings calls, or wholesale through copyTo and copyFrom. The int
 * codes in mode, duplexMode, onPrinterError, rangeMode, lockFilePrint and the orientation fields
 * come from those word parsers, and toSettingsString turns them back into the same words. A change
 * to the parsing side therefore needs the matching change in toSettingsString, or a saved string
 * will no longer load back to the same state. A few getters near the end read the owner's viewer
 * options through getOwner, so they need an owner to be set.
 */
public class PrintOptions extends SettingsBase {
	
	/**
	 * Maps each print.lockfileprint word to its code. It is shared by every instance and filled
	 * once when the class loads. setLockFilePrint looks words up in it, and toSettingsString
	 * searches it by value to write the word back.
	 */
	public static final StringMap lockModes;
	
	static {
		// The three codes are distinct, so the reverse search in toSettingsString can match at
		// most one key for a given lockFilePrint value.
		lockModes = new StringMap();
		lockModes.put("none", 0);
		lockModes.put("invisible", 1);
		lockModes.put("disable", 2);
	}
	
	/**
	 * Raw key-to-text pairs collected by loadSettings, holding only non-empty values. Nothing
	 * shown removes entries, so keys from earlier loads stay here and are applied again by the
	 * next loadSettings call.
	 */
	private StringMap settings;
	private boolean gather;
	/**
	 * Paper name as given. It is written as print.size, and getPaperName and setPaperName reach it
	 * too.
	 */
	private String size;
    /**
     * 0 comes from "true" or "showprintdlg", 1 from "showprogress", and 2 from "false" or
     * "silent"; isSilent tests for 2.
     */
    private int mode;
    private String extraOptions;
    private String extraName;
    private String printerName;
    private String fileName;
    private String pages;
    private String reports;
    /**
     * 1 after the word "vertical", 0 after any other non-empty word.
     */
    private int pageOrder;
    /**
     * Width and height pair. copyTo gives the target its own Point2, so the two instances never
     * share this object.
     */
    private Point2 paperArea;
    /**
     * Pages per print job. The text setter only accepts values above zero, so this stays at least
     * 1 unless set some other way.
     */
    private int spoolPages;
    /**
     * Kept between 2 and 4 by setPagesInOneValue, which the text setter also goes through.
     */
    private int pagesInOne;
    private int copies;
    private int scaling;
    private int paperSource;
    /**
     * Read back through isHandout and copied by copyTo.
     */
    private boolean pageFlag;
    /**
     * Page-range code 1 to 5, kept in step with the word in chartAreaGrayscale by setRangeMode and
     * setPageRange.
     */
    private int rangeMode;
    /**
     * 1 for none, 2 for duplexvertical, 3 for duplexhorizontal, the same codes setDuplex parses
     * and toSettingsString writes.
     */
    private int duplexMode;
    /**
     * -1 means no orientation was chosen; 1 comes from "portrait" and 0 from "landscape".
     * toSettingsString resolves -1 from the page item.
     */
    private int orientationSetting;
    /**
     * Orientation actually used, filled in by toSettingsString from orientationSetting or the page
     * item; 0 is written as landscape and any other value as portrait.
     */
    private int orientation;
    /**
     * 1 after "vertical", 2 after any other non-empty word. toSettingsString writes every value
     * except 1 as "horizontal".
     */
    private int pageOrient;
    /**
     * 1 for "default", 2 for "none", 3 for "user".
     */
    private int onPrinterError;
    private boolean allDocument;
    private boolean adjust;
    private boolean collate;
    private boolean command;
    private boolean ignoreError;
    private boolean skipFlag;
    private boolean lockOption;
    private boolean useDefaultPaper;
    private boolean inversePaper;
    private boolean printByPage;
    private boolean printOnceSetting;
    private boolean once;
    private boolean usePrintSetting;
    private boolean close;
    private boolean useDialogOpt;
    private boolean printProtection;
    private boolean duplexByReport;
    private boolean gray;
    private boolean useSpoolPerCollate;
    private boolean printShowAlt;
    private boolean usePrintStop;
    private boolean showNoPrinter;
    private boolean useSelectedReport;
    private boolean printBackgroundDefault;
    private boolean defaultPrintFlag;
    private boolean skipDialog;
    private boolean aaFlag;
    private boolean duplexPrintConcat;
    private boolean skip;
    /**
     * Holds the page-range word returned by getPageRange and written as print.pagerange: one of
     * all, current, range, selected or selectedreport, or the lowercased text given to
     * setPageRange.
     */
    private String chartAreaGrayscale;
    private String externalModule;
    private Class printerClass;
    private boolean perPageLargeBundle;
    private String jobName;
    private String externalModuleEx;
    private String trayName;
    private String noPrinterMessage;
    /**
     * Code from lockModes: 0 none, 1 invisible, 2 disable.
     */
    private int lockFilePrint;
    /**
     * 1 for "default", 2 for "true", 3 for "false", as parsed by setPrintDefault.
     */
    private int printDefault;
    private boolean imageCache;
    private boolean dividePage;
    private String reportSetting;
    private boolean reportsFlag;
    private boolean selectedReportFlag;
    private int backgroundAlphaDpi;
    private boolean properties;
    private boolean chartFigures;
    private boolean imageDisposable;
    private String pageSetting;
    private String printModeExtra;
    private String printModeExtraTwo;
    private boolean printDialogFlag;
    /**
     * A mask in the third byte: 16711680 is 0xFF0000, 65536 is 0x10000 and 131072 is 0x20000, the
     * values setPrintColor stores for its words.
     */
    private int printColor;
    private String mediaTypeName;
    private boolean showSkipDialog;
    /**
     * Bit 0x1000 is added by every setPrintMemo call. toSettingsString ignores that bit when it
     * chooses between "nothing" and "all".
     */
    private int printMemo;
    private boolean donotPrintInvalidScript;
    private boolean donotPrintInvalidImage;

    // values read by SettingsApplier
    /** print.fittominimumdpi */
    private boolean fitToMinimumDpi;
    /** print.printcomment */
    private String printComment = "";
    /** print.printfile */
    private String printFile = "";
    /** print.useonespool */
    private boolean useOneSpool;
    /** print.useprintercopies */
    private boolean usePrinterCopies;
    /** print.useprinterpaper */
    private boolean usePrinterPaper;
    /** print.useprogressbar */
    private String useProgressBar = "";

	
	/**
	 * Gives every stored option its default. Several fields are assigned more than once here, and
	 * the later assignment is the one that holds; chartAreaGrayscale, for instance, ends as "all".
	 * The settings map starts empty.
	 */
	public PrintOptions(ViewerContext context) {
		super(context);
		
		this.settings = new StringMap();
		this.chartAreaGrayscale = "";
		this.externalModule = "";
		this.jobName = "";
		this.externalModuleEx = "";
		this.trayName = "";
		this.noPrinterMessage = "";
		this.reportSetting = "";
		this.reportsFlag = false;
		this.selectedReportFlag = false;
		this.pageSetting = "";
		this.printModeExtra = "";
		this.printModeExtraTwo = "";
		
		this.externalModule = "";
		// rangeMode 1 goes with the chartAreaGrayscale value "all" set further down, the same pair
		// setRangeMode(1) would produce.
		this.rangeMode = 1;
		this.duplexMode = 1;
		// Both orientation fields start at -1, so the first toSettingsString call picks the
		// orientation from the page item.
		this.orientationSetting = -1;
		this.orientation = -1;
        // pageOrient 2 is the value setPageOrient gives for any word other than "vertical".
        this.pageOrient = 2;
        this.onPrinterError = 1;
        this.trayName = "";
        this.printShowAlt = false;
        this.allDocument = false;
        this.gather = false;
        this.size = "";
        // 100 pages per job until print.spoolpages holds a positive number.
        this.spoolPages = 100;
        this.adjust = true;
        this.collate = true;
        this.command = false;
        // 2 is the smallest value setPagesInOneValue accepts.
        this.pagesInOne = 2;
        this.ignoreError = false;
        this.skipFlag = false;
        this.mode = 0;
        this.lockOption = false;
        this.copies = 1;
        this.scaling = 100;
        this.useDefaultPaper = false;
        this.extraOptions = "";
        this.extraName = "";
        this.printerName = "";
        this.fileName = "";
        this.inversePaper = false;
        this.printByPage = false;
        this.pages = "";
        this.printOnceSetting = false;
        // Each instance gets its own zero-sized Point2.
        this.paperArea = new Point2(0, 0);
        this.paperSource = -1;
        this.pageFlag = false;
        this.pageOrder = 0;
        this.once = false;
        this.usePrintSetting = false;
        this.close = false;
        this.useDialogOpt = false;
        // This assignment replaces the empty string set earlier, so getPageRange starts as "all",
        // matching rangeMode 1.
        this.chartAreaGrayscale = "all";
        this.printProtection = false;
        this.duplexByReport = false;
        this.externalModule = "";
        this.perPageLargeBundle = false;
        this.jobName = "";
        this.gray = false;
        this.useSpoolPerCollate = false;
        this.usePrintStop = false;
        this.showNoPrinter = false;
        this.imageCache = false;
        this.lockFilePrint = 0;
        this.printDefault = 1;
        this.dividePage = false;
        this.backgroundAlphaDpi = 0;
        this.properties = false;
        this.chartFigures = false;
        this.imageDisposable = false;
        this.printBackgroundDefault = false;
        this.defaultPrintFlag = false;
        this.skipDialog = false;
        this.aaFlag = false;
        this.duplexPrintConcat = false;
        this.skip = false;
        this.printDialogFlag = false;
        this.selectedReportFlag = false;
        // 16711680 is 0xFF0000, the same value setPrintColor stores for "true" or "all".
        this.printColor = 16711680;
        this.mediaTypeName = "";
        this.showSkipDialog = false;
        // 255 is 0xFF. toSettingsString writes "nothing" only when this value, leaving out bit
        // 0x1000, is 0, otherwise "all".
        this.printMemo = 255;
        // Both invalid-content flags start false and are written to and read from text by their
        // print.donot_print_at_* keys.
        this.donotPrintInvalidScript = false;
        this.donotPrintInvalidImage = false;
    }
	
	public void setAllDocument(final boolean allDocument) {
        this.allDocument = allDocument;
    }
    
	public boolean isAllDocument() {
        return this.allDocument;
    }
    
    public void setPrintByPage(final boolean printByPage) {
        this.printByPage = printByPage;
    }
    
    public boolean isPrintByPage() {
        return this.printByPage;
    }
    
    /**
     * An empty string leaves the order unchanged. The word is lowercased before the comparison, so
     * "Vertical" gives 1, while any other non-empty word, including a misspelt one, gives 0. A
     * null argument throws NullPointerException at compareTo.
     */
    public void setPageOrder(final String pageOrder) {
        if (pageOrder.compareTo("") == 0) {
            return;
        }
        final String lowerCase = pageOrder.toLowerCase();
        if (lowerCase.compareTo("vertical") == 0) {
            this.pageOrder = 1;
        }
        else {
            this.pageOrder = 0;
        }
    }
    
    /**
     * Stores the code without a range check, unlike the text setter, which only ever produces 0 or
     * 1.
     */
    public void setPageOrderIndex(final int pageOrder) {
        this.pageOrder = pageOrder;
    }
    
    public int getPageOrder() {
        return this.pageOrder;
    }
    
    /**
     * Same parsing as setPageOrder, except that the non-vertical code is 2 rather than 0:
     * "VERTICAL" gives 1, "landscape" gives 2, and "" changes nothing.
     */
    public void setPageOrient(final String pageOrient) {
        if (pageOrient.compareTo("") == 0) {
            return;
        }
        final String lowerCase = pageOrient.toLowerCase();
        if (lowerCase.compareTo("vertical") == 0) {
            this.pageOrient = 1;
        }
        else {
        	this.pageOrient = 2;
        }
    }
    
    /**
     * No range check. toSettingsString writes every value except 1 as "horizontal", which reads
     * back as 2.
     */
    public void setPageOrientIndex(final int pageOrient) {
        this.pageOrient = pageOrient;
    }
    
    public int getPageOrient() {
        return this.pageOrient;
    }
    
    /**
     * Takes -1, 0 or 1 as setOrientationName produces them. toSettingsString copies any value
     * other than -1 straight into orientation.
     */
    public void setOrientationSetting(final int orientationSetting) {
        this.orientationSetting = orientationSetting;
    }
    
    public int getOrientationSetting() {
        return this.orientationSetting;
    }
    
    /**
     * Usually set by toSettingsString itself. A value set here is replaced at the next
     * toSettingsString call.
     */
    public void setOrientation(final int orientation) {
        this.orientation = orientation;
    }
    
    public int getOrientation() {
        return this.orientation;
    }
    
    /**
     * Empty text changes nothing. The text is parsed by NumberUtil.parseValidNumber; a parse
     * failure is reported and the old value kept, and a parsed value of zero or less is ignored.
     * So "250" gives 250, while "0" leaves the default 100.
     */
    public void setSpoolPages(final String s) {
        if (s.length() == 0) {
            return;
        }
        int spoolPages = 0;
        try {
            spoolPages = NumberUtil.parseValidNumber(s);
        }
        catch (final ReportableException ex) {
            // The failure goes to ErrorReporter with translated message keys, a numeric code and a
            // description of the exception, then the method returns before spoolPages is touched.
            ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010008, ErrorReporter.translate("61133"), ErrorReporter.describe(ex));
            return;
        }
        if (spoolPages > 0) {
            this.spoolPages = spoolPages;
        }
    }
    
    public int getSpoolPages() {
        return this.spoolPages;
    }
    
    /**
     * Only 2, 3 and 4 get through. The bounds are exclusive, so 1 and 5 are ignored without any
     * report and the previous value stays.
     */
    public void setPagesInOneValue(final int n) {
        if (n <= 1 || n >= 5) {
            return;
        }
        this.pagesInOne = n;
    }
    
    /**
     * Parses the text the same way as setSpoolPages, reporting a parse failure and keeping the old
     * value. The range check is left to setPagesInOneValue: "4" gives 4, while "6" parses but is
     * dropped there.
     */
    public void setPagesInOne(final String s) {
        if (s.length() == 0) {
            return;
        }
        int pagesInOneValue = 0;
        try {
            pagesInOneValue = NumberUtil.parseValidNumber(s);
        }
        catch (final ReportableException ex) {
            ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010007, ErrorReporter.translate("61132"), ErrorReporter.describe(ex));
            return;
        }
        this.setPagesInOneValue(pagesInOneValue);
    }
    
    public int getPagesInOne() {
        return this.pagesInOne;
    }

    /** handout printing (several pages per sheet, see getPagesInOne) */
    public boolean isHandout() {
        return this.pageFlag;
    }
    
    public void setCollate(final boolean collate) {
        this.collate = collate;
    }
    
    public boolean isCollate() {
        return this.collate;
    }
    
    public void setAdjust(final boolean adjust) {
        this.adjust = adjust;
    }
    
    public boolean isAdjust() {
        return this.adjust;
    }
    
    public void setSize(final String size) {
        this.size = size;
    }
    
    public String getSize() {
        return this.size;
    }
    
    /**
     * Stores the code and moves the range word to match: 1 all, 2 current, 3 range, 4 selected, 5
     * selectedreport. A code outside 1 to 5 is stored, but the word keeps whatever value it had
     * before.
     */
    public void setRangeMode(final int rangeMode) {
        this.rangeMode = rangeMode;
        if (this.rangeMode == 1) {
            this.chartAreaGrayscale = "all";
        }
        else if (this.rangeMode == 2) {
            this.chartAreaGrayscale = "current";
        }
        else if (this.rangeMode == 3) {
            this.chartAreaGrayscale = "range";
        }
        else if (this.rangeMode == 4) {
            this.chartAreaGrayscale = "selected";
        }
        else if (this.rangeMode == 5) {
            this.chartAreaGrayscale = "selectedreport";
        }
    }
    
    /**
     * Reverse of setRangeMode. An empty string changes nothing. The text is lowercased, and every
     * non-empty word not listed, "selected" among them, maps to 4. The lowercased text itself
     * becomes the stored word, so "Custom" gives rangeMode 4 and getPageRange "custom".
     */
    public void setPageRange(final String chartAreaGrayscale) {
        if (chartAreaGrayscale.compareTo("") == 0) {
            return;
        }
        final String lowerCase = chartAreaGrayscale.toLowerCase();
        if (lowerCase.compareTo("current") == 0) {
            this.rangeMode = 2;
        }
        else if (lowerCase.compareTo("range") == 0) {
            this.rangeMode = 3;
        }
        else if (lowerCase.compareTo("all") == 0) {
            this.rangeMode = 1;
        }
        else if (lowerCase.compareTo("selectedreport") == 0) {
            this.rangeMode = 5;
        }
        else {
            this.rangeMode = 4;
        }
        this.chartAreaGrayscale = lowerCase;
    }
    
    public int getRangeMode() {
        return this.rangeMode;
    }
    
    /**
     * Stores the code without checking it; toSettingsString only has words for 1, 2 and 3.
     */
    public void setDuplexMode(final int duplexMode) {
        this.duplexMode = duplexMode;
    }
    
    /**
     * The text is lowercased before comparison, and an empty or unknown word leaves duplexMode
     * unchanged. "DuplexVertical" gives 2.
     */
    public void setDuplex(final String s) {
        if (s.compareTo("") == 0) {
            return;
        }
        final String lowerCase = s.toLowerCase();
        if (lowerCase.compareTo("none") == 0) {
            this.duplexMode = 1;
        }
        else if (lowerCase.compareTo("duplexvertical") == 0) {
            this.duplexMode = 2;
        }
        else if (lowerCase.compareTo("duplexhorizontal") == 0) {
            this.duplexMode = 3;
        }
    }
    
    public int getDuplexMode() {
        return this.duplexMode;
    }
    
    /**
     * Returns the word form of the range, which toSettingsString writes and setPageRange reads
     * back.
     */
    public String getPageRange() {
        return this.chartAreaGrayscale;
    }
    
    /**
     * "gather" sets gather and "normal" clears it, ignoring case. Any other word leaves it as it
     * was.
     */
    public void setStyle(final String s) {
        if (s.compareTo("") == 0) {
            return;
        }
        final String lowerCase = s.toLowerCase();
        if (lowerCase.compareTo("gather") == 0) {
            this.gather = true;
        }
        else if (lowerCase.compareTo("normal") == 0) {
            this.gather = false;
        }
    }
    
    public boolean isGather() {
        return this.gather;
    }
    
    public void setGather(final boolean gather) {
        this.gather = gather;
    }
    
    public void setIgnoreError(final boolean ignoreError) {
        this.ignoreError = ignoreError;
    }
    
    public boolean isIgnoreError() {
        return this.ignoreError;
    }
    
    public void setLockOption(final boolean lockOption) {
        this.lockOption = lockOption;
    }
    
    public boolean isLockOption() {
        return this.lockOption;
    }
    
    /**
     * The text is lowercased and matched against five words that map onto three codes: "true" and
     * "showprintdlg" give 0, "showprogress" gives 1, "false" and "silent" give 2. An empty or
     * unknown word keeps the current mode.
     */
    public void setMode(final String s) {
        if (s.compareTo("") == 0) {
            return;
        }
        final String lowerCase = s.toLowerCase();
        if (lowerCase.compareTo("true") == 0) {
            this.mode = 0;
        }
        else if (lowerCase.compareTo("false") == 0) {
            this.mode = 2;
        }
        else if (lowerCase.compareTo("showprogress") == 0) {
            this.mode = 1;
        }
        else if (lowerCase.compareTo("showprintdlg") == 0) {
            this.mode = 0;
        }
        else if (lowerCase.compareTo("silent") == 0) {
            this.mode = 2;
        }
    }
    
    /**
     * Same pattern as setSpoolPages: empty text is ignored, a parse failure is reported and the
     * old value kept, and only values above zero are stored. "3" gives 3; "-1" leaves copies at
     * its previous value.
     */
    public void setCopies(final String s) {
        if (s.length() == 0) {
            return;
        }
        int numberOrDefault = 0;
        try {
            numberOrDefault = NumberUtil.parseValidNumber(s);
        }
        catch (final ReportableException ex) {
            ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010006, ErrorReporter.translate("61131"), ErrorReporter.describe(ex));
            return;
        }
        if (numberOrDefault > 0) {
            this.copies = numberOrDefault;
        }
    }
    
    /**
     * Stores a positive parsed number and otherwise keeps the old value, reporting a parse failure
     * as setCopies does. The default is 100, and isScaleEnabled treats any other value as scaled.
     */
    public void setScaling(final String s) {
        if (s.length() == 0) {
            return;
        }
        int numberOrDefault = 0;
        try {
            numberOrDefault = NumberUtil.parseValidNumber(s);
        }
        catch (final ReportableException ex) {
            ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010006, ErrorReporter.translate("61131"), ErrorReporter.describe(ex));
            return;
        }
        if (numberOrDefault > 0) {
            this.scaling = numberOrDefault;
        }
    }
    
    public void setUseDefaultPaper(final boolean useDefaultPaper) {
        this.useDefaultPaper = useDefaultPaper;
    }
    
    public boolean isUseDefaultPaper() {
        return this.useDefaultPaper;
    }
    
    public void setInversePaper(final boolean inversePaper) {
        this.inversePaper = inversePaper;
    }
    
    public boolean isInversePaper() {
        return this.inversePaper;
    }
    
    public void setPrinterName(final String printerName) {
        this.printerName = printerName;
    }
    
    public String getPrinterName() {
        return this.printerName;
    }
    
    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }
    
    public String getFileName() {
        return this.fileName;
    }
    
    public void setPages(final String pages) {
        this.pages = pages;
    }
    
    public String getPages() {
        return this.pages;
    }
    
    public int getMode() {
        return this.mode;
    }
    
    public void setPrintOnceSetting(final boolean printOnceSetting) {
        this.printOnceSetting = printOnceSetting;
    }
    
    public boolean isPrintOnceSetting() {
        return this.printOnceSetting;
    }
    
    /**
     * Skips the positive check that setCopies applies, so 0 or a negative number is stored as
     * given.
     */
    public void setCopiesValue(final int copies) {
        this.copies = copies;
    }
    
    /**
     * No check here either. A value set here other than 100 makes isScaleEnabled return true.
     */
    public void setScalingValue(final int scaling) {
        this.scaling = scaling;
    }
    
    public int getCopies() {
        return this.copies;
    }
    
    public int getScaling() {
        return this.scaling;
    }
    
    /**
     * Stores the reference given, so later changes to that Point2 show up here; copyTo makes a
     * separate copy.
     */
    public void setPaperArea(final Point2 paperArea) {
        this.paperArea = paperArea;
    }
    
    public Point2 getPaperArea() {
        return this.paperArea;
    }
    
    public void setPaperSource(final int paperSource) {
        this.paperSource = paperSource;
    }
    
    public int getPaperSource() {
        return this.paperSource;
    }
    
    public void setOnce(final boolean once) {
        this.once = once;
    }
    
    public boolean isOnce() {
        return this.once;
    }
    
    public void setUsePrintSetting(final boolean usePrintSetting) {
        this.usePrintSetting = usePrintSetting;
    }
    
    public boolean isUsePrintSetting() {
        return this.usePrintSetting;
    }
    
    public void setClose(final boolean close) {
        this.close = close;
    }
    
    public boolean isClose() {
        return this.close;
    }
    
    public void setCommand(final boolean command) {
        this.command = command;
    }
    
    public boolean isCommand() {
        return this.command;
    }
    
    public void setPrintProtection(final boolean printProtection) {
        this.printProtection = printProtection;
    }
    
    public boolean isPrintProtection() {
        return this.printProtection;
    }
    
    public boolean isUseDialogOpt() {
        return this.useDialogOpt;
    }
    
    public void setUseDialogOpt(final boolean useDialogOpt) {
        this.useDialogOpt = useDialogOpt;
    }
    
    public void setDuplexByReport(final boolean duplexByReport) {
        this.duplexByReport = duplexByReport;
    }
    
    public boolean isDuplexByReport() {
        return this.duplexByReport;
    }
    
    /**
     * Only "portrait" (1) and "landscape" (0) are recognised. Any other non-empty word leaves
     * orientationSetting unchanged, and an empty string does nothing.
     */
    public void setOrientationName(final String s) {
        if (s.compareTo("") == 0) {
            return;
        }
        final String lowerCase = s.toLowerCase();
        if (OZ.compareIgnoreCase(lowerCase, "portrait") == 0) {
            this.orientationSetting = 1;
        }
        else if (OZ.compareIgnoreCase(lowerCase, "landscape") == 0) {
            this.orientationSetting = 0;
        }
    }
    
    /**
     * Stores the result of RepositoryAgent.resolveRelativePath, given the text and
     * DesktopUtil.getDirPath(false), rather than the raw text. getExternalModule and
     * print.externalmodule in toSettingsString therefore return the resolved form.
     */
    public void setExternalModule(final String str) {
        this.externalModule = RepositoryAgent.resolveRelativePath(str, DesktopUtil.getDirPath(false));
    }
    
    public String getExternalModule() {
        return this.externalModule;
    }
    
    /**
     * Kept only in this instance; copyTo does not carry it over.
     */
    public void setPrinterClass(final Class printerClass) {
        this.printerClass = printerClass;
    }
    
    public Class getPrinterClass() {
        return this.printerClass;
    }
    
    public void setPerPageLargeBundle(final boolean perPageLargeBundle) {
        this.perPageLargeBundle = perPageLargeBundle;
    }
    
    public boolean isPerPageLargeBundle() {
        return this.perPageLargeBundle;
    }
    
    public void setJobName(final String jobName) {
        this.jobName = jobName;
    }
    
    public String getJobName() {
        return this.jobName;
    }
    
    public void setGray(final boolean gray) {
        this.gray = gray;
    }
    
    public boolean isGray() {
        return this.gray;
    }
    
    public void setExternalModuleEx(final String externalModuleEx) {
        this.externalModuleEx = externalModuleEx;
    }
    
    public String getExternalModuleEx() {
        return this.externalModuleEx;
    }
    
    /**
     * An empty string changes nothing, and a word other than default, none or user keeps the
     * current code.
     */
    public void setOnPrinterError(final String s) {
        if (s.compareTo("") == 0) {
            return;
        }
        final String lowerCase = s.toLowerCase();
        if (OZ.compareIgnoreCase(lowerCase, "default") == 0) {
            this.onPrinterError = 1;
        }
        else if (OZ.compareIgnoreCase(lowerCase, "none") == 0) {
            this.onPrinterError = 2;
        }
        else if (OZ.compareIgnoreCase(lowerCase, "user") == 0) {
            this.onPrinterError = 3;
        }
    }
    
    public int getOnPrinterError() {
        return this.onPrinterError;
    }
    
    /**
     * The stored flag only counts while collate is on, as isUseSpoolPerCollate shows.
     */
    public void setUseSpoolPerCollate(final boolean useSpoolPerCollate) {
        this.useSpoolPerCollate = useSpoolPerCollate;
    }
    
    /**
     * True only when collate and the stored flag are both on. toSettingsString writes this
     * combined value, so a stored true with collate off is saved as "false" and loads back as
     * false.
     */
    public boolean isUseSpoolPerCollate() {
        return this.isCollate() && this.useSpoolPerCollate;
    }
    
    public void setTrayName(final String trayName) {
        this.trayName = trayName;
    }
    
    public String getTrayName() {
        return this.trayName;
    }
    
    public void setPrintShowAlt(final boolean printShowAlt) {
        this.printShowAlt = printShowAlt;
    }
    
    public boolean isPrintShowAlt() {
        return this.printShowAlt;
    }
    
    public void setUsePrintStop(final boolean usePrintStop) {
        this.usePrintStop = usePrintStop;
    }
    
    public boolean isUsePrintStop() {
        return this.usePrintStop;
    }
    
    public void setShowNoPrinter(final boolean showNoPrinter) {
        this.showNoPrinter = showNoPrinter;
    }
    
    public boolean isShowNoPrinter() {
        return this.showNoPrinter;
    }
    
    public void setImageCache(final boolean imageCache) {
        this.imageCache = imageCache;
    }
    
    public boolean isImageCache() {
        return this.imageCache;
    }
    
    public void setNoPrinterMessage(final String noPrinterMessage) {
        this.noPrinterMessage = noPrinterMessage;
    }
    
    public String getNoPrinterMessage() {
        return this.noPrinterMessage;
    }
    
    /**
     * The word is lowercased and looked up in lockModes. An empty string or a word not in the map
     * leaves lockFilePrint unchanged.
     */
    public void setLockFilePrint(final String s) {
        if (s.compareTo("") == 0) {
            return;
        }
        final String lowerCase = s.toLowerCase();
        if (PrintOptions.lockModes.containsKey(lowerCase)) {
            this.lockFilePrint = (int) PrintOptions.lockModes.get(lowerCase);
        }
    }
    
    public int getLockFilePrint() {
        return this.lockFilePrint;
    }
    
    /**
     * Matched ignoring case against default, true and false; any other text keeps the current
     * value.
     */
    public void setPrintDefault(final String str) {
        if (OZ.compareIgnoreCase(str, "default") == 0) {
            this.printDefault = 1;
        }
        else if (OZ.compareIgnoreCase(str, "true") == 0) {
            this.printDefault = 2;
        }
        else if (OZ.compareIgnoreCase(str, "false") == 0) {
            this.printDefault = 3;
        }
    }
    
    public int getPrintDefault() {
        return this.printDefault;
    }
    
    public void setDividePage(final boolean dividePage) {
        this.dividePage = dividePage;
    }
    
    public boolean isDividePage() {
        return this.dividePage;
    }
    
    public void setReportSetting(final String reportSetting) {
        this.reportSetting = reportSetting;
    }
    
    public String getReportSetting() {
        return this.reportSetting;
    }
    
    /**
     * Unlike the other number setters, a parse failure is dropped without a report, and zero or
     * negative results are stored as they are. "300" gives 300, and "0" resets it to 0.
     */
    public void setBackgroundAlphaDpi(final String s) {
        if (s.length() == 0) {
            return;
        }
        int backgroundAlphaDpi = 0;
        try {
            backgroundAlphaDpi = NumberUtil.parseValidNumber(s);
        }
        catch (final ReportableException ex) {
            return;
        }
        this.backgroundAlphaDpi = backgroundAlphaDpi;
    }
    
    public int getBackgroundAlphaDpi() {
        return this.backgroundAlphaDpi;
    }
    
    public void setProperties(final boolean properties) {
        this.properties = properties;
    }
    
    public boolean isProperties() {
        return this.properties;
    }
    
    public void setChartFigures(final boolean chartFigures) {
        this.chartFigures = chartFigures;
    }
    
    public boolean isChartFigures() {
        return this.chartFigures;
    }
    
    public void setImageDisposable(final boolean imageDisposable) {
        this.imageDisposable = imageDisposable;
    }
    
    public boolean isImageDisposable() {
        return this.imageDisposable;
    }
    
    public void setPrintBackgroundDefault(final boolean printBackgroundDefault) {
        this.printBackgroundDefault = printBackgroundDefault;
    }
    
    public boolean isPrintBackgroundDefault() {
        return this.printBackgroundDefault;
    }
    
    public void setDefaultPrintFlag(final boolean defaultPrintFlag) {
        this.defaultPrintFlag = defaultPrintFlag;
    }
    
    public boolean isDefaultPrintFlag() {
        return this.defaultPrintFlag;
    }
    
    public void setSkipDialog(final boolean skipDialog) {
        this.skipDialog = skipDialog;
    }
    
    public boolean isSkipDialog() {
        return this.skipDialog;
    }
    
    public void setAaFlag(final boolean aaFlag) {
        this.aaFlag = aaFlag;
    }
    
    public boolean isAaFlag() {
        return this.aaFlag;
    }
    
    public void setDuplexPrintConcat(final boolean duplexPrintConcat) {
        this.duplexPrintConcat = duplexPrintConcat;
    }
    
    public boolean isDuplexPrintConcat() {
        return this.duplexPrintConcat;
    }
    
    public void setPageSetting(final String pageSetting) {
        this.pageSetting = pageSetting;
    }
    
    public String getPageSetting() {
        return this.pageSetting;
    }
    
    public void setPrintModeExtra(final String printModeExtra) {
        this.printModeExtra = printModeExtra;
    }
    
    public String getPrintModeExtra() {
        return this.printModeExtra;
    }
    
    public void setPrintModeExtraTwo(final String printModeExtraTwo) {
        this.printModeExtraTwo = printModeExtraTwo;
    }
    
    public String getPrintModeExtraTwo() {
        return this.printModeExtraTwo;
    }
    
    public void setSkip(final boolean skip) {
        this.skip = skip;
    }
    
    public boolean isSkip() {
        return this.skip;
    }
    
    public void setPrintDialogFlag(final boolean printDialogFlag) {
        this.printDialogFlag = printDialogFlag;
    }
    
    public boolean isPrintDialogFlag() {
        return this.printDialogFlag;
    }
    
    /**
     * loadSettings always passes false for the flag, so reportsFlag is true only when a caller
     * sets it here. reports may stay null, and toSettingsString writes null as an empty value.
     */
    public void setReports(final String reports, final boolean reportsFlag) {
        this.reports = reports;
        this.reportsFlag = reportsFlag;
    }
    
    public String getReports() {
        return this.reports;
    }
    
    public boolean isReportsFlag() {
        return this.reportsFlag;
    }
    
    public void setUseSelectedReport(final boolean useSelectedReport) {
        this.useSelectedReport = useSelectedReport;
    }
    
    public boolean isUseSelectedReport() {
        return this.useSelectedReport;
    }
    
    public void setSelectedReportFlag(final boolean selectedReportFlag) {
        this.selectedReportFlag = selectedReportFlag;
    }
    
    /**
     * Matching ignores case. Any other text is treated as a number; if it cannot be parsed, the
     * current mask stays and nothing is reported.
     */
    public void setPrintColor(final String s) {
        if (s.length() == 0) {
            return;
        }
        if (OZ.compareIgnoreCase(s, "true") == 0 || OZ.compareIgnoreCase(s, "all") == 0) {
            this.printColor = 16711680;
        }
        else if (OZ.compareIgnoreCase(s, "false") == 0 || OZ.compareIgnoreCase(s, "none") == 0) {
            this.printColor = 0;
        }
        else if (OZ.compareIgnoreCase(s, "mainscreenonly") == 0) {
            this.printColor = 65536;
        }
        else if (OZ.compareIgnoreCase(s, "subscreenonly") == 0) {
            this.printColor = 131072;
        }
        else {
            // a numeric value is taken as the mask of the third byte
            try {
                // The number is shifted into the third byte and cut to it: "3" gives 3 << 16 =
                // 0x30000 = 196608, while "256" gives 0x1000000 & 0xFF0000 = 0, the same as
                // "none".
                this.printColor = (NumberUtil.parseValidNumber(s) << 16 & 0xFF0000);
            }
            catch (final ReportableException ex) {}
        }
    }
    
    public int getPrintColor() {
        return this.printColor;
    }
    
    public void setMediaTypeName(final String mediaTypeName) {
        this.mediaTypeName = mediaTypeName;
    }
    
    public String getMediaTypeName() {
        return this.mediaTypeName;
    }
    
    public void setShowSkipDialog(final boolean showSkipDialog) {
        this.showSkipDialog = showSkipDialog;
    }
    
    public boolean isShowSkipDialog() {
        return this.showSkipDialog;
    }
    
    /**
     * "nothing" first clears every bit, and then any call, whatever the text, sets bit 0x1000.
     * From the default 255, "all" gives 0x10FF = 4351 and "nothing" gives 0x1000 = 4096.
     * toSettingsString masks 0x1000 off, so 4351 is written as "all" and 4096 as "nothing".
     */
    public void setPrintMemo(final String s) {
        if (OZ.compareIgnoreCase(s, "nothing") == 0) {
            this.printMemo = 0;
        }
        this.printMemo |= 0x1000;
    }
    
    public int getPrintMemo() {
        return this.printMemo;
    }
    
    public void setDonotPrintInvalidImage(final boolean donotPrintInvalidImage) {
        this.donotPrintInvalidImage = donotPrintInvalidImage;
    }
    
    public boolean isDonotPrintInvalidImage() {
        return this.donotPrintInvalidImage;
    }
    
    public void setDonotPrintInvalidScript(final boolean donotPrintInvalidScript) {
        this.donotPrintInvalidScript = donotPrintInvalidScript;
    }
    
    public boolean isDonotPrintInvalidScript() {
        return this.donotPrintInvalidScript;
    }
    
    /**
     * Copies every stored option into the target field by field, including the print.* keys
     * SettingsApplier reads. paperArea gets a new Point2; the strings are shared references. The
     * settings entries are added to the target's map without clearing it, so keys only the target
     * had remain. The target keeps its own orientation, printerClass, paper id, size and change
     * flag, and every field declared after loadSettings except the SettingsApplier group.
     */
    public void copyTo(final PrintOptions printSettings2) {
        printSettings2.allDocument = this.allDocument;
        printSettings2.rangeMode = this.rangeMode;
        printSettings2.gather = this.gather;
        printSettings2.size = this.size;
        printSettings2.spoolPages = this.spoolPages;
        printSettings2.adjust = this.adjust;
        printSettings2.collate = this.collate;
        printSettings2.command = this.command;
        printSettings2.pagesInOne = this.pagesInOne;
        printSettings2.pageOrder = this.pageOrder;
        printSettings2.orientationSetting = this.orientationSetting;
        printSettings2.pageOrient = this.pageOrient;
        printSettings2.onPrinterError = this.onPrinterError;
        printSettings2.trayName = this.trayName;
        printSettings2.ignoreError = this.ignoreError;
        printSettings2.skipFlag = this.skipFlag;
        printSettings2.mode = this.mode;
        printSettings2.lockOption = this.lockOption;
        printSettings2.copies = this.copies;
        printSettings2.useDefaultPaper = this.useDefaultPaper;
        printSettings2.extraOptions = this.extraOptions;
        printSettings2.extraName = this.extraName;
        printSettings2.printerName = this.printerName;
        printSettings2.fileName = this.fileName;
        printSettings2.inversePaper = this.inversePaper;
        printSettings2.printByPage = this.printByPage;
        printSettings2.pages = this.pages;
        printSettings2.printOnceSetting = this.printOnceSetting;
        printSettings2.pageFlag = this.pageFlag;
        printSettings2.once = this.once;
        printSettings2.usePrintSetting = this.usePrintSetting;
        printSettings2.useDialogOpt = this.useDialogOpt;
        printSettings2.chartAreaGrayscale = this.chartAreaGrayscale;
        printSettings2.printProtection = this.printProtection;
        // A new Point2 with the same x and y, so later changes to either instance's paper area do
        // not reach the other.
        printSettings2.paperArea = new Point2(this.paperArea.x, this.paperArea.y);
        printSettings2.paperSource = this.paperSource;
        printSettings2.close = this.close;
        printSettings2.duplexByReport = this.duplexByReport;
        printSettings2.externalModule = this.externalModule;
        printSettings2.usePrintStop = this.usePrintStop;
        printSettings2.showNoPrinter = this.showNoPrinter;
        printSettings2.noPrinterMessage = this.noPrinterMessage;
        printSettings2.lockFilePrint = this.lockFilePrint;
        printSettings2.perPageLargeBundle = this.perPageLargeBundle;
        printSettings2.jobName = this.jobName;
        printSettings2.gray = this.gray;
        printSettings2.externalModuleEx = this.externalModuleEx;
        printSettings2.scaling = this.scaling;
        printSettings2.duplexMode = this.duplexMode;
        printSettings2.useSpoolPerCollate = this.useSpoolPerCollate;
        printSettings2.printShowAlt = this.printShowAlt;
        printSettings2.printDefault = this.printDefault;
        printSettings2.imageCache = this.imageCache;
        printSettings2.dividePage = this.dividePage;
        printSettings2.backgroundAlphaDpi = this.backgroundAlphaDpi;
        printSettings2.properties = this.properties;
        printSettings2.chartFigures = this.chartFigures;
        printSettings2.imageDisposable = this.imageDisposable;
        printSettings2.printBackgroundDefault = this.printBackgroundDefault;
        printSettings2.defaultPrintFlag = this.defaultPrintFlag;
        printSettings2.skipDialog = this.skipDialog;
        printSettings2.aaFlag = this.aaFlag;
        printSettings2.duplexPrintConcat = this.duplexPrintConcat;
        printSettings2.pageSetting = this.pageSetting;
        printSettings2.printModeExtraTwo = this.printModeExtraTwo;
        printSettings2.printModeExtra = this.printModeExtra;
        printSettings2.skip = this.skip;
        printSettings2.printDialogFlag = this.printDialogFlag;
        printSettings2.reports = this.reports;
        printSettings2.reportsFlag = this.reportsFlag;
        printSettings2.useSelectedReport = this.useSelectedReport;
        printSettings2.selectedReportFlag = this.selectedReportFlag;
        printSettings2.printColor = this.printColor;
        printSettings2.mediaTypeName = this.mediaTypeName;
        printSettings2.showSkipDialog = this.showSkipDialog;
        printSettings2.printMemo = this.printMemo;
        printSettings2.donotPrintInvalidImage = this.donotPrintInvalidImage;
        printSettings2.donotPrintInvalidScript = this.donotPrintInvalidScript;
        // Entries are put one at a time; a key in both maps takes the source's value.
        for (final String s : (Set<String>) this.settings.keySet()) {
            printSettings2.settings.put(s, this.settings.get(s));
        }
        // These SettingsApplier values take no part in toSettingsString or loadSettings, so copyTo
        // is the only path that carries them between instances.
        printSettings2.fitToMinimumDpi = this.fitToMinimumDpi;
        printSettings2.printComment = this.printComment;
        printSettings2.printFile = this.printFile;
        printSettings2.useOneSpool = this.useOneSpool;
        printSettings2.usePrinterCopies = this.usePrinterCopies;
        printSettings2.usePrinterPaper = this.usePrinterPaper;
        printSettings2.useProgressBar = this.useProgressBar;
    }
	
	/**
	 * Builds the text form, with each entry written as key, '=', value and then "$oz$", including
	 * after the last one. The keys come in a fixed order. Besides returning text, the method sets
	 * orientation from orientationSetting or from pageItem. pageItem is only used when
	 * orientationSetting is -1, so it must be non-null in that case.
	 */
	public String toSettingsString(final PageItem pageItem) {
        final TextBuffer textBuffer = new TextBuffer();
        // Holds the word chosen for print.mode, print.duplex and print.onprinterror in turn, one
        // after the other.
        String s = "";
        textBuffer.append("print.style");
        textBuffer.appendChar('=');
        textBuffer.append(this.isGather() ? "gather" : "normal");
        textBuffer.append("$oz$");
        textBuffer.append("print.spoolpages");
        textBuffer.appendChar('=');
        // Written as a decimal number, which setSpoolPages parses back. Values below 1 are ignored
        // on the way back in.
        textBuffer.append(OZ.toStringOf(this.getSpoolPages()));
        textBuffer.append("$oz$");
        textBuffer.append("print.usedefaultpaper");
        textBuffer.appendChar('=');
        textBuffer.append(this.isUseDefaultPaper() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.adjust");
        textBuffer.appendChar('=');
        textBuffer.append(this.isAdjust() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.alldocument");
        textBuffer.appendChar('=');
        textBuffer.append(this.isAllDocument() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.collate");
        textBuffer.appendChar('=');
        textBuffer.append(this.isCollate() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.copies");
        textBuffer.appendChar('=');
        textBuffer.append(OZ.toStringOf(this.getCopies()));
        textBuffer.append("$oz$");
        textBuffer.append("print.ignoreerror");
        textBuffer.appendChar('=');
        textBuffer.append(this.isIgnoreError() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.inversepaper");
        textBuffer.appendChar('=');
        textBuffer.append(this.isInversePaper() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.lockopt");
        textBuffer.appendChar('=');
        textBuffer.append(this.isLockOption() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.pageorder");
        textBuffer.appendChar('=');
        // 1 is written as "vertical" and every other value as "horizontal", which setPageOrder
        // reads back as 0.
        textBuffer.append((this.getPageOrder() == 1) ? "vertical" : "horizontal");
        textBuffer.append("$oz$");
        textBuffer.append("print.pageorient");
        textBuffer.appendChar('=');
        // Only 1 is written as "vertical"; any other code comes back from setPageOrient as 2.
        textBuffer.append((this.getPageOrient() == 1) ? "vertical" : "horizontal");
        textBuffer.append("$oz$");
        textBuffer.append("print.pages");
        textBuffer.appendChar('=');
        // Written as stored. An empty pages string is dropped by loadSettings, so loading it back
        // leaves the target's pages unchanged.
        textBuffer.append(this.getPages());
        textBuffer.append("$oz$");
        textBuffer.append("print.pagesinone");
        textBuffer.appendChar('=');
        textBuffer.append(OZ.toStringOf(this.getPagesInOne()));
        textBuffer.append("$oz$");
        textBuffer.append("print.size");
        textBuffer.appendChar('=');
        textBuffer.append(this.getSize());
        textBuffer.append("$oz$");
        textBuffer.append("print.printbypage");
        textBuffer.appendChar('=');
        textBuffer.append(this.isPrintByPage() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.printername");
        textBuffer.appendChar('=');
        textBuffer.append(this.getPrinterName());
        textBuffer.append("$oz$");
        textBuffer.append("print.pagerange");
        textBuffer.appendChar('=');
        // The stored word, which may be any lowercased text setPageRange accepted; that text reads
        // back to the same rangeMode.
        textBuffer.append(this.getPageRange());
        textBuffer.append("$oz$");
        textBuffer.append("print.once");
        textBuffer.appendChar('=');
        textBuffer.append(this.isOnce() ? "true" : "false");
        textBuffer.append("$oz$");
        // Mode 0 is written as "true", 1 as "showprogress" and 2 as "false", and setMode reads
        // each of these back to the same code.
        final int mode = this.getMode();
        if (mode == 0) {
            s = "true";
        }
        else if (mode == 2) {
            s = "false";
        }
        else if (mode == 1) {
            s = "showprogress";
        }
        else if (mode == 0) {
            s = "showprintdlg";
        }
        else if (mode == 2) {
            s = "silent";
        }
        textBuffer.append("print.mode");
        textBuffer.appendChar('=');
        textBuffer.append(s);
        textBuffer.append("$oz$");
        textBuffer.append("print.close");
        textBuffer.appendChar('=');
        textBuffer.append(this.isClose() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.command");
        textBuffer.appendChar('=');
        textBuffer.append(this.isCommand() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.usedialogopt");
        textBuffer.appendChar('=');
        textBuffer.append(this.isUseDialogOpt() ? "true" : "false");
        textBuffer.append("$oz$");
        // This key has no "print." prefix; loadSettings reads it under the same name.
        textBuffer.append("printProtection");
        textBuffer.appendChar('=');
        textBuffer.append(this.isPrintProtection() ? "true" : "false");
        textBuffer.append("$oz$");
        // When no orientation was chosen (-1), the page item decides: visible gives 1 (portrait),
        // otherwise 0 (landscape). Any other setting is copied through, so a setting of 0 always
        // gives landscape. This changes orientation, which getOrientation and getPaperOrientation
        // then return.
        if (this.getOrientationSetting() == -1) {
            if (pageItem.isVisible()) {
                this.setOrientation(1);
            }
            else {
                this.setOrientation(0);
            }
        }
        else {
            this.setOrientation(this.getOrientationSetting());
        }
        textBuffer.append("print.orientation");
        textBuffer.appendChar('=');
        // 0 is written as landscape and everything else as portrait. loadSettings reads this key
        // into orientationSetting, so after a save and load the orientation is fixed and no longer
        // follows the page item.
        textBuffer.append((this.getOrientation() == 0) ? "landscape" : "portrait");
        textBuffer.append("$oz$");
        textBuffer.append("print.externalmodule");
        textBuffer.appendChar('=');
        // The path as stored, which setExternalModule already resolved; loading it back passes it
        // through resolveRelativePath again.
        textBuffer.append(this.getExternalModule());
        textBuffer.append("$oz$");
        textBuffer.append("print.per_page_in_largebundle");
        textBuffer.appendChar('=');
        textBuffer.append(this.isPerPageLargeBundle() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.jobname");
        textBuffer.appendChar('=');
        textBuffer.append(this.getJobName());
        textBuffer.append("$oz$");
        textBuffer.append("print.gray");
        textBuffer.appendChar('=');
        textBuffer.append(this.isGray() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.scaling");
        textBuffer.appendChar('=');
        textBuffer.append(OZ.toStringOf(this.getScaling()));
        textBuffer.append("$oz$");
        // Codes 1, 2 and 3 are written as the same words setDuplex parses.
        final int duplexMode = this.getDuplexMode();
        if (duplexMode == 1) {
            s = "none";
        }
        else if (duplexMode == 2) {
            s = "duplexvertical";
        }
        else if (duplexMode == 3) {
            s = "duplexhorizontal";
        }
        textBuffer.append("print.duplex");
        textBuffer.appendChar('=');
        textBuffer.append(s);
        textBuffer.append("$oz$");
        textBuffer.append("print.externalmoduleEx");
        textBuffer.appendChar('=');
        textBuffer.append(this.getExternalModuleEx());
        textBuffer.append("$oz$");
        // Codes 1, 2 and 3 are written as default, none and user, matching setOnPrinterError.
        final int onPrinterError = this.getOnPrinterError();
        if (onPrinterError == 1) {
            s = "default";
        }
        else if (onPrinterError == 2) {
            s = "none";
        }
        else if (onPrinterError == 3) {
            s = "user";
        }
        textBuffer.append("print.onprinterror");
        textBuffer.appendChar('=');
        textBuffer.append(s);
        textBuffer.append("$oz$");
        textBuffer.append("print.usespoolpercollate");
        textBuffer.appendChar('=');
        // The combined value from isUseSpoolPerCollate, not the raw flag.
        textBuffer.append(this.isUseSpoolPerCollate() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.trayname");
        textBuffer.appendChar('=');
        textBuffer.append(this.getTrayName());
        textBuffer.append("$oz$");
        textBuffer.append("print.useprintstop");
        textBuffer.appendChar('=');
        textBuffer.append(this.isUsePrintStop() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.shownoprinter");
        textBuffer.appendChar('=');
        textBuffer.append(this.isShowNoPrinter() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.noprintermessage");
        textBuffer.appendChar('=');
        textBuffer.append(this.getNoPrinterMessage());
        textBuffer.append("$oz$");
        textBuffer.append("print.lockfileprint");
        textBuffer.appendChar('=');
        // Search by value in lockModes. The codes are distinct, so at most one key matches. With
        // no match an empty value is written, and loadSettings drops empty values, leaving
        // lockFilePrint unchanged on reload.
        String s2 = "";
        for (final String key : (Set<String>) PrintOptions.lockModes.keySet()) {
            if ((int) PrintOptions.lockModes.get(key) == this.lockFilePrint) {
                s2 = key;
            }
        }
        textBuffer.append(s2);
        textBuffer.append("$oz$");
        textBuffer.append("print.imagecache");
        textBuffer.appendChar('=');
        textBuffer.append(this.isImageCache() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.dividepage");
        textBuffer.appendChar('=');
        textBuffer.append(this.isDividePage() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.backgroundalphadpi");
        textBuffer.appendChar('=');
        // Written as a decimal number; setBackgroundAlphaDpi reads it back without a range check.
        textBuffer.append(OZ.toStringOf(this.getBackgroundAlphaDpi()));
        textBuffer.append("$oz$");
        textBuffer.append("print.properties");
        textBuffer.appendChar('=');
        textBuffer.append(this.isProperties() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.chart_areafigures_at_grayscale");
        textBuffer.appendChar('=');
        textBuffer.append(this.isChartFigures() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.imagedisposable");
        textBuffer.appendChar('=');
        textBuffer.append(this.isImageDisposable() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.skip");
        textBuffer.appendChar('=');
        textBuffer.append(this.isSkip() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.duplexprintbyreport_at_concatpage");
        textBuffer.appendChar('=');
        // The value comes from printDialogFlag, and loadSettings reads the same key back into that
        // field.
        textBuffer.append(this.isPrintDialogFlag() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.reports");
        textBuffer.appendChar('=');
        // A null reports field is written as an empty value, which loadSettings then skips.
        textBuffer.append((this.getReports() == null) ? "" : this.getReports());
        textBuffer.append("$oz$");
        textBuffer.append("print.useselectedreport");
        textBuffer.appendChar('=');
        textBuffer.append(this.isUseSelectedReport() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.mediatypename");
        textBuffer.appendChar('=');
        textBuffer.append(this.getMediaTypeName());
        textBuffer.append("$oz$");
        textBuffer.append("print.showskipdialog");
        textBuffer.appendChar('=');
        textBuffer.append(this.isShowSkipDialog() ? "true" : "false");
        textBuffer.append("$oz$");
        String s3;
        // Clearing bit 0x1000 first means only the other bits decide: 0x1000 on its own gives
        // "nothing", and 0x10FF gives "all".
        if ((this.getPrintMemo() & ~0x1000) == 0) {
            s3 = "nothing";
        }
        else {
            s3 = "all";
        }
        textBuffer.append("print.printmemo");
        textBuffer.appendChar('=');
        textBuffer.append(s3);
        textBuffer.append("$oz$");
        textBuffer.append("print.donot_print_at_invalid_image");
        textBuffer.appendChar('=');
        textBuffer.append(this.isDonotPrintInvalidImage() ? "true" : "false");
        textBuffer.append("$oz$");
        textBuffer.append("print.donot_print_at_invalid_script");
        textBuffer.appendChar('=');
        textBuffer.append(this.isDonotPrintInvalidScript() ? "true" : "false");
        textBuffer.append("$oz$");
        return textBuffer.toString();
    }
	
	/**
	 * Cuts the text into key=value pieces, stores each non-empty value in the settings map, and
	 * then, for each known key present in the map, calls the setter that parses it. Keys are
	 * matched exactly, case included. Because the map is never cleared, a key from an earlier call
	 * is applied again even when this text leaves it out.
	 */
	public void loadSettings(String s) {
        s = s.replaceAll("$oz$", "$");
        // Every '$' in the text is a cut point.
        final String[] splitString = OZ.splitString(s, "$");
        for (int i = 0; i < splitString.length; ++i) {
            // The piece is trimmed on both sides before the first '=' is looked for. Only the
            // first '=' splits a piece, so a later '=' stays part of the value.
            final String trimEnd = OZ.trimEnd(OZ.trimStart(splitString[i]));
            final int index = trimEnd.indexOf("=");
            final String substring = OZ.safeSubstring(trimEnd, 0, index);
            final String substringFrom = OZ.substringFrom(trimEnd, index + 1);
            // Key and value are trimmed again, so "print.copies = 2" stores key "print.copies" and
            // value "2".
            final String trim = substring.trim();
            final String trim2 = substringFrom.trim();
            // An empty or blank value is not stored. A line like "print.pages=" therefore leaves
            // pages unchanged instead of clearing it.
            if (!OZ.isNullOrEmptyText(trim2)) {
                this.settings.put(trim, trim2);
            }
        }
        // From here on each key found calls the setter that owns it. Text options go through the
        // word or number parsers above; flags go through NumberUtil.parseBooleanOrDefault, whose
        // second argument matches the constructor default for that field.
        if (this.settings.containsKey("print.style")) {
            this.setStyle((String)this.settings.get("print.style"));
        }
        if (this.settings.containsKey("print.spoolpages")) {
            this.setSpoolPages((String)this.settings.get("print.spoolpages"));
        }
        if (this.settings.containsKey("print.usedefaultpaper")) {
            // Each flag below passes false as the fallback, except adjust and collate, which pass
            // true to match their constructor defaults.
            this.setUseDefaultPaper(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.usedefaultpaper"), false));
        }
        if (this.settings.containsKey("print.adjust")) {
            this.setAdjust(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.adjust"), true));
        }
        if (this.settings.containsKey("print.alldocument")) {
            this.setAllDocument(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.alldocument"), false));
        }
        if (this.settings.containsKey("print.collate")) {
            this.setCollate(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.collate"), true));
        }
        if (this.settings.containsKey("print.copies")) {
            // Goes through setCopies, so "0" or text that is not a number leaves copies as it was.
            this.setCopies((String)this.settings.get("print.copies"));
        }
        if (this.settings.containsKey("print.ignoreerror")) {
            this.setIgnoreError(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.ignoreerror"), false));
        }
        if (this.settings.containsKey("print.inversepaper")) {
            this.setInversePaper(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.inversepaper"), false));
        }
        if (this.settings.containsKey("print.lockopt")) {
            this.setLockOption(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.lockopt"), false));
        }
        if (this.settings.containsKey("print.pageorder")) {
            this.setPageOrder((String)this.settings.get("print.pageorder"));
        }
        if (this.settings.containsKey("print.pageorient")) {
            this.setPageOrient((String)this.settings.get("print.pageorient"));
        }
        if (this.settings.containsKey("print.pages")) {
            this.setPages((String)this.settings.get("print.pages"));
        }
        if (this.settings.containsKey("print.pagesinone")) {
            // Passes through both the number parser and the 2-to-4 range check.
            this.setPagesInOne((String)this.settings.get("print.pagesinone"));
        }
        if (this.settings.containsKey("print.size")) {
            this.setSize((String)this.settings.get("print.size"));
        }
        if (this.settings.containsKey("print.printbypage")) {
            this.setPrintByPage(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.printbypage"), false));
        }
        if (this.settings.containsKey("print.printername")) {
            this.setPrinterName((String)this.settings.get("print.printername"));
        }
        if (this.settings.containsKey("print.pagerange")) {
            // Sets both the code and the word through setPageRange.
            this.setPageRange((String)this.settings.get("print.pagerange"));
        }
        if (this.settings.containsKey("print.once")) {
            this.setOnce(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.once"), false));
        }
        if (this.settings.containsKey("print.mode")) {
            this.setMode((String)this.settings.get("print.mode"));
        }
        if (this.settings.containsKey("print.close")) {
            this.setClose(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.close"), false));
        }
        if (this.settings.containsKey("print.command")) {
            this.setCommand(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.command"), false));
        }
        if (this.settings.containsKey("print.usedialogopt")) {
            this.setUseDialogOpt(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.usedialogopt"), false));
        }
        if (this.settings.containsKey("printProtection")) {
            this.setPrintProtection(NumberUtil.parseBooleanOrDefault((String)this.settings.get("printProtection"), false));
        }
        if (this.settings.containsKey("print.orientation")) {
            // This sets orientationSetting and leaves orientation alone; orientation is resolved
            // from it at the next toSettingsString call.
            this.setOrientationName((String)this.settings.get("print.orientation"));
        }
        if (this.settings.containsKey("print.externalmodule")) {
            // The stored value is resolved through setExternalModule, not kept as written.
            this.setExternalModule((String)this.settings.get("print.externalmodule"));
        }
        if (this.settings.containsKey("print.per_page_in_largebundle")) {
            this.setPerPageLargeBundle(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.per_page_in_largebundle"), false));
        }
        if (this.settings.containsKey("print.jobname")) {
            this.setJobName((String)this.settings.get("print.jobname"));
        }
        if (this.settings.containsKey("print.gray")) {
            this.setGray(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.gray"), false));
        }
        if (this.settings.containsKey("print.scaling")) {
            // Only positive numbers are taken, as in setCopies.
            this.setScaling((String)this.settings.get("print.scaling"));
        }
        if (this.settings.containsKey("print.duplex")) {
            this.setDuplex((String)this.settings.get("print.duplex"));
        }
        if (this.settings.containsKey("print.externalmoduleEx")) {
            this.setExternalModuleEx((String)this.settings.get("print.externalmoduleEx"));
        }
        if (this.settings.containsKey("print.onprinterror")) {
            this.setOnPrinterError((String)this.settings.get("print.onprinterror"));
        }
        if (this.settings.containsKey("print.usespoolpercollate")) {
            // Stores the raw flag; isUseSpoolPerCollate still requires collate.
            this.setUseSpoolPerCollate(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.usespoolpercollate"), false));
        }
        if (this.settings.containsKey("print.trayname")) {
            this.setTrayName((String)this.settings.get("print.trayname"));
        }
        if (this.settings.containsKey("print.useprintstop")) {
            this.setUsePrintStop(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.useprintstop"), false));
        }
        if (this.settings.containsKey("print.shownoprinter")) {
            this.setShowNoPrinter(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.shownoprinter"), false));
        }
        if (this.settings.containsKey("print.noprintermessage")) {
            this.setNoPrinterMessage((String)this.settings.get("print.noprintermessage"));
        }
        if (this.settings.containsKey("print.lockfileprint")) {
            // An unknown word keeps the current code.
            this.setLockFilePrint((String)this.settings.get("print.lockfileprint"));
        }
        if (this.settings.containsKey("print.imagecache")) {
            this.setImageCache(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.imagecache"), false));
        }
        if (this.settings.containsKey("print.dividepage")) {
            this.setDividePage(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.dividepage"), false));
        }
        if (this.settings.containsKey("print.backgroundalphadpi")) {
            // A value that cannot be parsed is dropped without a report.
            this.setBackgroundAlphaDpi((String)this.settings.get("print.backgroundalphadpi"));
        }
        if (this.settings.containsKey("print.properties")) {
            this.setProperties(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.properties"), false));
        }
        if (this.settings.containsKey("print.chart_areafigures_at_grayscale")) {
            this.setChartFigures(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.chart_areafigures_at_grayscale"), false));
        }
        if (this.settings.containsKey("print.imagedisposable")) {
            this.setImageDisposable(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.imagedisposable"), false));
        }
        if (this.settings.containsKey("print.skip")) {
            this.setSkip(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.skip"), false));
        }
        if (this.settings.containsKey("print.duplexprintbyreport_at_concatpage")) {
            // This key sets printDialogFlag, the same field toSettingsString writes it from.
            this.setPrintDialogFlag(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.duplexprintbyreport_at_concatpage"), false));
        }
        if (this.settings.containsKey("print.reports")) {
            // Always clears reportsFlag while storing the report list.
            this.setReports((String)this.settings.get("print.reports"), false);
        }
        if (this.settings.containsKey("print.useselectedreport")) {
            this.setUseSelectedReport(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.useselectedreport"), false));
        }
        if (this.settings.containsKey("print.mediatypename")) {
            this.setMediaTypeName((String)this.settings.get("print.mediatypename"));
        }
        if (this.settings.containsKey("print.showskipdialog")) {
            this.setShowSkipDialog(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.showskipdialog"), false));
        }
        if (this.settings.containsKey("print.printmemo")) {
            // Adds bit 0x1000, and "nothing" also clears the other bits first.
            this.setPrintMemo((String)this.settings.get("print.printmemo"));
        }
        if (this.settings.containsKey("print.donot_print_at_invalid_image")) {
            this.setDonotPrintInvalidImage(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.donot_print_at_invalid_image"), false));
        }
        if (this.settings.containsKey("print.donot_print_at_invalid_script")) {
            this.setDonotPrintInvalidScript(NumberUtil.parseBooleanOrDefault((String)this.settings.get("print.donot_print_at_invalid_script"), false));
        }
    }

    // The keys SettingsApplier.applyPrintSettings sets under these names, stored in the members
    // loadSettings fills for them (print.chart_areafigures_at_grayscale,
    // print.donot_print_at_invalid_image/_script, print.duplexprintbyreport_at_concatpage: the
    // blank page a report on an odd page gets in a concatenated duplex print).
    public void setChartAreaFiguresAtGrayscale(boolean value) { setChartFigures(value); }

    /**
     * These setters exist only to forward to the setters named above, so the field stays the one
     * that loadSettings and toSettingsString use.
     */
    public void setDoNotPrintAtInvalidImage(boolean value) { setDonotPrintInvalidImage(value); }

    public void setDoNotPrintAtInvalidScript(boolean value) { setDonotPrintInvalidScript(value); }

    public void setDuplexPrintByReportAtConcatPage(boolean value) { setPrintDialogFlag(value); }

    public boolean isDuplexPrintByReportAtConcatPage() { return isPrintDialogFlag(); }

    /**
     * Kept apart from the text form: toSettingsString does not write it and loadSettings does not
     * read it, but copyTo carries it over.
     */
    public void setFitToMinimumDpi(boolean value) {
        this.fitToMinimumDpi = value;
    }

    public boolean isFitToMinimumDpi() {
        return fitToMinimumDpi;
    }

    /** print.onprinterror (default, none, user): what a print to a printer that is not installed does */
    public void setOnPrintError(String value) { setOnPrinterError(value); }

    public void setPerPageInLargeBundle(boolean value) { setPerPageLargeBundle(value); }

    /**
     * Not part of the saved text; copyTo is the only path that carries it between instances.
     */
    public void setPrintComment(String value) {
        this.printComment = value;
    }

    public String getPrintComment() {
        return printComment;
    }

    /**
     * Same as printComment: copied by copyTo, not written or read as text.
     */
    public void setPrintFile(String value) {
        this.printFile = value;
    }

    public String getPrintFile() {
        return printFile;
    }

    public void setUseDialogOption(boolean value) { setUseDialogOpt(value); }

    /**
     * Stored apart from spoolPages, which keeps its own value.
     */
    public void setUseOneSpool(boolean value) {
        this.useOneSpool = value;
    }

    /** print.useonespool: every page in one print job, whatever print.spoolpages is */
    public boolean isSingleDocument() {
        return useOneSpool;
    }

    /**
     * Copied by copyTo, like the other values SettingsApplier sets.
     */
    public void setUsePrinterCopies(boolean value) {
        this.usePrinterCopies = value;
    }

    public boolean isUsePrinterCopies() {
        return usePrinterCopies;
    }

    public void setUsePrinterPaper(boolean value) {
        this.usePrinterPaper = value;
    }

    public boolean isUsePrinterPaper() {
        return usePrinterPaper;
    }

    // Paper picked for the running print job (-100: by report option, -1: not set); not a stored option.
    private int paperId = -1;
    /**
     * Each instance gets its own IntSize. setPaperSize replaces the reference, and copyTo leaves
     * both this and paperId alone.
     */
    private app.core.IntSize paperSize = new app.core.IntSize();
    private boolean paperChanged;

    public int getPaperId() { return paperId; }

    public void setPaperId(int id) { this.paperId = id; }

    public app.core.IntSize getPaperSize() { return paperSize; }

    public void setPaperSize(app.core.IntSize size) { this.paperSize = size; }

    /**
     * Returns the flag set by setPaperChanged.
     */
    public boolean isChangePaper() { return paperChanged; }

    public void setPaperChanged(boolean changed) { this.paperChanged = changed; }

    /**
     * Reads the same field as isUseDefaultPaper, which print.usedefaultpaper sets.
     */
    public boolean isUseReportPaper() { return isUseDefaultPaper(); }

    /**
     * Returns the chosen setting (-1, 0 or 1), while getPaperOrientation returns the value
     * toSettingsString resolved from it.
     */
    public int getReportOrientation() { return getOrientationSetting(); }

    public int getPaperOrientation() { return getOrientation(); }

    public void setPaperOrientation(int value) { setOrientation(value); }

    /**
     * True for any scaling other than 100: 150 gives true, and 100 gives false. Values only reach
     * 0 or below through setScalingValue.
     */
    public boolean isScaleEnabled() { return getScaling() != 100; }

    /**
     * Reads the owner's viewer options on every call, so the result follows later changes there.
     */
    public boolean isEmbedded() { return getOwner().getViewerOptions().isEmbedded(); }

    // print.mode "silent"/"false" (2): print without dialog or progress.
    public boolean isSilent() { return getMode() == 2; }

    /**
     * Same field as setAllDocument, written as print.alldocument.
     */
    public void setMultiDocument(boolean value) { setAllDocument(value); }

    /**
     * The value is stored as given; copyTo carries it over.
     */
    public void setUseProgressBar(String value) {
        this.useProgressBar = value;
    }

    public String getUseProgressBar() {
        return useProgressBar;
    }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean autoBookmark;
    private boolean autoFit;
    private boolean batch;
    private boolean callbackSuppressed;
    private boolean checkStop;
    private boolean checkSuspend;
    private boolean colorSpaceEnabled;
    private boolean designerWatermark;
    private boolean dialogHidden;
    private boolean errors;
    private boolean excluded;
    private boolean fileExportAllowedFlag;
    private boolean notifyResult;
    private boolean outputBlockCheck;
    private String outputPath = "";
    private String password = "";
    private boolean previewOnly;
    private boolean printAll;
    private boolean printBlockCheck;
    private boolean printCheckEnabled;
    private boolean printEnabled;
    private boolean printLimitEnabled;
    private boolean printLog;
    private boolean printMode;
    private boolean printPerReport;
    private boolean printRequested;
    private String printRpcClassName = "";
    private String printSummary = "";
    private boolean printToFile;
    private boolean printerFixed;
    private String printerInfo = "";
    private String printerKey = "";
    private boolean progressHidden;
    private int progressMode;
    private boolean queued;
    private boolean quiet;
    private boolean rangeRequired;
    private boolean saveRequested;
    private boolean saved;
    private boolean shared;
    private boolean showProgress;
    private boolean suppressPrinterError;
    private String userOption = "";
    private boolean warnings;
    private String xmlTemplate = "";
    /**
     * Copies in the opposite direction by calling source.copyTo(this), so the same fields are
     * skipped.
     */
    public void copyFrom(PrintOptions source) { source.copyTo(this); }
    /**
     * Returns the third-byte mask from setPrintColor, for example 0xFF0000 for "all" or 0x10000
     * for "mainscreenonly".
     */
    public int getColorMode() { return getPrintColor(); }
    public String getExtraOptions() { return extraOptions; }
    /**
     * Returns the path setExternalModule resolved.
     */
    public String getHandlerClass() { return getExternalModule(); }
    public String getOptionClassName() { return getExternalModuleEx(); }
    public String getOutputPath() { return outputPath; }
    /** print.spoolpages (100 by default): the pages of one print job before the next job starts */
    public int getPagesPerDocument() { return getSpoolPages(); }
    /**
     * Always between 2 and 4 when set through the setters, 2 by default.
     */
    public int getPagesPerSheet() { return getPagesInOne(); }
    /**
     * -1 until a paper is picked, or -100 when the report's option decides.
     */
    public int getPaperIndex() { return getPaperId(); }
    /**
     * The same field as print.size.
     */
    public String getPaperName() { return getSize(); }
    public void setPaperName(String name) { setSize(name); }
    public String getPassword() { return password; }
    public String getPrintRpcClassName() { return printRpcClassName; }
    public String getPrintSummary() { return printSummary; }
    public String getPrinterInfo() { return printerInfo; }
    public String getPrinterKey() { return printerKey; }
    public int getProgressMode() { return progressMode; }
    /**
     * The same word getPageRange returns.
     */
    public String getReportPageRange() { return getPageRange(); }
    public String getXmlTemplate() { return xmlTemplate; }
    public boolean isAutoBookmark() { return autoBookmark; }
    public boolean isAutoFit() { return autoFit; }
    /**
     * Read from the owner's viewer options at each call.
     */
    public boolean isAutoPrint() { return getOwner().getViewerOptions().isAutoPrint(); }
    public boolean isCallbackSuppressed() { return callbackSuppressed; }
    /**
     * cancelled is declared further down; setCanceled and setUserCancelled both write it.
     */
    public boolean isCancelled() { return cancelled; }
    public boolean isCheckStop() { return checkStop; }
    public boolean isCheckSuspend() { return checkSuspend; }
    public boolean isColorSpaceEnabled() { return colorSpaceEnabled; }
    public boolean isDesignerWatermark() { return designerWatermark; }
    public boolean isDialogHidden() { return dialogHidden; }
    public boolean isExcluded() { return excluded; }
    public boolean isFileExportAllowedFlag() { return fileExportAllowedFlag; }
    // the print result is sent (OZPrintCommand) when print.command is set
    public boolean isNotifyResult() { return notifyResult || isCommand(); }
    public boolean isOutputBlockCheck() { return outputBlockCheck; }
    public boolean isPreviewOnly() { return previewOnly; }
    public boolean isPrintAll() { return printAll; }
    public boolean isPrintBlockCheck() { return printBlockCheck; }
    public boolean isPrintCheckEnabled() { return printCheckEnabled; }
    public boolean isPrintEnabled() { return printEnabled; }
    public boolean isPrintLimitEnabled() { return printLimitEnabled; }
    public boolean isPrintLog() { return printLog; }
    // print mode is the print bit of the viewer mode (viewer.mode=print), the bit PrintDispatcher prints by
    public boolean isPrintMode() { return printMode || (getOwner().getViewerOptions().getOutputFlags() >>> 2 & 1) == 1; }
    /**
     * Read from the owner's viewer options at each call.
     */
    public boolean isPrintOnOpen() { return getOwner().getViewerOptions().isPrintOnLoad(); }
    public boolean isPrintPerReport() { return printPerReport; }
    public boolean isPrintRequested() { return printRequested; }
    public boolean isPrintToFile() { return printToFile; }
    public boolean isPrinterFixed() { return printerFixed; }
    public boolean isProgressHidden() { return progressHidden; }
    public boolean isQueued() { return queued; }
    public boolean isRangeRequired() { return rangeRequired; }
    public boolean isSaveRequested() { return saveRequested; }
    public boolean isSaved() { return saved; }
    public boolean isShared() { return shared; }
    public boolean isShowProgress() { return showProgress; }
    public boolean isSuppressPrinterError() { return suppressPrinterError; }
    public boolean reportsErrors() { return errors; }
    public boolean reportsWarnings() { return warnings; }
    public void setAutoFit(boolean value) { autoFit = value; }
    public void setBatch(boolean value) { batch = value; }
    /**
     * Same field as setUserCancelled, so either call sets what isCancelled returns.
     */
    public void setCanceled(boolean value) { cancelled = value; }
    public void setPrintToFile(boolean value) { printToFile = value; }
    public void setQuiet(boolean value) { quiet = value; }
    private boolean cancelled;
    /**
     * Writes the same cancelled field as setCanceled.
     */
    public void setUserCancelled(boolean value) { cancelled = value; }
    public void setUserOption(String value) { userOption = value; }

    // Options the viewer reads and writes by these names.
    public void setRangeType(int value) { setRangeMode(value); }

    // Options the viewer reads and writes by these names.
    private boolean chunkPrint;
    private int printQuality;
    private int resolution;
    private boolean showDialog;
    public boolean isShowDialog() { return showDialog; }
    /**
     * Independent of mode, which is set from print.mode and tested by isSilent.
     */
    public void setShowDialog(boolean value) { showDialog = value; }
    public boolean isChunkPrint() { return chunkPrint; }
    public int getResolution() { return resolution; }
    public int getPrintQuality() { return printQuality; }
    public void setShowProgress(boolean value) { showProgress = value; }

    // Options the viewer reads and writes by these names.
    private int rangeEnd = -100;
    private int rangeStart = -100;
    public int getRangeStart() { return rangeStart; }
    public void setRangeStart(int value) { rangeStart = value; }
    public int getRangeEnd() { return rangeEnd; }
    public void setRangeEnd(int value) { rangeEnd = value; }

    // Options the viewer reads and writes by these names.
    public boolean isPrintCommandEnabled() { return isCommand(); }
}
