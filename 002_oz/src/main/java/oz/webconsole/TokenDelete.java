package oz.webconsole;

import com.ralreto.log4oz.OZLog;

import java.sql.PreparedStatement;
import java.sql.Timestamp;

import oz.framework.db.OZConnection;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Removes expired web console tokens from the repository database (oz_access_token and
 * oz_refresh_token). OZServlet runs it every 12 hours when the repository is an RDB.
 */
public class TokenDelete implements Runnable {

    private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TokenDelete");

    private static final String[] TOKEN_TABLES = { "oz_access_token", "oz_refresh_token" };

    @Override
    public void run() {
        OZConnection conn = null;
        PreparedStatement ps = null;
        OZRDBUtil db = null;

        try {
            OZRDBRepositoryAdapter adapter = (OZRDBRepositoryAdapter) OZRepositoryAdapterFactory.getInstance().getOZRepository();
            db = adapter.db;
            conn = db.getConn();
            Timestamp now = new Timestamp(System.currentTimeMillis());

            for (String table : TOKEN_TABLES) {
                String sql = "DELETE FROM " + db.getTableName(table) + " WHERE expires < ?";
                logger.debug(sql);
                ps = conn.prepareStatement(sql);
                ps.setTimestamp(1, now);
                int count = ps.executeUpdate();
                ps.close();
                ps = null;
                logger.debug(count + " expired token(s) deleted from " + table);
            }
        } catch (Throwable e) {
            // A failure must not end the periodic run: log it and try again next time.
            logger.error(e.getMessage(), e);
        } finally {
            if (ps != null)
                try { ps.close(); } catch (Exception e) {}
            if (db != null)
                db.freeConn(conn);
        }
    }
}
