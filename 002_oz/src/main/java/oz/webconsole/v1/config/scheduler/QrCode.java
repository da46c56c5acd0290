/*
 * Reads and updates a remote scheduler's QR code settings through its TCP message channel: GET
 * goes to getConfig and PUT to modify. modify validates and normalises the body by QR code mode
 * before sending it, so the scheduler receives the edited JSON rather than the raw text. Both
 * return the scheduler's JSON reply, or a status-500 object with a fallback error code. The
 * channel is released in finally, and errors from release are ignored.
 */
package oz.webconsole.v1.config.scheduler;

import com.ralreto.log4oz.OZLog;

import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleConfig;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleConfig;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;

public class QrCode extends BaseRestfulService{
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SchedulerQrCode");
	
	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if(request.getMethod().equalsIgnoreCase("GET")) {
			sendAsJson(response, getConfig(request));
			return;
		}
		
		if(request.getMethod().equalsIgnoreCase("PUT")) {
			sendAsJson(response, modify(request));
			return;
		}
	}
	
	/**
	 * getConfig requires these request parameters before it opens a channel to the scheduler they
	 * name.
	 */
	private static final String[] connectionAttributes = {"ip", "port"};
	
	private static final String[] allConfigKeys = {"USE_QRCODE"
			,"ORIGINAL_FILE_PATH"
			,"COMPANY_ID"
			,"SIGN_PRIVATE_KEY"
			,"PRIVATE_KEY"
			,"PUBLIC_KEY"
			,"COMPANY_NAME"
			,"SERVER_URL"
			,"QRCODE_TYPE"};
	/**
	 * Keys required when QR codes are enabled in local mode (QRCODE_TYPE 0), which carries the key
	 * material.
	 */
	private static final String[] localConfigKeys = {"USE_QRCODE"
			,"ORIGINAL_FILE_PATH"
			,"COMPANY_ID"
			,"SIGN_PRIVATE_KEY"
			,"PRIVATE_KEY"
			,"PUBLIC_KEY"
			,"QRCODE_TYPE"};
	/**
	 * Keys required in remote mode, which points at a server URL instead of holding keys.
	 */
	private static final String[] remoteConfigKeys = {"USE_QRCODE"
			,"ORIGINAL_FILE_PATH"
			,"COMPANY_ID"
			,"SERVER_URL"
			,"QRCODE_TYPE"};
	
	public String getConfig(OZHttpServletRequest request) {
		String jsonString = "";
		SCHDTCPChannel channel = null;
		try {
			// A missing ip or port fails here, before any connection is attempted.
			validParameter(request, connectionAttributes);
			channel = getChannel(request);
			channel.connect();

			//소켓 접근 후 처리.
			OZSCHDRequestWebConsoleConfig req = new OZSCHDRequestWebConsoleConfig();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_QRCODE);

			channel.sendMessage(req);

			OZSCHDResponseWebConsoleConfig res = (OZSCHDResponseWebConsoleConfig)channel.receiveMessage();
			
			jsonString = res.getJsonString();
			
		}catch(Exception e) {
			log.error(e);
			int errorCode = getErrorCode(e, new Hashtable(),1031701);
			try {
				JSONObject jo = new JSONObject();
				jo.put("status", 500);
				jo.put("errorCode", errorCode);
				jo.put("message", e.getMessage());
				jsonString = jo.toString();
			}catch(JSONException je) {}
		}finally {
			if(channel != null) {
				try { channel.release(); } catch(Exception ce) {}
			}
		}
		

		return jsonString;
	}
	
	public String modify(OZHttpServletRequest request) {
		JSONObject jo = new JSONObject();
		String jsonString = getBody(request);
		String rStirng = "";
		SCHDTCPChannel channel = null;
		try {
			JSONObject jo1 = new JSONObject(jsonString);
			// When USE_QRCODE is false or absent, no key is checked and the body is forwarded
			// unchanged apart from re-serialisation.
			if(jo1.optBoolean("USE_QRCODE", false)){
				// QRCODE_TYPE 0: local keys, otherwise: remote server keys
				if(jo1.optInt("QRCODE_TYPE", 1) == 0){
					validParameterEx(jo1, localConfigKeys);
					// Fields of the unused mode are blanked so that the scheduler does not keep
					// stale values, for example an old SERVER_URL after switching to local mode.
					jo1.put("COMPANY_NAME", "");
					jo1.put("SERVER_URL", "");
				}else{
					validParameterEx(jo1, remoteConfigKeys);
					// A body without QRCODE_TYPE defaults to 1 and is treated as remote, so these
					// key fields are cleared.
					jo1.put("COMPANY_ID", "");
					jo1.put("SIGN_PRIVATE_KEY", "");
					jo1.put("PRIVATE_KEY", "");
					jo1.put("PUBLIC_KEY", "");
				}
				
			}
			
			// The target scheduler is taken from ip and port in the body, and modify never checks
			// these itself.
			channel = getChannelEx(jo1);
			channel.connect();
			
			//소켓 접근 후 처리.
			OZSCHDRequestWebConsoleConfig req = new OZSCHDRequestWebConsoleConfig();
			req.setType(IMessageConst.CONSOLE_SCHEDULER_QRCODE_MODIFY);
			// jo1 is sent rather than the raw body so that the fields blanked above reach the
			// scheduler.
			req.setJsonString(jo1.toString());

			channel.sendMessage(req);

			OZSCHDResponseWebConsoleConfig res = (OZSCHDResponseWebConsoleConfig)channel.receiveMessage();
			
			// The scheduler's reply is returned. jo with status 200 is serialized only when the
			// catch path replaces this value.
			rStirng = res.getJsonString();
			jo.put("status", 200);
			jo.put("message", "");
			jo.put("errorCode", 0);
			
		}catch(Exception e) {
			log.error(e);
			int errorCode = getErrorCode(e, new Hashtable(),1031702);
			try {
				jo.put("status", 500);
				jo.put("errorCode", errorCode);
				jo.put("message", e.getMessage());
				rStirng = jo.toString();
			}catch(JSONException je) {}
		}finally {
			if(channel != null) {
				try { channel.release(); } catch(Exception ce) {}
			}
		}
		return rStirng;
	}
}
