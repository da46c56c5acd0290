/*
 * On GET, flattens every installed license into one JSON object of string attributes. Each license
 * writes itself into an in-memory OZDataOutputStream after a leading license count. The bytes are
 * then read back, per license, as an attribute count followed by key/value string pairs, each
 * license into its own ordered map. All maps are merged into the response, so a key found in
 * several licenses keeps the value from the last one, and OZPAPER-OZRCOUNT is left out. An
 * exception while writing or reading ends that stage and keeps the maps completed so far; other
 * failures give status 500 with code 1090001.
 */
package oz.webconsole.v1.repository.server;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.system2.LicenseInfo;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

/**
 *LicenseInfo 객체를 하나씩 꺼내어 ArrayList에 담고
 *Iterator를 사용하여 HashMap에서 하나씩 꺼내어 JsonObject로 변환하는 클래스
 * 
 */
public class Licenseinfo extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Licensesummary");

    @Override
    public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
        if( request.getMethod().equals("GET") ) {
            sendAsJson(response, getLicenseInfo(request));
            return;
        }
    }
    
    /**
     * LicenseInfo 객체 담고 HashMap key,value 를 jsonObject로 변환하는 메소드
     */
	public String getLicenseInfo(OZHttpServletRequest request) {
		JSONObject resultObject = new JSONObject();
		try{
			OZDataOutputStream dos = null;
			OZDataInputStream dis = null;
			ByteArrayOutputStream bos = null;
			LicenseInfo[] studyListInfo = null;
			ByteArrayInputStream bis = null;
			int count = 0;
			ArrayList<LinkedHashMap> resultArrayList = new ArrayList<LinkedHashMap>();
		
		    try {
		    	bos = new ByteArrayOutputStream();
		        dos = new OZDataOutputStream(bos);
		        
		        studyListInfo = oz.framework.license.LicenseInfo.getLicenses();
		        	
		        // This leading int is what the read loop below takes back as count.
		        dos.writeInt(studyListInfo.length);
		        for (int i=0; i < studyListInfo.length; i++) {
		        	// The reading loop assumes each license's output starts with its attribute
		        	// count and continues with that many key/value strings.
		        	studyListInfo[i].writeTo(dos, studyListInfo.length, i);
		        }
		        
		    	// The bytes just written are read straight back, turning each license's serialized
		    	// form into key/value pairs.
		    	bis = new ByteArrayInputStream(bos.toByteArray());
		        dis = new OZDataInputStream(bis);
		        count = dis.readInt();
		        System.out.println(count);
		        
		        String key = null;
		        String value = null;
		        for (int i=0; i<count; i++) {
		        	// LinkedHashMap keeps attributes in read order, which is the order they are
		        	// put into the JSON object below.
		        	LinkedHashMap localhashMap = new LinkedHashMap();
		        	int attCnt = dis.readInt();
		        	System.out.println("attCnt="+attCnt);
		        	for (int j=0; j<attCnt; j++) {
		        		 key = dis.readString();
		        		 value = dis.readString();
		                localhashMap.put(key, value);
		             }
		        	resultArrayList.add(localhashMap);
		        	
		        }
		    } catch (Exception e) {
		    } finally {
		        if (bos != null) try {bos.close();} catch (Exception e) {}
		        if (dos != null) try {dos.close();} catch (Exception e) {}
		        if (dis != null) try {dis.close();} catch (Exception e) {}
		    }
		    // For two licenses {A:1,B:2} and {A:3}, the response ends with A=3 and B=2 because
		    // later puts replace earlier ones.
		    for (LinkedHashMap obj2 : resultArrayList) {
		    	for(String key : (Set<String>)obj2.keySet()) {
		    		// The key match ignores case, so "ozpaper-ozrcount" is skipped as well.
		    		if(key.equalsIgnoreCase("OZPAPER-OZRCOUNT")){
		    			//console에서 출력하지 않는 key 체크
		    		}else{
		    			resultObject.put(key, obj2.get(key));
		    		}
		    	}
		    }
			resultObject.put("status", 200);
			resultObject.put("message", "");
			resultObject.put("errorCode", 0);
		} catch(Exception ex) {
			logger.error(ex);
			try{
				resultObject.put("status", 500);
				resultObject.put("message", ex.getMessage());
				resultObject.put("errorCode", 1090001);
			} catch(JSONException json){
				
			}
		}
		return resultObject.toString();
	}
}
