package oz.framework.externalmodule;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The external modules of external.properties, by name ("MODULE.key=value" lines), which the
 * administration tools list, add, change and remove. A module counts as enabled unless its
 * "active" is false; a missing file configures none.
 */
public class ExternalModuleManager {

	protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".externalmodule");

	/** The names of the configured modules. */
	public static String[] moduleNames = new String[0];

	private final String configFileName;
	/** Module name to its settings, in file order. */
	private LinkedHashMap modules = new LinkedHashMap();

	public ExternalModuleManager(String configFileName) throws ManagerException {
		this.configFileName = configFileName;
		load();
	}

	private synchronized void load() throws ManagerException {
		modules.clear();
		File file = new File(configFileName);
		if (file.exists()) {
			SortProperties props = new SortProperties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				props.load(fis);
			} catch (IOException e) {
				throw new ManagerException(10401001, "EXTERNALMODULE", "Fail to read external module configuration file. " + configFileName, e);
			} finally {
				if (fis != null) {
					try { fis.close(); } catch (IOException e) { }
				}
			}
			Vector names = props.propertyNames();
			for (int i = 0; i < names.size(); i++) {
				String key = (String) names.elementAt(i);
				int dot = key.indexOf('.');
				if (dot <= 0)
					continue;
				String name = key.substring(0, dot);
				OZAttributeList attrs = (OZAttributeList) modules.get(name);
				if (attrs == null) {
					attrs = new OZAttributeList(name);
					modules.put(name, attrs);
				}
				attrs.put(key.substring(dot + 1), props.getProperty(key));
			}
		}
		refreshNames();
	}

	private void refreshNames() {
		moduleNames = (String[]) modules.keySet().toArray(new String[modules.size()]);
	}

	private synchronized void save() throws ManagerException {
		SortProperties props = new SortProperties();
		for (Iterator it = modules.values().iterator(); it.hasNext();) {
			OZAttributeList attrs = (OZAttributeList) it.next();
			for (int i = 0; i < attrs.getLength(); i++)
				props.setProperty(attrs.getNamespace() + "." + attrs.getName(i), attrs.getValue(i));
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(configFileName);
			props.save(fos, "OZ Server external modules");
		} catch (IOException e) {
			throw new ManagerException(10401002, "EXTERNALMODULE", "Fail to save external module configuration file. " + configFileName, e);
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { }
			}
		}
		refreshNames();
	}

	public synchronized boolean isExternalModuleEnabled() {
		for (Iterator it = modules.values().iterator(); it.hasNext();) {
			OZAttributeList attrs = (OZAttributeList) it.next();
			if (!"false".equalsIgnoreCase(attrs.get("active")))
				return true;
		}
		return false;
	}

	/**
	 * Each module's settings, its namespace being the module's name.
	 */
	public synchronized OZAttributeList[] getAttributeLists() {
		return (OZAttributeList[]) modules.values().toArray(new OZAttributeList[modules.size()]);
	}

	public synchronized void addModule(String name, OZAttributeList params) throws ManagerException {
		if (StringUtil.isEmpty(name))
			throw new ManagerException(10401003, "EXTERNALMODULE", "external module name is empty");
		if (modules.containsKey(name))
			throw new ManagerException(10401004, "EXTERNALMODULE", "configuration already exist : " + name);
		modules.put(name, copy(name, params));
		save();
	}

	public synchronized void modifyModule(String name, String newName, OZAttributeList params) throws ManagerException {
		if (!modules.containsKey(name))
			throw new ManagerException(10401005, "EXTERNALMODULE", "external module configuration is not exist : " + name);
		if (StringUtil.isEmpty(newName))
			newName = name;
		if (!newName.equals(name) && modules.containsKey(newName))
			throw new ManagerException(10401006, "EXTERNALMODULE", "name is duplicated : " + newName);
		LinkedHashMap renewed = new LinkedHashMap();
		for (Iterator it = modules.keySet().iterator(); it.hasNext();) {
			String n = (String) it.next();
			renewed.put(n.equals(name) ? newName : n, n.equals(name) ? copy(newName, params) : modules.get(n));
		}
		modules = renewed;
		save();
	}

	public synchronized void removeModule(String name) throws ManagerException {
		if (modules.remove(name) == null)
			throw new ManagerException(10401005, "EXTERNALMODULE", "external module configuration is not exist : " + name);
		save();
	}

	private static OZAttributeList copy(String name, OZAttributeList params) {
		OZAttributeList attrs = new OZAttributeList(name);
		for (int i = 0; i < params.getLength(); i++) {
			String v = params.getValue(i);
			if (v != null)
				attrs.put(params.getName(i), v);
		}
		return attrs;
	}
}
