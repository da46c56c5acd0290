/*
 * Contract for building an OData client from a data source's settings under an ODataManager, then
 * returning the client it built.
 */
package oz.framework.odata;

public interface IODataConnection {

    public void createODataClient(ODataManager parent, boolean isEnabled, 
   		 String alias, String uri, String vendor,
         String userId, String passwd, String props) throws oz.framework.odata.OZODataException;
    
    public IODataClient getODataClient();

}
