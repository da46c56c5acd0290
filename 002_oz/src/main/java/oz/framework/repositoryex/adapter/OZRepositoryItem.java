/*
 * Declares the item operations an adapter offers beyond IOZRepositoryItem: creating, renaming,
 * modifying and deleting items, checking them in and out, listing the items of a category, and
 * fetching item content as streams by version, time or repository. Batch methods take arrays of
 * ids, streams, types and object ids and return arrays. createItem and checkInItem each have one
 * variant that takes datetime arrays and another that takes a trailing extension string.
 */
package oz.framework.repositoryex.adapter;

import java.io.InputStream;

import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZItemInfoList;

public interface OZRepositoryItem extends IOZRepositoryItem {
	public abstract String[] createItem(Object session, String[] categoryId, String[] name, InputStream[] item, String lang, long[] datetime, int[] type,
			String[] objectId) throws OZRepositoryException;

	/**
	 * Changes only the stored time of one item, given as a long.
	 */
	public abstract boolean modifyItemTime(Object session, String itemId, long datetime) throws OZRepositoryException;

	public abstract boolean[] checkInItem(Object session, String[] categoryId, InputStream[] item, String lang, boolean[] unlock, long[] datetime, int[] type, String[] objectId)
			throws OZRepositoryException;

	public abstract IOZItemInfoList getItemInfoListInCategory(Object session, String categoryId, boolean ignoreFile) throws OZRepositoryException;

	public abstract int getItemVersionByDatetime(Object session, String itemId) throws OZRepositoryException;

	/**
	 * This getItems variant takes goOutDir and time arrays in addition to the arguments of the
	 * shorter overload below.
	 */
	public abstract InputStream[] getItems(Object session, String[] itemId, boolean[] goOutDir, long[] time, int[] targetVersion, String[] repositoryId, long srcTime)
			throws OZRepositoryException;

	public abstract InputStream[] getItems(Object session, String[] itemId, int[] targetVersion, String[] repositoryId, long srcTime) throws OZRepositoryException;

	public abstract String[] createItem(Object session, String[] categoryId, String[] name, InputStream[] item, String lang, int[] type, String[] objectId, String extension)
			throws OZRepositoryException;

	public abstract String modifyItemName(Object session, String itemId, String category, String itemName, String lang) throws OZRepositoryException;

	public abstract boolean[] deleteItem(Object session, String[] categoryId, boolean[] force, String lang, int[] type, String[] objectId, String extension)
			throws OZRepositoryException;

	public abstract boolean[] checkInItem(Object session, String[] categoryId, InputStream[] item, String lang, boolean[] unlock, int[] type, String[] objectId, String extension)
			throws OZRepositoryException;

	/**
	 * mustFromFS is a single flag for the whole batch, unlike the per-entry arrays around it.
	 */
	public abstract boolean[] checkOutItem(Object session, String[] itemName, String[] category, long[] time, String[] objectId, int[] type, String[] repositoryId, boolean mustFromFS)
			throws OZRepositoryException;

	public abstract String modifyItem(Object session, String itemId, String itemName, String category, String objectId, String lang) throws OZRepositoryException;

	/**
	 * Third checkInItem shape: names are passed as their own array, and a lockState array takes
	 * the place of the unlock array.
	 */
	public abstract boolean[] checkInItem(Object session, String[] categoryId, InputStream[] io, String[] name, String lang, boolean[] lockState, int[] type, String[] objectId,
			String extension) throws OZRepositoryException;

}
