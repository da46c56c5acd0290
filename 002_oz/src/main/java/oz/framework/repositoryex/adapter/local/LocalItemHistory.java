package oz.framework.repositoryex.adapter.local;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZFileWapper;
import oz.framework.repositoryex.adapter.OZRepositoryItemHistory;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZHistoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.errorcode.OZErrorCode;

/**
 * The item history of a file repository, kept by its HistoryBackup. A history entry's item path
 * is the content its check-in replaced (the previous version), as LocalRepositoryItem reads it.
 */
public class LocalItemHistory implements OZRepositoryItemHistory {

	private final OZLocalRepositoryAdapter adapter;
	public final HistoryBackup historyBackup;
	/** Where the item operations record check-ins, renames and deletions. */
	public final HistoryBackup historyWriter;

	public LocalItemHistory(OZLocalRepositoryAdapter adapter, String rootPath, HistoryBackup historyBackup, int bufferSize) {
		this.adapter = adapter;
		this.historyBackup = historyBackup;
		this.historyWriter = historyBackup;
	}

	public IOZRepository getOZRepository() {
		return adapter;
	}

	public int getAccessTypeItemHistory() {
		return 503;
	}

	private static String id(String itemID) {
		return itemID.startsWith("/") ? itemID : "/" + itemID;
	}

	private void checkWrite(Object user, String what) throws OZRepositoryException {
		if (OZLocalRepositoryAdapter.GUEST_ID.equals(String.valueOf(user)))
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_HISTORY_LIST, "To " + what + " user must have WRITE permission to item");
	}

	public void setDescription(String itemID, String description) throws OZRepositoryException {
		File dir = historyBackup.itemDir(id(itemID));
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, "desc"))) {
			out.write((description == null ? "" : description).getBytes("UTF-8"));
		} catch (IOException e) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_HISTORY_LIST, "fail to set description of " + itemID + ": " + e.getMessage());
		}
	}

	public String getDescription(String itemID) {
		File f = new File(historyBackup.itemDir(id(itemID)), "desc");
		if (!f.isFile())
			return "";
		try {
			return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private OZHistoryInfoImpl entry(String itemID, int version, int previous) {
		Properties p = historyBackup.info(itemID, version);
		OZHistoryInfoImpl info = new OZHistoryInfoImpl();
		info.setItemID(itemID);
		info.setItemName(itemID.substring(itemID.lastIndexOf('/') + 1));
		info.setHistoryItemVersion(version);
		info.setHistoryCheckInTime(Long.parseLong(p.getProperty("time", "0")));
		info.setHistoryCheckInUser(p.getProperty("user", ""));
		info.setHistoryCheckInComment(p.getProperty("comment", ""));
		info.setItemPath(new OZFileWapper(historyBackup.versionFile(itemID, previous)));
		return info;
	}

	public OZHistoryInfoImpl getHistoryItemLastVersion(String itemID) {
		int[] v = historyBackup.versions(id(itemID));
		return v.length == 0 ? null : entry(id(itemID), v[v.length - 1], v.length > 1 ? v[v.length - 2] : 0);
	}

	public IOZHistoryInfoList getHistoryItemList(Object user, String itemID) throws OZRepositoryException {
		String id = id(itemID);
		int[] v = historyBackup.versions(id);
		OZHistoryInfoListImpl list = new OZHistoryInfoListImpl();
		for (int i = 0; i < v.length; i++)
			list.addHistoryInfo(entry(id, v[i], i > 0 ? v[i - 1] : 0));
		return list;
	}

	public IOZHistoryInfoList getHistoryItemListByDatetime(Object user, String itemID) throws OZRepositoryException {
		return getHistoryItemList(user, itemID);
	}

	public IOZHistoryInfoList getDeleteHistoryItemInfo(Object user, String itemID) throws OZRepositoryException {
		if (!new File(historyBackup.itemDir(id(itemID)), "deleted").isFile())
			return new OZHistoryInfoListImpl();
		return getHistoryItemList(user, itemID);
	}

	public InputStream getItemByVersion(Object user, String itemID, int version) throws OZRepositoryException {
		File f = historyBackup.versionFile(id(itemID), version);
		try {
			return new BufferedInputStream(new FileInputStream(f));
		} catch (IOException e) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET_BY_VERSION, "fail to get item at '" + f + "'" + e.getMessage());
		}
	}

	public boolean hasTheItemByVersion(Object user, String itemID, int version) throws OZRepositoryException {
		return historyBackup.versionFile(id(itemID), version).isFile();
	}

	public boolean rollBackItem(Object user, String itemID, int version, String desc) throws OZRepositoryException {
		checkWrite(user, "roll back item");
		historyBackup.rollBack(id(itemID), version);
		historyWriter.recordCheckIn(String.valueOf(user), id(itemID), "");
		return true;
	}

	/** Removes one version; the newest can't be removed. */
	public boolean removeHistoryItem(Object user, String itemID, int version) throws OZRepositoryException {
		checkWrite(user, "remove item history");
		int[] v = historyBackup.versions(id(itemID));
		if (v.length > 0 && v[v.length - 1] == version)
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_HISTORY_LIST, "The last version of an item can't be removed");
		return historyBackup.remove(id(itemID), version);
	}

	/** The content the item had at that time: the newest version checked in by then. */
	public InputStream getHistoryItemByDatetime(Object user, String itemID, long datetime) throws OZRepositoryException {
		int[] v = historyBackup.versions(id(itemID));
		for (int i = v.length - 1; i >= 0; i--)
			if (Long.parseLong(historyBackup.info(id(itemID), v[i]).getProperty("time", "0")) <= datetime)
				return getItemByVersion(user, itemID, v[i]);
		throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_GET, "File Not Found :" + itemID);
	}

	private boolean modify(Object user, String itemID, int version, String key, String value) throws OZRepositoryException {
		checkWrite(user, "modify item history");
		if (!hasTheItemByVersion(user, itemID, version))
			return false;
		Properties p = historyBackup.info(id(itemID), version);
		p.setProperty(key, value);
		try {
			historyBackup.saveInfo(id(itemID), version, p);
		} catch (IOException e) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_ITEM_HISTORY_LIST, "fail to modify item history: " + e.getMessage());
		}
		return true;
	}

	public boolean modifyHistoryItemDatetime(Object user, String itemID, int version, long datetime) throws OZRepositoryException {
		return modify(user, itemID, version, "time", String.valueOf(datetime));
	}

	public boolean modifyHistoryItemComment(Object user, String itemID, int version, String comment) throws OZRepositoryException {
		return modify(user, itemID, version, "comment", comment == null ? "" : comment);
	}

	/** Sets the item's update time to that of its newest check-in at or before the time; none leaves it. */
	public void setUpdateTime(Object user, String itemID, IOZItemInfo itemInfo, long datetime) throws OZRepositoryException {
		int[] v = historyBackup.versions(id(itemID));
		for (int i = v.length - 1; i >= 0; i--) {
			long time = Long.parseLong(historyBackup.info(id(itemID), v[i]).getProperty("time", "0"));
			if (time <= datetime) {
				((OZItemInfoImpl) itemInfo).setUpdateTime(time);
				return;
			}
		}
	}
}
