package oz.framework.repositoryex.adapter.local;

import oz.framework.repositoryex.ExternalLogin;
import oz.framework.repositoryex.OZRepositoryException;

/**
 * External login of a file repository: there is none.
 */
public class RepositoryExternalLoginAdapter implements ExternalLogin {

	public boolean createAdminUser(String adminName, String adminPasswd) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public String createUserInGroup(Object authInfo, String name, String password, String groupID, String description, String tenantName) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public String loginUser(Object executer, String loginName, String passwd) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean isExternalLoginEnabled() {
		return false;
	}
}
