package oz.dm.meta;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/**
 * A stored procedure set: its text, with the module's parameters put in, is the call ("{call
 * name(?, ?)}") run on the connection of its database store, its PROCEDUREPARAMETER elements bound
 * in order; the rows are the first result set the call returns.
 */
public class OZProcedureDataSet extends OZRSDataSet {

    private final List parameters = new ArrayList();
    private CallableStatement stmt;

    public void addParameter(OZProcedureParameter p) {
        parameters.add(p);
    }

    @Override
    public ResultSet getResultSet() throws OZBindException {
        if (!(dataStore instanceof OZDBMS))
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "The data store of the set is not a database store.");
        OZDBMS store = (OZDBMS) dataStore;
        String sql = getExecuteQuery();
        try {
            releaseResultSet(null);
            stmt = store.getDBConnection().prepareCall(store.stringToStore(sql));
            for (int i = 0; i < parameters.size(); i++) {
                OZProcedureParameter p = (OZProcedureParameter) parameters.get(i);
                if (p.isIn())
                    stmt.setObject(i + 1, p.getValue());
                if (p.isOut())
                    stmt.registerOutParameter(i + 1, p.getFieldType() == 0 ? Types.VARCHAR : p.getFieldType());
            }
            boolean hasRows = stmt.execute();
            while (!hasRows && stmt.getUpdateCount() != -1)
                hasRows = stmt.getMoreResults();
            if (!hasRows)
                throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "The procedure returned no rows : " + sql);
            return stmt.getResultSet();
        } catch (SQLException e) {
            releaseResultSet(null);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "Fail to execute [" + sql + "] : " + e.getMessage(), e);
        }
    }

    @Override
    public void releaseResultSet(ResultSet rst) {
        try {
            if (rst != null)
                rst.close();
            if (stmt != null)
                stmt.close();
        } catch (SQLException e) {
            cat.warn("<" + getName() + "> Can't close statement.", e);
        } finally {
            stmt = null;
        }
    }

    @Override
    public int getODI_ClassID() {
        return 215;
    }
}
