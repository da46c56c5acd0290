/*
 * Aggregates one dataset column with an ExpressionEvaluator using selector 4 and pushes the result
 * as a DoubleValue. It returns early when the context has no dataset and throws when it has no
 * shape. datasetName and columnName are resolved to a table and a column index through
 * FieldValueUtil.locateDataSet. Two optional integer arguments bound the rows. If no table is
 * found, strictMode chooses between an OzException and a pushed 0.0.
 */
package oz.script.builtin;

import app.core.IntRef;
import app.client.shape.ShapeContext;
import java.io.IOException;
import oz.client.data.FieldValueUtil;
import oz.client.data.MissingDataException;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import oz.client.data.SourceException;

public class DbMin extends Operation {
    public DbMin(OzScriptContext context, int line) {
        super(context, line);
    }

    public DbMin(int line) {
        super(line);
    }

    /**
     * These must be set before execute. The first two locate the table and column, and filter is
     * handed unchanged to aggregate; each defaults to an empty string.
     */
    public String datasetName = "";
    public String columnName = "";
    public String filter = "";

    @Override
    public void execute() {
        // A missing dataset ends the call with nothing pushed.
        if (context.dataSet == null) return;
        if (context.shape == null) {
            throw new OzException(line, column, 2,
                    "group function (dbsum, dbavg, ... etc) can be called only in OZ Component.");
        }

        int firstRow = -1;
        int lastRow = -1;

        RecordSource targetTable = null;
        // Begins at 0 and holds the column index that locateDataSet resolves, which is read after
        // the call.
        IntRef targetColumn = new IntRef(0);
        targetTable =
                FieldValueUtil.locateDataSet(context.document, context.dataSet, context.rowIndex,
                        context.shape, datasetName, this.columnName, "", targetColumn);

        if (targetTable == null) {
            // Without strictMode a missing table is an error. With it, the row arguments are still
            // run and popped to keep the stack balanced, and 0.0 is pushed as the result.
            if (!context.strictMode) {
                throw new OzException(line, column, 3, context.name + ": You must select dataset: " + columnName);
            } else {
                // -- adjust stack
                if (args != null && args.size() > 0) {
                    getArg(0).execute();
                    getArg(1).execute();
                    Object r1 = context.stack.pop();
                    Object r2 = context.stack.pop();

                    firstRow = ((IntValue) r1).getValue();
                    lastRow = ((IntValue) r2).getValue();
                }

                try {
                    context.stack.push(new DoubleValue(0));
                } catch (SourceException x) {
                    throw new OzException(line, column, 2, "dbmin: " + x.GetErrorMessageSuper());
                } catch (MissingDataException x) {
                    throw new OzException(line, column, 2, "dbmin: " + x.GetErrorMessageSuper());
                }
                return;
            }
        }

        // Clamps a negative column index to 0.
        if (targetColumn.value < 0) targetColumn.value = 0;

        ExpressionEvaluator evaluator =
                new ExpressionEvaluator(context.document, context.shape.getParent());

        // The parent is preferred as shape context when it is a ShapeContext, then the shape
        // itself. If neither is one, no context is set.
        if (context.shape.getParent() instanceof ShapeContext) {
            evaluator.setShapeContext(context.shape.getParent());
        } else if (context.shape instanceof ShapeContext) {
            evaluator.setShapeContext((ShapeContext) context.shape);
        }

        // -- eval operands
        firstRow = -1;
        lastRow = -1;
        // The first pop yields argument 1, so firstRow is the second argument and lastRow the
        // first; for example, arguments 4 and 7 give firstRow 7 and lastRow 4. Without arguments
        // both remain -1, and non-IntValue arguments throw ClassCastException.
        if (args != null && args.size() > 0) {
            getArg(0).execute();
            getArg(1).execute();
            Object r1 = context.stack.pop();
            Object r2 = context.stack.pop();

            firstRow = ((IntValue) r1).getValue();
            lastRow = ((IntValue) r2).getValue();
        }


        try {
            // The table must be a SortableDataSet or the cast throws ClassCastException. Source,
            // missing-data and I/O failures are rethrown as OzExceptions prefixed 'dbmin: '.
            double value = evaluator.aggregate(
                    4, (SortableDataSet) targetTable, targetColumn.value, filter, -1, -1, true, firstRow, lastRow);
            context.stack.push(new DoubleValue(value));
        } catch (SourceException x) {
            throw new OzException(line, column, 2, "dbmin: " + x.GetErrorMessageSuper());
        } catch (MissingDataException x) {
            throw new OzException(line, column, 2, "dbmin: " + x.GetErrorMessageSuper());
        } catch (IOException x) {
            throw new OzException(line, column, 2, "dbmin: " + x.getMessage());
        }
    }
}
