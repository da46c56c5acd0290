/*
 * Process-wide singleton that holds the running service, an ActivityMonitor and the security
 * policy. The constructor registers the instance and refuses a second one until release clears it.
 * initialize must come after PathProperties has been constructed, because it reads the security
 * policy path from that singleton. stop, stopForNTService and restart log the request and forward
 * it to the MainService set through setService.
 */
package oz.scheduler.server;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.server.security.SecurityPolicyLoader;
import oz.version.OZSCHEDULERVER;

public class ResourceManager {
	protected static final OZLog cat	= OZLogManager.getLogger(OZSCHEDULERVER.getLogVer() + ".resource");
	private MainService service;
	public ThreadGroup tgrpMonitor;
	public ThreadGroup tgrpCache;
	private ActivityMonitor monitor;
	private SecurityPolicyLoader securityPolicy;
	private static PathProperties pathProperties;
	
	private static ResourceManager instance			= null;

	/**
	 * Returns null, with an error logged, before construction or after release.
	 */
	public static synchronized ResourceManager getInstance() {
		if (instance != null) {
			return instance;
		} else {
			cat.error("[OZ Internal Error] Not instantiated yet");
			return null;
		}
	}

	public ResourceManager() throws SchedulerException{
		// A second construction throws until release has cleared the static instance.
		if (instance != null) throw new SchedulerException("[OZ Internal Error] Alread instantiated");

		instance = this;		
	}
	
	public void initialize() throws SchedulerException {		
		cat.info("Start initialize OZ");

		this.service = service;

		// Depends on PathProperties having been constructed earlier; the policy path in the next
		// steps is read from it.
		pathProperties = PathProperties.getInstance();

		// Constructing the monitor also makes it the ActivityMonitor singleton.
		monitor = new ActivityMonitor();
		
		// The policy file path comes from path.securitypolicy.file, or from the default under the
		// home's conf folder.
		securityPolicy = SecurityPolicyLoader.getInstance(pathProperties.getSecurityPolicyConfigureFileName());
		
	}
	
	public ActivityMonitor getMonitor(){
		return monitor;
	}

	public void setService(MainService service) {
		this.service = service;
	}

	public MainService getService() {
		return service;
	}

	
	/**
	 * Forwarded to the registered service; OZSchedulerServlet answers every such call by throwing
	 * a RuntimeException.
	 */
	public void stop(boolean sys_exit_flag) {
		cat.info("Received the request for stopping the service.");
		
		if (service == null) cat.error("[OZ Internal error. service is null");
		this.service.stop(sys_exit_flag);
	}

	/**
	 * service를 stop 시키다.
	 */
	public void stopForNTService() {
		cat.info("Received the request for stopping the service by NT Service Control Manager.");
		if (service == null) cat.error("[OZ Internal error. service is null");

		service.stopForNTService();
	}

	/**
	 * Restart the service.
	 */
	public void restart() {
		cat.info("Received the request for restart the service.");
		if (service == null) cat.error("[OZ Internal error. service is null");

		service.restart();
		// A garbage-collection request is made only after service.restart returns normally.
		System.gc();
	}

	/**
	 * Release this instance manually
	 * - After this method, this object become invalid
	 *
	 */
	public void release() {
		if(monitor != null)	monitor.clear();		

		monitor = null;

		instance = null;

		System.gc();
	}

}
