package oz.framework.repositoryex;

/**
 * Users kept in an outside login system: the repository creates and logs them in through it.
 */
public interface ExternalLogin {
	public abstract boolean createAdminUser(String adminName, String adminPasswd) throws OZRepositoryException;

	public abstract String createUserInGroup(Object authInfo, String name, String password, String groupID, String description, String tenantName) throws OZRepositoryException;

	public abstract String loginUser(Object executer, String loginName, String passwd) throws OZRepositoryException;

	public abstract boolean isExternalLoginEnabled();
}
