/*
 * Builds a JSON class histogram of the heap from VirtualMachine. Each row gives a class's name,
 * its size in KB, its share of all heap bytes, its instance count, its share of all instances and
 * its source. Failures give status 500 and errorCode 1041603.
 */
package oz.scheduler.monitor.dump;

import com.ralreto.log4oz.OZLog;

import java.text.DecimalFormat;

import oz.framework.log.OZLogManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.v1.monitoring.common.I18N;
import oz.webconsole.v1.monitoring.model.HeapHistogram;
import oz.webconsole.v1.monitoring.model.VirtualMachine;

public class HeapInfoAction extends BaseConfigHandler{
	private static final OZLog logger = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +".HeapInfo");

	/**
	 * Only the string "true", in any letter case, turns on the cut-off at the first class below
	 * one percent of heap bytes; null, empty or any other value lists every class.
	 */
	public JSONObject getHeapInfo(String removeSmall){
		JSONObject result = new JSONObject();	
		try{
			JSONArray resultArray = new JSONArray();
			if(StringUtil.isEmpty(removeSmall)) removeSmall = "";
			boolean removeSmallPercentage = removeSmall.equalsIgnoreCase("true") ? true : false;
			DecimalFormat decimalFormat = I18N.createIntegerFormat();
			HeapHistogram heap = VirtualMachine.createHeapHistogram();
			final long totalBytes = heap.getTotalHeapBytes();
			final long totalInstances = heap.getTotalHeapInstances();
			for (final HeapHistogram.ClassInfo classInfo : heap.getHeapHistogram()) {
				// stop at the first class below one percent
				if (removeSmallPercentage && classInfo.getBytes() * 100 / totalBytes == 0)
					break;
				JSONObject object = new JSONObject();
				object.put("Class", classInfo.getName());
				object.put("Size (Kb)", decimalFormat.format(classInfo.getBytes() / 1024));
				// Percentages use integer division: 2,500,000 of 10,000,000 bytes gives 25, and
				// 99,999 gives 0. Sizes also truncate to whole KB. A zero total throws
				// ArithmeticException, which the catch reports as a 500.
				object.put("% size", decimalFormat.format(classInfo.getBytes() * 100 / totalBytes));
				object.put("Instances", decimalFormat.format(classInfo.getInstancesCount()));
				object.put("% instances", decimalFormat.format(classInfo.getInstancesCount() * 100
						/ totalInstances));
				object.put("Source", classInfo.getSource()!=null?classInfo.getSource():"");
				resultArray.put(object);
			}
			result.put("result", resultArray);
			result.put("status", 200);
			result.put("message", "");
			result.put("errorCode", 0);
		}catch(Exception e){
			logger.error(e);
			try{
				result.put("status", 500);
				result.put("message", e.getMessage());
				result.put("errorCode", 1041603);
			}catch(JSONException e1){		}
		}finally{
		}
		return result;
	}
}
