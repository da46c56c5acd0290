/*
 * Abstract registry of OData data sources keyed by alias, with add, modify, remove, lookup and
 * release left to a subclass. getInstance loads the subclass oz.odata.OZODataManager by reflection
 * and caches it in a static field. The method is synchronized, so concurrent first calls create
 * only one instance.
 */
package oz.framework.odata;

import com.ralreto.log4oz.OZLog;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

public abstract class ODataManager {

    protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".ODataManager");

    private static ODataManager instance = null;

    /**
     * If loading or instantiating the class fails, the error is only logged at debug level and
     * null is returned with nothing cached. Each later call therefore tries again, and callers
     * must check for null.
     */
    public synchronized static ODataManager getInstance() throws ManagerException {
        if (instance != null) {
            return instance;
        }
        try {
            instance = (ODataManager)Class.forName("oz.odata.OZODataManager").newInstance();
        } catch (Exception ex) {
            cat.debug("oz.odata.OZODataManager class loading error : " + ex.getMessage());
            return null;
        }
        return instance;        
    }
 
    public abstract void loadProperties(SortProperties props, String encoding) throws Exception;

    public abstract void add(String alias, OZAttributeList attributes) throws oz.framework.odata.OZODataException;
    
    public abstract void modify(String orgAlias, String alias, OZAttributeList attributes) throws oz.framework.odata.OZODataException;
    
    public abstract void remove(String alias) throws oz.framework.odata.OZODataException;

    public static final Dictionary PropertyNames = new Hashtable();
   
    
    

    public abstract OZAttributeList getDataSource(String alias, String userHome) throws oz.framework.odata.OZODataException;
    public abstract OZAttributeList getDataSource(String alias);
    public abstract HashMap getDataSourceList();
    public abstract String[] getAliasNames();
    public abstract void release(String alias);

}
