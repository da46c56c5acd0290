/*
 * Stores scheduled data modules as files and finds them again by table, column and parameters. A
 * lazily built singleton reads its settings from the schedule configuration file, or from fixed
 * text in bare stand-alone mode. loadProperties resolves the storage path, creates the directory
 * and sets the concurrency limit, and only then is the ScheduledDataStore built to do the hashing,
 * listing and file I/O. Writes and reads go through a per-path OZSemaphore, writes with lock() and
 * reads with acquire(). findDataModule caches the file that matched each table, column and
 * parameter tag, so later lookups skip the scan.
 */
package oz.framework.sdm;

import com.ralreto.log4oz.OZLog;
import com.ralreto.util.OZSemaphore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import oz.OZThreadLocal;
import oz.dm.Parameter;
import oz.dm.intermediate.IDataModule;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.ServerCpException;
import oz.server.StringHelper;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.util.StreamCloser;
import oz.framework.errorcode.OZErrorCode;

public class ScheduledDataModuleManager {
    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SDMManager"); //$NON-NLS-1$
    protected static OZLog forceDebug = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()
			+ OZThreadLocal.FORCEDEBUG + "SDMManager");
	// SDM 사용할 것인지 여부.
	private final String useScheduledDataKey = "use_scheduled_data"; //$NON-NLS-1$
	// SDM 파일 저장 프로퍼티의 키.
	private final String dataModulePathKey = "datamodule_path"; //$NON-NLS-1$

	//sdm 한개가 한순간에 동시에 등록될수 있는 갯수
	private final String maxConcurrentKey = "max_concurrent_process_per_sdm"; //$NON-NLS-1$
	/**
	 * Serves both as the property default and as the fallback when the configured value is not a
	 * positive integer.
	 */
	private final String defaultMaxConcurrent = "10";

	private int maxConcurrentProcess;

	// SDM 사용할 것인지 여부. use_scheduled_data=false
	private boolean useScheduledData = false;

	// 실제 SDM 저장 경로.
	private String realDmPath = "REAL_DM_PATH"; //$NON-NLS-1$

	// SDM 저장 경로.
	private String sdmPath = "SDM_PATH"; //$NON-NLS-1$

    /**
     * Replaced by the configured file name except in bare stand-alone mode.
     */
    private String scheduleConfigFile = "./"; //$NON-NLS-1$

    private static ScheduledDataModuleManager instance = null;

	private ScheduledDataStore store = null;

	/** 조회 키별로 찾은 SDM 파일 이름. */
	private Hashtable fileNameCache = new Hashtable();
	
	/**
	 * Built on the first call; reset() clears it, so the next call reloads the configuration.
	 */
	public static synchronized ScheduledDataModuleManager getInstance() throws ManagerException {
		if (instance == null) {
			instance = new ScheduledDataModuleManager();
		}
		return instance;
	}

	/**
	 * 모듈들을 이용하기 위해 미리 객체를 만든다.
	 * 
	 */
	private ScheduledDataModuleManager() throws ManagerException {
        try {
            SortProperties tempProp = new SortProperties();
            // Bare stand-alone mode skips the file and loads fixed text that turns the feature off
            // and uses the default path.
            if (OZServer.isBareStandAlone == true) {
                String dummyText = "use_scheduled_data=false\ndatamodule_path=%OZ_HOME%/scheduled_data\n";
                tempProp.load(new BufferedReader(new StringReader(dummyText)));
            } else {
				scheduleConfigFile = PathProperties.getInstance().getScheduleConfigureFileName();
				BufferedInputStream is = null;
				try {
					is = new BufferedInputStream(new FileInputStream(scheduleConfigFile));
					tempProp.load(is);
				} finally {
					StreamCloser.close(is);
				}
            }
			// Properties must be loaded before the store is created, because the store takes the
			// resolved sdmPath.
			loadProperties(tempProp);

			store = new ScheduledDataStore(sdmPath);
		} catch (ServerCpException se) {
            // Setting errors keep their own error code; file errors map to NOFILE or
            // READ_CONFFILE, with FileNotFoundException caught first because it is also an
            // IOException.
            throw new ManagerException(se.getErrorCode(), "", se.getMessage());
        } catch (java.io.FileNotFoundException fe) {
            throw new ManagerException(OZErrorCode.MNGR_DATAMODULE_GENERAL_NOFILE, "", "Can't find property file; " + fe.getMessage(), fe);
        } catch (java.io.IOException ie) {
            throw new ManagerException(OZErrorCode.MNGR_DATAMODULE_GENERAL_READ_CONFFILE, "", "Failed read the property file; " + ie.getMessage(), ie);
        }
	}

	/**
	 * SDM을 사용할 것인지 판단한다.
	 */
	public boolean isUseScheduledData() {
		return useScheduledData;
	}

	/**
	 * 저장되고 있는 장소를 알려준다.
	 */
	public String getSdmPath() {
		return sdmPath;
	}

	public boolean isScheduled(String columnName) {
		return store.prepareDirectory(columnName);
	}

	/**
	 * 데이타 모듈 쓰기
	 */
	public boolean writeDataModule(String tableName, String columnName, Parameter[] pr, byte[] data) throws SdmException {		
		// The file location is built in steps: a tag from the parameters, a code from table,
		// column and tag, and a hashed directory that is prepared before writing, with the suffix
		// from makeFileSuffix appended to it.
		String paramsTag = store.makeParamsTag(pr);
		String pathHashCode = store.makeHashCode(tableName, columnName, paramsTag);
		String pathHashed = store.hashPath(pathHashCode);
		store.prepareDirectory(pathHashed);
		
		String fileSuffix = store.makeFileSuffix(pathHashCode, pathHashed, tableName, columnName, pr);

		cat.debug("write ScheduledDataModule :" + fileSuffix);
		return writeFile(pathHashed + fileSuffix, data);
	}

	public boolean writeFile(String fileSuffix, byte[] data) {
		// The leading slash makes "a/b" and "/a/b" share one semaphore and one store path.
		if (!fileSuffix.startsWith("/")) {
			fileSuffix = "/" + fileSuffix;
		}
		// Writers take lock() on the per-path semaphore; the finally block unlocks even if the
		// store write throws.
		OZSemaphore os = OZSemaphore.getInstance(fileSuffix);
        os.lock();
		try {
			return store.writeFile(fileSuffix, data);
        } finally {
            os.unlock();
        }
	}

	/**
	 * 
	 * @param tableName
	 * @param columnName
	 * @param pr
	 * @return IDataModule 없으면 null
	 */
	public IDataModule findDataModule(String tableName, String columnName, Parameter[] pr) throws SdmException {
		long startRead = System.currentTimeMillis();
		String paramsTag = store.makeParamsTag(pr);
		// Cache key is tableName, a slash, columnName and the parameter tag, so equal lookups
		// share one cached file name.
		String pathHashCode = tableName + "/" + columnName + paramsTag;
		// path to return if it is found.
		String fileName = null;
		IDataModule idm = null;
        // The whole search runs under the cache lock, so one thread scans at a time and a second
        // thread asking for the same key finds the name the first one cached.
        synchronized (fileNameCache) {
            fileName = (String)fileNameCache.get(pathHashCode);
            if(fileName==null) {
                logDebug("Searching SDM file : " + pathHashCode);
                // get all sdm file list with tableName, columnName, pr.paramsTag
                Vector list = store.findFiles(tableName, columnName, paramsTag);
                // read file one by one.
                for (String findedFile : (Vector<String>)list) {
                    // Each candidate read gets its own offset array starting at 0.
                    long[] offset = new long[] {0};                                                            
                    logDebug("Read :" + findedFile);
                    idm = readDataModule(findedFile, offset);
                    if (idm == null) {
                        continue;
                    }
                    // Only a module whose parameters match pr is kept; the first match in the
                    // store's listing is cached and ends the loop.
                    if (store.matchesParameters(idm, pr)) {
                        fileName = findedFile;
                        fileNameCache.put(pathHashCode, findedFile);
                        logDebug("Found SDM file : " + fileName);
                        break;
                    }
                    // Clears the non-matching module so it is not returned after the loop.
                    idm = null;
                }
            } else {
                logDebug("Got " + columnName + "'(s) SDM file name from the hash table");
            }
		}
		// A cache hit leaves idm null, so the cached file is read here outside the cache lock;
		// when nothing matched, fileName stays null and null is returned.
		if (fileName != null && idm == null) {
            idm = readDataModule(fileName, new long[] {0});
        }
		if (idm != null) {
            logDebug("Hit ScheduledDataModule");
        }		
		logDebug(formatReadStats(startRead, System.currentTimeMillis()));
		return idm;
	}
    
    /**
     * Process-wide read statistics, changed only inside the synchronized formatReadStats.
     */
    private static long requestCount = 0;
    private static long totalReadTime = 0;
    /**
     * Starting at the extreme values lets the first read set both max and min.
     */
    private static long maxReadTime = Long.MIN_VALUE;
    private static long minReadTime = Long.MAX_VALUE;
    
    /**
     * Example: reads of 5 ms then 15 ms give an average of 20/2 = 10 (integer division) and a max
     * diff of 15 - 5 = 10.
     */
    private static synchronized String formatReadStats(long startRead, long endRead) {
        long readSpeed = endRead - startRead;
        maxReadTime = Math.max(maxReadTime, readSpeed);
        minReadTime = Math.min(minReadTime, readSpeed);
        totalReadTime += readSpeed;
        requestCount ++;
        StringBuffer sb = new StringBuffer();
        sb.append("SDM read speed : " + readSpeed);
        sb.append(", average : " + totalReadTime/requestCount + "/" + requestCount + " request");
        sb.append(", max diff : " + (maxReadTime-minReadTime));
        return sb.toString();
    }
    

	/**
	 * ScheduledDataModule 를 읽는다.
	 * 
	 * @param fileSuffix
	 * @throws SdmException
	 */
	public IDataModule readDataModule(String fileSuffix, long offset[])  throws SdmException {
		if (!fileSuffix.startsWith("/")) {
			fileSuffix = "/" + fileSuffix;
		}
		IDataModule idm = null;
		OZSemaphore os = OZSemaphore.getInstance(fileSuffix);
		// Readers use acquire()/release() on the same per-path semaphore that writers lock, under
		// the limit set in loadProperties.
		os.acquire();
		try {
			return store.readDataModule(fileSuffix, offset);
		} finally {
			os.release();
		}
	}

	public void loadProperties(SortProperties props) throws ServerCpException {
		StringHelper strHelper = StringHelper.getInstance();

		// A missing key means false; any value the helper does not accept as a boolean aborts
		// loading with RESOURCE_INCORRECT_TYPE.
		String temp = props.getProperty(useScheduledDataKey, "false");//$NON-NLS-1$

		if( strHelper.isBooleanString(temp)){
			useScheduledData = temp.equalsIgnoreCase("true"); //$NON-NLS-1$
		} else{
			throw new ServerCpException(OZErrorCode.RESOURCE_INCORRECT_TYPE, temp+ " is incorrect value.");//$NON-NLS-1$
		}

		//	SDM 파일 저장 프로퍼티의 키.
		sdmPath = props.getProperty(dataModulePathKey, "%OZ_HOME%/scheduled_data");//$NON-NLS-1$
		sdmPath = PathProperties.getInstance().replaceOZHOME(sdmPath);

        // realDmPath keeps %OZ_HOME% unexpanded while sdmPath has it replaced; both turn
        // backslashes into forward slashes, so C:\data\sdm becomes C:/data/sdm.
        realDmPath = strHelper.replaceAll(props.getProperty(dataModulePathKey, "%OZ_HOME%/scheduled_data").trim(), "\\", "/");//$NON-NLS-1$
		sdmPath = strHelper.replaceAll(sdmPath.trim(), "\\", "/");//$NON-NLS-1$
        // sdm 위치 존재여부 판단 및 생성.
        if (OZServer.isBareStandAlone == false) {
            // Outside bare stand-alone mode the directory is created if absent, and a failed
            // mkdirs stops loading.
            File f = new File(PathNormalizer.normalize(sdmPath));
            if (f.exists() == false) {
                if (f.mkdirs() == false) {
                    String errmsg = "can not create ScheduledData :" + sdmPath;//$NON-NLS-1$
                    cat.debug(errmsg);
                    throw new ServerCpException(OZErrorCode.MNGR_DATAMODULE_GENERAL, errmsg);
                } else {
                    cat.debug("ScheduledData file directory: '" + sdmPath + "' not exist. create it.");//$NON-NLS-1$
                }
            }
        }

		// SDM을 위한 쓰레드 를 최대로 쓰레드 를 동시에 수행할 유저 수는?
		String userCountStr = props.getProperty(maxConcurrentKey, defaultMaxConcurrent);
		int maxUserCount = 0;
		try {
			// Examples: 25 stays 25, while abc, 0 or -3 all fall back to 10.
			maxUserCount = Integer.parseInt(userCountStr);
		} catch (NumberFormatException  e) {
			String errMsg = "Value of "+maxConcurrentKey+" is illegal. ("+userCountStr+") Default value will be applied.";
			cat.debug(errMsg);
			maxUserCount = Integer.parseInt(defaultMaxConcurrent);
		}
		if(maxUserCount <= 0){
			String errMsg = "Value of "+maxConcurrentKey+" must be positive. ("+userCountStr+") Default value will be applied.";
			cat.debug(errMsg);
			maxUserCount = Integer.parseInt(defaultMaxConcurrent);
		}

		maxConcurrentProcess = maxUserCount;
		// This is a static setting on OZSemaphore, so it applies at class level rather than to
		// this manager alone.
		OZSemaphore.setMaxConcurrentProcess(maxConcurrentProcess);
	}

	/**
	 * Only clears the static reference; holders of the old instance keep using it, and the next
	 * getInstance rebuilds from the configuration.
	 */
	public void reset() {
		instance = null;
	}

	/**
	 * 강제 디버그 모드면 FORCEDEBUG 로거로, 아니면 기본 로거로 남긴다.
	 * 
	 * @param msg
	 */
	public void logDebug(String msg) {
		// The thread-local value is checked on every call, so the logger choice follows the
		// calling thread.
		if (!StringUtil.isNullOrEmpty(OZThreadLocal.get())) {
			forceDebug.setPriority("FORCEDEBUG");
			forceDebug.debug(msg);
		} else {
			cat.debug(msg);
		}
	}	
}
