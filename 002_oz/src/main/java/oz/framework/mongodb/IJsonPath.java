package oz.framework.mongodb;

import oz.dm.meta.OZField;
import oz.dm.meta.OZMongoDBDataSet;

/**
 * ResultSet retrieving interface for MongoDB
 * <br>This interface is used for JSON path ResultSet retrieving method.
 * 
 */
public interface IJsonPath {
    
    /**
     * ResultSet returning method
     * 
     * @param dataset		OZMongoDBDataSet object
     * @param jsonPath		MongoDB JSON path
     * @param table			MongoDB collection
     * @param fields		Output fields
     * @return ResultSet	MongoDBResultSet object
     */
    public MongoDBResultSet getResultSet(
    		OZMongoDBDataSet dataset,
            String jsonPath,
            String table,
            OZField[] fields);
}
