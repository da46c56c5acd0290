package oz.framework.policy.client;

/**
 * One client of clientlist.xml: how many MAC addresses, IP addresses and disk serials it is
 * registered with, and whether a request must show all of them (per kind, and all kinds) or
 * any. Identity counts: ClientInfoManager tells clients apart by the object its tables map to.
 */
public class ClientInfo {

	private final int macCount;
	private final int ipCount;
	private final int hddCount;
	/** The client's position in clientlist.xml. */
	private final int index;

	private boolean checkAll = false;
	private boolean macCheckAll = false;
	private boolean ipCheckAll = false;
	private boolean hddCheckAll = false;

	public ClientInfo(int macCount, int ipCount, int hddCount, int index) {
		this.macCount = macCount;
		this.ipCount = ipCount;
		this.hddCount = hddCount;
		this.index = index;
	}

	public int getMacCount() { return macCount; }
	public int getIpCount() { return ipCount; }
	public int getHddCount() { return hddCount; }
	public int getIndex() { return index; }

	public boolean isCheckAll() { return checkAll; }
	public void setCheckAll(boolean b) { checkAll = b; }

	public boolean isMacCheckAll() { return macCheckAll; }
	public void setMacCheckAll(boolean b) { macCheckAll = b; }

	public boolean isIpCheckAll() { return ipCheckAll; }
	public void setIpCheckAll(boolean b) { ipCheckAll = b; }

	public boolean isHddCheckAll() { return hddCheckAll; }
	public void setHddCheckAll(boolean b) { hddCheckAll = b; }
}
