package oz.framework.db;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import oz.dm.meta.DBConnectionManager;
import oz.framework.license.OZSpecialLicenseException;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.system2.LicenseChecker;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The server's connection pools, one per alias of db.properties ("ALIAS.vendor=...",
 * "ALIAS.user=...", the vendor's items and the pool settings); pools can be added and removed at
 * run time and saved back. A connection can be asked for by pool alias or by pool key.
 */
public class PoolManager implements DBConnectionManager {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.PoolManager");

	private static PoolManager instance = null;

	private String configFileName;
	private HashMap vendors;
	/** Alias to its ConnectionPool, in file order. */
	private LinkedHashMap pools = new LinkedHashMap();
	private ConnectionPoolInfo lastInfo = null;
	/** Alias to the ConnectionPoolInfo of an inactive pool of the file, kept to be saved back. */
	private LinkedHashMap inactiveInfos = new LinkedHashMap();

	/**
	 * The shared manager, read from the file on the first call; later calls (with any arguments)
	 * return it. A file that cannot be read is logged and leaves the server without pools.
	 */
	public static synchronized PoolManager getInstance(String configFileName, HashMap vendors) {
		if (instance == null) {
			PoolManager pm = new PoolManager(configFileName, vendors);
			try {
				pm.load();
			} catch (ManagerException e) {
				cat.error(e.getMessage(), e);
			}
			instance = pm;
		}
		return instance;
	}

	private PoolManager(String configFileName, HashMap vendors) {
		this.configFileName = configFileName;
		this.vendors = vendors == null ? new HashMap() : vendors;
	}

	private synchronized void load() throws ManagerException {
		if (configFileName == null)
			return;
		File file = new File(configFileName);
		if (!file.exists()) {
			cat.warn("Connection pool configuration file is not found; no pool is made : " + configFileName);
			return;
		}
		SortProperties props = new SortProperties();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			props.load(fis);
		} catch (IOException e) {
			throw new ManagerException(10501001, "POOL", "Fail to read connection pool configuration file. " + configFileName, e);
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (IOException e) { }
			}
		}
		Vector names = props.propertyNames();
		for (int i = 0; i < names.size(); i++) {
			String key = (String) names.elementAt(i);
			if (!key.endsWith(".vendor"))
				continue;
			String alias = key.substring(0, key.length() - ".vendor".length());
			String vendorName = props.getProperty(key).trim();
			Vendor vendor = (Vendor) vendors.get(vendorName.toUpperCase());
			if (vendor == null) {
				cat.error("[" + alias + "] Not supported vendor name : " + vendorName);
				continue;
			}
			ConnectionPoolInfo info = ConnectionPoolInfoBuilder.create(vendorName, alias, props, vendor);
			if (!info.getActive()) {
				inactiveInfos.put(alias, info);
				continue;
			}
			ConnectionPool pool = new ConnectionPool(info);
			pool.init();
			pools.put(alias, pool);
			cat.info("Connection pool [" + alias + "] is made.");
		}
	}

	/**
	 * Writes the pools' configurations back to the file.
	 */
	public synchronized void save() throws ManagerException {
		if (configFileName == null)
			return;
		SortProperties props = new SortProperties();
		for (Iterator it = pools.values().iterator(); it.hasNext();) {
			ConnectionPoolInfo info = ((ConnectionPool) it.next()).getPoolInfo();
			if (info.getAlias().startsWith("@"))
				continue; // made by the server itself, e.g. the built-in repository's
			ConnectionPoolInfoBuilder.store(info, props);
		}
		for (Iterator it = inactiveInfos.values().iterator(); it.hasNext();) {
			ConnectionPoolInfo info = (ConnectionPoolInfo) it.next();
			if (!pools.containsKey(info.getAlias()))
				ConnectionPoolInfoBuilder.store(info, props);
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(configFileName);
			props.save(fos, "OZ Server connection pools");
		} catch (IOException e) {
			throw new ManagerException(10501002, "POOL", "Fail to save connection pool configuration file. " + configFileName, e);
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { }
			}
		}
	}

	public synchronized void addPool(ConnectionPoolInfo info) throws ManagerException {
		if (pools.containsKey(info.getAlias()))
			throw new ManagerException(10501003, "POOL", "The pool alias already exists : " + info.getAlias());
		ConnectionPool pool = new ConnectionPool(info);
		pool.init();
		pools.put(info.getAlias(), pool);
	}

	public synchronized void removePool(String alias) {
		inactiveInfos.remove(alias);
		ConnectionPool pool = (ConnectionPool) pools.remove(alias);
		if (pool != null)
			pool.release();
	}

	public synchronized ConnectionPoolInfo getPoolInfo(String alias) {
		ConnectionPool pool = (ConnectionPool) pools.get(alias);
		return pool == null ? null : pool.getPoolInfo();
	}

	public synchronized ConnectionPoolInfo[] getPoolInfoList() {
		ConnectionPoolInfo[] infos = new ConnectionPoolInfo[pools.size()];
		int i = 0;
		for (Iterator it = pools.values().iterator(); it.hasNext();)
			infos[i++] = ((ConnectionPool) it.next()).getPoolInfo();
		return infos;
	}

	public synchronized ConnectionPoolStatus[] getPoolStatusList() {
		ConnectionPoolStatus[] stats = new ConnectionPoolStatus[pools.size()];
		int i = 0;
		for (Iterator it = pools.values().iterator(); it.hasNext();)
			stats[i++] = ((ConnectionPool) it.next()).getStatus();
		return stats;
	}

	public synchronized ConnectionPool getConnectionPoolByAlias(String alias) {
		return (ConnectionPool) pools.get(alias);
	}

	public synchronized ConnectionPool getConnectionPoolByKey(String key) {
		for (Iterator it = pools.values().iterator(); it.hasNext();) {
			ConnectionPool pool = (ConnectionPool) it.next();
			if (key.equals(pool.getKey()))
				return pool;
		}
		return null;
	}

	// DBConnectionManager: one connection per call, straight from the pool.

	public OZConnection getConnection(String key, String password) throws SQLException, OZSpecialLicenseException {
		if (LicenseChecker.isSpecialLicenseEnabled()) {
			java.util.Hashtable param = new java.util.Hashtable();
			param.put("DB_PROPERTY", key);
			LicenseChecker.confirmConnection(param);
		}
		ConnectionPool pool = getConnectionPoolByKey(key);
		if (pool == null)
			throw new SQLException("There is no key name.");
		lastInfo = pool.getPoolInfo();
		return pool.getConnection();
	}

	public OZConnection getConnectionByAlias(String alias) throws SQLException, OZSpecialLicenseException {
		if (LicenseChecker.isSpecialLicenseEnabled()) {
			java.util.Hashtable param = new java.util.Hashtable();
			param.put("DB_ALIAS", alias);
			LicenseChecker.confirmConnection(param);
		}
		ConnectionPool pool = getConnectionPoolByAlias(alias);
		if (pool == null)
			throw new SQLException("There is no poolAlias name.");
		lastInfo = pool.getPoolInfo();
		return pool.getConnection();
	}

	public OZConnection getConnectionByAlias(String alias, String userID) throws SQLException, OZSpecialLicenseException {
		return getConnectionByAlias(alias);
	}

	public OZConnection getConnectionByAlias(String alias, String userID, boolean newConnection) throws SQLException, OZSpecialLicenseException {
		return getConnectionByAlias(alias);
	}

	public OZConnection getConnectionByAlias(String alias, boolean newConnection) throws SQLException, OZSpecialLicenseException {
		return getConnectionByAlias(alias);
	}

	public ConnectionPoolInfo getConnectionPoolInfo() {
		return lastInfo;
	}

	public void freeConnection(String key, OZConnection conn) {
		ConnectionPool pool = getConnectionPoolByKey(key);
		if (pool != null)
			pool.freeConnection(conn);
	}

	public void freeConnectionByAlias(String alias, OZConnection conn) {
		ConnectionPool pool = getConnectionPoolByAlias(alias);
		if (pool != null)
			pool.freeConnection(conn);
	}

	/**
	 * Closes every pool's free connections and forgets the pools.
	 */
	public synchronized void release() {
		for (Iterator it = pools.values().iterator(); it.hasNext();)
			((ConnectionPool) it.next()).release();
		pools.clear();
		instance = null;
	}
}
