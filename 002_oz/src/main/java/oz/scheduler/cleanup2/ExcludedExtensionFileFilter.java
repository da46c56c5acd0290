/*
 * Accepts every directory, and existing files whose last extension is not .mark, .json or .oz,
 * matched case-sensitively.
 */
package oz.scheduler.cleanup2;

import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;

public class ExcludedExtensionFileFilter implements FileFilter {
	public static Hashtable excludedExtensions = new Hashtable();

	static {
		excludedExtensions.put(".mark", ".mark");
		excludedExtensions.put(".json", ".json");
		excludedExtensions.put(".oz", ".oz");
	}

	public boolean accept(File pathName) {
		if (pathName.isDirectory()) return true;
		if (!pathName.exists()) return false;
		// A name with no dot, or only a leading one, is rejected: README and .profile fail, a.pdf
		// passes.
		return pathName.getName().indexOf(".") > 0 && excludedExtensions.get(pathName.getName().substring(pathName.getName().lastIndexOf("."))) == null;
	}
}
