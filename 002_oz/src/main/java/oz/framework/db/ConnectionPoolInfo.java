package oz.framework.db;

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

	public String getUser() {
		return properties.getProperty("user", "");
	}

	public String getPassword() {
		return properties.getProperty("password", "");
	}
}
