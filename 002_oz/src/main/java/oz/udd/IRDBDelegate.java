package oz.udd;

import java.sql.Connection;

/**
 * The user-defined delegate of a database store: before it is made the store hands it the
 * store's JDBC connection.
 */
public interface IRDBDelegate {

    public void setConnection(Connection conn);
}
