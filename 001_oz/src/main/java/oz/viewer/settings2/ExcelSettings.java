package oz.viewer.settings2;

import app.core.IntList;
import app.core.OZ;
import oz.export.excel.ValueFormats;
import oz.util.StringSplitter;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.NumberUtil;

/**
 * Print and pagination settings.
 *
 *
 */
public class ExcelSettings extends PageSettings {

	/**
	 * Page size as percentage of default size.
	 */
	public int pageScale;

	/**
	 * Print the caption on each output at top of the page?
	 */
	private boolean hasHeader;

	/**
	 * Document caption.
	 */
	private String caption;

	/**
	 * Is caption set by overriding property?
	 */
	private boolean captionOverride;

	/**
	 * Number format.
	 */
	private String numberFormat;

	/**
	 * Page mode specifier.
	 */
	private String pageMode;

	/**
	 * Border style for screen output.
	 */
	private int borderWidth;

	/**
	 * Screen layout.
	 */
	private int layoutStyle;

	/**
	 * Sheet layout.
	 */
	private int sheetLayout;

	/**
	 * Column order.
	 */
	private int columnOrder;

	/**
	 * Start of page range.
	 */
	private int rangeStart;

	/**
	 * End page range.
	 */
	private int rangeEnd;

	/**
	 * Start print-page range.
	 */
	private int pageRangeStart;

	/**
	 * End print-page range.
	 */
	private int pageRangeEnd;

	/**
	 * Horizontal scaling.
	 */
	private int scaleX;

	/**
	 * Vertical scaling.
	 */
	private int scaleY;

	/**
	 * Scale percentage.
	 */
	private int scalePercentage;

	/**
	 * Maximum number of rows for Excel output.
	 */
	private int maxRowCount;

	/**
	 * Column name for Excel output.
	 */
	private String encoding;

	/**
	 * Is formatting only enabled (no underlying data)?
	 */
	private boolean formatOnly;

	/**
	 * Has a page selection been applied?
	 */
	private boolean compacted;

	/**
	 * Show highlighted summary of progress?
	 */
	private boolean showSummary;

	/**
	 * Is print range selected? (Otherwise print all pages.)
	 */
	private boolean rangeSelected;

	/**
	 * Repeat header zone on every output page?
	 */
	private boolean repeatHeader;

	/**
	 * Suppress numerical values that are zero?
	 */
	private boolean suppressZero;

	/**
	 * Page range specification in terms of the displayed (printed) pages.
	 */
	private String pageRangeSpec;

	/**
	 * Page range to be excluded in terms of the displayed (printed) pages.
	 */
	private String excludeRangeSpec;

	/**
	 * Page selection. We select which original document pages to include in the
	 * print.
	 */
	private IntList pageSelection;

	/**
	 * Wrap overflow text in HTML output?
	 */
	private boolean wrapText2;

	/**
	 * Auto-fit column widths in HTML output?
	 */
	private boolean autoFit;

	/**
	 * Force page-break on a change of group value?
	 */
	private boolean breakOnGroup;

	// flag for Fit/actual size
	private boolean fitToPage;

	// flag for printing gridlines
	private boolean printGridlines;

	// flag for printing headers
	private boolean printHeadings;

	// flag for printing footers
	private boolean printFooter;

	// flag to enable print titles
	private boolean printTitles;

	// flag to enable print comments
	private boolean printComments;

	// setting for max line limit on continuous processing
	private int maxLines;

	// special header/footer processing mode
	// '0' = All, '1' -> Header only, '2' -> Footer, '3' ->
	// None
	private int headerMode;

	// excel.* / xlsx.* export options kept as read
	private String saveFontSize = "";
	private String lockOption = "";
	private String removeOption = "";
	private boolean removeBlank;
	private String removeRanges = "";
	private boolean saveNumberType;
	private boolean saveDateType;
	private int minCellWidth;
	private int minCellHeight;
	private boolean saveLinkUrl = true;
	private boolean saveByHtml;
	private boolean saveToGeneral;
	private boolean useExcelMargin = true;
	private boolean useDefaultColorPalette = true;
	private boolean shrinkToFit;
	private boolean saveNumberFormatStringToEmpty;
	private boolean largeBundle;

	/**
	 * Create print and pagination settings.
	 *
	 * @param context The viewer context.
	 */
	public ExcelSettings(ViewerContext context) {
		super(context);
		// pageScale is set here rather than in resetDefaults, so a reset leaves it unchanged.
		pageScale = 125;
		// pageSelection is created once here. resetDefaults does not clear it, and copyTo resizes
		// the destination's list in place.
		pageSelection = new IntList();
		// This runs during super construction order after PageSettings. A subclass override of
		// resetDefaults would run before the subclass's own field initialisers.
		resetDefaults();
	} // ExcelSettings

	/**
	 * Reset settings to their deemed-to-be default values.
	 */
	public void resetDefaults() {
		// Fields assigned in the constructor, pageScale and pageSelection, are not reset here.
		caption = "";
		maxLines = 0;
		borderWidth = 4;
		columnOrder = 1;
		sheetLayout = 2;
		layoutStyle = 1;
		rangeStart = 0;
		rangeEnd = 0;
		formatOnly = false;
		hasHeader = false;
		pageMode = "allpage";
		captionOverride = false;
		numberFormat = "#,##0";
		compacted = false;
		showSummary = false;
		pageRangeEnd = 1;
		pageRangeStart = 1;
		rangeSelected = false;
		repeatHeader = false;
		suppressZero = false;
		pageRangeSpec = "";
		excludeRangeSpec = "";
		wrapText2 = false;
		scaleX = 1;
		scaleY = 1;
		autoFit = true;
		breakOnGroup = false;
		fitToPage = true;
		printGridlines = true;
		printHeadings = true;
		printFooter = false;
		printTitles = false;
		printComments = false;
		scalePercentage = 100;
		maxRowCount = 0;
		encoding = "";
		headerMode = 0;
	}

	/**
	 * Set screen layout style from document property value.
	 *
	 * @param value screen layout specifier (liststyle, crosstabstyle).
	 */
	public void applyLayoutName(String value) {
		// Names that match neither option leave the layout style unchanged.
		if (OZ.compareIgnoreCase(value, "liststyle") == 0)
			setLayoutStyle(2);
		else if (OZ.compareIgnoreCase(value, "crosstabstyle") == 0)
			setLayoutStyle(3);
	} // applyLayoutName

	/**
	 * Apply the zero-format property: when true, the number format is set to
	 * "0".
	 *
	 * @param value
	 *            Value of the property.
	 */
	public void applyZeroFormat(String value) {
		// Only a true value changes anything. False leaves the existing format and formatOnly flag
		// as they are.
		boolean b = NumberUtil.parseBooleanOrDefault(value, false);
		if (b)
			setNumberFormat("0", b);
	} // applyZeroFormat

	/**
	 * Apply property for the first page except mode.
	 *
	 * @param value Text representation of the boolean property value.
	 */
	public void applyFirstPageExcept(String value) {
		if (NumberUtil.parseBooleanOrDefault(value, false))
			setPageMode("firstpageexcept");
	} // applyFirstPageExcept

	/**
	 * Sets the screen-layout style from the name given in a document property.
	 *
	 * Recognizes the following styles: form, list style, crosstab style
	 *
	 * @param mode
	 *            Layout style specifier read from the document property.
	 */
	public void applyLayoutMode(String mode) {
		// Each style code accepts two synonyms. Unknown modes leave the current style untouched.
		if (OZ.compareIgnoreCase(mode, "form") == 0
				|| OZ.compareIgnoreCase(mode, "keepform") == 0)
			setLayoutStyle(1);
		else if (OZ.compareIgnoreCase(mode, "list") == 0
				|| OZ.compareIgnoreCase(mode, "ignoreblank") == 0)
			setLayoutStyle(2);
		else if (OZ.compareIgnoreCase(mode, "crosstab") == 0
				|| OZ.compareIgnoreCase(mode, "ignoreprops") == 0)
			setLayoutStyle(3);
	} // applyLayoutMode

	/**
	 * Set the layout style of the on-screen view.
	 *
	 * @param layoutStyle '1' for form layout, '2' for list layout, '3' for
	 *            crosstab layout.
	 */
	public void setLayoutStyle(int layoutStyle) {
		this.layoutStyle = layoutStyle;
	} // setLayoutStyle

	/**
	 * Get the layout style of the on-screen view.
	 *
	 * @return layout style code.
	 */
	public int getLayoutStyle() {
		return layoutStyle;
	}

	/**
	 * Apply a textual property describing the sheet layout.
	 *
	 * @param value Sheet layout name, 'pagepersheet' (1) or 'columnpersheet'
	 *            (2).
	 */
	public void applySheetLayout(String value) {
		// The default sheetLayout is 2 (columnpersheet). Unknown names are ignored.
		if (OZ.compareIgnoreCase(value, "columnpersheet") == 0)
			setSheetLayout(2);
		else if (OZ.compareIgnoreCase(value, "pagepersheet") == 0)
			setSheetLayout(1);
	} // applySheetLayout

	/**
	 * Set the sheet layout, i.e., whether to print one page per sheet, column
	 * per sheet, etc.
	 *
	 * @param sheetLayout Sheet layout code.
	 */
	public void setSheetLayout(int sheetLayout) {
		this.sheetLayout = sheetLayout;
	}

	/**
	 * Get the sheet layout, i.e., whether to print one page per sheet, column
	 * per sheet, etc.
	 *
	 * @return sheet layout code.
	 */
	public int getSheetLayout() {
		return sheetLayout;
	}

	/**
	 * Set the column order from a text-valued property setting.
	 *
	 * @param value One of the property names 'columnfirst' or 'rowfirst'.
	 *            Anything else is ignored.
	 */
	public void applyColumnOrder(String value) {
		// The default column order is 1 (rowfirst).
		if (OZ.compareIgnoreCase(value, "columnfirst") == 0)
			setColumnOrder(2);
		else if (OZ.compareIgnoreCase(value, "rowfirst") == 0)
			setColumnOrder(1);
	} // applyColumnOrder

	public void setColumnOrder(int pColumnOrder) {
		this.columnOrder = pColumnOrder;
	}

	public int getColumnOrder() {
		return columnOrder;
	}

	/**
	 * Apply the has-header property.
	 *
	 * @param value Property value.
	 */
	public void applyHasHeader(String value) {
		setHasHeader(NumberUtil.parseBooleanOrDefault(value, false));
	} // applyHasHeader

	/**
	 * Set/reset the has-header property for the report. When printing the
	 * report, print a caption/header zone at the top of the page?
	 *
	 * @param hasHeader has-header property value.
	 */
	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	/**
	 * Is the report printed with a caption/header zone at the top?
	 *
	 * @return has-header property value.
	 */
	public boolean hasHeader() {
		return hasHeader;
	}

	/**
	 * Ignore the caption setting of the report document?
	 *
	 * @return true to override the caption setting.
	 */
	public boolean isCaptionOverride() {
		return captionOverride;
	}

	/**
	 * Set the document caption text.
	 *
	 * @param caption new caption.
	 * @param override new ignore caption property setting.
	 */
	public void setCaption(String caption, boolean override) {
		this.caption = caption;
		captionOverride = override;
	}

	/**
	 * Get the caption text from the document properties.
	 *
	 * @return current caption value.
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * Read and validate the max-line property.
	 *
	 * @param value document property string value.
	 */
	public void applyMaxLines(String value) {
		// we default to 0 if no value is specified
		if (OZ.isNullOrEmptyText(value)) {
			// An empty or null value resets the limit to 0, which differs from any parsed value: a
			// parsed value is never below 1.
			maxLines = 0;
			return;
		}

		try {
			maxLines = NumberUtil.parseValidNumber(value);
			// Zero or negative input is clamped to 1, so 0 stays reserved for "not set".
			if (maxLines < 1)
				maxLines = 1;
		} catch (ReportableException e) {
			// A parse failure is reported and leaves the previous maxLines in place.
			OZ.SEND_ERROR(ErrorReporter.describe(e));
		}
	} // applyMaxLines

	public int getMaxLines() {
		return maxLines;
	}

	/**
	 * Is only the formatting enabled (no underlying data)?
	 *
	 * @return true if only the formatting is enabled.
	 */
	public boolean isFormatOnly() {
		return formatOnly;
	}

	/**
	 * Set the number format from the given text. Set whether the number format
	 * implies no actual data.
	 *
	 * @param format report number format.
	 * @param formatOnly true if the format does not imply data values.
	 */
	public void setNumberFormat(String format, boolean formatOnly) {
		// remove default format
		if (OZ.compareIgnoreCase(format, "default") == 0)
			format = "";
		// The literal "default", matched case-insensitively, is stored as an empty format.
		numberFormat = format;
		this.formatOnly = formatOnly;
	}

	/**
	 * Get the current number format.
	 *
	 * @return current report number format.
	 */
	public String getNumberFormat() {
		return numberFormat;
	}

	/**
	 * Set the page mode for this report from the property value text.
	 *
	 * @param value Page mode property value.
	 */
	public void setPageMode(String value) {
		// An empty value returns early, and a null value throws. Unrecognised modes keep the
		// current mode.
		if (!(value.length() != 0))
			return;
		String settingValue = value.toLowerCase();

		if (OZ.compareIgnoreCase(settingValue,
				"firstpageexcept") == 0)
			pageMode = "firstpageexcept";
		else if (OZ.compareIgnoreCase(settingValue,
				"firstpageonly") == 0)
			pageMode = "firstpageonly";
		else if (OZ.compareIgnoreCase(settingValue,
				"allpage") == 0)
			pageMode = "allpage";
	} // setPageMode

	/**
	 * Get the page mode setting for this report.
	 *
	 * @return current page mode setting.
	 */
	public String getPageMode() {
		return pageMode;
	}

	/**
	 * Set the page range for this report from a space-separated list of page
	 * numbers or comma-separated start,end ranges.
	 *
	 * @param value Page range property value.
	 * @return true unless the spec is malformed.
	 */
	public boolean setPageRange2(String value) {
		// check for exclude range
		if (excludeRangeSpec.length() != 0)
			return true;
		// The selection is cleared only after the exclude check above. While an exclude range is
		// set, this call returns true without touching anything.
		pageSelection.truncate(0);
		// split at spaces
		String[] rangelets = StringSplitter.split(" ", value);
		// an empty spec yields a single empty item
		if (rangelets.length == 1 && rangelets[0].length() == 0)
			rangelets = new String[0];
		for (int ii = 0; ii < rangelets.length; ii++) {
			String rangelet = rangelets[ii];
			int splitIndex = rangelet.indexOf(",");
			int start = 0;
			int end = 0;
			int pageNumber = 0;
			try {
				// splitIndex > 0 means a leading comma, such as ",5", falls through to the
				// single-page branch and fails to parse.
				if (splitIndex > 0) {
					start = NumberUtil.parseValidNumber(rangelet.substring(0,
							splitIndex));
					end = NumberUtil.parseValidNumber(rangelet
							.substring(splitIndex + 1));
					// A bound below 1 skips the whole rangelet silently, with no error. If end is
					// less than start, nothing is added either.
					if (start < 1 || end < 1)
						continue;
					// Page numbers are 1-based in the spec and stored 0-based. For example, "3,5"
					// adds indices 2, 3 and 4.
					for (int pageIndex = start - 1; pageIndex < end; pageIndex++)
						pageSelection.add(pageIndex);
				} else {
					pageNumber = NumberUtil.parseValidNumber(rangelet) - 1;
					// "0" or a negative number is ignored, because the index would fall below 0.
					if (pageNumber >= 0)
						pageSelection.add(pageNumber);
				}
			} catch (ReportableException e) {
				ErrorReporter.reportCodeDetail(
						1020130000,
						1020100001,
						ErrorReporter.describe(e));
				OZ.SEND_ERROR(ErrorReporter.describe(e));
				// Pages added before the bad rangelet stay in pageSelection. The spec and the
				// compacted flag are not updated.
				return false;
			}
		}
		// store the range, just in case the caller wants to find it
		pageRangeSpec = value;

		// This is set even for an empty spec, which leaves an empty selection.
		setCompacted(true);
		return true;
	} // setPageRange2

	/**
	 * Get the page range specification for this report.
	 *
	 * @return current page range property setting.
	 */
	public String getPageRange() {
		return pageRangeSpec;
	} // getPageRange

	/**
	 * Set the range of excluded pages from the string parameter.
	 *
	 * @param range Page range for excluded pages.
	 * @return true unless the spec is malformed.
	 */
	public boolean setExcludeRange(String range) {
		// The same parsing as setPageRange2 is used, but items are split on commas and ranges on
		// "-". The parsed pages still fill pageSelection, the same list used for the inclusive
		// selection.
		pageSelection.truncate(0);
		// split on commas
		String[] rangelets = StringSplitter.split(",", range);
		// an empty spec yields a single empty item
		if (rangelets.length == 1 && rangelets[0].length() == 0)
			rangelets = new String[0];
		for (int ii = 0; ii < rangelets.length; ii++) {
			String rangelet = rangelets[ii];
			int splitIndex = rangelet.indexOf("-");
			int start = 0;
			int end = 0;
			int pageNumber = 0;
			try {
				if (splitIndex > 0) {
					start = NumberUtil.parseValidNumber(rangelet.substring(0,
							splitIndex));
					end = NumberUtil.parseValidNumber(rangelet
							.substring(splitIndex + 1));
					// Because splitIndex must be above 0, a negative number such as "-3" goes to
					// the single-page branch.
					if (start < 1 || end < 1)
						continue;
					for (int pageIndex = start - 1; pageIndex < end; pageIndex++)
						pageSelection.add(pageIndex);
				} else {
					pageNumber = NumberUtil.parseValidNumber(rangelet) - 1;
					if (pageNumber >= 0)
						pageSelection.add(pageNumber);
				}
			} catch (ReportableException e) {
				ErrorReporter.reportCodeDetail(
						1020130000,
						1020100001,
						ErrorReporter.describe(e));
				OZ.SEND_ERROR(ErrorReporter.describe(e));
				// On failure, the partial selection is kept and excludeRangeSpec is left
				// unchanged.
				return false;
			}
		}
		// store the range, just in case the caller wants to find it
		excludeRangeSpec = range;
		// if excluded range is set, reset any inclusive selection
		pageRangeSpec = "";
		// Once set, excludeRangeSpec makes setPageRange2 a no-op. Only a later setExcludeRange
		// call replaces it.
		setCompacted(true);
		return true;
	} // setExcludeRange

	public String getExcludeRange() {
		return excludeRangeSpec;
	}

	/**
	 * Get the current page selection.
	 *
	 * @return current set of selected pages.
	 */
	public IntList getPageSelection() {
		// The live list is returned, not a copy, so changes by the caller alter these settings.
		return pageSelection;
	}

	public void setCompacted(boolean compacted) {
		this.compacted = compacted;
	}

	public boolean isCompacted() {
		return compacted;
	}

	public boolean isShowSummary() {
		return showSummary;
	}

	/**
	 * Set the flag for progress summary.
	 *
	 * @param showSummary true to show progress summary status.
	 */
	public void setShowSummary(boolean showSummary) {
		this.showSummary = showSummary;
	}

	/**
	 * Set the status display flag.
	 *
	 * @param value true to show status messages.
	 */
	public void applyShowSummary(String value) {
		setShowSummary(NumberUtil.parseBooleanOrDefault(value, false));
	}

	/**
	 * Set the page-range start, end and range-selected settings.
	 *
	 * @param startPage first page in range in terms of printed pages.
	 * @param endPage last page in range in terms of printed pages.
	 * @param isSelected range has been selected.
	 */
	public void setPageRangeBounds(int startPage, int endPage, boolean isSelected) {
		pageRangeStart = startPage;
		pageRangeEnd = endPage;
		rangeSelected = isSelected;
	} // setPageRangeBounds

	/**
	 * Get the page-range start setting.
	 *
	 * @return current page range start, in terms of printed pages.
	 */
	public int getPageRangeStart() {
		return pageRangeStart;
	}

	/**
	 * Get the page-range end setting.
	 *
	 * @return current page range end, in terms of printed pages.
	 */
	public int getPageRangeEnd() {
		return pageRangeEnd;
	}

	/**
	 * Is range selected for printing? Never when both start and end page are
	 * 0.
	 *
	 * @return true if a selected page range is enabled for the print.
	 */
	public boolean isRangeSelected() {
		// A 0..0 range counts as no range, whatever the rangeSelected flag says. The defaults are
		// 1..1.
		if (getPageRangeStart() == 0 && getPageRangeEnd() == 0) {
			return false;
		}
		return rangeSelected;
	}

	/**
	 * Set the scaling values. Negative values are replaced by 1.
	 *
	 * @param width Horizontal scaling.
	 * @param height Vertical scaling.
	 */
	public void setScale(int width, int height) {
		// A zero scale is kept as is. Only negative values become 1.
		if (width < 0)
			scaleX = 1;
		else
			scaleX = width;
		if (height < 0)
			scaleY = 1;
		else
			scaleY = height;
	} // setScale

	/**
	 * Set the horizontal scaling factor.
	 *
	 * @param width scaling factor.
	 */
	public void setScaleX(int width) {
		// Unlike setScale, this setter stores negative values unchanged.
		scaleX = width;
	} // setScaleX

	/**
	 * Set the vertical scaling factor.
	 *
	 * @param height scaling factor.
	 */
	public void setScaleY(int height) {
		scaleY = height;
	} // setScaleY

	/**
	 * Get the X-scale factor.
	 *
	 * @return X-scale factor.
	 */
	public int getScaleX() {
		return scaleX;
	} // getScaleX

	/**
	 * Get the Y-scale factor.
	 *
	 * @return Y-scale factor.
	 */
	public int getScaleY() {
		return scaleY;
	} // getScaleY

	/**
	 * Set the repeat-header flag. Enabling it also sets the format-only flag.
	 *
	 * @param repeatHeader true to repeat the header on every sheet.
	 */
	public void setRepeatHeader(boolean repeatHeader) {
		this.repeatHeader = repeatHeader;
		// Turning repeatHeader off does not clear formatOnly.
		if (repeatHeader)
			formatOnly = repeatHeader;
	} // setRepeatHeader

	public boolean isRepeatHeader() {
		return repeatHeader;
	}

	/**
	 * Set the suppress-zero flag.
	 *
	 * @param suppressZero true to suppress numerical zero values.
	 */
	public void setSuppressZero(boolean suppressZero) {
		this.suppressZero = suppressZero;
	} // setSuppressZero

	public boolean isSuppressZero() {
		return suppressZero;
	}

	/**
	 * Enable a special row processing mode. When enabled, cell text overflow
	 * wraps on more lines in HTML output and the row height expands to fit the
	 * text.
	 *
	 * @param wrapOverflow true to enable the wrap mode.
	 */
	public void setWrapText2(boolean wrapOverflow) {
		wrapText2 = wrapOverflow;
	}

	public boolean isWrapText2() {
		return wrapText2;
	}

	public void setBreakOnGroup(boolean breakOnGroup) {
		this.breakOnGroup = breakOnGroup;
	}

	public boolean isBreakOnGroup() {
		return breakOnGroup;
	}

	/**
	 * Enable the auto-fit-column feature in HTML output.
	 *
	 * @param autoFit true to enable the feature.
	 */
	@Override
	public void setEnabled(boolean autoFit) {
		this.autoFit = autoFit;
	}

	@Override
	public boolean isEnabled() {
		return autoFit;
	}

	public void setFitToPage2(boolean pFitToPage) {
		fitToPage = pFitToPage;
	}

	public boolean isFitToPage2() {
		return fitToPage;
	}

	public void setPrintGridlines(boolean pPrintGridlines) {
		printGridlines = pPrintGridlines;
	}

	public boolean isPrintGridlines() {
		return printGridlines;
	}

	public void setPrintHeadings(boolean printHeadings) {
		this.printHeadings = printHeadings;
	}

	public boolean isPrintHeadings() {
		return printHeadings;
	}

	public void setPrintFooter(boolean printFooter) {
		this.printFooter = printFooter;
	}

	public boolean isPrintFooter() {
		return printFooter;
	}

	public void setPrintTitles(boolean pPrintTitles) {
		printTitles = pPrintTitles;
	}

	public boolean isPrintTitles() {
		return printTitles;
	}

	public void setPrintComments(boolean pPrintComments) {
		printComments = pPrintComments;
	}

	public boolean isPrintComments() {
		return printComments;
	}

	/**
	 * These stub accessors are overridden in XlsxSettings. Here they ignore input and
	 * return "".
	 */
	public void setHeaderStub(String headerText) {
		// ignore
	}

	public String getHeaderStub() {
		return "";
	}

	public void setFooterStub(String footerStub) {
		// ignore
	}

	public String getFooterStub() {
		return "";
	}

	public void setSheetNameStub(String sheetNameStub) {
		// ignore
	}

	public String getSheetNameStub() {
		return "";
	}

	/**
	 * Set the scale percentage. Values outside 10..400 are ignored.
	 *
	 * @param scalePercentage scale percentage as text.
	 */
	public void applyScalePercentage(String scalePercentage) {
		int value = 0;
		// ignore null strings
		if (OZ.isNullOrEmptyText(scalePercentage))
			return;
		// The range check below runs only after a successful parse. Out-of-range values are
		// dropped silently, but parse errors are reported.
		try {
			value = NumberUtil.parseValidNumber(scalePercentage);
		} catch (ReportableException e) {
			ErrorReporter.reportNamed(
					ErrorReporter.translate("61125"),
					1020010002,
					ErrorReporter.translate("61127"),
					ErrorReporter.describe(e));
			return;
		}
		// Both bounds are inclusive. For example, 10 and 400 are accepted, while 9 and 401 are
		// ignored.
		if (value < 10 || value > 400)
			return;
		this.scalePercentage = value;
	}

	public int getScalePercentage() {
		return scalePercentage;
	}

	/**
	 * Set the limit for the number of rows for Excel output. Values outside the
	 * sheet's row count are ignored.
	 *
	 * @param numberOfRows Maximum number of rows.
	 * @param modern true for Excel 2007 or later.
	 */
	public void setMaxRows(int numberOfRows, boolean modern) {
		int maxNumber=0;
		if (modern)
			maxNumber = 1048576;
		else
			maxNumber = 65536;
		// The maximum is exclusive. For example, 65536 is rejected in the non-modern case, and
		// 65535 is the largest value kept.
		if (numberOfRows < 0 || numberOfRows >= maxNumber)
			return;
		this.maxRowCount = numberOfRows;
	} // setMaxRows

	public int getMaxRows() {
		return maxRowCount;
	}

	/**
	 * Set the column value from the text. The input value is converted to a
	 * column number and checked against the maximum number of columns.
	 *
	 * @param columnName Letter column specification.
	 * @param modern true for Excel 2007 or later limits.
	 */
	public void setEncoding(String columnName, boolean modern) {
		int maxColumn = 0;
		if (modern)
			maxColumn = 16384;
		else
			maxColumn = 256;
		// A column that is out of range or unresolvable keeps the previous value. The letters are
		// stored, not the index.
		int columnNumber = ValueFormats.columnLetterToIndex(columnName);
		if (columnNumber < 0 || columnNumber >= maxColumn)
			return;
		encoding = columnName;
	} // setEncoding

	public String getEncoding() {
		return encoding;
	} // getEncoding

	public void setTrailerStub(String trailerStub) {
		// ignore
	}

	public String getTrailerStub() {
		return "";
	}

	/**
	 * Sets the header footer processing mode from the textual value.
	 *
	 * @param mode Header/Footer mode as text representation.
	 */
	public void applyHeaderMode(String mode) {
		// A null mode throws here. Unknown names leave headerMode unchanged.
		String settingValue = mode.toLowerCase();

		if (settingValue.equals("all"))
			setHeaderMode(0);
		else if (settingValue.equals("headeronly"))
			setHeaderMode(1);
		else if (settingValue.equals("footeronly"))
			setHeaderMode(2);
		else if (settingValue.equals("none"))
			setHeaderMode(3);

	} // applyHeaderMode

	/**
	 * Get the name of the header/footer mode setting.
	 *
	 * @return Name of/symbol for the current header/footer mode.
	 */
	public String getHeaderModeName() {
		// Any code other than 1 to 3, including an out-of-range value stored through
		// setHeaderMode, reads back as "all".
		switch (headerMode) {
		case 1:
			return "headeronly";
		case 2:
			return "footeronly";
		case 3:
			return "none";
		}
		return "all";
	}


	/**
	 * True when excel.savetointeger set the integer number format "0" (see applyZeroFormat).
	 */
	public boolean isSaveToInteger() {
		return formatOnly && "0".equals(numberFormat);
	}

	public void setSaveFontSize(String size) {
		this.saveFontSize = size;
	}

	public String getSaveFontSize() {
		return saveFontSize;
	}

	public void setLockOption(String option) {
		this.lockOption = option;
	}

	public String getLockOption() {
		return lockOption;
	}

	public void setRemoveOption(String option) {
		this.removeOption = option;
	}

	public String getRemoveOption() {
		return removeOption;
	}

	/**
	 * Text that is not a boolean counts as false.
	 */
	public void setRemoveBlank(String value) {
		this.removeBlank = NumberUtil.parseBooleanOrDefault(value, false);
	}

	public boolean isRemoveBlank() {
		return removeBlank;
	}

	/**
	 * The ranges (excel.removeranges) used when no single remove range is given.
	 */
	public void setRemoveRanges(String ranges) {
		this.removeRanges = ranges;
	}

	public String getDefaultRemoveRange() {
		return removeRanges;
	}

	/**
	 * Rows listed in excel.removeranges, 0-based: comma-separated 1-based row numbers or
	 * "start-end" ranges, as in an exclude range. Malformed items are skipped.
	 */
	public IntList getRemovedRows() {
		IntList rows = new IntList();
		String[] items = StringSplitter.split(",", removeRanges);
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if (item.length() == 0)
				continue;
			int dash = item.indexOf("-");
			try {
				int start = NumberUtil.parseValidNumber(dash > 0 ? item.substring(0, dash) : item);
				int end = dash > 0 ? NumberUtil.parseValidNumber(item.substring(dash + 1)) : start;
				for (int row = Math.max(start, 1) - 1; row < end; row++)
					rows.add(row);
			} catch (ReportableException e) {
			}
		}
		return rows;
	}

	public void setSaveNumberType(boolean value) {
		this.saveNumberType = value;
	}

	public boolean isSaveNumberType() {
		return saveNumberType;
	}

	public void setSaveDateType(boolean value) {
		this.saveDateType = value;
	}

	public boolean isSaveDateType() {
		return saveDateType;
	}

	public void setMinimumCellWidth(int width) {
		this.minCellWidth = width;
	}

	public int getMinCellWidth() {
		return minCellWidth;
	}

	public void setMinimumCellHeight(int height) {
		this.minCellHeight = height;
	}

	public int getMinCellHeight() {
		return minCellHeight;
	}

	public void setSaveLinkUrl(boolean value) {
		this.saveLinkUrl = value;
	}

	public boolean isSaveLinkUrl() {
		return saveLinkUrl;
	}

	public void setSaveByHtml(boolean value) {
		this.saveByHtml = value;
	}

	public boolean isSaveByHtml() {
		return saveByHtml;
	}

	public void setSaveToGeneral(boolean value) {
		this.saveToGeneral = value;
	}

	public boolean isSaveToGeneral() {
		return saveToGeneral;
	}

	public void setUseExcelMargin(boolean value) {
		this.useExcelMargin = value;
	}

	public boolean isUseExcelMargin() {
		return useExcelMargin;
	}

	public void setUseDefaultColorPalette(boolean value) {
		this.useDefaultColorPalette = value;
	}

	public boolean isUseDefaultColorPalette() {
		return useDefaultColorPalette;
	}

	public void setShrinkToFit(boolean value) {
		this.shrinkToFit = value;
	}

	public boolean isShrinkToFit() {
		return shrinkToFit;
	}

	public void setSaveNumberFormatStringToEmpty(boolean value) {
		this.saveNumberFormatStringToEmpty = value;
	}

	public boolean isSaveNumberFormatStringToEmpty() {
		return saveNumberFormatStringToEmpty;
	}

	public void setLargeBundle(boolean value) {
		this.largeBundle = value;
	}

	public boolean isLargeBundle() {
		return largeBundle;
	}

	/**
	 * Set the header/footer mode setting.
	 *
	 * @param mode new header/footer mode setting value.
	 */
	public void setHeaderMode(int mode) {
		headerMode = mode;
	}

	public int getHeaderModeCode() {
		return headerMode;
	} // getHeaderModeCode

	@Override
	public void copyTo(PageSettings pDestSettings) {
		super.copyTo(pDestSettings);
		// The destination must be an ExcelSettings, or this cast throws ClassCastException.
		ExcelSettings that = (ExcelSettings) pDestSettings;
		that.caption = caption;
		that.borderWidth = borderWidth;
		that.columnOrder = columnOrder;
		that.sheetLayout = sheetLayout;
		that.rangeStart = rangeStart;
		that.rangeEnd = rangeEnd;
		that.formatOnly = formatOnly;
		that.hasHeader = hasHeader;
		that.pageMode = pageMode;
		that.captionOverride = captionOverride;
		that.numberFormat = numberFormat;
		that.compacted = compacted;
		that.showSummary = showSummary;
		that.layoutStyle = layoutStyle;
		that.repeatHeader = repeatHeader;
		that.suppressZero = suppressZero;
		that.pageRangeSpec = pageRangeSpec;
		that.excludeRangeSpec = excludeRangeSpec;
		// The destination list is resized, then filled element by element, so the two objects do
		// not share one list.
		that.pageSelection.setSize(pageSelection.size());
		OZ.copyArray(pageSelection, 0, that.pageSelection, 0,
				pageSelection.size());
		that.rangeSelected = rangeSelected;
		that.pageRangeEnd = pageRangeEnd;
		that.pageRangeStart = pageRangeStart;
		that.scaleX = scaleX;
		that.scaleY = scaleY;
		that.wrapText2 = wrapText2;
		that.autoFit = autoFit;
		that.breakOnGroup = breakOnGroup;
		that.maxLines = maxLines;
		that.fitToPage = fitToPage;
		that.printGridlines = printGridlines;
		that.printHeadings = printHeadings;
		that.printFooter = printFooter;
		that.printTitles = printTitles;
		that.printComments = printComments;
		that.scalePercentage = scalePercentage;
		that.maxRowCount = maxRowCount;
		that.encoding = encoding;
		that.headerMode = headerMode;
		that.saveFontSize = saveFontSize;
		that.lockOption = lockOption;
		that.removeOption = removeOption;
		that.removeBlank = removeBlank;
		that.removeRanges = removeRanges;
		that.saveNumberType = saveNumberType;
		that.saveDateType = saveDateType;
		that.minCellWidth = minCellWidth;
		that.minCellHeight = minCellHeight;
		that.saveLinkUrl = saveLinkUrl;
		that.saveByHtml = saveByHtml;
		that.saveToGeneral = saveToGeneral;
		that.useExcelMargin = useExcelMargin;
		that.useDefaultColorPalette = useDefaultColorPalette;
		that.shrinkToFit = shrinkToFit;
		that.saveNumberFormatStringToEmpty = saveNumberFormatStringToEmpty;
		that.largeBundle = largeBundle;
	} // copyTo

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean alignColumns;
    private int bandFilter;
    private int objectExportMode;
    private int sheetOrder;
    private boolean useColumnWidths;
    private boolean useShapeFormat;
    public int getBandFilter() { return bandFilter; }
    public int getObjectExportMode() { return objectExportMode; }
    public int getSheetOrder() { return sheetOrder; }
    public boolean isAlignColumns() { return alignColumns; }
    public boolean isUseColumnWidths() { return useColumnWidths; }
    public boolean isUseShapeFormat() { return useShapeFormat; }
} // class ExcelSettings
