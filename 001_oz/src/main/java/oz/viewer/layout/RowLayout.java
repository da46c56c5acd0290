/*
 * Holds an ordered list of PageLayout parts and answers page-model queries for the whole sequence
 * as if it were a single part. Most queries walk the slots in order and skip null slots. Many also
 * skip parts whose isVisible() returns true, and some skip parts whose hasPages() returns false.
 * The kept values are summed, maximised or flattened; the lines lists of the kept parts are joined
 * end to end into one line numbering. A cursor made of index (a flat line) and offset (a cell in
 * that line) is moved by updateItem, advanceTo, setIndexAndSeek and setItemSelected, and cleared
 * by select and removeAt. Changing slots through addUnit, removeAt or moveItem re-runs relayout,
 * which gives every cell a new position.
 */
package oz.viewer.layout;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ReportPage;
import oz.viewer.document.DocumentView;

/**
 * Aggregate getters recompute on every call by walking all slots, so they follow the parts without
 * refreshing. Only extent and complete are cached; they change only through the calls that set
 * them, so a part changed directly can leave them out of date.
 */
public class RowLayout extends CellNavigator {

    // Current position: index = selected row, offset = cell within that row
    private int index;
    private int offset;

    // Largest column count among the visible parts
    private int extent;
    /**
     * Slots can hold null, and every walk below skips a null slot. addUnit fills a slot by
     * position after allocatePages sizes the list.
     */
    private ObjectList rows = new ObjectList(PageLayout.class);
    /**
     * Slot count that isComplete waits for, less skip. It starts at 0 and changes only through
     * setLimit.
     */
    private int limit;
    /**
     * Replaced by applyStyle only when the node passed is positive, so a call with 0 or less keeps
     * the previous mode. The value 18 selects the chained layout path in applyStyle.
     */
    private int mode = 1;
    /**
     * Set from the expand argument of each applyStyle call. It is reported by isVisible for this
     * composite itself, not for its parts.
     */
    private boolean visible = true;
    /**
     * Subtracted from limit in isComplete to lower the slot count needed. select sets it back to
     * 0.
     */
    private int skip;
    /**
     * Cache written only by updateComplete. Once true, isComplete returns true without checking
     * the parts, until select clears it.
     */
    private boolean complete;

    public RowLayout ()
    {
        limit = 0;
        // Passing -1 clears the cursor and the cached state without resetting any part.
        select(-1);
    }

    /** Passes a cell update to the given part and refreshes the position state. */
    public void updateItem (int cell, int value, int pageIndex)
    {
        // The part's own append runs first, so its lines and max columns already include the
        // update when the cursor is derived below.
        PageLayout page = (PageLayout)rows.get(pageIndex);
        if (page != null)
        {
            page.append(cell, value, pageIndex);
            // Only parts whose isVisible() returns false move the cursor or extent. Other parts
            // get the update and nothing more.
            if (!page.isVisible()) {
                int maxColumns = page.getMaxColumns();
                // The cursor is placed only on the first positive update after a reset, while
                // extent is still 0. For example, with earlier kept parts of 2 and 4 lines and
                // this part holding 3 lines, index becomes 2 + 6 = 8, the flat number of this
                // part's last line.
                if (extent == 0 && value > 0) {
                    this.index = page.lines.count() - 1;
                    for (int i = 0; i < pageIndex; i++)
                    {
                        PageLayout p = (PageLayout)rows.get(i);
                        // Earlier parts count only if they are non-null, report pages and are not
                        // visible. This matches the filter used by the getTotal methods.
                        if (p != null && p.hasPages() && !p.isVisible())
                            this.index += p.lines.count();
                    }
                    this.offset = firstCellIndex(this.index);
                }
                // Extent only grows here. It shrinks again only in select, removeAt,
                // setItemSelected or layoutAll.
                this.extent = OZ.maxInt(extent, maxColumns);
            }
        }
    }

    /** Resets the position state; a part index other than -1 also resets that part. */
    public void select (int row)
    {
        extent = 0;
        offset = 0;
        index = 0;
        expanded = false;
        complete = false;
        skip = 0;

        // The loop compares each slot with row, so an out-of-range row resets no part. A null slot
        // at that position is also left alone.
        if (row != -1)
        {
            PageLayout page = null;
            int size = rows.size();
            for ( int i = 0; i < size;i++)
            {
                page = (PageLayout)rows.get(i);
                if (page != null)
                    if (i == row)
                    {
                        page.reset(-1);
                    }
            }
        }
    }

    /**
     * Sums item counts of non-null parts that report pages and are not visible. It returns 0 when
     * there are no parts or every part is filtered out. The next three getters use the same filter
     * on other per-part values.
     */
    public int getTotalItemCount()
    {
        int count = 0;
        int size = rows.size();
        PageLayout page = null;
        for ( int i = 0; i < size;i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && page.hasPages() && !page.isVisible())
                count = count + page.getItemCount();
        }
        return count;
    }

    public int getTotalItemTotal()
    {
        int count = 0;
        int size = rows.size();
        PageLayout page = null;
        for ( int i = 0; i < size;i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && page.hasPages() && !page.isVisible())
                count = count + page.getItemTotal();
        }
        return count;
    }

    public int getTotalColumnCount()
    {
        int count = 0;
        int size = rows.size();
        PageLayout page = null;
        for ( int i = 0; i < size;i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && page.hasPages() && !page.isVisible())
                count = count + page.getColumnCount();
        }
        return count;
    }

    public int getTotalColumnTotal()
    {
        int count = 0;
        int size = rows.size();
        PageLayout page = null;
        for ( int i = 0; i < size;i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && page.hasPages() && !page.isVisible())
                count = count + page.getColumnTotal();
        }
        return count;
    }

    /**
     * Returns the item count of part index only if that part passes the filter. Otherwise, or when
     * index is out of range, the result is 0, so callers cannot tell a filtered part from an empty
     * one.
     */
    public int getItemCount(int index) {
        int count = 0;
        int size = rows.size();
        PageLayout page = null;
        for ( int i = 0; i < size;i++)
        {
            page = (PageLayout)rows.get(i);
            if (i == index && page != null && page.hasPages() && !page.isVisible()) {
                count = page.getItemCount();
                break;
            }
        }
        return count;
    }

    /**
     * Inclusive of part index, unlike getSizeBefore. For example, with kept parts of 5 and 7
     * items, index 1 gives 12.
     */
    public int getCumulativeItemCount(int index)
    {
        int count = 0;
        PageLayout page = null;
        for ( int i = 0; i <= index;i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && page.hasPages() && !page.isVisible())
                count = count + page.getItemCount();
        }
        return count;
    }

    public int getCumulativeColumnCount(int index)
    {
        int count = 0;
        PageLayout page = null;
        for ( int i = 0; i <= index;i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && page.hasPages() && !page.isVisible())
                count = count + page.getColumnCount();
        }
        return count;
    }

    /**
     * Page counts of the kept parts. findRowAt and getCellList map a global page number onto a
     * part using this same filter.
     */
    public int getTotalPageCount()
    {
        int count = 0;
        int size = rows.size();
        PageLayout ef = null;
        for ( int i = 0; i < size;i++)
        {
            ef = (PageLayout)rows.get(i);
            if (ef != null && ef.hasPages() && !ef.isVisible())
                count = count + ef.getPageCount();
        }
        return count;
    }

    public int getTotalRowTotal()
    {
        int count = 0;
        int size = rows.size();
        PageLayout ef = null;
        for ( int i = 0; i < size;i++)
        {
            ef = (PageLayout)rows.get(i);
            if (ef != null && ef.hasPages() && !ef.isVisible())
                count = count + ef.getRowTotal();
        }
        return count;
    }

    public int getTotalRowCount()
    {
        int count = 0;
        int size = rows.size();
        PageLayout page = null;
        for ( int i = 0; i < size;i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && page.hasPages() && !page.isVisible())
                count = count + page.getRowCount();
        }
        return count;
    }

    /**
     * Gives the cell count of flat line i. The line count from getCellCount ignores hasPages,
     * unlike the getTotal methods.
     */
    public int getItemValue(int i)
    {
        // Return total number of cells
        int count = getCellCount();
        // An empty layout reports one cell for any line, and an index past the line count reports
        // -1. An index equal to the line count passes this check, finds no line in the loop and
        // returns 0.
        if (count < 1) return 1;
        if (i > count) return -1;

        int itemCount = 0;
        int offset = 0;

        count = 0;
        int max = rows.size();
        PageLayout page = null;
        for ( int j = 0 ; j < max; j++)
        {
            page = (PageLayout)rows.get(j);
            if (page != null && !page.isVisible())
            {
                count += page.lines.size();
                // offset holds the lines of earlier kept parts. For example, with parts of 2 and 3
                // lines, i = 3 fails in the first part, and offset becomes 2. In the second part
                // it reads lines.get(1).
                if (i + 1 <= count)
                {
                    return page.lines.get(i - offset);
                }
                offset = count;
            }
        }
        return itemCount;
    }

    /**
     * Turns the cursor into a flat cell number. It sums the cell counts of every line before
     * index, then adds offset.
     */
    public int computeExtent()
    {
        // Return total number of cells
        int count = getCellCount();
        if (count < 1) return 0;

        index = getIndex();
        offset = getOffset();

        // On the first line the flat number is just the offset within it.
        if (index == 0) return offset;

        int columnCount = 0;
        count = 0;
        int total = 0;
        int size = rows.size();
        PageLayout page = null;
        for ( int j = 0 ; j < size; j++)
        {
            page = (PageLayout)rows.get(j);
            if (page != null && !page.isVisible())
            {
                int segs = page.lines.size();
                for (int i = 0; i < segs; i++)
                {
                    columnCount = page.lines.get(i);
                    count += columnCount;

                    if (index - 1 == total)
                    {
                        // Sum up to the current row plus the offset within it
                        columnCount = count + offset;
                        return columnCount;
                    }
                    total++;
                }
            }
        }
        // Reached only when index is past the last line; the result is then the total cell count.
        return count;
    }


    /**
     * Like computeExtent, but counts only cells that are non-null and whose isHidden() is false.
     * It counts every such cell in the lines before index, then those among the first offset cells
     * of line index.
     */
    public int countVisibleCells()
    {
        // Return total number of cells
        int count = getCellCount();
        if (count < 1) return 0;

        index = getIndex();
        offset = getOffset();

        int start = 0;
        boolean add = index == 0;

        int total = 0;
        int row = 0;
        int size = rows.size();
        PageLayout page = null;
        for ( int j = 0 ; j < size; j++)
        {
            page = (PageLayout)rows.get(j);
            if (page != null && !page.isVisible())
            {
                int segs = page.lines.size();
                for (int i = 0; i < segs; i++)
                {
                    ObjectList cells = page.getPageAt(i);
                    // add is set one line early, when the line just counted is line index - 1.
                    // That way this branch runs on line index itself and returns.
                    if (add)
                    {
                        OZ.minInt(offset, cells.count());
                        // The loop runs offset times, so offset must not exceed the size of the
                        // cell list.
                        for (int j1 = 0; j1 < offset; j1++)
                        {
                            ReportPage cell = (ReportPage)cells.elementAt(j1);
                            if (cell != null && !cell.isHidden())
                                total++;
                        }
                        return total;
                    }

                    start = cells.count();
                    for (int j1 = 0; j1 < start; j1++)
                    {
                        ReportPage cell = (ReportPage)cells.elementAt(j1);
                        if (cell != null && !cell.isHidden())
                            total++;
                    }

                    // The continue skips row++. This is harmless because add is already true and
                    // the next line returns.
                    if (index - 1 == row)
                    {
                        add = true;
                        continue;
                    }
                    row++;
                }
            }
        }
        return total;
    }

    public int getOffset()
    {
        return this.offset;
    }

    public int getIndex ()
    {
        return this.index;
    }

    public int getExtent ()
    {
        return this.extent;
    }

    /**
     * Determines if the specified part and column selections are valid.
     *
     * @param part   index of the requested part
     * @param column index of the requested column
     *
     * @return true if the selection is valid, false otherwise
     */
    public boolean isValidRange (int part, int column)
    {
        // part is a flat line number, not a slot index. The check compares column against the cell
        // count of that line.
        if (part < 0 || column < 0) return false;

        int count = getCellCount();
        if (count < 1) return false;
        // part equal to the line count passes here but matches no line in the loop, so it falls
        // through to false.
        if (part > count) return false;

        // Return total number of cells
        count = 0;
        int total = 0;
        int max = rows.size();
        PageLayout page = null;
        for ( int i = 0 ; i < max; i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && !page.isVisible())
            {
                count += page.lines.size();
                if (part < count)
                {
                    int limit = page.lines.get(part - total);

                    return column < limit;
                }
                total = count;
            }
        }
        return false;
    }


    /**
     * Moves offset to columnCount on the current line, but only if that line has more cells than
     * columnCount. On false the offset is left unchanged.
     */
    public boolean advanceTo (int columnCount)
    {
        int count = getCellCount();
        if (count < 1) return false;

        int total = 0;
        count = 0;
        int max = rows.size();
        PageLayout page = null;
        for ( int i = 0 ; i < max; i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && !page.isVisible())
            {
                count += page.lines.size();
                // Skips kept parts that end before the cursor line. total keeps their line count,
                // so index - total is local to the matched part.
                if (index + 1 > count)
                {
                    total = count;
                    continue;
                }
                if (page.lines.get(index - total) > columnCount)
                {
                    offset = columnCount;
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    /**
     * The new index is stored before the seek, so it stays even when advanceTo rejects the column
     * and returns false.
     */
    public boolean setIndexAndSeek (int row, int columnCount)
    {
        if (row < getCellCount())
        {
            index = row;
            return advanceTo(columnCount);
        }
        return false;
    }


    public boolean hasItems()
    {
        // Return total number of cells
        int count = getCellCount();
        if (count < 1)
        {
            return false;
        }
        return true;
    }

    /**
     * model must be a PageLayout or null, because the cast throws ClassCastException otherwise.
     * Extent is widened after relayout and only for a non-null model, so the cursor is not
     * touched.
     */
    public void addUnit(PageModel model, int pos)
    {
        rows.set(pos, (PageLayout)model);
        relayout();
        if (model != null)
        {
            extent = OZ.maxInt(extent, model.getMaxColumns());
        }
    }

    /**
     * isEnabled chooses the row layout. Otherwise isHidden chooses the column layout. When neither
     * is true, no cell is repositioned.
     */
    private void relayout()
    {
        if (isEnabled()) layoutRows();
        else if (isHidden()) layoutColumns();
    }

    /**
     * Gives every cell in the kept parts its place. The filter here ignores hasPages. rowIndex,
     * pageIndex and columnIndex carry the page, item and column counts of earlier parts, so
     * positions continue across parts.
     */
    public void layoutRows()
    {
        int max = rows.size();
        PageLayout page = null;
        int rowIndex = 0, pageIndex = 0, columnIndex = 0;
        for ( int ix = 0; ix < max; ix++)
        {
            page = (PageLayout)rows.get(ix);
            if (page != null && !page.isVisible())
            {
                ObjectList cells = null;
                ReportPage cell = null;
                int areaHeight = page.getItemCount();
                int height = areaHeight;
                int areaWidth = page.getPageCount();
                int width = page.getColumnCount();

                int offX = page.getMarginLeft(0);
                int r = 0, maxHeight = height + offX, c = 0;
                for (int j = 0; j < areaWidth; j++)
                {
                    cells = page.getPageAt(j);
                    if (cells != null)
                    {
                        int cellCount = page.getRowSize(j);
                        for (int k = 0; k < cellCount; k++)
                        {
                            cell = (ReportPage)cells.elementAt(k);
                            if (cell != null)
                            {
                                DocumentView doc = cell.document.getDocumentView();
                                // page_index is global, while column_index is local to the page
                                // list. pane_index is based on this part's getSizeBefore(0).
                                int page_index = j + rowIndex;
                                int column_index = k;
                                int pane_index = r + 1 + page.getSizeBefore(0);
                                int global_y = r + pageIndex;
                                int global_x = c + columnIndex;

                                cell.setPosition(page_index, column_index, pane_index, global_y, global_x, cellCount, areaWidth, areaHeight);
                                cell.setRenderMode(doc.getRenderMode());

                                // r counts every non-null cell of the part, and c counts only
                                // those whose isHidden() is false. So global_y grows for every
                                // cell and global_x skips the others. For example, after a first
                                // part with 5 items and 4 columns, the second part starts at
                                // global_y 5 and global_x 4.
                                r++;
                                if (!(cell.isHidden()))
                                {
                                    c++;
                                }
                            }
                        }
                    }
                }

                // The offsets grow once per part, after all of its cells. For example, after a
                // part of 2 pages, the next part's first page_index is 2.
                rowIndex += areaWidth;
                pageIndex += areaHeight;
                columnIndex += width;
            }
        }
    }

    /**
     * Positions cells by walking the global page list instead of part by part. global_y counts
     * every non-null cell, and drawSize counts only those whose isHidden() is false.
     */
    public void layoutColumns()
    {
        int drawSize = 0;
        int page_area = getTotalItemCount();
        int page_height = page_area;
        int area_width = getTotalPageCount();
        int width = getTotalOtherSize();

        ObjectList cells = null;
        ReportPage cell = null;
        int global_y = 0;
        // Span given to every cell unless the right-to-left branch replaces it: total item count
        // plus getTotalOtherSize.
        int offX = page_height + width;
        // relayout calls this method only when isHidden() is true, so on that path vert is true.
        // The final else branch runs only for direct calls.
        boolean vert = isHidden();
        boolean vertRight = false;
        if (area_width > 0)
        {
            cells = getCellList(0);
            if ((cells != null) && (getItemValue(0) > 0))
            {
                cell = (ReportPage)cells.elementAt(0);
                // The direction comes from the first cell of page 0 alone. It is right-to-left
                // when its viewer's contentPane2 exists and its java.awt ComponentOrientation is
                // not left-to-right; that choice then applies to every cell.
                if (cell != null)
                    vertRight = cell.document.getDocumentView().viewer.contentPane2 != null && !cell.document.getDocumentView().viewer.contentPane2.getComponentOrientation().isLeftToRight();
            }
        }

        for (int i = 0; i < area_width ; i++)
        {
            cells = getCellList(i);

            if (cells != null) {
                // The cell count of each page comes from getItemValue, so a page with no lines
                // gives 0 and is skipped.
                int segMax = getItemValue(i);
                for (int j = 0; j < segMax; j++)
                {
                    cell = (ReportPage)cells.elementAt(j);
                    if (cell != null)
                    {
                        DocumentView document = cell.document.getDocumentView();
                        int renderMode = document.getRenderMode();

                        if (vert && !vertRight) {
                            cell.setPosition(i, j, global_y + 1 + getLeadingSize(renderMode), global_y, drawSize, segMax, area_width, page_area);
                        } else if (vert && vertRight) {
                            // The cell's render mode is passed as the part number to getOtherSize,
                            // getItemCount, getSizeOf and getCumulativeItemCount. The span set
                            // here carries over to later cells.
                            int t = getOtherSize(renderMode);
                            offX = getItemCount(renderMode) + t;
                            cell.setPosition(i, j, global_y + 1 + getSizeOf(renderMode) - getCumulativeItemCount(renderMode - 1), global_y, drawSize, segMax, area_width, page_area);
                        } else {
                            cell.setPosition(i, j, global_y + 1 + getSizeOf(renderMode), global_y, drawSize, segMax, area_width, page_area);
                        }

                        cell.setRenderMode(document.getRenderMode());
                        cell.setSpan(offX);

                        global_y++;
                        if (!(cell.isHidden()))
                            drawSize++;
                    }
                }
            }
        }
    }


    /**
     * Removes a part from the collection.
     *
     * @param target index of the part to remove
     */
    public void removeAt (int target)
    {
        // The slot is cleared by removal, so the indexes of all later parts drop by one before
        // relayout runs.
        PageLayout page = (PageLayout)rows.get(target);

        rows.remove(target);
        int size = rows.size();
        relayout();

        extent = 0;
        for ( int i = 0; i < size; i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && !page.isVisible()) {
                extent = OZ.maxInt(extent, page.getMaxColumns());
            }
        }

        index = 0;
        offset = 0;
    }


    /**
     * Counts lines of non-null parts whose isVisible() is false, ignoring hasPages. Every
     * flat-line method uses this count as its upper bound.
     */
    public int getCellCount()
    {
        int total = 0;
        int i, max = rows.size();
        PageLayout page = null;
        for ( i = 0 ; i < max; i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && !page.isVisible())
                total += page.lines.size();
        }
        return total;
    }

    /**
     * Lays out only that part again. Unlike layoutAll, it leaves extent and the cursor as they
     * are.
     */
    public void updateAt( int target)
    {
        PageLayout page = (PageLayout)rows.get(target);
        if (page != null)
        {
            page.layoutAll();
        }
    }

    public ObjectList getRowCells( int r)
    {
        if (rows.size() == 0) return null;

        PageLayout page = null;

        // The same number r selects the slot and is passed to the part's getPageList.
        page = (PageLayout)rows.get(r);
        if (page == null) return null;
        return page.getPageList(r);
    }

    /**
     * Maps a global page number onto a kept part by subtracting the page count of each part it
     * passes. For example, with parts of 3 and 4 pages, column 5 becomes 2 in the second part.
     */
    public ObjectList getCellList( int column)
    {
        int max = rows.size();
        PageLayout page = null;
        for (int p = 0 ; p < max; p++)
        {
            page = (PageLayout)rows.get(p);
            if (page != null && page.hasPages() && !page.isVisible())
            {
                if (page.getPageCount() < column + 1)
                    column -= page.getPageCount();
                else
                if (page.getPageList(p) != null && page.getPageList(p).length() > column)
                {
                    return (ObjectList)page.getPageList(p).elementAt(column);
                }

            }
        }
        return null;
    }

    public ReportPage getCell (int p, int column)
    {
        PageLayout page = null;
        int max = rows.size();
        for (int x0 = 0 ; x0 < max; x0++)
        {
            page = (PageLayout)rows.get(x0);
            if (page != null && page.hasPages() && !page.isVisible())
            {
                // The same global-to-local walk as getCellList. The part's own isValidRange
                // decides whether the column exists; when it does not, later parts are tried with
                // the same local page number.
                if (p + 1 > page.getPageCount())
                {
                    p = p - page.getPageCount();
                }
                else if (page.isValidRange(p, column))
                {
                    return page.getCell(p, column);
                }
            }
        }
        return null;
    }

    /**
     * Returns null for any flags, column and tag, so findCellNamed finds nothing through this
     * composite.
     */
    public ReportPage lookupCell( int flags, int column, String tag)
    {
        return null;
    }

    /**
     * Gets the index of the part containing a column.
     *
     * @param p      index of the part to search
     * @param column index of the column to search for
     *
     * @return index of the part
     */
    public int indexOfRow( int p, int column)
    {
        PageLayout page = null;
        int max = rows.size();
        for (int x0 = 0 ; x0 < max; x0++)
        {
            page = (PageLayout)rows.get(x0);
            if (page != null && page.hasPages() && !page.isVisible())
            {
                // The local page number is carried from part to part, as in getCell. The result is
                // a slot index, so it counts null and filtered slots.
                if (p + 1 > page.getPageCount())
                {
                    p = p - page.getPageCount();
                }
                else
                if (page.isValidRange(p, column))
                {
                    return x0;
                }
            }
        }
        return -1;
    }

    /**
     * Number of pages in the visible parts before the given part.
     *
     * @param pane index of the part
     *
     * @return page count
     */
    public int getSizeBefore (int pane)
    {
        // Exclusive of pane. For example, with kept parts of 3 and 4 pages, pane 1 gives 3, and
        // pane 0 gives 0.
        int result = 0;
        for (int i = 0; i < pane ; i++)
        {
            PageLayout page = (PageLayout)rows.get(i);
            if (page != null && page.hasPages() && ! page.isVisible())
                result = result + page.getPageCount();
        }

        return result;
    }

    /**
     * Like getSizeBefore, but it sums row counts instead of page counts.
     */
    public int getCountBefore (int row)
    {
        int result = 0;
        for (int i = 0; i <row ; i++)
        {
            PageLayout page = (PageLayout)rows.get(i);
            if (page != null && page.hasPages() && ! page.isVisible())
                result = result + page.getRowCount();
        }

        return result;
    }

    /**
     * Number of pages in the visible parts up to and including the given part.
     *
     * @param pane index of the part
     *
     * @return page count
     */
    public int getSizeThrough( int pane)
    {
        PageLayout page = null;
        int result = 0;
        // Loops up to and including pane, so pane must be a valid slot index.
        for (int x0 = 0 ; x0 <= pane; x0++)
        {
            page = (PageLayout)rows.get(x0);
            if (page != null && page.hasPages() && !page.isVisible())
                result = result + page.getPageCount();
        }
        return result;
    }

    /**
     * Index of the part that contains a global page index.
     *
     * @param index global page index
     *
     * @return the part index, or -1
     */
    public int findRowAt( int index)
    {
        // Returns the first slot whose inclusive page total passes index. A filtered part adds
        // nothing to the total, so the search passes over it. For example, with page counts 3 and
        // 4, index 3 gives slot 1. Each step re-sums from slot 0.
        int max = rows.size();
        for (int x0 = 0 ; x0 < max; x0++) {
            int through = getSizeThrough(x0);
            if (through > index) return x0;
        }
        return -1;
    }

    /**
     * Copies the part at moveTo into slot pos, then drops the last slot. Slot moveTo keeps its
     * part unless it was the last slot, so a move leaves one slot fewer.
     */
    public void moveItem( int pos, final int moveTo)
    {
        PageLayout page = (PageLayout)rows.get(moveTo);
        rows.set(pos, page);
        rows.remove(rows.size() - 1);
        relayout();
    }

    public PageModel getUnit( int part)
    {
        return (PageModel)rows.get(part);
    }


    public void onItemAdded(int index)
    {
    }

    public void onItemRemoved(int index)
    {
    }


    /**
     * Sums getSizeBefore(0) of the kept parts from 0 through part, capped at the slot count so a
     * large part value cannot read past the list.
     */
    public int getLeadingSize(int part)
    {
        int width = 0;

        int rowIndex = part + 1;
        PageLayout page = null;
        int max = rows.size();
        rowIndex = OZ.minInt(max, rowIndex);
        for (int i = 0; i < rowIndex ; i++)
        {
            page = (PageLayout)rows.get(i);
            if (page != null && !page.isVisible())
                width += page.getSizeBefore(0);
        }

        return width;
    }

    /**
     * Returns getSizeBefore(0) of that one part when it is non-null and not visible, and 0
     * otherwise.
     */
    public int getSizeOf( int part)
    {
        int width = 0;

        // returns the layout size of the given part
        int x0 = 0;
        PageLayout page = null;
        int max = rows.size();
        for ( x0 = 0; x0 < max; x0++)
        {
            page = (PageLayout)rows.get(x0);
            if (x0 == part && page != null && ! page.isVisible())
                return page.getSizeBefore(0);
        }

        return width;
    }

    /**
     * The getCountBefore counterpart of getSizeOf, for a single part.
     */
    public int getOtherSize( int part)
    {
        int width = 0;

        int x0 = 0;
        PageLayout page = null;
        int max = rows.size();
        for ( x0 = 0; x0 < max; x0++)
        {
            page = (PageLayout)rows.get(x0);
            if (x0 == part && page != null && ! page.isVisible())
                return page.getCountBefore(0);
        }

        return width;
    }

    /**
     * Sums getCountBefore(0) over all non-null parts whose isVisible() is false. layoutColumns
     * adds it to the span.
     */
    public int getTotalOtherSize()
    {
        int width = 0;

        int x0 = 0;
        PageLayout page = null;
        int max = rows.size();
        for ( x0 = 0; x0 < max; x0++)
        {
            page = (PageLayout)rows.get(x0);
            if (page != null && ! page.isVisible())
                width += page.getCountBefore(0);
        }

        return width;
    }

    /**
     * Complete means enough slots exist and every non-null slot reports isFinished. Null slots do
     * not hold completion back.
     */
    public boolean isComplete()
    {
        if (complete) return true;

        int i = 0;
        PageLayout page = null;
        int size = rows.size();
        // Needs more than limit - skip slots. For example, with limit 5 and skip 1, four slots
        // give false whatever the parts report.
        if (size <= limit - skip) return false;
        for ( i = 0; i < size; i++)
        {
            page = (PageLayout)rows.get(i);
            if (page == null || page.isFinished()) continue;
            return false;
        }

        return true;
    }
    /**
     * Stores the current answer, so later isComplete calls return true without walking the parts
     * once it has held.
     */
    public void updateComplete()
    {
        complete = isComplete();
    }

    public void setLimit(final int val) { limit = val; }

    public int getLimit()
    {
        return limit;
    }

    /**
     * Largest width among non-null parts whose isVisible() is false. This ignores hasPages, and
     * there is no part with any width returns 0.
     */
    public double getTotalRatio()
    {
        PageModel page = null;
        double best_zoom = 0;
        int max = rows.size();
        for (int i = 0; i < max; i++)
        {
            page = (PageModel)rows.get(i);
            if (page == null || page.isVisible()) continue;
            best_zoom = OZ.maxDouble(best_zoom, page.getWidth());
        }
        return best_zoom;
    }

    /**
     * Largest baseline of the same parts, so the composite lines up with its deepest part.
     */
    public double getTotalSpan()
    {
        PageModel page = null;
        double best_zoom = 0;
        int max = rows.size();
        for (int i = 0; i < max; i++)
        {
            page = (PageModel)rows.get(i);
            if (page == null || page.isVisible()) continue;
            best_zoom = OZ.maxDouble(best_zoom, page.getBaseline());
        }
        return best_zoom;
    }

    /**
     * Heights are summed, not maximised, so the parts count as stacked, unlike width and baseline.
     */
    public double getTotalLength()
    {
        PageModel page = null;
        double best_zoom = 0;
        int max = rows.size();
        for (int i = 0; i < max; i++)
        {
            page = (PageModel)rows.get(i);
            if (page == null || page.isVisible()) continue;
            best_zoom += page.getHeight();
        }
        return best_zoom;
    }

    public void onZoomChanged(double val) {}

    public void onPaddingChanged(double val) {}

    public void onSpacingChanged(double val) {}

    /**
     * Counts slots, null ones included, unlike getCellCount.
     */
    public int getLineCount()
    {
        return this.rows.size();
    }

    public boolean isLocked()
    {
        return true;
    }

    public void applyStyle (int node, boolean expand, DocumentView document)
    {
        // A positive node replaces the mode before the test below, so one call can switch into or
        // out of the chained path.
        if (node > 0) this.mode = node;

        this.visible = expand;

        int max = this.rows.size();
        PageLayout part = null;

        // The chained path runs only when mode is 18, a document is given and its renderer options
        // report continuous.
        if (mode == 18 && document != null && document.getRenderer().getOptions(true).isContinuous())
        {
            int row = -1;
            // Finds the last non-null part whose isVisible() is false, so that part alone gets the
            // last flag in layoutCells.
            for (int i = 0; i < max; i++) {
                part = (PageLayout)rows.get(i);
                if (part != null && !part.isVisible())
                {
                    row = i;
                }
            }

            ReportPage last = null;
            double widthAdj = 0;
            for (int i = 0;i < max; i++)
            {
                part = (PageLayout)rows.get(i);

                if (part != null) {
                    if (part.isVisible())
                        part.applyLayout(node, expand, null);
                    else {
                        // Each part gets the cell returned by the previous one and the summed
                        // widths of earlier parts. This order makes the parts continue one
                        // another. Parts whose isVisible() is true are laid out without a
                        // document.
                        last = part.layoutCells(node, expand, document, true, last, row == i, widthAdj);
                        widthAdj += part.getWidth();
                    }
                }
            }
            // Returns so the parts are not laid out a second time by the plain loop below.
            return;
        }

        for (int i = 0;i < max; i++)
        {
            part = (PageLayout)rows.get(i);

            if (part != null)
                part.applyLayout(node, expand, document);
        }
    }

    public int getMode()
    {
        return this.mode;
    }

    public boolean isVisible()
    {
        return this.visible;
    }

    public void setSkip( int value) { this.skip = value; }

    public boolean isExcluded()
    {
        return false;
    }

    /**
     * Changes the part's visible flag, then rebuilds extent and moves the cursor so it keeps
     * pointing into the lines that remain.
     */
    public void setItemSelected( boolean selected, int index)
    {
        PageLayout part = (PageLayout)rows.get(index);
        part.setVisible(selected);
        int count = 0;
        int max = rows.size();
        extent = 0;
        for (int i = 0; i < max; i++)
        {
            part = (PageLayout)rows.get(i);

            if (part != null)
            {
                if (index == i) {
                    // count holds the lines of kept parts before this one. A cursor inside the
                    // part jumps to the part's start and then to findNextEmptyRow.
                    if ( this.index < count + part.getPageCount()) {
                        if ( this.index >= count) {
                            this.index = count;
                            this.index = findNextEmptyRow(this.index);
                            offset = firstCellIndex(this.index);
                        }
                    }
                    else
                        this.index = this.index - part.getPageCount();
                }
            }

            // The flag was set before the loop, so this part's lines and columns count according
            // to its new state.
            if (part != null && !part.isVisible()) {
                count += part.lines.size();
                extent = OZ.maxInt(extent, part.getMaxColumns());
            }
        }
    }

    public ReportPage findLastCell()
    {
        int max = rows.size();
        PageLayout part = null;
        ReportPage cell = null;

        // Searches from the last slot backwards, so the result comes from the latest kept part
        // with a last item. Parts returning null are passed over.
        for (int i = max - 1; i >= 0 ; i--)
        {
            part = (PageLayout)rows.get(i);
            if (part != null && part.hasPages() && !part.isVisible())
            {
                cell = part.findLastItem();
                if (cell != null) return cell;
            }
        }
        return null;
    }

    public int layoutAll()
    {
        // Every non-null part is laid out, but only parts whose isVisible() is false add to the
        // returned count and to the rebuilt extent.
        int count = 0;
        int max = rows.size();
        extent = 0;
        PageLayout part = null;
        for (int i = 0; i < max; i++)
        {
            part = (PageLayout)rows.get(i);
            if (part != null)
            {
                int laidOut = part.layoutAll();
                if (!part.isVisible()) {
                    extent = OZ.maxInt(extent, part.getMaxColumns());
                    count += laidOut;
                }
            }
        }

        return count;
    }

    // PageModel under the names this composite uses for them
    public void reset(int row) { select(row); }
    public void append(int cell, int value, int part) { updateItem(cell, value, part); }
    public int getPageCount() { return getTotalPageCount(); }
    public int getRowCount() { return getTotalRowCount(); }
    public int getRowTotal() { return getTotalRowTotal(); }
    public int getItemCount() { return getTotalItemCount(); }
    public int getItemTotal() { return getTotalItemTotal(); }
    public int getColumnCount() { return getTotalColumnCount(); }
    public int getColumnTotal() { return getTotalColumnTotal(); }
    public int getMaxColumns() { return getExtent(); }
    public int getRowSize(int i) { return getItemValue(i); }
    public int getItemCountAt(int part) { return getItemCount(part); }
    public int getItemOffset() { return computeExtent(); }
    public int countVisibleItems() { return countVisibleCells(); }
    public int getOffsetInPage() { return getOffset(); }
    public int getPageIndex() { return getIndex(); }
    public boolean hasPages() { return hasItems(); }
    public void setSource(PageModel model, int pos) { addUnit(model, pos); }
    public void allocatePages(int size) { rows.setSize(size); }
    public ObjectList getPageList(int part) { return getRowCells(part); }
    public ObjectList getPageAt(int index) { return getCellList(index); }
    public ReportPage findLastItem() { return findLastCell(); }
    public ReportPage findCellNamed(int flags, int column, String tag) { return lookupCell(flags, column, tag); }
    public int getCumulativeA(int part) { return getCumulativeItemCount(part); }
    public int getCumulativeC(int part) { return getCumulativeColumnCount(part); }
    /**
     * A valid range gives 0, and any other gives -1.
     */
    public int checkRange(int part, int column) { return isValidRange(part, column) ? 0 : -1; }
    public boolean isFinished() { return isComplete(); }
    /**
     * Caches isComplete; see updateComplete.
     */
    public void markFinished() { updateComplete(); }
    public double getWidth() { return getTotalRatio(); }
    public double getHeight() { return getTotalLength(); }
    public double getBaseline() { return getTotalSpan(); }
    // the sizes are those of the parts
    public void setWidth(double v) {}
    public void setHeight(double v) {}
    public void setBaseline(double v) {}
    public int getFlags() { return getMode(); }
    /**
     * True until every part is finished and enough slots exist.
     */
    public boolean isUpdating() { return !isComplete(); }
    public void applyLayout(int node, boolean expand, DocumentView document) { applyStyle(node, expand, document); }
    /**
     * Sends the margin to every non-null part. There is no composite margin to store.
     */
    public void setMarginLeft(int v) { for (int i = 0; i < rows.size(); i++) if (rows.get(i) != null) ((PageModel) rows.get(i)).setMarginLeft(v); }
    public void setMarginTop(int v) { for (int i = 0; i < rows.size(); i++) if (rows.get(i) != null) ((PageModel) rows.get(i)).setMarginTop(v); }
    /**
     * Reads margin 0 of the given part; a null slot gives 0.
     */
    public int getMarginLeft(int part) { PageModel m = (PageModel) rows.get(part); return m == null ? 0 : m.getMarginLeft(0); }
    public int getMarginLeftFor(int part) { return getMarginLeft(part); }
    public int getMarginTopFor(int part) { PageModel m = (PageModel) rows.get(part); return m == null ? 0 : m.getMarginTop(); }
    /**
     * The composite's top margin is that of slot 0.
     */
    public int getMarginTop() { return getMarginTopFor(0); }
}
