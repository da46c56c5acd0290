/*
 * Computes the sum, maximum, minimum and average over a rectangular block of cells, each a string
 * that may hold several newline-separated numbers. All four methods share one pattern: rows from
 * topRow and columns from leftColumn are read from the inherited cells lists, cells equal to the
 * virtual-null marker are passed over, empty lines count as zero, and the result is formatted with
 * OZ.doubleToString. A line that fails to parse makes the method return "" at once. Each method
 * also reports through maxWidth the narrowest width measured by the renderer.
 */
package game.client.util;

import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.util.StringSplitter;

// Numeric aggregates (sum, maximum, minimum, average) over a range of cells.
// Every line of a multi-line cell counts as a separate value.
class StringAggregator extends SpreadsheetTable {

    public StringAggregator(int numColumn) {
        super(numColumn);
    }

    // sums the values in the range. Returns "" when every
    // cell in the range is a virtual null.
    @Override
    public String buildHorizontalLabel(int topRow, int rows, int leftColumn,
            int columns, LabelRendererBase tableRend, IntRef maxWidth) {
        String result;

        // An empty block yields "" and leaves maxWidth untouched.
        if (rows < 1 || columns < 1)
            result = "";
        else {
            double sum = 0;
            // Integer.MAX_VALUE is the start for the minimum width and survives when tableRend is
            // null or every measurement is NaN.
            maxWidth.value = Integer.MAX_VALUE;
            int    virtCellSize = 0;
            double num = 0.0;
            int    index = 0;
            for (int i = topRow; i < topRow + rows; i++) {
                for (int j = leftColumn; j < leftColumn + columns; j++) {
                    // index counts every visited cell, so the test after the loops is true only
                    // when all of them were virtual nulls.
                    index++;
                    if (tableRend != null) {
                        double rend = tableRend.measureSegment(i, j);
                        if (!Double.isNaN(rend)) {
                            // Widths are truncated to int before the minimum is taken.
                            maxWidth.value = OZ.minInt(maxWidth.value, (int) rend);
                        }
                    }

                    // The marker check runs before splitting, so a virtual-null cell adds nothing
                    // to the sum and is tallied in virtCellSize.
                    if (!((String) ((ObjectList) cells.get(i)).get(j)).equals("^%OZ_VIRTUAL_NULL$#")) {
                        String[] elem = StringSplitter.split("\n", (String) ((ObjectList) cells.get(i)).get(j));
                        for (int k = 0; k < elem.length; k++) {
                            String text = elem[k];
                            if (text.length() == 0) {
                                num = 0.0;
                            } else {
                                try {
                                    num = OZ.parseDouble(text);
                                } catch (Exception e) {
                                    // A single unparsable line discards the whole sum; maxWidth
                                    // keeps whatever it had reached.
                                    return "";
                                }
                            }
                            sum += num;
                        }
                    } else
                        virtCellSize++;
                }
            }
            if (index == virtCellSize)
                result = "";
            else
                result = OZ.doubleToString(sum);
        }

        return result;
    }

    // returns the maximum of all the values in the range,
    // or "" when there are none.
    @Override
    public String buildVerticalLabel(int topRow, int rows, int leftColumn,
            int columns, LabelRendererBase tableRend, IntRef maxWidth) {
        String result;

        if (rows < 1 || columns < 1)
            result = "";
        else {
            // -Double.MAX_VALUE is the neutral start for the maximum and also serves as the
            // no-values sign tested below.
            double max = -Double.MAX_VALUE;
            maxWidth.value = Integer.MAX_VALUE;
            double num = 0.0;

            for (int i = topRow; i < topRow + rows; i++) {
                for (int j = leftColumn; j < leftColumn + columns; j++) {
                    if (tableRend != null) {
                        double rend = tableRend.measureSegment(i, j);
                        if (!Double.isNaN(rend)) {
                            maxWidth.value = OZ.minInt(maxWidth.value, (int) rend);
                        }
                    }

                    if (!((String) ((ObjectList) cells.get(i)).get(j)).equals("^%OZ_VIRTUAL_NULL$#")) {
                        String[] elem = StringSplitter.split("\n", (String) ((ObjectList) cells.get(i)).get(j));
                        for (int k = 0; k < elem.length; k++) {
                            String text = elem[k];
                            if (text.length() == 0) {
                                num = 0.0;
                            } else {
                                try {
                                    num = OZ.parseDouble(text);
                                } catch (Exception e) {
                                    return "";
                                }
                            }
                            max = OZ.maxDouble(max, num);
                        }
                    }
                }
            }
            // The start value still standing means no line was compared, as when every cell is a
            // virtual null.
            if (max == -Double.MAX_VALUE)
                result = "";
            else
                result = OZ.doubleToString(max);
        }

        return result;
    }

    // returns the minimum of all the values in the range
    // specified, or "" when there are none.
    @Override
    public String buildTickLabel(int topRow, int rows, int leftColumn,
            int columns, LabelRendererBase tableRend, IntRef maxWidth) {
        String result;

        if (rows < 1 || columns < 1)
            result = "";
        else {
            // Double.MAX_VALUE plays the same role for the minimum that the negative start plays
            // for the maximum.
            double min = Double.MAX_VALUE;

            maxWidth.value = Integer.MAX_VALUE;
            double num = 0.0;

            for (int i = topRow; i < topRow + rows; i++) {
                for (int j = leftColumn; j < leftColumn + columns; j++) {

                    if (tableRend != null) {
                        double rend = tableRend.measureSegment(i, j);
                        if (!Double.isNaN(rend)) {
                            maxWidth.value = OZ.minInt(maxWidth.value, (int) rend);
                        }
                    }
                    if (!((String) ((ObjectList) cells.get(i)).get(j)).equals("^%OZ_VIRTUAL_NULL$#")) {
                        String[] elem = StringSplitter.split("\n", (String) ((ObjectList) cells.get(i)).get(j));
                        for (int k = 0; k < elem.length; k++) {
                            String text = elem[k];
                            if (text.length() == 0) {
                                num = 0.0;
                            } else {
                                try {
                                    num = OZ.parseDouble(text);
                                } catch (Exception e) {
                                    return "";
                                }
                            }
                            min = OZ.minDouble(min, num);
                        }
                    }
                }
            }
            if (min == Double.MAX_VALUE)
                result = "";
            else
                result = OZ.doubleToString(min);
        }

        return result;
    }

    // gets the average of a set of selected cells. Virtual
    // null cells are skipped and do not add to the count.
    @Override
    public String buildGridLabel(int topRow, int rows, int leftColumn,
            int columns, LabelRendererBase tableRend, IntRef maxWidth) {
        String result;

        if (rows < 1 || columns < 1)
            result = "";
        else {
            double sum = 0;
            int    total = 0;
            maxWidth.value = Integer.MAX_VALUE;
            double num = 0.0;

            for (int i = topRow; i < topRow + rows; i++) {
                for (int j = leftColumn; j < leftColumn + columns; j++) {
                    // Unlike the other three methods, virtual-null cells are skipped before
                    // measuring, so they never narrow maxWidth.
                    if (((String) ((ObjectList) cells.get(i)).get(j)).equals("^%OZ_VIRTUAL_NULL$#"))
                        continue;

                    if (tableRend != null) {
                        double rend = tableRend.measureSegment(i, j);
                        if (!Double.isNaN(rend)) {
                            maxWidth.value = OZ.minInt(maxWidth.value, (int) rend);
                        }
                    }
                    String[] elem = StringSplitter.split("\n", (String) ((ObjectList) cells.get(i)).get(j));
                    for (int k = 0; k < elem.length; k++) {
                        total++;
                        String text = elem[k];
                        if (text.length() == 0) {
                            num = 0.0;
                        } else {
                            try {
                                num = OZ.parseDouble(text);
                            } catch (Exception e) {
                                return "";
                            }
                        }
                        sum += num;
                    }
                }
            }
            // A zero total, as when every cell is a virtual null, yields "" instead of dividing by
            // zero.
            if (total == 0)
                result = "";
            else
                result = OZ.doubleToString(sum / total);
        }

        return result;
    }

}
