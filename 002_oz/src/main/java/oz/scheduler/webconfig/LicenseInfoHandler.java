/*
 * Collects the installed licenses into one flat JSON object for the web console. getLicenseInfo
 * serializes every LicenseInfo through writeTo into an in-memory stream, then reads the bytes back
 * as a count followed by, per license, a size and that many key/value string pairs, giving one
 * ordered map per license. The maps are merged into the result, the USE-HTML2EFORM flag of the
 * first license is added, and the status, message and errorCode fields close the response.
 */
package oz.scheduler.webconfig;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.system2.LicenseInfo;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class LicenseInfoHandler extends BaseConfigHandler{
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".License");
	
	public JSONObject getLicenseInfo() {
		JSONObject result = new JSONObject();
		
		try{
			OZDataOutputStream dos = null;
			ByteArrayOutputStream baos = null;
			OZDataInputStream dis = null;
			String useHtml2Eform = "";
			ArrayList<LinkedHashMap> datas = new ArrayList<LinkedHashMap>();
			
			try {
				baos = new ByteArrayOutputStream();
				dos = new OZDataOutputStream(baos);
				
				LicenseInfo[] arrInfo = oz.framework.license.LicenseInfo.getLicenses();
				// The flag comes from the first license only; an empty value is reported as FALSE.
				useHtml2Eform = arrInfo[0].getItemValue("USE-HTML2EFORM");
				
				if(StringUtil.isEmpty(useHtml2Eform)){
					useHtml2Eform = "FALSE";
				}
				
				// This leading count is what the reader below takes as objCount, so the write and
				// read layouts must stay in step.
				dos.writeInt(arrInfo.length);
				
				for(int i = 0; i < arrInfo.length; i++){
					arrInfo[i].writeTo(dos, arrInfo.length, i);
				}
				
				// Read the serialized licenses back as key/value maps
				dis = new OZDataInputStream(new ByteArrayInputStream(baos.toByteArray()));
				
				int objCount = dis.readInt();
				
				for (int i = 0; i < objCount; i++) {
					int nSize = dis.readInt();
					
					LinkedHashMap<String, String> tmp = new LinkedHashMap<String, String>();
					String key = null;
					String value = null;
					
					for (int j = 0; j < nSize; j++) {
						key = dis.readString();
						value = dis.readString();
						tmp.put(key, value);
					}
					
					key = null;
					value = null;
					
					datas.add(tmp);
				}
			} catch (Exception e) {}
			finally{
				if(baos != null){
					try{baos.close();}catch(Exception e){}
				}
				
				if(dos != null){
					try{dos.close();}catch(Exception e){}
				}
				
				if(dis != null){
					try{dis.close();}catch(Exception e){}
				}
			}
			
			// Keys from all licenses land in one object, so when two licenses share a key the
			// later license's value wins.
			Iterator<LinkedHashMap> iter = datas.iterator();
			while(iter.hasNext()){
				LinkedHashMap map = iter.next();
				
				Iterator itemKeys = map.keySet().iterator();
				while(itemKeys.hasNext()){
					String key = (String)itemKeys.next();
					result.put(key, map.get(key));
				}
			}
			
			// Put after the merge, so this value replaces any USE-HTML2EFORM entry taken from the
			// maps.
			result.put("USE-HTML2EFORM", useHtml2Eform);
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
			try{
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", 1040202);
			} catch (JSONException je) {}
		}
		
		return result;
	}
	
}
