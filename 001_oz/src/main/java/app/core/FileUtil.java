package app.core;

import java.io.File;

import common.io.vfs.VirtualFile;

public class FileUtil {

	/**
	 * Creates each path segment in turn and always returns true, even when mkdir fails.
	 */
	public static boolean mkdirs (String folderName) {
		if (new VirtualFile(folderName).exists()) return true;
		
		folderName = folderName.replace("\\", "/");
		String[] tokens = folderName.split("/");
		if (tokens.length == 0) return (new VirtualFile(folderName + File.separator)).mkdir();
		
		String directory = tokens[0];
		for (int i=1; i<tokens.length; i++) {
			File f = new VirtualFile(directory);
			if (f.exists() == false) {
				f.mkdir();
			}
			directory += File.separator + tokens[i];
		}
		File f = new VirtualFile(directory);
		if (f.exists() == false) {
			f.mkdir();
		}
		return true;
	}
	
	/** The folder exists or could be made (an empty path means the current folder). */
	public static boolean isValidPath (String folderName) {
		if (OZ.isNullOrEmpty(folderName)) return true;
		mkdirs(folderName);
		return new VirtualFile(folderName).isDirectory();
	}

	public static boolean fileExists (String fileName) {
		// An empty or null name counts as existing.
		if (OZ.isNullOrEmpty(fileName)) return true;
		
		if ((new VirtualFile(fileName)).exists()) return true;
		return false;
	}
	
	public static boolean isPresent (String fileName) {
		if (OZ.isNullOrEmpty(fileName)) return true;
		
		if ((new VirtualFile(fileName)).exists()) return true;
		return false;
	}
	
	public static boolean deleteFile (String fileName) {
		if (OZ.isNullOrEmpty(fileName)) return true;
		File f = new VirtualFile(fileName);
		if (f.exists()) {
			return f.delete();
		}
		return true;
	}
	
	public static boolean removeFile (String fileName) {
		if (OZ.isNullOrEmpty(fileName)) return true;
		
		File f = new VirtualFile(fileName);
		if (f.exists()) {
			return f.delete();
		}		
		return true;
	}
	
	/**
	 * Deletes files except exceptName, recurses into subdirectories and then removes the directory
	 * itself. The directory is removed only when no exceptName entry was seen.
	 */
	public static boolean clearDirectory (String directory, String exceptName) {
		if (OZ.isNullOrEmpty(directory)) return true;
		String[] files = (new VirtualFile(directory + File.separator)).list();
		if (files == null) return false;
		for (int i=0; i<files.length; i++) {
			File f = new VirtualFile(directory + File.separator + files[i]);
			if (f.isFile() && (exceptName == null || files[i].equals(exceptName) == false)) {
				try {
					f.delete();
				}
				catch (Exception e) {
					// A delete that throws ends the whole run early, and still reports success.
					return true;
				}
			}
		}
		boolean dirPresent = false;
		for (int i=0; i<files.length; i++) {
			File f = new VirtualFile(directory + File.separator + files[i]);
			if (f.isDirectory()) {
				clearDirectory(directory + File.separator + files[i], null);
			} else if (f.isFile() && (exceptName == null || files[i].equals(exceptName) == false)) {
				f.delete();
			} else if (exceptName != null && files[i].equals(exceptName)) {
				dirPresent = true;
			}
		}
		if (dirPresent == false) {
			if (removeFile(directory) == false) return false;
		}
		return true;
	}
}
