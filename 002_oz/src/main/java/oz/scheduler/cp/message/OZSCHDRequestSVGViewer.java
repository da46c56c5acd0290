/*
 * Carries one SVG viewer or scheduler request over the scheduler's binary protocol and executes it
 * on the receiving side. One side fills fields through the setters and calls write; the other side
 * rebuilds the same fields with read and then calls fetchMessage. fetchMessage dispatches on type
 * to a ViewerFacade call and writes an OZSCHDResponseSVGViewer back to the stream. The type
 * integer fixes both the field layout on the wire and the facade method used. Newer trailing
 * fields are present only when the message version reaches the matching SCHEDULER_CP_ constant.
 * Request-style operations mint a fresh token, while check and get operations reuse the token read
 * from the stream.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;

import oz.OZThreadLocal;
import oz.framework.cp.ParamCipher;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.ThreadContext;
import oz.scheduler.cleanup2.JSONUtils;
import oz.scheduler.cleanup2.ViewerFacade;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.main.OZScheduler;
import oz.server.LicenseHandler;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSCHEDULERVER;

/**
 * Implements IMessageConst so the operation type constants and the protocol version thresholds can
 * be used unqualified in the three switches below.
 */
public class OZSCHDRequestSVGViewer extends OZSCHDRequestAbstract implements IMessageConst
{
	/**
	 * Default log used by fetchMessage when the request does not ask for forced debugging; read
	 * also falls back to it when cat has not been chosen yet.
	 */
	private static final OZLog logger = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION+".OZSCHDRequestSVGViewer");
	/**
	 * Static and therefore shared by every instance; fetchMessage sets its priority to FORCEDEBUG
	 * each time a request carries the forcedebug priority.
	 */
	static final OZLog forceDebugLog = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + OZThreadLocal.FORCEDEBUG+ "OZSCHDRequestSVGViewer"); 
	
	/**
	 * Chosen at the start of each fetchMessage call, either forceDebugLog or logger, and null
	 * until then.
	 */
	protected OZLog cat = null;              
	/**
	 * Written first after the base header and read back before anything else, so it decides which
	 * fields follow on the wire and which ViewerFacade branch runs.
	 */
	private int type;

	public int getType() {
		return type;
	}
	public void setType(int type){
		this.type = type;
	}
	/**
	 * Starts empty and is filled by read for check/get types; request types overwrite it with
	 * createToken inside fetchMessage, so a token sent for those types is never read.
	 */
	private String token = "";
	private String jsonString;
	/**
	 * Second identifier used only by GET_EXPORT and GET_PRINT, where it is joined to token in the
	 * response token ID and passed to the facade.
	 */
	private String exportToken;
	private String alias;
	/**
	 * Defaults to an empty string because read only fills it when the version reaches
	 * SCHEDULER_CP_SERVERURL, and it is still handed to JSONUtils on older versions.
	 */
	private String alternateServer = "";
	private ServerInfo serverInfo;
	private String charSet;
	private String requestURI;
	private String docindex;
	private String pagenum;
	private String htmlStatus;
	private String fileName;
	/**
	 * Integer forwarded unchanged to the NEWFRAME, REQUEST_SCHEDULER_* and REFLECT facade calls;
	 * it is set through setHashCode rather than a matching setter name.
	 */
	private int hashValue;
	private String processorID;
	/**
	 * Starts as an empty string so that priority.equals and StringUtil.isEmpty in fetchMessage
	 * work when the version is below SCHEDULER_CP_SERVERLOG_LEVEL and read never fills it.
	 */
	private String priority = "";
	private String pdfContent = "";
	/**
	 * Starts empty; fetchMessage publishes it to ThreadContext only when non-empty, and it is read
	 * only from SCHEDULER_CP_ACCESSID versions onward.
	 */
	private String globalAccessID = "";
	/**
	 * Number of entries written and read for ozds and params in the two REQUEST_SCHEDULER
	 * print/export layouts.
	 */
	private int docCnt;
	/**
	 * Parallel to params: entry i of each belongs to the same document and they are interleaved on
	 * the wire as ozds[i], params[i].
	 */
	private String[] ozds;
	private String[] params;

	/**
	 * Configuration sent with SVGVIEWER_SET_PROPERTY; write needs it set for that type and read
	 * fills it through readProperties.
	 */
	private SortProperties property;
	
	public ServerInfo getServerInfo() {
		return serverInfo;
	}
	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
	public SortProperties getProperty() {
		return property;
	}
	public void setProperty(SortProperties property) {
		this.property = property;
	}
	public void setJsonString(String jsonString)
    {
        this.jsonString = jsonString;
    }
	public String getJsonString()
    {
        return jsonString;
    }
	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
		
	}
	public void setAlias(String alias) {
		this.alias = alias;
		
	}
	public void setAlternateServer(String alternateServer) {
		this.alternateServer = alternateServer;
		
	}
	public void setToken(String token)
    {
        this.token = token;
    }
	public void setExportToken(String exportToken)
    {
        this.exportToken = exportToken;
    }
	public void setDocindex(String docindex)
    {
        this.docindex = docindex;
    }
	public void setPagenum(String pagenum)
    {
        this.pagenum = pagenum;
    }
	public void setHtmlStatus(String htmlStatus)
    {
        this.htmlStatus = htmlStatus;
    }
	public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
	public void setDocCnt(int docCnt)
	{
		this.docCnt = docCnt;
	}
	public void setOZDS(String[] ozds)
	{
		this.ozds = ozds;
	}
	public void setParams(String[] params)
	{
		this.params = params;
	}
	public void setCharSet(String charSet)
    {
        this.charSet = charSet;
    }
	/**
	 * Stores into hashValue, the field that the NEWFRAME, print, export, reflect and form export
	 * layouts carry.
	 */
	public void setHashCode(int hashValue)
	{
		this.hashValue = hashValue;
	}
	public void setProcessorID(String processorID) {
		this.processorID = processorID;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public void setPDFContent(String pdfContent) {
		this.pdfContent = pdfContent;
	}
	public void setGlobalAccessID(String globalAccessID) {
		this.globalAccessID = globalAccessID;
	}
	/**
	 * Defaults to empty; carried only when the version reaches SCHEDULER_CP_ORIGRISERVER, and the
	 * REFLECT layout never carries it.
	 */
	private String originServerURL = "";
	public void setOriginServerURL(String url) {
		this.originServerURL = url;		
	}
	/**
	 * The class name is passed as a literal, so moving or renaming this class means updating this
	 * string to match.
	 */
	public OZSCHDRequestSVGViewer()
    {
        setClassName("oz.scheduler.cp.message.OZSCHDRequestSVGViewer");
    }
	
	/**
	 * Needs read to have run first, because every branch uses fields that read fills. Order
	 * matters: logging and the access ID are set up before the license checks, so those checks log
	 * with the chosen logger. The finally block undoes the thread-local state on every exit path,
	 * including exceptions.
	 */
	@Override
	public void fetchMessage(OZDataOutputStream dos) throws SchedulerException, IOException
    {
		try
		{
	    	// Only the exact lowercase value forcedebug switches to the debug logger and sets the
	    	// thread-local marker; any other value, empty included, uses the normal logger.
	    	if(priority.equals("forcedebug"))
	    	{
	    		OZThreadLocal.set(priority) ;
	    		forceDebugLog.setPriority("FORCEDEBUG");
	    		cat = forceDebugLog; 
			}
			else
			{
				cat = logger;
			}
	    	// Published before any facade call so code running on this thread can look up the
	    	// access ID; the finally block removes it under the same non-empty test.
	    	if(!StringUtil.isEmpty(globalAccessID))
			{
				ThreadContext.putValue("accessid", globalAccessID);
			}
	    	// Thrown before a response object exists, so nothing is written to dos and the
	    	// SchedulerException catch below logs and rethrows it.
	    	if(LicenseHandler.isHtmlFormServer) {
	    		throw new SchedulerException(270006001,"Scheduler server license does not exist.");
	    	}
	        cat.debug("Reading Message is successfully completed");
	    	OZSCHDResponseSVGViewer response = new OZSCHDResponseSVGViewer();
	        response.setVersion(this.getVersion());
	        response.setType(getType());
	        // Prefix for the debug line: processorID "P7" gives "[P7] ", and a null or empty
	        // processorID gives an empty prefix.
	        String s = null;
	        if (StringUtil.isEmpty(processorID))
	            s = "";
	        else
	            s = "[" + processorID + "] ";
	        // When this flag is set every operation type is refused, after logging, with code
	        // 270006002, and no response is written.
	        if (OZScheduler.getImmediately())
	        {
	            cat.error("Requested service is not supported in this license");
	            throw new SchedulerException(270006002, "Requested service is not supported in this license");
	        }
	            
	        cat.debug((new StringBuilder()).append(s).append("Function Type [").append(getTypeName(getType())).append("]").toString());
	        // The same facade instance serves every branch; each case only picks the facade method
	        // and which request fields to pass.
	        ViewerFacade viewerFacade = ViewerFacade.getInstance();
	        // There is no default case, so an unknown type still writes a response that carries
	        // only the version and type set above.
	        switch (type)
	        {
	        
	        case SVGVIEWER_NEWFRAME: 
	        	// A new token replaces whatever token held; the same value goes into the facade
	        	// call and, for the child-properties variants, into the JSON built by JSONUtils.
	        	token = createToken();
	    		// Failures here are logged and swallowed, so the response is still written and
	    		// flushed, just without setJSONObject having been called.
	    		try{
	        	response.setJSONObject(viewerFacade.fetchNewFrame(new SortProperties(), JSONUtils.fromJsonSection(jsonString, "param", originServerURL, alternateServer), token, alias, hashValue));
	    		}catch(Exception e){
	    			cat.error(e.getMessage(), e);
	    		}
	        	break;
	        case SVGVIEWER_CHECKSTATUS: 
	        	response.setJSONObject(viewerFacade.fetchModelStatus(token, jsonString, processorID));
	    		break;
	        case SVGVIEWER_GETPAGE: 
	        	// The token ID is set before the facade call, so it is already on the response
	        	// even if fetchSvgResult throws.
	        	response.setTokenID(token);
	        	Hashtable render = viewerFacade.fetchSvgResult(token, jsonString, processorID);
	        	response.setFileContentWithError(render);
	        	break;
	        case SVGVIEWER_REQUEST_EXPORT: 
	        	response.setJSONObject(viewerFacade.buildExportRequest(token, jsonString, processorID));
	    		break;
	        case SVGVIEWER_CHECK_EXPORT: 
	        	response.setJSONObject(viewerFacade.fetchDeleteTime(token, jsonString));
	    		break; 
	        case SVGVIEWER_GET_EXPORT: 
	        	// The response token ID joins both tokens with "@": token "abc" and exportToken
	        	// "x1" give "abc@x1". GET_PRINT below uses the same form.
	        	response.setTokenID(token + "@" + exportToken);
	        	Hashtable export = viewerFacade.fetchSvgResultData(token, exportToken, charSet, processorID);
	        	response.setFileContent(export);
	        	break;
	        case SVGVIEWER_REQUEST_PRINT: 
	        	response.setJSONObject(viewerFacade.fetchRetryInfo(token, jsonString, processorID));
	    		break; 
	        case SVGVIEWER_CHECK_PRINT: 
	        	response.setJSONObject(viewerFacade.fetchSvgResultStatus(token, jsonString));
	    		break; 
	        case SVGVIEWER_GET_PRINT: 
	        	response.setTokenID(token + "@" + exportToken);
	        	Hashtable exportEdit = viewerFacade.createTaskMetadata(token, exportToken, processorID);
	        	response.setFileContent(exportEdit);
	        	break;
	        case SVGVIEWER_GET_PROPERTY: response.setProperty(viewerFacade.getConfiguration()); break;
	        // The configuration is read back after saving, so the response reflects whatever the
	        // facade actually stored rather than the incoming property.
	        case SVGVIEWER_SET_PROPERTY: viewerFacade.saveConfiguration(property); response.setProperty(viewerFacade.getConfiguration()); break;
	        case REQUEST_SCHEDULER_PRINT: 
	        	token = createToken();
	    		try{
	        	// Builds the facade input from the ozds/params pairs read for this type; if docCnt
	        	// was zero both arrays are empty.
	        	response.setJSONObject(viewerFacade.fetchLogProperties(new SortProperties(), JSONUtils.buildChildProperties(ozds, params, token, originServerURL, alternateServer), token, alias, hashValue));
	    		}catch(Exception e){
	    			cat.error(e.getMessage(), e);
	    		}
	        	break;
	        case CHECK_SCHEDULER_PRINT: response.setJSONObject(viewerFacade.fetchTransitionStatus(token, processorID)); break;
	        case GET_SCHEDULER_PRINT: 
	        	// The print result is fetched by token alone; no charset is passed here, unlike
	        	// GET_SCHEDULER_EXPORT.
	        	response.setTokenID(token); response.setFileContent(viewerFacade.fetchFontCheck(token)); 
	        	break;
	        
	        case REQUEST_SCHEDULER_EXPORT: 
	        	token = createToken();
	    		try{
	        	response.setJSONObject(viewerFacade.fetchConnection(new SortProperties(), JSONUtils.buildChildProperties(ozds, params, token, originServerURL, alternateServer), token, alias, hashValue));
	    		}catch(Exception e){
	    			cat.error(e.getMessage(), e);
	    		}
	        	break;
	        case CHECK_SCHEDULER_EXPORT: response.setJSONObject(viewerFacade.fetchModelTransition(token, processorID)); break;
	        case GET_SCHEDULER_EXPORT: 
	        	// charSet comes from the stream for this type and is passed to the facade together
	        	// with the token.
	        	response.setTokenID(token); response.setFileContent(viewerFacade.fetchRegistryOutput(token, charSet)); 
	        	break;
	        case SVGVIEWER_GETMHTPAGE: 
	        	// requestURI is used only by this branch and is read from the stream just for
	        	// SVGVIEWER_GETMHTPAGE.
	        	response.setTokenID(token); response.setFileContentWithError(viewerFacade.fetchMhtPage(token, jsonString, requestURI, processorID)); 
	        	break;
	        case SVGVIEWER_GETIMAGE: 
	        	response.setTokenID(token);
	        	// This branch passes the five string fields read for SVGVIEWER_GETIMAGE in their
	        	// wire order after token, without processorID.
	        	Hashtable ozpdf = viewerFacade.fetchServerList(token, htmlStatus, docindex, pagenum, fileName);
	        	response.setFileContent(ozpdf);
	        	break;
	        case SVGVIEWER_GETPDFPAGE: 
	        	response.setTokenID(token); response.setFileContentWithError(viewerFacade.fetchPdfPage(token, jsonString, processorID)); 
	        	break;
	        
	        case REQUEST_SCHEDULER_REFLECT:
	        	token = createToken();
	    		try{
				// pdfContent and fileName are passed straight from the stream; this is the only
				// request-style branch that builds no SortProperties.
				response.setJSONObject(viewerFacade.fetchOzReflectJson(token, alias, hashValue, fileName, pdfContent));
	    		}catch(Exception e){
	    			cat.error(e.getMessage(), e);
	    		}
				break;
	        case CHECK_SCHEDULER_REFLECT: response.setJSONObject((viewerFacade.fetchRegistryExportStatus(token, processorID))); break;
	        case GET_SCHEDULER_REFLECT: response.setTokenID(token); response.setFileContent(viewerFacade.fetchFile(token)); break;
	        case REQUEST_SCHEDULER_FORMEXPORT:  
	        	token = createToken();
	    		try{
	        	// params holds exactly one element for this type because read allocates a
	        	// single-element array; the final string labels the facade call.
	        	response.setJSONObject(viewerFacade.fetchRegistryEntry(new SortProperties(), JSONUtils.mergeJsonProperties(params, token, originServerURL, alternateServer), token, alias, hashValue, "RequestSchedulerFormExport"));
	    		}catch(Exception e){
	    			cat.error(e.getMessage(), e);
	    		}
	    		break;
	        // The label here pairs with the RequestSchedulerFormExport label passed when the form
	        // export was requested.
	        case CHECK_SCHEDULER_FORMEXPORT: response.setJSONObject((viewerFacade.fetchModelTransitionEnd(token, processorID, "CheckSchedulerFormExport"))); break;
	        // Uses the same facade method as GET_SCHEDULER_EXPORT, keyed by token and charSet.
	        case GET_SCHEDULER_FORMEXPORT: response.setTokenID(token); response.setFileContent(viewerFacade.fetchRegistryOutput(token, charSet)); break;
	        }
	        // The response is written with the same version this request carried, so its own
	        // version-gated fields match the peer.
	        response.write(dos);
	        dos.flush();
        }
		catch(SchedulerException se)
		{
			// SchedulerExceptions, including the license refusals above, are logged and rethrown
			// unchanged, keeping their original codes.
			cat.error((new StringBuilder()).append("Exception occured during fetching").toString(),se);
            throw se;
		}
        catch (IOException e) {
        	cat.error((new StringBuilder()).append("Exception occured during fetching").toString(),e);
            // I/O failures while writing the response are wrapped with code 20701000, so callers
            // see only SchedulerException or the unchecked exceptions.
            throw new SchedulerException(20701000, e.getMessage());
        }
		finally
		{
			// The thread-local is cleared whenever priority is non-empty, not only when it was
			// forcedebug.
			if (!StringUtil.isEmpty(priority)) {
				OZThreadLocal.unset();
			}
			if(!StringUtil.isEmpty(globalAccessID))
			{
				ThreadContext.removeValue("accessid");
			}
		}
    }
	
	/**
	 * Holds the same text as the literal key that fetchMessage passes to ThreadContext.
	 */
	final String  accessIdKey = "accessid";
	/**
	 * Must consume exactly the bytes write produced for the same type and version; any field added
	 * here needs the same type, position and version check in write, or every later read on the
	 * stream is misaligned.
	 */
	@Override
	public void read(OZDataInputStream dis) throws IOException
    {
		try
        {
			// The base header is consumed first, and getVersion below depends on the version that
			// it reads.
			super.read(dis);
            type = dis.readInt();
            switch (type)
            {
            case SVGVIEWER_NEWFRAME: 
            	jsonString = dis.readString();
            	alias = dis.readString();
	        	hashValue = dis.readInt();
            	processorID = dis.readString();
            	// Optional trailing fields always follow this order: priority, alternateServer,
            	// accessID, originServerURL, each present only from its own version threshold
            	// onward.
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_SERVERURL){
					alternateServer = dis.readString();
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
            	if(getVersion() >= SCHEDULER_CP_ORIGRISERVER){
					originServerURL = dis.readString();
				}
	        	break;
            case SVGVIEWER_CHECKSTATUS: 
            	token = dis.readString();
            	jsonString = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 
	    		break;
            case SVGVIEWER_GETPAGE: 
            	token = dis.readString();
            	jsonString = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 
	    		break;
            case SVGVIEWER_REQUEST_EXPORT: 
            	token = dis.readString();
            	jsonString = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
	    		break;
            case SVGVIEWER_CHECK_EXPORT: 
            	token = dis.readString();
            	jsonString = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
	    		break;
            case SVGVIEWER_GET_EXPORT: 
            	token = dis.readString();
            	exportToken = dis.readString();
            	charSet = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
            	break;
            case SVGVIEWER_REQUEST_PRINT: 
            	token = dis.readString();
            	jsonString = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
	    		break; 
            case SVGVIEWER_CHECK_PRINT: 
            	token = dis.readString();
            	jsonString = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
	    		break; 
            case SVGVIEWER_GET_PRINT: 
            	token = dis.readString();
            	exportToken = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 
	    		break;
            case SVGVIEWER_GET_PROPERTY: 
            	serverInfo = new ServerInfo();
                serverInfo.read(dis);
	    		break;
	    	case SVGVIEWER_SET_PROPERTY:
	    		serverInfo = new ServerInfo();
                serverInfo.read(dis);
                property = readProperties(dis);
	            break;
            case REQUEST_SCHEDULER_PRINT: 
            	alias = dis.readString();
            	docCnt = dis.readInt();
            	// A negative docCnt makes the array allocation throw NegativeArraySizeException,
            	// which is not an IOException and so bypasses the catch below.
            	ozds = new String[docCnt];
            	params = new String[docCnt];
            	// Pairs arrive interleaved: with docCnt 2 the order is ozds[0], params[0],
            	// ozds[1], params[1].
            	for(int i=0;i<docCnt;i++)
            	{
            		ozds[i] = dis.readString();
            		params[i] = dis.readString();
            	}
            	hashValue = dis.readInt();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();
				}
            	if(getVersion() >= SCHEDULER_CP_SERVERURL){
					alternateServer = dis.readString();
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
            	if(getVersion() >= SCHEDULER_CP_ORIGRISERVER){
					originServerURL = dis.readString();
				}
	        	break;
	        
	        case CHECK_SCHEDULER_PRINT: 
            	token = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
	    		break;
            case GET_SCHEDULER_PRINT: 
            	token = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 
	    		break;
            
            case REQUEST_SCHEDULER_EXPORT: 
            	alias = dis.readString();
            	docCnt = dis.readInt();
            	ozds = new String[docCnt];
            	params = new String[docCnt];
            	for(int i=0;i<docCnt;i++)
            	{
            		ozds[i] = dis.readString();
            		params[i] = dis.readString();
            	}
            	hashValue = dis.readInt();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_SERVERURL){
					alternateServer = dis.readString();
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
            	if(getVersion() >= SCHEDULER_CP_ORIGRISERVER){
					originServerURL = dis.readString();
				}
	        	break;
            case CHECK_SCHEDULER_EXPORT: 
            	token = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
	    		break;
            case GET_SCHEDULER_EXPORT: 
            	token = dis.readString();
            	charSet = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}
	    		break;
            case SVGVIEWER_GETMHTPAGE: 
            	token = dis.readString();
            	jsonString = dis.readString();
            	requestURI = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 
	    		break;
            case SVGVIEWER_GETIMAGE: 
            	token = dis.readString();
            	htmlStatus = dis.readString();
            	docindex = dis.readString();
            	pagenum = dis.readString();
            	fileName = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 
	    		break;
            case SVGVIEWER_GETPDFPAGE: 
            	token = dis.readString();
            	jsonString = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 
	    		break;
            // This layout has no originServerURL field, and write leaves it out in the same way.
            case REQUEST_SCHEDULER_REFLECT:
				alias = dis.readString();
				fileName = dis.readString();
				pdfContent = dis.readString();
				hashValue = dis.readInt();
				processorID = dis.readString();
				if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
				if(getVersion() >= SCHEDULER_CP_SERVERURL){
					alternateServer = dis.readString();
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 	
				break;
	        case CHECK_SCHEDULER_REFLECT: 
	        	token = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
	    		break;
            case GET_SCHEDULER_REFLECT: 
            	token = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 
	    		break;
	        case REQUEST_SCHEDULER_FORMEXPORT:   
	        	alias = dis.readString();
				// Form export always carries exactly one parameter string, unlike the counted
				// print and export layouts.
				params = new String[1];
				String paramTmp = dis.readString();
				// The check ignores case because only paramTmp is lowercased:
				// "[EncryptedForServer].[OZ1].abc" matches, and substring at the 27-character
				// prefix length passes "abc" to ParamCipher.digestString.
				if(paramTmp.toLowerCase().startsWith("[encryptedforserver]" + ".[oz1]."))
				{
					params[0] = ParamCipher.digestString(paramTmp.substring(("[encryptedforserver]" + ".[oz1].").length()));
				}
				else
				{
					// Parameters without the prefix are stored exactly as received.
					params[0] = paramTmp;
				}
				hashValue = dis.readInt();
				processorID = dis.readString();
				if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
				if(getVersion() >= SCHEDULER_CP_SERVERURL){
					alternateServer = dis.readString();
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	
            	if(getVersion() >= SCHEDULER_CP_ORIGRISERVER){
					originServerURL = dis.readString();
				}
	        	break;
	        case CHECK_SCHEDULER_FORMEXPORT: 
	        	token = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
            	if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 
	    		break;
	        case GET_SCHEDULER_FORMEXPORT: 
	        	token = dis.readString();
	        	charSet = dis.readString();
            	processorID = dis.readString();
            	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
					priority = dis.readString();	
				}
				if(getVersion() >= SCHEDULER_CP_ACCESSID){
					globalAccessID = dis.readString();
				}	 
	    		break;
            }
        }
        catch(IOException e)
        {
        	// cat is only assigned in fetchMessage, which usually runs after read
        	OZLog log = (cat != null) ? cat : logger;
        	log.error((new StringBuilder()).append("Error occured during reading Message via network").toString(), e);
            // The IOException is rethrown unchanged after logging, so the caller sees the original
            // failure.
            throw e;
        }
    }
	/**
	 * Writes only the fields of the current type, so type and the fields its case uses must be set
	 * beforehand; for example serverInfo for the property types and ozds/params for the counted
	 * layouts.
	 */
	@Override
	public void write(OZDataOutputStream dos) throws IOException 
	{
		// The header comes from the base class's writeSVG, and read consumes it with super.read
		// before the type integer.
		super.writeSVG(dos);
		dos.writeInt(type);
        switch (type)
        {
        case SVGVIEWER_NEWFRAME: 
        	dos.writeString(jsonString);
        	dos.writeString(alias);
        	dos.writeInt(hashValue);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_SERVERURL){
        		dos.writeString(alternateServer);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
        	}	
        	if(getVersion() >= SCHEDULER_CP_ORIGRISERVER){
				dos.writeString(originServerURL);
			}
        	break;
        case SVGVIEWER_CHECKSTATUS: 
        	dos.writeString(token);
        	dos.writeString(jsonString);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        case SVGVIEWER_GETPAGE: 
        	dos.writeString(token);
        	dos.writeString(jsonString);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        case SVGVIEWER_REQUEST_EXPORT:
        	dos.writeString(token);
        	dos.writeString(jsonString);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        case SVGVIEWER_CHECK_EXPORT:
        	dos.writeString(token);
        	dos.writeString(jsonString);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break; 
        case SVGVIEWER_GET_EXPORT: 
        	dos.writeString(token);
        	dos.writeString(exportToken);
        	dos.writeString(charSet);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
        	break;
        case SVGVIEWER_REQUEST_PRINT: 
        	dos.writeString(token);
        	dos.writeString(jsonString);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
        	break; 
        case SVGVIEWER_CHECK_PRINT: 
        	dos.writeString(token);
        	dos.writeString(jsonString);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break; 
        case SVGVIEWER_GET_PRINT: 
        	dos.writeString(token);
        	dos.writeString(exportToken);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        // serverInfo must be non-null for both property types; the getter and setter are how a
        // sender supplies it.
        case SVGVIEWER_GET_PROPERTY: serverInfo.write(dos); break;
    	case SVGVIEWER_SET_PROPERTY:
    		serverInfo.write(dos);
    		writeProperties(dos, property);
            break;
            
        case REQUEST_SCHEDULER_PRINT:
        	dos.writeString(alias);
        	dos.writeInt(docCnt);
        	// ozds and params must each hold at least docCnt entries, or the loop throws
        	// ArrayIndexOutOfBoundsException partway through the message.
        	for(int i=0;i<docCnt;i++)
        	{
        		dos.writeString(ozds[i]);
        		dos.writeString(params[i]);
        	}
        	dos.writeInt(hashValue);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_SERVERURL){
        		dos.writeString(alternateServer);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
        	}	
        	if(getVersion() >= SCHEDULER_CP_ORIGRISERVER){
				dos.writeString(originServerURL);
			}     	
            break;
	        
	        case CHECK_SCHEDULER_PRINT: 
	        	dos.writeString(token);
	        	dos.writeString(processorID);
	        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
	        		dos.writeString(priority);
	    		}
	        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
	        		dos.writeString(globalAccessID);
	            }
	    		break;
        case GET_SCHEDULER_PRINT:
        	dos.writeString(token);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        
        case REQUEST_SCHEDULER_EXPORT:
        	dos.writeString(alias);
        	dos.writeInt(docCnt);
        	for(int i=0;i<docCnt;i++)
        	{
        		dos.writeString(ozds[i]);
        		dos.writeString(params[i]);
        	}
        	dos.writeInt(hashValue);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_SERVERURL){
        		dos.writeString(alternateServer);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
        	}	
        	if(getVersion() >= SCHEDULER_CP_ORIGRISERVER){
				dos.writeString(originServerURL);
			}     	
            break;
        case CHECK_SCHEDULER_EXPORT:
        	dos.writeString(token);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        case GET_SCHEDULER_EXPORT:
        	dos.writeString(token);
        	dos.writeString(charSet);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        case SVGVIEWER_GETMHTPAGE:
        	dos.writeString(token);
        	dos.writeString(jsonString);
        	dos.writeString(requestURI);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        case SVGVIEWER_GETIMAGE:
        	dos.writeString(token);
        	dos.writeString(htmlStatus);
        	dos.writeString(docindex);
        	dos.writeString(pagenum);
        	dos.writeString(fileName);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        case SVGVIEWER_GETPDFPAGE:
        	dos.writeString(token);
        	dos.writeString(jsonString);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        // No originServerURL is written for reflect, matching read, so originServerURL stays empty
        // on the receiving side for this type.
        case REQUEST_SCHEDULER_REFLECT:
        	dos.writeString(alias);
			dos.writeString(fileName);
			dos.writeString(pdfContent);
			dos.writeInt(hashValue);
			dos.writeString(processorID);
			if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
				dos.writeString(priority);	
			}
			if(getVersion() >= SCHEDULER_CP_SERVERURL){
				dos.writeString(alternateServer);
			}
			if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }	
			break; 
        case CHECK_SCHEDULER_REFLECT:
        	dos.writeString(token);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        case GET_SCHEDULER_REFLECT:
        	dos.writeString(token);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        case REQUEST_SCHEDULER_FORMEXPORT:
        	dos.writeString(alias);
			// Only the first element of params is sent, so params must be non-null with at least
			// one entry for form export.
			dos.writeString(params[0]);
			dos.writeInt(hashValue);
			dos.writeString(processorID);
			if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
				dos.writeString(priority);	
			}
			if(getVersion() >= SCHEDULER_CP_SERVERURL){
				dos.writeString(alternateServer);
			}
			if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }	
			if(getVersion() >= SCHEDULER_CP_ORIGRISERVER){
				dos.writeString(originServerURL);
			}
        	break; 
        case CHECK_SCHEDULER_FORMEXPORT:
        	dos.writeString(token);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break; 
        case GET_SCHEDULER_FORMEXPORT:
        	dos.writeString(token);
        	dos.writeString(charSet);
        	dos.writeString(processorID);
        	if(getVersion() >= SCHEDULER_CP_SERVERLOG_LEVEL){
        		dos.writeString(priority);
    		}
        	if(getVersion() >= SCHEDULER_CP_ACCESSID){
        		dos.writeString(globalAccessID);
            }
    		break;
        }
	}
	/**
	 * One generator is shared by all instances and threads; each createToken call draws a fresh 16
	 * bytes from it.
	 */
	private static final SecureRandom TOKEN_RANDOM = new SecureRandom();

	// builds a token from the current time and random hex digits
	private String createToken() {
		// The token is the current time in decimal milliseconds followed by 32 hex characters from
		// 16 random bytes.
		byte[] bytes = new byte[16];
		TOKEN_RANDOM.nextBytes(bytes);
		StringBuilder uniqueValue = new StringBuilder();
		uniqueValue.append(System.currentTimeMillis());
		for (byte b : bytes) {
			// Masking with 0xff keeps negative bytes positive before formatting: byte -1 becomes
			// 255 and prints "ff", while byte 10 prints "0a" thanks to the zero padding.
			uniqueValue.append(String.format("%02x", b & 0xff));
		}
		return uniqueValue.toString();
	}
} /* OZSCHDRequestSVGViewer class end*/
