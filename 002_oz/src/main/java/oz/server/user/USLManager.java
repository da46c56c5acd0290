package oz.server.user;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The user security logic (USL) settings of uslmngr.properties: whether USL is used
 * (UseUserSecurityLogicVer30) and which USL classes guard a report: "CATEGORY/ITEM_SERVER" (and
 * "_CLIENT"), else "CATEGORY_SERVER", else the defaults OZDefault_SERVER and OZDefault_CLIENT.
 */
public class USLManager {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".usl");

	public static final int USL_VERSION = 30;

	private static USLManager reference = null;

	private final String configFileName;
	private Properties configuration = new Properties();

	public static synchronized USLManager getReference(String configFileName) throws ManagerException {
		if (reference == null) {
			USLManager m = new USLManager(configFileName);
			m.load();
			reference = m;
		}
		return reference;
	}

	private USLManager(String configFileName) {
		this.configFileName = configFileName;
	}

	private synchronized void load() throws ManagerException {
		Properties props = new Properties();
		File file = new File(configFileName);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				props.load(fis);
			} catch (IOException e) {
				throw new ManagerException(11101001, "USL", "Fail to read USL configuration file. " + configFileName, e);
			} finally {
				if (fis != null) {
					try { fis.close(); } catch (IOException e) { }
				}
			}
		} else {
			cat.debug("USL configuration file is not found; USL is not used : " + configFileName);
		}
		configuration = props;
	}

	public synchronized boolean isUseUSL() {
		return "true".equalsIgnoreCase(configuration.getProperty("UseUserSecurityLogicVer30", "false").trim());
	}

	public int getUSLVersion() {
		return USL_VERSION;
	}

	public String getServerUSL(String itemName, String categoryName) {
		return lookup(itemName, categoryName, "SERVER");
	}

	public String getClientUSL(String itemName, String categoryName) {
		return lookup(itemName, categoryName, "CLIENT");
	}

	private synchronized String lookup(String itemName, String categoryName, String side) {
		String category = StringUtil.isEmpty(categoryName) ? "" : categoryName;
		String value = null;
		if (!StringUtil.isEmpty(itemName))
			value = configuration.getProperty(category + "/" + itemName + "_" + side);
		if (value == null && !StringUtil.isEmpty(category))
			value = configuration.getProperty(category + "_" + side);
		if (value == null)
			value = configuration.getProperty("OZDefault_" + side, "");
		return value.trim();
	}

	public synchronized Properties getConfiguration() {
		return configuration;
	}

	/**
	 * Takes the given entries over into the running configuration.
	 */
	public synchronized void setConfiguration(Properties props) {
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			configuration.setProperty(key, props.getProperty(key));
		}
	}

	/**
	 * Takes the given entries over and writes the configuration to the file.
	 */
	public synchronized void saveProperty(Properties props) throws ManagerException {
		setConfiguration(props);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(configFileName);
			configuration.store(fos, "OZ Server USL");
		} catch (IOException e) {
			throw new ManagerException(11101002, "USL", "Fail to save USL configuration file. " + configFileName, e);
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { }
			}
		}
	}

	public synchronized void release() {
		reference = null;
	}
}
