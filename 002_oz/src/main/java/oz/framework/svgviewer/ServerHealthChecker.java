/*
 * Probes one scheduler and reports changes in its reachability to the round robin. The constructor
 * chooses, based on urlMode, between a URL for an HTTP POST probe and a socket address for a plain
 * TCP connect. run makes up to retryCount attempts and stops at the first success. Timeouts and
 * the check period are passed in seconds and kept in milliseconds.
 */
package oz.framework.svgviewer;

public class ServerHealthChecker implements Runnable {
	
	private SchedulerInfo schedulerInfo = null;
	
	private int retryCount = 3;
	private int connectTimeout;
	private int checkPeriod;
	
	private SchedulerRoundRobin roundRobin = null;
	
	private java.net.InetSocketAddress socketAddress = null;
	private java.net.HttpURLConnection connection = null;
	private java.net.URL url = null;
	
	private boolean useHttp = false;

	public ServerHealthChecker(SchedulerRoundRobin rr, SchedulerInfo info, int retryCount, int connectTimeoutSec, int checkPeriodSec){
		this.schedulerInfo = info;
		this.retryCount = retryCount;
		
		// Example: 3 seconds becomes 3000 ms, used for both the connect timeout and the read
		// timeout.
		this.connectTimeout = connectTimeoutSec * 1000;
		this.checkPeriod = checkPeriodSec * 1000;
		
		this.roundRobin = rr;
		
		try {
			if(info.isUrlMode()){
				this.url = new java.net.URL(info.getUrl());
				useHttp = true;
			}else{
				this.socketAddress = new java.net.InetSocketAddress(info.getHost(), info.getPort());
			}
		} catch (Throwable e) {
			// If setup fails, url or socketAddress stays null, so every probe throws and counts as
			// a failed attempt.
			e.printStackTrace();
		}
	}
	
	public void run(){
		boolean status = false;
		// Does nothing until checkPeriod ms have passed since lastChecked; with a 10 s period, a
		// call 4 s after lastChecked returns at once.
		if(System.currentTimeMillis() - schedulerInfo.lastChecked >= this.checkPeriod){
			for(int j=0; j<retryCount; j++)	{
				if(status) break;
				
				java.net.Socket socket = null;
				try {
					if(useHttp){
						this.connection = (java.net.HttpURLConnection) this.url.openConnection();
						
                        this.connection.setConnectTimeout(this.connectTimeout);
                        this.connection.setReadTimeout(this.connectTimeout);
                        this.connection.setRequestMethod("POST");
                        this.connection.connect();
                        // Any HTTP status, error codes included, counts as reachable; only
                        // connection or I/O failures count as down.
                        this.connection.getResponseCode();
					}else{
						socket = new java.net.Socket();
						socket.connect(this.socketAddress, this.connectTimeout);
						socket.close();
					}
					
					// Reached only when no exception was thrown above.
					status = true;
				} catch(Exception e) {
					// Ignore and retry
				} finally {
					// closing the sockets
					if (socket != null) {
						try {
							socket.close();
							socket = null;
						} catch (java.io.IOException e0) {
							// ignore exception
						}
					}
					
					if(this.connection != null){
						this.connection = null;
					}
				}
			}
			
			// status stays false when every attempt failed, and also when retryCount is 0 or less.
			if(schedulerInfo.isAlive() != status) {
				// Only act when the status changes
				this.roundRobin.SetSchedulerInfoAlive(schedulerInfo, status);
				// SetSchedulerInfoAlive has already set the flag and rebuilt the lists, so this
				// stores the same value.
				schedulerInfo.setAlive(status);
			}
		}
	}
}
