package oz.framework.db;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.SortProperties;
import oz.util.StreamUtils;

/**
 * The configuration of one connection pool: its alias and connection key, the vendor with the
 * driver, URL and connection properties made from the vendor's formats, the pool sizes and
 * timeouts, the SQL run when a connection opens and closes, and the character sets.
 * The web console reads and sets it through its getters and setters by name.
 */
public class ConnectionPoolInfo {

	private String key = "";
	private String alias = "";
	private String vendor = "";
	private String driver = "";
	private String URL = "";
	private java.util.Properties properties = new java.util.Properties();
	private java.util.HashMap items = new java.util.HashMap();
	private int maxConns = 10;
	private int initConns = 0;
	private int timeout = 0;
	private String initSqls = "";
	private String closeSqls = "";
	private boolean doConnectionCheck = false;
	private String testQueryString = "";
	private String sessionQuery = "";
	private String encodeCharSet = "";
	private String decodeCharSet = "";
	private int fetchRow = 0;
	private int doConnectionCheckMaxTime = 0;
	private int doConnectionCheckMinTime = 0;
	private int queryTimeout = 0;
	private boolean ignoreQueryError = false;
	private boolean active = true;
	private boolean encrypted = false;
	/** "true", "false" or "" (the driver's default). */
	private String autoCommit = "";

	public ConnectionPoolInfo() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public java.util.Properties getProperties() {
		return properties;
	}

	public void setProperties(java.util.Properties properties) {
		this.properties = properties;
	}

	public java.util.HashMap getItems() {
		return items;
	}

	public void setItems(java.util.HashMap items) {
		this.items = items;
	}

	public int getMaxConns() {
		return maxConns;
	}

	public void setMaxConns(int maxConns) {
		this.maxConns = maxConns;
	}

	public int getInitConns() {
		return initConns;
	}

	public void setInitConns(int initConns) {
		this.initConns = initConns;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getInitSqls() {
		return initSqls;
	}

	public void setInitSqls(String initSqls) {
		this.initSqls = initSqls;
	}

	public String getCloseSqls() {
		return closeSqls;
	}

	public void setCloseSqls(String closeSqls) {
		this.closeSqls = closeSqls;
	}

	public boolean getDoConnectionCheck() {
		return doConnectionCheck;
	}

	public void setDoConnectionCheck(boolean doConnectionCheck) {
		this.doConnectionCheck = doConnectionCheck;
	}

	public String getTestQueryString() {
		return testQueryString;
	}

	public void setTestQueryString(String testQueryString) {
		this.testQueryString = testQueryString;
	}

	public String getSessionQuery() {
		return sessionQuery;
	}

	public void setSessionQuery(String sessionQuery) {
		this.sessionQuery = sessionQuery;
	}

	public String getEncodeCharSet() {
		return encodeCharSet;
	}

	public void setEncodeCharSet(String encodeCharSet) {
		this.encodeCharSet = encodeCharSet;
	}

	public String getDecodeCharSet() {
		return decodeCharSet;
	}

	public void setDecodeCharSet(String decodeCharSet) {
		this.decodeCharSet = decodeCharSet;
	}

	public int getFetchRow() {
		return fetchRow;
	}

	public void setFetchRow(int fetchRow) {
		this.fetchRow = fetchRow;
	}

	public int getDoConnectionCheckMaxTime() {
		return doConnectionCheckMaxTime;
	}

	public void setDoConnectionCheckMaxTime(int doConnectionCheckMaxTime) {
		this.doConnectionCheckMaxTime = doConnectionCheckMaxTime;
	}

	public int getDoConnectionCheckMinTime() {
		return doConnectionCheckMinTime;
	}

	public void setDoConnectionCheckMinTime(int doConnectionCheckMinTime) {
		this.doConnectionCheckMinTime = doConnectionCheckMinTime;
	}

	public int getQueryTimeout() {
		return queryTimeout;
	}

	public void setQueryTimeout(int queryTimeout) {
		this.queryTimeout = queryTimeout;
	}

	public boolean getIgnoreQueryError() {
		return ignoreQueryError;
	}

	public void setIgnoreQueryError(boolean ignoreQueryError) {
		this.ignoreQueryError = ignoreQueryError;
	}

	public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public String getDoAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(String autoCommit) {
		this.autoCommit = autoCommit == null ? "" : autoCommit;
	}

	public String getAutoCommit() {
		return getDoAutoCommit();
	}

	/** Takes any value: the console passes "true" or "false" as a Boolean. */
	public void setDoAutoCommit(Object autoCommit) {
		setAutoCommit(autoCommit == null ? null : autoCommit.toString());
	}

	public String getUser() {
		return properties.getProperty("user", "");
	}

	public String getPassword() {
		return properties.getProperty("password", "");
	}

	/**
	 * On the wire: the pool's "ALIAS.name=value" settings as db.properties holds them, with the
	 * driver, URL, key and connection properties made from the vendor.
	 */
	public void write(OZDataOutputStream out) throws IOException {
		SortProperties props = new SortProperties();
		ConnectionPoolInfoBuilder.store(this, props);
		String a = alias;
		props.setProperty(a + ".@alias", alias);
		props.setProperty(a + ".@key", key);
		props.setProperty(a + ".@driver", driver);
		props.setProperty(a + ".@URL", URL);
		for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
			String name = String.valueOf(it.next());
			props.setProperty(a + ".@property." + name, properties.getProperty(name));
		}
		StreamUtils.writeProperties(out, props);
	}

	public static ConnectionPoolInfo read(OZDataInputStream in) throws IOException {
		SortProperties props = StreamUtils.readProperties(in);
		ConnectionPoolInfo info = new ConnectionPoolInfo();
		String prefix = null;
		Vector names = props.propertyNames();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			if (name.endsWith(".@alias")) {
				prefix = name.substring(0, name.length() - "@alias".length());
				break;
			}
		}
		if (prefix == null)
			return info;
		java.util.HashMap items = new java.util.HashMap();
		java.util.Properties jdbc = new java.util.Properties();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			if (!name.startsWith(prefix))
				continue;
			String n = name.substring(prefix.length());
			String v = props.getProperty(name);
			if (n.equals("@alias")) info.alias = v;
			else if (n.equals("@key")) info.key = v;
			else if (n.equals("@driver")) info.driver = v;
			else if (n.equals("@URL")) info.URL = v;
			else if (n.startsWith("@property.")) jdbc.setProperty(n.substring("@property.".length()), v);
			else if (n.equals("vendor")) info.vendor = v;
			else if (n.equals("maxconns")) info.maxConns = oz.util.StringUtil.toInt(v, info.maxConns);
			else if (n.equals("initconns")) info.initConns = oz.util.StringUtil.toInt(v, 0);
			else if (n.equals("timeout")) info.timeout = oz.util.StringUtil.toInt(v, 0);
			else if (n.equals("initSqls")) info.initSqls = v;
			else if (n.equals("closeSqls")) info.closeSqls = v;
			else if (n.equals("doConnectionCheck")) info.doConnectionCheck = "true".equalsIgnoreCase(v);
			else if (n.equals("testQueryString")) info.testQueryString = v;
			else if (n.equals("sessionQuery")) info.sessionQuery = v;
			else if (n.equals("encodecharset")) info.encodeCharSet = v;
			else if (n.equals("decodecharset")) info.decodeCharSet = v;
			else if (n.equals("fetchrow")) info.fetchRow = oz.util.StringUtil.toInt(v, 0);
			else if (n.equals("doConnectionCheckMaxTime")) info.doConnectionCheckMaxTime = oz.util.StringUtil.toInt(v, 0);
			else if (n.equals("doConnectionCheckMinTime")) info.doConnectionCheckMinTime = oz.util.StringUtil.toInt(v, 0);
			else if (n.equals("querytimeout")) info.queryTimeout = oz.util.StringUtil.toInt(v, 0);
			else if (n.equals("ignoreQueryError")) info.ignoreQueryError = "true".equalsIgnoreCase(v);
			else if (n.equals("doAutoCommit")) info.autoCommit = v;
			else if (n.equals("active")) info.active = !"false".equalsIgnoreCase(v);
			else if (n.equals("encrypted")) info.encrypted = "true".equalsIgnoreCase(v);
			else items.put(n, v);
		}
		info.items = items;
		info.properties = jdbc;
		return info;
	}
}
