package oz.framework.repositoryex;

import java.io.InputStream;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZItemInfoList;

/**
 * Item operations; the first argument of each call is the user's session object.
 */
public interface IOZRepositoryItem {
	public abstract IOZRepository getOZRepository();

	public abstract int getAccessTypeItem();

	public abstract boolean[] deleteItem(Object user, String[] itemID, boolean[] folder, String comment, int[] errorCode, String[] errorMessage, String historyCmt) throws OZRepositoryException;

	public abstract boolean[] unDeleteItem(Object user,String[] newItemID,String comment,int[] errorCode,String[] errorMessage) throws OZRepositoryException;

	public abstract boolean modifyItemDesc(Object user,String itemId,String desc) throws OZRepositoryException;

	public abstract IOZItemInfo getItemInfo(Object user, String itemId) throws OZRepositoryException;

	public abstract boolean hasTheItem(Object user, String itemID)throws OZRepositoryException;

	public abstract InputStream[] getItems(Object user,String[] id, int[] errorCode, String[] errorMessage) throws OZRepositoryException;

	public abstract InputStream[] getItems(Object user,String[] id, int[] errorCode,String[] errorMessage, long since) throws OZRepositoryException;

	public abstract InputStream[] getItems(Object user,String[] id,boolean[] keepCheckoutFile, long[] lastmodified,int[] errorCode,String[] errorMessage)throws OZRepositoryException;

	public abstract InputStream[] getItems(Object user,String[] id,boolean[] keepCheckoutFile, long[] lastmodified,int[] errorCode,String[] errorMessage, long since)throws OZRepositoryException;

	public abstract InputStream[] undoCheckOutItem(Object user,String[] itemID,boolean[] getLatest, int[] errorCode,String[] errorMessage) throws OZRepositoryException;

	public abstract boolean[] isCheckOutUser(Object user,String[] itemID) throws OZRepositoryException;

	public abstract boolean modifyItemTime(Object user, String id, long time) throws OZRepositoryException;

	public abstract IOZItemInfoList getItemInfoListInCategory(Object user,String dirPath,boolean recursive) throws OZRepositoryException;

	public abstract int getItemVersionByDatetime(Object user, String fullPath) throws OZRepositoryException;

	public abstract String modifyItemName(Object user, String itemID, String newItemName, String desc) throws OZRepositoryException;

	public abstract boolean[] deleteItem(Object user, String[] itemID, boolean[] folder, String comment, int[] errorCode, String[] errorMessage) throws OZRepositoryException;

	public abstract String[] createItem(Object user, String[] parentID, String[] itemName, InputStream[] istream, String comment, int[] errorCode, String[] errorMessage) throws OZRepositoryException;

	public abstract InputStream[] checkOutItem(Object user, String[] id, String[] localPath, long[] lastmodified, String[] comment, int[] errorCode, String[] errorMessage) throws OZRepositoryException;

	public abstract boolean[] checkInItem(Object user, String[] itemID, InputStream[] istream, String comment, boolean[] keepCheckingOut, int[] errorCode, String[] errorMessage) throws OZRepositoryException;
}
