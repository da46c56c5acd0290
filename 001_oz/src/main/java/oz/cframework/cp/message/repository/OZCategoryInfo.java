/*
 * Carries one repository category's identity, parent link, user permission and admin list, moving
 * it to and from a stream as a CJOZAttributeList of string key-value pairs. read and write use the
 * short keys declared below and store the same fields, so what write produces can be read back by
 * read; readEx parses a second key set that has no admins. Permission is kept three ways: the
 * direct and indirect values from the stream, and an effective value taken as their maximum.
 * SetPermission can override the effective value, and write folds it back into the direct key.
 * Stream errors leave these methods as unchecked BarcodeExceptions.
 */
package oz.cframework.cp.message.repository;

import app.core.BarcodeException;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import app.core.OZ;
import app.core.ObjectList;
import game.client.util.CJOZAttributeList;

public class OZCategoryInfo
{
	/**
	 * Admin ID and name keys get a 1-based index appended, so the first admin is stored under u1
	 * and un1 and the count under u#; read and write must keep the same scheme.
	 */
	public static final String RP_ATTR_CATEGORY_ID			= "c";//categoryID
	public static final String RP_ATTR_CATEGORY_NAME		= "n";//categoryName
	public static final String RP_ATTR_CATEGORY_DESC		= "d";//desc
	public static final String RP_ATTR_CATEGORY_FULL_NAME	= "f";//fullName
	public static final String RP_ATTR_PARENT_CATEGORY_ID	= "pc";//parentID
	public static final String RP_ATTR_DIRECT_PERM			= "dp";//directPermission
	public static final String RP_ATTR_INDIRECT_PERM		= "idp";//indirectPermission
	public static final String RP_ATTR_ADMIN_COUNT			= "u#";//admin#
	public static final String RP_ATTR_ADMIN_ID				= "u";//adminID
	public static final String RP_ATTR_ADMIN_NAME			= "un";//adminName
	
	protected String m_categoryID;			//category id
	protected String m_strCategoryName;		//category name
	protected String m_strDescription;		//description
	protected String m_strFullName;			//full name(path)
	protected String m_parentCategoryID;	//category id of parent category	

	int 	m_directPerm;	//user's direct permission
	int 	m_indirectPerm;	//user's indirect permission
	/**
	 * Only this value is exposed through GetPermission and SetPermission; the direct and indirect
	 * values have no accessors.
	 */
	int		m_permission;	//user's real permission(= maximum of direct permission and indirect permission)
	
	ObjectList	m_adminList = null;	//CategoryAdmin's list
	
	public OZCategoryInfo()
	{
		m_categoryID = "";
		m_strCategoryName = "";
		m_strDescription = "";
		m_strFullName = "";
		m_parentCategoryID = "";	
		
		m_directPerm = 0;
		m_indirectPerm = 0;
		m_permission = 0;
			
		m_adminList = new ObjectList(CategoryAdmin.class);
	}
	
	public void SetCategoryID(String categoryID)
	{
		m_categoryID = categoryID;
	}
	
	public String GetCategoryID()
	{
		return m_categoryID;
	}
	
	public void SetCategoryName(String strCategoryName)
	{
		m_strCategoryName = strCategoryName;
	}
	
	public String GetCategoryName()
	{
		return m_strCategoryName;
	}
	
	public void SetDescription(String strDescription)
	{
		m_strDescription = strDescription;
	}
	
	public String GetDescription()
	{
		return m_strDescription;
	}
	
	public void SetFullName(String strFullName)
	{
		m_strFullName = strFullName;
	}
	
	public String GetFullName()
	{
		return m_strFullName;
	}
	
	public void SetParentCategoryID(String parentCategoryID)
	{
		m_parentCategoryID = parentCategoryID;
	}
	
	public String GetParentCategoryID()
	{
		return m_parentCategoryID;
	}

	public void SetPermission(int nPerm)
	{
		m_permission = nPerm;
	}
	
	public int GetPermission()
	{
		return m_permission;
	}
	
	public void AddCategoryAdmin(String strAdminID, String strAdminName)
	{
		CategoryAdmin admin = new CategoryAdmin(strAdminID, strAdminName);
		m_adminList.add(admin);
	}
	
	/**
	 * Clears the caller's list first, so out ends up holding only this category's admins.
	 */
	public void GetCategoryAdminList(ObjectList out)
	{
		out.clear();
		for (int i=0; i<m_adminList.size(); i++)
			out.add(m_adminList.get(i));
	}
	
	public void ClearAdminList()
	{
		m_adminList.clear();
	}
	
	public void read(CJDataInputStream s)
	{
		CJOZAttributeList attrs = new CJOZAttributeList();
		try {attrs.read(s);} catch (Exception e){throw new BarcodeException(e);}
		
		m_categoryID = attrs.get(RP_ATTR_CATEGORY_ID);
		m_strCategoryName = attrs.get(RP_ATTR_CATEGORY_NAME);
		m_strDescription = attrs.get(RP_ATTR_CATEGORY_DESC);
		m_strFullName = attrs.get(RP_ATTR_CATEGORY_FULL_NAME);
		m_parentCategoryID = attrs.get(RP_ATTR_PARENT_CATEGORY_ID);
		
		m_directPerm = OZ.parseIntLenient( attrs.get(RP_ATTR_DIRECT_PERM) );
		m_indirectPerm = OZ.parseIntLenient( attrs.get(RP_ATTR_INDIRECT_PERM) );
		// The effective permission is the larger of the two; for dp 2 and idp 5 it becomes 5.
		m_permission = m_directPerm > m_indirectPerm ? m_directPerm : m_indirectPerm;
		// Clearing first keeps admins from an earlier read out of this one.
		m_adminList.clear();
		int cnt = OZ.parseIntLenient( attrs.get(RP_ATTR_ADMIN_COUNT) );
		for (int i=1; i<=cnt; i++)
			AddCategoryAdmin(attrs.get(RP_ATTR_ADMIN_ID+String.valueOf(i)), attrs.get(RP_ATTR_ADMIN_NAME+String.valueOf(i)));
	}
	
	public void readEx(CJDataInputStream s)
	{
		CJOZAttributeList attrs = new CJOZAttributeList();
		try {attrs.read(s);} catch (Exception e){throw new BarcodeException(e);}
		
		m_categoryID = attrs.get("cID");
		m_strCategoryName = attrs.get("cName");
		m_strDescription = attrs.get("desc");
		// The full name is read from the same cID key as the ID, and all three permission fields
		// take the single perm value.
		m_strFullName = attrs.get("cID");
		m_parentCategoryID = attrs.get("pcID");
		
		m_directPerm = OZ.parseIntLenient( attrs.get("perm"));
		m_indirectPerm = m_directPerm;
		m_permission = m_directPerm;
		// This format carries no admin list, so the list is left empty.
		m_adminList.clear();
	}

	public void write(CJDataOutputStream s)
	{
		CJOZAttributeList attrs = new CJOZAttributeList();
		
		//OZCategoryInfo 데이터를 CJOZAttributeList로 저장
		attrs.put(RP_ATTR_CATEGORY_ID, m_categoryID);
		attrs.put(RP_ATTR_CATEGORY_NAME, m_strCategoryName);
		attrs.put(RP_ATTR_CATEGORY_DESC, m_strDescription);
		attrs.put(RP_ATTR_CATEGORY_FULL_NAME, m_strFullName);
		attrs.put(RP_ATTR_PARENT_CATEGORY_ID, m_parentCategoryID);
		// Writes the larger of the direct and effective permission as dp, so a raise through
		// SetPermission persists. With direct 1 and SetPermission(3), dp 3 is written, and read
		// then computes 3 again from dp 3 and idp. A lowered value is not written.
		if (m_directPerm < m_permission)
			attrs.put(RP_ATTR_DIRECT_PERM, String.valueOf(m_permission));
		else
			attrs.put(RP_ATTR_DIRECT_PERM, String.valueOf(m_directPerm));
		attrs.put(RP_ATTR_INDIRECT_PERM, String.valueOf(m_indirectPerm));
		
		//Admin정보 저장
		int cnt = 1;		
		CategoryAdmin admin;
		// Admin indices start at 1 to match the loop in read.
		attrs.put(RP_ATTR_ADMIN_COUNT, String.valueOf(m_adminList.count()));
		for (int i=0; i<m_adminList.size(); i++)
		{
			admin = (CategoryAdmin) m_adminList.get(i);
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
