/*
 * Holds the address and state of one scheduler: either host, port and ssl, or a single URL with
 * urlMode set. The alive flag is changed through setAlive by the round robin and the health
 * checker. The active flag is fixed at construction or changed through setActive. currentLoad and
 * weight are public fields, read directly when entries are scored. Every constructor stamps
 * lastChecked with the current time.
 */
package oz.framework.svgviewer;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class SchedulerInfo {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SchedulerInfo");
	
    private String host;
    private int port;
    private String url;
    private String serverUrl;
    private boolean ssl;
    private boolean accessIdEnabled = false;
    
    private String alias;
    private boolean active = true;
    /**
     * Public so that SchedulerEntry.getWeight can read it directly; it is the numerator of the
     * score.
     */
    public int currentLoad;
    private boolean alive = true;
    /**
     * The score's divisor, 50 by default; a zero weight makes the float score infinite or NaN
     * instead of throwing.
     */
    public int weight = 50;
    /**
     * Milliseconds since the epoch; ServerHealthChecker does nothing until its check period has
     * passed since this value.
     */
    public long lastChecked = 0;
    
    private boolean urlMode = false;
    
	public SchedulerInfo(String host, int port, String alias, String serverUrl, boolean ssl) {
		this.host = host;
		this.port = port;
		this.alias = alias;
		this.serverUrl = serverUrl;
		this.ssl = ssl;
		
		this.lastChecked = java.lang.System.currentTimeMillis();
	}
	
	/**
	 * Host-mode variant that takes the active flag instead of a server URL, so serverUrl stays
	 * null.
	 */
	public SchedulerInfo(String host, int port, boolean newMode, String alias, boolean ssl) {
		this.host = host;
		this.port = port;
		this.alias = alias;
		this.active = newMode;
		this.ssl = ssl;
		
		this.lastChecked = java.lang.System.currentTimeMillis();
	}

	/**
	 * URL-mode constructors leave host null and port 0; health checks then probe the URL instead
	 * of a socket address.
	 */
	public SchedulerInfo(String url, String alias, String serverUrl) {
		this.urlMode = true;
		
		this.url = url;
		this.alias = alias;
		this.serverUrl = serverUrl;
		
		this.lastChecked = java.lang.System.currentTimeMillis();
	}
	
	public SchedulerInfo(String url, boolean active, String alias, String serverUrl) {
		this.urlMode = true;
		
		this.url = url;
		this.alias = alias;
		this.active = active;
		this.serverUrl = serverUrl;
		
		this.lastChecked = java.lang.System.currentTimeMillis();
	}
	
	public String getHost() {
		return host;
	}
	
	public int getPort() {
		return port;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean newMode) {
		this.active = newMode;
	}
	
	public String getServerUrl() {
		return serverUrl;
	}
	
	public boolean isSsl() {
		return ssl;
	}
	
	public String getUrl() {
		return url;
	}
	
	public boolean isUrlMode() {
		return urlMode;
	}

	public boolean isAccessIdEnabled() {
		return accessIdEnabled;
	}

	public void setAccessIdEnabled(boolean accessIdEnabled) {
		this.accessIdEnabled = accessIdEnabled;
	}
}
