package oz.viewer.controller;

import common.io.CJDataInputStream;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import javax.swing.JComponent;
import javax.swing.JFrame;
import app.core.AppLog;
import app.core.Bounds;
import app.core.EntryIterator;
import app.core.IntList;
import app.core.IntObjectMap;
import app.core.IntPoint;
import app.core.MapEntry;
import app.core.OZ;
import app.core.ObjectList;
import app.core.PlatformStub;
import app.core.Point2;
import app.core.SessionState;
import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.cframework.cp.io.Environment;
import oz.notify.OZNotifyListener;
import oz.util.StringSplitter;
import oz.viewer.app.SessionDirectories;
import oz.viewer.app.VersionInfo;
import oz.viewer.control.PageNavigator;
import oz.viewer.control.PageView;
import oz.viewer.controller.support.ChildReportManager;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.export.ExportController;
import oz.viewer.layout.PageModel;
import oz.viewer.layout.RowLayout;
import oz.viewer.layout.SequenceCounter;
import oz.viewer.pages.PageCollection;
import oz.viewer.report.ReportDocument;
import oz.viewer.resource.ErrorMessages;
import oz.viewer.resource.Messages;
import oz.viewer.resource.ResourceCatalog;
import oz.viewer.resource.ResourceIndex;
import oz.viewer.resource.ResourceLoader;
import oz.viewer.search.ShapeSearcher;
import oz.viewer.settings.SettingsApplier;
import oz.viewer.params.CompositeParams;
import oz.viewer.params.ParamMap;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.ConnectionInfo;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.settings2.filter.FilterTypes;
import oz.viewer.console.Exporter;
import oz.viewer.console.PageToolbar;
import oz.viewer.console.PenToolbar;
import oz.viewer.console.ProgressPanel;
import oz.viewer.console.TreeRowView;
import oz.viewer.console.TreeView;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.dialogs.PopupPanel;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.dialogs.SearchDialog;
import oz.viewer.dialogs.StopDialog;
import oz.viewer.ui.form.ContinuousPageList;
import oz.viewer.form.MainMenu;
import oz.viewer.ui.form.SinglePageList;
import oz.viewer.ui.tasks.BackgroundTask;

public class ReportController implements ComponentListener {
	protected ViewerActions context = null;
	public static String defaultText = "";
	public JFrame frame;
	private VersionInfo appHelper;
	private SessionDirectories appContext;
	DocumentView activePage;
	DocumentView pendingPage;
	private ErrorMessages documentLoader;
	ResourceIndex cacheNotifier;
	private ResourceCatalog apiCache;
	public ViewerContext session;
	public MainMenu menuBar;
	public NavigationDialog toolBar;
	public ProgressDialog headerBar;
	public ProgressDialog apiProgressDialog = null;
	public StopDialog formPanel;
	public PageNavigator highlight;
	public TreeRowView pageView;
	public Exporter exportSettings;
	public TreeView displayState;
	public ProgressPanel mainPanel;
	public PageToolbar gridPanel;
	public PenToolbar exportDialog;
	private PageModel layoutModel;
	private javax.swing.Timer cursorTimer;
	SequenceCounter cursor;
	public PageCollection pageList;
	private boolean dirty2;
	public PopupPanel commentPanel;
	public boolean autoScroll;
	public boolean clearEnabled;
	public ObjectList pageArray = new ObjectList(DocumentView.class);
	public ShapeSearcher documentState;
	public SearchDialog bookmarkPanel;
	public boolean autoFit;
	public ExportController infoPanel;
	public boolean busy;
	public boolean interactive;
	private ConnectionInfo connectionInfo;
	public boolean closing;
	public Class applicationClass;
	public boolean locked = false;
	public boolean readOnly;
	public boolean ready;
	public ObjectList entries;
	public ObjectList recordList = new ObjectList(ObjectList.class);
	public boolean forceReload;
	public Image image;
	private Hashtable propertyTable;
	private String currentName;
	private IntObjectMap callbackRegistry = new IntObjectMap();
	private int activeIndex;
	private int pageStart;
	private int lastHeight;
	private Boolean cachedFlag;
	private Hashtable extraTable;
	private ObjectList pendingList;
	private String statusText = "";
	public OZNotifyListener notifyListener;
	public final ChildReportManager childReports;
	private static ErrorMessages sharedStandardCache;
	private static ResourceIndex drawListener;
	private static ResourceCatalog sharedApiCache;
	
	public boolean validatePage(DocumentView page, boolean force){
		// Only two-sided printing on a controller that is not ready is checked. In every other
		// case the page passes.
		if (page.peekPendingResult().getSettings().isPrintTwoSided() && !isReady()){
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
				formPanel.run();
				if (formPanel != null){
					formPanel.setVisible(false);
					formPanel = null;
				}
			}
			// A page that is not dirty is reported as error 1020070001. The dialog is shown only
			// when printing is allowed, the end event is sent with ERROR, and false is returned.
			if (!page.isPageDirty(true)){
				
				String message = getPageLayout().getMessageText(1020070001, "60013");
				if (page.peekPendingResult().getSettings().canPrint()){
					String title = Messages.getMessage("60012");
					javax.swing.JOptionPane.showMessageDialog(headerBar, message, title, 1);
				}
				ErrorReporter.sendRemoteError(OZ.toStringOf(Integer.valueOf(1020070001)), message, "", page.peekPendingResult().getFileLabel(), page.peekPendingResult().getSettings().isInteractive());
				OZ.SEND_ERROR(message);
				if (notifyListener != null){
					Properties eventData = new Properties();
					eventData.put("OZ_END", "ERROR");
					notifyListener.Notify(eventData);
				}
				postCommand(30, "false", page);
				setPageState(page, force);
				getCurrentPage();
				return false;
			}
			if (force){
				if (page != null){
					selectPage(page.getPageIndex());
					if (getSidePanel() != null)
						getSidePanel().update();
				}
			}
		}
		return true;
	}
	
	public void setInteractive(boolean interactive2){
		if (documentState != null)
			documentState.setInteractive(interactive2);
		if (bookmarkPanel != null)
			bookmarkPanel.resultList.clear();
	}
	
	public void componentHidden(ComponentEvent componentevent){
		refreshCurrent(true);
	}
	
	public void setQueuedPage(DocumentView page)
	{
		activePage = page;
	}

	public void setActivePage(DocumentView page)
	{
		pendingPage = page;
	}
	
	public String getInfoText(){
		if (infoPanel == null)
			return "";
		return infoPanel.outputPath;
	}

	public ExportController getInfoPanel(boolean showDocErrors)
	{
		if (infoPanel == null && getCurrentPage() != null){
			infoPanel = new ExportController(showDocErrors ? getCurrentPage().peekPendingResult().getLayoutSettings().getMode() == 3 : true, this);
		}
		return infoPanel;
	}

	public void componentMoved(ComponentEvent componentevent){}
	public void componentResized(ComponentEvent componentevent){}
	public void componentShown(ComponentEvent componentevent){}

	private static boolean apiCacheLoaded = false;
	public static boolean exitOnFinish;
	public Image iconImage;

	static
	{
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
		appContext = session2;
		appContext.setHost(this);
		if (OZReportAPI.isAPI()){
			// the shared caches are loaded only once per process
			synchronized("ozserver") {
				if (apiCacheLoaded == false){
					apiCacheLoaded = true;
					sharedApiCache.load(session2.getCachePath(), session.getRunOptions().getLanguage());
					sharedStandardCache.load(session2.getCachePath(), session.getRunOptions().getLanguage());
					drawListener.load(session.getSettings().getFallbackCacheName(), session.getRunOptions().getLanguage());
				}
			}
			// In API mode every controller points at the same static caches, so a reload through
			// one of these fields is seen by all controllers in the process.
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
		apiCache.load(appContext.getCachePath(), session.getRunOptions().getLanguage());
	}
	
	private void initStandardCaches(){
		documentLoader.load(appContext.getCachePath(), session.getRunOptions().getLanguage());
		String cacheKey = session.getRunOptions().getCacheName();
		if (OZ.isNullOrEmptyText(cacheKey))
			cacheKey = session.getSettings().getFallbackCacheName();
		cacheNotifier.load(cacheKey, session.getRunOptions().getLanguage());
	}

	public void openPage(ViewerContext viewerContext, boolean isLastPage) throws IOException
	{
		loadPageInternal(viewerContext, false, isLastPage);
	}

	public void loadPageInternal(ViewerContext sessionState, boolean reentrant, boolean archiveMode) throws IOException
	{
		// In session mode 0 with lazy loading, only a reentrant call goes on to build the
		// document; the first, non-reentrant call returns without doing anything.
		if (SessionState.current().mode == 0 && sessionState.getSettings().isLazyLoad() && !reentrant){
			return;
		}

		if (OZ.compareIgnoreCase(sessionState.getSource("").getReportName(), "oz_blank") == 0){
			return;
		}
		
		DocumentView newPage = buildDocument(sessionState, reentrant);
		
		if (!OZ.isNullOrEmptyText(sessionState.getServerSource().getReportName())){
			// Result codes as handled here: 2 marks the controller interactive, -1 closes the new
			// page, and 0 with no data name also closes it. 1, or no data name on the source,
			// stops before any file or document loading.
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
			removePage(newPage);

		ObjectList files = new ObjectList(String.class);
		
		if (sessionState.getSource("").collectFiles(files)){
			String ozdName = (String)files.get(0);
			// Only the first collected file name is checked. A name starting with OZD or OZP (any
			// case) becomes the document path, and the rest of the file list is dropped.
			if (ozdName.toUpperCase().startsWith("OZD") || ozdName.toUpperCase().startsWith("OZP")){
				sessionState.getSource("").clearFiles();
				sessionState.getSource("").setDocumentPath(ozdName);
				loadDocument(newPage);
				return;
			}
		}

		if (sessionState.getSource("").getDocumentPath().length() != 0){
			if (!loadDocument(newPage)){
				DocumentView currentPage = getCurrentPage();
				if (currentPage != null){
					selectPage(currentPage.getPageIndex());
				}
				return;
			}
		}
		else{
			if (!session.getSettings().isSilent()){
				appContext.setBusy(true);
				appContext.setStatusText(sessionState.getLayoutSettings().getTitle());
			}
			if (!reentrant)
				registerPage(newPage);

			startRender(newPage, archiveMode, new StringMap());
		}
		// A reentrant load builds a page only for its side effects. Its pool slot is freed in
		// batch mode when the layout is pooled, and the page is then disposed.
		if (reentrant && newPage != null){
			if (getLayoutSettings2().getRunOptions().isBatch() && newPage.peekPendingResult().getLayoutSettings().isPooled()){
				PageModel layoutModel_ = getLayoutModel();
				if (layoutModel_ != null)
					layoutModel_.releasePage(newPage.getPageIndex());
			}
			newPage.dispose();
		}
	}

	public void applyFilters(boolean showDocErrors, String fil)
	{
		if (getInfoPanel(showDocErrors) == null)
			return;
		String flist[] = StringSplitter.split(",", fil);
		String ffil = "";
		// Each comma-separated item is matched case-insensitively against the filter type table.
		// An item with no match falls back to filter type 0 rather than being skipped.
		for (int i = 0; i < flist.length; i++){
			String filItem = flist[i];
			int filType = 0;
			EntryIterator iter = FilterTypes.getTable().entries();
			while (iter.hasNext()){
				MapEntry mapEntry = iter.next();
				if (OZ.compareIgnoreCase(filItem, (String)FilterTypes.getName(mapEntry.getKey())) == 0){
					filType = mapEntry.getKey();
					break;
				}
			}
			getInfoPanel(showDocErrors).setPage(getCurrentPage());
			getInfoPanel(showDocErrors).addFilter(0, filType);
		}
	}

	public void setTransitioning(boolean irritating){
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
		// Source type 3 reads a single parameter file into a ParamMap, and type 1 builds a
		// CompositeParams resolved against location and separator. Any other type returns null,
		// and the caller then keeps its plain location parameters.
		if (localVS.getSourceType() == 3){
			ParamMap oItem = new ParamMap(null, appContext.getCachePath());
			oItem.parse(ResourceLoader.loadText(localVS.getParamFile(), localVS.getParamEncoding()));
			oItem.setPrefix(param);
			return oItem;
		}
		else if (localVS.getSourceType() == 1){
			CompositeParams gItem = new CompositeParams(appContext.getCachePath(), location, appContext.getBasePath());
			gItem.setPrefix(param);
			gItem.load(null, ResourceLoader.loadText(localVS.getParamFile(), localVS.getParamEncoding()), locationSeparator);
			return gItem;
		}
		return null;
	}

	public void openDocument(String saveState, String filterDef) throws IOException{
		SettingsApplier appSettingsLoad = new SettingsApplier();

		ParamMap params = new ParamMap(null, appContext.getCachePath());
		params.setLocation(saveState, filterDef);
		ViewerContext sessionState = appSettingsLoad.load(params);

		ParamSource pi;
		// Once a parameter file is used, the location is replaced by its path, and the separator
		// becomes the fixed "$oz$" marker that the later child parameter maps are built with.
		if ((pi = createPageItem(sessionState.getSettings(), saveState, filterDef, ""))!= null){
			params = null;
			sessionState = appSettingsLoad.load(pi);
			saveState = pi.getPath();
			filterDef = "$oz$";
		}

		ViewerContext sessionStateInstance = new ViewerContext();
		sessionState.copyTo(sessionStateInstance);

		if (!OZReportAPI.isAPI() && sessionStateInstance.getRunOptions().getLanguage() != session.getRunOptions().getLanguage())
			ResourceLoader.setLocale(sessionStateInstance.getRunOptions().getLanguage());
		// Switching from interactive to batch run options discards every open page and restarts
		// page numbering at 0.
		if (!session.getRunOptions().isBatch() && sessionStateInstance.getRunOptions().isBatch()){
			pageStart = 0;
			closeAllPages();
		}
		if (sessionStateInstance.getLogSettings().isEnabled())
			AppLog.configure(appContext.getLogPath(), session.getLogSettings().getLogName(), session.getLogSettings().isEnabled());
		if (getFlagName())
			sessionStateInstance.getRunOptions().setFlagName(getFlagName());
		if (getFlagNumber()){
			sessionStateInstance.getRunOptions().setFlagNumber(getFlagNumber());
			sessionStateInstance.getSettings().setVisibleChildCount(sessionStateInstance.getSettings().getChildCount());
		}

		if (session.getRunOptions().getExportMode() == 1)
			sessionStateInstance.getRunOptions().setExportFormat("odi");
		
		// The copy into the shared session must come before the cache reload below, which reads
		// the cache name and language from session.
		sessionStateInstance.copyTo(session);
		String cacheKey = session.getRunOptions().getCacheName();
		if (OZ.isNullOrEmptyText(cacheKey))
			cacheKey = session.getSettings().getFallbackCacheName();
		cacheNotifier.load(cacheKey, session.getRunOptions().getLanguage());
		DocumentView newPage = getCurrentPage();
		applyViewSettings(sessionStateInstance);
		
		// reuse the current page instead of opening a new one
		if (sessionStateInstance.getSettings().isReuseCurrentPage() && newPage != null){
			ParamMap params2 = new ParamMap(null, appContext.getCachePath());
			params2.setLocation(saveState, filterDef);
				
			ViewerContext newSessionState = appSettingsLoad.loadChild(params2, newPage.peekPendingResult(), "");
			if (newSessionState.getSource("").getDocumentPath().length() == 0){
				newSessionState.setWorkDirectory(appContext.getWorkDirectory());
				newPage.reload(false, true, new StringMap(), false, true, new StringMap());
				newPage.refresh();
			}
			return;
		}
		
		boolean updateFl = !sessionStateInstance.getSettings().isSilent();
		session.getRunOptions().setFlagName(getFlagName());
		session.getSettings().setDocumentVersion(String.valueOf(sessionStateInstance.getSettings().getDocumentVersion()));
		// With the number flag, an existing row layout is kept and only its child count is
		// updated. With just the name flag, all pages are closed and the layout is rebuilt from
		// scratch. With neither flag, the layout is dropped.
		if (getFlagNumber()){
			if (layoutModel == null){
				layoutModel = new RowLayout();
				layoutModel.setNameFlag(getFlagName());
				layoutModel.setNumberFlag(getFlagNumber());
				layoutModel.init(session.getSettings().getRowCount(), session.getSettings().getColumnCount(), null);
			}
			((RowLayout)layoutModel).setChildCount(session.getSettings().getChildCount());
			layoutModel.setNumberFlag(true);
		}
		else if (getFlagName()){
			pageStart = 0;
			closeAllPages();
			if (layoutModel != null){
				layoutModel = null;
			}
			layoutModel = new RowLayout();
			layoutModel.init(session.getSettings().getRowCount(), session.getSettings().getColumnCount(), null);
			layoutModel.setNameFlag(true);
			((RowLayout)layoutModel).setChildCount(session.getSettings().getChildCount());
		}
		else
		{
			if (layoutModel != null)
				layoutModel = null;
		}
		
		clearPending();
		String recordPath = sessionStateInstance.getRunOptions().getRecordPath();
		// A record file replaces recordList with the page list read from it. Read errors are
		// swallowed, so a partial or missing file leaves whatever was read so far, and the page
		// lists are cleared only when reading succeeds.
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

		DocumentView newNewPage = getPageTable2(sessionStateInstance);

		boolean executePendingRange = newNewPage.peekPendingResult().getLayoutSettings().isAutoLayout();

		// The child count is captured here, before loading, and both branches below use it to
		// decide how many child reports to create.
		int pageCount_ = newNewPage.peekPendingResult().getSettings().getChildCount();

		childReports.state.progress.setTotal(session.getSettings().getChildCount());
		
		if (OZ.compareIgnoreCase(OZ.right(saveState, 3), "ozd") == 0){
			if (newNewPage.peekPendingResult().getSource("").getDocumentPath().length() == 0)
				newNewPage.peekPendingResult().getSource("").setDocumentPath(saveState);
		}
		
		// Result -1 aborts and clears pending state. Result 1 skips document loading and rendering
		// but still goes on to create the child reports.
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
				if (!session.getSettings().isSilent()){
					appContext.setBusy(true);
					appContext.setStatusText(session.getLayoutSettings().getTitle());
				}
				registerPage(newNewPage);
				startRender(newNewPage, false, new StringMap());
			}
		}
		SettingsApplier appSettingsLoad2 = new SettingsApplier();
		boolean allowSettings = session.getRunOptions().isChildSettingsAllowed();
		String filt = saveState;
		String extra = filterDef;
		boolean cleanup = true;

		// In the name-flag case the children are created by a background task, which runs inline
		// in API mode and on its own thread otherwise. Pending state is then cleared here at once.
		if (updateFl && getFlagName()){
			BackgroundTask prw = new ChildCreateTask(this, pageCount_, filt, extra, allowSettings, appSettingsLoad2, executePendingRange, sessionStateInstance);
			
			if (OZReportAPI.isAPI()){
				prw.execute();
			}
			else{
				prw.start();
			}
		}
		else{
			ObjectList sessionStates = new ObjectList(ViewerContext.class);
			childReports.state.progress.setTotal(session.getSettings().getChildCount());
			// Child parameters use the prefixes "child1." through "childN.", for example "child3."
			// for pos 3. When child settings are allowed, each child starts from a copy of the
			// session with its document path cleared and its base path set to "/".
			for (int pos = 1; pos <= pageCount_; pos++){
				String str1 = String.format("child%d.", pos);
				ParamMap params2 = new ParamMap();
				params2.setLocation(filt, extra);
				params2.setPrefix(str1);

				ViewerContext newSessionState = null;
				if (allowSettings){
					newSessionState = new ViewerContext();
					session.copyTo(newSessionState);
					newSessionState.getSource("").setDocumentPath("");
					newSessionState.getSource("").setBasePath("/");
				}
				newSessionState = appSettingsLoad2.loadChild(params2, newSessionState, "");
				sessionStates.add(newSessionState);
			}
			// The callback slot is registered as false under the current index before command 1136
			// is posted with it, and the index is then incremented for the next batch. Pending
			// state is left for that command's handler to clear.
			callbackRegistry.put(new Integer(activeIndex).intValue(), Boolean.valueOf(false));
			postCommand(1136, sessionStates, new Integer(activeIndex++));
			cleanup = false;
		}
		if (cleanup)
			clearPending();
		if (executePendingRange){
			buildLayout();
		}
	}

	public void closeAllPages()
	{
		lastHeight = 0;
		int pageTotal = 0;
		if (pageList != null)
			pageTotal = pageList.size();
		
		// Pages are closed from the last to the first, so removing entries does not shift the
		// indices still to be visited. The navigator is cleared only when the final unlocked page
		// goes.
		for (int index = pageTotal; index > 0; index--){
			DocumentView closePage = pageList.get(index - 1).getDocument();
			if (cursor.getCount() == 1 && !isLocked(closePage)){
				highlight = null;
				if (toolBar != null)
					toolBar.setNavigator(null);
			}
			cursor.decrement();
			unregisterPage(closePage.getId());
			removePageAt(closePage.getPageIndex(), false);
			pageList.remove(closePage.getView());
			closePage.dispose();
			closePage = null;
			closePage((DocumentView)null);
		}
		if (displayState != null){
			displayState.resetItems();
			displayState.rebuild();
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
		// A locked current page keeps every view setting, including the page list type, toolbar
		// and window bounds.
		if (isLocked(getCurrentPage()))
			return;
		boolean continuousMode_;
		int i = 0;
		ViewerContext otherParamSource = sessionState;
		if(sessionState == null)
			otherParamSource = session;
		continuousMode_ = otherParamSource.getSettings().isContinuous();
		//if view mode changed
		if (continuousMode_ && !(pageList instanceof ContinuousPageList)){
			PageCollection oldList = pageList;
			pageList = new ContinuousPageList(context);
			for (int index = 0; index < oldList.size(); index++)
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
			for (int index = 0; index < oldList.size(); index++)
			{
				PageView view = oldList.get(index);
				view.setContainer(pageList);
				pageList.add(view);
			}
			pageView.setRightComponent((JComponent)pageList);
			if(oldList != null)
				oldList = null;
		}
		gridPanel.loadGrid(otherParamSource.getGridSettings());
		session.getGridSettings().setActiveForm(session.getFormSettings().getActiveForm());
		gridPanel.applyGrid(session.getGridSettings());
		
		// Bit 1 of the grid flags turns the grid on. A clear bit does not hide a grid that is
		// already shown.
		if ((otherParamSource.getGridSettings().getFlags()&1) != 0)
			showGrid();
		
		gridPanel.refreshGrid();
		if (Environment.s_beForm && exportDialog != null){
			session.getGridSettings().setActiveForm(session.getFormSettings().getActiveForm());
			exportDialog.setFormSettings(session.getFormSettings());
			exportDialog.refreshForms();
			if (getSelectionBar().getComponentCount() > 0){
				getSelectionBar().setVisible(true);
			}
			else {
				getSelectionBar().setVisible(false);
			}
			relayout();
		}

		if (otherParamSource.getSettings().isInputMode()){
			context.setInputMode(true);
			context.setDesignMode(false);
		}else if (otherParamSource.getSettings().isDesignMode()){
			context.setInputMode(false);
			context.setDesignMode(true);
		}else{
			context.setInputMode(false);
			context.setDesignMode(false);
		}
		setToolbarVisible(otherParamSource.getSettings().isToolbarVisible());
		getTreeView().setTreeMode(otherParamSource.getSettings().getTreeMode());
		getTreeView().configure(context, getFlagName(), getFlagNumber());
		pageView.setTreeVisible(otherParamSource.getSettings().isTreeVisible());
		fitWindowToScreen(otherParamSource);
		mainPanel.setVisible(otherParamSource.getSettings().isMainPanelVisible());
		if (otherParamSource.getSettings().isMenuBarVisible() && (frame != null) && (menuBar != null))
			frame.setJMenuBar(menuBar);
	}


	public void restoreWindowBounds()
	{
		fitWindowToScreen((ViewerContext)null);
	}

	private void fitWindowToScreen(ViewerContext sessionState)
	{
		IntPoint pos = new IntPoint(10, 10);
		Point2 dim = new Point2(700, 750);
		boolean needsSizing = false;
		ViewerSettings settings = null;
		if(sessionState != null){
			settings = sessionState.getSettings();
		}
		else{
			settings = session.getSettings();
		}
		// Window geometry is never applied when appContext.mode is 1. A negative X or Y, or a
		// width or height of zero or less, counts as unset.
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
			// If any value is given, the defaults 10,10 and 700x750 fill in the rest, and the
			// result is not centered.
			if (needsSizing){
				setWindowBounds(new Bounds(pos, dim));
			}
			else{
				// center the default size on the screen
				int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
				int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
				// Centering example: on a 1920x1080 screen the 700x750 window is placed at
				// 610,165. A dimension larger than the screen is shrunk to the screen size minus
				// 20 and placed at offset 10.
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
				setWindowBounds(new Bounds(pos, dim));
			}
		}
	}

	private void setWindowBounds(Bounds bounds)
	{
		if (frame != null)
			frame.setBounds(bounds.x, bounds.y, bounds.width(), bounds.height());
	}

	public void initWindowState()
	{
		AppLog.configure(appContext.getLogPath(), session.getLogSettings().getLogName(), session.getLogSettings().isEnabled());
		if(isAnyMode()){
			layoutModel = new RowLayout();
			layoutModel.init(session.getSettings().getRowCount(), session.getSettings().getColumnCount(), null);
			layoutModel.setNameFlag(getFlagName());
			layoutModel.setNumberFlag(getFlagNumber());
			((RowLayout)layoutModel).setChildCount(session.getSettings().getChildCount());
		}
		int traceLevel = session.getRunOptions().getTraceLevel();
		// A trace level of zero or less leaves the platform trace level unchanged.
		if(traceLevel > 0)
			PlatformStub.setLevel(traceLevel);
	}
	
	public ResourceIndex getServerCache(){
		return cacheNotifier;
	}
	
	public ResourceCatalog getApiCache(){
		return apiCache;
	}
	
}
