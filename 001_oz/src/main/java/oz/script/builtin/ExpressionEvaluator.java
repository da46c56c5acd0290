package oz.script.builtin;

import app.core.DoubleArray;
import app.core.IntRef;
import app.core.ObjectList;
import app.core.StringMap;
import app.client.shape.BaseBand;
import app.client.shape.DataBandShape;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeDocument;
import java.io.IOException;
import oz.client.data.CursorState;
import oz.client.data.DataSetCursorRestore;
import oz.client.data.SortableDataSet;

/**
 * Evaluates group functions (dbsum, dbavg, dbmax, dbmin, dbfreq ...) of a document. It holds the
 * document, the shape context the function is called in and the enclosing contexts whose data
 * sources bound the rows it walks.
 */
public class ExpressionEvaluator {
    public final ShapeDocument document;
    protected ShapeContext shapeContext;
    /** Enclosing contexts added by addContext, innermost first. */
    protected final ObjectList contexts = new ObjectList(ShapeContext.class);

    public ExpressionEvaluator(ShapeDocument document, ShapeContext shapeContext) {
        this.document = document;
        this.shapeContext = shapeContext;
    }

    public void setShapeContext(ShapeContext shapeContext) {
        this.shapeContext = shapeContext;
    }

    public ShapeContext getShapeContext() {
        return shapeContext;
    }

    public void addContext(ShapeContext context) {
        contexts.add(context);
    }

    /**
     * Aggregates a field over the rows of the current group of ds at level group (the row index
     * given by FieldValueUtil.locateDataSet): kind 1 sum, 2 average, 3 maximum, 4 minimum, 6 and
     * 16 row count (fieldName unused). distinctField >= 0 takes only the first row of each key of that
     * column, conditionField >= 0 skips rows whose condition column is false. With enabled,
     * errors reading a row skip that row. firstRow and lastRow, counted from 0 within the group,
     * bound the rows walked; -1 leaves that end open. An average, maximum or minimum over no
     * rows gives 0.
     */
    public double aggregate(int kind, SortableDataSet ds, int group, String fieldName,
            int distinctField, int conditionField, boolean enabled, int firstRow, int lastRow)
            throws IOException {
        int column = kind == 6 || kind == 16 ? -1 : ds.getFieldIndex(fieldName);
        ds.clearSeen();
        if (firstRow >= 0 || lastRow >= 0) {
            return aggregateRange(kind, ds, group, column, distinctField, conditionField, enabled,
                    firstRow, lastRow);
        }
        // A band under a group band (its footer) takes the rows of the group band's level.
        for (int i = 0; i < contexts.size(); i++) {
            ShapeContext context = (ShapeContext) contexts.get(i);
            IntRef level = new IntRef(0);
            if (context instanceof BaseBand && (context.getTypeCode() == 5 || context.getTypeCode() == 7
                    || context.getTypeCode() == 76) && ((BaseBand) context).findDataSet(level) == ds
                    && level.value > group)
                group = level.value;
        }
        // A group level's rows are its groups' first rows; its data rows lie at the window's end.
        if (group > 0 && ds.getWindowEnd(group) > group) {
            return aggregateGroups(kind, ds, group, column, distinctField, conditionField, enabled);
        }
        DoubleArray pair;
        switch (kind) {
        case 1:
            return ds.sumOf(group, column, distinctField, conditionField, enabled);
        case 2:
            // slot 0 is the total, slot 1 the number of rows added
            pair = ds.sumAndCountOf(group, column, distinctField, conditionField, enabled);
            return pair.get(1) > 0 ? pair.get(0) / pair.get(1) : 0;
        case 3:
        case 4:
            // slot 0 is the largest, slot 1 the smallest; largest below smallest means no rows
            pair = ds.getMinMaxOf(group, column, distinctField, conditionField, enabled);
            if (pair.get(0) < pair.get(1))
                return 0;
            return kind == 3 ? pair.get(0) : pair.get(1);
        case 6:
        case 16:
            return ds.countOf(group, distinctField, conditionField, enabled);
        default:
            throw new IllegalArgumentException("aggregate kind " + kind);
        }
    }

    /**
     * Counts the rows of the current group of ds at level group whose field equals value; the
     * value "^%oz#$null!@" counts rows where the field is null. distinctField, conditionField
     * and enabled work as in aggregate.
     */
    public int frequency(SortableDataSet ds, int group, String fieldName, String value,
            int distinctField, int conditionField, boolean enabled) {
        int column = ds.getFieldIndex(fieldName);
        ds.clearSeen();
        return ds.countMatchesOf(group, column, distinctField, conditionField, value, enabled);
    }

    /**
     * Aggregates the data rows under group level group: a cell of that level's group band takes
     * the rows of the band's current group, another band (a footer under the group band) those of
     * every group in the level's current block. The walk opens the blocks of the levels below one
     * group at a time, as the layout does, and adds up each block of the last level.
     */
    private double aggregateGroups(int kind, SortableDataSet ds, int group, int column,
            int distinctField, int conditionField, boolean enabled) {
        // total, rows added, largest, smallest
        double[] acc = { 0, 0, -Double.MAX_VALUE, Double.MAX_VALUE };
        int leaf = ds.getWindowEnd(group);
        CursorState[] saved = new CursorState[leaf + 1];
        for (int level = group + 1; level <= leaf; level++) {
            saved[level] = ds.saveCursor(level);
        }
        try {
            if (isGroupBand(ds, group)) {
                walkGroups(kind, ds, group + 1, leaf, ds.getLastRowOffset(group) + ds.getRowIndex(group) - 1,
                        column, distinctField, conditionField, enabled, acc);
            } else {
                for (int i = 0, start = ds.getLastRowOffset(group), n = ds.getRowCountOf(group); i < n; i++) {
                    walkGroups(kind, ds, group + 1, leaf, start + i, column, distinctField, conditionField,
                            enabled, acc);
                }
            }
        } finally {
            for (int level = leaf; level > group; level--) {
                ds.restoreCursor(saved[level]);
            }
        }
        switch (kind) {
        case 1:
            return acc[0];
        case 2:
            return acc[1] > 0 ? acc[0] / acc[1] : 0;
        case 3:
        case 4:
            if (acc[2] < acc[3])
                return 0;
            return kind == 3 ? acc[2] : acc[3];
        default:
            return acc[1];
        }
    }

    /** Whether one of the contexts is the group band of level group over ds. */
    private boolean isGroupBand(SortableDataSet ds, int group) {
        for (int i = 0; i < contexts.size(); i++) {
            ShapeContext context = (ShapeContext) contexts.get(i);
            if (context != null && context.getTypeCode() == 75 && ((DataBandShape) context).getDataModel() == ds
                    && ((DataBandShape) context).getIndex() == group)
                return true;
        }
        return false;
    }

    /** Opens block of level and adds up its rows into acc, through the levels below it down to leaf. */
    private void walkGroups(int kind, SortableDataSet ds, int level, int leaf, int block, int column,
            int distinctField, int conditionField, boolean enabled, double[] acc) {
        ds.setRow(level, block, ds.getCurrentRow());
        if (level < leaf) {
            for (int i = 0, start = ds.getLastRowOffset(level), n = ds.getRowCountOf(level); i < n; i++) {
                walkGroups(kind, ds, level + 1, leaf, start + i, column, distinctField, conditionField, enabled,
                        acc);
            }
            return;
        }
        DoubleArray pair;
        switch (kind) {
        case 1:
            acc[0] += ds.sumOf(level, column, distinctField, conditionField, enabled);
            break;
        case 2:
            pair = ds.sumAndCountOf(level, column, distinctField, conditionField, enabled);
            acc[0] += pair.get(0);
            acc[1] += pair.get(1);
            break;
        case 3:
        case 4:
            pair = ds.getMinMaxOf(level, column, distinctField, conditionField, enabled);
            acc[2] = Math.max(acc[2], pair.get(0));
            acc[3] = Math.min(acc[3], pair.get(1));
            break;
        case 6:
        case 16:
            acc[1] += ds.countOf(level, distinctField, conditionField, enabled);
            break;
        default:
            throw new IllegalArgumentException("aggregate kind " + kind);
        }
    }

    private double aggregateRange(int kind, SortableDataSet ds, int group, int column,
            int distinctField, int conditionField, boolean enabled, int firstRow, int lastRow) {
        DataSetCursorRestore cursorRestore = new DataSetCursorRestore(ds, group);
        try {
            StringMap keys = new StringMap();
            double total = 0;
            int count = 0;
            double largest = -Double.MAX_VALUE;
            double smallest = Double.MAX_VALUE;
            ds.resetCursor(group);
            for (int row = 0; ds.nextRow(group); row++) {
                if (row < firstRow)
                    continue;
                if (lastRow >= 0 && row > lastRow)
                    break;
                double value;
                try {
                    if (conditionField >= 0 && !ds.isNotFalseAt(group, conditionField))
                        continue;
                    if (distinctField >= 0) {
                        String key = ds.getString(group, distinctField);
                        if (keys.containsKey(key))
                            continue;
                        keys.put(key, 0);
                    }
                    value = kind == 6 || kind == 16 ? 0 : ds.getNumber(group, column);
                } catch (Error e) {
                    if (enabled)
                        continue;
                    throw e;
                }
                total += value;
                largest = Math.max(largest, value);
                smallest = Math.min(smallest, value);
                count++;
            }
            switch (kind) {
            case 1:
                return total;
            case 2:
                return count > 0 ? total / count : 0;
            case 3:
                return count > 0 ? largest : 0;
            case 4:
                return count > 0 ? smallest : 0;
            case 6:
            case 16:
                return count;
            default:
                throw new IllegalArgumentException("aggregate kind " + kind);
            }
        } finally {
            cursorRestore.restore();
        }
    }
}
