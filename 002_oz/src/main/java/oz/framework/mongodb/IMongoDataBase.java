package oz.framework.mongodb;

import oz.dm.meta.OZMongoDBDataStore;

/**
 * MongoDB interface
 *
 */
public interface IMongoDataBase {

	/**
	 * get string from MongoDB data store
	 *
	 * @param dataStore
	 * @param dataBaseName
	 */
	public String getString(OZMongoDBDataStore dataStore, String dataBaseName) throws Throwable;
	
}
