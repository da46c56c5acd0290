package oz.viewer.controller;

import java.awt.event.ComponentListener;
import java.util.Properties;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.tree.TreeNode;

import app.core.AppLog;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.editor.ClientAction;
import app.client.shape.ReportPage;
import app.client.shape.ShapeDocument;
import oz.main.OZReportApplet;
import oz.main.OZReportFrame;
import oz.notify.OZNotifyListener;
import oz.util.ResourceLoader;
import oz.viewer.app.VersionInfo;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.viewer.util.JsonObjectBuilder;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.dialogs.ReportPanel;
import oz.viewer.dialogs.StopDialog;

public class ReportController implements ComponentListener {

	protected ViewerActions context = null;

	public static String defaultText = "";	

	public JApplet applet;

	public JFrame frame;

	private VersionInfo appHelper;

	DocumentView activePage;

	DocumentView pendingPage;

	private oz.viewer.resource.ErrorMessages documentLoader;

	private oz.viewer.resource.ResourceCatalog apiCache;

	public ViewerContext session;

	private ClientAction pageHistory;

	/* UI Components *********************************/
	public oz.viewer.form.MainMenu menuBar;

	public NavigationDialog toolBar;

	public ProgressDialog headerBar;
	public ProgressDialog apiProgressDialog = null;	

	public StopDialog formPanel;

	public oz.viewer.control.PageNavigator highlight;

	public ReportPanel busyDialog;

	public oz.viewer.console.Exporter exportSettings;

	public oz.viewer.console.TreeView displayState;

	public oz.viewer.console.ProgressPanel mainPanel;

	public oz.viewer.console.PageToolbar gridPanel;

	public oz.viewer.console.PenToolbar exportDialog;

	/* State Information ***************************/
	private oz.viewer.layout.PageModel cacheMonitor;

	private Timer delayTimer;

	private Timer refreshTimer;

	oz.viewer.layout.SequenceCounter sequence;

	public oz.viewer.pages.PageCollection pageList;

	private boolean dirty2;

	public oz.viewer.dialogs.PopupPanel x;

	public boolean autoScroll;

	public boolean autoRefresh;

	public oz.viewer.control.NavButtonUpdater contentPane;

	public boolean clearEnabled;

	public ObjectList pageArray = new ObjectList( DocumentView.class );

	public oz.viewer.search.ShapeSearcher documentState;

	public oz.viewer.dialogs.SearchDialog bookmarkPanel;

	public boolean autoFit;

	public oz.viewer.export.ExportController infoPanel;

	public boolean busy;

	public boolean dirty;

	public boolean interactive;

	public boolean closing;

	public Class applicationClass;

	public Class fallbackClass;

	public boolean locked = false;

	/* Private variables
	---------------------------------------------- */
	private String currentFile;
	
	private int activeIndex;

	private Boolean cachedFlag;

	private String currentPath = "";

	private StringMap dataSetCache = new StringMap();

	public StringMap displayPrefs = new StringMap();

	public Object lock = new String("");

	public OZNotifyListener notifyListener;	

	public final oz.viewer.f.commands.ComponentHub actionHandler;

	private final oz.client.DefaultImageService clientConnection;

	public void onPageLoaded(Object o1, Object o2)
	{
		if( pageList==null ) return;
		
		int pageIndex = (int)((Integer)o1);
		boolean flag = (boolean)((Boolean)o2);
		oz.viewer.layout.PageManager manager = null;
		
		// 해당 페이지의 렌더러를 찾을 때까지 최대 5회 재시도한다
		for( int ti=0; ti < 5; ti++)
		{
			for(int pos=0; pos < pageList.size(); pos++)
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
		// With isDesignMode() giving the same answer both times, this branch runs only in design
		// mode while the counter is disabled. In that case the saved pages are just flushed, and
		// no status messages are posted and no binding is done.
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
			// A pending page index is shown only if that page exists. It is reset to "-1" either
			// way, so a request for a missing page is dropped instead of retried.
			int pendingPageIndex = this.session.getDirectories().getPendingIndex();
			if( pendingPageIndex > -1 )
			{
				if( this.findPage(pendingPageIndex)!= null )
				{
					this.showPage( pendingPageIndex );
				}
				
				this.session.getDirectories().setPendingIndex( "-1" );
			}
		}
		
		if( this.formPanel != null )
		{
			StopDialog dialogPanel = this.formPanel;
			if( dialogPanel != null ) 
			{ 
				// The stop dialog is hidden only when the load reports false. With true it stays
				// open.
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
				int itemCount = ownerPage.getLayer().report.size();
				for( int eachIndex=0; eachIndex < itemCount; eachIndex +=1 )
				{
					ShapeDocument ownLayer = (ShapeDocument)ownerPage.getLayer().report.at( eachIndex);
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
			if( ownerPage.getLayer() != null ) 				ownerPage.getLayer().scrollDown();			
			if( ownerPage.getContext().getDirectories().isAutoSave() == true )
			{
				if( !ownerPage.getLayer().scrollToTop() )
				{
					if( ownerPage.getLayer().zoomIn() || ownerPage.changed )
					{
						// Settings are applied between two reads of the same item's bounds, so the
						// difference is how far the layout moved. For example, a left of 10 before
						// and 25 after gives offsetX = 15. Every report page is then moved by that
						// amount to stay aligned.
						int offsetX = 0, offsetY = 0;
						oz.client.Rect rect2 = new oz.client.Rect();
						
						//좌표이동후 이동치를 계산한다
						oz.viewer.layout.PageItem s1 = ownerPage.getLayer().requestRepaint();
						rect2.left = s1.getBounds().left;
						rect2.top = s1.getBounds().top;
	
						ownerPage.applyDocumentSettings( 
								ownerPage.getPrintSettings2(), ownerPage.getContext().getDirectories().isAutoSave() );
						
						oz.client.Rect rect3 = new oz.client.Rect();					
						rect3.left = s1.getBounds().left;
						rect3.top =  s1.getBounds().top;
						offsetX = rect3.left - rect2.left;
						offsetY = rect3.top - rect2.top;
	
						if( rect3.left != rect2.left || rect3.top != rect2.top )
						{
							oz.viewer.layout.PageModel pageModel2 = ownerPage.getPageView(true);
							// A locked page model is swapped for its offset view for this report
							// index before its rows are walked.
							if( pageModel2.isLocked() ) pageModel2 = pageModel2.withOffset(ownerPage.getReportIndex());
							
							int pd = pageModel2.pageCount();							
							if( pageModel2.hasRows() )
							{
								for(int i3=0; i3 < pd; i3++)
								{
									ObjectList tc = pageModel2.rowAt( i3 );
									if(tc != null )
									{
										int fTableCount = pageModel2.rowSize( i3 ); 
										
										for( int eachIndex=0; eachIndex < fTableCount; eachIndex++ )
										{
											ReportPage fTable = (ReportPage)tc.at(eachIndex); 
										
											fTable.moveItems( offsetX, offsetY);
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

		// Listeners get OZ_BIND=END only after binding and any layout shift are done.
		if( this.notifyListener != null )
		{
			Properties p = new Properties();				
			p.put("OZ_BIND", "END");
			this.notifyListener.Notify( p );
		}

		if( this.exportSettings != null )
		{
			if( this.session.getDirectories().isFormPending() )
			{
				exportSettings.refresh();
			}
		}		
	
		// The repaint flag is cleared on the first report only, and only when the counter is
		// enabled in any-mode.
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
		PageRenderTask receiver = new PageRenderTask( this,
					 (DocumentView)o1, (boolean)(Boolean)o2);
		
		receiver.start();
	}

	/**
	 * Returns -1 when the page was closed or there is neither a pending nor an active page.
	 * Returns 1 when a connect string is set but the data module has no query. Returns 0
	 * otherwise, including when the report was started directly.
	 */
	public int prepareReport(DocumentView targetPage)
	{
		int result = 0;
		if( !OZ.isNullOrEmptyText( targetPage.getContext().getOptions().getConnectString() ) )
		{
			int e1 = this.getCurrentStateOf( targetPage );
			
			// State 2 marks the controller interactive and skips the query checks. State 0 closes
			// the page when there is no query, and -1 always closes it.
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
					if( OZ.isNullOrEmptyText( targetPage.getContext().getDataModule("").getQuery() ) )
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

				if( OZ.isNullOrEmptyText( targetPage.getContext().getDataModule("").getQuery() ) )
				  result = 1;
			}
		}
		else if( targetPage.getContext().getForm().getFormPath().length() != 0 && !SessionState.getInstance().clientMode
				|| targetPage.getContext().getOptions().getConnectString().length() != 0 && SessionState.getInstance().clientMode )
		{
			this.startReport( targetPage );
		}
		
		return result;
	}	

	public DocumentView getCurrentPage()
	{
		// A pending page takes precedence over the active one.
		if( pendingPage != null ) return pendingPage;
		return activePage;
	}
		
	public PageView getCurrentView()
	{
		if ( activePage==null) return null;
		
		// In any-mode the view comes from getActiveView(), which may be null. Otherwise it is the
		// active page's own session view.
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
		this.session = info;				
		ResourceLoader.addPath( this.session.getLibrary().getPath());
		
		// Lock use marks the version helper as logged. It is never reset here.
		if( this.session.getOptions().isUseLock() )
			appHelper.setLogged( true );
	}		
	
	public oz.viewer.resource.ErrorMessages getPageLayout()
	{
			return this.documentLoader;
	}
	
	protected void handleEvent(int eventId, Object arg1, Object arg2)				
	{
		switch (eventId)
		{
		case 16:
			// Closing is flagged before the frame is hidden. The frame reference is then dropped,
			// so a repeated event does nothing.
			OZReportFrame.setClosing(true);
			
			if( this.frame != null )
			{
				frame.setVisible( false );
				frame = null;
			}
			break;
		
		case 1129:
			this.copyPageNumber();
			break;
		
		case 1131:
			{
				this.applyFormUpdates( arg1, arg2 );
			}
			break;

		case 2450:
			if( applet != null )
			{
				((OZReportApplet)applet).OnOZFrameDestory( (Integer)arg1, (IntRef)arg2 );
				// The applet is told once and then released, so a second 2450 event is ignored.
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
		// The debug level defaults to 1 and is taken from the page's context only when a page is
		// given.
		int debugLevel = 1;
		DocumentView docView = (DocumentView)filter;		
		
		if( docView != null)
		{
			ViewerContext settingContext = docView.getContext();
			if( settingContext != null )
			{
				debugLevel = settingContext.getFlags().level;
			}
		}
		
		ProgressDialog progressBar = this.headerBar;		
		// Cases 12 to 25 set progress text in slot 1 and advance the progress step. Each does
		// nothing when there is no header bar.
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
			// An empty message is replaced by the default text before the pending-action check.
			// The label is updated only while the main panel is visible.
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
			
			// Numbering spans all reports. currentPage is the sum of page counts of the reports
			// before this one, and hidden reports are left out of the total. For example, with
			// reports of 3 and 5 pages, page index 1 of the second report gives 3 + 1 + 1 = 5,
			// shown as 5 of 8.
			if( this.isDesignMode()==false && pageItem.getContext().getPageNumbering().isEnabled() )
			{
				// 앞선 리포트들의 페이지 수를 더해 전체 페이지 번호를 구한다
				int totalCount=0;	
				int m1 = this.pageList.size();			
				int currentPage = 0;												
				for( int pdd=0; pdd < m1; pdd++	 )
				{
					DocumentView page = this.pageList.get(pdd).getModel();
					if( page==pageItem )
						currentPage = totalCount;					

					if( !page.isHidden() ) totalCount+= page.getRenderer().getPageState(true).getCount();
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
						this.getToolbar().pageNumberField.setPageNumber( currentPage + currentIndex + 1 );	
					}
				}
			}
			else
			{
				// Without numbering across reports, the number is local to this report and
				// one-based.
				this.mainPanel.setLabelTextAt( 2, message );	
				oz.viewer.control.PageNavigator toolbar = pageItem.getToolbar();
				if( toolbar != null )
				{
					oz.viewer.layout.PageModel pageModel = toolbar.getPageModel();
					if( pageModel != null )
						this.gridPanel.pageNumberField.setPageNumber( pageModel.getIndex() +1 );				
				}
			}
			
			break;
		}
		
		// ------------------------------------------------ 
		case 30:
		{
			// Only "true", in any case, counts as pending.
			boolean pending = OZ.compareIgnoreCase(message, "true") == 0;
			
			// The prefetch and event 2133 happen before the pending-action check, so they run even
			// when status updates are suppressed.
			if(!pending)
			  if( this.actionHandler.state.counter.isEnabled() )
			  {
				if( this.busyDialog==null ) this.prefetchPage( docView );
				this.postEvent( 2133, Integer.valueOf(0), Integer.valueOf(0) );	
			  }
			
			if( this.hasPendingActions() ) break;			
			if( this.mainPanel.isVisible() )
			{					
				// In design mode a pending state is shown only in visible mode. Otherwise the
				// range follows the flag directly.
				if( pending && this.isDesignMode() )
				{
					if( this.actionHandler.state.counter.isVisibleMode() )
						this.mainPanel.setRange( true );
				}
				else
					this.mainPanel.setRange( pending );	
			}
			break;
		}
		
		default:
			break; 
		}		
	}
	
	public void prefetchPage( DocumentView documentViewClass )
	{
		if( documentViewClass==null ) return;		
		if( this.activePage == null ) return;		
		// Nothing is prefetched while auto-scroll is on or no page is active.
		if( this.autoScroll ) return;
		
		// The cache page count is parsed leniently. With more than one cached page, there is a 200
		// ms pause before navigating.
		int cachedPageCount = OZ.parseIntLenient(documentViewClass.getContext().getDirectories().getCachePageCount());
		if( cachedPageCount > 1 )
		{
			try { Thread.sleep(200); } catch(Exception ex){;}
		}
		
		oz.viewer.control.PageNavigator tableView = documentViewClass.getToolbar();
	
		if( cachedPageCount > 1 )
		{
			// Once the loaded count reaches the cache size, the navigator jumps to that page. The
			// field shows the one-based index only for the current page and only when flag bit 1
			// is set.
			if(  this.getCurrentIndex(true) >= cachedPageCount  )
			{
				tableView.findPage(cachedPageCount, true, true, false );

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
				// With autoFit set, the field is left alone once and the flag is cleared.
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
		AppLog.error( message );
	}
	
	///
	/// Properties----------------------------------------------------------
	///	
	public ViewerContext getSettings()
	{
			return this.session;
	}

	public ClientAction getScrollHandler()
	{
			return this.pageHistory;
	}

	public void setScrollPosition( int pos )
	{
		if( pageHistory != null )
			pageHistory.setPosition( pos );
	}
	
	public void refreshCurrentPage()
	{
		DocumentView page = getCurrentPage();

		if ( page.isFrozen() ) return;		
		
		this.clearPending();
	}

	public void sendPageEvent( DocumentView pageItem, String message, ObjectList yr)
	{		
		// Nothing is sent unless metrics are enabled for the page's context.
		if( !pageItem.getContext().getDirectories().isAvailableMetrics() ) return;
		
		JsonObjectBuilder form = new JsonObjectBuilder();
		form.put( "reportname", pageItem.getContext().getReportName() );
		form.put( "reportindex", Integer.valueOf(pageItem.getReportIndex()) );
		
		// yr holds numeric strings. Entry 1 is the state, where 1 gives false and 2 gives true.
		// Entry 0 chooses the command: 1 RequestForm, 2 MakeTemplate, 3 RequestData, 4 Binding.
		// Other values send nothing.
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
			// Binding is sent plainly for state 1 and with the flag for state 2. Any other state
			// sends no Binding.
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
	
	/**
	 * Every report whose index is at or above the threshold moves by one. For example, inserting
	 * at 2 turns indices 2 and 3 into 3 and 4, while 0 and 1 stay as they are.
	 */
	public void shiftPageNumbers( int thresholdIndex, boolean incrementMode )
	{
		for( int pdd=0; pdd < pageList.size()	; pdd++ )
		{
			DocumentView page = pageList.get( pdd ).getModel();
			int savedPageIndex = page.getReportIndex();
			
			if( savedPageIndex < thresholdIndex )
				continue;
			
			if( incrementMode )
			{
				page.setReportIndex( savedPageIndex + 1 );
			}
			else
			{
				page.setReportIndex( savedPageIndex - 1 );
			}
		}
	}
	
	public oz.viewer.console.TreeView getTocView()
	{
		return this.displayState;
	}

	public void selectTocNode( int tocIndex )
	{
		// cachedFlag stays true only for the duration of the selection call. It is reset
		// afterwards even though selectEntry may trigger other handlers.
		this.cachedFlag = true;
		getTocView().selectEntry( tocIndex );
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
		return this.exportDialog;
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

	/**
	 * The active page, pending page and highlight are all cleared whichever page is closed. The
	 * busy dialog is also detached from its parent and disposed.
	 */
	public void closePage( DocumentView docView)
	{		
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
        DocumentView temp = this.getCurrentPage();
        if( temp==null ) return;        
        
        oz.viewer.logging.ErrorLogger.log( String.format("%d", Integer.valueOf(temp.getPageView(false).getLoadedCount()) ));
    }		

    public void gotoPage( String tocName, int pageIndex, int tocLevel, int scrollPosition, int pageOffset )
    {
    	DocumentView pageView3 = null;
    	ReportPage shape = null;
    	
    	// In any-mode the offset is made global by adding the rows before the previous page in the
    	// selected range.
    	if( this.isAnyMode() )
    		pageOffset = pageOffset + this.cacheMonitor.rowsBefore( pageIndex-1 );    		
    	    
		PageView thePanel = this.findPage(pageIndex);
		if (thePanel==null) return;
    			
		pageView3 = thePanel.getModel();
		highlight = pageView3.getToolbar();
		
		// Switching reports resets the current session. The toolbar is rebuilt only when resize
		// flag bit 1 is set.
		if( this.activePage != pageView3 )
		{
			this.activePage = pageView3;
			this.pageList.setCurrent( pageView3.getSession() );
			
			if( (pageView3.getContext().getToolbarSettings().getResizeFlags() & 1) != 0 )
			{
				this.refreshPageInfo( pageView3 );
				this.context.refreshDocument( pageView3 );
				this.updatePageScale( activePage );	
			}	
			
			this.repaintPanel();
			this.displayPage( pageView3, true );
		}
		Object obj = null;
		
		// An offset one past the row count selects the shape at the model's current cell. Any
		// other offset is looked up through the navigator.
		if( pageView3.getPageView(true).getRowCount()+1 != pageOffset )
	      shape = highlight.findPage( pageOffset, false, true, false );
		else
		  shape = pageView3.getPageView(true).getShapeAt( pageView3.getPageView(true).getColumn(), pageView3.getPageView(true).getRow() );			
		
		this.getKeyHandler().setBusy( true );		
		
		boolean lores = pageView3.getContext().getDirectories().isZoomLocked();
		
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
		
		// The Toc command uses the current page's report name, which after the switch above is the
		// target page.
		if( this.isCommentingAllowed() )
		{
			JsonObjectBuilder build = new JsonObjectBuilder();
			
			build.put( "reportname", this.getCurrentPage().getContext().getReportName() );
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
		// Nothing is changed when canInteract returns true for the page.
		if ( this.canInteract(pageItem) ) return;		
		int pageCount = 0;
		
		if( !updateOnly )
		{
			this.updatePageScale( pageItem );			
			if( !postOnly )
				this.setCurrentReport( pageItem );				
		}
		
		// The toolbar and page field are updated only when there is an active page, even after a
		// scale update.
		if( this.activePage == null ) return;		
		highlight = this.activePage.getToolbar();
		
		if( this.highlight != null && this.toolBar != null )
			this.toolBar.setNavigator( this.highlight );
		
		if( this.gridPanel.showNavFirst && !this.gridPanel.pagedMode )
		{
			pageCount = this.getPageCount(true);
			// -1 means no page, navigator or model, so the field is left unchanged.
			if( pageCount == -1 ) return;
			
			String tempString = ""+pageCount;
			if( !this.activePage.getContext().getToolbarSettings().isFixedWidth() )
			{
				// The field widens only past 2 digits, by 6 pixels per extra digit. For example,
				// 12345 pages needs at least 18. The width is never reduced.
				int pixelLimit = 2;
				int digitCount = tempString.length();			
				
				if( digitCount > pixelLimit )
				{
					int currentWidth = this.activePage.getContext().getToolbarSettings().getPageFieldWidth();
					int pixelLength = 6 * (digitCount - pixelLimit );
					
					// 페이지 번호 자릿수에 맞춰 입력란 너비를 넓힌다
					if( currentWidth < pixelLength )
					{
						currentWidth = pixelLength;
						this.activePage.getContext().getToolbarSettings().setPageFieldWidth( currentWidth );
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
    	// The zoom combo follows zoom only when zoom is allowed and the page is in neither export
    	// nor print mode. The active view's zoom is preferred over the page's own.
    	if( !pageItem.getContext().getOptions().isZoomDisabled() && 
    		!pageItem.getContext().getForm().isExportMode() && 
    		!pageItem.getContext().getForm().isPrintMode() )
    	{
    		int newZoom = 0;
    		if( this.getActiveView() != null &&
    			this.getActiveView().getModel() != null &&
    			this.getActiveView().getModel().getContext() != null )
    		  newZoom = (int)OZ.roundToLong( this.getActiveView().getModel().getContext().getDirectories().getZoom());
    		else
    		  newZoom = (int)OZ.roundToLong( pageItem.getContext().getDirectories().getZoom() );
    		
    		if ( this.gridPanel.zoomCombo != null )
    			this.gridPanel.zoomCombo.select( newZoom );
    	}
    } 
	
    /**
     * Returns -1 when the page, navigator or model is missing. absolute chooses the loaded count
     * instead of the row count.
     */
    public int getCurrentIndex( boolean absolute )
    {
    	DocumentView page = getCurrentPage();
    	if ( page==null ) return -1;
    	
    	oz.viewer.control.PageNavigator panel = page.getToolbar();
    	if ( panel==null ) return -1;
    	
    	oz.viewer.layout.PageModel range = panel.getPageModel();
    	if ( range==null ) return -1;
    	
    	if( absolute )
    		return range.getLoadedCount();
    	else
    		return range.getRowCount();
    }
    
    /**
     * Returns -1 under the same conditions. absolute chooses the total count instead of the
     * current index.
     */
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
    	return this.dirty2;
    }    
}
