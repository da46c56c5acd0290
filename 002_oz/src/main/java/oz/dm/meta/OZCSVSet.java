package oz.dm.meta;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.uds.rs.RowsResultSet;
import oz.framework.errorcode.OZErrorCode;

/**
 * A set of CSV text: its text (or its statement), with the module's parameters put in, names the
 * file or URL in its file or HTTP store. Values are split at DELIMITER (a comma by default); a
 * quoted value may hold delimiters, line breaks and doubled quotes. With HEADER="true" the first
 * line names the columns, else the columns are the set's fields in order.
 */
public class OZCSVSet extends OZRSDataSet {

    private String delimiter = ",";
    private boolean header;

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        if (atts.getValue("DELIMITER") != null && atts.getValue("DELIMITER").length() > 0)
            delimiter = atts.getValue("DELIMITER");
        header = "true".equalsIgnoreCase(atts.getValue("HEADER"));
    }

    /** The source named by the set's text, opened in its store. */
    static InputStream open(OZAbstractDataSet set, String spec) throws OZBindException {
        if (!(set.getDataStore() instanceof OZFileStore))
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, set.getName(), "The data store of the set is not a file or HTTP store.");
        try {
            return ((OZFileStore) set.getDataStore()).open(spec.trim());
        } catch (IOException e) {
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, set.getName(), "Fail to read " + spec + " : " + e.getMessage(), e);
        }
    }

    static String[] fieldNames(OZAbstractDataSet set) {
        OZField[] fields = set.getDataFields();
        String[] names = new String[fields.length];
        for (int i = 0; i < names.length; i++)
            names[i] = fields[i].getFieldName();
        return names;
    }

    @Override
    public ResultSet getResultSet() throws OZBindException {
        String spec = getExecuteQuery();
        try (Reader r = new InputStreamReader(open(this, spec), ((OZFileStore) dataStore).getEncoding())) {
            List rows = parse(r, delimiter);
            String[] columns = header && !rows.isEmpty() ? (String[]) rows.remove(0) : fieldNames(this);
            return new RowsResultSet(getName(), columns, null, rows);
        } catch (IOException e) {
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "Fail to read " + spec + " : " + e.getMessage(), e);
        }
    }

    /** The records of CSV text, each a String[]. */
    static List parse(Reader r, String delimiter) throws IOException {
        StringBuilder all = new StringBuilder();
        char[] buf = new char[8192];
        for (int n; (n = r.read(buf)) >= 0;)
            all.append(buf, 0, n);
        List rows = new ArrayList();
        List values = new ArrayList();
        StringBuilder value = new StringBuilder();
        char d = delimiter.charAt(0);
        boolean quoted = false;
        int len = all.length();
        for (int i = 0; i < len; i++) {
            char c = all.charAt(i);
            if (quoted) {
                if (c != '"')
                    value.append(c);
                else if (i + 1 < len && all.charAt(i + 1) == '"')
                    value.append(all.charAt(++i));
                else
                    quoted = false;
            } else if (c == '"' && value.length() == 0) {
                quoted = true;
            } else if (c == d || c == '\n') {
                values.add(value.toString());
                value.setLength(0);
                if (c == '\n') {
                    rows.add(values.toArray(new String[values.size()]));
                    values.clear();
                }
            } else if (c != '\r') {
                value.append(c);
            }
        }
        if (value.length() > 0 || !values.isEmpty()) {
            values.add(value.toString());
            rows.add(values.toArray(new String[values.size()]));
        }
        return rows;
    }

    @Override
    public void releaseResultSet(ResultSet rst) {
        try {
            if (rst != null)
                rst.close();
        } catch (SQLException e) {
        }
    }

    @Override
    public int getODI_ClassID() {
        return 205;
    }
}
