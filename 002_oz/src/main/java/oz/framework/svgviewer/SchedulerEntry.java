/*
 * Wraps one SchedulerInfo, built from either a host and port or a URL, and scores it by load
 * divided by weight so entries can be ordered.
 */
package oz.framework.svgviewer;

public class SchedulerEntry {
	private SchedulerInfo info = null;
	
	public SchedulerEntry(String host, int port, String alias, String serverUrl, boolean ssl) {
		this.info = new SchedulerInfo(host, port, alias, serverUrl, ssl);
	}
	
	public SchedulerEntry(String url, boolean active, String alias, String serverUrl) {
		this.info = new SchedulerInfo(url, active, alias, serverUrl);
	}
	
	public SchedulerInfo getInfo() {
		return this.info;
	}
	
	/**
	 * The adder is added to the load before dividing: load 10, adder 2, weight 50 gives 12/50 =
	 * 0.24.
	 */
	public float getWeight(int adder) {
		return (float)(this.info.currentLoad + adder) / this.info.weight;
	}

	public void setAccessId(boolean isAccessId) {
		this.info.setAccessIdEnabled(isAccessId);
	}
}
