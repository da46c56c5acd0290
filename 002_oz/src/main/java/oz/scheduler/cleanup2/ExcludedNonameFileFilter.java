/*
 * Applies the ExcludedExtensionFileFilter rules with its own copy of the table, and also rejects
 * zip names matching the noname pattern.
 */
package oz.scheduler.cleanup2;

import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;

public class ExcludedNonameFileFilter implements FileFilter {
	public static Hashtable excludedExtensions = new Hashtable();
	static {
		excludedExtensions.put(".mark", ".mark");
		excludedExtensions.put(".json", ".json");
		excludedExtensions.put(".oz", ".oz");
	}

	public boolean accept(File pathName) {
		if (pathName.isDirectory()) return true;
		if (!pathName.exists()) return false;
		// One digit only in the parentheses: noname(3).zip is rejected, noname(12).zip kept.
		return pathName.getName().indexOf(".") > 0
			   && excludedExtensions.get(pathName.getName().substring(pathName.getName().lastIndexOf("."))) == null && !pathName.getName().matches("noname(\\([\\d]\\)|).zip");
	}
}
