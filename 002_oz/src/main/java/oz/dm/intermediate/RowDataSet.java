package oz.dm.intermediate;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Types;

import com.ralreto.jdbc.OZResultSet;

import oz.dm.hc.HCMetaSet;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The rows of one bind of a data set, written in the row encoding the client's cells read
 * (oz.cell.ValueBuffers.createByType on the 001 side):
 * BIT an empty flag, then a boolean; TINYINT/SMALLINT/INTEGER an int (Integer.MIN_VALUE for null);
 * BIGINT a long (Long.MIN_VALUE for null); REAL an empty flag, then a float; FLOAT/DOUBLE an empty
 * flag, then a double; NUMERIC/DECIMAL and character types an empty flag, then the length and the
 * UTF-8 bytes; DATE/TIME/TIMESTAMP a long of milliseconds (Long.MIN_VALUE for null); binary types
 * an empty flag, then the length and the bytes. The empty flag is true for null.
 */
public class RowDataSet implements IDataSet {

    private int setID;
    private HCMetaSet meta;
    private OZDataOutputStream out;
    private boolean numericDisplayZero;
    private Object[] row;
    /** The values fillData wrote for the current row. */
    private final java.util.ArrayList filled = new java.util.ArrayList();
    private Object recordInfo;
    private int rowCount;
    private boolean ended;
    /** Where each row ends in the set's stream (its size after the row). */
    private final java.util.ArrayList rowEnds = new java.util.ArrayList();

    public int GetSetID() {
        return setID;
    }

    public void SetSetID(int setID) {
        this.setID = setID;
    }

    public void SetMetaSet(HCMetaSet meta) {
        this.meta = meta;
    }

    public HCMetaSet GetMetaSet() {
        return meta;
    }

    public void SetOutputStream(OZDataOutputStream out) {
        this.out = out;
    }

    public void setNumericDeciamlDisplayZero(boolean displayZero) {
        this.numericDisplayZero = displayZero;
    }

    public void SetStartPosition() throws IOException {
        row = null;
        filled.clear();
    }

    /** Keeps a value written to the current row (for GetRowData) and returns it. */
    private Object keep(Object value) {
        filled.add(value);
        return value;
    }

    public Object fillData(OZResultSet rs, String columnName, int type, boolean decrypt) throws SQLException, IOException {
        return keep(writeValue(out, read(rs, columnName, type), type, numericDisplayZero));
    }

    public Object fillData(Object value, String columnName, int type, boolean decrypt) throws IOException {
        return keep(writeValue(out, value, type, numericDisplayZero));
    }

    public Object fillDataRealTime(OZDataOutputStream rowOut, OZResultSet rs, String columnName, int type, boolean decrypt) throws SQLException, IOException {
        return keep(writeValue(rowOut, read(rs, columnName, type), type, numericDisplayZero));
    }

    public Object fillDataRealTime(OZDataOutputStream rowOut, Object value, String columnName, int type, boolean decrypt) throws IOException {
        return keep(writeValue(rowOut, value, type, numericDisplayZero));
    }

    public void fillDataForShadowORG(byte[] encodedRow, int off, int len) throws IOException {
        out.write(encodedRow, off, len);
    }

    public void SetRowData(String columnName, int type, Object value, int columnCount, int column) throws IOException {
        if (row == null || row.length != columnCount)
            row = new Object[columnCount];
        row[column] = value;
    }

    /** The values of the current row: those kept by SetRowData, else those fillData wrote. */
    public Object[] GetRowData() {
        if (row == null && !filled.isEmpty())
            return filled.toArray();
        return row;
    }

    public void SetRecordInfo(Object recordInfo) {
        this.recordInfo = recordInfo;
    }

    public Object GetRecordInfo() {
        return recordInfo;
    }

    public void next() throws IOException {
        rowCount++;
        if (out != null) {
            out.flush();
            rowEnds.add(Integer.valueOf(out.size()));
        }
    }

    public OZDataOutputStream GetOutputStream() {
        return out;
    }

    /** Where each row ends in the set's stream, in row order. */
    public int[] GetRowEnds() {
        int[] r = new int[rowEnds.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = ((Integer) rowEnds.get(i)).intValue();
        return r;
    }

    public int GetRowCount() {
        return rowCount;
    }

    public void endup() throws IOException {
        ended = true;
        if (out != null)
            out.flush();
    }

    public boolean IsEndUp() {
        return ended;
    }

    /** Reads a column as the Java value of its SQL type; null for SQL NULL. */
    static Object read(OZResultSet rs, String columnName, int type) throws SQLException {
        Object v;
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                v = Boolean.valueOf(rs.getBoolean(columnName));
                break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                v = Integer.valueOf(rs.getInt(columnName));
                break;
            case Types.BIGINT:
                v = Long.valueOf(rs.getLong(columnName));
                break;
            case Types.REAL:
                v = Float.valueOf(rs.getFloat(columnName));
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                v = Double.valueOf(rs.getDouble(columnName));
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                v = rs.getBigDecimal(columnName);
                break;
            case Types.DATE:
                v = rs.getDate(columnName);
                break;
            case Types.TIME:
                v = rs.getTime(columnName);
                break;
            case Types.TIMESTAMP:
                v = rs.getTimestamp(columnName);
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                v = rs.getBytes(columnName);
                break;
            default:
                v = rs.getString(columnName);
                break;
        }
        return rs.wasNull() ? null : v;
    }

    /** Writes a value in the encoding of its SQL type and returns it. */
    static Object writeValue(OZDataOutputStream o, Object v, int type, boolean numericDisplayZero) throws IOException {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                o.writeBoolean(v == null);
                if (v != null)
                    o.writeBoolean(v instanceof Boolean ? ((Boolean) v).booleanValue()
                            : v instanceof Number ? ((Number) v).intValue() != 0
                            : "true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
                break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                o.writeInt(v == null ? Integer.MIN_VALUE
                        : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim()));
                break;
            case Types.BIGINT:
                o.writeLong(v == null ? Long.MIN_VALUE
                        : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString().trim()));
                break;
            case Types.REAL:
                o.writeBoolean(v == null);
                if (v != null)
                    o.writeFloat(v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(v.toString().trim()));
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                o.writeBoolean(v == null);
                if (v != null)
                    o.writeDouble(v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim()));
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                writeText(o, v == null ? null : numericText(v, numericDisplayZero));
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                o.writeLong(v == null ? Long.MIN_VALUE : millis(v, type));
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                o.writeBoolean(v == null);
                if (v != null) {
                    byte[] b = v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.UTF_8);
                    o.writeInt(b.length);
                    o.write(b);
                }
                break;
            default:
                writeText(o, v == null ? null : v.toString());
                break;
        }
        return v;
    }

    /** Reads a value as writeValue wrote it: null for an empty one; dates as java.sql.Timestamp, numerics as text. */
    public static Object readValue(java.io.DataInputStream in, int type) throws IOException {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return in.readBoolean() ? null : Boolean.valueOf(in.readBoolean());
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER: {
                int v = in.readInt();
                return v == Integer.MIN_VALUE ? null : Integer.valueOf(v);
            }
            case Types.BIGINT: {
                long v = in.readLong();
                return v == Long.MIN_VALUE ? null : Long.valueOf(v);
            }
            case Types.REAL:
                return in.readBoolean() ? null : Float.valueOf(in.readFloat());
            case Types.FLOAT:
            case Types.DOUBLE:
                return in.readBoolean() ? null : Double.valueOf(in.readDouble());
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: {
                long v = in.readLong();
                return v == Long.MIN_VALUE ? null : new java.sql.Timestamp(v);
            }
            default: {
                if (in.readBoolean())
                    return null;
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                boolean binary = type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
                return binary ? (Object) b : new String(b, StandardCharsets.UTF_8);
            }
        }
    }

    private static void writeText(OZDataOutputStream o, String s) throws IOException {
        o.writeBoolean(s == null);
        if (s != null) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            o.writeInt(b.length);
            o.write(b);
        }
    }

    /**
     * The text of a NUMERIC/DECIMAL value; a zero keeps its decimal places ("0.00") only when the
     * module asks to display them.
     */
    private static String numericText(Object v, boolean displayZero) {
        BigDecimal d = v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
        if (d.signum() == 0 && !displayZero)
            return "0";
        return d.toPlainString();
    }

    private static long millis(Object v, int type) {
        if (v instanceof java.util.Date)
            return ((java.util.Date) v).getTime();
        if (v instanceof Number)
            return ((Number) v).longValue();
        String s = v.toString().trim();
        if (type == Types.DATE)
            return java.sql.Date.valueOf(s).getTime();
        if (type == Types.TIME)
            return java.sql.Time.valueOf(s).getTime();
        return java.sql.Timestamp.valueOf(s).getTime();
    }
}
