/*
 * Holds a table of numbers with row names, column labels, per-row tag lists and two axis string
 * lists, and reads and writes it on the chart data stream. Each row of values is a list with one
 * DoubleArray per column, indexed by coordinate. Rows are walked with a shared cursor:
 * getPointCount resets it and each getRowCount moves to the next row. getFirstLine, getLastLine,
 * computeValue and getScaledValue then read the current row.
 */
package game.client.util;

import app.client.shape.chart.StringList;
import app.core.DoubleArray;
import app.core.ObjectList;
import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import oz.client.DataStreamCodec;

import java.io.IOException;

public class MatrixData extends TextSettings {
    protected StringList primaryAxis;
    protected StringList secondaryAxis;
    protected int cursor = -1;
    protected ObjectList labels;
    protected ObjectList names;
    protected ObjectList values;
    protected ObjectList tags;
    private int groupId = 0;
    private int subId = 0;
    public String comment = "";

    /**
     * Keeps the given lists by reference; a null tags list hides the data by clearing visible.
     */
    public MatrixData(ObjectList values, ObjectList labels, ObjectList names, ObjectList tags, StringList primaryAxis, StringList secondaryAxis) {
        this.values = values;
        this.labels = labels;
        this.names = names;
        this.tags = tags;
        this.primaryAxis = primaryAxis;
        this.secondaryAxis = secondaryAxis;
        if (tags == null) {
            this.visible = false;
        }

    }

    /**
     * Reads fields in the order writeTo writes them: superclass fields, both axes, groupId, subId,
     * labels, names, values, tags, and from version 3008 the comment. Changing one side alone
     * breaks reading.
     */
    public MatrixData(CJDataInputStream in, int version) throws IOException {
        super(in, version);
        this.primaryAxis = new StringList(in, version);
        this.secondaryAxis = new StringList(in, version);
        this.groupId = in.readInt();
        this.subId = in.readInt();
        this.labels = DataStreamCodec.readStringList(in);
        this.names = DataStreamCodec.readStringList(in);
        this.values = DataStreamCodec.readTripleDoubleList(in);
        this.tags = DataStreamCodec.readNestedStringList(in);
        if (this.tags == null) {
            this.visible = false;
        }

        // comment exists only in streams from version 3008 on.
        if (version >= 3008) {
            this.comment = in.readUTF2();
        } else {
            this.comment = "";
        }

    }

    public MatrixData(MatrixData copy) {
        super(copy);
        this.groupId = copy.groupId;
        this.subId = copy.subId;
        this.comment = copy.comment;
        if (copy.primaryAxis != null) {
            this.primaryAxis = new StringList(copy.primaryAxis);
        } else {
            this.primaryAxis = null;
        }

        if (copy.secondaryAxis != null) {
            this.secondaryAxis = new StringList(copy.secondaryAxis);
        } else {
            this.secondaryAxis = null;
        }

        int i;
        // Label and name lists are rebuilt element by element; the String elements themselves are
        // shared.
        if (copy.labels != null) {
            this.labels = new ObjectList(String.class);

            for(i = 0; i < copy.labels.size(); ++i) {
                this.labels.add(copy.labels.get(i));
            }
        } else {
            this.labels = null;
        }

        if (copy.names != null) {
            this.names = new ObjectList(String.class);

            for(i = 0; i < copy.names.size(); ++i) {
                this.names.add(copy.names.get(i));
            }
        } else {
            this.names = null;
        }

        int j;
        // values is copied three levels deep: a new outer list, a new row list per row and a new
        // DoubleArray per column. Null rows and null columns stay null in the same positions.
        if (copy.values != null) {
            this.values = new ObjectList(ObjectList.class);

            for(i = 0; i < copy.values.size(); ++i) {
                ObjectList row = (ObjectList)copy.values.get(i);
                if (row == null) {
                    this.values.add(null);
                } else {
                    ObjectList valueRow = new ObjectList(DoubleArray.class);

                    for(j = 0; j < row.size(); ++j) {
                        DoubleArray column = (DoubleArray)row.get(j);
                        if (column == null) {
                            valueRow.add(null);
                        } else {
                            DoubleArray valueColumn = new DoubleArray();

                            for(int k = 0; k < column.length(); ++k) {
                                valueColumn.push(column.get(k));
                            }

                            valueRow.add(valueColumn);
                        }
                    }

                    this.values.add(valueRow);
                }
            }
        } else {
            this.values = null;
        }

        // tags is copied two levels deep, keeping null rows in place.
        if (copy.tags != null) {
            this.tags = new ObjectList(ObjectList.class);

            for(i = 0; i < copy.tags.size(); ++i) {
                ObjectList row = (ObjectList)copy.tags.get(i);
                if (row == null) {
                    this.tags.add(null);
                } else {
                    ObjectList tagRow = new ObjectList(String.class);

                    for(j = 0; j < row.size(); ++j) {
                        tagRow.add(row.get(j));
                    }

                    this.tags.add(tagRow);
                }
            }
        } else {
            this.tags = null;
        }

    }

    @Override
    public TextSettings getChild() {
        return new MatrixData(this);
    }

    @Override
    public void writeTo(CJDataOutputStream out, int version) throws IOException {
        super.writeTo(out, version);
        this.primaryAxis.writeTo(out, version);
        this.secondaryAxis.writeTo(out, version);
        out.writeInt(this.groupId);
        out.writeInt(this.subId);
        DataStreamCodec.writeStringList(out, this.labels);
        DataStreamCodec.writeStringList(out, this.names);
        DataStreamCodec.writeTripleDoubleList(out, this.values);
        DataStreamCodec.writeNestedStringList(out, this.tags);
        // Mirrors the read side: older stream versions carry no comment.
        if (version >= 3008) {
            out.writeUTF2(this.comment);
        }
    }

    /**
     * Starts a row walk by placing cursor before the first row.
     */
    @Override
    public int getPointCount() {
        this.cursor = -1;
        return 0;
    }

    /**
     * Advances cursor and returns 1, or returns 0 once the last row is current. Example: with 2
     * names, calls after getPointCount return 1 (cursor 0), 1 (cursor 1), then 0.
     */
    @Override
    public int getRowCount() {
        if (this.names.length() <= this.cursor + 1) {
            return 0;
        } else {
            ++this.cursor;
            return 1;
        }
    }

    @Override
    public int getValueCount(int step) {
        return -1;
    }

    @Override
    public int getColumnCount() {
        return this.labels.length();
    }

    @Override
    public String getColumnName(int index) {
        return this.labels != null && index >= 0 && this.labels.length() > index ? (String)this.labels.get(index) : null;
    }

    @Override
    public int getSegmentCount() {
        return this.names.length();
    }

    /**
     * Like getSegmentCount, this is the number of row names.
     */
    @Override
    public int getStyle() {
        return this.names.length();
    }

    /**
     * getFirstLine and getLastLine both give the current row's name, or null with no current row.
     */
    @Override
    public String getFirstLine() {
        return this.names != null && this.cursor >= 0 && this.names.size() > this.cursor ? (String)this.names.get(this.cursor) : null;
    }

    @Override
    public String getLastLine() {
        return this.names != null && this.cursor >= 0 && this.names.size() > this.cursor ? (String)this.names.get(this.cursor) : null;
    }

    @Override
    public double getScaledValue(int index) {
        return this.computeValue(index, 0);
    }

    /**
     * Reads one coordinate of one column in the current row. NaN comes back with no current row, a
     * null row or column, or any index out of range, so callers need to test only for NaN.
     */
    @Override
    public double computeValue(int index, int coordinate) {
        if (this.values != null && this.cursor >= 0 && this.values.size() > this.cursor) {
            ObjectList row = (ObjectList)this.values.get(this.cursor);
            if (row != null && index >= 0 && row.size() > index) {
                DoubleArray column = (DoubleArray)row.get(index);
                if (column != null && coordinate >= 0 && column.length() > coordinate) {
                    double result = column.get(coordinate);
                    // Double.MAX_VALUE marks a missing value
                    return result == Double.MAX_VALUE ? Double.NaN : result;
                } else {
                    return Double.NaN;
                }
            } else {
                return Double.NaN;
            }
        } else {
            return Double.NaN;
        }
    }

    /**
     * Parameter order is subId first, groupId second.
     */
    public void setIds(int subId, int groupId) {
        this.subId = subId;
        this.groupId = groupId;
    }

    /**
     * Example: groupId 2 and subId 5 give 2 * 10 + (5 - 2) = 23.
     */
    public int getCode() {
        return this.groupId * 10 + (this.subId - this.groupId);
    }

    @Override
    public int getKind() {
        return 3;
    }
}
