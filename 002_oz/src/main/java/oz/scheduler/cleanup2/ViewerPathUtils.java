/*
 * Builds unique ids and per-request folder paths under the SVG viewer repository.
 */
package oz.scheduler.cleanup2;

import java.io.File;
import java.rmi.dgc.VMID;

import oz.scheduler.main.PropertiesManager;

public class ViewerPathUtils {
	public static String filePathKey = "filePath";
	public static String fileNameKey = "fileName";

	/**
	 * Keeps the text after the last colon of a new VMID and puts the current time in millis before
	 * it.
	 */
	public static String generateUniqueId() {
		String uniqueId = new VMID().toString();
		uniqueId = uniqueId.substring(uniqueId.lastIndexOf(":") + 1);
		uniqueId = System.currentTimeMillis() + uniqueId;
		return uniqueId;
	}

	/**
	 * Returns <repository>/<pageToken>/<folder>/<sub>/ in [0] and <sub> in [1]. Ids 3, 4, 7 and 8
	 * get a fresh unique sub under exports, svgs, mht and pdfs; 5 and 6 reuse exports/pdf and
	 * exports/export for each call with the same token, e.g. token t1 and id 5 give
	 * <repository>/t1/exports/pdf/. Any other id leaves [1] null and stops at <pageToken>/.
	 */
	public static String[] createRepositoryPaths(int pageId, String pageToken) {
		String[] result = new String[2]; // result[0] - repository path
		// result[1] - sub folder name
		StringBuffer path = new StringBuffer();
		path.append(PropertiesManager.getSVGViewerRepositoryPath()).append(File.separator);
		path.append(pageToken).append(File.separator);
		switch (pageId) {
			case 3:
				result[1] = generateUniqueId();
				path.append("exports").append(File.separator).append(result[1]).append(File.separator);
				break;
			case 4: // svg 로 export 하는 요청 이다.
				result[1] = generateUniqueId();
				path.append("svgs").append(File.separator).append(result[1]).append(File.separator);
				break;
			case 5:
				result[1] = "pdf";
				path.append("exports").append(File.separator).append(result[1]).append(File.separator);
				break;
			case 6:
				result[1] = "export";
				path.append("exports").append(File.separator).append(result[1]).append(File.separator);
				break;
			case 7:
				result[1] = generateUniqueId();
				path.append("mht").append(File.separator).append(result[1]).append(File.separator);
				break;
			case 8:
				result[1] = generateUniqueId();
				path.append("pdfs").append(File.separator).append(result[1]).append(File.separator);
				break;
		}
		result[0] = path.toString();
		return result;
	}
}
