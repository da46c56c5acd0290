/*
 * Handles a POST by fetching a heap dump from the scheduler process and streaming its bytes
 * straight to the client as a download. Unlike the other scheduler services, the reply is read
 * with receiveMessageNotClose, so its input stream stays open. The file data is then copied from
 * that stream rather than held in a string. The channel settings come from the JSON request body,
 * and any failure produces an empty fallback download.
 */
package oz.webconsole.v1.monitoring;

import com.ralreto.log4oz.OZLog;

import java.io.IOException;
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

public class Schedulerheapdump extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SchedulerHeapDump");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if(request.getMethod().equals("POST")) {
			getDump(request, response);
		}
	}
 

	public void getDump( OZHttpServletRequest request, OZHttpServletResponse response) {
		SCHDTCPChannel channel = null;
		OZDataInputStream oink = null;
		String fileName = "";
		try {
			String body = getBody(request);
			JSONObject bodyjsonObject = new JSONObject(body);
			// Channel settings are read from the JSON request body; invalid JSON goes to the catch
			// and produces the fallback download.
			channel = getChannelEx(bodyjsonObject);
			channel.connect();
			OZSCHDRequestWebConsoleFile message;
			message = new OZSCHDRequestWebConsoleFile();
			// heap dump request
			message.setType(IMessageConst.CONSOLE_SCHEDULER_HEAP_DUMP);
			channel.sendMessage(message);
			OZSCHDResponseWebConsoleFile response1 = (OZSCHDResponseWebConsoleFile) channel.receiveMessageNotClose();
			oink = response1.getInputStream();
			fileName = response1.getFileName();
			String msg = response1.getErrMsg();
			String success = response1.getResult();
			// consume the leading int before the file data
			oink.readInt();
			 // nocache runs before the success check, so it also applies when the fallback
			 // download follows.
			 nocache(response);
			if(!success.equalsIgnoreCase("true")){
				// A result other than true, ignoring case, aborts with code 1041604 and the
				// scheduler's message.
				throw new WebConsoleException(1041604, msg);
			}
			final OutputStream out = response.getOutputStream();
			FileUtil.prepareDownload(request, response, fileName);
			FileUtil.writeFiles(out, new OZDataInputStream[] { oink }, response, new String[] { fileName });
			FileUtil.writeStream(out, oink, response);
		} catch (final Exception e) {
			logger.error(e.getMessage(), e);
			OutputStream os = null;
			try {
				// If the scheduler sent no name, the empty fallback download is called java heap
				// dump.phd.
				if(StringUtil.isEmpty(fileName)){
					fileName = "java heap dump.phd";
				}
				FileUtil.prepareDownload(request, response, fileName);
				os = response.getOutputStream();
				FileUtil.writeFiles(os, new OZDataInputStream[] { null },
						response, new String[] { fileName });
			} catch (Exception e1) {
			} finally {
				StreamCloser.close(os);
			}
		}finally{
			// The channel is released after the stream is closed, and also when no stream was
			// obtained or closing it fails.
			if (oink != null) {
				try {
					oink.close();
					logger.debug("Closed a input-stream.");
				} catch (IOException e) {
					logger.warn("Fail to close a inpu-stream.", e);
				}
			}
			if(channel != null) channel.release();
		}
	}
}
