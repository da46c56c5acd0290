/*
 * Serves a POST by fetching a thread dump from the scheduler process and streaming it back as a
 * file download. The channel settings come from the JSON request body and one dump request is
 * sent. The reply supplies the dump text, a success flag, an error message and the file name. The
 * text is gzipped when the client accepts it and then written through FileUtil. On any failure an
 * empty download is prepared instead, and the channel is released in finally either way.
 */
package oz.webconsole.v1.monitoring;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestWebConsoleFile;
import oz.scheduler.cp.message.OZSCHDResponseWebConsoleFile;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONObject;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.exception.WebConsoleException;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.StreamCloser;
import oz.webconsole.util.GzipRequestChecker;

public class SchedulerThreadDump  extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SchedulerThreadDump");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if(request.getMethod().equals("POST")) {
			getDump(request, response);
		}
	}

	/**
	 * 스레드 덤프 데이터 정보를 가져온다.
	 */
	public void getDump(OZHttpServletRequest request, OZHttpServletResponse response) {
		String result = "";
		String fileName = "";
		SCHDTCPChannel channel = null;
		try {
			// The body must be valid JSON; a parse failure drops to the catch and yields the
			// fallback download.
			String body = getBody(request);
			JSONObject bodyjsonObject = new JSONObject(body);
			channel = getChannelEx(bodyjsonObject);
			channel.connect();
			OZSCHDRequestWebConsoleFile message;
			message = new OZSCHDRequestWebConsoleFile();
			// thread dump request
			message.setType(IMessageConst.CONSOLE_SCHEDULER_THREAD_DUMP);
			channel.sendMessage(message);
			OZSCHDResponseWebConsoleFile responseMessage = (OZSCHDResponseWebConsoleFile) channel.receiveMessage();
			responseMessage.getThreadDump();
			result = responseMessage.getThreadDump();
			String msg = responseMessage.getErrMsg();
			String success = responseMessage.getResult();
			fileName = responseMessage.getFileName();
			// Any result other than true, ignoring case, aborts with code 1041602 and the
			// scheduler's message before any header is set.
			if(!success.equalsIgnoreCase("true")){
				throw new WebConsoleException(1041602, msg);
			}
			InputStream[] inputStream = new InputStream[1];
			final boolean autoGzipped = GzipRequestChecker.isGzipAccepted(request);
			if (autoGzipped) {
				// The Content-Encoding header is set before the body is compressed so that it
				// matches the bytes written later. result.getBytes() uses the platform default
				// charset.
				response.setHeader("Content-Encoding", "gzip");
			}
			final byte[] fileContentGzipped = GzipRequestChecker.gzipIfNeeded(result.getBytes(),
					autoGzipped, logger);
			inputStream[0] = new ByteArrayInputStream(fileContentGzipped);
			final OutputStream out = response.getOutputStream();
			FileUtil.prepareDownload(request, response, fileName);
			FileUtil.writeFiles(out, inputStream, response, new String[] {fileName});
			FileUtil.writeStream(out, inputStream[0], response);
		} catch (final Exception e) {
			logger.error(e.getMessage(), e);
			OutputStream os = null;
			try {
				// If the scheduler sent no name, the fallback download is called java thread
				// dump.txt.
				if(StringUtil.isEmpty(fileName)){
					fileName = "java thread dump.txt";
				}
				FileUtil.prepareDownload(request, response, fileName);
				os = response.getOutputStream();
				FileUtil.writeFiles(os, new OZDataInputStream[] { null },
						response, new String[] { fileName });
			} catch (Exception e1) {
			} finally {
				StreamCloser.close(os);
			}
		} finally {
			if(channel != null) channel.release();
		}
	}
}
