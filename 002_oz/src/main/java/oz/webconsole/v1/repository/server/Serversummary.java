/*
 * Answers GET requests with a flat JSON object that summarizes the server: framework version,
 * host, OS and JVM, servlet container, deployment path, local IPs, license expiry and request URI.
 * It follows the same gather-then-serialize path as the sectioned server report, but without
 * nesting, security flags or CPU count. The IP list keeps its commas. Failures give status 500,
 * the exception message and code 1050001. Other HTTP methods get nothing written.
 */
package oz.webconsole.v1.repository.server;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.system2.LicenseChecker;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.RequestUtil;

public class Serversummary extends BaseRestfulService {
	private static final OZLog serverSummaryLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ServiceInfo");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if (request.getMethod().equals("GET"))
		{
			sendAsJson(response, getServiceInfo(request));
		}
	}

	public String getServiceInfo(OZHttpServletRequest request) {
		JSONObject result = new JSONObject();

		try {
			// Addresses are joined as "[1th]a,[2th]b". A RuntimeException from getLocalIps leaves
			// a fixed message in the buffer instead.
			StringBuffer sb_ips = new StringBuffer();
			try {
				int idx = 0;
				String[] ips = RequestUtil.getLocalIps();
				for(int i=0; i<ips.length; i++ ){
					sb_ips.append("[" + (i+1) + "th]" + ips[i]);
					if(i+1 < ips.length) sb_ips.append(",");
				}
			} catch(RuntimeException ex) {
				sb_ips.append("Can not detect IP Address of this machine");
			}

			// Fields go straight into result as they are gathered. If a later step throws, the
			// fields already added stay in the reply next to the 500 status.
			result.put("OZ Server Version", OZSERVERFRAMEWORKVER.getVersion());

			result.put("Hostname", RequestUtil.getHostname());
			result.put("Hostname", RequestUtil.getHostname());
			result.put("OS Name(ver)", System.getProperty("os.name") + " (" + System.getProperty("os.version") + ")");
			result.put("Java Vendor(ver)", System.getProperty("java.vendor") + " (" + System.getProperty("java.version") + ")");
			// context is inherited and may be null, in which case both entries read "unknown".
			result.put("Servlet Container", context == null ? "unknown" : context.getServerInfo());
			result.put("Running Path", context == null ? "unknown" : context.getRealPath("/"));
			// Here the raw comma-separated form is kept, for example "[1th]a,[2th]b", with no line
			// breaks.
			result.put("system.IPs", sb_ips.toString());
			result.put("License Expiration Date", LicenseChecker.getExpireDate());
			result.put("REQUEST-URI", RequestUtil.getRequestUri(request));

			// The status fields are added only after every value above was put, so status 200
			// appears only when gathering finished.
			result.put("status", 200);
			result.put("errorCode", 0);
			result.put("message", "");
		}
		catch(Exception ex)
		{
			serverSummaryLogger.error(ex);
			try {
				result.put("status", 500);
				result.put("errorCode", 1050001);
				result.put("message", ex.getMessage());
			} catch (JSONException ignored) {
			}
		}
		return result.toString();
	}
}
