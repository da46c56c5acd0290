/*
 * Handles a server-side export request. It reads one or several documents and their JSON parameter
 * arrays from the request, turns them into viewer properties, runs the report export through a
 * class loaded by reflection, and streams the result back as a download. A constructor picks the
 * logger and fills docNames/docParams. A caller then builds properties with buildViewerProperties
 * or buildDocumentProperties and passes them to exportReport. exportReport merges fixed export
 * settings over those properties, calls runToServer, keeps the results whose names match the
 * format, zips them when there are several or zip output is asked for, and writes headers and
 * bytes to the response.
 */
package oz.server;

import com.ralreto.log4oz.OZLog;
import com.ralreto.zip.ZipEntry;
import com.ralreto.zip.ZipOutputStream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oz.OZThreadLocal;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.cp.ParamCipher;
import oz.framework.log.OZLogManager;
import oz.framework.svgviewer.SVGViewerException;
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

public class ServerExportHandler{

	
	/**
	 * Both loggers are static and shared; the constructors copy one into cat, and a "forcedebug"
	 * request raises the priority on the shared debug logger itself, not on a per-request copy.
	 */
	private static final OZLog exportLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION+".RequestServerExport");
	private static final OZLog exportDebugLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+OZThreadLocal.FORCEDEBUG+"RequestServerExport");
	protected OZLog cat = null;
	
	/**
	 * Child document keys take the form childN.key, with N counting from 1; viewer.childcount
	 * holds how many children follow the main document.
	 */
	private static String childPrefix = "child";	
	private static String openFileKey = "connection.openfile";
	private static String childCountKey = "viewer.childcount";
	
	 
	/**
	 * Each Method is resolved on first use and then reused by every instance, while the API object
	 * itself is created anew on each call.
	 */
	private static Method runToServerMethod = null;
	private static Method binaryUrlMethod = null;
	private static String charsetName = "UTF-8";
	private static Method setCharacterEncodingMethod = null;
	/**
	 * Set as soon as the setCharacterEncoding lookup is tried, so a failed lookup is never
	 * repeated and the cached method then stays null.
	 */
	private static boolean characterEncodingSet = false;
	
	private OZHttpServletRequest request = null;
	private OZHttpServletResponse response = null;
	private BareServerServlet servlet = null;
	private OZHttpServer server = null;
	/**
	 * True unless the second constructor is given false; when true, both build methods call
	 * verifySession first.
	 */
	private boolean checkSession = true ;
	
	/**
	 * Filled by the init methods; docNames is set only by initMultiDocParams, so it stays null
	 * after a single-document construction.
	 */
	String[] docNames = null;
	String[] docParams = null;
	
	 /**
	  * Empty means compressResults uses the zip stream's default entry-name encoding.
	  */
	 private String zipEncoding = "";
	 private static String zipEncodingKey = "zip.encoding";
	 String logLevel = "";
	 
	 private static String jsonContentType = "application/json; charset=utf-8";

	/**
	 * singleDocument selects between a lone "param" value and the doc.cnt/ozdN/paramN set; missing
	 * or rejected parameters surface as OZServletException from this constructor.
	 */
	public ServerExportHandler(OZHttpServletRequest request,OZHttpServletResponse response,OZHttpServer server , boolean singleDocument) throws OZServletException {
		this.request = request;
		this.response = response;
		this.server = server;
		
		// log level check
		logLevel = request.getParameter("serverloglevel");
		if(StringUtil.isEmpty(logLevel)) logLevel ="";		
		if (logLevel.equals("forcedebug"))
		{
			exportDebugLogger.setPriority("FORCEDEBUG");
			cat = exportDebugLogger;
		}else
		{
			cat = exportLogger;
		}
		
		if ( singleDocument )
		{
			initSingleDocParams();
		}
		else
		{
			initMultiDocParams();
		}
		
	}
	
	
	/**
	 * Always reads the multi-document parameters; no OZHttpServer is stored here, so server stays
	 * null when exportReport passes it on.
	 */
	public ServerExportHandler(OZHttpServletRequest request,OZHttpServletResponse response,boolean checkSession,  BareServerServlet servlet ) throws OZServletException
	{
		this.request = request;
		this.response = response;
		this.checkSession = checkSession;
		this.servlet = servlet;
		
		// log level check
		logLevel = request.getParameter("serverloglevel");
		if(StringUtil.isEmpty(logLevel)) logLevel ="";		
		if (logLevel.equals("forcedebug"))
		{
			exportDebugLogger.setPriority("FORCEDEBUG");
			cat = exportDebugLogger;
		}else
		{
			cat = exportLogger;
		}
		
		initMultiDocParams();
	}
	
	private void initMultiDocParams() throws OZServletException
	{
		try{
			// Because the flag and cached Method are static, the lookup is tried once per class
			// rather than per request; any failure is only logged as a warning and parameter
			// reading continues.
			if ( !characterEncodingSet && setCharacterEncodingMethod == null)
			{
				characterEncodingSet = true;
				setCharacterEncodingMethod = request.getClass().getDeclaredMethod("setCharacterEncoding", new Class[]{String.class});
			}
			if(setCharacterEncodingMethod != null) setCharacterEncodingMethod.invoke(request, new Object[]{charsetName});
		}catch(Exception e){
			cat.warn(e.getMessage(),e);
		}
		
		// Passes when the allowed-viewer map is empty or contains the given key; otherwise the
		// request is rejected before any parameter is read.
		if(!( LicenseHandler.getAllowViewer().size() <=0  || LicenseHandler.getAllowViewer().containsKey(268435456))) throw new OZServletException("The HTML5,EXE Viewer does not have a license.");
		
		// A missing or non-numeric doc.cnt gives 0 here and is rejected.
		int docCnt = StringUtil.toInt(request.getParameter("doc.cnt"), 0);
		if( docCnt <= 0 ) throw new OZServletException("The \"doc.cnt\" parameter not found.");

		
		ArrayList<String> docNameList = new ArrayList<String>();
		ArrayList<String> docParamList = new ArrayList<String>();
		
		// export zip encoding
		zipEncoding = request.getParameter(zipEncodingKey);
		if (StringUtil.isEmpty(zipEncoding))
		{
			this.zipEncoding = "";
		}
		
		//ozd1-n , param1-n
		for( int i=0;i<docCnt;i++)
		{
			
			// Parameter indexes start at 1: with doc.cnt=2 the request must carry ozd1, param1,
			// ozd2 and param2.
			String docName = request.getParameter("ozd"+(i+1));
			String docParam;
			
			String  docPram =  request.getParameter("param"+(i+1));
        	
            // The prefix test is case-insensitive through toLowerCase, and the text after the
            // fixed-length prefix goes to ParamCipher.digestString; for example
            // "[EncryptedForServer].[oz1].XYZ" passes "XYZ".
            if (docPram.toLowerCase().startsWith("[encryptedforserver].[oz1]."))
            {
                
                docParam = ParamCipher.digestString(docPram.substring("[encryptedforserver].[oz1].".length()));
                
            }
            else
            {
            	
                docParam = docPram;
            }
            
            
            // One empty name or parameter aborts the whole request rather than skipping that
            // document.
            if( StringUtil.isEmpty(docName) || StringUtil.isEmpty(docParam))  throw new OZServletException("Document parameters not found.");
            
            docNameList.add(docName);
            docParamList.add(docParam);
		}
		
		docNames = docNameList.toArray(new String[docNameList.size()]);
		docParams = docParamList.toArray(new String[docParamList.size()]);
	}

	
	
	private void initSingleDocParams() throws OZServletException
	{
		try{
			if ( !characterEncodingSet && setCharacterEncodingMethod == null)
			{
				characterEncodingSet = true;
				setCharacterEncodingMethod = request.getClass().getDeclaredMethod("setCharacterEncoding", new Class[]{String.class});
			}
			if(setCharacterEncodingMethod != null) setCharacterEncodingMethod.invoke(request, new Object[]{charsetName});
		}catch(Exception e){
			cat.warn(e.getMessage(),e);
		}
		
        // Same license test as the multi-document path, with one more accepted key.
        if(!( LicenseHandler.getAllowViewer().size() <=0  || LicenseHandler.getAllowViewer().containsKey(268435456) ||  LicenseHandler.getAllowViewer().containsKey(1))) throw new OZServletException("The HTML5,EXE Viewer does not have a license.");

		
		docParams = new String[1];
		
		// export zip encoding
		zipEncoding = request.getParameter(zipEncodingKey);
		if (StringUtil.isEmpty(zipEncoding))
		{
			this.zipEncoding = "";
		}		
		
		
		// single document: param
		{
			
			String  docPram =  request.getParameter("param");
			
			// Null is rejected before the prefix test so toLowerCase is never called on it; an
			// empty value gets through here and fails the check after decoding.
			if( docPram==null)  throw new OZServletException("Document parameters not found.");
        	
            if (docPram.toLowerCase().startsWith("[encryptedforserver].[oz1]."))
            {
                docParams[0] = ParamCipher.digestString(docPram.substring("[encryptedforserver].[oz1].".length()));
            }
            else
            {
                docParams[0] = docPram;
            }
			
			
			if( StringUtil.isEmpty(docParams[0]) )  throw new OZServletException("Document parameters not found.");
		}
	}
	
	
	/**
	 * Used case-insensitively to strip a known export extension before .zip is appended, so
	 * "Report.PDF" becomes "Report".
	 */
	final String exportExtensionPattern = ".*\\.(csv|xls|html|jpg|ozd|pdf|ppt|svg|txt|tif|doc|hml|hwp|mht|gul|xlsx|png|gif|docx|hwpx|pptx)$";
	
	/**
	 * Never throws: any failure, including one raised inside the reflected call, is logged and
	 * answered with HTTP 404 instead of a file. As a side effect the caller's properties gain
	 * childN.export.path entries.
	 */
	public void exportReport( SortProperties properties)
	{
		
		try
		{
			String key ="";
			Hashtable htProperties = new Hashtable();
			
			String exportFileName = properties.getProperty("export.filename");
			
			String exportFormat = properties.getProperty("export.format");
			
			// These fixed settings are put first and win over same-named caller properties,
			// because the copy loop below skips keys already present.
			htProperties.put("export.format" ,exportFormat);
			htProperties.put("export.path","C:/");
			htProperties.put("export.filename",exportFileName);

			htProperties.put("information.debug","debug");
			htProperties.put("export.mode","silent");
			htProperties.put("export.confirmsave"
			,"false");
			htProperties.put("applet.mode","export");
			htProperties.put("applet.useprogressbar","false");
			htProperties.put("applet.allowmultiframe","true");
			htProperties.put("applet.showerrormessage","false");
			htProperties.put("viewer.errorcommand","true");

			String groupNameValue = request.getParameter("processorid");
			if (!StringUtil.isEmpty(groupNameValue)) htProperties.put("global.processorid",groupNameValue);
			
			// pass the server log level on to the viewer
			if (logLevel.equals("forcedebug"))
			{
				htProperties.put("global.serverloglevel",logLevel);

			}
		

			// when the security policy uses an access id
			if( ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId() )
			{
				String channelNamevalue = request.getParameter("accessid");
				if (channelNamevalue != null)
				htProperties.put("global.accessid",channelNamevalue);
			}
			// child documents export to the same path
			int childCount =  0;
			// A non-numeric count is ignored and leaves 0, so no child paths are added; with "2",
			// child1.export.path and child2.export.path get the same path as the main document.
			String childCountText = properties.getProperty("viewer.childcount", "0");
			try
			{
				childCount = Integer.parseInt(childCountText);

			}catch(NumberFormatException e)
			{
			
			}
			for(int i=1;i<=childCount;i++)
			{
				properties.put( "child" + i + ".export.path","C:/");
			}			
			Enumeration pNames =  properties.propertyNames().elements();
			String s =  "";
			while(pNames.hasMoreElements())
			{
				s = (String) pNames.nextElement();
				if (htProperties.containsKey(s)) continue;
				// A caller-supplied global.accessid is dropped unless the security policy uses
				// access ids.
				if (s.equals("global.accessid") && !ResourceManager.getInstance().getSecurityPolicyManagerEx().isUseAccessId()) continue;
				htProperties.put(s, properties.getProperty(s, ""));
			}

			Object ozAPIObject =  null;
			
			cat.debug("OZ Report api server start.");
			ozAPIObject = Class.forName("oz.api.OZReportAPI").newInstance();
			if( runToServerMethod == null )
				runToServerMethod = ozAPIObject.getClass().getMethod(
					"runToServer", new Class[]{Object.class,Object.class,Object.class,Hashtable.class,Object.class});
			// The result maps output names to their bytes; names are matched by suffix below and
			// later lose their path prefix.
			Hashtable <String , byte[]> results =  (Hashtable <String , byte[]>)runToServerMethod.invoke( ozAPIObject, new Object[]{server, request, response ,htProperties ,cat });
			cat.debug("OZ Report api server finish.");
			
			boolean export_zip = properties.getProperty("export.zip", "false").equalsIgnoreCase("true");
			String exportZipFileName = properties.getProperty("export.zipfilename");
			
			// Example: "bundle" becomes "bundle.zip", while "Bundle.ZIP" is kept as is.
			if(!StringUtil.isEmpty(exportZipFileName) && !exportZipFileName.toLowerCase().endsWith(".zip")) 
				exportZipFileName += ".zip";
			
			Enumeration<String> e = results.keys();
			String formatKeys = "";
			ArrayList <String>  exportFormatKeys = new ArrayList <String> ();
			while(e.hasMoreElements())
			{
				key  =e.nextElement();
				// Same suffix filter as compressResults, so both agree on which results are sent;
				// the match is case-sensitive.
				if(key.endsWith(exportFormat) || (export_zip && key.endsWith("zip")))
				{
					formatKeys = key;
					exportFormatKeys.add(formatKeys);
				}
			}

			byte[] item = compressResults( results, exportFormat, export_zip);
			// With a single match the download is named after the produced file, minus a leading
			// "C:/" or "C:\", so "C:/sales.pdf" gives "sales.pdf".
			if(exportFormatKeys.size() == 1 && !exportFileName.equalsIgnoreCase(exportFormatKeys.get(0)))
			{
				exportFileName = exportFormatKeys.get(0);
				if(exportFileName.startsWith("C:/"))
					exportFileName = exportFileName.substring(3);
				if(exportFileName.startsWith("C:\\"))
					exportFileName = exportFileName.substring(3);
			}
			// Several matches or a zip request mean the body is an archive: an explicit zip name
			// wins, otherwise the export name loses a known extension and gains .zip, so
			// "report.pdf" becomes "report.zip".
			if( (exportFormatKeys.size() > 1) || export_zip)
			{
				if(!StringUtil.isEmpty(exportZipFileName))
					exportFileName = exportZipFileName ;
				else
				{
					Pattern p= Pattern.compile(
							exportExtensionPattern,
							Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(exportFileName);
					if(m.matches())
						exportFileName = exportFileName.substring(0, exportFileName.lastIndexOf("."));
					if(!exportFileName.toLowerCase().endsWith(".zip"))
						exportFileName += ".zip";
				}
				exportFormat = "zip";
			}
			
			String userAgentValue  = request.getHeader("user-agent");     
			String disposition = request.getParameter("OZ-Content-Disposition-Type");     
			
			// Without this request parameter the browser is told to download rather than display.
			if(StringUtil.isEmpty(disposition))
			    disposition = "attachment";
			
			String mimeType = mimeTypeFor(exportFormat);
			
			String UserBrowser = browserFamily( userAgentValue );

			String userAgent = request.getHeader("user-agent");

			setNoCacheHeaders(response);
					
			response.setContentType(mimeType);
			
			// Any "+" produced by the encoder is rewritten as %20 so the header carries the
			// percent form.
			exportFileName = FileNameEncoder.encode(exportFileName,charsetName);
			exportFileName = exportFileName.replaceAll("\\+", "%20");
			
			// The header form depends on the user agent: the "MSIE 5.5" token gets a bare filename
			// with no disposition type, and other tokens matched by browserFamily get disposition
			// plus filename. The next two branches use the extended filename* parameter with a
			// UTF-8 label, and the rest get a plain filename.
			if( UserBrowser.indexOf("MSIE 5.5") > -1 )
			{
				response.setHeader("Content-Disposition", "filename=" + exportFileName+";" );
			}
			else if( UserBrowser.indexOf("MSIE") > -1 )   // IE
			{
				response.setHeader("Content-Disposition", disposition + "; filename=" + exportFileName+";");
			} 
			else if(userAgent.indexOf("Firefox/") > -1 )   //firefox
			{ 
				response.setHeader("Content-Disposition", disposition + "; filename*=UTF-8''" + exportFileName);
			}
			else if(userAgent.indexOf("Safari/") > -1 ) //Safari
			{ 
				response.setHeader("Content-Disposition", disposition + "; filename*=UTF-8''" +  exportFileName);
			}
			else	//Chrome,Opera or other browers
			{
				response.setHeader("Content-Disposition", disposition + "; filename="  + exportFileName+ ";");
			} 
			
			// The length comes from the full buffer, which is written in one call before the
			// stream is closed.
			response.setContentLength(item.length);
			
			
			OutputStream out = response.getOutputStream();
			
			out.write(item);
			
			cat.debug("write Item size = " + item.length);
	
			out.close();
		}catch(Throwable th)
		{
			Throwable t = th;
			// Reflection wraps exceptions from runToServer in InvocationTargetException;
			// unwrapping makes the log show the real cause's message.
			if(t instanceof InvocationTargetException)
			{
					InvocationTargetException invocationTargetException = (InvocationTargetException) t;
				if(invocationTargetException.getTargetException() != null)	t = invocationTargetException.getTargetException();
			}
			cat.error("ServerExport Error :" + t.getMessage());
			try{
				// An IOException while sending the error is swallowed, leaving only the log entry
				// above.
				response.sendError(404);
			}catch(IOException e)
			{
				
			}
	
		}
	}
	
	
	
	private void setNoCacheHeaders(OZHttpServletResponse response) {
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		// 페이지 혹은 컨텍스트의 만기일자를 입력하여 페이지의 유지기간을 정한다. 0이거나 과거일 경우 페이지를 캐시하지 않는다.
		response.addHeader("Cache-Control", "post-check=0, pre-check=0");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
		
	}
	
	/**
	 * Returns the single matching result's bytes unchanged, otherwise a zip with one entry per
	 * match; with no match an empty archive comes back. IO errors are rethrown as
	 * SVGViewerException.
	 */
	private byte[] compressResults(Hashtable results,String format,boolean extension_zip)  throws SVGViewerException  {
		
		Enumeration e = results.keys();
		String key;
		ArrayList exportFormatKeys = new ArrayList ();
		while(e.hasMoreElements())
		{
			key = (String)e.nextElement();
			if(key.endsWith(format) || ( extension_zip && key.endsWith("zip") ))
			{
				exportFormatKeys.add(key);
			}
		}
		
		if ( exportFormatKeys.size()==1 ) return (byte[]) results.get((String)exportFormatKeys.get(0));
		
		
		byte[] 		bBuffer 		= null;
		ZipOutputStream 	zipOutputStream = null;
		ByteArrayOutputStream baos 	= new ByteArrayOutputStream();

		try
		{
			
			//null = default
			if( StringUtil.isEmpty(zipEncoding) )
			{
				zipOutputStream = new ZipOutputStream(new BufferedOutputStream(baos));
			}
			else
			{
				zipOutputStream = new ZipOutputStream(new BufferedOutputStream(baos),zipEncoding);
			}
			
			
			for(int i=0; i < exportFormatKeys.size(); i++)
			{
				// Entry names drop their first three characters, the same path prefix that
				// exportReport strips from a lone result's name.
				ZipEntry zipEntry = new ZipEntry(
					((String)exportFormatKeys.get(i)).substring(3));
				zipEntry.setMethod(8);

				zipOutputStream.putNextEntry(zipEntry);

				bBuffer = (byte[]) results.get( (String) exportFormatKeys.get(i));
				zipOutputStream.write(bBuffer, 0, bBuffer.length);

				zipOutputStream.flush();
				zipOutputStream.closeEntry();
		
				zipOutputStream.flush();
			}				
		}
		catch (FileNotFoundException ex)
		{
			throw new SVGViewerException("Error occured during compressing file : " 
				+ ex.getMessage());
		}
		catch (IOException ex)
		{
			throw new SVGViewerException("Error occured during compressing file : " 
				+ ex.getMessage());
		}
		finally
		{
			try
			{
				// Closing in finally writes the archive's trailing data into baos, so toByteArray
				// below sees a complete zip; close errors are ignored.
				if (zipOutputStream != null)
				{
					zipOutputStream.close();
				}
			}
			catch (IOException ex)
			{}
		}
		return baos.toByteArray();
	}
	
	
	/**
	 * Matches case-insensitively; any format not listed, including "zip", yields an empty string.
	 */
	private String mimeTypeFor(String format)
	{
		String mimeType = "";
		if ( format.equalsIgnoreCase("HTML"))
		{
			mimeType = "text/html";
		}
		else if ( format.equalsIgnoreCase("MHT") )
		{
			mimeType = "text/html";
		}

		else if ( format.equalsIgnoreCase("PDF") )
		{
			mimeType = "application/pdf";
		}
		else if ( format.equalsIgnoreCase("DOC") )
		{
			mimeType = "application/doc";
		}
		else if ( format.equalsIgnoreCase("PPT") )
		{
			mimeType = "application/ppt";
		}
		else if ( format.equalsIgnoreCase("XLS") )
		{
			mimeType = "application/excel";
		}
		else if ( format.equalsIgnoreCase("HWP") )
		{
			mimeType = "application/hwp";
		}
		else if ( format.equalsIgnoreCase("TIF") )
		{
			mimeType = "image/tiff";
		}
		else if ( format.equalsIgnoreCase("CSV") )
		{
			mimeType = "text/plain";
		}
		else if ( format.equalsIgnoreCase("TXT") )
			{
				mimeType = "text/plain";
		}
		else if ( format.equalsIgnoreCase("JPG") )
		{
			mimeType = "image/jpeg";
		}
		else if ( format.equalsIgnoreCase("GIF") )
		{
			mimeType = "image/gif";
		}
		else if ( format.equalsIgnoreCase("PNG") )
		{
			mimeType = "image/png";
		}
		else if ( format.equalsIgnoreCase("SVG") )
		{
			mimeType = "image/svg+xml";
		}
		else if ( format.equalsIgnoreCase("xlsx") )
		{
			mimeType = "application/xlsx";
		}
		else if ( format.equalsIgnoreCase("brl") )
		{
			mimeType = "application/brl";
		}
		
		else if ( format.equalsIgnoreCase("DOCX") )
		{
			mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		}
        else if ( format.equalsIgnoreCase("HWPX") )
        {
            mimeType = "application/vnd.hancom.hwpx";
        }
		else if ( format.equalsIgnoreCase("ODT") )
		{
			mimeType = "application/vnd.oasis.opendocument.text";
		}
		else if ( format.equalsIgnoreCase("PPTX") )
		{
			mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		}
		return mimeType;
	}
	
	/**
	 * Returns only "MSIE 5.5", "MSIE" (also for the "Trident" token) or the empty string;
	 * exportReport uses it for its first two header branches and tests the raw user agent for the
	 * rest.
	 */
	private String browserFamily(String value) {
		String browser;
		if( value.indexOf("MSIE 5.5") > -1 )
			browser ="MSIE 5.5";
		else if( value.indexOf("MSIE") > -1 || value.indexOf("Trident")>-1)
			browser="MSIE";
		else
			browser = "";
		return browser;
	}

	
	/**
	 * Needs the multi-document constructor path, since it reads docNames. With three documents,
	 * the first gets connection.openfile and its params as plain keys, the second gets
	 * child1.connection.openfile and child1-prefixed keys, the third gets child2-prefixed keys,
	 * and viewer.childcount is "2".
	 */
	public SortProperties buildViewerProperties() throws Exception 
	{
		if(checkSession) verifySession(request);
		
		SortProperties p = new SortProperties();
		for( int i=0;i<docNames.length;i++)
		{
			if( i == 0)
			{
				p.setProperty( openFileKey, makeBinaryUrl(docNames[i]) );
			}else
			{
				p.setProperty(childPrefix + i + "." + openFileKey , makeBinaryUrl( docNames[i] ) );
			}			
			JSONArray params = parseJsonArray( docParams[i]);

			// Each parameter array alternates name and value: ["a","1","b","2"] sets a=1 and b=2.
			for( int j=0; j<params.length(); j+=2)
			{
				if( i == 0 ) p.setProperty( params.get(j).toString(), params.get(j+1).toString() );
				
				else p.setProperty( childPrefix + i + "." + params.get(j).toString(), params.get(j+1).toString() );
			}
		}
		p.setProperty(childCountKey, (docNames.length-1)+"");
		
		return p;
	}
	
	/**
	 * Does not read docNames, so it works after either constructor path; all documents' pairs go
	 * into one flat set, and a later document overwrites an earlier one's same-named key.
	 */
	public SortProperties buildDocumentProperties() throws Exception 
	{
		if(checkSession) verifySession(request);
		
		SortProperties p = new SortProperties();
		JSONArray params;
		for( int i=0;i<docParams.length;i++)
		{
			params = parseJsonArray( docParams[i]);

			for( int j=0; j<params.length(); j+=2)
			{
				p.setProperty( params.get(j).toString(), params.get(j+1).toString() );
			}
		}
		return p;
	}
	
	// passes when at least one of the configured session keys is set
	private void verifySession(OZHttpServletRequest request ) throws OZServletException
	{
		// An empty key list turns the check off, even when checkSession is true.
		String[] sessionKeys = ResourceManager.getInstance().getSecurityPolicyManagerEx().getExportBindSessionKeys(); 
		if ( sessionKeys.length == 0)
		{
			cat.debug("Session does not check.");
		}
		else
		{
			OZHttpSession session = request.getSession(false);
			if( session == null )
			{
				String msg = "session is null.";
				cat.error(msg);
				throw new OZServletException(msg);
			}
			
			// Keys are tried in order and the first non-null attribute ends the check; only when
			// every key is null does it throw, naming the last key. For keys a, b, c with only b
			// set, a is skipped and b passes.
			for(int i=0; i<sessionKeys.length;i++)
			{
				Object attribute = session.getAttribute(sessionKeys[i]);
				if ( attribute == null )
				{
					if(i==sessionKeys.length-1)
					{
						String msg = "Session key [" + sessionKeys[i] + "] is null.";
						cat.error(msg);
						throw new OZServletException(msg);
					}
				}
				else
				{
					break;
				}
			}
			cat.debug("session check is successed.");
		}
	}

	// decodes a Base64 document name and builds its OZ binary URL
	public String makeBinaryUrl(String base64DocName)
	{
		String result = "";
		Object ozAPIObject =  null;
		try
		{
			// Any failure, from bad Base64 to reflection errors, is logged and leaves the empty
			// string as the result, which the caller then stores as the open-file URL.
			byte[] docName = Base64.decode(base64DocName);
			ozAPIObject = Class.forName("oz.api.OZReportAPI").newInstance();
			if( binaryUrlMethod == null )
				binaryUrlMethod = ozAPIObject.getClass().getMethod("MakeOZBinaryURL", new Class[]{byte[].class});
		    result = (String)binaryUrlMethod.invoke( ozAPIObject, new Object[]{docName});
		}catch(Throwable t){
			cat.error("OZ Viewer MakeOZBinaryURL Error :" + t.getLocalizedMessage(),t);
		}
		return result;
	}
	
	/**
	 * Throws JSONException for text that is not a JSON array; both build methods run every
	 * parameter string through it.
	 */
	public JSONArray parseJsonArray(String json) throws JSONException
	{
		return new JSONArray(json);
	}
	
}
