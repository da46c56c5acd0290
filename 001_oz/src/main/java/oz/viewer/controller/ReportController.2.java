package oz.viewer.controller;

import common.io.CJDataInputStream;
import common.io.OZByteArrayInputStream;
import common.io.vfs.VirtualFileInputStream;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.swing.JFrame;

import app.core.Bounds;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.Point2;
import app.core.SessionState;
import app.core.StringMap;
import app.core.StringRef;
import oz.api.OZReportAPI;
import app.client.shape.AppHost;
import app.client.shape.ShapeDocument;
import game.client.util.AttributeTable;
import game.client.util.CJOZAttributeList;
import oz.util.Base64Encoder2;
import oz.cache.shared.OzpArchive;
import oz.viewer.app.SessionDirectories;
import oz.viewer.app.VersionInfo;
import oz.viewer.control.NavButtonUpdater;
import oz.viewer.control.PageView;
import oz.viewer.f.commands.ComponentHub;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ErrorReporter;
import oz.viewer.error.ReportableException;
import oz.viewer.layout.PageModel;
import oz.viewer.layout.ReportLoader;
import oz.viewer.layout.RowLayout;
import oz.viewer.layout.SequenceCounter;
import oz.viewer.pages.PageCollection;
import oz.viewer.report.ReportDocument;
import oz.viewer.resource.Messages;
import oz.viewer.resource.ResourceCatalog;
import oz.viewer.resource.ResourceIndex;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.console.ConsoleDialog;
import oz.viewer.console.PenToolbar;
import oz.viewer.console.TreeView;
import oz.viewer.dialogs.PopupPanel;
import oz.viewer.dialogs.ProgressDialog;
import oz.viewer.dialogs.ReportPanel;
import oz.viewer.dialogs.SearchDialog;
import oz.viewer.dialogs.StopDialog;
import oz.viewer.form.MainMenu;
import oz.viewer.ui.tasks.BackgroundTask;

/*
 * Controller of the report viewer window. It loads report sources into
 * document views, creates documents, shows the loading progress and fits
 * the window and the visible documents to the loaded content.
 */
public class ReportController implements ComponentListener {

	protected ViewerHost context = null;

	public JFrame frame;

	private VersionInfo appHelper;
	private SessionDirectories appContext;

	DocumentView activePage;
	DocumentView pendingPage;
	ResourceIndex cacheNotifier;
	private ResourceCatalog apiCache;

	public ViewerContext viewerContext;

	ReportDocument findState = null;

	public MainMenu menuBar;
	public ProgressDialog progressDialog;
	public ProgressDialog apiProgressDialog = null;
	public StopDialog stopDialog;

	public ReportPanel infoPanel;
	public TreeView treeView;
	public PenToolbar penToolbar;

	public ConsoleDialog consoleDialog;
	private int status;
	private PageModel pageModel;
	SequenceCounter counter;
	public PageCollection pages;

	public PopupPanel commentPanel;
	public NavButtonUpdater navUpdater;
	public boolean clearEnabled;
	public SearchDialog searchDialog;
	public ObjectList entries;
	private String statusText;
	private int currentCount;
	private int lastHeight;

	public final ComponentHub actionHandler;

	public boolean loadFromStream(OZByteArray data, String url, DocumentView document) throws IOException {
		if (this.findState != null)
			this.findState = null;
		int isDataUrl = 0;
		// A "data:" URL that has a ";base64," marker after position 0 is treated as inline data;
		// its text is then never stored as the report URL of the documents created below.
		if (OZ.compareLeftIgnoreCase(url, "data:", 5) == 0) {
			int base64Index = url.indexOf(";base64,");
			// The first search is case sensitive; the lowercase retry also accepts a marker
			// written in any case, such as ";BASE64,".
			if (base64Index < 0)
				base64Index = url.toLowerCase().indexOf(";base64,");
			if (base64Index > 0)
				isDataUrl = 1;
		}

		// Any document left from an earlier load is replaced, so every call starts with a fresh
		// one built from the given bytes.
		this.findState = new ReportDocument(data, url, this,
				document.peekPendingResult().getSourceOptions().getPageOption(), false);
		// Annotation pages from a URL are read before the inline annotation data, so both can add
		// pages to the same document. A failure in either is ignored and loading goes on without
		// those pages.
		String annotationUrl = document.peekPendingResult().getSourceOptions().getAnnotationUrl();
		if (!OZ.isNullOrEmpty(annotationUrl)) {
			CJDataInputStream stream = null;

			try {
				int remote = 0;
				// An "ozp" URL is fetched through the repository agent after its attributes are
				// set. When the report gives no agent type, "FROM_OZSERVER" is used. An "http" URL
				// uses the same fetch without new attributes, and any other value is opened as a
				// virtual file path.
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

			// The stream is closed outside the try so it is also closed when reading failed part
			// way. Close errors are ignored.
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
			// When the document cannot be prepared from the annotation archive, the target
			// document is locked, its context is attached and message 27 is posted with no
			// document, then the call returns false.
			if (!this.findState.prepare(archive)) {
				document.setLocked(true);
				this.attachContext(document);
				if (this.findState != null)
					this.findState = null;
				this.postMessageFor(27, "", (DocumentView) null);
				return false;
			} else if (!this.viewerContext.getViewOptions().isAsync()) {
				try {
					int progressShown = 0;
					if (this.findState.isEnabled()) {
						// A start page of -1 is set on the first document once the source is
						// enabled, before any further documents are created from it.
						document.peekPendingResult().getDisplay().getPageSetup().setStartPage(-1);
						if (this.isAnyMode()) {
							// In any of the multi-page modes the row layout limit grows by one for
							// each document the source adds. The same happens in the loop below
							// while more reports remain.
							int limit = ((RowLayout) this.pageModel).getLimit();
							((RowLayout) this.pageModel).setLimit(limit + 1);
						}
					}

					// The child context is shared by all further documents when the first one has
					// a render mode above 0. Otherwise they load the controller's own context.
					childContext = new ViewerContext();
					document.peekPendingResult().setChild(childContext);
					if (this.findState.isLocked()) {
						StringMap forms = new StringMap();
						this.findState.applyForms(document, document.peekPendingResult().getReportInfo(""), forms);
						this.setLoading(this.findState.isEnabled());
						this.viewerContext.getGlobalOptions().reset();
						// The shared progress indicator is turned on only for a concurrent,
						// non-async load that still has reports to open. progressShown records
						// this, so the loop turns it off on the document that takes the last
						// report.
						if (this.viewerContext.getGlobalOptions().isConcurrent()
								&& !this.viewerContext.getViewOptions().isAsync() && this.findState.isLocked()
								&& this.actionHandler.state.indicator.isReady()) {
							this.actionHandler.state.indicator.setActive(true);
							document.peekPendingResult().getViewOptions().setProgressState(1);
							progressShown = 1;
						}

						this.showProgress(document, true, forms);
					}

					// each further report held by the source becomes its own document
					while (this.findState.isLocked()) {
						DocumentView previous = this.activePage;
						DocumentView next = this.createDocument();
						next.setAnnotations(archive);
						if (document.getRenderMode2() > 0)
							next.loadParameters(childContext);
						else
							next.loadParameters(this.viewerContext);
						// Creating a document may have made it active. A non-interactive document
						// is moved back behind the previous active page when that page carries API
						// options and a multi-page mode is on.
						if (next != null && next.peekPendingResult() != null && !this.canInteract(next)
								&& previous != null && this.activePage.peekPendingResult() != null
								&& this.activePage.peekPendingResult().getApiOptions() != null
								&& this.activePage != previous && this.isAnyMode())
							this.activePage = previous;

						next.peekPendingResult().getReportInfo("").setPageIndex(0);
						// For a data URL the report URL is taken from the document's own source
						// further below, after its forms are applied, not from the inline URL.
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
							String sourceUrl = next.peekPendingResult().getSourceOptions().getSource("").getUrl();
							next.peekPendingResult().getReportInfo("").setReportUrl(sourceUrl);
						}

						this.showProgress(next, true, nextForms);
					}

					// In design mode an auto-fit document is selected in the layout, in the tree
					// and as the page cursor, and every other document's renderer is turned off.
					// Outside design mode only the tree and the cursor follow auto-fit documents.
					if (this.pages != null && this.isDesignMode()) {
						for (int index = 0; index < this.pages.size(); ++index) {
							DocumentView page = this.pages.get(index).getDocument();
							if (page.isAutoFit()) {
								((RowLayout) this.pageModel).setItemSelected(true, page.getRenderMode2());
								this.treeView.selectByIndex(page.getRenderMode2());
								this.setPageCursor(page.getRenderMode2(), true);
							} else
								page.getRenderer().setActive(false);
						}

						if (this.getActiveView() != null
								&& this.getActiveView().getModel().getLayout().getType() != 1)
							this.getActiveView().requestRepaint();
					} else if (this.pages != null) {
						for (int index = 0; index < this.pages.size(); ++index) {
							DocumentView page = this.pages.get(index).getDocument();
							if (page.isAutoFit()) {
								this.treeView.selectByIndex(page.getRenderMode2());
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
				// An async load hands the work to a background task. It runs in place under the
				// API and is launched otherwise, then this thread waits 100 ms before returning
				// true.
				BackgroundTask task = new PageLoadTask(this, url, document, archive);
				if (OZReportAPI.isAPI())
					task.execute();
				else
					task.launch();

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

	/**
	 * A static document copies the active page and renders each of its sub-documents again. Only
	 * sub-documents whose doc key equals their session key have their shape bytes copied into
	 * attributes3.
	 */
	public DocumentView buildDocument(ViewerContext ctx, boolean isStatic) {
		DocumentView document;
		if (isStatic) {
			document = new DocumentView(this.activePage);
			AppHost appHost = this.activePage.getLayer();
			document.attributes3.clear();

			for (int index = 0; index < appHost.subdataList.count(); ++index) {
				ShapeDocument shapeDoc = (ShapeDocument) appHost.subdataList.item(index);
				AttributeTable attributeTable = document.getAttributeTable(shapeDoc.docKey);
				this.activePage.renderShape(shapeDoc, attributeTable, attributeTable.version);
				if (shapeDoc.docKey.equals(shapeDoc.sessionKey)) {
					byte[] shapeData = ReportDocument.readShapeData(this.activePage.getRenderer(), false,
							shapeDoc.sessionKey);
					if (shapeData != null && shapeData.length > 0)
						document.attributes3.put(shapeDoc.sessionKey, shapeData);
				}
			}

			document.forceRefresh = false;
		} else if (SessionState.current().cacheThreshold > 2097152) {
			// above the threshold the document is opened from the session's docs directory
			String path = SessionState.current().workDirectory + "/docs/";
			int documentIndex = SessionState.current().documentIndex;
			if (SessionState.current().documentIndex < 0)
				documentIndex = this.counter.getGlobalId();

			String documentPath = path + documentIndex;
			DocumentView opened = DocumentView.open(this, new PageView(this.context), ctx, documentPath,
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
		if (ctx != null) {
			document.applyOptions(ctx.getViewerInfo().getOptions());
			document.setPendingResult(ctx);
			// With a context, a document shown in a single view becomes active. An embedded,
			// split, tabbed, merged or overlay document only becomes pending.
			if (this.isSingleView(document))
				this.activePage = document;
			else
				this.pendingPage = document;
		} else
			this.activePage = document;

		if (document != null && document.peekPendingResult() != null && !this.canInteract(document)
				&& previous != null && this.activePage.peekPendingResult() != null
				&& this.activePage.peekPendingResult().getApiOptions() != null && this.activePage != previous
				&& this.isAnyMode())
			this.activePage = previous;

		document.renderFromCommand(this);
		return document;
	}

	/**
	 * Each preset is cleared on the report info before it is applied, so it is used once even when
	 * applying it fails. Only the first page list read from a preset URL or from preset data is
	 * loaded.
	 */
	private void loadPresetData(DocumentView document) {
		ViewerContext settings = document.peekPendingResult();
		if (!OZ.isNullOrEmptyText(settings.getReportInfo("").getPresetUrl())) {
			CJDataInputStream stream = null;

			try {
				String presetUrl = settings.getReportInfo("").getPresetUrl();
				settings.getReportInfo("").setPresetUrl("");
				int remote = 0;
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
		view.initialize();
		this.context.getState().addView(view);
		if (this.isAnyMode())
			for (int index = 0; index < this.getPageCount(); ++index)
				this.getReport(index).getSession().requestRepaint();

		return true;
	}

	public boolean isSingleView(DocumentView document) {
		return !document.peekPendingResult().getFrameOptions().isEmbedded()
				&& !document.peekPendingResult().getGlobalOptions().isSplit()
				&& !document.peekPendingResult().getViewOptions().isTabbed()
				&& !document.peekPendingResult().getViewOptions().isMerged()
				&& !document.peekPendingResult().getGlobalOptions().isOverlay();
	}

	public void showInfo() {
		this.showInfoWindow(false);
	}

	public void showInfoWindow(boolean refreshOnly) {
		DocumentView document = this.getCurrentPage();
		ReportPanel panel = document.getHost();
		if (panel == null && this.infoPanel != null) {
			this.infoPanel.reset();
			panel = this.infoPanel;
			document.addPage(this.infoPanel);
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

		this.infoPanel = panel;
	}

	public void openUrl(String url) throws IOException {
		DocumentView document = this.createDocument();
		document.loadParameters((ViewerContext) null);
		document.peekPendingResult().getReportInfo("").setReportUrl(url);
		this.loadDocument(document);
	}

	public boolean loadDocument(DocumentView document) throws IOException {
		// A synchronous load locks the app context and applies the global timeout before fetching.
		if (!this.viewerContext.getViewOptions().isAsync()) {
			this.appContext.setLocked(true);
			this.appContext.setTimeout(this.viewerContext.getGlobalOptions().getTimeout());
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
			document.getRepositoryAgent().fetch(request, result, false, false);
			// A failed fetch, or a result that is not a byte array, ends the load here with
			// message 27 and a locked document.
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

		// The fetched bytes are copied into a new array, and its position is reset to 0 so the
		// reader starts at the first byte.
		OZByteArray data = new OZByteArray();
		data.writeBytes((OZByteArray) result.value, 0, length);
		data.setPosition(0);
		boolean loaded = this.loadFromStream(data, url, document);
		result = null;
		return loaded;
	}

	public void showProgress(DocumentView document, boolean immediate, StringMap forms) {
		BackgroundTask task = new DocumentOpenTask(this, document, forms);
		boolean useApiProgress = false;
		// API progress is used only for a document the user cannot interact with. Under the API no
		// dialog is created, and when there is no dialog the task runs at once on this thread.
		if (this.getSettings().getApiOptions().useApiProgress() && !this.canInteract(document))
			useApiProgress = true;

		if (useApiProgress) {
			if (!OZReportAPI.isAPI() && this.apiProgressDialog == null) {
				this.apiProgressDialog = new ProgressDialog(this, false,
						false, true);
			}
		} else if (!OZReportAPI.isAPI() && this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
		}

		String text = "";
		String message;
		if (!useApiProgress) {
			message = this.cacheNotifier.lookup("PROGRESSBAR_TITLE");
			if (!OZ.isNullOrEmptyText(message) && this.progressDialog != null)
				this.progressDialog.setTitle(message);
		}

		this.appContext.setProgressMode(document.peekPendingResult().getViewOptions().getProgressMode());
		boolean cancelable = false;
		if (this.appContext.isEnabled())
			cancelable = true;

		message = this.cacheNotifier.lookup("PROGRESSBAR_OZ");
		if (OZ.isNullOrEmptyText(message))
			message = Messages.getMessage("61042");

		ProgressDialog dialog = this.progressDialog;
		if (useApiProgress) {
			if (this.apiProgressDialog != null)
				this.apiProgressDialog.showAsync(true, task, immediate);
		} else if (dialog != null) {
			dialog.setMessage(0, message);
			// The normal progress dialog always gets a range of 0 to 9, and it can be cancelled
			// only when the app context is enabled.
			dialog.setRange(0, 9);
			dialog.showAsync(cancelable, task, immediate);
		} else
			task.execute();

	}

	final void fitWindowToDocument(DocumentView document) {
		// The window is left alone in app mode 1 or when the document is interactive.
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
		Point2 border = frameBounds.getSize().minus(visibleBounds.getSize());
		Point2 content = document.getScrollPosition();
		Point size = new Point();
		size.x = content.x + border.x;
		size.y = content.y + border.y;
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
		int left;
		// A size larger than the screen is clipped to the screen less 20 and placed 10 from the
		// edge. Otherwise the window is centered. A window X or Y of 0 or more overrides only the
		// position, never the size.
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
		if (this.hasPendingActions()) {
			return;
		}
		// A single document hides its tabs. With two or more, every document in pages shows them.
		if (this.counter.getCount() < 1) {
			return;
		}
		DocumentView document = null;
		if (this.counter.getCount() < 2) {
			document = this.pages.get(0).getDocument();
			document.peekPendingResult().getViewOptions().setShowTabs(false);
		} else {
			for (int index = 0; index < this.pages.size(); ++index) {
				document = this.pages.get(index).getDocument();
				document.peekPendingResult().getViewOptions().setShowTabs(true);
			}
		}

		document = null;
	}

}
