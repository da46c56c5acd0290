package oz.dm.meta;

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
 * A set that reads again the rows of another set of the module (SOURCESET), through its shadow
 * store: the source runs its query once more and its rows, for the columns of this set's fields,
 * are this set's rows.
 */
public class OZShadowDataSet extends OZRSDataSet {

    private String sourceSet;

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        sourceSet = atts.getValue("SOURCESET");
    }

    @Override
    public void init() throws OZBindException {
    }

    @Override
    public ResultSet getResultSet() throws OZBindException {
        OZDataSet source = ((OZDataModuleImpl) getDataModule()).getDataSet(sourceSet);
        if (!(source instanceof OZRSDataSet))
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "No set " + sourceSet + " to shadow.");
        ResultSet rs = ((OZRSDataSet) source).getOZResultSet().getResultSet();
        String[] columns = OZCSVSet.fieldNames(this);
        List rows = new ArrayList();
        try {
            while (rs.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < row.length; i++)
                    row[i] = rs.getObject(columns[i]);
                rows.add(row);
            }
        } catch (SQLException e) {
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "Fail to read " + sourceSet + " : " + e.getMessage(), e);
        } finally {
            ((OZRSDataSet) source).releaseResultSet(rs);
        }
        return new RowsResultSet(getName(), columns, null, rows);
    }

    @Override
    public void releaseResultSet(ResultSet rst) {
    }

    @Override
    public int getODI_ClassID() {
        return 203;
    }
}
