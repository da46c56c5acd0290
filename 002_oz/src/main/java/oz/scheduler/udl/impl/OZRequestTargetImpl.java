package oz.scheduler.udl.impl;

import oz.scheduler.run.PeriodicallyCheck;
import oz.scheduler.udl.OZRequestTarget;
import oz.util.SortProperties;

/**
 * The trace target of a request (a task registered or changed, or an HTML5/SVG viewer request),
 * given to the user-defined logger.
 */
public class OZRequestTargetImpl implements OZRequestTarget {

    private String taskID = "";
    private String configType = "";
    private String svgType = "";
    private SortProperties exportMap = new SortProperties();
    private final long serviceTime = System.currentTimeMillis();

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }

    /** "new" or "edit" for a task request. */
    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getConfigType() {
        return configType;
    }

    public void setSVGType(String svgType) {
        this.svgType = svgType;
    }

    public String getSVGType() {
        return svgType;
    }

    public void setExportMap(SortProperties exportMap) {
        this.exportMap = exportMap;
    }

    public SortProperties getExportMap() {
        return exportMap;
    }

    public int getConcurrentCount() {
        return PeriodicallyCheck.sema == null ? 0 : PeriodicallyCheck.sema.getUsed();
    }

    public int getWaitQueueCount() {
        PeriodicallyCheck check = PeriodicallyCheck.getInstance();
        if (check == null)
            return 0;
        return check.getWaitQueue().getQueueSize() + PeriodicallyCheck.sema.getQueueLength();
    }

    public String getMarkType() {
        return "REQ";
    }

    public long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public long getServiceTime() {
        return serviceTime;
    }
}
