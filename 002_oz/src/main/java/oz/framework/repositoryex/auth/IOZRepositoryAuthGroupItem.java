package oz.framework.repositoryex.auth;

import oz.framework.repositoryex.OZRepositoryException;

/**
 * A group's rights on an item.
 */
public interface IOZRepositoryAuthGroupItem {

	public abstract boolean modifyItemGroupAuth(Object authUser, String groupName, String itemName, int perm, String strComment) throws OZRepositoryException;
}
