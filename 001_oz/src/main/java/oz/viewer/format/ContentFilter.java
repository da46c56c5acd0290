package oz.viewer.format;

import oz.viewer.settings2.ExportOptions;

/**
 * The formats an export asks for, given as one string of extensions (for example "pdf" or
 * "pdfxls"): a format is asked for when its extension (ExportOptions.FORMAT_EXTENSIONS) occurs
 * in the string (not as part of a longer one), except "hml" inside exactly "han97".
 */
public class ContentFilter {
	private final String spec;

	public ContentFilter(String spec) {
		this.spec = spec == null ? "" : spec.toLowerCase();
	}

	public String getSpec() {
		return spec;
	}

	public boolean accepts(int format) {
		String ext = (String) ExportOptions.FORMAT_EXTENSIONS.get(format);
		if (ext == null || format == 14 && spec.equals(ExportOptions.FORMAT_EXTENSIONS.get(16))) {
			return false;
		}
		// "xls" inside "xlsx" (ppt/pptx, doc/docx, hwp/hwpx, svg/svgz, xml/component_info_xml)
		// names the longer format only
		for (int at = spec.indexOf(ext); at != -1; at = spec.indexOf(ext, at + 1)) {
			boolean longer = false;
			for (app.core.IntIterator keys = ExportOptions.FORMAT_EXTENSIONS.keys().iterator(); keys.hasNext();) {
				String other = (String) ExportOptions.FORMAT_EXTENSIONS.get(keys.next());
				longer |= other.length() > ext.length() && other.contains(ext) && spec.startsWith(other, at - other.indexOf(ext));
			}
			if (!longer) return true;
		}
		return false;
	}
}
