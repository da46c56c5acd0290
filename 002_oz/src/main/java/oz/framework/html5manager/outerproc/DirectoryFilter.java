/*
 * Filename filter that resolves each listed name against its parent directory and checks that the
 * resulting path exists.
 */
package oz.framework.html5manager.outerproc;

import java.io.File;
import java.io.FilenameFilter;

final class DirectoryFilter implements FilenameFilter {
	final OutterProcAPI sorter;
	public DirectoryFilter(OutterProcAPI sorter){
		this.sorter = sorter;
	}
	public boolean accept(File dir, String name) {
		// Accepts only entries that are themselves directories.
		File entry = new File(dir, name);
		return entry.exists() && entry.isDirectory();
	}
}
