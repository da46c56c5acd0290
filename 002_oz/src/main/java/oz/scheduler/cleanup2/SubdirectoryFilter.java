/*
 * Filters file listings for the scheduler cleanup code and keeps a reference to the owning export
 * API object.
 */
package oz.scheduler.cleanup2;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <pre>
 * 서브디렉토리 필터
 * </pre>
 */
final class SubdirectoryFilter implements FilenameFilter {
    final SvgViewerExportApi owner;
    
    public SubdirectoryFilter(SvgViewerExportApi owner) {
        this.owner = owner;
    }
    
    public boolean accept(File parentDir, String name) {
        
        File file = new File(parentDir.getPath());
        
        // Accepts when the directory being listed exists and is a directory; the name argument
        // plays no part in the result.
        return (file.exists() && file.isDirectory()) ? true : false;
    }
}
