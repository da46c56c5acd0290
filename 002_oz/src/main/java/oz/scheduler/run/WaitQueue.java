/*
 * Holds scheduler tasks waiting to be started, in insertion order. Because the list is static,
 * every WaitQueue instance reads and changes the same tasks.
 */
package oz.scheduler.run;

import java.util.Enumeration;
import java.util.Vector;

import oz.scheduler.task.SchedulerTask;

public class WaitQueue {

    private static Vector queue = new Vector();
    
    public WaitQueue(){
        
    }
    
    public Vector getQueue(){
        return queue;
    }
    
    public int getQueueSize(){
        return queue.size();
    }
    
    public void addQueue(SchedulerTask task){
        queue.add(task);
    }
    
    public void removeQueue(SchedulerTask task){
        queue.remove(task);
    }
    
    /**
     * Returns the first queued task whose id matches, ignoring case, or null when none matches.
     */
    public SchedulerTask getTaskInfo(String taskAl) {
		Enumeration elements = queue.elements();
		SchedulerTask task = null;
    	while (elements.hasMoreElements()){
    		task = (SchedulerTask)elements.nextElement();
    		if (task.getTaskId().equalsIgnoreCase(taskAl)) {
    			break;
    		} else {
    			task = null;
    		}
    	}
    	return task;
    }
    
}
