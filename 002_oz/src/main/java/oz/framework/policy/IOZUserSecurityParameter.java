package oz.framework.policy;

import com.ralreto.log4oz.OZLog;

import oz.framework.db.OZConnection;

/**
 * A site's check of the parameters of data module requests (odiparam_usersecurity.Class of
 * spmgr.properties) that works on a database of the server's pools. Besides these members the
 * class has "Parameter[] convertParam(OZLog, HttpServletRequest, OZConnection, Parameter[])",
 * which SecurityPolicy calls by name so that either servlet API may be used.
 */
public interface IOZUserSecurityParameter {

	/** The alias of the pool whose connection init and convertParam get. */
	public String getOZDBAlias();

	public void init(OZLog cat, OZConnection con, String initParam) throws Exception;

	public void release() throws Exception;
}
