/*
 * Keeps request parameters as name-to-String[] entries, the same shape as the servlet parameter
 * map, and returns the first value of each. The constructor copies the container's map. It parses
 * the raw query string itself only when that map is empty.
 */
package oz.framework.html5manager;

import com.ralreto.log4oz.OZLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.version.OZSERVERFRAMEWORKVER;

@SuppressWarnings("deprecation")
public class HttpRequestParams{
	
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION+".MutableHttpServletRequest");
	
	private Map params = new HashMap();
	
	public HttpRequestParams(OZHttpServletRequest req){
		Map orignalParam = req.getParameterMap();
		params.putAll(orignalParam);
		if(orignalParam.size() == 0){
			String qParam = req.getQueryString();
			parseQueryString(qParam);
		}
	}
	
	/**
	 * Names and values are decoded as UTF-8. A piece without "=", or one that starts with "=", is
	 * kept raw as a name with an empty value. The first occurrence of a name wins, so "a=1&a=2"
	 * stores a as {"1"}.
	 */
	private void parseQueryString(String s) {
	    String name;
	    String values;
	    int pos;
	    if(s == null || s.length() == 0) 
	    	return;
	    String[] valList = s.split("&");
	    for (int i=0; i < valList.length; i++) {
	    String n = valList[i];
	    pos = n.indexOf("=");
	    try {
	    	    if (pos > 0) {
	    	        name = URLDecoder.decode(n.substring(0,pos), "UTF-8");
	    	        values = URLDecoder.decode(n.length() > pos ? n.substring(pos+1) : "", "UTF-8");
	    	    }else{
	    	        name = n;
	    	        values = "";	    		
	    	    }
	    		if(!params.containsKey(name))
	    			params.put(name, new String[] {values});
	    	} catch (UnsupportedEncodingException e) {
	    	    e.printStackTrace();
	    	}
	    }
	}
	
	/**
	 * Returns null for a missing key or an empty array.
	 */
	public String getParam(String key){
		String[] orignalValue = (String[])params.get(key);
		return orignalValue != null && orignalValue.length > 0 ? orignalValue[0] : null;
	}
}
