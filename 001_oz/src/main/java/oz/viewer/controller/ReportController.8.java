package oz.viewer.controller;
import java.awt.Image;
import java.awt.event.ComponentListener;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import javax.swing.JApplet;
import javax.swing.JFrame;

import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.cframework.cp.io.Environment;
import app.client.shape.ReportPage;
import app.client.shape.ShapeDocument;
import app.client.shape.TextUtil;
import game.client.util.CJOZAttributeList;
import oz.notify.OZNotifyListener;
import oz.util.Strings;
import oz.util.TextBuffer;
import oz.util.json.JsonNumber;
import oz.util.json.JsonObject;
import oz.util.json.JsonString;
import oz.viewer.app.AppContext;
import oz.viewer.app.VersionInfo;
import oz.viewer.bridge.CommandBridge;
import oz.viewer.bridge.EmbeddedBridge;
import oz.viewer.f.commands.ComponentHub;
import oz.viewer.dialogs.BookmarkPanel;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.dialogs.ProgressPanel;
import oz.viewer.dialogs.ReportPanel;
import oz.viewer.dialogs.StopDialog;
import oz.viewer.error.ErrorReporter;
import oz.viewer.layout.PageLayout;
import oz.viewer.layout.RowLayout;
import oz.viewer.menu.MenuBar;
import oz.viewer.control.PageNavigator;
import oz.viewer.page.PageViewer;
import oz.viewer.document.DocumentView;
import oz.viewer.report.Report;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.PrintSettings2;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.tabs.DocumentTabs;
import oz.viewer.util.JsonArrayBuilder;
import oz.viewer.util.JsonObjectBuilder;
import oz.viewer.views.ExportDialog;
import oz.viewer.views.ExportSettings;
import oz.viewer.views.GridPanel;
import oz.viewer.views.PageIndicator;
import oz.viewer.views.ViewerWindow;

public class ReportController implements ComponentListener {

	protected ViewerActions context = null;
	public static String defaultText = "";

	public JApplet applet;
	public JFrame frame;

	private VersionInfo appHelper;
	private AppContext appContext;

	CommandBridge appletBridge;
	Report activePage;
	Report pendingPage;
	public ViewerContext session;
	public MenuBar menuBar;
	public NavigationDialog toolBar;
	public ProgressPanel headerBar;
	public ProgressPanel apiProgressDialog = null;
	public StopDialog formPanel;
	public PageNavigator highlight;
	public ReportPanel busyDialog;
	public ViewerWindow pageView;
	public ExportSettings exportSettings;
	public PageIndicator displayState;
	public GridPanel gridPanel;
	public ExportDialog exportDialog;
	public int viewMode;

	private PageLayout pageModel;
	public DocumentTabs pageList;

	public boolean interactive;
	public boolean paged;
	public boolean hideProperties;

	public ObjectList pageArray = new ObjectList(Report.class);

	public BookmarkPanel bookmarkPanel;

	public boolean busy;
	public boolean autoScroll;
	public boolean autoRefresh;
	public boolean closing;
	public boolean ready;

	private String currentFile;

	private IntObjectMap callbackRegistry = new IntObjectMap();

	private int activeIndex;
	private int pageStart;
	public Object lock = new String("");
	public OZNotifyListener notifyListener;

    public final ComponentHub actionHandler;

	private final Queue commandQueue = new LinkedBlockingQueue<>();

    private static boolean apiCacheLoaded = false;
	public static boolean exitOnFinish;
	public Image image;

	public void printPages(final PrintSettings2 customSettings) {
		JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
		JsonObjectBuilder jsonObjectBuilder = new JsonObjectBuilder();

		int hasErr = 0;
		Report p = null;
		String msg = "";
		// When the printer is fixed in design mode, the printer chosen in the dialog must not
		// replace the report's own printer.
		boolean willExport = isDesignMode()
				&& getCurrentPage().peekPendingResult().getPrintInfo().isPrinterFixed();

		boolean useJobConfig = hasJobConfig(true);
		if (!useJobConfig){
			for(int i = 0 ;i < pageList.getCount() ; i ++){
				p = pageList.getTab(i).getReport();
				if(p.isHidden())
					continue;

				DocumentView doc = new DocumentView(true, this, p);
				if (!willExport) {
					p.peekPendingResult().getPrintOptions().setPrinterName(customSettings.getPrinterName());
				}
				doc.setup(p.getView(), p.peekPendingResult().getPrintOptions());

				if (p.peekPendingResult().getPrintOptions().isPrintLimitEnabled()
						&& p.isPrintLimitExceeded()) {
					doc.setStatus("1");
					hasErr = 1;
					msg = p.getPrintLimitMessage(false);
				} else if (p.peekPendingResult().getPrintOptions().isPrintCheckEnabled()
						&& p.isPrintCheckFailed()) {
					doc.setStatus("1");
					hasErr = 1;
					msg = p.getPrintCheckMessage(false);
				} else {
					boolean printStatus = true;
					// Queued jobs are handed to the current page's view and always count as a
					// success here; direct print skips the queue.
					if (p.peekPendingResult().getPrintOptions().isQueued() && !p.peekPendingResult().getOptions().isDirectPrint()) {
						boolean hasJobInfo = doc.getJob().isPending();

						// queued on the current page's view instead of printing right away
						getCurrentPage().getView().addPrintJob(doc);

						if (hasJobInfo)
							p.getState().printDocument = doc;

						printStatus = true;
					} else {
						printStatus = doc.print();

						// A document with no pending job is disposed at once; one with a pending
						// job stays on the report state so it can finish later.
						if (!doc.getJob().isPending()) {
							doc.dispose();
							doc = null;
						} else {
							p.getState().printDocument = doc;
						}
					}

					if (isCommentingAllowed()) {
						jsonObjectBuilder.clear();
						jsonObjectBuilder.put("code", Boolean.valueOf(printStatus), true);
						fillPrintParams(jsonObjectBuilder, p, p.getState().printDocument, getActiveView(), "");
						jsonArrayBuilder.add("", jsonObjectBuilder);
					}
				}
			}

			// Only the message of the last report that failed a limit or check is reported, tied
			// to the options of the last report seen.
			if (hasErr != 0)
				ErrorReporter.reportCodeFull(1020020000, 1020340000,
						msg, p.peekPendingResult().getOptions(), true, false);

			if (isCommentingAllowed()) {
				JsonObjectBuilder sb2 = new JsonObjectBuilder();
				sb2.put("printinfo", jsonArrayBuilder);
				sendCommand("MultiPrint",sb2.build());
			}
		}
	}

	public boolean nextSpread() {

		int p = getPageCount(false);

		int maxPage = getPageCount(true);
		// Forward navigation stops when one step would reach the page count, so the current
		// position stays in range.
		if(p+1 >= maxPage)
			return false;

		final Report pg = getCurrentPage();
        if(pg == null)
        	return false;

		highlight = pg.getOverlay();
		if(getCurrentPage().getView().getViewMode() == 2) { // two pages side by side: keep the pair aligned
			// In two-page mode an even position is moved up by one so the jump lands on the start
			// of the next pair, unless that would run past the end.
			if((p % 2) == 0) {
				if((p + 2) < maxPage)
					p++;
			}
		}

		highlight.goToPage(p + 2, true, true, false);
		interactive = true;

		// Bit 16 of the view mode turns off syncing even when sync on navigate is set.
		if(getCurrentPage().peekPendingResult().getOptions().isSyncOnNavigate() && (getCurrentPage().getView().getViewMode() & 16) == 0)
			getCurrentView().syncPage();

		return true;
	}

	public boolean previousSpread() {

		int p = getPageCount(false);
		if(p <= 0)
			return false;

		final Report pg = getCurrentPage();
		if(pg == null)
			return false;

		highlight = pg.getOverlay();

		if(getCurrentPage().getView().getViewMode() == 2){ // two pages side by side: keep the pair aligned
			// In two-page mode an odd position above 1 is moved down by one so the jump lands on a
			// pair start.
			if((p % 2) == 1) {
				if(p > 1)
					p--;
			}
		}

		highlight.goToPage(p, true, true, false);

		if((gridPanel.flags & 1) == 1)
			getTocView().tree.select(p);

		interactive = true;

		if(getCurrentPage().peekPendingResult().getOptions().isSyncOnNavigate() && (getCurrentPage().getView().getViewMode() & 16) == 0)
			getCurrentView().syncPage();

		return true;
	}

	public boolean firstPage() {

		int maxPage = getPageCount(false);
		if(maxPage <= 0)
			return false;

		final Report pg = getCurrentPage();
        if(pg == null)
        	return false;

		highlight.goFirst(true);
		if((gridPanel.flags & 1) == 1)
			getTocView().tree.select(1);

		interactive = true;

		if(getCurrentPage().peekPendingResult().getOptions().isSyncOnNavigate() && (getCurrentPage().getView().getViewMode() & 16) == 0)
			getCurrentView().syncPage();

		return true;
	}

	public boolean lastPage() {

		int p = getPageCount(false);
		int maxPage = getPageCount(true);
		if(p+1 >= maxPage)
			return false;

		final Report pg = getCurrentPage();
        if(pg == null)
        	return false;

		highlight = pg.getOverlay();
		highlight.goLast(false);

		interactive = true;

		if(getCurrentPage().peekPendingResult().getOptions().isSyncOnNavigate() && (getCurrentPage().getView().getViewMode() & 16) == 0)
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
		// Mode 3 with an applet hands shutdown to the event handler instead of disposing here.
		if(appContext.mode == 3 && applet != null) {
			dispatchEvent(2450, Integer.valueOf(0), new IntRef(0));
		} else {
			disposeViewer();
			if(notifyListener != null) {
				Properties p = new Properties();
				p.put("OZ_END", "SUCCESS");
				notifyListener.Notify(p);
			}

			// Exits with status 1 even after reporting OZ_END as SUCCESS.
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
			// Grouping is set only for this one page change and then always reset to false.
			displayState.setGrouped(group);
			displayState.setPage(n);
			displayState.setGrouped(false);
		}

		getPageIndicator().showPage(n);
	}

	public PageViewer getActiveView() {
		return getPageView();
	}

	public PageViewer getPageView() {
        if(pageList != null)
    	   return pageList.getSelectedView();
        return null;
    }

	public String getFormText(final boolean forced)  {
		return buildFormText(forced, false);
	}

	public String buildFormText(final boolean forced, final boolean rt)  {
		// The rt flag is not forwarded, so the non-rt branch is always used from here.
		return buildFormText(forced,false,null);
	}

	public String buildFormText(final boolean forced, final boolean rt, final Report p) {
		if(!Environment.s_beForm)
			return "";

		CJOZAttributeList list = new CJOZAttributeList();
		Report pp;
		if(rt) {
			String txt = "";
			Report page;
			if(forced || isDesignMode()) {
				int total = pageList.getCount();
				if(total == 0) return "";

				for(int i=0; i < total; i++) {
					page = pageList.getTab(i).getReport();
					if(page.isHidden()) continue;

					page.applyAttributes(page.getRootShape(), list);
					txt = txt + toXmlWithName(list, page.peekPendingResult().getReportName(), true);
					list.clear(); // start a new attribute list for the next report
				}
			} else {
				pp = p != null ? p : getCurrentPage();
				if(pp == null) return "";

				pp.applyAttributes(pp.getRootShape(), list);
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

					pp.applyAttributes(pp.getRootShape(), list);
				}
			} else {
				pp = p != null ? p : getCurrentPage();
				if(pp == null) return "";

				if(isAnyMode()) {
					// use the report that owns the page shown in the current range
					ReportPage pgPg = pp.getView().getPageSet(true).findPage(pp.getView().getFirstPage(), pp.getView().getLastPage());
					if(pgPg == null) return "";

					pp = pgPg.source.getDocument();
				}

				pp.applyAttributes(pp.getRootShape(), list);
			}
			return toXml(list);
		}
	}

	public String buildPageAttributes(final Report ppg, final ReportPage pgg) {
		if(!Environment.s_beForm) {
			return "";
		}

		CJOZAttributeList list = new CJOZAttributeList();
        ppg.applyAttributes(ppg.getRootShape(),list,pgg);
		return toXml(list);
	}

	public String buildPageAttributesNoFilter(Report ppg, ReportPage pgg) {

		return buildPageAttributesFiltered(ppg, pgg, false);
	}

	public String buildPageAttributesFiltered(Report ppg, ReportPage pgg, final boolean filter) {
		if(!Environment.s_beForm)
			return "";

		CJOZAttributeList list = new CJOZAttributeList();
        ppg.applyAttributes(ppg.getRootShape(),list,pgg);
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

		// This branch is never taken; the stack-based writer below is what always runs.
		if(false) {
			JsonObject di = new JsonObject();

			for(int i = 0; i<length; i++) {
				key = list.getName(i);
				if(OZ.isNullOrEmptyText(key))
					continue;

				parts = Strings.split(".", key);
				if(parts.length >= 1) {
					di.put(parts, 0, new JsonString(list.getValue(i)));
				}
			}

			roots = di.entries().size();
			di.writeXml(xmlBuffer);
		} else {
			int pathIndex;
			ObjectList pathStack = new ObjectList(String.class);

			for(int i = 0; i<length; i++) {
				key = list.getName(i);
				if(OZ.isNullOrEmptyText(key))
					continue;

				parts = Strings.split(".", key);
				if(parts.length < 1)
					continue;

				// deepest level of the open path that matches this name
				pathIndex = -1;
				// Only the container levels are compared; the last part of the key is always
				// written as a leaf element.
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

				// The stack now holds exactly the shared levels, so the next loop opens the rest
				// in order.
				pathStack.truncate(pathIndex+1);
				// An empty stack here means this key starts a new top-level element, which is
				// counted to decide on a wrapper.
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

			// Any levels still open after the last key are closed innermost first so the tags stay
			// balanced.
			for(int i = pathStack.size()-1; i >= 0; i--) {
				xmlBuffer.appendChar('<');
				xmlBuffer.appendChar('/');
				xmlBuffer.append(toXmlTagName((String)pathStack.get(i)));
				xmlBuffer.appendChar('>');
			}
		}

		if(multiple)
			xmlBuffer.append("</report>");

		// Several top-level elements are wrapped in one ozform element so the result has a single
		// root; a single root is returned unwrapped.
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
		// Like the overload above it, this passes rt as false whatever the caller gave.
		return buildFormDataFor(force,false,null);
	}

	public String buildFormDataFor(final boolean force, final boolean rt, final Report p)  {
		// Every flag and report passed to this overload is dropped; it always builds the non-rt
		// form of the current selection without metadata.
		return buildFormDataWithMeta(force, false, null, false);
	}

	public String buildFormDataWithMeta(final boolean force, final boolean rt, final Report p, final boolean isReportSavingUsed)  {

		if(!Environment.s_beForm)
			return "";

		CJOZAttributeList list = new CJOZAttributeList();
		Report pp = null;
		if(rt) {
			String txt = "";
			if(force || isDesignMode()) {
				int total = pageList.getCount();
				if(total == 0) return "";

				for(int i=0; i < total; i++) {
					pp = pageList.getTab(i).getReport();
					if(pp.isHidden()) continue;

					pp.applyAttributes(pp.getRootShape(), list);
					txt = txt + toJsonWithName(pp, list, pp.peekPendingResult().getReportName(), true, isReportSavingUsed);
					// The comma is skipped only after the last tab index, so a hidden last report
					// leaves a trailing comma.
					if(i < total - 1)
						txt = txt + ",";
					list.clear(); // start a new attribute list for the next report
				}
			} else {
				pp = p != null ? p : getCurrentPage();
				if(pp == null) return "";

				pp.applyAttributes(pp.getRootShape(), list);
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

					pp.applyAttributes(pp.getRootShape(), list);
				}
			} else {
				pp = p != null ? p : getCurrentPage();
				if(pp == null) return "";

				if(isAnyMode()) {
					// use the report that owns the page shown in the current range
					ReportPage pgPg = pp.getView().getPageSet(true).findPage(pp.getView().getFirstPage(), pp.getView().getLastPage());
					if(pgPg == null) return "";

					pp = pgPg.source.getDocument();
					if(pp == null) return "";
				}

				pp.applyAttributes(pp.getRootShape(), list);
			}
			return toJsonWithName(pp, list, "", false, isReportSavingUsed);
		}

	}

	public String toJsonNoName(Report ppg, CJOZAttributeList list){

		return toJsonWithName(ppg, list, "", false);
	}

	public String toJsonWithName(Report ppg, CJOZAttributeList list, String name, boolean multiple) {
		// The name and multiple flag passed in are not forwarded; this overload always builds an
		// unnamed single object without metadata.
		return toJsonWithName(ppg, list, "", false, false);
	}

	public String toJsonWithName(Report ppg, CJOZAttributeList list, String name,
								 boolean multiple, boolean isMetaDataNeeded) {
		int length = list.getLength();
		String[] parts;
		JsonObject di = new JsonObject();

		for(int i = 0; i<length; i++) {
			final String key = list.getName(i);
			if(OZ.isNullOrEmptyText(key))
				continue;

			parts = Strings.split(".", key);
			if(parts.length >= 1) {
				di.put(parts, 0, new JsonString(list.getValue(i)));
			}
		}

		if(isMetaDataNeeded) {
			JsonObject metaInfo = new JsonObject();

			metaInfo.put("user_id", new JsonString(ppg.peekPendingResult().getUser().getId()));
			metaInfo.put("user_name", new JsonString(ppg.peekPendingResult().getUser().getName()));
			// current time on the server clock, when the server time is known
			long callTime = Environment.s_serverTime > 0L?
					System.currentTimeMillis() - Environment.s_clientTime + Environment.s_serverTime
					: 0L;

			// With no known server time callTime stays 0 and save_time is left out.
			if(callTime > 0L) {
				metaInfo.put("save_time", new JsonNumber(OZ.toStringOf(Long.valueOf(callTime))));
			}

			di.put("__meta_info__", metaInfo);
		}

		String jsonTxt = "";
		if(multiple)
			jsonTxt = "{\"ReportDisplayName\":\"" + name + "\",\"Input\":" + di.toJson() + "}";
		else
			jsonTxt = di.toJson();
		// An empty single result gives "" rather than "{}"; a named result is always returned,
		// even with empty input.
		if(jsonTxt.equals("{}") && !multiple)
			return "";
		else
			return jsonTxt;
	}

	public void bindPages(final Report pp, boolean clear, int effSrcPage, int effDstPage) {
		if(pp == null) return;

		int bindPerPage = pp.peekPendingResult().getOptions().getBindPageCount();
		if(bindPerPage < 1) return;

		if(effSrcPage == -1)
			effSrcPage = getTotalPages(true);

		// Number of bind boundaries crossed between the two page counts. Example: bindPerPage 4,
		// effSrcPage 10 and effDstPage 3 gives 10/4 - 7/4 = 2 - 1 = 1 call.
		int toBind = 0;
		if(!clear)
			toBind = (effSrcPage / bindPerPage) - ((effSrcPage - effDstPage) / bindPerPage);

		// A clear always sends at least one bind command.
		if(toBind == 0 && clear) toBind = 1;
		for(int i = 0; i<toBind; i++) {
			String method = "OZPageBindCommand";
			ObjectList args = new ObjectList(String.class);
			args.add(OZ.toStringOf(Integer.valueOf(pp.getIndex())));
			args.add(OZ.toStringOf(Integer.valueOf(effSrcPage)));
			// Mode 2 sends the command through the embedded bridge; every other mode calls the
			// applet bridge.
			if(appContext.mode != 2) {
				appletBridge.call(method, args);
			} else {
				EmbeddedBridge.dispatch(args);
			}
		}
	}

	public void closePageView(final Report p)  {
		closePage(p, false);
	}

	public void closePage(final Report pg, final boolean io) {
		// A report that has already lost its view is treated as closed and ignored.
		if(pg != null && pg.getView() == null) return;

		Report p = pg;
		if(p == null)
			return;
		// Flag bit 2 in the report properties stops the report from being closed.
		if((p.peekPendingResult().getProperties().getFlags() & 2) != 0)
				return;

		// The Close notice is sent before the busy check, so it goes out even when closing is then
		// refused.
		if(p.peekPendingResult().getOptions().notifyOnClose() && !io) {
			String name = p.peekPendingResult().getReportName();
			int idx = p.getIndex();
			JsonObjectBuilder sb = new JsonObjectBuilder();
			sb.put("reportname", name);
			sb.put("index", Integer.valueOf(idx));
			sendCommand("Close", sb.build());
		}

		// A busy view cannot be closed; the user gets a message and the report stays open.
		if(pg.getView().isBusy()) {
          dispatchCommand(28, Messages.get("61035"));
          return;
      }
      closePageInternal(p, true);

      if(isDesignMode()) {
  		disposeFormsAndReset();
  		if(pageModel != null) {
  			pageModel = null;
  		}

  		pageModel = new RowLayout();
  		pageModel.layout(session.getSettings().getViewMode(), session.getSettings().getViewOption(), null);
  		pageModel.setEnabled(true);
  		viewMode = 0;
      } else
        if(isSnapshotMode()) {
          int pp = pageList.getCount();
          for(int i = 0; i < pp; i++) // documents are released before the layout changes
              pageList.getTab(i).release();

          int index = pg.getIndex();
          if(pageModel.getCache() != null)
          	pageModel.getCache().remove(pg);

          // The free slot is worked out before the report is removed from the layout and the tab
          // list.
          int newIndex = findFreeSlot(pg);

          pageModel.removeAt(index);
          pageModel.invalidate(true);

          removeDocument(pg);

          if(getCurrentPage() != null)
          	pageModel.layout(getCurrentPage().getView().getViewMode(), getCurrentPage().getView().getViewOption(), getCurrentPage());

          pp = pageList.getCount();
          for(int i = 0; i < pp; i++) {
              p = pageList.getTab(i).getReport();
              if(p != null) {
                  releasePage(p);
                  p.reset();
                  if(p.getState() != null)
                  	p.getState().refresh();
              }
          }

          if(pp > 0)
          	activateDocument(pageList.getCount() > newIndex ? newIndex : newIndex - 1);
     } else
      	removeDocument(pg);

        // The window closes once the last document has gone.
        if(pageList != null && pageList.getCount() == 0) {
          if(pageView != null && pageView.isOpen())
              pageView.close();
        }
	}

    public void openPageById(int id) {

        Report p = null;
        for(int i=0; i<pageList.getCount(); i++) {
            p = pageList.getTab(i).getReport();
        	if(p.getId() == id)
        		break;
        	p = null;
        }

        if(p != null) {
            selectDocument(p.getIndex(), false);
        }
   	}

    private void navigateToPageId(Object tableId, Object expr) { // closes the given document, then calls back into the document it came from
        int id = ((Integer)tableId).intValue();
        String expression = (String)expr;

        Report p = null;
        for(int i=0; i<pageList.getCount(); i++) {
            Report pp = pageList.getTab(i).getReport();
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
        // A negative table value means there is no document to call back into.
        if(table < 0)
            return;

        p = null;
        for(int i=0; i<pageList.getCount(); i++) {
            final Report dp = pageList.getTab(i).getReport();
        	if(dp.getId() == table) {
        		p = dp;
        		break;
        	}
        }

        if(p == null)
            return;

        // The saved expansion value is used as the index of the shape to call with the saved row.
        ShapeDocument pane = (ShapeDocument)p.getRootShape().shapes.get(
                expansion);
        pane.call(row, new Object[] { expression });
    }

}
