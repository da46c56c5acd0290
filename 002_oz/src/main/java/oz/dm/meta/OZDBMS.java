/*
 * Acts as a JDBC-backed data store: setAttr copies the store's ODI attributes into fields and an
 * item map, and init then gets a pooled OZConnection, either by a key built from the vendor's key
 * format or by a pool alias, and runs the registered pre-queries. free, commit and rollback finish
 * the work (post-queries, commit or rollback) and then hand the connection back to the pool. The
 * fields oz_conn and poolKey are shared state: the poolKey chosen during acquisition is what the
 * release methods pass back, so init or getNewConnection must come first. getNewConnection repeats
 * the acquisition path but returns a separate connection that the caller owns. stringFromStore and
 * stringToStore convert text between encodeSet and decodeSet.
 */
package oz.dm.meta;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.Helper;
import oz.dm.OZBindException;
import oz.dm.meta.param._ParamterHandler;
import oz.framework.db.Auth;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.OZConnection;
import oz.framework.db.Vendor;
import oz.framework.db.VendorUtil;
import oz.framework.policy.ExceptionFactory;
import oz.server.OZServer;
import oz.server.ResourceManager;
import oz.udd.IRDBDelegate;
import oz.util.StringUtil;
import oz.framework.errorcode.OZErrorCode;

/**
 * A implement of DataSotre for a database.
 * Access the databases using JDBC.
 * In case of DAC, <br>
 * this class holds JDBC connections. <br>
 * To use the connections held by this, use the method of getDBConnection().
 */

public class OZDBMS extends OZAbstractDataStore {
    /**
     * Legacy attribute names from older ODI files. setAttr maps each one, compared without case,
     * to the current item key; for example, DBSERVERIP becomes serverAddress and JDBCURL becomes
     * url.
     */
    public static final String OLD_DATASOURCENAME = "DATASOURCENAME";
    public static final String OLD_DBSERVERIP = "DBSERVERIP";
    public static final String OLD_DBSERVERPORT = "DBSERVERPORT";
    public static final String OLD_SERVERNAME = "SERVERNAME";
    public static final String OLD_DBNAME = "DBNAME";
    public static final String OLD_JDBCNAME = "JDBCNAME";
    public static final String OLD_JDBCURL = "JDBCURL";

    private String vendorName;
    private String username;
    private String password;
    /**
     * Connection properties keyed by attribute name. getKey reads them to build the pool key, and
     * in alias mode init replaces the whole map with the pool's items.
     */
    private HashMap items;
    /**
     * Chooses between the two acquisition and release paths: false builds the pool key with getKey
     * and passes the password, true looks the connection up by poolAlias.
     */
    private boolean useAlias = false;
    private String poolAlias;
    private String aliasFileName;
    /**
     * Resolved pool name, set by init or getNewConnection. releaseConnection and freeConnection
     * pass it back to the pool manager, so it must still match the pool the connection came from.
     */
    private String poolKey;
    private String encodeSet;
    private String decodeSet;

    /**
     * Zero by default; init overwrites it only when the pool reports a positive fetch row value.
     */
    private int fetchRow = 0;
    private boolean autoCommit;
    /**
     * Pre-queries run in insertion order. Each one is initialised in init and executed right after
     * the connection is obtained.
     */
    private Vector preQueries = new Vector();
    /**
     * Post-queries are initialised in init but executed only by free.
     */
    private Vector postQueries = new Vector();

    /**
     * Null until init succeeds and null again after releaseConnection. commit and rollback throw
     * when it is null, and getDACConnection calls init lazily to fill it.
     */
    protected OZConnection oz_conn;
    /**
     * When this equals OZDBSTORE, no vendor comes from it, and setAttr stores every unrecognised
     * attribute under its own name.
     */
    private String targetDb;

    private boolean useParam = false;
    private int queryTimeout = 0; //default queryTimeout is disabled
    private boolean ignoreQueryError = false; //default upto connection pool setting

    /**
     * Set by init when the driver's connection class name does not start with com.tandem. Until
     * then stringToStore returns its input unchanged.
     */
    private boolean nonTandem = false; //for charset conversion to database

    /**
     * Has no reset: once setInUse is called, the flag stays true for the life of this object.
     */
    private boolean inUse = false; // mark for oz transaction

    // constructor -----

    public OZDBMS(String tdb) {
        super();
        targetDb = tdb;
        cat.debug("TargetDB=" + targetDb);
        // For the OZDBSTORE target the vendor stays unset here, so the VENDOR attribute read later
        // in setAttr can supply it. Any other target, including null, fixes vendorName now, and
        // setAttr then leaves it alone.
        if (!"OZDBSTORE".equals(targetDb)) {
            setVendorName(targetDb);
        }
        items = new HashMap();
    }

    /**
     * Builds the pool key as the upper-cased vendor, a caret and the username, followed by a caret
     * and a value for each key-format field that is also an item key, then hands the string and
     * items to VendorUtil.replaceKey. Example: with vendor oracle, user scott, format fields sid
     * and portNo, and items sid=orcl and portNo=1521, the string before replacement is
     * ORACLE^scott^orcl^1521. Any exception, such as a null vendor name failing toUpperCase, is
     * logged and yields an empty string.
     */
    public String getKey() {
        try {
            Vendor key = ResourceManager.getInstance().getOZDBConfigManager().getVendor(
                    getVendorName().toUpperCase());

            // An unknown vendor also yields an empty string, which init then resolves and uses as
            // the pool key.
            if (key == null) {
                cat.error("Vendor is not set.");
                return "";
            }

            // Fields in the vendor's key format are separated by a caret, and each one is
            // normalised before it is compared with the item keys.
            String fmt[] = StringUtil.split(key.getKeyFormat(), "^");
            StringBuffer rtn = new StringBuffer();
            rtn.append(getVendorName().toUpperCase() + "^");
            rtn.append(getUsername());

            String itemkeys[] = getItemKeys();

            // The loop walks the format, not the map, so the values appear in format order. A
            // format field with no matching item adds nothing, which shortens the key rather than
            // leaving an empty slot.
            for (int i = 0; i < fmt.length; i++) {
                fmt[i] = StringUtil.normalizeKey(fmt[i]);
                for (int k = 0; k < itemkeys.length; k++) {
                    if (fmt[i].equals(itemkeys[k]))
                        rtn.append("^" + getItemValue(itemkeys[k]));

                }
            }
            return VendorUtil.replaceKey(rtn.toString(), items);
        } catch (Exception e) {
            cat.error(e.getMessage());
        }

        return "";
    }

    /**
     * Must be called before init, because init initialises and executes only the queries already
     * in the list at that point.
     */
    public final void addPreQuery(OZPreQuery aSetting) {
        preQueries.addElement(aSetting);
    }

    public final void addPostQuery(OZPostQuery aSetting) {
        postQueries.addElement(aSetting);
    }

    /**
     * return JavaScript Event ID which this DataStore processes.
     */
    @Override
    public int getJavaScriptEventID() {
        return 2001;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String a) {
        vendorName = a;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String a) {
        username = a;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String a) {
        password = a;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * The order follows the HashMap and is not fixed; getKey depends only on the format order.
     */
    public String[] getItemKeys() {
        return (String[]) items.keySet().toArray(new String[0]);
    }

    /**
     * Returns null for a key that was never stored.
     */
    public String getItemValue(String a) {
        return (String) items.get(a);
    }

    public void putItemValue(String s1, String s2) {
        items.put(s1, s2);
    }

    public boolean getUseAlias() {
        return useAlias;
    }

    public void setUseAlias(boolean a) {
        useAlias = a;
    }

    /**
     * Returns poolKey, which stays null until init or getNewConnection resolves it; the value
     * given to setPoolAlias is kept in a separate field.
     */
    public String getPoolAlias() {
        return poolKey;
    }

    public void setPoolAlias(String a) {
        poolAlias = a;
    }

    public String getAliasFileName() {
        return aliasFileName;
    }

    public void setAliasFileName(String a) {
        aliasFileName = a;
    }

    public String getEncodeSet() {
        return encodeSet;
    }

    public void setEncodeSet(String a) {
        encodeSet = a;
    }

    public String getDecodeSet() {
        return decodeSet;
    }

    public void setDecodeSet(String a) {
        decodeSet = a;
    }

    public boolean getAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(boolean a) {
        autoCommit = a;
    }

    public int getFetchRow() {
        return fetchRow;
    }

    public void setFetchRow(int a) {
        fetchRow = a;
    }

    /**
     * get jdbc connection held by this object.
     */
    public final Connection getDBConnection() {
        return oz_conn.getConnection();
    }

    /**
     * Overrided in OZDBMS.
     */
    @Override
    public String getDBSessionID() {
        return oz_conn.getSessionID();
    }

    public boolean getUseParam() {
        return useParam;
    }

    public void setUseParam(boolean useparam) {
        useParam = useparam;
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public void setQueryTimeout(int timeout) {
        queryTimeout = timeout;
    }

    public boolean getIgnoreQueryError() {
        return ignoreQueryError;
    }

    public void setIgnoreQueryError(boolean ignore) {
        ignoreQueryError = ignore;
    }

    /**
     * override Bean's setAttr method.
     * called by Bean that holds this data store, to initialize its properties.
     * @param attr attributes set in ODI.
     */
    @Override
    public void setAttr(AttributeList attr) {

        // The parent handles its share of the attributes first; the loop below then fills the
        // database-specific fields and the item map.
        super.setAttr(attr);

        int len = attr.getLength();
        for (int i = 0; i < len; i++) {
            String name = attr.getName(i);

            // NAME and INCLUDE are skipped, so they never enter items.
            if (name.equals("NAME")) {
                continue;
            } else if (name.equals("INCLUDE")) {
                continue;
            } else if (name.equals("VENDOR")) {
                // VENDOR applies only while vendorName is still null, as it is for the OZDBSTORE
                // target.
                if (vendorName == null) {
                    vendorName = trimOrNull(attr.getValue(i));
                }
            } else if (name.equals("USERNAME")) {
                username = trimOrNull(attr.getValue(i));
            } else if (name.equals("PASSWORD")) {
                password = trimOrNull(attr.getValue(i));
            } else if (name.equals("USEALIAS")) {
                // A missing value, or any text other than TRUE in any case, means false.
                useAlias = isTrueText(attr.getValue(i));
            } else if (name.equals("POOLALIAS")) {
                poolAlias = trimOrNull(attr.getValue(i));
            } else if (name.equals("ALIASFILENAME")) {
                // Kept untrimmed, unlike the other text attributes; init resolves it through
                // realKey before use.
                aliasFileName = attr.getValue(i);
            } else if (name.equals("ENCODECHARSET")) {
                encodeSet = trimOrNull(attr.getValue(i));
            } else if (name.equals("DECODECHARSET")) {
                decodeSet = trimOrNull(attr.getValue(i));
            } else if (name.equals("AUTOCOMMIT")) {
                // AUTOCOMMIT is true when its value is null and false only for text other than
                // TRUE, the opposite default to USEALIAS, where null means false.
                String s = attr.getValue(i);
                autoCommit = (s == null || s.equalsIgnoreCase("TRUE"));
            } else if (name.equals("USEPARAM")) {
                // USEPARAM is trimmed first and then follows the same rule as AUTOCOMMIT, so a
                // null value turns it on.
                String s = trimOrNull(attr.getValue(i));
                useParam = (s == null || s.equalsIgnoreCase("TRUE"));
            } else if ("OZDBSTORE".equals(targetDb)) {
                items.put(name, attr.getValue(i)); // allow all attr values into items
            } else {
                // db attr name conversion for old ODI files
                if (name.equalsIgnoreCase(OZDBMS.OLD_DATASOURCENAME))
                    name = "dsn";
                else if (name.equalsIgnoreCase(OZDBMS.OLD_DBSERVERIP))
                    name = "serverAddress";
                else if (name.equalsIgnoreCase(OZDBMS.OLD_DBSERVERPORT))
                    name = "portNo";
                else if (name.equalsIgnoreCase(OZDBMS.OLD_SERVERNAME))
                    name = "sid";
                else if (name.equalsIgnoreCase(OZDBMS.OLD_DBNAME))
                    name = "dbName";
                else if (name.equalsIgnoreCase(OZDBMS.OLD_JDBCNAME))
                    name = "driver";
                else if (name.equalsIgnoreCase(OZDBMS.OLD_JDBCURL))
                    name = "url";

                // Mapped legacy names and all other attributes land here; a later attribute with
                // the same key overwrites an earlier one.
                items.put(name, attr.getValue(i));
            }
        }

        // Runs after every attribute has been read, so the password is decoded whatever position
        // it held. When PASSWORD was absent, password is null here and is left as is. Everything
        // after the marker is decoded. When useParam is set the stored text stays encoded.
        if (!useParam && password != null && password.indexOf("encripted_") >= 0) {
            password = Auth.decode(
                    password.substring(password.indexOf("encripted_") + "encripted_".length()));
        }

    }

    private String trimOrNull(String val) {
        // Returns null for null input, otherwise the value with leading and trailing whitespace
        // removed.
        return val != null ? val.trim() : val;
    }

    private boolean isTrueText(String val) {
        return val == null ? false : val.equalsIgnoreCase("TRUE");
    }

    /**
     * Resolves poolKey and gets oz_conn. In DAC fetch mode it applies autoCommit, then takes the
     * pool's charsets and settings and counts the connection in the data module. Finally it
     * initialises every pre- and post-query and executes the pre-queries. Acquisition failures
     * come back as bind exceptions whose error code depends on the exception type.
     */
    public final void init() throws OZBindException {
        try {
            if (!useAlias) {
                // The key and the password both go through realKey, so parameter references in
                // them are resolved against the data module before the pool lookup.
                poolKey = realKey(getKey());
                oz_conn =
                        module.getDBConnMgr().getConnection(poolKey, realKey(password));
            } else {
                if (!useAlias && (poolAlias == null || poolAlias.equals("")))
                    throw new Exception("There is no poolAlias Name.");
                // In alias mode the pool key comes from poolAlias, after parameter resolution,
                // instead of from getKey.
                poolKey = realKey(poolAlias);
                if (aliasFileName != null) {
                    // In bare stand-alone mode the resolved alias file name is passed through
                    // StringUtil.resolveFilePath; otherwise it is passed to the pool manager as it
                    // is.
                    if (OZServer.isBareStandAlone) {
                        oz_conn =
                                module.getDBConnMgr().getConnectionByAlias(
                                        poolKey,
                                        StringUtil.resolveFilePath(realKey(aliasFileName)));
                    } else {
                        oz_conn =
                                module.getDBConnMgr().getConnectionByAlias(
                                        poolKey,
                                        realKey(aliasFileName));
                    }
                } else {
                    oz_conn = module.getDBConnMgr().getConnectionByAlias(poolKey);
                }

                // getting Connection pool Information

                ConnectionPoolInfo cpi = module.getDBConnMgr().getConnectionPoolInfo();
                // The pool info overwrites vendor, user, password and items, so in alias mode the
                // values read by setAttr give way to the pool's.
                if (cpi != null) {
                    setVendorName(cpi.getVendor());
                    setUsername(cpi.getProperties().getProperty("user"));
                    setPassword(cpi.getProperties().getProperty("password"));
                    items = cpi.getItems();
                }
            }
            // A fetch type of -1 on the data module triggers applying the autoCommit flag to the
            // fresh connection. A SQLException there becomes an OZBindException carrying the error
            // code and SQL state.
            if (getDataModule().getFetchType() == -1 && oz_conn != null) {
                try {
                    cat.debug("dac connection auto commit:" + autoCommit);
                    oz_conn.getConnection().setAutoCommit(autoCommit);
                } catch (SQLException e) {
                    throw new OZBindException(e.getErrorCode() + " : " + e.getSQLState());
                }
            }

            // if the store's encode and decode charsets are the same, take them from the pool
            ConnectionPoolInfo cpi = module.getDBConnMgr().getConnectionPoolInfo();
            // encodeSet must be non-null and a connection must be held. A null decodeSet fails
            // equalsIgnoreCase, so both fields are then left as set in the ODI.
            if (encodeSet != null
                    && oz_conn != null
                    && encodeSet.equalsIgnoreCase(decodeSet)
                    && cpi != null) {

                String dbCharSet = cpi.getEncodeCharSet().trim();
                String poolCharSet = cpi.getDecodeCharSet().trim();

                if (poolCharSet != null) {
                    encodeSet = dbCharSet;
                    decodeSet = poolCharSet;
                }
            }

            // Counts connections per pool alias in the data module's map: the first store on alias
            // A records 1, and a second store on A raises it to 2. A missing map is created and
            // set back on the module.
            if (cpi != null) {
                String alias = cpi.getAlias();
                HashMap v = this.getDataModule().getDBConns();
                if (v == null) {
                    v = new HashMap();
                    v.put(alias, new Integer(1));
                } else {
                    int n = 0;
                    if (v.containsKey(alias))
                        n = ((Integer) v.get(alias)).intValue();
                    v.put(alias, new Integer(++n));
                }

                this.getDataModule().setDBConns(v);

                // Pool values replace the store's values only when positive, or true for
                // ignoreQueryError, so the pool can turn query errors on but never off.
                if (cpi.getFetchRow() > 0)
                    setFetchRow(cpi.getFetchRow());
                if (cpi.getQueryTimeout() > 0)
                    setQueryTimeout(cpi.getQueryTimeout());
                if (cpi.getIgnoreQueryError() == true)
                    setIgnoreQueryError(true);
            }
        } catch (IOException ioe) {
            cat.error("", ioe);
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_CONNECTION_BY_ALIAS,
                    getName(),
                    ioe.toString());
        } catch (SQLException se) {
            String message = "Fail to get a database connection. ";
            cat.error(
                    Helper.msg(
                            OZErrorCode.MDUL_DM_RDB_CONNECTION_NOR,
                            getDataModule().getODIFilename(),
                            getName(),
                            message),
                    (se));
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_CONNECTION_NOR,
                    getName(),
                    message + se.toString());
        } catch (Exception e) {
            cat.error("", (e));
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_CONNECTION_ETC,
                    getName(),
                    e.toString());
        }

        // A pool that returns no connection without throwing still ends in a bind exception naming
        // poolKey.
        if (oz_conn == null) {
            String message = "Can't find the connection '" + poolKey + "' in the connection pool.";
            cat.error(
                    Helper.msg(
                            OZErrorCode.MDUL_DM_RDB_CONNECTION_NOR,
                            getDataModule().getODIFilename(),
                            getName(),
                            message));
            cat.error(
                    Helper.msg(
                            OZErrorCode.MDUL_DM_RDB_CONNECTION_NOR,
                            "Pool name is '" + poolKey + "'"));
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_CONNECTION_NOR,
                    getName(),
                    message);
        }

        // The driver is detected from the class name of the underlying JDBC connection, compared
        // in lower case.
        String vendor = oz_conn.getConnection().getClass().getName().toLowerCase();
        if (!vendor.startsWith("com.tandem"))
            nonTandem = true;

        // All pre-queries and post-queries are initialised before any pre-query executes, so an
        // initialisation error stops init before any statement runs.
        Enumeration e = preQueries.elements();
        while (e.hasMoreElements())
            ((OZPreQuery) e.nextElement()).init();

        e = postQueries.elements();
        while (e.hasMoreElements())
            ((OZPostQuery) e.nextElement()).init();

        e = preQueries.elements();
        while (e.hasMoreElements())
            ((OZPreQuery) e.nextElement()).execute();
    }

    // runs the post queries and releases the connection
    public final void free() {
        // Stops at the first post-query that throws an OZBindException, skipping the rest, and
        // only logs a warning; the finally block still returns the connection.
        try {
            Enumeration e = postQueries.elements();

            while (e.hasMoreElements())
                ((OZPostQuery) e.nextElement()).execute();
        } catch (OZBindException ex) {
            cat.warn(
                    "<" + getName() + "> Can't execute postQuery.",
                    (Throwable) ex);
        } finally {
            releaseConnection();
        }
    }

    /**
     * Parses the text with a parameter handler bound to this store's name and data module and
     * returns the result. init uses it on keys, passwords, pool aliases and alias file names.
     */
    public final String realKey(String key) throws OZBindException {
        _ParamterHandler ph = new _ParamterHandler(getName());
        ph.setup(getDataModule(), key);
        return ph.getParsedString();
    }

    /**
     * Returns the connection to the pool matching how it was obtained: plain when alias use is
     * off, by alias otherwise. Errors are swallowed, and the field is always cleared afterwards.
     */
    private void releaseConnection() {
        // The early return on null makes repeated calls harmless, for example free after commit.
        if (oz_conn == null)
            return;

        try {
            // useAlias must still hold the value it had at acquisition, because it selects the
            // release method paired with the one that got the connection.
            if (!useAlias)
                module.getDBConnMgr().freeConnection(poolKey, oz_conn);
            else
                module.getDBConnMgr().freeConnectionByAlias(poolKey, oz_conn);
        } catch (Exception ex) {

        } catch (Throwable t) {

        } finally {
            oz_conn = null;
        }
    }

    /**
     * Returns a connection obtained separately, such as one from getNewConnection, using the
     * current poolKey and useAlias. It leaves oz_conn untouched and ignores any error during
     * release.
     */
    public void freeConnection(OZConnection oconn) {
        if (oconn == null)
            return;

        try {
            if (!useAlias)
                module.getDBConnMgr().freeConnection(poolKey, oconn);
            else
                module.getDBConnMgr().freeConnectionByAlias(poolKey, oconn);
        } catch (Exception ex) {

        } catch (Throwable t) {

        } finally {
            oconn = null;
        }
    }

    /**
     * override OZDataStore's methods.
     * @returns DAC Connection.
     */
    @Override
    public Connection getDACConnection() throws OZBindException {
        // Runs init lazily when no connection is held, so the first call also executes the
        // pre-queries.
        if (oz_conn == null)
            init();

        return oz_conn.getConnection();
    }

    /**
     * override OZDataStore's methods.
     * commit connection held by this.
     */
    @Override
    public String commit() throws OZBindException {
        // Whether the commit succeeds or fails, the connection is released afterwards, so a later
        // commit or rollback throws the no-connection exception until init runs again.
        if (oz_conn == null)
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_NO_CONNECTION,
                    "DBMS",
                    "There is no connection");

        try {
            cat.debug("DAC commit: " + getName());
            oz_conn.getConnection().commit();
        } catch (Exception e) {
            // Exceptions become bind exceptions carrying the driver's message; any other Throwable
            // is logged and reported as an unknown error.
            throw ExceptionFactory.createBindException(e.getMessage());
        } catch (Throwable de) {
            cat.error("unknsdfqsown error", de);
            throw ExceptionFactory.createBindException("unknown error");
        } finally {
            releaseConnection();
        }
        return "";
    }

    /**
     * commit connection held by this and set its auto commit mode.
     */
    public String commit(boolean restoreAutoCommit) throws OZBindException {
        // Works like commit() but also sets the auto commit mode before release, so the pooled
        // connection goes back in the given mode. If the commit throws, that mode is not set.
        if (oz_conn == null)
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_NO_CONNECTION,
                    "DBMS",
                    "There is no connection");

        try {
            cat.debug("oztransaction commit: " + getName());
            oz_conn.getConnection().commit();
            oz_conn.getConnection().setAutoCommit(restoreAutoCommit);
        } catch (Exception e) {
            throw ExceptionFactory.createBindException(e.getMessage());
        } catch (Throwable de) {
            cat.error("unknsdfqsown error", de);
            throw ExceptionFactory.createBindException("unknown error");
        } finally {
            releaseConnection();
        }
        return "";
    }

    /**
     * override OZDataStore's methods.
     * rollback connection held by this.
     */
    @Override
    public void rollback() throws OZBindException {
        // Only SQLException is converted to a bind exception; runtime failures propagate as they
        // are, though the connection is still released.
        if (oz_conn == null)
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_NO_CONNECTION,
                    "DBMS",
                    "No connection established to rollback & close");
        try {
            cat.debug("DAC rollback: " + getName());
            oz_conn.getConnection().rollback();
        } catch (SQLException e) {
            throw ExceptionFactory.createBindException(e.getMessage());
        } finally {
            releaseConnection();
        }
    }

    /**
     * rollback connection held by this and set its auto commit mode.
     */
    public void rollback(boolean restoreAutoCommit) throws OZBindException {
        // If the rollback throws, setAutoCommit is skipped, but the connection is released either
        // way.
        if (oz_conn == null)
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_NO_CONNECTION,
                    "DBMS",
                    "No connection established to rollback & close");
        try {
            cat.debug("oztransaction rollback: " + getName());
            oz_conn.getConnection().rollback();
            oz_conn.getConnection().setAutoCommit(restoreAutoCommit);

        } catch (SQLException e) {
            throw ExceptionFactory.createBindException(e.getMessage());
        } finally {
            releaseConnection();
        }
    }

    /**
     * override Bean's getODI_ClassID().
     * Return the class id of ODIDBMS.
     */
    @Override
    public int getODI_ClassID() {
        return 101;
    }

    ////////////////////////////////////////////////////////
    // for character set conversion

    public final String stringFromStore(String str) {
        // Passes encodeSet and then decodeSet to convertCharset, the reverse of the order in
        // stringToStore, and runs whatever the driver.
        return StringUtil.convertCharset(str, encodeSet, decodeSet);
    }

    public final String stringToStore(String str) {
        // Conversion is skipped until init has found a driver class outside com.tandem, so before
        // init, or with a com.tandem driver, the input comes back unchanged.
        if (!nonTandem)
            return str;

        return StringUtil.convertCharset(str, decodeSet, encodeSet);
    }

    // for constructing delegate objects
    @Override
    public void prepareDelegateInitialization() {
        ((IRDBDelegate) getDelegate().getImplementation())
                .setConnection(oz_conn.getConnection());
    }

    /**
 * Method getOZConnection.
 * @return OZConnection
 */
    public OZConnection getOZConnection() {
        // Null before init and after the connection has been released.
        return oz_conn;
    }

    /**
     * Marks this store as used by an oz transaction.
     */
    public void setInUse() {
        this.inUse = true;
    }

    /**
     * @return whether this store is used by an oz transaction
     */
    public boolean InUse() {
        return this.inUse;
    }

    /**
     * method to get new connection
     * @return OZConnection 
     */
    public final OZConnection getNewConnection() throws OZBindException {

        // Gets a connection by the same rules as init but keeps it in a local variable, leaving
        // oz_conn alone; the alias lookups pass an extra true argument. poolKey is still updated,
        // and in alias mode so are vendor, user, password and items. Unlike init, it does not
        // touch the charsets, the data module's connection count, the fetch and timeout settings
        // or nonTandem. The caller owns the result and returns it with freeConnection.
        OZConnection tmpConn = null;

        try {
            if (!useAlias) {
                poolKey = realKey(getKey());
                tmpConn =
                        module.getDBConnMgr().getConnection(poolKey, realKey(password));
            } else {
                if (!useAlias && (poolAlias == null || poolAlias.equals("")))
                    throw new Exception("There is no poolAlias Name.");
                poolKey = realKey(poolAlias);
                if (aliasFileName != null) {
                    if (OZServer.isBareStandAlone) {
                        tmpConn =
                                module.getDBConnMgr().getConnectionByAlias(
                                        poolKey,
                                        StringUtil.resolveFilePath(realKey(aliasFileName)),
                                        true);
                    } else {
                        tmpConn =
                                module.getDBConnMgr().getConnectionByAlias(
                                        poolKey,
                                        realKey(aliasFileName),
                                        true);
                    }
                } else {
                    tmpConn = module.getDBConnMgr().getConnectionByAlias(poolKey, true);
                }

                // getting Connection pool Information

                ConnectionPoolInfo cpi = module.getDBConnMgr().getConnectionPoolInfo();
                if (cpi != null) {
                    setVendorName(cpi.getVendor());
                    setUsername(cpi.getProperties().getProperty("user"));
                    setPassword(cpi.getProperties().getProperty("password"));
                    items = cpi.getItems();
                }
            }

            // The same DAC auto commit rule as in init applies, but to the new connection.
            if (getDataModule().getFetchType() == -1 && tmpConn != null) {
                try {
                    cat.debug("dac connection auto commit:" + autoCommit);
                    tmpConn.getConnection().setAutoCommit(autoCommit);
                } catch (SQLException e) {
                    throw new OZBindException(e.getErrorCode() + " : " + e.getSQLState());
                }
            }
        } catch (IOException ioe) {
            cat.error("", ioe);
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_CONNECTION_BY_ALIAS,
                    getName(),
                    ioe.toString());
        } catch (SQLException se) {
            String message = "Fail to get a database connection. ";
            cat.error(
                    Helper.msg(
                            OZErrorCode.MDUL_DM_RDB_CONNECTION_NOR,
                            getDataModule().getODIFilename(),
                            getName(),
                            message),
                    (se));
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_CONNECTION_NOR,
                    getName(),
                    message + se.toString());
        } catch (Exception e) {
            cat.error("", (e));
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_CONNECTION_ETC,
                    getName(),
                    e.toString());
        }

        // A null result gives the same bind exception as in init, naming poolKey.
        if (tmpConn == null) {
            String message = "Can't find the connection '" + poolKey + "' in the connection pool.";
            cat.error(
                    Helper.msg(
                            OZErrorCode.MDUL_DM_RDB_CONNECTION_NOR,
                            getDataModule().getODIFilename(),
                            getName(),
                            message));
            cat.error(
                    Helper.msg(
                            OZErrorCode.MDUL_DM_RDB_CONNECTION_NOR,
                            "Pool name is '" + poolKey + "'"));
            throw ExceptionFactory.createBindException(
                    OZErrorCode.MDUL_DM_RDB_CONNECTION_NOR,
                    getName(),
                    message);
        }

        // prepared stays false if any query initialisation or pre-query execution throws. The
        // finally block then returns tmpConn to the pool before the exception propagates, so the
        // caller never receives a half-prepared connection.
        boolean prepared = false;
        try {
            Enumeration e = preQueries.elements();
            while (e.hasMoreElements())
                ((OZPreQuery) e.nextElement()).init();

            e = postQueries.elements();
            while (e.hasMoreElements())
                ((OZPostQuery) e.nextElement()).init();

            e = preQueries.elements();
            while (e.hasMoreElements())
                ((OZPreQuery) e.nextElement()).execute(tmpConn.getConnection());
            prepared = true;
        } finally {
            if (!prepared)
                freeConnection(tmpConn);
        }

        return tmpConn;
    }
}
