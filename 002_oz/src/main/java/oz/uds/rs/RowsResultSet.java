package oz.uds.rs;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import oz.uds.OZMSIResultSet;

/**
 * A result set over rows held in memory: each row an Object[] in the order of the column names.
 * Getters convert the held value (numbers from text, dates from java.util.Date or milliseconds);
 * every column is reported as VARCHAR unless a type is given.
 */
public class RowsResultSet extends OZMSIResultSet {

    private final String[] columns;
    private final int[] types;
    private final List rows;
    private int index = -1;
    private boolean lastNull;

    public RowsResultSet(String name, String[] columns, int[] types, List rows) {
        this.name = name;
        this.columns = columns;
        this.types = types;
        this.rows = rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object[] getRow(int i) {
        return (Object[]) rows.get(i);
    }

    @Override
    public boolean next() throws SQLException {
        return ++index < rows.size();
    }

    @Override
    public void beforeFirst() throws SQLException {
        index = -1;
    }

    @Override
    public int findColumn(String column) throws SQLException {
        for (int i = 0; i < columns.length; i++)
            if (columns[i].equalsIgnoreCase(column))
                return i + 1;
        throw new SQLException("No column " + column);
    }

    @Override
    public Object getObject(int column) throws SQLException {
        if (index < 0 || index >= rows.size())
            throw new SQLException("No current row");
        Object[] row = (Object[]) rows.get(index);
        Object v = column - 1 < row.length ? row[column - 1] : null;
        lastNull = v == null;
        return v;
    }

    @Override
    public Object getObject(String column) throws SQLException {
        return getObject(findColumn(column));
    }

    @Override
    public boolean wasNull() throws SQLException {
        return lastNull;
    }

    @Override
    public String getString(int column) throws SQLException {
        Object v = getObject(column);
        return v == null ? null : v.toString();
    }

    @Override
    public String getString(String column) throws SQLException {
        return getString(findColumn(column));
    }

    private BigDecimal number(int column) throws SQLException {
        Object v = getObject(column);
        if (v == null || v.toString().trim().length() == 0) {
            lastNull = true;
            return null;
        }
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        try {
            return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Not a number: " + v);
        }
    }

    @Override public BigDecimal getBigDecimal(int c) throws SQLException { return number(c); }
    @Override public BigDecimal getBigDecimal(String c) throws SQLException { return number(findColumn(c)); }
    @Override public int getInt(int c) throws SQLException { BigDecimal d = number(c); return d == null ? 0 : d.intValue(); }
    @Override public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
    @Override public long getLong(int c) throws SQLException { BigDecimal d = number(c); return d == null ? 0 : d.longValue(); }
    @Override public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
    @Override public short getShort(int c) throws SQLException { return (short) getInt(c); }
    @Override public short getShort(String c) throws SQLException { return (short) getInt(c); }
    @Override public double getDouble(int c) throws SQLException { BigDecimal d = number(c); return d == null ? 0 : d.doubleValue(); }
    @Override public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
    @Override public float getFloat(int c) throws SQLException { return (float) getDouble(c); }
    @Override public float getFloat(String c) throws SQLException { return (float) getDouble(c); }

    @Override
    public boolean getBoolean(int column) throws SQLException {
        Object v = getObject(column);
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        return v != null && ("true".equalsIgnoreCase(v.toString().trim()) || "1".equals(v.toString().trim()));
    }

    @Override
    public boolean getBoolean(String column) throws SQLException {
        return getBoolean(findColumn(column));
    }

    private long millis(int column) throws SQLException {
        Object v = getObject(column);
        if (v instanceof java.util.Date)
            return ((java.util.Date) v).getTime();
        if (v instanceof Number)
            return ((Number) v).longValue();
        String s = v == null ? "" : v.toString().trim();
        if (s.length() == 0) {
            lastNull = true;
            return Long.MIN_VALUE;
        }
        try {
            return java.sql.Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s).getTime();
        } catch (IllegalArgumentException e) {
            throw new SQLException("Not a date: " + s);
        }
    }

    @Override public java.sql.Timestamp getTimestamp(int c) throws SQLException { long m = millis(c); return lastNull ? null : new java.sql.Timestamp(m); }
    @Override public java.sql.Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
    @Override public java.sql.Date getDate(int c) throws SQLException { long m = millis(c); return lastNull ? null : new java.sql.Date(m); }
    @Override public java.sql.Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
    @Override public java.sql.Time getTime(int c) throws SQLException { long m = millis(c); return lastNull ? null : new java.sql.Time(m); }
    @Override public java.sql.Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }

    @Override
    public byte[] getBytes(int column) throws SQLException {
        Object v = getObject(column);
        return v == null ? null : v instanceof byte[] ? (byte[]) v : v.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getBytes(String column) throws SQLException {
        return getBytes(findColumn(column));
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return (ResultSetMetaData) java.lang.reflect.Proxy.newProxyInstance(ResultSetMetaData.class.getClassLoader(),
                new Class[] { ResultSetMetaData.class }, (proxy, method, args) -> {
                    String m = method.getName();
                    if (m.equals("getColumnCount"))
                        return Integer.valueOf(columns.length);
                    if (m.equals("getColumnLabel") || m.equals("getColumnName"))
                        return columns[((Integer) args[0]).intValue() - 1];
                    if (m.equals("getColumnType"))
                        return Integer.valueOf(types == null ? Types.VARCHAR : types[((Integer) args[0]).intValue() - 1]);
                    if (m.equals("isNullable"))
                        return Integer.valueOf(ResultSetMetaData.columnNullable);
                    if (method.getReturnType() == boolean.class)
                        return Boolean.FALSE;
                    if (method.getReturnType() == int.class)
                        return Integer.valueOf(0);
                    return method.getReturnType() == String.class ? "" : null;
                });
    }
}
