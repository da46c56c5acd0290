/*
 * Reports the threads of this JVM as JSON for a GET, one row per thread. getThreadList takes one
 * snapshot of all stack traces and reads CPU and user time from the platform ThreadMXBean when
 * that is supported and enabled. It also marks the threads found in the sorted deadlock id list.
 * Each thread is wrapped in ThreadInformations, whose getters fill the row. The rows go under
 * result with status 200, or the reply carries status 500, the message and error code 1100002.
 */
package oz.webconsole.v1.monitoring;

import com.ralreto.log4oz.OZLog;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oz.framework.log.OZLogManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.server.servlet.OZHttpServletResponse;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.BaseRestfulService;
import oz.webconsole.v1.monitoring.common.Parameters;
import oz.webconsole.v1.monitoring.model.ThreadInformations;

public class ServerThread extends BaseRestfulService {
	
	private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".ServerThread");

	@Override
	public void call(OZHttpServletRequest request, OZHttpServletResponse response) {
		if(request.getMethod().equals("GET")) {
			String threadList = getThreadList(request);
			sendAsJson(response, threadList);
		}
	}

	public String getThreadList(OZHttpServletRequest request) {
		JSONObject failedObj = new JSONObject();;
		try {
			JSONArray resultArr = new JSONArray();
			final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			// Thread.getAllStackTraces is called once, so the thread list and the traces come from
			// the same moment; threads started later are not listed.
			final Map<Thread, StackTraceElement[]> stackTracesPerThread = Thread.getAllStackTraces();
			final List<Thread> threads = new ArrayList<Thread>(stackTracesPerThread
					.keySet());

			final boolean threadCpuTimeEnabled = threadMXBean.isThreadCpuTimeSupported()
					&& threadMXBean.isThreadCpuTimeEnabled();

			final long[] deadlockedThreadIds = getDeadlockedThreadIds(threadMXBean);

			final String hostAddress = Parameters.getHostAddress();
			for (final Thread thread : threads) {
				final StackTraceElement[] stackTrace = stackTracesPerThread.get(thread);
				final ArrayList<StackTraceElement> stackTraceElements;
				// A missing trace is passed on as a null list rather than an empty one.
				if (stackTrace == null) {
					stackTraceElements = null;
				} else {
					stackTraceElements = new ArrayList<StackTraceElement>(
							Arrays.asList(stackTrace));
				}
				final long cpuTimeMillis;
				final long userTimeMillis;
				if (threadCpuTimeEnabled) {
					// The bean reports nanoseconds, and dividing by 1000000 gives milliseconds, so
					// 2500000000 ns becomes 2500 ms. A thread that ended after the snapshot
					// reports -1, which divides to 0.
					cpuTimeMillis = threadMXBean.getThreadCpuTime(thread.getId()) / 1000000L;
					userTimeMillis = threadMXBean.getThreadUserTime(thread.getId()) / 1000000L;
				} else {
					// -1 marks times that the JVM cannot measure or has disabled.
					cpuTimeMillis = -1L;
					userTimeMillis = -1L;
				}
				// binarySearch is valid here because getDeadlockedThreadIds sorts the ids; a null
				// array means no deadlock was found.
				final boolean deadlocked = deadlockedThreadIds != null
						&& Arrays.binarySearch(deadlockedThreadIds, thread.getId()) >= 0;
				
				
				ThreadInformations threadInformations = new ThreadInformations(thread, stackTraceElements,
								cpuTimeMillis, userTimeMillis, deadlocked, hostAddress);
				
				JSONObject resultObj = new JSONObject();
				resultObj.put("Thread", threadInformations.getStackTrace());
				resultObj.put("Daemon", threadInformations.isDaemon());
				resultObj.put("Priority", threadInformations.getPriority());
				resultObj.put("State", threadInformations.getState());
				resultObj.put("Executed method", threadInformations.getExecutedMethod());
				resultObj.put("Cpu time (ms)", threadInformations.getCpuTimeMillis() );
				resultObj.put("User time (ms)", threadInformations.getUserTimeMillis());
				resultObj.put("deadlocked", threadInformations.isDeadlocked());
				resultObj.put("id",  threadInformations.getId());
				resultObj.put("globalThreadId",  threadInformations.getGlobalThreadId());
				resultObj.put("ThreadAllocatedBytes", ThreadInformations.getCurrentThreadAllocatedBytes());
				
				resultArr.put(resultObj);
			}

			failedObj.put("result", resultArr);
			failedObj.put("status", 200);
			failedObj.put("message", "");
		} catch (final Exception e) {
			logger.error(e);
			try {
				failedObj.put("status", 500);
				failedObj.put("message", e.getMessage());
				failedObj.put("errorCode", 1100002);
			} catch (JSONException e1) {
			}   	
			return failedObj.toString();    		
		} 
		return failedObj.toString();
	}

	/**
	 * Retourne les ids de thread en deadlock, triés, ou null.
	 * 
	 * @return long[]
	 */
	@SuppressWarnings("boxing")
	private static long[] getDeadlockedThreadIds(final ThreadMXBean threadMXBean) {
		long[] deadlockedThreadIds = null;

		try {
			// findDeadlockedThreads also covers threads waiting on ownable synchronizers. If
			// looking it up or calling it throws, the catch falls back to
			// findMonitorDeadlockedThreads, which covers only object monitors.
			final Method method = ThreadMXBean.class.getMethod("findDeadlockedThreads");
			if (method != null) {
				deadlockedThreadIds = (long[]) method.invoke(threadMXBean);
			} else {
				deadlockedThreadIds = threadMXBean.findMonitorDeadlockedThreads();
			}
		} catch (final Exception e) {
			deadlockedThreadIds = threadMXBean.findMonitorDeadlockedThreads();
		}
		if (deadlockedThreadIds != null) {
			// Sorting in place lets the caller test each thread id with Arrays.binarySearch.
			Arrays.sort(deadlockedThreadIds);
		}
		return deadlockedThreadIds;
	}
}
