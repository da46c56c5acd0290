/*
 * Keeps a growable grid of doubles, one ObjectList of Double per row, where NaN marks an empty
 * cell, and reduces rectangular blocks of it to strings. offsetY and offsetX are the running row
 * and column counts shared by layoutBegin and layoutEnd. Because of these counts, rows added later
 * are padded to the current width and new columns reach every existing row. The four build*Label
 * methods scan the same block and return its sum, maximum, minimum or mean.
 */
package game.client.util;

import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;

class DoubleMatrix extends LabelRendererBase {
    // one ObjectList of Double per row; NaN marks an empty cell
    private ObjectList rows;

    public DoubleMatrix(int size) {
        this.offsetY = 0;
        this.offsetX = 0;
        this.rows = new ObjectList(ObjectList.class);
    }

    /**
     * Places spanY new rows at row index spanX, each pre-filled with offsetX NaN cells so it
     * matches the existing width. The first goes in through setRange and the rest through insertAt
     * at the same index. With spanY 0 the setRange count is 0 and the loop does not run.
     */
    @Override
    public void layoutBegin(int spanX, int spanY) {
        ObjectList row = new ObjectList(Double.class);
        if (this.offsetX > 0) {
            row.setRange(0, Double.valueOf(Double.NaN), this.offsetX);
        }

        this.rows.setRange(spanX, row, Math.min(spanY, 1));

        for (int i = 1; i < spanY; ++i) {
            row = new ObjectList(Double.class);
            if (this.offsetX > 0) {
                row.setRange(0, Double.valueOf(Double.NaN), this.offsetX);
            }
            this.rows.insertAt(spanX, row);
        }

        this.offsetY += spanY;
    }

    /**
     * Writes length NaN cells from column offset into each of the offsetY rows, then grows offsetX
     * so later rows get the same width. Example: 2 rows of 3 cells and layoutEnd(3, 2) leave 5
     * cells per row and offsetX 5.
     */
    @Override
    public void layoutEnd(int offset, int length) {
        for (int i = 0; i < this.offsetY; ++i) {
            ObjectList row = (ObjectList)this.rows.elementAt(i);
            row.setRange(offset, Double.valueOf(Double.NaN), length);
        }

        this.offsetX += length;
    }

    /**
     * Sums the non-NaN cells of the block; avg is never divided. An empty block, or one where
     * every cell is NaN (vals == nanCount), yields an empty string. Example: 2.0, NaN, 3.0 give
     * OZ.doubleToString(5.0).
     */
    @Override
    public String buildHorizontalLabel(int row, int rows, int col, int cols, LabelRendererBase label, IntRef lines) {
        if (rows >= 1 && cols >= 1) {
            // lines.value starts at Integer.MAX_VALUE and is combined through OZ.maxInt with each
            // truncated non-NaN measurement from label for the same cell. A null label leaves it
            // at its start value.
            lines.value = 2147483647;
            double avg = 0.0D;
            int vals = 0;
            int nanCount = 0;
            double d = 0.0D;

            for(int ri = row; ri < row + rows; ++ri) {
                for(int si = col; si < col + cols; ++si) {
                    ++vals;
                    d = ((Double)((ObjectList)this.rows.get(ri)).get(si)).doubleValue();
                    if (!Double.isNaN(d)) {
                        avg += d;
                    } else {
                        ++nanCount;
                    }

                    if (label != null) {
                        d = label.measureSegment(ri, si);
                        if (!Double.isNaN(d)) {
                            lines.value = OZ.maxInt(lines.value, (int)d);
                        }
                    }
                }
            }

            if (vals == nanCount) {
                return "";
            } else {
                return OZ.doubleToString(avg);
            }
        } else {
            return "";
        }
    }

    /**
     * Maximum of the non-NaN cells; max left at the -Double.MAX_VALUE sentinel means nothing was
     * seen. An all-NaN block, or one whose largest value is exactly that sentinel, yields an empty
     * string. Example: 4.0, NaN, -1.0 give OZ.doubleToString(4.0).
     */
    @Override
    public String buildVerticalLabel(int row, int rows, int col, int cols, LabelRendererBase label, IntRef lines) {
        if (rows >= 1 && cols >= 1) {
            lines.value = 2147483647;
            double max = -1.7976931348623157E308D;
            double d = 0.0D;

            for(int ri = row; ri < row + rows; ++ri) {
                for(int si = col; si < col + cols; ++si) {
                    d = ((Double)((ObjectList)this.rows.get(ri)).get(si)).doubleValue();
                    if (!Double.isNaN(d)) {
                        max = OZ.maxDouble(max, d);
                    }

                    if (label != null) {
                        d = label.measureSegment(ri, si);
                        if (!Double.isNaN(d)) {
                            lines.value = OZ.maxInt(lines.value, (int)d);
                        }
                    }
                }
            }

            if (max == -1.7976931348623157E308D) {
                return "";
            } else {
                return OZ.doubleToString(max);
            }
        } else {
            return "";
        }
    }

    /**
     * Minimum counterpart of buildVerticalLabel, with Double.MAX_VALUE as the sentinel. Example:
     * 4.0, NaN, -1.0 give OZ.doubleToString(-1.0).
     */
    @Override
    public String buildTickLabel(int row, int rows, int col, int cols, LabelRendererBase label, IntRef lines) {
        if (rows >= 1 && cols >= 1) {
            lines.value = 2147483647;
            double min = Double.MAX_VALUE;
            double d = 0.0D;

            for(int ri = row; ri < row + rows; ++ri) {
                for(int si = col; si < col + cols; ++si) {
                    d = ((Double)((ObjectList)this.rows.get(ri)).get(si)).doubleValue();
                    if (!Double.isNaN(d)) {
                        min = OZ.minDouble(min, d);
                    }

                    if (label != null) {
                        d = label.measureSegment(ri, si);
                        if (!Double.isNaN(d)) {
                            lines.value = OZ.maxInt(lines.value, (int)d);
                        }
                    }
                }
            }

            if (min == Double.MAX_VALUE) {
                return "";
            } else {
                return OZ.doubleToString(min);
            }
        } else {
            return "";
        }
    }

    /**
     * Mean over non-NaN cells only, since vals counts just those. Example: 2.0, NaN, 4.0 give 6.0
     * / 2 = 3.0. With no values vals stays 0 and the empty string returns before any division.
     */
    @Override
    public String buildGridLabel(int row, int rows, int col, int cols, LabelRendererBase label, IntRef lines) {
        if (rows >= 1 && cols >= 1) {
            lines.value = 2147483647;
            double avg = 0.0D;
            int vals = 0;
            double d = 0.0D;

            for(int ri = row; ri < row + rows; ++ri) {
                for(int si = col; si < col + cols; ++si) {
                    d = ((Double)((ObjectList)this.rows.get(ri)).get(si)).doubleValue();
                    if (!Double.isNaN(d)) {
                        ++vals;
                        avg += d;
                    }

                    if (label != null) {
                        d = label.measureSegment(ri, si);
                        if (!Double.isNaN(d)) {
                            lines.value = OZ.maxInt(lines.value, (int)d);
                        }
                    }
                }
            }

            if (vals == 0) {
                return "";
            } else {
                return OZ.doubleToString(avg / (double)vals);
            }
        } else {
            return "";
        }
    }

    /**
     * The virtual-null marker stores NaN; other text goes through OZ.parseDoubleLenient.
     * getLabelText reverses this, so an empty cell reads back as the marker.
     */
    @Override
    public void setLabelText(int row, int col, String value) {
        ObjectList list = (ObjectList)this.rows.get(row);
        if ("^%OZ_VIRTUAL_NULL$#".equals(value)) {
            list.set(col, Double.valueOf(Double.NaN));
        } else {
            list.set(col, Double.valueOf(OZ.parseDoubleLenient(value)));
        }

    }

    @Override
    public String getLabelText(int row, int col) {
        double value = ((Double)((ObjectList)this.rows.get(row)).get(col)).doubleValue();
        if (Double.isNaN(value)) {
            return "^%OZ_VIRTUAL_NULL$#";
        } else {
            return OZ.doubleToString(value);
        }
    }

    @Override
    public double measureSegment(int row, int col) {
        return ((Double)((ObjectList)this.rows.get(row)).get(col)).doubleValue();
    }

    @Override
    public boolean isLabelVisible(int row, int col) {
        return Double.isNaN(((Double)((ObjectList)this.rows.get(row)).get(col)).doubleValue());
    }
}
