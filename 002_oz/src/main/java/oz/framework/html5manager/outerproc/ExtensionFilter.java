/*
 * File filter that keeps every directory and any existing file with a dot after its first
 * character, unless its last extension is one of the excluded ones.
 */
package oz.framework.html5manager.outerproc;

import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;

public class ExtensionFilter implements FileFilter {

	public static Hashtable excludedExtensions = new Hashtable();
	
	static {
		excludedExtensions.put(".mark", ".mark");
		excludedExtensions.put(".json", ".json");
		excludedExtensions.put(".oz", ".oz");
	}
	
	public boolean accept(File pathName) {
		if(pathName.isDirectory()) return true;
		// Only the last extension counts: "a.json.txt" is kept, while "a.txt.json" and ".oz" are
		// rejected.
		return (pathName.exists() && pathName.getName().indexOf(".")>0 && 
				excludedExtensions.get(pathName.getName().substring(pathName.getName().lastIndexOf(".")))==null);
	}
	
}
