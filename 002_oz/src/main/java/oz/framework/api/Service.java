package oz.framework.api;

import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkMainServiceAPI;

/**
 * It controls the server state of Oz+ Framework <br/>
 */
public class Service {
    /**
     * Set once by each constructor; every method below sends its request to this client.
     */
    OZFrameworkMainServiceAPI mainServiceAPI = null;
    
    /**
     * Service class constructor
     *
     * @param host            SVG Service host
     * @param port            SVG Service port
     * @param accessId        Login name
     * @param pwd             Login password
     * @param isSsl           whether it is ssl or not
     * @exception             OZCPException if TCP/IP connection is failed
     */
    public Service(String host, int port, String accessId, String pwd, boolean isSsl) throws OZCPException {
        this.mainServiceAPI = new OZFrameworkMainServiceAPI(host, port, accessId, pwd, isSsl, null);
    }

    /**
     * Service class constructor
     *
     * @param host            SVG Service host
     * @param port            SVG Service port
     * @param accessId        Login name
     * @param pwd             Login password
     * @param isSsl           whether it is ssl or not
     * @param trustStorePath  truststore path
     * @exception             OZCPException if TCP/IP connection is failed
     */
    public Service(String host, int port, String accessId, String pwd, 
    		boolean isSsl, String trustStorePath) throws OZCPException {
        this.mainServiceAPI = new OZFrameworkMainServiceAPI(host, port, accessId, pwd, isSsl, trustStorePath);
    }	

    public Service(String host, int port, String accessId, String pwd) throws OZCPException {
        // Without SSL or a truststore path; the truststore is passed as null.
        this(host, port, accessId, pwd, false, null);
    }

    public Service(String host, int port, String accessId, String pwd, String trustStorePath) throws OZCPException {
        // SSL stays off even when a truststore path is given.
        this(host, port, accessId, pwd, false, trustStorePath);
    }

    public Service(String host, int port, String accessId, String pwd, boolean isSsl, boolean extraOption) throws OZCPException {
        // The extra flag goes straight to the client with no truststore path.
        this.mainServiceAPI = new OZFrameworkMainServiceAPI(host, port, accessId, pwd, isSsl, extraOption, null);
    }

    public Service(String host, int port, String accessId, String pwd, boolean isSsl, boolean extraOption,
    		String trustStorePath) throws OZCPException {
        this.mainServiceAPI = new OZFrameworkMainServiceAPI(host, port, accessId, pwd, isSsl, extraOption, trustStorePath);
    }

    public Service(String url, String accessId, String pwd, boolean isSsl) throws OZCPException {
        this.mainServiceAPI = new OZFrameworkMainServiceAPI(url, accessId, pwd, isSsl, null);
    }

    public Service(String url, String accessId, String pwd, boolean isSsl, String trustStorePath) throws OZCPException {
        this.mainServiceAPI = new OZFrameworkMainServiceAPI(url, accessId, pwd, isSsl, trustStorePath);
    }

    public Service(String url, String accessId, String pwd) throws OZCPException {
        // Uses the URL form with SSL off and no truststore.
        this(url, accessId, pwd, false, null);
    }

    public Service(String url, String accessId, String pwd, String trustStorePath) throws OZCPException {
        // SSL stays off here too, even though a truststore path is given.
        this(url, accessId, pwd, false, trustStorePath);
    }

    public Service(String url, String accessId, String pwd, boolean isSsl, boolean extraOption) throws OZCPException {
        this.mainServiceAPI = new OZFrameworkMainServiceAPI(url, accessId, pwd, isSsl, extraOption, null);
    }

    public Service(String url, String accessId, String pwd, boolean isSsl, boolean extraOption,
    		String trustStorePath) throws OZCPException {
        this.mainServiceAPI = new OZFrameworkMainServiceAPI(url, accessId, pwd, isSsl, extraOption, trustStorePath);
    }
	
    /**
     * Send a request of garbage collection to the server
     * 
     * @exception OZCPException if it is not a right way to connect
     */
    public void garbageCollect() throws OZCPException {
        this.mainServiceAPI.garbageCollect();
    }

	/**
	 * It stops the Oz+ Service. <br/>
	 * 
	 * @param immediateStop <li/>true : stop the service immediately <br/>
     * <li/>false : wait until current job is finished
	 * @exception OZCPException if it is not a right way to connect
	 */
	public void stop(boolean immediateStop) throws OZCPException {
		this.mainServiceAPI.stop(immediateStop);
	}
	
	/**
	 * The no-argument form always stops at once and does not wait for running jobs to end.
	 */
	public void stop() throws OZCPException {
		this.mainServiceAPI.stop(true);
	}

	/**
	 * It restarts Oz+ Service <br/>
	 * 
	 * @exception OZCPException if it is not a right way to connect
	 */
	public void restart() throws OZCPException {
		this.mainServiceAPI.restart();
	}
	
	/**
	 * It get a count of service threads. <br/>
	 * 
	 * @exception OZCPException if it is not a right way to connect
	 */
	public int getHandlerCount() throws OZCPException {
		return this.mainServiceAPI.getHandlerCount();
	}
	
	/**
     * To check if server is on<br/>
     * 
     * @return boolean whether the server is started or not
     */
    public boolean ping() {
        return this.mainServiceAPI.ping();
    }
    
    /**
     * Forwards to the server client with no arguments and no local checks.
     */
    public void initMaxClient() throws OZCPException {
    	this.mainServiceAPI.initMaxClient();
    }
}
