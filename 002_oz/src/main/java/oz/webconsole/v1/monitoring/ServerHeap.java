/*
 * Builds a class histogram of this server's own JVM heap and returns it as JSON for a GET. Each
 * histogram entry becomes one row with its class name, size in whole KB, share of total bytes,
 * instance count, share of instances and source. These values are formatted by a locale integer
 * format from I18N. The rows go under result with status 200, or the reply carries status 500 and
 * the exception message on failure. getHeapList serves the request; getHeapSummaryList runs the
 * same loop with the cutoff always on and adds an error code on failure.
 */
package oz.webconsole.v1.monitoring;

import com.ralreto.log4oz.OZLog;

import java.text.DecimalFormat;
import java.util.Hashtable;

import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.v1.monitoring.common.I18N;
import oz.webconsole.v1.monitoring.model.HeapHistogram;
import oz.webconsole.v1.monitoring.model.HeapHistogram.ClassInfo;
import oz.webconsole.v1.monitoring.model.VirtualMachine;

public class ServerHeap extends BaseRestfulService {

	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ServerHeap");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if(request.getMethod().equals("GET")) {
			String heapList = getHeapList(request);
			sendAsJson(response, heapList);
		}
	}

	public String getHeapSummaryList(OZHttpServletRequest request){
		JSONObject failedObj = new JSONObject();;
		
		try {
			JSONArray resultArr = new JSONArray();
			final DecimalFormat integerFormat = I18N.createIntegerFormat();

			final HeapHistogram histo = VirtualMachine.createHeapHistogram();
			final long totalHeapBytes = histo.getTotalHeapBytes();
			final long totalHeapInstances = histo.getTotalHeapInstances();
			for (final ClassInfo histoEntry : histo.getHeapHistogram()) {
				// Integer division makes any class under 1% of the heap give 0; for example,
				// 500000 of 100000000 bytes gives 0. The loop then stops, so this entry and every
				// later one are left out.
				if (histoEntry.getBytes() * 100L / totalHeapBytes == 0) {
					break;
				}

				JSONObject resultObj = new JSONObject();
				resultObj.put("Class", histoEntry.getName());
				// Sizes are truncated to whole KB, so 2048 bytes shows as
				// 2.
				resultObj.put("Size (Kb)", integerFormat.format(histoEntry.getBytes() / 1024));
				// Percentages are truncated too, so 1999 of 10000 bytes shows as 19.
				resultObj.put("% size",
						integerFormat.format(histoEntry.getBytes() * 100L / totalHeapBytes));
				resultObj.put("Instances",
						integerFormat.format(histoEntry.getInstancesCount()));
				resultObj.put("% instances",
						integerFormat.format(histoEntry.getInstancesCount() * 100L
								/ totalHeapInstances));
				resultObj.put("Source", (histoEntry.getSource() == null ? "" : histoEntry.getSource()));
				resultArr.put(resultObj);
			}
			String result = null;

			failedObj.put("result", resultArr);
			failedObj.put("status", 200);
			failedObj.put("message", "");
			result = failedObj.toString();
			return result;
		} catch (final Exception e) {
			logger.error(e);
			// getErrorCode is given 1100004 and an empty table. This catch also receives an
			// ArithmeticException when either total is zero.
			final int errorCode = getErrorCode(e, new Hashtable(), 1100004);
			try {
				failedObj.put("status", 500);
				failedObj.put("message", e.getMessage());
				failedObj.put("errorCode", errorCode);
			} catch (JSONException e1) {
			}   	
			return failedObj.toString();    		
		} 
	}
	
	public String getHeapList(OZHttpServletRequest request){
		JSONObject failedObj = new JSONObject();;
		
		boolean summary = false;
		String s = getParameter(request,"summary");
		
		// Only a summary value equal to true, ignoring case, turns on the cutoff; otherwise every
		// entry is listed.
		if(s.equalsIgnoreCase("true")){
			summary = true;
		}
		
		try {
			JSONArray resultArr = new JSONArray();
			final DecimalFormat integerFormat = I18N.createIntegerFormat();

			final HeapHistogram histo = VirtualMachine.createHeapHistogram();
			final long totalHeapBytes = histo.getTotalHeapBytes();
			final long totalHeapInstances = histo.getTotalHeapInstances();
			for (final ClassInfo histoEntry : histo.getHeapHistogram()) {
				if(summary) {
					// This is the same cutoff as in getHeapSummaryList: the first entry whose
					// truncated share is 0% ends the list.
					if (histoEntry.getBytes() * 100L / totalHeapBytes == 0) {
						break;
					}
				}

				JSONObject resultObj = new JSONObject();
				resultObj.put("Class", histoEntry.getName());
				resultObj.put("Size (Kb)", integerFormat.format(histoEntry.getBytes() / 1024));
				resultObj.put("% size",
						integerFormat.format(histoEntry.getBytes() * 100L / totalHeapBytes));
				resultObj.put("Instances",
						integerFormat.format(histoEntry.getInstancesCount()));
				resultObj.put("% instances",
						integerFormat.format(histoEntry.getInstancesCount() * 100L
								/ totalHeapInstances));
				resultObj.put("Source", (histoEntry.getSource() == null ? "" : histoEntry.getSource()));
				resultArr.put(resultObj);
			}
			String result = null;

			failedObj.put("result", resultArr);
			failedObj.put("status", 200);
			failedObj.put("message", "");
			result = failedObj.toString();
			return result;
		} catch (final Exception e) {
			// Unlike getHeapSummaryList, the failure body has no errorCode. Rows built before the
			// failure are not included, because result is added only on success.
			logger.error(e);
			try {
				failedObj.put("status", 500);
				failedObj.put("message", e.getMessage());
			} catch (JSONException e1) {
			}
			return failedObj.toString();
		} 
	}
	
}
