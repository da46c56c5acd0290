package oz.dm.meta;

import java.sql.ResultSet;
import java.sql.SQLException;

import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/** A set of a multi-set user data store: the store's result set of the set's name. */
public class OZMSIDataSet extends OZRSDataSet {

    @Override
    public void init() throws OZBindException {
    }

    @Override
    public ResultSet getResultSet() throws OZBindException {
        if (!(dataStore instanceof OZMSIDataStore))
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "The data store of the set is not a user data store.");
        return ((OZMSIDataStore) dataStore).getResultSet(getName());
    }

    @Override
    public void releaseResultSet(ResultSet rst) {
        try {
            if (rst != null)
                rst.beforeFirst();
        } catch (SQLException e) {
        }
    }

    @Override
    public int getODI_ClassID() {
        return 208;
    }
}
