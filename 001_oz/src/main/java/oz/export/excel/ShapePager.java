/*
 * Collects the visible shapes of report pages as snapshots and turns their edges into row and
 * column stops. layoutPage stacks each page below the previous ones using maxBottom2 and
 * prevMaxBottom, which persist between calls, so pages must be fed in order to one instance.
 * layoutFlow keeps page coordinates and only clips negative positions. Either method may drop
 * items through dropOverflowItems when compacting is on. buildGrid then merges edges closer than
 * the grid size and stores each snapshot's start and end cell indices.
 */
package oz.export.excel;

import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.core.OZ;
import app.core.DoubleArray;
import app.core.DoubleKeyNode;
import app.core.DoubleTreeMap;
import app.core.ObjectList;
import oz.export.hwpml.ShapeExporter2;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.ExcelSettings;

// Places the shapes of report pages on a grid of rows and columns for sheet export
public class ShapePager extends PageLayout {

    public ShapePager(ExcelSettings settings, ReportController controller, boolean option) {
        super(settings, controller, option);
    }

    /**
     * maxBottom2 is the lowest bottom edge laid out so far; prevMaxBottom is its value before the
     * latest page.
     */
    private int maxBottom2 = 0, prevMaxBottom = 0;

    @Override
    public void layoutPage(ReportPage page, double originX, double originY, int xCount, int yCount, boolean firstPage) {
        ObjectList pageItems = page.getItems();
        int itemTotal=pageItems.size();
        double xOffset = 20;
        int firstItemLength = 0;

        for(int itemIndex = 0 ; itemIndex < itemTotal; ++itemIndex) {
            ShapeComponent item = (ShapeComponent)pageItems.get(itemIndex);
            // Keeps items whose mode flag is set and whose size is not negative. Their right and
            // bottom edges must not lie before the origin, and the options must show them.
            if ((!this.extendedMode && item.isFlag4() || this.extendedMode && item.isFlag524288())
                    && !(item.getWidth() < 0.0D) && !(item.getHeight() < 0.0D)
                    && !(item.getX() + item.getWidth() - originX < 0.0D)
                    && !(item.getY() + item.getHeight() - originY < 0.0D)
                    && ValueFormats.isVisibleFor(item, this.options)
                    && ShapeExporter2.isShownIn(item, this.options)) {
                ShapeSnapshot snapshot = new ShapeSnapshot(item, page, itemIndex);
                // A part left of zero is cut off by shrinking the width.
                if (snapshot.x < 0.0D) {
                    snapshot.width += snapshot.x;
                    snapshot.x = 0.0D;
                }

                // A negative y is cut off the same way and the shape starts at the current bottom.
                // Otherwise the shape is shifted down by that bottom, so the page sits below
                // earlier ones.
                if (snapshot.y < 0.0D) {
                    snapshot.height += snapshot.y;
                    snapshot.y = (double)this.maxBottom2;
                } else {
                    snapshot.y += (double)this.maxBottom2;
                }

                // Every stacked item is moved left by a fixed 20.
                snapshot.x -= xOffset;
                this.items.add(snapshot);
                ++this.itemCount;
                ++firstItemLength;
            }
        }

        // Index of this page's first snapshot; firstItemLength counts this page's snapshots.
        int pageIndex = this.itemCount - firstItemLength;
        // firstpageexcept compacts every page but the first, firstpageonly compacts just the
        // first, and any other mode compacts every page. Only this page's snapshots are passed.
        if (this.options.isCompacted()) {
            if (OZ.compareIgnoreCase(this.options.getPageMode(), "firstpageexcept") == 0) {
                if (!firstPage) {
                    this.dropOverflowItems(this.itemCount - firstItemLength, firstItemLength);
                }
            } else if (OZ.compareIgnoreCase(this.options.getPageMode(), "firstpageonly") == 0) {
                if (firstPage) {
                    this.dropOverflowItems(this.itemCount - firstItemLength, firstItemLength);
                }
            } else {
                this.dropOverflowItems(this.itemCount - firstItemLength, firstItemLength);
            }
        }

        // For the first page pageIndex is 0, so nothing is moved and only the bottom is tracked.
        this.adjustPageOffsets(pageIndex);
    }

    @Override
    public void layoutFlow(ReportPage page, double originX, double originY, boolean firstPage) {
        ObjectList pageItems = page.getItems();
        int itemTotal=pageItems.size();

        for(int itemIndex = 0; itemIndex < itemTotal; ++itemIndex) {
            ShapeComponent item = (ShapeComponent)pageItems.get(itemIndex);
            if ((!this.extendedMode && item.isFlag4() || this.extendedMode && item.isFlag524288())
                    && !(item.getWidth() < 0.0D) && !(item.getHeight() < 0.0D)
                    && !(item.getX() + item.getWidth() - originX < 0.0D)
                    && !(item.getY() + item.getHeight() - originY < 0.0D)
                    && ValueFormats.isVisibleFor(item, this.options)
                    && ShapeExporter2.isShownIn(item, this.options)) {
                ShapeSnapshot snapshot = new ShapeSnapshot(item, page, itemIndex);
                this.items.add(snapshot);
                if (snapshot.x < 0.0D) {
                    snapshot.width += snapshot.x;
                    snapshot.x = 0.0D;
                }

                // Unlike layoutPage, a negative y is clipped to 0, with no stacking and no x
                // shift.
                if (snapshot.y < 0.0D) {
                    snapshot.height += snapshot.y;
                    snapshot.y = 0.0D;
                }

                ++this.itemCount;
            }
        }

        // Here the whole collected list is passed for compacting, not only this page's items.
        if (this.options.isCompacted()) {
            if (OZ.compareIgnoreCase(this.options.getPageMode(), "firstpageexcept") == 0) {
                if (!firstPage) {
                    this.dropOverflowItems(0, this.itemCount);
                }
            } else if (OZ.compareIgnoreCase(this.options.getPageMode(), "firstpageonly") == 0) {
                if (firstPage) {
                    this.dropOverflowItems(0, this.itemCount);
                }
            } else {
                this.dropOverflowItems(0, this.itemCount);
            }
        }

        this.adjustPageOffsets(0);
    }

    // Build rows/columns table
    @Override
    protected void buildGrid(SheetWriter writer) {
        DoubleTreeMap rowsMap = new DoubleTreeMap();
        DoubleTreeMap columnsMap = new DoubleTreeMap();
        ShapeSnapshot snapshot;
        for(int i = 0; i < this.itemCount; ++i) {
            snapshot = (ShapeSnapshot)this.items.get(i);
            // Equal edges share one map key, so the maps hold distinct coordinates in sorted
            // order.
            rowsMap.put(snapshot.y, 0);
            rowsMap.put(snapshot.y + snapshot.height, 0);
            columnsMap.put(snapshot.x, 0);
            columnsMap.put(snapshot.x + snapshot.width, 0);
        }

        this.columnStops = new DoubleArray();
        this.rowStops = new DoubleArray();
        int j = -1;
        // The start value makes the first key always open a stop.
        double lastRowStop = -10000.0D;

        DoubleKeyNode mapEntry = rowsMap.firstEntry();
        while(mapEntry != null) {
            double key = mapEntry.getKey();
            // The successor is fetched before the current key is rewritten or removed, so the walk
            // is not broken.
            mapEntry = rowsMap.successorEntry(mapEntry);
            // A key opens a new row only when it is at least yGridSize past the last stop;
            // otherwise it joins that row. Example with yGridSize 5: keys 0, 3 and 8 give stops 0
            // and 8, with 3 in row 0.
            if (lastRowStop + this.yGridSize <= key) {
                lastRowStop = key;
                ++j;
                this.rowStops.addIndex(key);
            }
            rowsMap.put(key, j);
        }

        double lastColumnStop = -10000.0D;
        j = -1;
        // Column indices are capped at 255, or 16383 in extended mode.
        int maxColumn = 255;
        if (this.extendedMode) {
            maxColumn = 16383;
        }

        mapEntry = columnsMap.firstEntry();
        while(mapEntry != null) {
            double key = mapEntry.getKey();
            mapEntry = columnsMap.successorEntry(mapEntry);
            // Once the index passes the cap, later keys are removed from the map, so edges on them
            // get no column.
            if (j <= maxColumn) {
                if (lastColumnStop + this.xGridSize <= key) {
                    lastColumnStop = key;
                    ++j;
                    this.columnStops.addIndex(key);
                }
                columnsMap.put(key, j);
            } else {
                // columns beyond the sheet's limit are dropped
                columnsMap.remove(key);
            }
        }

        this.columnCount = this.columnStops.size();
        this.rowCount = this.rowStops.size();

        for(int index = 0; index < this.itemCount; ++index) {
            snapshot = (ShapeSnapshot)this.items.get(index);
            // gridColumn gets the column of the left edge and gridRow the column of the right
            // edge. sortKey gets the row of the top edge and lineIndex the row of the bottom edge.
            // A key missing from a map leaves the field unchanged.
            if (columnsMap.containsKey(snapshot.x)) {
                snapshot.gridColumn = (Integer) columnsMap.get(snapshot.x);
            }

            if (columnsMap.containsKey(snapshot.x + snapshot.width)) {
                snapshot.gridRow = (Integer) columnsMap.get(snapshot.x + snapshot.width);
            }

            if (rowsMap.containsKey(snapshot.y)) {
                snapshot.sortKey = (Integer) rowsMap.get(snapshot.y);
            }

            if (rowsMap.containsKey(snapshot.y + snapshot.height)) {
                snapshot.lineIndex = (Integer) rowsMap.get(snapshot.y + snapshot.height);
            }

            // A shape whose right edge was removed by the cap ends in the last column.
            if (snapshot.gridColumn != -1 && snapshot.gridRow == -1) {
                snapshot.gridRow = this.columnCount - 1;
            }
        }

    }

    // Moves the items from the given index below the previous ones and tracks the lowest bottom edge
    private void adjustPageOffsets(int departFrom) {
        // minY stays 0 when there are no items from departFrom on.
        int minY = 0;
        this.prevMaxBottom = maxBottom2;
        if (departFrom < this.itemCount) {
            minY = (int)((ShapeSnapshot)this.items.get(departFrom)).y;
        }

        for(int i = departFrom; i < this.itemCount; ++i) {
            if (minY > ((ShapeSnapshot)this.items.get(i)).y) {
                minY = (int)((ShapeSnapshot)this.items.get(i)).y;
            }
        }

        int index;
        ShapeSnapshot snapshot;
        // Only later pages are moved, with their topmost item lifted to the previous bottom.
        // Example: with a previous bottom of 500 and a topmost y of 530, every item shifts up by
        // 30.
        if (departFrom > 0) {
            for(index = departFrom; index < this.itemCount; ++index) {
                snapshot = (ShapeSnapshot)this.items.get(index);
                snapshot.y -= (double)(minY - prevMaxBottom);
            }
        }

        // The bottom is truncated to int and only ever grows.
        for(index = departFrom; index < this.itemCount; ++index) {
            snapshot = (ShapeSnapshot)this.items.get(index);
            if (maxBottom2 < snapshot.y + snapshot.height) {
                maxBottom2 = (int)(snapshot.y + snapshot.height);
            }
        }

    }
}
