package oz.scheduler.cp;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the files of a result-log directory newest first (by last-modified time), so the current
 * log comes first and its older backups after it.
 */
final class ItemResultFileComparator implements Comparator {
    final OutterProcAPI api;

    ItemResultFileComparator(OutterProcAPI api) {
        this.api = api;
    }

    public int compare(Object o1, Object o2) {
        long m1 = ((File) o1).lastModified();
        long m2 = ((File) o2).lastModified();
        return m1 > m2 ? -1 : (m1 < m2 ? 1 : 0);
    }
}
