package oz.framework.mongodb;

/**
 * MongoDB connection interface
 *
 */
public interface IMongoConnection {
	
	/**
	 * Set MongoDB connection information 
	 * @throws OZMongoDBException 
	 */
	public void setConnection(
			MongoDBClientManager manager,
			boolean isTest,
			String host,
			String port,
			String username,
			String password) throws OZMongoDBException;
}
