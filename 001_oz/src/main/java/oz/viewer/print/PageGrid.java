/*
 * Places several report pages on one printed sheet as a grid of equally sized cells. The
 * constructor runs layoutGrid once. It reads the canvas margins and picks a grid shape from the
 * zoom value and the sides setting. It then derives one zoom percent that keeps every cell in the
 * page's aspect ratio and stores each cell's top-left corner in cells. Along the way it writes
 * back to the shared PrintCanvas, zeroing one or both offsets and setting its zoom percent, and
 * moveToCell later translates that canvas to a cell.
 */
package oz.viewer.print;

import app.core.OZ;
import app.core.DoublePoint;
import oz.client.canvas.PrintCanvas;

public class PageGrid {
	private ViewOptions layoutParams;
	private PrintCanvas canvas;
	private double contentWidth;
	private double contentHeight;
	private int cellWidth, cellHeight;
	/**
	 * Cell size plus the 10-unit gap, which is the distance between neighbouring cell origins.
	 */
	private int cellWidthPadded, cellHeightPadded;
	/**
	 * Ends up true when the height percentage is the smaller one, so the grid is centered
	 * horizontally; false when width limits, so the grid starts at x 0 and is centered vertically.
	 */
	private boolean fitsWidth;
	/**
	 * Set to 0 by the constructor and not changed by layoutGrid; PagePrinter passes it to its
	 * print hook.
	 */
	public int cellIndex;
	/**
	 * Top-left corner of each cell in page order; its length equals the zoom value.
	 */
	private DoublePoint[] cells;
	
	public PageGrid(ViewOptions layoutOptions, PrintCanvas canvas) {
		this.layoutParams = layoutOptions;
		this.canvas = canvas;
		this.fitsWidth = true;
		this.cellIndex = 0;
		layoutGrid();
	}

	/**
	 * Throws if index is outside the grid, or if layoutGrid met a zoom value it has no case for.
	 */
	public DoublePoint getCell(int index) {
		return cells[index];
	}

	/**
	 * Derives cells 1 onward from cells[0]. With getLandscape 0 the order runs across a row first,
	 * otherwise down a column first: in a 3-column, 2-row grid, i = 3 gives column 0, row 1 in the
	 * first order and column 1, row 1 in the second.
	 */
	private void fillGrid(int cols, int rows) {
		for (int i = 1; i < cells.length; i++) {
			int col = layoutParams.getLandscape() == 0 ? i % cols : i / rows;
			int row = layoutParams.getLandscape() == 0 ? i / cols : i % rows;
			cells[i] = new DoublePoint(cells[0].x + col * cellWidthPadded, cells[0].y + row * cellHeightPadded);
		}
	}

	void layoutGrid() {
		// The offsets are read before the switches below zero them, so a later PageGrid built on
		// the same canvas sees the zeroed values.
		contentWidth = canvas.getOffsetX();
		contentHeight = canvas.getOffsetY();
		PrintSettings paper = layoutParams.getPaper();
		app.core.Point2 orig = new app.core.Point2();
		orig = paper.getPageSize();
		// Converts the offsets from device dots to 1/72-inch units; an offset of 150 at 300 dpi
		// gives 36.
		int cpsX = (int) OZ.roundToLong(contentWidth * 72.0 / canvas.getDpiX());
		int cpsY = (int) OZ.roundToLong(contentHeight * 72.0 / canvas.getDpiY());
		// xpr and ypr are the percentages that fit the page width and height into one cell; both
		// stay 100 if no zoom case matches.
		int o_cw = 0, o_ch = 0, xpr = 100, ypr = 100, pr = 100;
		// With sides 1, cells stack in rows inside the paper height less both vertical margins,
		// and the vertical canvas offset is zeroed since o_ch already subtracts it.
		if (layoutParams.getSides() == 1) { // portrait
			o_ch = paper.getHeight() - 2 * cpsY;
			canvas.setOffsetY(0);
			// Zoom 2 is one column of two, 3 one column of three, 4 two by two, 6 two columns of
			// three rows, 9 three by three; each extra row or column costs a 10-unit gap, hence
			// o_ch - 10 for two rows and o_ch - 20 for three.
			switch (layoutParams.getZoom()) {
			case 2:
				// A page already within 2 units of the paper width keeps the full width and the
				// horizontal offset; otherwise that offset is zeroed and both side margins are
				// subtracted.
				if (Math.abs(orig.x - paper.getWidth()) < 2) {
					o_cw = paper.getWidth();
				} else {
					canvas.setOffsetX(0);
					o_cw = paper.getWidth() - (2 * cpsX);
				}
				xpr = (int) ((o_cw / (double) orig.x) * 100);
				cellHeight = (int) ((o_ch - 10) / 2.0);
				ypr = (int) ((cellHeight / (double) orig.y) * 100);
				break;
			case 3:
				if (Math.abs(orig.x - paper.getWidth()) < 2) {
					o_cw = paper.getWidth();
				} else {
					canvas.setOffsetX(0);
					o_cw = paper.getWidth() - (2 * cpsX);
				}
				xpr = (int) ((o_cw / (double) orig.x) * 100);
				cellHeight = (int) ((o_ch - 20) / 3.0);
				ypr = (int) ((cellHeight / (double) orig.y) * 100);
				break;
			case 4:
				canvas.setOffsetX(0);
				o_cw = paper.getWidth() - (2 * cpsX);
				cellWidth = (int) ((o_cw - 10) / 2.0);
				xpr = (int) ((cellWidth / (double) orig.x) * 100);
				cellHeight = (int) ((o_ch - 10) / 2.0);
				ypr = (int) ((cellHeight / (double) orig.y) * 100);
				break;
			case 6:
				canvas.setOffsetX(0);
				o_cw = paper.getWidth() - (2 * cpsX);
				cellWidth = (int) ((o_cw - 10) / 2.0);
				xpr = (int) ((cellWidth / (double) orig.x) * 100);
				cellHeight = (int) ((o_ch - 20) / 3.0);
				ypr = (int) ((cellHeight / (double) orig.y) * 100);
				break;
			case 9:
				canvas.setOffsetX(0);
				o_cw = paper.getWidth() - (2 * cpsX);
				cellWidth = (int) ((o_cw - 20) / 3.0);
				xpr = (int) ((cellWidth / (double) orig.x) * 100);
				cellHeight = (int) ((o_ch - 20) / 3.0);
				ypr = (int) ((cellHeight / (double) orig.y) * 100);
				break;
			}
			// The smaller percentage wins so a cell fits both ways. For zoom 4 with a 595 x 842
			// page and margin-free paper, cellWidth 292 gives xpr 49 and cellHeight 416 gives ypr
			// 49, so pr is 49 and fitsWidth stays true.
			if (xpr >= ypr) {
				pr = ypr;
			} else {
				pr = xpr;
				fitsWidth = false;
			}
		} else {
			// Otherwise the paper height is the usable width and cells lie side by side: 2 is two
			// columns, 3 three columns, 4 two by two, 6 three columns of two rows, 9 three by
			// three.
			o_cw = paper.getHeight() - (2 * cpsY);
			canvas.setOffsetX(0);
			switch (layoutParams.getZoom()) {
			case 2:
				// Same margin test, but on the page height against the paper width, as the sheet
				// is turned.
				if (Math.abs(orig.y - paper.getWidth()) < 2) {
					o_ch = paper.getWidth();
				} else {
					canvas.setOffsetY(0);
					o_ch = paper.getWidth() - (2 * cpsX);
				}
				cellWidth = (int) ((o_cw - 10) / 2.0);
				xpr = (int) ((cellWidth * 100.0) / orig.x);
				ypr = (int) ((o_ch / (double) orig.y) * 100.0);
				break;
			case 3:
				if (Math.abs(orig.y - paper.getWidth()) < 2) {
					o_ch = paper.getWidth();
				} else {
					canvas.setOffsetY(0);
					o_ch = paper.getWidth() - (2 * cpsX);
				}
				cellWidth = (int) ((o_cw - 20) / 3.0);
				xpr = (int) ((cellWidth * 100.0) / orig.x);
				ypr = (int) ((o_ch / (double) orig.y) * 100.0);
				break;
			case 4:
				canvas.setOffsetY(0);
				o_ch = paper.getWidth() - (2 * cpsX);
				cellWidth = (int) ((o_cw - 10) / 2.0);
				xpr = (int) ((cellWidth / (double) orig.x) * 100);
				cellHeight = (int) ((o_ch - 10) / 2.0);
				ypr = (int) ((cellHeight / (double) orig.y) * 100);
				break;
			case 6:
				canvas.setOffsetY(0);
				o_ch = paper.getWidth() - (2 * cpsX);
				cellWidth = (int) ((o_cw - 20) / 3.0);
				xpr = (int) ((cellWidth / (double) orig.x) * 100);
				cellHeight = (int) ((o_ch - 10) / 2.0);
				ypr = (int) ((cellHeight / (double) orig.y) * 100);
				break;
			case 9:
				canvas.setOffsetY(0);
				o_ch = paper.getWidth() - (2 * cpsX);
				cellWidth = (int) ((o_cw - 20) / 3.0);
				xpr = (int) ((cellWidth / (double) orig.x) * 100);
				cellHeight = (int) ((o_ch - 20) / 3.0);
				ypr = (int) ((cellHeight / (double) orig.y) * 100);
				break;
			}
			if (xpr >= ypr) {
				pr = ypr;
			} else {
				pr = xpr;
				fitsWidth = false;
			}
		}
		// Final cell size is the page size scaled by the single percentage pr, keeping the page's
		// aspect ratio; in the zoom-4 example 595 x 842 at 49 percent gives 291 x 412.
		cellHeight = (int) ((orig.y * pr) / 100.0);
		cellWidth = (int) ((orig.x * pr) / 100.0);
		cellWidthPadded = cellWidth + 10;
		cellHeightPadded = cellHeight + 10;
		double beginX = 0, beginY = 0;
		// Cells are created only for the zoom values handled here. Any other value leaves cells
		// null, so getCell and moveToCell then throw.
		if (layoutParams.getSides() == 1) { // portrait
			switch (layoutParams.getZoom()) {
			case 2:
				cells = new DoublePoint[2];
				// With fitsWidth the grid is centered horizontally at the top; otherwise it starts
				// at the left and is centered vertically.
				if (fitsWidth) {
					beginX = (o_cw - cellWidth) / 2;
					cells[0] = new DoublePoint(beginX, 0);
				} else {
					beginX = 0;
					beginY = (o_ch - (2 * cellHeight) - 10) / 2;
					cells[0] = new DoublePoint(beginX, beginY);
				}
				// Two- and three-cell grids here are a single column, so getLandscape does not
				// change their order.
				cells[1] = new DoublePoint(cells[0].x, cells[0].y + cellHeightPadded);
				break;
			case 3:
				cells = new DoublePoint[3];
				if (fitsWidth) {
					beginX = (o_cw - cellWidth) / 2;
					cells[0] = new DoublePoint(beginX, 0);
				} else {
					beginX = 0;
					beginY = (o_ch - (3 * cellHeight) - 20) / 2;
					cells[0] = new DoublePoint(beginX, beginY);
				}
				cells[1] = new DoublePoint(cells[0].x, cells[0].y + cellHeightPadded);
				cells[2] = new DoublePoint(cells[0].x, cells[0].y + 2 * cellHeightPadded);
				break;
			case 4:
				cells = new DoublePoint[4];
				if (fitsWidth) {
					// In the zoom-4 example, (595 - 2 * 291 - 10) / 2 is 1 after integer division,
					// so cells[0] is (1, 0).
					beginX = (o_cw - 2 * cellWidth - 10) / 2;
					cells[0] = new DoublePoint(beginX, 0);
				} else {
					beginX = 0;
					beginY = (o_ch - (2 * cellHeight) - 10) / 2;
					cells[0] = new DoublePoint(beginX, beginY);
				}
				// getLandscape 0 numbers cells across each row first; any other value numbers them
				// down each column first.
				if (layoutParams.getLandscape() == 0) {
					cells[1] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y);
					cells[2] = new DoublePoint(cells[0].x, cells[0].y + cellHeightPadded);
					cells[3] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y + cellHeightPadded);
				} else {
					cells[1] = new DoublePoint(cells[0].x, cells[0].y + cellHeightPadded);
					cells[2] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y);
					cells[3] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y + cellHeightPadded);
				}
				break;
			case 6:
				cells = new DoublePoint[6];
				if (fitsWidth) {
					beginX = (o_cw - 2 * cellWidth - 10) / 2;
					cells[0] = new DoublePoint(beginX, 0);
				} else {
					beginX = 0;
					beginY = (o_ch - (3 * cellHeight) - 20) / 2;
					cells[0] = new DoublePoint(beginX, beginY);
				}
				if (layoutParams.getLandscape() == 0) {
					cells[1] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y);
					cells[2] = new DoublePoint(cells[0].x, cells[0].y + cellHeightPadded);
					cells[3] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y + cellHeightPadded);
					cells[4] = new DoublePoint(cells[0].x, cells[0].y + 2 * cellHeightPadded);
					cells[5] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y + 2 * cellHeightPadded);
				} else {
					cells[1] = new DoublePoint(cells[0].x, cells[0].y + cellHeightPadded);
					cells[2] = new DoublePoint(cells[0].x, cells[0].y + 2 * cellHeightPadded);
					cells[3] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y);
					cells[4] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y + cellHeightPadded);
					cells[5] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y + 2 * cellHeightPadded);
				}
				break;
			case 9:
				cells = new DoublePoint[9];
				if (fitsWidth) {
					beginX = (o_cw - 3 * cellWidth - 20) / 2;
					cells[0] = new DoublePoint(beginX, 0);
				} else {
					beginX = 0;
					beginY = (o_ch - (3 * cellHeight) - 20) / 2;
					cells[0] = new DoublePoint(beginX, beginY);
				}
				fillGrid(3, 3);
				break;
			}
		} else {
			switch (layoutParams.getZoom()) {
			case 2:
				cells = new DoublePoint[2];
				if (fitsWidth) {
					beginX = (int) ((o_cw - 2 * cellWidth - 10) / 2);
					cells[0] = new DoublePoint(beginX, 0);
				} else {
					beginX = 0;
					beginY = (int) ((o_ch - cellHeight) / 2);
					cells[0] = new DoublePoint(beginX, beginY);
				}
				cells[1] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y);
				break;
			case 3:
				cells = new DoublePoint[3];
				if (fitsWidth) {
					beginX = (o_cw - 3 * cellWidth - 20) / 2;
					cells[0] = new DoublePoint(beginX, 0);
				} else {
					beginX = 0;
					beginY = (o_ch - cellHeight) / 2;
					cells[0] = new DoublePoint(beginX, beginY);
				}
				cells[1] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y);
				cells[2] = new DoublePoint(cells[0].x + 2 * cellWidthPadded, cells[0].y);
				break;
			case 4:
				cells = new DoublePoint[4];
				if (fitsWidth) {
					beginX = (o_cw - 2 * cellWidth - 10) / 2;
					cells[0] = new DoublePoint(beginX, 0);
				} else {
					beginX = 0;
					beginY = (o_ch - 2 * cellHeight - 10) / 2;
					cells[0] = new DoublePoint(beginX, beginY);
				}
				if (layoutParams.getLandscape() == 0) {
					cells[1] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y);
					cells[2] = new DoublePoint(cells[0].x, cells[0].y + cellHeightPadded);
					cells[3] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y + cellHeightPadded);
				} else {
					cells[1] = new DoublePoint(cells[0].x, cells[0].y + cellHeightPadded);
					cells[2] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y);
					cells[3] = new DoublePoint(cells[0].x + cellWidthPadded, cells[0].y + cellHeightPadded);
				}
				break;
			case 6:
				cells = new DoublePoint[6];
				if (fitsWidth) {
					beginX = (o_cw - 3 * cellWidth - 20) / 2;
					cells[0] = new DoublePoint(beginX, 0);
				} else {
					beginX = 0;
					beginY = (o_ch - 2 * cellHeight - 10) / 2;
					cells[0] = new DoublePoint(beginX, beginY);
				}
				fillGrid(3, 2);
				break;
			case 9:
				cells = new DoublePoint[9];
				if (fitsWidth) {
					beginX = (o_cw - 3 * cellWidth - 20) / 2;
					cells[0] = new DoublePoint(beginX, 0);
				} else {
					beginX = 0;
					beginY = (o_ch - 3 * cellHeight - 20) / 2;
					cells[0] = new DoublePoint(beginX, beginY);
				}
				fillGrid(3, 3);
				break;
			}
		}
		cellWidthPadded = cellWidth + 10;
		cellHeightPadded = cellHeight + 10;
		// PageLayout.layoutPage reads a canvas's zoom percent through getZoomPercent to build its
		// scale.
		canvas.setZoomPercent(pr);
	}

	void moveToCell(int index) {
		// PagePrinter calls this with the page's position in its array, so page i lands in cell i.
		canvas.translate(cells[index].x, cells[index].y);
	}
}
