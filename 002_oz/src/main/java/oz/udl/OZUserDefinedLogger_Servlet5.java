package oz.udl;

import com.ralreto.log4oz.OZLog;

import oz.framework.db.OZConnection;

/**
 * The Servlet 5 form of OZUserDefinedLogger: the same life cycle, given Servlet 5 targets.
 */
public interface OZUserDefinedLogger_Servlet5 {

	public String getOZDBAlias();

	public void init(OZConnection con, OZLog cat) throws Exception;

	public void traceLog(OZUserDefinedLogTarget_Servlet5 target, OZConnection con, OZLog cat) throws Exception;
}
