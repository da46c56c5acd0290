/*
 * Builds a PDF on the server from the documents named in a request and returns it as the response
 * body. Both constructors choose a logger and run init, which reads doc.cnt and the ozdN/paramN
 * pairs. buildProperties turns those pairs into one property set, with later documents prefixed
 * childN. printPdf merges that set with fixed PDF export settings, calls the report API's
 * runToServer by reflection with an optional QR code issue, and streams the saved PDF back with
 * download headers. Reflected methods are cached in static fields shared by every instance.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import oz.OZThreadLocal;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.log.OZLogManager;
import oz.framework.qrcode.QRCodeIssue;
import oz.framework.qrcode.QRCodeManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZHttpSession;
import oz.server.servlet.OZServletException;
import oz.util.FileNameEncoder;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * this Class support pdf file create of html5 viewer.
 */
public class ServerPrintHandler {
	/**
	 * Two loggers are shared by all instances; debugLog is used only when the request asks for
	 * forcedebug.
	 */
	private static final OZLog     log             = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".RequestServerPrint");
	private static final OZLog     debugLog        = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + OZThreadLocal.FORCEDEBUG + "RequestServerPrint");
	protected OZLog                cat             = null;

	private static String		   childPrefix = "child";
	
	private static String openFileKey = "connection.openfile";
	/**
	 * Appended after childPrefix and the index, giving for example child1.connection.openfile.
	 */
	private static String childOpenFileKey = ".connection.openfile";
	private static String childCountKey = "viewer.childcount";

	/**
	 * Reflected methods are filled on first use and shared by all instances; each class has its
	 * own fields, so the two handlers' different runToServer lookups do not clash.
	 */
	private static Method runToServerMethod = null;
	private static Method makeBinaryUrlMethod = null;
	
	/**
	 * Charset used when encoding the download file name for the Content-Disposition header.
	 */
	private static String charset = "UTF-8";
	private static Method setEncodingMethod = null;
	private static boolean encodingChecked = false;	
	
	private OZHttpServletRequest      request         = null;
	private OZHttpServletResponse     response        = null;
	/**
	 * server is set only by the first constructor and is the value printPdf passes as the first
	 * argument to runToServer; the second constructor sets servlet instead.
	 */
	private OZHttpServer 			  server 		  = null;
	private BareServerServlet servlet = null;

	/**
	 * Defaults to true, so the first constructor always checks session keys in buildProperties.
	 */
	private boolean checkSession = true;
	
	String[] fileNames = null;
	String[] params    = null;
	String logLevel = "";

	/**
	 * @param request : HttpServletRequest
	 * @param response : HttpServletResponse
	 * @param server : pdf server
	 * @throws OZServletException
	 */
	public ServerPrintHandler(OZHttpServletRequest request, OZHttpServletResponse response, OZHttpServer server) throws OZServletException {

		this.request = request;
		this.response = response;
		this.server = server;

		logLevel = request.getParameter("serverloglevel");
		if ( StringUtil.isEmpty(logLevel) == true ) logLevel = "";
		
		if ( logLevel.equals("forcedebug") ) {
			debugLog.setPriority("FORCEDEBUG");
			cat = debugLog;
		} else {
			cat = log;
		}		
		
		this.init();
	}
	
	
	/**
	 *
	 * @param request : HttpServletRequest
	 * @param response : HttpServletResponse
	 * @param checkSession : if checkSession is true, the session keys are checked.
	 * @param servlet : servlet
	 * @throws OZServletException
	 */
	public ServerPrintHandler(OZHttpServletRequest request, OZHttpServletResponse response, boolean checkSession,BareServerServlet servlet) throws OZServletException {

		this.request = request;
		this.response = response;
		this.checkSession = checkSession;
		this.servlet = servlet;
		
		logLevel = request.getParameter("serverloglevel");
		if ( StringUtil.isEmpty(logLevel) == true ) logLevel = "";
		
		if ( logLevel.equals("forcedebug") ) {
			debugLog.setPriority("FORCEDEBUG");
			cat = debugLog;
		} else {
			cat = log;
		}
		
		this.init();
	}
	
	/**
	 * Open File Parameter of Viewer Initialization.<br>
	 * open File Parameter of Viewer is set for "doc.cnt", "ozd", "param".
	 * @throws OZServletException
	 */
	private void init() throws OZServletException {
		try {
			if (!encodingChecked && setEncodingMethod == null) {
				encodingChecked = true;
				setEncodingMethod = this.request.getClass().getDeclaredMethod("setCharacterEncoding", new Class[] { String.class });
			}
			if (setEncodingMethod != null) {
				setEncodingMethod.invoke(this.request, new Object[] { "UTF-8" });
			}
		} catch (Exception e1) {
			cat.warn(e1.getMessage(),e1);
		}
		
		// An empty allowed-viewer table lets every request through; a non-empty table must contain
		// that key.
		if ( LicenseHandler.getAllowViewer().size() > 0 && !LicenseHandler.getAllowViewer().containsKey(268435456) ) throw new OZServletException("The HTML5 Viewer does not have a license.");
		
		int docCnt = StringUtil.toInt(request.getParameter("doc.cnt"), 0);
		if ( docCnt <= 0 ) throw new OZServletException("The \"doc.cnt\" parameter not found.");
		for ( int i = 1; i <= docCnt; i++ ) {
			if ( StringUtil.isEmpty(request.getParameter("ozd" + i)) ) throw new OZServletException("Document parameters not found.");
		}

		fileNames = new String[docCnt];
		params    = new String[docCnt];

		for ( int i = 0; i < fileNames.length; i++ ) {
			fileNames[i] = request.getParameter("ozd" + (i+1) );
			params[i] = request.getParameter("param" + (i+1) );
			
			// Both ozdN and paramN must be non-empty for every document up to doc.cnt.
			if ( StringUtil.isEmpty(fileNames[i]) || StringUtil.isEmpty(params[i]) ) throw new OZServletException("Document parameters not found.");
		}
	}

	
	/**
	 * Create pdf file on server.
	 * @param childProp : Properties of OZ image file.<br>
	 * Servlet 로부터 처리요청을 받음.
	 * response 객체 안에 결과 파일 data를 넣어줌.
	 */
	public void printPdf(SortProperties childProp) {

		try {
			Hashtable propTable = new Hashtable();

			String fileName = childProp.getProperty("export.filename");
			
			// export.saveonefile makes the export write a single file, which is read back below
			// under exportFileName; on Unix, "r.pdf" gives "C:/r.pdf".
			propTable.put("export.format", "pdf");
			propTable.put("export.path", "C:/");
			propTable.put("export.filename", fileName);
			propTable.put("export.saveonefile", "true");
			propTable.put("information.debug", "debug");
			// export filename change
			String exportFileName = "C:" + File.separator + fileName;

			propTable.put("export.mode", "silent");
			propTable.put("export.confirmsave", "false");
			propTable.put("applet.mode", "export");
			propTable.put("applet.useprogressbar", "false");
			propTable.put("applet.allowmultiframe", "true");
			propTable.put("applet.showerrormessage", "false");
			propTable.put("viewer.errorcommand", "true");
			propTable.put("html5svgviewer.command", "pdf_print");
			
			// keep processorId on process.
			String processorId = this.request.getParameter("processorid");
			if(!StringUtil.isEmpty(processorId))
				propTable.put("global.processorid", processorId);
			
			if ( logLevel.equals("forcedebug") ) {
				propTable.put("global.serverloglevel", logLevel);
			}
			
			// The request's accessid is used only when the policy enables it. It then wins over
			// any value in childProp, because the copy loop keeps keys already set.
			if (ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId()) {
				String accessID = request.getParameter("accessid");
				if (accessID != null) {
					propTable.put("global.accessid", accessID);
				}
			}

			// 자식의 경로를 똑같이 맞추기 위한 설정
			int childcount = 0;
			String childcountTmp = childProp.getProperty("viewer.childcount","0");
			try {
				childcount = Integer.parseInt(childcountTmp);
			} catch (NumberFormatException e) { }
			// Each child gets the parent's format, filename and single-file setting, so with
			// childcount 2 both child1 and child2 write to the same output name.
			for (int i = 1; i <= childcount; i++) {
				childProp.put("child" + i + ".export.saveonefile", "true");
				childProp.put("child" + i + ".export.format", "pdf");
				childProp.put("child" + i + ".export.filename", fileName);
				childProp.put("child" + i + ".information.debug", "debug");
			}
			
			Enumeration e = childProp.propertyNames().elements();
			
			String key = "";
			String value = "";
			
			while ( e.hasMoreElements() ) {
	            key = (String)e.nextElement();
	            // Keys already put above win over the same keys in childProp.
	            if ( propTable.containsKey(key) ) continue;
	            if ( key.equals("global.accessid") && !ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId() ) continue;
	            value = childProp.getProperty(key, "");
	            propTable.put(key, value);
			}
		
			Object svgParam = null;
			
		    ///////////////////// OZReportAPI /////////////////////
			cat.debug("OZ Report api server start.");

			Object reportApiObj = Class.forName("oz.api.OZReportAPI").newInstance();
			
			QRCodeManager qRcodeManager = ResourceManager.getInstance().getQRcodeManager();
			QRCodeIssue issue = null;
			
			// An issue is built only when QR codes are enabled; otherwise null is passed as the
			// last runToServer argument.
			if ( qRcodeManager.isEnabled() ) {
				issue = new QRCodeIssue(
						qRcodeManager.getQrcodeType(),
						qRcodeManager.getOriginalFilePath(),
						qRcodeManager.getCompanyId(),
						qRcodeManager.getCompanyName(),
						qRcodeManager.getServerUrl(),
						qRcodeManager.getPrivateKey(),
						qRcodeManager.getPublicKey(),
						qRcodeManager.getIssuerPublicKey(),
						qRcodeManager.getSignPrivateKey(),
						qRcodeManager.getIssuerPrivateKey());
			}
			
			// This looks up the six-argument runToServer, which takes the QR issue as its last
			// argument.
			if ( runToServerMethod == null ) 
				runToServerMethod = reportApiObj.getClass().getMethod("runToServer",new Class[] { Object.class, Object.class, Object.class, Hashtable.class, Object.class, Object.class});

			Hashtable stream = (Hashtable)runToServerMethod.invoke(reportApiObj,new Object[] { server,request,response,propTable,cat,issue});

			cat.debug("OZ Report api server finish.");
			
			// If no entry exists under exportFileName, fileStream is null and the length read
			// below ends in the catch with a 404.
			byte[] fileStream = (byte[])stream.get(exportFileName);

			String userAgent = request.getHeader("user-agent");
			String dispositionParm = request.getParameter("OZ-Content-Disposition-Type");

			// Without the parameter the PDF is shown inline; a value such as attachment is used as
			// given.
			if( StringUtil.isEmpty(dispositionParm) )
				dispositionParm = "inline";
			
			String downloadType = "application/pdf";
			String browserType = browserType(userAgent);

			setNoCacheHeaders(response);
			response.setContentType(downloadType);

			/* For Download File Korean name */
			fileName = FileNameEncoder.encode(fileName, charset);
			// Plus signs in the encoded name are turned into %20, so "a+b" becomes "a%20b".
			fileName = fileName.replaceAll("\\+", "%20");

			// For MSIE 5.5 only the filename is sent, without the disposition type.
			if (browserType.indexOf("MSIE 5.5") > -1) {
				response.setHeader("Content-Disposition", "filename=" + fileName + ";");
			} else if (browserType.indexOf("MSIE") > -1) {
				response.setHeader("Content-Disposition", dispositionParm + "; filename=" + fileName + ";");
			} else {
				response.setHeader("Content-Disposition", dispositionParm + "; filename=" + fileName + ";");
			}
			
			// Set the output data length
			response.setContentLength(fileStream.length);
			
			OutputStream os = response.getOutputStream();
			os.write(fileStream);

			cat.debug("write Item size = " + fileStream.length); 
			// The stream is closed only on success; the catch block below sends an error instead.
			os.close();

		} catch (Throwable e) {
			// Any failure ends in a bare 404. The cause is logged after unwrapping an exception
			// thrown inside the reflected call.
			Throwable ex = e;
			if ( e instanceof java.lang.reflect.InvocationTargetException ) {
				java.lang.reflect.InvocationTargetException ee = (java.lang.reflect.InvocationTargetException)e;
				if ( ee.getTargetException() != null  ) {
					ex = ee.getTargetException();
				}
			}
			cat.error("ServerPrint Error :" + ex.getMessage() );
			try {
				response.sendError(404);
			} catch (IOException e1) {
			}
		}
	}
	
	
	/**
	 * Cache Control 을 설정한다.
	 * @param response
	 */
	private void setNoCacheHeaders(OZHttpServletResponse response) {
		response.setHeader ("Cache-Control","no-cache, no-store, must-revalidate");
		response.addHeader ("Cache-Control", "post-check=0, pre-check=0");
		response.setHeader ("Pragma","no-cache");
		response.setDateHeader ("Expires", 0);
	}
	
	
	/**
     * Web Browser Type
     * @param userAgent
     * @return
     */
	private String browserType(String userAgent) {
    	String bType;
    	if (userAgent == null)
    			bType = "";
    	else if (userAgent.indexOf("MSIE 5.5") > -1) 
    			bType = "MSIE 5.5";
    	else if ( userAgent.indexOf("MSIE") > -1 || userAgent.indexOf("Trident") > -1 ) 
    			bType = "MSIE";
    	else
    			bType = "";
    			
    	return bType;
	}
	
	/**
	 * Loaded Data information of OZ image file.<br>
	 * Load Description information of OZ image file.
	 */

	// 이 메소드는 ozd 정보를 얻어내고, 결과를 propertiesInfo에 설정해주는 것이 주요 역할이다.
	public SortProperties buildProperties() throws Exception {
		// Runs the session check first when enabled. With three documents, docs 2 and 3 get the
		// child1. and child2. prefixes, and viewer.childcount is 2.
		if ( checkSession ) checkSession(request);

		SortProperties propertiesInfo = new SortProperties();

		for ( int i = 0; i < fileNames.length; i++ ) {
			// 이름을 key로 보내고 값(ozd => base64 Image Byte array)
			if ( i == 0 ) {
				propertiesInfo.setProperty(openFileKey          , makeViewerUrl(fileNames[i]));
			} else {
				propertiesInfo.setProperty(childPrefix + i + childOpenFileKey          , makeViewerUrl(fileNames[i]));
			}
			
			JSONArray jArray = parseJson(params[i]);
			
			// 파라미터는 2개씩 쌍으로 이루어져 있다.
			for(int j=0;j<jArray.length();j+=2){
				if ( i == 0 ) {
					propertiesInfo.setProperty( jArray.get(j).toString(), jArray.get(j+1).toString() );
				} else {
					propertiesInfo.setProperty( childPrefix +  i + "."+jArray.get(j).toString(), jArray.get(j+1).toString() ); 
				}
			}
		}
		
		// The count excludes the first document; printPdf reads it to apply the PDF settings to
		// each child.
		propertiesInfo.setProperty(childCountKey, fileNames.length -1 + "");

		return propertiesInfo;
	}
	
	// 세션을 확인한다.
	private void checkSession(OZHttpServletRequest req) throws OZServletException {
		// No configured keys means no check at all. Otherwise a session must exist, and the check
		// passes once any key has an attribute. It fails only when every key is null, and the
		// error names the last key.
		String[] keys =  ResourceManager.getInstance().getSecurityPolicyManagerEx().getExportBindSessionKeys();
		if ( keys.length == 0 ) {
			cat.debug("Session does not check.");
			return;
		}

		OZHttpSession ses = req.getSession(false);
		if ( ses == null ) {
			String msg = "session is null.";
			cat.error(msg);
			throw new OZServletException(msg);
		}
		
		for ( int i = 0; i < keys.length; i++ ) {
			if ( ses.getAttribute(keys[i]) == null ) {
				if ( i == keys.length-1 ) {
					String msg = "Session key ["+keys[i]+"] is null.";
					cat.error(msg);
					throw new OZServletException(msg);
				}
			} else break;
		}
		cat.debug("session check is successed.");
	}
	
	// 변수의 값을 이용해서 Url을 만들어 낸다.
	public String makeViewerUrl(String base64ozd) {
		String viewerUrl = "";
		Method method = null;
		try {
			byte[] bData = Base64.decode(base64ozd);
			
			Object reportApiObj = Class.forName("oz.api.OZReportAPI").newInstance();
			
			if ( makeBinaryUrlMethod == null ) 
				makeBinaryUrlMethod = reportApiObj.getClass().getMethod("MakeOZBinaryURL",new Class[] { byte[].class });
				viewerUrl = (String)makeBinaryUrlMethod.invoke(reportApiObj,new Object[] { bData });
			
		} catch (Throwable e) {
			cat.error("OZ Viewer MakeOZBinaryURL Error :" + e.getLocalizedMessage(), e);
		}
		return viewerUrl;
	}
	
	/**
	 * Malformed JSON throws JSONException, which buildProperties passes on to its caller.
	 */
	public JSONArray parseJson(String jsonTxt) throws JSONException {
		return new JSONArray(jsonTxt);
	}
}
