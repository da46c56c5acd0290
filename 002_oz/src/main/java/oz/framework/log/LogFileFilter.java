package oz.framework.log;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the log file and its rolled backups (names beginning with the log file's name, such as
 * "server.log.1") modified at or after the given time.
 */
final class LogFileFilter implements FileFilter
{
    private String namePrefix;

    private long lastModifiedAfter = 0;

    final OZLogManager owner;

    public LogFileFilter(OZLogManager owner, String nameParam, long modify)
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
