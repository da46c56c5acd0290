/*
 * Resolves a cell text to a number. A numeral parses directly; other text is split on dots into a
 * dataset.field reference, read from a dataset row, or a dataset.field.aggregate reference,
 * computed through the evaluator. value and text hold the result, and valid says whether value can
 * be used as a number. Field reads move a dataset cursor under a guard that is restored in a
 * finally block.
 */
package app.client.shape;

import java.util.Vector;
import app.core.BarcodeException;
import app.core.IntRef;
import app.core.OZ;
import oz.client.data.DataSetCursorGuard;
import oz.client.data.FieldValueUtil;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;

class FormulaValue {
    private FormulaEvaluator book;
    public double value = 0.0;
    public String text = "";
    private boolean valid = false;

    public FormulaValue(FormulaEvaluator book, String text) {
        this(book, text, true);
    }

    public FormulaValue(FormulaEvaluator book, String text, boolean basic) {
        this.book = book;
        // With basic false the text is kept as given, valid stays false and value stays 0.
        // Otherwise a text that OZ.parseDouble accepts sets value directly and never reaches
        // parseFormula.
        this.valid = basic;
        if (this.valid) {
            this.text = text;
            try {
                this.value = OZ.parseDouble(text);
                this.valid = true;
            } catch (NumberFormatException e) {
                this.parseFormula(text);
            }
        } else {
            this.text = text;
        }
    }

    private void parseFormula(String text) {
        // Splits on every dot, so sales.amount.sum gives three parts and sales.amount gives two.
        // Any other count leaves the fields as the constructor set them.
        Vector parts = new Vector();
        String remaining = text;
        int dotPos = text.indexOf(".");
        while (dotPos != -1) {
            parts.add(remaining.substring(0, dotPos));
            remaining = remaining.substring(dotPos + 1);
            dotPos = remaining.indexOf(".");
        }
        parts.add(remaining);

        switch (parts.size()) {
            case 2:
                this.evaluateCell((String) parts.elementAt(0), (String) parts.elementAt(1));
                return;
            case 3:
                // An aggregate replaces text with the formatted result and marks the value valid.
                this.value = this.computeAggregate(
                        (String) parts.elementAt(0),
                        (String) parts.elementAt(1),
                        (String) parts.elementAt(2));
                this.text = OZ.toStringOf(Double.valueOf(this.value));
                this.valid = true;
                return;
        }
    }

    private void evaluateCell(String dataset, String field) {
        // findDataSet and locateDataSet return extra results through the IntRef holders: a cursor
        // position, and the value later read as the row.
        IntRef rowRef = new IntRef(0);
        IntRef cursorRef = new IntRef(0);
        SortableDataSet ds = this.book.getShapeContext().findDataSet(cursorRef);
        RecordSource source = FieldValueUtil.locateDataSet(
                this.book.document, ds, cursorRef.value,
                this.book.getShapeContext(), this.book.output,
                dataset, field, rowRef);
        int row = rowRef.value;
        this.valid = false;
        // An unresolved reference yields empty text and an invalid value.
        if (source == null) {
            this.text = "";
            this.valid = false;
            return;
        }
        DataSetCursorGuard guard = new DataSetCursorGuard(source, row);
        try {
            int rowVal = row;
            // A negative row is read as row 0, while the guard was still given the unclamped row.
            if (rowVal < 0) {
                rowVal = 0;
            }
            int fieldIdx = source.getFieldIndex(field);
            // The listed field type codes are read as numbers and are always valid. Any other type
            // is read as text, which becomes valid only if the document converts text to numbers
            // and the text parses.
            switch (source.getFieldType(fieldIdx)) {
                case -6:
                case -5:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    this.value = source.getNumber(rowVal, source.getFieldIndex(field));
                    this.text = "" + this.value;
                    this.valid = true;
                    break;
                default:
                    this.text = source.getString(rowVal, source.getFieldIndex(field));
                    this.valid = false;
                    if (this.book.document.convertsTextToNumbers()) {
                        try {
                            this.value = OZ.parseDouble(this.text);
                            this.valid = true;
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    break;
            }
        } finally {
            // Runs even when a read throws, so the cursor guard is always released.
            guard.restore();
        }
    }

    private double computeAggregate(String dataset, String field, String agg) {
        double result = 0.0;
        // Names are matched ignoring case and mapped to the evaluator's codes 1 to 4; any other
        // name throws with the formula text.
        if (OZ.equalsIgnoreCase(agg, "sum")) {
            result = this.book.aggregate(1, this.book.output, dataset, field);
        } else if (OZ.equalsIgnoreCase(agg, "avg")) {
            result = this.book.aggregate(2, this.book.output, dataset, field);
        } else if (OZ.equalsIgnoreCase(agg, "max")) {
            result = this.book.aggregate(3, this.book.output, dataset, field);
        } else if (OZ.equalsIgnoreCase(agg, "min")) {
            result = this.book.aggregate(4, this.book.output, dataset, field);
        } else {
            throw new BarcodeException(this.text);
        }
        return result;
    }

    public boolean isValid() {
        return this.valid;
    }
}
