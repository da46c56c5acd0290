/*
 * Runs one waiting task on its own thread. It waits up to a timeout for the shared throttle, then
 * either runs the export on a child thread and joins it, or gives up and logs the cancellation. In
 * every case the task is finally removed from the task manager's wait queue and the idle timestamp
 * is refreshed. When a wait times out at monitor points 4 to 7, it also writes a monitor status
 * line and a result log entry.
 */
package oz.scheduler.run;

import com.ralreto.log4oz.OZLog;

import oz.OZLogThreadLocal;
import oz.framework.log.OZLogManager;
import oz.scheduler.MemoryThrottle;
import oz.scheduler.SchedulerException;
import oz.scheduler.task.SchedulerTask;
import oz.scheduler.main.LogConfigurator;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.TaskInfoManager;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;

public class WaitingTaskThread extends Thread {

	OZLog log;
	
	SchedulerTask taskInfo;
	
	/**
	 * True until a wait fails; read after the wait to choose between running and cancelling.
	 */
	boolean acquired = true;
	
	private static OZLog monitorLog = OZLogManager.getLogger("scheduler_monitor");
	
	
	public WaitingTaskThread(OZLog log,SchedulerTask taskInfo){
	
		this.log = log;
		this.taskInfo = taskInfo;
				
	}

	/**
	 * With the log router enabled, the line goes to the thread-local monitor logger instead of the
	 * static one.
	 */
	private void logEnd(String taskAL ) {
		if(PropertiesManager.isLogRouterEnabled()){
			OZLogThreadLocal.getScMonitor("scheduler_monitor").info(this.buildStatusLine(taskAL, "END", this.getRunningCount(), this.getLoad()));
		}else{
			monitorLog.info(this.buildStatusLine(taskAL, "END", this.getRunningCount(), this.getLoad()));
		}		
	}
	
	public void run() {
		MemoryThrottle sema = PeriodicallyCheck.sema;
		
		PathNormalizer.normalize(taskInfo.getTaskId() + taskInfo.getCategoryName() + "/" + taskInfo.getReportName());
		
		// When the task's taskwait_timeout yields 0, the global task wait timeout is used instead.
		int waitTime = StringUtil.parseInt(taskInfo.getConfigMap().getProperty("taskwait_timeout"),0);
		
		int gobalWaitTime = PropertiesManager.getTaskWaitTimeout();
		if(waitTime == 0 ) waitTime = gobalWaitTime;
		
		
		// Only the Applet viewer may wait on memory use; other viewers always wait for a plain
		// permit.
		if(PropertiesManager.getViewerType().equalsIgnoreCase("Applet")){
				try{
					if (PropertiesManager.getMemoryPercentage() > 0) {
						acquired = sema.waitForMemoryTimeout(log,PropertiesManager.getMemoryPercentage(),waitTime);
					} else {
						acquired = sema.tryAcquire(waitTime);
					}
					// The start time is stamped after the wait, whether or not a permit was
					// obtained.
					taskInfo.setStartTime(System.currentTimeMillis());
					
					
					
					if(!acquired){
						// A timeout equal to the global value is logged as an error and a
						// task-specific one as a warning. A task value that equals the global
						// value is treated like the global one.
						if(PropertiesManager.getTaskWaitTimeout() == waitTime){
							SchedulerException sce = new SchedulerException("Task canceled due to a wait timeout.");
							log.error(sce.getMessage(),sce);
						}else{
							log.warn("["+taskInfo.getTaskId()+"] Exceeds the task wait time.");
						}
						
						if(LogConfigurator.monitorPoint == 4
							|| LogConfigurator.monitorPoint == 5					
							|| LogConfigurator.monitorPoint == 6
							|| LogConfigurator.monitorPoint == 7){
							logEnd(taskInfo.getTaskId());
							
							ExportRunner run = new ExportRunner(taskInfo);
							run.writeResultLog("Task canceled due to a wait timeout.");
						}
					}else{
						ExportRunner run = new ExportRunner(taskInfo);
			        	PropertiesManager.setIdleTime ( System.currentTimeMillis() ); // ANY REQUEST IS COMING.. SETTING CURRENT TIME
						
						run.start();
						try {
							// Joining keeps this thread alive until the export ends, so the
							// finally block runs only after the task has finished or been
							// cancelled.
							run.join();
						} catch (InterruptedException e) {
							log.error(e.getMessage());
						}	
				    }
				}finally{
					TaskInfoManager.removeWaitQueue(taskInfo);
		        	PropertiesManager.setIdleTime ( System.currentTimeMillis() ); // ANY REQUEST IS COMING.. SETTING CURRENT TIME
					
				}
		}else{
			try{
				acquired = sema.tryAcquire(waitTime);
				if(!acquired){
					if(PropertiesManager.getTaskWaitTimeout() == waitTime){
						SchedulerException sce = new SchedulerException("Task canceled due to a wait timeout.");
						log.error(sce.getMessage(),sce);
					}else{
						log.warn("["+taskInfo.getTaskId()+"] Exceeds the task wait time.");
					}
					
					if(LogConfigurator.monitorPoint == 4
						|| LogConfigurator.monitorPoint == 5					
						|| LogConfigurator.monitorPoint == 6
						|| LogConfigurator.monitorPoint == 7){
						logEnd(taskInfo.getTaskId());
						
						ExportRunner run = new ExportRunner(taskInfo);
						run.writeResultLog("Task canceled due to a wait timeout.");
					}
				}else{
					ExportRunner run = new ExportRunner(taskInfo);
		        	PropertiesManager.setIdleTime ( System.currentTimeMillis() ); // ANY REQUEST IS COMING.. SETTING CURRENT TIME
					
					run.start();
					try {
						run.join();
					} catch (InterruptedException e) {
						log.error(e.getMessage());
					}	
			    }
			}finally{
				TaskInfoManager.removeWaitQueue(taskInfo);
	        	PropertiesManager.setIdleTime ( System.currentTimeMillis() ); // ANY REQUEST IS COMING.. SETTING CURRENT TIME				
			}
		}
	}
	
	private int getLoad() {
		PeriodicallyCheck check =  PeriodicallyCheck.getInstance();
		WaitQueue waitQueue = check.getWaitQueue();
		// Load counts the tasks in the scheduler's wait queue plus the threads blocked on the
		// throttle.
		return waitQueue.getQueueSize() + PeriodicallyCheck.sema.getQueueLength();
	}
	
	private int getRunningCount() {
		MemoryThrottle sm = PeriodicallyCheck.sema;
		return sm.getUsed();
	}
	
    /**
     * logEnd passes the running count as useSemaphor and the load as queueSize. The columns
     * therefore read: kind, used MB, total MB, running, load, task.
     */
    private String buildStatusLine(String task , String kind , int useSemaphor , int queueSize){
		
		Runtime r = Runtime.getRuntime();
	    long totalMemory = r.totalMemory();
	    long freeMemory = r.freeMemory();
		
		long freeMem = totalMemory - freeMemory;
		// Integer division happens before the float cast, so both figures are whole megabytes. For
		// example, total 536870912 bytes and free 209715200 bytes give 512.0 and 312.0.
		float usingMemory = (float)(totalMemory / 1024 / 1024);
		float occupyMemory = (float)(freeMem / 1024 / 1024);
		
		
		StringBuffer buf = new StringBuffer();
    	buf.append(kind)
    	.append("\t | ")
    	.append(occupyMemory)
    	.append("MB")
    	.append("\t | ")
    	.append(usingMemory)
    	.append("MB")
    	.append("\t | ")
    	.append(useSemaphor)
    	.append("\t | ")
    	.append(queueSize)
    	.append("\t | ")
    	.append(task)
    	.append("\t"); 
    	
    	return buf.toString();   
	}

}
