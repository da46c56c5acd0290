package app.client.shape;

import common.io.CJDataInputStream;
import java.io.IOException;
import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import game.client.util.CrossTabData;
import game.client.util.IntValues;
import game.client.util.SentinelIntArray;

/**
 * Value cell of a cross tab (type 64). The template cell is copied for every row and column
 * position of the table; each copy knows the row and column header it sits under, the key path of
 * its position and the pivot data source it reads its value and summaries from.
 */
public class CrossTabCell extends CellShape {
    /** Header nodes of the row and column this cell sits under. */
    public ShapeNode rowHeader;
    public ShapeNode colHeader;
    /** Links back into the header trees, cleared once the table is laid out. */
    public ShapeNode rowNode;
    public ShapeNode columnNode;

    private CrossTabData dataSource;
    private SentinelIntArray path;
    private IntValues values;
    private int fixedRowCount;
    private int span;
    private int valueIndex;
    private int flowCount;

    public CrossTabCell(ShapeContext shapeContext) {
        super(shapeContext);
        setTypeCode(64);
    }

    public CrossTabCell(CrossTabCell that, ShapeContext shapeContext) {
        super(that, shapeContext);
        this.rowHeader = that.rowHeader;
        this.colHeader = that.colHeader;
        this.dataSource = that.dataSource;
        this.path = that.path;
        this.values = that.values;
        this.fixedRowCount = that.fixedRowCount;
        this.span = that.span;
        this.valueIndex = that.valueIndex;
        this.flowCount = that.flowCount;
    }

    public CrossTabCell(ShapeContext shapeContext, CJDataInputStream in, int version) throws IOException {
        this(shapeContext, in, version, null);
    }

    public CrossTabCell(ShapeContext shapeContext, CJDataInputStream in, int version, IntObjectMap fields) throws IOException {
        super(shapeContext, in, version, fields);
    }

    @Override
    public ShapeComponent copy(ShapeContext shapeContext) {
        refreshFieldIndex();
        return new CrossTabCell(this, shapeContext);
    }

    // ---- position in the table

    /** Takes the key values of the cell's position; the first fixedRowCount belong to the rows. */
    public void bindValues(IntValues values, int fixedRowCount) {
        this.values = values;
        this.path = null;
        this.fixedRowCount = fixedRowCount;
    }

    /** Takes the key path of a summary position; the first fixedRowCount entries are the rows. */
    public void bindPath(SentinelIntArray path, int fixedRowCount) {
        this.path = path.copy();
        this.values = null;
        this.fixedRowCount = fixedRowCount;
    }

    public void bindBounds(CrossTabData dataSource) {
        this.dataSource = dataSource;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getSpan() {
        return span;
    }

    public void setValueIndex(int valueIndex) {
        this.valueIndex = valueIndex;
    }

    public int getValueIndex() {
        return valueIndex;
    }

    /** Group of the cell from its PIVOT kind name: "..._ROW_n" gives row group n, "..._COL_n" column group 100 + n; else 0. */
    public int getKeyIndex() {
        String kind = props.getString(2229633);
        int at = kind == null ? -1 : kind.lastIndexOf('_');
        int n = at < 0 ? 0 : OZ.parseIntLenient(kind.substring(at + 1));
        if (kind != null && kind.indexOf("_COL_") >= 0) return 100 + n;
        return kind != null && kind.indexOf("_ROW_") >= 0 ? n : 0;
    }

    public void setFlowCount(int flowCount) {
        this.flowCount = flowCount;
    }

    public int getFlowCount() {
        return flowCount;
    }

    // ---- properties

    /** Marks a cell whose position has no data (ISBLANK); it is drawn with its blank type. */
    public void setNullValue(boolean blank) {
        props = props.with(2229621, blank);
    }

    public boolean isNullValue() {
        return props.isDefined(2229621) && props.getBoolean(2229621);
    }

    /** Row priority (ROWPRIORITY): a summary cell without a function of its own takes the row aggregation. */
    public void setSummary(boolean rowPriority) {
        props = props.with(2229620, rowPriority);
    }

    public boolean isSummary() {
        return props.isDefined(2229620) && props.getBoolean(2229620);
    }

    /** What a cell without data shows (BLANKTYPE): 2 slash, 3 backslash, 4 cross, 5 empty, 6 zero, 7 dash. */
    public int getBlankType() {
        return props.isDefined(2229622) ? props.getInt(2229622) : 0;
    }

    public void setBlankType(int type) {
        props = props.with(2229622, type);
    }

    /** Summary function of the cell (PIVOTSUMMARYTYPE): 0 default, 1 sum, 2 max, 3 min, 4 avg. */
    public int getSummaryType() {
        return props.isDefined(2229623) ? props.getInt(2229623) : 0;
    }

    public void setSummaryType(int type) {
        props = props.with(2229623, type);
    }

    /**
     * Sets the text of a value built from several display parts; a value of more than one line
     * is kept with its line breaks.
     */
    public void setTextLines(String text, boolean singleLine) {
        setCaptionText(singleLine ? text : OZ.replaceText(text, "\r\n", "\n"));
    }

    // ---- pivots and summaries

    /** The header texts from the top level down to the given node. */
    private static ObjectList headerPath(ShapeNode node) {
        ObjectList nodes = new ObjectList(ShapeNode.class);
        for (ShapeNode n = node; n != null && n.getParent() != null; n = n.getParent()) {
            nodes.insert(0, n);
        }
        return nodes;
    }

    private static String pivotText(ShapeNode header, int index) {
        ObjectList nodes = headerPath(header);
        if (index < 0 || index >= nodes.size()) return "";
        return ((ShapeNode) nodes.get(index)).getText();
    }

    /** The row header text at the given level (0 is the outermost). */
    public String getRowPivot(int index) {
        return pivotText(rowHeader, index);
    }

    /** The column header text at the given level (0 is the outermost). */
    public String getColPivot(int index) {
        return pivotText(colHeader, index);
    }

    private static ShapeNode rootOf(ShapeNode node) {
        ShapeNode n = node;
        while (n != null && n.getParent() != null) n = n.getParent();
        return n;
    }

    /**
     * Puts the key path of the named headers under root into path, from position offset on.
     * Returns false when a name is not found.
     */
    private static boolean locate(ShapeNode root, String[] names, int from, int to,
                                  SentinelIntArray path, int offset) {
        ShapeNode node = root;
        for (int i = from; i < to; i++) {
            ShapeNode found = null;
            ObjectList children = node.getChildren();
            for (int c = 0; children != null && c < children.size(); c++) {
                ShapeNode child = (ShapeNode) children.get(c);
                if (child != null && names[i].equals(child.getText())) {
                    found = child;
                    break;
                }
            }
            if (found == null) return false;
            path.put(found.getIndex(), offset + (i - from));
            node = found;
        }
        return true;
    }

    /**
     * The summary of this cell's value over the rows and columns named (from the outermost level
     * down; fewer names sum over the levels below). type is "Sum", "Max", "Min" or "Avg";
     * returns -1 when a name is unknown or there is no data source.
     */
    public double summarize(String type, String[] rowNames, String[] colNames) {
        if (dataSource == null) return -1;
        SentinelIntArray key = new SentinelIntArray(flowCount);
        if (!locate(rootOf(rowHeader), rowNames, 0, rowNames.length, key, 0)
                || !locate(rootOf(colHeader), colNames, 0, colNames.length, key, fixedRowCount)) {
            return -1;
        }
        IntRef status = new IntRef(Integer.MIN_VALUE);
        String text;
        if (OZ.compareIgnoreCase(type, "Max") == 0) {
            text = dataSource.max(valueIndex, key, status);
        } else if (OZ.compareIgnoreCase(type, "Min") == 0) {
            text = dataSource.min(valueIndex, key, status);
        } else if (OZ.compareIgnoreCase(type, "Avg") == 0) {
            text = dataSource.average(valueIndex, key, status);
        } else {
            text = dataSource.sum(valueIndex, key, status);
        }
        if (OZ.isNullOrEmptyText(text)) return 0;
        try {
            return OZ.parseDouble(text);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * getSummary(type, names...) of the OZ script: the names after the type are the row headers
     * from the outermost level down, followed by the column headers.
     */
    public double getSummary(String[] keys) {
        int rowLevels = headerPath(rowHeader).size();
        int names = keys.length - 1;
        int rows = Math.min(rowLevels, names);
        String[] rowNames = new String[rows];
        String[] colNames = new String[names - rows];
        System.arraycopy(keys, 1, rowNames, 0, rows);
        System.arraycopy(keys, 1 + rows, colNames, 0, names - rows);
        return summarize(keys[0], rowNames, colNames);
    }
}
