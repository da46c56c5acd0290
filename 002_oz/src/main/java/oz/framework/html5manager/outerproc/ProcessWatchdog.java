/*
 * Thread that watches an external process for its owning export task and logs through that task's
 * log. When the viewer timeout is positive, it polls every 200 ms until setStopped(true) is called
 * or the timeout passes. On timeout it destroys the process only if ViewerChecker.removeProcess
 * accepted it. With no timeout it instead reads the process's error stream to its end, and
 * getTimedOut later reports whether the process was destroyed.
 */
package oz.framework.html5manager.outerproc;

import java.io.InputStream;

import oz.OZLogThreadLocal;
import oz.framework.html5manager.ViewerChecker;
import oz.server.ResourceManager;
import oz.util.StringUtil;

class ProcessWatchdog extends Thread {
  
	private Process process;
	private boolean timedOut = false;
	private boolean stopped = false;
	
	final SvgExportTask owner;
	public ProcessWatchdog(SvgExportTask owner, Process p) {
		super(); 
		this.owner = owner; this.process = p;
		
		if (OZLogThreadLocal.get() != null) {
			owner.cat.setRouteKey(StringUtil.toSafeString(OZLogThreadLocal.get()));
		}
	}
	
	public void run() {
		
		if (ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()) {
			owner.cat.setRouteKey(StringUtil.toSafeString(OZLogThreadLocal.get()));
		}
		
		long start = System.currentTimeMillis();
		InputStream in = null;
		try {
			int timeout = ResourceManager.getInstance().getSVGViewerManager().getViewerTimeout();
			
			if (timeout > 0) {
				// The configured timeout is in minutes; 5 becomes 5 * 60 * 1000 = 300000 ms.
				timeout = timeout * 60 * 1000;
				boolean tf = false;
				while (!stopped) {
					if (!tf) { owner.cat.debug("Time out check start..."); tf = true; }
					if ((System.currentTimeMillis() - start) > (timeout)) {
						
						owner.cat.debug("Time out process." + process.toString());
						
						// destroy the process only once it has been removed from the checker
						if(ViewerChecker.removeProcess(process)) { 
							
							owner.cat.debug("process is remove.");
							
							process.destroy();
							process = null;
							this.timedOut = true;
							
						} else {
							owner.cat.debug("process is not remove.");
						}
						// The loop ends after the first expiry whether or not the checker removed
						// the process; timedOut is set only when it did.
						break;
					}
					Thread.sleep(200);
				}
				owner.cat.debug("Time out check finish...");
			} else {
				owner.cat.debug("Time out check is false.");
				in = process.getErrorStream(); 
				// read blocks until the process closes its error stream, so run ends only then;
				// the bytes are discarded.
				while ((in.read()) != -1) {}
				this.timedOut = false;
			}
		} catch (Exception ex) {
			owner.cat.error("Error:" + ex.getMessage());
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception ex) { }
		}
	}
	
  public boolean getTimedOut() { return this.timedOut; }
  public void setStopped(boolean tf) { this.stopped = tf; }
  
}
