package oz.framework.db;

import com.ralreto.log4oz.OZLog;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The connections of one pool configuration: free connections are handed out again, new ones
 * are opened up to maxConns, and a request beyond that waits up to the pool's timeout (seconds)
 * for a connection to come back. refresh() makes the connections opened before it be closed when
 * they come back instead of being reused.
 */
public class ConnectionPool {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.ConnectionPool");

	private final ConnectionPoolInfo info;
	private final Vector freeConnections = new Vector();
	private int checkedOut = 0;
	private long refreshTime = 0L;
	private String lastError = "";
	private Driver driver = null;

	public ConnectionPool(ConnectionPoolInfo info) {
		this.info = info;
	}

	/**
	 * Opens the pool's initial connections; a failure is kept as the pool's error and logged.
	 */
	public synchronized void init() {
		for (int i = freeConnections.size(); i < info.getInitConns() && i < info.getMaxConns(); i++) {
			try {
				freeConnections.add(newConnection());
			} catch (SQLException e) {
				lastError = e.getMessage();
				cat.error("[" + info.getAlias() + "] fail to open initial connection : " + e.getMessage(), e);
				break;
			}
		}
	}

	public String getAlias() {
		return info.getAlias();
	}

	public String getKey() {
		return info.getKey();
	}

	public String getVendorName() {
		return info.getVendor();
	}

	public ConnectionPoolInfo getPoolInfo() {
		return info;
	}

	/**
	 * A pool whose maxConns is 1 shares its single connection.
	 */
	public boolean isReuseOnly() {
		return info.getMaxConns() <= 1;
	}

	public synchronized boolean canCreateConnection() {
		return freeConnections.size() > 0 || checkedOut < info.getMaxConns();
	}

	public synchronized long getRefreshTime() {
		return refreshTime;
	}

	/**
	 * Closes the free connections; those in use are closed when they come back.
	 */
	public synchronized void refresh() {
		refreshTime = System.currentTimeMillis();
		while (freeConnections.size() > 0)
			closeQuietly(((OZConnection) freeConnections.remove(0)).getConnection());
	}

	public synchronized OZConnection getConnection() throws SQLException {
		long timeout = info.getTimeout() > 0 ? info.getTimeout() * 1000L : 0L;
		long deadline = System.currentTimeMillis() + timeout;
		while (true) {
			while (freeConnections.size() > 0) {
				OZConnection conn = (OZConnection) freeConnections.remove(0);
				if (isUsable(conn)) {
					checkedOut++;
					return conn;
				}
				closeQuietly(conn.getConnection());
			}
			if (checkedOut < info.getMaxConns()) {
				OZConnection conn = newConnection();
				checkedOut++;
				return conn;
			}
			long wait = deadline - System.currentTimeMillis();
			if (timeout == 0L || wait <= 0L)
				throw new SQLException("[" + info.getAlias() + "] no free connection; all " + info.getMaxConns() + " connections are in use.");
			try {
				wait(wait);
			} catch (InterruptedException e) {
				throw new SQLException("[" + info.getAlias() + "] interrupted while waiting for a connection.");
			}
		}
	}

	private boolean isUsable(OZConnection conn) {
		try {
			if (conn.getConnection().isClosed())
				return false;
			if (info.getDoConnectionCheck() && !StringUtil.isEmpty(info.getTestQueryString())) {
				Statement stmt = conn.getConnection().createStatement();
				try {
					stmt.execute(info.getTestQueryString());
				} finally {
					stmt.close();
				}
			}
			return true;
		} catch (SQLException e) {
			cat.warn("[" + info.getAlias() + "] drop a broken connection : " + e.getMessage());
			return false;
		}
	}

	private OZConnection newConnection() throws SQLException {
		Connection connection;
		try {
			if (driver == null)
				driver = (Driver) Class.forName(info.getDriver()).getDeclaredConstructor().newInstance();
			connection = driver.connect(info.getURL(), info.getProperties());
		} catch (SQLException e) {
			lastError = e.getMessage();
			throw e;
		} catch (Exception e) {
			lastError = "fail to load driver " + info.getDriver() + " : " + e;
			throw new SQLException(lastError);
		}
		if (connection == null) {
			lastError = "The driver " + info.getDriver() + " does not accept the URL " + info.getURL();
			throw new SQLException(lastError);
		}
		try {
			if ("true".equalsIgnoreCase(info.getDoAutoCommit()))
				connection.setAutoCommit(true);
			else if ("false".equalsIgnoreCase(info.getDoAutoCommit()))
				connection.setAutoCommit(false);
			if (!StringUtil.isEmpty(info.getInitSqls())) {
				Statement stmt = connection.createStatement();
				try {
					stmt.execute(info.getInitSqls());
				} finally {
					stmt.close();
				}
			}
		} catch (SQLException e) {
			try {
				connection.close();
			} catch (SQLException ignore) {
			}
			throw e;
		}
		lastError = "";
		return new OZConnection(connection, "");
	}

	/**
	 * Takes a connection back: one opened before the last refresh is closed, the others wait for
	 * the next request.
	 */
	public synchronized void freeConnection(OZConnection conn) {
		if (conn == null)
			return;
		if (checkedOut > 0)
			checkedOut--;
		if (conn.getCreationTime() < refreshTime)
			closeQuietly(conn.getConnection());
		else
			freeConnections.add(conn);
		notifyAll();
	}

	/**
	 * Runs the pool's closing SQL and closes the connection.
	 */
	public void closeConnection(Connection connection) throws SQLException {
		if (connection == null)
			return;
		if (checkedOut > 0)
			synchronized (this) { checkedOut--; notifyAll(); }
		closeQuietly(connection);
	}

	private void closeQuietly(Connection connection) {
		if (connection == null)
			return;
		try {
			if (!StringUtil.isEmpty(info.getCloseSqls())) {
				Statement stmt = connection.createStatement();
				try {
					stmt.execute(info.getCloseSqls());
				} finally {
					stmt.close();
				}
			}
		} catch (SQLException e) {
			cat.warn("[" + info.getAlias() + "] close sql failed : " + e.getMessage());
		}
		try {
			connection.close();
		} catch (SQLException e) {
			cat.warn("[" + info.getAlias() + "] fail to close connection : " + e.getMessage());
		}
	}

	/**
	 * Closes every free connection; the pool is not used afterwards.
	 */
	public synchronized void release() {
		while (freeConnections.size() > 0)
			closeQuietly(((OZConnection) freeConnections.remove(0)).getConnection());
	}

	public synchronized ConnectionPoolStatus getStatus() {
		return new ConnectionPoolStatus(info.getAlias(), checkedOut, freeConnections.size(), lastError);
	}

	public synchronized String getStats() {
		return getStatus().getStatusString();
	}
}
