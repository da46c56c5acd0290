/*
 * Loads up to two pluggable logger classes from a properties file, one under OZ_USER_DEFINED_LOG
 * and one under OZ_UDL_MONITOR, and forwards trace events to them with a pooled database
 * connection. The constructor stores the path and calls load. load reads the file, builds the
 * attributes view with OZ home placeholders replaced, and passes a resolved copy to startService
 * for each section. startService registers a logger only when the section's Active value is true
 * and its class loads and initializes. The enabled flags record whether that registration
 * happened, and trace and traceMonitor return at once when their flag is false.
 */
package oz.framework.udl;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import oz.framework.db.ConnectionPool;
import oz.framework.db.OZConnection;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.udl.OZMonitorLogTarget;
import oz.udl.OZUserDefinedLogTarget;
import oz.udl.OZUserDefinedLogTarget_Servlet5;
import oz.udl.OZUserDefinedLogger;
import oz.udl.OZUserDefinedLogger_Servlet5;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * OZ User defined log manager.<br>
 * Loads the logger classes configured in the ozudl configuration file and forwards trace events to them.
 */
public class UserDefinedLogManager {
	protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".udl");

	String configPath;

	/**
	 * Keyed by the section prefix; it holds only loggers whose init call succeeded.
	 */
	private HashMap loggers = null;
	
	private boolean userDefinedEnabled;
	private boolean monitorEnabled;
	
	public void clearInstance(){
		instance = null;
	}
	
	public boolean isUserDefinedEnabled(){
		return userDefinedEnabled;
	}
	
	public boolean isMonitorEnabled(){
		return monitorEnabled;
	}

	/**
	 * Set by the constructor and cleared by clearInstance; each new manager replaces it.
	 */
	private static UserDefinedLogManager instance;

	/**
	 * @throws ManagerException
	 */
	public UserDefinedLogManager(String filePath) throws ManagerException {
		configPath = filePath;		
		loggers = new HashMap();
		load();
		instance = this;	
	}
	
	private OZAttributeList attributes;
	
	/**
	 * Runs on every load, so attributes are rebuilt from scratch. Both services read as inactive
	 * with an empty class unless the file says otherwise.
	 */
	private void setDefaults(){
		attributes = new OZAttributeList();
		attributes.put("OZ_USER_DEFINED_LOG.Active", "false");
		attributes.put("OZ_USER_DEFINED_LOG.Class", "");
		attributes.put("OZ_UDL_MONITOR.Active", "false");
		attributes.put("OZ_UDL_MONITOR.Class", "");		
	}
	
	
	public void load() throws ManagerException {
		
		SortProperties orgProps = readConfig();
		
		setDefaults();
		Vector keys = orgProps.propertyNames();
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			String value = orgProps.getProperty(key);
			if (value == null)
				continue;
			// Values in attributes get the same OZ home substitution that resolvePaths applies to
			// the copy startService reads.
			value = PathProperties.getInstance().replaceOZHOME(value);
			attributes.put(key, value);
		}
		
		SortProperties properties = resolvePaths(orgProps);
		
		
		// start log service.
		String inv = "OZ_USER_DEFINED_LOG";
		startService(properties, inv);
		// True only if startService put a logger under this key. A class-loading failure leaves it
		// false without an exception.
		userDefinedEnabled = this.loggers.containsKey(inv);
		inv = "OZ_UDL_MONITOR";
		startService(properties, inv);
		monitorEnabled = this.loggers.containsKey(inv);
	}
	
	public OZAttributeList getAttributes(){
		return attributes;
	}		

	/**
	 * A missing Active key, or "false" in any case, disables the section with a log line. Any
	 * other value except "true", such as "yes", returns without registering a logger and without
	 * logging.
	 */
	private void startService(SortProperties properties, String inv)
			throws ManagerException {
		
	    //##### Start OZ USER DEFINED LOG		
        if (properties.getProperty(inv+".Active") == null) {
    		cat.info("Disable " + inv + " oz user defined log service.");
            return;
        } else {
    		if (properties.getProperty(inv+".Active").compareToIgnoreCase("false") == 0) {
    			cat.info("Disable " + inv + " oz user defined log service.");
    			return;
    		}
        }
        
        if (properties.getProperty(inv+".Active").equalsIgnoreCase("true")) {
            Object uConfigService=createLogger(properties, inv);
            if (uConfigService==null) return;
            if (uConfigService instanceof OZUserDefinedLogger) {
	            OZUserDefinedLogger config=(OZUserDefinedLogger) uConfigService;
	            // The logger names its own pool alias; if no such pool exists, init receives a
	            // null connection. A borrowed connection is returned in finally even when init
	            // fails. The failure becomes a ManagerException that propagates out of load.
	            ConnectionPool pool = ResourceManager.getInstance().getPoolManager().
	                            getConnectionPoolByAlias(config.getOZDBAlias());
            	OZConnection con=null;
	        	try {
	            	if (pool==null)
	        			config.init(null, cat);
	        		else {
	    	        	con = pool.getConnection();
	    	        	config.init(con, cat);	            	
	        		}	            		
	        	}catch(Exception e) {
	                throw new ManagerException(e.getMessage());
	        	}finally {
	    			if ( con != null) pool.freeConnection(con);
	        	}	        	
	            loggers.put(inv, config);        
	        } else if (uConfigService instanceof OZUserDefinedLogger_Servlet5) {
	        	// Same steps as the branch above, for the Servlet5 logger type.
	        	OZUserDefinedLogger_Servlet5 config=(OZUserDefinedLogger_Servlet5) uConfigService;
	            ConnectionPool pool = ResourceManager.getInstance().getPoolManager().
	                            getConnectionPoolByAlias(config.getOZDBAlias());
            	OZConnection con=null;
	        	try {
	            	if (pool==null)
	        			config.init(null, cat);
	        		else {
	    	        	con = pool.getConnection();
	    	        	config.init(con, cat);	            	
	        		}	            		
	        	}catch(Exception e) {
	                throw new ManagerException(e.getMessage());
	        	}finally {
	    			if ( con != null) pool.freeConnection(con);
	        	}	        	
	            loggers.put(inv, config);        	
	        }

            cat.info("Activated " + inv + " oz user defined log service.");            
            
        } 
	}
	
	
	/**
	 * Instantiates the class through its no-argument constructor. An empty name, a load failure,
	 * or a class implementing neither logger type is logged and yields null, which startService
	 * treats as disabled.
	 */
	private Object createLogger(SortProperties properties, String udlType) throws ManagerException{
		Object uConfigService=null;		
		String className = properties.getProperty(udlType+".Class");
		
        if (className==null || "".equals(className)) { 
    		cat.error("oz user defined log service class name is null.");
            return null;
        }

        // class Loading
        try {
            uConfigService=Class.forName(className).newInstance();
            if (!(uConfigService instanceof OZUserDefinedLogger) && 
            	!(uConfigService instanceof OZUserDefinedLogger_Servlet5)
           ) {
            	throw new Exception("className");
            }
        } catch(Exception e) {
			cat.error("oz user defined log service class loading error : "+e.getMessage(), e);
			return null;
        }
        return uConfigService;
	}
	


	/**
	 * When the registered logger is the Servlet5 type, the target passed in must be an
	 * OZUserDefinedLogTarget_Servlet5, or the cast throws ClassCastException.
	 */
	public void trace(OZUserDefinedLogTarget parameters) {
		if (!this.userDefinedEnabled) return;
		// anything other than a plain OZUserDefinedLogger is handled as the Servlet5 variant
		if (this.loggers.get("OZ_USER_DEFINED_LOG") instanceof OZUserDefinedLogger) {
			traceWithLogger(parameters, (OZUserDefinedLogger)this.loggers.get("OZ_USER_DEFINED_LOG"));
		} else {
			traceWithServletLogger((OZUserDefinedLogTarget_Servlet5)parameters, (OZUserDefinedLogger_Servlet5)this.loggers.get("OZ_USER_DEFINED_LOG"));
		}
	}
	
	/**
	 * The monitor logger must be a plain OZUserDefinedLogger, because a Servlet5 monitor class
	 * would fail this cast.
	 */
	public void traceMonitor(OZMonitorLogTarget parameters){
		if (!this.monitorEnabled) return;
		traceWithLogger(parameters, (OZUserDefinedLogger)this.loggers.get("OZ_UDL_MONITOR"));
	}
	
	
	/**
	 * Borrows a connection for each call and returns it in finally; if no pool exists for the
	 * alias, traceLog gets null. Exceptions are logged by message only and are not rethrown.
	 */
	private void traceWithLogger(OZUserDefinedLogTarget parameters, OZUserDefinedLogger logger){
		if(null == logger) return;
		ConnectionPool pool = null;
		OZConnection con = null;		
		try{
			pool = ResourceManager.getInstance().getPoolManager().getConnectionPoolByAlias(logger.getOZDBAlias());
			if(pool != null) con = pool.getConnection();
			logger.traceLog(parameters, con, cat);
		}catch(Exception e){
			cat.error(e.getMessage());
		}finally{
			if (con != null) pool.freeConnection(con);
		}		
	}
	
	/**
	 * Mirrors traceWithLogger for the Servlet5 types, with the same connection and error handling.
	 */
	private void traceWithServletLogger(OZUserDefinedLogTarget_Servlet5 parameters, OZUserDefinedLogger_Servlet5 logger){
		if(null == logger) return;
		ConnectionPool pool = null;
		OZConnection con = null;		
		try{
			pool = ResourceManager.getInstance().getPoolManager().getConnectionPoolByAlias(logger.getOZDBAlias());
			if(pool != null) con = pool.getConnection();
			logger.traceLog(parameters, con, cat);
		}catch(Exception e){
			cat.error(e.getMessage());
		}finally{
			if (con != null) pool.freeConnection(con);
		}		
	}

    /**
     * Reads the configuration file; a missing file yields a configuration with the user defined log disabled.
     * @throws ManagerException 
     */
	private SortProperties readConfig() throws ManagerException {

		FileInputStream managerFile = null;

		SortProperties properties = null;
		try {
			properties = new SortProperties();
			// In bare standalone mode a missing file is not opened at all. A one-line
			// configuration disabling OZ_USER_DEFINED_LOG is loaded instead, and the absent
			// OZ_UDL_MONITOR key disables the monitor too.
			if (OZServer.isBareStandAlone && !new File(configPath).exists()) {
				StringBuffer sb = new StringBuffer();
				sb.append("OZ_USER_DEFINED_LOG.Active=false\n");
				BufferedReader br = new BufferedReader(new StringReader(sb.toString()));
				properties.load(br);
			} else {
				System.out.println(" use '"+configPath+"' as ozudl.properites");
				managerFile = new FileInputStream(configPath);
				properties.load(managerFile);
			}
			return properties;

		} catch (FileNotFoundException e) {
			// Outside standalone mode a missing file gets the same disabled configuration. Only a
			// read error on an existing file aborts, with code 10401004.
			StringBuffer sb = new StringBuffer();
			sb.append("OZ_USER_DEFINED_LOG.Active=false\n");
			BufferedReader br = new BufferedReader(new StringReader(sb.toString()));
			try {
				properties.load(br);
			} catch (Exception ee) {
				//ignore
			}			
			return properties;
		} catch (IOException e) {
			File dir = new File(".");
			String msg = "oz currnet path: "+dir.getAbsolutePath()+" [File Name : "+configPath
							+ "] I/O Error. Fail to read this configuration file.";
			cat.error(msg, e);
			throw new ManagerException(10401004,
					"User Defined Log Manager",
					msg, e);
		}finally{
			try {
				if(managerFile != null){
					managerFile.close();
				}
			} catch (IOException e) {
				cat.error("Can't close OZUDLManager configure file");
			}
		}
	}

	/**
	 * Writes the given properties to the configuration file.
	 * @throws ManagerException 
	 */
	public void saveConfig(Properties properties) throws ManagerException {
		// Overwrites the file instead of appending and writes only the Active and Class keys of
		// the two sections, so any other keys are dropped. Nothing is reloaded: the loggers stay
		// as they are until load runs again.
		String fileName = configPath;
		cat.info("Start save properties...");
		FileOutputStream receiverFileOut = null;


		PrintWriter pw = null;
		try {
			receiverFileOut = new FileOutputStream(fileName, false);
			pw = new PrintWriter(new OutputStreamWriter(receiverFileOut));
			pw
					.println("###");
			pw
					.println("###    configuraion of OZ User Defined Log");
			pw
					.println("###    Last Modified : " + new Date());
			pw
					.println("###");
			pw.println();
			
	        String active = properties.getProperty("OZ_USER_DEFINED_LOG.Active", "false");
	        pw.println("OZ_USER_DEFINED_LOG.Active="+active);
	        // A Class line is written only when Active equals "true", ignoring case. Otherwise a
	        // commented placeholder is written, and the Class entry in the caller's properties
	        // object is cleared as well.
	        if (active.equalsIgnoreCase("true")) {
		        pw.println("OZ_USER_DEFINED_LOG.Class="+properties.getProperty("OZ_USER_DEFINED_LOG.Class",""));
	        } else {
		        pw.println("#OZ_USER_DEFINED_LOG.Class=");
		        properties.setProperty("OZ_USER_DEFINED_LOG.Class","");
	        }
	        
	        pw.println();

	        active = properties.getProperty("OZ_UDL_MONITOR.Active", "false");
	        pw.println("OZ_UDL_MONITOR.Active="+active);
	        if (active.equalsIgnoreCase("true")) {
		        pw.println("OZ_UDL_MONITOR.Class="+properties.getProperty("OZ_UDL_MONITOR.Class",""));
	        } else {
		        pw.println("#OZ_UDL_MONITOR.Class=");
		        properties.setProperty("OZ_UDL_MONITOR.Class","");
	        }
	        
	        pw.println();

	        pw.println("###    End.");
	        // PrintWriter reports write errors through checkError instead of throwing, so only a
	        // failure to open the file reaches the caller, as code 10401003.
	        pw.flush();
	        cat.info("End save properties.");
		} catch (FileNotFoundException e) {
			throw new ManagerException(10401003, "User Defined Log Manager", "Fail to find ozudl configuration file. " + e.getMessage());
		} finally{
			if (pw != null) {
				pw.close();
			}
		}
	}
    
	/**
	 * Returns a copy of the properties with the OZ home placeholders in their values replaced.
	 */
	private SortProperties resolvePaths(SortProperties properties){
		// Keys whose value is null are skipped, so the copy can hold fewer entries than
		// propertyNames lists.
		SortProperties resolcedProperties = new SortProperties();
		Vector keys = properties.propertyNames();
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			String value = properties.getProperty(key);
			if (value == null)
				continue;
			value = PathProperties.getInstance().replaceOZHOME(value);
			resolcedProperties.put(key, value);
		}
		return resolcedProperties;
	}

}
