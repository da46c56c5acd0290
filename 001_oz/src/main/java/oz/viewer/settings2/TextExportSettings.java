package oz.viewer.settings2;

import app.core.OZ;
import oz.util.StringSplitter;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.NumberUtil;

/**
 * Page numbering settings.
 *
 *
 */
public class TextExportSettings extends PageSettings {

    // Page-number separator key names.
    public static final String[] SEPARATOR_KEYS = {"tab",
            "space",
            "|",
            "/",
            "~",
            "comma",
            "empty"};
    // Page-number separator display symbols.
    public static final String[] SEPARATOR_VALUES = {"\t", " ", "|", "/", "~",
            ",", ""};
    // Page name formats
    public static final String[] PAGE_NUMBER_FORMATS = {"n <PAGE>",
            "n <PAGE> ---", "--- n <PAGE>", "<PAGE> n", "<PAGE> n ---",
            "--- <PAGE> n", "<PAGE>"};

    /**
     * Page number separator key.
     */
    private String separatorKey;

    /**
     * Page number format/style.
     */
    private String pageNumberStyle;

    /**
     * Word used in place of 'page' in page numbers e.g., 'Page 2'.
     */
    private String pageWord;

    /**
     * Has an explicit separator been set?
     */
    private boolean separatorSet;

    /**
     * Page number start (optional).
     */
    private int startPage;

    /**
     * Range start for overall pagination.
     */
    private int rangeStart;

    /**
     * Range end for overall pagination.
     */
    private int rangeEnd;

    /**
     * Is the page-range specification valid?
     */
    private boolean rangeOk;

    /**
     * Show the first page of a page range?
     */
    private boolean showFirstPage;

    /**
     * Show the last page of a page range?
     */
    private boolean showLastPage;

    /**
     * Suppress page text, leaving only the page numbers?
     */
    private boolean pageNumbersOnly;

    /**
     * Print page number below page header?
     */
    private boolean printHeaders;

    /**
     * Encoding name ('ansi' or 'unicode').
     */
    private String encodingName;

    // font size
    private int fontSize;

    /**
     * Flag to print for odd pages of the report.
     */
    private boolean printOdd;

    /**
     * Flag to print for even pages of the report.
     */
    private boolean printEven;

    /**
     * Construction flag; selects the default separator.
     */
    private boolean templateFlag;

    /**
     * Enabled flag.
     */
    private boolean enabled;

    // values read by SettingsApplier
    /** csv.splitmergedcell_at_saveastable */
    private boolean splitMergedCellAtSaveAsTable;


    /**
     * Create page numbering settings for given viewer context.
     *
     * @param context The viewer context.
     */
    public TextExportSettings(ViewerContext context) {
        this(context, true);
    }

    /**
     * Create page numbering settings for given viewer context.
     *
     * @param context The viewer context.
     * @param templateFlag true for a tab separator by default, false for a comma.
     */
    public TextExportSettings(ViewerContext context, boolean templateFlag) {
        super(context);
        // Index 0 is "tab" and index 5 is "comma".
        if (templateFlag)
            separatorKey = SEPARATOR_KEYS[0];
        else
            separatorKey = SEPARATOR_KEYS[5];
        pageNumberStyle = "";
        pageWord = "Page";
        separatorSet = false;
        startPage = 0;
        rangeStart = 0;
        rangeEnd = 0;
        rangeOk = false;
        showFirstPage = false;
        showLastPage = false;
        pageNumbersOnly = false;
        printHeaders = false;
        encodingName = "ansi";
        fontSize = 0;
        printOdd = false;
        printEven = false;
        this.templateFlag = templateFlag;
        enabled = true;
    } // TextExportSettings

    /**
     * Set the page-range property value.
     *
     * @param value Page-range property value.
     */
    public void applyPageRangeCsv(String value) {
        // The value must contain a comma. With fewer than two chunks, chunks[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] chunks = StringSplitter.split(",", value);
        int start = 0, end = 0;
        // check and store the range values
        String rangeStartStr = chunks[0];
        if (rangeStartStr.length() > 0) {
            // Empty parts stay 0, which makes the range invalid below.
            start = OZ.parseIntLenient(rangeStartStr);
        }
        String rangeEndStr = chunks[1];
        if (rangeEndStr.length() > 0) {
            end = OZ.parseIntLenient(rangeEndStr);
        }
        // set the range
        setRangeStart(start);
        setRangeEnd(end);
        // Validity is recomputed from the bounds just stored.
        applyRangeEnabled(true);
    } // applyPageRangeCsv

    /**
     * Set the show-last-page flag from its text representation.
     *
     * @param rangeStartText input string
     */
    public void setRangeStartText(String rangeStartText) {
        // This sets the show-last-page flag, not the range start.
        setShowLastPage(NumberUtil.parseBooleanOrDefault(rangeStartText, false));
    } // setRangeStartText

    /**
     * Set the show-first-page flag from its text representation.
     *
     * @param rangeEndText text representation of a boolean
     */
    public void setRangeEndText(String rangeEndText) {
        // This sets the show-first-page flag, not the range end.
        setShowFirstPage(NumberUtil.parseBooleanOrDefault(rangeEndText, false));
    } // setRangeEndText

    /**
     * Enable/disable range processing.
     *
     * @param rangeEnabled
     *            true to enable range processing.
     */
    public void applyRangeEnabled(boolean rangeEnabled) {
        if (rangeEnabled) {
            rangeOk = isRangeValid();
        } else {
            rangeOk = false;
        }
    } // applyRangeEnabled

    /**
     * Check the range; it is valid when start and end are at least 1 and end
     * is not before start. A valid range also sets the page-range flag.
     *
     * @return true if the range is valid.
     */
    public boolean isRangeValid() {
        // Both bounds must be at least 1, and end must not be before start. For example, 3..3 is
        // valid and 4..3 is not.
        if (rangeStart < 1 || rangeEnd < 1)
            return false;
        else if (rangeEnd < rangeStart)
            return false;
        else
            rangeOk = true;
        return true;
    } // isRangeValid

    /**
     * Set the start page of the range.
     *
     * @param startPage Start page.
     */
    public void setRangeStart(int startPage) {
        rangeStart = startPage;
    } // setRangeStart

    /**
     * Set the end page of the range.
     *
     * @param endPage End page.
     */
    public void setRangeEnd(int endPage) {
        rangeEnd = endPage;
    } // setRangeEnd

    /**
     * Show the first page of a page range?
     *
     * @param showFlag show-first-page flag.
     */
    public void setShowFirstPage(boolean showFlag) {
        showFirstPage = showFlag;
    } // setShowFirstPage

    /**
     * Show the last page of a page range?
     *
     * @param showFlag show-last-page flag.
     */
    public void setShowLastPage(boolean showFlag) {
        showLastPage = showFlag;
    } // setShowLastPage

    /**
     * Is range set for printing? Range printing is enable if start/end page
     * settings are valid.
     *
     * @return true if a selected page range is enabled for the print.
     */
    public boolean isRangeOk() {
        return rangeOk;
    } // isRangeOk

    /**
     * Get the range-start page number.
     *
     * @return current page range start.
     */
    public int getRangeStart() {
        return rangeStart;
    } // getRangeStart

    /**
     * Get the range-end page number.
     *
     * @return current page range end.
     */
    public int getRangeEnd() {
        return rangeEnd;
    } // getRangeEnd

    /**
     * Is the first page to be shown?
     *
     * @return show-first-page flag.
     */
    public boolean isShowFirstPage() {
        return showFirstPage;
    } // isShowFirstPage

    /**
     * Is the last page to be shown?
     *
     * @return show-last-page flag.
     */
    public boolean isShowLastPage() {
        return showLastPage;
    } // isShowLastPage

    /**
     * Set the page number separator.
     *
     * @param separator page number separator key.
     */
    public void setSeparatorKey(String separator) {
        separatorKey = separator;
        separatorSet = true;
    } // setSeparatorKey

    /**
     * Combine a number and the page word. The page number style determines the
     * order (before or after) and the leader symbols, if any.
     *
     * @param pageValue Page-number value.
     * @return Page-number formatted number text.
     */
    public String formatPageNumber(int pageValue) {
        String number = String.valueOf(pageValue);
        // With no style, or an unmatched one such as "None", the result is empty text.
        if (pageNumberStyle.length() == 0)
            return "";
        if (OZ.compareIgnoreCase(pageNumberStyle, PAGE_NUMBER_FORMATS[0]) == 0)
            return number + " " + pageWord;
        if (OZ.compareIgnoreCase(pageNumberStyle, PAGE_NUMBER_FORMATS[1]) == 0)
            return number + " " + pageWord + " ------------------";
        if (OZ.compareIgnoreCase(pageNumberStyle, PAGE_NUMBER_FORMATS[2]) == 0)
            return "------------------ " + number + " " + pageWord;
        if (OZ.compareIgnoreCase(pageNumberStyle, PAGE_NUMBER_FORMATS[3]) == 0)
            return pageWord + " " + number;
        if (OZ.compareIgnoreCase(pageNumberStyle, PAGE_NUMBER_FORMATS[4]) == 0)
            return pageWord + " " + number + " ------------------";
        if (OZ.compareIgnoreCase(pageNumberStyle, PAGE_NUMBER_FORMATS[5]) == 0)
            return "------------------ " + pageWord + " " + number;
        if (OZ.compareIgnoreCase(pageNumberStyle, PAGE_NUMBER_FORMATS[6]) == 0)
            return pageWord;

        return "";
    } // formatPageNumber

    /**
     * Return the page-number separator symbol.
     *
     * @return page number separator symbol.
     */
    public String getSeparatorSymbol() {
        String prefix = "";
        for (int ii = 0; ii < SEPARATOR_KEYS.length; ii++) {
            if (OZ.compareIgnoreCase(separatorKey, SEPARATOR_KEYS[ii]) == 0) {
                // For example, "comma" gives ",". The match ignores case.
                prefix = SEPARATOR_VALUES[ii];
                return prefix;
            }
        }

        // separator is the name of an unknown separator
        return separatorKey;
    } // getSeparatorSymbol

    /**
     * Get the page number separator key.
     *
     * @return page number separator key.
     */
    public String getSeparatorKey() {
        // first try treating the value as key
        for (int ii = 0; ii < SEPARATOR_KEYS.length; ii++) {
            if (OZ.compareIgnoreCase(separatorKey, SEPARATOR_KEYS[ii]) == 0) {
                return SEPARATOR_KEYS[ii];
            }
        }
        // then try treating the value as symbol
        for (int ii = 0; ii < SEPARATOR_KEYS.length; ii++) {
            if (OZ.compareIgnoreCase(separatorKey, SEPARATOR_VALUES[ii]) == 0) {
                return SEPARATOR_KEYS[ii];
            }
        }
        // separator is the name of an unknown separator
        return separatorKey;
    } // getSeparatorKey

    public String getSeparatorRaw() {
        return separatorKey;
    }

    /**
     * Set the page-number style.
     *
     * @param style page number style name.
     */
    public void setPageNumberStyle(String style) {
        // A null style throws. A style that is not one of the formats, and not "None", is ignored.
        if (!(style.length() != 0))
            return;
        for (int i = 0; i < PAGE_NUMBER_FORMATS.length; i++) {
            if (OZ.compareIgnoreCase(style, PAGE_NUMBER_FORMATS[i]) == 0)
                pageNumberStyle = style;
            else if (OZ.compareIgnoreCase(style, "None") == 0)
                pageNumberStyle = "None";
        }
    } // setPageNumberStyle

    /**
     * Get the page-number style.
     *
     * @return page number style.
     */
    public String getPageNumberStyle() {
        // The getter writes "None" into the field when it is empty, so later format calls return
        // "".
        if (OZ.isNullOrEmptyText(pageNumberStyle))
            pageNumberStyle = "None";
        return pageNumberStyle;
    } // getPageNumberStyle

    /**
     * Sets the page word used in page numbers, e.g., 'Page' as in 'Page 2'.
     * Empty values are ignored.
     *
     * @param word Localized word for 'Page'.
     */
    public void setPageWord(String word) {
        if (!(word.length() != 0))
            return;
        pageWord = word;
    } // setPageWord

    /**
     * Get the page word.
     *
     * @return page word.
     */
    public String getPageWord() {
        return pageWord;
    } // getPageWord

    /**
     * Set the starting page number for the numbering sequence.
     *
     * @param text Starting page number (raw string).
     */
    public void setStartPageText(String text) {
        // A null value throws. Parse failures are reported and leave startPage unchanged.
        if (!(text.length() != 0))
            return;
        int value = 0;

        // try parsing the text as an integer
        try {

            value = NumberUtil.parseValidNumber(text);
        } catch (ReportableException e) {
            ErrorReporter.reportNamed(
                    ErrorReporter.translate("61125"),
                    1020100002,
                    ErrorReporter.translate("61140"),
                    ErrorReporter.describe(e));
            return;
        }

        startPage = value;
    } // setStartPageText

    /**
     * Set the starting page number.
     *
     * @param value Starting page number.
     */
    public void setStartPage(int value) {
        startPage = value;
    } // setStartPage

    /**
     * Get the starting page number for the numbering sequence.
     *
     * @return start page number.
     */
    public int getStartPage() {
        return startPage;
    } // getStartPage

    /**
     * Show page numbers only? (Do not show the page-word text.)
     *
     * @param pageNumbersOnly page-numbers-only flag.
     */
    public void setPageNumbersOnly(boolean pageNumbersOnly) {
        this.pageNumbersOnly = pageNumbersOnly;
    } // setPageNumbersOnly

    /**
     * Get the page-numbers-only flag setting for this document. When set, only
     * the page numbers show; the page word i.e. 'Page' does not show.
     *
     * @return page-numbers-only flag.
     */
    public boolean isPageNumbersOnly() {
        return pageNumbersOnly;
    } // isPageNumbersOnly

    /**
     * Set the print-headers flag determining whether page headers is printed.
     *
     * @param printHeaders page-headers flag.
     */
    public void setPrintHeaders(boolean printHeaders) {
        this.printHeaders = printHeaders;
    } // setPrintHeaders

    /**
     * Get the value of the print-headers property. When set, page headers will
     * be printed at the top of the page.
     *
     * @return page-header print-flag setting.
     */
    public boolean isPrintHeaders() {
        return printHeaders;
    } // isPrintHeaders

    /**
     * Get the encoding name from the encoding attribute.
     *
     * @return name of the encoding (ansi or unicode).
     */
    public String getEncodingName() {
        return encodingName;
    }

    /**
     * Set the encoding name or ignore it if its not valid.
     *
     * @param value encoding name, ansi or unicode expected.
     */
    public void setEncodingName(String value) {
        if (!(value.length() != 0))
            return;

        // The comparison is exact and case-sensitive. "ANSI" is ignored.
        if ("ansi".compareTo(value) == 0 || "unicode".compareTo(value) == 0) {
            encodingName = value;
        }
    } // setEncodingName

    /**
     * Set the font size property
     *
     * @param value font size value.
     */
    public void setFontSize(String value) {
        // ignore null strings
        if (OZ.isNullOrEmptyText(value))
            return;

        // convert the text to an integer
        int size = 0;
        try {
            size = NumberUtil.parseValidNumber(value);
        } catch (ReportableException e) {
            ErrorReporter.reportNamed(
                    ErrorReporter.translate("61125"),
                    1020100002,
                    ErrorReporter.translate("61140"),
                    ErrorReporter.describe(e));
            return;
        }
        // No range check is done, so 0 or a negative number is stored.
        fontSize = size;
    } // setFontSize

    /**
     * Return font size used in document
     *
     * @return font size.
     */
    public int getFontSize() {
        return fontSize;
    } // getFontSize

    /**
     * Enable or disable page number placement on odd pages.
     *
     * @param status enable page number set-up on odd pages for given report document.
     */
    public void setPrintOdd(boolean status) {
        printOdd = status;
    }

    /**
     * Get the status of page numbering placement on odd pages of the report.
     *
     * @return Status Report should have page numbers on odd pages.
     */
    public boolean isPrintOdd() {
        return printOdd;
    }

    /**
     * Enable or disable page number placement on even pages.
     *
     * @param status enable page number set-up on even pages for given report document.
     */
    public void setPrintEven(boolean status) {
        this.printEven = status;
    }

    /**
     * Get the status of page numbering placement on even pages of the report.
     *
     * @return Status Report should have page numbers on even pages.
     */
    public boolean isPrintEven() {
        return printEven;
    }

    /**
     * Set the enabled flag.
     *
     * @param enabled enabled flag.
     */
    public void setEnabled4(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Get the value of the enabled flag.
     *
     * @return enabled flag.
     */
    public boolean isEnabled4() {
        return enabled;
    } // isEnabled4

    /**
     * Make a copy of the object.
     *
     * @param settings destination page settings.
     */
    @Override
    public void copyTo(PageSettings settings) {
        super.copyTo(settings);
        // The destination must be a TextExportSettings. Note that templateFlag is not copied.
        TextExportSettings that = (TextExportSettings) settings;
        that.separatorKey = separatorKey;
        that.pageNumberStyle = pageNumberStyle;
        that.pageWord = pageWord;
        that.separatorSet = separatorSet;
        that.startPage = startPage;
        that.rangeStart = rangeStart;
        that.rangeEnd = rangeEnd;
        that.rangeOk = rangeOk;
        that.showFirstPage = showFirstPage;
        that.showLastPage = showLastPage;
        that.pageNumbersOnly = pageNumbersOnly;
        that.printHeaders = printHeaders;
        that.encodingName = encodingName;
        that.fontSize = fontSize;
        that.printOdd = printOdd;
        that.printEven = printEven;
        that.enabled = enabled;
        that.splitMergedCellAtSaveAsTable = this.splitMergedCellAtSaveAsTable;
    } // copyTo

    public void setSplitMergedCellAtSaveAsTable(boolean value) {
        this.splitMergedCellAtSaveAsTable = value;
    }

    public boolean isSplitMergedCellAtSaveAsTable() {
        return splitMergedCellAtSaveAsTable;
    }

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean customized;
    public boolean isCustomized() { return customized; }
} // class TextExportSettings
