package oz.client.canvas;

import java.awt.Graphics2D;

import javax.print.PrintService;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrinterResolution;

import app.client.shape.ReportPage;
import oz.client.NumberSeriesList;
import oz.client.Rect;
import oz.client.Spacing;

/**
 * The canvas of a print job: a page renderer that draws onto the graphics of each printer page.
 * It keeps the job's printer, resolution and margin, the offset of the printable area (in device
 * pixels), the print scale and zoom, and the geometry of the page being printed.
 */
public class PrintCanvas extends PageRenderer implements PagedCanvas {

	/** The page being printed. */
	public ReportPage currentPage;

	public ReportPage getPage() {
		return currentPage;
	}

	private final boolean spoolMode;
	private final boolean showDialog;
	private boolean antiAliasing;
	private int colorMode;

	private PrintService service;
	private MediaSizeName mediaSize;
	private int resolution = 72;
	private double margin;

	private double offsetX;
	private double offsetY;
	private float printScale = 1.0f;
	private int zoomPercent = 100;
	private double canvasWidth;
	private double canvasHeight;

	private int pageWidth;
	private int pageHeight;
	private int fitToHeight;
	private int pageColumns;

	private int tableDepth;

	public PrintCanvas(boolean spoolMode, boolean showDialog) {
		super(null, null, true, 0, 0, 0);
		this.spoolMode = spoolMode;
		this.showDialog = showDialog;
	}

	public boolean isSpoolMode() {
		return spoolMode;
	}

	public void setAntiAliasing(boolean antiAliasing) {
		this.antiAliasing = antiAliasing;
		setAntialias(antiAliasing);
	}

	public void setColorMode(int colorMode) {
		this.colorMode = colorMode;
	}

	/**
	 * Takes the printer and paper of the job. The resolution is the printer's default one; the
	 * margin is the left edge of the printable area of the paper, in device pixels.
	 */
	public void setup(PrintService service, MediaSizeName mediaSize, boolean showDialog) {
		this.service = service;
		this.mediaSize = mediaSize;
		this.resolution = 72;
		this.margin = 0;
		if (service == null)
			return;
		Object res = service.getDefaultAttributeValue(PrinterResolution.class);
		if (res instanceof PrinterResolution) {
			int dpi = ((PrinterResolution) res).getCrossFeedResolution(PrinterResolution.DPI);
			if (dpi > 0)
				this.resolution = dpi;
		}
		Object area = service.getDefaultAttributeValue(MediaPrintableArea.class);
		if (area instanceof MediaPrintableArea) {
			this.margin = ((MediaPrintableArea) area).getX(MediaPrintableArea.INCH) * this.resolution;
		}
	}

	public PrintService getService() {
		return service;
	}

	public MediaSizeName getMediaSize() {
		return mediaSize;
	}

	public int getResolution() {
		return resolution;
	}

	public double getMargin() {
		return margin;
	}

	public int getDpiX() {
		return resolution;
	}

	public int getDpiY() {
		return resolution;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(double offsetX) {
		this.offsetX = offsetX;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(double offsetY) {
		this.offsetY = offsetY;
	}

	/** The print scale (not the glyph scale of the base canvas). */
	@Override
	public float getScale() {
		return printScale;
	}

	/** Changes the print scale; the device is scaled by the ratio of the new scale to the old. */
	public void setScale(float scale) {
		if (scale > 0 && printScale > 0 && scale != printScale && getGraphics() != null) {
			double f = (double) scale / printScale;
			getGraphics().scale(f, f);
		}
		this.printScale = scale;
	}

	public int getZoomPercent() {
		return zoomPercent;
	}

	public void setZoomPercent(int zoomPercent) {
		this.zoomPercent = zoomPercent;
	}

	public double getCanvasWidth() {
		return canvasWidth;
	}

	public double getCanvasHeight() {
		return canvasHeight;
	}

	public void setSize(double width, double height) {
		this.canvasWidth = width;
		this.canvasHeight = height;
	}

	/** The size of the page being printed, its fit-to-height setting and its columns. */
	public void setPageGeometry(int pageWidth, int fitToHeight, int pageHeight, int pageColumns) {
		this.pageWidth = pageWidth;
		this.fitToHeight = fitToHeight;
		this.pageHeight = pageHeight;
		this.pageColumns = pageColumns;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	/**
	 * Draws from now on onto the graphics of a printer page: its origin is moved to the printable
	 * area (the offsets, converted from device pixels to points) and the print scale applied.
	 */
	public void setGraphics(Graphics2D g) {
		setDevice(g);
		if (g == null)
			return;
		setAntialias(antiAliasing);
		g.translate(offsetX * 72.0 / resolution, offsetY * 72.0 / resolution);
		if (printScale > 0 && printScale != 1.0f)
			g.scale(printScale, printScale);
	}

	public void beginTable() {
		tableDepth++;
	}

	public void endTable() {
		if (tableDepth > 0)
			tableDepth--;
	}

	/**
	 * Draws a table cell: its background (when alpha is set), its four borders (widths, dash
	 * patterns and colors in the order left, top, right, bottom) and its text, aligned by
	 * hAlign (0 centre, 2 right, else left) and vAlign (0 middle, 2 bottom, else top).
	 */
	public void drawCellBox(Rect draw, Spacing left, Spacing top, Spacing right, Spacing bottom, NumberSeriesList dashLeft,
			NumberSeriesList dashTop, NumberSeriesList dashRight, NumberSeriesList dashBottom, Rect radii, int colorLeft, int colorTop,
			int colorRight, int colorBottom, int background, int alpha, String text, int hAlign, int vAlign) {
		drawCellBoxAt(-1, -1, 1, 1, draw, left, top, right, bottom, dashLeft, dashTop, dashRight, dashBottom, radii, colorLeft, colorTop,
				colorRight, colorBottom, background, alpha, text, hAlign, vAlign, null);
	}

	/**
	 * Same as drawCellBox for the cell at column col and row row spanning colSpan columns and
	 * rowSpan rows; padding (left, top, right, bottom) is kept clear around the text.
	 */
	public void drawCellBoxAt(int col, int row, int colSpan, int rowSpan, Rect draw, Spacing left, Spacing top, Spacing right,
			Spacing bottom, NumberSeriesList dashLeft, NumberSeriesList dashTop, NumberSeriesList dashRight, NumberSeriesList dashBottom,
			Rect radii, int colorLeft, int colorTop, int colorRight, int colorBottom, int background, int alpha, String text, int hAlign,
			int vAlign, Rect padding) {
		double x = draw.left;
		double y = draw.top;
		double w = draw.getWidth();
		double h = draw.getHeight();
		if (alpha != 0)
			fillRect(x, y, w, h, background);
		drawSeriesChart(1, x, y, w, h, left, top, right, bottom, dashLeft, dashTop, dashRight, dashBottom, Double.NaN, Double.NaN,
				Double.NaN, Double.NaN, colorLeft, colorTop, colorRight, colorBottom, null, null, null, null);
		if (text == null || text.length() == 0)
			return;
		double pl = padding == null ? 0 : padding.left;
		double pt = padding == null ? 0 : padding.top;
		double pr = padding == null ? 0 : padding.right;
		double pb = padding == null ? 0 : padding.bottom;
		String[] lines = text.split("\n", -1);
		double lineHeight = getLineHeightValue();
		double textHeight = lineHeight * lines.length;
		double ty = y + pt;
		double room = h - pt - pb - textHeight;
		if (vAlign == 0)
			ty += room / 2;
		else if (vAlign == 2)
			ty += room;
		for (int i = 0; i < lines.length; i++) {
			double lw = measureWidth(lines[i]);
			double tx = x + pl;
			double space = w - pl - pr - lw;
			if (hAlign == 0)
				tx += space / 2;
			else if (hAlign == 2)
				tx += space;
			drawText(tx, ty + i * lineHeight, lines[i]);
		}
	}
}
