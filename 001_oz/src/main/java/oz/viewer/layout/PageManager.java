package oz.viewer.layout;

import java.io.IOException;

import javax.swing.JComponent;

import app.client.shape.CellShape;
import app.client.shape.ReportPage;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import app.core.IntPoint;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.util.TextBuffer;
import oz.viewer.controller.OutlineNode;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.export.ExportController;
import oz.viewer.print.PrintController;
import oz.viewer.print.ReportPrinter;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.worker.LoadThread;
import oz.viewer.worker.TextThread;
import oz.viewer.worker.WriteThread;

/**
 * The pages of one document view: runs the report's documents (ShapeState.children) through the
 * worker threads, collects the pages they hand back into a page model of groups (one group per
 * batch, x = group, y = page in group), and answers the view, the printer and the exporters
 * about those pages.
 * The display mode is 1 (one page), 2 (two pages side by side), with 0x10 set for continuous
 * scrolling (17, 18). getPageState(true) is the model as shown: a locked model shows the unit of
 * the current render mode; getPageState(false) is the whole model.
 */
public class PageManager
{
	public final Object lock = new Object();

	public DocumentView document;
	public ReportController viewer;
	/** the settings the pages are rendered with */
	public ViewerContext settings;
	public ViewerContext context;

	/** false while a render runs; the refresh thread waits for it */
	public volatile boolean ready = true;
	/** number of the last page whose paper info went to jsonWriter, -1 when none */
	public int lastPageNumber = -1;
	/** paper info of the pages as a JSON array still open at its end */
	public StringBuffer jsonWriter = new StringBuffer("[");

	private ShapeState report;
	private PageModel pageModel;
	private boolean editable;
	private int mode;
	private int renderMode;
	private int layoutOption;
	private int savedIndex;
	private boolean showMargins = true;
	private boolean pending;
	private boolean active = true;
	private boolean running;
	private boolean layoutValid;
	private boolean pendingRender;
	private boolean compressedCache = true;
	private int cacheLimit = 100;
	private ObjectList savedPages;
	private ObjectList selectedPages;
	private StringMap options;
	private JComponent container;
	private BaseCanvas canvas;
	private PageRenderer drawTask;
	/** the outline (contents) nodes of the document, OutlineNode items */
	private ObjectList outline = new ObjectList(OutlineNode.class);
	/** set by the page task of the frame mode 1048592, whose pages go to docs/N (savePage) */
	private boolean framePages;


	public PageManager(DocumentView document, ShapeState report, ViewerContext context, boolean editable, ReportController viewer, int mode)
	{
		this.document = document;
		this.report = report;
		this.context = context;
		this.settings = context;
		this.editable = editable;
		this.viewer = viewer;
		this.mode = mode;
		this.pageModel = new PageLayout();
		this.pageModel.allocatePages(0);
	}

	// ---------------------------------------------------------------- report and state

	public ShapeState getReport()
	{
		return this.report;
	}

	public ShapeState getState()
	{
		return this.report;
	}

	public void setReport(ShapeState report)
	{
		this.report = report;
	}

	/**
	 * Drops every page and their outline nodes; with reset the cursor, the saved pages and the
	 * paper info go as well.
	 */
	public void resetState(boolean reset)
	{
		synchronized (this.lock)
		{
			this.pageModel.reset(-1);
			this.pageModel.allocatePages(0);
			this.outline.clear();
			this.layoutValid = false;
			if (reset)
			{
				this.savedPages = null;
				this.selectedPages = null;
				this.lastPageNumber = -1;
				this.jsonWriter = new StringBuffer("[");
			}
		}
	}

	public void reset()
	{
		resetState(true);
	}

	public String getDocumentName()
	{
		return this.document == null ? "" : this.document.getTitle();
	}

	public boolean isEditable()
	{
		return this.editable;
	}

	// ---------------------------------------------------------------- display mode

	public int getMode()
	{
		return this.mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
		this.layoutValid = false;
	}

	public int getLayoutMode()
	{
		return this.mode;
	}

	public int getPageLayoutMode()
	{
		return this.mode;
	}

	public int getLayoutOption()
	{
		return this.layoutOption;
	}

	public void setLayout(int mode, int layoutOption)
	{
		this.mode = mode;
		this.layoutOption = layoutOption;
		this.layoutValid = false;
	}

	public int getFlags()
	{
		return this.mode;
	}

	public int getOptions()
	{
		return this.mode;
	}

	/** 1 for a single page view, 2 for two pages side by side */
	public int getViewType()
	{
		return this.mode & 0x0F;
	}

	/**
	 * True when pages are shown with their margins (PageItem.getPosition(true)), false when the
	 * margins are cut off.
	 */
	public boolean isInterleaved()
	{
		return this.showMargins;
	}

	public void updateState(int mode, boolean showMargins)
	{
		this.mode = mode;
		this.showMargins = showMargins;
		this.layoutValid = false;
	}

	public void setRenderMode(int renderMode)
	{
		this.renderMode = renderMode;
	}

	public void setSavedIndex(int savedIndex)
	{
		this.savedIndex = savedIndex;
	}

	public int getSavedIndex()
	{
		return this.savedIndex;
	}

	public void setContainer(JComponent container)
	{
		this.container = container;
	}

	public void setOptions(StringMap options, boolean force)
	{
		this.options = options;
		if (force)
		{
			this.layoutValid = false;
		}
	}

	/**
	 * Takes the parameters the documents are bound with; forcing drops the pages made with the old
	 * ones.
	 */
	public void loadData(StringMap options, boolean force)
	{
		setOptions(options, force);
		if (force)
		{
			resetState(false);
		}
	}

	/**
	 * the render mode the view asks for, taken again from the document view; the page changes of
	 * the options (OZMODI memo data by report name, "%@all*>" for every page) go onto the pages
	 */
	public void loadOptions()
	{
		if (this.document != null)
		{
			this.renderMode = this.document.getRenderMode2();
		}
		if (this.options != null)
		{
			for (java.util.Iterator it = this.options.keySet().iterator(); it.hasNext();)
			{
				String prefix = (String) it.next();
				byte[] bytes = (byte[]) this.options.get(prefix);
				new ReportParser().parse(this, bytes, 0, bytes.length, false, prefix);
			}
		}
	}

	public void prepare(BaseCanvas canvas)
	{
		this.canvas = canvas;
	}

	// ---------------------------------------------------------------- flags

	public void setPending(boolean pending)
	{
		this.pending = pending;
		if (!pending)
		{
			this.running = false;
			this.ready = true;
		}
	}

	/** drops the deferred (pending) state, so the pages are shown and printed at once */
	public void clearDeferredData()
	{
		setPending(false);
		this.pendingRender = false;
	}

	public boolean isPendingRender()
	{
		return this.pending || this.pendingRender;
	}

	public boolean isRunning()
	{
		return this.running;
	}

	public boolean isReady()
	{
		return this.ready && !this.pending;
	}

	public boolean isActive()
	{
		return this.active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setLayoutValid(boolean valid)
	{
		this.layoutValid = valid;
	}

	// ---------------------------------------------------------------- page model

	/**
	 * The page model; shown gives the part the view shows (the unit of the render mode when the
	 * model is locked).
	 */
	public PageModel getPageState(boolean shown)
	{
		PageModel model = this.pageModel;
		if (shown && model.isLocked())
		{
			return model.getUnit(this.renderMode);
		}
		return model;
	}

	public PageModel getPageModel(boolean shown)
	{
		return getPageState(shown);
	}

	public PageModel getPages(boolean shown)
	{
		return getPageState(shown);
	}

	public PageModel getPageCache(boolean shown)
	{
		return getPageState(shown);
	}

	public PageModel getCursorLayer(boolean shown)
	{
		return getPageState(shown);
	}

	public PageModel getDocument(boolean shown)
	{
		return getPageState(shown);
	}

	public PageModel getOptions(boolean shown)
	{
		return getPageState(shown);
	}

	public PageModel getPageSettings(boolean shown)
	{
		return getPageState(shown);
	}

	public PageModel getFormatSettings(boolean shown)
	{
		return getPageState(shown);
	}

	public PageModel getPageTable(boolean shown)
	{
		return getPageState(shown);
	}

	/** Leaves a page transition and gives the model to look the next page up in. */
	public PageModel setTransitioning(boolean transitioning)
	{
		this.pendingRender = transitioning;
		return getPageState(false);
	}

	/** the page at group x, index y, or null when there is none */
	public ReportPage getPageAtPosition(int group, int index, boolean shown)
	{
		PageModel model = getPageState(shown);
		ObjectList row = model.getPageAt(group);
		if (row == null || index < 0 || index >= row.size())
		{
			return null;
		}
		return (ReportPage) row.get(index);
	}

	public ReportPage getPage(int group, int index, boolean shown)
	{
		return getPageAtPosition(group, index, shown);
	}

	public ReportPage getPageAt(int group, int index, boolean shown)
	{
		return getPageAtPosition(group, index, shown);
	}

	public ReportPage getPage(IntPoint p, boolean shown)
	{
		return p == null ? null : getPageAtPosition(p.x, p.y, shown);
	}

	public ReportPage getPageAt(IntPoint p, boolean shown)
	{
		return getPage(p, shown);
	}

	public ReportPage getPageFor(IntPoint p, boolean shown)
	{
		return getPage(p, shown);
	}

	public boolean hasPage(int group, int index, boolean shown)
	{
		return getPageAtPosition(group, index, shown) != null;
	}

	/** the page at a running index over all groups */
	public ReportPage getPageAt(int pageIndex, boolean shown)
	{
		if (pageIndex < 0)
		{
			return null;
		}
		ObjectList groups = getPageState(shown).getPageList(0);
		if (groups == null)
		{
			return null;
		}
		int rest = pageIndex;
		for (int i = 0; i < groups.size(); i++)
		{
			ObjectList row = (ObjectList) groups.get(i);
			if (rest < row.size())
			{
				return (ReportPage) row.get(rest);
			}
			rest -= row.size();
		}
		return null;
	}

	/** every page, group by group */
	public ObjectList getAllPages()
	{
		ObjectList all = new ObjectList(IntPoint.class);
		ObjectList groups = this.pageModel.getPageList(0);
		if (groups == null)
		{
			return all;
		}
		for (int i = 0; i < groups.size(); i++)
		{
			ObjectList row = (ObjectList) groups.get(i);
			for (int j = 0; j < row.size(); j++)
			{
				all.add(new IntPoint(i, j));
			}
		}
		return all;
	}

	/** the outline (contents) nodes of the document, as the PDF bookmarks walk them; the page positions are getPageList */
	public ObjectList getPages()
	{
		return this.outline;
	}

	public ObjectList getPageList()
	{
		return getAllPages();
	}

	/**
	 * Positions of the pages named by a range such as "1-3,5" (1-based running numbers); an empty
	 * range means every page.
	 */
	public ObjectList findPagesByRange(String range)
	{
		ObjectList all = getAllPages();
		if (range == null || range.trim().length() == 0)
		{
			return all;
		}
		ObjectList found = new ObjectList(IntPoint.class);
		java.util.StringTokenizer parts = new java.util.StringTokenizer(range, ",");
		while (parts.hasMoreTokens())
		{
			String part = parts.nextToken().trim();
			if (part.length() == 0)
			{
				continue;
			}
			int from;
			int to;
			int dash = part.indexOf('-');
			try
			{
				if (dash < 0)
				{
					from = to = Integer.parseInt(part);
				}
				else
				{
					from = dash == 0 ? 1 : Integer.parseInt(part.substring(0, dash).trim());
					to = dash == part.length() - 1 ? all.size() : Integer.parseInt(part.substring(dash + 1).trim());
				}
			}
			catch (NumberFormatException e)
			{
				continue;
			}
			for (int n = Math.max(1, from); n <= Math.min(to, all.size()); n++)
			{
				found.add(all.get(n - 1));
			}
		}
		return found;
	}

	/** a printer for the page at group and index of this manager; it looks the page up when it draws */
	public ReportPrinter createPrintPage(int group, int index)
	{
		return new ReportPrinter(this, null, group, index, this.viewer, getDocumentName(), this.document);
	}

	/** a printer for one page on its own, outside the page list */
	public ReportPrinter createPrintPageFor(ReportPage page)
	{
		return new ReportPrinter(null, page, 0, 0, this.viewer, getDocumentName(), this.document);
	}

	/** number of pages; 0 when none */
	public int getPageCount(boolean shown)
	{
		return getPageState(shown).getItemTotal();
	}

	public int countPages(boolean shown)
	{
		return getPageCount(shown);
	}

	/** number of groups holding a visible page; 0 when none */
	public int getRowCount(boolean shown)
	{
		return getPageState(shown).getRowTotal();
	}

	public int getSheetCount(boolean shown)
	{
		return getRowCount(shown);
	}

	public int getContentHeight(boolean shown)
	{
		return getRowCount(shown);
	}

	/** number of groups */
	public int getSectionCount(boolean shown)
	{
		ObjectList groups = getPageState(shown).getPageList(0);
		return groups == null ? 0 : groups.size();
	}

	/** number of pages in one group */
	public int getPageCount(int group, boolean shown)
	{
		ObjectList row = getPageState(shown).getPageAt(group);
		return row == null ? 0 : row.size();
	}

	// ---------------------------------------------------------------- cursor

	/** the current page is the cursor of the model shown: group (x) and page in group (y) */
	public int getCurrentGroup()
	{
		return getPageState(true).getPageIndex();
	}

	public int getCurrentIndex()
	{
		return getPageState(true).getOffsetInPage();
	}

	public int getPageIndex()
	{
		return getCurrentGroup();
	}

	public int getSubPageIndex()
	{
		return getCurrentIndex();
	}

	public int getOffsetX()
	{
		return getCurrentGroup();
	}

	public int getOffsetY()
	{
		return getCurrentIndex();
	}

	public int getLeftRow()
	{
		return getCurrentGroup();
	}

	public int getLeftColumn()
	{
		return getCurrentIndex();
	}

	public int getX()
	{
		return getCurrentGroup();
	}

	public int getY()
	{
		return getCurrentIndex();
	}

	/** moves the cursor to the page; false when there is no such page */
	public boolean setCurrent(int group, int index)
	{
		PageModel model = getPageState(true);
		return model.isValidRange(group, index) && model.setIndexAndSeek(group, index);
	}

	public ReportPage getSelectedPage()
	{
		return getPageAtPosition(getCurrentGroup(), getCurrentIndex(), true);
	}

	public ReportPage getPageShape()
	{
		return getSelectedPage();
	}

	/** the 1-based running number of the current page */
	public int getCurrentPage()
	{
		return getCurrentPageIndex() + 1;
	}

	/** the 0-based running index of the current page */
	public int getCurrentPageIndex()
	{
		ObjectList groups = this.pageModel.getPageList(0);
		int index = 0;
		int group = getCurrentGroup();
		for (int i = 0; groups != null && i < group && i < groups.size(); i++)
		{
			index += ((ObjectList) groups.get(i)).size();
		}
		return index + getCurrentIndex();
	}

	public ObjectList getSelectedPages()
	{
		return this.selectedPages;
	}

	public void setSelectedPages(ObjectList pages)
	{
		this.selectedPages = pages;
	}

	public ObjectList getSavedPages()
	{
		return this.savedPages;
	}

	public void setSavedPages(ObjectList pages)
	{
		this.savedPages = pages;
	}

	public void flushSavedPages()
	{
		this.savedPages = null;
	}

	// ---------------------------------------------------------------- neighbours

	public IntPoint getPosition(ReportPage page)
	{
		ObjectList groups = this.pageModel.getPageList(0);
		for (int i = 0; groups != null && i < groups.size(); i++)
		{
			ObjectList row = (ObjectList) groups.get(i);
			int j = row.indexOf(page);
			if (j >= 0)
			{
				return new IntPoint(i, j);
			}
		}
		return null;
	}

	/** In the two page view the page at an odd running index stands on the right. */
	public boolean isEvenPage(ReportPage page)
	{
		IntPoint p = getPosition(page);
		if (p == null)
		{
			return false;
		}
		ObjectList groups = this.pageModel.getPageList(0);
		int index = 0;
		for (int i = 0; i < p.x; i++)
		{
			index += ((ObjectList) groups.get(i)).size();
		}
		return ((index + p.y) & 1) == 0;
	}

	/** the page shown beside the given one in the two page view, or null */
	public ReportPage findNeighborPage(ReportPage page)
	{
		IntPoint p = getPosition(page);
		if (p == null)
		{
			return null;
		}
		return isEvenPage(page) ? getPageAtPosition(p.x, p.y + 1, false) : getPageAtPosition(p.x, p.y - 1, false);
	}

	public ReportPage getNeighborPage(ReportPage page)
	{
		return findNeighborPage(page);
	}

	/** the page whose number is the given one */
	public ReportPage findComponent(int pageNumber, boolean shown)
	{
		ObjectList groups = getPageState(shown).getPageList(0);
		for (int i = 0; groups != null && i < groups.size(); i++)
		{
			ObjectList row = (ObjectList) groups.get(i);
			for (int j = 0; j < row.size(); j++)
			{
				ReportPage page = (ReportPage) row.get(j);
				if (page != null && page.getPageNumber() == pageNumber)
				{
					return page;
				}
			}
		}
		return null;
	}

	public ReportPage findShape(int pageNumber, boolean shown)
	{
		return findComponent(pageNumber, shown);
	}

	// ---------------------------------------------------------------- adding pages

	private void addGroup(ObjectList pages, int visibleCount, boolean append)
	{
		synchronized (this.lock)
		{
			ObjectList groups = this.pageModel.getPageList(0);
			if (groups == null)
			{
				this.pageModel.allocatePages(0);
				groups = this.pageModel.getPageList(0);
			}
			if (append && groups.size() > 0)
			{
				ObjectList last = (ObjectList) groups.get(groups.size() - 1);
				for (int i = 0; i < pages.size(); i++)
				{
					last.add(pages.get(i));
				}
				recount();
				this.layoutValid = false;
				return;
			}
			else
			{
				ObjectList row = new ObjectList(ReportPage.class);
				for (int i = 0; i < pages.size(); i++)
				{
					row.add(pages.get(i));
				}
				groups.add(row);
			}
			this.pageModel.append(pages.size(), visibleCount, 0);
			this.layoutValid = false;
		}
	}

	private static int countVisible(ObjectList pages)
	{
		int visible = 0;
		for (int i = 0; i < pages.size(); i++)
		{
			ReportPage page = (ReportPage) pages.get(i);
			if (page != null && !page.isHidden())
			{
				visible++;
			}
		}
		return visible;
	}

	/** pages made by a render, handed over batch by batch */
	public void addPages(ObjectList pages, PageRenderer command, boolean append)
	{
		this.drawTask = command;
		addOutline(pages);
		for (int i = 0, first = getPageCount(false); i < pages.size(); i++)
		{
			savePage((ReportPage) pages.get(i), first + i, false);
		}
		addGroup(pages, countVisible(pages), append);
	}

	/**
	 * The frame mode 1048592 (html5svgviewer newframe) keeps the pages of its page task
	 * (startPageTask) in docs/N of the session's main directory, where the page requests read
	 * them: a page the task hands on is saved in progress (ingpageinfo, ingpages) under its
	 * running number n; when the task ends every page gets its end info (endpageinfo, with the
	 * page count) and its file in endpages.
	 */
	private void savePage(ReportPage page, int n, boolean end)
	{
		if (!this.framePages || page == null)
		{
			return;
		}
		String docs = SessionState.current().mainDir + "/docs/" + this.document.getSavedIndex();
		if (end)
		{
			page.setEndPageInfo(docs, getPageCount(false), false);
			page.finishPageCopy();
			return;
		}
		page.setPageLayout(docs, this.document.getSavedIndex(), page.getPageX(), n, page.getPageSection(), page.getPageSerial(),
				page.getPageRevision(), n, page.getContentWidth(), n + 1, true, page.getContentScale());
		page.setPageTitle(docs, true);
	}

	/**
	 * The labels with a TOC level (TOC_LEVEL, script SetTocLevel) on the added pages become the
	 * document's outline nodes (order = the TOC level, parent = the last node of a lower level)
	 * and, through command 1131, contents entries under the report in the viewer's tree.
	 */
	private void addOutline(ObjectList pages)
	{
		ObjectList items = new ObjectList(ReportController.ValueList.class);
		int first = getPageCount(false);
		for (int i = 0; i < pages.size(); i++)
		{
			ReportPage page = (ReportPage) pages.get(i);
			ObjectList shapes = page == null ? null : page.getChildren();
			for (int j = 0; shapes != null && j < shapes.size(); j++)
			{
				if (!(shapes.get(j) instanceof CellShape) || ((CellShape) shapes.get(j)).getTocLevel() < 0)
				{
					continue;
				}
				CellShape cell = (CellShape) shapes.get(j);
				OutlineNode node = new OutlineNode();
				node.title = cell.getText();
				node.index = first + i;
				node.left = page.layoutId;
				node.top = (int) cell.getTop();
				node.label = "";
				node.order = cell.getTocLevel();
				node.key = this.outline.size() + 1;
				node.parent = this.outline.size() == 0 ? null : (OutlineNode) this.outline.get(this.outline.size() - 1);
				while (node.parent != null && node.parent.order >= node.order)
				{
					node.parent = node.parent.parent;
				}
				this.outline.add(node);
				ReportController.ValueList item = new ReportController.ValueList();
				item.key = node.title;
				item.type = node.index + 1;
				item.oldValue = node.order;
				item.newValue = node.top;
				items.add(item);
			}
		}
		if (items.size() > 0 && this.viewer != null)
		{
			this.viewer.enqueueCommand(1131, items, Integer.valueOf(this.document.getReportIndex()));
		}
	}

	/** pages read back from the saved document */
	public void appendPages(ObjectList pages, int visibleCount)
	{
		addGroup(pages, visibleCount, false);
	}

	public void attachPage(ReportPage page)
	{
		ObjectList one = new ObjectList(ReportPage.class);
		one.add(page);
		addGroup(one, countVisible(one), true);
	}

	public void registerPage(ReportPage page)
	{
		if (getPosition(page) == null)
		{
			attachPage(page);
		}
	}

	/** makes sure the items of a page swapped out to disk are in memory again */
	public void cachePage(ReportPage page)
	{
		if (page != null && page.isDetached())
		{
			page.reloadPage(getPageCount(false), this.compressedCache, false);
		}
	}

	/** swaps out pages to disk once more than the cache limit are held, keeping the current one */
	public void trimCache()
	{
		ReportPage current = getSelectedPage();
		ObjectList groups = this.pageModel.getPageList(0);
		int held = 0;
		for (int i = 0; groups != null && i < groups.size(); i++)
		{
			ObjectList row = (ObjectList) groups.get(i);
			for (int j = 0; j < row.size(); j++)
			{
				ReportPage page = (ReportPage) row.get(j);
				if (page == null || page == current || page.isDetached())
				{
					continue;
				}
				if (++held > this.cacheLimit)
				{
					page.setPageState(this.compressedCache, false);
				}
			}
		}
	}

	// ---------------------------------------------------------------- layout

	/** lays the pages out again; a repaint follows when asked */
	public void relayout(boolean repaint)
	{
		synchronized (this.lock)
		{
			this.pageModel.layoutAll();
			this.layoutValid = true;
		}
		if (repaint && this.container != null)
		{
			this.container.revalidate();
			this.container.repaint();
		}
	}

	/** recounts every group and lays all pages out again */
	public void relayoutAll(boolean repaint)
	{
		synchronized (this.lock)
		{
			recount();
		}
		relayout(repaint);
	}

	/** counts the groups into the model again, keeping the cursor where it can */
	private void recount()
	{
		int group = getCurrentGroup();
		int index = getCurrentIndex();
		ObjectList groups = this.pageModel.getPageList(0);
		this.pageModel.reset(-1);
		for (int i = 0; groups != null && i < groups.size(); i++)
		{
			ObjectList row = (ObjectList) groups.get(i);
			this.pageModel.append(row.size(), countVisible(row), 0);
		}
		if (this.pageModel.isValidRange(group, index))
		{
			this.pageModel.setIndexAndSeek(group, index);
		}
	}

	public void updateVisibility()
	{
		relayoutAll(true);
	}

	public void refresh(ExportController task, boolean repaint)
	{
		relayoutAll(repaint);
		if (task != null)
		{
			task.exportDefault();
		}
	}

	public void flush()
	{
		synchronized (this.lock)
		{
			this.pendingRender = false;
		}
		relayoutAll(true);
	}

	/** the canvas the finished pages are drawn with */
	public void startDrawTask(PageRenderer command)
	{
		this.drawTask = command;
	}

	/** numbers the pages by their running index now that all are there, and runs their OnEndBind scripts */
	public void runPageScripts()
	{
		int total = getPageCount(false);
		ObjectList groups = this.pageModel.getPageList(0);
		for (int i = 0, n = 0, shown = 0; groups != null && i < groups.size(); i++)
		{
			ObjectList row = (ObjectList) groups.get(i);
			for (int j = 0; j < row.size(); j++)
			{
				ReportPage page = (ReportPage) row.get(j);
				if (page != null)
				{
					// its place among the pages (GetPageIndex, GetPageCount), as RowLayout.layoutRows gives it
					page.setPosition(i, j, n + 1, n++, page.isHidden() ? shown : shown++, row.size(), groups.size(), total);
					page.updatePageFields(total, i + 1);
					page.setPageNumberRef(total);
				}
			}
		}
		// the pages' OnEndBind has run: the report's first document runs its post-end-bind scripts
		ShapeDocument document = mainDocument();
		if (document != null)
		{
			this.report.addPostEndBindings();
			for (java.util.Map.Entry<String, Integer> event : document.registeredEvents.entrySet())
			{
				if (event.getValue() == 2229764)
					document.invokeFunction(event.getKey(), 2229764);
			}
		}
	}

	public void finishRender()
	{
		this.running = false;
		this.pendingRender = false;
		this.ready = true;
		this.lastPageNumber = getPageCount(false) - 1;
		for (int i = 0; i < getPageCount(false); i++)
		{
			savePage(getPageAt(i, false), i, true);
		}
	}

	public void finishLoading()
	{
		finishRender();
		this.pending = false;
	}

	// ---------------------------------------------------------------- running the documents

	private ShapeDocument mainDocument()
	{
		if (this.report == null || this.report.children.size() < 1)
		{
			return null;
		}
		return (ShapeDocument) this.report.children.get(0);
	}

	/** renders the report's documents into pages; closeOnly renders without keeping them open */
	public void startRender(boolean closeOnly)
	{
		// an API run (export, scheduler) renders in the calling thread, so its export finds the pages
		render(closeOnly, !oz.api.OZReportAPI.isAPI());
	}

	/** renders the report's documents into pages in the caller's thread (print and export runs read the pages right after) */
	public void render(boolean closeOnly)
	{
		render(closeOnly, false);
	}

	private void render(boolean closeOnly, boolean inThread)
	{
		ShapeDocument doc = mainDocument();
		if (doc == null)
		{
			return;
		}
		this.running = true;
		this.ready = false;
		this.pending = true;
		WriteThread writer = new WriteThread(this, doc, closeOnly);
		if (inThread) writer.start(); else writer.run();
	}

	/** loads the pages for an export; inline runs in the caller's thread */
	public void startPageTask(ExportController task, boolean inline)
	{
		ShapeDocument doc = mainDocument();
		if (doc == null)
		{
			return;
		}
		this.running = true;
		this.ready = false;
		this.pending = true;
		this.framePages = SessionState.current().exportMode == 1048592;
		LoadThread thread = new LoadThread(this, doc, task, false);
		if (inline)
		{
			thread.run();
		}
		else
		{
			thread.start();
		}
	}

	/**
	 * the export dialog's page task: exports the pages already made, without rendering again (the
	 * export reads the page range from its options); an API run exports in the calling thread
	 */
	public void startPageTask(ExportController task, String pageRange)
	{
		this.pending = true;
		LoadThread thread = new LoadThread(this, mainDocument(), task, true);
		if (oz.api.OZReportAPI.isAPI()) thread.run(); else thread.start();
	}

	private void print(PrintController controller, boolean inline)
	{
		ShapeDocument doc = mainDocument();
		if (doc == null)
		{
			return;
		}
		this.pending = true;
		TextThread thread = new TextThread(this, doc, controller, getDocumentName());
		if (inline)
		{
			thread.run();
		}
		else
		{
			thread.start();
		}
	}

	/** prints the pages as they are made; an API run (print mode, scheduler) prints in the calling thread, so its result is there when the call returns */
	public void printWith(PrintController controller)
	{
		print(controller, oz.api.OZReportAPI.isAPI());
	}

	public void printDeferred(PrintController controller)
	{
		print(controller, false);
	}

	public void printBatch(PrintController controller)
	{
		print(controller, true);
	}

	// ---------------------------------------------------------------- saving

	/**
	 * The page table: the group count, then per group its page count, its visible count and the
	 * numbers of its pages.
	 */
	public void writePages(CJDataOutputStream out, int version) throws IOException
	{
		ObjectList groups = this.pageModel.getPageList(0);
		int count = groups == null ? 0 : groups.size();
		out.writeInt(count);
		for (int i = 0; i < count; i++)
		{
			ObjectList row = (ObjectList) groups.get(i);
			out.writeInt(row.size());
			out.writeInt(countVisible(row));
			for (int j = 0; j < row.size(); j++)
			{
				ReportPage page = (ReportPage) row.get(j);
				out.writeInt(page == null ? -1 : page.getPageNumber());
			}
		}
	}

	/**
	 * Reads the page table writePages wrote and empties the model; the pages themselves come back
	 * group by group through appendPages.
	 */
	public int readPages(CJDataInputStream in, int version) throws IOException
	{
		int total = 0;
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			int size = in.readInt();
			in.readInt();
			for (int j = 0; j < size; j++)
			{
				in.readInt();
			}
			total += size;
		}
		resetState(false);
		this.lastPageNumber = total - 1;
		return total;
	}

	/** the table of contents as JSON objects {"page":n,"group":g}, comma separated */
	public void writeToc(TextBuffer out)
	{
		ObjectList groups = this.pageModel.getPageList(0);
		boolean first = true;
		for (int i = 0; groups != null && i < groups.size(); i++)
		{
			ObjectList row = (ObjectList) groups.get(i);
			if (row.size() < 1 || row.get(0) == null)
			{
				continue;
			}
			if (!first)
			{
				out.append(",");
			}
			first = false;
			out.append("{\"page\":" + ((ReportPage) row.get(0)).getPageNumber() + ",\"group\":" + i + "}");
		}
	}

	public void loadRemainingFieldPath()
	{
		ObjectList groups = this.pageModel.getPageList(0);
		for (int i = 0; groups != null && i < groups.size(); i++)
		{
			ObjectList row = (ObjectList) groups.get(i);
			for (int j = 0; j < row.size(); j++)
			{
				cachePage((ReportPage) row.get(j));
			}
		}
	}

	/**
	 * Builds the pages of an attachment: one layout (carrying the attachment code, with the page
	 * size as its paper) and one page group per page of each media item; an item without a page
	 * list gives one page. Layouts go to layouts, the one-page groups to groups, in media order.
	 */
	public void collectAttachments(ObjectList layouts, ObjectList groups, app.client.shape.AttachedTextShape attachedShape, app.media.meta.MediaSet mediaSet)
	{
		if (mediaSet == null)
			return;
		ShapeDocument doc = attachedShape.document;
		int base = doc.getLayouts().size();
		for (int i = 0; i < mediaSet.size(); ++i)
		{
			app.media.meta.PageSizes sizes = mediaSet.get(i).getPageList();
			int count = sizes == null ? 1 : Math.max(1, sizes.pageCount());
			for (int k = 0; k < count; ++k)
			{
				double width = sizes == null ? 0 : sizes.widthAt(k);
				double height = sizes == null ? 0 : sizes.heightAt(k);
				app.client.shape.ShapeLayout layout = new app.client.shape.ShapeLayout(doc);
				int index = base + layouts.size();
				layout.setPaper(new PageItem(doc, index, 0, new oz.client.Dimensions(width, height), 0.0, 0.0, 0.0, 0.0), index, 0);
				layout.setAttachedShapeCode(attachedShape.getAttachmentCode());
				layouts.add(layout);
				ObjectList group = new ObjectList(ReportPage.class);
				group.add(new ReportPage(doc, doc, layout.getPaper(0), false));
				groups.add(group);
			}
		}
	}
}
