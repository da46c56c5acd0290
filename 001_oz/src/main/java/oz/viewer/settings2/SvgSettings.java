package oz.viewer.settings2;

import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.NumberUtil;

/**
 * Settings for layout underlay.
 *
 *
 */
public class SvgSettings extends PageSettings {

	/**
	 * Enable/disable wraptext feature for layout.
	 */
	private boolean wrapEnabled;

	/**
	 * Text line height.
	 */
	private int lineHeight;

	/**
	 * Margin.
	 */
	private int margin;

	/**
	 * Show border?
	 */
	private boolean showBorder;

	/**
	 * Show gridlines.
	 */
	private boolean showGrid;

	/**
	 * Show headers.
	 */
	private boolean showHeader;

	/**
	 * Show footers.
	 */
	private boolean showFooter;

	/**
	 * Show titles.
	 */
	private boolean showTitle;

	// values read by SettingsApplier
	/** svg.framebylink */
	private boolean frameByLink;
	/** svg.savealternativetext */
	private boolean saveAlternativeText;
	/** svg.savemultipage */
	private boolean saveMultiPage;
	/** svg.useinvertmode */
	private boolean useInvertMode;


	/**
	 * Create layout settings.
	 *
	 * @param context Viewer context.
	 */
	public SvgSettings(ViewerContext context) {
		super(context);
		// dpi belongs to PageSettings. This class overrides the inherited dpi with 72.
		dpi = 72;
		wrapEnabled = false;
		lineHeight = 10;
		margin = 10;
		showBorder = true;
		showGrid = false;
		showHeader = true;
		showFooter = false;
		showTitle = false;
	} // SvgSettings

	/**
	 * Set the wrap-text property value.
	 *
	 * @param wrapEnabled text-wrapping enabled flag;
	 */
	public void setWrapEnabled(boolean wrapEnabled) {
		this.wrapEnabled = wrapEnabled;
	} // setWrapEnabled

	/**
	 * Get the wrapping-text enabled flag.
	 *
	 * @return wrap-text enabled flag.
	 */
	public boolean isWrapEnabled() {
		return wrapEnabled;
	} // isWrapEnabled

	/**
	 * Get the default margin size.
	 *
	 * @return margin.
	 */
	public int getMargin() {
		return margin;
	} // getMargin

	/**
	 * Set the margin from the property text value. Negative values are
	 * ignored.
	 *
	 * @param value margin value as text.
	 */
	public void setMargin(String value) {
		// ignore empty strings
		if (!(value.length() != 0))
			return;
		// The 10 is overwritten on success. On failure, the method returns before it is used.
		int margin = 10;

		try {
			margin = NumberUtil.parseValidNumber(value);
		} catch (Exception e) {
			ErrorReporter.reportNamed(
					ErrorReporter.translate("61125"),
					1020010019,
					ErrorReporter.translate("61139"),
					ErrorReporter.describe(e));
			return;
		}
		// Zero is accepted, and negative values keep the previous margin.
		if (margin >= 0)
			this.margin = margin;
	} // setMargin

	/**
	 * Get the text line height.
	 *
	 * @return line height
	 */
	public int getLineHeight() {
		return lineHeight;
	} // getLineHeight

	/**
	 * Set the line height for layout view. Negative values are ignored.
	 *
	 * @param value text value of the line height.
	 */
	public void setLineHeight(String value) {
		// ignore empty strings
		if (!(value.length() != 0))
			return;
		int lineHeight = 10;

		try {
			lineHeight = NumberUtil.parseValidNumber(value);
		} catch (ReportableException e) {
			ErrorReporter.reportNamed(
					ErrorReporter.translate("61125"),
					1020010019,
					ErrorReporter.translate("61139"),
					ErrorReporter.describe(e));
			return;
		}
		if (lineHeight >= 0)
			this.lineHeight = lineHeight;
	} // setLineHeight

	/**
	 * Set the layout-view border flag.
	 *
	 * @param border layout border flag.
	 */
	@Override
	public void setEnabled(boolean border) {
		showBorder = border;
	} // setEnabled

	/**
	 * Get the layout-view border flag.
	 *
	 * @return border flag.
	 */
	@Override
	public boolean isEnabled() {
		return showBorder;
	} // isEnabled

	/**
	 * Enable the print-gridlines flag.
	 *
	 * @param printGridlines print-gridlines flag.
	 */
	public void setShowGrid2(boolean printGridlines) {
		showGrid = printGridlines;
	} // setShowGrid2

	/**
	 * Get the value of the print-gridlines flag.
	 *
	 * @return print-gridlines flag.
	 */
	public boolean isShowGrid2() {
		return showGrid;
	} // isShowGrid2

	/**
	 * Set the print-headers flag.
	 *
	 * @param printHeaders print-headers flag.
	 */
	public void setShowHeader2(boolean printHeaders) {
		showHeader = printHeaders;
	} // setShowHeader2

	/**
	 * Get the value of the print-headers flag.
	 *
	 * @return print-headers flag.
	 */
	public boolean isShowHeader2() {
		return showHeader;
	} // isShowHeader2

	/**
	 * Set the print-footers flag.
	 *
	 * @param printFooters print-footers flag.
	 */
	public void setShowFooter2(boolean printFooters) {
		showFooter = printFooters;
	} // setShowFooter2

	/**
	 * Get the value of the print-footers flag.
	 *
	 * @return print-footers flag.
	 */
	public boolean isShowFooter2() {
		return showFooter;
	} // isShowFooter2

	/**
	 * Set the print-titles flag.
	 *
	 * @param printTitles print-titles flag.
	 */
	public void setShowTitle(boolean printTitles) {
		showTitle = printTitles;
	} // setShowTitle

	/**
	 * Get the value of the print-titles flag.
	 *
	 * @return print-titles flag.
	 */
	public boolean isShowTitle() {
		return showTitle;
	} // isShowTitle

	/**
	 * Make a copy of the object.
	 *
	 * @param settings destination layout settings object.
	 */
	@Override
	public void copyTo(PageSettings settings) {
		super.copyTo(settings);
		// The destination must be a SvgSettings, or this cast throws.
		SvgSettings that = (SvgSettings) settings;
		that.wrapEnabled = wrapEnabled;
		that.margin = margin;
		that.lineHeight = lineHeight;
		that.showBorder = showBorder;
		that.showGrid = showGrid;
		that.showHeader = showHeader;
		that.showFooter = showFooter;
		that.showTitle = showTitle;
		that.frameByLink = this.frameByLink;
		that.saveAlternativeText = this.saveAlternativeText;
		that.saveMultiPage = this.saveMultiPage;
		that.useInvertMode = this.useInvertMode;
	} // copyTo

	public void setFrameByLink(boolean value) {
		this.frameByLink = value;
	}

	public boolean isFrameByLink() {
		return frameByLink;
	}

	public void setSaveAlternativeText(boolean value) {
		this.saveAlternativeText = value;
	}

	public boolean isSaveAlternativeText() {
		return saveAlternativeText;
	}

	public void setSaveMultiPage(boolean value) {
		this.saveMultiPage = value;
	}

	public boolean isSaveMultiPage() {
		return saveMultiPage;
	}

	public void setUseInvertMode(boolean value) {
		this.useInvertMode = value;
	}

	public boolean isUseInvertMode() {
		return useInvertMode;
	}

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private boolean autoLayout;
    private String formName = "";
    private int mode;
    private boolean pooled;
    private String title = "";
    public String getFormName() { return formName; }
    public int getMode() { return mode; }
    public String getTitle() { return title; }
    public boolean isAutoLayout() { return autoLayout; }
    public boolean isPooled() { return pooled; }
} // class SvgSettings
