package oz.webconsole.v1.monitoring.model;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.List;

/**
 * One live thread as the monitoring services list it.
 */
public class ThreadInformations {

    private final String name;
    private final long id;
    private final int priority;
    private final boolean daemon;
    private final Thread.State state;
    private final List<StackTraceElement> stackTrace;
    private final long cpuTimeMillis;
    private final long userTimeMillis;
    private final boolean deadlocked;
    private final String globalThreadId;

    /**
     * @param stackTrace the thread's frames, or null when the thread ended before they were read
     * @param cpuTimeMillis -1 when the JVM does not measure thread CPU time
     */
    public ThreadInformations(Thread thread, List<StackTraceElement> stackTrace, long cpuTimeMillis,
            long userTimeMillis, boolean deadlocked, String hostAddress) {
        this.name = thread.getName();
        this.id = thread.getId();
        this.priority = thread.getPriority();
        this.daemon = thread.isDaemon();
        this.state = thread.getState();
        this.stackTrace = stackTrace;
        this.cpuTimeMillis = cpuTimeMillis;
        this.userTimeMillis = userTimeMillis;
        this.deadlocked = deadlocked;
        this.globalThreadId = PID.getPID() + '_' + hostAddress + '_' + thread.getId();
    }

    /**
     * Bytes allocated so far by the calling thread, or -1 when the JVM does not count them.
     */
    public static long getCurrentThreadAllocatedBytes() {
        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
        if (bean instanceof com.sun.management.ThreadMXBean) {
            com.sun.management.ThreadMXBean sunBean = (com.sun.management.ThreadMXBean) bean;
            if (sunBean.isThreadAllocatedMemorySupported() && sunBean.isThreadAllocatedMemoryEnabled()) {
                return sunBean.getThreadAllocatedBytes(Thread.currentThread().getId());
            }
        }
        return -1L;
    }

    /**
     * The thread's name followed by its frames, one "at ..." line each, as in a thread dump.
     */
    public String getStackTrace() {
        StringBuilder sb = new StringBuilder(name);
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                sb.append("\n\tat ").append(element);
            }
        }
        return sb.toString();
    }

    /**
     * The method running now (the top frame), or "" when unknown.
     */
    public String getExecutedMethod() {
        if (stackTrace != null && !stackTrace.isEmpty()) {
            return stackTrace.get(0).toString();
        }
        return "";
    }


    public long getId() {
        return id;
    }

    public String getGlobalThreadId() {
        return globalThreadId;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isDaemon() {
        return daemon;
    }

    public String getState() {
        return String.valueOf(state);
    }

    public long getCpuTimeMillis() {
        return cpuTimeMillis;
    }

    public long getUserTimeMillis() {
        return userTimeMillis;
    }

    public boolean isDeadlocked() {
        return deadlocked;
    }
}
