/*
 * Moves the viewer's current page around a grid kept by the page model, where rows hold sections
 * and columns hold the pages within them, skipping hidden pages. Every public move (first, last,
 * previous, next, one step, or a page number) works out a target cell and passes it to the private
 * navigateTo. That method checks and seeks the cell, syncs the table-of-contents node, and
 * refreshes status, overlay anchors and zoom. It may also queue page-change and comment commands.
 * anchorRow and anchorCol change only through their setters and decide the direction that comments
 * report.
 */
package oz.viewer.control;

import app.core.BarcodeException;
import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ReportPage;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.logging.ErrorLogger;
import oz.viewer.dialogs.NavigationDialog;
import oz.viewer.util.JsonObjectBuilder;

public class PageNavigator
{
	private PageModel pageModel;
	private DocumentView view;
	private NavigationDialog listener;
	private int currentRow;
	private int currentCol;
	private int anchorRow;
	private int anchorCol;
	/**
	 * The view's controller, used for TOC selection, status text, repainting, export and command
	 * dispatch.
	 */
	private ReportController pageList;
	
	public PageNavigator(DocumentView view, PageModel pageModel) 
	{
		this.pageList = view.viewer;
		this.pageModel = pageModel;
		this.view = view;
		this.listener = null;
		this.currentRow = -1;
		this.currentCol = -1;
		this.anchorRow = 0;
		this.anchorCol = 0;
	}
	
	/**
	 * With down, enters the row findNextEmptyRow reports from row 0, at the column that matches
	 * the current visible-page position. Otherwise it goes to the current row's first cell.
	 * Nothing happens when the model's current row lies past the last row.
	 */
	public void movePrevious(boolean down) 
	{
		if (pageModel.getCurrentRow() > pageModel.getRowCount() - 1)
			return;
		
		if (down) 
		{
			int xrow = pageModel.findNextEmptyRow(0);
			int xcol = findFreeColumn(pageModel.getCurrentRow(),pageModel.getCurrentCol(), xrow);
			if (xcol > -1)
				navigateTo(xrow, xcol, false);
		}
		else 
		{
			int col = pageModel.firstCellIndex(pageModel.getCurrentRow());
			if (col > -1)
				navigateTo(pageModel.getCurrentRow(), col, false);
		}
	}
	
	/**
	 * Mirrors movePrevious: the downward move targets the row findPrevEmptyRow reports searching
	 * back from the last row, and the sideways move targets the current row's last cell.
	 */
	public void moveNext(boolean down) 
	{
		if (pageModel.getCurrentRow() > pageModel.getRowCount() - 1)
			return;

		if (down) 
		{
			int xrow = pageModel.findPrevEmptyRow(pageModel.getRowCount() -1);
			int xcol = findFreeColumn(pageModel.getCurrentRow(),pageModel.getCurrentCol(), xrow);
			if (xcol > -1)
				navigateTo(xrow, xcol, false);
		}
		else 
		{
			int col = pageModel.lastCellIndex(pageModel.getCurrentRow());
			if (col > -1)
				navigateTo(pageModel.getCurrentRow(), col, false);
		}
	}
	
	/**
	 * Steps one cell left, or one row up with down. It returns false without moving when the row
	 * is out of range or no visible page is found.
	 */
	public boolean stepBackward(boolean down) 
	{
		int xrow = pageModel.getCurrentRow();
		int xcol = pageModel.getCurrentCol();

		if (!down)
			xcol--;
		else xrow--;
		
		// perform validation
		if (xrow >= 0 && xrow <= pageModel.getRowCount() - 1) {
			
			if (!down) 
			{
				ObjectList pgList = pageModel.getRowPages(xrow);
				int count = pgList.size();
				int index = -1;
				// Scans left for the nearest page that is not hidden. With pages shown, hidden,
				// shown and current column 2, column 1 is hidden, so it lands on column 0.
				for(int i=xcol;i >= 0;i--) 
				{
					ReportPage page = (ReportPage)pgList.get(i);
					if (!page.isHidden()) {
						index = i;
						break;
					}
				}
				if (index > -1)
					return navigateTo(xrow, index, false);
				else return false;
			}
			
			else 
			{
				int xxrow = pageModel.findPrevEmptyRow(xrow);
				// xrow + 1 is the row being left, so the new column keeps the same count of
				// visible pages as the old position.
				int xxcol = findFreeColumn(xrow + 1, xcol, xxrow);
				if (xxcol > -1)
					return navigateTo(xxrow, xxcol, false);
				else return false;
			}
		}
		else return false;
	}
	
	/**
	 * Mirrors stepBackward, going right or down; only the upper row bound needs checking because
	 * both moves only raise an index.
	 */
	public boolean stepForward(boolean down) 
	{
		int xrow = pageModel.getCurrentRow();
		int xcol = pageModel.getCurrentCol();

		if (!down)
			xcol++;
		else xrow++;
		
		// perform validation
		if (xrow > (pageModel.getRowCount() -1))
			return false;
		
		if (!down)  {
			
			ObjectList pgList = pageModel.getRowPages(xrow);
			int count = pgList.size();
			int index = -1;
			for(int i=xcol;i < count;i++) {
				ReportPage page = (ReportPage)pgList.get(i);
				if (!page.isHidden()) {
					index = i;
					break;
				}
			}
			if (index > -1)
				return navigateTo(xrow, index, false);
			else return false;
		}
		else 
		{
			int xxrow = pageModel.findNextEmptyRow(xrow);
			int xxcol = findFreeColumn(xrow - 1, xcol, xxrow);
			if (xxcol > -1)
				return navigateTo(xxrow, xxcol, false);
			else return false;
		}
	}
	
	/**
	 * Maps a position between rows by counting visible pages. It counts the pages that are not
	 * hidden in row xrow up to column xcol, then returns the column in row row where that many
	 * visible pages are reached. It falls back to the row's last visible page, or -1 when the row
	 * has none. Example: hidden, shown, shown with xcol 2 gives 2, and a target of shown, hidden,
	 * shown returns column 2.
	 */
	private int findFreeColumn(int xrow, int xcol, int row) {
		
		int i = 0;
		int offset = 0;
		ObjectList pages = pageModel.getRowPages(xrow);
		int count = OZ.minInt(pages.size(), xcol + 1);
		for(i=0;i < count ;i++) 
		{
			ReportPage pg = (ReportPage)pages.get(i);
			if (!pg.isHidden())
				offset++;
		}
		
		pages = pageModel.getRowPages(row);
		int index = -1;
		int fullcount = 0;
		int pos = pages.size(); 
		for(i=0; i < pos; i++) 
		{
			ReportPage pg = (ReportPage)pages.get(i);
			if (!pg.isHidden()) 
			{
				index = i;
				fullcount++;
				if (offset <= fullcount)
					break;
			}
		}
		return index; 
	}
	
	public void moveFirst(boolean auto) 
	{
		jumpToFirst(auto, true, true);
	}
	
	/**
	 * When pages flow or are grouped, TOC node 0 is selected first. The row findNextEmptyRow
	 * reports from row 0 is then entered at its first cell with auto, or else at its last.
	 */
	public void jumpToFirst(boolean auto, boolean selectTocNode, boolean exportPage) 
	{
		if (pageModel.getCurrentRow() > pageModel.getRowCount() - 1)
			return;
		
		if (pageModel.isFlowing() || pageModel.isGrouped()) 
			pageList.selectTocNode(0);
		int xrow = pageModel.findNextEmptyRow(0);

		if (auto) 
		{
			int col = pageModel.firstCellIndex(xrow);
			if (col > -1)
				navigateTo(xrow, col, false, selectTocNode, exportPage);
		}
		else 
		{
			int col = pageModel.lastCellIndex(xrow);
			if (col > -1)
				navigateTo(xrow, col, false, selectTocNode, exportPage);
		}		
	}
	
	public void moveLast(boolean auto) 
	{
		jumpToLast(auto, true, true);
	}
		
	/**
	 * Works like jumpToFirst, but selects the last TOC node and starts from the row
	 * findPrevEmptyRow reports searching back from the last row.
	 */
	public void jumpToLast(boolean auto, boolean selectTocNode, boolean exportPage) 
	{
		if (pageModel.getCurrentRow() > pageModel.getRowCount() - 1)
			return;

		if (pageModel.isFlowing() || pageModel.isGrouped()) 
			pageList.selectTocNode(pageList.pageList.count() -1);

		int xrow = pageModel.findPrevEmptyRow(pageModel.getRowCount() -1);
		if (auto) 
		{
			int col = pageModel.firstCellIndex(xrow);
			if (col > -1)
				navigateTo(xrow, col, false, selectTocNode, exportPage);
		}
		else 
		{
			int col = pageModel.lastCellIndex(xrow);
			if (col > -1)
				navigateTo(xrow, col, false, selectTocNode, exportPage);
		}
	}
	
	public ReportPage getPageAt(int row, int col) {
		return getPageAt(row, col, false);
	}

	public ReportPage getPageAt(int row, int col, boolean xxskip) {
		return getPageAt(row, col, xxskip, false, true, true);
	}

	public ReportPage getPageAt(int row, int col, boolean xxskip, boolean selectTocNode, boolean exportPage) {
		return getPageAt(row, col, xxskip, selectTocNode, exportPage, false);
	}

	public ReportPage getPageAt(int row, int col, boolean xxskip, boolean selectTocNode, boolean exportPage, boolean xxpageview) {
		return getPageAt(row, col, xxskip, selectTocNode, exportPage, xxpageview, false);
	}
	
	/**
	 * Navigates first, then returns the page only when the cell is valid; a valid cell whose seek
	 * failed still yields its page.
	 */
	public ReportPage getPageAt(int row, int col, boolean xxskip, boolean selectTocNode, boolean exportPage, boolean xxpageview, boolean evt) 
	{
		navigateTo(row, col, xxskip, selectTocNode, exportPage, xxpageview, evt);
		if (!pageModel.isValidPage(row, col))
			return null;
		return pageModel.getPage(row, col);
	}
	
	public PageModel getPageModel() {
		return pageModel;
	}
	
	public void setListener(NavigationDialog listener) {
		this.listener = listener;
	}
	
	/**
	 * Posts message 29 with 1-based "current / total" text, so current index 2 of 10 pages shows
	 * "3 / 10". It then lets the listener update, if one is set.
	 */
	public void refreshStatus() 
	{
		pageList.postMessage(29, (pageModel.getCurrentIndex() + 1) + " / " + pageModel.getPageCount());
		if (listener == null)
			return;
		listener.updateState();
	}
	
	public PageManager getPageList() {
		if (view != null) 
		{
			return view.getRenderer();
		}
		else return null;
	}

	/**
	 * The private overloads default to TOC selection on, export on, no page-view flag and evt
	 * false.
	 */
	private boolean navigateTo(int row, int col, boolean xxskip) {
		return navigateTo(row, col, xxskip, true, true);
	}
	
	private boolean navigateTo(int row, int col, boolean xxskip, boolean selectTocNode, boolean exportPage) {
		return navigateTo(row, col, xxskip, selectTocNode, exportPage, false);
	}

	private boolean navigateTo(int row, int col, boolean xxskip, boolean selectTocNode, boolean exportPage, boolean xxpageview) {
		return navigateTo(row, col, xxskip, selectTocNode, exportPage, xxpageview, false);
	}

	/**
	 * Returns false for an invalid cell, a negative index or a refused seek, and true once the
	 * view has been updated. evt suppresses TOC view events while a node is selected and blocks
	 * the page-change and comment commands. xxskip skips the auto-scroll setup and the comment.
	 */
	private boolean navigateTo(int row, int col, boolean xxskip, boolean selectTocNode, boolean exportPage, boolean xxpageview, boolean evt) 
	{
		if (!pageModel.isValidPage(row, col))
			return false;
		
		// rowcount starts as the renderer's current page and becomes the row size in flowing or
		// grouped models; it is passed to the TOC selectNode call.
		int rowcount = view.getRenderer().getCurrentPage();
		int mode = view.getRenderer().getMode();
		DocumentView model = null;
		int count = pageList.pageList.count();
		
		boolean flowing = pageModel.isFlowing();
		boolean grouped = pageModel.isGrouped();
		model = view;
		if (flowing || grouped) 
		{
			if (pageList.getPageView() != null)
				model = pageList.getPageView().getModel();
			rowcount = pageModel.getRowSize(row);
			int cid = 0;
			int pxrow =  0;
			int mpxrow = pageList.getTocView().getSelectedIndex();
			int xrow = row;
			// In mode 2, when the target page is not reported even and its neighbour has a
			// different page number, the TOC search uses the previous row and rowcount drops by
			// one.
			if (mode == 2) 
			{
				ReportPage xpage = pageModel.getPage(row, col);
				if (xpage != null && !view.getRenderer().isEvenPage(xpage))
				{
					ReportPage xxnpage = view.getRenderer().findNeighborPage(xpage);
					if (xxnpage != null && xxnpage.getPageLeft() != xpage.getPageLeft()) 
					{
						xrow -= 1;
						rowcount -= 1;
					}
				}
			}
			
			// getSizeThrough(i) is a cumulative total, and the first node whose total reaches
			// xrow+1 is selected unless it is already selected. Totals 3 and 5 with xrow 3 give 4,
			// which picks node 1.
			for(int i = 0; i < count; i++)
			{
				cid = pageModel.getSizeThrough(i);
				if (cid >= (xrow+1) && (xrow+1) > pxrow && mpxrow != i) 
				{
					if (selectTocNode && pageList.getTocView() != null) {
						pageList.getTocView().setSuppressed(evt);
						pageList.selectTocNode(i);
						pageList.getTocView().setSuppressed(false);
					}
					break;
				}
				pxrow = cid;
			}
		}
		
		if (row >= 0 && col >= 0)
		{
			boolean newpage = false;
			boolean autoscroll = false;
			// selects the page: the model's cursor moves to it (PageManager.setCurrent does the same)
			if (!pageModel.setIndexAndSeek(row, col))
				return false;
			
			// Any failure while refreshing status or reading the auto-scroll option is rethrown
			// wrapped in a BarcodeException.
			try 
			{
				refreshStatus();
				// Bit 0x10 of the renderer mode stops the auto-scroll option from being applied as
				// the controller's interactive flag.
				if (!xxskip && (mode & 0x10) == 0 )
				{
					autoscroll = view.peekPendingResult().getDisplayOptions().getAutoScroll();
					pageList.setInteractive(autoscroll);
				}
			}
			catch(Throwable t) {
				throw new BarcodeException(t);
			}
			
			// Compares the target with the navigator's anchor cell: "both" needs both indices to
			// differ, a single differing index names its axis, and an empty result sends no
			// comment.
			String ret = "";
			if (row != anchorRow && col != anchorCol)
				ret = "both";
			else if (row != anchorRow)
				 ret = "vertical";
			else if (col != anchorCol)
				ret = "horizontal";
			
			// Reads the overlay's old anchor before the setters overwrite it, so this order must
			// be kept.
			newpage = (model.getOverlay().getAnchorRow() != row || model.getOverlay().getAnchorCol() != col);
			model.getOverlay().setAnchorRow(row);
			model.getOverlay().setAnchorCol(col);
			if (flowing || grouped) 
			{
				pageList.getCurrentPage().getOverlay().setAnchorRow(row);
				pageList.getCurrentPage().getOverlay().setAnchorCol(col);
			}
			
			pageList.repaintPage(view);
			// Takes the page's own document-view changed flag when the page exists, else the
			// navigator's view flag; it chooses between refresh and zoom below.
			boolean sliced = view.changed;
			// try to read from page if available
			ReportPage xpage = pageModel.getPage(row, col);
			if (xpage != null)
				sliced = xpage.document.getDocumentView().changed;
			
			// Mode 2 re-applies the pending zoom. Otherwise a single-layer or changed view
			// refreshes only in mode 1 with view mode 103, and other views re-zoom in mode 1.
			if (mode == 2) 
			{
				model.applyZoom(view.peekPendingResult().getViewPreference().getZoom(), false, 100, false, false, false);
			}
			else 
			{
				if (view.getLayer().isSingleLayer() || sliced) {
					if (mode == 1 && model.peekPendingResult().getViewPreference().getViewMode() == 103) {
						model.refreshView();
					}
				}
				else if (mode == 1)  {
					model.applyZoom(model.peekPendingResult().getViewPreference().getZoom(), false);	
				}
			} 
			
			if (!xxpageview && mode != 1)
				model.getSession().scrollToSelection();
			
			if (selectTocNode)
			{
				ReportPage page = pageModel.getPage(row, col);
				if (page != null) 
				{
					if (pageList.getTocView() != null) {
						pageList.getTocView().selectNode(page.getTreeNode(), rowcount);
					}
				}
			} 
			
			if (exportPage) 
			{
				ReportPage xxpage = pageModel.getPage(row, col);
				if (xxpage != null)
					pageList.exportPage(pageModel.getSizeBefore(xxpage.getPageLeft() -1) + xxpage.getContentWidth());
			}
			
			model.getSession().repaintAll();
			model.getSession().zoomIn();
			// Notifications fire only when the overlay anchor really moved and the move did not
			// come from an event.
			if (newpage && !evt) 
			{
				if (view.peekPendingResult().getViewerOptions().isShowOpenButton()) 
				{
					final String methodName = "OZPageChangeCommand";
					ObjectList pags = new ObjectList(String.class);
					ReportPage cpage = pageModel.getPage(row, col);
					if (cpage != null)
						pags.add(OZ.toStringOf(Integer.valueOf(cpage.getPageLeft())));
					else pags.add(OZ.toStringOf(Integer.valueOf(view.getRenderer().getCurrentPage())));
					// In app model mode 2 the command is logged instead of queued; its argument is
					// the page number, or the renderer's current page when the cell has no page.
					if (pageList.getAppModel().mode != 2)
						pageList.enqueueCommand(1127, (Object)methodName, (Object)pags);
					else ErrorLogger.log(pags);
				}
				
				// MovePage carries the report name, the direction and a 1-based index. The index
				// comes from the page under the renderer offset when the report is indexed, else
				// from the current sheet plus one.
				if (!xxskip && pageList.isCommentingAllowed() && !OZ.isNullOrEmptyText(ret)) 
				{
					JsonObjectBuilder comment = new JsonObjectBuilder();
					ReportPage page = pageModel.getPage(row, col);
					if (page != null) 
						comment.put("reportname", page.document.getViewer().peekPendingResult().getName());
					else {
						comment.put("reportname", pageList.getCurrentPage().peekPendingResult().getName());
					}
					comment.put("direction", ret);
					if (pageList.getCurrentPage().peekPendingResult().getOptions().isIndexed()) 
					{
						comment.put("index", Integer.valueOf(pageList.getCurrentPage().getRenderer().getPageState(true).getPage(pageList.getCurrentPage().getRenderer().getOffsetX(), pageList.getCurrentPage().getRenderer().getOffsetY()).getPageId() + 1));
					}
					else comment.put("index", Integer.valueOf(pageModel.getCurrentSheet() + 1));
					pageList.sendCommandWithFlag("MovePage", comment.toJson(), true);
				}
			}
			
			return true;
		}
		else return false;
	}
	
	/**
	 * Converts a 1-based number to a cell by summing row lengths, hidden pages included. Row
	 * lengths 3 and 4 with pageno 5 give row 1, column 5-3-1 = 1. A hidden target or a failed
	 * navigation returns null.
	 */
	public ReportPage getPageByPosition(int pageno, boolean treepage, boolean xxpageview, boolean evt) 
	{
		int row = -1;
		int col = 0;
		int acc = 0;
		int count = pageModel.getRowCount();
		for(int i=0; i < count; i++) 
		{
			int rcount = pageModel.getRowLength(i);
			if ((rcount + acc) >= pageno)
			{
				row = i;
				break;
			}
			acc += rcount;
		}
		// A number larger than the total finds no row and fails the check below.
		col = pageno - acc - 1;
		if (row < 0 || !pageModel.isValidPage(row, col))
			return null;
		
		ReportPage page = pageModel.getPage(row,col);
		if (page.isHidden())
			return null;
		if (!this.navigateTo(row, col, false, treepage, true, xxpageview, evt))
			return null;
		return page;
	}
	
	/**
	 * Counts only non-null pages that are not hidden. Rows shown, hidden, shown with pageno 2 give
	 * column 2, and pageno 0 or less matches the first visible page. When nothing matches, col
	 * stays -1.
	 */
	public ReportPage getPageByIndex(int pageno, boolean treepage, boolean xxpageview, boolean evt) 
	{
		int row = 0;
		int col = -1;
		int index = 0;
		int count = pageModel.getRowCount();
		for(int i=0; i < count; i++) 
		{
			ReportPage page = null;
			ObjectList pages = pageModel.getRowPages(i);
			int rcount = pages.size();
			for(int k=0; k < rcount; k++) 
			{
				page = (ReportPage)pages.get(k);
				if (page == null)
					continue;
				if (page.isHidden())
					continue;
				index = index + 1;
				if (index >= pageno)
				{
					col = k;
					break;
				}
			}
			if (col >= 0) 
			{
				row = i;
				break;
			}
		}
		if (!pageModel.isValidPage(row, col))
			return null;
		
		ReportPage page = pageModel.getPage(row,col);
		if (page.isHidden())
			return null;
		if (!this.navigateTo(row, col, false, treepage, true, xxpageview, evt))
			return null;
		return page;
	}

	/** scrolls the view so that (left, top) in view units is its upper-left corner; smooth scrolling is not animated */
	public void scrollTo(double top, double left, boolean smooth) {
		PageView view = getSession();
		if (view != null) {
			view.setViewLocation(new java.awt.Point((int) Math.round(left), (int) Math.round(top)));
			view.syncPage();
		}
	}

	public PageView getSession() {
		return view.getSession();
	}

	public int getAnchorCol() {
		return anchorCol;
	}

	public void setAnchorCol(int anchorCol) {
		this.anchorCol = anchorCol;
	}

	public int getAnchorRow() {
		return anchorRow;
	}

	public void setAnchorRow(int anchorRow) {
		this.anchorRow = anchorRow;
	}

	public void setAnchorCell(int row, int col) {
		setAnchorRow(row);
		setAnchorCol(col);
	}

	/** the row (section) and the column (page in it) of the current page */
	public int getCurrentSection() {
		return pageModel.getPageIndex();
	}

	public int getCurrentPageIndex() {
		return pageModel.getOffsetInPage();
	}

	public PageModel getPages(boolean shown) {
		return getSession().getPageSet(shown);
	}

	/** the page of the 0-based index counting visible pages only (a script's GetPageByIndex), without moving to it */
	public ReportPage getPage(int pageno, boolean treepage) {
		// index++ == pageno compares before incrementing, so pageno 0 gives the first visible
		// page.
		for (int i = 0, index = 0; i < pageModel.getRowCount(); i++) {
			ObjectList pages = pageModel.getRowPages(i);
			for (int k = 0; pages != null && k < pages.size(); k++) {
				ReportPage page = (ReportPage) pages.get(k);
				if (page != null && !page.isHidden() && index++ == pageno)
					return page;
			}
		}
		return null;
	}

	/** goes to the 1-based page number as laid out by the template, skipped pages counted */
	public ReportPage getPageInTemplate(int pageno, boolean treepage) {
		return getPageByPosition(pageno, treepage, false, false);
	}
}
