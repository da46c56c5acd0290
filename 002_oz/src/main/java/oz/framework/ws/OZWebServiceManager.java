package oz.framework.ws;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The services of ozservice.properties the server offers: the OZ binary protocol
 * (enable_ozserver, on by default), the SOAP web service (enable_webservice, with
 * dataservice_defaulttype) and the REST web console (enable_webconsole).
 */
public class OZWebServiceManager {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".webservice");

	private static OZWebServiceManager instance = null;
	private static boolean webConsole = false;

	private SortProperties configuration = new SortProperties();

	public static synchronized OZWebServiceManager getInstance(String configFileName) throws ManagerException {
		if (instance == null) {
			OZWebServiceManager m = new OZWebServiceManager();
			m.load(configFileName);
			instance = m;
		}
		return instance;
	}

	private OZWebServiceManager() {
	}

	private void load(String configFileName) throws ManagerException {
		File file = new File(configFileName);
		if (file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				configuration.load(fis);
			} catch (IOException e) {
				throw new ManagerException(10201001, "WEBSERVICE", "Fail to read service configuration file. " + configFileName, e);
			} finally {
				if (fis != null) {
					try { fis.close(); } catch (IOException e) { }
				}
			}
		} else {
			cat.debug("Service configuration file is not found; only the OZ protocol is served : " + configFileName);
		}
		webConsole = flag("enable_webconsole", false);
	}

	private boolean flag(String key, boolean def) {
		String v = configuration.getProperty(key);
		return v == null ? def : "true".equalsIgnoreCase(v.trim());
	}

	/**
	 * Whether the REST web console is served; false until the manager is read.
	 */
	public static boolean getWebConsole() {
		return webConsole;
	}

	public boolean getISWebService() {
		return flag("enable_webservice", false);
	}

	public boolean getISOZServer() {
		return flag("enable_ozserver", true);
	}

	public SortProperties getConfiguration() {
		return configuration;
	}

	public void release() {
		instance = null;
		webConsole = false;
	}
}
