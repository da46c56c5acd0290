package oz.viewer.format;

import oz.viewer.settings2.ExportOptions;

/**
 * The formats an export asks for, given as one string of extensions (for example "pdf" or
 * "pdfxls"): a format is asked for when its extension (ExportOptions.FORMAT_EXTENSIONS) occurs
 * in the string, except "hml" inside exactly "han97", as ExportOptions.setFormat counts them.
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
		return spec.indexOf(ext) != -1;
	}
}
