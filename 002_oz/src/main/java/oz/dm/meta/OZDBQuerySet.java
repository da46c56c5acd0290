package oz.dm.meta;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oz.Helper;
import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/**
 * The data set of an OZQUERY / OZRDBSET element: its query (the element's text, with the
 * module's parameters put in by the parameter handler, or the value of its script) runs on the
 * connection of its database store (OZDBMS), and the rows it returns are the set's rows.
 */
public class OZDBQuerySet extends OZRSDataSet {

    /** The statement of the current query; closeEx closes it. */
    private Statement stmt;

    public OZDBQuerySet() {
    }

    @Override
    public int getODI_ClassID() {
        return 201;
    }

    /**
     * Runs the set's query on its store's connection, with the store's query timeout and fetch
     * size and the set's MAXROW, and returns its rows.
     */
    @Override
    public ResultSet getResultSet() throws OZBindException {
        if (!(dataStore instanceof OZDBMS))
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), "The data store of the set is not a database store.");
        OZDBMS store = (OZDBMS) dataStore;
        String sql = getExecuteQuery();
        try {
            closeEx();
            Connection conn = store.getDBConnection();
            cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + getName() + "> " + sql);
            stmt = conn.createStatement();
            if (store.getQueryTimeout() > 0)
                stmt.setQueryTimeout(store.getQueryTimeout());
            if (store.getFetchRow() > 0)
                stmt.setFetchSize(store.getFetchRow());
            if (maxRow > 0)
                stmt.setMaxRows(maxRow);
            return stmt.executeQuery(store.stringToStore(sql));
        } catch (SQLException e) {
            closeEx();
            String userMessage = "Fail to execute [" + sql + "] : " + e.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), getName(), userMessage), e);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getName(), userMessage, e);
        }
    }

    /** Closes a result set this set returned. */
    @Override
    public void releaseResultSet(ResultSet rst) {
        if (rst == null)
            return;
        try {
            rst.close();
        } catch (SQLException e) {
            cat.warn("<" + getName() + "> Can't close result set.", e);
        }
    }

    /** Closes the statement of the last query. */
    public void closeEx() {
        if (stmt == null)
            return;
        try {
            stmt.close();
        } catch (SQLException e) {
            cat.warn("<" + getName() + "> Can't close statement.", e);
        } finally {
            stmt = null;
        }
    }
}
