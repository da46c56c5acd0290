/*
 * Holds one process-wide set of server subsystem managers, built in initialize() and torn down in
 * release(). The constructor registers the single instance that getInstance() hands out, so it
 * must run before any lookup, and release() clears it so another can be built. License flags are
 * static: setLicenseType() sets them before loadingFramework(), which turns them back into a
 * service type for the framework factory. Callers reach each manager through getters or the
 * numeric findManager(), and stop and restart requests are passed on to the MainService given to
 * setService().
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;

import oz.Helper;
import oz.dm.meta.DBConnectionManager;
import oz.framework.cache.CacheFrameworkManager;
import oz.framework.cp.message.OZFrameworkFactory;
import oz.framework.databind.DataBindInfo;
import oz.framework.datasource.AttributeRegistry;
import oz.framework.db.OZDBConfigManager;
import oz.framework.db.PoolManager;
import oz.framework.externalmodule.ExternalModuleManager;
import oz.framework.html5manager.monitor.MonitorHTML5Manager;
import oz.framework.log.OZLogManager;
import oz.framework.mail.OZMailManager;
import oz.framework.mongodb.MongoDBClientManager;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.odata.ODataManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.policy.StandAlonePolicy;
import oz.framework.policy.client.ClientInfoManager;
import oz.framework.qrcode.QRCodeManager;
import oz.framework.repository.OZItemEncryptionManager;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.sap.SAPClientManager;
import oz.framework.sdm.ScheduledDataModuleManager;
import oz.framework.svgviewer.SVGViewerManager;
import oz.framework.udl.UserDefinedLogManager;
import oz.framework.udr.UDRManager;
import oz.framework.webconsole.WebConsoleConfig;
import oz.framework.ws.OZWebServiceManager;
import oz.script.js.ObjectCreator;
import oz.server.user.USLManager;
import oz.system2.LicenseException;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.v1.config.scheduler.SchedulerManager;

import ozs.org.mozilla.javascript.Context;
import ozs.org.mozilla.javascript.ScriptableObject;

public final class ResourceManager 
{
	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".resource");

	private PathProperties pathProperties;
	private OZDBConfigManager dbConfigManager;
	private DBConnectionManager connectionManager;
	private USLManager uslManager;
	private OZLogManager logManager;
	private MainService service;
	private MonitorLogManager monitor;
	private OZRepositoryAdapterManager repositoryAdapter;
	private CacheFrameworkManager cacheFrameworkManager;
	private ScheduledDataModuleManager sdmManager;
	private SecurityPolicy securityPolicyManager;
	private SAPClientManager sapClientManager;
	private DataBindInfo dataBindInfoManager;
	private ClientInfoManager clientInfoManager;
	private OZWebServiceManager webServiceManager;
	private UserDefinedLogManager udlManager;
	private AttributeRegistry dataSourceManager;
	private ExternalModuleManager externalModuleManager;
	private OZMailManager mailManager;
	private UDRManager udrManager;
	private SVGViewerManager svgViewerManager;
	private SchedulerManager schedulerManager;
	private WebConsoleConfig consoleManager;
	private MongoDBClientManager mongodbManager;
	private QRCodeManager qrcodeManager;
	private ODataManager odataManager;
	private MonitorHTML5Manager monitorHtml5Manager;
	
	public ThreadGroup tgrpMonitor, tgrpCache;
	
	/**
	 * The single registered instance; set by the constructor and cleared by release().
	 * getInstance() never creates one.
	 */
	private static ResourceManager instance = null;
	
	/**
	 * Returns the instance the constructor registered. Before construction, or after release(), it
	 * logs an internal error and returns null, so a ResourceManager must be constructed before any
	 * caller asks for it.
	 */
	public static synchronized ResourceManager getInstance()
	{
		if ( instance != null)
			return instance;
			
		cat.error("[OZ Internal Error] Not instantiated yet");
		return null;
	}
	
    /**
     * Product flags filled by setLicenseType(). They are static, so they can be set before any
     * instance exists, and this class only ever switches them on, never back off.
     */
    public static boolean m_isREPORT = false;
    public static boolean m_isAPPLICATION = false;
    /**
     * Label used in the loadingFramework() log lines. It stays null when setLicenseType() was
     * never called or got an unknown service type.
     */
    private static String licenseType = null;
    
    public static boolean m_isREPORT_WEBSERVICE = false;
    public static boolean m_isAPPLICATION_WEBSERVICE = false;
	
    /**
     * Maps a numeric service type onto the flags: 0 turns on both products, 1 only report, 2 only
     * application, and any other value changes nothing. The web-service flags copy
     * LicenseHandler.isWebService at call time. Flags accumulate across calls, so calling with 1
     * and then with 2 leaves both set, and the label becomes ALL-PRODUCTS.
     */
    public static void setLicenseType(int serviceType, String strServiceType)
    {
        switch (serviceType) 
        {
	        case 0:
		        m_isAPPLICATION = true;
		        m_isREPORT = true;
		        m_isREPORT_WEBSERVICE = LicenseHandler.isWebService;
		        m_isAPPLICATION_WEBSERVICE = LicenseHandler.isWebService;
		      	break;
		      	
	        case 1:
	        	m_isREPORT = true;
	        	m_isREPORT_WEBSERVICE = LicenseHandler.isWebService;
	        	licenseType = strServiceType;
	        	break;
	        	
	        case 2:
	        	m_isAPPLICATION = true;
	        	m_isAPPLICATION_WEBSERVICE = LicenseHandler.isWebService;
	        	licenseType = strServiceType;
	        	break;
        }
     	
        // Case 0 never stores strServiceType, so this branch supplies its label. It also replaces
        // a single-product label once both flags are on.
        if (m_isAPPLICATION && m_isREPORT) {
            licenseType = "ALL-PRODUCTS";
        }
     }
	
	/**
	 * Registers this object as the singleton. A second construction while one is registered
	 * throws, so release() must run first.
	 */
	public ResourceManager() throws ManagerException
	{		
		if ( instance != null)
			throw new ManagerException("[OZ Internal Error] Alread instantiated");
		
		instance = this;
	}	
	
	/**
	 *  load properies, initialize manager 
	 */
	public void initialize() throws ManagerException
	{
		// Managers are built in a fixed order. Path properties and the log manager come first
		// because later steps read config file names and log through them. The DB config is loaded
		// before the pool because the pool takes its vendor list. An exception from one step
		// leaves every field after it unset.
		cat.info("Start initialize OZ");
		
		this.pathProperties = PathProperties.getInstance();
		this.logManager = OZLogManager.getInstance();
		
		if(this.logManager.getMailActive()) {
			cat.debug( "Send mail function is activated." );
		} else {
			cat.debug( "Send mail function is not activated." );
		}
		
		OZItemEncryptionManager.loadProductKeys();
		
		this.dbConfigManager = OZDBConfigManager.getInstance(this.pathProperties.getOZDBConfigFileName());
		
		// The pool is created from its own config file plus the vendor list read from the DB
		// config just loaded.
		this.connectionManager = PoolManager.getInstance(this.pathProperties.getConnectionPoolConfigureFileName(), 
			dbConfigManager.getVendors() 
		);
 
 		this.uslManager = USLManager.getReference(this.pathProperties.getUSLConfigureFileName());
 		this.webServiceManager = OZWebServiceManager.getInstance(this.pathProperties.getOZServiceConfigFileName());
 		
		this.repositoryAdapter = OZRepositoryAdapterFactory.getInstance();
		
		// Start time in whole seconds since the epoch, narrowed to int; for example 5,500 ms
		// becomes 5.
		OZRepositoryAdapterManager.SERVER_START_TIME = (int)(System.currentTimeMillis() / 1000);
		
		this.cacheFrameworkManager = CacheFrameworkManager.getInstance();
		this.sdmManager = ScheduledDataModuleManager.getInstance();		
		this.dataBindInfoManager = DataBindInfo.getInstance(this.pathProperties.getDataBindConfigureFileName());
		
		try
		{
			// Catching Throwable rather than Exception also covers linkage errors when the
			// optional SAP library is absent. The field is then null, so callers of
			// getSAPClientManager() must check for null, and release() skips it.
			this.sapClientManager = SAPClientManager.getInstance();
		}
		catch(Throwable t)
		{
			cat.debug("SAP JCO library loading fail." + t.getMessage());
			this.sapClientManager = null;
		}
		
		this.monitor = new MonitorLogManager(this.pathProperties.getMonitorConfigureFileName());
		
		this.clientInfoManager = ClientInfoManager.getInstance(this.pathProperties.getClientInfoConfigureFileName());
		this.udlManager = new UserDefinedLogManager(this.pathProperties.getOZUDLConfigFileName());
		this.udrManager = new UDRManager(this.pathProperties.getOZUDRConfigFileName()); 
		this.dataSourceManager = new AttributeRegistry(this.pathProperties.getDataSourceConfigFileName());
		this.externalModuleManager = new ExternalModuleManager(this.pathProperties.getExternalModuleConfigFileName());
		
		this.mailManager = OZMailManager.getInstance();
		
		// The HTML5 viewer config name falls back to the SVG viewer config only when the HTML5
		// file is missing and the SVG file exists. If both files are missing, the HTML5 name is
		// kept as is. The health checker name follows the same rule below.
		String html5ConfigFileName = this.pathProperties.getHTML5ManagerConfigFileName();
		String html5HealthCheckerConfigfileName = this.pathProperties.getHTML5HealthCheckerConfigfileName();  
		
		File fileHtml5 = new File(html5ConfigFileName);
		
		if(!fileHtml5.exists())
		{
			File svgFile = new File(this.pathProperties.getSVGViewerConfigFileName());
			
			if(svgFile.exists())
			{
				html5ConfigFileName = this.pathProperties.getSVGViewerConfigFileName();
			}
		}
		
		File html5HealthChecker = new File(html5HealthCheckerConfigfileName);
		
		if(!html5HealthChecker.exists())
		{
			File healthChecker = new File(this.pathProperties.getHealthCheckerConfigfileName());
			
			if(healthChecker.exists())
			{
				html5HealthCheckerConfigfileName = this.pathProperties.getHealthCheckerConfigfileName();
			}
		}
		
		this.svgViewerManager = new SVGViewerManager(html5ConfigFileName, html5HealthCheckerConfigfileName);
		
		// The shared directory is prepared only when the viewer manager reports server use.
		if(this.svgViewerManager.getUseServer())
		{
			this.svgViewerManager.intShardDirectory();
		}
		
 		// Bare standalone mode uses a StandAlonePolicy in place of the shared SecurityPolicy;
 		// release() likewise skips the pool shutdown in that mode. The policy starts the ViewerChecker,
 		// whose cleanup reads the SVG viewer manager made above.
 		if ( OZServer.isBareStandAlone )
			this.securityPolicyManager = StandAlonePolicy.createStandAlone(this.pathProperties.getSecurityPolicyConfigureFileName());
		else
			this.securityPolicyManager = SecurityPolicy.createInstance(this.pathProperties.getSecurityPolicyConfigureFileName());

		this.schedulerManager = new SchedulerManager(this.pathProperties.getSchedulerManagerConfigFileName());
		this.consoleManager = new WebConsoleConfig(this.pathProperties.getWebConsoleManagerConfigFileName());
		
		try
		{
			// Same optional-library pattern as SAP: on any Throwable the MongoDB manager stays
			// null.
			this.mongodbManager = MongoDBClientManager.getInstance();
		}
		catch(Throwable t)
		{
			cat.debug("MongoDB library loading fail." + t.getMessage());
			this.mongodbManager = null;
		}
		
		this.qrcodeManager = new QRCodeManager(this.pathProperties.getQRCodeConfigFileName());

		try
		{
			// Same pattern again: if the OData library fails to load, getODataManger() returns
			// null.
			this.odataManager = ODataManager.getInstance();
		}
		catch(Throwable t)
		{
			cat.debug("OData library loading fail." + t.getMessage());
			this.odataManager = null;
		}
		
		this.monitorHtml5Manager = new MonitorHTML5Manager(this.pathProperties.getMonitorHTML5ManagerConfigureFileName());
		
		cat.debug("java script init loading.");

		// Within this one call, a JavaScript context is entered, given the standard objects and an
		// ObjectCreator bound as OZCreator, then exited, and the creator is released. Any failure
		// here is only logged as a warning, so initialize() still returns normally.
		Context cx = null;
		ObjectCreator objCreator = null;
		
		try
		{
			cx = Context.enter();
			ScriptableObject scope = cx.initStandardObjects();
			
			objCreator = new ObjectCreator(scope);
			ScriptableObject.putProperty(scope, "OZCreator", Context.javaToJS(objCreator, scope));
			
			if(cx != null)
			{
				Context.exit();
			}
			
			if(objCreator != null)
			{
				objCreator.Release();
			}
		}
		catch(Throwable t)
		{
			cat.warn("Java Script init loading fail : " + t.getMessage(), t);
		}
	}
	
	public int getPaperBoxUser()
	{
		return LicenseHandler.getPaperBoxUser();
	}
	
	public int getOZRCount()
	{
		return LicenseHandler.getPaperOZRCount();
	}
	
	
	/**
	 * Converts the static flags back to a service type for OZFrameworkFactory.init: both flags
	 * give 0, report only gives 1, application only gives 2, and neither leaves -1. A
	 * LicenseException from the factory is logged and rethrown as a ManagerException that keeps
	 * its error code.
	 */
	public void loadingFramework() throws ManagerException
	{
		try
		{	
			cat.info( "Loading " + licenseType + " frameworks ...." );
			
        	int serviceType = -1;
        	
        	if ( m_isREPORT && m_isAPPLICATION ) 
        	{
        		serviceType = 0;
			} 
			else if ( m_isREPORT ) 
			{
				serviceType = 1;
			} 
			else if ( m_isAPPLICATION ) 
			{
				serviceType = 2;
			}
 			   
        	int count = OZFrameworkFactory.init(serviceType);
        	cat.debug( "Registered " + count + " frameworks for " + licenseType );
		}
		catch(LicenseException e)
		{
			cat.error(Helper.msg(e.getErrorCode(), e.getMessage()));
			throw new ManagerException(e.getErrorCode(), "FrameworkFactory", e.getMessage(), e);
		}
	}
	
	/**
	 * Must be called before stop(), stopForNTService() or restart(), which all forward to this
	 * service.
	 */
	public void setService(MainService service)
	{
		this.service = service;
	}
	
	public MainService getService()
	{
		return this.service;
	}	
	
	/**
	 *  release resource
	 */
	public void release()
	{
		// In bare standalone mode the pool is left running; otherwise the connection manager is
		// cast to PoolManager and shut down. The repository is closed next. A failure there is
		// only logged, so the remaining managers are still released.
		if ( !OZServer.isBareStandAlone )
			((PoolManager)this.connectionManager).release();
		
		try
		{
			this.repositoryAdapter.getOZRepository().closeRepository();			
		}
		catch ( Exception e )
		{
			cat.error("Resource releasing ", e );
		}
		
		// From here on, each manager is released only when its field is set. This covers optional
		// ones such as SAP that initialize() may leave null.
		if ( this.logManager != null) 
		{
			this.logManager.release();
		}
		
		OZRepositoryAdapterFactory.release();

		if(this.uslManager != null)
		{
			this.uslManager.release();
		}		
		
		if(this.cacheFrameworkManager != null)
		{
			this.cacheFrameworkManager.release();
		}
		
		if(this.sdmManager != null)
		{
			this.sdmManager.reset();
		}
		
		if(this.dataBindInfoManager != null)
		{
			this.dataBindInfoManager.clearInstance();
		}
		
		if(this.webServiceManager != null)
		{
			this.webServiceManager.release();
		}
		
		if(this.monitor != null)
		{
			this.monitor.release();
		}
		
		if(this.securityPolicyManager != null)
		{
			this.securityPolicyManager.release();
		}
		
		if(this.mailManager != null)
		{
			this.mailManager.release();
		}
		
		if(this.sapClientManager != null)
		{
			this.sapClientManager.release();
		}
		
		if(this.dbConfigManager != null)
		{
			this.dbConfigManager.release();
		}
		
		if(this.udlManager != null)
		{
			this.udlManager.clearInstance();
		}
		
		if(this.udrManager != null)
		{
			this.udrManager.release();
		}
		
		// Dropping the references lets the managers be collected. Clearing instance means
		// getInstance() returns null from here on and a new ResourceManager may be constructed.
		this.logManager = null;
		this.connectionManager = null;
		this.uslManager = null;

		this.cacheFrameworkManager = null;
		this.sdmManager = null;
		
		this.monitor = null;
		instance = null;
		this.securityPolicyManager = null;
		this.sapClientManager = null;
		this.dataBindInfoManager = null;
		this.clientInfoManager = null;
		this.webServiceManager = null;
		this.dbConfigManager = null;
		this.udlManager = null;
		this.mailManager = null;
		this.udrManager = null;
		this.qrcodeManager = null;
		
		// The HTML5 monitor manager is released after the singleton is cleared, and its field is
		// left set.
		if(this.monitorHtml5Manager != null)
		{
			this.monitorHtml5Manager.release();
		}
		
		// Asks the JVM to collect the managers released above.
		System.gc();
	}
	
	/**
	 * Returns null after release(), since the field is cleared there.
	 */
	public PoolManager getPoolManager()
	{
		return (PoolManager)this.connectionManager;
	}
	
	public USLManager getUSLManager()
	{
		return this.uslManager;
	}
	
	public PathProperties getPathProperties()
	{
		return this.pathProperties;
	}
	
	public MonitorLogManager getMonitor()
	{
		return this.monitor;
	}
	
	public UserDefinedLogManager getUDLManager()
	{
		return this.udlManager;
	}
	
	public OZRepositoryAdapterManager getRepositoryAdapter()
	{
		return this.repositoryAdapter;
	}
	
	public CacheFrameworkManager getCacheFramworkManager()
	{
		return this.cacheFrameworkManager;
	}
	
	public ScheduledDataModuleManager getSDMManager()
	{
		return this.sdmManager;
	}
	
	public SecurityPolicy getSecurityPolicyManagerEx()
	{
		return this.securityPolicyManager;
	}
	
	public SAPClientManager getSAPClientManager()
	{
		return this.sapClientManager;
	}
	
	public DataBindInfo getDataBindInfoManager()
	{
		return this.dataBindInfoManager;
	}
	
	public OZWebServiceManager getWebServiceManager()
	{
		return this.webServiceManager;
	}
	
	public ClientInfoManager getClientInfoManager()
	{
		return this.clientInfoManager;
	}
	
	public OZDBConfigManager getOZDBConfigManager()
	{
		return this.dbConfigManager;
	}
	
	public AttributeRegistry getDataSourceManager()
	{
		return this.dataSourceManager;
	}
	
	public ExternalModuleManager getExternalModuleManager()
	{
		return this.externalModuleManager;
	}
	
	public OZMailManager getOZMailManager()
	{
		return this.mailManager;
	}
	
	public UDRManager getUDRManager()
	{
		return this.udrManager;
	}
	
	public OZLogManager getLogManager()
	{
		return this.logManager;
	}
	
	public SVGViewerManager getSVGViewerManager()
	{
		return this.svgViewerManager;
	}
	
	public SchedulerManager getSchedulerManager()
	{
		return this.schedulerManager;
	}
	
	public WebConsoleConfig getConsoleManager()
	{
		return this.consoleManager;
	}
	
	public MongoDBClientManager getMongodbManager()
	{
		return this.mongodbManager;
	}
	
	public QRCodeManager getQRcodeManager()
	{
		return this.qrcodeManager;
	}
	
	public ODataManager getODataManger()
	{
		return this.odataManager;
	}
	
	public MonitorHTML5Manager getMonitorHTML5Manager()
	{
		return this.monitorHtml5Manager;
	}

	/**
	 * Forwards csaServer unchanged to the stop method of the MainService given to setService().
	 */
	public void stop(boolean csaServer)
	{
		cat.info("Received the request for stopping the service.");
		
		if(this.service == null)
		{
			cat.error("[OZ Internal error. service is null");
		}
		
		this.service.stop(csaServer);
	}
	
	public void stopForNTService()
	{
		cat.info("Received the request for stopping the service by NT Service Control Manager.");
		
		if(this.service == null)
		{
			cat.error("[OZ Internal error. service is null");
		}
		
		this.service.stopForNTService();		
	}

	/**
	 * Looks up a manager by numeric code: 203 gives the pool, 206 the log manager, 201 this
	 * ResourceManager, 210 the monitor, 212 USL and 213 UDL. Any other code returns null, as do
	 * codes whose manager release() has cleared.
	 */
	public Object findManager(int what)
	{
		if(203 == what)
		{
			return this.connectionManager;
		}
		else if(206 == what)
		{
			return this.logManager;
		}
		else if(201 == what)
		{
			return this;
		}
		else if(210 == what)
		{
			return this.monitor;
		}
		else if(212 == what)
		{
			return this.uslManager;
		}
		else if(213 == what)
		{
			return this.udlManager;			
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Forwards to the service's restart and then requests garbage collection.
	 */
	public void restart()
	{
		cat.info("Received the request for restart the service.");
		
		if(this.service == null)
		{
			cat.error("[OZ Internal error. service is null");
		}
		
		this.service.restart();
		System.gc();
	}	
}
