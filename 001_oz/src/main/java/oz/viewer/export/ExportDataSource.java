/*
 * Supplies saved-document bytes on demand: every toBytes call builds a new PageBundler from the
 * controller's print-job options, config, viewer and files, and returns the collected bundle's
 * data.
 */
package oz.viewer.export;

import oz.export.bundle.PageBundler;

class ExportDataSource implements DocumentBytesSource {
	final String fileName;
	final ExportController controller;

	ExportDataSource(final ExportController controller, String fileName) {
		this.controller = controller;
		this.fileName = fileName;
	}

	@Override
	public byte[] toBytes() {
		final PageBundler bundler = new PageBundler(controller.printJob.getOpzOptions(), controller.config, fileName, controller.viewer, controller.files);
		return bundler.collectBundle().data;
	}
}
