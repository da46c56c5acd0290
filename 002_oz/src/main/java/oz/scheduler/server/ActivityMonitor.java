/*
 * Keeps a lock-guarded counter that callers raise and lower, and publishes the most recently
 * constructed monitor through a static accessor that returns null before any construction or after
 * clear.
 */
package oz.scheduler.server;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.version.OZSCHEDULERVER;

public class ActivityMonitor {

	protected static OZLog cat			= OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".scheduler.monitor");
	private final Object lock = new Object();
	int count = 0;
	/**
	 * Each constructor call overwrites this, so a later monitor replaces an earlier one; clear
	 * sets it back to null.
	 */
	private static ActivityMonitor instance	= null;
	public ActivityMonitor(){
		instance = this;
	}

	public static ActivityMonitor getInstance()
	{
		if (instance != null)
		{
			return instance;
		}
		else{
			cat.error("[OZ Internal Error] Not instantiate yet");
			return null;
		}
	}
	
	public void increment(){
		synchronized(lock){
			count ++;
		}
	}
	
	public void decrement(){
		synchronized(lock){
			count --;
		}
	}
	
	public int getCount() {
		synchronized(lock){
			return count;
		}
	}
	
	public void clear(){
		instance = null;
	}
}
