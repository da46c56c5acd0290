/*
 * Runs one report job on its own thread by loading the report API class reflectively and calling
 * its in-memory scheduler entry point. The returned table is kept for the caller. Failures are
 * written into the shared output buffer and the log, and an interrupt is recorded separately from
 * other errors.
 */
package oz.scheduler.run;

import com.ralreto.log4oz.OZLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import oz.OZLogThreadLocal;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.main.PropertiesManager;
import oz.util.StringUtil;

public class MemoryReportRunner extends Thread {

	/**
	 * Resolved on the first run and then shared by every instance, since all instances call the
	 * same method signature.
	 */
	private static Method runMethod = null;

	String appName;
	
	OZLog log;

	boolean success = false;
	Hashtable resultTable = null;
	
	
	Object reportApi = null;

	/**
	 * Stays null until a run finishes without throwing.
	 */
	public Hashtable getResultTable(){
		return this.resultTable;
	}

	StringBuffer  output = null;
	
	private String clientKey = null;
	
	String threadName = null;
	
	boolean interrupted = false;

	public MemoryReportRunner(OZLog log,StringBuffer output,String appName) {
		this.appName = appName;
		this.log = log;
		this.output = output;
	}

	public MemoryReportRunner(OZLog log,StringBuffer output,String appName,String clientKey) {
		this.appName = appName;
		this.log = log;
		this.output = output;
		this.clientKey = clientKey;
	}
	
	
	public void run() {
		try{
			if(PropertiesManager.isLogRouterEnabled()){
				log.setRouteKey(StringUtil.asString(OZLogThreadLocal.get()));
			}

			this.threadName = Thread.currentThread().getName();
	    	// Records this thread's name against the client key in the client manager; runners
	    	// built without a key skip this step.
	    	if(this.clientKey != null){
	    		ClientManager.getInstance().putThread(this.clientKey,this.threadName);
	    	}
			
			reportApi = Class.forName("oz.api.OZReportAPI").newInstance();
			if (runMethod == null) {
				runMethod = reportApi.getClass().getMethod("runToSchedulerByMemory",
								new Class[] { String.class,String.class,Object.class ,String.class});
			}

			String tid = threadName.replace(':','_');
			
			
			// The operation id is the decimal hash of the current millis plus the thread name with
			// colons replaced. For example, "123_Thread-5" hashes to one int, which may be
			// negative.
			String op = System.currentTimeMillis() + "_" + tid;
			String opId = "" + op.hashCode();

			resultTable = (Hashtable)runMethod.invoke(reportApi, new Object[] {appName,"^OZSEP^",log,opId});

			success = true;

		} catch (Throwable t) {
			// Reflective calls wrap the target's exception, so it is unwrapped first to classify
			// the real cause.
			if ( t instanceof InvocationTargetException ) {
				InvocationTargetException inv = (InvocationTargetException) t;
				if ( inv.getTargetException() != null )  {
					t = inv.getTargetException();	
				}
			}
			
			
			if ( t instanceof InterruptedException) {
				interrupted = true;
				output.append("oz app error "+ t.getMessage());
				success = false;
				log.error("Applet Export Exception =" + t.getLocalizedMessage(),t);
				
				return;
			}
			
			output.append("oz app error "+ t.getMessage());
			log.error("Applet Viewer ClassLoader Exception =" + t.getLocalizedMessage(),t);
			success = false;

			
		}
	}
	
	
}
