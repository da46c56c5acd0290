/*
 * Declares the user operations beyond IOZRepositoryUser: listing the users of a group, creating,
 * renaming and deleting users, changing passwords, descriptions and allowed IPs, managing
 * administrators, and reading or adding login history. Every method except isExternalLogin takes
 * an opaque session first. All of them report failures as OZRepositoryException.
 */
package oz.framework.repositoryex.adapter;

import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZUserHistoryInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;

public interface OZRepositoryUser extends IOZRepositoryUser {
	public abstract IOZUserInfoList getUserInfoListInGroup(Object session, String groupId, boolean includeSubGroups) throws OZRepositoryException;

	public abstract boolean addAdmin(Object session, String id, String lang) throws OZRepositoryException;

	public abstract boolean removeAdmin(Object session, String id, String lang) throws OZRepositoryException;

	public abstract boolean modifyAllowip(Object session, String userId, String ip, String lang) throws OZRepositoryException;

	public abstract boolean isExternalLogin() throws OZRepositoryException;

	public abstract int getAdminCount(Object session) throws OZRepositoryException;

	/**
	 * The period is given as two year strings and two month strings; the overload below adds a
	 * condition and a containCaption filter.
	 */
	public abstract IOZUserHistoryInfoList getUserHistory(Object session, String year, String year2, String month, String month2, String lang) throws OZRepositoryException;

	public abstract IOZUserHistoryInfoList getUserHistory(Object session, String year, String year2, String month, String month2, String lang, String condition, String containCaption)
			throws OZRepositoryException;

	public abstract IOZUserInfoList getAdminList(Object session) throws OZRepositoryException;

	public abstract String createUser(Object session, String groupId, String userName, String encodedpwd, String lang) throws OZRepositoryException;

	public abstract String modifyUserName(Object session, String userId, String userName, String lang) throws OZRepositoryException;

	/**
	 * The next overload takes a current-password hash where this one takes a user name, and it
	 * adds a normalAdmin flag.
	 */
	public abstract boolean modifyUserPwd(Object session, String userId, String userName, String pwdHashStr, String lang) throws OZRepositoryException;

	/**
	 * Declared without abstract, which changes nothing, because an interface method without a body
	 * is abstract anyway.
	 */
	public boolean modifyUserPwd(Object session, String userId, String curPwdHashStr, String pwdHashStr, String lang, boolean normalAdmin) throws OZRepositoryException;

	public abstract boolean modifyUserDesc(Object session, String userId, String userDesc, boolean desc) throws OZRepositoryException;

	public abstract boolean deleteUser(Object session, String userId, String userUniqueId) throws OZRepositoryException;

	public abstract void addUserLoginHistory(Object session, String userUniqueId) throws OZRepositoryException;

	public abstract boolean hasTheUser(Object session, String userId) throws OZRepositoryException;
}
