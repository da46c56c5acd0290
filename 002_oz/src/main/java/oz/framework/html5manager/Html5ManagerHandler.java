/*
 * Turns one HTTP request into a configured Html5ManagerService and runs it between a monitor start
 * log and a monitor end log. fetchMessage first wraps the request in HttpRequestParams and stores
 * it in the requestParams field, which getParameter reads, so that field must be set before any
 * getParameter call. When the query string matches SVGViewerService.shortFunctionRegex, readBody
 * reads and URL-decodes the body. The body is then parsed as JSON when isJsonBody accepts it, or
 * split into form pairs by parseQueryString. Other requests take every value from the request
 * parameters.
 */
package oz.framework.html5manager;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import oz.framework.monitor.MonitorLogManager;
import oz.framework.log.OZLogManager;
import oz.framework.svgviewer.SVGViewerService;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.server.servlet.OZServletException;
import oz.util.OZServerSystem;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class Html5ManagerHandler {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION+".Html5ManagerHandler");
	/**
	 * Replaced on every fetchMessage call and read by getParameter, so its values belong to the
	 * request currently being handled.
	 */
	HttpRequestParams requestParams = null;

	public void fetchMessage(
			OZHttpServer oWebServlet,
			OZHttpServletRequest request,
			OZHttpServletResponse response) throws OZServletException, IOException {
		log.info("Start Handing Message.");

		{			
			requestParams = new HttpRequestParams(request);
			String qParam = request.getQueryString();
			String jStr = null;
			Html5ManagerService service = null;
			// Only short-function queries carry their payload in the body. For all other queries,
			// serverloglevel, processorid, accessid and token come straight from the request
			// parameters.
			if(SVGViewerService.shortFunctionRegex.matcher(qParam).matches()){
				service = new Html5ManagerService(qParam, requestParams);
				String priority = "";
				String processorId = "";
				String acessID = null;
				String globalAcessID = "";
				String postParam = readBody(request, qParam);
				String serviceParamString = "";
				String token = "";
				try{
					// A JSON body with a "q" key supplies every field itself. Keys it lacks keep
					// their initial values, so acessID stays null and the other fields stay empty
					// strings.
					if(isJsonBody(postParam)){
						JSONParser parser=new JSONParser();
						JSONObject json = (JSONObject)parser.parse(postParam);
						if(json.containsKey("q")){
							jStr = json.get("q").toString();
							if(json.containsKey("processorid")){
								processorId = json.get("processorid").toString();
							}
							if(json.containsKey("serverloglevel")){
								priority = json.get("serverloglevel").toString();
							}
							if(json.containsKey("accessid")){
								acessID = json.get("accessid").toString();
							}
							if(json.containsKey("accessid")){
								globalAcessID = json.get("accessid").toString();
							}
							if(json.containsKey("token")){
								token = json.get("token").toString();
							}
						} else {
							// JSON that has no "q" key is passed on whole as the payload, and the
							// remaining fields come from the request parameters.
							jStr = postParam;
							priority = getParameter(request, "serverloglevel", true);
							processorId = getParameter(request, "processorid", true);
							acessID = getParameter(request, "accessid", false);
							globalAcessID= getParameter(request, "accessid", true);
							token = getParameter(request, "token", true);
						}
					} else {
						// Request parameters are read first and then overridden by same-named
						// pairs in the form body. For example, ?serverloglevel=INFO with the body
						// serverloglevel=DEBUG&q=x gives priority DEBUG and jStr x.
						priority = getParameter(request, "serverloglevel", true);
						processorId = getParameter(request, "processorid", true);
						// accessid is read twice: acessID stays null when the key is absent, while
						// globalAcessID becomes an empty string.
						acessID = getParameter(request, "accessid", false);
						globalAcessID= getParameter(request, "accessid", true);
						token = getParameter(request, "token", true);
						Map paramMap = parseQueryString(postParam);
						if(paramMap.containsKey("serverloglevel")){
							priority = (String)paramMap.get("serverloglevel");
						}
						if(paramMap.containsKey("processorid")){
							processorId = (String)paramMap.get("processorid");
						}
						if(paramMap.containsKey("accessid")){
							acessID = (String)paramMap.get("accessid");
						}
						if(paramMap.containsKey("accessid")){
							globalAcessID = (String)paramMap.get("accessid");
						}
						if(paramMap.containsKey("token")){
							token = (String)paramMap.get("token");
						}
						// jStr is null when the form body has no q pair.
						jStr = (String)paramMap.get("q");
					}
					service.setClientIP(request.getRemoteAddr());
					service.setHttpServlet(oWebServlet);
					service.setHttpRequest(request);
					service.setPriority(priority);
					service.setProcessorID(processorId);
					service.setGlobalAcessID(globalAcessID);  
					service.setAcessID(acessID);
					service.setjStr(jStr);
					service.setTokenID(token);
					service.setServiceParameterString(postParam);				
				}catch (Exception e) {
					// A parsing failure is only printed. The service still runs, with only the
					// setters reached before the failure applied.
					e.printStackTrace();
				}
			} else{

				service = new Html5ManagerService(qParam, requestParams);
				String priority = getParameter(request, "serverloglevel", true);
				String processorId = getParameter(request, "processorid", true);
				String acessID = getParameter(request, "accessid", false);
				String globalAcessID = getParameter(request, "accessid", true);
				String token = getParameter(request, "token", true);

				service.setClientIP(request.getRemoteAddr());
				service.setHttpServlet(oWebServlet);
				service.setHttpRequest(request);
				service.setPriority(priority);
				service.setProcessorID(processorId);
				service.setGlobalAcessID(globalAcessID);
				service.setAcessID(acessID);
				service.setTokenID(token);
			}
			// logStart and logEnd bracket service.fetchMessage; if that call throws, logEnd is
			// skipped.
			MonitorLogManager.getInstance().logStart(service);
			service.fetchMessage(request, response);
			if(service != null)
				MonitorLogManager.getInstance().logEnd(service);
		}
		log.info("End Handing Message.");
	}
	
	/**
	 * Judges only the trimmed outline: "{...}" or "[...]" counts as JSON, while "q=1" or "{x" does
	 * not. The content itself is not checked here.
	 */
	private boolean isJsonBody(String str){
		if(str == null)
			return false;
		if(str.trim().length() == 0) 
			return false;
		String trimStr = str.trim();
		if(trimStr.startsWith("{") && trimStr.endsWith("}"))
			return true;
		if(trimStr.startsWith("[") && trimStr.endsWith("]"))
			return true;
		
		return false;
		
	}
	
	

	/**
	 * Splits form pairs on "&" and the first "=", trimming names and values without decoding them
	 * again, since readBody has already decoded the body. A later duplicate overwrites the earlier
	 * value but keeps its first position. For example, "a=1&b&=c&a=2" gives a="2", b="" and
	 * "=c"="". The piece "=c" fails the pos > 0 test, so the whole piece becomes a name.
	 */
	private Map parseQueryString(String s) {
	    String name;
	    String values;
	    int pos;
	    Map ht = new LinkedHashMap();
	    if(s == null)
	    	return ht;
	    if(s.trim().length() == 0)
	    	return ht;
	    String[] valList = s.split("&");
	    for (int i=0; i < valList.length; i++) {
	    	String n = valList[i];
	    	pos = n.indexOf("=");
	    	if (pos > 0) {
	    		name = n.substring(0,pos);
	    		values = n.substring(pos+1);
	    		name = name.trim();
	    		values = values.trim();
	    		ht.put(name, values);
	    	} else if(n.trim().length() > 0){
	    		name = n.trim();
	    		ht.put(name, "");
	    	}
	    }
	    return ht;
	}
	
	private String readBody(OZHttpServletRequest request, String qParam) throws OZServletException {
		// Reads the request body and URL-decodes it; falls back to the q parameter when it is empty.
        String str = null;
        StringBuffer jb = new StringBuffer();
        BufferedReader reader = null;
        try{
	        InputStream inStream = request.getInputStream();
	        if(inStream != null){
	        	reader = new BufferedReader(new InputStreamReader(inStream));
		        // Appends 128-char chunks until read returns 0 or -1. InputStreamReader here uses
		        // the platform default charset.
		        char[] buf = new char[128];
		        int read = -1;
		        while((read = reader.read(buf)) > 0){
		        	jb.append(buf, 0, read);
		        }
	        }
        }catch (IOException e) {
        	throw new OZServletException(e.getMessage());
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException ignore) {}
			}
		}
        str= jb.toString(); 

        // The whole body is decoded before any JSON or form parsing, so "+" signs and percent
        // escapes are already resolved when the pieces are split.
        if(!StringUtil.isEmpty(str))
        	str = urlDecode(str);
        log.debug(qParam+" post : "+str);
        
        // When the q parameter is also absent, the result is an empty string rather than null.
        if(StringUtil.isEmpty(str)){
        	str = request.getParameter("q") != null ? request.getParameter("q") : "";
        	log.debug(qParam+" get : "+str);
        }
        
        return str;
	}
	/**
	 * Cached after the first reflective lookup and shared by every handler instance.
	 */
	private static Method decodeMethod = null;
	private String urlDecode(final String str)
	{
		String parm = "";
		
		try{
    		// Runtimes below 1.4 lack decode(String, String), so the one-argument form is used
    		// there. Otherwise the two-argument form is invoked with UTF-8, so that, for example,
    		// "a%3Db+c" becomes "a=b c".
    		if (!OZServerSystem.IS_14_AND_OVER) {
				parm = URLDecoder.decode(str);
			} else {
				Class[] parametersClazzs = new Class[]{
						String.class, String.class
				};
				Object[] argumentObjects = new Object[]{str, "UTF-8"};
				Class urlDecoder = Class.forName("java.net.URLDecoder");
				if(decodeMethod == null)
					decodeMethod = urlDecoder.getMethod("decode", parametersClazzs);
				// decode is static, so invoke ignores the Class object passed as the target.
				parm = (String)decodeMethod.invoke(urlDecoder, argumentObjects);
			}
    	}catch(Exception ignore){
    		// On any failure the input is returned undecoded, after the error is logged.
    		parm = str;
    		log.error(ignore.getMessage(), ignore);
    	}
    	return parm;
	}
	
	/**
	 * Returns only the first value held by requestParams; the request argument is never read.
	 * forceEmpty turns a missing key into "" instead of null.
	 */
	private String getParameter(OZHttpServletRequest request, String key, boolean forceEmpty){
		String value = requestParams.getParam(key);
		if(value == null && forceEmpty)
			value = "";
		return value;
	}	
	
}
