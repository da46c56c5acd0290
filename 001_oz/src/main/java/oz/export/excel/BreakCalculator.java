/*
 * Assigns each shape a column and a row by clustering its x and y coordinates within the tolerance
 * gap. groupShapes sorts copies of the coordinates and opens a new break whenever a value lies
 * more than gap beyond the last break. Column breaks go in xBreaks and row breaks in the inherited
 * groups. Each item then gets the index of the break window it falls in. getMaxGroupSize reads
 * xBreaks, so groupShapes must run first.
 */
package oz.export.excel;

import app.core.OZ;
import app.core.DoubleArray;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.ExcelSettings;

public class BreakCalculator extends CellLayout {
    private DoubleArray xBreaks;

    public BreakCalculator(ExcelSettings settings, ReportController controller, boolean option) {
        super(settings, controller, option);
    }

    @Override
    protected void groupShapes() {
        DoubleArray xArray = new DoubleArray(this.count);
        DoubleArray yArray = new DoubleArray(this.count);

        int i;
        for(i = 0; i < this.count; ++i) {
            xArray.set(i, ((ShapeRef)this.items.get(i)).x);
            yArray.set(i, ((ShapeRef)this.items.get(i)).y);
        }

        // Only the copies are sorted, so the items keep their order. Example with gap 5: x values
        // 0, 3 and 12 give the breaks 0 and 12.
        OZ.sortDoubles(xArray.getData(), 0, this.count - 1);
        this.xBreaks = new DoubleArray();

        for(i = 0; i < this.count; ++i) {
            if (i == 0) {
                this.xBreaks.push(xArray.get(i));
            } else if (xArray.get(i) > this.xBreaks.get(this.xBreaks.size() - 1) + this.gap) {
                this.xBreaks.push(xArray.get(i));
            }
        }

        OZ.sortDoubles(yArray.getData(), 0, this.count - 1);
        this.groups = new DoubleArray();

        for(i = 0; i < this.count; ++i) {
            if (i == 0) {
                this.groups.push(yArray.get(i));
            } else if (yArray.get(i) > this.groups.get(this.groups.size() - 1) + this.gap) {
                this.groups.push(yArray.get(i));
            }
        }

        int xBreakCount = this.xBreaks.size();
        int yBreakCount = this.groups.size();

        for(int index = 0; index < this.count; ++index) {
            double x = ((ShapeRef)this.items.get(index)).x;

            // Breaks are more than gap apart, so the windows [break, break + gap] do not overlap,
            // and each coordinate lies in exactly one of them. With the breaks above, x = 3 gets
            // column 0 and x = 12 gets column 1.
            for(int xIndex = xBreakCount - 1; xIndex >= 0; --xIndex) {
                if (x >= this.xBreaks.get(xIndex) && x <= this.xBreaks.get(xIndex) + this.gap) {
                    ((ShapeRef)this.items.get(index)).column = xIndex;
                    break;
                }
            }

            double y = ((ShapeRef)this.items.get(index)).y;

            for(int yIndex = yBreakCount - 1; yIndex >= 0; --yIndex) {
                if (y >= this.groups.get(yIndex) && y <= this.groups.get(yIndex) + this.gap) {
                    ((ShapeRef)this.items.get(index)).row = yIndex;
                    break;
                }
            }
        }

    }

    @Override
    protected int getMaxGroupSize() {
        return this.xBreaks.count();
    }
}
