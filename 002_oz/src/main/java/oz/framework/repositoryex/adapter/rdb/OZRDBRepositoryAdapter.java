/*
 * Implements a repository whose items, categories, users, groups, permissions and history live in
 * relational tables, with item content kept in files under a root directory. setProperty must run
 * first: it reads the configuration into static settings, optionally sets up a built-in HSQLDB
 * file database and its connection pool, and builds the shared SQL helper, tree helper and file
 * store. openRepository then creates or upgrades the schema, seeds root rows and accounts, and
 * creates the sub-repository objects that the getters hand out, all sharing this adapter and its
 * logger. The rest covers login, IP and password checks, name and path validation, permission-bit
 * conversion and building info lists from query rows.
 */
package oz.framework.repositoryex.adapter.rdb;

import com.ralreto.log4oz.BuiltinRollingLog;
import com.ralreto.log4oz.ICategory;
import com.ralreto.log4oz.IRollingFileAppender;
import com.ralreto.log4oz.OZAppenderSuper;
import com.ralreto.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;

import oz.external.login.OZRepositoryExternalLogin;
import oz.framework.cp.io.Environment;
import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.db.Auth;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.OZConnection;
import oz.framework.db.Vendor;
import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.ExternalLogin;
import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.IOZRepositoryCategory;
import oz.framework.repositoryex.IOZRepositoryGroup;
import oz.framework.repositoryex.IOZRepositoryItem;
import oz.framework.repositoryex.IOZRepositoryItemHistory;
import oz.framework.repositoryex.IOZRepositoryMultiLoginUser;
import oz.framework.repositoryex.IOZRepositoryUser;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.NameConverter;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZCategoryInfoListImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoImpl;
import oz.framework.repositoryex.adapter.impl.OZItemInfoListImpl;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZItemInfo;
import oz.framework.repositoryex.info.IOZLoginInfo;
import oz.framework.ws.OZWebServiceManager;
import oz.server.LicenseHandler;
import oz.server.ManagerException;
import oz.server.OZHttpServer;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.OZServerSystem;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;
import oz.framework.errorcode.OZErrorCode;

/**
 * Repository for uses to relational database  
 */
public class OZRDBRepositoryAdapter implements IOZRepository, SchemaDefinitions {

    /**
     * Shared static logger. The sub-repositories, the SQL helper and the file store receive it
     * through their constructors, and the static helpers below use it too.
     */
    public static final OZLog cat = OZLogManager.getLogger(
            OZSERVERFRAMEWORKVER.getLogVer()+".OZRDBRepositoryAdapter");
    /**
     * Written into the oz_system table when that table is created and whenever an upgrade runs.
     * openRepository reads a stored value back by its first character, e.g. "5" as the major
     * number, and its first three characters, e.g. "5.3" as a double, to choose upgrade steps.
     */
    public static final String RDB_REPOSITORY_VERSION="5.3.0101 20191030 13:10";
    
    /**
     * Static and shared by every instance. setProperty resolves it from REPOSITORY_FILE_PATH and
     * makes it end in "/", so that names such as "db_file" or "query.log" can be appended
     * directly.
     */
    public static String ROOT_PATH = "";
    /**
     * Buffer size handed to the file store and to the category, item and history sub-repositories.
     */
    public static int BUFFER = 8192;
    /**
     * Set by setProperty from REPOSITORY_ITEM_NUMBER_PER_DIRECTORY, falling back to the default of
     * 500 when the value is not an integer, and passed to the file store.
     */
    public static int ITEM_NUMBER_PER_DIRECTORY;
    protected static int defaultITEM_NUMBER_PER_DIRECTORY = 500;
    /**
     * Set by setProperty from REPOSITORY_HISTORY_ITEM_VALID_DAYS, falling back to 30 when the
     * value does not parse as an integer.
     */
    public static int HISTORY_ITEM_VALID_DAYS;
    public static int defaultHISTORY_ITEM_VALID_DAYS = 30;
    public static int QUERY_MAXBACKUPINDEX;
    public static int defaultQUERY_MAXBACKUPINDEX = 5;
    /**
     * Only the value "false", in any case, turns this off. Every other value, including a missing
     * property, leaves it true.
     */
    public static boolean REPOSITORY_CHECK_USER_PERMISSION;
    public static boolean defaultREPOSITORY_CHECK_USER_PERMISSION = true;
    protected static String ALIAS = "";
    /**
     * Database owner from REPOSITORY_DB_OWNER, empty by default. It is handed to OZRDBUtil
     * together with the alias and returned by getDBOWNER.
     */
    protected static String OWNER = "";

    /**
     * REPOSITORY_TYPE as configured. openRepository checks it for "BuiltIn" to choose the "ADD
     * COLUMN" form of ALTER TABLE rather than the plain "ADD" form.
     */
    protected String  repositoryType; 

    /**
     * Created in setProperty. Each method here obtains a connection with getConn and hands it back
     * with freeConn in a finally block, so a connection is never held across calls.
     */
    public OZRDBUtil db;
    public ItemFileStore fu;
    /**
     * Built over the same SQL helper, so both use the same alias and owner.
     */
    public NestedSetTree dbtree;
    /**
     * Static converter whose encrypt output is what gets stored in the password column of the
     * seeded accounts and of the admin created by createUser.
     */
    protected static NameConverter crypto = new NameConverter();

    /**
     * The sub-repository fields stay null until openRepository assigns them or a setter is called.
     */
    private RDBCategory repositoryCategory = null;
    private RdbRepositoryItem repositoryItem = null;
    private RDBItemHistory repositoryItemHistory = null;

    private RdbUserRepository repositoryUser = null;
    private RDBGroupRepository repositoryGroup = null;
    /**
     * One object serves all four permission interfaces returned by the getRepositoryAuth* getters.
     */
    public RDBAuthAdapter authImpl = null;
    private RdbUserManager repositoryMultiLoginUser = null;
    /**
     * Second user manager instance, built with the external login object, so external
     * authentication and admin creation are routed through it.
     */
    private RdbUserManager repositoryExternalLogin = null;
    
    /**
     * Instantiated by reflection in setProperty only when external login is active and a class
     * name is configured; otherwise it stays null.
     */
    protected OZRepositoryExternalLogin externalLogin = null;
    
    // OZ guest access property
    protected static boolean _accessRDBGuest = true;

    public static boolean isRDBGuestAccess() {
        return _accessRDBGuest;
    }

    public static void setRDBGuestAccess(boolean flag) {
        _accessRDBGuest = flag;
    }
    
    /**
     * Ends up true only when OZ_EXTERNAL_LOGIN.Active is not "false", OZ_EXTERNAL_LOGIN.Class is
     * non-empty and that class could be instantiated.
     */
    protected static boolean _externalLogninActive = false;

    /**
     * Set by openRepository when the count of ".ozr" items exceeds the licensed limit. Opening
     * still completes; callers have to read this flag to react.
     */
    protected boolean isOZRLimitFail = false;            

    public boolean getOZRLimitFail(){
        return isOZRLimitFail;
    }

    /**
     * Every sub-repository setter simply replaces the field. openRepository overwrites all of them
     * at its end, so replacements only last when they are set after openRepository.
     */
    public void setRepositoryCategory(RDBCategory pRepositoryCategory) throws OZRepositoryException {
        repositoryCategory = pRepositoryCategory;
    }

    public void setRepositoryItem(RdbRepositoryItem pRepositoryCategory) throws OZRepositoryException {
        repositoryItem = pRepositoryCategory;
    }

    public void setRepositoryItemHistory(RDBItemHistory pRepositoryItemHistory) throws OZRepositoryException {
        repositoryItemHistory = pRepositoryItemHistory;

    }

    public void setRepositoryUser(RdbUserRepository pRepositoryUser) throws OZRepositoryException {
        repositoryUser = pRepositoryUser;
    }

    public void setRepositoryGroup(RDBGroupRepository pRepositoryGroup) throws OZRepositoryException {
        repositoryGroup = pRepositoryGroup;
    }

    public void setRepositoryAuth(RDBAuthAdapter pRepositoryAuth) throws OZRepositoryException {
        authImpl = pRepositoryAuth;
    }

    public void setRepositoryMultiLoginUser(RdbUserManager pRepositoryMultiLoginUserImpl) throws OZRepositoryException {
        this.repositoryMultiLoginUser = pRepositoryMultiLoginUserImpl;
    }

    public NameConverter getCryptography() {
        return crypto;
    }

    public IOZRepositoryCategory getRepositoryCategory() throws OZRepositoryException {
        return repositoryCategory;
    }

    public IOZRepositoryItem getRepositoryItem() throws OZRepositoryException {
        return repositoryItem;
    }

    public IOZRepositoryItemHistory getRepositoryItemHistory() throws OZRepositoryException {
        return repositoryItemHistory;
    }

    public IOZRepositoryGroup getRepositoryGroup() throws OZRepositoryException {
        return repositoryGroup;
    }

    public IOZRepositoryUser getRepositoryUser() throws OZRepositoryException {
        return repositoryUser;
    }

    public IOZRepositoryMultiLoginUser getRepositoryMultiLoginUser() throws OZRepositoryException {
        return repositoryMultiLoginUser;
    }

    /**
     * The same authImpl object is returned under each of the four permission interfaces.
     */
    public IOZRepositoryAuthGroupCategory getRepositoryAuthGroupCategory() throws OZRepositoryException {
        return authImpl;
    }

    public IOZRepositoryAuthGroupItem getRepositoryAuthGroupItem() throws OZRepositoryException {
        return authImpl;
    }

    public IOZRepositoryAuthUserCategory getRepositoryAuthUserCategory() throws OZRepositoryException {
        return authImpl;
    }

    public IOZRepositoryAuthUserItem getRepositoryAuthUserItem() throws OZRepositoryException {
        return authImpl;
    }

    public RDBAuthAdapter getAuth() {
        return authImpl;
    }

    /**
     * Returns the user manager that openRepository built with the external login object, or null
     * before openRepository.
     */
    public ExternalLogin getRepositoryExternalLogin()
            throws OZRepositoryException {
        return repositoryExternalLogin;
    }

    public void setRepositoryExternalLogin(RdbUserManager pRepositoryExternalLogin)
            throws OZRepositoryException {
        this.repositoryExternalLogin = pRepositoryExternalLogin;
    }            
        
    public OZRepositoryExternalLogin getExternalLogin()
            throws OZRepositoryException {
        return externalLogin;
    }

    /**
     * Must be called before openRepository, because this is where the SQL helper, tree and file
     * store that openRepository uses are created. A failure anywhere in the try block is logged
     * and rethrown as an OZRepositoryException.
     */
    public void setProperty(SortProperties aProperty) throws OZRepositoryException {
        ROOT_PATH = PathProperties.getInstance().replaceOZHOME(
            aProperty.getProperty("REPOSITORY_FILE_PATH", OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH));
        cat.debug("Repository Root path is " + ROOT_PATH);

        // In bare standalone mode the temporary directory is the repository root itself. Otherwise
        // it comes from REPOSITORY_TEMP_DIRECTORY, or the manager's default.
        if(OZServer.isBareStandAlone) {
            OZRepositoryAdapterManager.setTempDirectory(ROOT_PATH);
        } else {
            OZRepositoryAdapterManager.setTempDirectory(PathProperties.getInstance().replaceOZHOME(
                    aProperty.getProperty("REPOSITORY_TEMP_DIRECTORY",
                            OZRepositoryAdapterManager.DEFAULT_REPOSITORY_TEMP_DIRECTORY)));
        }
        cat.debug("Repository Temp directory: '"+OZRepositoryAdapterManager.getTempDirectory()+"' ");

        // A trailing "/" is needed because ROOT_PATH is later joined to file names by plain
        // concatenation, e.g. "/repo/" + "db_file".
        if (ROOT_PATH.endsWith("/") == false) {
            ROOT_PATH += "/";
        }
        if (ROOT_PATH.endsWith("/") == false) {
            ROOT_PATH += "/";
        }

        try {
            // "RDB" uses a pool configured elsewhere under REPOSITORY_DB_ALIAS. "BuiltIn" builds
            // its own HSQLDB pool. Any other type leaves ALIAS at its previous static value, which
            // is empty on a first call, so the alias check below then throws.
            repositoryType = aProperty.getProperty("REPOSITORY_TYPE");

            if ("RDB".equalsIgnoreCase(repositoryType)) {
                ALIAS = aProperty.getProperty("REPOSITORY_DB_ALIAS");
                OWNER =aProperty.getProperty("REPOSITORY_DB_OWNER", "");
            } else if ("BuiltIn".equalsIgnoreCase(repositoryType)) {

                // The query log is prepared before the pool is created. setupQueryLog copies the
                // database's existing script file into query.log.
                setupQueryLog( aProperty);

                // HSQLDB file URL rooted in the repository directory, e.g. ROOT_PATH "/repo/"
                // gives "jdbc:hsqldb:/repo/db_file". HSQLDB keeps that database in files such as
                // db_file.script beside it.
                String _ROOT_PATH = "jdbc:hsqldb:" + ROOT_PATH + "db_file";
                ConnectionPoolInfo poolInfo = new ConnectionPoolInfo();
                poolInfo.setAlias("@builtin_hssql");
                poolInfo.setVendor("user");
                poolInfo.setDoConnectionCheck(false);
                poolInfo.setDriver("org.hsqldb.jdbcDriver");
                poolInfo.setURL(_ROOT_PATH);
                Properties aProp = new Properties();
                aProp.put("user", "sa");
                aProp.put("passwd", "");
                poolInfo.setProperties(aProp);
                poolInfo.setInitConns(20);
                poolInfo.setMaxConns(1000);
                poolInfo.setAutoCommit("false");
                Vendor vendor = new Vendor();
                vendor.setName("HSSQL");
                vendor.setDriverFormat("org.hsqldb.jdbcDriver");
                vendor.setURLFormat(_ROOT_PATH);
                vendor.setKeyFormat("user^sa^");
                // Registers the HSSQL vendor with the database configuration manager, using the
                // same driver and URL as the pool.
                ResourceManager.getInstance().getOZDBConfigManager().addVendor("HSSQL", vendor);
                try {
                    // The pool is added only when no pool under this alias exists yet. A repeated
                    // call keeps the existing pool, and the new pool settings are not applied.
                    if (ResourceManager.getInstance().getPoolManager().getPoolInfo("@builtin_hssql") == null) {
                        ResourceManager.getInstance().getPoolManager().addPool(poolInfo);
                    }
                } catch (Exception e) {
                    cat.error("fail to make connection pool for 'built-in DB repository':", e);
                    throw new OZRepositoryException("fail to make connection pool for 'built-in DB repository':" + e.getMessage());
                }

                ALIAS = "@builtin_hssql";
            }
            
            if (ALIAS == null || "".equals(ALIAS)) {
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CONFIG_INVALID_SETTING, "fatal: repository type is 'RDB' but db alias name is not set.\n"
                        +"please check 'REPOSITORY_DB_ALIAS' in repository.properites");
            }

            // Any string that parses as an int is used as is. A non-numeric value logs a warning
            // and uses 500.
            String itemNumberPerDir = aProperty.getProperty("REPOSITORY_ITEM_NUMBER_PER_DIRECTORY", defaultITEM_NUMBER_PER_DIRECTORY+"");
            try{
                ITEM_NUMBER_PER_DIRECTORY = Integer.parseInt(itemNumberPerDir);
            } catch(Exception e) {
                ITEM_NUMBER_PER_DIRECTORY = defaultITEM_NUMBER_PER_DIRECTORY;
                cat.warn("REPOSITORY_ITEM_NUMBER_PER_DIRECTORY can't parse Integer, so setting default value 500.");
            }
            
            String historyItemValidDays = aProperty.getProperty("REPOSITORY_HISTORY_ITEM_VALID_DAYS", defaultHISTORY_ITEM_VALID_DAYS+"");
            try{
                HISTORY_ITEM_VALID_DAYS = Integer.parseInt(historyItemValidDays);
            } catch(Exception e) {
                HISTORY_ITEM_VALID_DAYS = defaultHISTORY_ITEM_VALID_DAYS;
                cat.warn("REPOSITORY_HISTORY_ITEM_VALID_DAYS can't parse Integer, so setting default value 30.");
            }
            
            // A missing property becomes "true" through the default, so only an explicit "false"
            // disables permission checks.
            String checkPerm = aProperty.getProperty("REPOSITORY_CHECK_USER_PERMISSION", defaultREPOSITORY_CHECK_USER_PERMISSION+"");
            if(checkPerm.equalsIgnoreCase("false")){
                REPOSITORY_CHECK_USER_PERMISSION = false;
            } else {
                REPOSITORY_CHECK_USER_PERMISSION = defaultREPOSITORY_CHECK_USER_PERMISSION;
            }

            // The helpers get ALIAS and OWNER as they stand at this point, so both must be final
            // before these lines run.
            db = new OZRDBUtil(cat, ALIAS, OWNER);
            dbtree = new NestedSetTree(cat, db);

            fu = new ItemFileStore(cat, ROOT_PATH, ITEM_NUMBER_PER_DIRECTORY, BUFFER);

            // Creates the root directory if it is missing. The mkdirs result is not checked.
            new File(ROOT_PATH).mkdirs();

            // rdb_guest_access
            if(aProperty.getProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS")==null){
                // The effective value is written back into the passed properties, normalised to
                // "true" or "false", so the caller's property set shows what is in force; e.g.
                // "yes" becomes "true".
                aProperty.setProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS","true");
            }
            if("false".equalsIgnoreCase(aProperty.getProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS"))){
                _accessRDBGuest = false;
                aProperty.setProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS","false");
            } else {
                _accessRDBGuest = true;
                aProperty.setProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS","true");
            }

            _externalLogninActive = false;
            String externalLoginClass = "";
            // Unless Active is "false", external login is on whenever a class name is given. A
            // missing Active property therefore counts as active.
            if("false".equalsIgnoreCase(aProperty.getProperty("OZ_EXTERNAL_LOGIN.Active"))){
                _externalLogninActive = false;
            } else {
                _externalLogninActive = true;
                externalLoginClass = aProperty.getProperty("OZ_EXTERNAL_LOGIN.Class");
                if(StringUtil.isEmpty(externalLoginClass)){
                    _externalLogninActive = false;
                }
            }

            if(_externalLogninActive){
                try{
                    // The configured class is loaded and instantiated through its no-argument
                    // constructor. Any failure, such as a missing class or a wrong type, is logged
                    // and turns external login off instead of aborting setup.
                    externalLogin = (OZRepositoryExternalLogin)Class.forName(externalLoginClass).newInstance();
                } catch(Exception ee){
                    cat.error("OZ ExternalLogin class loading error : "+ ee.getMessage(),ee);
                    _externalLogninActive = false;
                }
            }

        } catch (Exception ee) {
            cat.error(ee.getMessage(), ee);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_DATAHANDLE, ee.getMessage());
        }
    }

    /**
     * Static: it uses ROOT_PATH, so setProperty must have set that first. It deletes old query.log
     * files, configures a rolling log at ROOT_PATH + "query.log", then writes every line of
     * db_file.script into it, or one fixed line when no script exists.
     */
    private static void setupQueryLog(SortProperties aProperty)
            throws OZRepositoryException {
        BufferedReader reader = null;
        try {
            cleanQueryLogs();
            
            String appenderClazzNameSet = "";

            // A blank or non-numeric REPOSITORY_QUERY_MAXBACKUPINDEX keeps 5 backups. The parse
            // error is swallowed without a log entry.
            String maxBackupIndex = aProperty.getProperty("REPOSITORY_QUERY_MAXBACKUPINDEX", "5").trim();
            int csqlLogMaxBackupIndex = 5;
            if (maxBackupIndex.length() != 0) {
                try {
                    csqlLogMaxBackupIndex = Integer.parseInt(maxBackupIndex);
                } catch (Exception e) {
                }
            }
            String maxFileSize = aProperty.getProperty("REPOSITORY_QUERY_MAXFILESIZE", "10MB").trim();
            String queryLogMaxFileSize = "10MB";
            if (maxFileSize.length() != 0) {
                queryLogMaxFileSize = maxFileSize;
            }
            // Flushing stays on unless a non-blank value other than "true", such as "false" or
            // "no", is given.
            String immediateFlush = aProperty.getProperty("REPOSITORY_QUERY_IMMEDIATEFLUSH", "true").trim();
            boolean queryLogImmediateFlush = true;
            if (immediateFlush.length() != 0) {
                queryLogImmediateFlush = immediateFlush.equalsIgnoreCase("true");
            }

            // This local cat hides the static logger inside the try block. The catch block below
            // therefore logs through the static logger, not the query log.
            OZLog cat = null;
            // Built-in logging configures its rolling log directly. Otherwise the "query_mirror"
            // category is looked up and given a fresh rolling file appender.
            if (OZLogManager.isBuiltinLogging()) {
                cat = BuiltinRollingLog.getInstance();
                ((BuiltinRollingLog) cat).configure(ROOT_PATH + "query.log", false, csqlLogMaxBackupIndex,
                        parseFileSize(queryLogMaxFileSize), queryLogImmediateFlush);
            } else {
                IRollingFileAppender _appender;

                try {
                    cat = (OZLog) OZServerSystem.getCategory("query_mirror");
                } catch (Throwable e) {
                    throw new OZRepositoryException(e.getMessage());
                }
                if (cat != null) {
                    // Removing the old appenders first keeps a repeated setup from attaching a
                    // second appender to the same category.
                    cat.removeAllAppenders();
                }

                OZAppenderSuper appender = null;
                try {
                    // OZServerSystem is given three rolling file appender class names. If no
                    // appender can be obtained, setup fails with that error message.
                    appender = (OZAppenderSuper) OZServerSystem.getAppender(
                            "com.ralreto.log4oz.ver2.OZRollingFileAppender",
                            "com.ralreto.log4oz.OZRollingFileAppender",
                            "com.ralreto.logback.OZRollingFileAppender");
                } catch (Throwable e) {
                    throw new OZRepositoryException(e.getMessage());
                }

                appender.setName("BUILTIN");
                // The layout writes only the message followed by CRLF, so query.log holds raw
                // statement lines with no timestamps or levels.
                appender.setLayout("%m\r\n");
                _appender = (IRollingFileAppender) appender;
                _appender.setFile(ROOT_PATH + "query.log");
                _appender.setMaxBackupIndex(csqlLogMaxBackupIndex);
                // The size is passed as a byte count string, e.g. "10MB" becomes "10485760".
                _appender.setMaxFileSize(parseFileSize(queryLogMaxFileSize) + "");
                _appender.setImmediateFlush(queryLogImmediateFlush);
                // Called after all options are set, so the appender opens its file with the final
                // file name, size and flush settings.
                appender.activateOptions();

                ((ICategory) cat).addAppender(appender);
            }


            String scriptFile = ROOT_PATH + "db_file" + ".script";
            File sfile = new File(scriptFile);
            // Each existing script line is written unchanged, so query.log begins as a
            // line-by-line copy of the database script.
            if (sfile.exists()) {
                reader = new BufferedReader(new FileReader(sfile));
                String str = null;
                while ((str = reader.readLine()) != null) {
                    cat.info(str);
                }
            } else {
                // With no script present, one fixed statement line is written instead.
                cat.info("CREATE USER SA PASSWORD \"\" ADMIN");
            }
        } catch (Exception e) {
            cat.error("FAILURE TO CREATE mirror file for db_file.script", e);
            throw new OZRepositoryException("Failure to create query.log file");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Prefix matching removes query.log and any rolled backups whose names start with it, e.g.
     * "query.log.1". It also creates ROOT_PATH if that directory is missing.
     */
    private static void cleanQueryLogs() {
        File file = new File(ROOT_PATH);
        file.mkdirs();
        File[] files = file.listFiles();
        // listFiles returns null if ROOT_PATH is not a readable directory even after mkdirs; then
        // there is nothing to clean.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith("query.log")) {
                files[i].delete();
            }
        }
    }

    /**
     * The last two characters are the unit and the rest is the number. "10MB" gives 10 * 1024 *
     * 1024 = 10485760 and "512KB" gives 524288. A unit other than KB or MB leaves the number
     * unscaled, so "100GB" gives 100. An unparsable or too short string, such as "big" or "5", is
     * logged and treated as "10MB".
     */
    private static long parseFileSize(String str) {
        str = str.trim();
        long filesize = 10L;
        try {
            filesize = Long.parseLong(str.substring(0, str.length() - 2));
        } catch (Exception e) {
            cat.error("file size : " + e.getMessage() + ", so default file size 10MB.", e);
            str = "10MB";
        }

        String unit = str.substring(str.length() - 2);
        if ("KB".equalsIgnoreCase(unit)) {
            filesize *= 1024;
        } else if ("MB".equalsIgnoreCase(unit)) {
            filesize = filesize * 1024 * 1024;
        }

        return filesize;
    }

    /**
     * Fixed value that does not follow RDB_REPOSITORY_VERSION.
     */
    public int getRepositoryVersion() {
        return 20070901;
    }

    /**
     * opens a repository
     */
    public void openRepository() throws OZRepositoryException {

		// One connection and one statement carry all of the schema checks below. Any error rolls
		// the connection back and is rethrown with the FAIL_TO_INIT code. The sub-repositories are
		// created only after every step has succeeded.
		OZConnection aConn = null;
		Statement aStatement = null;

        // Upgrade flags taken from the stored version: copyHistory copies legacy history rows,
        // upgradeVersion 5 adds oz_item.chkout_cmt, and isUpdatedAllowIP adds oz_user.allow_ip and
        // admin_id.
        int upgradeVersion = 0;
        boolean copyHistory = false;
        boolean isUpdatedAllowIP = false;

        try {
            Vector aTables = null;
            try {
                // The table list is read once and passed to every checkAndCreateTable call. Where
                // that call reports true, the code treats the table as new and inserts its seed
                // rows.
                aTables = db.getTables();
            } catch (Exception ex) {
                cat.error("fail to get repository table list", ex);
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_FAIL_TO_INIT, "fail to get repository table list:"+ex.getMessage());
            }

            aConn = db.getConn();
            aStatement = aConn.createStatement();

            String sql = "";

            // A freshly created system table gets the current version, so a new schema never runs
            // an upgrade step.
            if(db.checkAndCreateTable(aStatement, SYSTEM_TABLE, aTables)){
                sql = "INSERT INTO "+db.getTableName("oz_system")
                    +" VALUES("
                    +"'"+RDB_REPOSITORY_VERSION+"')";
                db.executeUpdate(aStatement, sql);

                copyHistory=false;
            } else {
                // Worked example: stored "5.0.0001 ..." has major 5, not below 5, and "5.0" is
                // below both 5.2 and 5.1, so both column upgrades run. "4.x" or an empty value
                // sets copyHistory. "5.3..." sets nothing. A non-empty value shorter than three
                // characters makes substring throw, and opening fails.
                sql = "SELECT version FROM "+db.getTableName("oz_system");
                Vector versionList = db.executeQueryStrArray(aStatement, sql);
                String version = null;
                if(versionList.size()>0){
                    version = (String)versionList.elementAt(0);
                }
                if(StringUtil.isEmpty(version)){
                    copyHistory = true;
                } else if(StringUtil.toInt(version.substring(0,1))<5){
                    copyHistory = true;
                } else {
                    copyHistory = false;
                    if(Double.parseDouble(version.substring(0,3))<5.2){
                        isUpdatedAllowIP = true;
                    }
                    if(Double.parseDouble(version.substring(0,3))<5.1){
                        upgradeVersion = 5;
                    }
                }
                // The stored version is raised only when some upgrade step applies, so the next
                // open sees the new version and skips them.
                if(copyHistory || upgradeVersion>0 || isUpdatedAllowIP){
                    sql="UPDATE "+db.getTableName("oz_system")
                       +" SET version = '"+RDB_REPOSITORY_VERSION+"'";
                    db.executeUpdate(aStatement, sql);
                }
            }            

            /*****************************************************
             * create oz_item table
             ******************************************************/
            if(db.checkAndCreateTable(aStatement, ITEM_TABLE, aTables)){
            } else {
                // The check-out comment column is added only to an existing item table, since a
                // newly created table already has the current layout.
                if(upgradeVersion == 5){
                    if("BuiltIn".equalsIgnoreCase(repositoryType)){
                        sql = "ALTER TABLE "+db.getTableName("oz_item")+" ADD COLUMN chkout_cmt VARCHAR(1000)";
                    } else {
                        sql = "ALTER TABLE "+db.getTableName("oz_item")+" ADD chkout_cmt VARCHAR(1000)";
                    }
                    db.executeUpdate(aStatement, sql);
                    cat.info("Success to oz_item table added 'chkout_cmt' column.");
                }
            }

            /*****************************************************
             * create oz_item_history table
             ******************************************************/
            if(!db.checkAndCreateTable(aStatement, ITEM_HISTORY_EX_TABLE, aTables)){
            }

            // Legacy history is copied only when copyHistory is set and the check on the legacy
            // table returns false. The SELECT * relies on the legacy table's columns matching the
            // five listed target columns in order. A failed copy is only logged, and opening
            // continues.
            if(copyHistory && !db.checkAndCreateTable(aStatement, ITEM_HISTORY_TABLE, aTables, false)){
                cat.info("Copying legacy history information. ");
                try{
                    String _str = "INSERT INTO "
                        +db.getTableName(ITEM_HISTORY_EX_TABLE[0])
                        +" (id, version, chkin_user_name, chkin_time, chkin_folder) "
				        +" SELECT * FROM "
                        +db.getTableName(ITEM_HISTORY_TABLE[0]);

                    db.executeUpdate(aStatement, _str);
                    cat.info("Success to copy legacy history informations. ");
                } catch(OZRepositoryException er){
                    cat.error("Failed to copy legacy history informations. ", er);
                }
            }

            /**
             * create oz_category table
             */
            if (db.checkAndCreateTable(aStatement, CATEGORY_TABLE, aTables)) {
                // Root category row: id 0 and parent -1. makeCategoryInfoList treats p_id -1 as
                // having no parent, and name and full path are both "/".
                sql = "INSERT INTO "+db.getTableName("oz_category")
                    +" VALUES("
                    +"0,"
                    +"-1," 
                    +"'/',"
                    +"'/',"
                    +"'base category', "
                    +db.toDateType(new Date())+","
                    +"1,"
                    +"-1,"
                    +"1,"
                    +"2 )";

                db.executeUpdate(aStatement, sql);
            } 			
            
            /**
             * create oz_group table
             */
            if (db.checkAndCreateTable(aStatement, GROUP_TABLE, aTables)) {
                // Root group row, again with id 0, parent -1 and "/" as name and path.
                sql="  INSERT INTO "+db.getTableName("oz_group")
                    +" VALUES("
                    +0+","
                    +"-1,"
                    +"'/',"
                    +"'/', "
                    +"'root group',"
                    +db.toDateType(new Date())+","
                    +"1,"
                    +"-1,"
                    +"1,"
                    +"4)";

                db.executeUpdate(aStatement, sql);
            } else {
                // Existing group tables whose root row has an empty name get "/" instead, matching
                // the seed row above.
                sql = "update "+db.getTableName("oz_group")+" set name = '/' where full_path = '/' and name = ''";
                db.executeUpdate(aStatement, sql);
            }

            if(db.checkAndCreateTable(aStatement, USER_TABLE, aTables)) {
                // A new user table has no administrator yet, so createUser is allowed to insert
                // one.
                accountInit = true;

                /**
                 * create oz_dummy_user
                 */
                sql = "INSERT INTO "+db.getTableName("oz_user")
                    +" VALUES("
                    +"-1,"
                    +"-1,"
                    +"'',"
                    +"'',"
                    +"'dummy user',"
                    +db.toDateType(new Date())+", "
                    +"1,"
                    +"'',"
                    +"0,"
                    +"0,"
                    +"'',"
                    +"0,"
                    +db.toDateType(new Date(0))+","
                    +"'',"
                    +"-1)";

                db.executeUpdate(aStatement, sql);

                // The admin row uses id 1 << 20 = 1048576 in both the id and the last column.
                // openRepository later finds the admin by admin_id = 1048576, and createUser
                // inserts the same ids.
                sql = "INSERT INTO "+db.getTableName("oz_user")
                    +" VALUES("
                    +(1<<20)+","
                    +"0, "
                    +"'admin',"
                    +"'/admin', "
                    +"'the administrator of OZServer',"
                    +db.toDateType(new Date())+", "
                    +"1,"
                    +"'"+crypto.encrypt("admin")+"',"
                    +"0,"
                    +"0,"
                    +"'',"
                    +"1,"
                    +db.toDateType(new Date(0))+","
                    +"'',"
                    +(1<<20)
                    +")";

                // The seeded admin is inserted only in daemon mode. Otherwise accountInit stays
                // true and the admin comes later through createUser.
                if(LicenseHandler.isDaemon)
                    db.executeUpdate(aStatement, sql);
                
                sql = "INSERT INTO "+db.getTableName("oz_user")
                    +" VALUES("
                    +((1<<20) + 1)+","
                    +"0,"
                    +"'guest',"
                    +"'/guest',"
                    +"'the anonymous account',"
                    +db.toDateType(new Date())+","
                    +"1,"
                    +"'"+crypto.encrypt("guest")+"',"
                    +"0,"
                    +"0,"
                    +"'',"
                    +"1,"
                    +db.toDateType(new Date(0))+","
                    +"'',"
                    +"-1"
                    +")";

                // A stored guest row (id 1048577) is written only when built-in guest access is
                // off. Conversely, an existing guest row turns built-in guest access off below, so
                // the two never apply together.
                if(!_accessRDBGuest)
                    db.executeUpdate(aStatement, sql);

                sql = "  INSERT INTO "+db.getTableName("oz_user")
                    +" VALUES("
                    +((1<<20) + 2)+","
                    +"0,"
                    +"'everybody',"
                    +"'/everybody',"
                    +"'representative account of all users',"
                    +db.toDateType(new Date())+","
                    +"1,"
                    +"'"+crypto.encrypt("everybody")+"',"
                    +"0,"
                    +"0,"
                    +"'',"
                    +"1,"
                    +db.toDateType(new Date(0))+","
                    +"'',"
                    +"-1)";


            } else {
                
                // Upgrade from below 5.2: adds allow_ip and admin_id, then marks the row with id
                // 1048576 as the admin by setting its admin_id.
                if(isUpdatedAllowIP){
                    if("BuiltIn".equalsIgnoreCase(repositoryType)){
                        sql = "ALTER TABLE "+db.getTableName("oz_user")+" ADD COLUMN allow_ip VARCHAR(255)";
                        db.executeUpdate(aStatement, sql);
                        sql = "ALTER TABLE "+db.getTableName("oz_user")+" ADD COLUMN admin_id INT";
                        db.executeUpdate(aStatement, sql);

                    } else {
                        sql = "ALTER TABLE "+db.getTableName("oz_user")+" ADD allow_ip VARCHAR(255)";
                        db.executeUpdate(aStatement, sql);
                        sql = "ALTER TABLE "+db.getTableName("oz_user")+" ADD admin_id INT";
                        db.executeUpdate(aStatement, sql);
                    }
                    cat.info("Success to oz_user table added 'allowip,admin_id' column.");                            
                    sql = "UPDATE "+db.getTableName("oz_user")
                        +" SET admin_id = "+(1<<20)
                        +" where ID = "+(1<<20);
                    db.executeUpdate(aStatement, sql);
                }

                // When an admin row exists, its actual name is registered as the current admin ID.
                // When none exists, accountInit is set so createUser can add one.
                sql = "select * from "+db.getTableName("oz_user")+ " where admin_id = " + (1<<20);
                ResultSet rs = db.executeQuery(aStatement, sql);
                if(rs.next()){
                    OZCompatiblizer.updateUserID("admin",rs.getString("NAME"));
                } else {
                    accountInit = true;
                }
                rs.close();
                
                // rdb_guest_access test
                if(_accessRDBGuest){
                    sql = "select * from "+db.getTableName("oz_user")+ " where ID = " + ((1<<20) + 1);
                    rs = db.executeQuery(aStatement, sql);
                    if(rs.next()){
                        cat.warn("Because the guest account already exists, REPOSITORY_RDB_BUILTIN_GUEST_ACCESS has been operating the property to false.");
                        _accessRDBGuest = false;
                    }
                    rs.close();
                }                
            }

            // PERM_TABLE is one shared definition array whose first element is the table name.
            // Rewriting that element before each call creates four permission tables from it, and
            // the array keeps "oz_perm_group" afterwards.
            PERM_TABLE[0] = "oz_perm_item";
            db.checkAndCreateTable(aStatement, PERM_TABLE, aTables);

            PERM_TABLE[0] = "oz_perm_category";
            db.checkAndCreateTable(aStatement, PERM_TABLE, aTables);

            PERM_TABLE[0] = "oz_perm_user";
            db.checkAndCreateTable(aStatement, PERM_TABLE, aTables);

            PERM_TABLE[0] = "oz_perm_group";
            db.checkAndCreateTable(aStatement, PERM_TABLE, aTables);

            db.checkAndCreateTable(aStatement, USER_HISTORY_TABLE, aTables);

            ResourceManager.getInstance().getWebServiceManager();

            // Create WebService/JWT table
            if (OZWebServiceManager.getWebConsole()) {
                if (db.checkAndCreateTable(aStatement, JWT_TABLE, aTables)) {
                	String uuid = null;
                    uuid = UUID.randomUUID().toString();
                    sql = "INSERT INTO " + db.getTableName("oz_jwt") + "(public_key) VALUES('" + Auth.encode(uuid) + "')";
                    db.executeUpdate(aStatement, sql);
                }

                if (!db.checkAndCreateTable(aStatement, ACCESS_TOKEN_TABLE, aTables)) {
                }

                if (!db.checkAndCreateTable(aStatement, REFRESH_TOKEN_TABLE, aTables)) {
                }
                
            }

            // OZR Verify
            if (!OZServer.isBareStandAlone && LicenseHandler.getOZRLimitCount() > 0 && getOZRCount() > LicenseHandler.getOZRLimitCount()) {
                isOZRLimitFail = true;
                cat.error("The number of allowed OZR files has been exceeded.");
            }
        } catch (OZRepositoryException e) {
            // Both catch blocks roll back, log, and rethrow with FAIL_TO_INIT and the alias in the
            // message. The finally block closes the statement and returns the connection either
            // way.
            if (aConn != null) {
                aConn.rollback();
            }
            String _error = "fail to init repository tables '"+ALIAS+"':";
            cat.error(_error, e);
            throw new OZRepositoryException(
                    OZErrorCode.MNGR_REPOSITORY_FAIL_TO_INIT, _error+e.getMessage());
        } catch (Exception e) {
            if (aConn != null) {
                aConn.rollback();
            }
            String _error = "fail to init repository tables '"+ALIAS+"':";
            cat.error(_error, e);
            throw new OZRepositoryException(
                    OZErrorCode.MNGR_REPOSITORY_FAIL_TO_INIT, _error+e.getMessage());
        } finally {
            if (aStatement != null) {
                try {
                    aStatement.close();
                } catch (SQLException ignore) {
                }
                aStatement = null;
            }
            db.freeConn(aConn);
        }

		// Reached only when the schema steps succeeded. These assignments replace any
		// sub-repositories set earlier through the setters.
		repositoryCategory = new RDBCategory(this, cat, ROOT_PATH, BUFFER);
		repositoryItem = new RdbRepositoryItem(this, cat, ROOT_PATH, BUFFER);
		repositoryItemHistory = new RDBItemHistory(this, cat, ROOT_PATH, BUFFER);
		repositoryUser = new RdbUserRepository(this, cat);
        repositoryGroup = new RDBGroupRepository(this, cat);
		authImpl = new RDBAuthAdapter(this, cat);
		repositoryMultiLoginUser = new RdbUserManager(this, cat);
        repositoryExternalLogin = new RdbUserManager(this, cat, externalLogin);
        
    }

    /**
     * Counts rows in oz_item whose name matches LIKE '%.ozr', i.e. names ending in ".ozr", for the
     * license check in openRepository. Errors roll back and are rethrown with the ITEM_GET code.
     */
    public int getOZRCount() throws OZRepositoryException{

        OZConnection aConn = null;
        Statement aStatement = null;
        int ozr_count = 0;
        ResultSet rs = null;
        String _str = "";
        try{
            aConn = db.getConn();
            aStatement = aConn.createStatement();
            
            _str = "SELECT  count(*) FROM "
                 + db.getTableName("oz_item")
                 + " WHERE name like '%.ozr'";
            
            rs = db.executeQuery(aStatement, _str);

            // COUNT(*) returns a single row, so the loop reads the count once, and 0 remains if no
            // row comes back.
            while(rs.next()){
                ozr_count  = rs.getInt(1);
            }

            rs.close();
            rs= null;

        } catch(Exception ex){
            String _error = "fail to get item: ";
            if (aConn != null) {
                aConn.rollback();
            }
            db.error(_error+ex.getMessage(), ex);
            throw new OZRepositoryException(
                    OZErrorCode.MNGR_REPOSITORY_ITEM_GET, _error+ex.getMessage());
        } finally{
            StreamCloser.close(rs);
            StreamCloser.close(aStatement);
            db.freeConn(aConn);
        }            
        return ozr_count;
    }
    
    public void closeRepository() throws OZRepositoryException {
        // empty
    }

    /**
     * Keys are session ID + "$OZ$" + user ID, e.g. "s1$OZ$kim". checkRepositoryLogin calls
     * repositoryUser.loginUser only the first time a given session and user pair appears.
     */
    HashMap loggedSessions = new HashMap();

    /**
     * Throws a USER_LOGIN error when the client address is outside the user's allowed ranges. The
     * listed viewer types pass with no lookup at all.
     */
    public void checkRepositoryAllowip(Environment environment, String alloIP) throws OZRepositoryException {

		int connType = environment.getViewerType();
        String userID = environment.getUser();

		boolean ipPass = false;
		// The viewer type codes listed in these cases skip the database lookup entirely. Every
		// other type is checked against the user's stored allow_ip value.
		switch (connType) {
			case 1:
			case 16:
            case 256:
            case 512:
			case 65280:
			case 33554432:
				ipPass = true;
				break;
			default:
                String sql = "";
                long[][] ips = null;
                OZConnection aConn = null;
                Statement aStatement = null;
                ResultSet rs = null;
                try {
                    aConn = db.getConn();
                    aStatement = aConn.createStatement();

                    sql = "SELECT allow_ip FROM "+db.getTableName("oz_user")
                        + " WHERE name = '" + String.valueOf(userID).replace("'", "''") + "'";
                    rs = db.executeQuery(aStatement, sql);

                    String allows = "";
                    if(rs.next()){
                        allows = rs.getString("allow_ip");
                    }
                    rs.close();
                    // Each parsed entry is a pair whose first and second values are passed as the
                    // lower and upper bounds to isIpInRange. A lookup failure rolls back and
                    // rethrows, so ips is set whenever this point is passed.
                    ips = StringUtil.parseIpRanges(allows);
                } catch(Exception e) {
                    if (aConn != null) {
                        aConn.rollback();
                    }
                    cat.error(e.getMessage(), e);
                    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LOGIN, e.getMessage());
                } finally {
                    try {
                        if (rs != null) rs.close();
                        if (aStatement != null) aStatement.close();
                        rs = null;
                        aStatement = null;
                    } catch (Exception ignore) {}
                    db.freeConn(aConn);
                }

                // An empty range list means no restriction, so the login passes. Otherwise the
                // first matching range lets it pass.
                if(ips.length == 0){
                    ipPass = true;
                } else {
                    for(int i = 0; i < ips.length; i++){
                        if(StringUtil.isIpInRange(ips[i][0], ips[i][1], alloIP)){
                            ipPass = true;
                            break;
                        }
                    }
                }
        }
        if(!ipPass){
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LOGIN, "IP does not allowed.");
        }
    }

    /**
     * Three steps in order: a user whose login is disabled may still proceed only as an admin.
     * Then the password is checked, through the external login when active and otherwise against
     * the stored password. Finally the session is recorded once per session and user.
     */
    public Object checkRepositoryLogin(String userID, String passWD, IOZLoginInfo loginInfo, OZHttpServletRequest request, OZHttpServer mcServer) throws OZRepositoryException {

        if (!repositoryMultiLoginUser.isLoginEnabled(userID)) {
            if(!repositoryUser.isCheckAdmin("", userID)){
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LOGIN, "ID, the login is denied.Please contact the administrator. ");
            }
        }

        if(_externalLogninActive && externalLogin != null){
            // The external path reports failure as a non-empty message, which becomes the
            // exception text. An empty or null message means success.
            String msg = repositoryExternalLogin.loginUser(userID, userID, passWD);
            if(!StringUtil.isEmpty(msg)){
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LOGIN, msg);
            }
        } else {
            boolean isMatchUser = repositoryUser.checkUserPwd(userID, userID, passWD);
            if (!isMatchUser) {
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LOGIN, "Invalid ID or Password. ");
            }
        }
        

        if (loggedSessions.get(loginInfo.getSessionID()+"$OZ$"+userID) == null) {
            // Over TCP (ClientHandler) there is no HTTP request.
            repositoryUser.loginUser(userID, loginInfo.getSessionID(), request == null ? "" : request.getRemoteAddr());
            loggedSessions.put(loginInfo.getSessionID()+"$OZ$"+userID, userID);
        }

		// The user ID itself is returned as the session object.
		return userID;
	}

    public void updateSesssionState(Object session, int status) throws OZRepositoryException {
	}

    public boolean repositoryLogout(Object session, String user, IOZLoginInfo loginInfo, OZHttpServletRequest request, OZHttpServer mcServer) throws OZRepositoryException {

		// Delegates to the user repository, passing an empty remote address when there is no HTTP
		// request, as happens over TCP.
		return repositoryUser.logoutUser(session, user, request == null ? "" : request.getRemoteAddr());
    }

    /**
     * Returns the trimmed name; e.g. " report1 " gives "report1". Null, empty or blank input
     * throws. Scanning runs from the end, so "a:b?c" reports '?', the last reserved character.
     */
    public String trimAndSanityCheck(String item, String op, String itemDesc)
    throws OZRepositoryException {
        String ret = null;

        if (item == null) {
            throw new OZRepositoryException(op+": "+itemDesc+" name is null");
        }
        ret = item.trim();

        if (ret.length() == 0) {
            throw new OZRepositoryException(op+": "+itemDesc+" name is empty");
        }

        for (int i=ret.length()-1; i>=0; i--) {
            switch (ret.charAt(i)) {
                case '\\':
                case '/':
                case '"':
                case '*':
                case ';':
                case ':':
                case '<':
                case '>':
                case '|':
                case '?':
                case '@':
                case '\t':
                    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE,
                        "Reserved character is used: '"+ret.charAt(i)+"'\n"
                        +"following characters are reserved characters: \n"
                        +"   '\\', '/', '\"', '*', ';', ':', '<', '>', '|', '?', '@', '\t'");
            }
        }

        return ret;
    }

    /**
     * Like trimAndSanityCheck but for paths: "/" alone is rejected, while separators inside are
     * allowed. For example "/sales/2020" is checked as "_sales_2020", passes, and comes back
     * unchanged. Unlike the name check, these errors carry no error code.
     */
    public String trimAndSanityCheckPath(String path, String op, String itemDesc)
    throws OZRepositoryException {
        String ret = null;

        if (path == null) {
            throw new OZRepositoryException(op+": "+itemDesc+" path is null");
        }
        ret = path.trim();

        if (ret.length() == 0) {
            throw new OZRepositoryException(op+": "+itemDesc+" path is empty");
        } else if (ret.equals("/")){
            throw new OZRepositoryException(op+": "+"root '/' "+itemDesc +" is already exists");
        }

        // path separators are allowed, so they are masked before the check
        String checked = ret.replace('/', '_');

        for (int i=checked.length()-1; i>=0; i--) {
            switch (checked.charAt(i)) {
                case '\\':
                case '/':
                case '"':
                case '*':
                case ';':
                case ':':
                case '<':
                case '>':
                case '|':
                case '?':
                case '@':
                case '\t':
                    throw new OZRepositoryException(
                            "Reserved character is used: '"+checked.charAt(i)+"'\n"
                        +"following characters are reserved characters: \n"
                        +"   '\\', '/', '\"', '*', ';', ':', '<', '>', '|', '?', '@', '\t'");
            }
        }

        return ret;
    }

    /**
     * Both parts are wrapped in slashes before normalising, so ("a", "b") and ("/a/", "b") are
     * both handed to PathNormalizer.normalize with a leading "/" and a separator between them.
     */
    public String makeFullPath(String partPath,String item){
        return PathNormalizer.normalize("/"+partPath+"/"+item);
    }

    /**
     * Indexed as [type][level][slot]. The three levels are view, read and write, with masks 1, 2
     * and 4 in each of the five slots. All four types hold the same masks, so aType must be 0 to
     * 3.
     */
    public static int[][][] base_perm_mask = {
        {{1, 1, 1, 1, 1},
         {2, 2, 2, 2, 2},
         {4, 4, 4, 4, 4}},
        {{1, 1, 1, 1, 1},
         {2, 2, 2, 2, 2},
         {4, 4, 4, 4, 4}},
        {{1, 1, 1, 1, 1},
         {2, 2, 2, 2, 2},
         {4, 4, 4, 4, 4}},
        {{1, 1, 1, 1, 1},
         {2, 2, 2, 2, 2},
         {4, 4, 4, 4, 4}}
    };

    /**
     * Each level ANDs its mask with each of the five slot values and sets its bit when any result
     * is non-zero. Example: {3,0,0,0,4} gives view 3&1=1, read 3&2=2 and write 4&4=4, so the byte
     * is 7. All zeros give 0. aPermMasks needs at least five elements.
     */
    public byte makePermByte(int aPermMasks[], int aType) {
        int viewerSum =
            (aPermMasks[0] & base_perm_mask[aType][0][0])
             +(aPermMasks[1] & base_perm_mask[aType][0][1])
             +(aPermMasks[2] & base_perm_mask[aType][0][2])
             +(aPermMasks[3] & base_perm_mask[aType][0][3])
             +(aPermMasks[4] & base_perm_mask[aType][0][4]);
        int readerSum =
            (aPermMasks[0] & base_perm_mask[aType][1][0])
             +(aPermMasks[1] & base_perm_mask[aType][1][1])
             +(aPermMasks[2] & base_perm_mask[aType][1][2])
             +(aPermMasks[3] & base_perm_mask[aType][1][3])
             +(aPermMasks[4] & base_perm_mask[aType][1][4]);
        int writerSum =
            (aPermMasks[0] & base_perm_mask[aType][2][0])
             +(aPermMasks[1] & base_perm_mask[aType][2][1])
             +(aPermMasks[2] & base_perm_mask[aType][2][2])
             +(aPermMasks[3] & base_perm_mask[aType][2][3])
             +(aPermMasks[4] & base_perm_mask[aType][2][4]);

        int perm = 0;

        if (viewerSum != 0) {
            perm = 1;
		}
        if (readerSum != 0) {
            perm |= 2;
		}
        if (writerSum != 0) {
            perm |= 4;
		}

        return (byte)perm;
    }

    /**
     * Each value packs slot * 256 + mask. For example 515 sets slot 2 to 3. A later value for the
     * same slot overwrites an earlier one, and a slot outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] makePermMask(int[] aPermValues) {
        int[] ret = new int[5];

        for (int i=0; i<aPermValues.length; i++) {
            ret[aPermValues[i] / 256] = aPermValues[i] % 256;
        }

        return ret;
    }

    public int[] makePermMask(byte aPermByte, int aType) {
        int[] ret = new int[5];

        // 자신을 제외한 모든 사용자에 대한 접근 권한 없음
        if ((aPermByte & 0) != 0) {
            ret[0] = 0;
            ret[1] = 0;
            ret[2] = 0;
            ret[3] = 0;
            ret[4] = 0;
        }

        // The inverse of makePermByte: each set bit ORs its level's masks into all five slots. For
        // example byte 5 (view and write) gives 1 | 4 = 5 in each slot.
        if ((aPermByte & 1) != 0) {
            ret[0] = base_perm_mask[aType][0][0];
            ret[1] = base_perm_mask[aType][0][1];
            ret[2] = base_perm_mask[aType][0][2];
            ret[3] = base_perm_mask[aType][0][3];
            ret[4] = base_perm_mask[aType][0][4];
        }

        if ((aPermByte & 2) != 0) {
            ret[0] |= base_perm_mask[aType][1][0];
            ret[1] |= base_perm_mask[aType][1][1];
            ret[2] |= base_perm_mask[aType][1][2];
            ret[3] |= base_perm_mask[aType][1][3];
            ret[4] |= base_perm_mask[aType][1][4];
        }

        if ((aPermByte & 4) != 0) {
            ret[0] |= base_perm_mask[aType][2][0];
            ret[1] |= base_perm_mask[aType][2][1];
            ret[2] |= base_perm_mask[aType][2][2];
            ret[3] |= base_perm_mask[aType][2][3];
            ret[4] |= base_perm_mask[aType][2][4];
        }

        return ret;
    }

    /**
     * Example: 5 gives "V-W" and 0 gives "---". Bits above 4 are ignored.
     */
    public static String makePermString(byte permByte) {
        char c[] = new char[3];

		c[0] = '-';
		c[1] = '-';
		c[2] = '-';

		// Each bit is tested on its own, so a combined byte such as 7 yields "VRW".
		if ((permByte & 1) != 0) {
			c[0] = 'V';
		}
		if ((permByte & 2) != 0) {
			c[1] = 'R';
		}
		if ((permByte & 4) != 0) {
			c[2] = 'W';
		}

		return new String(c);
	}

	/**
	 * Rows may repeat for one item, keyed by column 1. The first row for an ID creates the info,
	 * computes its permission and reads its fixed fields. Every row can then fill the check-out
	 * fields when column 7 is non-zero, and the category fields when column 2 is not -1. Items are
	 * added in the order they first appear.
	 */
	public OZItemInfoListImpl makeItemInfoList(OZItemInfoListImpl aInfoList, ResultSet aRS,
			  byte aInheritPerm, String rootCategory, Vector viewCategories, Hashtable permCache)
			  throws SQLException {
		OZItemInfoImpl aInfo;
		Hashtable processedID = new Hashtable();

		while(aRS.next()) {
			aInfo = (OZItemInfoImpl)processedID.get(""+aRS.getInt(1));

			if (aInfo == null) {
				aInfo = new OZItemInfoImpl();
				processedID.put(""+aRS.getInt(1), aInfo);

				aInfoList.addItemInfo(aInfo);

				int perm = 0;
				// A permission cached for the root category wins outright; e.g. the key
				// "/reports-42" is the root category joined to item ID 42. Otherwise the highest
				// byte over the view categories' keys is used.
				int perms[] = (int[])permCache.get(rootCategory+"-"+aRS.getInt(1));
				if (perms == null) {
					if (viewCategories != null) {
						for (int j=0; j<viewCategories.size(); j++) {
							perms = (int[])permCache.get(viewCategories.elementAt(j)+"-"+aRS.getInt(1));

							if (perms != null) {
								perm = Math.max(perm, makePermByte(perms, 0));
							}
						}

						// When the root key misses and viewCategories is null, setPerm is not
						// called here, and the info keeps its initial permission before the
						// inherited floor below.
						aInfo.setPerm(perm);
					}
				} else {
                    aInfo.setPerm(makePermByte(perms, 0));
                }

                // The inherited permission is a floor compared as a number, not bit by bit:
                // inherit 2 (read) with computed 1 gives 2, but inherit 2 with computed 5 (view
                // and write) keeps 5.
                aInfo.setPerm(aInheritPerm > aInfo.getPerm()
                    ? aInheritPerm : aInfo.getPerm());

                aInfo.setItemID(aRS.getString(4));
                aInfo.setItemName(aRS.getString(3));

                String comment = aRS.getString(14);
				if (comment != null) {
                    aInfo.setComment(comment);
                } else {
					aInfo.setComment("");
				}
				// When column 10 is 0, column 18 replaces the comment taken from column 14.
				if (aRS.getInt(10) == 0) {
                    aInfo.setComment(aRS.getString(18));
                }

				aInfo.setVersion(aRS.getInt(13));
				aInfo.setCreateUserID("");
				aInfo.setCreateUserName("");

			}

			if (aRS.getInt(7) != 0) {
				aInfo.setDesc(aRS.getString(5));
				aInfo.setCheckOutLocalPath(aRS.getString(11));
				aInfo.setCheckOutUser(aRS.getString(15));
				if (aInfo.getCheckOutUser() == null) {
					aInfo.setCheckOutUser("");
				}
				aInfo.setUpdateTime(aRS.getTimestamp(6).getTime());
				// Column 12 holds -1 for an item that is not checked out; any other value marks it
				// checked out.
				aInfo.setCheckOut(-1 != aRS.getInt(12));
			}

			if (aRS.getInt(2) != -1) {
				aInfo.setCategoryID(aRS.getString(17));
				aInfo.setCategoryName(aRS.getString(16));
			}
		}

		return aInfoList;
	}

	/**
	 * Builds one category info per row whose ID (column 1) is not in aExceptID. The parent's path
	 * and name come from an extra db.getFullPath query per row that uses the given statement.
	 * viewCategories must not be null here.
	 */
	public OZCategoryInfoListImpl makeCategoryInfoList(Statement aStatement, OZCategoryInfoListImpl aInfoList, ResultSet aRS,
			 Vector aExceptID, byte aInheritPerm, Vector viewCategories, Hashtable permCache)
			 throws SQLException, OZRepositoryException {
		if (aRS == null) {
			return aInfoList;
		}

		OZCategoryInfoImpl aInfo;
		int pIndex;
		Hashtable processedID = new Hashtable();

	    while(aRS.next()) {
			aInfo = (OZCategoryInfoImpl)processedID.get(aRS.getString(4));

			if (getIsContainInt(aExceptID, aRS.getInt(1))) {
				continue;
			}

			aInfo = new OZCategoryInfoImpl();
			aInfo.setCategoryID(aRS.getString("full_path"));
			aInfo.setCategoryName(aRS.getString(3));
            aInfo.setComment("");
            
			aInfo.setCreateUserID("");
			aInfo.setCreateUserName(""); 
			
			aInfo.setDesc(aRS.getString("description"));
			aInfo.setUpdateTime(aRS.getTimestamp("update_time").getTime());

			pIndex = aRS.getInt("p_id");
			if (pIndex != -1) {
				String[] fullPath = db.getFullPath(aStatement, pIndex, "oz_category");
				aInfo.setParentCategoryID(fullPath[0]);
				aInfo.setParentCategoryName(fullPath[1]);
			} else {
				aInfo.setParentCategoryID("");
				aInfo.setParentCategoryName("");
			}

			// The category takes the highest permission byte found for any view category, starting
			// from the info's initial value, and the inherited permission is then applied as a
			// floor.
			for (int j=viewCategories.size()-1; j>=0; j--) {
				int perms[] = (int[])permCache.get(viewCategories.elementAt(j)+"-"+aRS.getInt(1));
		        if (perms != null) {
					byte subPerm = makePermByte(perms, 0);
					aInfo.setPerm(subPerm > aInfo.getPerm() ? subPerm : aInfo.getPerm());
		        }
			}

			aInfo.setPerm(aInheritPerm > aInfo.getPerm() ? aInheritPerm : aInfo.getPerm());
		 			
			processedID.put(aRS.getString(4), aInfo);
			aInfoList.addCategoryInfo(aInfo);
		}

		return aInfoList;
	}

	/**
	 * Same row handling as the other overload, except that parent data comes from the p_full_path
	 * and p_name columns, and categories left with no permission are dropped. A category with
	 * permission 0 is still listed, with view permission 1, when an item's category ID or a
	 * read-only category starts with its ID; e.g. "/a" is kept for an item in "/a/b".
	 */
	public OZCategoryInfoListImpl makeCategoryInfoList(OZCategoryInfoListImpl aInfoList, ResultSet aRS,
			 Vector aExceptID, byte aInheritPerm, Vector viewCategories, Hashtable permCache, IOZItemInfo[] items, String[] readOnlyCategoryList)
			 throws SQLException, OZRepositoryException {
		if (aRS == null) {
			return aInfoList;
		}

		OZCategoryInfoImpl aInfo;
		int pIndex;
        Hashtable processedID = new Hashtable();

	    while(aRS.next()) {
			aInfo = (OZCategoryInfoImpl)processedID.get(aRS.getString(4));

			if (getIsContainInt(aExceptID, aRS.getInt(1))) {
				continue;
			}

			aInfo = new OZCategoryInfoImpl();
			aInfo.setCategoryID(aRS.getString("full_path"));
			aInfo.setCategoryName(aRS.getString(3));
            aInfo.setComment("");
            
			aInfo.setCreateUserID("");
			aInfo.setCreateUserName(""); 
			
			aInfo.setDesc(aRS.getString("description"));
			aInfo.setUpdateTime(aRS.getTimestamp("update_time").getTime());

			pIndex = aRS.getInt("p_id");
			if (pIndex != -1) {
				aInfo.setParentCategoryID(aRS.getString("p_full_path"));
				aInfo.setParentCategoryName(aRS.getString("p_name"));
			} else {
				aInfo.setParentCategoryID("");
				aInfo.setParentCategoryName("");
			}

			for (int j=viewCategories.size()-1; j>=0; j--) {
				int perms[] = (int[])permCache.get(viewCategories.elementAt(j)+"-"+aRS.getInt(1));
		        if (perms != null) {
					byte subPerm = makePermByte(perms, 0);
					aInfo.setPerm(subPerm > aInfo.getPerm() ? subPerm : aInfo.getPerm());
		        }
			}

            int perm_set = aInheritPerm > aInfo.getPerm() ? aInheritPerm : aInfo.getPerm();
            
            // items and readOnlyCategoryList must not be null, since both are iterated whenever a
            // category's computed permission is 0.
            if(perm_set == 0){
                loop:
                for(IOZItemInfo item : items) {
                    if(item.getCategoryID().startsWith(aInfo.getCategoryID())) {
                        perm_set = 1;
                        break loop;
                    }
                }
            }

            if(perm_set == 0){
                for(String readOnlyCategory : readOnlyCategoryList) {
                    if(readOnlyCategory.startsWith(aInfo.getCategoryID())) {
                        perm_set = 1;
                        break;
                    }
                }
            }

			aInfo.setPerm(perm_set);
            
			processedID.put(aRS.getString(4), aInfo);
			// Only categories with a positive permission reach the list. The rest are recorded in
			// processedID but not returned.
			if(perm_set > 0) aInfoList.addCategoryInfo(aInfo);            
		}

		return aInfoList;
	}

    /**
     * Null means nothing is excluded. Each element must be an Integer, or the cast throws
     * ClassCastException, and the scan runs from the last element backwards.
     */
    protected boolean getIsContainInt(Vector aExceptedVector, int aElement) {
        if (aExceptedVector == null) {
            return false;
        }

        int idx = aExceptedVector.size();
        for (idx--; idx >= 0; idx--) {
            if (((Integer)aExceptedVector.elementAt(idx)).intValue() == aElement) {
                return true;
            }
        }

        return false;
    }

    public int getAvailableSearchOptions(){
        return 8063;
    }

    /**
     * True when no administrator row exists, either because the user table was just created or
     * because no admin_id row was found. createUser acts only while it is true and clears it after
     * a successful insert.
     */
    protected boolean accountInit = false;

    public boolean getAccountInitialize(){
        return accountInit;
    }

    public void setAccountInitialize(boolean bln){
        accountInit = bln;
    }
    /**
     * Does nothing and returns true once an administrator exists. With external login active,
     * creation is delegated to the external user manager. Otherwise the name and password are
     * validated, and the admin row is inserted with the same ids as the one seeded by
     * openRepository.
     */
    public boolean createUser(String userID, String passWD) throws OZRepositoryException {

        /**
         * Create the admin user
         */
        if(!accountInit) return true;

        if(_externalLogninActive && externalLogin != null){
            return repositoryExternalLogin.createAdminUser(userID, passWD);
        }

        String rUserId;
        try {
            // Any validation failure, whether null, empty or a reserved character, is replaced by
            // one generic message so callers cannot tell which rule failed.
            rUserId = trimAndSanityCheck(userID, "create user", "user");
        } catch (Exception e) {
            cat.error(e.getMessage());
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE,
                    "invalid username combination. please try again.");
        }

        try {
            OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
            // The trimmed user name must be at least the manager's min_passwd_length characters,
            // the same minimum as the password below.
            if(rUserId.trim().length() < manager.min_passwd_length){
                cat.error("username must be larger than "+manager.min_passwd_length+" characters");
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE,
                        "invalid username combination. please try again.");
            }
        } catch (ManagerException e) {
            cat.error(e.getMessage());
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE,
                        "invalid username combination. please try again.");
        }
        try {
            OZRepositoryAdapterManager manager = OZRepositoryAdapterFactory.getInstance();
            if(passWD.trim().length() < manager.min_passwd_length){
                cat.error("password must be larger than "+manager.min_passwd_length+" characters");
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE,
                        "invalid password combination. please try again.");
            }
        } catch (ManagerException e) {
            cat.error(e.getMessage());
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE,
                        "invalid password combination. please try again.");
        }

        boolean retCreateUser = false;

        OZConnection userConn = null;
        Statement userStmt = null;
        int userIndex = 0;
        String userSql = "";

        try{
            userConn = db.getConn();
            userStmt = userConn.createStatement();

            // Single quotes are doubled so the user ID can sit inside SQL string literals, e.g.
            // O'Neil becomes O''Neil.
            String quotedUserId = userID.replace("'", "''");
            String InsertSql = "INSERT INTO "+db.getTableName("oz_user")
                + " VALUES("
                +(1<<20)+","
                +"0, "
                +"'"+quotedUserId+"',"
                +"'/"+quotedUserId+"', "
                +"'the administrator of OZServer',"
                +db.toDateType(new Date())+", "
                +"1,"
                +"'"+crypto.encrypt(passWD)+"',"
                +"0,"
                +"0,"
                +"'',"
                +"1,"
                +db.toDateType(new Date(0))+","
                +"'',"
                +(1<<20)
                +")";

            db.executeUpdate(userStmt, InsertSql);

            retCreateUser = true;


            // After the insert the new name is registered as the admin ID and accountInit is
            // cleared, so a repeated call returns true without inserting a second admin.
            OZCompatiblizer.updateUserID("admin", userID);
            accountInit = false;

        } catch(Exception e){
            // Failures roll back and rethrow with the USER_CREATE code. The finally block closes
            // the statement and returns the connection in every case.
            if (userConn != null) {
                userConn.rollback();
            }
            userIndex = 0;
            cat.error(e.getMessage());
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, e.getMessage());
        } finally {
            if (userStmt != null) {
                try {
                    userStmt.close();
                } catch (SQLException ignore) {
                }
                finally{
                    userStmt = null;
                }
            }
            db.freeConn(userConn);

        }
        return retCreateUser;
    }

    public String getDBOWNER(){
        return OWNER;
    }
}
