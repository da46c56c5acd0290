/*
 * Carries one repository group's ID, name, parent, full path, description, permissions and admin
 * list, converting it to and from a CJOZAttributeList on a stream. read and write share the short
 * key set declared below; readEx parses a second key set that also carries admins. The effective
 * permission is the maximum of the direct and indirect values. It can be overridden through
 * SetPermission and is folded into the direct key on write. Stream failures come out as unchecked
 * BarcodeExceptions.
 */
package oz.cframework.cp.message.repository;

import app.core.BarcodeException;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import app.core.OZ;
import app.core.ObjectList;
import game.client.util.CJOZAttributeList;

public class OZGroupInfo
{
	public static final String RP_ATTR_GROUP_ID			= "g";//groupID
	public static final String RP_ATTR_NAME				= "n";//groupName
	public static final String RP_ATTR_PARENT_ID		= "pg";//parentID
	public static final String RP_ATTR_FULL_PATH		= "f";//fullName
	public static final String RP_ATTR_DESC				= "d";//description
	public static final String RP_ATTR_DIRECT_PERM		= "dp";//directPermission
	public static final String RP_ATTR_INDIRECT_PERM	= "idp";//indirectPermission
	/**
	 * Admin keys carry a 1-based suffix, u1/un1, u2/un2, with the total under u#.
	 */
	public static final String RP_ATTR_ADMIN_COUNT		= "u#";//adminCount
	public static final String RP_ATTR_ADMIN_ID			= "u";//adminID
	public static final String RP_ATTR_ADMIN_NAME		= "un";//adminName
	
	protected String m_groupID;			//group id
	protected String m_strGroupName;		//group name
	protected String m_parentGroupID;	//group for parent
	protected String m_strFullPath;		//full name(path)
	protected String m_strDescription;	//description
	protected int	 m_directPerm;			//user's direct permission
	protected int	 m_indirectPerm;			//user's indirect permission
	/**
	 * Only this field has accessors; the direct and indirect values reach callers only through
	 * read and write.
	 */
	protected int	 m_permission;			//user's permission ( = maximum of direct, indirect permission)

	protected ObjectList	m_adminList;	//GroupAdmin's list
	
	public OZGroupInfo()
	{
		m_groupID = "";
		m_strGroupName = "";
		m_parentGroupID = "";
		m_strFullPath = "";
		m_strDescription = "";
		m_directPerm = 0;
		m_indirectPerm = 0;
		m_permission = 0;
		
		m_adminList = new ObjectList(GroupAdmin.class);
	}
	
	public void SetGroupID(String groupID)
	{
		m_groupID = groupID;
	}
	
	public String GetGroupID()
	{
		return m_groupID;
	}
	
	public void SetGroupName(String strGroupName)
	{
		m_strGroupName = strGroupName;
	}
	
	public String GetGroupName()
	{
		return m_strGroupName;
	}
	
	public void SetParentGroupID(String parentID)
	{
		m_parentGroupID = parentID;
	}
	
	public String GetParentGroupID()
	{
		return m_parentGroupID;
	}

	public void SetFullPath(String fullPath)
	{
		m_strFullPath = fullPath;
	}
	
	public String GetFullPath()
	{
		return m_strFullPath;
	}
	
	public void SetDescription(String strDescription)
	{
		m_strDescription = strDescription;
	}
	
	public String GetDescription()
	{
		return m_strDescription;
	}
	
	public void SetPermission(int nPerm)
	{
		m_permission = nPerm;
	}
	
	public int GetPermission()
	{
		return m_permission;
	}

	public void AddGroupAdmin(String strAdminID, String strAdminName)
	{
		GroupAdmin admin = new GroupAdmin(strAdminID, strAdminName);
		m_adminList.add(admin);
	}
	
	/**
	 * Package-private; it clears out before copying, so out holds just this group's admins.
	 */
	void GetGroupAdminList(ObjectList out)
	{
		out.clear();
		for (int i=0; i<m_adminList.size(); i++)
			out.add(m_adminList.get(i));
	}
	
	public void read(CJDataInputStream s)
	{
		CJOZAttributeList attrs = new CJOZAttributeList();
		try {attrs.read(s);} catch (Exception e){throw new BarcodeException(e);}

		m_groupID = attrs.get(RP_ATTR_GROUP_ID);
		m_strGroupName = attrs.get(RP_ATTR_NAME);
		m_parentGroupID = attrs.get(RP_ATTR_PARENT_ID);
		m_strFullPath = attrs.get(RP_ATTR_FULL_PATH);
		m_strDescription = attrs.get(RP_ATTR_DESC);
		m_directPerm = OZ.parseIntLenient( attrs.get(RP_ATTR_DIRECT_PERM) );
		m_indirectPerm = OZ.parseIntLenient( attrs.get(RP_ATTR_INDIRECT_PERM) );
		// For dp 4 and idp 1 the effective permission becomes 4.
		m_permission = m_directPerm > m_indirectPerm ? m_directPerm : m_indirectPerm;
		// Clearing first stops a repeated read on the same object from appending to the previous
		// admins.
		m_adminList.clear();
		int cnt = OZ.parseIntLenient( attrs.get(RP_ATTR_ADMIN_COUNT) );
		for (int i=1; i<=cnt; i++)
			AddGroupAdmin(attrs.get(RP_ATTR_ADMIN_ID+String.valueOf(i)), attrs.get(RP_ATTR_ADMIN_NAME+String.valueOf(i)));
	}
	
	public void readEx(CJDataInputStream s)
	{
		CJOZAttributeList attrs = new CJOZAttributeList();
		try {attrs.read(s);} catch (Exception e){throw new BarcodeException(e);}

		m_groupID = attrs.get("gID");
		m_strGroupName = attrs.get("gName");
		m_parentGroupID = attrs.get("pgID");
		// The full path comes from the gID key, the same key as the ID, and all permissions take
		// the one perm value.
		m_strFullPath = attrs.get("gID");
		m_strDescription = attrs.get("desc");
		m_directPerm = OZ.parseIntLenient( attrs.get("perm") );
		m_indirectPerm = m_directPerm;
		m_permission = m_directPerm;
		m_adminList.clear();
		// Admins here use gASize for the count and gAID1, gAName1 and so on for the entries, also
		// indexed from 1.
		int cnt = OZ.parseIntLenient( attrs.get("gASize") );
		for (int i=1; i<=cnt; i++)
			AddGroupAdmin(attrs.get("gAID"+String.valueOf(i)), attrs.get("gAName"+String.valueOf(i)));
	}

	public void write(CJDataOutputStream s)
	{
		CJOZAttributeList attrs = new CJOZAttributeList();
		
		attrs.put(RP_ATTR_GROUP_ID, m_groupID);
		attrs.put(RP_ATTR_NAME, m_strGroupName);
		attrs.put(RP_ATTR_PARENT_ID, m_parentGroupID);
		attrs.put(RP_ATTR_FULL_PATH, m_strFullPath);
		attrs.put(RP_ATTR_DESC, m_strDescription);
		// The direct key gets the larger of the direct and effective permission. With direct 0,
		// SetPermission(2) and indirect 1, write produces dp 2 and idp 1, and a later read yields
		// 2.
		if (m_directPerm < m_permission)
			attrs.put(RP_ATTR_DIRECT_PERM, String.valueOf(m_permission));
		else
			attrs.put(RP_ATTR_DIRECT_PERM, String.valueOf(m_directPerm));
		attrs.put(RP_ATTR_INDIRECT_PERM, String.valueOf(m_indirectPerm));

		//Admin정보 저장
		int cnt = 1;		
		GroupAdmin admin;
		// Counting from 1 keeps indices aligned with read, which looks up u1 first.
		attrs.put(RP_ATTR_ADMIN_COUNT, String.valueOf(m_adminList.count()));
		for (int i=0; i<m_adminList.size(); i++)
		{
			admin = (GroupAdmin) m_adminList.get(i);
			attrs.put(RP_ATTR_ADMIN_ID+String.valueOf(cnt), admin.UserID());
			attrs.put(RP_ATTR_ADMIN_NAME+String.valueOf(cnt), admin.UserName());
			cnt++;
		}
			
		try {attrs.write(s);} catch (Exception e){throw new BarcodeException(e);}	
	}
	
	public void _printOut()
	{
	}
}
