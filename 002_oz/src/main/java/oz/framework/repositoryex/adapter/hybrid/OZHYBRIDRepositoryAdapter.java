/*
 * Configures and initialises a repository that keeps its metadata in a relational database and its
 * item files under two directories: a root path and a separate hybrid path. setProperty must run
 * first; it reads the properties, normalises both paths, builds the database, tree and file
 * helpers, and decides guest and external-login behaviour. openRepository then uses those helpers
 * to create missing tables, seed their first rows, and upgrade older schemas based on the stored
 * version string. Finally it wires category, item and history stores that write to the hybrid
 * path, plus the user, group, auth and login managers.
 */
package oz.framework.repositoryex.adapter.hybrid;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

import oz.external.login.OZRepositoryExternalLogin;
import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.db.Auth;
import oz.framework.db.OZConnection;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.adapter.rdb.OZRDBRepositoryAdapter;
import oz.framework.repositoryex.adapter.rdb.OZRDBUtil;
import oz.framework.repositoryex.adapter.rdb.ItemFileStore;
import oz.framework.repositoryex.adapter.rdb.RDBAuthAdapter;
import oz.framework.repositoryex.adapter.rdb.RDBCategory;
import oz.framework.repositoryex.adapter.rdb.SchemaDefinitions;
import oz.framework.repositoryex.adapter.rdb.RdbUserManager;
import oz.framework.repositoryex.adapter.rdb.RDBGroupRepository;
import oz.framework.repositoryex.adapter.rdb.RDBItemHistory;
import oz.framework.repositoryex.adapter.rdb.RdbRepositoryItem;
import oz.framework.repositoryex.adapter.rdb.RdbUserRepository;
import oz.framework.repositoryex.adapter.rdb.NestedSetTree;
import oz.framework.ws.OZWebServiceManager;
import oz.server.LicenseHandler;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ResourceManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.framework.errorcode.OZErrorCode;

/**
 * Reuses the RDB adapter's fields and helpers, and adds a second file location that the category,
 * item and history stores are pointed at.
 */
public class OZHYBRIDRepositoryAdapter extends OZRDBRepositoryAdapter {
    /**
     * Static, so every instance shares one hybrid path and the most recent setProperty call
     * decides it; it stays null until setProperty has run.
     */
    private static String hybridPath;

    /**
     * Reads the repository properties into inherited fields and builds the db, dbtree and fu
     * helpers that openRepository depends on. The properties object is written back in two places:
     * the guest-access flag is always stored as "true", and the hybrid path is reset to its
     * default when the configured directory cannot be made.
     */
    @Override
    public void setProperty(SortProperties prop) throws OZRepositoryException {

        ROOT_PATH = PathProperties.getInstance().replaceOZHOME(prop.getProperty("REPOSITORY_FILE_PATH", OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH));
        hybridPath = PathProperties.getInstance().replaceOZHOME(prop.getProperty("REPOSITORY_HYBRID_FILE_PATH", OZRepositoryAdapterManager.DEFAULT_REPOSITORY_HYBRID_PATH));

        cat.debug("Repository Root path is " + ROOT_PATH);
        cat.debug("Repository Hybrid path is " + hybridPath);

        // In bare standalone mode the temp directory is the root path itself. It is captured here,
        // before the trailing slash is appended below, so it keeps the configured form.
        if( OZServer.isBareStandAlone)
            OZRepositoryAdapterManager.setTempDirectory(ROOT_PATH);
        else
            OZRepositoryAdapterManager.setTempDirectory(PathProperties.getInstance().replaceOZHOME(prop.getProperty("REPOSITORY_TEMP_DIRECTORY", OZRepositoryAdapterManager.DEFAULT_REPOSITORY_TEMP_DIRECTORY)));
        cat.debug("Repository Temp directory: '" + OZRepositoryAdapterManager.getTempDirectory() + "' ");
        
        // Both paths are made to end in "/" so later code can append file names directly, e.g.
        // "repo" becomes "repo/".
        if (!ROOT_PATH.endsWith("/")) {
            ROOT_PATH += "/";
        }
        if (!hybridPath.endsWith("/")) {
        	hybridPath += "/";
        }

        // Every exception raised inside this block, including the missing-alias error just below,
        // reaches the outer catch. It is rethrown there with the data-handle error code, and only
        // its message is kept.
        try {
            repositoryType = prop.getProperty("REPOSITORY_TYPE");
            ALIAS = prop.getProperty("REPOSITORY_DB_ALIAS");
            OWNER = prop.getProperty("REPOSITORY_DB_OWNER", "");
            if (ALIAS == null || "".equals(ALIAS)) {
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CONFIG_INVALID_SETTING, "fatal: repository type is 'USER' but db alias name is not set.\nplease check 'REPOSITORY_USER_ALIAS' in repository.properites");
            }
            // A value that is not an integer falls back to the default field with a warning rather
            // than failing setup; the same pattern applies to the history-days setting below.
            String struct = prop.getProperty("REPOSITORY_ITEM_NUMBER_PER_DIRECTORY", defaultITEM_NUMBER_PER_DIRECTORY+"");
            try {
                ITEM_NUMBER_PER_DIRECTORY = Integer.parseInt(struct);
            } catch (Exception e) {
                ITEM_NUMBER_PER_DIRECTORY = defaultITEM_NUMBER_PER_DIRECTORY;
                cat.warn("REPOSITORY_ITEM_NUMBER_PER_DIRECTORY can't parse Integer, so setting default value 500.");
            }
            
            String hisDate = prop.getProperty("REPOSITORY_HISTORY_ITEM_VALID_DAYS", defaultHISTORY_ITEM_VALID_DAYS+"" );
            try {
                HISTORY_ITEM_VALID_DAYS = Integer.parseInt(hisDate);
            } catch (Exception e) {
                HISTORY_ITEM_VALID_DAYS = defaultHISTORY_ITEM_VALID_DAYS;
                cat.warn("REPOSITORY_HISTORY_ITEM_VALID_DAYS can't parse Integer, so setting default value 30.");
            }

            // Only the literal "false", in any case, switches the permission check off. Any other
            // value, or a missing one, takes the default field, so this property can lower the
            // setting but never raise it above the default.
            if (prop.getProperty("REPOSITORY_CHECK_USER_PERMISSION", defaultREPOSITORY_CHECK_USER_PERMISSION+"").equalsIgnoreCase("false")) {
                REPOSITORY_CHECK_USER_PERMISSION = false;
            } else {
                REPOSITORY_CHECK_USER_PERMISSION = defaultREPOSITORY_CHECK_USER_PERMISSION;
            }

            // The helpers are built from the alias, owner and root path as they stand at this
            // point. ItemFileStore receives ROOT_PATH before the directory check below may replace
            // it.
            db = new OZRDBUtil(cat, ALIAS, OWNER);
            dbtree = new NestedSetTree(cat, db);
            fu = new ItemFileStore(cat, ROOT_PATH, ITEM_NUMBER_PER_DIRECTORY, BUFFER);

            // When a configured directory does not exist and cannot be created, the default path
            // is resolved and created instead. The result of that second mkdirs is not checked.
            if (!new File(ROOT_PATH).exists()) {
                if (new File(ROOT_PATH).mkdirs() == false) {
                    cat.warn("Fail to Make Repository Directory [" + ROOT_PATH + "] So use default path : " + OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH);
                    ROOT_PATH = PathProperties.getInstance().replaceOZHOME(OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH);
                    new File(ROOT_PATH).mkdirs();
                }
            }
            if (!new File(hybridPath).exists()) {
                if (new File(hybridPath).mkdirs() == false) {
                    cat.warn("Fail to Make Repository Directory [" + hybridPath + "] So use default path : " + OZRepositoryAdapterManager.DEFAULT_REPOSITORY_HYBRID_PATH);
                    hybridPath = PathProperties.getInstance().replaceOZHOME(OZRepositoryAdapterManager.DEFAULT_REPOSITORY_HYBRID_PATH);
                    new File(hybridPath).mkdirs();
                    prop.setProperty("REPOSITORY_HYBRID_FILE_PATH", OZRepositoryAdapterManager.DEFAULT_REPOSITORY_HYBRID_PATH);
                }
            }

            // Guest access starts enabled whatever the configuration says. openRepository switches
            // it off again when a guest account row already exists.
            _accessRDBGuest = true;
            prop.setProperty("REPOSITORY_RDB_BUILTIN_GUEST_ACCESS", "true");

            _externalLogninActive = false;
            String loginClass = "";
            // External login is on unless the property is exactly "false", in any case. A missing
            // property therefore means "on", but an empty class name turns it off again.
            if ("false".equalsIgnoreCase(prop.getProperty("OZ_EXTERNAL_LOGIN.Active"))) {
                _externalLogninActive = false;
            } else {
                _externalLogninActive = true;
                loginClass = prop.getProperty("OZ_EXTERNAL_LOGIN.Class");
                if (StringUtil.isEmpty(loginClass))
                    _externalLogninActive = false;
            }

            if (_externalLogninActive) {
                // The class is loaded by reflection and must have a public no-argument constructor
                // and implement OZRepositoryExternalLogin. A load or cast failure is logged and
                // disables external login instead of failing setup.
                try {
                    externalLogin = (OZRepositoryExternalLogin) Class.forName(loginClass).newInstance();
                } catch (Exception e) {
                    cat.error("OZ ExternalLogin class loading error : " + e.getMessage(), e);
                    _externalLogninActive = false;
                }
            }

        } catch (Exception e) {
            cat.error(e.getMessage(), e);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_DATAHANDLE, e.getMessage());
        }
    }

	/**
	 * Needs setProperty to have run first, because it uses db and the path fields. Inside one
	 * connection and statement it checks for each table in turn: a newly created table gets its
	 * seed rows, while an existing one may get schema upgrades chosen by the stored version. Any
	 * failure rolls back and is rethrown as an init error, so the stores at the end are only
	 * installed after every table step has succeeded.
	 */
	@Override
	public void openRepository() throws OZRepositoryException {
        OZConnection conn = null;
        Statement stmt = null;
        try {
            Vector tableList = null;
            try {
                // The table list is fetched once and passed to each checkAndCreateTable call,
                // which, judging by the branches below, returns true when it had to create the
                // table.
                tableList = db.getTables();
            } catch (Exception e) {
                cat.error("fail to get repository table list", e);
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_FAIL_TO_INIT, "fail to get repository table list:" + e.getMessage());
            }

            String sqlString = "";

            conn = db.getConn();
            stmt = conn.createStatement();

            // test and create system table with init data
            boolean _oz_system_check = false;
            boolean _oz_chkoutCmt_check = false;
            boolean _oz_allowip_check = false;
            // oz_system test and create
            if (db.checkAndCreateTable(stmt, SYSTEM_TABLE, tableList)) {

                // Writes the same fixed version string that the upgrade UPDATE below writes. A
                // later start therefore reads a "5.3" prefix and sets none of the upgrade flags.
                sqlString = "INSERT INTO " + db.getTableName("oz_system") + " VALUES(" + "'" + "5.3.0101 20191030 13:10" + "')";
                db.executeUpdate(stmt, sqlString);

            } else {
                sqlString = "SELECT version FROM " + db.getTableName("oz_system");
                Vector v = db.executeQueryStrArray(stmt, sqlString);

                String ver = null;
                if (v.size() > 0) {
                    ver = (String) (v.elementAt(0));
                }

                // Three cases are chosen from the stored version. An empty value or a first digit
                // below 5 marks a legacy schema; for example "4.x" sets only _oz_system_check.
                // Otherwise the first three characters are compared as a number: "5.0" sets both
                // column flags, "5.1" sets only _oz_allowip_check, and "5.2" or later sets
                // neither.
                if (StringUtil.isEmpty(ver) || StringUtil.toInt(ver.substring(0, 1)) < 5) {
                    _oz_system_check = true;
                } else {
                    // major.minor 버전으로 비교
                    if (Double.parseDouble(ver.substring(0, 3)) < 5.1) _oz_chkoutCmt_check = true;
					if (Double.parseDouble(ver.substring(0, 3)) < 5.2) _oz_allowip_check = true;
                }

                // The stored version is rewritten when the legacy, chkout_cmt or allow_ip flag is
                // set.
                if (_oz_system_check || _oz_chkoutCmt_check || _oz_allowip_check) {
                    sqlString = "UPDATE " + db.getTableName("oz_system") + " SET version = '" + "5.3.0101 20191030 13:10" + "'";
                    db.executeUpdate(stmt, sqlString);
                }
            }

            // oz_item test and create
            if (db.checkAndCreateTable(stmt, ITEM_TABLE, tableList)) {
                // create하면 필요없음
            } else {
                // oz_item table 변경점이 있을 경우
                if (_oz_chkoutCmt_check) {

					String bufid = "ALTER TABLE ";
					
                    sqlString = bufid + db.getTableName("oz_item");

                    // The BuiltIn database takes "ADD COLUMN" while other databases take plain
                    // "ADD"; the allow_ip and admin_id changes below follow the same split.
                    if ("BuiltIn".equalsIgnoreCase(repositoryType)) {
                        sqlString += " ADD COLUMN chkout_cmt VARCHAR(1000)";
                    } else {
                        sqlString += " ADD chkout_cmt VARCHAR(1000)";
                    }
                    db.executeUpdate(stmt, sqlString);

                    cat.info("Success to oz_item table added 'chkout_cmt' column.");
                }
            }

            //oz_item_history table
            if (db.checkAndCreateTable(stmt, ITEM_HISTORY_EX_TABLE, tableList)) {
            }

            // Runs only for a legacy schema. The old history table is checked without being
            // created, and when it already exists its rows are copied into the extended table.
            // SELECT * relies on the old table's columns matching the five listed ones in order. A
            // copy failure is only logged, so initialisation continues.
            if (_oz_system_check) {
                if (!db.checkAndCreateTable(stmt, ITEM_HISTORY_TABLE, tableList, false)) {
                    cat.info("Copying legacy history information. ");
                    try {
                        sqlString =
                                "INSERT INTO " + db.getTableName(SchemaDefinitions.ITEM_HISTORY_EX_TABLE[0]) +
                                " (id, version, chkin_user_name, chkin_time, chkin_folder) " +
                                " SELECT * FROM " + db.getTableName(SchemaDefinitions.ITEM_HISTORY_TABLE[0]);
                        db.executeUpdate(stmt, sqlString);
                        cat.info("Success to copy legacy history informations. ");
                    } catch (OZRepositoryException e) {
                        cat.error("Failed to copy legacy history informations. ", e);
                    }
                }
            }

            // oz_category test and create
            if (db.checkAndCreateTable(stmt, CATEGORY_TABLE, tableList)) {

                // Seeds the base category row with id 0, parent -1 and name and path "/", stamped
                // with the current date.
                sqlString = "INSERT INTO " + db.getTableName("oz_category") +
                                            " VALUES(" +
                                            "0," +
                                            "-1," +
                                            "'/'," +
                                            "'/'," +
                                            "'base category', " +
                                            db.toDateType(new Date()) + "," +
                                            "1," +
                                            "-1," +
                                            "1," +
                                            "2 )";
                db.executeUpdate(stmt, sqlString);
            }

            // oz_group test and create
            if (db.checkAndCreateTable(stmt, GROUP_TABLE, tableList)) {
                // Seeds the root group in the same shape as the base category. For an existing
                // table, the else branch renames a root group whose name is empty to "/".
                sqlString = "  INSERT INTO " + db.getTableName("oz_group") +
                                 " VALUES(" +
                                 0 + "," +
                                 "-1," +
                                 "'/'," +
                                 "'/', " +
                                 "'root group'," +
                                 db.toDateType(new Date()) + "," +
                                 "1," +
                                 "-1," +
                                 "1," +
                                 "4)";
                db.executeUpdate(stmt, sqlString);
            } else {
                sqlString = "update " + db.getTableName("oz_group") +
                            " set name = '/'" +
                            " where full_path = '/' and name = ''";

                db.executeUpdate(stmt, sqlString);
            }

            // oz_user test and create
            if (db.checkAndCreateTable(stmt, USER_TABLE, tableList)) {

                // A new user table marks the account set as freshly initialised;
                // setAccountInitialize is bypassed because the field is set directly.
                _accessRDBGuest = true;
                accountInit = true;

                //더미(-1): 부모가 없음
                sqlString = "INSERT INTO " + db.getTableName("oz_user") + " VALUES(" +
                    "-1," +
                    "-1," +
                    "''," +
                    "''," +
                    "'dummy user'," +
                    db.toDateType(new Date()) + ", " +
                    "1," +
                    "''," +
                    "0," +
                    "0," +
                    "''," +
                    "0," +
                    db.toDateType(new Date(0L)) + "," +
                    "''," +
                    "-1)";
                db.executeUpdate(stmt, sqlString);

                //guest유저
                sqlString = "INSERT INTO " + db.getTableName("oz_user") + " VALUES(" +
                    1048577 + "," +
                    "0," +
                    "'guest'," +
                    "'/guest'," +
                    "'the anonymous account'," +
                    db.toDateType(new Date()) + "," +
                    "1," +
                    "'" + getCryptography().encrypt("guest") + "'," +
                    "0," +
                    "0," +
                    "''," +
                    "1," +
                    db.toDateType(new Date(0L)) + "," +
                    "''," +
                    "-1)";
                // The guest row is inserted only when isRDBGuestAccess() returns false.
                if (!isRDBGuestAccess())
                    db.executeUpdate(stmt, sqlString);

                //everybody유저 (쿼리만 만들고 실행하지 않음)
				sqlString = "  INSERT INTO " + db.getTableName("oz_user") + " VALUES(" +
                    1048578 + "," +
                    "0," +
                    "'everybody'," +
                    "'/everybody'," +
                    "'representative account of all users'," +
                    db.toDateType(new Date()) + "," +
                    "1," +
                    "'" + crypto.encrypt("everybody") + "'," +
                    "0," +
                    "0," +
                    "''," +
                    "1," +
                    "''," +
                    "-1)";
            } else {
                //allow_ip, admin_id 컬럼 추가
                if (_oz_allowip_check) {
					String bufid = "ALTER TABLE ";
                    
					if ("BuiltIn".equalsIgnoreCase(repositoryType)) {
                        sqlString = bufid + db.getTableName("oz_user");
                        sqlString += " ADD COLUMN allow_ip VARCHAR(255)";
						db.executeUpdate(stmt, sqlString);
						sqlString = bufid + db.getTableName("oz_user");
						sqlString += " ADD COLUMN admin_id INT";
						db.executeUpdate(stmt, sqlString);
                    } else {
						sqlString = bufid + db.getTableName("oz_user");
						sqlString += " ADD allow_ip VARCHAR(255)";
						db.executeUpdate(stmt, sqlString);
						sqlString = bufid + db.getTableName("oz_user");
						sqlString += " ADD admin_id INT";
						db.executeUpdate(stmt, sqlString);
                    }
                    cat.info("Success to oz_user table added 'allowip,admin_id' column.");

                    // admin AdminId경우
					sqlString = "UPDATE " + db.getTableName("oz_user") +
                        " SET admin_id = " + 1048576 +
                        " where ID = " + 1048576;
                    db.executeUpdate(stmt, sqlString);

                }

                // The row with ID 1048576 is read back on every start with an existing user table.
                // When found, its NAME is passed to OZCompatiblizer.updateUserID with "admin";
                // when absent, the accounts are treated as needing initialisation.
                sqlString = "select * from " + db.getTableName("oz_user") + " where ID = " + 1048576;
                ResultSet rs = db.executeQuery(stmt, sqlString);
                if (rs.next()) {
                    OZCompatiblizer.updateUserID("admin", rs.getString("NAME"));
                } else {
                    accountInit = true;
                }
                rs.close();

                // If a guest row with ID 1048577 already exists, the guest access forced on in
                // setProperty is turned off, with a warning.
                if (_accessRDBGuest) {
                    //게스트 계정이 이미 존재하면 guest access를 끈다
                    sqlString = "select * from " + db.getTableName("oz_user") + " where ID = " + 1048577;
                    rs = db.executeQuery(stmt, sqlString);
                    if (rs.next()) {
                        cat.warn("Because the guest account already exists, " +
                                "REPOSITORY_RDB_BUILTIN_GUEST_ACCESS has been operating the property to false.");
                        _accessRDBGuest = false;
                    }
                    rs.close();
                }
            }

            //oz_perm_item table 생성
            PERM_TABLE[0] = "oz_perm_item";
            db.checkAndCreateTable(stmt, PERM_TABLE, tableList);

            //oz_perm_category table 생성
            PERM_TABLE[0] = "oz_perm_category";
            db.checkAndCreateTable(stmt, PERM_TABLE, tableList);

            //oz_perm_user table 생성
            PERM_TABLE[0] = "oz_perm_user";
            db.checkAndCreateTable(stmt, PERM_TABLE, tableList);

            //oz_perm_group table 생성
            PERM_TABLE[0] = "oz_perm_group";
            db.checkAndCreateTable(stmt, PERM_TABLE, tableList);

            //user History table 생성
            db.checkAndCreateTable(stmt, USER_HISTORY_TABLE, tableList);
            
            // The web service manager is fetched before the static web console check is read, so
            // this call has to stay ahead of the condition below.
            ResourceManager.getInstance().getWebServiceManager();
            // oz_jwt
            if( OZWebServiceManager.getWebConsole() ) {
	            // A signing secret is generated only when the JWT table is first created: a random
	            // UUID, encoded with Auth.encode. An existing table keeps its stored value across
	            // restarts.
	            if( db.checkAndCreateTable(stmt, JWT_TABLE, tableList) ) {
	                String secret_key = UUID.randomUUID().toString();
	                String secret_key_enc = Auth.encode(secret_key);
	                sqlString = "INSERT INTO " + db.getTableName("oz_jwt") + "(public_key) VALUES('" + secret_key_enc + "')";
	                db.executeUpdate(stmt, sqlString);
	            }

	            // oz_access_token
	            if( db.checkAndCreateTable(stmt, ACCESS_TOKEN_TABLE, tableList) ) {
	
	            }
	
	            // oz_refresh_token
	            if( db.checkAndCreateTable(stmt, REFRESH_TOKEN_TABLE, tableList) ) {
	
	            }
            }

            // The OZR file limit is checked only outside bare standalone mode and only when the
            // limit is positive. For example, a limit of 100 with 101 files sets isOZRLimitFail
            // and logs an error without stopping startup, while a limit of 0 skips the check.
            if ((!OZServer.isBareStandAlone) && (LicenseHandler.getOZRLimitCount() > 0 && getOZRCount() > LicenseHandler.getOZRLimitCount())) {
                isOZRLimitFail = true;
                cat.error("The number of allowed OZR files has been exceeded.");
            }

        } catch (OZRepositoryException e) {
            // Both catch branches roll back, log the alias and rethrow with the init error code,
            // so callers see one error type whatever failed.
            if (conn != null) conn.rollback();
            String msg = "fail to init repository tables '" + ALIAS + "':";
            cat.error(msg, e);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_FAIL_TO_INIT, msg + e.getMessage());
        } catch (Exception e) {
            if (conn != null) conn.rollback();
            String msg = "fail to init repository tables '" + ALIAS + "':";
            cat.error(msg, e);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_FAIL_TO_INIT, msg + e.getMessage());
        } finally {
            // The statement is closed and the connection returned to db in every outcome; a
            // failure while closing is swallowed so it cannot hide the original exception.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException ignore) {
                }
                stmt = null;
            }
            db.freeConn(conn);
        }

        // Each file-backed store is built on ROOT_PATH and then pointed at the hybrid path, with
        // saving, local copy or copy-to-latest switched on, so content is also written under the
        // hybrid directory.
        RDBCategory _repositoryCategory = new RDBCategory(this, cat, ROOT_PATH, BUFFER);
        _repositoryCategory.setRootDir(getHybridPath());
        _repositoryCategory.setSaveFiles(true);
        setRepositoryCategory(_repositoryCategory);

        RdbRepositoryItem _repositoryItem = new RdbRepositoryItem(this, cat, ROOT_PATH, BUFFER);
        _repositoryItem.setBasePath(getHybridPath());
        _repositoryItem.setLocalCopy(true);
        setRepositoryItem(_repositoryItem);

        RDBItemHistory _repositoryItemHistory = new RDBItemHistory(this, cat, ROOT_PATH, BUFFER);
        _repositoryItemHistory.setLatestDir(getHybridPath());
        _repositoryItemHistory.setCopyToLatest(true);
        setRepositoryItemHistory(_repositoryItemHistory);

        setRepositoryUser(new RdbUserRepository(this, cat));
        setRepositoryGroup(new RDBGroupRepository(this, cat));
        setRepositoryAuth(new RDBAuthAdapter(this, cat));
        setRepositoryMultiLoginUser(new RdbUserManager(this, cat));
        // A second RdbUserManager is given the external login instance that setProperty tried to
        // load.
        setRepositoryExternalLogin(new RdbUserManager(this, cat, externalLogin));
    }
    
    // 이 어댑터에서는 계정 초기화 설정을 무시한다.
    @Override
    public void setAccountInitialize(boolean value){
	}
    
    /**
     * Returns the shared static path, which ends in "/" once setProperty has run.
     */
    public String getHybridPath() {
    	return hybridPath;
    }
}
