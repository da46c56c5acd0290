/*
 * Turns uploaded report documents into analysis results, stores each result in a temporary folder
 * and serves it back by token. The constructor picks a logger from serverloglevel. When initNow is
 * set, init reads doc.cnt and the ozdN/paramN pairs into fileNames and params. buildProperties
 * turns those arrays into one property set, and exportFile runs the report API on it by
 * reflection, passes the exported bytes to an analysis class, and writes the result under
 * tmpdir/oz/<port>/<folder>/<uuid>. uploadStream stores the same kind of result from a Base64
 * body, and downloadFile streams a stored result back by its uuid.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import oz.OZThreadLocal;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.ParamCipher;
import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZHttpSession;
import oz.server.servlet.OZServletException;
import oz.util.OZBase64;
import oz.util.SortProperties;
import oz.util.StreamUtils;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;

public class PdfAnalysisExportHandler {
	/**
	 * Two loggers are shared by all instances; debugLog is used only when the request asks for
	 * forcedebug.
	 */
	private static final OZLog     log             = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".OZPDFPixel");
	private static final OZLog     debugLog        = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + OZThreadLocal.FORCEDEBUG + "OZPDFPixel");
	/**
	 * The logger chosen for this instance in the constructor; every method logs through it.
	 */
	protected OZLog                cat             = null;

	private static String		   childPrefix = "child";
	
	private static String openFileKey = "connection.openfile";
	private static String childCountKey = "viewer.childcount";

	/**
	 * Reflected methods are cached in static fields on first use and then shared by all instances,
	 * while the target objects are created anew on each call.
	 */
	private static Method runToServerMethod = null;
	private static Method makeBinaryUrlMethod = null;
	private static Method analysisMethod = null;
	private static Method setEncodingMethod = null;
	/**
	 * encodingChecked is set before the setCharacterEncoding lookup, so a lookup that fails is
	 * never retried.
	 */
	private static boolean encodingChecked = false;	
	
	private OZHttpServletRequest      request         = null;
	private OZHttpServletResponse     response        = null;
	private BareServerServlet 		  server 		  = null;
	private OZHttpServer			  servlet		  = null;
	
	private boolean checkSession = true;
	
	/**
	 * fileNames[i] holds the Base64 document text of ozd(i+1) and params[i] holds its parameter
	 * JSON; init gives both arrays the length doc.cnt.
	 */
	String[] fileNames = null;
	String[] params    = null;
	String logLevel = "";

	/**
	 * Used as a folder level in every temporary path, so servers on different ports keep separate
	 * trees; the constructor replaces the default with the request's port.
	 */
	int port = 9015;
	/**
	 * With initNow false, fileNames and params stay null, so buildProperties needs initNow true;
	 * uploadStream, downloadFile and exportFile read only request parameters and their arguments.
	 */
	public PdfAnalysisExportHandler(OZHttpServletRequest request, OZHttpServletResponse response, boolean checkSession,boolean initNow) throws OZServletException {

		this.request = request;
		this.response = response;
		this.checkSession = checkSession;
		
		logLevel = request.getParameter("serverloglevel");
		if ( StringUtil.isEmpty(logLevel) == true ) logLevel = "";
		
		// The FORCEDEBUG priority is set on the shared static debugLog, so it stays set for later
		// handlers that use that logger.
		if ( logLevel.equals("forcedebug") ) {
			debugLog.setPriority("FORCEDEBUG");
			cat = debugLog;
		} else {
			cat = log;
		}
		
		port = request.getServerPort();

		if (initNow) {
			this.init();
		}
	}
	
	private void init() throws OZServletException {
		try {
			// getDeclaredMethod only finds a setCharacterEncoding declared directly on the
			// request's runtime class; if none is found, the warning is logged once and later
			// calls skip the invoke.
			if (!encodingChecked && setEncodingMethod == null) {
				encodingChecked = true;
				setEncodingMethod = this.request.getClass().getDeclaredMethod("setCharacterEncoding", new Class[] { String.class });
			}
			if (setEncodingMethod != null) {
				// Runs on every init, before the getParameter calls below, so each request's
				// parameters are decoded as UTF-8.
				setEncodingMethod.invoke(this.request, new Object[] { "UTF-8" });
			}
		} catch (Exception e1) {
			cat.warn(e1.getMessage(),e1);
		}
		
		// An empty allowed-viewer table lets every request through; a non-empty table must contain
		// that key or the request is refused.
		if ( LicenseHandler.getAllowViewer().size() > 0 && !LicenseHandler.getAllowViewer().containsKey(268435456) ) throw new OZServletException("The HTML5,EXE Viewer does not have a license.");
		
		// A missing or non-numeric doc.cnt falls back to 0 and is rejected; doc.cnt=2 then needs
		// non-empty ozd1 and ozd2.
		int docCnt = StringUtil.toInt(request.getParameter("doc.cnt"), 0);
		if ( docCnt <= 0 ) throw new OZServletException("The \"doc.cnt\" parameter not found.");
		for ( int i = 1; i <= docCnt; i++ ) {
			if ( StringUtil.isEmpty(request.getParameter("ozd" + i)) ) throw new OZServletException("Document parameters not found.");
		}

		fileNames = new String[docCnt];
		params    = new String[docCnt];

		for ( int i = 0; i < fileNames.length; i++ ) {
			fileNames[i] = request.getParameter("ozd" + (i+1) );
			String paramValue = request.getParameter("param" + (i+1) );
			// The prefix test is on the lower-cased value, but the cut uses the prefix length on
			// the original, so "[EncryptedForServer].[OZ1].abc" leaves "abc" for
			// ParamCipher.digestString.
			if( paramValue != null && paramValue.toLowerCase().startsWith("[encryptedforserver].[oz1].") ) {
				paramValue = paramValue.substring("[encryptedforserver].[oz1].".length());
				params[i] = ParamCipher.digestString(paramValue);
			} else {
				params[i] = paramValue;
			}			
			
			// A missing paramN fails here even after every ozdN has passed the check above.
			if ( StringUtil.isEmpty(fileNames[i]) || StringUtil.isEmpty(params[i]) ) throw new OZServletException("Document parameters not found.");
		}
	}
	
	
	/**
	 * This function exports a report on a server and stores the analysis result in a temporary file.<br>
	 * The generated token id is written to the response.
	 * @param childProp : Properties of OZ image file.
	 * @param folderName : folder under the temporary directory
	 */
	public void exportFile(SortProperties childProp, String folderName) {
		
		FileOutputStream fileOut = null;
		OutputStream out = null;

		try {
			// The settings put here go in first, so the copy loop below leaves them unchanged even
			// when childProp has the same keys.
			Hashtable propTable = new Hashtable();

			String fileName = childProp.getProperty("export.filename");
			
			propTable.put("export.format"		, childProp.getProperty("export.format"));
			// export.path is fixed to "C:/" so the output can be looked up below under "C:" +
			// File.separator + fileName.
			propTable.put("export.path"			, "C:/");
			propTable.put("export.filename"		, fileName);
			propTable.put("information.debug"	, "debug");
			propTable.put("export.mode"			, "silent");
			propTable.put("export.confirmsave"	, "false");
			propTable.put("applet.mode" 		, "export");
			propTable.put("applet.useprogressbar"	, "false");
			propTable.put("applet.allowmultiframe"	, "true");
			propTable.put("applet.showerrormessage" , "false");
			propTable.put("viewer.errorcommand" , "true");
			
			String processorId = request.getParameter("processorid");
			if (!StringUtil.isEmpty(processorId)) {
				propTable.put("global.processorid", processorId);
			}
			
			if ( logLevel.equals("forcedebug") ) {
				propTable.put("global.serverloglevel", logLevel);
			}
			
			// 자식의 경로를 똑같이 맞추기 위한 설정
			int childcount = 0;
			// A non-numeric count stays 0. With childcount 2, child1.export.path and
			// child2.export.path are both set to "C:/", matching the parent.
			String childcountTmp = childProp.getProperty("viewer.childcount","0");
			try {
				childcount = Integer.parseInt(childcountTmp);
			} catch (NumberFormatException e) { }
			for (int i = 1; i <= childcount; i++) {
				childProp.put("child" + i + ".export.path", "C:/");
			}
			
			Enumeration e = childProp.propertyNames().elements();
			
			String key = "";
			String value = "";
			
			// Copied after the fixed settings; keys already set above are kept, and the access id
			// is passed only when the security policy enables it.
			while ( e.hasMoreElements() ) {
	            key = (String)e.nextElement();
	            if ( propTable.containsKey(key) ) continue;
	            if ( key.equals("global.accessid") && !ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId() ) continue;
	            value = childProp.getProperty(key, "");
	            propTable.put(key, value);
			}

			byte[] fileStream = null;
			Object svgParam = null;
			
			///////////////////// OZReportAPI /////////////////////
			cat.debug("OZ Report api server start.");
			// The report API is loaded by name and instantiated for each export; only its Method
			// is cached.
			Object reportApiObj = Class.forName("oz.api.OZReportAPI").newInstance();
	
			if ( runToServerMethod == null ) 
				runToServerMethod = reportApiObj.getClass().getMethod("runToServer",new Class[] { Object.class, Object.class, Object.class, Hashtable.class, Object.class});

			// run server ...
			Hashtable stream = (Hashtable)runToServerMethod.invoke(reportApiObj,new Object[] { servlet,request,response,propTable,cat});
			cat.debug("OZ Report api server finish.");
			// On Unix, a fileName of "a.pdf" gives the key "C:/a.pdf"; if no entry has that key,
			// null is passed to the analysis step.
			fileStream = (byte[])stream.get("C:" + File.separator + fileName );
			
			String uuid = java.util.UUID.randomUUID().toString();
			byte b[] = getAnalysisResult(fileStream, fileName);
			
			// With a tmpdir of /tmp, port 8080 and folder "pdf", the result goes to
			// /tmp/oz/8080/pdf/<uuid>; mkdirs creates any missing levels.
			String path = System.getProperty("java.io.tmpdir") + "/oz/" + port + "/" + folderName;
			String fullPath = path + "/" + uuid;
			File file = new File(path);
			file.mkdirs();
			fileOut = new FileOutputStream(fullPath);
			fileOut.write(b,0,b.length);
			fileOut.flush();
			
			// The body is only the uuid. The client later sends it as tokenid to downloadFile,
			// using the same folder name as type.
			response.setContentType("text/plain");
			this.setNoCacheHeaders();
			
			out = response.getOutputStream();
			out.write(uuid.getBytes());
			out.flush();
		} catch (Throwable e) {
			// An exception thrown inside a reflected call arrives wrapped, so its target is
			// unwrapped to report the real cause.
			Throwable ex = e;
			if ( e instanceof java.lang.reflect.InvocationTargetException ) {
				java.lang.reflect.InvocationTargetException ee = (java.lang.reflect.InvocationTargetException)e;
				if ( ee.getTargetException() != null  ) {
					ex = ee.getTargetException();
				}
			}
			cat.error("ServerExport Error :" + ex.getMessage() );
			this.setNoCacheHeaders();
			response.setContentType("text/plain");
			try {
				out = response.getOutputStream();
				// The error text goes out with the same text/plain type as a success, using
				// toString when there is no message; a failure while writing it is ignored.
				out.write((ex.getMessage() != null ? ex.getMessage() : ex.toString()).getBytes());
				out.flush();
				return;
			} catch (Exception ex1) {
			
			}
		} finally {
			// Both streams are closed here, including after the early return in the catch block.
			StreamCloser.close(fileOut);
			StreamCloser.close(out);
		}
	}
	
	
	
	/**
	 * Loads the analysis class by name for each call and caches its method. Any failure is logged
	 * with its stack trace and rethrown as a plain Exception that keeps only the message.
	 */
	public byte[] getAnalysisResult(byte b[],String fileName) throws Exception {
		try {
			Object obj = Class.forName("com.ralreto.pdfdiff.PdfAnalysisManager").newInstance();
			if ( analysisMethod == null )
				analysisMethod = obj.getClass().getMethod("getAnalysisResultAsBinaryFromBytes",new Class[] { byte[].class, String.class });
			return  (byte[])analysisMethod.invoke(obj, new Object[] {b, fileName});
		} catch (Exception e) {
			cat.error(StringUtil.stackTraceToString(e));
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Sets the encoding itself because a handler built with initNow false never runs init. Decodes
	 * streamBase64, analyses it under fileName, stores the result like exportFile does and answers
	 * with the uuid.
	 */
	public void uploadStream(String type) {
		/* 인코딩 변경 */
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
		
		FileOutputStream fileOut = null;
		OutputStream out = null;
		
		try {
			String uuid = java.util.UUID.randomUUID().toString();
			String fileName = request.getParameter("fileName");
			String streamBase64 = request.getParameter("streamBase64");
			
			byte[] b = OZBase64.decode(streamBase64);
			
			b = this.getAnalysisResult(b, fileName);
			
			// Uses the same layout as exportFile, with type as the folder, so downloadFile(type)
			// finds the file by that uuid.
			String path = System.getProperty("java.io.tmpdir") + "/oz/" + port + "/" + type;
			String fullPath = path + "/" + uuid;
			File file = new File(path);
			file.mkdirs();
			fileOut = new FileOutputStream(fullPath);
			fileOut.write(b,0,b.length);
			fileOut.flush();
			
			response.setContentType("text/plain");
			this.setNoCacheHeaders();
			
			out = response.getOutputStream();
			out.write(uuid.getBytes());
			out.flush();
		} catch (Exception e) {
			// Any failure, including a bad Base64 body or a failed analysis, becomes a 500
			// carrying the exception message.
			try {
				response.sendError(500,e.getMessage());
			} catch (IOException e1) {
			}
			return;
		} finally {
			StreamCloser.close(fileOut);
			StreamCloser.close(out);
		}
	}
	
	public void downloadFile(String type) {
		FileInputStream in = null;
		OutputStream out = null;
		try {
			String tokenId = request.getParameter("tokenid");
			// token ids are plain file names inside the folder
			if (tokenId != null && (tokenId.indexOf('/') >= 0 || tokenId.indexOf('\\') >= 0 || tokenId.indexOf("..") >= 0)) {
				throw new Exception("file not found");
			}

			// After the check above, a tokenid such as "../x" has already been rejected, so the
			// path stays inside tmpdir/oz/<port>/<type>.
			String path = System.getProperty("java.io.tmpdir") + "/oz/" + port + "/" + type + "/" + tokenId;
			cat.debug("fullPath=" + path);

			File file = new File(path);
			if (!file.exists()) {
				throw new Exception("file not found");
			}
			
			in = new FileInputStream(file);
			out = response.getOutputStream();
			response.setContentType("application/octet-stream");
			this.setNoCacheHeaders();
			
			// The stored file is not removed here, so the same token can be fetched again.
			StreamUtils.copyStream(in, out);
			out.flush();

		} catch (Exception e) {
			try {
				// A missing file and any other failure both answer 500 with the exception message.
				response.sendError(500,e.getMessage());
			} catch (IOException e1) {
			}
			return;
		} finally {
			StreamCloser.close(in);
			StreamCloser.close(out);
		}
	}
	
	/**
	 * Cache Control 을 설정한다.
	 */
	private void setNoCacheHeaders ()
	{
		// setHeader and then addHeader leave two Cache-Control values; an Expires of 0 is the
		// epoch date, so the response counts as already expired.
		response.setHeader("Cache-Control","no-cache, no-store, must-revalidate");
		response.addHeader("Cache-Control", "post-check=0, pre-check=0");
		response.setHeader("Pragma","no-cache");
		response.setDateHeader ("Expires", 0);
	}
		

	/**
	 * Loaded Data information of OZ image file.<br>
	 * Load Description information of OZ image file.
	 */

	// 이 메소드는 ozd 정보를 얻어내고, 결과를 propertiesInfo에 설정해주는 것이 주요 역할이다.
	public SortProperties buildProperties() throws Exception {
		// The session check runs before anything is built. With two documents, doc 1 gives
		// connection.openfile, doc 2 gives child1.connection.openfile, and params ["a","1"] for
		// doc 2 give child1.a=1.
		if ( checkSession ) checkSession(request);

		SortProperties propertiesInfo = new SortProperties();

		for ( int i = 0; i < fileNames.length; i++ ) {
			// 이름을 key로 보내고 값(ozd => base64 Image Byte array)
			if ( i == 0 ) {
				// makeViewerUrl returns "" on failure, so the key is still set rather than the
				// build failing.
				propertiesInfo.setProperty(openFileKey          , makeViewerUrl(fileNames[i]));
			} else {
				propertiesInfo.setProperty(childPrefix + i + "."+ openFileKey          , makeViewerUrl(fileNames[i]));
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
		
		// The count excludes the first document, so one document gives 0; exportFile reads this
		// key to set the child export paths.
		propertiesInfo.setProperty(childCountKey, fileNames.length -1 + "");

		return propertiesInfo;
	}
	
	// 세션을 확인한다.
	private void checkSession(OZHttpServletRequest req) throws OZServletException {
		// No configured keys means no check at all. Otherwise a session must exist, and the loop
		// passes as soon as any key has an attribute. It throws only when all are null, naming the
		// last key: with keys [A,B], an unset A and a set B pass, while both unset fail on B.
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
	private String makeViewerUrl(String base64ozd) {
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
	 * Malformed JSON throws JSONException, which propagates out of buildProperties.
	 */
	private JSONArray parseJson(String jsonTxt) throws JSONException {
		return new JSONArray(jsonTxt);
	}
}
