/*
 * Watches an external process started for a TaskExporter, from a separate thread. With a positive
 * timeout in minutes (the task's own value when set, otherwise the global one), it polls every 200
 * ms until setStopped(true) is called or the time runs out. On expiry it destroys the process if
 * PeriodicallyCheck.removeProcess agrees, and isTimedOut then reports true. With no timeout it
 * instead reads the process's error stream until end of stream.
 */
package oz.scheduler.run;

import java.io.InputStream;

import oz.OZLogThreadLocal;
import oz.scheduler.main.PropertiesManager;
import oz.util.StringUtil;

class ProcessWatcher extends Thread {

    private Process process;
    private boolean timedOut = false;
    private boolean stopped = false;
    final TaskExporter owner;

    public ProcessWatcher(TaskExporter owner,Process process) {
        super();
        this.owner = owner;
	this.process = process;
    }

    public void run() {
    	if(PropertiesManager.isLogRouterEnabled()){
        	owner.logCategory.setRouteKey(StringUtil.asString(OZLogThreadLocal.get()));
    	}
		long interval = 0;
		long start = System.currentTimeMillis();
		InputStream bis = null;
		try {
			
		    int timeout = PropertiesManager.getViewerTimeout();
		    // if scheduledtask2 timeout default value then use global viewer timeout
		    int taskTimeout = owner.task.getViewerTimeout();
		    if (taskTimeout > 0) {
		    	timeout = taskTimeout;
		    }
		    if (timeout > 0) {
		    	
			// Converts minutes to milliseconds: a timeout of 10 gives 600000.
			interval = timeout * 60 * 1000;
			boolean check= false;
			
			while (!stopped) {
            	if(!check){
            		owner.logCategory.debug("Time out check start...");	
            		check = true;
            	}
				if (System.currentTimeMillis() - start > interval ) {
					owner.logCategory.debug("Time out process."+this.process.toString());
					// The process is destroyed and marked timed out only when removeProcess
					// returns true; otherwise the loop still ends and timedOut stays false.
					if(PeriodicallyCheck.removeProcess(this.process)){
						owner.logCategory.debug("process is remove.");
						this.process.destroy();
						this.process = null;
						this.timedOut = true;
					}else{
						owner.logCategory.debug("process is not remove.");
					}										
					break;
				}
				Thread.sleep(200);
			}
				owner.logCategory.debug("Time out check finish...");
		    }else{
		    					
		        owner.logCategory.debug("Time out check is false.");
				
				// need to read from error stream 
				bis = this.process.getErrorStream();
				while(bis.read() != -1){};
				this.timedOut = false;
		    	
		    }
		} catch (Exception e) {
			owner.logCategory.error("Error:" + e.getMessage());
		}finally{
			try{
				if (bis != null) {
					bis.close();
				}
			}catch(Exception e){
				
			}
		}
    }

    public boolean isTimedOut() {
	    return timedOut;
    }

    public void setStopped(boolean flag){
    	this.stopped = flag;
    }

}
