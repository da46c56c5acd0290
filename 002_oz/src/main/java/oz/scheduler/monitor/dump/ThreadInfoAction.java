/*
 * Builds one JSON row per live thread. Each row combines the thread's stack, CPU and user time
 * from ThreadMXBean and a deadlock flag into a ThreadInformations object, whose getters fill the
 * row. Deadlocked ids are gathered once before the loop and sorted, so each thread needs only a
 * binary search. Failures give status 500 and errorCode 1041601.
 */
package oz.scheduler.monitor.dump;

import com.ralreto.log4oz.OZLog;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oz.framework.log.OZLogManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.v1.monitoring.common.Parameters;
import oz.webconsole.v1.monitoring.model.ThreadInformations;

public class ThreadInfoAction extends BaseConfigHandler{
	private static final OZLog logger = OZLogManager
			.getLogger(OZSERVERFRAMEWORKVER.getLogVer() +".ThreadInfo");

	public JSONObject getThreadInfos(){
		JSONObject result = new JSONObject();	
		try{
			final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			// The thread set is a single snapshot; threads started after this call do not appear
			// in the result.
			final Map<Thread, StackTraceElement[]> stackTracesByThread = Thread.getAllStackTraces();
			final List<Thread> threads = new ArrayList<Thread>(stackTracesByThread.keySet());
			final boolean cpuTimeEnabled = threadMXBean.isThreadCpuTimeSupported()
	                && threadMXBean.isThreadCpuTimeEnabled();
			final long[] deadlockedThreadIds = findDeadlockedThreadIds(threadMXBean);
			final String HOST_ADDRESS = Parameters.getHostAddress();
			JSONArray resultArray = new JSONArray();
			for (final Thread thread : threads) {
				final ArrayList<StackTraceElement> stackTraceElements;
				final StackTraceElement[] stackTrace = stackTracesByThread.get(thread);
				// A null stack is passed on as a null list rather than an empty one.
				if (stackTrace == null) {
					stackTraceElements = null;
				} else {
					stackTraceElements = new ArrayList<StackTraceElement>(Arrays.asList(stackTrace));
				}			
				
				long cpuTimeMillis;
				long userTimeMillis;
				if (cpuTimeEnabled) {
					// ThreadMXBean reports nanoseconds, so dividing by 1,000,000 gives
					// milliseconds, for example 2,500,000 ns gives 2 ms. A -1 from the bean for a
					// thread that has ended divides to 0. Both times are -1 only when measurement
					// is unsupported or disabled.
					cpuTimeMillis = threadMXBean.getThreadCpuTime(thread.getId()) / (1000L * 1000L);
					userTimeMillis = threadMXBean.getThreadUserTime(thread.getId()) / (1000L * 1000L);
				} else {
					cpuTimeMillis = -1;
					userTimeMillis = -1;
				}
				// A null array means no thread is deadlocked. binarySearch needs the ascending
				// order that findDeadlockedThreadIds guarantees.
				final boolean deadlockedThread = deadlockedThreadIds != null
						&& Arrays.binarySearch(deadlockedThreadIds, thread.getId()) >= 0;
				
				ThreadInformations threadInfo = new ThreadInformations(thread, stackTraceElements, cpuTimeMillis,
						userTimeMillis, deadlockedThread, HOST_ADDRESS);
				JSONObject object = new JSONObject();
				object.put("Thread", threadInfo.getStackTrace());
				object.put("Daemon", threadInfo.isDaemon());
				object.put("Priority", threadInfo.getPriority());
				object.put("State", threadInfo.getState());
				object.put("Executed method", threadInfo.getExecutedMethod());
				object.put("Cpu time (ms)", threadInfo.getCpuTimeMillis());
				object.put("User time (ms)", threadInfo.getUserTimeMillis());
				object.put("deadlocked", threadInfo.isDeadlocked());
				object.put("id", threadInfo.getId());
				object.put("globalThreadId", threadInfo.getGlobalThreadId());
				object.put("ThreadAllocatedBytes", ThreadInformations.getCurrentThreadAllocatedBytes());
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
				result.put("errorCode", 1041601);
			}catch(JSONException e1){		}
		}finally{
		}
		
		return result;		
	}

    /**
     * Looks up findDeadlockedThreads by reflection; it covers deadlocks on both monitors and
     * ownable synchronizers. On any exception it falls back to findMonitorDeadlockedThreads, which
     * covers object monitors only. The result is null when nothing is deadlocked and is sorted
     * ascending otherwise.
     */
    private static long[] findDeadlockedThreadIds(final ThreadMXBean threadMXBean) {
        long[] deadlockedThreadIds;
        try {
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
            // sort deadlocked thread ids to use Arrays.binarySearch
            Arrays.sort(deadlockedThreadIds);
        }

        return deadlockedThreadIds;
    }	
}
