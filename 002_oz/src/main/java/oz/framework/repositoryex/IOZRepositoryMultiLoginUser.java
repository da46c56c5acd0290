package oz.framework.repositoryex;

/**
 * Turns a user's login on and off, and tells whether one user administers another's group.
 */
public interface IOZRepositoryMultiLoginUser {
	public abstract int getAccessTypeMultiLoginUser();

	public abstract IOZRepository getOZRepository() throws OZRepositoryException;

	public abstract void disableUserLogin(Object login) throws OZRepositoryException;

	public abstract void enableUserLogin(Object login) throws OZRepositoryException;

	public abstract boolean isLoginEnabled(Object login) throws OZRepositoryException;

	public abstract boolean isGroupAdmin(Object login, String targetLogin) throws OZRepositoryException;
}
