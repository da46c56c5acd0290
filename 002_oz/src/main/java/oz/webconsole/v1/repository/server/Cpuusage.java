/*
 * On GET, reports the system CPU load as a percentage string along with the available processor
 * count. The load is read by reflection through getSystemCpuLoad on the platform
 * OperatingSystemMXBean. It is polled up to ten times, 10 ms apart, until a positive value
 * appears, and a negative reading is reported as zero. Failures give status 500 with error code
 * 1050004.
 */
package oz.webconsole.v1.repository.server;

import com.ralreto.log4oz.OZLog;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;

import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

/**
 * CPU 사용률 조회 처리하는 클래스
 * 
 */
public class Cpuusage extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Cpuusage");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if( request.getMethod().equals("GET") ) {
            sendAsJson(response, getSystemUsage(request));
            return;
        }
    }
    
    /**
     * Static, so each request overwrites the same field with the method it looks up.
     */
    private static Method cpuLoadMethod = null;
    
    /**
     * operatingSystemMXBean의
     * double getSystemCpuLoad()
     * int getAvailableProcessors()
     * 로 서버의 cpu count 및 cpu사용률 확인하여 json형태로 return한다.
     *  
     */
	public String getSystemUsage(OZHttpServletRequest request) {
		JSONObject resultObject = new JSONObject();
		try{
			JSONObject cpuObject = new JSONObject();
			
			  // The cast to the com.sun.management interface throws ClassCastException if the
			  // platform bean does not implement it, which ends in the error branch.
			  OperatingSystemMXBean operatingSystemMXBean =(OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();

			  double systemCpuLoad = 0.0;
			
			  // getMethod throws NoSuchMethodException rather than returning null when the method
			  // is absent, so that case is handled by the catch below.
			  cpuLoadMethod = operatingSystemMXBean.getClass().getMethod(Const.getSystemCpuLoad);
			
			  if (cpuLoadMethod != null) {
			    // 0보다 큰 값이 측정될 때까지 반복 (최대 10회)
			    int retries = 10;
			    do {
			    	// setAccessible lets invoke reach the method through the bean's implementation
			    	// class.
			    	cpuLoadMethod.setAccessible(true);
			    	systemCpuLoad = (Double) cpuLoadMethod.invoke(operatingSystemMXBean);
			        try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			    } while (!((systemCpuLoad * 100) > 0) && --retries > 0);
			    // 측정 불가(음수)이면 0으로 보고
			    if (systemCpuLoad < 0) systemCpuLoad = 0;
			  }
			  
			  
			// A load of 0.1234 becomes 12.34 and is sent as the string "12.34".
			cpuObject.put(Const.used, String.format(Const.format2f, (systemCpuLoad*100.0)));
			cpuObject.put(Const.count, operatingSystemMXBean.getAvailableProcessors());
			
			resultObject.put(Const.cpu, cpuObject);
			resultObject.put("status", 200);
			resultObject.put("message", "");
			resultObject.put("errorCode", 0);
		} catch(Exception ex) {
			logger.error(ex);
			try{
				resultObject.put("status", 500);
				resultObject.put("message", ex.getMessage());
				resultObject.put("errorCode", 1050004);
			} catch(JSONException json){
				
			}
		}
		return resultObject.toString();
	}
}
