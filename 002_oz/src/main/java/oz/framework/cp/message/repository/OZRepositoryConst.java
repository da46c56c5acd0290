package oz.framework.cp.message.repository;

/** 
* <p> 제목: OZRepositoryConst.java </p>
* <p> 설명: Engine of Repository에서 사용되는 상수 </p>
*/
public interface OZRepositoryConst {
	
	////////////////////////////////////////////////////////////////////
	//////////////// Kind of Request REPOSITORY ////////////////////////
	////////////////////////////////////////////////////////////////////
	
	////////////// User APIs
	final int CREATE_USER 					= 100;
	/**
	 * Request type codes are sent as the int that follows the common header. Each code must stay
	 * unique across every group below, because one switch on the type decides how the rest of the
	 * message is read.
	 */
	final int DELETE_USER					= 101;
	final int CHECK_USER_PWD				= 102;
	final int UPDATE_USER_PWD				= 103;
	final int DISABLE_USER_LOGIN			= 104;
	final int ENABLE_USER_LOGIN				= 105;
	final int ISENABLE_USER_LOGIN			= 106;
	final int UPDATE_USER_DESCRIPTION		= 107;
	final int GET_USER_DESCRIPTION			= 108;
	final int GET_GROUPID_USER 				= 109;
	final int GET_USERID_NAME				= 110;
	final int UPDATE_GROUPID_USER			= 111;
	final int GET_USER_LIST					= 112;
	
	////////////// Group APIs
	final int CREATE_GROUP 					= 113;
	final int DELETE_GROUP 					= 114;
	final int UPDATE_USER_GROUPADMIN		= 115;
	final int IS_USER_GROUPADMIN			= 116;
	final int UPDATE_UPPER_GROUPID			= 117;
	final int GET_USER_LIST_GROUP			= 118;
	final int GET_GROUP_LIST_GROUP 			= 119;
	
	////////////// Item APIs
	final int CREATE_ITEM 					= 120;
	final int DELETE_ITEM 					= 121;
	final int GET_ITEM						= 122;
	final int GET_CATEGORYID_ITEM			= 123;
	final int GET_GROUPID_ITEM				= 124;
	final int UPDATE_CATEGORYID_ITEM 		= 125;
	final int UPDATE_GROUPID_ITEM			= 126;
	/**
	 * COPY_ITEM sits outside the 120 to 127 run. Adding a new item code by counting up from here
	 * would collide with codes already in use.
	 */
	final int COPY_ITEM 					= 201;
	final int GET_ITEM_LIST					= 127;
	
	////////////// Category APIs
	final int CREATE_FULL_CATEGORY  		= 200;
	final int CREATE_CATEGORY 				= 128;
	final int DELETE_CATEGORY 				= 129;
	final int UPDATE_UPPER_CATEGORYID 		= 130;
	final int GET_ITEM_LIST_CATEGORY 		= 131;
	final int GET_CATEGORY_LIST_CATEGORY 	= 132;
	
	////////////// Authority APIs
	final int UPDATE_ITEM_USER_AUTH			= 133;
	final int UPDATE_ITEM_GROUP_AUTH		= 134;
	final int GET_USER_AUTH_ITEM			= 135;
	final int GET_GROUP_AUTH_ITEM			= 136;
	final int GET_ITEM_LIST_AUTH_USER		= 137;
	final int GET_ITEM_LIST_AUTH_GROUP		= 138;
	final int GET_USER_LIST_AUTH_ITEM		= 139;
	final int GET_GROUP_LIST_AUTH_ITEM		= 140;
	
	////////////// Item APIs Added
	//Name 2 EntityID.
	final int GET_ITEMID					= 141;
	final int GET_ITEM_DATAINFO             = 142;
	
	//Item, Group, User Name Modification.
	final int UPDATE_USERNAME				= 143;
	final int UPDATE_GROUPNAME				= 144;
	final int UPDATE_ITEMNAME				= 145;
	
	final int GET_ITEMPATH					= 146;
	final int GET_DIRECTITEM				= 147;
	
	final int UPDATE_CATEGORY_USERAUTH		= 148;
	final int UPDATE_CATEGORY_GROUPAUTH		= 149;
	final int GET_USERAUTH_CATEGORY			= 150;
	final int GET_GROUPAUTH_CATEGORY		= 151;
	final int GET_CATEGORYLIST_USERAUTH		= 152;
	final int GET_CATEGORYLIST_GROUPAUTH	= 153;
	final int GET_USERLISTAUTH_CATEGORY		= 154;
	final int GET_GROUPLISTAUTH_CATEGORY	= 155;
	
	final int UPDATE_LOGINDEFAULT			= 156;
	final int UPDATE_CATEGORYNAME			= 157;
	final int CREATE_ITEMINDEX				= 158;
	final int DELETE_ITEMINDEX				= 159;
	final int GET_ITEMINDEX_LIST			= 160;
	final int FINDE_ITEM_ITEMINDEX			= 161;
	
	////////////// Item file, check-in/out and history APIs
	final int UPDATE_ITEM_FILE				= 162;
	final int CHECK_OUT_ITEM				= 163;
	final int CHECK_IN_ITEM					= 164;
	final int ROLLBACK_ITEM					= 165;
	final int UNDO_CHECK_OUT_ITEM			= 166;
	final int GET_ITEM_BYVERSION			= 167;
	final int GET_HISTORY_LIST				= 168;
	final int CLEAR_HISTORY					= 169;
	final int CHECK_OUT_USER				= 170;
	final int GET_CATEGORYINFO				= 171;
	final int GET_ITEMINFO					= 172;
	final int GET_USERNAME_BYID				= 173;
	final int HAS_SPECIFIC_ITEM				= 174;
	final int GET_ITEMCOUNT_IN_CATEGORY		= 175;
	
	////////////// Login/Logout APIs
	final int LOGIN_TO_SERVER				= 176;
	final int LOGIN_TO_SERVER_FROM_SCHEDULER= 177;
	
	final int GET_ODI_LIST					= 178;
	
	final int GET_CATEGORYID				= 179; //Get Category Id by categoryName
	final int GET_ITEMID_WITH_PATH			= 180;
	final int UPDATE_DIRECT_ITEM_FILE		= 181; //Update file by File Data
	
	final int GET_USERINFO					= 182;
	final int UPDATE_ITEM_DESCRIPTION		= 183;
	final int GET_GROUPINFO					= 184;
	
	final int CREATE_CATEGORY_WITH_PATH	    = 185;
	
	final int CREATE_ITEM_WITH_NAME			= 186;
	final int GET_DIRECT_ITEMS			    = 187;
	
	final int LOGIN_USER					= 188;
	final int LOGOUT_USER					= 189;
	final int ISLOGIN_USER					= 190;
	final int GET_ITEMLIST_WITH_PERMISSION_USER		= 191;
	final int GET_CATEGORYLIST_WITH_PERMISSION_USER	= 192;
	final int GET_ITEMLIST_WITH_PERMISSION_GROUP	= 193;
	final int GET_CATEGORYLIST_WITH_PERMISSION_GROUP	= 194;
	final int GET_CATEGORYLIST_OVER_VIEW_IN_ROOT	= 195;
	
	final int GET_DIRECT_ITEM_COMPRESSED            = 196;
	final int GET_ITEM_LIST_CATEGORY_NAME			= 197;
	
	final int GET_ITEMLIST_WITH_PERMISSION_USER_CNAME			= 198;
	final int GET_ITEMLIST_WITH_PERMISSION_GROUP_CNAME		= 199;
	
	/**
	 * The NR_ codes start a separate block at 300. New codes in this block should stay below 400
	 * to keep clear of the next block.
	 */
	final int NR_ADD_ITEM_TO_CATEGORY       =  300;
	final int NR_REMOVE_ITEM_FROM_CATEGORY  =  301;
	final int NR_ADD_USER_TO_GROUP          =  302;
	final int NR_REMOVE_USER_FROM_GROUP     =  303;
	final int NR_CREATE_GROUP               =  304;
	final int NR_ADD_GROUP_ADMIN            =  305;
	final int NR_REMOVE_GROUP_ADMIN         =  306;
	final int NR_ADD_CATEGORY_ADMIN         =  307;
	final int NR_REMOVE_CATEGORY_ADMIN      =  308;
	final int NR_ADD_ITEM_ADMIN             =  309;
	final int NR_REMOVE_ITEM_ADMIN          =  310;
	final int NR_GET_GROUPLIST_UNDER_ADMIN_USER = 311;
	
	/**
	 * The codes from 400 upward are a further block. Several of them are the same operations as
	 * earlier codes with a 2 suffix. The number, not the name, decides which format the reader
	 * expects.
	 */
	final int GET_ITEM_DATAINFOS			= 400;
	final int GET_DIRECT_ITEMS2				= 401;
	final int GET_ITEM_DATAINFOS2			= 402;
	final int GET_DIRECT_ITEM_COMPRESSED2	= 403;
	final int GET_DIRECTITEM2				= 404;
	final int GET_ITEM_DATAINFO2            = 405;
	final int GET_SUB_GROUP_LIST			= 406;
	final int VIEWER_DISTRIBUTION           = 407;
	final int VIEWER_DISTRIBUTION_ITEM      = 408;
	
	/**
	 * This code lies far outside every other block. Keep it distinct from any new code added to
	 * the ranges above.
	 */
	final int UPLOADZIP_ITEM               = 19061906;

	////////////////////////////////////////////////////////////////////
	////////////////// DEFINES USED WITH REPOSITORY  ////////////
	////////////////////////////////////////////////////////////////////

	////////////// Repository Item Related
	final int RP_ITEM_NONE = -1;

	// extension/item_kind
	final int RP_ITEM_ODI = 10000;
	/**
	 * These values are item kinds. RP_ITEM_OZC and RP_ITEM_SDM share 20002, and RP_ITEM_OZS and
	 * RP_ITEM_OZD share 20004. Code that receives the number cannot tell these names apart, and
	 * Java will not accept both names as separate cases of one switch.
	 */
	final int RP_ITEM_OZR = 20001;
	final int RP_ITEM_OZA = 20000;
	final int RP_ITEM_OZC = 20002;
	final int RP_ITEM_SDM = 20002;
	final int RP_ITEM_OZF = 20003;
	final int RP_ITEM_OZS = 20004;
	final int RP_ITEM_OZD = 20004;

	final int RP_ITEM_USER 			= 30000;
	final int RP_ITEM_IMG 			= 30001;
	final int RP_ITEM_BMP 			= 30002;
	
	final int RP_ITEM_DEFAULT		= 40000;

	////////////// Repository Auth Related
	final int RP_AUTH_NONE			= 0;
	final int RP_AUTH_VIEW			= 1;
	final int RP_AUTH_READ			= 3;
	final int RP_AUTH_WRITE			= 7;
	
	//////////////////////////////////////////////////////////////////
	///////////// ERROR DEFINITION -> OZRepository Error //
	//////////////////////////////////////////////////////////////////
	
	////////////// NO_ERROR Int Define: 0 => No_Error
	final int MNGR_REPOSITORY_NO_ERROR					= 0;
	
	////////////// DataHandle Number.
	final int MNGR_REPOSITORY_DATAHANDLE                = 10601000;
	/**
	 * Each error code is built as 106, then a two-digit module, then a three-digit detail. For
	 * example, 10605007 is module 05 (User) with detail 007. The x000 value of each module is its
	 * general error, and details count up from 001.
	 */
	final int MNGR_REPOSITORY_DATAHANDLE_INT_VALUE      = 10601001;
	final int MNGR_REPOSITORY_DATAHANDLE_CLOSE_STMT		= 10601002;
	
	////////////// Item RepositoryDB
	final int MNGR_REPOSITORY_DB                        = 10602000;
	final int MNGR_REPOSITORY_DB_INSERT                 = 10602001;
	final int MNGR_REPOSITORY_DB_DELETE                 = 10602002;
	final int MNGR_REPOSITORY_DB_UPDATE		            = 10602003;
	
	final int MNGR_REPOSITORY_DB_EMPTY_ALIAS			= 10602004;
	final int MNGR_REPOSITORY_DB_FAIL_TO_CONN			= 10602005;
	
	////////////// File Repository File Open
	final int MNGR_REPOSITORY_FILE						= 10603000;
	
	////////////// Group
	final int MNGR_REPOSITORY_GROUP						= 10604000;
	final int MNGR_REPOSITORY_GROUP_GETID               = 10604001;
	final int MNGR_REPOSITORY_GROUP_CREATE              = 10604002;
	final int MNGR_REPOSITORY_GROUP_DELETE              = 10604003;
	final int MNGR_REPOSITORY_GROUP_UPDATENAME			= 10604004;
	final int MNGR_REPOSITORY_GROUP_UPDATEADMIN			= 10604005;
	final int MNGR_REPOSITORY_GROUP_UPDATE_PARENT	    = 10604006;
	final int MNGR_REPOSITORY_GROUP_REMOVE_ADMIN		= 10604007;
	final int MNGR_REPOSITORY_GROUP_GET_INFO			= 10604008;
	final int MNGR_REPOSITORY_GROUP_GET_CHILD_INFO		= 10604009;
	final int MNGR_REPOSITORY_GROUP_GET_PARENT_INFO		= 10604010;
	final int MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_CATEGORY	= 10604011;
	final int MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_ITEM		= 10604012;
	
	////////////// User
	final int MNGR_REPOSITORY_USER						= 10605000;
	final int MNGR_REPOSITORY_USER_CREATE				= 10605001;
	final int MNGR_REPOSITORY_USER_NO_PWD				= 10605002;
	final int MNGR_REPOSITORY_USER_PWD_SHORT			= 10605003;
	final int MNGR_REPOSITORY_USER_NO_NAME				= 10605004;
	final int MNGR_REPOSITORY_USER_EXIST_NAME			= 10605005;
	final int MNGR_REPOSITORY_USER_FAIL_SAME			= 10605006;
	final int MNGR_REPOSITORY_DELETE			        = 10605007;
	final int MNGR_REPOSITORY_DELETE_ADMIN				= 10605008;
	final int MNGR_REPOSITORY_USER_SESSIONID			= 10605009;
	final int MNGR_REPOSITORY_USER_UPDATENAME			= 10605010;
	final int MNGR_REPOSITORY_USER_UPDATEPWD			= 10605011;
	final int MNGR_REPOSITORY_USER_CHECKPWD				= 10605012;
	final int MNGR_REPOSITORY_USER_LOGOUT				= 10605013;
	final int MNGR_REPOSITORY_USER_LOGIN				= 10605014;
	final int MNGR_REPOSITORY_USER_CHECK_LOGIN			= 10605015;
	final int MNGR_REPOSITORY_USER_ENABLELOGIN			= 10605016;
	final int MNGR_REPOSITORY_USER_DISABLELOGIN			= 10605017;
	final int MNGR_REPOSITORY_USER_CHANG_DESC			= 10605018;
	final int MNGR_REPOSITORY_USER_GET_DESC				= 10605019;
	final int MNGR_REPOSITORY_USER_IS_CHECKOUT			= 10605020;
	
	final int MNGR_REPOSITORY_DELETE_GUEST				= 10605021;
	final int MNGR_REPOSITORY_MOVE_GROUP_GUEST			= 10605022;
	final int MNGR_REPOSITORY_MOVE_GROUP_ADMIN			= 10605023;
	final int MNGR_REPOSITORY_DST_GROUP_NOT_EXISTS		= 10605024;
	final int MNGR_REPOSITORY_USER_NOT_EXISTS			= 10605025;
	final int MNGR_REPOSITORY_USER_DELETE				= 10605026;
	final int MNGR_REPOSITORY_USER_ADD_GROUP			= 10605027;
	final int MNGR_REPOSITORY_USER_REMOVE_GROUP			= 10605028;
	final int MNGR_REPOSITORY_USER_GET_INFO				= 10605029;
	final int MNGR_REPOSITORY_USER_CHECK_PWD			= 10605030;
	final int MNGR_REPOSITORY_USER_LIST_IN_GROUP		= 10605031;
	final int MNGR_REPOSITORY_USER_GET_ID				= 10605032;
	final int MNGR_REPOSITORY_USER_GET_LIST_AUTH_CATEGORY 	= 10605033;
	final int MNGR_REPOSITORY_USER_GET_LIST_AUTH_ITEM 		= 10605034;
	final int MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN		= 10605035;
	final int MNGR_REPOSITORY_USER_GET_IS_CATEGORY_ADMIN	= 10605036;
	final int MNGR_REPOSITORY_USER_GET_IS_ITEM_ADMIN		= 10605037;
	
	final int MNGR_REPOSITORY_MOVE_GROUP_EVERYBODY			= 10605038;
	final int MNGR_REPOSITORY_ADD_ADMIN						= 10605039;
	final int MNGR_REPOSITORY_REMOVE_ADMIN					= 10605040;
	final int MNGR_REPOSITORY_USER_CHANG_IP				= 10605041;
	
	////////////// Item
	final int MNGR_REPOSITORY_ITEM						= 10606000;
	final int MNGR_REPOSITORY_ITEM_CREATE               = 10606001;
	final int MNGR_REPOSITORY_ITEM_DELETE               = 10606002;
	final int MNGR_REPOSITORY_ITEM_DIRECT		        = 10606003;
	final int MNGR_REPOSITORY_ITEM_GET			        = 10606004;
	final int MNGR_REPOSITORY_ITEM_EXIST_CHECK			= 10606005;
	final int MNGR_REPOSITORY_ITEM_UPDATE				= 10606006;
	final int MNGR_REPOSITORY_ITEM_UPDATE_DIRECT		= 10606007;
	final int MNGR_REPOSITORY_ITEM_UPDATENAME			= 10606008;
	final int MNGR_REPOSITORY_ITEM_GETID				= 10606009;
	final int MNGR_REPOSITORY_ITEM_CHANGE_CATEGORY		= 10606010;
	final int MNGR_REPOSITORY_ITEM_CHECKIN 				= 10606011;
	final int MNGR_REPOSITORY_ITEM_CHECKOUT				= 10606012;
	final int MNGR_REPOSITORY_ITEM_UNDO_CHECKOUT 		= 10606013;
	final int MNGR_REPOSITORY_ITEM_ROLLBACK			 	= 10606014;
	final int MNGR_REPOSITORY_ITEM_SPEC_VER				= 10606015; // specific version
	final int MNGR_REPOSITORY_ITEM_CLR_HISTORY			= 10606016;
	final int MNGR_REPOSITORY_ITEM_HISTORY_LIST			= 10606017;
	
	final int MNGR_REPOSITORY_ITEM_LINK_ALREADY_EXISTS	= 10606018;
	final int MNGR_REPOSITORY_ITEM_MOVE_ORG_ITEM_NOT_EXISTS	= 10606019;
	final int MNGR_REPOSITORY_ITEM_LINK_TO_CATEGORY		= 10606020;
	final int MNGR_REPOSITORY_ITEM_REMOVE_FROM_CATEGORY	= 10606021;
	final int MNGR_REPOSITORY_ITEM_GET_LIST_AUTH_USER	= 10606022;
	final int MNGR_REPOSITORY_ITEM_GET_LIST_AUTH_GROUP	= 10606023;
	final int MNGR_REPOSITORY_ITEM_ADD_ADMIN			= 10606024;
	final int MNGR_REPOSITORY_ITEM_REMOVE_ADMIN			= 10606025;
	final int MNGR_REPOSITORY_ITEM_UPDATE_DESCRIPTION	= 10606026;
	final int MNGR_REPOSITORY_ITEM_GET_BY_VERSION		= 10606027;
	final int MNGR_REPOSITORY_ITEM_GET_INFO				= 10606028;
	final int MNGR_REPOSITORY_ITEM_GET_ODI_OBJ			= 10606029;
	final int MNGR_REPOSITORY_ITEM_NOT_ACCEPTABLE		= 10606030;
	final int MNGR_REPOSITORY_FAIL_TO_DISTRIBUTE		= 10606031;
	
	final int MNGR_REPOSITORY_ITEM_NOT_FOUND			= 10606032;
	final int MNGR_REPOSITORY_ITEM_IO_ERROR				= 10606033;
	final int MNGR_REPOSITORY_ITEMPATH_ERROR			= 10606034;
	
	////////////// Category
	final int MNGR_REPOSITORY_CATEGORY					= 10607000;
	final int MNGR_REPOSITORY_CATEGORY_CREATE           = 10607001;
	final int MNGR_REPOSITORY_CATEGORY_DELETE           = 10607002;
	final int MNGR_REPOSITORY_CATEGORY_GETID			= 10607003;
	final int MNGR_REPOSITORY_CATEGORY_CHANGE_CATEGORY	= 10607004;
	final int MNGR_REPOSITORY_CATEGORY_EXIST_CHECK		= 10607005;
	final int MNGR_REPOSITORY_CATEGORY_UPDATENAME		= 10607006;
	final int MNGR_REPOSITORY_CATEGORY_OVER_VIEW		= 10607007;
	final int MNGR_REPOSITORY_CATEGORY_PARENT_NOT_EXISTS= 10607008;
	final int MNGR_REPOSITORY_CATEGORY_ALREADY_EXISTS	= 10607009;
	final int MNGR_REPOSITORY_CATEGORY_ADD_ADMIN		= 10607010;
	final int MNGR_REPOSITORY_CATEGORY_REMOVE_ADMIN		= 10607011;
	final int MNGR_REPOSITORY_CATEGORY_GET_CHILD		= 10607012;
	final int MNGR_REPOSITORY_CATEGORY_GET_INFO			= 10607013;
	final int MNGR_REPOSITORY_CATEGORY_GET_LIST_AUTH_USER		    = 10607014;
	final int MNGR_REPOSITORY_CATEGORY_GET_LIST_AUTH_GROUP			= 10607015;
	final int MNGR_REPOSITORY_CATEGORY_GET_ITEM_LIST				= 10607016;
	final int MNGR_REPOSITORY_CATEGORY_GET_ITEM_COUNT				= 10607017;
	
	////////////// Authority
	final int MNGR_REPOSITORY_AUTHO						= 10608000;
	final int MNGR_REPOSITORY_AUTHO_USER_TO_ITEM		= 10608001;
	final int MNGR_REPOSITORY_AUTHO_GROUP_TO_ITEM		= 10608002;
	final int MNGR_REPOSITORY_AUTHO_USER_TO_CATEGORY	= 10608003;
	final int MNGR_REPOSITORY_AUTHO_GROUP_TO_CATEGORY	= 10608004;
	/**
	 * This constant is an alias of MNGR_REPOSITORY_AUTHO_USER_TO_ITEM and has the same value,
	 * 10608001. A receiver cannot tell the two failures apart by code alone.
	 */
	final int MNGR_REPOSITORY_AUTHO_USER_TO_GROUP		= MNGR_REPOSITORY_AUTHO_USER_TO_ITEM;
	final int MNGR_REPOSITORY_AUTHO_GET_USER_ITEM		= 10608005;
	final int MNGR_REPOSITORY_AUTHO_GET_GROUP_ITEM		= 10608006;
	final int MNGR_REPOSITORY_AUTHO_GET_USER_CATEGORY	= 10608007;
	final int MNGR_REPOSITORY_AUTHO_GET_GROUP_CATEGORY	= 10608008;
	final int MNGR_REPOSITORY_AUTHO_ITEMS_IN_CATEOGRY_USER	= 10608009;
	final int MNGR_REPOSITORY_AUTHO_ITEMS_IN_CATEOGRY_GROUP	= 10608010;
	
	//////////////  Crypto.
	final int MNGR_REPOSITORY_CRYPTO                    = 10609000;
	final int MNGR_REPOSITORY_CRYPTO_NO_KEY_FILE        = 10609001;
	final int MNGR_REPOSITORY_CRYPTO_READ_KEY_FILE      = 10609002;
	final int MNGR_REPOSITORY_CRYPTO_NO_ALGORITHM       = 10609003;
	final int MNGR_REPOSITORY_CRYPTO_NO_PADDIN          = 10609004;
	final int MNGR_REPOSITORY_CRYPTO_NO_PROVIDER        = 10609005;
	final int MNGR_REPOSITORY_CRYPTO_INVALID_KEY        = 10609006;
	final int MNGR_REPOSITORY_CRYPTO_FAILED_CODE        = 10609007;
	
	////////////// Config
	final int MNGR_REPOSITORY_CONFIG                    = 10610000;
	final int MNGR_REPOSITORY_CONFIG_NO_CONFILE         = 10610001;
	final int MNGR_REPOSITORY_CONFIG_READ_CONFILE       = 10610002;
	final int MNGR_REPOSITORY_CONFIG_INVALID_SETTING    = 10610003;
	
	/**
	 * MNGR_REPOSITORY_FAIL_TO_INIT uses detail 004 of the config module 10, although its name has
	 * no CONFIG in it.
	 */
	final int MNGR_REPOSITORY_FAIL_TO_INIT 				= 10610004;
	
	////////////// Not supported / general
	final int MNGR_REPOSITORY_LOCAL_NOT_SUPPORT         = 10611000;
	final int MNGR_REPOSITORY_NOT_SUPPORT               = 10611001;
	final int MNGR_REPOSITORY_GENERAL					= 10611002;
	
	// ERROR_REPOSITORY 리턴값...
	final String RP_BLANK_STRING					= "";
	/**
	 * This is a string id that marks failure, compared as text. It is not the int RP_ITEM_NONE,
	 * even though both read as -1.
	 */
	final String RP_FAIL_ID							= "-1";
	
	/**
	 * Root ids exist in two forms, "0" and "/". Code comparing a category or group id against the
	 * root must check both the old and the new value.
	 */
	final String RP_OLD_ROOT_CATEGORY_ID			= "0";
	/**
	 * The new root id "/" has the form of a path rather than a number. Category and group ids are
	 * therefore handled as strings here, not parsed as ints.
	 */
	final String RP_NEW_ROOT_CATEGORY_ID			= "/";
	final String RP_OLD_ROOT_GROUP_ID				= "0";
	final String RP_NEW_ROOT_GROUP_ID				= "/";
	
	/**
	 * This is a fixed string id for the administrator account in the old id scheme.
	 */
	final String RP_OLD_ADMIN_ID					= "1048576";
}
