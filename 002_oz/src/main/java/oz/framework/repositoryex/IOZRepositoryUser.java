package oz.framework.repositoryex;

import oz.framework.repositoryex.info.IOZUserInfoList;
import oz.framework.repositoryex.info.IOZUserInfo;

/**
 * User operations; the first argument of each call is the owner's session object.
 */
public interface IOZRepositoryUser {
	public abstract IOZRepository getOZRepository();

	public abstract int getAccessTypeUser();

	public abstract String createUser(Object owner, String userParentID, String name, String passw, String desc) throws OZRepositoryException;

	public abstract String modifyUserName(Object owner, String curUserName, String newUserName, String comment) throws OZRepositoryException;

	public abstract boolean modifyUserPwd(Object owner, String userID, String oldPwd, String newPwd, String comment, boolean withinPart) throws OZRepositoryException;

	public abstract boolean modifyUserDesc(Object owner, String userID, String newUserDesc) throws OZRepositoryException;

	public abstract boolean modifyUserDesc(Object owner, String userID, String newUserDesc, boolean verify) throws OZRepositoryException;

	public abstract boolean deleteUser(Object owner, String userID, String comment) throws OZRepositoryException;

	public abstract boolean checkUserPwd(Object owner, String userID, String password) throws OZRepositoryException;

	public abstract IOZUserInfo getUserInfo(Object owner, String userID) throws OZRepositoryException;

	public abstract IOZUserInfoList getUserInfoList(Object owner) throws OZRepositoryException;

	public abstract boolean isCheckAdmin(Object owner, String userId) throws OZRepositoryException;

	public abstract boolean isExternalLogin() throws OZRepositoryException;

	public abstract IOZUserInfoList getUserInfoListInGroup(Object owner, String groupID, boolean recursive) throws OZRepositoryException;

	public abstract boolean modifyAllowip(Object owner, String targetUserID, String allowIP, String comment) throws OZRepositoryException;

	public abstract boolean addAdmin(Object owner, String targetUserID, String comment) throws OZRepositoryException;

	public abstract boolean removeAdmin(Object owner, String targetUserID, String comment) throws OZRepositoryException;

	public abstract int getAdminCount(Object owner) throws OZRepositoryException;

	public abstract String modifyUserName(Object owner, String userID, String newUserName) throws OZRepositoryException;

	public abstract boolean modifyUserPwd(Object owner, String userID, String oldPwd, String newPwd) throws OZRepositoryException;

	public abstract boolean modifyUserPwd(Object owner, String userID, String oldPwd, String newPwd, String comment) throws OZRepositoryException;

	public abstract boolean deleteUser(Object owner, String userID) throws OZRepositoryException;

	public abstract IOZUserInfoList getAdminList(Object owner) throws OZRepositoryException;

	public abstract String createUser(Object owner, String userParentID, String name, String passw) throws OZRepositoryException;

	public abstract void addUserLoginHistory(Object owner, String comment) throws OZRepositoryException;

	public abstract boolean hasTheUser(Object owner, String userID) throws OZRepositoryException;
}
