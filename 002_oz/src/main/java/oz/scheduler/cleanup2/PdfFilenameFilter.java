/*
 * Accepts names ending in .pdf in any case: report.PDF passes, a.pdf.tmp does not.
 */
package oz.scheduler.cleanup2;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Pdf 파일인지 체크 하기 위한 필터
 */
class PdfFilenameFilter implements FilenameFilter {
	final SvgViewerExportApi owner;

	PdfFilenameFilter(SvgViewerExportApi owner) {
		this.owner = owner;
	}

	public boolean accept(File dir, String name) {
		return name.toLowerCase().endsWith(".pdf");
	}
}
