package oz.dm.meta;

import java.util.HashMap;

import oz.dm.intermediate.IDataModule;
import oz.script.js.ScriptModule;

/**
 * A data module (ODI) as its stores and sets see it: the file it came from, its parameters,
 * the connection manager it draws connections from and the module its sets are bound into.
 * OZDataModuleImpl is the implementation.
 */
public interface OZDataModule {

    public String getName();

    /** The ODI file the module was loaded from (used in log lines). */
    public String getODIFilename();

    /** True when the request marked the set as unused, so it is not queried. */
    public boolean IsInvalidSet(String setName);

    /** Where stores take their database connections. */
    public DBConnectionManager getDBConnMgr();

    /** -1 for a transaction (write-back) request; otherwise the client's fetch type. */
    public int getFetchType();

    /** Counts of the stores per connection-pool alias. */
    public HashMap getDBConns();

    public void setDBConns(HashMap conns);

    /** The module the sets write their rows into. */
    public IDataModule getBindModule();

    /** The service type of the request ("XML" for the XML service). */
    public String getServiceType();

    /** The separator of multi-value parameters (IN lists). */
    public String getParameterFlag();

    public boolean getNumericDecimalDisplayZero();

    public boolean isIgnoreJavaScriptError();

    /** The set holding the module's parameter fields. */
    public OZDataSet getParameterSet();

    /** The value of the parameter field of that name. */
    public String getParameterValue(String name);

    /** The module's scripts (its SCRIPT events), or null when it has none. */
    public ScriptModule getScriptModule();

    /** Records how a store or set did (for the data info of the response). */
    public void addDataInfo(String name, String success, String message, String action);
}
