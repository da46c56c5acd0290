/*
 * Routes each HTTP request for the scheduler servlet to one of four outcomes: a web console file
 * read from the classpath, a REST-style call passed to WebConsoleRequestHandler, a diagnostic HTML
 * page for GET, or a binary message for POST that goes through the license REQUEST-URI check and
 * then to msghandler.fetchMessage. doGet and doPost first test the static isWebconsole flag and
 * isApiRequest, and fall back to the test page or the binary protocol only when neither routes the
 * request. The static fields msghandler, mngr and isWebconsole are shared by all instances and are
 * never assigned in this class, so msghandler and mngr must be set before a non-console POST
 * arrives, because doPost dereferences both. The license port flag and the console resource
 * timestamp are each worked out once and cached in static fields for later requests.
 */
package oz.scheduler.server;

import com.ralreto.log4oz.OZLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.GZIPOutputStream;

import oz.Helper;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.framework.ws.OZAttribute;
import oz.framework.ws.OZWebServiceException;
import oz.scheduler.cp.message.OZSCHDException;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.server.security.SecurityLevel;
import oz.scheduler.server.request.WebConsoleRequestHandler;
import oz.server.LicenseHandler;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZServletContext;
import oz.system2.LicenseChecker;
import oz.util.StringUtil;
import oz.util.json.JSONObject;
import oz.version.OZSCHEDULERVER;

public class OZHttpScheduler 
{	
	public static final String PRODUCT_NAME =
		 "OZ-SCHEDULER-FRAMEWORK-SERVLET";          
	
	/**
	 * Read once, when the class is initialised, from OZSCHEDULERVER; VERSION is the value printed
	 * in the test page banners.
	 */
	public static final String MAJOR_VERSION =oz.version.OZSCHEDULERVER.getMajor();
	public static final String MINOR_VERSION =oz.version.OZSCHEDULERVER.getMinor();	
	public  static final String VERSION = 	oz.version.OZSCHEDULERVER.getVersion();
	
	public static final String  OZSCHECULER_HOME = "OZSCHEDULER_HOME";

    /**
     * Shared by every instance and dereferenced in processRequest, so a non-console POST fails
     * with a NullPointerException if this was never set.
     */
    protected static MessageHandler msghandler = null;
    
    /**
     * True when the license URI names port 80 or 443 explicitly, which makes existRequestURI also
     * compare the URL with its port included; it is fixed by the first check that sees a non-empty
     * license URI.
     */
    private static boolean hasLicensePort = false;
	/**
	 * Guards the one-time computation of hasLicensePort, so a later change to
	 * LicenseHandler.requestURI is not examined again.
	 */
	private static boolean licenseUriChecked = false; 
	
	/**
	 * When true, GET requests for .js, .htm(l), .woff and .woff2 files are served from the packed
	 * console resources, and API paths for every verb go to the console handler.
	 */
	protected static boolean isWebconsole = false;

    /**
     * Overwritten with the context argument at the start of each do* method; writeTestPage reads
     * it and prints "unknown" while it is null.
     */
    OZServletContext servletContext = null;

    /**
     * doPost reads only the active-handler count from its monitor, for the log line.
     */
    protected static ResourceManager mngr = null;

    /**
     * Not read anywhere in this class except getHttpServlet.
     */
    Object httpServlet = null;
    
    public OZHttpScheduler(Object httpServlet)
    {
        this.httpServlet = httpServlet;
    }
    

    public static String getServletParameter(OZHttpServletRequest req, String parameterName)
    {
        return req.getParameter(parameterName);
    }
    
	
    public void preProcess(OZHttpServletRequest req,OZAttribute[] attr)throws OZWebServiceException
    {
       
    }
    
    /**
     * 요청 URL을 만든다. 기본 포트(80, 443)는 생략한다.
     */
    private String buildRequestUrl( OZHttpServletRequest httpReq )
	{
	    String tmpUrl = ""; //"https://www.host.example:8888/demo/";
	    tmpUrl += httpReq.getScheme() +"://" + httpReq.getServerName();
	    if (httpReq.getServerPort() != 80 && httpReq.getServerPort() != 443) tmpUrl += ":" + httpReq.getServerPort();
	    tmpUrl += httpReq.getRequestURI();

	    return tmpUrl;
	}
	
	 //doGet- user is view test page
	public void doGet(
        OZHttpServletRequest req, 
        OZHttpServletResponse res,
        OZServletContext ic)
        throws OZSchedulerServletException, IOException
    {
		servletContext  = ic;	
		
		// Computed once so that the static-file branch and the API branch below agree on how the
		// request is classified.
		boolean isApi = isApiRequest(req);

		// OZ컨텐츠서버(WebConsole) - view html file 
		if(isWebconsole && !isApi){
			
			String uri = req.getRequestURI();
			if(!StringUtil.isEmpty(uri)){
				String contentType = "";
				String resourceName = "";
				// A .js request uses only its last path segment, so "/oz/server/js/app.js" becomes
				// "app.js". Every .htm or .html request maps to index.html. Fonts keep everything
				// after the first "server/", so "/oz/server/fonts/a.woff" becomes "fonts/a.woff".
				// If "server/" is absent, indexOf gives -1 and the name starts at index 6 of the
				// URI.
				if(uri.endsWith(".js")){
					contentType = "application/javascript";
					resourceName = uri.substring(uri.lastIndexOf("/")+1);
				}else if(uri.endsWith(".htm") || uri.endsWith(".html")){
					contentType = "text/html";
					resourceName = "index.html";
				}else if(uri.endsWith(".woff")){
					contentType = "application/font-woff";
					resourceName = uri.substring(uri.indexOf("server/")+7);
				}else if(uri.endsWith(".woff2")){
					contentType = "font/woff2";
					resourceName = uri.substring(uri.indexOf("server/")+7);
				}
				
				// Any other extension leaves contentType empty, so the request falls through to
				// the API and test-page handling below.
				if(!StringUtil.isEmpty(contentType)){
					serveWebConsoleFile(req, res, resourceName, contentType);
					return;
				}
			}
		}
		
		// Console API calls return here, before the logger lookup and the test page.
		if(isWebconsole && isApi){
			dispatchWebConsole(req, res, ic);
			return;
		}
		
		OZLog log = null;
		// The checks run in a fixed order, so when both license flags are set, the HTML5Manager
		// logger wins over HTMLFormServer.
		if(LicenseHandler.isHtml5Manager){
			log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".HTML5Manager");
		}else if(LicenseHandler.isHtmlFormServer){
			log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".HTMLFormServer");
		}else{
			log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".scheduler");
		}
		
		log.debug("doGet Login.");
	    log.debug("doGet Server Info Start.");
		
		log.info("REQUEST-URI : " + this.buildRequestUrl(req));
		
        try
		{
		    // Any exception raised while writing the page, including IOException, reaches the
		    // caller wrapped in OZSchedulerServletException.
		    writeTestPage(req, res);
		} 		
		catch (Exception e) 
		{
		    throw new OZSchedulerServletException(e);
		}		
    }   
   
    
    public void doPost(
        OZHttpServletRequest req, 
        OZHttpServletResponse res,
        OZServletContext ic) 	
		throws OZSchedulerServletException, IOException
	{
       servletContext = ic;

       // 웹콘솔 API 요청 리다이렉션
       if(isWebconsole && isApiRequest(req)){
    	   dispatchWebConsole(req, res, ic);
    	   return;
       }
       
       OZLog log = null;
		if(LicenseHandler.isHtml5Manager){
			log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".HTML5Manager");
		}else if(LicenseHandler.isHtmlFormServer){
			log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".HTMLFormServer");
		}else{
			log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".scheduler");
		}

		try{				
			// The logged count is the monitor's count read before processRequest runs, plus one.
			int activeHandlerCnt = mngr.getMonitor().getCount();
			log.info("client IP:[ "+ req.getRemoteAddr() + "] A handler is started. Active handler count is " + (activeHandlerCnt+1));
			processRequest(req, res);
		} catch(IOException io_E) {
			String emsg = "I/O Error. Fail to read or write message via network.";
			log.error(Helper.msg(10160004, emsg), io_E);
			throw io_E;
		} catch (OZSchedulerServletException swe_E){
			log.error(Helper.msg(10160005, swe_E.getMessage()), swe_E);
			throw swe_E;
		} catch (Throwable t) {
			String emsg = "Occured a unknown error.";
			log.error(Helper.msg(10160005, emsg), t);
			throw new OZSchedulerServletException(emsg + " : " + t.getMessage(), t);
    	}
	}
	
    
	private void processRequest(OZHttpServletRequest req, OZHttpServletResponse res) 
		throws OZSchedulerServletException, IOException		
	{
		// Both streams are wrapped before the license check, so a license failure can be reported
		// on the same output stream the normal reply would use.
		DataInputStream dis  = new DataInputStream(req.getInputStream());
		DataOutputStream dos = new DataOutputStream(res.getOutputStream());					

		// Uses the LOG_VERSION field and always the scheduler logger, whatever the license flags
		// say.
		OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION+".scheduler");
		try
		{
			// license REQUEST-URI check
			existRequestURI(req, log,false);
		}
		catch(Throwable t)
		{
			
			try{
				// On a license mismatch, an OZSCHDException carrying the failure message is
				// serialised as the whole reply. Any error while writing it is swallowed, and the
				// method returns without calling the message handler.
				OZDataOutputStream nos 	= new OZDataOutputStream(dos);			
				
				OZSCHDException oze = new OZSCHDException(13001000,t.getMessage());
	            oze.setVersion(6558);
				
	           oze.write(nos);
			}catch(Throwable t0){}
			
			return ;
		}	
		
		// Passes the raw streams, this instance, the session as returned by getSession(false), and
		// the client address to the shared handler, which reads the request and writes the reply.
		msghandler.fetchMessage(dis, dos, null, this, req.getSession(false),req,res,req.getRemoteAddr(),
					false, false,null); 
	}
	
	/**
	 * Only console API requests are handled; any other DELETE, and likewise any OPTIONS or PUT
	 * below, returns without writing a response.
	 */
	protected void	doDelete(OZHttpServletRequest req, OZHttpServletResponse resp,  OZServletContext ic)
	throws OZSchedulerServletException, IOException

	{ 
		servletContext  = ic;
		
		// 웹콘솔 API 요청 리다이렉션
	     if(isWebconsole && isApiRequest(req)){
	    	 dispatchWebConsole(req, resp, ic);
	     }
	}
	
	protected void	doOptions(OZHttpServletRequest req, OZHttpServletResponse resp,  OZServletContext ic)
	throws OZSchedulerServletException, IOException
	{
		servletContext  = ic;
		
		// 웹콘솔 API 요청 리다이렉션
	     if(isWebconsole && isApiRequest(req)){
	    	 dispatchWebConsole(req, resp, ic);
	     }
	}
	
	protected void doPut(OZHttpServletRequest req, OZHttpServletResponse resp,  OZServletContext ic)
	throws OZSchedulerServletException, IOException
	{
		servletContext  = ic;
		
		// 웹콘솔 API 요청 리다이렉션
	     if(isWebconsole && isApiRequest(req)){
	    	 dispatchWebConsole(req, resp, ic);
	     }
	}
	
    
	public void existRequestURI(OZHttpServletRequest req, OZLog log, boolean reqIsDIS)
		throws OZSchedulerServletException
	{
		String clientUrl = buildRequestUrl(req);
		log.info("REQUEST-URI : " + clientUrl);
		
		// A null or empty license URI disables the check.
		if (LicenseHandler.requestURI!=null && LicenseHandler.requestURI.length() > 0){
			
			if (!licenseUriChecked){
				licenseUriChecked=true;

				// A substring test, so a license URI naming port 8080 also contains ":80" and
				// turns on the second comparison.
				if (LicenseHandler.requestURI.indexOf(":80")>0||LicenseHandler.requestURI.indexOf(":443")>0)
				hasLicensePort = true;
			}		
			boolean notMatch=false;
			boolean notMatch2=false;
			
			//protocol, domain checking						
			if (LicenseHandler.requestURI.indexOf(clientUrl)<0)
				notMatch=true;

			// The license URI may name the default port explicitly, so also compare with the port included.
			if (hasLicensePort){
				String clientUrlWithPort = buildServerUrlWithPort(req);
				if (LicenseHandler.requestURI.indexOf(clientUrlWithPort)<0) notMatch2=true;
			}else{
				// license URI has no default port, so only the first comparison counts
				notMatch2=true;
			}
			
			if (notMatch && notMatch2){
				log.error("The current REQUEST-URI is " + clientUrl + ". But the license one is " + LicenseHandler.requestURI);
				throw new OZSchedulerServletException("Not registered on the license REQUEST-URI.");
			}
		}
    }
    
	private String buildServerUrlWithPort( OZHttpServletRequest httpReq )
	{
	    String tmpUrl = ""; //"https://www.host.example:8888/demo/";
	    tmpUrl += httpReq.getScheme() +"://" + httpReq.getServerName();
	    tmpUrl += ":" + httpReq.getServerPort();
	    tmpUrl += httpReq.getRequestURI();
	    return tmpUrl;
	}

	private final void writeTestPage(
	    OZHttpServletRequest req, 
	    OZHttpServletResponse res)
		throws OZSchedulerServletException, IOException
	{
        // 1: LOW, 2: MIDDLE, otherwise HIGH
        int securityLevel = SecurityLevel.level;
		OZLog log = null;
		if(LicenseHandler.isHtml5Manager){
			log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".HTML5Manager");
		}else if(LicenseHandler.isHtmlFormServer){
			log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".HTMLFormServer");
		}else{
			log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".scheduler");
		}
		
		log.debug("The OZ Simplet Test handler was Start.");
			
		PrintWriter	writer  = res.getWriter();
		res.setContentType("text/html");
		
        writer.println("<!--");
		// 1 prints LOW, 2 prints MIDDLE, and any other value prints HIGH.
		switch (securityLevel)
		{
        case 1:
            writer.println("  SECURE_LEVEL [ LOW ]");
            break;
        case 2:
            writer.println("  SECURE_LEVEL [ MIDDLE ]");
            break;
        default:
            writer.println("  SECURE_LEVEL [ HIGH ]");
            break;
		}
        writer.println("-->");

        // Level 3, and any other value apart from 1 and 2, leaves the page with just the HTML
        // comment above.
        if (securityLevel == 3)
            return;

        switch (securityLevel)
		{
        case 1 :
            writer.println("<pre>  </pre>");
            writer.println("<pre> *********************************************************************** </pre>");
            writer.println("<pre><b>      OZ Scheduler Servlet " + this.VERSION + "</b></pre>");
            writer.println("<pre>                       copyright. Sample Vendor Inc.</pre>");
            writer.println("<pre> *********************************************************************** </pre>");
            writer.println("<pre>  </pre>");
            writer.println("<pre>  ---  <b> OZ Version Info </b>  --------------------------------------------- </pre>");
            writer.println("<pre><b>   OZ Scheduler Servlet : " + this.VERSION+"</b></pre>");
            // The applet viewer version is read by reflection. If the class or its fields are
            // missing, the Throwable is swallowed and the line is left out.
            if (PropertiesManager.getViewerType().equalsIgnoreCase("applet"))
            {
                try
                {
                    Class buildClass = Class.forName("oz.viewer.app.BuildVersion");
                    String applet_version =
                        buildClass.getField("BUILD_OZ_NUMBER").get(null)
                            + ","
                            + buildClass.getDeclaredField("BUILD_VERSION").get(null);
                    
                    writer.println("<pre><b>   OZ Applet Viewer               : "
                        + applet_version+"</b></pre>");
                }
                catch (Throwable t)
                {
                }
            }

            writer.println("<pre>  </pre>");
			
			
            writer.println("<pre>  ---  <b> System Information </b> ------------------------------------------- </pre>");
			writer.println("<pre>      OS Name            : " + System.getProperty("os.name")+"</pre>");
			writer.println("<pre>         Version         : " + System.getProperty("os.version")+"</pre>");
			writer.println("<pre>      Java Vendor        : " + System.getProperty("java.vendor")+"</pre>");
			writer.println("<pre>           Version       : " + System.getProperty("java.version")+"</pre>");
			writer.println("<pre>           Class Version : " + System.getProperty("java.class.version")+"</pre>");
            writer.println("<pre>      Hostname           : " + LicenseChecker.getHostname()+"</pre>");
			// The CPU line appears only for a count of at least 1, and an exception skips it.
			try{
				int cpuCount = LicenseChecker.getAvailableProcessors();
				if(cpuCount >= 1) writer.println("<pre>      CPU Count          : " + cpuCount + "</pre>");
			}catch(Exception e){}
            writer.println(
                "<pre>      Servlet Container  : "
				+ (this.servletContext==null?"unknown":this.servletContext.getServerInfo())+"</pre>");
			try{
	            writer.println(
	                "<pre>           Running Path  : " + (this.servletContext==null?"unknown": this.servletContext.getRealPath("/"))+"</pre>");
			}catch(Exception e){}

            // These request attributes are concatenated as they are, so a plain HTTP request
            // prints "null" for each.
            writer.println("<pre>           Ciper Suite   : " + req.getAttribute("javax.net.ssl.cipher_suite")+"</pre>");
            writer.println("<pre>           Certificates  : " + req.getAttribute("javax.net.ssl.peer_certificates")+"</pre>");
            writer.println("<pre>           Session       : " + req.getAttribute("javax.net.ssl.session")+"</pre>");

			try{
				// The first address is printed as "[1th]" and the rest are aligned below it. An
				// empty array makes systemIPs[0] throw ArrayIndexOutOfBoundsException, and a null
				// array throws NullPointerException; both are RuntimeExceptions, so either case
				// prints the "Can not detect" line instead.
				String[] systemIPs = LicenseChecker.getSystemIPs();
				int k = 0;
					writer.println("<pre>      system.IPs   : " + "[" + (k+1) + "th]" + " " + systemIPs[k] + "</pre>");
				for(int m = 1; m < systemIPs.length; m++){
					writer.println("<pre>                       " + "[" + (m+1) + "th]" + systemIPs[m] + "</pre>");
				}
			}catch(RuntimeException e){
				writer.println("<pre>      system.IPs   : Can not detect IP Address of this machine");
			}
			
			writer.println("<pre>      License expiration date : "+LicenseChecker.getExpireDate()+"</b></pre>");
			writer.println("<pre>      REQUEST-URI : "+ buildRequestUrl(req) +"</b></pre>");
			
            break;

        // MIDDLE shows only the banner, with no version, system, license or URI details.
        case 2 :
			writer.println("<pre>  </pre>");
			writer.println("<pre> *********************************************************************** </pre>");
			writer.println("<pre><b>      OZ Server FrameWork Servlet " + this.VERSION+"</b></pre>");
			writer.println("<pre>                       copyright. Sample Vendor Inc.</pre>");
			writer.println("<pre> *********************************************************************** </pre>");
			
            break;

        default :
            break;
		}
		
	}


    // Upgrade 한 Resource(Web Console)에 대한 캐쉬 관리
	static long resourceTimestamp = 0;
    /**
     * Serves one console file with an ETag built from the static resourceTimestamp and optional
     * gzip. Failures are logged and leave whatever was already written.
     */
    private void serveWebConsoleFile(OZHttpServletRequest req, OZHttpServletResponse res, String resourcePath, String contentType)
    {
        OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".scheduler");
		
		// For example, "app.js" becomes "/oz/webconsole/app.js" on the classpath.
		final String RESOURCE_PREF	= "/oz/webconsole/";
		String resourceName = RESOURCE_PREF + resourcePath;

        InputStream resStream = null;
        OutputStream os = null;
        try
        {
        	// Zero means not yet determined, so a failed lookup is retried on the next request.
        	// resourceTimestamp is static, so the value found is shared by all instances.
        	if(resourceTimestamp == 0){
				// Cache를 위해 Resource의 최종업데이트날자를 가져온다.
				URL resourceURL = getClass().getResource(resourceName);
				// Skips the first six characters of the resource URL's file part, expected to be a
				// "file:/" style prefix, and cuts just after ".jar", so a path like
				// "file:/C:/lib/oz.jar!/oz/webconsole/index.html" becomes "C:/lib/oz.jar". A
				// missing resource, or one not packed in a jar, skips the lookup and leaves the
				// timestamp at zero.
				if (resourceURL != null && resourceURL.getFile().lastIndexOf(".jar") >= 0) {
				String tmpfile = resourceURL.getFile().substring(6,
						resourceURL.getFile().lastIndexOf(".jar") + 4);
				// Only %20 is decoded; any other percent escape in the jar path stays as it is.
				tmpfile = tmpfile.replaceAll("%20", " ");

				// If the operating system is not Windows, the path must start with a slash
				if (!System.getProperty("os.name").startsWith("Windows")
						&& !tmpfile.startsWith("/")) {
					tmpfile = "/" + tmpfile;
				}

				try {
					JarFile jarFile = new JarFile(tmpfile);
					 Enumeration e = jarFile.entries();
					 if (e.hasMoreElements()) {
					     JarEntry je = (JarEntry)e.nextElement();
					     // Takes the time of the first entry the jar lists, not of the requested
					     // file.
					     resourceTimestamp = jarFile.getEntry(je.toString()).getTime();
					 }
				} catch (Exception e) {
					// A failure is printed to standard output, and the timestamp stays zero.
					System.out.println(e.getMessage());
				}
				}
			}
        	// The ETag is the timestamp in decimal inside double quotes, so 12345 gives
        	// "\"12345\"". While the timestamp is zero, every file shares the tag "\"0\"".
        	String quotedLastModified = '"' + Long.toString(resourceTimestamp) + '"';
    		
    		String ifNoneMatch = req.getHeader("If-None-Match");    				
    		// Set before the comparison so that the 304 reply also carries the tag.
    		res.setHeader("ETag", quotedLastModified);
    		
    		// An exact string comparison, so an If-None-Match header listing several tags or using
    		// a W/ prefix does not match, and the body is sent again.
    		if (quotedLastModified.equals(ifNoneMatch)) {
    			// Browser Cache 사용
                res.setStatus(304);
                return;
    		}
    		
            // Null when the resource is missing. copyStream then skips the gzip branch, and the
            // plain branch's read throws inside its catch-all, leaving an empty body.
            resStream = getClass().getResourceAsStream(resourceName);
            os = res.getOutputStream();
            
            String acceptEncoding = req.getHeader("Accept-Encoding");
    		boolean useGzip = false;
    		// Gzip is chosen when "gzip" appears anywhere in the header, and Content-Encoding is
    		// set before any byte is written.
    		if (acceptEncoding != null && acceptEncoding.indexOf("gzip") > -1) {
                res.setHeader("Content-Encoding", "gzip");
                useGzip = true;
    		}

            copyStream(resStream, os, useGzip);
            // Closing here ends the response body; the finally block closes it again and ignores
            // any error.
            os.close();            
        }catch (Exception ex){
        	log.error(ex);        
        }finally {
            if (resStream != null){ try{ resStream.close();} catch (Exception e){} }
            if (os != null) { try { os.close(); } catch (Exception e) { } }
        }
    }

    /**
     * Copies in 2048-byte chunks. With gzip, closing the GZIPOutputStream writes the gzip trailer
     * and also closes os. Every Throwable is swallowed, so a failed copy leaves a truncated body
     * with no error reported, and the input stream is always closed.
     */
    private void copyStream(InputStream resStream, OutputStream os, boolean useGzip)
    throws IOException
    {
    	GZIPOutputStream gzos = null;
    	
        try
        {
           if(useGzip && resStream != null){
        	   gzos = new GZIPOutputStream(os);

    			byte[] buf = new byte[2048];
    			int len = 0;
    			int total = 0;

    			while ((len = resStream.read(buf)) != -1) {
    				gzos.write(buf, 0, len);
    			}
    			
    			gzos.close();
           }else{
	            byte[] b = new byte[2048];
	            int i=0;
	            while ((i = resStream.read(b)) != -1)
	            {
	                os.write(b, 0, i);
	            }
           }
        }
        catch (Throwable t)
        {
        }
        finally
        {
            if (resStream != null) try{resStream.close();} catch (Exception e){}
            if (gzos != null) try{gzos.close();} catch (Exception e){}

        }
    }
    
	/**
	 * <pre>
	 * isApiRequest(확장)	- REST API 처리를 위핸 Request 인지 확인
	 * </pre>
	 */
    private boolean isApiRequest(OZHttpServletRequest req){
    	// Path info that StringUtil.isEmpty rejects is never an API request. Otherwise "/v1/" or
    	// "/oauth/" anywhere in it is enough, which also covers the startsWith tests. So
    	// "/x/v1/jobs" matches, while "/v1" with no trailing slash does not.
    	String pathInfo = req.getPathInfo();
    	if(StringUtil.isEmpty(pathInfo)) return false;
    	if(pathInfo.startsWith("/v1/")) return true;
    	if(pathInfo.contains("/v1/")) return true;
    	if(pathInfo.startsWith("/oauth/")) return true;
    	if(pathInfo.contains("/oauth/")) return true;
    	
    	return false;
    }
	
	/**
	 * <pre>
	 * dispatchWebConsole(확장)	- OZ WEBConsole 요청을 처리기에 직접 넘긴다.
	 * 실패하면 400 오류를 JSON으로 응답한다.
	 * </pre>
	 */
	private void dispatchWebConsole(OZHttpServletRequest req,
			OZHttpServletResponse resp, OZServletContext ic)
			throws OZSchedulerServletException, IOException {
		
		
		try{
			// A new handler is created for every request; any Throwable it raises becomes the 400
			// reply below.
			new WebConsoleRequestHandler().service(req, resp, ic);
		}catch(Throwable t){
			OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.getLogVer()+".scheduler");
			log.error("OZ WEBConsole Error :" +t.getLocalizedMessage(), t);
			
			try{
				// The error body is a fixed JSON object with error and error_description fields.
				// Any exception while building or writing it is dropped.
				JSONObject out = new JSONObject();
				out.put("error", "invalid_request");
				out.put("error_description", "The type of the parameter or its value do not meet the protocol requirements");
				
				resp.setStatus(400);
				// These CORS headers allow any origin, method and header, with a preflight cache
				// age of 8600 seconds.
				resp.setHeader("Access-Control-Allow-Origin", "*");
				resp.setHeader("Access-Control-Allow-Methods", "*");
				resp.setHeader("Access-Control-Allow-Headers", "*");
				resp.setHeader("Access-Control-Max-Age", "8600");
				resp.setContentType("text/csv; charset=utf-8");
				
				PrintWriter out1 = null;
				try{
					out1 = resp.getWriter();
					out1.print(out.toString());
					out1.flush();
				}catch(IOException e){
					e.printStackTrace();
				}finally{
					if(out1!=null) out1.close();
				}
				
			}catch(Exception e1){
				
			}
		}
	}
	
	
	/**
     * Returns the servlet object given to the constructor.
     */
    public Object getHttpServlet() {
        return httpServlet;
    }
}
