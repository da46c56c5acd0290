/*
 * Thread that runs a report through OZReportAPI's runToServerWithManager, found by reflection, and
 * appends the returned text to the caller's StringBuffer. With useServer, the method is looked up
 * on first use and kept in cachedRunMethod. Otherwise the thread relies on fallbackRunMethod,
 * which loadReportApi must set beforehand. getDone tells whether the call returned without
 * throwing.
 */
package oz.framework.html5manager.outerproc;

import com.ralreto.log4oz.OZLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import oz.OZLogThreadLocal;
import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;

public class ReportRunner extends Thread {
	
	/**
	 * Both method handles are static, so one lookup serves every runner.
	 */
	private static Method cachedRunMethod = null;
	private static Method fallbackRunMethod = null;
	private static boolean lookupFailed = false;
	String reportArgs;
	boolean useServer;
	OZLog log;
	boolean done = false;
	StringBuffer output = null;
	OZHttpServer server = null;
	private OZHttpServletRequest request = null;
	private OZHttpServletResponse response = null;
	
	public ReportRunner (OZHttpServer server, OZHttpServletRequest request,
			OZHttpServletResponse response, OZLog cat, StringBuffer output, String reportArgs, boolean useServer) {
		this.useServer = useServer;
		this.reportArgs = reportArgs;
		this.log = cat;
		this.output = output;
		
		this.server = server;
		this.request = request;
		this.response = response;
	}

	/**
	 * Returns whether fallbackRunMethod is set, and false when the lookup throws. A runner with
	 * useServer false that starts before this succeeds fails at invoke, logs the error and leaves
	 * done false.
	 */
	public static boolean loadReportApi() {
		if (!lookupFailed) {
			try {
				Class[] argTypes = {String.class, String.class, Object.class, String.class, Object.class, Object.class, Object.class, Object.class};
				fallbackRunMethod = Class.forName("oz.api.OZReportAPI").getMethod("runToServerWithManager", argTypes);
			} catch (Exception e) {
				return false;
			}
		}
		return (fallbackRunMethod!=null);
	}
	
	public boolean getDone() {
		return this.done;
	}
	
	public void run() {
	
		String outStream = "";
		
		if (ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()) { // route this thread's log when required
			log.setRouteKey(StringUtil.toSafeString(OZLogThreadLocal.get()));
		}
		
		try {
			Object reportApi = Class.forName("oz.api.OZReportAPI").newInstance();
			// The run id is the current millis plus the thread name with ':' replaced by '_', for
			// example "1000_Thread-3"; only its hashCode is passed, as a decimal string.
			String rpt=Thread.currentThread().getName(); rpt=rpt.replace(':','_');
			rpt=System.currentTimeMillis() + "_" + rpt;
			Object tmpObj = null;
			if (this.useServer) {
				if (cachedRunMethod == null) {
					Class[] argTypes = {String.class, String.class, Object.class, String.class, Object.class, Object.class, Object.class, Object.class};
					cachedRunMethod = reportApi.getClass().getMethod("runToServerWithManager", argTypes); // lookup the method once
				}
				outStream = (String)cachedRunMethod.invoke(reportApi, reportArgs, "^OZSEP^", log, rpt.hashCode()+"", tmpObj, server, request, response);
			} else {
				outStream = (String)fallbackRunMethod.invoke(reportApi, reportArgs, "^OZSEP^", log, rpt.hashCode()+"", tmpObj, server, request, response);
			}
			this.done = true;
		} catch (Throwable e) {
			Throwable t = e;
			// Method.invoke wraps an exception thrown inside the report in
			// InvocationTargetException; unwrapping it logs the report's own cause.
			if (t instanceof InvocationTargetException) { // unwraps nested exception
				InvocationTargetException et = (InvocationTargetException)t;
				if (et.getTargetException()!=null) t = et.getTargetException();
			}
			log.error("Applet Viewer ClassLoader Exception =" + t.getLocalizedMessage(), t);
			this.done = false;
		}

		boolean last2k = this.done;
		// Lines are appended with their newlines removed and blank lines skipped, so "a\n\nb" adds
		// "ab". After a failure outStream is still "" and nothing is added.
		StringTokenizer st = new StringTokenizer(outStream, "\n");
		while (st.hasMoreTokens()) {
			String tmp = st.nextToken();
			output.append(tmp);
		}
		
		// last2k holds whether the report call above completed without an exception.
		this.done = last2k;
	}
	
}
