package oz.framework.cp.message;

/**
 * Message codes are grouped by numeric range. Any new code must not reuse a value already taken
 * unless the two names are meant as aliases.
 */
public interface OZFrameworkConst
{

	final int 	GET_DATAMODULE						= 380;
	final int 	GET_DEFAULT_PARAMETER				= 381;
	final int 	GET_USDM							= 382;
	/**
	 * GET_USDM2 is 384, numbered after GET_APPLICATION_DM (383), so the values in this block are
	 * not in line order.
	 */
	final int 	GET_USDM2							= 384;
	final int	GET_APPLICATION_DM					= 383;
	final int 	GET_DATABIND_CONFIG					= 385;
	final int 	SET_DATABIND_CONFIG					= 386;
	
	final int 	GET_POOL_INFO						= 400;
	final int 	GET_POOL_STATUS_LIST				= 401;
	final int 	GET_POOL_INFO_LIST					= 402;
	final int 	ADD_POOL							= 403;
	final int 	REMOVE_POOL							= 404;
	final int 	SAVE								= 405;

    final int   GET_CONFIG							= 406;
    final int   CONFIGURE_PROPERTY					= 407;

    final int   CONFIGURE_STRING					= 408;
    final int   GET_FILE_APPENDER_FILE				= 409;
    final int   SET_PRIORITY						= 410;
    
	final int 	GET_VERSIONS						= 411;
	final int 	GARBAGE_COLLECT						= 412;
	final int 	GET_MEMORYINFO						= 413;
	final int 	GET_HANDLER_COUNT					= 414;
	
	final int 	GET_MEMORY_STATUS					= 415;
	final int 	GET_CUMULATED_COUNT					= 416;
	final int 	GET_CUMULATED_TIMER					= 417;
	final int 	GET_DYNAMIC_INFOMATION				= 418;
	final int 	DOWN_MONITOR_LOG					= 419;
	final int 	GET_CACHE_CONFIG					= 420;
	final int 	SET_CACHE_CONFIG					= 421;
	final int 	LOGAGENT_TEST						= 422;
	final int 	GET_REALTIME_LOG					= 423;
	final int 	GET_REALTIME_MONITOR_LOG			= 424;
	/**
	 * The gaps at 425 to 430 and between 431 and 434 are unassigned here. Check before filling
	 * them.
	 */
	final int 	GET_LICENSE_INFO					= 431;
	
	final int 	SET_LICENSE							= 434;
	
	final int 	SERVER_STOP							= 500;
	final int 	SERVER_RESTART						= 501;
    
    final int	GET_REPOSITORY_CONFIG				= 700;  //Repository
    final int	SET_REPOSITORY_CONFIG				= 701;  //Repository
    final int	RELOAD_REPOSITORY					= 702;  //Repository
    final int	GET_REPOSITORY_TYPE					= 703;  //Repository
    final int	GET_AVAILABLE_SEARCH_OPTIONS	    = 704;  //Repository

    final int 	GET_DM_VERSION						= 800;
    final int 	GET_USL								= 900;
    final int 	USE_USL								= 901;
    final int 	INSERT_ROW							= 1000;
    final int 	DELETE_ROW							= 1001;
    final int 	UPDATE_ROW							= 1002;

    final int	DELETE_CACHE_DATA					= 1100;
    
    final int	SCRIPT_CHECK_RCOMP					= 1201;
    final int	SCRIPT_CHECK_CALFIELD				= 1202;
    
    final int	GET_RECENT_LOG					= 1300;
    final int 	GET_LOG_FILE					= 1301;
    final int 	GET_LOG_LIST					= 1302;
    
    final int	GET_RECENT_LOG_EX				= 1306;
	final int	ODI_FILE							= 10000;
	
	final int 	PRJ_FILE							= 20000;
	/**
	 * OZA_FILE has the same value as PRJ_FILE (20000), so a switch on these codes cannot tell the
	 * two apart.
	 */
	final int 	OZA_FILE							= 20000;
	final int 	OAD_FILE							= 20005;
	final int 	OZR_FILE							= 20001;
	final int 	OZD_FILE							= 20004;
	final int 	SDM_FILE							= 20002;
	/**
	 * USDM_FILE has the same value as SDM_FILE (20002). Both names select one case.
	 */
	final int 	USDM_FILE							= 20002;

	final int 	UIMG_FILE							= 30001;
	
	final int EM_UNKNOWN_VALUE = -1;
	/**
	 * 0xffffffff is the int -1, so UNDEFINED_PROPERTIES compares equal to EM_UNKNOWN_VALUE.
	 */
	final int UNDEFINED_PROPERTIES		= 0xffffffff;
	
	final	int			GET_UDL_PROPERTY	                    =		1501;
	final	int			SET_UDL_PROPERTY	                    =		1502;
	
	final	int			GET_DATASOURCE_ALIAS_LIST        		=		1511;		// 데이터소스 alias list
	final	int			GET_DATASOURCE_PROPERTY_LIST    		=		1512;		// 데이터소스 property list
	final	int			ADD_DATASOURCE	                     	=		1513;		// 데이터소스 추가
	final	int			MODIFY_DATASOURCE	                 	=		1514;		// 데이터소스 수정
	final	int			REMOVE_DATASOURCE	                 	=		1515;		// 데이터소스 제거

	final	int			GET_USL_PROPERTY	                   		=		1521;
	final	int			SET_USL_PROPERTY	                   		=		1522;
	
	final	int			GET_EXTERNAL_ALIAS_LIST        			=		1531;		// 외부인증 alias list
	final	int			ADD_EXTERNAL	                     		=		1532;		// 외부인증 추가
	final	int			MODIFY_EXTERNAL	                 		=		1533;		// 외부인증 수정
	final	int			REMOVE_EXTERNAL	                 		=		1534;		// 외부인증 제거
	final	int			GET_EXTERNAL_PROPERTY_LIST              =		1535;		// 외부인증 property list
	final	int			GET_SAP_ALIAS_LIST        				=		1541;		// SAP alias list
	final	int			GET_SAP_PROPERTY_LIST	                =		1542;		// SAP property list
	final	int			ADD_SAP_ALIAS	                 		=		1543;		// SAP alias 추가
	final	int			MODIFY_SAP_ALIAS	                 	=		1544;		// SAP alias 수정
	final	int			REMOVE_SAP_ALIAS	                 		=		1545;		// SAP alias 제거
	
	public final static int GET_SECRETKEY=1554;
	
	final	int			GET_MAIL_ALIAS_LIST        					=		1601;		// 메일 alias list
	final	int			ADD_MAIL	                     			=		1602;		// 메일 추가
	final	int			MODIFY_MAIL	                     		=		1603;		// 메일 수정
	final	int			REMOVE_MAIL	                 			=		1604;		// 메일 제거
	
	/**
	 * These two codes, 1517 and 1518, sit inside the 1511-1515 datasource range even though they
	 * are declared after the mail codes.
	 */
	final	int			SECURE_POLICY_LOAD				        	=		1517;		// load secure policy
	final	int			SECURE_POLICY_SAVE				        	=		1518;		// save secure policy
	
	public static final int GET_TRANSACTION=1801;
	public static final int SAVE_VIEWER_DEBUG_PARAMETER=1928;
}
