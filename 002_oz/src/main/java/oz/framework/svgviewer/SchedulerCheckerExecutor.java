/*
 * Runs periodic health checks for the servers held by a SchedulerRoundRobin. ActiveTask schedules
 * one ServerHealthChecker per entry on a scheduled thread pool, and shutdown stops that pool. The
 * pool is sized when the object is built, one thread per entry present then. Every checker
 * receives the threshold, timeout and interval given to the constructor.
 */
package oz.framework.svgviewer;

import com.ralreto.log4oz.OZLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class SchedulerCheckerExecutor
{

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".Html5ManagerHealthCheckr");
	SchedulerRoundRobin roundRobin = null;
	/**
	 * The constructor always overwrites both defaults.
	 */
	private int failureThreshold = 3;
	private int timeout =  1000;
	private int intervalSeconds;
	ScheduledExecutorService checkerExecutor = null;
	ScheduledExecutorService executor = null;
	
	public SchedulerCheckerExecutor(SchedulerRoundRobin roundRobin, int intervalSeconds, int failureThreshold, int timeout)
	{
	    this.roundRobin = roundRobin;
	    this.failureThreshold = failureThreshold;
	    this.timeout = timeout;
	    this.intervalSeconds = intervalSeconds;
	    
	    executor = Executors.newScheduledThreadPool(roundRobin.getSchedulerInfos().length);
	}
	
	
	/**
	 * Each call schedules a further checker per entry, first run one second later and then every
	 * intervalSeconds; a non-positive interval makes scheduleAtFixedRate throw
	 * IllegalArgumentException.
	 */
	public void ActiveTask()
	{
		Object[] schedulerInfos = this.roundRobin.getSchedulerInfos();
		
		for(int i =0; i <schedulerInfos.length; i++)
	    {
			// Every element must be a SchedulerEntry, or this cast throws ClassCastException.
			SchedulerEntry entry = (SchedulerEntry) schedulerInfos[i] ;
			SchedulerInfo info = entry.getInfo();
	    	
			ServerHealthChecker checker = new ServerHealthChecker(this.roundRobin, info, this.failureThreshold, this.timeout, this.intervalSeconds);
	    	executor.scheduleAtFixedRate(checker, 1, intervalSeconds, TimeUnit.SECONDS);
	    }	    
	}

	/**
	 * Invokes a shutdown method found by reflection on the executor's superclass; if that fails,
	 * the error is only logged as a warning and the checks keep running.
	 */
	public void shutdown()
	{
		try
		{
			Method method = executor.getClass().getSuperclass().getDeclaredMethod("shutdown", (Class[]) null); 
			if (method != null) 
			{ 
				method.invoke(executor);  
			}
		}
		catch(Throwable e1)
		{
			logger.warn(e1.getMessage());
		}
	}
	
	/**
	 * Demo with three entries on one host at different ports, checked every 2 seconds with
	 * threshold 5 and timeout 2; shutdown is never called.
	 */
	public static void main(String[] args) throws Throwable
	{
		List list = new ArrayList();
		
		SchedulerInfo info1 = null;
		
		list.add(new SchedulerEntry("192.168.130.172",9521,"aaaa","",false));
		list.add(new SchedulerEntry("192.168.130.172",9522,"bbb","",false));
		list.add(new SchedulerEntry("192.168.130.172",9523,"ccc","",false));

		SchedulerRoundRobin roundRobin = new SchedulerRoundRobin(list);

		SchedulerCheckerExecutor watcher = new SchedulerCheckerExecutor(roundRobin, 2, 5, 2);
	    
		watcher.ActiveTask();
	}
}
