package oz.udl;

import java.util.HashMap;

import oz.framework.monitor.MonitoredService;

/**
 * The monitor trace target of one request at its start or end, read from the request itself.
 * A request is no data access of its own, so the data module fields are empty.
 */
public class OZMonitorLogTargetImpl implements OZMonitorLogTarget {

	private final MonitoredService service;
	private final String markType;
	private final long serviceTime;
	private final long freeMemory;
	private final long totalMemory;

	public OZMonitorLogTargetImpl(MonitoredService service, String markType, long serviceTime, long freeMemory, long totalMemory) {
		this.service = service;
		this.markType = markType;
		this.serviceTime = serviceTime;
		this.freeMemory = freeMemory;
		this.totalMemory = totalMemory;
	}

	public String getMarkType() {
		return markType;
	}

	public String getThreadName() {
		return service.getThreadName();
	}

	public long getServiceTime() {
		return serviceTime;
	}

	public long getStartTime() {
		return service.getStartTime();
	}

	public long getFreeMemory() {
		return freeMemory;
	}

	public long getTotalMemory() {
		return totalMemory;
	}

	public int getServiceCode() {
		return service.getServiceCode();
	}

	public int getServiceStatus() {
		return service.getServiceStatus();
	}

	public String getServiceParameterString() {
		return service.getServiceParameterString();
	}

	public String getClientIP() {
		return service.getClientIP();
	}

	public String getDBSessionIDList() {
		return service.getDBSessionIDList();
	}

	public String getDBConns() {
		return service.getDBConns();
	}

	public String getErrorMsg() {
		return service.getErrorMsg();
	}

	public String getODIName() {
		return "";
	}

	public String getDataSetName() {
		return "";
	}

	public String getDataStoreName() {
		return "";
	}

	public HashMap getOZParam() {
		return new HashMap();
	}
}
