package oz.viewer.controller;

import java.awt.Image;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.Timer;

import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.data.SortableDataSet;
import app.client.shape.ServiceDescriptor;
import app.client.shape.ShapeDocument;
import oz.export.csv.ExportField;
import oz.util.Base64Encoder2;
import oz.util.StringSplitter;
import oz.util.json.AttributeMap;
import oz.util.json.AttributeValue;
import oz.util.json.FormNode;
import oz.util.json.NodeList2;
import oz.viewer.app.SessionDirectories;
import oz.viewer.app.VersionInfo;
import oz.viewer.console.ExportPanel;
import oz.viewer.console.GridPanel;
import oz.viewer.console.PageToolbar;
import oz.viewer.console.TreeView;
import oz.viewer.control.PageAlignment;
import oz.viewer.control.PageNavigator;
import oz.viewer.control.PageView;
import oz.viewer.f.commands.ComponentHub;
import oz.viewer.data.DataCache;
import oz.viewer.data.DataLoader;
import oz.viewer.data.DataStore;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.dialogs.ReportPanel;
import oz.viewer.dialogs.SearchDialog;
import oz.viewer.dialogs.StopDialog;
import oz.viewer.document.DocumentView;
import oz.viewer.form.MainMenu;
import oz.viewer.form.ViewerUtil;
import oz.viewer.layout.LayoutBuilder;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.ReportLoader;
import oz.viewer.layout.SequenceCounter;
import oz.viewer.pages.PageCollection;
import oz.viewer.print.PrintServer;
import oz.viewer.search.ShapeSearcher;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.FindSettings;
import oz.viewer.settings2.Session;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.ViewerSettings;
import oz.viewer.util.JsonObjectBuilder;

public class ReportController implements ComponentListener {
	protected ViewerActions context=null;
	public JFrame frame;
	private VersionInfo appHelper;
	private SessionDirectories appContext;
	DocumentView currentDocument;
	DocumentView previousDocument;
	private DataLoader dataLoader;
	DataCache dataCache;
	private DataStore dataStore;
	public ViewerContext session;
	PrintServer printServer=null;
	private boolean pending;
	public MainMenu mainMenu;
	public NavigationDialog navigationDialog;
	public ReportPanel reportPanel;
	/**
	 * Null until another panel is assigned; only the main reportPanel exists by default.
	 */
	public ReportPanel secondaryPanel=null;
	public StopDialog stopDialog;
	public PageNavigator pageNavigator;
	public ProgressDialog progressDialog;
	public TreeView treeView;
	public PageToolbar pageToolbar;
	public GridPanel gridPanel;
	public ExportPanel exportDialog;
	private int busyCounter;
	private ExportOptions exportOptions;
	private ViewerSettings viewerSettings;
	private boolean active;
	private LayoutBuilder layoutBuilder;
	private Timer refreshTimer;
	private Timer scrollTimer;
	private Timer statusTimer;
	SequenceCounter sequenceCounter;
	public PageCollection pageList;
	private boolean closing;
	public boolean readOnly;
	public boolean loaded;
	public ObjectList pageArray=new ObjectList(DocumentView.class);
	public ShapeSearcher documentState;
	public SearchDialog bookmarkPanel;
	public boolean closed;
	private ObjectList listeners;
	private FindSettings connectionInfo;
	public boolean printing;
	/**
	* Icon Image
	*/
	public Image icon;
	/**
	 * Maps a stream key to the raw exported bytes; null whenever no in-memory export is in
	 * progress.
	 */
	private Hashtable exportStreams;
	public SelectionState currentJob;
	private String currentFile;
	/**
	 * Stays at the Java default of 0 until assigned.
	 */
	private int viewState;
	/**
	 * Starts as an empty string rather than null, so getIconPath never returns null before
	 * setIconPath is called.
	 */
	private String currentPath = "";
	/**
	 * Empty means getIconImage falls back to the bundled viewer.gif.
	 */
	private String imagePath = "";
	/**
	 * Can become null after resetDataBuffer; getDataBuffer recreates it on demand.
	 */
	private StringMap dataBuffer=new StringMap();
	private ObjectList exportDataSets=new ObjectList(ExportField.class);
	private StringMap dataSetCache=new StringMap();
	public final ComponentHub actionHandler;
	public Image icon2;

	/**
	* Design mode is globally enabled
	*/
	public void enableDesignMode(){
		DocumentView page= getCurrentPage() ;

		// Only acts on a real change, so the pen is turned off and the mode reapplied once per
		// switch.
		if(!getSettings().getFormSettings().isDesignEnabled()){
			// The pen is turned off before the mode changes, so no stroke is drawn while the
			// page's mode is reapplied.
			context.setPenEnabled( false);
			this.getSettings().getFormSettings().setDesignEnabled(true);
			// The page session reads the flag just set, so applyMode must run after
			// setDesignEnabled.
			page.getSession().applyMode();
		}
	}
	/**
	* Design mode is globally disabled
	*/
	public void disableDesignMode(){
		// Without form support, design mode is left as is.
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
		// Form mode is refused while design mode is on; the call then does nothing at all.
		if(!getSettings().getFormSettings().isDesignEnabled()){
			getSettings().getFormSettings().setFormEnabled(true);
			page.getSession().applyMode();
			// The grid and export panel are rebuilt after applyMode so they reflect the new form
			// state.
			this.gridPanel.update(this.session.getViewSettings());
			this.gridPanel.reload();
			updatePageScale(page);
			selectPage(page);
			this.exportDialog.updateSettings(this.session.getFormSettings());
			exportDialog.rebuild();
			// The scroller is shown only when it holds components, so an empty scroller stays
			// hidden.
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

		// Unlike startFormMode, this runs even if form mode was already off, and the scroller is
		// always hidden.
		DocumentView page= getCurrentPage() ;
		getSettings().getFormSettings().setFormEnabled(false);
		page.getSession().applyMode();
		this.gridPanel.update(this.session.getViewSettings());
		this.gridPanel.reload();

		selectPage(page);

		this.exportDialog.updateSettings(this.session.getFormSettings());
		exportDialog.rebuild();
		this.getScroller().setVisible(false);
		repaintPanel();

	}
	public boolean isFormEnabled(){
		return Environment.s_beForm;
	}
	public void findText(boolean byInputType, String theText,int mode)
		{
			// An empty search string is ignored without touching the finder state.
			if (theText.length() == 0)
				{
					return;
				}

			DocumentView currentViewer = context.viewer.getCurrentPage();
			if( currentViewer  == null )
				return;


			PageManager pageManager =context.viewer.getCurrentPage().getRenderer();
			// Settings held by the open search dialog win; otherwise one shared FindSettings is
			// kept and created lazily, and creating it also resets the searcher.
			FindSettings finder = null;
			if(bookmarkPanel!=null){
				finder=bookmarkPanel.searchHistory;
			}else if(null!=connectionInfo){
				finder=connectionInfo;
			}else{
				connectionInfo=new FindSettings();
				finder=connectionInfo;
				this.documentState.reset();
			}

			// With no valid previous match the search restarts from the renderer's current scroll
			// offset.
			if (finder.getLastMatch() == null ||!finder.getLastMatch().isValid())
				{
					finder.reset();
					finder.setStartX(pageManager.getOffsetX());
					finder.setStartY(pageManager.getOffsetY());
				}
			String inputdatavalue =currentViewer.peekPendingResult().getSearchOptions().getInputType();
			// Unless a search by input type is asked for, the search always runs as plain text.
			if(!byInputType){
				inputdatavalue="text";
			}
			finder.setSearchType(inputdatavalue);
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
				// Mode bits: 1 searches upward, 2 and 4 are word and case flags. A set bit reports
				// false here, so mode 6 gives checkword false, checkmatchcase false and direction
				// down.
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
	/**
	 * Sets the frame icon from iconfeed. An empty value or one that fails to load gives the
	 * bundled viewer.gif, the text NULL (in any case) gives viewer.gif too, and any other value is
	 * fetched through the current page's repository agent.
	 */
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
	/**
	 * Same rules as loadIcon, except that NULL clears the icon and the result is cached in icon
	 * and not set on the frame.
	 */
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
		// With a mode active only the active view is refreshed, once, after all flags are set;
		// otherwise every changed node refreshes itself.
		boolean isEmpty=isAnyMode() ;
		for(int i=0;i<this.pageList.size();i++){
			applyNodeFlag(this.pageList.get(i),!isEmpty,enabled);
		}
		if(isEmpty){
			this.refreshNode(getActiveView());
		}
	}

	/**
	 * indices is a comma list of page indices, such as "0,2,5". Entries that findPage does not
	 * resolve are skipped.
	 */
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
		if(node.getModel().getLayer()!=null&&node.getModel().getLayer().isActive()){
			node.repaintAll();
		}

	}
	/**
	 * The returned counter grows on every onLayoutChanged call and so works as a version stamp for
	 * the layout.
	 */
	public int getLayoutVersion(){
		return this.busyCounter;
	}

	public void onLayoutChanged(){
		// The counter is bumped before the mode check, so the version changes even when no page is
		// updated.
		busyCounter++;
		if(this.isDesignMode()&& this.session.getGeneralSettings().isEnabled()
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
		// Any nonzero safe mode blocks every export format.
		if(SessionState.current().safeMode!= 0) {
			return false;
		}
		if(OZ.compareIgnoreCase(format,"XLS")==0){
			return viewerContext.getXlsOptions().isExportable();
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
	/**
	 * startIndex works as a nesting depth: each beginExport must be matched by one endExport, and
	 * only the outermost end finishes the job.
	 */
	public void beginExport(){
		if(this.currentJob!=null){
			this.currentJob.startIndex++;
		}
	}
	public void endExport(){
		if(this.currentJob!=null){
			this.currentJob.startIndex--;
			// Only when the depth returns to zero are the in-memory streams sent and the job
			// cleared. Unbalanced calls would send them early or never.
			if(this.currentJob.startIndex==0){
				if (this.getExportStreams() != null)
					{
						AttributeMap jobResults = new AttributeMap();

						AttributeValue jobRef;
						Enumeration  streams=this.exportStreams.keys();
						String streamUrl;
						while(streams.hasMoreElements()){
							streamUrl=(String)streams.nextElement();
							// Each stream's bytes are sent as Base64 under their stream key in one
							// serialized map.
							jobRef = new AttributeValue(Base64Encoder2.encode( (byte[])this.exportStreams.get(streamUrl)));
							jobResults.setAttribute(streamUrl,jobRef);
						}
						String jobContext=jobResults.serialize();
						// In run mode 2 the streams are still cleared but no callback is queued.
						if(this.appContext.runMode != 2){
							String method="OZExportMemoryStreamCallBack";
							ObjectList vargs=new ObjectList(String.class);
							vargs.add(jobContext);
							this.enqueueCommand(1127,(Object)method, (Object)vargs);
						}
					}
				this.clearExportStreams();
				// A negative endIndex means no report has to be restored. Otherwise the saved
				// selection is put back on the report whose saved index matches, and every loader
				// attached to it is reloaded.
				if(this.currentJob.endIndex>=0){
					DocumentView targetViewer=null;
					DocumentView currentView=null;
					for(int j=0;j<this.pageList.size();j++){
						currentView=this.pageList.get(j).getModel();
						if(currentView.getSavedIndex()==this.currentJob.endIndex){
							targetViewer=currentView;
							break;
						}
					}


					if(targetViewer!=null&&this.currentJob.selection!=null){
						targetViewer.setPendingResult(this.currentJob.selection);
						// The renderer must take the restored result before the loaders run, so
						// both read the same settings.
						targetViewer.getRenderer().settings=targetViewer.peekPendingResult();
						for(Map.Entry entry:(Set<Map.Entry>)targetViewer.getAttributes().entrySet()){
							ReportLoader builder=(ReportLoader)entry.getValue();
							builder.load(targetViewer.peekPendingResult());
						}
					}
				}
				this.currentJob=null;
			}
		}
	}

	/**
	 * Returns null when no page has that report index.
	 */
	public DocumentView getReportById(int reportId){
		DocumentView reportPage=null;
		for(int i=0;i<this.pageList.size();i++){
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
		// The host is told about show and hide only when the report's options ask for it.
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
		// Runs only while the current page's renderer is running. In a mode with an active view,
		// that view's alignment is tracked in place of the page session.
		if( isCommentingAllowed()&&getCurrentPage().getRenderer().isRunning()) {
			PageView page = this.getCurrentPage().getSession();
			if (this.isAnyMode() && this.getActiveView()!=null) {
				page = this.getActiveView();
			}

			if(page==null){return;}
			PageAlignment newValue = PageAlignment.compute(page);
			boolean sendevent=false;

			// The last sent alignment is kept on the page. The first call always sends, because
			// nothing was stored yet.
			PageAlignment value=page.popup;
			if(value!=null){
				if (newValue.horizontalState != value.horizontalState) {
					sendevent = true;
				}
				else if (newValue.verticalState != value.verticalState) {
					sendevent = true;
				}
			}else{
				sendevent=true;
			}
			// The new alignment is stored whether or not an event goes out, so later comparisons
			// are against the latest state.
			page.popup = newValue;
			if (sendevent) {
				JsonObjectBuilder commentData=new JsonObjectBuilder();
				commentData.put("horizontalscroll_status",newValue.getHorizontalStatus());
				commentData. put("verticalscroll_status",newValue.getVerticalStatus());
				commentData.put("reportname"  ,getCurrentPage().peekPendingResult().getReportName());
				sendCommand("ScrollReport", commentData.toJson());
			}

			if(getCurrentPage().peekPendingResult().getOptions().notifiesViewArea()){
				// a scroll change also updates the view area
				if(!sendevent){
					// value is non-null here, because a null value already set sendevent. Zoom
					// changes under 0.001 and edge changes under 1e-7 are treated as no change, so
					// rounding noise sends no event.
					if(newValue.viewMode == value.viewMode && newValue.pageDisplay == value.pageDisplay){
						if(Math.abs(newValue.zoom -value.zoom)> .001){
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
					// Zoom is rounded to a whole number, so 99.6 is sent as 100.
					commentData . put("zoomvalue",Integer.valueOf((int)OZ.roundToLong(newValue.zoom)));
					commentData. put("viewmode",Session.zoomModes.get(Integer.valueOf(newValue.viewMode)));
					commentData . put("pagedisplay",Session.pageLayouts.get(Integer.valueOf(newValue.pageDisplay)));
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


	public String buildDataSetXml(DocumentView session){
		NodeList2 dataSets=new NodeList2();
		ShapeDocument shape=null;

		for(int i=0;i<session.getLayer().shapes.size();i++){
			shape=(ShapeDocument)session.getLayer().shapes.elementAt(i);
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
						// Everything from the first ".odi" on is cut off, so "Sales.odi" becomes
						// "Sales".
						int index=serviceName.indexOf(".odi");
						if(index>-1){
							serviceName=serviceName.substring(0,index);
						}
						// An empty name falls back by service type: 2 gives DataService and 1
						// gives FXData; other types keep the empty name.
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


			if(shape.controller!=null&&shape.controller.dataSet!=null){

				dataSetNode=this.buildDataSetNode(shape.controller.dataSet );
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

	/**
	 * Returns null for a set with no fields, so callers must skip it. Row count is taken for
	 * record 0 only.
	 */
	private   FormNode buildDataSetNode(SortableDataSet dataSource) {
		NodeList2 nodesList = new NodeList2();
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
		// The children of parentName come from dataSetCache; a missing entry is not handled here.
		ObjectList list=(ObjectList)this.dataSetCache.get(parentName);
		int size=list.length();
		// Returns null rather than an empty list when no child has records.
		if(size<=0){return null;}
		NodeList2 dataSets=null;
		for(int i=0;i<size;i++){
			ExportField child=	(ExportField)list.item(i);
			SortableDataSet ds=child.getRecord();
			if(!ds.hasRecords(0)){
				continue;
			}
			if(dataSets==null){
				dataSets=new NodeList2();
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

		NodeList2 dataSets=null;
		for(int i=0;i<size;i++){
			field=(ExportField)		this.exportDataSets.item(i);
			// Each top-level field is reset to range (0,0) before its records are checked.
			field.applyRange(0,0);
			SortableDataSet ds=field.getRecord();
			if(!ds.hasRecords(0)){
				continue;
			}
			if(dataSets==null){
				dataSets=new NodeList2();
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
		// Export state is cleared after the nodes are built, so the result no longer depends on
		// that state. The result is null when no field has records.
		clearExportState();
		return dataSets;
	}
}
