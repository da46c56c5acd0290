package oz.framework.repositoryex.auth;

import oz.framework.repositoryex.OZRepositoryException;

/**
 * A user's rights on an item.
 */
public interface IOZRepositoryAuthUserItem {

	public abstract boolean modifyItemUserAuth(Object authUser, String userName, String itemName, int perm, String strComment) throws OZRepositoryException;
}
