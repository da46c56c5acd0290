/*
 * Builds and caches one OZRepositoryAdapterManager for the process. getInstance reads the
 * repository configuration, initialises the manager, normalises the temp-directory flag,
 * optionally empties the temp directory, and then opens the repository. The cached instance is
 * reused until release or reloadRepository closes the repository and clears it. Any failure during
 * construction clears the cache again and surfaces as a ManagerException, so the next getInstance
 * call starts over.
 */
package oz.framework.repositoryex.adapter;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.framework.repositoryex.OZRepositoryException;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.server.StandAloneSettings;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

public class OZRepositoryAdapterFactory {
	private static String configFileName;

	private static OZRepositoryAdapterManager instance = null;

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Repository.factory");

	public synchronized static OZRepositoryAdapterManager getInstance() throws ManagerException {
		try {
			if (instance != null) {
				return instance;
			}

			// The field is set before init so that the later steps can reach the manager through
			// it. If any step fails, the catch block resets it to null, so a half-built manager is
			// not kept for later calls.
			instance = new OZRepositoryAdapterManager();
			SortProperties property = loadProperties();
			instance.init(property);
			String deleteTempDir = property.getProperty("DELETE_TEMP_DIRECTORY");
			if (StringUtil.isEmpty(deleteTempDir)) {
				deleteTempDir = "false";
			}
			// Only a case-insensitive "true" turns cleanup on; a missing value, "yes" or "1" all
			// end as false. The normalised string is written back before the properties are handed
			// to the repository.
			boolean is_deleteTempDir = deleteTempDir.equalsIgnoreCase("true") ? true : false;
			property.setProperty("DELETE_TEMP_DIRECTORY", is_deleteTempDir + "");
			instance.getOZRepository().setProperty(property);

			if (is_deleteTempDir) {
				File f = new File(OZRepositoryAdapterManager.getTempDirectory());
				if (f.exists()) {
					try {
						// Cleanup errors are swallowed, so a file that cannot be removed does not
						// stop the repository from opening.
						deleteDirectory(f);
					} catch (Exception e3) {
					}
				}
			}

			instance.getOZRepository().openRepository();
			instance.setClassName();
			return instance;
		} catch (Exception e) {
			instance = null;
			throw new ManagerException(OZErrorCode.MNGR_REPOSITORY_DATAHANDLE, null, "Repository Manager Loading error : " + e.getMessage(), null);
		}
	}

	// Deletes the files below the directory; the directories themselves are kept.
	private static void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory())
				deleteDirectory(files[i]);
			else
				files[i].delete();
		}
	}

	/**
	 * Logs close failures instead of throwing them, so release still clears the instance
	 * afterwards.
	 */
	private static void closeRepository() {
		try {
			if (null != instance) {
				instance.getOZRepository().closeRepository();
			}
		} catch (Exception e) {
			cat.error("Failed to close pository during restarting.", e);
		}
	}

	public static void release() {
		closeRepository();
		instance = null;
	}

	/**
	 * Closes the current repository, then builds a new manager, which rereads the configuration
	 * from scratch.
	 */
	public static OZRepositoryAdapterManager reloadRepository() throws ManagerException {
		release();
		return getInstance();
	}

	private static SortProperties loadProperties() throws OZRepositoryException {
		configFileName = PathProperties.getInstance().getRepositoryConfiguerFileName();
		SortProperties props = new SortProperties();

		FileInputStream fis = null;

		try {
			// In bare standalone mode the shared settings object is used as it is and the
			// configuration file is not opened, even though its name was just looked up.
			if (OZServer.isBareStandAlone) {
				props = StandAloneSettings.properties;
			} else {
				fis = new FileInputStream(configFileName);
				props.load(fis);
			}

		} catch (FileNotFoundException e) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CONFIG_NO_CONFILE, "Failed find the properties file; " + e.getMessage());
		} catch (IOException e2) {
			throw new OZRepositoryException(OZErrorCode.MNGR_REPOSITORY_CONFIG_READ_CONFILE, "Failed read the properties file; " + e2.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				System.out.println("Fail to close OZRepositoryManager configure file");
				e.printStackTrace();
			}
		}

		return props;
	}
}
