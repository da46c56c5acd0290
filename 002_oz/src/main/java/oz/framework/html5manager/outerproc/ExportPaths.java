/*
 * Builds export directory paths inside the session folder of the shared directory, and makes the
 * random ids used as their final folder names.
 */
package oz.framework.html5manager.outerproc;

import java.io.File;
import java.util.UUID;

import oz.server.ResourceManager;

public class ExportPaths {
	public static String filePathKey = "filePath";
	public static String fileNameKey = "fileName";
	
	/**
	 * A UUID without dashes is 32 lowercase hex characters; only the first 16 are kept.
	 */
	public static String newRandomId() {
		return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}
	
	// returns {directory path, directory name} below the session directory;
	// the export type selects the subdirectory
	public static String[] buildExportDir(int exportType, String sessionId) {
		String[] dirPaths = new String[2];
		StringBuffer exportDir = new StringBuffer();
		exportDir.append(ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory());
		exportDir.append(File.separator);
		exportDir.append(sessionId);
		exportDir.append(File.separator);

		// Types 3, 4, 7 and 8 get a new random folder under exports, svgs, mht or pdfs. Types 5
		// and 6 get the fixed folders exports/pdf and exports/export. Any other type leaves the
		// name null and the path ending at the session folder. For example, type 5 with session
		// "s1" gives <shared>/s1/exports/pdf/.
		switch(exportType) {
		case 3:
			dirPaths[1] = ExportPaths.newRandomId();
			exportDir.append("exports");exportDir.append(File.separator);
			exportDir.append(dirPaths[1]);exportDir.append(File.separator);
			break;
		case 4:
			dirPaths[1] = ExportPaths.newRandomId();
			exportDir.append("svgs");exportDir.append(File.separator);
			exportDir.append(dirPaths[1]);exportDir.append(File.separator);
			break;
		case 5:
			dirPaths[1] = "pdf";
			exportDir.append("exports");exportDir.append(File.separator);
			exportDir.append(dirPaths[1]);exportDir.append(File.separator);
			break;
		case 6:
			dirPaths[1] = "export";
			exportDir.append("exports");exportDir.append(File.separator);
			exportDir.append(dirPaths[1]);exportDir.append(File.separator);
			break;
		case 7:
			dirPaths[1] = ExportPaths.newRandomId();
			exportDir.append("mht");exportDir.append(File.separator);
			exportDir.append(dirPaths[1]);exportDir.append(File.separator);
			break;
		case 8:
			dirPaths[1] = ExportPaths.newRandomId();
			exportDir.append("pdfs");exportDir.append(File.separator);
			exportDir.append(dirPaths[1]);exportDir.append(File.separator);
			break;
		}
		// Every returned path ends with a separator, so a file name can be appended directly.
		dirPaths[0] = exportDir.toString();
		return dirPaths;
	}
}
