/*
 * Abstract manager for SAP client pools: it loads properties, adds, modifies and removes pools by
 * connection name, and exposes alias and property tables, getSID and release. getInstance is a
 * synchronized lazy singleton that loads its implementation by class name through reflection. The
 * concrete class is therefore bound only at run time.
 */
package oz.framework.sap;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

abstract public class SAPClientManager
{
  protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SAPClientManager");
	/**
	 * Cached singleton, set only by getInstance and never cleared in this class.
	 */
	private static SAPClientManager instance = null;
	
	abstract public void loadProperties(SortProperties prop, String cppath) throws Exception;
	abstract public void addClientPool(String connectionName, String alias, OZAttributeList pools) throws IOException;
	abstract public void modifyClientPool(String connectionName, String tagName, String alias, OZAttributeList pools) throws IOException;
	abstract public void removeClientPool(String connectionName) throws IOException;
	abstract public String getSID(String connName, String poh, String poh_inv, String exdoc, String exonsc, String cgr, String carang, String poquo);
	abstract public Hashtable getAliasList();
	abstract public void release();
	abstract public Hashtable getPropertyList();
			 
	public static synchronized SAPClientManager getInstance() throws ManagerException
	{
		if(instance == null)
		{
			try {
				instance = (SAPClientManager)Class.forName("oz.sap.jco.OZSAPClientManager").newInstance();
			} catch(Exception e) {
			    // On a load or construction failure this returns null and leaves instance null, so
			    // callers must handle null and the next call tries again.
			    cat.debug("oz.sap.jco.OZSAPClientManager class loading error : " + e.getMessage());
			    return null;
			}
		}
		return instance;
	}
}
