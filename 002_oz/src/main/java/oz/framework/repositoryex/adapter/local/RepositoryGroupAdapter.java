package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryGroup;
import oz.framework.repositoryex.info.IOZGroupInfo;
import oz.framework.repositoryex.info.IOZGroupInfoList;
import oz.framework.repositoryex.info.IOZUserInfoList;

/**
 * Groups of a file repository: it has none but the root ("/"), whose only administrator is the
 * repository's admin; group operations are not supported, as user operations are not in
 * LocalRepositoryUser.
 */
public class RepositoryGroupAdapter implements OZRepositoryGroup {
	private IOZRepository rep = null;
	public OZLog log = null;

	public RepositoryGroupAdapter(IOZRepository rep, OZLog log) {
		this.rep = rep;
		this.log = log;
	}

	public int getAccessTypeGroup() {
		return 0;
	}

	public IOZRepository getOZRepository() throws OZRepositoryException {
		return rep;
	}

	public String createGroup(Object operator, String groupName, String parentGroupId, String comment, String remark) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public String modifyGroupName(Object operator, String oldGroupName, String newGroupName, String remark) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean modifyGroupDesc(Object operator, String groupID, String newComment) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean deleteGroup(Object operator, String groupID, String remark) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public String createUserInGroup(Object operator, String userName, String passwd, String groupID, String comment, String remark) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean transferGroup(Object operator, String groupID, String targetGroupID, String remark) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean transferUser(Object operator, String userName, String targetGroupID, String remark) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public IOZUserInfoList getUserInfoListInGroup(Object operator, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public IOZGroupInfo getGroupInfo(Object operator, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public IOZGroupInfoList getSubGroupInfoList(Object operator, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public IOZGroupInfo getParentGroupInfo(Object operator, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public String getGroupIdOfUser(Object operator, String userName) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean addGroupAdmin(Object operator, String adminName, String groupID, String remark) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean removeGroupAdmin(Object operator, String adminName, String groupID, String remark) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean isUserGroupAdmin(Object operator, String userName, String groupName) throws OZRepositoryException {
		return OZLocalRepositoryAdapter.ADMIN_ID.equals(userName);
	}

	public boolean isUserGroupAdmin(Object operator, String userName, String groupName, boolean recursive) throws OZRepositoryException {
		return OZLocalRepositoryAdapter.ADMIN_ID.equals(userName);
	}

	public boolean hasTheGroup(Object operator, String groupID) throws OZRepositoryException {
		return "/".equals(groupID);
	}

	public IOZUserInfoList getUserAdminListInGroup(Object operator, String groupID) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public IOZGroupInfoList getGroupInfoListInGroup(Object operator, String groupID, boolean recursive) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public IOZGroupInfoList getAuthGroupInfoList(Object operator, String entityType ) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public String createGroup(Object operator, String newGroupPath, String parentGroupId, String comment) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public String modifyGroupName(Object operator, String oldFullPath, String changedExpression) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean deleteGroup(Object operator, String fullPath) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public String createUserInGroup(Object operator, String userName, String b64Password, String fullPath, String comment) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean transferUser(Object operator, String fullPath, String targetFullPath) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean transferGroup(Object operator, String fullPath, String targetFullPath) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean addGroupAdmin(Object operator, String userName, String fullPath) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}

	public boolean removeGroupAdmin(Object operator, String userName, String fullPath) throws OZRepositoryException {
		throw new OZRepositoryException(OZRepositoryException.E_10611001, "Not supported.");
	}
}
