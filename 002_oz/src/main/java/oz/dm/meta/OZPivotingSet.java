package oz.dm.meta;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.intermediate.IDataModule;
import oz.framework.policy.ExceptionFactory;
import oz.uds.rs.RowsResultSet;
import oz.framework.errorcode.OZErrorCode;

/**
 * A set that pivots the rows of another set of the module (SOURCESET): the source rows with the
 * same values of KEYFIELDS (comma separated) make one row; in it, a field named by a value of
 * PIVOTFIELD takes the VALUEFIELD of that source row, a key field its key value.
 */
public class OZPivotingSet extends OZRSDataSet2 {

    /** The source set's rows, read again when its state is set back to 0. */
    public final class Source {
        private int state;
        private List rows;
        private String[] columns;

        public void setState(int state) {
            this.state = state;
            if (state == 0)
                rows = null;
        }

        List rows() throws OZBindException {
            if (rows != null)
                return rows;
            OZDataSet set = ((OZDataModuleImpl) getDataModule()).getDataSet(sourceSet);
            if (!(set instanceof OZRSDataSet))
                throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "No set " + sourceSet + " to pivot.");
            ResultSet rs = ((OZRSDataSet) set).getOZResultSet().getResultSet();
            rows = new ArrayList();
            try {
                columns = new String[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < columns.length; i++)
                    columns[i] = rs.getMetaData().getColumnLabel(i + 1);
                while (rs.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < row.length; i++)
                        row[i] = rs.getObject(i + 1);
                    rows.add(row);
                }
            } catch (SQLException e) {
                throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "Fail to read " + sourceSet + " : " + e.getMessage(), e);
            } finally {
                ((OZRSDataSet) set).releaseResultSet(rs);
            }
            state = 1;
            return rows;
        }

        int column(String name) {
            for (int i = 0; i < columns.length; i++)
                if (columns[i].equalsIgnoreCase(name))
                    return i;
            return -1;
        }
    }

    public final Source source = new Source();
    private String sourceSet;
    private List keyFields = new ArrayList();
    private String pivotField;
    private String valueField;

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        sourceSet = atts.getValue("SOURCESET");
        if (atts.getValue("KEYFIELDS") != null)
            keyFields = Arrays.asList(atts.getValue("KEYFIELDS").trim().split("\\s*,\\s*"));
        pivotField = atts.getValue("PIVOTFIELD");
        valueField = atts.getValue("VALUEFIELD");
    }

    @Override
    public ResultSet getResultSet(IDataModule module) throws OZBindException {
        List rows = source.rows();
        String[] columns = OZCSVSet.fieldNames(this);
        int pivot = source.column(pivotField), value = source.column(valueField);
        int[] keys = new int[keyFields.size()];
        for (int k = 0; k < keys.length; k++)
            keys[k] = source.column((String) keyFields.get(k));
        LinkedHashMap out = new LinkedHashMap();
        for (int r = 0; r < rows.size(); r++) {
            Object[] src = (Object[]) rows.get(r);
            List key = new ArrayList();
            for (int k = 0; k < keys.length; k++)
                key.add(keys[k] < 0 ? null : src[keys[k]]);
            Object[] row = (Object[]) out.get(key);
            if (row == null) {
                row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    int k = keyFields.indexOf(columns[c]);
                    if (k >= 0)
                        row[c] = key.get(k);
                }
                out.put(key, row);
            }
            if (pivot >= 0 && value >= 0 && src[pivot] != null) {
                int c = Arrays.asList(columns).indexOf(src[pivot].toString());
                if (c >= 0 && !keyFields.contains(columns[c]))
                    row[c] = src[value];
            }
        }
        return new RowsResultSet(getName(), columns, null, new ArrayList(out.values()));
    }

    @Override
    public void releaseResultSet(ResultSet rst) {
    }

    @Override
    public int getODI_ClassID() {
        return 206;
    }
}
