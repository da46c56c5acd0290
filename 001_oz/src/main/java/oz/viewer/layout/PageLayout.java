/*
 * Keeps a grid of report pages arranged in rows, plus a cursor into that grid. Two stores are kept
 * in step: `lines` holds the page count of each row given to append, and `pages` holds one
 * ObjectList of ReportPage cells per row once allocatePages has created it. append and layoutAll
 * fill the totals (items, columns, rows, widest row) that the getters report. The cursor
 * (pageIndex, offsetInPage) is moved by append, setOffsetInPage and setIndexAndSeek, and is
 * checked against `lines`. layoutCells then gives each visible cell grid coordinates and records
 * width and baseline; countVisibleItems and removePageAt read `pages` directly, so they expect
 * allocatePages to have run.
 */
package oz.viewer.layout;

import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ReportPage;
import oz.viewer.document.DocumentView;

public class PageLayout extends CellNavigator
{
    /**
     * Sum of column counts: the columns passed to append, or the visible cells counted by
     * layoutAll.
     */
    private int columnTotal;
    /**
     * Largest column count of any one row.
     */
    private int maxColumns;
    /**
     * Row of the cursor; append sets it to the first row that brings columns, and setIndexAndSeek
     * changes it.
     */
    private int pageIndex;
    /**
     * Position of the cursor inside row pageIndex; setOffsetInPage keeps it below that row's entry
     * in lines.
     */
    private int offsetInPage;

    /**
     * One ObjectList of ReportPage cells per row; null until allocatePages, and setSource sets it
     * back to null.
     */
    private ObjectList pages;
    private boolean finished;
    private double width;
    private double height;
    /**
     * Set by layoutCells, either to the start of the last pair or to the final y.
     */
    private double baseline;
    /**
     * All cells, hidden ones included.
     */
    private int itemTotal;
    /**
     * Rows that have at least one column (append) or at least one visible cell (layoutAll).
     */
    private int rowTotal;
    /**
     * Passed to every getPosition call made while laying out.
     */
    private boolean updating;
    /**
     * Layout mode bits read by layoutCells: 0x10 enables it, 2 lays cells out in pairs, 1 stacks a
     * row's cells along y.
     */
    private int flags;
    /**
     * Page count per appended row, read by the range checks, getRowSize and getItemOffset;
     * removePageAt keeps it index-aligned with pages.
     */
    public IntList lines;
    private boolean visible;
    private int marginLeft;
    private int marginTop;

    public PageLayout()
    {
        this.lines = new IntList();
        // Starts in mode 1 without bit 0x10, so layoutCells returns null until it is given flags
        // with 0x10 set.
        this.flags = 1;
        this.updating = true;

        // reset zeroes counters, cursor and sizes; the margins and visibility set below are not
        // touched by reset, so later resets keep them.
        reset(-1);

        this.marginLeft = 0;
        this.marginTop = 0;

        this.visible = false;
    }

    /**
     * Clears the per-row counts, totals, cursor, sizes, the finished flag and the inherited
     * expanded flag; the pages list and flags stay as they are. The argument is not used.
     */
    public void reset(int ignored)
    {
        this.lines.clear();
        this.itemTotal = 0;
        this.columnTotal = 0;
        this.rowTotal = 0;
        this.maxColumns = 0;
        this.offsetInPage = 0;
        this.pageIndex = 0;

        this.expanded = false;

        this.width = 0.0D;
        this.height = 0.0D;
        this.baseline = 0.0D;
        this.finished = false;
    }

    /**
     * Records one row with `pages` cells, of which `columns` count as columns; a row with zero
     * pages is dropped whatever its columns, so it gets no entry in lines. Example: append(3,0),
     * append(4,2), append(2,1) give lines [3,4,2], itemTotal 9, columnTotal 3, rowTotal 2,
     * maxColumns 2 and the cursor on row 1. The third argument is not used.
     */
    public void append(int pages, int columns, int ignored)
    {
        if (pages == 0)
        {
            return;
        }

        this.lines.add(pages);

        if (this.maxColumns < columns)
        {
            this.maxColumns = columns;
        }

        this.itemTotal += pages;

        // columnTotal is still zero only until the first row with columns arrives, so the cursor
        // is placed once, on that row, at the index firstCellIndex gives for it.
        if (this.columnTotal == 0
                && (columns > 0))
        {
            this.pageIndex = (this.lines.size() - 1);

            this.offsetInPage = firstCellIndex(this.pageIndex);
        }

        this.columnTotal += columns;

        if (columns > 0)
        {
            this.rowTotal += 1;
        }
    }

    /**
     * Reports 1 for an empty layout so there is always one page to show; getItemTotal gives the
     * raw sum. getColumnCount, getPageCount and getRowCount floor at 1 the same way.
     */
    public int getItemCount()
    {
        if (this.lines.size() < 1)
        {
            return 1;
        }

        return this.itemTotal;
    }

    public int getItemTotal()
    {
        return this.itemTotal;
    }

    public int getColumnCount()
    {
        if (this.columnTotal < 1)
        {
            return 1;
        }

        return this.columnTotal;
    }

    public int getColumnTotal()
    {
        return this.columnTotal;
    }

    public int getPageCount()
    {
        if (this.lines.size() < 1)
        {
            return 1;
        }

        return this.lines.size();
    }

    public int getRowCount()
    {
        if (this.rowTotal < 1)
        {
            return 1;
        }

        return this.rowTotal;
    }

    public int getRowTotal()
    {
        return this.rowTotal;
    }

    /**
     * 1 when no row exists (matching getItemCount), -1 for an index past the last row, otherwise
     * the page count appended for that row.
     */
    public int getRowSize(int pageIndex)
    {
        if (this.lines.size() < 1)
        {
            return 1;
        }

        if (pageIndex >= this.lines.size())
        {
            return -1;
        }

        return this.lines.get(pageIndex);
    }

    /**
     * Global index of the cursor: the pages of all rows before pageIndex plus offsetInPage. With
     * lines [3,4,2], pageIndex 1 and offset 2 the result is 3 + 2 = 5; for row 0 the loop would
     * add nothing, so both branches agree.
     */
    public int getItemOffset()
    {
        if (this.lines.size() < 1)
        {
            return 0;
        }

        int offset = 0;

        if (this.pageIndex == 0)
        {
            offset = this.offsetInPage;
        }
        else
        {
            for (int i = 0; i < this.pageIndex; i++)
            {
                offset += this.lines.get(i);
            }

            offset += this.offsetInPage;
        }

        return offset;
    }

    /**
     * The per-report queries below return fixed values, and getUnit returns the layout itself, so
     * every unit index leads back to this object.
     */
    public int getItemCountAt(int ignored)
    {
        return 0;
    }

    public int getSizeBefore(int ignored)
    {
        return 0;
    }

    public int getCountBefore(int ignored)
    {
        return 0;
    }

    public PageModel getUnit(int ignored)
    {
        return this;
    }

    public int getSizeThrough(int ignored)
    {
        return 0;
    }

    public int findRowAt(int ignored)
    {
        return -1;
    }

    public int getCumulativeA(int ignored)
    {
        return 0;
    }

    public int getCumulativeC(int ignored)
    {
        return 0;
    }

    /**
     * Counts cells that are non-null and not hidden, first in every full row before the cursor
     * row, then in the cursor row up to offsetInPage. Both loops are capped by the list sizes, so
     * a cursor past the end of pages counts only existing rows. Example: rows [A, B(hidden)] and
     * [C, D] with the cursor at (1,1) count A and C, giving 2.
     */
    public int countVisibleItems()
    {
        if (this.lines.size() < 1)
        {
            return 0;
        }

        int counter = 0;
        int i;
        int len;
        int j;
        int columnCount;
        ObjectList items;
        ReportPage item;

        for (i = 0, len = OZ.minInt(this.pageIndex, this.pages.size()); i < len; i++)
        {
            items = (ObjectList) this.pages.get(i);

            for (j = 0, columnCount = items.count(); j < columnCount; j++)
            {
                item = (ReportPage) items.get(j);

                if ((item != null)
                        && (!item.isHidden()))
                {
                    counter++;
                }
            }
        }

        if (this.pageIndex < this.pages.size())
        {
            items = (ObjectList) this.pages.get(this.pageIndex);

            for (i = 0, j = OZ.minInt(this.offsetInPage, items.count()); i < j; i++)
            {
                item = (ReportPage) items.get(i);

                if ((item != null)
                        && (!item.isHidden()))
                {
                    counter++;
                }
            }
        }

        return counter;
    }

    public int getOffsetInPage()
    {
        return this.offsetInPage;
    }

    public int getPageIndex()
    {
        return this.pageIndex;
    }

    public int getMaxColumns()
    {
        return this.maxColumns;
    }

    public boolean hasPages()
    {
        if (this.lines.size() < 1)
        {
            return false;
        }

        return true;
    }

    /**
     * True only for a non-negative pair inside the appended rows: with lines [3,4], (1,3) passes
     * while (1,4) and (2,0) fail.
     */
    public boolean isValidRange(int pageIndex, int offsetInPage)
    {
        if ((pageIndex < 0)
                || (offsetInPage < 0))
        {
            return false;
        }

        if (this.lines.size() < 1)
        {
            return false;
        }

        if (pageIndex >= this.lines.size())
        {
            return false;
        }

        if (offsetInPage >= this.lines.get(pageIndex))
        {
            return false;
        }

        return true;
    }

    /**
     * Accepts an offset below the current row's page count; a rejected offset, or an empty layout,
     * leaves the cursor unchanged and returns false.
     */
    public boolean setOffsetInPage(int offsetInPage)
    {
        if (this.lines.size() < 1)
        {
            return false;
        }

        if (this.lines.get(this.pageIndex) > offsetInPage)
        {
            this.offsetInPage = offsetInPage;
            return true;
        }

        return false;
    }

    /**
     * The row is stored before the offset is checked, so a false result from setOffsetInPage still
     * leaves the cursor on the new row with its old offset.
     */
    public boolean setIndexAndSeek(int pageIndex, int offsetInPage)
    {
        if (pageIndex < this.lines.size())
        {
            this.pageIndex = pageIndex;
            return setOffsetInPage(offsetInPage);
        }

        return false;
    }

    /**
     * moveItem and removeAt do nothing in this layout.
     */
    public void moveItem(int a, int b)
    {
    }

    /**
     * Both arguments are ignored; only the pages list is dropped, so getPageAt returns null until
     * allocatePages runs again.
     */
    public void setSource(PageModel model, int flags)
    {
        this.pages = null;
    }

    public void removeAt(int ignored)
    {
    }

    /**
     * The size is not used; any earlier rows are replaced by a new empty list.
     */
    public void allocatePages(int size)
    {
        this.pages = new ObjectList(ObjectList.class);
    }

    public ObjectList getPageList(int ignored)
    {
        return this.pages;
    }

    /**
     * null for a negative or too-large index, and before allocatePages.
     */
    public ObjectList getPageAt(int index)
    {
        if ((index < 0)
                || (this.pages == null)
                || (this.pages.size() <= index))
        {
            return null;
        }

        return (ObjectList) this.pages.get(index);
    }

    /**
     * Walks rows from last to first and each row from its last cell backwards, returning the first
     * cell that is not hidden; null when pages is missing or every cell is hidden.
     */
    public ReportPage findLastItem()
    {
        if (this.pages == null)
        {
            return null;
        }
        ReportPage in;
        ObjectList columns;
        for (int i = this.pages.count() - 1; i >= 0; )
        {
            columns = (ObjectList) this.pages.elementAt(i--);

            for (int j = columns.count() - 1; j >= 0; )
            {
                in = (ReportPage) columns.elementAt(j--);

                if (!in.isHidden())
                {
                    return in;
                }
            }
        }

        return null;
    }

    /**
     * Only pages and the row are checked for null, not the index range; getPage in PageModel
     * checks isValidRange before calling this.
     */
    public ReportPage getCell(int i, int j)
    {
        if ((this.pages == null)
                || (this.pages.get(i) == null))
        {
            return null;
        }

        return (ReportPage) ((ObjectList) this.pages.get(i)).get(j);
    }

    /**
     * Counts rows whose first cell comes from the band called name and returns the cell at column
     * in the (index + 1)-th such row, or null when that row is too short or fewer rows match.
     * Because && stops early, x grows only for matching rows. Example: if rows 1 and 4 match,
     * index 1 picks row 4.
     */
    public ReportPage findCellNamed(int index, int column, String name)
    {
        if (this.pages == null)
        {
            return null;
        }

        int x = 0;
        int m = this.pages.count();

        for (int i = 0; i < m; )
        {
            ObjectList cells = (ObjectList) this.pages.elementAt(i++);

            if ((cells.count() > 0) && (bandName((ReportPage) cells.elementAt(0)).equals(name)) && (++x == (index + 1)))
            {
                if (column < cells.count())
                {
                    return (ReportPage) cells.elementAt(column);
                }

                return null;
            }
        }

        return null;
    }

    /** name of the band (layout of the page's document) a page was made from, "" when unknown */
    static String bandName(ReportPage page)
    {
        if (page == null || page.document == null || page.getLayout() == null) return "";
        ObjectList layouts = page.document.getLayouts();
        int i = page.getLayout().getIndex();
        return (i < 0 || i >= layouts.size()) ? "" : ((app.client.shape.ShapeLayout) layouts.get(i)).getName();
    }

    /**
     * The same test as isValidRange, answered as 0 (in range) or -1.
     */
    public int checkRange(int pageIndex, int offsetInPage)
    {
        if (isValidRange(pageIndex, offsetInPage))
        {
            return 0;
        }

        return -1;
    }

    /**
     * Recomputes the totals from pages, ignoring lines and the cursor; columns and rows count only
     * visible cells, while itemTotal counts every cell. Each cell is told its row, the counted
     * rows before it, its index across all rows and the visible cells before it. Example: rows [A,
     * B(hidden), C] and [D] give A (0,0,0,0), B (0,0,1,1), C (0,0,2,1) and D (1,1,3,2), and the
     * method returns 3.
     */
    public int layoutAll()
    {
        if (this.pages == null)
        {
            return 0;
        }

        this.itemTotal = 0;
        this.columnTotal = 0;
        this.rowTotal = 0;
        this.maxColumns = 0;

        int rowCount = this.pages.size();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
        {
            ObjectList row = (ObjectList) this.pages.get(rowIndex);

            int cellCount = row.size();
            if (cellCount > 0)
            {
                int count = 0;

                for (int ci = 0; ci < cellCount; ci++)
                {
                    ReportPage cell = (ReportPage) row.get(ci);

                    // A hidden cell is passed the same column that the next visible cell will
                    // receive, since count grows only after the call.
                    cell.updatePosition(rowIndex, this.rowTotal, this.itemTotal + ci, this.columnTotal + count);

                    if (!cell.isHidden())
                    {
                        count++;
                    }
                }

                if (count > 0)
                {
                    this.columnTotal += count;
                    this.rowTotal += 1;

                    if (this.maxColumns < count)
                    {
                        this.maxColumns = count;
                    }
                }
            }

            this.itemTotal += cellCount;
        }

        return this.columnTotal;
    }

    public boolean isLocked()
    {
        return false;
    }

    /**
     * With 0 here, getGroupRowCount in PageModel reports 1.
     */
    public int getLineCount()
    {
        return 0;
    }

    public void setMarginLeft(int marginLeft)
    {
        this.marginLeft = marginLeft;
    }

    public void setMarginTop(int marginTop)
    {
        this.marginTop = marginTop;
    }

    /**
     * The column argument is ignored; every column shares one left margin.
     */
    public int getMarginLeft(int columnIndex)
    {
        return this.marginLeft;
    }

    public int getMarginLeftFor(int columnIndex)
    {
        return this.marginLeft;
    }

    public int getMarginTopFor(int columnIndex)
    {
        return this.marginTop;
    }

    public int getMarginTop()
    {
        return this.marginTop;
    }

    public boolean isFinished()
    {
        return this.finished;
    }

    public void markFinished()
    {
        this.finished = true;
    }

    public double getWidth()
    {
        return this.width;
    }

    public double getHeight()
    {
        return this.height;
    }

    public double getBaseline()
    {
        return this.baseline;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    public void setHeight(double height)
    {
        this.height = height;
    }

    public void setBaseline(double baseline)
    {
        this.baseline = baseline;
    }

    /**
     * Lays out from the top with no reference cell and no offset, and drops the returned cell.
     */
    public void applyLayout(int flags, boolean updating, DocumentView model)
    {
        layoutCells(flags, updating, model, false, null, false, 0.0D);
    }

    /**
     * Gives each visible cell grid coordinates in one of three modes chosen by flags. Sizes come
     * from the scaled layout of each row's first cell and are used for every cell of that row. A
     * flags argument of 0 or less keeps the previous mode, and model is only tested for null. The
     * result is the cell of a pair still waiting for its partner, or ref as passed when no pair
     * was started; passing it back with useTop lets the next call complete that pair.
     */
    public ReportPage layoutCells(int flags, boolean updating, DocumentView model, boolean useTop, ReportPage ref, boolean useBefore, double offset)
    {
        if (flags > 0)
        {
            this.flags = flags;
        }

        this.updating = updating;

        if ((this.flags & 0x10) == 0)
        {
            return null;
        }

        if (model == null)
        {
            return null;
        }

        double maxWidth = 0.0D;
        // This local shadows the field; here it holds the running size of the current row.
        double columnTotal = 0.0D;
        double maxHeight = 0.0D;
        double baseline = 0.0D;

        PageItem layout = null;
        ReportPage cell;

        int totalRows = 0;
        int seq = 0;
        int cellCount = 0;

        if (this.pages != null)
        {
            totalRows = this.pages.size();
        }

        double width = 0.0D;
        double y = 0.0D;

        boolean beginSet = false;

        // With a reference cell, seq starts at 1, so the first visible cell becomes the second of
        // a pair with ref, and y starts after ref's width. beginSet ends up true exactly when
        // useBefore is false, which decides the value the baseline receives at the end.
        if (useTop)
        {
            beginSet = true;

            if (ref != null)
            {
                seq++;
                layout = ref.getLayout();
                width = layout.getPosition(this.updating).width * layout.getScale();
                y = width;
            }

            beginSet = useBefore ? false : true;
        }

        for (int rowIndex = 0; rowIndex < totalRows; rowIndex++)
        {
            ObjectList row = (ObjectList) this.pages.get(rowIndex);

            columnTotal = 0.0D;

            cellCount = row.size();

            // An empty row keeps the previous row's layout.
            if (cellCount > 0)
            {
                layout = ((ReportPage) row.get(0)).getLayout();
            }

            for (int ci = 0; ci < cellCount; ci++)
            {
                cell = (ReportPage) row.get(ci);

                if (!cell.isHidden())
                {
                    if ((this.flags & 2) != 0)
                    {
                        // cells are laid out in pairs; both cells of a pair take the wider width
                        double cellWidth = layout.getPosition(this.updating).width * layout.getScale();
                        double cellHeight = layout.getPosition(this.updating).height * layout.getScale();

                        // Example with widths 100 then 120: the first cell starts at y 0 and y
                        // moves to 100; the second takes pairWidth 120, both cells get gridX 120,
                        // the second starts at 100 - 100 = 0, and y and baseline become 120.
                        if (seq++ % 2 == 0)
                        {
                            cell.setGridY(y + offset);
                            cell.setGridScale(0.0D);

                            width = cellWidth;

                            ref = cell;

                            cell.setGridX(cellWidth);

                            baseline = y;
                            y += cellWidth;
                            maxWidth = OZ.maxDouble(cellHeight, maxWidth);
                        }
                        else
                        {
                            double pairWidth = OZ.maxDouble(width, cellWidth);

                            ref.setGridX(pairWidth);
                            ref = null;

                            cell.setGridX(pairWidth);

                            double start = y - width;

                            cell.setGridY(start + offset);
                            cell.setGridScale(0.0D);

                            y = start + pairWidth;
                            baseline = y;

                            maxWidth = OZ.maxDouble(cellHeight, maxWidth);
                        }
                    }
                    else
                    {
                        // Mode 1: the cells of a row follow each other along y, and the row's size
                        // is its tallest cell.
                        if ((this.flags & 1) != 0)
                        {
                            cell.setGridY(y);
                            cell.setGridScale(0.0D);

                            y += layout.getPosition(this.updating).width * layout.getScale();

                            columnTotal = OZ.maxDouble(columnTotal, layout.getPosition(this.updating).height * layout.getScale());
                        }
                        else
                        {
                            // Mode 0: all cells of a row share one y and are spaced by the running
                            // height passed to setGridScale; y moves on by one width after the
                            // row.
                            cell.setGridY(y);
                            cell.setGridScale(columnTotal);
                            columnTotal += layout.getPosition(this.updating).height * layout.getScale();
                        }
                    }
                }
            }

            // In pair mode maxWidth was already tracked cell by cell.
            if ((cellCount > 0) && ((this.flags & 2) == 0))
            {
                if ((this.flags & 1) != 0)
                {
                    maxWidth = OZ.maxDouble(columnTotal, maxWidth);
                }
                else
                {
                    y += layout.getPosition(this.updating).width * layout.getScale();
                    maxWidth = OZ.maxDouble(columnTotal, maxWidth);
                }
            }
        }

        setWidth(maxWidth);
        // maxHeight is not changed in this method, so the height becomes 0 after every layout that
        // gets this far.
        setHeight(maxHeight);

        // With beginSet the baseline is the start of the last pair (0 outside pair mode);
        // otherwise it is the final y.
        if (beginSet)
        {
            setBaseline(baseline);
        }
        else
        {
            setBaseline(y);
        }

        return ref;
    }

    public int getFlags()
    {
        return this.flags;
    }

    public boolean isUpdating()
    {
        return this.updating;
    }

    public boolean isVisible()
    {
        return this.visible;
    }

    public void setVisible(boolean flag)
    {
        this.visible = flag;
    }

    /**
     * Removes the row from pages and lines together so both stay index-aligned; the totals and the
     * cursor are not adjusted, and pages must exist.
     */
    public void removePageAt(int i)
    {
        this.pages.removeAt(i);

        this.lines.removeAt(i);
    }
}
