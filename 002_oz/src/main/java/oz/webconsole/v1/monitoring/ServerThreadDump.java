/*
 * Answers a POST with a text thread dump of this server's JVM as a file download. The dump text
 * from StringUtil.getThreadDump is gzipped when the client accepts it. It is named from the host,
 * the process id and the current time, then written out through FileUtil. Any Throwable, including
 * errors, leads instead to an empty download after prepareDownload.
 */
package oz.webconsole.v1.monitoring;

import com.ralreto.log4oz.OZLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.util.FileUtil;
import oz.webconsole.util.StreamCloser;
import oz.webconsole.util.GzipRequestChecker;
import oz.webconsole.v1.monitoring.common.Parameters;
import oz.webconsole.v1.monitoring.model.PID;

public class ServerThreadDump extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ServerThreadDump");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if(request.getMethod().equals("POST")) {
			getDump(request, response);
		}
	}
	
	/**
	 * 서버 스레드 덤프 데이터 정보를 가져온다.
	 */
	public void getDump(OZHttpServletRequest request, OZHttpServletResponse response) {
		String result = "";
		
		try {
			result = StringUtil.getThreadDump();
		
			String fileName = "";
			final InputStream[] inputStream;
			final boolean autoGzipped = GzipRequestChecker.isGzipAccepted(request);
			// The header is set before compressing so that it matches the bytes gzipIfNeeded
			// returns when gzip is accepted.
			if (autoGzipped) {
				response.setHeader("Content-Encoding", "gzip");
			}
			final byte[] fileContentGzipped = GzipRequestChecker.gzipIfNeeded(result.getBytes(),
					autoGzipped, logger);
			
			// The name takes the form threaddump-host-pid-time.txt, with the time as
			// yyyyMMdd_HHmmss in the default locale, so a dump taken at 14:05:09 ends in
			// _140509.txt. The .txt suffix stays even when the bytes are gzipped.
			final DateFormat dtFrmt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
			final StringBuilder sb = new StringBuilder();
			sb.append("threaddump-");
			sb.append(Parameters.getHostName());
			sb.append('-');
			sb.append(PID.getPID());
			sb.append('-');
			sb.append(dtFrmt.format(new Date()));
			sb.append(".txt");
			fileName = sb.toString();
			inputStream = new InputStream[1];
			// The whole dump is held in memory as one byte array before writing.
			inputStream[0] = new ByteArrayInputStream(fileContentGzipped);
			final OutputStream out = response.getOutputStream();
			FileUtil.prepareDownload(request, response, fileName);
			FileUtil.writeFiles(out, inputStream, response, new String[] {fileName});
			FileUtil.writeStream(out, inputStream[0], response);
		} catch (final Throwable e) {
			logger.error(e);
			OutputStream os = null;
			try {
				if(StringUtil.isEmpty(result)){
					result = "java thread dump.txt";
				}
				FileUtil.prepareDownload(request, response, result);
				os = response.getOutputStream();
				FileUtil.writeFiles(os, new OZDataInputStream[] { null },
						response, new String[] { result });
			} catch (Exception e1) {
			} finally {
				StreamCloser.close(os);
			}
		}
	}
	
}
