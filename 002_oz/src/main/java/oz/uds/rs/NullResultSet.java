package oz.uds.rs;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A result set without rows. Every column getter returns null (0 or false for primitives) and
 * wasNull is true, so a data set reading a column the query did not return writes an empty value.
 */
public class NullResultSet implements ResultSet {

    private boolean closed = false;

    public boolean absolute(int a0) throws SQLException {
        return false;
    }

    public void afterLast() throws SQLException {
    }

    public void beforeFirst() throws SQLException {
    }

    public void cancelRowUpdates() throws SQLException {
    }

    public void clearWarnings() throws SQLException {
    }

    public void close() throws SQLException {
        closed = true;
    }

    public void deleteRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public int findColumn(String a0) throws SQLException {
        return 0;
    }

    public boolean first() throws SQLException {
        return false;
    }

    public Array getArray(String a0) throws SQLException {
        return null;
    }

    public Array getArray(int a0) throws SQLException {
        return null;
    }

    public InputStream getAsciiStream(String a0) throws SQLException {
        return null;
    }

    public InputStream getAsciiStream(int a0) throws SQLException {
        return null;
    }

    public BigDecimal getBigDecimal(String a0, int a1) throws SQLException {
        return null;
    }

    public BigDecimal getBigDecimal(String a0) throws SQLException {
        return null;
    }

    public BigDecimal getBigDecimal(int a0, int a1) throws SQLException {
        return null;
    }

    public BigDecimal getBigDecimal(int a0) throws SQLException {
        return null;
    }

    public InputStream getBinaryStream(String a0) throws SQLException {
        return null;
    }

    public InputStream getBinaryStream(int a0) throws SQLException {
        return null;
    }

    public Blob getBlob(String a0) throws SQLException {
        return null;
    }

    public Blob getBlob(int a0) throws SQLException {
        return null;
    }

    public boolean getBoolean(String a0) throws SQLException {
        return false;
    }

    public boolean getBoolean(int a0) throws SQLException {
        return false;
    }

    public byte getByte(String a0) throws SQLException {
        return 0;
    }

    public byte getByte(int a0) throws SQLException {
        return 0;
    }

    public byte[] getBytes(String a0) throws SQLException {
        return null;
    }

    public byte[] getBytes(int a0) throws SQLException {
        return null;
    }

    public Reader getCharacterStream(String a0) throws SQLException {
        return null;
    }

    public Reader getCharacterStream(int a0) throws SQLException {
        return null;
    }

    public Clob getClob(String a0) throws SQLException {
        return null;
    }

    public Clob getClob(int a0) throws SQLException {
        return null;
    }

    public int getConcurrency() throws SQLException {
        return CONCUR_READ_ONLY;
    }

    public String getCursorName() throws SQLException {
        return null;
    }

    public Date getDate(String a0, Calendar a1) throws SQLException {
        return null;
    }

    public Date getDate(String a0) throws SQLException {
        return null;
    }

    public Date getDate(int a0, Calendar a1) throws SQLException {
        return null;
    }

    public Date getDate(int a0) throws SQLException {
        return null;
    }

    public double getDouble(String a0) throws SQLException {
        return 0;
    }

    public double getDouble(int a0) throws SQLException {
        return 0;
    }

    public int getFetchDirection() throws SQLException {
        return FETCH_FORWARD;
    }

    public int getFetchSize() throws SQLException {
        return 0;
    }

    public float getFloat(String a0) throws SQLException {
        return 0;
    }

    public float getFloat(int a0) throws SQLException {
        return 0;
    }

    public int getHoldability() throws SQLException {
        return HOLD_CURSORS_OVER_COMMIT;
    }

    public int getInt(String a0) throws SQLException {
        return 0;
    }

    public int getInt(int a0) throws SQLException {
        return 0;
    }

    public long getLong(String a0) throws SQLException {
        return 0;
    }

    public long getLong(int a0) throws SQLException {
        return 0;
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return null;
    }

    public Reader getNCharacterStream(String a0) throws SQLException {
        return null;
    }

    public Reader getNCharacterStream(int a0) throws SQLException {
        return null;
    }

    public NClob getNClob(String a0) throws SQLException {
        return null;
    }

    public NClob getNClob(int a0) throws SQLException {
        return null;
    }

    public String getNString(String a0) throws SQLException {
        return null;
    }

    public String getNString(int a0) throws SQLException {
        return null;
    }

    public <T> T getObject(String a0, Class<T> a1) throws SQLException {
        return null;
    }

    public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException {
        return null;
    }

    public Object getObject(String a0) throws SQLException {
        return null;
    }

    public <T> T getObject(int a0, Class<T> a1) throws SQLException {
        return null;
    }

    public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException {
        return null;
    }

    public Object getObject(int a0) throws SQLException {
        return null;
    }

    public Ref getRef(String a0) throws SQLException {
        return null;
    }

    public Ref getRef(int a0) throws SQLException {
        return null;
    }

    public int getRow() throws SQLException {
        return 0;
    }

    public RowId getRowId(String a0) throws SQLException {
        return null;
    }

    public RowId getRowId(int a0) throws SQLException {
        return null;
    }

    public SQLXML getSQLXML(String a0) throws SQLException {
        return null;
    }

    public SQLXML getSQLXML(int a0) throws SQLException {
        return null;
    }

    public short getShort(String a0) throws SQLException {
        return 0;
    }

    public short getShort(int a0) throws SQLException {
        return 0;
    }

    public Statement getStatement() throws SQLException {
        return null;
    }

    public String getString(String a0) throws SQLException {
        return null;
    }

    public String getString(int a0) throws SQLException {
        return null;
    }

    public Time getTime(String a0, Calendar a1) throws SQLException {
        return null;
    }

    public Time getTime(String a0) throws SQLException {
        return null;
    }

    public Time getTime(int a0, Calendar a1) throws SQLException {
        return null;
    }

    public Time getTime(int a0) throws SQLException {
        return null;
    }

    public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException {
        return null;
    }

    public Timestamp getTimestamp(String a0) throws SQLException {
        return null;
    }

    public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException {
        return null;
    }

    public Timestamp getTimestamp(int a0) throws SQLException {
        return null;
    }

    public int getType() throws SQLException {
        return TYPE_FORWARD_ONLY;
    }

    public URL getURL(String a0) throws SQLException {
        return null;
    }

    public URL getURL(int a0) throws SQLException {
        return null;
    }

    public InputStream getUnicodeStream(String a0) throws SQLException {
        return null;
    }

    public InputStream getUnicodeStream(int a0) throws SQLException {
        return null;
    }

    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    public void insertRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public boolean isAfterLast() throws SQLException {
        return false;
    }

    public boolean isBeforeFirst() throws SQLException {
        return false;
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public boolean isFirst() throws SQLException {
        return false;
    }

    public boolean isLast() throws SQLException {
        return false;
    }

    public boolean isWrapperFor(Class<?> a0) throws SQLException {
        return a0.isInstance(this);
    }

    public boolean last() throws SQLException {
        return false;
    }

    public void moveToCurrentRow() throws SQLException {
    }

    public void moveToInsertRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public boolean next() throws SQLException {
        return false;
    }

    public boolean previous() throws SQLException {
        return false;
    }

    public void refreshRow() throws SQLException {
    }

    public boolean relative(int a0) throws SQLException {
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowUpdated() throws SQLException {
        return false;
    }

    public void setFetchDirection(int a0) throws SQLException {
    }

    public void setFetchSize(int a0) throws SQLException {
    }

    public <T> T unwrap(Class<T> a0) throws SQLException {
        if (a0.isInstance(this)) return a0.cast(this);
        throw new SQLException("not a wrapper for " + a0.getName());
    }

    public void updateArray(String a0, Array a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateArray(int a0, Array a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateAsciiStream(String a0, InputStream a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateAsciiStream(int a0, InputStream a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBigDecimal(String a0, BigDecimal a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBigDecimal(int a0, BigDecimal a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBinaryStream(String a0, InputStream a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBinaryStream(int a0, InputStream a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBlob(String a0, InputStream a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBlob(String a0, InputStream a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBlob(String a0, Blob a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBlob(int a0, InputStream a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBlob(int a0, InputStream a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBlob(int a0, Blob a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBoolean(String a0, boolean a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBoolean(int a0, boolean a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateByte(String a0, byte a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateByte(int a0, byte a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBytes(String a0, byte[] a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateBytes(int a0, byte[] a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateCharacterStream(String a0, Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateCharacterStream(int a0, Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateClob(String a0, Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateClob(String a0, Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateClob(String a0, Clob a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateClob(int a0, Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateClob(int a0, Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateClob(int a0, Clob a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateDate(String a0, Date a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateDate(int a0, Date a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateDouble(String a0, double a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateDouble(int a0, double a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateFloat(String a0, float a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateFloat(int a0, float a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateInt(String a0, int a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateInt(int a0, int a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateLong(String a0, long a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateLong(int a0, long a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNCharacterStream(String a0, Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNCharacterStream(int a0, Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNClob(String a0, Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNClob(String a0, Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNClob(String a0, NClob a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNClob(int a0, Reader a1, long a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNClob(int a0, Reader a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNClob(int a0, NClob a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNString(String a0, String a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNString(int a0, String a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNull(String a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateNull(int a0) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateObject(String a0, Object a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateObject(String a0, Object a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateObject(int a0, Object a1, int a2) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateObject(int a0, Object a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateRef(String a0, Ref a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateRef(int a0, Ref a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateRow() throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateRowId(String a0, RowId a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateRowId(int a0, RowId a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateSQLXML(String a0, SQLXML a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateSQLXML(int a0, SQLXML a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateShort(String a0, short a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateShort(int a0, short a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateString(String a0, String a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateString(int a0, String a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateTime(String a0, Time a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateTime(int a0, Time a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateTimestamp(String a0, Timestamp a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public void updateTimestamp(int a0, Timestamp a1) throws SQLException {
        throw new SQLFeatureNotSupportedException("read only");
    }

    public boolean wasNull() throws SQLException {
        return true;
    }
}
