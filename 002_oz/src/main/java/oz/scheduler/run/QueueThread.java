/*
 * Consumes the wait queue on one thread. While the queue is empty it polls every 200 ms; otherwise
 * it takes the oldest task, blocks until the shared throttle admits it, and starts an export
 * runner for it. Each start also refreshes the idle timestamp that PeriodicallyCheck compares
 * against.
 */
package oz.scheduler.run;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.task.SchedulerTask;
import oz.scheduler.main.PropertiesManager;
import oz.version.OZSCHEDULERVER;

public class QueueThread extends Thread{

    private WaitQueue waitQueue;
    private boolean running = false;
    private OZLog log = null;
    
    public QueueThread(WaitQueue queue){
        waitQueue = queue;
        log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".QueueThread");
    }
    
    /**
     * The loop stops at its next check of running; a task already taken from the queue is still
     * started.
     */
    public void stopQueueThread(){
    	waitQueue = new WaitQueue();
    	running = false;
    }
    
    public void run(){
    	running = true;
        while(running){
            if(waitQueue.getQueueSize() == 0){
                try{
                    sleep(200);
                }catch(Exception ex){
                    
                }
            }else{
            	// While idle time is active, queued tasks stay in the queue and the loop checks
            	// again without sleeping.
            	if (PropertiesManager.getIdleTimeActive()) // IDLE TIME 이 참일때는 더이상 동작하지 않는다.
            		continue;
                SchedulerTask task = (SchedulerTask)waitQueue.getQueue().elementAt(0);
                waitQueue.removeQueue(task);
                // A positive memory percentage makes admission depend on memory use; otherwise one
                // permit is taken.
                if (PropertiesManager.getMemoryPercentage() > 0) {
                	PeriodicallyCheck.sema.waitForMemory(log,PropertiesManager.getMemoryPercentage());
                } else {
                		PeriodicallyCheck.sema.acquire();
                }
                (new ExportRunner(task)).start();
                
        		PropertiesManager.setIdleTime ( System.currentTimeMillis() ); // ANY REQUEST IS COMING.. SETTING CURRENT TIME
            }
        }
        
    }
    
}
