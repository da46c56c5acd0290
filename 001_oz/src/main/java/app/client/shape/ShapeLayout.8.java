package app.client.shape;

import app.core.Bounds;
import app.core.DoubleBox;
import app.core.IntHashMap;
import app.core.Iterator;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import oz.client.data.SortableDataSet;
import oz.client.data.SourceException;
import oz.client.data.SystemDataset;
import game.client.util.ExtentTracker;

public class ShapeLayout extends ShapeContext {
    public SystemDataset shapeData;
    protected boolean keepTogether2;
    protected boolean hyphenated;
    private String name;
    private int depth;
    public int index;
    private int sectionIndex;
    private int placeType;
    private double scale2;
    private boolean visible2;
    private boolean visible3;
    public boolean dirty;
    public boolean dirty2;
    private boolean keepTogether;
    private boolean overflowed;
    private boolean active2;
    private boolean skipNext;
    private ObjectList rows;
    private ObjectList cells;
    private BandShape fillGradient;
    public ReportPage current;
    private int currentLevel;
    private BaseBand parentBand;
    public ExtentTracker cursor;
    private StringMap nameTable = new StringMap();
    private boolean dirtyFlag;
    protected double scale;
    public boolean visible;

    /**
     * Shorthand that places containers and reports no cursor delta or overflow.
     */
    private double measureRun(BaseBand band, double offset, SortableDataSet dataSet,
                              int row, BaseBand targetBand, ObjectList items, boolean splitAllowed, boolean continued) {
        return this.measureRun(band, offset, dataSet, row, targetBand, items, splitAllowed, continued, false, null, null);
    }

    /**
     * Shorthand that lets the caller skip containers but reports no cursor delta or overflow.
     */
    private double measureRun(BaseBand band, double offset, SortableDataSet dataSet,
                              int row, BaseBand targetBand, ObjectList items, boolean splitAllowed, boolean continued, boolean skipContainers) {
        return this.measureRun(band, offset, dataSet, row, targetBand, items, splitAllowed, continued, skipContainers, null, null);
    }

    // Places the components of a band and returns the height still needed below them
    private double measureRun(BaseBand band, double offset, SortableDataSet dataSet, int row, BaseBand targetBand, ObjectList items,
                              boolean splitAllowed, boolean continued, boolean skipContainers, DoubleBox cursorDelta, MutableBoolean overflow)
    {
        double bandHeight = band.getHeight();
        double bandBottom = bandHeight + offset;
        double maxExtent = 0.0D;
        double autoCursor = 0.0D;
        double usedHeight = 0.0D;
        int allContainers = 0;
        // The cursor and level at entry are the reference used to tell whether any component
        // actually advanced the cursor.
        double startCursor = this.cursor.getCursor();
        int startLevel = this.currentLevel;
        int maxLevel = this.currentLevel;
        int cellLevel = this.currentLevel;
        int lastIndex = -1;
        ObjectList components = band.getComponents();
        if(band.getComponentCount() > 0)
        {
            // This check only runs when dirty is set. allContainers ends as 1 only if every
            // component is one of the container types. The first other type resets it to 0 and
            // stops the scan, and an empty list leaves it at 0.
            if(this.dirty)
            {
                for(int i = 0; i < components.size(); ++i)
                {
                    int type = ((ShapeComponent)components.get(i)).getType();
                    if(type != 33 && type != 32 && type != 34 && type != 41 && type != 40 && type != 42 && type != 46)
                    {
                        allContainers = 0;
                        break;
                    }

                    allContainers = 1;
                }
            }

            this.dirty = false;
            this.dirty2 = false;
        }

        double baseCursor = this.cursor.getCursor();
        IntHashMap groupHeights = new IntHashMap();
        int ignoredFlag = 0;
        int textChanged = 0;
        int autoSized = 0;
        int mergedGroups = 0;

        for(int idx = 0; idx < components.size(); ++idx)
        {
            ShapeComponent component = (ShapeComponent)components.get(idx);

            // Extent is the component's bottom inside the band, shifted by its section offset.
            // Containers that auto-size replace it with the distance the cursor reached.
            double extent = component.getY() + component.getHeight() + band.getOffsetY(component.getSectionIndex());

            component.setPrintY(offset + component.getY() + band.getOffsetY(component.getSectionIndex()));

            component.setPrintX(component.getX() + band.getOffsetX(component.getSectionIndex()));

            switch(component.getType())
            {
                case 32:
                {
                    if(skipContainers)
                    {
                        continue;
                    }

                    // usedHeight keeps the largest bottom edge among the containers, measured
                    // relative to the offset and section shift. The same max expression is
                    // repeated for each container type.
                    usedHeight = usedHeight >= component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex()) ? usedHeight
                            : component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex());
                    this.placePivot((PivotTableShape)component);
                    allContainers = 0;
                    break;
                }

                case 33:
                    if(skipContainers)
                    {
                        continue;
                    }

                    usedHeight = usedHeight >= component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex()) ? usedHeight
                            : component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex());

                    // In a header band, a container whose style is the data set being laid out is
                    // skipped. A container that fails to place is skipped too. Neither counts
                    // toward the extent.
                    if(band.isHeaderEnabled() && ((CrossTabCellSizer)component).getStyle() == dataSet || !this.placeMultiLine((CrossTabCellSizer)component, dataSet, row, targetBand, items, overflow))
                    {
                        // If the cursor never moved since the run began, nothing has been printed
                        // yet, so the used height is dropped back to 0.
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        double skippedExtent = 0.0D;
                        continue;
                    }

                    allContainers = 0;
                    if(band.isAutoSize())
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getY();
                    }
                    break;

                case 34:
                    if(skipContainers)
                    {
                        continue;
                    }

                    usedHeight = usedHeight >= component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex()) ? usedHeight
                            : component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex());

                    component.setBand(band);

                    if(!this.placeObject((ChartShape2)component, dataSet, row, targetBand, items))
                    {
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        extent = 0.0D;
                        break;
                    }

                    allContainers = 0;
                    if(band.isAutoSize())
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getY();
                    }
                    break;

                case 40:
                    if(skipContainers)
                    {
                        continue;
                    }

                    usedHeight = usedHeight >= component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex()) ? usedHeight
                            : component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex());

                    if(band.isHeaderEnabled() && ((CrossTabCellSizer)component).getStyle() == dataSet || !this.placeMultiLine((CrossTabCellSizer)component, dataSet, row, targetBand, items, overflow))
                    {
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        double skippedExtent = 0.0D;
                        continue;
                    }

                    allContainers = 0;
                    if(band.isAutoSize())
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getY();
                    }
                    break;

                case 41:
                    if(skipContainers)
                    {
                        continue;
                    }

                    usedHeight = usedHeight >= component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex()) ? usedHeight
                            : component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex());
                    if(!this.placeFrame((TableLayout)component, dataSet, row, targetBand, items, band, overflow))
                    {
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        double skippedExtent = 0.0D;
                        continue;
                    }

                    allContainers = 0;
                    if(band.isAutoSize())
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getY();
                    }

                    // When the rest of the band cannot fit before the tracker's end, the whole
                    // band height is treated as used. This stops the caller from reserving more
                    // space after the frame.
                    if(this.cursor.getCursor() + bandHeight - usedHeight > this.cursor.getEnd())
                    {
                        usedHeight = bandHeight;
                    }
                    break;

                case 42:
                    if(skipContainers)
                    {
                        continue;
                    }

                    // The overflow flag is cleared before each nested layout, so the snap test
                    // below sees only this row's overflow.
                    this.overflowed = false;
                    if(!this.layoutRow((ShapeLayout)component, dataSet, row, targetBand, items, band, null, overflow))
                    {
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        extent = 0.0D;
                        break;
                    }

                    // skipNext is a one-shot flag. It skips cursor adjustment for this row only
                    // and is then cleared.
                    if(this.skipNext)
                    {
                        this.skipNext = false;
                        break;
                    }

                    if(!band.isAutoSize())
                    {
                        // Without auto size, the cursor snaps to the band bottom when it lies
                        // inside the band and the row did not overflow. Otherwise it moves down by
                        // the component's spacing.
                        if(this.cursor.getCursor() >= bandBottom - bandHeight && this.cursor.getCursor() <= bandBottom && !this.overflowed)
                        {
                            this.cursor.setCursor(bandBottom);
                        }
                        else
                        {
                            this.cursor.setCursor(this.cursor.getCursor() + ((SpacedShape)component).spacing);
                        }
                    }
                    else
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getY();
                    }

                    usedHeight = bandHeight;
                    allContainers = 0;
                    break;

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
                    CellShape cell = (CellShape)component;

                    if(cell.acceptsDrop(dataSet, row))
                    {
                    }

                    cellLevel = this.currentLevel;
                    switch(cell.getMode())
                    {
                        case 6:
                            if(this.nameTable.containsKey(cell.getGroupName()))
                            {
                                ShapeCursor state = (ShapeCursor)this.nameTable.get(cell.getGroupName());

                                int mergeMode = cell.getMergeMode();

                                // Mode 6 cells belong to a named group. When the state's column
                                // differs from the current index and the cell carries a group
                                // value, the stored key replaces the caption and the text is
                                // re-fitted.
                                if(!state.dirty && state.colIndex != this.index && cell.hasGroupValue())
                                {
                                    cell.setCaptionText(state.key);
                                    cell.loadScriptValue();
                                    textChanged = 1;

                                    if(cell.getCaption().length() > 0)
                                    {
                                        cell.refreshCaption();

                                        if(cell.isMultiLine())
                                        {
                                            cell.setCaptionText(OZ.replaceText(cell.getCaption(), "\r\n", "\n"));
                                        }
                                    }

                                    if(cell.isAutoSize())
                                    {
                                        cell.fitText(Editor.getDefault(), components, band.numericValues, band.auxValues);
                                    }
                                }

                                // Merge modes 2 and 3 blank the caption and always place the cell.
                                // Mode 4 merges into the cell above when a parent exists. Other
                                // modes place nothing here.
                                if(!state.dirty && (state.colIndex == this.index || !cell.hasGroupValue()))
                                {
                                    if(mergeMode != 2 && mergeMode != 3)
                                    {
                                        if(mergeMode == 4 && state.parent != null)
                                        {
                                            if(state.colIndex != this.index)
                                            {
                                                // A mode 4 cell in a new column starts over with an
                                                // empty caption. It then becomes the parent that
                                                // following cells may merge into.
                                                cell.setCaptionText("");
                                                cell.loadScriptValue();
                                                textChanged = 1;

                                                if(cell.getCaption().length() > 0)
                                                {
                                                    cell.refreshCaption();

                                                    if(cell.isMultiLine())
                                                    {
                                                        cell.setCaptionText(OZ.replaceText(cell.getCaption(), "\r\n", "\n"));
                                                    }

                                                    if(cell.isAutoSize())
                                                    {
                                                        cell.fitText(Editor.getDefault(), components, band.numericValues, band.auxValues);
                                                    }
                                                }

                                                this.current.add((ShapeComponent)components.get(idx));
                                                state.parent = component;
                                            }
                                            else if(cell.getBorderStyle() != null)
                                            {
                                                // The enabled flag is worked out once per state, the
                                                // first time a cell with a zero top border is met.
                                                // It is enabled only when the group's recorded size
                                                // equals this cell's bottom border.
                                                if(!state.enabled && cell.getBorderStyle().top == 0)
                                                {
                                                    // The mask clears the low 24 bits and keeps the top
                                                    // byte as the group key. For example, an angle of
                                                    // 0x05001234 gives the key 0x05000000, so cells
                                                    // whose angles share a top byte fall into the same
                                                    // group in groupHeights and band.colorMap.
                                                    int groupKey = cell.getBorderStyle().angle & ~0xffffff;
                                                    if(band.colorMap.contains(groupKey))
                                                    {
                                                        state.enabled = ((Bounds)band.colorMap.get(groupKey)).size == cell.getBorderStyle().bottom;
                                                    }
                                                }

                                                // Merging only happens when this cell sits exactly
                                                // under the previous one, with the same x and width.
                                                // "Exactly" is within the nearlyEqual tolerance. Any
                                                // gap or horizontal shift starts no merge.
                                                if(state.enabled && OZ.nearlyEqual(state.parent.getY() + state.parent.getHeight(), cell.getY())
                                                        && OZ.nearlyEqual(state.parent.getX(), cell.getX()) && OZ.nearlyEqual(state.parent.getWidth(), cell.getWidth()))
                                                {
                                                    CellShape previous = (CellShape)state.parent;
                                                    ShapeBounds border = previous.getBorderStyle();
                                                    // The previous cell absorbs this one. Its bottom
                                                    // border and its height both grow by this cell's
                                                    // values, and this cell is not added to the page.
                                                    previous.setBorderParams(border.angle, border.left, border.top, border.right, border.bottom + cell.getBorderStyle().bottom);

                                                    state.parent.setHeight(state.parent.getHeight() + cell.getHeight());

                                                    int groupKey = border.angle & ~0xffffff;
                                                    int groupValue = border.angle;

                                                    if(groupHeights.containsKey(groupKey))
                                                    {
                                                        groupValue = groupHeights.get(groupKey);
                                                    }

                                                    int merged;
                                                    if(groupValue != 0)
                                                    {
                                                        // Each group keeps the smallest non-zero angle seen
                                                        // so far in this run. A stored 0 only means the
                                                        // group has been seen but not merged yet, so the
                                                        // border's own angle is used instead.
                                                        merged = OZ.minInt(groupValue, border.angle);
                                                    }
                                                    else
                                                    {
                                                        merged = border.angle;
                                                    }

                                                    groupHeights.put(groupKey, merged);
                                                    mergedGroups = 1;
                                                }
                                            }
                                            else if(OZ.nearlyEqual(state.parent.getY() + state.parent.getHeight(), cell.getY())
                                                    && OZ.nearlyEqual(state.parent.getX(), cell.getX()) && OZ.nearlyEqual(state.parent.getWidth(), cell.getWidth()))
                                            {
                                                state.parent.setHeight(state.parent.getHeight() + cell.getHeight());
                                            }
                                        }
                                    }
                                    else
                                    {
                                        cell.setCaptionText("");
                                        if(mergeMode == 3)
                                        {
                                            cell.loadScriptValue();
                                            textChanged = 1;
                                            if(!OZ.isNullOrEmptyText(cell.getCaption()))
                                            {
                                                cell.refreshCaption();

                                                if(cell.isMultiLine())
                                                {
                                                    cell.setCaptionText(TextUtil.replaceText(cell.getCaption(), "\r\n", "\n"));
                                                }

                                                if(cell.isAutoSize())
                                                {
                                                    cell.fitText(Editor.getDefault(), components, band.numericValues, band.auxValues);
                                                }
                                            }
                                        }

                                        this.current.add((ShapeComponent)components.get(idx));
                                        state.parent = component;
                                    }
                                }
                                else
                                {
                                    this.current.add((ShapeComponent)components.get(idx));
                                    state.parent = component;
                                }

                                if(cell.getBorderStyle() != null)
                                {
                                    int groupKey = cell.getBorderStyle().angle & ~0xffffff;

                                    // Every group met here gets an entry, even one that never
                                    // merges. A 0 entry lets the pass after the loop reset that
                                    // group's colorMap start. A non-zero entry advances it
                                    // instead.
                                    if(!groupHeights.containsKey(groupKey))
                                    {
                                        groupHeights.put(groupKey, 0);
                                        mergedGroups = 1;
                                    }
                                }

                                // Recording the column index here lets the next cell of the same
                                // group tell a repeat in the same column from a new one.
                                state.colIndex = this.index;
                            }
                            break;
                        default:
                            this.current.add((ShapeComponent)components.get(idx));
                            break;
                    }

                    cell.endLayout();
                    break;
                }

                case 45:
                    switch(band.getType())
                    {
                        case 1:
                        case 9:
                            // In band types 1 and 9 the component is retyped to 44 for good. Later
                            // runs will therefore treat it as a plain cell, not as a line.
                            component.setType(44);
                            this.current.add((ShapeComponent)components.get(idx));
                            break;
                        default:
                        {
                            ((PrintManager)component).setPadding(bandHeight - ((PrintManager)component).initDefaults() - ((PrintManager)component).clearLink());

                            double sectionOffset = band.getOffsetY(component.getSectionIndex());
                            ((PrintManager)component).setStrokeWidth(((PrintManager)component).initDefaults() + band.getOffsetY(component.getSectionIndex()));

                            usedHeight = usedHeight >= component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex()) ? usedHeight
                                    : component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex());
                            // A line that places successfully claims the whole band height. A line
                            // that fails contributes no extent.
                            if(this.placeLine((PrintManager)component, dataSet, row, targetBand, items, band.isAutoSize(), sectionOffset, continued))
                            {
                                usedHeight = bandHeight;
                                if(band.isAutoSize())
                                {
                                    autoSized = 1;
                                    extent = this.cursor.getCursor() - component.getY();
                                }
                                break;
                            }

                            if(startCursor == this.cursor.getCursor())
                            {
                                usedHeight = 0.0D;
                            }
                            extent = 0.0D;
                            break;
                        }
                    }
                    break;

                case 46:
                    if(skipContainers)
                    {
                        continue;
                    }

                    usedHeight = usedHeight >= component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex()) ? usedHeight
                            : component.getY() + component.getHeight() - offset - band.getOffsetY(component.getSectionIndex());
                    if(band.isHeaderEnabled() && ((Anchor)component).getSource() == dataSet || !this.placeAnchor((Anchor)component, dataSet, row, targetBand, items, overflow))
                    {
                        if(startCursor == this.cursor.getCursor())
                        {
                            usedHeight = 0.0D;
                        }
                        extent = 0.0D;
                        break;
                    }

                    allContainers = 0;
                    if(band.isAutoSize())
                    {
                        autoSized = 1;
                        extent = this.cursor.getCursor() - component.getY();
                    }
                    break;

                default:
                    this.current.add((ShapeComponent)components.get(idx));
                    break;
            }

            maxExtent = maxExtent >= extent ? maxExtent : extent;

            // After auto-sizing, autoCursor follows the cursor at the deepest level reached. At
            // that level it keeps the furthest cursor position.
            if(autoSized != 0)
            {
                double cursorNow = this.cursor.getCursor();
                if(this.currentLevel > startLevel && this.currentLevel > maxLevel)
                {
                    maxLevel = this.currentLevel;
                    autoCursor = cursorNow;
                }
                else if(this.currentLevel == maxLevel && autoCursor < cursorNow)
                {
                    autoCursor = cursorNow;
                }
            }
        }

        this.active2 = false;

        // The dirty flag is set again only when the band held nothing but containers, and none of
        // them cleared allContainers while being placed.
        if(allContainers != 0)
        {
            this.dirty = true;
        }

        if(textChanged != 0)
        {
            // Captions changed during the run, so the band's cached layout is dropped and later
            // measurement sees the new text.
            band.clearLayout();
        }

        if(mergedGroups != 0)
        {
            for(int idx = 0; idx < components.size(); ++idx)
            {
                ShapeComponent component = (ShapeComponent)components.get(idx);

                if(component.getType() == 44)
                {
                    CellShape cell = (CellShape)component;
                    ShapeBounds border = cell.getBorderStyle();
                    if(border != null)
                    {
                        int groupKey = border.angle & ~0xffffff;

                        if(groupHeights.containsKey(groupKey))
                        {
                            int groupValue = groupHeights.get(groupKey);

                            if(groupValue != 0 && band.colorMap.contains(groupKey))
                            {
                                Bounds bounds = (Bounds)band.colorMap.get(groupKey);
                                // The cell's top border grows only when start plus size is
                                // positive. The merged angle replaces the cell's own angle, so all
                                // cells of one group end up sharing the smallest angle.
                                if(bounds.start + bounds.size > 0)
                                {
                                    cell.setBorderParams(groupValue, border.left, border.top + bounds.start + bounds.size, border.right, border.bottom);
                                }
                            }
                        }
                    }
                }
            }

            // Each group seen in this run is settled once. Groups that merged (non-zero value)
            // move their colorMap start forward by size. Groups that did not merge have start
            // reset to 0, so the next row begins a fresh run.
            Iterator entries = groupHeights.values().iterator();
            while(entries.hasNext())
            {
                int key = entries.next().getKey();
                if(groupHeights.get(key) != 0)
                {
                    if(band.colorMap.contains(key))
                    {
                        Bounds bounds = (Bounds)band.colorMap.get(key);
                        // Start accumulates across rows. With start 0 and size 12, successive
                        // merging rows give start 12, then 24, and so on.
                        bounds.start += bounds.size;
                        band.colorMap.put(key, bounds);
                    }
                    continue;
                }

                if(band.colorMap.contains(key))
                {
                    Bounds bounds = (Bounds)band.colorMap.get(key);
                    bounds.start = 0;
                    band.colorMap.put(key, bounds);
                }
            }
        }

        if(band.isAutoSize())
        {
            // After caption changes, plain components are measured again, because fitText may have
            // changed their heights. Containers were already measured from the cursor.
            if(textChanged != 0)
            {
                for(int idx = 0; idx < components.size(); ++idx)
                {
                    ShapeComponent component = (ShapeComponent)components.get(idx);
                    switch(component.getType())
                    {
                        case 32:
                        case 33:
                        case 34:
                        case 40:
                        case 41:
                        case 42:
                        case 45:
                        case 46:
                            break;
                        default:
                        {
                            double extent = component.getY() + component.getHeight() - offset;
                            maxExtent = maxExtent >= extent ? maxExtent : extent;
                            break;
                        }
                    }
                }
            }

            // cursorDelta reports how far the cursor moved during the run. When nothing was used,
            // it is overwritten below with maxExtent.
            if(cursorDelta != null)
            {
                cursorDelta.value = this.cursor.getCursor() - baseCursor;
            }

            if(usedHeight > 0.0D)
            {
                // A deeper level wins outright. At the same level, the cursor moves to autoCursor
                // only past the static extent. Otherwise it moves to the extent itself when
                // autoCursor moved at all.
                if(maxLevel > cellLevel)
                {
                    this.cursor.setCursor(autoCursor);
                }
                else if(maxLevel == cellLevel && autoCursor > maxExtent + baseCursor)
                {
                    this.cursor.setCursor(autoCursor);
                }
                else if(maxLevel == cellLevel && autoCursor > baseCursor)
                {
                    this.cursor.setCursor(maxExtent + baseCursor);
                }

                // The small tolerance absorbs rounding, so a used height equal to the extent
                // returns 0 and not a tiny remainder.
                if(usedHeight + 0.0001D >= maxExtent)
                {
                    return 0.0D;
                }

                // The return is whatever part of the extent lies below the cursor, never negative.
                double remaining = maxExtent - (this.cursor.getCursor() - baseCursor);
                return remaining > 0.0D ? remaining : 0.0D;
            }

            if(cursorDelta != null)
            {
                cursorDelta.value = maxExtent;
            }
            return maxExtent;
        }

        // Fixed-height bands return the part of the band not yet consumed. If usedHeight equals
        // bandHeight, the result is 0.
        return bandHeight - usedHeight;
    }

    private boolean placeObject(ChartShape2 chart,
                                SortableDataSet dataSet,
                                int row,
                                BaseBand targetBand,
                                ObjectList items)
    {
        Object result = null;

        ObjectList data;

        try
        {
            // A SourceException while loading data is logged and the chart is treated as not
            // placed.
            data = chart.loadData(dataSet, row);
        }
        catch(SourceException ex)
        {
            OZ.SEND_DEBUG(ex.GetErrorMessageSuper());
            return false;
        }

        // A null data list also means not placed, so the caller can reset its used height.
        if(data == null)
        {
            return false;
        }

        return this.layoutSequence(chart, dataSet, row, targetBand, items, data);
    }
}
