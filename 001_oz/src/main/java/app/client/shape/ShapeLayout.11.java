package app.client.shape;

import app.core.BarcodeException;
import app.core.DoubleArray;
import app.core.MutableBoolean;
import app.core.ObjectList;
import oz.client.Dimensions;
import oz.client.data.SortableDataSet;
import oz.client.data.SourceException;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;
import oz.export2.ExportCanceledException;
import oz.export2.ExportException;

public class ShapeLayout extends ShapeContext
{
	// methods
	private void layoutColumn(LinkShape linkItem, ObjectList items, boolean side, BaseBand owner, ObjectList bandList, ExtentTracker chain, DoubleArray heightList)
	{
		ReportPage wrapper = null;
		double elementHeight = 0.0D;
		double elementWidth = 0.0D;

		for (int k = 0; k < items.size(); k++)
		{
			wrapper = (ReportPage) items.get(k);

			elementHeight = wrapper.getHeight();
			elementWidth = wrapper.getWidth();

			if (canFitHeight(elementHeight))
			{
				if (side)
				{
					cursor.setStart(linkItem.getY());
					cursor.setCursor(cursor.getCursor() + elementWidth + linkItem.getVGap());

					if (canFitWidth(elementWidth))
					{
						// heightList keeps, per line index, the largest cursor reached, so it
						// either grows by one or takes the max in place.
						if (heightList.count() <= lineWidth)
						{
							heightList.addIndex(cursor.getCursor());
						}
						else
						{
							double existingHeight = heightList.getAt(lineWidth);
							double largestHeight = existingHeight > cursor.getCursor() ? existingHeight : cursor.getCursor();
							heightList.setValue(lineWidth, largestHeight);
						}

						// On the last existing line a new row is appended and padded with empty
						// cells up to colIndex, so cells.get(colIndex) stays valid on every row.
						if (lineWidth == rows.size() - 1)
						{
							cell = ObjectList.create(ReportPage.class);
							cells = new ObjectList(ObjectList.class);
							cells.add(cell);
							rows.add(cells);

							// Padding makes the row hold colIndex + 1 cells. The last one created
							// becomes the current cell.
							while (cells.size() < colIndex + 1)
							{
								cell = ObjectList.create(ReportPage.class);
								cells.add(cell);
							}

							lineWidth++;
							cachedDistance = 0.0D;

							cursor.setCursor(chain.getCursor());
						}
						else
						{
							lineWidth++;
							cells = (ObjectList) rows.get(lineWidth);

							while (cells.size() < colIndex + 1)
							{
								cell = ObjectList.create(ReportPage.class);
								cells.add(cell);
							}

							cell = (ObjectList) cells.get(colIndex);
							cursor.setCursor(chain.getCursor());
						}
					}
				}
				else
				{
					if (colIndex == cells.size() - 1)
					{
						cell = ObjectList.create(ReportPage.class);
						cells.add(cell);
						colIndex++;
					}
					else
					{
						colIndex++;
						cell = (ObjectList) cells.get(colIndex);
					}

					cursor.setStart(chain.getStart());
					linkItem.offsetY = chain.getStart();
				}
			}

			wrapper.setX(cursor.getCursor());
			wrapper.setY(cursor.getStart());

			cell.add(wrapper);

			// offsetY only grows, and tracks the lowest bottom edge placed so far.
			linkItem.offsetY = linkItem.offsetY > cursor.getStart() + elementHeight ? linkItem.offsetY : cursor.getStart() + elementHeight;

			// No gap follows the last item, so the cursor ends at its top edge.
			if (k == items.size() - 1)
				continue;

			cursor.setStart(cursor.getStart() + elementHeight + linkItem.getHGap());
		}
	}

	/**
	 * Row counterpart of layoutColumn: items run left to right and wrap by width. With side, a
	 * wrap goes to the next column, otherwise to the next line.
	 */
	private void layoutRow(LinkShape linkItem, ObjectList items, boolean side, BaseBand owner, ObjectList bandList, ExtentTracker chain, DoubleArray heightList)
	{
		ReportPage wrapper = null;
		double elementHeight = 0.0D;
		double elementWidth = 0.0D;
		double rowWidth = 0.0D;
		double colHeight = 0.0D;

		for (int j = 0; j < items.size(); j++)
		{
			wrapper = (ReportPage) items.get(j);

			elementHeight = wrapper.getHeight();
			elementWidth = wrapper.getWidth();

			// Bind type 7 measures the item by its bottom edge instead of its width. The last such
			// value is kept to advance the cursor after the loop.
			if (linkItem.getBindType() == 7 && wrapper.getItemCount() > 0)
				elementWidth = colHeight = wrapper.getBottomEdge();

			if (!canFitWidth(elementWidth))
			{
				wrapper.setX(cursor.getCursor());
				wrapper.setY(cursor.getStart());

				rowWidth = rowWidth > wrapper.getX() ? rowWidth : wrapper.getX();

				cell.add(wrapper);

				if (j == items.size() - 1)
					continue;

				cursor.setCursor(cursor.getCursor() + elementWidth + linkItem.getVGap());
			}
			else
			{
				if (side)
				{
					cursor.setCursor(linkItem.getX());
					cursor.setStart(cursor.getStart() + elementHeight + linkItem.getHGap());

					if (canFitHeight(elementHeight))
					{
						if (colIndex == cells.size() - 1)
						{
							cell = ObjectList.create(ReportPage.class);
							cells.add(cell);
							colIndex++;

							cursor.setStart(chain.getStart());
							linkItem.offsetY = chain.getStart();
						}
						else
						{
							colIndex++;
							cell = (ObjectList) cells.get(colIndex);
							cursor.setStart(chain.getStart());
							linkItem.offsetY = chain.getStart();
						}
					}
				}
				else
				{
					if (heightList.count() <= lineWidth)
					{
						heightList.addIndex(cursor.getCursor());
					}
					else
					{
						double existingHeight = heightList.getAt(lineWidth);
						double largestHeight = existingHeight > cursor.getCursor() ? existingHeight : cursor.getCursor();
						heightList.setValue(lineWidth, largestHeight);
					}

					if (lineWidth == rows.size() - 1)
					{
						cell = ObjectList.create(ReportPage.class);
						cells = new ObjectList(ObjectList.class);
						cells.add(cell);
						rows.add(cells);

						while (cells.size() < colIndex + 1)
						{
							cell = ObjectList.create(ReportPage.class);
							cells.add(cell);
						}

						lineWidth++;
						cachedDistance = 0.0D;

						cursor.setCursor(chain.getCursor());
					}
					else
					{
						lineWidth++;
						cells = (ObjectList) rows.get(lineWidth);

						while (cells.size() < colIndex + 1)
						{
							cell = ObjectList.create(ReportPage.class);
							cells.add(cell);
						}

						cell = (ObjectList) cells.get(colIndex);
						cursor.setCursor(chain.getCursor());
					}
				}

				wrapper.setX(cursor.getCursor());
				wrapper.setY(cursor.getStart());

				rowWidth = rowWidth > wrapper.getX() ? rowWidth : wrapper.getX();

				cell.add(wrapper);

				if (j == items.size() - 1)
					continue;

				cursor.setCursor(cursor.getCursor() + elementWidth + linkItem.getVGap());
			}
		}

		// The final advance uses the first item's size, not the last item's, so it assumes a
		// uniform item size. An empty list throws here.
		ReportPage lastItem = (ReportPage) items.get(0);

		if (side)
			cursor.setCursor(rowWidth + lastItem.getWidth());
		else
		if (linkItem.getBindType() == 7)
			cursor.setCursor(cursor.getCursor() + colHeight);
		else
			cursor.setCursor(cursor.getCursor() + lastItem.getWidth());

		linkItem.offsetY = cursor.getStart() + lastItem.getHeight();
	}

	private boolean layoutChildren(ShapeLayout mapped, ObjectList links, boolean preserve, SortableDataSet dataset, int offset, BaseBand below, ObjectList subBands, double save)
	{
		return layoutChildren(mapped, links, preserve, dataset, offset, below, subBands, save, null);
	}

	/**
	 * wrap, when given, records that between-column elements were already laid out once, so later
	 * calls skip layoutElements.
	 */
	private boolean layoutChildren(ShapeLayout mapped, ObjectList links, boolean preserve, SortableDataSet dataset, int offset, BaseBand below, ObjectList subBands, double save, MutableBoolean wrap)
	{
		boolean wrapped = false;
		double arranged = 0.0D;

		if (((LinkShape) mapped).isFixedPosition())
			arranged = cursor.getStart();

		if (wrap != null)
			wrapped = wrap.value;

		for (int i = 0; i < links.size(); i++)
		{
			ReportPage wrapper = (ReportPage) links.get(i);
			double elementHeight = wrapper.getHeight();
			double elementWidth = wrapper.getWidth();

			if (!canFitHeight(elementHeight))
			{
				wrapper.setX(cursor.getCursor());
				wrapper.setY(cursor.getStart());

				placeItem(wrapper);

				if (i == links.size() - 1)
					continue;

				cursor.setStart(cursor.getStart() + elementHeight + ((LinkShape) mapped).getHGap());
			}
			else
			{
				if (preserve)
				{
					cursor.setStart(mapped.getY());
					cursor.setCursor(cursor.getCursor() + elementWidth + ((LinkShape) mapped).getVGap());

					if (extendTo(elementWidth))
					{
						dirty = false;
						layoutPass(subBands, below, dataset, offset);
					}
				}
				else
				{
					// While animating, the cursor is moved to save for the leading and bounds
					// adjustments, then restored. focused survives adjustLeading, and both flags
					// end up set.
					if (animating)
					{
						double restore = cursor.getCursor();
						cursor.setCursor(save);

						boolean needed = focused;
						adjustLeading(endItem);
						focused = needed;

						resetRow();
						adjustBounds(fillGradient, endItem);

						focused = true;
						forced = true;

						cursor.setCursor(restore);
					}
					else
					{
						// A fixed-position link advances to the start captured on entry. Otherwise
						// it advances from 0.
						advance(arranged);

						if (!wrapped)
							layoutElements(subBands, below, dataset, offset, true);
					}
				}

				wrapper.setX(cursor.getCursor());
				wrapper.setY(cursor.getStart());

				placeItem(wrapper);

				if (i != links.size() - 1)
					cursor.setStart(cursor.getStart() + elementHeight + ((LinkShape) mapped).getHGap());
			}
		}

		// The wrap flag is set once any non-wrapped pass finishes.
		if (!wrapped && wrap != null)
			wrap.value = true;

		if (!animating)
			advanceCursor();

		return true;
	}

	private boolean layoutChildrenReverse(ShapeLayout mapped, ObjectList links, boolean preserve, SortableDataSet dataset, int offset, BaseBand below, ObjectList subBands, double save)
	{
		return layoutChildrenReverse(mapped, links, preserve, dataset, offset, below, subBands, save, null);
	}

	private boolean layoutChildrenReverse(ShapeLayout mapped, ObjectList links, boolean preserve, SortableDataSet dataset, int offset, BaseBand below, ObjectList subBands, double save, MutableBoolean wrap)
	{
		boolean wrapped = false;
		double maxWidth = 0.0D;
		double colHeight = 0.0D;
		double arranged = 0.0D;

		if (((LinkShape) mapped).isFixedPosition())
			arranged = cursor.getStart();

		if (wrap != null)
			wrapped = wrap.value;

		for (int i = 0; i < links.size(); i++)
		{
			ReportPage wrapper = (ReportPage) links.get(i);
			double elementHeight = wrapper.getHeight();
			double elementWidth = wrapper.getWidth();

			if (((LinkShape) mapped).getBindType() == 7 && wrapper.getItemCount() > 0)
				elementWidth = colHeight = wrapper.getBottomEdge();

			if (!canFitWidth(elementWidth))
			{
				wrapper.setX(cursor.getCursor());
				wrapper.setY(cursor.getStart());

				maxWidth = maxWidth > wrapper.getX() ? maxWidth : wrapper.getX();

				placeItem(wrapper);

				// preserve keeps the trailing gap after the last item too, so the final advance
				// below includes it.
				if (i != links.size() - 1 || preserve)
					cursor.setCursor(cursor.getCursor() + elementWidth + ((LinkShape) mapped).getVGap());
			}
			else
			{
				if (preserve)
				{
					cursor.setCursor(mapped.getX());
					cursor.setStart(cursor.getStart() + elementHeight + ((LinkShape) mapped).getHGap());

					if (canFitHeight(elementHeight))
					{
						if (animating)
						{
							double restore = cursor.getCursor();
							cursor.setCursor(save);

							boolean needed = focused;
							adjustLeading(endItem);
							focused = needed;

							resetRow();
							adjustBounds(fillGradient, endItem);

							focused = true;
							forced = true;

							cursor.setCursor(restore);
						}
						else
						{
							advance(arranged);

							if (!wrapped)
								layoutElements(subBands, below, dataset, offset, true);
						}
					}
				}
				else
				if (extendTo(elementWidth))
				{
					dirty = false;
					layoutPass(subBands, below, dataset, offset);
				}

				wrapper.setX(cursor.getCursor());
				wrapper.setY(cursor.getStart());

				maxWidth = maxWidth > wrapper.getX() ? maxWidth : wrapper.getX();

				placeItem(wrapper);

				if (i != links.size() - 1 || preserve)
					cursor.setCursor(cursor.getCursor() + elementWidth + ((LinkShape) mapped).getVGap());
			}
		}

		// Unlike layoutChildren, wrap.value is set only when it was already true on entry.
		if (wrapped && wrap != null)
			wrap.value = true;

		if (!animating)
			advanceCursor();

		// Same first-item sizing as layoutRow; an empty links list throws.
		ReportPage lastItem = (ReportPage) links.get(0);

		if (preserve)
			cursor.setCursor(maxWidth + lastItem.getWidth());
		else
		if (((LinkShape) mapped).getBindType() == 7)
			cursor.setCursor(cursor.getCursor() + colHeight);
		else
			cursor.setCursor(cursor.getCursor() + lastItem.getWidth());

		return true;
	}

	// Moves the page's items into the current page, offset by the page's position.
	private boolean placeItem(ReportPage wrapper)
	{
		for (int j = 0; j < wrapper.getItemCount(); j++)
		{
			ShapeComponent gadget = wrapper.getItem(j);
			gadget.setX(gadget.getX() + wrapper.getX());
			gadget.setY(gadget.getY() + wrapper.getY());

			current.addItem(gadget);
			dirty = false;
			dirty2 = false;
		}

		// An animating layout clears the focus flags once real items are placed.
		if (animating && wrapper.getItemCount() > 0)
		{
			focused = false;
			forced = false;
		}

		return true;
	}

	private boolean placeLine(MemoNote memoItem, SortableDataSet sourceData, int skipSize, BaseBand subBands, ObjectList dataExtents, boolean measure, double measure2, boolean size)
	{
		ObjectList lines = null;
		BaseBand gadget = null;
		double layoutSpan = 0.0D;
		double layoutHeight = 0.0D;
		double oldEndY = 0.0D;
		double colCursor = 0.0D;

		layoutHeight = cursor.getSpan() - memoItem.getBottomMargin() - memoItem.initDefaults();
		layoutSpan = bounds.getSpan() - memoItem.getTopMargin2() - memoItem.getBottomMargin();
		oldEndY = cursor.getLimit() - memoItem.getY();
		colCursor = memoItem.getTopMargin2() + memoItem.getBottomMargin();

		if (!childMode)
		{
			if (dataExtents != null)
				for (int j = 0; j < dataExtents.size(); j++)
				{
					gadget = (BaseBand) dataExtents.get(j);

					if (gadget.isVisible())
						layoutSpan -= gadget.getWidth();
				}
		}

		if (subBands != null)
		{
			double rWidth = 0.0D;
			BaseBand band = subBands.getRoot();

			if (band.isPrintable() && band.isVisible())
				rWidth += layoutSection(band, null, 0);

			layoutSpan -= rWidth;
		}

		// A negative remaining height means the memo cannot start here, so the cursor jumps past
		// it and a new page pass runs before the height is recomputed.
		if (layoutHeight < 0.0D && !size)
		{
			cursor.setCursor(cursor.getCursor() + memoItem.initDefaults() - measure2 + memoItem.clearLink() + memoItem.getPadding2());
			extendTo(cursor.getSpan() + 1.0D);
			layoutPass(dataExtents, subBands, sourceData, skipSize);
			dirty = false;

			layoutHeight = cursor.getSpan() - memoItem.getBottomMargin() - memoItem.initDefaults();
		}

		lines = memoItem.layoutLines(host.getCanvas(), layoutHeight, layoutSpan, oldEndY, childMode);

		if (lines == null)
			return false;

		for (int i = 0; i < lines.size(); i++)
		{
			ShapeComponent line = (ShapeComponent) lines.get(i);

			// A null entry in the line list marks a break: move past the memo and run a page pass
			// before the next line.
			if (line == null)
			{
				cursor.setCursor(cursor.getCursor() + memoItem.initDefaults() - measure2 + memoItem.clearLink() + memoItem.getPadding2());
				extendTo(cursor.getSpan() + 1.0D);
				layoutPass(dataExtents, subBands, sourceData, skipSize);
				dirty = false;
			}
			else
			{

				if (i == 0)
					line.setX(cursor.getCursor() + memoItem.initDefaults());
				else
					line.setX(cursor.getCursor() + memoItem.getTopMargin2());

				CellShape cell = (CellShape) line;

				if (cell.hasFlag())
					cell.getOffset(host.getCanvas(), 51);
				else
					cell.getOffset(host.getCanvas(), 3);

				Dimensions metric = cell.dispatchBounds(host.getCanvas(), 51, false);

				// The first line gets 10 units of slack over the available height plus bottom
				// margin before it is pushed to a new pass.
				if (!size && i == 0 && metric.height > layoutHeight + memoItem.getBottomMargin() + 10.0D)
				{
					cursor.setCursor(cursor.getCursor() + memoItem.initDefaults() - measure2 + memoItem.clearLink() + memoItem.getPadding2());
					extendTo(cursor.getSpan() + 1.0D);
					layoutPass(dataExtents, subBands, sourceData, skipSize);
					dirty = false;

					line.setX(cursor.getCursor());
				}

				current.addItem((ShapeComponent) lines.get(i));
				dirty = false;
				dirty2 = false;

				if (i < lines.size() - 1)
				{
					if (i == 0)
					{
						if (line.getWidth() > layoutHeight)
						{
							line.setWidth(layoutHeight);
							cell.setFlagMask(61440);
						}
					}
					else
					{
						if (line.getWidth() > layoutSpan)
						{
							line.setWidth(layoutSpan);

							cell.setFlagMask(61440);
						}
					}

					double nextX = line.getX() + line.getWidth() + memoItem.getBottomMargin();
					double minX = line.getX() + memoItem.clearLink() + memoItem.getPadding2();

					// With a positive measure2, the minimum advance is dropped and the cursor
					// follows the line's right edge plus bottom margin. Without it, e.g. x 10,
					// width 5, margin 2, clearLink 20 and padding 3, the cursor takes max(17, 33)
					// = 33.
					if (measure2 > 0.0D)
						minX = nextX;

					colCursor = nextX > minX ? nextX : minX;

					if (line.getWidth() < memoItem.clearLink())
						colCursor = minX;

					// The column cursor never goes past the end of the current span.
					if (colCursor > cursor.getCursor() + cursor.getSpan())
						colCursor = cursor.getCursor() + cursor.getSpan();

					cursor.setCursor(colCursor);

					if (lines.size() > 1 && !size)
					{
						extendTo(cursor.getSpan() + 1.0D);
						layoutPass(dataExtents, subBands, sourceData, skipSize);

						dirty = false;
					}
				}
				else
				{
					if (i == 0)
					{
						if (line.getWidth() > layoutHeight)
						{
							line.setWidth(layoutHeight);

							cell.setFlagMask(61440);
						}
					}
					else
					{
						if (line.getWidth() > layoutSpan)
						{
							line.setWidth(layoutSpan);

							cell.setFlagMask(61440);
						}
					}

					double endX = line.getX() + line.getWidth();
					double minX = line.getX() + memoItem.clearLink() + memoItem.getPadding2();

					if (!measure)
					{
						colCursor = endX + memoItem.getPadding2() > minX ? endX + memoItem.getPadding2() : minX;

						if (colCursor > cursor.getCursor() + cursor.getSpan())
							colCursor = cursor.getCursor() + cursor.getSpan();

						cursor.setCursor(colCursor);
					}
					else
					{
						cursor.setCursor(endX);
					}
				}
			}
		}

		// In child mode the next start is the last line's height measured from the memo's y, not
		// that line's own y.
		if (childMode)
			cursor.setStart(((ShapeComponent) lines.get(lines.size() - 1)).getHeight() + memoItem.getY());

		return true;
	}

	private boolean placeMultiLine(CrossTabCellSizer tabPlacer, SortableDataSet sourceData, int skipSize, BaseBand subBands, ObjectList extraBands, MutableBoolean wrap)
	{
		ExtentTracker cursor2 = null;
		ExtentTracker heightExt = null;
		ObjectList group = null;
		ObjectList cols = null;
		boolean wrapped = false;
		int rowIndex = 0;
		int colIndex = 0;

		try
		{
			if (!tabPlacer.buildCrossTab(host.getCanvas(), sourceData, skipSize))
				return false;
		}

		catch (SourceException e)
		{
			BarcodeException.printStackTrace_Debug(e);
		}

		tabPlacer.clearState();

		cursor2 = new ExtentTracker();
		heightExt = new ExtentTracker();

		cursor2.setStart(tabPlacer.getY());
		cursor2.setCursor(tabPlacer.getX());

		if (childMode)
			cursor2.setLimit(cursor.getLimit());
		else
			cursor2.setLimit(getAvailableHeight());

		cursor2.setEnd(cursor.getEnd());

		heightExt.setStart(0.0D);
		heightExt.setCursor(bounds.getCursor());
		heightExt.setLimit(getAvailableHeight());
		heightExt.setEnd(bounds.getEnd());

		initExtent(heightExt, subBands, extraBands);

		tabPlacer.layoutCells(cursor2, heightExt, childMode);

		try
		{
			cols = tabPlacer.getLayer(rowIndex++);
		}
		catch (ExportCanceledException e)
		{
			throw e;
		}
		catch (ExportException e)
		{
			throw e;
		}
		catch (Throwable ignore)
		{
			return false;
		}

		do
		{
			if (wrap == null || !wrap.value)
				wrapped = false;
			else
				wrapped = true;

			// Items of each column group go onto the current page in order. Every column but the
			// last resets the row and, unless wrapping was already flagged, lays out the band
			// elements between columns.
			for (int col = 0; col < cols.size(); col++)
			{
				group = (ObjectList) cols.get(col);
				ShapeContext.normalizeItems(group);

				int i = group.size();

				for (int n = 0; n < i; n++)
				{
					current.addItem((ShapeComponent) group.get(n));
					dirty = false;
					dirty2 = false;
				}

				if (col >= cols.size() - 1)
					continue;

				resetRow();

				if (!wrapped)
					layoutElements(extraBands, subBands, sourceData, skipSize, true);
			}

			if (!wrapped && wrap != null)
				wrap.value = true;

			stepBack(false);

			cols = tabPlacer.getLayer(rowIndex++);

			// An empty layer ends the loop; this is the only way out of the do/while, so getLayer
			// must eventually return an empty list. The last group of the final layer sets the
			// cursor end, e.g. x 40 + width 60 clamps the cursor to 100.
			if (cols.size() == 0)
			{
				if (childMode)
				{
					ShapeComponent lastItem = (ShapeComponent) group.get(group.size() - 1);
					cursor.setStart(lastItem.getY() + lastItem.getHeight());
				}

				ShapeComponent lastItem = (ShapeComponent) group.get(group.size() - 1);

				double endX = lastItem.getX() + lastItem.getWidth();

				cursor.clampCursor(endX);

				return true;
			}

			// In child mode the layers stay on the same page; otherwise each new layer moves the
			// cursor to the next basis and forces a page pass. A page extension clears the wrap
			// flag so the elements are laid out again.
			if (!childMode)
			{
				cursor.setCursor(tabPlacer.nextBasis(colIndex++));

				if (extendTo(cursor.getSpan() + 1.0D))
					if (wrap != null)
						wrap.value = false;

				layoutPass(extraBands, subBands, sourceData, skipSize);

				dirty = false;
			}
		}
		while (true);
	}

	private boolean placeFrame(TableLayout tab, SortableDataSet sourceData, int skipSize, BaseBand subBands, ObjectList extraBands, BaseBand metaBand, MutableBoolean wrap)
	{
		ExtentTracker cursor2 = null;
		ExtentTracker heightExt = null;
		ObjectList grp = null;
		ObjectList row = null;
		ObjectList cols = null;
		boolean wrapped = false;
		int j = 0;

		// A failed prepare still proceeds while rows exist. A successful prepare gives up only
		// when both header and footer are enabled.
		if (!tab.prepareTable(host.getCanvas(), sourceData, skipSize))
		{
			if (tab.countRows() == 0)
				return false;
		}
		else if (metaBand.isHeaderEnabled() && metaBand.isFooterEnabled())
			return false;

		cursor2 = new ExtentTracker();
		heightExt = new ExtentTracker();

		cursor2.setStart(tab.getY());
		cursor2.setCursor(tab.getX());

		if (childMode)
			cursor2.setLimit(cursor.getLimit());
		else
			cursor2.setLimit(getAvailableHeight());

		cursor2.setEnd(cursor.getEnd());

		heightExt.setStart(0.0D);
		heightExt.setCursor(bounds.getCursor());
		heightExt.setLimit(getAvailableHeight());
		heightExt.setEnd(bounds.getEnd());

		initExtent(heightExt, subBands, extraBands);

		try
		{
			boolean flow = childMode;

			if (this instanceof LinkShape)
				flow = ((LinkShape) this).inline;

			grp = tab.buildTable(cursor2, heightExt, sourceData, skipSize, childMode);

			if (grp == null || grp.size() == 0)
				return false;

			for (int i = 0; i < grp.size(); i++)
			{
				if (wrap == null || !wrap.value)
					wrapped = false;
				else
					wrapped = true;

				row = (ObjectList) grp.get(i);

				for (j = 0; j < row.size(); j++)
				{
					cols = (ObjectList) row.get(j);

					for (int n = 0; n < cols.size(); n++)
					{
						current.addItem((ShapeComponent) cols.get(n));
						dirty = false;
						dirty2 = false;
					}

					if (j < row.size() - 1)
					{
						resetRow();

						if (!wrapped)
							layoutElements(extraBands, subBands, sourceData, skipSize, true);
					}
				}

				if (!wrapped && wrap != null)
					wrap.value = true;

				stepBack(false);

				if (!childMode && i < grp.size() - 1)
				{
					// A new row group starts at the table gap rather than advancing the cursor,
					// and the last group never triggers a page pass.
					cursor.setCursor(tab.getGap());

					if (extendTo(cursor.getSpan() + 1.0D))
						if (wrap != null)
							wrap.value = false;

					layoutPass(extraBands, subBands, sourceData, skipSize);

					dirty = false;
				}
			}
		}
		catch (ExportCanceledException e)
		{
			throw e;
		}
		catch (ExportException e)
		{
			throw e;
		}
		catch (BarcodeException e)
		{
			return false;
		}

		if (childMode)
			cursor.setStart(tab.getBottomEdge());

		// The cursor is clamped to the table's right edge whether or not the table was split
		// across pages.
		cursor.clampCursor(tab.getRightEdge());

		return true;
	}

//	Data

	public SystemDataset shapeData;

//	Data

	protected boolean childMode;
	protected boolean keepTogether2;
	protected boolean hyphenated;
	private String name;
	private int depth;
	public int index;
	private int pageIndex;
	private int columnIndex2;
	private boolean visible3;
	public boolean dirty;
	private boolean focused;
	public boolean dirty2;
	private boolean forced;
	private ObjectList rows;
	private ObjectList cells;
	private ObjectList cell;
	private int lineWidth;
	private int colIndex;
	private double cachedDistance;
	private boolean animating;
	private BandShape fillGradient;
	private BandShape endItem;
	protected ObjectList anchorList;
	public ReportPage current;
	private BaseBand parent;
	public ExtentTracker cursor;
	private ExtentTracker bounds;
	protected double scale;
	public boolean visible;
}
