package oz.scheduler.udl;

import oz.util.SortProperties;

/**
 * What a user-defined logger is told about each traced event: the task, the scheduler's load and
 * memory at that time, and the export properties involved.
 */
public interface OZSchedulerUDLTarget {

    public String getTaskID();

    /** Tasks running now. */
    public int getConcurrentCount();

    /** Tasks waiting to run. */
    public int getWaitQueueCount();

    /** The phase of the task the event marks. */
    public String getMarkType();

    public long getFreeMemory();

    public long getTotalMemory();

    /** When the event happened. */
    public long getServiceTime();

    public SortProperties getExportMap();

    /** The kind of HTML5/SVG viewer request, "" for scheduled tasks. */
    public String getSVGType();
}
