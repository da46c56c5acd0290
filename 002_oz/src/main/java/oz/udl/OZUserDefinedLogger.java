package oz.udl;

import com.ralreto.log4oz.OZLog;

import oz.framework.db.OZConnection;

/**
 * A user-defined logger named by OZ_USER_DEFINED_LOG.Class or OZ_UDL_MONITOR.Class in
 * ozudl.properties; loaded by class name (public no-argument constructor). The connection given
 * is one of the pool named by getOZDBAlias(), or null when no pool has that alias; it goes back
 * to the pool after each call.
 */
public interface OZUserDefinedLogger {

	/** The alias of the connection pool the logger writes with. */
	public String getOZDBAlias();

	public void init(OZConnection con, OZLog cat) throws Exception;

	public void traceLog(OZUserDefinedLogTarget target, OZConnection con, OZLog cat) throws Exception;
}
