package oz.framework.policy;

import com.ralreto.log4oz.OZLog;

/**
 * A site's check of the parameters of data module requests without a database connection.
 * Besides these members the class has "Parameter[] convertParam(OZLog, HttpServletRequest,
 * Parameter[])", which SecurityPolicy calls by name.
 */
public interface IOZUserSecurityParameter31 {

	public void init(OZLog cat, String initParam) throws Exception;

	public void release() throws Exception;
}
