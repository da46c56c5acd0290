package oz.viewer.controller;
import java.awt.event.ComponentListener;
import java.io.IOException;
import javax.swing.JFrame;
import javax.swing.Timer;

import app.core.Config;
import app.core.IntHolder;
import app.core.LoadContext;
import app.core.OZ;
import app.core.Registry;
import app.core.TypedVector;
import oz.api.OZReportAPI;
import oz.client.ClientConnection;
import oz.export.handler.job.ExportJob;
import oz.notify.OZNotifyListener;
import oz.viewer.app.AppContext;
import oz.viewer.app.AppHelper;
import oz.viewer.bridge.AppletBridge;
import oz.viewer.bridge.ScriptBridge;
import oz.viewer.controller.action.ActionHandler;
import oz.viewer.document.DocumentState;
import oz.viewer.event.EventParams;
import oz.viewer.event.Values;
import oz.viewer.i18n.Labels;
import oz.viewer.layout.PageCache;
import oz.viewer.layout.PageLayout;
import oz.viewer.layout.ReportCursor;
import oz.viewer.model.ReportList;
import oz.viewer.options.PrintOptions;
import oz.viewer.options.Session;
import oz.viewer.print.PrintSetup;
import oz.viewer.report.Report;
import oz.viewer.resource.Messages;
import oz.viewer.ui.menu.MenuBar;
import oz.viewer.ui.panel.BookmarkPanel;
import oz.viewer.ui.panel.BusyDialog;
import oz.viewer.ui.panel.CommentPanel;
import oz.viewer.ui.panel.FormPanel;
import oz.viewer.ui.panel.ProgressWindow;
import oz.viewer.ui.panel.ToolBar;
import oz.viewer.ui.tree.ExportDialog;
import oz.viewer.control.PageView;
import oz.viewer.ui.tree.ReportTree;
import oz.viewer.ui.tree.SidePanel;
import oz.viewer.view.ContentPane;
import oz.viewer.view.Navigator;
import oz.viewer.dialogs.ReportPanel;

public class ReportController implements ComponentListener {

	public ExportDialog exportDialog;
	protected ViewerActions context = null;
	public static String defaultText = "";
	private AppContext appContext;
	AppletBridge appletBridge;
	Report activePage;
	Report pendingPage;
	public Session session;
	public MenuBar menuBar;
	public ToolBar toolBar;
	public ProgressWindow headerBar;
	public ProgressWindow apiProgressDialog = null;
	public FormPanel formPanel;
	public Navigator highlight;
	public BusyDialog busyDialog;
	public PageView pageView;
	public ContentPane contentPane;
	public ReportTree displayState;
	public SidePanel sidePanel;
	public int viewMode;
	private PageCache cacheMonitor;
	private Timer timer;
	ReportCursor cursor;
	public TypedVector pageArray = new TypedVector(Report.class);
	public ReportList pageList;
	public JFrame frame;
	private AppHelper appHelper;
	public CommentPanel commentPanel;
	public boolean autoScroll;
	public boolean autoRefresh;
	public boolean clearEnabled;
	public DocumentState documentState;
	public BookmarkPanel bookmarkPanel;

	public boolean dirty;
	public boolean interactive;
	private boolean rebuilding;
	public boolean locked = false;
	public boolean readOnly;
	public boolean forceReload;

	private String currentFile;
	private Registry callbackRegistry = new Registry();
	private int activeIndex;
	private int failedCount;
	private Boolean cachedFlag;
	private TypedVector messageQueue;
	private String currentPath = "";
	private TypedVector exportQueue = new TypedVector(ExportJob.class);
	public OZNotifyListener notifyListener;
	public final ActionHandler actionHandler;
	private final ClientConnection clientConnection;

	public boolean sendReport(Report reportView, LoadContext owner) throws IOException {
		if ((reportView != null) && (reportView.getSettings().getConnection().getType() == 3) && (OZReportAPI.isAPI())) {
			OZ.SEND_DEBUG("--------------------------------------------------------------------");
			OZ.SEND_DEBUG("User Defined Parameters");
			OZ.SEND_DEBUG("");
			String uparams = OZ.replace(reportView.getSettings().getUserParameters(), "$oz$", "\r\n");
			OZ.SEND_DEBUG("\r\n" + uparams);
			OZ.SEND_DEBUG("--------------------------------------------------------------------");
		}
		if ((reportView.getSettings().getPrintOptions().isPrintMode()) || (reportView.getSettings().getExportOptions().isExportMode())
				|| (reportView.getSettings().getExportOptions().isSaveMode())) {
		} else {
			this.highlight = null;
		}
		if ((reportView.getSettings().getViewerOptions().isBatch()) && (!reportView.getSettings().getPrintOptions().isPrintMode())
				&& (!reportView.getSettings().getExportOptions().isExportMode()) && (!reportView
				.getSettings().getExportOptions().isSaveMode())) {
			// Batch view load: the report is loaded for display, not for print or export. A false
			// result counts as a failure, the report is removed, and the controller returns false.
			if (!reportView.load(false, true, new LoadContext(), false, true, owner)) {
				// This check re-tests the batch flag that the enclosing branch already required,
				// so the auto print, auto export and result steps below run only if that flag
				// changed during the failed load.
				if (!reportView.getSettings().getViewerOptions().isBatch()) {
					if ((reportView.getSettings().getPrintOptions().isAutoPrint()) || (reportView.getSettings().getViewerOptions().isAutoPrint())) {
						sendPrintCommand(reportView);
					}
					if ((reportView.getSettings().getExportOptions().isAutoExport()) || (reportView.getSettings().getViewerOptions().isAutoExport())) {
						sendExportCommand(reportView);
					}
					if (reportView.getSettings().getViewerOptions().reportsResult()) {
						ScriptBridge.setResult(String.valueOf(0));
					}
				}
				// The failure count carries over across successive failed loads. The next
				// successful load hands it to its report and resets it to zero.
				this.failedCount += 1;
				// Once the failed report is removed, the report that is current afterwards is
				// selected again, so the view never stays on a panel that has been discarded.
				removeReport(reportView, false, false);
				Report crp = getCurrentReport();
				if (crp != null) {
					selectReport(crp.getIndex());
				}
				// In headless mode the header progress window is hidden, detached from its parent
				// and disposed, and the field is cleared. The same teardown is repeated on every
				// exit path of this method that may leave the window behind.
				if (this.appContext.isHeadless()) {
					ProgressWindow hp = this.headerBar;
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
			reportView.setTitle(reportView.getSettings().getName());
			// Only top-level reports get a panel, a tree node and possibly a selection.
			// Sub-reports skip straight to finishing the load.
			if (!isSubReport(reportView)) {
				showPanel(reportView.getPanel());
				addToTree(reportView, false);
				// In non-continuous mode, or for a grouped report with a real group index, the new
				// report is always selected. In continuous mode it is selected only in the cases
				// tested below.
				if (!isContinuous() || ((reportView.getSettings().getViewerOptions().isGrouped())
						&& (reportView.getSettings().getViewerOptions().getGroupIndex() != -1))) {
					selectReport(reportView.getIndex());
				} else {
					if ((session.getOptions().getInitialIndex() == reportView.getIndex()) || (reportView.getIndex() == 0)
							|| (isSinglePage()) || (isLinked()) || (session.getOptions().isChangeNotify()) || (isScaled())) {
						// The first report is selected outright. Any other report is selected only
						// when the current panel's report is hidden, but change and move
						// notifications are still sent for it.
						if (reportView.getIndex() == 0) {
							selectReport(reportView.getIndex());
						} else {
							if ((getCurrentPanel() != null) && (getCurrentPanel().getReport().isHidden())) {
								selectReport(reportView.getIndex());
							}
							if ((context.isZoomSync()) && (getZoomControl() != null)) {
								int style = getZoom(false);
								getZoomControl().setZoom(style);
							}
							if (getCurrentReport().getSettings().getViewerOptions().isChangeNotify()) {
								String command = "OZReportChangeCommand";
								TypedVector data = new TypedVector(String.class);
								data.add(OZ.toText(Integer.valueOf(reportView.getIndex())));
								// Run mode 2 posts the change through the script bridge. Every
								// other mode fires event 1127 with the command name and the report
								// index as text.
								if (this.appContext.runMode != 2) {
									fireEvent(1127, (Object) command, (Object) data);
								} else {
									ScriptBridge.postCommand(data);
								}
							}
							if (hasListeners()) {
								EventParams params = new EventParams();
								params.put("reportname", getCurrentReport().getSettings().getName());
								params.put("index", Integer.valueOf(getCurrentReport().getIndex()));
								postEvent("MoveReport", params.build(), true);
							}
						}
					}
				}
			}
			finishLoad(reportView, false);
			// In multi-report mode outside batch sessions, each loaded report is kept in
			// pageArray.
			if ((isMultiReport()) && (!session.getOptions().isBatch())) {
				this.pageArray.add(reportView);
			}
			if (this.appContext.isHeadless()) {
				ProgressWindow hp = this.headerBar;
				if (hp != null) {
					hp.setVisible(false);
					if (hp.getParent() != null) {
						hp.getParent().remove(hp);
					}
					hp.dispose();
					this.headerBar = null;
				}
			}
		} else if ((reportView.getSettings().getPrintOptions().isPrintMode()) || (reportView.getSettings().getExportOptions().isExportMode())
				|| (reportView.getSettings().getExportOptions().isSaveMode())) {
			// Print, export or save mode: the load uses the opposite pair of boolean flags from a
			// view load. If it fails, the report is closed, the controller returns false, and the
			// report is never added to the tree.
			if (!reportView.load(true, false, new LoadContext(), false, true, owner)) {
				if (this.appContext.isHeadless()) {
					ProgressWindow hp = this.headerBar;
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
		} else {
			// Non-batch view path. startUp is true only in multi-report mode, and isFac marks a
			// remote environment.
			boolean startUp = isMultiReport();
			boolean isFac = this.session.getEnvironment().isRemote();
			reportView.getSettings().getExportOptions().reset();
			// Any non-zero launch flags force a deferred load. After that, only the exact value
			// 1048592, or both bits of the 0x402000 mask set, also record the report in pageArray,
			// and only in multi-report mode.
			if (Config.getInstance().launchFlags != 0) {
				loadDeferred(reportView, owner);
				if (((Config.getInstance().launchFlags == 1048592) || ((Config.getInstance().launchFlags & 0x402000) == 4202496)) && (startUp)) {
					this.pageArray.add(reportView);
				}
			} else if ((!isFac) && (startUp) && (!reportView.getSettings().getPrintOptions().isQueued()) || (this.forceReload)) {
				if (reportView.load(false, true, new LoadContext(), false, true, owner)) {
					// The panel is shown only when an output path is set and the call is not
					// coming through the API. A failed load here is silently ignored and still
					// returns true.
					if (reportView.getSettings().getPrintOptions().getOutputPath().length() == 0) {
					} else if (OZReportAPI.isAPI()) {
					} else {
						showPanel(reportView.getPanel());
					}
					this.pageArray.add(reportView);
				}
			} else if ((reportView.getSettings().getViewerOptions().isLazy()) && (reportView.getSettings().getPrintOptions().isQueued())) {
				loadDeferred(reportView, owner);
			} else if (reportView.getSettings().getViewerOptions().isDeferred()) {
				loadDeferred(reportView, owner);
			} else {
				if (!reportView.load(false, true, new LoadContext(), false, true, owner)) {
					if (this.appContext.isHeadless()) {
						ProgressWindow hp = this.headerBar;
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
				// This plain load shows the panel only when an output path is set, matching the
				// multi-report branch above.
				if (!OZ.isEmpty(reportView.getSettings().getPrintOptions().getOutputPath())) {
					showPanel(reportView.getPanel());
				}
				finishLoad(reportView, false);
			}
		}
		// canNavigate always returns true, so with paging enabled and the controller not disposed,
		// rebuilding is always set and the current panel's state is turned on.
		if ((actionHandler.state.settings.isPagingEnabled()) && (!isDisposed())) {
			if (canNavigate(true, -1, reportView.getIndex())) {
				this.rebuilding = true;
				if (getCurrentPanel() != null) {
					getCurrentPanel().setState(true);
				}
			} else {
				this.rebuilding = false;
			}
		}
		// Load event 2126 is fired only for top-level reports, and it is raised after any paging
		// state update.
		if ((reportView.getSettings().getViewerOptions().firesLoadEvent()) && (!isSubReport(reportView))) {
			fireEvent(2126, reportView, Boolean.valueOf(false));
		}
		return true;
	}

	public boolean canNavigate(boolean seekFlag, int fromIdx, int toIdx) {
		return true;
	}

	private void sendExportCommand(Report qa) {
		ScriptBridge.exportDocument(Values.of(0), qa.getSettings().getExportOptions().getFormat(), qa.getSettings().getExportOptions().getFileName(),
				Values.of(0), "", "");
	}

	public boolean fireCommentDraw(Report qa, int actionType) {
		boolean ret = false;
		boolean hasRights = hasRights(qa, true);
		// Without rights on the report, or for action type 100, comment drawing is refused.
		// Otherwise only the listed action types allow it, and any other type returns false.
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

	public void sendPrintCommand(Report qa) {
		// Outside run mode 2 the print request goes to the applet bridge as an ordered list of ten
		// strings, and the receiver reads it by position. Run mode 2 sends the same values, plus
		// the driver name, through the script bridge.
		if (this.appContext.runMode != 2) {
			TypedVector v = new TypedVector(String.class);
			v.add(getResources().getString(1020020003));
			v.add(Values.of(1));
			v.add(qa.getPageLayout().getPageList());
			v.add(qa.getSettings().getPrintOptions().getPrinterKey());
			v.add(Values.of(qa.getSettings().getPrintOptions().getCopies()));
			v.add(Values.of(0));
			v.add(qa.getSettings().getPrintOptions().getPageRange());
			v.add(qa.getSettings().getForm("").getPath());

			v.add("");
			v.add(qa.getSettings().getPrintOptions().getExtraOptions());
			appletBridge.send("OZPrintCommand", v);
		} else {
			ScriptBridge.printDocument(Messages.getString(1020020003),
					Values.of(1), qa.getPageLayout().getPageList(),
					qa.getSettings().getPrintOptions().getPrinterKey(),
					Values.of(qa.getSettings().getPrintOptions().getCopies()),
					Values.of(0), qa.getSettings().getPrintOptions().getPageRange(),
					qa.getSettings().getForm("").getPath(),
					qa.getPanel().printSetup.getPrinterInfo().getDrivers().getDriverName(qa.getSettings().getPrintOptions().getPrinterKey()),
					qa.getSettings().getPrintOptions().getExtraOptions());
		}
		// Silent prints raise no Print event.
		if ((hasListeners()) && (!qa.getSettings().getPrintOptions().isSilent())) {
			EventParams params = new EventParams();
			params.putTyped("code", Boolean.valueOf(false), true);
			fillPrintParams(params, qa, qa.getPanel().printSetup, getCurrentPanel(), "");
			postEvent("Print", params.build());
		}
	}

	/**
	 * Fills the listener parameters for a print. Numeric codes are turned into the names that
	 * listeners expect, and a code that is not listed adds no key at all.
	 */
	public static void fillPrintParams(EventParams params, Report qa, PrintSetup ps,
			ReportPanel p, String repName) {
		String printerName = "";
		// An empty report name falls back to the report's own name. In multi-report mode the print
		// setup's report name overrides that, when a setup is given.
		if (OZ.isEmpty(repName)) {
			repName = qa.getSettings().getName();
			if ((qa.controller.isMultiReport()) && (ps != null)) {
				repName = ps.getReportName();
			}
		}
		// shared print settings of the current report take precedence
		PrintOptions ps_retr;
		if (qa.controller.getCurrentReport().getSettings().getPrintOptions().isShared()) {
			ps_retr = qa.controller.getCurrentReport().getSettings().getPrintOptions();
		} else {
			ps_retr = qa.getSettings().getPrintOptions();
		}
		params.put("reportname", repName);
		params.put("printername", ps_retr.getPrinterName());
		params.putTyped("printtofile", Boolean.valueOf(ps_retr.isPrintToFile()), true);
		int orientation = ps_retr.getOrientation();
		if (orientation == -1) {
			params.put("orientation", "default");
		} else if (orientation == 0) {
			params.put("orientation", "landscape");
		} else if (orientation == 1) {
			params.put("orientation", "portrait");
		}
		params.put("copies", Integer.valueOf(ps_retr.getCopies()));
		params.putTyped("collate", Boolean.valueOf(ps_retr.isCollate()), true);

		params.putTyped("usespooleachcopy",
				Boolean.valueOf(ps_retr.isSpoolEachCopy()), true);

		int printRange = ps_retr.getPrintRange();
		if (printRange == 1) {
			params.put("printrange", "all");
		} else if (printRange == 2) {
			params.put("printrange", "current");
			// For "current" range in continuous mode, the page index is derived. For a report that
			// is not the shown panel, it is the last page of the previous report plus 1; for
			// example, if the previous report ends on page 12, the index is 13. The first report
			// gives 1.
			if (qa.controller.isContinuous()) {
				if ((p != null) && (qa.getIndex() != p.getReport().getIndex())) {
					int lastPage = 0;
					int curIdx = qa.getIndex();
					if (curIdx > 0) {
						lastPage = qa.getPageLayout().getPages(false).getLastPage(curIdx - 1);
					}
					params.put("pageindex", Integer.valueOf(lastPage + 1));
				} else if (qa.controller.isScaled()) {
					int lastPageOfScalingPage = qa.getPageLayout().getPages(true)
							.getPage(qa.getPageLayout().getPageIndex(), qa.getPageLayout().getSubPageIndex()).getNumber();
					params.put("pageindex",
							Integer.valueOf(lastPageOfScalingPage));
				} else {
					params.put("pageindex", Integer.valueOf(qa.getPageLayout().getCurrentPage()));
				}
			} else {
				params.put("pageindex", Integer.valueOf(qa.getPageLayout().getCurrentPage()));
			}
		} else if (printRange == 3) {
			params.put("printrange", "range");
		} else if (printRange == 4) {
			params.put("printrange", "selected");
		} else if (printRange == 5) {
			params.put("printrange", "selectedreport");
		}
		params.put("papersize", ps_retr.getPaperSize());

		params.putTyped("adjust", Boolean.valueOf(ps_retr.isAdjust()), true);
		params.putTyped("gray", Boolean.valueOf(ps_retr.isGray()), true);
		int duplex = ps_retr.getDuplex();
		if (duplex == 1) {
			params.put("duplex", "none");
		} else if (duplex == 2) {
			params.put("duplex", "duplexvertical");
		} else if (duplex == 3) {
			params.put("duplex", "duplexhorizontal");
		}
		params.put("zoom", Integer.valueOf(ps_retr.getZoom()));
		params.putTyped("handout", Boolean.valueOf(ps_retr.isHandout()), true);
		params.put("handoutpage", Integer.valueOf(ps_retr.getHandoutPages()));
		int handOutLayout = ps_retr.getHandoutOrder();
		if (handOutLayout == 0) {
			params.put("handoutorder", "horizontal");
		} else if (handOutLayout == 1) {
			params.put("handoutorder", "vertical");
		}
		int handOutOrientation = ps_retr.getHandoutOrientation();
		if (handOutOrientation == 1) {
			params.put("handoutorientation", "vertical");
		} else if (handOutOrientation == 2) {
			params.put("handoutorientation", "horizontal");
		}
		params.put("trayname", ps_retr.getTrayName());
		// The driver name can only be resolved through a print setup. Without one it is sent as
		// empty.
		if (ps != null) {
			params.put("drivername", ps.getPrinterInfo().getDrivers().getDriverName(ps_retr.getPrinterKey()));
		} else {
			params.put("drivername", "");
		}
		params.putTyped("dividepage", Boolean.valueOf(ps_retr.isDividePage()), true);
	}

	public void addToTree(Report qa, boolean useCurrent) {
		String repName = "";
		int lastPage = 1;
		// When useCurrent is set, the tree's selectable node may name a different report. That
		// report is added instead, and it is deselected.
		if (useCurrent) {
			IntHolder dr = new IntHolder(-1);
			this.displayState.findSelectable(qa.getIndex(), dr);
			if ((dr.value != qa.getIndex()) && (dr.value > -1)) {
				qa = getReport(dr.value);
				qa.setSelected(false);
			}
		}
		if (this.viewMode == 0) {
			boolean canHide = true;
		}
		// Tree nodes may be hidden only while viewMode is -1 or 0.
		boolean canHide;
		if ((this.viewMode == -1) || (this.viewMode == 0)) {
			canHide = true;
		} else {
			canHide = false;
		}
		// Reports loaded for print, export or save never enter the tree.
		if ((qa.getSettings().getPrintOptions().isPrintMode()) || (qa.getSettings().getExportOptions().isExportMode()) || (qa.getSettings().getExportOptions()
				.isSaveMode())) {
			return;
		}
		boolean isCurrent = false;
		if (this.session != null) {
			isCurrent = this.session.getOptions().isGrouped();
		}
		repName = qa.getSettings().getViewerOptions().getGroupName();
		String subTitle = qa.getSettings().getViewerOptions().getGroupTitle();
		// A report counts as grouped when the session is grouped, when it has a group name, or
		// when it has the grouped flag set.
		if (!OZ.isEmpty(repName)) {
			isCurrent = true;
		} else if (qa.getSettings().getViewerOptions().isGrouped()) {
			isCurrent = true;
		}
		if (this.displayState != null) {
			this.displayState.addNode(qa.getIndex(), qa.getNodeLabel(), isCurrent,
					canHide, qa.getSettings().getViewerOptions()
							.getGroupIndex(),
					useCurrent, qa.isHidden(), subTitle,
					repName, this.session.getOptions()
							.getStartIndex());
		}
		// After the first node is added, view mode 0 moves to 1, so canHide becomes false for
		// later nodes.
		if (this.viewMode == 0) {
			this.viewMode = 1;
		}
	}

	/**
	 * Without a cursor the report keeps its current index. Otherwise ids are drawn from the cursor
	 * until one is not used by any loaded panel, so this loops for as long as the cursor keeps
	 * returning taken ids.
	 */
	public void assignId(Report r) {
		if (this.cursor == null) {
			return;
		}
		// take the next id that no loaded report uses yet
		int id;
		do {
			id = this.cursor.next();
		} while (findPanel(id) != null);
		r.setIndex(id);
		// Only id 0, assigned while the list is still empty, marks the report as first.
		if ((this.pageList != null) && (id == 0) && (this.pageList.size() == 0)) {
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
		return selectReport(pageIndex, skipCommand, isRcBook, false);
	}

	/**
	 * This overload declares its parameters as (broadcast, locked, skipCommand), while the
	 * three-argument overload passes (skipCommand, isRcBook, false) into it, so each value lands
	 * by position.
	 */
	public boolean selectReport(int pageIndex, boolean broadcast, boolean locked, boolean skipCommand) {
		boolean isChange = false;
		Report qa = getCurrentReport();
		ReportPanel np = findPanel(pageIndex);
		if (np == null) {
			return false;
		}
		Report newQa = np.getReport();
		if (newQa.isHidden()) {
			return false;
		}
		if ((qa != null) && (qa != newQa)) {
			isChange = true;
		}
		if (this.bookmarkPanel != null) {
			setBookmarksVisible(newQa.getSettings().getViewerOptions().showsBookmarks());
			PageLayout lk = newQa.getPageLayout();
			this.bookmarkPanel.pageControl.setPageIndex(lk.getPageIndex());
			this.bookmarkPanel.pageControl.setSubPageIndex(lk.getSubPageIndex());
		}
		// A report that cannot be activated is parked as pending and is not shown.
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
		String theme = newQa.getSettings().getViewerOptions().getTheme();
		String pm = newQa.getSettings().getViewerOptions().getTitle();
		boolean showPm = newQa.getSettings().getViewerOptions().showsTitle();
		if (!OZ.isEmpty(newQa.getDisplayName())) {
			String pN = newQa.getDisplayName();
			if (showPm) {
				if (!OZ.isEmpty(pm)) {
					setTitle(pm + "-" + pN);
				} else {
					setTitle(Labels.get("128") + "-" + pN);
				}
			} else {
				setTitle(pN);
			}
		} else if (!OZ.isEmpty(pm)) {
			setTitle(pm);
		} else {
			setTitle(Labels.get("128"));
		}
		applyTheme(theme);
		if (this.cacheMonitor != null) {
			int repeatCount = 0;
			int lastPageIndex = 0;
			int start = this.pageList.size();
			int lastMarginTop = 0;
			repeatCount = this.cacheMonitor.getLimit();
			// For each loaded report whose cached end passes the limit plus one, while still
			// rising past the previous end, the free block after the target report's start is
			// released. The target index itself is skipped.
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
			this.toolBar.bind(this.highlight);
		}
		int appPageIndex = this.session.getOptions().getStartIndex();
		// When a start index is set to another valid report, and this is not a broadcast,
		// selection stops here with true, and the page list and view are left unchanged.
		if ((appPageIndex != -1)
				&& (appPageIndex != pageIndex)
				&& (appPageIndex < this.pageList.size())
				&& (!broadcast)) {
			return true;
		}
		this.pageList.setCurrent(newQa.getPanel());
		if (((newQa.getSettings().getLayout().getFlags() & 0x1) != 0) && (this.sidePanel.content != null) || (broadcast)) {
			updateSidePanel(newQa);
			this.context.update(newQa);
			syncTree(this.activePage);
		}
		updateUi();
		showReport(newQa, false, broadcast);
		// A repaint is forced only on an actual change that was skipped or broadcast, and not for
		// view type 1. Continuous mode repaints the shared current panel.
		if ((((skipCommand) || (broadcast)) && (isChange))
				&& (newQa.getPageLayout().getViewType() != 1)) {
			if ((isContinuous()) && (getCurrentPanel() != null)) {
				getCurrentPanel().refresh();
			} else {
				newQa.getPanel().refresh();
			}
		}
		if ((broadcast) && (hasListeners())) {
			EventParams params = new EventParams();
			params.put("reportname", getCurrentReport().getSettings().getName());
			postEvent("Tree", params.build());
		}
		// Change notifications go out only on an unlocked, writable controller. A broadcast sends
		// them only when the report actually changed.
		if (((!skipCommand) || (isChange)) && (!locked) && (!this.readOnly)
				&& (((isChange) && (broadcast)) || (!broadcast))) {
			if (getCurrentReport().getSettings().getViewerOptions().isChangeNotify()) {
				String command = "OZReportChangeCommand";
				TypedVector data = new TypedVector(String.class);
				data.add(OZ.toText(Integer.valueOf(newQa.getIndex())));
				if (this.appContext.runMode != 2) {
					fireEvent(1127, (Object) command, (Object) data);
				} else {
					ScriptBridge.postCommand(data);
				}
			}
			if (hasListeners()) {
				EventParams params = new EventParams();
				params.put("reportname", getCurrentReport().getSettings().getName());
				params.put("index", Integer.valueOf(getCurrentReport().getIndex()));
				postEvent("MoveReport", params.build(), true);
			}
		}
		// cachedFlag is a Boolean that is unboxed here, so it must be set before a selection
		// reaches this line.
		if ((!this.cachedFlag) && (actionHandler.state.settings.isPagingEnabled()) && (isChange) && (!locked) && (isContinuous())) {
			qa.getNavigator().moveTo(this.cacheMonitor.getCurrent() + 1, true, true,
					locked);
		}
		if ((this.context.isZoomSync()) && (isChange) && (getZoomControl() != null)) {
			int style = getZoom(false);
			getZoomControl().setZoom(style);
		}
		if (newQa.getSettings().getViewerOptions().isAutoFocus()) {
			newQa.getPanel().canvas.requestFocusInWindow();
		}
		return true;
	}

	public int getReportCount() {
		if (this.pageList == null) {
			return 0;
		}
		return this.pageList.size();
	}

	public Report getReport(int id) {
		if (this.pageList == null) {
			return null;
		}
		// The id is used as a list position, not as a report index, and only the upper bound is
		// checked.
		if (this.pageList.size() > id) {
			return this.pageList.get(id).getReport();
		}
		return null;
	}

	/**
	 * Looks a report up by its assigned index rather than its list position. As a side effect, it
	 * reapplies the report's scale and state to the panel it returns.
	 */
	public ReportPanel findPanel(int reportIndex) {
		if (this.pageList != null) {
			for (int i = 0; i < this.pageList.size(); i++) {
				ReportPanel h = this.pageList.get(i);
				Report qa = h.getReport();
				if (qa.getIndex() == reportIndex) {
					ReportPanel hPanel = qa.getPanel();
					hPanel.setScale(qa.getSettings().getViewerOptions().getScale());

					hPanel.setState(qa.getSettings().getViewerOptions().getState());
					return hPanel;
				}
			}
		}
		return null;
	}

	private void activate(Report qa) {
		if (qa == null) {
			return;
		}
		// The pending report is cleared here, unlike in selectReport, which parks it.
		if (!canActivate(qa)) {
			this.pendingPage = null;
			return;
		}
		this.activePage = qa;
		if (this.displayState != null) {
			this.displayState.select(qa.getIndex());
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
		// Updating sequence 0 resets viewMode to -1, so later nodes may be hidden again.
		if (seq == 0) {
			this.viewMode = -1;
		}
		this.displayState.update(seq, isAdd);
	}

	public void refreshCurrent(boolean skipCommand) {
		refreshReport(getCurrentReport(), skipCommand);
	}

}
