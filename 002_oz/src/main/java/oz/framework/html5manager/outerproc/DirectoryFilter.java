package oz.framework.html5manager.outerproc;

import java.io.File;
import java.io.FilenameFilter;

final class DirectoryFilter implements FilenameFilter {
	final OutterProcAPI sorter;
	public DirectoryFilter(OutterProcAPI sorter){
		this.sorter = sorter;
	}
	public boolean accept(File dir, String name) {
		// This looks only at the parent dir, so it accepts every name or none.
		return dir.exists() && dir.isDirectory();
	}
}
