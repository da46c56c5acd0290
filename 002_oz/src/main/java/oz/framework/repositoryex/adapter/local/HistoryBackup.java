package oz.framework.repositoryex.adapter.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.errorcode.OZErrorCode;

/**
 * The history of the items of a file repository: under HISTORY_DIR of the backup path, each item
 * has a folder (its ID as path) holding the content of each check-in as "N" and its record
 * (user, time, comment, host) as "N.info", and its description as "desc". Versions beyond the
 * maximum count, and older than the valid days, are removed; the newest always stays.
 */
public class HistoryBackup {

	public static final String HISTORY_DIR = ".ozhistory";

	private final String rootPath;
	private final File historyRoot;
	private final boolean enabled;
	private final int bufferSize;
	private int maxItemCount = 10;
	private int validDays = 0;

	public HistoryBackup(OZLocalRepositoryAdapter adapter, String rootPath, String historyPath, String enabled, int bufferSize) {
		this.rootPath = rootPath;
		this.historyRoot = new File(historyPath, HISTORY_DIR);
		this.enabled = "true".equalsIgnoreCase(enabled);
		this.bufferSize = bufferSize;
	}

	public void setMaxItemCount(int count) {
		this.maxItemCount = count;
	}

	public void setValidDays(int days) {
		this.validDays = days;
	}

	File itemDir(String itemID) {
		return new File(historyRoot, itemID.startsWith("/") ? itemID.substring(1) : itemID);
	}

	File versionFile(String itemID, int version) {
		return new File(itemDir(itemID), String.valueOf(version));
	}

	/** The versions of an item, oldest first. */
	int[] versions(String itemID) {
		String[] names = itemDir(itemID).list();
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].matches("\\d+"))
				list.add(Integer.valueOf(names[i]));
		java.util.Collections.sort(list);
		int[] r = new int[list.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = list.get(i);
		return r;
	}

	Properties info(String itemID, int version) {
		Properties p = new Properties();
		File f = new File(itemDir(itemID), version + ".info");
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			} catch (IOException e) {
				OZLocalRepositoryAdapter.cat.warn("Can't read history record " + f + ": " + e.getMessage());
			}
		}
		return p;
	}

	void saveInfo(String itemID, int version, Properties p) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(itemDir(itemID), version + ".info"))) {
			p.store(out, null);
		}
	}

	/** Keeps the item's content as it now is as a new version. */
	public void recordCheckIn(String user, String itemID, String host) {
		if (!enabled || itemID == null || itemID.length() == 0)
			return;
		File item = new File(rootPath, itemID);
		if (!item.isFile())
			return;
		try {
			int[] v = versions(itemID);
			int version = v.length == 0 ? 1 : v[v.length - 1] + 1;
			itemDir(itemID).mkdirs();
			copy(item, versionFile(itemID, version));
			Properties p = new Properties();
			p.setProperty("user", user == null ? "" : user);
			p.setProperty("time", String.valueOf(System.currentTimeMillis()));
			p.setProperty("comment", "");
			p.setProperty("host", host == null ? "" : host);
			saveInfo(itemID, version, p);
			prune(itemID);
		} catch (IOException e) {
			OZLocalRepositoryAdapter.cat.error("Fail to back up item " + itemID + ": " + e.getMessage(), e);
		}
	}

	/** Moves the history of an item to its new ID. */
	public void recordRename(String basePath, String oldItemID, String newItemID) {
		File from = itemDir(oldItemID), to = itemDir(newItemID);
		if (!from.isDirectory())
			return;
		to.getParentFile().mkdirs();
		if (!from.renameTo(to))
			OZLocalRepositoryAdapter.cat.warn("Fail to move history of " + oldItemID + " to " + newItemID);
	}

	/** Marks the history of a deleted item; its versions stay until pruned. */
	public void recordDelete(String basePath, String itemID) {
		File dir = itemDir(itemID);
		if (!dir.isDirectory())
			return;
		try (OutputStream out = new FileOutputStream(new File(dir, "deleted"))) {
			out.write(String.valueOf(System.currentTimeMillis()).getBytes("UTF-8"));
		} catch (IOException e) {
			OZLocalRepositoryAdapter.cat.warn("Fail to mark history of " + itemID + " deleted: " + e.getMessage());
		}
	}

	/** Removes the versions beyond the maximum count and those older than the valid days. */
	void prune(String itemID) {
		int[] v = versions(itemID);
		long limit = validDays > 0 ? System.currentTimeMillis() - validDays * 86400000L : Long.MIN_VALUE;
		for (int i = 0; i < v.length - 1; i++) {
			long time = Long.parseLong(info(itemID, v[i]).getProperty("time", "0"));
			if ((maxItemCount > 0 && v.length - i > maxItemCount) || time < limit)
				remove(itemID, v[i]);
		}
	}

	boolean remove(String itemID, int version) {
		new File(itemDir(itemID), version + ".info").delete();
		return versionFile(itemID, version).delete();
	}

	void copy(File from, File to) throws IOException {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[bufferSize];
			for (int n; (n = in.read(buf)) >= 0;)
				out.write(buf, 0, n);
		}
	}

	void rollBack(String itemID, int version) throws OZRepositoryException {
		File v = versionFile(itemID, version);
		if (!v.isFile())
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET_BY_VERSION, "No version " + version + " of item " + itemID);
		try {
			copy(v, new File(rootPath, itemID));
		} catch (IOException e) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET_BY_VERSION, "fail to roll back item " + itemID + ": " + e.getMessage());
		}
	}
}
