package oz.framework.udr;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The user-defined resources of ozudr.properties ("name=value" lines), handed to the clients
 * that ask for the server's properties. A missing file defines none.
 */
public class UDRManager {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".udr");

	private SortProperties resources = new SortProperties();

	public UDRManager(String configFileName) throws ManagerException {
		File file = new File(configFileName);
		if (!file.exists()) {
			cat.debug("UDR configuration file is not found; no user-defined resource : " + configFileName);
			return;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			resources.load(fis, "UTF-8");
		} catch (IOException e) {
			throw new ManagerException(10301001, "UDR", "Fail to read UDR configuration file. " + configFileName, e);
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (IOException e) { }
			}
		}
	}

	public synchronized String getResource(String name) {
		return resources.getProperty(name);
	}

	/**
	 * The number of resources, then each name and value.
	 */
	public synchronized void write(OZDataOutputStream dos) throws IOException {
		Vector names = resources.propertyNames();
		dos.writeInt(names.size());
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			dos.writeString(name);
			dos.writeString(resources.getProperty(name));
		}
	}

	public synchronized void release() {
		resources = new SortProperties();
	}
}
