package oz.framework.repositoryex.adapter.impl;

import java.util.HashMap;

import oz.framework.repositoryex.info.IOZGroupInfo;

/**
 * A repository group as a repository adapter reads it, with its administrators.
 */
public class OZGroupInfoImpl implements IOZGroupInfo {

	private String groupID = "";
	private String groupName = "";
	private String parentGroupID = "";
	private String parentGroupName = "";
	private String desc = "";
	private long updateTime;
	private int perm;

	public OZGroupInfoImpl() {
	}

	/** The group's administrators, user ID to user name. */
	private HashMap groupAdminList = new HashMap();

	public void addGroupAdmin(String userID, String userName) {
		groupAdminList.put(userID, userName);
	}

	public boolean isGroupAdmin(String userID) {
		return groupAdminList.containsKey(userID);
	}

	public HashMap getGroupAdminList() {
		return groupAdminList;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getParentGroupID() {
		return parentGroupID;
	}

	public void setParentGroupID(String parentGroupID) {
		this.parentGroupID = parentGroupID;
	}

	public String getParentGroupName() {
		return parentGroupName;
	}

	public void setParentGroupName(String parentGroupName) {
		this.parentGroupName = parentGroupName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getPerm() {
		return perm;
	}

	public void setPerm(int perm) {
		this.perm = perm;
	}

}
