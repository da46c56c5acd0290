package oz.framework.repositoryex.auth;

import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;

/**
 * A user's rights in a category: the items and the subcategories the user holds the given
 * permission on.
 */
public interface IOZRepositoryAuthUserCategory {

	public abstract IOZItemInfoList getItemListAuthToUserInCategory(Object authUser, String userName, String categoryName, int perm) throws OZRepositoryException;

	public abstract IOZCategoryInfoList getCategoryListAuthToUserInCategory(Object authUser, String userName, String categoryName, int perm) throws OZRepositoryException;

	/**
	 * The permission the user holds on the category.
	 */
	public abstract int getUserAuthToCategory(Object authUser, String userName, String categoryName) throws OZRepositoryException;
}
