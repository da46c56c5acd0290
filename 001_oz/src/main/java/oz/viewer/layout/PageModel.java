/*
 * Declares what the viewer needs from a page model: counters, a cursor, rows of ReportPage cells,
 * layout, margins, flags and navigation, all as abstract methods an implementation provides. The
 * default methods keep no state; each forwards to one or a few abstract methods, often under
 * another name. A few combine them: getPageGroups, findPage, release, setRange, init and
 * invalidate. A default's result therefore follows whatever its implementation returns, such as
 * the floors of 1 or the fixed answers of a layout without sub-units.
 */
package oz.viewer.layout;

import app.core.ObjectList;
import oz.client.cache.EntryManager;
import app.client.shape.ReportPage;
import oz.viewer.document.DocumentView;

public abstract interface PageModel
{
    public abstract void reset(int paramInt);

    public abstract void append(int paramInt1, int paramInt2, int paramInt3);

    public abstract int getPageCount();

    public abstract int getRowCount();

    public abstract int getRowTotal();

    public abstract int getItemCount();

    public abstract int getItemTotal();

    public abstract int getColumnCount();

    public abstract int getColumnTotal();

    public abstract int getMaxColumns();

    public abstract int getRowSize(int paramInt);

    public abstract int getItemCountAt(int paramInt);

    public abstract int getItemOffset();

    public abstract int countVisibleItems();

    public abstract int getOffsetInPage();

    public abstract int getPageIndex();

    public abstract boolean hasPages();

    public abstract boolean isValidRange(int paramInt1, int paramInt2);

    public abstract boolean setIndexAndSeek(int paramInt1, int paramInt2);

    public abstract void setSource(PageModel paramPageModel, int paramInt);

    public abstract void removeAt(int paramInt);

    public abstract void allocatePages(int paramInt);

    public abstract ObjectList getPageList(int paramInt);

    public abstract ObjectList getPageAt(int paramInt);

    public abstract ReportPage findLastItem();

    public abstract ReportPage getCell(int paramInt1, int paramInt2);

    public abstract ReportPage findCellNamed(int paramInt1, int paramInt2, String paramString);

    public abstract int getSizeBefore(int paramInt);

    public abstract int getCountBefore(int paramInt);

    public abstract int getSizeThrough(int paramInt);

    public abstract int findRowAt(int paramInt);

    public abstract void moveItem(int paramInt1, int paramInt2);

    public abstract int getCumulativeA(int paramInt);

    public abstract int getCumulativeC(int paramInt);

    public abstract PageModel getUnit(int paramInt);

    public abstract int layoutAll();

    public abstract EntryManager getTarget();

    public abstract void setTarget(EntryManager paramEntryManager);

    public abstract int getLineCount();

    public abstract boolean isLocked();

    public abstract void setMarginLeft(int paramInt);

    public abstract void setMarginTop(int paramInt);

    public abstract int getMarginLeft(int paramInt);

    public abstract int getMarginLeftFor(int paramInt);

    public abstract int getMarginTopFor(int paramInt);

    public abstract int getMarginTop();

    public abstract void setHidden(boolean paramBoolean);

    public abstract void setEnabled(boolean paramBoolean);

    public abstract boolean isEnabled();

    public abstract boolean isHidden();

    public abstract void setExpanded(boolean paramBoolean);

    public abstract boolean isExpanded();

    public abstract boolean isFinished();

    public abstract void markFinished();

    public abstract double getWidth();

    public abstract double getHeight();

    public abstract double getBaseline();

    public abstract void setWidth(double paramDouble);

    public abstract void setHeight(double paramDouble);

    public abstract void setBaseline(double paramDouble);

    public abstract void applyLayout(int paramInt, boolean paramBoolean, DocumentView paramDocumentView);

    public abstract int getFlags();

    public abstract boolean isUpdating();

    public abstract void setPrintable(boolean paramBoolean);

    public abstract boolean isPrintable();

    public abstract boolean isVisible();

    public abstract int checkRange(int paramInt1, int paramInt2);

    public abstract ReportPage findNextCell(int paramInt);

    public abstract ReportPage findPrevCell(int paramInt);

    public abstract int findNextEmptyRow(int paramInt);

    public abstract int findPrevEmptyRow(int paramInt);

    public abstract int firstCellIndex(int paramInt);

    public abstract int lastCellIndex(int paramInt);

    public abstract int countNextCells(int paramInt);

    public abstract int countPrevCells(int paramInt);

    public abstract ReportPage firstCell(int paramInt);

    public abstract int countCells(int paramInt);

    /**
     * The cell (page) at row i, position j, or null when there is none; the same as getCell
     * after a range check.
     */
    public default ReportPage getPage(int i, int j)
    {
        return isValidRange(i, j) ? getCell(i, j) : null;
    }

    /** all pages of the layout (the cells of every row) for the given render mode */
    public default int countPages(int mode)
    {
        return getItemTotal();
    }

    /** the rows of the layout, each the ObjectList of its pages */
    public default ObjectList getPageGroups(int mode)
    {
        // Loops over getRowTotal() rows, asking getPageAt for each; a missing row becomes an empty
        // list, so the result has one entry per counted row. The mode is not used.
        ObjectList groups = new ObjectList(ObjectList.class);
        for (int i = 0; i < getRowTotal(); i++)
        {
            ObjectList row = getPageAt(i);
            groups.add(row == null ? new ObjectList(ReportPage.class) : row);
        }
        return groups;
    }

    /** zoom state of the view: no fitting and layout mode 0 unless a model keeps its own */
    public default boolean isFitWidth() { return false; }

    public default boolean isFitPage() { return false; }

    public default int getLayoutMode() { return 0; }

    /**
     * Overload of getPageAt(int): with two indexes it returns a single range-checked cell instead
     * of a row list.
     */
    public default ReportPage getPageAt(int i, int j)
    {
        return getPage(i, j);
    }

    public default ReportPage findItemAt(int i, int j)
    {
        return getPage(i, j);
    }

    public default boolean isValidPage(int i, int j)
    {
        return isValidRange(i, j);
    }

    /** row of the cursor */
    public default int getCurrentRow()
    {
        return getPageIndex();
    }

    /** position of the cursor in its row */
    public default int getCurrentColumn()
    {
        return getOffsetInPage();
    }

    public default int getCurrentCol()
    {
        return getOffsetInPage();
    }

    /** position of the cursor in its row */
    public default int getCurrentLine()
    {
        return getOffsetInPage();
    }

    /** row of the cursor */
    public default int getCurrentSheet()
    {
        return getPageIndex();
    }

    /**
     * getCurrentIndex, getIndex and getRowIndex all give the cursor row, as getCurrentRow and
     * getCurrentSheet do.
     */
    public default int getCurrentIndex()
    {
        return getPageIndex();
    }

    public default int getIndex()
    {
        return getPageIndex();
    }

    /**
     * Forwards to getPageCount, so it carries whatever floor the implementation applies;
     * PageLayout reports 1 when empty.
     */
    public default int getTotalCount()
    {
        return getPageCount();
    }

    public default boolean hasPage(int i, int j)
    {
        return isValidRange(i, j);
    }

    /** Rows of pages: their number, a row's pages and its size. */
    public default boolean hasGroups()
    {
        return hasPages();
    }

    /**
     * Uses the raw row total rather than getRowCount, so an empty PageLayout reports 0 groups
     * while its getRowCount reports 1.
     */
    public default int getGroupCount()
    {
        return getRowTotal();
    }

    public default ObjectList getGroup(int row)
    {
        return getPageAt(row);
    }

    public default ObjectList getGroupAt(int row)
    {
        return getPageAt(row);
    }

    public default ObjectList getRowPages(int row)
    {
        return getPageAt(row);
    }

    /** pages in the given row */
    public default int getColumnCount(int row)
    {
        return getRowSize(row);
    }

    public default int getGroupSize(int row)
    {
        return getRowSize(row);
    }

    /**
     * getChild and forRenderMode pass their argument straight to getUnit; a model whose getUnit
     * returns itself ignores it.
     */
    public default PageModel getChild(int i)
    {
        return getUnit(i);
    }

    public default PageModel forRenderMode(int mode)
    {
        return getUnit(mode);
    }

    /**
     * isActive mirrors isEnabled.
     */
    public default boolean isActive()
    {
        return isEnabled();
    }

    public default double getContentWidth()
    {
        return getWidth();
    }

    public default double getContentHeight()
    {
        return getHeight();
    }

    /** Navigation limits: non-blank cells in the nearest filled row before or after, first and last cell of a row. */
    public default int getPrevPageLimit(int row)
    {
        return countPrevCells(row);
    }

    public default int getNextPageLimit(int row)
    {
        return countNextCells(row);
    }

    /** pages of the reports before the given one, i.e. the offset of its first page */
    public default int getPageOffset(int report)
    {
        return getSizeBefore(report);
    }

    /** index a global page index is shown under; pages are shown in their own order */
    public default int getDisplayIndex(int page)
    {
        return page;
    }

    /**
     * The first cell of row 0, as firstCell defines it.
     */
    public default ReportPage getFirstPage()
    {
        return firstCell(0);
    }

    /** the first page whose running index (counted across the rows) lies in first..last, or null */
    public default ReportPage findPage(int first, int last)
    {
        // Walks the rows in order, giving each cell a running index, and returns the first
        // existing page whose index lies in first..last; the outer loop stops once the index
        // passes last. Example: with row lengths [3,4], first 4 and last 5, row 0 uses indexes
        // 0-2, and row 1 column 1 has index 4 and is returned if present. A negative row length,
        // such as PageLayout's -1, skips that row's cells.
        int index = 0;
        for (int row = 0; row < getRowCount() && index <= last; row++)
        {
            int length = getRowLength(row);
            for (int col = 0; col < length; col++, index++)
            {
                // isValidPage and getPage both check the range, and the null test covers entries
                // that are missing.
                if (index >= first && index <= last && isValidPage(row, col))
                {
                    ReportPage page = getPage(row, col);
                    if (page != null)
                        return page;
                }
            }
        }
        return null;
    }

    public default int getFirstPageOfRow(int row)
    {
        return firstCellIndex(row);
    }

    public default int getLastPageOfRow(int row)
    {
        return lastCellIndex(row);
    }

    /** cells in the given row */
    public default int getCellCount(int row)
    {
        return getRowSize(row);
    }

    /**
     * getRowLength and getRowsInColumn give the same per-row count as getCellCount(row).
     */
    public default int getRowLength(int row)
    {
        return getRowSize(row);
    }

    public default int getRowsInColumn(int row)
    {
        return getRowSize(row);
    }

    /** all cells */
    public default int getCellCount()
    {
        return getItemCount();
    }

    public default ObjectList getRow(int row)
    {
        return getPageAt(row);
    }

    public default boolean isReady()
    {
        return isFinished();
    }

    /** pages are being added to a layout that is still updating, so only the changed part is laid out again */
    public default boolean isIncremental()
    {
        return isUpdating();
    }

    public default int getRowIndex()
    {
        return getPageIndex();
    }

    /** A model made of one part per report (RowLayout); getUnit gives the part. */
    public default boolean isComposite()
    {
        // isComposite, isMultiLayout, isFiltered and isGrouped all answer with isLocked.
        return isLocked();
    }

    public default boolean isMultiLayout()
    {
        return isLocked();
    }

    public default boolean isFiltered()
    {
        return isLocked();
    }

    /**
     * getPart and the other per-report accessors below all return getUnit(report).
     */
    public default PageModel getPart(int report)
    {
        return getUnit(report);
    }

    public default PageModel getSubModel(int report)
    {
        return getUnit(report);
    }

    public default PageModel getLayout(int report)
    {
        return getUnit(report);
    }

    public default PageModel withOffset(int report)
    {
        return getUnit(report);
    }

    public default PageModel forPage(int report)
    {
        return getUnit(report);
    }

    public default PageModel forReport(int report)
    {
        return getUnit(report);
    }

    /** Continuous scrolling (mode bit 0x10), grouped = one part per report. */
    public default int getMode()
    {
        // getMode and getRenderMode return the raw flags, with the same bits layoutCells tests.
        return getFlags();
    }

    public default boolean isContinuous()
    {
        // Matches the guard in PageLayout.layoutCells: a model without bit 0x10 does no cell
        // layout there.
        return (getFlags() & 0x10) != 0;
    }

    public default boolean isFlowing()
    {
        return isContinuous();
    }

    public default boolean isGrouped()
    {
        return isLocked();
    }

    public default int getRenderMode()
    {
        return getFlags();
    }

    public default PageModel withRenderMode(int mode)
    {
        return getUnit(mode);
    }

    /**
     * Recomputes via layoutAll and drops its return value.
     */
    public default void refresh()
    {
        layoutAll();
    }

    /** width added beside the content when parts are chained (mode 18) */
    public default double getSpreadWidth()
    {
        // getSpreadWidth and getExtraWidth both read the baseline.
        return getBaseline();
    }

    public default double getExtraWidth()
    {
        return getBaseline();
    }

    public default int getGroupRowCount()
    {
        // Floors the line count at 1, so a model reporting 0 lines still has one group row.
        return Math.max(1, getLineCount());
    }

    public default ObjectList getPages(int column)
    {
        return getPageList(column);
    }

    /**
     * applyEntries and getEntryManager forward to setTarget and getTarget.
     */
    public default void applyEntries(EntryManager manager)
    {
        setTarget(manager);
    }

    public default EntryManager getEntryManager()
    {
        return getTarget();
    }

    /** report cache: first and last cell of a report, block size, next free block */
    public default int getStart(int report) { return getSizeBefore(report); }
    public default int getEnd(int report) { return getSizeThrough(report); }
    public default int getSize(int block) { return getRowSize(block); }
    public default int findFree(int from) { return findNextEmptyRow(from); }
    /**
     * Calls removeAt at the same block index size times, so each call acts on whatever entry holds
     * that index at the time; a negative block, or a size of 0 or less, removes nothing.
     */
    public default void release(int block, int size) { for (int i = 0; block >= 0 && i < size; i++) removeAt(block); }
    /**
     * A negative report index is ignored.
     */
    public default void releasePage(int report) { if (report >= 0) removeAt(report); }
    /**
     * Puts the cursor on row start with offset end - start + 1; start 2 and end 5 give
     * setIndexAndSeek(2, 4).
     */
    public default void setRange(int start, int end) { setIndexAndSeek(start, end - start + 1); }
    /**
     * Any non-zero viewOption turns on updating mode; the document is passed through to
     * applyLayout.
     */
    public default void layout(int viewMode, int viewOption, DocumentView document) { applyLayout(viewMode, viewOption != 0, document); }
    /**
     * Requests rows × columns pages, with negative rows treated as 0 and columns below 1 as 1, so
     * init(3, 0, doc) asks for 3. The document is not used.
     */
    public default void init(int rows, int columns, DocumentView document) { allocatePages(Math.max(rows, 0) * Math.max(columns, 1)); }
    /**
     * reset runs first, so layoutAll rebuilds the totals from the current pages lists.
     */
    public default void invalidate(boolean relayout) { reset(-1); if (relayout) layoutAll(); }
    public abstract void setNameFlag(boolean flag);
    public abstract void setNumberFlag(boolean flag);
    public abstract ObjectList getCache();
}
