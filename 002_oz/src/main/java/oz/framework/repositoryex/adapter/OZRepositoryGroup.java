/*
 * Declares the group operations an adapter offers beyond IOZRepositoryGroup: listing, creating,
 * renaming, deleting and moving groups, adding users, moving users between groups, and managing
 * group administrators. Every method takes an opaque session first and reports failures as
 * OZRepositoryException.
 */
package oz.framework.repositoryex.adapter;

import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.info.IOZGroupInfoList;

public interface OZRepositoryGroup extends IOZRepositoryGroup {
	public abstract IOZGroupInfoList getGroupInfoListInGroup(Object session, String groupId, boolean includeAllGroups) throws OZRepositoryException;

	public abstract String createGroup(Object session, String parent, String groupName, String groupPattern, String desc) throws OZRepositoryException;

	public abstract String modifyGroupName(Object session, String groupId, String groupName, String desc) throws OZRepositoryException;

	public abstract boolean deleteGroup(Object session, String groupId, String desc) throws OZRepositoryException;

	public abstract String createUserInGroup(Object session, String userId, String userName, String encodedpwd, String userUniqueId, String lang) throws OZRepositoryException;

	/**
	 * Moving a user names both the source and the target group; transferGroup below does the same
	 * with parent groups.
	 */
	public abstract boolean transferUser(Object session, String userId, String fromGroup, String toGroup) throws OZRepositoryException;

	public abstract boolean transferGroup(Object session, String groupId, String fromParent, String toParent) throws OZRepositoryException;

	/**
	 * Adding and removing a group administrator take the same arguments, so the two calls mirror
	 * each other.
	 */
	public abstract boolean addGroupAdmin(Object session, String groupId, String groupAdminId, String lang) throws OZRepositoryException;

	public abstract boolean removeGroupAdmin(Object session, String groupId, String groupAdminId, String lang) throws OZRepositoryException;

	public abstract boolean hasTheGroup(Object session, String groupId) throws OZRepositoryException;

	public abstract boolean isUserGroupAdmin(Object session, String groupId, String userId, boolean considerParentADmin) throws OZRepositoryException;

}
