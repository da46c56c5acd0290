package oz.dm.meta;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/** A set that reads the rows of a set (SETNAME, else its own name) of the ODI its store includes. */
public class OZIncludeSet extends OZRSDataSet {

    private String setName;

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        setName = atts.getValue("SETNAME");
    }

    @Override
    public void init() throws OZBindException {
    }

    @Override
    public ResultSet getResultSet() throws OZBindException {
        if (!(dataStore instanceof OZIncludeStore))
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "The data store of the set is not an include store.");
        OZDataSet set = ((OZIncludeStore) dataStore).getDataSet(setName == null || setName.length() == 0 ? getName() : setName);
        if (!(set instanceof OZRSDataSet))
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "The included set can't be read as rows.");
        return ((OZRSDataSet) set).getOZResultSet().getResultSet();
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
        return 211;
    }
}
