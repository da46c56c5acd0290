package oz.viewer.control;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeState;
import app.core.DoublePoint;
import app.core.IntPoint;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.Point2;
import oz.client.Rect;
import oz.client.canvas.PageRenderer;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageItem;
import oz.viewer.layout.PageManager;
import oz.viewer.layout.PageModel;
import oz.viewer.pages.PageCollection;
import oz.viewer.print.PrintController;

/**
 * The on-screen view of one document: the panel (canvas) the pages are painted on, inside the
 * scroll pane the tab gives it, and the mapping between view pixels and page units.
 * Page units become pixels by the document's scroll extent over its content size
 * (DocumentView.getScrollPosition against DocumentView.offset); pages are placed by the
 * renderer's mode: one page, two pages side by side, or (0x10) all pages one under the other.
 */
public class PageView
{
	/** the panel the pages are painted on */
	public PagePanel canvas;
	/** where editors and widgets over the pages are added: the canvas itself */
	public JComponent overlay;
	public ReportController controller;
	public ReportController context;
	public PageAlignment popup;
	public PrintController printController;
	public boolean enabled = true;
	/** set while an export runs over the pages; the view is not painted meanwhile */
	public final java.util.concurrent.atomic.AtomicBoolean exportMode = new java.util.concurrent.atomic.AtomicBoolean(false);

	private DocumentView model;
	private PageCollection container;
	private boolean refreshing;
	private boolean busy;
	private ShapeControl currentInput;
	private final ObjectList printJobs = new ObjectList(DocumentView.class);

	// pages as last laid out: the page and its rectangle in canvas pixels
	private ObjectList placedPages = new ObjectList(ReportPage.class);
	private ObjectList placedRects = new ObjectList(Rectangle.class);

	public PageView()
	{
		this.canvas = new PagePanel(this);
		this.overlay = this.canvas;
		initialize();
	}

	/** A view whose controller is the one the actions belong to. */
	public PageView(oz.viewer.controller.ViewerActions actions)
	{
		this();
		if (actions != null)
		{
			attachContext(actions.viewer);
			setController(actions.viewer);
		}
	}

	public void initialize()
	{
		this.canvas.setLayout(null);
		this.canvas.setBackground(Color.GRAY);
		this.canvas.setFocusable(true);
		this.canvas.setOpaque(true);
	}

	// ---------------------------------------------------------------- model and owners

	public DocumentView getModel()
	{
		return this.model;
	}

	public DocumentView getDocument()
	{
		return this.model;
	}

	public DocumentView documentView()
	{
		return this.model;
	}

	public DocumentView getDocumentView()
	{
		return this.model;
	}

	public DocumentView getView()
	{
		return this.model;
	}

	public DocumentView getReport()
	{
		return this.model;
	}

	/** the settings of the document shown; null before one is set */
	public oz.viewer.settings2.ViewerContext peekPendingResult()
	{
		return this.model == null ? null : this.model.peekPendingResult();
	}

	public oz.viewer.app.SessionDirectories getAppModel()
	{
		return this.controller.getAppModel();
	}

	public void setModel(DocumentView model)
	{
		this.model = model;
		clearBounds();
	}

	public void bindView(DocumentView model)
	{
		setModel(model);
	}

	public void attachContext(ReportController context)
	{
		this.context = context;
	}

	public void setController(ReportController controller)
	{
		this.controller = controller;
	}

	public void setContainer(PageCollection container)
	{
		this.container = container;
	}

	public boolean isAttached()
	{
		return this.model != null && this.canvas.getParent() != null;
	}

	public boolean isShowing()
	{
		return this.canvas.isShowing();
	}

	public boolean isBusy()
	{
		return this.busy;
	}

	/** pages for an attached shape are inserted between these two calls; the view is busy meanwhile and laid out once at the end */
	public void beginInsert(app.client.shape.AttachedTextShape shape)
	{
		this.busy = true;
	}

	public void endInsert(app.client.shape.AttachedTextShape shape)
	{
		this.busy = false;
		repaintAll();
	}

	public void setRefreshing(boolean refreshing)
	{
		this.refreshing = refreshing;
	}

	public void dispose()
	{
		if (this.canvas.getParent() != null)
		{
			this.canvas.getParent().remove(this.canvas);
		}
		this.model = null;
		this.controller = null;
		this.context = null;
		this.container = null;
		clearBounds();
	}

	private PageManager renderer()
	{
		return this.model == null ? null : this.model.getRenderer();
	}

	// ---------------------------------------------------------------- modes

	/** 1 for one page, 2 for two pages side by side */
	public int getViewMode()
	{
		PageManager r = renderer();
		return r == null ? 1 : r.getViewType();
	}

	public int getViewOption()
	{
		PageManager r = renderer();
		return r == null ? 0 : r.getLayoutOption();
	}

	public PageModel getPageSet(boolean shown)
	{
		PageManager r = renderer();
		return r == null ? null : r.getPageState(shown);
	}

	/** takes the renderer's mode over: lays the pages out again and repaints */
	public void applyMode()
	{
		updateLayout();
		requestRepaint();
	}

	// ---------------------------------------------------------------- scrolling

	private JViewport viewport()
	{
		Component parent = this.canvas.getParent();
		return parent instanceof JViewport ? (JViewport) parent : null;
	}

	private JScrollPane scrollPane()
	{
		return (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this.canvas);
	}

	public int getViewWidth()
	{
		JViewport v = viewport();
		return v != null ? v.getExtentSize().width : this.canvas.getWidth();
	}

	public int getViewHeight()
	{
		JViewport v = viewport();
		return v != null ? v.getExtentSize().height : this.canvas.getHeight();
	}

	public int getViewportWidth()
	{
		return getViewWidth();
	}

	public int getViewportHeight()
	{
		return getViewHeight();
	}

	public boolean isVerticalScrollVisible()
	{
		JScrollPane s = scrollPane();
		return s != null && s.getVerticalScrollBar().isVisible();
	}

	public int getVerticalScrollWidth()
	{
		JScrollPane s = scrollPane();
		return s == null ? 0 : s.getVerticalScrollBar().getPreferredSize().width;
	}

	/** "HORIZONTAL_SCROLLBAR" or "VERTICAL_SCROLLBAR" */
	public int getScrollPosition(String which)
	{
		JScrollPane s = scrollPane();
		if (s == null)
		{
			return 0;
		}
		JScrollBar bar = "HORIZONTAL_SCROLLBAR".equalsIgnoreCase(which) ? s.getHorizontalScrollBar() : s.getVerticalScrollBar();
		return bar.getValue();
	}

	/** the view's top left corner in canvas pixels */
	public DoublePoint getScrollOffset()
	{
		DoublePoint p = new DoublePoint();
		Rectangle r = this.canvas.getVisibleRect();
		p.x = r.x;
		p.y = r.y;
		return p;
	}

	public void setViewLocation(Point target)
	{
		JViewport v = viewport();
		if (v == null)
		{
			return;
		}
		Dimension view = v.getViewSize();
		Dimension extent = v.getExtentSize();
		int x = Math.max(0, Math.min(target.x, view.width - extent.width));
		int y = Math.max(0, Math.min(target.y, view.height - extent.height));
		v.setViewPosition(new Point(x, y));
	}

	/**
	 * Scrolls the view for a navigation key (KeyCommandAction): arrows by the scroll bar's unit,
	 * page up and down by the visible height, home and end to the top and bottom.
	 * Other keys leave the view as it is.
	 */
	public void onKeyScroll(int keyCode, int modifiers)
	{
		JViewport v = viewport();
		JScrollPane pane = scrollPane();
		if (v == null || pane == null)
		{
			return;
		}
		Point at = v.getViewPosition();
		Dimension extent = v.getExtentSize();
		int unitY = pane.getVerticalScrollBar().getUnitIncrement();
		int unitX = pane.getHorizontalScrollBar().getUnitIncrement();
		switch (keyCode)
		{
			case java.awt.event.KeyEvent.VK_UP: at.y -= unitY; break;
			case java.awt.event.KeyEvent.VK_DOWN: at.y += unitY; break;
			case java.awt.event.KeyEvent.VK_LEFT: at.x -= unitX; break;
			case java.awt.event.KeyEvent.VK_RIGHT: at.x += unitX; break;
			case java.awt.event.KeyEvent.VK_PAGE_UP: at.y -= extent.height; break;
			case java.awt.event.KeyEvent.VK_PAGE_DOWN: at.y += extent.height; break;
			case java.awt.event.KeyEvent.VK_HOME: at.y = 0; break;
			case java.awt.event.KeyEvent.VK_END: at.y = v.getViewSize().height; break;
			default: return;
		}
		setViewLocation(at);
		syncPage();
		requestRepaint();
	}

	public void setViewPosition(Point2 target)
	{
		setViewLocation(new Point((int) Math.round(target.x), (int) Math.round(target.y)));
	}

	public void scrollToTop()
	{
		setViewLocation(new Point(0, 0));
		syncPage();
	}

	public void updatePosition()
	{
		syncPage();
		requestRepaint();
	}

	public void onWheelScrolled(MouseWheelEvent event)
	{
		JScrollPane s = scrollPane();
		if (s == null)
		{
			return;
		}
		JScrollBar bar = s.getVerticalScrollBar();
		int step = event.getUnitsToScroll() * Math.max(1, bar.getUnitIncrement(event.getWheelRotation()));
		bar.setValue(bar.getValue() + step);
		syncPage();
	}

	public void onScrollAdjusted(AdjustmentEvent event)
	{
		syncPage();
		requestRepaint();
	}

	// ---------------------------------------------------------------- page geometry

	/** pixels per page unit at the current zoom */
	private double pixelsPerUnit()
	{
		if (this.model == null || this.model.offset.width <= 0)
		{
			return 1.0;
		}
		return this.model.getScrollPosition().x / this.model.offset.width;
	}

	public double getScale(ReportPage page)
	{
		double scale = pixelsPerUnit();
		if (page != null && page.getLayout() != null)
		{
			scale *= page.getLayout().getScale();
		}
		return scale;
	}

	private Dimension pixelSize(ReportPage page, boolean withMargins)
	{
		PageItem item = page.getLayout();
		Dimensions size = item.getPosition(withMargins);
		double f = getScale(page);
		return new Dimension((int) Math.round(size.width * f), (int) Math.round(size.height * f));
	}

	/** places the pages the mode shows and sizes the canvas to hold them */
	public void updateLayout()
	{
		ObjectList pages = new ObjectList(ReportPage.class);
		ObjectList rects = new ObjectList(Rectangle.class);
		PageManager r = renderer();
		if (r != null)
		{
			boolean withMargins = r.isInterleaved();
			int gapX = (int) Math.round(this.model.getMarginX());
			int gapY = (int) Math.round(this.model.getMarginY());
			int mode = r.getMode();
			ObjectList shown = new ObjectList(ReportPage.class);
			if ((mode & 0x10) != 0)
			{
				ObjectList all = r.getAllPages();
				for (int i = 0; i < all.size(); i++)
				{
					IntPoint p = (IntPoint) all.get(i);
					ReportPage page = r.getPageAtPosition(p.x, p.y, true);
					if (page != null && !page.isHidden())
					{
						shown.add(page);
					}
				}
			}
			else
			{
				ReportPage page = r.getSelectedPage();
				if (page != null)
				{
					shown.add(page);
					ReportPage neighbor = r.getViewType() == 2 ? r.findNeighborPage(page) : null;
					if (neighbor != null)
					{
						if (r.isEvenPage(page))
						{
							shown.add(neighbor);
						}
						else
						{
							shown.insertAt(0, neighbor);
						}
					}
				}
			}
			boolean pairs = r.getViewType() == 2;
			int y = gapY;
			int width = 0;
			for (int i = 0; i < shown.size(); )
			{
				int x = gapX;
				int rowHeight = 0;
				int perRow = pairs ? 2 : 1;
				for (int k = 0; k < perRow && i < shown.size(); k++, i++)
				{
					ReportPage page = (ReportPage) shown.get(i);
					Dimension d = pixelSize(page, withMargins);
					pages.add(page);
					rects.add(new Rectangle(x, y, d.width, d.height));
					x += d.width + gapX;
					rowHeight = Math.max(rowHeight, d.height);
				}
				width = Math.max(width, x);
				y += rowHeight + gapY;
			}
			this.canvas.setPreferredSize(new Dimension(width, y));
		}
		this.placedPages = pages;
		this.placedRects = rects;
		placePens();
		this.canvas.revalidate();
	}

	// the pen pads over the pages shown, while the comment bar is on
	private final java.util.Map<ReportPage, oz.client.editor.EditController> pens = new java.util.IdentityHashMap<ReportPage, oz.client.editor.EditController>();

	/**
	 * While form mode is on (the comment bar, ReportController.startFormMode) and input (design)
	 * mode is off, every page shown has a pen pad over its rectangle: it takes the mouse for the
	 * comment options' pen, highlighter or eraser and draws the page's pen marks. Otherwise the
	 * pads are taken off, their strokes kept.
	 */
	private void placePens()
	{
		oz.viewer.options.EFormOptions form = this.controller == null ? null : this.controller.getSettings().getFormSettings();
		boolean on = form != null && form.isFormEnabled() && !form.isDesignEnabled();
		for (java.util.Iterator<ReportPage> i = this.pens.keySet().iterator(); i.hasNext(); )
		{
			ReportPage page = i.next();
			if (!on || this.placedPages.indexOf(page) < 0)
			{
				this.pens.get(page).detach();
				i.remove();
			}
		}
		for (int i = 0; on && i < this.placedPages.size(); i++)
		{
			ReportPage page = (ReportPage) this.placedPages.get(i);
			app.core.Bounds area = new app.core.Bounds((Rectangle) this.placedRects.get(i));
			oz.client.editor.EditController pen = this.pens.get(page);
			if (pen == null)
			{
				pen = new oz.client.editor.EditController(page, this, area, 0, true);
				pen.setEditMode(true);
				this.pens.put(page, pen);
			}
			pen.setArea(area);
		}
	}

	public void resetLayout()
	{
		clearBounds();
		updateLayout();
	}

	public void clearBounds()
	{
		this.placedPages = new ObjectList(ReportPage.class);
		this.placedRects = new ObjectList(Rectangle.class);
	}

	/** the rectangle of a page in canvas pixels (the current page for null), or null */
	public Rect getPageRect(ReportPage page)
	{
		if (page == null && renderer() != null)
		{
			page = renderer().getSelectedPage();
		}
		int i = this.placedPages.indexOf(page);
		if (i < 0)
		{
			return null;
		}
		Rectangle r = (Rectangle) this.placedRects.get(i);
		return new Rect(r.x, r.y, r.x + r.width, r.y + r.height);
	}

	/** the visible part of the canvas in pixels */
	public Rect getViewRect()
	{
		Rectangle r = this.canvas.getVisibleRect();
		return new Rect(r.x, r.y, r.x + r.width, r.y + r.height);
	}

	/** size in pixels of the current page */
	public app.core.Point2 getPageSize()
	{
		Rect r = getPageRect(null);
		if (r == null)
		{
			return new app.core.Point2(0, 0);
		}
		return new app.core.Point2((int) (r.right - r.left), (int) (r.bottom - r.top));
	}

	/**
	 * The page under the point (x, y) of the visible area, the nearest one below when the point
	 * is in a gap; into is set to the point in page units inside that page.
	 */
	public ReportPage findPage(int x, int y, Point2 into)
	{
		if (this.placedPages.size() < 1)
		{
			updateLayout();
		}
		Rectangle view = this.canvas.getVisibleRect();
		int px = view.x + x;
		int py = view.y + y;
		for (int i = 0; i < this.placedPages.size(); i++)
		{
			Rectangle r = (Rectangle) this.placedRects.get(i);
			int bottom = r.y + r.height;
			if (i + 1 < this.placedPages.size() && ((Rectangle) this.placedRects.get(i + 1)).y == r.y)
			{
				Rectangle n = (Rectangle) this.placedRects.get(i + 1);
				bottom = Math.max(bottom, n.y + n.height);
				if (px >= n.x)
				{
					i++;
					r = n;
				}
			}
			if (py < bottom || i == this.placedPages.size() - 1)
			{
				ReportPage page = (ReportPage) this.placedPages.get(i);
				if (into != null)
				{
					double f = getScale(page);
					into.x = (px - r.x) / f;
					into.y = (py - r.y) / f;
				}
				return page;
			}
		}
		return null;
	}

	public ReportPage resolveShapeAt(int x, int y, Point2 into)
	{
		return findPage(x, y, into);
	}

	/**
	 * Scrolls so that the point at (offset in page units) of the page stands at (x, y) of the
	 * visible area.
	 */
	public void restorePage(ReportPage page, int x, int y, Point2 offset)
	{
		if (page == null)
		{
			return;
		}
		updateLayout();
		int i = this.placedPages.indexOf(page);
		if (i < 0)
		{
			return;
		}
		Rectangle r = (Rectangle) this.placedRects.get(i);
		double f = getScale(page);
		double ox = offset == null ? 0 : offset.x * f;
		double oy = offset == null ? 0 : offset.y * f;
		setViewLocation(new Point((int) Math.round(r.x + ox - x), (int) Math.round(r.y + oy - y)));
	}

	/** the point of the page, in page units, that stands at (x, y) of the visible area; restorePage goes back to it */
	public Point2 getPagePosition(ReportPage page, int x, int y)
	{
		Point2 at = new Point2();
		int i = this.placedPages.indexOf(page);
		if (i >= 0)
		{
			Rectangle r = (Rectangle) this.placedRects.get(i);
			Rectangle view = this.canvas.getVisibleRect();
			double f = getScale(page);
			at.x = (view.x + x - r.x) / f;
			at.y = (view.y + y - r.y) / f;
		}
		return at;
	}

	public void restorePosition(ReportPage page, int x, int y, Point2 offset)
	{
		restorePage(page, x, y, offset);
	}

	public void alignShape(ReportPage page, int x, int y, Point2 offset)
	{
		restorePage(page, x, y, offset);
	}

	/** makes the page the current one and shows its top */
	public void setPage(ReportPage page)
	{
		PageManager r = renderer();
		if (r == null || page == null)
		{
			return;
		}
		IntPoint p = r.getPosition(page);
		if (p != null)
		{
			r.setCurrent(p.x, p.y);
		}
		restorePage(page, 0, 0, null);
		requestRepaint();
	}

	public DocumentView getPage()
	{
		return this.model;
	}

	/** makes the page at the top of the visible area the renderer's current page */
	public void syncPage()
	{
		PageManager r = renderer();
		if (r == null || (r.getMode() & 0x10) == 0)
		{
			return;
		}
		ReportPage page = findPage(0, 0, null);
		IntPoint p = page == null ? null : r.getPosition(page);
		if (p != null)
		{
			r.setCurrent(p.x, p.y);
		}
	}

	/** running index of the first page in view */
	public int getFirstPage()
	{
		return runningIndex(findPage(0, 0, null));
	}

	/** running index of the last page in view */
	public int getLastPage()
	{
		return runningIndex(findPage(getViewWidth() - 1, getViewHeight() - 1, null));
	}

	private int runningIndex(ReportPage page)
	{
		PageManager r = renderer();
		if (r == null || page == null)
		{
			return -1;
		}
		ObjectList all = r.getAllPages();
		for (int i = 0; i < all.size(); i++)
		{
			IntPoint p = (IntPoint) all.get(i);
			if (r.getPageAtPosition(p.x, p.y, false) == page)
			{
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- shapes in view

	private Rectangle shapeRect(ReportPage page, ShapeComponent shape)
	{
		int i = this.placedPages.indexOf(page);
		if (i < 0)
		{
			setPage(page);
			i = this.placedPages.indexOf(page);
			if (i < 0)
			{
				return null;
			}
		}
		Rectangle r = (Rectangle) this.placedRects.get(i);
		double f = getScale(page);
		return new Rectangle((int) (r.x + shape.getLeft() * f), (int) (r.y + shape.getTop() * f),
				(int) Math.ceil(shape.getWidth() * f), (int) Math.ceil(shape.getHeight() * f));
	}

	/** scrolls the shape into view; centered puts it in the middle of the view */
	public void scrollToShape(ReportPage page, ShapeComponent shape, boolean centered)
	{
		Rectangle r = shapeRect(page, shape);
		if (r == null)
		{
			return;
		}
		if (centered)
		{
			setViewLocation(new Point(r.x + r.width / 2 - getViewWidth() / 2, r.y + r.height / 2 - getViewHeight() / 2));
		}
		else
		{
			this.canvas.scrollRectToVisible(r);
		}
		syncPage();
		requestRepaint();
	}

	public void focusShape(ReportPage page, ShapeComponent shape, boolean centered, boolean focus)
	{
		scrollToShape(page, shape, centered);
		if (focus && shape instanceof ShapeControl)
		{
			this.currentInput = (ShapeControl) shape;
		}
	}

	public void ensureVisible(ReportPage page, ShapeControl control, boolean centered)
	{
		scrollToShape(page, control, centered);
	}

	/** scrolls the area (page units) of the page into view; centered puts it in the middle, focus is left as it is */
	public void ensureVisible(ReportPage page, Rect area, boolean centered, boolean focus)
	{
		if (area == null)
			return;
		if (centered)
		{
			scrollToCenter(page, (area.left + area.right) / 2, (area.top + area.bottom) / 2, 0, 0);
			return;
		}
		Rect r = getPageRect(page);
		if (r == null)
			return;
		double f = getScale(page);
		this.canvas.scrollRectToVisible(new Rectangle((int) (r.left + area.left * f), (int) (r.top + area.top * f),
				(int) Math.ceil(area.getWidth() * f), (int) Math.ceil(area.getHeight() * f)));
		syncPage();
	}

	/** a shape a script added to a page: the page is drawn anew */
	public void addShape(ShapeComponent shape, int flags)
	{
		onShapeChanged(shape, flags);
	}

	/**
	 * A left drag on the canvas from (x0, y0) to (x1, y1), in canvas pixels, while a memo tool is
	 * chosen (ViewerActions.getMemoTool): the page under the start gets the tool's memo shape over
	 * the dragged area, made as the script's Page.AddNewMemoComponent makes it.
	 */
	public void addMemo(int x0, int y0, int x1, int y1)
	{
		int tool = this.controller == null ? 0 : this.controller.getContext().getMemoTool();
		String type = tool == 80 ? "Memo" : tool == 83 ? "Rectangle" : tool == 84 ? "Circle" : tool == 85 ? "Line" : tool == 86 ? "Arrow" : tool == 90 ? "CheckMark" : null;
		Rectangle view = this.canvas.getVisibleRect();
		Point2 from = new Point2();
		ReportPage page = type == null ? null : findPage(x0 - view.x, y0 - view.y, from);
		if (page == null)
		{
			return;
		}
		Point2 to = getPagePosition(page, x1 - view.x, y1 - view.y);
		app.client.shape.ShapeDocument d = page.document;
		new oz.client.shape.cmd.OZCPageCmd(page).addMemoComponent(type, type, d.fromPoints(Math.min(from.x, to.x)), d.fromPoints(Math.min(from.y, to.y)),
				d.fromPoints(Math.abs(to.x - from.x)), d.fromPoints(Math.abs(to.y - from.y)));
	}

	/** gives the input focus to a control (item is the item of a group, notify unused here) */
	public void setFocus(ShapeControl control, int item, boolean notify)
	{
		focusShape(control.page, control, false, true);
	}

	public void killFocus(ShapeControl control, int item, boolean notify)
	{
		if (this.currentInput == control)
			clearSelection();
	}

	/** the input a field hands on to, forward by its next-form id, else by its previous-form id; null when none */
	public ShapeControl findInput(ShapeControl from, boolean forward, int screen, boolean wrap)
	{
		if (from == null || from.document == null)
			return null;
		ShapeComponent c = from.document.findElement(forward ? from.getNextFormId() : from.getPrevFormId(), true);
		return c instanceof ShapeControl ? (ShapeControl) c : null;
	}

	/** right button: pressing drops the input selection, releasing opens the viewer's popup menu at the point */
	public void rightPressed(int modifiers, IntPoint at)
	{
		clearSelection();
	}

	public void rightReleased(int modifiers, IntPoint at)
	{
		if (this.controller != null && at != null)
			new oz.viewer.form.ViewerPopupMenu(this.controller).showAt(at.x, at.y, this.canvas);
	}

	/** scrolls so that the point (x, y) in page units of the page is in the middle of the view */
	public void scrollToCenter(ReportPage page, double x, double y, int dx, int dy)
	{
		updateLayout();
		int i = this.placedPages.indexOf(page);
		if (i < 0)
		{
			setPage(page);
			i = this.placedPages.indexOf(page);
			if (i < 0)
			{
				return;
			}
		}
		Rectangle r = (Rectangle) this.placedRects.get(i);
		double f = getScale(page);
		setViewLocation(new Point((int) (r.x + x * f) - getViewWidth() / 2 + dx, (int) (r.y + y * f) - getViewHeight() / 2 + dy));
		syncPage();
	}

	public void scrollToSelection()
	{
		if (this.currentInput != null && this.currentInput.page != null)
		{
			scrollToShape(this.currentInput.page, this.currentInput, false);
		}
	}

	public ShapeControl getCurrentInput()
	{
		return this.currentInput;
	}

	public void clearSelection()
	{
		this.currentInput = null;
		requestRepaint();
	}

	public void updateSelection()
	{
		requestRepaint();
	}

	/**
	 * Moves the keyboard focus from a component on the canvas to the next (back: previous) one;
	 * wrap goes round at the ends. False when there is nowhere to go.
	 */
	public boolean moveFocus(boolean back, JComponent from, boolean wrap)
	{
		int n = this.canvas.getComponentCount();
		int at = -1;
		for (int i = 0; i < n; i++)
		{
			if (this.canvas.getComponent(i) == from)
			{
				at = i;
				break;
			}
		}
		if (at < 0)
		{
			return false;
		}
		for (int step = 1; step < n; step++)
		{
			int i = back ? at - step : at + step;
			if (i < 0 || i >= n)
			{
				if (!wrap)
				{
					return false;
				}
				i = (i + n) % n;
			}
			Component c = this.canvas.getComponent(i);
			if (c.isVisible() && c.isEnabled() && c.isFocusable())
			{
				c.requestFocusInWindow();
				return true;
			}
		}
		return false;
	}

	public void restoreCursor()
	{
		this.canvas.setCursor(Cursor.getDefaultCursor());
	}

	// ---------------------------------------------------------------- zoom

	/** applies the current zoom again, so fit modes follow the view size */
	public void resetZoom()
	{
		if (this.model != null && this.model.getRenderer() != null)
		{
			this.model.applyZoom(this.model.getZoom(), true);
			updateLayout();
		}
	}

	/** the current zoom applied again, keeping the page in place (after a page move or a toolbar refresh) */
	public void zoomIn()
	{
		if (this.model != null)
		{
			Point2 at = new Point2();
			ReportPage page = findPage(0, 0, at);
			this.model.applyZoom(this.model.getZoom(), true);
			restorePage(page, 0, 0, at);
			requestRepaint();
		}
	}

	// ---------------------------------------------------------------- painting

	public void requestRepaint()
	{
		this.canvas.repaint();
	}

	public void repaintAll()
	{
		updateLayout();
		this.canvas.repaint();
	}

	public void repaintWhen(boolean condition)
	{
		if (condition)
		{
			repaintAll();
		}
	}

	public void redraw()
	{
		repaintAll();
	}

	public void invalidate()
	{
		clearBounds();
		this.canvas.revalidate();
		this.canvas.repaint();
	}

	public void refresh()
	{
		refresh(true);
	}

	/** lays out again when asked and repaints */
	public void refresh(boolean relayout)
	{
		if (relayout)
		{
			updateLayout();
		}
		this.canvas.repaint();
	}

	/** Repaints after a change on the page; relayout lays the view out again first. */
	public void refreshPage(ReportPage page, boolean relayout)
	{
		refresh(relayout);
	}

	/** Repaints after the value or state of a shape changed (flags tell what changed). */
	public void onShapeChanged(ShapeComponent shape, int flags)
	{
		refreshPage(shape.page, false);
	}

	public void repaint(ShapeControl control, int flags)
	{
		onShapeChanged(control, flags);
	}

	public void refreshNodes()
	{
		repaintAll();
	}

	public void flush()
	{
		PageManager r = renderer();
		if (r != null)
		{
			r.flush();
		}
		repaintAll();
	}

	/** a print job queued on this view; it stays on the view's print state while it runs */
	public void addPrintJob(PrintController job)
	{
		if (this.printController == null)
		{
			this.printController = job;
		}
	}

	/** on or off as a whole: an off view takes no input */
	public void setState(boolean on)
	{
		this.enabled = on;
		requestRepaint();
	}

	/** zoom in percent */
	public void setScale(int percent)
	{
		if (this.model != null && percent > 0)
		{
			this.model.applyZoom(percent, true);
		}
	}

	/** the cached pages of the report are dropped */
	public void release()
	{
		PageManager r = renderer();
		if (r != null)
		{
			r.flush();
		}
	}

	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	/** mouse position over the visible area, 0 when the mouse is elsewhere */
	public int getPointerX()
	{
		Point p = this.canvas.getMousePosition();
		return p == null ? 0 : p.x - this.canvas.getVisibleRect().x;
	}

	public int getPointerY()
	{
		Point p = this.canvas.getMousePosition();
		return p == null ? 0 : p.y - this.canvas.getVisibleRect().y;
	}

	/** the edit in progress on the input is committed and the input left */
	public void commitInput(ShapeControl input)
	{
		if (input != null)
		{
			input.commitEdit(0);
			input.endEdit(0);
		}
	}

	public void addPrintJob(DocumentView document)
	{
		this.printJobs.add(document);
	}

	/**
	 * Paints the pages in view: the paper, then the page's items through a page renderer scaled
	 * to the view.
	 */
	public void paintPage(Graphics2D g)
	{
		// refreshing is the soft/full refresh mode applyZoom sets before a refresh, not a stop on painting
		if (this.model == null || this.exportMode.get())
		{
			return;
		}
		this.busy = true;
		try
		{
			if (this.placedPages.size() < 1)
			{
				updateLayout();
			}
			Rectangle clip = g.getClipBounds();
			ShapeState report = this.model.getRenderer() == null ? null : this.model.getRenderer().getReport();
			for (int i = 0; i < this.placedPages.size(); i++)
			{
				Rectangle r = (Rectangle) this.placedRects.get(i);
				if (clip != null && !clip.intersects(r))
				{
					continue;
				}
				ReportPage page = (ReportPage) this.placedPages.get(i);
				g.setColor(Color.WHITE);
				g.fillRect(r.x, r.y, r.width, r.height);
				g.setColor(Color.DARK_GRAY);
				g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
				if (report == null)
				{
					continue;
				}
				AffineTransform saved = g.getTransform();
				java.awt.Shape savedClip = g.getClip();
				try
				{
					g.clipRect(r.x, r.y, r.width, r.height);
					g.translate(r.x, r.y);
					double f = getScale(page);
					g.scale(f, f);
					PageRenderer renderer = new PageRenderer(g, report.properties, false, report.getLayoutMode(), report.styleMask, report.getRowHeight());
					page.paint(renderer);
				}
				finally
				{
					g.setTransform(saved);
					g.setClip(savedClip);
				}
			}
		}
		finally
		{
			this.busy = false;
		}
	}

	/**
	 * Handles a value change sent by a form widget. A change with a target (a button click)
	 * opens the target's URL when it has one; a labelled change selects the radio button of
	 * group label and index start (end 1 selects, 0 clears) and clears the rest of its group.
	 */
	public void dispatch(oz.client.shape.widgets.ValueChange change, int tabIndex)
	{
		if (change == null)
			return;
		if (change.target != null)
		{
			if (!app.core.OZ.isNullOrEmptyText(change.text) && this.controller != null)
				this.controller.openHyperlink(change.text, "_self");
		}
		else if (change.owner != null)
		{
			ObjectList nodes = change.owner.getAllNodes();
			for (int i = 0; i < nodes.size(); i++)
			{
				Object o = nodes.get(i);
				if (o instanceof app.client.shape.RadioButton && ((app.client.shape.RadioButton) o).matches(change.label, change.start))
				{
					app.client.shape.RadioButton r = (app.client.shape.RadioButton) o;
					r.setSelectedNotify(change.end != 0, tabIndex);
					ObjectList group = change.end != 0 ? r.getSiblings() : null;
					for (int k = 0; group != null && k < group.size(); k++)
						if (group.get(k) != r)
							((app.client.shape.RadioButton) group.get(k)).setSelectedNotify(false, tabIndex);
				}
			}
		}
		requestRepaint();
	}

	/** The control a field hands on to: the input named by its next-form id, or null. */
	public ShapeComponent findNextComponent(int tabIndex, ShapeControl from)
	{
		return from == null || from.document == null ? null : from.document.findElement(from.getNextFormId());
	}

	/** Ends input in a field and moves the focus on to the next (forward) or previous control. */
	public boolean submitForm(ShapeControl field, boolean forward, boolean wrap)
	{
		Component owner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return owner instanceof JComponent && moveFocus(!forward, (JComponent) owner, wrap);
	}

	/** Sends a mouse event of the given AWT id at view point (x, y) to the canvas, as if the user made it. */
	public void dispatchMouse(ShapeComponent shape, int x, int y, int eventType)
	{
		if (this.canvas != null)
			this.canvas.dispatchEvent(new java.awt.event.MouseEvent(this.canvas, eventType, System.currentTimeMillis(), 0, x, y, 1, false));
	}
}
