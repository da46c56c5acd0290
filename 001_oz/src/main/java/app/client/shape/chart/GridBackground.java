/*
 * Builds a 3D grid behind a bar chart as one vertex list: eight box corners, then four vertices
 * per category plane and four per series plane, all laid out in the constructor. paint optionally
 * draws the box through the base shape, then outlines chosen planes as major or minor grid lines
 * by indexing into that list. drawCell depends on that layout, so the constructor's point order
 * and the 8 + n*4 offsets in paint must change together.
 */
package app.client.shape.chart;

import oz.client.canvas.BaseCanvas;
import game.client.util.TextSettings;

public class GridBackground extends SeriesShape {
protected double offset;
protected double plotHeight;
protected int columnCount;
protected int rowCount;
protected double columnSpacing;
protected boolean vertical;
protected TextSettings style;

/// Instantiate a GridBackground object.
public GridBackground(String name, String seriesName, BarContext ctx, int catCnt, double barW, int seriesCnt, double plotH, TextSettings style, double Xmin, boolean vertical) {
	super(name, 8 + catCnt * 4 + seriesCnt * 4, ctx);
	this.style = style;
	final boolean reversed = config.isReversed();
	plotHeight = ctx.height;
	offset = Xmin;
	columnCount = catCnt;
	rowCount = seriesCnt;
	columnSpacing = barW;
	this.vertical = vertical;
	double margin = config.getCategoryInset();
	// the slab itself: points 0-3 its near face, 4-7 its far face
	addBox(ctx);
	// category lines
	for (int ii = 0; ii < catCnt; ii++) {
		// Reversed puts category ii at slot catCnt-1-ii, so vertex group 0 sits at the far end;
		// each group is a vertical plane at that x spanning the plot height and depth.
		if (reversed) { // invert the order when requested
			addPoint(ctx.x + margin + barW * (catCnt - 1 - ii), ctx.y, -ctx.z - ctx.depth);
			addPoint(ctx.x + margin + barW * (catCnt - 1 - ii), ctx.y, -ctx.z);
			addPoint(ctx.x + margin + barW * (catCnt - 1 - ii), ctx.y + ctx.height, -ctx.z);
			addPoint(ctx.x + margin + barW * (catCnt - 1 - ii), ctx.y + ctx.height, -ctx.z - ctx.depth);
		} else {
			addPoint(ctx.x + margin + barW * ii, ctx.y, -ctx.z - ctx.depth);
			addPoint(ctx.x + margin + barW * ii, ctx.y, -ctx.z);
			addPoint(ctx.x + margin + barW * ii, ctx.y + ctx.height, -ctx.z);
			addPoint(ctx.x + margin + barW * ii, ctx.y + ctx.height, -ctx.z - ctx.depth);
		}
	}
	// series lines
	for (int ii = 0; ii < seriesCnt; ii++) {
		// Series planes step back in z by plotH per series and span the full width and height.
		addPoint(ctx.x, ctx.y, -ctx.z - plotH * ii);
		addPoint(ctx.x + ctx.width, ctx.y, -ctx.z - plotH * ii);
		addPoint(ctx.x + ctx.width, ctx.y + ctx.height, -ctx.z - plotH * ii);
		addPoint(ctx.x, ctx.y + ctx.height, -ctx.z - plotH * ii);
	}
	fill = (int) config.getGridFill();
}

@Override
public void drawText(BaseCanvas s) {
}

@Override
public void paint(BaseCanvas s) {
	if (!isShown()) return;
	if (config.isBackdropShown()) {
		super.paint(s);
	}
	final int stepX = config.getMajorStepX();
	final int dimX = config.getMinorStepX();
	int cellCnt = 0;
	int stepPosX = stepX;
	// Group ii-1 is major when it is the first or lands on the next multiple of stepX; between
	// majors, cellCnt counts cells since the last one and every dimX-th is minor. Example: stepX
	// 4, dimX 2, 9 columns give majors at 0, 4, 8 and minors at 2, 6.
	for (int ii = 1; ii < columnCount + 1; ii++) {
		if (ii == 1 || ii - 1 == stepPosX) {
			if (config.isMajorGridX())
			{
				drawCell(s, 8 + (ii - 1) * 4, config.getMajorGridColor());
			}
			if (ii != 1) {
				stepPosX += stepX;
			}
			cellCnt = 0;
		} else {
			if ((cellCnt + 1) % dimX == 0) {
				cellCnt++;
				if (config.isMinorGridX()) {
					drawCell(s, 8 + (ii - 1) * 4, config.getMinorGridColorX());
				}
			} else {
				cellCnt++;
			}
		}
	}
	final int stepY = config.getMajorStepY();
	final int dimY = config.getMinorStepY();
	cellCnt = 0;
	int stepPosY = stepY;
	// This local offset is the first series vertex, past the box and every category group.
	int offset = 8 + columnCount * 4;
	for (int ii = 1; ii < rowCount + 1; ii++) {
		if (ii == 1 || ii - 1 == stepPosY) {
			if (config.isMajorGridY())
			{
				drawCell(s, offset + (ii - 1) * 4, config.getMajorGridColorY());
			}
			if (ii != 1) {
				stepPosY += stepY;
			}
			cellCnt = 0;
		} else {
			if ((cellCnt + 1) % dimY == 0) {
				cellCnt++;
				if (config.isMinorGridY()) {
					drawCell(s, offset + (ii - 1) * 4, config.getMinorGridColorY());
				}
			} else {
				cellCnt++;
			}
		}
	}
}

/** The line group starting at vertex first: its four corners outlined in color. */
protected void drawCell(BaseCanvas s, int first, int color) {
	// Draws nothing if transformed is still null after rebuild().
	rebuild();
	if (transformed == null) return;
	loadCorners(first, first + 1, first + 2, first + 3);
	fillPolygonLit(s, points, 4, color);
}
}
