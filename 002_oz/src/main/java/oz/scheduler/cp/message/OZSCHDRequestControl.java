/*
 * Carries one scheduler control request over the network and turns it into a response. read and
 * write use the same layout: the base header, an int type, a ServerInfo, then a tail that depends
 * on the type. The tail can be one or two property sets, a task id, or a local temp path, so the
 * two switches must stay in step. On the server, fetchMessage runs after read. It picks a logger
 * from the export map, applies license and access checks that can reject the type, dispatches to
 * the ClientManager singleton, and writes an OZSCHDResponseControl to the given stream.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.lang.reflect.Method;

import oz.OZThreadLocal;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.server.LicenseHandler;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;

/**
 * OZViewer Scheduler System - Request Message Object for Control
 *
 */
public class OZSCHDRequestControl extends OZSCHDRequestAbstract implements IMessageConst  {

	
	private static final OZLog normalLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDRequestControl");
	/**
	 * Used only when the export map asks for forcedebug; the logger name also carries
	 * OZThreadLocal.FORCEDEBUG.
	 */
	static final OZLog debugLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG + "OZSCHDRequestControl");
	/**
	 * Stays null until fetchMessage picks a logger, so read falls back to normalLog while it is
	 * unset.
	 */
	protected OZLog cat = null;
	
	/**
	 * serverinfo
	 */
	private ServerInfo serverInfo;

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	/**
	 * taskId
	 */
	private String taskId = "";

	/**
	 * Only pause and resume requests carry a task id on the wire; for other types this keeps its
	 * initial empty string or whatever the setter stored.
	 */
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * Type
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Property Map
	 */
	private SortProperties property;

	public SortProperties getProperty() {
		return property;
	}

	public void setProperty(SortProperties property) {
		this.property = property;
	}

	/**
	 * Property Map
	 */
	protected SortProperties exportMap;

	/**
	 * Sent only with the export, print and PDF types and with DIRECT_EXPORT_FILES. fetchMessage
	 * also reads global.serverloglevel and global.processorid from it and accepts a null map.
	 */
	public SortProperties getExportProperty() {
		return exportMap;
	}

	public void setExportProperty(SortProperties exportMap) {
		this.exportMap = exportMap;
	}
	
	/**
	 * Sent only for DIRECT_EXPORT_FILES, and copied into the response before the byte-array export
	 * runs.
	 */
	private String localTempPath = "";

	public String getLocalTempPath() {
		return localTempPath;
	}

	public void setLocalTempPath(String localTempPath) {
		this.localTempPath = localTempPath;
	}

	/**
	 * default constructor
	 */
	public OZSCHDRequestControl(){
		super();
		super.setClassName("oz.scheduler.cp.message.OZSCHDRequestControl");
	}

	/**
	 * Reading Control Request via Network
	 * 
	 * @param in -
	 *            Input Stream via Network for the control request
	 * @exception IOException
	 */
	public void read(OZDataInputStream in) throws IOException {
        try {
        	super.read(in);
        	// The type must be read before the ServerInfo tail is chosen, because it alone decides
        	// which fields follow.
        	type = in.readInt();
        	serverInfo = new ServerInfo();
    		serverInfo.read(in);
    		// Types with no case here read nothing more. For example, a GET_VERSIONS message ends
    		// right after the ServerInfo.
    		switch (type) {
    			case SET_SCHEDULERCONFIG:
    				property = readProperties(in);
                    break;
                case SET_TASKPAUSE :
                case SET_TASKRESUME :
                    taskId = in.readString();
                    break;
                case MAKE_PDF :
                case MAKE_PDF_POOLING :
                case MAKE_EXPORT :
                case GET_DIRECT_PRINT:
                case DIRECT_EXPORT_TASKRESULT:
                case DIRECT_PRINT_TASKRESULT:
                case DIRECT_EXPORT_TASKRESULT_FAIL:
                case DIRECT_EXPORT_BYTE_ARRAY:
                	property = readProperties(in);
                	exportMap = readProperties(in);
                	break;
                case DIRECT_EXPORT_FILES:
                	property = readProperties(in);
                	exportMap = readProperties(in);
                	localTempPath = in.readString();
                	break;
    		}
        } catch (IOException e) {
        	(cat != null ? cat : normalLog).error("Error occured during reading Message via network", e);
            // Rethrown after logging, so the caller still sees the original IOException.
            throw e;
        }
	}

	/**
	 * Writing Control Request via Network
	 * 
	 * @param out -
	 *            Output Stream via Network for the control request
	 * @exception IOException
	 */
	public void write(OZDataOutputStream out) throws IOException {
    	super.write(out);
    	out.writeInt(type);
    	// serverInfo must be set before write is called, because it is dereferenced without a
    	// check.
    	serverInfo.write(out);
		// Mirrors the switch in read field for field. Adding a type to one switch without the
		// other shifts every later field on the wire.
		switch (type) {
			case SET_SCHEDULERCONFIG:
				writeProperties(out, property);
                break;
            case SET_TASKPAUSE :
            case SET_TASKRESUME :
                out.writeString(taskId);
                break;
            case MAKE_PDF :
            case MAKE_PDF_POOLING :
            case MAKE_EXPORT:
            case GET_DIRECT_PRINT:
            case DIRECT_EXPORT_TASKRESULT:
            case DIRECT_PRINT_TASKRESULT:
            case DIRECT_EXPORT_TASKRESULT_FAIL:
            case DIRECT_EXPORT_BYTE_ARRAY:
                writeProperties(out, property);
                writeProperties(out, exportMap);
                break;
            case DIRECT_EXPORT_FILES:
            	writeProperties(out, property);
                writeProperties(out, exportMap);
                out.writeString(localTempPath);
                break;
		}
	}

	/**
	 * Makes response message for the control request via network. 
	 * 
	 * @param out -
	 *            message fetched from request and send to client via network
	 * @exception SchedulerException
	 */
	public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
		try {
			//***** SET LOG LEVEL START  *****//
			if(exportMap!=null){
				String serverLogLavel = exportMap.getProperty("global.serverloglevel", "");
				if(serverLogLavel.equals("forcedebug")){
					/*if serverLogLevel is forcedebug, set this value to ThreadLocal*/
					OZThreadLocal.set(serverLogLavel);
					// debugLog is static, so this priority change applies to every instance
					// sharing that logger.
					debugLog.setPriority("FORCEDEBUG");
					cat = debugLog;
				}else{
					cat = normalLog;
				}
			}else{
				cat = normalLog;
			}
			//***** SET LOG LEVEL END *****//
			
			if(LicenseHandler.isHtml5Manager || LicenseHandler.isHtmlFormServer){
				// Under either HTML5 license flag, only types 27, 51, 80 and 85 get through; any
				// other type is rejected with 270006001 before dispatch.
				if(type != 27 
						&& type != 51
						&& type != 80
						&& type != 85){
					throw new SchedulerException(270006001, "Scheduler server license does not exist.");
				}
			}
			// When getImmediately() is true, the listed types need launch_type equal to
			// "immediately" ignoring case. For example, "IMMEDIATELY" passes and "schedule" fails
			// with 270006002. DIRECT_EXPORT_FILES and the config, pause and resume types are not
			// checked here.
			if(OZScheduler.getImmediately()){
				switch(type){
				case MAKE_PDF:
				case MAKE_PDF_POOLING:
				case MAKE_EXPORT:
				case GET_DIRECT_PRINT:
				case DIRECT_EXPORT_TASKRESULT:
				case DIRECT_PRINT_TASKRESULT:
				case DIRECT_EXPORT_TASKRESULT_FAIL:
				case DIRECT_EXPORT_BYTE_ARRAY:
					if(!property.getProperty("launch_type").equalsIgnoreCase("immediately")){
						cat.error("Requested service is not supported in this license");
						throw new SchedulerException(270006002, "Requested service is not supported in this license" );
					}
					break;
				}
			}
			
			// restricted requests need a client that is allowed access
			if( !PropertiesManager.isAccessDenied() && !serverInfo.getIsAccessid() ){
				switch (type){
					case MAKE_PDF:
					case MAKE_PDF_POOLING:
					case MAKE_EXPORT:
					case GET_DIRECT_PRINT:
					case DIRECT_EXPORT_TASKRESULT:
					case DIRECT_PRINT_TASKRESULT:
					case SET_TASKPAUSE:
					case SET_TASKRESUME:
					case DIRECT_EXPORT_TASKRESULT_FAIL:
					case DIRECT_EXPORT_BYTE_ARRAY:
					case DIRECT_EXPORT_FILES:
						throw new SchedulerException(20702001, "This request is not allowed.");
				}
			}
			cat.debug("Reading Message is successfully completed");
			// The response echoes the request's version and type so the client can decode the
			// matching payload.
			OZSCHDResponseControl res = new OZSCHDResponseControl();
			res.setVersion(getVersion());
			res.setType(getType());
			String processorId = "";
			// A non-empty id becomes a bracketed prefix. For example, "P1" gives the debug line
			// "[P1] Function Type [...]"; an empty value leaves no prefix.
			if(exportMap!=null&&exportMap.get("global.processorid")!=null){
				processorId = exportMap.get("global.processorid");
				if(!StringUtil.isEmpty(processorId)) processorId = "[" + processorId + "] ";
			}
			cat.debug(processorId + "Function Type [" + OZSCHDRequestAbstract.getTypeName(getType()) + "]");
			ClientManager manager = ClientManager.getInstance();
			// Config, pause and resume set no result on the response. Types with no case here,
			// MAKE_PDF_POOLING among them, reach default and send the response with only version
			// and type.
			switch (type) {
				case SET_SCHEDULERCONFIG :
					manager.setSchedulerConfig(serverInfo, property);
                    break;
                case SET_TASKPAUSE :
                	manager.setTaskPause(serverInfo, taskId);
                    break;
                case SET_TASKRESUME :
                	manager.setTaskResume(serverInfo, taskId);
                    break;
                case MAKE_PDF :
                    res.setResult(manager.makePDF(serverInfo, property, exportMap));
                    break;
                case MAKE_EXPORT :
                    // Only the boolean success flag of the export result is sent, while
                    // DIRECT_EXPORT_TASKRESULT sends the whole result object.
                    res.setResult(manager.export(serverInfo, property, exportMap, true).isSuccessful);
                    break;
                case GET_DIRECT_PRINT:
                	res.setResult(manager.print(serverInfo, property, exportMap).isSuccessful);
                	break;
                case GET_VERSIONS:
                	SortProperties serverInfoProperties = new SortProperties();
                	serverInfoProperties.setProperty("os.name", System.getProperty("os.name"));
                	serverInfoProperties.setProperty("os.version", System.getProperty("os.version"));
                	serverInfoProperties.setProperty("java.vendor", System.getProperty("java.vendor"));
                	serverInfoProperties.setProperty("java.version", System.getProperty("java.version"));
                	serverInfoProperties.setProperty("scheduler.version", OZSCHEDULERVER.getVersion());
                	try {
                		Runtime r = Runtime.getRuntime();
                		// availableProcessors is called through reflection. Any failure is
                		// swallowed, so cpu.count is then missing from the map while the other
                		// keys are still sent.
                		Method mSpecVersion = r.getClass().getMethod("availableProcessors");
                		serverInfoProperties.setProperty("cpu.count", mSpecVersion.invoke(r).toString());
                	} catch (Exception e) {
					}
                	res.setSchedulerVersions(serverInfoProperties);
                	break;
                case GET_THREAD_DUMP:
                	String logStr = null;
                	try {
                		// Throwable is caught, so even an Error from the dump falls back to a text
                		// that names the running java.version.
                		logStr = StringUtil.getThreadDump();
					} catch (Throwable e) {
						logStr = "Thread Dump is available in more than JRE1.5. your jre version is " + System.getProperty("java.version") + ".";
						logStr = logStr + "\r\n";
					}
                	res.setThreadDump(logStr);
                	break;
                case OZUDE_CLASSNAME_LIST:
                	res.setUDEClass(PropertiesManager.getUDEClass());
                	break;
                // Falls through on purpose: DIRECT_EXPORT_FILES sends the temp path and also the
                // same byte-array export as DIRECT_EXPORT_BYTE_ARRAY.
                case DIRECT_EXPORT_FILES:
                	res.setLocalTempPath(localTempPath);
                	// falls through
                case DIRECT_EXPORT_BYTE_ARRAY:
                	res.setDirectExportByteArray(manager.exportByteArray(serverInfo, property, exportMap, true));
                	break;
                case DIRECT_EXPORT_TASKRESULT :
                	res.setDirectExportResult(manager.export(serverInfo, property, exportMap, true));
                    break;
                case DIRECT_EXPORT_TASKRESULT_FAIL :
                    res.setDirectExportResult(manager.export(serverInfo, property, exportMap, false));
                    break;
                case DIRECT_PRINT_TASKRESULT:
                	res.setDirectPrintResult(manager.print(serverInfo, property, exportMap));
                	break;
                default:
                    break;
			}
			// The response is written and flushed only when every check and call succeeded; on an
			// exception this method writes nothing.
			res.write(out);
			out.flush();
        } catch(SchedulerException e) {
        	cat.error("Exception occured during fetching", e);
            throw e;
        } catch(IOException e) {
        	cat.error("Exception occured during fetching", e);
            // IOException is wrapped as SchedulerException code 20701000 and keeps only the
            // original message.
            throw new SchedulerException(20701000, e.getMessage());
        }finally{
        	// Clearing the thread-local here means the next request handled on the same thread
        	// does not inherit forcedebug.
        	if(!StringUtil.isEmpty(OZThreadLocal.get())){
        		OZThreadLocal.unset();// forcedebug dispose
        	}
        }
	}
}
