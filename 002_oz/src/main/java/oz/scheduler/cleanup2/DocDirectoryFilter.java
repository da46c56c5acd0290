package oz.scheduler.cleanup2;

import java.io.File;
import java.io.FilenameFilter;

/**
 * <pre>
 * 문서 디렉토리 필터 : accepts the per-document folders ("0", "1", ...) of an export's docs folder.
 * </pre>
 */
final class DocDirectoryFilter implements FilenameFilter {
    final SvgViewerExportApi owner;

    public DocDirectoryFilter(SvgViewerExportApi owner) {
        this.owner = owner;
    }

    public boolean accept(File parentDir, String name) {
        if (!new File(parentDir, name).isDirectory()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isDigit(name.charAt(i))) {
                return false;
            }
        }
        return name.length() > 0;
    }
}
