/*
 * Reports, on GET only, the names of the SAX, DOM and XPath parsers held by ParserFactory's
 * XMLProperties, together with status, errorCode and message. Any exception turns into status 500
 * with a code from getErrorCode, which defaults to 1031301.
 */
package oz.webconsole.v1.config.server;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.xml.ParserFactory;
import oz.xml.XMLProperties;

public class Xml extends BaseRestfulService {
    
	private final static OZLog xmlLogger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".Xml");
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {

		if(request.getMethod().equalsIgnoreCase("GET")){
            
            String json = getXmlConfig(request);
            sendAsJson(response, json);
        } 
	}
    
	@SuppressWarnings("unused")
	public String getXmlConfig(OZHttpServletRequest request){
    	
		JSONObject result = new JSONObject();
		
        try {
        	
        	// These locals are only the JSON key names under which the three parser names are
        	// returned.
        	String SAXPARSER	= "sax.parser";
        	String DOMPARSER	= "dom.parser";
        	String XPATHPARSER	= "xpath.parser";
        	
        	// All three names come from this one XMLProperties object, read once per request.
        	XMLProperties xml = ParserFactory.getProperties();
        	
    		result.put(SAXPARSER,	xml.getSaxParserName());
    		result.put(DOMPARSER,	xml.getDomParserName());
    		result.put(XPATHPARSER,	xml.getXPathParserName());
    		
    		result.put("status",	200);
            result.put("errorCode",	0);
            result.put("message",	"");
        } 
        catch (Exception e) {
        	
        	xmlLogger.error(e);
        
            try {
                int	errorCode	= getErrorCode(e, new Hashtable(), 1031301);
                result.put("status",	500);
                result.put("errorCode",	errorCode);
                result.put("message",	e.getMessage());
            } catch (JSONException e1) {
            }
        }
        return result.toString();
    }
}
