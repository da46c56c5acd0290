package oz.framework.repositoryex;

import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;

/**
 * Group operations; the first argument of each call is the operator's session object.
 */
public interface IOZRepositoryGroup {
	public abstract int getAccessTypeGroup();

	public abstract IOZRepository getOZRepository() throws OZRepositoryException;

	public abstract String createGroup(Object operator, String groupName, String parentGroupId, String comment, String remark) throws OZRepositoryException;

	public abstract String modifyGroupName(Object operator, String oldGroupName, String newGroupName, String remark) throws OZRepositoryException;

	public abstract boolean modifyGroupDesc(Object operator, String groupID, String newComment) throws OZRepositoryException;

	public abstract boolean deleteGroup(Object operator, String groupID, String remark) throws OZRepositoryException;

	public abstract String createUserInGroup(Object operator, String userName, String passwd, String groupID, String comment, String remark) throws OZRepositoryException;

	public abstract boolean transferGroup(Object operator, String groupID, String targetGroupID, String remark) throws OZRepositoryException;

	public abstract boolean transferUser(Object operator, String userName, String targetGroupID, String remark) throws OZRepositoryException;

	public abstract IOZUserInfoList getUserInfoListInGroup(Object operator, String groupID) throws OZRepositoryException;

	public abstract IOZGroupInfo getGroupInfo(Object operator, String groupID) throws OZRepositoryException;

	public abstract IOZGroupInfoList getSubGroupInfoList(Object operator, String groupID) throws OZRepositoryException;

	public abstract IOZGroupInfo getParentGroupInfo(Object operator, String groupID) throws OZRepositoryException;

	public abstract String getGroupIdOfUser(Object operator, String userName) throws OZRepositoryException;

	public abstract boolean addGroupAdmin(Object operator, String adminName, String groupID, String remark) throws OZRepositoryException;

	public abstract boolean removeGroupAdmin(Object operator, String adminName, String groupID, String remark) throws OZRepositoryException;

	public abstract boolean isUserGroupAdmin(Object operator, String userName, String groupName) throws OZRepositoryException;

	public abstract boolean isUserGroupAdmin(Object operator, String userName, String groupName, boolean recursive) throws OZRepositoryException;

	public abstract boolean hasTheGroup(Object operator, String groupID) throws OZRepositoryException;

	public abstract IOZUserInfoList getUserAdminListInGroup(Object operator, String groupID) throws OZRepositoryException;

	public abstract IOZGroupInfoList getGroupInfoListInGroup(Object operator, String groupID, boolean recursive) throws OZRepositoryException;

	public abstract IOZGroupInfoList getAuthGroupInfoList(Object operator, String entityType ) throws OZRepositoryException;

	public abstract String createGroup(Object operator, String newGroupPath, String parentGroupId, String comment) throws OZRepositoryException;

	public abstract String modifyGroupName(Object operator, String oldFullPath, String changedExpression) throws OZRepositoryException;

	public abstract boolean deleteGroup(Object operator, String fullPath) throws OZRepositoryException;

	public abstract String createUserInGroup(Object operator, String userName, String b64Password, String fullPath, String comment) throws OZRepositoryException;

	public abstract boolean transferUser(Object operator, String fullPath, String targetFullPath) throws OZRepositoryException;

	public abstract boolean transferGroup(Object operator, String fullPath, String targetFullPath) throws OZRepositoryException;

	public abstract boolean addGroupAdmin(Object operator, String userName, String fullPath) throws OZRepositoryException;

	public abstract boolean removeGroupAdmin(Object operator, String userName, String fullPath) throws OZRepositoryException;
}
