/*
 * Logger target that adds execution time, exported file names, success text and an error message.
 */
package oz.scheduler.udl;

public interface OZEndTarget extends OZSchedulerUDLTarget {
    
    public long getExecuteTime();
    public String[] getExportedFileName();
    public String isSuccessfulString();
    public String getErrorMsg();
}
