package oz.script.builtin;

import app.core.DoubleArray;
import app.core.ObjectList;
import app.core.StringMap;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeDocument;
import java.io.IOException;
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
