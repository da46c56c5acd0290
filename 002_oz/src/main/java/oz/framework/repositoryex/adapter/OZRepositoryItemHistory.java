/*
 * Declares the history operations beyond IOZRepositoryItemHistory: reading an item as it stood at
 * a given time, listing its history, changing a stored version's date or comment, recording an
 * update time, and checking whether a version exists. Versions are addressed by an int number and
 * points in time by a long datetime.
 */
package oz.framework.repositoryex.adapter;

import java.io.InputStream;

import oz.framework.repositoryex.IOZRepositoryItemHistory;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfo;

public interface OZRepositoryItemHistory extends IOZRepositoryItemHistory {
	public abstract InputStream getHistoryItemByDatetime(Object session, String itemId, long datetime) throws OZRepositoryException;

	public abstract boolean modifyHistoryItemDatetime(Object session, String itemId, int version, long itemDate) throws OZRepositoryException;

	public abstract boolean modifyHistoryItemComment(Object session, String itemId, int version, String lang) throws OZRepositoryException;

	public abstract IOZHistoryInfoList getHistoryItemListByDatetime(Object session, String itemId) throws OZRepositoryException;

	public abstract void setUpdateTime(Object session, String categoryId, IOZItemInfo item, long updateTime) throws OZRepositoryException;

	public abstract boolean hasTheItemByVersion(Object session, String itemId, int version) throws OZRepositoryException;

}
