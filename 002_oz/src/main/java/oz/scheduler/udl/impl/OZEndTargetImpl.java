package oz.scheduler.udl.impl;

import oz.scheduler.run.PeriodicallyCheck;
import oz.scheduler.udl.OZEndTarget;
import oz.util.SortProperties;

/**
 * The trace target of a finished request (HTML5/SVG viewer requests), given to the user-defined
 * logger.
 */
public class OZEndTargetImpl implements OZEndTarget {

    private String taskID = "";
    private String svgType = "";
    private String successfulString = "";
    private String errorMsg = "";
    private SortProperties exportMap = new SortProperties();
    private final long startTime = System.currentTimeMillis();
    private String[] exportedFileName = null;

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setSVGType(String svgType) {
        this.svgType = svgType;
    }

    public String getSVGType() {
        return svgType;
    }

    public void setSuccessfulString(String successfulString) {
        this.successfulString = successfulString;
    }

    public String isSuccessfulString() {
        return successfulString;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setExportMap(SortProperties exportMap) {
        this.exportMap = exportMap;
    }

    public SortProperties getExportMap() {
        return exportMap;
    }

    public void setExportedFileName(String[] exportedFileName) {
        this.exportedFileName = exportedFileName;
    }

    public String[] getExportedFileName() {
        return exportedFileName;
    }

    /** Milliseconds from when this target was made. */
    public long getExecuteTime() {
        return System.currentTimeMillis() - startTime;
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
        return "END";
    }

    public long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public long getServiceTime() {
        return System.currentTimeMillis();
    }
}
