/*
 * Filters file listings by file-name ending for the scheduler cleanup code, keeping the suffix
 * given at construction and a reference to the owning export API object.
 */
package oz.scheduler.cleanup2;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <pre>
 * 확장자(suffix) 필터
 * </pre>
 */
final class SuffixFilter implements FilenameFilter {
    final SvgViewerExportApi owner;
    private String suffix;
        
    public SuffixFilter(SvgViewerExportApi owner, String suffix) {
        this.owner = owner;
        this.suffix = suffix;
    }

    public boolean accept(File parentDir, String name) {
        
        File file = new File(parentDir.getPath());
        
        // True when the listed directory exists and name ends with suffix, e.g. suffix ".svg"
        // accepts "a.svg" but not "a.png".
        return (file.exists() && name.endsWith(suffix)) ? true : false;
    }
}
