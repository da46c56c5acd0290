package oz.dm.meta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.intermediate.IDataModule;
import oz.framework.policy.ExceptionFactory;
import oz.script.js.OZJavaScriptException;
import oz.script.js.ScriptModule;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpSession;
import oz.framework.errorcode.OZErrorCode;

/**
 * A data module (ODI) as loaded: the OZDATAMODULE element with its stores, sets and script
 * events (made by OZComponentFactory and added by the loader), and the state of the request it
 * serves (parameters, connections, client, session, the module its sets bind into).
 */
public class OZDataModuleImpl extends OZAbstractComponent implements OZDataModule {

    public static final String ATTR_PARAMETERFLAG = "PARAMETERFLAG";
    public static final String ATTR_IGNOREJAVASCRIPTERROR = "IGNOREJAVASCRIPTERROR";
    public static final String ATTR_NUMERICDECIMALDISPLAYZERO = "NUMERICDECIMALDISPLAYZERO";

    /** True while the module is run for the designer rather than for a client. */
    public static boolean fromDesigner = false;

    /** The server and servlet request of the current request (null outside a servlet). */
    public OZHttpServer ozHttpServer;
    public OZHttpServletRequest ozHttpServletRequest;

    private String odiFilename;
    private final ArrayList stores = new ArrayList();
    private final ArrayList sets = new ArrayList();
    private final ArrayList transactions = new ArrayList();
    private final ArrayList transactionSets = new ArrayList();
    private OZDataSet parameterSet;
    private Parameter[] parameters = new Parameter[0];
    private final HashSet invalidSets = new HashSet();

    private DBConnectionManager dbConnMgr;
    private HashMap dbConns = new HashMap();
    private IDataModule bindModule;
    private BlockingQueue<TaskResult> completeQueue;
    private ScriptModule scriptModule;

    private int fetchType;
    private String serviceType;
    private String parameterFlag = "#";
    private boolean numericDecimalDisplayZero = false;
    private boolean ignoreJavaScriptError = false;

    private String clientIP;
    private String userID;
    private String processorID;
    private boolean useSession = false;
    private OZHttpSession session;

    private final ArrayList dataInfo = new ArrayList();

    public OZDataModuleImpl() {
    }

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        String s = atts.getValue(ATTR_PARAMETERFLAG);
        if (s != null && s.length() > 0)
            parameterFlag = s;
        ignoreJavaScriptError = "true".equalsIgnoreCase(atts.getValue(ATTR_IGNOREJAVASCRIPTERROR));
        numericDecimalDisplayZero = "true".equalsIgnoreCase(atts.getValue(ATTR_NUMERICDECIMALDISPLAYZERO));
    }

    /**
     * Adds a component read from the ODI: a store or a set (the first set over a parameter store
     * is the parameter set). Each takes this module as its module.
     */
    public void addComponent(OZComponent c) {
        if (c instanceof OZAbstractComponent)
            ((OZAbstractComponent) c).setDataModule(this);
        if (c instanceof OZAbstractDataStore) {
            stores.add(c);
        } else if (c instanceof OZTransaction) {
            transactions.add(c);
        } else if (c instanceof OZTransactionSet) {
            transactionSets.add(c);
        } else if (c instanceof OZDataSet) {
            sets.add(c);
            if (parameterSet == null && c instanceof OZAbstractDataSet
                    && ((OZAbstractDataSet) c).getDataStore() instanceof OZParameterStore)
                parameterSet = (OZDataSet) c;
        }
    }

    /** The transaction of that name (a missing name counts as ""), or null. */
    public OZTransaction getTransaction(String transactionName) {
        for (int i = 0; i < transactions.size(); i++) {
            OZTransaction t = (OZTransaction) transactions.get(i);
            if ((t.getName() == null ? "" : t.getName()).equals(transactionName))
                return t;
        }
        return null;
    }

    public OZTransactionSet[] getTransactionSets() {
        return (OZTransactionSet[]) transactionSets.toArray(new OZTransactionSet[transactionSets.size()]);
    }

    public OZAbstractDataStore[] getDataStores() {
        return (OZAbstractDataStore[]) stores.toArray(new OZAbstractDataStore[stores.size()]);
    }

    public OZDataSet[] getDataSets() {
        return (OZDataSet[]) sets.toArray(new OZDataSet[sets.size()]);
    }

    /** The set of that name, or null. */
    public OZDataSet getDataSet(String setName) {
        for (int i = 0; i < sets.size(); i++) {
            OZDataSet set = (OZDataSet) sets.get(i);
            if (set.getName() != null && set.getName().equals(setName))
                return set;
        }
        return null;
    }

    /** Links each set that names a master set to that set as one of its details. */
    @Override
    public void endLoading() {
        for (int i = 0; i < sets.size(); i++) {
            if (!(sets.get(i) instanceof OZAbstractDataSet))
                continue;
            OZAbstractDataSet set = (OZAbstractDataSet) sets.get(i);
            String master = set.getMasterSetName();
            if (master == null)
                continue;
            OZDataSet m = getDataSet(master);
            if (m instanceof OZAbstractDataSet)
                ((OZAbstractDataSet) m).addDetailSet(set);
        }
    }

    // ---- the script events

    /** Adds the script of an event of a component (an ODI SCRIPT element). */
    public void addScript(int eventID, String componentName, String source) {
        if (scriptModule == null)
            scriptModule = new ScriptModule();
        scriptModule.addScript(eventID, componentName, source);
    }

    /** The module's scripts, or null when the ODI has none. */
    public ScriptModule getScriptModule() {
        return scriptModule;
    }

    /**
     * Runs the script of the event for the set, if it has one; returns whether a script ran. A
     * script error is logged, and raised as error 25001000 unless script errors are ignored.
     */
    public boolean fireScriptEvent(int eventID, OZDataSet set) throws OZBindException {
        if (scriptModule == null || !scriptModule.hasScriptEvent(eventID, set.getName()))
            return false;
        try {
            return scriptModule.executeScriptEvent(eventID, set.getName(), set);
        } catch (OZJavaScriptException ex) {
            cat.error("<" + set.getName() + "> Java Script event " + eventID + " error :" + ex.getMessage());
            if (!ignoreJavaScriptError)
                throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, set.getName(), ex.getMessage());
            return true;
        }
    }

    /** Where the concurrent detail sets' WorkerTasks put their results. */
    public synchronized BlockingQueue<TaskResult> getCompleteQueue() {
        if (completeQueue == null)
            completeQueue = new LinkedBlockingQueue<TaskResult>();
        return completeQueue;
    }

    // ---- OZDataModule

    public String getODIFilename() {
        return odiFilename;
    }

    public void setODIFilename(String odiFilename) {
        this.odiFilename = odiFilename;
    }

    public boolean IsInvalidSet(String setName) {
        return invalidSets.contains(setName);
    }

    /** Marks sets the request does not use, so they are not queried. */
    public void setInvalidSets(String[] setNames) {
        invalidSets.clear();
        if (setNames != null)
            for (int i = 0; i < setNames.length; i++)
                invalidSets.add(setNames[i]);
    }

    public DBConnectionManager getDBConnMgr() {
        return dbConnMgr;
    }

    public void setDBConnMgr(DBConnectionManager dbConnMgr) {
        this.dbConnMgr = dbConnMgr;
    }

    public int getFetchType() {
        return fetchType;
    }

    public void setFetchType(int fetchType) {
        this.fetchType = fetchType;
    }

    public HashMap getDBConns() {
        return dbConns;
    }

    public void setDBConns(HashMap conns) {
        this.dbConns = conns;
    }

    public IDataModule getBindModule() {
        return bindModule;
    }

    public void setBindModule(IDataModule bindModule) {
        this.bindModule = bindModule;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getParameterFlag() {
        return parameterFlag;
    }

    public boolean getNumericDecimalDisplayZero() {
        return numericDecimalDisplayZero;
    }

    public boolean isIgnoreJavaScriptError() {
        return ignoreJavaScriptError;
    }

    public OZDataSet getParameterSet() {
        return parameterSet;
    }

    public void setParameterSet(OZDataSet parameterSet) {
        this.parameterSet = parameterSet;
    }

    /** The value of the parameter field of that name; else of the request's parameter; else null. */
    public String getParameterValue(String name) {
        if (parameterSet != null) {
            OZField f = parameterSet.getField(name);
            if (f != null)
                return f.getValue() == null ? null : f.getValue().toString();
        }
        for (int i = 0; i < parameters.length; i++)
            if (parameters[i].name != null && parameters[i].name.equals(name))
                return parameters[i].value;
        return null;
    }

    public void setParameter(Parameter[] params) {
        this.parameters = params == null ? new Parameter[0] : params;
    }

    public Parameter[] getParameter() {
        return parameters;
    }

    public void addDataInfo(String name, String success, String message, String action) {
        dataInfo.add(new String[] { name, success, message, action });
    }

    /** What addDataInfo recorded: name, success, message and action of each store or set. */
    public String[][] getDataInfo() {
        return (String[][]) dataInfo.toArray(new String[dataInfo.size()][]);
    }

    // ---- the client of the request

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getProcessorID() {
        return processorID;
    }

    public void setProcessorID(String processorID) {
        this.processorID = processorID;
    }

    public boolean getUseSession() {
        return useSession;
    }

    public void setUseSession(boolean useSession) {
        this.useSession = useSession;
    }

    public OZHttpSession getSession() {
        return session;
    }

    public void setSession(OZHttpSession session) {
        this.session = session;
    }
}
