package oz.viewer.controller;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import oz.viewer.console.PageToolbar;
import oz.viewer.console.PenToolbar;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.viewer.form.ActionHandler;
import oz.viewer.pages.PageCollection;

/**
 * The viewer's actions as the toolbars, menus, keys and viewer commands (CommandHandler) call
 * them, carried out on the controller and its current document. commandHandler is the listener
 * the toolbar and menu items report to.
 * The command each action serves (CommandHandler.execute) gives its meaning: moveNextPage is
 * "next", zoomOutAction "prev", switchReportForward "home", switchReport "end", fitPageAction
 * "zoomout", actualSizeAction "zoomin", fitWidthAction "resetzoom", enableUnderline/Italic/Bold/
 * Strike "vhome"/"vprev"/"vnext"/"vend", disableUnderline/Italic/Bold/Strike
 * "hhome"/"hprev"/"hnext"/"hend", setViewMode100..104 the zoom modes "viewnormal",
 * "viewfittoframe", "viewfittowidth", "viewfittocontents", "viewprintsize".
 */
public class ViewerActions
{
	public ReportController viewer;
	public ActionHandler commandHandler;

	public ViewerActions(ReportController viewer)
	{
		this.viewer = viewer;
		this.commandHandler = new ActionHandler(this);
	}

	/** the page toolbar */
	public PageToolbar getToolPanel()
	{
		return this.viewer.getToolbar();
	}

	/** the pen (drawing) toolbar */
	public PenToolbar getDrawPanel()
	{
		return this.viewer.getScroller();
	}

	private DocumentView current()
	{
		return this.viewer.getCurrentPage();
	}

	// ---------------------------------------------------------------- pages and reports

	/** "next" */
	public void moveNextPage()
	{
		this.viewer.navigateByCode(1);
	}

	/** "prev" */
	public void zoomOutAction()
	{
		this.viewer.navigateByCode(0);
	}

	/** "home", "home_all": the first page; with all, of the first report */
	public void switchReportForward(boolean all)
	{
		if (all)
		{
			this.viewer.navigateReport("home_report");
		}
		this.viewer.navigateByCode(2);
	}

	/** "end", "end_all": the last page; with all, of the last report */
	public void switchReport(boolean all)
	{
		if (all)
		{
			this.viewer.navigateReport("end_report");
		}
		this.viewer.navigateByCode(3);
	}

	/** "movepage=n": shows page n, given as text */
	public void goToPage(String page, boolean ignoreCommand)
	{
		int n;
		try
		{
			n = Integer.parseInt(page.trim());
		}
		catch (NumberFormatException e)
		{
			return;
		}
		this.viewer.setPage(n);
	}

	/** "refresh" */
	public void refreshView()
	{
		this.viewer.refreshCurrent(false);
	}

	/** "close" */
	public void closeDocument()
	{
		DocumentView page = current();
		if (page != null)
		{
			this.viewer.closePage(page);
		}
	}

	public void closeAllAction()
	{
		this.viewer.closeAllPages();
	}

	// ---------------------------------------------------------------- zoom

	/** "zoomout": one zoom step down, keeping the page in place */
	public void fitPageAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			page.mapPageMode(page.getZoomDown());
		}
	}

	/** "zoomin": one zoom step up, keeping the page in place */
	public void actualSizeAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			page.mapPageMode(page.getZoomUp());
		}
	}

	/** "resetzoom" */
	public void fitWidthAction()
	{
		DocumentView page = current();
		if (page != null)
		{
			page.resetZoom();
		}
	}

	private void applyZoomMode(int mode, boolean all)
	{
		if (!all)
		{
			DocumentView page = current();
			if (page != null)
			{
				page.applyZoomAtPercent(page.getZoom(), true, mode);
			}
			return;
		}
		PageCollection pages = this.viewer.getPages();
		for (int i = 0; i < pages.size(); i++)
		{
			DocumentView page = pages.get(i).getModel();
			if (page != null)
			{
				page.applyZoomAtPercent(page.getZoom(), true, mode);
			}
		}
	}

	/** "viewnormal" */
	public void setViewMode100(boolean all)
	{
		applyZoomMode(100, all);
	}

	/** "viewfittoframe" */
	public void setViewMode101(boolean all)
	{
		applyZoomMode(101, all);
	}

	/** "viewfittowidth" */
	public void setViewMode102(boolean all)
	{
		applyZoomMode(102, all);
	}

	/** "viewfittocontents" */
	public void setViewMode103(boolean all)
	{
		applyZoomMode(103, all);
	}

	/** "viewprintsize" */
	public void setViewMode104(boolean all)
	{
		applyZoomMode(104, all);
	}

	// ---------------------------------------------------------------- scrolling the view

	private static final int HOME = 0;
	private static final int PREV = 1;
	private static final int NEXT = 2;
	private static final int END = 3;

	/** scrolls the current view one block (a visible width or height) or to an end */
	private void scroll(boolean vertical, int how)
	{
		DocumentView page = current();
		PageView view = page == null ? null : page.getSession();
		if (view == null)
		{
			return;
		}
		JScrollPane pane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, view.canvas);
		if (pane == null)
		{
			return;
		}
		JScrollBar bar = vertical ? pane.getVerticalScrollBar() : pane.getHorizontalScrollBar();
		Rectangle visible = view.canvas.getVisibleRect();
		int block = vertical ? visible.height : visible.width;
		int value = bar.getValue();
		switch (how)
		{
			case HOME:
				value = bar.getMinimum();
				break;
			case PREV:
				value -= block;
				break;
			case NEXT:
				value += block;
				break;
			default:
				value = bar.getMaximum() - bar.getVisibleAmount();
				break;
		}
		Point at = new Point(vertical ? visible.x : value, vertical ? value : visible.y);
		view.setViewLocation(at);
		view.syncPage();
		view.requestRepaint();
	}

	/** "vhome" */
	public void enableUnderline()
	{
		scroll(true, HOME);
	}

	/** "vprev" */
	public void enableItalic()
	{
		scroll(true, PREV);
	}

	/** "vnext" */
	public void enableBold()
	{
		scroll(true, NEXT);
	}

	/** "vend" */
	public void enableStrike()
	{
		scroll(true, END);
	}

	/** "hhome" */
	public void disableUnderline()
	{
		scroll(false, HOME);
	}

	/** "hprev" */
	public void disableItalic()
	{
		scroll(false, PREV);
	}

	/** "hnext" */
	public void disableBold()
	{
		scroll(false, NEXT);
	}

	/** "hend" */
	public void disableStrike()
	{
		scroll(false, END);
	}
}
