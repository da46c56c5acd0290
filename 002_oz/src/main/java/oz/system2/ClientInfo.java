package oz.system2;

import java.util.HashMap;

/**
 * The client limits of the licence's MAX-CLIENT item: the maximum number of clients in total, of
 * mobile and PC clients and of each viewer platform (-1 = unlimited), the platforms the limit
 * allows, and the number of clients of each registered platform counted so far.
 */
public class ClientInfo {

	private boolean maxClientLimited = false;

	private int totalMaxClient = -1;
	private int mobileMaxClient = -1;
	private int pcMaxClient = -1;
	private int iosMaxClient = -1;
	private int androidMaxClient = -1;
	private int winRTMaxClient = -1;
	private int activeXMaxClient = -1;

	private int iosCount = 0;
	private int androidCount = 0;
	private int winRtCount = 0;

	/** Platform flag (Integer) to platform name. */
	private HashMap allowedClients = new HashMap();

	public synchronized void setMaxClientLimited(boolean b) {
		maxClientLimited = b;
	}

	public synchronized boolean isMaxClientLimited() {
		return maxClientLimited;
	}

	public synchronized void setTotalMaxClient(int n) { totalMaxClient = n; }
	public synchronized int getTotalMaxClient() { return totalMaxClient; }
	public synchronized void setMobileMaxClient(int n) { mobileMaxClient = n; }
	public synchronized int getMobileMaxClient() { return mobileMaxClient; }
	public synchronized void setPcMaxClient(int n) { pcMaxClient = n; }
	public synchronized int getPcMaxClient() { return pcMaxClient; }
	public synchronized void setIosMaxClient(int n) { iosMaxClient = n; }
	public synchronized int getIosMaxClient() { return iosMaxClient; }
	public synchronized void setAndroidMaxClient(int n) { androidMaxClient = n; }
	public synchronized int getAndroidMaxClient() { return androidMaxClient; }
	public synchronized void setWinRTMaxClient(int n) { winRTMaxClient = n; }
	public synchronized int getWinRTMaxClient() { return winRTMaxClient; }
	public synchronized void setActiveXMaxClient(int n) { activeXMaxClient = n; }
	public synchronized int getActiveXMaxClient() { return activeXMaxClient; }

	public synchronized void addAllowedClient(int platformFlag, String name) {
		allowedClients.put(new Integer(platformFlag), name);
	}

	public synchronized boolean isAllowedClient(int platformFlag) {
		return !maxClientLimited || allowedClients.containsKey(new Integer(platformFlag));
	}

	/**
	 * The registered counts are reported with the licence only while MAX-CLIENT limits clients.
	 */
	public synchronized boolean isRegisteredCountEnabled() {
		return maxClientLimited;
	}

	public synchronized int getIosCount() { return iosCount; }
	public synchronized int getAndroidCount() { return androidCount; }
	public synchronized int getWinRtCount() { return winRtCount; }

	/**
	 * Starts the registered counts again from zero; the argument names who asks (1: the server).
	 */
	public synchronized void initMaxClient(int requester) {
		iosCount = 0;
		androidCount = 0;
		winRtCount = 0;
	}
}
