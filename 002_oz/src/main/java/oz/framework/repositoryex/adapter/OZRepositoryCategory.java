/*
 * Declares the category operations a repository adapter offers beyond IOZRepositoryCategory:
 * creating, renaming, describing, moving and deleting categories, creating items directly in a
 * category, and counting or checking what a category holds. Every method takes an opaque session
 * object first and reports failures as OZRepositoryException. Batch operations take arrays of
 * names, ids, types and object ids and return arrays of ids or booleans.
 */
package oz.framework.repositoryex.adapter;

import java.io.InputStream;

import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.OZRepositoryException;

public interface OZRepositoryCategory extends IOZRepositoryCategory {
	public abstract String[] createItemInCategory(Object session, String[] name, String[] categoryId, String[] desc, InputStream[] item, String lang, long[] datetime, int[] type,
			String[] objectId) throws OZRepositoryException;

	public abstract boolean modifyCategoryDesc(Object session, String categoryId, String desc) throws OZRepositoryException;

	/**
	 * This overload takes no datetime array and adds a single repository id at the end.
	 */
	public abstract String[] createItemInCategory(Object session, String[] name, String[] categoryId, String[] desc, InputStream[] item, String lang, int[] type, String[] objectId,
			String repositoryId) throws OZRepositoryException;

	public abstract String[] createCategory(Object session, String[] parentCategoryId, String[] categoryName, String desc, int[] type, String[] categoryId, String lang)
			throws OZRepositoryException;

	/**
	 * Same arguments as the previous method, plus an ignoreDuplicate flag.
	 */
	public abstract String[] createCategory(Object session, String[] parentCategoryId, String[] categoryName, String desc, int[] type, String[] categoryId, String lang,
			boolean ignoreDuplicate) throws OZRepositoryException;

	public abstract String modifyCategoryName(Object session, String categoryId, String parentCategoryId, String categoryName, String lang) throws OZRepositoryException;

	/**
	 * The ignoreNotExist flags come as an array, like the category ids, rather than as one flag
	 * for the whole call.
	 */
	public abstract boolean[] deleteCategory(Object session, String[] categoryId, boolean[] ignoreNotExist, String lang, int[] type, String[] objectId, String repositoryId)
			throws OZRepositoryException;

	public abstract boolean transferItem(Object session, String[] itemId, String categoryName, String selectedCategoryId) throws OZRepositoryException;

	public abstract boolean transferCategory(Object session, String categoryName, String selectedCategoryId, String srcCategoryId) throws OZRepositoryException;

	public abstract boolean hasTheCategory(Object session, String categoryId) throws OZRepositoryException;

	public abstract int getCategoryCount(Object session, String categoryId) throws OZRepositoryException;

}
