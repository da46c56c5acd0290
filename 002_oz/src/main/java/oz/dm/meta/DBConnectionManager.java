package oz.dm.meta;

import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.OZConnection;

/**
 * Where a data module gets its database connections: by connection key ("VENDOR^user^items..."
 * with the password), or by the alias of a configured pool, and where it gives them back.
 * Implemented by the server's pools (PoolManager, StoredPool) and by the stand-alone ConnMgr.
 */
public interface DBConnectionManager {

	public OZConnection getConnection(String key, String password) throws Exception;

	public OZConnection getConnectionByAlias(String alias) throws Exception;

	public OZConnection getConnectionByAlias(String alias, String userIDOrFile) throws Exception;

	public OZConnection getConnectionByAlias(String alias, String userIDOrFile, boolean newConnection) throws Exception;

	public OZConnection getConnectionByAlias(String alias, boolean newConnection) throws Exception;

	/**
	 * The configuration of the pool or connection last handed out.
	 */
	public ConnectionPoolInfo getConnectionPoolInfo();

	public void freeConnection(String key, OZConnection conn);

	public void freeConnectionByAlias(String alias, OZConnection conn);
}
