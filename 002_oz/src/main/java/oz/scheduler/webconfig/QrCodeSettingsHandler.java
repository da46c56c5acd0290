/*
 * Reads and writes the QR code settings for the web console as JSON, limited to the nine keys in
 * qrCodeKeys. getQrCodeSettings types the console copy of the properties from PropertiesManager,
 * and saveQrCodeSettings builds a new property set from the posted JSON and passes it to
 * PropertiesManager.setQRCodeProperties. Both report status 200 with errorCode 0, or status 500
 * with the exception message and a fixed code.
 */
package oz.scheduler.webconfig;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class QrCodeSettingsHandler extends BaseConfigHandler{
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".QrCode");
	private static final String[] qrCodeKeys = {"USE_QRCODE", "ORIGINAL_FILE_PATH", "COMPANY_ID", "SIGN_PRIVATE_KEY", "PRIVATE_KEY", "PUBLIC_KEY", "COMPANY_NAME", "SERVER_URL", "QRCODE_TYPE"};
	
	public JSONObject getQrCodeSettings() {
		JSONObject result = new JSONObject();
		
		try{
			SortProperties config = PropertiesManager.getQRCodePropertiesWebconsole();
			String value = null;
			
			for(String key : qrCodeKeys){
				value = config.getProperty(key, "");
				
				// A key value made only of digits is returned as an int only when that int reads
				// back as the same text; otherwise it is returned as a string.
				if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")){
					result.put(key, value.equalsIgnoreCase("true")?true:false);
				}else if(value.length() > 0 && value.matches("^[0-9]*$") && String.valueOf(StringUtil.parseInt(value, 0)).equals(value)){
					result.put(key, StringUtil.parseInt(value, 0));
				}else{
					result.put(key, value);
				}
			}
			
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
			try{
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", 1041901);
			} catch (JSONException je) {}
		}
		
		return result;
	}
	
	public JSONObject saveQrCodeSettings(String data){
		JSONObject result = new JSONObject();
		
		try{
			JSONObject obj = new JSONObject(data);
			// A new set is used, so only these nine keys are passed on and any key missing from
			// the posted JSON is saved as an empty string.
			SortProperties config = new SortProperties();
			
			for(String key1 : qrCodeKeys){
				config.setProperty(key1, obj.optString(key1, ""));
			}
			
			PropertiesManager.setQRCodeProperties(config);
			
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
			try{
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", 1041902);
			} catch (JSONException je) {}
		}
		
		return result;
	}
}
