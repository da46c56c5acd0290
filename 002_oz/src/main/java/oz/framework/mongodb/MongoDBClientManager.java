package oz.framework.mongodb;

import com.ralreto.log4oz.OZLog;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * MongoDB client manager class
 * 
 * 
 */
public abstract class MongoDBClientManager {

	protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER
			.getLogVer()
			+ ".MongoDBManager");

	/**
	 * Singleton object
	 */
	private static MongoDBClientManager instance = null;

	/**
	 * Property names
	 */
	public static final Dictionary PropertyNames = new Hashtable();

	/**
	 * getting singleton object
	 * 
	 * @return MongoDBClientManager
	 * @throws ManagerException
	 */
	public static synchronized MongoDBClientManager getInstance()
			throws ManagerException {
		// Getting and creating the instance run under the class lock, so only one implementation
		// object is created.
		if (instance == null) {
			try {
				// The implementation is loaded by name at run time; if it cannot be loaded, null
				// is returned instead of an exception and the next call tries again.
				instance = (MongoDBClientManager) Class.forName(
						"oz.mongodb.OZMongoClientManager").newInstance();
			} catch (Exception e) {
				// The loading failure is logged only at debug level, so callers must check for
				// null.
				cat.debug("oz.mongodb.OZMongoClientManager class loading error : "
						+ e.getMessage());
				return null;
			}
		}
		return instance;
	}
	
	/**
	 * load properties.
	 * 
	 * @param prop
	 * @param conf
	 * @throws Exception
	 */
	public abstract void loadProperties(SortProperties prop, String conf) throws Exception;

	/**
     * Get MongoDB data source with server launching
     * 
     * @param dataSourceName
     *            data source name
     *            
     * @return Data source Attribute List
     * @throws OZMongoDBException
     */
	public abstract OZAttributeList getDataSource(String dataSourceName, String password) throws OZMongoDBException;
	
	/**
	 * add MongoDB data source
	 * 
	 * @param dataSourceName
	 *            data source name
	 * @param params
	 *            parameter
	 *            
	 * @throws OZMongoDBException
	 */
	public abstract void add(String dataSourceName, OZAttributeList params) throws OZMongoDBException;

	/**
	 * modify MongoDB data source
	 * 
	 * @param dataSourceName
	 *            data source name
	 * @param params
	 *            parameter
	 *            
	 * @throws OZMongoDBException
	 */
	public abstract void modify(String dataSourceName, String oldName, OZAttributeList params) throws OZMongoDBException;
	
	/**
	 * remove MongoDB data source
	 * 
	 * @param dataSourceName
	 *            data source name
	 *            
	 * @throws OZMongoDBException
	 */
	public abstract void remove(String dataSourceName) throws OZMongoDBException;
	
	/**
	 * Get MongoDB data source alias list
	 * @return MongoDB client list
	 */
	public abstract String[] getAliasNames();
	
	/**
	 * Get MongoDB data source with server launching
	 * 
	 * @return Data source Attribute List
	 */
	public abstract OZAttributeList getDataSource(String attribute);
	
	/**
	 * Get MongoDB data source with server launching
	 * 
	 * @return Data source Attribute List array
	 */
	public abstract HashMap getDataSourceList();
	
	/**
	 * mongoDB client connection getting test
	 */
	public abstract MongoStatus getStatus(String alias);
	
	public abstract void release(String alias);
	
}
