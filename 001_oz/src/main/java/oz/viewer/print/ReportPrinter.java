/*
 * Draws report pages for Java's printing system. print maps each requested page index to a sheet,
 * updates progress the first time a sheet index appears, and draws when a later request maps to
 * the same sheet. Drawing first restores the canvas state saved by saveState. It then renders
 * either the page found through a page manager at the stored position or the single shape, and
 * adds an optional watermark box and credit line. The driver from setDrawer brackets each drawn
 * page with beginPage and endPage, and the controller from setHooks receives progress updates.
 * These, the canvas and the context must all be set before print runs.
 */
package oz.viewer.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.reflect.Field;

import javax.print.CancelablePrintJob;
import javax.print.PrintException;

import app.core.BarcodeException;
import app.core.Disposable;
import app.core.IntPoint;
import app.core.OZ;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PrintCanvas;
import app.client.shape.ReportPage;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageManager;

public class ReportPrinter implements Printable, Disposable {
	/**
	 * The page range is kept as an IntPoint, with start in x and end in y. The watermark flag is
	 * read once from the app helper here, and the done flag starts false.
	 */
	public ReportPrinter(final PageManager pageManager, final ReportPage shape, final int startPage, final int endPage, final ReportController view,
	                     final String name, final DocumentView options) {
		super();
		owner = pageManager;
		pages.x = startPage;
		pages.y = endPage;
		this.shape = shape;
		viewer = view;
		showWatermark = viewer.getAppHelper().isWatermarkEnabled();
		sourceName = name;
		this.options = options;
		aborting = false;
	}

	public void dispose() {
	}

	public void setCanvas(final PrintCanvas canvas) {
		this.canvas = canvas;
	}

	public void setContext(final Rect context) {
		this.context = context;
	}

	public void setHooks(final PrintController hooks) {
		this.hooks = hooks;
	}

	public PrintController getHooks() {
		return hooks;
	}

	/**
	 * Snapshots the canvas offset, scale and size so that restoreState can reset them before each
	 * drawn page; both methods do nothing without a canvas.
	 */
	public void saveState() {
		if (canvas == null) {
			return;
		}
		savedX = canvas.getOffsetX();
		savedY = canvas.getOffsetY();
		savedScale = canvas.getScale();
		savedWidth = canvas.getCanvasWidth();
		savedHeight = canvas.getCanvasHeight();
	}

	public void restoreState() {
		if (canvas == null) {
			return;
		}
		// restore graphics state
		canvas.setOffsetX(savedX);
		canvas.setOffsetY(savedY);
		canvas.setScale(savedScale);
		canvas.setSize(savedWidth, savedHeight);
	}

	/**
	 * Needs the canvas and context set beforehand. In shape mode the shape is cleared after
	 * drawing, so later getShape and getPage calls return null.
	 */
	public void drawPage() {
		if (owner != null) {
			final ReportPage page = owner.getPageAtPosition(pages.x, pages.y, false);
			canvas.currentPage = page;
			canvas.setPageGeometry((int) page.getWidth(), page.getFitToHeight(), (int) page.getHeight(),
			                       page.getPageColumns());
			page.drawItems(page.document.getPageCountRaw(), canvas, page, 0, context);
			drawFooter(canvas);
			drawCredit(canvas);
			Object pageHolder = null;
		} else {
			canvas.currentPage = shape;
			canvas.setPageGeometry((int) shape.getWidth(),
			                       shape.getFitToHeight(),
			                       (int) shape.getHeight(),
			                       shape.getPageColumns());
			shape.drawItems(shape.document.getPageCountRaw(), canvas, shape, 0, context);
			drawFooter(canvas);
			drawCredit(canvas);
			shape = null;			
		}
	}

	public int getStartPage() {
		return pages.x;
	}

	public int getEndPage() {
		return pages.y;
	}

	public String getSourceName() {
		return sourceName;
	}

	public ReportPage getShape() {
		return shape;
	}

	/** The page this printer draws: looked up by the stored position with a page manager, else the single shape. */
	public ReportPage getPage() {
		if (owner != null) {
			return owner.getPageAtPosition(pages.x, pages.y, false);
		}
		return shape;
	}

	public void setDone(boolean value) {
		aborting = value;
	}

	public boolean isDone() {
		return aborting;
	}

	private double savedX;
	private double savedY;
	private float savedScale;
	private double savedWidth;
	private double savedHeight;

	public boolean showWatermark;
	public PageManager owner;

	private Rect context;
	private IntPoint pages = new IntPoint();
	private boolean aborting;
	private PrintCanvas canvas;
	private ReportPage shape;
	private PrintController hooks;
	public DocumentView options;

	private ReportController viewer;
	private String sourceName;

	private void drawFooter(final BaseCanvas target) {
		if (!showWatermark) {
			return;
		}
		final Dimensions size = getDocumentInfo();
		final int color = 0;
		final int wh = -1;
		// The box sits 200 units left of the right edge and 45 above the bottom, 170 by 25. On a
		// 600 by 800 page it starts at (400, 755), and the second text line falls 10 units lower.
		target.drawBorder(size.width - 200.0, size.height - 45.0, 170.0, 25.0, color);
		// Colour and font are swapped in here and put back at the end, so later drawing on the
		// canvas keeps its earlier settings.
		final int oldColor = target.setColor(wh);
		final FontSpec font = new FontSpec("Arial", 0, 10);
		if (font == null) {
			return;
		}
		final FontSpec oldFont = target.setFont(font);
		target.drawText(size.width - 200.0, size.height - 45.0, viewer.getAppHelper().getWatermarkText());
		target.drawText(size.width - 200.0, size.height - 35.0, "http://www.vendor.example");
		target.setColor(oldColor);
		target.setFont(oldFont);
		font.dispose();
	}

	private void drawCredit(final BaseCanvas target) {
		if (!viewer.getAppHelper().isCreditEnabled()) {
			return;
		}
		// The credit text is placed 160 units from the right edge and 40 from the bottom of the
		// drawn page's size.
		final Dimensions size = getDocumentInfo();
		final int color = -2894893;
		final FontSpec font = new FontSpec("Arial", 0, 12);
		if (font == null) {
			return;
		}
		final FontSpec oldFont = target.setFont(font);
		final int oldColor = target.setColor(color);
		target.drawText(size.width - 160.0, size.height - 40.0, "Printed by OZ Designer");
		target.setColor(oldColor);
		target.setFont(oldFont);
		font.dispose();
	}

	/**
	 * The size of the page drawn (getPage): with a page manager the page at the stored position,
	 * else the single shape, which drawPage clears only after the footer and credit.
	 */
	private Dimensions getDocumentInfo() {
		return getPage().getLayout().getSize();
	}
	
	
	/**
	 * Starts at -1 so that the first page request always counts as a new sheet.
	 */
	private int lastPage = -1;
	private PrinterJobDriver drawer;
	
	public int print(final Graphics graphics, final PageFormat pageFormat, final int displayPage) {
		// a pending cancel ends the job at the next page request
		if (viewer.getCurrentPage().cancelled == true) {
			viewer.getCurrentPage().cancelled = false;
			// The flag is cleared first so that the next job is not cancelled as well. 1 is
			// Printable.NO_SUCH_PAGE, which ends the job.
			return 1;
		}
		// Page indices are grouped by pages per sheet: with 2 per sheet, indices 4 and 5 both give
		// sheet 2.
		final int iNewPage = displayPage / options.peekPendingResult().getPrintOptions().getPagesPerSheet();
		// The first request for a sheet only records it and advances progress, then returns 0
		// (PAGE_EXISTS) without drawing. The page is drawn on a later request that maps to the
		// same sheet, which Printable allows.
		if (iNewPage != lastPage) {
			lastPage = iNewPage;
			hooks.updateProgress();
		} else {
			if (!OZ.isNullOrEmptyText(options.peekPendingResult().getPrintOptions().getPrinterName())) {
				final String printerName = options.peekPendingResult().getPrintOptions().getPrinterName();
				if (viewer.loadFallbackClass(printerName) != null) {
					// hand the current page index to the printer-specific page object
					final Object page = viewer.getCurrentPage().payload;
					if (!(page == null)) {
						Class Pagemon = page.getClass();
						try {
							// getDeclaredField finds only fields declared on the payload's own
							// class. Any reflection error is ignored and printing goes on.
							Field pageNumber = Pagemon.getDeclaredField("m_nPageIndex");
							pageNumber.setAccessible(true);
							pageNumber.set(page, iNewPage);
						} catch(Exception e) {
						}
					}
				}
			}
			canvas.setGraphics(((Graphics2D)(graphics)));
			drawer.beginPage(this, graphics);
			restoreState();
			try {
				drawPage();
			} catch(final BarcodeException e) {
				final CancelablePrintJob job = ((CancelablePrintJob)(drawer.getPrintJob()));
				if ((options.peekPendingResult().getPrintOptions().isPrintAll()) && (options.getImageErrorShown())) {
					try {
						job.cancel();
					} catch(PrintException e1) {
					}
					return(1);
				} 
			}
			drawer.endPage(this, graphics);
		}
		return 0;
	}

	public void setDrawer(final PrinterJobDriver drawer) {
		this.drawer = drawer;
	}
}
