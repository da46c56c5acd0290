/*
 * Stores the viewer's option values for one ViewerContext owner. The constructor sets the
 * defaults, and setters parse, range-check or map text through static name tables before storing.
 * Most numeric text setters share one path: empty text is ignored, a parse failure goes to
 * ErrorReporter and leaves the field as it was, and a parsed number is handed to an int setter
 * that may reject or clamp it. Some getters also consult SessionState, so a restricted session
 * reads narrower output, print and fit-on-resize values than the fields hold. m_flags records
 * which options were set explicitly, copyTo transfers state to another instance, and many later
 * accessors are further names for the same fields.
 */
package oz.viewer.settings2;

import oz.datamodule.ParamList;

import app.system.DesktopUtil;
import app.core.IntRef;
import app.core.OZ;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.cache2.RepositoryAgent;
import oz.client.shape.cmd.OZCCompCmd;
import oz.util.form.AttributeMap;
import oz.util.form.FormParser;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.util.NumberUtil;

/**
 * Extends SettingsBase, whose getOwner returns the ViewerContext that useFrame, isBatch, isRemote,
 * the export-command check and the error-message mode read their global, run, report and export
 * options from.
 */
public class ViewerSettings extends SettingsBase
{
	/**
	 * Kept without a trailing separator by setDirectory; getWorkDirectory returns it.
	 */
	private String m_directory = "";

	private boolean m_enabled;

	private boolean m_toolbarVisible;

	private boolean m_dirty;

	private boolean m_navigable;

	private boolean m_statusBarVisible;

	private boolean m_menuVisible;

	private boolean m_titleVisible;

	private boolean m_printDialogVisible;

	/**
	 * Stays -1 until a non-negative offset is set, because both setters reject negatives;
	 * getWindowX reads it.
	 */
	private int m_offsetX;

	/**
	 * Stays -1 until a non-negative offset is set; getWindowY reads it.
	 */
	private int m_offsetY;

	/**
	 * Stays -1 until a positive width is set, because both setters reject zero and negatives;
	 * getWindowWidth reads it.
	 */
	private int m_pageWidth;

	/**
	 * Stays -1 until a positive height is set; getWindowHeight reads it.
	 */
	private int m_pageHeight;

	private boolean m_annotationsVisible;

	private boolean m_commentsVisible;

	private boolean m_fitOnResize;

	private boolean m_pageNumbersVisible;

	private boolean m_rotateToFit;

	private String m_progressImage;

	/**
	 * Holds the page-border option written by setShowPageBorder and read by isShowPageBorder.
	 */
	private boolean m_autoScroll;

	private boolean m_overlay;

	private boolean m_pdfSupport;

	private boolean m_cursorVisible;

	private boolean m_fitWindow;

	private int m_zoomLevel;

	private boolean m_keepAspect;

	private boolean m_fullScreen;

	private boolean m_showBorder;

	private String m_headerText;

	private String m_footerText;

	private String m_printTitle;

	private boolean m_fillSpace;

	/**
	 * Besides the copy count, isEmbedded (1), isWebMode (3) and useFrame read this field as a
	 * frame mode.
	 */
	private int m_copies;

	private boolean m_duplex;

	private boolean m_clipToPage;

	/**
	 * Raised when setOutputFlags finds two or more mode names in its text.
	 */
	private boolean m_multiModeEnabled;

	private boolean m_restricted;

	private String m_outputFile;

	/**
	 * -1 until set; setPageStart(int) stores any value, while the text form keeps the old value on
	 * a bad parse.
	 */
	private int m_pageStart;

	/**
	 * Kept inside the range [m_minZoom, m_maxZoom] by setZoom(double).
	 */
	private double m_zoom;

	private double m_maxZoom;

	/**
	 * setMinZoom(double) never stores a value below 20.
	 */
	private double m_minZoom;

	private int m_maxPages;

	private String m_fileTitle = "";

	private boolean m_ready;

	private int m_viewMode;

	private boolean m_hasTemplate;

	private int m_marginLeft;

	private int m_marginRight;

	private int m_marginTop;

	private int m_marginBottom;

	private int m_headerHeight;

	private int m_footerHeight;

	private int m_offsetLeft;

	private int m_offsetRight;

	/**
	 * Code from exportTypes (both 1, html 2, file 3); getSourceType reads it.
	 */
	private int m_exportType;

	private int m_angle;

	private int m_screenMode;

	/**
	 * Path resolved by setPrinterSettings; getParamFile reads it back.
	 */
	private String m_printerSettings = "";

	private boolean m_autoPrint;

	private boolean m_confirmBeforePrint;

	private boolean m_printOnLoad;

	private boolean m_printHidden;

	private boolean m_canPrint;

	private boolean m_canSave;

	private boolean m_canEdit;

	private boolean m_canCopy;

	private boolean m_defaultHidden;

	private boolean m_trustOrigin;

	private boolean m_allowAnnotate;

	private boolean m_ignoreFonts;

	private boolean m_fontsEmbedded;

	private boolean m_drawAll;

	private boolean m_pdfMode;

	private boolean m_usePrintSettings;

	private String m_pageRange = "";

	private String m_defaultFile = "";

	private boolean m_sendEmail;

	private boolean m_saveLastLocation;

	private boolean m_openInBrowser;

	private boolean m_secure;

	private boolean m_hidden;

	private String m_password = "";

	private boolean m_encrypted;

	private boolean m_printTwoSided;

	private boolean m_interactive;

	private boolean m_autoClose;

	private boolean m_landscape;

	private boolean m_optimize;

	private String m_watermark = "";

	private String m_headerFormat = "";

	private String m_footerFormat = "";

	private String m_serverName = "";

	private String m_serverPath = "";

	private int m_printScale;

	/**
	 * Also returned by getStartPage.
	 */
	private int m_rowCount;

	private int m_columnCount;

	private String m_exportName = "";

	private String m_exportDir = "";

	private String m_targetWindow = "";

	private String m_appName = "";

	/**
	 * Kept within 33 to 10000 by setZoomLimit.
	 */
	private int m_zoomLimit;

	private String m_barColor = "";

	private String m_barText = "";

	private int m_printerIndex;

	private String m_frameName = "";

	private boolean m_autoLoad;

	private String m_loadDelay = "";

	private boolean m_debugMode;

	private boolean m_forceSameOrigin;

	private boolean m_skipPrompt;

	// Bit set of the options that were given explicitly
	private int m_flags;

	/**
	 * -1 until setDpi parses a value.
	 */
	private int m_dpi;

	/**
	 * Set by setResolution, which stores 0 for "auto".
	 */
	private int m_dpiAlt;

	/**
	 * Also returned by getRpcClassName.
	 */
	private String m_customHeader = "";

	private String m_customFooter = "";

	private boolean m_embedFonts;

	private int m_toolMode;

	private int m_fontMode;

	private int m_pageLayout;

	private int m_pageGap;

	private boolean m_showSidebar;

	private boolean m_sidebarOpen;

	private int m_alignHorizontal;

	private int m_alignVertical;

	private boolean m_hasScrollBar;

	private boolean m_hasBorder;

	private boolean m_fillBackground;

	private boolean m_transparent;

	private String m_stylesheet = "";

	/**
	 * Code from setScaleMode; 1, the "Center" code, is both the default and the fallback for
	 * unknown names.
	 */
	private int m_scaleMode;

	private int m_exportOptions;

	private boolean m_showSaveButton;

	private boolean m_showPrintButton;

	private boolean m_showOpenButton;

	private int m_recentCount;

	private boolean m_useCache;

	private boolean m_autoSave;

	private boolean m_autoReload;

	private boolean m_showHelp;

	private String m_language = "";

	private boolean m_showSplash;

	private boolean m_keepOpen;

	/**
	 * Kept within 10 to 100 by setPrintQuality.
	 */
	private int m_printQuality;

	private boolean m_useSafeMode;

	private int m_windowState;

	private boolean m_showLabels;

	private String m_headerTemplate;

	private String m_footerTemplate;

	private String m_cssPath;

	private String m_pdfFormat;

	private String m_pageSizeName;

	private String m_profileName;

	private String m_logoPath;

	private boolean m_showThumbnails;

	private boolean m_thumbnailsOnLoad;

	private boolean m_fullWindow;

	private String m_extraArgs;

	private int m_fontSize;

	private int m_pageSpacing;

	private int m_printerSlot;

	private boolean m_autoHeight;

	private boolean m_autoWidth;

	private int m_cacheSize;

	private boolean m_useTransform;

	/**
	 * null when unset, when set from empty text, or when the text could not be parsed.
	 */
	private AttributeMap m_transform;

	private String m_sourceUrl;

	private String m_baseUrl;

	private int m_imageAlign;

	private String m_encoding;

	private int m_outputMode;

	/**
	 * Either 0 or at least 1000, as setBufferSize stores it.
	 */
	private int m_bufferSize;

	/**
	 * Also returned by getMinAutoFontSize; becomes -1 after empty or invalid text.
	 */
	private int m_timeoutMs;

	private boolean m_skipCache;

	public static final StringMap outputModes = new StringMap();

	public static final StringMap exportTypes = new StringMap();

	public static final StringMap zoomModes = new StringMap();

	public static final StringMap toolModes = new StringMap();

	public static final StringMap fontModes = new StringMap();

	public static final StringMap pageLayouts = new StringMap();

	public static final StringMap horizontalAligns = new StringMap();

	public static final StringMap verticalAligns = new StringMap();

	/**
	 * Read through getOutputFlags, which substitutes 2 in a restricted session, so the stored bits
	 * apply only outside one.
	 */
	private int outputFlags;

	public static final StringMap imageAligns = new StringMap();

	/**
	 * Each table holds every pair in both directions, under the int code and under the name.
	 * get(name) returns the code that the string setters store, and get(code) returns the name
	 * that setOutputFlags and setOutputMode match against. All names are lower case, which is why
	 * most lookups lower-case their input first.
	 */
	static
	{
		ViewerSettings.outputModes.put(0, "preview");
		ViewerSettings.outputModes.put("preview", 0);
		ViewerSettings.outputModes.put(2, "print");
		ViewerSettings.outputModes.put("print", 2);
		ViewerSettings.outputModes.put(1, "export");
		ViewerSettings.outputModes.put("export", 1);
		ViewerSettings.exportTypes.put(1, "both");
		ViewerSettings.exportTypes.put("both", 1);
		ViewerSettings.exportTypes.put(2, "html");
		ViewerSettings.exportTypes.put("html", 2);
		ViewerSettings.exportTypes.put(3, "file");
		ViewerSettings.exportTypes.put("file", 3);
		// Zoom codes start at 100, and the default print scale of 100 is the same code as
		// "normal"; setPrintScale(int) stores any other number unchanged.
		ViewerSettings.zoomModes.put(100, "normal");
		ViewerSettings.zoomModes.put("normal", 100);
		ViewerSettings.zoomModes.put(101, "fittoframe");
		ViewerSettings.zoomModes.put("fittoframe", 101);
		ViewerSettings.zoomModes.put(102, "fittowidth");
		ViewerSettings.zoomModes.put("fittowidth", 102);
		ViewerSettings.zoomModes.put(103, "fittocontents");
		ViewerSettings.zoomModes.put("fittocontents", 103);
		ViewerSettings.zoomModes.put(104, "printsize");
		ViewerSettings.zoomModes.put("printsize", 104);
		ViewerSettings.toolModes.put(0, "select");
		ViewerSettings.toolModes.put("select", 0);
		ViewerSettings.toolModes.put(1, "hand");
		ViewerSettings.toolModes.put("hand", 1);
		ViewerSettings.toolModes.put(2, "edit");
		ViewerSettings.toolModes.put("edit", 2);
		ViewerSettings.toolModes.put(3, "textselect");
		ViewerSettings.toolModes.put("textselect", 3);
		ViewerSettings.toolModes.put(4, "multiscreenguide");
		ViewerSettings.toolModes.put("multiscreenguide", 4);
		ViewerSettings.fontModes.put(0, "none");
		ViewerSettings.fontModes.put("none", 0);
		ViewerSettings.fontModes.put(1, "all");
		ViewerSettings.fontModes.put("all", 1);
		ViewerSettings.fontModes.put(2, "onebyte");
		ViewerSettings.fontModes.put("onebyte", 2);
		ViewerSettings.fontModes.put(3, "twobyte");
		ViewerSettings.fontModes.put("twobyte", 3);
		// Layout codes combine a page count (1 single, 2 double) with 16 for continuous, so 17 is
		// 16 + 1 and 18 is 16 + 2; plain continuous is 16 alone.
		ViewerSettings.pageLayouts.put(1, "singlepage");
		ViewerSettings.pageLayouts.put("singlepage", 1);
		ViewerSettings.pageLayouts.put(17, "singlepagecontinuous");
		ViewerSettings.pageLayouts.put("singlepagecontinuous", 17);
		ViewerSettings.pageLayouts.put(16, "continuous");
		ViewerSettings.pageLayouts.put("continuous", 16);
		ViewerSettings.pageLayouts.put(2, "doublepage");
		ViewerSettings.pageLayouts.put("doublepage", 2);
		ViewerSettings.pageLayouts.put(18, "doublepagecontinuous");
		ViewerSettings.pageLayouts.put("doublepagecontinuous", 18);
		ViewerSettings.horizontalAligns.put(0, "center");
		ViewerSettings.horizontalAligns.put("center", 0);
		ViewerSettings.horizontalAligns.put(1, "left");
		ViewerSettings.horizontalAligns.put("left", 1);
		ViewerSettings.horizontalAligns.put(2, "right");
		ViewerSettings.horizontalAligns.put("right", 2);
		ViewerSettings.verticalAligns.put(0, "top");
		ViewerSettings.verticalAligns.put("top", 0);
		ViewerSettings.verticalAligns.put(1, "middle");
		ViewerSettings.verticalAligns.put("middle", 1);
		ViewerSettings.verticalAligns.put(2, "bottom");
		ViewerSettings.verticalAligns.put("bottom", 2);
		ViewerSettings.imageAligns.put(0, "center");
		ViewerSettings.imageAligns.put("center", 0);
		ViewerSettings.imageAligns.put(1, "left");
		ViewerSettings.imageAligns.put("left", 1);
	}

	// values read by SettingsApplier
	/** viewer.killimeprocess */
	private boolean killImeProcess;
	/** viewer.paper_orientation */
	private String paperOrientation = "";


	/**
	 * Defaults set here shape what the guarded setters later accept. Offsets, page size, page
	 * start, angle, screen mode, tool mode and both DPI values start at -1 and keep it until a
	 * setter accepts a value. m_copies starts at 2, which is neither the embedded (1) nor the
	 * in-process (3) frame mode, so useFrame is true unless the run mode is 1.
	 */
	public ViewerSettings(final ViewerContext viewerContext)
	{
		super(viewerContext);
		m_toolbarVisible = false;
		m_navigable = true;
		m_statusBarVisible = true;
		m_menuVisible = true;
		m_titleVisible = false;
		m_printDialogVisible = true;
		m_offsetX = -1;
		m_offsetY = -1;
		m_pageWidth = -1;
		m_pageHeight = -1;
		m_annotationsVisible = true;
		m_commentsVisible = true;
		m_fillSpace = false;
		m_overlay = false;
		m_fitOnResize = true;
		m_pageNumbersVisible = false;
		m_progressImage = "ozp://res/progress.gif://ozplocal://.";
		m_copies = 2;
		m_duplex = false;
		m_rotateToFit = false;
		m_clipToPage = false;
		m_maxPages = 0;
		m_pageStart = -1;
		m_enabled = false;
		m_outputFile = "";
		// The starting zoom of 100 lies inside the 20 to 100000 range set next, so setZoom(double)
		// would keep it as it is.
		m_zoom = 100.0;
		m_maxZoom = 100000.0;
		m_minZoom = 20.0;
		m_multiModeEnabled = false;
		this.outputFlags = 0;
		m_fileTitle = "";
		m_ready = false;
		m_dirty = false;
		m_marginLeft = 0;
		m_marginRight = 0;
		m_marginTop = 0;
		m_marginBottom = 0;
		m_headerHeight = 0;
		m_footerHeight = 0;
		m_offsetLeft = 0;
		m_offsetRight = 0;
		m_exportType = 2;
		m_printerSettings = "";
		m_printOnLoad = false;
		m_restricted = false;
		m_angle = -1;
		m_printHidden = false;
		m_hasTemplate = false;
		m_canPrint = true;
		m_canSave = false;
		m_canEdit = false;
		m_viewMode = 0;
		m_canCopy = false;
		m_defaultHidden = false;
		m_trustOrigin = false;
		m_allowAnnotate = false;
		m_ignoreFonts = false;
		m_fontsEmbedded = false;
		m_drawAll = false;
		m_pdfMode = false;
		m_usePrintSettings = false;
		m_defaultFile = "";
		m_pageRange = "1";
		m_sendEmail = false;
		m_saveLastLocation = false;
		m_openInBrowser = false;
		m_secure = false;
		m_hidden = false;
		m_password = "";
		m_encrypted = false;
		m_headerFormat = "";
		m_footerFormat = "";
		m_screenMode = -1;
		m_interactive = false;
		m_autoClose = false;
		m_serverName = "";
		m_serverPath = "";
		m_printScale = 100;
		m_rowCount = 0;
		m_columnCount = 0;
		m_landscape = false;
		m_exportName = "";
		m_exportDir = "";
		m_targetWindow = "_blank";
		m_appName = "OZ";
		m_zoomLimit = 200;
		m_barColor = "none";
		m_barText = "";
		m_printerIndex = -1;
		m_autoPrint = false;
		m_confirmBeforePrint = false;
		m_printTwoSided = false;
		m_autoLoad = false;
		m_loadDelay = "2000";
		m_debugMode = false;
		m_forceSameOrigin = false;
		m_skipPrompt = false;
		m_flags = 0;
		m_dpi = -1;
		m_dpiAlt = -1;
		m_customHeader = "";
		m_customFooter = "";
		m_embedFonts = false;
		m_statusBarVisible = true;
		m_toolMode = -1;
		m_pageLayout = 1;
		m_fontMode = 3;
		m_pageGap = 0;
		m_showSidebar = true;
		m_sidebarOpen = true;
		m_alignHorizontal = 0;
		m_alignVertical = 0;
		m_hasScrollBar = true;
		m_hasBorder = false;
		m_fillBackground = false;
		m_transparent = false;
		m_stylesheet = "";
		m_scaleMode = 1;
		m_exportOptions = 0;
		m_showSaveButton = true;
		m_showPrintButton = true;
		m_showOpenButton = false;
		m_recentCount = 0;
		m_autoSave = true;
		m_autoReload = true;
		m_showHelp = false;
		m_showSplash = true;
		m_useCache = false;
		m_keepOpen = false;
		m_printQuality = 100;
		m_useSafeMode = false;
		m_autoScroll = false;
		m_fitWindow = false;
		m_zoomLevel = 100;
		m_keepAspect = true;
		m_fullScreen = false;
		m_showBorder = true;
		m_headerText = "";
		m_footerText = "";
		m_printTitle = "";
		m_windowState = 0;
		m_showLabels = false;
		m_headerTemplate = "";
		m_footerTemplate = "";
		m_cssPath = "";
		m_pdfFormat = "";
		m_pageSizeName = "";
		m_profileName = "";
		m_logoPath = "";
		m_showThumbnails = true;
		m_thumbnailsOnLoad = false;
		m_fullWindow = false;
		m_extraArgs = "";
		m_fontSize = 10;
		m_pageSpacing = 0;
		m_printerSlot = 0;
		m_autoHeight = true;
		m_autoWidth = false;
		m_cacheSize = 0;
		m_useTransform = false;
		m_transform = null;
		m_sourceUrl = "";
		m_baseUrl = "";
		m_imageAlign = 0;
		m_encoding = "";
		m_outputMode = 0;
		m_bufferSize = 0;
		m_timeoutMs = 0;
		m_skipCache = false;
	}

	public void setServerName(final String serverName)
	{
		m_serverName = serverName;
	}

	public void setServerPath(final String serverPath)
	{
		m_serverPath = serverPath;
	}

	public int getViewMode() { return m_viewMode; }

	public boolean isReady() { return m_ready; }

	public void setReady(final boolean value)
	{
		m_ready = value;
	}

	public int getMaxPages() { return m_maxPages; }

	public void setFileTitle(final String value)
	{
		m_fileTitle = value;
	}

	public String getFileTitle() { return m_fileTitle; }

	public int getMarginLeft() { return m_marginLeft; }

	public int getMarginRight() { return m_marginRight; }

	public int getMarginTop() { return m_marginTop; }

	public int getMarginBottom() { return m_marginBottom; }

	public int getHeaderHeight() { return m_headerHeight; }

	public int getFooterHeight() { return m_footerHeight; }

	public int getOffsetLeft() { return m_offsetLeft; }

	public int getOffsetRight() { return m_offsetRight; }

	/**
	 * Used only by copyTo: a non-positive height, such as the -1 default, is not copied, so the
	 * target keeps its own value.
	 */
	private void applyPageHeight(final int n)
	{
		if (n <= 0)
		{
			return;
		}
		m_pageHeight = n;
	}

	/**
	 * Used only by copyTo: a non-positive width is skipped, leaving the target's width.
	 */
	private void applyPageWidth(final int n)
	{
		if (n <= 0)
		{
			return;
		}
		m_pageWidth = n;
	}

	/**
	 * Used only by copyTo: a negative offset such as -1 is skipped, while zero is copied.
	 */
	private void applyOffsetX(final int n)
	{
		if (n < 0)
		{
			return;
		}
		m_offsetX = n;
	}

	private void applyOffsetY(final int n)
	{
		if (n < 0)
		{
			return;
		}
		m_offsetY = n;
	}

	public void setRotateToFit(final boolean rotateToFit)
	{
		m_rotateToFit = rotateToFit;
	}

	public boolean isRotateToFit()
	{
		return m_rotateToFit;
	}

	public void setToolbarVisible(final boolean toolbarVisible)
	{
		m_toolbarVisible = toolbarVisible;
	}

	public boolean isToolbarVisible()
	{
		return m_toolbarVisible;
	}

	/**
	 * Returns the bit set from setOutputFlags, except when SessionState reports a restrictedMode
	 * other than 0 or restricted true; then it returns 2, the export bit. With 2, isPrintAllowed,
	 * isHtmlAllowed and isFileOnly return true, and isPreviewAllowed and isFileExportAllowed
	 * return false.
	 */
	public int getOutputFlags()
	{
		// Restricted sessions only allow export
		if (SessionState.current().restrictedMode == 0 && !SessionState.current().restricted)
		{
			return this.outputFlags;
		}
		return 2;
	}

	/**
	 * Matches by substring, so any text containing a mode name turns on its bit: "preview,print"
	 * gives 1 + 4 = 5 and, naming two modes, also raises m_multiModeEnabled. Each bit is toggled
	 * at most once after the reset to 0, so the toggles act as plain sets. Empty text keeps the
	 * previous flags and m_dirty. Other text marks the settings dirty even when no name matched,
	 * which leaves the flags at 0.
	 */
	public void setOutputFlags(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		// Bit set: 1 preview, 2 export, 4 print
		this.outputFlags = 0;
		// Lower-casing lets "Print" or "PREVIEW" match the lower-case names stored in outputModes.
		final String lowerCase = s.toLowerCase();
		int n = 0;
		if (lowerCase.indexOf(String.valueOf(ViewerSettings.outputModes.get(Integer.valueOf(2)))) != -1)
		{
			this.outputFlags ^= 4;
			++n;
		}
		if (lowerCase.indexOf(String.valueOf(ViewerSettings.outputModes.get(Integer.valueOf(1)))) != -1)
		{
			this.outputFlags ^= 2;
			++n;
		}
		if (lowerCase.indexOf(String.valueOf(ViewerSettings.outputModes.get(Integer.valueOf(0)))) != -1)
		{
			this.outputFlags ^= 1;
			++n;
		}
		// m_multiModeEnabled is only raised here, so a later call naming a single mode does not
		// clear it.
		if (n >= 2)
		{
			m_multiModeEnabled = true;
		}
		m_dirty = true;
	}

	public void setPrintDialogVisible(final boolean printDialogVisible)
	{
		m_printDialogVisible = printDialogVisible;
	}

	public boolean isPrintDialogVisible()
	{
		return m_printDialogVisible;
	}

	/**
	 * Flags of 0, meaning no mode was named or none matched, allow preview, and so does a set bit
	 * 0 (value 1): flags 0 and 5 give true, flags 4 gives false.
	 */
	public boolean isPreviewAllowed()
	{
		return this.getOutputFlags() == 0 || (this.getOutputFlags() >>> 0 & 0x1) == 0x1;
	}

	/**
	 * True when bit 1 (value 2) is set, which flags of exactly 2 also satisfy: 2 and 6 give true,
	 * 4 and 0 give false.
	 */
	public boolean isPrintAllowed()
	{
		return this.getOutputFlags() == 2 || (this.getOutputFlags() >>> 1 & 0x1) == 0x1;
	}

	/**
	 * True only when preview is not allowed and bit 1 is clear: flags 4 give true, while 5
	 * (preview allowed) and 6 (bit 1 set) give false.
	 */
	public boolean isFileExportAllowed()
	{
		return !this.isPreviewAllowed() && (this.getOutputFlags() >>> 1 & 0x1) != 0x1;
	}

	/**
	 * True whenever bit 2 (value 4) is clear, including at the 0 default; flags 4 and 5 give
	 * false.
	 */
	public boolean isHtmlAllowed()
	{
		return (this.getOutputFlags() >>> 2 & 0x1) != 0x1;
	}

	/**
	 * Same shape as isFileExportAllowed but tests bit 2: flags 2 give true, and flags 0 give false
	 * because they allow preview.
	 */
	public boolean isFileOnly()
	{
		return !this.isPreviewAllowed() && (this.getOutputFlags() >>> 2 & 0x1) != 0x1;
	}

	public void setClipToPage(final boolean clipToPage)
	{
		m_clipToPage = clipToPage;
	}

	public void setNavigable(final boolean navigable)
	{
		m_navigable = navigable;
	}

	public void setStatusBarVisible(final boolean statusBarVisible)
	{
		m_statusBarVisible = statusBarVisible;
	}

	public void setAnnotationsVisible(final boolean annotationsVisible)
	{
		m_annotationsVisible = annotationsVisible;
	}

	public void setCommentsVisible(final boolean commentsVisible)
	{
		m_commentsVisible = commentsVisible;
	}

	public boolean isNavigable()
	{
		return m_navigable;
	}

	public boolean isStatusBarVisible()
	{
		return m_statusBarVisible;
	}

	public boolean isAnnotationsVisible()
	{
		return m_annotationsVisible;
	}

	public boolean isCommentsVisible()
	{
		return m_commentsVisible;
	}

	public void setMenuVisible(final boolean menuVisible)
	{
		m_menuVisible = menuVisible;
	}

	public boolean isMenuVisible()
	{
		return m_menuVisible;
	}

	public void setTitleVisible(final boolean titleVisible)
	{
		m_titleVisible = titleVisible;
	}

	public boolean isTitleVisible()
	{
		return m_titleVisible;
	}

	/**
	 * Non-positive widths are ignored, so the -1 default survives until a positive width arrives.
	 */
	public void setPageWidth(final int pageWidth)
	{
		if (pageWidth <= 0)
		{
			return;
		}
		m_pageWidth = pageWidth;
	}

	/**
	 * Empty text is ignored, and text that NumberUtil.parseValidNumber rejects is reported with
	 * this method's own error code and leaves the width. A parsed value then goes through
	 * setPageWidth(int), so "0" or "-5" also change nothing.
	 */
	public void setPageWidth(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010014, ErrorReporter.translate("61134"), ErrorReporter.describe(ex));
			return;
		}
		this.setPageWidth(validNumber);
	}

	public int getPageWidth()
	{
		return m_pageWidth;
	}

	public void setPageHeight(final int pageHeight)
	{
		if (pageHeight <= 0)
		{
			return;
		}
		m_pageHeight = pageHeight;
	}

	/**
	 * Same path as setPageWidth(String) with a height-specific error code: "0" parses but is then
	 * dropped by the positive check.
	 */
	public void setPageHeight(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010015, ErrorReporter.translate("61135"), ErrorReporter.describe(ex));
			return;
		}
		this.setPageHeight(validNumber);
	}

	public int getPageHeight()
	{
		return m_pageHeight;
	}

	/**
	 * Unlike the size setters, this accepts zero; only negatives are ignored, so the stored value
	 * stays -1 until a non-negative offset arrives.
	 */
	public void setOffsetX(final int offsetX)
	{
		if (offsetX < 0)
		{
			return;
		}
		m_offsetX = offsetX;
	}

	/**
	 * Empty text is ignored, and a parse failure is reported and leaves the offset; "0" stores 0,
	 * while "-3" parses but is dropped by setOffsetX(int).
	 */
	public void setOffsetX(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010016, ErrorReporter.translate("61136"), ErrorReporter.describe(ex));
			return;
		}
		this.setOffsetX(validNumber);
	}

	public int getOffsetX()
	{
		return m_offsetX;
	}

	public void setOffsetY(final int offsetY)
	{
		if (offsetY < 0)
		{
			return;
		}
		m_offsetY = offsetY;
	}

	/**
	 * Mirrors setOffsetX(String) with its own error code, and also hands the parsed value to the
	 * int setter that rejects negatives.
	 */
	public void setOffsetY(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010017, ErrorReporter.translate("61137"), ErrorReporter.describe(ex));
			return;
		}
		this.setOffsetY(validNumber);
	}

	public int getOffsetY()
	{
		return m_offsetY;
	}

	public void setFillSpace(final boolean fillSpace)
	{
		m_fillSpace = fillSpace;
	}

	public boolean isFillSpace()
	{
		return m_fillSpace;
	}

	/**
	 * Also resets m_defaultHidden to false, since it passes false on to the two-argument form.
	 */
	public void setCopies(final int n)
	{
		this.setCopies(n, false);
	}

	/**
	 * Both values are always written together, so a change of copy count through either overload
	 * also overwrites the hidden flag.
	 */
	public void setCopies(final int copies, final boolean defaultHidden)
	{
		m_copies = copies;
		m_defaultHidden = defaultHidden;
	}

	public int getCopies()
	{
		return m_copies;
	}

	/**
	 * Bit 0x100 of m_flags records that duplex was given explicitly, even when the value is false.
	 */
	public void setDuplex(final boolean duplex)
	{
		m_flags |= 0x100;
		m_duplex = duplex;
	}

	public boolean isDuplex()
	{
		return m_duplex;
	}

	/**
	 * Reads the same field as isRotateToFit; setAutoRotate writes it as well.
	 */
	public boolean isAutoRotate()
	{
		return m_rotateToFit;
	}

	public boolean isClipToPage()
	{
		return m_clipToPage;
	}

	public void setAutoRotate(final boolean rotateToFit)
	{
		m_rotateToFit = rotateToFit;
	}

	/**
	 * Empty text is ignored. A 0 left in the IntRef, which starts at 1, is treated as a failed
	 * parse: the text is reported and the old start page kept.
	 */
	public void setPageStart(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		final IntRef intRef = new IntRef(1);
		final int parsed = NumberUtil.parseHexColor(s, intRef);
		if (intRef.value == 0)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010001, ErrorReporter.translate("61126"), s);
			return;
		}
		m_pageStart = parsed;
	}

	public int getPageStart()
	{
		return m_pageStart;
	}

	/**
	 * Empty names are ignored, so this setter cannot clear an output file; because copyTo uses it,
	 * an empty source name leaves the target's name in place.
	 */
	public void setOutputFile(final String outputFile)
	{
		if (outputFile.length() == 0)
		{
			return;
		}
		m_outputFile = outputFile;
	}

	public void setEnabled(final boolean enabled)
	{
		m_enabled = enabled;
	}

	public boolean isEnabled()
	{
		return m_enabled;
	}

	public String getOutputFile()
	{
		return m_outputFile;
	}

	/**
	 * After parsing, a value outside the current minimum and maximum is dropped without a report,
	 * and an accepted one still goes through setZoom(double). The check uses the current range, so
	 * setting the minimum and maximum first changes what is accepted: with the default 20 to
	 * 100000, "10" is dropped and "150" is stored as 150.
	 */
	public void setZoom(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010002, ErrorReporter.translate("61127"), ErrorReporter.describe(ex));
			return;
		}
		if (validNumber < m_minZoom || validNumber > m_maxZoom)
		{
			return;
		}
		this.setZoom(validNumber);
	}

	/**
	 * Shares setZoom(String)'s error code; a parsed value then still has to pass the floor of 20
	 * in setMinZoom(double).
	 */
	public void setMinZoom(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010002, ErrorReporter.translate("61127"), ErrorReporter.describe(ex));
			return;
		}
		this.setMinZoom(validNumber);
	}

	/**
	 * No bound is applied; any parsed number becomes the maximum.
	 */
	public void setMaxZoom(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010002, ErrorReporter.translate("61127"), ErrorReporter.describe(ex));
			return;
		}
		this.setMaxZoom(validNumber);
	}

	/**
	 * Clamps the value into the range from m_minZoom to m_maxZoom: with 20 and 500, 10 becomes 20
	 * and 800 becomes 500. When the minimum exceeds the maximum, the call changes nothing and the
	 * old zoom stays.
	 */
	public void setZoom(double minZoom)
	{
		if (m_minZoom > m_maxZoom)
		{
			return;
		}
		if (minZoom < m_minZoom)
		{
			minZoom = m_minZoom;
		}
		else if (minZoom > m_maxZoom)
		{
			minZoom = m_maxZoom;
		}
		m_zoom = minZoom;
	}

	public double getZoom()
	{
		return m_zoom;
	}

	/**
	 * Values under 20 are ignored, so the minimum never drops below the constructor's 20; nothing
	 * compares it with the maximum.
	 */
	public void setMinZoom(final double n)
	{
		if (n < 20.0)
		{
			return;
		}
		m_minZoom = n;
	}

	public double getMinZoom()
	{
		return m_minZoom;
	}

	/**
	 * Accepts any value; once the maximum is below the minimum, setZoom(double) leaves the zoom
	 * unchanged on every call.
	 */
	public void setMaxZoom(final double maxZoom)
	{
		m_maxZoom = maxZoom;
	}

	public double getMaxZoom()
	{
		return m_maxZoom;
	}

	/**
	 * Parse failures are reported and change nothing; parsed values, zero and negatives included,
	 * go on to setMaxPages(int).
	 */
	public void setMaxPages(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010003, ErrorReporter.translate("61128"), ErrorReporter.describe(ex));
			return;
		}
		this.setMaxPages(validNumber);
	}

	/**
	 * A positive count also turns on rotate-to-fit. Zero or a negative count stores 0 and leaves
	 * rotate-to-fit as it was; setVisibleChildCount and copyTo go through here too.
	 */
	public void setMaxPages(final int maxPages)
	{
		if (maxPages > 0)
		{
			m_maxPages = maxPages;
			this.setRotateToFit(true);
		}
		else
		{
			m_maxPages = 0;
		}
	}

	/**
	 * Removes one trailing separator, checking backslash before slash: "C:\out\" becomes "C:\out",
	 * "a/b/" becomes "a/b", and "a/b//" keeps one slash. Empty text is ignored.
	 */
	public void setDirectory(String substring)
	{
		if (substring.length() == 0)
		{
			return;
		}
		final int lastIndex = substring.lastIndexOf("\\");
		if (lastIndex != -1 && lastIndex == substring.length() - 1)
		{
			substring = substring.substring(0, lastIndex);
		}
		else
		{
			final int lastIndex2 = substring.lastIndexOf("/");
			if (lastIndex2 != -1 && lastIndex2 == substring.length() - 1)
			{
				substring = substring.substring(0, lastIndex2);
			}
		}
		m_directory = substring;
	}

	public String getDirectory()
	{
		return m_directory;
	}

	/**
	 * Stores without any check, unlike the text form, so copyTo passes even a -1 start page on to
	 * the target.
	 */
	public void setPageStart(final int n)
	{
		m_pageStart = n;
	}

	public void setFitOnResize(final boolean fitOnResize)
	{
		m_fitOnResize = fitOnResize;
	}

	/**
	 * Returns false in a restricted session, whatever was set. isProgressVisible, isShowProgress
	 * and copyTo read it through here, so a copy made in such a session stores false.
	 */
	public boolean isFitOnResize()
	{
		if (SessionState.current().restrictedMode == 0 && !SessionState.current().restricted)
		{
			return m_fitOnResize;
		}
		return false;
	}

	public void setPageNumbersVisible(final boolean pageNumbersVisible)
	{
		m_pageNumbersVisible = pageNumbersVisible;
	}

	public boolean isPageNumbersVisible()
	{
		return m_pageNumbersVisible;
	}

	public void setProgressImage(final String progressImage)
	{
		m_progressImage = progressImage;
	}

	public boolean isMultiModeEnabled()
	{
		return m_multiModeEnabled;
	}

	/**
	 * Parsed like setPageStart(String), with the same error code and message; an unparsed value
	 * keeps the old mode.
	 */
	public void setViewMode(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		final IntRef intRef = new IntRef(1);
		final int parsed = NumberUtil.parseHexColor(s, intRef);
		if (intRef.value == 0)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010001, ErrorReporter.translate("61126"), s);
			return;
		}
		m_viewMode = parsed;
	}

	/**
	 * Each margin and offset setter marks its bit in m_flags before parsing, so the bit is set
	 * even when the text is empty or invalid and parseSize stores -1. The bits are left 0x1, top
	 * 0x2, right 0x4, bottom 0x8, header 0x10, offset left 0x20, footer 0x40 and offset right
	 * 0x80.
	 */
	public void setMarginLeft(final String s)
	{
		m_flags |= 0x1;
		m_marginLeft = this.parseSize(s);
	}

	public void setMarginRight(final String s)
	{
		m_flags |= 0x4;
		m_marginRight = this.parseSize(s);
	}

	public void setMarginTop(final String s)
	{
		m_flags |= 0x2;
		m_marginTop = this.parseSize(s);
	}

	public void setMarginBottom(final String s)
	{
		m_flags |= 0x8;
		m_marginBottom = this.parseSize(s);
	}

	public void setHeaderHeight(final String s)
	{
		m_flags |= 0x10;
		m_headerHeight = this.parseSize(s);
	}

	public void setFooterHeight(final String s)
	{
		m_flags |= 0x40;
		m_footerHeight = this.parseSize(s);
	}

	public void setOffsetLeft(final String s)
	{
		m_flags |= 0x20;
		m_offsetLeft = this.parseSize(s);
	}

	public void setOffsetRight(final String s)
	{
		m_flags |= 0x80;
		m_offsetRight = this.parseSize(s);
	}

	/**
	 * Returns -1 for empty text and for text that parseValidNumber rejects, reporting the latter;
	 * otherwise it returns the parsed number, negative values included. Screen mode and timeout
	 * also use it, so they too become -1 on empty input instead of keeping the old value.
	 */
	public int parseSize(final String s)
	{
		if (s.length() == 0)
		{
			return -1;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010019, ErrorReporter.translate("61139"), ErrorReporter.describe(ex));
			return -1;
		}
		return validNumber;
	}

	/**
	 * Looks the name up without lower-casing it, so only the exact lower-case names in exportTypes
	 * are found: "html" stores 2 and "both" stores 1. Empty text is ignored.
	 */
	public void setExportType(final String str)
	{
		if (str.length() == 0)
		{
			return;
		}
		m_exportType = OZ.parseIntLenient(String.valueOf(ViewerSettings.exportTypes.get(str)));
	}

	public int getExportType()
	{
		return m_exportType;
	}

	/**
	 * Empty text is ignored; other text is passed to RepositoryAgent.resolveRelativePath with the
	 * directory from DesktopUtil.getDirPath(false), and the result is stored.
	 */
	public void setPrinterSettings(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		m_printerSettings = RepositoryAgent.resolveRelativePath(s, DesktopUtil.getDirPath(false));
	}

	public String getPrinterSettings()
	{
		return m_printerSettings;
	}

	public void setPrintOnLoad(final boolean printOnLoad)
	{
		m_printOnLoad = printOnLoad;
	}

	public boolean isPrintOnLoad()
	{
		return m_printOnLoad;
	}

	public void setRestricted(final boolean restricted)
	{
		m_restricted = restricted;
	}

	/**
	 * setRotation and getRotation route through this same field.
	 */
	public void setPageRotation(final int angle)
	{
		m_angle = angle;
	}

	public int getPageRotation()
	{
		return m_angle;
	}

	public void setHasTemplate(final boolean hasTemplate)
	{
		m_hasTemplate = hasTemplate;
	}

	public boolean hasTemplate()
	{
		return m_hasTemplate;
	}

	// Names the viewer code reads some options by (their keys in SettingsApplier.applyParams).
	public int getHorizontalAlign() { return getAlignHorizontal(); }
	public int getVerticalAlign() { return getAlignVertical(); }
	/** viewer.offsetstartpage */
	public int getStartPage() { return getRowCount(); }
	/** viewer.usemenubar */
	public boolean isMenuBarVisible() { return isStatusBarVisible(); }
	/** viewer.usepopupmenu */
	public boolean isPopupEnabled() { return isMenuVisible(); }
	/** applet.progresscommand */
	public boolean isProgressCommandEnabled() { return isPrintOnLoad(); }
	/** viewer.bankbookprintcommand */
	public boolean isBankbookCommandEnabled() { return isSkipPrompt(); }
	/** viewer.linkcommand */
	public boolean isLinkCommandEnabled() { return isOptimize(); }
	/** viewer.useractioncommand_view_area */
	public boolean notifiesViewArea() { return isConfirmBeforePrint(); }
	/** applet.childcount */
	public int getDocumentCount() { return getMaxPages(); }
	/**
	 * Goes through setMaxPages(int), so a positive count also turns on rotate-to-fit.
	 */
	public void setVisibleChildCount(int n) { setMaxPages(n); }
	/** applet.showerrormessage */
	public boolean isShowErrorDialog() { return canPrint(); }
	/** applet.framewidth, frameheight, framex, framey */
	public int getWindowWidth() { return getPageWidth(); }
	/**
	 * Window height, x and y read the page height and offsets, so they stay -1 until a positive
	 * size or a non-negative offset is set.
	 */
	public int getWindowHeight() { return getPageHeight(); }
	public int getWindowX() { return getOffsetX(); }
	public int getWindowY() { return getOffsetY(); }
	/** applet.useprogressbar */
	public boolean isProgressVisible() { return isFitOnResize(); }
	/**
	 * Same value as isProgressVisible, which is false in a restricted session.
	 */
	public boolean isShowProgress() { return isFitOnResize(); }
	/** applet.showtree */
	public boolean isTreeVisible() { return isFillSpace(); }
	/** viewer.showtab */
	public boolean isTabbedMode() { return hasTemplate(); }
	/**
	 * viewer.isframe: "false" stores 1 in m_copies (see SettingsApplier.applyParams). An applet
	 * (run mode 1) is the viewer's frame inside the page, so it always gets its layout
	 * (ViewerLauncher: setMainFrame), as the embedding API's viewer.isframe=false expects.
	 */
	public boolean useFrame() { return m_copies != 1 || getOwner().getGlobalOptions().getMode() == 1; }
	/**
	 * Reads the same field as isTabbedMode.
	 */
	public boolean isTabbed() { return hasTemplate(); }
	/** applet.resourcefile */
	public String getFallbackCacheName() { return getWatermark(); }
	/** viewer.zoombymouse, viewer.hidehorizontalscroll, viewer.zoombydoubletap */
	public void setZoomByMouse(boolean on) { setAutoSave(on); }
	/**
	 * Hide-horizontal-scroll is stored in m_showHelp and double-tap zoom in m_autoReload, so
	 * isShowHelp reads back the hide-horizontal-scroll option.
	 */
	public void setHideHorizontalScroll(boolean hide) { setShowHelp(hide); }
	public void setZoomByDoubleTap(boolean on) { setAutoReload(on); }

	public void setCanPrint(final boolean canPrint)
	{
		m_canPrint = canPrint;
	}

	/**
	 * Returns false in a restricted session whatever was set; isShowErrorDialog reads this method,
	 * so it returns false there too.
	 */
	public boolean canPrint()
	{
		if (SessionState.current().restrictedMode == 0 && !SessionState.current().restricted)
		{
			return m_canPrint;
		}
		return false;
	}

	public void setCanSave(final boolean canSave)
	{
		m_canSave = canSave;
	}

	public boolean canSave()
	{
		return m_canSave;
	}

	public void setCanEdit(final boolean canEdit)
	{
		m_canEdit = canEdit;
	}

	public boolean canEdit()
	{
		return m_canEdit;
	}

	public void setCanCopy(final boolean canCopy)
	{
		m_canCopy = canCopy;
	}

	public boolean canCopy()
	{
		return m_canCopy;
	}

	public boolean isDefaultHidden()
	{
		return m_defaultHidden;
	}

	public void setTrustOrigin(final boolean trustOrigin)
	{
		m_trustOrigin = trustOrigin;
	}

	public boolean isTrustOrigin()
	{
		return m_trustOrigin;
	}

	public void setAllowAnnotate(final boolean allowAnnotate)
	{
		m_allowAnnotate = allowAnnotate;
	}

	public boolean isAllowAnnotate()
	{
		return m_allowAnnotate;
	}

	public boolean isIgnoreFonts()
	{
		return m_ignoreFonts;
	}

	public void setFontsEmbedded(final boolean fontsEmbedded)
	{
		m_fontsEmbedded = fontsEmbedded;
	}

	public boolean isFontsEmbedded()
	{
		return m_fontsEmbedded;
	}

	public void setDrawAll(final boolean drawAll)
	{
		m_drawAll = drawAll;
	}

	public boolean isDrawAll()
	{
		return m_drawAll;
	}

	public void setPdfMode(final boolean pdfMode)
	{
		m_pdfMode = pdfMode;
	}

	public boolean isPdfMode()
	{
		return m_pdfMode;
	}

	public String getPageRange()
	{
		return m_pageRange;
	}

	public void setPageRange(final String pageRange)
	{
		m_pageRange = pageRange;
	}

	public boolean isSendEmail()
	{
		return m_sendEmail;
	}

	public void setSendEmail(final boolean sendEmail)
	{
		m_sendEmail = sendEmail;
	}

	public boolean isSaveLocal()
	{
		return m_saveLastLocation;
	}

	public void setSaveLocal(final boolean saveLastLocation)
	{
		m_saveLastLocation = saveLastLocation;
	}

	public boolean isOpenInBrowser()
	{
		return m_openInBrowser;
	}

	public void setOpenInBrowser(final boolean openInBrowser)
	{
		m_openInBrowser = openInBrowser;
	}

	public boolean isSecure()
	{
		return m_secure;
	}

	public void setSecure(final boolean secure)
	{
		m_secure = secure;
	}

	public boolean isHidden()
	{
		return m_hidden;
	}

	public void setHidden(final boolean hidden)
	{
		m_hidden = hidden;
	}

	public String getPassword()
	{
		return m_password;
	}

	public void setPassword(final String password)
	{
		m_password = password;
	}

	public boolean isEncrypted()
	{
		return m_encrypted;
	}

	public void setEncrypted(final boolean encrypted)
	{
		m_encrypted = encrypted;
	}

	public String getWatermark()
	{
		return m_watermark;
	}

	/**
	 * No empty check here: every value, empty text included, goes through resolveRelativePath
	 * before being stored, and getFallbackCacheName reads the result.
	 */
	public void setWatermark(final String s)
	{
		m_watermark = RepositoryAgent.resolveRelativePath(s, DesktopUtil.getDirPath(false));
	}

	public String getHeaderFormat()
	{
		return m_headerFormat;
	}

	public void setHeaderFormat(final String headerFormat)
	{
		m_headerFormat = headerFormat;
	}

	public String getFooterFormat()
	{
		return m_footerFormat;
	}

	public void setFooterFormat(final String footerFormat)
	{
		m_footerFormat = footerFormat;
	}

	/**
	 * Parsed through parseSize, so empty or invalid text stores -1 rather than keeping the old
	 * value.
	 */
	public void setScreenMode(final String s)
	{
		m_screenMode = this.parseSize(s);
	}

	public int getScreenMode()
	{
		return m_screenMode;
	}

	/** Multi-screen arrangement bits: 1 main screen, 2 tone (sub) screen, 4 horizontal, 8 vertical page order. */
	private int m_multiScreenMode;
	public int getMultiScreenMode() { return m_multiScreenMode; }
	public void setMultiScreenMode(int mode) { m_multiScreenMode = mode; }
	/**
	 * Builds a new ViewMode from the current bits on each call, so a later setMultiScreenMode does
	 * not change a ViewMode already returned.
	 */
	public ViewMode getMode() { return new ViewMode(m_multiScreenMode); }
	/** pen strokes are kept relative to the page grid instead of the page origin */
	private boolean m_gridPrintStyle;
	public boolean isGridPrintStyle() { return m_gridPrintStyle; }
	public void setGridPrintStyle(boolean on) { m_gridPrintStyle = on; }

	/**
	 * Read-only view of the multi-screen bits; flags 5 (1 + 4) report main mode and horizontal
	 * layout, and report tone mode and vertical layout as false.
	 */
	public static final class ViewMode
	{
		private final int flags;
		public ViewMode(int flags) { this.flags = flags; }
		public boolean isMainMode() { return (flags & 1) != 0; }
		public boolean isToneMode() { return (flags & 2) != 0; }
		public boolean isHorizontalLayout() { return (flags & 4) != 0; }
		public boolean isVerticalLayout() { return (flags & 8) != 0; }
	}

	public void setInteractive(final boolean interactive)
	{
		m_interactive = interactive;
	}

	public boolean isInteractive()
	{
		return m_interactive;
	}

	public void setAutoClose(final boolean autoClose)
	{
		m_autoClose = autoClose;
	}

	public boolean isAutoClose()
	{
		return m_autoClose;
	}

	/**
	 * Lower-cases the name and stores its zoomModes code: "FitToWidth" becomes 102 and "printsize"
	 * becomes 104.
	 */
	public void setPrintScale(final String key)
	{
		final String lowerCase = key.toLowerCase();
		m_printScale = OZ.parseIntLenient(String.valueOf(ViewerSettings.zoomModes.get(lowerCase)));
	}

	/**
	 * Stores any number as it is; setScale and copyTo also write this field.
	 */
	public void setPrintScale(final int printScale)
	{
		m_printScale = printScale;
	}

	public int getPrintScale()
	{
		return m_printScale;
	}

	public void setRowCount(final int rowCount)
	{
		m_rowCount = rowCount;
	}

	public int getRowCount()
	{
		return m_rowCount;
	}

	public void setColumnCount(final int columnCount)
	{
		m_columnCount = columnCount;
	}

	public int getColumnCount()
	{
		return m_columnCount;
	}

	public void setLandscape(final boolean landscape)
	{
		m_landscape = landscape;
	}

	public boolean isLandscape()
	{
		return m_landscape;
	}

	public void setExportName(final String exportName)
	{
		m_exportName = exportName;
	}

	public String getExportName()
	{
		return m_exportName;
	}

	public void setExportDir(final String exportDir)
	{
		m_exportDir = exportDir;
	}

	public String getExportDir()
	{
		return m_exportDir;
	}

	public void setTargetWindow(final String targetWindow)
	{
		m_targetWindow = targetWindow;
	}

	public String getTargetWindow()
	{
		return m_targetWindow;
	}

	public void setAutoPrint(final boolean autoPrint)
	{
		m_autoPrint = autoPrint;
	}

	public boolean isAutoPrint()
	{
		return m_autoPrint;
	}

	public void setConfirmBeforePrint(final boolean confirmBeforePrint)
	{
		m_confirmBeforePrint = confirmBeforePrint;
	}

	public boolean isConfirmBeforePrint()
	{
		return m_confirmBeforePrint;
	}

	public void setOptimize(final boolean optimize)
	{
		m_optimize = optimize;
	}

	public boolean isOptimize()
	{
		return m_optimize;
	}

	public void setPrintTwoSided(final boolean printTwoSided)
	{
		m_printTwoSided = printTwoSided;
	}

	public boolean isPrintTwoSided()
	{
		return m_printTwoSided;
	}

	public void setAppName(final String appName)
	{
		m_appName = appName;
	}

	public String getAppName()
	{
		return m_appName;
	}

	/**
	 * Clamps into the range 33 to 10000: 5 stores 33, 20000 stores 10000, and 150 is stored
	 * unchanged.
	 */
	public void setZoomLimit(final int n)
	{
		if (n > 10000)
		{
			m_zoomLimit = 10000;
		}
		else if (n < 33)
		{
			m_zoomLimit = 33;
		}
		else
		{
			m_zoomLimit = n;
		}
	}

	public int getZoomLimit()
	{
		return m_zoomLimit;
	}

	public void setBarColor(final String barColor)
	{
		m_barColor = barColor;
	}

	public void setBarText(final String barText)
	{
		m_barText = barText;
	}

	public String getFrameName()
	{
		return m_frameName;
	}

	public void setFrameName(final String frameName)
	{
		m_frameName = frameName;
	}

	public void setUsePrintSettings(final boolean usePrintSettings)
	{
		m_usePrintSettings = usePrintSettings;
	}

	public boolean isUsePrintSettings()
	{
		return m_usePrintSettings;
	}

	public void setAutoLoad(final boolean autoLoad)
	{
		m_autoLoad = autoLoad;
	}

	public boolean isAutoLoad()
	{
		return m_autoLoad;
	}

	public void setLoadDelay(final String loadDelay)
	{
		m_loadDelay = loadDelay;
	}

	public String getLoadDelay()
	{
		return m_loadDelay;
	}

	/**
	 * Marks bit 0x400 of m_flags, even for an empty name.
	 */
	public void setDefaultFile(final String defaultFile)
	{
		m_flags |= 0x400;
		m_defaultFile = defaultFile;
	}

	public String getDefaultFile()
	{
		return m_defaultFile;
	}

	public void setDebugMode(final boolean debugMode)
	{
		m_debugMode = debugMode;
	}

	public boolean isDebugMode()
	{
		return m_debugMode;
	}

	// Batch (scheduler) runs: the same flag ExportOptions reads as batch mode.
	public boolean isBatchMode() { return SessionState.current().schedulerMode; }

	/**
	 * Reads the owner's run options instead of SessionState, so its answer can differ from
	 * isBatchMode's.
	 */
	public boolean isBatch() { return getOwner().getRunOptions().isBatch(); }

	// Frame mode of applet.isframe (kept in m_copies): 1 = inside the page, 3 = in process.
	public boolean isEmbedded() { return m_copies == 1; }

	/**
	 * Frame mode 3; with the constructor's default of 2, both this and isEmbedded return false.
	 */
	public boolean isWebMode() { return m_copies == 3; }

	// The report comes from the server rather than from a local file.
	public boolean isRemote() { return getOwner().getReportSettings("").isFormFromServer(); }

	/**
	 * Marks bit 0x200 of m_flags; isMarginOverride reads the stored value.
	 */
	public void setForceSameOrigin(final boolean forceSameOrigin)
	{
		m_flags |= 0x200;
		m_forceSameOrigin = forceSameOrigin;
	}

	public boolean isForceSameOrigin()
	{
		return m_forceSameOrigin;
	}

	public void setSkipPrompt(final boolean skipPrompt)
	{
		m_skipPrompt = skipPrompt;
	}

	public boolean isSkipPrompt()
	{
		return m_skipPrompt;
	}

	public int getFlags()
	{
		return m_flags;
	}

	/**
	 * Empty or invalid text keeps the previous DPI, which is -1 until one parses.
	 */
	public void setDpi(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010019, ErrorReporter.translate("61139"), ErrorReporter.describe(ex));
			return;
		}
		m_dpi = validNumber;
	}

	public int getDpi()
	{
		return m_dpi;
	}

	/**
	 * "auto", in any letter case, stores 0 without parsing. Other text is parsed, and a failure is
	 * reported and leaves the earlier value or the -1 default.
	 */
	public void setResolution(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			if (OZ.compareIgnoreCase(s, "auto") == 0)
			{
				validNumber = 0;
			}
			else
			{
				validNumber = NumberUtil.parseValidNumber(s);
			}
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010019, ErrorReporter.translate("61139"), ErrorReporter.describe(ex));
			return;
		}
		m_dpiAlt = validNumber;
	}

	public int getResolution()
	{
		return m_dpiAlt;
	}

	public void setCustomHeader(final String customHeader)
	{
		m_customHeader = customHeader;
	}

	public void setCustomFooter(final String customFooter)
	{
		m_customFooter = customFooter;
	}

	public void setEmbedFonts(final boolean embedFonts)
	{
		m_embedFonts = embedFonts;
	}

	public boolean isEmbedFonts()
	{
		return m_embedFonts;
	}

	/**
	 * Lower-cases the name and stores its pageLayouts code, so "DoublePageContinuous" becomes 18.
	 */
	public void setPageLayout(final String key)
	{
		final String lowerCase = key.toLowerCase();
		m_pageLayout = OZ.parseIntLenient(String.valueOf(ViewerSettings.pageLayouts.get(lowerCase)));
	}

	public void setPageLayout(final int pageLayout)
	{
		m_pageLayout = pageLayout;
	}

	public int getPageLayout()
	{
		return m_pageLayout;
	}

	/**
	 * Lower-cases the name and stores its fontModes code: "OneByte" becomes 2, while the default 3
	 * matches "twobyte".
	 */
	public void setFontMode(final String key)
	{
		final String lowerCase = key.toLowerCase();
		m_fontMode = OZ.parseIntLenient(String.valueOf(ViewerSettings.fontModes.get(lowerCase)));
	}

	public int getFontMode()
	{
		return m_fontMode;
	}

	/**
	 * Lower-cases the name and stores its toolModes code: "Hand" becomes 1. Until this is called
	 * the mode keeps the constructor's -1, a code with no name in toolModes.
	 */
	public void setToolMode(final String key)
	{
		final String lowerCase = key.toLowerCase();
		m_toolMode = OZ.parseIntLenient(String.valueOf(ViewerSettings.toolModes.get(lowerCase)));
	}

	public int getToolMode()
	{
		return m_toolMode;
	}

	public void setPageGap(final int pageGap)
	{
		m_pageGap = pageGap;
	}

	public int getPageGap()
	{
		return m_pageGap;
	}

	public void setShowSidebar(final boolean showSidebar)
	{
		m_showSidebar = showSidebar;
	}

	public boolean isShowSidebar()
	{
		return m_showSidebar;
	}

	public void setSidebarOpen(final boolean sidebarOpen)
	{
		m_sidebarOpen = sidebarOpen;
	}

	public boolean isSidebarOpen()
	{
		return m_sidebarOpen;
	}

	/**
	 * Lower-cases the name and maps it through horizontalAligns: center 0, left 1, right 2.
	 */
	public void setAlignHorizontal(final String key)
	{
		final String lowerCase = key.toLowerCase();
		m_alignHorizontal = OZ.parseIntLenient(String.valueOf(ViewerSettings.horizontalAligns.get(lowerCase)));
	}

	public int getAlignHorizontal()
	{
		return m_alignHorizontal;
	}

	/**
	 * Lower-cases the name and maps it through verticalAligns: top 0, middle 1, bottom 2.
	 */
	public void setAlignVertical(final String key)
	{
		final String lowerCase = key.toLowerCase();
		m_alignVertical = OZ.parseIntLenient(String.valueOf(ViewerSettings.verticalAligns.get(lowerCase)));
	}

	public int getAlignVertical()
	{
		return m_alignVertical;
	}

	public void setHasScrollBar(final boolean hasScrollBar)
	{
		m_hasScrollBar = hasScrollBar;
	}

	public boolean hasScrollBar()
	{
		return m_hasScrollBar;
	}

	public void setHasBorder(final boolean hasBorder)
	{
		m_hasBorder = hasBorder;
	}

	public boolean hasBorder()
	{
		return m_hasBorder;
	}

	public void setFillBackground(final boolean fillBackground)
	{
		m_fillBackground = fillBackground;
	}

	public boolean isFillBackground()
	{
		return m_fillBackground;
	}

	public void setTransparent(final boolean transparent)
	{
		m_transparent = transparent;
	}

	public boolean isTransparent()
	{
		return m_transparent;
	}

	public void setStylesheet(final String stylesheet)
	{
		m_stylesheet = stylesheet;
	}

	public String getStylesheet()
	{
		return m_stylesheet;
	}

	/**
	 * Compares case-insensitively against the names in turn, so "fitbywidth_center" stores 15. Any
	 * other text falls back to 1, the same code as "Center", and no name maps to 4.
	 */
	public void setScaleMode(final String s)
	{
		if (OZ.compareIgnoreCase(s, "Normal") == 0)
		{
			m_scaleMode = 0;
		}
		else if (OZ.compareIgnoreCase(s, "Center") == 0)
		{
			m_scaleMode = 1;
		}
		else if (OZ.compareIgnoreCase(s, "Fit") == 0)
		{
			m_scaleMode = 2;
		}
		else if (OZ.compareIgnoreCase(s, "Tile") == 0)
		{
			m_scaleMode = 3;
		}
		else if (OZ.compareIgnoreCase(s, "FitByWidth") == 0)
		{
			m_scaleMode = 5;
		}
		else if (OZ.compareIgnoreCase(s, "FitByHeight") == 0)
		{
			m_scaleMode = 6;
		}
		else if (OZ.compareIgnoreCase(s, "Isotropic") == 0)
		{
			m_scaleMode = 7;
		}
		else if (OZ.compareIgnoreCase(s, "FitByWidth_Center") == 0)
		{
			m_scaleMode = 15;
		}
		else if (OZ.compareIgnoreCase(s, "FitByHeight_Center") == 0)
		{
			m_scaleMode = 16;
		}
		else if (OZ.compareIgnoreCase(s, "Isotropic_Center") == 0)
		{
			m_scaleMode = 17;
		}
		else if (OZ.compareIgnoreCase(s, "TopCenter") == 0)
		{
			m_scaleMode = 8;
		}
		else if (OZ.compareIgnoreCase(s, "TopRight") == 0)
		{
			m_scaleMode = 9;
		}
		else if (OZ.compareIgnoreCase(s, "MiddleLeft") == 0)
		{
			m_scaleMode = 10;
		}
		else if (OZ.compareIgnoreCase(s, "MiddleRight") == 0)
		{
			m_scaleMode = 11;
		}
		else if (OZ.compareIgnoreCase(s, "BottomLeft") == 0)
		{
			m_scaleMode = 12;
		}
		else if (OZ.compareIgnoreCase(s, "BottomCenter") == 0)
		{
			m_scaleMode = 13;
		}
		else if (OZ.compareIgnoreCase(s, "BottomRight") == 0)
		{
			m_scaleMode = 14;
		}
		else
		{
			m_scaleMode = 1;
		}
	}

	public int getScaleMode()
	{
		return m_scaleMode;
	}

	/**
	 * "All", "Nothing" and "ByPrintable" match case-insensitively and store fixed bit sets; any
	 * other text is lower-cased and converted by OZCCompCmd.s_convert_export_option.
	 */
	public void setExportOptions(final String s)
	{
		if (OZ.compareIgnoreCase(s, "All") == 0)
		{
			m_exportOptions = 268374014;
		}
		else if (OZ.compareIgnoreCase(s, "Nothing") == 0)
		{
			m_exportOptions = 0;
		}
		else if (OZ.compareIgnoreCase(s, "ByPrintable") == 0)
		{
			m_exportOptions = 4096;
		}
		else
		{
			m_exportOptions = OZCCompCmd.s_convert_export_option(s.toLowerCase());
		}
	}

	public int getExportOptions()
	{
		return m_exportOptions;
	}

	public void setShowPrintButton(final boolean showPrintButton)
	{
		m_showPrintButton = showPrintButton;
	}

	public boolean isShowPrintButton()
	{
		return m_showPrintButton;
	}

	public void setShowSaveButton(final boolean showSaveButton)
	{
		m_showSaveButton = showSaveButton;
	}

	public boolean isShowSaveButton()
	{
		return m_showSaveButton;
	}

	public void setShowOpenButton(final boolean showOpenButton)
	{
		m_showOpenButton = showOpenButton;
	}

	public boolean isShowOpenButton()
	{
		return m_showOpenButton;
	}

	public void setRecentCount(final int recentCount)
	{
		m_recentCount = recentCount;
	}

	public int getRecentCount()
	{
		return m_recentCount;
	}

	public void setAutoSave(final boolean autoSave)
	{
		m_autoSave = autoSave;
	}

	public boolean isAutoSave()
	{
		return m_autoSave;
	}

	public void setAutoReload(final boolean autoReload)
	{
		m_autoReload = autoReload;
	}

	public void setShowHelp(final boolean showHelp)
	{
		m_showHelp = showHelp;
	}

	public boolean isShowHelp()
	{
		return m_showHelp;
	}

	public void setLanguage(final String language)
	{
		m_language = language;
	}

	public String getLanguage()
	{
		return m_language;
	}

	public void setShowSplash(final boolean showSplash)
	{
		m_showSplash = showSplash;
	}

	public boolean isShowSplash()
	{
		return m_showSplash;
	}

	public void setUseCache(final boolean useCache)
	{
		m_useCache = useCache;
	}

	public boolean isUseCache()
	{
		return m_useCache;
	}

	public void setKeepOpen(final boolean keepOpen)
	{
		m_keepOpen = keepOpen;
	}

	/**
	 * Null or empty text is ignored, and a parsed value outside 10 to 100 is dropped silently: "5"
	 * and "120" keep the old quality, while "80" stores 80. The local's starting 100 is never
	 * stored, because a failed parse returns first.
	 */
	public void setPrintQuality(final String s)
	{
		if (OZ.isNullOrEmptyText(s))
		{
			return;
		}
		int validNumber = 100;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010019, ErrorReporter.translate("61139"), ErrorReporter.describe(ex));
			return;
		}
		if (validNumber < 10 || validNumber > 100)
		{
			return;
		}
		m_printQuality = validNumber;
	}

	public void setUseSafeMode(final boolean useSafeMode)
	{
		m_useSafeMode = useSafeMode;
	}

	public boolean isUseSafeMode()
	{
		return m_useSafeMode;
	}

	/**
	 * The page-border option is kept in m_autoScroll, and isShowPageBorder reads it back.
	 */
	public void setShowPageBorder(final boolean autoScroll)
	{
		m_autoScroll = autoScroll;
	}

	public boolean isShowPageBorder()
	{
		return m_autoScroll;
	}

	public void setPdfSupport(final boolean pdfSupport)
	{
		m_pdfSupport = pdfSupport;
	}

	public boolean isPdfSupport()
	{
		return m_pdfSupport;
	}

	public void setCursorVisible(final boolean cursorVisible)
	{
		m_cursorVisible = cursorVisible;
	}

	public boolean isCursorVisible()
	{
		return m_cursorVisible;
	}

	public void setOverlay(final boolean overlay)
	{
		m_overlay = overlay;
	}

	public boolean isOverlay()
	{
		return m_overlay;
	}

	public void setFitWindow(final boolean fitWindow)
	{
		m_fitWindow = fitWindow;
	}

	public boolean isFitWindow()
	{
		return m_fitWindow;
	}

	/**
	 * Zero and negative levels are ignored, so the level stays at its default of 100 until a
	 * positive one arrives.
	 */
	public void setZoomLevel(final int zoomLevel)
	{
		if (zoomLevel <= 0)
		{
			return;
		}
		m_zoomLevel = zoomLevel;
	}

	/**
	 * Follows the other numeric text setters, but reports through reportNamedFrom and passes this
	 * instance as the source.
	 */
	public void setZoomLevel(final String s)
	{
		if (s.length() == 0)
		{
			return;
		}
		int validNumber = 0;
		try
		{
			validNumber = NumberUtil.parseValidNumber(s);
		}
		catch (ReportableException ex)
		{
			ErrorReporter.reportNamedFrom(ErrorReporter.translate("61125"), 1020010019, ErrorReporter.translate("61139"), ErrorReporter.describe(ex), this);
			return;
		}
		this.setZoomLevel(validNumber);
	}

	public void setKeepAspect(final boolean keepAspect)
	{
		m_keepAspect = keepAspect;
	}

	public boolean isFullScreen()
	{
		return m_fullScreen;
	}

	public void setFullScreen(final boolean fullScreen)
	{
		m_fullScreen = fullScreen;
	}

	public void setShowBorder(final boolean showBorder)
	{
		m_showBorder = showBorder;
	}

	public String getHeaderText()
	{
		return m_headerText;
	}

	public void setHeaderText(final String headerText)
	{
		m_headerText = headerText;
	}

	public String getFooterText()
	{
		return m_footerText;
	}

	public void setFooterText(final String footerText)
	{
		m_footerText = footerText;
	}

	public void setPrintTitle(final String printTitle)
	{
		m_printTitle = printTitle;
	}

	public String getPrintTitle()
	{
		return m_printTitle;
	}

	/**
	 * Matches case-insensitively: normal 0, maximized 1, minimized 2; any other text leaves the
	 * state unchanged.
	 */
	public void setWindowState(final String s)
	{
		if (OZ.compareIgnoreCase(s, "normal") == 0)
		{
			this.setWindowState(0);
		}
		else if (OZ.compareIgnoreCase(s, "maximized") == 0)
		{
			this.setWindowState(1);
		}
		else if (OZ.compareIgnoreCase(s, "minimized") == 0)
		{
			this.setWindowState(2);
		}
	}

	public void setWindowState(final int windowState)
	{
		m_windowState = windowState;
	}

	public int getWindowState()
	{
		return m_windowState;
	}

	public void setShowLabels(final boolean showLabels)
	{
		m_showLabels = showLabels;
	}

	/**
	 * Marks bit 0x1000 of m_flags; setFooterTemplate sets no bit.
	 */
	public void setHeaderTemplate(final String headerTemplate)
	{
		m_flags |= 0x1000;
		m_headerTemplate = headerTemplate;
	}

	public String getHeaderTemplate()
	{
		return m_headerTemplate;
	}

	public void setFooterTemplate(final String footerTemplate)
	{
		m_footerTemplate = footerTemplate;
	}

	public String getFooterTemplate()
	{
		return m_footerTemplate;
	}

	public void setCssPath(final String cssPath)
	{
		m_cssPath = cssPath;
	}

	public String getCssPath()
	{
		return m_cssPath;
	}

	public void setPdfFormat(final String pdfFormat)
	{
		m_pdfFormat = pdfFormat;
	}

	public String getPdfFormat()
	{
		return m_pdfFormat;
	}

	public void setPageSizeName(final String pageSizeName)
	{
		m_pageSizeName = pageSizeName;
	}

	public String getPageSizeName()
	{
		return m_pageSizeName;
	}

	public void setProfileName(final String profileName)
	{
		m_profileName = profileName;
	}

	public String getProfileName()
	{
		return m_profileName;
	}

	/**
	 * Null or empty paths are ignored, so this setter cannot clear the logo.
	 */
	public void setLogoPath(final String logoPath)
	{
		if (OZ.isNullOrEmptyText(logoPath))
		{
			return;
		}
		m_logoPath = logoPath;
	}

	public String getLogoPath()
	{
		return m_logoPath;
	}

	public void setShowThumbnails(final boolean showThumbnails)
	{
		m_showThumbnails = showThumbnails;
	}

	public boolean isShowThumbnails()
	{
		return m_showThumbnails;
	}

	public void setThumbnailsOnLoad(final boolean thumbnailsOnLoad)
	{
		m_thumbnailsOnLoad = thumbnailsOnLoad;
	}

	public void setFullWindow(final boolean fullWindow)
	{
		m_fullWindow = fullWindow;
	}

	public boolean isFullWindow()
	{
		return m_fullWindow;
	}

	public void setExtraArgs(final String extraArgs)
	{
		m_extraArgs = extraArgs;
	}

	/**
	 * Rejects null or empty text and any text for which classifyNumber returns -1, then keeps only
	 * sizes from 5 to 30: "12" stores 12, while "40" is ignored without a report.
	 */
	public void setFontSize(final String s)
	{
		if (OZ.isNullOrEmptyText(s))
		{
			return;
		}
		if (NumberUtil.classifyNumber(s) == -1)
		{
			return;
		}
		final int intLenient = OZ.parseIntLenient(s);
		if (intLenient < 5 || intLenient > 30)
		{
			return;
		}
		m_fontSize = intLenient;
	}

	public void setPageSpacing(final String s)
	{
		m_pageSpacing = 0;
	}

	/**
	 * Null or empty text is ignored; other text is parsed like setPageStart(String), sharing its
	 * error code, and a failed parse keeps the old slot.
	 */
	public void setPrinterSlot(final String s)
	{
		if (OZ.isNullOrEmptyText(s))
		{
			return;
		}
		final IntRef intRef = new IntRef(1);
		final int hexColor = NumberUtil.parseHexColor(s, intRef);
		if (intRef.value == 0)
		{
			ErrorReporter.reportNamed(ErrorReporter.translate("61125"), 1020010001, ErrorReporter.translate("61126"), s);
			return;
		}
		m_printerSlot = hexColor;
	}

	public void setAutoHeight(final boolean autoHeight)
	{
		m_autoHeight = autoHeight;
	}

	public void setAutoWidth(final boolean autoWidth)
	{
		m_autoWidth = autoWidth;
	}

	/**
	 * Same checks as setFontSize, but it only requires a positive value: "0" is ignored and "64"
	 * stores 64.
	 */
	public void setCacheSize(final String s)
	{
		if (OZ.isNullOrEmptyText(s))
		{
			return;
		}
		if (NumberUtil.classifyNumber(s) == -1)
		{
			return;
		}
		final int intLenient = OZ.parseIntLenient(s);
		if (intLenient <= 0)
		{
			return;
		}
		m_cacheSize = intLenient;
	}

	public int getCacheSize()
	{
		return m_cacheSize;
	}

	public void setPrinterIndex(final int printerIndex)
	{
		m_printerIndex = printerIndex;
	}

	/**
	 * Empty or null text clears the transform. Text that the FormParser and AttributeMap pair
	 * rejects also clears it, and that failure is not reported.
	 */
	public void setTransform(final String s)
	{
		if (!OZ.isNullOrEmptyText(s))
		{
			try
			{
				m_transform = new AttributeMap(new FormParser(s));
			}
			catch (ReportableException ex)
			{
				m_transform = null;
			}
		}
		else
		{
			m_transform = null;
		}
	}

	public void setTransform(final AttributeMap transform)
	{
		m_transform = transform;
	}

	public AttributeMap getTransform()
	{
		return m_transform;
	}

	public void setUseTransform(final boolean useTransform)
	{
		m_useTransform = useTransform;
	}

	public void setSourceUrl(final String sourceUrl)
	{
		m_sourceUrl = sourceUrl;
	}

	public String getSourceUrl()
	{
		return m_sourceUrl;
	}

	public void setBaseUrl(final String baseUrl)
	{
		m_baseUrl = baseUrl;
	}

	/**
	 * Only "center" (0) and "left" (1) are in imageAligns.
	 */
	public void setImageAlign(final String key)
	{
		final String lowerCase = key.toLowerCase();
		m_imageAlign = OZ.parseIntLenient(String.valueOf(ViewerSettings.imageAligns.get(lowerCase)));
	}

	/**
	 * Marks bit 0x800 of m_flags; getParticipant reads this value.
	 */
	public void setEncoding(final String encoding)
	{
		m_flags |= 0x800;
		m_encoding = encoding;
	}

	public String getEncoding()
	{
		return m_encoding;
	}

	/**
	 * Uses its own numbering, not the outputModes codes: preview 1, print 2, export 3, matched
	 * case-insensitively, so "Export" stores 3. Any other non-empty text resets the mode to 0,
	 * while null or empty text keeps the old mode.
	 */
	public void setOutputMode(final String s)
	{
		if (OZ.isNullOrEmptyText(s))
		{
			return;
		}
		m_outputMode = 0;
		if (OZ.compareIgnoreCase(s, String.valueOf(ViewerSettings.outputModes.get(Integer.valueOf(0)))) == 0)
		{
			m_outputMode = 1;
		}
		else if (OZ.compareIgnoreCase(s, String.valueOf(ViewerSettings.outputModes.get(Integer.valueOf(2)))) == 0)
		{
			m_outputMode = 2;
		}
		else if (OZ.compareIgnoreCase(s, String.valueOf(ViewerSettings.outputModes.get(Integer.valueOf(1)))) == 0)
		{
			m_outputMode = 3;
		}
	}

	public int getOutputMode()
	{
		return m_outputMode;
	}

	/**
	 * Zero or negative sizes store 0, and positive sizes are raised to at least 1000: 500 becomes
	 * 1000, while 4096 stays 4096.
	 */
	public void setBufferSize(final int n)
	{
		if (n <= 0)
		{
			m_bufferSize = 0;
		}
		else
		{
			m_bufferSize = Math.max(n, 1000);
		}
	}

	public int getBufferSize()
	{
		return m_bufferSize;
	}

	/**
	 * parseSize gives -1 for empty or invalid text; getMinAutoFontSize returns this same field.
	 */
	public void setTimeoutMs(final String s)
	{
		m_timeoutMs = this.parseSize(s);
	}

	public int getTimeoutMs()
	{
		return m_timeoutMs;
	}

	/** Smallest font size for auto-fit text: the value set from viewer.minautofontsize (see setTimeoutMs). */
	public int getMinAutoFontSize()
	{
		return m_timeoutMs;
	}

	public void setSkipCache(final boolean skipCache)
	{
		m_skipCache = skipCache;
	}

	public boolean isSkipCache()
	{
		return m_skipCache;
	}

	/**
	 * Copies this instance's state into the given one, partly through setters so their rules
	 * apply. The apply helpers skip non-positive sizes and negative offsets, and setOutputFile
	 * skips an empty name, so in those cases the target keeps its own value. Every other value
	 * overwrites the target's.
	 */
	public void copyTo(final ViewerSettings viewerSettings)
	{
		// The bit set is assigned directly rather than re-parsed, so it does not mark the target
		// dirty or touch its multi-mode flag; both are copied separately below.
		viewerSettings.outputFlags = this.outputFlags;
		viewerSettings.setPageStart(this.getPageStart());
		viewerSettings.setOutputFile(this.getOutputFile());
		viewerSettings.setToolbarVisible(this.isToolbarVisible());
		// A positive page count also turns on the target's rotate-to-fit here; setAutoRotate and
		// setRotateToFit below then set it to the source's value.
		viewerSettings.setMaxPages(this.getMaxPages());
		viewerSettings.m_directory = m_directory;
		// Sizes and offsets go through the apply helpers, so the source's -1 defaults do not
		// overwrite the target's values.
		viewerSettings.applyPageHeight(this.getPageHeight());
		viewerSettings.applyPageWidth(this.getPageWidth());
		viewerSettings.applyOffsetX(this.getOffsetX());
		viewerSettings.applyOffsetY(this.getOffsetY());
		// Passes both values, so the target's hidden flag matches the source instead of being
		// reset to false.
		viewerSettings.setCopies(this.getCopies(), this.isDefaultHidden());
		viewerSettings.setAutoRotate(this.isAutoRotate());
		viewerSettings.setClipToPage(this.isClipToPage());
		viewerSettings.setPrintDialogVisible(this.isPrintDialogVisible());
		viewerSettings.setEnabled(this.isEnabled());
		// setDuplex marks bit 0x100 in the target, but m_flags is overwritten with the source's
		// bits further down.
		viewerSettings.setDuplex(this.isDuplex());
		viewerSettings.setRotateToFit(this.isRotateToFit());
		viewerSettings.setTitleVisible(this.isTitleVisible());
		viewerSettings.setFillSpace(this.isFillSpace());
		viewerSettings.setCommentsVisible(this.isCommentsVisible());
		viewerSettings.setAnnotationsVisible(this.isAnnotationsVisible());
		// isFitOnResize returns false in a restricted session, so a copy made there stores false
		// whatever the source field holds.
		viewerSettings.setFitOnResize(this.isFitOnResize());
		viewerSettings.setNavigable(this.isNavigable());
		viewerSettings.setStatusBarVisible(this.isStatusBarVisible());
		viewerSettings.setMenuVisible(this.isMenuVisible());
		// Zoom is set before the range, so it is clamped against the target's old range: a source
		// zoom of 300 with a target range of 20 to 200 arrives as 200, even though the source's
		// maximum of 400 is copied next.
		viewerSettings.setZoom(this.getZoom());
		viewerSettings.setMaxZoom(this.getMaxZoom());
		viewerSettings.setMinZoom(this.getMinZoom());
		viewerSettings.setFileTitle(this.getFileTitle());
		viewerSettings.m_multiModeEnabled = m_multiModeEnabled;
		viewerSettings.m_marginLeft = m_marginLeft;
		viewerSettings.m_marginRight = m_marginRight;
		viewerSettings.m_marginTop = m_marginTop;
		viewerSettings.m_marginBottom = m_marginBottom;
		viewerSettings.m_headerHeight = m_headerHeight;
		viewerSettings.m_footerHeight = m_footerHeight;
		viewerSettings.m_offsetLeft = m_offsetLeft;
		viewerSettings.m_offsetRight = m_offsetRight;
		viewerSettings.m_exportType = m_exportType;
		viewerSettings.m_printerSettings = m_printerSettings;
		viewerSettings.m_printOnLoad = m_printOnLoad;
		viewerSettings.m_restricted = m_restricted;
		viewerSettings.m_ready = m_ready;
		viewerSettings.m_viewMode = m_viewMode;
		viewerSettings.m_angle = m_angle;
		viewerSettings.m_printHidden = m_printHidden;
		viewerSettings.m_hasTemplate = m_hasTemplate;
		viewerSettings.m_canPrint = m_canPrint;
		viewerSettings.m_canSave = m_canSave;
		viewerSettings.m_canEdit = m_canEdit;
		viewerSettings.m_dirty = m_dirty;
		viewerSettings.m_titleVisible = m_titleVisible;
		viewerSettings.m_canCopy = m_canCopy;
		viewerSettings.m_defaultHidden = m_defaultHidden;
		viewerSettings.m_trustOrigin = m_trustOrigin;
		viewerSettings.m_allowAnnotate = m_allowAnnotate;
		viewerSettings.m_ignoreFonts = m_ignoreFonts;
		viewerSettings.m_fontsEmbedded = m_fontsEmbedded;
		viewerSettings.m_drawAll = m_drawAll;
		viewerSettings.m_pdfMode = m_pdfMode;
		viewerSettings.m_sendEmail = m_sendEmail;
		viewerSettings.m_saveLastLocation = m_saveLastLocation;
		viewerSettings.m_openInBrowser = m_openInBrowser;
		viewerSettings.m_secure = m_secure;
		viewerSettings.m_hidden = m_hidden;
		viewerSettings.m_password = m_password;
		viewerSettings.m_encrypted = m_encrypted;
		viewerSettings.m_watermark = m_watermark;
		viewerSettings.m_pageRange = m_pageRange;
		viewerSettings.m_headerFormat = m_headerFormat;
		viewerSettings.m_footerFormat = m_footerFormat;
		viewerSettings.m_screenMode = m_screenMode;
		viewerSettings.m_interactive = m_interactive;
		viewerSettings.m_autoClose = m_autoClose;
		viewerSettings.m_serverName = m_serverName;
		viewerSettings.m_serverPath = m_serverPath;
		viewerSettings.m_printScale = m_printScale;
		viewerSettings.m_rowCount = m_rowCount;
		viewerSettings.m_columnCount = m_columnCount;
		viewerSettings.m_landscape = m_landscape;
		viewerSettings.m_exportName = m_exportName;
		viewerSettings.m_exportDir = m_exportDir;
		viewerSettings.m_targetWindow = m_targetWindow;
		viewerSettings.m_autoPrint = m_autoPrint;
		viewerSettings.m_confirmBeforePrint = m_confirmBeforePrint;
		viewerSettings.m_printTwoSided = m_printTwoSided;
		viewerSettings.m_appName = m_appName;
		viewerSettings.m_zoomLimit = m_zoomLimit;
		viewerSettings.m_frameName = m_frameName;
		viewerSettings.m_usePrintSettings = m_usePrintSettings;
		viewerSettings.m_autoLoad = m_autoLoad;
		viewerSettings.m_loadDelay = m_loadDelay;
		viewerSettings.m_defaultFile = m_defaultFile;
		viewerSettings.m_debugMode = m_debugMode;
		viewerSettings.m_forceSameOrigin = m_forceSameOrigin;
		viewerSettings.m_skipPrompt = m_skipPrompt;
		// Replaces the target's flags, including the bit setDuplex set above, with exactly the
		// source's bits.
		viewerSettings.m_flags = m_flags;
		viewerSettings.m_dpi = m_dpi;
		viewerSettings.m_dpiAlt = m_dpiAlt;
		viewerSettings.m_customHeader = m_customHeader;
		viewerSettings.m_customFooter = m_customFooter;
		viewerSettings.m_embedFonts = m_embedFonts;
		viewerSettings.m_toolMode = m_toolMode;
		viewerSettings.m_fontMode = m_fontMode;
		viewerSettings.m_pageGap = m_pageGap;
		viewerSettings.m_pageLayout = m_pageLayout;
		viewerSettings.m_showSidebar = m_showSidebar;
		viewerSettings.m_sidebarOpen = m_sidebarOpen;
		viewerSettings.m_alignHorizontal = m_alignHorizontal;
		viewerSettings.m_alignVertical = m_alignVertical;
		viewerSettings.m_hasScrollBar = m_hasScrollBar;
		viewerSettings.m_hasBorder = m_hasBorder;
		viewerSettings.m_fillBackground = m_fillBackground;
		viewerSettings.m_transparent = m_transparent;
		viewerSettings.m_stylesheet = m_stylesheet;
		viewerSettings.m_scaleMode = m_scaleMode;
		viewerSettings.m_exportOptions = m_exportOptions;
		viewerSettings.m_showSaveButton = m_showSaveButton;
		viewerSettings.m_showPrintButton = m_showPrintButton;
		viewerSettings.m_showOpenButton = m_showOpenButton;
		viewerSettings.m_recentCount = m_recentCount;
		viewerSettings.m_autoSave = m_autoSave;
		viewerSettings.m_autoReload = m_autoReload;
		viewerSettings.m_showHelp = m_showHelp;
		viewerSettings.m_language = m_language;
		viewerSettings.m_showSplash = m_showSplash;
		viewerSettings.m_useCache = m_useCache;
		viewerSettings.m_keepOpen = m_keepOpen;
		viewerSettings.m_printQuality = m_printQuality;
		viewerSettings.m_optimize = m_optimize;
		viewerSettings.m_pageNumbersVisible = m_pageNumbersVisible;
		viewerSettings.m_progressImage = m_progressImage;
		viewerSettings.m_useSafeMode = m_useSafeMode;
		viewerSettings.m_autoScroll = m_autoScroll;
		viewerSettings.m_overlay = m_overlay;
		viewerSettings.m_fitWindow = m_fitWindow;
		viewerSettings.m_zoomLevel = m_zoomLevel;
		viewerSettings.m_keepAspect = m_keepAspect;
		viewerSettings.m_fullScreen = m_fullScreen;
		viewerSettings.m_showBorder = m_showBorder;
		viewerSettings.m_headerText = m_headerText;
		viewerSettings.m_footerText = m_footerText;
		viewerSettings.m_printTitle = m_printTitle;
		viewerSettings.setWindowState(m_windowState);
		viewerSettings.m_showLabels = m_showLabels;
		viewerSettings.m_headerTemplate = m_headerTemplate;
		viewerSettings.m_footerTemplate = m_footerTemplate;
		viewerSettings.m_cssPath = m_cssPath;
		viewerSettings.m_pdfFormat = m_pdfFormat;
		viewerSettings.m_pageSizeName = m_pageSizeName;
		viewerSettings.m_profileName = m_profileName;
		viewerSettings.m_logoPath = m_logoPath;
		viewerSettings.m_showThumbnails = m_showThumbnails;
		viewerSettings.m_thumbnailsOnLoad = m_thumbnailsOnLoad;
		viewerSettings.m_pdfSupport = m_pdfSupport;
		viewerSettings.m_cursorVisible = m_cursorVisible;
		viewerSettings.m_barColor = m_barColor;
		viewerSettings.m_barText = m_barText;
		viewerSettings.m_fullWindow = m_fullWindow;
		viewerSettings.m_extraArgs = m_extraArgs;
		viewerSettings.m_fontSize = m_fontSize;
		viewerSettings.m_pageSpacing = m_pageSpacing;
		viewerSettings.m_printerSlot = m_printerSlot;
		viewerSettings.m_autoHeight = m_autoHeight;
		viewerSettings.m_autoWidth = m_autoWidth;
		viewerSettings.m_cacheSize = m_cacheSize;
		viewerSettings.m_printerIndex = m_printerIndex;
		viewerSettings.m_useTransform = m_useTransform;
		// Assigns the AttributeMap reference itself, so both instances hold the same object and
		// see any change made to it.
		viewerSettings.m_transform = m_transform;
		viewerSettings.m_sourceUrl = m_sourceUrl;
		viewerSettings.m_baseUrl = m_baseUrl;
		viewerSettings.m_imageAlign = m_imageAlign;
		viewerSettings.m_encoding = m_encoding;
		viewerSettings.m_outputMode = m_outputMode;
		viewerSettings.m_bufferSize = m_bufferSize;
		viewerSettings.m_timeoutMs = m_timeoutMs;
		viewerSettings.m_skipCache = m_skipCache;
		// killImeProcess and paperOrientation are the last values copied; m_multiScreenMode,
		// m_gridPrintStyle and the option fields declared after this method are not transferred.
		viewerSettings.killImeProcess = this.killImeProcess;
		viewerSettings.paperOrientation = this.paperOrientation;
	}

	public void setKillImeProcess(boolean value)
	{
		this.killImeProcess = value;
	}

	public boolean isKillImeProcess()
	{
		return killImeProcess;
	}

	public void setPaperOrientation(String value)
	{
		this.paperOrientation = value;
	}

	public String getPaperOrientation()
	{
		return paperOrientation;
	}

    // Options the viewer reads and writes by these names (joined to stored options where one exists).
    private String m_accessId = "";
    private int m_activeIndex;
    private boolean m_alertEnabled;
    private boolean m_allowNegativeOffset;
    private boolean m_alwaysPrepare;
    private boolean m_animated;
    private boolean m_async;
    private boolean m_autoExport;
    private boolean m_autoFocus;
    private int m_bindPageCount;
    private boolean m_bookmarks;
    private boolean m_borderVisible;
    private String m_category = "";
    private boolean m_combined;
    private boolean m_commentEventEnabled;
    private boolean m_commentsAllowed;
    private boolean m_continuous;
    private boolean m_continuousView;
    private String m_default = "";
    private int m_defaultBandFilter;
    private ParamList m_defaultParams;
    private boolean m_deferred;
    private boolean m_designMode;
    private String m_destination = "";
    private boolean m_directPrint;
    private int m_documentVersion;
    private boolean m_enabledFlag;
    private String m_errorDisplay = "";
    private boolean m_eventNotifyEnabled;
    private boolean m_excluded;
    private int m_exportMode;
    private boolean m_extendedMargin;
    private int m_extra;
    private boolean m_finished;
    private boolean m_fitToPage;
    private String m_fontConfig = "";
    private boolean m_formMode;
    private AttributeMap m_formValues;
    private String m_format = "";
    private boolean m_fullHeight;
    private boolean m_fullWidth;
    private int m_groupIndex = -1;
    private String m_groupName = "";
    private String m_groupTitle = "";
    private boolean m_grouped;
    private boolean m_inMemory;
    private boolean m_indexed;
    private int m_initialIndex;
    private ParamList m_initialParams;
    private boolean m_inputAllowed;
    private boolean m_inputMode;
    private boolean m_keepSelection;
    private int m_layoutFlags;
    private int m_layoutMode;
    private boolean m_lazy;
    private boolean m_lazyLoad;
    private boolean m_limitToViewport;
    private boolean m_linkForwarding;
    private boolean m_linkedView;
    private boolean m_loadEvent;
    private boolean m_lockFlag;
    private boolean m_mainPanelVisible;
    private boolean m_merged;
    private boolean m_messageEnabled;
    private String m_mode = "";
    private boolean m_multiPage;
    private boolean m_multipleDocuments;
    private String m_name = "";
    private boolean m_named;
    private String m_note = "";
    private boolean m_notifyOnClose;
    private boolean m_notifyOnReady;
    private boolean m_numericFlags;
    private int m_offset;
    private int m_pageIndex;
    private boolean m_paged;
    private boolean m_pagedMode;
    private boolean m_panelExpanded;
    private String m_paramEncoding = "";
    private ParamList m_params;
    private String m_plainName = "";
    private String m_outputName = "";
    private boolean m_preview;
    private boolean m_printMode;
    private boolean m_printable;
    private boolean m_printing;
    private boolean m_progressEventEnabled;
    private int m_progressState;
    private String m_queueParameter = "";
    private boolean m_readOnly;
    private boolean m_refresh;
    private boolean m_refreshRender;
    private boolean m_reportVisibility;
    private boolean m_result;
    private boolean m_reuseCurrentPage;
    private boolean m_root;
    private boolean m_saveEnabled;
    private String m_scope = "";
    private boolean m_scrollView;
    private boolean m_selectedFlag;
    private boolean m_sharedView;
    private boolean m_showTabs;
    private boolean m_signAllowed;
    private boolean m_silent;
    private boolean m_singleDocument;
    private int m_slideInterval;
    private boolean m_splitMode;
    private boolean m_splitView;
    private boolean m_syncOnNavigate;
    private String m_tag = "";
    private String m_theme = "";
    private boolean m_title;
    private boolean m_traceEnabled;
    private boolean m_transferMode;
    private String m_transferOption = "";
    private boolean m_useDialog;
    private boolean m_useLock;
    private int m_viewOption;
    private String m_viewerScript = "";
    private boolean m_visible;
    private boolean m_zoomDisabled;
    /**
     * ORs extra bits into the explicit-option set that getFlags returns; bits already set stay
     * set.
     */
    public void addFlags(int flags) { m_flags |= flags; }
    public boolean firesLoadEvent() { return m_loadEvent; }
    public String getAccessId() { return m_accessId; }
    public int getActiveIndex() { return m_activeIndex; }
    public int getBindPageCount() { return m_bindPageCount; }
    public String getCategory() { return m_category; }
    public String getDefault() { return m_default; }
    public int getDefaultBandFilter() { return m_defaultBandFilter; }
    public int getDocumentVersion() { return m_documentVersion; }
    public String getErrorDisplay() { return m_errorDisplay; }
    /** export.donot_export_at_invalid_script: "all" records each script error on the page */
    public String getErrorMessageMode() { return getOwner().getExportOptions().getApplyScope(); }
    public int getExportMode() { return m_exportMode; }
    public int getExtra() { return m_extra; }
    public String getFontConfig() { return m_fontConfig; }
    public AttributeMap getFormValues() { return m_formValues; }
    public String getFormat() { return m_format; }
    public int getGroupIndex() { return m_groupIndex; }
    public String getGroupName() { return m_groupName; }
    public String getGroupTitle() { return m_groupTitle; }
    public int getInitialIndex() { return m_initialIndex; }
    public String getLanguageCode() { return getLanguage(); }
    public int getLayoutFlags() { return m_layoutFlags; }
    public boolean getLockFlag() { return m_lockFlag; }
    public String getName() { return m_name; }
    public String getNote() { return m_note; }
    public int getOffset() { return m_offset; }
    /** viewer.paper_orientation */
    public String getPageOrientation() { return getPaperOrientation(); }
    public String getParamEncoding() { return m_paramEncoding; }
    /** applet.configfromfile: the parameter file a configmode of "file" (3) or "both" (1) reads */
    public String getParamFile() { return getPrinterSettings(); }
    public ParamList getParams() { return m_params; }
    /** viewer.participant (stored by setEncoding) */
    public String getParticipant() { return getEncoding(); }
    public String getPasswordText() { return getPassword(); }
    public String getQueueParameter() { return m_queueParameter; }
    public int getRotation() { return getPageRotation(); }
    public int getScale() { return getPrintScale(); }
    public String getScope() { return m_scope; }
    public int getSlideInterval() { return m_slideInterval; }
    /** applet.configmode (both 1, html 2, file 3, stored by setExportType) */
    public int getSourceType() { return getExportType(); }
    public String getTag() { return m_tag; }
    public String getTheme() { return m_theme; }
    public String getTitle() { return getFileTitle(); }
    public String getTransferOption() { return m_transferOption; }
    public int getViewOption() { return m_viewOption; }
    public String getViewerScript() { return m_viewerScript; }
    public String getWorkDirectory() { return getDirectory(); }
    public boolean hasMultipleDocuments() { return m_multipleDocuments; }
    public boolean isAlertEnabled() { return m_alertEnabled; }
    public boolean isAllowNegativeOffset() { return m_allowNegativeOffset; }
    public boolean isAlwaysPrepare() { return m_alwaysPrepare; }
    public boolean isAnimated() { return m_animated; }
    public boolean isAsync() { return m_async; }
    public boolean isAutoExport() { return m_autoExport; }
    public boolean isAutoFocus() { return m_autoFocus; }
    public boolean isBorderVisible() { return m_borderVisible; }
    /** viewer.reportchangecommand (stored by setUseCache): a change of the shown report goes to the host as OZReportChangeCommand */
    public boolean isChangeNotify() { return isUseCache(); }
    public boolean isCombined() { return m_combined; }
    /** viewer.mailcommand (stored by setLandscape): mail results go to the host as OZMailCommand */
    public boolean isCommandMode() { return isLandscape(); }
    public boolean isCommentEventEnabled() { return m_commentEventEnabled; }
    public boolean isCommentsAllowed() { return m_commentsAllowed; }
    public boolean isContinuous() { return m_continuous; }
    public boolean isContinuousView() { return m_continuousView; }
    public boolean isDeferred() { return m_deferred; }
    public boolean isDesignMode() { return m_designMode; }
    public boolean isDirectPrint() { return m_directPrint; }
    public boolean isEventNotifyEnabled() { return m_eventNotifyEnabled; }
    public boolean isExcluded() { return m_excluded; }
    public boolean isExtendedMargin() { return m_extendedMargin; }
    public boolean isFinished() { return m_finished; }
    public boolean isFitToPage() { return m_fitToPage; }
    public boolean isFormMode() { return m_formMode; }
    public boolean isFullHeight() { return m_fullHeight; }
    public boolean isFullWidth() { return m_fullWidth; }
    public boolean isGrouped() { return m_grouped; }
    public boolean isInMemory() { return m_inMemory; }
    public boolean isIndexed() { return m_indexed; }
    public boolean isInputAllowed() { return m_inputAllowed; }
    public boolean isInputMode() { return m_inputMode; }
    public boolean isKeepSelection() { return m_keepSelection; }
    public boolean isLazy() { return m_lazy; }
    public boolean isLazyLoad() { return m_lazyLoad; }
    public boolean isLimitToViewport() { return m_limitToViewport; }
    public boolean isLinkForwarding() { return m_linkForwarding; }
    public boolean isLinkedView() { return m_linkedView; }
    public boolean isMainPanelVisible() { return m_mainPanelVisible; }
    /** viewer.autoadjustmargin (stored by setForceSameOrigin): the viewer.margin* values become the page margins, the shapes fitted in between */
    public boolean isMarginOverride() { return isForceSameOrigin(); }
    public boolean isMerged() { return m_merged; }
    public boolean isMessageEnabled() { return m_messageEnabled; }
    /**
     * Reads the same field as hasMultipleDocuments.
     */
    public boolean isMultiDocument() { return m_multipleDocuments; }
    public boolean isMultiPage() { return m_multiPage; }
    public boolean isNamed() { return m_named; }
    public boolean isNotifyOnReady() { return m_notifyOnReady; }
    public boolean isNumericFlags() { return m_numericFlags; }
    public boolean isPaged() { return m_paged; }
    public boolean isPagedMode() { return m_pagedMode; }
    public boolean isPanelExpanded() { return m_panelExpanded; }
    private int m_panelStyle;
    public int getPanelStyle() { return m_panelStyle; }
    public void setPanelStyle(int style) { m_panelStyle = style; }
    public boolean isPreview() { return m_preview; }
    public boolean isPrintMode() { return m_printMode; }
    public boolean isPrintable() { return m_printable; }
    public boolean isPrinting() { return m_printing; }
    public boolean isProgressEventEnabled() { return m_progressEventEnabled; }
    public boolean isReadOnly() { return m_readOnly; }
    public boolean isRefreshRender() { return m_refreshRender; }
    public boolean isReuseCurrentPage() { return m_reuseCurrentPage; }
    public boolean isRoot() { return m_root; }
    public boolean isSaveEnabled() { return m_saveEnabled; }
    public boolean isScrollView() { return m_scrollView; }
    public boolean isSharedView() { return m_sharedView; }
    public boolean isSignAllowed() { return m_signAllowed; }
    public boolean isSilent() { return m_silent; }
    public boolean isSingleDocument() { return m_singleDocument; }
    public boolean isSplitMode() { return m_splitMode; }
    public boolean isSplitView() { return m_splitView; }
    public boolean isSyncOnNavigate() { return m_syncOnNavigate; }
    public boolean isTraceEnabled() { return m_traceEnabled; }
    public boolean isTransferMode() { return m_transferMode; }
    public boolean isUseDialog() { return m_useDialog; }
    public boolean isUseLock() { return m_useLock; }
    public boolean isVisible() { return m_visible; }
    public boolean isZoomDisabled() { return m_zoomDisabled; }
    public boolean notifiesReportVisibility() { return m_reportVisibility; }
    public boolean notifyOnClose() { return m_notifyOnClose; }
    public boolean reportsResult() { return m_result; }
    public void setAnimated(boolean value) { m_animated = value; }
    public void setCategory(String value) { m_category = value; }
    /** the command the page is opened for ("print"): its output mode, as viewer.mode sets it */
    public void setCommand(String value) { setOutputFlags(value); }
    public void setDefaultParams(ParamList value) { m_defaultParams = value; }
    public void setDestination(String value) { m_destination = value; }
    public void setEnabledFlag(boolean value) { m_enabledFlag = value; }
    public void setExtendedMargin(boolean value) { m_extendedMargin = value; }
    public void setExtra(int value) { m_extra = value; }
    public void setFontConfig(String value) { m_fontConfig = value; }
    public void setFormValues(AttributeMap value) { m_formValues = value; }
    public void setFullHeight(boolean value) { m_fullHeight = value; }
    public void setFullWidth(boolean value) { m_fullWidth = value; }
    public void setInitialParams(ParamList value) { m_initialParams = value; }
    public void setLayoutMode(int value) { m_layoutMode = value; }
    public void setLockFlag(boolean value) { m_lockFlag = value; }
    public void setMode(String value) { m_mode = value; }
    public void setMultipleDocuments(boolean value) { m_multipleDocuments = value; }
    public void setName(String value) { m_name = value; }
    /** the name and whether it is a given (named) one, as isNamed reads it */
    public void setName(String value, boolean named) { m_name = value; m_named = named; }
    public void setOutputName(String value) { m_outputName = value; }
    public void setNote(String value) { m_note = value; }
    public void setOffset(int value) { m_offset = value; }
    public void setPageIndex(int value) { m_pageIndex = value; }
    public void setParams(ParamList value) { m_params = value; }
    /**
     * Stores through setPassword, so getPassword and getPasswordText both return the value.
     */
    public void setPasswordText(String value) { setPassword(value); }
    public void setPlainName(String value) { m_plainName = value; }
    public void setPrinting(boolean value) { m_printing = value; }
    public void setProgressState(int value) { m_progressState = value; }
    public void setRefresh(boolean value) { m_refresh = value; }
    public void setSaveEnabled(boolean value) { m_saveEnabled = value; }
    /**
     * Writes the print-scale field that getScale and getPrintScale read.
     */
    public void setScale(int value) { setPrintScale(value); }
    public void setSelectedFlag(boolean value) { m_selectedFlag = value; }
    public void setShowTabs(boolean value) { m_showTabs = value; }
    public void setTag(String value) { m_tag = value; }
    public void setViewerScript(String value) { m_viewerScript = value; }
    public void setVisible(boolean value) { m_visible = value; }
    public boolean showsBookmarks() { return m_bookmarks; }
    public boolean showsTitle() { return m_title; }

    // Options the viewer reads and writes by these names.
    private String m_accessKey = "";
    private boolean m_availableMetrics;
    private String m_cachePageCount = "";
    private boolean m_commentModeAvailable;
    private boolean m_formPending;
    private int m_layoutId;
    private boolean m_normalMode;
    private int m_pendingIndex;
    private boolean m_singlePage;
    private boolean m_snapshotMode;
    private boolean m_zoomLocked;
    public int getLayoutId() { return m_layoutId; }
    public void setLayoutId(int value) { m_layoutId = value; }
    public int getPendingIndex() { return m_pendingIndex; }
    public boolean isFormPending() { return m_formPending; }
    public String getCachePageCount() { return m_cachePageCount; }
    public boolean isAvailableMetrics() { return m_availableMetrics; }
    public boolean isZoomLocked() { return m_zoomLocked; }
    public boolean isNormalMode() { return m_normalMode; }
    public boolean isSnapshotMode() { return m_snapshotMode; }
    public boolean isCommentModeAvailable() { return m_commentModeAvailable; }
    public boolean isSinglePage() { return m_singlePage; }
    public String getAccessKey() { return m_accessKey; }
    /**
     * Both read m_multiModeEnabled, which setOutputFlags raises when two modes are named;
     * isSingleMode is its negation.
     */
    public boolean isMultiMode() { return isMultiModeEnabled(); }
    public boolean isSingleMode() { return !isMultiModeEnabled(); }
    /**
     * Text is converted with OZ.parseIntLenient and stored with no range check.
     */
    public void setPendingIndex(String value) { m_pendingIndex = OZ.parseIntLenient(value); }

    // Options the viewer reads and writes by these names.
    private boolean m_copyInputEnabled;
    private boolean m_textSelectable = true;
    public boolean isCopyInputEnabled() { return m_copyInputEnabled; }
    public boolean isTextSelectable() { return m_textSelectable; }
    /**
     * Reads the owner's export options on each call rather than a stored field.
     */
    public boolean isExportCommandEnabled() { return getOwner().getExportOptions().isCommand(); }

    // Options the viewer reads and writes by these names.
    public void setRotation(int angle) { setPageRotation(angle); }
    /**
     * Text is converted with OZ.parseIntLenient and stored with no range check.
     */
    public void setDocumentVersion(String value) { m_documentVersion = OZ.parseIntLenient(value); }

    // Options the viewer reads and writes by these names.
    private boolean m_exportSkipped;
    private boolean m_rangeCheckDisabled;
    private AttributeMap m_userDefined;
    public boolean isExportSkipped() { return m_exportSkipped; }
    public boolean isRangeCheckDisabled() { return m_rangeCheckDisabled; }
    public AttributeMap getUserDefined() { return m_userDefined; }
    private boolean m_revisionTracking;
    private boolean m_revisionTrackingEdit;
    /** Revision tracking of memo shapes: the plain flag, or with true the flag of edited shapes. */
    public boolean isRevisionTracking(boolean edit) { return edit ? m_revisionTrackingEdit : m_revisionTracking; }
    public void setRevisionTracking(boolean edit, boolean value) { if (edit) m_revisionTrackingEdit = value; else m_revisionTracking = value; }
    /**
     * Both are further names for isRevisionTracking and pick the plain or edited flag the same
     * way.
     */
    public boolean isRevisionTracked(boolean edit) { return isRevisionTracking(edit); }
    public boolean isRevisionMode(boolean edit) { return isRevisionTracking(edit); }
    public boolean isEnabledFlag() { return m_enabledFlag; }
    /**
     * Reads the same field as getLockFlag.
     */
    public boolean isLocked() { return getLockFlag(); }

    // Options the viewer reads and writes by these names.
    private String m_connectString = "";
    private String m_rpcClassName = "";
    /** viewer.externalmodule, stored by setCustomHeader */
    public String getRpcClassName() { return m_customHeader; }
    public String getConnectString() { return m_connectString; }

    // Options the viewer reads and writes by these names.
    /** Which script errors are recorded on the page ("all" records every one). */
    public String getLevel() { return getErrorMessageMode(); }
    public String getLanguageTag() { return getLanguage(); }

    // Options the viewer reads and writes by these names.
    public ViewerContext getCommandOptions() { return getOwner(); }

    // Progress under the API, the panel state restored with a report, tree mode and image client.
    private int m_progressMode;
    private boolean m_state;
    private int m_treeMode;
    private int m_clientMode;
    private int m_defaultSize;
    /**
     * Reads m_progressEventEnabled, the same field that isProgressEventEnabled returns.
     */
    public boolean useApiProgress() { return isProgressEventEnabled(); }
    public int getProgressMode() { return m_progressMode; }
    public void setProgressMode(int value) { m_progressMode = value; }
    public boolean getState() { return m_state; }
    public void setState(boolean value) { m_state = value; }
    public int getTreeMode() { return m_treeMode; }
    public void setTreeMode(int value) { m_treeMode = value; }
    public int getClientMode() { return m_clientMode; }
    public void setClientMode(int value) { m_clientMode = value; }
    public int getDefaultSize() { return m_defaultSize; }
    public void setDefaultSize(int value) { m_defaultSize = value; }
}
