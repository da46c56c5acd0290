/*
 * Hands out database connections for one holder, storing each in a StoredPoolEntry by pool key and
 * alias so repeat requests reuse it. getConnection and getConnectionByAlias reuse an existing
 * entry or take a new connection from the PoolManager's ConnectionPool. The free methods count
 * uses down and, at zero, return or close the connection and drop the entry. The pools list, the
 * manager reference and currentPool are shared by all these calls, and releaseAll empties
 * everything at once. Each get needs a matching free with the same key or alias, since only a
 * count reaching zero releases the connection.
 */
package oz.framework.db;

import com.ralreto.log4oz.OZLog;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oz.OZThreadLocal;
import oz.dm.meta.DBConnectionManager;
import oz.framework.license.OZSpecialLicenseException;
import oz.framework.log.OZLogManager;
import oz.system2.LicenseChecker;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class StoredPool implements DBConnectionManager {
    /**
     * Two class-wide loggers; the constructor picks one of them for each instance.
     */
    protected static final OZLog logcat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
            .getLogVer()
            + ".server.StoredPool");
    /**
     * The forced-debug logger name embeds OZThreadLocal.FORCEDEBUG; it is used when the
     * constructing thread carries a non-empty thread-local value.
     */
    protected static final OZLog forceDebug = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
            .getLogVer()
            + ".server"
            + OZThreadLocal.FORCEDEBUG + "StoredPool");
    protected OZLog cat = null;
    private PoolManager poolManager = null;
    /**
     * Entries are kept in insertion order and lookups return the first match, so when two entries
     * share an alias the oldest one wins.
     */
    private Vector pools = null;
    /**
     * Pool from the most recent lookup, reported by getConnectionPoolInfo; on the key path it only
     * changes when no entry was stored for that key yet.
     */
    private ConnectionPool currentPool;

    public StoredPool(DBConnectionManager poolManager) {
        // The cast requires the argument to be a PoolManager; any other DBConnectionManager throws
        // ClassCastException here.
        this.poolManager = (PoolManager) poolManager;
        this.pools = new Vector();
        // The logger is chosen once from the current thread's value and stays fixed for this
        // instance.
        if (!StringUtil.isNullOrEmpty(OZThreadLocal.get())) {
            forceDebug.setPriority("FORCEDEBUG");
            this.cat = forceDebug;
        } else {
            this.cat = logcat;
        }
    }

    public OZConnection getConnection(String key, String userID)
            throws SQLException, OZSpecialLicenseException {
        // With the special license on, the key is checked as a DB_PROPERTY entry before any pool
        // lookup.
        if (LicenseChecker.isSpecialLicenseEnabled()) {
            Hashtable param = new Hashtable();
            param.put("DB_PROPERTY", key);
            LicenseChecker.confirmConnection(param);
        }

        cat.debug("Request for connection has key '" + key + "'");
        OZConnection conn = null;
        StoredPoolEntry item = findByKey(key);

        // First request for this key: a fresh connection is taken from the pool and remembered, so
        // later requests for the same key skip the pool entirely.
        if (item == null) {
            this.currentPool = poolManager.getConnectionPoolByKey(key);
            if (currentPool == null) {
                throw new SQLException("There is no key name.");
            }
            item = new StoredPoolEntry(this, key, currentPool.getAlias(),
                    currentPool.getConnection());
            pools.add(item);
            conn = item.getConnection();
        } else {
            // Repeat request: the same connection is returned and the use count raised, so the
            // matching free only releases it once every holder has freed it.
            item.incrementUseCount();
            conn = item.getConnection();
            cat.debug("use stored pool [ " + item.getUseCount() + " ]");
        }

        return conn;
    }

    /**
     * userID is ignored; these overloads all funnel into the two-argument alias method.
     */
    public OZConnection getConnectionByAlias(String poolAlias, String userID)
            throws SQLException, OZSpecialLicenseException {
        return getConnectionByAlias(poolAlias);
    }

    public OZConnection getConnectionByAlias(String poolAlias, String userID,
                                             boolean newPassword) throws SQLException,
            OZSpecialLicenseException {
        return getConnectionByAlias(poolAlias, newPassword);
    }

    public OZConnection getConnectionByAlias(String poolAlias)
            throws SQLException, OZSpecialLicenseException {
        return getConnectionByAlias(poolAlias, false);
    }

    public OZConnection getConnectionByAlias(String poolAlias,
                                             boolean newPassword) throws SQLException,
            OZSpecialLicenseException {
        if (LicenseChecker.isSpecialLicenseEnabled()) {
            Hashtable param = new Hashtable();
            param.put("DB_ALIAS", poolAlias);
            LicenseChecker.confirmConnection(param);
        }

        cat.debug("Request for connection has alias '" + poolAlias + "'");
        OZConnection conn = null;
        StoredPoolEntry item = findByAlias(poolAlias);
        // The pool is looked up on every alias request, even when an entry is already stored, so
        // currentPool follows the last alias asked for.
        this.currentPool = poolManager.getConnectionPoolByAlias(poolAlias);
        // Reuse-only pools ignore newPassword, so an existing entry is always reused for them.
        if (this.currentPool != null && this.currentPool.isReuseOnly()) {
            newPassword = false;
        }
        if (item == null) {
            if (this.currentPool == null) {
                throw new SQLException("There is no poolAlias name.");
            }
            item = new StoredPoolEntry(this, currentPool.getKey(), poolAlias,
                    currentPool.getConnection());
            pools.add(item);
            conn = item.getConnection();
        } else {
            // newPassword with an existing entry asks for a second connection when the pool can
            // create one. The new entry is appended, but findByAlias keeps returning the older
            // one, so frees by alias count down the first entry.
            if (newPassword) {
                synchronized (this) {
                    if (newPassword && this.currentPool.canCreateConnection()) {
                        item = new StoredPoolEntry(this, currentPool.getKey(),
                                poolAlias, currentPool.getConnection());
                        pools.add(item);
                        conn = item.getConnection();
                    } else {
                        item.incrementUseCount();
                        conn = item.getConnection();
                        cat.debug("use stored pool [ " + item.getUseCount() + " ]");
                    }
                }
            } else {
                item.incrementUseCount();
                conn = item.getConnection();
                cat.debug("use stored pool [ " + item.getUseCount() + " ]");
            }
        }
        return conn;
    }

    /**
     * Returns null until some lookup has set currentPool, or when the last key lookup found no
     * pool.
     */
    public ConnectionPoolInfo getConnectionPoolInfo() {
        if (this.currentPool != null) {
            return this.currentPool.getPoolInfo();
        }
        return null;
    }

    /**
     * Counts one use down. At zero the connection is closed directly if the key no longer has a
     * pool; otherwise it is handed back or closed through the pool by age, and the entry is
     * removed. An unknown key is only logged, and conn is left untouched.
     */
    public void freeConnection(String key, OZConnection conn) {
        StoredPoolEntry item = null;
        item = findByKey(key);
        if (item != null) {
            item.decrementUseCount();
            if (item.getUseCount() == 0) {
                ConnectionPool pool = poolManager.getConnectionPoolByKey(key);
                if (pool == null) {
                    closeConnection(conn);
                } else if (pool != null && conn != null) {
                    // Connections created at or after the pool's refresh time go back to the pool,
                    // and older ones are closed through it. Example: with refresh time 1000, a
                    // connection created at 1200 is freed and one created at 900 is closed.
                    if (pool.getRefreshTime() <= conn.getCreationTime()) {
                        pool.freeConnection(conn);
                    } else {
                        closeConnectionInPool(pool, conn);
                    }
                }
                removeItem(item);
            }
        } else {
            cat.debug("already released.. [ " + key + " ]");
        }
    }

    /**
     * Same release rule as freeConnection, keyed by alias. The pool is only looked up once the
     * count reaches zero.
     */
    public void freeConnectionByAlias(String poolAlias, OZConnection conn) {
        ConnectionPool pool = null;
        StoredPoolEntry item = findByAlias(poolAlias);

        if (item != null) {
            item.decrementUseCount();
            if (item.getUseCount() == 0) {
                pool = poolManager.getConnectionPoolByAlias(poolAlias);
                if (pool == null) {
                    closeConnection(conn);
                } else if (pool != null && conn != null) {
                    if (pool.getRefreshTime() <= conn.getCreationTime()) {
                        pool.freeConnection(conn);
                    } else {
                        closeConnectionInPool(pool, conn);
                    }
                }
                removeItem(item);
            }
        } else {
            // No entry matched, and pool was not looked up on this path, so it is still null and
            // the first branch closes the connection directly instead of returning it.
            if (pool == null) {
                closeConnection(conn);
            } else if (pool != null && conn != null) {
                if (pool.getRefreshTime() <= conn.getCreationTime()) {
                    pool.freeConnection(conn);
                } else {
                    closeConnectionInPool(pool, conn);
                }
            }

            cat.debug("no identical Pool alias '" + poolAlias + "'");
        }
    }

    /**
     * Returns every stored connection to its pool by alias, regardless of use counts or refresh
     * time, then drops the manager. Entries whose pool is gone are discarded without closing their
     * connection.
     */
    public void releaseAll() {
        StoredPoolEntry item;
        OZConnection conn;
        ConnectionPool pool = null;
        while (pools.size() > 0) {
            item = (StoredPoolEntry) pools.remove(0);
            conn = item.getConnection();
            pool = poolManager.getConnectionPoolByAlias(item.getAlias());
            if (pool != null && conn != null) {
                pool.freeConnection(conn);
            }
            pool = null;
        }
        poolManager = null;
    }

    /**
     * Linear scan in insertion order; key must be non-null, since equals is called on it.
     */
    private StoredPoolEntry findByKey(String key) {
        Enumeration enumeration;
        StoredPoolEntry findedItem = null;
        StoredPoolEntry item;

        enumeration = pools.elements();
        while (enumeration.hasMoreElements()) {
            item = (StoredPoolEntry) enumeration.nextElement();
            if (key.equals(item.getKey())) {
                findedItem = item;
                break;
            }
        }

        return findedItem;
    }

    private StoredPoolEntry findByAlias(String poolAlias) {
        Enumeration enumeration;
        StoredPoolEntry findedItem = null;
        StoredPoolEntry item;

        enumeration = pools.elements();
        while (enumeration.hasMoreElements()) {
            item = (StoredPoolEntry) enumeration.nextElement();
            if (poolAlias.equals(item.getAlias())) {
                findedItem = item;
                break;
            }
        }

        return findedItem;
    }

    /**
     * Once the list empties, the manager reference is dropped, as releaseAll also does, leaving
     * this instance no manager for later lookups.
     */
    private void removeItem(StoredPoolEntry item) {
        pools.remove(item);

        if (pools.size() == 0) {
            poolManager = null;
        }

        cat.debug("removed item from pool [ size : " + pools.size() + " ]");
    }

    /**
     * Closes the physical connection without going through a pool; any failure, including runtime
     * errors, is logged and not rethrown.
     */
    private void closeConnection(OZConnection conn) {
        try {
            conn.getConnection().close();
            cat.debug("Closed connection");
        } catch (SQLException e) {
            cat.warn("Couldn't close connection", e);
        } catch (Throwable ex) {
            cat.warn("Couldn't close connection", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Closes via the pool rather than directly, with errors handled as in closeConnection, then
     * logs the pool stats when debug logging is on.
     */
    private void closeConnectionInPool(ConnectionPool pool, OZConnection conn) {
        try {
            pool.closeConnection(conn.getConnection());
            cat.debug("Closed connection");
        } catch (SQLException e) {
            cat.warn("Couldn't close connection", e);
        } catch (Throwable ex) {
            cat.warn("Couldn't close connection", ex);
            ex.printStackTrace();
        }
        if (cat.isDebugEnabled()) {
            cat.debug(pool.getStats());
        }
    }
}
