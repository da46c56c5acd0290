/*
 * Runs a background loop that starts a new CleanupTask thread about every 40 seconds. Static
 * fields publish the most recently constructed instance and its viewer semaphore. Construction
 * sets both statics, and prepare then starts the loop at most once. A static vector also records
 * Process objects that callers add and remove.
 */
package oz.framework.html5manager;

import com.ralreto.log4oz.OZLog;

import java.util.Vector;

import oz.OZThreadLocal;
import oz.framework.html5manager.cleanup.CleanupTask;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Periodically starts a cleanup task and holds the semaphore limiting concurrent viewers.
 */
public class ViewerChecker extends Thread {

	private static OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION+".ViewerChecker");
	final static OZLog debugLog = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION+OZThreadLocal.FORCEDEBUG+"ViewerChecker");	
	private ViewerRegistry handler;
    private static Vector processes = new Vector();
    
    public static void addProcess(Process p){
    	processes.add(p);
    }
    public static boolean removeProcess(Process p){
    	return processes.remove(p);
    }
//  *******
//  * fields *
//  *******
    private Vector lock = new Vector();
    private boolean running = true;


//  ***************
//  * initialization *
//  ***************

    public static CompatibleSemaphore viewerSemaphore = null;
	
	/**
	 * maxViewer must be positive, or CompatibleSemaphore throws IllegalArgumentException. A later
	 * construction replaces both the shared semaphore and the instance.
	 */
	public ViewerChecker(ViewerRegistry handler, int maxViewer) {
		this.handler = handler;
		viewerSemaphore = new CompatibleSemaphore(maxViewer);
		debugLog.setPriority("FORCEDEBUG");
		instance = this;
	}
	
	private static ViewerChecker instance;

	/**
	 * Until a constructor has run, this logs an error and returns null.
	 */
	public static ViewerChecker getInstance(){
		if(instance != null){
			return instance;
		}
		log.error("[OZ Internal Error] Not instantiate yet");
		return null;
	}
	
	/**
	 * Called before a server-side export: makes sure the cleanup loop runs, since the export
	 * leaves its working files to it.
	 */
	public synchronized void prepare() {
		// Checking for NEW avoids the IllegalThreadStateException that start throws on an already
		// started thread, so repeated calls do nothing.
		if (getState() == Thread.State.NEW) {
			start();
		}
	}

	public ViewerRegistry getHandler() {
		return handler;
	}

    @Override
    public void run() {
    	
        synchronized ( this.lock ) {
            while ( this.running ) {
            	// 각 cleanup 작업은 별도 쓰레드에서 수행한다.
            	CleanupTask ct = new CleanupTask(log);
            	new Thread(ct).start();
            	
                try {
                	// Waiting on lock releases its monitor for up to 40 seconds. An interrupt is
                	// logged, and the loop immediately starts another task.
                	this.lock.wait( 40000 );
                }
                catch ( InterruptedException ie ) {
                	log.error(ie);
                }
            }
        }

    }
    

}
