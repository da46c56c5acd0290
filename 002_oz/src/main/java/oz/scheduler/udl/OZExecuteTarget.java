/*
 * Logger target that adds the scheduling type, viewer parameters and report files.
 */
package oz.scheduler.udl;

public interface OZExecuteTarget extends OZSchedulerUDLTarget {
    
    public String getSchedulingType();
    public String getViewerParamString();
    public String[] getReportFiles();
}
