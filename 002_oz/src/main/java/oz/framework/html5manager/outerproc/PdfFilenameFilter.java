/*
 * Accepts names ending in ".pdf" in any letter case, such as "Report.PDF"; the directory argument
 * is not checked.
 */
package oz.framework.html5manager.outerproc;

import java.io.File;
import java.io.FilenameFilter;

class PdfFilenameFilter implements FilenameFilter {
	final OutterProcAPI sorter;
	PdfFilenameFilter(OutterProcAPI sorter){
		this.sorter = sorter;
	}
	public boolean accept(File dir, String name) { return name.toLowerCase().endsWith(".pdf"); }
}
