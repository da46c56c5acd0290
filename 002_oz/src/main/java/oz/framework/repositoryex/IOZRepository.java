package oz.framework.repositoryex;

import oz.framework.cp.io.Environment;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZLoginInfo;
import oz.server.OZHttpServer;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.SortProperties;

/**
 * A repository store (file, RDB, built-in): opens and closes the store, checks logins, and hands out its category, item, history, group and user parts.
 */
public interface IOZRepository {
	public abstract boolean getOZRLimitFail();

	public abstract IOZRepositoryCategory getRepositoryCategory() throws OZRepositoryException;

	public abstract IOZRepositoryItem getRepositoryItem() throws OZRepositoryException;

	public abstract IOZRepositoryItemHistory getRepositoryItemHistory() throws OZRepositoryException;

	public abstract IOZRepositoryGroup getRepositoryGroup() throws OZRepositoryException;

	public abstract IOZRepositoryUser getRepositoryUser() throws OZRepositoryException;

	public abstract IOZRepositoryMultiLoginUser getRepositoryMultiLoginUser() throws OZRepositoryException;

	public abstract ExternalLogin getRepositoryExternalLogin() throws OZRepositoryException;

	public abstract void setProperty(SortProperties aProperty) throws OZRepositoryException;

	public abstract int getRepositoryVersion();

	public abstract void openRepository() throws OZRepositoryException;

	public abstract void closeRepository() throws OZRepositoryException;

	public abstract void checkRepositoryAllowip(Environment environment, String alloIP) throws OZRepositoryException;

	public abstract void updateSesssionState(Object session, int status) throws OZRepositoryException;

	public abstract String trimAndSanityCheck(String item, String op, String itemDesc) throws OZRepositoryException;

	public abstract int getAvailableSearchOptions();

	public abstract boolean getAccountInitialize() throws OZRepositoryException;

	public abstract boolean createUser(String userID, String passWD) throws OZRepositoryException;

	/**
	 * Checks the user's password (or external login) and logs the user in; the returned session
	 * owner is what the repository calls take as their owner afterwards.
	 */
	public abstract Object checkRepositoryLogin(String userID, String passWD, IOZLoginInfo loginInfo, OZHttpServletRequest request, OZHttpServer server) throws OZRepositoryException;

	public abstract boolean repositoryLogout(Object session, String user, IOZLoginInfo loginInfo, OZHttpServletRequest request, OZHttpServer server) throws OZRepositoryException;

	public abstract IOZRepositoryAuthGroupCategory getRepositoryAuthGroupCategory() throws OZRepositoryException;

	public abstract IOZRepositoryAuthGroupItem getRepositoryAuthGroupItem() throws OZRepositoryException;

	public abstract IOZRepositoryAuthUserCategory getRepositoryAuthUserCategory() throws OZRepositoryException;

	public abstract IOZRepositoryAuthUserItem getRepositoryAuthUserItem() throws OZRepositoryException;
}
