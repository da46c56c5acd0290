/*
 * Holds the numeric and string constants shared by the scheduler's message code. It has four
 * groups: a decimal run from 6547 to 6558 with an alias to the last value, hexadecimal command
 * codes from 0x000B to 0x0093, decimal console codes from 200 to 277, and four string keys. Any
 * class that implements the interface can use these names unqualified. Every int here is a
 * compile-time constant, so it is copied into each class file that uses it, and a changed value
 * takes effect there only after that class is recompiled.
 */
package oz.scheduler.cp;

/**
 * Fields declared in an interface are always public, static and final, so the mixed "public static
 * final" and "public final static" modifiers below all mean the same thing.
 */
public interface IMessageConst {
    /**
     * The SCHEDULER_CP_ values run from 6547 to 6558 in declaration order, one apart with no gaps.
     */
    public static final int SCHEDULER_CP_OLD = 6547;
    public static final int SCHEDULER_CP_TASKRESULT = 6548;
    public static final int SCHEDULER_CP_TASKNAME = 6549;
    public static final int SCHEDULER_CP_ERRORMESSAGE = 6550;
    public static final int SCHEDULER_CP_SVGLICENSE = 6551;
    public static final int SCHEDULER_CP_VIEWERCNT = 6552;
    public static final int SCHEDULER_CP_SERVERLOG_LEVEL = 6553;
    public static final int SCHEDULER_CP_SERVERURL = 6554;
    public static final int SCHEDULER_CP_TOKEN_CONFIRM = 6555;
    public static final int SCHEDULER_CP_EXPORTPAGEINFO = 6556;
    public static final int SCHEDULER_CP_ACCESSID = 6557;
    public static final int SCHEDULER_CP_ORIGRISERVER = 6558;
    /**
     * SCHEDULER_CP takes the value of SCHEDULER_CP_ORIGRISERVER, 6558, the highest of the run
     * above. It does not follow a newly appended constant unless this line is edited too.
     */
    public final static int SCHEDULER_CP = SCHEDULER_CP_ORIGRISERVER;

    /**
     * Hex command codes start at 0x000B (11) and mostly rise by one in declaration order. Every
     * hex value declared here is distinct, which matters wherever they serve as case labels in one
     * switch, because the compiler rejects duplicate labels.
     */
    public final static int GET_FILELIST = 0x000B;
    public final static int GET_PROGRAM_FILELIST = 0x000C;
    public final static int GET_TASKINFOFILE = 0x000D;
    public final static int GET_FILE = 0x000E;
    public final static int GET_PROGRAM_FILE = 0x000F;
    public final static int GET_TASKINFO = 0x0010;
    public final static int GET_SCHEDULER_CONFIG = 0x0011;
    public final static int REMOVE_DIRECTORY = 0x0012;
    public final static int REMOVE_FILE = 0x0013;
    public final static int REMOVE_PROGRAM_DIRECTORY = 0x0014;
    public final static int REMOVE_PROGRAM_FILE = 0x0015;
    public final static int REMOVE_TASKINFO = 0x0016;
    public final static int SET_TASKINFO = 0x0017;
    public final static int GET_TASKINFOLIST = 0x0018;

    public final static int CREAT_DIRECTORY = 0x0019;
    public final static int CREAT_PROGRAM_DIRECTORY = 0x001A;
    public final static int SET_SCHEDULERCONFIG = 0x001B;
    public final static int SET_TASKPAUSE = 0x001C;
    /**
     * 0x001D is unassigned: SET_TASKPAUSE is 0x001C and this code skips to 0x001E.
     */
    public final static int SET_TASKRESUME = 0x001E;
    public final static int PUT_PROGRAM_FILE = 0x001F;
    public final static int MAKE_PDF = 0x0020;
    public final static int MAKE_PDF_POOLING = 0x0021;
    public final static int LOGIN_SERVER = 0x0022;
    public final static int GET_LOG_CONFIG = 0x0023;
    public final static int SET_LOG_CONFIG = 0x0024;
    public final static int GET_LOG_FILE = 0x0025;
    public final static int GET_ODI_LIST = 0x0026;
    public final static int GET_REALTIME_LOG = 0x0027;
    public final static int MAKE_EXPORT = 0x0028;
    public final static int GET_DEFAULT_PARAM = 0x0029;
    public final static int GET_LOG_LIST = 0x002A;
    public final static int GET_MONLOG_LIST = 0x002B;
    public final static int GET_MONLOG_FILE = 0x002C;
    public final static int GET_RECENT_LOG = 0x002D;
    public final static int GET_MON_RECENT_LOG = 0x002E;
    public final static int GET_DIRECT_PRINT = 0x002F;
    public final static int SET_TASKINFOEX = 0x0030;
    /**
     * PING takes 0x0033 after SET_TASKINFOEX at 0x0030, leaving 0x0031 and 0x0032 free. 0x0034 to
     * 0x0037 are declared further down, so declaration order and numeric order differ here.
     */
    public final static int PING = 0x0033;
    /**
     * These two are 0x0064 and 0x0065, decimal 100 and 101. The next run starts at 0x006E (110),
     * so 0x0066 to 0x006D stay unused.
     */
    public final static int SCHEDULER_STOP = 0x0064;
    public final static int SCHEDULER_RESTART = 0x0065;
    /**
     * The holiday codes come in two runs: 0x003D and 0x003E here, then 0x0047 to 0x004F, leaving
     * 0x0038 to 0x003C and 0x003F to 0x0046 unused. The second run continues with no gap through
     * GET_VERSIONS (0x0050) to DIRECT_PRINT_TASKRESULT (0x0052).
     */
    public final static int GET_TASKHOLIDAY = 0x003D;
    public final static int GET_TASKHOLIDAYGROUP = 0x003E;
    public final static int ADD_TASKHOLIDAY = 0x0047;
    public final static int MODIFY_TASKHOLIDAY = 0x0048;
    public final static int DELETE_TASKHOLIDAY = 0x0049;
    public final static int ADD_TASKHOLIDAYGROUP = 0x004A;
    public final static int MODIFY_TASKHOLIDAYGROUP = 0x004B;
    public final static int DELETE_TASKHOLIDAYGROUP = 0x004C;
    public final static int SET_TASKHOLIDAYGROUP_REF_ITEM = 0x004D;
    public final static int DELETE_TASKHOLIDAYGROUP_REF_ITEM = 0x004E;
    public final static int SAVE_TASKHOLIDAY = 0x004F;
    public final static int GET_VERSIONS = 0x0050;
    public final static int DIRECT_EXPORT_TASKRESULT = 0x0051;
    public final static int DIRECT_PRINT_TASKRESULT = 0x0052;

    public final static int OLDOZSLIST = 0x0034;
    public final static int OZSCONV = 0x0035;

    public final static int SET_CANCEL_TASK = 0x0036;
    public final static int GET_TASK_RUNNING_STATUS = 0x0037;

    /**
     * These follow DIRECT_PRINT_TASKRESULT at 0x0052 directly, and GET_THREAD_DUMP continues at
     * 0x0055.
     */
    public final static int GET_S_RECENT_LOG_EX = 0x0053;
    public final static int GET_S_MON_RECENT_LOG_EX = 0x0054;

    public final static int GET_THREAD_DUMP = 0x0055;

    public final static int OZUDE_CLASSNAME_LIST = 0x0056;

    /**
     * This run covers 0x0057 to 0x0062, with 0x005D skipped between TASKGROUP_IN_GROUP and
     * TASK_ITEM_IN_GROUP; 0x0063 is also unused.
     */
    public final static int TASKGROUP_ADD = 0x0057;
    public final static int TASKGROUP_MODIFY = 0x0058;
    public final static int TASKGROUP_MODIFY_TASKID = 0x0059;
    public final static int TASKGROUP_DELETE = 0x005A;
    public final static int TASKGROUP_INFO = 0x005B;
    public final static int TASKGROUP_IN_GROUP = 0x005C;
    public final static int TASK_ITEM_IN_GROUP = 0x005E;
    public final static int DIRECT_EXPORT_TASKRESULT_FAIL = 0x005F;
    public final static int TASKGROUP_COPY = 0x0060;
    public final static int TASKGROUP_COPY_TASKID = 0x0061;
    public final static int DIRECT_EXPORT_BYTE_ARRAY = 0x0062;

    /**
     * From 0x006E up to the last hex code, 0x0093, every value is assigned with no gap. The
     * SVGVIEWER_ codes take 0x006E to 0x0078 here, and three more take 0x0080 to 0x0082 further
     * down.
     */
    public final static int SVGVIEWER_NEWFRAME = 0x006E;
    public final static int SVGVIEWER_CHECKSTATUS = 0x006F;
    public final static int SVGVIEWER_GETPAGE = 0x0070;
    public final static int SVGVIEWER_REQUEST_EXPORT = 0x0071;
    public final static int SVGVIEWER_CHECK_EXPORT = 0x0072;
    public final static int SVGVIEWER_GET_EXPORT = 0x0073;
    public final static int SVGVIEWER_REQUEST_PRINT = 0x0074;
    public final static int SVGVIEWER_CHECK_PRINT = 0x0075;
    public final static int SVGVIEWER_GET_PRINT = 0x0076;
    public final static int SVGVIEWER_GET_PROPERTY = 0x0077;
    public final static int SVGVIEWER_SET_PROPERTY = 0x0078;

    public final static int GET_LICENSE_INFO = 0x0079;
    /**
     * Print, export, reflect and form export each use three consecutive codes in REQUEST, CHECK,
     * GET order: 0x007A to 0x007C, 0x007D to 0x007F, 0x0085 to 0x0087 and 0x0091 to 0x0093. The
     * HTML2EFORM set at 0x008C to 0x0090 also starts with REQUEST, CHECK and GET.
     */
    public final static int REQUEST_SCHEDULER_PRINT = 0x007A;
    public final static int CHECK_SCHEDULER_PRINT = 0x007B;
    public final static int GET_SCHEDULER_PRINT = 0x007C;
    public final static int REQUEST_SCHEDULER_EXPORT = 0x007D;
    public final static int CHECK_SCHEDULER_EXPORT = 0x007E;
    public final static int GET_SCHEDULER_EXPORT = 0x007F;

    public final static int SVGVIEWER_GETMHTPAGE = 0x0080;
    public final static int SVGVIEWER_GETIMAGE = 0x0081;
    public final static int SVGVIEWER_GETPDFPAGE = 0x0082;

    public final static int GET_TASKWAITTIME = 0x0083;
    public final static int GET_TASK_WAIT_COUNT = 0x0084;

    public final static int REQUEST_SCHEDULER_REFLECT = 0x0085;
    public final static int CHECK_SCHEDULER_REFLECT = 0x0086;
    public final static int GET_SCHEDULER_REFLECT = 0x0087;

    public final static int DIRECT_EXPORT_FILES = 0x0088;

    public final static int GET_CURRENT_STATUS = 0x0089;
    public final static int GET_TASK_RESULTLIST = 0x008A;
    public final static int GET_TASK_RESULTLIST_ROLLING_INDEX = 0x008B;

    public final static int REQUEST_ASYNC_HTML2EFORM = 0x008C;
    public final static int CHECK_ASYNC_HTML2EFORM = 0x008D;
    public final static int GET_ASYNC_HTML2EFORM = 0x008E;
    public final static int REQUEST_SYNC_HTML2EFORM = 0x008F;
    public final static int GET_ASYNC_HTML2EFORM_TIMEOUT = 0x0090;

    public final static int REQUEST_SCHEDULER_FORMEXPORT = 0x0091;
    public final static int CHECK_SCHEDULER_FORMEXPORT = 0x0092;
    public final static int GET_SCHEDULER_FORMEXPORT = 0x0093;
    /**
     * Console codes are written in decimal and run from 200 to 277 with no gaps or repeats, so the
     * next free value is 278. They start above the highest hex command code, 0x0093 (147), so a
     * value in this range never equals a hex command code.
     */
    public static final int CONSOLE_SCHEDULER_INFO = 200;
    public static final int CONSOLE_SCHEDULER_LICENSE = 201;
    public static final int CONSOLE_SCHEDULER_HTML5 = 202;
    public static final int CONSOLE_SCHEDULER_HTML5_SET = 203;
    public static final int CONSOLE_SCHEDULER_TASKCONVERT_OZSLIST = 204;
    public static final int CONSOLE_SCHEDULER_TASK_CONVERT = 205;
    public static final int CONSOLE_SCHEDULER_TASKLIST = 206;
    public static final int CONSOLE_SCHEDULER_TASK_REMOVE = 207;
    public static final int CONSOLE_SCHEDULER_TASK_PAUSE = 208;
    public static final int CONSOLE_SCHEDULER_TASKGROUP = 209;
    public static final int CONSOLE_SCHEDULER_TASKGROUP_ADD = 210;
    public static final int CONSOLE_SCHEDULER_TASKGROUP_MODIFY = 211;
    public static final int CONSOLE_SCHEDULER_TASKGROUP_REMOVE = 212;
    public static final int CONSOLE_SCHEDULER_TASK_MOVE = 213;
    public static final int CONSOLE_SCHEDULER_TASK_COPY = 214;
    public static final int CONSOLE_SCHEDULER_PARAMETER_UDE = 215;
    public static final int CONSOLE_SCHEDULER_CONFIG = 216;
    public static final int CONSOLE_SCHEDULER_CONFIG_MODIFY = 217;
    public static final int CONSOLE_SCHEDULER_MONITOR = 218;
    public static final int CONSOLE_SCHEDULER_MONITOR_MODIFY = 219;
    public static final int CONSOLE_SCHEDULER_LOG = 220;
    public static final int CONSOLE_SCHEDULER_LOG_MODIFY = 221;
    public static final int CONSOLE_SCHEDULER_EXPORT_FILE = 222;
    public static final int CONSOLE_SCHEDULER_EXTERNAL_FILE = 223;
    public static final int CONSOLE_SCHEDULER_CATEGORY = 224;
    public static final int CONSOLE_SCHEDULER_EXPORT_FILE_DELETE = 225;
    public static final int CONSOLE_SCHEDULER_EXPORT_FILE_DOWNLOAD = 226;
    public static final int CONSOLE_SCHEDULER_EXTERNAL_FILE_DELETE = 227;
    public static final int CONSOLE_SCHEDULER_EXTERNAL_FILE_ADD = 228;
    public static final int CONSOLE_SCHEDULER_CATEGORY_ADD = 229;
    public static final int CONSOLE_SCHEDULER_CATEGORY_DELETE = 230;
    public static final int CONSOLE_SCHEDULER_HOLIDAY = 231;
    public static final int CONSOLE_SCHEDULER_HOLIDAY_ADD = 232;
    public static final int CONSOLE_SCHEDULER_HOLIDAY_MODIFY = 233;
    public static final int CONSOLE_SCHEDULER_HOLIDAY_DELETE = 234;
    public static final int CONSOLE_SCHEDULER_HOLIDAY_GROUP = 235;
    public static final int CONSOLE_SCHEDULER_HOLIDAY_GROUP_ADD = 236;
    public static final int CONSOLE_SCHEDULER_HOLIDAY_GROUP_MODIFY = 237;
    public static final int CONSOLE_SCHEDULER_HOLIDAY_GROUP_DELETE = 238;
    public static final int CONSOLE_SCHEDULER_HOLIDAY_LIST = 239;
    public static final int CONSOLE_SCHEDULER_HOLIDAY_GROUP_LIST = 240;
    public static final int CONSOLE_SCHEDULER_TASK = 241;
    public static final int CONSOLE_SCHEDULER_TASK_ADD = 242;
    public static final int CONSOLE_SCHEDULER_TASK_MODIFY = 243;
    public static final int CONSOLE_SCHEDULER_TASKGROUP_COPY = 244;
    public static final int CONSOLE_SCHEDULER_TASKGROUP_MOVE = 245;
    public static final int CONSOLE_SCHEDULER_TASK_RESULT = 246;
    public static final int CONSOLE_SCHEDULER_TASK_RESULT_DOWNLOAD = 247;
    public static final int CONSOLE_SCHEDULER_TASK_RESUME = 248;
    public static final int CONSOLE_SCHEDULER_TASK_HOLIDAY_LIST = 249;
    public static final int CONSOLE_SCHEDULER_TASK_HOLIDAY_GROUP_ITEM_MODIFY = 250;
    public static final int CONSOLE_SCHEDULER_CATEGORY_LIST = 251;
    public static final int CONSOLE_SCHEDULER_LOG_FILE = 252;
    public static final int CONSOLE_SCHEDULER_LOG_FILE_LIST = 253;
    public static final int CONSOLE_SCHEDULER_MONITOR_FILE = 254;
    public static final int CONSOLE_SCHEDULER_MONITOR_FILE_LIST = 255;
    public static final int CONSOLE_SCHEDULER_THREAD_DUMP = 256;
    public static final int CONSOLE_SCHEDULER_LOG_RECENT = 257;
    public static final int CONSOLE_SCHEDULER_MONITOR_RECENT = 258;
    public static final int CONSOLE_SCHEDULER_THREAD = 259;
    public static final int CONSOLE_SCHEDULER_HEAP = 260;
    public static final int CONSOLE_SCHEDULER_HEAP_SUMMARY = 261;
    public static final int CONSOLE_SCHEDULER_HEAP_DUMP = 262;
    public static final int CONSOLE_SCHEDULER_ITEM = 263;
    public static final int CONSOLE_SCHEDULER_ITEM_ADD = 264;
    public static final int CONSOLE_SCHEDULER_ITEM_MODIFY = 265;
    public static final int CONSOLE_SCHEDULER_ITEM_DELETE = 266;
    public static final int CONSOLE_SCHEDULER_ITEM_LIST = 267;
    public static final int CONSOLE_SCHEDULER_ITEM_RESULT = 268;
    public static final int CONSOLE_SCHEDULER_QRCODE = 269;
    public static final int CONSOLE_SCHEDULER_QRCODE_MODIFY = 270;
    public static final int CONSOLE_SCHEDULER_HTML2EFORM = 271;
    public static final int CONSOLE_SCHEDULER_HTML2EFORM_MODIFY = 272;
    public static final int CONSOLE_SCHEDULER_EFORM_MONITOR = 273;
    public static final int CONSOLE_SCHEDULER_EFORM_MONITOR_MODIFY = 274;
    public static final int CONSOLE_SCHEDULER_EFORM_MONITOR_FILE_LIST = 275;
    public static final int CONSOLE_SCHEDULER_EFORM_MONITOR_FILE = 276;
    public static final int CONSOLE_SCHEDULER_LOG_CATEGORY = 277;

    /**
     * Both keys are dotted names sharing the "global." prefix.
     */
    public static final String SERVERLOG_LEVEL = "global.serverloglevel";
    public static final String ACCESSID = "global.accessid";

    /**
     * FORCEDEBUG and DEBUG hold the same letters in different case. String.equals treats
     * "forcedebug" and "FORCEDEBUG" as different, while equalsIgnoreCase treats them as equal, so
     * it matters which constant a comparison uses.
     */
    public static final String FORCEDEBUG = "forcedebug";

    public final static String DEBUG = "FORCEDEBUG";
}
