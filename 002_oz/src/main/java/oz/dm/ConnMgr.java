/*
 * Opens JDBC connections, either from a "^"-separated key resolved against a vendor's key, driver
 * and URL formats, or from an alias section of a properties file, and closes them again. Both
 * paths fill the shared connectionPoolInfo field and then go through openConnection, which loads
 * the driver, connects, applies the auto-commit setting and runs any init SQL. The free methods
 * run the stored close SQL before closing the connection and then clear connectionPoolInfo, so an
 * instance tracks only its most recent connection. The vendor table is fetched lazily from
 * ResourceManager and then kept.
 */
package oz.dm;

import com.ralreto.log4oz.OZLog;
import com.ralreto.util.OZStringTokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import oz.OZThreadLocal;
import oz.dm.meta.DBConnectionManager;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.ConnectionPoolInfoBuilder;
import oz.framework.db.OZConnection;
import oz.framework.db.Vendor;
import oz.framework.db.VendorUtil;
import oz.framework.log.OZLogManager;
import oz.server.PropertyFile;
import oz.server.ResourceManager;
import oz.util.OZAttributeList;
import oz.util.OZServerSystem;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;

/**
 *  Connection manages class<br>
 *  <br>opens DBMS connections through the vendor's JDBC driver and frees them.<br>
 */

public class ConnMgr implements DBConnectionManager  {
	
	/**
	 * Two loggers: the normal one, and one forced to FORCEDEBUG priority that the constructor
	 * picks when the thread-local value is non-empty.
	 */
	protected static final OZLog logcat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ConnMngr");
	protected static final OZLog forceDebug = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + OZThreadLocal.FORCEDEBUG + "ConnMngr");
	
	protected OZLog cat = null;
	
	/**
	 * Vendor table keyed by upper-case vendor name; loaded on first use by either connection path.
	 */
	private HashMap vendors = null;
	/**
	 * Settings of the last opened connection; its close SQL is used by the free methods, which
	 * reset it to null.
	 */
	private ConnectionPoolInfo connectionPoolInfo;

	public ConnMgr()
	{
		if(!StringUtil.isEmpty( OZThreadLocal.get()) ) { 
			forceDebug.setPriority("FORCEDEBUG");
			cat = forceDebug;
		}
		else {
			cat = logcat;
		}
	}

	/**
	 *  free connection( refer to key value).<br>
	 *  runs the close sqls and closes the DBMS connection.
	 *  @param key - connection key
	 *  @param conn - connection object
	 */
	public void freeConnection(String key, OZConnection conn)
	{
		Statement stmt = null;
		try {
			// Close SQL runs only when settings exist and hold non-empty text; an SQL failure is
			// logged and the connection is still closed in finally.
			if (connectionPoolInfo != null
					&& connectionPoolInfo.getCloseSqls() != null
					&& !"".equals(connectionPoolInfo.getCloseSqls())) {
				cat.debug("Close sql : " + connectionPoolInfo.getCloseSqls());
				stmt = conn.createStatement();
				stmt.execute(connectionPoolInfo.getCloseSqls());
				stmt.close();
			}
		} catch (SQLException e) {
			cat.warn("Fail to closeSqls", e);
		} finally {
			StreamCloser.closeQuietly(stmt);
			cat.info("free connection by key : '" + key + "'");
			try {
				conn.getConnection().close();
				// Reset only after a successful close here; if close throws, the settings stay,
				// whereas freeConnectionByAlias clears them either way.
				connectionPoolInfo = null;
			} catch (SQLException e) {
				cat.warn("Fail to free DBMS connection", e);
			}

		}
	}

	/**
	 *  free connection( refer to alias value).<br>
	 *  runs the close sqls and closes the DBMS connection.
	 *  @param alias - connection alias
	 *  @param conn - connection object
	 */
	public void freeConnectionByAlias(String alias, OZConnection conn) {
		Statement stmt = null;
		try {
			if (connectionPoolInfo != null
					&& connectionPoolInfo.getCloseSqls() != null
					&& !"".equals(connectionPoolInfo.getCloseSqls())) {
				cat.debug("Close sql : " + connectionPoolInfo.getCloseSqls());
				stmt = conn.createStatement();
				stmt.execute(connectionPoolInfo.getCloseSqls());
			}
		} catch (SQLException e) {
			cat.warn("Fail to free DBMS connection", e);
		} finally {
			cat.info("free connection by alias : '" + alias + "'");
			StreamCloser.closeQuietly(stmt);
			try {
				conn.getConnection().close();
			} catch (SQLException e) {
				cat.warn("Fail to free DBMS connection", e);
			}
			connectionPoolInfo = null;
		}
	}

	/**
	 *  get connection by connection alias which is designated in db.properties file.<br>
	 *  invoke getConnectionByAlias(alias, "db.properties")
	 *  @param alias - connection alias
	 *  @exception IOException
	 */
	public OZConnection getConnectionByAlias( String alias) throws IOException
	{
		return getConnectionByAlias(alias, "db.properties");
	}

    /**
     * get connection by connection alias which is designated in the given properties file.
     * @param alias - connection alias
     * @param filename - properties file
     * @throws IOException
     */
    public OZConnection getConnectionByAlias(String alias, String filename) throws IOException {
        // A relative file name resolves against the working directory; a load failure closes the
        // stream and rethrows the IOException.
        PropertyFile props = new PropertyFile();
        InputStream in = null;
        try {
            File file = new File(filename);
            in = new FileInputStream(file.getAbsolutePath());
            props.load(in);
            if (in != null)
                in.close();
        } catch (IOException e) {
            if (in != null) in.close();
            throw e;
        }

        try {
            // Lookup failures are rethrown as IOException carrying only the message.
            if (vendors == null)
                vendors = ResourceManager.getInstance().getOZDBConfigManager().getVendors();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        // All properties are copied into one attribute list and split into lists, each matched
        // against the alias by its namespace.
        OZAttributeList al = new OZAttributeList();
        String propLine = null;
        Vector v = null;
        v = props.keys();
        for (int i = 0; i < v.size(); i++) {
            propLine = v.elementAt(i).toString();
            al.put(propLine, props.get(propLine));
        }

        OZAttributeList[] alists = al.split();

        try {
            int count = alists.length;
            for (int i = 0; i < count; i++) {
                if (alias.equals(alists[i].getNamespace())) {
                    String vendorname = alists[i].get("vendor");
                    alists[i].get("password");
                    // Vendor lookup is case-insensitive on the section's vendor entry; an unknown
                    // name fails at once instead of trying later sections.
                    Vendor vendor = (Vendor) vendors.get(vendorname.toUpperCase());
                    if (vendor == null)
                        throw new IOException("Not supported vendor name : " + vendorname);
                    // Settings are stored before opening, so they stay in connectionPoolInfo even
                    // if openConnection then fails.
                    connectionPoolInfo = ConnectionPoolInfoBuilder.create(vendorname, alias, props, vendor);
                    return openConnection(connectionPoolInfo);
                }
            }
        } catch (SQLException e) {
            throw new IOException("Failed to get connection; " + e.getMessage());
        }
        // Reached only when no section's namespace equals the alias.
        throw new IOException("There's no such an alias in the file; " + filename);

    }

    /**
	 * @return Returns the connectionPoolInfo.
	 */
	public ConnectionPoolInfo getConnectionPoolInfo() {
		return connectionPoolInfo;
	}

	/**
	 *  open connection described by the connection pool info.<br>
	 */
	private OZConnection openConnection(ConnectionPoolInfo conninfo) throws SQLException {
		cat.info(" get connection by key : '" + conninfo.getKey() + "'");

		OZConnection result = null;
		Object[] params = new Object[2];
		params[0] = null;
		params[1] = new String("");

		Connection connection = null;
		Statement stmt = null;
		try {
			// loadDriver must run before setIsBytes below, since it is what sets isOjdbc67.
			Driver drv = loadDriver(conninfo.getDriver());
			connection = drv.connect(conninfo.getURL(), conninfo.getProperties());
			// Driver.connect returns null when the driver does not accept the URL, hence the
			// explicit check.
			if (connection == null)
				throw new SQLException("conneciton is null.");
			// Only the strings "true" and "false" (any case) change auto-commit; any other value
			// leaves the driver's default.
			if(conninfo.getDoAutoCommit().equalsIgnoreCase("true"))
				connection.setAutoCommit(true);
			else if(conninfo.getDoAutoCommit().equalsIgnoreCase("false"))
				connection.setAutoCommit(false);
			// Init SQL runs once right after connecting; its statement is closed in finally
			// whether or not it succeeds.
			if (conninfo.getInitSqls() != null && !"".equals(conninfo.getInitSqls())) {
				cat.debug("Init sql : " + conninfo.getInitSqls());
				stmt = connection.createStatement();
				stmt.execute(conninfo.getInitSqls());
			}
			params[0] = connection;
			result = new OZConnection(connection, "");
			result.setIsBytes(isOjdbc67);
		} catch (Exception e) {
			// On any failure the half-opened connection is closed and the error rethrown as
			// SQLException with the original message only.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ignore) {
				}
			}
			throw new SQLException(e.getMessage());
		} finally {
			StreamCloser.closeQuietly(stmt);
		}
		return result;
	}

	/**
	 *  get connection.<br>
	 *  connection key - "vendor^username" followed by "^"-separated values for the items of the vendor's key format<br>
	 *  @param key - connection key
	 *  @param pass - password
	 */
	public OZConnection getConnection(String key,
			String pass) throws SQLException {
		// Key tokens after the first two are paired by position with the vendor's key format
		// tokens after its first two. For a format such as "vendor^name^host^port" and key
		// "V^scott^db1^1521", items become host=db1 and port=1521 (names passed through
		// StringUtil.normalizeKey), plus user=scott and the password.
		OZStringTokenizer st = new OZStringTokenizer(key, "^");
		String alias = st.nextToken();
		try {
			if (vendors == null)
				vendors = ResourceManager.getInstance()
						.getOZDBConfigManager().getVendors();
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
		Vendor vendor = (Vendor) vendors.get(alias.toUpperCase());
		if (vendor == null)
			throw new SQLException("Not supported vendor name : " + alias);

		String keyformat = vendor.getKeyFormat();
		OZStringTokenizer stk = new OZStringTokenizer(keyformat, "^");
		stk.nextToken();// skip vendor
		String username = st.nextToken();
		stk.nextToken(); // skip name

		HashMap items = new HashMap();
		String itemKey = null;
		String itemValue = null;
		// The loop is driven by the key's tokens; a null token becomes an empty string.
		while (st.hasMoreTokens()) {
			itemKey = StringUtil.normalizeKey(stk.nextToken());
			itemValue = st.nextToken();
			if (itemValue == null)
				itemValue = "";
			items.put(itemKey, itemValue);
		}

		connectionPoolInfo = new ConnectionPoolInfo();
		connectionPoolInfo.setVendor(alias);
		// user and password are put after the parsed items, so they override any same-named item
		// from the key.
		items.put("user", username);
		items.put("password", pass);
		connectionPoolInfo.setItems(items);
		connectionPoolInfo.setProperties(VendorUtil.makeProperties(vendor
				.getItems(), items));
		String driver = vendor.getDriverFormat();
		String url = vendor.getURLFormat();
		// Driver class name and URL are the vendor's formats filled in by VendorUtil.replaceKey
		// from the items map.
		connectionPoolInfo.setDriver(VendorUtil.replaceKey(driver, items));
		connectionPoolInfo.setURL(VendorUtil.replaceKey(url, items));
		connectionPoolInfo.setKey(key);
		return openConnection(connectionPoolInfo);
	}
	
	/**
	 * Set by loadDriver only when OZServerSystem.IS_15_OVER holds and the driver name matches
	 * OZServerSystem.oracleDriverName; openConnection copies it into the new OZConnection.
	 */
	private boolean isOjdbc67 = false;
	private final Driver loadDriver(String name) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		
		if(OZServerSystem.IS_15_OVER) {
			if(name.equalsIgnoreCase(OZServerSystem.oracleDriverName)) {
				isOjdbc67 = OZServerSystem.getOJDBC67(this, OZServerSystem.oracleDriverName);
			}
		}
		
		
		// openConnection uses the new instance's connect method directly instead of going through
		// DriverManager.
		return (Driver)Class.forName(name).newInstance();
	}

	public OZConnection getConnectionByAlias(String alias,String filename,boolean flag) throws Exception {
		return null;
	}

	public OZConnection getConnectionByAlias(String alias,boolean flag) throws Exception {
		return null;
	}
	
	/**
	 * Manual check: builds a manager, calls getConnection with a sample key and password, and
	 * prints any exception's stack trace.
	 */
	public static void main(String[] args) {
		try {
			oz.dm.ConnMgr mgr = new oz.dm.ConnMgr();
			String key = "User-Defined:scott:oracle.jdbc.driver.OracleDriver:jdbc:oracle:thin:@203.0.113.19:1521";
			mgr.getConnection(key, "password");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
