/*
 * Prints a set of report pages together onto each sheet requested by Java's printing system. The
 * caller sizes the array with count and fills it through setPage. Before printing it sets the
 * driver with setPainter and, optionally, a static hook with setPrintHook. When print draws, each
 * page gets a new PageGrid that moves the shared canvas to that page's cell. The page then goes to
 * the driver's preparePage and draws, and the hook receives the graphics and cell position.
 */
package oz.viewer.print;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.lang.reflect.Method;

import javax.print.PrintService;

import app.core.ObjectList;
import app.core.Point2;
import oz.client.canvas.PrintCanvas;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.PrintOptions;

public class PagePrinter implements Printable {
	private ReportPrinter[] pages = null;
	private PrintCanvas canvas;
	private ReportController document;
	private PrintOptions options;
	public PagePrinter(ReportController document,int count, PrintOptions o, Point2 pageSize,PrintCanvas canvas){
		this.document = document;
		pages = new ReportPrinter[count];
		this.options = o;
		this.pageSize = pageSize;
		this.canvas = canvas;
	}
	public void setPage(int index, ReportPrinter printer){
		pages[index] = printer;
	}
	private Method printHook = null;
	private ObjectList printJob;
	private boolean reverseOrder;
	private PrintService service;
	private Point2 pageSize;
	/**
	 * Also replaces the page size given to the constructor.
	 */
	public void setPrintHook(Method hook, ObjectList printJob,Point2 pageSize, boolean reverseOrder, PrintService service) {
		this.printHook = hook;
		this.printJob = printJob;
		this.reverseOrder = reverseOrder;
		this.service = service;
		this.pageSize = pageSize;
	}
	/**
	 * Starts at -1 so the first call for index 0 counts as a new index.
	 */
	int lastPage = -1;

	@Override
	public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException {
		if (document.getCurrentPage().cancelled) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2d = (Graphics2D) graphics;
		canvas.setGraphics(g2d);
		// The first call for a new index resets the hooks of every page and draws nothing; a
		// repeated call for the same index draws all pages.
		boolean firstCall = pageIndex != lastPage;
		lastPage = pageIndex;
		for (int i = 0; i < pages.length; i++) {
			// the first call for a page index only prepares the pages
			if (firstCall) {
				pages[i].getHooks().reset();
				continue;
			}
			// Each grid takes its area and orientation (visible as 1, otherwise 2) from the page's
			// own layout, and sides, zoom and cell order from the shared print options.
			PrintSettings ps = new PrintSettings();
			ps.setPageSize(pageSize);
			ps.setPaperArea(pages[i].getShape().getLayout().getScaledRect());
			ps.setOrientation(pages[i].getShape().getLayout().isVisible() ? 1 : 2);
			ViewOptions opts = new ViewOptions();
			opts.setPaper(ps);
			opts.setSides(options.getPageOrient());
			opts.setZoom(options.getPagesInOne());
			opts.setLandscape(options.getPageOrder());
			PageGrid grid = new PageGrid(opts, canvas);
			grid.moveToCell(i);
			pages[i].setCanvas(canvas);
			// painter must be set through setPainter by now, or this line throws
			// NullPointerException.
			painter.preparePage(pages[i], graphics);
			// The layout scale multiplies the canvas scale only for this draw and is then undone,
			// so the next page starts from the unscaled value.
			if (pages[i].getShape().getLayout().getScale() != 1) {
				float scaleBack = canvas.getScale();
				canvas.setScale((float) (scaleBack * pages[i].getShape().getLayout().getScale()));
				pages[i].drawPage();
				canvas.setScale(scaleBack);
			} else {
				pages[i].drawPage();
			}
			if (printHook != null) {
				// This local options shadows the field for the rest of the block.
				Object options = pages[i].options.context2;
				try {
					// The hook is called as a static method with a null receiver, and the
					// last-page flag reads printJob, so it must be set with the hook. Any failure
					// is rethrown as PrinterException carrying only the message.
					printHook.invoke(null, new Object[] { options, canvas.getGraphics(), service, grid.cellIndex, i, grid.getCell(i).x, grid.getCell(i).y, canvas.getZoomPercent(), reverseOrder, (i == printJob.size() - 1), null });
				} catch (Exception e) {
					throw new PrinterException(e.getMessage());
				}
			}
		}
		return Printable.PAGE_EXISTS;
	}
	private PrinterJobDriver painter;
	public void setPainter(PrinterJobDriver painter) {
		this.painter = painter;
	}
}
