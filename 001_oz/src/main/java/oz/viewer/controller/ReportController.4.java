package oz.viewer.controller;

import common.io.CJDataInputStream;
import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileInputStream;
import java.awt.event.ComponentListener;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;

import app.core.BarcodeException;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.base.fields.AttributeMap;
import oz.b.font.Translations;
import oz.client.ClientContext;
import oz.client.Point2;
import oz.client.data.FormParamSource;
import app.client.shape.ReportPage;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import oz.main.BrowserHost;
import oz.main.OZReportApplet;
import oz.notify.OZNotifyListener;
import oz.viewer.app.SessionDirectories;
import oz.viewer.bridge.CommandBridge;
import oz.viewer.control.NavButtonUpdater;
import oz.viewer.control.PageNavigator;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ReportableException;
import oz.viewer.export.ExportController;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.pages.PageCollection;
import oz.viewer.print2.PrintDispatcher;
import oz.viewer.resource.ErrorMessages;
import oz.viewer.resource.Messages;
import oz.viewer.resource.ResourceCatalog;
import oz.viewer.resource.ResourceIndex;
import oz.viewer.search.ShapeSearcher;
import oz.viewer.settings2.ExportOptions;
import oz.viewer.settings2.PrintSettings2;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.console.Exporter;
import oz.viewer.console.PenToolbar;
import oz.viewer.console.TreeView;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.dialogs.PopupPanel;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.dialogs.ReportPanel;
import oz.viewer.dialogs.SearchDialog;
import oz.viewer.dialogs.StopDialog;
import oz.viewer.form.MainMenu;
import oz.viewer.form.ViewerUtil;
import oz.viewer.ui.task.BackgroundTask;
import shared.core.RenderException;
import app.system.DesktopUtil;

public class ReportController implements ComponentListener {

	public OZNotifyListener notifyListener;

	public ViewerContext session;

	private SessionDirectories appContext;

	public PageCollection pageList;

	public JFrame frame;

	public JApplet applet;

	public JPanel contentPane2;

	public MainMenu menuBar;

	public NavigationDialog toolBar;

	public ProgressDialog headerBar;

	public ProgressDialog apiProgressDialog = null;

	public StopDialog formPanel;

	public PageNavigator highlight;

	public PopupPanel commentPanel;

	public NavButtonUpdater contentPane;

	public SearchDialog bookmarkPanel;

	public ReportPanel busyDialog;

	private int busyCounter;

	public Exporter exportSettings;

	private ExportOptions displayMode;

	private PrintSettings2 renderContext;

	public PenToolbar exportDialog;

	public TreeView displayState;

	public ShapeSearcher documentState;

	DocumentView pendingPage;

	private boolean busy2;

	public boolean initialized;

	public boolean closed;

	public boolean embedded;

	public boolean standalone;

	private BrowserHost hostApplet;

	private IntObjectMap callbackRegistry = new IntObjectMap();

	private final ClientContext clientContext;



	public void setPageState(DocumentView report, boolean isNull) {


        // isNull hides the floating panels and detaches the toolbar from its document. Otherwise
        // the page is reselected, restoring the viewport scroll offset from the report's page
        // manager first.
        if (isNull)
        {
            if (bookmarkPanel != null)
            {

                if (report != null)
                {
                    boolean keep = report.getReportInfo().getOptions().isKeepSelection();

                    // documentState is not null-checked here; it is used whenever bookmarkPanel
                    // exists and a report is given.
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
                bookmarkPanel.reset();

                PageManager pageManager = report.getPageManager() ;

    			if ( pageManager != null )
    			{
    				bookmarkPanel.viewport.setOffsetX(pageManager.getOffsetX());
    				bookmarkPanel.viewport.setOffsetY(pageManager.getOffsetY());
                }
			}

            this.selectPage(report);
		}
	}


	public void fillPrintSettings(PrintSettings2 settings) {

		// The print settings are built once from the current report and cached. Later calls copy
		// the cached settings even if the current report has changed.
		if (renderContext == null) {

			renderContext = new PrintSettings2(getCurrentReport().getReportInfo());
		}
		settings.copyFrom(renderContext);
	}

	public void prepareDocument(DocumentView report, boolean lob) {

		int t, flags;

		ProgressDialog d;

		PrintDispatcher printDispatcher;

		if (report == null) {
			return;
		}

		busy2 = true;

		// A read-only report skips preparation unless always-prepare is set. busy2 is already set
		// by this point, even on this early return.
		if ( !report.getReportInfo().getOptions().isAlwaysPrepare()
				&& report.getReportInfo().getOptions().isReadOnly()) {
			return;
		}

		if (!session.getOptions().isReadOnly()) {
			appContext.setEnabled(true);
			appContext.setWorkDirectory(session.getSettings().getWorkDirectory());
		}

		t = 0;
		flags = 0;

			if (report.getReportInfo().getOptions().isFormMode()) {
				flags = 1;
			}

		d = headerBar;

		if (d != null) {
			d.setMessage(1, Messages.get("61040"));
			d.setProgress(10);
		}

		printDispatcher = new PrintDispatcher(report, this);
		printDispatcher.print(renderContext, displayMode);

		// The progress dialog is used only once: it is removed from its parent, disposed and
		// cleared after printing.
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


		if (report == null) {
			return;
		}

		try
      {
		PrintDispatcher printDispatcher;


		ProgressDialog d = this.headerBar;


		if (d != null) {
			d.setMessage(1, Messages.get("61040"));
			d.setProgress(10);
		}

		printDispatcher = new PrintDispatcher(report, this);

		try {
			printDispatcher.print(renderContext, displayMode, values);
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

	public void sendCommentDraw(ReportPage rp, Point2 loc, int isMain) {

		if (rp == null || !isCommentEventEnabled()) {
			return;
		}

		JsonObjectBuilder json = new JsonObjectBuilder();
		json.put("reportindex", Integer.valueOf(rp.context.getReport().getIndex()));
		// Page indexes are sent 1-based: internal page 0 is sent as 1.
		json.put("pageindex", Integer.valueOf(rp.getPageIndex() + 1));
		if (loc != null) {
			json.put("xpos", Double.valueOf(loc.x));
			json.put("ypos", Double.valueOf(loc.y));
		}
		json.put("mainscreen", rp.context.getMainScreenValue(isMain));

		sendCommand("CommentDraw", json.toJson());
	}

	public void sendCommentErase(ReportPage rp, int isMain) {

		if (rp == null || !isCommentEventEnabled()) {
			return;
		}

		JsonObjectBuilder json = new JsonObjectBuilder();
		json.put("reportindex", Integer.valueOf(rp.context.getReport().getIndex()));
		json.put("pageindex", Integer.valueOf(rp.getPageIndex() + 1));
		json.put("mainscreen", rp.context.getMainScreenValue(isMain));

		sendCommand("CommentErase", json.toJson());
	}

	public void sendCommentClear(ReportPage rp, int isMain) {

		if (rp == null || !isCommentEventEnabled()) {
			return;
		}

		JsonObjectBuilder json = new JsonObjectBuilder();
		json.put("reportindex", Integer.valueOf(rp.context.getReport().getIndex()));
		json.put("pageindex", Integer.valueOf(rp.getPageIndex() + 1));
		json.put("mainscreen", rp.context.getMainScreenValue(isMain));

		sendCommand("CommentClear", json.toJson());
	}

	public boolean showPage(DocumentView report, int screen, boolean disableComment) {

		return showPageWithOptions(report, screen, disableComment, false);
	}

	/**
	 * Returns true when at least one page had comments, so a clear command was sent. The report
	 * lock, if any, is held for the whole scan.
	 */
	public boolean showPageWithOptions(DocumentView report, int screen, boolean disableComment, boolean includeReportsInCommentBiblioteket) {

		PageManager pm;
		PageModel model;
		ReportPage activePage;
		boolean hadRemovedComments;

		hadRemovedComments = false;

		if (report == null) {
			return hadRemovedComments;
		}
		pm = report.getPageManager();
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
						// This reassigns report, so the finally unlocks the last report in the
						// list instead of the one that was locked.
						report = this.getReport(i);
						pm = report.getPageManager();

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


					// The current cell may be empty; then activePage stays null and only the
					// neighbour lookup runs.
					if (model.hasPage(model.getCurrentRow(), model.getCurrentColumn()))
					{
						activePage = model.getPage(model.getCurrentRow(), model.getCurrentColumn());

						if (activePage.hasComments())
						{
							hadRemovedComments = true;
							this.sendCommentClear(activePage, screen);
						}
					}

					// Layout mode 2 shows two pages side by side, so the neighbour page is cleared
					// too.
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

		ObjectList args;

		args = new ObjectList(String.class);

		args.add(command);
		args.add(value);

		String actionCommand = "OZUserActionCommand";

		// Outside mode 2, commands go to the hosting applet and are dropped if there is none. In
		// mode 2 they go through the command bridge, but only while a current report with report
		// info exists.
		if (appContext.mode != 2) {

			if (applet == null) {
				return;
			}

			if (enqueue) {
				// Queued commands go out later, when drainCommandQueue reaches id 1127.
				enqueueCommand(1127, actionCommand, args);
			}
			else {
				((OZReportApplet) applet).FireOZCommand(actionCommand, args);
			}
		}
		else if (getCurrentReport() != null && getCurrentReport().getReportInfo() != null) {
			CommandBridge.send(args);
		}

	}

	 public void invokeZoomButton()
	 {
		 // Presses the first zoom button present, in priority order primary, secondary, default;
		 // with none, it does nothing.
		 if (this.getButtonBar().primaryZoomButton != null)
		 {
			 this.getButtonBar().primaryZoomButton.press();
		 }
		 else if (this.getButtonBar().secondaryZoomButton != null)
		 {
			 this.getButtonBar().secondaryZoomButton.press();
		 }
		 else if (this.getButtonBar().defaultZoomButton != null)
		 {
			 this.getButtonBar().defaultZoomButton.press();
		 }

	 }


	public boolean isCommentEventEnabled() {
		DocumentView report;

		report = getCurrentReport();

		if (report != null) {
			return report.getReportInfo().getOptions().isCommentEventEnabled();
		}
		return false;
	}

	public boolean isInteractionAllowed()  {
		return canInteract((DocumentView)null);

	}

	/**
	 * Any report may be interacted with when the session is not read-only. In a read-only session,
	 * only a report allowing input or signing qualifies, so a null report gives false.
	 */
	public boolean canInteract(DocumentView report) {

		if (!session.getOptions().isReadOnly()) {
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
		commandQueue.offer(new QueuedCommand(commandID, command, args));
	}

	// drops all pending page-update requests (id 2133)
	public void removeQueuedCommands(int commandID) {

		if (!commandQueue.isEmpty()) {

			Iterator commands = commandQueue.iterator();

			while (commands.hasNext()) {
				QueuedCommand task = (QueuedCommand) commands.next();

				// Compares against the literal 2133 and not against commandID, so every queued
				// 2133 entry is dropped whatever argument is passed. Removal goes through the
				// queue rather than the iterator; LinkedBlockingQueue iterators are weakly
				// consistent, so the loop keeps going after a removal.
				if (task.id == 2133) {

						commandQueue.remove(task);
				}
			}
		}
	}

	// runs queued field-data rebinds (2132) for the given report; other queued commands are discarded
	public boolean processQueuedCommands(DocumentView r, ExportController d) {

		QueuedCommand task;
		int id;
		Object command;
		Object command2;

		int template;
		int handled = 0;
		int i, j;

		// Drains the whole queue, so commands with ids other than 2132 are polled and lost, and
		// 2132 entries for other documents are lost as well. When a bind fails, the method returns
		// at once and leaves the commands after it in the queue.
		while (!commandQueue.isEmpty()) {

			task = (QueuedCommand)commandQueue.poll();
			id = task.id;
			command = task.command;
			command2 = task.args;

			switch (id) {

			case 2132: {
				try {
				template = ((Integer) command).intValue();
				if (r.getDocumentId() != template) {
					continue;
				}

				// The args array is read positionally: command, two parameter strings, a
				// prev-filter flag, a bypass flag, and a shape id, in that order. A shorter array
				// throws, and the catch below turns that into a debug trace, so the entry is
				// skipped.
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
				// The mode is fixed by the command word, ignoring case: label is 3, report is 2,
				// data is 1. Any other word skips the entry with no error.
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

				ShapeState s = r.getShapeState();
				// A shape id that is not found leaves d1 null; the null dereference a few lines
				// down is caught by the outer catch and only traced.
				ShapeDocument d1 = (ShapeDocument) s.shapes.findById(idx);

				StringMap prevParams = new StringMap();
				AttributeMap p = buildFieldParameters(r, idx, a, b, prevParams, cmd);

				StringMap paramsMap = new StringMap();
				paramsMap.put(d1.id, p);

				// Label mode pushes the new parameter values straight into the form source, the
				// shape and every laid-out page, then repaints. It skips the rebind below, so it
				// leaves handled at 0.
				if(3 == mode)
				{
					// labels only take the new parameters, no rebind
					FormParamSource fd = (FormParamSource)d1.getFormParamSource();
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

						r.getParameters(d1.id).put(name, val);
					}

					// A composite model holds several reports, so the loop walks only this
					// report's part.
					PageModel pageModel = r.getPageModel(false);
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
								r.getPageManager().attachPage(rp);
								rp.applyParameters(prevParams, d1.id, bypassF);
							}
						}
					}

					r.updatePages();
					r.repaintPages();

					continue;
				}

				copyFieldValues(r, prevParams, idx);



				handled = 1;

				// The global session flags and the rebinding marker are changed for the length of
				// the rebind. The finally below restores the old flags even when reading or
				// binding fails, and the marker always goes back to false.
				int oldFlags = SessionState.getInstance().flags;
				SessionState.getInstance().flags = 1048592;
				SessionState.getInstance().rebinding = true;

				try
				{
					r.prepareRebind();

					ShapeState shapeData = r.getShapeState();
					StringMap j_filter = new StringMap();
					Translations j_translations = null;


					// Filters and translations are captured before readDocument replaces the shape
					// state. The filters are passed into bind and the translations are put back
					// afterwards, so neither is lost by the reload.
					if(shapeData != null)
					{
						for(i=0; i<shapeData.shapes.size(); i++)
						{
							ShapeDocument o1 = (ShapeDocument) shapeData.shapes.get(i);
							j_filter.put(o1.id, o1.filter);
						}
						j_translations = shapeData.translations;
					}

					String j_tempPath = SessionState.getInstance().tempDirectory+"/docs/"+(r.getDocumentId());
					CJDataInputStream j_in = null;
					try {
						// The rebind snapshot is a gzip-compressed file in the per-document temp
						// folder. The int read first is passed to readDocument together with the
						// stream.
						j_in= new CJDataInputStream(new BufferedInputStream(new GZIPInputStream(new VirtualFileInputStream(j_tempPath+"/doc_4rebind.data"))));
						r.readDocument(j_in, j_in.readInt());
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
					serviceValues.put(d1.id, prevParams);

					if(!r.bind(false, mode==1, false, bypassF, j_filter, paramsMap, serviceValues))
					{
						return false;
					}

					if(j_translations != null)
					{
						r.getShapeState().translations = j_translations;
					}





					r.getPageManager().setOptions(r.viewOptions, false);

					// The temp folder is deleted only after a successful bind; after a failure it
					// stays on disk.
					new VirtualFile(j_tempPath).delete();

					r.beginUpdate();


					// The refresh is bracketed by beginUpdate and endUpdate. An exception in
					// refresh skips endUpdate.
					r.getPageManager().refresh(d, false);

					r.endUpdate();

				}
				finally
				{
					SessionState.getInstance().flags = oldFlags;
					SessionState.getInstance().rebinding = false;
				}
			}
				catch(Throwable t)
				{
					RenderException.printStackTrace_Debug(t);
				}
		}
		}
		}

		return handled != 0;
	}




	private Boolean cachedFlag;

	// runs every queued command, dispatching on its id
	final void drainCommandQueue() {

		QueuedCommand task;
		int id;
		Object command;
		Object command2;

		while (!commandQueue.isEmpty()) {
			task = (QueuedCommand)commandQueue.poll();
			id = task.id;
			command = task.command;
			command2 = task.args;

				switch (id) {

				case 1127: {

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
					// Duplicate suppression: this request is skipped if an equal one (same id,
					// args compared with equals, null matching null) is still further back in the
					// queue. Only the last of a run of identical requests is executed.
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

					highlight.goToPage(((Integer) command).intValue(), true, true, false);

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

				// Failures in these cases are shown to the user and traced, and draining continues
				// with the next command. Cases without a catch let the exception end the drain and
				// leave the rest queued.
				case 2132: {

					try {
						applyFieldData(command, command2);

						continue;
					}
					catch (Throwable t) {
						ViewerUtil.showErrorMessage(contentPane2, t.getMessage());
						RenderException.printStackTrace_Debug(t);
						continue;
					}
				}

				case 2133: {

					// skip when an identical request is still queued
					boolean pending = false;
					// Same rule as for 1134: only the last identical page-update request is
					// executed.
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
					// The args for 10025 must be a string array of at least two entries.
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
						RenderException.printStackTrace_Debug(t);
						continue;
					}
				}

				case 10027: {

					try {
						String[] disabled = (String[]) command2;
						// Entries 3 and 4 of the args are true/false strings compared without
						// case; any other text counts as false.
						updateField(((Integer) command).intValue(), disabled[0], disabled[1], disabled[2], OZ.compareIgnoreCase(disabled[3],
								"true") == 0, OZ.compareIgnoreCase(disabled[4], "true") == 0, 0);
						continue;
					}
					catch (Throwable t) {
						ViewerUtil.showErrorMessage(contentPane2, t.getMessage());
						RenderException.printStackTrace_Debug(t);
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
		BrowserHost host;

		link = (String) urlArg;
		target = (String) targetArg;

		host = hostApplet;
		// _blank is always downgraded to _self, and _self is also used when there is no browser
		// host. Without a host the link goes to the desktop opener, and failures are reported, not
		// thrown.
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

		if (OZReportAPI.isAPI()) {
			return;
		}


		o = (ObjectList) items;
		template = ((Integer) reportIndex).intValue();
		rc = o.size();

		if (displayState != null) {
			displayState.updateUI();
		}

		report = getCurrentReport();
		// If no report in the list matches the index, report is left as the last one in the list.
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
			throw new RenderException(j_dbgExc);
		}
		finally {
			// The UI is refreshed even when adding an item fails. displayState is assumed non-null
			// here, although it is null-checked above.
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
		// The registry marks documents whose close has started, so a second close request for the
		// same id does nothing. Entries are never removed here.
		if (callbackRegistry.containsKey(j)) {
			g = ((Boolean) callbackRegistry.get(j)).booleanValue();
		}

		if (g) {
			return;
		}

		callbackRegistry.put(j, Boolean.valueOf(true));

		BackgroundTask task = new CloseDocumentTask(this, a);

		// In API mode the close runs synchronously on the caller's thread; otherwise it runs in
		// the background.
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

		if (pageList == null) {
			return;
		}
		id = ((Integer) documentId).intValue();

		page = null;
		for (i = 0; i < pageList.getCount(); i++) {

			page = pageList.get(i).getDocumentView();

			// The loop leaves page null when no document matches, so an unknown id does nothing.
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

}
