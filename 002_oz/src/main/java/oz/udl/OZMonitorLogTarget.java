package oz.udl;

/**
 * What the monitor logger (OZ_UDL_MONITOR.Class) is told at the start and end of each request:
 * the same columns as the monitor log line.
 */
public interface OZMonitorLogTarget extends OZUserDefinedLogTarget {

	/** "start" or "end". */
	public String getMarkType();

	public String getThreadName();

	/** When the mark was taken (ms). */
	public long getServiceTime();

	/** When the request started (ms). */
	public long getStartTime();

	public long getFreeMemory();

	public long getTotalMemory();

	public int getServiceCode();

	public int getServiceStatus();

	public String getServiceParameterString();

	public String getClientIP();

	public String getDBSessionIDList();

	public String getDBConns();

	public String getErrorMsg();
}
