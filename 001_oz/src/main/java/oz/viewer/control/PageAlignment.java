package oz.viewer.control;

import java.awt.Dimension;
import java.awt.Rectangle;

import app.core.OZ;
import app.core.Point2;
import app.core.DoublePoint;
import oz.viewer.document.DocumentView;

// position of the visible area on the page: vertical and horizontal alignment,
// and the visible part of the page as fractions of the page size

public class PageAlignment
{
	public int vAlign = -1; // 0 top, 1 middle, 2 bottom, 6 none
	public int hAlign = -1; // 3 left, 4 center, 5 right, 6 none
	public int type = 0;
	public int subType = 0;

	public double scale;

	public double left = 0.0;
	public double top = 0.0;
	public double right = 1.0;
	public double bottom = 1.0;

	public String getHorizontalAlign()
	{
		String text = "";
		switch (hAlign)
		{
		case 6:
			text = "none";
			break;
		case 3:
			text = "left";
			break;
		case 4:
			text = "center";
			break;
		case 5:
			text = "right";
			break;
		}
		return text;
	}

	public String getVerticalAlign()
	{
		String text = "";
		switch (vAlign)
		{
		case 6:
			text = "none";
			break;
		case 0:
			text = "top";
			break;
		case 1:
			text = "middle";
			break;
		case 2:
			text = "bottom";
			break;
		}
		return text;
	}

	public static PageAlignment compute(PageView pageView)
	{
		// Offset and visible size are in page pixels, so the fractions below are relative to the
		// page size.
		DoublePoint offset = pageView.getScrollOffset();
		Rectangle rect = pageView.canvas.getVisibleRect();
		Dimension visibleSize = new Dimension(rect.width, rect.height); // not include scroll bar

		Point2 pageSize = pageView.getPageSize();

		DocumentView document = pageView.getModel();
		double zoomRate = document.getZoom();

		PageAlignment pageAlignment = new PageAlignment();

		// Bottom and right edges of the visible area, truncated to int; e.g. offset.y 120.7 with
		// height 500 gives 620.
		int bottom = (int)(offset.y + visibleSize.getHeight());
		int right = (int)(offset.x + visibleSize.getWidth());

		int nBias = 0;
		
		pageAlignment.type = document.getReport().getViewPreference().getViewMode();
		pageAlignment.subType = document.getRenderer().getMode();
		pageAlignment.scale = zoomRate;
		
		// type 101 with sub type 1 has no alignment
		if (pageAlignment.type == 101 &&
				pageAlignment.subType == 1)
		{
			pageAlignment.hAlign = 6;
			pageAlignment.vAlign = 6;
		}
		else
		{
			// vertical align
			if ((int)offset.y >= nBias && pageSize.y <= visibleSize.getHeight())
				pageAlignment.vAlign = 6;
			// else if bottom is on page edge
			else if (OZ.absInt(bottom - pageSize.y) <= 1)
				pageAlignment.vAlign = 2;
			else if ((int)offset.y <= nBias)
				pageAlignment.vAlign = 0;
			else
				pageAlignment.vAlign = 1;
			// horizontal align
			if ((int)offset.x >= nBias && pageSize.x <= visibleSize.getWidth())
				pageAlignment.hAlign = 6;
			// else if right is on page edge
			else if (OZ.absInt(right - pageSize.x) <= 1)
				pageAlignment.hAlign = 5;
			else if ((int)offset.x <= nBias)
				pageAlignment.hAlign = 3;
			else
				pageAlignment.hAlign = 4;
		}

		// Fractions stay at their defaults 0..1 for a zero-size page, avoiding division by zero.
		if (pageSize.x > 0 && pageSize.y > 0)
		{
			pageAlignment.left = (offset.x) / pageSize.x;
			pageAlignment.top = (offset.y) / pageSize.y;
			pageAlignment.right = (offset.x + visibleSize.getWidth()) / pageSize.x;
			pageAlignment.bottom = (offset.y + visibleSize.getHeight()) / pageSize.y;
			// Right and bottom are clamped to 1.0 when the view is larger than the page; e.g. page
			// width 800, offset 0, view 1000 gives 1.0 instead of 1.25.
			if (pageAlignment.right > 1.0) pageAlignment.right = 1.0;
			if (pageAlignment.bottom > 1.0) pageAlignment.bottom = 1.0;
		}
		
		return pageAlignment;
	}
}
