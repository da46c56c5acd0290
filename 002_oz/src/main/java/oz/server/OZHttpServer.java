/*
 * Routes each HTTP request, by its path info, query string, parameters and headers, to one
 * handler, and only the first handler that matches runs. The handlers cover the web console, data
 * reflection, the SVG/HTML5 viewer, server print and export, seal comparison, admin login and
 * status pages, SOAP and data-service calls, server-bound report export, repository GET access,
 * and the binary message protocol read from the body. doGet forwards most of its request kinds to
 * doPost, and doPost tries the routes in a fixed order. Before most handlers, existRequestURI
 * compares the request URL with the licensed request URI and may append the URL to a log file. The
 * handler objects, the resource manager and the license-port flags are static, so every instance
 * shares them. servletContext and cacheKeys are per-instance fields that each request overwrites,
 * and the getOZD overloads build report data through OZDMaker for callers.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;
import com.ralreto.zip.ZipEntry;
import com.ralreto.zip.ZipOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.GZIPOutputStream;

import javax.mail.internet.MimeUtility;

import oz.Helper;
import oz.OZLogThreadLocal;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.api.IReportInfo;
import oz.framework.cache.CacheFrameworkManager;
import oz.framework.cp.OZCPException;
import oz.framework.cp.ParamCipher;
import oz.framework.cp.client.OZDMaker;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.OZCPExceptionMessage;
import oz.framework.cp.message.repositoryex.OZRepositoryRequestGetItem;
import oz.framework.html5manager.Html5ManagerHandler;
import oz.framework.html5manager.ViewerChecker;
import oz.framework.log.OZLogManager;
import oz.framework.log.RecentLogData;
import oz.framework.log.ViewerDebugFileChecker;
import oz.framework.monitor.MonitorLogManager;
import oz.framework.policy.SecurityPolicy;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl;
import oz.framework.svgviewer.SVGViewerHandler;
import oz.framework.svgviewer.SVGViewerService;
import oz.framework.svgviewer.SchedulerCheckerExecutor;
import oz.framework.ws.OZAttribute;
import oz.framework.ws.OZWebServiceException;
import oz.framework.ws.wrapper.OZWS_Abstract;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZHttpSession;
import oz.server.servlet.OZServletContext;
import oz.server.servlet.OZServletException;
import oz.system2.LicenseChecker;
import oz.util.ArrayJoiner;
import oz.util.FileNameEncoder;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.util.json.JSONObject;
import oz.util.path.PathNormalizer;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.WebConsoleHandler;
import oz.framework.errorcode.OZErrorCode;

/**
 * The static handlers (msghandler, soapHandler, svgHandler, html5Handler) and mngr are
 * dereferenced without null checks, so they must be assigned before the first request is
 * dispatched.
 */
public class OZHttpServer {
	public static final String PRODUCT_NAME = "OZ-SERVER-FRAMEWORK-SERVLET";
	/**
	 * These version strings are read once from OZSERVERFRAMEWORKVER when the class initializes,
	 * and VERSION is printed in the status page banner.
	 */
	public static final String MAJOR_VERSION = OZSERVERFRAMEWORKVER.getMajor();
	public static final String MINOR_VERSION = OZSERVERFRAMEWORKVER.getMinor(); 
	public static final String VERSION = OZSERVERFRAMEWORKVER.getVersion();  
	public static final String OZSERVER_HOME = "OZSERVER_HOME";
	/**
	 * Serves the binary message protocol in doPost and runForViewer, and supplies
	 * checkSpecialLicense and createSession for repository GET requests.
	 */
	protected static MessageHandler msghandler;  
	/**
	 * Receives both SOAP and data-service requests, but only when the web service manager reports
	 * web services as enabled.
	 */
	protected static SOAPHandler soapHandler;
	/**
	 * Chosen per viewer function request: html5Handler when the SVG viewer manager's getUseServer
	 * is true, and svgHandler otherwise.
	 */
	protected static SVGViewerHandler svgHandler;
	protected static Html5ManagerHandler html5Handler;
	/**
	 * Computed once, on the first license check, from whether the licensed request URI contains
	 * ':80' or ':443'. When true, the request is also matched with its port written out.
	 */
	private static boolean licenseUriHasDefaultPort = false;
	/**
	 * Guards the one-time computation of licenseUriHasDefaultPort, so later calls reuse the stored
	 * result.
	 */
	private static boolean licenseUriChecked = false;
	/**
	 * When true, web console paths and bundled static files go to the console handlers, and the
	 * login and account pages are replaced by the console's index page.
	 */
	protected static boolean isWebconsole = false;
	/**
	 * Holds the context passed to the most recent doGet, doPost, doPut, doDelete or doOptions
	 * call. getServiceParams and showStatusPage read it.
	 */
	OZServletContext servletContext = null;
	/**
	 * The shared resource manager, used for monitor counts, the request-URI log, security policy
	 * and viewer settings. It is also passed to each OZDMaker.
	 */
	protected static ResourceManager mngr = null; 
	/**
	 * The servlet object given to the constructor, which getHttpServlet returns unchanged.
	 */
	Object httpServlet = null;
	/**
	 * Class-wide logger. A route key set on it during a request is cleared in doPost's finally
	 * block only when the security policy asks for a reset.
	 */
	protected static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".server"); 
	
	//OZHttpServer constructor 
	public OZHttpServer(Object servlet){
		this.httpServlet = servlet;     
	} 
		
	/**
	 * Returns the raw parameter value, or null when the parameter is absent.
	 */
	public static String getServletParameter(OZHttpServletRequest req, String name) {  
		return req.getParameter(name);
	}
	
	/**
	 * Does nothing here. A subclass can override it to act on the request and the web-service
	 * attributes.
	 */
	public void preProcess(OZHttpServletRequest req, OZAttribute[] attributes) throws OZWebServiceException
	{
	}
	
    private String buildRequestURI(OZHttpServletRequest req) {

        // the default ports 80 and 443 are left out
        String requestserver = req.getScheme() + "://" + req.getServerName();

        if ((req.getServerPort() != 80) && (req.getServerPort() != 443)) {
            requestserver += ":" + req.getServerPort();
        }

        return requestserver + req.getRequestURI();
    }
    
    private String buildRequestURIWithPort(OZHttpServletRequest req) {
    	String host = req.getScheme() + "://" + req.getServerName();
    	String h2 = host + ":" + req.getServerPort();
        return h2 + req.getRequestURI();
    }

    private String buildContextURL(OZHttpServletRequest req) {
    	String url = req.getScheme() + "://" + req.getServerName();
    	if ((req.getServerPort() != 80) && (req.getServerPort() != 443)) {
    		url += ":" + req.getServerPort();
    	}
    	
      return url + req.getContextPath();
    }
    
    /**
     * Appended to the directory returned by the log manager to form the path of the request-URI
     * log file.
     */
    private static String requestUriLogFileName = File.separator + "request_uri.log";
    /**
     * The mere presence of each of these parameter names selects the server print, viewer export
     * or form export route in doPost. The parameter values are never inspected.
     */
    private static String PRINT_PARAM = "requestServerPrint";
    private static String EXPORT_PARAM = "requestServerExport";
    private static String FORM_EXPORT_PARAM = "requestServerFormExport";
    
    public synchronized void saveRequestURI(String reqURI) {
        PrintWriter out = null;

        try {
        	// The path is the configured directory plus the fixed file name, normalized. An empty
        	// file is created first if none exists.
        	String urifname = PathNormalizer.normalize(mngr.getLogManager().getRequestURIFile() + OZHttpServer.requestUriLogFileName);
            File fd = new File(PathNormalizer.normalize(urifname));
            if (!fd.exists()) {
                fd.createNewFile();
            }

            // Opens the file in append mode with autoflush, so earlier entries are kept and each
            // println reaches the file at once.
            out = new PrintWriter(new FileOutputStream(urifname, true), true);

            StringBuffer sb = new StringBuffer();
            sb.append(mngr.getLogManager().getREQUESTURI().size() + 1);
            sb.append("\t");
            sb.append(reqURI);

            out.println(sb.toString());
            out.flush();

            // The map is updated only after the write succeeds. If the write throws, the URI stays
            // unrecorded and a later request tries the append again.
            mngr.getLogManager().getREQUESTURI().put(reqURI, "");
        } catch (Exception ex) {
        	 System.out.println("Error saving request_uri.log : " + ex.getMessage());
        } finally {
            // Closing in finally releases the file handle even when the write or the map update
            // throws.
            if (out != null) {
                out.flush();
                out.close();
                out = null;
            }
        }
    }
    
    /**
     * Logs the request URL and, when logging is active and the URL is new, records it in
     * request_uri.log. If a licensed request URI is configured, it then throws OZServletException
     * unless the license string contains the URL. useContext selects the context-level URL instead
     * of the full request URI. The test is a substring test, so a license string that lists
     * several URLs accepts any URL that appears anywhere in it.
     */
    public void existRequestURI(OZHttpServletRequest req, OZLog catLogger, boolean useContext) throws OZServletException {
        String reqURI = null;

        if (useContext) {
            reqURI = buildContextURL(req);
        } else {
            reqURI = buildRequestURI(req);
        }

        catLogger.info("REQUEST-URI : " + reqURI);
        // Recording happens before the license test, so a URL that then fails the license is still
        // written to the log.
        if (mngr.getLogManager().getRequestURIActive() && !mngr.getLogManager().getREQUESTURI().containsKey(reqURI)) {
        	this.saveRequestURI(reqURI);
        }

        // A null or empty licensed URI disables the check, so the request passes.
        if (LicenseHandler.requestURI != null && LicenseHandler.requestURI.length() > 0) {
            // On the first call only, detects whether the licensed URI spells out a default port,
            // so later calls know whether to also try the form with the port.
            if(!licenseUriChecked) {
              licenseUriChecked = true;
              if(LicenseHandler.requestURI.indexOf(":80") > 0 || LicenseHandler.requestURI.indexOf(":443") > 0) {
                licenseUriHasDefaultPort = true;
              }
            }
            
            boolean notExistURI = false;
      	    boolean notExistPortURI = false;

      	    if (LicenseHandler.requestURI.indexOf(reqURI) < 0) {
      	    	notExistURI = true;
      	    }
      	    if(licenseUriHasDefaultPort) {
      		    String urlwithport = this.buildRequestURIWithPort(req);
      		    if( LicenseHandler.requestURI.indexOf( urlwithport ) < 0 ) {
      		        notExistPortURI = true;
      		    }
      	    } else {
      		    // Without a default port in the license, the form with the port is treated as
      		    // absent, so only the port-less test decides.
      		    notExistPortURI = true;
      	    }
          	
      	    if(notExistURI && notExistPortURI) {
      		    catLogger.error("The current REQUEST-URI is " + reqURI + ". But the license one is " + LicenseHandler.requestURI);
      		    throw new OZServletException("Not registered on the license REQUEST-URI.");
      	    }
        }
    }
    
    public void checkURI(OZHttpServletRequest req, OZLog catLogger) throws OZServletException {
        String reqURI = buildRequestURI(req);
        catLogger.info("REQUEST-URI : " + reqURI);
        if (mngr.getLogManager().getRequestURIActive() && !mngr.getLogManager().getREQUESTURI().containsKey(reqURI)) {
      	    saveRequestURI(reqURI);
        }

        if (LicenseHandler.requestURI != null && LicenseHandler.requestURI.length() > 0) {
      	    String requestserver = req.getScheme() + "://" + req.getServerName();
      	    if ((req.getServerPort() != 80) && (req.getServerPort() != 443)) {
      		    requestserver += ":" + req.getServerPort();
      	    }

      	    if (LicenseHandler.requestURI.indexOf(requestserver) < 0) {
      		    catLogger.error("The current REQUEST-URI is " + this.buildRequestURI(req) + ". But the license one is " + LicenseHandler.requestURI);
      		    throw new OZServletException("Not registered on the license REQUEST-URI.");
      	    }
        }
    }
	
	/**
	 * Reads a string written as a 4-byte big-endian length followed by that many 2-byte big-endian
	 * UTF-16 code units. For example, length 2 followed by 00 61 00 62 gives "ab". A negative
	 * length is rejected, and running out of bytes throws EOFException.
	 */
	private String readString(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0) {
            throw new IOException("Invalid string length: " + len);
        }
        // The starting capacity is limited to half the bytes the stream reports as available, with
        // a minimum of 16, so a huge declared length does not allocate a huge buffer before any
        // data arrives.
        StringBuilder chars = new StringBuilder(Math.min(len, Math.max(in.available() / 2, 16)));
        for (int i = 0; i < len; i++) {
            int b1 = in.read();
            int b2 = in.read();
            // read() returns -1 at end of stream, so OR-ing both values is negative when either
            // byte is missing.
            if ((b1 | b2) < 0)
                throw new EOFException();
            // The high byte comes first, which is the order DataOutputStream.writeChars produces.
            chars.append((char) ((b1 << 8) + (b2 << 0)));
        }
        return chars.toString();
    }
	
	/**
	 * Tries the routes in this order and returns after the first one that matches: web console
	 * path, ozreflect data reflection, viewer function query, server print, server export, form
	 * export, seal comparison path, admin login or account creation, and finally the data-service,
	 * SOAP or server-export fallback. IOException and OZServletException are logged and rethrown
	 * unchanged, and any other Throwable is wrapped in OZServletException. doGet forwards many
	 * requests here, so reordering these routes changes GET handling too.
	 */
	public void doPost(OZHttpServletRequest req, OZHttpServletResponse res, OZServletContext servletContext)
		throws OZServletException, IOException {
		boolean isWebService = false;
		DataOutputStream out = null;
		this.servletContext = servletContext;
		
		// Web console requests return before the try block, so the error logging and the route-key
		// reset in its finally block do not apply to them.
		if (isWebconsole && isWebConsolePath(req)) {
			handleWebConsole(req, res, servletContext);
			return;
		}
		
		try {	
			// reflects user provided data back to the client
	        if (req.getParameter("ozreflect") != null) {
	        	cat.info("client IP:[ " + req.getRemoteAddr() + "] A handler is started. Active handler count is " + (mngr.getMonitor().getActiveHandlerCount() + 1));
	        	reflectUserData(req, res);
	        	return;
	        }

			// A missing query string becomes empty, so the pattern test below is skipped.
			String str = req.getQueryString() == null ? "" : req.getQueryString();
			// The whole query string must match the viewer function pattern, because matches()
			// rejects a partial match.
			if (!StringUtil.isEmpty(str) && SVGViewerService.functionRegex.matcher(str).matches()) {
				String accessid = req.getParameter("accessid");
				// When access ids are required, a missing accessid or a request the policy refuses
				// gets one of the fixed JSON error bodies instead of an exception.
				if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId()) {
					if(accessid == null) {
						cat.error("Invalid protocol version is received: accessid is required");
						writeResponseText(res, INVALID_ACCESSID_JSON);
						return;
					}
					// The access id goes onto the thread before the route-key step below, because
					// toRouteKey is fed from OZLogThreadLocal.get().
					OZLogThreadLocal.set(accessid);

					if(!ResourceManager.getInstance().getSecurityPolicyManagerEx().isRequestAllowed()) {
						cat.error("This request is not allowed.");

						writeResponseText(res, NOT_ALLOWED_JSON);
						return;
					}

					if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()) {
						cat.setRouteKey(StringUtil.toRouteKey(OZLogThreadLocal.get()));
					}
				}

				cat.info("client IP:[ " + req.getRemoteAddr() + "] A handler is started. Active handler count is " + (mngr.getMonitor().getActiveHandlerCount() + 1));

				// The license check runs after the access-id checks, so a refused request never
				// reaches it and is never written to request_uri.log.
				existRequestURI(req, OZHttpServer.cat, false);
				if(ResourceManager.getInstance().getSVGViewerManager().getUseServer()) {
					html5Handler.fetchMessage(this, req, res);
				} else {
					svgHandler.fetchMessage(this, req, res);
				}
				
				return;
			}  
			
			str = req.getParameter(OZHttpServer.PRINT_PARAM);
			if (str != null) {
				// Unlike the viewer route, a missing access id is tolerated here. A request the
				// policy refuses throws OZServletException, which the outer catch logs and
				// rethrows.
				if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId()) {
					String accessid = req.getParameter("accessid");
					if(!StringUtil.isEmpty(accessid)) {
						OZLogThreadLocal.set(accessid);
					}

					if(!ResourceManager.getInstance().getSecurityPolicyManagerEx().isRequestAllowed()) {
						throw new OZServletException("This request is not allowed.");
					}

					if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()) {
						cat.setRouteKey(StringUtil.toRouteKey(OZLogThreadLocal.get()));
					}
				}

				cat.info("client IP:[ " + req.getRemoteAddr() + "] A handler is started. Active handler count is " + (mngr.getMonitor().getActiveHandlerCount() + 1));

				existRequestURI(req, OZHttpServer.cat, false);
				// buildProperties must run before printPdf, which takes its result.
				ServerPrintHandler sph = new ServerPrintHandler(req, res, this);
				SortProperties props = sph.buildProperties();
				sph.printPdf(props);
				return;
			}

			// For viewer export, the handler is created with false as its last argument and is
			// given buildViewerProperties. The form export route below passes true and
			// buildDocumentProperties instead.
			String serverExport = req.getParameter(OZHttpServer.EXPORT_PARAM);
			if (serverExport != null) {
				if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId()) {
					String accessid = req.getParameter("accessid");
					if(!StringUtil.isEmpty(accessid)) {
						OZLogThreadLocal.set(accessid);
					}

					if(!ResourceManager.getInstance().getSecurityPolicyManagerEx().isRequestAllowed()) {
						throw new OZServletException("This request is not allowed.");
					}

					if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()) {
						cat.setRouteKey(StringUtil.toRouteKey(OZLogThreadLocal.get()));
					}
				}

				cat.info("client IP:[ " + req.getRemoteAddr() + "] A handler is started. Active handler count is " + (mngr.getMonitor().getActiveHandlerCount() + 1));

				ServerExportHandler seh = new ServerExportHandler(req, res, this, false);
				SortProperties viewer_props = seh.buildViewerProperties();
				seh.exportReport(viewer_props);
				return;
			}
			
			serverExport = req.getParameter(OZHttpServer.FORM_EXPORT_PARAM);
			if (serverExport != null) {
				ServerExportHandler seh = new ServerExportHandler(req, res, this, true);
				SortProperties form_export_props = seh.buildDocumentProperties();
				seh.exportReport(form_export_props);
				return;
			}

			// this is for SEAL Component
			if (isSealComparePath(req)) {
				cat.info("client IP:[ " + req.getRemoteAddr() + "] A handler is started. Active handler count is " + (mngr.getMonitor().getActiveHandlerCount() + 1));
				String sealRes = null;
				try {
					cat.debug("OZSEAL Compare Start Handing Message");
					// Without the seal license flag, the route answers with a JSON body of code
					// 2000, and its result object holds empty origin, target and matching fields.
					if (!LicenseHandler.isSeal) {
						cat.error("License Fail : Not supported \u2018USE-OZSEALCOMPARE\u2019 License.");
						JSONObject rootNode = new JSONObject();
					    rootNode.put("code", "2000");
					    rootNode.put("errmsg", "License Fail : Not supported \u2018USE-OZSEALCOMPARE\u2019 License.");
					    JSONObject resultNode = new JSONObject();
					    resultNode.put("origin", "");
					    resultNode.put("target", "");
					    resultNode.put("matching", "");
					    resultNode.put("matching", "");
					    rootNode.put("result", resultNode); 
					    sealRes = rootNode.toString();
					} else {
						// The comparison module is loaded by name at request time. If it is
						// absent, the ClassNotFoundException branch below answers with JSON code
						// 2001.
						Class sealClass = Class.forName("oz.sealcomparator.ImageCompareService");
						Object sealObj = sealClass.newInstance();
						
						// The Method lookup is kept in a static field after first use, but a new
						// module instance is still created for each request.
						if (sealCompareMethod == null) {
							sealCompareMethod = sealObj.getClass().getMethod("requestComparison", new Class[] { String.class, String.class, String.class });
						}
						
					    final String option = req.getParameter("option");
						// The arguments are the SealOrigin, SealTarget and option request
						// parameters. The module's String result becomes the response body
						// unchanged.
						sealRes = (String) sealCompareMethod.invoke(sealObj, req.getParameter("SealOrigin"), req.getParameter("SealTarget"), option);
					}
				} catch (ClassNotFoundException e) {
					cat.warn("ClassLoader Exception:" + e.getMessage(), e);
					JSONObject rootNode = new JSONObject();
				    rootNode.put("code", "2001");
				    rootNode.put("errmsg", "OZSealCompare Module not found.");
				    JSONObject resultNode = new JSONObject();
				    resultNode.put("origin", "");
				    resultNode.put("target", "");
				    resultNode.put("matching", "");
				    resultNode.put("matching", "");
				    rootNode.put("result", resultNode); 
				    
					sealRes = rootNode.toString();
	            } catch (Exception e) {
	            	cat.error(e.getMessage(), e);
	           	}
	            
	            // The JSON is written through the writer as application/json, and the writer is
	            // closed, which ends the response.
	            res.setContentType("application/json");
	            PrintWriter pw = res.getWriter();
	            pw.println(sealRes);
	            pw.flush();
	            pw.close();
	          	cat.debug("OZSEAL Compare End Handing Message");
	          	return;
            }
			
			// handleLoginForm returns true only after it has written a response for ozadminlogin
			// or createaccount. Otherwise dispatch continues below.
			if (handleLoginForm(req, res)) {
				  cat.info("client IP:[ " + req.getRemoteAddr() + "] A handler is started. Active handler count is " + (mngr.getMonitor().getActiveHandlerCount() + 1));
				  return;
			}

			// This flag decides below whether a SOAP or data-service request is served or refused.
			isWebService = mngr.getWebServiceManager().getISWebService();

			String ozserverexport = req.getParameter("ozserverexport");
			String enable = req.getParameter("ozds.enable");
			String format = req.getParameter("ozds.format");
			String odifullpath = req.getParameter("ozds.odifullpath");

			// errors[0] is set when ozds.enable is not 'true'. errors[1] is set when ozds.format
			// is not CSV, JSON, XML or SDM in any case. errors[2] is set when ozds.odifullpath is
			// missing or lacks '.odi'. ozserverExport, which marks a data-service request, stays
			// true only when all three checks pass and ozserverexport is not 'true'.
			boolean[] errors = new boolean[3];
			boolean ozserverExport = true;
			if (enable == null || !enable.equalsIgnoreCase("true")) {
				errors[0] = true;
			}

			if (format == null || (
				!format.equalsIgnoreCase("CSV") && 
				!format.equalsIgnoreCase("JSON") && 
				!format.equalsIgnoreCase("XML") &&
				!format.equalsIgnoreCase("SDM"))) {
				errors[1] = true;
			}

		    // The path only has to contain '.odi' somewhere once lowercased, so 'a/b.ODI' passes.
		    if ((odifullpath == null) || (odifullpath.toLowerCase().lastIndexOf(".odi") < 0)) {
			    errors[2] = true;
		    }

		    if (errors[0] || errors[1] || errors[2]) {
			    // Any failed check turns this request away from the data-service branch.
			    ozserverExport = false;
		    }

		    // An explicit ozserverexport=true always selects server export, even when every ozds
		    // check passes.
		    if(ozserverexport != null && ozserverexport.equalsIgnoreCase("true")) {
		    	ozserverExport = false;
		    }
		    
		    // Enabling the data service with a bad format or path is an error, not a fallback.
		    // With ozds.enable=true and ozds.format=PDF, this throws. With ozds.enable absent and
		    // ozds.format=PDF, it only sets errors[1] and continues.
		    if(!errors[0]) { // ozds.enable is true
		    	if( errors[1] || errors[2]) {
		    		throw new OZServletException("OZ Dataservice is not supported.");
		    	}
		    }

			// services[1] is 'pathInfo' when the request has path info or a 'wsdl' query, and
			// 'list' otherwise. See getServiceParams.
			String[] services = this.getServiceParams(req);

			// A request that is not a data-service request goes to handleServerExport when it has
			// no path info or when no SOAPAction header or parameter is present. Only SOAP and
			// data-service requests reach the final branch. For example, path '/ODIService' with a
			// SOAPAction header goes to the SOAP handler, while the same path without one goes to
			// server export.
			if (!"pathInfo".equals(services[1]) && !ozserverExport) {
				handleServerExport(req, res);
			} else if (!hasSoapAction(req) && !ozserverExport) {
				handleServerExport(req, res);
			} else {
				// SOAPAction request or OZ Dataservice request
				existRequestURI(req, OZHttpServer.cat, false);
				// This stream is neither flushed nor closed in this method.
				out = new DataOutputStream(new BufferedOutputStream(res.getOutputStream()));
				
				if (ozserverExport == true) {
					String accept_encoding = req.getHeader("Accept-Encoding");
					
					// Only the Content-Encoding header is set here, and this method wraps out in
					// no compressing stream.
					if( (accept_encoding != null) && (accept_encoding.indexOf("gzip") > -1) ) {
						res.setHeader("Content-Encoding", "gzip");
					}
					
					// The content type follows ozds.format: csv is served as text/html, json as
					// application/json, and xml or sdm as text/xml, all in UTF-8.
					if (format.equalsIgnoreCase("csv")) {
						res.setContentType("text/html; charset=utf-8");
					} else if (format.equalsIgnoreCase("json")) {
						res.setContentType("application/json; charset=utf-8");
					} else {
						res.setContentType("text/xml; charset=utf-8");
					}
				} else {
					res.setContentType("text/xml; charset=utf-8");
				}
				
				// Both SOAP and data-service requests need web services enabled, otherwise they
				// are refused with an exception.
				if (isWebService) {
					String ip = req.getRemoteAddr();
					soapHandler.fetchMessage(out, req, this, ip, services);
				} else {							
					throw new OZServletException("Not supported WebService.");
				}
			}
		} catch (IOException ie) {
			// IOException is logged with the network error code and rethrown unchanged, so the
			// container still sees an I/O failure.
			cat.error(Helper.msg(OZErrorCode.MODUL_GENERAL_NETWORK_IOERROR, "I/O Error. Fail to read or write message via network."), ie);
			throw ie;
		} catch (OZServletException oze) {
			cat.error(Helper.msg(OZErrorCode.MODUL_GENERAL_UNKNOWN_ERROR, oze.getMessage()), oze);
			throw oze;
		} catch (Throwable t) {
			// The wrapper keeps the original Throwable as its cause and appends its message to the
			// text.
			String msg = "Occured a unknown error.";
			cat.error(Helper.msg(OZErrorCode.MODUL_GENERAL_UNKNOWN_ERROR, msg), t);
			throw new OZServletException(msg + " : " + t.getMessage(), t);
		} finally {
			// Runs on every exit from the try block, including the early returns, so a route key
			// set for this request is cleared from the shared logger whenever the policy asks for
			// a reset.
			if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isResetRouteKey()) {
				cat.setRouteKey("");
			}
		}

		// Reached only when no route returned early and nothing was thrown.
		OZLogThreadLocal.unset();

	}
	
	/**
	 * Returns true if any header name equals 'SOAPAction' ignoring case or, failing that, any
	 * parameter name does. The value is not examined, so an empty SOAPAction header still counts.
	 */
	private boolean hasSoapAction(OZHttpServletRequest req) {
		Enumeration headerEnum = req.getHeaderNames();
		String headerNames;
		
		boolean hasSoap = false;
		
		while (headerEnum.hasMoreElements()) {
			headerNames = headerEnum.nextElement().toString();
			if (headerNames.equalsIgnoreCase("SOAPAction")) {
				hasSoap = true;
				break;
			}
		}
		
		if (!hasSoap) {
			Enumeration paraEnum = req.getParameterNames();
			while (paraEnum.hasMoreElements()) {
				headerNames = paraEnum.nextElement().toString();
				if (headerNames.equalsIgnoreCase("SOAPAction")) {
					hasSoap = true;
					break;
				}
			}
		}
		
		return hasSoap;
	}
	
	/**
	 * Reflective handle on runToServer, looked up on first use by either export mode. It is
	 * static, so all instances share it.
	 */
	@SuppressWarnings("all")
	private static Method runToServerMethod = null;
	
	/**
	 * Handles three entry modes. A Hashtable in the OZViewerExportParam request attribute runs an
	 * export in-process and stores the result in request attributes. An ozserverexport parameter
	 * runs a server-bound export that writes the exported file to the response. Any other request
	 * is read as a binary protocol message from the request body. The first two modes require the
	 * server-bind license and call the report engine through runToServer, passing this server, the
	 * request, the response, a parameter table and a logger.
	 */
	@SuppressWarnings("unchecked")
	private void handleServerExport(OZHttpServletRequest req, OZHttpServletResponse res) throws OZServletException, IOException {
		
		Object data = req.getAttribute("OZViewerExportParam");
		
		// In attribute mode, the license check uses the context-level URL (useContext is true)
		// instead of the full request URI.
		if ((data != null) && (data instanceof Hashtable))
		{
			this.useServerBind();
			existRequestURI(req, OZHttpServer.cat, true);
			
			try {
				// oz.report api server					
				ViewerChecker.getInstance().prepare();
				cat.debug("OZ Report api server start.");
				
				// The engine class is loaded by name for each call, and the viewer checker is
				// prepared just before.
				Class reportApiClass = Class.forName("oz.api.OZReportAPI");								
				Object reportObj = reportApiClass.newInstance();
				
				if (runToServerMethod == null) {
					runToServerMethod = reportObj.getClass().getMethod( "runToServer", new Class[] { Object.class, Object.class, Object.class, Hashtable.class, Object.class});
				}
				
				// The result Hashtable is stored in OZViewerExportResult. On failure that
				// attribute is set to null and the Throwable is stored in OZViewerExportError, so
				// the caller reads the outcome from the attributes instead of catching an
				// exception.
				req.setAttribute("OZViewerExportResult", (Hashtable) runToServerMethod.invoke(reportObj, new Object[] { this, req, res, (Hashtable) data, cat }));													    
				
				cat.debug("OZ Report api server finish.");
			} catch (Throwable t) {
				cat.error("OZ Viewer Export Error :" + t.getLocalizedMessage(), t);
				req.setAttribute("OZViewerExportResult", null);
				req.setAttribute("OZViewerExportError", t);
			}			
		} else {
			String ozserverexport = req.getParameter("ozserverexport");
			
			// Any ozserverexport value enters this branch, but only 'true' in any case exports.
			// Other values end with the 'option is false' error below.
			if (ozserverexport != null && ozserverexport instanceof String) {
				this.useServerBind();
				
				// A dedicated export logger is used for this request's license check and progress
				// messages.
				OZLog ozserverExportLog = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".OZServerExport");
			    this.existRequestURI(req, ozserverExportLog, false);
			    ozserverExportLog.debug("OZ Server Export Start.");
							    
				if (ozserverexport.equalsIgnoreCase("true")) {
					// The security policy must allow export binding, otherwise the request fails
					// with the 'not supported' error.
					if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isExportBindAllowed()) {
						String filename = req.getParameter("filename");
						if(filename == null) {
							String errorMsg = "OZ Service export file name is null.";
							ozserverExportLog.error(errorMsg);
							throw new OZServletException(errorMsg);
						}
						
						// The filename is URL-decoded and only its extension is lowercased, so
						// 'Sales%20Report.PDF' becomes 'Sales Report.pdf' with ext 'PDF'. filepath
						// is 'C:' plus the separator plus that name, which is the key under which
						// the engine's result table holds the main file.
						filename = URLDecoder.decode(filename);
						int pos = filename.lastIndexOf(".") + 1;
						String ext = filename.substring(pos);
						filename = filename.substring(0, pos-1) + "." + ext.toLowerCase();
						String filepath = "C:" + File.separator + filename;
						
						// contains_img marks jpg, gif and png. For these formats, an export that
						// is not zipped forces viewer.childcount to 0 further down.
						boolean contains_img = false;
						
						String format = null;
						String mimetype = null;
						// Maps the extension, ignoring case, to the format name passed to the
						// engine and to the MIME type for the response. An unknown extension is
						// rejected with an exception.
						if (ext.equalsIgnoreCase("HTML")) {
							format = "html";
							mimetype = "text/html";
						}else if (ext.equalsIgnoreCase("MHT")) {
							format = "mht";
							mimetype = "text/html";
						} else if (ext.equalsIgnoreCase("PDF")) {
							format = "pdf";
							mimetype = "application/pdf";
						} else if (ext.equalsIgnoreCase("DOC")) {
							format = "doc";
							mimetype = "application/doc";
						} else if (ext.equalsIgnoreCase("PPT")) {
							format = "ppt";
							mimetype = "application/ppt";
						} else if (ext.equalsIgnoreCase("XLS")) {
							format = "xls";
							mimetype = "application/excel";
						} else if (ext.equalsIgnoreCase("HWP")) {
							format = "hwp";
							mimetype = "application/hwp";
						} else if (ext.equalsIgnoreCase("TIF")) {
							format = "tif";
							mimetype = "image/tiff";
						} else if (ext.equalsIgnoreCase("CSV")) {
							format = "csv";
							mimetype = "text/plain";
						} else if (ext.equalsIgnoreCase("TXT")) {
							format = "txt";
							mimetype = "text/plain";
						} else if (ext.equalsIgnoreCase("JPG")) {
							format = "jpg";
							mimetype = "image/jpeg";
							contains_img = true;
						} else if (ext.equalsIgnoreCase("GIF")) {
							format = "gif";
							mimetype = "image/gif";
							contains_img = true;
						} else if (ext.equalsIgnoreCase("PNG")) {
							format = "png";
							mimetype = "image/png";
							contains_img = true;
						} else if (ext.equalsIgnoreCase("SVG")) { 
							format = "svg";
							mimetype = "image/svg+xml";
						} else if (ext.equalsIgnoreCase("xlsx")) {
							format = "xlsx";
							mimetype = "application/xlsx";
						} else if (ext.equalsIgnoreCase("brl")) {
							format = "brl";
							mimetype = "application/brl";
						} else if (ext.equalsIgnoreCase("DOCX")) {
							format = "docx";
							mimetype = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
						} else if (ext.equalsIgnoreCase("HWPX")) {
							format = "hwpx"; 
							mimetype = "application/vnd.hancom.hwpx";
						} else if (ext.equalsIgnoreCase("ODT")) {
							format = "odt";
							mimetype = "application/vnd.oasis.opendocument.text";
						} else if (ext.equalsIgnoreCase("PPTX")) {
							format = "pptx";
							mimetype = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
						} else {
							String errorMsg = ext + " format is not suppored";
							ozserverExportLog.error(errorMsg);
							throw new OZServletException(errorMsg);
						}
						
						// This is the session gate. An empty key list skips it. Otherwise a
						// session must exist and at least one listed key must hold a non-null
						// attribute. The loop stops at the first key that is set and throws only
						// when the last key is also null. Keys [a, b] with only b set pass, and
						// with neither set the error names b.
						String[] sessionCheck = ResourceManager.getInstance().getSecurityPolicyManagerEx().getExportBindSessionKeys();
						if (sessionCheck.length == 0) {
							ozserverExportLog.debug("Session does not check.");
						} else {
							// getSession(false) does not create a session, so a client without one
							// fails here.
							OZHttpSession session = req.getSession(false);
							if(session == null) {
								String errorMsg = "session is null.";
								ozserverExportLog.error(errorMsg);
								throw new OZServletException(errorMsg);
							}

							for(int i = 0; i < sessionCheck.length; i++) {
								if(session.getAttribute(sessionCheck[i]) == null) {
									if(i == sessionCheck.length - 1 ) {
										String errorMsg = "Session key [" + sessionCheck[i] + "] is null.";
										ozserverExportLog.error(errorMsg);
										throw new OZServletException(errorMsg);
									}
								} else {
									break;
								}
							}

							ozserverExportLog.debug("session check is successed.");
						}

						// gzip is used unless gzipcontent=false is passed or Accept-Encoding lacks
						// 'gzip'.
						String accept_encoding = req.getHeader("Accept-Encoding");
						boolean gzipcontent = true;
						
						String gzipcontent_str = req.getParameter("gzipcontent");
						if( (gzipcontent_str != null) && (gzipcontent_str.equalsIgnoreCase("false")) ) {
							gzipcontent = false;
						} else {
							if( (accept_encoding == null) || (accept_encoding.indexOf("gzip") <= -1) ) {
								gzipcontent = false; //do not support gzip
							}
						}
							
						// pdf, tif and svg output is never gzipped, whatever the client accepts.
						if( gzipcontent && 
								(format.equalsIgnoreCase("pdf") || format.equalsIgnoreCase("tif") || format.equalsIgnoreCase("svg")) ) {
							gzipcontent = false;
						}
						
						if( gzipcontent ) {
							res.setHeader("Content-Encoding", "gzip");
						}

						// exportview=true sets preview to false and keeps the inline disposition.
						// Any other value, or no parameter, sets preview to true, which switches
						// to attachment and lets exportzip=true request a zip.
						String is_preview = req.getParameter("exportview");
						boolean preview = true;
						if(is_preview != null) {
							preview = is_preview.equalsIgnoreCase("true") ? false : true;
						}

						boolean is_zip = false;
						String contentDisposition = "inline";
						String is_zip_str = null;
						if(preview) {
							contentDisposition = "attachment";
							is_zip_str = req.getParameter("exportzip");
							if(is_zip_str != null) {
								is_zip = is_zip_str.equalsIgnoreCase("true") ? true : false;
							}
						}
						
						// Every request parameter except the four control keys is URL-decoded and
						// passed to the engine, so report options can arrive as plain request
						// parameters.
						Hashtable parameters = new Hashtable();
						Enumeration param_enums = req.getParameterNames();
						
						while(param_enums.hasMoreElements()) {
							String key = (String) param_enums.nextElement();
							
							if(!key.equalsIgnoreCase("ozserverexport")
								&& !key.equalsIgnoreCase("filename")
								&& !key.equalsIgnoreCase("exportview")
								&& !key.equalsIgnoreCase("exportzip")){
								ozserverExportLog.debug( key + "=" + URLDecoder.decode(req.getParameter(key)));
								parameters.put(key, URLDecoder.decode(req.getParameter(key)) );
							}
						}

						// Parses the digits after 'MSIE ' in the user agent. 'MSIE 8.0' gives 8
						// and isOldIe false, while 'MSIE 6.0' gives 6 and isOldIe true. A parse
						// failure yields -1, which also counts as old.
						int idx = 0;
						String userAgent = req.getHeader("user-agent");
						int ieVersion = 0;
						boolean isOldIe = false;
						if (userAgent.indexOf("MSIE") != -1) {
							String ieVerStr = userAgent.substring(userAgent.indexOf("MSIE ")+5);
							if (ieVerStr == null || (ieVerStr.length() == 0) ) {
								ieVersion = -1;
							} else {
								for(idx = 0; Character.isDigit(ieVerStr.charAt(idx)); ++idx)
								{
								}
								try {
									ieVersion = Integer.parseInt(ieVerStr.substring(0, idx));
								} catch(NumberFormatException e) {
									ieVersion = -1;
								}
							}
							
							if(ieVersion > 6) {
								isOldIe = false;
							} else {
								isOldIe = true;
							}
						}
						
						// client_browser is 'MSIE 5.5' for that exact token, 'MSIE' for any other
						// agent with MSIE or Trident, and empty otherwise. It selects the
						// Content-Disposition form and the session-image handling below.
						String client_browser = "";
						if(userAgent.indexOf("MSIE 5.5") > -1) {
							client_browser = "MSIE 5.5";
						} else if((userAgent.indexOf("MSIE") > -1) || (userAgent.indexOf("Trident") > -1)) {
							client_browser = "MSIE";
						}
						
						// A prefix of the session keys under which this export stores images: the
						// thread's hash code plus '_contains_img_', the same form as the keys
						// written below and served by doImageSessionProcess.
						String image_url = req.getContextPath() + req.getServletPath() + "?ie_image_url=" + Thread.currentThread().hashCode() + "_contains_img_";

						// Only HTML and MHT exports receive the browser hints, and the image URL
						// only for inline display to MSIE agents.
						if(format.equalsIgnoreCase("HTML") || format.equalsIgnoreCase("MHT")) {
							parameters.put("client_browser", client_browser);
							parameters.put("ie_old_version", String.valueOf(isOldIe));

							if((!contentDisposition.equals("attachment")) && (client_browser.indexOf("MSIE") > -1) ) {
								parameters.put("ie_image_url", image_url);
							}
						}
						
						// The engine writes under the fixed path 'C:/' with the requested name,
						// and results come back keyed by path. That is why filepath above is built
						// the same way.
						parameters.put("export.format", format);
						parameters.put("export.path", "C:/");
						parameters.put("export.filename", filename);
						parameters.put("information.debug", "debug");

						// Without zip, single-file output and multipage TIFF and SVG are
						// requested, so that one byte array can answer the request.
						if(!is_zip) {
							parameters.put("tiff.savemultipage", "true");
							parameters.put("export.saveonefile", "true");
							parameters.put("svg.savemultipage", "true");
						}

						// For image formats without zip, any child reports are dropped, because
						// the child loop below then runs zero times.
						if (!is_zip && contains_img ) {
							if (parameters.containsKey("viewer.childcount")) {
								parameters.remove("viewer.childcount");
							}
							parameters.put("viewer.childcount", "0");
						}
						
						// Each child report n, from 1 to viewer.childcount, gets its own
						// 'childn.'-prefixed export keys. A count of '2' adds child1.export.format
						// and child2.export.format, among others. A non-numeric count counts as 0.
						if (parameters.containsKey("viewer.childcount")) {
							int child_count = 0;
							try {
								child_count = Integer.parseInt((String) parameters.get("viewer.childcount"));
							} catch(NumberFormatException ne) {
								child_count = 0;
							}
							for (int i = 0; i < child_count; i++) {
								String child_idx = "child" + (i + 1);
								parameters.put(child_idx + ".export.format", format);
								parameters.put(child_idx + ".export.path", "C:/");
								parameters.put(child_idx + ".information.debug", "debug");
								if(!is_zip) {
									parameters.put(child_idx + ".export.filename", filename);
									parameters.put(child_idx + ".tiff.savemultipage", "true");
									parameters.put(child_idx + ".export.saveonefile", "true");
									parameters.put(child_idx + ".svg.savemultipage", "true");
								}
							}
						}
						
						// When the cache is enabled and the export is not zipped, the parameter
						// table is cloned and cacheKeys is reset, so runForViewer calls during the
						// export can add their keys. getData returns cached bytes, or it returns
						// null with a negative timeStamp[0], which the code answers with 304.
						try {
							CacheFrameworkManager cacheMg = ResourceManager.getInstance().getCacheFramworkManager();
							byte[] cacheData = null;
							Hashtable parametersClone = null;
							long[] timeStamp = new long[1];
							timeStamp[0] = 0;
							
							if (!is_zip && cacheMg.isUse()) {
								parametersClone = (Hashtable)parameters.clone();
								cacheKeys = new Vector();
								cacheData = cacheMg.getCache().getData(parametersClone, req, timeStamp);
								
								if ((cacheData == null) && (timeStamp[0] < 0)) {
									res.setStatus(304);										
									ozserverExportLog.debug("OZ Server Export finish.");
									return;
								}
							}
							
							ozserverExportLog.debug("Export start.");			
							Hashtable datas = null;
							
							// The engine runs only when nothing came from the cache. datas then
							// maps each output path to its bytes.
							if (cacheData == null) {
								// oz.report api server					
								ViewerChecker.getInstance().prepare();
								Class reportApiClass = Class.forName("oz.api.OZReportAPI");								
								Object reportObj = reportApiClass.newInstance();
								
								if (runToServerMethod == null) {
									runToServerMethod = reportObj.getClass().getMethod( "runToServer", new Class[] { Object.class, Object.class, Object.class, Hashtable.class, Object.class});
								}
								datas = (Hashtable) runToServerMethod.invoke(reportObj, new Object[] { this, req, res, parameters, ozserverExportLog });
							}
							
							// For HTML without zip, non-MSIE agents get the page bytes directly.
							// MSIE agents get either the page with its images kept in the session
							// (inline) or one MHT archive (attachment).
							if (!is_zip && format.equalsIgnoreCase("HTML")) {
								if (client_browser.indexOf("MSIE") == -1) {
									if (cacheData == null) {
										// gzipIfNeeded passes null through, so a missing entry for
										// filepath is caught by the check below.
										byte[] htmlToByte = gzipIfNeeded((byte[]) datas.get(filepath), gzipcontent, ozserverExportLog);
										if (htmlToByte == null) {
											throw new OZServletException("export file key is not exist -> " + filepath);
										}
										res.setContentType("text/html");
										res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename + ";");
										if (cacheMg.isUse()) {
											// Stores the bytes under the cloned parameters and the
											// collected cache keys. If the timestamp is not -1
											// afterwards, the response gets a weak ETag
											// 'W/<timestamp>-<length>' and a Last-Modified header;
											// timestamp 1000 and length 512 give 'W/1000-512'.
											cacheMg.getCache().putData(parametersClone, cacheKeys, htmlToByte, timeStamp, null);
											if (timeStamp[0] != -1) {
												res.setHeader("ETag", "W/" + timeStamp[0] + "-" + htmlToByte.length);
												res.setHeader("Last-Modified", new Date(timeStamp[0]).toGMTString());
											}
										}
										OutputStream _out = res.getOutputStream();
										_out.write(htmlToByte);
										_out.close();
									} else {
										//ServerBind Data cache
										ozserverExportLog.info("ServerBind cache data was used.");
										// A cache hit replays the bytes exactly as stored, which
										// were gzipped if the storing request used gzip.
										res.setContentType("text/html");
										res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename + ";");
										res.setHeader("ETag", "W/" + timeStamp[0] + "-" + cacheData.length);
										res.setHeader("Last-Modified", new Date(timeStamp[0]).toGMTString());
										OutputStream _out = res.getOutputStream();
										_out.write(cacheData);
										_out.close();
									}
								} else if (cacheData == null) {
									// For MSIE inline display, the page is served, and every
									// result entry whose key contains 'contains_img_' goes into
									// the session as '<thread hash>_contains_img_...'. The same
									// map is handed to the cache.
									if (contentDisposition.equalsIgnoreCase("inline")) {
										byte[] htmlToByte = gzipIfNeeded((byte[]) datas.get(filepath), gzipcontent, ozserverExportLog);
										res.setContentType("text/html");
										res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename + ";");
										Iterator itr = datas.keySet().iterator();
										OZHttpSession session = req.getSession();
										Hashtable sessionCache = new Hashtable();
										while(itr.hasNext()) {
											String key = (String) itr.next();
											int startIndex = key.indexOf("contains_img_");
											if( startIndex > -1 ) {
												String session_key = Thread.currentThread().hashCode() + "_" + key.substring(startIndex);
												byte[] imgData = (byte[])datas.get(key);
												session.setAttribute(session_key, imgData);
												sessionCache.put(session_key, imgData);
												ozserverExportLog.debug("session image key = " + session_key + ", image Data length = " + imgData.length);
											}
										}

										if(cacheMg.isUse()) {
											cacheMg.getCache().putData(parametersClone, cacheKeys, htmlToByte, timeStamp, sessionCache);
											if(timeStamp[0] != -1) {
												res.setHeader("ETag", "W/" + timeStamp[0] + "-" + htmlToByte.length);
												res.setHeader("Last-Modified", new Date(timeStamp[0]).toGMTString());
											}
										}
										OutputStream _out = res.getOutputStream();
										_out.write(htmlToByte);
										_out.close();
									} else {
										//MHT EXPORT(message/rfc822)
										StringBuffer mhtText = new StringBuffer();
										String headerText = null;

										//separator sentence of MHT images.
										String separator_bundary = "--boundary_ozozozoz";
										// Builds a multipart/related archive with a header, the
										// HTML part from its <title> onward with '=' written as
										// '=3D' for quoted-printable, one base64 part per other
										// result entry, and a closing boundary.
										String header = new String((byte[]) datas.get(filepath), "UTF-8");

										int start = header.indexOf("<title>");
										headerText = StringUtil.replaceAll("<html>\n"
											  + "<head>\n"
											  + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
											  + header.substring(start), "=", "=3D");
										ByteArrayOutputStream headerOut = new ByteArrayOutputStream();
										mhtText.append("From: <Saved by OZ Report Viewer>").append("\n");
										mhtText.append("Subject: OZ Report Viewer").append("\n");
										mhtText.append("MIME-Version: 1.0").append("\n");
										mhtText.append("Content-Type: multipart/related; type=\"text/html\"; charset=\"utf-8\"; ").append("boundary=\"boundary_ozozozoz\"").append("\n").append("\n");
										mhtText.append(separator_bundary).append("\n");
										mhtText.append("Content-Type: text/html;charset=utf-8").append("\n");
										mhtText.append("Content-Transfer-Encoding: quoted-printable").append("\n");
										mhtText.append("Content-Location: ").append(filepath).append("\n").append("\n");
										headerOut.write(mhtText.toString().getBytes());
										
										mhtText.setLength(0);
										// MSIE 6 and older get the HTML without a DOCTYPE line,
										// and newer versions get an HTML 4.01 DOCTYPE first.
										if(isOldIe) {
											mhtText.append(headerText).append("\n").append("\n");
										} else {
											mhtText.append("<!DOCTYPE HTML PUBLIC  \"-//W3C//DTD HTML 4.01//EN\">").append("\n").append(headerText).append("\n").append("\n");
										}
										headerOut.write(mhtText.toString().getBytes("UTF-8"));
										mhtText.setLength(0);

										//EXPORT IMAGE COLLECTOR
										Iterator itr = datas.keySet().iterator();
										String tempPath = "C:" + File.separator; // only C:
										String cid_uri;
										while(itr.hasNext()) {
											String temp = (String)itr.next();
											cid_uri = temp;

											if(temp.toUpperCase().startsWith(tempPath) ) { // C:/image/temp.jpg -> ./image/temp.jpg
												cid_uri = "./" + temp.substring(tempPath.length());
											}

											if(!temp.equals(filepath)) {
												mhtText.append(separator_bundary).append("\n");
												mhtText.append("Content-Type: image/jpg").append("\n");
												mhtText.append("Content-Transfer-Encoding: base64").append("\n");
												mhtText.append("Content-Location: http://").append(cid_uri)
													.append("\n").append("\n");
												// Each non-main entry is embedded as base64 text
												// through base64Encode, which throws on an empty
												// array.
												mhtText.append(base64Encode((byte[])datas.get(temp))).append("\n").append("\n");
											}
										} 
										mhtText.append(separator_bundary).append("--");
										headerOut.write( mhtText.toString().getBytes() );

										res.setContentType("message/rfc822");
										// The archive is served with '.html' in the name replaced
										// by '.mht'. MSIE 5.5 gets a Content-Disposition without
										// the inline or attachment type.
										String mhtFilename = StringUtil.replace(filename, ".html", ".mht");

										if(client_browser.equals("MSIE 5.5")) {
											res.setHeader("Content-Disposition", "filename="+ mhtFilename +";");
										} else {
											res.setHeader("Content-Disposition", contentDisposition + "; filename="+ mhtFilename +";");
										}
										
										// gzip is applied after the whole archive is assembled,
										// and Content-Length is set to the compressed size.
										byte[] mhtData = gzipIfNeeded(headerOut.toByteArray(), gzipcontent, ozserverExportLog);
										res.setContentLength(mhtData.length);
										if(cacheMg.isUse()) {
											cacheMg.getCache().putData(parametersClone, cacheKeys, mhtData, timeStamp, null);
											if(timeStamp[0] != -1) {
												res.setHeader("ETag", "W/" + timeStamp[0] + "-" + mhtData.length);
												res.setHeader("Last-Modified", new Date(timeStamp[0]).toGMTString());
											}
										}
										
								        OutputStream _out = res.getOutputStream();
										_out.write(mhtData, 0, mhtData.length);
								        
								        _out.flush();
								        _out.close();
									}
								} else {
									//ServerBind Data cache
									ozserverExportLog.info("ServerBind cache data was used.");
									// For cached MSIE HTML, inline replays the page as text/html,
									// and attachment replays the MHT archive with the filename
									// switched to '.mht'.
									if(contentDisposition.equalsIgnoreCase("inline")) {
										res.setContentType("text/html");
									} else {
										res.setContentType("message/rfc822");
										filename = StringUtil.replace(filename, ".html", ".mht");
									}
									res.setContentLength(cacheData.length);

									if(client_browser.indexOf("MSIE 5.5") > -1) {
			        					res.setHeader("Content-Disposition", "filename=" + filename + ";");
			        				} else {
			        					res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename + ";");
			        				}

									res.setHeader("ETag", "W/" + timeStamp[0] + "-" + cacheData.length);
									res.setHeader("Last-Modified", new Date(timeStamp[0]).toGMTString());
									OutputStream _out = res.getOutputStream();
									_out.write(cacheData, 0, cacheData.length);
									_out.flush();
									_out.close();
								}
							} else {
			        			// Covers formats other than HTML, and HTML when zipped. imageCache
			        			// collects session images for MSIE inline MHT so they are cached
			        			// with the file.
			        			Hashtable imageCache = new Hashtable();
			        			
								// For MHT without zip, non-MSIE agents get the file renamed to
								// '.html', MSIE attachments are sent as message/rfc822, and MSIE
								// inline display stores the result images in the session as the
								// HTML path does.
								if (!is_zip && format.equalsIgnoreCase("MHT")) {
		        					if(client_browser.indexOf("MSIE") == -1) {
		        						filename = StringUtil.replace(filename, ".mht", ".html");
		        					} else if(contentDisposition.equals("attachment")) {
		        						mimetype = "message/rfc822";
		        					} else if(cacheData == null) {
		        						Iterator it = datas.keySet().iterator();
		        						OZHttpSession session = req.getSession();
		        						while (it.hasNext()) {
		        							String key = (String) it.next();
		        							int startIndex = key.indexOf("contains_img_");
		        							if (startIndex > -1) {
		        								String session_key = Thread.currentThread().hashCode() + "_" + key.substring(startIndex);
		        								byte[] imgData = (byte[]) datas.get(key);
		        								session.setAttribute(session_key, imgData);
		        								imageCache.put(session_key, imgData);
		        							}
		        						}
		        					}
		        				}
		        					
		        				if (cacheData == null) {
		        					byte[] temp = null;
		        					int total = datas.size();
		        					// A zip is built only when requested and when the engine
		        					// produced more than one file. A single result is sent as it
		        					// is, gzipped if enabled. zip.encoding, when given, sets the
		        					// encoding of the entry names.
		        					if (is_zip && total > 1) {
			        					String zipEncoding = req.getParameter("zip.encoding");
			        					
			        					if (zipEncoding == null) {
			        						zipEncoding= "";
			        					}
			        					ZipOutputStream zo = null;
			        					ByteArrayOutputStream bt = new ByteArrayOutputStream();
			        					try{
			        						if (!StringUtil.isEmpty(zipEncoding)) {
			        							zo = new ZipOutputStream(bt, zipEncoding);
			        						} else {
			        							zo = new ZipOutputStream(bt);
			        						}
			        						Enumeration e = datas.keys();
			        						while (e.hasMoreElements()) {
			        							String zipfilepath = (String)e.nextElement();
			        							byte[] entryData = (byte[])datas.get(zipfilepath);
			        							// The entry name is the text after the last
			        							// backslash, so 'C:\out\a.pdf' becomes 'a.pdf'.
			        							String subname = zipfilepath.substring(zipfilepath.lastIndexOf("\\") + 1, zipfilepath.length());
			        							ZipEntry zel = new ZipEntry(subname);
			        							zo.putNextEntry(zel);
			        							zo.write(entryData, 0, entryData.length);
			        							zo.closeEntry();
			        						}
			        					} catch(Exception e2) {
			        					} finally {
			        						if(zo != null) {
			        							try {
			        								zo.close();
			        							} catch(Exception e2) { }
			        						}
			        					}
			        					// The zip stream is closed in the finally block above, so
			        					// its closing records are written before the bytes are
			        					// taken.
			        					temp = bt.toByteArray();
			        				} else {
			        					temp = gzipIfNeeded((byte[]) datas.get(filepath), gzipcontent, ozserverExportLog);
			        				}
									// A null here means the single-file key was not in the
									// engine's result.
									if (temp == null) {
		        						String errMsg = "export file key is not exist -> " + filepath;
		        						throw new OZServletException(errMsg);
		        					}
									res.setContentLength(temp.length);
									// Zip responses override any earlier gzip header with
									// identity, because the zip bytes are not gzipped. They also
									// replace the extension, so 'report.pdf' becomes 'report.zip'.
									if (is_zip && total > 1) {
										res.setHeader("Content-Encoding", "identity");
										res.setContentType("application/zip");
										int extIndex = filename.lastIndexOf(".");
										filename = filename.substring(0, extIndex) + ".zip";
									}else {
										res.setContentType(mimetype);
									}
									// MSIE agents get the name encoded by FileNameEncoder. Other
									// agents get the UTF-8 bytes re-read as ISO-8859-1, so the
									// header carries those raw bytes.
									if (client_browser.indexOf("MSIE 5.5") > -1) {
										filename = FileNameEncoder.encode(filename, "UTF-8");
										res.setHeader("Content-Disposition", "filename=" + filename + ";");
									}else if (client_browser.indexOf("MSIE") > -1){
										filename = FileNameEncoder.encode(filename, "UTF-8");
										res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename + ";");
									}else {
										filename = new String(filename.getBytes("UTF-8"), "8859_1");
										res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename + ";");
									}

		        					//  ETAG Part
		        					if(!is_zip && cacheMg.isUse()) {
		              					// Zip output is never cached. Other output is stored with
		              					// imageCache, together with the same ETag and
		              					// Last-Modified scheme as the HTML path.
		              					cacheMg.getCache().putData(parametersClone, cacheKeys, temp, timeStamp, imageCache);
		              					if(timeStamp[0] != -1) {
		              						res.setHeader("ETag", "W/" + timeStamp[0] + "-" + temp.length);
		              						res.setHeader("Last-Modified", new Date(timeStamp[0]).toGMTString());
		              					}
		              				}
		        					OutputStream _out = res.getOutputStream();
		        					_out.write(temp, 0, temp.length);

		        					_out.close();
		        				} else {
		        					//ServerBind Data cache
		        					ozserverExportLog.info("ServerBind cache data was used.");
		        					// On a cache hit, the stored bytes are sent with the ETag and
		        					// Last-Modified built from the cache timestamp.
		        					res.setContentLength(cacheData.length);
		        					res.setContentType(mimetype);
		        					filename = FileNameEncoder.encode(filename, "UTF-8");
		        					if(client_browser.indexOf("MSIE 5.5") > -1) {
		        						filename = FileNameEncoder.encode(filename, "UTF-8");
		        						res.setHeader("Content-Disposition", "filename=" + filename +";");
		        					} else if(client_browser.indexOf("MSIE") > -1) {
		        						filename = FileNameEncoder.encode(filename, "UTF-8");
		        						res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename +";");
		        					} else {
		        						filename = new String(filename.getBytes("UTF-8"), "8859_1");
		        						res.setHeader("Content-Disposition", contentDisposition + "; filename=" + filename +";");
		        					}
		        					res.setHeader("ETag", "W/" + timeStamp[0] + "-" + cacheData.length);
									res.setHeader("Last-Modified", new Date(timeStamp[0]).toGMTString());
		        					OutputStream _out = res.getOutputStream();
		        					_out.write(cacheData, 0, cacheData.length);
		        					_out.close();
		        				}
		        			}
		        			
		        			ozserverExportLog.debug("Export finish.");
						} catch (Throwable t) {
							// Any failure inside the export, including reflective errors, is
							// logged and wrapped in OZServletException, which doPost logs and
							// rethrows.
							ozserverExportLog.error("OZ Server Export Error :" + t.getLocalizedMessage(), t);
							throw new OZServletException(t);
						}

						ozserverExportLog.debug("OZ Server Export finish.");
						return;
					} else {
						// Reached when the security policy does not allow export binding.
						String errorMsg = "OZ Service export serivce is not supported.";
						ozserverExportLog.error(errorMsg);
						throw new OZServletException(errorMsg);
					}
				}
				
				// Reached when ozserverexport has any value other than 'true'.
				String errorMsg = "OZ Server Export option is false.";
				ozserverExportLog.error(errorMsg);
				
				throw new OZServletException(errorMsg);
			
			} else
			{
				// In binary protocol mode, the body starts with a protocol header.
				// detectProtocolHeader returns the data stream and the protocol version, or a null
				// stream, in which case nothing more is done here.
				DataOutputStream out = new DataOutputStream( res.getOutputStream() );
				Object obj[] = StreamUtils.detectProtocolHeader(req.getInputStream(), req.getRemoteAddr(), mngr.getMonitor().getActiveHandlerCount() + 1 );
				
				// A null stream ends handling here, without writing any reply.
				if( obj[0] == null )
					return;
				
				DataInputStream in = (DataInputStream) obj[0];
				int cp_ver = ((Integer)obj[1]).intValue();
				
				
				// When access ids are required, the first string of the message is the access id.
				// It is consumed here, so the message handler sees the stream positioned after it.
				if( ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId()) {
					String accessid = this.readString(in);
					// a leading class name means the client sent no access id
					if(!StringUtil.isEmpty(accessid) && accessid.startsWith(PACKAGE_PREFIX)) {
						try {
							cat.info("client IP:[ " + req.getRemoteAddr() + "] A handler is started. Active handler count is " + (mngr.getMonitor().getActiveHandlerCount() + 1));

							// Writes an error reply in the message format: an int tag, the
							// exception message class name, then the message. The client therefore
							// gets a protocol exception instead of an HTTP error.
							OZDataOutputStream _out = new OZDataOutputStream(out);
							_out.writeInt(10001);
							_out.writeString("oz.framework.cp.message.OZCPExceptionMessage");
							String msg = "Invalid protocol version is received: accessid is required";
							new OZCPExceptionMessage(OZErrorCode.COMMON_PROTOCOL_SERVER, msg).write(_out);
							_out.flush();

							cat.error(msg);
						} catch(Throwable t) {
						}
						return;
					}

					// An empty access id is accepted without setting the thread-local value or the
					// route key.
					if(!StringUtil.isEmpty(accessid)) {
						OZLogThreadLocal.set(accessid);

						if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()) {
							cat.setRouteKey(StringUtil.toRouteKey(OZLogThreadLocal.get()));
						}
					}
				}

				cat.info("client IP:[ " + req.getRemoteAddr() + "] A handler is started. Active handler count is " + (mngr.getMonitor().getActiveHandlerCount() + 1));

				// A separate logger named from LOG_VERSION is used for this license check.
				OZLog catLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".server");
				// A license-URI failure is written back in the message format, with code 13001000
				// and the exception's message, instead of being thrown.
				try {
					existRequestURI(req, catLogger, false);
				} catch(Throwable t) {
					try {
						OZDataOutputStream _out = new OZDataOutputStream(out);
						_out.writeInt(10001);
						_out.writeString("oz.framework.cp.message.OZCPExceptionMessage");
						new OZCPExceptionMessage(13001000, t.getMessage()).write(_out);
						_out.flush();
					} catch(Throwable t2) {
					}
					return;
				}
				
				// Hands the rest of the stream to the message handler with the existing session
				// (none is created) and the detected protocol version. The two false flags differ
				// from runForViewer, which passes true for both.
				msghandler.fetchMessage(in, out, null, this, req.getSession(false),
    			  req, res, req.getRemoteAddr(), false, false, null, cp_ver);
			}
		}
	}
	
	/**
	 * Prefix of a class name. An access-id field that starts with it is taken as the start of a
	 * message sent without an access id.
	 */
	private final String PACKAGE_PREFIX = "oz.";
	
	/**
	 * Holds the cache keys collected during one server export. handleServerExport assigns a new
	 * Vector before running the engine, and runForViewer appends to it. runForViewer with caching
	 * on therefore needs that assignment to have happened on this instance first.
	 */
	private Vector cacheKeys = null;
	
	/**
	 * Runs one binary protocol request given as bytes and returns the reply bytes, or an empty
	 * array when no protocol header is found. String-valued session attributes are first copied
	 * into properties, creating the table if it is null, and they replace entries with the same
	 * names.
	 */
	public byte[] runForViewer(byte[] requestMsg, Object request, Object response, Hashtable properties) throws IOException {
		OZHttpServletRequest req = (OZHttpServletRequest) request;
		OZHttpServletResponse res = (OZHttpServletResponse) response;
		OZHttpSession session = req.getSession(false);
		
		// Without a session, properties is left as passed in, even if it is null.
		if(session != null) {
			Enumeration e = session.getAttributeNames();
			
			if(properties == null) {
				properties = new Hashtable();
			}
			
			while(e.hasMoreElements()) {
				String key = (String) e.nextElement();
				Object value = session.getAttribute(key);
				if( value instanceof String ) {
					properties.put(key, (String)value);
				}
			}
		}

		ByteArrayInputStream in = new ByteArrayInputStream( requestMsg );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		Object obj[] = StreamUtils.detectProtocolHeader(in, req.getRemoteAddr(), mngr.getMonitor().getActiveHandlerCount() + 1 );
	
		if( obj[0] == null )
			return new byte[0];
		
		int cp_ver = ((Integer)obj[1]).intValue();
		DataInputStream _in = (DataInputStream) obj[0];
		DataOutputStream _out = new DataOutputStream(out);
		
		// With caching on, the handler gets a one-element array in which to report keys, and the
		// first key it reports is added to cacheKeys for handleServerExport's later putData. This
		// branch passes 0 as the version instead of cp_ver.
		if ((ResourceManager.getInstance().getCacheFramworkManager().isUse()))
		{
			Vector[] keys = new Vector[1];
			keys[0] = new Vector();
			msghandler.fetchMessage(_in, _out, null, this, req.getSession(false),
					req, res, req.getRemoteAddr(), true, true, keys, 0);
			_out.flush();
			if (keys[0].size() > 0) {
				cacheKeys.add(keys[0].elementAt(0));
			}
		}	
		else
		{
			msghandler.fetchMessage(_in, _out, null, this, req.getSession(false),
					req, res, req.getRemoteAddr(), true, true, null, cp_ver);
		}
		
		return out.toByteArray();
	}
	
	/**
	 * For DELETE, OPTIONS and PUT, only web console paths are handled. Other paths return without
	 * writing a response.
	 */
	protected void doDelete(OZHttpServletRequest req, OZHttpServletResponse res, OZServletContext servletContext)
			throws OZServletException, IOException {
		this.servletContext = servletContext;
		
		if (isWebconsole && isWebConsolePath(req)) {
			handleWebConsole(req, res, servletContext);
		}
	}
	
	protected void doOptions(OZHttpServletRequest req, OZHttpServletResponse res, OZServletContext servletContext)
			throws OZServletException, IOException {
		this.servletContext = servletContext;
		
		if (isWebconsole && isWebConsolePath(req)) {
			handleWebConsole(req, res, servletContext);
		}
	}	
	
	protected void doPut(OZHttpServletRequest req, OZHttpServletResponse res, OZServletContext servletContext)
			throws OZServletException, IOException {
		this.servletContext = servletContext;
		
		if (isWebconsole && isWebConsolePath(req)) {
			handleWebConsole(req, res, servletContext);
		}
	}		
		
	/**
	 * True when the path info contains '/v1/' or '/oauth/' anywhere, as in '/api/v1/users' or
	 * '/oauth/token'. Each contains test also covers the startsWith test before it. Null or empty
	 * path info gives false.
	 */
	private boolean isWebConsolePath(OZHttpServletRequest req) {
				
		boolean isWebConsolePath = false;
		String pathInfo = req.getPathInfo();
		
		if (StringUtil.isEmpty(pathInfo)) {
			isWebConsolePath = false;
		} else if (pathInfo.startsWith("/v1/")) {
			isWebConsolePath = true;
		} else if (pathInfo.contains("/v1/")) {
			isWebConsolePath = true;
		} else if (pathInfo.startsWith("/oauth/")) {		
			isWebConsolePath = true;						
		} else if (pathInfo.contains("/oauth/")) {		
			isWebConsolePath = true;						
		} else {
			isWebConsolePath = false;
 		}
		  
		return isWebConsolePath;
	}
	
	/**
	 * Holds the Method for the seal module's requestComparison(String, String, String), set on
	 * first use.
	 */
	private static Method sealCompareMethod = null;	
	/**
	 * True only when the path info starts with '/sealcomparator', so '/x/sealcomparator' does not
	 * match.
	 */
	private boolean isSealComparePath(OZHttpServletRequest req)
	{
		boolean isSealComparePath = false;
		String pathInfo = req.getPathInfo();
		
		if (StringUtil.isEmpty(pathInfo)) {
			isSealComparePath = false;
		} else if (pathInfo.startsWith("/sealcomparator")) {		
			isSealComparePath = true;						
		} else {
			isSealComparePath = false;
 		}
		  
		return isSealComparePath;
	}
	
	/**
	 * A new WebConsoleHandler serves each request. Any Throwable from it becomes a 400 response
	 * with an invalid_request JSON body and wildcard CORS headers, and errors while writing that
	 * reply are ignored.
	 */
	private void handleWebConsole(OZHttpServletRequest req, OZHttpServletResponse res, OZServletContext servletContext)
		throws OZServletException, IOException {

		WebConsoleHandler webconsole = null;    
		try {
			webconsole = new WebConsoleHandler();
			webconsole.handle(req, res, servletContext);
		} catch (Throwable t) {
			cat.error("OZ WEBConsole Error :" + t.getLocalizedMessage(), t);
			
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("error", "invalid_request");
				jsonObject.put("error_description", "The type of the parameter or its value do not meet the protocol requirements");

				// The CORS headers allow any origin, method and header, with a max-age of 8600
				// seconds.
				res.setStatus(400);
				res.setHeader("Access-Control-Allow-Origin", "*");
				res.setHeader("Access-Control-Allow-Methods", "*");
				res.setHeader("Access-Control-Allow-Headers", "*");
				res.setHeader("Access-Control-Max-Age" , "8600");
				res.setContentType("text/csv; charset=utf-8");

				PrintWriter pw = null;
				try {
					pw = res.getWriter();					
					pw.print(jsonObject.toString());
					pw.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (pw != null) {
						pw.close();
					}
				}
				
			} catch (Exception err) {
				
			}
		}
	}  
	
	/**
	 * Modification time of the jar that holds the console files. It is computed on first use and
	 * sent as the ETag, and 0 means it has not been computed yet.
	 */
	static long jarTimestamp = 0;
	/**
	 * Serves a bundled file from /oz/webconsole/ on the classpath with an ETag equal to the quoted
	 * jar timestamp. A matching If-None-Match gets 304 with no body. Otherwise the file is
	 * streamed, gzipped when the client accepts gzip. Errors are logged, and both streams are
	 * closed in finally.
	 */
	private void serveWebConsoleResource(OZHttpServletRequest req, OZHttpServletResponse res, final String filename, final String contentType) {
		String uri = "/oz/webconsole/" + filename;
		InputStream in = null;
		OutputStream out = null;
	    try {
	    	if (jarTimestamp == 0) {
    			URL url = this.getClass().getResource(uri);
    			// Extracts the jar path from a resource URL such as
    			// 'file:/opt/app/lib/x.jar!/oz/webconsole/index.html'. Dropping the first six
    			// characters and cutting after '.jar' gives 'opt/app/lib/x.jar'. '%20' becomes a
    			// space, and a leading '/' is restored on systems other than Windows.
    			String path = url.getFile().substring(6, url.getFile().lastIndexOf(".jar")+4).replaceAll("%20", " ");
    			if(!System.getProperty("os.name").startsWith("Windows") && !path.startsWith("/")) {
    				path = "/" + path;    				
    			}
				try {
					JarFile jarf = new JarFile(path);
				    final Enumeration<JarEntry> entries = jarf.entries();
				    // The timestamp is taken from the jar's first entry.
				    if (entries.hasMoreElements()) {
				        final JarEntry entry = entries.nextElement();
				        jarTimestamp = jarf.getEntry(entry.toString()).getTime();   
				    }
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
	    	}
			
	    	final String currentEtag = '"' + Long.toString(jarTimestamp) + '"';
	        final String requestedEtag = req.getHeader("If-None-Match");
	        res.setHeader("ETag", currentEtag);
	        
	        boolean gzip = false;
	        // An exact string comparison with the quoted value, so only an identical If-None-Match
	        // header gets 304.
	        if ( currentEtag.equals(requestedEtag) ) {
	        	res.setStatus(304);	        	
	        } else {
	        	
				in = this.getClass().getResourceAsStream(uri);
				out = res.getOutputStream();
		    	
				final String accept_encoding = req.getHeader("Accept-Encoding");		
		        if ((accept_encoding != null) && (accept_encoding.indexOf("gzip") > -1) ) {					
		        	res.setHeader("Content-Encoding", "gzip");								
		        	gzip = true;					
		        }

				// copyStream closes the input. In gzip mode it also closes the gzip stream, which
				// finishes the compressed trailer.
				copyStream(in, out, gzip);		    	
				out.close();
	        }
			
		} catch (Exception io) {
			cat.error(io);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Sets the access id first, then serves console static files and console paths. It forwards
	 * export, image, data-service, seal, print and export requests to doPost, handles viewer
	 * function queries and repository item reads itself, and otherwise shows the info page.
	 */
	public void doGet(OZHttpServletRequest req, OZHttpServletResponse res, 
		OZServletContext servletContext) throws OZServletException, IOException {

		// Unlike doPost, this puts the access id on the thread for every GET that carries one
		// while access ids are enabled, before any route is chosen.
		String accessid = req.getParameter("accessid");
		if(!StringUtil.isEmpty(accessid)) {
			if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId()) {
				OZLogThreadLocal.set(accessid);
				if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()) {
					cat.setRouteKey(StringUtil.toRouteKey(OZLogThreadLocal.get()));
				}
			}
		}
		
		cat.debug("doGet Login.");
		this.servletContext = servletContext;
		
		boolean isWebConsolePath = isWebConsolePath(req);

		// Outside console API paths, requests ending in .js, .htm, .html, .woff or .woff2 are
		// served from the bundled console files. A .js name is the last path segment, every HTML
		// request maps to index.html, and font names are the text after 'server/', so
		// '/ctx/server/fonts/a.woff' gives 'fonts/a.woff'.
		if(isWebconsole && !isWebConsolePath) {
			String requestURI = req.getRequestURI();
			if(!StringUtil.isEmpty(requestURI)) {
				String contentType = "";
				String resourceFileName = "";
	
				if (requestURI.endsWith(".js")) {
		            contentType = "application/javascript";
		            resourceFileName = requestURI.substring(requestURI.lastIndexOf("/") + 1);
		        } else if (requestURI.endsWith(".htm") || requestURI.endsWith(".html")) {
		            contentType = "text/html";
		            resourceFileName = "index.html";
		        } else if (requestURI.endsWith(".woff")) {
		            contentType = "application/font-woff";
		            resourceFileName = requestURI.substring(requestURI.indexOf("server/") + 7);
		        } else if (requestURI.endsWith(".woff2")) {
		            contentType = "font/woff2";
		            resourceFileName = requestURI.substring(requestURI.indexOf("server/") + 7);
		        }

				if(!StringUtil.isEmpty(contentType)) {
					this.serveWebConsoleResource(req, res, resourceFileName, contentType);
					return;
				}
			}
		}
		
		// Console API paths only reach the console handler when the web console is enabled.
		// Otherwise they continue through the checks below.
		if (isWebconsole && isWebConsolePath) {
			this.handleWebConsole(req, res, servletContext);
			return;
		}
		
		// An export request attribute is passed to doPost, which reaches handleServerExport
		// through its fallback.
		Object data = req.getAttribute("OZViewerExportParam");
		
		if ((data != null) && (data instanceof Hashtable))
		{
			this.doPost(req, res, servletContext);
			return;
		}
		
		// Image requests from the MSIE export are answered from the session before any other
		// parameter is examined.
		if(this.doImageSessionProcess(req, res)) {
			return;
		}

		String ozserverexport = req.getParameter("ozserverexport");
		// Any ozserverexport value is forwarded, and doPost then routes it to handleServerExport.
		if (ozserverexport != null && ozserverexport instanceof String) {
			this.doPost(req, res, servletContext);
			return;
		}
		
		String enable = req.getParameter("ozds.enable");
		if (enable != null && enable instanceof String && enable.equalsIgnoreCase("true")) {
			this.doPost(req, res, servletContext);
			return;
		}
		
		// this is for SEAL Component
		if (this.isSealComparePath(req))
		{
			this.doPost(req, res, servletContext);
			return;
		}
		// Viewer function queries are handled here, not forwarded. The access id checked is the
		// one read at the top of this method.
		String str = req.getQueryString() == null ? "" : req.getQueryString();
		if (!StringUtil.isEmpty(str) && SVGViewerService.functionRegex.matcher(str).matches()) {
			if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId()) {
				if(accessid == null) {
					cat.error("Invalid protocol version is received: accessid is required");
					writeResponseText(res, INVALID_ACCESSID_JSON);
					return;
				}

				if(!ResourceManager.getInstance().getSecurityPolicyManagerEx().isRequestAllowed()) {
					cat.error("This request is not allowed.");
					writeResponseText(res, NOT_ALLOWED_JSON);
					return;
				}

				if(ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseRouteKey()) {
					cat.setRouteKey(StringUtil.toRouteKey(OZLogThreadLocal.get()));
				}
			}

			cat.info("client IP:[ " + req.getRemoteAddr() + "] A handler is started. Active handler count is " + (mngr.getMonitor().getActiveHandlerCount() + 1));

			existRequestURI(req, OZHttpServer.cat, false);
			if(ResourceManager.getInstance().getSVGViewerManager().getUseServer()) {
				html5Handler.fetchMessage(this, req, res);
			} else {
				svgHandler.fetchMessage(this, req, res);
			}

			return;
		}  
				
		// Print and export requests are forwarded to doPost, which runs the access-id and policy
		// checks.
		if (req.getParameter(OZHttpServer.PRINT_PARAM) != null) {
			this.doPost(req, res, servletContext);
			return;
		}
		if (req.getParameter(OZHttpServer.EXPORT_PARAM) != null) {
			this.doPost(req, res, servletContext);
			return;
		}
		
		// Reading a repository item over GET requires the server service to be enabled and passes
		// the client address for monitoring.
		if( "access_repository_item".equals( req.getParameter("type") ) ) {
			existRequestURI(req, OZHttpServer.cat, false);
			boolean isozServer = ResourceManager.getInstance().getWebServiceManager().getISOZServer();
			if (!isozServer) {
				cat.error("OZ Server is not in service. ");
				res.sendError(400, "Not supported type of service. ");
				return;
			}
			
			handleRepositoryGet(this, req, res, req.getRemoteAddr());
			return;
		}
		
		// Any other GET shows the server information page as not logged in.
		this.showInfoPage(false, req, res);
	}
		
	/**
	 * Fixed JSON error bodies for viewer function requests. Both carry errcode 27000004 and an
	 * empty token.
	 */
	private final String INVALID_ACCESSID_JSON = "{\"token\":\"\",\"errcode\":27000004,\"errmsg\":\"Invalid protocol version is received: accessid is required.\",\"info\":null}";
	private final String NOT_ALLOWED_JSON = "{\"token\":\"\",\"errcode\":27000004,\"errmsg\":\"This request is not allowed.\",\"info\":null}";
	/**
	 * Writes the text as UTF-8 bytes and closes the output stream, ignoring any failure.
	 */
	private void writeResponseText(OZHttpServletResponse res, String result) {
		try {
			byte[] resultBytes = result.getBytes("UTF-8");
			OutputStream out = res.getOutputStream();
			out.write(resultBytes, 0, resultBytes.length);
			out.close();
		} catch(Exception e) {
		}
	}

	/**
	 * Login form shown after a failed or incomplete admin login. Its script raises the
	 * invalid-credentials alert on load, and the hidden ozadminlogin field sends the next
	 * submission to handleLoginForm.
	 */
	private StringBuffer buildLoginPage() {
		StringBuffer sb = new StringBuffer();
		 sb.append("\n ").append("<html>");
		 sb.append("\n  ").append("<head>");
		 sb.append("\n   ").append("<style type='text/css'>");
		 sb.append("\n     ").append("BODY {height: 100%;font:Helvetica, sans-serif, Tahoma, Arial;}");
		 sb.append("\n     ").append(".table{background-repeat: repeat-x; border: 1px solid #19355E;}");
		 sb.append("\n     ").append(".textinput{background-color: #E7EFFC; border: 1px solid #19355E;}");
		 sb.append("\n   ").append("</style>");
		 sb.append("\n   ").append("<title>OZ Server Infomation</title>");
		 sb.append("\n   ").append("<script>");
		 sb.append("\n   ").append("alert('Invalid user name or password. Please check and try again.');");
		 sb.append("\n     ").append("function logCheck(f)");
		 sb.append("\n     ").append("{");
		 sb.append("\n     \t").append("if (f.oz_id.value == '')");
		 sb.append("\n     \t").append("{");
		 sb.append("\n     \t\t").append("alert('Please enter your admin name.      ');");
		 sb.append("\n     \t\t").append("f.oz_id.focus();");
		 sb.append("\n     \t\t").append("return false;");
		 sb.append("\n     \t").append("}");
		 sb.append("\n     \t").append("if (f.oz_pass.value == '')");
		 sb.append("\n     \t").append("{");
		 sb.append("\n     \t\t").append("alert('Please enter your admin password.      ');");
		 sb.append("\n     \t\t").append("f.oz_pass.focus();");
		 sb.append("\n     \t\t").append("return false;");
		 sb.append("\n     \t").append("}");
		 sb.append("\n     ").append("}");
		 sb.append("\n ");
		 sb.append("\n   ").append("</script>");
		 sb.append("\n ").append("</head>");
		 sb.append("\n ").append("<body bgcolor=#F6F6F6 onLoad='document.OZLogin.oz_id.focus();'>");
		 sb.append("\n ").append("<form name='OZLogin' method='POST' method=post onsubmit='return logCheck(this)'>");
		 sb.append("\n ").append("<input type='hidden' name='ozadminlogin' value='true'");
		 sb.append("\n ").append("<table width='100%' style='height:100%;'>");
		 sb.append("\n     ").append("<td align='center' valign='middle' style='height: 100%;'>");
		 sb.append("\n       ").append("<table style='width:25%;' border='0' cellpadding='0' cellspacing='0' align='center' class='table'>");
		 sb.append("\n         ").append("<tr>");
		 sb.append("\n           ").append("<td bgcolor='white' align='center'>");
		 sb.append("\n             ").append("<table cellpadding='6'>");
		 sb.append("\n               ").append("<tr>");
		 sb.append("\n                 ").append("<td colspan='2'><b>OZServer Login...</td>");
		 sb.append("\n               ").append("</tr>");
		 sb.append("\n               ").append("<tr>");
		 sb.append("\n                 ").append("<td align='right' valign='middle' nowrap='nowrap'><b>Username:</td>");
		 sb.append("\n                 ").append("<td align='left' valign='middle'><input class='textinput' type='text' name='oz_id' id='oz_id' style='width:150px;'/></td>");
		 sb.append("\n               ").append("</tr>");
		 sb.append("\n               ").append("<tr>");
		 sb.append("\n                 ").append("<td align='right' valign='middle' nowrap='nowrap'><b>Password:</td>");
		 sb.append("\n                 ").append("<td align='left' valign='middle'><input class='textinput' type='password' name='oz_pass' id='oz_pass' style='width:150px;'/></td>");
		 sb.append("\n               ").append("</tr>");
		 sb.append("\n               ").append("<tr>");
		 sb.append("\n                 ").append("<td>&nbsp;</td>");
		 sb.append("\n                 ").append("<td align='right' nowrap='nowrap'><input type='submit' value='LogIn' title='LogIn'/></td>");
		 sb.append("\n               ").append("</tr>");
		 sb.append("\n             ").append("</table>");
		 sb.append("\n           ").append("</td>");
		 sb.append("\n         ").append("</tr>");
		 sb.append("\n       ").append("</table>");
		 sb.append("\n     ").append("</td>");
		 sb.append("\n   ").append("</tr>");
		 sb.append("\n ").append("</table>");
		 sb.append("\n ").append("</form>");
		 sb.append("\n ").append("</body>");
		 sb.append("\n ").append("</html>");
		 return sb;
	}
	
	/**
	 * Handles two form posts. createaccount=true creates a user when the repository reports that
	 * account initialization is needed, then shows the info page as logged in, or the create page
	 * with the repository's error. ozadminlogin=true authenticates oz_id and oz_pass and, on
	 * success, shows the info page as logged in. Returns true whenever it wrote a response, and
	 * false when neither flag is present.
	 */
	private boolean handleLoginForm(OZHttpServletRequest req, OZHttpServletResponse res)
			throws OZServletException, IOException, OZCPException {
		String flag = req.getParameter("ozadminlogin");
		String createAccount = req.getParameter("createaccount");
		
		// get Account settings from Repository
		boolean b = false;
		// A repository error leaves the flag false, so the create-account branch is skipped.
		try {
			b = ResourceManager.getInstance().getRepositoryAdapter().getOZRepository()
				.getAccountInitialize();
		} catch (OZRepositoryException e) {
		}
		
		// Account creation is accepted only while the repository still reports that account
		// initialization is needed.
		if ((createAccount != null) && "true".equals(createAccount) && b) {
			String oz_id = req.getParameter("oz_id");
			String oz_pass1 = req.getParameter("oz_pass1");

			try {
				ResourceManager.getInstance().getRepositoryAdapter().getOZRepository()
					.createUser(oz_id, oz_pass1);
			} catch (OZRepositoryException ex) {
				res.setContentType("text/html");
				PrintWriter out = res.getWriter();
				
				showCreateAccountPage(req, res, ex.getMessage());
				out.flush();
				return true;
			}
			
			showInfoPage(true, req, res);

			return true;
		}
		
		if (flag != null && "true".equals(flag)) {
			SecurityPolicy.getInstance();
			
			// At browser level 3, the login flow returns only an HTML comment naming the level,
			// without authenticating.
			if (SecurityPolicy.getBrowserLevel() == 3) { // HIGH Security

				PrintWriter out = res.getWriter();
				out.println("<!--");
				out.println("  SECURE_LEVEL [ HIGH ]");
				out.println("-->");
				out.flush();

				return true;
			}
			
			String id = req.getParameter("oz_id");
			String pass = req.getParameter("oz_pass");
			
			if (id != null) {
				
				boolean isAuthentication = true;
				try {
					// Check Login With SessionID
					Environment env = new Environment();

					// The environment carries the submitted credentials plus fixed viewer type,
					// protocol version and session id values, which the repository login check
					// reads.
					env.setViewerType(0x0000FF00);
					env.setUser(id);
					env.setPasswd(pass);
					env.setCPYourVersion(20201209);
					env.setSessionID(-1905);
					
					OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
					OZLoginInfoImpl info = new OZLoginInfoImpl(env);
					Object oth = manager.getOZRepository().checkRepositoryLogin(
						env.getUser(), env.getPasswd(), info, req, this);
					
					// Success needs both the admin check on the login result and a password check.
					// With external login enabled, loginUser returning an empty string means
					// success and any non-empty string means failure.
					boolean checkAdmin = ResourceManager.getInstance().getRepositoryAdapter().getOZRepositoryUser().isCheckAdmin(oth, id);
					boolean checkPassword = false;
					
					if (checkAdmin) {
						if ((manager.getOZRepositoryExternalLoginEx() != null) &&  manager.getOZRepositoryExternalLogin().isExternalLoginEnabled()) {
							if(!StringUtil.isEmpty(manager.getOZRepositoryExternalLogin().loginUser(oth, id, pass)))
								checkPassword = false;
							else
								checkPassword = true;
						} else {
							checkPassword = ResourceManager.getInstance().getRepositoryAdapter().getOZRepositoryUser().checkUserPwd(oth, id, pass);
						}
					}
					
					isAuthentication = (checkAdmin && checkPassword);
				}
				catch (Throwable t) {
					// Any exception during the check counts as a failed authentication.
					isAuthentication = false;
				}
				
				// A failure, and a missing oz_id below, both show the login page with its alert,
				// or the console index page when the web console is on.
				if (!isAuthentication) {
					if (isWebconsole) {
						this.serveIndexPage(req, res);
						return true;
					}
					
					res.setContentType("text/html");
					
					PrintWriter out = res.getWriter();
					out.println(buildLoginPage().toString());
					out.flush();
					return true;
				}
				
			} else {
				if (isWebconsole) {
					this.serveIndexPage(req, res);
					return true;
				}
				
				res.setContentType("text/html");
				
				PrintWriter out = res.getWriter();
				out.println(buildLoginPage().toString());
				out.flush();
				return true;
			} 
			
			// Reached only after successful authentication, and it shows the info page as logged
			// in.
			this.showInfoPage(true, req, res); 
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Writes the server information response, where isLogin is true after a successful login or
	 * account creation. In list mode, it shows the status page when the web console is off and the
	 * user is logged in, or at level 3 without pending initialization. Otherwise it shows the
	 * create-account page if initialization is pending, else the login page. Outside list mode,
	 * levels other than 3 require login before the status page, and '/ODIService?wsdl' with web
	 * services on returns the WSDL.
	 */
	private void showInfoPage(boolean isLogin, OZHttpServletRequest req, OZHttpServletResponse res)
		throws OZServletException, IOException {
		
		cat.debug("doGet Server Info Start.");
		cat.info("REQUEST-URI : " + this.buildRequestURI(req) );

		String reqURI = buildRequestURI(req);
		if( mngr.getLogManager().getRequestURIActive() && !mngr.getLogManager().getREQUESTURI().containsKey(reqURI) ) {
			this.saveRequestURI(reqURI);
		}
		String[] serviceFlag = this.getServiceParams(req);
		
		// 'list' means the request had no path info and no 'wsdl' query.
		if ("list".equals(serviceFlag[1])) {
			try {
				boolean isozServer = ResourceManager.getInstance().getWebServiceManager().getISOZServer();
				// 계정 정보 받아오기
				boolean b = false;
				try {
					b = ResourceManager.getInstance().getRepositoryAdapter().getOZRepository().getAccountInitialize();
				} catch (OZRepositoryException e) {
				}
				
				if (! isozServer) {
					throw new OZServletException("Not supported OZService.");
				}
				
				if (!isWebconsole) {
					if (isLogin) {
						showStatusPage(req, res, SecurityPolicy.getInstance(), serviceFlag);
						return;
					}
					
					SecurityPolicy.getInstance();
					if ((SecurityPolicy.getBrowserLevel() == 3) && !b) { // HIGH Security
						showStatusPage(req, res, SecurityPolicy.getInstance(), serviceFlag);
						return;
					}
				}
				
				// 계정 정보가 하나도 없다면 웹관리를 위해서 계정 생성을 할 수 있도록...
				if (b) {
					showCreateAccountPage(req, res, (String)null);
				} else {
					showAdminLoginPage(req, res);
				}
				
			} catch (OZCPException e) {
				throw new OZServletException(e);
			}
			return;
		}
		
		try {
			//serviceFlag[0] = "true" 이면 OZ Server, Application, Report중 하나가 ws가 켜저있음.
			if (serviceFlag[0].equals("false")) {
				boolean isozServer = ResourceManager.getInstance().getWebServiceManager().getISOZServer();
				if (!isozServer) {
					cat.error("Not supported OZservice.");
					throw new OZServletException("Not supported OZservice.");
				}
				
				if (!isLogin) {
					SecurityPolicy.getInstance();
					if (SecurityPolicy.getBrowserLevel() != 3) { // LOW, MIDDLE Security
						showAdminLoginPage(req, res);
						return;
					}
				}
				showStatusPage(req, res, SecurityPolicy.getInstance(), serviceFlag);
				
			} else {
				// An exact match on the computed path, so only '/ODIService' with a 'wsdl' query
				// returns the WSDL, which is built with getWebappBase(req).
				if (serviceFlag[2].equalsIgnoreCase("/ODIService?wsdl")) {
					String wsdl = OZWS_Abstract.getWSDL(this.getWebappBase(req));
					PrintWriter out = res.getWriter();
					
					res.setContentType("text/xml; charset=utf-8");
					out.print(wsdl);

				} else {
					if (!isLogin) {
						SecurityPolicy.getInstance();
						if ((SecurityPolicy.getBrowserLevel() != 3)) { // LOW_MIDDLE Security
							showAdminLoginPage(req, res);
							return;
						}
					}
					showStatusPage(req, res, SecurityPolicy.getInstance(), serviceFlag);
				}
			}
		} catch (OZCPException e) {
			throw new OZServletException(e);
		}
		
		return;
	}
	
	/**
	 * Returns four strings. [0] is 'true' when application or report web services are configured
	 * and the manager reports them on, else 'false'. [1] is 'pathInfo' when there is path info or
	 * the query is exactly 'wsdl' in any case, else 'list'. [2] is the path info, plus '?wsdl' for
	 * WSDL queries. [3] is ALL-PRODUCTS, APPLICATION or REPORT, set by the two flags. Path
	 * '/ODIService' with query 'wsdl', both flags set and the service on gives [true, pathInfo,
	 * /ODIService?wsdl, ALL-PRODUCTS].
	 */
	private String[] getServiceParams(OZHttpServletRequest req) {
		String[] strArr = new String[4];
		// Filled with empty strings, so no element is ever null.
		Arrays.fill(strArr, "");
		ResourceManager resMg = ResourceManager.getInstance();
		String exist_service = "false";
		if (!ResourceManager.m_isAPPLICATION_WEBSERVICE && !ResourceManager.m_isREPORT_WEBSERVICE) {
			exist_service = "false";
		} else {
			boolean isWebService = resMg.getWebServiceManager().getISWebService();
			if (isWebService) {
				exist_service = "true";
			} else {
				exist_service = "false";
			}
		}
		strArr[0] = exist_service;
		
		String pathInfo = req.getPathInfo();
		// servletContext must already be set by one of the do* methods, because its getRealPath is
		// called here.
		String servletPath = servletContext.getRealPath(req.getServletPath()) == null ? req.getServletPath() : "";
		boolean isWSDL = false;
		String queryString = req.getQueryString();
		if ((queryString != null) && queryString.equalsIgnoreCase("wsdl")) {
			isWSDL = true;
		}
		boolean isListService = pathInfo == null || pathInfo.equals("");
		
		if (isWSDL || !isListService) {
			strArr[1] = "pathInfo";
			strArr[2] = pathInfo;
			
			if (isWSDL) {
				strArr[2] = (strArr[2] + "?wsdl");
			}
			if (ResourceManager.m_isAPPLICATION_WEBSERVICE && ResourceManager.m_isREPORT_WEBSERVICE) {
				strArr[3] = ("ALL-PRODUCTS");
			} else if (ResourceManager.m_isAPPLICATION_WEBSERVICE && !ResourceManager.m_isREPORT_WEBSERVICE) {  // APPLICATION only
				strArr[3] = ("APPLICATION");
			} else if(!ResourceManager.m_isAPPLICATION_WEBSERVICE && ResourceManager.m_isREPORT_WEBSERVICE) {  // REPORT only
				strArr[3] = ("REPORT");
			} else {
				strArr[0] = "false"; //NOT SOAP
			}		
		} else {
			strArr[1] = "list";
			strArr[2] = "";
			
			if (ResourceManager.m_isAPPLICATION_WEBSERVICE && ResourceManager.m_isREPORT_WEBSERVICE) {
				strArr[3] = ("ALL-PRODUCTS");
			} else if (ResourceManager.m_isAPPLICATION_WEBSERVICE && !ResourceManager.m_isREPORT_WEBSERVICE) {
				strArr[3] = ("APPLICATION");
			} else if (!ResourceManager.m_isAPPLICATION_WEBSERVICE && ResourceManager.m_isREPORT_WEBSERVICE) {
				strArr[3] = ("REPORT");
			} else {
				strArr[0] = "false"; //NOT SOAP
			}			
		}
		return strArr;
	}
	
	/**
	 * Shows the account creation form, or the console index page when the web console is on. When
	 * ex is given, it is shown as an alert after escaping. The script checks in the browser that
	 * the name and both passwords have at least 4 characters, that the name differs from the
	 * password, and that the two passwords match. The hidden createaccount field sends the post
	 * back to handleLoginForm.
	 */
	private final void showCreateAccountPage(OZHttpServletRequest req, OZHttpServletResponse res, String ex)
		throws OZServletException, IOException {
		
		if (isWebconsole) {
			this.serveIndexPage(req, res);
			return;
		}
		
		cat.debug("Login OZ Server...");
		StringBuffer sb = new StringBuffer();
		   sb.append("\n ").append("<html>");
		   sb.append("\n  ").append("<head>");
		   sb.append("\n   ").append("<style type='text/css'>");
		   sb.append("\n     ").append("BODY {height: 100%;font:Helvetica, sans-serif, Tahoma, Arial;}");
		   sb.append("\n     ").append(".table{background-repeat: repeat-x; border: 1px solid #19355E;}");
		   sb.append("\n     ").append(".textinput{background-color: #E7EFFC; border: 1px solid #19355E;}");
		   sb.append("\n   ").append("</style>");
		   sb.append("\n   ").append("<title>OZ Server Infomation</title>");
		   sb.append("\n   ").append("<script>");
		   if (ex != null) {
		   // escaped so that the message cannot leave the script string
		   String safeMsg = ex.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C").replace("\r", "\\r").replace("\n", "\\n");
		   sb.append("\n   ").append("alert('" + safeMsg + "');");
		   }
		   sb.append("\n     ").append("function logCheck(f)");
		   sb.append("\n     ").append("{");
		   sb.append("\n     \t").append("if (f.oz_id.value == '')");
		   sb.append("\n     \t").append("{");
		   sb.append("\n     \t\t").append("alert('Please enter your username.      ');");
		   sb.append("\n     \t\t").append("f.oz_id.focus();");
		   sb.append("\n     \t\t").append("return false;");
		   sb.append("\n     \t").append("}");
		   sb.append("\n     \t").append("if (f.oz_id.value == '' || f.oz_id.value.length<4)");
		   sb.append("\n     \t").append("{");
		   sb.append("\n     \t\t").append("alert('username must be at least 4 characters long.      ');");
		   sb.append("\n     \t\t").append("f.oz_id.focus();");
		   sb.append("\n     \t\t").append("return false;");
		   sb.append("\n     \t").append("}");
		   sb.append("\n     \t").append("if (f.oz_pass1.value == '' || f.oz_pass1.value.length<4)");
		   sb.append("\n     \t").append("{");
		   sb.append("\n     \t\t").append("alert('Password must be at least 4 characters long.      ');");
		   sb.append("\n     \t\t").append("f.oz_pass1.focus();");
		   sb.append("\n     \t\t").append("return false;");
		   sb.append("\n     \t").append("}");
		   sb.append("\n     \t").append("if (f.oz_id.value == f.oz_pass1.value )");
		   sb.append("\n     \t").append("{");
		   sb.append("\n     \t\t").append("alert('Please do NOT make a username and password the same.      ');");
		   sb.append("\n     \t\t").append("f.oz_pass1.focus();");
		   sb.append("\n     \t\t").append("return false;");
		   sb.append("\n     \t").append("}");
		   sb.append("\n     \t").append("if (f.oz_pass2.value == '' || f.oz_pass2.value.length<4)");
		   sb.append("\n     \t").append("{");
		   sb.append("\n     \t\t").append("alert('Password must be at least 4 characters long.      ');");
		   sb.append("\n     \t\t").append("f.oz_pass2.focus();");
		   sb.append("\n     \t\t").append("return false;");
		   sb.append("\n     \t").append("}");
		   sb.append("\n     \t").append("if (f.oz_pass1.value != f.oz_pass2.value)");
		   sb.append("\n     \t").append("{");
		   sb.append("\n     \t\t").append("alert('These passwords don\\'t match. Try again.      ');");
		   sb.append("\n     \t\t").append("f.oz_pass2.focus();");
		   sb.append("\n     \t\t").append("return false;");
		   sb.append("\n     \t").append("}");
		   sb.append("\n     ").append("}");
		   sb.append("\n ");
		   sb.append("\n   ").append("</script>");
		   sb.append("\n ").append("</head>");
		   sb.append("\n ").append("<body bgcolor=#F6F6F6 onLoad='document.OZLogin.oz_id.focus();'>");
		   sb.append("\n ").append("<form name='OZLogin' method='POST' method=post onsubmit='return logCheck(this)'>");
		   sb.append("\n ").append("<input type='hidden' name='createaccount' value='true'");
		   sb.append("\n ").append("<table width='100%' style='height:100%;'>");
		   sb.append("\n   ").append("<tr>");
		   sb.append("\n     ").append("<td align='center' valign='middle' style='height: 100%;'>");
		   sb.append("\n       ").append("<table style='width:30%;' border='0' cellpadding='0' cellspacing='0' align='center' class='table'>");
		   sb.append("\n         ").append("<tr>");
		   sb.append("\n           ").append("<td bgcolor='white' align='center'>");
		   sb.append("\n             ").append("<table cellpadding='6'>");
		   sb.append("\n               ").append("<tr>");
		   sb.append("\n                 ").append("<td colspan='2'><b>Input OZServer Administrator Account...</td>");
		   sb.append("\n               ").append("</tr>");
		   sb.append("\n               ").append("<tr>");
		   sb.append("\n                ").append("<td align='right' valign='middle' nowrap='nowrap'><b>Username:</td>");
		   sb.append("\n                 ").append("<td align='left' valign='middle'><input class='textinput' type='text' name='oz_id' id='oz_id' style='width:150px;'/></td>");
		   sb.append("\n               ").append("</tr>");
		   sb.append("\n               ").append("<tr>");
		   sb.append("\n                 ").append("<td align='right' valign='middle' nowrap='nowrap'><b>Password:</td>");
		   sb.append("\n                 ").append("<td align='left' valign='middle'><input class='textinput' type='password' name='oz_pass1' id='oz_pass1' style='width:150px;'/></td>");
		   sb.append("\n               ").append("</tr>");
		   sb.append("\n               ").append("<tr>");
		   sb.append("\n                 ").append("<td align='right' valign='middle' nowrap='nowrap'><b>Confirm Password:</td>");
		   sb.append("\n                 ").append("<td align='left' valign='middle'><input class='textinput' type='password' name='oz_pass2' id='oz_pass2' style='width:150px;'/></td>");
		   sb.append("\n               ").append("</tr>");
		   sb.append("\n               ").append("<tr>");
		   sb.append("\n                 ").append("<td>&nbsp;</td>");
		   sb.append("\n                 ").append("<td align='right' nowrap='nowrap'><input type='submit' value='create account' title='create account'/></td>");
		   sb.append("\n               ").append("</tr>");
		   sb.append("\n             ").append("</table>");
		   sb.append("\n           ").append("</td>");
		   sb.append("\n         ").append("</tr>");
		   sb.append("\n       ").append("</table>");
		   sb.append("\n     ").append("</td>");
		   sb.append("\n   ").append("</tr>");
		   sb.append("\n ").append("</table>");
		   sb.append("\n ").append("</form>");
		   sb.append("\n ").append("</body>");
		   sb.append("\n ").append("</html>");
		  
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		out.println(sb.toString());
		out.flush();
	}
	
	/**
	 * When the web console is on, the login-related pages are replaced by the console's index
	 * page.
	 */
	private void serveIndexPage(OZHttpServletRequest req, OZHttpServletResponse res) {
		this.serveWebConsoleResource(req, res, "index.html", "text/html");
	}
	
	/**
	 * Login form without the failure alert, shown before any attempt. It posts ozadminlogin=true
	 * with oz_id and oz_pass.
	 */
	private final void showAdminLoginPage(OZHttpServletRequest req, OZHttpServletResponse res)
		throws OZServletException, IOException {
		
		if (isWebconsole) {
			this.serveIndexPage(req, res);
			return;
		}
		
		cat.debug("Login OZ Server...");
		
		StringBuffer sb = new StringBuffer();
		  sb.append("\n ").append("<html>");
		  sb.append("\n  ").append("<head>");
		  sb.append("\n   ").append("<style TYPE='text/css'>");
		  sb.append("\n     ").append("BODY {height: 100%;font:Helvetica, sans-serif, Tahoma, Arial;}");
		  sb.append("\n     ").append(".table{background-repeat: repeat-x; border: 1px solid #19355E;}");
		  sb.append("\n     ").append(".textinput{background-color: #E7EFFC; border: 1px solid #19355E;}");
		  sb.append("\n   ").append("</style>");
		  sb.append("\n   ").append("<title>OZ Server Infomation</title>");
		  sb.append("\n   ").append("<script>");
		  sb.append("\n     ").append("function logCheck(f)");
		  sb.append("\n     ").append("{");
		  sb.append("\n     \t").append("if (f.oz_id.value == '')");
		  sb.append("\n     \t").append("{");
		  sb.append("\n     \t\t").append("alert('Please enter your admin name.      ');");
		  sb.append("\n     \t\t").append("f.oz_id.focus();");
		  sb.append("\n     \t\t").append("return false;");
		  sb.append("\n     \t").append("}");
		  sb.append("\n     \t").append("if (f.oz_pass.value == '')");
		  sb.append("\n     \t").append("{");
		  sb.append("\n     \t\t").append("alert('Please enter your admin password.      ');");
		  sb.append("\n     \t\t").append("f.oz_pass.focus();");
		  sb.append("\n     \t\t").append("return false;");
		  sb.append("\n     \t").append("}");
		  sb.append("\n     ").append("}");
		  sb.append("\n ");
		  sb.append("\n   ").append("</script>");
		  sb.append("\n ").append("</head>");
		  sb.append("\n ").append("<body bgcolor=#F6F6F6 onLoad='document.OZLogin.oz_id.focus();'>");
		  sb.append("\n ").append("<form name='OZLogin' method='POST' method=post onsubmit='return logCheck(this)'>");
		  sb.append("\n ").append("<input type='hidden' name='ozadminlogin' value='true'");
		  sb.append("\n ").append("<table width='100%' style='height:100%;'>");
		  sb.append("\n   ").append("<tr>");
		  sb.append("\n     ").append("<td align='center' valign='middle' style='height: 100%;'>");
		  sb.append("\n       ").append("<table style='width:25%;' border='0' cellpadding='0' cellspacing='0' align='center' class='table'>");
		  sb.append("\n         ").append("<tr>");
		  sb.append("\n           ").append("<td bgcolor='white' align='center'>");
		  sb.append("\n             ").append("<table cellpadding='6'>");
		  sb.append("\n               ").append("<tr>");
		  sb.append("\n                 ").append("<td colspan='2'><b>OZServer Login...</td>");
		  sb.append("\n               ").append("</tr>");
		  sb.append("\n               ").append("<tr>");
		  sb.append("\n                 ").append("<td align='right' valign='middle' nowrap='nowrap'><b>Username:</td>");
		  sb.append("\n                 ").append("<td align='left' valign='middle'><input class='textinput' type='text' name='oz_id' id='oz_id' style='width:150px;'/></td>");
		  sb.append("\n               ").append("</tr>");
		  sb.append("\n               ").append("<tr>");
		  sb.append("\n                 ").append("<td align='right' valign='middle' nowrap='nowrap'><b>Password:</td>");
		  sb.append("\n                 ").append("<td align='left' valign='middle'><input class='textinput' type='password' name='oz_pass' id='oz_pass' style='width:150px;'/></td>");
		  sb.append("\n               ").append("</tr>");
		  sb.append("\n               ").append("<tr>");
		  sb.append("\n                 ").append("<td>&nbsp;</td>");
		  sb.append("\n                 ").append("<td align='right' nowrap='nowrap'><input type='submit' value='LogIn' title='LogIn'/></td>");
		  sb.append("\n               ").append("</tr>");
		  sb.append("\n             ").append("</table>");
		  sb.append("\n           ").append("</td>");
		  sb.append("\n         ").append("</tr>");
		  sb.append("\n       ").append("</table>");
		  sb.append("\n     ").append("</td>");
		  sb.append("\n   ").append("</tr>");
		  sb.append("\n ").append("</table>");
		  sb.append("\n ").append("</form>");
		  sb.append("\n ").append("</body>");
		  sb.append("\n ").append("</html>");
		
		res.setContentType("text/html");
		
		PrintWriter out = res.getWriter();
		out.println(sb.toString());
		out.flush();
	}
	
	/**
	 * Writes an HTML comment naming the security level. Levels other than 1 and 2 are labelled
	 * HIGH, but only level 3 stops output there. Level 1 then prints version, system, network, TLS
	 * and license details, and level 2 prints only the banner. The security summary follows, then
	 * the service list when web services are running.
	 */
	private final void showStatusPage(OZHttpServletRequest req, OZHttpServletResponse res, SecurityPolicy sPolicy, String[] serviceFlag)
		throws OZServletException, IOException {
		 
		int cpu_cnt = 0;
		
		int browser_level = SecurityPolicy.getBrowserLevel();
		cat.debug("The OZ Simplet Test handler was Start.");

		PrintWriter out = res.getWriter();
		res.setContentType("text/html");

		
		out.println("<!--");
		
		switch (browser_level) {
			case 1:		out.println("  SECURE_LEVEL [ LOW ]");		break;
			case 2:		out.println("  SECURE_LEVEL [ MIDDLE ]");	break;
			default:	out.println("  SECURE_LEVEL [ HIGH ]");
		}
		
		out.println("-->");
		
		if (browser_level == 3) {
			return;
		}
		
		switch (browser_level) {
		
			case 1: {
				
				out.println("<pre>  </pre>");
				out.println("<pre> *********************************************************************** </pre>");							
				out.println("<pre><b>      OZ Server FrameWork Servlet " + OZHttpServer.VERSION + "</b></pre>");
				out.println("<pre>                       copyright. FORCS Co., Ltd.</pre>");				
				out.println("<pre> *********************************************************************** </pre>");
				out.println("<pre>  </pre>");
				out.println("<pre>  ---  <b> OZ Version Info </b>  --------------------------------------------- </pre>");
				out.println("<pre><b>   OZ Server FrameWork Servlet : " + OZHttpServer.VERSION  +"</b></pre>");
				
				// The server-binding build version is read by reflection and silently skipped when
				// the class or its fields are missing.
				if (LicenseHandler.isServerBind) {
					try {
						Class cls = Class.forName("oz.viewer.app.BuildVersion");
						String ozVersion = cls.getField("BUILD_OZ_NUMBER").get(null) + "," + cls.getDeclaredField("BUILD_VERSION").get(null);
						out.println("<pre><b>   OZ Server Binding           : " + ozVersion +"</b></pre>");
					} catch (Throwable t) {
					}
				}
				
				out.println("<pre>  </pre>");
				
				out.println("<pre>  ---  <b> System Information </b> ------------------------------------------- </pre>");
				out.println("<pre>      OS Name            : " + System.getProperty("os.name") + "</pre>");
				out.println("<pre>         Version         : " + System.getProperty("os.version") + "</pre>");
				
				out.println("<pre>      Java Vendor        : " + System.getProperty("java.vendor") + "</pre>");
				out.println("<pre>           Version       : " + System.getProperty("java.version") + "</pre>");
				out.println("<pre>           Class Version : " + System.getProperty("java.class.version") + "</pre>");
				
				out.println("<pre>      Hostname           : " + LicenseChecker.getHostname() + "</pre>");
				
				// A processor count below 1 is not printed.
				try {
					cpu_cnt = LicenseChecker.getAvailableProcessors();
					if(cpu_cnt >= 1) {
						out.println("<pre>      CPU Count          : " + cpu_cnt + "</pre>");
					}
				} catch (Exception e) {
				}
				
				// The container info and running path fall back to 'unknown' when no context has
				// been set.
				out.println("<pre>      Servlet Container  : " + (servletContext == null ? "unknown" : servletContext.getServerInfo()) + "</pre>");
				
				try {
					out.println("<pre>           Running Path  : " + (servletContext == null ? "unknown" : servletContext.getRealPath("/")) + "</pre>");
				} catch (Exception ex) {
				}
				out.println("<pre>           Ciper Suite   : " + req.getAttribute("javax.net.ssl.cipher_suite") + "</pre>");
				out.println("<pre>           Certificates  : " + req.getAttribute("javax.net.ssl.peer_certificates") + "</pre>");
				out.println("<pre>           Session       : " + req.getAttribute("javax.net.ssl.session") + "</pre>");
				try {
					// The first address is printed on its own line and the rest are numbered from
					// 2. A RuntimeException, such as an empty array, prints a detection-failure
					// line instead.
					String[] ips = LicenseChecker.getSystemIPs();
					out.println("<pre>      system.IPs   : [" + (0 + 1) + "th] " + ips[0] + "</pre>");
					
					for(int i = 1; i < ips.length; ++i) {
						out.println("<pre>                       [" + (i + 1) + "th]" + ips[i] + "</pre>");
					}
				} catch (RuntimeException e) {
					out.println("<pre>      system.IPs   : Can not detect IP Address of this machine");
				}
				

				out.println("<pre>      License expiration date : " + LicenseChecker.getExpireDate() + "</b></pre>");
				out.println("<pre>      REQUEST-URI : " + this.buildRequestURI(req) + "</b></pre>");

				break;
			}
			case 2: {
				out.println("<pre>  </pre>");
				out.println("<pre> *********************************************************************** </pre>");				
				out.println("<pre><b>      OZ Server FrameWork Servlet " + OZHttpServer.VERSION + "</b></pre>");
				out.println("<pre>                       copyright. FORCS Co., Ltd.</pre>");				
				out.println("<pre> *********************************************************************** </pre>");
				break;
			}
		}
		
		// adminYN shows a green YES when the admin password is not the default one. The
		// guest-session and USL lines are green when those features are enabled.
		String adminYN = sPolicy.isDefaultAdminPassword() ? "<b><font color=red>NO</font></b>" : "<b><font color=green>YES</font></b>";
		String useUSL = sPolicy.isUslEnabled() ? "<b><font color=green>YES</font></b>" : "<b><font color=red>NO</font></b>";
		String useGUEST = sPolicy.isGuestSessionCheck() ? "<b><font color=green>YES</font></b>" : "<b><font color=red>NO</font></b>";
		out.println("<br><br>");
		out.println("<pre>  ---  <b> OZ Server Security </b> ------------------------------------------- </pre>");
		out.println("<ul><pre>Admin account password is not default : " + adminYN + "</pre></ul>");
		out.println("<ul><pre>Guest account http session checked    : " + useGUEST + "</pre></ul>");
		out.println("<ul><pre>USL used                              : " + useUSL + "</pre></ul>");
		 
		// APPLICATION and ALL-PRODUCTS list requestDataModule, requestDAC and requestDAC2 under
		// ODIService, while REPORT lists only requestDataModule.
		if ("true".equals(serviceFlag[0])) {  // SOAP is running
			
			if ("ALL-PRODUCTS".equals(serviceFlag[3]) || "APPLICATION".equals(serviceFlag[3])) {
				out.println("<br><br>");
				out.println("<h2>OZ WebService lists</h2>");
				
				String base = this.getWebappBase(req);
				out.println("<ul>");
				StringBuffer sb = null;
			
				sb = new StringBuffer();
				sb.append("<li>");
				sb.append("OZ ODIService");
				sb.append(" <a href=\"");
				sb.append(base + "/ODIService");
				sb.append("?wsdl\"><i>(wsdl)</i></a></li>");
				sb.append("<ul>");
				sb.append("<li>requestDataModule");
				sb.append("<li>requestDAC");
				sb.append("<li>requestDAC2");
				sb.append("</ul>");
				out.println(sb.toString());
		
				out.println("</ul>");
				
				
			} else if ("REPORT".equals(serviceFlag[3])) {
				
				out.println("<br><br>");
				out.println("<h2>OZ WebService lists</h2>");
				
				String base = this.getWebappBase(req);
				out.println("<ul>");
				StringBuffer sb = null;
				
				sb = new StringBuffer();
				sb.append("<li>");
				sb.append("OZ ODIService");
				sb.append(" <a href=\"");
				sb.append(base + "/ODIService");
				sb.append("?wsdl\"><i>(wsdl)</i></a></li>");
				sb.append("<ul>");
				sb.append("<li>requestDataModule");
				sb.append("</ul>");
				out.println(sb.toString());
		
				out.println("</ul>");
			} 
		} //  SOAP END
	}
	
	protected String getWebappBase(OZHttpServletRequest req) {
		StringBuffer sb = new StringBuffer(128);
		
		sb.append(req.getScheme()).append("://")
			.append(req.getServerName());
		
		int port = req.getServerPort();
		
		if (port != 80) {
			sb.append(":").append(port);
		}
		
		sb.append(req.getContextPath())
		.append(req.getServletPath());
		
		return sb.toString();
	}
	
    
    // Start : OZSERVER API 
    public final InputStream getOZD(String repositoryConnectionName, String reportname,
                              String ozdType, Hashtable inQueryHash, Hashtable inODIParamHash, Hashtable odiPathHash, 
                              boolean useQueryCache, String odiPassword,
                              String serverID, String reportPassword, 
                              OZHttpServletRequest clientReq) throws Exception
    {
        // Builds report data for one report. The maker receives the server id, report password,
        // resource manager, this server and the client request, then the data type, the
        // query-cache flag and the ODI password. Query parameters are added by label, ODI
        // parameters by connection and label, and ODI paths are registered per connection, with
        // null values sent as empty strings. getOZD2 then produces the stream.
        InputStream ozdStream;
        
        OZDMaker ozdmaker = new OZDMaker(serverID, reportPassword, mngr, this, clientReq);
        ozdmaker.setServerDMType(ozdType);
        ozdmaker.setMemoAllowed(useQueryCache);
        ozdmaker.setPassword(odiPassword);
        
        // set arguments
        if(inQueryHash != null)
        {
            Enumeration elements = inQueryHash.keys();
            String label = null;
            String value = null;
            while(elements.hasMoreElements()) 
            {
                label = (String)elements.nextElement();
                value = (String)inQueryHash.get(label);
                ozdmaker.addParameter(label, value == null ? "" : value);
            }
        }
        if(inODIParamHash != null)
        {
			Enumeration connectionNames = inODIParamHash.keys();
			while(connectionNames.hasMoreElements())
			{
				
				String connectionName = (String)connectionNames.nextElement();
				Hashtable queryHash = (Hashtable)inODIParamHash.get(connectionName);
				// A connection whose entry is null is skipped.
				if(queryHash == null) continue;
				Enumeration labels = queryHash.keys();
				String label = null;
				String value = null;
				while(labels.hasMoreElements()) 
				{
				    label = (String)labels.nextElement();
				    value = (String)queryHash.get(label);
				    ozdmaker.addODIParameter(connectionName, label, value == null ? "" : value);
				}
			}
        }
        
        if(odiPathHash != null)
        {
        	Enumeration connectionNames = odiPathHash.keys();
			while(connectionNames.hasMoreElements())
			{
				String connectionName = (String)connectionNames.nextElement();
				String odiPath = (String)odiPathHash.get(connectionName);
				ozdmaker.registODIPath(connectionName, odiPath);
			}
        }
        // Parameters must be added before getOZD2, which produces the stream from the maker's
        // current state.
        ozdStream = ozdmaker.getOZD2(repositoryConnectionName, reportname);

        return ozdStream;
    }

    /**
     * Same as the full single-report overload, with no ODI path table.
     */
    public final InputStream getOZD(String repositoryConnectionName, String reportname,
                              String ozdType, Hashtable inQueryHash, Hashtable inODIParamHash, 
                              boolean useQueryCache, String odiPassword,
                              String serverID, String reportPassword, 
                              OZHttpServletRequest clientReq) throws Exception
    {
        return getOZD( repositoryConnectionName , reportname , ozdType , inQueryHash , inODIParamHash , null , useQueryCache , odiPassword , serverID , reportPassword , clientReq );
    }

    /**
     * Sets the data type to 'memory' by default.
     */
    public final InputStream getOZD(String repositoryConnectionName, String reportname,
                              Hashtable inQueryParamHash, Hashtable inODIParamHash, 
                              boolean useQueryCache, String odiPassword,
                              String serverID, String reportPassword,
                              OZHttpServletRequest clientReq) throws Exception
    {
        return getOZD(repositoryConnectionName, reportname, "memory", inQueryParamHash, inODIParamHash, useQueryCache, odiPassword, serverID, reportPassword, clientReq);
    }

    /**
     * Multi-report variant. Report names and connection names are paired by index and must have
     * equal length, otherwise IllegalArgumentException is thrown, and a null for either throws
     * OZServletException. Each optional per-report array that is not null is indexed by the same
     * i, so it needs at least as many elements. An empty alias means no alias. ODI paths are
     * registered on the shared maker, not on the individual report.
     */
    public final InputStream getOZD(String[] repositoryConnectionName, String[] reportname,
                              String ozdType, Hashtable[] inQueryParamHash, Hashtable[] inODIParamHash, Hashtable[] odiPathHash, 
                              boolean useQueryCache, String odiPassword,
                              String serverID, String reportPassword, 
                              OZHttpServletRequest clientReq, String[] reportNameAlias, String[][] reportURLs, Hashtable[] reportProperties) throws Exception
    {
        OZDMaker ozdmaker = new OZDMaker(serverID, reportPassword, mngr , this , clientReq);
        ozdmaker.setServerDMType(ozdType);
        ozdmaker.setMemoAllowed(useQueryCache);
        ozdmaker.setPassword(odiPassword);
        
        // set arguments
        if(repositoryConnectionName != null && reportname != null)
        {
        	// Checks the lengths before anything is added, so a mismatch leaves the maker with no
        	// reports.
        	if( repositoryConnectionName.length != reportname.length ) throw new IllegalArgumentException("item, cateogry size is not equal.");
        	
        	int max = repositoryConnectionName.length;            
        	for(int i = 0; i < max; i++)
        	{
	        	IReportInfo rptInfo = null;
	        	if( reportNameAlias == null || "".equals(reportNameAlias[i]) ) rptInfo = ozdmaker.addReport(reportname[i] , repositoryConnectionName[i]);
	        	else rptInfo = ozdmaker.addReport( reportname[i] , repositoryConnectionName[i] , reportNameAlias[i] );
		       
		        if(inQueryParamHash != null)
		        {
		            Enumeration elements = inQueryParamHash[i].keys();
		            String label = null;
		            String value = null;
		            while(elements.hasMoreElements()) 
		            {
		                label = (String)elements.nextElement();
		                value = (String)inQueryParamHash[i].get(label);
		                rptInfo.addParameter(label, value == null ? "" : value);
		            }
		        }
		        if(inODIParamHash != null)
		        {
		            
					Enumeration connectionNames = inODIParamHash[i].keys();
					while(connectionNames.hasMoreElements())
					{
						
						String connectionName = (String)connectionNames.nextElement();
						Hashtable queryHash = (Hashtable)inODIParamHash[i].get(connectionName);
						if(queryHash == null) continue;
						Enumeration labels = queryHash.keys();
						String label = null;
						String value = null;
						while(labels.hasMoreElements()) 
						{
						    label = (String)labels.nextElement();
						    value = (String)queryHash.get(label);
						    rptInfo.addODIParameter(connectionName, label, value == null ? "" : value);
						}
					}
		        }
		        
		        if(odiPathHash != null)
		        {
		        	Enumeration connectionNames = odiPathHash[i].keys();
					while(connectionNames.hasMoreElements())
					{
						String connectionName = (String)connectionNames.nextElement();
						String odiPath = (String)odiPathHash[i].get(connectionName);
						ozdmaker.registODIPath(connectionName, odiPath);
					}
		        }
				
				// Properties are copied only when this report's table is non-empty, and each value
				// is cast to String.
				if( reportProperties != null && reportProperties[i].size() > 0 )
				{
					Enumeration props = reportProperties[i].keys();
					while( props.hasMoreElements() )
					{
						String key = (String)props.nextElement();
    					rptInfo.addProperties( key, (String)reportProperties[i].get( key ) );
					}
				}
				// URLs are added only when this report's array exists and is non-empty.
				if( reportURLs != null && reportURLs[i] != null && reportURLs[i].length != 0 )
	        	{
	        		rptInfo.addURL( reportURLs[i] );
	        	}
        	}
	        
	        return ozdmaker.getOZD2();
        }
        	
        throw new OZServletException("item or category is null.");
        
    }

    
    /**
     * Multi-report overload without ODI paths.
     */
    public final InputStream getOZD(String[] repositoryConnectionName, String[] reportname,
    							String ozdType, Hashtable[] inQueryParamHash, Hashtable[] inODIParamHash,
                              boolean useQueryCache, String odiPassword,
                              String serverID, String reportPassword, 
                              OZHttpServletRequest clientReq, String[] reportNameAlias, String[][] reportURLs, Hashtable[] reportProperties) throws Exception
    {
        return getOZD(repositoryConnectionName, reportname, ozdType, inQueryParamHash, inODIParamHash, null, useQueryCache, odiPassword, serverID, reportPassword, clientReq, reportNameAlias, reportURLs, reportProperties);
    }

    /**
     * Sets the data type to 'memory' by default.
     */
    public final InputStream getOZD(String[] repositoryConnectionName, String[] reportname,
                              Hashtable[] inQueryParamHash, Hashtable[] inODIParamHash,
                              boolean useQueryCache, String odiPassword,
                              String serverID, String reportPassword,
                              OZHttpServletRequest clientReq, String[] reportNameAlias, String[][] reportURLs, Hashtable[] reportProperties) throws Exception
    {
        return getOZD(repositoryConnectionName, reportname, "memory", inQueryParamHash, inODIParamHash, useQueryCache, odiPassword, serverID, reportPassword, clientReq, reportNameAlias, reportURLs, reportProperties);
    }

    /**
     * Defaults to data type 'memory', no query cache and an empty ODI password.
     */
    public final InputStream getOZD(String[] repositoryConnectionName, String[] reportname,
                              Hashtable[] inQueryParamHash, Hashtable[] inODIParamHash,
                              String serverID, String reportPassword,
                              OZHttpServletRequest clientReq, String[] reportNameAlias, String[][] reportURLs, Hashtable[] reportProperties) throws Exception
    {
        return getOZD(repositoryConnectionName, reportname, "memory", inQueryParamHash, inODIParamHash, false, "", serverID, reportPassword, clientReq, reportNameAlias, reportURLs, reportProperties);
    }
    
    /**
     * Framework-URL variant that sets the data type to 'memory'.
     */
    public final InputStream getOZD(String[] repositoryConnectionName, String[] reportname,
                              Hashtable[] inQueryParamHash, Hashtable[] inODIParamHash, Hashtable[] odiPathHash,
                              boolean useQueryCache, String odiPassword, String serverID, 
                              String reportPassword, OZHttpServletRequest clientReq, String[] reportNameAlias, String[][] reportURLs, Hashtable[] reportProperties, Hashtable[] frameworkURLs) throws Exception
                              {
        return getOZD(repositoryConnectionName, reportname, "memory", inQueryParamHash, inODIParamHash, null, useQueryCache, odiPassword, serverID, reportPassword, clientReq, reportNameAlias, reportURLs, reportProperties, frameworkURLs);
                              }
    
    /**
     * Works like the multi-report builder above, and also adds per-report framework URLs.
     */
    public final InputStream getOZD(String[] repositoryConnectionName, String[] reportname,
                            String ozdType, Hashtable[] inQueryParamHash, Hashtable[] inODIParamHash, Hashtable[] odiPathHash, 
                            boolean useQueryCache, String odiPassword, String serverID, 
                            String reportPassword, OZHttpServletRequest clientReq, String[] reportNameAlias, String[][] reportURLs, Hashtable[] reportProperties, Hashtable[] frameworkURLs) throws Exception
{
        OZDMaker ozdmaker = new OZDMaker(serverID, reportPassword, mngr , this , clientReq);
        ozdmaker.setServerDMType(ozdType);
        ozdmaker.setMemoAllowed(useQueryCache);
        ozdmaker.setPassword(odiPassword);
        
        // set arguments
        if(repositoryConnectionName != null && reportname != null)
        {
        	if( repositoryConnectionName.length != reportname.length ) throw new IllegalArgumentException("item, cateogry size is not equal.");
        	
        	int max = repositoryConnectionName.length;            
        	for(int i = 0; i < max; i++)
        	{
	        	IReportInfo rptInfo = null;
	        	if( reportNameAlias == null || "".equals(reportNameAlias[i]) ) rptInfo = ozdmaker.addReport(reportname[i] , repositoryConnectionName[i]);
	        	else rptInfo = ozdmaker.addReport( reportname[i] , repositoryConnectionName[i] , reportNameAlias[i] );
		       
		        if(inQueryParamHash != null)
		        {
		            Enumeration elements = inQueryParamHash[i].keys();
		            String label = null;
		            String value = null;
		            while(elements.hasMoreElements()) 
		            {
		                label = (String)elements.nextElement();
		                value = (String)inQueryParamHash[i].get(label);
		                rptInfo.addParameter(label, value == null ? "" : value);
		            }
		        }
		        if(inODIParamHash != null)
		        {
		            
					Enumeration connectionNames = inODIParamHash[i].keys();
					while(connectionNames.hasMoreElements())
					{
						
						String connectionName = (String)connectionNames.nextElement();
						Hashtable queryHash = (Hashtable)inODIParamHash[i].get(connectionName);
						if(queryHash == null) continue;
						Enumeration labels = queryHash.keys();
						String label = null;
						String value = null;
						while(labels.hasMoreElements()) 
						{
						    label = (String)labels.nextElement();
						    value = (String)queryHash.get(label);
						    rptInfo.addODIParameter(connectionName, label, value == null ? "" : value);
						}
					}
		        }
		        
		        if(odiPathHash != null)
		        {
		        	Enumeration connectionNames = odiPathHash[i].keys();
					while(connectionNames.hasMoreElements())
					{
						String connectionName = (String)connectionNames.nextElement();
						String odiPath = (String)odiPathHash[i].get(connectionName);
						ozdmaker.registODIPath(connectionName, odiPath);
					}
		        }
				
				if( reportProperties != null && reportProperties[i].size() > 0 )
				{
					Enumeration props = reportProperties[i].keys();
					while( props.hasMoreElements() )
					{
						String key = (String)props.nextElement();
    					rptInfo.addProperties( key, (String)reportProperties[i].get( key ) );
					}
				}
				if( reportURLs != null && reportURLs[i] != null && reportURLs[i].length != 0 )
	        	{
	        		rptInfo.addURL( reportURLs[i] );
	        	}
				
				// A String[] value supplies its first two elements. Any other value is cast to
				// String and paired with an empty string.
				if( frameworkURLs != null )
				{
					Enumeration frameworkKeys = frameworkURLs[i].keys();
					while( frameworkKeys.hasMoreElements() )
					{
						String key = (String)frameworkKeys.nextElement();
						Object tmpVal = frameworkURLs[i].get( key );
						if( tmpVal instanceof String[] )
						{
							rptInfo.addFrameworkURL( key , ((String [])tmpVal)[0] , ((String [])tmpVal)[1] );
						}
						else
						{
							rptInfo.addFrameworkURL( key , (String)tmpVal , "" );
						}
					}
				}
        	}
	        
	        return ozdmaker.getOZD2();
        }
        	
        throw new OZServletException("item or category is null.");
        
}
    
    /**
     * Builds one report through getOZD3. inODIParamHash is applied as flat parameters with
     * addParameter, and inQueryParamHash is passed to getOZD3 unchanged. No data type is set on
     * the maker.
     */
    public final InputStream getOZDWithSDM(String repositoryConnectionName, String reportname,
                              Hashtable inQueryParamHash, Hashtable inODIParamHash, 
                              boolean useQueryCache, String odiPassword,
                              String serverID, String reportPassword, 
                              OZHttpServletRequest clientReq) throws Exception
    {
        InputStream ozdStream;
        
        OZDMaker ozdmaker = new OZDMaker(serverID, reportPassword, mngr , this , clientReq);
        ozdmaker.setMemoAllowed(useQueryCache);
        ozdmaker.setPassword(odiPassword);
        
        // set arguments
        if(inODIParamHash != null)
        {
            Enumeration elements = inODIParamHash.keys();
            String label = null;
            String value = null;
            while(elements.hasMoreElements()) 
            {
                label = (String)elements.nextElement();
                value = (String)inODIParamHash.get(label);
                ozdmaker.addParameter(label, value == null ? "" : value);
            }
        }

        ozdStream = ozdmaker.getOZD3(repositoryConnectionName, reportname, inQueryParamHash);

        return ozdStream;
    }
    // End : OZSERVER API 
    
	private final void handleRepositoryGet(OZHttpServer handler, OZHttpServletRequest request, OZHttpServletResponse response, String clientIP) throws IOException {
		// Serves a repository item over GET. It answers 400 when configuration disallows GET
		// access, or when sessions are required and none exists. Otherwise the item request is
		// read, license-checked, given a session and answered in the message format. Monitor
		// logging brackets the work, and logEnd runs in finally for every outcome once the try
		// block is entered.
		OZRepositoryAdapterManager rm = ResourceManager.getInstance().getRepositoryAdapter();
		if( !rm.isAllowedAccessByHttpGet() )
		{
		    cat.error("Accessing repository through HTTP GET is not allowed by configuration. ");
		    response.sendError( 400 , "Accessing repository through HTTP GET is not allowed. " );
		    return;
		}
		
		rm = ResourceManager.getInstance().getRepositoryAdapter();
		if( rm.checkHttpSession() &&  request.getSession( false ) == null )
		{
		    cat.error("Access denied due to there's no session information. ");
		    response.sendError( 400 , "Cannot find proper session. " );
		    return;
		}

	    OZRepositoryRequestGetItem reqItem = new OZRepositoryRequestGetItem();
	    try{
	        reqItem.setClientIP(clientIP);
	        if (OZHttpServer.cat.isDebugEnabled()) {
	            OZHttpServer.cat.debug("Start to fetch; HTTP GET Request");
	        }
	        
	        MonitorLogManager.getInstance().logStart(reqItem);
	        
	        reqItem.read(request, response);
	        
	        if (OZHttpServer.cat.isDebugEnabled()) {
	            OZHttpServer.cat.debug("Reading Message is successfully completed");
	        }
	        
	        msghandler.checkSpecialLicense(request, clientIP, reqItem);
	        msghandler.createSession(handler, request, reqItem, false); 
	        
	        // The output is buffered and not closed here, so it is flushed explicitly.
	        OZDataOutputStream out = new OZDataOutputStream( new BufferedOutputStream(response.getOutputStream()) );
	        reqItem.fetchMessage(out, handler, request, response);
	        out.flush();
	        
	        reqItem.setServiceOK();
	    } catch (IOException e) {
	    	// An IO error propagates to the caller. Any other failure marks the item as failed
	    	// with status 500 and sends a 500 error.
	    	throw e;
	    } catch (Exception ex) {

	        reqItem.setServiceFail(500, ex.getMessage(), StringUtil.getStackTrace(ex));
	        OZHttpServer.cat.error("Exception Occured in Message Fetching.", ex);
	        response.sendError(500, ex.getMessage());
	        return;
	    } finally {
	        MonitorLogManager.getInstance().logEnd(reqItem);
	        OZHttpServer.cat.info("Finished to handle message. ");
	    }
	}
	
	private final String WILDCARD = "*";
	private final String HTTP_PREFIX = "http://";
    private final String HTTP_WILDCARD = "http://" + WILDCARD;
    private final String HTTPS_PREFIX = "https://";
    private final String HTTPS_WILDCARD  = "https://" + WILDCARD;
	/**
	 * Sends client-supplied data back as a file. The referer origin must pass the whitelist or
	 * match this server's origin, and the data parameter must carry a hash the server reproduces
	 * from its own request URL. The payload is then Base64-decoded, gunzipped if flagged, and
	 * written with the requested content type and disposition.
	 */
	private void reflectUserData(OZHttpServletRequest request, OZHttpServletResponse response) throws OZServletException, IOException
	{
        boolean flushed = false;
		
		cat.info("Start to reflect user provided data. ");
		try {
			// parse compress option
			final boolean compressed = "true".equalsIgnoreCase(request.getParameter("compress"));
			String referer = getRefererOrigin(request);
    		String serverURL1 = buildRequestURI(request);
    		String serverURL2 = "";
    		
    		if(serverURL1.startsWith(HTTPS_PREFIX))
    		{
    			serverURL2 = serverURL1.replaceFirst(HTTPS_PREFIX, HTTP_PREFIX);
    		}
    		else if (serverURL1.startsWith(HTTP_PREFIX))
    		{
    			serverURL2 = serverURL1.replaceFirst(HTTP_PREFIX, HTTPS_PREFIX);
    		}
    		
    		String whiteList = mngr.getSecurityPolicyManagerEx().getRefererWhitelist();
    		// The wildcard for a scheme only applies to a referer of that same scheme.
    		boolean isWildcardMatch = ((referer.startsWith(HTTP_PREFIX) && whiteList.contains(HTTP_WILDCARD)) 
										|| (referer.startsWith(HTTPS_PREFIX) && whiteList.contains(HTTPS_WILDCARD)));
    		
    		cat.debug("referer=" + referer);
    		cat.debug("serverURL1=" + serverURL1);
    		cat.debug("whiteList=" + whiteList);
    		cat.debug("isWildcardMatch=" + isWildcardMatch);
    		
    		// Wildcard whitelists skip the referer test. Otherwise an empty referer fails, and the
    		// referer must equal one comma-separated whitelist entry, compared as split without
    		// trimming, or this server's own origin.
    		if(whiteList.equals(WILDCARD) || isWildcardMatch)
    		{
    			
    		}
    		else if(StringUtil.isEmpty(referer))
    		{
    			throw new Exception("Error: InvalidRequestData");
    		} 
    		else
    		{    			
    			Set whiteURLSet = new HashSet(Arrays.asList(whiteList.split(",")));
    			whiteURLSet.add(this.buildOriginURL(request));
				if(whiteURLSet.contains(referer))
				{
					
				} else {
					throw new Exception("Error: InvalidRequestData");
				}
    		}
			
			if (cat.isDebugEnabled()) {
				cat.debug("User provided data is " + (compressed ? "" : "not") + " compressed. ");
			}
			
			// A missing data parameter gets a 400 response, not an exception.
			final String data = request.getParameter("data");
			if (null == data) {
			    response.sendError(400, "Cannot resolve file to reflect. ");
			    return;
			}
			
			// The first 24 characters are the client's hash and the rest is the Base64 payload.
			// Data shorter than 24 characters throws here and is answered with 500.
			final String hash = data.substring(0, 24);
			final String binary = data.substring(24);

			// Each key comes from the MD5 of one form of the server URL, and the payload digest is
			// the MD5 of the Base64 text. The expected hash is the Base64 of the digest processed
			// with the key, and the request passes when either URL form reproduces the client's
			// hash.
			final byte[] serverKey = ParamCipher.decryptBytes(md5Digest(serverURL1));
			final byte[] serverKey2 = ParamCipher.decryptBytes(md5Digest(serverURL2));
			byte[] binaryDigest = md5Digest(binary);
			String serverHash = Base64.encode( ParamCipher.decryptBytesWithKey(serverKey, binaryDigest) );
    		String serverHash2 = Base64.encode( ParamCipher.decryptBytesWithKey(serverKey2, binaryDigest) );
			
			//validation
			if(!serverHash.equals(hash) && !serverHash2.equals(hash)) 
		    {
        		throw new Exception("Error: InvalidRequestData");
		    }
			
			// The payload is decoded only after validation, so a rejected request never has its
			// payload decoded.
			InputStream decoded = new ByteArrayInputStream( Base64.decode(binary) );
			// check compress option and unzip
			if (compressed) {
				decoded = StreamUtils.gunzip(decoded);
			}
			// get mime type and other options from request
			String mime = request.getParameter("OZ-Content-Type");
			// Defaults to an application/octet-stream content type and an attachment disposition.
			if( StringUtil.isEmpty(mime) ) mime = "application/octet-stream";
			response.setContentType( mime );
			
			String disp = request.getParameter("OZ-Content-Disposition-Type");
			if( StringUtil.isEmpty(disp) ) disp = "attachment";
			String fileName = request.getParameter( "filename" ) == null ? null : URLDecoder.decode(request.getParameter( "filename" ));
			
		    if ( !StringUtil.isEmpty(fileName) ) {
		        cat.debug("file name is " + fileName);
		       
		        final String UA = request.getHeader("user-agent");

	            // MSIE agents get the name encoded by ArrayJoiner.encode with UTF-8. Other agents
	            // get a MIME encoded-word of the name, where 'B' selects Base64.
	            if (UA.indexOf("MSIE 5.5") > -1) {
		        	response.setHeader("Content-Disposition", "filename=" + ArrayJoiner.encode(fileName, "UTF-8") + ";");
		        } else if (UA.indexOf("MSIE") > -1) {
		        	response.setHeader("Content-Disposition", disp + "; filename=" + ArrayJoiner.encode(fileName, "UTF-8") + ";");
		        } else {
		    		fileName = MimeUtility.encodeText(fileName, "utf-8", "B");
		        	response.setHeader("Content-Disposition", disp + "; filename=" + fileName + ";");
		        }
		        
		    } else{
		        cat.debug("file name is null.");
		    }
			
            response.setContentLength( decoded.available() );
            // Set before the output is opened. A failure after this point is only logged, without
            // calling sendError.
            flushed = true;
            final OutputStream out = new BufferedOutputStream( response.getOutputStream() );
			StreamUtils.copyStream(decoded, out);
			out.flush();
			
			cat.info("Success to reflect user provided data. ");
		} catch(Exception e) {
		    final String errorMsg = "Failed to reflect file; " + e.getMessage();
		    cat.error(errorMsg, e);
		    if(!flushed)
		    {
		        response.sendError( 500, errorMsg );
		    }
		}
	}

	private String buildOriginURL( OZHttpServletRequest req )
    {
       String origin = req.getScheme() + "://" + req.getServerName();
       
       if ( ( 80 != req.getServerPort() ) && ( 443 != req.getServerPort() ) )
       {
          origin += ":" + req.getServerPort();
       }
       return origin;
    }

    private String getRefererOrigin( OZHttpServletRequest request )
    {
    	String header = request.getHeader("Referer");
    	if(StringUtil.isEmpty(header)) return "";
    	try {
    		URL url = new URL(header);
    		String protocol = url.getProtocol();
    		String host = url.getHost();
    		int port = url.getPort();
    		
    		if( port == -1 || (protocol.equals("http") && port ==80) || (protocol.equals("https") && port ==443) ) return protocol + "://" + host;
    		else return protocol + "://" + host + ":" + port;
		} catch (Exception e) {
			return "";
		}
    }
	
	/**
	 * Returns the MD5 of the string's UTF-8 bytes, which is 16 bytes. On any failure it prints the
	 * stack trace and returns null.
	 */
	private byte[] md5Digest( String md5 ) throws NoSuchAlgorithmException
	{
		try {
			MessageDigest digest;
			digest = MessageDigest.getInstance( "MD5" );
			digest.reset();
			digest.update( md5.getBytes("UTF-8") );
			return digest.digest();
		} catch (Exception nsae) {
			nsae.printStackTrace();
			
		}
		return null;
	}
	
	private static RecentLogData recentLogData = null;
	
	/**
	 * Serves an image that the MSIE HTML or MHT export stored in the session, using the
	 * ie_image_url value as the session key and image/jpg as the type. Returns true whenever the
	 * parameter is non-empty, even when no image is found and nothing is written. getSession()
	 * creates a session when none exists.
	 */
	public boolean doImageSessionProcess(OZHttpServletRequest req, OZHttpServletResponse res) throws OZServletException, IOException {
		String imageUrl = req.getParameter("ie_image_url");
		
		if ( imageUrl == null || "".equals(imageUrl)) return false;
		
		Object session_obj = req.getSession().getAttribute(imageUrl);
		if (session_obj != null) {
			res.setContentType("image/jpg");
			byte[] image_data = (byte[])session_obj;				
			OutputStream _out = res.getOutputStream();
			_out.write( image_data );
			_out.close();
		} 
		return true;
	}

	/**
	 * Standard Base64 with '=' padding. Full 3-byte groups become 4 characters, and a trailing 1
	 * or 2 bytes become 2 or 3 characters plus padding. The output length is (n + 2) / 3 * 4, so 1
	 * byte gives 4 characters. Null or empty input throws IllegalArgumentException.
	 */
	public static String base64Encode(byte[] b) {
	    if (b == null || b.length == 0)
	        throw new IllegalArgumentException("Can not encode NULL or empty byte array.");
	    final byte[] encoded = new byte[(b.length + 2) / 3 * 4];
	    int wpos = 0;
	    int i = 0;
	    for (i = 0; i < b.length - 2; i += 3) {
	    	// Bytes are signed, but each shifted value is masked to the bits it needs, so sign
	    	// extension never reaches the index. For example, 0xFF >>> 2 & 63 is 63.
	    	encoded[wpos++] = BASE64_CHARS[b[i] >>> 2 & 63];
			encoded[wpos++] = BASE64_CHARS[b[i + 1] >>> 4 & 15 | b[i] << 4 & 63];
			encoded[wpos++] = BASE64_CHARS[b[i + 2] >>> 6 & 3 | b[i + 1] << 2 & 63];
			encoded[wpos++] = BASE64_CHARS[b[i + 2] & 63];
	    }
	    // Handles the tail. For the single byte 0x4D, 0x4D >>> 2 = 19 gives 'T', (0x4D << 4) & 63
	    // = 16 gives 'Q', and the padding loop then makes 'TQ=='.
	    if (i < b.length) {
	    	encoded[wpos++] = BASE64_CHARS[b[i] >>> 2 & 63];
	    	if (i < b.length - 1) {
	    		encoded[wpos++] = BASE64_CHARS[b[i + 1] >>> 4 & 15 | b[i] << 4 & 63];
	    		encoded[wpos++] = BASE64_CHARS[b[i + 1] << 2 & 63];
	    	}
	    	else {
	    		encoded[wpos++] = BASE64_CHARS[b[i] << 4 & 63];
	    	}
	    }
	    while (wpos < encoded.length) {
	    	encoded[wpos++] = '=';
	    }

	    return new String(encoded);
	}
	
	// USE SERVER BINDING LICENSE CHECKER.
	public void useServerBind() throws OZServletException {
		// Throws unless the server-bind license flag is set. Both export modes of
		// handleServerExport call it first.
		if(!LicenseHandler.isServerBind) {
			throw new OZServletException("License Fail : Not supported \u2018USE-SERVERBIND\u2019 License.");
		}		
	}
	
	/**
	 * Applies to the guest user with a non-empty key list. If there is no session, or none of the
	 * listed keys has a value, the request is allowed only from a whitelisted guest IP, otherwise
	 * OZCPException is thrown. One key with a value is enough, so keys [a, b] with b set pass. For
	 * any non-null request that has a session, the session's max inactive interval is copied into
	 * env.
	 */
	public static void guestSessionCheck(OZHttpServletRequest req, Environment env, String[] keys, OZLog log) throws OZCPException {
		if(req != null && "guest".equals(env.getUser())) {
			int length = keys.length;
			if (length != 0) {
			    OZHttpSession session = req.getSession(false);
			    if (session == null) {
			    	
			    	if(!ResourceManager.getInstance().getSecurityPolicyManagerEx().isAllowedGuestIP(req.getRemoteAddr())) {
			    		String msg = "Guest users will need the http session.";
			    		log.error(msg + " Request ip is [" + req.getRemoteAddr() + "]");
			    		throw new OZCPException(OZErrorCode.MDUL_DM_GENERAL_HTTP_SESSION_NOT_FOUND, msg);
			    	} else {
			    		log.info("HTTP Session value does not exist. But [" + req.getRemoteAddr() + "] IP was allowed.");
			    	}
			    } else {
					for (int i = 0; i < length; ++i) {
						if (session.getAttribute(keys[i]) == null) {
							if (i == length - 1) {
								if(!ResourceManager.getInstance().getSecurityPolicyManagerEx().isAllowedGuestIP(req.getRemoteAddr())) {
									String msg = "Guest users will need the http session.";
								    log.error(msg + " Request ip is [" + req.getRemoteAddr() + "]");
								    throw new OZCPException(OZErrorCode.MDUL_DM_GENERAL_HTTP_SESSION_NOT_FOUND, msg);
								} else {
									log.info("HTTP Session value does not exist. But [" + req.getRemoteAddr() + "] IP was allowed.");
								}
							}
						} else {
							break;
						}
					}
			    }
			    log.debug("Check the guest user's session was successful.");
			}
		}
		
		// This timeout step runs for every user, not just guest.
		if(req != null) {
			OZHttpSession session = req.getSession(false);
			if(session != null) {
				try {
					env.setServerSessionTimeOut(session.getMaxInactiveInterval());
				} catch(Exception e){
					log.warn("Session timeout setting error.");
				}
			}
		}
	}
	
	/**
	 * Returns the data unchanged when gzip is off or the data is null, and otherwise compresses it
	 * in memory. The gzip stream is closed before toByteArray, so the trailer is included.
	 */
	private byte[] gzipIfNeeded(byte[] data, boolean gzipcontent, OZLog log) throws IOException {
		if(!gzipcontent || data == null) return data;
		log.debug("GZIP data compression.");
		ByteArrayOutputStream _out = new ByteArrayOutputStream();
		GZIPOutputStream o = new GZIPOutputStream(_out);
		o.write(data);
		o.close();
			
		byte[] gzipData = _out.toByteArray();
		_out.close();
		return gzipData;
	}
	
	/**
	 * The 64-character Base64 alphabet, indexed by 6-bit value.
	 */
	private static byte[] BASE64_CHARS = 
    {
        (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F', (byte)'G', (byte)'H',
        (byte)'I', (byte)'J', (byte)'K', (byte)'L', (byte)'M', (byte)'N', (byte)'O', (byte)'P', 
        (byte)'Q', (byte)'R', (byte)'S', (byte)'T', (byte)'U', (byte)'V', (byte)'W', (byte)'X',
        (byte)'Y', (byte)'Z', (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f', 
        (byte)'g', (byte)'h', (byte)'i', (byte)'j', (byte)'k', (byte)'l', (byte)'m', (byte)'n',
        (byte)'o', (byte)'p', (byte)'q', (byte)'r', (byte)'s', (byte)'t', (byte)'u', (byte)'v', 
        (byte)'w', (byte)'x', (byte)'y', (byte)'z', (byte)'0', (byte)'1', (byte)'2', (byte)'3',
        (byte)'4', (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'+', (byte)'/' 
    };
    
    /**
     * Reverse lookup from ASCII code to 6-bit value, filled from BASE64_CHARS when the class
     * loads. The 128 entries cover every character of the alphabet, and all other codes map to 0.
     */
    private static byte BASE64_DECODE_TABLE[] = new byte[128];
    static 
    {
        for(int i = 0; i < BASE64_CHARS.length; ++i)
            BASE64_DECODE_TABLE[BASE64_CHARS[i]] = (byte)i;
    }

    // copies the stream, gzip-compressed if requested; errors are ignored and both streams get closed
    private void copyStream(InputStream in, OutputStream out, boolean gzip)
            throws IOException {
        GZIPOutputStream zipOut = null;
        try {
            // Uses 2048-byte buffers. In gzip mode, closing zipOut finishes the trailer and also
            // closes out, while the plain branch leaves out open for the caller.
            if (gzip && in != null) {
                zipOut = new GZIPOutputStream(out);
                final byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, len);
                }
                zipOut.close();
            } else {
                final byte[] buffer = new byte[2048];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (Throwable t) {
            // ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (zipOut != null) {
                try {
                    zipOut.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
    
	/**
	 * Both fields are static, so at most one health checker and one debug-file checker are
	 * referenced per class, and each start method replaces the current one.
	 */
	private static SchedulerCheckerExecutor healthChecker = null;
	private static ViewerDebugFileChecker viewerDebugFileChecker = null; 

	/**
	 * Starts a checker built from the SVG viewer manager's round-robin, interval, retry and
	 * timeout settings. A second call shuts the running checker down and starts a new one with the
	 * current settings.
	 */
	public static void healthCheckStart() {
		if (healthChecker == null) {
			healthChecker = new SchedulerCheckerExecutor(mngr.getSVGViewerManager().getSchedulerRoundRobin(), mngr.getSVGViewerManager().getInteval(),
					mngr.getSVGViewerManager().getRetry(), mngr.getSVGViewerManager().getTimeout());
			healthChecker.ActiveTask();
		} else {
			healthChecker.shutdown();
			healthChecker = null;
			healthChecker = new SchedulerCheckerExecutor(mngr.getSVGViewerManager().getSchedulerRoundRobin(), mngr.getSVGViewerManager().getInteval(),
					mngr.getSVGViewerManager().getRetry(), mngr.getSVGViewerManager().getTimeout());
			healthChecker.ActiveTask();
		}
	}

	/**
	 * Follows the same restart pattern for the viewer debug-file checker: stop the current one,
	 * then create and start a new one.
	 */
	public static void viewerDebugFileCheck()  {
	    if (viewerDebugFileChecker == null) {
	      viewerDebugFileChecker = new ViewerDebugFileChecker();
	      viewerDebugFileChecker.start();
	    } else {
	      viewerDebugFileChecker.stop();
	      viewerDebugFileChecker = new ViewerDebugFileChecker();
	      viewerDebugFileChecker.start();
	    }
	}
	
	/**
	 * Shuts the checker down but keeps the reference, so a later healthCheckStart takes its
	 * restart branch and calls shutdown on it again.
	 */
	public static void healthCheckStop() {
		if(healthChecker != null) {
			healthChecker.shutdown();
		}
	}
	
	/**
	 * Stops the checker but keeps the reference, as healthCheckStop does.
	 */
	public static void viewerDebugFileCheckStop() {
		if(viewerDebugFileChecker != null) {
			viewerDebugFileChecker.stop();
		}
	}

	public Object getHttpServlet() {
		return this.httpServlet;
	}
}
