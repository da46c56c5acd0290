/*
 * Read-only view of a task's id, output folders, report files, print settings and byte data held
 * in a Hashtable, passed to post-task callbacks.
 */
package oz.scheduler.ude;

import java.util.Hashtable;

public interface OZUDEPostTarget {
    
    public String getTaskID();
    public String[] getExportFolder();
    public String[] getReportFiles();
    public int getPageCount();
    public int getPageCopy();
    public String getPageRange();
    public String getPrinterName();
    public String getPrinterDriverName();
    public Hashtable getByteArray();
}
