/*
 * Drives a Swing report viewer: it assembles the content panel from toolbars, a page list, a
 * contents tree and a status panel, loads report documents from URLs, byte streams or server
 * downloads, tracks which document is current, and reports user actions to the hosting applet or
 * script bridge. Documents enter through openDocument, openPage or loadDocument, pass through
 * loadFromStream or showProgress, and end up as views in pageList and, in multi-report mode, also
 * in pageArray. getCurrentPage prefers pendingPage over activePage, and most selection, printing
 * and form-data methods work on that document. Work that must happen later goes through
 * commandQueue: enqueueCommand adds entries and drainCommandQueue dispatches them by numeric id.
 * attachSettings has to run before attachSession and buildLayout, since both read settings2.
 */
package oz.viewer.controller;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentListener;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.Border;

import game.client.util.AttributeTable;
import app.core.IntList;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.cframework.cp.io.Environment;
import oz.client.DefaultImageService;
import oz.client.editor.ClientAction;
import oz.c.attribute.report.ReportBridge;
import oz.export.csv.ExportField;
import oz.main.HostContext;
import oz.notify.OZNotifyListener;
import oz.viewer.app.AppConfig;
import oz.viewer.app.SessionDirectories;
import oz.viewer.app.VersionInfo;
import oz.viewer.bridge.AppletBridge;
import oz.viewer.control.NavButtonUpdater;
import oz.viewer.control.PageNavigator;
import oz.viewer.f.commands.CommandHandler;
import oz.viewer.f.commands.ComponentHub;
import oz.viewer.f.commands.PlaceholderResolver;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageModel;
import oz.viewer.layout.RowLayout;
import oz.viewer.layout.SequenceCounter;
import oz.viewer.pages.PageCollection;
import oz.viewer.export.ExportController;
import oz.viewer.report.ReportDocument;
import oz.viewer.resource.ErrorMessages;
import oz.viewer.resource.Messages;
import oz.viewer.resource.ResourceCatalog;
import oz.viewer.resource.ResourceIndex;
import oz.viewer.search.ShapeSearcher;
import oz.viewer.settings2.SearchCursor;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.PrintOptions;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.console.ConsoleDialog;
import oz.viewer.console.Exporter;
import oz.viewer.console.PageToolbar;
import oz.viewer.console.PenToolbar;
import oz.viewer.console.ProgressPanel;
import oz.viewer.console.TreeRowView;
import oz.viewer.console.TreeView;
import oz.viewer.dialogs.MarginDialog;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.dialogs.PopupPanel;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.dialogs.ReportPanel;
import oz.viewer.dialogs.SearchDialog;
import oz.viewer.dialogs.StopDialog;
import oz.viewer.ui.dialogs.TextDialog;
import oz.viewer.form.MainMenu;
import oz.viewer.ui.form.PageScrollPane;
import oz.viewer.form.PageTabbedPane;
import oz.viewer.form.ViewerUtil;
import common.io.CJDataInputStream;
import common.io.OZByteArrayInputStream;
import common.io.vfs.VirtualFileInputStream;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import app.core.Bounds;
import app.core.Point2;
import app.core.SessionState;
import app.core.StringRef;
import app.client.shape.ShapeDocument;
import game.client.util.CJOZAttributeList;
import oz.util.Base64Encoder2;
import oz.cache.shared.OzpArchive;
import oz.viewer.control.PageView;
import oz.viewer.layout.ReportLoader;
import oz.viewer.ui.task.BackgroundTask;
import oz.viewer.bridge.ScriptBridge;
import oz.viewer.layout.PageLayout;
import oz.viewer.ui.tree.SidePanel;
import common.io.vfs.VirtualFile;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;
import app.core.BarcodeException;
import app.core.IntObjectMap;
import oz.util.form.AttributeMap;
import oz.b.font.Translations;
import oz.client.ClientContext;
import oz.client.data.FormParamSource;
import app.client.shape.ReportPage;
import app.client.shape.ShapeState;
import oz.main.OZReportApplet;
import oz.viewer.bridge.CommandBridge;
import oz.viewer.layout.PageManager;
import oz.viewer.print2.PrintDispatcher;
import app.system.DesktopUtil;
import java.util.Properties;
import javax.swing.tree.TreeNode;
import app.core.AppLog;
import app.core.IntRef;
import oz.main.OZReportFrame;
import oz.util.ResourceLoader;
import oz.viewer.util.JsonObjectBuilder;
import java.awt.event.ComponentEvent;
import app.core.EntryIterator;
import app.core.IntPoint;
import app.core.MapEntry;
import app.core.PlatformStub;
import oz.util.StringSplitter;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.params.CompositeParams;
import oz.viewer.params.ParamMap;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.ui.form.ContinuousPageList;
import oz.viewer.ui.form.SinglePageList;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.Set;
import oz.client.data.EditableDataSet;
import oz.client.data.SortableDataSet;
import app.client.shape.ServiceDescriptor;
import oz.export.braillelayout.LineLayout;
import oz.datamodule.ParamList;
import oz.util.TextBuffer;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.util.NumberUtil;
import oz.viewer.control.ToolItem;
import app.client.shape.TextUtil;
import oz.util.form.AttrValue;
import oz.viewer.bridge.EmbeddedBridge;
import oz.viewer.util.JsonArrayBuilder;
import java.util.Enumeration;
import javax.swing.ImageIcon;
import oz.util.form.AttributeValue;
import oz.util.form.FormArray;
import oz.viewer.control.PageAlignment;
import oz.viewer.data.DataCache;
import oz.viewer.data.DataLoader;
import oz.viewer.data.DataStore;
import oz.viewer.layout.LayoutBuilder;
import oz.viewer.print.PrintServer;
import javax.swing.JOptionPane;
import app.ozd.ReportError;
import common.sources.PageLoader;
import common.sources.SourceFactory;
import oz.client.ImageService;
import oz.client.data.SystemDataSetCursor;
import oz.viewer.model.parser.info.InfoTypeParser;
import oz.viewer.layout.ReportState;
import oz.viewer.print.PrintController;

public class ReportController implements ComponentListener
{
	/**
	 * ViewerActions built on this controller in the constructor; the menu, toolbars, page lists,
	 * tree and dialogs all receive it, and findText reaches the current page back through its
	 * viewer field.
	 */
	protected ViewerActions context = null;
	public static String defaultText = "";
	public JApplet applet;
	public JFrame frame;
	public JPanel contentPane2;
	private VersionInfo appHelper;
	private SessionDirectories appContext;
	private AppConfig appConfig;
	AppletBridge appletBridge;
	/**
	 * The document last made current by activate, selectReport, buildDocument or gotoPage.
	 * getCurrentView and the navigation code read it directly, while getCurrentPage falls back to
	 * it only when pendingPage is null.
	 */
	DocumentView activePage;
	/**
	 * A document waiting to become current: buildDocument puts a new non-single-view document
	 * here, selectReport parks a report whose renderer is missing here, and clearPending,
	 * closePage and activate reset it. While it is set, getCurrentPage returns it instead of
	 * activePage.
	 */
	DocumentView pendingPage;
	/**
	 * Message table built in the constructor from an IntList holding 1 and 6 outside API runs;
	 * attachSession swaps in the static shared table for API runs. getPageLayout, getMessages and
	 * getResources all return this field.
	 */
	private ErrorMessages documentLoader;
	/**
	 * Resource lookup for the progress texts PROGRESSBAR_TITLE and PROGRESSBAR_OZ;
	 * initStandardCaches and openDocument load it with the run option's cache name, or with the
	 * fallback name when that is empty.
	 */
	ResourceIndex cacheNotifier;
	private ResourceCatalog apiCache;
	public ViewerContext settings2;
	private ClientAction pageHistory;
	/**
	 * ReportDocument for the stream being loaded; loadFromStream replaces it on every call and
	 * sets it back to null whenever loading fails, so readers must allow null.
	 */
	ReportDocument findState = null;
	public boolean busy;
	public MainMenu menuBar;
	public NavigationDialog toolBar;
	public ProgressDialog headerBar;
	public ProgressDialog apiProgressDialog = null;
	public StopDialog formPanel;
	public PageNavigator highlight;
	public ReportPanel busyDialog;
	public TreeRowView pageView;
	public Exporter exportSettings;
	public TreeView displayState;
	public ProgressPanel mainPanel;
	public PageToolbar gridPanel;
	public PenToolbar resetPending;
	public JDialog dialog;
	public ConsoleDialog hiddenDialog;
	public int num_messages2;
	/**
	 * Layout version counter: onLayoutChanged increments it and getLayoutVersion returns it, so a
	 * caller can compare two reads to see whether the layout changed in between.
	 */
	private int busyCounter;
	/**
	 * Print settings kept between print dialogs; fillPrintSettings and saveSettings create it from
	 * the current report's info on first use, and prepareDocument and printDocumentWithValues hand
	 * it to PrintDispatcher, null until one of those two has run.
	 */
	private PrintOptions renderContext;
	private ExportOptions displayMode;
	private boolean loading;
	private PageModel cacheMonitor;
	/**
	 * All three timers are built and started by buildLayout and stopped and released by
	 * disposeViewer; stopPolling and startPolling act on refreshTimer alone.
	 */
	private Timer cursorTimer, delayTimer, refreshTimer;
	/**
	 * Hands out report ids through next() in assignPageSlot and counts open reports;
	 * getActiveCount and getCount decide whether the last report is going away, and releaseId and
	 * decrement run when one is removed.
	 */
	SequenceCounter cursor;
	/**
	 * Container of the report views: createPages makes it a PageTabbedPane or PageScrollPane, and
	 * applyViewSettings may swap it for a ContinuousPageList or SinglePageList, moving every view
	 * across.
	 */
	public PageCollection pageList;
	private boolean dirty2;
	public PopupPanel commentPanel;
	public boolean previewOnly;
	public boolean dirty;
	public NavButtonUpdater contentPane;
	public boolean push;
	/**
	 * Reports kept in multi-report mode by sendReport; getReportTable returns this list, and
	 * checkPrintPermission, reportPermissionError and hasAnyFlag read it, the latter two when the
	 * page list is empty.
	 */
	public ObjectList pageArray = new ObjectList(DocumentView.class);
	public ShapeSearcher documentState;
	public SearchDialog bookmarkPanel;
	public boolean seqNoTran;
	public ExportController exportController;
	public boolean safeLayout;
	public boolean locked;
	public boolean range;
	private boolean rebuilding;
	/**
	 * TextDialogs opened by openDialog, hidden and released together by disposeDialogs.
	 */
	private ObjectList openDialogs;
	private HostContext hostApplet;
	private SearchCursor connectionInfo;
	public boolean closing;
	public Class applicationClass;
	public Class fallbackClass;
	public boolean condition = false;
	public boolean readOnly;
	public boolean ready;
	public ObjectList entries;
	public ObjectList groups = new ObjectList(ObjectList.class);
	public boolean forceReload;
	public Image icon;
	private Hashtable attributes;
	public ViewerExtension extension;
	public StringMap propertiesData;
	private String statusText = "";
	private AttributeTable attributeTable = new AttributeTable();
	private int activeIndex;
	int pageIndex;
	private int pageStart;
	private IntList intValues = new IntList();
	private int counterValue;
	private int lastHeight;
	private Boolean cachedFlag;
	private Hashtable fileCache;
	private ObjectList messageQueue;
	private String headerText = "";
	private String footerText = "";
	private StringMap exportValues = new StringMap();
	private ObjectList exportFields = new ObjectList(ExportField.class);
	private ObjectList extraFields = new ObjectList(ExportField.class);
	private StringMap exportOptions = new StringMap();
	private ObjectList exportNames = new ObjectList(String.class);
	public StringMap parameters = new StringMap();
	/** data modules kept for reuse by the report loader, by a key of server, data info, parameters and fields */
	public StringMap dataModuleCache;
	/**
	 * Made with new, so this String is a distinct object rather than the interned empty literal;
	 * synchronizing on it does not share a monitor with other code that locks the literal.
	 */
	public Object syncLock = new String("");
	private String encryptionKey;
	public OZNotifyListener notifyListener;
	/**
	 * Built in the constructor with this controller; its state, counter, mode and slideShow
	 * members are read throughout the loading, selection and status code.
	 */
	public final ComponentHub actionHandler;
	private final PlaceholderResolver placeholderResolver;
	private final CommandHandler keyHandler;
	private final DefaultImageService clientConnection;

	public PageCollection getPages()
	{
		return pageList;
	}

	public ViewerActions getContext()
	{
		return context;
	}

	public ReportController(
	)
	{
		// Registers this controller with ErrorReporter first, then builds the action context and
		// the helpers that take it. API runs skip the message tables and the key dispatcher;
		// attachSession supplies shared tables for them. No UI exists yet: buildLayout creates it
		// once settings are attached.
		ErrorReporter.setView(this);
		context = new ViewerActions(this);
		locked = false;
		contentPane = new NavButtonUpdater(context);
		pageHistory = new ClientAction();
		cursor = new SequenceCounter();
		appHelper = new VersionInfo(this);

		// create document manager
		if (!OZReportAPI.isAPI())
		{
			IntList codeFilter = new IntList();
			codeFilter.add(1);
			codeFilter.add(6);
			documentLoader = new ErrorMessages(codeFilter);
			codeFilter.clear();
			this.cacheNotifier = new ResourceIndex();
			this.apiCache = new ResourceCatalog();
		}

		openDialogs = new ObjectList(JDialog.class);
		bookmarkPanel = null;
		documentState = new ShapeSearcher();
		MarginDialog.sameMargins = false;
		readOnly = false;
		forceReload = false;
		exportSettings = null;
		busyCounter = 0;
		ready = false;
		
		entries = new ObjectList(String.class);
		icon = null;
		activeIndex = 0;
		pageIndex = 0;
		pageStart = 0;
		closing = false;
		apiProgressDialog = null;
		propertiesData = null;
		counterValue = 0;
		lastHeight = 0;
		cachedFlag = false;
		displayMode = null;
		renderContext = null;
		fileCache = null;
		messageQueue = null;
		encryptionKey = "";
		actionHandler = new ComponentHub(this);
		placeholderResolver = new PlaceholderResolver(this);
		keyHandler = new CommandHandler(this);
		clientConnection = new DefaultImageService();
		
		if (!OZReportAPI.isAPI())
		{
			// A KeyEventDispatcher sees every key event of the process before the focus manager
			// delivers it to a component; it is installed only when the viewer has a UI.
			final KeyboardFocusManager manager2 = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			manager2.addKeyEventDispatcher(new TabFocusDispatcher(this, this));
		}
	}

	public CommandHandler getKeyHandler()
	{
		return keyHandler;
	}

	public VersionInfo getAppHelper()
	{
		return appHelper;
	}

	/**
	 * Both this and getEventBus return the bridge made by setApplet; it is null before that call
	 * and after disposeViewer.
	 */
	public AppletBridge getStatusModel()
	{
		return appletBridge;
	}

	/** Where the viewer's named commands to the hosting page go (see AppletBridge.post). */
	public AppletBridge getEventBus()
	{
		return appletBridge;
	}

	public SessionDirectories getAppModel()
	{
		return appContext;
	}

	public void buildLayout()
	{
		// Assembles the content panel; settings2 must already be attached. The children are made
		// in a fixed order: createNavigation wraps the page list from createPages in the
		// TreeRowView, and setBorderVisible reads pageView, the toolbar and the menu bar, so it
		// runs after all of them. The three timers start last.
		contentPane2 = new JPanel();
		contentPane2.addComponentListener(this);
		context.registerKeyBindings();
		ReportBridge.attachViewer(this);
		this.menuBar = new MainMenu(context);

		// create children
		createPageCounter();
		createToolbars();
		createPages();
		createNavigation();
		createStatusBar();
		setBorderVisible(settings2.getOptions().isBorderVisible());

		contentPane2.setLayout(new BorderLayout());

		// BorderLayout's constraint strings are "Center", "First" (PAGE_START) and "Last"
		// (PAGE_END). "Last" stacks toolbar and status panel at the bottom; "First" stacks toolbar
		// and pen toolbar at the top with the status panel at the bottom; any other position
		// places the toolbar at that constraint and the pen toolbar at the top.
		contentPane2.add(pageView, "Center");
		if (getToolbar() != null)
		{
			String s = getToolbar().getPosition();
			// An empty toolbar is hidden so it takes no room in the layout.
			if (getToolbar().getComponentCount() == 0)
				getToolbar().setVisible(false);
			if (!s.equals("Last"))
			{
				if (s.equals("First"))
				{

					JPanel p = new JPanel();
					p.setLayout(new BorderLayout());
					p.add(getToolbar(), "First");
					if (getScroller() != null)
						p.add(getScroller(), "Last");
					if (getScroller().getComponentCount() == 0)
						getScroller().setVisible(false);
					contentPane2.add(p, "First");

					contentPane2.add(mainPanel, "Last");
				}
				else
				{
					contentPane2.add(getToolbar(), s);
					contentPane2.add(getScroller(), "First");
					contentPane2.add(mainPanel, "Last");
				}
			}
			else
			{
				JPanel p = new JPanel();
				p.setLayout(new BorderLayout());
				p.add(getToolbar(), "First");
				p.add(mainPanel, "Last");
				contentPane2.add(p, "Last");
			}
		}
		// The generic title stays until selectReport sets one from the current report.
		setWindowTitle(Messages.getMessage("128"));
		restoreWindowBounds();
		// Only a frame can carry a menu bar, so in an applet none is set.
		if (settings2.getOptions().isMenuBarVisible())
			if (frame != null)
				frame.setJMenuBar(menuBar);

		// Two timers fire every 10 ms and one every 2 s, each through a single CommandListener
		// carrying its command id; id 2127 is the same command updateUi runs directly.
		refreshTimer = new Timer(10, new CommandListener(this, 81));
		refreshTimer.start();
		cursorTimer = new Timer(10, new CommandListener(this, 2127));
		cursorTimer.start();
		delayTimer = new Timer(2000, new CommandListener(this, 1));
		delayTimer.start();
	}

	public void setBorderVisible(boolean flag)
	{
		// Removes borders from the content panel, page list, navigation parts, toolbar and menu
		// bar when flag is false; true changes nothing, so borders cannot be restored through this
		// method. pageView may still be null, but the toolbar and menu bar must exist.
		if (!flag)
		{
			Border b = BorderFactory.createEmptyBorder();
			contentPane2.setBorder(b);
			((JComponent) pageList).setBorder(b);
			if (pageView != null)
			{
				pageView.setBorder(b);
				pageView.clearInnerBorders();
				exportSettings.setBorder(b);
				exportSettings.innerPanel.setBorder(b);
				displayState.setBorder(b);
				displayState.scrollPane.setBorder(b);
				displayState.headerPanel.setBorder(b);
			}

			getToolbar().setBorderPainted(false);

			menuBar.setBorderPainted(false);
		}
	}

	public void stopPolling()
	{
		// No effect once disposeViewer has released the timer.
		if (refreshTimer != null)
			refreshTimer.stop();
	}

	public void startPolling()
	{
		if (refreshTimer != null)
			refreshTimer.start();
	}

	public void disposeViewer()
	{
		// Tears the viewer down: the timers stop first, the host applet shuts down, and every
		// dialog is hidden, detached from its parent and disposed before the remaining references
		// are dropped. Most fields are null afterwards.
		if (context != null)
		{
			context.commandHandler.clear();
		}
		if (refreshTimer != null)
		{
			refreshTimer.stop();
			refreshTimer = null;
		}
		if (cursorTimer != null)
		{
			cursorTimer.stop();
			cursorTimer = null;
		}
		if (delayTimer != null)
		{
			delayTimer.stop();
			delayTimer = null;
		}
		this.activePage = null;
		this.pendingPage = null;
		if (hostApplet != null)
		{
			hostApplet.shutdown();
		}

		if (findState != null)
		{
			findState = null;
		}

		if (contentPane != null)
		{
			contentPane = null;
		}
		if (commentPanel != null)
		{
			commentPanel.setVisible(false);
			if (commentPanel.getParent() != null)
				commentPanel.getParent().remove(commentPanel);
			commentPanel.dispose();
			commentPanel = null;
		}
		if (toolBar != null)
		{
			toolBar.setVisible(false);
			if (toolBar.getParent() != null)
				toolBar.getParent().remove(toolBar);
			toolBar.dispose();
			toolBar = null;
		}
		if (headerBar != null)
		{
			headerBar.setVisible(false);
			if (headerBar.getParent() != null)
				headerBar.getParent().remove(headerBar);
			headerBar.dispose();
			if (refreshTimer != null)
			{
				refreshTimer.stop();
				refreshTimer = null;
			}
			headerBar = null;
		}

		if (apiProgressDialog != null)
		{
			apiProgressDialog.setVisible(false);
			if (apiProgressDialog.getParent() != null)
				apiProgressDialog.getParent().remove(apiProgressDialog);
			apiProgressDialog.dispose();
			if (refreshTimer != null)
			{
				refreshTimer.stop();
				refreshTimer = null;
			}
			apiProgressDialog = null;
		}
		if (busyDialog != null)
		{
			busyDialog.setVisible(false);
			if (busyDialog.getParent() != null)
				busyDialog.getParent().remove(busyDialog);
			busyDialog.dispose();
			busyDialog = null;
		}
		if (bookmarkPanel != null)
		{
			bookmarkPanel.setVisible(false);
			if (bookmarkPanel.getParent() != null)
				bookmarkPanel.getParent().remove(bookmarkPanel);
			bookmarkPanel.dispose();
			bookmarkPanel = null;
		}
		if (hiddenDialog != null)
		{
			hiddenDialog.setVisible(false);
			if (hiddenDialog.getParent() != null)
				hiddenDialog.getParent().remove(hiddenDialog);
			hiddenDialog.dispose();
			hiddenDialog = null;
		}

		if (pageHistory != null)
		{
			pageHistory = null;
		}
		if (gridPanel != null)
			gridPanel = null;
		if (resetPending != null)
			resetPending = null;
		if (hostApplet != null)
			hostApplet = null;
		if (appletBridge != null)
			appletBridge = null;
		if (cursor != null)
			cursor = null;
		if (mainPanel != null)
			mainPanel = null;
		if (pageList != null)
		{
			pageList.clear();
			pageList = null;
		}
		if (appContext != null)
		{
			appContext.release();
			appContext = null;
		}
		if (appHelper != null)
			appHelper = null;
		if (pageView != null)
			pageView = null;
		if (entries != null)
			entries = null;
		
		if (documentLoader != null)
			documentLoader = null;

		if (cacheNotifier != null)
			cacheNotifier = null;

		if (apiCache != null)
		{
			apiCache = null;
		}
		if (documentState != null)
			documentState = null;
		if (cacheMonitor != null)
			cacheMonitor = null;
		if (renderContext != null)
			renderContext = null;
		if (displayMode != null)
			displayMode = null;
		if (extension != null)
			extension = null;

		disposePopup();
		disposeDialogs();

		if (formPanel != null)
			formPanel = null;
		// The shared cache is emptied before the session's reference is dropped, so anything still
		// holding the same object sees it empty.
		if (SessionState.current().cacheRef != null)
		{
			SessionState.current().cacheRef.clear();
		}
		SessionState.current().cacheRef = null;
		
		contentPane2 = null;
		
	}

	public void disposePopup()
	{
		// getExportController builds a fresh controller on its next call.
		if (exportController != null)
		{
			exportController.dispose();
			exportController = null;
		}
	}

	/**
	 * opens a dialog where the passed string data is shown
	 */
	public void openDialog(Object data, Object title)
	{

		// Both arguments must be Strings, or the casts throw ClassCastException. The text is set
		// before initLayout and the title after; the dialog is centred, shown and recorded in
		// openDialogs so disposeDialogs can hide it later.
		String charSet = (String) data;
		String s = (String) title;

		TextDialog dialog = new TextDialog(this);

		dialog.setText(charSet);
		dialog.initLayout();
		dialog.setTitle(s);
		ViewerUtil.centerOnScreen(dialog);
		dialog.setVisible(true);

		// keep track of dialog
		openDialogs.add(dialog);
	}

	/**
	 * hides all dialogs opened by openDialog and releases the list that tracks them
	 */
	private void disposeDialogs()
	{
		// A second call returns here, since the first sets the list to null.
		if (openDialogs == null)
		{
			return;
		}
		for (int i = 0; i < openDialogs.size(); i++)
		{
			JDialog dialog = (JDialog) openDialogs.get(i);
			if (dialog != null)
			{
				dialog.setVisible(false);
				dialog = null;
			}
		}
		openDialogs.clear();
		openDialogs = null;
	}

	/**
	 * Create the page container of the viewer
	 */
	public void createPages()
	{
		// Tabbed mode gives one tab per report; otherwise the reports share one scroll pane.
		// isContinuous reads the same option inverted.
		if (settings2.getOptions().isTabbedMode())
			pageList = new PageTabbedPane(context);
		else
			pageList = new PageScrollPane(context);
	}

	/**
	 * Create page link tree of the document inside viewer container
	 */
	public void createNavigation()
	{
		// Show treeview based on user settings
		displayState = new TreeView(settings2.getOptions().getAppName());
		// pageView below wraps pageList, so createPages must have run. The tree gets the design
		// and snapshot flags with the context, the divider position comes from the options' zoom
		// limit value, and the console dialog is created hidden.
		displayState.setContext(context, isDesignMode(), isSnapshotMode());
		displayState.initRoot();// create and show empty tree root

		exportSettings = new Exporter();
		exportSettings.setContext(context);

		pageView = new TreeRowView(context, pageList);
		pageView.setTreeVisible(settings2.getOptions().isTreeVisible());
		pageView.setDividerLocation(settings2.getOptions().getZoomLimit());
		sidePanel = new SidePanel();
		hiddenDialog = new ConsoleDialog(this);
		hiddenDialog.setVisible(false);
	}

	/**
	 * Create the pen toolbar and the page toolbar
	 */
	public void createToolbars()
	{
		// toolbar
		resetPending = new PenToolbar(context);
		// In a form environment with comments enabled the pen toolbar takes the comment options
		// again and is shown only when it holds buttons.
		resetPending.setSettings(settings2.getCommentOptions());
		resetPending.rebuild();
		
		if (Environment.s_beForm)
		{
			if (settings2.getCommentOptions().isCommentEnabled())
			{
				resetPending.setSettings(settings2.getCommentOptions());
				resetPending.updateSettings(settings2.getCommentOptions());
				resetPending.refreshPenValues();

				if (getScroller().getComponentCount() > 0)
					getScroller().setVisible(true);
			}
		}

		// page toolbar
		this.gridPanel = new PageToolbar(context);
		// The page toolbar gets its zoom range before the update, and the page info's pen-enabled
		// flag is copied from the comment options before gridPanel.update reads it.
		this.gridPanel.setPageInfo(settings2.getPageInfo());
		this.gridPanel.setZoomRange(settings2.getOptions().getMinZoom(), settings2.getOptions().getMaxZoom());
		this.gridPanel.applyStyle();
		settings2.getPageInfo().setPenEnabled(settings2.getCommentOptions().isCommentEnabled());
		this.gridPanel.update(settings2.getPageInfo());
		this.gridPanel.rebuildToolbar();
	}

	/**
	 * Create and show page counters
	 */
	public void createPageCounter()
	{
		mainPanel = new ProgressPanel(context);
		configurePageCounter();
		mainPanel.setVisible(settings2.getOptions().isProgressVisible());
	}

	/**
	 * set range and label texts of page counter.
	 */
	public void configurePageCounter()
	{
		// Label 0 carries the status text (postMessageFor type 27), label 1 the secondary text
		// (type 28) and label 2 the page position (type 29).
		mainPanel.setRange(3, 0, 10);
		mainPanel.setLabelText(0, Messages.getMessage("61033"));
		mainPanel.setLabelText(2, " ");
		mainPanel.setLabelText(1, Messages.getMessage("61036"));

	} // end of configurePageCounter()

	/**
	 * Create the navigation dialog
	 */
	public void createStatusBar()
	{
		this.toolBar = new NavigationDialog(this.context);
	}

	/**
	 * shows the given page, same as showPage(page, false).
	 */
	public void attachContext(DocumentView page)
	{
		showPage(page, false);
	}

	public void showPage(DocumentView page, boolean removeOld)
	{
		showPage(page, removeOld, true);
	}

	public void showPage(DocumentView page, boolean removeOld, boolean pageNumFirst)
	{
		int pageIndex = -1;

		// Groups as (page != null && page.isLocked2()) || !isSnapshotMode(); removePage returns
		// the position of the report to show next, or -1 when the removal was refused.
		if (page != null && page.isLocked2() || !isSnapshotMode())
			pageIndex = removePage(page, removeOld, pageNumFirst);

		// Clears highlight, activePage and pendingPage and closes the busy dialog; the report to
		// show is chosen again below.
		closePage((DocumentView) null);

		// With no active ids left, the comment options are marked modified and the toolbars and
		// actions refresh for the now-null current page.
		if (cursor.getActiveCount() == 0)
		{
			getSettings().getCommentOptions().setModified(true);
			this.refreshPageInfo(this.getCurrentPage());
			this.context.refreshDocument(this.getCurrentPage());
		}

		if (!hasPendingActions())
		{
			// Shows the report now at the removed position, or the one before when that position
			// is past the end: with two reports left and index 2, position 1 is shown. An index of
			// -1 finds no view and shows nothing.
			showPageAt(pageList.getCount() > pageIndex ? pageIndex : pageIndex - 1);
			DocumentView p = this.getCurrentPage();

			if (p == null && this.pageList.getCurrent() != null)
				p = this.pageList.getCurrent().getPage();

			// No report remains: the page list, navigation dialog and position label (message 29
			// with empty text) are cleared.
			if (p == null)
			{
				this.pageList.setCurrent(null);
				if (this.toolBar != null)
				{
					this.toolBar.setDocument(null);
				}

				this.postMessage(29, "");
				this.repaintPanel();

				return;
			}

			setCurrentReport(p);
			this.showPageAt(p.getRenderMode2());
			this.repaintPanel();
		}

		updateVisibleDocuments();
	}

	public int removePage(DocumentView page)
	{
		return removePage(page, false, true);
	}

	public int removePage(DocumentView page, boolean isDeprecate, boolean pageNumFirst)
	{

		// Needs a current report, whose position is compared with the removed one. The removal
		// goes ahead when page is locked, interactive, or the tree holds a valid selection;
		// otherwise the tree goes back to the active report and -1 is returned.
		int activeIndex = getCurrentPage().getRenderMode2();
		int pageIndex = page.getRenderMode2();

		if (activeIndex != pageIndex)
		{
			// select the node of the page to remove
			displayState.selectByIndex(pageIndex);
		}
		if (page.isLocked2() || this.canInteract(page) || this.displayState.isSelectionValid())
		{
			// The navigation dialog loses its document when the last active report goes and it is
			// not interactive.
			if (cursor.getActiveCount() == 1 && !this.canInteract(page))
			{
				this.highlight = null;
				if (this.toolBar != null)
				{
					this.toolBar.setDocument(null);
				}
			}
			cursor.releaseId();

			// Drops the pageHistory entry whose id equals the report's saved index.
			setScrollPosition(page.getSavedIndex());
			// The returned position is corrected for the removal: with the active report at 3 and
			// report 1 removed, 2 comes back.
			if (pageIndex < activeIndex && activeIndex > 0)
			{
				activeIndex--;
			}

			// isDeprecate removes the view and disposes it without renumbering; a locked or
			// interactive page is disposed without leaving the page list; any other page is
			// removed, the tree indexes shift when it is auto-fit, and later reports are
			// renumbered down by shiftPageNumbers.
			if (isDeprecate)
			{
				this.setPageCursor(pageIndex, false);
				this.pageList.remove(page.getSession());
				page.dispose();
				page = null;
			}
			else if (page.isLocked2() || this.canInteract(page))
			{
				this.pendingPage = null;
				page.dispose();
				page = null;
			}
			else
			{
				if (this.displayState.getSelectedIndex() != pageIndex)
					this.displayState.selectByIndex(pageIndex);

				this.setPageCursor(pageIndex, false);
				this.pageList.remove(page.getSession());
				if (page.isAutoFit())
				{
					this.displayState.updateIndexes(page.getRenderMode2());
				}

				shiftPageNumbers(pageIndex, false);
				page.dispose();
				page = null;
			}

			// In snapshot mode the row layout's limit shrinks by one to match the removed report.
			if (this.isSnapshotMode())
			{
				int max = ((RowLayout) this.cacheMonitor).getLimit();
				((RowLayout) this.cacheMonitor).setLimit(max - 1);
			}

			return activeIndex;
		}
		else
		{
			this.displayState.selectByIndex(activeIndex);
		}
		return -1;
	}

	protected void repaintPanel()
	{
		this.contentPane2.repaint();
	}

	/**
	 * @param page,
	 *            indicating the changing page
	 */
	public void refreshPageInfo(DocumentView page)
	{
		// Refreshes the page toolbar for page, for the current report when page is null, or from
		// the viewer's own settings when there is no report. Bit 1 of the page info capabilities
		// brings up the pen toolbar through showActiveControl. Nothing happens before the toolbar
		// exists.
		if (this.gridPanel != null)
		{
			if (page == null)
			{
				page = this.getCurrentPage();
			}
			if (page != null)
			{
				this.gridPanel.setPageFlag(this.hasFlag(page, true));
				page.peekPendingResult().getPageInfo().setPenEnabled(page.peekPendingResult().getCommentOptions().isCommentEnabled());
				this.gridPanel.update(page.peekPendingResult().getPageInfo());
				if ((page.peekPendingResult().getPageInfo().getCapabilities() & 1) != 0)
					this.showActiveControl();
				this.gridPanel.setZoomRange(page.peekPendingResult().getOptions().getMinZoom(), page.peekPendingResult().getOptions().getMaxZoom());
				this.gridPanel.rebuildToolbar();
			}
			else
			{
				this.gridPanel.update(this.settings2.getPageInfo());
				this.settings2.getPageInfo().setPenEnabled(this.settings2.getCommentOptions().isCommentEnabled());

				if ((this.settings2.getPageInfo().getCapabilities() & 1) != 0)
					this.showActiveControl();
				this.gridPanel.rebuildToolbar();
			}
		}
	}

	public boolean getLoading()
	{
		return this.loading;
	}

	public void setLoading(boolean loading)
	{
		this.loading = loading;
	}

	public ReportDocument getSelectionModel()
	{
		return this.findState;
	}

	public void startReport(DocumentView page)
	{

		// Calls the user RPC class named by the viewer options, or by the print options when the
		// session has a sidebar. Both looked-up methods must be static, since Method.invoke with a
		// null target throws NullPointerException for instance methods. OZ_SetPrintMode(boolean)
		// is optional; OZ_StartReport(String) receives the connection's extra parameter and its
		// result becomes page.context2.
		Class rpcObj = null;
		String methodName = "OZ_StartReport"; //$NON-NLS-1$
		String printModeMethod = "OZ_SetPrintMode";
		String className = ""; //$NON-NLS-1$
		boolean printMode = SessionState.current().hasSidebar;

		if (!printMode)
			className = page.peekPendingResult().getViewerOptions().getRpcClassName();
		else
			className = page.peekPendingResult().getPrintOptions().getPrintRpcClassName();

		// An empty class name skips everything; a class that fails to load is reported and the
		// method returns without throwing.
		if (!OZ.isNullOrEmptyText(className))
		{
			try
			{
				rpcObj = OZ.loadClass(className);
			}
			catch (Exception e)
			{
				ErrorReporter.reportCodeDetail( 1020020000, 1020340000, ErrorReporter.describe(e));
				return;
			}
		}
		Class args[] = null;

		if (rpcObj != null)
		{
			try
			{
				Method setPrintMode = null;
				Method am = null;
				try
				{
					setPrintMode = rpcObj.getMethod(printModeMethod, new Class[]
					{ Boolean.TYPE });
				}
				catch (Exception e)
				{
				}
				if (setPrintMode != null)
				{
					try
					{
						setPrintMode.invoke(null, new Object[]
						{ printMode });
					}
					catch (InvocationTargetException err)
					{
						throw err;
					}
					catch (Exception errr)
					{
						throw errr;
					}
				}

				try
				{
					am = rpcObj.getMethod(methodName, new Class[]
					{ java.lang.String.class });
				}
				catch (Exception e)
				{
					am = null;
				}

				if (am != null)
				{
					String testInput = page.peekPendingResult().getConnection("").getExtraParam();
					// An empty extra parameter counts as a failure: the outer catch reports it
					// with the run-mode detail code and rethrows it as ReportableException.
					if (testInput.length() == 0)
					{
						throw new Exception("connection.extraparam value is empty");
					}
					page.context2 = am.invoke(null, new Object[]
					{ testInput });
					// In design mode with any report path, extra print options or RPC class
					// configured, payload and context2 come from the first report in the page
					// list, or else from the first entry of pageArray, overwriting the result just
					// stored.
					if (isDesignMode() && (!OZ.isNullOrEmptyText(this.getSettings().getConnection("").getReportPath()) || !OZ.isNullOrEmptyText(this.getSettings().getPrintOptions().getExtraOptions()) || !OZ.isNullOrEmptyText(this.getSettings().getPrintOptions().getPrintRpcClassName()) || !OZ.isNullOrEmptyText(this.getSettings().getViewerOptions().getRpcClassName())))
					{
						// In design mode, reuse the data of the first report,
						// or else of the first page
						if (this.getReport(0) != null)
						{
							page.payload = this.getReport(0).payload;
							page.context2 = this.getReport(0).context2;
						}
						else
						{
							DocumentView defaultReport = null;
							if (this.getCurrentPage() != null && this.pageArray.size() > 0)
								defaultReport = (DocumentView) this.pageArray.get(0);

							if (defaultReport != null)
							{
								page.payload = defaultReport.payload;
								page.context2 = defaultReport.context2;
							}
						}
					}
				}
			}
			catch (Exception err)
			{
				// The reported text is the RPC method's own exception message when the invoked
				// call threw, else the failure's message; run mode 0 and the other modes use
				// different detail codes.
				if (err instanceof InvocationTargetException)
				{

					if (page.peekPendingResult().getRunOptions().getMode() != 0)
					{
						ErrorReporter.reportCodeDetail( 1020020000, 1020240001, ((InvocationTargetException) err).getCause().getMessage());
					}
					else
					{
						ErrorReporter.reportCodeDetail( 1020020000, 1020340000, ((InvocationTargetException) err).getCause().getMessage());
					}

					throw new ReportableException(err);

				}

				else
				{

					if (page.peekPendingResult().getRunOptions().getMode() != 0)
					{
						ErrorReporter.reportCodeDetail( 1020020000, 1020240001, err.getMessage());
					}
					else
					{
						ErrorReporter.reportCodeDetail( 1020020000, 1020340000, err.getMessage());
					}

					throw new ReportableException(err);

				}
			}
		}
	}

	
	public Class loadReportClass(String classJAR)
	{
		// Returns the cached class when one is held, ignoring classJAR; otherwise it loads the
		// class and caches it only on success, so a failed load returns null and is tried again on
		// the next call.
		Class rv = applicationClass;
		if (rv == null)
		{
			try
			{
				rv = OZ.loadClass(classJAR);
			}
			catch (Exception rpcerr1)
			{
			}
		}

		if (rv != null)
			applicationClass = rv;

		return rv;
	}

	public Class loadFallbackClass(String classJAR)
	{
		// Same caching as loadReportClass, kept in fallbackClass.
		Class rv = fallbackClass;
		if (rv == null)
		{
			try
			{
				rv = OZ.loadClass(classJAR);
			}
			catch (Exception rpcerr2)
			{
			}
		}
		if (rv != null)
			fallbackClass = rv;
		return rv;
	}

	public int fetchReportData(DocumentView page)
	{
		// Downloads the report through the static OZ_GetOZDFromServlet(tempDir, serverUrl,
		// extraParam, output, frame) of the print RPC class and loads the bytes written to output.
		// Returns 1 when loaded, 2 when the call returned the Integer -2, and 0 when the class or
		// method is missing, the call returned null, nothing was written, or loadFromStream
		// failed. Any exception is rethrown wrapped in ReportableException.
		try
		{
			Class rptClass = loadFallbackClass(page.peekPendingResult().getPrintOptions().getPrintRpcClassName());
			Object o = null;
			if (rptClass == null)
			{
				// Fail to load library
				ErrorReporter.reportCodeDetail( 1020020000, 1020020014, "Fail to load library");
				return 0;
			}

			Method downloader = null;

			try
			{
				downloader = rptClass.getMethod("OZ_GetOZDFromServlet", new Class[]
				{ String.class, String.class, String.class, ByteArrayOutputStream.class, JFrame.class });
			}
			catch (Exception ignore)
			{
				downloader = null;
			}
			if (downloader == null)
			{
				// Fail to load library
				ErrorReporter.reportCodeDetail( 1020020000, 1020020014, "Fail to load library");
				return 0;

			}

			ByteArrayOutputStream bosvobj = new ByteArrayOutputStream();
			o = downloader.invoke(null, new Object[]
			{ app.system.DesktopUtil.getTempDir(), page.peekPendingResult().getConnection("").getServerUrl(), page.peekPendingResult().getConnection("").getExtraParam(),
					bosvobj, frame });
			// The call's return value is kept on the page even when it only signals a status.
			page.payload = o;

			// The user RPC runs after the download whenever an RPC class is set for the current
			// mode (viewer class without a sidebar, print class with one), and before the result
			// is checked.
			if (((page.peekPendingResult().getViewerOptions().getRpcClassName().length() != 0) && (!SessionState.current().hasSidebar)) || ((page.peekPendingResult().getPrintOptions().getPrintRpcClassName().length() != 0) && (SessionState.current().hasSidebar)))
			{
				// call user rpc here
				startReport(page);
			}

			if (o == null)
			{
				return 0;
			}
			if (o instanceof Integer)
			{
				int nval = 0;
				try
				{
					nval = ((Integer) o).intValue();

				}
				catch (NumberFormatException f)
				{
				}
				if (nval == -2)
				{
					return 2;
				}

			}
			// An empty stream means there is no document, even when the call returned some value
			// other than null or -2.
			if (bosvobj.size() < 1)
			{ // No document
				return 0;
			}

			OZByteArray ozd = new OZByteArray();
			ozd.write(bosvobj.toByteArray());
			if (!loadFromStream(ozd, page.peekPendingResult().getConnection("").getServerUrl(), page))
			{
				return 0;
			}

			return 1;
		}
		catch (Exception e1)
		{
			throw new ReportableException(e1);

		}
	}
	public ProgressDialog progressDialog;
	public StopDialog stopDialog;

	/**
	 * Shared info panel that showInfoWindow reuses for reports without their own.
	 */
	public ReportPanel infoWindow;
	public PenToolbar penToolbar;

	public ConsoleDialog consoleDialog;
	private int status;
	/**
	 * Row layout whose limit loadFromStream raises for each extra report in design or snapshot
	 * mode; closePage rebuilds it in design mode.
	 */
	private PageModel pageModel;
	public NavButtonUpdater navUpdater;
	public boolean clearEnabled;
	public SearchDialog searchDialog;
	private int currentCount;

	public boolean loadFromStream(OZByteArray data, String url, DocumentView document) throws IOException {
		// Parses the report stream into a new ReportDocument, applies saved annotations and opens
		// one document per report the source holds. On a failed prepare or a ReportableException
		// the document is locked and removed through attachContext, message 27 resets the status
		// text, findState is cleared and false is returned.
		if (this.findState != null)
			this.findState = null;
		int isDataUrl = 0;
		// compareLeftIgnoreCase over 5 characters tests for a "data:" prefix; a ";base64," marker
		// after position 0 then marks a data URL, whose text is not stored as the report URL of
		// the documents opened below.
		if (OZ.compareLeftIgnoreCase(url, "data:", 5) == 0) {
			int base64Index = url.indexOf(";base64,");
			if (base64Index < 0)
				base64Index = url.toLowerCase().indexOf(";base64,");
			if (base64Index > 0)
				isDataUrl = 1;
		}

		this.findState = new ReportDocument(data, url, this,
				document.peekPendingResult().getSourceOptions().getPageOption(), false);
		// Annotations come from a URL or file first and from inline Base64 data second, both read
		// into findState when present. An "ozp" prefix fetches through the repository agent with
		// attributes from the report info (agent type FROM_OZSERVER when none is set), "http"
		// fetches directly, and anything else is read as a virtual file. Any failure is swallowed,
		// leaving the report without those annotations.
		String annotationUrl = document.peekPendingResult().getSourceOptions().getAnnotationUrl();
		if (!OZ.isNullOrEmpty(annotationUrl)) {
			CJDataInputStream stream = null;

			try {
				int remote = 0;
				if (OZ.left(annotationUrl, 3).equalsIgnoreCase("ozp")) {
					CJOZAttributeList attributes = new CJOZAttributeList();
					String agentType = document.peekPendingResult().getReportInfo("").getRepositoryAgentType();
					if (!OZ.isNullOrEmpty(agentType))
						attributes.put("repository_agent.type", agentType);
					else
						attributes.put("repository_agent.type", "FROM_OZSERVER");
					ReportLoader.putRepositoryAttributes(attributes, document.peekPendingResult().getReportInfo(""),
							true);
					document.getRepositoryAgent().setAttributes(attributes);
					remote = 1;
				} else if (OZ.left(annotationUrl, 4).equalsIgnoreCase("http"))
					remote = 1;
				if (remote != 0) {
					StringRef result = new StringRef((String) null);
					StringRef request = new StringRef(annotationUrl);
					document.getRepositoryAgent().fetch(request, result, false, false);
					stream = new CJDataInputStream(
							new BufferedInputStream(new OZByteArrayInputStream((OZByteArray) result.value)));
				} else
					stream = new CJDataInputStream(
							new BufferedInputStream(new VirtualFileInputStream(annotationUrl)));

				this.findState.readPages(stream);
			} catch (Throwable e) {
				;
			}

			if (stream != null)
				try {
					stream.close();
				} catch (Throwable e) {
					;
				}
		}

		if (!OZ.isNullOrEmpty(document.peekPendingResult().getSourceOptions().getAnnotationData())) {
			CJDataInputStream stream = null;

			try {
				String annotationData = document.peekPendingResult().getSourceOptions().getAnnotationData();
				stream = new CJDataInputStream(
						new BufferedInputStream(new ByteArrayInputStream(Base64Encoder2.decode(annotationData))));
				this.findState.readPages(stream);
			} catch (Throwable e) {
				;
			}

			if (stream != null)
				try {
					stream.close();
				} catch (Throwable e) {
					;
				}
		}

		ViewerContext childContext = null;

		try {
			OzpArchive archive = document.createAnnotationSet();
			// prepare receives the annotation set created by the document; false means the stream
			// could not be used.
			if (!this.findState.prepare(archive)) {
				document.setLocked(true);
				this.attachContext(document);
				if (this.findState != null)
					this.findState = null;
				this.postMessageFor(27, "", (DocumentView) null);
				return false;
			} else if (!this.settings2.getViewOptions().isAsync()) {
				try {
					// Synchronous viewing builds the documents here; the else branch further down
					// hands them to a PageLoadTask instead.
					int progressShown = 0;
					// With the source enabled the row count becomes -1, and in design or snapshot
					// mode the row layout allows one more report.
					if (this.findState.isEnabled()) {
						document.peekPendingResult().getViewOptions().setRowCount(-1);
						if (this.isAnyMode()) {
							int limit = ((RowLayout) this.pageModel).getLimit();
							((RowLayout) this.pageModel).setLimit(limit + 1);
						}
					}

					childContext = new ViewerContext();
					document.peekPendingResult().setChild(childContext);
					// The first report of the source fills the given document: its forms are
					// applied, loading is flagged, and the progress indicator turns on only when
					// concurrency is set, viewing is synchronous and the indicator is ready;
					// progressShown remembers that so it can be switched off after the last
					// report.
					if (this.findState.isLocked()) {
						StringMap forms = new StringMap();
						this.findState.applyForms(document, document.peekPendingResult().getReportInfo(""), forms);
						this.setLoading(this.findState.isEnabled());
						this.settings2.getGlobalOptions().reset();
						if (this.settings2.getGlobalOptions().isConcurrent()
								&& !this.settings2.getViewOptions().isAsync() && this.findState.isLocked()
								&& this.actionHandler.state.indicator.isReady()) {
							this.actionHandler.state.indicator.setActive(true);
							document.peekPendingResult().getViewOptions().setProgressState(1);
							progressShown = 1;
						}

						// each document's view is in the page list before its report is sent, as
						// updateVisibleDocuments reads it there
						if (this.pageList != null)
							this.addDocument(document.getSession());
						this.showProgress(document, true, forms);
					}

					// each further report held by the source becomes its own document
					while (this.findState.isLocked()) {
						// Each pass creates a document with the shared annotation set and
						// parameters (from the child context when document.getRenderMode2() is
						// above 0, else from the viewer's settings), restores the previous active
						// document under the same rule as buildDocument, and applies the next
						// report's forms. The loop ends when findState.isLocked() turns false; the
						// indicator goes off for the report after which that happens.
						DocumentView previous = this.activePage;
						DocumentView next = this.createDocument();
						next.setAnnotationSet(archive);
						if (document.getRenderMode2() > 0)
							next.loadParameters(childContext);
						else
							next.loadParameters(this.settings2);
						if (next != null && next.peekPendingResult() != null && !this.canInteract(next)
								&& previous != null && this.activePage.peekPendingResult() != null
								&& this.activePage.peekPendingResult().getApiOptions() != null
								&& this.activePage != previous && this.isAnyMode())
							this.activePage = previous;

						next.peekPendingResult().getReportInfo("").setPageIndex(0);
						// For a data URL the source URL is stored further down instead, so only a
						// plain URL is set here.
						if (isDataUrl == 0)
							next.peekPendingResult().getReportInfo("").setReportUrl(url);
						next.peekPendingResult().getReportInfo("").setDisplayName("");
						StringMap nextForms = new StringMap();
						this.findState.applyForms(next, next.peekPendingResult().getReportInfo(""), nextForms);
						if (this.isAnyMode() && this.findState.isLocked()) {
							int limit = ((RowLayout) this.pageModel).getLimit();
							((RowLayout) this.pageModel).setLimit(limit + 1);
						}

						if (!this.findState.isLocked() && progressShown != 0) {
							this.actionHandler.state.indicator.setActive(false);
							next.peekPendingResult().getViewOptions().setProgressState(0);
						}

						if (isDataUrl != 0) {
							String sourceUrl = next.peekPendingResult().getSource("").getUrl();
							next.peekPendingResult().getReportInfo("").setReportUrl(sourceUrl);
						}

						if (this.pageList != null)
							this.addDocument(next.getSession());
						this.showProgress(next, true, nextForms);
					}

					// Afterwards auto-fit reports are selected in the tree and the page
					// information follows them; in design mode they are also marked selected in
					// the row layout, every other report's renderer is made inactive, and the
					// active view repaints unless its renderer's layout mode is 1.
					if (this.pageList != null && this.isDesignMode()) {
						for (int index = 0; index < this.pageList.getCount(); ++index) {
							DocumentView page = this.pageList.get(index).getDocument();
							if (page.isAutoFit()) {
								((RowLayout) this.pageModel).setItemSelected(true, page.getRenderMode2());
								this.displayState.selectByIndex(page.getRenderMode2());
								this.setPageCursor(page.getRenderMode2(), true);
							} else
								page.getRenderer().setActive(false);
						}

						if (this.getActiveView() != null
								&& this.getActiveView().getModel().getRenderer().getLayoutMode() != 1)
							this.getActiveView().requestRepaint();
					} else if (this.pageList != null) {
						for (int index = 0; index < this.pageList.getCount(); ++index) {
							DocumentView page = this.pageList.get(index).getDocument();
							if (page.isAutoFit()) {
								this.displayState.selectByIndex(page.getRenderMode2());
								this.setPageCursor(page.getRenderMode2(), true);
							}
						}
					}
				} catch (ReportableException e) {
					ReportableException.printStackTrace_Debug(e);
					this.postMessageFor(27, "", document);
					document.setLocked(true);
					ErrorReporter.reportCodeDetail(1020040000, 1020040011, ErrorReporter.describe(e));
					this.attachContext(document);
					if (childContext != null)
						childContext = null;

					if (this.findState != null)
						this.findState = null;

					return false;
				}
			} else {
				// The task runs on its own thread, or inline in API runs; the method then sleeps
				// 100 ms and returns true whatever the task's outcome.
				BackgroundTask task = new PageLoadTask(this, url, document, archive);
				if (OZReportAPI.isAPI())
					task.runNow();
				else
					task.start();

				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (ReportableException e) {
			ReportableException.printStackTrace_Debug(e);
			this.postMessageFor(27, "", document);
			document.setLocked(true);
			ErrorReporter.reportCodeDetail(1020040000, 1020040011, ErrorReporter.describe(e));
			this.attachContext(document);
			if (this.findState != null)
				this.findState = null;

			return false;
		}

		if (childContext != null) {
			childContext = null;
		}

		return true;
	}

	public DocumentView createDocument() {
		return this.buildDocument((ViewerContext) null, false);
	}

	public DocumentView createDocument(ViewerContext ctx) {
		return this.buildDocument(ctx, false);
	}

	public DocumentView buildDocument(ViewerContext ctx, boolean isStatic) {
		DocumentView document;
		// Creates a document in one of three ways. isStatic copies the active page: each shape is
		// rendered into the copy's page data, and data of shapes whose docKey equals their
		// sessionKey goes into attributes3. An exportMode above 2097152 loads a saved document and
		// returns it as the pending page, skipping the tail below. Otherwise a blank document on a
		// new PageView is made.
		if (isStatic) {
			document = new DocumentView(this.activePage);
			ShapeState appHost = this.activePage.getLayer();
			document.attributes3.clear();

			for (int index = 0; index < appHost.children.count(); ++index) {
				ShapeDocument shapeDoc = (ShapeDocument) appHost.children.item(index);
				AttributeTable attributeTable = document.getPageData(shapeDoc.docKey);
				this.activePage.renderShape(shapeDoc, attributeTable, attributeTable.version);
				if (shapeDoc.docKey.equals(shapeDoc.sessionKey)) {
					byte[] shapeData = ReportDocument.readShapeData(this.activePage.getRenderer(), false,
							shapeDoc.sessionKey);
					if (shapeData != null && shapeData.length > 0)
						document.attributes3.put(shapeDoc.sessionKey, shapeData);
				}
			}

			document.forceRefresh = false;
		} else if (SessionState.current().exportMode > 2097152) {
			// above the threshold the document is opened from the session's docs directory
			String path = SessionState.current().mainDir + "/docs/";
			// Example: selectedIndex -1 and a global id of 4 open mainDir + "/docs/4", and 4
			// becomes the saved index.
			int documentIndex = SessionState.current().selectedIndex;
			if (SessionState.current().selectedIndex < 0)
				documentIndex = this.cursor.getGlobalId();

			String documentPath = path + documentIndex;
			DocumentView opened = DocumentView.load(this, new PageView(this.context), ctx, documentPath,
					documentIndex);
			opened.getSession().setController(this);
			this.pendingPage = opened;
			opened.renderFromCommand(this);
			opened.setSavedIndex(documentIndex);
			return opened;
		} else
			document = new DocumentView(new PageView(this.context));

		DocumentView previous = this.activePage;
		document.getSession().setController(this);
		// With a context the document takes its options and the context as pending result,
		// becoming active when it is a single view and pending otherwise; without one it always
		// becomes active.
		if (ctx != null) {
			document.applyOptions(ctx.getViewerInfo().getOptions());
			document.setPendingResult(ctx);
			if (this.isSingleView(document))
				this.activePage = document;
			else
				this.pendingPage = document;
		} else
			this.activePage = document;

		// The previous active document comes back when the new one is not interactive, design or
		// snapshot mode is on, and the active document's result has API options, so the report
		// already shown stays active.
		if (document != null && document.peekPendingResult() != null && !this.canInteract(document)
				&& previous != null && this.activePage.peekPendingResult() != null
				&& this.activePage.peekPendingResult().getApiOptions() != null && this.activePage != previous
				&& this.isAnyMode())
			this.activePage = previous;

		document.renderFromCommand(this);
		return document;
	}

	private void loadPresetData(DocumentView document) {
		// Applies preset page data from a URL, from inline Base64, and preset images, each only
		// when its setting is non-empty. Every setting is cleared before use, so a later call does
		// not apply it again even when this attempt failed. Only the first page list read is
		// loaded into the document; errors are swallowed.
		ViewerContext settings = document.peekPendingResult();
		if (!OZ.isNullOrEmptyText(settings.getReportInfo("").getPresetUrl())) {
			CJDataInputStream stream = null;

			try {
				String presetUrl = settings.getReportInfo("").getPresetUrl();
				settings.getReportInfo("").setPresetUrl("");
				int remote = 0;
				// Same fetch rules as for annotations: "ozp" through the repository agent, "http"
				// directly, anything else as a virtual file.
				if (OZ.left(presetUrl, 3).equalsIgnoreCase("ozp")) {
					CJOZAttributeList attributes = new CJOZAttributeList();
					String agentType = document.peekPendingResult().getReportInfo("").getRepositoryAgentType();
					if (!OZ.isNullOrEmpty(agentType))
						attributes.put("repository_agent.type", agentType);
					else
						attributes.put("repository_agent.type", "FROM_OZSERVER");
					ReportLoader.putRepositoryAttributes(attributes, document.peekPendingResult().getReportInfo(""),
							true);
					document.getRepositoryAgent().setAttributes(attributes);
					remote = 1;
				} else if (OZ.left(presetUrl, 4).equalsIgnoreCase("http"))
					remote = 1;

				if (remote != 0) {
					StringRef result = new StringRef((String) null);
					StringRef request = new StringRef(presetUrl);
					document.getRepositoryAgent().fetch(request, result, false, false);
					stream = new CJDataInputStream(
							new BufferedInputStream(new OZByteArrayInputStream((OZByteArray) result.value)));
				} else
					stream = new CJDataInputStream(new BufferedInputStream(new VirtualFileInputStream(presetUrl)));

				ObjectList pageList = new ObjectList(ObjectList.class);
				ReportDocument.readPageList(pageList, stream);
				if (pageList.size() > 0)
					document.loadDocument((ObjectList) pageList.get(0), false, true);
			} catch (Throwable e) {
				;
			}

			if (stream != null)
				try {
					stream.close();
				} catch (Throwable e) {
					;
				}
		}

		if (!OZ.isNullOrEmptyText(settings.getReportInfo("").getPresetData())) {
			CJDataInputStream stream = null;

			try {
				String presetData = settings.getReportInfo("").getPresetData();
				settings.getReportInfo("").setPresetData("");
				stream = new CJDataInputStream(
						new BufferedInputStream(new ByteArrayInputStream(Base64Encoder2.decode(presetData))));
				ObjectList pageList = new ObjectList(ObjectList.class);
				ReportDocument.readPageList(pageList, stream);
				if (pageList.size() > 0)
					document.loadDocument((ObjectList) pageList.get(0), false, true);
			} catch (Throwable e) {
				;
			}

			if (stream != null)
				try {
					stream.close();
				} catch (Throwable e) {
					;
				}
		}

		// Preset images replace attributes3 with a single entry under a fixed key, and
		// forceRefresh makes the document redraw with it.
		if (!OZ.isNullOrEmptyText(settings.getReportInfo("").getPresetImages())) {
			try {
				String presetImages = settings.getReportInfo("").getPresetImages();
				settings.getReportInfo("").setPresetImages("");
				document.attributes3.clear();
				byte[] imageData = Base64Encoder2.decode(presetImages);
				if (imageData != null && imageData.length > 0)
					document.attributes3.put("%@all*>", imageData);

				document.forceRefresh = true;
			} catch (Throwable e) {
				;
			}
		}

	}

	public boolean addDocument(PageView view) {
		// The view is initialized before it joins the list; in design or snapshot mode every
		// report's view then repaints. Always returns true.
		view.initialize();
		this.pageList.add(view);
		if (this.isAnyMode())
			for (int index = 0; index < this.getPageCount(); ++index)
				this.getReport(index).getSession().requestRepaint();

		return true;
	}

	public boolean isSingleView(DocumentView document) {
		// True only when the document is not embedded, split, tabbed, merged or overlaid;
		// buildDocument makes only such documents active straight away.
		return !document.peekPendingResult().getViewOptions().isEmbedded()
				&& !document.peekPendingResult().getGlobalOptions().isSplit()
				&& !document.peekPendingResult().getViewOptions().isTabbed()
				&& !document.peekPendingResult().getViewOptions().isMerged()
				&& !document.peekPendingResult().getGlobalOptions().isOverlay();
	}

	public void showInfo() {
		this.showInfoWindow(false);
	}

	public void showInfoWindow(boolean refreshOnly) {
		// Needs a current report. Its own info panel is used when it has one; otherwise the last
		// shared panel is reset and attached to it, or a new panel is made. refreshOnly refreshes
		// without showing; otherwise a hidden panel is shown. The panel used is kept for the next
		// call.
		DocumentView document = this.getCurrentPage();
		ReportPanel panel = document.getDialog();
		if (panel == null && this.infoWindow != null) {
			this.infoWindow.reset();
			panel = this.infoWindow;
			document.addPage(this.infoWindow);
			panel.setDocument(document);
		} else if (panel == null) {
			panel = new ReportPanel(this.context);
			document.addPage(panel);
			panel.setDocument(document);
		}

		if (!panel.isVisible() && !refreshOnly)
			panel.setVisible(true);

		if (refreshOnly)
			panel.refreshInfo();

		this.infoWindow = panel;
	}

	public void openUrl(String url) throws IOException {
		// createDocument makes the new document the active one before its parameters and URL are
		// set and loadDocument runs.
		DocumentView document = this.createDocument();
		document.loadParameters((ViewerContext) null);
		document.peekPendingResult().getReportInfo("").setReportUrl(url);
		this.loadDocument(document);
	}

	public boolean loadDocument(DocumentView document) throws IOException {
		// Fetches the report URL's bytes through the document's repository agent and hands them to
		// loadFromStream. Synchronous viewing locks the session and applies the global timeout
		// first.
		if (!this.settings2.getViewOptions().isAsync()) {
			this.appContext.setLocked(true);
			this.appContext.setTimeout(this.settings2.getGlobalOptions().getTimeout());
		}

		String url = document.peekPendingResult().getReportInfo("").getReportUrl();
		StringRef result = new StringRef((String) null);
		int length = 0;
		if (OZ.left(url, 3).equalsIgnoreCase("ozp")) {
			CJOZAttributeList attributes = new CJOZAttributeList();
			String agentType = document.peekPendingResult().getReportInfo("").getRepositoryAgentType();
			if (!OZ.isNullOrEmpty(agentType))
				attributes.put("repository_agent.type", agentType);
			else
				attributes.put("repository_agent.type", "FROM_OZSERVER");
			ReportLoader.putRepositoryAttributes(attributes, document.peekPendingResult().getReportInfo(""), true);
			document.getRepositoryAgent().setAttributes(attributes);
		}

		try {
			StringRef request = new StringRef(url);
			// The document may be a local file (the file chooser, connection.openfile): the
			// three-argument fetch takes files and http URLs as well as repository items.
			document.getRepositoryAgent().fetch(request, result, false);
			length = ((OZByteArray) result.value).length();
		} catch (Throwable e) {
			ReportableException.printStackTrace_Debug(e);
			result = null;
			this.postMessageFor(27, "", document);
			document.setLocked(true);
			ErrorReporter.reportCodeDetail(1020040000, 1020040011, ErrorReporter.describe(e));
			this.attachContext(document);
			return false;
		}

		// The fetched array is copied into a fresh buffer of the fetched length and rewound to
		// position 0 for reading.
		OZByteArray data = new OZByteArray();
		data.writeBytes((OZByteArray) result.value, 0, length);
		data.setPosition(0);
		boolean loaded = this.loadFromStream(data, url, document);
		result = null;
		return loaded;
	}

	public void showProgress(DocumentView document, boolean immediate, StringMap forms) {
		// Runs a DocumentOpenTask for the document under a progress dialog. Non-interactive
		// documents use the API progress dialog when the options ask for it; the others use
		// headerBar, created on first use outside API runs.
		BackgroundTask task = new DocumentOpenTask(this, document, forms);
		boolean useApiProgress = false;
		if (this.getSettings().getApiOptions().useApiProgress() && !this.canInteract(document))
			useApiProgress = true;

		if (useApiProgress) {
			if (!OZReportAPI.isAPI() && this.apiProgressDialog == null) {
				this.apiProgressDialog = new ProgressDialog(this, false,
						false, true);
			}
		} else if (!OZReportAPI.isAPI() && this.headerBar == null) {
			this.headerBar = new ProgressDialog(this);
		}

		String text = "";
		String message;
		if (!useApiProgress) {
			message = this.cacheNotifier.lookup("PROGRESSBAR_TITLE");
			if (!OZ.isNullOrEmptyText(message) && this.headerBar != null)
				this.headerBar.setTitle(message);
		}

		this.appContext.setProgressMode(document.peekPendingResult().getViewOptions().getProgressMode());
		boolean cancelable = false;
		// The dialog offers cancelling only while the session is enabled.
		if (this.appContext.isEnabled())
			cancelable = true;

		message = this.cacheNotifier.lookup("PROGRESSBAR_OZ");
		if (OZ.isNullOrEmptyText(message))
			message = Messages.getMessage("61042");

		// headerBar's range 0 to 9 matches the steps 1 to 9 that postMessageFor sets; without any
		// dialog the task runs on the calling thread.
		ProgressDialog dialog = this.headerBar;
		if (useApiProgress) {
			if (this.apiProgressDialog != null)
				this.apiProgressDialog.showAsync(true, task, immediate);
		} else if (dialog != null) {
			dialog.setMessage(0, message);
			dialog.setRange(0, 9);
			dialog.showAsync(cancelable, task, immediate);
		} else
			task.runNow();

	}

	final void fitWindowToDocument(DocumentView document) {
		// Resizes the frame so the document's content fits: the frame's size beyond the visible
		// area is added to the content size, then the window is centred, or placed at 10 and
		// clamped to the screen less 20 pixels when too large. Example: a 1920-pixel screen, 1000
		// pixels of content and 40 of border give width 1040 at left 440. Window x and y options
		// above -1 override the position. Applet mode and interactive documents are left alone.
		if (this.appContext.mode == 1) {
			return;
		}
		if (this.canInteract(document)) {
			return;
		}
		Bounds frameBounds = new Bounds(this.frame.getBounds());
		Bounds visibleBounds;
		if (this.isAnyMode() && this.getActiveView() != null) {
			visibleBounds = new Bounds(this.getActiveView().canvas.getVisibleRect());
		} else {
			visibleBounds = new Bounds(document.getSession().canvas.getVisibleRect());
		}

		// space taken by the frame around the visible content
		Point2 border = new Point2(frameBounds.width() - visibleBounds.width(), frameBounds.height() - visibleBounds.height());
		Point2 content = document.getScrollPosition();
		Point size = new Point();
		size.x = content.x + border.x;
		size.y = content.y + border.y;
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		int left;
		if (size.x > screenWidth) {
			left = 10;
			size.x = screenWidth - 20;
		} else {
			left = (screenWidth - size.x) / 2;
		}

		int top;
		if (size.y > screenHeight) {
			top = 10;
			size.y = screenHeight - 20;
		} else {
			top = (screenHeight - size.y) / 2;
		}

		if (document.peekPendingResult().getViewOptions().getWindowX() > -1) {
			left = document.peekPendingResult().getViewOptions().getWindowX();
		}

		if (document.peekPendingResult().getViewOptions().getWindowY() > -1) {
			top = document.peekPendingResult().getViewOptions().getWindowY();
		}

		this.frame.setBounds(new Rectangle(left, top, size.x, size.y));
	}

	final void updateVisibleDocuments() {
		// Shows report tabs only when more than one report is open: with one, the first view hides
		// them; with more, every view shows them. The cursor's count is used, so the page list
		// must already hold a view. Skipped while commands are queued or in API runs.
		if (this.hasPendingActions()) {
			return;
		}
		if (this.cursor.getCount() < 1) {
			return;
		}
		DocumentView document = null;
		if (this.cursor.getCount() < 2) {
			document = this.pageList.get(0).getDocument();
			document.peekPendingResult().getViewOptions().setShowTabs(false);
		} else {
			for (int index = 0; index < this.pageList.getCount(); ++index) {
				document = this.pageList.get(index).getDocument();
				document.peekPendingResult().getViewOptions().setShowTabs(true);
			}
		}

		document = null;
	}
	public SidePanel sidePanel;
	/**
	 * Tree mode state: 0 at first, 1 after addToTree adds its first node, -1 after
	 * updateTreeNode(0), and 0 again when closePage resets design mode; addToTree lets nodes be
	 * hidden only while it is 0 or -1.
	 */
	public int viewMode;
	private Timer timer;
	public boolean autoScroll;
	public boolean autoRefresh;
	public boolean interactive;

	private String currentFile;
	/**
	 * Per-id Boolean flags: openChildren stores false, and startCloseTask sets true on its first
	 * run for an id and returns at once on later calls.
	 */
	private IntObjectMap callbackRegistry = new IntObjectMap();
	/**
	 * Batch loads that failed since the last success; sendReport stamps the count on the next
	 * report that loads and resets it.
	 */
	private int failedCount;
	private String currentPath = "";

	public boolean sendReport(DocumentView reportView, StringMap owner) throws IOException {
		// Loads one report and places it, taking one of three paths: batch runs outside print or
		// export, print/export/save modes (loaded, then printed or exported at once), and ordinary
		// viewing. Returns false when the load fails. API runs with connection type 3 first log
		// the user parameters, one per line ($oz$ separators become CRLF).
		if ((reportView != null) && (reportView.peekPendingResult().getConnection().getType() == 3) && (OZReportAPI.isAPI())) {
			OZ.SEND_DEBUG("--------------------------------------------------------------------");
			OZ.SEND_DEBUG("User Defined Parameters");
			OZ.SEND_DEBUG("");
			String uparams = OZ.replace(reportView.peekPendingResult().getUserParameters(), "$oz$", "\r\n");
			OZ.SEND_DEBUG("\r\n" + uparams);
			OZ.SEND_DEBUG("--------------------------------------------------------------------");
		}
		// The highlight navigator is cleared unless the report is printed, exported or saved.
		if ((reportView.peekPendingResult().getPrintOptions().isPrintMode()) || (reportView.peekPendingResult().getExportOptions().isExportMode())
				|| (reportView.peekPendingResult().getExportOptions().isSaveMode())) {
		} else {
			this.highlight = null;
		}
		if ((reportView.peekPendingResult().getRunOptions().isBatch()) && (!reportView.peekPendingResult().getPrintOptions().isPrintMode())
				&& (!reportView.peekPendingResult().getExportOptions().isExportMode()) && (!reportView
				.peekPendingResult().getExportOptions().isSaveMode())) {
			// Batch failure: the report is counted, removed without renumbering, the current
			// report is selected again and a headless progress dialog is disposed.
			if (!reportView.load(false, true, new StringMap(), false, true, owner)) {
				if (!reportView.peekPendingResult().getRunOptions().isBatch()) {
					if ((reportView.peekPendingResult().getPrintOptions().isAutoPrint()) || (reportView.peekPendingResult().getViewerOptions().isAutoPrint())) {
						sendPrintCommand(reportView);
					}
					if ((reportView.peekPendingResult().getExportOptions().isAutoExport()) || (reportView.peekPendingResult().getViewerOptions().isAutoExport())) {
						sendExportCommand(reportView);
					}
					if (reportView.peekPendingResult().getViewerOptions().reportsResult()) {
						ScriptBridge.setResult(String.valueOf(0));
					}
				}
				this.failedCount += 1;
				removeReport(reportView, false, false);
				DocumentView crp = getCurrentPage();
				if (crp != null) {
					selectReport(crp.getSavedIndex());
				}
				if (this.appContext.isHeadless()) {
					ProgressDialog hp = this.headerBar;
					if (hp != null) {
						hp.setVisible(false);
						if (hp.getParent() != null) {
							hp.getParent().remove(hp);
						}
						hp.dispose();
						this.headerBar = null;
					}
				}
				return false;
			}
			reportView.setFailedCount(this.failedCount);
			this.failedCount = 0;
			reportView.setTitle(reportView.peekPendingResult().getName());
			// Sub-reports have no panel; others join the page list and tree. In tabbed mode, or
			// for grouped reports with a group index, the report is selected. In continuous mode,
			// under any of the listed conditions, report 0 is selected, while another report is
			// selected only when the current panel's report is hidden, and the zoom box, change
			// command and MoveReport event follow it.
			if (!isSubReport(reportView)) {
				showPanel(reportView.getPanel());
				addToTree(reportView, false);
				if (!isContinuous() || ((reportView.peekPendingResult().getViewerOptions().isGrouped())
						&& (reportView.peekPendingResult().getViewerOptions().getGroupIndex() != -1))) {
					selectReport(reportView.getSavedIndex());
				} else {
					if ((settings2.getOptions().getInitialIndex() == reportView.getSavedIndex()) || (reportView.getSavedIndex() == 0)
							|| (isSinglePage()) || (isLinked()) || (settings2.getOptions().isChangeNotify()) || (isScaled())) {
						if (reportView.getSavedIndex() == 0) {
							selectReport(reportView.getSavedIndex());
						} else {
							if ((getCurrentPanel() != null) && (getCurrentPanel().getReport().isHidden())) {
								selectReport(reportView.getSavedIndex());
							}
							if ((context.isZoomSync()) && (getZoomControl() != null)) {
								int style = getZoom(false);
								getZoomControl().select(style);
							}
							if (getCurrentPage().peekPendingResult().getViewerOptions().isChangeNotify()) {
								String command = "OZReportChangeCommand";
								ObjectList data = new ObjectList(String.class);
								data.add(OZ.toText(Integer.valueOf(reportView.getSavedIndex())));
								if (this.appContext.mode != 2) {
									enqueueCommand(1127, (Object) command, (Object) data);
								} else {
									ScriptBridge.postCommand(data);
								}
							}
							if (hasListeners()) {
								JsonObjectBuilder params = new JsonObjectBuilder();
								params.put("reportname", getCurrentPage().peekPendingResult().getName());
								params.put("index", Integer.valueOf(getCurrentPage().getSavedIndex()));
								postEvent("MoveReport", params.toJson(), true);
							}
						}
					}
				}
			}
			finishLoad(reportView, false);
			if ((isMultiReport()) && (!settings2.getRunOptions().isBatch())) {
				this.pageArray.add(reportView);
			}
			if (this.appContext.isHeadless()) {
				ProgressDialog hp = this.headerBar;
				if (hp != null) {
					hp.setVisible(false);
					if (hp.getParent() != null) {
						hp.getParent().remove(hp);
					}
					hp.dispose();
					this.headerBar = null;
				}
			}
		} else if ((reportView.peekPendingResult().getPrintOptions().isPrintMode()) || (reportView.peekPendingResult().getExportOptions().isExportMode())
				|| (reportView.peekPendingResult().getExportOptions().isSaveMode())) {
			if (!reportView.load(true, false, new StringMap(), false, true, owner)) {
				if (this.appContext.isHeadless()) {
					ProgressDialog hp = this.headerBar;
					if (hp != null) {
						hp.setVisible(false);
						if (hp.getParent() != null) {
							hp.getParent().remove(hp);
						}
						hp.dispose();
						this.headerBar = null;
					}
				}
				reportView.close();
				reportView = null;
				return false;
			}
			finishLoad(reportView, false);
			// loaded in print or export mode (viewer.mode): printed or exported now (PrintDispatcher)
			printDocumentWithValues(reportView, owner);
		} else {
			// Ordinary viewing: a non-zero exportMode defers the load; otherwise the condition
			// groups as (!isFac && startUp && !queued) || forceReload, loading now and adding to
			// pageArray. Lazy queued and deferred reports load on a background task; the rest load
			// now, and a failure disposes a headless dialog and returns false.
			boolean startUp = isMultiReport();
			boolean isFac = this.settings2.getEnvironment().isRemote();
			reportView.peekPendingResult().getExportOptions().reset();
			if (SessionState.current().exportMode != 0) {
				loadDeferred(reportView, owner);
				if (((SessionState.current().exportMode == 1048592) || ((SessionState.current().exportMode & 0x402000) == 4202496)) && (startUp)) {
					this.pageArray.add(reportView);
				}
			} else if ((!isFac) && (startUp) && (!reportView.peekPendingResult().getPrintOptions().isQueued()) || (this.forceReload)) {
				if (reportView.load(false, true, new StringMap(), false, true, owner)) {
					if (reportView.peekPendingResult().getPrintOptions().getOutputPath().length() == 0) {
					} else if (OZReportAPI.isAPI()) {
					} else {
						showPanel(reportView.getPanel());
					}
					this.pageArray.add(reportView);
				}
			} else if ((reportView.peekPendingResult().getViewerOptions().isLazy()) && (reportView.peekPendingResult().getPrintOptions().isQueued())) {
				loadDeferred(reportView, owner);
			} else if (reportView.peekPendingResult().getViewerOptions().isDeferred()) {
				loadDeferred(reportView, owner);
			} else {
				if (!reportView.load(false, true, new StringMap(), false, true, owner)) {
					if (this.appContext.isHeadless()) {
						ProgressDialog hp = this.headerBar;
						if (hp != null) {
							hp.setVisible(false);
							if (hp.getParent() != null) {
								hp.getParent().remove(hp);
							}
							hp.dispose();
							this.headerBar = null;
						}
					}
					return false;
				}
				if (!OZ.isEmpty(reportView.peekPendingResult().getPrintOptions().getOutputPath())) {
					showPanel(reportView.getPanel());
				}
				finishLoad(reportView, false);
			}
		}
		// canNavigate returns true, so with paging on and the viewer open, rebuilding is set and
		// the current panel's state becomes true.
		if ((actionHandler.state.settings.isPagingEnabled()) && (!isDisposed())) {
			if (canNavigate(true, -1, reportView.getSavedIndex())) {
				this.rebuilding = true;
				if (getCurrentPanel() != null) {
					getCurrentPanel().setState(true);
				}
			} else {
				this.rebuilding = false;
			}
		}
		// Queues command 2126 with false, so drainCommandQueue later sends the host a "Load"
		// message for the report through onCommentUpdate.
		if ((reportView.peekPendingResult().getViewerOptions().firesLoadEvent()) && (!isSubReport(reportView))) {
			enqueueCommand(2126, reportView, Boolean.valueOf(false));
		}
		return true;
	}

	public boolean canNavigate(boolean seekFlag, int fromIdx, int toIdx) {
		// Returns true for every argument.
		return true;
	}

	private void sendExportCommand(DocumentView qa) {
		// The export request goes out through ScriptBridge with the report's export format and
		// file name.
		ScriptBridge.exportDocument(String.valueOf(0), qa.peekPendingResult().getExportOptions().getFormat(), qa.peekPendingResult().getExportOptions().getFileName(),
				String.valueOf(0), "", "");
	}

	public boolean fireCommentDraw(DocumentView qa, int actionType) {
		// True only when the report has drawing rights (present, not locked, comments enabled) and
		// actionType is one of the listed values; 100 is refused first.
		boolean ret = false;
		boolean hasRights = hasRights(qa, true);
		if ((!hasRights) || (actionType == 100)) {
			return false;
		}
		switch (actionType) {
		case 0:
		case 1:
		case 2:
		case 6:
		case 8:
		case 14:
		case 15:
		case 16:
		case 17:
		case 19:
		case 21:
		case 23:
		case 29:
		case 31:
		case 32:
		case 33:
		case 34:
			ret = true;
		}
		return ret;
	}

	public void sendPrintCommand(DocumentView qa) {
		// Outside mode 2 the arguments go to OZPrintCommand in fixed order: message 1020020003,
		// "1", the page list, printer key, copies, "0", page range, form path, an empty slot and
		// the extra options. Mode 2 calls ScriptBridge.printDocument with the same values, the
		// printer driver name taking the empty slot. A "Print" event with code false follows
		// unless printing is silent.
		if (this.appContext.mode != 2) {
			ObjectList v = new ObjectList(String.class);
			v.add(getResources().getMessage(1020020003));
			v.add(String.valueOf(1));
			v.add(qa.getRenderer().getPageList());
			v.add(qa.peekPendingResult().getPrintOptions().getPrinterKey());
			v.add(String.valueOf(qa.peekPendingResult().getPrintOptions().getCopies()));
			v.add(String.valueOf(0));
			v.add(qa.peekPendingResult().getPrintOptions().getPageRange());
			v.add(qa.peekPendingResult().getForm("").getPath());

			v.add("");
			v.add(qa.peekPendingResult().getPrintOptions().getExtraOptions());
			appletBridge.call("OZPrintCommand", v);
		} else {
			ScriptBridge.printDocument(getResources().getMessage(1020020003),
					String.valueOf(1), qa.getRenderer().getPageList(),
					qa.peekPendingResult().getPrintOptions().getPrinterKey(),
					String.valueOf(qa.peekPendingResult().getPrintOptions().getCopies()),
					String.valueOf(0), qa.peekPendingResult().getPrintOptions().getPageRange(),
					qa.peekPendingResult().getForm("").getPath(),
					qa.getPanel().printController.getPrinter().getPrinterCache().getDriverName(qa.peekPendingResult().getPrintOptions().getPrinterKey()),
					qa.peekPendingResult().getPrintOptions().getExtraOptions());
		}
		if ((hasListeners()) && (!qa.peekPendingResult().getPrintOptions().isSilent())) {
			JsonObjectBuilder params = new JsonObjectBuilder();
			params.putValue("code", Boolean.valueOf(false), true);
			fillPrintParams(params, qa, qa.getPanel().printController, getCurrentPanel(), "");
			postEvent("Print", params.toJson());
		}
	}

	public static void fillPrintParams(JsonObjectBuilder params, DocumentView qa, oz.viewer.print.PrintController ps,
			PageView p, String repName) {
		// Fills the Print event's JSON. Coded values become words (orientation -1/0/1, range 1 to
		// 5, duplex 1 to 3, handout order 0/1, handout orientation 1/2); any other code leaves its
		// key out. ps may be null, which gives an empty driver name and the report's own name.
		String printerName = "";
		if (OZ.isEmpty(repName)) {
			repName = qa.peekPendingResult().getName();
			if ((qa.viewer.isMultiReport()) && (ps != null)) {
				repName = ps.getTitle();
			}
		}
		// shared print settings of the current report take precedence
		PrintOptions ps_retr;
		if (qa.viewer.getCurrentReport().getSettings().getPrintOptions().isShared()) {
			ps_retr = qa.viewer.getCurrentReport().getSettings().getPrintOptions();
		} else {
			ps_retr = qa.peekPendingResult().getPrintOptions();
		}
		params.put("reportname", repName);
		params.put("printername", ps_retr.getPrinterName());
		params.putValue("printtofile", Boolean.valueOf(ps_retr.isPrintToFile()), true);
		int orientation = ps_retr.getOrientation();
		if (orientation == -1) {
			params.put("orientation", "default");
		} else if (orientation == 0) {
			params.put("orientation", "landscape");
		} else if (orientation == 1) {
			params.put("orientation", "portrait");
		}
		params.put("copies", Integer.valueOf(ps_retr.getCopies()));
		params.putValue("collate", Boolean.valueOf(ps_retr.isCollate()), true);

		params.putValue("usespooleachcopy",
				Boolean.valueOf(ps_retr.isUseSpoolPerCollate()), true);

		int printRange = ps_retr.getRangeMode();
		if (printRange == 1) {
			params.put("printrange", "all");
		} else if (printRange == 2) {
			params.put("printrange", "current");
			// For the current-page range in continuous mode the page index counts across reports:
			// a report other than the panel's gets getSizeThrough of the reports before it plus
			// one, so 7 pages before it give 8. Fit-to-page views use the page number of the
			// scaled page, the rest the renderer's current page.
			if (qa.viewer.isContinuous()) {
				if ((p != null) && (qa.getSavedIndex() != p.getReport().getSavedIndex())) {
					int lastPage = 0;
					int curIdx = qa.getSavedIndex();
					if (curIdx > 0) {
						lastPage = qa.getRenderer().getPages(false).getSizeThrough(curIdx - 1);
					}
					params.put("pageindex", Integer.valueOf(lastPage + 1));
				} else if (qa.viewer.isScaled()) {
					int lastPageOfScalingPage = qa.getRenderer().getPages(true)
							.getPage(qa.getRenderer().getPageIndex(), qa.getRenderer().getSubPageIndex()).getPageNumber();
					params.put("pageindex",
							Integer.valueOf(lastPageOfScalingPage));
				} else {
					params.put("pageindex", Integer.valueOf(qa.getRenderer().getCurrentPage()));
				}
			} else {
				params.put("pageindex", Integer.valueOf(qa.getRenderer().getCurrentPage()));
			}
		} else if (printRange == 3) {
			params.put("printrange", "range");
		} else if (printRange == 4) {
			params.put("printrange", "selected");
		} else if (printRange == 5) {
			params.put("printrange", "selectedreport");
		}
		params.put("papersize", ps_retr.getPaperSize());

		params.putValue("adjust", Boolean.valueOf(ps_retr.isAdjust()), true);
		params.putValue("gray", Boolean.valueOf(ps_retr.isGray()), true);
		int duplex = ps_retr.getDuplexMode();
		if (duplex == 1) {
			params.put("duplex", "none");
		} else if (duplex == 2) {
			params.put("duplex", "duplexvertical");
		} else if (duplex == 3) {
			params.put("duplex", "duplexhorizontal");
		}
		params.put("zoom", Integer.valueOf(ps_retr.getScaling()));
		params.putValue("handout", Boolean.valueOf(ps_retr.isHandout()), true);
		params.put("handoutpage", Integer.valueOf(ps_retr.getPagesInOne()));
		int handOutLayout = ps_retr.getPageOrder();
		if (handOutLayout == 0) {
			params.put("handoutorder", "horizontal");
		} else if (handOutLayout == 1) {
			params.put("handoutorder", "vertical");
		}
		int handOutOrientation = ps_retr.getPageOrient();
		if (handOutOrientation == 1) {
			params.put("handoutorientation", "vertical");
		} else if (handOutOrientation == 2) {
			params.put("handoutorientation", "horizontal");
		}
		params.put("trayname", ps_retr.getTrayName());
		if (ps != null) {
			params.put("drivername", ps.getPrinter().getPrinterCache().getDriverName(ps_retr.getPrinterKey()));
		} else {
			params.put("drivername", "");
		}
		params.putValue("dividepage", Boolean.valueOf(ps_retr.isDividePage()), true);
	}

	public void addToTree(DocumentView qa, boolean useCurrent) {
		// With useCurrent the tree is searched for a title at the report's index, and when it
		// belongs to another valid report, that report is used instead and deselected. Printed,
		// exported or saved reports get no node. Nodes may be hidden only while viewMode is 0 or
		// -1, and the first node added moves viewMode from 0 to 1.
		String repName = "";
		int lastPage = 1;
		if (useCurrent) {
			IntRef dr = new IntRef(-1);
			this.displayState.findTitle(qa.getSavedIndex(), dr);
			if ((dr.value != qa.getSavedIndex()) && (dr.value > -1)) {
				qa = getReport(dr.value);
				qa.setSelected(false);
			}
		}
		if (this.viewMode == 0) {
			boolean canHide = true;
		}
		boolean canHide;
		if ((this.viewMode == -1) || (this.viewMode == 0)) {
			canHide = true;
		} else {
			canHide = false;
		}
		if ((qa.peekPendingResult().getPrintOptions().isPrintMode()) || (qa.peekPendingResult().getExportOptions().isExportMode()) || (qa.peekPendingResult().getExportOptions()
				.isSaveMode())) {
			return;
		}
		boolean isCurrent = false;
		if (this.settings2 != null) {
			isCurrent = this.settings2.getOptions().isGrouped();
		}
		// A group name or the grouped option makes the node grouped even when the viewer itself is
		// not grouped.
		repName = qa.peekPendingResult().getViewerOptions().getGroupName();
		String subTitle = qa.peekPendingResult().getViewerOptions().getGroupTitle();
		if (!OZ.isEmpty(repName)) {
			isCurrent = true;
		} else if (qa.peekPendingResult().getViewerOptions().isGrouped()) {
			isCurrent = true;
		}
		if (this.displayState != null) {
			this.displayState.openNode(qa.getSavedIndex(), qa.getDisplayName(), isCurrent,
					canHide, qa.peekPendingResult().getViewerOptions()
							.getGroupIndex(),
					useCurrent, qa.isHidden(), subTitle,
					repName, this.settings2.getOptions()
							.getScreenMode());
		}
		if (this.viewMode == 0) {
			this.viewMode = 1;
		}
	}

	public void assignPageSlot(DocumentView r) {
		// Draws ids from the cursor until one is held by no loaded report, then stamps it on r: if
		// next() yields 1 while a report already has saved index 1, the loop draws again. Id 0
		// with an empty list marks the first report. Nothing happens after disposeViewer.
		if (this.cursor == null) {
			return;
		}
		// take the next id that no loaded report uses yet
		int id;
		do {
			id = this.cursor.next();
		} while (findPanel(id) != null);
		r.setSavedIndex(id);
		if ((this.pageList != null) && (id == 0) && (this.pageList.getCount() == 0)) {
			r.setFirst(true);
		}
		r.setValue(this.cursor.getValue());
	}

	public void setTitle(String title) {
		if (this.frame != null) {
			this.frame.setTitle(title);
		}
	}

	public boolean selectReport(int pageIndex) {
		return selectReport(pageIndex, false);
	}

	public boolean selectReport(int pageIndex, boolean skipCommand) {
		return selectReport(pageIndex, skipCommand, false);
	}

	public boolean selectReport(int pageIndex, boolean skipCommand, boolean isRcBook) {
		// The second and third arguments land in the four-argument form's broadcast and locked
		// parameters; skipCommand is false.
		return selectReport(pageIndex, skipCommand, isRcBook, false);
	}

	public boolean selectReport(int pageIndex, boolean broadcast, boolean locked, boolean skipCommand) {
		// Makes the report with the given saved index current, and title, theme, toolbars, tree,
		// page list and host notifications follow it. Returns false when no view has that index,
		// the report is hidden, or its renderer is missing (it then becomes the pending page).
		// broadcast marks a selection made from outside and forces the side panel, tree and view
		// to resync; locked and readOnly hold back the change notifications.
		boolean isChange = false;
		DocumentView qa = getCurrentPage();
		PageView np = findPanel(pageIndex);
		if (np == null) {
			return false;
		}
		DocumentView newQa = np.getReport();
		if (newQa.isHidden()) {
			return false;
		}
		if ((qa != null) && (qa != newQa)) {
			isChange = true;
		}
		if (this.bookmarkPanel != null) {
			setBookmarksVisible(newQa.peekPendingResult().getViewerOptions().showsBookmarks());
			PageManager lk = newQa.getRenderer();
			this.bookmarkPanel.searchHistory.setRow(lk.getPageIndex());
			this.bookmarkPanel.searchHistory.setColumn(lk.getSubPageIndex());
		}
		if (!canActivate(newQa)) {
			this.pendingPage = newQa;
			return false;
		}
		this.highlight = null;
		if (newQa == null) {
			return false;
		}
		this.highlight = newQa.getNavigator();
		this.activePage = newQa;
		String theme = newQa.peekPendingResult().getViewerOptions().getTheme();
		String pm = newQa.peekPendingResult().getViewerOptions().getTitle();
		boolean showPm = newQa.peekPendingResult().getViewerOptions().showsTitle();
		// Title examples: display name "Q1" with title "Sales" shown gives "Sales-Q1", without a
		// title the default message followed by "-Q1", and with titles hidden just "Q1"; without a
		// display name the title or the default message is used.
		if (!OZ.isEmpty(newQa.getDisplayName())) {
			String pN = newQa.getDisplayName();
			if (showPm) {
				if (!OZ.isEmpty(pm)) {
					setTitle(pm + "-" + pN);
				} else {
					setTitle(Messages.getMessage("128") + "-" + pN);
				}
			} else {
				setTitle(pN);
			}
		} else if (!OZ.isEmpty(pm)) {
			setTitle(pm);
		} else {
			setTitle(Messages.getMessage("128"));
		}
		applyTheme(theme);
		// Walks the page-model blocks in list order; when a block other than the selected one ends
		// beyond the limit plus one while the block before it ended below that, the free block
		// found from the selected report's start is released.
		if (this.cacheMonitor != null) {
			int repeatCount = 0;
			int lastPageIndex = 0;
			int start = this.pageList.getCount();
			int lastMarginTop = 0;
			repeatCount = ((RowLayout) this.cacheMonitor).getLimit();
			for (int i = 0; i < start; i++) {
				lastPageIndex = this.cacheMonitor.getEnd(i);
				if ((lastPageIndex >= repeatCount + 1) && (repeatCount + 1 > lastMarginTop)
						&& (pageIndex != i)) {
					int emptyPage = this.cacheMonitor.findFree(this.cacheMonitor
							.getStart(pageIndex));
					this.cacheMonitor.release(emptyPage,
							this.cacheMonitor.getSize(emptyPage));
				}
				lastMarginTop = lastPageIndex;
			}
		}
		if ((this.highlight != null) && (this.toolBar != null)) {
			this.toolBar.setDocument(this.highlight);
		}
		int appPageIndex = this.settings2.getOptions().getScreenMode();
		// When a start index (viewer.focus_doc_index) is set to another valid report, and this is
		// not a broadcast, selection stops here with true, and the page list and view are left
		// unchanged.
		if ((appPageIndex != -1)
				&& (appPageIndex != pageIndex)
				&& (appPageIndex < this.pageList.getCount())
				&& (!broadcast)) {
			return true;
		}
		// Only past the focus-index check does the report's view become current in the page list.
		this.pageList.setCurrent(newQa.getPanel());
		// Groups as (layout flag bit 1 && side panel content) || broadcast; in that case the side
		// panel, actions and tree resync.
		if (((newQa.peekPendingResult().getLayout().getFlags() & 0x1) != 0) && (this.sidePanel.content != null) || (broadcast)) {
			updateSidePanel(newQa);
			this.context.update(newQa);
			syncTree(this.activePage);
		}
		updateUi();
		setCurrentPage(newQa, false, broadcast);
		// A changed report is refreshed only for broadcast or skipCommand selections and not when
		// its view type is 1; continuous mode refreshes the current panel instead of the report's
		// own.
		if ((((skipCommand) || (broadcast)) && (isChange))
				&& (newQa.getRenderer().getViewType() != 1)) {
			if ((isContinuous()) && (getCurrentPanel() != null)) {
				getCurrentPanel().refresh();
			} else {
				newQa.getPanel().refresh();
			}
		}
		if ((broadcast) && (hasListeners())) {
			JsonObjectBuilder params = new JsonObjectBuilder();
			params.put("reportname", getCurrentPage().peekPendingResult().getName());
			postEvent("Tree", params.toJson());
		}
		// Change notifications go out unless locked or read-only; a broadcast sends them only when
		// the report changed, and other selections send them unless skipCommand is set for an
		// unchanged report.
		if (((!skipCommand) || (isChange)) && (!locked) && (!this.readOnly)
				&& (((isChange) && (broadcast)) || (!broadcast))) {
			if (getCurrentPage().peekPendingResult().getViewerOptions().isChangeNotify()) {
				String command = "OZReportChangeCommand";
				ObjectList data = new ObjectList(String.class);
				data.add(OZ.toText(Integer.valueOf(newQa.getSavedIndex())));
				if (this.appContext.mode != 2) {
					enqueueCommand(1127, (Object) command, (Object) data);
				} else {
					ScriptBridge.postCommand(data);
				}
			}
			if (hasListeners()) {
				JsonObjectBuilder params = new JsonObjectBuilder();
				params.put("reportname", getCurrentPage().peekPendingResult().getName());
				params.put("index", Integer.valueOf(getCurrentPage().getSavedIndex()));
				postEvent("MoveReport", params.toJson(), true);
			}
		}
		// In continuous mode with paging, a change moves the previous report's navigator to the
		// position after the page model's current index; selectTocNode sets cachedFlag to skip
		// this.
		if ((!this.cachedFlag) && (actionHandler.state.settings.isPagingEnabled()) && (isChange) && (!locked) && (isContinuous())) {
			qa.getNavigator().getPageByPosition(this.cacheMonitor.getCurrentIndex() + 1, true, true,
					locked);
		}
		if ((this.context.isZoomSync()) && (isChange) && (getZoomControl() != null)) {
			int style = getZoom(false);
			getZoomControl().select(style);
		}
		if (newQa.peekPendingResult().getViewerOptions().isAutoFocus()) {
			newQa.getPanel().canvas.requestFocusInWindow();
		}
		return true;
	}

	public int getReportCount() {
		if (this.pageList == null) {
			return 0;
		}
		return this.pageList.getCount();
	}

	/** the number of open reports (REPORT_COUNT), as getReportCount */
	public int getPageCount() {
		return getReportCount();
	}

	public DocumentView getReport(int id) {
		// Looks up by position in the page list, not by saved index; null past the end or without
		// a list.
		if (this.pageList == null) {
			return null;
		}
		if (this.pageList.getCount() > id) {
			return this.pageList.get(id).getReport();
		}
		return null;
	}

	public PageView findPanel(int reportIndex) {
		// Finds the view by saved index. Each successful lookup also re-applies the report's scale
		// and state options to the view, so callers that only search still reset them.
		if (this.pageList != null) {
			for (int i = 0; i < this.pageList.getCount(); i++) {
				PageView h = this.pageList.get(i);
				DocumentView qa = h.getReport();
				if (qa.getSavedIndex() == reportIndex) {
					PageView hPanel = qa.getPanel();
					hPanel.setScale(qa.peekPendingResult().getViewerOptions().getScale());

					hPanel.setState(qa.peekPendingResult().getViewerOptions().getState());
					return hPanel;
				}
			}
		}
		return null;
	}

	private void activate(DocumentView qa) {
		// Unlike selectReport, a report that cannot be activated clears pendingPage rather than
		// becoming it.
		if (qa == null) {
			return;
		}
		if (!canActivate(qa)) {
			this.pendingPage = null;
			return;
		}
		this.activePage = qa;
		if (this.displayState != null) {
			this.displayState.selectByIndex(qa.getSavedIndex());
		}
		invalidateTree();
	}

	void invalidateTree() {
		if ((isDisposed()) || (this.displayState == null)) {
			return;
		}
		this.displayState.invalidate();
		this.pageView.invalidate();
	}

	public void updateTreeNode(int seq, boolean isAdd) {
		// seq 0 sets viewMode to -1, which lets addToTree hide the next node.
		if (seq == 0) {
			this.viewMode = -1;
		}
		this.displayState.update(seq, isAdd);
	}

	public void refreshCurrent(boolean skipCommand) {
		// Reruns the current report's data refresh (command 1) with empty parameter maps; an
		// IOException is only logged.
		DocumentView page = getCurrentPage();
		if (page == null)
			return;
		try {
			refreshReport(1, page, new StringMap(), false, false, new StringMap(), skipCommand);
		} catch (IOException e) {
			BarcodeException.printStackTrace_Debug(e);
		}
	}

	public oz.viewer.resource.ErrorMessages getMessageTable() { return getPageLayout(); }
	/** the viewer's own settings context */
	public ViewerContext getReport() { return settings2; }
	/** a bookmark of the tree: name, page, depth, group and position */
	public void showBookmark(String name, int pageIndex, int depth, int group, int position) { gotoPage(name, pageIndex, depth, group, position); }
	/**
	 * Both comment notifications are dropped unless the current report enables comment events.
	 */
	public void notifyDrawn(ReportPage page, oz.client.Point2 location, int screen) { sendCommentDraw(page, location, screen); }
	public void notifyErased(ReportPage page, int screen) { sendCommentErase(page, screen); }
	/** status and option messages go through postMessage (27 status text, 29 page position, ...) */
	public void setStatus(int type, String message) { postMessage(type, message); }
	public void setOption(int type, String value) { postMessage(type, value); }
	public oz.viewer.settings2.SwitchOptions getPolicy() { return settings2.getSecurity(); }
	public void printAll(PrintOptions settings) { printPages(settings); }
	/** printing stops when the permission check of the reports (all, or the current one) fails */
	public boolean isPrintAborted(boolean all) { return reportPermissionError(all); }
	public boolean isLoaded(DocumentView page) { return page != null && page.peekPendingResult().getReportSettings("").isLoaded(); }
	public boolean isMergedView(DocumentView document) { return document != null && document.peekPendingResult().getViewOptions().isMerged(); }
	/** a reentrant open builds the document at once, for its side effects only (see loadPageInternal) */
	public void openPage(ViewerContext viewerContext, boolean reentrant, boolean archiveMode) throws IOException { loadPageInternal(viewerContext, reentrant, archiveMode); }

	/** the report runs again with its current parameters */
	public void reload(DocumentView page, boolean skipCommand) {
		if (page == null)
			return;
		try {
			refreshReport(1, page, new StringMap(), false, false, new StringMap(), skipCommand);
		} catch (IOException e) {
			BarcodeException.printStackTrace_Debug(e);
		}
	}

	private boolean busy2;

	public boolean initialized;

	public boolean closed;

	public boolean embedded;

	public boolean standalone;

	private ClientContext clientContext;



	public void setPageState(DocumentView report, boolean isNull) {


        // isNull hides the search, comment, navigation and busy panels, clearing the search
        // selection first and keeping it only when the report asks for that. Otherwise a report
        // restarts the search from its renderer's offsets and is shown through selectPage, while a
        // null report changes nothing.
        if (isNull)
        {
            if (bookmarkPanel != null)
            {

                if (report != null)
                {
                    boolean keep = report.getReportInfo().getOptions().isKeepSelection();

                    documentState.clearSelection(keep);
                }

                bookmarkPanel.setVisible(false);
            }

            if (commentPanel != null)
            {
                commentPanel.setVisible(false);
            }

            if (toolBar != null)
            {
                toolBar.setDocument(null);
                toolBar.setVisible(false);
            }

            if (busyDialog != null)
            {
                busyDialog.setVisible(false);
            }
        }
        else if (report == null)
        {
            return;
        }
        else
        {
            if ( bookmarkPanel != null )
            {
                bookmarkPanel.resetSearch();

                PageManager pageManager = report.getRenderer() ;

    			if ( pageManager != null )
    			{
    				bookmarkPanel.searchHistory.setStartX(pageManager.getOffsetX());
    				bookmarkPanel.searchHistory.setStartY(pageManager.getOffsetY());
                }
			}

            this.selectPage(report);
		}
	}


	public void fillPrintSettings(PrintOptions settings) {

		// The kept settings are made from the current report on first use, so a report must be
		// current then.
		if (renderContext == null) {

			renderContext = new PrintOptions(getCurrentPage().getReportInfo());
		}
		settings.copyFrom(renderContext);
	}

	/** the print dialog's settings kept for the next fillPrintSettings (the inverse of it) */
	public void saveSettings(PrintOptions settings) {
		if (renderContext == null) {
			renderContext = new PrintOptions(getCurrentPage().getReportInfo());
		}
		renderContext.copyFrom(settings);
	}

	public void prepareDocument(DocumentView report, boolean lob) {

		int t, flags;

		ProgressDialog d;

		PrintDispatcher printDispatcher;

		// Prints or exports through PrintDispatcher.dispatchPrint with the kept print settings,
		// showing step 10 in the progress dialog and disposing it afterwards. Read-only reports
		// are skipped unless they always prepare; busy2 is set even then.
		if (report == null) {
			return;
		}

		busy2 = true;

		if ( !report.getReportInfo().getOptions().isAlwaysPrepare()
				&& report.getReportInfo().getOptions().isReadOnly()) {
			return;
		}

		// A viewer that is not read-only enables the session and its work directory before
		// dispatching.
		if (!settings2.getOptions().isReadOnly()) {
			appContext.setEnabled(true);
			appContext.setWorkDirectory(settings2.getViewerOptions().getWorkDirectory());
		}

		t = 0;
		flags = 0;

			if (report.getReportInfo().getOptions().isFormMode()) {
				flags = 1;
			}

		d = headerBar;

		if (d != null) {
			d.setMessage(1, Messages.getMessage("61040"));
			d.setProgress(10);
		}

		printDispatcher = new PrintDispatcher(report, this);
		printDispatcher.dispatchPrint(renderContext, displayMode);

		if (d != null) {
			d.setVisible(false);
			if (d.getParent() != null) {
				d.getParent().remove(d);
			}
			d.dispose();
			headerBar = null;
		}
	}

	private void printDocumentWithValues(DocumentView report, StringMap values) {


		// Like prepareDocument but through printDocument with the given values; the progress
		// dialog is only hidden and headerBar keeps it. The listener hears OZ_END SUCCESS after
		// printing, or OZ_END ERROR when an Error escapes, which is then rethrown; an IOException
		// is wrapped in BarcodeException.
		if (report == null) {
			return;
		}

		try
      {
		PrintDispatcher printDispatcher;


		ProgressDialog d = this.headerBar;


		if (d != null) {
			d.setMessage(1, Messages.getMessage("61040"));
			d.setProgress(10);
		}

		printDispatcher = new PrintDispatcher(report, this);

		try {
			printDispatcher.printDocument(renderContext, displayMode, values);
		}
		catch (IOException usa) {throw new BarcodeException(usa);
		}

		if (d != null)
		{
			d.setVisible(false);
		}

		if (this.notifyListener != null) {
			java.util.Properties p = new java.util.Properties();
			p.put("OZ_END", "SUCCESS");
			notifyListener.Notify(p);

		}

      }
      catch (Error usa)
      {
         if (this.notifyListener != null)
         {
   			java.util.Properties p = new java.util.Properties();
   			p.put("OZ_END", "ERROR");
   			notifyListener.Notify(p);
         }
         throw usa;
      }
	}

	public void sendCommentDraw(ReportPage rp, oz.client.Point2 loc, int isMain) {

		// Sends CommentDraw with the report's saved index, the one-based page index (page 0 is
		// sent as 1), the position when given and the screen mapped by the document. Nothing is
		// sent without a page or when comment events are off.
		if (rp == null || !isCommentEventEnabled()) {
			return;
		}

		JsonObjectBuilder json = new JsonObjectBuilder();
		json.put("reportindex", Integer.valueOf(rp.document.getViewer().getSavedIndex()));
		json.put("pageindex", Integer.valueOf(rp.getPageIndex() + 1));
		if (loc != null) {
			json.put("xpos", Double.valueOf(loc.x));
			json.put("ypos", Double.valueOf(loc.y));
		}
		json.put("mainscreen", Integer.valueOf(rp.document.mapScreen(isMain)));

		sendCommand("CommentDraw", json.toJson());
	}

	public void sendCommentErase(ReportPage rp, int isMain) {

		// Same fields as sendCommentDraw without a position, sent as CommentErase.
		if (rp == null || !isCommentEventEnabled()) {
			return;
		}

		JsonObjectBuilder json = new JsonObjectBuilder();
		json.put("reportindex", Integer.valueOf(rp.document.getViewer().getSavedIndex()));
		json.put("pageindex", Integer.valueOf(rp.getPageIndex() + 1));
		json.put("mainscreen", Integer.valueOf(rp.document.mapScreen(isMain)));

		sendCommand("CommentErase", json.toJson());
	}

	public void sendCommentClear(ReportPage rp, int isMain) {

		// Same fields as sendCommentErase, sent as CommentClear.
		if (rp == null || !isCommentEventEnabled()) {
			return;
		}

		JsonObjectBuilder json = new JsonObjectBuilder();
		json.put("reportindex", Integer.valueOf(rp.document.getViewer().getSavedIndex()));
		json.put("pageindex", Integer.valueOf(rp.getPageIndex() + 1));
		json.put("mainscreen", Integer.valueOf(rp.document.mapScreen(isMain)));

		sendCommand("CommentClear", json.toJson());
	}

	public boolean showPage(DocumentView report, int screen, boolean disableComment) {

		return showPageWithOptions(report, screen, disableComment, false);
	}

	public boolean showPageWithOptions(DocumentView report, int screen, boolean disableComment, boolean includeReportsInCommentBiblioteket) {

		PageManager pm;
		PageModel model;
		ReportPage activePage;
		boolean hadRemovedComments;

		// Sends CommentClear for each page holding comments and returns whether any did; the
		// report's lock, when present, is held throughout and released in finally. disableComment
		// scans every page of this report, or of every report when the last flag is set. Otherwise
		// only the current page is checked, plus the page beside it in layout mode 2, unless
		// layout flag 0x10 asks for every page.
		hadRemovedComments = false;

		if (report == null) {
			return hadRemovedComments;
		}
		pm = report.getRenderer();
		model = null;

		activePage = null;

		if (report.getLock() != null) {
			report.getLock().lock();
		}

		try
      {
			if (disableComment)
			{
			if (includeReportsInCommentBiblioteket)
			{
					if (this.pageList != null)
					{
					for (int i = 0; i < this.pageList.getCount(); i++)
					{
						// A separate variable leaves report as it is, so the finally unlocks the
						// report that was locked.
						DocumentView listed = this.getReport(i);
						pm = listed.getRenderer();

						model = pm != null ? pm.getPageModel(false) : null;

						if (this.clearCommentsOnPage(model, screen))
						{
							hadRemovedComments = true;
						}
						}
					}
				}
				else
				{
				model = pm != null ? pm.getPageModel(false) : null;

				if (this.clearCommentsOnPage(model, screen))
				{
					hadRemovedComments = true;
				}
			}
		}
		else
		{
			model = pm != null ? pm.getPageModel(true) : null;


			if (model != null)
			{
				// only the visible page(s) unless the layout flag 0x10 is set
				if ((pm.getLayoutMode() & 0x10) == 0)
				{


					if (model.hasPage(model.getCurrentRow(), model.getCurrentColumn()))
					{
						activePage = model.getPage(model.getCurrentRow(), model.getCurrentColumn());

						if (activePage.hasComments())
						{
							hadRemovedComments = true;
							this.sendCommentClear(activePage, screen);
						}
					}

					if (pm.getLayoutMode() == 2)
					{
						ReportPage neighborPage = pm.getNeighborPage(activePage);
						if (neighborPage!= null)
						{
							if (neighborPage.hasComments())
							{
								hadRemovedComments = true;
								this.sendCommentClear(neighborPage, screen);
							}
						}
					}
				}
				else
				{
					hadRemovedComments = clearCommentsOnPage(model, screen);
				}
			}

    		}

          }
          finally
          {
			if (report.getLock() != null) {
				report.getLock().unlock();
			}
          }

		return hadRemovedComments;
	}

	private boolean clearCommentsOnPage(PageModel model, int screen) {
		boolean hadRemovedComments;
		int col, row, colcount, rowcount;
		ReportPage activePage;

		// Walks every row and column of the model; a null model yields false, and every page in it
		// must be non-null.
		hadRemovedComments = false;

		if (model != null) {
			rowcount = model.getRowCount();

			for (row = 0; row < rowcount; row++) {
				colcount = model.getColumnCount(row);

				for (col = 0; col < colcount; col++) {
					activePage = model.getPage(row, col);

					if (activePage.hasComments()) {
						hadRemovedComments = true;
						this.sendCommentClear(activePage, screen);
					}
				}
			}

		}

		return hadRemovedComments;
	}

	public void sendCommand(String command, String value) {
		sendCommandWithFlag(command, value, false);
	}

	public void sendCommandWithFlag(String command, String value, boolean enqueue) {

		// Sends [command, value] as OZUserActionCommand. Outside mode 2 it needs an applet:
		// enqueue queues it as command 1127 for drainCommandQueue, otherwise the applet is called
		// at once. Mode 2 sends through CommandBridge, and only while a report with report info is
		// current.
		ObjectList args;

		args = new ObjectList(String.class);

		args.add(command);
		args.add(value);

		String actionCommand = "OZUserActionCommand";

		if (appContext.mode != 2) {

			if (applet == null) {
				return;
			}

			if (enqueue) {
				enqueueCommand(1127, actionCommand, args);
			}
			else {
				((OZReportApplet) applet).FireOZCommand(actionCommand, args);
			}
		}
		else if (getCurrentPage() != null && getCurrentPage().getReportInfo() != null) {
			CommandBridge.send(args);
		}

	}

	 public void invokeZoomButton()
	 {
		 // Clicks the first zoom button that exists; doClick fires its action listeners at once,
		 // as a user click would.
		 if (this.gridPanel.smallZoomButton != null)
		 {
			 this.gridPanel.smallZoomButton.doClick();
		 }
		 else if (this.gridPanel.bigZoomButton != null)
		 {
			 this.gridPanel.bigZoomButton.doClick();
		 }
		 else if (this.gridPanel.normalZoomButton != null)
		 {
			 this.gridPanel.normalZoomButton.doClick();
		 }

	 }


	public boolean isCommentEventEnabled() {
		DocumentView report;

		report = getCurrentPage();

		if (report != null) {
			return report.getReportInfo().getOptions().isCommentEventEnabled();
		}
		return false;
	}

	/** viewer.useractioncommand: user actions are reported through OZUserActionCommand (sendCommand) */
	public boolean isCommentingAllowed() {
		// Falls back to the viewer's own settings when no report is current; the Find, Toc,
		// MultiPrint, CopyInputData, ScrollReport and UpdateViewArea events are sent only when
		// this is true.
		DocumentView report = getCurrentPage();
		return (report != null ? report.peekPendingResult() : this.settings2).getViewerOptions().isAutoPrint();
	}

	public boolean isInteractionAllowed()  {
		// canInteract(null) is true exactly when the viewer is not read-only.
		return canInteract((DocumentView)null);

	}

	public boolean canInteract(DocumentView report) {

		// A viewer that is not read-only makes every report interactive; in read-only mode a
		// report is interactive only when it allows input or signing. Callers skip work for
		// interactive reports: setCurrentPage returns at once and fitWindowToDocument leaves the
		// window alone.
		if (!settings2.getOptions().isReadOnly()) {
			return true;
		}
		else {

			 if (report != null && (report.getReportInfo().getOptions().isInputAllowed() || report.getReportInfo().getOptions().isSignAllowed())) {
			 	return true;
			 }
			return false;
		}
	}



	// commands posted for later execution on the viewer side
	private final Queue commandQueue = new LinkedBlockingQueue();

	private static ResourceCatalog resourceCatalog;

	private static ResourceIndex resourceIndex;

	private static ErrorMessages errorMessages;

	public void enqueueCommand(int commandID, Object command, Object args) {
		// The queue is an unbounded LinkedBlockingQueue, so offer never blocks or fails. While
		// anything is queued hasPendingActions is true, which holds back the status, tab and page
		// updates of postMessageFor, showPage and updateVisibleDocuments.
		commandQueue.offer(new QueuedCommand(commandID, command, args));
	}

	// drops all pending page-update requests (id 2133)
	public void removeQueuedCommands(int commandID) {

		// The queue's iterator is weakly consistent, so removing entries while iterating does not
		// throw ConcurrentModificationException.
		if (!commandQueue.isEmpty()) {

			Iterator commands = commandQueue.iterator();

			while (commands.hasNext()) {
				QueuedCommand task = (QueuedCommand) commands.next();

				if (task.id == 2133) {

						commandQueue.remove(task);
				}
			}
		}
	}

	// runs queued field-data rebinds (2132) for the given report; other queued commands stay queued
	public boolean processQueuedCommands(DocumentView r, ExportController d) {

		// The result is true when at least one rebind ran; label entries do not count, and a
		// failed bind returns false at once even after an earlier success.
		QueuedCommand task;
		int id;
		Object command;
		Object command2;

		int template;
		int handled = 0;
		int i, j;

		// Only 2132 entries for this document are taken from the queue; commands with other ids
		// and 2132 entries for other documents stay queued. When a bind fails, the method returns
		// at once and leaves the commands after it in the queue.
		Iterator queued = commandQueue.iterator();
		while (queued.hasNext()) {

			task = (QueuedCommand)queued.next();
			id = task.id;
			command = task.command;
			command2 = task.args;

			switch (id) {

			case 2132: {
				try {
				// command holds the document id as an Integer and args a String[6]: the command
				// word, two parameter texts for loadFormData, two "true"/"false" flags, and the
				// shape index.
				template = ((Integer) command).intValue();
				if (r.getDocumentId() != template) {
					continue;
				}
				// The entry leaves the queue before its command word is checked, so an entry with
				// an unknown word is dropped as well.
				queued.remove();

				String[] disabled = (String[]) command2;

				String cmd = disabled[0];
				String a = disabled[1];
				String b = disabled[2];
				String prev = disabled[3];
				String a2 = disabled[4];
				int idx = OZ.parseIntLenient(disabled[5]);

				boolean prevFilterF = OZ.compareIgnoreCase(prev, "true") == 0;
				boolean bypassF = OZ.compareIgnoreCase(a2, "true") == 0;

				int mode;
				if(OZ.compareIgnoreCase(cmd,"label")==0) {
					mode = 3;
				}
				else if(OZ.compareIgnoreCase(cmd,"report")==0) {
					mode = 2;
				}
				else if(OZ.compareIgnoreCase(cmd,"data")==0) {
					mode = 1;
				}
				else continue;

				// findShapeById matches the shape's docId, while loadFormData and copyFieldValues
				// use the same idx as a position among the shapes.
				ShapeState s = r.getLayer();
				ShapeDocument d1 = findShapeById(s, idx);

				StringMap prevParams = new StringMap();
				AttributeMap p = loadFormData(r, idx, a, b, prevParams, cmd);

				StringMap paramsMap = new StringMap();
				paramsMap.put(d1.docKey, p);

				if(3 == mode)
				{
					// labels only take the new parameters, no rebind
					FormParamSource fd = (FormParamSource)d1.getFormParams();
					String key;
					for(i=0; i<fd.getParamCount(); i++)
					{
						key = "OZFormParam," + fd.getParamName(i);
						if(prevParams.containsKey(key))
						{
							fd.setParamValue(String.valueOf(prevParams.get(key)), i);
						}
					}

					d1.setParameters(prevParams);
					for( Iterator it = prevParams.keySet().iterator(); it.hasNext(); )
					{
						String name = (String) it.next();
						String val = (String) prevParams.get(name);

						r.getParamMap(d1.docKey).put(name, val);
					}

					PageModel pageModel = r.getPageView(false);
					// A composite model is narrowed to this report's part first.
					if(pageModel.isComposite())
						pageModel = pageModel.getPart(r.getReportIndex());

					int rows = pageModel.getRowCount();
					for(i=0; i<rows; i++)
					{
						int cols = pageModel.getColumnCount(i);
						for(j=0; j<cols; j++)
						{
							ReportPage rp = pageModel.getPage(i,j);
							if(rp != null)
							{
								r.getRenderer().attachPage(rp);
								rp.applyParameters(prevParams, d1.docKey, bypassF);
							}
						}
					}

					r.relayoutPages();
					r.refresh();

					continue;
				}

				// Existing page attribute values fill keys still missing from prevParams before
				// the rebind.
				copyFieldValues(r, prevParams, idx);



				handled = 1;

				// exportMode and reloaded are swapped for the rebind and restored in finally, also
				// when bind fails and the method returns.
				int oldFlags = SessionState.current().exportMode;
				SessionState.current().exportMode = 1048592;
				SessionState.current().reloaded = true;

				try
				{
					r.prepareRebind();

					ShapeState shapeData = r.getLayer();
					StringMap j_filter = new StringMap();
					Translations j_translations = null;


					// Each shape's data filter is collected by docKey, and the layer's
					// translations are kept so they can be put back after bind.
					if(shapeData != null)
					{
						for(i=0; i<shapeData.children.size(); i++)
						{
							ShapeDocument o1 = (ShapeDocument) shapeData.children.get(i);
							j_filter.put(o1.docKey, o1.dataFilter);
						}
						j_translations = shapeData.properties;
					}

					String j_tempPath = SessionState.current().tempPath+"/docs/"+(r.getDocumentId());
					CJDataInputStream j_in = null;
					try {
						// The saved state is a gzip file in the report's docs directory under the
						// session temp path; its first int is passed to readState with the stream.
						// Errors are rethrown as they are, other failures become
						// ReportableException, and the outer catch logs them.
						j_in= new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(j_tempPath+"/doc_4rebind.data"))));
						r.readState(j_in, j_in.readInt());
					} catch (Error e) {
						throw e;
					} catch (Throwable e) {
						throw new ReportableException(e);
					} finally {
						try {
							if( j_in != null ) j_in.close(); j_in = null;
						} catch (Throwable e) {}
					}



					StringMap serviceValues = new StringMap();
					serviceValues.put(d1.docKey, prevParams);

					if(!r.bind(false, mode==1, false, bypassF, j_filter, paramsMap, serviceValues))
					{
						return false;
					}

					if(j_translations != null)
					{
						r.getLayer().properties = j_translations;
					}





					r.getRenderer().setOptions(r.attributes3, false);

					// The temporary directory is deleted once its state has been bound.
					new VirtualFile(j_tempPath).delete();

					r.beginUpdate();


					r.getRenderer().refresh(d, false);

					r.endUpdate();

				}
				finally
				{
					SessionState.current().exportMode = oldFlags;
					SessionState.current().reloaded = false;
				}
			}
				catch(Throwable t)
				{
					// A failure of one entry is logged and the loop goes on with the next.
					BarcodeException.printStackTrace_Debug(t);
				}
		}
		}
		}

		return handled != 0;
	}

	// runs every queued command, dispatching on its id
	final void drainCommandQueue() {

		QueuedCommand task;
		int id;
		Object command;
		Object command2;

		// Loops until the queue is empty, so commands queued by handlers during the drain run in
		// the same pass. Only 2132, 10026 and 10027 catch failures and show them as an error
		// message; an exception from any other handler leaves this method with the rest still
		// queued. Ids without a case are dropped.
		while (!commandQueue.isEmpty()) {
			task = (QueuedCommand)commandQueue.poll();
			id = task.id;
			command = task.command;
			command2 = task.args;

				switch (id) {

				case 1127: {

					// 1127: a named command and its argument list go to the applet; without an
					// applet they are dropped.
					if (applet != null) {
						((OZReportApplet) applet).FireOZCommand(command, command2);
					}
					continue;
				}

				case 1130: {

					openLink(command, command2);
					continue;
				}

				case 1131: {

					updateDisplayItems(command, command2);
					continue;
				}

				case 1134: {

					// skip when an identical request is still queued
					boolean pending = false;
					// A request equal to one still queued is skipped, so only the last of a run of
					// identical requests is carried out: three queued (3, true) entries display
					// the report once. Integer and Boolean arguments compare by value through
					// equals.
					if (commandQueue.size() > 0) {
						for (QueuedCommand other : (Queue<QueuedCommand>) commandQueue) {
							if (other.id == 1134 && ((command != null ? command.equals(other.command) : other.command == null)
									&& (command2 != null ? command2.equals(other.args) : other.args == null))) {
								pending = true;
								break;
							}
						}
						if (pending) {
							continue;
						}
					}
					displayReport(command, command2);
					continue;
				}

				case 1135: {

					handlePageRequest(command, command2);
					continue;
				}

				case 1136: {

					startCloseTask(command, command2);
					continue;
				}

				case 1146: {

					// The highlight navigator must be set; command is the Integer position passed
					// to getPageByPosition.
					highlight.getPageByPosition(((Integer) command).intValue(), true, true, false);

					continue;
				}

				case 2125: {

					openHyperlink(command, command2);
					continue;
				}

				case 2126: {

					onCommentUpdate(command, command2);
					continue;

				}

				case 2131: {

					rebindData(command, command2);
					continue;
				}

				case 2132: {

					try {
						// applyFieldData puts the entry back and processQueuedCommands takes it
						// out again for the same document id, so the drain does not meet it twice.
						applyFieldData(command, command2);

						continue;
					}
					catch (Throwable t) {
						ViewerUtil.showErrorMessage(contentPane2, t.getMessage());
						BarcodeException.printStackTrace_Debug(t);
						continue;
					}
				}

				case 2133: {

					// skip when an identical request is still queued
					boolean pending = false;
					// Same skip rule as 1134: message type 30 queues (0, 0) each time, and only
					// the last of several such entries is carried out.
					if (!commandQueue.isEmpty()) {
						for (QueuedCommand other : (Queue<QueuedCommand>) commandQueue) {
							if (other.id == 2133 && ((command != null ? command.equals(other.command) : other.command == null)
									&& (command2 != null ? command2.equals(other.args) : other.args == null))) {
								pending = true;
								break;
							}
						}
						if (pending) {
							continue;
						}
					}
					beginPageUpdate(command, command2);
					continue;
				}

				case 10024: {
					executeCommand((String) command);
					continue;
				}

				case 10025: {

					String[] disabled = (String[]) command2;
					dispatchQuery((String) command, disabled[0], disabled[1]);
					continue;
				}

				case 10026: {

					try {
						openDocument((String) command, (String) command2);
						continue;
					}
					catch (Throwable t) {
						ViewerUtil.showErrorMessage(contentPane2, t.getMessage());
						BarcodeException.printStackTrace_Debug(t);
						continue;
					}
				}

				case 10027: {

					try {
						String[] disabled = (String[]) command2;
						// command is the page-list position; the five strings are the command
						// word, the two parameter texts and the "true"/"false" flags for
						// lastViewed and merge; the shape index is 0.
						reloadWithForm(((Integer) command).intValue(), disabled[0], disabled[1], disabled[2], OZ.compareIgnoreCase(disabled[3],
								"true") == 0, OZ.compareIgnoreCase(disabled[4], "true") == 0, 0);
						continue;
					}
					catch (Throwable t) {
						ViewerUtil.showErrorMessage(contentPane2, t.getMessage());
						BarcodeException.printStackTrace_Debug(t);
						continue;
					}

				}

				default:
					continue;
				}
		}

	}

	public void openHyperlink(Object urlArg, Object targetArg) {
		String link;
		String target;
		HostContext host;

		link = (String) urlArg;
		target = (String) targetArg;

		host = hostApplet;
		// "_blank" is turned into "_self", and without a host page the link opens through
		// DesktopUtil whatever the target. Failures are logged, not thrown.
		if (target.equals("_blank")) {
			target = "_self";
		}

		if (host == null) {
			target = "_self";
		}

		try {
			if (hostApplet == null) {
				DesktopUtil.openUrlQuoted(link);
			}
			else {
				host.showDocument(link, target);
			}
		}
		catch (Exception j_dbgExc) {
			OZ.SEND_ERROR("Fail to open ErrorLink  [" + link + " , " + target + "]", j_dbgExc);
		}
	}

	public void updateDisplayItems(Object items, Object reportIndex) {

		ObjectList o;
		int rc;
		int template;
		DocumentView report;
		int i;

		// Adds each ValueList entry to the tree for the report whose report index matches; when
		// none matches, the last report of the list is used. Nothing happens in API runs. The tree
		// refreshes before and, in finally, after; the caller's list is emptied at the end.
		if (OZReportAPI.isAPI()) {
			return;
		}


		o = (ObjectList) items;
		template = ((Integer) reportIndex).intValue();
		rc = o.size();

		if (displayState != null) {
			displayState.updateUI();
		}

		report = getCurrentPage();
		if (report.getReportIndex() != template) {

			for (i = 0; i < pageList.getCount(); i++) {
				report = pageList.get(i).getDocumentView();
				if (report.getReportIndex() == template) {
					break;
				}
			}
		}
		try {
			for (i = 0; i < rc; i++) {
				ValueList disabled = (ValueList) o.get(i);
				displayState.addItem(report, disabled.key, disabled.type, disabled.oldValue, disabled.newValue);
			}
		}
		catch (Throwable j_dbgExc) {
			throw new BarcodeException(j_dbgExc);
		}
		finally {
			displayState.updateUI();
		}

		o.clear();
		o = null;

	}

	public void startCloseTask(Object documents, Object documentId) {
		ObjectList a;
		int j;
		boolean g;

		a = (ObjectList) documents;
		j = ((Integer) documentId).intValue();

		g = false;
		// Runs a CloseDocumentTask for the list at most once per id: the registry entry turns true
		// on the first run. The task runs inline in API runs and on its own thread otherwise.
		if (callbackRegistry.containsKey(j)) {
			g = ((Boolean) callbackRegistry.get(j)).booleanValue();
		}

		if (g) {
			return;
		}

		callbackRegistry.put(j, Boolean.valueOf(true));

		BackgroundTask task = new CloseDocumentTask(this, a);

		if (OZReportAPI.isAPI()) {
			task.runNow();
		}
		else {
			task.start();
		}
	}



	public void displayReport(Object documentId, Object flag) {
		int id;
		int i;
		DocumentView page;
		boolean c3;

		// Finds the report by document id and shows it; the flag becomes displayPage's updateOnly.
		if (pageList == null) {
			return;
		}
		id = ((Integer) documentId).intValue();

		page = null;
		for (i = 0; i < pageList.getCount(); i++) {

			page = pageList.get(i).getDocumentView();

			if (page.getDocumentId() == id) {
				break;
			}
			else {
				page = null;
			}
		}

		if (page != null) {
			c3 = ((Boolean) flag).booleanValue();
			displayPage(page, c3);

		}
	}

	oz.viewer.layout.SequenceCounter sequence;

	public oz.viewer.dialogs.PopupPanel x;

	public boolean autoFit;

	private StringMap dataSetCache = new StringMap();

	public StringMap displayPrefs = new StringMap();

	public Object lock = new String("");

	public void onPageLoaded(Object o1, Object o2)
	{
		// Finishes a page load for the report with the given saved index: binds pages and
		// notifies, shows a pending page, applies auto-save offsets and repaints. Finding the
		// renderer can block the caller for up to 1.5 s, five tries 300 ms apart.
		if( pageList==null ) return;
		
		int pageIndex = (int)((Integer)o1);
		boolean flag = (boolean)((Boolean)o2);
		oz.viewer.layout.PageManager manager = null;
		
		// 해당 페이지의 렌더러를 찾을 때까지 최대 5회 재시도한다
		for( int ti=0; ti < 5; ti++)
		{
			for(int pos=0; pos < pageList.getCount(); pos++)
			{
				DocumentView ownerPage = pageList.get(pos).getModel();
				if (ownerPage.getSavedIndex()==pageIndex)
				{
					manager = ownerPage.getRenderer();
					break;
				}
			}
			
			if( manager != null ) break;
			
			try {Thread.sleep(300);}catch(InterruptedException e2) { }
		}
		
		boolean validate = this.actionHandler.state.counter.isEnabled();
		// The condition reduces to design mode without the counter: then saved pages are flushed.
		// Otherwise the status texts reset (types 30 and 27) and one page-bind command goes out
		// with the current report's total page count.
		if( this.isDesignMode() == true && !(validate && this.isDesignMode()))
		{
			if( manager != null )
			{				
				manager.flushSavedPages();
			}
		}
		else
		{
			if( manager != null )
			{	
				this.postMessageFor( 30, "false", manager.document);
				this.postMessageFor( 27, "", manager.document);
				this.bindPages( manager.document, true, -1, -1);
				
				manager.finishLoading();				
			}		
			else
			{
				this.postMessage( 30, "false" );
				this.postMessage( 27, "");			
			}
		}
		
		if( validate==true )
		{
			// The pending index is applied once and then reset to "-1".
			int pendingPageIndex = this.settings2.getDirectories().getPendingIndex();
			if( pendingPageIndex > -1 )
			{
				if( this.findPage(pendingPageIndex)!= null )
				{
					this.showPageAt( pendingPageIndex );
				}
				
				this.settings2.getDirectories().setPendingIndex( "-1" );
			}
		}
		
		if( this.formPanel != null )
		{
			StopDialog dialogPanel = this.formPanel;
			if( dialogPanel != null ) 
			{ 
				// A false flag hides the stop dialog; true leaves it open.
				if( !flag ) dialogPanel.setVisible( false );
			}
		}		
			
		this.clearEnabled = false;
		
		DocumentView ownerPage = (manager == null) ? 	null : manager.document;
		if(ownerPage != null)
		{
			if(  ownerPage.getLayer() != null )
			{
				// 작업 중인 개체가 있으면 페이지 보기를 닫는다
				int itemCount = ownerPage.getLayer().children.size();
				// A busy shape closes the report's view and ends the method before auto-save and
				// the notifications below.
				for( int eachIndex=0; eachIndex < itemCount; eachIndex +=1 )
				{
					ShapeDocument ownLayer = (ShapeDocument)ownerPage.getLayer().children.at( eachIndex);
					if( ownLayer.busy )
					{
						this.closePageView( ownerPage );						
						return;
					}
				}
			}
		}
		
		if(ownerPage != null)		
		{
			if( ownerPage.getLayer() != null ) 				ownerPage.getLayer().flushPendingChildren();			
			if( ownerPage.peekPendingResult().getDirectories().isAutoSave() == true )
			{
				if( !ownerPage.getLayer().hasModalChild() )
				{
					if( ownerPage.getLayer().isSingleLayer() || ownerPage.changed )
					{
						// The root view's top-left corner is read before and after
						// applyDocumentSettings, and every page's items shift by the difference: a
						// root moved from left 10 to 25 moves items by 15.
						int offsetX = 0, offsetY = 0;
						oz.client.Rect rect2 = new oz.client.Rect();
						
						//좌표이동후 이동치를 계산한다
						oz.viewer.layout.PageItem s1 = ownerPage.getLayer().getRootView();
						rect2.left = s1.getBounds().left;
						rect2.top = s1.getBounds().top;
	
						ownerPage.applyDocumentSettings( 
								ownerPage.getLayer(), ownerPage.peekPendingResult().getDirectories().isAutoSave() );
						
						oz.client.Rect rect3 = new oz.client.Rect();					
						rect3.left = s1.getBounds().left;
						rect3.top =  s1.getBounds().top;
						offsetX = (int) (rect3.left - rect2.left);
						offsetY = (int) (rect3.top - rect2.top);
	
						if( rect3.left != rect2.left || rect3.top != rect2.top )
						{
							oz.viewer.layout.PageModel pageModel2 = ownerPage.getPageView(true);
							if( pageModel2.isLocked() ) pageModel2 = pageModel2.withOffset(ownerPage.getReportIndex());
							
							int pd = pageModel2.getPageCount();							
							if( pageModel2.hasPages() )
							{
								for(int i3=0; i3 < pd; i3++)
								{
									ObjectList tc = pageModel2.getPageAt( i3 );
									if(tc != null )
									{
										int fTableCount = pageModel2.getRowSize( i3 ); 
										
										for( int eachIndex=0; eachIndex < fTableCount; eachIndex++ )
										{
											ReportPage fTable = (ReportPage)tc.at(eachIndex); 
										
											fTable.offsetItems( offsetX, offsetY);
										}								
									}
								}
							}
						}				
	
						ownerPage.refreshView();
						if( ownerPage.getSession() != null ){
							ownerPage.getSession().requestRepaint();
						}
					}
				}
			}
		}

		if( this.notifyListener != null )
		{
			Properties p = new Properties();				
			p.put("OZ_BIND", "END");
			this.notifyListener.Notify( p );
		}

		if( this.exportSettings != null )
		{
			if( this.settings2.getDirectories().isFormPending() )
			{
				exportSettings.refresh();
			}
		}		
	
		if(validate==true && this.isAnyMode())
		{
			DocumentView view2 = this.getReport(0);
			if( view2.getSession() != null )
				view2.getSession().repaintWhen(false);
		}
	}
	
	public void beginPageUpdate(Object o1, Object o2 )
	{
		// The render work runs on its own task, so this returns before the page is updated.
		// The zoom and status updates post (0, 0): the current page, not forced.
		DocumentView page = o1 instanceof DocumentView ? (DocumentView)o1 : getCurrentPage();
		if (page == null) return;
		PageRenderTask receiver = new PageRenderTask( this,
					 page, o2 instanceof Boolean && (Boolean)o2);
		
		receiver.start();
	}

	public int prepareReport(DocumentView targetPage)
	{
		// Loads server data for a report with a connect string and tells openDocument how to go
		// on: -1 stops (report closed, or nothing current), 1 means the download loaded and the
		// report has no data source, 0 continues. A download result of 2 marks the viewer
		// interactive. Without a connect string, a form path outside server mode starts the user
		// RPC instead.
		int result = 0;
		if( !OZ.isNullOrEmptyText( targetPage.peekPendingResult().getOptions().getConnectString() ) )
		{
			int e1 = this.fetchReportData( targetPage );
			
			if( e1==2 )
			{
				this.interactive = true;
				
				if( this.pendingPage == null && this.activePage==null )
				  return -1;
			}
			else
			{	
				if( 0== e1 )
				{
					if( OZ.isNullOrEmptyText( targetPage.peekPendingResult().getReportSettings("").getDataSource() ) )
					{
						closePage( targetPage );
						return -1;						
					}
				}
				else if( e1==-1 )
				{
					closePage( targetPage );
					return -1;
				}
				
				if( this.pendingPage == null && this.activePage==null )
				  return -1;	

				if( OZ.isNullOrEmptyText( targetPage.peekPendingResult().getReportSettings("").getDataSource() ) )
				  result = 1;
			}
		}
		else if( targetPage.peekPendingResult().getForm().getFormPath().length() != 0 && !SessionState.current().serverMode
				|| targetPage.peekPendingResult().getOptions().getConnectString().length() != 0 && SessionState.current().serverMode )
		{
			this.startReport( targetPage );
		}
		
		return result;
	}	

	public DocumentView getCurrentPage()
	{
		if( pendingPage != null ) return pendingPage;
		return activePage;
	}
		
	/**
	 * The page view at the given position of the page list, or null when there is no such page.
	 */
	public PageView findPage(int index)
	{
		if (pageList == null || index < 0 || index >= pageList.getCount())
			return null;
		return pageList.get(index);
	}

	public DocumentView getActivePage()
	{
		return activePage;
	}

	public DocumentView getActiveDocument() { return activePage; }

	/** 2D-barcode print data is collected even when the report names no barcode command (PrintController) */
	public boolean force2DBarcode;

	/**
	 * printing is allowed for the current document, or for every open one when all is set; as in
	 * reportPermissionError, isPrintAllowed marks a report kept to export (the export bit of
	 * viewer.mode, which a restricted session always reports), which may not print
	 */
	public boolean checkPrintPermission(boolean all, int copies, int ownerId) {
		// The all case reads pageArray, not the page list, and gives true when it is empty.
		if (!all) {
			DocumentView view = getCurrentPage();
			return view == null || !view.peekPendingResult().getViewerOptions().isPrintAllowed();
		}
		for (int i = 0; i < getReportTable().count(); i++) {
			DocumentView view = (DocumentView) getReportTable().get(i);
			if (view != null && view.peekPendingResult().getViewerOptions().isPrintAllowed())
				return false;
		}
		return true;
	}

	public DocumentView getCurrentReport() { return getCurrentPage(); }

	public PageView getCurrentPanel() { return getCurrentView(); }

	public PageView getCurrentView()
	{
		// Uses activePage, not the pending page; design and snapshot modes return the page list's
		// current view, other modes the active report's own view.
		if ( activePage==null) return null;
		
		if( this.isAnyMode() )
		{
			if( this.getActiveView() != null )
				return this.getActiveView();
			else
				return null;
		}
		else
			return activePage.getSession();		
	}

	public void attachSettings ( ViewerContext info, int sessionFlags )
	{
		// settings2 is read by buildLayout and attachSession, so this must run before both. The
		// export library path joins the resource search path.
		this.settings2 = info;				
		ResourceLoader.addPath( this.settings2.getExportOptions().getLibraryPath());
		
		if( this.settings2.getOptions().isUseLock() )
			appHelper.setLogged( true );
	}		
	
	/** How the viewer is hosted (AppConfig.mode: 1 applet, 2 no window of its own, 3 application). */
	public void setAppConfig(AppConfig appConfig) { this.appConfig = appConfig; }

	public AppConfig getAppConfig() { return appConfig; }

	public oz.viewer.resource.ErrorMessages getPageLayout()
	{
			return this.documentLoader;
	}

	public oz.viewer.resource.ErrorMessages getMessages() { return this.documentLoader; }

	public oz.viewer.resource.ErrorMessages getResources() { return this.documentLoader; }
	
	protected void handleEvent(int eventId, Object arg1, Object arg2)				
	{
		// 16 hides the frame and drops both frame references; 1129 logs the page count; 1131
		// updates tree items; 2450 lets the applet release its frame and then drops the applet.
		switch (eventId)
		{
		case 16:
			OZReportFrame.setClosing(true);
			
			if( this.frame != null )
			{
				frame.setVisible( false );
				frame = null;
				window = null;
			}
			break;
		
		case 1129:
			this.copyPageNumber();
			break;
		
		case 1131:
			{
				this.updateDisplayItems( arg1, arg2 );
			}
			break;

		case 2450:
			if( applet != null )
			{
				((OZReportApplet)applet).OnOZFrameDestory( (Integer)arg1, (IntRef)arg2 );
				applet = null;
			}
			break;
		
		default:
			break; 
		}		
	}

	public void dispatchEvent(int eventId, Object arg1, Object arg2) { this.handleEvent(eventId, arg1, arg2); }

	public void postMessage( int type, String message )
	{
		this.postMessageFor( type, message, null);
	}	
	
	public void postMessageFor( int type, String message, Object filter)
	{		
		Object htmlDoc = null;
		int debugLevel = 1;
		// filter must be a DocumentView or null. Types 12, 22, 13, 23, 15, 25, 14, 24 and 16 set
		// progress steps 1 to 9 in that order with their texts, ignored without a progress dialog.
		// Types 27 to 30 write the status panel and are skipped while commands are queued or in
		// API runs.
		DocumentView docView = (DocumentView)filter;		
		
		if( docView != null)
		{
			ViewerContext settingContext = docView.peekPendingResult();
			if( settingContext != null )
			{
				debugLevel = settingContext.getLogOptions().level;
			}
		}
		
		ProgressDialog progressBar = this.headerBar;		
		switch (type)
		{
		case 22:
			if( progressBar == null )
			  break;	
			progressBar.setMessage( 1, oz.viewer.resource.Messages.getMessage("61002") );
			progressBar.setProgress( 2 );
			break;
			
		case 23:
			if( progressBar == null )
			  break;	
			progressBar.setMessage( 1, oz.viewer.resource.Messages.getMessage("61009") );
			progressBar.setProgress( 4 );
			break;

		case 13:
			if( progressBar == null )
			  break;	
			progressBar.setMessage( 1, oz.viewer.resource.Messages.getMessage("61006") );
			progressBar.setProgress( 3 );
			break;
		
		case 24:
			if( progressBar == null )
			  break;	
			progressBar.setMessage( 1, oz.viewer.resource.Messages.getMessage("61010") );
			progressBar.setProgress( 8 );
			break;
			
		case 15:
			if( progressBar == null )
			  break;	
			progressBar.setMessage( 1, oz.viewer.resource.Messages.getMessage("61005") );
			progressBar.setProgress( 5 );
			break;
		
		case 25:
			if( progressBar == null )
			  break;	
			progressBar.setMessage( 1, oz.viewer.resource.Messages.getMessage("61113") );
			progressBar.setProgress( 6 );
			break;
			
		case 14:
			if( progressBar == null )
			  break;	
			progressBar.setMessage( 1, oz.viewer.resource.Messages.getMessage("61007") );
			progressBar.setProgress( 7 );
			break;			
			
		case 16:
			if( progressBar == null )
			  break;	
			progressBar.setMessage( 1, oz.viewer.resource.Messages.getMessage("61008") );
			progressBar.setProgress( 9 );
			break;
			
		case 12:
			if( progressBar == null )
			  break;	
			progressBar.setMessage( 1, oz.viewer.resource.Messages.getMessage("61013") );
			progressBar.setProgress( 1 );
			break;		
			
		// ------------------------------------------------ 
		case 27:
		{
			// Label 0 gets the default status text when the message is empty, and only while the
			// panel is visible.
			if ( message.length()==0 ) message = oz.viewer.resource.Messages.getMessage("61033");
			if( this.hasPendingActions() ) break;
			
			if( this.mainPanel.isVisible() )
				this.mainPanel.setLabelTextAt( 0, message );
		}
		break;
		
		// ------------------------------------------------ 
		case 28:
		{
			if( this.hasPendingActions() ) break;
			
			this.mainPanel.setLabelTextAt( 1, message );
		}	
		break;
		
		// ------------------------------------------------ 
		case 29:
		{
			if( this.hasPendingActions() ) break;
			
			DocumentView pageItem = getCurrentPage();
			if( pageItem==null ) break;
			
			// With the applied flag outside design mode the page field counts across reports:
			// visible reports before the current one add their page counts. Example: reports of 3
			// and 5 pages, the second current at index 1, go to page 3 + 1 + 1 = 5.
			if( this.isDesignMode()==false && pageItem.peekPendingResult().getGlobalOptions().isAppliedFlag() )
			{
				// 앞선 리포트들의 페이지 수를 더해 전체 페이지 번호를 구한다
				int totalCount=0;	
				int m1 = this.pageList.getCount();			
				int currentPage = 0;												
				for( int pdd=0; pdd < m1; pdd++	 )
				{
					DocumentView page = this.pageList.get(pdd).getModel();
					if( page==pageItem )
						currentPage = totalCount;					

					if( !page.isHidden() ) totalCount+= page.getRenderer().getPageState(true).getPageCount();
				}

				if( message.length()!=0 )
					String.format("%d / %d", Integer.valueOf(currentPage + pageItem.getRenderer().getPageState(true).getIndex() + 1), Integer.valueOf(totalCount) );
				
				this.mainPanel.setLabelTextAt( 2, message );											
				oz.viewer.control.PageNavigator toolbar = pageItem.getToolbar();
				if( toolbar != null )
				{
					oz.viewer.layout.PageModel pageModel = toolbar.getPageModel();
					if( pageModel != null )
					{
						int currentIndex = pageModel.getIndex();					
						this.getToolbar().pageNumberField.goToPage( currentPage + currentIndex + 1 );	
					}
				}
			}
			else
			{
				this.mainPanel.setLabelTextAt( 2, message );	
				oz.viewer.control.PageNavigator toolbar = pageItem.getToolbar();
				if( toolbar != null )
				{
					oz.viewer.layout.PageModel pageModel = toolbar.getPageModel();
					if( pageModel != null )
						this.gridPanel.pageNumberField.goToPage( pageModel.getIndex() +1 );				
				}
			}
			
			break;
		}
		
		// ------------------------------------------------ 
		case 30:
		{
			// A "false" with the counter on prefetches (when no busy dialog exists) and queues
			// command 2133 first; that entry makes hasPendingActions true, so the running
			// indicator is not updated in that case. In design mode only the visible-mode counter
			// turns the indicator on.
			boolean pending = OZ.compareIgnoreCase(message, "true") == 0;
			
			if(!pending)
			  if( this.actionHandler.state.counter.isEnabled() )
			  {
				if( this.busyDialog==null ) this.prefetchPage( docView );
				this.enqueueCommand( 2133, Integer.valueOf(0), Integer.valueOf(0) );	
			  }
			
			if( this.hasPendingActions() ) break;			
			if( this.mainPanel.isVisible() )
			{					
				if( pending && this.isDesignMode() )
				{
					if( this.actionHandler.state.counter.isVisibleMode() )
						this.mainPanel.setRunning( true );
				}
				else
					this.mainPanel.setRunning( pending );	
			}
			break;
		}
		
		default:
			break; 
		}		
	}
	
	public void prefetchPage( DocumentView documentViewClass )
	{
		// With a cache page count above 1 it waits 200 ms, fetches page cachedPageCount once the
		// current count has reached it, and puts the one-based current index into the page field
		// for the current report. Example: a count of "3" and a current count of 5 fetch page 3. A
		// set autoFit is consumed instead of updating the field. A null report, no active page or
		// autoScroll end it early.
		if( documentViewClass==null ) return;		
		if( this.activePage == null ) return;		
		if( this.autoScroll ) return;
		
		int cachedPageCount = OZ.parseIntLenient(documentViewClass.peekPendingResult().getDirectories().getCachePageCount());
		if( cachedPageCount > 1 )
		{
			try { Thread.sleep(200); } catch(Exception ex){;}
		}
		
		oz.viewer.control.PageNavigator tableView = documentViewClass.getToolbar();
	
		if( cachedPageCount > 1 )
		{
			if(  this.getCurrentIndex(true) >= cachedPageCount  )
			{
				tableView.getPageByIndex(cachedPageCount, true, true, false );

				if( (this.gridPanel.pageNumberFlags & 1) !=0 )
				{
					if ( documentViewClass == this.getCurrentPage() )
					{
						int pageIndex = this.getPageCount( false );
						this.gridPanel.pageNumberField.setText( String.valueOf(pageIndex+1) );
					}
				}
			}
			else
			{				
				if( this.autoFit==false )
				{
					if ( documentViewClass == this.getCurrentPage() )
					{
						int pageIndex = this.getPageCount( false );
						this.gridPanel.pageNumberField.setText( String.valueOf(pageIndex+1) );					
					}
				}
				else
					this.autoFit = false;
			}
		}
	}
	
	public void reportError( String message )
	{
		AppLog.logError( message );
	}
	
	///
	/// Properties----------------------------------------------------------
	///	
	public ViewerContext getSettings()
	{
			return this.settings2;
	}

	public ClientAction getScrollHandler()
	{
			return this.pageHistory;
	}

	public void setScrollPosition( int pos )
	{
		// Removes the pageHistory entry with this id; nothing after disposeViewer.
		if( pageHistory != null )
			pageHistory.removeById( pos );
	}
	
	public void refreshCurrentPage()
	{
		// Needs a current report; a locked report keeps the pending page.
		DocumentView page = getCurrentPage();

		if ( page.isLocked2() ) return;		
		
		this.clearPending();
	}

	public void sendPageEvent( DocumentView pageItem, String message, ObjectList yr)
	{		
		// Sends a metrics event when metrics are available. yr[0] picks it: 1 RequestForm, 2
		// MakeTemplate, 3 RequestData, 4 Binding. yr[1] sets state: 1 false, 2 true, other values
		// leave it out. Binding goes out at once for 1 and is queued as command 1127 for 2, so
		// ["4", "2"] queues Binding with state true.
		if( !pageItem.peekPendingResult().getDirectories().isAvailableMetrics() ) return;
		
		JsonObjectBuilder form = new JsonObjectBuilder();
		form.put( "reportname", pageItem.peekPendingResult().getReportName() );
		form.put( "reportindex", Integer.valueOf(pageItem.getReportIndex()) );
		
		if( 1 == OZ.parseIntOrDefault((String)yr.get(1)) )
			form.putValue( "state", Boolean.valueOf(false), true	);	
		else if( 2 == OZ.parseIntOrDefault((String)yr.get(1)) )
			form.putValue( "state", Boolean.valueOf(true), true	);			
		
		if( OZ.parseIntOrDefault((String)yr.get(0)) == 1 )
			this.sendCommand( "RequestForm", form.toJson() );
		
		if( OZ.parseIntOrDefault((String)yr.get(0)) == 3 )						
			this.sendCommand( "RequestData", form.toJson() );	
		
		if( OZ.parseIntOrDefault((String)yr.get(0)) == 2 )
			this.sendCommand( "MakeTemplate", form.toJson() );
	
		if( OZ.parseIntOrDefault((String)yr.get(0)) == 4 )
		{
			if( 1 == OZ.parseIntOrDefault((String)yr.get(1)) )
				this.sendCommand( "Binding", form.toJson() );	
			else if( 2 == OZ.parseIntOrDefault((String)yr.get(1)) )
				this.sendCommandWithFlag( "Binding", form.toJson(), true );				
		}
	}
	
	public void insertPageAt( int insertIndex )
	{
		this.shiftPageNumbers( insertIndex, true );				
	}
	
	public void shiftPageNumbers( int thresholdIndex, boolean incrementMode )
	{
		// Every report whose report index is at or above the threshold gets saved index report
		// index plus or minus one. Example: threshold 2 with increment turns 2 and 3 into 3 and 4,
		// freeing 2. Reads getReportIndex and writes setSavedIndex.
		for( int pdd=0; pdd < pageList.getCount()	; pdd++ )
		{
			DocumentView page = pageList.get( pdd ).getModel();
			int savedPageIndex = page.getReportIndex();
			
			if( savedPageIndex < thresholdIndex )
				continue;
			
			if( incrementMode )
			{
				page.setSavedIndex( savedPageIndex + 1 );
			}
			else
			{
				page.setSavedIndex( savedPageIndex - 1 );
			}
		}
	}
	
	public oz.viewer.console.TreeView getTocView()
	{
		return this.displayState;
	}

	public void selectTocNode( int tocIndex )
	{
		// cachedFlag is true only while the tree selects, which keeps selectReport from moving the
		// previous report's navigator.
		this.cachedFlag = true;
		getTocView().selectByIndex( tocIndex );
		this.cachedFlag = false;
	}	
	
	public oz.viewer.console.Exporter getExporter() { return this.exportSettings; }
	
	public void exportPage( int pageIndex )
	{
		this.getExporter().export( pageIndex );	
	}
	
	public oz.viewer.console.PageToolbar getToolbar()
	{
		return this.gridPanel;
	}

	public oz.viewer.console.PenToolbar getScroller()
	{
		return this.resetPending;
	}

	public oz.viewer.layout.PageModel getSelectedRange()
	{
		return this.cacheMonitor;
	}

	public void setSelectedRange( oz.viewer.layout.PageModel br )
	{
		this.cacheMonitor = br;
	}

	public void repaintPage( DocumentView docView )
	{
		this.getToolbar().repaint();		
	}

	public void closePage( DocumentView docView)
	{		
		// Closes the document when given, then clears highlight, activePage and pendingPage and
		// disposes the busy dialog.
		if( docView != null )
		{
			docView.close();
			docView = null;
		}		
		
		this.highlight = null;
		this.activePage = null;
		this.pendingPage = null;		
		if( this.busyDialog != null )
		{
			busyDialog.setVisible( false );
			if( busyDialog.getParent() != null )
				busyDialog.getParent().remove( busyDialog );	
			busyDialog.dispose();	
			busyDialog = null;
		}
	}

    public void copyPageNumber()
    {
        // Writes the current report's page count to ErrorLogger.
        DocumentView temp = this.getCurrentPage();
        if( temp==null ) return;        
        
        oz.viewer.logging.ErrorLogger.log( String.format("%d", Integer.valueOf(temp.getPageView(false).getPageCount()) ));
    }		

    public void gotoPage( String tocName, int pageIndex, int tocLevel, int scrollPosition, int pageOffset )
    {
    	DocumentView pageView3 = null;
    	ReportPage shape = null;
    	
    	// In design or snapshot mode the offset moves past the pages of the reports before this
    	// one.
    	if( this.isAnyMode() )
    		pageOffset = pageOffset + this.cacheMonitor.getCountBefore( pageIndex-1 );    		
    	    
		// pageIndex is the report's index in the tree (its saved index, as selectReport takes it)
		PageView thePanel = this.findPanel(pageIndex);
		if (thePanel==null) return;
    			
		pageView3 = thePanel.getModel();
		highlight = pageView3.getToolbar();
		
		// A different report becomes active, its view current and its page shown; toolbars refresh
		// when its resize flag bit 1 is set.
		if( this.activePage != pageView3 )
		{
			this.activePage = pageView3;
			this.pageList.setCurrent( pageView3.getSession() );
			
			if( (pageView3.peekPendingResult().getToolbarSettings().getResizeFlags() & 1) != 0 )
			{
				this.refreshPageInfo( pageView3 );
				this.context.refreshDocument( pageView3 );
				this.updatePageScale( activePage );	
			}	
			
			this.repaintPanel();
			this.displayPage( pageView3, true );
		}
		Object obj = null;
		
		// An offset equal to the row count plus one takes the current page; any other fetches the
		// page at that offset. The shape is then selected at scrollPosition, the tree node
		// reselected, and a Toc event sent when allowed.
		if( pageView3.getPageView(true).getRowCount()+1 != pageOffset )
	      shape = highlight.getPageByIndex( pageOffset, false, true, false );
		else
		  shape = pageView3.getPageView(true).getPage( pageView3.getPageView(true).getCurrentRow(), pageView3.getPageView(true).getCurrentColumn() );			
		
		this.getKeyHandler().setBusy( true );		
		
		boolean lores = pageView3.peekPendingResult().getDirectories().isZoomLocked();
		
		if( shape != null )
			this.documentState.selectByFormId( shape, this.highlight, scrollPosition, lores);	
		
		/// 좌측 트리항목을 선택한다.
		if( this.displayState.getTree().getSelectionPath() != null )
		{
			TreeNode idNode = (TreeNode)this.displayState.getTree().getSelectionPath().
					getLastPathComponent();
			
			if( idNode != null )
				this.displayState.selectNode( idNode, pageView3.getReportIndex() );
		}		
		
		if( this.isCommentingAllowed() )
		{
			JsonObjectBuilder build = new JsonObjectBuilder();
			
			build.put( "reportname", this.getCurrentPage().peekPendingResult().getReportName() );
			build.put( "tocname", tocName );
			build.put( "toclevel", Integer.valueOf(tocLevel));
			
			this.sendCommand( "Toc", build.toJson() );
		}
    }

    public void selectPage( DocumentView page )
    {
    	this.displayPage( page, false );
    }
    
    public void displayPage( DocumentView pageItem, boolean updateOnly ) 
    {
		this.setCurrentPage( pageItem, updateOnly, false );
    }

    public void setCurrentPage( DocumentView pageItem, boolean updateOnly, boolean postOnly )
    {		
		// Interactive reports are left alone. updateOnly skips the zoom box and activation,
		// postOnly only the activation. With the page-number field shown outside paged mode, the
		// field widens by 6 pixels per digit past 2 when narrower: 12345 pages need 18 pixels.
		// Widening rebuilds the toolbar, so typed text is carried over. The spacer shows " / " and
		// the count.
		if ( this.canInteract(pageItem) ) return;		
		int pageCount = 0;
		
		if( !updateOnly )
		{
			this.updatePageScale( pageItem );			
			if( !postOnly )
				this.setCurrentReport( pageItem );				
		}
		
		if( this.activePage == null ) return;		
		highlight = this.activePage.getToolbar();
		
		if( this.highlight != null && this.toolBar != null )
			this.toolBar.setDocument( this.highlight );
		
		if( this.gridPanel.showNavFirst && !this.gridPanel.pagedMode )
		{
			pageCount = this.getPageCount(true);
			if( pageCount == -1 ) return;
			
			String tempString = ""+pageCount;
			if( !this.activePage.peekPendingResult().getToolbarSettings().isFixedWidth() )
			{
				int pixelLimit = 2;
				int digitCount = tempString.length();			
				
				if( digitCount > pixelLimit )
				{
					int currentWidth = this.activePage.peekPendingResult().getToolbarSettings().getPageFieldWidth();
					int pixelLength = 6 * (digitCount - pixelLimit );
					
					// 페이지 번호 자릿수에 맞춰 입력란 너비를 넓힌다
					if( currentWidth < pixelLength )
					{
						currentWidth = pixelLength;
						this.activePage.peekPendingResult().getToolbarSettings().setPageFieldWidth( currentWidth );
						String message = "";
						
						// Preserve the current input
						if( this.gridPanel.pageNumberField != null && digitCount > pixelLimit )
							message = this.gridPanel.pageNumberField.getText();
						this.refreshPageInfo( pageItem );
						this.context.refreshDocument( pageItem );						
						// Restore it
						if( this.gridPanel.pageNumberField != null )
							this.gridPanel.pageNumberField.setText( message );
					}
				}
			}		
	
			if( this.gridPanel.spacerLabel != null )
			{
				String message = String.format( " / %d", ((Object)pageCount));
				this.gridPanel.spacerLabel.setText( message );
			}		
		}		
    }
	
    public void updatePageScale( DocumentView pageItem )
    {
    	// Puts the zoom of the active view's context, or else of the page, into the zoom box,
    	// rounded to an int; zoom-disabled reports and export or print forms are left alone.
    	if( !pageItem.peekPendingResult().getOptions().isZoomDisabled() && 
    		!pageItem.peekPendingResult().getForm().isExportMode() && 
    		!pageItem.peekPendingResult().getForm().isPrintMode() )
    	{
    		int newZoom = 0;
    		if( this.getActiveView() != null &&
    			this.getActiveView().getModel() != null &&
    			this.getActiveView().getModel().getContext() != null )
    		  newZoom = (int)OZ.roundToLong( this.getActiveView().getModel().getContext().getDirectories().getZoom());
    		else
    		  newZoom = (int)OZ.roundToLong( pageItem.peekPendingResult().getDirectories().getZoom() );
    		
    		if ( this.gridPanel.zoomCombo != null )
    			this.gridPanel.zoomCombo.select( newZoom );
    	}
    } 
	
    public int getCurrentIndex( boolean absolute )
    {
    	// Both this and getPageCount return -1 without a current report, navigator or page model.
    	// This gives the model's page count (absolute) or row count; getPageCount gives the total
    	// count (absolute) or the current index, and the navigation methods use
    	// getPageCount(false) as the current index and getPageCount(true) as the total.
    	DocumentView page = getCurrentPage();
    	if ( page==null ) return -1;
    	
    	oz.viewer.control.PageNavigator panel = page.getToolbar();
    	if ( panel==null ) return -1;
    	
    	oz.viewer.layout.PageModel range = panel.getPageModel();
    	if ( range==null ) return -1;
    	
    	if( absolute )
    		return range.getPageCount();
    	else
    		return range.getRowCount();
    }
    
    public int getPageCount( boolean absolute )
    {
    	DocumentView page = getCurrentPage();
    	if ( page==null ) return -1;
    	
    	oz.viewer.control.PageNavigator panel = page.getToolbar();
    	if ( panel==null ) return -1;
    	
    	oz.viewer.layout.PageModel range = panel.getPageModel();
    	if ( range==null ) return -1;
    	
    	if( absolute )
    		return range.getTotalCount();
    	else
    		return range.getIndex();
    }
    
    public void setSelectionRange( int startId, int endId )
    {
    	cacheMonitor.setRange( startId, endId );
    }
	
    public boolean isReady()
    {
    	// Returns the flag setTransitioning sets.
    	return this.dirty2;
    }    
	private PageModel layoutModel;

	public PageModel getLayoutModel() { return layoutModel; }
	public ObjectList recordList = new ObjectList(ObjectList.class);
	public Image image;
	private Hashtable propertyTable;
	private String currentName;
	private Hashtable extraTable;
	private ObjectList pendingList;
	private static ErrorMessages sharedStandardCache;
	private static ResourceIndex drawListener;
	private static ResourceCatalog sharedApiCache;
	
	public boolean validatePage(DocumentView page, boolean force){
		// Checks two-sided printing while isReady is false; other reports pass. Without a pending
		// render the progress dialog is disposed and a stop dialog is shown and closed again. A
		// page that is not dirty fails: message box (when printing is possible), remote error
		// report, log entry, OZ_END ERROR, a queued command 30 and setPageState follow, and false
		// is returned. force then shows the page and updates the side panel.
		if (page.peekPendingResult().getViewerOptions().isPrintTwoSided() && !isReady()){
			if (!page.getRenderer().isPendingRender()){
				if (headerBar != null){
					headerBar.setVisible(false);
					if (headerBar.getParent() != null)
						headerBar.getParent().remove(headerBar);
					headerBar.dispose();
					headerBar = null;
				}
				formPanel = new StopDialog(context, Messages.getMessage("61035"));
				formPanel.setProgressHandle(page);
				formPanel.setVisible(true);
				if (formPanel != null){
					formPanel.setVisible(false);
					formPanel = null;
				}
			}
			if (!page.isPageDirty(true)){
				
				String message = getPageLayout().getMessage(1020070001, "60013");
				if (page.peekPendingResult().getViewerOptions().canPrint()){
					String title = Messages.getMessage("60012");
					javax.swing.JOptionPane.showMessageDialog(headerBar, message, title, 1);
				}
				ErrorReporter.sendRemoteError(OZ.toStringOf(Integer.valueOf(1020070001)), message, "", page.peekPendingResult().getReportName(), page.peekPendingResult().getViewerOptions().isInteractive());
				OZ.SEND_ERROR(message);
				if (notifyListener != null){
					Properties eventData = new Properties();
					eventData.put("OZ_END", "ERROR");
					notifyListener.Notify(eventData);
				}
				enqueueCommand(30, "false", page);
				setPageState(page, force);
				getCurrentPage();
				return false;
			}
			if (force){
				if (page != null){
					selectPage(page);
					if (getSidePanel() != null)
						getSidePanel().update();
				}
			}
		}
		return true;
	}
	
	public void setInteractive(boolean interactive2){
		// Resets the searcher and the search dialog's cursor.
		if (documentState != null)
			documentState.reset();
		if (bookmarkPanel != null)
			bookmarkPanel.searchHistory.reset();
	}
	
	public void componentHidden(ComponentEvent componentevent){
		// The content panel is registered as listener in buildLayout, so hiding it reloads the
		// current report's data.
		refreshCurrent(true);
	}
	
	public void setQueuedPage(DocumentView page)
	{
		// setQueuedPage sets activePage, while setActivePage below sets pendingPage, the one
		// getCurrentPage prefers.
		activePage = page;
	}

	public void setActivePage(DocumentView page)
	{
		pendingPage = page;
	}
	
	public String getInfoText(){
		if (exportController == null)
			return "";
		return exportController.outputPath;
	}

	public ExportController getExportController(boolean showDocErrors)
	{
		// Built once, for the current report, on the first call; later calls return it whatever
		// showDocErrors is. With showDocErrors the flag is the layout mode 3 test, otherwise true.
		if (exportController == null && getCurrentPage() != null){
			exportController = new ExportController(showDocErrors ? getCurrentPage().peekPendingResult().getLayoutSettings().getMode() == 3 : true, this);
		}
		return exportController;
	}

	public void componentMoved(ComponentEvent componentevent){}
	public void componentResized(ComponentEvent componentevent){}
	public void componentShown(ComponentEvent componentevent){}

	private static boolean apiCacheLoaded = false;
	public static boolean exitOnFinish;
	public Image iconImage;

	static
	{
		// Shared tables for API runs, built once when the class loads and loaded by attachSession
		// on first use. exitOnFinish starts true, so endSession ends the JVM unless a caller
		// clears it.
		IntList bcList = new IntList();
		bcList.add(1);
		bcList.add(6);
		sharedStandardCache = new ErrorMessages(bcList);
		
		bcList.clear();
		drawListener = new ResourceIndex();
		sharedApiCache = new ResourceCatalog();
		exitOnFinish = true;
	}
	
	public void attachSession(SessionDirectories session2){
		// Attaches the session and loads the message and resource tables in the run language;
		// settings2 must be attached first. API runs share the static tables, others load their
		// own.
		appContext = session2;
		appContext.setHost(this);
		if (OZReportAPI.isAPI()){
			// the shared caches are loaded only once per process
			synchronized("ozserver") {
				// String literals are interned, so every synchronized("ozserver") block in the JVM
				// shares this monitor.
				if (apiCacheLoaded == false){
					apiCacheLoaded = true;
					sharedApiCache.load(session2.getCachePath(""), settings2.getRunOptions().getLanguage());
					sharedStandardCache.load(session2.getCachePath(""), settings2.getRunOptions().getLanguage());
					drawListener.load(settings2.getViewerOptions().getFallbackCacheName(), settings2.getRunOptions().getLanguage());
				}
			}
			apiCache = sharedApiCache;
			documentLoader = sharedStandardCache;
			cacheNotifier = drawListener;
		}
		else{
			initStandardCaches();
			initApiCache();
		}
	}
	
	private void initApiCache(){
		apiCache.load(appContext.getCachePath(""), settings2.getRunOptions().getLanguage());
	}
	
	private void initStandardCaches(){
		documentLoader.load(appContext.getCachePath(""), settings2.getRunOptions().getLanguage());
		// An empty run cache name falls back to the viewer options' fallback cache name.
		String cacheKey = settings2.getRunOptions().getCacheName();
		if (OZ.isNullOrEmptyText(cacheKey))
			cacheKey = settings2.getViewerOptions().getFallbackCacheName();
		cacheNotifier.load(cacheKey, settings2.getRunOptions().getLanguage());
	}

	public void openPage(ViewerContext viewerContext, boolean isLastPage) throws IOException
	{
		loadPageInternal(viewerContext, false, isLastPage);
	}

	public void loadPageInternal(ViewerContext sessionState, boolean reentrant, boolean archiveMode) throws IOException
	{
		// Lazy-load contexts are skipped unless an export mode is set or the call is reentrant,
		// and "oz_blank" reports are skipped. Reentrant calls copy the active page through
		// buildDocument's static path and dispose the document at the end.
		if (SessionState.current().exportMode == 0 && sessionState.getViewerOptions().isLazyLoad() && !reentrant){
			return;
		}

		if (OZ.compareIgnoreCase(sessionState.getSource("").getReportName(), "oz_blank") == 0){
			return;
		}
		
		DocumentView newPage = buildDocument(sessionState, reentrant);
		
		if (!OZ.isNullOrEmptyText(sessionState.getServerSource().getReportName())){
			// Server reports: 2 marks the viewer interactive; 0 without a data name or -1 closes
			// the page; when the download loaded the document (1) or there is no data name, the
			// method ends here.
			int i = fetchReportData(newPage);
			if (i == 2){
				interactive = true;
				if (pendingPage == null && activePage == null)
					return;
			}
			else{
				if (0 == i && OZ.isNullOrEmptyText(newPage.peekPendingResult().getSource("").getDataName()))
				{
					closePage(newPage);
					return;
				}
				if (i == -1){
					closePage(newPage);
					return;
				}
				if (pendingPage == null && activePage == null)
					return;
				if (i == 1 || OZ.isNullOrEmptyText(sessionState.getSource("").getDataName()))
					return;
			}
		}
		else if (newPage.peekPendingResult().getLayoutSettings().getFormName().length() != 0 && !SessionState.current().serverMode || newPage.peekPendingResult().getServerSource().getReportName().length() != 0 && SessionState.current().serverMode)
			startReport(newPage);

		ObjectList files = new ObjectList(String.class);
		
		// When the first source value starts with OZD or OZP in any case, it becomes the document
		// path and is loaded as a document file.
		if (sessionState.getSource("").copyValuesTo(files)){
			String ozdName = (String)files.get(0);
			if (ozdName.toUpperCase().startsWith("OZD") || ozdName.toUpperCase().startsWith("OZP")){
				sessionState.getSource("").clearValues();
				sessionState.getSource("").setDocumentPath(ozdName);
				loadDocument(newPage);
				return;
			}
		}

		if (sessionState.getSource("").getDocumentPath().length() != 0){
			if (!loadDocument(newPage)){
				DocumentView currentPage = getCurrentPage();
				if (currentPage != null){
					selectPage(currentPage);
				}
				return;
			}
		}
		else{
			// No document path: the session shows the layout title as busy status unless silent,
			// non-reentrant calls get a report id, and the document opens under the progress
			// dialog with archiveMode as the immediate flag.
			if (!settings2.getViewerOptions().isSilent()){
				appContext.setBusy(true);
				appContext.setStatusText(sessionState.getLayoutSettings().getTitle());
			}
			if (!reentrant)
				assignPageSlot(newPage);

			showProgress(newPage, archiveMode, new StringMap());
		}
		if (reentrant && newPage != null){
			if (getLayoutSettings2().getRunOptions().isBatch() && newPage.peekPendingResult().getLayoutSettings().isPooled()){
				PageModel layoutModel_ = getLayoutModel();
				if (layoutModel_ != null)
					layoutModel_.releasePage(newPage.getRenderMode2());
			}
			newPage.dispose();
		}
	}

	public void applyFilters(boolean showDocErrors, String fil)
	{
		// Adds one export filter per comma-separated extension, matched case-insensitively against
		// the format table; an unknown extension adds format 0. Example: "pdf,xls" adds two
		// filters for the current report. Nothing happens without an export controller.
		if (getExportController(showDocErrors) == null)
			return;
		String flist[] = StringSplitter.split(",", fil);
		String ffil = "";
		for (int i = 0; i < flist.length; i++){
			String filItem = flist[i];
			int filType = 0;
			EntryIterator iter = new EntryIterator(ExportOptions.FORMAT_EXTENSIONS);
			while (iter.hasNext()){
				MapEntry mapEntry = iter.next();
				if (OZ.compareIgnoreCase(filItem, (String)ExportOptions.FORMAT_EXTENSIONS.get(mapEntry.getKey())) == 0){
					filType = mapEntry.getKey();
					break;
				}
			}
			getExportController(showDocErrors).setDocument(getCurrentPage());
			getExportController(showDocErrors).addFilter(0, filType);
		}
	}

	public void setTransitioning(boolean irritating){
		// false also disposes the API progress dialog; isReady returns the value.
		dirty2 = irritating;
		if (!irritating && apiProgressDialog != null)
		{
			apiProgressDialog.setVisible(false);
			if (apiProgressDialog.getParent() != null)
				apiProgressDialog.getParent().remove(apiProgressDialog);
			apiProgressDialog.dispose();
			apiProgressDialog = null;
		}
	}

	public ParamSource createPageItem(ViewerSettings localVS, String location, String locationSeparator, String param){
		// Source type 3 reads a parameter file into a ParamMap, type 1 a composite source using
		// the location and its separator; other types give null, and openDocument then keeps its
		// parsed parameters.
		if (localVS.getSourceType() == 3){
			ParamMap oItem = new ParamMap(null, appContext.getCachePath(""));
			oItem.parseText(oz.viewer.resource.ResourceLoader.loadText(localVS.getParamFile(), localVS.getParamEncoding()));
			oItem.setPrefix(param);
			return oItem;
		}
		else if (localVS.getSourceType() == 1){
			CompositeParams gItem = new CompositeParams(appContext.getCachePath(""), location, appContext.getSettings());
			gItem.setPrefix(param);
			gItem.initialize(null, oz.viewer.resource.ResourceLoader.loadText(localVS.getParamFile(), localVS.getParamEncoding()), locationSeparator);
			return gItem;
		}
		return null;
	}

	public void openDocument(String saveState, String filterDef) throws IOException{
		// Opens a new report from parameter text saveState whose entries are split by filterDef.
		// The parsed settings are copied into settings2, so later reads see the new report's
		// options. The name and number flags decide whether the layout model is kept, rebuilt or
		// dropped; after prepareReport and the load, child reports open in the background or at
		// once, and an auto-layout report rebuilds the whole layout.
		SettingsApplier appSettingsLoad = new SettingsApplier();

		ParamMap params = new ParamMap(null, appContext.getCachePath(""));
		params.parseLines(saveState, filterDef);
		ViewerContext sessionState = appSettingsLoad.applySystemInfo(params);

		ParamSource pi;
		// A parameter file source replaces the settings and the text; its output uses "$oz$" as
		// separator from then on.
		if ((pi = createPageItem(sessionState.getViewerOptions(), saveState, filterDef, ""))!= null){
			params = null;
			sessionState = appSettingsLoad.applySystemInfo(pi);
			saveState = pi.getOutput();
			filterDef = "$oz$";
		}

		ViewerContext sessionStateInstance = new ViewerContext();
		sessionState.copyTo(sessionStateInstance);

		if (!OZReportAPI.isAPI() && sessionStateInstance.getRunOptions().getLanguage() != settings2.getRunOptions().getLanguage())
			oz.viewer.resource.ResourceLoader.setLocale(sessionStateInstance.getRunOptions().getLanguage());
		// Switching into a batch run closes every open report and restarts the sequence from 0.
		if (!settings2.getRunOptions().isBatch() && sessionStateInstance.getRunOptions().isBatch()){
			pageStart = 0;
			closeAllPages();
		}
		if (sessionStateInstance.getInformationOptions().isLogToFile())
			AppLog.rotateLogs(appContext.getLogPath(), settings2.getInformationOptions().getMaxLines(), settings2.getInformationOptions().isLogToFile());
		if (getFlagName())
			sessionStateInstance.getRunOptions().setFlagName(getFlagName());
		if (getFlagNumber()){
			sessionStateInstance.getRunOptions().setFlagNumber(getFlagNumber());
			sessionStateInstance.getViewerOptions().setVisibleChildCount(sessionStateInstance.getViewerOptions().getMaxPages());
		}

		// "odi" is forced as export format when the viewer's export mode is 1.
		if (settings2.getRunOptions().getExportMode() == 1)
			sessionStateInstance.getRunOptions().setExportFormat("odi");
		
		sessionStateInstance.copyTo(settings2);
		String cacheKey = settings2.getRunOptions().getCacheName();
		if (OZ.isNullOrEmptyText(cacheKey))
			cacheKey = settings2.getViewerOptions().getFallbackCacheName();
		cacheNotifier.load(cacheKey, settings2.getRunOptions().getLanguage());
		DocumentView newPage = getCurrentPage();
		applyViewSettings(sessionStateInstance);
		
		// reuse the current page instead of opening a new one
		if (sessionStateInstance.getViewerOptions().isReuseCurrentPage() && newPage != null){
			// Only an empty document path triggers the reload, with the work directory as path;
			// the method returns either way.
			ParamMap params2 = new ParamMap(null, appContext.getCachePath(""));
			params2.parseLines(saveState, filterDef);
				
			ViewerContext newSessionState = appSettingsLoad.loadSettingsInto(params2, newPage.peekPendingResult(), "");
			if (newSessionState.getSource("").getDocumentPath().length() == 0){
				newSessionState.getSource("").setDocumentPath(appContext.getWorkDirectory());
				newPage.load(false, true, new StringMap(), false, true, new StringMap());
				newPage.refresh();
			}
			return;
		}
		
		boolean updateFl = !sessionStateInstance.getViewerOptions().isSilent();
		settings2.getRunOptions().setFlagName(getFlagName());
		settings2.getViewerOptions().setDocumentVersion(String.valueOf(sessionStateInstance.getViewerOptions().getDocumentVersion()));
		// Number flag: the row layout is created on first use and sized for the maximum pages.
		// Name flag alone: every report closes and a new layout replaces the old. Neither: the
		// layout is dropped.
		if (getFlagNumber()){
			if (layoutModel == null){
				layoutModel = new RowLayout();
				layoutModel.setNameFlag(getFlagName());
				layoutModel.setNumberFlag(getFlagNumber());
				layoutModel.init(settings2.getViewerOptions().getRowCount(), settings2.getViewerOptions().getColumnCount(), null);
			}
			((RowLayout)layoutModel).allocatePages(settings2.getViewerOptions().getMaxPages());
			layoutModel.setNumberFlag(true);
		}
		else if (getFlagName()){
			pageStart = 0;
			closeAllPages();
			if (layoutModel != null){
				layoutModel = null;
			}
			layoutModel = new RowLayout();
			layoutModel.init(settings2.getViewerOptions().getRowCount(), settings2.getViewerOptions().getColumnCount(), null);
			layoutModel.setNameFlag(true);
			((RowLayout)layoutModel).allocatePages(settings2.getViewerOptions().getMaxPages());
		}
		else
		{
			if (layoutModel != null)
				layoutModel = null;
		}
		
		clearPending();
		// A named record file is read into recordList; read errors are ignored.
		String recordPath = sessionStateInstance.getRunOptions().getRecordPath();
		if(!OZ.isNullOrEmptyText(recordPath)) {
			CJDataInputStream oStStream = null;
			try {
				int fileNum = 0;
				
				oStStream = new CJDataInputStream(new BufferedInputStream(new common.io.vfs.VirtualFileInputStream(recordPath)));
				this.recordList = new ObjectList(ObjectList.class);
				ReportDocument.readPageList(this.recordList, oStStream);
				
				clearPageLists();
			}
			catch(Exception e) {
			}
			if (oStStream != null) {
				try {
					oStStream.close();
					oStStream = null;
				}
				catch(Exception ex) {
				}
			}
		}

		DocumentView newNewPage = createDocument(sessionStateInstance);

		boolean executePendingRange = newNewPage.peekPendingResult().getLayoutSettings().isAutoLayout();

		int pageCount_ = newNewPage.peekPendingResult().getViewerOptions().getMaxPages();

		actionHandler.state.counter.start(settings2.getViewerOptions().getMaxPages());
		
		// Parameter text ending in "ozd" in any case also names the document when none is set.
		if (OZ.compareIgnoreCase(OZ.right(saveState, 3), "ozd") == 0){
			if (newNewPage.peekPendingResult().getSource("").getDocumentPath().length() == 0)
				newNewPage.peekPendingResult().getSource("").setDocumentPath(saveState);
		}
		
		// -1 ends the open; 1 means the data is already loaded and the document step is skipped.
		int loadResult = prepareReport(newNewPage);
		if (loadResult == -1){
			clearPending();
			return;
		}
		if (loadResult != 1){
			if (newNewPage.peekPendingResult().getSource("").getDocumentPath().length() != 0){
				if (!loadDocument(newNewPage))
				{
					closePage((DocumentView)null);
					clearPending();
					return;
				}
			}
			else{
				if (!settings2.getViewerOptions().isSilent()){
					appContext.setBusy(true);
					appContext.setStatusText(settings2.getLayoutSettings().getTitle());
				}
				assignPageSlot(newNewPage);
				showProgress(newNewPage, false, new StringMap());
			}
		}
		SettingsApplier appSettingsLoad2 = new SettingsApplier();
		boolean allowSettings = settings2.getRunOptions().isChildSettingsAllowed();
		String filt = saveState;
		String extra = filterDef;
		boolean cleanup = true;

		// Child reports open on a ChildCreateTask when not silent and the name flag is set (inline
		// in API runs); otherwise openChildren runs now and the pending page is kept.
		if (updateFl && getFlagName()){
			BackgroundTask prw = new ChildCreateTask(this, pageCount_, filt, extra, allowSettings, appSettingsLoad2, executePendingRange, sessionStateInstance);
			
			if (OZReportAPI.isAPI()){
				prw.runNow();
			}
			else{
				prw.start();
			}
		}
		else{
			openChildren(pageCount_, filt, extra);
			cleanup = false;
		}
		if (cleanup)
			clearPending();
		if (executePendingRange){
			buildLayout();
		}
	}

	/**
	 * The child reports of the number flag (viewer.childcount), read from the parameter text filt
	 * (entries split by extra) after their parent report: openDocument and the start
	 * (ReportEngine) call it.
	 */
	public void openChildren(int pageCount_, String filt, String extra)
	{
		SettingsApplier appSettingsLoad2 = new SettingsApplier();
		boolean allowSettings = settings2.getRunOptions().isChildSettingsAllowed();
		ObjectList sessionStates = new ObjectList(ViewerContext.class);
		actionHandler.state.counter.start(settings2.getViewerOptions().getMaxPages());
		// Each child reads its own entries through prefixes "child1.", "child2." and so on up to
		// pageCount_. With child settings allowed, each starts from a copy of the viewer settings
		// with an empty document path and base path "/".
		for (int pos = 1; pos <= pageCount_; pos++){
			String str1 = String.format("child%d.", pos);
			ParamMap params2 = new ParamMap();
			params2.parseLines(filt, extra);
			params2.setPrefix(str1);

			ViewerContext newSessionState = null;
			if (allowSettings){
				newSessionState = new ViewerContext();
				settings2.copyTo(newSessionState);
				newSessionState.getSource("").setDocumentPath("");
				newSessionState.getSource("").setBasePath("/");
			}
			newSessionState = appSettingsLoad2.loadSettingsInto(params2, newSessionState, "");
			sessionStates.add(newSessionState);
		}
		// The registry entry for the current id is set to false, then the id is used and
		// incremented: with activeIndex 0 the task gets id 0 and the next call uses 1.
		callbackRegistry.put(new Integer(activeIndex).intValue(), Boolean.valueOf(false));
		// An API run has no timer to drain the queue: the command's handler runs at once.
		if (OZReportAPI.isAPI())
			startCloseTask(sessionStates, new Integer(activeIndex++));
		else
			enqueueCommand(1136, sessionStates, new Integer(activeIndex++));
	}

	public void closeAllPages()
	{
		// Closes reports from the last to the first, so list positions stay valid while removing.
		// Each is counted off the cursor, dropped from pageArray and the tree, removed from the
		// list and disposed, and the current state is cleared. The tree restarts with an empty
		// root, and title and actions follow the now-null current report.
		lastHeight = 0;
		int pageTotal = 0;
		if (pageList != null)
			pageTotal = pageList.getCount();
		
		for (int index = pageTotal; index > 0; index--){
			DocumentView closePage = pageList.get(index - 1).getDocument();
			if (cursor.getCount() == 1 && !isLocked(closePage)){
				highlight = null;
				if (toolBar != null)
					toolBar.setDocument(null);
			}
			cursor.decrement();
			unregisterPage(closePage.getId());
			displayState.removeIndex(closePage.getRenderMode2(), false);
			pageList.remove(closePage.getSession());
			closePage.dispose();
			closePage = null;
			closePage((DocumentView)null);
		}
		if (displayState != null){
			displayState.clearTree();
			displayState.initRoot();
		}
		getLayoutSettings2().getFormSettings().setModified(true);
		updateTitle(getCurrentPage());
		context.setCurrentPage(getCurrentPage());
		pageList.setCurrent(null);
	}

	private void resetViewSettings(){
		applyViewSettings((ViewerContext)null);
	}

	private void applyViewSettings(ViewerContext sessionState){
		// A locked current report leaves everything as it is; a null sessionState reads settings2.
		if (isLocked(getCurrentPage()))
			return;
		boolean continuousMode_;
		int i = 0;
		ViewerContext otherParamSource = sessionState;
		if(sessionState == null)
			otherParamSource = settings2;
		continuousMode_ = otherParamSource.getViewerOptions().isContinuous();
		//if view mode changed
		if (continuousMode_ && !(pageList instanceof ContinuousPageList)){
			PageCollection oldList = pageList;
			pageList = new ContinuousPageList(context);
			for (int index = 0; index < oldList.getCount(); index++)
			{
				PageView view = oldList.get(index);
				view.setContainer(pageList);
				pageList.add(view);
			}
			pageView.setRightComponent((JComponent)pageList);
			if(oldList != null)
				oldList = null;
		}
		if (!continuousMode_ && !(pageList instanceof SinglePageList)){
			PageCollection oldList = pageList;
			pageList = new SinglePageList(context);
			for (int index = 0; index < oldList.getCount(); index++)
			{
				PageView view = oldList.get(index);
				view.setContainer(pageList);
				pageList.add(view);
			}
			pageView.setRightComponent((JComponent)pageList);
			if(oldList != null)
				oldList = null;
		}
		// The grid comes from the given settings, while the active form is taken from settings2.
		gridPanel.loadGrid(otherParamSource.getGridSettings());
		settings2.getGridSettings().setActiveForm(settings2.getFormSettings().getActiveForm());
		gridPanel.applyGrid(settings2.getGridSettings());
		
		if ((otherParamSource.getGridSettings().getFlags()&1) != 0)
			showGrid();
		
		gridPanel.refreshGrid();
		if (Environment.s_beForm && resetPending != null){
			settings2.getGridSettings().setActiveForm(settings2.getFormSettings().getActiveForm());
			resetPending.setFormSettings(settings2.getFormSettings());
			resetPending.refreshForms();
			if (getSelectionBar().getComponentCount() > 0){
				getSelectionBar().setVisible(true);
			}
			else {
				getSelectionBar().setVisible(false);
			}
			relayout();
		}

		// Input mode wins over design mode when both are set.
		if (otherParamSource.getViewerOptions().isInputMode()){
			context.setInputMode(true);
			context.setDesignMode(false);
		}else if (otherParamSource.getViewerOptions().isDesignMode()){
			context.setInputMode(false);
			context.setDesignMode(true);
		}else{
			context.setInputMode(false);
			context.setDesignMode(false);
		}
		setToolbarVisible(otherParamSource.getViewerOptions().isToolbarVisible());
		getTreeView().setTreeMode(otherParamSource.getViewerOptions().getTreeMode());
		getTreeView().setContext(context, getFlagName(), getFlagNumber());
		pageView.setTreeVisible(otherParamSource.getViewerOptions().isTreeVisible());
		fitWindowToScreen(otherParamSource);
		mainPanel.setVisible(otherParamSource.getViewerOptions().isMainPanelVisible());
		if (otherParamSource.getViewerOptions().isMenuBarVisible() && (frame != null) && (menuBar != null))
			frame.setJMenuBar(menuBar);
	}


	public void restoreWindowBounds()
	{
		fitWindowToScreen((ViewerContext)null);
	}

	private void fitWindowToScreen(ViewerContext sessionState)
	{
		// Places the frame from the window options, defaulting to 10,10 and 700 by 750. Any
		// explicit value applies the whole set without centring; with none the default size is
		// centred and clamped. Example: on a 1280 by 720 screen the width 700 fits and x becomes
		// 290, but height 750 does not, so y is 10 and the height 700. Applet mode is left alone.
		IntPoint pos = new IntPoint(10, 10);
		Point2 dim = new Point2(700, 750);
		boolean needsSizing = false;
		ViewerSettings settings = null;
		if(sessionState != null){
			settings = sessionState.getViewerOptions();
		}
		else{
			settings = settings2.getViewerOptions();
		}
		if (settings != null && appContext.mode != 1){
			if (settings.getWindowX() >= 0){
				pos.x = settings.getWindowX();
				needsSizing = true;
			}
			if (settings.getWindowY() >= 0){
				pos.y = settings.getWindowY();
				needsSizing = true;
			}
			if (settings.getWindowWidth() > 0){
				dim.x = settings.getWindowWidth();
				needsSizing = true;
			}
			if (settings.getWindowHeight() > 0){
				dim.y = settings.getWindowHeight();
				needsSizing = true;
			}
			if (needsSizing){
				// Bounds takes left, top, right and bottom, so the right edge is x plus width.
				setWindowBounds(new Bounds(pos.x, pos.y, pos.x + dim.x, pos.y + dim.y));
			}
			else{
				// center the default size on the screen
				int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
				int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
				if (dim.x > screenWidth){
					pos.x = 10;
					dim.x = screenWidth - 20;
				}
				else
				{
					pos.x = (screenWidth - dim.x) / 2;
				}
				if (dim.y > screenHeight){
					pos.y = 10;
					dim.y = screenHeight - 20;
				}
				else
				{
					pos.y = (screenHeight - dim.y) / 2;
				}
				setWindowBounds(new Bounds(pos.x, pos.y, pos.x + dim.x, pos.y + dim.y));
			}
		}
	}

	private void setWindowBounds(Bounds bounds)
	{
		if (frame != null)
			frame.setBounds(bounds.left, bounds.top, bounds.width(), bounds.height());
	}

	public void initWindowState()
	{
		// Rotates the logs, builds the row layout for design or snapshot mode, and applies the
		// trace level when it is positive.
		AppLog.rotateLogs(appContext.getLogPath(), settings2.getInformationOptions().getMaxLines(), settings2.getInformationOptions().isLogToFile());
		if(isAnyMode()){
			layoutModel = new RowLayout();
			layoutModel.init(settings2.getViewerOptions().getRowCount(), settings2.getViewerOptions().getColumnCount(), null);
			layoutModel.setNameFlag(getFlagName());
			layoutModel.setNumberFlag(getFlagNumber());
			((RowLayout)layoutModel).allocatePages(settings2.getViewerOptions().getMaxPages());
		}
		int traceLevel = settings2.getRunOptions().getTraceLevel();
		if(traceLevel > 0)
			PlatformStub.setLevel(traceLevel);
	}
	
	public ResourceIndex getServerCache(){
		return cacheNotifier;
	}
	
	public ResourceCatalog getApiCache(){
		return apiCache;
	}
	public TreeView p;

	public SelectionState currentJob;

	public StringMap lastResult;

	private int layoutMode;

	public void printBankbook() {
		DocumentView doc = getCurrentPage();
		// Lays out each visible page of the current report with LineLayout and joins the escaped
		// results into one JSON array. It goes to the applet's OZBankBookPrintCommand (logged in
		// mode 2) when enabled, and a BankbookPrint event with the page count follows when
		// notification is on. Nothing happens when the renderer has no sheets.
		LineLayout lineLayout = new LineLayout(doc.getRenderer(), this, doc.peekPendingResult().getBankbookOptions());

		if (doc.getRenderer().getSheetCount(false) < 1) {
			return;
		}

		// [{...}, {...}, ...]
		TextBuffer json = new TextBuffer();
		boolean more = false;
		json.append("[");
		PageModel pageModel = doc.getRenderer().getPageModel(false);
		int rowCount = pageModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			int colCount = pageModel.getColumnCount(i);
			for (int j = 0; j < colCount; j++) {
				ReportPage bankBookPage = doc.getRenderer().getPage(i, j, false);
				if (bankBookPage == null || bankBookPage.isHidden()) {
					continue;
				}
				if (more) {
					json.append(",");
				} else {
					more = true;
				}
				String str = lineLayout.layoutPage(bankBookPage);
				json.append(JsonObjectBuilder.escapeJson(str));
			}
		}
		json.append("]");
		if (doc.peekPendingResult().getViewerOptions().isBankbookCommandEnabled()) {
			String commandName="OZBankBookPrintCommand";

			ObjectList args=new ObjectList(String.class);
			args.add(json.toString());

			if(appContext.mode != 2) {
				OZReportApplet object=(OZReportApplet)applet;
				object.FireOZCommand(commandName, args);
			}else {
				ErrorLogger.log(args);
			}

		}
		if (doc.peekPendingResult().getViewerOptions().isEventNotifyEnabled()) {
			String actionName="BankbookPrint";
			JsonObjectBuilder builder=new JsonObjectBuilder();
			builder.put("reportname", getCurrentPage().peekPendingResult().getReportName());
			builder.put("pagecount", doc.getRenderer().getPageCount(false));
			fireEvent(actionName,builder.toJson());
		}
	}

	public void setApplet(JApplet app) {
		// The bridge is rebuilt for the new applet; hasListeners is true only for an
		// OZReportApplet.
		applet = app;
		appletBridge = new AppletBridge(applet);
	}

	public void setHostApplet(HostContext app) {
		hostApplet = app;
	}

	/** The host page of the viewer as the form host of transactions (see HostContext.getForm). */
	public HostContext getFormHost() { return getHostApplet(); }

	public HostContext getHostApplet() {
		return hostApplet;
	}

	/**
	 * The listener given by the program that opened the viewer receives the reports' notifications.
	 */
	public void setListener(oz.main.ViewerListener listener) {
		notifyListener = listener;
	}

	public void executeCommand(String commandName) {
		executeCommandAt(commandName, 0);
	}

	public void executeCommandAt(String commandName, int pageNum) {
		getKeyHandler().execute(commandName, pageNum);
	}

	public int executeFileCommand(String commandName, String filePath, String parameters) {
		int ret = getKeyHandler().applyCommand(commandName, filePath, parameters);
		return ret;
	}

	public void navigateReport(String commandName) {
		// Moves to the first, previous, next or last report that is not hidden, stepping by list
		// position from the current saved index; past either end findPage gives null and that
		// index is passed to selectReport, which then returns false. Example: reports 0 to 3,
		// current 1 and report 2 hidden: next_report selects 3. An open exporter re-exports the
		// current page.
		int page_num_view = 0;
		if (commandName.equals("home_report")) {
			page_num_view = 0;
			PageView page = null;
			for (;;) {
				page = findPage(page_num_view);
				if (page == null || !page.getDocument().isHidden())
					break;
				page_num_view++;
			}
		} else if (commandName.equals("prev_report")) {
			page_num_view = getCurrentPage().getSavedIndex() - 1;
			PageView page = null;
			for (;;) {
				page = findPage(page_num_view);
				if (page == null || !page.getDocument().isHidden())
					break;
				page_num_view--;
			}
		} else if (commandName.equals("next_report")) {
			page_num_view = getCurrentPage().getSavedIndex() + 1;
			PageView page = null;
			for (;;) {
				page = findPage(page_num_view);
				if (page == null || !page.getDocument().isHidden())
					break;
				page_num_view++;
			}
		} else if (commandName.equals("end_report")) {
			page_num_view = getReportCount() - 1;
			PageView page = null;
			for (;;) {
				page = findPage(page_num_view);
				if (page == null || !page.getDocument().isHidden())
					break;
				page_num_view--;
			}
		}
		selectReport(page_num_view, false, false, true);
		if (getExporter().isVisible()) {
			int nCurPage = this.getCurrentIndex(false);
			getExporter().runExport(true);
			getExporter().export(nCurPage);
		}
	}

	private int applyFormParams(Object param, Object value) throws IOException {
		// Argument layout: command word, two parameter texts, lastViewed and merge as
		// "true"/"false", then the shape index. The report is found by id and reloaded by its
		// saved index; 0 is returned either way.
		int pageAt = (Integer) param;
		String[] strValues = (String[]) value;
		String Method = strValues[0];
		String group = strValues[1];

		String user = strValues[2];
		boolean lastViewed = (OZ.compareIgnoreCase(strValues[3],
				"true") == 0);

		boolean bMerge = (OZ.compareIgnoreCase(strValues[4], "true") == 0);
		int nPos = OZ.parseIntLenient(strValues[5]);

		int nPage = -1;
		DocumentView doc = null;
		for (int i = 0; i < pageList.getCount(); i++) {
			DocumentView tempDoc;
			PageView page = pageList.get(i);
			tempDoc = page.getDocument();
			if (tempDoc.getId() == pageAt) {
				doc = tempDoc;
				break;
			}
		}
		if (doc == null)
			return 0;
		nPage = doc.getSavedIndex();
		reloadWithForm(nPage, Method, group, user, lastViewed, bMerge, nPos);
		return 0;
	}

	private AttributeMap loadFormData(DocumentView doc,int index,
			String group, String user, StringMap gv, String command) {

		// Reads the form parameters for the shape at position index and returns the parsed form
		// values, null when absent or unparseable. The viewer options read are copied over the
		// report's, and gv collects every parameter under "<service>,<name>" keys: form parameter
		// id=5 with a form definition named orders adds "OZFormParam,id" and "orders,id", both 5.
		AttributeMap rs=null;
		SettingsApplier settingsApplier=new SettingsApplier();
		ParamMap parameters = new ParamMap(null, appContext.getCachePath(""));
		parameters.parseLines(group, user);

		ViewerContext vctx=settingsApplier.applySystemInfo(parameters);

		this.applySettings(doc, vctx.getViewerOptions(), doc.peekPendingResult().getViewerOptions());
		settingsApplier.applySettings(doc.peekPendingResult().getReportSettings(""), false);

		IntRef e=new IntRef(0);
		// A nonzero e.value after getValue is taken as a sign that the key was present, so the
		// milestone is set only then. The same IntRef is reused for the participant lookup
		// below.
		String value=parameters.getValue("ozd.revision_milestone","", "",e);
		if(e.value!= 0) {
			int revision=OZ.parseIntLenient(value);
			doc.peekPendingResult().getRevisionInfo().setRevisionMilestone(revision);
		}

		{
			String elementValue=parameters.getValue("viewer.participant","", "",e);
			if(e.value!= 0) {
				doc.peekPendingResult().getViewerOptions().setEncoding(elementValue);

				if(OZ.compareIgnoreCase(command,"report") == 0
				||OZ.compareIgnoreCase(command,"data") == 0) {

				}else {
					ShapeState list=doc.getLayer();
					for(int i=0;i<list.children.size();i++) {
						ShapeDocument shape=(ShapeDocument)list.children.elementAt(i);
						shape.setParticipant(elementValue);
					}
				}
			}
		}

		if (Environment.s_beForm && !OZ.isNullOrEmptyText(vctx.getShapeSettings("").getFormSource())) {
			String source=vctx.getShapeSettings("").getFormSource();
			FormParser parser = new FormParser(source);
			try {
				FormNode objVal=parser.parse();
				if(objVal.getType()==1)
					rs= (AttributeMap )objVal;
			}catch(Throwable t){
			}
		}

		ShapeDocument shapeDoc=(ShapeDocument)doc.getLayer().children.get(index);
		ObjectList fieldList=shapeDoc.getFormDefinitions();

		ParamList paramList=shapeDoc.getSourceMap();

		if (vctx.getShapeSettings("").isDefaultParamsEnabled()) {
			vctx.getShapeSettings("").setDefaultParams(paramList);
		}
		vctx.getShapeSettings("").setInitialParams(new ParamList(paramList));
		// apply formParam to every key
		ParamList plFormParam = vctx.getShapeSettings("").getFormParams();
		if (plFormParam != null) {
			for (int at = 0, count = plFormParam.size(); at < count; at++) {
				gv.put(String.format("OZFormParam,%s", plFormParam.getEntry(at).name),
						plFormParam.getEntry(at).value);
				for (int i = 0; i < fieldList.size(); i++) {
					ServiceDescriptor field = (ServiceDescriptor) fieldList.elementAt(i);
					gv.put(String.format("%s,%s", field.getName(),
							plFormParam.getEntry(at).name), plFormParam.getEntry(at).value);
				}
			}
		}

		if(OZ.compareIgnoreCase(command,"report") == 0
		||OZ.compareIgnoreCase(command,"data") == 0) {
			String viewerScript=vctx.getViewerOptions().getViewerScript();
			if(!OZ.isNullOrEmptyText(viewerScript)) {
				doc.peekPendingResult().getViewerOptions().setViewerScript(viewerScript);
			}

			String docClass=vctx.getShapeSettings("").getDocClass();
			if(!OZ.isNullOrEmptyText(docClass)) {
				doc.peekPendingResult().getShapeSettings(shapeDoc.docKey).setDocClass(docClass);
			}
		}

		AttributeMap objValue=vctx.getViewerOptions().getFormValues();
		if(objValue!=null) {
			doc.peekPendingResult().getViewerOptions().setFormValues(objValue);
		}

		StringMap settings = vctx.getSettingsGroup("").getAll();
		for (String key : (Set<String>) settings.keySet()) {
			ViewerSettings setting = (ViewerSettings) settings.get(key);
			for (int i = 0; i < fieldList.size(); i++) {
				String strName = ((ServiceDescriptor) fieldList.elementAt(i)).getName();
				if (!setting.getName().equalsIgnoreCase(strName))
					continue;

				SortableDataSet ds = shapeDoc.findDataSet(strName, "OZParam");
				if (ds != null) {
					StringMap ss = new StringMap();
					for (int j = 0; j < ds.getFieldCount(); j++)
						ss.put(ds.getFieldName(j), "");
					ParamList List = new ParamList(ss);
					if (vctx.getShapeSettings("").isDefaultParamsEnabled())
						setting.setDefaultParams(List);
					setting.setInitialParams(List);
				}
				break;
			}
			ParamList list = setting.getParams();
			if (list != null) {
				for (int at = 0, count = list.size(); at < count; at++)
					gv.put(String.format("%s,%s", key, list.getEntry(at).name),
							list.getEntry(at).value);
			}
		}
		return rs;
	}

	public void reloadWithForm(int nPage, String group,  String user,
			String remote, boolean lastViewed, boolean bMerge,int nPos) throws IOException {

		AttributeMap formVal;
		// 1: refresh data, 2: rebind report, 3: set text
		int command = 0;

		if (OZ.compareIgnoreCase(group, "label") == 0)
			command = 3;
		else if (OZ.compareIgnoreCase(group, "report") == 0)
			command = 2;
		else if (OZ.compareIgnoreCase(group, "data") == 0)
			command = 1;
		else
			return;

		PageView page=this.findPage(nPage);
		if(page==null)
			return;

		DocumentView doc = page.getDocument();

		ShapeDocument shapeDoc=(ShapeDocument)doc.getLayer().children.get(nPos);

		if(!doc.peekPendingResult().getRevisionInfo().isLocked()) {
			if(command==1) {
				if((!OZ.isNullOrEmptyText(doc.peekPendingResult().getShapeSettings(shapeDoc.docKey).getDataSource())||doc.getEditSession()!=null) && doc.peekPendingResult().getShapeSettings(shapeDoc.docKey).isRebindable())
					command=2;

			}
		}

		StringMap gv = new StringMap();

		formVal = loadFormData(doc,nPos, user, remote, gv,group);

		StringMap FormVal=new StringMap();
		FormVal.put(shapeDoc.docKey,formVal);

		StringMap gridvalueMap=new StringMap();
		gridvalueMap.put(shapeDoc.docKey,gv);

		refreshReport(command, doc, gridvalueMap,  lastViewed,
				bMerge, FormVal, false);

	}

	private void copyFieldValues(DocumentView doc,StringMap values,int index) {
		ShapeDocument shape=(ShapeDocument)doc.getLayer().children.get(index);
		ObjectList fieldList=shape.getFormDefinitions();
		StringMap fc=doc.getPageAttributes(shape.docKey);
		for(String key:(Set<String>) fc.keySet()) {
			String value=(String)fc.get(key);
			if(!values.containsKey(key))
				values.put(key,value);
		}
		for (int i = 0; i < fieldList.size(); i++) {
			ServiceDescriptor field = (ServiceDescriptor) fieldList.elementAt(i);
			ParamList TSParam=null;
			ViewerSettings setting = doc.peekPendingResult().getSettingsGroup(shape.docKey).findSetting(field.getName());
			if(setting!=null)
				TSParam=setting.getParams();
			else
				TSParam = doc.peekPendingResult().getShapeSettings(shape.docKey).getFormParams();
			if (TSParam != null) {
				for(String key:(Set<String>) values.keySet()) {
					String value=(String)values.get(key);
					String isMatch = String.format("%s", key);
					StringRef outFind=new StringRef("");
					String[] items = isMatch.split(",");
					if (OZ.compareIgnoreCase(items[0], field.getName()) == 0) {
						if(TSParam.lookup(items[1], outFind)) {
							TSParam.updateEntry(items[1], value);
						}else {
							TSParam.addEntry(items[1], value);
						}
					}

				}
			}else {
				TSParam = new ParamList();
				for(String key:(Set<String>) values.keySet()) {
					String value=(String)values.get(key);
					String isMatch = String.format("%s", key);
					String[] items = isMatch.split(",");
					if (OZ.compareIgnoreCase(items[0], field.getName()) == 0) {
						TSParam.addEntry(items[1],value);
					}
				}
				if(setting!=null)
					setting.setParams(TSParam);
				else
					doc.peekPendingResult().getShapeSettings(shape.docKey).setFormParams(TSParam);
			}
		}

		ParamList TSParam = doc.peekPendingResult().getShapeSettings(shape.docKey).getFormParams();
		if (TSParam != null) {
			for(String key:(Set<String>) values.keySet()) {
				String value=(String)values.get(key);
				String isMatch = String.format("%s", key);
				String[] items = isMatch.split(",");
				if (OZ.compareIgnoreCase(items[0], "OZFormParam") == 0 ) {
					if(!TSParam.updateEntry(items[1], value))
						TSParam.addEntry(items[1], value);
				}
			}
		}else {
			TSParam=new ParamList();
			for(String key:(Set<String>) values.keySet()) {
				String value=(String)values.get(key);
				String isMatch = String.format("%s", key);
				String[] items = isMatch.split(",");
				if (OZ.compareIgnoreCase(items[0], "OZFormParam") == 0) {
					TSParam.addEntry(items[1], value);
				}
			}
			doc.peekPendingResult().getShapeSettings(shape.docKey).setFormParams(TSParam);
		}

		fc.clear();
	}

	public void refreshReport(int command, DocumentView doc,
			StringMap gv,boolean lastViewed, boolean merge,
			StringMap formVal, boolean auto) throws IOException {
		PageView view;

		ShapeState list=doc.getLayer();

		if(3!=command) {
			for (Map.Entry it : (Set<Map.Entry>) gv.entrySet()) {
				StringMap value = (StringMap) it.getValue();
				if (value == null)
					continue;
				ShapeDocument shape=list.findChildByName((String) it.getKey());
				copyFieldValues(doc,value,list.children.indexOf(shape));
			}
		}else {
			for (int i = 0; i < list.children.size(); i++) {
				ShapeDocument shape = (ShapeDocument) list.children.elementAt(i);
				SortableDataSet ds = shape.getInfoDataSet();
				String strAuthor = ds.getValue(0, 3);
				String strPublisher = ds.getValue(0, 4);
				String strSubject = ds.getValue(0, 5);
				shape.resetInfoDataSet();
				ds = shape.getInfoDataSet();
				((EditableDataSet) ds).setValue(strAuthor, 3);
				((EditableDataSet) ds).setValue(strPublisher, 4);
				((EditableDataSet) ds).setValue(strSubject, 5);
			}
			for (Map.Entry it : (Set<Map.Entry>) gv.entrySet()) {
				StringMap value = (StringMap) it.getValue();
				if (value == null)
					continue;
				ShapeDocument shape=list.findChildByName((String) it.getKey());
				FormParamSource ds = (FormParamSource) shape.getFormParams();
				for (int i = 0; i < ds.getParamCount(); i++) {
					String isMatch = "OZFormParam," + ds.getParamName(i);
					if (value.containsKey(isMatch))
						ds.setParamValue(String.valueOf(value.get(isMatch)), i);
				}
				shape.applyValues(value);
				for(String key:(Set<String>) value.keySet()) {
					String writeLastValue=(String)value.get(key);
					doc.getPageAttributes(shape.docKey).put(key, writeLastValue);
				}
				if (gridPanel.toolItems != null) {
					for (int i = 0; i < gridPanel.toolItems.items.size(); i++) {
						ToolItem uiComp = (ToolItem) gridPanel.toolItems.items.get(i);
						if (uiComp.getShapeName().equals(it.getKey())) {
							String isMatch = String.format("%s,%s",
									uiComp.getDataSetName(), uiComp.getFieldName());
							if (value.containsKey(isMatch))
								uiComp
										.setValue((String)value.get(isMatch));
						}
					}
				}
			}
			clearEnabled = false;
		}

		if (auto && getCurrentPage().peekPendingResult().getViewerOptions().isEventNotifyEnabled()) {
			JsonObjectBuilder builder=new JsonObjectBuilder();
			builder.put("reportname", getCurrentPage().peekPendingResult().getReportName());

			switch (command) {
			case 1:
				builder.put("Action", "Action_Refresh");
				break;
			case 2:
				builder.put("Action", "Action_ReBinding");
				break;
			case 3:
				builder.put("Action", "Action_SetText");
				break;
			}
			for (Map.Entry entry : (Set<Map.Entry>) gv.entrySet()) {
				StringMap m = (StringMap) entry.getValue();
				if (m == null)
					continue;
				for (String key:(Set<String>) m.keySet()) {
					String mapValue=(String)m.get(key);
					String[] it = String.format("%s", key).split(",");
					if(it!=null && it.length>1) {
						builder.put("odiname", it[0]);
						builder.put("fieldname", it[1]);
						builder.put("value", mapValue);
					}
				}
			}

			String searchParameter= builder.toJson();
			fireEvent("SearchParameter", searchParameter);
		}

		if (isMultiView() && getActiveView() != null)
			view = getActiveView();
		else
			view = doc.getSession();
		oz.client.Point2 prePos = new oz.client.Point2();

		int iLeftRow = doc.getRenderer().getLeftRow();
		int iLeftCol = doc.getRenderer().getLeftColumn();

		switch (command) {
		case 1:
			if (isMultiView()) {
				int count = pageList.getCount();
				for (int i = 0; i < count; i++)
					pageList.get(i).invalidate();
			} else
				doc.getSession().invalidate();

			if (merge) {
				ReportPage curReportPage = doc.getRenderer().getPage(iLeftRow, iLeftCol, true);
				if (curReportPage != null)
					prePos=view.getPagePosition(curReportPage, 0, 0);
			}
			prepareReload(doc.getSavedIndex(), merge);
			if(doc.getReloadListener() !=null)
				doc.getReloadListener().beforeReload(doc);

			if (doc.peekPendingResult().getRevisionInfo().isLocked() && doc.getEditSession() != null)
					doc.getEditSession().setBusy(true);

			if (doc.load(false, true, gv, false, merge,
					formVal) == false) {
				if (doc.getEditSession() != null)
					doc.getEditSession().setBusy(false);
				handleReloadFailure(doc, true);
				return;
			}
			if (doc.getEditSession() != null)
				doc.getEditSession().setBusy(false);
			if (merge) {
				doc.getNavigator().getPageAt(iLeftRow, iLeftCol, false, true, true, false, merge);
				ReportPage curReportPage = doc.getRenderer().getPage(iLeftRow, iLeftCol, true);
				if (curReportPage != null)
					 view.restorePosition(curReportPage,(int)0,(int)0,prePos);
			}

			view.updateLayout();
			view.refresh();
			break;
		case 2:
			if (isMultiView()) {
				int count = pageList.getCount();
				for (int i = 0; i < count; i++)
					pageList.get(i).invalidate();
			} else
				doc.getSession().invalidate();
			if (merge) {
				ReportPage curReportPage = doc.getRenderer().getPage(iLeftRow, iLeftCol, true);
				if (curReportPage != null)
					prePos=view.getPagePosition(curReportPage, 0, 0);
			}
			prepareReload(doc.getSavedIndex(), merge);

			if(doc.getReloadListener() !=null)
				doc.getReloadListener().beforeReload(doc);

			if (doc.load(false, false, gv, false, merge,
					formVal) == false) {
				handleReloadFailure(doc, true);
				return;
			}
			if (merge) {
				doc.getNavigator().getPageAt(iLeftRow, iLeftCol, false, true, true, false, merge);
				ReportPage curReportPage = doc.getRenderer().getPage(iLeftRow, iLeftCol, true);
				if (curReportPage != null)
					 view.restorePosition(curReportPage,(int)0,(int)0,prePos);
			}

			view.updateLayout();
			view.refresh();
			break;
		case 3: {
			PageModel model = doc.getPageView(false);
			if (model.isFiltered()) {
				model = model.forPage(doc.getSavedIndex());
			}
			int rowCount = model.getRowCount();
			for (int m = 0; m < rowCount; m++) {
				int colCount = model.getColumnCount(m);
				for (int n = 0; n < colCount; n++) {
					ReportPage page = model.getPage(m, n);
					if (page == null)
						continue;
					doc.getRenderer().registerPage(page);
					for (Map.Entry entry : (Set<Map.Entry>) gv.entrySet()) {
						StringMap value=(StringMap)entry.getValue();
						if (value == null)
							continue;
						page.applyValues(value,(String) entry.getKey(), merge);
					}
				}
			}
			view.refresh();
		}
		break;
		}

		if (!merge && isMultiView())
			syncPageList(doc.getSavedIndex());

	}

	public String resolvePlaceholder(String name) {
		return placeholderResolver.resolve(name);
	}

	public void paintActiveView(Graphics2D g) {

		if (getActiveView() != null)
			getActiveView().paintPage(g);
	}

	/** the window dialogs of the viewer are owned by: the frame, when there is one */
	public java.awt.Window window;

	public void setFrame(JFrame lFrame) {
		frame = lFrame;
		window = lFrame;
	}

	public void hideToolWindows() {
		if (toolBar != null)
			toolBar.setVisible(false);
		if (busyDialog != null)
			busyDialog.setVisible(false);
		if (bookmarkPanel != null)
			bookmarkPanel.setVisible(false);
		if (commentPanel != null)
			commentPanel.setVisible(false);
	}
	public boolean paged;
	public boolean hideProperties;

	public void printPages(final PrintOptions customSettings) {
		JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
		JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();

		int hasErr = 0;
		DocumentView p = null;
		String msg = "";
		boolean willExport = isDesignMode()
				&& getCurrentPage().peekPendingResult().getPrintInfo().isPrinterFixed();

		boolean useJobConfig = hasJobConfig(true);
		if (!useJobConfig){
			for(int i = 0 ;i < pageList.getCount() ; i ++){
				p = pageList.getTab(i).getReport();
				if(p.isHidden())
					continue;

				PrintController doc = new PrintController(true, this, p);
				if (!willExport) {
					p.peekPendingResult().getPrintOptions().setPrinterName(customSettings.getPrinterName());
				}
				doc.init(p.getRenderer(), p.peekPendingResult().getPrintOptions());

				if (p.peekPendingResult().getPrintOptions().isPrintLimitEnabled()
						&& p.isPrintBlocked()) {
					doc.notifyResult("1");
					hasErr = 1;
					msg = p.getPrintBlockMessage(false);
				} else if (p.peekPendingResult().getPrintOptions().isPrintCheckEnabled()
						&& p.isOutputBlocked()) {
					doc.notifyResult("1");
					hasErr = 1;
					msg = p.getOutputBlockMessage(false);
				} else {
					boolean printStatus = true;
					if (p.peekPendingResult().getPrintOptions().isQueued() && !p.peekPendingResult().getOptions().isDirectPrint()) {
						boolean hasJobInfo = doc.getPrinter().hasPrintJob();

						// queued on the current page's view instead of printing right away
						getCurrentPage().getSession().addPrintJob(doc);

						if (hasJobInfo)
							p.getPrintState().printController = doc;

						printStatus = true;
					} else {
						printStatus = doc.print();

						if (!doc.getPrinter().hasPrintJob()) {
							doc.dispose();
							doc = null;
						} else {
							p.getPrintState().printController = doc;
						}
					}

					if (isCommentingAllowed()) {
						jsonObjectBuilder.reset();
						jsonObjectBuilder.putValue("code", Boolean.valueOf(printStatus), true);
						fillPrintParams(jsonObjectBuilder, p, p.getPrintState().printController, getActiveView(), "");
						jsonArrayBuilder.putPair("", jsonObjectBuilder);
					}
				}
			}

			if (hasErr != 0)
				ErrorReporter.reportCodeFull(1020020000, 1020340000,
						msg, p.peekPendingResult().getOptions(), true, false);

			if (isCommentingAllowed()) {
				JsonObjectBuilder sb2 = new JsonObjectBuilder();
				sb2.put("printinfo", jsonArrayBuilder);
				sendCommand("MultiPrint",sb2.toJson());
			}
		}
	}

	public boolean nextSpread() {

		int p = getPageCount(false);

		int maxPage = getPageCount(true);
		if(p+1 >= maxPage)
			return false;

		final DocumentView pg = getCurrentPage();
        if(pg == null)
        	return false;

		highlight = pg.getOverlay();
		if(getCurrentPage().getSession().getViewMode() == 2) { // two pages side by side: keep the pair aligned
			if((p % 2) == 0) {
				if((p + 2) < maxPage)
					p++;
			}
		}

		highlight.getPageByPosition(p + 2, true, true, false);
		interactive = true;

		if(getCurrentPage().peekPendingResult().getOptions().isSyncOnNavigate() && (getCurrentPage().getSession().getViewMode() & 16) == 0)
			getCurrentView().syncPage();

		return true;
	}

	public boolean previousSpread() {

		int p = getPageCount(false);
		if(p <= 0)
			return false;

		final DocumentView pg = getCurrentPage();
		if(pg == null)
			return false;

		highlight = pg.getOverlay();

		if(getCurrentPage().getSession().getViewMode() == 2){ // two pages side by side: keep the pair aligned
			if((p % 2) == 1) {
				if(p > 1)
					p--;
			}
		}

		highlight.getPageByPosition(p, true, true, false);

		if((gridPanel.flags & 1) == 1)
			getTocView().selectByIndex(p);

		interactive = true;

		if(getCurrentPage().peekPendingResult().getOptions().isSyncOnNavigate() && (getCurrentPage().getSession().getViewMode() & 16) == 0)
			getCurrentView().syncPage();

		return true;
	}

	public boolean firstPage() {

		int maxPage = getPageCount(false);
		if(maxPage <= 0)
			return false;

		final DocumentView pg = getCurrentPage();
        if(pg == null)
        	return false;

		highlight.moveFirst(true);
		if((gridPanel.flags & 1) == 1)
			getTocView().selectByIndex(1);

		interactive = true;

		if(getCurrentPage().peekPendingResult().getOptions().isSyncOnNavigate() && (getCurrentPage().getSession().getViewMode() & 16) == 0)
			getCurrentView().syncPage();

		return true;
	}

	public boolean lastPage() {

		int p = getPageCount(false);
		int maxPage = getPageCount(true);
		if(p+1 >= maxPage)
			return false;

		final DocumentView pg = getCurrentPage();
        if(pg == null)
        	return false;

		highlight = pg.getOverlay();
		highlight.moveLast(false);

		interactive = true;

		if(getCurrentPage().peekPendingResult().getOptions().isSyncOnNavigate() && (getCurrentPage().getSession().getViewMode() & 16) == 0)
			getCurrentView().syncPage();

		return true;
	}

	public boolean navigateByCode(int code) {
		switch(code) {
			case 0:
				return previousSpread();
			case 1:
				return nextSpread();

			case 2:
				return firstPage();
			case 3:
				return lastPage();
		}
		return false;
	}

	public void endSession() {
		if(appContext.mode == 3 && applet != null) {
			dispatchEvent(2450, Integer.valueOf(0), new IntRef(0));
		} else {
			disposeViewer();
			if(notifyListener != null) {
				Properties p = new Properties();
				p.put("OZ_END", "SUCCESS");
				notifyListener.Notify(p);
			}

			if(exitOnFinish)
				System.exit(1);
		}
	}

	public void setPage(int n) {
		setPageIndex(n, false);
	}

	public void setPageIndex(int n, boolean group) {
		if(getCurrentView() == null)
			return;

		if(displayState != null) {
			displayState.setHighlight(group);
			displayState.selectByIndex(n);
			displayState.setHighlight(false);
		}

		if (gridPanel != null)
			gridPanel.pageNumberField.goToPage(n);
	}

	public PageView getActiveView() {
		return getPageView();
	}
	/** the view becomes the current one of the page list */
	public void setPageView(PageView view) {
		if (pageList != null)
			pageList.setCurrent(view);
	}

	/** Tells the listener that an export ended (OZ_END ERROR or SUCCESS) and in which format. */
	public void notifyExport(boolean error, String format) {
		if (this.notifyListener != null) {
			java.util.Properties p = new java.util.Properties();
			p.put("OZ_END", error ? "ERROR" : "SUCCESS");
			p.put("OZ_FORMAT", format == null ? "" : format);
			notifyListener.Notify(p);
		}
	}

	/** The separate page view of the multi-screen modes: the current view of the page list. */
	public PageView getSecondaryView() { return getPageView(); }

	public ViewerSettings getOptions() { return settings2.getOptions(); }

	public PageView getPageView() {
        if(pageList != null)
    	   return pageList.getCurrent();
        return null;
    }

	public String getFormText(final boolean forced)  {
		return buildFormText(forced, false);
	}

	public String buildFormText(final boolean forced, final boolean rt)  {
		return buildFormText(forced,false,null);
	}

	public String buildFormText(final boolean forced, final boolean rt, final DocumentView p) {
		if(!Environment.s_beForm)
			return "";

		CJOZAttributeList list = new CJOZAttributeList();
		DocumentView pp;
		if(rt) {
			String txt = "";
			DocumentView page;
			if(forced || isDesignMode()) {
				int total = pageList.getCount();
				if(total == 0) return "";

				for(int i=0; i < total; i++) {
					page = pageList.getTab(i).getReport();
					if(page.isHidden()) continue;

					page.applyAttributes(page.getLayer(), list);
					txt = txt + toXmlWithName(list, page.peekPendingResult().getReportName(), true);
					list.clear(); // start a new attribute list for the next report
				}
			} else {
				pp = p != null ? p : getCurrentPage();
				if(pp == null) return "";

				pp.applyAttributes(pp.getLayer(), list);
				txt = txt + toXmlWithName(list, pp.peekPendingResult().getReportName(), true);
			}

			return "<ozform>" + txt + "</ozform>";
		} else {
			if(forced) {
				int total = pageList.getCount();
				if(total == 0) return "";

				for(int i=0; i < total; i++) {
					pp = pageList.getTab(i).getReport();
					if(pp.isHidden()) continue;

					pp.applyAttributes(pp.getLayer(), list);
				}
			} else {
				pp = p != null ? p : getCurrentPage();
				if(pp == null) return "";

				if(isAnyMode()) {
					// use the report that owns the page shown in the current range
					ReportPage pgPg = pp.getSession().getPageSet(true).findPage(pp.getSession().getFirstPage(), pp.getSession().getLastPage());
					if(pgPg == null) return "";

					pp = pgPg.document.getViewer();
				}

				pp.applyAttributes(pp.getLayer(), list);
			}
			return toXml(list);
		}
	}

	public String buildPageAttributes(final DocumentView ppg, final ReportPage pgg) {
		if(!Environment.s_beForm) {
			return "";
		}

		CJOZAttributeList list = new CJOZAttributeList();
        ppg.applyAttributes(ppg.getLayer(),list,pgg);
		return toXml(list);
	}

	public String buildPageAttributesNoFilter(DocumentView ppg, ReportPage pgg) {

		return buildPageAttributesFiltered(ppg, pgg, false);
	}

	public String buildPageAttributesFiltered(DocumentView ppg, ReportPage pgg, final boolean filter) {
		if(!Environment.s_beForm)
			return "";

		CJOZAttributeList list = new CJOZAttributeList();
        ppg.applyAttributes(ppg.getLayer(),list,pgg);
        return toJsonWithName(ppg, list, "", false, filter);
	}


	// drops every "[...]" part before escaping the name for use as a tag
	private static String toXmlTagName(String s) {
        for(int i = s.indexOf('['); i>=0; i = s.indexOf('['))
        {
            int i2 = s.indexOf(']', i);
            if(i2 < 0) break;
            s = OZ.safeSubstring(s, 0, i) + OZ.substringFrom(s, i2+1);
        }

        return TextUtil.escapeXmlName(s);
    }



	public String toXml(CJOZAttributeList list){
		return toXmlWithName(list, "", false);
	}

	public String toXmlWithName(CJOZAttributeList list, String name, boolean multiple) {
		int roots = 0;
		int length = list.getLength();
		TextBuffer xmlBuffer = new TextBuffer();

		if(multiple) {
			xmlBuffer.append("<report name=\"");
			xmlBuffer.append(name);
			xmlBuffer.append("\">");
		}

		String[] parts = null;
		String key;

		if(false) {
			AttributeMap di = new AttributeMap();

			for(int i = 0; i<length; i++) {
				key = list.getName(i);
				if(OZ.isNullOrEmptyText(key))
					continue;

				parts = StringSplitter.split(".", key);
				if(parts.length >= 1) {
					di.putPath(parts, 0, new AttributeValue(list.getValue(i)));
				}
			}

			roots = di.getEntries().size();
			di.writeXml(xmlBuffer);
		} else {
			int pathIndex;
			ObjectList pathStack = new ObjectList(String.class);

			for(int i = 0; i<length; i++) {
				key = list.getName(i);
				if(OZ.isNullOrEmptyText(key))
					continue;

				parts = StringSplitter.split(".", key);
				if(parts.length < 1)
					continue;

				// deepest level of the open path that matches this name
				pathIndex = -1;
				for(int j = 0; j<parts.length - 1; j++) {
					if(pathStack.size() > j) {
						if(!((String)pathStack.get(j)).equals(parts[j])) {
							pathIndex = j-1;
							break;
						}
					} else
						break;
					pathIndex = j;
				}

				// close open tags down to the shared level
				for(int j = pathStack.size()-1; j > pathIndex; j--) {
					xmlBuffer.appendChar('<');
					xmlBuffer.appendChar('/');
					xmlBuffer.append(toXmlTagName((String)pathStack.get(j)));
					xmlBuffer.appendChar('>');
				}

				pathStack.truncate(pathIndex+1);
				if(pathStack.size() == 0)
					roots++;

				// open tags for the missing path levels
				for(int j=pathIndex+1;j<parts.length-1;j++){

					key = parts[j];
					xmlBuffer.appendChar('<');
					xmlBuffer.append(toXmlTagName(key));
					xmlBuffer.appendChar('>');
					pathStack.add(key);
				}

				xmlBuffer.appendChar('<');
				xmlBuffer.append(toXmlTagName(parts[parts.length - 1]));
				xmlBuffer.appendChar('>');
				xmlBuffer.append(TextUtil.escapeXml(list.getValue(i)));

				xmlBuffer.appendChar('<');
				xmlBuffer.appendChar('/');
				xmlBuffer.append(toXmlTagName(parts[parts.length-1]));
				xmlBuffer.appendChar('>');
			}

			for(int i = pathStack.size()-1; i >= 0; i--) {
				xmlBuffer.appendChar('<');
				xmlBuffer.appendChar('/');
				xmlBuffer.append(toXmlTagName((String)pathStack.get(i)));
				xmlBuffer.appendChar('>');
			}
		}

		if(multiple)
			xmlBuffer.append("</report>");

		if(!multiple && roots > 1) {
			xmlBuffer.append("</ozform>");
			return "<ozform>" + xmlBuffer.toString();
		} else
			return xmlBuffer.toString();
	}

	public String getFormData(final boolean force)  {
		return buildFormData(force, false);
	}

	public String buildFormData(final boolean force, final boolean rt)  {
		return buildFormDataFor(force,false,null);
	}

	public String buildFormDataFor(final boolean force, final boolean rt, final DocumentView p)  {
		return buildFormDataWithMeta(force, false, null, false);
	}

	public String buildFormDataWithMeta(final boolean force, final boolean rt, final DocumentView p, final boolean isReportSavingUsed)  {

		if(!Environment.s_beForm)
			return "";

		CJOZAttributeList list = new CJOZAttributeList();
		DocumentView pp = null;
		if(rt) {
			String txt = "";
			if(force || isDesignMode()) {
				int total = pageList.getCount();
				if(total == 0) return "";

				for(int i=0; i < total; i++) {
					pp = pageList.getTab(i).getReport();
					if(pp.isHidden()) continue;

					pp.applyAttributes(pp.getLayer(), list);
					txt = txt + toJsonWithName(pp, list, pp.peekPendingResult().getReportName(), true, isReportSavingUsed);
					if(i < total - 1)
						txt = txt + ",";
					list.clear(); // start a new attribute list for the next report
				}
			} else {
				pp = p != null ? p : getCurrentPage();
				if(pp == null) return "";

				pp.applyAttributes(pp.getLayer(), list);
				txt = txt + toJsonWithName(pp, list, pp.peekPendingResult().getReportName(), true, isReportSavingUsed);
			}

			if(!OZ.isNullOrEmptyText(txt))
				return "[" + txt + "]";
			else
				return txt;
		} else {
			if(force) {
				int total = pageList.getCount();
				if(total == 0) return "";

				for(int i=0; i < total; i++) {
					pp = pageList.getTab(i).getReport();
					if(pp.isHidden()) continue;

					pp.applyAttributes(pp.getLayer(), list);
				}
			} else {
				pp = p != null ? p : getCurrentPage();
				if(pp == null) return "";

				if(isAnyMode()) {
					// use the report that owns the page shown in the current range
					ReportPage pgPg = pp.getSession().getPageSet(true).findPage(pp.getSession().getFirstPage(), pp.getSession().getLastPage());
					if(pgPg == null) return "";

					pp = pgPg.document.getViewer();
					if(pp == null) return "";
				}

				pp.applyAttributes(pp.getLayer(), list);
			}
			return toJsonWithName(pp, list, "", false, isReportSavingUsed);
		}

	}

	public String toJsonNoName(DocumentView ppg, CJOZAttributeList list){

		return toJsonWithName(ppg, list, "", false);
	}

	public String toJsonWithName(DocumentView ppg, CJOZAttributeList list, String name, boolean multiple) {
		return toJsonWithName(ppg, list, "", false, false);
	}

	public String toJsonWithName(DocumentView ppg, CJOZAttributeList list, String name,
								 boolean multiple, boolean isMetaDataNeeded) {
		int length = list.getLength();
		String[] parts;
		AttributeMap di = new AttributeMap();

		for(int i = 0; i<length; i++) {
			final String key = list.getName(i);
			if(OZ.isNullOrEmptyText(key))
				continue;

			parts = StringSplitter.split(".", key);
			if(parts.length >= 1) {
				di.putPath(parts, 0, new AttributeValue(list.getValue(i)));
			}
		}

		if(isMetaDataNeeded) {
			AttributeMap metaInfo = new AttributeMap();

			metaInfo.put("user_id", new AttributeValue(ppg.peekPendingResult().getReportSettings("").getUser()));
			metaInfo.put("user_name", new AttributeValue(ppg.peekPendingResult().getReportSettings("").getUser()));
			// current time on the server clock, when the server time is known
			long callTime = Environment.s_serverTime > 0L?
					System.currentTimeMillis() - Environment.s_clientTime + Environment.s_serverTime
					: 0L;

			if(callTime > 0L) {
				metaInfo.put("save_time", new AttrValue(OZ.toStringOf(Long.valueOf(callTime))));
			}

			di.put("__meta_info__", metaInfo);
		}

		String jsonTxt = "";
		if(multiple)
			jsonTxt = "{\"ReportDisplayName\":\"" + name + "\",\"Input\":" + di.toJson() + "}";
		else
			jsonTxt = di.toJson();
		if(jsonTxt.equals("{}") && !multiple)
			return "";
		else
			return jsonTxt;
	}

	public void bindPages(final DocumentView pp, boolean clear, int effSrcPage, int effDstPage) {
		if(pp == null) return;

		int bindPerPage = pp.peekPendingResult().getOptions().getBindPageCount();
		if(bindPerPage < 1) return;

		if(effSrcPage == -1)
			effSrcPage = getPageCount(true);

		int toBind = 0;
		if(!clear)
			toBind = (effSrcPage / bindPerPage) - ((effSrcPage - effDstPage) / bindPerPage);

		if(toBind == 0 && clear) toBind = 1;
		for(int i = 0; i<toBind; i++) {
			String method = "OZPageBindCommand";
			ObjectList args = new ObjectList(String.class);
			args.add(OZ.toStringOf(Integer.valueOf(pp.getSavedIndex())));
			args.add(OZ.toStringOf(Integer.valueOf(effSrcPage)));
			if(appContext.mode != 2) {
				appletBridge.call(method, args);
			} else {
				EmbeddedBridge.dispatch(args);
			}
		}
	}

	public void closePageView(final DocumentView p)  {
		closePage(p, false);
	}

	public void closePage(final DocumentView pg, final boolean io) {
		if(pg != null && pg.getSession() == null) return;

		DocumentView p = pg;
		if(p == null)
			return;
		if((p.peekPendingResult().getReportSettings("").getFlags() & 2) != 0)
				return;

		if(p.peekPendingResult().getOptions().notifyOnClose() && !io) {
			String name = p.peekPendingResult().getReportName();
			int idx = p.getSavedIndex();
			JsonObjectBuilder sb = new JsonObjectBuilder();
			sb.put("reportname", name);
			sb.put("index", Integer.valueOf(idx));
			sendCommand("Close", sb.toJson());
		}

		if(pg.getSession().isBusy()) {
          postMessage(28, Messages.getMessage("61035"));
          return;
      }
      closePageInternal(p, true);

      if(isDesignMode()) {
  		disposeFormsAndReset();
  		if(pageModel != null) {
  			pageModel = null;
  		}

  		pageModel = new RowLayout();
  		pageModel.layout(settings2.getViewerOptions().getViewMode(), settings2.getViewerOptions().getViewOption(), null);
  		pageModel.setEnabled(true);
  		viewMode = 0;
      } else
        if(isSnapshotMode()) {
          int pp = pageList.getCount();
          for(int i = 0; i < pp; i++) // documents are released before the layout changes
              pageList.getTab(i).release();

          int index = pg.getSavedIndex();
          if(pageModel.getCache() != null)
          	pageModel.getCache().remove(pg);

          int newIndex = findFreeSlot(pg);

          pageModel.removeAt(index);
          pageModel.invalidate(true);

          removeDocument(pg);

          if(getCurrentPage() != null)
          	pageModel.layout(getCurrentPage().getSession().getViewMode(), getCurrentPage().getSession().getViewOption(), getCurrentPage());

          pp = pageList.getCount();
          for(int i = 0; i < pp; i++) {
              p = pageList.getTab(i).getReport();
              if(p != null) {
                  releasePage(p);
                  p.resetShapes();
                  if(p.getSession() != null)
                  	p.getSession().refresh();
              }
          }

          if(pp > 0)
          	showPageAt(pageList.getCount() > newIndex ? newIndex : newIndex - 1);
     } else
      	removeDocument(pg);

        if(pageList != null && pageList.getCount() == 0) {
          if(pageView != null && pageView.isOpen())
              pageView.close();
        }
	}

    public void openPageById(int id) {

        DocumentView p = null;
        for(int i=0; i<pageList.getCount(); i++) {
            p = pageList.getTab(i).getReport();
        	if(p.getId() == id)
        		break;
        	p = null;
        }

        if(p != null) {
            selectReport(p.getSavedIndex(), false);
        }
   	}

    private void navigateToPageId(Object tableId, Object expr) { // closes the given document, then calls back into the document it came from
        int id = ((Integer)tableId).intValue();
        String expression = (String)expr;

        DocumentView p = null;
        for(int i=0; i<pageList.getCount(); i++) {
            DocumentView pp = pageList.getTab(i).getReport();
        	if(pp.getId() == id) {
        		p = pp;
        		break;
        	}
        }

        if(p == null)
            return;

        // read before the document is closed
        int table = p.selectedIndex;
        int row = p.scrollPosition;
        int expansion = p.currentPage2;
        closePageView(p);
        if(table < 0)
            return;

        p = null;
        for(int i=0; i<pageList.getCount(); i++) {
            final DocumentView dp = pageList.getTab(i).getReport();
        	if(dp.getId() == table) {
        		p = dp;
        		break;
        	}
        }

        if(p == null)
            return;

        ShapeDocument pane = (ShapeDocument)p.getLayer().children.get(
                expansion);
        pane.notifyScript(row, new Object[] { expression });
    }
	DocumentView currentDocument;
	DocumentView previousDocument;
	private DataLoader dataLoader;
	DataCache dataCache;
	private DataStore dataStore;
	PrintServer printServer=null;
	private boolean pending;
	public MainMenu mainMenu;
	public NavigationDialog navigationDialog;
	public ReportPanel reportPanel;
	public ReportPanel secondaryPanel=null;
	public PageNavigator pageNavigator;
	public TreeView treeView;
	public PageToolbar pageToolbar;
	private ViewerSettings viewerSettings;
	private boolean active;
	private LayoutBuilder layoutBuilder;
	private Timer scrollTimer;
	private Timer statusTimer;
	SequenceCounter sequenceCounter;
	public boolean loaded;
	private ObjectList listeners;
	public boolean printing;
	private Hashtable exportStreams;
	/** zip groups of a zip export; created by the export controller when the export begins */
	public oz.viewer.core.ZipCollector zipCollector;
	public StringMap getZipGroups() { return zipCollector == null ? null : zipCollector.groups; }
	/** the first open report (the main one), else the active one */
	public DocumentView getMainViewer() { return pageArray.size() > 0 ? (DocumentView) pageArray.get(0) : getCurrentPage(); }
	public ObjectList getViewers() { return getReportTable(); }
	public String getExportPath() { DocumentView v = getMainViewer(); return v == null ? "" : v.getOptions().getExportSettings().getFullPath(); }
	/** zip groups of the running zip export, made on first use */
	public StringMap getZipEntries() { if (zipCollector == null) zipCollector = new oz.viewer.core.ZipCollector(); return zipCollector.groups; }
	/** the document is still one of the open reports */
	public boolean hasDocument(DocumentView doc) {
		for (int i = 0; i < getPageCount(); i++)
			if (getReport(i) == doc) return true;
		return false;
	}
	private int viewState;
	private String imagePath = "";
	private StringMap dataBuffer=new StringMap();
	private ObjectList exportDataSets=new ObjectList(ExportField.class);
	public Image icon2;

	/**
	* Design mode is globally enabled
	*/
	public void enableDesignMode(){
		DocumentView page= getCurrentPage() ;

		if(!getSettings().getFormSettings().isDesignEnabled()){
			context.setPenEnabled( false);
			this.getSettings().getFormSettings().setDesignEnabled(true);
			page.getSession().applyMode();
		}
	}
	/**
	* Design mode is globally disabled
	*/
	public void disableDesignMode(){
		if(!Environment.s_beForm){
			return;
		}

		DocumentView page=getCurrentPage() ;

		if(getSettings().getFormSettings().isDesignEnabled()){
			context.setPenEnabled( false);
			this.getSettings().getFormSettings().setDesignEnabled(false);
			page.getSession().applyMode();
		}
	}
	/**
	* Form mode is globally enabled
	*/
	public void startFormMode(){
		if(!Environment.s_beForm){
			return;
		}
		DocumentView page= getCurrentPage() ;
		if(!getSettings().getFormSettings().isDesignEnabled()){
			getSettings().getFormSettings().setFormEnabled(true);
			page.getSession().applyMode();
			this.gridPanel.update(this.settings2.getPageInfo());
			this.gridPanel.rebuildToolbar();
			updatePageScale(page);
			selectPage(page);
			this.resetPending.updateSettings(this.settings2.getCommentOptions());
			resetPending.rebuild();
			if(this.getScroller().getComponentCount()>0){
				this.getScroller().setVisible(true);
			}
			repaintPanel();
		}

	}

	/**
	* Form mode is globally disabled
	*/
	public void stopFormMode(){
		if(!Environment.s_beForm){
			return;
		}

		DocumentView page= getCurrentPage() ;
		getSettings().getFormSettings().setFormEnabled(false);
		page.getSession().applyMode();
		this.gridPanel.update(this.settings2.getPageInfo());
		this.gridPanel.rebuildToolbar();

		selectPage(page);

		this.resetPending.updateSettings(this.settings2.getCommentOptions());
		resetPending.rebuild();
		this.getScroller().setVisible(false);
		repaintPanel();

	}
	public boolean isFormEnabled(){
		return Environment.s_beForm;
	}
	public void findText(boolean byInputType, String theText,int mode)
		{
			if (theText.length() == 0)
				{
					return;
				}

			DocumentView currentViewer = context.viewer.getCurrentPage();
			if( currentViewer  == null )
				return;


			PageManager pageManager =context.viewer.getCurrentPage().getRenderer();
			// Settings held by the open search dialog win; otherwise one shared SearchCursor is
			// kept and created lazily, and creating it also resets the searcher.
			SearchCursor finder = null;
			if(bookmarkPanel!=null){
				finder=bookmarkPanel.searchHistory;
			}else if(null!=connectionInfo){
				finder=connectionInfo;
			}else{
				connectionInfo=new SearchCursor();
				finder=connectionInfo;
				this.documentState.reset();
			}

			if (finder.getShape() == null ||!finder.getShape().isVisible())
				{
					finder.reset();
					finder.setStartX(pageManager.getOffsetX());
					finder.setStartY(pageManager.getOffsetY());
				}
			String inputdatavalue =currentViewer.peekPendingResult().getFindOptions().getFindType();
			if(!byInputType){
				inputdatavalue="text";
			}
			finder.setType(inputdatavalue);
			if (!documentState.findText( finder,  mode,  theText, currentViewer.getOverlay(),
			 currentViewer.getRenderer()))
				{
					if(bookmarkPanel!=null&&bookmarkPanel.isShowing()){
						bookmarkPanel.setEnabled(false);
						ViewerUtil.showWarningMessage(null, ViewerUtil.localize("find.dlg.error.detail.label"));
						bookmarkPanel.setEnabled(true);
					}else {
						ViewerUtil.showWarningMessage(null, ViewerUtil.localize("find.dlg.error.detail.label"));
					}
				}
			if(isCommentingAllowed()){
				JsonObjectBuilder commentData=new JsonObjectBuilder();
				commentData.put("str",theText);
				commentData.put("type",inputdatavalue);
				commentData.putValue("checkword",Boolean.valueOf( (mode &2)==0),true);
				commentData.putValue("checkmatchcase",Boolean.valueOf( (mode &4)==0),true);
				if( (mode &1)==0){
					commentData.put("direction","down");
				}else{
					commentData.put("direction","up");
				}

				commentData.put("reportname"  ,getCurrentPage().peekPendingResult().getReportName());
				sendCommand("Find", commentData.toJson());
			}

		}
	public ObjectList getReportTable() {
		return pageArray;
	}
	private void loadIcon(String iconfeed){
		// no icon will be updated on frame when it is null
		if(frame==null)
			{
			return;
			}
		if ( !(OZ.isNullOrEmptyText(iconfeed) ))
			{
				if (OZ.compareIgnoreCase(iconfeed, "NULL") == 0)
					{
						if (icon2 == null)
							icon2 = OZ.loadImageResource("viewer.gif");
						frame.setIconImage(icon2);
					}
				else
					{
						StringRef u = new StringRef(iconfeed);
						StringRef pdata = new StringRef(null);
						DocumentView currentView=getCurrentPage();
						try
							{
								currentView.getRepositoryAgent().fetch(u,pdata,false);
								OZByteArray aobj = (OZByteArray) pdata.value;
								if (aobj != null)
									{
										frame.setIconImage(new ImageIcon(aobj.toArray() ).getImage());
									}
								else
									{
										if (icon2 == null)
											icon2 =  OZ.loadImageResource("viewer.gif");
										frame.setIconImage(icon2);
									}
							}
						catch(Throwable e)
							{
								// the frame keeps its current icon
							}
					}
			}
		else
			{
				if (icon2 == null)
					icon2 =  OZ.loadImageResource("viewer.gif");
				frame.setIconImage(icon2);
			}
	}

	public void setIconPath(String path)
		{
			currentPath = path;
		}

	public void setImagePath(String path)
		{
			imagePath = path;
		}
	public String getIconPath()
		{
			return currentPath;
		}
	public Image getIconImage()
		{
			String imagePath = this.imagePath;
			if (!(OZ.isNullOrEmptyText(imagePath)))
				{
					if (OZ.compareIgnoreCase(imagePath, "NULL") == 0)
						{
							icon = null;
						}
					else
						{
							StringRef u = new StringRef(imagePath);
							StringRef pdata = new StringRef(null);
							DocumentView currentView=getCurrentPage();
							try
								{
									currentView.getRepositoryAgent().fetch(u,pdata,false);
									OZByteArray aobj = (OZByteArray) pdata.value;
									if (aobj != null)
										{
											icon = new ImageIcon(aobj.toArray() ).getImage();
										}
									else if (icon == null)
										{
											icon =  OZ.loadImageResource("viewer.gif");
										}
								}
							catch(Throwable e)
								{
									// the current icon is kept
								}
						}
				}
			else if (icon == null)
				{
					icon = OZ.loadImageResource("viewer.gif");
				}
			return icon;
		}
	public void expandAll(){
		setAllExpanded(true);
	}
	public void collapseAll(){
		setAllExpanded(false);
	}
	public void expandGroup(String indices){
		setExpanded(indices,true);
	}
	public void collapseGroup(String indices){
		setExpanded(indices,false);
	}
	public void setAllExpanded(boolean enabled){
		boolean isEmpty=isAnyMode() ;
		for(int i=0;i<this.pageList.getCount();i++){
			applyNodeFlag(this.pageList.get(i),!isEmpty,enabled);
		}
		if(isEmpty){
			this.refreshNode(getActiveView());
		}
	}

	public void setExpanded(String indices,boolean enabled){
		if(OZ.isNullOrEmptyText(indices)){
			return;
		}
		boolean isEmpty=isAnyMode() ;
		ObjectList intList=new ObjectList(String.class);
		StringSplitter.split(",", indices, intList);
		for(int i=0;i<intList.size();i++){
			int j=OZ.parseIntLenient((String)intList.get(i));
			applyNodeFlag(this.findPage(j),!isEmpty,enabled);
		}
		if(isEmpty){
			this.refreshNode(getActiveView());
		}

	}
	public void applyNodeFlag(PageView node,boolean refreshNeeded,boolean enabled){
		if(node==null){
			return;
		}
		node.enabled=enabled;
		if(refreshNeeded){
			refreshNode(node);
		}
	}
	public void refreshNode(PageView node){
		if(node==null){
			return;
		}
		node.resetLayout();
		if(node.getModel().getLayer()!=null&&node.getModel().getLayer().active){
			node.repaintAll();
		}

	}
	public int getLayoutVersion(){
		return this.busyCounter;
	}

	public void onLayoutChanged(){
		busyCounter++;
		if(this.isDesignMode()&& this.settings2.getGeneralSettings().isEnabled()
			&& this.actionHandler.state.mode.isActive()){

			// only the first page that has a renderer is updated
			for(int i=0;i< this.getPageCount();i++){
				DocumentView view=this.getReport(i);
				if(view==null){
					continue;
				}
				PageManager pm=view.getRenderer();
				if(pm==null){continue;}
				pm.loadRemainingFieldPath();
				return;
			}
			return;
		}

	}
	public boolean canExportAs(ViewerContext viewerContext,String format) {
		if(SessionState.current().restrictedMode!= 0) {
			return false;
		}
		if(OZ.compareIgnoreCase(format,"XLS")==0){
			return viewerContext.getExcelOptions().isExportable();
		}else if(OZ.compareIgnoreCase(format,"XLSX")==0){
			return viewerContext.getXlsxOptions().isExportable();
		}else if(OZ.compareIgnoreCase(format,"HTML")==0){
			return viewerContext.getHtmlOptions().isExportable();
		}else if(OZ.compareIgnoreCase(format,"MHT")==0){
			return viewerContext.getMhtOptions().isExportable();
		}else{
			return viewerContext.getExportOptions().isExportEnabled();
		}
	}

	public void setExportStreams(Hashtable theValue)
		{
			this.exportStreams = theValue;
		}
	public Hashtable getExportStreams()
		{
			return exportStreams;
		}
	public void createExportStreams()
		{
			exportStreams = new Hashtable();
		}
	public void clearExportStreams()
		{
			exportStreams = null;
		}
	public void beginExport(){
		if(this.currentJob!=null){
			this.currentJob.startIndex++;
		}
	}
	public void endExport(){
		if(this.currentJob!=null){
			this.currentJob.startIndex--;
			if(this.currentJob.startIndex==0){
				if (this.getExportStreams() != null)
					{
						AttributeMap jobResults = new AttributeMap();

						AttributeValue jobRef;
						Enumeration  streams=this.exportStreams.keys();
						String streamUrl;
						while(streams.hasMoreElements()){
							streamUrl=(String)streams.nextElement();
							jobRef = new AttributeValue(Base64Encoder2.encode( (byte[])this.exportStreams.get(streamUrl)));
							jobResults.setAttribute(streamUrl,jobRef);
						}
						String jobContext=jobResults.serialize();
						if(this.appContext.mode != 2){
							String method="OZExportMemoryStreamCallBack";
							ObjectList vargs=new ObjectList(String.class);
							vargs.add(jobContext);
							this.enqueueCommand(1127,(Object)method, (Object)vargs);
						}
					}
				this.clearExportStreams();
				if(this.currentJob.endIndex>=0){
					DocumentView targetViewer=null;
					DocumentView currentView=null;
					for(int j=0;j<this.pageList.getCount();j++){
						currentView=this.pageList.get(j).getModel();
						if(currentView.getSavedIndex()==this.currentJob.endIndex){
							targetViewer=currentView;
							break;
						}
					}


					if(targetViewer!=null&&this.currentJob.selection!=null){
						targetViewer.setPendingResult(this.currentJob.selection);
						targetViewer.getRenderer().settings=targetViewer.peekPendingResult();
						for(Map.Entry entry:(Set<Map.Entry>)targetViewer.getAttributes().entrySet()){
							ReportLoader builder=(ReportLoader)entry.getValue();
							builder.setOptions(targetViewer.peekPendingResult());
						}
					}
				}
				this.currentJob=null;
			}
		}
	}

	public DocumentView getReportById(int reportId){
		DocumentView reportPage=null;
		for(int i=0;i<this.pageList.getCount();i++){
			DocumentView s=this.pageList.get(i).getModel();
			if(s.getReportIndex()==reportId){
				reportPage=s;
				break;
			}

		}
		return reportPage;
	}


	public String copyReportData(boolean isJson){
		String xmlData="";
		if(isJson){
			xmlData=this.getFormData(false);

		}else{
			xmlData=this.getFormText(false);
		}
		if(this.isCommentingAllowed()){
			JsonObjectBuilder commentData=new JsonObjectBuilder();
			commentData.put("reportname"  ,getCurrentPage().peekPendingResult().getReportName());

			if(isJson){
				commentData . put("type","json");
			}else{
				commentData . put("type","xml");
			}
			commentData.put("clipboardtext",xmlData);
			sendCommand("CopyInputData", commentData.toJson());
		}

		return xmlData;
	}


	public StringMap  getDataBuffer(){
		if(dataBuffer==null){
			dataBuffer=	new StringMap();
		}
		return dataBuffer;
	}
	public void resetDataBuffer(){
		if(dataBuffer!=null){
			dataBuffer.clear();
			dataBuffer=	null;
		}
	}
	public void setReportName(String reportName){
		this. currentFile  =reportName;
	}
	public String getReportName(){
		return currentFile;
	}
	public void showReport(int reportIndex,boolean isShow){
		DocumentView reportPageView=this.getReport(reportIndex);
		if(!reportPageView.peekPendingResult().getOptions().notifiesReportVisibility()){
			return ;
		}
		JsonObjectBuilder commentData=new JsonObjectBuilder();
		commentData.put("reportname"  ,getReport(reportIndex).peekPendingResult().getReportName());
		commentData.put("index",Integer.valueOf(reportIndex));
		if(isShow){
			sendCommand("ShowReport", commentData.toJson());
		}else{
			sendCommand("HideReport", commentData.toJson());
		}

	}


	public int onScrollCompare(Object velocity1, Object  velocity2)
		{
			reportScrollState();
			return 0;
		}
	public void reportScrollState(){
		if( isCommentingAllowed()&&getCurrentPage().getRenderer().isRunning()) {
			PageView page = this.getCurrentPage().getSession();
			if (this.isAnyMode() && this.getActiveView()!=null) {
				page = this.getActiveView();
			}

			if(page==null){return;}
			PageAlignment newValue = PageAlignment.compute(page);
			boolean sendevent=false;

			PageAlignment value=page.popup;
			if(value!=null){
				if (newValue.hAlign != value.hAlign) {
					sendevent = true;
				}
				else if (newValue.vAlign != value.vAlign) {
					sendevent = true;
				}
			}else{
				sendevent=true;
			}
			page.popup = newValue;
			if (sendevent) {
				JsonObjectBuilder commentData=new JsonObjectBuilder();
				commentData.put("horizontalscroll_status",newValue.getHorizontalAlign());
				commentData. put("verticalscroll_status",newValue.getVerticalAlign());
				commentData.put("reportname"  ,getCurrentPage().peekPendingResult().getReportName());
				sendCommand("ScrollReport", commentData.toJson());
			}

			if(getCurrentPage().peekPendingResult().getOptions().notifiesViewArea()){
				// a scroll change also updates the view area
				if(!sendevent){
					if(newValue.type == value.type && newValue.subType == value.subType){
						if(Math.abs(newValue.scale -value.scale)> .001){
							sendevent=true;
						}else if(Math.abs(newValue.left -value.left)> .0000001){
							sendevent=true;
						}else if(Math.abs(newValue.top -value.top)> .0000001){
							sendevent=true;
						}else if(Math.abs(newValue.right -value.right)> .0000001){
							sendevent=true;
						}else if(Math.abs(newValue.bottom -value.bottom)> .0000001){
							sendevent=true;
						}
					}else{
						sendevent=true;
					}
				}

				if(sendevent){
					JsonObjectBuilder commentData=new JsonObjectBuilder ();
					commentData . put("zoomvalue",Integer.valueOf((int)OZ.roundToLong(newValue.scale)));
					commentData. put("viewmode",ViewerSettings.zoomModes.get(Integer.valueOf(newValue.type)));
					commentData . put("pagedisplay",ViewerSettings.pageLayouts.get(Integer.valueOf(newValue.subType)));
					JsonObjectBuilder viewArea=new JsonObjectBuilder();
					viewArea.put("left",Double.valueOf(newValue.left));
					viewArea.put("top",Double.valueOf(newValue.top));
					viewArea.put("right",Double.valueOf(newValue.right));
					viewArea.put("bottom",Double.valueOf(newValue.bottom));
					commentData . put("viewarea",viewArea);
					commentData .put("reportname"  ,getCurrentPage().peekPendingResult().getReportName());
					commentData .put("reportindex" , Integer.valueOf(getCurrentPage().getReportIndex()));

					sendCommand("UpdateViewArea",  commentData .toJson());
				}
			}
		}
	}


	public String buildDataSetXml(DocumentView settings2){
		FormArray dataSets=new FormArray();
		ShapeDocument shape=null;

		for(int i=0;i<settings2.getLayer().children.size();i++){
			shape=(ShapeDocument)settings2.getLayer().children.elementAt(i);
			ObjectList list=shape.getFormDefinitions();
			if(list==null){
				continue;
			}
			FormNode dataSetNode=null;
			ServiceDescriptor sd;
			for(int j=0;j<list.count();j++){
				sd= (ServiceDescriptor)list.elementAt(j);
				if(sd!=null){
					dataSetNode=this.buildDataSetNode(sd.inputs );
					if(dataSetNode!=null){
						String serviceName=sd.getOdiName();
						int index=serviceName.indexOf(".odi");
						if(index>-1){
							serviceName=serviceName.substring(0,index);
						}
						if(OZ.isNullOrEmptyText(serviceName)){
							if(2==sd.getType()){
								serviceName="DataService";
							} else if(1==sd.getType()){
								serviceName="FXData";
							}
						}
						AttributeMap foo=new AttributeMap();
						foo.setAttribute("name",new AttributeValue(serviceName));
						foo.setAttribute("datasets",dataSetNode);
						dataSets.add(foo);
					}
				}
			}


			if(shape.controller!=null&&shape.controller.dataSets!=null){

				dataSetNode=this.buildDataSetNode(shape.controller.dataSets );
				if(dataSetNode!=null){
					AttributeMap foo=new AttributeMap();
					foo.setAttribute("name",new AttributeValue("ExtendedDataSet"));
					foo.setAttribute("datasets",dataSetNode);
					dataSets.add(foo);
				}

			}
		}
		return dataSets.serialize();
	}

	/** the data sets held in the map as one list of data set nodes; null when none has fields */
	private FormNode buildDataSetNode(StringMap dataSets) {
		FormArray list = new FormArray();
		for (Object value : dataSets.values())
			if (value instanceof SortableDataSet) {
				FormNode node = buildDataSetNode((SortableDataSet) value);
				if (node != null)
					list.add(node);
			}
		return list.size() == 0 ? null : list;
	}

	private   FormNode buildDataSetNode(SortableDataSet dataSource) {
		FormArray nodesList = new FormArray();
		int fieldCount = dataSource .getFieldCount();
		String recordName = dataSource.getName();
		int rowCount=dataSource.getRowCountOf(0);

		if (fieldCount == 0)
			{
				return null;
			}
		for (int i = 0; i <fieldCount; i++) {
			String fieldName = dataSource.getFieldName(i);
			AttributeMap fieldData = new AttributeMap();
			fieldData.setAttribute("name",new AttributeValue(fieldName));
			nodesList.add(fieldData);
		}
		AttributeMap ds =new AttributeMap();
		ds.setAttribute("name",new AttributeValue( recordName));
		ds.setAttribute("rowcount",new AttributeValue(OZ.toStringOf(Integer.valueOf(rowCount))));
		ds.setAttribute("datafields",nodesList);
		return ds;

	}

	private  FormNode buildNestedDataSets(ExportField field,String parentName){
		ObjectList list=(ObjectList)this.dataSetCache.get(parentName);
		int size=list.length();
		if(size<=0){return null;}
		FormArray dataSets=null;
		for(int i=0;i<size;i++){
			ExportField child=	(ExportField)list.item(i);
			SortableDataSet ds=child.getRecord();
			if(!ds.hasRecords()){
				continue;
			}
			if(dataSets==null){
				dataSets=new FormArray();
			}
			if(child.hasChildren()){
				AttributeMap dataSet=(AttributeMap)	this.buildDataSetNode(ds);
				FormNode get=buildNestedDataSets(child,child.getName());
				if(get!=null){
					dataSet.setAttribute("datasets",get);
				}
				if(dataSet!=null) {
					dataSets.add(dataSet);
				}
			}else {
				AttributeMap dataSet=(AttributeMap)	this.buildDataSetNode(ds);
				if(dataSet!=null){
					dataSets.add(dataSet);
				}
			}
		}

		return dataSets;

	}
	private  FormNode buildExportDataSets(){
		int size=this.exportDataSets.length();
		ExportField field;

		FormArray dataSets=null;
		for(int i=0;i<size;i++){
			field=(ExportField)		this.exportDataSets.item(i);
			field.applyRange(0,0);
			SortableDataSet ds=field.getRecord();
			if(!ds.hasRecords()){
				continue;
			}
			if(dataSets==null){
				dataSets=new FormArray();
			}
			if(!field.hasChildren()){
				AttributeMap dataSet=(AttributeMap)	this.buildDataSetNode(ds);
				if(dataSet!=null){
					dataSets.add(dataSet);
				}
			}else{
				AttributeMap dataSet=(AttributeMap)	this.buildDataSetNode(ds);
				FormNode get=buildNestedDataSets(field,field .getName());
				if(get!=null){
					dataSet.setAttribute("datasets",get);
				}
				if(dataSet!=null) {
					dataSets.add(dataSet);
				}
			}
		}
		clearExportState();
		return dataSets;
	}
    public ObjectList nestedLists = new ObjectList(ObjectList.class);
    private IntList parameterStore = new IntList();
    private ObjectList exportQueue = new ObjectList(ExportField.class);
    private ObjectList pageNames = new ObjectList(String.class);

    // Builds the export tree: fields without a parent become roots, the others are added to
    // their parent's child list, and fields that have children are marked as such.
    public FormNode buildExportResult(StringMap dataSets) {
        String text = "";

        for (String name : (Set<String>) dataSets.keySet()) {
            pageNames.add(((SortableDataSet) dataSets.get(name)).getName());
        }

        int nameCount = pageNames.size();
        if (nameCount == 0) {
            return null;
        }

        ObjectList exportFields = new ObjectList(ExportField.class);

        String unusedName = "";
        for (int i = 0; i < nameCount; i++) {
            SortableDataSet dataSet = (SortableDataSet) dataSets.get(pageNames.get(i));
            ExportField field = new ExportField(dataSet, false, null, null);
            exportFields.add(field);

            dataSetCache.put(pageNames.get(i), new ObjectList(ExportField.class));
            exportQueue.add(field);
        }

        int fieldCount = exportFields.size();
        for (int i = 0; i < fieldCount; i++) {
            String parentName = ((ExportField) exportFields.getItem(i)).getParentName();
            if (parentName.isEmpty()) {
                exportDataSets.add(exportFields.getItem(i));
            } else {
                ((ObjectList) dataSetCache.get(parentName)).add(exportFields.getItem(i));
            }
        }

        int rootCount = exportQueue.count();
        for (int i = 0; i < rootCount; i++) {
            ExportField field = (ExportField) exportQueue.getItem(i);
            String parentName = field.getName();
            if (((ObjectList) dataSetCache.get(parentName)).count() > 0) {
                field.setHasChildren(true);
            }
        }

        return buildExportDataSets();
    }

    private void clearExportState() {
        ObjectList parentQueue = null;

        int rootCount = exportQueue.count();
        for (int i = 0; i < rootCount; i++) {
            if ((ExportField) exportQueue.getItem(i) != null) {
                parentQueue = null;
            }
        }

        ObjectList childList = null;
        int nameCount = pageNames.size();
        for (int i = 0; i < nameCount; i++) {
            if (!((String) pageNames.get(i)).equals("OZParam")) {
                childList = (ObjectList) dataSetCache.get(pageNames.get(i));
                childList = null;
                dataSetCache.remove(pageNames.get(i));
            }
        }

        dataSetCache.clear();
        exportQueue.clear();
        pageNames.clear();
        exportDataSets.clear();
    }

    public void updateDialogIfVisible() {
        if (getTocView() != null && getTocView().isVisible() && isAnyMode()) {
            getTocView().refresh(0);
        }
    }

    public String describePage(DocumentView view, int index, ReportPage item) {
        return InfoTypeParser.buildInfoJson(view, index, item);
    }

    public void clearPageLists() {
        if (nestedLists != null) {
            for (int i = 0; i < nestedLists.count(); i++) {
                ObjectList list = (ObjectList) nestedLists.get(i);
                for (int j = 0; j < list.count(); j++) {
                    ReportError element = (ReportError) list.get(i);
                    element = null;
                }
                list = null;
            }
            nestedLists.clear();
        }
    }

    public void resetCounter() {
        pageIndex = 0;
    }

    public String computeFormula(boolean all, String formula, ReportState state, DocumentView view) {
        ShapeState shape = view.getLayer();
        if (shape == null) {
            return "";
        }

        String scriptResult = ((ShapeDocument) shape.children.get(0)).invokeScriptCallback(all, formula, state);
        if (scriptResult.equals("null")) {
            return "";
        }

        for (int i = 0; i < shape.children.size(); i++) {
            SystemDataSetCursor dataSet = (SystemDataSetCursor) ((ShapeDocument) shape.children.elementAt(i)).getSystemParams();
            dataSet.setValue(scriptResult, 13);
            dataSet.setValue(OZ.toStringOf(Double.valueOf(state.bounds.x)), 14);
            dataSet.setValue(OZ.toStringOf(Double.valueOf(state.bounds.y)), 15);
        }

        view.peekPendingResult().getFormulaState().setResult(scriptResult);
        view.peekPendingResult().getFormulaState().setX(state.bounds.x);
        view.peekPendingResult().getFormulaState().setY(state.bounds.y);

        PageModel pageModel = view.getPageView(false);
        if (!pageModel.isReady()) {
            return "";
        }

        int rowCount = pageModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            ObjectList row = pageModel.getRow(i);
            int cellCount = pageModel.getCellCount(i);
            for (int j = 0; j < cellCount; j++) {
                ReportPage item = (ReportPage) row.elementAt(j);
                if (item != null) {
                    item.applyLocation(scriptResult, state);
                }
            }
        }

        return scriptResult;
    }

    public void advanceTo(int target) {
        int zero = 0;

        for (int page = pageStart; page < target; page++) {
            pageList.get(page).getDocument().sequenceNumber = counterValue;
        }

        pageStart = target;
        counterValue++;
        parameterStore.add(zero);
    }

    public String toXml2(CJOZAttributeList list) {
        return toXmlReport(list, "", false);
    }

    public String toXmlReport(CJOZAttributeList list, String reportName, boolean wrap) {
        int length = list.getLength();
        int count = 0;
        TextBuffer buffer = new TextBuffer();

        if (wrap) {
            buffer.append("<report name=\"");
            buffer.append(reportName);
            buffer.append("\">");
        }

        for (int i = 0; i < length; i++) {
            String name = list.getName(i);
            if (!OZ.isEmpty(name)) {
                count++;
                buffer.appendChar('<');
                buffer.append(name);
                buffer.appendChar('>');
                buffer.append(TextUtil.escapeXml(list.getValue(i)));
                buffer.appendChar('<');
                buffer.appendChar('/');
                buffer.append(name);
                buffer.appendChar('>');
            }
        }

        if (wrap) {
            buffer.append("</report>");
        }

        if (!wrap && count > 1) {
            buffer.append("");
            return "" + buffer.toString();
        }

        return buffer.toString();
    }

    public String getFormXml(boolean all) {
        return buildFormXml(all, false);
    }

    public String buildFormXml(boolean all, boolean wrap) {
        if (!Environment.s_beForm) {
            return "";
        }

        CJOZAttributeList list = new CJOZAttributeList();

        if (wrap) {
            String xml = "";
            if (!all && !isDesignMode()) {
                DocumentView view = getCurrentPage();
                if (view == null) {
                    return "";
                }

                view.collectMemos(list, null);
                xml = xml + toXmlReport(list, view.peekPendingResult().getDisplayName(), true);
            } else {
                int count = pageList.getCount();
                if (count == 0) {
                    return "";
                }

                for (int i = 0; i < count; i++) {
                    DocumentView view = pageList.get(i).getDocument();
                    if (!view.isAutoFit()) {
                        view.collectMemos(list, null);
                        xml = xml + toXmlReport(list, view.peekPendingResult().getDisplayName(), true);
                        list.clear();
                    }
                }
            }

            xml = "" + xml + "";
            return xml;
        }

        if (all) {
            int count = pageList.getCount();
            if (count == 0) {
                return "";
            }

            for (int i = 0; i < count; i++) {
                DocumentView view = pageList.get(i).getDocument();
                if (!view.isAutoFit()) {
                    view.collectMemos(list, null);
                }
            }
        } else {
            DocumentView view = getCurrentPage();
            if (view == null) {
                return "";
            }

            if (isDesignMode()) {
                ReportPage item = view.getCanvas().findPage(view.getCanvas().getPointerX(), view.getCanvas().getPointerY(), null);
                if (item == null) {
                    return "";
                }

                view = item.document.getViewer();
            }

            view.collectMemos(list, null);
        }

        return toXml2(list);
    }

    public String pageToXml(DocumentView view, ReportPage item) {
        if (!Environment.s_beForm) {
            return "";
        }

        CJOZAttributeList list = new CJOZAttributeList();
        view.collectMemos(list, item);
        return toXml2(list);
    }

    public String pageToJson(DocumentView view, ReportPage item) {
        if (!Environment.s_beForm) {
            return "";
        }

        CJOZAttributeList list = new CJOZAttributeList();
        view.collectMemos(list, item);
        return attributesToXml(list);
    }

    public String buildFormJson(boolean all, boolean wrap) {
        if (!Environment.s_beForm) {
            return "";
        }

        CJOZAttributeList list = new CJOZAttributeList();

        if (wrap) {
            String text = "";

            if (!all && !isDesignMode()) {
                DocumentView view = getCurrentPage();
                if (view == null) {
                    return "";
                }

                view.collectMemos(list, null);
                text = text + attributesToJson(list, view.peekPendingResult().getDisplayName(), true);
            } else {
                int count = pageList.getCount();
                if (count == 0) {
                    return "";
                }

                for (int i = 0; i < count; i++) {
                    DocumentView view = pageList.get(i).getDocument();
                    if (!view.isAutoFit()) {
                        view.collectMemos(list, null);
                        text = text + attributesToJson(list, view.peekPendingResult().getDisplayName(), true);
                        if (i < count - 1) {
                            text = text + ",";
                        }

                        list.clear();
                    }
                }
            }

            if (!OZ.isEmpty(text)) {
                text = "" + text + "]";
            }

            return text;
        }

        if (all) {
            int count = pageList.getCount();
            if (count == 0) {
                return "";
            }

            for (int i = 0; i < count; i++) {
                DocumentView view = pageList.get(i).getDocument();
                if (!view.isAutoFit()) {
                    view.collectMemos(list, null);
                }
            }
        } else {
            DocumentView view = getCurrentPage();
            if (view == null) {
                return "";
            }

            if (isDesignMode()) {
                ReportPage item = view.getCanvas().findPage(view.getCanvas().getPointerX(), view.getCanvas().getPointerY(), null);
                if (item == null) {
                    return "";
                }

                view = item.document.getViewer();
            }

            view.collectMemos(list, null);
        }

        return attributesToXml(list);
    }

    public String attributesToXml(CJOZAttributeList list) {
        return attributesToJson(list, "", false);
    }

    public String getFormJson(boolean all) {
        return buildFormJson(all, false);
    }

    public String attributesToJson(CJOZAttributeList list, String reportName, boolean wrapped) {
        int length = list.getLength();
        AttributeMap attributes = new AttributeMap();

        for (int i = 0; i < length; i++) {
            String name = list.getName(i);
            if (!OZ.isEmpty(name)) {
                // dotted attribute names become nested objects
                String[] parts = StringSplitter.split(".", name);
                if (parts.length >= 1) {
                    attributes.putPath(parts, 0, new AttributeValue(list.getValue(i)));
                }
            }
        }

        String empty = "";
        String json;
        if (wrapped) {
            json = "{\"ReportDisplayName\":\"" + reportName + "\",\"memo\":" + attributes.toJson() + "}";
        } else {
            json = attributes.toJson();
        }

        if (json.equals("{}") && !wrapped) {
            return "";
        }

        return json;
    }

    public String getPageMemo(DocumentView view) {
        ParamList paramList = null;
        String text = "";

        if (!this.context.isMemoEnabled()) {
            return text;
        }

        ShapeDocument document = (ShapeDocument) view.getLayer().children.get(0);
        paramList = document.getSourceMap();
        if (paramList != null) {
            int size = paramList.size();
            if (size > 0) {
                FormNode node = new AttributeMap();

                for (int i = 0; i < size; i++) {
                    ((AttributeMap) node).put(paramList.getEntry(i).name, new AttributeValue(paramList.getEntry(i).value));
                }

                text = node.toJson();
            }
        }

        return text;
    }

    public String getPageTable(DocumentView view) {
        String text = "";

        if (!context.isMemoEnabled()) {
            return text;
        }

        ShapeDocument document = (ShapeDocument) view.getLayer().children.get(0);
        ObjectList formDefs = document.getFormDefinitions();
        if (formDefs != null) {
            FormNode node = new AttributeMap();

            for (int i = 0; i < formDefs.length(); i++) {
                ServiceDescriptor service = (ServiceDescriptor) formDefs.elementAt(i);
                if (service != null) {
                    String name = service.getOdiName();
                    int indexOf = name.indexOf("");
                    if (indexOf > -1) {
                        name = name.substring(0, indexOf);
                    }

                    if (!OZ.isEmpty(name)) {
                        int size = service.bindings.size();
                        if (size > 0) {
                            AttributeMap inner = new AttributeMap();

                            for (int j = 0; j < size; j++) {
                                ((AttributeMap) inner).put(
                                    service.bindings.getEntry(j).name,
                                    new AttributeValue(service.bindings.getEntry(j).value)
                                );
                            }

                            ((AttributeMap) node).put(name, inner);
                        }
                    }
                }
            }

            text = node.toJson();
        }

        return text;
    }

    public boolean isDesignMode() {
        return getSettings().getModeOptions().isDesignMode();
    }

    public boolean isSnapshotMode() {
        return getSettings().getModeOptions().isSnapshotMode();
    }

    public boolean isAnyMode() {
        return isDesignMode() || isSnapshotMode();
    }

    public boolean hasFlag(DocumentView view, boolean flag) {
        ShapeState shape = view != null ? view.getLayer() : null;
        return checkFlag(shape, flag);
    }

    public boolean hasAnyFlag(boolean flag) {
        boolean result = false;
        int pageCount = getPageCount();

        if (pageCount > 0) {
            for (int i = 0; i < pageCount; i++) {
                DocumentView view = getReport(i);
                ShapeState shape = view != null ? view.getLayer() : null;
                if (shape != null) {
                    result = flag ? shape.hasSpecialElements() : shape.isInEditMode();
                    if (result) {
                        return true;
                    }
                }
            }
        } else {
            for (int i = 0; i < pageArray.size(); i++) {
                DocumentView view = (DocumentView) pageArray.get(i);
                ShapeState shape = view != null ? view.getLayer() : null;
                if (shape != null) {
                    result = flag ? shape.hasSpecialElements() : shape.isInEditMode();
                    if (result) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    public boolean checkFlag(ShapeState shape, boolean flag) {
        boolean result = false;

        if (shape != null) {
            result = flag ? shape.hasSpecialElements() : shape.isInEditMode();
        }

        if (!result && isDesignMode()) {
            result = hasAnyFlag(flag);
        }

        return result;
    }

    public SequenceCounter getLayoutHolder() {
        return cursor;
    }

    public void putResource(String name, byte[] bytes) {
        if (fileCache == null) {
            fileCache = new Hashtable<>();
        }

        fileCache.put(name, bytes);
    }

    public void addMessage(String message) {
        if (messageQueue == null) {
            messageQueue = new ObjectList(String.class);
        }

        messageQueue.addElement(message);
    }

    public void loadPage(String name, DocumentView view) {
        try {
            byte[] bytes = Base64Encoder2.decode(name);
            if (bytes != null) {
                view.render(bytes, bytes.length);
                if (isAnyMode()) {
                    for (int i = 0; i < pageList.getCount(); i++) {
                        DocumentView page = pageList.get(i).getDocument();
                        page.refreshView(page.peekPendingResult().getOptions().getViewMode(), true, page.peekPendingResult().getOptions().getViewOption());
                    }
                } else {
                    view.refreshView(view.peekPendingResult().getOptions().getViewMode(), true, view.peekPendingResult().getOptions().getViewOption());
                }
            }

            bytes = null;
        } catch (ReportableException e) {
        }
    }

    /**
     * True (the print is refused and the message shown) only while every report concerned is kept
     * to export (isPrintAllowed: the export bit of viewer.mode, which a restricted session always
     * reports); one report that may print lets the print go on.
     */
    public boolean reportPermissionError(boolean all) {
        boolean allowed = true;
        DocumentView view = null;

        if (all) {
            if (getPageCount() > 0) {
                for (int i = 0; i < pageList.getCount(); i++) {
                    view = pageList.get(i).getDocument();
                    if (view != null) {
                        if (!view.peekPendingResult().getViewerOptions().isPrintAllowed()) {
                            allowed = false;
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < getReportTable().count(); i++) {
                    view = (DocumentView) getReportTable().get(i);
                    if (view != null && !view.peekPendingResult().getViewerOptions().isPrintAllowed()) {
                        allowed = false;
                        break;
                    }
                }
            }
        } else {
            view = getCurrentPage();
            if (view != null && !view.peekPendingResult().getViewerOptions().isPrintAllowed()) {
                allowed = false;
            }
        }

        if (!allowed) {
            return false;
        } else {
            PrintController printer = new PrintController(true, this, getCurrentPage());
            printer.init(getCurrentPage().getRenderer(), getCurrentPage().peekPendingResult().getPrintSettings());
            printer.notifyResult("1");
            printer = null;
            String message = getPageLayout().getMessage(1020020016);
            if (getCurrentPage().peekPendingResult().getOptions().isMessageEnabled()) {
                String unused = "";
                JOptionPane.showMessageDialog(
                    null,
                    message,
                    Messages.getMessage("60012"),
                    1
                );
            }

            OZ.SEND_ERROR(message);
            return true;
        }
    }

    public void handleEvent(String name, String value, boolean flag) {
    }

    public void fireCustomEvent(String name, String value) {
        ObjectList args = new ObjectList(String.class);
        args.add(name);
        args.add(value);

        if (appContext.mode != 2) {
            if (applet == null) {
                return;
            }

            ((OZReportApplet) applet).FireOZCommand("OZCustomEvent", args);
        }
    }

    public void setUserKey(String key) {
        this.encryptionKey = key;
    }

    public String getUserKey() {
        return encryptionKey;
    }

    // Decrypts the value with a key derived from the user key when the report is encrypted.
    public String decryptValue(String value) {
        if (getSettings().getReportSettings("").isShowBorders()) {
            try {
                String userKey = getUserKey();
                if (OZ.isEmpty(userKey)) {
                    OZ.SEND_ERROR("The user key to decrypt is incorrect.");
                    return "";
                }

                String unusedResult = "";
                String path = "[encryptedforviewer].[oz1]." + userKey;
                PageLoader loader = new PageLoader();

                try {
                    String content = loader.keyBuilder().withSeed(path).withFlag(true).derive(path);
                    SourceFactory.setKeys(content, "0000000000000000");
                    String result = loader.cipherBuilder().withKey(content).withMode(SourceFactory.CIPHER_MODE).withInput(value).run(value);
                    SourceFactory.resetKeys();
                    return result;
                } catch (IOException e) {
                    OZ.SEND_ERROR("The user key to decrypt is incorrect.");
                    return "";
                }
            } catch (Exception ex) {
                OZ.SEND_ERROR("The user key to decrypt is incorrect.");
                return "";
            }
        }

        return value;
    }

    public void applyConfig(ViewerSettings settings) {
        if (settings == null) {
            settings = getSettings().getViewerOptions();
        }

        clientConnection.setMode(settings.getClientMode());
        clientConnection.setDefaultSize(settings.getDefaultSize());
    }

    public ImageService getClient() {
        return clientConnection;
    }

    // Merges two parameter lists of "key=value" entries; entries of the query replace
    // those of the extra list with the same key.
    private void mergeQueryString(DocumentView view, String query, String extra) {
        if (OZ.isEmpty(query)) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        String[] extraParts = StringSplitter.split("", extra);
        String[] queryParts = StringSplitter.split("", query);
        StringMap extraMap = new StringMap();
        StringMap queryMap = new StringMap();
        String part = null;
        int zero = 0;
        int minusOne = -1;
        String unused = "";

        for (int i = 0; i < extraParts.length; i++) {
            part = extraParts[i];
            if (!OZ.isEmpty(part)) {
                zero = part.indexOf('=');
                if (zero != minusOne) {
                    extraMap.put(OZ.left(part, zero), part.substring(zero + 1));
                }
            }
        }

        for (int i = 0; i < queryParts.length; i++) {
            part = queryParts[i];
            if (!OZ.isEmpty(part)) {
                zero = part.indexOf('=');
                if (zero != minusOne) {
                    queryMap.put(OZ.left(part, zero), part.substring(zero + 1));
                }
            }
        }

        String emptyKey = "";
        String emptyValue = "";
        for (String key : (Set<String>) queryMap.keySet()) {
            if (extraMap.containsKey(key)) {
                extraMap.remove(key);
            }
        }

        for (String key : (Set<String>) extraMap.keySet()) {
            String value = (String) extraMap.get(key);
            builder.append(key + "=" + value + "");
        }

        for (String key : (Set<String>) queryMap.keySet()) {
            String value = (String) queryMap.get(key);
            builder.append(key + "=" + value + "");
        }

        view.peekPendingResult().getConnection().setExtraParam(builder.toString());
    }
	

	/** Reports are shown one under the other in one scroll pane unless the viewer uses tabs. */
	public boolean isContinuous() { return !settings2.getOptions().isTabbedMode(); }

	/** Several report views are on screen at once. */
	public boolean isMultiView() { return isContinuous() && pageList != null && pageList.getCount() > 1; }

	public boolean isMultiReport() { return settings2.getOptions().isMultiModeEnabled(); }

	public boolean isDisposed() { return closing; }

	/** Commands queued by enqueueCommand and not yet processed, or an API run, which makes no page list or status panel. */
	public boolean hasPendingActions() { return OZReportAPI.isAPI() || !commandQueue.isEmpty(); }

	/** Custom events reach the hosting page only through an OZReportApplet (see fireCustomEvent). */
	public boolean hasListeners() { return applet instanceof OZReportApplet; }

	public void fireEvent(String name, String json) { fireCustomEvent(name, json); }

	public void postEvent(String name, String json) { fireCustomEvent(name, json); }

	public void postEvent(final String name, final String json, boolean later) {
		if (!later) {
			fireCustomEvent(name, json);
			return;
		}
		javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() { fireCustomEvent(name, json); } });
	}

	public void clearPending() { pendingPage = null; }

	/** viewer state read back from the open options' state file (rows of strings, see StateReader) */
	public ObjectList savedState;
	private int pageStatus;
	private PrintController launchPrinter;
	public Timer getSlideTimer() { return actionHandler.slideShow.timer; }
	/** drops the saved state and stops a running slide show before the next open */
	public void resetState() { savedState = null; getSlideTimer().stop(); clearPending(); }
	/** the first entry of the first saved row is the page to start on */
	public void applyState() {
		if (savedState != null && savedState.size() > 0 && ((ObjectList) savedState.get(0)).size() > 0)
			setPage(Integer.parseInt((String) ((ObjectList) savedState.get(0)).get(0)));
	}
	/** XML mode: the report is run for an XML template of its print settings */
	public boolean isXmlMode() { return settings2 != null && settings2.getPrintSettings().getXmlTemplate().length() != 0; }
	public void updateStatus(int status) { pageStatus = status; }
	public int getPageStatus() { return pageStatus; }
	/** the open is over: the pending page is let go (skipped while a slide show still needs it) */
	public void finishOpen() { clearPending(); }
	public PrintController getPrinter() { if (launchPrinter == null) launchPrinter = new PrintController(true, this); return launchPrinter; }

	public boolean canActivate(DocumentView qa) { return qa != null && qa.getRenderer() != null; }

	public void setCurrentReport(DocumentView p) { activate(p); }

	public void setWindowTitle(String title) { setTitle(title); }

	public void updateTitle(DocumentView doc) {
		if (doc != null) setTitle(doc.getTitle());
	}

	/** Selects the report whose view is at the given position of the page list. */
	public void showPageAt(int index) {
		PageView view = findPage(index);
		if (view != null && view.getReport() != null) selectReport(view.getReport().getSavedIndex());
	}

	/** Puts the report's view into the page list. */
	public void showPanel(PageView view) {
		if (view == null || pageList == null) return;
		for (int i = 0; i < pageList.getCount(); i++)
			if (pageList.get(i) == view) return;
		view.setContainer(pageList);
		pageList.add(view);
	}

	public void removeReport(DocumentView doc, boolean isDeprecate, boolean pageNumFirst) { removePage(doc, isDeprecate, pageNumFirst); }
	// ---------------------------------------------------------------- members the controller uses on itself

	/** the name flag: reports follow one another in multi-report mode */
	private boolean getFlagName() { return settings2.getViewerOptions().isMultiModeEnabled(); }

	/** the number flag: a set number of child reports is opened (viewer.childcount) */
	private boolean getFlagNumber() { return settings2.getViewerOptions().getMaxPages() > 0; }

	public ViewerContext getLayoutSettings2() { return settings2; }

	public oz.viewer.console.TreeView getTreeView() { return displayState; }

	public boolean isLocked(DocumentView page) { return page != null && page.isLocked(); }

	/** a report without a view of its own is shown inside another report (no panel or tree node of its own) */
	public boolean isSubReport(DocumentView page) { return page != null && page.getPanel() == null; }

	/** one report view at a time */
	public boolean isSinglePage() { return pageList == null || pageList.getCount() <= 1; }

	public boolean isLinked() { return settings2.getViewerOptions().isLinkedView(); }

	/** how the viewer is hosted (SessionDirectories.mode: 1 applet, 2 no window of its own, 3 application) */
	public int getMode() { return appContext.mode; }

	/** whether the linked reports of ctx are exported one by one in format (not merged, not OZD) */
	public boolean isLinkedExport(ViewerContext ctx, String format) {
		return ctx.getDocumentInfo().hasLinkedReports() && !ctx.getExportOptions().isMergeExport() && OZ.compareIgnoreCase(format, "OZD") != 0;
	}

	/** whether password equals the document password held by the settings of the view at index
	 *  (-1: of every open view); with ask the user is prompted for it first */
	public boolean checkPassword(boolean ask, String password, int index) {
		if (ask) password = JOptionPane.showInputDialog(frame, oz.viewer.form.ViewerUtil.localize("password.label"));
		if (password == null || pageList == null || pageList.getCount() == 0 || index >= pageList.getCount()) return false;
		for (int i = 0; i < pageList.getCount(); i++) {
			if (index >= 0 && i != index) continue;
			DocumentView doc = pageList.getView(i).getDocument();
			String expected = doc == null || doc.peekPendingResult() == null ? null : doc.peekPendingResult().getGlobal().getPassword();
			if (expected == null || !expected.equals(password)) return false;
		}
		return true;
	}

	public boolean isScaled() { return settings2.getViewerOptions().isFitToPage(); }

	/** the report as loaded: its page information and the toolbar states are shown again */
	private void finishLoad(DocumentView page, boolean repaint) {
		refreshPageInfo(page);
		if (repaint)
			repaintPage(page);
	}

	/** a deferred report is loaded by a background task */
	private void loadDeferred(DocumentView page, StringMap forms) { showProgress(page, false, forms); }

	/** comments may be drawn on a report that loaded and whose comment options allow it */
	public boolean hasRights(DocumentView page, boolean drawing) {
		return page != null && !page.isLocked() && (!drawing || page.peekPendingResult().getCommentOptions().isCommentEnabled());
	}

	/** the report's theme: the toolbars take their style again */
	private void applyTheme(String theme) {
		if (OZ.isNullOrEmptyText(theme))
			return;
		if (gridPanel != null)
			gridPanel.applyStyle();
		if (resetPending != null)
			resetPending.applyBackground();
	}

	private void syncTree(DocumentView page) {
		if (page != null && displayState != null)
			displayState.selectByIndex(page.getSavedIndex());
	}

	/** every toolbar and menu state again (command 2127) */
	private void updateUi() { new CommandListener(this, 2127).actionPerformed(null); }

	/** the zoom of the current report in percent; 100 without one */
	public int getZoom(boolean absolute) {
		DocumentView page = getCurrentPage();
		return page == null ? 100 : (int) OZ.roundToLong(absolute ? page.getZoomFactor() * 100 : page.getZoom());
	}

	/** position the report had in the page list, where a neighbour is shown after it closes */
	private int findFreeSlot(DocumentView page) {
		for (int i = 0; pageList != null && i < pageList.getCount(); i++)
			if (pageList.getTab(i).getReport() == page)
				return i;
		return 0;
	}

	private void removeDocument(DocumentView page) { removePage(page, false, true); }

	/** the report's cached pages are dropped before the layout changes */
	private void releasePage(DocumentView page) {
		if (page.getRenderer() != null)
			page.getRenderer().flush();
	}

	private void unregisterPage(int id) {
		for (int i = pageArray.size() - 1; i >= 0; i--)
			if (((DocumentView) pageArray.get(i)).getId() == id)
				pageArray.remove(i);
	}

	/** design mode after a close: open dialogs go and no page is pending */
	private void disposeFormsAndReset() {
		hideToolWindows();
		clearPending();
	}

	/** a failed reload leaves the report locked with message 27 */
	private void handleReloadFailure(DocumentView page, boolean notify) {
		page.setLocked(true);
		if (notify)
			postMessageFor(27, "", page);
	}

	/** the report about to be reloaded becomes the current one */
	private void prepareReload(int index, boolean merge) {
		if (!merge)
			selectReport(index);
	}

	/** the page list shows the reloaded report again */
	private void syncPageList(int index) {
		PageView view = findPanel(index);
		if (view != null)
			view.invalidate();
		showPageAt(findFreeSlot(view == null ? null : view.getReport()));
		repaintPanel();
	}

	/** the report with the given document id, or null */
	private DocumentView findByDocumentId(int id) {
		for (int i = 0; pageList != null && i < pageList.getCount(); i++) {
			DocumentView page = pageList.getTab(i).getReport();
			if (page != null && page.getDocumentId() == id)
				return page;
		}
		return null;
	}

	/** 1130: a report sent to the viewer goes to the host under the given name */
	private void openLink(Object host, Object reportText) { fireCustomEvent((String) host, (String) reportText); }

	/** 1135: a report finished rendering; its page information is shown again */
	private void handlePageRequest(Object index, Object finished) {
		DocumentView page = findByDocumentId(((Integer) index).intValue());
		if (page != null)
			finishLoad(page, Boolean.TRUE.equals(finished));
	}

	/** 2126: a report loaded; with true it is printed at once, else the host is told */
	private void onCommentUpdate(Object report, Object print) {
		DocumentView page = (DocumentView) report;
		if (Boolean.TRUE.equals(print)) {
			prepareDocument(page, false);
			return;
		}
		JsonObjectBuilder json = new JsonObjectBuilder();
		json.put("reportname", page.peekPendingResult().getReportName());
		json.put("index", Integer.valueOf(page.getSavedIndex()));
		sendCommand("Load", json.toJson());
	}

	/** 2131 (CloseReport): closes the report of that name, or the calling report when none is named */
	private void rebindData(Object index, Object name) {
		DocumentView page = null;
		for (int i = 0; pageList != null && i < pageList.getCount() && page == null; i++) {
			DocumentView p = pageList.getTab(i).getReport();
			if (p != null && OZ.compareIgnoreCase(p.peekPendingResult().getReportName(), (String) name) == 0)
				page = p;
		}
		if (page == null && OZ.isNullOrEmptyText((String) name))
			page = findByDocumentId(((Integer) index).intValue());
		if (page != null)
			closePage(page, false);
	}

	/** 2132 (ReBind): the rebind is carried out on the report it names */
	private void applyFieldData(Object index, Object args) {
		DocumentView page = findByDocumentId(((Integer) index).intValue());
		if (page == null)
			return;
		enqueueCommand(2132, index, args);
		processQueuedCommands(page, null);
	}

	/** 10025: a query command with its two values goes to the host */
	private void dispatchQuery(String command, String name, String value) { handleEvent(command, name + "=" + value, false); }

	/** the form of a report at nPage reloads its data, rebinds or relabels (see reloadWithForm) */
	public void updateField(int nPage, String group, String user, String remote, boolean lastViewed, boolean bMerge, int nPos) throws IOException {
		reloadWithForm(nPage, group, user, remote, lastViewed, bMerge, nPos);
	}

	public void reBind(int nPage, String group, String user, String remote, boolean lastViewed, boolean bMerge) throws IOException {
		reloadWithForm(nPage, group, user, remote, lastViewed, bMerge, 0);
	}
	/** the report's shape (sub-document) with the given document id, or null */
	private static ShapeDocument findShapeById(ShapeState state, int id) {
		for (int i = 0; state != null && i < state.children.size(); i++)
			if (((ShapeDocument) state.children.get(i)).docId == id)
				return (ShapeDocument) state.children.get(i);
		return null;
	}
	public static void fillPrintInfo(JsonObjectBuilder params, DocumentView qa, oz.viewer.print.PrintController ps, PageView p, String repName) {
		fillPrintParams(params, qa, ps, p, repName);
	}

	/** one contents entry shown in the tree (command 1131): title, 1-based page number, TOC level and y on the page */
	public static class ValueList {
		public String key;
		public int type;
		public int oldValue;
		public int newValue;
	}
	/** a hidden report shown again is laid out and, with repaint, drawn at once */
	public void renderReport(DocumentView page, boolean repaint) {
		page.refresh();
		if (repaint)
			repaintPage(page);
	}

	/** the tree selection and the page information follow the report at the index */
	public void setPageCursor(int index, boolean visible) {
		if (displayState != null && visible)
			displayState.selectByIndex(index);
		refreshPageInfo(getCurrentPage());
	}
	/** the pen toolbar, which carries the form selection in form mode */
	public oz.viewer.console.PenToolbar getSelectionBar() { return resetPending; }

	/** the pen toolbar comes up when the page allows input (capability bit 1) and holds buttons */
	private void showActiveControl() {
		if (getScroller().getComponentCount() > 0)
			getScroller().setVisible(true);
		relayout();
	}

	/** the grid bar is shown (grid flag bit 1); hiding is left to the user */
	private void showGrid() {
		if (gridPanel != null)
			gridPanel.setVisible(true);
		relayout();
	}

	/** a report about to leave the layout stops rendering; the highlight goes with the current one */
	private void closePageInternal(DocumentView page, boolean current) {
		if (page.getRenderer() != null)
			page.getRenderer().setActive(false);
		if (current && page == getCurrentPage())
			highlight = null;
	}

	/** a report (any one with all, else the current one) still has a print job running on its view */
	private boolean hasJobConfig(boolean all) {
		for (int i = 0; pageList != null && i < pageList.getCount(); i++) {
			DocumentView d = pageList.getTab(i).getReport();
			if (d != null && (all || d == getCurrentPage()) && d.getPrintState() != null && d.getPrintState().printController != null
					&& d.getPrintState().printController.getPrinter().hasPrintJob())
				return true;
		}
		return false;
	}

	/** the form data of the report shown in the view, as XML text */
	public String copyReportData(PageView view) {
		return view == null ? "" : copyReportData(false);
	}

	/** the content is laid out again after bars were shown or hidden */
	private void relayout() {
		contentPane2.revalidate();
		contentPane2.repaint();
	}

	public void setToolbarVisible(boolean visible) {
		if (gridPanel != null)
			gridPanel.setVisible(visible);
		relayout();
	}

	/** the bookmark tree beside the pages */
	public void setBookmarksVisible(boolean visible) {
		if (pageView != null)
			pageView.setTreeVisible(visible);
	}
	public oz.viewer.ui.tree.SidePanel getSidePanel() { return sidePanel; }
	/** the side panel, expanded or styled from the viewer options when a launch ends */
	public oz.viewer.ui.tree.SidePanel getControlPanel() { return sidePanel; }

	private void updateSidePanel(DocumentView page) {
		if (sidePanel != null)
			sidePanel.update();
	}
	/** parameter lists queued for the reports to open one after another (the queue parameter); pageIndex is the next */
	public ObjectList queuedParams;

	/** the progress dialog counts one step only instead of one per extra report */
	public boolean singleStep;
	/** the viewer options read for a report's form go over the report's own viewer options */
	private void applySettings(DocumentView page, ViewerSettings from, ViewerSettings to) {
		if (from != null && to != null && from != to)
			from.copyTo(to);
	}
	/** the zoom box of the page toolbar; null without a toolbar */
	public oz.viewer.ui.form.TextComponent getZoomControl() { return gridPanel == null ? null : gridPanel.zoomCombo; }
	// ---------------------------------------------------------------- the same members under the names other parts use

	/** the viewer's session model (run mode, busy state) */
	public SessionDirectories getDocumentModel() { return getAppModel(); }

	/** events reach a host only through a listening applet */
	public boolean isEventEnabled() { return hasListeners(); }

	public void setBusy(boolean busy) { this.busy = busy; }

	public void insertPage(int index) { insertPageAt(index); }

	/** the report at index from takes the index to (after insertPage freed that slot) */
	public void movePage(int to, int from) {
		DocumentView page = getReportById(from);
		if (page != null) page.setSavedIndex(to);
	}

	/** the viewer's content panel */
	public JPanel getCanvas() { return contentPane2; }

	/** JSON describing the invalid input fields of the report (or one page of it) */
	public String getInvalidInfo(DocumentView doc, int types, ReportPage page) {
		return oz.viewer.model.parser.info.InfoTypeParser.buildInfoJson(doc, types, page);
	}

	/** the login dialog while it is open (so it can be closed from outside), else null */
	public oz.viewer.dialogs.LoginDialog loginDialog;
	/** template and data handed over packed by the host when the report is not read from a package */
	public byte[] packedTemplate, packedData;
	/** server properties text from the last properties request */
	private String serverProperties = "";
	public void setServerProperties(String text) { serverProperties = text == null ? "" : text; }
	public String getServerProperties() { return serverProperties; }
}
