package oz.uds;

/**
 * A user data store that gives several result sets (masters, each with its detail sets).
 */
public interface OZMultiSetDataStore {

    /** Builds the result sets from the store's description. */
    public void init(String data) throws OZUserDataStoreException;

    /** The master result sets, or null when there are none. */
    public OZMSIResultSet[] getResultSetList();

    public OZMSIResultSet getResultSet(int index);

    /** The master or detail result set of that name. */
    public OZMSIResultSet getResultSet(String name);

    public void addResultSet(OZMSIResultSet resultSet);

    public OZMSIResultSet removeResultSet(int index);
}
