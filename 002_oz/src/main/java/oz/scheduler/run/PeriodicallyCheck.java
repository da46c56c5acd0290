/*
 * Drives the scheduler with one background loop that sleeps up to 40 seconds between passes. On
 * each pass it checks every scheduled task, moves due tasks into the wait queue and drops tasks
 * that will never run again. It also owns the memory throttle the queue consumers share, the
 * static instance other classes fetch, a registry of child processes destroyed on shutdown, and
 * the trigger that starts an idle handler after a configured quiet period. The constructor must
 * run before getInstance or any use of sema.
 */
package oz.scheduler.run;

import com.ralreto.log4oz.OZCategory;
import com.ralreto.log4oz.OZLog;

import java.util.Vector;

import oz.OZThreadLocal;
import oz.framework.log.OZLogManager;
import oz.scheduler.MemoryThrottle;
import oz.scheduler.cleanup2.SvgRepositoryCleanTask;
import oz.scheduler.task.SchedulerTask;
import oz.scheduler.idletime.OZSchedulerIdleTime;
import oz.scheduler.idletime.OZSchedulerIdleTimeHandler;
import oz.scheduler.main.PropertiesManager;
import oz.version.OZSCHEDULERVER;

public class PeriodicallyCheck extends Thread{
	
	private static OZLog log;
	private static OZLog monitorLog;
	final static OZLog forceDebugLog;
	
	/**
	 * Child processes registered by other code; cleanUpProcess drains this list, destroying each
	 * process.
	 */
	private static Vector processes = new Vector();
	public static void addProcess(Process proc) {
		processes.add(proc);
	}

	public static boolean removeProcess(Process proc) {
		return processes.remove(proc);
	}
	
	/**
	 * Removes from the front until the list is empty, so a process added during the drain is also
	 * destroyed.
	 */
	public static void cleanUpProcess() {
		Process proc = null;
		while(processes.size()>0){
			proc = (Process)processes.remove(0);
			System.out.println("Destory process :"+ proc);
			proc.destroy();
		}
		monitorLog.info("Scheduler server is close.");
	}
	
	private boolean running = true;
	/**
	 * Clearing the flag alone would leave the loop asleep for up to 40 seconds; notifying on the
	 * task list wakes it so it sees the flag and exits.
	 */
	public void shutdown()  {
		this.running = false;
		synchronized (tasks) {
			tasks.notify();	
		}
		cleanUpProcess();
	}
	
	public boolean isShutdown() {
		return this.running;
	}

    /**
     * Shared throttle that limits concurrent exports. Each constructor call replaces it, and the
     * queue and waiting-task threads read it.
     */
    public static MemoryThrottle sema = null;

	/**
	 * List of task groups. Each group is a Vector whose tasks start at index 1, because every scan
	 * skips index 0.
	 */
	private Vector tasks;	
	private WaitQueue waitQueue;
	private static PeriodicallyCheck instance = null;
	
	static {
        log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".PeriodicallyCheck");
        monitorLog = OZLogManager.getLogger("scheduler_monitor");
        
        forceDebugLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG  + "PeriodicallyCheck");
    }
	
	/**
	 * size becomes the throttle's capacity, and the new object is registered as the singleton that
	 * getInstance returns.
	 */
	public PeriodicallyCheck(Vector tasks, WaitQueue waitQueue, int size) {
        this.tasks = tasks; 
        this.waitQueue = waitQueue;
        PeriodicallyCheck.sema = new MemoryThrottle(size);
        forceDebugLog.setPriority("FORCEDEBUG"); //forced debug
        instance = this;
    }
    
    public static PeriodicallyCheck getInstance() {
    	if (instance != null)
    		return instance;
    	else {
    		log.error("[OZ Internal Error] Not instantiate yet");
    		return null;
    	}
    }
	
	public WaitQueue getWaitQueue() {
		return waitQueue;
	}

    public void run() {
    	// The shared list is handed to the export runner before the first pass.
    	ExportRunner.setTaskList(tasks); 
    	
        boolean noExportRunning = true;
        
        // The lock is held for the whole loop and released only while waiting, so other code that
        // touches the task list runs between passes.
        synchronized(tasks) {
        	
            while(running) {
                
            	if(SchedulerTask.isRecalculationRequired()) {

                    for (int i = 0; i < tasks.size(); i++) {
                        Vector group = (Vector)tasks.elementAt(i);
                        for (int j = 1; j < group.size(); j++) {
                            ((SchedulerTask)group.elementAt(j)).recalculate();
                        }
                    }
                }
                
            	for (int i = 0; i < tasks.size(); i++) {
                    Vector group = (Vector)tasks.elementAt(i);
                    // j is advanced at the bottom so that a removal can step back first; the next
                    // task, shifted into slot j, is then not skipped.
                    for (int j = 1; j < group.size();) {
                        SchedulerTask task = (SchedulerTask)group.elementAt(j);
                        int status = task.checkSchedule();
                        // Status 1 means the task is due: it is marked 'R' and queued for the
                        // queue thread. A negative status means no future run remains.
                        if (status == 1) {
                        	if (task.getExportMap().getProperty("global.serverloglevel", "").equals("forcedebug")) {
                        		forceDebugLog.debug("TaskExcute[" + task.getTaskId() + "] is started.");
                        	} else {
                        		log.debug("TaskExcute[" + task.getTaskId() + "] is started.");
                        	}
                        	task.setState('R');
                        	waitQueue.addQueue(task);
                        	noExportRunning = false;
                        }
                        else if (status < 0) {
                        	boolean forceDebug = false;
                        	if (task.getExportMap().getProperty("global.serverloglevel", "").equals("forcedebug")) forceDebug = true;
                        	
                            if (!task.deleteTaskFile()) {
                                if (forceDebug) {
                                	forceDebugLog.error("[fileName : " + task.getTaskFilePath() + "] Can't delete a task-info file.");
                                } else {
                                    log.error("[fileName : " + task.getTaskFilePath() + "] Can't delete a task-info file.");
                                }
                            }

                            group.removeElementAt(j); 
                            j--;
                            if (forceDebug) {
                            	forceDebugLog.info("%% Because Task [" + task.getTaskId() + "] has no more scheduled running time, task is deleted. %%");
                            } else {
                            	log.info("%% Because Task [" + task.getTaskId() + "] has no more scheduled running time, task is deleted. %%");
                            }
                        }
                    	j++;
                    }
                }
            	
            	// ExportRunner의 상태를 확인해서 실행중이 아닐때는 클리닝
            	if (noExportRunning && PeriodicallyCheck.sema.getUsed() == 0 && PropertiesManager.getOZSchedulerIdleTime() != null && PropertiesManager.getIdleTime() > 0) {
            		long current = System.currentTimeMillis();
            		long idle = PropertiesManager.getIdleTime();
            		boolean idleActive = PropertiesManager.getIdleTimeActive();
            		// Fires once the configured overtime, in seconds, has passed since the last
            		// recorded activity. For example, with overtime 600 and last activity at T, it
            		// fires when now exceeds T + 600000 ms. Resetting the idle time restarts that
            		// countdown.
            		if (!idleActive && idle + PropertiesManager.getIdleTimeOvertime()*1000 < current) { // 시간설정(초->밀리세컨드)
            			PropertiesManager.setIdleTime(System.currentTimeMillis());
            			OZSchedulerIdleTimeHandler clh = null;
                		// The handler gets the underlying category when the idle setting is an
                		// OZSchedulerIdleTime, and the log itself otherwise.
                		if ( PropertiesManager.getOZSchedulerIdleTime() instanceof OZSchedulerIdleTime ) clh = new OZSchedulerIdleTimeHandler( ((OZCategory)log).getCategory()  );
                		else clh = new OZSchedulerIdleTimeHandler ( log );
                		Thread t = new Thread ( clh );
                		t.start();
            		}
            	}
            	
        		// A repository cleanup thread is started on every pass, regardless of load.
        		SvgRepositoryCleanTask repositoryClean = new SvgRepositoryCleanTask(log);
            	new Thread(repositoryClean).start();
            	
        		// 다시 검사상태로 되돌림.
            	noExportRunning = true;
                try {
                    // Waiting releases the task lock; either shutdown's notify or the 40-second
                    // timeout starts the next pass.
                    tasks.wait(40*1000);
                }
                catch (InterruptedException e) {
                	log.error(e);
                }
            }
        }
    }
                    
}
