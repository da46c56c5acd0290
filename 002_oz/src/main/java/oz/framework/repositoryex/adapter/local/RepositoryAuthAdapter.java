package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZCategoryInfoList;
import oz.framework.repositoryex.info.IOZItemInfoList;

/**
 * Permissions of a file repository: the same on every category and item, read and execute (3)
 * for the guest and all (7) for the admin, as LocalRepositoryItem gives them; they can't be
 * changed.
 */
public class RepositoryAuthAdapter implements IOZRepositoryAuthGroupCategory, IOZRepositoryAuthGroupItem,
		IOZRepositoryAuthUserCategory, IOZRepositoryAuthUserItem {
	private OZLocalRepositoryAdapter rep = null;
	public OZLog log = null;

	public RepositoryAuthAdapter(OZLocalRepositoryAdapter rep, OZLog log) {
		this.rep = rep;
		this.log = log;
	}

	public IOZRepository getOZRepository() {
		return rep;
	}

	public int getUserAuthToCategory(Object authUser, String userName, String categoryName) throws OZRepositoryException {
		return OZLocalRepositoryAdapter.GUEST_ID.equals(userName) ? 3 : 7;
	}

	private boolean granted(String userName, String categoryName, int perm) throws OZRepositoryException {
		return (getUserAuthToCategory(null, userName, categoryName) & perm) == perm;
	}

	public IOZItemInfoList getItemListAuthToUserInCategory(Object authUser, String userName, String categoryName, int perm) throws OZRepositoryException {
		if (!granted(userName, categoryName, perm))
			return new OZItemInfoListImpl();
		return rep.getRepositoryCategory().getItemListInCategory(authUser, categoryName);
	}

	public IOZCategoryInfoList getCategoryListAuthToUserInCategory(Object authUser, String userName, String categoryName, int perm) throws OZRepositoryException {
		if (!granted(userName, categoryName, perm))
			return new OZCategoryInfoListImpl();
		return rep.getRepositoryCategory().getCategoryListInCategory(authUser, categoryName, false);
	}

	public boolean modifyItemUserAuth(Object authUser, String userName, String itemName, int perm, String strComment) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean modifyItemGroupAuth(Object authUser, String groupName, String itemName, int perm, String strComment) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}
}
