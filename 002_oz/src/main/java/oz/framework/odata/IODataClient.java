/*
 * Contract for an OData client that returns service metadata as a string and loads a data set's
 * content as a ResultSet.
 */
package oz.framework.odata;

import com.ralreto.log4oz.OZLog;

import java.sql.ResultSet;

import oz.dm.meta.OZODataDataSet;

public interface IODataClient {

    public String getMeataData() throws Exception;
    public ResultSet getContent(OZODataDataSet dataSet, OZLog cat, String id, long requestTime) throws Throwable;    
}
