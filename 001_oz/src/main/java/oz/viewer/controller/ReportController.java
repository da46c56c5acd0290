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

import app.core.AttributeTable;
import app.core.ClientState;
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
import oz.viewer.popup.InfoWindow;
import oz.viewer.report.ReportDocument;
import oz.viewer.resource.ErrorMessages;
import oz.viewer.resource.Messages;
import oz.viewer.resource.ResourceCatalog;
import oz.viewer.resource.ResourceIndex;
import oz.viewer.search.ShapeSearcher;
import oz.viewer.settings2.ConnectionInfo;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.PrintSettings2;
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

public class ReportController implements ComponentListener
{
	protected ViewerActions _context2 = null;
	public static String defaultText = "";
	public JApplet applet;
	public JFrame frame;
	public JPanel contentPane2;
	private VersionInfo appHelper;
	private SessionDirectories appContext;
	AppletBridge appletBridge;
	DocumentView activePage;
	DocumentView pendingPage;
	private ErrorMessages _documentManager2;
	ResourceIndex oldfixerCore;
	private ResourceCatalog oldCacheManager2;
	public ViewerContext settings2;
	private ClientAction pageHistory;
	ReportDocument findState = null;
	private boolean busy;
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
	public PenToolbar exportDialog;
	public JDialog popupDialog;
	public ConsoleDialog hiddenDialog;
	public int num_messages2;
	private int busyCounter;
	private PrintSettings2 renderContext;
	private ExportOptions displayMode;
	private boolean loading;
	private PageModel cacheMonitor;
	private Timer cursorTimer, delayTimer, refreshTimer;
	SequenceCounter cursor;
	public PageCollection pages;
	private boolean dirty2;
	public SearchDialog commentPanel;
	public boolean previewOnly;
	public boolean dirty;
	public NavButtonUpdater contentPane;
	public boolean push;
	public ObjectList pageArray = new ObjectList(DocumentView.class);
	public ShapeSearcher documentState;
	public PopupPanel bookmarkPanel;
	public boolean seqNoTran;
	public InfoWindow infoPanel;
	public boolean safeLayout;
	public boolean locked;
	public boolean range;
	private boolean rebuilding;
	private ObjectList openDialogs;
	private HostContext hostApplet;
	private ConnectionInfo connectionInfo;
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
	private String statusText;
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
	public Object syncLock = new String("");
	private String encryptionKey;
	public OZNotifyListener notifyListener;
	public final ComponentHub componentHub;
	private final PlaceholderResolver placeholderResolver;
	private final CommandHandler keyHandler;
	private final DefaultImageService imageService;

	public PageCollection getPages()
	{
		return pages;
	}

	public ViewerActions getContext()
	{
		return _context2;
	}

	/**
	 * The document manager, resource index and catalog and the Tab focus dispatcher are created
	 * only outside API mode, so those fields stay null in API mode.
	 */
	public ReportController(
	)
	{
		ErrorReporter.setView(this);
		_context2 = new ViewerActions(this);
		locked = false;
		contentPane = new NavButtonUpdater(_context2);
		pageHistory = new ClientAction();
		cursor = new SequenceCounter();
		appHelper = new VersionInfo(this);

		// create document manager
		if (!OZReportAPI.isAPI())
		{
			IntList codeFilter = new IntList();
			codeFilter.add(1);
			codeFilter.add(6);
			_documentManager2 = new ErrorMessages(codeFilter);
			// codeFilter is cleared after construction; this is safe only if ErrorMessages does
			// not keep a reference to the list.
			codeFilter.clear();
			this.oldfixerCore = new ResourceIndex();
			this.oldCacheManager2 = new ResourceCatalog();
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
		componentHub = new ComponentHub(this);
		placeholderResolver = new PlaceholderResolver(this);
		keyHandler = new CommandHandler(this);
		imageService = new DefaultImageService();
		
		if (!OZReportAPI.isAPI())
		{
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

	public AppletBridge getStatusModel()
	{
		return appletBridge;
	}

	public SessionDirectories getAppModel()
	{
		return appContext;
	}

	/**
	 * settings2 must be set before this is called. Children are created before they are added,
	 * because the layout below reads pageView, the toolbars and mainPanel.
	 */
	public void buildLayout()
	{
		contentPane2 = new JPanel();
		contentPane2.addComponentListener(this);
		_context2.registerKeyBindings();
		ReportBridge.attachViewer(this);
		this.menuBar = new MainMenu(_context2);

		// create children
		createPageCounter();
		createToolbars();
		createPages();
		createNavigation();
		createStatusBar();
		setBorderVisible(settings2.getOptions().isBorderVisible());

		contentPane2.setLayout(new BorderLayout());

		contentPane2.add(pageView, "Center");
		if (getToolbar() != null)
		{
			String s = getToolbar().getPlacement();
			if (getToolbar().getComponentCount() == 0)
				getToolbar().setVisible(false);
			// Toolbar placement "Last" puts the toolbar above the counter at the bottom. "First"
			// stacks the toolbar over the scroller at the top. Any other value is used directly as
			// a BorderLayout constraint.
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
		setWindowTitle(Messages.getMessage("128"));
		restoreWindowBounds();
		if (settings2.getOptions().isMenuBarVisible())
			if (frame != null)
				frame.setJMenuBar(menuBar);

		// The three timers post commands 81, 2127 and 1 to this controller; disposeViewer stops
		// them.
		refreshTimer = new Timer(10, new CommandListener(this, 81));
		refreshTimer.start();
		cursorTimer = new Timer(10, new CommandListener(this, 2127));
		cursorTimer.start();
		delayTimer = new Timer(2000, new CommandListener(this, 1));
		delayTimer.start();
	}

	/**
	 * Only hiding is handled: passing true leaves existing borders as they are. pages must already
	 * exist, and pageView, if present, requires exportSettings and displayState.
	 */
	public void setBorderVisible(boolean flag)
	{
		if (!flag)
		{
			Border b = BorderFactory.createEmptyBorder();
			contentPane2.setBorder(b);
			((JComponent) pages).setBorder(b);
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
		if (refreshTimer != null)
			refreshTimer.stop();
	}

	public void startPolling()
	{
		if (refreshTimer != null)
			refreshTimer.start();
	}

	/**
	 * Tears down in order: the command handler, then the timers, so no callbacks fire on released
	 * fields, then dialogs, then references. Each step checks for null, so a second call does
	 * nothing harmful.
	 */
	public void disposeViewer()
	{
		if (_context2 != null)
		{
			_context2.commandHandler.shutdown();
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
		if (exportDialog != null)
			exportDialog = null;
		if (hostApplet != null)
			hostApplet = null;
		if (appletBridge != null)
			appletBridge = null;
		if (cursor != null)
			cursor = null;
		if (mainPanel != null)
			mainPanel = null;
		if (pages != null)
		{
			pages.clear();
			pages = null;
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
		
		if (_documentManager2 != null)
			_documentManager2 = null;

		if (oldfixerCore != null)
			oldfixerCore = null;

		if (oldCacheManager2 != null)
		{
			oldCacheManager2 = null;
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
		// The shared cache reference in ClientState is cleared and dropped for the whole client
		// state, not only for this viewer.
		if (ClientState.current().cacheRef != null)
		{
			ClientState.current().cacheRef.clear();
		}
		ClientState.current().cacheRef = null;
		
		contentPane2 = null;
		
	}

	public void disposePopup()
	{
		if (infoPanel != null)
		{
			infoPanel.dispose();
			infoPanel = null;
		}
	}

	/**
	 * opens a dialog where the passed string data is shown
	 */
	public void openDialog(Object data, Object title)
	{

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
		if (settings2.getOptions().isTabbedMode())
			pages = new PageTabbedPane(_context2);
		else
			pages = new PageScrollPane(_context2);
	}

	/**
	 * Create page link tree of the document inside viewer container
	 */
	public void createNavigation()
	{
		// Show treeview based on user settings
		displayState = new TreeView(settings2.getOptions().getTreeStyle());
		displayState.initialize(_context2, isDesignMode(), isSnapshotMode());
		displayState.initRoot();// create and show empty tree root

		exportSettings = new Exporter();
		exportSettings.setContext(_context2);

		pageView = new TreeRowView(_context2, pages);
		pageView.setRowStyle(settings2.getOptions().getRowStyle());
		hiddenDialog = new ConsoleDialog(this);
		hiddenDialog.setVisible(false);
	}

	/**
	 * Create the pen toolbar and the page toolbar
	 */
	public void createToolbars()
	{
		// toolbar
		exportDialog = new PenToolbar(_context2);
		exportDialog.setSettings(settings2.getPenSettings());
		exportDialog.build();
		
		if (Environment.s_beForm)
		{
			if (settings2.getPenSettings().isEnabled())
			{
				exportDialog.setSettings(settings2.getPenSettings());
				exportDialog.updateSettings(settings2.getPenSettings());
				exportDialog.refresh();

				if (getScroller().getComponentCount() > 0)
					getScroller().setVisible(true);
			}
		}

		// page toolbar
		this.gridPanel = new PageToolbar(_context2);
		this.gridPanel.setPageInfo(settings2.getPageInfo());
		this.gridPanel.setZoomRange(settings2.getOptions().getMinZoom(), settings2.getOptions().getMaxZoom());
		this.gridPanel.applyStyle();
		settings2.getPageInfo().setPenEnabled(settings2.getPenSettings().isEnabled());
		this.gridPanel.update(settings2.getPageInfo());
		this.gridPanel.rebuildToolbar();
	}

	/**
	 * Create and show page counters
	 */
	public void createPageCounter()
	{
		mainPanel = new ProgressPanel(_context2);
		configurePageCounter();
		mainPanel.setVisible(settings2.getOptions().isProgressVisible());
	}

	/**
	 * set range and label texts of page counter.
	 */
	public void configurePageCounter()
	{
		// The counter has three labels, 0 to 2; the label at index 2 is set to a single space so
		// it is blank but not empty.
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
		this.toolBar = new NavigationDialog(this._context2);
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

	/**
	 * Removes the page when it is locked or when the viewer is not in snapshot mode, then selects
	 * a neighbouring page. pageIndex stays -1 when nothing is removed.
	 */
	public void showPage(DocumentView page, boolean removeOld, boolean pageNumFirst)
	{
		int pageIndex = -1;

		// && binds before ||, so outside snapshot mode removal is attempted even for a null page.
		if (page != null && page.isLocked2() || !isSnapshotMode())
			pageIndex = removePage(page, removeOld, pageNumFirst);

		closePage((DocumentView) null);

		if (cursor.getActiveCount() == 0)
		{
			getSettings().getPenSettings().setModified(true);
			this.refreshPageInfo(this.getCurrentPage());
			this._context2.refreshDocument(this.getCurrentPage());
		}

		if (!hasPendingActions())
		{
			// If the removed index is now past the end, the page before it is shown. For example,
			// removing the last of 3 pages gives index 2 with size 2, so index 1 is shown.
			showPageAt(pages.size() > pageIndex ? pageIndex : pageIndex - 1);
			DocumentView p = this.getCurrentPage();

			if (p == null && this.pages.getCurrent() != null)
				p = this.pages.getCurrent().getPage();

			// With no page left, the current selection and the navigation dialog are cleared and
			// message 29 is posted before returning, so updateVisibleDocuments is skipped.
			if (p == null)
			{
				this.pages.setCurrent(null);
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

	/**
	 * Returns the active index adjusted for the removal, or -1 when the page may not be removed,
	 * in which case the tree selection goes back to the active page.
	 */
	public int removePage(DocumentView page, boolean isDeprecate, boolean pageNumFirst)
	{

		int activeIndex = getCurrentPage().getRenderMode2();
		int pageIndex = page.getRenderMode2();

		if (activeIndex != pageIndex)
		{
			// select the node of the page to remove
			displayState.selectByIndex(pageIndex);
		}
		if (page.isLocked2() || this.canInteract(page) || this.displayState.isSelectionValid())
		{
			if (cursor.getActiveCount() == 1 && !this.canInteract(page))
			{
				this.highlight = null;
				if (this.toolBar != null)
				{
					this.toolBar.setDocument(null);
				}
			}
			cursor.releaseId();

			setScrollPosition(page.getSavedIndex());
			// Removing a page before the active one shifts the active index down by one. For
			// example, active 3 and removed 1 gives 2.
			if (pageIndex < activeIndex && activeIndex > 0)
			{
				activeIndex--;
			}

			// isDeprecate removes the page from the collection without renumbering the following
			// pages or updating the tree indexes.
			if (isDeprecate)
			{
				this.setPageCursor(pageIndex, false);
				this.pages.remove(page.getSession());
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
				this.pages.remove(page.getSession());
				if (page.isAutoFit())
				{
					this.displayState.updateIndexes(page.getRenderMode2());
				}

				shiftPageNumbers(pageIndex, false);
				page.dispose();
				page = null;
			}

			// In snapshot mode cacheMonitor must be a RowLayout, and its limit drops by one for
			// each removed page.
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
		if (this.gridPanel != null)
		{
			if (page == null)
			{
				page = this.getCurrentPage();
			}
			if (page != null)
			{
				this.gridPanel.setPageFlag(this.hasFlag(page, true));
				page.getSettings().getPageInfo().setPenEnabled(page.getSettings().getPenSettings().isEnabled());
				this.gridPanel.update(page.getSettings().getPageInfo());
				if ((page.getSettings().getPageInfo().getCapabilities() & 1) != 0)
					this.showActiveControl();
				this.gridPanel.setZoomRange(page.getSettings().getOptions().getMinZoom(), page.getSettings().getOptions().getMaxZoom());
				this.gridPanel.rebuildToolbar();
			}
			else
			{
				this.gridPanel.update(this.settings2.getPageInfo());
				this.settings2.getPageInfo().setPenEnabled(this.settings2.getPenSettings().isEnabled());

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

	/**
	 * Loads the RPC class for the current mode, passes the mode to OZ_SetPrintMode if that method
	 * exists, then calls OZ_StartReport with the connection's extra parameter and stores the
	 * result in page.context2. Returns quietly when no class name is set or the class fails to
	 * load.
	 */
	public void startReport(DocumentView page)
	{

		Class rpcObj = null;
		String methodName = "OZ_StartReport"; //$NON-NLS-1$
		String printModeMethod = "OZ_SetPrintMode";
		String className = ""; //$NON-NLS-1$
		boolean printMode = ClientState.current().hasSidebar;

		if (!printMode)
			className = page.getSettings().getViewerOptions().getRpcClassName();
		else
			className = page.getSettings().getPrintOptions().getPrintRpcClassName();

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
					// OZ_SetPrintMode is optional, so a lookup failure is ignored and the call is
					// skipped.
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
					// A missing OZ_StartReport is not an error; the page is left without context2.
					am = rpcObj.getMethod(methodName, new Class[]
					{ java.lang.String.class });
				}
				catch (Exception e)
				{
					am = null;
				}

				if (am != null)
				{
					String testInput = page.getSettings().getConnection("").getExtraParam();
					// An empty extra parameter aborts with an exception, which is reported and
					// rethrown by the outer handler.
					if (testInput.length() == 0)
					{
						throw new Exception("connection.extraparam value is empty");
					}
					page.context2 = am.invoke(null, new Object[]
					{ testInput });
					// In design mode, when any report path, print parameter or RPC class name is
					// set, the result just stored is replaced by the payload and context2 of
					// report 0, or else of the first entry of pageArray.
					if (isDesignMode() && (!OZ.isNullOrEmptyText(this.getSettings().getConnection("").getReportPath()) || !OZ.isNullOrEmptyText(this.getSettings().getPrintOptions().getPrintParameter()) || !OZ.isNullOrEmptyText(this.getSettings().getPrintOptions().getPrintRpcClassName()) || !OZ.isNullOrEmptyText(this.getSettings().getViewerOptions().getRpcClassName())))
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
				// The reported message comes from the cause of an InvocationTargetException and
				// from the exception itself otherwise. A run mode other than 0 selects the second
				// detail code. Both branches rethrow, so callers must handle ReportableException.
				if (err instanceof InvocationTargetException)
				{

					if (page.getSettings().getRunOptions().getMode() != 0)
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

					if (page.getSettings().getRunOptions().getMode() != 0)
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

	
	/**
	 * Caches the first class loaded successfully in applicationClass, so later calls ignore
	 * classJAR. A load failure returns null and is tried again on the next call.
	 */
	public Class loadReportClass(String classJAR)
	{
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

	/**
	 * Returns 0 when the library, method or document is missing or the stream fails to load, 2
	 * when the downloader returns the Integer -2, and 1 when the document was loaded; any other
	 * exception is rethrown as a ReportableException.
	 */
	public int fetchReportData(DocumentView page)
	{
		try
		{
			// The downloader is always looked up on the print RPC class, in either mode, and the
			// loaded class is cached in fallbackClass.
			Class rptClass = loadFallbackClass(page.getSettings().getPrintOptions().getPrintRpcClassName());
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
			{ app.system.DesktopUtil.getTempDir(), page.getSettings().getConnection("").getServerUrl(), page.getSettings().getConnection("").getExtraParam(),
					bosvobj, frame });
			page.payload = o;

			// The user RPC runs only when the class name for the current mode is set: the viewer
			// RPC class when hasSidebar is false, the print RPC class when it is true. It runs
			// before the downloader result is checked, so it runs even if the download later
			// returns 0.
			if (((page.getSettings().getViewerOptions().getRpcClassName().length() != 0) && (!ClientState.current().hasSidebar)) || ((page.getSettings().getPrintOptions().getPrintRpcClassName().length() != 0) && (ClientState.current().hasSidebar)))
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
				// Only -2 maps to result 2; any other Integer falls through to the stream size
				// check.
				if (nval == -2)
				{
					return 2;
				}

			}
			// An empty output stream means no document was written, whatever the downloader
			// returned.
			if (bosvobj.size() < 1)
			{ // No document
				return 0;
			}

			OZByteArray ozd = new OZByteArray();
			ozd.write(bosvobj.toByteArray());
			if (!loadFromStream(ozd, page.getSettings().getConnection("").getServerUrl(), page))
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
	
}
