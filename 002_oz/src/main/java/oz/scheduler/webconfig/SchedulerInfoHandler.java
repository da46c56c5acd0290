/*
 * Gathers a read-only summary of the scheduler host for the web console: scheduler version,
 * optional applet viewer build, OS, hostname, Java runtime, CPU count, IP addresses and license
 * expiry date. getSchedulerInfo fills one JSONObject and ends with status 200, or on an exception
 * logs it and reports status 500 with the message and a fixed code.
 */
package oz.scheduler.webconfig;

import com.ralreto.log4oz.OZLog;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import oz.framework.log.OZLogManager;
import oz.scheduler.main.PropertiesManager;
import oz.system2.LicenseChecker;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSCHEDULERVER;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.RequestUtil;

public class SchedulerInfoHandler extends BaseConfigHandler{
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Schedulerinfo");
	
	public JSONObject getSchedulerInfo() {
		JSONObject result = new JSONObject();
		
		try{
			StringBuffer ipList = new StringBuffer();
			
			try{
				// Addresses are joined as [1th]A,[2th]B; if the lookup throws a RuntimeException
				// the list holds a fixed notice instead.
				String[] ips = RequestUtil.getIpAddresses();
				for(int i = 0; i < ips.length; i++){
					ipList.append("[" + (i+1) + "th]" + ips[i]);
					
					if((i+1) < ips.length){
						ipList.append(",");
					}
				}
			}catch(RuntimeException e){
				ipList.append("Can not detect IP Address of this machine");
			}
			
			OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			
			String viewerType = PropertiesManager.getViewerType();
			String viewerVersion = "";
			
			if(viewerType.equalsIgnoreCase("applet")){
				// The applet viewer may be absent, so its build version is looked up reflectively
				try{
					Class bvcl = Class.forName("oz.viewer.app.BuildVersion");
					
					// The version reads as BUILD_OZ_NUMBER, a comma, then BUILD_VERSION; any
					// failure leaves it empty, which hides the entry below.
					viewerVersion = bvcl.getField("BUILD_OZ_NUMBER").get(null)+","+bvcl.getDeclaredField("BUILD_VERSION").get(null);
				}catch(Throwable e){}
			}
			
			result.put("OZ Scheduler", OZSCHEDULERVER.getVersion());
			
			if(viewerType.equalsIgnoreCase("applet") && !StringUtil.isEmpty(viewerVersion)){
				result.put("Applet Viewer Version", viewerVersion);
			}
			
			result.put("OS Name(ver)", System.getProperty("os.name") + " (" + System.getProperty("os.version") + ")");
			result.put("Hostname", RequestUtil.getHostname());
			result.put("Java Vendor(ver)", System.getProperty("java.vendor") + " (" + System.getProperty("java.version") + ")");
			result.put("CPU Count", os.getAvailableProcessors());
			// The joining commas become newlines here, so each address sits on its own line.
			result.put("system.IPs", ipList.toString().replaceAll(",", "\n"));
			result.put("License Expiration Date", LicenseChecker.getExpireDate());
			
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
			try{
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", 1040201);
			} catch (JSONException je) {}
		}
		
		return result;
	}
	
}
