/*
 * Accepts files that exist, whose name begins with a given prefix, and whose last-modified time is
 * at or after a cutoff in milliseconds.
 */
package oz.scheduler.cp;

import java.io.File;
import java.io.FileFilter;

final class RecentFileFilter implements FileFilter {

    private String prefix;
    private long modifiedSince = 0;
    final OutterProcAPI api;

    public RecentFileFilter(OutterProcAPI api, String prefix, long modifiedSince) {
        this.api = api;
        this.prefix = prefix;
        this.modifiedSince = modifiedSince;
    }

    /**
     * With modifiedSince 0, any existing file with the prefix passes, since a lastModified value
     * is never below zero.
     */
    public boolean accept(File pathname) {
        return pathname.exists() && pathname.getName().startsWith(prefix)
                && pathname.lastModified() >= modifiedSince;
    }
}
