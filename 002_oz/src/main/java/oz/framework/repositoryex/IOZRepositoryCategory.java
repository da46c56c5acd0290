package oz.framework.repositoryex;

import java.io.InputStream;
import oz.framework.repositoryex.info.IOZCategoryInfo;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;

/**
 * Category operations; the first argument of each call is the logged-in session (user) object.
 */
public interface IOZRepositoryCategory {
	public abstract IOZRepository getOZRepository();

	public abstract int getAccessTypeCategory();

	public abstract String[] createItemInCategory(Object user, String[] itemName, String[] description, String[] categoryId, InputStream[] stream, String comment, int[] errorCodes, String[] errorMessages, String sAuthInfo) throws OZRepositoryException;

	public abstract String createItem(Object loginUser, String userName, String description, int itemId, String categoryId, boolean isAdmin, String user, String userID, InputStream inStream, String comment, String sAuthInfo) throws OZRepositoryException;

	public abstract String[] createCategory(Object userID, String categoryID[], String categoryName[], String description, int[] errorCodes, String[] errorMessages, String sAuthInfo) throws OZRepositoryException;

	public abstract String[] createCategory(Object userID, String categoryID[], String categoryName[], String description, int[] errorCodes, String[] errorMessages, String sAuthInfo, boolean deleteOld) throws OZRepositoryException;

	public abstract String modifyCategoryName(Object userID, String categoryID, String categoryName, String comment, String sAuthInfo) throws OZRepositoryException;

	public abstract boolean[] deleteCategory(Object user, String[] categoryId, boolean[] delete, String comment, int[] errorCodes, String[] errorMessages, String sAuthInfo) throws OZRepositoryException;

	public abstract boolean[] unDeleteCategory(Object user, String[] categoryId, String comment, int[] errorCodes, String[] errorMessages) throws OZRepositoryException;

	public abstract boolean hasTheItemInCategory(Object user, String itemPath) throws OZRepositoryException;

	public abstract int getItemCountInCategory(Object user, String categoryId) throws OZRepositoryException;

	public abstract IOZItemInfoList getItemListInCategory(Object user, String categoryId) throws OZRepositoryException;

	public abstract String getCategoryIdOfItem(Object user, String itemID) throws OZRepositoryException;

	public abstract IOZCategoryInfo getCategoryInfo(Object user, String categoryID) throws OZRepositoryException;

	public abstract IOZCategoryInfoList getCategoryListInCategory(Object user, String category, boolean descendant) throws OZRepositoryException;

	public abstract IOZItemInfoList getDeletedItemListInCategory(Object user, String categoryId) throws OZRepositoryException;

	public abstract IOZItemInfoList getSearchItemListInCategory(Object user, String category, String keyword, long start, long end, int type, String sortType, String order) throws OZRepositoryException;

	public abstract boolean transferItem(Object userID, String[] itemNames, String targetCategoryID, String sAuthInfo) throws OZRepositoryException;

	public abstract boolean transferCategory(Object userID, String categoryId, String destCategoryId, String sAuthInfo) throws OZRepositoryException;

	public abstract String[] createItemInCategory(Object user, String[] itemName, String[] description, String[] categoryId, InputStream[] stream, String comment, long[] time, int[] errorCodes, String[] errorMessages) throws OZRepositoryException;

	public abstract String createItem(Object loginUser, String userName, String description, int itemId, String categoryId, boolean isAdmin, String user, String userID, InputStream inStream, String comment, long time) throws OZRepositoryException;

	public abstract boolean modifyCategoryDesc(Object userName, String categoryID, String categoryDesc) throws OZRepositoryException;

	public abstract String[] createItemInCategory(Object user, String[] itemName, String[] description, String[] categoryId, InputStream[] stream, String comment, int[] errorCodes, String[] errorMessages) throws OZRepositoryException;

	public abstract String[] createCategory(Object userID, String categoryID[], String categoryName[], String description, int[] errorCodes, String[] errorMessages) throws OZRepositoryException;

	public abstract String modifyCategoryName(Object user, String categoryID, String categoryName, String comment) throws OZRepositoryException;

	public abstract boolean[] deleteCategory(Object user, String[] categoryId, boolean[] delete, String comment, int[] errorCodes, String[] errorMessages) throws OZRepositoryException;

	public abstract boolean transferItem(Object userID, String[] itemNames, String targetCategoryID) throws OZRepositoryException;

	public abstract boolean transferCategory(Object userID, String categoryId, String destCategoryId) throws OZRepositoryException;

	public abstract boolean hasTheCategory(Object user, String categoryPath) throws OZRepositoryException;

	public abstract int getCategoryCount(Object user, String categoryPath) throws OZRepositoryException;
}
