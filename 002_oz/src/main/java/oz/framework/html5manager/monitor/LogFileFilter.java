/*
 * Accepts only files that exist, whose name starts with the given prefix, and whose last-modified
 * time is at or after the given millisecond cutoff; a cutoff of 0 accepts files of any age.
 */
package oz.framework.html5manager.monitor;

import java.io.File;
import java.io.FileFilter;

final class LogFileFilter implements FileFilter
{
    private String namePrefix;

    private long lastModifiedAfter = 0;

    final MonitorHTML5Manager owner;

    public LogFileFilter(MonitorHTML5Manager owner, String nameParam, long modify)
    {
    	this.owner = owner;
        namePrefix = nameParam;
        lastModifiedAfter = modify;
    }

    public boolean accept(File file) 
    {
        return file.exists()
               && file.getName().startsWith(namePrefix)
               && file.lastModified() >= lastModifiedAfter;
    }
}
