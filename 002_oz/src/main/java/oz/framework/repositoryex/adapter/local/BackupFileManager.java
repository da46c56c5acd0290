package oz.framework.repositoryex.adapter.local;

import java.io.File;

/**
 * Keeps items from taking the names of the files the history backup writes into the repository
 * folder, and removes an item's copy from the temporary directory when the item goes away.
 */
public class BackupFileManager {

	public boolean isProtectedFile(String name) {
		if (name == null)
			return false;
		String n = name.startsWith("/") ? name.substring(1) : name;
		return n.equals(HistoryBackup.HISTORY_DIR) || n.startsWith(HistoryBackup.HISTORY_DIR + "/");
	}

	public boolean removeBackupFile(String tempDirectory, String itemID) {
		if (tempDirectory == null || itemID == null)
			return false;
		File f = new File(tempDirectory, itemID);
		return f.isFile() && f.delete();
	}
}
