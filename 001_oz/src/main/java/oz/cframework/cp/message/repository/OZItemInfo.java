package oz.cframework.cp.message.repository;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

/**
 * One repository item as the server sends it (OZRepositoryResponseItem, item info): IDs and
 * names of the item, its category and the parent category, update time, description, comment,
 * creator, check-out state, permission, size, version and item type.
 */
public class OZItemInfo
{
	protected String m_itemID = "";
	protected String m_strItemName = "";
	protected String m_categoryID = "";
	protected String m_strCategoryName = "";
	protected String m_parentCategoryID = "";
	protected String m_strParentCategoryName = "";
	protected long m_updateTime;
	protected String m_strDescription = "";
	protected String m_strComment = "";
	protected String m_createUserID = "";
	protected String m_strCreateUserName = "";
	protected String m_strCheckOutUser = "";
	protected String m_strCheckOutLocalPath = "";
	protected boolean m_bCheckOut;
	protected boolean m_bDeletable;
	protected int m_permission;
	protected long m_size;
	protected int m_version;
	protected int m_itemType;

	/**
	 * The item type of a file extension, as the repository stores it: 1 a report (ozr), 2 a data
	 * module (odi), 3 a document (ozd), 0 any other file.
	 */
	public static int GetItemTypeByExt(String ext)
	{
		if ("ozr".equalsIgnoreCase(ext))
			return 1;
		if ("odi".equalsIgnoreCase(ext))
			return 2;
		if ("ozd".equalsIgnoreCase(ext))
			return 3;
		return 0;
	}

	public String GetItemID()
	{
		return m_itemID;
	}

	public void read(CJDataInputStream s) throws IOException
	{
		m_itemID = s.readString();
		m_strItemName = s.readString();
		m_categoryID = s.readString();
		m_strCategoryName = s.readString();
		m_parentCategoryID = s.readString();
		m_strParentCategoryName = s.readString();
		m_updateTime = s.readLong();
		m_strDescription = s.readString();
		m_strComment = s.readString();
		m_createUserID = s.readString();
		m_strCreateUserName = s.readString();
		m_strCheckOutUser = s.readString();
		m_strCheckOutLocalPath = s.readString();
		m_bCheckOut = s.readBoolean();
		m_bDeletable = s.readBoolean();
		m_permission = s.readInt();
		m_size = s.readLong();
		m_version = s.readInt();
		m_itemType = s.readInt();
	}

	public void write(CJDataOutputStream s) throws IOException
	{
		s.writeString(m_itemID);
		s.writeString(m_strItemName);
		s.writeString(m_categoryID);
		s.writeString(m_strCategoryName);
		s.writeString(m_parentCategoryID);
		s.writeString(m_strParentCategoryName);
		s.writeLong(m_updateTime);
		s.writeString(m_strDescription);
		s.writeString(m_strComment);
		s.writeString(m_createUserID);
		s.writeString(m_strCreateUserName);
		s.writeString(m_strCheckOutUser);
		s.writeString(m_strCheckOutLocalPath);
		s.writeBoolean(m_bCheckOut);
		s.writeBoolean(m_bDeletable);
		s.writeInt(m_permission);
		s.writeLong(m_size);
		s.writeInt(m_version);
		s.writeInt(m_itemType);
	}
}
