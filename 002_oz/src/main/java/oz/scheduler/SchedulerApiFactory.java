/*
 * Builds a scheduler API client from a ServerInfo: daemon servers are reached by IP and port,
 * others by URL, with the ID and password passed in both cases.
 */
package oz.scheduler;

import com.ralreto.log4oz.OZLog;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkSchedulerAPI;
import oz.framework.log.OZLogManager;
import oz.version.OZSCHEDULERVER;

public class SchedulerApiFactory {
	private static OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".CheckUser");

	public static OZFrameworkSchedulerAPI createApi(ServerInfo si) throws OZCPException {
		OZFrameworkSchedulerAPI api = null;
		if (si.getIsDaemon()) {
			// When the server info carried the access-id flag on read, the constructor variant
			// with an extra empty string argument is chosen; otherwise the shorter one.
			if(si.getIsAccessid()) {
				api = new OZFrameworkSchedulerAPI(si.getIP(), si.getPortNo(), si.getID(), si.getPWD(), false, "");
			} else {
				api = new OZFrameworkSchedulerAPI(si.getIP(), si.getPortNo(), si.getID(), si.getPWD(), false);
			}
		} else {
			if(si.getIsAccessid()) {
				api = new OZFrameworkSchedulerAPI(si.getURL(), si.getID(), si.getPWD(), false, "");
			} else {
				api = new OZFrameworkSchedulerAPI(si.getURL(), si.getID(), si.getPWD(), false);
			}
		}

		return api;
	}	
}
