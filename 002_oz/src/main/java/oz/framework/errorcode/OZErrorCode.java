/*
 * Defines integer error codes as public static final constants, grouped under commented headings,
 * plus one static helper that builds a "cannot find" message. Nothing here holds state, and
 * nothing calls anything else, so callers read a constant or call the helper directly in any
 * order. Most headings own a numeric range whose base value ends in 000, and the members count
 * upward from that base. Each constant is an int compile-time constant, so Java copies its value
 * into every class that uses it; a changed number reaches those callers only after they are
 * recompiled. The headings are not always in numeric order in the file, so find the next free
 * value by searching the numbers rather than by reading the last line.
 */
package oz.framework.errorcode;

/**
 * Every member is static, so code reaches everything through the class name, and no instance state
 * is ever read or written.
 */
public class OZErrorCode {
    
    /**
     * Builds the result by string concatenation of fixed text and the three arguments, so a null
     * argument appears as the text null and an empty value gives two adjacent single quotes. Only
     * value is wrapped in quotes; target and key go in bare. Example: target "item", key "id" and
     * value "42" give Can not find item which has id '42'. The value is inserted exactly as
     * passed, so a value that contains a quote makes the quoting ambiguous; the result is plain
     * message text, not an escaped format.
     */
    public static String makeMsgCannotFindAhasB(String target, String key, String value) {
        return "Can not find " + target + " which has " + key + " '" + value + "'";
    }
    
// ---------------------- module -------------------------------------------
    // ---------------------- dm ------------------------------------------
		public static final int MDUL_DM_GENERAL                     = 10101000;
        public static final int MDUL_DM_GENERAL_CREATE_MODULE       = 10101001;
        public static final int MDUL_DM_GENERAL_SEND_MODULE         = 10101002;
        public static final int MDUL_DM_GENERAL_NO_DATASET_NAME     = 10101003;
        public static final int MDUL_DM_GENERAL_WRONG_PARAM_SYNTAX  = 10101004;
        public static final int MDUL_DM_GENERAL_DYNAMIC_FIELDINFO   = 10101005;
        public static final int MDUL_DM_GENERAL_READ_FROM_RESULTSET = 10101006;
        public static final int MDUL_DM_GENERAL_WRITE_IN_BUFFER     = 10101007;
        public static final int MDUL_DM_GENERAL_SCRIPT_COMPLIE      = 10101008;
        public static final int MDUL_DM_GENERAL_HTTP_URL_READ       = 10101009;
        public static final int MDUL_DM_GENERAL_HTTP_INVALID_URL    = 10101010;
        public static final int MDUL_DM_GENERAL_FILE_NOT_FOUND      = 10101011;
        public static final int MDUL_DM_GENERAL_FILE_IOERROR        = 10101012;
        public static final int MDUL_DM_GENERAL_NO_PARAM_VALUE      = 10101013;
        public static final int MDUL_DM_GENERAL_MESSAGE_SETTING     = 10101014;
        public static final int MDUL_DM_GENERAL_HTTP_SESSION_NOT_FOUND  = 10101015;
        public static final int MDUL_DM_GENERAL_INPUTSTREAM_IOERROR = 10101016;
        public static final int MDUL_DM_GENERAL_OUTPUTSTREAM_IOERROR= 10101017;
        public static final int MDUL_DM_GENERAL_READER_IOERROR      = 10101018;
        public static final int MDUL_DM_GENERAL_WRITER_IOERROR      = 10101019;
        
    // ---------------------- dm.rdb --------------------------------------
		public static final int MDUL_DM_RDB                         = 10102000;
		public static final int MDUL_DM_RDB_CONNECTION_BY_ALIAS     = 10102001;
        public static final int MDUL_DM_RDB_CONNECTION_NOR          = 10102002;
        public static final int MDUL_DM_RDB_CONNECTION_ETC          = 10102003;
        public static final int MDUL_DM_RDB_CREATE_PREPARE_STMT     = 10102004;
        public static final int MDUL_DM_RDB_CREATE_STATEMENT        = 10102005;
        public static final int MDUL_DM_RDB_CREATE_PREPARED_QUERY   = 10102006;
        public static final int MDUL_DM_RDB_EXECUTE_QUERY           = 10102007;
        public static final int MDUL_DM_RDB_NO_CONNECTION           = 10102008;
    // ---------------------- dm.uds --------------------------------------
		public static final int MDUL_DM_UDS                         = 10103000;
		public static final int MDUL_DM_UDS_NO_CLASS                = 10103001;
        public static final int MDUL_DM_UDS_CLASS_ILACCESS          = 10103002;
        public static final int MDUL_DM_UDS_STORE_CREATE            = 10103003;
        public static final int MDUL_DM_UDS_STORE_INVOKE            = 10103004;
        public static final int MDUL_DM_UDS_NO_RESULTSET            = 10103005;
        public static final int MDUL_DM_UDS_CREATE_UDS_RESULTSET    = 10103006;
        public static final int MDUL_DM_UDS_NOT_INIT_YET            = 10103007;
    // ---------------------- dm.msi --------------------------------------
		public static final int MDUL_DM_MSI                         = 10104000;
		public static final int MDUL_DM_MSI_NO_CLASS                = 10104001;
        public static final int MDUL_DM_MSI_CLASS_ILACCESS          = 10104002;
        public static final int MDUL_DM_MSI_STORE_CREATE            = 10104003;
        public static final int MDUL_DM_MSI_STORE_INVOKE            = 10104004;
        public static final int MDUL_DM_MSI_NO_IMPL                 = 10104005;
    // ---------------------- dm.sap --------------------------------------
		public static final int MDUL_DM_SAP                         = 10105000;
        public static final int MDUL_DM_SAP_CONNECT                 = 10105001;
        public static final int MDUL_DM_SAP_FAIL_TO_CREATE_FUNCTION = 10105002;
        public static final int MDUL_DM_SAP_FAIL_TO_CREATE_REPOSITORY = 10105003;
        public static final int MDUL_DM_SAP_NULL_SID                = 10105004;
    //  ----------------------- dm.group ----------------------------------
		public static final int MDUL_DM_GROUP                       = 10106000;
		public static final int MDUL_DM_GROUP_NO_SOURCESET          = 10106001;
        public static final int MDUL_DM_GROUP_READ_FROM_SOURCESET   = 10106002;
        public static final int MDUL_DM_GROUP_SAME_SOURCE_MASTER    = 10106003;
        public static final int MDUL_DM_GROUP_SOURCEFIELD_CALC      = 10106004;
        public static final int MDUL_DM_GROUP_SOURCESET_BIND        = 10106005;
    //  ----------------------- dm.convert --------------------------------
        public static final int MDUL_DM_CONVERT                     = 10107000;
        public static final int MDUL_DM_CONVERT_I_HC_TRANCE         = 10107001;
    //  ----------------------- dm.hc -------------------------------------
		public static final int MDUL_DM_HC                          = 10108000;
		public static final int MDUL_DM_HC_READ_AGENT               = 10108001;
	//  ----------------------- dm.csv ------------------------------------
		public static final int MDUL_DM_CSV                         = 10109000;
		public static final int MDUL_DM_CSV_UNSUPPORTED_ENCODE      = 10109001;
        public static final int MDUL_DM_CSV_READ_DATA               = 10109002;
        public static final int MDUL_DM_CSV_NO_FIELDINFO            = 10109003;
        public static final int MDUL_DM_CSV_CHECK_ERROR             = 10109004;
        public static final int MDUL_DM_CSV_FILE_IOERROR            = 10109005;
	//  ------------------------ dm.xml -----------------------------------
        public static final int MDUL_DM_XML                         = 10110000;
        public static final int MDUL_DM_XML_NO_ELEMENT_TO_SETNAME   = 10110001;
        public static final int MDUL_DM_XML_READ_DOC                = 10110002;
        public static final int MDUL_DM_XML_INVALID_FORMAT          = 10110003;
        public static final int MDUL_DM_XML_PARSE_ERROR             = 10110004;
        public static final int MDUL_DM_XML_MAKE_PARSER             = 10110005;
        public static final int MDUL_DM_XML_STORE_INIT_ERROR        = 10110006;
    //  ------------------------ dm.paramloader ---------------------------
    	public static final int MDUL_DM_PARAMLOADER                 = 10120000;
    	public static final int MDUL_DM_PARAMLOADER_NOFILE          = 10120001;
        public static final int MDUL_DM_PARAMLOADER_READ            = 10120002;
        public static final int MDUL_DM_PARAMLOADER_INVALID_FORM    = 10120003;
        public static final int MDUL_DM_PARAMLOADER_PARSE_ERROR     = 10120004;
        public static final int MDUL_DM_PARAMLOADER_MAKE_PARSER     = 10120005;
    //  ------------------------ dm.parameter -----------------------------
        public static final int MODUL_DM_PARAMETER_NODATASET        = 10130001;
        public static final int MODUL_DM_PARAMETER_STATEEMPTY       = 10130002;
        public static final int MODUL_DM_PARAMETER_NOFIELD          = 10130003;
        public static final int MODUL_DM_PARAMETER_INVALID_TYPE     = 10130004;
        public static final int MODUL_DM_PARAMETER_NULL_VALUE       = 10130005;
    //  ------------------------ dm.loader --------------------------------
        public static final int MODUL_LOADER_NOFILE                 = 10140001;
        public static final int MODUL_LOADER_FILE_IOERROR           = 10140002;
        public static final int MODUL_LOADER_INVALID_XML            = 10140003;
    //  ------------------------ dm.dataset -------------------------------
        public static final int MODUL_DM_NULL_DATASET               = 10150001;
        public static final int MODUL_DM_DATASET_NULL_FIELD         = 10150002;
        public static final int MODUL_DM_FIELD_VALUE_DOTPOINT       = 10150003;
    //  ------------------------ etc.general ------------------------------
        public static final int MODUL_GENERAL_WRITE_CONFFILE        = 10160001;
        public static final int MODUL_GENERAL_ISDIRECTORY           = 10160002;
        public static final int MODUL_GENERAL_DIRECTORY_CREATE      = 10160003;
        public static final int MODUL_GENERAL_NETWORK_IOERROR       = 10160004;
        public static final int MODUL_GENERAL_UNKNOWN_ERROR         = 10160005;
    // ---------------------- etc -----------------------------------------
        // xmlparser
        public static final int MODUL_XMLPARSER_CLASSNOTFOUND       = 10170001;
        public static final int MODUL_XMLPARSER_SAXERROR            = 10170002;
        public static final int MODUL_XMLPARSER_DOMERROR            = 10170003;
        
// ---------------------- manager ------------------------------------------
    // ---------------------- connection pool -----------------------------
		public static final int MNGR_CONNPOOL_CONFIG                = 10201000;
        /**
         * The members of the connection pool block take 10201001 through 10201004.
         */
        public static final int MNGR_CONNPOOL_CONFIG_SAVE           = 10201001;
        public static final int MNGR_CONNPOOL_CONFIG_ADDPOOL        = 10201002;
        public static final int MNGR_CONNPOOL_CONFIG_REMOVEPOOL     = 10201003;
        public static final int MNGR_CONNPOOL_CONFIG_DBTMPL         = 10201004;
    // ---------------------- cache -----------------------------------------
		public static final int MNGR_CACHE_GENERAL                  = 10301000;
		public static final int MNGR_CACHE_GENERAL_NOFILE           = 10301001;
        public static final int MNGR_CACHE_GENERAL_READ_CONFFILE    = 10301002;
        /**
         * The cache values skip 10301003 and continue at 10301004, so the number of lines in a
         * block does not give the next free value. Take the highest existing value plus one
         * instead.
         */
        public static final int MNGR_CACHE_GENERAL_CONFIGURE        = 10301004;
        public static final int MNGR_CACHE_GENERAL_MAKE_CACHEFIlE   = 10301005;
        public static final int MNGR_CACHE_GENERAL_NO_CACHEFILE     = 10301006;
        public static final int MNGR_CACHE_GENERAL_READ_CACHEFILE   = 10301007;
    // ---------------------- monitor ---------------------------------------
		public static final int MNGR_MONITOR_GENERAL                = 10401000;
		public static final int MNGR_MONITOR_GENERAL_NO_LOGFILE     = 10401001;
        public static final int MNGR_MONITOR_GENERAL_READ_LOGFILE   = 10401002;
        public static final int MNGR_MONITOR_GENERAL_NO_CONFILE     = 10401003;
        public static final int MNGR_MONITOR_GENERAL_READ_CONFILE   = 10401004;
	// ---------------------- log -------------------------------------------
        public static final int MNGR_LOG_GENERAL                    = 10501000;
        public static final int MNGR_LOG_GENERAL_READ_CONF_FILE     = 10501001;      
        public static final int MNGR_LOG_GENERAL_READ_CONFIGRATION  = 10501002;
        public static final int MNGR_LOG_GENERAL_SAVE_CONF_FILE     = 10501003;
        public static final int MNGR_LOG_GENERAL_NO_LOGFILE         = 10501004;
        public static final int MNGR_LOG_GENERAL_READ_LOGFILE       = 10501005;
    // ---------------------- repository ------------------------------------
        // ------------------- repository.data-handling ---------------------
        public static final int MNGR_REPOSITORY_DATAHANDLE          = 10601000;
        public static final int MNGR_REPOSITORY_DATAHANDLE_INT_VALUE= 10601001;
        public static final int MNGR_REPOSITORY_DATAHANDLE_CLOSE_STMT= 10601002;
        // ------------------- repository.db ---------------------------------
        public static final int MNGR_REPOSITORY_DB                  = 10602000;
        public static final int MNGR_REPOSITORY_DB_INSERT           = 10602001;
        public static final int MNGR_REPOSITORY_DB_DELETE           = 10602002;
        public static final int MNGR_REPOSITORY_DB_UPDATE           = 10602003;
        public static final int MNGR_REPOSITORY_DB_EMPTY_ALIAS      = 10602004;
        public static final int MNGR_REPOSITORY_DB_FAIL_TO_CONN     = 10602005;
        // ------------------- repository.file -------------------------------
        public static final int MNGR_REPOSITORY_FILE                = 10603000;
        // ------------------- repository.group ------------------------------
		public static final int MNGR_REPOSITORY_GROUP               = 10604000;
		public static final int MNGR_REPOSITORY_GROUP_GETID         = 10604001;
		public static final int MNGR_REPOSITORY_GROUP_CREATE        = 10604002;
		public static final int MNGR_REPOSITORY_GROUP_DELETE        = 10604003;
		public static final int MNGR_REPOSITORY_GROUP_UPDATENAME    = 10604004;
		public static final int MNGR_REPOSITORY_GROUP_UPDATEADMIN   = 10604005;
		public static final int MNGR_REPOSITORY_GROUP_UPDATE_PARENT = 10604006;
        public static final int MNGR_REPOSITORY_GROUP_REMOVE_ADMIN  = 10604007;
		public static final int MNGR_REPOSITORY_GROUP_GET_INFO      = 10604008;
		public static final int MNGR_REPOSITORY_GROUP_GET_CHILD_INFO= 10604009;
        public static final int MNGR_REPOSITORY_GROUP_GET_PARENT_INFO=10604010;
		public static final int MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_CATEGORY =10604011;
		public static final int MNGR_REPOSITORY_GROUP_GET_LIST_AUTH_TO_ITEM = 10604012;
		// ------------------- repository.user -------------------------------
		public static final int MNGR_REPOSITORY_USER                = 10605000;
		public static final int MNGR_REPOSITORY_USER_CREATE         = 10605001;
        public static final int MNGR_REPOSITORY_USER_NO_PWD         = 10605002;
        public static final int MNGR_REPOSITORY_USER_PWD_SHORT      = 10605003;
        public static final int MNGR_REPOSITORY_USER_NO_NAME        = 10605004;
        public static final int MNGR_REPOSITORY_USER_EXIST_NAME     = 10605005;
        public static final int MNGR_REPOSITORY_USER_FAIL_SAME      = 10605006;
        public static final int MNGR_REPOSITORY_DELETE              = 10605007;
        public static final int MNGR_REPOSITORY_DELETE_ADMIN        = 10605008;
        public static final int MNGR_REPOSITORY_USER_SESSIONID      = 10605009;
        public static final int MNGR_REPOSITORY_USER_UPDATENAME     = 10605010;
        public static final int MNGR_REPOSITORY_USER_UPDATEPWD      = 10605011;
        public static final int MNGR_REPOSITORY_USER_CHECKPWD       = 10605012;
        public static final int MNGR_REPOSITORY_USER_LOGOUT         = 10605013;
        public static final int MNGR_REPOSITORY_USER_LOGIN          = 10605014;
        public static final int MNGR_REPOSITORY_USER_CHECK_LOGIN    = 10605015;
        public static final int MNGR_REPOSITORY_USER_ENABLELOGIN    = 10605016;
        public static final int MNGR_REPOSITORY_USER_DISABLELOGIN   = 10605017;
        public static final int MNGR_REPOSITORY_USER_CHANG_DESC     = 10605018;
        public static final int MNGR_REPOSITORY_USER_GET_DESC       = 10605019;
        public static final int MNGR_REPOSITORY_USER_IS_CHECKOUT    = 10605020;
        public static final int MNGR_REPOSITORY_DELETE_GUEST        = 10605021;
        public static final int MNGR_REPOSITORY_MOVE_GROUP_GUEST    = 10605022;
        public static final int MNGR_REPOSITORY_MOVE_GROUP_ADMIN    = 10605023;
        public static final int MNGR_REPOSITORY_DST_GROUP_NOT_EXISTS= 10605024;
        public static final int MNGR_REPOSITORY_USER_NOT_EXISTS     = 10605025;
        public static final int MNGR_REPOSITORY_USER_DELETE         = 10605026;
        public static final int MNGR_REPOSITORY_USER_ADD_GROUP      = 10605027;
        public static final int MNGR_REPOSITORY_USER_REMOVE_GROUP   = 10605028;
        public static final int MNGR_REPOSITORY_USER_GET_INFO       = 10605029;
        public static final int MNGR_REPOSITORY_USER_CHECK_PWD      = 10605030;
        public static final int MNGR_REPOSITORY_USER_LIST_IN_GROUP  = 10605031;
        public static final int MNGR_REPOSITORY_USER_GET_ID         = 10605032;
        public static final int MNGR_REPOSITORY_USER_GET_LIST_AUTH_CATEGORY = 10605033;
        public static final int MNGR_REPOSITORY_USER_GET_LIST_AUTH_ITEM     = 10605034;
        public static final int MNGR_REPOSITORY_USER_GET_IS_GROUP_ADMIN     = 10605035;
        public static final int MNGR_REPOSITORY_USER_GET_IS_CATEGORY_ADMIN  = 10605036;
        public static final int MNGR_REPOSITORY_USER_GET_IS_ITEM_ADMIN      = 10605037;
        public static final int MNGR_REPOSITORY_MOVE_GROUP_EVERYBODY        = 10605038;
    	/**
    	 * These lines are indented differently, but the values continue the user block without a
    	 * break, from 10605039 through 10605042.
    	 */
    	public static final int MNGR_REPOSITORY_USER_CHANG_IP               = 10605039;
    	public static final int MNGR_REPOSITORY_USER_ADD_ADMIN              = 10605040;
    	public static final int MNGR_REPOSITORY_USER_REMOVE_ADMIN           = 10605041;
    	public static final int MNGR_REPOSITORY_USER_HISTORY_LIST           = 10605042;
    	
    	
		public static final int MNGR_REPOSITORY_XXX                 = 0;
		// add +1 whenever generate new error number
		// ------------------- repository.item -------------------------------
		public static final int MNGR_REPOSITORY_ITEM                    = 10606000;
		public static final int MNGR_REPOSITORY_ITEM_CREATE             = 10606001;
		public static final int MNGR_REPOSITORY_ITEM_DELETE             = 10606002;
		public static final int MNGR_REPOSITORY_ITEM_DIRECT             = 10606003;
		public static final int MNGR_REPOSITORY_ITEM_GET                = 10606004;
		public static final int MNGR_REPOSITORY_ITEM_EXIST_CHECK        = 10606005;
		public static final int MNGR_REPOSITORY_ITEM_UPDATE             = 10606006;
		public static final int MNGR_REPOSITORY_ITEM_UPDATE_DIRECT      = 10606007;
		public static final int MNGR_REPOSITORY_ITEM_UPDATENAME         = 10606008;
		public static final int MNGR_REPOSITORY_ITEM_GETID              = 10606009;
		public static final int MNGR_REPOSITORY_ITEM_CHANGE_CATEGORY    = 10606010;
		public static final int MNGR_REPOSITORY_ITEM_CHECKIN            = 10606011;
		public static final int MNGR_REPOSITORY_ITEM_CHECKOUT           = 10606012;
		public static final int MNGR_REPOSITORY_ITEM_UNDO_CHECKOUT      = 10606013;
		public static final int MNGR_REPOSITORY_ITEM_ROLLBACK           = 10606014;
		public static final int MNGR_REPOSITORY_ITEM_SPEC_VER           = 10606015;
		public static final int MNGR_REPOSITORY_ITEM_CLR_HISTORY        = 10606016;
		public static final int MNGR_REPOSITORY_ITEM_HISTORY_LIST       = 10606017;
		public static final int MNGR_REPOSITORY_ITEM_LINK_ALREADY_EXISTS= 10606018;
		public static final int MNGR_REPOSITORY_ITEM_MOVE_ORG_ITEM_NOT_EXISTS = 10606019;
		public static final int MNGR_REPOSITORY_ITEM_LINK_TO_CATEGORY  = 10606020;
		public static final int MNGR_REPOSITORY_ITEM_REMOVE_FROM_CATEGORY = 10606021;
		public static final int MNGR_REPOSITORY_ITEM_GET_LIST_AUTH_USER = 10606022;
		public static final int MNGR_REPOSITORY_ITEM_GET_LIST_AUTH_GROUP = 10606023;
		public static final int MNGR_REPOSITORY_ITEM_ADD_ADMIN           = 10606024;
		public static final int MNGR_REPOSITORY_ITEM_REMOVE_ADMIN        = 10606025;
		public static final int MNGR_REPOSITORY_ITEM_UPDATE_DESCRIPTION  = 10606026;
		public static final int MNGR_REPOSITORY_ITEM_GET_BY_VERSION      = 10606027;
		public static final int MNGR_REPOSITORY_ITEM_GET_INFO            = 10606028;
		public static final int MNGR_REPOSITORY_ITEM_GET_ODI_OBJ         = 10606029;
		
		
		/**
		 * The numbering continues from 10606029 across the blank lines above. These lines take
		 * 10606030 through 10606034, and the comment below marks where the next item code is
		 * added.
		 */
		public static final int MNGR_REPOSITORY_ITEM_NOT_ACCEPTABLE     = 10606030;
        public static final int MNGR_REPOSITORY_FAIL_TO_DISTRIBUTE      = 10606031;
		public static final int MNGR_REPOSITORY_ITEM_NOT_FOUND          = 10606032;
	    public static final int MNGR_REPOSITORY_ITEM_IO_ERROR           = 10606033;
	    public static final int MNGR_REPOSITORY_ITEMPATH_ERROR = 10606034;
		// add +1 whenever generate new error number
		
        // ------------------- repository.category ---------------------------
		public static final int MNGR_REPOSITORY_CATEGORY                = 10607000;
		public static final int MNGR_REPOSITORY_CATEGORY_CREATE         = 10607001;
		public static final int MNGR_REPOSITORY_CATEGORY_DELETE         = 10607002;
		public static final int MNGR_REPOSITORY_CATEGORY_GETID          = 10607003;
		public static final int MNGR_REPOSITORY_CATEGORY_CHANGE_CATEGORY= 10607004;
		public static final int MNGR_REPOSITORY_CATEGORY_EXIST_CHECK    = 10607005;
		public static final int MNGR_REPOSITORY_CATEGORY_UPDATENAME     = 10607006;
		public static final int MNGR_REPOSITORY_CATEGORY_OVER_VIEW      = 10607007;
		public static final int MNGR_REPOSITORY_CATEGORY_PARENT_NOT_EXISTS = 10607008;
		public static final int MNGR_REPOSITORY_CATEGORY_ALREADY_EXISTS = 10607009;
		public static final int MNGR_REPOSITORY_CATEGORY_ADD_ADMIN      = 10607010;
		public static final int MNGR_REPOSITORY_CATEGORY_REMOVE_ADMIN   = 10607011;
		public static final int MNGR_REPOSITORY_CATEGORY_GET_CHILD      = 10607012;
		public static final int MNGR_REPOSITORY_CATEGORY_GET_INFO       = 10607013;
		public static final int MNGR_REPOSITORY_CATEGORY_GET_LIST_AUTH_USER  = 10607014;
		public static final int MNGR_REPOSITORY_CATEGORY_GET_LIST_AUTH_GROUP = 10607015;
		public static final int MNGR_REPOSITORY_CATEGORY_GET_ITEM_LIST       = 10607016;
		public static final int MNGR_REPOSITORY_CATEGORY_GET_ITEM_COUNT      = 10607017;
		
		// ------------------- repository.autho ------------------------------
		public static final int MNGR_REPOSITORY_AUTHO                   = 10608000;
		public static final int MNGR_REPOSITORY_AUTHO_USER_TO_ITEM     = 10608001;
		public static final int MNGR_REPOSITORY_AUTHO_GROUP_TO_ITEM    = 10608002;
		public static final int MNGR_REPOSITORY_AUTHO_USER_TO_CATEGORY = 10608003;
		public static final int MNGR_REPOSITORY_AUTHO_GROUP_TO_CATEGORY= 10608004;
		public static final int MNGR_REPOSITORY_AUTHO_USER_TO_GROUP    = 10608001;
		public static final int MNGR_REPOSITORY_AUTHO_GET_USER_ITEM    = 10608005;
		public static final int MNGR_REPOSITORY_AUTHO_GET_GROUP_ITEM   = 10608006;
		public static final int MNGR_REPOSITORY_AUTHO_GET_USER_CATEGORY= 10608007;
		public static final int MNGR_REPOSITORY_AUTHO_GET_GROUP_CATEGORY = 10608008;
        public static final int MNGR_REPOSITORY_AUTHO_ITEMS_IN_CATEOGRY_USER = 10608009;
        public static final int MNGR_REPOSITORY_AUTHO_ITEMS_IN_CATEOGRY_GROUP = 10608010;
		//------------------ repository.crypto ------------------------------
        public static final int MNGR_REPOSITORY_CRYPTO                  = 10609000;
        public static final int MNGR_REPOSITORY_CRYPTO_NO_KEY_FILE      = 10609001;
        public static final int MNGR_REPOSITORY_CRYPTO_READ_KEY_FILE    = 10609002;
        public static final int MNGR_REPOSITORY_CRYPTO_NO_ALGORITHM     = 10609003;
        public static final int MNGR_REPOSITORY_CRYPTO_NO_PADDIN        = 10609004;
        public static final int MNGR_REPOSITORY_CRYPTO_NO_PROVIDER      = 10609005;
        public static final int MNGR_REPOSITORY_CRYPTO_INVALID_KEY      = 10609006;
        public static final int MNGR_REPOSITORY_CRYPTO_FAILED_CODE      = 10609007;
        // ------------------- repository.config -----------------------------
		public static final int MNGR_REPOSITORY_CONFIG                  = 10610000;
		public static final int MNGR_REPOSITORY_CONFIG_NO_CONFILE       = 10610001;
		public static final int MNGR_REPOSITORY_CONFIG_READ_CONFILE     = 10610002;
		public static final int MNGR_REPOSITORY_CONFIG_INVALID_SETTING  = 10610003;
		public static final int MNGR_REPOSITORY_FAIL_TO_INIT            = 10610004;
		// ------------------- repository.general ----------------------------
        public static final int MNGR_REPOSITORY_LOCAL_NOT_SUPPORT       = 10611000;
        public static final int MNGR_REPOSITORY_NOT_SUPPORT             = 10611001;
        public static final int MNGR_REPOSITORY_GENERAL                 = 10611002;
        
    // ---------------------- security -----------------------------           
        //------------------- security.general -------------------------------     
        public static final int MNGR_SECURITY_GENERAL           = 10701000;
        public static final int MNGR_SECURITY_GENERAL_INVALID_SESSION = 10701001;
        public static final int MNGR_SECURITY_GENERAL_TIME_CONTROL = 10701002;
        public static final int MNGR_SECURITY_GENERAL_FORCE_LOGOUT = 10701003;
        public static final int MNGR_SECURITY_GENERAL_NO_CONFILE  = 10701004;
        public static final int MNGR_SECURITY_GENERAL_READ_CONFILE = 10701005;
        public static final int MNGR_SECURITY_GENERAL_SESSION_TIMEOUT = 10701006;
        public static final int MNGR_SECURITY_GENERAL_DENY_CLIENT = 10701007;
        public static final int MNGR_SECURITY_GENERAL_CIF_DIRECTORY = 10701008;
        public static final int MNGR_SECURITY_GENERAL_CIF_CREATE = 10701009;
        public static final int MNGR_SECURITY_ACCESS_DENY_CLIENT = 10701010;
        //------------------- security.permission ---------------------------------------
        public static final int MNGR_SECURITY_PERM                   = 10702000;
        public static final int MNGR_SECURITY_PERM_ADMINONLY         = 10702001;
        public static final int MNGR_SECURITY_PERM_GROUPADMIN        = 10702002;
        public static final int MNGR_SECURITY_PERM_USER_SELF         = 10702003;
        public static final int MNGR_SECURITY_PERM_CATEGORY_V        = 10702004;
        public static final int MNGR_SECURITY_PERM_CATEGORY_R        = 10702005;
        public static final int MNGR_SECURITY_PERM_CATEGORY_W        = 10702006;
        public static final int MNGR_SECURITY_PERM_ITEM_V            = 10702007;
        public static final int MNGR_SECURITY_PERM_ITEM_R            = 10702008;
        public static final int MNGR_SECURITY_PERM_ITEM_W            = 10702009;
        public static final int MNGR_SECURITY_PERM_CATEGORY_MOVE     = 10702010;
        public static final int MNGR_SECURITY_PERM_CATEGORYADMIN     = 10702011;
        public static final int MNGR_SECURITY_PERM_ITEMADMIN         = 10702012;
        public static final int MNGR_SECURITY_ADMIN_GROUP_RESTRICTION= 10702013;
        
        
// ------------------------ common -----------------------------------------
        //------------------- common.protocol
        public static final int COMMON_PROTOCOL_SERVER    = 10901000;
        public static final int COMMON_PROTOCOL_SERVER_FORCE_LOGOUT   =10901001;
        //------------------- common.protocol.client
        public static final int COMMON_PROTOCOL_CLIENT = 10902000;
        public static final int COMMON_PROTOCOL_CLIENT_READDATAINFO =10902001;
        //------------------- common.unknownService
        public static final int COMMON_PROTOCOL_UNKNOWN_SERVICE = 10903000;
// ------------------------ use-specific-language --------------------------
        public static final int MNGR_USL_GENERAL = 11101000;
        public static final int MNGR_USL_CANT_USE_BOTH_VER25_VER30 = 11101001;
        public static final int MNGR_USL_CLIENT_VER25_BUT_SERVER_VER30 = 11101002;
        public static final int MNGR_USL_NON_USL_REQUEST_TO_USL_SERVER = 11101003; 
        
        
// ------------------ repository-ad-eai agent ---------------------------
        public static final int REPOSITORY_AGENT_GENERAL    = 12001000;
        public static final int REPOSITORY_AGENT_INVALID_OZURL = 12001001;
        public static final int REPOSITORY_AGENT_LOCAL_ODI   = 12001002;
        public static final int REPOSITORY_AGENT_SRC_TYPE   = 12001003;
        public static final int REPOSITORY_AGENT_NO_FILE    = 12001004;
        public static final int REPOSITORY_AGENT_FAIL_CONNECTION = 12001005;
        public static final int REPOSITORY_AGENT_READ_DATA  = 12001006;
        
        
// -------------------- license ----------------------------------------------
        public static final int MNGR_LICENSE_GENERAL = 13001000;
        public static final int MNGR_LICENSE_UNKNOWN_PRODUCT = 13001001;
        public static final int MNGR_LICENSE_RESOURCE_LOCATION_LOAD_FAIL = 13001002;
        public static final int MNGR_LICENSE_FAIL_TO_LOAD_COMMAND = 13001003;
        public static final int MNGR_LICENSE_NOT_SUPPORTED_SERVICE = 13001004;
        public static final int MNGR_LICENSE_FAIL_TO_CREATE_SERVICE = 13001005;
        public static final int MNGR_LICENSE_NOTFOUND  = 13001006;
        public static final int MNGR_LICENSE_FILE_IOERROR = 13001007;
        public static final int MNGR_LICENSE_INVALID_XML = 13001008;
        public static final int MNGR_LICENSE_OZ_LICENSE = 13001009;
        public static final int MNGR_LICENSE_ATTRIBUTE  = 13001010;
// -------------------- resource ---------------------------------------------
        public static final int RESOURCE_GENERAL = 14001000;
        public static final int RESOURCE_INCORRECT_TYPE = 14001002;
// -------------------- data manager -----------------------------------------
        public static final int MNGR_DATAMODULE_GENERAL     = 15001000;
        public static final int MNGR_DATAMODULE_GENERAL_NOFILE   = 15001001;
        public static final int MNGR_DATAMODULE_GENERAL_READ_CONFFILE = 15001002;
        public static final int MNGR_DATAMODULE_NOT_SUPPORT = 15001003;
        public static final int MNGR_DATAMODULE_NOT_FOUND   = 15001004;
        public static final int MNGR_DATAMODULE_IO_ERROR    = 15001005;
        public static final int MNGR_DATAMODUL_SDM_NULL_DATASET = 15001006; 
        public static final int MNGR_DATAMODUL_SDM_INVALID_INDEX = 15001007; 
//------------------------- Sap Connection ----------------------------------------
        public static final int MNGR_SAP_GENERAL            = 16001000;
        public static final int MNGR_SAP_GENERAL_NOFILE     = 16001001;
        public static final int MNGR_SAP_GENERAL_READ_CONFFILE = 16001002;
        public static final int MNGR_SAP_ALIAS_ADD_ERROR    = 16001003;
        public static final int MNGR_SAP_ALIAS_MODIFY_ERROR = 16001004;
        public static final int MNGR_SAP_ALIAS_REMOVE_ERROR = 16001005;
//------------------------- DBInformation Manager ----------------------------------------
        public static final int MNGR_DBIM_GENERAL           = 17001000;
        public static final int MNGR_DBIM_GENERAL_NOFILE    = 17001001;
//------------------------- Runtime error occurred in OzServer ----------------------------------------
        public static final int COMMON_RUNTIME_ERROR        = 18000000;
//------------------------- Client Information Manager ----------------------------------------
        public static final int MNGR_CIM_GENERAL            = 19001000;
        public static final int MNGR_CIM_ADDRESS_GENERAL    = 19002000;
        
//------------------------  Service Pool Error ----------------------------------------------------
        public static final int MDUL_SPL_FAIL_TO_INIT = 20001000;
        public static final int MDUL_SPL_FAIL_TO_CONFIRM_SERVICE = 20001010;
            public static final int MDUL_SPL_FAIL_TO_CS_DISALLOWED_IP = 20001011;
            public static final int MDUL_SPL_FAIL_TO_CS_NOT_SUPPORTED_SERVICE = 20001012;
            public static final int MDUL_SPL_FAIL_TO_CS_MAX_CONCURRENT_SERVICE_EXEED = 20001013;
        public static final int MDUL_SPL_FAIL_TO_CONFIRM_CONNECTION = 20001020;
        public static final int MDUL_SPL_FAIL_TO_CONFIRM_UDS = 20001030;
            public static final int MDUL_SPL_FAIL_TO_CU_DISALLOWED_CLASS = 20001031;
            public static final int MDUL_SPL_FAIL_TO_CU_TEMPORARILY_DISABLED = 20001032;
            public static final int MDUL_SPL_FAIL_TO_CU_EXPIRED = 20001033;
        
// ----------------------- ITEM ENCRYPTION ERROR -----------------------------------        
        public static final int MDUL_ITEMENC_INVALID_PASSWORD = 21001001;

        
 //----------------------- WebService ------------------------------------------------------------
        public static final int WEBSERVICE_GENERAL_ERROR      = 22001000;
        public static final int WEBSERVICE_PARSER_ERROR       = 22001010;
        public static final int WEBSERVICE_NOT_SERVICE        = 22001020;
        public static final int WEBSERVICE_USER_ERROR         = 22001030;
        
 //----------------------- JavaScript ------------------------------------------------------------
        public static final int MDUL_DM_JAVASCRIPT_RUNTIME_ERROR = 25001000;
        public static final int MDUL_DM_JAVASCRIPT_INVALID_ERROR = 25001001;         
  // ----------------------- DB Information Manager ---------------------------------------------------
        
        public static final int MNGR_DATASOURCE_RESOLVE_FAILURE = 24001000;
        public static final int MNGR_DATASOURCE_INVALID_VENDOR_TYPE = 24001001;
        public static final int MNGR_DATASOURCE_ALIAS_DUPLICATED = 24001002;
        public static final int MNGR_DATASOURCE_ALIAS_NOT_EXIST = 24001003;
        public static final int MNGR_DATASOURCE_FILE_IO_ERROR = 24001004;
        
        //-----------------------OZTransaction information -----------------------------------------
        public static final int OZTRANSACTION_GENERAL = 26000000; 
        public static final int OZTRANSACTION_ITEM_NOT_FOUND = 26000001;
        public static final int OZTRANSACTION_ITEM_ERROR = 26000002;
        public static final int OZTRANSACTION_EXEC_ERROR = 26000003;
        public static final int OZTRANSACTION_LICENSE_FAIL = 26000004;
        
      //----------------------- SVGViewer error ---------------------------------------------------
        public static final int SVGVIEWER_GENERAL                       = 27000000;
        public static final int SVGVIEWER_SCHEDULER_NOT_FOUND           = 27000001;
        public static final int SVGVIEWER_RESTFUL_IOERROR               = 27000002;
        public static final int SVGVIEWER_RESTFUL_NOJSONVALUE           = 27000003;
        public static final int SVGVIEWER_SCHEDUlER_NETWORK_IOERROR     = 27000004;
        public static final int SVGVIEWER_GZIP_IOERROR                  = 27000005;
        public static final int SVGVIEWER_RESTFUL_NOTOKENVALUE          = 27000006;
        public static final int SVGVIEWER_SESSIONKEY_NOT_FOUND          = 27000007;
        public static final int SVGVIEWER_PAGE_EXPIRED                  = 27000008;
        public static final int SVGVIEWER_GENERAL_NO_CONFILE            = 27000009;
        public static final int SVGVIEWER_GENERAL_READ_CONFILE          = 27000010;        
        public static final int SVGVIEWER_ALIAS_ADD_ERROR               = 27000011;
        public static final int SVGVIEWER_ALIAS_MODIFY_ERROR            = 27000012;
        public static final int SVGVIEWER_ALIAS_REMOVE_ERROR            = 27000013;

         //----------------------- WebConsole error ---------------------------------------------------
        public static final int WEBCONSOLE_GENERAL                     = 28000000;
        public static final int WEBCONSOLE_GENERAL_NOFILE              = 28000001;
        
        //----------------------- NOSQL Connection ----------------------------------------------------
        public static final int MDUL_DM_NOSQL               = 28001000;
        public static final int MDUL_DM_NOSQL_CONNECT       = 28001001;
        public static final int MNGR_NOSQL_GENERAL_NOFILE = 28001002;
        public static final int MNGR_NOSQL_GENERAL_READ_CONFFILE = 28001003;
        public static final int MNGR_NOSQL_RESOLVE_FAILURE = 28001004;
        public static final int MNGR_NOSQL_INVALID_VENDOR_TYPE = 28001005;
        public static final int MNGR_NOSQL_ALIAS_DUPLICATED = 28001006;
        public static final int MNGR_NOSQL_ALIAS_NOT_EXIST = 28001007;
        public static final int MNGR_NOSQL_FILE_IO_ERROR = 28001008;
        
        //----------------------- QR-Code  ----------------------------------------------------------
        public static final int MNGR_QRCODE_GENERAL                  = 29000000;
        public static final int MNGR_QRCODE_NOT_SUPPORT              = 29000001;
        public static final int MNGR_QRCODE_INFO_NOT_MATCH           = 29000002;
        public static final int MNGR_QRCODE_ISSUE_NOT_FOUND          = 29000003;
        
        //-----------------------  RestAPI --------------------------------------------------------------
        public static final int MNGR_DM_RESTAPI_GENERAL = 30000000;
        public static final int MNGR_RESTAPI_NOFILE = 30000001;
        public static final int MNGR_RESTAPI_READ_CONFFILE = 30000002;
        public static final int MNGR_RESTAPI_ALIAS_DUPLICATED = 30000003;
        public static final int MNGR_RESTAPI_ALIAS_NOT_EXIST = 30000004;
        public static final int MNGR_RESTAPI_FILE_IO_ERROR = 30000005;
        public static final int MNGR_RESTAPI_RESOLVE_FAILURE = 30000006;
}
