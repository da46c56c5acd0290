package oz.scheduler.run;

import java.util.Enumeration;
import java.util.Vector;

import oz.scheduler.task.ScheduledTask2;

/**
 * Every instance shares the same static vector, so all WaitQueue objects see the same tasks.
 */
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
    
    public void addQueue(ScheduledTask2 task){
        queue.add(task);
    }
    
    public void removeQueue(ScheduledTask2 task){
        queue.remove(task);
    }
    
    /**
     * Matches the task id without regard to case and returns null when no task matches.
     */
    public ScheduledTask2 getTaskInfo(String taskAl) {
		Enumeration elements = queue.elements();
		ScheduledTask2 task = null;
    	while (elements.hasMoreElements()){
    		task = (ScheduledTask2)elements.nextElement();
    		if (task.getTaskId().equalsIgnoreCase(taskAl)) {
    			break;
    		} else {
    			task = null;
    		}
    	}
    	return task;
    }
    
}
