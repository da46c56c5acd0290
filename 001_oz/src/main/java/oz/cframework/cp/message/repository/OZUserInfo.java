/*
 * Holds one user's account data and encodes it as a CJOZAttributeList of string keys. read and
 * write use a short key set and are each other's inverse. readEx parses a second key set and also
 * derives the full path. Permissions are kept as direct, indirect and effective values, and groups
 * are kept as an ordered list of Group entries.
 */
package oz.cframework.cp.message.repository;

import app.core.BarcodeException;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import app.core.OZ;
import app.core.ObjectList;
import game.client.util.CJOZAttributeList;

public class OZUserInfo {
	protected String m_userID;

	protected String m_strUserName;

	protected String m_strPassword;

	protected boolean m_bIsLogin;

	protected int m_nSessionID;

	protected String m_strDescription;

	protected String m_strFullPath;

	protected String m_strAccessIP;

	/**
	 * m_directPerm and m_indirectPerm are the two permission sources parsed from the stream;
	 * m_permission is the effective value derived from them or set directly.
	 */
	protected int m_directPerm;

	protected int m_indirectPerm;

	protected int m_permission;

	/**
	 * Created once per object; read and readEx clear it before refilling, so repeated reads do not
	 * pile up groups.
	 */
	protected ObjectList m_groupList = new ObjectList(
			Group.class);

	public void SetUserName(String username) {
		this.m_strUserName = username;
	}

	public String GetUserName() {
		return this.m_strUserName;
	}

	public void SetUserID(String UserId) {
		this.m_userID = UserId;
	}

	public String GetUserID() {
		return this.m_userID;
	}

	/**
	 * Uses the first group only. It fails if the list is empty, which read avoids when the group
	 * count is 0 by adding a root group.
	 */
	public String GetGroupID() {
		return ((Group) this.m_groupList.get(0)).GroupID();
	}

	public String GetGroupName() {
		return ((Group) this.m_groupList.get(0)).GroupName();
	}

	/**
	 * Linear search by exact id; returns "" when no group matches.
	 */
	public String GetGroupName(String groupID) {
		for (int i = 0; i < this.m_groupList.count(); ++i) {
			if (((Group) this.m_groupList.get(i)).GroupID().equals(
					groupID))
				return ((Group) this.m_groupList.get(i)).GroupName();
		}
		return "";
	}

	public void SetDescription(String strDescription) {
		this.m_strDescription = strDescription;
	}

	public String GetDescription() {
		return this.m_strDescription;
	}

	public void SetPassword(String strPassword) {
		this.m_strPassword = strPassword;
	}

	public String GetPassword() {
		return this.m_strPassword;
	}

	public void SetAccessIP(String ip) {
		this.m_strAccessIP = ip;
	}

	public String GetAccessIP() {
		return this.m_strAccessIP;
	}

	public void SetSessionID(int sessionID) {
		this.m_nSessionID = sessionID;
	}

	public int GetSessionID() {
		return this.m_nSessionID;
	}

	public void SetPermission(int permission) {
		this.m_permission = permission;
	}

	public int GetPermission() {
		return this.m_permission;
	}

	public String GetFullPath() {
		return this.m_strFullPath;
	}

	public void SetFullPath(String value) {
		this.m_strFullPath = value;
	}

	public void AddGroup(String groupID, String groupName) {
		Group group = new Group(groupID, groupName);

		this.m_groupList.add(group);
	}

	public ObjectList GetGroupList() {
		return this.m_groupList;
	}

	/**
	 * Stream failures are wrapped in the unchecked BarcodeException, which is why the method
	 * declares no IOException. Full path and access IP are not touched here.
	 */
	public void read(CJDataInputStream in) {
		CJOZAttributeList propList = new CJOZAttributeList();
		try {
			propList.read(in);
		} catch (Throwable t) {
			throw new BarcodeException(t);
		}

		this.m_strUserName = propList.get("n");

		this.m_userID = propList.get("u");
		this.m_strDescription = propList.get("d");
		this.m_strPassword = propList.get("p");

		this.m_directPerm = OZ.parseIntLenient(propList.get("dp"));

		this.m_indirectPerm = OZ.parseIntLenient(propList.get("idp"));

		// The effective permission is the larger of the two, for example dp 3 and idp 5 give 5.
		this.m_permission = ((this.m_directPerm > this.m_indirectPerm) ? this.m_directPerm
				: this.m_indirectPerm);
		this.m_nSessionID = OZ.parseIntLenient(propList.get("s"));

		// Login is true only when the value equals "t" ignoring case; write emits "t" or "f".
		this.m_bIsLogin = (OZ.compareIgnoreCase(propList.get("l"), "t") == 0);

		this.m_groupList.clear();

		// Groups come from keys gid1/gname1 up to gidN/gnameN. A count of 0 yields a single group
		// with id "0" and name "/".
		int l = OZ.parseIntLenient(propList.get("g#"));
		if (l == 0)
			AddGroup("0", "/");
		else
			for (int i = 1; i <= l; ++i) {
				AddGroup(propList.get("gid" + String.valueOf(i)), propList
						.get("gname" + String.valueOf(i)));
			}
	}

	/**
	 * Parses the alternate key set: only one permission value, which fills all three permission
	 * fields, and exactly one group.
	 */
	public void readEx(CJDataInputStream i) {
		CJOZAttributeList list = new CJOZAttributeList();
		try {
			list.read(i);
		} catch (Throwable t) {
			throw new BarcodeException(t);
		}

		this.m_strUserName = list.get("uName");
		this.m_userID = list.get("uID");
		this.m_strDescription = list.get("desc");
		this.m_strAccessIP = list.get("allowip");
		this.m_strPassword = list.get("pwd");

		this.m_directPerm = OZ.parseIntLenient(list.get("perm"));

		this.m_indirectPerm = this.m_directPerm;
		this.m_permission = this.m_directPerm;
		this.m_nSessionID = OZ.parseIntLenient(list.get("sessionID"));

		this.m_bIsLogin = (OZ.compareIgnoreCase(list.get("isLogin"),
				"true") == 0);

		this.m_groupList.clear();
		String gID = list.get("gID");
		String gName = list.get("gName");
		AddGroup(gID, gName);

		// Builds the full path as group id plus user name, adding '/' unless the id is exactly
		// "/". For example "/a" and "bob" give "/a/bob", and "/" and "bob" give "/bob".
		this.m_strFullPath = gID;
		if (!this.m_strFullPath.equals("/"))
			this.m_strFullPath += '/';
		this.m_strFullPath += this.m_strUserName;
	}

	/**
	 * Emits only the keys read consumes, so access IP and full path are not sent.
	 */
	public void write(CJDataOutputStream o) {
		CJOZAttributeList list = new CJOZAttributeList();
		list.put("n", this.m_strUserName);
		list.put("u", this.m_userID);
		list.put("d", this.m_strDescription);
		list.put("p", this.m_strPassword);

		// Writing the larger of m_permission and m_directPerm as dp lets read restore the
		// effective value: permission 5, direct 2 and idp 1 are written as dp "5", and read takes
		// max(5, 1) = 5.
		if (this.m_permission > this.m_directPerm)
			list.put("dp", String.valueOf(this.m_permission));
		else {
			list.put("dp", String.valueOf(this.m_directPerm));
		}

		list.put("idp", String.valueOf(this.m_indirectPerm));
		list.put("s", String.valueOf(this.m_nSessionID));
		list.put("l", this.m_bIsLogin ? "t" : "f");
		int cnt = this.m_groupList.size();
		list.put("g#", String.valueOf(cnt));
		// Groups are numbered from 1, and g# is written before them, matching the loop in read.
		for (int i = 0; i < this.m_groupList.count(); ++i) {
			Group group = (Group) this.m_groupList.elementAt(i);
			list.put("gid" + String.valueOf(i + 1), group.GroupID());
			list.put("gname" + String.valueOf(i + 1), group.GroupName());
		}

		try {
			list.write(o);
		} catch (Throwable t) {
			throw new BarcodeException(t);
		}
	}
}
