package oz.viewer.print;

import app.core.Point2;

/**
 * One sheet a report page is printed on: the size of the report page, the area of the sheet in
 * points (width and height as laid out, before the orientation is applied) and the orientation,
 * 1 portrait or 2 landscape. NodeSlots holds the sheets PageLayout scales between.
 */
public class PrintSettings {
	private Point2 pageSize = new Point2();
	private Point2 paperArea = new Point2();
	private int orientation = 1;

	public void setPageSize(Point2 size) {
		this.pageSize = new Point2(size.x, size.y);
	}

	public Point2 getPageSize() {
		return pageSize;
	}

	public void setPaperArea(Point2 area) {
		this.paperArea = new Point2(area.x, area.y);
	}

	public int getWidth() {
		return paperArea.x;
	}

	public int getHeight() {
		return paperArea.y;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}
}
