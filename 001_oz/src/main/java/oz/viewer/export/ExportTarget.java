package oz.viewer.export;

/**
 * The file one export writes (ExportController.createExportTarget): its path, the extension the
 * format is written with, and whether that extension had to be added to the requested path.
 */
class ExportTarget
{
	final String path;

	final String extension;

	final boolean modified;

	ExportTarget(String path, String extension, boolean modified)
	{
		this.path = path;
		this.extension = extension;
		this.modified = modified;
	}

	/**
	 * A target without a path cannot be written.
	 */
	boolean isInvalid()
	{
		return path == null || path.length() == 0;
	}
}
