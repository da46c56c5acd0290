package oz.framework.repositoryex;

import oz.framework.cp.io.Environment;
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
}
