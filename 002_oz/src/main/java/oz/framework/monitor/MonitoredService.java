package oz.framework.monitor;

import oz.framework.log.RecentLogData;

/**
 * One unit of work the monitor log follows from logStart to logEnd: the request messages of the
 * server report through it their service code, status, parameters and client.
 */
public interface MonitoredService {

	public void setStartTime(long startTime);

	public long getStartTime();

	public String getThreadName();

	public int getServiceCode();

	public int getServiceStatus();

	public String getServiceParameterString();

	public String getClientIP();

	public String getDBSessionIDList();

	public String getDBConns();

	public String getErrorMsg();

	public void setRecentLogData(RecentLogData logData);

	public RecentLogData getRecentLogData();
}
