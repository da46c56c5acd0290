/*
 * File filter that keeps every directory and any existing file with a dot after its first
 * character. A file is still rejected if its last extension is excluded or it is named like
 * noname.zip.
 */
package oz.framework.html5manager.outerproc;

import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;

public class ExportFileFilter implements FileFilter {

	/**
	 * Keys include the leading dot and are matched case-sensitively, so ".JSON" is not excluded.
	 */
	public static Hashtable excludedExtensionsWithZip = new Hashtable();
	
	static {
		excludedExtensionsWithZip.put(".mark", ".mark");
		excludedExtensionsWithZip.put(".json", ".json");
		excludedExtensionsWithZip.put(".oz", ".oz");
	}
	
	public boolean accept(File pathName) {
		if(pathName.isDirectory()) return true;
		// Examples: "a.json" and ".hidden" (dot at index 0) are rejected, and so is
		// "noname(3).zip". "noname(12).zip" is kept because the pattern allows only one digit.
		return (pathName.exists() && pathName.getName().indexOf(".")>0 && 
				excludedExtensionsWithZip.get(pathName.getName().substring(pathName.getName().lastIndexOf(".")))==null &&
				!pathName.getName().matches("noname(\\([\\d]\\)|).zip"));
	}
	
}
