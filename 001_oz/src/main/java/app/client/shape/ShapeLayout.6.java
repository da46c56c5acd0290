package app.client.shape;
import app.core.ObjectList;
import oz.client.data.SortableDataSet;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;

public class ShapeLayout extends ShapeContext
{
    private int pageIndex;

    public SystemDataset container;
    public boolean visible;
    public ExtentTracker metrics;
    public int index;
    public ReportPage current;

    protected boolean hyphenated;
    private boolean focused;
    private boolean forced;
    private BandShape fillGradient;
    private BandShape endItem;
    private ObjectList children;
    private BaseBand parent;
    private int colIndex;
    private boolean active;
    private int depth;

    private boolean visible3;
    private String name;
    protected boolean scaled;
    protected double scale;

    /**
     * Lays out every chunk of the sub-data between its first type-17 band and its first type-18
     * band; stops and returns false as soon as one item fails.
     */
    private boolean processSubData(SubDataShape subData)
    {
        BandShape band;

        ObjectList values = ObjectList.ofType(Chunk.class);

        subData.collectChunks(subData.getSubDataList(), values);

        ObjectList bandMasters = ObjectList.ofType(BandShape.class);

        subData.collectByType(17, bandMasters);

        BandShape mBand;

        if (bandMasters.size() > 0)
            mBand = (BandShape)bandMasters.get(0); else
            mBand = null;

        bandMasters.clear();

        subData.collectByType(18, bandMasters);

        if (bandMasters.size() > 0)
            band = (BandShape)bandMasters.get(0); else
            band = null;

        boolean result = true;

        adjustBounds(mBand, band);

        for (int i = 0; i < values.size(); i++)
        {
            // forced marks a page break made while laying out the current item, so it is cleared
            // before each top-level chunk.
            forced = false;
            ObjectList list = ObjectList.ofType(BandShape.class);

            // Chunks of element type 71 are bands and take the band path; all others are laid out
            // recursively with an empty path list.
            if (((Chunk)values.get(i)).getElementType() == 71)
                result = layoutBandItem((BandShape)values.get(i), mBand, band); else
                result = layoutItem(subData, (Chunk)values.get(i), 0, 0, list, mBand, band, true);

            if (!result)
                return result;
        }

        // A page break during layout leaves the current page in children; it is removed by
        // identity and pageIndex is moved back one.
        if (focused)
        {
            for (int i = 0; i < children.size(); i++)
            {
                if (children.get(i) == current)
                {
                    children.removeAt(i);
                    break;
                }
            }

            pageIndex--;
        }

        // In scaled mode the trailing band is added at the running position; otherwise
        // adjustLeading pins it to the page bottom.
        if (scaled)
        {
            if (band != null)
            {
                BandShape shape = band.duplicate();
                shape.process();

                if (shape.isEnabled())
                    if (shape.isVisible())
                    {
                        measureBand(shape);

                        double num = this.measureRange(shape, null, 0);

                        metrics.setStart(metrics.getStart() + num);
                    }
                    else
                        measureBand(shape);
            }
        }
        else
            adjustLeading(band);

        return result;
    }

    /**
     * Places the leading band at the running start and, when not scaled, lowers the limit by the
     * trailing band's height so that band keeps room at the bottom.
     */
    private void adjustBounds(BandShape mBand, BandShape band)
    {
        double start;

        BandShape shape;
        double y;

        if (mBand != null)
        {
            shape = mBand.duplicate();
            shape.process();

            if (shape.isEnabled())
                if (shape.isVisible())
                {
                    measureBand(shape);

                    start = measureRange(shape, null, 0);

                    metrics.setStart(metrics.getStart() + start);
                }
                else
                    measureBand(shape);
        }

        if (!scaled)
        {
            start = metrics.getStart();

            if ((band != null) && band.isEnabled())
                if (band.isVisible())
                {
                    y = band.getHeight();

                    metrics.setLimit(getHeight() - y);
                }
        }
    }

    /**
     * Pins the trailing band so it ends at page height; its measured height y gives the start, for
     * example a height of 800 and y of 50 give a start of 750.
     */
    private void adjustLeading(BandShape band)
    {
        double y;

        BandShape shape;

        if (!scaled)
            if (band != null)
            {
                shape = band.duplicate();
                shape.process();

                if (shape.isEnabled())
                    if (shape.isVisible())
                    {
                        y = measureBand(shape);

                        metrics.setStart(getHeight() - y);
                        measureRange(shape, null, 0);
                    }
                    else
                        measureBand(shape);
            }
    }

    /**
     * Lays out one chunk recursively: the group header, its own headers, the repeated rows with
     * their children, its footers, then the group footer. Returns false only when a nested layout
     * fails.
     */
    private boolean layoutItem(SubDataShape subData, Chunk data, int position, int rowCount,
            ObjectList path, BandShape mBand, BandShape band, boolean content)
    {
        boolean result;

        boolean flag;

        int i;
        double yDelta;

        int currentRow;

        int headRow;

        SortableDataSet dataSet;
        int rowSize;

        boolean headContent;

        ObjectList list2;

        BandShape shape;
        SortableDataSet ds;
        int recCount;

        int contentRow;
        int groupLevel;
        Chunk chunk;
        boolean wasFocused;
        fillGradient = mBand;
        this.endItem = band;
        chunk = data;
        dataSet = chunk.getDataSet();

        // A chunk without a data set has nothing to lay out and counts as success.
        if (dataSet == null)
            return true;

        rowSize = chunk.getItemIndex();
        groupLevel = 0;
        result = true;

        // When active, or when this shape is of element type 42, position and row come from the
        // data set itself instead of the caller's arguments.
        if ((active || (getElementType() == 42)))
        {
            flag = false;

            if (visible)
                flag = true; else
                if (getContextShape() != null)
            {
                DataSourceHandle handle = getContextShape().getDataSourceHandle();

                if (handle != null)
                {
                    ds = handle.getDataModel();

                    if (ds != null)
                    {
                        SortableDataSet dataSet1;

                        // walk up the parents to see whether this data set belongs to the context's model
                        for (dataSet1 = dataSet.getParent(); dataSet1 != null && dataSet1 != ds; dataSet1 = dataSet1.getParent())
                        {
                        }
                        if (dataSet1 == null)
                            flag = true;
                    }
                }
            }

            if (flag)
            {
                // A negative position means the row was never placed, so it is reset to zero
                // before the current position and window row are re-applied.
                if (dataSet.getPosition(rowSize) < 0)
                    dataSet.setRow(rowSize, 0, 0);

                dataSet.setRow(rowSize, dataSet.getPosition(rowSize), dataSet.getWindowRow(rowSize));
            }

            position = dataSet.getPosition(rowSize);
            rowCount = dataSet.getWindowRow(rowSize);
        }
        else if (content && ((current == null) || !current.isHidden()))
            dataSet.setRow(rowSize, position, rowCount);

        // With no further group row, groupLevel becomes 1; the header, the detail rows and the
        // footer are then skipped when the repeat count is zero, unless allowEmpty lets one empty
        // pass through.
        if (!dataSet.hasNextGroupRow(rowSize))
            groupLevel = 1;

        Editor.pageIds.put((chunk.getParentName() + "/") + chunk.getKeyName(), chunk.getItemIndex());

        chunk.links = ObjectList.ofType(LinkShape.class);
        chunk.matches = new ObjectList(ObjectList.class);

        BandShape header = subData.findChildByType(13, chunk.getName());

        if ((header != null) && (dataSet != null))
        {
            list2 = new ObjectList(ShapeComponent.class);

            subData.collectChunks(header.getHeaders(), list2);

            if (list2.size() > 0)
            {
                // Headers are played against a loaded row, and the row index is reset afterwards
                // so later steps start from the same state.
                dataSet.isRowLoaded(rowSize);

                playEntries(list2, mBand, band, subData);
                dataSet.resetRowIndex(rowSize);
            }

            i = chunk.getRepeatCount();

            if (Editor.settings.allowEmpty && groupLevel == 1 && i == 0)
                i = 1;

            if ((groupLevel == 0) || (i > 0))
            {
                shape = header.duplicate();
                dataSet.isRowLoaded(rowSize);
                shape.process();

                if (shape.isEnabled())
                {
                    if (shape.isVisible())
                    {
                        if (canFitHeight(measureBand(shape)))
                        {
                            // A new page is started here: the trailing band is laid out, the page
                            // is refreshed and the leading band is measured again. focused is
                            // saved and restored around adjustLeading, then set to true to mark
                            // that a page break happened.
                            wasFocused = focused;

                            adjustLeading(band);
                            focused = wasFocused;
                            refreshLayout();
                            adjustBounds(mBand, band);
                            focused = true;
                            forced = true;
                        }

                        yDelta = measureRange(shape, dataSet, rowSize);

                        metrics.setStart(metrics.getStart() + yDelta);
                    }
                    else
                        measureBand(shape);

                    if (!scaled && shape.isNewPageAfter())
                    {
                        wasFocused = focused;

                        adjustLeading(band);
                        focused = wasFocused;
                        refreshLayout();
                        adjustBounds(mBand, band);
                        focused = true;
                        forced = true;
                    }
                }
                dataSet.resetRowIndex(rowSize);
            }

            list2 = new ObjectList(ShapeComponent.class);

            subData.collectChunks(header.getFooters(), list2);

            if (list2.size() > 0)
                playEntries(list2, mBand, band, subData);
        }

        list2 = new ObjectList(ShapeComponent.class);

        subData.collectChunks(chunk.getHeaders(), list2);

        if (list2.size() > 0)
        {
            dataSet.isRowLoaded(rowSize);

            playEntries(list2, mBand, band, subData);
            dataSet.resetRowIndex(rowSize);
        }

        recCount = 0;
        i = chunk.getRepeatCount();

        if (Editor.settings.allowEmpty && groupLevel == 1 && i == 0)
            i = 1;

        if ((groupLevel == 0) || (i > 0))
        {
            ObjectList childChunks = ObjectList.ofType(Chunk.class);

            subData.collectChunks(chunk.getChildKey(), childChunks);

            boolean repeat = chunk.repeatable || (childChunks.size() > 0);

            currentRow = repeat ? dataSet.getRowCountOf(rowSize) : 0;

            flag = false;
            headContent = false;

            if (content)
                headContent = flag = dataSet.isRowLoaded(rowSize);

            contentRow = repeat ? dataSet.getRowStart(rowSize) : 0;

            // With content, the loop is driven by loaded rows (flag); without it, by the repeat
            // count i, which is read again from each processed copy.
            while (flag || recCount < i)
            {
                int pos = dataSet.getCurrentRowOf(rowSize);
                recCount++;

                if (chunk.repeatable)
                    chunk.emitRow(dataSet.getCursorGroup(), dataSet.getCursorOffset(),
                            position, rowCount, currentRow, contentRow, chunk.getName());

                for (int n = 0; n < childChunks.size(); n++)
                    ((Chunk)childChunks.get(n)).setFormatRange(currentRow, contentRow);

                shape = chunk.duplicate();
                // The data set's dirty state is captured per row and restored after each pass,
                // also on the early return, so rows-changed marking from one row does not leak
                // into the next.
                boolean dirty = dataSet.isDirty();

                if (!flag)
                {
                    shape.setEnabled(true);
                    shape.setHeaderSet(headContent);
                    dataSet.setRowsChanged(true);
                }

                shape.process();
                // The repeat count can change once the copy is processed, so the limit is re-read
                // before checking whether this pass exceeds it.
                i = shape.getRepeatCount();

                if (Editor.settings.allowEmpty && groupLevel == 1 && i == 0)
                    i = 1;

                // The break applies only in count-driven mode. In row-driven mode the loaded-row
                // flag decides when the loop ends.
                if (!flag && recCount > i)
                    break;

                if (shape.isEnabled())
                {
                    if (shape.isVisible())
                    {
                        if (canFitHeight(measureBand(shape)))
                        {
                            wasFocused = focused;

                            adjustLeading(band);
                            focused = wasFocused;
                            refreshLayout();
                            adjustBounds(mBand, band);

                            focused = true;
                            forced = true;

                            if (chunk.isSummary())
                            {
                                headRow = dataSet.getCurrentRowOf(rowSize);

                                if (chunk.hasNestedLinks())
                                    layoutRows(path, header, dataSet, rowSize); else
                                    layoutRows(path, (BandShape)null, dataSet, rowSize);
                                dataSet.setCursor(rowSize, headRow);
                            }
                            else if (chunk.hasNestedLinks())
                                layoutRows(null, header, dataSet, rowSize);
                        }
                        else if ((!scaled && forced))
                        {
                            if (chunk.isSummary())
                                if (chunk.hasNestedLinks())
                                    layoutRows(path, header, dataSet, rowSize); else
                                    layoutRows(path, (BandShape)null, dataSet, rowSize); else
                                if (chunk.hasNestedLinks())
                                layoutRows(null, header, dataSet, rowSize);

                            forced = false;
                        }

                        yDelta = measureRange(shape, dataSet, rowSize);

                        metrics.setStart(metrics.getStart() + yDelta);
                    }
                    else
                        measureBand(shape);

                    // While a summary child is laid out, the header and this chunk are pushed onto
                    // path; after the children return, the matching entries are removed by
                    // identity, so path holds only the current ancestors.
                    if (chunk.hasNestedLinks() && header != null)
                        for (int n = 0; n < childChunks.size(); n++)
                        if (((Chunk)childChunks.get(n)).isSummary())
                    {
                        path.add(header);
                        break;
                    }

                    if (chunk != null)
                        for (int n = 0; n < childChunks.size(); n++)
                        if (((Chunk)childChunks.get(n)).isSummary())
                    {
                        path.add(data);
                        break;
                    }

                    if (!scaled && shape.isNewPageAfter())
                        metrics.setStart(metrics.getEnd());

                    // Child layouts move the cursor, so the row is saved here and restored after
                    // the children finish.
                    headRow = dataSet.getCurrentRowOf(rowSize);

                    for (int m = 0; m < childChunks.size(); m++)
                    {
                        result = layoutItem(subData, (Chunk)childChunks.get(m),
                                currentRow, contentRow, path, mBand, band, flag);

                        if (!result)
                        {
                            dataSet.setRowsChanged(dirty);
                            return result;
                        }
                    }
                    dataSet.setCursor(rowSize, headRow);

                    if (chunk.hasNestedLinks() && header != null)
                    {
                        for (int n = 0; n < childChunks.size(); n++)
                        {
                            if (((Chunk)childChunks.get(n)).isSummary())
                            {
                                for (int q = 0; q < path.size(); q++)
                                {
                                    if (path.get(q) == header)
                                    {
                                        path.removeAt(q);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }

                    if (chunk != null)
                    {
                        for (int n = 0; n < childChunks.size(); n++)
                        {
                            if (((Chunk)childChunks.get(n)).isSummary())
                            {
                                for (int q = 0; q < path.size(); q++)
                                {
                                    if (path.get(q) == chunk)
                                    {
                                        path.removeAt(q);
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                currentRow++;

                if (flag)
                {
                    flag = dataSet.isRowLoaded(rowSize);

                    // If the cursor has not moved past this row, it is moved on by one by hand,
                    // and the loop continues only if that row exists; this stops the loop from
                    // repeating the same row.
                    if (flag && pos >= dataSet.getCurrentRowOf(rowSize))
                    {
                        dataSet.setCursor(rowSize, pos + 1);
                        flag = dataSet.seekRowAt(rowSize, pos + 1);
                    }
                    contentRow = repeat ? dataSet.getRowStart(rowSize) : 0;
                }
                else
                    contentRow++;
                dataSet.setRowsChanged(dirty);
            }
        }
        list2 = ObjectList.ofType(BandShape.class);

        subData.collectChunks(chunk.getFooters(), list2);

        if (list2.size() > 0)
            playEntries(list2, mBand, band, subData);

        i = chunk.getRepeatCount();

        if (Editor.settings.allowEmpty && groupLevel == 1 && i == 0)
            i = 1;

        if ((groupLevel != 0) && (i == 0))
            return true;

        BandShape footer = subData.findChildByType(15, chunk.getName());

        if (footer != null)
        {
            // The footer path resets the row index more than once, so the cursor is saved here and
            // restored at the end.
            recCount = dataSet.getCurrentRowOf(rowSize);

            ObjectList link = new ObjectList(ShapeComponent.class);

            subData.collectChunks(footer.getHeaders(), link);

            if (link.size() > 0)
            {
                dataSet.resetRowIndex(rowSize);
                dataSet.isRowLoaded(rowSize);
                playEntries(link, mBand, band, subData);
            }

            shape = footer.duplicate();
            dataSet.resetRowIndex(rowSize);
            dataSet.isRowLoaded(rowSize);
            shape.process();

            if (shape.isEnabled())
            {
                if (shape.isVisible())
                {
                    if (canFitHeight(measureBand(shape)))
                    {
                        wasFocused = focused;

                        adjustLeading(band);
                        focused = wasFocused;
                        refreshLayout();
                        adjustBounds(mBand, band);

                        focused = true;
                        forced = true;

                        // repeat the group header on the new page
                        if (header != null && chunk.hasNestedLinks())
                        {
                            BandShape headerCopy = header.duplicate();

                            measureBand(headerCopy);
                            yDelta = measureRange(headerCopy, dataSet, rowSize);
                            metrics.setStart(metrics.getStart() + yDelta);
                        }
                    }
                    yDelta = measureRange(shape, dataSet, rowSize);

                    metrics.setStart(metrics.getStart() + yDelta);
                }
                else
                    measureBand(shape);

                if (!scaled && shape.isNewPageAfter())
                {
                    wasFocused = focused;

                    adjustLeading(band);
                    focused = wasFocused;
                    refreshLayout();
                    adjustBounds(mBand, band);
                    focused = true;
                    forced = true;
                }
            }
            list2 = new ObjectList(ShapeComponent.class);

            subData.collectChunks(footer.getFooters(), list2);

            if (list2.size() > 0)
            {
                dataSet.resetRowIndex(rowSize);
                dataSet.isRowLoaded(rowSize);
                playEntries(list2, mBand, band, subData);
            }
            dataSet.setCursor(rowSize, recCount);
        }
        // These fields hold the bands only while this item is laid out. They are cleared on the
        // normal exit but not on the early returns above.
        fillGradient = null;
        this.endItem = null;

        return result;
    }

    /**
     * Lays out the band's elements and returns the height it takes: the tallest element bottom
     * when the band auto-sizes, otherwise its fixed height.
     */
    private double measureBand(BandShape band)
    {
        double d1 = 0.0D;

        double d3 = band.getHeight();
        ObjectList elements = band.getElements();

        for (int j = 0; j < elements.size(); j++)
        {
            ShapeComponent comp = (ShapeComponent)elements.get(j);
            comp.attachTo(band);

            switch (comp.getElementType())
            {
                case 23:
                case 24:
                case 25:
                case 49:

                    ((StyledShape)comp).redraw();

                    continue;
                case 42:
                {
                    // stretch the element over the rest of the band height
                    double rest = (d3 - comp.getTopSpacing()) - comp.getHeight();
                    ((LinkShape)comp).offsetX = rest > 0.0D ? rest : 0.0D;

                    if (j > 0)
                    {
                        ShapeComponent previous = (ShapeComponent)elements.get(j - 1);

                        // Two type-42 elements in a row are linked, so the earlier one flows into
                        // this one.
                        if (previous.getElementType() == 42)
                            ((LinkShape)previous).applyFlow(true);
                    }

                    continue;
                }
                case 44:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 57:
                case 58:
                case 59:
                case 60:
                case 82:
                case 87:
                case 88:
                case 89:
                {
                    CellShape cell = (CellShape)comp;

                    switch (cell.getMode())
                    {
                        case 6:

                            // Mode 6 cells are bound only when their binding name is empty or
                            // "Self"; other names are left as they are.
                            if (!cell.getBindingName().equals("") && !cell.getBindingName().equals("Self"))
                                break;

                            bindCell(cell, band, false);
                            break;
                        default:
                            cell.updateCaption();
                            cell.clearDataSource();

                            break;
                    }

                    break;
                }
                default:
                    break;
            }

            // Auto-size elements are laid out after the type handling, using the band's number and
            // amount tables.
            if (comp.isAutoSize())
                comp.layoutIn(Editor.getLayoutMode(), elements, band.numbers, band.amounts);
        }

        band.finishLayout();

        if (band.isAutoSize())
        {
            for (int i = 0; i < elements.size(); i++)
            {
                ShapeComponent comp = (ShapeComponent)elements.get(i);

                // Each bottom is top spacing plus height plus the band's number for the element's
                // column; the largest of these is returned.
                double d2 = (comp.getTopSpacing() + comp.getHeight()) + band.getNumber(comp.getColumnIndex());

                d1 = d1 >= d2 ? d1 : d2;
            }

            return d1;
        }

        return d3;
    }
}
