package oz.framework.repositoryex.adapter.impl;

import oz.framework.repositoryex.info.IOZUserInfo;

/**
 * A repository user as a repository adapter reads it.
 */
public class OZUserInfoImpl implements IOZUserInfo {

	private String userID = "";
	private String userName = "";
	private String password = "";
	private String desc = "";
	private String groupID = "";
	private String groupName = "";
	private long lastLoginTime;
	private long updateUserTime;
	private boolean loggedin;
	private boolean loginEnabled = true;
	private String loginIP = "";
	private String sessionID = "";
	private String allowip = "";
	private int perm;

	public OZUserInfoImpl() {
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public long getUpdateUserTime() {
		return updateUserTime;
	}

	public void setUpdateUserTime(long updateUserTime) {
		this.updateUserTime = updateUserTime;
	}

	public boolean isLoggedin() {
		return loggedin;
	}

	public void setLoggedin(boolean loggedin) {
		this.loggedin = loggedin;
	}

	public boolean isLoginEnabled() {
		return loginEnabled;
	}

	public void setLoginEnabled(boolean loginEnabled) {
		this.loginEnabled = loginEnabled;
	}

	public String getLoginIP() {
		return loginIP;
	}

	public void setLoginIP(String loginIP) {
		this.loginIP = loginIP;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getAllowip() {
		return allowip;
	}

	public void setAllowip(String allowip) {
		this.allowip = allowip;
	}

	public int getPerm() {
		return perm;
	}

	public void setPerm(int perm) {
		this.perm = perm;
	}

}
