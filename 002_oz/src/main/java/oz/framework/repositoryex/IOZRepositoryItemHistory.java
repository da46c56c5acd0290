package oz.framework.repositoryex;

import java.io.InputStream;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;

/**
 * Item version history; the first argument of each call is the user's session object.
 */
public interface IOZRepositoryItemHistory {
	public abstract IOZRepository getOZRepository();

	public abstract int getAccessTypeItemHistory();

	public abstract boolean rollBackItem(Object p_user, String p_itemPath, int p_version, String p_desc) throws OZRepositoryException;

	public abstract InputStream getItemByVersion(Object p_user, String p_id, int p_version) throws OZRepositoryException;

	public abstract boolean hasTheItemByVersion(Object p_user, String p_id, int p_version) throws OZRepositoryException;

	public abstract IOZHistoryInfoList getHistoryItemList(Object p_user, String p_id) throws OZRepositoryException;

	public abstract IOZHistoryInfoList getDeleteHistoryItemInfo(Object p_user, String p_id) throws OZRepositoryException;

	public abstract boolean removeHistoryItem(Object p_user, String p_itemId, int p_version) throws OZRepositoryException;

	public abstract InputStream getHistoryItemByDatetime(Object p_user, String p_id, long p_datetime) throws OZRepositoryException;

	public abstract boolean modifyHistoryItemDatetime(Object p_user, String p_id, int p_version, long p_datetime) throws OZRepositoryException;

	public abstract boolean modifyHistoryItemComment(Object p_user, String p_id, int p_version, String p_comment) throws OZRepositoryException;

	public abstract IOZHistoryInfoList getHistoryItemListByDatetime(Object p_user, String p_id) throws OZRepositoryException;

	public abstract void setUpdateTime(Object p_user, String p_id, IOZItemInfo p_itemInfo, long p_datetime) throws OZRepositoryException;
}
