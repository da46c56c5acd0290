package oz.viewer.settings2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oz.viewer.options.EFormOptions;
import oz.viewer.options.PngSettings;

/**
 * ViewerContext
 * The whole set of settings of one report: one object per option group (print, each export
 * format, viewer, memo shapes, ...), each created with this context as its owner. Report settings
 * and data-module (odi) settings are kept per group name; the empty name is the main report.
 * SettingsApplier fills a context from a ParamSource; copyTo gives an independent copy.
 */
public class ViewerContext
{
	private PrintOptions printSettings;
	private ExcelSettings excelOptions;
	private XlsxSettings xlsxOptions;
	private ExportOptions exportOptions;
	private LogSettings informationOptions;
	private DocumentSettings globalOptions;
	private ViewerSettings viewerOptions;
	private PdfSettings pdfOptions;
	private WordSettings docOptions;
	private DocxSettings docxOptions;
	private PptSettings pptOptions;
	private PptxSettings pptxOptions;
	private JpegSettings jpegOptions;
	private PngSettings pngOptions;
	private GifSettings gifOptions;
	private SvgSettings svgOptions;
	private ToolbarSettings toolbarSettings;
	private DisplayOptions displayOptions;
	private TextExportSettings textOptions;
	private TextExportSettings csvOptions;
	private HdmSettings hdmOptions;
	private HtmlExportSettings htmlOptions;
	private ImageSettings tiffOptions;
	private OzdSettings ozdOptions;
	private TextStyle memoOptions;
	private HmlSettings hmlOptions;
	private Han97Settings hwpOptions;
	private HwpxSettings hwpxOptions;
	private OdtSettings odtOptions;
	private MailSettings mailSettings;
	private TripleStringList fontOptions;
	private MhtSettings mhtOptions;
	private MarginSettings bankbookOptions;
	private CommentProps commentOptions;
	private EFormOptions eformOptions;
	private FindSettings findOptions;
	private UserComponentSettings userComponentOptions;
	private LineSettings lineDefaults;
	private ArrowSettings arrowDefaults;
	private RectangleSettings rectangleDefaults;
	private CircleSettings circleDefaults;
	private CheckmarkSettings checkMarkDefaults;
	private ImageSettings imageDefaults;
	private StatusBarSettings statusBarOptions;
	private EformXmlSettings eformXmlOptions;
	private DeviceSettings deviceSettings;
	private OpzSettings opzOptions;
	private DataRecord record;
	private Html5SvgViewerSettings html5SvgViewerOptions;
	private ComponentInfoSettings componentInfoOptions;
	private ViewOptions dialogueFlowOptions;
	private BrlSettings brlOptions;
	private GlobalSettings globalSettings;
	private FormInputSettings formInputSettings;
	private SwitchOptions security;
	private SwitchOptions multiReport;
	private SwitchOptions multiDocOptions;
	private SwitchOptions batchOptions;
	private PageInfo pageInfo;

	private final Map<String, ReportSettings> reportSettings = new LinkedHashMap<String, ReportSettings>();

	private final Map<String, ItemCollection> odiOptions = new LinkedHashMap<String, ItemCollection>();

	public ViewerContext()
	{
		// Created first: the other groups read and write the shared page settings through it.
		this.globalSettings = new GlobalSettings(this);
		this.printSettings = new PrintOptions(this);
		this.excelOptions = new ExcelSettings(this);
		this.xlsxOptions = new XlsxSettings(this);
		this.exportOptions = new ExportOptions(this);
		this.informationOptions = new LogSettings(this);
		this.globalOptions = new DocumentSettings(this);
		this.viewerOptions = new ViewerSettings(this);
		this.pdfOptions = new PdfSettings(this);
		this.docOptions = new WordSettings(this);
		this.docxOptions = new DocxSettings(this);
		this.pptOptions = new PptSettings(this);
		this.pptxOptions = new PptxSettings(this);
		this.jpegOptions = new JpegSettings(this);
		this.pngOptions = new PngSettings(this);
		this.gifOptions = new GifSettings(this);
		this.svgOptions = new SvgSettings(this);
		this.toolbarSettings = new ToolbarSettings(this);
		this.displayOptions = new DisplayOptions(this);
		this.textOptions = new TextExportSettings(this);
		this.csvOptions = new TextExportSettings(this, false);
		this.hdmOptions = new HdmSettings(this);
		this.htmlOptions = new HtmlExportSettings(this);
		this.tiffOptions = new ImageSettings(this);
		this.ozdOptions = new OzdSettings(this);
		this.memoOptions = new TextStyle(this);
		this.hmlOptions = new HmlSettings(this);
		this.hwpOptions = new Han97Settings(this);
		this.hwpxOptions = new HwpxSettings(this);
		this.odtOptions = new OdtSettings(this);
		this.mailSettings = new MailSettings(this);
		this.fontOptions = new TripleStringList(this);
		this.mhtOptions = new MhtSettings(this);
		this.bankbookOptions = new MarginSettings(this);
		this.commentOptions = new CommentProps(this);
		this.eformOptions = new EFormOptions(this);
		this.findOptions = new FindSettings(this);
		this.userComponentOptions = new UserComponentSettings(this);
		this.lineDefaults = new LineSettings(this);
		this.arrowDefaults = new ArrowSettings(this);
		this.rectangleDefaults = new RectangleSettings(this);
		this.circleDefaults = new CircleSettings(this);
		this.checkMarkDefaults = new CheckmarkSettings(this);
		this.imageDefaults = new ImageSettings(this);
		this.statusBarOptions = new StatusBarSettings(this);
		this.eformXmlOptions = new EformXmlSettings(this);
		this.deviceSettings = new DeviceSettings(this);
		this.opzOptions = new OpzSettings(this);
		this.record = new DataRecord(this);
		this.html5SvgViewerOptions = new Html5SvgViewerSettings(this);
		this.componentInfoOptions = new ComponentInfoSettings(this);
		this.dialogueFlowOptions = new ViewOptions(this);
		this.brlOptions = new BrlSettings(this);
		this.formInputSettings = new FormInputSettings(this);
		this.security = new SwitchOptions(this);
		this.multiReport = new SwitchOptions(this);
		this.multiDocOptions = new SwitchOptions(this);
		this.batchOptions = new SwitchOptions(this);
	}

	/**
	 * Settings of the report with the given group name; the empty name is the main report. A group
	 * asked for the first time is created empty.
	 */
	/**
	 * The name of the main report (the report settings of the empty group name).
	 */
	public String getReportName()
	{
		return getReportSettings("").getReportName();
	}

	// Names the viewer code reads the same groups by.
	public String getName() { return getReportName(); }
	public ViewerSettings getErrorSource() { return viewerOptions; }
	public String getDisplayName() { return getReportSettings("").getDisplayName(); }
	public ReportSettings getReportSettings() { return getReportSettings(""); }
	public ReportSettings getReportInfo() { return getReportSettings(""); }
	public ReportSettings getReportInfo(String name) { return getReportSettings(name); }
	public ReportSettings getSource(String name) { return getReportSettings(name); }
	public ReportSettings getConnection(String name) { return getReportSettings(name); }
	public ReportSettings getTable(String name) { return getReportSettings(name); }
	public ReportSettings getHostFor(String name) { return getReportSettings(name); }
	public ReportSettings lookup(String name) { return getReportSettings(name); }
	public ReportSettings getForm(String name) { return getReportSettings(name); }
	public ReportSettings getForm() { return getReportSettings(""); }
	public ReportSettings getSource() { return getReportSettings(""); }
	public ReportSettings getConnection() { return getReportSettings(""); }
	// The report the print RPC library downloads as OZD from a servlet: its own group, which no
	// parameter of this code fills (it was the main report's group, so every named report took the download path).
	private final ReportSettings serverSource = new ReportSettings(this);
	public ReportSettings getServerSource() { return serverSource; }
	public ViewerSettings getOptions() { return viewerOptions; }
	public ViewerSettings getViewPreference() { return viewerOptions; }
	public DocumentSettings getRunOptions() { return globalOptions; }
	public ViewerSettings currentSettings() { return viewerOptions; }
	public ViewerSettings getViewOptions() { return viewerOptions; }
	public ViewerSettings getEnvironment() { return viewerOptions; }
	public PrintOptions getCommandSettings() { return printSettings; }
	public ExportOptions getInputOptions() { return exportOptions; }
	public ViewerSettings getDocumentOptions() { return viewerOptions; }
	public PrintOptions getPrintOptions() { return printSettings; }
	public PrintOptions getPrintInfo() { return printSettings; }
	// Export option groups as the export factory names them (by format code).
	public PptSettings getPptSettings() { return pptOptions; }
	public WordSettings getWordSettings() { return docOptions; }
	public PdfSettings getPdfSettings() { return pdfOptions; }
	public TextExportSettings getTextSettings() { return textOptions; }
	public TextExportSettings getCsvSettings() { return csvOptions; }
	public SvgSettings getLayoutSettings() { return svgOptions; }
	public HtmlExportSettings getHtmlSettings() { return htmlOptions; }
	public JpegSettings getJpgSettings() { return jpegOptions; }
	public ImageSettings getTiffSettings() { return tiffOptions; }
	public OzdSettings getOzdSettings() { return ozdOptions; }
	public HdmSettings getHdmSettings() { return hdmOptions; }
	public HmlSettings getHmlSettings() { return hmlOptions; }
	public Han97Settings getHan97Settings() { return hwpOptions; }
	public MhtSettings getMhtSettings() { return mhtOptions; }
	public EformXmlSettings getEformXmlSettings() { return eformXmlOptions; }
	public XlsxSettings getXlsxSettings() { return xlsxOptions; }
	public PngSettings getPngSettings() { return pngOptions; }
	public GifSettings getGifSettings() { return gifOptions; }
	public OpzSettings getOpzSettings() { return opzOptions; }
	public ComponentInfoSettings getComponentInfoSettings() { return componentInfoOptions; }
	public BrlSettings getBrlSettings() { return brlOptions; }
	public DocxSettings getDocxSettings() { return docxOptions; }
	public HwpxSettings getHwpxSettings() { return hwpxOptions; }
	public OdtSettings getOdtSettings() { return odtOptions; }
	public PptxSettings getPptxSettings() { return pptxOptions; }

	public ReportSettings section(String name) { return getReportSettings(name); }

	public ReportSettings getReportSettings(String name)
	{
		ReportSettings settings = reportSettings.get(name);
		if (settings == null)
		{
			settings = new ReportSettings(this);
			reportSettings.put(name, settings);
		}
		return settings;
	}

	/**
	 * Data-module (odi) settings of the given group name, created empty on first use.
	 */
	public ItemCollection getOdiOptions(String name)
	{
		ItemCollection items = odiOptions.get(name);
		if (items == null)
		{
			items = new ItemCollection(this);
			odiOptions.put(name, items);
		}
		return items;
	}

	public PrintOptions getPrintSettings()
	{
		return printSettings;
	}

	public ExcelSettings getExcelOptions()
	{
		return excelOptions;
	}

	public XlsxSettings getXlsxOptions()
	{
		return xlsxOptions;
	}

	public ExportOptions getExportOptions()
	{
		return exportOptions;
	}

	public LogSettings getInformationOptions()
	{
		return informationOptions;
	}

	public DocumentSettings getGlobalOptions()
	{
		return globalOptions;
	}

	public ViewerSettings getViewerOptions()
	{
		return viewerOptions;
	}

	public PdfSettings getPdfOptions()
	{
		return pdfOptions;
	}

	public WordSettings getDocOptions()
	{
		return docOptions;
	}

	public DocxSettings getDocxOptions()
	{
		return docxOptions;
	}

	public PptSettings getPptOptions()
	{
		return pptOptions;
	}

	public PptxSettings getPptxOptions()
	{
		return pptxOptions;
	}

	public JpegSettings getJpegOptions()
	{
		return jpegOptions;
	}

	public PngSettings getPngOptions()
	{
		return pngOptions;
	}

	public GifSettings getGifOptions()
	{
		return gifOptions;
	}

	public SvgSettings getSvgOptions()
	{
		return svgOptions;
	}

	public ToolbarSettings getToolbarSettings()
	{
		return toolbarSettings;
	}

	public DisplayOptions getDisplayOptions()
	{
		return displayOptions;
	}

	public TextExportSettings getTextOptions()
	{
		return textOptions;
	}

	public TextExportSettings getCsvOptions()
	{
		return csvOptions;
	}

	public HdmSettings getHdmOptions()
	{
		return hdmOptions;
	}

	public HtmlExportSettings getHtmlOptions()
	{
		return htmlOptions;
	}

	public ImageSettings getTiffOptions()
	{
		return tiffOptions;
	}

	public OzdSettings getOzdOptions()
	{
		return ozdOptions;
	}

	public TextStyle getMemoOptions()
	{
		return memoOptions;
	}

	public HmlSettings getHmlOptions()
	{
		return hmlOptions;
	}

	public Han97Settings getHwpOptions()
	{
		return hwpOptions;
	}

	public HwpxSettings getHwpxOptions()
	{
		return hwpxOptions;
	}

	public OdtSettings getOdtOptions()
	{
		return odtOptions;
	}

	public MailSettings getMailSettings()
	{
		return mailSettings;
	}

	public TripleStringList getFontOptions()
	{
		return fontOptions;
	}

	public MhtSettings getMhtOptions()
	{
		return mhtOptions;
	}

	private int sourceKind;
	/** kind of the parameter source the settings were loaded from (ParamSource.getKind: 0 plain, 1-3 viewer prefixes) */
	public void setSourceKind(int kind) { sourceKind = kind; }
	public int getSourceKind() { return sourceKind; }

	/** the page margins group (BatchSaveTask copies the top margin between documents) */
	public MarginSettings getMargins() { return bankbookOptions; }
	/** the paper size group */
	public PrintOptions getSizes() { return getPrintSettings(); }
	private boolean flag1;
	/** BatchSaveTask copies this first flag between documents with the layout fields */
	public ViewerContext getFlags() { return this; }
	public boolean getFlag1() { return flag1; }
	public void setFlag1(boolean value) { flag1 = value; }

	public MarginSettings getBankbookOptions()
	{
		return bankbookOptions;
	}

	public CommentProps getCommentOptions()
	{
		return commentOptions;
	}

	public EFormOptions getEFormOptions()
	{
		return eformOptions;
	}

	/** Who made the document (value) and where it came from (tag); new shape states take them over. */
	public static class Creator
	{
		private String value = "", tag = "";
		public String getValue() { return value; }
		public void setValue(String value) { this.value = value; }
		public String getTag() { return tag; }
		public void setTag(String tag) { this.tag = tag; }
	}

	private final Creator creator = new Creator();

	public Creator getCreator()
	{
		return creator;
	}

	/** The per-component-type form defaults (hint modes and the like). */
	public EFormOptions getDefaults()
	{
		return eformOptions;
	}

	public FindSettings getFindOptions()
	{
		return findOptions;
	}

	public UserComponentSettings getUserComponentOptions()
	{
		return userComponentOptions;
	}

	public LineSettings getLineDefaults()
	{
		return lineDefaults;
	}

	public ArrowSettings getArrowDefaults()
	{
		return arrowDefaults;
	}

	public RectangleSettings getRectangleDefaults()
	{
		return rectangleDefaults;
	}

	public CircleSettings getCircleDefaults()
	{
		return circleDefaults;
	}

	public CheckmarkSettings getCheckMarkDefaults()
	{
		return checkMarkDefaults;
	}

	public ImageSettings getImageDefaults()
	{
		return imageDefaults;
	}

	/** Label memos are MemoLabels too and take the image. memo defaults. */
	public ImageSettings getLabelDefaults()
	{
		return imageDefaults;
	}

	public StatusBarSettings getStatusBarOptions()
	{
		return statusBarOptions;
	}

	public EformXmlSettings getEformXmlOptions()
	{
		return eformXmlOptions;
	}

	public DeviceSettings getDeviceSettings()
	{
		return deviceSettings;
	}

	public OpzSettings getOpzOptions()
	{
		return opzOptions;
	}

	public DataRecord getRecord()
	{
		return record;
	}

	public Html5SvgViewerSettings getHtml5SvgViewerOptions()
	{
		return html5SvgViewerOptions;
	}

	public ComponentInfoSettings getComponentInfoOptions()
	{
		return componentInfoOptions;
	}

	public ViewOptions getDialogueFlowOptions()
	{
		return dialogueFlowOptions;
	}

	public BrlSettings getBrlOptions()
	{
		return brlOptions;
	}

	public GlobalSettings getGlobalSettings()
	{
		return globalSettings;
	}

	public FormInputSettings getFormInputSettings()
	{
		return formInputSettings;
	}

	/**
	 * Copies every group into the target's own groups, so the two contexts share no group object
	 * afterwards. Named report and odi groups the target lacks are created there.
	 */
	public void copyTo(ViewerContext target)
	{
		if (target == null || target == this)
		{
			return;
		}
		this.printSettings.copyTo(target.printSettings);
		this.excelOptions.copyTo(target.excelOptions);
		this.xlsxOptions.copyTo(target.xlsxOptions);
		this.exportOptions.copyTo(target.exportOptions);
		this.informationOptions.copyTo(target.informationOptions);
		this.globalOptions.copyTo(target.globalOptions);
		this.viewerOptions.copyTo(target.viewerOptions);
		this.pdfOptions.copyTo(target.pdfOptions);
		this.docOptions.copyTo(target.docOptions);
		this.docxOptions.copyTo(target.docxOptions);
		this.pptOptions.copyTo(target.pptOptions);
		this.pptxOptions.copyTo(target.pptxOptions);
		this.jpegOptions.copyTo(target.jpegOptions);
		this.pngOptions.copyTo(target.pngOptions);
		this.gifOptions.copyTo(target.gifOptions);
		this.svgOptions.copyTo(target.svgOptions);
		this.toolbarSettings.copyTo(target.toolbarSettings);
		this.displayOptions.copyTo(target.displayOptions);
		this.textOptions.copyTo(target.textOptions);
		this.csvOptions.copyTo(target.csvOptions);
		this.hdmOptions.copyTo(target.hdmOptions);
		this.htmlOptions.copyTo(target.htmlOptions);
		this.tiffOptions.copyTo(target.tiffOptions);
		this.ozdOptions.copyTo(target.ozdOptions);
		this.memoOptions.copyFrom(target.memoOptions);
		this.hmlOptions.copyTo(target.hmlOptions);
		this.hwpOptions.copyTo(target.hwpOptions);
		this.hwpxOptions.copyTo(target.hwpxOptions);
		this.odtOptions.copyTo(target.odtOptions);
		this.mailSettings.copyTo(target.mailSettings);
		this.fontOptions.copyTo(target.fontOptions);
		this.mhtOptions.copyTo(target.mhtOptions);
		this.bankbookOptions.copyTo(target.bankbookOptions);
		this.commentOptions.copyTo(target.commentOptions);
		this.eformOptions.copyTo(target.eformOptions);
		this.findOptions.copyTo(target.findOptions);
		this.userComponentOptions.copyTo(target.userComponentOptions);
		this.lineDefaults.copyTo(target.lineDefaults);
		this.arrowDefaults.copyTo(target.arrowDefaults);
		this.rectangleDefaults.copyTo(target.rectangleDefaults);
		this.circleDefaults.copyTo(target.circleDefaults);
		this.checkMarkDefaults.copyTo(target.checkMarkDefaults);
		this.imageDefaults.copyTo(target.imageDefaults);
		this.statusBarOptions.copyTo(target.statusBarOptions);
		this.eformXmlOptions.copyTo(target.eformXmlOptions);
		this.deviceSettings.copyTo(target.deviceSettings);
		this.opzOptions.copyTo(target.opzOptions);
		this.record.copyTo(target.record);
		this.html5SvgViewerOptions.copyTo(target.html5SvgViewerOptions);
		this.componentInfoOptions.copyTo(target.componentInfoOptions);
		this.dialogueFlowOptions.copyTo(target.dialogueFlowOptions);
		this.brlOptions.copyTo(target.brlOptions);
		this.globalSettings.copyTo(target.globalSettings);
		this.formInputSettings.copyTo(target.formInputSettings);
		this.security.copyTo(target.security);
		this.multiReport.copyTo(target.multiReport);
		this.multiDocOptions.copyTo(target.multiDocOptions);
		this.batchOptions.copyTo(target.batchOptions);
		for (Iterator<Map.Entry<String, ReportSettings>> it = reportSettings.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, ReportSettings> entry = it.next();
			entry.getValue().copyTo(target.getReportSettings(entry.getKey()));
		}
		for (Iterator<Map.Entry<String, ItemCollection>> it = odiOptions.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, ItemCollection> entry = it.next();
			entry.getValue().copyTo(target.getOdiOptions(entry.getKey()));
		}
	}

    /** the items selected in the view, kept with the context so a print or export run selects them again */
    private final java.util.List selectedItems = new java.util.ArrayList();
    public ViewerContext getSelectionInfo() { return this; }
    public java.util.List getSelectedItems() { return selectedItems; }
    // The same groups under the names the viewer and shape code read them by.
    public DocumentSettings getDocumentInfo() { return globalOptions; }
    public DocumentSettings getOpenOptions() { return globalOptions; }
    public DocumentSettings getGlobal() { return globalOptions; }
    public ViewerSettings getLayout() { return viewerOptions; }
    public ViewerSettings getDirectories() { return viewerOptions; }
    public ViewerSettings getModeOptions() { return viewerOptions; }
    public ViewerSettings getSettingsBase() { return viewerOptions; }
    public ReportSettings getShapeSettings(String name) { return getReportSettings(name); }
    public ReportSettings getEntry(String name) { return getReportSettings(name); }
    public EFormOptions getFormSettings() { return eformOptions; }
    public DisplayOptions getScreenOptions() { return displayOptions; }
    public ExportOptions getExportSettings() { return exportOptions; }

    // Values of the main report and the global options other groups fall back on.
    public String getDocumentPath() { return getReportSettings("").getDocumentPath(); }
    public String getSettingsFileName() { return globalOptions.getResourceFile(); }
    public String getOwnerAuthor() { return exportOptions.getAuthor(); }
    /** the viewer that opens a document with these settings */
    private oz.viewer.controller.ReportController owner;
    public void setOwner(oz.viewer.controller.ReportController owner) { this.owner = owner; }
    public oz.viewer.controller.ReportController getOwner() { return owner; }
    /** input text and parameters waiting to be applied to the report of that name */
    public static class PendingInput {
        private String text = "", params = "";
        public String getText() { return text; }
        public void setText(String value) { text = value == null ? "" : value; }
        public String getParams() { return params; }
        public void setParams(String value) { params = value == null ? "" : value; }
    }
    private final java.util.HashMap<String, PendingInput> pendingInputs = new java.util.HashMap<String, PendingInput>();
    public PendingInput getPendingInput(String name) {
        PendingInput input = pendingInputs.get(name);
        if (input == null) pendingInputs.put(name, input = new PendingInput());
        return input;
    }

    // Switchable groups, and the report this context is the settings of.
    public SwitchOptions getSecurity() { return security; }
    public SwitchOptions getMultiReport() { return multiReport; }
    public SwitchOptions getMultiDocOptions() { return multiDocOptions; }
    /** whether page formulas take shape positions from the page origin (else from the paper's bounds) */
    private boolean originLayout = true;
    public Boolean isOriginLayout() { return Boolean.valueOf(originLayout); }
    public void setOriginLayout(boolean b) { originLayout = b; }
    private SwitchOptions separatorBefore, separatorAfter;
    /** whether a separator page goes before / after each report of a multi-report document */
    public SwitchOptions getSeparatorBefore() { if (separatorBefore == null) separatorBefore = new SwitchOptions(this); return separatorBefore; }
    public SwitchOptions getSeparatorAfter() { if (separatorAfter == null) separatorAfter = new SwitchOptions(this); return separatorAfter; }
    public ViewerContext getReport() { return this; }
    /** the context further documents of the same multi-report source share */
    private ViewerContext child;
    public void setChild(ViewerContext child) { this.child = child; }
    public ReportSettings getReport(String name) { return getReportSettings(name); }
    /** the user of the report (its ReportSettings user) */
    public ReportSettings getUserProfile() { return getReportSettings(""); }
    public ViewerSettings getReportOptions() { return viewerOptions; }
    public boolean isInteractivePrint() { return !printSettings.isSilent(); }
    public String getDefaultFileName() { return exportOptions.getFileName(); }

    // More groups under the names the document and export code read them by.
    public LogSettings getDebugOptions() { return informationOptions; }
    public LogSettings getLogOptions() { return informationOptions; }
    public ExportOptions getServerOptions() { return exportOptions; }
    public DocumentSettings getPageOptions() { return globalOptions; }
    public DocumentSettings getExtension() { return globalOptions; }
    public DocumentSettings getSourceOptions() { return globalOptions; }
    public OzdSettings getRevisionInfo() { return ozdOptions; }

    // Path of the main report; a page request (no report name) opens the frame's folder, the html5svgviewer root path;
    // else a saved document (connection.openfile).
    public String getReportPath() { return getReportSettings("").getReportPath().length() != 0 ? getReportSettings("").getReportPath() : getHtml5SvgViewerOptions().getTarget().length() != 0 ? getHtml5SvgViewerOptions().getTarget() : getReportSettings("").getOpenFile(); }

    // Batch export switch and the viewer, form and document groups under the names the shapes read them by.
    public SwitchOptions getBatchOptions() { return batchOptions; }
    /** run state of an open with these settings: a stop request and a raised warning (not copied) */
    public static class RunFlags {
        private boolean stopRequested, warning;
        public boolean isStopRequested() { return stopRequested; }
        public void requestStop() { stopRequested = true; }
        public boolean hasWarning() { return warning; }
        public void setWarning(boolean value) { warning = value; }
    }
    private final RunFlags runFlags = new RunFlags();
    public RunFlags getControl() { return runFlags; }
    public RunFlags getAlerts() { return runFlags; }
    public ViewerSettings getSettings() { return viewerOptions; }
    public ViewerSettings.ViewMode getViewMode() { return viewerOptions.getMode(); }
    /** how the viewer is used by its host: 2 logs host commands instead of sending them */
    public int useMode;
    public EFormOptions getFormOptions() { return eformOptions; }
    public DocumentSettings getDocument() { return globalOptions; }

    // Toolbar.
    /** The toolbar view of these settings, made on first use. */
    /** a snapshot of these settings into target (copyTo) */
    public void captureTo(ViewerContext target) { copyTo(target); }
    /** these settings replaced by a copy of source's */
    public void loadFrom(ViewerContext source) { source.copyTo(this); }

    public PageInfo getPageInfo() {
        if (pageInfo == null) {
            pageInfo = new PageInfo(this);
        }
        return pageInfo;
    }

    // Comment (pen) input.
    public CommentProps getInputSettings() { return commentOptions; }
    /** the highlight pen settings: input items under highlight strokes are marked */
    public CommentProps getHighlightOptions() { return commentOptions; }

    // Error level and locale of the viewer options, as scripts read them.
    public ViewerSettings getResult() { return viewerOptions; }
    public ViewerSettings getLocaleInfo() { return viewerOptions; }

    // Print and export commands (print.command, export.command) and the global forcing of them.
    public PrintOptions getPrintCommandOptions() { return printSettings; }
    public ExportOptions getExportCommandOptions() { return exportOptions; }
    public DocumentSettings getGlobalCommandOptions() { return globalOptions; }

    // Viewer-level groups: API and general options are the viewer options; grid, formula state
    // and per-field setting groups are created on first use.
    public ViewerSettings getApiOptions() { return viewerOptions; }
    public ViewerSettings getGeneralSettings() { return viewerOptions; }
    public ViewerContext getViewerInfo() { return this; }
    public String getUserParameters() { return getReportSettings("").getExtraParam(); }
    private GridSettings gridSettings;
    private FormulaState formulaState;
    private final Map<String, SettingsGroup> settingsGroups = new LinkedHashMap<String, SettingsGroup>();
    public GridSettings getGridSettings() { if (gridSettings == null) gridSettings = new GridSettings(this); return gridSettings; }
    public JpegSettings getImageOptions() { return jpegOptions; }
    public PrintOptions getPreviewOptions() { return printSettings; }
    public PdfSettings getFontSettings(String name) { return pdfOptions; }
    public FormulaState getFormulaOptions() { return getFormulaState(); }
    public FormulaState getFormulaState() { if (formulaState == null) formulaState = new FormulaState(this); return formulaState; }
    public SettingsGroup getSettingsGroup(String name) {
        SettingsGroup group = settingsGroups.get(name);
        if (group == null) settingsGroups.put(name, group = new SettingsGroup(this));
        return group;
    }
}
