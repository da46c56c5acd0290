package oz.framework.db;

import com.ralreto.log4oz.OZLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * A JDBC connection as the server hands it out: with its database session id, the time it was
 * opened (a pool closes the connections opened before its last refresh) and whether the driver
 * reads character data as bytes.
 */
public class OZConnection {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server.OZConnection");

	private final Connection connection;
	private final String sessionID;
	private final long creationTime;
	private boolean isBytes = false;

	public OZConnection(Connection connection, String sessionID) {
		this.connection = connection;
		this.sessionID = sessionID == null ? "" : sessionID;
		this.creationTime = System.currentTimeMillis();
	}

	public Connection getConnection() {
		return connection;
	}

	public Statement createStatement() throws SQLException {
		return connection.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	/**
	 * Rolls back the open transaction; called on failure paths, so a failure of the rollback
	 * itself is logged, not thrown.
	 */
	public void rollback() {
		try {
			if (!connection.getAutoCommit())
				connection.rollback();
		} catch (SQLException e) {
			cat.warn("Fail to rollback : " + e.getMessage(), e);
		}
	}

	public long getCreationTime() {
		return creationTime;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setIsBytes(boolean isBytes) {
		this.isBytes = isBytes;
	}

	public boolean isBytes() {
		return isBytes;
	}
}
