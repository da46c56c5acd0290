/*
 * On GET, reports JVM heap figures from Runtime as whole-megabyte strings: total heap currently
 * allocated, free space within it, and used as the difference. Failures give status 500 with error
 * code 1050005.
 */
package oz.webconsole.v1.repository.server;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

/**
 * MemoryUsage class
 * 
 */
public class Memoryusage extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Memoryusage");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if( request.getMethod().equals("GET") ) {
            sendAsJson(response, getSystemUsage(request));
            return;
        }
    }
    
    /**
     * Runtime 메모리 사용량(MB) 조회하여 json형태로 return한다.
     * 
     */
	public String getSystemUsage(OZHttpServletRequest request) {
		JSONObject resultObject = new JSONObject();
		try{
			// Integer division by 1,048,576 truncates, so 268,435,456 bytes becomes "256MB" and
			// 1,572,863 bytes becomes "1MB".
			int mb = 1024 * 1024;
			
			Runtime runtime = Runtime.getRuntime();
			long totalMemory = runtime.totalMemory() ;  // current heap size   
		    long freeMemory = runtime.freeMemory() ;  // current free heap size   
		    long usedMemory = totalMemory - freeMemory ;  // current used heap size 
		    
			
			JSONObject memoryObject = new JSONObject();
			// Each value is a string such as "256MB", not a number. Used is taken from raw bytes
			// before rounding, so the parts need not add up: a total of 1,572,864 bytes with
			// 786,432 free reports "1MB" total, "0MB" free and "0MB" used.
			memoryObject.put(Const.total, totalMemory/mb +Const.MB);
			memoryObject.put(Const.free, freeMemory/mb +Const.MB);
			memoryObject.put(Const.used, usedMemory/mb +Const.MB);
			
			resultObject.put(Const.memory, memoryObject);
			resultObject.put("status", 200);
			resultObject.put("message", "");
			resultObject.put("errorCode", 0);
		} catch(Exception ex) {
			logger.error(ex);
			try{
				resultObject.put("status", 500);
				resultObject.put("message", ex.getMessage());
				resultObject.put("errorCode", 1050005);
			} catch(JSONException json){
				
			}
		}
		return resultObject.toString();

	}
}
