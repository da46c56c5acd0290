/*
 * Provides a repository whose store is chosen by configuration: the local file system, WebDAV or
 * S3. setProperty copies settings into static fields (root path, buffer size, storage type,
 * password file path) and can build a HistoryBackup. openRepository must then run: it loads or
 * creates the admin credential record and builds the category, item, history, user, group, auth
 * and multi-login adapters from that state. Logins and first-account creation check the static
 * ADMIN_ID and ADMIN_PW, which are stored in the password file as a reversible nibble-encoded
 * record. closeRepository releases the shared WebDAV and S3 managers.
 */
package oz.framework.repositoryex.adapter.local;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import oz.OZThreadLocal;
import oz.framework.cp.io.Environment;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.repository.OZCompatiblizer;
import oz.framework.db.Auth;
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
import oz.framework.repositoryex.adapter.OZFileWapper;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthGroupItem;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserCategory;
import oz.framework.repositoryex.auth.IOZRepositoryAuthUserItem;
import oz.framework.repositoryex.info.IOZLoginInfo;
import oz.framework.s3.OZS3Manager;
import oz.framework.webdav.OZWebDAVManager;
import oz.server.LicenseHandler;
import oz.server.ManagerException;
import oz.server.OZHttpServer;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.servlet.OZHttpServletRequest;
import oz.util.SortProperties;
import oz.util.path.PathNormalizer;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;
import oz.framework.errorcode.OZErrorCode;

/**
 * OZLocalRepositoryAdapter implement IOZRepository<br>
 * OZLocalRepositoryAdapter used for actual repository<br>
 *
 */
public class OZLocalRepositoryAdapter implements IOZRepository {

    /**
     * General logger, handed to every concrete adapter built in openRepository.
     */
    public static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".LocalRepositoryAdapter");
    /**
     * Debug logger assigned to the item adapter's debugLogger in openRepository.
     */
    static final OZLog debugLog = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + OZThreadLocal.FORCEDEBUG + "LocalRepositoryAdapter");

    /**
     * repository root path
     */
    public static String ROOT_PATH = "";
    /**
     * file i/o buffer size
     */
    public static int BUFFER = 8192;
    /**
     * password file path
     */
    public static String PASS_FILE = "";

    /**
     * Fallback admin id, used when the stored record carries no id field (the two-field-less old
     * format).
     */
    private static String defaultAdminId = "admin";

    /**
     * Static and shared by all instances; replaced when the password file is loaded and by
     * createUser, and blanked when no file exists outside daemon and bare standalone modes.
     */
    protected static String ADMIN_ID = defaultAdminId; // admin id
    /**
     * Holds the crypto.encrypt form of the password, so checkRepositoryLogin compares it against
     * the encrypted input, never the plain text.
     */
    protected static String ADMIN_PW = ""; // admin password
    /**
     * A login with this id is accepted in checkRepositoryLogin without any password check.
     */
    protected static String GUEST_ID = "guest"; // guest id

    //오즈서버 최초설치시 계정정보를 저장할 위치
    private static String defaultPassFilePath = "%OZ_HOME%/bin/user.cif";

    /**
     * Kept as a string; only a case-insensitive "true" turns history backup on.
     */
    private String noneBackupEnabled = "false";
    /**
     * Written by setProperty: a trailing separator is added for LOCAL storage and stripped for
     * other types, and it falls back to ROOT_PATH when the history location cannot be created or
     * reached.
     */
    public String NONE_HISTORY_PATH = "%OZ_HOME%/repository_files_bak/";
    /**
     * Maximum history copies handed to HistoryBackup; keeps its current value when the property
     * does not parse.
     */
    private int noneBackupItemCount = 10;
    /**
     * Validity period in days handed to HistoryBackup; keeps its current value when the property
     * does not parse.
     */
    private int noneBackupValidDays = 0;
    /**
     * Set by initAdminAccount when the password file is missing; createUser acts only while this
     * is true and clears it on success.
     */
    private boolean accountNotInitialized = false;

    /**
     * Tested with endsWith for "WEBDAV" and "AWSS3" and with equalsIgnoreCase for "LOCAL";
     * setProperty resets it to "LOCAL" when a WebDAV root cannot be found.
     */
    public static String STORAGE_TYPE = "";
    public static String STORAGE_ID = "";
    public static String STORAGE_PASS ="";


    //비밀번호 암호화 모듈
    protected static NameConverter crypto = new NameConverter();

    /**
     * Stays null unless REPOSITORY_NONE_BACKUP is true; the history adapter and the extra search
     * flags depend on it.
     */
    private HistoryBackup historyBackup = null;

    //Concrete Local File-system adapter 객체들
    private RepositoryCategoryAdapter categoryImpl = null;
    /**
     * Created in openRepository; with S3 configured its root is "/" rather than ROOT_PATH.
     */
    private LocalRepositoryItem itemImpl = null;

    //for item history..
    protected LocalItemHistory itemHistoryImpl = null;

    /**
     * These adapters are all created in openRepository, so the getters below return null until it
     * has run.
     */
    private LocalRepositoryUser userImpl = null;
    private RepositoryGroupAdapter groupImpl = null;
    private RepositoryAuthAdapter authImpl = null;
    private RepositoryMultiLoginAdapter multiLoginImpl = null;
    private RepositoryExternalLoginAdapter externalLoginImpl = null;

    /**
     * Returns null before openRepository has built the adapter.
     */
    public IOZRepositoryCategory getRepositoryCategory() throws OZRepositoryException {
        return categoryImpl;
    }

    public IOZRepositoryItem getRepositoryItem() throws OZRepositoryException {
        return itemImpl;
    }

    /**
     * Stays null when history backup is not configured, because openRepository only builds it when
     * historyBackup exists.
     */
    public IOZRepositoryItemHistory getRepositoryItemHistory() throws OZRepositoryException {
        return itemHistoryImpl;
    }

    public IOZRepositoryGroup getRepositoryGroup() throws OZRepositoryException {
        return groupImpl;
    }

    public IOZRepositoryUser getRepositoryUser() throws OZRepositoryException {
        return userImpl;
    }

    public IOZRepositoryMultiLoginUser getRepositoryMultiLoginUser() throws OZRepositoryException {
        return multiLoginImpl;
    }

    /**
     * One RepositoryAuthAdapter object serves all four auth getters.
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

    public ExternalLogin getRepositoryExternalLogin() throws OZRepositoryException {
        return externalLoginImpl;
    }

    /**
     * Static, so every instance shares one manager; historyWebDAV may be the same object as
     * rootWebDAV when a separate history manager could not be obtained.
     */
    private static OZWebDAVManager historyWebDAV = null;
    private static OZWebDAVManager rootWebDAV = null;

    public OZWebDAVManager getRootWebDAV(){
        return rootWebDAV;
    }
    public OZWebDAVManager getHistoryWebDAV(){
        return historyWebDAV;
    }

    /**
     * Static; when non-null, openRepository gives the category and item adapters "/" as their root
     * instead of ROOT_PATH.
     */
    private static OZS3Manager s3Manager = null;

    public OZS3Manager getS3Manager() {
        return s3Manager;
    }
    


    /**
     * repository 설정
     *
     * @param prop repository 설정 정보
     * @throws OZRepositoryException
     */
    public void setProperty(SortProperties prop) throws OZRepositoryException {
        // Clears any backup from an earlier call, so a reconfiguration with backup off leaves none
        // behind.
        historyBackup = null;
        // %OZ_HOME% in the configured path is replaced with the real home directory before the
        // path is used.
        ROOT_PATH = PathProperties.getInstance().replaceOZHOME(prop.getProperty("REPOSITORY_FILE_PATH", OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH));
        cat.debug("Repository Root path is " + ROOT_PATH);

        STORAGE_TYPE = PathProperties.getInstance().replaceOZHOME(prop.getProperty("REPOSITORY_STORAGE_TYPE", OZRepositoryAdapterManager.DEFAULT_REPOSITORY_STORAGE_TYPE));

        String storageId = prop.getProperty("REPOSITORY_STORAGE_ID", "");
        String storagePass = prop.getProperty("REPOSITORY_STORAGE_PASS", "");

        // Values prefixed with "encrypted_" are passed to Auth.decode without the prefix;
        // startsWith makes the indexOf result 0, so the decoded text starts right after the
        // prefix. Unprefixed values are used as they are.
        if (storageId.startsWith("encrypted_")) {
            storageId = Auth.decode(storageId.substring(storageId.indexOf("encrypted_") + "encrypted_".length()));
        }
        if (storagePass.startsWith("encrypted_")) {
            storagePass = Auth.decode(storagePass.substring(storagePass.indexOf("encrypted_") + "encrypted_".length()));
        }

        // The S3 settings are always read but only used when the storage type ends with AWSS3.
        String region = prop.getProperty("AWSS3_REGION", "");
        String acessKey = prop.getProperty("AWSS3_ACCESSKEY", "");
        String secretKey = prop.getProperty("AWSS3_SECRETKEY", "");
        String bucket = prop.getProperty("AWSS3_BUCKET", "");

        // The root's trailing separator is dropped before the manager is created, e.g.
        // "/data/repo/" becomes "/data/repo". If the manager cannot be obtained, setProperty
        // aborts with an OZRepositoryException and no later setting is applied.
        if(STORAGE_TYPE.endsWith("WEBDAV")){
            if(ROOT_PATH.endsWith("/") || ROOT_PATH.endsWith("\\")){
                ROOT_PATH = ROOT_PATH.substring(0, ROOT_PATH.length() -1);
            }
            try{                              
                rootWebDAV = OZWebDAVManager.getInstance(ROOT_PATH, storageId, storagePass);
            }catch(Throwable ex){
                rootWebDAV = null;
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_DATAHANDLE, "oz.webdav.WebDAVManager class loading error : " + ex.getMessage());
            }
        }

        // A failure here also aborts setProperty, so the password file path and backup settings
        // keep their previous values.
        if(STORAGE_TYPE.endsWith("AWSS3")){
            try {
                s3Manager = OZS3Manager.getInstance(region, acessKey, secretKey, bucket);
            } catch (Throwable ex) {
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_DATAHANDLE, "oz.s3.S3Manager class loading error : " + ex.getMessage());
            }
        }

        // In bare standalone mode the repository root doubles as the temp directory and
        // REPOSITORY_TEMP_DIRECTORY is ignored.
        if (OZServer.isBareStandAlone) {
            OZRepositoryAdapterManager.setTempDirectory(ROOT_PATH);
        } else {
            OZRepositoryAdapterManager.setTempDirectory(PathProperties.getInstance().replaceOZHOME(prop.getProperty("REPOSITORY_TEMP_DIRECTORY", OZRepositoryAdapterManager.DEFAULT_REPOSITORY_TEMP_DIRECTORY)));
        }
        cat.debug("Repository Temp directory: '" + OZRepositoryAdapterManager.getTempDirectory() + "' ");
        // The outer try turns any exception from the backup and root directory setup into an
        // OZRepositoryException carrying the original message.
        try {
            try {
                // An unparsable REPOSITORY_FILE_BUFFER is ignored silently and BUFFER keeps its
                // previous value, 8192 by default.
                BUFFER = Integer.parseInt(prop.getProperty("REPOSITORY_FILE_BUFFER", BUFFER + ""));
            } catch (Exception e) {
            }

            noneBackupEnabled = prop.getProperty("REPOSITORY_NONE_BACKUP", noneBackupEnabled).trim();
            // When no backup path is configured, history goes under the repository root itself.
            NONE_HISTORY_PATH = PathProperties.getInstance().replaceOZHOME(prop.getProperty("REPOSITORY_NONE_BACKUP_PATH", ROOT_PATH).trim());
            if ("true".equalsIgnoreCase(noneBackupEnabled)) {

                // Local storage: a trailing separator is ensured, the directory is created if
                // absent, and if mkdirs fails history falls back to ROOT_PATH.
                if(STORAGE_TYPE.equalsIgnoreCase("LOCAL")){
                    if (!NONE_HISTORY_PATH.endsWith("/") && !NONE_HISTORY_PATH.endsWith("\\")) {
                        NONE_HISTORY_PATH += "/";
                    }

                    // The separator just appended is cut off again so that PathNormalizer and File
                    // get a plain directory path.
                    String tempNoneHistoryPath = PathNormalizer.normalize(NONE_HISTORY_PATH.substring(0, NONE_HISTORY_PATH.length() - 1));
                    File rootPath = null;                

                    rootPath = new File(tempNoneHistoryPath);
                    if (!rootPath.exists()) {
                        if (rootPath.mkdirs()) {   //success
                            String logmsg = "repositoy history file directory: '" + NONE_HISTORY_PATH + "' not exist. create it.";
                            cat.debug(logmsg);
                        } else { //fail
                            String logmsg = "can not create Hisotry RepositoryRoot :" + NONE_HISTORY_PATH + " So, History Repositroy Root is " + ROOT_PATH;
                            cat.debug(logmsg);
                            NONE_HISTORY_PATH = ROOT_PATH;
                        }
                    }
                    cat.debug("repositoy history backup directory: '" + NONE_HISTORY_PATH + "' ");
                    historyBackup = new HistoryBackup(this, ROOT_PATH, NONE_HISTORY_PATH, noneBackupEnabled, BUFFER);
                }else{
                    // Every storage type other than LOCAL takes this branch: the path loses its
                    // trailing separator and a history manager is requested for it.
                    if(NONE_HISTORY_PATH.endsWith("/") || NONE_HISTORY_PATH.endsWith("\\")){
                        NONE_HISTORY_PATH = NONE_HISTORY_PATH.substring(0, NONE_HISTORY_PATH.length() -1);
                    }                
                    try{                                          
                        // If the history manager cannot be created, history falls back to
                        // ROOT_PATH and reuses the root WebDAV manager when there is one; the
                        // error is only logged, so setProperty goes on.
                        historyWebDAV = OZWebDAVManager.getHistoryInstance(NONE_HISTORY_PATH, storageId, storagePass);
                    }catch(Throwable ex){
                        if(rootWebDAV != null){
                            historyWebDAV = rootWebDAV;
                            String logmsg1 = "oz.webdav.WebDAVManager class loading error : " + ex.getMessage();
                            cat.debug(logmsg1);
                            String logmsg2 = "can not create Hisotry RepositoryRoot :" + NONE_HISTORY_PATH + " So, History Repositroy Root is " + ROOT_PATH;
                            cat.debug(logmsg2);
                            NONE_HISTORY_PATH = ROOT_PATH;
                        }else{                        
                            String logmsg = "can not create Hisotry RepositoryRoot :" + NONE_HISTORY_PATH + " So, History Repositroy Root is " + ROOT_PATH;
                            cat.debug(logmsg);
                            NONE_HISTORY_PATH = ROOT_PATH;
                        }
                    }                
                    cat.debug("repositoy history backup directory: '" + NONE_HISTORY_PATH + "' ");
                    historyBackup = new HistoryBackup(this, ROOT_PATH, NONE_HISTORY_PATH, noneBackupEnabled, BUFFER);                
                }                            

                try {
                    // On a parse failure the warning is logged and the current count is kept,
                    // which is 10 on the first call.
                    noneBackupItemCount = Integer.parseInt(prop.getProperty("REPOSITORY_NONE_BACKUP_ITEM_COUNT", "" + noneBackupItemCount).trim());
                } catch (NumberFormatException nfe) {
                    cat.warn("REPOSITORY_NONE_BACKUP_ITEM_COUNT can't parse Integer, so setting default value 10.");
                }

                // historyBackup is non-null here because both storage branches above assign it.
                historyBackup.setMaxItemCount(noneBackupItemCount);

                try {
                    noneBackupValidDays = Integer.parseInt(prop.getProperty("REPOSITORY_NONE_BACKUP_ITEM_VALIDDAYS", "" + noneBackupValidDays).trim());
                } catch (NumberFormatException nfe) {
                    cat.warn("REPOSITORY_NONE_BACKUP_ITEM_VALIDDAYS can't parse Integer, so setting default value 0.");
                }
                historyBackup.setValidDays(noneBackupValidDays);

            }
            
            // The root directory checks run only outside bare standalone mode.
            if (OZServer.isBareStandAlone == false) {
                if(STORAGE_TYPE.equalsIgnoreCase("LOCAL")){
                    if (!new File(ROOT_PATH).exists()) {
                        // If the configured local root cannot be created, ROOT_PATH switches to
                        // the default repository path, which is then created.
                        if (!new File(ROOT_PATH).mkdirs()) {
                            // 만들기 실패하면 default폴더를 사용한다.
                            cat.warn("Fail to Make Repository Directory [" + ROOT_PATH + "] So use default path : " + OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH);
                            ROOT_PATH = PathProperties.getInstance().replaceOZHOME(OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH);
                            new File(ROOT_PATH).mkdirs();
                        }
                    }
                }else{
                    
                    // For non-local storage the root is checked through OZFileWapper. S3 skips the
                    // check; a missing WebDAV root drops the WebDAV manager and reverts to LOCAL
                    // storage at the default path.
                    OZFileWapper rootFile = new OZFileWapper(rootWebDAV,s3Manager,ROOT_PATH);
                    if (s3Manager == null && rootFile.exists() == false) {
                        cat.warn("Fail to Make Repository Directory [" + ROOT_PATH + "] So use default path : " + OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH);
                        rootWebDAV = null;
                        STORAGE_TYPE = "LOCAL";
                        ROOT_PATH = PathProperties.getInstance().replaceOZHOME(OZRepositoryAdapterManager.DEFAULT_REPOSITORY_FILE_PATH);
                        new File(ROOT_PATH).mkdirs();
                    }                    
                }
            }
        } catch (Exception e) {
            String errMsg = "HISTORY BACKUP SETTING ERROR :" + e.getMessage();
            cat.error(errMsg);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_DATAHANDLE, errMsg);
        }

        // Set last and outside the try; initAdminAccount reads PASS_FILE, so setProperty must
        // complete before openRepository.
        PASS_FILE = PathProperties.getInstance().replaceOZHOME(prop.getProperty("REPOSITORY_LOCAL_PASSWORD_FILE", defaultPassFilePath));
    }

    /**
     * get repository version
     *
     * @return repository version
     */
    public int getRepositoryVersion() {
        return 20070901;
    }

    /**
     * open repository
     *
     * @throws OZRepositoryException
     */
    public void openRepository() throws OZRepositoryException {
        //make sure global "admin" account exist.
        initAdminAccount();
        // The admin record has just been loaded by initAdminAccount. The history adapter below
        // always gets ROOT_PATH, even when S3 makes these two adapters use "/".
        categoryImpl = new RepositoryCategoryAdapter(this, cat, (getS3Manager() == null)? ROOT_PATH : "/", historyBackup, BUFFER);
        itemImpl = new LocalRepositoryItem(this, cat, (getS3Manager() == null)? ROOT_PATH : "/", BUFFER);
        itemImpl.debugLogger = debugLog;
        userImpl = new LocalRepositoryUser(this, cat);

        // Without a history backup no history adapter exists, so getRepositoryItemHistory returns
        // null and getAvailableSearchOptions omits the history flags.
        if (historyBackup != null)
            itemHistoryImpl = new LocalItemHistory(this, ROOT_PATH, historyBackup, BUFFER);

        authImpl = new RepositoryAuthAdapter(this, cat);
        groupImpl = new RepositoryGroupAdapter(this, cat);
        multiLoginImpl = new RepositoryMultiLoginAdapter(this, cat);

        // A limit of zero or less disables the check. Exceeding the limit only sets ozrLimitFailed
        // and logs an error; the repository still opens.
        if(!OZServer.isBareStandAlone && LicenseHandler.getOZRLimitCount() > 0){
        	int ozrCount = countOZRFiles(ROOT_PATH, 0);
        	if(ozrCount > LicenseHandler.getOZRLimitCount()){
        		ozrLimitFailed = true;
        		cat.error("The number of allowed OZR files has been exceeded.");
        	}
        }
    }
    
    /**
     * Set only by openRepository and never cleared by this class.
     */
    private boolean ozrLimitFailed = false;	
    public boolean getOZRLimitFail(){
    	return ozrLimitFailed;
    }

    /**
     * close repository
     *
     * @throws OZRepositoryException
     */
    public void closeRepository() throws OZRepositoryException {
        // Both managers are static, so closing them here affects every instance; each is nulled so
        // later getters return null.
        if(rootWebDAV!=null){
            rootWebDAV.close();
            rootWebDAV = null;
        }

        if(s3Manager!=null){
            s3Manager.close();
            s3Manager = null;
        }
    }

    /**
     * if admin password file does not exist, create PASS_FILE.
     */
    private void initAdminAccount() {
        // With no password file, the account is marked uninitialized and ADMIN_PW gets the
        // encrypted default. Outside daemon and bare standalone modes both id and password are
        // then blanked, leaving createUser to set the account; in daemon mode the default is
        // written to the file.
        File admPassFile = new File(PASS_FILE);
        OZDataInputStream admLoadStream = null;
        if (admPassFile.exists() == false) {
            accountNotInitialized = true;
            try {
                // if ID PASS file does not exist, create it with default value

                ADMIN_PW = crypto.encrypt("admin");

                if (!LicenseHandler.isDaemon && !OZServer.isBareStandAlone) {
                    ADMIN_ID = "";
                    ADMIN_PW = "";
                }

                if (LicenseHandler.isDaemon) {
                    savePassword(ADMIN_ID, ADMIN_PW);
                }
            } catch (OZRepositoryException e) { //ignored
            }
        } else {

            String[] parseValue = null;
            try {
                // The file holds one string. A record with no id (old format) leaves ADMIN_ID at
                // the default and puts the whole raw record into ADMIN_PW; on an IOException the
                // current static values are kept.
                admLoadStream = new OZDataInputStream(new FileInputStream(PASS_FILE));
                String passLine = admLoadStream.readString();

                parseValue = decodePasswordRecord(passLine);

                if (parseValue[0] == null)
                    ADMIN_ID = defaultAdminId;
                else {
                    ADMIN_ID = parseValue[0];
                    OZCompatiblizer.updateUserID("admin", parseValue[0]);
                }
                ADMIN_PW = parseValue[1];
            } catch (IOException e) {
                // give up and use existing value!!
                cat.error("Fail to read password file : " + e.getMessage());
            } finally {
                try {
                    if (admLoadStream != null) admLoadStream.close();
                    // In daemon mode an old-format record is rewritten through savePassword in the
                    // current format once the input stream is closed.
                    if (parseValue != null && parseValue[0] == null) {
                        if (LicenseHandler.isDaemon) {
                            //1. update admin account to new version
                            savePassword(ADMIN_ID, ADMIN_PW);
                        }
                    }
                } catch (IOException e) { //ignored
                }
            }
        }
    }

    /**
     * Returns the password field of the stored record, still in encrypted form; an old-format
     * record returns the whole raw string, and a missing or unreadable file returns "".
     */
    public String encryptdPassword() {
        String returnValue = "";
        File admPassFile = new File(PASS_FILE);
        OZDataInputStream admLoadStream = null;
        if (admPassFile.exists() == true) {
            try {
                admLoadStream = new OZDataInputStream(new FileInputStream(PASS_FILE));
                String passLine = admLoadStream.readString();

                String[] parseValue = decodePasswordRecord(passLine);
                returnValue = parseValue[1];
            } catch (IOException e) {
                return returnValue;
            } finally {
                StreamCloser.closeQuietly(admLoadStream);
            }
        }

        return returnValue;
    }

    /**
     * authenticate remote ip
     *
     * @param env
     * @param allow_ip
     * @throws OZRepositoryException
     */
    public void checkRepositoryAllowip(Environment env, String allow_ip) throws OZRepositoryException {
    }

    /**
     * authenticate repository user
     *
     * @param uid
     * @param upwd
     * @param loginInfo
     * @param request
     * @param server
     * @return user id
     * @throws OZRepositoryException
     */
    public Object checkRepositoryLogin(String uid, String upwd, IOZLoginInfo loginInfo, OZHttpServletRequest request, OZHttpServer server) throws OZRepositoryException {
        Object session = null;
        // The input is encrypted once so it can be compared with ADMIN_PW, which is held in
        // encrypted form.
        String epwd = crypto.encrypt(upwd);

        if(GUEST_ID.equals(uid))
            // do not check if guest user, 
            return uid;

        // For the admin id, a password mismatch throws with the login error code; a match returns
        // the id as the login result.
        if (ADMIN_ID.equals(uid)) {
            if (!ADMIN_PW.equals(epwd)) {
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_LOGIN, "Fail to check password : " + uid);
            }
            return uid;
        } else {

            // When history backup is configured, another id is accepted only if its password
            // matches the admin password and it holds none of the listed characters; the listed
            // set also includes '~'. Any other case throws.
            if (this.historyBackup != null) {
                if (ADMIN_PW.equals(epwd)) {
                    for (int i = uid.length() - 1; i >= 0; i--) {
                        switch (uid.charAt(i)) {
                            case '\\':
                            case '/':
                            case '\"':
                            case '*':
                            case ';':
                            case ':':
                            case '<':
                            case '>':
                            case '|':
                            case '?':
                            case '@':
                            case '\t':
                            case '~':
                                throw new OZRepositoryException("Reserved character is used: '" + uid.charAt(i)
                                        + "'\n" + "following characters are reserved characters: \n"
                                        + "   '\\', '/', '\"', '*', ';', ':', '<', '>', '|', '?', '@', '\t', '~'");
                        }
                    }
                    return uid;
                }
            }
            throw new OZRepositoryException("Fail to check password or user does not exist :" + uid);
        }
    }

    /**
     * update sesssion state
     *
     * @param session
     * @param state
     * @throws OZRepositoryException
     */
    public void updateSesssionState(Object session, int state) throws OZRepositoryException {
    }

    /**
     * repository logout
     *
     * @param session
     * @param uid
     * @param loginInfo
     * @param request
     * @param server
     * @return
     * @throws OZRepositoryException
     */
    public boolean repositoryLogout(Object session, String uid, IOZLoginInfo loginInfo, OZHttpServletRequest request, OZHttpServer server) throws OZRepositoryException {
        return false;
    }

    /**
     * encodes id and password (and salt) joined by tabs;
     * each byte is XORed and written as two characters.
     *
     * @param id
     * @param upwd
     * @param salt
     */
    private static String encodePasswordRecord(String id, String upwd, String salt) {
        // Each byte is XORed with 0x5c plus its index and written as two characters, low nibble
        // first. For example, 'a' (0x61) at index 0 gives 0x3d, written as 'Q' (0x44+13) then 'd'
        // (0x61+3). The output is therefore twice the byte length, using only 'D'..'S' and
        // 'a'..'p'.
        StringBuffer sb = new StringBuffer();
        byte[] bpwd = null;
        // Daemon and bare standalone modes store two tab-separated fields; other modes add the
        // salt as a third. getBytes and the decoder's new String both use the platform default
        // charset.
        if (LicenseHandler.isDaemon || OZServer.isBareStandAlone)
            bpwd = (id + "\t" + upwd).getBytes();
        else
            bpwd = (id + "\t" + upwd + "\t" + salt).getBytes();
        for (int i = 0; i < bpwd.length; i++) {
            int code = bpwd[i] ^ (0x5c + i);
            sb.append((char) (0x44 + (code & 0x0f)));
            sb.append((char) (0x61 + ((code >> 4) & 0x0f)));
        }

        return sb.toString();
    }

    /**
     * decodes a password record into id and password.
     * without id in the record, id is null and the record itself is the password.
     *
     * @param encoded
     */
    private String[] decodePasswordRecord(String encoded) {
        // Reverses encodePasswordRecord: each pair of characters rebuilds one byte, which is XORed
        // with the same index key. For example, "Qd" gives 13 | 3<<4 = 0x3d, and 0x3d ^ 0x5c =
        // 0x61. A trailing odd character is ignored.
        int idx = 0;

        char[] hash = encoded.toCharArray();
        byte[] retVal = new byte[hash.length / 2];

        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = (byte) (((hash[idx++] - 0x44) | ((hash[idx++] - 0x61) << 4)) ^ (0x5c + i));
        }

        String decoded = new String(retVal);
        String id = null;
        String pwd = encoded;
        // With no tab, the id is null and the undecoded input is returned as the password. Any
        // third field (the salt) is dropped.
        int idx_b = decoded.indexOf('\t');
        if (idx_b < 0) {
        } else {
            id = decoded.substring(0, idx_b);
            int idx_e = decoded.indexOf('\t', idx_b + 1);
            if (idx_e < 0) {
                pwd = decoded.substring(idx_b + 1);
            } else {
                pwd = decoded.substring(idx_b + 1, idx_e);
            }
        }
        return new String[]{id, pwd};
    }

    /**
     * Each byte becomes two lowercase hex digits; adding 0x100 keeps the leading zero, e.g. 0x0a
     * gives "10a", then substring(1) gives "0a".
     */
    public static String byteToHexString(byte[] encoded) {
        StringBuilder result = new StringBuilder();

        for (byte _byte : encoded) {
            result.append(Integer.toString((_byte & 0xff) + 0x100, 16).substring(1));
        }

        return result.toString();
    }

    /**
     * Decodes like decodePasswordRecord but also returns a salt: "" when there is no tab, a fresh
     * random UUID for a two-field record, and the third field otherwise.
     */
    private static String[] parsePasswordRecord(String userID, String passLine) {
        int idx = 0;

        char[] hash = passLine.toCharArray();
        byte[] retVal = new byte[hash.length / 2];

        for (int i = 0; i < retVal.length; i++) {
            retVal[i] = (byte) (((hash[idx++] - 0x44) | ((hash[idx++] - 0x61) << 4)) ^ (0x5c + i));
        }

        String decoded = new String(retVal);
        String id = null;
        String pwd = passLine;
        String salt = "";
        int idx_b = decoded.indexOf('\t');
        if (idx_b < 0) {
            salt = "";
        } else {
            id = decoded.substring(0, idx_b);
            int idx_e = decoded.indexOf('\t', idx_b + 1);
            if (idx_e < 0) {
                pwd = decoded.substring(idx_b + 1);
                salt = UUID.randomUUID().toString();
            } else {
                pwd = decoded.substring(idx_b + 1, idx_e);
                salt = decoded.substring(idx_e + 1);
            }
        }

        return new String[]{id, pwd, salt};
    }

    /**
     * save password
     *
     * @param id
     * @param upwd
     */
    protected static boolean savePassword(String id, String upwd) {
        // Daemon and bare standalone modes write no salt. Otherwise the salt of the existing
        // record is kept, and a new random UUID is used when the file is missing or the record is
        // old-format. A read error leaves the salt "".
        OZDataOutputStream admSaveStream = null;
        String salt = "";
        if (LicenseHandler.isDaemon || OZServer.isBareStandAlone) {

        } else {
            File admPassFile = new File(PASS_FILE);
            if (admPassFile.exists() == true) {
                OZDataInputStream admLoadStream = null;
                String passLine = "";
                try {
                    admLoadStream = new OZDataInputStream(new FileInputStream(PASS_FILE));
                    String[] parseValue = null;
                    passLine = admLoadStream.readString();
                    parseValue = parsePasswordRecord("", passLine);
                    if (parseValue[0] == null) {
                        //old version
                        salt = UUID.randomUUID().toString();
                    } else {
                        salt = parseValue[2];
                    }

                } catch (IOException e) { //ignored
                } finally {
                    try {
                        if (admLoadStream != null) {
                            admLoadStream.close();
                        }
                    } catch (IOException e) { //ignored
                    }
                }
            } else
                salt = UUID.randomUUID().toString();
        }
        try {
            // The file is opened without append, so the previous record is fully replaced. Only a
            // write IOException makes the method return false.
            admSaveStream = new OZDataOutputStream(new BufferedOutputStream(new FileOutputStream(PASS_FILE, false)));

            admSaveStream.writeString(encodePasswordRecord(id, upwd, salt));

            admSaveStream.flush();
        } catch (IOException e) { //ignored
            return false;
        } finally {
            try {
                if (admSaveStream != null)
                    admSaveStream.close();
            } catch (IOException e) { //ignored
            }
        }
        return true;
    }

    /**
     * available search options
     *
     * @return search option flags
     */
    public int getAvailableSearchOptions() {

        // When history backup is active, three more option bits are ORed into the fixed base set.
        int result = 6175;

        if (null != itemHistoryImpl && null != itemHistoryImpl.historyBackup) {
            // history search options when history backup is set
            result = 0x400 | 0x20 | 0x40 | result;

        }
        return result;
    }

    /**
     * Trims the name, then rejects null, empty or reserved-character names. The scan runs from the
     * end, so the last reserved character in the name is the one reported. Returns the trimmed
     * name.
     */
    public String trimAndSanityCheck(String originalName, String message, String nType) throws OZRepositoryException {
        if (originalName == null) {
            throw new OZRepositoryException(message + ": " + nType + " name is null");
        }
        String name = originalName.trim();

        if (name.length() == 0) {
            throw new OZRepositoryException(message + ": " + nType + " name is empty");
        }
        for (int i = name.length() - 1; i >= 0; i--) {
            switch (name.charAt(i)) {
                case '\\':
                case '/':
                case '\"':
                case '*':
                case ';':
                case ':':
                case '<':
                case '>':
                case '|':
                case '?':
                case '@':
                case '\t':
                    throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, "Reserved character is used: '" + name.charAt(i)
                            + "'\n" + "following characters are reserved characters: \n"
                            + "   '\\', '/', '\"', '*', ';', ':', '<', '>', '|', '?', '@', '\t'");
            }
        }
        return name;
    }

    public boolean getAccountInitialize() {
        return accountNotInitialized;
    }

    public boolean createUser(String username, String userpassword) throws OZRepositoryException {
        // Once the account exists, the call succeeds without changing anything, so this only sets
        // up the first account.
        if (!accountNotInitialized)
            return true;
        OZDataOutputStream admSaveStream = null;

        String trimedUsername = "";
        try {
            // Sanity-check failures are logged and replaced by a generic message, so the caller
            // never sees which character was rejected.
            trimedUsername = trimAndSanityCheck(username, "create user", "user");
        } catch (Exception e) {
            String strException = e.getMessage();
            cat.error(strException);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, "invalid username combination. please try again.");
        }

        try {
            OZRepositoryAdapterManager mng = OZRepositoryAdapterFactory.getInstance();
            // The same minimum length applies to the username and the password; e.g. with a
            // minimum of 4, "abc" is rejected for either.
            if (trimedUsername.trim().length() < mng.min_passwd_length) {
                String strException = "username must be larger than " + mng.min_passwd_length + " characters";
                cat.error(strException);
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, "invalid username combination. please try again.");
            }

        } catch (ManagerException me) {
            String strException = me.getMessage();
            cat.error(strException);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, "invalid username combination. please try again.");
        }


        try {
            OZRepositoryAdapterManager mng = OZRepositoryAdapterFactory.getInstance();
            if (userpassword.trim().length() < mng.min_passwd_length) {
                String strException = "password must be larger than " + mng.min_passwd_length + " characters";
                cat.error(strException);
                throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, "invalid password combination. please try again.");
            }
        } catch (ManagerException me) {
            String strException = me.getMessage();
            cat.error(strException);
            throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_USER_CREATE, "invalid password combination. please try again.");
        }

        boolean success = false;
        File admPassFile = new File(PASS_FILE);
        // The password file's parent directory is created first so that savePassword can open the
        // file.
        if (admPassFile.getParentFile().exists() == false) {
            admPassFile.getParentFile().mkdirs();
        }

        // 새로운 암호화버젼으로 설정
        ADMIN_PW = crypto.encrypt(userpassword);
        // In bare standalone mode nothing is saved, success stays false and the method returns
        // false.
        if (!OZServer.isBareStandAlone)
            success = savePassword(trimedUsername, ADMIN_PW);
        if (success) {
            OZCompatiblizer.updateUserID("admin", username);
            ADMIN_ID = trimedUsername;
            accountNotInitialized = false;
        } else
            return false;

        return true;
    }
    
    /**
     * Walks the tree recursively through OZFileWapper, counting names ending in ".OZR" in any
     * letter case. A call that finds the count already above the limit returns without scanning
     * its entries, so the total is exact only up to just past the limit, which is all
     * openRepository compares.
     */
    private int countOZRFiles(String path, int count) {
    	OZFileWapper[] files = new OZFileWapper(getRootWebDAV(), getS3Manager(), path).listFiles();
    	if(count > LicenseHandler.getOZRLimitCount()) return count;
    	for(OZFileWapper f : files){
	        if(f.isDirectory()){
	        	count = countOZRFiles(f.getPath(), count);
	        }else{	
	        	if(f.getName().toUpperCase().endsWith(".OZR")){
	        		count++;    		
	        	}
	        }
    	}
    	return count;
    }
}
