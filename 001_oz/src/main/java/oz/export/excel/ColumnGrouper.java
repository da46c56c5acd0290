/*
 * Gives each shape cell a column and a row index by clustering the cells' x and y positions.
 * computeBands sorts the positions and keeps one anchor value per cluster in columnAxis and bands.
 * It then maps each cell back to the anchor whose range holds it. getMaxBandSize reports the
 * number of column clusters, so computeBands must run before it.
 */
package oz.export.excel;

import app.core.DoubleArray;
import app.core.OZ;
import oz.viewer.controller.ReportController;
import oz.viewer.settings2.ExcelSettings;

public class ColumnGrouper extends SheetExporter {
    public ColumnGrouper(ExcelSettings printSettings, ReportController reportController, String path, String namedRange) {
        super(printSettings, reportController, path, namedRange);
    }

    @Override
    public void dispose() {
        // Only an enabled exporter drops its column axis here.
        if (enabled) {
            columnAxis = null;
        }
    }

    @Override
    protected void computeBands() {
        // Both arrays are sized from the inherited count, which has to match the number of entries
        // in cells.
        DoubleArray columnValues = new DoubleArray(count);
        DoubleArray rowValues = new DoubleArray(count);

        for (int cellIdx = 0; cellIdx < count; cellIdx++) {
            columnValues.set(cellIdx, ((ShapeCell) cells.get(cellIdx)).x);
            rowValues.set(cellIdx, ((ShapeCell) cells.get(cellIdx)).y);
        }

        OZ.sortDoubles(columnValues.getData(), 0, count - 1);
        columnAxis = new DoubleArray();

        // positions within the gap of the previous axis value join it
        for (int cellIdx = 0; cellIdx < count; cellIdx++) {
            // Each cluster is anchored at its first value rather than chained. With gap 5 and
            // sorted x values 0, 3, 6, 12, the value 3 joins 0, while 6 and 12 start new entries,
            // giving 0, 6, 12.
            if (cellIdx == 0) {
                columnAxis.push(columnValues.get(cellIdx));
            } else if (columnValues.get(cellIdx) > (columnAxis.get(columnAxis.size() - 1) + gap)) {
                columnAxis.push(columnValues.get(cellIdx));
            }
        }

        columnValues = null;
        OZ.sortDoubles(rowValues.getData(), 0, count - 1);
        // Rows are clustered the same way from the sorted y values.
        bands = new DoubleArray();

        for (int cellIdx = 0; cellIdx < count; cellIdx++) {
            if (cellIdx == 0) {
                bands.push(rowValues.get(cellIdx));
            } else if (rowValues.get(cellIdx) > (bands.get(bands.size() - 1) + gap)) {
                bands.push(rowValues.get(cellIdx));
            }
        }

        rowValues = null;
        int columnAxisCount = columnAxis.size();
        int bandCount = bands.size();

        // Every sorted value lies within gap of its own anchor, so each cell finds a match. The
        // search runs from the highest anchor down and stops at the first range that holds the
        // cell.
        for (int cellIdx = 0; cellIdx < count; cellIdx++) {
            double cellX = ((ShapeCell) cells.get(cellIdx)).x;

            for (int axisIdx = columnAxisCount - 1; axisIdx >= 0; axisIdx--) {
                if ((cellX >= columnAxis.get(axisIdx)) && (cellX <= (columnAxis.get(axisIdx) + gap))) {
                    ((ShapeCell) cells.get(cellIdx)).column = axisIdx;
                    break;
                }
            }

            double cellY = ((ShapeCell) cells.get(cellIdx)).y;

            for (int bandIdx = bandCount - 1; bandIdx >= 0; bandIdx--) {
                if ((cellY >= bands.get(bandIdx)) && (cellY <= (bands.get(bandIdx) + gap))) {
                    ((ShapeCell) cells.get(cellIdx)).row = bandIdx;
                    break;
                }
            }

        }

    }

    @Override
    protected int getMaxBandSize() {
        // Returns the number of column clusters, not row bands. columnAxis is null until
        // computeBands runs.
        return columnAxis.count();
    }

    private DoubleArray columnAxis;
}
