package oz.framework.policy;

import com.ralreto.log4oz.OZLog;

import oz.framework.db.OZConnection;

/**
 * A site's check of the data fields a user may read (the data field security class of
 * spmgr.properties), set up with a connection of the pool it names.
 */
public interface IOZUserSecurityDataField {

	/** The alias of the pool whose connection init gets. */
	public String getOZDBAlias();

	public void init(OZLog cat, OZConnection con, String initParam) throws Exception;
}
