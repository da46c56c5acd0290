/*
 * Defines the integer operation codes used by the repository requests, grouped by area: item,
 * category, user, group, item history, multi-login user, archive, and four authorization groups.
 * It also defines the request class name, response class name and short response name for each
 * area. A request subclass stores one code through setCPType. Its write method then compares that
 * code for exact equality in a switch, so a code picks one payload layout and is not tested as a
 * mask. Codes are distinct only within their group: ACCESS_CREATE_ITEM,
 * ACCESS_CREATEITEM_IN_CATEGORY and ACCESS_CREATE_USER are all 0x0001, so the request class
 * decides which group a number belongs to. RP_UNKNOWN_VALUE and ACCESS_UNKNOWN are -1, and every
 * ..._NOT entry is 0.
 */
package oz.cframework.cp.message.repositoryex;

/**
 * RepositoryEx와 관련된 Definition을 정의한 interface
 *
 */
public interface OZRepositoryExCPConst {

	/************************************************************************************************/
	// Initailize Value
	public final static int RP_UNKNOWN_VALUE			= -1;

	/************************************************************************************************/
	// Item Auth
	public final static int ACCESS_UNKNOWN 				= -1;
	/**
	 * Zero is the "no operation" value shared by every group. After it, the item codes are
	 * distinct single bits running from 0x0001 to 0x1000, so no two item operations share a value.
	 */
	public final static int ACCESS_ITEM_NOT 			= 0x0000; 		// Default Item Access Mode

	public final static int ACCESS_CREATE_ITEM 			= 0x0001; 		// createItem 
	public final static int ACCESS_MODIFY_ITEMNAME 		= 0x0002; 		// modifyItemName(rename)
	public final static int ACCESS_DELETE_ITEM 			= 0x0004; 		// destroyItem(delete)
	public final static int ACCESS_UN_DELETE_ITEM 		= 0x0008; 		// unDestroyItem(undelete)

	public final static int ACCESS_MODIFY_ITEM_DESC 	= 0x0010; 		// modifyItemDesc

	public final static int ACCESS_HAS_THE_ITEM         = 0x0020;       // hasTheItem
	public final static int ACCESS_GET_ITEM_INFO        = 0x0040;       // getItemInfo and getItemsInfo 
	/**
	 * The unconditional and ordinary item listings are separate codes, 0x0080 and 0x0100. A
	 * receiver must compare the whole value to tell them apart.
	 */
	public final static int ACCESS_GET_ITEMS_UNCONDITION= 0x0080;
	public final static int ACCESS_GET_ITEMS            = 0x0100;

	public final static int ACCESS_CHECKOUT_ITEM        = 0x0200;       // checkOutItem
	public final static int ACCESS_CHECKIN_ITEM         = 0x0400;       // checkInItem
	public final static int ACCESS_UNDO_CHECKOUT_ITEM   = 0x0800;       // undoCheckOutItem
	public final static int ACCESS_IS_CHECKOUT_USER     = 0x1000;       // isCheckOutUser


	/************************************************************************************************/
	// Category Auth
	public final static int ACCESS_CATEGORY_NOT 		= 0x0000; 		// Default Category Access Mode
	/**
	 * Category codes restart at 0x0001, so this value equals ACCESS_CREATE_ITEM numerically. The
	 * category request's write has no case for this code or for ACCESS_HAS_THE_ITEM_IN_CATEGORY,
	 * so either one produces only the header and the type word.
	 */
	public final static int ACCESS_CREATEITEM_IN_CATEGORY = 0x0001;
	/**
	 * In the category request this code selects a batch layout: a count, then one name and parent
	 * ID per new category, then a single comment.
	 */
	public final static int ACCESS_CREATE_CATEGORY 		= 0x0002; 		// createCategory
	public final static int ACCESS_MODIFY_CATEGORY_NAME = 0x0004; 		// modifyCategoryName(rename)
	/**
	 * The category request sends a count, then each category ID followed by its own destroy flag,
	 * then the comment.
	 */
	public final static int ACCESS_DELETE_CATEGORY 		= 0x0008; 		// destroyCategory(delete)
	/**
	 * Restoring sends a count and the category IDs with no per-entry flags, then the comment.
	 */
	public final static int ACCESS_UN_DELETE_CATEGORY 	= 0x0010; 		// unDestroyCategory(unDelete)

	public final static int ACCESS_HAS_THE_ITEM_IN_CATEGORY= 0x0020;    // hasTheItemInCategory
	/**
	 * ACCESS_GET_ITEMCOUNT_IN_CATEGORY and ACCESS_GET_ITEMLIST_IN_CATEGORY share one layout that
	 * carries only the category ID. The type word alone tells the receiver whether a count or a
	 * list is wanted.
	 */
	public final static int ACCESS_GET_ITEMCOUNT_IN_CATEGORY= 0x0040;
	public final static int ACCESS_GET_ITEMLIST_IN_CATEGORY= 0x0080;
	public final static int ACCESS_GET_CATEGORYID_OF_ITEM= 0x0100;
	public final static int ACCESS_GET_CATEGORY_INFO= 0x0200;
	public final static int ACCESS_GET_DELETED_ITEMLIST_IN_CATEGORY= 0x0400;
	/**
	 * This code selects the longest category layout: the category ID, four search strings, an
	 * options int and two more strings, always in that fixed order.
	 */
	public final static int ACCESS_GET_SEARCH_ITEMLIST_IN_CATEGORY= 0x0800;
	/**
	 * The category request sends the parent category ID together with the recursive flag set by
	 * setRecursive.
	 */
	public final static int ACCESS_GET_CATEGORYLIST_IN_CATEGORY= 0x1000;

	/**
	 * The category request sends a counted list of item IDs followed by one target category, so
	 * all listed items go to the same destination.
	 */
	public final static int ACCESS_TRANSFER_ITEM= 0x2000;               // transferItem
	public final static int ACCESS_TRANSFER_CATEGORY= 0x4000;

	/************************************************************************************************/
	// User Auth
	public final static int ACCESS_USER_NOT 			= 0x0000; 		// Default User Access Mode
	/**
	 * User codes restart at 0x0001, so they overlap the item and category codes numerically. The
	 * request class, not the value, identifies the group.
	 */
	public final static int ACCESS_CREATE_USER 			= 0x0001; 		// createUser
	public final static int ACCESS_MODIFY_USER_NAME 	= 0x0002;		// modifyUserName(rename)
	public final static int ACCESS_MODIFY_USER_PWD 		= 0x0004;		// modifyUserPassword(change the password)
	public final static int ACCESS_MODIFY_USER_DESC 	= 0x0008; 		// modifyUserDesc
	public final static int ACCESS_DELETE_USER 			= 0x0010; 		// deleteUser

	public final static int ACCESS_GET_USERINFO 	    = 0x0020;

	public final static int ACCESS_CHECK_USER_PWD       = 0x0040;
	public final static int ACCESS_GET_USERINFO_LIST    = 0x0080;

	/**
	 * From this entry on, the user codes are multiples of 0x0100 rather than single bits (0x0100,
	 * then 0x0300 through 0x0700). They stay distinct only when compared as whole values.
	 */
	public final static int ACCESS_GET_IS_CHECK_ADMIN   = 0x0100;
	public final static int ACCESS_ADD_USER_ADMIN       = 0x0300;
	public final static int ACCESS_REMOVE_USER_ADMIN    = 0x0400;
	public final static int ACCESS_MODIFY_USER_ACCESSIP = 0x0500;

	public final static int ACCESS_GET_IS_EXTERNAL_LOGIN= 0x0600;

	public final static int ACCESS_GET_ADMIN_COUNT = 0x0700;


	// Group Auth
	public final static int ACCESS_GROUP_NOT 			= 0x0000; 		// Default Group Access Mode
	/**
	 * Group codes are single bits from 0x0001 up to ACCESS_TRANSFER_GROUP at 0x8000, which fills
	 * the low 16 bits.
	 */
	public final static int ACCESS_CREATE_GROUP 		= 0x0001; 		// createGroup
	public final static int ACCESS_MODIFY_GROUP_NAME 	= 0x0002; 		// modifyGroupName
	public final static int ACCESS_MODIFY_GROUP_DESC 	= 0x0004; 		// modifyGroupDesc
	public final static int ACCESS_DELETE_GROUP 		= 0x0008; 		// removeGroup

	public final static int ACCESS_CREATE_UESR_IN_GROUP = 0x0010;
	public final static int ACCESS_TRANSFER_USER        = 0x0020;

	public final static int ACCESS_GET_USERINFOLIST_IN_GROUP= 0x0040;
	public final static int ACCESS_GET_GROUPINFO= 0x0080;
	public final static int ACCESS_GET_SUB_GROUPINFO_LIST= 0x0100;
	public final static int ACCESS_GET_PARENT_GROUPINFO= 0x0200;
	public final static int ACCESS_GET_GROUPID_OF_USER= 0x0400;

	public final static int ACCESS_ADD_GROUP_ADMIN= 0x0800;
	public final static int ACCESS_REMOVE_GROUP_ADMIN= 0x1000;
	public final static int ACCESS_IS_USER_GROUP_ADMIN= 0x2000;
	public final static int ACCESS_GET_USER_ADMINLIST_IN_GROUP= 0x4000;
	public final static int ACCESS_TRANSFER_GROUP= 0x8000;

	// ItemHistory Auth
	public final static int ACCESS_ITEM_HISTORY_NOT= 0x0000; 		// Default ItemHistory Access Mode
	/**
	 * Item-history codes are single bits from 0x0001 to 0x0010.
	 */
	public final static int ACCESS_ROLLBACK_ITEM= 0x0001;
	public final static int ACCESS_GET_ITEM_BY_VERSION= 0x0002;
	public final static int ACCESS_GET_HISTORY_ITEMLIST= 0x0004;
	public final static int ACCESS_GET_DELETE_HISTORY_ITEMLIST= 0x0008;
	public final static int ACCESS_REMOVE_HISTORY_ITEM= 0x0010;

	// MultiLoginUser Auth
	public final static int ACCESS_MULTILOGINUSER_NOT= 0x0000; 		// Default MultiLoginUser Access Mode

	/**
	 * Multi-login user codes use only three bits, 0x0001 to 0x0004.
	 */
	public final static int ACCESS_DISABLE_USER_LOGIN= 0x0001; 		// MultiLoginUser Access Mode
	public final static int ACCESS_ENABLE_USER_LOGIN= 0x0002; 		// MultiLoginUser Access Mode
	public final static int ACCESS_IS_LOGIN_ENABLED= 0x0004; 		// MultiLoginUser Access Mode

	// Archive Auth
	public final static int ACCESS_TYPE_ARCHIVE_NOT= 0x0000; 		// Default Archive Access Mode
	/**
	 * In the archive request this code sends the category ID and the recursive flag. That is the
	 * same layout as ACCESS_TYPE_DISTRIBUTE_GROUPUSER.
	 */
	public final static int ACCESS_TYPE_DISTIBUTE= 0x0001;
	/**
	 * The upload layout sends the category ID, then the item stream gzip-compressed behind a
	 * length prefix.
	 */
	public final static int ACCESS_TYPE_UPLOAD= 0x0002;
	/**
	 * This layout sends a counted list of item full-path strings and no category ID.
	 */
	public final static int ACCESS_TYPE_DISTIBUTE_ITEM= 0x0004;
	/**
	 * The value jumps from 0x0004 to 0x0010, leaving 0x0008 unassigned in the archive group. The
	 * written fields match ACCESS_TYPE_DISTIBUTE.
	 */
	public final static int ACCESS_TYPE_DISTRIBUTE_GROUPUSER= 0x0010;

	// AuthUser - Item
	public final static int ACCESS_TYPE_AUTH_USER_ITEM_NOT= 0x0000; 		// Default AuthUser Access Mode
	/**
	 * The four authorization groups start at different bits: user-item at 0x1000, user-category at
	 * 0x0100, group-item at 0x0010 and group-category at 0x0001. Because their codes are mutually
	 * distinct, OZRepositoryRequestAuth can handle all of them in one switch without duplicate
	 * case labels.
	 */
	public final static int ACCESS_TYPE_MODIFY_ITEM_USERAUTH= 0x1000;

	public final static int ACCESS_TYPE_GET_USERAUTH_TO_ITEM= 0x2000;
	public final static int ACCESS_TYPE_GET_USERLIST_AUTH_TO_ITEM= 0x4000;
	public final static int ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_USER= 0x8000;

	// AuthUser - Category
	public final static int ACCESS_TYPE_AUTH_USER_CATEGORY_NOT= 0x0000; 		// Default AuthUser Access Mode
	public final static int ACCESS_TYPE_MODIFY_CATEGORY_USERAUTH= 0x0100;
	public final static int ACCESS_TYPE_GET_USERAUTH_TO_CATEGORY= 0x0200;
	public final static int ACCESS_TYPE_GET_USERLIST_AUTH_TO_CATEGORY= 0x0400;
	public final static int ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_USER_IN_CATEGORY= 0x0800;

	/**
	 * 0x020000 sits above the 16 bits used by the other user-category codes, which keeps it clear
	 * of the user-item range from 0x1000 to 0x8000. The auth request writes it with the same
	 * fields as ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_USER_IN_CATEGORY.
	 */
	public final static int ACCESS_TYPE_GET_CATEGORYLIST_AUTH_TO_USER_IN_CATEGORY= 0x020000;

	// AuthGroup - Item
	public final static int ACCESS_TYPE_AUTH_GROUP_ITEM_NOT= 0x0000; 		// Default AuthGroup Access Mode
	/**
	 * Group-item codes use 0x0010 to 0x0080, which lies between the group-category bits below and
	 * the user-category bits above.
	 */
	public final static int ACCESS_TYPE_MODIFY_ITEM_GROUPAUTH= 0x0010;

	public final static int ACCESS_TYPE_GET_GROUPAUTH_TO_ITEM= 0x0020;
	public final static int ACCESS_TYPE_GET_GROUPLIST_AUTH_TO_ITEM= 0x0040;
	public final static int ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_GROUP= 0x0080;

	// AuthGroup - Category
	public final static int ACCESS_TYPE_AUTH_GROUP_CATEGORY_NOT= 0x0000; 		// Default AuthGroup Access Mode
	/**
	 * Group-category codes take the lowest bits, 0x0001 to 0x0008. The one extra list code is
	 * placed at 0x010000.
	 */
	public final static int ACCESS_TYPE_MODIFY_CATEGORY_GROUPAUTH= 0x0001;
	public final static int ACCESS_TYPE_GET_GROUPAUTH_TO_CATEGORY= 0x0002;
	public final static int ACCESS_TYPE_GET_GROUPLIST_AUTH_TO_CATEGORY= 0x0004;
	public final static int ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_GROUP_IN_CATEGORY= 0x0008;

	/**
	 * 0x010000 lies outside the 16-bit range, so it cannot collide with any user-item code. It is
	 * written like ACCESS_TYPE_GET_ITEMLIST_AUTH_TO_GROUP_IN_CATEGORY.
	 */
	public final static int ACCESS_TYPE_GET_CATEGORYLIST_AUTH_TO_GROUP_IN_CATEGORY= 0x010000;

	/************************************************************************************************/
	// Request ClassName

	// Archive
	public final static String OZ_RPEX_REQUEST_ARCHIVE= "oz.framework.cp.message.repositoryex.OZRepositoryRequestArchive";
	// Auth
	public final static String OZ_RPEX_REQUEST_AUTH= "oz.framework.cp.message.repositoryex.OZRepositoryRequestAuth";
	// Category
	public final static String OZ_RPEX_REQUEST_CATEGORY= "oz.framework.cp.message.repositoryex.OZRepositoryRequestCategory";
	// Group
	public final static String OZ_RPEX_REQUEST_GROUP= "oz.framework.cp.message.repositoryex.OZRepositoryRequestGroup";
	// Item
	public final static String OZ_RPEX_REQUEST_ITEM= "oz.framework.cp.message.repositoryex.OZRepositoryRequestItem";
	// ItemHistory
	public final static String OZ_RPEX_REQUEST_ITEMHISTORY= "oz.framework.cp.message.repositoryex.OZRepositoryRequestItemHistory";
	// MultiLoginUser
	public final static String OZ_RPEX_REQUEST_MULTILOGINUSER= "oz.framework.cp.message.repositoryex.OZRepositoryRequestMultiLoginUser";
	// User
	public final static String OZ_RPEX_REQUEST_USER= "oz.framework.cp.message.repositoryex.OZRepositoryRequestUser";

	/************************************************************************************************/
	// Response ClassName

	// Archive
	public final static String OZ_RPEX_RESPONSE_ARCHIVE= "oz.framework.cp.message.repositoryex.OZRepositoryResponseArchive";
	// Auth
	public final static String OZ_RPEX_RESPONSE_AUTH= "oz.framework.cp.message.repositoryex.OZRepositoryResponseAuth";
	// Category
	public final static String OZ_RPEX_RESPONSE_CATEGORY= "oz.framework.cp.message.repositoryex.OZRepositoryResponseCategory";
	// Group
	public final static String OZ_RPEX_RESPONSE_GROUP= "oz.framework.cp.message.repositoryex.OZRepositoryResponseGroup";
	// Item
	public final static String OZ_RPEX_RESPONSE_ITEM= "oz.framework.cp.message.repositoryex.OZRepositoryResponseItem";
	// ItemHistory
	public final static String OZ_RPEX_RESPONSE_ITEMHISTORY= "oz.framework.cp.message.repositoryex.OZRepositoryResponseItemHistory";
	// MultiLoginUser
	public final static String OZ_RPEX_RESPONSE_MULTILOGINUSER= "oz.framework.cp.message.repositoryex.OZRepositoryResponseMultiLoginUser";
	// User
	public final static String OZ_RPEX_RESPONSE_USER= "oz.framework.cp.message.repositoryex.OZRepositoryResponseUser";


	/************************************************************************************************/
	// Response Class Name

	// Archive
	public final static String OZ_RPEX_CLSNAME_ARCHIVE= "OZRepositoryResponseArchive";
	// Auth
	public final static String OZ_RPEX_CLSNAME_AUTH= "OZRepositoryResponseAuth";
	// Category
	public final static String OZ_RPEX_CLSNAME_CATEGORY= "OZRepositoryResponseCategory";
	// Group
	public final static String OZ_RPEX_CLSNAME_GROUP= "OZRepositoryResponseGroup";
	// Item
	public final static String OZ_RPEX_CLSNAME_ITEM= "OZRepositoryResponseItem";
	// ItemHistory
	public final static String OZ_RPEX_CLSNAME_ITEMHISTORY= "OZRepositoryResponseItemHistory";
	// MultiLoginUser
	public final static String OZ_RPEX_CLSNAME_MULTILOGINUSER= "OZRepositoryResponseMultiLoginUser";
	// User
	public final static String OZ_RPEX_CLSNAME_USER= "OZRepositoryResponseUser";

}
