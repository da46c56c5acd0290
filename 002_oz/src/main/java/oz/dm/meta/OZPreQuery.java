package oz.dm.meta;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.policy.ExceptionFactory;
import oz.framework.errorcode.OZErrorCode;

/**
 * A STARTSQLSTRING of an OZDBMS store: SQL run on the store's connection right after it is taken,
 * before any set of the store is queried. Its text is the statement as written in the ODI, with
 * parameter references filled in.
 */
public class OZPreQuery extends OZAbstractComponent implements OZTextable {

    private StringBuffer text = new StringBuffer();
    private String query;
    private _ParamterHandler parser;

    /** The store whose connection runs the statement (set when the ODI is loaded). */
    protected OZDBMS dataStore;

    public OZPreQuery() {
    }

    public void setDataStore(OZDBMS dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public OZDataModule getDataModule() {
        if (module == null && dataStore != null)
            return dataStore.getDataModule();
        return module;
    }

    public void addChars(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void completeText() {
        query = text.toString().trim();
    }

    public String GetText() {
        return text.toString();
    }

    /** Prepares the parameter references of the statement. */
    public void init() throws OZBindException {
        parser = new _ParamterHandler(dataStore == null ? getName() : dataStore.getName());
        parser.setup(getDataModule(), query);
    }

    /** Runs the statement on the store's connection. */
    public void execute() throws OZBindException {
        execute(dataStore.getDBConnection());
    }

    /** Runs the statement on the given connection. An empty statement runs nothing. */
    public void execute(Connection conn) throws OZBindException {
        if (parser == null)
            init();
        String sql = parser.getParsedString();
        if (sql == null || sql.length() == 0)
            return;
        Statement st = null;
        try {
            cat.debug("<" + getDataModule().getODIFilename() + " Store Name : " + dataStore.getName() + "> " + getClass().getName() + " : " + sql);
            st = conn.createStatement();
            st.execute(sql);
        } catch (SQLException e) {
            String userMessage = "Fail to execute [" + sql + "] : " + e.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), dataStore.getName(), userMessage), e);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, dataStore.getName(), userMessage, e);
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                    cat.warn("<" + dataStore.getName() + "> Can't close statement.", e);
                }
            }
        }
    }
}
