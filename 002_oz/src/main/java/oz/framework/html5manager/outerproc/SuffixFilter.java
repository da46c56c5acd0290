/*
 * Accepts names that end with the given suffix, case-sensitively, while the listed directory
 * exists; suffix ".svg" accepts "p1.svg" but not "p1.SVG".
 */
package oz.framework.html5manager.outerproc;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilter implements FilenameFilter {
	private String suffix;
	final OutterProcAPI sorter;
	public SuffixFilter(OutterProcAPI sorter, String suffix){
		this.sorter = sorter;
		this.suffix = suffix;
	}
	public boolean accept(File dir, String name) {
		return dir.exists() && name.endsWith(suffix);
	}
}
