/*
 * Binds the rows of a query cursor into intermediate data sets; real-time modes also serialize
 * each row into a byte record for an output stream and a cache. Query text is gathered in chunks
 * and trimmed, then parsed by a parameter handler or compiled and run as a script, and subclasses
 * turn it into a ResultSet and release it. A bind path takes its cursor from a script event, the
 * subclass or its caller, copies fields by column label or position, and may bind detail sets
 * after each master row. The main ones finish by firing a closing event and releasing the cursor
 * and connection. Helpers at the end expand IN-list parameters.
 */
package oz.dm.meta;

import com.ralreto.jdbc.OZResultSet;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.stream.POStream;
import oz.dm.OZBindException;
import oz.dm.convert.ConvertI2HC;
import oz.dm.hc.HCAbstractDataSet;
import oz.dm.hc.HCDataSet;
import oz.dm.hc.HCMetaSet;
import oz.dm.intermediate.IDataModule;
import oz.dm.intermediate.IDataSet;
import oz.dm.intermediate.IDataSetGrp;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.databind.DataBindInfo;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.policy.ExceptionFactory;
import oz.script.compiler.QueryScript;
import oz.script.js.OZJSResultSet;
import oz.server.OZServer;
import oz.uds.rs.NullResultSet;
import oz.util.StringUtil;
import oz.util.StringSplitter;
import oz.framework.errorcode.OZErrorCode;

/**
 * Subclasses supply getResultSet and releaseResultSet. The bind, BindRealTimeReport,
 * BindBatchApplication and BindRealTimeApplication methods obtain their cursor through the former
 * unless a script or the caller provides one. They hand it back through the latter in a finally
 * block.
 */
abstract public class OZRSDataSet extends OZAbstractDataSet implements OZTextable {
    /**
     * Read by setAttr. Only a value equal to "true" ignoring case turns on scripted mode; a
     * missing attribute or any other value turns it off.
     */
    public static final String ATTR_SCRIPT = "SCRIPT";

    // in data query string buffer
    private StringBuffer text = new StringBuffer();

    /**
     * Filled by completeText or setQuery. init reads it once to build either the parser or the
     * compiled script.
     */
    protected String    query;              /** A data set query. */
    /**
     * Created only on the non-scripted path of init; getParsedQuery treats null as "not yet
     * initialised" and calls init first.
     */
    protected _ParamterHandler parser;      /** A query string parser. */
    /**
     * Created and compiled only on the scripted path of init; getScriptedQuery executes it again
     * on every call instead of caching its result.
     */
    protected QueryScript ozscript;         // compiled script of a scripted query

    // if true, query parser use javascript compiler.
    private boolean     scripted;
    protected HCMetaSet hms;

    /**
     * Nothing is set up here. The query arrives later through addChars/completeText or setQuery,
     * and the scripted flag through setAttr or setUseScript; both must be in place before init
     * runs.
     */
    protected OZRSDataSet() {

    }

    /**
     * Maps 0 to 15 onto one uppercase hexadecimal digit; every other value, negatives included,
     * yields "x" instead of throwing. Example: 11 gives "B", 16 gives "x".
     */
    public static String toHex(int intVal) {
        switch(intVal) {
            case 0:
                return "0";
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "4";
            case 5:
                return "5";
            case 6:
                return "6";
            case 7:
                return "7";
            case 8:
                return "8";
            case 9:
                return "9";
            case 10:
                return "A";
            case 11:
                return "B";
            case 12:
                return "C";
            case 13:
                return "D";
            case 14:
                return "E";
            case 15:
                return "F";
            default:
                return "x";
        }
    }

    /**
     * Which branch runs depends on the scripted flag at call time, so setAttr or setUseScript must
     * come first. A compile failure of any kind, Errors included, is logged with the ODI file and
     * set name and rethrown as an OZBindException. The userMessage in that exception carries the
     * query text.
     */
    @Override
    public void init() throws OZBindException {
        if (scripted) {
            try{
                cat.debug("<" + getDataModule().getODIFilename() + " Set Name : " + this.getName()  + ">" +
                          " Compiling script : " + query);
                ozscript = new QueryScript(this.getDataModule(), null, "ScriptedQuery", query);
                ozscript.compile();
            } catch (Throwable t) {
                String userMessage = "[Script : " + query + "] Error in compiling this script.";
                cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_SCRIPT_COMPLIE, getDataModule().getODIFilename(), this.getName(), userMessage), t);
                throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_SCRIPT_COMPLIE, this.getName(), userMessage, t);
            }
        } else {
            // The parser is named after this set and set up with the data store's data module and
            // the current query. Replacing the query later does not rebuild it unless init runs
            // again.
            parser = new _ParamterHandler(this.getName());
            parser.setup(dataStore.getDataModule(), query);
        }
    }

    /**
     * Only stores the text. A parser or script that init built earlier keeps the query it was
     * built from.
     */
    public final void setQuery(String query) {
        this.query = query;
    }

    public final String getQuery() {
        return this.query;
    }

    /**
     * Executes the query string associated with this dataset.
     *
     * @return The results from executing the query string.
     *
     * @exception OZBindException
     */
    public abstract ResultSet getResultSet() throws OZBindException;

    /**
     * Releases the result set associated with this dataset.
     */
    public abstract void releaseResultSet(java.sql.ResultSet rst);

    /**
     * Adds a character for query string of a data set.
     */
    public final void addChars(char[] ch, int start, int length) {
        // Chunks are appended untrimmed and the buffer is not cleared anywhere in this class, so
        // repeated calls keep accumulating text.
        text.append(ch, start, length);
    }

    /**
     * Completes to make query string of a data set.
     */
    public final void completeText() {
        // Trims only the ends of the whole buffer. Chunks "\n  SELECT a" and " FROM t \n" give
        // "SELECT a FROM t"; inner line breaks and spaces survive.
        setQuery((new String(text)).trim());
    }

    /**
     * Sets attribute list values from odi file.
     * @param atts atribute list of data object implementation.
     */
    @Override
    public void setAttr(org.xml.sax.AttributeList atts) {
        // The superclass records the common attributes first; only the scripted flag is derived
        // here.
        super.setAttr(atts);
        String ss = atts.getValue(ATTR_SCRIPT);
        // The null check keeps a missing attribute from failing: absent gives false, "TRUE" gives
        // true, "yes" gives false.
        scripted = ss != null && "true".equalsIgnoreCase(ss);
    }

    /**
     * Returns attribute list values.
     *
     * @return attibute list.
     */
    public AttributeList getAttr(boolean exportToClient) {
        // QUERYSTRING is added only when the server runs bare stand-alone and the caller exports
        // to the client. The entry is put into the shared backupAttributeList itself, so it stays
        // there for later calls.
        if(OZServer.isBareStandAlone && exportToClient)
            backupAttributeList.put("QUERYSTRING",query);
        return backupAttributeList;
    }

    /**
     * Returns <code>true</code> if a query uses script.
     */
    public boolean useScript() {
        return this.scripted;
    }

    /**
     * Sets a boolean value indicating a query uses script.
     *
     * @param yn boolean value indicating a query uses script.
     */
    public final void setUseScript(boolean yn) {
        // Flipping the flag after init does not swap the parser for a script or back; the lazy
        // getters only call init when their own object is still null.
        this.scripted = yn;
    }

    /**
     * Gets the query string to be executed.
     *
     * @return query string.
     * @exception OZBindException
     */
    public String getExecuteQuery() throws OZBindException {
        // Passes false, so IN-list expansion never happens through this overload.
        return getExecuteQuery(false);
    }

    /**
     * Gets the query string to be executed.
     *
     * @return query string.
     * @exception OZBindException
     */
    public String getExecuteQuery(boolean hasParam) throws OZBindException {
        String s = "";
        // hasParam only matters for scripted queries; the parsed branch ignores it.
        if (useScript()) {
            s = getScriptedQuery();
            if(hasParam){
                // The script's output is scanned with the module's parameter flag as the
                // separator, and multi-value IN parameters are expanded as traced on inQuery.
                s =inQuery(s, this.getDataModule().getParameterFlag());
            }
        } else {
            s = getParsedQuery();
        }

        return s;

    }

    /**
     * Parse query statement and returns result.
     *
     * return Parsed query statement string.
     *
     * @exception OZBindException
     */
    private String getParsedQuery() throws OZBindException {

        // Lazy set-up on first use. After this the parser is reused, so getParsedString sees the
        // query that was current at that first call.
        if (parser == null) { // first access.
            init();
        }
        return parser.getParsedString();
    }

    /**
     * Returns query statement using java script runtime compiler.
     *
     * return java script query statement.
     *
     * @exception OZBindException
     */
    private String getScriptedQuery() throws OZBindException {
        // The script is compiled at most once per instance through init, but it is executed on
        // every call.
        try {
            if (ozscript == null) { // first access
                init();
            }
            ozscript.execute();      // execute script
            return ozscript.getResult();    // query result
        } catch (Exception e) {
            String userMessage = "[Scripted Query] Runtime error in script:\n" + e.getMessage() + "\n" + query;
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, getDataModule().getODIFilename(), this.getName(), userMessage), e);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, this.getName(), userMessage, e);
        } catch (Throwable e) {
            String userMessage = "[Script : " + query + "] Runtime error in this script.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, getDataModule().getODIFilename(), this.getName(), userMessage), e);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, this.getName(), userMessage, e);
        }
    }

    /**
     * Returns an OZResultSet instance of the query cursor.
     *
     * @return A query cursor of the query statement.
     *
     * @exception OZBindException
     */
    public OZResultSet getOZResultSet() throws OZBindException {
        // A set the module marks invalid yields null rather than a cursor, so callers must check
        // for null.
        if (this.getDataModule().IsInvalidSet(name)) { // the set is unused
            return null;
        }

        OZResultSet oz_rs = null;
        try {
            // Any exception here, a bind exception from getResultSet included, is logged and
            // rethrown under the buffer-write error code.
            oz_rs = new OZResultSet(getResultSet());
        } catch (Exception e) {
            String userMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getDataModule().getODIFilename(), this.getName(), userMessage), e);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getName(), userMessage, e);
        }

        return oz_rs;
    }

    /**
     * Returns an OZResultSet instance of the query cursor.
     *
     * @return A query cursor of the query statement.
     *
     * @exception OZBindException
     */
    @Override
    public OZResultSet getOZResultSet(OZShadowDataStore shadowds) throws OZBindException {
        // The cursor is cached in ozrst. A second call returns the same, already advanced cursor
        // without re-querying; releaseOZResultSet clears the cache.
        if (ozrst != null) {
            return ozrst;
        }

        // Clearing both shadow caches makes the next bindORGRealTimeForShadow call build a fresh
        // IDataSet and a fresh HC data set for this new cursor.
        hcdsForShadowRealTime = null;
        idsForShadowRealTime = null;
        this.getDataModule();
        this.startBind();

        try {
            ozrst = new OZResultSet(getResultSet());
            // Field definitions are rebuilt from the cursor's metadata before any row is read.
            if (this.dynamicFieldInfo) {
                this.makeDataFieldsFromResultSet(ozrst);
            }
            // The first next() places the cursor on its first row. If the shadow store has not
            // ended yet, it records whether the cursor was empty. Once it has ended, the cursor is
            // just advanced.
            if (shadowds.isEndUp() == false) {
                shadowds.setEndUp(!ozrst.next());
            } else {
                ozrst.next();
            }
        } catch (SQLException sqle) {
            String userMessage = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + sqle.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), this.getName(), userMessage), sqle);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getName(), userMessage, sqle);
        }
        return ozrst;
    }

    /**
     * Reads exactly one row per call: returns false after endBind when rst has no further row,
     * true once every field of the new row has been written into idata. Fields are fetched by
     * their plain field name, not the encoded name that bind uses. Detail sets are fetched but not
     * bound here.
     */
    public boolean Next(IDataSet idata, OZResultSet rst) throws OZBindException {
        try {
            OZDataSet[] ods = this.getDetailSets();

            long startTime = System.currentTimeMillis();
            int count = 0;
            int colCount = dataFields.length;
            int setCount = ods.length;

            Object o1 = null;
            if (rst.next() == false || maxRow != 0 && count >= maxRow)  {
                this.endBind(idata);
                cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + count + getExecuteTime(startTime) + "> data-binding complete.");
                return false;
            } else {
                count++;
            }

            // Each row starts from the record's start position before the fields are written.
            idata.SetStartPosition();
            for (int i = 0; i < colCount; i++) {
                o1 = idata.fillData(rst, this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType(), this.dataFields[i].isDecrypt);
                // SetRowData also gets the column count and the field's index within the row.
                idata.SetRowData(this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType(), o1, colCount, i);
            }
        } catch (SQLException sqle) {
            String userMessage = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + sqle.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), this.getName(), userMessage), sqle);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getName(), userMessage, sqle);
        } catch (IOException ioe) {
            String userMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getDataModule().getODIFilename(), this.getName(), userMessage), ioe);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getName(), userMessage, ioe);
        }

        return true;
    }

    /**
     * Releases the given result set and clears the current query cursor.
     *
     * @exception OZBindException
     */
    @Override
    public void releaseOZResultSet(OZResultSet rst) throws OZBindException {
        // A null argument is ignored. Otherwise the given cursor is released and the cached ozrst
        // is cleared, so the next getOZResultSet(shadow) call queries again.
        if (rst != null) {
            releaseResultSet(rst);
            ozrst = null;
        }
    }

    /**
     * Binds data to IData Information.
     *
     * @exception OZBindException
     */
    @Override
    public final void bind(IDataModule idm) throws OZBindException {
        OZDataModule dataModule = this.getDataModule();
        // A set the module marks invalid is skipped entirely: no startBind, no script events and
        // no query.
        if (dataModule.IsInvalidSet(name)) { // the set is unused
            return;
        }

        this.startBind();
        // The cast requires the module to be an OZDataModuleImpl; the script events used below
        // live there.
        OZDataModuleImpl dm = (OZDataModuleImpl) dataModule;
        boolean hasScript = false;

        OZResultSet oz_rs = null;
        try {
            // Event 3003 lets a script handler supply the rows. When a handler exists, its result
            // must be an OZJSResultSet.
            hasScript = dm.fireScriptEvent(3003, this);
            if(hasScript){
                try{
                    OZJSResultSet outRST = (OZJSResultSet)dataModule.getScriptModule().getEventResult();
                    oz_rs = new OZResultSet(outRST.getResultSet());
                }catch(Throwable t){
                    // log the script error; rethrow unless script errors are ignored
                    cat.error("<" + this.getName() + "> Java Script Data Set JSResultSet error :"+ t.getMessage());
                    // If script errors are ignored, oz_rs stays null and the ordinary query below
                    // is used as a fallback.
                    if(!dataModule.isIgnoreJavaScriptError()){
                        throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, this.getName(), t.getMessage());
                    }
                }
            }

            if (oz_rs == null) {
                oz_rs = new OZResultSet(getResultSet());
            }

            // The timer starts after the query has run, so the logged milliseconds cover reading
            // and binding rows, not query execution.
            long startTime = System.currentTimeMillis();
            int count = 0;

            // Rebuilding fields from the cursor happens before colCount is taken, so the row loop
            // sees the rebuilt field list.
            if (this.dynamicFieldInfo) {
                this.makeDataFieldsFromResultSet(oz_rs);
            }
            // Group, meta set, output stream, decimal display setting and request are all attached
            // to idata before the first row is written.
            IDataSetGrp idsGrp = GetIDataSetGrp(idm);
            IDataSet idata = GetIDataSet();
            idata.SetMetaSet(idsGrp.GetMetaSet());
            idata.SetOutputStream(idm.GetOutputStream(idsGrp.GetHidden(), this.name));
            idata.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            this.setRequest(dm, idata);



            OZDataSet[] ods = this.getDetailSets();

            int colCount = dataFields.length, setCount = ods.length;
            Object o1 = null;

            ResultSetMetaData rstMeta = oz_rs.getMetaData();
            int rstColCnt = rstMeta.getColumnCount();
            // rstColName <-- resultset column name
            HashMap rstColName = new HashMap();
            String colName = null;
            for (int i = 0; i < rstColCnt; i++) {
                colName = rstMeta.getColumnLabel(i + 1);
                if(dataStore instanceof OZDBMS)
                    colName = ((OZDBMS)dataStore).stringFromStore(colName);
                rstColName.put(colName, colName);
            }

            // For each field found among the labels, the encoded name is stored as stringToStore
            // of that label. That is the name fillData uses below when the field is matched by
            // name.
            if(dataStore instanceof OZDBMS){
                for (int i = 0; i < colCount; i++) {
                    if(rstColName.containsKey(dataFields[i].getFieldName())){
                        dataFields[i].setEncodingFieldName(((OZDBMS)dataStore).stringToStore((String)rstColName.get(dataFields[i].getFieldName())));
                    }
                }
            }

            OZResultSet nullRST=null;
            boolean isXMLService =  "XML".equals(this.getDataModule().getServiceType());
            // maxRow 0 means no limit. With maxRow 3, the fourth next() still succeeds but the
            // loop breaks before reading it, so exactly 3 rows are bound.
            while (oz_rs.next()) {
                if ( maxRow != 0 && count >= maxRow)  {
                    break;
                } else {
                    count++;
                }

                idata.SetStartPosition();
                for (int i = 0; i < colCount; i++) {
                    // Matched fields are read by their encoded column name, so result set column
                    // order does not matter for them.
                    if(rstColName.containsKey(dataFields[i].getFieldName())){
                        o1 = idata.fillData(oz_rs, dataFields[i].getEncFieldName(), dataFields[i].getFieldType(), dataFields[i].isDecrypt);
                    }else{
                        // field not found by name: read by position, or from an empty result set past the result set's columns
                        if(i+1 > rstColCnt) {
                            if(nullRST == null) {
                                nullRST = new OZResultSet(new NullResultSet());
                                cat.warn("ODI column count["+ colCount +"] is greater than the Resultset column count["+rstColCnt+"].");
                            }
                            o1 = idata.fillData(nullRST, this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType(), this.dataFields[i].isDecrypt);
                        } else
                            o1 = idata.fillData(oz_rs, rstMeta.getColumnLabel(i + 1), this.dataFields[i].getFieldType(), dataFields[i].isDecrypt);
                    }
                    // Each field keeps the value of the row just read.
                    dataFields[i].setValue(o1);
                }

                // For the XML service type, calculated fields are also written into the row from
                // their web service values; the returned value is not kept.
                if (isXMLService) {
                    for (int k = 0, if2 = calcFields.length; k < if2; k++) {
                        o1 = idata.fillData(calcFields[k].getWebServiceValue(), calcFields[k].getFieldName(), calcFields[k].getFieldType(), calcFields[k].isDecrypt);
                    }
                }

                // The master row is committed before its detail sets run, and every field already
                // holds this row's value by then.
                idata.next();

                //each set has detail set data
                    BlockingQueue comQ = ((OZDataModuleImpl)this.getDataModule()).getCompleteQueue();
                    // For every master row, each concurrent detail set gets its own new thread.
                    // Its WorkerTask reports a TaskResult through the module-wide completion
                    // queue.
                    List starts = new ArrayList();
                    for (int i = 0; i < ods.length; i++) {
                        if(!ods[i].isConCurrency()) continue;

                        WorkerTask r = new WorkerTask(idm, ods[i], comQ);
                        FutureTask target = new FutureTask(r);
						starts.add(r);
                        (new Thread(target)).start();
                    }
                    // Loops until every worker started for this row has reported. Results are
                    // matched to started workers by set name ignoring case, and the matched entry
                    // is removed from starts.
                    for (;;) {
                        if (starts.size() <= 0) {
                            break;
                        }
                        try {
                            // Blocks until some worker posts a result. The queue is shared across
                            // the module, so the result may belong to another master.
                            TaskResult result = (TaskResult) comQ.take();
                            // A nonempty message from a worker is turned into an SQLException.
                            // That ends the bind through the SQL error handler below.
                            if( !StringUtil.isEmpty(result.msg) ) {
								throw new SQLException(result.msg);
							}
                            int workStartSize = starts.size();
                            boolean existDataSetInDataSetList = false;
                            for (int i = 0; i < workStartSize; i++) {
                                WorkerTask wt = (WorkerTask) starts.get(i);
                                if (wt.dataSet.getName().equalsIgnoreCase(result.dataSet.getName())) {
                                    existDataSetInDataSetList = true;
                                    starts.remove(i);
                                    OZRSDataSet ozRsDataSet = (OZRSDataSet) result.dataSet;
                                    // The worker's result set is bound on this thread through the
                                    // two-argument bind, which also releases it.
                                    ozRsDataSet.bind(idm, result.rst);
                                    break;
                                }
                            }
							if(!existDataSetInDataSetList) {
								// A result for a set that was not started here goes back onto the
								// shared queue for the waiter that owns it.
								comQ.put(result); 
							}
                        } catch (InterruptedException ex) { ex.printStackTrace();}
                    }
					
					// bind the detail sets that are not bound concurrently
					for (int i = 0; i < setCount; i++) {
						// Non-concurrent detail sets are bound in array order, and only after all
						// concurrent ones for this row have finished.
						if (ods[i].isConCurrency()) {
							continue;
						}
						ods[i].bind(idm);
					}
            } // while (oz_rs.next())

            // After the last row: close idata, end the bind, then add idata to the group, in that
            // order.
            idata.endup();
            this.endBind(idata);
            idsGrp.AddDataSet(idata);
            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + count + getExecuteTime(startTime) + "> data-binding complete.");
        } catch (SQLException sqle) {
            String userMessage = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + sqle.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), this.getName(), userMessage), sqle);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getName(), userMessage, sqle);
        } catch (IOException ioe) {
            String userMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getDataModule().getODIFilename(), this.getName(), userMessage), ioe);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getName(), userMessage, ioe);
        } finally {
            try {
                // Event 3007 fires even when binding failed. The inner finally still releases the
                // cursor if the event itself throws.
                dm.fireScriptEvent(3007, this);
            } finally {
                if (oz_rs != null) {
                    this.releaseResultSet(oz_rs);
                }
            }

            // Returns the pooled connection and clears both fields, so a later bind on this set
            // acquires a new one.
            if(ozconn != null){
                this.connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }

    /**
     * Binds data to IData Information.
     *
     * @exception OZBindException
     */
    public final void bind(IDataModule idm, OZResultSet oz_rs) throws OZBindException {
        // Same row copy and detail handling as bind, but the cursor comes from the caller, for
        // example a concurrent worker's result. Event 3003 is not fired, and the cursor is
        // consumed and released here.
        OZDataModule dataModule = this.getDataModule();
        if (dataModule.IsInvalidSet(name)) { // the set is unused
            return;
        }

        // startBind runs only after the invalid-set check, so skipped sets leave no bind state
        // behind.
        this.startBind();

        try {
            long startTime = System.currentTimeMillis();
            int count = 0;

            if (this.dynamicFieldInfo) {
                this.makeDataFieldsFromResultSet(oz_rs);
            }
            IDataSetGrp idsGrp = GetIDataSetGrp(idm);
            IDataSet idata = GetIDataSet();
            idata.SetMetaSet(idsGrp.GetMetaSet());
            idata.SetOutputStream(idm.GetOutputStream(idsGrp.GetHidden(), this.name));
            idata.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            // Unlike bind, the module is cast at each use instead of being held in a local, with
            // the same OZDataModuleImpl requirement.
            this.setRequest((OZDataModuleImpl)dataModule, idata);
            OZDataSet[] ods = this.getDetailSets();

            int colCount = dataFields.length, setCount = ods.length;
            Object o1 = null;

            ResultSetMetaData rstMeta = oz_rs.getMetaData();
            int rstColCnt = rstMeta.getColumnCount();
            // rstColName <-- resultset column name
            HashMap rstColName = new HashMap();
            String colName = null;
            for (int i = 0; i < rstColCnt; i++) {
                colName = rstMeta.getColumnLabel(i + 1);
                if(dataStore instanceof OZDBMS)
                    colName = ((OZDBMS)dataStore).stringFromStore(colName);
                rstColName.put(colName, colName);
            }

            if(dataStore instanceof OZDBMS){
                for (int i = 0; i < colCount; i++) {
                    if(rstColName.containsKey(dataFields[i].getFieldName())){
                        dataFields[i].setEncodingFieldName(((OZDBMS)dataStore).stringToStore((String)rstColName.get(dataFields[i].getFieldName())));
                    }
                }
            }

            OZResultSet nullRST = null;
            boolean isXMLService =  "XML".equals(this.getDataModule().getServiceType());
            // Same maxRow rule as in bind: 0 binds every row, N binds the first N rows.
            while (oz_rs.next()) {
                if ( maxRow != 0 && count >= maxRow)  {
                    break;
                } else {
                    count++;
                }

                idata.SetStartPosition();
                for (int i = 0; i < colCount; i++) {
                    if(rstColName.containsKey(dataFields[i].getFieldName())){
                        o1 = idata.fillData(oz_rs, dataFields[i].getEncFieldName(), dataFields[i].getFieldType(), dataFields[i].isDecrypt);
                    }else{
                        // field not found by name: read by position, or from an empty result set past the result set's columns
						if(i+1 > rstColCnt) {
							if(nullRST == null) {
								nullRST = new OZResultSet(new NullResultSet());
								cat.warn("ODI column count["+ colCount +"] is greater than the Resultset column count["+rstColCnt+"].");
							}
							o1 = idata.fillData(nullRST, this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType(), this.dataFields[i].isDecrypt);
						} else
							o1 = idata.fillData(oz_rs, rstMeta.getColumnLabel(i + 1), this.dataFields[i].getFieldType(), dataFields[i].isDecrypt);
                    }
                    dataFields[i].setValue(o1);
                }

                if (isXMLService) {
                    for (int k = 0, if2 = calcFields.length; k < if2; k++) {
                        o1 = idata.fillData(calcFields[k].getWebServiceValue(), calcFields[k].getFieldName(), calcFields[k].getFieldType(), calcFields[k].isDecrypt);
                    }
                }

                idata.next();

                //each set has detail set data
                    BlockingQueue comQ = ((OZDataModuleImpl)this.getDataModule()).getCompleteQueue();
                    List starts = new ArrayList();
                    for (int i = 0; i < ods.length; i++) {
                        if(!ods[i].isConCurrency()) continue;

                        WorkerTask r = new WorkerTask(idm, ods[i], comQ);
                        FutureTask target = new FutureTask(r);
                        starts.add(r);
                        (new Thread(target)).start();
                    }
                    for (;;) {
                        if (starts.size() <= 0) {
                            break;
                        }
                        try {
                            TaskResult result = (TaskResult) comQ.take();
                            if( !StringUtil.isEmpty(result.msg) ) {
                                // A failed worker aborts this bind too, through the SQL error
                                // handler below, even though the bind itself runs on behalf of a
                                // worker.
                                throw new SQLException(result.msg);
                            }
                            int workStartSize = starts.size();
                            boolean existDataSetInDataSetList = false;
                            for (int i = 0; i < workStartSize; i++) {
                                WorkerTask wt = (WorkerTask) starts.get(i);
                                if (wt.dataSet.getName().equalsIgnoreCase(result.dataSet.getName())) {
                                    existDataSetInDataSetList = true;
                                    starts.remove(i);
                                    OZRSDataSet ozRsDataSet = (OZRSDataSet) result.dataSet;
                                    // The recursion reaches the detail's own detail sets, because
                                    // this same method handles them after each of that detail's
                                    // rows.
                                    ozRsDataSet.bind(idm, result.rst);
                                    break;
                                }
                            }
                            if(!existDataSetInDataSetList) {
                                comQ.put(result);
                            }
                        } catch (InterruptedException ex) { ex.printStackTrace();}
                    }

                    // bind the detail sets that are not bound concurrently
                    for (int i = 0; i < setCount; i++) {
                        if (ods[i].isConCurrency()) {
                            continue;
                        }
                        // Non-concurrent detail sets query their own rows through the one-argument
                        // bind.
                        ods[i].bind(idm);
                    }
            } // while (oz_rs.next())

            idata.endup();
            this.endBind(idata);
            idsGrp.AddDataSet(idata);
            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + count + getExecuteTime(startTime) + "> data-binding complete.");
        } catch (SQLException sqle) {
            String userMessage = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + sqle.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), this.getName(), userMessage), sqle);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getName(), userMessage, sqle);
        } catch (IOException ioe) {
            String userMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getDataModule().getODIFilename(), this.getName(), userMessage), ioe);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getName(), userMessage, ioe);
        } finally {
            try {
                ((OZDataModuleImpl)dataModule).fireScriptEvent(3007, this);
            } finally {
                if (oz_rs != null) {
                    this.releaseResultSet(oz_rs);
                    // Query sets also get closeEx after the release, so caller-supplied cursors
                    // are fully closed here.
                    if(this instanceof OZDBQuerySet)
                        ((OZDBQuerySet)this).closeEx();
                }
            }

            if(ozconn != null){
                this.connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }


    @Override
    final public void BindRealTimeReport(IDataModule idm, OZDataOutputStream dos) throws OZBindException {
        // The bind type is set before the invalid-set check, so even a skipped set carries type
        // 16.
        this.setBindType(16);

        OZDataModule dataModule = this.getDataModule();
        if (dataModule.IsInvalidSet(name)) { // the set is unused
            return;
        }

        this.startBind();

        try {
            // Flushing on start pushes everything written so far before this set's records begin.
            if (this.getFlushOnStart()) {
                dos.flush();
                cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + "> Flushed on start of data set binding.");
            }

            // The group is obtained together with the stream, and the group's set ID index is used
            // for the record headers below.
            IDataSetGrp idsGrp = this.GetIDataSetGrp(idm, dos);

            boolean hasScript = false;
            // The script result, or the subclass query, is kept in the field ozrst while binding,
            // so getOZResultSet(shadow) sees it. It is cleared again in the finally block.
            hasScript = ((OZDataModuleImpl)this.getDataModule()).fireScriptEvent(3003, this);
            if(hasScript){
                try{
                    OZJSResultSet outRST = (OZJSResultSet)dataModule.getScriptModule().getEventResult();
                    ozrst = new OZResultSet(outRST.getResultSet());
                }catch(Throwable t){
                    // log the script error; rethrow unless script errors are ignored
                    cat.error("<" + this.getName() + "> Java Script Data Set JSResultSet error :"+ t.getMessage());
                    if(!dataModule.isIgnoreJavaScriptError()){
                        throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, this.getName(), t.getMessage());
                    }
                }
            }else{
                ozrst = new OZResultSet(getResultSet());
            }

            // Reached when a script handler existed but failed with errors ignored; the ordinary
            // query then supplies the rows.
            if(hasScript && ozrst==null)
                ozrst = new OZResultSet(this.getResultSet());

            long startTime = System.currentTimeMillis();
            int count = 0;

            if (this.dynamicFieldInfo) {
                this.makeDataFieldsFromResultSet(ozrst);
            }
            IDataSet idata = GetIDataSet();
            idata.SetSetID(idsGrp.GetSetIDIndex());
            idata.SetMetaSet(idsGrp.GetMetaSet());

            // For a shadow source set, idata writes to the set's shadow source stream and each row
            // is also stored in idata. Otherwise idata writes to the real-time stream and rows
            // reach the client only as byte records.
            boolean isShadowFileSet = isShadowSetSource();

            if (isShadowFileSet == true) {
                idata.SetOutputStream(idm.GetShadowSourceStream(this.getName()));
            } else {
                idata.SetOutputStream(idm.GetRTOutputStream());
            }

            this.setRequest((OZDataModuleImpl)this.getDataModule(), idata);
            idata.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            OZDataSet[] ods = this.getDetailSets();

            int colCount = dataFields.length, setCount = ods.length;
            Object o1 = null;

            ResultSetMetaData rstMeta = ozrst.getMetaData();
            int rstColCnt = rstMeta.getColumnCount();
            // rstColName <-- resultset column name
            HashMap rstColName = new HashMap();
            String colName = null;
            for (int i = 0; i < rstColCnt; i++) {
                colName = rstMeta.getColumnLabel(i + 1);
                if(dataStore instanceof OZDBMS)
                    colName = ((OZDBMS)dataStore).stringFromStore(colName);
                rstColName.put(colName, colName);
            }


            if(dataStore instanceof OZDBMS){
                for (int i = 0; i < colCount; i++) {
                    if(rstColName.containsKey(dataFields[i].getFieldName())){
                        dataFields[i].setEncodingFieldName(((OZDBMS)dataStore).stringToStore((String)rstColName.get(dataFields[i].getFieldName())));
                    }
                }
            }

            // One byte buffer is reused for all rows and reset at the top of each one. Each row
            // gets a new data stream on top of it.
            POStream bmos = new POStream();
            OZDataOutputStream sdos;

            byte[] key;
            int keySize;

            OZResultSet nullRST = null;
            boolean isXMLService =  "XML".equals(this.getDataModule().getServiceType());
            while (ozrst.next()) {
                if ( maxRow != 0 && count >= maxRow)  {
                    break;
                } else {
                    count++;
                }

                // key is reset so a row never carries the previous row's buffer reference before
                // the new one is taken.
                key = null;

                // Only shadow sets keep a record position in idata; for the others idata receives
                // nothing per row.
                if (isShadowFileSet == true) {
                    idata.SetStartPosition();
                }

                bmos.reset();
                sdos = new OZDataOutputStream(bmos);
                for (int k = 0; k < colCount; k++) {
                    if(rstColName.containsKey(dataFields[k].getFieldName())){
                        // fillDataRealTime writes the field's serialized value into sdos, so the
                        // field order here is the byte order of the row record.
                        o1 = idata.fillDataRealTime(sdos, ozrst, dataFields[k].getEncFieldName(), dataFields[k].getFieldType(), dataFields[k].isDecrypt);
                    }else{
						// field not found by name: read by position, or from an empty result set past the result set's columns
						if(k+1 > rstColCnt) {
							if( nullRST == null ) {
								nullRST = new OZResultSet(new NullResultSet());
								cat.warn("ODI column count["+ colCount +"] is greater than the Resultset column count["+rstColCnt+"].");
							}
							o1 = idata.fillDataRealTime(sdos, nullRST, this.dataFields[k].getFieldName(), this.dataFields[k].getFieldType(), this.dataFields[k].isDecrypt);
						} else
							o1 = idata.fillDataRealTime(sdos, ozrst, rstMeta.getColumnLabel(k+1), this.dataFields[k].getFieldType(), this.dataFields[k].isDecrypt);
                    }
                    dataFields[k].setValue(o1);
                }

                if (isXMLService) {
                    for (int i = 0, if2 = calcFields.length; i < if2; i++) {
                        // Calculated fields of the XML service type are appended to the same
                        // record after all data fields.
                        o1 = idata.fillDataRealTime(sdos, calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType(), calcFields[i].isDecrypt);
                    }
                }

                // The record bytes are taken before the streams are closed; keySize bounds what is
                // later written.
                key = bmos.GetBuffer();
                keySize = bmos.size();

                bmos.close();
                sdos.close();

                if (isShadowFileSet == true) {
                    // A shadow set keeps the serialized row and commits it as one idata row.
                    idata.fillDataForShadowORG(key, 0, keySize);
                    idata.next();
                }

                // Hidden sets write nothing to the stream or cache. A visible set writes byte 18,
                // its set ID, the record length and the record bytes, then mirrors the same
                // sequence into the real-time cache; the bytes are skipped when the length is 0.
                if (hidden == false) {
                    dos.writeByte(18);
                    dos.writeInt(idata.GetSetID());
                    dos.writeInt(keySize);
                    if (keySize > 0) {
                        dos.write(key, 0, keySize);
                    }
                    idm.WriteRTCacheByte((byte) 18);
                    idm.WriteRTCacheInt(idata.GetSetID());
                    idm.WriteRTCacheInt(keySize);
                    if (keySize > 0) {
                        idm.WriteRTCache(key, 0, keySize);
                    }
                }

                //each set has detail set data
                    BlockingQueue comQ = ((OZDataModuleImpl)this.getDataModule()).getCompleteQueue();
                    List starts = new ArrayList();
                    for (int i = 0; i < ods.length; i++) {
                        if(!ods[i].isConCurrency()) continue;

                        // Concurrent detail sets are started per master row exactly as in bind,
                        // but their results are bound in real-time form.
                        WorkerTask r = new WorkerTask(idm, ods[i], comQ);
                        FutureTask target = new FutureTask(r);
						starts.add(r);
                        (new Thread(target)).start();
                    }
                    for (;;) {
                        if (starts.size() <= 0) {
                            break;
                        }
                        try {
                            TaskResult result = (TaskResult) comQ.take();
                            if( !StringUtil.isEmpty(result.msg) ) {
								throw new SQLException(result.msg);
							}
                            int workStartSize = starts.size();
                            boolean existDataSetInDataSetList = false;
                            for (int i = 0; i < workStartSize; i++) {
                                WorkerTask wt = (WorkerTask) starts.get(i);
                                if (wt.dataSet.getName().equalsIgnoreCase(result.dataSet.getName())) {
                                    existDataSetInDataSetList = true;
                                    starts.remove(i);
                                    OZRSDataSet ozRsDataSet = (OZRSDataSet) result.dataSet;
                                    // The three-argument form binds the worker's cursor without
                                    // re-querying, and it releases that cursor.
                                    ozRsDataSet.BindRealTimeReport(idm, dos, result.rst);
                                    break;
                                }
                            }
                            if(!existDataSetInDataSetList) {
								comQ.put(result);
							}
                        } catch (InterruptedException ex) { ex.printStackTrace();}
                    }
					
                    // bind the detail sets that are not bound concurrently
					for (int i = 0; i < setCount; i++) {
						if (ods[i].isConCurrency()) {
							continue;
						}
						// Non-concurrent detail records go to the same stream after this master
						// row's record, so each master record is followed by its detail records.
						ods[i].BindRealTimeReport(idm, dos);
					}
            }

            // After all rows a visible set closes its block with byte 19 and its set ID, both on
            // the stream and in the cache.
            if (hidden == false) {
                dos.writeByte(19);
                dos.writeInt(idata.GetSetID());
                idm.WriteRTCacheByte((byte) 19);
                idm.WriteRTCacheInt(idata.GetSetID());
            }

            idata.endup();
            this.endBind(idata);

            // Flushing on end makes the whole block available to the reader before the next set
            // starts.
            if (this.getFlushOnEnd()) {
                dos.flush();
                cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + "> Flushed on end of data set binding.");
            }
            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + count + getExecuteTime(startTime) + "> data-binding complete.");

            // The group keeps the number of rows bound for later real-time shadow use.
            idsGrp.rowCountForRealtimeShadow = count;
        } catch (SQLException sqle) {
            String userMessage = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + sqle.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), this.getName(), userMessage), sqle);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getName(), userMessage, sqle);
        } catch (IOException ioe) {
            String userMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getDataModule().getODIFilename(), this.getName(), userMessage), ioe);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getName(), userMessage, ioe);
        } finally {
            try {
                ((OZDataModuleImpl)this.getDataModule()).fireScriptEvent(3007, this);
            } finally {
                if (ozrst != null) {
                    this.releaseResultSet(ozrst);
					// Clearing the cached cursor after release keeps getOZResultSet(shadow) from
					// returning a released cursor.
					ozrst = null;
                }
            }
            if(ozconn != null){
                this.connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }

    /**
     * Real-time counterpart of the two-argument bind: the cursor comes from the caller and no 3003
     * event is fired. It writes the same 18/19 blocks and releases and closes the cursor in its
     * finally block.
     */
    final public void BindRealTimeReport(IDataModule idm, OZDataOutputStream dos, OZResultSet oz_rs) throws OZBindException {
        this.setBindType(16);
        if (this.getDataModule().IsInvalidSet(name)) { // the set is unused
            return;
        }
        this.startBind();

        try {
            if (this.getFlushOnStart()) {
                dos.flush();
                cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + "> Flushed on start of data set binding.");
            }
            IDataSetGrp idsGrp = this.GetIDataSetGrp(idm, dos);

            long startTime = System.currentTimeMillis();
            int count = 0;

            if (this.dynamicFieldInfo) {
                this.makeDataFieldsFromResultSet(oz_rs);
            }
            IDataSet idata = GetIDataSet();
            idata.SetSetID(idsGrp.GetSetIDIndex());
            idata.SetMetaSet(idsGrp.GetMetaSet());

            // Decides per set, before any row, between the shadow source stream and the real-time
            // stream for idata.
            boolean isShadowFileSet = isShadowSetSource();

            if (isShadowFileSet == true) {
                idata.SetOutputStream(idm.GetShadowSourceStream(this.getName()));
            } else {
                idata.SetOutputStream(idm.GetRTOutputStream());
            }

            this.setRequest((OZDataModuleImpl)this.getDataModule(), idata);
            idata.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            OZDataSet[] ods = this.getDetailSets();

            int colCount = dataFields.length, setCount = ods.length;
            Object o1 = null;

            ResultSetMetaData rstMeta = oz_rs.getMetaData();
            int rstColCnt = rstMeta.getColumnCount();
            // rstColName <-- resultset column name
            HashMap rstColName = new HashMap();
            String colName = null;
            for (int i = 0; i < rstColCnt; i++) {
                colName = rstMeta.getColumnLabel(i + 1);
                if(dataStore instanceof OZDBMS)
                    colName = ((OZDBMS)dataStore).stringFromStore(colName);
                rstColName.put(colName, colName);
            }


            if(dataStore instanceof OZDBMS){
                for (int i = 0; i < colCount; i++) {
                    if(rstColName.containsKey(dataFields[i].getFieldName())){
                        dataFields[i].setEncodingFieldName(((OZDBMS)dataStore).stringToStore((String)rstColName.get(dataFields[i].getFieldName())));
                    }
                }
            }

            POStream bmos = new POStream();
            OZDataOutputStream sdos;

            byte[] key;
            int keySize;

            OZResultSet nullRST = null;
            boolean isXMLService =  "XML".equals(this.getDataModule().getServiceType());
            // The loop is identical to the one in the other BindRealTimeReport, so the two produce
            // byte-identical record layouts.
            while (oz_rs.next()) {
                if ( maxRow != 0 && count >= maxRow)  {
                    break;
                } else {
                    count++;
                }

                key = null;

                if (isShadowFileSet == true) {
                    idata.SetStartPosition();
                }

                bmos.reset();
                sdos = new OZDataOutputStream(bmos);
                for (int k = 0; k < colCount; k++) {
                    if(rstColName.containsKey(dataFields[k].getFieldName())){
                        o1 = idata.fillDataRealTime(sdos, oz_rs, dataFields[k].getEncFieldName(), dataFields[k].getFieldType(), dataFields[k].isDecrypt);
                    }else{
						// field not found by name: read by position, or from an empty result set past the result set's columns
						if(k+1 > rstColCnt) {
							if( nullRST == null ) {
								nullRST = new OZResultSet(new NullResultSet());
								cat.warn("ODI column count["+ colCount +"] is greater than the Resultset column count["+rstColCnt+"].");
							}
							o1 = idata.fillDataRealTime(sdos, nullRST, this.dataFields[k].getFieldName(), this.dataFields[k].getFieldType(), this.dataFields[k].isDecrypt);
						} else
							o1 = idata.fillDataRealTime(sdos, oz_rs, rstMeta.getColumnLabel(k + 1), this.dataFields[k].getFieldType(), this.dataFields[k].isDecrypt);
                    }
                    dataFields[k].setValue(o1);
                }

                if (isXMLService) {
                    for (int i = 0, if2 = calcFields.length; i < if2; i++) {
                        o1 = idata.fillDataRealTime(sdos, calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType(), calcFields[i].isDecrypt);
                    }
                }

                key = bmos.GetBuffer();
                keySize = bmos.size();

                bmos.close();
                sdos.close();

                if (isShadowFileSet == true) {
                    idata.fillDataForShadowORG(key, 0, keySize);
                    idata.next();
                }

                // A hidden detail still binds its rows and its own detail sets but emits no bytes.
                if (hidden == false) {
                    dos.writeByte(18);
                    dos.writeInt(idata.GetSetID());
                    dos.writeInt(keySize);
                    if (keySize > 0) {
                        dos.write(key, 0, keySize);
                    }
                    idm.WriteRTCacheByte((byte) 18);
                    idm.WriteRTCacheInt(idata.GetSetID());
                    idm.WriteRTCacheInt(keySize);
                    if (keySize > 0) {
                        idm.WriteRTCache(key, 0, keySize);
                    }
                }

                //each set has detail set data
                    BlockingQueue comQ = ((OZDataModuleImpl)this.getDataModule()).getCompleteQueue();
                    List starts = new ArrayList();
                    for (int i = 0; i < ods.length; i++) {
                        if(!ods[i].isConCurrency()) continue;

                        WorkerTask r = new WorkerTask(idm, ods[i], comQ);
                        FutureTask target = new FutureTask(r);
                        starts.add(r);
                        (new Thread(target)).start();
                    }
                    for (;;) {
                        if (starts.size() <= 0) {
                            break;
                        }
                        try {
                            TaskResult result = (TaskResult) comQ.take();
                            if( !StringUtil.isEmpty(result.msg) ) {
                                throw new SQLException(result.msg);
                            }
                            int workStartSize = starts.size();
                            boolean existDataSetInDataSetList = false;
                            for (int i = 0; i < workStartSize; i++) {
                                WorkerTask wt = (WorkerTask) starts.get(i);
                                if (wt.dataSet.getName().equalsIgnoreCase(result.dataSet.getName())) {
                                    existDataSetInDataSetList = true;
                                    starts.remove(i);
                                    OZRSDataSet ozRsDataSet = (OZRSDataSet) result.dataSet;
                                    // The recursion keeps nested concurrent detail sets in
                                    // real-time form at every level.
                                    ozRsDataSet.BindRealTimeReport(idm, dos, result.rst);
                                    break;
                                }
                            }
                            if(!existDataSetInDataSetList) {
                                comQ.put(result);
                            }
                        } catch (InterruptedException ex) { ex.printStackTrace();}
                    }

                    // bind the detail sets that are not bound concurrently
                    for (int i = 0; i < setCount; i++) {
                        if (ods[i].isConCurrency()) {
                            continue;
                        }
                        // Non-concurrent nested sets run their own query through the two-argument
                        // form.
                        ods[i].BindRealTimeReport(idm, dos);
                    }
            }

            if (hidden == false) {
                dos.writeByte(19);
                dos.writeInt(idata.GetSetID());
                idm.WriteRTCacheByte((byte) 19);
                idm.WriteRTCacheInt(idata.GetSetID());
            }

            idata.endup();
            this.endBind(idata);

            if (this.getFlushOnEnd()) {
                dos.flush();
                cat.info("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + "> Flushed on end of data set binding.");
            }
            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + count + getExecuteTime(startTime) + "> data-binding complete.");

            idsGrp.rowCountForRealtimeShadow = count;
        } catch (SQLException sqle) {
            String userMessage = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + sqle.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), this.getName(), userMessage), sqle);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getName(), userMessage, sqle);
        } catch (IOException ioe) {
            String userMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getDataModule().getODIFilename(), this.getName(), userMessage), ioe);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getName(), userMessage, ioe);
        } finally {
            try {
                ((OZDataModuleImpl)this.getDataModule()).fireScriptEvent(3007, this);
            } finally {
                if (oz_rs != null) {
                    this.releaseResultSet(oz_rs);
                    // Query sets are also closed with closeEx, so caller-supplied cursors do not
                    // outlive this bind.
                    if(this instanceof OZDBQuerySet)
                        ((OZDBQuerySet)this).closeEx();
                }
            }
            if(ozconn != null){
                this.connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }

    /**
     * Unlike bind, this method does not check IsInvalidSet, sets no bind type, sets no meta set on
     * idata and binds no detail sets. Its row copy and cleanup match bind.
     */
    @Override
    final public void BindBatchApplication(IDataModule idm) throws OZBindException {
        this.startBind();

        OZResultSet oz_rs = null;
        try {
            OZDataModuleImpl dm = (OZDataModuleImpl) this.getDataModule();
            // Same 3003 script source and the same fallback to the subclass query when script
            // errors are ignored.
            boolean hasScript = dm.fireScriptEvent(3003, this);
            if(hasScript){
                try{
                    OZJSResultSet outRST = (OZJSResultSet)this.getDataModule().getScriptModule().getEventResult();
                    oz_rs = new OZResultSet(outRST.getResultSet());
                }catch(Throwable t){
                    // log the script error; rethrow unless script errors are ignored
                    cat.error("<" + this.getName() + "> Java Script Data Set JSResultSet error :"+ t.getMessage());
                    if(!this.getDataModule().isIgnoreJavaScriptError()){
                        throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, this.getName(), t.getMessage());
                    }
                }
            }

            if (oz_rs == null) {
                oz_rs = new OZResultSet(getResultSet());
            }

            long startTime = System.currentTimeMillis();
            int count = 0;

            if (this.dynamicFieldInfo) {
                this.makeDataFieldsFromResultSet(oz_rs);
            }

            IDataSetGrp idsGrp = GetIDataSetGrp(idm);
            IDataSet idata = GetIDataSet();
            // The request is attached before the output stream here, whereas bind attaches the
            // stream first.
            this.setRequest((OZDataModuleImpl) this.getDataModule(), idata);

            idata.SetOutputStream(idm.GetOutputStream(idsGrp.GetHidden(), this.name));
            idata.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());

            int colCount = dataFields.length;
            Object o1 = null;

            ResultSetMetaData rstMeta = oz_rs.getMetaData();
            int rstColCnt = rstMeta.getColumnCount();
            // rstColName <-- resultset column name
            HashMap rstColName = new HashMap();
            String colName = null;
            for (int i = 0; i < rstColCnt; i++) {
                colName = rstMeta.getColumnLabel(i + 1);
                if(dataStore instanceof OZDBMS)
                    colName = ((OZDBMS)dataStore).stringFromStore(colName);
                rstColName.put(colName, colName);
            }

            if(dataStore instanceof OZDBMS){
                for (int i = 0; i < colCount; i++) {
                    if(rstColName.containsKey(dataFields[i].getFieldName())){
                        dataFields[i].setEncodingFieldName(((OZDBMS)dataStore).stringToStore((String)rstColName.get(dataFields[i].getFieldName())));
                    }
                }
            }

            boolean isXMLService = "XML".equals(this.getDataModule().getServiceType());
            OZResultSet nullRST = null;
            // With maxRow N, only the first N rows are bound; 0 means no limit.
            while (oz_rs.next()) {
                if ( maxRow != 0 && count >= maxRow)  {
                    break;
                } else {
                    count++;
                }

                idata.SetStartPosition();
                for (int i = 0; i < colCount; i++) {
                    if(rstColName.containsKey(dataFields[i].getFieldName())){
                        o1 = idata.fillData(oz_rs, dataFields[i].getEncFieldName(), dataFields[i].getFieldType(), dataFields[i].isDecrypt);
                    }else{
						// field not found by name: read by position, or from an empty result set past the result set's columns
						if(i+1 > rstColCnt) {
							if(nullRST == null) {
								nullRST = new OZResultSet(new NullResultSet());
								cat.warn("ODI column count["+ colCount +"] is greater than the Resultset column count["+rstColCnt+"].");
							}
							o1 = idata.fillData(nullRST, this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType(), this.dataFields[i].isDecrypt);
						} else
							o1 = idata.fillData(oz_rs, rstMeta.getColumnLabel(i + 1), this.dataFields[i].getFieldType(), dataFields[i].isDecrypt);
                    }
                    dataFields[i].setValue(o1);
                }

                if (isXMLService) {
                    for (int i = 0, if2 = calcFields.length; i < if2; i++) {
                        o1 = idata.fillData(calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType(), calcFields[i].isDecrypt);
                    }
                }

                // Each row is committed directly; with no detail sets, nothing else happens
                // between rows.
                idata.next();
            }

            idata.endup();
            this.endBind(idata);
            idsGrp.AddDataSet(idata);
            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + count + getExecuteTime(startTime) + "> data-binding complete.");
        } catch (SQLException sqle) {
            String userMessage = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + sqle.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), this.getName(), userMessage), sqle);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getName(), userMessage, sqle);
        } catch (IOException ioe) {
            String userMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getDataModule().getODIFilename(), this.getName(), userMessage), ioe);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getName(), userMessage, ioe);
        } finally {
            try {
                ((OZDataModuleImpl)this.getDataModule()).fireScriptEvent(3007, this);
            } finally {
                if (oz_rs != null) {
                    this.releaseResultSet(oz_rs);
                }
            }

            if(ozconn != null){
                this.connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }

    /**
     * Binds data to Information.
     *
     * @exception OZBindException
     */
    @Override
    final public void BindRealTimeApplication(IDataModule idm, OZDataOutputStream dos) throws OZBindException {
        // Single-level real-time bind: no detail sets. Rows are counted after they are written, so
        // the first flush can happen once the set reaches a given number of rows.
        this.setBindType(16);
        OZDataModule dataModule = this.getDataModule();
        if (dataModule.IsInvalidSet(name)) { // the set is unused
            return;
        }
        this.startBind();

        OZResultSet oz_rs = null;
        try {
            OZDataModuleImpl dm = (OZDataModuleImpl) this.getDataModule();
            // Same 3003 script source and fallback as bind.
            boolean hasScript = dm.fireScriptEvent(3003, this);
            if(hasScript){
                try{
                    OZJSResultSet outRST = (OZJSResultSet)dataModule.getScriptModule().getEventResult();
                    oz_rs = new OZResultSet(outRST.getResultSet());
                }catch(Throwable t){
                    // log the script error; rethrow unless script errors are ignored
                    cat.error("<" + this.getName() + "> Java Script Data Set JSResultSet error :"+ t.getMessage());
                    if(!dataModule.isIgnoreJavaScriptError()){
                        throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_JAVASCRIPT_RUNTIME_ERROR, this.getName(), t.getMessage());
                    }
                }
            }

            if (oz_rs == null) {
                oz_rs = new OZResultSet(getResultSet());
            }

            long startTime = System.currentTimeMillis();

            if (this.dynamicFieldInfo) {
                // Builds fields from the oz_rs opened above.
                this.makeDataFieldsFromResultSet(oz_rs);
            }
            IDataSetGrp idsGrp = GetIDataSetGrp(idm, dos);
            IDataSet idata = GetIDataSet();

            idata.SetSetID(idsGrp.GetSetIDIndex());

            idata.SetMetaSet(idsGrp.GetMetaSet());
            boolean isShadowFileSet = isShadowSetSource();

            if (isShadowFileSet == true) {
                idata.SetOutputStream(idm.GetShadowSourceStream(this.getName()));
            } else {
                idata.SetOutputStream(idm.GetRTOutputStream());
            }

            this.setRequest((OZDataModuleImpl)this.getDataModule(), idata);
            idata.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());
            OZDataSet[] ods = this.getDetailSets();

            int count = 0, colCount = dataFields.length, setCount = ods.length;
            Object o1 = null;

            // rows after which the stream is flushed the first time
            int flushCount = this.getConcurrentFirstRow();
            // A per-set value of 0 defers to the global setting. If both are 0, no early flush
            // occurs, because ++count starts at 1 and never equals 0.
            if (flushCount == 0) {
                flushCount = DataBindInfo.getConcurrentFirstRow();
            }

            ResultSetMetaData rstMeta = oz_rs.getMetaData();
            int rstColCnt = rstMeta.getColumnCount();
            // rstColName <-- resultset column name
            HashMap rstColName = new HashMap();
            String colName = null;
            for (int i = 0; i < rstColCnt; i++) {
                colName = rstMeta.getColumnLabel(i + 1);
                if(dataStore instanceof OZDBMS)
                    colName = ((OZDBMS)dataStore).stringFromStore(colName);
                rstColName.put(colName, colName);
            }

            if(dataStore instanceof OZDBMS){
                for (int i = 0; i < colCount; i++) {
                    if(rstColName.containsKey(dataFields[i].getFieldName())){
                        dataFields[i].setEncodingFieldName(((OZDBMS)dataStore).stringToStore((String)rstColName.get(dataFields[i].getFieldName())));
                    }
                }
            }

            POStream bmos = new POStream();
            OZDataOutputStream sdos;

            byte[] key;
            int keySize;

            OZResultSet nullRST = null;
            boolean isXMLService = "XML".equals(this.getDataModule().getServiceType());
            // count grows only at the end of each row. With maxRow 3, three rows are written and
            // the fourth pass breaks before writing.
            while (oz_rs.next()) {
                if ( maxRow != 0 && count >= maxRow)  {
                    break;
                }

                key = null;

                if (isShadowFileSet == true) {
                    idata.SetStartPosition();
                }

                bmos.reset();
                sdos = new OZDataOutputStream(bmos);
                for (int k = 0; k < colCount; k++) {
                    if(rstColName.containsKey(dataFields[k].getFieldName())){
                        o1 = idata.fillDataRealTime(sdos, oz_rs, dataFields[k].getEncFieldName(), dataFields[k].getFieldType(), dataFields[k].isDecrypt);
                    }else{
						if(k+1 > rstColCnt) {
							if(nullRST==null) {
								nullRST = new OZResultSet(new NullResultSet());
								cat.warn("ODI column count["+ colCount +"] is greater than the Resultset column count["+rstColCnt+"].");
							}
							o1 = idata.fillDataRealTime(sdos, nullRST, this.dataFields[k].getFieldName(), this.dataFields[k].getFieldType(), this.dataFields[k].isDecrypt);
						}else
							o1 = idata.fillDataRealTime(sdos, oz_rs, rstMeta.getColumnLabel(k + 1), this.dataFields[k].getFieldType(), this.dataFields[k].isDecrypt);
                    }
                    dataFields[k].setValue(o1);
                }

                if (isXMLService) {
                    for (int i = 0, if2 = calcFields.length; i < if2; i++) {
                        o1 = idata.fillDataRealTime(sdos, calcFields[i].getWebServiceValue(), calcFields[i].getFieldName(), calcFields[i].getFieldType(), calcFields[i].isDecrypt);
                    }
                }

                key = bmos.GetBuffer();
                keySize = bmos.size();

                bmos.close();
                sdos.close();

                if (isShadowFileSet == true) {
                    idata.fillDataForShadowORG(key, 0, keySize);
                    idata.next();
                }

                // Same record layout as in BindRealTimeReport: byte 18, set ID, length, then
                // bytes, mirrored into the cache.
                if (hidden == false) {
                    dos.writeByte(18);
                    dos.writeInt(idata.GetSetID());
                    dos.writeInt(keySize);
                    if (keySize > 0) {
                        dos.write(key, 0, keySize);
                    }
                    idm.WriteRTCacheByte((byte) 18);
                    idm.WriteRTCacheInt(idata.GetSetID());
                    idm.WriteRTCacheInt(keySize);
                    if (keySize > 0) {
                        idm.WriteRTCache(key, 0, keySize);
                    }
                }
                // With flushCount 50, the stream is flushed once, right after the 50th record.
                // Later rows wait for the caller's flush or the end of the set.
                if (++count == flushCount) {
                    dos.flush();
                    cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + flushCount + "> first flush");
                }
            }

            // The closing marker is written after the loop even when no row was bound, so a
            // visible set always emits a 19 block.
            if (hidden == false) {
                dos.writeByte(19);
                dos.writeInt(idata.GetSetID());

                idm.WriteRTCacheByte((byte) 19);
                idm.WriteRTCacheInt(idata.GetSetID());
            }

            idata.endup();
            this.endBind(idata);
            cat.debug("<" + this.getDataModule().getODIFilename() + " Set Name : " + this.getName() + ", " + count + getExecuteTime(startTime) + "> data-binding complete.");
        } catch (SQLException sqle) {
            String userMessage = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + sqle.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), this.getName(), userMessage), sqle);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getName(), userMessage, sqle);
        } catch (IOException ioe) {
            String userMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getDataModule().getODIFilename(), this.getName(), userMessage), ioe);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getName(), userMessage, ioe);
        } finally {
            try {
                ((OZDataModuleImpl)this.getDataModule()).fireScriptEvent(3007, this);
            } finally {
                if (oz_rs != null) {
                    this.releaseResultSet(oz_rs);
                }
            }
            if(ozconn != null){
                this.connpool.freeConnection(ozconn);
                connpool = null;
                ozconn = null;
            }
        }
    }

    /**
     * Binds data to IData Information.
     *
     * @exception OZBindException
     */
    public HCDataSet bindORGRealTimeForShadow(OZResultSet oz_rs) throws OZBindException {
        // Binds the cursor's current row, which the caller has already positioned, into a
        // single-row intermediate set and converts it into an HC data set. Neither the cursor nor
        // the connection is released here, and no script events fire.
        OZDataModule dataModule = this.getDataModule();
        if (dataModule.IsInvalidSet(name)) { // the set is unused
            return null;
        }

        this.startBind();

        try {
            if (this.dynamicFieldInfo) {
                this.makeDataFieldsFromResultSet(oz_rs);
            }
            IDataSetGrp idsGrp = GetIDataSetGrp(dataModule.getBindModule());
            IDataSet idata = null;

            // The IDataSet is created once per cursor and reused. getOZResultSet(shadow) clears it
            // when it opens a new cursor.
            if (idsForShadowRealTime == null) {
                idata = GetIDataSet();
                idsForShadowRealTime = idata;
            } else {
                idata = idsForShadowRealTime;
            }

            idata.SetMetaSet(idsGrp.GetMetaSet());
            idata.SetOutputStream(dataModule.getBindModule().GetOutputStream(idsGrp.GetHidden(), this.name));
            idata.setNumericDeciamlDisplayZero(this.getDataModule().getNumericDecimalDisplayZero());

            int colCount = dataFields.length;
            Object o1 = null;

            idata.SetStartPosition();
            // Fields are read by their plain field name, not the encoded name used by bind.
            for (int i = 0; i < colCount; i++) {
                o1 = idata.fillData(oz_rs, this.dataFields[i].getFieldName(), this.dataFields[i].getFieldType(), this.dataFields[i].isDecrypt);
                this.dataFields[i].setValue(o1);
            }

            idata.SetRecordInfo(null);
            // Exactly one row is committed and idata is closed right away, so each call yields a
            // one-row set.
            idata.next();
            idata.endup();
            this.endBind(idata);
            // The first call converts into a new HC set. Later calls close the previous HC set and
            // pass it to the static Transe together with the new row, and the result replaces the
            // cached one.
            if (hcdsForShadowRealTime == null) {
                ConvertI2HC convert = new ConvertI2HC();
                if(convert == null)
                    throw new IOException("out of memory");
                hcdsForShadowRealTime = convert.Transe(idata, dataModule.getBindModule(), idsGrp.GetDataSetName());
            } else {
                ((HCAbstractDataSet) hcdsForShadowRealTime).Close();
                hcdsForShadowRealTime = ConvertI2HC.Transe((HCAbstractDataSet) hcdsForShadowRealTime, idata, dataModule.getBindModule());
            }
            return hcdsForShadowRealTime;
        } catch (SQLException sqle) {
            String userMessage = "Fail to read data from java.sql.ResultSet of UDS or DBMS:" + sqle.getMessage();
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, getDataModule().getODIFilename(), this.getName(), userMessage), sqle);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_READ_FROM_RESULTSET, this.getName(), userMessage, sqle);
        } catch (IOException ioe) {
            String userMessage = "Occured I/O error for writing data to a buffer.";
            cat.error(Helper.msg(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, getDataModule().getODIFilename(), this.getName(), userMessage), ioe);
            throw ExceptionFactory.createBindException(OZErrorCode.MDUL_DM_GENERAL_WRITE_IN_BUFFER, this.getName(), userMessage, ioe);
        }
    }

    /**
     * Returns a query srring.
     *
     * @return query string.
     */
    public String GetText() {
        // Returns the raw buffer, untrimmed, unlike getQuery.
        return text.toString();
    }

    @Override
    public void PrintInfo(PrintStream out) {
        // Subclass state is printed between the two markers, with the base class's output first.
        out.println("<<OZRSDataSet Info>>");

        super.PrintInfo(out);

        out.println("_text buffer : " + text.toString());
        out.println("query: " + query);
        out.println("use script: " + scripted);
        out.println("<</OZRSDataSet Info>>");
        out.println();
    }

    /**
     * Returns return string that indicate process time of data set.
     *
     * @return return string that indicate process time of data set.
     */
    protected String getExecuteTime(long start) {
        // Returned text follows the row count in the debug log. Started at 1000 ms and called at
        // 1250 ms, with 12 rows, the log gets ", 12rows, 250msec".
        return "rows, " + (System.currentTimeMillis() - start) + "msec";
    }

    /**
     * Keys are running parameter numbers as strings and values are single IN values. inQuery fills
     * it and nothing in this class clears it.
     */
    protected Hashtable inValues = new Hashtable();//in절을 위한 객체
    /**
     * inQuery takes the text after the first "." of a parameter token as the parameter name, so
     * "OZParam.dept" looks up "dept".
     */
    private String fieldSeparator = ".";//Parameter와 field명을 구분하기 위한 구분자 : .
    /**
     * Compared against lowercased text, so "IN" and "In" in the query also match.
     */
    private String inKeyword = "in";// keyword that precedes an IN-list parameter
    /**
     * The prefix match is case-sensitive: "ozparam.x" is not treated as a parameter.
     */
    private String paramPrefix = "OZParam";// prefix of a parameter token

    // expands IN-list parameters into one parameter token per value
    public String inQuery(String dmlSentence,String separator) {
        // Tokens alternate text and separator after addDelim, so a parameter token at index i has
        // its opening separator at i-1 and the preceding text at i-2. Example with separator "#"
        // and split pieces "where d in (", "OZParam.dept", ")": the text before the parameter ends
        // with "in (", so a value "10,20,30" turns the query into "where d in (#OZParam.dept# ,
        // #OZParam.dept# , #OZParam.dept#)".
        Vector delimParam = new Vector();
        int paramCount = 0;
        // key counter for inValues
        String[] inTmp = addDelim(StringSplitter.split(separator, dmlSentence), separator);
        try {
            for (int i = 0; i < inTmp.length; i++) {
                // paramCount counts every parameter token, expanded or not, so inValues keys
                // follow the parameters' order in the query.
                if (inTmp[i].startsWith(paramPrefix)) {//전달된 parameter의 prefix가 OZParam : 카운트 세기 위해 사용
                    paramCount++;
                    // Only the text token just before the parameter's opening separator is scanned
                    // for the keyword.
                    StringReader sr = new StringReader(inTmp[i - 2].toLowerCase());// token before the preceding separator
                    StringBuffer sb = new StringBuffer();
                    int charcode = 0;
                    reading:
                    while ((charcode = sr.read()) != -1) {
                        sb.append((char) charcode);
                        // After the keyword, blanks, line breaks, tabs, "(" and single quotes are
                        // skipped. Any other character empties the buffer and scanning resumes, so
                        // the keyword counts only if nothing else follows it up to the end of the
                        // token.
                        if (sb.toString().endsWith(this.inKeyword)) {
                            // skip blanks, quotes and parentheses after the keyword; any other character starts over
                            while ((charcode = sr.read()) != -1) {

                                switch ((char) charcode) {
                                    case '(':
                                    case ' ':
                                    case '\r':
                                    case '\n':
                                    case '\t':
                                    case '\'':
                                        continue;
                                    default:
                                        sb.delete(0, sb.length());
                                        continue reading;
                                }
                            }
                        }
                    }//while
                    sr.close();
                    if (sb.toString().endsWith(this.inKeyword)) {
                        // With no "." in the token, indexOf gives -1, so the whole token is used
                        // as the name.
                        String[] inPrmValue = splitByWChar(this.getDataModule().getParameterValue(inTmp[i].substring(inTmp[i].indexOf(this.fieldSeparator) + 1)));
                        // A single value leaves the token unchanged; only two or more values are
                        // expanded.
                        if(inPrmValue!=null && inPrmValue.length>1){
                            // The token index is recorded so join drops the separators on both
                            // sides of the expanded token, whose copies already carry their own
                            // separators.
                            delimParam.add((i) + "");

                            String finalValue = "";
                            for (int j = 0; j < inPrmValue.length; j++) {
                                if (finalValue.length() == 0) {
                                    finalValue = separator + inTmp[i] + separator;
                                } else {
                                    finalValue = finalValue + " , " + separator + inTmp[i] + separator;
                                }
                                // Each value gets the next number. With paramCount 1 and three
                                // values, keys "1", "2" and "3" are stored.
                                this.inValues.put((paramCount++) + "", inPrmValue[j]);
                            }
                            // Undoing the last post-increment leaves paramCount at the last number
                            // used (3 in the example), so the next parameter token continues at 4.
                            paramCount--;
                            inTmp[i] = finalValue;
                        }
                    }
                }
            }//for
        } catch (IOException ioe) {
        }
        // The tokens are reassembled with the recorded separators left out.
        return join(inTmp, delimParam);
    }

    // splits a parameter value at commas; after a leading double quote commas are kept until the next double quote
    public String[] splitByWChar(String inPrmValue) {
        // Splits at commas. A double quote as the first character of a piece starts a quoted run
        // in which commas are kept, and the next double quote ends it. Quotes remain in the
        // values: a,"b,c",d gives a, "b,c" and d.
        ArrayList al = new ArrayList();
        StringReader sr = new StringReader(inPrmValue);
        // An empty value gives an empty array, which inQuery leaves unexpanded. A trailing comma
        // yields a final empty piece: "a," gives "a" and "".
        if (inPrmValue.length() < 1)
            return new String[0];
        try {
            boolean wchar = false;
            int charcode;
            StringBuffer sb = new StringBuffer();
            while ((charcode = sr.read()) != -1) {
                switch ((char) charcode) {
                    case '"':
                        sb.append((char) charcode);
                        if (sb.length() == 1) {
                            wchar = true;
                        } else {
                            wchar = false;
                        }
                        break;
                    case ',':
                        if (!wchar) {
                            al.add(sb.toString());
                            sb.delete(0, sb.length());
                            break;
                        } else {
                            sb.append((char) charcode);
                            break;
                        }
                    default:
                        sb.append((char) charcode);

                }
            }
            // The text after the last comma is always added, so a value without commas comes back
            // as a single piece.
            al.add(sb.toString());
        } catch (IOException ioe) {
        }
        return (String[]) al.toArray(new String[0]);
    }

    // joins the tokens, dropping the separators around expanded IN parameters
    public String join(String tmp[], Vector delimParam) {
        // Every token except the last is checked. Those directly before or after a recorded
        // parameter index are skipped. In the inQuery example, indexes 1 and 3 are dropped around
        // index 2.
        StringBuffer sb = new StringBuffer();
        int tmpHalt = tmp.length - 1;
        for (int i = 0; i < tmpHalt; i++) {
            boolean isParam = false;
            for (int k = 0; k < delimParam.size(); k++) {
                // Indexes are stored as strings in the Vector, so each is parsed again for every
                // token it is compared with.
                int paramIndex = Integer.parseInt(delimParam.get(k).toString());// token index of an expanded parameter

                if (i == paramIndex - 1 || i == paramIndex + 1) {// separator right before or after the parameter
                    isParam = true;
                    break;
                }
            }
            if (!isParam) {
                sb.append(tmp[i]);
            }
        }
        // The last token is appended without the skip check. An empty token array gives tmpHalt
        // -1, and the result is "".
        if (tmpHalt >= 0) {
            sb.append(tmp[tmpHalt]);
        }
        return sb.toString();
    }

    // puts the separator back between split tokens
    public String[] addDelim(String tmp[], String separator) {
        // Interleaves the separator between pieces, without one at either end. Pieces a, b and c
        // with "#" give a, #, b, #, c, which is the alternating layout inQuery and join rely on.
        ArrayList al = new ArrayList();
        for (int i = 0; i < tmp.length; i++) {
            al.add(tmp[i]);

            if(i != tmp.length-1){
              al.add(separator);
            }
        }
        return (String[]) al.toArray(new String[0]);
    }


}
