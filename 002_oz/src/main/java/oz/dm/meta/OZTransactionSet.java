package oz.dm.meta;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oz.dm.OZBindException;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/**
 * An OZTRANSACTIONSET element: the statements (OZSQLACTION) a transaction runs on the connection
 * of its database store, with its parameters (OZTRANSACTIONPARAMETER) bound in order to the "?"
 * of each. Its scripts (7001, 7002) run with it as their component; a script that calls
 * setRollback(true) has the request roll back its store.
 */
public class OZTransactionSet extends OZAbstractComponent {

    private OZAbstractDataStore dataStore;
    private final List parameters = new ArrayList();
    private final List actions = new ArrayList();
    private boolean rollback;
    private PreparedStatement stmt;

    public void setDataStore(OZAbstractDataStore dataStore) {
        this.dataStore = dataStore;
    }

    public OZAbstractDataStore getDataStore() {
        return dataStore;
    }

    public void addParameter(OZTransactionParameter parameter) {
        parameters.add(parameter);
    }

    public OZTransactionParameter getParameter(String fieldName) {
        for (int i = 0; i < parameters.size(); i++)
            if (((OZTransactionParameter) parameters.get(i)).getFieldName().equals(fieldName))
                return (OZTransactionParameter) parameters.get(i);
        return null;
    }

    public void addAction(OZSQLAction action) {
        actions.add(action);
    }

    public boolean getRollback() {
        return rollback;
    }

    public void setRollback(boolean rollback) {
        this.rollback = rollback;
    }

    /** Runs each statement with the parameters' current values; returns the rows they changed. */
    public int execute() throws OZBindException {
        int count = 0;
        for (int i = 0; i < actions.size(); i++)
            count += execute(((OZSQLAction) actions.get(i)).getSQL());
        return count;
    }

    /** Runs one statement with the parameters' current values bound in order to its "?". */
    public int execute(String sql) throws OZBindException {
        if (!(dataStore instanceof OZDBMS))
            throw ExceptionFactory.createBindException(OZErrorCode.OZTRANSACTION_EXEC_ERROR, getName(), "The data store of the transaction set is not a database store.");
        try {
            close();
            stmt = ((OZDBMS) dataStore).getDBConnection().prepareStatement(((OZDBMS) dataStore).stringToStore(sql));
            int marks = stmt.getParameterMetaData().getParameterCount();
            for (int i = 0; i < marks && i < parameters.size(); i++)
                stmt.setObject(i + 1, ((OZTransactionParameter) parameters.get(i)).getValue());
            return stmt.executeUpdate();
        } catch (SQLException e) {
            rollback = true;
            throw ExceptionFactory.createBindException(OZErrorCode.OZTRANSACTION_EXEC_ERROR, getName(), "Fail to execute [" + sql + "] : " + e.getMessage(), e);
        }
    }

    /** Closes the statement of the last run. */
    public void close() {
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
