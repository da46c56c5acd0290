package oz.dm.intermediate;

import java.io.IOException;
import java.sql.SQLException;

import com.ralreto.jdbc.OZResultSet;

import oz.dm.hc.HCMetaSet;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The rows of one bind of a data set. Each value is read from the result set by column name and
 * SQL type (java.sql.Types), written in the client's row encoding and returned:
 * INTEGER/TINYINT/SMALLINT an int (Integer.MIN_VALUE for null); BIGINT a long (Long.MIN_VALUE for
 * null); DATE/TIME/TIMESTAMP a long of milliseconds (Long.MIN_VALUE for null); REAL/FLOAT/DOUBLE/BIT
 * an empty flag, then the value; strings and NUMERIC/DECIMAL an empty flag, then the length and the
 * UTF-8 bytes; binary an empty flag, then the length and the bytes.
 */
public interface IDataSet {

    /** The set id of the block: the top byte is the table's position. */
    public int GetSetID();

    public void SetSetID(int setID);

    public void SetMetaSet(HCMetaSet meta);

    /** The stream fillData writes the rows into. */
    public void SetOutputStream(OZDataOutputStream out);

    /** True to show a zero NUMERIC/DECIMAL with its decimal places. */
    public void setNumericDeciamlDisplayZero(boolean displayZero);

    /** Starts a row. */
    public void SetStartPosition() throws IOException;

    /** Reads a column of the current row, writes it to the set's stream and returns it. */
    public Object fillData(OZResultSet rs, String columnName, int type, boolean decrypt) throws SQLException, IOException;

    /** Writes a given value as a column of the current row and returns it. */
    public Object fillData(Object value, String columnName, int type, boolean decrypt) throws IOException;

    /** As fillData, writing to the given row stream. */
    public Object fillDataRealTime(OZDataOutputStream out, OZResultSet rs, String columnName, int type, boolean decrypt) throws SQLException, IOException;

    public Object fillDataRealTime(OZDataOutputStream out, Object value, String columnName, int type, boolean decrypt) throws IOException;

    /** Keeps an encoded row (for a shadow set reading this set). */
    public void fillDataForShadowORG(byte[] row, int off, int len) throws IOException;

    /** Keeps a column value of the current row. */
    public void SetRowData(String columnName, int type, Object value, int columnCount, int column) throws IOException;

    public void SetRecordInfo(Object recordInfo);

    /** Ends the current row. */
    public void next() throws IOException;

    /** Ends the set: no more rows follow. */
    public void endup() throws IOException;
}
