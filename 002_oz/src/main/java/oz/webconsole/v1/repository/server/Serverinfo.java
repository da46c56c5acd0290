/*
 * Answers GET requests with a JSON report on the running server. The report has a version banner,
 * host and JVM facts, and three security-policy flags, each group a nested object under a fixed
 * key. call hands the request to getServiceInfo, which gathers everything inside one try block,
 * and sendAsJson writes out the returned string. An exception while gathering replaces the report
 * with a status 500 object holding the exception message and code 1050001. call writes nothing for
 * other HTTP methods.
 */
package oz.webconsole.v1.repository.server;

import com.ralreto.log4oz.OZLog;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import oz.framework.log.OZLogManager;
import oz.server.LicenseHandler;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.system2.LicenseChecker;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.RequestUtil;

public class Serverinfo extends BaseRestfulService {
	private static final OZLog serverInfoLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ServiceInfo");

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
			ResourceManager rm = ResourceManager.getInstance();

			// Local addresses are joined in order as "[1th]a,[2th]b", with a comma only between
			// entries. If getLocalIps throws a RuntimeException, the buffer holds a fixed message
			// instead, and the report still builds.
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

			// The value is inverted on purpose. "YES" means isDefaultAdminPassword returned false,
			// which matches the label "Admin account password is not default" used below.
			String adminPasswordCheck = !rm.getSecurityPolicyManagerEx().isDefaultAdminPassword() ? "YES" : "NO";
			boolean usl = rm.getSecurityPolicyManagerEx().isUslEnabled();
			String guestSessionCheck = rm.getSecurityPolicyManagerEx().isGuestSessionCheck() ? "YES" : "NO";
			// The cast to the com.sun.management subtype throws ClassCastException on a JVM whose
			// bean does not implement it. The outer catch reports that as a 500.
			OperatingSystemMXBean os_mxbean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();

			JSONObject banner = new JSONObject();
			banner.put("OZ Server FrameWork Servlet", OZSERVERFRAMEWORKVER.getVersion());
			// The build number and version are read only when the server is bound. They are read
			// by reflection, so nothing here refers to that class at compile time. If the class or
			// either field cannot be read, the Throwable is swallowed and the banner just lacks
			// the "OZ Server Binding" entry.
			if(LicenseHandler.isServerBind)
			{
				try{
					Class buildversionClazz = Class.forName("oz.viewer.app.BuildVersion");
					Object builOZNumber = buildversionClazz.getField("BUILD_OZ_NUMBER").get(null);
					Object buildVersion = buildversionClazz.getDeclaredField("BUILD_VERSION").get (null);
					banner.put("OZ Server Binding", builOZNumber + "," + buildVersion);
				}catch(Throwable ex){
					//ignore exception
				}
			}

			JSONObject system = new JSONObject();
			system.put("Hostname",  RequestUtil.getHostname());
			system.put("OS Name(ver)", System.getProperty("os.name") + " (" + System.getProperty("os.version") + ")");
			system.put("Java Vendor(ver)", System.getProperty("java.vendor") + " (" + System.getProperty("java.version") + ")");
			system.put("CPU Count", os_mxbean.getAvailableProcessors());
			// context is an inherited field. When it is null, both container entries read
			// "unknown" instead of failing.
			system.put("Servlet Container", context == null ? "unknown" : context.getServerInfo());
			system.put("Running Path", context == null ? "unknown" : context.getRealPath("/"));
			// Commas from the join become newlines, so "[1th]a,[2th]b" is shown as two lines. The
			// fixed failure message contains no comma and passes through unchanged.
			system.put("system.IPs", sb_ips.toString().replaceAll(",", "\n"));
			system.put("License Expiration Date", LicenseChecker.getExpireDate());
			system.put("REQUEST-URI", RequestUtil.getRequestUri(request));

			JSONObject security = new JSONObject();
			security.put("Admin account password is not default ", adminPasswordCheck);
			security.put("Guest account http session checked ", guestSessionCheck);
			security.put("USL used", usl ? "YES" : "NO");

			// The three sections are attached only after every lookup above has succeeded. An
			// exception in those lookups therefore leaves no section data in the reply.
			result.put("Server Version Information", banner);
			result.put("System Information", system);
			result.put("Security Information", security);
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		}
		catch(Exception ex)
		{

			serverInfoLogger.error(ex);
			// The nested try is needed because JSONObject.put declares JSONException. If put
			// throws here, the error is dropped and the reply may lack some of these fields.
			try {
				result.put("status", 500);
				result.put("message", ex.getMessage());
				result.put("errorCode", 1050001);
			} catch (JSONException ignored) {
			}
		}
		return result.toString();

	}
}
