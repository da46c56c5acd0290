/*
 * Serves scheduler task results for the web console: a GET returns the result list as JSON, and a
 * POST streams one result file back as CSV. Both paths open a scheduler TCP channel from the
 * request data, send one OZSCHDRequestWebConsoleTask, read one OZSCHDResponseWebConsoleTask and
 * release the channel in a finally block. Any failure is turned into a JSON object with status
 * 500, the exception message and an errorCode from getErrorCode.
 */
package oz.webconsole.v1.config.scheduler.task;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleTask;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleTask;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.GzipRequestChecker;
import oz.webconsole.util.PathUtil;

/**
 * 설명 : TaskResult정보 요청 및 파일다운로드에 대해 처리하는 클래스
 */
public class Result extends BaseRestfulService {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".TaskResult");
	
	/**
	 * Query parameters that validParameter must find before any channel is opened; a missing one
	 * ends in the catch block as an error JSON.
	 */
	private static final String[] requiredParams   = { "ip", "port", "sDate", "eDate", "taskID" };
	/**
	 * Body keys required for a download; the whole body, with serverURL added, is forwarded as the
	 * message's JSON string, so fileName and type reach the server unchanged.
	 */
	private static final String[] downloadParams   = { "ip", "port", "sDate", "eDate", "taskID", "fileName", "type" };

	/**
	 * The 'Z' is quoted, so it is matched as a literal letter and no zone shift happens: parse and
	 * format run in the same default time zone, so the calendar day in the input text is kept.
	 */
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	SimpleDateFormat dateFormat     = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		// The method check is case-sensitive here; any method other than GET or POST leaves the
		// response without a body.
		if (request.getMethod().equals("GET")) {
			sendAsJson(response, getInfo(request));
		} else if (request.getMethod().equals("POST")) {
			download(request, response);
		}
	}

	/**
	 * Server로 Task Result 정보를 요청하고 송수신 받은 json 값을 반환하는 함수
	 * @param request
	 * @return json format의 string 값
	 */
	public String getInfo(OZHttpServletRequest request) {
		String result = "";
		SCHDTCPChannel channel = null;
		
		try {
			validParameter(request, requiredParams);
			
			String serverURL = getRequestURI(request);
			String startDate = getParameter(request, "sDate");
			String endDate = getParameter(request, "eDate");
			String taskID = getParameter(request, "taskID");
			
			// StartDate를 Client에서 받을 때 Server에서 Parsing이 가능한 형태로 변환해준다
			if (!StringUtil.isEmpty(startDate))
				try {
					// A client timestamp such as year-month-day, 'T', hours:minutes:seconds.millis
					// and 'Z' is cut down to year-month-day; text that does not parse is sent as
					// an empty string rather than failing the request.
					startDate = dateFormat.format(dateTimeFormat.parse(startDate));
				} catch (Exception e) {
					startDate = "";
				}

			// EndDate를 Client에서 받을 때 Server에서 Parsing이 가능한 형태로 변환해준다
			if (!StringUtil.isEmpty(endDate))
				try {
					endDate = dateFormat.format(dateTimeFormat.parse(endDate));
				} catch (Exception e) {
					endDate = "";
				}

			// channel is assigned before connect(), so the finally block releases it even when
			// connect or send throws.
			channel = getChannel(request);
			channel.connect();
			OZSCHDRequestWebConsoleTask requestTask = new OZSCHDRequestWebConsoleTask();
			requestTask.setType(IMessageConst.CONSOLE_SCHEDULER_TASK_RESULT);
			requestTask.setServerURL(serverURL);
			requestTask.setStartDate(startDate);
			requestTask.setEndDate(endDate);
			requestTask.setTaskID(taskID);
			channel.sendMessage(requestTask);
			
			OZSCHDResponseWebConsoleTask responseTask = (OZSCHDResponseWebConsoleTask) channel.receiveMessage();
			result = responseTask.getJsonString();
	
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			int errorCode = getErrorCode(e, new Hashtable(), 1041001);
	
			JSONObject errorJson = new JSONObject();
			try {
				errorJson.put("status", 500);
				errorJson.put("message", e.getMessage());
				errorJson.put("errorCode", errorCode);
				// If building the error JSON fails, result stays "" and an empty body is sent.
				result = errorJson.toString();
			} catch (JSONException e1) {
			}
		} finally {
			if (channel != null) channel.release();
		}
		return result;
	}

	/**
	 * Task Result 파일다운로드 기능으로 Server에서 파일 데이터를 수신받은 후 Client로 CSV 형태로 전송한다.
	 * @param request
	 * @param response
	 */
	public void download(OZHttpServletRequest request, OZHttpServletResponse response) {
		SCHDTCPChannel channel = null;
		String body = getBody(request);

		JSONObject errorJson = new JSONObject();
		OZDataInputStream comInput = null;
		String downloadedFile = null;
		
		try {
			JSONObject bodys = new JSONObject(body);
			validParameterEx(bodys, downloadParams);
			bodys.put("serverURL", getRequestURI(request));
			String fileName = bodys.getString("fileName");
			
			channel = getChannelEx(bodys);
			channel.connect();
	
			OZSCHDRequestWebConsoleTask requestTask = new OZSCHDRequestWebConsoleTask();
			requestTask.setType(IMessageConst.CONSOLE_SCHEDULER_TASK_RESULT_DOWNLOAD);
			requestTask.setJsonString(bodys.toString());
			channel.sendMessage(requestTask);
	
			// receiveMessageNotClose leaves the response stream open so the file bytes can be read
			// from comInput after the header fields.
			OZSCHDResponseWebConsoleTask responseTask = (OZSCHDResponseWebConsoleTask)channel.receiveMessageNotClose();
			comInput = responseTask.getInputStream();
			
			String resultOK = responseTask.getResult();
			String errorMessage = responseTask.getErrMsg();
			if (resultOK.equalsIgnoreCase("true")) {
				// A leading int is read and discarded so the following read starts at the payload
				// bytes.
				comInput.readInt();
		
				nocache(response);
				
				String downloadFileName = PathUtil.lastPathSegment(fileName);
				// The remaining stream is read through GzipRequestChecker.readBytes and decoded as
				// UTF-8 before being sent as CSV under the last path segment of fileName.
				byte[] outBytes = GzipRequestChecker.readBytes(comInput);
				String decompressData = new String(outBytes, "UTF-8");
				sendAsCsv(response, decompressData, downloadFileName);
			} else {
				// A result other than "true" (case is ignored) is rethrown with the server's error
				// text so it takes the same catch path; a null result also lands there.
				throw new Exception(errorMessage);
			}
	
		} catch (Exception e) {
			log.error(e);
			int errorCode = getErrorCode(e, new Hashtable(), 1041003);
			try {
				errorJson.put("status", 500);
				errorJson.put("message", e.getMessage());
				errorJson.put("errorCode", errorCode);
			} catch (JSONException e2) {
			}
			sendAsJson(response, errorJson.toString());
			return;	
		} finally {
			// The channel is released after the stream has closed, and also when no stream was
			// obtained.
			if (comInput != null) {
				try {
					comInput.close();
					log.debug("Closed a input-stream.");
				} catch (IOException ioe) {
					log.warn("Fail to close a inpu-stream.", ioe);
				}
			}
			if (channel != null) channel.release();
			if (downloadedFile != null) {
				File fi = new File(downloadedFile);
				if (fi.exists()) fi.delete();
			}
		}
	}
}
