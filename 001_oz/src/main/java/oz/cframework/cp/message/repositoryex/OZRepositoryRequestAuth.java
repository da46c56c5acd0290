/*
 * Serializes an authorization read or change for a user or group on an item or category. write
 * emits the inherited header, the type code, then that case's IDs and sometimes a permission int.
 * Both which IDs are sent and their order differ by case. Fields default to "-1" and permission to
 * 0, so a field a case reads but the caller never set is sent as that default.
 */
package oz.cframework.cp.message.repositoryex;

import common.io.CJDataOutputStream;

import java.io.IOException;

public class OZRepositoryRequestAuth extends OZRepositoryRequestExImpl {

	protected String m_categoryID = "-1";    
	protected String m_groupID = "-1";    
	protected String m_itemID                 = "-1";    
	protected String m_userID                   = "-1";    
	/**
	 * The permission is passed through as a raw int, the same value that setPerm received. This
	 * class does not check it.
	 */
	protected int m_permission             = 0x00;

	public OZRepositoryRequestAuth() {
		super.setClassName(OZ_RPEX_REQUEST_AUTH);
	}

	@Override
	public void write( CJDataOutputStream out ) throws IOException {
		super.write( out ); 
		out.writeInt(getCPType()); 
		// Codes from all four authorization groups are distinct, so one switch serves them all. A
		// code that matches no case writes only the header and the type word.
		switch (getCPType()) {
		//////////////////////////////////////////////////////////////////////////////////////
		// Group
		//////////////////////////////////////////////////////////////////////////////////////
		// CategoryAuth
		case ACCESS_TYPE_MODIFY_CATEGORY_GROUPAUTH: {
			// Here the category ID comes before the group ID. The user-category cases put the user
			// ID first, so the receiver must read each case in its own order.
			out.writeString(m_categoryID);
			out.writeString(m_groupID);
			out.writeInt(m_permission);
			break;
		}

		case ACCESS_TYPE_GET_GROUPAUTH_TO_CATEGORY: {
			out.writeString(m_categoryID);
			out.writeString(m_groupID);
			break;
		}

		case ACCESS_TYPE_GET_GROUPLIST_AUTH_TO_CATEGORY: { 
			out.writeString(m_categoryID);
			out.writeInt(m_permission);
			break;
		}

		// Both codes send identical payloads. Only the type word already written tells the
		// receiver whether items or categories are being listed.
		case ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_GROUP_IN_CATEGORY:
		case ACCESS_TYPE_GET_CATEGORYLIST_AUTH_TO_GROUP_IN_CATEGORY: { 
			out.writeString(m_categoryID);
			out.writeString(m_groupID);
			out.writeInt(m_permission);
			break;
		}

		// ItemAuth
		case ACCESS_TYPE_MODIFY_ITEM_GROUPAUTH: { 
			// In the group-item cases the group ID precedes the item ID, the reverse of the order
			// used by the group-category cases.
			out.writeString(m_groupID);
			out.writeString(m_itemID);
			out.writeInt(m_permission);
			break;
		}

		case ACCESS_TYPE_GET_GROUPAUTH_TO_ITEM: { 
			out.writeString(m_groupID);
			out.writeString(m_itemID);
			break;
		}

		case ACCESS_TYPE_GET_GROUPLIST_AUTH_TO_ITEM: {
			out.writeString(m_itemID);
			out.writeInt(m_permission);
			break;
		}

		// This case sends the group ID then the category ID and no permission.
		// ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_USER instead sends the user ID and a permission.
		case ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_GROUP: {
			out.writeString(m_groupID);
			out.writeString(m_categoryID);
			break;
		}

		//////////////////////////////////////////////////////////////////////////////////////
		// User 
		//////////////////////////////////////////////////////////////////////////////////////
		// CategoryAuth
		case ACCESS_TYPE_MODIFY_CATEGORY_USERAUTH: {
			out.writeString(m_userID);
			out.writeString(m_categoryID);
			out.writeInt(m_permission);
			break;
		}

		case ACCESS_TYPE_GET_USERAUTH_TO_CATEGORY: {
			out.writeString(m_userID);
			out.writeString(m_categoryID);
			break;
		}

		case ACCESS_TYPE_GET_USERLIST_AUTH_TO_CATEGORY: {
			out.writeString(m_categoryID);
			out.writeInt(m_permission);
			break;
		}

		// As with the group variants, these two codes share one payload and differ only in the
		// type word.
		case ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_USER_IN_CATEGORY:
		case ACCESS_TYPE_GET_CATEGORYLIST_AUTH_TO_USER_IN_CATEGORY: {
			out.writeString(m_userID);
			out.writeString(m_categoryID);
			out.writeInt(m_permission);
			break;
		}

		// ItemAuth
		case ACCESS_TYPE_MODIFY_ITEM_USERAUTH: {
			out.writeString(m_userID);
			out.writeString(m_itemID);
			out.writeInt(m_permission);
			break;
		}

		case ACCESS_TYPE_GET_USERAUTH_TO_ITEM: {
			out.writeString(m_userID);
			out.writeString(m_itemID);
			break;
		}

		case ACCESS_TYPE_GET_USERLIST_AUTH_TO_ITEM: {
			out.writeString(m_itemID);
			out.writeInt(m_permission);
			break;
		}

		// Only the user ID and permission are sent; m_categoryID is not read in this case.
		case ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_USER: {
			out.writeString(m_userID);
			out.writeInt(m_permission);
			break;
		}

		 default:
	            break;           
		}
	}

	public void setcID(String cID) {
		m_categoryID = cID;
	}

	public void setgID(String gID) {
		m_groupID = gID;
	}

	public void setiID(String iID) {
		m_itemID = iID;
	}

	public void setuID(String uID) {
		m_userID = uID;
	}

	public void setPerm(int perm) {
		m_permission = perm;
	}
}
